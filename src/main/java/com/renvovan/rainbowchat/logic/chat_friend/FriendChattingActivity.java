/*
 * Runs one friend-to-friend chat screen: initViews builds the input box, header buttons, the
 * message ListView and the plus panel, then initToFriend resolves the friend from the in-memory
 * friends list or a cached LitePal row and fills the static chattingDatas list from local history,
 * asking QueryFriendChatMsgAsync for server pages when local data is missing or has gaps. The
 * scroll callbacks record which incoming messages were seen in the startTime/endTime pair, and
 * startUpdataReadMessage and readSendMessage emit that range over the socket as read notices.
 * Long-press menu actions, forwarding, red packets and activity results send their commands
 * through the socket, HttpRestHelper or MessageHelper. onResume installs observers, the foreground
 * chat uid and the wake lock on the application singletons, onPause removes them, and onDestroy
 * detaches chattingDatasObserver from the message list.
 */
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
import com.renvovan.rainbowchat.utils.GlideEngine;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PopupList;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import org.litepal.LitePal;
import android.app.ActionBar;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.PingNetEntity;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.OnOperationListener;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.emoji.bean.Faceicon;
import com.renvovan.rainbowchat.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.utils.LineSwichDialog;
import com.renvovan.rainbowchat.utils.PingNet;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;
import java.io.File;
import java.util.Observable;
import org.json.JSONException;
import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Build;
import android.widget.AdapterView;
import androidx.appcompat.widget.AppCompatTextView;
import com.selsatec.android.VoicePlayer;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.framework.dto.DataFromClient;
import com.renvovan.rainbowchat.bean.BigGroupMSG;
import com.renvovan.rainbowchat.bean.collectDB;
import com.renvovan.rainbowchat.emoji.UI.EmojiconTextView;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.VoicePlayerEx;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.soundrecording.SoundActivity;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.TimeToolKitLocal;
import java.util.Collections;
import net.x52im.mobileimsdk.server.protocal.Protocal;
import android.text.TextUtils;
import com.renvovan.rainbowchat.bean.walletConfig;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.wallet.paymentPasswordActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import androidx.recyclerview.widget.GridLayoutManager;
import com.renvovan.rainbowchat.emoji.UI.LotteiAdapter;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;
import com.renvovan.rainbowchat.webrtc.voip.CallSingleActivity;
import com.renvovan.rainbowchat.webrtc.voip.VoipEvent;
import java.util.Arrays;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvovan.rainbowchat.bean.FIconUrlDB;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import android.widget.EditText;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.luck.picture.lib.PictureSelector;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseResultConfirm;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.luck.picture.lib.config.PictureConfig;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.forward.ForwardGroupAdapter;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.king.view.splitedittext.SplitEditText;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ReSendHelper;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.wallet.redPassWordDialog;

/**
 * 与好友聊天的界面控制器实现.
 */
public class FriendChattingActivity extends DataLoadableActivity implements AbsListView.OnScrollListener {


    /**
     * Static, so each new instance overwrites it in initViews and the forward popups reach it
     * through the class name; the reference stays set after the activity is gone until the next
     * instance replaces it.
     */
    public static KJChatKeyboard box;
    private static final String TAG = "FriendChattingActivity";
    private static final int lineSize = 30;
    private Context context;

    private final int CONTEXT_MENU_ID_COPY = Menu.FIRST;

    /**
     * Filled by dispatchTouchEvent on every ACTION_DOWN with raw screen coordinates, so it always
     * holds the last finger-down point on this screen.
     */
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
    /**
     * Static list shared with the adapter through getChattingDatas; initToFriend replaces it with
     * the provider's result, deInitToFriend reassigns it to remove the observer, and
     * readSendMessage and startUpdataReadMessage read it through the class name.
     */
    public static ArrayListObservable<Message> chattingDatas;


    /**
     * Created in initToFriend and added to chattingDatas there; deInitToFriend removes it again in
     * onDestroy, so each open screen leaves at most this one observer on the list it last attached
     * to.
     */
    public static Observer chattingDatasObserver;
    /**
     * Filled from the launch intent; when true, initViews compares the paired timestamp with the
     * current time to decide whether the incoming call is still answerable.
     */
    private boolean startupRealTimeVoiceBeCallingForInit = false;
    private long startupRealTimeVoiceBeCallingTimeForInit = 0;
    private TextView viewLiveStatus;
    private boolean face = false;
    /**
     * Seq id read from AlarmsHistoryTable in initToFriend and compared with the newest local
     * message's seq id to decide whether local history is current.
     */
    private String mSeqId;
    private PopupWindow popupWindow;
    private Button btnSendImage;
    private Button btnSend;
    private Button btnOpenPlusFunctions;
    private TextView viewNickName;
    private ImageView iv_video;
    private ImageView iv_voice;
    private ImageView iv_usericon;
    /**
     * Created in initListViewAndAdapter before initToFriend runs, because initToFriend and both
     * load observers call setListData and notifyDataSetChanged on it.
     */
    private FriendChattingListAdapter listAdapter;
    /**
     * The wake lock is created in initViews, acquired in onResume and released in onPause, so each
     * acquire is matched by one release while the screen cycles between foreground and background.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private Button btnSeeMore = null;
    private Button btnSendVoice = null;
    private UnreadMessageBallonWrapper unreadMessageBallonWrapper= null;
    private SendImageWrapper menuWindowForSendPic = null;
    private SendVoiceDialog sendVoiceDialog = null;
    /**
     * Root layout handed to SendImageWrapper in initViews as the anchor for its picture functions
     * panel.
     */
    private LinearLayout layoutChattingRoot = null;

    private TextView tv_cancelmultiple;
    /**
     * 更多（语音、表情等）功能布局的容器对象
     */
    private FrameLayout layoutbottomContent;

    /**
     * Both observers are created only in the else branch of initToFriend; when the friend came
     * from the cached database row they stay null and the later history requests run without
     * result callbacks.
     */
    private Observer afterSuccesObs = null;
    private Observer afterFailObs = null;

    private AvatarGetWrapper avatarGetWrapper = null;

    private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();

    private RosterElementEntity1 localUserInfo;

    private MoreUIWrapperX moreUIWrapper;

    /**
     * Static; set when Reply is chosen from the long-press menu and cleared by the reply bar's
     * close button and in onDestroy.
     */
    public static Message messageReply;

    private TextView tv_remark;

    private FriendInfo friendRee;

    /** 与对方的关系类型（由服务端返回，默认为"1"） */
    private String friendtype="1";



    /**
     * Registered with the transport listener in onCreate and unset in onDestroy, so gift notices
     * reach this screen for its whole life, paused or not.
     */
    private Observer receivedGiftObserverForCommonUI =  new ObserverProvider.ReceivedGiftObserverForCommonUI(this);

    /** 礼物弹出窗口 */
    private GiftsToolsPopupWindow giftsToolsPopupWindow;

    /** 实时语音交互逻辑封装 */
    private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;

    /**
     * Stays null until initViews builds it with the voice wrapper; onResume installs it, so
     * onResume depends on initViews having run.
     */
    private Observer realTimeVoiceChatRequestObserver = null;

