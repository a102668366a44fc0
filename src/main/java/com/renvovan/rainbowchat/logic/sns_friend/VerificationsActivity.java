/*
 * Shows the local user's friend requests, both sent and received, loaded page by page from
 * "/swim-user-friend-apply/pages" and rendered by the inner adapter with a status button per row.
 * onResume and the "addFriendMessage" broadcast each fetch page 1 on a worker thread. They turn
 * each record into an AlarmDto on the UI thread and replace the adapter's list. Scrolling to the
 * bottom calls appendDate for the next page, which extends the same list. Accepting a request
 * posts to "/swim-user-friend-apply/handle" and caches the new friend; the process screen's result
 * comes back through onActivityResult to update the matching row.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.WidgetUtils;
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
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.friendApplyS;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的----- 新的朋友
 */
public class VerificationsActivity extends DataLoadableActivity  implements AbsListView.OnScrollListener{
	private static final String TAG = "VerificationsActivity";

	/** 界面上没有要查询的记录时的提示布局View */
	private LinearLayout llNoAlarms = null;
	/** 加载效果提示dialog */
	private AProgressDialog pd;
	/**
	 * Activity-wide, so while one accept request is in flight, taps on any row's button are
	 * ignored.
	 */
	private boolean clickeb =  true;
	private ListView listView;
	private ShowUserAvatar showUserAvatarWrapper = null;
	private boolean tryGetAvatarFromServer = false;
	private Context context;
	/**
	 * 1-based page number sent as "current=". Reloads set it back to 1, each append pre-increments
	 * it, and restoreAppendPage rolls it back when an append fails.
	 */
	private int currentPage = 1;
    private int allRecorders = 0;
    private int pageSize = 1;

    /**
     * Page size sent as "size=" by every load, so each page brings at most 20 records.
     */
    private static final int lineSize = 20;
	/**
	 * Rows backing the adapter. A reload replaces it with a new list, and appendDate adds to it in
	 * place without calling setListData again.
	 */
	private ArrayList<AlarmDto> dtoArrayList = new ArrayList<AlarmDto>();
	private MessagesListAdapter listAdapter;
	/**
	 * Raw server records kept alongside the rows. A reload replaces it only when the page is
	 * non-empty, and appendDate adds each later page's records to it.
	 */
	private List<FriendApply.RecordsDTO> records = new ArrayList<>();
	/**
	 * Shared by the reload loaders; written on a worker thread and then read on the UI
	 * thread.
	 */
	private FriendApply srcFriendsReq;
	/**
	 * Used both for the item click and for the balloon click, so onActivityResult treats results
	 * from either path the same way.
	 */
	public static final int REQUEST_CODE_FOR_PROCESS = 1;

