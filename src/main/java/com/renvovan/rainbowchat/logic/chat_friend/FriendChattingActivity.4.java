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
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import java.util.Observable;
import java.util.Observer;

public class FriendChattingActivity extends DataLoadableActivity implements AbsListView.OnScrollListener
{
	private FriendInfo friendRee;

	public static ArrayListObservable<Message> chattingDatas = null;

	private ListView listView;

	private MoreUIWrapperX moreUIWrapper = null;

	private RosterElementEntity1 localUserInfo = null;

	private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;
	private boolean showNewMsg =false;

	private SendImageWrapper menuWindowForSendPic = null;
	private FriendChattingListAdapter listAdapter = null;
	private Context context;



	private String friendUIDForInit = null;
	private FrameLayout layoutbottomContent;
	private String friendtype;
	private String startTime;
	private String endTime;
	private boolean firstInit;



	private void initListViewAndAdapter()
	{
		// The list is static and shared. It is created only when absent, so messages already in it
		// are kept.
		if(chattingDatas==null)
			chattingDatas = new ArrayListObservable<>();

		unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this,R.id.chatting_list_view_unreadBallonBtn){
			@Override
			protected void fireOnClickBallon()
			{
				if(listAdapter != null)
				{
					showNewMsg=true;
					listAdapter.showLastItem();
				}
			}
		};

		// The adapter is bound to friendUIDForInit, so that field and listView must be set before
		// this runs.
		listAdapter = new FriendChattingListAdapter(this, listView, this.friendUIDForInit);
		listView.setAdapter(listAdapter);
		listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// On the first layout, mark the visible incoming messages as read and report the time range
				if(firstInit){
					// The flag is cleared first, so later layout changes of the list do not repeat
					// the marking or the report.
					firstInit = false;
					boolean markRead =false;
					if (chattingDatas != null  && chattingDatas.getDataList().size() > 0 && friendRee!=null) {
						// With a single message, both ends of the range are that message's
						// "sysdate". It is not marked read, whoever sent it.
						if ( chattingDatas.getDataList().size() == 1) {
							JSONObject extra = JSONObject.parseObject(chattingDatas.get(0).getExtra());
							if (extra != null) {
								startTime =  String.valueOf(extra.get("sysdate"));
								endTime = startTime;
							}
						} else {
							int firstIndex = listView.getFirstVisiblePosition();
							int lastInde = listView.getLastVisiblePosition();
							// A last visible position of exactly 30 is moved back by one before
							// the loop runs.
							if(lastInde == 30){
								lastInde = lastInde-1;
							}
							for (int i = firstIndex ; i<= lastInde ; i++){
								// Visible positions can be beyond the data list, so each index is
								// checked before it is read.
								if (i < chattingDatas.getDataList().size()) {
									Message message = chattingDatas.get(i);
									// Only incoming messages are marked read. The local user's own
									// messages are left alone, and each change is saved to the
									// message history at once.
									if (!localUserInfo.getId().equals(message.getSenderId())) {
										if (!message.isMessageRead() ) {
											message.setMessageRead(true);
											MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
											markRead = true;
										}
									}
								}
							}
							// The time range is set from the first and last visible rows only when
							// at least one message changed here. Otherwise startTime and endTime
							// keep their earlier values.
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
					// The read report is sent only when there is an end time. A missing start time
					// falls back to the end time, so the range covers one point.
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
		moreUIWrapper = new MoreUIWrapperX(this,layoutbottomContent) {
			@Override
			protected void fireChatFunctionsAction(int functionType)
			{
				// The session is read once per action. Photo capture and case 7 are refused while
				// a call is connected, with a toast that depends on whether the call is audio
				// only.
				final CallSession session = SkyEngineKit.Instance().getCurrentSession();

				switch (functionType)
				{
					case 1:
						menuWindowForSendPic.doChoosePhoto();
						hide();
						break;
					case 2:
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
								// This runs only after the camera and audio permissions are
								// granted, and it marks the call as not a group call before
								// starting it.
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
						Intent intent = IntentFactory.createUserChooseActivityIntent(FriendChattingActivity.this, 0, Const.CHAT_TYPE_FREIDN$CHAT, friendUIDForInit);

						// The chosen user comes back through onActivityResult under request code
						// 1010.
						startActivityForResult(intent, 1010);
						hide();
						break;
					case 10:
						// Type "1" opens the secret chat and "-2" shows a toast. Any other type
						// only hides the panel.
						if(friendtype.equals("1")){
							startActivity(IntentFactory.createSecretChatIntent(FriendChattingActivity.this,friendUIDForInit));
						}else if( friendtype.equals("-2")){
							Toast.makeText(FriendChattingActivity.this,getString(R.string.secretcontent4),Toast.LENGTH_SHORT).show();
						}
							hide();
						break;
					case 11:
						// A wallet value of "0" leads to the payment password screen, and this
						// chat is finished. Any other value loads the wallet config.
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
							// The request runs off the UI thread. Its result is handed back
							// through runOnUiThread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									DataFromServer r= HttpRestHelper.submitconfigServer();
									// The reply is parsed only when its text contains "code".
									// Otherwise nothing further happens.
									if(r.getReturnValue()!=null && r.getReturnValue().toString().contains("code")){
										String json=r.getReturnValue().toString();
										JSONObject obj = JSONObject.parseObject(json);
										final String code =obj.getString("code");
										final String data =obj.getString("data");
										runOnUiThread(new Runnable() {
											@Override   
											public void run() {
												if(code!=null && code.equals("200")){
													walletConfig result =new Gson().fromJson(data,walletConfig.class);
													myRedPacketPopupWindow(result);
													pd.dismiss();
												}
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
}
