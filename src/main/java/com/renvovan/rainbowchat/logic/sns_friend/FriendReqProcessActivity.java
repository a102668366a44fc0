package com.renvovan.rainbowchat.logic.sns_friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendApply;
import com.renvovan.rainbowchat.bean.FriendHandle;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.UI.EmojiconTextView;
import com.renvovan.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.json.JSONObject;

/**
 * 处理好友请求的界面
 */
public class FriendReqProcessActivity extends DataLoadableActivity implements View.OnClickListener
{
	private static String TAG = FriendReqProcessActivity.class.getSimpleName();

	/** 好友申请中的留言记录 */
	private List<FriendApply.RecordsDTO.MsgsResVosDTO>  msgsResVos;
	/**
	 * Extra key under which setResultImpl returns the other party's uid, next to a "state" extra
	 * holding 1 or 2.
	 */
	public final static String RESULT_EXTRA_IDENT_PROCESSED_UID = "__friendInfoForInit__";
	/**
	 * description is set only when the fifth intent item contains "##". It then seeds the single
	 * message of a record built in initViews.
	 */
	private String  description,userAccount,nickName;
	private String  userId,faceid,faceurl;
	private RecyclerView ry_msg;
	private RosterElementEntity1 localUserInfo;
	/**
	 * When false, a successful agree or reject also lowers the alarm count for unhandled friend
	 * requests by one.
	 */
	private boolean  sfchange;
	/**
	 * When true and the record has a status, initViews hides both the agree and reject buttons.
	 */
	private boolean  sfzj;
	private String remarks;
	
	private TextView viewNickname = null;
	private TextView viewUid = null;
	private TextView viewBz = null;
	private TextView viewRK = null;
	private ImageView viewFace = null;
	private Button btnAgree = null;
	private Button btnReject = null; 
	private AlertDialog.Builder builder;
	/**
	 * Comes from the intent or, when that is null, is built in initViews. Every handler after
	 * initViews reads it without a null check.
	 */
	private FriendApply.RecordsDTO friendInfoForInit = null;

	/**
	 * Set just before the agree or reject request is sent, and returned to the caller by
	 * setResultImpl.
	 */
	private int state = 0;//0是尚未处理，1是同意请求，2是拒绝请求
	/**
	 * Reply-dialog content, inflated once and reused by every reply dialog opened from the message
	 * list.
	 */
	private View layout=null;
	private TextView tv_title;

	private TextView editSaySomething=null;

	private boolean flagOne,flagTwo,flagThree,flagFour,flagFive,flagSix;
	
	private boolean tryGetAvatarFromServer = false;
	
	@Override
	protected void initDataFromIntent()
	{
		// 全局初始化状态栏颜色
		XToolKits.setStatusBarTranslucent(this, true);
		// Items are read by position 0 to 6, so this order must match how IntentFactory packs the
		// request. The casts at 1 and 2 unbox, so those items must be non-null Booleans.
		ArrayList oneRequest = IntentFactory.parseFriendReqProcessIntent(getIntent());

		this.friendInfoForInit = (FriendApply.RecordsDTO) oneRequest.get(0);
		this.sfchange= (boolean) oneRequest.get(1);
		this.sfzj= (boolean) oneRequest.get(2);
		this.nickName= (String) oneRequest.get(3);
		// Example: "42##hello" gives userId "42" and description "hello". A value without "##"
		// becomes the whole userId, and description stays null.
		if(String.valueOf(oneRequest.get(4)).contains("##")) {
			String[] user = String.valueOf(oneRequest.get(4)).split("##");
			this.userId = user[0];
			this.description = user[1];
		}else {
			this.userId =  String.valueOf(oneRequest.get(4));
		}

		this.remarks =  (String) oneRequest.get(5);
		this.userAccount =  (String) oneRequest.get(6);
	}
 
