package com.renvovan.rainbowchat.logic.chat_friend;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FIconUrlDB;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendChatMsg1Async;
import com.renvovan.rainbowchat.utils.PopupList;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * This is the one-to-one chat screen with a friend. It loads the local history, can jump to a
 * specific message by seqId, appends further pages, and shows the friend's avatar and online
 * state.
 */
public class FriendChatting1Activity extends DataLoadableActivity
        implements AbsListView.OnScrollListener {
    private static final String TAG = FriendChatting1Activity.class.getSimpleName();

    private ListView listView = null;
    private FriendChattingListAdapter listAdapter = null;
    private TextView viewLiveStatus = null;
    private ImageView iv_usericon;
    private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;
    private PopupList popupList;

    /**
     * This must be set before initToFriend runs, because every lookup and query below is keyed on
     * it.
     */
    private String friendUIDForInit = null;

    private RosterElementEntity1 localUserInfo;

    private FriendInfo friendRee;

    private Context context;

    /**
     * mSeqId is the seqId of the message to locate, and mSeqIdSS is the seqId of the last message
     * in the located window.
     */
    private String mSeqId,mSeqIdSS;
    private boolean showNewMsg;
    /**
     * isSoclle is set true after each programmatic scroll.
     */
    private Boolean isSoclle,disconnect;

    // 当前聊天的消息集合，数据变动时通知ListView刷新
    public static ArrayListObservable<Message> chattingDatas = null;
    private Observer chattingDatasObserver = null; // for保证finish时能正确remove及Activity实例释放

    private Observer afterSuccesObs; //获取聊天记录
    private Observer afterSearchChatObs;//按序号定位聊天记录
    private Observer afterDownChatObs; //加载更多消息
    private Observer afterFailObs;   //获取失败

    private void initToFriend(){

        friendRee = MyApplication.getInstance(this).getIMClientManager()
                .getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);

        // The fallback runs only when the friend is missing from the in-memory list and the local
        // user id is known. If the local id is unavailable, the else branch below runs even with
        // friendRee null. The database key here is localId followed by friendUid.
        if (friendRee == null && localUserInfo != null && localUserInfo.getId() != null) {
               List<FriendInfoDB> friendInfoDBS= LitePal.where("useridfriendid = ?",localUserInfo.getId()+friendUIDForInit).find(FriendInfoDB.class);
                if (friendInfoDBS != null && friendInfoDBS.size() > 0) {
                    FriendInfoDB dbb = friendInfoDBS.get(0);
                    // A FriendInfo is rebuilt from the stored row only when frblack is set. It is
                    // marked offline and black. When a row exists but frblack is null, neither
                    // messages nor the dialog below are produced.
                    if (dbb.getFrblack() != null) {
                        friendRee = new FriendInfo();
                        friendRee.setId(dbb.getIdStr());
                        friendRee.setUserAccount(dbb.getUserAccount());
                        friendRee.setUserEmail(dbb.getUserEmail());
                        friendRee.setUserNickname(dbb.getUserNickname());
                        friendRee.setUserFaceUrl(dbb.getUserFaceUrl());
                        friendRee.setIdStr(dbb.getIdStr());
                        friendRee.setRemarks(dbb.getRemarks());
                        friendRee.setCreateTime(dbb.getCreateTime());
                        friendRee.setUserSex(dbb.getUserSex());
                        friendRee.setIsOnline("0");
                        friendRee.setStatus(dbb.getStatus());
                        friendRee.setUserFriendAlias(dbb.getUserFriendAlias());
                        friendRee.setIcon(true);
                        friendRee.setBlack(true);

                        // Message history is loaded only for a friend rebuilt from storage. The
                        // list is then scrolled to the newest item.
                        chattingDatas = MyApplication.getInstance(this).getIMClientManager()
                                .getMessagesProvider().onegetMessages(this, friendUIDForInit,0);

                        listAdapter.setListData(chattingDatas.getDataList());
                        listAdapter.notifyDataSetChanged();

                        chattingDatas.getDataList().size();
                        listAdapter.showLastItem();

                        String url1 =  AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances()
                                ,friendRee.getId(),friendRee.getUserFaceUrl());
                        // Avatar requests carry the authorization header. gerenicon is shown while
                        // loading and on error, and the corners are rounded to 7 px.
                        GlideUrl glideUrl = new GlideUrl(url1, new LazyHeaders.Builder()
                                .addHeader("authorization", MyApplication.AVATAR_TOKEN)
                                .build());
                        Glide.with(MyApplication.getInstances())
                                .load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon)
                                .transform(new RoundedCorners(7)).into(iv_usericon);
                    }
                } else {
                    // No stored row for this pair means the user is no longer a friend. The dialog
                    // closes the Activity once it is acknowledged.
                    AlertDialog.Builder builder = new AlertDialog.Builder(FriendChatting1Activity.this);

                    builder.setTitle($$(R.string.general_prompt))
                            .setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), friendUIDForInit))
                            .setPositiveButton($$(R.string.general_got_it), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FriendChatting1Activity.this.finish();
                                }
                            })
                            .show();
                }
        }
        else {
            afterFailObs = new Observer() {

                @Override
                public void update(Observable o, Object arg) {

                }
            };
            afterSearchChatObs = new Observer() {
                @Override
                public void update(Observable o, Object arg) {

                    if(arg != null){
                        try{
                            ArrayList<Message> typedArg = ((ArrayList<Message>)arg);
                            if (typedArg != null && typedArg.size() > 0){
                                // ps stays -1 when no message carries mSeqId, and then the posted
                                // block skips the refresh and the scroll. If several messages
                                // match, the last one wins. A message whose seqId is null throws
                                // here, and the outer catch logs it.
                                int  ps=-1;
                                chattingDatas.getDataList().clear();
                                for (int i = 0; i < typedArg.size(); i++) {
                                    Message message = typedArg.get(i);
                                    String s = message.getSeqId();
                                    if (s.equals(mSeqId)) {
                                        ps=i;
                                    }
                                }
                                chattingDatas.getDataList().addAll(typedArg);
                                // This records the seqId of the last message in the loaded window.
                                // The window is non-empty because of the size check above.
                                mSeqIdSS=chattingDatas.getDataList().get(chattingDatas.getDataList().size()-1).getSeqId();
                                listAdapter.setListData(chattingDatas.getDataList());
                                final int finalPs = ps;
                                // The scroll is posted so that it runs after the new data is laid
                                // out and getHeight() is valid. Passing half the height puts the
                                // target's top at mid-screen, for example at 600 px in a 1200 px
                                // list.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (listAdapter.getListData().size() > 0 && finalPs >-1) {
                                                listAdapter.notifyDataSetChanged();
                                                listView.requestFocusFromTouch();
                                                listView.setSelectionFromTop(finalPs, listView.getHeight()/2);
                                                isSoclle=true;
                                            }
                                        }catch(Exception e){
                                            Log.e(TAG, e.getMessage());
                                        }
                                    }
                                });

                            }
                        }
                        catch (Exception e){
                            Log.e(TAG, e.getMessage());
                        }
                    }

                }
            };
            // Each loaded page is appended at the end of the list.
            afterDownChatObs = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if(arg != null){
                        try{
                            ArrayList<Message> typedArg = ((ArrayList<Message>)arg);
                            if (typedArg != null && typedArg.size() > 0){

                                chattingDatas.getDataList().addAll(typedArg);
                                listAdapter.setListData(chattingDatas.getDataList());
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (listAdapter.getListData().size() > 0) {
                                                listAdapter.notifyDataSetChanged();
                                                listView.requestFocusFromTouch();
                                                // This selects the first item of the appended page.
                                                // For example, 40 existing plus 20 new gives size
                                                // 60, so selection 40.
                                                listView.setSelection(chattingDatas.getDataList().size() - typedArg.size());
                                                isSoclle=true;
                                            }
                                        }catch(Exception e){
                                            Log.e(TAG, e.getMessage());
                                        }
                                    }
                                });

                            }
                        }
                        catch (Exception e){
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            };

            afterSuccesObs = new Observer() {

                @Override
                public void update(Observable o, Object arg) {
                    // A null or Integer result adds nothing to the list, but readSendMessage()
                    // below still runs.
                    if (arg == null || arg instanceof Integer) {

                    } else {
                        ArrayList<Message> typedArg = (ArrayList<Message>) arg;

                        List<Message> messageList = chattingDatas.getDataList(); // 当前会话的消息集合

                        // The first fetched message's location is reused as the scroll position,
                        // so the view stays in place after a prepend.
                        int firstVisiblePosition = typedArg.get(0).getLocation();

                        // The first fetched message's date is compared with the newest one already
                        // shown. A newer batch is appended; otherwise it is treated as older
                        // history and prepended. The list must not be empty here, because get(size
                        // - 1) on an empty list throws and nothing in this observer catches it.
                        if (typedArg.get(0).getDate() > messageList.get(messageList.size() - 1).getDate()) {
                            messageList.addAll(typedArg);
                        } else {
                            messageList.addAll(0, typedArg);
                        }

                        // disconnect is a boxed Boolean, so it must be assigned before this runs,
                        // or unboxing throws. When it is true and the list holds more than 30
                        // items, the leading prefix is dropped and the view jumps to the end. For
                        // example, 45 items gives subList(0, 15), leaving the last 30.
                        if (disconnect && messageList.size() > 30) {
                            List<Message> newMessageList = messageList.subList(0, messageList.size() - 30);
                            messageList.removeAll(newMessageList);

                            listAdapter.setListData(messageList);
                            listAdapter.notifyDataSetChanged();
                            listAdapter.showLastItem();
                        } else {

                            listAdapter.setListData(messageList);
                            listAdapter.notifyDataSetChanged();
                            // 保持一样的列表可视位置
                            listView.setSelection(firstVisiblePosition);

                        }
                    }

                    readSendMessage();
                }
            };
            // This uses the context field, which must be assigned before initToFriend runs.
            chattingDatas = MyApplication.getInstance(context).getIMClientManager()
                    .getMessagesProvider().onegetMessages(context, friendUIDForInit,0);
            listAdapter.setListData(chattingDatas.getDataList());
            // mSeqId must be numeric, since Integer.valueOf throws on anything else and this is
            // not caught. The query spans 15 on each side, with the upper bound passed first. For
            // example, "100" sends 115 and then 85.
            if (mSeqId != null) {
                int i = Integer.valueOf(mSeqId)-15;
                int i1 = Integer.valueOf(mSeqId)+15;
                new QueryFriendChatMsg1Async(context, afterFailObs, null, afterSearchChatObs)
                        .execute(friendUIDForInit, i1 + "", i + "", null, null, "0");
            }
                if (localUserInfo != null && localUserInfo.getId() != null) {
                    // The preference key is friendUid followed by localId, which is the reverse of
                    // the database key used elsewhere.
                    String uid = friendUIDForInit + localUserInfo.getId();
                    String FUIDandSeqIds = PreferencesToolkits.getLastMessageId(this, uid);
                    // With no stored last message id, the avatar is still resolved below. A stored
                    // value without "##" leaves the avatar untouched.
                    if (FUIDandSeqIds != null){
                        if (FUIDandSeqIds.contains("##")) {
                            FUIDandSeqIds.split("##");
                            FriendInfo friendInfoByUid = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
                            if (friendInfoByUid != null) {
                                String url1 =  AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances()
                                            ,friendInfoByUid.getId(),friendInfoByUid.getUserFaceUrl());
                                    GlideUrl glideUrl = new GlideUrl(url1, new LazyHeaders.Builder()
                                            .addHeader("authorization", MyApplication.AVATAR_TOKEN)
                                            .build());
                                    Glide.with(MyApplication.getInstances())
                                            .load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon)
                                            .addListener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    //加载失败回调
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    //加载成功回调
                                                    return false;
                                                }
                                            }).transform(new RoundedCorners(7)).into(iv_usericon);
                                } else {
                                // When the friend is absent from the in-memory list, the cached
                                // avatar URL stored under localId + friendUid is used. If nothing
                                // is cached, the default icon is shown.
                                List<FIconUrlDB> ftims= LitePal.where("useridfriendid = ?",localUserInfo.getId()+friendUIDForInit).find(FIconUrlDB.class);
                                if (ftims != null && ftims.size() > 0) {
                                    FIconUrlDB fIconUrlDB = ftims.get(0);
                                    String url = fIconUrlDB.getUrl();
                                    GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                                            .addHeader("authorization", MyApplication.AVATAR_TOKEN)
                                            .build());
                                    Glide.with(MyApplication.getInstances())
                                            .load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon)
                                            .addListener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    //加载失败回调
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    //加载成功回调
                                                    return false;
                                                }
                                            }).transform(new RoundedCorners(7)).into(iv_usericon);
                                }else {
                                    iv_usericon.setImageResource(R.drawable.gerenicon);
                                }
                            }
                        }
                    }else {
                        FriendInfo friendInfoByUid = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
                        if (friendInfoByUid != null){
                                String url1 =  AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances()
                                        ,friendInfoByUid.getId(),friendInfoByUid.getUserFaceUrl());
                                GlideUrl glideUrl = new GlideUrl(url1, new LazyHeaders.Builder()
                                        .addHeader("authorization", MyApplication.AVATAR_TOKEN)
                                        .build());
                                Glide.with(MyApplication.getInstances())
                                        .load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon)
                                        .addListener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                //加载失败回调
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                //加载成功回调
                                                return false;
                                            }
                                        }).transform(new RoundedCorners(7)).into(iv_usericon);
                        }else {
                            List<FIconUrlDB> ftims= LitePal.where("useridfriendid = ?",localUserInfo.getId()+friendUIDForInit).find(FIconUrlDB.class);
                            if (ftims != null && ftims.size() > 0) {
                                FIconUrlDB fIconUrlDB = ftims.get(0);
                                String url = fIconUrlDB.getUrl();
                                GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                                        .addHeader("authorization", MyApplication.AVATAR_TOKEN)
                                        .build());
                                Glide.with(MyApplication.getInstances())
                                        .load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon)
                                        .addListener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                //加载失败回调
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                //加载成功回调
                                                return false;
                                            }
                                        }).transform(new RoundedCorners(7)).into(iv_usericon);
                            }else {
                                iv_usericon.setImageResource(R.drawable.gerenicon);
                            }
                        }
                    }
                }
        }

        // This observer is registered on whatever list chattingDatas holds at the end of
        // initToFriend. Because the field is static, it is shared by every instance of this
        // Activity.
        chattingDatasObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Log.i(TAG, "update: 数据变化了");
                try{
                    // Any open popup is closed because a refresh can shift item positions under
                    // it.
                    if (popupList != null)
                        popupList.hidePopupListWindow();

                    listAdapter.setListData(chattingDatas.getDataList());
                    listAdapter.notifyDataSetChanged();

                    // A non-null arg carries the change type and the message involved. Outgoing
                    // messages always scroll to the bottom.
                    if(arg != null) {
                        showNewMsg = true;
                        ArrayListObservable.UpdateDataToObserver e = (ArrayListObservable.UpdateDataToObserver)arg;

                        // 发自已直接滚最下面去就是了
                        if(e.getExtraData()!=null && ((Message)e.getExtraData()).isOutgoing())
                        {
                            if(listAdapter != null)
                                listAdapter.showLastItem();
                        }
                        // 收到新消息时，判断当前是否应该显示消息提示锚点按钮
                        else
                        {
                            // 如果正处于底部附近了，直接滚到最后一条
                            if(listAdapter.isLastItemVisible())
                            {
                                if(listAdapter != null)
                                    listAdapter.showLastItem();
                            }
                            // 否则判断是否要显示未读消息数量提示按钮
                            else if(e != null && e.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add
                                    && unreadMessageBallonWrapper != null)
                                unreadMessageBallonWrapper.addUnreadCount(1);
                        }
                    }
                }catch(Exception e){
                    Log.e(TAG, e.getMessage());
                }
            }
        };

        // 添加监听就好，不要忘记finish时清除哦
        chattingDatas.addObserver(chattingDatasObserver);
    }

    /**
     * The static field is replaced with the list returned for uid, and the observer is detached
     * from that list.
     */
    private void deInitToFriend(String uid){
        // This uses getMessages rather than onegetMessages, which initToFriend used.
        ArrayListObservable<Message> chattingDatas1 = MyApplication.getInstance(this).getIMClientManager()
                .getMessagesProvider().getMessages(this, uid,0);
        chattingDatas = chattingDatas1;

        if(chattingDatas != null) {
            if(this.chattingDatasObserver != null)
                chattingDatas.removeObserver(this.chattingDatasObserver);
            Log.e(TAG, "删除监听");
        }
    }
    /**
     * 根据是否存在好友对象来更新在线状态的UI显示.
     *
     * @see #refreshLiveStatusUI(int)
     */
    private void refreshLiveStatusUIAuto(){
        // The online state comes only from whether friendRee exists. Its isOnline value is not
        // consulted, so a rebuilt blacklisted friend also shows as online.
        if(friendRee != null)
            refreshLiveStatusUI(1);
        else
            refreshLiveStatusUI(0);
    }

    /**
     * 头部显示的当前界面标题上方的在线状态显示.
     *
     * @param onLine 1 表示在线，其它值表示离线
     */
    private void refreshLiveStatusUI(int onLine){
        // Only 1 means online. Every other value, including 0, shows as offline.
        if(onLine == 1){
            viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
            ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_online_ico2, viewLiveStatus);
        }
        else{
            viewLiveStatus.setText(R.string.chat_activity_livestatus_offline_desc);
            ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_offline_ico2, viewLiveStatus);
        }
    }
}
