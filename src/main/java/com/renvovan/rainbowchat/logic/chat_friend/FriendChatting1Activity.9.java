package com.renvovan.rainbowchat.logic.chat_friend;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.framework.dto.DataFromServer;
import com.king.view.splitedittext.SplitEditText;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.walletConfig;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ReSendHelper;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.utils.AvatarGetWrapper;
import com.renvovan.rainbowchat.logic.wallet.redPassWordDialog;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendChatMsg1Async;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.utils.ToolKits;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

public class FriendChatting1Activity
	extends DataLoadableActivity
	implements AbsListView.OnScrollListener 
{
	private static final String TAG = FriendChatting1Activity.class.getSimpleName();
	//单选还是多选
	private Boolean isMultiple = false;
	//红包最大金额
	private int maxnumber;
	// use to send message
	public static KJChatKeyboard box;

	// this data resource
	public static ArrayListObservable<Message> chattingDatas = new ArrayListObservable<>();
	private ArrayList<String> multiplelist = new ArrayList<>();
	// UI
	private Context context;
	private RosterElementEntity1 localUserInfo;
	private FriendInfo friendRee;
	private String friendUIDForInit;
	private FriendChattingListAdapter listAdapter;

	private UnreadMessageBallonWrapper unreadMessageBallonWrapper;

	private AvatarGetWrapper avatarGetWrapper;

	private Observer afterDownChatObs;
	private Observer afterFailObs;

	private PopupWindow popupWindow;
	private String mSeqIdSS;
	private String mSeqId;
	private Boolean isSoclle;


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


	private void myRedPacketPopupWindow(final walletConfig c) {


		FriendChatting1Activity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		View mRePasswordView = null;

		mRePasswordView = LayoutInflater.from(context).inflate(R.layout.send_red_envelopes, null);

		final EditText et_amount = (EditText) mRePasswordView.findViewById(R.id.et_amount);//红包金额
		final EditText et_content = (EditText) mRePasswordView.findViewById(R.id.et_content);//发送内容

		if (c != null) {
			maxnumber = c.getRedPacketMaxAmount();
			et_amount.setMaxLines(c.getRedPacketMaxLength());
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
					if (Integer.valueOf(editable.toString()) <= maxnumber) {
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
		popupWindow.showAtLocation(findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);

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
										if (result.getReturnValue() != null && result.getReturnValue().toString().contains("code")) {
											final String returnValue = result.getReturnValue().toString();
											JSONObject object = JSONObject.parseObject(returnValue.toString());
											final String code = object.getString("code");
											final String msg = object.getString("msg");
											object.getString("data");
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void refreshToView(Object dataFromServer) {

	}

	@Override
	protected DataFromServer queryData(String... args) {
		return null;
	}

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
			return avatarGetWrapper.getLocalAvatarBitmap();
		}

		@Override
		protected Bitmap getFriendAvatarBitmap()
		{
			return avatarGetWrapper.getFriendAvatarBitmap();
		}

		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int contentType, boolean autoToggleSendBtn, String vioceFilePath, String imageFileName)
		{
			if(autoToggleSendBtn) {
				// 1：图片消息，2：语音消息
				if(contentType == 1)
					MessageHelper.sendImageMessageAsync((Activity) context, friendUIDForInit, vioceFilePath, imageFileName,null,0);
				else if(contentType == 2)
					MessageHelper.sendVoiceMessageAsync((Activity) context, friendUIDForInit, vioceFilePath, imageFileName,null,0);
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
				if (chattingDatas.getDataList().size() > 0 && isSoclle) {
					isSoclle = false;
					String messageId = chattingDatas.getDataList().get(chattingDatas.getDataList().size() - 1).getSeqId();
					//获取本地最新SeqId
					String senderid = localUserInfo.getUserId();
					AlarmsHistoryTable alarmsHistoryTable = AlarmsHistoryTable.getInstance(context);
					alarmsHistoryTable.open();
					String friendlocalmessageid = alarmsHistoryTable.getSeqId(senderid, friendUIDForInit);
					if (mSeqId.equals("null") || mSeqId.equals("")) {
					} else {
						if (messageId != null) {
							if (!messageId.equals(friendlocalmessageid)) {
								int s = Integer.valueOf(messageId) + 1;
								int e = Integer.valueOf(messageId) + 31;
								new QueryFriendChatMsg1Async(context, afterFailObs, null, afterDownChatObs).execute(friendUIDForInit, e + "", s + "", mSeqId, null, "0");
							} else {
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
					alarmsHistoryTable.close();
				}
			}catch (Exception e){
				Log.e(TAG,e.getMessage());
			}
		}

		@Override
		protected void HeadOnLongClick(int position,String friendUid, String nickName) {

		}

		@Override
		protected void reSendImpl(Message mes,int position) {
			ReSendHelper.reSend((Activity)context, mes, friendUID,0);
			listAdapter.removeItem(position);
		}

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
