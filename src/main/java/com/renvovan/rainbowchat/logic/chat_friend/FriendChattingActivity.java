package com.renvovan.rainbowchat.logic.chat_friend;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.UI.CollectAdapter;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperX;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.chat_root.utils.AvatarGetWrapper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendChatMsgAsync;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PopupList;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import org.litepal.LitePal;

/**
 * 与好友聊天的界面控制器实现.
 */
public class FriendChattingActivity extends DataLoadableActivity implements AbsListView.OnScrollListener {


    /**
     * The static fields are shared by every instance of this activity, so a second chat screen
     * sees and overwrites the same keyboard, message list and observer.
     */
    public static KJChatKeyboard box;
    private static final String TAG = "FriendChattingActivity";
    private static final int lineSize = 30;
    private Context context;

    private final int CONTEXT_MENU_ID_COPY = Menu.FIRST;

    private Point floatMenuShowPoint = new Point();

    /**
     * 本次聊天要对话的好友uid（从intent中传入）
     */
    private String friendUIDForInit;



    private LinearLayout loadLayout;
    private ListView listView;
    private ProgressBar loadInfo;
    private PopupList popupList;
    private int themeId;
    private LinearLayout ll_finish;
    private CollectAdapter collectAdapter;
    public static ArrayListObservable<Message> chattingDatas;


    public static Observer chattingDatasObserver;
    private boolean startupRealTimeVoiceBeCallingForInit = false;
    private long startupRealTimeVoiceBeCallingTimeForInit = 0;
    private TextView viewLiveStatus;
    private boolean face = false;
    private String mSeqId;
    private PopupWindow popupWindow;
    private Button btnSendImage;
    private Button btnSend;
    private Button btnOpenPlusFunctions;
    private TextView viewNickName;
    private ImageView iv_video;
    private ImageView iv_voice;
    private ImageView iv_usericon;
    private FriendChattingListAdapter listAdapter;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private Button btnSeeMore = null;
    private Button btnSendVoice = null;
    private UnreadMessageBallonWrapper unreadMessageBallonWrapper= null;
    private SendImageWrapper menuWindowForSendPic = null;
    private SendVoiceDialog sendVoiceDialog = null;
    private LinearLayout layoutChattingRoot = null;

    private TextView tv_cancelmultiple;
    /**
     * 更多（语音、表情等）功能布局的容器对象
     */
    private FrameLayout layoutbottomContent;

    private Observer afterSuccesObs = null;
    private Observer afterFailObs = null;

    private AvatarGetWrapper avatarGetWrapper = null;

    /**
     * The observers below are created during field initialisation, before onCreate runs. They are
     * registered with the IM manager only in onResume and cleared in onPause.
     */
    private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();

    private RosterElementEntity1 localUserInfo;

    private MoreUIWrapperX moreUIWrapper;

    public static Message messageReply;

    private TextView tv_remark;

    private FriendInfo friendRee;

    /** 与对方的关系类型（由服务端返回，默认为"1"） */
    private String friendtype="1";



    private Observer receivedGiftObserverForCommonUI =  new ObserverProvider.ReceivedGiftObserverForCommonUI(this);

    /** 礼物弹出窗口 */
    private GiftsToolsPopupWindow giftsToolsPopupWindow;

    /** 实时语音交互逻辑封装 */
    private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;

    private Observer realTimeVoiceChatRequestObserver = null;

