package com.renvovan.rainbowchat.logic.chat_friend;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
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
 * 与好友聊天的主界面。
 *
 */
public class FriendChatting1Activity extends DataLoadableActivity implements AbsListView.OnScrollListener {
	private static final String TAG = "FriendChatting1Activity";

	public static KJChatKeyboard box;
	private static final int lineSize = 30;

	private boolean face = false;
	private Context context;
	private int themeId;
	private Boolean ispause = false;

	// 聊天消息数据
	public static ArrayListObservable<Message> chattingDatas = null;
	// 引用消息功能辅助Bean实例
	public static Message messageReply;
	private List<String> popupMenuItemList = new ArrayList<String>();
	private List<Integer> popupMenuItemListIcon = new ArrayList<Integer>();
	private boolean firstInit = true;
	private int lastVisibleItemPosition = 0;
	private PopupList popupList;
	private PopupWindow popupWindow;
	private String startTime = "";
	private String endTime = "";
	private boolean showNewMsg = false;
	private FriendChattingListAdapter listAdapter;
	private int currentPage = 1;
	private Boolean isMultiple = false;
	private ArrayList<String> multiplelist = new ArrayList<>();
	private Button btnBack;
	private Boolean disconnect=false;

	private Button btnOpenPlusFunctions;
	private Button btnSend;
	private Button btnSendImage;
	private ImageView iv_usericon;
	private ImageView iv_video;
	private ImageView iv_voice;
	private ListView listView;
	private LinearLayout ll_finish;
	private ProgressBar loadInfo;
	private LinearLayout loadLayout;
	private RosterElementEntity1 localUserInfo;
	private String mSeqId;
	private String mSeqIdSS;
	private TextView tv_cancelmultiple;
	private TextView viewLiveStatus;
	private TextView viewNickName;
	private final int CONTEXT_MENU_ID_COPY = 1;
	private Point floatMenuShowPoint = new Point();
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private Button btnSeeMore;
	private Button btnSendVoice;
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper;
	private SendImageWrapper menuWindowForSendPic;
	private SendVoiceDialog sendVoiceDialog;
	private LinearLayout layoutChattingRoot;
	private String friendUIDForInit;
	private boolean startupRealTimeVoiceBeCallingForInit;
	private long startupRealTimeVoiceBeCallingTimeForInit;
	private Observer chattingDatasObserver;
	private Observer afterSuccesObs = null;
	private Observer afterSearchChatObs = null;
	private Observer afterDownChatObs = null;
	private Observer afterFailObs = null;
	private Boolean isSoclle;
	private AvatarGetWrapper avatarGetWrapper;
	private Observer friendsLiveStatusChangeObs;
	private FrameLayout layoutbottomContent;
	private MoreUIWrapperX moreUIWrapper;
	private TextView tv_remark;
	private FriendInfo friendRee;
	private String friendtype = "1";
	private GiftsToolsPopupWindow giftsToolsPopupWindow;
	private Observer receivedGiftObserverForCommonUI;
	private IRealTimeVoiceWrapper realTimeVoiceWrapper;
	private Observer realTimeVoiceChatRequestObserver;
	private Observer viodeoChatRequestObserver;
	private Observer fileStatusChangedObserver;
	private BroadcastReceiver locationMsgPreviewImgUploadedBR;
	private ShowUserAvatar showUserAvatarWrapper;
	private boolean tryGetAvatarFromServer = false;
	private boolean friendInfo = false;
	int firstItem = -1;
	private SexChangePopWindow menuWindow = null;
	private int chooseMode = PictureMimeType.ofVideo();
	private List<LocalMedia> selectList = new ArrayList<>();
	private int maxnumber = 2000;

