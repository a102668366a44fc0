/*
 * Runs a one-to-one secret chat with a single friend. The window is marked secure, and each
 * message that has been read counts down and is then deleted from the local LitePal store and from
 * the shown list. initDataFromIntent supplies the friend uid first. initViews then wires the input
 * box, call buttons and list adapter, loads the friend's message list into the static
 * chattingDatas and observes it for changes. A one-second Timer posts to a main-thread Handler
 * that redraws the list, and each redraw runs the adapter's setsecretChatTime to update or expire
 * every row's countdown. Read receipts go out over the app socket as comma-joined message
 * fingerprints.
 */
package com.renvovan.rainbowchat.logic.secret_chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.OnOperationListener;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.emoji.UI.LotteiAdapter;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.emoji.bean.Faceicon;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperX;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ReSendHelper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseResultConfirm;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.AvatarGetWrapper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.soundrecording.SoundActivity;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.GlideEngine;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PopupList;
import com.renvovan.rainbowchat.utils.TimeToolKitLocal;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.renvovan.rainbowchat.webrtc.voip.CallSingleActivity;
import com.renvovan.rainbowchat.webrtc.voip.VoipEvent;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Implements the list scroll callbacks itself so that onScroll can record the visible range.
 * onScrollStateChanged then sends read receipts for that range once scrolling stops.
 */
public class SecretChatActivity extends DataLoadableActivity implements AbsListView.OnScrollListener {
	private final static  String TAG = SecretChatActivity.class.getSimpleName();

	/**
	 * The list is static, so every instance of this activity shares it. The inner adapter reads it
	 * through getChattingDatas, which means a replacement assigned in initToFriend is seen without
	 * resetting the adapter. onDestroy clears its contents.
	 */
	public static ArrayListObservable<Message> chattingDatas = null;  
   private final int CONTEXT_MENU_ID_COPY = Menu.FIRST;
    private PopupList popupList;// pop窗口

    /**
     * Set only by initDataFromIntent. Everything that addresses the friend uses this uid: sends,
     * receipts, database keys and the alarm key.
     */
    private String friendUIDForInit = null;                    
   /**
    * The flag and the timestamp below come from the launching intent. initViews uses them to
    * decide whether an incoming real-time voice call opened from a notification is still fresh.
    */
   private boolean startupRealTimeVoiceBeCallingForInit = false;      
   private long startupRealTimeVoiceBeCallingTimeForInit = 0;         
   private ListView listView;                                    
   private FriendChattingListAdapter listAdapter;                
   private LinearLayout layoutChattingRoot;                      private FrameLayout layoutbottomContent;                      private Button btnSendImage;                                  private Button btnSeeMore;                                    private Button btnSendVoice;                                  private Button btnSend;                                       private Button btnOpenPlusFunctions;                          private TextView viewLiveStatus;                              private LinearLayout ll_finish;                              private ImageView iv_voice, iv_video;  
    private KJChatKeyboard box;


    
    /**
     * Fetched in initViews. The long-press handler compares a message's sender id with this id to
     * decide which menu items it offers.
     */
    private RosterElementEntity1 localUserInfo;
   private TextView viewNickName;
    private TextView tv_remark;             private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;         private SendImageWrapper menuWindowForSendPic = null;                  private SendVoiceDialog sendVoiceDialog = null;        
   /**
    * Wraps the plus-functions panel. Its fireChatFunctionsAction override in initChatFunctionsUI
    * maps each panel button code to an action.
    */
   private MoreUIWrapperSecretX moreUIWrapper;

   private GiftsToolsPopupWindow giftsToolsPopupWindow = null;            