    private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);

    private Observer fileStatusChangedObserver = createFileStatusChangedObserver();

    /** 位置消息预览图上传完成的广播接收器 */
    private BroadcastReceiver locationMsgPreviewImgUploadedBR = null;

    /** 用户头像显示封装 */
    private ShowUserAvatar showUserAvatarWrapper = null;

    private boolean tryGetAvatarFromServer = false;


    /** 弹出菜单项集合 */
    private List<String> popupMenuItemList = new ArrayList<>();
    /** 弹出菜单项图标资源集合 */
    private List<Integer> popupMenuItemListIcon = new ArrayList<>();

    private String startTime = "";
    private String endTime = "";
    private boolean firstInit = true;
    private int lastVisibleItemPosition = 0;
    private boolean showNewMsg = false;
    private Button btnBack;
    private int currentPage = 1;
    private boolean friendInfo = false;
    private Boolean ispause = false;
    private Boolean isMultiple = false;
    private ArrayList<String> multiplelist = new ArrayList<String>();
    private Boolean disconnect = false;

    private int chooseMode =  PictureMimeType.ofVideo();
    private List<LocalMedia> selectList = new ArrayList<>();
    private int maxnumber=2000;
    private String line = "";

    //receiver
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Chained null checks mean an intent without extras falls through to a plain list
            // refresh.
            if(intent!=null&&intent.getExtras()!=null&&intent.getExtras().getBoolean("dissconnectMessage")){
                disconnect = true;
                // A broadcast whose extras carry "dissconnectMessage" = true marks the chat as
                // disconnected and reloads this friend's messages through afterSuccesObs and
                // afterFailObs. Any other broadcast, including one without extras, only redraws
                // the list.
                new QueryFriendChatMsgAsync(context,afterFailObs, afterSuccesObs, null).execute(new String[]{friendUIDForInit,null,null,null,null,"0"});
            }else {
                if(listAdapter!=null){
                    listAdapter.notifyDataSetChanged();
                }
            }

        }
    };
    int firstItem=-1;

    private SexChangePopWindow menuWindow=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The gift observer is registered once per creation and is cleared only in onDestroy, not
        // on pause.
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);

        if(giftsToolsPopupWindow != null) {
            giftsToolsPopupWindow.forParentResume();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置聊天窗界面为可见
        MyApplication.getInstances().getIMClientManager().setMessageNoti(false);
        friendRee = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);

        if(friendRee == null){
            if(this.localUserInfo != null && this.localUserInfo.getId() != null) {
                // The lookup key is the local user id followed directly by the friend uid, with no
                // separator. For example, local id "100" and friend "200" give "100200".
                List<FriendInfoDB> friendInfoDBs = LitePal.where("useridfriendid = ?", this.localUserInfo.getId() + friendUIDForInit).find(FriendInfoDB.class);
                if (friendInfoDBs != null && friendInfoDBs.size() > 0) {
                    FriendInfoDB fri = friendInfoDBs.get(0);
                    // Only a cached row whose frblack is non-null is rebuilt into friendRee,
                    // marked as blacklisted and offline ("0"). A row with a null frblack leaves
                    // friendRee null and shows no dialog.
                    if (fri.getFrblack() != null) {
                        friendRee= new FriendInfo();
                        friendRee.setId(fri.getIdStr());
                        friendRee.setUserAccount(fri.getUserAccount());
                        friendRee.setUserEmail(fri.getUserEmail());
                        friendRee.setUserNickname(fri.getUserNickname());
                        friendRee.setUserFaceUrl(fri.getUserFaceUrl());
                        friendRee.setIdStr(fri.getIdStr());
                        friendRee.setRemarks(fri.getRemarks());
                        friendRee.setCreateTime(fri.getCreateTime());
                        friendRee.setUserSex(fri.getUserSex());
                        friendRee.setIsOnline("0");
                        friendRee.setStatus(fri.getStatus());
                        friendRee.setUserFriendAlias(fri.getUserFriendAlias());
                        friendRee.setIcon(true);
                        friendRee.setBlack(true);

                    }
                } else {
                    // The prompt appears only when no cached row exists at all. Dismissing it
                    // finishes the activity. When localUserInfo or its id is null, neither branch
                    // runs.
                    new AlertDialog.Builder(this).setTitle($$(R.string.general_prompt))
                            .setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), friendUIDForInit))
                            .setPositiveButton($$(R.string.general_got_it), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                }

            }
        }

        //显示、刷新当前好友的头像图片
        avatarGetWrapper = new AvatarGetWrapper(this, friendUIDForInit);
        avatarGetWrapper.refreshAvatar(false);

        //设置当前正在前台聊天的好友uid
        MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(friendUIDForInit);

        //设置视频聊天请求的回调监听
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(viodeoChatRequestObserver);
        //设置实时语音聊天请求的回调监听
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(realTimeVoiceChatRequestObserver);

        //设置图片等大文件的上传进度通知的观察者
        MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(fileStatusChangedObserver);

        // This acquire is paired with the release in onPause. Moving or guarding one without the
        // other unbalances the wake lock.
        wakeLock.acquire();

        //清空该好友的未读消息数
        MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(4, friendUIDForInit, 0, true);

        //显示当前好友或陌生人的最新在线状态
        refreshLiveStatusUIAuto();

        //更新标题和备注
        if (friendRee != null){
            // The friend alias takes priority over the nickname. A null remark leaves the remark
            // view's current text in place.
            if (friendRee.getUserFriendAlias() != null){
                viewNickName.setText(friendRee.getUserFriendAlias());
            } else {
                viewNickName.setText(friendRee.getUserNickname());
            }
            if (friendRee.getRemarks() != null){
                tv_remark.setText(friendRee.getRemarks());
            }
        }
        // The relation is fetched on a new thread on every resume. friendtype keeps its previous
        // value, "1" at first, until a reply containing "code" arrives with code "200" and
        // non-null data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataFromServer dataFromServer = HttpRestHelper.submitgetRelation(friendUIDForInit);
                if(dataFromServer!=null&&dataFromServer.getReturnValue()!=null&&dataFromServer.getReturnValue().toString().contains("code")){
                    JSONObject jsonObject = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
                    String code = jsonObject.getString("code");
                    jsonObject.getString("msg");
                    String data = jsonObject.getString("data");
                    if(code.equals("200")&&data!=null){
                        friendtype = data;
                    }
                }
            }
        }).start();
        // ispause is set only in onPause, so the avatar reload below runs on every resume after
        // the first one, not on the first.
        if(ispause){
            if (friendRee != null&& friendRee.getUserFaceUrl() != null){
                String mURL =  AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), friendRee.getId(), friendRee.getUserFaceUrl());
                // The avatar request carries the application token as an "authorization" header.
                GlideUrl glideUrl = new GlideUrl(mURL, new LazyHeaders.Builder()
                        .addHeader("authorization", MyApplication.AVATAR_TOKEN)
                        .build());
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(MyApplication.getInstances()).load(glideUrl);
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) drawableRequestBuilder.error(R.drawable.gerenicon))
                        .placeholder(R.drawable.gerenicon))
                        .transform(new RoundedCorners(7))).into(iv_usericon);
            }else {
                iv_usericon.setImageResource(R.drawable.gerenicon);
            }

        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        //设置聊天窗界面为 不 可见
        MyApplication.getInstances().getIMClientManager().setMessageNoti(true);
        // Both flags become true on the first pause, and nothing shown here resets them.
        friendInfo = true;
        ispause = true;
        if(sendVoiceDialog != null)
        {
            sendVoiceDialog.dismiss();
        }

        if (listAdapter != null){
            listAdapter.forParentDestraoy(true);
        }

        //当界面不可见时，应该设置为null
        MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);

        //Onpause时，把视频聊天请求的观察者置为null
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);

        //Onpause时，把实时语音聊天请求的观察者置为null
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(null);

        //Onpause时，把图片等大文件的上传进度通知的观察者设置为空
        MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);

        wakeLock.release();

        // The dialog was already dismissed above, so this hide runs on an already dismissed
        // dialog.
        if(sendVoiceDialog != null) {
            sendVoiceDialog.hide();
        }
    }

    @Override
    protected void onDestroy()  {
        // Every cleanup step sits in one try block. The first exception skips all later steps,
        // including unregistering the receivers and deInitToFriend, while super.onDestroy still
        // runs.
        try {
            avatarGetWrapper.releaseAvatarBitmap();

            // messageReply is static and outlives this instance. It is cleared so a pending reply
            // does not carry over to the next chat screen.
            if(messageReply != null) {
                messageReply = null;
            }

            realTimeVoiceWrapper.stopNoConfirm(true);
            if(sendVoiceDialog != null)
            {
                sendVoiceDialog.dismiss();
            }
            if (listAdapter != null){
                listAdapter.forParentDestraoy(false);
            }

            // This clears the observer registered in onCreate, so the listener does not keep
            // referring to a destroyed activity.
            MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);
            if(giftsToolsPopupWindow != null) {
                giftsToolsPopupWindow.forParentPause();
            }

            //注销广播
            BroadcastToolKits.locationMsgPreviewImgUploaded_UNREGISTER(this, locationMsgPreviewImgUploadedBR);
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
            // The receiver is nulled after unregistering, so the null check above skips a second
            // unregister.
            broadcastReceiver = null;
            deInitToFriend(friendUIDForInit);
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void initDataFromIntent() {
        // The casts depend on the list order from parseChatIntent: index 0 is the friend uid,
        // index 1 the being-called flag, and index 2 its time as a Long.
        ArrayList<Object> o = IntentFactory.parseChatIntent(getIntent());
        this.friendUIDForInit = (String)o.get(0);
        this.startupRealTimeVoiceBeCallingForInit = (Boolean)o.get(1);
        this.startupRealTimeVoiceBeCallingTimeForInit = (Long)o.get(2);
    }


}
