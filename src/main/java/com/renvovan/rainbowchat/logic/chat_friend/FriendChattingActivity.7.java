package com.renvovan.rainbowchat.logic.chat_friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseResultConfirm;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendChatMsgAsync;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.ToolKits;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

// Chat screen for a one-to-one conversation with a friend.
public class FriendChattingActivity extends DataLoadableActivity implements AbsListView.OnScrollListener{
	
	private final static String TAG = FriendChattingActivity.class.getSimpleName();

	public static KJChatKeyboard box;
	
	private ListView listView = null;
	private FriendChattingListAdapter listAdapter = null;
	private LinearLayout loadLayout = null;

	private RosterElementEntity1 localUserInfo = null;
	private String friendUIDForInit = null;
	/**
	 * Static so other classes can reach the open conversation's messages. Index 0 is the oldest
	 * loaded message.
	 */
	public static ArrayListObservable<Message> chattingDatas = null;
	
	private Point floatMenuShowPoint = new Point();

	private SendImageWrapper menuWindowForSendPic = null;

	private Context context;
	//成功回调
	private Observer afterSuccesObs;
	//失败回调
	private Observer afterFailObs;
	//好友聊天信息
	private FriendInfo friendRee;

	private TextView viewLiveStatus;

	//礼物传值
	private GiftsToolsPopupWindow giftsToolsPopupWindow;


	/**
	 * These hold "sysdate" values as strings; an empty value means the bound is not set yet.
	 */
	private String startTime;
	private String endTime;
	private boolean firstInit=true;
	/**
	 * The previous first visible position, used to tell scroll direction.
	 */
	private int lastVisibleItemPosition=0;
	private boolean showNewMsg;

	private List<LocalMedia> selectList;