   /**
    * Built in initViews once the voice wrapper exists. It is handed to the transport listener in
    * onResume and removed in onPause, together with the video request observer below.
    */
   private Observer realTimeVoiceChatRequestObserver = null;             
   private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;                 
   private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this); 
   
   /**
    * Assigned inside initBroadCastReciever at the moment it is registered. onDestroy passes it
    * back for unregistering.
    */
   private BroadcastReceiver locationMsgPreviewImgUploadedBR = null; 

   private boolean tryGetAvatarFromServer = false;                        
   
   private AvatarGetWrapper avatarGetWrapper = null;
   
   /**
    * Set back to true each time the message list changes. The layout-change listener in
    * initListViewAndAdapter consumes it once, so it sends a read receipt for the visible rows
    * after the list has been laid out again.
    */
   private boolean firstInit = true;

    /**
     * Tracks whether the emoji area of the input box is open. The box button flips it on each
     * click.
     */
    private boolean face = false;

   /**
    * The message most recently long-pressed. When that message expires in setsecretChatTime, its
    * open popup menu is dismissed.
    */
   private Message message = null;

   /**
    * Built at construction time, but registered with RosterElementEntity only in onResume.
    */
   private Observer friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();
   Observer chattingDatasObserver = null;
   /**
    * The FULL_WAKE_LOCK is acquired in onResume and released in onPause, so it keeps the screen on
    * only while the chat is in the foreground.
    */
   private PowerManager powerManager = null;
   private PowerManager.WakeLock wakeLock = null;


   /**
    * Registered for the "chatMessageStatusChange" action in initViews and unregistered in
    * onDestroy. Each broadcast redraws the list so status icons reflect the new state.
    */
   BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }
   };
   BroadcastReceiver onLineReceiver=new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

      }
   };



   /**
    * Opens the gallery in video-only mode. The picker started from showSexChangeDialog uses it and
    * returns with request code 188.
    */
   private int chooseMode = PictureMimeType.ofVideo();
   private int themeId;
   private List<LocalMedia> selectList = new ArrayList<>();
   private boolean showNewMsg = false;
   /**
    * Created lazily on the first showSexChangeDialog call and reused afterwards.
    */
   private SexChangePopWindow menuWindow = null;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The secure flag is added before super.onCreate, so the window already has it when content
      // is set. This keeps the chat out of screenshots and out of non-secure displays.
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
      super.onCreate(savedInstanceState);
      // Routes received-gift events to this screen. onDestroy sets the observer back to null.
      MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);
 
      if(this.giftsToolsPopupWindow!=null) {
         this.giftsToolsPopupWindow.forParentResume();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // A new avatar wrapper is built on every resume, and onDestroy releases the bitmaps of
      // whichever one is current. The adapter's avatar getters read from this field, so it must be
      // set before rows are drawn.
      avatarGetWrapper = new AvatarGetWrapper(this, friendUIDForInit); avatarGetWrapper.refreshAvatar(false);
      // The transport listener holds a single observer per kind, so this screen takes the slot
      // while resumed. onPause hands it back as null.
      MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(viodeoChatRequestObserver);
      MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(this.realTimeVoiceChatRequestObserver);
      RosterElementEntity.setLiveStatusChangeObs(friendsLiveStatusChangeObs);
      MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(fileStatusChangedObserver);//大文件发送过程中，通过监听器监听发送状态并更新当前ui
      // Balanced by release in onPause. The lock is created in initViews, which must therefore
      // have run before the first resume.
      wakeLock.acquire();
       // The alarm key is the friend uid with "1" appended. onDestroy reads the same key and type
       // 4 through getAlarmDto.
       MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(4, friendUIDForInit+"1", 0, true);//将该好友对应的提醒标记位恢复为0
    
      refreshLiveStatusUIAuto();
      // Caches the roster entry. The voice-record, plus and emoji buttons act only when its
      // isOnline value equals "1", so a null entry leaves those buttons inert.
      friendRee = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
      if (friendRee != null) {
         // Prefers the friend alias over the nickname. The remark text is replaced only when a
         // remark exists, so otherwise the previous text stays.
         if (friendRee.getUserFriendAlias() != null) {         
            viewNickName.setText(friendRee.getUserFriendAlias());
         } else {         	 
            viewNickName.setText(friendRee.getUserNickname());
         }
         if (friendRee.getRemarks() != null) {
            tv_remark.setText(friendRee.getRemarks());

         }
      }

   }

   @Override
   protected void onPause() {
      super.onPause();
      if (sendVoiceDialog != null) {
         sendVoiceDialog.dismiss();
      }
      if(listAdapter != null) {
         // Passes true here and false in onDestroy, telling the adapter whether the screen is only
         // pausing or going away for good.
         listAdapter.forParentDestraoy(true);
      }
      // Clears the observers set in onResume, so call requests and upload status no longer reach a
      // paused screen.
      MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null); 
      MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(null); 
      MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);
      wakeLock.release(); 
      if(sendVoiceDialog != null) { 
         sendVoiceDialog.hide();      
      }
   }

   @Override
   protected void onDestroy() {
      // Frees the bitmaps of the wrapper last created in onResume.
      avatarGetWrapper.releaseAvatarBitmap();
    
      // Ends any real-time voice session without asking the user.
      this.realTimeVoiceWrapper.stopNoConfirm(true);
      
      if (sendVoiceDialog != null) {
         sendVoiceDialog.dismiss();
      }
      if (listAdapter != null) { 		 
    	  listAdapter.forParentDestraoy(false);
      }
      // Counts this conversation's stored rows, keyed by the local user id concatenated with the
      // friend uid. If none remain and an alarm with non-empty content exists under key uid+"1", a
      // chat-message alarm is added again. That alarm has empty text fields and the current time,
      // and reuses the old alarm's sender and type.
      List<MessageDB> cars = LitePal.where("useridfriendid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+this.friendUIDForInit).find(MessageDB.class);
      if(cars.size()==0){
         AlarmDto dto= MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(4,this.friendUIDForInit+"1");
         if(dto!=null&&dto.getAlarmContent().length()>0){
            MyApplication.getInstances().getIMClientManager().getAlarmsProvider().addChatMessageAlarm(
                    this, this.friendUIDForInit, "","","", 0,dto.getSendUserId(), System.currentTimeMillis(),dto.getType(), "","");
         }
      }
      // Detaches chattingDatasObserver so that list updates stop calling into this destroyed
      // activity.
      deInitToFriend(this.friendUIDForInit);
      MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);
      if(this.giftsToolsPopupWindow!=null) {
         this.giftsToolsPopupWindow.forParentPause();
      }
      BroadcastToolKits.locationMsgPreviewImgUploaded_UNREGISTER(this, locationMsgPreviewImgUploadedBR);
      // unregisterReceiver throws when a receiver is not registered, so the calls sit in a try
      // block. Each field is nulled afterwards, so a later pass skips it.
      try {
         if(broadcastReceiver!=null) unregisterReceiver(broadcastReceiver);
         broadcastReceiver=null;
         if(onLineReceiver!=null) unregisterReceiver(onLineReceiver);
         onLineReceiver=null;
      } catch (Exception e) {
         Log.e(TAG, e.getMessage());
      }
      // Empties the static message list before the timer stops, so the in-memory rows of this chat
      // are dropped.
      if (chattingDatas != null && chattingDatas.getDataList() != null) {
         this.chattingDatas.getDataList().clear();
      }
      this.stopTimer();
      super.onDestroy();
   }

   @Override
   protected void initDataFromIntent() {
      // The parsed list must hold the uid, a Boolean and a Long at indices 0 to 2. A missing or
      // null Boolean or Long would throw during the casts and unboxing.
      ArrayList<Object> parsedParams = IntentFactory.parseChatIntent(this.getIntent());
      this.friendUIDForInit = (String)parsedParams.get(0);
      this.startupRealTimeVoiceBeCallingForInit = (Boolean)parsedParams.get(1);
      this.startupRealTimeVoiceBeCallingTimeForInit = (Long)parsedParams.get(2);
   }

   @Override
   protected void initViews(Bundle savedInstanceState) {
      // Registered before the layout is set. onDestroy unregisters it inside its try block.
      IntentFilter intentFilter = new IntentFilter("secretChatOnlineChange");
      this.registerReceiver(onLineReceiver, intentFilter);
      this.setContentView(R.layout.activity_secret_chat);
      themeId = R.style.picture_default_style;
      // popupMenuItemList and popupMenuItemListIcon are parallel lists. Every add or remove, here
      // and in the long-press handler, touches both at the same index so labels and icons stay
      // paired.
      this.popupMenuItemList.add(getString(R.string.chat_delete));
      this.popupMenuItemList.add(getString(R.string.chat_withdraw));
      this.popupMenuItemListIcon.add(R.drawable.delete);
      this.popupMenuItemListIcon.add(R.drawable.withdraw);
      IntentFilter filter = new IntentFilter("chatMessageStatusChange");
      this.registerReceiver(broadcastReceiver,filter);
      localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
      box=findViewById(R.id.chat_msg_input_box);
      box.setOnOperationListener(new OnOperationListener() {
         @Override
         public void send(String content) {

            List<Emojicon> emojicons= DisplayRules.getAllByType();
            for(Emojicon emojicon:emojicons){
               if(content.contains(emojicon.getValue())){
                  content=content.replace(emojicon.getValue(),emojicon.getName());
               }
            }
         }

         @Override
         public void selectedEmoji(Emojicon emojicon) {
            box.getEditTextBox().append(emojicon.getValue());
         }

         @Override
         public void selectedBackSpace(Emojicon back) {
            DisplayRules.backspace(box.getEditTextBox());
         }

         @Override
         public void selectedFace(Faceicon faceicon) {

         }

         @Override
         public void selectedFunction(int index) {
         }
      });
      List<String> datas = new ArrayList<>();
      File f= new File("");
      if(f.isDirectory()){
         File[] fs = f.listFiles();
         for(File f1 : fs){
            if(!f1.isHidden()){
               datas.add(f1.getAbsolutePath());
            }
         } }
      box.setFaceData(datas);
      tv_remark=findViewById(R.id.tv_remark);
      btnSendImage = (Button)this.findViewById(R.id.chatting_list_view_sendImgBtn);

      btnSendVoice = (Button)this.findViewById(R.id.chatting_list_view_voiceRecordBtn);

      btnSend = (Button)this.findViewById(R.id.chatting_list_view_sendBtn);

      btnOpenPlusFunctions = (Button)this.findViewById(R.id.chatting_list_view_plusBtn);

      viewNickName = (TextView)this.findViewById(R.id.chatting_list_view_nickNameView);

      viewLiveStatus = (TextView)this.findViewById(R.id.chatting_list_view_liveStatusView);
      ll_finish=this.findViewById(R.id.ll_finish);

      btnSeeMore = (Button)this.findViewById(R.id.chatting_list_view_seeMoreBtn);

      iv_voice = this.findViewById(R.id.iv_voice);
      iv_video=this.findViewById(R.id.iv_video);
      // Refuses to start a call while a connected session exists, naming a voice or a video call
      // from isAudioOnly. Otherwise it asks for camera and audio permission and marks the call as
      // not a group call before opening it.
      ToolKits.fastClickChecked(this.iv_video,new OnClickListener() {
         @Override
         public void onClick(View v) {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null && session.getConnectionstatus().equals("onConnected")) {
               if(session.isAudioOnly()){
                  Toast.makeText(SecretChatActivity.this,getString(R.string.voicecontent2),Toast.LENGTH_SHORT).show();
               }else{
                  Toast.makeText(SecretChatActivity.this,getString(R.string.videocontent1),Toast.LENGTH_SHORT).show();
               }
            }
            else {
               PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretChatActivity.this, new Observer() {
                  @Override
                  public void update(Observable o, Object arg) {
                     MyApplication.getInstances().setGroupchat(false);
                     doRealtimeVideoChat();
                  }
               }, null);
            }

         }
      });

      // Shares the busy check and permission request of the video button, but starts a voice call.
      ToolKits.fastClickChecked(this.iv_voice,new OnClickListener() {
         @Override
         public void onClick(View v) {
            Log.e(TAG,"拨打语音开始");
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null && session.getConnectionstatus().equals("onConnected")) {
               Log.e(TAG,"拨打语音忙线");
               if(session.isAudioOnly()){
                  Toast.makeText(SecretChatActivity.this,getString(R.string.voicecontent2),Toast.LENGTH_SHORT).show();
               }else{
                  Toast.makeText(SecretChatActivity.this,getString(R.string.videocontent1),Toast.LENGTH_SHORT).show();
               }
            } else {
               PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretChatActivity.this, new Observer() {
                  @Override
                  public void update(Observable o, Object arg) {
                     Log.e(TAG,"拨打语音正常");
                     MyApplication.getInstances().setGroupchat(false);
                     doRealtimeVoiceChat();
                  }
               }, null);
            }

         }
      });
      layoutChattingRoot = (LinearLayout)this.findViewById(R.id.chatting_list_view_rootLL);

      layoutbottomContent = (FrameLayout)this.findViewById(R.id.chatting_list_view_bottomContentFL);

      listView = (ListView)this.findViewById(R.id.chatting_list_view_listView);
      listView.setOnScrollListener(this);
      // The adapter must exist before initToFriend, because initToFriend hands it the loaded
      // message list and scrolls it to the end.
      initListViewAndAdapter(); this.initToFriend(); 
      
      // ##【实时语音通话】功能#########################################################
      this.realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);
      // Takes the voice wrapper's layout, so it has to be built after the wrapper.
      this.realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(this, realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr(), realTimeVoiceWrapper);
      // Handles an incoming call launched from a notification. If more than 26,000 ms have passed
      // since the call time, a dialog offers to send a canned text instead. For example, a call at
      // t opened at t+30,000 gets the dialog, while one opened at t+10,000 is replayed to the
      // observer with the friend uid as though the request had just arrived.
      if(this.startupRealTimeVoiceBeCallingForInit) {
         // 通知栏发起的来电已超时
         if((System.currentTimeMillis() - startupRealTimeVoiceBeCallingTimeForInit) > 26000L) {
            new AlertDialog.Builder(this)
                    .setTitle($$(R.string.general_prompt))
                    .setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
                    .setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                          SecretChatActivity.this.sendPlainTextMessageImpl($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null, 0);
                       }
                    })
                    .setNegativeButton($$(R.string.general_cancel), null)
                    .show();

         } else {
            if(this.realTimeVoiceChatRequestObserver != null) {
               this.realTimeVoiceChatRequestObserver.update(null, this.friendUIDForInit);
            }
         }
      }
      // Handles choosing and taking photos. Its results come back through onActivityResult with
      // request codes 1001 and 1002.
      this.menuWindowForSendPic = new SendImageWrapper(this, this.layoutChattingRoot , this.friendUIDForInit, Const.CHAT_TYPE_FREIDN$CHAT, 1);
      powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);//获取电源管理服务
      wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Rainbowchat:My Lock");

      this.initChatFunctionsUI();
      this.initBroadCastReciever();   
      // queryData and refreshToView are empty in this class, and no load is requested at creation.
      this.setLoadDataOnCreate(false);
   }

   @Override
   protected void initListeners() {
      // One listener is shared by the live-status text and the see-more button. The nickname view
      // builds an identical query, so all three open the same friend-info request.
      OnClickListener friendInfoLoader = new OnClickListener() {
         @Override
         public void onClick(View v) {
            new QueryFriendInfo(SecretChatActivity.this).execute(friendUIDForInit, 
                  2, 1);
         }
      };

      this.viewLiveStatus.setOnClickListener(friendInfoLoader);

      ToolKits.fastClickChecked(this.viewNickName, new OnClickListener() {
         @Override
         public void onClick(View v) {
            new QueryFriendInfo(SecretChatActivity.this).execute(friendUIDForInit, 
                  2, 1);
         }
      });

      ToolKits.fastClickChecked(this.btnSeeMore, friendInfoLoader);

      // Rejects trimmed text longer than 800 characters with a toast, so 801 characters are
      // refused. doSendTextMessage checks the limit again and also drops blank input.
      ToolKits.fastClickChecked(this.btnSend, new OnClickListener() {
         @Override
         public void onClick(View v) {
            int length=box.getEditTextBox().getText().toString().trim().length();
            if(length>800){
               Toast.makeText(SecretChatActivity.this,getResources().getString(R.string.box_text_limit), Toast.LENGTH_LONG).show();
            }
            else {
               doSendTextMessage();
            }
         }
      });
      ll_finish.setOnClickListener(new OnClickListener() {       	
          @Override
          public void onClick(View v) {
              finish();
          }
      });
      

      ToolKits.fastClickChecked(this.btnSendImage, new OnClickListener() {
         @Override
         public void onClick(View v) { 			 
            // Scrolls to the newest message before the photo choice menu opens.
            listAdapter.showLastItem();
            SecretChatActivity.this.menuWindowForSendPic.showChoice();
         }
      });

      ToolKits.fastClickChecked(this.btnSendVoice, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Recording is offered only when the cached friend reports isOnline "1". Otherwise the
            // click does nothing.
            if(SecretChatActivity.this.friendRee!=null&&SecretChatActivity.this.friendRee.getIsOnline()!=null&&SecretChatActivity.this.friendRee.getIsOnline().equals("1")){
               CallSession session = SkyEngineKit.Instance().getCurrentSession();
               if (session != null && session.getConnectionstatus().equals("onConnected")) {
                  if(session.isAudioOnly()){
                     Toast.makeText(SecretChatActivity.this,getString(R.string.voicecontent2),Toast.LENGTH_SHORT).show();
                  }else{
                     Toast.makeText(SecretChatActivity.this,getString(R.string.videocontent1),Toast.LENGTH_SHORT).show();
                  }
               }
               else {
                  PermissionManager.requestPermission_RECORD_AUDIO(SecretChatActivity.this, new Observer() {
                     @Override
                     public void update(Observable o, Object arg) {
                        // Stops any playing voice message before the recorder starts, then passes
                        // the friend uid, chat type and type 1 to SoundActivity.
                        listAdapter.stopPlaying();          			 listAdapter.showLastItem();  	           		   
                        startActivity(new Intent(SecretChatActivity.this, SoundActivity.class)
                                .putExtra("friendUid", friendUIDForInit)
                                .putExtra("usedFor", Const.CHAT_TYPE_FREIDN$CHAT).putExtra("type",1));
                     }
                  }, null);
               }
            }

         }
      });


      this.initChatFunctionsLisnter();
    // 长按处理
      listView.setOnItemLongClickListener(new OnItemLongClickListener() {
         @Override
         public boolean onItemLongClick(AdapterView<?> p, View view, int pos, long id) {
            
            // Hides the keyboard first so the popup is not covered.
            com.selsatec.android.ToolKits.hideInputMethod(SecretChatActivity.this, box.getEditTextBox());
            // 点击到条目上才进行处理
            if (view.getId() > 0) {
               // 因listView有头部需要减去
               if (listView.getHeaderViewsCount() > 0) {
                  pos--;
               }
               // 校验合法性
               if (listAdapter.checkIndexValid(pos)) {
                  final Message tempfi = (Message) listAdapter.getListData().get(pos);
                  message  =tempfi;

                  final List<Message> datas=chattingDatas.getDataList();



                  // Only messages with send status 1 and a type other than 4 or 90 get a menu.
                  // Every path still returns true, which consumes the long press.
                  if(tempfi != null &&
                          tempfi.getSendStatus() == 1
                          && tempfi.getMsgType()!=4
                          && tempfi.getMsgType()!=90){

                        // An earlier long press may have removed withdraw or delete. Both are
                        // added back, with their icons, before this message's rules trim the menu.
                        // Re-added items go to the end, so the menu order can change.
                        int withNum = -1;
                        for (int i = 0; i < popupMenuItemList.size(); i++){
                           if (popupMenuItemList.get(i).equals(getString(R.string.chat_withdraw))){
                              withNum = i;
                           }
                        }
                        if (withNum<0){
                           popupMenuItemList.add(getString(R.string.chat_withdraw));
                           popupMenuItemListIcon.add(R.drawable.withdraw);
                        }
                        int num=-1;
                        for(int i = 0; i < popupMenuItemList.size(); i++) {
                           if(popupMenuItemList.get(i).equals(getString(R.string.chat_delete))){
                              num=i;
                           }
                        }
                        if(num<0){
                           popupMenuItemList.add(getString(R.string.chat_delete));
                           popupMenuItemListIcon.add(R.drawable.delete);
                        }

                        // For the local user's own message, a message older than 120,000 ms keeps
                        // only delete, and a newer one keeps only withdraw. For example, one sent
                        // 90 s ago has elapsed 90,000 and offers withdraw. A message from the
                        // friend keeps only delete.
                        if(tempfi.getSenderId().equals(localUserInfo.getId())){
                           long time2 = tempfi.getDate();
                           long time1 = System.currentTimeMillis();
                           long elapsed = time1 - time2;
                           Log.e(TAG,"####"+0L);
                           // 超过2分钟的消息不能撤回
                           if (elapsed > 120000L){

                              if ( popupMenuItemList.size()>0) {
                                 int couponNum = -1;
                                 for (int i = 0; i < popupMenuItemList.size(); i++){
                                    if (popupMenuItemList.get(i).equals(getString(R.string.chat_withdraw))){
                                       couponNum = i;
                                    }
                                 }
                                 if (couponNum>-1){
                                    popupMenuItemList.remove(couponNum);
                                    popupMenuItemListIcon.remove(couponNum);
                                 }

                              }

                           }else {
                              int couponNum = -1;
                              for (int i = 0; i < popupMenuItemList.size(); i++){
                                 if (popupMenuItemList.get(i).equals(getString(R.string.chat_delete))){
                                    couponNum = i;
                                 }
                              }
                              if (couponNum>-1){
                                 popupMenuItemList.remove(couponNum);
                                 popupMenuItemListIcon.remove(couponNum);
                              }
                           }
                        }else {
                           if ( popupMenuItemList.size()>0) {
                              int couponNum = -1;
                              for (int i = 0; i < popupMenuItemList.size(); i++){
                                 if (popupMenuItemList.get(i).equals(getString(R.string.chat_withdraw))){
                                    couponNum = i;
                                 }
                              }
                              if (couponNum>-1){
                                 popupMenuItemList.remove(couponNum);
                                 popupMenuItemListIcon.remove(couponNum);
                              }

                           }

                        }

                     // Anchors the popup at the horizontal center of the pressed row, on its top
                     // edge in screen coordinates.
                     int[] xy = new int[2];
                     view.getLocationOnScreen(xy);
                     popupList = new PopupList(view.getContext());
                     popupList.showPopupListWindow(view, pos, xy[0] + view.getWidth() / 2, xy[1], popupMenuItemList, popupMenuItemListIcon,
                             new PopupList.PopupListListener() {
                                @Override
                                public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                   return true;
                                }

                                @Override
                                public void onPopupListClick(View contextView, int contextPosition, int position) {
                                   RosterElementEntity1 userInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                                   if (popupMenuItemList.get(position).equals(getString(R.string.chat_withdraw))){
                                      final AProgressDialog pd = new AProgressDialog(SecretChatActivity.this, getString(R.string.recalling_message));
                                      pd.show();
                                      final Message deleteMessage = tempfi;
                                      try {
                                         // The withdraw request carries a new fingerprint and cmd
                                         // 20. Its extras hold the withdrawn message's fingerprint
                                         // under "f" and fixed values for "t" and "s". The request
                                         // is emitted on the notification event with a 120-second
                                         // ack timeout.
                                         String fp = Protocal.genFingerPrint();
                                         MsgIO mio = new MsgIO();
                                         mio.setFrom(userInfo.getId());
                                         mio.setTo(friendUIDForInit);
                                         mio.setFinger(fp);
                                         mio.setCmd(20);
                                         if (TimeToolKitLocal.isChineseLanguage()) {
                                            mio.setContent(userInfo.getUserNickname() + "撤回了一条消息");
                                         }else {
                                            mio.setContent(userInfo.getUserNickname() + "withdrew a message");
                                         }
                                         JSONObject jsonObject = new JSONObject();
                                         jsonObject.put("f", deleteMessage.getFingerPrintOfProtocal());
                                         jsonObject.put("t", 0);
                                         jsonObject.put("s", 1);
                                         mio.setExtras(jsonObject.toString());
                                         JSONObject mJ = new JSONObject(new Gson().toJson(mio));
                                         MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent, mJ, new AckWithTimeOut(120 * 1000) {
                                            @Override
                                            public void call(final Object... args) {
                                               runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                     // The ack runs off the main thread, hence
                                                     // runOnUiThread. A last ack argument equal to "0"
                                                     // removes the message from the list and deletes its
                                                     // stored row. Any other reply, or none, shows the
                                                     // recall-failed toast.
                                                     if (args != null && args.length > 0) {
                                                        pd.dismiss();
                                                        if (args[args.length - 1].toString().equalsIgnoreCase("0")) {
                                                           cancelTimer();
                                                           datas.remove(deleteMessage);
                                                           listAdapter.setListData(datas);
                                                           listAdapter.notifyDataSetChanged();
                                                           try {
                                                              // Stored rows are keyed by the local user id, then
                                                              // "##", then the message fingerprint.
                                                              // setsecretChatTime and the read-receipt methods use
                                                              // the same key format.
                                                              List<MessageDB> cars = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + deleteMessage.getFingerPrintOfProtocal()).find(MessageDB.class);
                                                              if (cars != null && cars.size() > 0) {
                                                                 cars.get(0).delete();
                                                              }
                                                           } catch (Exception e) {
                                                              Log.w(TAG, e);
                                                           }

                                                        } else {
                                                           Toast.makeText(SecretChatActivity.this, getString(R.string.recall_failed), Toast.LENGTH_SHORT).show();

                                                        }
                                                     } else {
                                                        Toast.makeText(SecretChatActivity.this, getString(R.string.recall_failed), Toast.LENGTH_SHORT).show();

                                                     }
                                                  }
                                               });

                                            }
                                         });
                                      } catch (Exception e) {
                                         Log.e(TAG, e.getMessage());
                                      }

                                   }else if (popupMenuItemList.get(position).equals(getString(R.string.chat_copy))){
                                      ClipboardManager clipboard = (ClipboardManager)
                                              getSystemService(Context.CLIPBOARD_SERVICE);
                                      ClipData clip = ClipData.newPlainText("Name", tempfi.getText().toString());
                                      clipboard.setPrimaryClip(clip);
                                      Toast.makeText(SecretChatActivity.this, $$(R.string.copy_successful), Toast.LENGTH_LONG).show();
                                   }else if (popupMenuItemList.get(position).equals(getString(R.string.chat_delete))){
                                      // Deletion is local. The row leaves the adapter's list and
                                      // the database, and nothing is sent to the friend.
                                      listAdapter.getListData().remove(tempfi);
                                      listAdapter.notifyDataSetChanged();
                                      List<MessageDB> cars = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + tempfi.getFingerPrintOfProtocal()).find(MessageDB.class);
                                      if (cars!=null && cars.size()>0) {
                                         cars.get(0).delete();
                                      }
                                   }




                                }
                             });
                     return true;
                  }

               }
            }
            return true;
         }

      });
   }


   private void initListViewAndAdapter() {
      // Creates an empty list only when none exists. The adapter then has data to read until
      // initToFriend installs the friend's real list.
      if (chattingDatas == null) {
         this.chattingDatas = new ArrayListObservable<Message>();
      }
      // ## 初始化“未读新消息数量气泡”的UI组件包装器
      unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.chatting_list_view_unreadBallonBtn) {
         @Override
         protected void fireOnClickBallon() {
            if (listAdapter != null) {
               showNewMsg = true;
               listAdapter.showLastItem();
            }
         }
      };

      listAdapter = new FriendChattingListAdapter(this,  
            this.listView, this.friendUIDForInit, 1); 
      listView.setAdapter(listAdapter); 
      // Starts the one-second redraw that drives every countdown. stopTimer in onDestroy ends it.
      setTimerTask();
      listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
         @Override
         public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs once per data change, after layout, so the visible range is real. A single
            // message covers index 0, count 1. Otherwise the count is last minus first plus one,
            // so first 3 and last 9 give a count of 7, which covers indices 3 to 9.
            if (firstInit) {
               firstInit = false;
               if (chattingDatas != null && chattingDatas.getDataList().size() > 0) {
                  if (chattingDatas.getDataList().size() == 1) {
                     startUpdataReadMessage(0,1);
                  } else {
                     int first = listView.getFirstVisiblePosition();
                     int lastm = listView.getLastVisiblePosition();
                     startUpdataReadMessage(first, lastm - first + 1);
                  }
               }
            }
         }
      });
   }


   private void initChatFunctionsUI() {
      moreUIWrapper = new MoreUIWrapperSecretX(this, layoutbottomContent, 1) {
         @Override
         protected void fireChatFunctionsAction(int eventWhat) {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            // Each case hides the panel after acting. Case 2 refuses the camera during a connected
            // call. Cases 3 and 4 start calls after a permission request, and case 8 opens the
            // user chooser for a contact card. onActivityResult handles its result under request
            // code 1010.
            switch (eventWhat) {
               case 1:
                  SecretChatActivity.this.menuWindowForSendPic.doChoosePhoto();
                  hide();
                  break;
               case 2:
                  if (session != null && session.getConnectionstatus().equals("onConnected")) {
                     if(session.isAudioOnly()){
                        Toast.makeText(SecretChatActivity.this,getString(R.string.voicecontent2),Toast.LENGTH_SHORT).show();
                     }else{
                        Toast.makeText(SecretChatActivity.this,getString(R.string.videocontent1),Toast.LENGTH_SHORT).show();
                     }
                  }
                  else {
                     SecretChatActivity.this.menuWindowForSendPic.doTakePhoto();
                  }

                  hide();
                  break;
               case 3:
                  PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretChatActivity.this, new Observer() {
                     @Override
                     public void update(Observable o, Object arg) {
                        MyApplication.getInstances().setGroupchat(false);
                        doRealtimeVoiceChat();
                     }
                  }, null);
                  hide();
                  break;
               case 4:
                  PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretChatActivity.this, new Observer() {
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
                  SendFileHelper.openFileChooser(SecretChatActivity.this);
                  hide();
                  break;
               case 7:
                  showSexChangeDialog();
                  hide();
                  break;
               case 8: 
                  	  Intent intent = IntentFactory.createUserChooseActivityIntent(
							SecretChatActivity.this,
							0,
							Const.CHAT_TYPE_FREIDN$CHAT, friendUIDForInit);
					startActivityForResult(intent, 1010);
                        hide();  		
                  break;
               default:
                  break;
            }
         }
      };
   }

