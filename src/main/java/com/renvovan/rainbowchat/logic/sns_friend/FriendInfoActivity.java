/*
 * Shows one user's profile, built from a roster entity carried in the Intent, and lets the viewer
 * add, message, report, blacklist, secret-chat with or delete that user. initDataFromIntent fills
 * the fields that initViews reads to pick which panels appear, splitting three cases: the local
 * user, a stored friend (a FriendInfoDB row under the key local id + other id), or anyone else.
 * Two background threads then query the server for the blacklist flag and the group inviter, and
 * post results back with runOnUiThread; each blacklist change rebuilds the float menu from
 * scratch. The friend-request dialog and its AsyncTask are static and share static fields, so a
 * success dismisses only the most recently created dialog. Deleting a friend runs
 * DeleteFriendAsync, which clears the alarm, the roster entry and the local row, then opens the
 * portal.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.RoundedBitmapDrawableUtility;
import com.selsatec.android.x.XToolKits;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.AddFriend;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.GroupMemberIconDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.more.UserEditActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.profile.photo.UploadPhotoHelper;
import com.renvovan.rainbowchat.logic.search.searchActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.TimeToolKitLocal;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.litepal.LitePal;

/**
 * 查看好友基本信息。
 */
public class FriendInfoActivity extends DataLoadableActivity{

	private static String TAG = "FriendInfoActivity";

	private ViewGroup layoutOfPhotos = null;
	private ViewGroup layoutOfPVoices = null;

	private TextView viewPhotosCount = null;// 照片数（显示在"XX张照片"字样中）
	private TextView viewPVoicesCount = null;// 个人语音（显示在"XX条声音"字样中）


	private TextView viewNickname = null;

	private TextView viewUid = null;

	private TextView viewRegisterTime = null;

	private TextView viewStatus = null;

	private TextView viewLatestLoginTime = null;

	private TextView viewWhatsup = null;

	private TextView viewOtherCaption = null;

	private ImageView viewAvadar = null;
	private Button btnAddFriend = null;
	/**
	 * Filled from the friends provider just before the delete dialog opens and handed to
	 * DeleteFriendAsync; it is null when the provider has no entry for this user.
	 */
	public FriendInfo contentData;
	RelativeLayout rl_search;
	private LinearLayout ll_searchchat;
	/**
	 * Starts at 0; initViews sets it to 1 when the viewed user is neither the local user nor a
	 * stored friend, and the float menu offers the secret-chat item only while it is still 0.
	 */
	private int type=0;
	/**
	 * Action ids stored on float menu items and matched in the item click switch: 1 shows a report
	 * toast, 2 toggles the blacklist on the server, 3 asks to delete the friend, 4 opens a secret
	 * chat.
	 */
	private final int FLOAT_MENU_ID_ADD$USER_FOR_ADD_BUTTON =1;
	private final int FLOAT_MENU_ID_CREATE$GROUP_FOR_ADD_BUTTON =2;
	private final int FLOAT_MENU_ID_CREATE$delfriend_FOR_ADD_BUTTON =3;
	private final int FLOAT_MENU_ID_CREATE$secretchat_FOR_ADD_BUTTON =4;
	private FloatMenu floatMenu_forAddButton=null;
	/**
	 * Local rows for this pair, loaded once in initViews; a non-empty list puts the screen in
	 * friend mode and adds the delete item to the menu. Later lookups in this class use their own
	 * local lists and do not reload this field.
	 */
	private List<FriendInfoDB> friendInfos;
	private Button bt_sendmsg;
	private TextView sns_friend_info_form_sexView;
	private TextView sns_friend_info_form_remarkView;
	private FrameLayout rl_remarks;
	private Boolean sfsc=false;
	private Boolean addfriend=true;
	/**
	 * Read from Intent slot 3, default 2. A value of 1 shows the in-chat search entry for friends
	 * and allows the inviter lookup; a value of 2 hides the add button and the bros panel for
	 * non-friends.
	 */
	private int leixing=2;
	/**
	 * Read from Intent slot 4; the inviter lookup thread runs only when this is non-null.
	 */
	private String groupUid=null;
	// 存放从Intent传入的用户信息
	private RosterElementEntity1 friendInfoForInit;
	/**
	 * Static, so it is shared by every instance of this activity. While true, the next
	 * avatarUpdate callback opens the large avatar and sets it false; onResume sets it true again,
	 * so the large view opens at most once per resume.
	 */
	private static boolean data =true;// 显示大头像 不重复调用接口
	@Override
	protected void initDataFromIntent() {

		// The helper returns a positional list: slot 0 is the roster entity and slots 1 to 4 hold
		// optional values. The code reads index 4, so the list must have at least five entries; a
		// null slot keeps the field's default.
		ArrayList<Object> vals = IntentFactory.parseFriendInfoIntent(getIntent());
		this.friendInfoForInit = (RosterElementEntity1)vals.get(0);
		if (vals.get(1)!=null) {
			sfsc=(Boolean)vals.get(1);
		}
		if (vals.get(2)!=null) {
			addfriend=(Boolean)vals.get(2);
		}
		if (vals.get(3)!=null) {
			leixing=(Integer) vals.get(3);
		}
		if (vals.get(4)!=null) {
			groupUid=(String) vals.get(4);
		}
	}



