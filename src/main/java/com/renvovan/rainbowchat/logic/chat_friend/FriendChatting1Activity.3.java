package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.VoicePlayer;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.BigGroupMSG;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.UI.EmojiconTextView;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.VoicePlayerEx;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.soundrecording.SoundActivity;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PopupList;
import com.renvovan.rainbowchat.utils.TimeToolKitLocal;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * Chat screen for one friend. Message rows live in the static chattingDatas, and the static
 * keyboard box and reply target are shared with other code.
 */
public class FriendChatting1Activity extends DataLoadableActivity implements AbsListView.OnScrollListener
{
	private static final String TAG;
	public static ArrayListObservable<Message> chattingDatas;
	private String friendUIDForInit;

	private TextView viewNickName;
	private TextView viewLiveStatus;

	private ListView listView;
	private LinearLayout loadLayout;
	private Button btnSendVoice;
	private Button btnSendImage;
	private Button btnSend;

	private FriendChattingListAdapter listAdapter;
	private RosterElementEntity1 localUserInfo;
	private SendImageWrapper menuWindowForSendPic;

	private List<String> popupMenuItemList;
	private List<Integer> popupMenuItemListIcon;
	private PopupList popupList;
	public static KJChatKeyboard box;
	public static Message messageReply;

	private Context context;

	private Button btnBack;

	private FriendInfo friendRee;

	private TextView tv_cancelmultiple;

	private Button btnSeeMore;

	private LinearLayout ll_finish;

	private Boolean isMultiple;
	
	private ArrayList<String> multiplelist;