// 满屏底部消息输入框
    private void initChatFunctionsLisnter(){
       // Each lottie asset file name fills one cell of a four-column grid. Tapping a cell sends
       // the file name as a message with chat type 9 and hides the panel when done. If listing the
       // assets throws, the grid gets no adapter and setup continues.
       try {
          final List<String> lottieFiles = Arrays.asList(getAssets().list("lottie"));
          GridLayoutManager layoutManager=new GridLayoutManager(this,4);
          box.getRy_lottei().setLayoutManager(layoutManager);
          final LotteiAdapter adapter=new LotteiAdapter(this,lottieFiles);
          box.getRy_lottei().setAdapter(adapter);
          adapter.setOnItemClickLisenter(new LocationOnItemClickLisenter() {
             @Override
             public void onItemClick(int position) {
                final String aies = lottieFiles.get(position);
                 sendPlainTextMessageImpl(aies, new Observer() {
                     @Override
                     public void update(Observable o, Object arg) {
                        moreUIWrapper.hide();

                     }
                  },9);
             }
          });


       } catch (IOException e) { 		}

       // The second tab starts hidden. The two tab handlers swap highlight backgrounds and switch
       // between the emoji pager, with its send and delete buttons, and the sticker grid.
       box.getRl_moren1().setVisibility(View.GONE);
       ToolKits.fastClickChecked(this.box.getRl_moren(), new View.OnClickListener() {
          @Override
          public void onClick(View v) {


             box.getRl_moren().setBackgroundResource(R.drawable.emojibg);
             box.getRl_moren1().setBackgroundResource(R.color.white);

             box.getRy_lottei().setVisibility(View.GONE);


             box.getmPagerFaceCagetory().setVisibility(View.VISIBLE);
             box.getRl_sendbq().setVisibility(View.VISIBLE);
             box.getRl_canclebq().setVisibility(View.VISIBLE);



          }
       });
       ToolKits.fastClickChecked(this.box.getRl_moren1(), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             box.getRl_moren1().setBackgroundResource(R.drawable.emojibg);
             box.getRl_moren().setBackgroundResource(R.color.white);

             box.getRy_lottei().setVisibility(View.VISIBLE);


             box.getmPagerFaceCagetory().setVisibility(View.GONE);
             box.getRl_sendbq().setVisibility(View.GONE);
             box.getRl_canclebq().setVisibility(View.GONE);
          }
       });


       btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             // The plus panel opens only for a friend reporting isOnline "1". Opening it closes
             // the keyboard and the emoji area first, so only one bottom panel shows at a time.
             if (SecretChatActivity.this.friendRee != null && SecretChatActivity.this.friendRee.getIsOnline() != null && SecretChatActivity.this.friendRee.getIsOnline().equals("1")) {
                Log.e(TAG,"BOX:* \"+\"号按钮事件处理");
                       com.selsatec.android.ToolKits.hideInputMethod(SecretChatActivity.this, box.getEditTextBox());
                box.getRelativeLayoutBox().setVisibility(View.GONE);
                moreUIWrapper.auto();
                listAdapter.showLastItem();
             }

          }
       });
       // Tapping the text field closes the plus panel and the emoji area and scrolls to the newest
       // message. The focus listener below does the same when focus is gained.
       box.getEditTextBox().setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             Log.e(TAG,"BOX:输入文本框时");
            listAdapter.showLastItem();
             moreUIWrapper.hide();
             box.getRelativeLayoutBox().setVisibility(View.GONE);
          }
       });
       box.getButtonBox().setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             // Toggles the emoji area using the face flag. The keyboard is hidden on both opening
             // and closing, and nothing happens unless the friend is online.
             if (SecretChatActivity.this.friendRee != null && SecretChatActivity.this.friendRee.getIsOnline() != null && SecretChatActivity.this.friendRee.getIsOnline().equals("1")) {
                if (!face) {
                   face = true;
                    com.selsatec.android.ToolKits.hideInputMethod(SecretChatActivity.this, box.getEditTextBox());
                   moreUIWrapper.hide();
                   box.getRelativeLayoutBox().setVisibility(View.VISIBLE);
                   listAdapter.showLastItem();
                } else {
                   face = false;
                    com.selsatec.android.ToolKits.hideInputMethod(SecretChatActivity.this, box.getEditTextBox());
                   box.getRelativeLayoutBox().setVisibility(View.GONE);

                   listAdapter.showLastItem();

                }
             }

          }
       });
       ToolKits.fastClickChecked(this.box.getRl_canclebq(), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             // Simulates a full press of the delete key, down then up, so the text field removes
             // one character through its normal key handling.
             KeyEvent delete = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
             KeyEvent deleteup = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
             box.getEditTextBox().onKeyDown(KeyEvent.KEYCODE_DEL, delete);
             box.getEditTextBox().onKeyUp(KeyEvent.KEYCODE_DEL, deleteup);
          }
       });
       ToolKits.fastClickChecked(this.box.getRl_sendbq(), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             // Sending from the emoji panel applies the same 800-character limit as the send
             // button.
             int length=SecretChatActivity.this.box.getEditTextBox().getText().toString().trim().length();
             if(length>800){
                Toast.makeText(SecretChatActivity.this,SecretChatActivity.this.getResources().getString(R.string.box_text_limit), Toast.LENGTH_LONG).show();
             }
             else {
                doSendTextMessage();
             }

          }
       });
       box.getEditTextBox().setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View view, boolean b) {
             if(b) {
                moreUIWrapper.hide();
                box.getRelativeLayoutBox().setVisibility(View.GONE);
    			listAdapter.showLastItem();
             }
          }
       });
       box.getEditTextBox().addTextChangedListener(new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
             autoSwitchSendAndPlusBtn();
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             autoSwitchSendAndPlusBtn();
          }

          @Override
          public void afterTextChanged(Editable s) {
             autoSwitchSendAndPlusBtn();
          }
          // Only the current text decides the result, so calling this from all three watcher
          // callbacks gives the same outcome. Non-empty text shows send and hides plus, and empty
          // text does the reverse.
          private void autoSwitchSendAndPlusBtn() {
             String text = box.getEditTextBox().getText().toString();

             if (text != null && text.length() > 0) {
                btnSend.setVisibility(View.VISIBLE);
                btnOpenPlusFunctions.setVisibility(View.GONE);
             } else {
                btnSend.setVisibility(View.GONE);
                btnOpenPlusFunctions.setVisibility(View.VISIBLE);
             }
          }
       });
        
       // Any touch on the list closes the keyboard and both panels. Returning false leaves the
       // event to the list, so scrolling and item clicks still work.
       listView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
             switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                   com.selsatec.android.ToolKits.hideInputMethod(SecretChatActivity.this, box.getEditTextBox());
                   moreUIWrapper.hide();
                   box.hideLayout();
                   break;
             }
             return false;
          }
       });
    }

   protected void initBroadCastReciever() {
      // Redraws the list when a location message's map preview image has been saved, so the
      // preview appears in its row.
      BroadcastToolKits.locationMsgPreviewImgUploaded_REGISTER(this, locationMsgPreviewImgUploadedBR = new BroadcastReceiver() {
		 @Override
		 public void onReceive(Context context, Intent intent) {
			String fileNameToSaveAs = intent.getStringExtra("fname"); 
			Log.i(TAG, "【好友聊天界面-收到位置消息地图预览图"+fileNameToSaveAs+"保存完成的通知！】");
			
			// 刷新列表，让位置消息的地图预览图显示出来
			 SecretChatActivity.this.listAdapter.notifyDataSetChanged();
		 }
   	  }); 
   }

   private Observer createFriendsLiveStatusChangeObs() {
      // Online events show the online status and offline events the offline status. The uid is
      // used only in the log line.
      return new ObserverProvider.FriendLiveStatusChangeObs() {
         @Override
         protected void fireOnline(String uid, String statusRemarkString) {
            refreshLiveStatusUI(1);
            Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), uid));
         }
         @Override
         protected void fireOffline(String uid, String statusRemarkString) {
            refreshLiveStatusUI(0);
            Log.d(TAG, MessageFormat.format($$(R.string.chat_friend_off_line), uid));
         }
      };
   }

   /**
    * Set at construction. The observer touches listAdapter only when a big-file upload reports a
    * status change, which happens after onResume registers it.
    */
   private Observer fileStatusChangedObserver = createFileStatusChangedObserver();
   private Observer createFileStatusChangedObserver() {
      return new Observer() {
         @Override
         public void update(Observable o, Object arg) {
            listAdapter.notifyDataSetChanged();
         }
      };
   }
   private void doRealtimeVoiceChat() {
	    // The static isAudioOnly flag is set before the call screen opens. Only the voice path
	    // initializes the call engine with a new VoipEvent here. Nothing happens when the friend
	    // is missing from the roster.
	    MyApplication.isAudioOnly=true;
        FriendInfo friend = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);
        if (friend != null) {
      	  SkyEngineKit.init(new VoipEvent());
      	  CallSingleActivity.openActivity(this,friend.getId(), true, friend.getUserNickname(), true, false, 2);
        }

   }
   private void doRealtimeVideoChat() {
      MyApplication.isAudioOnly=false;
      FriendInfo friend = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);
      if (friend != null) {
    	  CallSingleActivity.openActivity(this,friend.getId(), true, friend.getUserNickname(), false, false, 2);
      }
   }


    /**
     * Blank input of trimmed length 0 sends nothing. sendPlainTextMessageImpl reads the box text
     * before the setText("") that follows clears it, so the untrimmed text is sent. The callback
     * clears the box again.
     */
    private void doSendTextMessage(){
        int length = box.getEditTextBox().getText().toString().trim().length();
        if(length>800){
            Toast.makeText(SecretChatActivity.this,getResources().getString(R.string.box_text_limit), Toast.LENGTH_LONG).show();
        }
        else if(length>0){
             sendPlainTextMessageImpl(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    box.getEditTextBox().setText("");
                }
             });
             box.getEditTextBox().setText("");
        }
    }
    public void doShowGiftsToolsPopupWindow(){
		// Creates the gift window once, resumes it and loads its data. Later calls only show it
		// again, at the bottom center.
		if(this.giftsToolsPopupWindow == null) {
			this.giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, SecretChatActivity.this, friendUIDForInit);
			this.giftsToolsPopupWindow.forParentResume(); 
			this.giftsToolsPopupWindow.loadGiftsData();
		}
		this.giftsToolsPopupWindow.showAtLocation(btnOpenPlusFunctions,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

   
   
   private FriendInfo friendRee=null;
   
   /**
    * Sends the current box text with chat type 0. Stickers call the three-argument form with 9,
    * and the contact-card flow sends text directly through MessageHelper with 0.
    */
   protected void sendPlainTextMessageImpl(Observer o){
       sendPlainTextMessageImpl(box.getEditTextBox().getText().toString(), o,0);
   }
    public void sendPlainTextMessageImpl(String text, Observer o,int chattype){

      MessageHelper.sendPlainTextMessageAsync(this, this.friendUIDForInit, text, o, 1,chattype);
   }
    private void initToFriend() {
       // A friend missing from the in-memory roster is rebuilt from its FriendInfoDB row, keyed by
       // the local id concatenated with the friend uid. It is marked offline and added with
       // putFriend so later lookups find it. With no row, a dialog closes the screen. The else
       // branch also runs when the local user or its id is null.
       if (MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit) == null
               && this.localUserInfo != null && (this.localUserInfo.getId() != null)) {
            List<FriendInfoDB> cars = LitePal.where("useridfriendid = ?", this.localUserInfo.getId() + this.friendUIDForInit).find(FriendInfoDB.class);
            if (cars!=null && cars.size()>0) {
               FriendInfoDB friendInfoDB = cars.get(0);
               FriendInfo roster = new FriendInfo();
               roster.setId(friendInfoDB.getIdStr());
               roster.setUserAccount(friendInfoDB.getUserAccount());
               roster.setUserEmail(friendInfoDB.getUserEmail());
               roster.setUserNickname(friendInfoDB.getUserNickname());
               roster.setUserFaceUrl(friendInfoDB.getUserFaceUrl());
               roster.setIdStr(friendInfoDB.getIdStr());
               roster.setRemarks(friendInfoDB.getRemarks());
               roster.setCreateTime(friendInfoDB.getCreateTime());
               roster.setUserSex(friendInfoDB.getUserSex());
               roster.setIsOnline("0");
               roster.setStatus(friendInfoDB.getStatus());
               roster.setUserFriendAlias(friendInfoDB.getUserFriendAlias());
               roster.setIcon(true);
               MyApplication.getInstances().getIMClientManager().getFriendsListProvider().putFriend(roster);
               // Any change marks the list for a new read receipt and hides the popup, because row
               // positions may have shifted. An outgoing message scrolls to the end. An added
               // incoming message while the last row is off screen adds one to the unread balloon;
               // otherwise the list scrolls down.
               this.chattingDatasObserver = new Observer() {
                  @Override
                  public void update(Observable o, Object arg) {
                     firstInit = true;
                     if (popupList != null) {
                        popupList.hidePopupListWindow();
                     }
                     listAdapter.notifyDataSetChanged();
                     if (arg != null) {
                        showNewMsg = true;
                        ArrayListObservable.UpdateDataToObserver uo = (ArrayListObservable.UpdateDataToObserver)arg;

                        if (uo.getExtraData() != null && ((Message)uo.getExtraData()).isOutgoing()){
                           if (listAdapter != null) {
                              listAdapter.showLastItem();
                           }
                        }else {
                           if (!listAdapter.isLastItemVisible()) {
                              if (uo != null && uo.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add
                                      && unreadMessageBallonWrapper != null)
                              {
                                 unreadMessageBallonWrapper.addUnreadCount(1);
                              }
                           } else {
                              if (listAdapter != null) {
                                 listAdapter.showLastItem();
                              }
                           }
                        }
                     }
                  }
               };
               // The adapter is given the same list object the observer is attached to, so later
               // provider updates show without a new setListData call.
               chattingDatas = MyApplication.getInstance(this).getIMClientManager()
                       .getMessagesProvider().onegetMessages(this, this.friendUIDForInit, 1);
               chattingDatas.addObserver(this.chattingDatasObserver);

               listAdapter.setListData(chattingDatas.getDataList());// 设数据
               listAdapter.notifyDataSetChanged();
               listAdapter.showLastItem();
            } else {
               new AlertDialog.Builder(this)
                       .setTitle($$(R.string.general_prompt))
                       .setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), this.friendUIDForInit))
                       .setPositiveButton($$(R.string.general_got_it), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                             SecretChatActivity.this.finish(); 
                          } 
                       })
                       .show();
            }
      }else {
         // Same observer as in the roster-rebuild branch, used when the friend is already known.
         this.chattingDatasObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
               if (popupList != null) {
                  popupList.hidePopupListWindow();
               }
               firstInit = true;
               listAdapter.notifyDataSetChanged();
               if (arg != null) {
                  showNewMsg = true;
                  ArrayListObservable.UpdateDataToObserver uo = (ArrayListObservable.UpdateDataToObserver)arg;
                  if (uo.getExtraData() != null && ((Message)uo.getExtraData()).isOutgoing()){
                     if (listAdapter != null) {
                        listAdapter.showLastItem();
                     }
                  }else {
                     if (!listAdapter.isLastItemVisible()) {
                        if (uo != null && uo.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add
                                && unreadMessageBallonWrapper != null) {
                           unreadMessageBallonWrapper.addUnreadCount(1);
                        }
                     } else {
                        if (listAdapter != null) {
                           listAdapter.showLastItem();
                        }
                     }
                  }
               }

            }
         };
         chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().onegetMessages(this, this.friendUIDForInit, 1);
         chattingDatas.addObserver(this.chattingDatasObserver);

         listAdapter.setListData(chattingDatas.getDataList());// 设数据
         listAdapter.notifyDataSetChanged();
         listAdapter.showLastItem();
      }if (chattingDatas != null && chattingDatas.getDataList().size() > 0) {
         if (chattingDatas.getDataList().size() == 1) {
            readSendMessage(0,0);
         } else {
            int first = listView.getFirstVisiblePosition();
            int lastm = listView.getLastVisiblePosition();
            readSendMessage(first,lastm);
         }
      }
   }

   private void deInitToFriend(String uid) {
      // Fetches the list through getMessages, while initToFriend used onegetMessages, and removes
      // this screen's observer. Nothing is detached when either value is null.
      chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, uid, 1);
      if(chattingDatas != null) {
          if(chattingDatasObserver != null) {
              chattingDatas.removeObserver(chattingDatasObserver);
          }
      }
   }

   private Observer receivedGiftObserverForCommonUI =  new ObserverProvider.ReceivedGiftObserverForCommonUI(this);

    
    private void refreshLiveStatusUIAuto() {
      // Shows online whenever the friend is in the roster and offline otherwise. The friend's
      // isOnline value is not consulted here.
      FriendInfo re = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit);
      if(re != null) {
         refreshLiveStatusUI(1);
      } else {
         refreshLiveStatusUI(0);
      }
   }
    
    private void refreshLiveStatusUI(int liveStatus) {
      // The value 1 gives the online text and icon. Any other value gives the offline ones.
      if(liveStatus == 1)  {
         this.viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
         ToolKits.setDrawLeft(this,
               R.drawable.sns_friend_list_form_item_status_online_ico2,
               this.viewLiveStatus);
      } else {	
    	  this.viewLiveStatus.setText(R.string.chat_activity_livestatus_offline_desc);
         ToolKits.setDrawLeft(this,
               R.drawable.sns_friend_list_form_item_status_offline_ico2,
               this.viewLiveStatus);
      }
   }
    
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) { 	
      super.onActivityResult(requestCode, resultCode, data); 
      /*** 处理图片的选择回调 **/
      if(requestCode == 1001
            || requestCode == 1002) {
         this.menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data); 
      } else if(requestCode == 1003) {
         if(this.giftsToolsPopupWindow != null)
            this.giftsToolsPopupWindow.forParentAvtivityResult(); 
      } else if(requestCode == 1004) { 
    	 // Only the first path in the "paths" list is sent as a file. Empty or missing data only
    	 // logs.
    	 if(data != null) {
    		 List<String> filePaths = data.getStringArrayListExtra("paths");
    		 if((filePaths != null) && (filePaths.size() > 0)) {
    			 String filePath = filePaths.get(0);
    			 Log.i(TAG, "【文件选择】选中了发送的文件"+filePath);

    			 new SendFileProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, friendUIDForInit, null, filePath, 1).doSend(); 
    		 }
    	 } else {
    		 Log.w(TAG, "没有选中有效的文件路径，发送没有继续！"); 
    	 }
      } else if(requestCode == 1005) {
    	  if(data != null) {
    		  // A recorded video arrives with its path, its duration in ms and whether it hit the
    		  // maximum length. The last argument passed here is 0, while gallery picks under code
    		  // 188 pass 1.
    		  String videoFilePath = data.getStringExtra("path");
    		  long videoDuration = data.getLongExtra("duration", 0);
    		  boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);
    		  Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+ videoDuration + "ms)，存放路径为："+videoFilePath);

    		  new SendShortVideoProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, friendUIDForInit, null
    				  , videoFilePath, videoDuration, reachedMaxRecordTime, 1, 0
    				  ).doSend();
    	  } else {
    		  Log.w(TAG, "无效的回调数据，发送短视频没有继续！"); 
    	  }
      }
      //【名片】
  	  else if(requestCode == 1010) {

		  // The card is sent only if the chat partner is still in the roster. A confirm dialog
		  // shows the chosen user's rounded avatar, loaded with the authorization header, before
		  // anything is sent.
		  if(data != null)
	   	   {    
			  //* 判断好友对象是否还是好友，以避免可能的双方已不能是好友状态
			  if(MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit) == null) {
	      			return;//若不是好友直接跳出
	      	   }
		
			  // 获得选中的用户信息
			  final ContactMeta cardMeta = (ContactMeta) data.getSerializableExtra("selected_user");
			  final String userNickName = cardMeta.getNickName();
			  final String uid = cardMeta.getUid();
			  final String logoURL =cardMeta.getUserFaceUrl();
			  final String account = cardMeta.getAccount();
		      
			  new UserChooseResultConfirm(this, userNickName, account,cardMeta) {
		   			@Override
					protected void loadHeadIcon(ImageView headIcon) {
		   				String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), uid, logoURL);
		   				GlideUrl glideUrl =new GlideUrl(url,new LazyHeaders.Builder()
		   						.addHeader("authorization",MyApplication.AVATAR_TOKEN)
		   				.build());
		   				Glide.with(MyApplication.getInstances())
		   						.load(glideUrl)
		   						.error(R.drawable.gerenicon)
		   						.placeholder(R.drawable.gerenicon)
		   						.transform(new RoundedCorners(9))
		   						.into(headIcon);
		   			} 
	
		   			@Override
					protected void doClickOK(final String toSayContent) {
		   				// The contact card is sent first, and the optional note follows in its
		   				// completion callback. For example, a note "hi" arrives after the card,
		   				// while a blank note sends nothing extra.
		   				Observer o = new Observer(){
		   	                @Override
		   	                public void update(Observable o, Object arg){
		   	                	if(!CommonUtils.isStringEmpty(toSayContent, true))  {
		   	            	        MessageHelper.sendPlainTextMessageAsync(SecretChatActivity.this
		   	                    		, friendUIDForInit, toSayContent, null, 1, 0);
		   	                	}
		   	                }
		                };
		        
		        MessageHelper.sendContactMessageAsync(SecretChatActivity.this, 
		                		friendUIDForInit, cardMeta, o, 1);
	   				} 
	
	   				@Override
		   			protected void afterClickOK(EditText toSayMessageEditText) { 
	   					com.selsatec.android.ToolKits.hideInputMethod(SecretChatActivity.this, toSayMessageEditText);
	   					listAdapter.showLastItem();
	   				}
	
	   				@Override
		   			protected void doClickCancel(EditText toSayMessageEditText) {
		   				com.selsatec.android.ToolKits.hideInputMethod(SecretChatActivity.this, toSayMessageEditText);
		   			}	
	   			};	
	   	   }
  	  }
  	  //【位置】
  	  else if(requestCode == 1012) {
  		  // A location is sent only for a current friend. A null LocationMeta in the result shows
  		  // a prompt dialog instead.
  		  if(data != null) {
  			 //* 判断好友对象是否还是好友，以避免可能的双方已不能是好友状态
   			  if(MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit) == null) {
   	      			return;//若不是好友直接跳出
   	      	   }
  			  LocationMeta meta = (LocationMeta)data.getSerializableExtra("selected_location");
  			  if(meta != null) {
  				  Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> "+meta.getLocationTitle()+" ,"+meta.getLocationContent()+" ,经度："+meta.getLongitude()+"，纬度："+meta.getLatitude()+", 图片："+meta.getPrewviewImgFileName());
  				  MessageHelper.sendLocationMessageAsync(this, this.friendUIDForInit, meta, null, 1);
  			  } else { 
  				  WidgetUtils.showWithDialog(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null)); 
  			  }
  		  }
  	  }
   
      // 相册视频选择
      if (resultCode == Activity.RESULT_OK && requestCode == 188) {
         // Every picked video is sent in turn with reachedMaxRecordTime false. The picker allows
         // exactly one, so there is one item in practice.
         selectList = PictureSelector.obtainMultipleResult(data);
         for(LocalMedia item : selectList) {
             String videoFilePath = item.getPath();

             long videoDuration = item.getDuration();
             Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+ videoDuration + "ms)，存放路径为："+videoFilePath);
             new SendShortVideoProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, friendUIDForInit, null, videoFilePath, videoDuration, false, 1, 1).doSend();

          }
      } }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      // Records the raw screen point of each touch-down. An exception thrown by the view tree
      // while dispatching is logged, and the event is reported as not handled.
      if(ev.getAction() == MotionEvent.ACTION_DOWN) {
     	 floatMenuShowPoint.x = (int)ev.getRawX();
    	 floatMenuShowPoint.y = (int)ev.getRawY(); 
      }
      try {
          return super.dispatchTouchEvent(ev);
      } catch (Exception e){
          Log.w(TAG, e);
          return false;
      }
   }

    private Point floatMenuShowPoint = new Point();
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

      // Back first closes the emoji input area when it is showing. Only a second press reaches the
      // default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK
            && box.isShow()) {
         box.hideLayout();
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }
    
 
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Returning false means no options menu is shown.
      return false;
   }
 
   @Override
   protected DataFromServer queryData(String... params) {
      return null;
   }

   @Override
   protected void refreshToView(Object result) 
   {
   }

   
   /**
    * Chat type 1 goes to the base adapter. Data, avatars, resend and the secret countdown are all
    * supplied by the activity.
    */
   private class FriendChattingListAdapter extends AbstractChattingListAdapter
   {
      public FriendChattingListAdapter(Activity context,
            ListView listView, 
            String friendUid,
            int chattingType)
      {
         super(context, listView, friendUid, null, true, chattingType, 0);
      }
       
      @Override
      protected ArrayListObservable<Message> getChattingDatas() {
         // Reads the static field on every call, so a list replaced in initToFriend or
         // deInitToFriend is picked up.
         return SecretChatActivity.chattingDatas; 
      }

      @Override
      protected Bitmap getLocalAvatarBitmap() {
         return SecretChatActivity.this.avatarGetWrapper.getLocalAvatarBitmap();
      }

      @Override
      protected Bitmap getFriendAvatarBitmap() {
         return SecretChatActivity.this.avatarGetWrapper.getFriendAvatarBitmap();
      }

      @Override
      protected void HeadOnLongClick(final int position, final String nickName,final String frindid){
      }
      /**
       * Only runs when needResendFromTop is set. Content type 1 sends an image and 2 sends voice;
       * other types are ignored.
       */
      @Override
      protected void sendImageOrVoiceMessageAsyncImpl(int contentType, boolean needResendFromTop, String fileName
            , String fingerPrint) {
         if(needResendFromTop) {
            if(contentType == 1) {
               MessageHelper.sendImageMessageAsync((Activity)this.context, SecretChatActivity.this.friendUIDForInit, fileName, fingerPrint, null, 1);
            } else if(contentType == 2) {
               MessageHelper.sendVoiceMessageAsync((Activity)this.context, SecretChatActivity.this.friendUIDForInit, fileName, fingerPrint, null, 1);
            }
         }
      }

      @Override
      protected void onScrollToBottom()
      {
         if(unreadMessageBallonWrapper != null)
            unreadMessageBallonWrapper.resetUnreadCount();
      }

      @Override
      protected void reSendImpl(Message message,int position) {
    		// Resends through ReSendHelper, then drops the failed row at its position so the fresh
    		// send replaces it.
    		ReSendHelper.reSend((Activity)context, message, this.friendUID, 1);
    		SecretChatActivity.this.listAdapter.removeItem(position);
      }

      @Override
      protected void setupHeadIconForGetView(Message message, ImageView headImageView) {
          // Secret chat rows always show a fixed icon instead of the sender's avatar.
          headImageView.setImageResource(R.drawable.secretchaticon);
      }

	// 已读消息倒计时显示，到时后从本地删除
	@Override
	protected void setsecretChatTime(Message message,TextView secretChatTime,ImageView mistatic,int m) {
		// Runs for row m on every redraw. Expiry counts from the read date: 60 s by default. For
		// an incoming voice message (type 2) it is the duration from the file name plus 60, with 0
		// treated as 1. For an incoming type 6 file it is the duration from the file name plus 60.
		// For example, text read 45 s ago shows 15', and a 10 s voice message read 65 s ago shows
		// 10'.
		if(mistatic != null && message.isOutgoing()){     	   
			mistatic.setVisibility(View.VISIBLE);
			mistatic.setImageResource(R.drawable.message_send_icon_y);
		}
		
		// The row's message is replaced by the adapter's own entry at m when m is in range, so the
		// countdown applies to the object actually shown.
		List<Message> list=SecretChatActivity.this.listAdapter.getListData();  
		   if(m<list.size()) {
			   message = list.get(m); 			   
		   }
	   Log.e(TAG,"##################"+list.size());
	   List<MessageDB> cars = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+"##"+message.getFingerPrintOfProtocal()).find(MessageDB.class);

	   if (cars!=null && cars.size()>0) {  		  
		   // Type 1 records that the message was found in the database. If the row later
		   // disappears from the database, the final branch removes the message from the list.
		   message.setType(1);
		   if (message.getReaddate()>0) {
			   long time1 = message.getReaddate();
			   long time2 = System.currentTimeMillis();
			   long second = (time2 - time1) / 1000;
			   if(secretChatTime != null){   
				   secretChatTime.setVisibility(View.VISIBLE);  
				   if(mistatic != null){   
					   mistatic.setVisibility(View.VISIBLE);
					   mistatic.setImageResource(R.drawable.message_read_icon_y);
				   }				   
				   
				   int totaltime = 60;  
				   if (message.getMsgType() == 2 && !message.isOutgoing()) {
					   String fname = message.getText();
					   if (fname != null) {
						   int voiceTimeFromFileName = SendVoiceHelper.getDurationFromVoiceFileName(fname);
						   voiceTimeFromFileName = (voiceTimeFromFileName == 0 ? 1 : voiceTimeFromFileName);  
						   totaltime=voiceTimeFromFileName+60;  
					   } 
				   }  			   
				   if (message.getMsgType() == 6 && !message.isOutgoing()) {
					   FileMeta fm = FileMeta.fromJSON(message.getText());
					   if (fm != null) {
						   String fileName = fm.getFileName(); 
						   if (fileName != null) {                    	   
							   int voiceTimeFromFileName = SendVoiceHelper.getDurationFromVoiceFileName(fileName); 
							   totaltime=voiceTimeFromFileName+60;	  
						   }
					   }
				   }  
				   Log.e(TAG,"second:"+second+"#####"+"totaltime："+totaltime);   		
				   // When time is up, any popup still open for this message is closed. The stored
				   // row is deleted and the message leaves the list, so it vanishes on this same
				   // redraw.
				   if(second>totaltime){  
					   if (popupList != null && popupList.getmPopupWindow() != null && (SecretChatActivity.this.message!=null) 
							   && (SecretChatActivity.this.message.getFingerPrintOfProtocal().equals(
									   message.getFingerPrintOfProtocal())) 
							   && popupList.getmPopupWindow().isShowing()) {
						   popupList.getmPopupWindow().dismiss();
					   }					  
					   cars.get(0).delete();   
					   list.remove(message);
					   SecretChatActivity.this.listAdapter.notifyDataSetChanged();
				   }else {
					   if (message.getMsgType() == 2 && !message.isOutgoing()) {
						   String fname = message.getText();
						   if (fname != null) {
							   int voiceTimeFromFileName = SendVoiceHelper.getDurationFromVoiceFileName(fname);
							   voiceTimeFromFileName = (voiceTimeFromFileName == 0 ? 1 : voiceTimeFromFileName);  
							   secretChatTime.setText((voiceTimeFromFileName+60-second)+"'");
						   } 
					   }else if (message.getMsgType() == 6 && !message.isOutgoing()) {
						   FileMeta fm = FileMeta.fromJSON(message.getText());
						   if (fm != null) {
							   String fileName = fm.getFileName(); 
							   if (fileName != null) {                    	   
								   int voiceTimeFromFileName = SendVoiceHelper.getDurationFromVoiceFileName(fileName); 
								   secretChatTime.setText((voiceTimeFromFileName+60-second)+"'");  	  
							   }
						   }
					   }else {
						   secretChatTime.setText((60-second)+"'");  
					   }
				   }
			   }
		   }
		   else { 
			   // An incoming message of stored type 0, 7, 1, 5 or 3 without a read date gets one
			   // now, in memory only. Its countdown then starts on the next redraw.
			   if ((!message.isOutgoing()) &&  (cars.get(0).getMsgType() == 0 
					   || cars.get(0).getMsgType() == 7 
					   || cars.get(0).getMsgType() == 1
					   || cars.get(0).getMsgType() == 5
					   || cars.get(0).getMsgType() == 3)) {
				   message.setReaddate(System.currentTimeMillis());
			   }
			   if(secretChatTime != null){ 				  	   
				   secretChatTime.setVisibility(View.GONE); 
			   } 
		   } 
	   } else {  
		   // A message that was found in the database earlier but has no row now is taken off the
		   // list and its timer hidden.
		   if (message.getType() == 1 ) {
			   Log.e(TAG,"##################2");               		   
		   	   list.remove(message);
		   	   SecretChatActivity.this.listAdapter.notifyDataSetChanged();
		   	   if(secretChatTime != null){   
		   		   secretChatTime.setVisibility(View.GONE);
		   	   }
		   } 
	   	}
	   }
  }

    public void showSexChangeDialog() {
       View.OnClickListener itemsOnClick = new View.OnClickListener() {
    	   @Override
    	    public void onClick(View v) {
    		   CallSession session = SkyEngineKit.Instance().getCurrentSession();
    		   // The popup is dismissed before either choice runs. One row records a short video
    		   // under code 1005 after a permission check, and the other opens the gallery for
    		   // exactly one video under code 188.
    		   menuWindow.dismiss();
    		   switch (v.getId()) {
               case R.id.rl_male:
                  PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(SecretChatActivity.this, new Observer() {
                     @Override
                     public void update(Observable o, Object arg) {
                        startActivityForResult(IntentFactory.createShortVideoRecordActivityIntent(SecretChatActivity.this), 1005);
                     }
                  }, null);
                  break;
               case R.id.rl_female:
                  selectList = new ArrayList<>();
                  PictureSelector.create(SecretChatActivity.this)
                          .openGallery(chooseMode)
                          .theme(themeId)
                          .maxSelectNum(1)
                          .minSelectNum(1)
                          .imageSpanCount(4)
                          .selectionMode(2)
                          .previewImage(true)
                          .previewVideo(true)
                          .enablePreviewAudio(true)
                          .isCamera(false)
                          .isZoomAnim(true)
                          .enableCrop(false)
                          .compress(false)
                          .synOrAsy(true)
                          .imageEngine(GlideEngine.createGlideEngine())
                          .isGif(false)
                          .freeStyleCropEnabled(true)
                          .circleDimmedLayer(false)
                          .showCropFrame(true)
                          .showCropGrid(true)
                          .openClickSound(false)
                          .selectionMedia(selectList)
                          .withAspectRatio(3, 2)
                          .minimumCompressSize(100)// 小于100kb的图片不压缩
                          .forResult(188);
                  break;
  				}
    	   }
       };
       // Creates the popup on the first call. Both branches then show it at the bottom center of
       // the main layout.
       if(menuWindow == null)
       {
          menuWindow = new SexChangePopWindow(this, itemsOnClick);
          // 显示窗口
          menuWindow.showAtLocation((View) SecretChatActivity.this
                .findViewById(R.id.secret_chat_MainLL), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
       }
       else
       {
          // 显示窗口
          menuWindow.showAtLocation((View) SecretChatActivity.this
                .findViewById(R.id.secret_chat_MainLL), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
       }
       
    }

    private MoreUIWrapperX emojiUIWrapper = null;

    private ShowUserAvatar showUserAvatarWrapper = null;

    private int lastVisibleItemPosition = 0;

    /**
     * Updated by onScroll. Both stay -1 until the first scroll callback, and that range covers no
     * index.
     */
    int firstItem=-1;
    int ItemCount=-1;
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Sends read receipts for the last reported visible range only once scrolling has come to
        // rest.
        if ( i== SCROLL_STATE_IDLE){
           startUpdataReadMessage(firstItem,ItemCount);
           Log.e(TAG,firstItem+"##"+ItemCount+"位置");
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItem=firstVisibleItem;
        ItemCount=visibleItemCount;
       // The last row counts as visible when the first visible index plus the visible count equals
       // the total. For example, 5 + 10 with 15 rows means the end is reached, and
       // onScrollToBottom resets the unread balloon.
       if(visibleItemCount+firstVisibleItem==totalItemCount){
          if(listAdapter != null) {
             listAdapter.setLastItemVisible(true);
             listAdapter.onScrollToBottom();
          }
       }else if(listAdapter != null){
          listAdapter.setLastItemVisible(false);
       }
    }
    
    
    
    public static void setMessageShowTopTime(Message currentItem, Message preItem) {
	   	 // Only ever sets the flag to true. The first message always shows its time. A later one
	   	 // shows it only when more than 120,000 ms passed since the previous message, so a
	   	 // 3-minute gap shows the time and a 1-minute gap leaves the flag unchanged.
	   	 if(currentItem != null) {
	   		 if(preItem == null) {
	   			 currentItem.setShowTopTime(true);
	   		 } else {
	   			 long cur_itemTime = currentItem.getDate();
	   			 long pre_itemTime = preItem.getDate();
	   			 long timeDiff = cur_itemTime - pre_itemTime;
	   			 if(timeDiff > 2 * 60 * 1000) {
	   				 currentItem.setShowTopTime(true);
	   			 } 
	   		 }
	   	 }
    }

    /**
     * Unlike startUpdataReadMessage, last here is an inclusive index: first 2 and last 4 cover
     * indices 2, 3 and 4. Every matching stored row is written back, whether or not it was
     * stamped, and the receipt uses cmd 24.
     */
    private void readSendMessage(int first, int last){
        List<Message> list = SecretChatActivity.this.chattingDatas.getDataList();
        String finges = "";
         for(int i=0;i<list.size();i++) { 	
        	 if(i>=first&&i<=last&&!list.get(i).getSenderId().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
        		 List<MessageDB> cars = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+"##"+list.get(i).getFingerPrintOfProtocal()).find(MessageDB.class);
        		 if (cars!=null && cars.size()>0) { 
        			 if(cars.get(0).getReaddate() == null && (cars.get(0).getMsgType() == 0 
        				 || cars.get(0).getMsgType() == 7 	
        				 || cars.get(0).getMsgType() == 1 
        				 || cars.get(0).getMsgType() == 5))
        			 {   
    	                // Fingerprints are joined with a trailing comma, for example "a,b,". The
    	                // packet is emitted even when no fingerprint was added.
    	                finges = finges + list.get(i).getFingerPrintOfProtocal()+","; 
    	                cars.get(0).setReaddate(System.currentTimeMillis());
    	                list.get(i).setReaddate(System.currentTimeMillis()); 
        			 }
        		 	 cars.get(0).update(cars.get(0).getId());
        		 }
        	 }
         }
         
         JSONObject json = new JSONObject();
		 try {
			json.putOpt("msgFngs", finges);
		} catch (JSONException e1) {
		}

		MsgIO mi = new MsgIO();
		mi.setCmd(24);
		mi.setFrom(MyApplication.getInstances().getIMClientManager()
				.getLocalUserInfo().getId());
		mi.setTo(SecretChatActivity.this.friendUIDForInit);
		mi.setFinger(Protocal.genFingerPrint());
		mi.setChatType(7);
		mi.setContent(json.toString());
		try {
			JSONObject mJ_Socket = new JSONObject(new Gson().toJson(mi));
			// Sent on the read event with a 120-second ack timeout. The ack callback takes no
			// action.
			MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, mJ_Socket, new AckWithTimeOut(60000 * 2) {
				@Override
				public void call(Object... args) {
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
        listAdapter.notifyDataSetChanged();  

   }
/**
 * Marks incoming messages in indices first through first+last-1 (inclusive) as read. The second
 * argument is treated as a count. Example: first=10, last=5 covers indices 10 to 14. Only rows of
 * type 0, 7, 1 or 5 that have no read date yet get stamped, in both the database and memory.
 */
private void startUpdataReadMessage(int first, int last){
      // When the list is null, no receipt is sent, but the adapter still redraws.
      List<Message> list = SecretChatActivity.this.chattingDatas.getDataList();
      if (list!=null) {
          String finges = "";
          for(int i=0;i<list.size();i++) {
              if(i>=first&&i<last+first&&!list.get(i).getSenderId().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                  List<MessageDB> cars = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+"##"+list.get(i).getFingerPrintOfProtocal()).find(MessageDB.class);
                  if (cars!=null && cars.size()>0) {
                      if(cars.get(0).getReaddate() == null && (cars.get(0).getMsgType() == 0
                              || cars.get(0).getMsgType() == 7
                              || cars.get(0).getMsgType() == 1
                              || cars.get(0).getMsgType() == 5))
                      {
                          finges = finges + list.get(i).getFingerPrintOfProtocal()+",";
                          cars.get(0).setReaddate(System.currentTimeMillis());
                          list.get(i).setReaddate(System.currentTimeMillis());
                      }
                      cars.get(0).update(cars.get(0).getId());
                  }
              }
          }

          JSONObject json = new JSONObject();
          try {
              json.putOpt("msgFngs", finges);
          } catch (JSONException e1) {
          }
          MsgIO mi = new MsgIO();
          // Marks the receipt with cmd 23, while readSendMessage uses cmd 24. Both use chat type 7
          // and the same read event.
          mi.setCmd(23);
          mi.setFrom(MyApplication.getInstances().getIMClientManager()
                  .getLocalUserInfo().getId());
          mi.setTo(SecretChatActivity.this.friendUIDForInit);
          mi.setFinger(Protocal.genFingerPrint());
          mi.setChatType(7);
          mi.setContent(json.toString());
          try {
              JSONObject mJ_Socket = new JSONObject(new Gson().toJson(mi));
              MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, mJ_Socket, new AckWithTimeOut(60000 * 2) {
                  @Override
                  public void call(Object... args) {
                  }
              });
          } catch (Exception e) {
              Log.e(TAG, e.getMessage());
          }
      }
      listAdapter.notifyDataSetChanged();
   }
    public void startUpdataReadMessage(Message message){
    	// Sends a cmd 23 receipt for one message's fingerprint, with no trailing comma. No stored
    	// row or read date is touched here.
    	if(message != null) {
	  		String finges = message.getFingerPrintOfProtocal();
	  
			JSONObject json = new JSONObject();
			try {
				json.putOpt("msgFngs", finges);
			} catch (JSONException e1) {
			}
	
			MsgIO mi = new MsgIO();
			mi.setCmd(23);
			mi.setFrom(MyApplication.getInstances().getIMClientManager()
					.getLocalUserInfo().getId());
			mi.setTo(SecretChatActivity.this.friendUIDForInit);
			mi.setFinger(Protocal.genFingerPrint());
			mi.setChatType(7);
			mi.setContent(json.toString());
			try {
				JSONObject mJ_Socket = new JSONObject(new Gson().toJson(mi));
				MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, mJ_Socket, new AckWithTimeOut(60000 * 2) {
					@Override
					public void call(Object... args) {
					}
				});
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
    	 
    	 }	 
    }
    private Timer mTimer;
    // 每秒刷新一次列表，用于更新倒计时
    private void setTimerTask() {
        // Only one timer is created. It fires after 1,000 ms and then every 1,000 ms, and each
        // tick posts what=1 to doActionHandler, because the timer thread must not touch views.
        if (mTimer == null)
        { 
            mTimer = new Timer(); 
            mTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            android.os.Message message = new android.os.Message();
                            message.what =1;
                            doActionHandler.sendMessage(message);
                        }
                    },
                    1000,
                    1000); 
        }
    }
    /**
     * Nulling the timer after cancel lets setTimerTask start a new one if it is called again.
     */
    private void stopTimer()
    {
        if (mTimer != null)
        {   
            mTimer.cancel();
            mTimer = null;
        }
    }
    /**
     * Created during activity construction, so it runs on the main thread. Message 1 redraws the
     * list, and the redraw runs setsecretChatTime for each visible row.
     */
    private Handler doActionHandler= new Handler()
    {

        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                        listAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Labels and icons for the long-press popup. They must keep the same length and order.
     */
    private List<String> popupMenuItemList = new ArrayList<String>();
    private List<Integer> popupMenuItemListIcon = new ArrayList<Integer>();
     
    /**
     * A two-choice popup built on the layout passed to the base class. The two rows forward clicks
     * to the listener from showSexChangeDialog, and the cancel button closes the popup through the
     * base class listener.
     */
    private class SexChangePopWindow extends ChoiceItemPopWindow{
        private Button btn_male, btn_famale, btn_cancel;              
        public SexChangePopWindow(Activity context, View.OnClickListener itemsOnClick)
        {
	      super(context, itemsOnClick, 
	    		  R.layout.main_more_change_sex_dialog, R.id.main_more_change_sex_dialog_pop_layout);
        }

		@Override
		protected void initContentViewComponents(View mMenuView) {
            btn_male = (Button) mMenuView.findViewById(R.id.bt_male);
            btn_famale = (Button) mMenuView.findViewById(R.id.bt_female);
            btn_cancel = (Button) mMenuView.findViewById(R.id.bt_sex_cancle); 
            rl_male = (RelativeLayout)mMenuView.findViewById(R.id.rl_male);
            rl_famale = (RelativeLayout)mMenuView.findViewById(R.id.rl_female);
            iv_male=(ImageView)mMenuView.findViewById(R.id.iv_male);
            iv_famale=(ImageView)mMenuView.findViewById(R.id.iv_female);

            // 取消按钮
            btn_cancel.setOnClickListener(createCancelClickListener());

            // 设置按钮监听
            rl_male.setOnClickListener(mItemsOnClick);
            rl_famale.setOnClickListener(mItemsOnClick);

		}

        private ImageView iv_male;
        private ImageView iv_famale;

        private RelativeLayout rl_male;
        private RelativeLayout rl_famale;

    }
}