	@Override
	protected void initViews(Bundle savedInstanceState) {
		XToolKits.setStatusBarTranslucent(FriendInfoActivity.this,true);
		super.customeTitleBarResId = R.id.sns_friend_info_form_titleBar;
		setContentView(R.layout.sns_friend_info);
		viewNickname = findViewById(R.id.sns_friend_info_form_nickNameView);
		viewUid = findViewById(R.id.sns_friend_info_form_uidView);
		viewRegisterTime = findViewById(R.id.sns_friend_info_form_registerTimeView);
		viewLatestLoginTime = findViewById(R.id.sns_friend_info_form_latestLoginTimeView);
		btnAddFriend = findViewById(R.id.sns_friend_info_form_addFriendBtn);
		viewAvadar = findViewById(R.id.sns_friend_info_form_friendAdavarImageView);
		rl_search=findViewById(R.id.rl_search);
		ll_searchchat=findViewById(R.id.ll_searchchat);
		// Opens the float menu anchored on this view. The menu is built by refreshToView, which
		// runs later in this method, and is rebuilt each time the blacklist state is refreshed.
		rl_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				floatMenu_forAddButton.show(0);
			}
		});

		viewStatus = findViewById(R.id.sns_friend_list_form_item_status);

		viewWhatsup = findViewById(R.id.sns_friend_list_form_item_whatsupView);
		viewOtherCaption = findViewById(R.id.sns_friend_list_form_item_othercaptionView);
		layoutOfPhotos = (ViewGroup) findViewById(R.id.sns_friend_list_form_item_photos_LL);
		layoutOfPVoices = (ViewGroup) findViewById(R.id.sns_friend_list_form_item_profilevoices_LL);

		viewPhotosCount = (TextView) findViewById(R.id.sns_friend_list_form_item_photos_count);
		viewPVoicesCount = (TextView) findViewById(R.id.sns_friend_list_form_item_pvoices_count);
		sns_friend_info_form_sexView=findViewById(R.id.sns_friend_info_form_sexView);
		sns_friend_info_form_remarkView = findViewById(R.id.sns_friend_info_form_remarkView);

		rl_remarks = findViewById(R.id.rl_remarks);

		bt_sendmsg = findViewById(R.id.bt_sendmsg);


		FrameLayout flBros = findViewById(R.id.fl_bros);
		LinearLayout llInvite = findViewById(R.id.ll_invite);
		View vBros = findViewById(R.id.v_bros);
		LinearLayout llManager= findViewById(R.id.ll_manager);
			TextView ipView=findViewById(R.id.sns_friend_info_form_ipView);
			TextView addressView=findViewById(R.id.sns_friend_info_form_adressView);
			TextView loginDeviceView=findViewById(R.id.sns_friend_info_form_login_deviceView);
			TextView registerDeviceView=findViewById(R.id.sns_friend_info_form_register_deviceView);
			TextView viewInviter = findViewById(R.id.sns_friend_info_form_inviteView);
			// The login details block appears only when the entity allows looking at login info;
			// each field whose value is null keeps the text from the layout.
			if(friendInfoForInit!=null && friendInfoForInit.getLookLoginInfo()){
				llManager.setVisibility(View.VISIBLE);
				if(friendInfoForInit.getLastLoginIp()!=null){
					ipView.setText(friendInfoForInit.getLastLoginIp());
				}
				if(friendInfoForInit.getLastLoginAddr()!=null){
					addressView.setText(friendInfoForInit.getLastLoginAddr());
				}
				if(friendInfoForInit.getLoginDevice()!=null){
					loginDeviceView.setText(friendInfoForInit.getLoginDevice());
				}
				if(friendInfoForInit.getRegDevice()!=null){
					registerDeviceView.setText(friendInfoForInit.getRegDevice());
				}
			}

		// The lookup key is the local user id joined directly to the viewed user's id; for
		// example, a local id "10" and a friend id "25" give "1025". FriendInfoDB rows are stored
		// under that same joined key.
		friendInfos= LitePal.where("useridfriendid = ?",
				MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() +friendInfoForInit.getId() ).find(FriendInfoDB.class);
		// Viewing your own profile hides the add button, the menu anchor and the remark row, so
		// none of the friend actions can be reached.
		if(friendInfoForInit!=null && friendInfoForInit.getId().equals(MyApplication.getInstance(FriendInfoActivity.this).getIMClientManager().getLocalUserInfo().getId())){
			btnAddFriend.setVisibility(View.GONE);
			rl_search.setVisibility(View.GONE);
			rl_remarks.setVisibility(View.GONE);
		}else {
		// Friend mode: this branch shows the send-message button, the remark row and, when leixing
		// is 1, the in-chat search entry.
		if (friendInfos!=null&&friendInfos.size()>0) {
			btnAddFriend.setVisibility(View.GONE);
			bt_sendmsg.setVisibility(View.VISIBLE);
			if(leixing==1){
				ll_searchchat.setVisibility(View.VISIBLE);
			}
			rl_remarks.setVisibility(View.VISIBLE);
			// When the Intent carries an alias, it is shown and copied into the in-memory roster
			// entry and into the first stored row; without an alias the nickname is shown instead.
			if (friendInfoForInit.getUserFriendAlias()!=null){
				sns_friend_info_form_remarkView.setText(friendInfoForInit.getUserFriendAlias());
				FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(friendInfoForInit.getId());
				if (friendInfo!=null){
					friendInfo.setUserFriendAlias(friendInfoForInit.getUserFriendAlias());
				}
				if (friendInfos!=null && friendInfos.size()>0){
					friendInfos.get(0).setUserFriendAlias(friendInfoForInit.getUserFriendAlias());
					friendInfos.get(0).update(friendInfos.get(0).getId());
				}
			}else {
				sns_friend_info_form_remarkView.setText(friendInfoForInit.getUserNickname());
			}
			// Opens UserEditActivity in mode "5" with the current entity; the edited entity comes
			// back in onActivityResult under REQUEST_CODE_nickname.
			ToolKits.fastClickChecked(sns_friend_info_form_remarkView, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivityForResult(new Intent(FriendInfoActivity.this, UserEditActivity.class)
							.putExtra("type", "5").putExtra("user",friendInfoForInit), REQUEST_CODE_nickname);
				}
			});

			ToolKits.fastClickChecked(ll_searchchat, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Once this is set, leaving through the back key or the finish row first opens
					// a chat with this user.
					SearchChat=true;
					startActivity(new Intent(FriendInfoActivity.this, searchActivity.class)
							.putExtra("type","SEARCHCHATF").putExtra("id",friendInfoForInit.getId()));
				}
			});

			ToolKits.fastClickChecked(bt_sendmsg, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FriendInfoActivity.this.startActivity(IntentFactory.createChatIntent(FriendInfoActivity.this, friendInfoForInit.getId(),null,""));
				}
			});
		}else {
			// Non-friend mode. With leixing 2, the add button and the bros panel are hidden, so
			// only the profile and menu stay.
			if (leixing==2) {
				flBros.setVisibility(View.GONE);
				btnAddFriend.setVisibility(View.GONE);
				vBros.setVisibility(View.GONE);
			}
			if (friendInfoForInit!=null){
				// Records the avatar download URL for this user in GroupMemberIconDB, keyed by
				// user id: the first existing row is updated in place, or a new row is saved when
				// none exists.
				List<GroupMemberIconDB> users = LitePal.where("userid = ?",
						friendInfoForInit.getId() ).find(GroupMemberIconDB.class);
				if (users!=null &&users.size()>0){
					String avatarUrl = AvatarHelper
							.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), friendInfoForInit.getId(), users.get(0).getUserFaceUrl());
					users.get(0).setUserFaceUrl(avatarUrl);
					users.get(0).update(users.get(0).getId());
				}else{
					String avatarUrl = AvatarHelper
							.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), friendInfoForInit.getId(), friendInfoForInit.getUserFaceUrl());
					GroupMemberIconDB groupMemberIconDB = new GroupMemberIconDB();
					groupMemberIconDB.setUserFaceUrl(avatarUrl);
					groupMemberIconDB.setUserid(friendInfoForInit.getId());
					groupMemberIconDB.save();
				}
			}
			// Marks the user as a non-friend, which keeps the secret-chat item out of the float
			// menu.
			type=1;
		}
		}
		LinearLayout ll_finish=findViewById(R.id.ll_finish);
		ll_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same behavior as onBackPressed: after an in-chat search, closing this screen
				// returns to the chat with this user.
				if (SearchChat) {
					startActivity(IntentFactory.createChatIntent(FriendInfoActivity.this, friendInfoForInit.getId(), null, ""));
				}
				finish();
			}
		});
		// 设置标题栏
		setTitle(R.string.sns_friend_info_form_title);


		// 无需异步加载数据，此处直接初始化显示即可
		super.setLoadDataOnCreate(false);
		// 将对象中的基本信息初始化到UI控件中
		this.refreshToView(this.friendInfoForInit);
		// The avatar request sends MyApplication.AVATAR_TOKEN in an authorization header. The same
		// drawable serves as placeholder and error image, and the result is drawn with 65-pixel
		// rounded corners.
		if (friendInfoForInit.getId()!=null){
			String avatarUrl = AvatarHelper
					.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), friendInfoForInit.getId(), friendInfoForInit.getUserFaceUrl());
			GlideUrl url = new GlideUrl(avatarUrl, new LazyHeaders.Builder()
					.addHeader("authorization", MyApplication.AVATAR_TOKEN)
					.build());
			Glide.with(MyApplication.getInstances())
					.load(url)
					.error(R.drawable.gerenicon)
					.placeholder(R.drawable.gerenicon)
					.transform(new RoundedCorners(65))
					.into(viewAvadar);
		}
		try {
			// Asks the server for the relationship with this user and copies back only a non-null
			// blacklist flag. It then rebuilds the menu on the UI thread; when a stored row
			// exists, the row's frblack is written as 1 or 0 and the menu is rebuilt a second
			// time.
			new Thread(new Runnable() {
				public void run() {
					if (friendInfoForInit!=null&&friendInfoForInit.getId()!=null) {
						DataFromClient dataFromClient = DataFromClient.n();
						DataFromServer dataFromServer = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromClient,
								true, 0,
								"/swim-user-relationship/getMyFriend/"+friendInfoForInit.getId(),
								false);
						// A reply counts only when its text contains "code"; a null reply or any
						// other text leaves the screen unchanged.
						if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
							JSONObject jsonObject = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("msg");
							String data = jsonObject.getString("data");
							if (code.equals("200")) {
								RosterElementEntity1 rosterElementEntity1 = HttpRestHelper.parseLoginFromServer(data);
								if (rosterElementEntity1 != null) {
									if (rosterElementEntity1.getBlack() != null ) {
										friendInfoForInit.setBlack(rosterElementEntity1.getBlack());
									}
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Relationship "1" hides the add button and offers a
										// blacklist toggle whose label depends on the current
										// flag; any other relationship gets a menu without that
										// toggle.
										if (friendInfoForInit.getRelationship() != null && friendInfoForInit.getRelationship().equals("1")) {
											btnAddFriend.setVisibility(View.GONE);
											if (friendInfoForInit.getBlack() != null && friendInfoForInit.getBlack()) {
												_initFLoatMenu_forAddButton(getString(R.string.remove_from_blacklist));
											} else {
												_initFLoatMenu_forAddButton(getString(R.string.join_the_blacklist));
											}
											List<FriendInfoDB> friendInfos = LitePal.where("useridfriendid = ?",
													MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + friendInfoForInit.getId()).find(FriendInfoDB.class);
											if (friendInfos!=null && friendInfos.size()>0) {
												FriendInfoDB friendInfoDB = friendInfos.get(0);
												if (friendInfoForInit.getBlack() != null && friendInfoForInit.getBlack()) {
													friendInfoDB.setFrblack(1);
													friendInfoDB.update(friendInfoDB.getId());
													_initFLoatMenu_forAddButton(getString(R.string.remove_from_blacklist));
												} else {
													friendInfoDB.setFrblack(0);
													friendInfoDB.update(friendInfoDB.getId());
													_initFLoatMenu_forAddButton(getString(R.string.join_the_blacklist));
												}
											}

										} else {
											_initFLoatMenu_forAddButton(null);
										}
									}
								});
							}
						}
					}
				}
			}).start();
			// Looks up who invited this user into group groupUid. It runs only with a group id and
			// either leixing 1 or permission to look at login info; the invite row is made visible
			// before the request is sent.
			new Thread(new Runnable() {
				public void run() {
					if (groupUid!=null && (leixing==1 ||(friendInfoForInit!=null && friendInfoForInit.getLookLoginInfo()))) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								llInvite.setVisibility(View.VISIBLE);
							}
						});
						MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
						DataFromClient dataFromClient = DataFromClient.n();
						DataFromServer dataFromServer = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromClient,
								true, 0,
								"/groupMembers/getUserInfo?groupId=" + groupUid + "&userId=" + friendInfoForInit.getId(),
								false);
						if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
							JSONObject jsonObject = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
							String code = jsonObject.getString("code");
							String data = jsonObject.getString("data");
							if (code.equals("200")) {
								JSONObject jsonObject1 = JSONObject.parseObject(data);
								// The inviter text is set only when the data object contains the
								// groupInviteUser key; otherwise the row keeps its layout text.
								if (jsonObject1.containsKey("groupInviteUser")) {
									String groupInviteUser = jsonObject1.getString("groupInviteUser");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											viewInviter.setText(groupInviteUser);
										}
									});
								}
							}
						}
					}
				}
			}).start();
		} catch (Exception e) {
			// This try covers only creating and starting the two threads; anything thrown inside
			// their run methods happens on those threads, not here.
			Log.e(TAG, e.getMessage());
		}
	}
	/**
	 * 设置所有对象的事件处理代码.
	 */
	@Override
	protected void initListeners()
	{
		// 点击添加好友按钮，弹出验证消息输入框
		ToolKits.fastClickChecked(btnAddFriend, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getInstance(FriendInfoActivity.this).getIMClientManager().getLocalUserInfo();
				// Passes 0 as maxFriend. Success closes this activity from the request task's
				// onPostExecute.
				sendAddFriendRequestWidthDialog(FriendInfoActivity.this, friendInfoForInit.getId(), friendInfoForInit.getUserNickname(), 0);
			}
		});
		// 单击头像后预览大图
		findViewById(R.id.sns_friend_info_form_friendAdavarImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = friendInfoForInit.getId();
				// The fixed arguments are 197 by 197 plus two flags and are passed straight to
				// ShowUserAvatar. The avatarUpdate override is gated by the static data flag, so
				// repeated callbacks open the large image only once per resume.
				ShowUserAvatar showUserAvatar = new ShowUserAvatar(FriendInfoActivity.this, s, null,
						true, 197, 197, 1) {
					@Override
					protected void avatarUpdate(Bitmap bitmap) {
						if (FriendInfoActivity.data) {
							AvatarHelper.showAvatarImage(FriendInfoActivity.this, friendInfoForInit.getId(), null, 1);
							FriendInfoActivity.data = false;
						}
					}
				};
				showUserAvatar.showCahedAvatar();
			}
		});
		// 照片、语音信息
		layoutOfPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the photo viewer for this user; the false argument is passed through to
				// IntentFactory unchanged.
				if (friendInfoForInit != null) {
					startActivity(IntentFactory.createPhotosViewActivityIntent(FriendInfoActivity.this, friendInfoForInit.getId(), false));
				}
			}
		});
		layoutOfPVoices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friendInfoForInit != null) {
					startActivity(IntentFactory.createPVoiceViewActivityIntent(FriendInfoActivity.this, friendInfoForInit.getId(), false));
				}
			}
		});
	}

	/**
	 * 是否满足发起和某人的临时对话条件，不满足时会提示用户.
	 */
	private boolean checkValidForTempChat(boolean checkSelf, boolean checkRoster) {
		// 不能向自己发起临时聊天
		if (checkSelf && this.friendInfoForInit.getId().equals(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getId())) {
			Toast.makeText(this, getString(R.string.sns_friend_info_form_tempchat_self_tip), Toast.LENGTH_SHORT).show();
			return false;
		}
		// 对方已在好友列表中
		if (checkRoster && MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().isUserInRoster(this.friendInfoForInit.getId())) {
			// The user's nickname fills the placeholder in the "already added" message through
			// MessageFormat.
			Toast.makeText(this, MessageFormat.format($$(R.string.sns_friend_info_form_tempchat_hasadd_tip), friendInfoForInit.getUserNickname()), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected DataFromServer queryData(String... args) {
		// No query runs, because initViews turns off on-create loading and passes the Intent's
		// entity to refreshToView directly.
		return null;
	}

	@Override
	/**
	 * 用于将给定的数据对象刷新到界面上。
	 */
	protected void refreshToView(Object dataObj) {
		// Only a RosterElementEntity1 updates the fields. Any other object, or null, keeps the
		// current entity and shows a warning toast with its text.
		if (dataObj != null && dataObj instanceof RosterElementEntity1) {
			friendInfoForInit = (RosterElementEntity1) dataObj;
			if (friendInfoForInit.getUserNickname() != null)
				viewNickname.setText(friendInfoForInit.getUserNickname());
			// The uid field shows the account name, but the null check is on the id.
			if (friendInfoForInit.getId() != null)
				viewUid.setText(friendInfoForInit.getUserAccount());
			if (friendInfoForInit.getCreateTime() != null)
				viewRegisterTime.setText(friendInfoForInit.getCreateTime().toString());
			// An isOnline value of 0 shows offline; every other value shows online.
			if (friendInfoForInit.getIsOnline()==0)
				viewStatus.setText(R.string.sns_friend_list_form_item_status_offline);
			else
				viewStatus.setText(R.string.sns_friend_list_form_item_status_online);
			// 1:男 0:未知 其它:女
			if (friendInfoForInit.getUserSex() == 1)
				sns_friend_info_form_sexView.setText(R.string.user_info_sex_male);
			else if (friendInfoForInit.getUserSex() == 0)
				sns_friend_info_form_sexView.setText(R.string.user_info_sex_unkonw);
			else
				sns_friend_info_form_sexView.setText(R.string.user_info_sex_female);
			// Same menu rule as the relationship thread: relationship "1" gives a blacklist toggle
			// labelled by the current flag, otherwise no toggle.
			if (friendInfoForInit.getRelationship() != null && friendInfoForInit.getRelationship().equals("1")) {
				btnAddFriend.setVisibility(View.GONE);
				if (friendInfoForInit.getBlack() != null && friendInfoForInit.getBlack()) {
					_initFLoatMenu_forAddButton(getString(R.string.remove_from_blacklist));
				} else {
					_initFLoatMenu_forAddButton(getString(R.string.join_the_blacklist));
				}
			} else {
				_initFLoatMenu_forAddButton(null);
			}
			// The remarks value goes into the what's-up field, and only when CommonUtils reports
			// it as not empty.
			if (!CommonUtils.isStringEmpty(friendInfoForInit.getRemarks(), true))
				viewWhatsup.setText(friendInfoForInit.getRemarks());
		} else {
			Log.w(TAG, "dateToView=" + dataObj);
			// 正常应不会执行到此处
			Toast.makeText(this, "dateToView=" + dataObj, 0).show();
		}
		// Reached only when no entity was set before and dataObj was not a roster entity; the
		// dialog then reports an unknown error.
		if (friendInfoForInit==null){
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.general_tip))
					.setMessage(getString(R.string.unknown_exception))
					.setPositiveButton(this.$$(R.string.general_ok), null)
					.show();
		}
	}

	/**
	 * 弹出验证消息输入框，确认后发送“添加好友”请求。
	 *
	 * @see #sendAddFriendRequest(Activity, String, String, int, String)
	 */
	public static void sendAddFriendRequestWidthDialog(final Activity activity, final String friendUserUid, final String friendUserNickName, final int maxFriend)
	{
		// 验证消息的输入对话框
		(sendLoverRequestUIWrapper = new SendLoverRequestUIWrapper(activity
				, friendUserNickName
				, friendUserUid) {
			@Override
			protected void sendRequest(final String saySomethingToHim)
			{
				// The dialog's send button calls this with the typed or default text. The wrapper
				// is kept in the static field so the request task can dismiss it on success.
				sendAddFriendRequest(activity
						, friendUserUid
						, friendUserNickName
						, maxFriend
						, saySomethingToHim);
			}
		}).show();
	}

	/**
	 * Static and written on the background thread, then read in onPostExecute; overlapping
	 * requests share this one value.
	 */
	private static String resultmsg;

	public static void sendAddFriendRequest(Activity activity, final String friendUserUid, final String friendUserNickName, final int maxFriend, final String saySomethingToHim)
	{
		// Without a target id no request is sent and no message is shown.
		if(friendUserUid == null) {
			return;
		}

		AsyncTask<Object, Integer, Integer> task =
				new AsyncTask<Object, Integer, Integer>()
				{

					@Override
					protected Integer doInBackground(Object... params)
					{
						// 构造消息数据实体对象
						resultmsg = null;
						AddFriend addFriends = new AddFriend();
						String id = friendUserUid;
						addFriends.setToUid(id);
						// An empty message is replaced with the default description string; the
						// dialog already does the same, so this matters only for callers that skip
						// the dialog.
						if(saySomethingToHim != null && saySomethingToHim.length() > 0) {
							addFriends.setDescription(saySomethingToHim);
						} else {
							addFriends.setDescription(activity.getString(R.string.sns_friend_request_process_form_no_desc));
						}
						// The request body is the AddFriend object serialized to JSON by fastjson
						// and posted to the apply endpoint.
						DataFromClient dataFromClient = DataFromClient.n().setNewData(JSON.toJSONString(addFriends));
						DataFromServer dataFromServer = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromClient,
								true, 0,
								"/swim-user-friend-apply/add",
								true);
						// Starts as failure, so a missing reply, or a reply without "code",
						// returns 1; only code "200" turns it into 0.
						int value =1;
						if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
							JSONObject jsonObject = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
							resultmsg = jsonObject.getString("msg");
							String code = jsonObject.getString("code");
							value = code.equals("200") ? 0 : 1;
						}
						// 0表示成功，1表示失败
						return value;
					}
					@Override
					protected void onPostExecute(Integer result)
					{
						// On success the method shows a toast, dismisses the dialog held in the
						// static field and finishes the calling activity. On failure it shows the
						// server's msg when present, otherwise a generic failure string.
						if(result == 0) {
							ToolKits.showCommonTosat(activity, true, R.string.sns_friend_info_form_request_success, 0);
							if (sendLoverRequestUIWrapper != null) {
								sendLoverRequestUIWrapper.show.dismiss();
							}
							activity.finish();
						} else {
							if (resultmsg != null) {
								ToolKits.showCommonTosat(activity, false, resultmsg, 0);
							}else {
								ToolKits.showCommonTosat(activity, false, R.string.sns_friend_info_form_request_fialure, 0);
							}
						}
					}
				};

		// 执行异步任务
		task.execute();
	}
	/**
	 * Holds the most recently created request dialog wrapper, which onPostExecute dismisses.
	 */
	private static SendLoverRequestUIWrapper sendLoverRequestUIWrapper;
	/**
	 * Builds the request form when it is constructed and shows it as a dialog in show; subclasses
	 * decide what sendRequest does with the text.
	 */
	private abstract static class SendLoverRequestUIWrapper
	{
		private Activity activity = null;
		private View layout = null;
		private TextView editSaySomething = null;
		private AlertDialog show;
		private String nickNameOfFriend = null;
		private String nickNameOfFrienduid = null;
		public SendLoverRequestUIWrapper(Activity activity, String nickNameOfFriend, String nickNameOfFrienduid)
		{
			this.activity = activity;
			this.nickNameOfFriend = nickNameOfFriend;
			this.nickNameOfFrienduid = nickNameOfFrienduid;
			this.initViews();
		}
		private void initViews()
		{
			// If the activity's layout contains that LinearLayout, LayoutInflater attaches the
			// form to it and returns that root; otherwise it returns the inflated form itself, and
			// later lookups search that view.
			layout = activity.getLayoutInflater().inflate(R.layout.sns_friend_request_send_form
					, (LinearLayout) activity.findViewById(R.id.sns_friend_request_send_form_LL));
			editSaySomething = (TextView) layout.findViewById(R.id.sns_friend_request_send_form_editSaySomthing);
			layout.setBackgroundResource(R.drawable.yspsj);
		}
		public void show(){
			// The dialog is kept in this field so the cancel icon and a successful request can
			// dismiss it.
			show = new AlertDialog.Builder(activity).setView(layout).show();
			ImageView cancle = layout.findViewById(R.id.iv_cancle);
			Button sendBtn = layout.findViewById(R.id.sns_friend_info_form_addFriendBtn);
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					show.dismiss();
				}
			});
			ToolKits.fastClickChecked(sendBtn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// String.valueOf never returns null here, so only an empty field falls back to
					// the default description.
					String saySomethingToHim = String.valueOf(editSaySomething.getText());
					if(saySomethingToHim != null && saySomethingToHim.length() > 0) {
						sendRequest(saySomethingToHim);
					} else {
						sendRequest(activity.getString(R.string.sns_friend_request_process_form_no_desc));
					}
				}
			});
		}
		protected abstract void sendRequest(String saySomethingToHim);
	}
	/**
	 * 将时间戳转换为默认时区下的时间字符串。
	 */
	private static String getLatestLoginTimeStr(String latestLoginTimeAsLong)
	{
		return TimeToolKitLocal.convertTimstampToDefaultTimeZone(latestLoginTimeAsLong, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 照片预览功能的异步任务类。
	 */
	public class PreviewPhotosAsyncTask extends AsyncTask<Object, Integer, DataFromServer>
	{
		private Context parentActivity = null;
		private AsyncBitmapLoader asyncLoader = null;

		public PreviewPhotosAsyncTask(Context parentActivity)
		{
			this.parentActivity = parentActivity;
			// The loader stores bitmaps under the send-photo directory; 1024 is passed to the
			// loader as given.
			this.asyncLoader = new AsyncBitmapLoader(UploadPhotoHelper.getSendPhotoSavedDirHasSlash(parentActivity), 1024);
		}
		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// Runs off the UI thread and reads the outer activity's current entity to get the user
			// id.
			return HttpRestHelper.queryPhotosPreviewListFromServer(friendInfoForInit.getId());
		}

		@Override
		protected void onPostExecute(DataFromServer dfs)
		{
			if(dfs != null && dfs.isSuccess()) {
				try {
					Gson gson =new Gson();
					// The reply text is parsed as a list of lists, and the first element of each
					// inner list is used as the photo file name.
					Vector<Vector> photoNames = gson.fromJson((String)dfs.getReturnValue(),new TypeToken<Vector<Vector>>() {}.getType());
					if(photoNames.size() > 0) {
						ViewGroup previewLL = (ViewGroup)findViewById(R.id.sns_friend_list_form_item_photos_previewLL);

						ImageView preview[] = {(ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview1View)
								, (ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview2View)
								, (ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview3View)
								, (ImageView)findViewById(R.id.sns_friend_list_form_item_photos_preview4View)};

						previewLL.setVisibility(View.VISIBLE);

						int index=0;
						// The preview array holds four views, so the list must have at most four
						// entries; each entry fills the next view in order and makes it visible.
						for (Vector<String> v:photoNames) {
							String to = v.get(0);
							final ImageView iv = preview[index++];
							iv.setVisibility(View.VISIBLE);
							// 缩略图文件名带"th_"前缀
							Bitmap bm = this.asyncLoader.loadBitmap(iv
									, UploadPhotoHelper.getPhotoDownloadURL(parentActivity, "th_"+to)
									,"th_"+to
									,new AsyncBitmapLoader.ImageCallBack()
									{
										@Override
										public void imageLoad(ImageView imageView, Bitmap bitmap)
										{
											RoundedBitmapDrawableUtility.toRound(parentActivity,bitmap, imageView, ToolKits.dip2px(parentActivity, 6F), 0, -1);
										}

										@Override
										public void imageLoadFaild(ImageView imageView)
										{
											RoundedBitmapDrawableUtility
													.toRound(parentActivity,R.drawable.common_default_img_no_border_50dp_3x, imageView
															, ToolKits.dip2px(parentActivity, 6F), 0, -1);
										}
									},100,100);
							// A null return draws the default image right away; the callback
							// redraws with the loaded bitmap or the default image. Every result
							// gets 6dp rounded corners.
							if(bm == null)
								RoundedBitmapDrawableUtility.toRound(parentActivity,R.drawable.common_default_img_no_border_50dp_3x, iv
										, ToolKits.dip2px(parentActivity, 6F), 0, -1);
							else
								RoundedBitmapDrawableUtility.toRound(parentActivity,bm, iv, ToolKits.dip2px(parentActivity, 6F), 0, -1);
						}
					}
				} catch (Exception e) {
					Log.w(PreviewPhotosAsyncTask.class.getSimpleName(), e.getMessage(), e);
				}
			}
		}
	}




	/**
	 * Builds a new menu on each call. Report is always first; the blacklist toggle is added when a
	 * label is passed; secret chat only when the flag is exactly false and type is 0; delete only
	 * when stored rows exist.
	 */
	private void _initFLoatMenu_forAddButton(String isblack){
		final ArrayList<MenuItem> menuItemList = new ArrayList<>();

		menuItemList.add(new MenuItem().setItem(getString(R.string.report)).setItemResId(-1)
				.setItemActionId(FLOAT_MENU_ID_ADD$USER_FOR_ADD_BUTTON));
		if(isblack!=null){
			menuItemList.add(new MenuItem().setItem(isblack).setItemResId(-1)
					.setItemActionId(FLOAT_MENU_ID_CREATE$GROUP_FOR_ADD_BUTTON));
		}
		if (friendInfoForInit.getBlack()!=null &&!friendInfoForInit.getBlack() && type==0){
			menuItemList.add(new MenuItem().setItem(getString(R.string.join_secret_chat)).setItemResId(-1)
					.setItemActionId(FLOAT_MENU_ID_CREATE$secretchat_FOR_ADD_BUTTON));
		}
			if (friendInfoForInit!=null &&friendInfos!=null&&friendInfos.size()>0){
					menuItemList.add(new MenuItem().setItem(getString(R.string.roster_list_view_delete)).setItemResId(-1)
							.setItemActionId(FLOAT_MENU_ID_CREATE$delfriend_FOR_ADD_BUTTON));
		}

		floatMenu_forAddButton = new FloatMenu(this, rl_search);// 注意：此处第二个参数传进去的view只是作为popwindow的anchor锚点

		floatMenu_forAddButton.items(menuItemList);
		floatMenu_forAddButton.setOnItemClickListener(new FloatMenu.OnItemClickListener()
		{
			@Override
			public void onClick(View view, int position)
			{
				// The click position indexes the same list passed to items(), and the action id
				// stored on that item picks the case.
				MenuItem data = menuItemList.get(position);
				if (data != null)
				{
					switch (data.getItemActionId())
					{
						case FLOAT_MENU_ID_ADD$USER_FOR_ADD_BUTTON:
							Toast.makeText(FriendInfoActivity.this, getString(R.string.report_successful), Toast.LENGTH_SHORT).show();
							break;
						case FLOAT_MENU_ID_CREATE$GROUP_FOR_ADD_BUTTON:
							// Calls delBlack when the user is currently blacklisted and addBlack
							// otherwise. The local flag is flipped only after the server replies
							// with code 200.
							new Thread(new Runnable() {
								@Override
								public void run() {

										DataFromClient dataFromClient = DataFromClient.n();
										DataFromServer dataFromServer;
										if (friendInfoForInit.getBlack() != null && friendInfoForInit.getBlack()) {
											dataFromServer = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromClient,
													true, 0,
													"/swim-user-relationship/delBlack/" + friendInfoForInit.getId(),
													true);
										}else {
											dataFromServer = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromClient,
													true, 0,
													"/swim-user-relationship/addBlack/" + friendInfoForInit.getId(),
													true);
										}
										if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
											JSONObject jsonObject = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
											String code = jsonObject.getString("code");
											String msg = jsonObject.getString("msg");
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (code.equals("200")) {
														FriendInfo friendInfoByUid = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendInfoForInit.getId());
														// For a stored friend, the flag is also flipped on
														// the in-memory roster entry. Adding to the
														// blacklist removes two type-4 alarms, one keyed by
														// the user id and one keyed by the id followed by
														// "1".
														if (friendInfos!=null && friendInfos.size()>0) {
															if (friendInfoForInit.getBlack() != null && friendInfoForInit.getBlack()) {
																friendInfoForInit.setBlack(false);
																if (friendInfoByUid != null) {
																	friendInfoByUid.setBlack(false);
																}
															} else {
																friendInfoForInit.setBlack(true);
																if (friendInfoByUid!=null){
																	friendInfoByUid.setBlack(true);
																}
																int index = MyApplication.getInstance(FriendInfoActivity.this).getIMClientManager().getAlarmsProvider().getAlarmIndex(4, friendInfoForInit.getId());
																MyApplication.getInstance(FriendInfoActivity.this).getIMClientManager().getAlarmsProvider().removeAlarm(FriendInfoActivity.this, index, true, true, false);
																int index0 = MyApplication.getInstance(FriendInfoActivity.this).getIMClientManager().getAlarmsProvider().getAlarmIndex(4, friendInfoForInit.getId() + "1");
																MyApplication.getInstance(FriendInfoActivity.this).getIMClientManager().getAlarmsProvider().removeAlarm(FriendInfoActivity.this, index0, true, true, false);
															}
														}else{
															if (friendInfoForInit.getBlack() != null && friendInfoForInit.getBlack()) {
																friendInfoForInit.setBlack(false);
															} else {
																friendInfoForInit.setBlack(true);
															}
														}
														// The rows are queried again so frblack matches the
														// new flag, and the menu is rebuilt with the
														// opposite toggle label.
														if (friendInfoForInit.getRelationship() != null && friendInfoForInit.getRelationship().equals("1")) {
															List<FriendInfoDB> friendInfos = LitePal.where("useridfriendid = ?",
																	MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + friendInfoForInit.getId()).find(FriendInfoDB.class);
															if (friendInfos != null && friendInfos.size() > 0) {
																FriendInfoDB friendInfoDB = friendInfos.get(0);
																if (friendInfoForInit.getBlack() != null && friendInfoForInit.getBlack()) {
																	friendInfoDB.setFrblack(1);
																	friendInfoDB.update(friendInfoDB.getId());
																	_initFLoatMenu_forAddButton(getString(R.string.remove_from_blacklist));
																} else {
																	friendInfoDB.setFrblack(0);
																	friendInfoDB.update(friendInfoDB.getId());
																	_initFLoatMenu_forAddButton(getString(R.string.join_the_blacklist));
																}

															}else{
																if (friendInfoForInit.getBlack() != null && friendInfoForInit.getBlack()) {
																	_initFLoatMenu_forAddButton(getString(R.string.remove_from_blacklist));
																} else {
																	_initFLoatMenu_forAddButton(getString(R.string.join_the_blacklist));
																}
															}
														} else {
															_initFLoatMenu_forAddButton(null);
														}
														// The server's msg is shown on success and on
														// failure alike.
														Toast.makeText(FriendInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
													}else{
														Toast.makeText(FriendInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
													}
												}
											});
										}
								}
							}).start();
							 break;
						case FLOAT_MENU_ID_CREATE$delfriend_FOR_ADD_BUTTON:
							FriendsListProvider mFriendsProvider = MyApplication.getInstances().getIMClientManager().getFriendsListProvider();
							// contentData is looked up by uid at menu-click time, so the delete
							// task receives whatever the provider holds now.
							contentData = mFriendsProvider.getFriendInfoByUid(friendInfoForInit.getId());
							new AlertDialog.Builder(FriendInfoActivity.this)
									.setTitle(R.string.roster_list_delete_title)
									.setMessage(MessageFormat.format($$(R.string.roster_list_delete_confirm_message), sns_friend_info_form_remarkView.getText().toString()))
									.setPositiveButton(
											R.string.general_yes,
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													// Deletion runs only after the user confirms; the
													// negative button just closes the dialog.
													new DeleteFriendAsync(FriendInfoActivity.this).execute(contentData);
												}
											}
									)
									.setNegativeButton(R.string.general_no, null)
									.show();
							 break;
						case FLOAT_MENU_ID_CREATE$secretchat_FOR_ADD_BUTTON:
							FriendInfoActivity.this.startActivity(IntentFactory.createSecretChatIntent(FriendInfoActivity.this , friendInfoForInit.getId()));
							break;
						default:
							break;
					}
				}
			}
		});
	}


	/**
	 * Equals 1. It matches the startActivityForResult call on the remark view.
	 */
	public final int REQUEST_CODE_nickname = 0x01 <<0;
	private Boolean SearchChat=false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case REQUEST_CODE_nickname:
				// The edit screen returns the updated entity under "user"; it replaces the current
				// one, and when it has an alias the remark view and chat alarm are updated.
				if (data!=null && data.getSerializableExtra("user")!=null){
					friendInfoForInit=(RosterElementEntity1)data.getSerializableExtra("user");
					if (friendInfoForInit.getUserFriendAlias()!=null) {
						sns_friend_info_form_remarkView.setText(friendInfoForInit.getUserFriendAlias());
						// When a type-4 alarm exists for this user, it is added again with the new
						// alias as its title and its data id, URL and content unchanged.
						AlarmDto chatMessageAlarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider()
								.getAlarmDto(4, friendInfoForInit.getId());
						if (chatMessageAlarmDto != null) {
							MyApplication.getInstances().getIMClientManager().getAlarmsProvider()
									.addChatMessageAlarm(this, chatMessageAlarmDto.getDataId(), friendInfoForInit.getUserFriendAlias(), chatMessageAlarmDto.getUrl(), chatMessageAlarmDto.getAlarmContent(), 0, "", 0L, 0, "", "");
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so the avatar preview may open the large image again after
		// returning.
		data=true;
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// After an in-chat search, going back first opens a chat with this user, then the activity
		// closes as usual.
		if (SearchChat) {
			startActivity(IntentFactory.createChatIntent(this, friendInfoForInit.getId(), null,""));
		}
		super.onBackPressed();
	}
	// 删除好友的异步任务
	private class DeleteFriendAsync extends AsyncTask<FriendInfo, Integer, DataFromServer>
	{
		private Context context = null;
		private FriendInfo selectedFriend = null;

		public DeleteFriendAsync(Context context)
		{
			this.context = context;
		}

		@Override
		protected DataFromServer doInBackground(FriendInfo... params)
		{
			if(params != null && params.length > 0)
			{
				// The friend is kept in selectedFriend so onPostExecute can use its id and
				// nickname.
				DataFromServer dfs = this.deleteSelectedFriend(selectedFriend = params[0]);

				return dfs;
			}
			return null;
		}

		@Override
		protected void onPostExecute(DataFromServer dfs)
		{
			if (dfs != null && dfs.isSuccess()) {
				// Both isSuccess and a JSON code of "200" are needed before any local cleanup
				// happens.
				JSONObject jsonObject = JSONObject.parseObject(dfs.getReturnValue().toString());
				String code = jsonObject.getString("code");
				if (code.equals("200")) {
					// Removes this friend's type-4 alarm, then the roster entry if the provider
					// has one, then the local FriendInfoDB row, and finally opens the portal
					// screen.
					int index = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmIndex(4, selectedFriend.getId());
					MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().removeAlarm(context, index, true, true, true);
					FriendsListProvider mFriendsProvider = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider();
					if (mFriendsProvider != null) {
						// An index of -1 means the provider has no entry, so only a warning is
						// logged and the local row is still deleted.
						int _i = mFriendsProvider.getIndex(selectedFriend.getId());
						if (_i != -1) {
							boolean isRemoveOk = mFriendsProvider.remove(_i);
							if (isRemoveOk) {
								Toast.makeText(context, MessageFormat.format($$(R.string.roster_list_delete_return_success), selectedFriend.getUserNickname()), Toast.LENGTH_SHORT).show();
							}
						} else {
							Log.w(TAG, "删除好友没有继续，原因是要删除的好友在列表的index=-1!");
						}
					}
					List<FriendInfoDB> friendInfos= LitePal.where("useridfriendid = ?",
							MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() +selectedFriend.getId()).find(FriendInfoDB.class);
					if (friendInfos!=null && friendInfos.size()>0 ) {
						friendInfos.get(0).delete();
					}
					FriendInfoActivity.this.startActivity(IntentFactory.createPortalIntent(context));
				}
			}
			else
			{
				try
				{
					// Builds the failure toast from the nickname (empty when unknown) and the
					// server's return value; any error while formatting is logged.
					String userNickname = selectedFriend == null ? null : selectedFriend.getUserNickname();
					String s = userNickname == null ? "" : userNickname;
					Toast.makeText(context, MessageFormat.format($$(R.string.roster_list_delete_return_failure), s, dfs == null ? "" : dfs.getReturnValue()), Toast.LENGTH_SHORT).show();
				} catch (Exception e)
				{
					Log.e(TAG, e.getMessage());
				}
			}
		}

		private DataFromServer deleteSelectedFriend(FriendInfo f)
		{
			if(f != null)
			{
				String id = f.getId();
				// The local user id is passed first and the friend's id second to the delete
				// request.
				String destUid = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getId();
				return HttpRestHelper.submitDeleteFriendToServer(destUid, id);
			}

			return null;
		}
	}
}
