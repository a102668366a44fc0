package com.renvovan.rainbowchat.logic.chat_friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import androidx.recyclerview.widget.GridLayoutManager;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.emoji.UI.LotteiAdapter;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperX;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;
import com.renvovan.rainbowchat.network.http.async.QueryFriendChatMsgAsync;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.renvovan.rainbowchat.webrtc.voip.CallSingleActivity;
import com.renvovan.rainbowchat.webrtc.voip.VoipEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 点对点好友聊天界面。
 *
 */
public class FriendChatting1Activity extends DataLoadableActivity implements AbsListView.OnScrollListener
{
	private static final String TAG = FriendChatting1Activity.class.getSimpleName();

	private String mSeqId;
	private boolean face = false;
	private RosterElementEntity1 localUserInfo;

	/** 好友聊天数据集合 */
	public static ArrayListObservable<Message> chattingDatas = null;
	private FriendChattingListAdapter listAdapter = null;

	/** 好友信息实体 */
	private FriendInfo friendRee = null;
	private GiftsToolsPopupWindow giftsToolsPopupWindow;
	/** 好友的uid，此uid是与当前聊天页面关联的 */
	private String friendUIDForInit = null;

	private ListView listView;
	public static KJChatKeyboard box;
	private Button btnOpenPlusFunctions;
	private BroadcastReceiver locationMsgPreviewImgUploadedBR;
	private Button btnSend;
	private MoreUIWrapperX moreUIWrapper;
	private Context context;
	private Observer afterFailObs;


    /**
     * Wires up the lottie grid, the panel buttons, the input box and the list touch handling. The
     * box, listAdapter, moreUIWrapper, listView, btnSend, btnOpenPlusFunctions and chattingDatas
     * fields must be set before this runs, because the listeners use them directly.
     */
    private void initChatFunctionsLisnter()
    {
		try {
			// If listing the "lottie" assets throws, the grid is left without an adapter. The
			// listeners below are still registered.
			List<String> lottieNames = Arrays.asList(getAssets().list("lottie"));
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
			box.getRy_lottei().setLayoutManager(gridLayoutManager);
			LotteiAdapter lotteiAdapter = new LotteiAdapter(this,lottieNames);
			box.getRy_lottei().setAdapter(lotteiAdapter);
			lotteiAdapter.setOnItemClickLisenter(new LocationOnItemClickLisenter() {
				@Override
				public void onItemClick(int position) {
					// A lottie tap sends the asset file name as the message text, with
					// resourceType 9 instead of the 0 used for typed text.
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
				// face records whether the emoji panel was last opened by this button. Each tap
				// flips it and then shows or hides the panel to match.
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
				// A down/up pair of KEYCODE_DEL makes the EditText delete at the cursor, the same
				// as a hardware backspace.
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
				// The 800-character limit counts the trimmed text, so leading and trailing
				// whitespace does not count towards it.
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
						// Empty mSeqId, the literal text "null", or a last row without a seqId all
						// count as an untrusted list, so it is cleared and reloaded from the
						// server.
						if (!mSeqId.equals("null") && !mSeqId.equals("") && (lastId!=null)) {
							// The newest row matches the locally stored seqId, so only the gaps
							// need checking. On a mismatch the list is cleared and reloaded
							// instead.
							if (lastId.equals(localSeqId)) {
								// 最近（最多30条）消息的序号不连续时，强制刷新
								List<Long> longList = new ArrayList<>();
								List<Message> num = chattingDatas.getDataList();
								int intnum = Integer.valueOf(num.size());
								// At most the newest 30 rows are checked. With 45 rows only rows
								// 16 to 45 are read; with 12 rows all 12 are read.
								int minnum = Math.min(30, Math.max(0, intnum));
								for (int i = 1; i <= minnum; i++) {
									String seqId = chattingDatas.getDataList().get(Integer.valueOf(chattingDatas.getDataList().size()) - i).getSeqId();
									if (!TextUtils.isEmpty(seqId)) {
										// Rows with an empty seqId are skipped. Any other seqId
										// must be a decimal number, or Long.valueOf throws
										// NumberFormatException.
										longList.add(Long.valueOf(seqId));
									}
								}
								Long[] longarr = longList.toArray(new Long[0]);
								// Sorting makes the check independent of row order. For example,
								// 101, 103, 102 sorts to 101, 102, 103 and counts as continuous,
								// while 101, 103 has a gap and forces a reload. A duplicate such
								// as 102, 102 has a difference of 0 and also forces a reload.
								Arrays.sort(longarr);
								boolean isContinuous = true;
								for (int i = 0; i < longarr.length - 1; i++) {
									if (longarr[i + 1] - longarr[i] != 1) {
										isContinuous = false;
										break;
									}
								}
								if (!isContinuous) {
									// The rows are cleared before the query, so the reload fills
									// an empty list rather than appending to stale rows.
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
						// The table is opened and closed only while this check runs, and only when
						// the list has at least one row.
						alarmsHistoryTable.close();
					}
				}
			}
		});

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
			// This reads the EditText's current text on every callback. A call in
			// beforeTextChanged still sees the old text, but the two later callbacks bring the
			// buttons up to date.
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

	protected void initBroadCastReciever()
	{
		//【1】注册位置消息地图预览图保存完成的通知监听广播接收器
        BroadcastToolKits.locationMsgPreviewImgUploaded_REGISTER(this,
				locationMsgPreviewImgUploadedBR = new BroadcastReceiver()
					{
						@Override
						public void onReceive(Context context, Intent intent)
						{
							// Every notification redraws the whole list, whichever file name
							// "fname" carries.
							String savedFileName = intent.getStringExtra("fname");
							Log.i(TAG, "【好友聊天界面-收到位置消息地图预览图"+savedFileName+"保存完成的通知！】");

							// 通知列表更新
							listAdapter.notifyDataSetChanged();
						}
					});
     }

	private Observer createFriendsLiveStatusChangeObs()
	{
		// Online maps to refreshLiveStatusUI(1) and offline maps to refreshLiveStatusUI(0). The
		// friend's uid is only used in the log line.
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

	private Observer createFileStatusChangedObserver() {
		return new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				listAdapter.notifyDataSetChanged();
			}
		};
	}

	private void doRealtimeVoiceChat() {
		// isAudioOnly is set before the friend check, so it keeps this value even when the call is
		// refused.
		MyApplication.isAudioOnly = true;
		// A missing friend or a blacklisted one only gets a toast, and no call screen opens.
		if (friendRee == null || friendRee.isBlack()) {
			Toast.makeText(context, getString(R.string.rtc_content8), Toast.LENGTH_SHORT).show();
			return;
		}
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
		int length = box.getEditTextBox().getText().toString().trim().length();
		// Text that trims to nothing is neither sent nor cleared. Only lengths from 1 to 800 reach
		// the send.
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
			// The box is cleared right after the send starts, and the observer clears it again
			// once the send reports back.
			box.getEditTextBox().setText("");
		}
	}

	public void doShowGiftsToolsPopupWindow()
	{
        // The popup is built once and then reused. forParentResume and loadGiftsData run only at
        // that first creation.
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
		// Typed text is sent with resourceType 0.
		sendPlainTextMessageImpl(box.getEditTextBox().getText().toString(),observer,0);
	}

	public void sendPlainTextMessageImpl(String text, Observer observer, int resourceType)
	{
		MessageHelper.sendPlainTextMessageAsync(this, friendUIDForInit, text, observer,0,resourceType);
	}
}