	public FriendChatting1Activity(){
		btnSeeMore = null;
		btnSendVoice = null;

		unreadMessageBallonWrapper = null;
		menuWindowForSendPic = null;

		sendVoiceDialog = null ;

		layoutChattingRoot = null;

		friendUIDForInit = null;
		startupRealTimeVoiceBeCallingForInit = false;
		startupRealTimeVoiceBeCallingTimeForInit = 0;

		chattingDatasObserver = null;

		isSoclle = false;

		avatarGetWrapper = null;
		// These observers are created once per instance, so the same objects are registered and
		// unregistered across every resume and pause.
		friendsLiveStatusChangeObs = createFriendsLiveStatusChangeObs();
		layoutbottomContent = null;
		moreUIWrapper = null;
		tv_remark = null;
		friendRee = null;
		giftsToolsPopupWindow = null;
		receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(this);
		realTimeVoiceWrapper = null;
		realTimeVoiceChatRequestObserver = null;
		viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
		fileStatusChangedObserver = createFileStatusChangedObserver();
		locationMsgPreviewImgUploadedBR = null;

		showUserAvatarWrapper = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册收到礼物的观察者
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);
		if(giftsToolsPopupWindow != null) giftsToolsPopupWindow.forParentResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turned off while this screen is in front and turned back on in onPause.
		MyApplication.getInstances().getIMClientManager().setMessageNoti(false);
		// 获取聊天的好友信息
		friendRee = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
		if (friendRee == null){
			if (localUserInfo != null && localUserInfo.getId() != null){
				// 好友列表中没有时，从本地数据库中查找
				List<FriendInfoDB> friendInfoDBList = LitePal.where("useridfriendid = ?",localUserInfo.getId()+friendUIDForInit).find(FriendInfoDB.class);
				if (friendInfoDBList != null && friendInfoDBList.size()>0){
					FriendInfoDB friendInfoDB = friendInfoDBList.get(0);
					if (friendInfoDB.getFrblack() != null){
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
					}
				}else {
					// No local row at all: tell the user this is no longer a friend, and close the
					// chat when the prompt is dismissed.
					new AlertDialog.Builder(this).setTitle($$(R.string.general_prompt))
							.setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), friendUIDForInit))
							.setPositiveButton($$(R.string.general_got_it), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// 好友已不存在，直接退出聊天界面
							finish();
						}
					}).show();
				}
			}
		}
		// 刷新好友头像
		avatarGetWrapper = new AvatarGetWrapper(this, friendUIDForInit);
		avatarGetWrapper.refreshAvatar(false);

		// * 记录当前正在前台聊天的好友uid（方便来消息时的辨别）
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(friendUIDForInit);

		// 视频、实时语音聊天请求的监听
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(viodeoChatRequestObserver);
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(realTimeVoiceChatRequestObserver);

		// 文件收/发等状态回调
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(fileStatusChangedObserver);

		// 持有唤醒锁
		wakeLock.acquire();

		// 重置该好友的提醒数
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(4, friendUIDForInit, 0, true);

		// 刷新好友在线状态的显示
		refreshLiveStatusUIAuto();

		if(friendRee!=null) {
			if (friendRee.getUserFriendAlias() != null) {
				viewNickName.setText(friendRee.getUserFriendAlias());
			} else {
				viewNickName.setText(friendRee.getUserNickname());
			}

			if (friendRee.getRemarks()!=null) {
				tv_remark.setText(friendRee.getRemarks());
			}
		}

		// 查询与该好友的关系类型
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataFromServer dtoKFRelId = HttpRestHelper.submitgetRelation(friendUIDForInit);
				// Checking for "code" in the raw text first means JSON parsing is only attempted
				// on a body that mentions that key.
				if(dtoKFRelId != null && dtoKFRelId.getReturnValue() != null && dtoKFRelId.getReturnValue().toString().contains("code")
				){
					JSONObject osonData = JSONObject.parseObject(dtoKFRelId.getReturnValue().toString());
					String code = osonData.getString("code");
					osonData.getString("msg");
					String data = osonData.getString("data");
					if (code.equals("200") && data != null){
						friendtype = data;
					}
				}
			}
		}).start();
		// Only after a pause has happened. On the first resume the avatar comes from
		// AvatarGetWrapper; later resumes reload it through Glide with the authorization header
		// and fall back to the default icon.
		if (ispause){
			if(friendRee!=null&& friendRee.getUserFaceUrl()!=null) {
				String avatarFileName = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(),
						friendRee.getId(), friendRee.getUserFaceUrl());
				GlideUrl glideUrl = new GlideUrl(avatarFileName,
						new LazyHeaders.Builder()
								.addHeader("authorization", MyApplication.AVATAR_TOKEN)
								.build());
				Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).transform(new RoundedCorners(7)).into(iv_usericon);
			}else {
				iv_usericon.setImageResource(R.drawable.gerenicon);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.getInstances().getIMClientManager().setMessageNoti(true);
		this.friendInfo = true;
		// Marks that a pause happened, so the next onResume also reloads the avatar through Glide.
		this.ispause = true;
		if (this.sendVoiceDialog != null)
			sendVoiceDialog.dismiss();
		// Passes true here and false in onDestroy, so the adapter can tell a pause apart from a
		// final teardown.
		if(this.listAdapter != null) this.listAdapter.forParentDestraoy(true);
		// * 清除正在前台聊天的好友uid（已退出当前聊天界面）
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);

		// 移除视频、实时语音聊天请求的监听
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(null);

		// 文件收/发等状态回调
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);

		// 释放唤醒锁
		wakeLock.release();
		if(sendVoiceDialog!=null){
			sendVoiceDialog.hide();
		}
	}

	@Override
	protected void onDestroy() {
		// * 释放头像bitmap对象
		avatarGetWrapper.releaseAvatarBitmap();

		// * 清除引用消息的辅助Bean实例
		if(messageReply != null)
			messageReply = null;

		// * 停止实时语音
		realTimeVoiceWrapper.stopNoConfirm(true);

		if(sendVoiceDialog!=null){
			sendVoiceDialog.dismiss();
		}

		if(listAdapter != null){
			listAdapter.forParentDestraoy(false);
		}

		this.deInitToFriend(this.friendUIDForInit);

		// 移除收到礼物的观察者
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);
		if(giftsToolsPopupWindow != null) giftsToolsPopupWindow.forParentPause();

		// 解绑
		BroadcastToolKits.locationMsgPreviewImgUploaded_UNREGISTER(this, locationMsgPreviewImgUploadedBR);

		// Any exception from unregistering is ignored, and the field is always nulled afterwards.
		try {
			//解绑广播
			if (broadcastReceiver != null){
				unregisterReceiver(broadcastReceiver);
			}
			broadcastReceiver = null;
		}catch (Exception E){
		}

		// chattingDatas is static, so it is emptied here to keep this chat's messages out of the
		// next chat screen.
		if(chattingDatas != null && chattingDatas.getDataList() != null) {
			chattingDatas.getDataList().clear();
		}
		super.onDestroy();
	}

	@Override
	protected void initDataFromIntent() {
        //获取意图传进来的聊天参数
		ArrayList<Object> mParameter = IntentFactory.parseChatIntent(getIntent());
		this.friendUIDForInit = (String)mParameter.get(0);
		// Unboxing these casts throws if the intent carries null at index 1 or 2.
		this.startupRealTimeVoiceBeCallingForInit = (Boolean)mParameter.get(1);
		this.startupRealTimeVoiceBeCallingTimeForInit = (Long)mParameter.get(2);
		//消息seqId
		this.mSeqId = (String) mParameter.get(4);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a true "dissconnectMessage" extra triggers a reload of the chat messages, with
			// four null arguments and "0" after the friend uid. The list is refreshed on every
			// broadcast.
			if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("dissconnectMessage")){
				FriendChatting1Activity.this.disconnect = true;
				new QueryFriendChatMsgAsync(context, FriendChatting1Activity.this.afterFailObs, FriendChatting1Activity.this.afterSuccesObs, null).execute(new String[] {
						FriendChatting1Activity.this.friendUIDForInit, null, null, null, null, "0"});
			}
			if (listAdapter != null){
				listAdapter.notifyDataSetChanged();
			}
		}
	};
}
