/*
 * Drives a one-to-one chat screen with a single friend, whose uid is read from the launching
 * intent. Message rows live in the static chattingDatas list. initToFriend fills that list from
 * the messages provider and watches it through chattingDatasObserver, and the inner
 * FriendChattingListAdapter reads the same field to draw rows; deInitToFriend and onDestroy detach
 * and clear it. Sending goes through MessageHelper, processor classes and socket emits, and
 * history is paged by seqId, first from the local ChatHistoryTable and otherwise through async
 * queries whose results land in the afterSuccesObs, afterSearchChatObs and afterDownChatObs
 * observers. Scroll and layout callbacks mark incoming messages read and report a sysdate window
 * (startTime, endTime) to the server. initViews needs the friend uid set by initDataFromIntent,
 * and onResume must follow initViews, because it acquires the wake lock and registers the
 * voice-request observer that initViews creates.
 */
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.OnOperationListener;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.emoji.bean.Faceicon;
import com.renvovan.rainbowchat.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.ToolKits;
import java.io.File;
import java.util.Observable;
import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Build;
import android.widget.AdapterView;
import androidx.appcompat.widget.AppCompatTextView;
import com.selsatec.android.VoicePlayer;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.framework.dto.DataFromClient;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.bean.BigGroupMSG;
import com.renvovan.rainbowchat.bean.MsgIO;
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
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.soundrecording.SoundActivity;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.TimeToolKitLocal;
import java.util.Collections;
import java.util.Iterator;
import net.x52im.mobileimsdk.server.protocal.Protocal;
import android.text.TextUtils;
import android.text.InputFilter;
import com.renvovan.rainbowchat.bean.walletConfig;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.wallet.paymentPasswordActivity;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import java.util.Arrays;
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
import java.io.IOException;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvovan.rainbowchat.bean.FIconUrlDB;
import com.renvovan.rainbowchat.network.http.async.QueryFriendChatMsg1Async;
import android.widget.EditText;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.luck.picture.lib.PictureSelector;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseResultConfirm;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.luck.picture.lib.config.PictureConfig;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.forward.ForwardGroupAdapter;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.ViewGroup;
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
 * 与好友聊天的主界面。
 *
 */
public class FriendChatting1Activity extends DataLoadableActivity implements AbsListView.OnScrollListener {
	private static final String TAG = "FriendChatting1Activity";

	/**
	 * Public and static, and reassigned in every initViews, so it points at the input keyboard of
	 * the most recently created chat screen; the listeners set on it here capture this activity.
	 */
	public static KJChatKeyboard box;
	private static final int lineSize = 30;

	/**
	 * Tracks whether the emoji panel was opened by the emoji button, so the next tap on that
	 * button closes it instead; the other paths that hide the panel leave this flag as it is.
	 */
	private boolean face = false;
	private Context context;
	private int themeId;
	/**
	 * Becomes true on the first onPause and stays true; onResume reloads the header avatar only
	 * once this is set.
	 */
	private Boolean ispause = false;

	// 聊天消息数据
	public static ArrayListObservable<Message> chattingDatas = null;
	// 引用消息功能辅助Bean实例
	public static Message messageReply;
	/**
	 * Parallel lists of labels and icons for the long-press popup: entry i in one list matches
	 * entry i in the other, so every add or remove in the long-press handler touches both lists at
	 * the same index. The lists are shared by all presses and are edited in place.
	 */
	private List<String> popupMenuItemList = new ArrayList<String>();
	private List<Integer> popupMenuItemListIcon = new ArrayList<Integer>();
	/**
	 * Lets the list's layout listener do its one-time read marking only on the first layout;
	 * onScroll also skips its read tracking while this is still true.
	 */
	private boolean firstInit = true;
	/**
	 * First visible position seen by the previous onScroll call; comparing it with the new one
	 * tells onScroll whether the list moved down (larger value) or up.
	 */
	private int lastVisibleItemPosition = 0;
	private PopupList popupList;
	private PopupWindow popupWindow;
	/**
	 * Bounds of the window of incoming messages reported as read, held as sysdate strings; an
	 * empty string means the bound isn't set yet. startUpdataReadMessage clears both after the
	 * server acknowledges the values it sent.
	 */
	private String startTime = "";
	private String endTime = "";
	/**
	 * Set when the unread bubble is tapped or the shared list changes with update data; once the
	 * bottom is visible, onScroll refreshes the read window from the visible rows, reports it and
	 * resets this flag.
	 */
	private boolean showNewMsg = false;
	private FriendChattingListAdapter listAdapter;
	private int currentPage = 1;
	/**
	 * True while the list is in multi-select mode; the adapter's multiple() shows row checkboxes
	 * only when it is set.
	 */
	private Boolean isMultiple = false;
	/**
	 * Ids of the messages ticked in multi-select mode, filled and emptied by the row checkbox
	 * listener. Starting or ending the mode assigns a new list instead of clearing this one, so a
	 * list already handed to the forward adapter keeps its contents.
	 */
	private ArrayList<String> multiplelist = new ArrayList<>();
	private Button btnBack;
	/**
	 * Set when a status broadcast reports a disconnect; afterSuccesObs then trims the list to its
	 * newest 30 messages. appendDate resets it so paging upward keeps everything it loads.
	 */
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
	/**
	 * Sequence id taken from the launching intent; null, the text "null" and the empty string all
	 * count as no id. With no id, neither the search around a message nor the forward fetch on
	 * reaching the bottom runs.
	 */
	private String mSeqId;
	/**
	 * Sequence id of the last message returned by the search around mSeqId; onScrollToBottom looks
	 * for this message to find where a gap before newer messages begins.
	 */
	private String mSeqIdSS;
	private TextView tv_cancelmultiple;
	private TextView viewLiveStatus;
	private TextView viewNickName;
	private final int CONTEXT_MENU_ID_COPY = 1;
	/**
	 * Raw screen coordinates of the latest finger-down, written in dispatchTouchEvent.
	 */
	private Point floatMenuShowPoint = new Point();
	private PowerManager powerManager = null;
	/**
	 * Full wake lock built in initViews, acquired in each onResume and released in each onPause;
	 * the calls must stay paired, because releasing a lock that isn't held throws.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private Button btnSeeMore;
	private Button btnSendVoice;
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper;
	private SendImageWrapper menuWindowForSendPic;
	private SendVoiceDialog sendVoiceDialog;
	private LinearLayout layoutChattingRoot;
	/**
	 * Uid of the friend this screen chats with, read from position 0 of the intent parameters; it
	 * keys the message list, the local database lookups, the avatar and every message sent.
	 */
	private String friendUIDForInit;
	/**
	 * Set from the intent when the screen is opened for an incoming voice call; initViews compares
	 * the call time in the next field with the current time to decide whether the request is still
	 * live.
	 */
	private boolean startupRealTimeVoiceBeCallingForInit;
	private long startupRealTimeVoiceBeCallingTimeForInit;
	/**
	 * Watches chattingDatas; attached at the end of initToFriend and removed in deInitToFriend.
	 */
	private Observer chattingDatasObserver;
	/**
	 * Callbacks handed to the async history queries. They are built only in the branch of
	 * initToFriend where the friend is in the in-memory list or no local user id is known; in the
	 * other branch they stay null when those queries run.
	 */
	private Observer afterSuccesObs = null;
	private Observer afterSearchChatObs = null;
	private Observer afterDownChatObs = null;
	private Observer afterFailObs = null;
	/**
	 * Set after a search or a downward fetch has positioned the list; onScrollToBottom acts only
	 * while it is true and clears it first, so one bottom scroll triggers at most one forward
	 * check.
	 */
	private Boolean isSoclle;
	private AvatarGetWrapper avatarGetWrapper;
	private Observer friendsLiveStatusChangeObs;
	private FrameLayout layoutbottomContent;
	private MoreUIWrapperX moreUIWrapper;
	private TextView tv_remark;
	private FriendInfo friendRee;
	/**
	 * Relation to the friend as returned by the relation query in onResume; starts as "1". The
	 * secret-chat panel action opens the secret chat for "1" and shows a toast for "-2".
	 */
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
	/**
	 * First visible list position from the last onScroll; onScrollStateChanged treats 0 together
	 * with an idle state as reaching the top, where the loading header sits.
	 */
	int firstItem = -1;
	private SexChangePopWindow menuWindow = null;
	/**
	 * Media kind for the gallery picker opened from the short-video sheet: videos only.
	 */
	private int chooseMode = PictureMimeType.ofVideo();
	private List<LocalMedia> selectList = new ArrayList<>();
	/**
	 * Largest red-packet amount accepted by the amount field; starts at 2000 and is replaced by
	 * the limit from the wallet config when the red-packet popup opens.
	 */
	private int maxnumber = 2000;