	/**
	 * Registered in initViews for the "addFriendMessage" action and removed in onDestroy. It
	 * repeats onResume's page-1 load without the progress dialog, and when that page is empty it
	 * also resets the add-friend alarm counter.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Paging restarts here so the next bottom scroll asks for page 2 again, and a previous
			// "no more pages" stop is lifted.
			currentPage = 1;
			noMorePages = false;
			// 运行在非UI线程中
			new Thread(new Runnable() {
				@Override
				public void run() {
					DataFromClient dfc = DataFromClient.n();
					DataFromServer dfserver = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc, true, 0, "/swim-user-friend-apply/pages?current=" + currentPage + "&size=" + lineSize, false);
					// A response counts only if its text contains "code". Otherwise nothing is
					// posted to the UI thread and the list keeps its old rows.
					if (dfserver != null && dfserver.getReturnValue() != null && dfserver.getReturnValue().toString().contains("code")) {
						JSONObject jsonObject = JSONObject.parseObject(((StringBuilder) dfserver.getReturnValue()).toString());
						String srcResText = jsonObject.getString("data");
						srcFriendsReq = HttpRestHelper.parseGetOfflineAddFriendsReqFromServer(srcResText);
						// Read on the worker thread and captured by the UI runnable; its id
						// decides, for each record, whether the local user sent or received the
						// request.
						RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
						VerificationsActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 这段代码运行在UI线程中
								dtoArrayList = new ArrayList<>();
								if (srcFriendsReq != null  && srcFriendsReq.getRecords() != null && srcFriendsReq.getRecords().size() > 0) {
									records = srcFriendsReq.getRecords();
									for (FriendApply.RecordsDTO recordsDTO : srcFriendsReq.getRecords()) {
										if(recordsDTO.getFromUser() != null && recordsDTO.getToUser() != null) {
											try {
												recordsDTO.getStatus().intValue();
												// The create time is parsed with this pattern in the
												// device's default time zone into epoch
												// milliseconds. A string that does not match throws
												// ParseException, and that record is dropped without
												// a row.
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												Date date = sdf.parse(recordsDTO.getCreateTime());
                                                long createTime = date.getTime();
												AlarmDto dto = null;
												// If the local user sent the request, the row shows
												// the recipient with a fixed "you invited" remark
												// and sfzj true. Otherwise it shows the sender with
												// the request's description and sfzj false. The
												// whole record also goes in as JSON, and getView and
												// the click handlers later parse getExtraString1
												// back into a RecordsDTO.
												if (recordsDTO.getFromUid().equals(localUserInfo.getId())) {
													dto = AlarmsProvider.constructAddFriendReqAlarm(context, recordsDTO.getToUser().getId(), recordsDTO.getToUser().getUserNickname(), createTime, new Gson().toJson(recordsDTO), 0);
													dto.setStatus(recordsDTO.getStatus());
													dto.setUserNickname(recordsDTO.getToUser().getUserNickname());
													dto.setRemarks("您邀请" + recordsDTO.getToUser().getUserNickname() + "成为好友");
													dto.setSfzj(true);
													dto.setFriendid(recordsDTO.getToUser().getId());
													dto.setUrl(recordsDTO.getToUser().getUserFaceUrl());
												} else {
													dto = AlarmsProvider.constructAddFriendReqAlarm(context, recordsDTO.getFromUser().getId(), recordsDTO.getFromUser().getUserNickname(), createTime, new Gson().toJson(recordsDTO), 0);
													dto.setStatus(recordsDTO.getStatus());
													dto.setUserNickname(recordsDTO.getFromUser().getUserNickname());
													dto.setRemarks(recordsDTO.getDescription());
													dto.setSfzj(false);
													dto.setFriendid(recordsDTO.getFromUser().getId());
													dto.setUrl(recordsDTO.getFromUser().getUserFaceUrl());
												}
												dtoArrayList.add(dto);
											} catch (ParseException e) {
											}
										}
									}
								} else {
									// 没有好友申请时重置好友请求提醒数
									MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().resetAddFriendReqAlarmFlagNum();
								}

								// The adapter's overridden notifyDataSetChanged also swaps between
								// the list and the empty-state layout.
								listAdapter.setListData(dtoArrayList);
								listAdapter.notifyDataSetChanged();
								// Scrolls to the top after a reload, because earlier appended rows
								// are gone.
								if (dtoArrayList.size() > 0)
									listView.setSelection(0);
							}
						});
					}
				}
			}).start();


		}
	};

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// Status bar handling is set up before setContentView runs.
		XToolKits.setStatusBarTranslucent(this, true);
		// Registering here pairs with the unregister in onDestroy; if the registration moved to a
		// later lifecycle point, that unregister would need to move too.
		IntentFilter filter = new IntentFilter("addFriendMessage");
		registerReceiver(broadcastReceiver, filter);


		customeTitleBarResId = R.id.main_verification_reminders_list_titleBar;
		setContentView(R.layout.main_verification_reminders_list_view);

		// Kept for the adapter, the loaders and the click handlers, which run inside inner classes
		// where this is not the activity.
		context = this;

		llNoAlarms = (LinearLayout) findViewById(R.id.main_verification_reminders_list_noAlarmsLL);
		ToolKits.fastClickChecked((LinearLayout) findViewById(R.id.ll_finish), new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.main_verification_reminders_list_listView);
		// The adapter starts empty; rows only appear once onResume's load returns. The activity
		// itself is the scroll listener, so onScroll drives paging.
		listAdapter =  new MessagesListAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);

		setTitle(R.string.verification_reminders_title);

		pd = new AProgressDialog(context, getString(R.string.general_data_loading));


		// Opening this screen clears the stored new-friend count for the local user.
		PreferencesToolkits.saveNewFriendsNum(this, 0, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
	}

	@Override
	protected void initListeners()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only friend-request rows (alarm type 1) react here. Such a row opens the process
				// screen with the record parsed back from getExtraString1, and the result arrives
				// in onActivityResult under REQUEST_CODE_FOR_PROCESS.
				AlarmDto dto = (AlarmDto)listAdapter.getItem(position);
				if(dto.getAlarmType() == 1) {
					//跳转到处理界面
					if (dto.getAlarmContent() != null) {
						Intent intent = IntentFactory.createFriendReqProcessIntent(VerificationsActivity.this, new Gson().fromJson(dto.getExtraString1(), FriendApply.RecordsDTO.class), true, dto.isSfzj());
						startActivityForResult(intent, REQUEST_CODE_FOR_PROCESS);
					} else {
						// A row whose alarm content is null gets an invalid-data prompt instead of
						// the process screen.
						new AlertDialog.Builder(VerificationsActivity.this)
								.setTitle($$(R.string.general_prompt))
								.setMessage($$(R.string.verification_reminders_goto_friendinfo_invalid_data))
								.setPositiveButton($$(R.string.general_got_it), null)
								.show();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentPage = 1;
		noMorePages = false;
		// showUserAvatarWrapper is only touched when non-null, and tryGetAvatarFromServer picks
		// whether it may also try the server before showing the cached avatar.
		if(showUserAvatarWrapper != null) {
			if(tryGetAvatarFromServer)
				showUserAvatarWrapper.setNeedTryGerAvatarFromServer(false);
			else
				showUserAvatarWrapper.setNeedTryGerAvatarFromServer(true);
			showUserAvatarWrapper.showCahedAvatar();
		}

		// The dialog is shown before the worker starts and dismissed on the UI thread whether or
		// not the response is usable.
		if(pd != null)
			pd .show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataFromClient dfc = DataFromClient.n();
				DataFromServer dfserver = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc, true, 0, "/swim-user-friend-apply/pages?current=" + currentPage + "&size=" + lineSize, false);
				if (dfserver != null && dfserver.getReturnValue() != null && dfserver.getReturnValue().toString().contains("code")) {
					JSONObject jsonObject = JSONObject.parseObject(((StringBuilder) dfserver.getReturnValue()).toString());
					String srcResText = jsonObject.getString("data");
					srcFriendsReq = HttpRestHelper.parseGetOfflineAddFriendsReqFromServer(srcResText);
					RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
					VerificationsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 这段代码运行在UI线程中

							dtoArrayList = new ArrayList<>();
							// Unlike the broadcast reload, an empty page here does not reset the
							// alarm counter. The list just becomes empty and the empty-state
							// layout is shown.
							if (srcFriendsReq != null  && srcFriendsReq.getRecords() != null && srcFriendsReq.getRecords().size() > 0) {
								records = srcFriendsReq.getRecords();
								for (FriendApply.RecordsDTO recordsDTO : srcFriendsReq.getRecords()) {
									if(recordsDTO.getFromUser() != null && recordsDTO.getToUser() != null) {
										try {
											recordsDTO.getStatus().intValue();
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											Date date = sdf.parse(recordsDTO.getCreateTime());
                                            long createTime = date.getTime();
											AlarmDto dto = null;
											if (recordsDTO.getFromUid().equals(localUserInfo.getId())) {
												dto = AlarmsProvider.constructAddFriendReqAlarm(context, recordsDTO.getToUser().getId(), recordsDTO.getToUser().getUserNickname(), createTime, new Gson().toJson(recordsDTO), 0);
												dto.setStatus(recordsDTO.getStatus());
												dto.setUserNickname(recordsDTO.getToUser().getUserNickname());
												dto.setRemarks("您邀请" + recordsDTO.getToUser().getUserNickname() + "成为好友");
												dto.setSfzj(true);
												dto.setFriendid(recordsDTO.getToUser().getId());
												dto.setUrl(recordsDTO.getToUser().getUserFaceUrl());
											} else {
												dto = AlarmsProvider.constructAddFriendReqAlarm(context, recordsDTO.getFromUser().getId(), recordsDTO.getFromUser().getUserNickname(), createTime, new Gson().toJson(recordsDTO), 0);
												dto.setStatus(recordsDTO.getStatus());
												dto.setUserNickname(recordsDTO.getFromUser().getUserNickname());
												dto.setRemarks(recordsDTO.getDescription());
												dto.setSfzj(false);
												dto.setFriendid(recordsDTO.getFromUser().getId());
												dto.setUrl(recordsDTO.getFromUser().getUserFaceUrl());
											}
											dtoArrayList.add(dto);
										} catch (ParseException e) {
										}
									}
								}
							}
							listAdapter.setListData(dtoArrayList);
							listAdapter.notifyDataSetChanged();
							if (dtoArrayList.size() > 0)
								listView.setSelection(0);

							if(pd != null)
								pd.dismiss();
						}
					});
				} else {
					if(pd != null)
						pd.dismiss();
				}
			}
		}).start();

	}



	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}


	/**
	 * Despite its name it removes nothing. For rows of targetAlarmType whose dataId equals the
	 * given id, it sets the status to state and decrements the add-friend flag count by one per
	 * match, so two matching rows lower the count twice. Other alarm types are only logged.
	 */
	private void clearAddFriendReqItems(String __addFriendReqGreetingStr, int targetAlarmType , int state)
	{
		List<AlarmDto> allData = listAdapter.getListData();
		// The bound is re-read from the adapter on every pass, while rows are read from the list
		// captured above.
		for(int i = 0; i < listAdapter.getListData().size(); i++)
		{
			AlarmDto alarm = allData.get(i);

			// 只处理指定类型的通知
			if(targetAlarmType == alarm.getAlarmType())
			{
				// 好友请求类型：与刚处理的请求数据一致时更新其处理状态
				if(alarm.getAlarmType() == 1)
				{
					if(alarm.getDataId().equals(__addFriendReqGreetingStr)) {
						alarm.setStatus(state);
						listAdapter.notifyDataSetChanged();
						//将已处理的信息标记为已操作
						MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().accumulateFlagNum(1, null, -1);

					}
				}
				// 暂仅好友请求类型的实现了
				else
					Log.e(TAG, "还没有实现Alarm类型="+targetAlarmType+"消息从AlarmsProvider中删除的方法，请实现之！");
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case REQUEST_CODE_FOR_PROCESS:
				if (resultCode == Activity.RESULT_OK)
				{
					// The process screen returns the request id under "__friendInfoForInit__" and
					// the new status under "state". A missing state falls back to 0, which leaves
					// the row pending.
					String friendAddGreeting = data.getStringExtra("__friendInfoForInit__");
					int agree = data.getIntExtra("state", 0);
					clearAddFriendReqItems(friendAddGreeting, 1, agree);
				}
				break;
			default:
				break;
		}
	}


	@Override
	protected void refreshToView(Object dataFromServer)
	{}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver in initViews.
		unregisterReceiver(broadcastReceiver);
	}




