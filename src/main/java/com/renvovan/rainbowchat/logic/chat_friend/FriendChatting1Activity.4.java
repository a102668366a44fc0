package com.renvovan.rainbowchat.logic.chat_friend;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.walletConfig;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperX;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.wallet.paymentPasswordActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendChatMsgAsync;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

public class FriendChatting1Activity extends DataLoadableActivity implements AbsListView.OnScrollListener{

	/** 当前界面的聊天列表数据 */
	public static ArrayListObservable<Message> chattingDatas = null;
	/** 当前聊天好友的uid */
	private String friendUIDForInit;
	private String startTime;
	private String endTime;
	private RosterElementEntity1 localUserInfo;
	private Context context;
	private FriendChattingListAdapter listAdapter;
	private ListView listView;
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper;
	private SendImageWrapper menuWindowForSendPic;
	private Observer afterFailObs;
	/** 底部功能面板UI包装器 */
	private MoreUIWrapperX moreUIWrapper;
	/** 底部功能面板整体容器 */
	private FrameLayout layoutbottomContent;

	/** 好友基本信息对象 */
	private FriendInfo friendRee;
	private String friendtype;
	private boolean firstInit;
	private String mSeqId;
	private boolean showNewMsg;
	/**
	 * 初始化列表和适配器。
	 */
	private void initListViewAndAdapter(){
		// The list is static, so it is created once and reused by later instances of this screen.
		if(chattingDatas == null)
			chattingDatas = new ArrayListObservable<Message>();
		// 初始化未读消息提示ui控件
		unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(FriendChatting1Activity.this, R.id.chatting_list_view_unreadBallonBtn)
		{
			@Override
			protected void fireOnClickBallon()
			{
				if(FriendChatting1Activity.this.listAdapter != null)
				{
					// Set before scrolling so the jump to the newest item counts as showing new
					// messages.
					showNewMsg = true;
					listAdapter.showLastItem();
				}
				if(chattingDatas.getDataList().size()>0){
					String newSeqId = chattingDatas.getDataList().get(chattingDatas.getDataList().size()-1).getSeqId();
					String userId = localUserInfo.getUserId();
					AlarmsHistoryTable mAlarmsHistoryTable = AlarmsHistoryTable.getInstance(context);// 本地缓存
					mAlarmsHistoryTable.open();
					String cacheSeqId = mAlarmsHistoryTable.getSeqId(userId, friendUIDForInit);
					// A stored seq id that is empty or the literal text "null", or a last message
					// without a seq id, means continuity cannot be checked, so the list is cleared
					// and the newest page is fetched again.
					if(mSeqId.equals("null")||mSeqId.equals("")||newSeqId == null){
						//重新拉取最新消息
						chattingDatas.getDataList().clear();
						new QueryFriendChatMsgAsync(context, afterFailObs, null, null).execute(friendUIDForInit, null, null, null, null, "0");//加载最新30条
					}else{
						// 1 keeps the current list as it is; only 0 triggers a reload.
						int cacheType = 1;//0：无缓存，1：接着缓存
						// Only when the newest in-memory message matches the newest cached one are
						// the last few seq ids checked for gaps; any mismatch always forces a
						// fresh fetch.
						if(newSeqId.equals(cacheSeqId)){//与缓存的末尾消息一致时，检查最近消息的seqId是否连续
							ArrayList<Long> longList = new ArrayList<>();
							ArrayList<Message> data = chattingDatas.getDataList();
							int xsize = Math.max(0,Integer.valueOf(data.size()));
							// At most the last 30 messages are checked, fewer if the list is
							// shorter.
							int count = Math.min(30,xsize);
							for (int i = 1; i <= count; i++) {
								String seqId = data.get(Integer.valueOf(data.size()) - i).getSeqId();
								// Messages with an empty seq id are left out and take no part in
								// the gap check.
								if (!TextUtils.isEmpty(seqId)){
									longList.add(Long.valueOf(seqId));
								}
							}
							Long[] seqLongArray = longList.toArray(new Long[0]);
							// Sorting makes the check independent of list order. For example,
							// 41,42,43 passes, while 41,43 (a gap) or 42,42 (a duplicate,
							// difference 0) sets cacheType to 0.
							Arrays.sort(seqLongArray);
							for (int i = 0; i < seqLongArray.length-1; i++) {
								if (seqLongArray[i+1]-seqLongArray[i] != 1) {
									cacheType = 0;//重新拉取最新消息 使seqId连起来
									break;
								}
							}
							if(cacheType == 0) {
								// Clearing before the fetch lets the reloaded page replace the
								// list rather than append to it.
								chattingDatas.getDataList().clear();
								new QueryFriendChatMsgAsync(context, afterFailObs, null, null).execute(friendUIDForInit, null, null, null, null, "0");//加载最新条
							}
						}else {//消息没连起来
							chattingDatas.getDataList().clear();
							new QueryFriendChatMsgAsync(context, afterFailObs, null, null).execute(friendUIDForInit, null, null, null, null, "0");//加载最新条
						}
					}
					// Closes the table opened above; it is only opened when the list is non-empty.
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
				// Cleared on the first call, so only the first layout pass marks messages read;
				// later layout changes do nothing.
				if(firstInit) {
					firstInit = false;
					int j = 0;

					if(chattingDatas != null && chattingDatas.getDataList().size()>0 && friendRee != null){
						//只有一条消息时
						if(chattingDatas.getDataList().size()==1){
							JSONObject extraD = JSONObject.parseObject(chattingDatas.get(0).getExtra());
							if (extraD!=null) {
								startTime = String.valueOf(extraD.get("sysdate"));
								endTime = startTime;
							}
						}else {
							int firstVisibleItem = listView.getFirstVisiblePosition();
							int lastVisibleItem = listView.getLastVisiblePosition();
							if(lastVisibleItem==30){
								lastVisibleItem = lastVisibleItem - 1;
							}
							for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {//遍历消息批量 设成已读
								if (i<chattingDatas.getDataList().size()) {
									Message entity = chattingDatas.get(i);
									// Only messages from the other side that are still unread are
									// changed, and each change is written to local history.
									if (!localUserInfo.getId().equals(entity.getSenderId()) && !entity.isMessageRead()) {
										entity.setMessageRead(true);
										//更新数据库
										MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), entity);
										j = 1;
									}
								}
							}
							// A time range is taken only if something was marked read: start from
							// the first visible item, end from the last.
							if(j==1 && lastVisibleItem<chattingDatas.getDataList().size()&&firstVisibleItem<chattingDatas.getDataList().size()){
								//计算消息缓存时间
								JSONObject extraD = JSONObject.parseObject(chattingDatas.get(lastVisibleItem).getExtra());
								if (extraD!=null) {
									// A missing "sysdate" key becomes the text "null" here, not an
									// empty string.
									endTime = String.valueOf(extraD.get("sysdate"));
								}
								JSONObject extraD1 = JSONObject.parseObject(chattingDatas.get(firstVisibleItem).getExtra());
								if (extraD1!=null) {
									startTime = String.valueOf(extraD1.get("sysdate"));
								}
							}
						}
					}

					// The server update runs only when an end time is known. Without a start time,
					// the range collapses to that single point.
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
		this.moreUIWrapper = new MoreUIWrapperX(this, layoutbottomContent) {
			@Override
			protected void fireChatFunctionsAction(int viewId) {
				// The current call session is read once per action and used by cases 2 and 7.
				CallSession session = SkyEngineKit.Instance().getCurrentSession();
				switch (viewId) {
				//从相册选取图片
				case 1:
					menuWindowForSendPic.doChoosePhoto();
					hide();
					break;
				//拍摄照片
				case 2:
					// While a call is connected, the camera is not opened. The toast depends on
					// whether the call is audio-only.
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
					// The call starts only after camera and audio permission is granted. The
					// group-chat flag is cleared first so the call is one-to-one.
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
					Intent intent = IntentFactory.createUserChooseActivityIntent(FriendChatting1Activity.this,0,Const.CHAT_TYPE_FREIDN$CHAT,friendUIDForInit);
					startActivityForResult(intent,1010);
					hide();
					break;
				case 10:
					// Type "1" opens the secret chat and "-2" shows a notice. Any other value only
					// closes the panel.
					if (friendtype.equals("1")) {
						startActivity(IntentFactory.createSecretChatIntent(FriendChatting1Activity.this, friendUIDForInit));
					} else if (friendtype.equals("-2")) {
						Toast.makeText(FriendChatting1Activity.this, FriendChatting1Activity.this.getString(R.string.secretcontent4), Toast.LENGTH_SHORT).show();
					}
					hide();
					break;
				case 11:
					// A wallet value of "0" leads to the payment password setup; confirming also
					// finishes this chat screen.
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
						// The config request runs off the UI thread, and the popup is posted back
						// with runOnUiThread.
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								final DataFromServer dfs = HttpRestHelper.submitconfigServer();
								// The reply is parsed only if its text contains "code", and the
								// red packet popup is shown only for code "200".
								if(dfs.getReturnValue() != null && dfs.getReturnValue().toString().contains("code")){
									JSONObject jsonObject = JSONObject.parseObject(dfs.getReturnValue().toString());
									final String code = jsonObject.getString("code");
									final String data = jsonObject.getString("data");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(code != null && code.equals("200")){
												walletConfig userData = new Gson().fromJson(data, walletConfig.class);
												myRedPacketPopupWindow(userData);
												pd.dismiss();
											}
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

}