	/**
	 * Wires the header, send, record, image and multi-select controls, plus the long-press menu
	 * that drives withdraw, copy, delete, forward, multi-select and reply.
	 */
	@Override
	protected void initListeners()
	{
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

				// Trimmed text over 800 characters is refused, so surrounding whitespace does not
				// count toward the limit.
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

		// Leaving multi-select clears all flags and drops the selection, then restores the normal
		// input bar.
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
				// With nothing selected, the button does nothing and selection mode stays on.
				if(multiplelist != null && multiplelist.size() > 0){

					// Forwarding runs only on API 23 or higher, but selection mode is reset either
					// way.
					if (Build.VERSION.SDK_INT >= 23) {
						myForwardPopupWindowMore(multiplelist);
					}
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
			}
		});

		// Scrolls to the newest row before the picture chooser opens.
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
				// Recording a voice message is blocked while a call session reports onConnected.
				// The toast names audio or video by the session kind.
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
					PermissionManager.requestPermission_RECORD_AUDIO(FriendChatting1Activity.this, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							// Runs once RECORD_AUDIO is granted. Any playing voice stops before
							// the recorder opens for this friend.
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

		initChatFunctionsLisnter();

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int i, long l) {

				// Without friend info no menu is built. Returning true keeps the long-press from
				// also acting as a click.
				if(friendRee == null){
					return true;
				}

				view.getId();
				// The loadLayout header shifts adapter positions by one, so position 1 maps to
				// data index 0 whenever any header is attached.
				int indexAdjust = (listView.getHeaderViewsCount() > 0?(i-1):i);

				if(listAdapter.checkIndexValid(indexAdjust)){

					Message msgRow = listAdapter.getListData().get(indexAdjust);

					List<Message> dataList = FriendChatting1Activity.chattingDatas.getDataList();

					final Message imgeMessage = msgRow;
					// The menu appears only for rows with send status 1, outside multi-select, and
					// not of msgType 4 or 90. Rows that fail the check still consume the
					// long-press.
					if((msgRow != null && msgRow.getSendStatus() == 1) && (msgRow != null && msgRow.getMsgType() != 4 && msgRow.getMsgType() != 90) && (friendRee != null && !isMultiple)){

						JSONObject extra = JSONObject.parseObject(imgeMessage.getExtra());
						if(extra != null){
							if(!(extra.get("sysdate") == null)){
								// A message whose extra carries sysdate "0" gets no menu, but the
								// press is still reported as handled.
								if(String.valueOf(extra.get("sysdate")).equals("0")){
									return true;
								}
							}
						}

						int withdrawIndex = -1;
						// popupMenuItemList and popupMenuItemListIcon are parallel lists. Every
						// add and remove must touch both at the same index, or labels and icons
						// drift apart. Entries are found by comparing against the localized label
						// text.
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

						// The menu lists persist across long-presses, so each press first re-adds
						// withdraw, copy and delete, then prunes them. For your own messages sent
						// under 2*60*1000 = 120000 ms ago, withdraw stays and delete goes. Older
						// ones lose withdraw and keep delete.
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

						// Copy is offered only for msgType 0, the type rendered as plain text with
						// emoji in the reply branch.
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

						int[] out_location = new int[2];
						view.getLocationOnScreen(out_location);//返回的参数

						popupList = new PopupList(view.getContext());
						// Anchors the popup at the row's top edge, centred horizontally. A row at
						// x=100 with width 600 gives x=400.
						popupList.showPopupListWindow(view, indexAdjust, out_location[0] + (view.getWidth()) / 2 , out_location[1] , popupMenuItemList, popupMenuItemListIcon,
								new PopupList.PopupListListener() {

                                    @Override
                                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                        return true;
                                    }

                                    @Override
									public void onPopupListClick(View contextView, final int contextPosition, int itemPosition) {

										final RosterElementEntity1 localUser = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
										// contextPosition is the indexAdjust passed to
										// showPopupListWindow, so it indexes the data list, not
										// the ListView.
										final Message msg = dataList.get(contextPosition);
										if(popupMenuItemList.get(itemPosition).equals(getString(R.string.chat_withdraw))){

											final AProgressDialog pd = new AProgressDialog(FriendChatting1Activity.this, getString(R.string.recalling_message));
											pd.show();
											try{
												// The recall gets its own fresh fingerprint. The
												// original message is identified through "f" and
												// "msgId" in the extras.
												final String fingerPrintOfProtocal2 = Protocal.genFingerPrint();

												final MsgIO mio = new MsgIO();
												mio.setFrom(localUser.getId());
												mio.setTo(FriendChatting1Activity.this.friendUIDForInit);
												mio.setFinger(fingerPrintOfProtocal2);
												// Command 20 is the recall notice. Its content is
												// the localized "withdrew a message" text the peer
												// displays.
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

												org.json.JSONObject respon = new org.json.JSONObject(new Gson().toJson(mio));//service json
												// The ack window is 1000*60*2 = 120000 ms.
												// cancelTimer is called only when the ack's last
												// argument is "0". Otherwise a failure toast shows.
												MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent,
														respon, new AckWithTimeOut(1000 * 60 * 2 ) {

															@Override
															public void call(Object... args) {

																// Socket acks arrive off the UI thread, so dialog
																// and toast work is posted back to it.
																runOnUiThread(new Runnable() {

																	@Override
																	public void run() {

																		pd.dismiss();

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

											// Keeps the last match by fingerprint, so with
											// duplicate fingerprints the later copy's neighbour is
											// used. The index stays -1 when nothing matches.
											int msgInDataListIndex = -1;
											for(int x=0;x<chattingDatas.getDataList().size();x++){
												if(chattingDatas.getDataList().get(x).getFingerPrintOfProtocal().equals(imgeMessage.getFingerPrintOfProtocal())){
													msgInDataListIndex = x;
												}
											}

											MsgIO msgio = new MsgIO();
											// Command 30 asks the server to delete. The ids to
											// remove go in "ms", with the original fingerprint as
											// finger.
											msgio.setCmd(30);
											msgio.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
											msgio.setTo(FriendChatting1Activity.this.friendUIDForInit);

											org.json.JSONObject exts = new org.json.JSONObject();
											msgio.setFinger(imgeMessage.getFingerPrintOfProtocal());

											try {
												List<String> ms = new ArrayList();
												ms.add(imgeMessage.getMessageId());
												exts.put("ms", ms);//要删除的消息ID
												// The server payload depends on where the deleted
												// message sits. If it is the only one, a copy with
												// blanked text and content is sent as data. That
												// blanking changes the message object in the list
												// itself.
												if(chattingDatas.getDataList().size() == 1){
													try{
														imgeMessage.setText("");
														imgeMessage.setMsgContent("");
														exts.put("data", new org.json.JSONObject(new Gson().toJson(imgeMessage)).toString());
													}catch (Exception e){

													}
												}else if(msgInDataListIndex > 0 && (msgInDataListIndex-1) < chattingDatas.getDataList().size() ){

													int targetMsgIndex = msgInDataListIndex-1;
													if(targetMsgIndex == chattingDatas.getDataList().size() - 2){
														try{
															// Copies the display text into msgContent so the
															// serialized predecessor carries readable content.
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

																// The ack counts as success only when its last
																// argument is "0". Anything else, including an empty
																// ack, shows the network error toast.
																if(args != null && args.length > 0 && args[args.length-1].toString().equalsIgnoreCase("0")){

																	FriendChatting1Activity.this.runOnUiThread(new Runnable() {

																		@Override
																		public void run() {
																			ChatHistoryTable localDB = null;
																			try {
																				try {
																					try {
																						listAdapter.getListData().remove(imgeMessage);
																						listAdapter.notifyDataSetChanged();
																						// After removal the new last message feeds the
																						// conversation alarm entry: its text and sender,
																						// with type 9 passed only when that message has
																						// msgType 9.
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

																						// Local history is deleted by fingerprint only after
																						// the server confirms. The finally block closes the
																						// table even when the delete throws.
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
																				// pulled from the server off the UI thread. The
																				// first message with a non-null extra serves as the
																				// cursor.
																				if(chattingDatas.getDataList().size() == 1){
																					new Thread(new Runnable() {
																						@Override
																						public void run() {

																							Message dis = null;
																							for (Iterator it = chattingDatas.getDataList().iterator(); it.hasNext();) {
																								dis = (Message) it.next();
																								if(dis.getExtra() != null){
																									break;
																								}
																								dis = null;
																							}

																							if(dis != null && dis.getExtra() != null){

																								try{
																									JSONObject extra = JSONObject.parseObject(dis.getExtra());

																									// The cursor is that message's sysdate and
																									// messageId. Extras lacking sysdate send the text
																									// "null" in the query.
																									String sysdate = extra.getString("sysdate");

																									DataFromClient request = DataFromClient.n();
																									String url = "?toUid=" + friendUIDForInit + "&lastMessageTime=" + sysdate + "&lastMessageId=" + dis.getMessageId();

																									DataFromServer response = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(request, true, 0, "/swim-message/getLastMessageList" + url, false);
																									if(response.getReturnValue() != null && response.getReturnValue().toString().contains("code")){

																										//有没有更多数据，根据返回.size

																										JSONObject jsonObject = JSONObject.parseObject(response.getReturnValue().toString());
																										String data = jsonObject.getString("data");
																										String code = jsonObject.getString("code");
																										BigGroupMSG bigGroupMSG = new Gson().fromJson(data, BigGroupMSG.class);
																										if(code.equals("200")){//如果成功

																											// Only pages of 1 to 30 messages are merged. An
																											// empty page, or one above 30, just removes the load
																											// header.
																											if(bigGroupMSG != null && bigGroupMSG.getMessages().size() > 0 && bigGroupMSG.getMessages().size() <= 30){

																												try{
																													// Reversed before merging, so the page is prepended
																													// in the order it ends up in the list.
																													Collections.reverse(bigGroupMSG.getMessages());
																												}catch (Exception e){
																													Log.e(TAG,e.getMessage());
																												}

																												List<BigGroupMSG.MessagesDTO> messages = bigGroupMSG.getMessages();
																												// Rows whose id already appears in dataList are
																												// flagged and skipped, so a page overlapping local
																												// history adds no duplicates.
																												for (BigGroupMSG.MessagesDTO msgDto : messages){
																													for (Message token : (dataList)){
																														if(msgDto.getId().equals(token.getMessageId())){
																															msgDto.setAlready(true);
																														}
																													}
																												}

																												FriendInfo userInfoByUid = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(friendUIDForInit);

																												// No friend info means nothing is merged and the
																												// header stays.
																												if(userInfoByUid != null){

																													List<Message> tempChatListData = new ArrayList<Message>();

																													for (BigGroupMSG.MessagesDTO tempDto : messages){

																														Message chtToken = null;
																														if(!tempDto.isAlready()){

																															// A createTimestamp of zero or below falls back to
																															// the current time for display. The raw value is
																															// still stored as sysdate.
																															long datetime = Long.parseLong(tempDto.getCreateTimestamp());

																															chtToken = MessageExt.prepareChatMessageData_incoming(tempDto.getFromUid(),
																																	userInfoByUid.getUserNickname(),
																																	tempDto.getMsgContent(),
																																	context, datetime <= 0 ? ToolKits.getTimeStamp() : datetime,
																																	tempDto.getMsgType());
																															chtToken.setFingerPrintOfProtocal(tempDto.getFingerprint());
																															chtToken.setMessageId(tempDto.getId());
																															chtToken.setSendStatus(1);
																															chtToken.setReceive(1);
																															chtToken.setUserAvatarFileNameForBBSCome(userInfoByUid.getUserFaceUrl());


																															// Extra keeps the reply JSON when present and always
																															// gains sysdate. That is the field later
																															// long-presses and history paging read back.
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

																															// A page shorter than 30 is taken as the end of
																															// history, so the load header is dropped.
																															if(bigGroupMSG.getMessages().size() < 30){
																																listView.removeHeaderView(loadLayout);
																															}

																															dataList.addAll(0, tempChatListData);
																															listAdapter.notifyDataSetChanged();
																															// Selecting the count of prepended rows keeps the
																															// previously visible first message on screen instead
																															// of jumping to the top.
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
																									Toast.makeText(FriendChatting1Activity.this, getString(R.string.network_1),Toast.LENGTH_SHORT).show();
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

											// Entering multi-select clears every message's flag
											// and starts an empty selection. Then the input bar is
											// swapped for the forward bar and the back button for
											// cancel.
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

											// messageReply is static, so the pending reply
											// survives until cleared through the delete icon or
											// reassigned.
											FriendChatting1Activity.messageReply = msg;

											box.getLl_reply().setVisibility(View.VISIBLE);
											box.getIv_voiceorvideo().setVisibility(View.GONE);
											box.getIv_expression().setVisibility(View.GONE);
											box.getLl_voice().setVisibility(View.GONE);

											String voiceText = msg.getText();
											String senderDisplayName = msg.getSenderDisplayName();

											// Your own messages show your nickname. For the
											// friend, the display name is shown, but a non-null
											// friend alias overrides it.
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

											final VoicePlayer voicePlayer = new VoicePlayerEx(context, true);

											if(msg.getMsgType() == 0){
												if(voiceText != null){
													// Emoji names in text messages are swapped for their
													// emoji values, and carriage returns become newlines
													// for display.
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


												// Image text is either JSON with imageName and
												// optional remarks, or a bare file name. A non-empty
												// remark replaces the generic image label.
												if(voiceText.contains("remarks")){
													JSONObject extra = JSONObject.parseObject(voiceText);

													if(extra.containsKey("remarks")){
														if(extra.containsKey("imageName")){
															String valueImgName = extra.get("imageName").toString();

															// Images received from others and not containing
															// "gif" are loaded from the "th_" prefixed file in
															// the picture folder. Names containing "gif" load as
															// animated images.
															if(!msg.getSenderId().equals(localUser.getId())&&!voiceText.contains("gif")){
																valueImgName = "th_"+valueImgName;
															}

															File img = new File(SendImageHelper.getSendPicSavedDirHasSlash(context)+valueImgName);
															if(valueImgName.contains("gif")){
																Glide.with(MyApplication.getInstances()).asGif().load(img.getAbsoluteFile()).error(R.drawable.chatting_send_pic_faild).placeholder(R.drawable.chatting_send_pic_defalt).into(box.getIv_voiceorvideo());
															}else {
																Glide.with(MyApplication.getInstances()).load(img.getAbsoluteFile()).error(R.drawable.chatting_send_pic_faild).placeholder(R.drawable.chatting_send_pic_defalt).into(box.getIv_voiceorvideo());
															}
														}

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
													int voiceTime = SendVoiceHelper.getDurationFromVoiceFileName(voiceText);
													// A parsed duration of 0 is shown as 1 second, so a
													// voice reply never reads 0''.
													voiceTime = voiceTime == 0 ? 1 : voiceTime;
													box.getTv_content().setText("["+getString(R.string.general_voice_desc)+"]"+String.valueOf(voiceTime) + "''");
												}
											}else if(msg.getMsgType() == 5){
												FileMeta fileMeta = FileMeta.fromJSON(voiceText);
												if (fileMeta != null) {
													String fileName = fileMeta.getFileName();
													box.getTv_content().setText("["+getString(R.string.general_bigfile_desc)+"]"+fileName);
												}
											}else if(msg.getMsgType() == 6){
												box.getIv_voiceorvideo().setVisibility(View.VISIBLE);
												FileMeta fileMeta = FileMeta.fromJSON(voiceText);
												if (fileMeta != null) {
													// The thumbnail name is derived from the video file
													// name and read from the picture folder, not the
													// video folder.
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

											box.getIv_voiceorvideo().setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if(msg.getMsgType() == 6){

														CallSession session = SkyEngineKit.Instance().getCurrentSession();
														// While a call is connected, media playback is
														// refused with a message naming the call kind.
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

                                                                // Playback is local only when the file exists and
                                                                // its size equals the recorded fileLength. A partial
                                                                // download goes through the URL player, which saves
                                                                // into the same folder.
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
															// The local file is shown when present. The download
															// URL is passed either way, and the save folder is
															// given only when fetching.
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

																// The reply voice preview toggles: a first tap plays
																// if the file exists, a second tap stops. The play
																// flag is set even when the file is missing.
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
																// Incoming files are flagged for download by the
																// viewer. Outgoing ones are expected locally.
																boolean fileDownThis = !msg.isOutgoing();
																String saveDir = new File(filePath).getParentFile().getAbsolutePath();

																Intent intent = IntentFactory.createBigFileViewerIntent((Activity) context, fileName, saveDir, fileMd5, fileLength, fileDownThis);

																context.startActivity(intent);
															}


														}else if(msg.getMsgType() == 7){
															ContactMeta contactMeta = (ContactMeta) msg.getTextObject();
															if(contactMeta != null){
																// A contact card opens that user's info through the
																// same lookup used for the friend header.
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
}
