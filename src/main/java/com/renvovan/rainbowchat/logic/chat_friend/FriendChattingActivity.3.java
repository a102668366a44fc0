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
import com.renvovan.rainbowchat.bean.collectDB;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.UI.CollectAdapter;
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
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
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
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;
import org.litepal.LitePal;

/**
 * Chat screen for a single friend. The long-press menu, recall, delete, collect, multi-select and
 * reply flows are all wired in initListeners.
 */
public class FriendChattingActivity extends DataLoadableActivity implements AbsListView.OnScrollListener
{
	private static final String TAG = FriendChattingActivity.class.getSimpleName();

	/**
	 * Static, so the input box is shared across every instance of this screen. The reply flow
	 * writes its reply bar through this field.
	 */
	public static KJChatKeyboard box;
	/**
	 * Static reply target. The reply menu item sets it, and the reply bar's delete button clears
	 * it.
	 */
	public static Message messageReply;
	/**
	 * Static message list. The long-press handler, the delete callback and the history refill all
	 * read and change this same list.
	 */
	public static ArrayListObservable<Message> chattingDatas = null;
	private RosterElementEntity1 localUserInfo = null;
	private FriendInfo friendRee=null;
	private String friendUIDForInit = null;
	private PopupList popupList;
	private List<String> popupMenuItemList  = new ArrayList<String>();
	private List<Integer> popupMenuItemListIcon = new ArrayList<Integer>();
	private ListView listView = null;
	private FriendChattingListAdapter listAdapter = null;
	private Context context;
	private SendImageWrapper menuWindowForSendPic;
	private CollectAdapter collectAdapter;
	private LinearLayout ll_finish;
	private TextView tv_cancelmultiple,viewNickName,viewLiveStatus;
	private Button btnBack,btnSeeMore,btnSendVoice,btnSendImage,btnSend;
	private LinearLayout loadLayout;
	/**
	 * Boxed Boolean that the long-press check reads with "!". It must hold a value before the
	 * first long-press reaches that check, because unboxing null throws.
	 */
	private  Boolean isMultiple;
	/**
	 * Replaced by a new empty list each time multi-select mode is entered or left, never cleared
	 * in place.
	 */
	private ArrayList<String> multiplelist;