	/**
	 * 本消息列表的数据adapter.
	 */
	private class MessagesListAdapter extends AListAdapter2<AlarmDto>
	{
		private AsyncBitmapLoader asyncLoader = null;

		public MessagesListAdapter(Activity context)
		{
			super(context, R.layout.main_verification_reminders_list_item);
			// The loader gets the user-avatar directory for type 1.
			asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context, 1));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean alloc = (convertView == null);

			final AlarmDto rowData = listData.get(position);
			// Parsed here for the accept handler. The identical parse below feeds the message
			// text, and the balloon handler parses once more on each click.
			FriendApply.RecordsDTO friendReq = new Gson().fromJson(rowData.getExtraString1(), FriendApply.RecordsDTO.class);

			if (alloc)
				convertView = layoutInflater.inflate(itemResId, null);

			TextView titleView = (TextView)convertView.findViewById(R.id.main_verification_reminders_list_item_titleView);
			TextView msgView = (TextView)convertView.findViewById(R.id.main_verification_reminders_list_item_msgView);
			TextView dateView = (TextView)convertView.findViewById(R.id.main_verification_reminders_list_item_dateView);

			// 显示的是头像图片
			ImageView iconView = (ImageView)convertView.findViewById(R.id.main_verification_reminders_list_item_iconView);
			Button buttonBt = (Button) convertView.findViewById(R.id.bt_agree);
            RelativeLayout balloonRl = (RelativeLayout) convertView.findViewById(R.id.list_balloon_id);