	@Override
    protected void initViews(Bundle savedInstanceState)
    {
		this.customeTitleBarResId = R.id.sns_friend_request_process_form_titleBar;

		setContentView(R.layout.sns_friend_request_process_form);
		IntentFilter intentFilter=new IntentFilter("addFriendMessage");
		// Listens only for the app's own "addFriendMessage" action. It is not exported, and
		// onDestroy unregisters it.
		ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		this.viewNickname = (TextView)this.findViewById(R.id.sns_friend_request_process_form_nicknameView);
		this.viewUid = (TextView)this.findViewById(R.id.sns_friend_request_process_form_uidAndMailView);		
		this.viewBz = (TextView)this.findViewById(R.id.sns_friend_request_process_form_bzView);
		this.viewRK = (TextView)this.findViewById(R.id.sns_friend_request_process_form_remarks);
		this.btnAgree = (Button)this.findViewById(R.id.sns_friend_request_process_form_agreeBtn);
		this.btnReject = (Button)this.findViewById(R.id.sns_friend_request_process_form_rejectBtn);
		this.viewFace = (ImageView)this.findViewById(R.id.sns_friend_request_process_form_faceView);
		this.builder = new AlertDialog.Builder(FriendReqProcessActivity.this);
		ry_msg=  (RecyclerView) this.findViewById(R.id.ry_msg);
		// 如果是查看已添加好友的申请信息，则根本就不需要这两个按钮（因为双方已经是好友了吗）
		if(friendInfoForInit != null
				&& this.friendInfoForInit.getStatus() != null
				&& (this.sfzj||this.friendInfoForInit.getStatus() == 2))
		{
			btnAgree.setVisibility(View.GONE);
			btnReject.setVisibility(View.GONE);
		}
		LinearLayout img_close = (LinearLayout) this.findViewById(R.id.ll_finish);
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Inflated with the activity's form container as root. The reply click handler detaches it
		// from any parent before each dialog uses it.
		layout = FriendReqProcessActivity.this.getLayoutInflater().inflate(R.layout.sns_friend_request_send_form,
				(LinearLayout)FriendReqProcessActivity.this.findViewById(R.id.sns_friend_request_send_form_LL));
		editSaySomething = (TextView)layout.findViewById(R.id.sns_friend_request_send_form_editSaySomthing);
		editSaySomething.setHint(R.string.user_info_what_s_up_enter_hint);

		tv_title =  (TextView) layout.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.sns_friend_strange_message_form_reply));

		this.setTitle(R.string.sns_friend_request_process_form_title);

        // --------------------------------------------------------------- 以下是界面数据的初始化
        this.setLoadDataOnCreate(false);
        this.refreshToView(friendInfoForInit);
        localUserInfo =  MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		// With no record passed in, a record is built from the loose intent fields so later
		// handlers can read fromUid and fromUser. toUid and toUser stay unset, so the screen
		// always treats the other user as the requester.
		if(this.friendInfoForInit ==null){
			this.friendInfoForInit = new FriendApply.RecordsDTO();
			FriendApply.RecordsDTO.FromUserDTO fromUserDTO = new FriendApply.RecordsDTO.FromUserDTO();
			Log.e(TAG,"description："+this.description);
			// A non-empty description becomes a one-item history sent by the requester. Its end
			// flag is recomputed below anyway.
			if(this.description!=null&&this.description.length()>0){
				FriendApply.RecordsDTO.MsgsResVosDTO msgsResVosDTO=new FriendApply.RecordsDTO.MsgsResVosDTO();
				msgsResVosDTO.setFromUid(this.userId);
				msgsResVosDTO.setEnd(true);
				msgsResVosDTO.setMsgContent(this.description);
				msgsResVos=new ArrayList<>();
				msgsResVos.add(msgsResVosDTO);
				this.friendInfoForInit.setMsgsResVos(msgsResVos);
			}
			fromUserDTO.setUserNickname(this.nickName);
			fromUserDTO.setRemarks(this.remarks);
			fromUserDTO.setUserAccount(this.userAccount);
			fromUserDTO.setId(this.userId);
			fromUserDTO.setIdStr(this.userId);
			fromUserDTO.setUserEmail("");
			fromUserDTO.setUserSex(0);
			fromUserDTO.setUserFaceUrl("");

			this.friendInfoForInit.setFromUid(this.userId);
			this.friendInfoForInit.setFromUser(fromUserDTO);
			this.friendInfoForInit.setDescription(this.description);
		}

		// 在Portal也是一个新的朋友提示
		if (PortalActivity.main_alarms_list_item_flagNumViewfri != null)
		{
			PortalActivity.main_alarms_list_item_flagNumViewfri.setVisibility(View.GONE);
			PreferencesToolkits.saveNewFriendsNum(FriendReqProcessActivity.this, 0, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
		}

		// ------------------------------------------ 初始化界面
		if (localUserInfo != null
				&& friendInfoForInit != null
				&& friendInfoForInit.getFromUser()!=null
				&& friendInfoForInit.getToUser()!=null
				&& localUserInfo.getId().equals(friendInfoForInit.getFromUser().getId()))
		{
			this.viewNickname.setText(friendInfoForInit.getToUser().getUserNickname());
			if(friendInfoForInit.getToUser().getRemarks()!=null&&friendInfoForInit.getToUser().getRemarks().length()>0) {
				this.viewRK.setText(friendInfoForInit.getToUser().getRemarks());
			}
			this.viewUid.setText(friendInfoForInit.getToUser().getUserAccount());
			this.viewBz.setText(friendInfoForInit.getDescription() != null ? friendInfoForInit.getDescription() : "");

			// ---------------------------------- 显示好友头像
			faceid=friendInfoForInit.getToUser().getId();
			faceurl=friendInfoForInit.getToUser().getUserFaceUrl();
		}
		else
		{
			if (friendInfoForInit!=null&&friendInfoForInit.getFromUser()!=null)
			{
				this.viewNickname.setText(this.friendInfoForInit.getFromUser().getUserNickname());
				if(this.friendInfoForInit.getFromUser().getRemarks()!=null&&this.friendInfoForInit.getFromUser().getRemarks().length()>0) {
					this.viewRK.setText(this.friendInfoForInit.getFromUser().getRemarks());
				}
				this.viewUid.setText(this.friendInfoForInit.getFromUser().getUserAccount());
				this.viewBz.setText(this.friendInfoForInit.getDescription() != null ? this.friendInfoForInit.getDescription() : "");
				faceid=this.friendInfoForInit.getFromUser().getId();
				faceurl=this.friendInfoForInit.getFromUser().getUserFaceUrl();
			}
		}
		// The avatar loads only when a side was shown above. The request carries the avatar token
		// header, and the default icon appears while loading and on error.
		if(faceid!=null){
			String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(),faceid,faceurl);
			GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
					.addHeader("authorization", MyApplication.AVATAR_TOKEN)
					.build());
			Glide.with(MyApplication.getInstances())
					.load(glideUrl)
					.error(R.drawable.gerenicon)
					.placeholder(R.drawable.gerenicon)
					.transform(new RoundedCorners(65))
					.into(viewFace);
		}
		// The list is reversed in place, so the record's own list changes order too. Then the end
		// flag is cleared on all items and set only on the last message not sent by the local
		// user. Example: [me, friend, friend, me] marks index 2.
		if (this.friendInfoForInit!=null && this.friendInfoForInit.getMsgsResVos()!=null){
			msgsResVos=this.friendInfoForInit.getMsgsResVos();
			if(msgsResVos!=null&&msgsResVos.size()>0){
				Collections.reverse(msgsResVos);
				// 对方留言的位置，最后一条显示回复入口
				List<Integer> friendMsgIndexes=new ArrayList<>();
				for(int i=0;i<msgsResVos.size();i++){
					FriendApply.RecordsDTO.MsgsResVosDTO msgsResVosDTO=msgsResVos.get(i);
					msgsResVosDTO.setEnd(false);
					if(!msgsResVosDTO.getFromUid().equals(localUserInfo.getId())){
						 friendMsgIndexes.add(i);
					}
				}
				if(friendMsgIndexes.size()>0){
					msgsResVos.get(friendMsgIndexes.get(friendMsgIndexes.size()-1)).setEnd(true);
				}
			}else{
				msgsResVos=new ArrayList<>();
			}
		}else{
			msgsResVos=new ArrayList<>();
		}
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		ry_msg.setLayoutManager(linearLayoutManager);
		// The adapter keeps a reference to msgsResVos, the same list that the receiver and reply
		// code later append to.
		applyMsgAdapter applyMsgAdapter = new applyMsgAdapter(this,msgsResVos);
		ry_msg.setAdapter(applyMsgAdapter);
    }

	@Override
	protected void refreshToView(Object dataForRefresh)
	{
		// ~
	}

	@Override
	public void onClick(View v)
	{
		// ~
	}

	/**
	 * 构建处理好友请求的元数据.
	 */
	private CMDBody4ProcessFriendRequest getProcessFriendRequestMeta() {
		// 本地用户信息对象
		RosterElementEntity1 srcUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();

		// 封装成通用对象上传到服务器
		CMDBody4ProcessFriendRequest request = new CMDBody4ProcessFriendRequest();
		// Fills the local user's uid and nickname, and takes the request record's own id as the
		// source uid.
		request.setLocalUserUid(srcUserInfo.getUserId());
		request.setSrcUserUid(friendInfoForInit.getId());
		request.setLocalUserNickName(srcUserInfo.getUserNickname());

		return request;
	}

	/**
	 * A button's flag is cleared on its tap and set back only when its request fails; neither
	 * button sends while the other's flag is cleared.
	 */
	private boolean agreeEnabled = true;
	private boolean rejectEnabled = true;
	
	@Override
	protected void initListeners()
	{
		// Agree: sends status 1 for the other party in the background, then applies local effects
		// on the UI thread.
		this.btnAgree.setOnClickListener(new View.OnClickListener()
		{ 
			@Override
			public void onClick(View v)
			{
				//添加好友
				if (agreeEnabled && rejectEnabled)
				{
					agreeEnabled = false;
					state = 1;
					RosterElementEntity1 srcUserInfo = MyApplication.getInstance(FriendReqProcessActivity.this).getIMClientManager().getLocalUserInfo();
					new AsyncTask<Object, Integer,Integer>() {
						@Override
						protected Integer doInBackground(Object... args) {
							FriendHandle friendHandle=new FriendHandle();
							// The other party is toUid when the local user sent the request,
							// otherwise fromUid. The same rule is used in reject, setResultImpl
							// and the reply dialog.
							if(FriendReqProcessActivity.this.friendInfoForInit.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())){
								friendHandle.setFromUid(FriendReqProcessActivity.this.friendInfoForInit.getToUid());
							}else{
								friendHandle.setFromUid(FriendReqProcessActivity.this.friendInfoForInit.getFromUid());
							}
							friendHandle.setStatus(1);
							DataFromClient	rc =   DataFromClient.n().setNewData(JSON.toJSONString(friendHandle));
							DataFromServer dfs = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(rc, true,0,"/swim-user-friend-apply/handle",true);
							// Returns 0 only when a return value exists and its JSON "code" reads
							// as the string "200"; any other reply gives 1. fastjson's getString
							// also turns a numeric 200 into "200".
							return dfs != null && dfs.getReturnValue() != null && "200".equals(JSON.parseObject(dfs.getReturnValue().toString()).getString("code")) ? 0 : 1;
						}

						@Override
						protected void onPostExecute(Integer flag) {
							if(flag==0){
								// sfchange false means this request was still counted as
								// unhandled, so the alarm count is lowered by 1. The new friend is
								// then stored locally in either case.
								if(!sfchange){
									// 之前的“加好友请求未处理数增加1”，现在需要减去
									MyApplication.getInstance(FriendReqProcessActivity.this).getIMClientManager().getAlarmsProvider().accumulateFlagNum(1, null, -1);
								}
								{
									// The row describes whichever side is not the local user. The
									// key joins the two ids, e.g. local "12" and friend "34" give
									// "1234". Online state always starts as "0".
									FriendInfoDB friendInfoDB;
									if(!friendInfoForInit.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
										friendInfoDB = new FriendInfoDB();
										friendInfoDB.setUseridfriendid(localUserInfo.getId()+ FriendReqProcessActivity.this.friendInfoForInit.getFromUser().getId());
										friendInfoDB.setUserid(localUserInfo.getId());
										friendInfoDB.setUserAccount(FriendReqProcessActivity.this.friendInfoForInit.getFromUser().getUserAccount());
										friendInfoDB.setUserEmail(FriendReqProcessActivity.this.friendInfoForInit.getFromUser().getUserEmail());
										friendInfoDB.setUserNickname(FriendReqProcessActivity.this.friendInfoForInit.getFromUser().getUserNickname());
										friendInfoDB.setUserFaceUrl(FriendReqProcessActivity.this.friendInfoForInit.getFromUser().getUserFaceUrl());
										friendInfoDB.setIdStr(FriendReqProcessActivity.this.friendInfoForInit.getFromUser().getIdStr());
										friendInfoDB.setRemarks(FriendReqProcessActivity.this.friendInfoForInit.getFromUser().getRemarks());
										friendInfoDB.setUserSex(String.valueOf(FriendReqProcessActivity.this.friendInfoForInit.getFromUser().getUserSex()));
										friendInfoDB.setIsOnline("0");
										friendInfoDB.save();
									}else{
										friendInfoDB = new FriendInfoDB();
										friendInfoDB.setUseridfriendid(localUserInfo.getId()+ FriendReqProcessActivity.this.friendInfoForInit.getToUser().getId());
										friendInfoDB.setUserid(localUserInfo.getId());
										friendInfoDB.setUserAccount(FriendReqProcessActivity.this.friendInfoForInit.getToUser().getUserAccount());
										friendInfoDB.setUserEmail(FriendReqProcessActivity.this.friendInfoForInit.getToUser().getUserEmail());
										friendInfoDB.setUserNickname(FriendReqProcessActivity.this.friendInfoForInit.getToUser().getUserNickname());
										friendInfoDB.setUserFaceUrl(FriendReqProcessActivity.this.friendInfoForInit.getToUser().getUserFaceUrl());
										friendInfoDB.setIdStr(FriendReqProcessActivity.this.friendInfoForInit.getToUser().getIdStr());
										friendInfoDB.setRemarks(FriendReqProcessActivity.this.friendInfoForInit.getToUser().getRemarks());
										friendInfoDB.setUserSex(String.valueOf(FriendReqProcessActivity.this.friendInfoForInit.getToUser().getUserSex()));
										friendInfoDB.setIsOnline("0");
										friendInfoDB.save();
									}

									// The in-memory friend is copied from the saved row, with
									// idStr as its id. It is cached only when the friends list
									// provider exists.
									FriendInfo newFriend = new FriendInfo();

									newFriend.setId(friendInfoDB.getIdStr());
									newFriend.setUserAccount(friendInfoDB.getUserAccount());
									newFriend.setUserEmail(friendInfoDB.getUserEmail());
									newFriend.setUserNickname(friendInfoDB.getUserNickname());
									newFriend.setUserFaceUrl(friendInfoDB.getUserFaceUrl());
									newFriend.setIdStr(friendInfoDB.getIdStr());
									newFriend.setRemarks(friendInfoDB.getRemarks());
									newFriend.setUserSex(friendInfoDB.getUserSex());
									newFriend.setIsOnline("0");
									newFriend.setStatus(friendInfoDB.getStatus());
									newFriend.setIcon(true);
									/* 本地缓存下已处理好友请求的用户对象到内存里 */
									if(MyApplication.getInstances().getIMClientManager().getFriendsListProvider()!=null)
									{
										MyApplication.getInstances().getIMClientManager().getFriendsListProvider().putFriend(newFriend);
									}
								}

								// The result is set before finish so the calling screen receives
								// the uid and state.
								FriendReqProcessActivity.this.setResultImpl();
								FriendReqProcessActivity.this.finish();
							}else
							{
								// Only a failure re-enables agree, letting the user retry or
								// switch to reject.
								agreeEnabled = true;
								Toast.makeText(FriendReqProcessActivity.this, $$(R.string.sns_friend_request_process_form_send_request_failure_tip), Toast.LENGTH_SHORT).show(); 
							}
						}
					}.execute();
				}

			}
		});
		// Reject mirrors agree with status 2. It stores no friend and shows a toast on both
		// outcomes.
		this.btnReject.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (rejectEnabled && agreeEnabled)
				{
					rejectEnabled = false;
					state = 2;
					new AsyncTask<Object, Integer,Integer>() {
						@Override
						protected Integer doInBackground(Object... args) {
							FriendHandle friendHandle = new FriendHandle();
							if(FriendReqProcessActivity.this.friendInfoForInit.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())){
								friendHandle.setFromUid(FriendReqProcessActivity.this.friendInfoForInit.getToUid());
							}else{
								friendHandle.setFromUid(FriendReqProcessActivity.this.friendInfoForInit.getFromUid());
							}
							friendHandle.setStatus(2);
							DataFromClient	rc =   DataFromClient.n().setNewData(JSON.toJSONString(friendHandle));
							DataFromServer dfs = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(rc, true,0,"/swim-user-friend-apply/handle",true);
							return dfs != null && dfs.getReturnValue() != null && "200".equals(JSON.parseObject(dfs.getReturnValue().toString()).getString("code")) ? 0 : 1;
						}

						@Override
						protected void onPostExecute(Integer flag) {
							if(flag==0){
								if(!sfchange){
									// 之前的“加好友请求未处理数增加1”，现在需要减去
									MyApplication.getInstance(FriendReqProcessActivity.this).getIMClientManager().getAlarmsProvider().accumulateFlagNum(1, null, -1);
								}
								// Passes the record's nickname and id, in that order, as the
								// format arguments of the string resource.
								Toast.makeText(FriendReqProcessActivity.this, MessageFormat.format($$(R.string.sns_friend_request_process_form_refuse_friend_request), friendInfoForInit.getUserNickname(), friendInfoForInit.getId()), Toast.LENGTH_SHORT).show(); 
								FriendReqProcessActivity.this.setResultImpl();
								FriendReqProcessActivity.this.finish();
							}else
							{
								rejectEnabled = true;
								Toast.makeText(FriendReqProcessActivity.this, MessageFormat.format($$(R.string.sns_friend_request_process_form_refuse_friend_request_failure), friendInfoForInit.getUserNickname(), friendInfoForInit.getId()), Toast.LENGTH_SHORT).show(); 
							}
						}
					}.execute();
				}
			}
		});
	}
 
	/**
	 * Example: local user "12" sent a request to "34", then agreed. The result carries "34" and
	 * state 1 with RESULT_OK.
	 */
	private void setResultImpl()
	{
		Intent data = new Intent();
		if(friendInfoForInit.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())){
			data.putExtra(RESULT_EXTRA_IDENT_PROCESSED_UID, friendInfoForInit.getToUid());
		}else {
			data.putExtra(RESULT_EXTRA_IDENT_PROCESSED_UID, friendInfoForInit.getFromUid());
		}
		data.putExtra("state", state);
		this.setResult(RESULT_OK, data);
	}

	@Override
	protected DataFromServer queryData(String... userid)
	{
		return null;
	}

	/**
	 * Nulling the field makes a second call skip the unregister. Any exception from unregistering
	 * is swallowed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(broadcastReceiver!=null){
				unregisterReceiver(broadcastReceiver);
			}
			broadcastReceiver=null;
		}catch (Exception e){

		}
	}

	/**
	 * Takes a MsgIO from the "content" extra. It accepts only messages that travel from the other
	 * party to the local side of this request. Each accepted message goes through the same append,
	 * end-flag and adapter-rebuild steps as initViews.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MsgIO msgIO = (MsgIO) intent.getSerializableExtra("content");
			if (msgIO != null) {
				FriendApply.RecordsDTO.MsgsResVosDTO msgsResVosDTO;
				// If the local user sent the request, the message must come from toUid to fromUid.
				// In the other branch it must come from fromUid to toUid.
				if(friendInfoForInit.getFromUid().equals(localUserInfo.getId())) {
					if(friendInfoForInit!=null&&friendInfoForInit.getFromUid().equals(msgIO.getTo())&&friendInfoForInit.getToUid()!=null&&friendInfoForInit.getToUid().equals(msgIO.getFrom())){
						msgsResVosDTO=new FriendApply.RecordsDTO.MsgsResVosDTO();
						msgsResVosDTO.setMsgContent(msgIO.getContent());
						msgsResVosDTO.setFromUid(msgIO.getFrom());
						// When exactly three messages are held, the oldest is dropped first.
						// Example: [a, b, c] plus d gives [b, c, d].
						if(msgsResVos.size()==3){
							msgsResVos.remove(0);
						}
						msgsResVos.add(msgsResVosDTO);
						if(msgsResVos!=null&&msgsResVos.size()>0){
							List<Integer> friendMsgIndexes=new ArrayList<>();
							for(int i=0;i<msgsResVos.size();i++){
								FriendApply.RecordsDTO.MsgsResVosDTO msgsResVosDTOOne=msgsResVos.get(i);
								msgsResVosDTOOne.setEnd(false);
								if(!msgsResVosDTOOne.getFromUid().equals(localUserInfo.getId())){
									friendMsgIndexes.add(i);
								}
							}
							if(friendMsgIndexes.size()>0){
								msgsResVos.get(friendMsgIndexes.get(friendMsgIndexes.size()-1)).setEnd(true);
							}
						}else{
							msgsResVos=new ArrayList<>();
						}
						// A fresh adapter over the same list replaces the old one instead of
						// notifying it, so every row rebinds.
						applyMsgAdapter applyMsgAdapter = new applyMsgAdapter(FriendReqProcessActivity.this,msgsResVos);
						ry_msg.setAdapter(applyMsgAdapter);
					}
				}else{
					if(friendInfoForInit!=null&&friendInfoForInit.getToUid()!=null){
						if(msgIO!=null&&msgIO.getTo()!=null&&friendInfoForInit.getToUid().equals(msgIO.getTo())&&friendInfoForInit.getFromUid().equals(msgIO.getFrom())){
							msgsResVosDTO=new FriendApply.RecordsDTO.MsgsResVosDTO();
							msgsResVosDTO.setMsgContent(msgIO.getContent());
							msgsResVosDTO.setFromUid(msgIO.getFrom());
							// Same three-item trim as the other branch before appending.
							if(msgsResVos.size()==3){
								msgsResVos.remove(0);
							}
							msgsResVos.add(msgsResVosDTO);
							if(msgsResVos!=null&&msgsResVos.size()>0){
								List<Integer> friendMsgIndexes=new ArrayList<>();
								for(int i=0;i<msgsResVos.size();i++){
									FriendApply.RecordsDTO.MsgsResVosDTO msgsResVosDTOOne=msgsResVos.get(i);
									msgsResVosDTOOne.setEnd(false);
									if(!msgsResVosDTOOne.getFromUid().equals(localUserInfo.getId())){
										friendMsgIndexes.add(i);
									}
								}
								if(friendMsgIndexes.size()>0){
									msgsResVos.get(friendMsgIndexes.get(friendMsgIndexes.size()-1)).setEnd(true);
								}
							}else{
								msgsResVos=new ArrayList<>();
							}
							applyMsgAdapter applyMsgAdapter = new applyMsgAdapter(FriendReqProcessActivity.this,msgsResVos);
							ry_msg.setAdapter(applyMsgAdapter);
						}
					}
				}
			}
		}
	};
	/**
	 * Binds each message either as the local user's bubble or as the friend's bubble. Only the
	 * friend message flagged end gets a reply entry that opens the reply dialog.
	 */
	private class applyMsgAdapter extends RecyclerView.Adapter<applyMsgAdapter.LinearViewHolder> {

		List<FriendApply.RecordsDTO.MsgsResVosDTO> applyList;
		private Context mContext;
		private AsyncBitmapLoader AsyncLoader = null;

		public applyMsgAdapter(Context mContext, List<FriendApply.RecordsDTO.MsgsResVosDTO> applyList) {
			this.mContext = mContext;
			this.applyList = applyList;
		}

		@Override
		public int getItemCount() {
			return applyList.size();
		}

		/**
		 * 创建ViewHolder,返回每一项的布局
		 */
		@Override
		public FriendReqProcessActivity.applyMsgAdapter.LinearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new FriendReqProcessActivity.applyMsgAdapter.LinearViewHolder(LayoutInflater.from(mContext).inflate(R.layout.chatting_apply_item, parent, false));
		}

		/**
		 * 将创建的ViewHolder与数据绑定
		 */
		@Override
		public void onBindViewHolder(final FriendReqProcessActivity.applyMsgAdapter.LinearViewHolder holder, final int position) {
			// The local user's bubble uses the local avatar. The friend's bubble uses the sender's
			// uid and face url. Both use 9-pixel rounded corners.
			final FriendApply.RecordsDTO.MsgsResVosDTO apply = applyList.get(position);
			if (apply.getFromUid().equals(localUserInfo.getId())) {
				holder.ll_my.setVisibility(View.VISIBLE);
				holder.ll_friend.setVisibility(View.GONE);
				holder.mv_content.setText(apply.getMsgContent());
				String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(),localUserInfo.getId(),localUserInfo.getUserFaceUrl());
				GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
						.addHeader("authorization", MyApplication.AVATAR_TOKEN)
						.build());
				Glide.with(MyApplication.getInstances())
						.load(glideUrl)
						.error(R.drawable.gerenicon)
						.placeholder(R.drawable.gerenicon)
						.transform(new RoundedCorners(9))
						.into(holder.iv_head);
			} else {
				holder.ll_my.setVisibility(View.GONE);
				holder.ll_friend.setVisibility(View.VISIBLE);
				holder.mv_content_friend.setText(apply.getMsgContent());
				if(apply.getFromUid()!=null) {
					String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), apply.getFromUid(), apply.getFromFaceUrl());
					GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
							.addHeader("authorization", MyApplication.AVATAR_TOKEN)
							.build());
					Glide.with(MyApplication.getInstances())
							.load(glideUrl)
							.error(R.drawable.gerenicon)
							.placeholder(R.drawable.gerenicon)
							.transform(new RoundedCorners(9))
							.into(holder.iv_head_friend);
				}
				// Only the item flagged end in the list rebuild gets the reply entry and its click
				// handler.
				if(apply.getEnd()!=null&&apply.getEnd()){
					holder.rl_huifu.setVisibility(View.VISIBLE);
					holder.rl_huifu.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// A view can have only one parent, so the shared layout is detached
							// before the builder reuses it. Without this, a second dialog would
							// throw.
							if (layout.getParent() != null) {
								((ViewGroup) layout.getParent()).removeView(layout);
							}
							final AlertDialog show= builder
									.setView(layout)
									.show();
							// Clears text left from an earlier dialog, since the same field is
							// reused.
							editSaySomething.setText("");
							ImageView canle = (ImageView) layout.findViewById(R.id.iv_cancle);
							Button senddm = (Button) layout.findViewById(R.id.sns_friend_info_form_addFriendBtn);
							canle.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									show.dismiss();
								}
							});
							senddm.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//发送消息
									if (editSaySomething.getText().toString().length() > 0)
									{
										final MsgIO msgIO = new MsgIO();
										msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
										// The recipient is the other party, chosen by the same
										// fromUid rule as the agree and reject handlers.
										if (MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId().equals(FriendReqProcessActivity.this.friendInfoForInit.getFromUid())) {
											msgIO.setTo(FriendReqProcessActivity.this.friendInfoForInit.getToUid());
										} else {
											msgIO.setTo(FriendReqProcessActivity.this.friendInfoForInit.getFromUid());
										}
										msgIO.setFinger(Protocal.genFingerPrint());
										msgIO.setChatType(8);
										msgIO.setMsgType(0);
										msgIO.setContent(editSaySomething.getText().toString());
										try {
											// The message is emitted as JSON built by Gson on the
											// socket manager's message event. The ack callback
											// runs off the UI thread, so its work is posted with
											// runOnUiThread.
											MyApplication.getInstances().getSocket()
													.emit(MyApplication.getInstances().getSocketIoManger().messageEvent,
															new JSONObject(new Gson().toJson(msgIO)), new AckWithTimeOut(120000) {

														@Override
														public void call(final Object... args) {
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	if (args != null&&args.length>0) {
																		// A last argument of "No Ack" shows a failure toast.
																		// With more than one argument, the timer is
																		// cancelled: "0" appends the sent text locally and
																		// "1" shows a failure toast. The dialog is dismissed
																		// in every case once run executes.
																		if (args[args.length-1].toString().equalsIgnoreCase("No Ack")) {
																			Toast.makeText(FriendReqProcessActivity.this,"消息回复失败！",Toast.LENGTH_LONG).show();
																		} else {
																			if(args.length>1){
																				cancelTimer();
																				if(args[args.length - 1].toString().equalsIgnoreCase("0")){
																					FriendApply.RecordsDTO.MsgsResVosDTO msgsResVosDTO = new FriendApply.RecordsDTO.MsgsResVosDTO();
																					msgsResVosDTO.setMsgContent(msgIO.getContent());
																					msgsResVosDTO.setFromUid(msgIO.getFrom());
																					// Same three-item trim and end-flag rebuild as the
																					// broadcast receiver, here applied to the local
																					// user's own reply.
																					if (msgsResVos.size() == 3) {
																						msgsResVos.remove(0);
																					}
																					msgsResVos.add(msgsResVosDTO);
																					if (msgsResVos != null && msgsResVos.size() > 0) {
																						List<Integer> friendMsgIndexes = new ArrayList<>();
																						for (int i = 0; i < msgsResVos.size(); i++) {
																							FriendApply.RecordsDTO.MsgsResVosDTO msgsResVosDTOOne = msgsResVos.get(i);
																							msgsResVosDTOOne.setEnd(false);
																							if (!msgsResVosDTOOne.getFromUid().equals(localUserInfo.getId())) {
																								friendMsgIndexes.add(i);
																							}
																						}
																						if (friendMsgIndexes.size() > 0) {
																							msgsResVos.get(friendMsgIndexes.get(friendMsgIndexes.size() - 1)).setEnd(true);
																						}
																					} else {
																						msgsResVos = new ArrayList<>();
																					}
																					applyMsgAdapter applyMsgAdapter = new applyMsgAdapter(FriendReqProcessActivity.this, msgsResVos);
																					ry_msg.setAdapter(applyMsgAdapter);
																				}else if(args[args.length - 1].toString().equalsIgnoreCase("1")){
																					Toast.makeText(FriendReqProcessActivity.this, "消息回复失败！", Toast.LENGTH_LONG).show();
																				}
																			}
																		}
																	}
																	show.dismiss();
																}
															});
														}
													});
										} catch (Exception e) {
											// Errors from building the JSON or emitting are only
											// logged, and the dialog stays open.
											Log.e(TAG, e.getMessage());
										}
									}
								}
							});
						}
					});
				}
			}
		}

		/**
		 * Holds both bubble sets of a row. onBindViewHolder shows one and hides the other.
		 */
		class LinearViewHolder extends RecyclerView.ViewHolder {

			private ImageView iv_head,iv_head_friend;
			private EmojiconTextView mv_content_friend,mv_content;
			private RelativeLayout rl_huifu;
			private LinearLayout ll_friend,ll_my;

			/**
			 * 为item绑定各个控件
			 * @param view item的跟布局
			 */
			public LinearViewHolder(View view) {
				super(view);
				iv_head =  (ImageView) view.findViewById(R.id.iv_head);
				iv_head_friend =  (ImageView) view.findViewById(R.id.iv_head_friend);
				mv_content_friend =  (EmojiconTextView) view.findViewById(R.id.mv_content_friend);
				mv_content =  (EmojiconTextView) view.findViewById(R.id.mv_content);
				ll_friend = (LinearLayout) view.findViewById(R.id.ll_friend);
				ll_my = (LinearLayout) view.findViewById(R.id.ll_my);
				rl_huifu = (RelativeLayout) view.findViewById(R.id.rl_huifu);
			}
		}
	}
}