	// 根据在线状态刷新顶部状态栏的文字和图标
	private void refreshLiveStatusUI(int liveStatus) {
		// A status of 1 means online; every other value, including 0 or unknown codes, shows
		// offline.
		if (liveStatus == 1) {
			viewLiveStatus.setText(com.renvovan.rainbowchat.R.string.chat_activity_livestatus_onlie_desc);
			ToolKits.setDrawLeft(this, com.renvovan.rainbowchat.R.drawable.sns_friend_list_form_item_status_online_ico2, viewLiveStatus);
		} else {
			viewLiveStatus.setText(com.renvovan.rainbowchat.R.string.chat_activity_livestatus_offline_desc);
			ToolKits.setDrawLeft(this, com.renvovan.rainbowchat.R.drawable.sns_friend_list_form_item_status_offline_ico2, viewLiveStatus);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 1001 to 1005 form one if-chain, and 188, 1010 and 1012 form a second one.
		// A result carries a single code, so at most one branch runs.
		if(requestCode == 1001 || requestCode == 1002) {
			menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		}
		// 礼物传值
		else if (requestCode == 1003) {
			if (giftsToolsPopupWindow!=null) giftsToolsPopupWindow.forParentAvtivityResult();
		}

		// 文件选择器的文件返回事件处理
		else if(requestCode == 1004) {

			if(data != null)
			{
				List<String> selectedFiles = data.getStringArrayListExtra("paths");

				if(selectedFiles != null && selectedFiles.size() > 0)
				{
					Log.i(TAG, "【文件选择】选中了发送的文件" + selectedFiles.get(0));
					// Only the first selected path is sent; any further selections are dropped.
					new SendFileProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, this.friendUIDForInit, null, selectedFiles.get(0), 0).doSend();
				}
			}
			else
			{
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
			}	
		}

		// 小视频录制完成回调
		else if (requestCode == 1005) {

			if(data != null) {
				// 短视频文件本地存放路径
				String svFilePath = data.getStringExtra("path");
				// 短视频文件录制时长
				long svDuration = data.getLongExtra("duration", 0);
				// 短视频录制是否达到了最大录制时长
				boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);

				Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+svDuration+"ms)，存放路径为："+svFilePath);

				new SendShortVideoProcessor(this
						, Const.CHAT_TYPE_FREIDN$CHAT
						, this.friendUIDForInit
						, null
						, svFilePath, svDuration
						, reachedMaxRecordTime
						, 0, 0).doSend();
			} else {
				Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
			}
		}

		// Every picked item is sent as a short video. The path is taken only when the result is
		// RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == 188) {
			selectList = PictureSelector.obtainMultipleResult(data);
			for (LocalMedia media : selectList) {
				String svFilePath = media.getPath();
				long svDuration =media.getDuration();
				boolean reachedMaxRecordTime = false;
				Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+svDuration+"ms)，存放路径为："+svFilePath);
				new SendShortVideoProcessor(this
						, Const.CHAT_TYPE_FREIDN$CHAT
						, this.friendUIDForInit
						, null
						, svFilePath, svDuration
						, reachedMaxRecordTime
						, 0, 1).doSend();

			}
		}
		else if(requestCode == 1010) {

			if(data != null)
			{
				// Without friend info, the picked contact is ignored and no dialog is built.
				if(friendRee==null){
					return;
				}
				final ContactMeta selectedContactUser = (ContactMeta) data.getSerializableExtra("selected_user");

				final String nickName = selectedContactUser.getNickName();
				final String toId = selectedContactUser.getUid();
				final String userFaceUrl = selectedContactUser.getUserFaceUrl();
				final String account = selectedContactUser.getAccount();
				UserChooseResultConfirm userChooseResultConfirmDialog = new UserChooseResultConfirm(FriendChattingActivity.this, nickName, account, selectedContactUser) {

					@Override
					protected void loadHeadIcon(final ImageView headerImage) {
						final String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(),toId,userFaceUrl);
						GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
								.addHeader("authorization",MyApplication.AVATAR_TOKEN)
								.build());
						Glide.with(MyApplication.getInstances())
								.load(glideUrl)
								.error(com.renvovan.rainbowchat.R.drawable.gerenicon)
								.placeholder(com.renvovan.rainbowchat.R.drawable.gerenicon)
								.transform(new RoundedCorners(9))
								.into(headerImage);
					}

					@Override
					protected void doClickOK(String toSayContent) {
						// The optional note is sent only after the contact card, so it arrives
						// after it. Empty or whitespace-only notes are not sent.
						Observer afterSendedObserver = new Observer() {
							@Override
							public void update(Observable o, Object arg) {
								if(!CommonUtils.isStringEmpty(toSayContent, true))
									MessageHelper.sendPlainTextMessageAsync(FriendChattingActivity.this
											, FriendChattingActivity.this.friendUIDForInit
											, toSayContent
											, null
											, 0, 0);
							}
						};
						MessageHelper.sendContactMessageAsync(FriendChattingActivity.this
								, FriendChattingActivity.this.friendUIDForInit
								, selectedContactUser
								, afterSendedObserver
								, 0);
					}

					@Override
					protected void afterClickOK(EditText toSayContenEditText) {
						com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, toSayContenEditText);
						// 自动滚动到最下面
						listAdapter.showLastItem();
					}

					@Override
					protected void doClickCancel(EditText toSayContenEditText) {
						com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, toSayContenEditText);
					}
				};
			}
		}

		// 地理位置选择器返回事件处理
		else if(requestCode == 1012) {

			if(data != null)
			{
				// Without friend info, the picked location is dropped silently.
				if(friendRee==null){
					return;
				}
				LocationMeta lm = (LocationMeta)data.getSerializableExtra("selected_location");
				if(lm != null)
				{
					Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> " + lm.getLocationTitle()+" ,"+lm.getLocationContent()+" ,经度："+lm.getLongitude()+"，纬度："+lm.getLatitude()+", 图片："+lm.getPrewviewImgFileName());
					MessageHelper.sendLocationMessageAsync(this, FriendChattingActivity.this.friendUIDForInit, lm, null, 0);
				}
				else
				{
					WidgetUtils.showWithDialog(this, $$(com.renvovan.rainbowchat.R.string.general_prompt), $$(com.renvovan.rainbowchat.R.string.get_location_is_null));
				}
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// The coordinates are recorded before dispatch so the long-press menu can be placed where
		// the finger went down.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// 记录手指按下的坐标值，用作长按浮动菜单的显示定位点
			floatMenuShowPoint.x = (int)event.getRawX();
			floatMenuShowPoint.y = (int)event.getRawY();
		}

		try
		{
			// Exceptions from child views are logged and the event counts as not handled, instead
			// of crashing the screen.
			return super.dispatchTouchEvent(event);
		}
		catch(Exception e)
		{
			Log.w(TAG, e);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open keyboard panel; only a second press reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && box.isShow()) {
			box.hideLayout();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private int currentPage = 0;//当前加载页数
	private Boolean disconnect;//是否已经断开连接
	int firstItem;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 滑到顶部时加载更早的聊天记录
		if (this.firstItem == 0 && scrollState == SCROLL_STATE_IDLE) {
			currentPage++;
			Log.e(TAG,"滑到第一位"+currentPage);
			appendDate();
		}

		if (scrollState == SCROLL_STATE_IDLE) {
			startUpdataReadMessage();
		}
	}

	//判断滑动方向--滑动出当前可视区域
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		this.firstItem = firstVisibleItem;
		int currentLastItemPosition = firstVisibleItem + visibleItemCount;
		if (currentLastItemPosition == totalItemCount) {
			if(listAdapter != null)
			{
				listAdapter.setLastItemVisible(true);
				listAdapter.onScrollToBottom();
			}
		}
		else
		{

			if(listAdapter != null)
			{
				listAdapter.setLastItemVisible(false);
			}
		}

		// Read tracking is skipped until firstInit is cleared, while the list is empty, or when
		// there is no friend info.
		if (chattingDatas != null && chattingDatas.getDataList().size() > 0 && !firstInit && friendRee!=null) {

			//上滑操作
			if (firstVisibleItem > lastVisibleItemPosition) {
				int tempLastVisibleItemPosition = listView.getLastVisiblePosition();
				// The position is stepped back by one only when the list holds exactly 30 items.
				// The index is still checked against the size below.
				if (chattingDatas.getDataList().size() == 30)
					tempLastVisibleItemPosition -= 1;
				if(tempLastVisibleItemPosition < chattingDatas.getDataList().size())
				{
					Message message = chattingDatas.get(tempLastVisibleItemPosition);
					JSONObject object = JSONObject.parseObject(message.getExtra());
					if (object != null && object.get("sysdate") != null) {
						long time = Long.valueOf(String.valueOf(object.get("sysdate")));
						// Only messages sent by the other side count. The local user's own
						// messages never change the range or their read flag.
						if (!localUserInfo.getId().equals(message.getSenderId())){
							if (TextUtils.isEmpty(startTime)) {
								//缓存第一条数据
								if (!message.isMessageRead()) {
									startTime = String.valueOf(time);
									message.setMessageRead(true);
									MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
								}
							} else if (TextUtils.isEmpty(endTime)) {
								if (!message.isMessageRead()) {
									if (time > Long.parseLong(startTime)) {
										startTime = String.valueOf(time);
									} else
									{
										endTime = String.valueOf(time);
									}
									message.setMessageRead(true);
									MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
								}
							}
							else {
								// Once both bounds exist, this direction can only move endTime
								// later.
								if (!message.isMessageRead()&&time>Long.parseLong(endTime)) {
									endTime = String.valueOf(time);
									message.setMessageRead(true);
									MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
								}
							}
						}
					}
				}
			} else if(firstVisibleItem < chattingDatas.getDataList().size()){
				Message message = chattingDatas.get(firstVisibleItem);
				JSONObject object = JSONObject.parseObject(message.getExtra());
				if (object != null && object.get("sysdate") != null && object.get("sysdate").toString().length() > 0) {
					long time = Long.valueOf(String.valueOf(object.get("sysdate")));
					if (!localUserInfo.getId().equals(message.getSenderId())){
						if (TextUtils.isEmpty(endTime)) {
							//缓存第一条数据
							if (!message.isMessageRead()) {
								endTime = String.valueOf(time);
								message.setMessageRead(true);
								MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
							}
						}
						else if (TextUtils.isEmpty(startTime)) {
							if (!message.isMessageRead()) {
								if (time > Long.parseLong(endTime)) {
									endTime = String.valueOf(time);
								} else
								{
									startTime = String.valueOf(time);
								}
								message.setMessageRead(true);
								MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
							}
						}
						else {
							// Once both bounds exist, this direction can only move startTime
							// earlier.
							if (!message.isMessageRead()&&time<Long.parseLong(startTime)) {
								startTime = String.valueOf(time);
								message.setMessageRead(true);
								MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
							}
						}
					}
				}
			}
			// Kept so the next onScroll call can tell which way the list moved.
			lastVisibleItemPosition = firstVisibleItem;

			// 有新消息且已滑到列表底部时，更新已读范围
			if( showNewMsg
					&& currentLastItemPosition >= totalItemCount
			)
			{
				int lastIndex = totalItemCount - 1;

				if(lastIndex < chattingDatas.getDataList().size())
				{
					Message lastMsg = chattingDatas.get(lastIndex);
					JSONObject object = JSONObject.parseObject(lastMsg.getExtra());
					if (object != null && object.get("sysdate") != null) {
						endTime = String.valueOf(object.get("sysdate"));
						if (TextUtils.isEmpty(startTime)) {
							if (firstVisibleItem < chattingDatas.getDataList().size()) {
								JSONObject object1 = JSONObject.parseObject(chattingDatas.get(firstVisibleItem).getExtra());
								if (object1 != null && object1.get("sysdate") != null) {
									startTime = String.valueOf(object1.get("sysdate"));
								}
							}
						} else if( startTime.equals(endTime) && firstVisibleItem < chattingDatas.getDataList().size()) {
							JSONObject object1 = JSONObject.parseObject(chattingDatas.get(firstVisibleItem).getExtra());
							if (object1 != null && object1.get("sysdate") != null) {
								startTime = String.valueOf(object1.get("sysdate"));
							}
						}

						// Cleared so the range is reset only once per batch of new messages.
						showNewMsg = false;

						// 滑到底后，特殊处理：更新未读状态(）
						startUpdataReadMessage();
					}
				}
				else
				{
					// 通知更新未读哈
					startUpdataReadMessage();
				}
			}

		}
	}

	// 加载更早的聊天记录：本地不全时向服务端查询
	private void appendDate()
	{
		// Earlier pages are resolved off the UI thread: local history is read first, and the
		// server is asked only when the local page is incomplete. The list is touched only inside
		// runOnUiThread.
		try{
		 	disconnect = false;
			final List<Message> dataList =chattingDatas.getDataList();
			new Thread(new Runnable() {
				@Override
				public void run() {

					// The first loaded message has the smallest seq; paging goes downward from it.
					// A message with no seq id loads nothing.
					if (dataList != null && dataList.size() > 0 &&dataList.get(0).getSeqId() != null) {
						String seq =  dataList.get(0).getSeqId();
						// Seq "1" means nothing older exists, so the loading header is removed
						// instead of querying.
						if (seq.equals("1")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listView.removeHeaderView(loadLayout);
								}
							});
						} else if (Integer.valueOf(seq)-30>0) {
							ChatHistoryTable chatHistoryTable =	ChatHistoryTable.getInstance(context);
							chatHistoryTable.open();
							final ArrayList<Message> messages = chatHistoryTable.queryBySeqId(localUserInfo.getId(), friendUIDForInit, Integer.valueOf(seq)-1,Integer.valueOf(seq)-30);
							// Any gap in the local rows sends the whole 30-id range to the server,
							// not just the missing ids.
							if (messages.size()!=30){
								ArrayList<Long> seqId = new ArrayList<Long>();
								for (Long i = Long.valueOf(seq)-1; i >= Long.valueOf(seq) - 30; i--) {
									seqId.add(i);
								}
								new QueryFriendChatMsgAsync(context,afterFailObs,afterSuccesObs,seqId).execute(new String[]{friendUIDForInit,null,null,null,null,"0"});
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dataList.addAll(0, messages);
										listAdapter.setListData(dataList);
										//设置位置不变重定位位置
										listAdapter.notifyDataSetChanged();
										// After prepending, this selects the row that was at the
										// top before, so the view does not jump to the oldest
										// message.
										listView.setSelection(messages.size());
									}
								});
							}
							chatHistoryTable.close();
						}else{
							ChatHistoryTable chatHistoryTable =	ChatHistoryTable.getInstance(context);
							chatHistoryTable.open();
							// Fewer than 30 remain. For example, seq 12 expects exactly 11 local
							// rows, seqs 11 to 1.
							final ArrayList<Message> messages = chatHistoryTable.queryBySeqId(localUserInfo.getId(), friendUIDForInit, Integer.valueOf(seq)-1,1);
							if (messages.size()!=Integer.valueOf(seq)-1){
								ArrayList<Long> seqId = new ArrayList<Long>();
								for (Long i = Long.valueOf(seq)-1; i >= 1; i--) {
									seqId.add(i);
								}
								new QueryFriendChatMsgAsync(context,afterFailObs,afterSuccesObs,seqId).execute(new String[]{friendUIDForInit,null,null,null,null,"0"});
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dataList.addAll(0, messages);
										listAdapter.setListData(dataList);
										//设置位置不变重定位位置
										listAdapter.notifyDataSetChanged();
										listView.setSelection(messages.size());
									}
								});
							}
						}
					}
				}
			}).start();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public static void setMessageShowTopTime(Message msg,Message lastMessage){
		if (msg!=null){
			// The first message, with no predecessor, always shows its time.
			if (lastMessage==null){
				msg.setShowTopTime(true);
				return;
			}
			long lastTime=lastMessage.getDate();
			//时间字段大于120秒
			if ((msg.getDate()-lastTime)>120000L){
				msg.setShowTopTime(true);
			}
		}
	}

}