			// 更新界面
			titleView.setText(rowData.getUserNickname());

			FriendApply.RecordsDTO recordsDTO = new Gson().fromJson(rowData.getExtraString1(), FriendApply.RecordsDTO.class);
			// Message text priority: the first entry of msgsResVos, then the row's remarks, then
			// its alarm content. For example, a received request with one message and a
			// description shows the message, and the description is shown only when that list is
			// empty.
			if(recordsDTO != null) {
				if(recordsDTO.getMsgsResVos() != null && recordsDTO.getMsgsResVos().size() > 0) {
					msgView.setText(recordsDTO.getMsgsResVos().get(0).getMsgContent());
				}
				else if(rowData.getRemarks() != null && rowData.getRemarks().length() > 0) {
					msgView.setText(rowData.getRemarks());
				} else {
					msgView.setText(rowData.getAlarmContent());
				}
			} else if(rowData.getRemarks() != null && rowData.getRemarks().length() > 0) {
				msgView.setText(rowData.getRemarks());
			} else {
				msgView.setText(rowData.getAlarmContent());
			}

			// The date text comes straight from the row's own human-readable date.
			dateView.setText(rowData.getDateHuman());

			// 好友请求类型的通知：加载对方的头像
			if(rowData.getAlarmType() == 1
					&& rowData.getExtraString1() != null)
			{
				// The same JSON is parsed as friendApplyS here only to read the two uids. The
				// avatar shown is the other party's: toUid when the local user sent the request,
				// otherwise fromUid.
				friendApplyS applyVo = new Gson().fromJson(rowData.getExtraString1(), friendApplyS.class);

				String friendid ;
				if(applyVo.getFromUid() .equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()))
					friendid  = applyVo.getToUid() ;
				else
					friendid  = applyVo.getFromUid() ;
				// The avatar URL is built from the other party's id and the row's stored face URL.
				// The request carries the avatar token as an authorization header.
				String downloadUrl = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), friendid, rowData.getUrl());
				GlideUrl glideUrl = new GlideUrl(downloadUrl, new LazyHeaders.Builder()
						.addHeader("authorization", MyApplication.AVATAR_TOKEN)
						.build());
				// One drawable serves as both placeholder and error image, and RoundedCorners(9)
				// rounds the corners with a 9-pixel radius.
				RequestOptions options = new RequestOptions()
						.error(R.drawable.gerenicon)           // 设置加载出错时显示的图片
						.placeholder(R.drawable.gerenicon)      // 设置加载过程中显示的图片
						.transform(new RoundedCorners(9)); // 设置圆角

				// Glide is bound to the application rather than the activity, so the load is not
				// tied to this screen's lifecycle.
				Glide.with(MyApplication.getInstances())
						.load(glideUrl)
						.apply(options)
						.into(iconView);
			}


			// Status 0 is pending; the accept handler sets 1 after a successful handle call, and
			// status 2 gets the rejected label. A pending request the local user sent shows a
			// waiting label, while a pending received one shows the accept label.
			int status = rowData.getStatus();
			switch (status) {
				case 0:
					//若fromuserid 为自己 则提示等待确认
                    if (rowData.isSfzj()) {
                        buttonBt.setText(R.string.waiting);
                        buttonBt.setTextColor(context.getResources().getColor(R.color.black));
                        buttonBt.setBackgroundResource(R.drawable.agree_dialog_bg_dd);
                    }else {
                        buttonBt.setText(R.string.chatting_bluetooth_interact_request_receive);
                        buttonBt.setTextColor(context.getResources().getColor(R.color.white));
                        buttonBt.setBackgroundResource(R.drawable.agree_dialog_bg);
                    }
					break;
				case 1:
					buttonBt.setText(R.string.agreed);
					buttonBt.setTextColor(context.getResources().getColor(R.color.inputcgray));
					buttonBt.setBackgroundResource(R.drawable.wczagree_dialog_bg);
					break;
				case 2:
					buttonBt.setText(R.string.rejected);
					buttonBt.setTextColor(context.getResources().getColor(R.color.inputcgray));
					buttonBt.setBackgroundResource(R.drawable.wczagree_dialog_bg);
					break;
			}

			// 同意好友请求
			ToolKits.fastClickChecked(buttonBt, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// clickeb is cleared while an accept request is in flight and set back when
					// it finishes.
					if(clickeb) {
						// Only pending requests received by the local user are sent to the server.
						// Sent requests and already-handled rows ignore the tap.
						if (rowData.getStatus() == 0 && !rowData.isSfzj() ) {
                            // Cleared before the task starts, so a second tap before the response
                            // arrives does nothing.
                            clickeb = false;
							new AsyncTask<Object, Integer, Integer>() {

								@Override
								protected Integer doInBackground(Object... params) {
									FriendHandle friendHandle = new FriendHandle();
									// The handle call identifies the request by the row's dataId
									// and always sends status 1, which is accept.
									friendHandle.setFromUid(rowData.getDataId());
									friendHandle.setStatus(1);

									DataFromClient dfc = DataFromClient.n().setNewData(JSON.toJSONString(friendHandle));

									DataFromServer dfs = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
											.sendObjToServer(dfc, true, 0, "/swim-user-friend-apply/handle", true);
									// Returns 0 only when the response JSON has code "200". No
									// response, or any other code, returns 1 and leads to the
									// failure toast.
									return dfs != null && dfs.getReturnValue() != null && "200".equals(JSON.parseObject(dfs.getReturnValue().toString()).getString("code")) ? 0 : 1;
								}

								@Override
								protected void onPostExecute(Integer result) {
									// Restored before the result is checked, so a failed accept
									// can be tried again.
									clickeb = true;
									if (result == 0) {
										RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
										// 更新该好友的处理状态为已经同意了
										clearAddFriendReqItems(rowData.getDataId(), 1, 1);
										// 更新通知栏
										NotificationPromptHelper.cancalAllNotification(context);



										// The other party is stored as a friend: the sender when
										// the local user did not send the request, otherwise the
										// recipient. The row key joins the local user's id with
										// the friend's id.
										FriendInfoDB infoDB = null;
										if (!friendReq.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
											infoDB = new FriendInfoDB();
											infoDB.setUseridfriendid(localUserInfo.getId() + friendReq.getFromUser().getId());
											infoDB.setUserid(localUserInfo.getId());
											infoDB.setUserAccount(friendReq.getFromUser().getUserAccount());
											infoDB.setUserEmail(friendReq.getFromUser().getUserEmail());
											infoDB.setUserNickname(friendReq.getFromUser().getUserNickname());
											infoDB.setUserFaceUrl(friendReq.getFromUser().getUserFaceUrl());
											infoDB.setIdStr(friendReq.getFromUser().getIdStr());
											infoDB.setRemarks(friendReq.getFromUser().getRemarks());
											infoDB.setCreateTime(String.valueOf(friendReq.getFromUser().getCreateTime()));
											infoDB.setUserSex(String.valueOf(friendReq.getFromUser().getUserSex()));
											infoDB.setIsOnline("0");
											infoDB.setStatus(friendReq.getFromUser().getStatus());
											infoDB.save();
										} else {
											infoDB = new FriendInfoDB();
											infoDB.setUseridfriendid(localUserInfo.getId() + friendReq.getToUser().getId());
											infoDB.setUserid(localUserInfo.getId());
											infoDB.setUserAccount(friendReq.getToUser().getUserAccount());
											infoDB.setUserEmail(friendReq.getToUser().getUserEmail());
											infoDB.setUserNickname(friendReq.getToUser().getUserNickname());
											infoDB.setUserFaceUrl(friendReq.getToUser().getUserFaceUrl());
											infoDB.setIdStr(friendReq.getToUser().getIdStr());
											infoDB.setRemarks(friendReq.getToUser().getRemarks());
											infoDB.setCreateTime(String.valueOf(friendReq.getToUser().getCreateTime()));
											infoDB.setUserSex(String.valueOf(friendReq.getToUser().getUserSex()));
											infoDB.setIsOnline("0");
											infoDB.setStatus(friendReq.getToUser().getStatus());
											infoDB.save();
										}


										// A cache entry built from the saved record, with its id
										// taken from idStr; it is added to the friends list only
										// when that provider exists.
										FriendInfo fi = new FriendInfo();
										fi.setId(infoDB.getIdStr());
										fi.setIcon(true);
										fi.setUserAccount(infoDB.getUserAccount());
										fi.setUserEmail(infoDB.getUserEmail());
										fi.setUserNickname(infoDB.getUserNickname());
										fi.setUserFaceUrl(infoDB.getUserFaceUrl());
										fi.setIdStr(infoDB.getIdStr());
										fi.setRemarks(infoDB.getRemarks());
										fi.setCreateTime(infoDB.getCreateTime());
										fi.setUserSex(infoDB.getUserSex());
										fi.setIsOnline("0");
										fi.setStatus(infoDB.getStatus());
										if (MyApplication.getInstances().getIMClientManager().getFriendsListProvider() != null)
											//将改好友信息添加进缓存列表
											MyApplication.getInstances().getIMClientManager().getFriendsListProvider().putFriend(fi);
										// Set again on the captured row so the button switches to
										// the agreed style at the next bind.
										rowData.setStatus(1);
										notifyDataSetChanged();
									} else {
										WidgetUtils.showToast(context, $$(R.string.sns_friend_request_process_form_send_request_failure_tip), WidgetUtils.ToastType.WARN);
									}

								}
							}.execute();
						}

					}
				}
			});

			// 点击按钮之外的其他部分响应事件
			ToolKits.fastClickChecked(balloonRl, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pending or rejected rows open the process screen with the sfzj flag.
					// Accepted rows instead query the other party's info, which is the recipient
					// when the local user was the sender.
					FriendApply.RecordsDTO recordsDTO =new Gson().fromJson(rowData.getExtraString1(), FriendApply.RecordsDTO.class);
					if (rowData.getStatus() == 0 || rowData.getStatus() == 2) {
						Intent intent = IntentFactory.createFriendReqProcessIntent(VerificationsActivity.this, recordsDTO, true, rowData.isSfzj());
						startActivityForResult(intent, REQUEST_CODE_FOR_PROCESS);
					} else {

						String friendId;
						if (recordsDTO.getFromUser().getId()
								.equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()))
							friendId = recordsDTO.getToUser().getId();
						else
							friendId = recordsDTO.getFromUser().getId();
						if (friendId != null) {
							new QueryFriendInfo((Activity) context).execute(friendId, Integer.valueOf(2), Integer.valueOf(1));
						}
					}
				}
			});

			return convertView;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();

			if(getCount() <= 0)
			{
				llNoAlarms.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			else
			{
				llNoAlarms.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		// Returning false keeps Android from showing an options menu.
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	int firstItem = -1;
	/**
	 * Allows one append at a time. onScroll sets it, and it is cleared on the UI thread when the
	 * page arrives or by restoreAppendPage.
	 */
	private boolean appending = false;
	/**
	 * Set when an appended page comes back empty, which stops further appends until a reload
	 * resets it.
	 */
	private boolean noMorePages = false;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
		// 滚动到底部
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			View lastChildView = listView.getChildAt(listView.getChildCount() - 1);
			if (lastChildView != null && lastChildView.getBottom() == listView.getHeight()) {
				Log.e(TAG,"已经滚动到最底部了");
				if (!appending && !noMorePages) {
					appending = true;
					// currentPage is raised before the request, so a failure has to undo it
					// through restoreAppendPage.
					appendDate(++currentPage, lineSize);
				}
			} else {
				Log.e(TAG,"还没到底部");
			}
		}

	}

	/**
	 * Runs on the UI thread. It rolls the page back only if currentPage still equals the failed
	 * page. For example, a failed page 3 turns 3 into 2, and the next bottom scroll asks for 3
	 * again; if a reload has meanwhile set 1, that 1 is kept.
	 */
	private void restoreAppendPage(final int current) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (currentPage == current)
					currentPage = current - 1;
				appending = false;
			}
		});
	}

	/**
	 * Fetches one page on a worker thread and adds its rows at the end. The final local
	 * srcFriendsReq shadows the field, so an append never overwrites the result the reload loaders
	 * share.
	 */
	private void appendDate(int current, int sizes) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataFromClient dfc = DataFromClient.n();
					DataFromServer dfserver = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc, true, 0, "/swim-user-friend-apply/pages?current=" + current + "&size=" + sizes, false);
					if (dfserver != null && dfserver.getReturnValue() != null && dfserver.getReturnValue().toString().contains("code")) {
						JSONObject jsonObject = JSONObject.parseObject(((StringBuilder) dfserver.getReturnValue()).toString());
						String srcResText = jsonObject.getString("data");
						final FriendApply srcFriendsReq = HttpRestHelper.parseGetOfflineAddFriendsReqFromServer(srcResText);
						RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
						VerificationsActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 这段代码运行在UI线程中
								ArrayList<AlarmDto> alarmDtos = new ArrayList<>();
								// Cleared first on the UI thread, so the next bottom scroll can
								// fetch again whatever this page contained.
								appending = false;
								if (srcFriendsReq != null  && srcFriendsReq.getRecords() != null && srcFriendsReq.getRecords().size() > 0) {

									for (FriendApply.RecordsDTO recordsDTO : srcFriendsReq.getRecords()) {
										if(recordsDTO.getFromUser() != null && recordsDTO.getToUser() != null) {
											try {
												recordsDTO.getStatus().intValue();
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												Date date = sdf.parse(recordsDTO.getCreateTime());
                                                long createTime = date.getTime();
												AlarmDto dto = null;
												if (recordsDTO.getFromUid().equals(localUserInfo.getId())) {
													dto = AlarmsProvider.constructAddFriendReqAlarm(context, recordsDTO.getToUser().getId(), recordsDTO.getToUser().getUserNickname(), createTime, new Gson().toJson(recordsDTO), 0);
													dto.setStatus(recordsDTO.getStatus());
													dto.setUserNickname(recordsDTO.getToUser().getUserNickname());
													dto.setRemarks("您邀请" + recordsDTO.getToUser().getUserNickname() + "成为好友");
													dto.setSfzj(true);
													dto.setFriendid(recordsDTO.getToUser().getId());
													dto.setUrl(recordsDTO.getToUser().getUserFaceUrl());
												} else {
													dto = AlarmsProvider.constructAddFriendReqAlarm(context, recordsDTO.getFromUser().getId(), recordsDTO.getFromUser().getUserNickname(), createTime, new Gson().toJson(recordsDTO), 0);
													dto.setStatus(recordsDTO.getStatus());
													dto.setUserNickname(recordsDTO.getFromUser().getUserNickname());
													dto.setRemarks(recordsDTO.getDescription());
													dto.setSfzj(false);
													dto.setFriendid(recordsDTO.getFromUser().getId());
													dto.setUrl(recordsDTO.getFromUser().getUserFaceUrl());
												}
												alarmDtos.add(dto);
											} catch (ParseException e) {
											}
										}
									}
									// Rows and raw records are extended in place. Since
									// setListData is not called again, the adapter shows these
									// rows only if it still holds the list the last reload passed
									// to it.
									dtoArrayList.addAll(alarmDtos);
									records.addAll(srcFriendsReq.getRecords());
									listAdapter.notifyDataSetChanged();
									// Selects the first new row. For example, 20 existing plus 20
									// new rows gives 40 - 20 = 20, the top of the new page.
									listView.setSelection(dtoArrayList.size() - alarmDtos.size());
								} else {
									// currentPage stays at the empty page's number; only a reload
									// resumes paging.
									noMorePages = true;
								}
							}
						});
					} else {
						// A response without "code" counts as a failure, so the page number is
						// rolled back and appending is cleared.
						restoreAppendPage(current);
					}
				} catch (Exception e) {
					// Exceptions on the worker side are logged and treated like a failed response.
					Log.e(TAG, String.valueOf(e.getMessage()), e);
					restoreAppendPage(current);
				}
			}
		}).start();

	}
}
