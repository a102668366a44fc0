package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.OnOperationListener;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.emoji.bean.Faceicon;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 单聊聊天界面.
 */
public class FriendChatting1Activity 
    extends DataLoadableActivity
    implements AbsListView.OnScrollListener
{
    private static final String TAG = FriendChatting1Activity.class.getSimpleName();
    /** 本地用户个人信息 */
    private RosterElementEntity1 localUserInfo = null;
    /** 表情及功能输入框 */
    public static KJChatKeyboard box;
    private Context context;
    private ImageView iv_usericon;
    private TextView tv_remark;
    private Button btnOpenPlusFunctions;
    private Button btnSendImage;
    private Button btnSendVoice;
    private Button btnBack;
    private TextView tv_cancelmultiple,viewNickName, viewLiveStatus;
    private Button btnSend;
    private Button btnSeeMore;

    private LinearLayout ll_finish;
    private LinearLayout layoutChattingRoot;
    private FrameLayout layoutbottomContent;
    private SendImageWrapper menuWindowForSendPic;

    private ListView listView;
    private ImageView iv_voice;
    private ImageView iv_video;

    BroadcastReceiver broadcastReceiver;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    /** 聊天页面的实时语音发起封装实现 */
    private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
    /** 收到对方实时语音聊天请求时的回调 */
    private Observer realTimeVoiceChatRequestObserver = null;

    // 以下是初始化用的参数
    /** true表示聊天界面是在收到实时语音邀请的情况下启动的 */
    private boolean startupRealTimeVoiceBeCallingForInit = false;
    /** 实时语音邀请的发起时间 */
    private long startupRealTimeVoiceBeCallingTimeForInit = 0;
    /** 本界面聊天好友的id（字符串uid类型） */
    private String friendUIDForInit = null;

    private int themeId;

    private LinearLayout loadLayout;
    private ProgressBar loadInfo;

    private List<String> popupMenuItemList = new ArrayList<>();
    private List<Integer> popupMenuItemListIcon = new ArrayList<>();

    /**
     * Builds the chat screen and its wiring. Later steps read fields set earlier, so keep the
     * order: the friend info comes before the call-invite handling and the image sender, which
     * both use friendUIDForInit.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.chatting_list_view);
        context = this;
        themeId = R.style.picture_default_style;
        // Menu labels and the icon list below are matched by index: label i is shown with icon i.
        // Add, remove or reorder entries in both lists together so each list keeps six entries in
        // the same order.
        popupMenuItemList.add(getString(R.string.chat_copy));
        popupMenuItemList.add(getString(R.string.chat_forward));
        popupMenuItemList.add(getString(R.string.chat_multiple_choice));
        popupMenuItemList.add(getString(R.string.chat_reply));
        popupMenuItemList.add(getString(R.string.chat_delete));
        popupMenuItemList.add(getString(R.string.chat_withdraw));

        popupMenuItemListIcon.add(R.drawable.msgcopy);
        popupMenuItemListIcon.add(R.drawable.forward);
        popupMenuItemListIcon.add(R.drawable.multiplechoice);
        popupMenuItemListIcon.add(R.drawable.reply);
        popupMenuItemListIcon.add(R.drawable.delete);
        popupMenuItemListIcon.add(R.drawable.withdraw);
        IntentFilter intentFilter=new IntentFilter("chatMessageStatusChange");
        //注册广播接收器
        registerReceiver(broadcastReceiver,intentFilter);
        localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

        // The field is static, so every instance shares it and the most recently built screen
        // overwrites it.
        box = (KJChatKeyboard) findViewById(R.id.chat_msg_input_box);
        box.setOnOperationListener(new OnOperationListener() {
            @Override
            public void send(String content) {
                List<Emojicon> mList = DisplayRules.getAllByType();

                for (Emojicon bean : mList) {

                    // String.replace swaps every occurrence, so a text holding the same emoji
                    // twice has both converted to its name.
                    if(content.contains(bean.getValue())){

                        content = content.replace(bean.getValue(),bean.getName());
                    }
                }
            }

            @Override
            public void selectedFace(Faceicon content) {
            }

            @Override
            public void selectedEmoji(Emojicon emoji) {

                // Appends at the end of the text, not at the cursor position.
                box.getEditTextBox().append(emoji.getValue());
            }

            @Override
            public void selectedBackSpace(Emojicon back) {
                DisplayRules.backspace(box.getEditTextBox());

            }

            @Override
            public void selectedFunction(int index) {

            }
        });
        List<String> paths = new ArrayList<>();
        File file = new File("");
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (!f.isHidden())
                    paths.add(f.getAbsolutePath());
            }
        }
        box.setFaceData(paths);

        iv_usericon = (ImageView) findViewById(R.id.iv_usericon);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        //底部发送图片按钮
        btnSendImage = (Button) findViewById(R.id.chatting_list_view_sendImgBtn);
        //底部语音按钮
        btnSendVoice = (Button) findViewById(R.id.chatting_list_view_voiceRecordBtn);
        //发送按钮
        btnSend = (Button) findViewById(R.id.chatting_list_view_sendBtn);
        //更多功能按钮
        btnOpenPlusFunctions = (Button) findViewById(R.id.chatting_list_view_plusBtn);
        //聊天昵称
        viewNickName = (TextView)findViewById(R.id.chatting_list_view_nickNameView);
        //聊天状态
        viewLiveStatus = (TextView) findViewById(R.id.chatting_list_view_liveStatusView);
        ll_finish = (LinearLayout) findViewById(R.id.ll_finish);

        // 切换到功能界面按钮
        btnSeeMore = (Button) findViewById(R.id.chatting_list_view_seeMoreBtn);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        iv_video = (ImageView) findViewById(R.id.iv_video);
        btnBack = (Button) findViewById(R.id.multi_chatting_list_view_backBtn);
        tv_cancelmultiple = (TextView) findViewById(R.id.tv_cancelmultiple);
        ToolKits.fastClickChecked(iv_video, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallSession session = SkyEngineKit.Instance().getCurrentSession();

                // A current session in the "onConnected" state means a call is already running.
                // The user only gets a toast saying whether that call is voice or video, and no
                // new call starts. Without a session, or in any other state, the permissions are
                // requested and the call starts in the callback.
                if (session != null && session.getConnectionstatus().equals("onConnected")){
                    if (session.isAudioOnly()){
                        Toast.makeText(FriendChatting1Activity.this,getString(R.string.voicecontent2),Toast.LENGTH_SHORT).show();
                    }else {
                        //视频
                        Toast.makeText(FriendChatting1Activity.this,getString(R.string.videocontent1),Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Video calls need both camera and microphone. The call only starts from the
                    // grant callback, so a refused permission never places a call.
                    PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChatting1Activity.this,new Observer(){
                        @Override
                        public void update(Observable observable, Object data) {
                            // Clears the app-wide group flag before dialing, so the call is
                            // handled as one-to-one even if a group call set it earlier.
                            MyApplication.getInstances().setGroupchat(false);
                            doRealtimeVideoChat();
                        }}, null);
                }

            }
        });
        //语音聊天
        ToolKits.fastClickChecked(iv_voice, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"拨打语音开始");
                CallSession session =   SkyEngineKit.Instance().getCurrentSession();
                // Same busy rule as the video button. A voice call is refused while any connected
                // call exists, whether it is voice or video.
                if (session != null && session.getConnectionstatus().equals("onConnected")){
                    Log.e(TAG,"拨打语音忙线");
                    if (session.isAudioOnly()){
                        Toast.makeText(FriendChatting1Activity.this,getString(R.string.voicecontent2),Toast.LENGTH_SHORT).show();
                    }else {
                        //视频
                        Toast.makeText(FriendChatting1Activity.this,getString(R.string.videocontent1),Toast.LENGTH_SHORT).show();
                    }

                }else {
                    // The voice call asks for the same camera and audio pair as video, so a user
                    // who refuses the camera cannot place a voice call either.
                    PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChatting1Activity.this,new Observer(){
                        @Override
                        public void update(Observable observable, Object data) {
                            Log.e(TAG,"拨打语音正常");
                            MyApplication.getInstances().setGroupchat(false);
                            doRealtimeVoiceChat();
                        }
                    }, null);
                }

            }
        });

        layoutChattingRoot = (LinearLayout) findViewById(R.id.chatting_list_view_rootLL);
        layoutbottomContent = (FrameLayout) findViewById(R.id.chatting_list_view_bottomContentFL);

        //聊天消息信息显示listView控件
        listView = (ListView) findViewById(R.id.chatting_list_view_listView);
        //列表顶部的加载进度视图
        loadLayout = new LinearLayout(this);
        loadLayout.setGravity(Gravity.CENTER);
        loadInfo = new ProgressBar(this,null, android.R.attr.progressBarStyleSmall);
        loadLayout.addView(loadInfo, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT));
        // The header is attached before initListViewAndAdapter(). On older Android versions a
        // ListView accepts headers only before its adapter is set.
        listView.addHeaderView(loadLayout);
        // The activity is the scroll listener, so scroll events for this list come back to its own
        // OnScrollListener methods.
        listView.setOnScrollListener(this);
        initListViewAndAdapter();

        //初始化聊天好友相关信息
        initToFriend();

        //** 本地实现实时通信常用方法 “start” ******************************************************/
        realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);
        // 专门一个Observer对象（起到回调作用，当收到对方的实时语音聊天请求时会被调用）
        realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(this
                , realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr()
                , realTimeVoiceWrapper);
        // Applies only when the screen was opened from an incoming voice invite. Invites older
        // than 26 s count as expired. For example, an invite at t opened at t + 30000 ms gives
        // 30000 > 26000, so the user gets a prompt instead of a call.
        if(startupRealTimeVoiceBeCallingForInit) {
            //* 超时提示
            if(System.currentTimeMillis() - startupRealTimeVoiceBeCallingTimeForInit > 26000L) {
                // The positive button sends the friend a text explaining that the invite expired.
                // Cancel only closes the prompt and sends nothing.
                new AlertDialog.Builder(this)
                    .setTitle($$(R.string.general_prompt))
                    .setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
                    .setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendPlainTextMessageImpl($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null, 0);
                            }
                        })
                        .setNegativeButton($$(R.string.general_cancel), null)
                        .show();
                }
            // 未超时，将其作为实时语音被邀请处理
            else {
                // The observer is created just above, so it is set here. A null Observable is
                // passed, and the friend's uid travels as the data argument, the same shape the
                // observer gets for a live invite.
                if(realTimeVoiceChatRequestObserver != null)
                    realTimeVoiceChatRequestObserver.update(null, friendUIDForInit);
            }
        }
        //** 本地实现实时通信 “end” ******************************************************************/

        // 拍照和发图按钮
        menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot
                ,friendUIDForInit
                , Const.CHAT_TYPE_FREIDN$CHAT
                , 0);

        //唤醒屏幕
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Only created here. While it is held, FULL_WAKE_LOCK keeps the screen on at full
        // brightness.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Rainbowchat:My Lock");

        initChatFunctionsUI();
        initBroadCastReciever();

        setLoadDataOnCreate(false);
    }
}
