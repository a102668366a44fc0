package com.renvovan.rainbowchat.logic.chat_friend;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.forward.ForwardGroupAdapter;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * Friend chat screen. box and chattingDatas are static, so every instance of this activity shares
 * them and they outlive any one instance.
 */
public class FriendChatting1Activity extends DataLoadableActivity
                                    implements AbsListView.OnScrollListener{

	private final static String TAG;
	public static KJChatKeyboard box;
	public static ArrayListObservable<Message> chattingDatas;
	
	private int themeId;
	private String startTime;
	private String endTime;
	private String friendUIDForInit;

	private void readSendMessage(){
		try{
			// The last entry in the list supplies the end of the range and the first entry
			// supplies the start. A one-message list gives the same message for both.
			if (chattingDatas != null && chattingDatas.getDataList() != null && chattingDatas.getDataList().size()>0){
				Message message = chattingDatas.getDataList().get(chattingDatas.getDataList().size()-1);
				if (message.getExtra() != null){
					JSONObject object = JSONObject.parseObject(message.getExtra());
					if (object != null && object.get("sysdate") != null){
						String date = String.valueOf(object.get("sysdate"));
						// A sysdate of five characters or fewer is not used, and the message's own
						// date is taken instead. When the extra has no sysdate at all, endTime
						// keeps whatever it already held, possibly from an earlier call.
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
			// Only endTime is required here; startTime may still be null or left over from an
			// earlier call.
			if (TextUtils.isEmpty(endTime)){
				return;
			}
			org.json.JSONObject object = new org.json.JSONObject();
			// org.json putOpt skips a null value, so when no start was found the "start" key is
			// left out of the payload rather than sent as null.
			object.putOpt("start",startTime);
			object.putOpt("end",endTime);
			MsgIO msgIO = new MsgIO();
			// This sends command 22, while startUpdataReadMessage sends 21. Both go to the same
			// readEvent with chat type 7 and the same start/end payload, and each emit gets a
			// fresh fingerprint.
			msgIO.setCmd(22);
			msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
			msgIO.setTo(friendUIDForInit);
			msgIO.setFinger(Protocal.genFingerPrint());
			msgIO.setChatType(7);
			msgIO.setContent(object.toString());
			// This ack does nothing, unlike the one in startUpdataReadMessage, so startTime and
			// endTime carry their values into the next call of either method. The timeout is 2 *
			// 60 * 1000 = 120000.
			MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, new org.json.JSONObject(new Gson().toJson(msgIO)), new AckWithTimeOut(2 * 60 * 1000) {
				@Override
				public void call(Object... args) {
				}
			});
		}catch(Exception e){
			Log.e(TAG,e.getMessage());
		}
	}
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
			// End time is resolved before start time, and the method stops here when it is empty,
			// so nothing is sent without an end. The start scan below only runs once an end
			// exists.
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
			// With only one usable bound, both ends collapse onto it. For example, an end of
			// "123456789" with no start sends start = end = "123456789".
			if(TextUtils.isEmpty(startTime)){
				startTime = endTime;
			}
			Log.e("上传数据","上传数据:"+startTime+"   "+endTime);
			org.json.JSONObject object = new org.json.JSONObject();
			object.putOpt("start",startTime);
			object.putOpt("end",endTime);
			MsgIO msgIO = new MsgIO();
			// Same payload layout as readSendMessage, but with command 21.
			msgIO.setCmd(21);
			msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
			msgIO.setTo(friendUIDForInit);
			msgIO.setFinger(Protocal.genFingerPrint());
			msgIO.setChatType(7);
			msgIO.setContent(object.toString());
			MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, new org.json.JSONObject(new Gson().toJson(msgIO)), new AckWithTimeOut(2 * 60 * 1000) {
				@Override
				public void call(Object... args) {
					// Both bounds are cleared only once the server acknowledges, so the next call
					// rebuilds them from the list. Until then, the old values stay and are reused
					// for any message whose extra has no sysdate.
					startTime = "";
					endTime = "";
				}
			});
		}catch(Exception e){
			Log.e(TAG,e.getMessage());
		}
	}
	private List<LocalMedia> selectList;
	private int chooseMode ;
	private SexChangePopWindow menuWindow;
	public void showSexChangeDialog() {
		View.OnClickListener paramButtonOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallSession session = SkyEngineKit.Instance().getCurrentSession();
				// The menu closes before any action, including when a live call blocks recording.
				menuWindow.dismiss();
				switch (v.getId()) {
					case R.id.rl_male: {
						// While a call session is connected, recording is refused with a toast
						// that depends on whether the call is audio-only. Otherwise camera and
						// audio permission are requested, and recording starts under request code
						// 1005 once they are granted.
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
						// A fresh empty list means the picker opens with nothing preselected.
						// Exactly one item must be chosen, and it returns under request code 188.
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
								.glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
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
			menuWindow.showAtLocation(findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);

		}else {
			menuWindow.showAtLocation(findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	private Context context;

	private ArrayList<String> multiplelist;
	private PopupWindow popupWindow;
	private void myForwardPopupWindow(Message m) {
    	// Inflation, the providers and the layout manager all use the context field, which must be
    	// set before this runs. The popupWindow field is replaced on every call.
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
				// Group entries are kept only while the group is still known locally. Friend
				// entries are kept only when getType() is 0 or 9.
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
		popupWindow.showAtLocation(findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);
		// A tap on the popup's root view closes it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		box.hideKeyboard(context);

		// The adapter starts on type 1, matching the message tab. The three tabs below switch it
		// to 1, 2 or 3 and redraw it.
		ForwardGroupAdapter adapter = new ForwardGroupAdapter(FriendChatting1Activity.this,1,dataList,flist, glist, m,popupWindow,null,friendUIDForInit,"0");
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

	private void myForwardPopupWindowMore(ArrayList<String> messagelist) {
		// Inflation and the popup use this activity, while the providers and the layout manager
		// use the context field.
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
		popupWindow.showAtLocation(findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		box.hideKeyboard(this);

		// No single message is passed here; the adapter receives the multiplelist field instead.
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
				// The friend indicator is shown after the adapter refresh in this handler, while
				// the other tabs set all indicators before refreshing.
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
}