    /**
     * Installed in onResume and cleared in onPause, so video-call requests reach this screen only
     * while it is in the foreground.
     */
    private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);

    /**
     * Registered with the big-file upload manager only while resumed; each upload status change
     * just redraws the whole message list.
     */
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

    /**
     * Sysdate bounds of the read range as strings, with "" meaning unset; the scroll callbacks
     * widen them, and startUpdataReadMessage clears both after a matching ack.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Stays true until the first layout pass of the list, and onScroll skips all read tracking
     * while it is true, so the first read range comes from the layout listener.
     */
    private boolean firstInit = true;
    /**
     * First visible row from the previous onScroll call; comparing it with the new first row tells
     * onScroll whether the list moved toward newer or older messages.
     */
    private int lastVisibleItemPosition = 0;
    /**
     * Set when a new message arrives or the unread balloon is tapped; onScroll clears it once the
     * list reaches the bottom and the range has been reported.
     */
    private boolean showNewMsg = false;
    private Button btnBack;
    private int currentPage = 1;
    private boolean friendInfo = false;
    /**
     * Becomes true at the first onPause and stays true, so onResume reloads the avatar and shows
     * the not-a-friend prompt only when returning to the screen; the first open leaves both to
     * initToFriend.
     */
    private Boolean ispause = false;
    /**
     * Multi-select mode flag; the adapter shows row checkboxes while it is true and the long-press
     * menu does not open.
     */
    private Boolean isMultiple = false;
    /**
     * Ids of ticked messages. Modes reset it by assigning a new list instead of clearing it, so
     * the list already handed to myForwardPopupWindowMore keeps its ids after the selection is
     * reset.
     */
    private ArrayList<String> multiplelist = new ArrayList<String>();
    /**
     * Set by the broadcast that carries dissconnectMessage; afterSuccesObs then keeps only the
     * newest 30 messages, and appendDate sets it back to false before loading older ones.
     */
    private Boolean disconnect = false;

    /**
     * Makes the gallery opened from the second choice of showSexChangeDialog offer videos only.
     */
    private int chooseMode =  PictureMimeType.ofVideo();
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Upper bound for the red packet amount; starts at 2000 and is replaced by the wallet config's
     * maximum each time the red packet popup opens with a config.
     */
    private int maxnumber=2000;
    /**
     * Server line chosen in the line switch dialog; preselected from preferences, changed by row
     * taps, and saved when Yes is pressed.
     */
    private String line = "";

    //receiver
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A status-change broadcast whose extras carry dissconnectMessage true refetches the
            // newest page from the server; any other broadcast on this action only redraws the
            // list.
            if(intent!=null&&intent.getExtras()!=null&&intent.getExtras().getBoolean("dissconnectMessage")){
                disconnect = true;
                // The argument array is the friend uid, four nulls and "0", the same shape used by
                // every history request here; the observers may be null when the friend came from
                // the cached row.
                new QueryFriendChatMsgAsync(context,afterFailObs, afterSuccesObs, null).execute(new String[]{friendUIDForInit,null,null,null,null,"0"});
            }else {
                if(listAdapter!=null){
                    listAdapter.notifyDataSetChanged();
                }
            }

        }
    };
    /**
     * First visible row from the latest onScroll, -1 before any scroll; onScrollStateChanged loads
     * older history when it is 0 and scrolling has stopped.
     */
    int firstItem=-1;

    /**
     * Created on the first showSexChangeDialog call and reused afterwards, so the click listener
     * passed the first time is the one the window keeps.
     */
    private SexChangePopWindow menuWindow=null;

    /**
     * Registers the gift observer right after the base onCreate; onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);

        if(giftsToolsPopupWindow != null) {
            giftsToolsPopupWindow.forParentResume();
        }

    }

    /**
     * Order matters: friendRee is refreshed first because the title, remarks, live status and the
     * call buttons read it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //设置聊天窗界面为可见
        MyApplication.getInstances().getIMClientManager().setMessageNoti(false);
        // Looked up again on every resume so alias and remark edits made on other screens show
        // when the user returns.
        friendRee = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);

        if(friendRee == null){
            if(this.localUserInfo != null && this.localUserInfo.getId() != null) {
                // The LitePal key is the local user id followed by the friend uid, e.g. local id
                // "12" and friend "34" give "1234".
                List<FriendInfoDB> friendInfoDBs = LitePal.where("useridfriendid = ?", this.localUserInfo.getId() + friendUIDForInit).find(FriendInfoDB.class);
                if (friendInfoDBs != null && friendInfoDBs.size() > 0) {
                    FriendInfoDB fri = friendInfoDBs.get(0);
                    // Only a cached row with a non-null frblack becomes a FriendInfo; it is marked
                    // offline and black, and the call methods refuse black friends.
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
                } else if (ispause) {
                    // The prompt appears only when no cached row exists at all and the screen
                    // returns from a pause, as initToFriend prompts on first open. Dismissing it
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
        // A new wrapper is made on every resume and replaces the field, so onDestroy releases the
        // bitmaps of the last one only.
        avatarGetWrapper.refreshAvatar(false);

        //设置当前正在前台聊天的好友uid
        MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(friendUIDForInit);

        //设置视频聊天请求的回调监听
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(viodeoChatRequestObserver);
        //设置实时语音聊天请求的回调监听
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(realTimeVoiceChatRequestObserver);

        //设置图片等大文件的上传进度通知的观察者
        MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(fileStatusChangedObserver);

        // FULL_WAKE_LOCK keeps the screen on while this chat is in the foreground; onPause
        // releases it.
        wakeLock.acquire();

        //清空该好友的未读消息数
        MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(4, friendUIDForInit, 0, true);

        //显示当前好友或陌生人的最新在线状态
        refreshLiveStatusUIAuto();

        //更新标题和备注
        if (friendRee != null){
            // The friend alias wins over the nickname; when remarks are null the remark view keeps
            // whatever text it had.
            if (friendRee.getUserFriendAlias() != null){
                viewNickName.setText(friendRee.getUserFriendAlias());
            } else {
                viewNickName.setText(friendRee.getUserNickname());
            }
            if (friendRee.getRemarks() != null){
                tv_remark.setText(friendRee.getRemarks());
            }
        }
        // Relation lookup runs off the UI thread; only a reply containing "code" with code 200 and
        // non-null data changes friendtype, so failures keep the previous value.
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
        // Only on return from a pause; the first open loads the avatar in initToFriend. Requests
        // carry the authorization header and fall back to the default icon on error.
        if(ispause){
            if (friendRee != null&& friendRee.getUserFaceUrl() != null){
                String mURL =  AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), friendRee.getId(), friendRee.getUserFaceUrl());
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


    /**
     * Undoes what onResume installed so background notifications are handled by the rest of the
     * app rather than this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //设置聊天窗界面为 不 可见
        MyApplication.getInstances().getIMClientManager().setMessageNoti(true);
        friendInfo = true;
        ispause = true;
        if(sendVoiceDialog != null)
        {
            sendVoiceDialog.dismiss();
        }

        if (listAdapter != null){
            // Passes true here and false in onDestroy, telling the adapter which kind of teardown
            // is happening.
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

        // Matches the acquire in onResume.
        wakeLock.release();

        if(sendVoiceDialog != null) {
            sendVoiceDialog.hide();
        }
    }

    /**
     * All teardown steps share one try, so an exception in an early step skips the later ones,
     * including deInitToFriend, and is only logged; super.onDestroy runs either way.
     */
    @Override
    protected void onDestroy()  {
        try {
            avatarGetWrapper.releaseAvatarBitmap();

            if(messageReply != null) {
                messageReply = null;
            }

            // The voice wrapper is built in initViews; stopNoConfirm(true) ends any running
            // real-time voice session without asking.
            realTimeVoiceWrapper.stopNoConfirm(true);
            if(sendVoiceDialog != null)
            {
                sendVoiceDialog.dismiss();
            }
            if (listAdapter != null){
                listAdapter.forParentDestraoy(false);
            }

            MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);
            if(giftsToolsPopupWindow != null) {
                giftsToolsPopupWindow.forParentPause();
            }

            //注销广播
            BroadcastToolKits.locationMsgPreviewImgUploaded_UNREGISTER(this, locationMsgPreviewImgUploadedBR);
            // Pairs with registerReceiver in initViews; the field is then nulled so the receiver
            // is not unregistered twice.
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
            // Removes chattingDatasObserver so the static list stops calling back into this
            // destroyed activity.
            deInitToFriend(friendUIDForInit);
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void initDataFromIntent() {
        // The parsed list holds the friend uid, the incoming-call flag and the call time at
        // indexes 0, 1 and 2; the casts must match that order.
        ArrayList<Object> o = IntentFactory.parseChatIntent(getIntent());
        this.friendUIDForInit = (String)o.get(0);
        this.startupRealTimeVoiceBeCallingForInit = (Boolean)o.get(1);
        this.startupRealTimeVoiceBeCallingTimeForInit = (Long)o.get(2);
    }

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Builds the whole screen in a fixed order; listAdapter and the header must exist before
		// initToFriend, and the voice wrapper before its request observer.
		this.setContentView(R.layout.chatting_list_view);

		context = this;
		themeId = R.style.picture_default_style;

		// The two lists are parallel: entry i of the titles goes with entry i of the icons, and
		// the long-press handler adds and removes both at the same index to keep them aligned.
		popupMenuItemList.add(getString(R.string.chat_copy));
		popupMenuItemList.add(getString(R.string.chat_forward));
		popupMenuItemList.add(getString(R.string.chat_multiple_choice));
		popupMenuItemList.add(getString(R.string.chat_reply));
		popupMenuItemList.add(getString(R.string.chat_delete));
		popupMenuItemList.add(getString(R.string.collect));
		popupMenuItemList.add(getString(R.string.chat_withdraw));

		popupMenuItemListIcon.add(R.drawable.msgcopy);
		popupMenuItemListIcon.add(R.drawable.forward);
		popupMenuItemListIcon.add(R.drawable.multiplechoice);
		popupMenuItemListIcon.add(R.drawable.reply);
		popupMenuItemListIcon.add(R.drawable.delete);
		popupMenuItemListIcon.add(R.drawable.collect);
		popupMenuItemListIcon.add(R.drawable.withdraw);

		// Listens for "chatMessageStatusChange"; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter("chatMessageStatusChange");
		this.registerReceiver(broadcastReceiver, intentFilter);

		// May be null; initToFriend, initChatFunctionsLisnter and onResume guard against that
		// before building database keys from it.
		localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

		box = findViewById(R.id.chat_msg_input_box);
		box.setOnOperationListener(new OnOperationListener() {

			@Override
			public void send(String query) {
				// 替换字符
				for(Emojicon emojicon : DisplayRules.getAllByType()){
					if(query.contains(emojicon.getValue())){
						query = query.replace(emojicon.getValue(), emojicon.getName());
					}
				}

			}

			@Override
			public void selectedFace(Faceicon face) {
			}

			/**
			 * 选择表情图标
			 * @param emojicon
			 */
			@Override
			public void selectedEmoji(Emojicon emojicon) {
				// Appends the emoji character itself; conversion to names happens elsewhere.
				box.getEditTextBox().append(emojicon.getValue());
			}

			/**
			 * 退格操作
			 * @param emojicon
			 */
			@Override
			public void selectedBackSpace(Emojicon emojicon) {
				// Lets DisplayRules remove a whole emoji rather than a single char.
				DisplayRules.backspace(box.getEditTextBox());
			}

			/**
			 * 功能部分
			 * @param index
			 */
			@Override
			public void selectedFunction(int index) {
			}

		});
		//设置表情数据
		List<String> dirs = new ArrayList<>();
		File mPath = new File("");
		if (mPath.isDirectory()) {
			File[] files = mPath.listFiles();
			for (File file : files) {
				if (!file.isHidden()) {//去除隐藏文件夹
					dirs.add(file.getAbsolutePath());
				}
			}
		}
		box.setFaceData(dirs);

		iv_usericon = findViewById(R.id.iv_usericon);
		tv_remark = findViewById(R.id.tv_remark);

		// 聊天输入框中的图片选择按钮
		btnSendImage = this.findViewById(R.id.chatting_list_view_sendImgBtn);
		// 聊天输入框中语音选择按钮
		btnSendVoice = this.findViewById(R.id.chatting_list_view_voiceRecordBtn);
		// 聊天输入框中的“发送聊天文本信息”按钮
		btnSend = this.findViewById(R.id.chatting_list_view_sendBtn);
		// 聊天输入框中的“打开加号功能面板”按钮
		btnOpenPlusFunctions = this.findViewById(R.id.chatting_list_view_plusBtn);
		// 标题栏上的userNickName
		viewNickName = this.findViewById(R.id.chatting_list_view_nickNameView);
		// 标题栏上的liveStatus
		viewLiveStatus = this.findViewById(R.id.chatting_list_view_liveStatusView);
		// 顶部导航栏布局
		ll_finish = this.findViewById(R.id.ll_finish);
		// 标题栏上的“更多”按钮
		btnSeeMore = this.findViewById(R.id.chatting_list_view_seeMoreBtn);
		// 实时语音通话按钮
		iv_voice = this.findViewById(R.id.iv_voice);
		// 实时视频通话按钮
		iv_video = this.findViewById(R.id.iv_video);
		// 清除聊天记录
		ImageView iv_clearmessage = this.findViewById(R.id.iv_clearmessage);
		// 返回按钮
		btnBack = this.findViewById(R.id.multi_chatting_list_view_backBtn);
		// 取消多选
		tv_cancelmultiple = this.findViewById(R.id.tv_cancelmultiple);

		//线路切换
		ImageView iv_line = this.findViewById(R.id.iv_line);
        // Line switch dialog: reads the saved line, preselects its box, pings the four hosts in
        // the background and, on Yes, saves the choice and rewrites the app's endpoints.
        ToolKits.fastClickChecked(iv_line, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                line = PreferencesToolkits.getLine(FriendChattingActivity.this);
                final LineSwichDialog myDialog = new LineSwichDialog(FriendChattingActivity.this, R.style.ZhuCheSuccesDialog);
                myDialog.setCancelable(true);
                myDialog.setYesOnclickListener(getString(R.string.Sure), new LineSwichDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                        if (myDialog.getCbLine4().isChecked()){
                            PreferencesToolkits.saveLine(FriendChattingActivity.this, line);
                            if (!MyApplication.IM_SERVER_IP.contains("srv4.chat-four.example")) {
                                // lineUrl(host, true) yields the IM address and lineUrl(host,
                                // false) the HTTP root, to which the big-group and general paths
                                // are appended.
                                MyApplication.IM_SERVER_IP = MyApplication.lineUrl("srv4.chat-four.example", true);
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("srv4.chat-four.example", false) + "/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("srv4.chat-four.example", false) + "/api5001";
                            }
                        }else if (myDialog.getCbLine1().isChecked()){
                            PreferencesToolkits.saveLine(FriendChattingActivity.this,line);
                            if (!MyApplication.IM_SERVER_IP.contains("srv1.chat-one.example")) {
                                MyApplication.IM_SERVER_IP = MyApplication.lineUrl("srv1.chat-one.example", true);
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("srv1.chat-one.example", false) + "/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("srv1.chat-one.example", false) + "/api5001";
                            }
                        }else if (myDialog.getCbLine3().isChecked()){
                            PreferencesToolkits.saveLine(FriendChattingActivity.this,line);
                            if (!MyApplication.IM_SERVER_IP.contains("srv3.chat-three.example")) {
                                MyApplication.IM_SERVER_IP = MyApplication.lineUrl("srv3.chat-three.example", true);
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("srv3.chat-three.example", false) + "/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("srv3.chat-three.example", false) + "/api5001";
                            }
                        }else {
                            PreferencesToolkits.saveLine(FriendChattingActivity.this,line);
                            if (!MyApplication.IM_SERVER_IP.contains("srv2.chat-two.example")) {
                                MyApplication.IM_SERVER_IP = MyApplication.lineUrl("srv2.chat-two.example", true);
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("srv2.chat-two.example", false) + "/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("srv2.chat-two.example", false) + "/api5001";
                            }
                        }
						myDialog.dismiss();
                    }
                });
				myDialog.show();
				if (line != null) {
					if (line.equals("srv4.chat-four.example")) {
						myDialog.getCbLine4().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
						line = "srv4.chat-four.example";
					} else if (line.equals("srv3.chat-three.example")){
						myDialog.getCbLine3().setChecked(true);
						myDialog.getCbLine1().setChecked(false);
						myDialog.getCbLine2().setChecked(false);
						myDialog.getCbLine4().setChecked(false);
						line = "srv3.chat-three.example";
					} else if (line.equals("srv2.chat-two.example")){
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(true);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "srv2.chat-two.example";
                    }else {
                        myDialog.getCbLine1().setChecked(true);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "srv1.chat-one.example";
                    }
				}
                Runnable pingLine2Task = new Runnable() {
                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("srv1.chat-one.example",3,5,new StringBuffer()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalPingNetEntity.getPingTime() != null){
                                    myDialog.getTv_line2().setText(finalPingNetEntity.getPingTime() + "ms");
                                }
                            }
                        });
                    }
                };
                new Thread(pingLine2Task).start();
                Runnable pingLine4Task = new Runnable() {
                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("srv2.chat-two.example",3,5,new StringBuffer()));
                        // This task checks the ping time before posting as well as inside the
                        // posted runnable; the other three check only inside it.
                        if (finalPingNetEntity.getPingTime() != null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                if (finalPingNetEntity.getPingTime() != null){
                                    myDialog.getTv_line4().setText(finalPingNetEntity.getPingTime() + "ms");
                                }
                                }
                            });
                        }
                    }
                };
                new Thread(pingLine4Task).start();
                Runnable pingLine6Task = new Runnable() {
                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("srv3.chat-three.example",3,5,new StringBuffer()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
								if (finalPingNetEntity.getPingTime() != null){
                                    myDialog.getTv_line6().setText(finalPingNetEntity.getPingTime() + "ms");
                                }
                            }
                        });
                    }
                };
                new Thread(pingLine6Task).start();
                Runnable pingLine8Task = new Runnable() {
                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("srv4.chat-four.example",3,5,new StringBuffer()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalPingNetEntity.getPingTime() != null){
                                    myDialog.getTv_line8().setText(finalPingNetEntity.getPingTime() + "ms");
                                }
                            }
                        });
                    }
                };
                new Thread(pingLine8Task).start();
                // The row handlers make the four boxes behave as one radio group and keep the line
                // field in step with the checked row.
                myDialog.getRl_line1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.getCbLine1().setChecked(true);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "srv1.chat-one.example";
                    }
                });
                myDialog.getRl_line2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.getCbLine2().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "srv2.chat-two.example";
                    }
                });
				myDialog.getRl_line3().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.getCbLine3().setChecked(true);
						myDialog.getCbLine1().setChecked(false);
						myDialog.getCbLine2().setChecked(false);
						myDialog.getCbLine4().setChecked(false);
						line = "srv3.chat-three.example";
					}
				});
                myDialog.getRl_line4().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine4().setChecked(true);
                        line = "srv4.chat-four.example";
                    }
                });
                }
        });

		// 清除聊天消息按钮
		ToolKits.fastClickChecked(iv_clearmessage, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.group_chat_histroys_claear,null);
                //构建一个dialog对话框
				new AlertDialog.Builder(FriendChattingActivity.this)
						.setTitle(getString(R.string.Point))
						.setView(dialogView)
                        .setPositiveButton($$(R.string.Sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                MsgIO msgIO = new MsgIO();
                                msgIO.setCmd(38);
                                msgIO.setTo(friendUIDForInit);
                                msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
								msgIO.setContent("");
								try {
                                    Gson gson = new Gson();
                                    // Gson produces the JSON text, which is wrapped in an org.json
                                    // object so the socket emits a JSON object rather than a
                                    // string.
                                    org.json.JSONObject msgIOPush = new org.json.JSONObject(gson.toJson(msgIO));
                                    MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent,msgIOPush,new AckWithTimeOut(120000L) {
										@Override
										public void call(Object... args) {
											Log.e(TAG, args.toString());

										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
                            }
                        }).setNegativeButton($$(R.string.general_cancel),null).show();
            }
		});

		/*----------------视频通话------START------*/
		ToolKits.fastClickChecked(iv_video, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A connected SkyEngineKit session blocks a new call with a toast naming the kind
				// of call in progress; otherwise camera and audio permissions are requested and
				// the call starts in the granted callback.
				CallSession session = SkyEngineKit.Instance().getCurrentSession();
				if (session != null && session.getConnectionstatus().equals("onConnected")){
					if (session.isAudioOnly()){
						Toast.makeText(FriendChattingActivity.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FriendChattingActivity.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
					}
				} else {
					PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer(){
						@Override
						public void update(Observable o, Object arg){
							// Marks the next call as one-to-one before opening it.
							MyApplication.getInstances().setGroupchat(false);
							doRealtimeVideoChat();
						}
					}, null);
				}
			}
		});
		/*----------------视频通话-------END-----*/

		/*----------------语音通话-------START-----*/
		ToolKits.fastClickChecked(iv_voice, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "拨打语音开始");
				// Same busy check as the video button, then doRealtimeVoiceChat after permission
				// is granted.
				CallSession session = SkyEngineKit.Instance().getCurrentSession();
				if (session != null && session.getConnectionstatus().equals("onConnected")){
					Log.e(TAG, "拨打语音忙线");
					if (session.isAudioOnly()){
						Toast.makeText(FriendChattingActivity.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FriendChattingActivity.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
					}
				} else {
					PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer(){
						@Override
						public void update(Observable o, Object arg) {
							Log.e(TAG, "拨打语音正常");
							MyApplication.getInstances().setGroupchat(false);
							doRealtimeVoiceChat();
						}
					}, null);
				}

			}
		});
		/*----------------语音通话-------END------*/

		// 聊天气泡所在的ListView外面的整个根布局LinearLayout
		layoutChattingRoot = this.findViewById(R.id.chatting_list_view_rootLL);
		// “加号”功能面板，处于输入部分布局的底部，封装成一个FrameLayout
		layoutbottomContent = this.findViewById(R.id.chatting_list_view_bottomContentFL);
		// 气泡展现主界面
		listView = (ListView)this.findViewById(R.id.chatting_list_view_listView);

		// A small progress bar added as list header; while it is present more history may exist,
		// and it is removed once fewer than 30 records come back or seq 1 is reached. Its row
		// shifts list positions by one.
		loadLayout = new LinearLayout(this);
		loadLayout.setGravity(Gravity.CENTER);
		loadInfo = new ProgressBar(this,null,android.R.attr.progressBarStyleSmall);
		loadLayout.addView(loadInfo, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(loadLayout);
		listView.setOnScrollListener(this);

		// <功能和数据初始化>
		this.initListViewAndAdapter();


		// 从好友UID解析初始化昵称、头像等信息
		this.initToFriend();

		//语音通话（视频通话在这里一块）时用到
		this.realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);
		// 创建实时语音“您收到一条实时视频邀请”观察者
		this.realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(this, realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr(), realTimeVoiceWrapper);

		// A call launched from a notification is answered only within 26 seconds: tapped 30 s
		// after the call time, differenceTime is 30000 > 26000 and a dialog offers to send the
		// timeout text instead; at 20 s the observer runs as if the request had just arrived.
		if(startupRealTimeVoiceBeCallingForInit) {
			long differenceTime = System.currentTimeMillis() - startupRealTimeVoiceBeCallingTimeForInit;

			// 时间差超过26秒则认为超时，此时将不响应音视频通话
			if(differenceTime > 1000 * 26){
				new AlertDialog.Builder(this)
						.setTitle($$(R.string.general_prompt))
						.setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
						.setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn), new android.content.DialogInterface.OnClickListener() {
							public void onClick(android.content.DialogInterface dialog, int which) {
								sendPlainTextMessageImpl(FriendChattingActivity.this.$$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null, 0);
							}
						})
						.setNegativeButton($$(R.string.general_cancel), null)
						.show();
			} else {
				if(this.realTimeVoiceChatRequestObserver != null)
					this.realTimeVoiceChatRequestObserver.update(null, friendUIDForInit);//实时语音“您收到一条实时视频邀请”观察者
			}
		}

		// <发送图片信息的FunctionsPanel封装类对象>
		this.menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot, friendUIDForInit, Const.CHAT_TYPE_FREIDN$CHAT, 0);
		// The lock is created here, so onResume's acquire relies on initViews having run first.
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Rainbowchat:My Lock");
		// 加号更多功能面板：初始化完成
		this.initChatFunctionsUI();

		// 注册BroadCast
		initBroadCastReciever();
		// Screen data is loaded by initToFriend, and queryData and refreshToView do nothing.
		setLoadDataOnCreate(false);
	}

	@Override
	protected void initListeners()
	{
		// “刷新好友信息状态”按钮的事件处理
		View.OnClickListener queryClickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens the friend's info with mode 2; the status text, nickname and See More
				// button all trigger the same query.
				new QueryFriendInfo(FriendChattingActivity.this).execute(friendUIDForInit, 2);
			}
		};
		viewLiveStatus.setOnClickListener(queryClickListener);
		ToolKits.fastClickChecked(viewNickName, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new QueryFriendInfo(FriendChattingActivity.this).execute(friendUIDForInit, 2);
			}
		});
		ToolKits.fastClickChecked(btnSeeMore, queryClickListener);

		ToolKits.fastClickChecked(btnSend, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Trimmed input over 800 chars is refused with a toast; doSendTextMessage repeats
				// the same check.
				if(box.getEditTextBox().getText().toString().trim().length() > 800)
				{
					Toast.makeText(FriendChattingActivity.this, getResources().getString(R.string.box_text_limit), Toast.LENGTH_LONG).show();
				}
				else
				{
					doSendTextMessage();
				}
			}
		});

		ll_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_cancelmultiple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving multi-select clears every message's flag, starts a new empty id list and
				// restores the normal input bar.
				btnBack.setVisibility(View.VISIBLE);
				tv_cancelmultiple.setVisibility(View.GONE);
				isMultiple = false;
				multiplelist = new ArrayList<String>();
				for (Message c : chattingDatas.getDataList()) {
					c.setMultiple(false);
				}
				listAdapter.notifyDataSetChanged();
				box.getRl_bottom().setVisibility(View.VISIBLE);
				box.getRl_multipleforward().setVisibility(View.GONE);

			}
		});

		box.getBt_moremultiple().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwarding runs only with at least one ticked id; the popup opens only on API 23
				// or later, while the selection is reset on every version.
				if (multiplelist != null && multiplelist.size() > 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						myForwardPopupWindowMore(multiplelist);
					}
					btnBack.setVisibility(View.VISIBLE);
					tv_cancelmultiple.setVisibility(View.GONE);
					isMultiple = false;
					multiplelist = new ArrayList<String>();
					for (Message c : chattingDatas.getDataList()) {
						c.setMultiple(false);
					}
					listAdapter.notifyDataSetChanged();
					box.getRl_bottom().setVisibility(View.VISIBLE);
					box.getRl_multipleforward().setVisibility(View.GONE);
				}
			}
		});
		// 图片开始
		ToolKits.fastClickChecked(btnSendImage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls to the newest message before the picture chooser opens.
				listAdapter.showLastItem();
				menuWindowForSendPic.showChoice();
			}
		});
	 	// 记录语音（通话中不允许录音）
		ToolKits.fastClickChecked(btnSendVoice, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording is refused during a connected call; otherwise, once audio permission
				// is granted, playback stops, the list scrolls to the bottom and SoundActivity
				// opens with the friend uid, friend chat type and type 0.
				CallSession session = SkyEngineKit.Instance().getCurrentSession();
				if (session != null && session.getConnectionstatus().equals("onConnected")) {
					if (session.isAudioOnly()) {
						Toast.makeText(FriendChattingActivity.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FriendChattingActivity.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
					}
				} else {
					PermissionManager.requestPermission_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							listAdapter.stopPlaying();
							listAdapter.showLastItem();

							startActivity(new Intent(FriendChattingActivity.this, SoundActivity.class).
									putExtra("friendUid", friendUIDForInit).
									putExtra("usedFor", Const.CHAT_TYPE_FREIDN$CHAT).
									putExtra("type", 0));
						}
					}, null);
				}
			}
		});
		// 语音结束

		initChatFunctionsLisnter();

		// 长按聊天消息：弹出撤回/复制/删除/转发/收藏/多选/引用等菜单
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				// With no friend record the press is consumed without a menu; returning true keeps
				// a normal click from firing afterwards.
				if(friendRee==null) return true;
				int itemId = view.getId();
				int pos  =position;
				// 列表加了HeaderView时，条目下标需减去HeaderView
				if(listView.getHeaderViewsCount()>0){
					pos = position - 1;
				}
				if (listAdapter.checkIndexValid(pos)) {
					final Message message = (Message) listAdapter.getListData().get(pos);
					// 非图片消息不显示"收藏"
					if (message.getMsgType() != 1) {
						int collectIndex = -1;
						for (int i = 0; i < popupMenuItemList.size(); i++) {
							if (popupMenuItemList.get(i).equals(getString(R.string.collect))) {
								collectIndex = i;
							}
						}
						if (collectIndex > 0) {
							popupMenuItemList.remove(collectIndex);
							popupMenuItemListIcon.remove(collectIndex);
						}
					} else if (!popupMenuItemList.contains(getString(R.string.collect))) {
						popupMenuItemList.add(getString(R.string.collect));
						popupMenuItemListIcon.add(R.drawable.collect);
					}
					// Captured for the menu callback, which reads the clicked message from this
					// list by contextPosition.
					final List<Message> dataList = chattingDatas.getDataList();
					// The menu opens only for messages with send status 1 that are not type 4 or
					// 90 and only outside multi-select; every other long press is consumed with no
					// menu.
					if (message != null && message.getSendStatus() == 1 && message.getMsgType() != 4 && message.getMsgType() != 90
							&& friendRee != null && !isMultiple) {
						JSONObject extra = JSONObject.parseObject(message.getExtra());
						// sysdate为"0"的消息不弹出菜单
						if (extra != null && extra.get("sysdate") != null && String.valueOf(extra.get("sysdate")).equals("0")) {
							return true;
						}
						// Withdraw, copy and delete are put back at the end when a previous press
						// removed them, so every press starts with all entries but their order can
						// differ from initViews.
						int withdrawIndex = -1;
						for (int i = 0; i < popupMenuItemList.size(); i++) {
							if (popupMenuItemList.get(i).equals(getString(R.string.chat_withdraw))) {
								withdrawIndex = i;
							}
						}
						if (withdrawIndex < 0) {
							popupMenuItemList.add(getString(R.string.chat_withdraw));
							popupMenuItemListIcon.add(R.drawable.withdraw);
						}
						int copyIndex = -1;
						for (int i = 0; i < popupMenuItemList.size(); i++) {
							if (popupMenuItemList.get(i).equals(getString(R.string.chat_copy))) {
								copyIndex = i;
							}
						}
						if (copyIndex < 0) {
							popupMenuItemList.add(getString(R.string.chat_copy));
							popupMenuItemListIcon.add(R.drawable.msgcopy);
						}
						int deleteIndex = -1;
						for (int i = 0; i < popupMenuItemList.size(); i++) {
							if (popupMenuItemList.get(i).equals(getString(R.string.chat_delete))) {
								deleteIndex = i;
							}
						}
						if (deleteIndex < 0) {
							popupMenuItemList.add(getString(R.string.chat_delete));
							popupMenuItemListIcon.add(R.drawable.delete);
						}
						// For own messages the 120000 ms limit splits the menu: sent 90 s ago,
						// Withdraw stays and Delete is removed; sent 3 min ago, Withdraw is
						// removed and Delete stays.
						if (message.getSenderId().equals(localUserInfo.getId())) {
							long date = message.getDate();
							// 自己发出的消息：超过2分钟不能撤回，2分钟内不显示删除
							if (System.currentTimeMillis() - date > 120000L) {
								if (popupMenuItemList.size() > 0) {
									int index = -1;
									for (int i = 0; i < popupMenuItemList.size(); i++) {
										if (popupMenuItemList.get(i).equals(getString(R.string.chat_withdraw))) {
											index = i;
										}
									}
									if (index > -1) {
										popupMenuItemList.remove(index);
										popupMenuItemListIcon.remove(index);
									}
								}
							} else {
								int index = -1;
								for (int i = 0; i < popupMenuItemList.size(); i++) {
									if (popupMenuItemList.get(i).equals(getString(R.string.chat_delete))) {
										index = i;
									}
								}
								if (index > -1) {
									popupMenuItemList.remove(index);
									popupMenuItemListIcon.remove(index);
								}
							}
						} else if (popupMenuItemList.size() > 0) {
							// 对方的消息不能撤回
							int index = -1;
							for (int i = 0; i < popupMenuItemList.size(); i++) {
								if (popupMenuItemList.get(i).equals(getString(R.string.chat_withdraw))) {
									index = i;
								}
							}
							if (index > -1) {
								popupMenuItemList.remove(index);
								popupMenuItemListIcon.remove(index);
							}
						}
						// 只有文本消息可以复制
						if (message.getMsgType() != 0 && popupMenuItemList.size() > 0) {
							int index = -1;
							for (int i = 0; i < popupMenuItemList.size(); i++) {
								if (popupMenuItemList.get(i).equals(getString(R.string.chat_copy))) {
									index = i;
								}
							}
							if (index > -1) {
								popupMenuItemList.remove(index);
								popupMenuItemListIcon.remove(index);
							}
						}
						// The popup is anchored at the horizontal center and top edge of the
						// pressed row on screen.
						int[] location = new int[2];
						view.getLocationOnScreen(location);
						popupList = new PopupList(view.getContext());
						popupList.showPopupListWindow(view, pos, location[0] + view.getWidth() / 2, location[1], popupMenuItemList, popupMenuItemListIcon, new PopupList.PopupListListener() {
							@Override
							public void onPopupListClick(View contextView, int contextPosition, int menuPosition) {
								// menuPosition indexes the current popupMenuItemList; the next
								// long press rebuilds that shared list, so it must not change
								// while the popup is open.
								RosterElementEntity1 loginUser = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
								final Message selected = dataList.get(contextPosition);
								// Withdraw sends command 20 with a new fingerprint, a localized
								// notice as content and extras holding the original fingerprint,
								// msgId and the fields t and s set to 0.
								if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_withdraw))) {
									final AProgressDialog pd = new AProgressDialog(FriendChattingActivity.this, getString(R.string.recalling_message));
									pd.show();
									try {
										String fingerPrint = Protocal.genFingerPrint();
										MsgIO msgIO = new MsgIO();
										msgIO.setFrom(loginUser.getId());
										msgIO.setTo(friendUIDForInit);
										msgIO.setFinger(fingerPrint);
										msgIO.setCmd(20);
										if (TimeToolKitLocal.isChineseLanguage()) {
											msgIO.setContent(loginUser.getUserNickname() + "撤回了一条消息");
										} else {
											msgIO.setContent(loginUser.getUserNickname() + " withdrew a message");
										}
										org.json.JSONObject extras = new org.json.JSONObject();
										extras.put("f", selected.getFingerPrintOfProtocal());
										extras.put("t", 0);
										extras.put("s", 0);
										extras.put("msgId", selected.getMessageId());
										msgIO.setExtras(extras.toString());
										org.json.JSONObject payload = new org.json.JSONObject(new Gson().toJson(msgIO));
										MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent, payload, new AckWithTimeOut(120000L) {
											@Override
											public void call(Object... args) {
												FriendChattingActivity.this.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														pd.dismiss();
														// 服务端应答最后一项为"0"表示成功
														if (args != null && args.length > 0 && args[args.length - 1].toString().equalsIgnoreCase("0")) {
															// The local list is not changed here; the success
															// path only calls cancelTimer.
															cancelTimer();
														} else {
															Toast.makeText(FriendChattingActivity.this, FriendChattingActivity.this.getString(R.string.recall_failed), Toast.LENGTH_SHORT).show();
														}
													}
												});
											}
										});
									} catch (Exception e) {
										Log.e(TAG, e.getMessage());
									}
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_copy))) {
									// message and selected are the same item, since
									// contextPosition is the header-adjusted pos used to look up
									// message.
									ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(message.getText().toString());
									Toast.makeText(FriendChattingActivity.this, $$(R.string.copy_successful), Toast.LENGTH_LONG).show();
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_delete))) {
									// Scans the whole list and keeps the last index whose
									// fingerprint matches.
									int deletePosition = -1;
									for (int i = 0; i < chattingDatas.getDataList().size(); i++) {
										if (chattingDatas.getDataList().get(i).getFingerPrintOfProtocal().equals(message.getFingerPrintOfProtocal())) {
											deletePosition = i;
										}
									}
									MsgIO msgIO = new MsgIO();
									// Delete sends command 30 with the message fingerprint and the
									// one-element id list under "ms".
									msgIO.setCmd(30);
									msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
									msgIO.setTo(friendUIDForInit);
									org.json.JSONObject extras = new org.json.JSONObject();
									msgIO.setFinger(message.getFingerPrintOfProtocal());
									try {
										List<String> messageIds = new ArrayList<>();
										messageIds.add(message.getMessageId());
										extras.put("ms", messageIds);
										// With more than one message and a non-first target, the
										// previous message's id is sent, plus its JSON as "data"
										// when the target is last: size 5, deleting index 4 gives
										// previous 3 == 3, so data is added; deleting index 2
										// sends only the id of index 1. Deleting index 0 sends
										// neither.
										if (chattingDatas.getDataList().size() != 1) {
											// 带上被删消息的前一条，删除的是最后一条时前一条将作为新的最后一条消息
											if (deletePosition > 0) {
												int previous = deletePosition - 1;
												if (previous < chattingDatas.getDataList().size()) {
													if (previous == chattingDatas.getDataList().size() - 2) {
														try {
															Message previousMessage = chattingDatas.getDataList().get(previous);
															previousMessage.setMsgContent(previousMessage.getText());
															extras.put("data", new org.json.JSONObject(new Gson().toJson(previousMessage)).toString());
														} catch (Exception e) {
														}
													}
													extras.put("id", chattingDatas.getDataList().get(previous).getMessageId());
												}
											}
										} else {
											try {
												// For the only message, its text is blanked in place
												// before the server answers, and its JSON is sent as
												// data.
												message.setText("");
												message.setMsgContent("");
												extras.put("data", new org.json.JSONObject(new Gson().toJson(message)).toString());
											} catch (Exception e) {
											}
										}
										msgIO.setExtras(extras.toString());
										org.json.JSONObject payload = new org.json.JSONObject(new Gson().toJson(msgIO));
										MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent, payload, new AckWithTimeOut(120000L) {
											@Override
											public void call(Object... args) {
												Log.e(FriendChattingActivity.TAG, args.toString());
												// On a "0" ack the message leaves the adapter list,
												// the home list alarm is rebuilt from the new last
												// message, and the row is deleted from
												// ChatHistoryTable by fingerprint.
												if (args != null && args.length > 0 && args[args.length - 1].toString().equalsIgnoreCase("0")) {
													FriendChattingActivity.this.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															try {
																ChatHistoryTable table = null;
																try {
																	listAdapter.getListData().remove(message);
																	listAdapter.notifyDataSetChanged();
																	// 用剩下的最后一条消息更新首页消息提醒
																	if (listAdapter.getListData().size() > 0) {
																		Message lastMessage = (Message) listAdapter.getListData().get(listAdapter.getListData().size() - 1);
																		// Dynamic emoji messages (type 9) keep type 9 on the
																		// alarm; every other type is written as 0.
																		int alarmMsgType = lastMessage.getMsgType() == 9 ? 9 : 0;
																		MyApplication.getInstance(FriendChattingActivity.this).getIMClientManager().getAlarmsProvider()
																				.addChatMessageAlarm(FriendChattingActivity.this, friendRee.getId(), friendRee.getUserNickname(), friendRee.getUserFaceUrl(),
																						lastMessage.getText(), 0, lastMessage.getSenderId(), 0L, alarmMsgType, "", "");
																	}
																	table = ChatHistoryTable.getInstance(FriendChattingActivity.this);
																	table.open();
																	table.deleteHistorytoFinger(message.getFingerPrintOfProtocal());
																} catch (Exception e) {
																	Log.w(FriendChattingActivity.TAG, e);
																} finally {
																	// The table is closed in finally so a failed delete
																	// does not leave it open.
																	if (table != null) {
																		try {
																			table.close();
																		} catch (Exception e) {
																		}
																	}
																}
																// 只剩一条消息时，从服务端补拉之前的消息
																if (chattingDatas.getDataList().size() == 1) {
																	final List<Message> refillSnapshot = new ArrayList<>(chattingDatas.getDataList());
																	new Thread(new Runnable() {
																		@Override
																		public void run() {
																			// The first message with an extra supplies the
																			// paging cursor: its sysdate and message id go into
																			// the query string.
																			Message first = null;
																			for (Message m : refillSnapshot) {
																				if (m.getExtra() != null) {
																					first = m;
																					break;
																				}
																			}
																			if (first != null && first.getExtra() != null) {
																				try {
																					String sysdate = JSONObject.parseObject(first.getExtra()).getString("sysdate");
																					DataFromClient dfc = DataFromClient.n();
																					String query = "?toUid=" + friendUIDForInit
																							+ "&lastMessageTime=" + sysdate
																							+ "&lastMessageId=" + first.getMessageId();
																					DataFromServer dfs = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
																							.sendObjToServer(dfc, true, 0, "/swim-message/getLastMessageList" + query, false);
																					if (dfs.getReturnValue() != null && dfs.getReturnValue().toString().contains("code")) {
																						JSONObject json = JSONObject.parseObject(dfs.getReturnValue().toString());
																						String data = json.getString("data");
																						String code = json.getString("code");
																						final BigGroupMSG Msg = new Gson().fromJson(data, BigGroupMSG.class);
																						if (code.equals("200")) {
																							// Only replies holding 1 to 30 messages are used;
																							// the returned order is reversed and messages
																							// already in the snapshot are flagged by id so they
																							// are not added again.
																							if (Msg != null && Msg.getMessages().size() > 0 && Msg.getMessages().size() <= 30) {
																								try {
																									Collections.reverse(Msg.getMessages());
																								} catch (Exception e) {
																									Log.e(FriendChattingActivity.TAG, e.getMessage());
																								}
																								// 标记本地已存在的消息
																								for (BigGroupMSG.MessagesDTO dto : Msg.getMessages()) {
																									for (Message b : refillSnapshot) {
																										if (dto.getId().equals(b.getMessageId())) {
																											dto.setAlready(true);
																										}
																									}
																								}
																								// The new entries need the friend's nickname and
																								// avatar; with no friend record nothing is inserted
																								// and the header stays.
																								FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(friendUIDForInit);
																								if (friendInfo != null) {
																									final List<Message> baolingDataListTemp = new ArrayList<>();
																									for (BigGroupMSG.MessagesDTO dto : Msg.getMessages()) {
																										if (!dto.isAlready()) {
																											long createTime = Long.parseLong(dto.getCreateTimestamp());
																											Message entity = MessageExt.prepareChatMessageData_incoming(dto.getFromUid(), friendInfo.getUserNickname(), dto.getMsgContent(),
																													FriendChattingActivity.this.context, createTime <= 0L ? ToolKits.getTimeStamp() : createTime, dto.getMsgType());
																											entity.setFingerPrintOfProtocal(dto.getFingerprint());
																											entity.setMessageId(dto.getId());
																											entity.setSendStatus(1);
																											entity.setReceive(1);
																											entity.setUserAvatarFileNameForBBSCome(friendInfo.getUserFaceUrl());
																											// A reply payload gets the sysdate added to it;
																											// otherwise a fresh extra holding only sysdate is
																											// built, so every inserted message carries sysdate
																											// for read tracking.
																											if (dto.getReplyContent() != null && dto.getReplyContent().length() > 0) {
																												JSONObject replyJson = JSONObject.parseObject(dto.getReplyContent());
																												if (replyJson != null) {
																													replyJson.put("sysdate", createTime);
																													entity.setExtra(replyJson.toJSONString());
																												}
																											} else {
																												JSONObject object1 = new JSONObject();
																												object1.put("sysdate", createTime);
																												entity.setExtra(object1.toJSONString());
																											}
																											entity.setSenderId(dto.getFromUid());
																											baolingDataListTemp.add(entity);
																										}
																									}
																									FriendChattingActivity.this.runOnUiThread(new Runnable() {
																										@Override
																										public void run() {
																											// 返回记录数不足30条代表消息已加载完，移除HeaderView
																											if (Msg.getMessages().size() < 30) {
																												listView.removeHeaderView(loadLayout);
																											}
																											dataList.addAll(0, baolingDataListTemp);
																											listAdapter.notifyDataSetChanged();
																											listView.setSelection(baolingDataListTemp.size());
																										}
																									});
																								}
																							} else {
																								FriendChattingActivity.this.runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										// An empty reply, or one with more than 30 messages,
																										// just removes the load header.
																										listView.removeHeaderView(loadLayout);
																									}
																								});
																							}
																						}
																					}
																				} catch (Exception e) {
																					Log.e(FriendChattingActivity.TAG, e.getMessage());
																					FriendChattingActivity.this.runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							Toast.makeText(FriendChattingActivity.this, FriendChattingActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
																						}
																					});
																				}
																			}
																		}
																	}).start();
																}
															} catch (Exception e) {
																Log.e(FriendChattingActivity.TAG, e.getMessage());
																Toast.makeText(FriendChattingActivity.this, FriendChattingActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
															}
														}
													});
												} else {
													FriendChattingActivity.this.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(FriendChattingActivity.this, FriendChattingActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
														}
													});
												}
											}
										});
									} catch (Exception e) {
										Log.e(TAG, e.getMessage());
									}
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_forward))) {
									myForwardPopupWindow(selected);
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.collect))) {
									// Collect posts the image name with fixed sizes 322 and 465;
									// the server message is toasted in every case, and on code 200
									// the image is stored once per image name plus account key,
									// then the grid reloads.
									new Thread(new Runnable() {
										@Override
										public void run() {
											JSONObject object = new JSONObject();
											object.put("file", message.getText());
											object.put("height", "322");
											object.put("width", "465");
											DataFromServer results = HttpRestHelper.submitemojiaddToServer(object.toJSONString());
											if (results.getReturnValue() != null && results.getReturnValue().toString().contains("code")) {
												JSONObject json = JSONObject.parseObject(results.getReturnValue().toString().toString());
												String code = json.getString("code");
												String msg = json.getString("msg");
												String data = json.getString("data");
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
														if (code.equals("200")){
															JSONObject dataJson = JSONObject.parseObject(data);
															// Key example: image "a.jpg" for account "bob" is
															// looked up as "a.jpgbob".
															List<collectDB> collects = LitePal.where("fileuserAccount = ?", message.getText() + loginUser.getUserAccount()).find(collectDB.class);
															if (collects == null || collects.size() <= 0) {
																collectDB db = new collectDB();
																db.setFile(message.getText());
																db.setIdStr(dataJson.getString("idStr"));
																db.setHeight("322");
																db.setWidth("465");
																db.setUserAccount(loginUser.getUserAccount());
																db.setFileuserAccount(message.getText() + loginUser.getUserAccount());
																db.save();
															}
															List<collectDB> collectsAll = LitePal.where("userAccount = ?", loginUser.getUserAccount()).find(collectDB.class);
															collectAdapter.setListData(collectsAll);
														}
													}
												});
											}
										}
									}).start();
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_multiple_choice))) {
									// Enters multi-select: every flag is cleared, a new id list
									// starts, the back button and input bar are hidden and the
									// forward bar shown.
									isMultiple = true;
									multiplelist = new ArrayList<String>();
									for (Message c : chattingDatas.getDataList()) {
										c.setMultiple(false);
									}
									listAdapter.notifyDataSetChanged();
									btnBack.setVisibility(View.GONE);
									tv_cancelmultiple.setVisibility(View.VISIBLE);
									box.getRl_bottom().setVisibility(View.GONE);
									box.getRl_multipleforward().setVisibility(View.VISIBLE);
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_reply))) {
									// The reply bar starts with the image, emoji and voice
									// previews hidden; the type checks below show the one that
									// applies.
									messageReply = selected;
									box.getLl_reply().setVisibility(View.VISIBLE);
									box.getIv_voiceorvideo().setVisibility(View.GONE);
									box.getIv_expression().setVisibility(View.GONE);
									box.getLl_voice().setVisibility(View.GONE);
									String fp = selected.getText();
									String nickname = selected.getSenderDisplayName();
									// Own messages show the local nickname; for the friend's, the
									// sender display name is shown and then replaced by the friend
									// alias when one exists.
									if (selected.getSenderId().equals(loginUser.getId())) {
										box.getTv_nickname().setText(loginUser.getUserNickname());
									} else {
										if (nickname != null) {
											box.getTv_nickname().setText(nickname);
										}
										FriendInfo friendByUser_uid = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
										if (friendByUser_uid != null && friendByUser_uid.getUserFriendAlias() != null) {
											box.getTv_nickname().setText(friendByUser_uid.getUserFriendAlias());
										}
									}

									// Closing the reply bar drops messageReply and clears both
									// texts.
									box.getIv_reply_del().setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (messageReply != null) {
												messageReply = null;
											}
											box.getLl_reply().setVisibility(View.GONE);
											box.getTv_content().setText("");
											box.getTv_nickname().setText("");
										}
									});

									// A new player is made for each Reply choice and toggled by
									// taps on the reply text.
									final VoicePlayer player = new VoicePlayerEx(FriendChattingActivity.this.context,true);
									// Emoji names stored in the text are turned back into
									// characters and carriage returns into line breaks for
									// display.
									if (selected.getMsgType() == 0) {
										if (fp != null) {
											// 把表情名称替换为表情字符
											for (Emojicon emojicon : DisplayRules.getAllByType()) {
												if (fp.contains(emojicon.getName())) {
													fp=fp.replace(emojicon.getName(),emojicon.getValue());
												}
											}
											String content = fp.replace("\r", "\n");
											if (box.getTv_content() instanceof EmojiconTextView) {
												box.getTv_content().setText(content);
											}else if(box.getTv_content() instanceof AppCompatTextView) {
												box.getTv_content().setText(content);
											}
										}
									} else if (selected.getMsgType() != 1 && selected.getMsgType() != 3) {
										if (selected.getMsgType() == 2) { // 语音消息
											String mp3FileName = fp;
											if (mp3FileName != null) {
												// 从文件名信息中提取音频文件时长
												int audioTimeMillionSeconds = SendVoiceHelper.getDurationFromVoiceFileName(mp3FileName);
												if (audioTimeMillionSeconds == 0) {
													audioTimeMillionSeconds = 1;
												}
												box.getTv_content().setText("[" + FriendChattingActivity.this.getString(R.string.general_voice_desc) + "]" + String.valueOf(audioTimeMillionSeconds) + "''");
											}
										} else if (selected.getMsgType() == 5) { // 文件消息
											FileMeta metaObject = FileMeta.fromJSON(fp);
											if (null != metaObject) {
												String fileName = metaObject.getFileName();
												box.getTv_content().setText("[" + FriendChattingActivity.this.getString(R.string.general_bigfile_desc) + "]" + fileName);
											}
										} else if (selected.getMsgType() == 6) {  //短视频消息
											// The video preview loads the locally saved thumbnail
											// whose name is derived from the video file name.
											box.getIv_voiceorvideo().setVisibility(View.VISIBLE);
											FileMeta fileMeta = FileMeta.fromJSON(fp);
											if (fileMeta != null) {
												String thumbName = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileMeta.getFileName());
												File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(FriendChattingActivity.this.context) + thumbName);
												Glide.with(MyApplication.getInstances())
														.load(file.getAbsoluteFile())
														.error(R.drawable.chatting_send_pic_faild)
														.placeholder(R.drawable.chatting_send_pic_defalt)
														.into(box.getIv_voiceorvideo());
											}
											box.getTv_content().setText(FriendChattingActivity.this.getString(R.string.general_shortvideo_desc));
										} else if (selected.getMsgType() == 7) {  //联系人消息
											box.getTv_content().setText(FriendChattingActivity.this.getString(R.string.general_contact_desc));
										} else if (selected.getMsgType() == 9) {  //动态表情
											box.getIv_expression().setVisibility(View.VISIBLE);
											box.getTv_content().setText(FriendChattingActivity.this.getString(R.string.dynamic_expression));
										}
									} else { // 图片消息
										// Image messages (types 1 and 3) are either JSON with
										// remarks and imageName or a bare file name. Received
										// non-gif images use the "th_" copy: received "a.jpg"
										// loads "th_a.jpg", while own images and gifs load the
										// name unchanged.
										box.getIv_voiceorvideo().setVisibility(View.VISIBLE);
										String fileName = null;
										if (fp.contains("remarks")) {
											JSONObject jSONObject = JSONObject.parseObject(fp);
											if (jSONObject.containsKey("remarks")){
												if (jSONObject.containsKey("imageName")) {
													fileName = jSONObject.get("imageName").toString();
													// 收到的非gif图片使用缩略图
													if (!selected.getSenderId().equals(loginUser.getId()) && !fp.contains("gif"))
														fileName = "th_" + fileName;
													File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(FriendChattingActivity.this.context) + fileName);
													if (fileName.contains("gif"))
														Glide.with(MyApplication.getInstances())
																.asGif()
																.load(file.getAbsoluteFile())
																.error(R.drawable.chatting_send_pic_faild)
																.placeholder(R.drawable.chatting_send_pic_defalt)
																.into(box.getIv_voiceorvideo());
													else
														Glide.with(MyApplication.getInstances())
																.load(file.getAbsoluteFile())
																.error(R.drawable.chatting_send_pic_faild)
																.placeholder(R.drawable.chatting_send_pic_defalt)
																.into(box.getIv_voiceorvideo());
												}
												// Non-empty remarks replace the generic image label.
												String remarks = jSONObject.get("remarks").toString();
												if (remarks != null && remarks.length() > 0) {
													box.getTv_content().setText(remarks);
												} else {
													box.getTv_content().setText("[" + FriendChattingActivity.this.getString(R.string.general_image_desc) + "]");
												}
											}else{
												box.getTv_content().setText("[" + FriendChattingActivity.this.getString(R.string.general_image_desc) + "]");
											}

										} else {
											fileName = fp;
											if (!selected.getSenderId().equals(loginUser.getId())&& !fileName.contains("gif"))
												fileName = "th_" + fileName;
											File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(FriendChattingActivity.this.context) + fileName);
											if (fileName.contains("gif"))
												Glide.with(MyApplication.getInstances())
														.asGif()
														.load(file.getAbsoluteFile())
														.error(R.drawable.chatting_send_pic_faild)
														.placeholder(R.drawable.chatting_send_pic_defalt)
														.into(box.getIv_voiceorvideo());
											else
												Glide.with(MyApplication.getInstances())
														.load(file.getAbsoluteFile())
														.error(R.drawable.chatting_send_pic_faild)
														.placeholder(R.drawable.chatting_send_pic_defalt)
														.into(box.getIv_voiceorvideo());
											box.getTv_content().setText("[" + FriendChattingActivity.this.getString(R.string.general_image_desc) + "]");
										}
									}
									box.getIv_voiceorvideo().setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Tapping the video preview plays the local file when
											// its length equals the recorded length; otherwise the
											// player gets the download URL and the folder to save
											// into. A connected call blocks playback.
											if (selected.getMsgType() == 6) {
												CallSession session = SkyEngineKit.Instance().getCurrentSession();
												if (session != null && session.getConnectionstatus().equals("onConnected")) {
													if (session.isAudioOnly()) {
														Toast.makeText(FriendChattingActivity.this.context, FriendChattingActivity.this.context.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
													} else {
														Toast.makeText(FriendChattingActivity.this.context, FriendChattingActivity.this.context.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
													}
												} else {
													FileMeta meta = (FileMeta) selected.getTextObject();
													if (meta != null) {
														String fileName = meta.getFileName();
														String fileMd5 = meta.getFileMd5();
														long fileLength = meta.getFileLength();
														String fileLocation = meta.getFilePath();
														File file = new File(fileLocation);
														String filePath = file.getParentFile().getAbsolutePath();

														// 文件本地存在且完整，直接播放
														if (file.exists() && file.length() == fileLength) {
															Log.d(TAG, "点击的视频文件：" + fileName + "已经存在，直接播放之！");
															((Activity) FriendChattingActivity.this.context).startActivity(com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromFile(FriendChattingActivity.this.context, fileName, fileLocation, selected));
														} else {
															Log.d(TAG, "点击的视频文件：" + fileName + "不存在或不完整，播放前可能需要下载哦。。。");
															Intent i = com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromUrl(FriendChattingActivity.this.context, fileName
																	, ReceivedShortVideoHelper.getShortVideoDownloadURL(FriendChattingActivity.this.context, fileName, fileMd5), filePath, selected);
															((Activity) FriendChattingActivity.this.context).startActivity(i);
														}
													}
												}
											} else if (selected.getMsgType() == 1) {
												// Image previews open the saved file when it exists
												// and otherwise the download URL with the save
												// folder.
												String fileName = selected.getText();
												if (fileName != null) {
													if (fileName.contains("imageName")) {
														JSONObject jsonObject = JSONObject.parseObject(fileName);
														if (jsonObject.containsKey("imageName"))
															fileName = jsonObject.get("imageName").toString();
														if (jsonObject.containsKey("remarks")) {
															jsonObject.get("remarks");
														}
													}
													File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(FriendChattingActivity.this.context) + fileName);

													if (file.exists()) {
														((Activity) FriendChattingActivity.this.context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(FriendChattingActivity.this.context, file.getAbsolutePath(), null
																, SendImageHelper.getImageDownloadURL(FriendChattingActivity.this.context, fileName, true)));
													} else {
														((Activity) FriendChattingActivity.this.context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromUrl(FriendChattingActivity.this.context
																, SendImageHelper.getImageDownloadURL(FriendChattingActivity.this.context, fileName, true), SendImageHelper.getSendPicSavedDir(FriendChattingActivity.this.context)));
													}
												}
											}
										}
									});
									// Copied into a final local so the click listener can capture
									// it.
									final String finalFp = fp;
									box.getTv_content().setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												// Voice replies toggle the player: the first tap
												// sets the playing flag and plays the saved file if
												// it exists, the next stops it. A missing file sets
												// the flag without playing, so the next tap takes
												// the stop branch.
												if (selected.getMsgType() == 2) { // 语音消息
													CallSession session = SkyEngineKit.Instance().getCurrentSession();
													if (session != null && session.getConnectionstatus().equals("onConnected")) {
														if (session.isAudioOnly()) {
															Toast.makeText(FriendChattingActivity.this.context, FriendChattingActivity.this.context.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
														} else {
															Toast.makeText(FriendChattingActivity.this.context, FriendChattingActivity.this.context.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
														}
													} else if (!player.isPlay()) {
														// 设为"正在播放"状态
														player.setPlay(true);

														String fileLocation = SendVoiceHelper.getSendVoiceSavedDirHasSlash(FriendChattingActivity.this.context) + finalFp;
														if (new File(fileLocation).exists()) {
															player.play(fileLocation);
														}
													} else {
														player.setPlay(false);
														player.stop();
													}
												} else if (selected.getMsgType() == 5) {
													// File replies open the viewer with name, folder,
													// md5 and length, marking whether the message was
													// received.
													FileMeta meta = (FileMeta) selected.getTextObject();

													if (meta != null) {
														String fileName = meta.getFileName();
														String fileMd5 = meta.getFileMd5();
														long fileLength = meta.getFileLength();
														String fileLocation = meta.getFilePath();
														boolean isComeMsg = !selected.isOutgoing();
														String filePath = new File(fileLocation).getParentFile().getAbsolutePath();

														Intent intent = IntentFactory.createBigFileViewerIntent((Activity) FriendChattingActivity.this.context, fileName, filePath, fileMd5, fileLength, isComeMsg);
														((Activity) FriendChattingActivity.this.context).startActivity(intent);
													}
												} else if (selected.getMsgType() == 7) {
													ContactMeta meta = (ContactMeta) selected.getTextObject();

													if (meta != null) {
														// Contact replies open the contact's info with mode
														// 2 and extra flag 1.
														new QueryFriendInfo((Activity) FriendChattingActivity.this.context).execute(meta.getUid(), 2, 1);
													}
												}
											} catch (Exception e) {
											}
										}
									});
								}
							}

							@Override
							public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
								// Always lets the popup show.
								return true;
							}
						});
					}
				}
				return true;
			}
		});
	}



	private void initListViewAndAdapter()
	{
		// Created only when null, so a list left in the static field by an earlier screen is
		// reused until initToFriend replaces it.
		if(chattingDatas==null)
			chattingDatas = new ArrayListObservable<>();

		unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this,R.id.chatting_list_view_unreadBallonBtn){
			@Override
			protected void fireOnClickBallon()
			{
				// Tapping the balloon scrolls to the bottom and sets showNewMsg so onScroll
				// reports the range when the bottom is reached.
				if(listAdapter != null)
				{
					showNewMsg=true;
					listAdapter.showLastItem();
				}
			}
		};

		// The adapter reads the static chattingDatas through getChattingDatas, so it follows later
		// replacements of that field.
		listAdapter = new FriendChattingListAdapter(this, listView, this.friendUIDForInit);
		listView.setAdapter(listAdapter);
		listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// On the first layout, mark the visible incoming messages as read and report the time range
				if(firstInit){
					firstInit = false;
					boolean markRead =false;
					if (chattingDatas != null  && chattingDatas.getDataList().size() > 0 && friendRee!=null) {
						if ( chattingDatas.getDataList().size() == 1) {
							JSONObject extra = JSONObject.parseObject(chattingDatas.get(0).getExtra());
							if (extra != null) {
								startTime =  String.valueOf(extra.get("sysdate"));
								endTime = startTime;
							}
						} else {
							int firstIndex = listView.getFirstVisiblePosition();
							int lastInde = listView.getLastVisiblePosition();
							// Visible positions include the header row, so with 30 messages the
							// last position is 30 and is pulled back to data index 29.
							if(lastInde == 30){
								lastInde = lastInde-1;
							}
							for (int i = firstIndex ; i<= lastInde ; i++){
								if (i < chattingDatas.getDataList().size()) {
									Message message = chattingDatas.get(i);
									if (!localUserInfo.getId().equals(message.getSenderId())) {
										if (!message.isMessageRead() ) {
											message.setMessageRead(true);
											MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
											markRead = true;
										}
									}
								}
							}
							if (markRead) {
								if (lastInde < chattingDatas.getDataList().size() && firstIndex < chattingDatas.getDataList().size()) {
									JSONObject endobj = JSONObject.parseObject(chattingDatas.get(lastInde).getExtra());
									if (endobj != null) {
										endTime = String.valueOf(endobj.get("sysdate"));
									}
									JSONObject strobj = JSONObject.parseObject(chattingDatas.get(firstIndex).getExtra());
									if (strobj != null) {
										startTime =  String.valueOf(strobj.get("sysdate"));
									}
								}

							}

						}
					}
					// A range is reported only when an end exists; a missing start takes the end's
					// value.
					if(!TextUtils.isEmpty(endTime)){
						if(TextUtils.isEmpty(startTime)){
							startTime = endTime;
						}
						startUpdataReadMessage();
					}
				}
			}
		});
	}

	private void initChatFunctionsUI()
	{
		// Maps panel function ids to actions: 1 photo library, 2 camera, 3 voice call, 4 video
		// call, 5 gifts, 6 file chooser, 7 video choice, 8 contact card, 10 secret chat, 11 red
		// packet; unknown ids do nothing. Each handled id hides the panel.
		moreUIWrapper = new MoreUIWrapperX(this,layoutbottomContent) {
			@Override
			protected void fireChatFunctionsAction(int functionType)
			{
				final CallSession session = SkyEngineKit.Instance().getCurrentSession();

				switch (functionType)
				{
					case 1:
						menuWindowForSendPic.doChoosePhoto();
						hide();
						break;
					case 2:
						// The camera is refused during a connected call, with the message matching
						// the call kind.
						if(session != null && session.getConnectionstatus().equals("onConnected")) {
							if(session.isAudioOnly())
								Toast.makeText(FriendChattingActivity.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(FriendChattingActivity.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
						}else {
							menuWindowForSendPic.doTakePhoto();
						}
						hide();
						break;
					case 3:
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								MyApplication.getInstances().setGroupchat(false);
								doRealtimeVoiceChat();
							}
						}, null);
						hide();
						break;
					case 4:
						PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								MyApplication.getInstances().setGroupchat(false);
								doRealtimeVideoChat();
							}
						}, null);
						hide();
						break;
					case 5:
						doShowGiftsToolsPopupWindow();
						hide();
						break;
					case 6:
						SendFileHelper.openFileChooser(FriendChattingActivity.this);
						hide();
						break;
					case 7:
						if(session != null && session.getConnectionstatus().equals("onConnected")) {
							if(session.isAudioOnly())
								Toast.makeText(FriendChattingActivity.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(FriendChattingActivity.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
						}else {
							showSexChangeDialog();
						}
						hide();
						break;
					case 8:
						// The chosen contact comes back in onActivityResult with request code
						// 1010.
						Intent intent = IntentFactory.createUserChooseActivityIntent(FriendChattingActivity.this, 0, Const.CHAT_TYPE_FREIDN$CHAT, friendUIDForInit);

						startActivityForResult(intent, 1010);
						hide();
						break;
					case 10:
						if(friendtype.equals("1")){
							startActivity(IntentFactory.createSecretChatIntent(FriendChattingActivity.this,friendUIDForInit));
						}else if( friendtype.equals("-2")){
							Toast.makeText(FriendChattingActivity.this,getString(R.string.secretcontent4),Toast.LENGTH_SHORT).show();
						}
							hide();
						break;
					case 11:
						// When the stored wallet flag is "0" the user is sent to set a payment
						// password and this chat screen finishes; otherwise the wallet config is
						// fetched before the red packet popup opens.
						if(PreferencesToolkits.getwallet(FriendChattingActivity.this,localUserInfo.getId()).equals("0")){
							new AlertDialog.Builder(FriendChattingActivity.this).setTitle($$(R.string.wallet_content2)).setMessage($$(R.string.wallet_content19)).setPositiveButton($$(R.string.determine), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(context,paymentPasswordActivity.class));
									finish();
								}
							}).setNegativeButton($$(R.string.general_cancel), null).show();
						}else{

							final AProgressDialog pd = new AProgressDialog(FriendChattingActivity.this,getString(R.string.general_data_loading));
							pd.show();
							new Thread(new Runnable() {
								@Override
								public void run() {
									DataFromServer r= HttpRestHelper.submitconfigServer();
									// The reply is parsed only when its text contains "code".
									// Otherwise only the loading dialog is dismissed.
									if(r.getReturnValue()!=null && r.getReturnValue().toString().contains("code")){
										String json=r.getReturnValue().toString();
										JSONObject obj = JSONObject.parseObject(json);
										final String code =obj.getString("code");
										final String data =obj.getString("data");
										runOnUiThread(new Runnable() {
											@Override   
											public void run() {
												if(code!=null && code.equals("200")){
													// The popup is opened only on code 200; pd is
													// dismissed in every case that reaches the UI
													// thread.
													walletConfig result =new Gson().fromJson(data,walletConfig.class);
													myRedPacketPopupWindow(result);
												}
												pd.dismiss();
											}
										});
									}else{
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												pd.dismiss();
											}
										});
									}
								}
							}).start();
						}
						hide();
						break;
					default:
						break;
				}
			}
		};

	}

    //features for views下，自定义表情、工具箱、文本键布局控件监听事件
    private void initChatFunctionsLisnter() {
        try {
            // Lottie emoji are the file names under the assets folder "lottie", shown four per
            // row; a tap sends the name as a type 9 message and hides the panel once sent.
            final List<String> Item= Arrays.asList(getAssets().list("lottie"));
            GridLayoutManager manager = new GridLayoutManager(this, 4);
            box.getRy_lottei().setLayoutManager(manager);

            LotteiAdapter adapter =new LotteiAdapter(FriendChattingActivity.this, Item);
            box.getRy_lottei().setAdapter(adapter);
            adapter.setOnItemClickLisenter(new LocationOnItemClickLisenter() {
                @Override
                public void onItemClick(int position) {
                    if (ToolKits.isFastClick()){
                        String item=Item.get(position);
                        // 以表情消息的类型发送所选表情
                        sendPlainTextMessageImpl(item, new Observer() {
                            @Override
                            public void update(Observable o, Object arg) {
                                moreUIWrapper.hide();
                            }
                        }, 9);
                    }
                }
            });
            // The collect grid is built only when the local account is known; otherwise
            // collectAdapter stays null.
            if (localUserInfo != null && localUserInfo.getUserAccount() != null) {
                List<collectDB> collectDbs = LitePal.where("userAccount = ?", localUserInfo.getUserAccount())
                        .find(collectDB.class);
                if (collectDbs==null|| collectDbs.size()<=0){
                    collectDbs=new ArrayList<>();
                }
                GridLayoutManager manager1 = new GridLayoutManager(FriendChattingActivity.this, 4);
                box.getRy_collect().setLayoutManager(manager1);

                collectAdapter =new CollectAdapter(FriendChattingActivity.this, collectDbs);
                box.getRy_collect().setAdapter(collectAdapter);
                collectAdapter.setOnItemClickLisenter(new LocationOnItemClickLisenter() {
                    @Override
                    public void onItemClick(int position) {
                        if (ToolKits.isFastClick()){
                            // The table is queried again on each tap so the position indexes the
                            // current saved order; the stored image is sent with a new
                            // fingerprint.
                            List<collectDB> collectDbs = LitePal.where("userAccount = ?", localUserInfo.getUserAccount())
                                    .find(collectDB.class);
                            if (collectDbs!=null && collectDbs.size()>0 &&position<collectDbs.size()){
                                collectDB collectDb=collectDbs.get(position);
                                MessageHelper.sendImageMessageAsync((Activity) context, friendUIDForInit, collectDb.getFile(), Protocal.genFingerPrint(), null, 0);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
        // 工具箱键事件处理
        btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.e(TAG, "BOX:* \"+\"号按钮事件处理");
                // The plus button hides the keyboard and the emoji area, then toggles the plus
                // panel.
                com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, box.getEditTextBox());
                // 如果需要显示时，则让它们在文本键盘工具条的下方
                box.getRelativeLayoutBox().setVisibility(View.GONE);
                // 显示“更多”界面
                moreUIWrapper.auto();

                listAdapter.showLastItem();
            }
        });

        // 输入文本框时事件处理
        box.getEditTextBox().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.e(TAG, "BOX:输入文本框时");
                // 刷新最后一条显示在list面板中
                listAdapter.showLastItem();
                // 隐藏“更多”界面（减少界面布局时的跳动）
                moreUIWrapper.hide();
                // 隐藏工具箱、文本键布局
                box.getRelativeLayoutBox().setVisibility(View.GONE);
            }
        });
        //表情按钮事件处理
        box.getButtonBox().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // face flips on each tap: false shows the emoji area, true hides it. Other
                // listeners hide the area without changing face.
                if(face==false) {
                    face=true;
                    com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, box.getEditTextBox());
                    // 隐藏“更多”界面
                    moreUIWrapper.hide();
                    // 如果需要显示时，则让它们在文本键盘工具条的下方
                    box.getRelativeLayoutBox().setVisibility(View.VISIBLE);
                    // 刷新最后一条显示在list面板中
                    listAdapter.showLastItem();
                }else {
                    face=false;
                    com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, box.getEditTextBox());
                    // 隐藏工具箱、文本键布局
                    box.getRelativeLayoutBox().setVisibility(View.GONE);
                    // 刷新最后一条显示在list面板中
                    listAdapter.showLastItem();
                }
            }});

        //默认表情键盘上 撤退按钮事件处理
        ToolKits.fastClickChecked(box.getRl_canclebq(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 模拟删除回退键
                KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                box.getEditTextBox().onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                box.getEditTextBox().onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);
            }
        });

        //默认表情键盘上 发送按钮事件处理
        ToolKits.fastClickChecked(box.getRl_sendbq(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 800-char limit as the main send button.
                int mlgth= box.getEditTextBox().getText().toString().trim().length();
                if(mlgth>800){
                    Toast.makeText(FriendChattingActivity.this,getResources().getString(R.string.box_text_limit) , Toast.LENGTH_LONG).show();
                    return;
                }else {
                    doSendTextMessage();//默认表情键盘上 发送按钮事件处理
                }
            }
        });

        // 文本输入框处理逻辑
        box.getEditTextBox().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean fcused)
            {
                // Gaining focus hides both panels so the keyboard is the only thing below the
                // input.
                if(fcused) {
                    // 隐藏“更多”界面
                    moreUIWrapper.hide();
                    // 隐藏工具箱、文本键布局
                    box.getRelativeLayoutBox().setVisibility(View.GONE);
                    // 刷新最后一条显示在list面板中
                    listAdapter.showLastItem();
                }
            }
        });
        //文本输入框内容变化后的处理两种发送和更多功能按钮只出现一个的逻辑
        // 监听输入框内容的变化，自动显示“发送”、隐藏“...”
        box.getEditTextBox().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three callbacks call the same switch; beforeTextChanged still sees the old
                // text, and the later calls correct it.
                autoSwitchSendAndPlusBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count
                    , int after) {
                autoSwitchSendAndPlusBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {
                autoSwitchSendAndPlusBtn();
            }

            // Any text, spaces included, shows Send and hides the plus button; empty text does the
            // reverse.
            private void autoSwitchSendAndPlusBtn() {
                String chatText = box.getEditTextBox().getText().toString();
                if (chatText != null && chatText.length() > 0) {
                    btnSend.setVisibility(View.VISIBLE);
                    btnOpenPlusFunctions.setVisibility(View.GONE);
                } else {
                    btnSend.setVisibility(View.GONE);
                    btnOpenPlusFunctions.setVisibility(View.VISIBLE);
                }
            }
        });

        // 表情界面"默认"按钮按钮事件处理
        ToolKits.fastClickChecked(box.getRl_moren(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab buttons pick one emoji source: the default pager with its send and
                // backspace keys, the lottie grid, or the collect grid, each highlighting its own
                // tab.
                box.getRl_moren().setBackgroundResource(R.drawable.emojibg);
                box.getRl_moren1().setBackgroundResource(R.color.white);
                box.getRl_moren2().setBackgroundResource(R.color.white);
                box.getRy_lottei().setVisibility(View.GONE);
                box.getRy_collect().setVisibility(View.GONE);
                box.getmPagerFaceCagetory().setVisibility(View.VISIBLE);
                box.getRl_sendbq().setVisibility(View.VISIBLE);
                box.getRl_canclebq().setVisibility(View.VISIBLE);
            }
        });

        // 表情界面"洛天依"按钮按钮事件处理
        ToolKits.fastClickChecked(box.getRl_moren1(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box.getRl_moren1().setBackgroundResource(R.drawable.emojibg);
                box.getRl_moren().setBackgroundResource(R.color.white);
                box.getRl_moren2().setBackgroundResource(R.color.white);
                box.getRy_lottei().setVisibility(View.VISIBLE);
                box.getRy_collect().setVisibility(View.GONE);
                box.getmPagerFaceCagetory().setVisibility(View.GONE);
                box.getRl_sendbq().setVisibility(View.GONE);
                box.getRl_canclebq().setVisibility(View.GONE);
            }
        });

        // 表情界面添加洋葱按钮按钮事件处理
        ToolKits.fastClickChecked(box.getRl_moren2(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box.getRl_moren2().setBackgroundResource(R.drawable.emojibg);
                box.getRl_moren().setBackgroundResource(R.color.white);
                box.getRl_moren1().setBackgroundResource(R.color.white);
                box.getRy_lottei().setVisibility(View.GONE);
                box.getRy_collect().setVisibility(View.VISIBLE);
                box.getmPagerFaceCagetory().setVisibility(View.GONE);
                box.getRl_sendbq().setVisibility(View.GONE);
                box.getRl_canclebq().setVisibility(View.GONE);
            }
        });

        // 聊天消息列表的触摸监听事件
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        // Any down, move or up on the list hides the keyboard and panels;
                        // returning false lets the list still scroll and take clicks.
                        com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, box.getEditTextBox());
                        moreUIWrapper.hide();
                        //隐藏所有 底部布局 默认选中默认表情按钮
                        box.hideLayout();
                        break;
                }
                return false;
            }
        });
    }

    // 注册广播接收器
    protected void initBroadCastReciever()
    {
        // 收到位置消息地图预览图创建成功后的通知提醒
        BroadcastToolKits.locationMsgPreviewImgUploaded_REGISTER(this,locationMsgPreviewImgUploadedBR = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A finished location preview only triggers a redraw so the bubble can show the
                // saved image.
                String fname = intent.getStringExtra("fname");
                Log.i(TAG, "【好友聊天界面-收到位置消息地图预览图" + fname +"保存完成的通知！】");
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    private Observer createFriendsLiveStatusChangeObs() {
        // Online maps to refreshLiveStatusUI(1), offline to refreshLiveStatusUI(0).
        return new ObserverProvider.FriendLiveStatusChangeObs()
        {
            /** 好友上线时要触发的事 */
            @Override
            protected void fireOnline(String friendUid, String friendNickName)
            {
                // 将界面上好友的状态显示为“在线”
                refreshLiveStatusUI(1);
                Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), friendUid));
            }

            @Override
            protected void fireOffline(String friendUid, String friendNickName)
            {
                // 将界面上好友的状态显示为“离线”
                refreshLiveStatusUI(0);
                Log.d(TAG, MessageFormat.format($$(R.string.chat_friend_off_line), friendUid));
            }
        };
    }

    private Observer createFileStatusChangedObserver() {
        return new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // Any upload progress or status change redraws every row.
                listAdapter.notifyDataSetChanged();
            }
        };
    }

    private void doRealtimeVoiceChat() {
        // Sets the static audio-only flag and initializes the engine before opening the call; a
        // missing or black friend gets a toast instead.
        MyApplication.isAudioOnly = true;
        if (friendRee != null && !friendRee.isBlack()) {
            SkyEngineKit.init(new VoipEvent());
            CallSingleActivity.openActivity(FriendChattingActivity.this, friendRee.getId(), true, friendRee.getUserNickname(), true, false, 2);
        } else {
            Toast.makeText(FriendChattingActivity.this.context, getString(R.string.rtc_content8), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发起/接听 实时视频聊天.
     */
    private void doRealtimeVideoChat() {
        // The video path sets audio-only false and opens the call screen without the engine init
        // used for voice.
        MyApplication.isAudioOnly = false;
        if (friendRee != null && !friendRee.isBlack()) {
            CallSingleActivity.openActivity(FriendChattingActivity.this, friendRee.getId(), true, friendRee.getUserNickname(), false, false, 2);
        } else {
            Toast.makeText(FriendChattingActivity.this.context, getString(R.string.rtc_content8), Toast.LENGTH_SHORT).show();
        }
    }
    /** 发送文本消息. */
    private void doSendTextMessage() {
        // Text is checked after trimming but sent untrimmed, since sendPlainTextMessageImpl reads
        // the box directly; only-space input is not sent.
        int mlgth= box.getEditTextBox().getText().toString().trim().length();
        if(mlgth>800){
            Toast.makeText(this,getResources().getString(R.string.box_text_limit) , Toast.LENGTH_LONG).show();
            return;
        }
        if (mlgth > 0) {
            // 以下方法会发送聊天文本消息
            sendPlainTextMessageImpl(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    box.getEditTextBox().setText("");
                }
            });
            // 将聊天文本输入框内容清空
            box.getEditTextBox().setText("");
        }
    }

    /** 显示打赏礼物的界面. */
    public void doShowGiftsToolsPopupWindow()
    {
        // Created and loaded once, then shown at the bottom on each call.
        if(giftsToolsPopupWindow == null)
        {
            giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, FriendChattingActivity.this, friendUIDForInit);
            giftsToolsPopupWindow.forParentResume();
            // 刷新礼物界面数据
            giftsToolsPopupWindow.loadGiftsData();
        }
        giftsToolsPopupWindow.showAtLocation(btnOpenPlusFunctions, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** 发送消息最底层实现 */
    protected void sendPlainTextMessageImpl(Observer observer)
    {
        sendPlainTextMessageImpl(box.getEditTextBox().getText().toString(), observer, 0);
    }
    public void sendPlainTextMessageImpl(String s, Observer observer, int type)
    {
        // type 0 is plain text and 9 the lottie emoji name.
        MessageHelper.sendPlainTextMessageAsync(this, friendUIDForInit, s, observer, 0,type);
    }

	private void initToFriend() {
		try {
			friendRee = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
			// This branch runs only when the friend is not in the friends list and the local user
			// is known; a null local user falls to the else branch even without a friend record.
			if (friendRee == null&&localUserInfo!=null&&localUserInfo.getId()!=null) {
				List<FriendInfoDB> friendInfoDBS = LitePal.where("useridfriendid = ?", localUserInfo.getId()+friendUIDForInit).find(FriendInfoDB.class);
				if (friendInfoDBS!=null&&friendInfoDBS.size()>0) {
					FriendInfoDB friendInfoDB = friendInfoDBS.get(0);
					// The cached row is used only when frblack is set; this path loads local
					// history only and does not create the load observers.
					if (friendInfoDB.getFrblack()!=null) {
						friendRee = new FriendInfo();
						friendRee.setId(friendInfoDB.getIdStr());
						friendRee.setUserAccount(friendInfoDB.getUserAccount());
						friendRee.setUserEmail(friendInfoDB.getUserEmail());
						friendRee.setUserNickname(friendInfoDB.getUserNickname());
						friendRee.setUserFaceUrl(friendInfoDB.getUserFaceUrl());
						friendRee.setIdStr(friendInfoDB.getIdStr());
						friendRee.setRemarks(friendInfoDB.getRemarks());
						friendRee.setCreateTime(friendInfoDB.getCreateTime());
						friendRee.setUserSex(friendInfoDB.getUserSex());
						friendRee.setIsOnline("0");
						friendRee.setStatus(friendInfoDB.getStatus());
						friendRee.setUserFriendAlias(friendInfoDB.getUserFriendAlias());
						friendRee.setIcon(true);
						friendRee.setBlack(true);
						chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider()
								.onegetMessages(this,friendUIDForInit,0);
						listAdapter.setListData(chattingDatas.getDataList());
						// Fewer than 30 stored messages means nothing older exists, so the load
						// header is removed.
						if (chattingDatas.getDataList().size()<30) {
							listView.removeHeaderView(loadLayout);
						}
						listAdapter.notifyDataSetChanged();
						listAdapter.showLastItem();

						String userAvatarDownloadURLGlide = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(),friendRee.getId(),friendRee.getUserFaceUrl());
						GlideUrl glideUrl=new GlideUrl(userAvatarDownloadURLGlide,new LazyHeaders.Builder()
								.addHeader("authorization", MyApplication.AVATAR_TOKEN)
								.build());
						Glide.with(MyApplication.getInstances())
								.load(glideUrl)
								.error(R.drawable.gerenicon)
								.placeholder(R.drawable.gerenicon)
								.transform(new RoundedCorners(7))
								.into(iv_usericon);
					}
				}else {
					// No cached row at all: the user is told this uid is no longer a friend and
					// the screen closes on dismissal.
					new AlertDialog.Builder(this).setTitle($$(R.string.general_prompt))
							.setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), friendUIDForInit))
							.setPositiveButton($$(R.string.general_got_it), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									FriendChattingActivity.this.finish();
								}
							}).show();
				}
			}else {
				afterFailObs=new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						listView.removeHeaderView(loadLayout);
						listAdapter.notifyDataSetChanged();
					}
				};
				// Handles history pages: an Integer result or null ends paging and removes the
				// header; a message list is appended when its first message is newer than the
				// current last and otherwise prepended.
				afterSuccesObs = new Observer()
				{
					@Override
					public void update(Observable observable, Object data)
					{
						if(data != null)
						{
							if(data instanceof Integer)
							{
								listView.removeHeaderView(loadLayout);
								listAdapter.notifyDataSetChanged();
							}
							else
							{
								ArrayList<Message> arrivedDatas = (ArrayList<Message>)data;
								List<Message> listData = chattingDatas.getDataList();
								int position = arrivedDatas.get(0).getLocation();
								// 比当前最后一条更新的消息追加到末尾，否则插到开头
								if (arrivedDatas.get(0).getDate()>listData.get(listData.size()-1).getDate()) {
									listData.addAll(arrivedDatas);
								}else {
								listData.addAll(0, arrivedDatas);
								}
								// After a disconnect refetch only the newest 30 remain: 45
								// messages drop the first 15 and the list scrolls to the bottom;
								// otherwise the view jumps to the arrived batch's location.
								if (disconnect&&listData.size()>30) {
									listData.removeAll(listData.subList(0, listData.size()-30));
									listAdapter.setListData(listData);
									listAdapter.notifyDataSetChanged();
									listAdapter.showLastItem();
								}else {
								// 刷新加载的情况处理
									listAdapter.setListData(listData);
									listAdapter.notifyDataSetChanged();
									listView.setSelection(position);
								}
							}
						}
						else {
							listView.removeHeaderView(loadLayout);
							listAdapter.notifyDataSetChanged();
						} 
						// Each result also reports the read range for the updated list.
						readSendMessage();
					}
				};
				AlarmsHistoryTable alarmsHistoryTable=null;
				ChatHistoryTable chatHistoryTable=null;
				chattingDatas=MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().onegetMessages(context,friendUIDForInit,0);
				List<Long> seqList=new ArrayList<>();
				if (chattingDatas!=null&&chattingDatas.getDataList().size()>0) {
					ArrayList<Message> dataList = chattingDatas.getDataList();
					// Collects seq ids of the newest min(30, size) messages: with 42 messages,
					// indexes 41 down to 12.
					int offset = Integer.valueOf(dataList.size());
					int maxRequestCount = Math.min(30, Math.max(0, offset));
					for (int i = 1; i <= maxRequestCount; ++i) {
						int index = offset - i;

						Message item = dataList.get(index);
						String seqId = item.getSeqId();
						if(!TextUtils.isEmpty(seqId)) {
							seqList.add(Long.valueOf(seqId));
						}
					}
					String toSeqId = chattingDatas.getDataList().get(chattingDatas.getDataList().size() - 1).getSeqId();
					String userIdOfAlarms = localUserInfo.getId();
					alarmsHistoryTable = AlarmsHistoryTable.getInstance(context);
					alarmsHistoryTable.open();
					mSeqId = alarmsHistoryTable.getSeqId(userIdOfAlarms,friendUIDForInit);
					// Local history counts as current when the alarm's seq id is "null", empty, or
					// no larger than the newest local one ("57" vs "57"); then only continuity is
					// checked. A larger alarm seq, e.g. "60" vs "57", or an empty local seq, wipes
					// history and refetches.
					if (mSeqId.equals("null")||mSeqId.equals("")||!TextUtils.isEmpty(toSeqId)&&Long.valueOf(mSeqId)<=Long.valueOf(toSeqId)) {
						// 判断是否连续
						Long[] longs=seqList.toArray(new Long[0]);
						Arrays.sort(longs);
						boolean isSequential = true;
						for (int i = 0; i < longs.length - 1; i++) {
							if (longs[i + 1] - longs[i] != 1) {
								isSequential = false;
								break;
							}
						}
						if (!isSequential) {
							try {
								chatHistoryTable = ChatHistoryTable.getInstance(context);
								chatHistoryTable.open();
								chatHistoryTable.deleteHistory(localUserInfo.getId(),friendUIDForInit);
							} catch (Exception e) {
								Log.w(TAG, e);
							}finally {
								if (chatHistoryTable!=null) {
									chatHistoryTable.close();
								}
							}
							// Clearing this list empties chattingDatas itself; the refetch passes
							// only afterFailObs, with null for the success observer.
							dataList.clear();
							new QueryFriendChatMsgAsync(context, afterFailObs,null,null).execute(new String[]{
									friendUIDForInit,
									null,
									null,
									null,
									null,
									"0"
							});
						}
					}else {
						try {
							chatHistoryTable = ChatHistoryTable.getInstance(context);
							chatHistoryTable.open();
							chatHistoryTable.deleteHistory(localUserInfo.getId(),friendUIDForInit);
						} catch (Exception e) {
							Log.w(TAG,e);
						}finally {
							if (chatHistoryTable!=null) {
								chatHistoryTable.close();
							}
						}
						dataList.clear();
						new QueryFriendChatMsgAsync(context, afterFailObs,null,null).execute(new String[]{
								friendUIDForInit,
								null,
								null,
								null,
								null,
								"0"
						});
					}
					// Any count other than 30, including 0 after a wipe, removes the header.
					if (chattingDatas.getDataList().size()!=30) {
						listView.removeHeaderView(loadLayout);
						listAdapter.notifyDataSetChanged();
					}
					// Opened and closed only inside this non-empty branch.
					alarmsHistoryTable.close();
				}else
					{
						new QueryFriendChatMsgAsync(context, afterFailObs,null,null).execute(new String[]{
								friendUIDForInit,
								null,
								null,
								null,
								null,
								"0"
						});
				}
				listAdapter.setListData(chattingDatas.getDataList());
				listAdapter.notifyDataSetChanged();
				listAdapter.showLastItem();
				readSendMessage();
				// 请求好友头像
				if (localUserInfo!=null&&localUserInfo.getId()!=null) {
					// The preference key is the friend uid followed by the local id. A null value
					// or one containing "##" loads the avatar from the friends list, then the
					// cached icon URL, then the default; any other value loads nothing here.
					String s = PreferencesToolkits.getLastMessageId(this, friendUIDForInit + localUserInfo.getId());
					if (s!=null) {
						if (s.contains("##")) {
							s.split("##");
							FriendInfo userInfoByUid = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
							if (userInfoByUid != null) {
								String userAvatarDownloadURLGlide = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userInfoByUid.getId(), userInfoByUid.getUserFaceUrl());
								GlideUrl glideUrl=new GlideUrl(userAvatarDownloadURLGlide,new LazyHeaders.Builder()
										.addHeader("authorization",MyApplication .AVATAR_TOKEN)
										.build());
								Glide.with(MyApplication.getInstances())
										.load(glideUrl)
										.error(R.drawable.gerenicon)
										.placeholder(R.drawable.gerenicon)
										.addListener(new RequestListener<Drawable>() {
											@Override
											public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
												return false;
											}

											@Override
											public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
												return false;
											}
										})
										.transform(new RoundedCorners(7))
										.into(iv_usericon);
							} else {
								List<FIconUrlDB> fIconUrlDBS = LitePal.where("useridfriendid = ?", localUserInfo.getId() + friendUIDForInit).find(FIconUrlDB.class);
								if (fIconUrlDBS != null && fIconUrlDBS.size() > 0) {
									String url = fIconUrlDBS.get(0).getUrl();
									GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
											.addHeader("authorization", MyApplication.AVATAR_TOKEN)
											.build());
									Glide.with(MyApplication.getInstances())
											.load(glideUrl)
											.error(R.drawable.gerenicon)
											.placeholder(R.drawable.gerenicon)
											.addListener(new RequestListener<Drawable>() {
												@Override
												public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
													return false;
												}

												@Override
												public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
													return false;
												}
											})
											.transform(new RoundedCorners(7))
											.into(iv_usericon);
								} else {
									iv_usericon.setImageResource(R.drawable.gerenicon);
								}
							}
						}
					}else {
						FriendInfo userInfoByUid = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
						if (userInfoByUid != null) {
							String userAvatarDownloadURLGlide = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userInfoByUid.getId(), userInfoByUid.getUserFaceUrl());
							GlideUrl glideUrl=new GlideUrl(userAvatarDownloadURLGlide,new LazyHeaders.Builder()
									.addHeader("authorization", MyApplication.AVATAR_TOKEN)
									.build());
							Glide.with(MyApplication.getInstances())
									.load(glideUrl)
									.error(R.drawable.gerenicon)
									.placeholder(R.drawable.gerenicon)
									.addListener(new RequestListener<Drawable>() {
										@Override
										public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
											return false;
										}

										@Override
										public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
											return false;
										}
									})
									.transform(new RoundedCorners(7))
									.into(iv_usericon);
						} else {
							List<FIconUrlDB> fIconUrlDBS = LitePal.where("useridfriendid = ?", localUserInfo.getId() + friendUIDForInit).find(FIconUrlDB.class);
							if (fIconUrlDBS != null && fIconUrlDBS.size() > 0) {
								String url = fIconUrlDBS.get(0).getUrl();
								GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
										.addHeader("authorization", MyApplication.AVATAR_TOKEN)
										.build());
								Glide.with(MyApplication.getInstances())
										.load(glideUrl)
										.error(R.drawable.gerenicon)
										.placeholder(R.drawable.gerenicon)
										.addListener(new RequestListener<Drawable>() {
											@Override
											public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
												return false;
											}

											@Override
											public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
												return false;
											}
										})
										.transform(new RoundedCorners(7))
										.into(iv_usericon);
							} else {
								iv_usericon.setImageResource(R.drawable.gerenicon);
							}
						}
					}
				}
			}
			// Every change hides the long-press popup and redraws. Own outgoing messages scroll to
			// the bottom; others scroll only when the last row is visible, and otherwise an add
			// raises the unread balloon by one.
			chattingDatasObserver = new Observer() {
				@Override
				public void update(Observable o1, Object arg) {
					android.util.Log.i(TAG, "update: 数据变化了");
					//  只要有动静变化，就让列表重新刷新吧
					try {
						//  有数据变化后，顺便把弹出的列表窗口关闭
						if(popupList != null)
						{
							popupList.hidePopupListWindow();
						}
						//  通知列表更新
						listAdapter.notifyDataSetChanged();
						if(arg != null){
							//  设置标志，表示此页面当前有新消息显示
							showNewMsg = true;

							//  当最后一行是可见时，不用显示右下角的“新消息”浮动条（因为在目前的聊天内容列表里，新来的消息能看到）
							ArrayListObservable.UpdateDataToObserver updateDataToObserver = (ArrayListObservable.UpdateDataToObserver)arg;
							Message extraData = (Message) updateDataToObserver.getExtraData();
							if(extraData != null && ((Message) updateDataToObserver.getExtraData()).isOutgoing())
							{
								// 如果最后一条是自己刚刚发出的，则无需提示未读数
								if(listAdapter != null)
								{
									listAdapter.showLastItem();
								}
							}
							else
							{
								if(!listAdapter.isLastItemVisible())
								{
									if(updateDataToObserver != null && updateDataToObserver.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add
											&& unreadMessageBallonWrapper != null)
									{
										unreadMessageBallonWrapper.addUnreadCount(1);
									}
								}
								else
								{
									if(listAdapter != null)
									{
										listAdapter.showLastItem();
									}
								}
							}
						}
					} catch (Exception e) {
						android.util.Log.e(TAG, e.getMessage());
					}
				}
			};
			// Attached to whichever list initToFriend ended with; deInitToFriend detaches it.
			chattingDatas.addObserver(chattingDatasObserver);
		} catch (Throwable thrown) {
			// Rethrows any Throwable unchanged through rethrow$, without wrapping it.
			throw rethrow$(thrown);
		}
	}


	private void deInitToFriend(String friendUIDForInit) {
		// The parameter shadows the field. The static list is reassigned to the provider's
		// getMessages result before the observer is removed from it.
		chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this,friendUIDForInit,0);
		if (chattingDatas != null) {
			// 不再需要监听数据变化，移除观察者
			if (chattingDatasObserver != null) {
				chattingDatas.removeObserver(chattingDatasObserver);
			}
			Log.e(TAG,"删除监听");
		}
	}


	private void refreshLiveStatusUIAuto()
	{
		if(friendRee != null)
		{
			refreshLiveStatusUI(1);
		}
		else
		{
			refreshLiveStatusUI(0);
		}
	}

	// 根据在线状态刷新顶部状态栏的文字和图标
	private void refreshLiveStatusUI(int liveStatus) {
		// 1 shows the online text and icon; any other value shows offline.
		if (liveStatus == 1) {
			viewLiveStatus.setText(com.renvovan.rainbowchat.R.string.chat_activity_livestatus_onlie_desc);
			ToolKits.setDrawLeft(this, com.renvovan.rainbowchat.R.drawable.sns_friend_list_form_item_status_online_ico2, viewLiveStatus);
		} else {
			viewLiveStatus.setText(com.renvovan.rainbowchat.R.string.chat_activity_livestatus_offline_desc);
			ToolKits.setDrawLeft(this, com.renvovan.rainbowchat.R.drawable.sns_friend_list_form_item_status_offline_ico2, viewLiveStatus);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes: 1001 and 1002 go to the picture wrapper, 1003 to the gift popup, 1004
		// sends the first chosen file, 1005 sends a recorded short video.
		if(requestCode == 1001 || requestCode == 1002) {
			menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		}
		// 礼物传值
		else if (requestCode == 1003) {
			if (giftsToolsPopupWindow!=null) giftsToolsPopupWindow.forParentAvtivityResult();
		}

		// 文件选择器的文件返回事件处理
		else if(requestCode == 1004) {

			if(data != null)
			{
				// Only the first path in "paths" is sent; other selections are ignored.
				List<String> selectedFiles = data.getStringArrayListExtra("paths");

				if(selectedFiles != null && selectedFiles.size() > 0)
				{
					Log.i(TAG, "【文件选择】选中了发送的文件" + selectedFiles.get(0));
					new SendFileProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, this.friendUIDForInit, null, selectedFiles.get(0), 0).doSend();
				}
			}
			else
			{
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
			}	
		}

		// 小视频录制完成回调
		else if (requestCode == 1005) {

			if(data != null) {
				// 短视频文件本地存放路径
				String svFilePath = data.getStringExtra("path");
				// 短视频文件录制时长
				long svDuration = data.getLongExtra("duration", 0);
				// 短视频录制是否达到了最大录制时长
				boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);

				Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+svDuration+"ms)，存放路径为："+svFilePath);

				new SendShortVideoProcessor(this
						, Const.CHAT_TYPE_FREIDN$CHAT
						, this.friendUIDForInit
						, null
						, svFilePath, svDuration
						, reachedMaxRecordTime
						, 0, 0).doSend();
			} else {
				Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
			}
		}

		// A separate if chain: each media item picked in the gallery is sent as a short video,
		// with last argument 1 where the recorded path passes 0.
		if (resultCode == RESULT_OK && requestCode == 188) {
			selectList = PictureSelector.obtainMultipleResult(data);
			for (LocalMedia media : selectList) {
				String svFilePath = media.getPath();
				long svDuration =media.getDuration();
				boolean reachedMaxRecordTime = false;
				Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+svDuration+"ms)，存放路径为："+svFilePath);
				new SendShortVideoProcessor(this
						, Const.CHAT_TYPE_FREIDN$CHAT
						, this.friendUIDForInit
						, null
						, svFilePath, svDuration
						, reachedMaxRecordTime
						, 0, 1).doSend();

			}
		}
		else if(requestCode == 1010) {

			if(data != null)
			{
				// Contact cards and locations are not sent when no friend record exists.
				if(friendRee==null){
					return;
				}
				final ContactMeta selectedContactUser = (ContactMeta) data.getSerializableExtra("selected_user");

				final String nickName = selectedContactUser.getNickName();
				final String toId = selectedContactUser.getUid();
				final String userFaceUrl = selectedContactUser.getUserFaceUrl();
				final String account = selectedContactUser.getAccount();
				// On OK the contact card is sent first, and the optional note goes as a text
				// message once the card is sent, only when the note is not blank.
				UserChooseResultConfirm userChooseResultConfirmDialog = new UserChooseResultConfirm(FriendChattingActivity.this, nickName, account, selectedContactUser) {

					@Override
					protected void loadHeadIcon(final ImageView headerImage) {
						final String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(),toId,userFaceUrl);
						GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
								.addHeader("authorization",MyApplication.AVATAR_TOKEN)
								.build());
						Glide.with(MyApplication.getInstances())
								.load(glideUrl)
								.error(com.renvovan.rainbowchat.R.drawable.gerenicon)
								.placeholder(com.renvovan.rainbowchat.R.drawable.gerenicon)
								.transform(new RoundedCorners(9))
								.into(headerImage);
					}

					@Override
					protected void doClickOK(String toSayContent) {
						Observer afterSendedObserver = new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								if(!CommonUtils.isStringEmpty(toSayContent, true))
									MessageHelper.sendPlainTextMessageAsync(FriendChattingActivity.this
											, FriendChattingActivity.this.friendUIDForInit
											, toSayContent
											, null
											, 0, 0);
							}
						};
						MessageHelper.sendContactMessageAsync(FriendChattingActivity.this
								, FriendChattingActivity.this.friendUIDForInit
								, selectedContactUser
								, afterSendedObserver
								, 0);
					}

					@Override
					protected void afterClickOK(EditText toSayContenEditText) {
						com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, toSayContenEditText);
						// 自动滚动到最下面
						listAdapter.showLastItem();
					}

					@Override
					protected void doClickCancel(EditText toSayContenEditText) {
						com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, toSayContenEditText);
					}
				};
			}
		}

		// 地理位置选择器返回事件处理
		else if(requestCode == 1012) {

			if(data != null)
			{
				if(friendRee==null){
					return;
				}
				LocationMeta lm = (LocationMeta)data.getSerializableExtra("selected_location");
				if(lm != null)
				{
					// Sends the chosen location; a null result shows a prompt instead.
					Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> " + lm.getLocationTitle()+" ,"+lm.getLocationContent()+" ,经度："+lm.getLongitude()+"，纬度："+lm.getLatitude()+", 图片："+lm.getPrewviewImgFileName());
					MessageHelper.sendLocationMessageAsync(this, FriendChattingActivity.this.friendUIDForInit, lm, null, 0);
				}
				else
				{
					WidgetUtils.showWithDialog(this, $$(com.renvovan.rainbowchat.R.string.general_prompt), $$(com.renvovan.rainbowchat.R.string.get_location_is_null));
				}
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// 记录手指按下的坐标值，用作长按浮动菜单的显示定位点
			floatMenuShowPoint.x = (int)event.getRawX();
			floatMenuShowPoint.y = (int)event.getRawY();
		}

		// Exceptions from normal dispatch are logged and the event reported as unhandled.
		try
		{
			return super.dispatchTouchEvent(event);
		}
		catch(Exception e)
		{
			Log.w(TAG, e);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the emoji or plus area; only when it is closed does Back act normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && box.isShow()) {
			box.hideLayout();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 滑到顶部时加载更早的聊天记录
		if (this.firstItem == 0 && scrollState == SCROLL_STATE_IDLE) {
			currentPage++;
			Log.e(TAG,"滑到第一位"+currentPage);
			appendDate();
		}

		// Every stop of scrolling reports the read range.
		if (scrollState == SCROLL_STATE_IDLE) {
			startUpdataReadMessage();
		}
	}

	//判断滑动方向--滑动出当前可视区域
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		this.firstItem = firstVisibleItem;
		// Bottom test: first 10 plus 8 visible equals a total of 18 rows, so the last row is
		// visible and the unread balloon resets.
		int currentLastItemPosition = firstVisibleItem + visibleItemCount;
		if (currentLastItemPosition == totalItemCount) {
			if(listAdapter != null)
			{
				listAdapter.setLastItemVisible(true);
				listAdapter.onScrollToBottom();
			}
		}
		else
		{

			if(listAdapter != null)
			{
				listAdapter.setLastItemVisible(false);
			}
		}

		// Read tracking needs messages, a finished first layout and a friend record.
		if (chattingDatas != null && chattingDatas.getDataList().size() > 0 && !firstInit && friendRee!=null) {

			//上滑操作
			if (firstVisibleItem > lastVisibleItemPosition) {
				int tempLastVisibleItemPosition = listView.getLastVisiblePosition();
				if (chattingDatas.getDataList().size() == 30)
					tempLastVisibleItemPosition -= 1;
				if(tempLastVisibleItemPosition < chattingDatas.getDataList().size())
				{
					Message message = chattingDatas.get(tempLastVisibleItemPosition);
					JSONObject object = JSONObject.parseObject(message.getExtra());
					if (object != null && object.get("sysdate") != null) {
						long time = Long.valueOf(String.valueOf(object.get("sysdate")));
						if (!localUserInfo.getId().equals(message.getSenderId())){
							// Empty start: the first unread incoming time becomes start. With
							// start "100" and end empty, unread 120 replaces start and 90 sets
							// end. With both set, only a time above end extends it.
							if (TextUtils.isEmpty(startTime)) {
								//缓存第一条数据
								if (!message.isMessageRead()) {
									startTime = String.valueOf(time);
									message.setMessageRead(true);
									MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
								}
							} else if (TextUtils.isEmpty(endTime)) {
								if (!message.isMessageRead()) {
									if (time > Long.parseLong(startTime)) {
										startTime = String.valueOf(time);
									} else
									{
										endTime = String.valueOf(time);
									}
									message.setMessageRead(true);
									MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
								}
							}
							else {
								if (!message.isMessageRead()&&time>Long.parseLong(endTime)) {
									endTime = String.valueOf(time);
									message.setMessageRead(true);
									MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
								}
							}
						}
					}
				}
			} else if(firstVisibleItem < chattingDatas.getDataList().size()){
				Message message = chattingDatas.get(firstVisibleItem);
				JSONObject object = JSONObject.parseObject(message.getExtra());
				if (object != null && object.get("sysdate") != null && object.get("sysdate").toString().length() > 0) {
					long time = Long.valueOf(String.valueOf(object.get("sysdate")));
					if (!localUserInfo.getId().equals(message.getSenderId())){
						if (TextUtils.isEmpty(endTime)) {
							//缓存第一条数据
							if (!message.isMessageRead()) {
								endTime = String.valueOf(time);
								message.setMessageRead(true);
								MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
							}
						}
						else if (TextUtils.isEmpty(startTime)) {
							if (!message.isMessageRead()) {
								if (time > Long.parseLong(endTime)) {
									endTime = String.valueOf(time);
								} else
								{
									startTime = String.valueOf(time);
								}
								message.setMessageRead(true);
								MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
							}
						}
						else {
							if (!message.isMessageRead()&&time<Long.parseLong(startTime)) {
								startTime = String.valueOf(time);
								message.setMessageRead(true);
								MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
							}
						}
					}
				}
			}
			lastVisibleItemPosition = firstVisibleItem;

			// 有新消息且已滑到列表底部时，更新已读范围
			if( showNewMsg
					&& currentLastItemPosition >= totalItemCount
			)
			{
				// Total rows include the header, so with 30 messages lastIndex is 30, out of
				// range, and the else branch only reports.
				int lastIndex = totalItemCount - 1;

				if(lastIndex < chattingDatas.getDataList().size())
				{
					Message lastMsg = chattingDatas.get(lastIndex);
					JSONObject object = JSONObject.parseObject(lastMsg.getExtra());
					if (object != null && object.get("sysdate") != null) {
						endTime = String.valueOf(object.get("sysdate"));
						if (TextUtils.isEmpty(startTime)) {
							if (firstVisibleItem < chattingDatas.getDataList().size()) {
								JSONObject object1 = JSONObject.parseObject(chattingDatas.get(firstVisibleItem).getExtra());
								if (object1 != null && object1.get("sysdate") != null) {
									startTime = String.valueOf(object1.get("sysdate"));
								}
							}
						} else if( startTime.equals(endTime) && firstVisibleItem < chattingDatas.getDataList().size()) {
							JSONObject object1 = JSONObject.parseObject(chattingDatas.get(firstVisibleItem).getExtra());
							if (object1 != null && object1.get("sysdate") != null) {
								startTime = String.valueOf(object1.get("sysdate"));
							}
						}

						// Cleared once the range to the newest message has been taken.
						showNewMsg = false;

						// 滑到底后，特殊处理：更新未读状态(）
						startUpdataReadMessage();
					}
				}
				else
				{
					// 通知更新未读哈
					startUpdataReadMessage();
				}
			}

		}
	}

	// 加载更早的聊天记录：本地不全时向服务端查询
	private void appendDate()
	{
		try{
		 	// Older loads keep every page, unlike the disconnect refetch.
		 	disconnect = false;
			final List<Message> dataList =chattingDatas.getDataList();
			new Thread(new Runnable() {
				@Override
				public void run() {

					if (dataList != null && dataList.size() > 0 &&dataList.get(0).getSeqId() != null) {
						String seq =  dataList.get(0).getSeqId();
						// Seq "1" is the oldest message, so the header is removed and nothing is
						// loaded.
						if (seq.equals("1")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listView.removeHeaderView(loadLayout);
								}
							});
						} else if (Integer.valueOf(seq)-30>0) {
							ChatHistoryTable chatHistoryTable =	ChatHistoryTable.getInstance(context);
							chatHistoryTable.open();
							final ArrayList<Message> messages = chatHistoryTable.queryBySeqId(localUserInfo.getId(), friendUIDForInit, Integer.valueOf(seq)-1,Integer.valueOf(seq)-30);
							if (messages.size()!=30){
								ArrayList<Long> seqId = new ArrayList<Long>();
								for (Long i = Long.valueOf(seq)-1; i >= Long.valueOf(seq) - 30; i--) {
									seqId.add(i);
								}
								new QueryFriendChatMsgAsync(context,afterFailObs,afterSuccesObs,seqId).execute(new String[]{friendUIDForInit,null,null,null,null,"0"});
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dataList.addAll(0, messages);
										listAdapter.setListData(dataList);
										//设置位置不变重定位位置
										listAdapter.notifyDataSetChanged();
										// Selecting the count of prepended rows keeps the former
										// top message in place.
										listView.setSelection(messages.size());
									}
								});
							}
							chatHistoryTable.close();
						}else{
							ChatHistoryTable chatHistoryTable =	ChatHistoryTable.getInstance(context);
							chatHistoryTable.open();
							// Seq 12 covers 11 down to 1; the local result must hold exactly seq-1
							// rows, otherwise the ids are requested from the server.
							final ArrayList<Message> messages = chatHistoryTable.queryBySeqId(localUserInfo.getId(), friendUIDForInit, Integer.valueOf(seq)-1,1);
							if (messages.size()!=Integer.valueOf(seq)-1){
								ArrayList<Long> seqId = new ArrayList<Long>();
								for (Long i = Long.valueOf(seq)-1; i >= 1; i--) {
									seqId.add(i);
								}
								new QueryFriendChatMsgAsync(context,afterFailObs,afterSuccesObs,seqId).execute(new String[]{friendUIDForInit,null,null,null,null,"0"});
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dataList.addAll(0, messages);
										listAdapter.setListData(dataList);
										//设置位置不变重定位位置
										listAdapter.notifyDataSetChanged();
										listView.setSelection(messages.size());
									}
								});
							}
							chatHistoryTable.close();
						}
					}
				}
			}).start();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Marks the header time on a message with no predecessor or one sent more than 120000 ms
	 * later: 90 s after the previous is not marked, 180 s is. A false flag is never set here.
	 */
	public static void setMessageShowTopTime(Message msg,Message lastMessage){
		if (msg!=null){
			if (lastMessage==null){
				msg.setShowTopTime(true);
				return;
			}
			long lastTime=lastMessage.getDate();
			//时间字段大于120秒
			if ((msg.getDate()-lastTime)>120000L){
				msg.setShowTopTime(true);
			}
		}
	}

    /**
     * Uses the last message's sysdate as end and the first's as start when the value is longer
     * than 5 chars, otherwise the message date; sysdate "0" falls back to getDate(). Nothing is
     * sent without an end.
     */
    private void readSendMessage() {
        try {
            if (FriendChattingActivity.chattingDatas != null && FriendChattingActivity.chattingDatas.getDataList() != null && FriendChattingActivity.chattingDatas.getDataList().size() > 0) {
                Message message;
                message = FriendChattingActivity.chattingDatas.getDataList().get(FriendChattingActivity.chattingDatas.getDataList().size() - 1);
                if (message.getExtra() != null) {
                    JSONObject jo = JSONObject.parseObject(message.getExtra());
                    if (jo != null && jo.get("sysdate") != null) {
                        String sysdate = String.valueOf(jo.get("sysdate"));
                        if (sysdate.length() > 5) {
                            endTime = sysdate;
                        } else {
                            endTime = String.valueOf(message.getDate());
                        }
                    }
                }
            }
            if (FriendChattingActivity.chattingDatas != null && FriendChattingActivity.chattingDatas.getDataList() != null && FriendChattingActivity.chattingDatas.getDataList().size() > 0) {
                Message message;
                message = FriendChattingActivity.chattingDatas.getDataList().get(0);
                if (message.getExtra() != null) {
                    JSONObject jo = JSONObject.parseObject(message.getExtra());
                    if (jo != null && jo.get("sysdate") != null) {
                        String sysdate = String.valueOf(jo.get("sysdate"));
                        if (sysdate.length() > 5) {
                            startTime = sysdate;
                        } else {
                            startTime = String.valueOf(message.getDate());
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(endTime)) {
                return;
            }
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.putOpt("start", startTime);
            jsonObject.putOpt("end", endTime);
            MsgIO io = new MsgIO();
            // Command 22 with chat type 7; unlike command 21 in startUpdataReadMessage, the ack is
            // ignored and the bounds are not cleared.
            io.setCmd(22);
            io.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
            io.setTo(friendUIDForInit);
            io.setFinger(Protocal.genFingerPrint());
            io.setChatType(7);
            io.setContent(jsonObject.toString());
            MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, new org.json.JSONObject(new Gson().toJson(io)), new AckWithTimeOut(2 * 60 * 1000) {
                @Override
                public void call(Object... args) {
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 发送阅读消息
     */
    private void startUpdataReadMessage() {
        try {
            if (FriendChattingActivity.chattingDatas != null && FriendChattingActivity.chattingDatas.getDataList() != null && FriendChattingActivity.chattingDatas.getDataList().size() > 0) {
                Message message;
                message = FriendChattingActivity.chattingDatas.getDataList().get(FriendChattingActivity.chattingDatas.getDataList().size() - 1);
                if (message.getExtra() != null) {
                    JSONObject jo = JSONObject.parseObject(message.getExtra());
                    if (jo != null && jo.get("sysdate") != null) {
                        String sysdate = String.valueOf(jo.get("sysdate"));
                        if (sysdate.length() > 5) {
                            endTime = sysdate;
                        } else {
                            endTime = String.valueOf(message.getDate());
                        }
                    }
                }
            }
            // The end is resolved first and the method returns if it is still empty, so start is
            // read from the list only when an end exists.
            if (TextUtils.isEmpty(endTime)) {
                return;
            }
            if (FriendChattingActivity.chattingDatas != null && FriendChattingActivity.chattingDatas.getDataList() != null && FriendChattingActivity.chattingDatas.getDataList().size() > 0) {
                Message message;
                message = FriendChattingActivity.chattingDatas.getDataList().get(0);
                if (message.getExtra() != null) {
                    JSONObject jo = JSONObject.parseObject(message.getExtra());
                    if (jo != null && jo.get("sysdate") != null) {
                        String sysdate = String.valueOf(jo.get("sysdate"));
                        if (sysdate.length() > 5) {
                            startTime = sysdate;
                        } else {
                            startTime = String.valueOf(message.getDate());
                        }
                    }
                }
            }
            //开始时间不存在 设为结束时间
            if (TextUtils.isEmpty(startTime)) {
                // A missing start takes the end, so the range covers at least one message.
                startTime = endTime;
            }
            Log.e("上传数据", "上传数据:" + startTime + "   " + endTime);
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.putOpt("start", startTime);
            jsonObject.putOpt("end", endTime);
            MsgIO io = new MsgIO();
            // Command 21 with chat type 7 sent on the read event.
            io.setCmd(21);
            io.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
            io.setTo(friendUIDForInit);
            io.setFinger(Protocal.genFingerPrint());
            io.setChatType(7);
            io.setContent(jsonObject.toString());
            // The sent bounds are kept to compare with the fields when the ack arrives.
            final String sentStart = startTime;
            final String sentEnd = endTime;
            MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, new org.json.JSONObject(new Gson().toJson(io)), new AckWithTimeOut(2 * 60 * 1000) {
                // Clearing both bounds on ack, when they still hold the values sent, forces the
                // next call to derive them again from the current list. A call made before the
                // ack arrives still sees the old values.
                @Override
                public void call(Object... args) {
                    FriendChattingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 清空记录
                            if (sentStart.equals(startTime) && sentEnd.equals(endTime)) {
                                startTime = "";
                                endTime = "";
                            }
                        }
                    });
                }

            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    // 调用性别切换的popUp
    public void showSexChangeDialog() {

        // 为弹出窗口实现监听类
        View.OnClickListener itemsOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before handling; the first row records a short video for
                // request 1005 unless a call is connected, the second opens the gallery.
                CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                menuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.rl_male:
                        if (callSession != null && callSession.getConnectionstatus().equals("onConnected")) {
                            if (callSession.isAudioOnly()) {
                                // 0 is Toast.LENGTH_SHORT.
                                Toast.makeText(FriendChattingActivity.this, getString(R.string.voicecontent2), 0).show();
                            } else {
                                Toast.makeText(FriendChattingActivity.this, getString(R.string.videocontent1), 0).show();
                            }
                        } else {
                            PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
                                        @Override
                                        public void update(Observable o, Object arg) {
                                            Intent shortVideoRecordActivityIntent = IntentFactory.createShortVideoRecordActivityIntent(FriendChattingActivity.this);
                                            startActivityForResult(shortVideoRecordActivityIntent, 1005);
                                        }
                                    },
                                    null);
                        }
                        break;
                    case R.id.rl_female:
                        // An empty list is passed so the gallery starts with nothing preselected;
                        // picks return through onActivityResult.
                        selectList = new ArrayList<>();
                        PictureSelector.create(FriendChattingActivity.this)
                                .openGallery(chooseMode)
                                .theme(themeId)// 主题样式设置
                                .maxSelectNum(1)// 最大图片选择数量 int
                                .minSelectNum(1)// 最小选择数量 int
                                .imageSpanCount(4)// 每行显示个数 int
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                                .previewImage(true)// 是否可预览图片 true or false
                                .previewVideo(true)// 是否可预览视频 true or false
                                .enablePreviewAudio(true) // 是否可播放音频 true or false
                                .isCamera(false)// 是否显示拍照按钮 ture or false
                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                .enableCrop(false)// 是否裁剪 true or false
                                .compress(false)// 是否压缩 true or false
                                .synOrAsy(true)//同步true或异步false 压缩
                                .imageEngine(GlideEngine.createGlideEngine())// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                .isGif(false)// 是否显示gif图片 true or false
                                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                                .openClickSound(false)// 是否开启点击声音 true or false
                                .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                                .withAspectRatio(3, 2)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义设置可不设置
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                }
            }
        };
        // Both branches show the window at the bottom of the main layout.
        if (menuWindow == null) {
            menuWindow = new SexChangePopWindow(FriendChattingActivity.this,
                    itemsOnClick);
            menuWindow.showAtLocation((View) findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
        } else {
            menuWindow.showAtLocation((View) findViewById(R.id.friend_chat_MainLL),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    // 历史消息转发
    private void myForwardPopupWindow(Message message) {
        View view = LayoutInflater.from(context).inflate(R.layout.forward_list, null);
        RecyclerView forward_listView = view.findViewById(R.id.forward_listView);
        RelativeLayout rl_forward_message = view.findViewById(R.id.rl_forward_message);
        RelativeLayout rl_forward_friend = view.findViewById(R.id.rl_forward_friend);
        RelativeLayout rl_forward_group = view.findViewById(R.id.rl_forward_group);
        TextView tv_message = view.findViewById(R.id.tv_message);
        TextView tv_friend = view.findViewById(R.id.tv_friend);
        TextView tv_group = view.findViewById(R.id.tv_group);
        View v_forward_message = view.findViewById(R.id.v_forward_message);
        View v_forward_friend = view.findViewById(R.id.v_forward_friend);
        View v_forward_group = view.findViewById(R.id.v_forward_group);
        // The recent-chat tab keeps group alarms (type 9) whose group still exists and friend
        // alarms (type 4) whose inner type is 0 or 9; all others are dropped.
        List<AlarmDto> data = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList();
        List<AlarmDto> data1 = new ArrayList<>();
        for (AlarmDto dto : data) {
            int alarmType = dto.getAlarmType();
            int type = dto.getType();
            if (alarmType == 4 || alarmType == 9) {
                if (alarmType == 9) {
                    GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(dto.getDataId());
                    if (groupInfo != null) {
                        data1.add(dto);
                    }
                } else if (type == 0 || type == 9) {
                    data1.add(dto);
                }
            }
        }
        ArrayList<FriendInfo> friendsDatas = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getRosterData(context, false).getDataList();
        ArrayList<GroupInfo> groupsDatas = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupsListData(context, false).getDataList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        forward_listView.setLayoutManager(layoutManager);
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // 0xb0000000 is a mostly opaque black backdrop behind the popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation((View) findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);
        // A tap on the popup content outside the list closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        FriendChattingActivity.box.hideKeyboard(context);
        // Forwards the single message; the tabs switch the adapter between type 1 recent chats, 2
        // friends and 3 groups.
        final ForwardGroupAdapter adapter = new ForwardGroupAdapter(FriendChattingActivity.this, 1, data1, friendsDatas, groupsDatas, message, popupWindow, null, friendUIDForInit, "0");
        forward_listView.setAdapter(adapter);
        ToolKits.fastClickChecked(rl_forward_message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputerrorb));
                tv_friend.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_group.setTextColor(getResources().getColor(R.color.inputcgray));
                v_forward_message.setVisibility(View.VISIBLE);
                v_forward_friend.setVisibility(View.GONE);
                v_forward_group.setVisibility(View.GONE);
                adapter.setType(1);
                adapter.notifyDataSetChanged();
            }
        });
        ToolKits.fastClickChecked(rl_forward_friend, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_friend.setTextColor(getResources().getColor(R.color.inputerrorb));
                tv_group.setTextColor(getResources().getColor(R.color.inputcgray));
                v_forward_message.setVisibility(View.GONE);
                v_forward_friend.setVisibility(View.VISIBLE);
                v_forward_group.setVisibility(View.GONE);
                adapter.setType(2);
                adapter.notifyDataSetChanged();
            }
        });
        ToolKits.fastClickChecked(rl_forward_group, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_friend.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_group.setTextColor(getResources().getColor(R.color.inputerrorb));
                v_forward_message.setVisibility(View.GONE);
                v_forward_friend.setVisibility(View.GONE);
                v_forward_group.setVisibility(View.VISIBLE);
                adapter.setType(3);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same popup as single forwarding, but the adapter gets a null message and the list of ticked
     * ids.
     */
    private void myForwardPopupWindowMore(ArrayList<String> list) {
        View view = LayoutInflater.from(FriendChattingActivity.this).inflate(R.layout.forward_list, null);
        RecyclerView forward_listView = view.findViewById(R.id.forward_listView);
        RelativeLayout rl_forward_message = view.findViewById(R.id.rl_forward_message);
        RelativeLayout rl_forward_friend = view.findViewById(R.id.rl_forward_friend);
        RelativeLayout rl_forward_group = view.findViewById(R.id.rl_forward_group);
        TextView tv_message = view.findViewById(R.id.tv_message);
        TextView tv_friend = view.findViewById(R.id.tv_friend);
        TextView tv_group = view.findViewById(R.id.tv_group);
        View v_forward_message = view.findViewById(R.id.v_forward_message);
        View v_forward_friend = view.findViewById(R.id.v_forward_friend);
        View v_forward_group = view.findViewById(R.id.v_forward_group);
        List<AlarmDto> data = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList();
        List<AlarmDto> data1 = new ArrayList<>();
        for (AlarmDto dto : data) {
            int alarmType = dto.getAlarmType();
            int type = dto.getType();
            if (alarmType == 4 || alarmType == 9) {
                if (alarmType == 9) {
                    GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(dto.getDataId());
                    if (groupInfo != null) {
                        data1.add(dto);
                    }
                } else if (type == 0 || type == 9) {
                    data1.add(dto);
                }
            }
        }
        ArrayList<FriendInfo> friendsDatas = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getRosterData(context, false).getDataList();
        ArrayList<GroupInfo> groupsDatas = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupsListData(context, false).getDataList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        forward_listView.setLayoutManager(layoutManager);
        popupWindow = new PopupWindow(FriendChattingActivity.this);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation((View) findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        FriendChattingActivity.box.hideKeyboard(FriendChattingActivity.this);
        // The adapter keeps this exact list object; callers replace the field afterwards, so the
        // ids it holds stay intact.
        final ForwardGroupAdapter adapter = new ForwardGroupAdapter(FriendChattingActivity.this, 1, data1, friendsDatas, groupsDatas, null, popupWindow, multiplelist, friendUIDForInit, "0");
        forward_listView.setAdapter(adapter);
        ToolKits.fastClickChecked(rl_forward_message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputerrorb));
                tv_friend.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_group.setTextColor(getResources().getColor(R.color.inputcgray));
                v_forward_message.setVisibility(View.VISIBLE);
                v_forward_friend.setVisibility(View.GONE);
                v_forward_group.setVisibility(View.GONE);
                adapter.setType(1);
                adapter.notifyDataSetChanged();
            }
        });
        ToolKits.fastClickChecked(rl_forward_friend, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_friend.setTextColor(getResources().getColor(R.color.inputerrorb));
                tv_group.setTextColor(getResources().getColor(R.color.inputcgray));
                v_forward_message.setVisibility(View.GONE);
                v_forward_group.setVisibility(View.GONE);
                adapter.setType(2);
                adapter.notifyDataSetChanged();
                v_forward_friend.setVisibility(View.VISIBLE);
            }
        });
        ToolKits.fastClickChecked(rl_forward_group, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_friend.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_group.setTextColor(getResources().getColor(R.color.inputerrorb));
                v_forward_message.setVisibility(View.GONE);
                v_forward_friend.setVisibility(View.GONE);
                v_forward_group.setVisibility(View.VISIBLE);
                adapter.setType(3);
                adapter.notifyDataSetChanged();
            }
        });
    }

    //红包
    private void myRedPacketPopupWindow(walletConfig wallet_config) {
        // The window stops resizing for the keyboard while the popup is open; the dismiss listener
        // restores a hidden, resizing keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        View view = View.inflate(context, R.layout.send_red_envelopes, null);
        EditText et_amount = view.findViewById(R.id.et_amount);
        EditText et_content = view.findViewById(R.id.et_content);
        if (wallet_config != null){
            // The amount limit comes from the config, and the input length is capped only when the
            // config gives a positive length.
            maxnumber=wallet_config.getRedPacketMaxAmount();
            if (wallet_config.getRedPacketMaxLength() > 0)
                et_amount.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(wallet_config.getRedPacketMaxLength())});
        }
        TextView tv_amount2 = view.findViewById(R.id.tv_amount2);
        TextView tv_max = view.findViewById(R.id.tv_max);
        Button bt_cancle = view.findViewById(R.id.bt_cancle);
        Button bt_red_packet = view.findViewById(R.id.bt_red_packet);
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    tv_amount2.setText(s.toString());
                    // With a max of 2000, "2500" turns the text red, disables Send and shows the
                    // limit; an empty field resets the total label to "0".
                    if (new java.math.BigDecimal(s.toString()).compareTo(java.math.BigDecimal.valueOf(maxnumber)) <= 0) {
                        tv_max.setVisibility(View.GONE);
                        bt_red_packet.setClickable(true);
                        et_amount.setTextColor(context.getResources().getColor(R.color.inputerrorb));
                    } else {
                        et_amount.setTextColor(context.getResources().getColor(R.color.inputerror));
                        tv_max.setVisibility(View.VISIBLE);
                        bt_red_packet.setClickable(false);
                        tv_max.setText(getString(R.string.wallet_content8) + maxnumber + "B");
                    }
                } else {
                    bt_red_packet.setClickable(true);
                    tv_max.setVisibility(View.GONE);
                    tv_amount2.setText("0");

                }
            }
        });
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation((View) findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        bt_red_packet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a friend record or when the amount label is not
                // positive.
                if (friendRee != null) {
                String amount=tv_amount2.getText().toString();
                if (amount != null && Integer.valueOf(amount)> 0) {
                    redPassWordDialog myDialog = new redPassWordDialog(context, R.style.ZhuCheSuccesDialog);
                    myDialog.setCancelable(true);
                    myDialog.setNoOnclickListener("取消", new redPassWordDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            myDialog.dismiss();
                        }
                    });
                    myDialog.show();
                    myDialog.getTv_amount2().setText(amount);
                    myDialog.getEt_number().setOnTextInputListener(new SplitEditText.OnTextInputListener() {

                        @Override

                        public void onTextInputChanged(String text, int i) {
                        }


                        @Override

                        public void onTextInputCompleted(String text) {
                            // 此处处理红包事件
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The signature source joins "1", the amount, "10", the friend
                                    // id and the fingerprint: amount "50", friend "u7" and
                                    // fingerprint "fp1" give "15010u7fp1". The entered password is
                                    // hashed with MD5, salted with the timestamp, hashed again,
                                    // joined with that source and hashed once more.
                                    String _fpForSend = Protocal.genFingerPrint();
                                    long timestamp = System.currentTimeMillis();
                                    String signsource = "1"
                                            + tv_amount2.getText().toString()
                                            + "10"
                                            + friendRee.getId()
                                            + _fpForSend;
                                    String signStr = ToolKits.MD5(ToolKits.MD5(ToolKits.MD5(text) + timestamp) + signsource);
                                    DataFromServer data = HttpRestHelper.submitsendRedPacketToServer(tv_amount2.getText().toString(), et_content.getText().toString(), null,
                                            _fpForSend, localUserInfo.getUserNickname(), "0", friendRee.getId(), tv_amount2.getText().toString(), "1", "1", signStr, timestamp + "");
                                    if (data.getReturnValue() != null) {
                                        if (data.getReturnValue().toString().contains("code")) {

                                            String returnValue = data.getReturnValue().toString();
                                            JSONObject result = JSONObject.parseObject(returnValue.toString());
                                            String code = result.getString("code");
                                            String msg = result.getString("msg");
                                            String resultInfomation = result.getString("data");
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (code != null && code.equals("200")) {
                                                        String dataenc = JSONObject.parseObject(returnValue).getString("data");
                                                        JSONObject data1 = JSONObject.parseObject(dataenc);
                                                        // Code 200 can still carry errCode in data; then
                                                        // errMsg or a generic text is shown and both dialogs
                                                        // stay open.
                                                        if (data1.containsKey("errCode")) {
                                                            if (data1.containsKey("errMsg")) {
                                                                String errMsg = data1.get("errMsg").toString();
                                                                Toast.makeText(FriendChattingActivity.this, errMsg, Toast.LENGTH_LONG).show();
                                                            } else {
                                                                Toast.makeText(FriendChattingActivity.this, getString(R.string.wallet_content35), Toast.LENGTH_LONG).show();
                                                            }
                                                        } else {
                                                            myDialog.dismiss();
                                                            popupWindow.dismiss();
                                                            // On success a local type 4 message holding the
                                                            // returned data is stored with send status 1 and
                                                            // sysdate 0, and the home list alarm shows the note
                                                            // text.
                                                            Message messageEntity = new Message(localUserInfo.getId(), localUserInfo.getUserNickname(), ToolKits.getTimeStamp(), dataenc,
                                                                    4);
                                                            messageEntity.setFingerPrintOfProtocal(_fpForSend);
                                                            messageEntity.setSendStatus(1);
                                                            JSONObject jSONObject = new JSONObject();
                                                            jSONObject.put("sysdate", 0);
                                                            messageEntity.setExtra(jSONObject.toJSONString());
                                                            MyApplication.getInstances().getIMClientManager().getMessagesProvider().putMessage(MyApplication.getInstances(),
                                                                    friendRee.getId(), messageEntity, null, 0, null);
                                                            AlarmsProvider.addChatMsgAlarmForLocal(MyApplication.getInstances(), friendRee.getId(), friendRee.getUserNickname(), friendRee.getUserFaceUrl(), et_content.getText().toString(), 4, messageEntity.getSenderId(), 0L, 0, "", "");
                                                        }
                                                    } else {
                                                        Toast.makeText(FriendChattingActivity.this, msg, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }).start();
                        }

                    });
                }
            }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false shows no options menu.
        return false;
    }

    @Override
    protected DataFromServer queryData(String... ss)
    {
        // History is not loaded through the base class query, so this returns null and
        // refreshToView does nothing.
        return null;
    }

    @Override
    protected void refreshToView(Object o)
    {
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        // The unchecked cast to a type variable lets a checked Throwable leave a method that
        // declares none, since T is inferred as RuntimeException at the call site; the return type
        // lets callers write throw.
        throw (T) thrown;
    }
    /**
     * Popup for the two short-video choices; only the two row layouts get the activity's listener
     * and the cancel button uses the base class's listener.
     */
    private class SexChangePopWindow extends ChoiceItemPopWindow
    {
        private Button btn_cancel;
        private Button btn_male;
        private Button btn_famale;
        private RelativeLayout rl_male;
        private RelativeLayout rl_famale;
        private ImageView iv_male;
        private ImageView iv_famale;

        public SexChangePopWindow(Activity context, View.OnClickListener itemsOnClick)
        {
            super(context, itemsOnClick, R.layout.main_more_change_sex_dialog, R.id.main_more_change_sex_dialog_pop_layout);
        }

        @Override
        protected void initContentViewComponents(View contentView)
        {
            btn_male = (Button) contentView.findViewById(R.id.bt_male);
            btn_famale = (Button) contentView.findViewById(R.id.bt_female);
            btn_cancel = (Button) contentView.findViewById(R.id.bt_sex_cancle);
            rl_male = (RelativeLayout) contentView.findViewById(R.id.rl_male);
            rl_famale = (RelativeLayout) contentView.findViewById(R.id.rl_female);
            iv_male = (ImageView) contentView.findViewById(R.id.iv_male);
            iv_famale = (ImageView) contentView.findViewById(R.id.iv_female);

            btn_cancel.setOnClickListener(createCancelClickListener());

            rl_male.setOnClickListener(mItemsOnClick);
            rl_famale.setOnClickListener(mItemsOnClick);
        }
    }

    /**
     * 聊天消息列表的适配器.
     *
     */
    private class FriendChattingListAdapter extends AbstractChattingListAdapter
    {
        public FriendChattingListAdapter(Activity context, ListView listView, String ta)
        {
            super(context, listView, ta, null, true, 0, 1);
        }

        @Override
        protected ArrayListObservable<Message> getChattingDatas()
        {
            // Returns the static field at call time, so replacements in initToFriend and
            // deInitToFriend change what the adapter reads.
            return chattingDatas;
        }

        @Override
        protected void HeadOnLongClick(int position, String username, String Sender_id){

        }

        @Override
        protected Bitmap getLocalAvatarBitmap()
        {
            // Both avatar getters depend on avatarGetWrapper, which onResume creates.
            return avatarGetWrapper.getLocalAvatarBitmap();
        }

        @Override
        protected Bitmap getFriendAvatarBitmap()
        {
            return avatarGetWrapper.getFriendAvatarBitmap();
        }

        @Override
        protected void sendImageOrVoiceMessageAsyncImpl(int type, boolean needResendFromTop, String fileName, String fingerPrint)
        {
            // Resending from the top covers only images (1) and voice (2); other types and a false
            // flag send nothing.
            if(needResendFromTop)
            {
                // 1：图片消息，2：语音消息
                if(type == 1)
                    MessageHelper.sendImageMessageAsync((Activity)context, friendUIDForInit, fileName, fingerPrint, null, 0);
                else if(type == 2)
                    MessageHelper.sendVoiceMessageAsync((Activity)context, friendUIDForInit, fileName, fingerPrint, null, 0);
            }
        }

        @Override
        protected void onScrollToBottom()
        {
            // 消息列表滚动到底部时复位未读消息数
            if(unreadMessageBallonWrapper != null)
                unreadMessageBallonWrapper.resetUnreadCount();
        }

        @Override
        protected void reSendImpl(Message entity, int position)
        {
            // Resends with the adapter's friendUID, then drops the original row so the resent copy
            // replaces it.
            ReSendHelper.reSend((Activity)context, entity, friendUID, 0);
            // 从列表中删除待重发的原消息
            listAdapter.removeItem(position);
            listAdapter.notifyDataSetChanged();
        }

        @Override
        protected void multiple(Message entity, CheckBox checkBox, int position){


            // Checkboxes appear only in multi-select mode.
            if (isMultiple){
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // The old listener is removed before setChecked, so rebinding a reused checkbox does
            // not fire the previous row's listener.
            checkBox.setOnCheckedChangeListener(null);
            if (entity.isMultiple()){
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        entity.setMultiple(true);
                        // The id is the message id, or the "msgid" value in the extra when the id
                        // is null; messages with neither are flagged but not listed. Unticking
                        // removes the first equal id.
                        if (entity.getMessageId() !=null){
                            multiplelist.add(entity.getMessageId());
                        } else {
                            if (entity.getExtra() != null && entity.getExtra().length() > 0) {
                                JSONObject object = JSONObject.parseObject(entity.getExtra());
                                if (object.containsKey("msgid")) {
                                    multiplelist.add(object.get("msgid").toString());
                                }
                            }
                        }
                    } else {
                        if (entity.getMessageId() !=null){
                            multiplelist.remove(entity.getMessageId());
                        } else {
                            if (entity.getExtra() !=null && entity.getExtra().length() >0){
                                JSONObject object = JSONObject.parseObject(entity.getExtra());
                                if (object.containsKey("msgid")){
                                    multiplelist.remove(object.get("msgid").toString());
                                }
                            }
                        }
                        entity.setMultiple(false);
                    }
                }});
        }

    }


}