	/**
	 * Only objects that need nothing but this activity are built here: the gift observer must
	 * exist before onCreate registers it, and the video-request and file-status observers before
	 * onResume does. Fields that need views or the friend uid, such as the real-time voice wrapper
	 * and its observer, stay null until initViews.
	 */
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
		// The gift observer set right after super.onCreate is cleared again in onDestroy, so gift
		// events reach this screen only while it exists.
		super.onCreate(savedInstanceState);
		// 注册收到礼物的观察者
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);
		if(giftsToolsPopupWindow != null) giftsToolsPopupWindow.forParentResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Message notifications stay off while this screen is in front; onPause turns them back
		// on.
		MyApplication.getInstances().getIMClientManager().setMessageNoti(false);
		// 获取聊天的好友信息
		friendRee = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
		// When the in-memory friends list has no entry, the friend is looked up in LitePal by the
		// key made of the local user id followed by the friend uid, e.g. "12" and "34" give
		// "1234". If a row exists but has no frblack value, friendRee stays null and no dialog is
		// shown.
		if (friendRee == null){
			if (localUserInfo != null && localUserInfo.getId() != null){
				// 好友列表中没有时，从本地数据库中查找
				List<FriendInfoDB> friendInfoDBList = LitePal.where("useridfriendid = ?",localUserInfo.getId()+friendUIDForInit).find(FriendInfoDB.class);
				if (friendInfoDBList != null && friendInfoDBList.size()>0){
					FriendInfoDB friendInfoDB = friendInfoDBList.get(0);
					// A row with frblack set is rebuilt into a FriendInfo marked offline and
					// black; because the black flag is true, doRealtimeVoiceChat and
					// doRealtimeVideoChat refuse to call this friend.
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
					// No stored row at all: the dialog names the uid, and its only button ends the
					// screen.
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
		// A new wrapper is built on every resume; the adapter reads both avatar bitmaps from
		// whichever wrapper is current, and onDestroy releases that one, so onDestroy relies on
		// onResume having run at least once.
		avatarGetWrapper.refreshAvatar(false);

		// * 记录当前正在前台聊天的好友uid（方便来消息时的辨别）
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(friendUIDForInit);

		// 视频、实时语音聊天请求的监听
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(viodeoChatRequestObserver);
		// The voice-request observer registered here is created in initViews, as is the wake lock
		// acquired below, so onResume must follow initViews. Each registration in this method is
		// undone in onPause.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(realTimeVoiceChatRequestObserver);

		// 文件收/发等状态回调
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(fileStatusChangedObserver);

		// 持有唤醒锁
		wakeLock.acquire();

		// 重置该好友的提醒数
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(4, friendUIDForInit, 0, true);

		// 刷新好友在线状态的显示
		refreshLiveStatusUIAuto();

		// The friend's alias, when present, wins over the nickname for the header title; remarks
		// are shown only when non-null.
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
				// Runs on a background thread. Only a reply whose text contains "code" is parsed,
				// and friendtype changes only when code is "200" and data is present; otherwise it
				// keeps its previous value.
				DataFromServer dtoKFRelId = HttpRestHelper.submitgetRelation(friendUIDForInit);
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
		// Only after the screen has been paused is the header avatar reloaded here; before that,
		// initToFriend loads it.
		if (ispause){
			if(friendRee!=null&& friendRee.getUserFaceUrl()!=null) {
				String avatarFileName = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(),
						friendRee.getId(), friendRee.getUserFaceUrl());
				// The avatar URL from AvatarHelper is loaded with an authorization header carrying
				// AVATAR_TOKEN, shown with corners rounded by 7 pixels, and the default icon is
				// used both while loading and on failure.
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
		// Notifications are turned back on because this screen is no longer in front.
		MyApplication.getInstances().getIMClientManager().setMessageNoti(true);
		this.friendInfo = true;
		// From now on, onResume reloads the header avatar.
		this.ispause = true;
		if (this.sendVoiceDialog != null)
			sendVoiceDialog.dismiss();
		if(this.listAdapter != null) this.listAdapter.forParentDestraoy(true);
		// * 清除正在前台聊天的好友uid（已退出当前聊天界面）
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);

		// 移除视频、实时语音聊天请求的监听
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);
		// These mirror the registrations in onResume, so these callbacks stop reaching a screen
		// that isn't visible.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestObserver(null);

		// 文件收/发等状态回调
		MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);

		// 释放唤醒锁
		wakeLock.release();
		if(sendVoiceDialog!=null){
			sendVoiceDialog.hide();
		}
	}

	/**
	 * Tear-down assumes onResume ran, because avatarGetWrapper is first created there, and that
	 * initViews ran, because realTimeVoiceWrapper is created there.
	 */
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

		// deInitToFriend fetches the provider's list for this uid, stores it in the static field
		// and removes this screen's observer from it; the clear at the end of this method then
		// empties that same list.
		this.deInitToFriend(this.friendUIDForInit);

		// 移除收到礼物的观察者
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);
		if(giftsToolsPopupWindow != null) giftsToolsPopupWindow.forParentPause();

		// 解绑
		BroadcastToolKits.locationMsgPreviewImgUploaded_UNREGISTER(this, locationMsgPreviewImgUploadedBR);

		// Wrapped because the platform throws when unregistering a receiver that isn't registered;
		// a failure here is ignored so the rest of the tear-down still runs.
		try {
			//解绑广播
			if (broadcastReceiver != null){
				unregisterReceiver(broadcastReceiver);
			}
			broadcastReceiver = null;
		}catch (Exception E){
		}

		// Empties the data list of the object deInitToFriend placed in the static field, so these
		// rows don't stay in memory after the screen closes.
		if(chattingDatas != null && chattingDatas.getDataList() != null) {
			chattingDatas.getDataList().clear();
		}
		super.onDestroy();
	}

	@Override
	protected void initDataFromIntent() {
        //获取意图传进来的聊天参数
		ArrayList<Object> mParameter = IntentFactory.parseChatIntent(getIntent());
		// Parameters are positional: 0 is the friend uid, 1 whether the screen was opened for an
		// incoming voice call, 2 the time of that call in milliseconds and 4 the seqId to jump to;
		// index 3 isn't read. The casts throw if a value has another type.
		this.friendUIDForInit = (String)mParameter.get(0);
		this.startupRealTimeVoiceBeCallingForInit = (Boolean)mParameter.get(1);
		this.startupRealTimeVoiceBeCallingTimeForInit = (Long)mParameter.get(2);
		//消息seqId
		this.mSeqId = (String) mParameter.get(4);
	}

	/**
	 * Receives the "chatMessageStatusChange" action registered in initViews. Any such broadcast
	 * redraws the list; when the extras carry dissconnectMessage set to true, disconnect is marked
	 * and the newest page is requested with afterSuccesObs, which then keeps only the newest 30
	 * messages.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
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

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.chatting_list_view);
        context = this;
        themeId = R.style.picture_default_style;
        // Labels are added in the same order as the icons below, so index i of one list pairs with
        // index i of the other.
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
        // Registered here and unregistered in onDestroy.
        IntentFilter intentFilter=new IntentFilter("chatMessageStatusChange");
        //注册广播接收器
        registerReceiver(broadcastReceiver,intentFilter);
        localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

        box = (KJChatKeyboard) findViewById(R.id.chat_msg_input_box);
        box.setOnOperationListener(new OnOperationListener() {
            @Override
            public void send(String content) {
                List<Emojicon> mList = DisplayRules.getAllByType();

                for (Emojicon bean : mList) {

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

                // A picked emoji is appended to the input as its display value, so it goes out as
                // part of the text when a send button is used.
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
        // Starting a video call: while a call session exists and reports "onConnected", a toast
        // says whether a voice or a video call is already running and nothing else happens.
        // Otherwise, once camera and microphone permission are granted, the group-call flag is
        // cleared and doRealtimeVideoChat runs.
        ToolKits.fastClickChecked(iv_video, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallSession session = SkyEngineKit.Instance().getCurrentSession();

                if (session != null && session.getConnectionstatus().equals("onConnected")){
                    if (session.isAudioOnly()){
                        Toast.makeText(FriendChatting1Activity.this,getString(R.string.voicecontent2),Toast.LENGTH_SHORT).show();
                    }else {
                        //视频
                        Toast.makeText(FriendChatting1Activity.this,getString(R.string.videocontent1),Toast.LENGTH_SHORT).show();
                    }
                }else {
                    PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChatting1Activity.this,new Observer(){
                        @Override
                        public void update(Observable observable, Object data) {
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
                // Same busy check as the video button, but the granted path starts an audio-only
                // call through doRealtimeVoiceChat.
                CallSession session =   SkyEngineKit.Instance().getCurrentSession();
                if (session != null && session.getConnectionstatus().equals("onConnected")){
                    Log.e(TAG,"拨打语音忙线");
                    if (session.isAudioOnly()){
                        Toast.makeText(FriendChatting1Activity.this,getString(R.string.voicecontent2),Toast.LENGTH_SHORT).show();
                    }else {
                        //视频
                        Toast.makeText(FriendChatting1Activity.this,getString(R.string.videocontent1),Toast.LENGTH_SHORT).show();
                    }

                }else {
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
        // The small spinner added as a list header marks that older history may follow; the paging
        // code removes it once no earlier messages exist. Because it is a header, each list
        // position is one more than the matching data index.
        loadLayout.setGravity(Gravity.CENTER);
        loadInfo = new ProgressBar(this,null, android.R.attr.progressBarStyleSmall);
        loadLayout.addView(loadInfo, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(loadLayout);
        listView.setOnScrollListener(this);
        // initListViewAndAdapter must run before initToFriend, since initToFriend binds data to
        // listAdapter and attaches its observer to the list created or replaced here.
        initListViewAndAdapter();

        //初始化聊天好友相关信息
        initToFriend();

        //** 本地实现实时通信常用方法 “start” ******************************************************/
        realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);
        // 专门一个Observer对象（起到回调作用，当收到对方的实时语音聊天请求时会被调用）
        realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(this
                , realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr()
                , realTimeVoiceWrapper);
        // Opened from a call notification: if more than 26000 ms have passed since the call time,
        // the request counts as expired and a dialog offers to send a canned text reply; e.g. a
        // call at t opened at t + 30000 gets the dialog, one opened at t + 20000 is handled as
        // live. A live request invokes the voice-request observer directly with the friend uid, as
        // if it had just arrived.
        if(startupRealTimeVoiceBeCallingForInit) {
            //* 超时提示
            if(System.currentTimeMillis() - startupRealTimeVoiceBeCallingTimeForInit > 26000L) {
                new AlertDialog.Builder(this)
                    .setTitle($$(R.string.general_prompt))
                    .setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
                    .setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the canned reply as a plain text message, with no callback
                                // and resource type 0.
                                sendPlainTextMessageImpl($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null, 0);
                            }
                        })
                        .setNegativeButton($$(R.string.general_cancel), null)
                        .show();
                }
            // 未超时，将其作为实时语音被邀请处理
            else {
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
        // The lock is only created here; onResume acquires it and onPause releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Rainbowchat:My Lock");

        // The function panel must exist before initListeners, whose panel handlers call
        // moreUIWrapper.
        initChatFunctionsUI();
        initBroadCastReciever();

        // Turns off the base class's load on create; queryData and refreshToView are empty here,
        // and this screen loads its history itself.
        setLoadDataOnCreate(false);
    }

	@Override
	protected void initListeners()
	{
		// Tapping the live status, the nickname or the see-more button opens the friend's profile
		// through QueryFriendInfo.
		View.OnClickListener goFriendsInfo = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new QueryFriendInfo(FriendChatting1Activity.this).execute(friendUIDForInit, 2);
			}
		};
		viewLiveStatus.setOnClickListener(goFriendsInfo);
		ToolKits.fastClickChecked(viewNickName, goFriendsInfo);
		ToolKits.fastClickChecked(btnSeeMore, goFriendsInfo);

		ToolKits.fastClickChecked(btnSend, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The 800 limit counts the text after trimming; within the limit,
				// doSendTextMessage checks again and also skips empty input.
				if(box.getEditTextBox().getText().toString().trim().length() > 800){
					Toast.makeText(FriendChatting1Activity.this, getResources().getString(R.string.box_text_limit), Toast.LENGTH_LONG).show();
				}else {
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

		// Leaving multi-select without forwarding: every row's flag is cleared, the selection list
		// is replaced, and the back button and normal input bar return.
		tv_cancelmultiple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnBack.setVisibility(View.VISIBLE);
				tv_cancelmultiple.setVisibility(View.GONE);
				isMultiple = false;
				multiplelist = new ArrayList<>();
				for (Message message : chattingDatas.getDataList()){
					message.setMultiple(false);
				}
				listAdapter.notifyDataSetChanged();
				box.getRl_bottom().setVisibility(View.VISIBLE);
				box.getRl_multipleforward().setVisibility(View.GONE);
			}
		});

		box.getBt_moremultiple().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens with an empty selection. The forward sheet opens only on API
				// level 23 and above, while the selection mode is left and reset on every level.
				if(multiplelist != null && multiplelist.size() > 0){

					if (Build.VERSION.SDK_INT >= 23) {
						myForwardPopupWindowMore(multiplelist);
					}
					btnBack.setVisibility(View.VISIBLE);
					tv_cancelmultiple.setVisibility(View.GONE);
					isMultiple = false;
					
					// A new list is assigned rather than clearing the old one, because the forward
					// adapter created just above holds the old list.
					multiplelist = new ArrayList<>();
					for (Message message : chattingDatas.getDataList()){
						message.setMultiple(false);
					}
					listAdapter.notifyDataSetChanged();
					box.getRl_bottom().setVisibility(View.VISIBLE);
					box.getRl_multipleforward().setVisibility(View.GONE);

				}
			}
		});

		ToolKits.fastClickChecked(btnSendImage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listAdapter.showLastItem();
				menuWindowForSendPic.showChoice();
			}
		});

		ToolKits.fastClickChecked(btnSendVoice, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallSession session = SkyEngineKit.Instance().getCurrentSession();
				if (session != null && session.getConnectionstatus().equals("onConnected")) {
					if (session.isAudioOnly()) {
						Toast.makeText(FriendChatting1Activity.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(FriendChatting1Activity.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
					}
				}
				else {
					// Voice message: the same call-busy check applies; after microphone permission
					// any voice playing in the list is stopped, the list jumps to the bottom, and
					// the recording screen opens with the friend uid, the friend chat type and
					// type 0.
					PermissionManager.requestPermission_RECORD_AUDIO(FriendChatting1Activity.this, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							listAdapter.stopPlaying();
							listAdapter.showLastItem();
							startActivity(new Intent(FriendChatting1Activity.this,
									SoundActivity.class).putExtra("friendUid", friendUIDForInit)
									.putExtra("usedFor", Const.CHAT_TYPE_FREIDN$CHAT)
									.putExtra("type", 0));
						}
					}, null);
				}
			}
		});

		// Panel listeners are set here, after initViews has built moreUIWrapper.
		initChatFunctionsLisnter();

		// Long-press opens an action menu for a message. Nothing happens without a friend record;
		// the menu appears only for messages with send status 1 whose type is neither 4 nor 90,
		// and only outside multi-select mode. The handler returns true on every path, so the press
		// never falls through to a click.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int i, long l) {

				if(friendRee == null){
					return true;
				}

				view.getId();
				// The loading header occupies position 0, so a press at position i refers to data
				// index i - 1; e.g. the third message row, at position 3, is index 2.
				int indexAdjust = (listView.getHeaderViewsCount() > 0?(i-1):i);

				if(listAdapter.checkIndexValid(indexAdjust)){

					Message msgRow = listAdapter.getListData().get(indexAdjust);

					List<Message> dataList = FriendChatting1Activity.chattingDatas.getDataList();

					final Message imgeMessage = msgRow;
					if((msgRow != null && msgRow.getSendStatus() == 1) && (msgRow != null && msgRow.getMsgType() != 4 && msgRow.getMsgType() != 90) && (friendRee != null && !isMultiple)){

						JSONObject extra = JSONObject.parseObject(imgeMessage.getExtra());
						if(extra != null){
							// A message whose extra holds sysdate "0" gets no menu; the red-packet
							// message that myRedPacketPopupWindow stores locally is built with
							// sysdate 0.
							if(!(extra.get("sysdate") == null)){
								if(String.valueOf(extra.get("sysdate")).equals("0")){
									return true;
								}
							}
						}

						// Earlier presses may have removed withdraw, copy or delete from the
						// shared lists, so each missing entry is appended again, label and icon
						// together, and each press starts from the full set. Re-added entries go
						// to the end, so the menu order can differ from the initial order.
						int withdrawIndex = -1;
						for(int x=0;x<popupMenuItemList.size();x++){
							if(popupMenuItemList.get(x).equals(getString(R.string.chat_withdraw))){
								withdrawIndex = x;
							}
						}
						if(withdrawIndex < 0){
							popupMenuItemList.add(getString(R.string.chat_withdraw));
							popupMenuItemListIcon.add(R.drawable.withdraw);
						}

						int copyIndex = -1;
						for(int x=0;x<popupMenuItemList.size();x++){
							if(popupMenuItemList.get(x).equals(getString(R.string.chat_copy))){
								copyIndex = x;
							}
						}
						if(copyIndex < 0){
							popupMenuItemList.add(getString(R.string.chat_copy));
							popupMenuItemListIcon.add(R.drawable.copy);
						}

						int deleteIndex = -1;
						for(int x=0;x<popupMenuItemList.size();x++){
							if(popupMenuItemList.get(x).equals(getString(R.string.chat_delete))){
								deleteIndex = x;
							}
						}
						if(deleteIndex < 0){
							popupMenuItemList.add(getString(R.string.chat_delete));
							popupMenuItemListIcon.add(R.drawable.delete);
						}

						// For the user's own messages, withdraw is offered only within 2 * 60 *
						// 1000 = 120000 ms of sending and delete only after that window; e.g. a
						// message sent 90 seconds ago shows withdraw and hides delete, one sent 3
						// minutes ago shows delete and hides withdraw. Messages from the friend
						// never offer withdraw.
						if(imgeMessage.getSenderId().equals(localUserInfo.getId())){//if it was yourself

							long nowDate = System.currentTimeMillis();
							long lastDate = imgeMessage.getDate();
							if(nowDate - lastDate > 2*60*1000){

								//不可撤回
								if(popupMenuItemList.size() > 0){
									int withdrawIndexNew = -1;
									for(int x=0;x<popupMenuItemList.size();x++){
										if(popupMenuItemList.get(x).equals(getString(R.string.chat_withdraw))){
											withdrawIndexNew = x;
										}
									}
									if(withdrawIndexNew > -1){
										popupMenuItemList.remove(withdrawIndexNew);
										popupMenuItemListIcon.remove(withdrawIndexNew);
									}
								}


							}else{

								int deleteIndexNew = -1;
								for(int x=0;x<popupMenuItemList.size();x++){
									if(popupMenuItemList.get(x).equals(getString(R.string.chat_delete))){
										deleteIndexNew = x;
									}
								}
								if(deleteIndexNew > -1){
									popupMenuItemList.remove(deleteIndexNew);
									popupMenuItemListIcon.remove(deleteIndexNew);
								}

							}

						}else{

							if(popupMenuItemList.size() > 0){
								int withdrawIndexNew = -1;
								for(int x=0;x<popupMenuItemList.size();x++){
									if(popupMenuItemList.get(x).equals(getString(R.string.chat_withdraw))){
										withdrawIndexNew = x;
									}
								}
								if(withdrawIndexNew > -1){
									popupMenuItemList.remove(withdrawIndexNew);
									popupMenuItemListIcon.remove(withdrawIndexNew);
								}
							}

						}

						// Copy is kept only for type 0 messages, the ones the reply preview below
						// treats as text.
						if(imgeMessage.getMsgType() != 0 && popupMenuItemList.size() > 0){

							int msgDestinIndexNew = -1;
							for(int x=0;x<popupMenuItemList.size();x++){
								if(popupMenuItemList.get(x).equals(getString(R.string.chat_copy))){
									msgDestinIndexNew = x;
								}
							}
							if(msgDestinIndexNew > -1){
								popupMenuItemList.remove(msgDestinIndexNew);
								popupMenuItemListIcon.remove(msgDestinIndexNew);
							}

						}

						// The popup is anchored at the horizontal centre of the pressed row and at
						// its top edge on screen.
						int[] out_location = new int[2];
						view.getLocationOnScreen(out_location);//返回的参数

						popupList = new PopupList(view.getContext());
						popupList.showPopupListWindow(view, indexAdjust, out_location[0] + (view.getWidth()) / 2 , out_location[1] , popupMenuItemList, popupMenuItemListIcon,
								new PopupList.PopupListListener() {

                                    @Override
                                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                        return true;
                                    }

                                    @Override
									public void onPopupListClick(View contextView, final int contextPosition, int itemPosition) {

										// The chosen entry is identified by comparing its label
										// with the string resources, not by its position, because
										// the menu order changes between presses.
										final RosterElementEntity1 localUser = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
										// contextPosition is the adjusted index that was passed to
										// showPopupListWindow above.
										final Message msg = dataList.get(contextPosition);
										if(popupMenuItemList.get(itemPosition).equals(getString(R.string.chat_withdraw))){

											final AProgressDialog pd = new AProgressDialog(FriendChatting1Activity.this, getString(R.string.recalling_message));
											pd.show();
											try{
												final String fingerPrintOfProtocal2 = Protocal.genFingerPrint();

												// Recall request: a new fingerprint identifies the
												// request itself, while the extras name the original
												// message by its fingerprint under "f" and by its
												// message id.
												final MsgIO mio = new MsgIO();
												mio.setFrom(localUser.getId());
												mio.setTo(FriendChatting1Activity.this.friendUIDForInit);
												mio.setFinger(fingerPrintOfProtocal2);
												mio.setCmd(20);//撤回消息

												if(TimeToolKitLocal.isChineseLanguage()){
													mio.setContent(localUser.getUserNickname() + "撤回了一条消息");
												}else{
													mio.setContent(localUser.getUserNickname() + "withdrew a message");
												}

												org.json.JSONObject exts = new org.json.JSONObject();
												// 原始消息 fingerPrint
												exts.put("f", msg.getFingerPrintOfProtocal());
												exts.put("t", 0);
												exts.put("s", 0);
												//当前消息的messageId
												exts.put("msgId", msg.getMessageId());
												mio.setExtras(exts.toString());

												// The request object is turned into JSON with Gson
												// and emitted on the notification event with an
												// acknowledgement timeout of 1000 * 60 * 2 = 120000
												// ms; the progress dialog is dismissed inside the
												// acknowledgement callback.
												org.json.JSONObject respon = new org.json.JSONObject(new Gson().toJson(mio));//service json
												MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent,
														respon, new AckWithTimeOut(1000 * 60 * 2 ) {

															@Override
															public void call(Object... args) {

																runOnUiThread(new Runnable() {

																	@Override
																	public void run() {

																		pd.dismiss();

																		// Success is a last acknowledgement argument equal
																		// to "0", case ignored; it only cancels the timeout,
																		// and any other reply shows the recall-failed toast.
																		if(args != null && args.length > 0 && args[args.length - 1].toString().equalsIgnoreCase("0")){
																			cancelTimer();
																		}else {
																			Toast.makeText(FriendChatting1Activity.this, getString(R.string.recall_failed), Toast.LENGTH_SHORT).show();
																		}
																	}
																});

															}
														});

										    } catch (Exception e) {
												Log.e(TAG, e.getMessage());
											}

										//复制
										}else if(popupMenuItemList.get(itemPosition).equals(getString(R.string.chat_copy))){
											ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
											cm.setText(imgeMessage.getText().toString());
											Toast.makeText(FriendChatting1Activity.this, $$(R.string.copy_successful), Toast.LENGTH_LONG).show();


										//删除
										}else if(popupMenuItemList.get(itemPosition).equals(getString(R.string.chat_delete))){

											// Finds the message's index in the shared list by
											// fingerprint; with duplicates the last match wins,
											// and -1 means it isn't there.
											int msgInDataListIndex = -1;
											for(int x=0;x<chattingDatas.getDataList().size();x++){
												if(chattingDatas.getDataList().get(x).getFingerPrintOfProtocal().equals(imgeMessage.getFingerPrintOfProtocal())){
													msgInDataListIndex = x;
												}
											}

											// Delete request with command 30: it carries the
											// message's own fingerprint and, under "ms", a
											// one-element list with its message id.
											MsgIO msgio = new MsgIO();
											msgio.setCmd(30);
											msgio.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
											msgio.setTo(FriendChatting1Activity.this.friendUIDForInit);

											org.json.JSONObject exts = new org.json.JSONObject();
											msgio.setFinger(imgeMessage.getFingerPrintOfProtocal());

											try {
												List<String> ms = new ArrayList();
												ms.add(imgeMessage.getMessageId());
												exts.put("ms", ms);//要删除的消息ID
												// When the list holds only this message, the message
												// itself goes along as "data", with its text and
												// content blanked on the local object.
												if(chattingDatas.getDataList().size() == 1){
													try{
														imgeMessage.setText("");
														imgeMessage.setMsgContent("");
														exts.put("data", new org.json.JSONObject(new Gson().toJson(imgeMessage)).toString());
													}catch (Exception e){

													}
												}else if(msgInDataListIndex > 0 && (msgInDataListIndex-1) < chattingDatas.getDataList().size() ){

													// Otherwise the previous message's id goes along as
													// "id", and when the deleted message is the newest
													// one (its predecessor sits at size - 2), the
													// predecessor, with its content copied from its
													// text, is also sent as "data". E.g. with 5
													// messages, deleting index 4 sends index 3 as both
													// id and data; deleting index 2 sends only the id of
													// index 1.
													int targetMsgIndex = msgInDataListIndex-1;
													if(targetMsgIndex == chattingDatas.getDataList().size() - 2){
														try{
															chattingDatas.getDataList().get(targetMsgIndex).setMsgContent(chattingDatas.getDataList().get(targetMsgIndex).getText());
															exts.put("data", new org.json.JSONObject(new Gson().toJson(chattingDatas.getDataList().get(targetMsgIndex))).toString());
														}catch (Exception e){

														}

													}
													exts.put("id", chattingDatas.getDataList().get(targetMsgIndex).getMessageId());

												}

												msgio.setExtras(exts.toString());
												org.json.JSONObject respon = new org.json.JSONObject(new Gson().toJson(msgio));//service json

												MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent,
														respon, new AckWithTimeOut(1000 * 60 * 2) {

															@Override
															public void call(Object... args) {

																Log.e(TAG,args.toString());

																// The local copy is removed only after the server
																// acknowledges with a last argument of "0"; any
																// other reply shows the network toast and leaves the
																// list as it is.
																if(args != null && args.length > 0 && args[args.length-1].toString().equalsIgnoreCase("0")){

																	FriendChatting1Activity.this.runOnUiThread(new Runnable() {

																		@Override
																		public void run() {
																			ChatHistoryTable localDB = null;
																			try {
																				try {
																					try {
																						// The adapter list is edited first so the row
																						// disappears; then, if messages remain, the
																						// conversation alarm is rebuilt from the new last
																						// message, with type 9 when that message has type 9
																						// and 0 otherwise.
																						listAdapter.getListData().remove(imgeMessage);
																						listAdapter.notifyDataSetChanged();
																						if (listAdapter
																								.getListData()
																								.size() > 0) {
																							int type = 0;
																							Message tokenLast = listAdapter
																									.getListData()
																									.get(
																											listAdapter.getListData().size() - 1);
																							if (tokenLast
																									.getMsgType() == 9) {
																								type = 9;
																							}
																							MyApplication
																									.getInstance(FriendChatting1Activity.this)
																									.getIMClientManager()
																									.getAlarmsProvider()
																									.addChatMessageAlarm(
																											FriendChatting1Activity.this,
																											friendRee.getId(),
																											friendRee.getUserNickname(),
																											friendRee.getUserFaceUrl(),

																											listAdapter
																													.getListData()
																													.get(
																															listAdapter.getListData().size() - 1)
																													.getText(),
																											0,
																											listAdapter
																													.getListData()
																													.get(
																															listAdapter.getListData().size() - 1)
																													.getSenderId(),
																											0, type, "", "");
																						}

																						// The stored history row is deleted by fingerprint;
																						// the database is closed in the finally block even
																						// when a step above throws.
																						localDB = ChatHistoryTable.getInstance(FriendChatting1Activity.this);
																						localDB.open();
																						localDB.deleteHistorytoFinger(imgeMessage.getFingerPrintOfProtocal());
																					} catch (Exception e) {
																						Log.w(TAG, e);
																					}
																				} finally {
																					if (localDB != null) {
																						try {
																							localDB.close();
																						} catch (Exception e) {
																						}
																					}
																				}

																				// When a single message is left, older history is
																				// fetched from the server to refill the screen. The
																				// work runs on a background thread against a copy of
																				// the list, so it never iterates the live list while
																				// the UI thread edits it.
																				if(chattingDatas.getDataList().size() == 1){
																					final List<Message> refillSnapshot = new ArrayList<>(chattingDatas.getDataList());
																					new Thread(new Runnable() {
																						@Override
																						public void run() {

																							Message dis = null;
																							// The first message in the copy that has an extra is
																							// the cursor: its sysdate and message id tell the
																							// server where to continue.
																							for (Iterator it = refillSnapshot.iterator(); it.hasNext();) {
																								dis = (Message) it.next();
																								if(dis.getExtra() != null){
																									break;
																								}
																								dis = null;
																							}

																							if(dis != null && dis.getExtra() != null){

																								try{
																									JSONObject extra = JSONObject.parseObject(dis.getExtra());

																									String sysdate = extra.getString("sysdate");

																									DataFromClient request = DataFromClient.n();
																									// E.g. friend uid 7, sysdate 1600 and message id 42
																									// give
																									// "?toUid=7&lastMessageTime=1600&lastMessageId=42",
																									// appended to the endpoint path.
																									String url = "?toUid=" + friendUIDForInit + "&lastMessageTime=" + sysdate + "&lastMessageId=" + dis.getMessageId();

																									DataFromServer response = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(request, true, 0, "/swim-message/getLastMessageList" + url, false);
																									// Only replies whose text contains "code" are
																									// parsed, and only code "200" can add rows.
																									if(response.getReturnValue() != null && response.getReturnValue().toString().contains("code")){

																										//有没有更多数据，根据返回.size

																										JSONObject jsonObject = JSONObject.parseObject(response.getReturnValue().toString());
																										String data = jsonObject.getString("data");
																										String code = jsonObject.getString("code");
																										BigGroupMSG bigGroupMSG = new Gson().fromJson(data, BigGroupMSG.class);
																										if(code.equals("200")){//如果成功

																											// A page of 1 to 30 messages is reversed and
																											// converted; a missing page, an empty one or one
																											// with more than 30 rows removes the loading header
																											// instead.
																											if(bigGroupMSG != null && bigGroupMSG.getMessages().size() > 0 && bigGroupMSG.getMessages().size() <= 30){

																												try{
																													Collections.reverse(bigGroupMSG.getMessages());
																												}catch (Exception e){
																													Log.e(TAG,e.getMessage());
																												}

																												List<BigGroupMSG.MessagesDTO> messages = bigGroupMSG.getMessages();
																												// Rows whose id already appears in the list are
																												// flagged and skipped, so a page overlapping local
																												// history adds no duplicates.
																												for (BigGroupMSG.MessagesDTO msgDto : messages){
																													for (Message token : refillSnapshot){
																														if(msgDto.getId().equals(token.getMessageId())){
																															msgDto.setAlready(true);
																														}
																													}
																												}

																												// Rows are converted only when the friend is in the
																												// in-memory list, since its nickname and avatar file
																												// name are copied onto each row.
																												FriendInfo userInfoByUid = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(friendUIDForInit);

																												if(userInfoByUid != null){

																													List<Message> tempChatListData = new ArrayList<Message>();

																													for (BigGroupMSG.MessagesDTO tempDto : messages){

																														Message chtToken = null;
																														if(!tempDto.isAlready()){

																															// A create timestamp of 0 or less is replaced with
																															// the current time stamp.
																															long datetime = Long.parseLong(tempDto.getCreateTimestamp());

																															chtToken = MessageExt.prepareChatMessageData_incoming(tempDto.getFromUid(),
																																	userInfoByUid.getUserNickname(),
																																	tempDto.getMsgContent(),
																																	context, datetime <= 0 ? ToolKits.getTimeStamp() : datetime,
																																	tempDto.getMsgType());
																															// Server rows are marked as sent (1) and received
																															// (1), and keep the server's fingerprint and id,
																															// which later deletes and duplicate checks match on.
																															chtToken.setFingerPrintOfProtocal(tempDto.getFingerprint());
																															chtToken.setMessageId(tempDto.getId());
																															chtToken.setSendStatus(1);
																															chtToken.setReceive(1);
																															chtToken.setUserAvatarFileNameForBBSCome(userInfoByUid.getUserFaceUrl());


																															// Each converted row gets an extra carrying sysdate:
																															// the reply content with sysdate added, or just
																															// sysdate when there is no reply content; the
																															// read-window code and the long-press check read
																															// this value.
																															if(tempDto.getReplyContent() != null && tempDto.getReplyContent().length() > 0){
																																JSONObject contentJson = JSONObject.parseObject(tempDto.getReplyContent());
																																if(contentJson != null){
																																	contentJson.put("sysdate", datetime);
																																	chtToken.setExtra(contentJson.toJSONString());
																																}
																															}else{
																																JSONObject contentJson = new JSONObject();
																																contentJson.put("sysdate", datetime);
																																chtToken.setExtra(contentJson.toJSONString());
																															}


																															chtToken.setSenderId(tempDto.getFromUid());
																															tempChatListData.add(chtToken);

																														}

																													}

																													FriendChatting1Activity.this.runOnUiThread(new Runnable() {
																														@Override
																														public void run() {

																															// A page with fewer than 30 rows is taken as the
																															// last one, so the loading header is removed.
																															if(bigGroupMSG.getMessages().size() < 30){
																																listView.removeHeaderView(loadLayout);
																															}

																															// Rows go to the front of the list, and the
																															// selection moves by the number of rows added so the
																															// view stays near the messages shown before the
																															// insert.
																															dataList.addAll(0, tempChatListData);
																															listAdapter.notifyDataSetChanged();
																															listView.setSelection(tempChatListData.size());
																														}
																													});

																												}

																											}else{
																												FriendChatting1Activity.this.runOnUiThread(new Runnable() {
																													@Override
																													public void run() {
																														listView.removeHeaderView(loadLayout);
																													}
																												});

																											}

																										}

																									}

																								}catch (Exception e){
																									Log.e(TAG,e.getMessage());
																									// A failure anywhere in the fetch is logged and
																									// reported with the network toast.
																									FriendChatting1Activity.this.runOnUiThread(new Runnable() {
																										@Override
																										public void run() {
																											Toast.makeText(FriendChatting1Activity.this, getString(R.string.network_1),Toast.LENGTH_SHORT).show();
																										}
																									});
																								}

																							}

																						}
																					}).start();
																				}

																			} catch (Exception e) {
																				Log.e(TAG, e.getMessage());
																				Toast.makeText(FriendChatting1Activity.this, getString(R.string.network_1), Toast.LENGTH_SHORT).show();
																			}

																		}
																	});

																}else{
																	FriendChatting1Activity.this.runOnUiThread(new Runnable() {
																		//提示服务端没删除成功
																		@Override
																		public void run() {
																			Toast.makeText(FriendChatting1Activity.this, getString(R.string.network_1), Toast.LENGTH_SHORT).show();
																		}
																	});

																}

															}

														});
											} catch (Exception e) {
												Log.e(TAG, e.getMessage());
											}

											//转发
										}else if(popupMenuItemList.get(itemPosition).equals(getString(R.string.chat_forward))){
											myForwardPopupWindow(msg);
										}else if(popupMenuItemList.get(itemPosition).equals(getString(R.string.chat_multiple_choice))){

											// Entering multi-select clears every row's flag and
											// starts an empty selection; the adapter then shows
											// checkboxes, and the bottom bar switches to the
											// forward bar.
											isMultiple = true;
											multiplelist = new ArrayList<>();
											for (Message message : chattingDatas.getDataList()){
												message.setMultiple(false);
											}
											listAdapter.notifyDataSetChanged();

											btnBack.setVisibility(View.GONE);
											tv_cancelmultiple.setVisibility(View.VISIBLE);
											box.getRl_bottom().setVisibility(View.GONE);
											box.getRl_multipleforward().setVisibility(View.VISIBLE);

											//回复
										}else if(popupMenuItemList.get(itemPosition).equals(getString(R.string.chat_reply))){

											// The reply target is kept in the static messageReply
											// until the reply bar's close button or onDestroy
											// clears it.
											FriendChatting1Activity.messageReply = msg;

											// The preview image, expression icon and voice row are
											// hidden first; the type-specific branches below show
											// what they need.
											box.getLl_reply().setVisibility(View.VISIBLE);
											box.getIv_voiceorvideo().setVisibility(View.GONE);
											box.getIv_expression().setVisibility(View.GONE);
											box.getLl_voice().setVisibility(View.GONE);

											String voiceText = msg.getText();
											String senderDisplayName = msg.getSenderDisplayName();

											// Sender name: the user's own nickname for their own
											// messages; otherwise the sender's display name,
											// replaced by the friend's alias when one is set.
											if(msg.getSenderId().equals(localUser.getId())){
												box.getTv_nickname().setText(localUser.getUserNickname());
											}else{
												if(senderDisplayName != null){
													box.getTv_nickname().setText(senderDisplayName);
												}

												FriendInfo friendInfo=MyApplication.getInstances().getIMClientManager()
														.getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
												if(friendInfo!=null&&friendInfo.getUserFriendAlias() != null){
													box.getTv_nickname().setText(friendInfo.getUserFriendAlias());
												}
											}

											box.getIv_reply_del().setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if(messageReply != null){
														messageReply = null;
													}
													box.getLl_reply().setVisibility(View.GONE);
													box.getTv_content().setText("");
													box.getTv_nickname().setText("");
												}
											});

											// A player created for this preview, so tapping a
											// voice preview toggles play and stop on it.
											final VoicePlayer voicePlayer = new VoicePlayerEx(context, true);

											// Text: emoji names stored in the text are turned back
											// into their display values, and "\r" becomes "\n"
											// before the preview is shown.
											if(msg.getMsgType() == 0){
												if(voiceText != null){
													for (Emojicon item : DisplayRules.getAllByType()){
														if(voiceText.contains(item.getName())){
															voiceText = voiceText.replace(item.getName(),item.getValue());
														}
													}
													String text = voiceText.replace("\r", "\n");

													if (box.getTv_content() instanceof EmojiconTextView) {
														((EmojiconTextView) box.getTv_content()).setText(text);
													}else if(box.getTv_content() instanceof AppCompatTextView){
														((AppCompatTextView) box.getTv_content()).setText(text);
													}
												}
											}else if(msg.getMsgType() == 1 || msg.getMsgType() == 3){
												box.getIv_voiceorvideo().setVisibility(View.VISIBLE);


												// Image types 1 and 3: text containing "remarks" is
												// parsed as JSON with an optional imageName and the
												// remarks caption; other text is the image file name
												// itself.
												if(voiceText.contains("remarks")){
													JSONObject extra = JSONObject.parseObject(voiceText);

													if(extra.containsKey("remarks")){
														if(extra.containsKey("imageName")){
															String valueImgName = extra.get("imageName").toString();

															// Images received from the friend load a thumbnail
															// file named with a "th_" prefix, except GIFs: e.g.
															// a received "a.jpg" loads "th_a.jpg", while the
															// user's own "a.jpg" or any text containing "gif"
															// keeps its name.
															if(!msg.getSenderId().equals(localUser.getId())&&!voiceText.contains("gif")){
																valueImgName = "th_"+valueImgName;
															}

															File img = new File(SendImageHelper.getSendPicSavedDirHasSlash(context)+valueImgName);
															// Names containing "gif" are loaded as animated GIFs
															// and others as still images, with a default picture
															// while loading and a failure picture on error.
															if(valueImgName.contains("gif")){
																Glide.with(MyApplication.getInstances()).asGif().load(img.getAbsoluteFile()).error(R.drawable.chatting_send_pic_faild).placeholder(R.drawable.chatting_send_pic_defalt).into(box.getIv_voiceorvideo());
															}else {
																Glide.with(MyApplication.getInstances()).load(img.getAbsoluteFile()).error(R.drawable.chatting_send_pic_faild).placeholder(R.drawable.chatting_send_pic_defalt).into(box.getIv_voiceorvideo());
															}
														}

														// An empty caption falls back to the generic image
														// label in brackets.
														String value = extra.get("remarks").toString();
														if (value != null && value.length() > 0) {
															box.getTv_content().setText(value);
														}else{
															box.getTv_content().setText("["+getString(R.string.general_image_desc)+"]");
														}

													}else{
														box.getTv_content().setText("["+getString(R.string.general_image_desc)+"]");
													}

												}else{

													String valueImgName = voiceText;

													if(!msg.getSenderId().equals(localUser.getId())&&!voiceText.contains("gif")){
														valueImgName = "th_"+valueImgName;
													}

													File img = new File(SendImageHelper.getSendPicSavedDirHasSlash(context)+valueImgName);
													if(valueImgName.contains("gif")){
														Glide.with(MyApplication.getInstances()).asGif().load(img.getAbsoluteFile()).error(R.drawable.chatting_send_pic_faild).placeholder(R.drawable.chatting_send_pic_defalt).into(box.getIv_voiceorvideo());
													}else {
														Glide.with(MyApplication.getInstances()).load(img.getAbsoluteFile()).error(R.drawable.chatting_send_pic_faild).placeholder(R.drawable.chatting_send_pic_defalt).into(box.getIv_voiceorvideo());
													}
													box.getTv_content().setText("["+getString(R.string.general_image_desc)+"]");
												}

											}else if(msg.getMsgType() == 2){
												if(voiceText != null){
													// Voice: the duration is read from the file name and
													// a duration of 0 is shown as 1, i.e. the voice
													// label followed by 1''.
													int voiceTime = SendVoiceHelper.getDurationFromVoiceFileName(voiceText);
													voiceTime = voiceTime == 0 ? 1 : voiceTime;
													box.getTv_content().setText("["+getString(R.string.general_voice_desc)+"]"+String.valueOf(voiceTime) + "''");
												}
											}else if(msg.getMsgType() == 5){
												// File: the preview shows the file label and the
												// file name from the FileMeta JSON; nothing is shown
												// when fromJSON returns null.
												FileMeta fileMeta = FileMeta.fromJSON(voiceText);
												if (fileMeta != null) {
													String fileName = fileMeta.getFileName();
													box.getTv_content().setText("["+getString(R.string.general_bigfile_desc)+"]"+fileName);
												}
											}else if(msg.getMsgType() == 6){
												box.getIv_voiceorvideo().setVisibility(View.VISIBLE);
												FileMeta fileMeta = FileMeta.fromJSON(voiceText);
												if (fileMeta != null) {
													// Short video: the thumbnail is read from the
													// picture directory under the name
													// ReceivedShortVideoHelper derives from the video
													// file name.
													String thumbName = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileMeta.getFileName());
													File img = new File(SendImageHelper.getSendPicSavedDirHasSlash(context)+thumbName);
													Glide.with(MyApplication.getInstances()).load(img.getAbsoluteFile()).error(R.drawable.chatting_send_pic_faild).placeholder(R.drawable.chatting_send_pic_defalt).into(box.getIv_voiceorvideo());
												}
												box.getTv_content().setText(getString(R.string.general_shortvideo_desc));
											}else if(msg.getMsgType() == 7){
												box.getTv_content().setText(getString(R.string.general_contact_desc));
											}else if(msg.getMsgType() == 9){
												box.getIv_expression().setVisibility(View.VISIBLE);
												box.getTv_content().setText(getString(R.string.dynamic_expression));
											}

											// Tapping the preview image: a short video goes
											// through the call-busy check and then plays, an image
											// opens the image viewer, and other types do nothing.
											box.getIv_voiceorvideo().setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if(msg.getMsgType() == 6){

														CallSession session = SkyEngineKit.Instance().getCurrentSession();
														if (session != null && session.getConnectionstatus().equals("onConnected")) {
															if (session.isAudioOnly()) {
																Toast.makeText(context, context.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
															}
															else {
																Toast.makeText(context, context.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
															}
														}
														else {
                                                            /**
                                                             * 如果本地已有完整文件，则直接播放之，否则通过下载地址打开播放界面
                                                             */
                                                            FileMeta fileMeta = (FileMeta) msg.getTextObject();
                                                            if (fileMeta != null) {
                                                                String fileName = fileMeta.getFileName();
                                                                String fileMd5 = fileMeta.getFileMd5();
                                                                long fileLength = fileMeta.getFileLength();
                                                                String filePath = fileMeta.getFilePath();

                                                                File file = new File(filePath);
                                                                String saveDir = file.getParentFile().getAbsolutePath();

                                                                // Only a file that exists and has exactly the
                                                                // recorded length plays locally; e.g. 500 of 1000
                                                                // bytes counts as incomplete, and the player opens
                                                                // from the download URL with the file's directory as
                                                                // the save location.
                                                                if (file.exists() && file.length() == fileLength) {
                                                                    /* 文件存在且文件完整则本地播放之   */
                                                                    Log.d(TAG, "点击的视频文件：" + fileName + "已经存在，直接播放之！");
                                                                    FriendChatting1Activity.this.context.startActivity(com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromFile(FriendChatting1Activity.this.context, fileName, filePath, msg));
                                                                } else {
                                                                    /*why:文件不存在或不完整，则需要去下载之*/
                                                                    Log.d(TAG, "点击的视频文件：" + fileName + "不存在或不完整，播放前可能需要下载哦。。。");
                                                                    String url = ReceivedShortVideoHelper.getShortVideoDownloadURL(FriendChatting1Activity.this.context, fileName, fileMd5);
                                                                    Intent intent = com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromUrl(FriendChatting1Activity.this.context, fileName, url, saveDir, msg);

                                                                    FriendChatting1Activity.this.context.startActivity(intent);
                                                                }
                                                            }
														}

													}else if(msg.getMsgType() == 1){

														// The image name may be wrapped in JSON, in which
														// case imageName is taken from it. The viewer opens
														// the local file when present, otherwise the
														// download URL saving into the picture directory.
														String imgName = msg.getText();
														if(imgName != null){
															if(imgName.contains("imageName")){
																JSONObject extra = JSONObject.parseObject(imgName);
																if(extra.containsKey("imageName")){
																	imgName = extra.get("imageName").toString();
																}

																if(extra.containsKey("remarks")){
																	extra.get("remarks");
																}
															}

															File img = new File(SendImageHelper.getSendPicSavedDirHasSlash(context)+imgName);
															if(img.exists()){
																context.startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(context, img.getAbsolutePath(), null, SendImageHelper.getImageDownloadURL(context, imgName, true)));
															}else{
																context.startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromUrl(context, SendImageHelper.getImageDownloadURL(context, imgName, true), SendImageHelper.getSendPicSavedDir(context)));
															}
														}

													}
												}
											});

											final String finalVoiceText1 = voiceText;

											// Tapping the preview text: voice toggles playback, a
											// file opens the file viewer, and a contact opens that
											// user's profile; exceptions in these paths are caught
											// and ignored.
											box.getTv_content().setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {

													try {
														if(msg.getMsgType() == 2){

															CallSession session = SkyEngineKit.Instance().getCurrentSession();
															if (session != null && session.getConnectionstatus().equals("onConnected")) {
																if (session.isAudioOnly()) {
																	Toast.makeText(context, context.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
																}
																else {
																	Toast.makeText(context, context.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
																}
															}
															else {

																// isPlay records the state this preview set, so a
																// second tap stops playback.
																if(!voicePlayer.isPlay()){
																	voicePlayer.setPlay(true);

																	String filePath = SendVoiceHelper.getSendVoiceSavedDirHasSlash(context)+finalVoiceText1;
																	File voiceFile = new File(filePath);
																	if(voiceFile.exists()){
																		voicePlayer.play(filePath);
																	}

																}else{
																	voicePlayer.setPlay(false);
																	voicePlayer.stop();
																}
															}


														}else if(msg.getMsgType() == 5){

															FileMeta fileMeta = (FileMeta) msg.getTextObject();
															if (fileMeta != null) {
																String fileName = fileMeta.getFileName();
																String fileMd5 = fileMeta.getFileMd5();
																long fileLength = fileMeta.getFileLength();
																String filePath = fileMeta.getFilePath();
																// The viewer is told to download when the message is
																// incoming.
																boolean fileDownThis = !msg.isOutgoing();
																String saveDir = new File(filePath).getParentFile().getAbsolutePath();

																Intent intent = IntentFactory.createBigFileViewerIntent((Activity) context, fileName, saveDir, fileMd5, fileLength, fileDownThis);

																context.startActivity(intent);
															}


														}else if(msg.getMsgType() == 7){
															ContactMeta contactMeta = (ContactMeta) msg.getTextObject();
															if(contactMeta != null){
																new QueryFriendInfo((Activity) context).execute(contactMeta.getUid(), 2, 1);
															}
														}

													}catch (Exception e){

													}

												}
											});

										}

									}
								});

					}

				}

				return true;
			}
		});
	}
	/**
	 * 初始化列表和适配器。
	 */
	private void initListViewAndAdapter(){
		// The static list is created only when absent, so an existing list is kept until
		// initToFriend replaces it.
		if(chattingDatas == null)
			chattingDatas = new ArrayListObservable<Message>();
		// 初始化未读消息提示ui控件
		unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(FriendChatting1Activity.this, R.id.chatting_list_view_unreadBallonBtn)
		{
			// Tapping the unread bubble jumps to the newest message and marks showNewMsg, then
			// checks whether the loaded messages are complete and current; when they aren't, the
			// list is emptied and the newest page is requested.
			@Override
			protected void fireOnClickBallon()
			{
				if(FriendChatting1Activity.this.listAdapter != null)
				{
					showNewMsg = true;
					listAdapter.showLastItem();
				}
				if(chattingDatas.getDataList().size()>0){
					// The last loaded message's seqId is compared with the seqId recorded in
					// AlarmsHistoryTable for the local user and this friend.
					String newSeqId = chattingDatas.getDataList().get(chattingDatas.getDataList().size()-1).getSeqId();
					String userId = localUserInfo.getUserId();
					AlarmsHistoryTable mAlarmsHistoryTable = AlarmsHistoryTable.getInstance(context);// 本地缓存
					mAlarmsHistoryTable.open();
					String cacheSeqId = mAlarmsHistoryTable.getSeqId(userId, friendUIDForInit);
					// Without an intent seqId, or when the last message has no seqId, the list is
					// reloaded.
					if(mSeqId == null||mSeqId.equals("null")||mSeqId.equals("")||newSeqId == null){
						//重新拉取最新消息
						chattingDatas.getDataList().clear();
						new QueryFriendChatMsgAsync(context, afterFailObs, null, null).execute(friendUIDForInit, null, null, null, null, "0");//加载最新30条
					}else{
						int cacheType = 1;//0：无缓存，1：接着缓存
						// When the last message matches the record, the sorted seqIds of the
						// newest messages must be consecutive; e.g. 101, 102, 104 has a gap of 2
						// and forces a reload, while 101, 102, 103 keeps the list. Messages with
						// an empty seqId are left out of the check.
						if(newSeqId.equals(cacheSeqId)){//与缓存的末尾消息一致时，检查最近消息的seqId是否连续
							ArrayList<Long> longList = new ArrayList<>();
							ArrayList<Message> data = chattingDatas.getDataList();
							int xsize = Math.max(0,Integer.valueOf(data.size()));
							// At most 30 messages are checked: a list of 12 checks 12 seqIds, one
							// of 80 checks its newest 30.
							int count = Math.min(30,xsize);
							for (int i = 1; i <= count; i++) {
								String seqId = data.get(Integer.valueOf(data.size()) - i).getSeqId();
								if (!TextUtils.isEmpty(seqId)){
									longList.add(Long.valueOf(seqId));
								}
							}
							Long[] seqLongArray = longList.toArray(new Long[0]);
							Arrays.sort(seqLongArray);
							for (int i = 0; i < seqLongArray.length-1; i++) {
								if (seqLongArray[i+1]-seqLongArray[i] != 1) {
									cacheType = 0;//重新拉取最新消息 使seqId连起来
									break;
								}
							}
							if(cacheType == 0) {
								chattingDatas.getDataList().clear();
								new QueryFriendChatMsgAsync(context, afterFailObs, null, null).execute(friendUIDForInit, null, null, null, null, "0");//加载最新条
							}
						}else {//消息没连起来
							chattingDatas.getDataList().clear();
							new QueryFriendChatMsgAsync(context, afterFailObs, null, null).execute(friendUIDForInit, null, null, null, null, "0");//加载最新条
						}
					}
					// The table is closed after every branch, including the reloads.
					mAlarmsHistoryTable.close();
				}
			}
		};
		// 初始化列表适配器
		listAdapter = new FriendChattingListAdapter(this, listView, friendUIDForInit);
		// 设置列表适配器
		listView.setAdapter(listAdapter);
		// 首次布局完成后，将可见范围内的未读消息设为已读
		listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Runs once, after the first layout, when the visible rows are known: visible
				// incoming unread messages are marked read locally and in the database, the read
				// window is set from their sysdates, and the window is reported.
				if(firstInit) {
					firstInit = false;
					int j = 0;

					if(chattingDatas != null && chattingDatas.getDataList().size()>0 && friendRee != null){
						//只有一条消息时
						if(chattingDatas.getDataList().size()==1){
							// With a single message, both bounds become its sysdate.
							JSONObject extraD = JSONObject.parseObject(chattingDatas.get(0).getExtra());
							if (extraD!=null) {
								startTime = String.valueOf(extraD.get("sysdate"));
								endTime = startTime;
							}
						}else {
							int firstVisibleItem = listView.getFirstVisiblePosition();
							int lastVisibleItem = listView.getLastVisiblePosition();
							// A last visible position of exactly 30 is lowered to 29.
							if(lastVisibleItem==30){
								lastVisibleItem = lastVisibleItem - 1;
							}
							for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {//遍历消息批量 设成已读
								if (i<chattingDatas.getDataList().size()) {
									Message entity = chattingDatas.get(i);
									// Only messages from the friend that are still unread are
									// marked; j records that at least one was.
									if (!localUserInfo.getId().equals(entity.getSenderId()) && !entity.isMessageRead()) {
										entity.setMessageRead(true);
										//更新数据库
										MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), entity);
										j = 1;
									}
								}
							}
							// When something was marked, the window runs from the sysdate of the
							// first visible message to that of the last visible one.
							if(j==1 && lastVisibleItem<chattingDatas.getDataList().size()&&firstVisibleItem<chattingDatas.getDataList().size()){
								//计算消息缓存时间
								JSONObject extraD = JSONObject.parseObject(chattingDatas.get(lastVisibleItem).getExtra());
								if (extraD!=null) {
									endTime = String.valueOf(extraD.get("sysdate"));
								}
								JSONObject extraD1 = JSONObject.parseObject(chattingDatas.get(firstVisibleItem).getExtra());
								if (extraD1!=null) {
									startTime = String.valueOf(extraD1.get("sysdate"));
								}
							}
						}
					}

					// Reported only once an end is known; a missing start falls back to the end,
					// so the window covers a single moment.
					if(!TextUtils.isEmpty(endTime)){
						if(TextUtils.isEmpty(startTime)) {
							startTime = endTime;
						}
						startUpdataReadMessage();//启动异步线程 请求修改服务端消息已读
					}
				}
			}
		});
	}

	/**
	 * 面板初始化
	 */
	private void initChatFunctionsUI(){
		// Maps the function panel's item ids to actions; every handled case hides the panel
		// afterwards.
		this.moreUIWrapper = new MoreUIWrapperX(this, layoutbottomContent) {
			@Override
			protected void fireChatFunctionsAction(int viewId) {
				// The current call session is read once and used by the cases that refuse to open
				// the camera during a call.
				CallSession session = SkyEngineKit.Instance().getCurrentSession();
				switch (viewId) {
				//从相册选取图片
				case 1:
					// onActivityResult forwards request codes 1001 and 1002 back to this same
					// wrapper.
					menuWindowForSendPic.doChoosePhoto();
					hide();
					break;
				//拍摄照片
				case 2:
					if (session != null && session.getConnectionstatus().equals("onConnected")) {
						if (session.isAudioOnly()) {
							Toast.makeText(FriendChatting1Activity.this, FriendChatting1Activity.this.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FriendChatting1Activity.this, FriendChatting1Activity.this.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
						}
					} else {
						menuWindowForSendPic.doTakePhoto();
					}
					hide();
					break;
				case 3:
					// Voice call from the panel: after camera and microphone permission the
					// group-call flag is cleared and doRealtimeVoiceChat runs; case 4 does the
					// same for video.
					PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChatting1Activity.this, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							MyApplication.getInstances().setGroupchat(false);
							doRealtimeVoiceChat();
						}
					}, null);
					hide();
					break;
				case 4:
					PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChatting1Activity.this, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							MyApplication.getInstances().setGroupchat(false);
							doRealtimeVideoChat();
						}
					}, null);
					hide();
					break;
				//显示礼物菜单选项
				case 5:
					doShowGiftsToolsPopupWindow();
					hide();
					break;
				//发送文件
				case 6:
					SendFileHelper.openFileChooser(FriendChatting1Activity.this);
					hide();
					break;
				case 7:
					// During a call only a toast is shown; otherwise the sheet for recording or
					// picking a short video opens.
					if (session != null && session.getConnectionstatus().equals("onConnected")) {
						if (session.isAudioOnly()) {
							Toast.makeText(FriendChatting1Activity.this, FriendChatting1Activity.this.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FriendChatting1Activity.this, FriendChatting1Activity.this.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
						}
					} else {
						showSexChangeDialog();
					}
					hide();
					break;
				case 8:
					// The contact chooser's result comes back with request code 1010, which
					// onActivityResult turns into a contact card message.
					Intent intent = IntentFactory.createUserChooseActivityIntent(FriendChatting1Activity.this,0,Const.CHAT_TYPE_FREIDN$CHAT,friendUIDForInit);
					startActivityForResult(intent,1010);
					hide();
					break;
				case 10:
					// friendtype is filled by the relation query started in onResume; values other
					// than "1" and "-2" do nothing here.
					if (friendtype.equals("1")) {
						startActivity(IntentFactory.createSecretChatIntent(FriendChatting1Activity.this, friendUIDForInit));
					} else if (friendtype.equals("-2")) {
						Toast.makeText(FriendChatting1Activity.this, FriendChatting1Activity.this.getString(R.string.secretcontent4), Toast.LENGTH_SHORT).show();
					}
					hide();
					break;
				case 11:
					// A wallet flag of "0" leads to the payment-password screen and closes this
					// chat; otherwise the wallet config is fetched on a background thread and,
					// when the reply code is "200", the red-packet popup opens with it. The
					// progress dialog is dismissed on both outcomes.
					if (PreferencesToolkits.getwallet(FriendChatting1Activity.this, localUserInfo.getId()).equals("0")) {
						new AlertDialog.Builder(FriendChatting1Activity.this).setTitle(FriendChatting1Activity.this.$$(R.string.wallet_content2)).setMessage(FriendChatting1Activity.this.$$(R.string.wallet_content19)).setPositiveButton(FriendChatting1Activity.this.$$(R.string.determine),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, paymentPasswordActivity.class);
								startActivity(intent);
								finish();
							}
						}).setNegativeButton(FriendChatting1Activity.this.$$(R.string.general_cancel),null).show();
					} else {
						final AProgressDialog pd = new AProgressDialog(FriendChatting1Activity.this,FriendChatting1Activity.this.getString(R.string.general_data_loading));
						pd.show();
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								final DataFromServer dfs = HttpRestHelper.submitconfigServer();
								if(dfs.getReturnValue() != null && dfs.getReturnValue().toString().contains("code")){
									JSONObject jsonObject = JSONObject.parseObject(dfs.getReturnValue().toString());
									final String code = jsonObject.getString("code");
									final String data = jsonObject.getString("data");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											pd.dismiss();
											if(code != null && code.equals("200")){
												walletConfig userData = new Gson().fromJson(data, walletConfig.class);
												myRedPacketPopupWindow(userData);
											}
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
						});
						thread.start();
					}
					hide();
					break;
				default:
					break;
				}
			}
		};
	}


    private void initChatFunctionsLisnter()
    {
		// Lists the files in the "lottie" assets folder into a four-column grid; tapping one sends
		// its file name as a text message with resource type 9, and the panel hides once the send
		// callback runs. If the asset listing fails, the grid gets no adapter.
		try {
			List<String> lottieNames = Arrays.asList(getAssets().list("lottie"));
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
			box.getRy_lottei().setLayoutManager(gridLayoutManager);
			LotteiAdapter lotteiAdapter = new LotteiAdapter(this,lottieNames);
			box.getRy_lottei().setAdapter(lotteiAdapter);
			lotteiAdapter.setOnItemClickLisenter(new LocationOnItemClickLisenter() {
				@Override
				public void onItemClick(int position) {
					String name = lottieNames.get(position);
					sendPlainTextMessageImpl(name, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							moreUIWrapper.hide();
						}
					},9);
				}
			});

		} catch (IOException e) {
		}
		// 【点击可显示更多功能】
    	btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v)
				{
					Log.e(TAG, "BOX:* \"+\"号按钮事件处理");
					// 【1】先隐藏软键盘
			 		com.selsatec.android.ToolKits.hideInputMethod(FriendChatting1Activity.this, box.getEditTextBox());
			 		//【2】隐藏表情布局
					box.getRelativeLayoutBox().setVisibility(View.GONE);
			 		// 【3】切换更多功能面板
					moreUIWrapper.auto();
					// 【4】默认是聊天列表的最后一行
		 			listAdapter.showLastItem();
				}
    		});
    	// 【点击文本输入框时】
    	box.getEditTextBox().setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v)
				{
					Log.e(TAG, "BOX:输入文本框时");
					listAdapter.showLastItem();// 【1】默认是聊天列表的最后一行
					moreUIWrapper.hide();// 【2】隐藏+号等功能按钮的大布局
					box.getRelativeLayoutBox().setVisibility(View.GONE);// 【3】隐藏表情布局
				}
    		});
		//【点击表情弹出表情框】
		box.getButtonBox().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches hide the soft keyboard and scroll to the newest message; only the
				// panel visibility and the flag differ.
				if(!face){
					face=true;
						// 【1】隐藏软键盘
					com.selsatec.android.ToolKits.hideInputMethod(FriendChatting1Activity.this, box.getEditTextBox());
					//【2】隐藏更多功能面板
					moreUIWrapper.hide();
					//【3】显示表情布局
					box.getRelativeLayoutBox().setVisibility(View.VISIBLE);
					// 【4】默认是聊天列表的最后一行
					listAdapter.showLastItem();
				}else {
					face=false;
					// 【1】隐藏软键盘
					com.selsatec.android.ToolKits.hideInputMethod(FriendChatting1Activity.this, box.getEditTextBox());
					//【2】隐藏表情布局
					box.getRelativeLayoutBox().setVisibility(View.GONE);
					// 【3】默认是聊天列表的最后一行
					listAdapter.showLastItem();
				}
			}
		});
        //[退格键]
		ToolKits.fastClickChecked(box.getRl_canclebq(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Backspace sends a synthetic delete key press and release to the input, so the
				// text field applies its normal deletion at the cursor.
				KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
				KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
				box.getEditTextBox().onKeyDown(KeyEvent.KEYCODE_DEL, down);
				box.getEditTextBox().onKeyUp(KeyEvent.KEYCODE_DEL, up);
			}
		});

    	//[发送键]
		ToolKits.fastClickChecked(box.getRl_sendbq(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same 800-character trimmed limit as the send button.
				if(box.getEditTextBox().getText().toString().trim().length()>800){
					Toast.makeText(FriendChatting1Activity.this, getResources().getString(R.string.box_text_limit), Toast.LENGTH_LONG).show();
				}else
				{
					doSendTextMessage();
				}
			}
		});

		// 输入框获得焦点时隐藏各面板，并检查消息列表是否需要刷新
		box.getEditTextBox().setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// 获得焦点
				if(hasFocus)
				{
					/** 隐藏表情输入框  */
					moreUIWrapper.hide();
					box.getRelativeLayoutBox().setVisibility(View.GONE);

					/** 聊天小列表一直保持到最底端  */
					listAdapter.showLastItem();

					// 检查本地消息列表是否完整
					if (chattingDatas.getDataList().size() > 0) {
						String lastId = chattingDatas.getDataList().get(chattingDatas.getDataList().size() - 1).getSeqId();
						String localUid = localUserInfo.getUserId();
						AlarmsHistoryTable alarmsHistoryTable = AlarmsHistoryTable.getInstance(context);
						alarmsHistoryTable.open();
						String localSeqId = alarmsHistoryTable.getSeqId(localUid, friendUIDForInit);
						// Without an intent seqId, or when the last message has no seqId, every
						// focus gain empties the list and requests the newest page; the other
						// branches apply the same record and gap checks as the unread bubble.
						if (mSeqId != null && !mSeqId.equals("null") && !mSeqId.equals("") && (lastId!=null)) {
							if (lastId.equals(localSeqId)) {
								// 最近（最多30条）消息的序号不连续时，强制刷新
								List<Long> longList = new ArrayList<>();
								List<Message> num = chattingDatas.getDataList();
								int intnum = Integer.valueOf(num.size());
								int minnum = Math.min(30, Math.max(0, intnum));
								for (int i = 1; i <= minnum; i++) {
									String seqId = chattingDatas.getDataList().get(Integer.valueOf(chattingDatas.getDataList().size()) - i).getSeqId();
									if (!TextUtils.isEmpty(seqId)) {
										longList.add(Long.valueOf(seqId));
									}
								}
								Long[] longarr = longList.toArray(new Long[0]);
								Arrays.sort(longarr);
								boolean isContinuous = true;
								for (int i = 0; i < longarr.length - 1; i++) {
									if (longarr[i + 1] - longarr[i] != 1) {
										isContinuous = false;
										break;
									}
								}
								if (!isContinuous) {
									chattingDatas.getDataList().clear();
									new QueryFriendChatMsgAsync(context, afterFailObs, null, null).execute(friendUIDForInit, null, null, null, null, "0");
								}

							} else {
								// 列表最新的消息号和本地记录的最新消息号不相等时，强制刷新
								chattingDatas.getDataList().clear();
								new QueryFriendChatMsgAsync(context, afterFailObs, null, null).execute(friendUIDForInit, null, null, null, null, "0");
							}
						}else {
							chattingDatas.getDataList().clear();
							new QueryFriendChatMsgAsync(context, afterFailObs, null, null).execute(friendUIDForInit, null, null, null, null, "0");
						}
						alarmsHistoryTable.close();
					}
				}
			}
		});

		// The send button replaces the plus button whenever the input holds any text, and the plus
		// button returns when it is empty; all three callbacks run the same check.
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

		ToolKits.fastClickChecked(box.getRl_moren(), new View.OnClickListener() {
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

		ToolKits.fastClickChecked(box.getRl_moren1(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The animated-sticker tab hides the send and backspace keys, since a sticker is
				// sent as soon as it is tapped.
				box.getRl_moren1().setBackgroundResource(R.drawable.emojibg);
				box.getRl_moren().setBackgroundResource(R.color.white);
				box.getRy_lottei().setVisibility(View.VISIBLE);
				box.getmPagerFaceCagetory().setVisibility(View.GONE);
				box.getRl_sendbq().setVisibility(View.GONE);
				box.getRl_canclebq().setVisibility(View.GONE);
			}
		});

		// 给聊天界面的列表控件本身，也添加触摸事件监听
		// 功能：点击聊天页面（ListView）时隐藏小键盘聊天功能UI布局
		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any down, up or move on the list hides the keyboard, the function panel and the
				// keyboard's layout.
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						// 隐藏软键盘
						com.selsatec.android.ToolKits.hideInputMethod(FriendChatting1Activity.this, box.getEditTextBox());
						moreUIWrapper.hide();
						//【2】隐藏表情布局
						box.hideLayout();
						break;
					default:
						break;
				}
				// 注意：返回false表示不消费该事件，让列表继续处理它
				return false;
			}
		});
    }

	/**
	 * The receiver is kept in a field so onDestroy can unregister it; on each notice the list is
	 * redrawn, and the saved file name is only logged.
	 */
	protected void initBroadCastReciever()
	{
		//【1】注册位置消息地图预览图保存完成的通知监听广播接收器
        BroadcastToolKits.locationMsgPreviewImgUploaded_REGISTER(this,
				locationMsgPreviewImgUploadedBR = new BroadcastReceiver()
					{
						@Override
						public void onReceive(Context context, Intent intent)
						{
							String savedFileName = intent.getStringExtra("fname");
							Log.i(TAG, "【好友聊天界面-收到位置消息地图预览图"+savedFileName+"保存完成的通知！】");

							// 通知列表更新
							listAdapter.notifyDataSetChanged();
						}
					});
     }

	/**
	 * Maps friend presence events to the header status: fireOnline shows the online state and
	 * fireOffline the offline state.
	 */
	private Observer createFriendsLiveStatusChangeObs()
	{
		return new ObserverProvider.FriendLiveStatusChangeObs()
		{
			@Override
			protected void fireOnline(String friendUid, String friendName)
			{
				// 更新好友在线状态UI
				refreshLiveStatusUI(1);
				Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), friendUid));

			}

			@Override
			protected void fireOffline(String friendUid, String friendName)
			{
				// 更新好友在线状态UI
				refreshLiveStatusUI(0);
				Log.d(TAG, MessageFormat.format($$(R.string.chat_friend_off_line), friendUid));
			}
		};
	}

	/**
	 * Registered with the big-file upload manager in onResume and removed in onPause; each file
	 * status change redraws the list.
	 */
	private Observer createFileStatusChangedObserver() {
		return new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				listAdapter.notifyDataSetChanged();
			}
		};
	}

	private void doRealtimeVoiceChat() {
		MyApplication.isAudioOnly = true;
		// Calls are refused when there is no friend record or the record is marked black, which
		// includes a friend rebuilt from the local database.
		if (friendRee == null || friendRee.isBlack()) {
			Toast.makeText(context, getString(R.string.rtc_content8), Toast.LENGTH_SHORT).show();
			return;
		}
		// The call engine is initialised with a VoipEvent before the call screen opens; the video
		// path below opens the call screen directly.
		SkyEngineKit.init(new VoipEvent());
		CallSingleActivity.openActivity(this, friendRee.getId(), true, friendRee.getUserNickname(), true, false, 2);
	}

	private void doRealtimeVideoChat(){
		MyApplication.isAudioOnly = false;
		if (friendRee == null || friendRee.isBlack()) {
			Toast.makeText(context, getString(R.string.rtc_content8), Toast.LENGTH_SHORT).show();
			return;
		}
		CallSingleActivity.openActivity(this, friendRee.getId(), true, friendRee.getUserNickname(), false, false, 2);
	}

	private void doSendTextMessage()
	{
		// Accepts 1 to 800 characters after trimming, but sends the untrimmed text; e.g. "  hi "
		// has trimmed length 2 and goes out as "  hi ".
		int length = box.getEditTextBox().getText().toString().trim().length();
		if(length>800){
			Toast.makeText(FriendChatting1Activity.this, getResources().getString(R.string.box_text_limit), Toast.LENGTH_LONG).show();
		}else if(length > 0)
		{
			sendPlainTextMessageImpl(new Observer()
			{
				@Override
				public void update(Observable o, Object obj)
				{
					box.getEditTextBox().setText("");
				}
			});
			// The text is read from the box inside sendPlainTextMessageImpl, before this line
			// clears the box, so these two calls must keep their order; the callback clears the
			// box again after sending.
			box.getEditTextBox().setText("");
		}
	}

	public void doShowGiftsToolsPopupWindow()
	{
        // The popup is created once, resumed by hand and loaded with gift data, then reused on
        // later calls.
        if(giftsToolsPopupWindow == null)
        {
        	giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, FriendChatting1Activity.this, friendUIDForInit);
        	giftsToolsPopupWindow.forParentResume();// 手动调一次
        	giftsToolsPopupWindow.loadGiftsData();
        }
        giftsToolsPopupWindow.showAtLocation(btnOpenPlusFunctions, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	protected void sendPlainTextMessageImpl(Observer observer)
	{
		sendPlainTextMessageImpl(box.getEditTextBox().getText().toString(),observer,0);
	}

	/**
	 * resourceType passes straight through: 0 for typed text and 9 for animated stickers.
	 */
	public void sendPlainTextMessageImpl(String text, Observer observer, int resourceType)
	{
		MessageHelper.sendPlainTextMessageAsync(this, friendUIDForInit, text, observer,0,resourceType);
	}   //获取失败

    /**
     * Loads the friend record and this conversation's messages, then attaches
     * chattingDatasObserver to the list. When the friend is missing from the in-memory list and a
     * local user id is known, the LitePal lookup from onResume is repeated; otherwise the paging
     * observers are built, messages are loaded, the search around mSeqId is started and the header
     * avatar is loaded.
     */
    private void initToFriend(){

        friendRee = MyApplication.getInstance(this).getIMClientManager()
                .getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);

        if (friendRee == null && localUserInfo != null && localUserInfo.getId() != null) {
               List<FriendInfoDB> friendInfoDBS= LitePal.where("useridfriendid = ?",localUserInfo.getId()+friendUIDForInit).find(FriendInfoDB.class);
                if (friendInfoDBS != null && friendInfoDBS.size() > 0) {
                    FriendInfoDB dbb = friendInfoDBS.get(0);
                    // A row with frblack set becomes a black, offline friend record, and its
                    // messages are loaded and shown scrolled to the end.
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

                        chattingDatas = MyApplication.getInstance(this).getIMClientManager()
                                .getMessagesProvider().onegetMessages(this, friendUIDForInit,0);

                        listAdapter.setListData(chattingDatas.getDataList());
                        listAdapter.notifyDataSetChanged();

                        chattingDatas.getDataList().size();
                        listAdapter.showLastItem();

                        String url1 =  AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances()
                                ,friendRee.getId(),friendRee.getUserFaceUrl());
                        GlideUrl glideUrl = new GlideUrl(url1, new LazyHeaders.Builder()
                                .addHeader("authorization", MyApplication.AVATAR_TOKEN)
                                .build());
                        Glide.with(MyApplication.getInstances())
                                .load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon)
                                .transform(new RoundedCorners(7)).into(iv_usericon);
                    }
                } else {
                    // No row: the dialog names the uid and its button closes the screen.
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
            // Handles the search around mSeqId: the list is replaced by the result, the index of
            // the message whose seqId equals mSeqId is found (the last match wins), and the seqId
            // of the last returned message is kept in mSeqIdSS.
            afterSearchChatObs = new Observer() {
                @Override
                public void update(Observable o, Object arg) {

                    if(arg != null){
                        try{
                            ArrayList<Message> typedArg = ((ArrayList<Message>)arg);
                            if (typedArg != null && typedArg.size() > 0){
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
                                mSeqIdSS=chattingDatas.getDataList().get(chattingDatas.getDataList().size()-1).getSeqId();
                                listAdapter.setListData(chattingDatas.getDataList());
                                final int finalPs = ps;
                                // Posted so the refresh and selection happen after the list has
                                // taken the new data; the target row is placed half the list
                                // height from the top, and isSoclle is set so reaching the bottom
                                // can fetch newer messages.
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
            afterDownChatObs = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if(arg != null){
                        try{
                            ArrayList<Message> typedArg = ((ArrayList<Message>)arg);
                            if (typedArg != null && typedArg.size() > 0){

                                // Newer messages from a forward fetch are appended; the selection
                                // then lands on the first of them, e.g. 40 messages plus 10 new
                                // gives position 40, and isSoclle is set again for the next bottom
                                // check.
                                chattingDatas.getDataList().addAll(typedArg);
                                listAdapter.setListData(chattingDatas.getDataList());
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (listAdapter.getListData().size() > 0) {
                                                listAdapter.notifyDataSetChanged();
                                                listView.requestFocusFromTouch();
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
                    // A null or Integer argument carries no rows, so only the read report at the
                    // end runs.
                    if (arg == null || arg instanceof Integer) {

                    } else {
                        ArrayList<Message> typedArg = (ArrayList<Message>) arg;

                        List<Message> messageList = chattingDatas.getDataList(); // 当前会话的消息集合

                        // getLocation of the first returned message gives the list position
                        // restored afterwards.
                        int firstVisiblePosition = typedArg.get(0).getLocation();

                        // Rows newer than the current last message are appended; others are
                        // treated as older history and prepended.
                        if (typedArg.get(0).getDate() > messageList.get(messageList.size() - 1).getDate()) {
                            messageList.addAll(typedArg);
                        } else {
                            messageList.addAll(0, typedArg);
                        }

                        // After a disconnect only the newest 30 messages are kept: e.g. 45
                        // messages lose the first 15, and the list jumps to the bottom.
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

                    // Reports the read window spanning the first and last loaded messages.
                    readSendMessage();
                }
            };
            // The provider's list for this uid replaces the static field, and the adapter is bound
            // to its data.
            chattingDatas = MyApplication.getInstance(context).getIMClientManager()
                    .getMessagesProvider().onegetMessages(context, friendUIDForInit,0);
            listAdapter.setListData(chattingDatas.getDataList());
            // An empty or "null" mSeqId skips the query; any other value must be numeric, since
            // Integer.valueOf throws on anything else and this is not caught. The query spans 15
            // on each side, with the upper bound passed first. For
            // example, "100" sends 115 and then 85.
            if (mSeqId != null && !mSeqId.equals("null") && !mSeqId.equals("")) {
                int i = Integer.valueOf(mSeqId)-15;
                int i1 = Integer.valueOf(mSeqId)+15;
                new QueryFriendChatMsg1Async(context, afterFailObs, null, afterSearchChatObs)
                        .execute(friendUIDForInit, i1 + "", i + "", null, null, "0");
            }
                // Header avatar: the stored last-message key is the friend uid followed by the
                // local id, the reverse of the LitePal key; e.g. friend "34" and user "12" give
                // "3412" here and "1234" there.
                if (localUserInfo != null && localUserInfo.getId() != null) {
                    String uid = friendUIDForInit + localUserInfo.getId();
                    String FUIDandSeqIds = PreferencesToolkits.getLastMessageId(this, uid);
                    if (FUIDandSeqIds != null){
                        // With a stored value, the avatar loads only when it contains "##";
                        // without one it loads in every case. The source is the friends list when
                        // the friend is there, else the URL cached in FIconUrlDB, else the default
                        // icon.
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

        // On every change to the shared list the long-press popup is hidden and the adapter is
        // rebound and redrawn. With update data, an outgoing message scrolls to the bottom; an
        // incoming one scrolls only if the bottom is already visible, and otherwise an add raises
        // the unread bubble by one.
        chattingDatasObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Log.i(TAG, "update: 数据变化了");
                try{
                    if (popupList != null)
                        popupList.hidePopupListWindow();

                    listAdapter.setListData(chattingDatas.getDataList());
                    listAdapter.notifyDataSetChanged();

                    if(arg != null) {
                        showNewMsg = true;
                        // A non-null argument of another type throws here; the catch below logs
                        // it.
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

    private void deInitToFriend(String uid){
        ArrayListObservable<Message> chattingDatas1 = MyApplication.getInstance(this).getIMClientManager()
                .getMessagesProvider().getMessages(this, uid,0);
        // The provider's list replaces the static field before the observer is removed, so the
        // removal applies to that list.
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
        // Online is shown whenever a friend record exists, whatever its online value.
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
        if(onLine == 1){
            viewLiveStatus.setText(R.string.chat_activity_livestatus_onlie_desc);
            ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_online_ico2, viewLiveStatus);
        }
        else{
            viewLiveStatus.setText(R.string.chat_activity_livestatus_offline_desc);
            ToolKits.setDrawLeft(this, R.drawable.sns_friend_list_form_item_status_offline_ico2, viewLiveStatus);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo results with request codes 1001 and 1002 go back to the image wrapper.
		if (requestCode == 1001 || requestCode == 1002) //拍照获取图片，相册选择图片
			menuWindowForSendPic.onParantActivityResult(requestCode,resultCode,data);
		else if(requestCode == 1003)		// 礼物打赏的回调
		{
			// 礼物打赏的回调转发
			if(giftsToolsPopupWindow != null)
				giftsToolsPopupWindow.forParentAvtivityResult();
		}
		else if(requestCode == 1004)// 获取到了要发送的本地文件完整路径的回调
		{
			if(data != null)
			{
				// Only the first path of the "paths" list is sent.
				ArrayList<String> filePathArr = data.getStringArrayListExtra("paths");
				if(filePathArr != null && filePathArr.size() > 0)
				{
					Log.i(TAG, "【文件选择】选中了发送的文件"+filePathArr.get(0));

					// send file now
					SendFileProcessor p = new SendFileProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, this.friendUIDForInit, null, filePathArr.get(0), 0);
					p.doSend();
				}
			}
			else
			{
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
			}
		}//发送短视频
		else if(requestCode == 1005) {// 获取到了要发送的短视频完整路径的回调
			if(data != null)
			{
				// The recorder returns the path, the duration in milliseconds and whether the
				// maximum recording time was reached; the last constructor argument is 0 here and
				// 1 for gallery picks.
				String filePath = data.getStringExtra("path");
				long duration = data.getLongExtra("duration", 0);
				boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);
				Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+duration+"ms)，存放路径为："+filePath);

				// send shortvideo now
				SendShortVideoProcessor p = new SendShortVideoProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, this.friendUIDForInit,
						null, filePath, duration, reachedMaxRecordTime, 0, 0);
				p.doSend();
			}
			else
				Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
		} else if (requestCode == 1010) {
			if (data != null) {
				// Contact-card and location results are ignored when there is no friend record.
				if (friendRee == null) {
					return;
				}

				final ContactMeta contactMeta = (ContactMeta) data.getSerializableExtra("selected_user");
				String nickName = contactMeta.getNickName();

				final String toId = contactMeta.getUid();
				final String userFaceUrl = contactMeta.getUserFaceUrl();

				String descInfo = contactMeta.getAccount();

				// Confirmation dialog for the chosen contact; its avatar is loaded with corners
				// rounded by 9 pixels.
				new UserChooseResultConfirm(this, nickName, descInfo, contactMeta) {
					@Override
					protected void loadHeadIcon(ImageView ivHeadIcon_property) {

						String downloadURLGlide = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), toId, userFaceUrl);
						GlideUrl glideUrl = new GlideUrl(downloadURLGlide, new LazyHeaders.Builder()
								.addHeader("authorization", MyApplication.AVATAR_TOKEN)
								.build());
						Glide.with(MyApplication.getInstances())
								.load(glideUrl)
								.error(R.drawable.gerenicon)
								.placeholder(R.drawable.gerenicon)
								.transform(new RoundedCorners(9))// 圆角显示
								.into(ivHeadIcon_property);
					}

					@Override
					protected void doClickOK(final String toSayContent)
					{
						// 名片消息发出后的回调：把附带的另一句话作为文本消息发出去
						Observer o = new Observer() {
							@Override
							public void update(Observable observable, Object data) {
								// 如果要同时发出的另一句话文本消息不为空的话
								if(!CommonUtils.isStringEmpty(toSayContent, true))
								{
									MessageHelper.sendPlainTextMessageAsync(FriendChatting1Activity.this, FriendChatting1Activity.this.friendUIDForInit, toSayContent, null, 0, 0);
								}
							}
						};
						// The extra words go out from the card's send callback, so they follow the
						// card; blank or whitespace-only words are skipped.
						MessageHelper.sendContactMessageAsync(FriendChatting1Activity.this, FriendChatting1Activity.this.friendUIDForInit, contactMeta, o, 0);
					}

					@Override
					protected void afterClickOK(EditText _editText)
					{
						// 隐藏键盘
						com.selsatec.android.ToolKits.hideInputMethod(FriendChatting1Activity.this, _editText);
						// 让当前的聊天页面一定是滚到显示到底部
						listAdapter.showLastItem();
					}

					@Override
					protected void doClickCancel(EditText _editText)
					{
						// 隐藏键盘
						com.selsatec.android.ToolKits.hideInputMethod(FriendChatting1Activity.this, _editText);
					}
				};
			}
		} else if (requestCode == 1012) {
            if (data != null) {

                if (friendRee == null) {
                    return;
                }
                // A missing location shows an error dialog instead of sending.
                LocationMeta locationMeta = (LocationMeta) data.getSerializableExtra("selected_location");
                if (locationMeta != null) {
                    // 日志
					Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> " + locationMeta.getLocationTitle()
							+ " ," + locationMeta.getLocationContent()
							+ " ,经度：" + locationMeta.getLongitude()
							+ "，纬度：" + locationMeta.getLatitude()
							+ ", 图片：" + locationMeta.getPrewviewImgFileName());

                    // ** 发送位置消息
                    MessageHelper.sendLocationMessageAsync(this, friendUIDForInit, locationMeta, null, 0);
                } else {
                    // ** 显示错误提示框
                    WidgetUtils.showWithDialog(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
                }
            }
        }

		// Gallery picks from the short-video sheet return with code 188 and are checked on their
		// own, outside the chain above; only RESULT_OK is accepted, and each picked item's
		// original path is sent as a short video.
		if (resultCode == RESULT_OK && requestCode == 188) {
			selectList = PictureSelector.obtainMultipleResult(data);
			// 例如 LocalMedia 里面返回五种path
			// 1.media.getPath(); 为原图path
			// 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
			// 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
			// 4.media.getOriginalPath()); media.isOriginal());为true时此字段才有值
			// 5.如果同时开启裁剪和压缩，则取压缩路径为准因为是先裁剪后压缩
			for (LocalMedia media : selectList) {
				String filePath = media.getPath();
				long duration = media.getDuration();
				Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+duration+"ms)，存放路径为："+filePath);

				// send shortvideo now
				SendShortVideoProcessor p = new SendShortVideoProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, this.friendUIDForInit,
						null, filePath, duration, false, 0, 1);
				p.doSend();
			}
		}
	}

	/**
	 * 记录手指按下时在屏幕上的位置，供悬浮菜单显示时使用
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Raw coordinates are relative to the screen, not to the view that receives the touch.
			float x = ev.getRawX();
			float y = ev.getRawY();
			floatMenuShowPoint.x = (int)x;
			floatMenuShowPoint.y = (int)y;
		}

		// 事件分发中的异常只记录日志，不让界面崩溃
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		// An exception during dispatch reports the event as not handled.
		return false;
	}

	/**
	 * 键盘显示时，点击返回键不退出，而是把键盘隐藏
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the open keyboard layout; only when it is hidden does back reach the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && box.isShow()) {
			box.hideLayout();

			return true;  //消耗掉事件
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Idle at the very top, where the loading header is position 0, loads older history; every
	 * idle state also reports the read window.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 消息列表滑动到第一条时
		if (firstItem == 0 && scrollState == 0) {
			currentPage++;
			Log.e(TAG,"滑到第一位"+currentPage);

            appendDate();
		}

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			startUpdataReadMessage();
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// firstItem feeds the top check in onScrollStateChanged.
		firstItem = firstVisibleItem;
		// The bottom is reached when first + visible count equals the total; e.g. first 20, 11
		// visible and 31 rows in total.
		int visibleLastIndex = firstVisibleItem + visibleItemCount;
		if (visibleLastIndex == totalItemCount){
			if(listAdapter != null) {
				listAdapter.setLastItemVisible(true);
				// 当滚动到底部继续往下滚动时将最新一条数据、红色气泡隐藏掉
				listAdapter.onScrollToBottom();
			}
		} else {
			if(listAdapter != null) {
				listAdapter.setLastItemVisible(false);
			}
		}

		// Read tracking while scrolling, only after the first layout and with a friend record: the
		// row entering the screen is checked, the last visible one when moving down and the first
		// visible one when moving up. An unread message from the friend with a sysdate is marked
		// read locally and in the database and extends the read window.
		if(chattingDatas != null && chattingDatas.getDataList().size() > 0) {
			if (!firstInit && friendRee != null) {
				if (firstVisibleItem > lastVisibleItemPosition) {
					int nextPosition = listView.getLastVisiblePosition();
					// With exactly 30 messages loaded, the last visible position is lowered by
					// one.
					if (chattingDatas.getDataList().size() == 30) {
						nextPosition = nextPosition - 1;
					}
					if (nextPosition < chattingDatas.getDataList().size()) {
						Message message = chattingDatas.get(nextPosition);
						JSONObject jsonObject = JSONObject.parseObject(message.getExtra());
						if (jsonObject != null && jsonObject.get("sysdate") != null) {
							long acstms = Long.valueOf(String.valueOf(jsonObject.get("sysdate")));
							if (!localUserInfo.getId().equals(message.getSenderId())) {
								// Moving down: an empty start takes the sysdate first; with only a
								// start, a later sysdate moves the start and an earlier one sets
								// the end; with both set, only a sysdate later than the end moves
								// it and marks the message read. E.g. start 100 and sysdate 150
								// make start 150.
								if (TextUtils.isEmpty(startTime)) {
									if (!message.isMessageRead()) {
										startTime = String.valueOf(acstms);
										message.setMessageRead(true);
										MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
									}
								} else if (TextUtils.isEmpty(endTime)) {
									if (!message.isMessageRead()) {
										if (acstms > Long.parseLong(startTime)) {
											startTime = String.valueOf(acstms);
										} else {
											endTime = String.valueOf(acstms);
										}
										message.setMessageRead(true);
										MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
									}
								} else {
									if (!message.isMessageRead()) {
										if (acstms > Long.parseLong(endTime)) {
											endTime = String.valueOf(acstms);
											message.setMessageRead(true);
											MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
										}
									}
								}
							}
						}
					}
				} else {
					if (firstVisibleItem < chattingDatas.getDataList().size()) {
						Message message = chattingDatas.get(firstVisibleItem);
						JSONObject jsonObject = JSONObject.parseObject(message.getExtra());
						if (jsonObject != null && jsonObject.get("sysdate") != null) {
							long acstms = Long.valueOf(String.valueOf(jsonObject.get("sysdate")));
							if (!localUserInfo.getId().equals(message.getSenderId())) {
								// Moving up mirrors this: the end is filled first, then either
								// bound, and with both set only a sysdate earlier than the start
								// moves it and marks the message read.
								if (TextUtils.isEmpty(endTime)) {
									if (!message.isMessageRead()) {
										endTime = String.valueOf(acstms);
										message.setMessageRead(true);
										MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
									}
								} else if (TextUtils.isEmpty(startTime)) {
									if (!message.isMessageRead()) {
										if (acstms > Long.parseLong(endTime)) {
											endTime = String.valueOf(acstms);
										} else {
											startTime = String.valueOf(acstms);
										}
										message.setMessageRead(true);
										MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
									}
								} else {
									if (!message.isMessageRead()) {
										if (acstms < Long.parseLong(startTime)) {
											startTime = String.valueOf(acstms);
											message.setMessageRead(true);
											MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
										}
									}
								}
							}
						}
					}
				}
				lastVisibleItemPosition = firstVisibleItem;
				// After a jump to the newest message, once the bottom is visible the end becomes
				// the sysdate of the last row, and the start becomes the first visible row's
				// sysdate when the start is empty or equals the end; the window is then reported
				// and the flag cleared.
				if (showNewMsg) {
					if (visibleLastIndex >= totalItemCount) {
						if (totalItemCount - 1 < chattingDatas.getDataList().size()) {
							Message message = chattingDatas.get(totalItemCount - 1);
							JSONObject jsonObject = JSONObject.parseObject(message.getExtra());
							if (jsonObject != null && jsonObject.get("sysdate") != null) {
								endTime = String.valueOf(jsonObject.get("sysdate"));
								if (TextUtils.isEmpty(startTime)) {
									if (firstVisibleItem < chattingDatas.getDataList().size()) {
										Message message2 = chattingDatas.get(firstVisibleItem);
										JSONObject jsonObject2 = JSONObject.parseObject(message2.getExtra());
										if (jsonObject2 != null && jsonObject2.get("sysdate") != null) {
											startTime = String.valueOf(jsonObject2.get("sysdate"));
										}
									}
								} else {
									if (startTime.equals(endTime)) {
										if (firstVisibleItem < chattingDatas.getDataList().size()) {
											Message message2 = chattingDatas.get(firstVisibleItem);
											JSONObject jsonObject2 = JSONObject.parseObject(message2.getExtra());
											if (jsonObject2 != null && jsonObject2.get("sysdate") != null) {
												startTime = String.valueOf(jsonObject2.get("sysdate"));
											}
										}
									}
								}
								showNewMsg = false;
								startUpdataReadMessage();
							}
						} else {
							startUpdataReadMessage();
						}
					}
				}
			}
		}
	}

    /**
     * 滑到列表顶部时，加载更早的聊天记录（本地不全时从服务端查询）
     */
    private void appendDate() {
        // Loads the 30 messages before the first loaded one, on a background thread. A first seqId
        // of "1" means no earlier messages and removes the loading header. Otherwise local history
        // is tried first, and when it lacks rows, the wanted seqIds are requested from the server
        // and come back through afterSuccesObs.
        try {
            // Cleared so afterSuccesObs prepends the older page instead of trimming to 30.
            disconnect = false;
            List<Message> dataList = chattingDatas.getDataList();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (dataList != null && dataList.size() > 0 && dataList.get(0).getSeqId() != null){
                        String firstMsgSeqId = dataList.get(0).getSeqId();
                        if (firstMsgSeqId.equals("1")) {
                            // 已经是第一条消息，移除顶部加载布局
                            FriendChatting1Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
									listView.removeHeaderView(loadLayout);
                                }
                            });
                            return;
                        }  else if (Integer.valueOf(firstMsgSeqId) - 30 > 0) {
                            // First seqId above 30: local rows for the 30 seqIds just below are
                            // read; e.g. a first seqId of 75 asks for 74 down to 45, and 31 asks
                            // for 30 down to 1.
                            ChatHistoryTable t = ChatHistoryTable.getInstance(context);
                            t.open();
                            final ArrayList<Message>  chatHistory = t.queryBySeqId(localUserInfo.getId(), friendUIDForInit, Integer.valueOf(firstMsgSeqId) - 1, Integer.valueOf(firstMsgSeqId) - 30);
                            // Anything short of 30 rows sends all 30 seqIds to the server query.
                            if (chatHistory.size() != 30) {
                                ArrayList<Long> seqIdList = new ArrayList<>();
                                for (Long i = Long.valueOf(firstMsgSeqId) - 1; i >= (Long.valueOf(firstMsgSeqId) - 30); i--) {
                                    seqIdList.add(i);
                                }
								new QueryFriendChatMsgAsync(context, afterFailObs, afterSuccesObs, seqIdList).execute(new String[]{friendUIDForInit, null, null, null, null, "0"});
                            } else {
                                FriendChatting1Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rows are prepended on the UI thread and the selection
                                        // moves by their count.
                                        dataList.addAll(0,chatHistory);
                                        listAdapter.setListData(dataList);
                                        listAdapter.notifyDataSetChanged();
										listView.setSelection(chatHistory.size());
                                    }
                                });
                            }
                            t.close();
                        }  else {
                            // First seqId between 2 and 30: local rows down to seqId 1 are read,
                            // and exactly seqId - 1 rows are expected; e.g. a first seqId of 12
                            // needs 11 rows, or the server is asked for 11 down to 1.
                            ChatHistoryTable t = ChatHistoryTable.getInstance(context);
                            t.open();
                            final ArrayList<Message>  chatHistory = t.queryBySeqId(localUserInfo.getId(), friendUIDForInit, Integer.valueOf(firstMsgSeqId) - 1, 1);
                            if (chatHistory.size() != Integer.valueOf(firstMsgSeqId) - 1) {
                                ArrayList<Long> seqIdList = new ArrayList<>();
                                for (Long i = Long.valueOf(firstMsgSeqId) - 1; i >= 1; i--) {
                                    seqIdList.add(i);
                                }
								new QueryFriendChatMsgAsync(context, afterFailObs, afterSuccesObs, seqIdList).execute(new String[]{friendUIDForInit, null, null, null, null, "0"});
                            } else {
                                FriendChatting1Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataList.addAll(0,chatHistory);
                                        listAdapter.setListData(dataList);
                                        listAdapter.notifyDataSetChanged();
										listView.setSelection(chatHistory.size());
                                    }
                                });
                            }
                            t.close();
                        }
                    }
                }
            }).start();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

	/**
	 * 显示消息顶部的时间显示。
	 * （若checkingMessage与previousMessage的时间间隔大于某阀值，则在checkingMessage上标记true以便显示顶部的时间显示）
	 *
	 * @param checkingMessage 当前正在检查的消息对象
	 * @param previousMessage 上一条已经显示过的消息对象
	 */
	public static void setMessageShowTopTime(Message checkingMessage, Message previousMessage) {
		// Only ever sets the flag to true; a message that doesn't qualify keeps whatever flag it
		// had. A gap of exactly 120000 ms doesn't qualify, 120001 ms does.
		if (checkingMessage != null) {
			if (previousMessage == null) {
				checkingMessage.setShowTopTime(true);
			} else {
				// 若当前正在检查的消息与上一条消息相隔两分钟以上，则显示时间戳
				if (checkingMessage.getDate() - previousMessage.getDate() > 120000L) {
					checkingMessage.setShowTopTime(true);
				}
			}
		}
	}

	/**
	 * Reports the window from the first to the last loaded message with command 22; unlike
	 * startUpdataReadMessage it ignores the acknowledgement and leaves the bounds set. It returns
	 * early when no end can be found.
	 */
	private void readSendMessage(){
		try{
			if (chattingDatas != null && chattingDatas.getDataList() != null && chattingDatas.getDataList().size()>0){
				Message message = chattingDatas.getDataList().get(chattingDatas.getDataList().size()-1);
				if (message.getExtra() != null){
					JSONObject object = JSONObject.parseObject(message.getExtra());
					if (object != null && object.get("sysdate") != null){
						String date = String.valueOf(object.get("sysdate"));
						// A sysdate of five characters or fewer, such as the 0 stored on local
						// red-packet messages, is replaced by the message's own date.
						if (date.length() > 5){
							endTime = date;
						}else {
							endTime =String.valueOf(message.getDate());
						}
					}
				}
			}
			if (chattingDatas != null && chattingDatas.getDataList() != null && chattingDatas.getDataList().size()>0){
				Message message = chattingDatas.getDataList().get(0);
				if (message.getExtra() != null){
					JSONObject object = JSONObject.parseObject(message.getExtra());
					if (object != null && object.get("sysdate") != null){
						String date = String.valueOf(object.get("sysdate"));
						if (date.length() > 5){
							startTime = date;
						}else {
							startTime =String.valueOf(message.getDate());
						}
					}
				}
			}
			if (TextUtils.isEmpty(endTime)){
				return;
			}
			org.json.JSONObject object = new org.json.JSONObject();
			object.putOpt("start",startTime);
			object.putOpt("end",endTime);
			MsgIO msgIO = new MsgIO();
			msgIO.setCmd(22);
			msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
			msgIO.setTo(friendUIDForInit);
			msgIO.setFinger(Protocal.genFingerPrint());
			msgIO.setChatType(7);
			msgIO.setContent(object.toString());
			// Emitted on the read event as Gson-built JSON with chat type 7 and a new fingerprint;
			// the acknowledgement callback does nothing.
			MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, new org.json.JSONObject(new Gson().toJson(msgIO)), new AckWithTimeOut(2 * 60 * 1000) {
				@Override
				public void call(Object... args) {
				}
			});
		}catch(Exception e){
			Log.e(TAG,e.getMessage());
		}
	}
	/**
	 * Reports the read window with command 21. The end comes from the last loaded message and the
	 * start from the first, keeping the values already held when a message has no sysdate; without
	 * an end nothing is sent, and a missing start takes the end.
	 */
	private void startUpdataReadMessage(){
		try{
			if (chattingDatas != null && chattingDatas.getDataList() != null && chattingDatas.getDataList().size()>0){
				Message message = chattingDatas.getDataList().get(chattingDatas.getDataList().size()-1);
				if (message.getExtra() != null){
					JSONObject object = JSONObject.parseObject(message.getExtra());
					if (object != null && object.get("sysdate") != null){
						String date = String.valueOf(object.get("sysdate"));
						if (date.length() > 5){
							endTime = date;
						}else {
							endTime =String.valueOf(message.getDate());
						}
					}
				}
			}
			if (TextUtils.isEmpty(endTime)){
				return;
			}
			if (chattingDatas != null && chattingDatas.getDataList() != null && chattingDatas.getDataList().size()>0){
				Message message = chattingDatas.getDataList().get(0);
				if (message.getExtra() != null){
					JSONObject object = JSONObject.parseObject(message.getExtra());
					if (object != null && object.get("sysdate") != null){
						String date = String.valueOf(object.get("sysdate"));
						if (date.length() > 5){
							startTime = date;
						}else {
							startTime = String.valueOf(message.getDate());
						}
					}
				}
			}
			if(TextUtils.isEmpty(startTime)){
				startTime = endTime;
			}
			Log.e("上传数据","上传数据:"+startTime+"   "+endTime);
			org.json.JSONObject object = new org.json.JSONObject();
			object.putOpt("start",startTime);
			object.putOpt("end",endTime);
			MsgIO msgIO = new MsgIO();
			msgIO.setCmd(21);
			msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
			msgIO.setTo(friendUIDForInit);
			msgIO.setFinger(Protocal.genFingerPrint());
			msgIO.setChatType(7);
			msgIO.setContent(object.toString());
			// The values sent are captured, so the acknowledgement can tell whether the bounds
			// changed meanwhile.
			final String sentStart = startTime;
			final String sentEnd = endTime;
			MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, new org.json.JSONObject(new Gson().toJson(msgIO)), new AckWithTimeOut(2 * 60 * 1000) {
				@Override
				public void call(Object... args) {
					// Both bounds are cleared only once the server acknowledges, and only when they
					// still hold the values sent, so the next call rebuilds them from the list.
					// Until then, the old values stay and are reused for any message whose extra
					// has no sysdate.
					FriendChatting1Activity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (sentStart.equals(startTime) && sentEnd.equals(endTime)) {
								startTime = "";
								endTime = "";
							}
						}
					});
				}
			});
		}catch(Exception e){
			Log.e(TAG,e.getMessage());
		}
	}
	/**
	 * Opens a bottom sheet with two choices: the first records a short video with request code
	 * 1005 after the call-busy check and permissions, the second opens the gallery for one video
	 * with result code 188. The sheet is dismissed before either action, and it is created on
	 * first use and then reused.
	 */
	public void showSexChangeDialog() {
		View.OnClickListener paramButtonOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallSession session = SkyEngineKit.Instance().getCurrentSession();
				menuWindow.dismiss();
				switch (v.getId()) {
					case R.id.rl_male: {
						if (session != null && session.getConnectionstatus().equals("onConnected")){
							if (session.isAudioOnly()){
								Toast.makeText(FriendChatting1Activity.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(FriendChatting1Activity.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
							}
						}else{
							PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(
									FriendChatting1Activity.this, new Observer() {
										@Override
										public void update(Observable o, Object arg) {
											startActivityForResult(IntentFactory.createShortVideoRecordActivityIntent(FriendChatting1Activity.this), 1005);
										}
									}, null);
						}
						break;
					}
					case R.id.rl_female: {
						// Each gallery pick starts from an empty selection.
						selectList = new ArrayList<>();
						PictureSelector.create(FriendChatting1Activity.this)
								.openGallery(chooseMode)
								.theme(themeId)//主题样式设置
								.maxSelectNum(1)// 最大图片选择数量
								.minSelectNum(1)// 最小选择数量
								.imageSpanCount(4)// 每行显示个数
								.selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
								.previewImage(true)// 是否可预览图片
								.previewVideo(true)// 是否可预览视频
								.enablePreviewAudio(true) // 是否可播放音频
								.isCamera(false)// 是否显示拍照按钮
								.isZoomAnim(true)// 图片列表点击 缩放效果
								.enableCrop(false)// 是否裁剪
								.compress(false)// 是否压缩
								.synOrAsy(true)//同步true或异步false 压缩
								.imageEngine(GlideEngine.createGlideEngine())// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
								.isGif(false)// 是否显示gif图片
								.freeStyleCropEnabled(true)// 裁剪框是否可拖拽
								.circleDimmedLayer(false)// 是否圆形裁剪
								.showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
								.showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为 false
								.openClickSound(false)// 是否开启点击声音
								.selectionMedia(selectList)// 是否传入已选图片
								.withAspectRatio(3, 2)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
								.minimumCompressSize(100)// 小于多少kb的图片不压缩
								.forResult(188);//结果回调onActivityResult code
						break;
					}
					default:
						break;
				}
			}
		};
		//实例化SexChangePopWindow
		if (menuWindow==null){
			menuWindow = new SexChangePopWindow(this, paramButtonOnClickListener);
			menuWindow.showAtLocation((View) findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);

		}else {
			menuWindow.showAtLocation((View) findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	/**
	 * Forward sheet for a single message. Its recent list holds friend-chat alarms whose type is 0
	 * or 9 and group-chat alarms whose group still exists; the friend and group lists come from
	 * their providers. The popup is stored in popupWindow, the same field the red-packet popup
	 * uses.
	 */
	private void myForwardPopupWindow(Message m) {
    	View view = LayoutInflater.from(context).inflate(R.layout.forward_list, null);
		RecyclerView forwardListView = view.findViewById(R.id.forward_listView);
    	RelativeLayout rl_forward_message = view.findViewById(R.id.rl_forward_message);
		RelativeLayout rl_forward_friend = view.findViewById(R.id.rl_forward_friend);
		RelativeLayout rl_forward_group = view.findViewById(R.id.rl_forward_group);
		TextView tv_message = view.findViewById(R.id.tv_message);
		TextView tv_friend = view.findViewById(R.id.tv_friend);
		TextView tv_group = view.findViewById(R.id.tv_group);
		View v_forward_message = view.findViewById(R.id.v_forward_message);
		View v_forward_friend = view.findViewById(R.id.v_forward_friend);
		View v_forward_group = view.findViewById(R.id.v_forward_group);
		final List<AlarmDto> dataList = new ArrayList<>();
		ArrayList<AlarmDto> alarms = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList();
		for (int i = 0; i < alarms.size(); i++) {
			AlarmDto alarm = alarms.get(i);
			int alarmType = alarm.getAlarmType();
			// only friend chats (4) and group chats (9)
			if (alarmType == 4 ||
					(alarmType == 9)) {
				if (alarmType == 9) {
					if(MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(alarm.getDataId()) != null){
						dataList.add(alarm);
					}
				} else {
					if (alarm.getType() == 0 || alarm.getType() == 9) {
						dataList.add(alarm);
					}
				}
			}
		}
		ArrayList<FriendInfo> flist = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getRosterData(context,false).getDataList();
		ArrayList<GroupInfo> glist = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupsListData(context,false).getDataList();
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		forwardListView.setLayoutManager(layoutManager);
		popupWindow =  new PopupWindow(context);
		popupWindow.setContentView(view);
		popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.take_photo_anim);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);
		// Tapping the sheet's background view dismisses it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		box.hideKeyboard(context);

		// The adapter starts on type 1, the recent chats, and receives the message and the popup;
		// no id list is given for a single message.
		ForwardGroupAdapter adapter = new ForwardGroupAdapter(FriendChatting1Activity.this,1,dataList,flist, glist, m,popupWindow,null,friendUIDForInit,"0");
		forwardListView.setAdapter(adapter);
		ToolKits.fastClickChecked(rl_forward_message,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab highlights its label and underline and switches the adapter to type 1,
				// 2 or 3.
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
		ToolKits.fastClickChecked(rl_forward_friend,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		ToolKits.fastClickChecked(rl_forward_group,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	 * Same sheet for a multi-selection: the adapter gets no single message but the current
	 * multiplelist.
	 */
	private void myForwardPopupWindowMore(ArrayList<String> messagelist) {
		View view = LayoutInflater.from(this).inflate(R.layout.forward_list, null);
		RecyclerView forwardListView = view.findViewById(R.id.forward_listView);
		RelativeLayout rl_forward_message = view.findViewById(R.id.rl_forward_message);
		RelativeLayout rl_forward_friend = view.findViewById(R.id.rl_forward_friend);
		RelativeLayout rl_forward_group = view.findViewById(R.id.rl_forward_group);
		TextView tv_message = view.findViewById(R.id.tv_message);
		TextView tv_friend = view.findViewById(R.id.tv_friend);
		TextView tv_group = view.findViewById(R.id.tv_group);
		View v_forward_message = view.findViewById(R.id.v_forward_message);
		View v_forward_friend = view.findViewById(R.id.v_forward_friend);
		View v_forward_group = view.findViewById(R.id.v_forward_group);
		final List<AlarmDto> dataList = new ArrayList<>();
		ArrayList<AlarmDto> alarms = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList();
		for (int i = 0; i < alarms.size(); i++) {
			AlarmDto alarm = alarms.get(i);
			int alarmType = alarm.getAlarmType();
			// only friend chats (4) and group chats (9)
			if (alarmType == 4 ||
					(alarmType == 9)) {
				if (alarmType == 9) {
					if(MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(alarm.getDataId()) != null){
						dataList.add(alarm);
					}
				} else {
					if (alarm.getType() == 0 || alarm.getType() == 9) {
						dataList.add(alarm);
					}
				}
			}
		}
		ArrayList<FriendInfo> flist = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getRosterData(context,false).getDataList();
		ArrayList<GroupInfo> glist = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupsListData(context,false).getDataList();
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		forwardListView.setLayoutManager(layoutManager);
		popupWindow =  new PopupWindow(this);
		popupWindow.setContentView(view);
		popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.take_photo_anim);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		box.hideKeyboard(this);

		ForwardGroupAdapter adapter = new ForwardGroupAdapter(FriendChatting1Activity.this,1,dataList,flist,glist, null,popupWindow,multiplelist,friendUIDForInit,"0");
		forwardListView.setAdapter(adapter);
		ToolKits.fastClickChecked(rl_forward_message,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		ToolKits.fastClickChecked(rl_forward_friend,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		ToolKits.fastClickChecked(rl_forward_group,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	 * Bottom sheet used by showSexChangeDialog; both rows forward clicks to the listener passed
	 * in, and the cancel button uses the base class's cancel listener.
	 */
	private class SexChangePopWindow extends ChoiceItemPopWindow {

		private Button btn_male;
		private Button btn_famale;
		private Button btn_cancel;
		private RelativeLayout rl_male;
		private RelativeLayout rl_famale;
		private ImageView iv_male;
		private ImageView iv_famale;

		public SexChangePopWindow(Activity context, View.OnClickListener itemsOnClick) {
			super(context, itemsOnClick, R.layout.main_more_change_sex_dialog, R.id.main_more_change_sex_dialog_pop_layout);
		}

		@Override
		protected void initContentViewComponents(View contextView) {
			btn_male = (Button) contextView.findViewById(R.id.bt_male);
			btn_famale = (Button) contextView.findViewById(R.id.bt_female);
			btn_cancel = (Button) contextView.findViewById(R.id.bt_sex_cancle);
			rl_male = (RelativeLayout) contextView.findViewById(R.id.rl_male);
			rl_famale = (RelativeLayout) contextView.findViewById(R.id.rl_female);
			iv_male = (ImageView) contextView.findViewById(R.id.iv_male);
			iv_famale = (ImageView) contextView.findViewById(R.id.iv_female);

			// 取消按钮
			btn_cancel.setOnClickListener(createCancelClickListener());
			rl_male.setOnClickListener(mItemsOnClick);
			rl_famale.setOnClickListener(mItemsOnClick);
		}
	}


	/**
	 * Red-packet popup: the amount field is checked against the configured maximum as it is typed,
	 * and the send button asks for the payment password, then submits the packet on a background
	 * thread.
	 */
	private void myRedPacketPopupWindow(final walletConfig c) {


		// The window doesn't resize for the keyboard while the popup is open; dismissing the popup
		// restores a hidden keyboard with resizing.
		FriendChatting1Activity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		View mRePasswordView = null;

		mRePasswordView = LayoutInflater.from(context).inflate(R.layout.send_red_envelopes, null);

		final EditText et_amount = (EditText) mRePasswordView.findViewById(R.id.et_amount);//红包金额
		final EditText et_content = (EditText) mRePasswordView.findViewById(R.id.et_content);//发送内容

		if (c != null) {
			// The maximum comes from the config; a maximum length above 0 also limits how many
			// characters the amount field takes.
			maxnumber = c.getRedPacketMaxAmount();
			if (c.getRedPacketMaxLength() > 0)
				et_amount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(c.getRedPacketMaxLength())});
		}

		final TextView tv_amount2 = (TextView) mRePasswordView.findViewById(R.id.tv_amount2);//金额显示
		final TextView tv_max = (TextView) mRePasswordView.findViewById(R.id.tv_max);//最大额提示

		Button button = (Button) mRePasswordView.findViewById(R.id.bt_cancle);//取消按钮
		final Button bt_red_packet = (Button) mRePasswordView.findViewById(R.id.bt_red_packet);
		//监听金额是否输入错误
		et_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					tv_amount2.setText(editable.toString());
					// Compared as BigDecimal, so decimals count: with a maximum of 2000, "2000" is
					// accepted while "2000.5" turns the field red, shows the limit and makes the
					// send button unclickable.
					if (new java.math.BigDecimal(editable.toString()).compareTo(java.math.BigDecimal.valueOf(maxnumber)) <= 0) {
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
					// An empty field shows 0 and leaves the button clickable; the send handler
					// then finds no positive amount and does nothing.
					bt_red_packet.setClickable(true);
					tv_max.setVisibility(View.GONE);
					tv_amount2.setText("0");
				}
			}
		});
		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(mRePasswordView);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable w = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(w);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		popupWindow.setAnimationStyle(R.style.take_photo_anim);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				FriendChatting1Activity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		bt_red_packet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {            //密码弹窗

				if (FriendChatting1Activity.this.friendRee != null) {
					final String amount = tv_amount2.getText().toString();
					// The amount shown in tv_amount2 must be above 0 before the password dialog
					// opens.
					if (amount != null && Integer.valueOf(amount) > 0) {
						final redPassWordDialog myDialog = new redPassWordDialog(context, R.style.ZhuCheSuccesDialog);
						myDialog.setCancelable(true);
						myDialog.setNoOnclickListener("取消", new redPassWordDialog.onNoOnclickListener() {
							@Override
							public void onNoClick() {
								myDialog.dismiss();
							}
						});
						myDialog.show();
						myDialog.getTv_amount2().setText(amount);
						// The request is sent once the password input reports completion.
						myDialog.getEt_number().setOnTextInputListener(new SplitEditText.OnTextInputListener() {
							@Override
							public void onTextInputChanged(String text, int count) {

							}

							@Override
							public void onTextInputCompleted(final String password) {
								Thread th = new Thread(new Runnable() {
									@Override
									public void run() {
										String fingerPring = Protocal.genFingerPrint();
										long timstamp = System.currentTimeMillis();
										String temp = "1";
										// The signed string joins "1", the amount, "10", the
										// receiver id and the new fingerprint. The password's MD5
										// is suffixed with the current time in milliseconds and
										// hashed again, then that hash plus the signed string is
										// hashed once more; the same time stamp goes with the
										// request.
										String all = temp + tv_amount2.getText().toString() + "10" + friendRee.getId() + fingerPring;
										String phspw = password;
										phspw = ToolKits.MD5(phspw) + timstamp;
										phspw = ToolKits.MD5(ToolKits.MD5(phspw) + all);
										DataFromServer result = HttpRestHelper.submitsendRedPacketToServer(
												tv_amount2.getText().toString(),//金额
												et_content.getText().toString(),//备注
												null,
												fingerPring,//唯一值
												localUserInfo.getUserNickname(),//用户昵称
												"0",
												friendRee.getId(),//接收红包的用户id
												tv_amount2.getText().toString(),
												"1",
												"1",
												phspw,
												"" + timstamp
										);
										// A reply without "code" leaves both dialogs open and
										// shows nothing.
										if (result.getReturnValue() != null && result.getReturnValue().toString().contains("code")) {
											final String returnValue = result.getReturnValue().toString();
											JSONObject object = JSONObject.parseObject(returnValue.toString());
											final String code = object.getString("code");
											final String msg = object.getString("msg");
											object.getString("data");
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// Code "200" without errCode in data is a success;
													// errCode shows errMsg or a generic message, and any
													// other code shows the server's msg.
													if (code != null && code.equals("200")) {
														//发送成功
														String data = JSONObject.parseObject(returnValue).getString("data");
														JSONObject jsonObject = JSONObject.parseObject(data);
														if (jsonObject.containsKey("errCode")) {
															if (jsonObject.containsKey("errMsg")) {
																String errMsg = jsonObject.get("errMsg").toString();
																Toast.makeText(FriendChatting1Activity.this, errMsg, Toast.LENGTH_LONG).show();
															} else {
																Toast.makeText(FriendChatting1Activity.this, getString(R.string.wallet_content35), Toast.LENGTH_LONG).show();
															}
														} else {
															myDialog.dismiss();
															popupWindow.dismiss();
															// On success a local type-4 message holding the
															// returned data is stored with send status 1 and
															// sysdate 0, and the conversation alarm is updated
															// with the remark text.
															Message message = new Message(localUserInfo.getId(), localUserInfo.getUserNickname(),
																	ToolKits.getTimeStamp(), data, 4);
															message.setFingerPrintOfProtocal(fingerPring);
															message.setSendStatus(1);
															JSONObject extra = new JSONObject();
															extra.put("sysdate", 0);

															message.setExtra(extra.toJSONString());
															MyApplication.getInstances().getIMClientManager().getMessagesProvider().putMessage(MyApplication.getInstances(),
																	friendRee.getId(), message, null, 0, null);
															AlarmsProvider.addChatMsgAlarmForLocal(MyApplication.getInstances(),
																	friendRee.getId(), friendRee.getUserNickname(), friendRee.getUserFaceUrl(),
																	et_content.getText().toString(), 4, message.getSenderId(),
																	0L, 0, "", "");
														}
													} else {
														Toast.makeText(FriendChatting1Activity.this, msg, Toast.LENGTH_LONG).show();

													}//如果code 非200 则提示msg
												}
											});
										}

									}
								});
								th.start();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Returning false means no options menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void refreshToView(Object dataFromServer) {

	}

	/**
	 * Base-class loading is turned off in initViews, so these hooks return nothing.
	 */
	@Override
	protected DataFromServer queryData(String... args) {
		return null;
	}

	/**
	 * Adapter for this chat's rows: it reads the static chattingDatas field, takes avatars from
	 * avatarGetWrapper, resends images and voice through MessageHelper, and fetches newer messages
	 * when the list reaches the bottom after a search.
	 */
	private class FriendChattingListAdapter
			extends AbstractChattingListAdapter
	{
		public FriendChattingListAdapter(Activity context, ListView mListView, String friendUID)
		{
			super(context, mListView, friendUID,null,true,0,1);
		}

		@Override
		protected ArrayListObservable<Message> getChattingDatas() {
			return chattingDatas;
		}

		@Override
		protected Bitmap getLocalAvatarBitmap()
		{
			// avatarGetWrapper is created in onResume, so bitmaps are available once the screen
			// has resumed.
			return avatarGetWrapper.getLocalAvatarBitmap();
		}

		@Override
		protected Bitmap getFriendAvatarBitmap()
		{
			return avatarGetWrapper.getFriendAvatarBitmap();
		}

		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int contentType, boolean needResendFromTop, String fileName, String fingerPrint)
		{
			// Only a resend from the top sends again, passing the file name and original
			// fingerprint to the matching send call.
			if(needResendFromTop) {
				// 1：图片消息，2：语音消息
				if(contentType == 1)
					MessageHelper.sendImageMessageAsync((Activity) context, friendUIDForInit, fileName, fingerPrint,null,0);
				else if(contentType == 2)
					MessageHelper.sendVoiceMessageAsync((Activity) context, friendUIDForInit, fileName, fingerPrint,null,0);
			}
		}
		/**
		 * 实现滚动到底部的后的回调.
		 */
		@Override
		protected void onScrollToBottom() {
			if(unreadMessageBallonWrapper != null)
			{
				// 清除未读消息条数、并隐藏气泡的ui更新任务
				unreadMessageBallonWrapper.resetUnreadCount();
			}
			//拉取漫游消息
			try {
				// Acts once per isSoclle and only when an intent seqId exists. If the last loaded
				// seqId differs from the locally recorded latest, the next seqIds are fetched,
				// upper bound first: e.g. last 200 requests 231 down to 201. If they match, a gap
				// right after mSeqIdSS is filled instead.
				if (chattingDatas.getDataList().size() > 0 && isSoclle) {
					isSoclle = false;
					String messageId = chattingDatas.getDataList().get(chattingDatas.getDataList().size() - 1).getSeqId();
					//获取本地最新SeqId
					String senderid = localUserInfo.getUserId();
					AlarmsHistoryTable alarmsHistoryTable = AlarmsHistoryTable.getInstance(context);
					alarmsHistoryTable.open();
					try {
					String friendlocalmessageid = alarmsHistoryTable.getSeqId(senderid, friendUIDForInit);
					if (mSeqId == null || mSeqId.equals("null") || mSeqId.equals("")) {
					} else {
						if (messageId != null) {
							if (!messageId.equals(friendlocalmessageid)) {
								int s = Integer.valueOf(messageId) + 1;
								int e = Integer.valueOf(messageId) + 31;
								new QueryFriendChatMsg1Async(context, afterFailObs, null, afterDownChatObs).execute(friendUIDForInit, e + "", s + "", mSeqId, null, "0");
							} else {
								// Finds mSeqIdSS, the last row of the search result; the rows
								// after it are collected for removal.
								int c = -1;

								for (int i = 0; i < chattingDatas.getDataList().size(); i++) {
									if (chattingDatas.getDataList().get(i).getSeqId().equals(mSeqIdSS)) {
										c = i;
									}
								}
								// -1 表示没有找到 mSeqIdSS 对应的消息
								List<Message> list = new ArrayList<>();
								if (c > -1) {
									for (int j = c + 1; j < chattingDatas.getDataList().size(); j++) {
										list.add(chattingDatas.getDataList().get(j));
									}
								}
								if (c > -1) {
									if (chattingDatas.getDataList().size() > c + 1) {
										Message message = chattingDatas.getDataList().get(c);
										Message message1 = chattingDatas.getDataList().get(c + 1);
										// A gap after it, e.g. 115 followed by 180 with 190 last,
										// removes the rows after 115 and fetches 116 up to 190, so
										// the range is refilled in order.
										if (message1.getSeqId() != null && message.getSeqId() != null &&
												Integer.valueOf(message1.getSeqId()) - Integer.valueOf(message.getSeqId()) != 1) {
											int s = Integer.valueOf(message.getSeqId()) + 1;
											int e = Integer.valueOf(chattingDatas.getDataList().get
													(chattingDatas.getDataList().size() - 1).getSeqId());
											chattingDatas.getDataList().removeAll(list);
											//拉取漫游数据 补在seqid和end中间

											new QueryFriendChatMsg1Async(context, afterFailObs, null, afterDownChatObs).execute(friendUIDForInit, e + "", s + "", mSeqId, null, "0");
										}
									}
								}
							}
						}
					}
					} finally {
						alarmsHistoryTable.close();
					}
				}
			}catch (Exception e){
				Log.e(TAG,e.getMessage());
			}
		}

		@Override
		protected void HeadOnLongClick(int position,String name, String senderId) {

		}

		@Override
		protected void reSendImpl(Message mes,int position) {
			// The row is removed from the adapter after the message is handed to ReSendHelper.
			ReSendHelper.reSend((Activity)context, mes, friendUID,0);
			listAdapter.removeItem(position);
		}

		/**
		 * Binds a row's checkbox: visible only in multi-select mode and checked from the message's
		 * flag. The old listener is cleared before setChecked, so binding a recycled row doesn't
		 * fire the previous row's listener.
		 */
		@Override
		protected void multiple(Message msme, CheckBox checkbox, final int position) {
			final Message entity = msme;
			if (isMultiple) {
				checkbox.setVisibility(View.VISIBLE);
			} else {
				checkbox.setVisibility(View.GONE);
			}
			checkbox.setOnCheckedChangeListener(null);
			if (entity.isMultiple()) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (b) {
						entity.setMultiple(true);
						// The selection records the message id, or the "msgid" from the extra when
						// the id is null; unticking removes the same value.
						if (entity.getMessageId() != null) {
							multiplelist.add(entity.getMessageId());
						} else if (entity.getExtra() != null && entity.getExtra().length() > 0) {
							JSONObject entityExtra = JSONObject.parseObject(entity.getExtra());
							if (entityExtra.containsKey("msgid")) {
								multiplelist.add(entityExtra.get("msgid").toString());
							}
						}
					} else {
						if (entity.getMessageId() != null) {
							multiplelist.remove(entity.getMessageId());
						} else if (entity.getExtra() != null && entity.getExtra().length() > 0) {
							JSONObject entityExtra = JSONObject.parseObject(entity.getExtra());
							if (entityExtra.containsKey("msgid")) {
								multiplelist.remove(entityExtra.get("msgid").toString());
							}
						}
						entity.setMultiple(false);
					}
				}
			});
		}
	}
}