	@Override
	protected void initListeners()
	{
		// “刷新好友信息状态”按钮的事件处理
		View.OnClickListener queryClickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new QueryFriendInfo(FriendChattingActivity.this).execute(friendUIDForInit, 2);
			}
		};
		viewLiveStatus.setOnClickListener(queryClickListener);
		ToolKits.fastClickChecked(viewNickName, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new QueryFriendInfo(FriendChattingActivity.this).execute(friendUIDForInit, 2);
			}
		});
		ToolKits.fastClickChecked(btnSeeMore, queryClickListener);

		ToolKits.fastClickChecked(btnSend, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The limit counts characters after trimming. 801 characters of text plus any
				// amount of surrounding spaces is refused with a toast, and nothing is sent.
				if(box.getEditTextBox().getText().toString().trim().length() > 800)
				{
					Toast.makeText(FriendChattingActivity.this, getResources().getString(R.string.box_text_limit), Toast.LENGTH_LONG).show();
				}
				else
				{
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

		tv_cancelmultiple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnBack.setVisibility(View.VISIBLE);
				tv_cancelmultiple.setVisibility(View.GONE);
				isMultiple = false;
				multiplelist = new ArrayList<String>();
				for (Message c : chattingDatas.getDataList()) {
					c.setMultiple(false);
				}
				listAdapter.notifyDataSetChanged();
				box.getRl_bottom().setVisibility(View.VISIBLE);
				box.getRl_multipleforward().setVisibility(View.GONE);

			}
		});

		box.getBt_moremultiple().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwarding runs only when at least one message is selected. Tapping with an
				// empty selection leaves multi-select mode on.
				if (multiplelist != null && multiplelist.size() > 0) {
					// Below Android M the forward popup is skipped, but the mode below is still
					// reset and the selection is dropped.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						myForwardPopupWindowMore(multiplelist);
					}
					btnBack.setVisibility(View.VISIBLE);
					tv_cancelmultiple.setVisibility(View.GONE);
					isMultiple = false;
					multiplelist = new ArrayList<String>();
					for (Message c : chattingDatas.getDataList()) {
						c.setMultiple(false);
					}
					listAdapter.notifyDataSetChanged();
					box.getRl_bottom().setVisibility(View.VISIBLE);
					box.getRl_multipleforward().setVisibility(View.GONE);
				}
			}
		});
		// 图片开始
		ToolKits.fastClickChecked(btnSendImage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listAdapter.showLastItem();
				menuWindowForSendPic.showChoice();
			}
		});
	 	// 记录语音（通话中不允许录音）
		ToolKits.fastClickChecked(btnSendVoice, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording is refused while a call is connected. The status must equal the exact
				// string "onConnected", and the toast differs between audio-only and video calls.
				CallSession session = SkyEngineKit.Instance().getCurrentSession();
				if (session != null && session.getConnectionstatus().equals("onConnected")) {
					if (session.isAudioOnly()) {
						Toast.makeText(FriendChattingActivity.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FriendChattingActivity.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
					}
				} else {
					// The recorder screen is opened only from the callback passed to the
					// permission request, not directly from the click.
					PermissionManager.requestPermission_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							// Playback is stopped first so a playing voice message does not
							// overlap the recording.
							listAdapter.stopPlaying();
							listAdapter.showLastItem();

							startActivity(new Intent(FriendChattingActivity.this, SoundActivity.class).
									putExtra("friendUid", friendUIDForInit).
									putExtra("usedFor", Const.CHAT_TYPE_FREIDN$CHAT).
									putExtra("type", 0));
						}
					}, null);
				}
			}
		});
		// 语音结束

		initChatFunctionsLisnter();

		// 长按聊天消息：弹出撤回/复制/删除/转发/收藏/多选/引用等菜单
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				// Returning true consumes the long-press, so no menu is shown until friend info is
				// loaded.
				if(friendRee==null) return true;
				int itemId = view.getId();
				int pos  =position;
				// 列表加了HeaderView时，条目下标需减去HeaderView
				if(listView.getHeaderViewsCount()>0){
					// Example: with one header, list position 3 maps to data index 2.
					pos = position - 1;
				}
				// An out-of-range index still consumes the event without showing a menu.
				if (listAdapter.checkIndexValid(pos)) {
					final Message message = (Message) listAdapter.getListData().get(pos);
					// 非图片消息不显示"收藏"
					if (message.getMsgType() != 1) {
						// The two menu lists are fields reused across long-presses and edited in
						// place. Every add or remove must touch both lists at the same index, or
						// labels and icons drift apart.
						int collectIndex = -1;
						for (int i = 0; i < popupMenuItemList.size(); i++) {
							if (popupMenuItemList.get(i).equals(getString(R.string.collect))) {
								collectIndex = i;
							}
						}
						if (collectIndex > 0) {
							popupMenuItemList.remove(collectIndex);
							popupMenuItemListIcon.remove(collectIndex);
						}
					}
					// The popup callback reads this list later by the context position, so that
					// position must be a data index with the header already subtracted.
					final List<Message> dataList = chattingDatas.getDataList();
					// A menu appears only for messages with send status 1, excluding types 4 and
					// 90, and never during multi-select.
					if (message != null && message.getSendStatus() == 1 && message.getMsgType() != 4 && message.getMsgType() != 90
							&& friendRee != null && !isMultiple) {
						JSONObject extra = JSONObject.parseObject(message.getExtra());
						// sysdate为"0"的消息不弹出菜单
						if (extra != null && extra.get("sysdate") != null && String.valueOf(extra.get("sysdate")).equals("0")) {
							// A message whose extra carries sysdate "0" gets no menu, but the
							// event is still consumed.
							return true;
						}
						// Recall, copy and delete are re-appended at the end if an earlier
						// long-press removed them. The rules below then take them out again as
						// needed.
						int withdrawIndex = -1;
						for (int i = 0; i < popupMenuItemList.size(); i++) {
							if (popupMenuItemList.get(i).equals(getString(R.string.chat_withdraw))) {
								withdrawIndex = i;
							}
						}
						if (withdrawIndex < 0) {
							popupMenuItemList.add(getString(R.string.chat_withdraw));
							popupMenuItemListIcon.add(R.drawable.withdraw);
						}
						int copyIndex = -1;
						for (int i = 0; i < popupMenuItemList.size(); i++) {
							if (popupMenuItemList.get(i).equals(getString(R.string.chat_copy))) {
								copyIndex = i;
							}
						}
						if (copyIndex < 0) {
							popupMenuItemList.add(getString(R.string.chat_copy));
							popupMenuItemListIcon.add(R.drawable.msgcopy);
						}
						int deleteIndex = -1;
						for (int i = 0; i < popupMenuItemList.size(); i++) {
							if (popupMenuItemList.get(i).equals(getString(R.string.chat_delete))) {
								deleteIndex = i;
							}
						}
						if (deleteIndex < 0) {
							popupMenuItemList.add(getString(R.string.chat_delete));
							popupMenuItemListIcon.add(R.drawable.delete);
						}
						if (message.getSenderId().equals(localUserInfo.getId())) {
							// Own messages within 120000 ms keep recall and lose delete. Past
							// that, the reverse applies. Example: sent 90 s ago shows recall; sent
							// 150 s ago shows delete.
							long date = message.getDate();
							// 自己发出的消息：超过2分钟不能撤回，2分钟内不显示删除
							if (System.currentTimeMillis() - date > 120000L) {
								if (popupMenuItemList.size() > 0) {
									int index = -1;
									for (int i = 0; i < popupMenuItemList.size(); i++) {
										if (popupMenuItemList.get(i).equals(getString(R.string.chat_withdraw))) {
											index = i;
										}
									}
									if (index > -1) {
										popupMenuItemList.remove(index);
										popupMenuItemListIcon.remove(index);
									}
								}
							} else {
								int index = -1;
								for (int i = 0; i < popupMenuItemList.size(); i++) {
									if (popupMenuItemList.get(i).equals(getString(R.string.chat_delete))) {
										index = i;
									}
								}
								if (index > -1) {
									popupMenuItemList.remove(index);
									popupMenuItemListIcon.remove(index);
								}
							}
						} else if (popupMenuItemList.size() > 0) {
							// 对方的消息不能撤回
							int index = -1;
							// Incoming messages never offer recall.
							for (int i = 0; i < popupMenuItemList.size(); i++) {
								if (popupMenuItemList.get(i).equals(getString(R.string.chat_withdraw))) {
									index = i;
								}
							}
							if (index > -1) {
								popupMenuItemList.remove(index);
								popupMenuItemListIcon.remove(index);
							}
						}
						// 只有文本消息可以复制
						if (message.getMsgType() != 0 && popupMenuItemList.size() > 0) {
							// Copy survives only for text messages (type 0).
							int index = -1;
							for (int i = 0; i < popupMenuItemList.size(); i++) {
								if (popupMenuItemList.get(i).equals(getString(R.string.chat_copy))) {
									index = i;
								}
							}
							if (index > -1) {
								popupMenuItemList.remove(index);
								popupMenuItemListIcon.remove(index);
							}
						}
						// The popup is anchored at the horizontal centre and top edge of the
						// pressed row, in screen coordinates.
						int[] location = new int[2];
						view.getLocationOnScreen(location);
						popupList = new PopupList(view.getContext());
						popupList.showPopupListWindow(view, pos, location[0] + view.getWidth() / 2, location[1], popupMenuItemList, popupMenuItemListIcon, new PopupList.PopupListListener() {
							@Override
							public void onPopupListClick(View contextView, int contextPosition, int menuPosition) {
								RosterElementEntity1 loginUser = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
								// contextPosition is the header-adjusted pos passed to
								// showPopupListWindow, so it indexes dataList directly.
								final Message selected = dataList.get(contextPosition);
								// Menu items are matched by label, so labels must stay distinct.
								// Their order in the list does not matter.
								if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_withdraw))) {
									final AProgressDialog pd = new AProgressDialog(FriendChattingActivity.this, getString(R.string.recalling_message));
									pd.show();
									try {
										// The recall notice gets its own new fingerprint. The
										// recalled message is identified by "f" and "msgId" in the
										// extras.
										String fingerPrint = Protocal.genFingerPrint();
										MsgIO msgIO = new MsgIO();
										msgIO.setFrom(loginUser.getId());
										msgIO.setTo(friendUIDForInit);
										msgIO.setFinger(fingerPrint);
										msgIO.setCmd(20);
										// The notice text follows the device language: Chinese,
										// otherwise English.
										if (TimeToolKitLocal.isChineseLanguage()) {
											msgIO.setContent(loginUser.getUserNickname() + "撤回了一条消息");
										} else {
											msgIO.setContent(loginUser.getUserNickname() + " withdrew a message");
										}
										org.json.JSONObject extras = new org.json.JSONObject();
										extras.put("f", selected.getFingerPrintOfProtocal());
										extras.put("t", 0);
										extras.put("s", 0);
										extras.put("msgId", selected.getMessageId());
										msgIO.setExtras(extras.toString());
										org.json.JSONObject payload = new org.json.JSONObject(new Gson().toJson(msgIO));
										// The ack may take up to 120000 ms, which is two minutes.
										// The dialog stays up until then, and the callback hops to
										// the UI thread before touching it.
										MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent, payload, new AckWithTimeOut(120000L) {
											@Override
											public void call(Object... args) {
												FriendChattingActivity.this.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														pd.dismiss();
														// 服务端应答最后一项为"0"表示成功
														if (args != null && args.length > 0 && args[args.length - 1].toString().equalsIgnoreCase("0")) {
															// On success only the timer is cancelled here. The
															// recalled message is not removed from the local
															// list in this callback.
															cancelTimer();
														} else {
															Toast.makeText(FriendChattingActivity.this, FriendChattingActivity.this.getString(R.string.recall_failed), Toast.LENGTH_SHORT).show();
														}
													}
												});
											}
										});
									} catch (Exception e) {
										Log.e(TAG, e.getMessage());
									}
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_copy))) {
									ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(message.getText().toString());
									Toast.makeText(FriendChattingActivity.this, $$(R.string.copy_successful), Toast.LENGTH_LONG).show();
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_delete))) {
									// Finds the last index whose fingerprint matches, or -1 if
									// none matches. Equal fingerprints resolve to the later row.
									int deletePosition = -1;
									for (int i = 0; i < chattingDatas.getDataList().size(); i++) {
										if (chattingDatas.getDataList().get(i).getFingerPrintOfProtocal().equals(message.getFingerPrintOfProtocal())) {
											deletePosition = i;
										}
									}
									// Unlike recall, the delete request reuses the deleted
									// message's own fingerprint.
									MsgIO msgIO = new MsgIO();
									msgIO.setCmd(30);
									msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
									msgIO.setTo(friendUIDForInit);
									org.json.JSONObject extras = new org.json.JSONObject();
									msgIO.setFinger(message.getFingerPrintOfProtocal());
									try {
										List<String> messageIds = new ArrayList<>();
										messageIds.add(message.getMessageId());
										// "ms" is always a one-element id list here.
										extras.put("ms", messageIds);
										// Example with 5 messages: deleting index 4 sends the id
										// of index 3 plus index 3 itself as "data", since it
										// becomes the new last message. Deleting index 2 sends
										// only the id of index 1. Deleting index 0 sends neither.
										if (chattingDatas.getDataList().size() != 1) {
											// 带上被删消息的前一条，删除的是最后一条时前一条将作为新的最后一条消息
											if (deletePosition > 0) {
												// deletePosition is below the list size, so previous
												// is always in range here.
												int previous = deletePosition - 1;
												if (previous < chattingDatas.getDataList().size()) {
													// True only when the deleted message is the last one
													// in the list.
													if (previous == chattingDatas.getDataList().size() - 2) {
														try {
															Message previousMessage = chattingDatas.getDataList().get(previous);
															previousMessage.setMsgContent(previousMessage.getText());
															extras.put("data", new org.json.JSONObject(new Gson().toJson(previousMessage)).toString());
														} catch (Exception e) {
														}
													}
													extras.put("id", chattingDatas.getDataList().get(previous).getMessageId());
												}
											}
										} else {
											try {
												// With a single message, that message is sent as
												// "data" with its text blanked. Its local text is
												// cleared before the server answers.
												message.setText("");
												message.setMsgContent("");
												extras.put("data", new org.json.JSONObject(new Gson().toJson(message)).toString());
											} catch (Exception e) {
											}
										}
										msgIO.setExtras(extras.toString());
										org.json.JSONObject payload = new org.json.JSONObject(new Gson().toJson(msgIO));
										MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent, payload, new AckWithTimeOut(120000L) {
											@Override
											public void call(Object... args) {
												Log.e(FriendChattingActivity.TAG, args.toString());
												// Success means the last ack argument equals "0",
												// ignoring case, as with recall. Any other reply
												// only shows a network toast.
												if (args != null && args.length > 0 && args[args.length - 1].toString().equalsIgnoreCase("0")) {
													FriendChattingActivity.this.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															try {
																ChatHistoryTable table = null;
																try {
																	// The row leaves the adapter list before the
																	// database row goes. A database failure is logged,
																	// but the row stays gone from the screen.
																	listAdapter.getListData().remove(message);
																	listAdapter.notifyDataSetChanged();
																	// 用剩下的最后一条消息更新首页消息提醒
																	if (listAdapter.getListData().size() > 0) {
																		// The home-screen alarm is rebuilt from whatever
																		// message is now last. If the list is empty, the
																		// alarm is left untouched.
																		Message lastMessage = (Message) listAdapter.getListData().get(listAdapter.getListData().size() - 1);
																		// Type 9 is kept for the alarm, and every other type
																		// is reported as 0.
																		int alarmMsgType = lastMessage.getMsgType() == 9 ? 9 : 0;
																		MyApplication.getInstance(FriendChattingActivity.this).getIMClientManager().getAlarmsProvider()
																				.addChatMessageAlarm(FriendChattingActivity.this, friendRee.getId(), friendRee.getUserNickname(), friendRee.getUserFaceUrl(),
																						lastMessage.getText(), 0, lastMessage.getSenderId(), 0L, alarmMsgType, "", "");
																	}
																	// Local history rows are deleted by fingerprint. The
																	// table is closed in finally even when a step fails.
																	table = ChatHistoryTable.getInstance(FriendChattingActivity.this);
																	table.open();
																	table.deleteHistorytoFinger(message.getFingerPrintOfProtocal());
																} catch (Exception e) {
																	Log.w(FriendChattingActivity.TAG, e);
																} finally {
																	if (table != null) {
																		try {
																			table.close();
																		} catch (Exception e) {
																		}
																	}
																}
																// 只剩一条消息时，从服务端补拉之前的消息
																if (chattingDatas.getDataList().size() == 1) {
																	// The refill makes an HTTP call, so it runs on its
																	// own thread. All list and view changes go back
																	// through runOnUiThread.
																	new Thread(new Runnable() {
																		@Override
																		public void run() {
																			// The anchor is the first message that has an extra.
																			// Its sysdate and id tell the server where older
																			// history starts. With no such message, nothing is
																			// fetched.
																			Message first = null;
																			for (Message m : chattingDatas.getDataList()) {
																				if (m.getExtra() != null) {
																					first = m;
																					break;
																				}
																			}
																			if (first != null && first.getExtra() != null) {
																				try {
																					String sysdate = JSONObject.parseObject(first.getExtra()).getString("sysdate");
																					DataFromClient dfc = DataFromClient.n();
																					// The query string is built by plain concatenation,
																					// so the values are sent without URL encoding.
																					String query = "?toUid=" + friendUIDForInit
																							+ "&lastMessageTime=" + sysdate
																							+ "&lastMessageId=" + first.getMessageId();
																					DataFromServer dfs = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
																							.sendObjToServer(dfc, true, 0, "/swim-message/getLastMessageList" + query, false);
																					// The reply must contain the text "code" before it
																					// is parsed. Anything else is dropped silently.
																					if (dfs.getReturnValue() != null && dfs.getReturnValue().toString().contains("code")) {
																						JSONObject json = JSONObject.parseObject(dfs.getReturnValue().toString());
																						String data = json.getString("data");
																						String code = json.getString("code");
																						final BigGroupMSG Msg = new Gson().fromJson(data, BigGroupMSG.class);
																						if (code.equals("200")) {
																							// Only a batch of 1 to 30 messages is merged. An
																							// empty batch, a null batch or one over 30 removes
																							// the loading header instead.
																							if (Msg != null && Msg.getMessages().size() > 0 && Msg.getMessages().size() <= 30) {
																								try {
																									// The batch order is reversed before it is prepended
																									// at index 0.
																									Collections.reverse(Msg.getMessages());
																								} catch (Exception e) {
																									Log.e(FriendChattingActivity.TAG, e.getMessage());
																								}
																								// 标记本地已存在的消息
																								for (BigGroupMSG.MessagesDTO dto : Msg.getMessages()) {
																									// Messages whose id already exists locally are
																									// marked so they are not added twice.
																									for (Message b : dataList) {
																										if (dto.getId().equals(b.getMessageId())) {
																											dto.setAlready(true);
																										}
																									}
																								}
																								// If the friend is not in the local friend list,
																								// nothing is merged and the header stays.
																								FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(friendUIDForInit);
																								if (friendInfo != null) {
																									final List<Message> baolingDataListTemp = new ArrayList<>();
																									for (BigGroupMSG.MessagesDTO dto : Msg.getMessages()) {
																										if (!dto.isAlready()) {
																											// A non-numeric timestamp throws here and ends in
																											// the network toast. A value of 0 or less falls back
																											// to the current time.
																											long createTime = Long.parseLong(dto.getCreateTimestamp());
																											Message entity = MessageExt.prepareChatMessageData_incoming(dto.getFromUid(), friendInfo.getUserNickname(), dto.getMsgContent(),
																													FriendChattingActivity.this.context, createTime <= 0L ? ToolKits.getTimeStamp() : createTime, dto.getMsgType());
																											entity.setFingerPrintOfProtocal(dto.getFingerprint());
																											entity.setMessageId(dto.getId());
																											entity.setSendStatus(1);
																											entity.setReceive(1);
																											entity.setUserAvatarFileNameForBBSCome(friendInfo.getUserFaceUrl());
																											// Every merged message gets "sysdate" in its extra.
																											// Reply data, when present, keeps its own fields as
																											// well.
																											if (dto.getReplyContent() != null && dto.getReplyContent().length() > 0) {
																												JSONObject replyJson = JSONObject.parseObject(dto.getReplyContent());
																												if (replyJson != null) {
																													replyJson.put("sysdate", createTime);
																													entity.setExtra(replyJson.toJSONString());
																												}
																											} else {
																												JSONObject object1 = new JSONObject();
																												object1.put("sysdate", createTime);
																												entity.setExtra(object1.toJSONString());
																											}
																											entity.setSenderId(dto.getFromUid());
																											baolingDataListTemp.add(entity);
																										}
																									}
																									FriendChattingActivity.this.runOnUiThread(new Runnable() {
																										@Override
																										public void run() {
																											// 返回记录数不足30条代表消息已加载完，移除HeaderView
																											if (Msg.getMessages().size() < 30) {
																												// Exactly 30 results keeps the header, so another
																												// load can still be attempted.
																												listView.removeHeaderView(loadLayout);
																											}
																											// Inserted at the front so older messages appear
																											// above the current ones.
																											dataList.addAll(0, baolingDataListTemp);
																											listAdapter.notifyDataSetChanged();
																											// Selecting the batch size keeps the view near the
																											// row that was on top before the insert.
																											listView.setSelection(baolingDataListTemp.size());
																										}
																									});
																								}
																							} else {
																								// Runs for an empty, null or over-30 batch. A code
																								// other than "200" leaves the header as is.
																								FriendChattingActivity.this.runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										listView.removeHeaderView(loadLayout);
																									}
																								});
																							}
																						}
																					}
																				} catch (Exception e) {
																					// Any failure in the refill, including parsing,
																					// shows the network toast on the UI thread.
																					Log.e(FriendChattingActivity.TAG, e.getMessage());
																					FriendChattingActivity.this.runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							Toast.makeText(FriendChattingActivity.this, FriendChattingActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
																						}
																					});
																				}
																			}
																		}
																	}).start();
																}
															} catch (Exception e) {
																Log.e(FriendChattingActivity.TAG, e.getMessage());
																Toast.makeText(FriendChattingActivity.this, FriendChattingActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
															}
														}
													});
												} else {
													FriendChattingActivity.this.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(FriendChattingActivity.this, FriendChattingActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
														}
													});
												}
											}
										});
									} catch (Exception e) {
										Log.e(TAG, e.getMessage());
									}
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_forward))) {
									myForwardPopupWindow(selected);
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.collect))) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											// Size fields are fixed values, not read from the
											// image.
											JSONObject object = new JSONObject();
											object.put("file", message.getText());
											object.put("height", "322");
											object.put("width", "465");
											DataFromServer results = HttpRestHelper.submitemojiaddToServer(object.toJSONString());
											if (results.getReturnValue() != null && results.getReturnValue().toString().contains("code")) {
												JSONObject json = JSONObject.parseObject(results.getReturnValue().toString().toString());
												String code = json.getString("code");
												String msg = json.getString("msg");
												String data = json.getString("data");
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// The server's message is shown whatever the code.
														// Local storage happens only on "200".
														Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
														if (code.equals("200")){
															JSONObject dataJson = JSONObject.parseObject(data);
															// The duplicate key is the file text joined to the
															// account. Example: "a.png" and "u1" give "a.pngu1".
															// A row is saved only when no row has that key.
															List<collectDB> collects = LitePal.where("fileuserAccount = ?", message.getText() + loginUser.getUserAccount()).find(collectDB.class);
															if (collects == null || collects.size() <= 0) {
																collectDB db = new collectDB();
																db.setFile(message.getText());
																db.setIdStr(dataJson.getString("idStr"));
																db.setHeight("322");
																db.setWidth("465");
																db.setUserAccount(loginUser.getUserAccount());
																db.setFileuserAccount(message.getText() + loginUser.getUserAccount());
																db.save();
															}
															// The collect panel is reloaded with every row for
															// this account, not just the new one.
															List<collectDB> collectsAll = LitePal.where("userAccount = ?", loginUser.getUserAccount()).find(collectDB.class);
															collectAdapter.setListData(collectsAll);
														}
													}
												});
											}
										}
									}).start();
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_multiple_choice))) {
									// Entering multi-select clears every row's flag and swaps the
									// bottom bar for the forward bar.
									isMultiple = true;
									multiplelist = new ArrayList<String>();
									for (Message c : chattingDatas.getDataList()) {
										c.setMultiple(false);
									}
									listAdapter.notifyDataSetChanged();
									btnBack.setVisibility(View.GONE);
									tv_cancelmultiple.setVisibility(View.VISIBLE);
									box.getRl_bottom().setVisibility(View.GONE);
									box.getRl_multipleforward().setVisibility(View.VISIBLE);
								} else if (popupMenuItemList.get(menuPosition).equals(getString(R.string.chat_reply))) {
									// The reply target stays set until the reply bar's delete
									// button clears it.
									messageReply = selected;
									box.getLl_reply().setVisibility(View.VISIBLE);
									box.getIv_voiceorvideo().setVisibility(View.GONE);
									box.getIv_expression().setVisibility(View.GONE);
									box.getLl_voice().setVisibility(View.GONE);
									String fp = selected.getText();
									String nickname = selected.getSenderDisplayName();
									// Own messages show the local nickname. Others show the sender
									// name, replaced by the friend's alias when one exists.
									if (selected.getSenderId().equals(loginUser.getId())) {
										box.getTv_nickname().setText(loginUser.getUserNickname());
									} else {
										if (nickname != null) {
											box.getTv_nickname().setText(nickname);
										}
										FriendInfo friendByUser_uid = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
										if (friendByUser_uid != null && friendByUser_uid.getUserFriendAlias() != null) {
											box.getTv_nickname().setText(friendByUser_uid.getUserFriendAlias());
										}
									}

									// This listener is set again on every reply selection, and
									// each tap clears the reply target and the bar text.
									box.getIv_reply_del().setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (messageReply != null) {
												messageReply = null;
											}
											box.getLl_reply().setVisibility(View.GONE);
											box.getTv_content().setText("");
											box.getTv_nickname().setText("");
										}
									});

									// A new player is made per reply selection. Its play flag
									// alone decides whether a tap plays or stops.
									final VoicePlayer player = new VoicePlayerEx(FriendChattingActivity.this.context,true);
									if (selected.getMsgType() == 0) {
										if (fp != null) {
											// 把表情名称替换为表情字符
											for (Emojicon emojicon : DisplayRules.getAllByType()) {
												// Emoji names in the text are swapped for their
												// characters before display.
												if (fp.contains(emojicon.getName())) {
													fp=fp.replace(emojicon.getName(),emojicon.getValue());
												}
											}
											// Carriage returns become line breaks for the preview.
											String content = fp.replace("\r", "\n");
											if (box.getTv_content() instanceof EmojiconTextView) {
												box.getTv_content().setText(content);
											}else if(box.getTv_content() instanceof AppCompatTextView) {
												box.getTv_content().setText(content);
											}
										}
									} else if (selected.getMsgType() != 1 && selected.getMsgType() != 3) {
										if (selected.getMsgType() == 2) { // 语音消息
											String mp3FileName = fp;
											if (mp3FileName != null) {
												// 从文件名信息中提取音频文件时长
												int audioTimeMillionSeconds = SendVoiceHelper.getDurationFromVoiceFileName(mp3FileName);
												// A duration of 0 is shown as 1.
												if (audioTimeMillionSeconds == 0) {
													audioTimeMillionSeconds = 1;
												}
												box.getTv_content().setText("[" + FriendChattingActivity.this.getString(R.string.general_voice_desc) + "]" + String.valueOf(audioTimeMillionSeconds) + "''");
											}
										} else if (selected.getMsgType() == 5) { // 文件消息
											// A file message whose text does not parse as file
											// meta shows no preview text.
											FileMeta metaObject = FileMeta.fromJSON(fp);
											if (null != metaObject) {
												String fileName = metaObject.getFileName();
												box.getTv_content().setText("[" + FriendChattingActivity.this.getString(R.string.general_bigfile_desc) + "]" + fileName);
											}
										} else if (selected.getMsgType() == 6) {  //短视频消息
											box.getIv_voiceorvideo().setVisibility(View.VISIBLE);
											FileMeta fileMeta = FileMeta.fromJSON(fp);
											if (fileMeta != null) {
												// The video preview loads the locally saved
												// thumbnail. A missing file falls back to the error
												// drawable.
												String thumbName = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileMeta.getFileName());
												File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(FriendChattingActivity.this.context) + thumbName);
												Glide.with(MyApplication.getInstances())
														.load(file.getAbsoluteFile())
														.error(R.drawable.chatting_send_pic_faild)
														.placeholder(R.drawable.chatting_send_pic_defalt)
														.into(box.getIv_voiceorvideo());
											}
											box.getTv_content().setText(FriendChattingActivity.this.getString(R.string.general_shortvideo_desc));
										} else if (selected.getMsgType() == 7) {  //联系人消息
											box.getTv_content().setText(FriendChattingActivity.this.getString(R.string.general_contact_desc));
										} else if (selected.getMsgType() == 9) {  //动态表情
											box.getIv_expression().setVisibility(View.VISIBLE);
											box.getTv_content().setText(FriendChattingActivity.this.getString(R.string.dynamic_expression));
										}
									} else { // 图片消息
										box.getIv_voiceorvideo().setVisibility(View.VISIBLE);
										String fileName = null;
										// Image text containing "remarks" is treated as JSON
										// carrying "imageName" and the caption. Otherwise the
										// whole text is the file name.
										if (fp.contains("remarks")) {
											JSONObject jSONObject = JSONObject.parseObject(fp);
											if (jSONObject.containsKey("remarks")){
												if (jSONObject.containsKey("imageName")) {
													// Received images use the "th_" thumbnail file. Sent
													// images and anything whose text contains "gif" use
													// the full file.
													fileName = jSONObject.get("imageName").toString();
													// 收到的非gif图片使用缩略图
													if (!selected.getSenderId().equals(loginUser.getId()) && !fp.contains("gif"))
														fileName = "th_" + fileName;
													File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(FriendChattingActivity.this.context) + fileName);
													if (fileName.contains("gif"))
														Glide.with(MyApplication.getInstances())
																.asGif()
																.load(file.getAbsoluteFile())
																.error(R.drawable.chatting_send_pic_faild)
																.placeholder(R.drawable.chatting_send_pic_defalt)
																.into(box.getIv_voiceorvideo());
													else
														Glide.with(MyApplication.getInstances())
																.load(file.getAbsoluteFile())
																.error(R.drawable.chatting_send_pic_faild)
																.placeholder(R.drawable.chatting_send_pic_defalt)
																.into(box.getIv_voiceorvideo());
												}
												String remarks = jSONObject.get("remarks").toString();
												if (remarks != null && remarks.length() > 0) {
													box.getTv_content().setText(remarks);
												} else {
													box.getTv_content().setText("[" + FriendChattingActivity.this.getString(R.string.general_image_desc) + "]");
												}
											}else{
												box.getTv_content().setText("[" + FriendChattingActivity.this.getString(R.string.general_image_desc) + "]");
											}

										} else {
											fileName = fp;
											// Same naming rule as the JSON branch: a "th_" prefix
											// only for received images without "gif".
											if (!selected.getSenderId().equals(loginUser.getId())&& !fileName.contains("gif"))
												fileName = "th_" + fileName;
											File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(FriendChattingActivity.this.context) + fileName);
											if (fileName.contains("gif"))
												Glide.with(MyApplication.getInstances())
														.asGif()
														.load(file.getAbsoluteFile())
														.error(R.drawable.chatting_send_pic_faild)
														.placeholder(R.drawable.chatting_send_pic_defalt)
														.into(box.getIv_voiceorvideo());
											else
												Glide.with(MyApplication.getInstances())
														.load(file.getAbsoluteFile())
														.error(R.drawable.chatting_send_pic_faild)
														.placeholder(R.drawable.chatting_send_pic_defalt)
														.into(box.getIv_voiceorvideo());
											box.getTv_content().setText("[" + FriendChattingActivity.this.getString(R.string.general_image_desc) + "]");
										}
									}
									// Tapping the preview opens the video or image. A video is
									// blocked during a connected call.
									box.getIv_voiceorvideo().setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (selected.getMsgType() == 6) {
												CallSession session = SkyEngineKit.Instance().getCurrentSession();
												if (session != null && session.getConnectionstatus().equals("onConnected")) {
													if (session.isAudioOnly()) {
														Toast.makeText(FriendChattingActivity.this.context, FriendChattingActivity.this.context.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
													} else {
														Toast.makeText(FriendChattingActivity.this.context, FriendChattingActivity.this.context.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
													}
												} else {
													FileMeta meta = (FileMeta) selected.getTextObject();
													if (meta != null) {
														String fileName = meta.getFileName();
														String fileMd5 = meta.getFileMd5();
														long fileLength = meta.getFileLength();
														String fileLocation = meta.getFilePath();
														File file = new File(fileLocation);
														String filePath = file.getParentFile().getAbsolutePath();

														// 文件本地存在且完整，直接播放
														if (file.exists() && file.length() == fileLength) {
															// A local video counts as complete only when its
															// length equals the recorded length. Otherwise it is
															// played from the download URL.
															Log.d(TAG, "点击的视频文件：" + fileName + "已经存在，直接播放之！");
															((Activity) FriendChattingActivity.this.context).startActivity(com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromFile(FriendChattingActivity.this.context, fileName, fileLocation, selected));
														} else {
															Log.d(TAG, "点击的视频文件：" + fileName + "不存在或不完整，播放前可能需要下载哦。。。");
															Intent i = com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromUrl(FriendChattingActivity.this.context, fileName
																	, ReceivedShortVideoHelper.getShortVideoDownloadURL(FriendChattingActivity.this.context, fileName, fileMd5), filePath, selected);
															((Activity) FriendChattingActivity.this.context).startActivity(i);
														}
													}
												}
											} else if (selected.getMsgType() == 1) {
												// The image is opened from the local file if one
												// exists, else from its download URL.
												String fileName = selected.getText();
												if (fileName != null) {
													if (fileName.contains("imageName")) {
														JSONObject jsonObject = JSONObject.parseObject(fileName);
														if (jsonObject.containsKey("imageName"))
															fileName = jsonObject.get("imageName").toString();
														if (jsonObject.containsKey("remarks")) {
															jsonObject.get("remarks");
														}
													}
													File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(FriendChattingActivity.this.context) + fileName);

													if (file.exists()) {
														((Activity) FriendChattingActivity.this.context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(FriendChattingActivity.this.context, file.getAbsolutePath(), null
																, SendImageHelper.getImageDownloadURL(FriendChattingActivity.this.context, fileName, true)));
													} else {
														((Activity) FriendChattingActivity.this.context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromUrl(FriendChattingActivity.this.context
																, SendImageHelper.getImageDownloadURL(FriendChattingActivity.this.context, fileName, true), SendImageHelper.getSendPicSavedDir(FriendChattingActivity.this.context)));
													}
												}
											}
										}
									});
									// Copied into a final variable for use in the click listener.
									// It holds the reply text after any emoji replacement.
									final String finalFp = fp;
									box.getTv_content().setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												if (selected.getMsgType() == 2) { // 语音消息
													CallSession session = SkyEngineKit.Instance().getCurrentSession();
													if (session != null && session.getConnectionstatus().equals("onConnected")) {
														if (session.isAudioOnly()) {
															Toast.makeText(FriendChattingActivity.this.context, FriendChattingActivity.this.context.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
														} else {
															Toast.makeText(FriendChattingActivity.this.context, FriendChattingActivity.this.context.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
														}
													} else if (!player.isPlay()) {
														// 设为"正在播放"状态
														player.setPlay(true);

														// The play flag is set even when the voice file is
														// missing. The next tap then goes to the stop
														// branch.
														String fileLocation = SendVoiceHelper.getSendVoiceSavedDirHasSlash(FriendChattingActivity.this.context) + finalFp;
														if (new File(fileLocation).exists()) {
															player.play(fileLocation);
														}
													} else {
														// A second tap stops playback and resets the flag.
														player.setPlay(false);
														player.stop();
													}
												} else if (selected.getMsgType() == 5) {
													FileMeta meta = (FileMeta) selected.getTextObject();

													if (meta != null) {
														String fileName = meta.getFileName();
														String fileMd5 = meta.getFileMd5();
														long fileLength = meta.getFileLength();
														String fileLocation = meta.getFilePath();
														// Incoming status comes from the outgoing flag of
														// the message.
														boolean isComeMsg = !selected.isOutgoing();
														String filePath = new File(fileLocation).getParentFile().getAbsolutePath();

														Intent intent = IntentFactory.createBigFileViewerIntent((Activity) FriendChattingActivity.this.context, fileName, filePath, fileMd5, fileLength, isComeMsg);
														((Activity) FriendChattingActivity.this.context).startActivity(intent);
													}
												} else if (selected.getMsgType() == 7) {
													ContactMeta meta = (ContactMeta) selected.getTextObject();

													if (meta != null) {
														new QueryFriendInfo((Activity) FriendChattingActivity.this.context).execute(meta.getUid(), 2, 1);
													}
												}
											} catch (Exception e) {
											}
										}
									});
								}
							}

							@Override
							public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
								// Every row allows the popup.
								return true;
							}
						});
					}
				}
				// The long-press is always consumed, so no item click follows it.
				return true;
			}
		});
	}
}
