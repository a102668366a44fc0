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
import com.renvovan.rainbowchat.R;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 单聊界面。
 */
public class FriendChatting1Activity extends DataLoadableActivity implements AbsListView.OnScrollListener {
	private static final String TAG = FriendChatting1Activity.class.getSimpleName();
	//////////////////////////////////////////////////// 静态数据
	public static ArrayListObservable<Message> chattingDatas = null; 		// 聊天对象用的数据

	/** 本地用户的完整信息对象 */
	private RosterElementEntity1 localUserInfo = null;

	//////////////////////////////////////////////////// 变量
	/** 当前列表中第一个可见条目的位置 */
	int firstItem;
	/** 下滑时判断选中的item */
	private int lastVisibleItemPosition = 0;

	/** 本界面要聊天的朋友uid */
	private String friendUIDForInit = null;
	private FriendInfo friendRee;

	private boolean firstInit;
	private boolean showNewMsg;

	/** 全局 Context */
	private Context context;
	public static KJChatKeyboard box;
	private Observer afterFailObs;
	private Observer afterSuccesObs;

    private Boolean disconnect;

    private int currentPage = 0;

	/** 读取该朋友消息的起始时间 */
	private String startTime;
	/** 读取该朋友消息的截止时间 */
	private String endTime;
	/** 顶部加载布局 */
	private LinearLayout loadLayout;
	/** 消息列表 */
	private ListView listView;
	private FriendChattingListAdapter listAdapter;
	/** 记录手指按下时在屏幕上的位置，用于悬浮菜单的显示 */
	private Point floatMenuShowPoint;
	/** 工具面板里的“自定义发送图片”时的快捷菜单浮动窗口 */
	private SendImageWrapper menuWindowForSendPic;
	/// 礼物弹出窗口
	private GiftsToolsPopupWindow giftsToolsPopupWindow;

	private List<LocalMedia> selectList;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These branches do not check resultCode. They rely on data being null when nothing was
		// picked.
		if (requestCode == 1001 || requestCode == 1002) //拍照获取图片，相册选择图片
			menuWindowForSendPic.onParantActivityResult(requestCode,resultCode,data);
		else if(requestCode == 1003)		// 礼物打赏的回调
		{
			// 礼物打赏的回调转发
			if(giftsToolsPopupWindow != null)
				giftsToolsPopupWindow.forParentAvtivityResult();
		}
		else if(requestCode == 1004)// 获取到了要发送的本地文件完整路径的回调
		{
			if(data != null)
			{
				ArrayList<String> filePathArr = data.getStringArrayListExtra("paths");
				// Only the first selected path is sent, even if several come back.
				if(filePathArr != null && filePathArr.size() > 0)
				{
					Log.i(TAG, "【文件选择】选中了发送的文件"+filePathArr.get(0));

					// send file now
					SendFileProcessor p = new SendFileProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, this.friendUIDForInit, null, filePathArr.get(0), 0);
					p.doSend();
				}
			}
			else
			{
				Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
			}
		}//发送短视频
		else if(requestCode == 1005) {// 获取到了要发送的短视频完整路径的回调
			if(data != null)
			{
				String filePath = data.getStringExtra("path");
				long duration = data.getLongExtra("duration", 0);
				boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);
				Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+duration+"ms)，存放路径为："+filePath);

				// send shortvideo now
				SendShortVideoProcessor p = new SendShortVideoProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, this.friendUIDForInit,
						null, filePath, duration, reachedMaxRecordTime, 0, 0);
				p.doSend();
			}
			else
				Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
		} else if (requestCode == 1010) {
			if (data != null) {
				if (friendRee == null) {
					return;
				}

				final ContactMeta contactMeta = (ContactMeta) data.getSerializableExtra("selected_user");
				String nickName = contactMeta.getNickName();

				final String toId = contactMeta.getUid();
				final String userFaceUrl = contactMeta.getUserFaceUrl();

				String descInfo = contactMeta.getAccount();

				new UserChooseResultConfirm(this, nickName, descInfo, contactMeta) {
					@Override
					protected void loadHeadIcon(ImageView ivHeadIcon_property) {

						// The avatar request carries the authorization token as a header. It shows
						// the default icon while loading and on failure.
						String downloadURLGlide = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), toId, userFaceUrl);
						GlideUrl glideUrl = new GlideUrl(downloadURLGlide, new LazyHeaders.Builder()
								.addHeader("authorization", MyApplication.AVATAR_TOKEN)
								.build());
						Glide.with(MyApplication.getInstances())
								.load(glideUrl)
								.error(R.drawable.gerenicon)
								.placeholder(R.drawable.gerenicon)
								.transform(new RoundedCorners(9))// 圆角显示
								.into(ivHeadIcon_property);
					}

					// The card message is sent first. The extra text goes out only from the card's
					// callback, so it always follows the card. Blank or whitespace-only text is
					// not sent.
					@Override
					protected void doClickOK(final String toSayContent)
					{
						// 名片消息发出后的回调：把附带的另一句话作为文本消息发出去
						Observer o = new Observer() {
							@Override
							public void update(Observable observable, Object data) {
								// 如果要同时发出的另一句话文本消息不为空的话
								if(!CommonUtils.isStringEmpty(toSayContent, true))
								{
									MessageHelper.sendPlainTextMessageAsync(FriendChatting1Activity.this, FriendChatting1Activity.this.friendUIDForInit, toSayContent, null, 0, 0);
								}
							}
						};
						MessageHelper.sendContactMessageAsync(FriendChatting1Activity.this, FriendChatting1Activity.this.friendUIDForInit, contactMeta, o, 0);
					}

					@Override
					protected void afterClickOK(EditText _editText)
					{
						// 隐藏键盘
						com.selsatec.android.ToolKits.hideInputMethod(FriendChatting1Activity.this, _editText);
						// 让当前的聊天页面一定是滚到显示到底部
						listAdapter.showLastItem();
					}

					@Override
					protected void doClickCancel(EditText _editText)
					{
						// 隐藏键盘
						com.selsatec.android.ToolKits.hideInputMethod(FriendChatting1Activity.this, _editText);
					}
				};
			}
		} else if (requestCode == 1012) {
            if (data != null) {

                if (friendRee == null) {
                    return;
                }
                LocationMeta locationMeta = (LocationMeta) data.getSerializableExtra("selected_location");
                if (locationMeta != null) {
                    // 日志
					Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> " + locationMeta.getLocationTitle()
							+ " ," + locationMeta.getLocationContent()
							+ " ,经度：" + locationMeta.getLongitude()
							+ "，纬度：" + locationMeta.getLatitude()
							+ ", 图片：" + locationMeta.getPrewviewImgFileName());

                    // ** 发送位置消息
                    MessageHelper.sendLocationMessageAsync(this, friendUIDForInit, locationMeta, null, 0);
                } else {
                    // ** 显示错误提示框
                    WidgetUtils.showWithDialog(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
                }
            }
        }

		// This branch is checked apart from the request codes above and requires RESULT_OK. Every
		// selected item is sent as its own short video, with the original path and duration.
		if (resultCode == RESULT_OK && requestCode == 188) {
			selectList = PictureSelector.obtainMultipleResult(data);
			// 例如 LocalMedia 里面返回五种path
			// 1.media.getPath(); 为原图path
			// 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
			// 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
			// 4.media.getOriginalPath()); media.isOriginal());为true时此字段才有值
			// 5.如果同时开启裁剪和压缩，则取压缩路径为准因为是先裁剪后压缩
			for (LocalMedia media : selectList) {
				String filePath = media.getPath();
				long duration = media.getDuration();
				Log.i(TAG, "【短视频录制完成回调】录制完成(时长："+duration+"ms)，存放路径为："+filePath);

				// send shortvideo now
				SendShortVideoProcessor p = new SendShortVideoProcessor(this, Const.CHAT_TYPE_FREIDN$CHAT, this.friendUIDForInit,
						null, filePath, duration, false, 0, 1);
				p.doSend();
			}
		}
	}

	/**
	 * 记录手指按下时在屏幕上的位置，供悬浮菜单显示时使用
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Raw coordinates are screen-based, as the floating menu needs. floatMenuShowPoint must
		// already exist before the first touch.
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			float x = ev.getRawX();
			float y = ev.getRawY();
			floatMenuShowPoint.x = (int)x;
			floatMenuShowPoint.y = (int)y;
		}

		// 事件分发中的异常只记录日志，不让界面崩溃
		try {
			// An exception in dispatch is logged and the event is reported as not handled, instead
			// of crashing the screen.
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return false;
	}

	/**
	 * 键盘显示时，点击返回键不退出，而是把键盘隐藏
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// box is static and must be set before any key event arrives.
		if (keyCode == KeyEvent.KEYCODE_BACK && box.isShow()) {
			box.hideLayout();

			return true;  //消耗掉事件
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 消息列表滑动到第一条时
		if (firstItem == 0 && scrollState == 0) {
			currentPage++;
			Log.e(TAG,"滑到第一位"+currentPage);

            appendDate();
		}

		// The read report is started every time scrolling settles, whether or not a page was
		// loaded.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			startUpdataReadMessage();
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A last index equal to the total count means the bottom row is visible.
		firstItem = firstVisibleItem;
		int visibleLastIndex = firstVisibleItem + visibleItemCount;
		if (visibleLastIndex == totalItemCount){
			if(listAdapter != null) {
				listAdapter.setLastItemVisible(true);
				// 当滚动到底部继续往下滚动时将最新一条数据、红色气泡隐藏掉
				listAdapter.onScrollToBottom();
			}
		} else {
			if(listAdapter != null) {
				listAdapter.setLastItemVisible(false);
			}
		}

		// The read window below is only tracked after first init and once the friend is known.
		// Only unread messages from the other side are counted. Each one marked read here is also
		// saved to chat history.
		if(chattingDatas != null && chattingDatas.getDataList().size() > 0) {
			if (!firstInit && friendRee != null) {
				// When scrolling down, the message at the last visible position is checked. After
				// both bounds are set, only a newer sysdate moves endTime.
				if (firstVisibleItem > lastVisibleItemPosition) {
					int nextPosition = listView.getLastVisiblePosition();
					// When exactly 30 messages are loaded, the position is moved back by one
					// before indexing. The next check keeps it inside the data list.
					if (chattingDatas.getDataList().size() == 30) {
						nextPosition = nextPosition - 1;
					}
					if (nextPosition < chattingDatas.getDataList().size()) {
						Message message = chattingDatas.get(nextPosition);
						JSONObject jsonObject = JSONObject.parseObject(message.getExtra());
						if (jsonObject != null && jsonObject.get("sysdate") != null) {
							// sysdate comes from the message's extra JSON. It must be numeric, or
							// Long.valueOf throws.
							long acstms = Long.valueOf(String.valueOf(jsonObject.get("sysdate")));
							if (!localUserInfo.getId().equals(message.getSenderId())) {
								if (TextUtils.isEmpty(startTime)) {
									if (!message.isMessageRead()) {
										startTime = String.valueOf(acstms);
										message.setMessageRead(true);
										MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
									}
								} else if (TextUtils.isEmpty(endTime)) {
									if (!message.isMessageRead()) {
										if (acstms > Long.parseLong(startTime)) {
											startTime = String.valueOf(acstms);
										} else {
											endTime = String.valueOf(acstms);
										}
										message.setMessageRead(true);
										MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
									}
								} else {
									if (!message.isMessageRead()) {
										if (acstms > Long.parseLong(endTime)) {
											endTime = String.valueOf(acstms);
											message.setMessageRead(true);
											MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
										}
									}
								}
							}
						}
					}
				} else {
					if (firstVisibleItem < chattingDatas.getDataList().size()) {
						Message message = chattingDatas.get(firstVisibleItem);
						JSONObject jsonObject = JSONObject.parseObject(message.getExtra());
						if (jsonObject != null && jsonObject.get("sysdate") != null) {
							long acstms = Long.valueOf(String.valueOf(jsonObject.get("sysdate")));
							if (!localUserInfo.getId().equals(message.getSenderId())) {
								if (TextUtils.isEmpty(endTime)) {
									if (!message.isMessageRead()) {
										endTime = String.valueOf(acstms);
										message.setMessageRead(true);
										MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
									}
								} else if (TextUtils.isEmpty(startTime)) {
									if (!message.isMessageRead()) {
										if (acstms > Long.parseLong(endTime)) {
											endTime = String.valueOf(acstms);
										} else {
											startTime = String.valueOf(acstms);
										}
										message.setMessageRead(true);
										MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
									}
								} else {
									if (!message.isMessageRead()) {
										if (acstms < Long.parseLong(startTime)) {
											startTime = String.valueOf(acstms);
											message.setMessageRead(true);
											MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(), friendRee.getId(), message);
										}
									}
								}
							}
						}
					}
				}
				lastVisibleItemPosition = firstVisibleItem;
				// On the first reach of the bottom while showNewMsg is set, endTime becomes the
				// last message's sysdate. startTime becomes the first visible one's if it is empty
				// or equal to endTime. The flag is then cleared, so this runs once.
				if (showNewMsg) {
					if (visibleLastIndex >= totalItemCount) {
						// The list's item count can be larger than the data list because of the
						// header view. This check keeps the index valid; otherwise only the read
						// report is started.
						if (totalItemCount - 1 < chattingDatas.getDataList().size()) {
							Message message = chattingDatas.get(totalItemCount - 1);
							JSONObject jsonObject = JSONObject.parseObject(message.getExtra());
							if (jsonObject != null && jsonObject.get("sysdate") != null) {
								endTime = String.valueOf(jsonObject.get("sysdate"));
								if (TextUtils.isEmpty(startTime)) {
									if (firstVisibleItem < chattingDatas.getDataList().size()) {
										Message message2 = chattingDatas.get(firstVisibleItem);
										JSONObject jsonObject2 = JSONObject.parseObject(message2.getExtra());
										if (jsonObject2 != null && jsonObject2.get("sysdate") != null) {
											startTime = String.valueOf(jsonObject2.get("sysdate"));
										}
									}
								} else {
									if (startTime.equals(endTime)) {
										if (firstVisibleItem < chattingDatas.getDataList().size()) {
											Message message2 = chattingDatas.get(firstVisibleItem);
											JSONObject jsonObject2 = JSONObject.parseObject(message2.getExtra());
											if (jsonObject2 != null && jsonObject2.get("sysdate") != null) {
												startTime = String.valueOf(jsonObject2.get("sysdate"));
											}
										}
									}
								}
								showNewMsg = false;
								startUpdataReadMessage();
							}
						} else {
							startUpdataReadMessage();
						}
					}
				}
			}
		}
	}

    /**
     * 滑到列表顶部时，加载更早的聊天记录（本地不全时从服务端查询）
     */
    private void appendDate() {
        try {
            disconnect = false;
            // This is the live list held by chattingDatas. Older pages are inserted at its front,
            // and the same list is then set on the adapter.
            List<Message> dataList = chattingDatas.getDataList();

            // The history lookup reads the local database, so it runs on a new thread. Every list
            // or adapter change is posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A top message with seqId "1" is the start of the conversation, so the
                    // loading header is removed and nothing is queried. An empty list or a null
                    // seqId also does nothing.
                    if (dataList != null && dataList.size() > 0 && dataList.get(0).getSeqId() != null){
                        String firstMsgSeqId = dataList.get(0).getSeqId();
                        if (firstMsgSeqId.equals("1")) {
                            // 已经是第一条消息，移除顶部加载布局
                            FriendChatting1Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
									listView.removeHeaderView(loadLayout);
                                }
                            });
                            return;
                        }  else if (Integer.valueOf(firstMsgSeqId) - 30 > 0) {
                            ChatHistoryTable t = ChatHistoryTable.getInstance(context);
                            t.open();
                            final ArrayList<Message>  chatHistory = t.queryBySeqId(localUserInfo.getId(), friendUIDForInit, Integer.valueOf(firstMsgSeqId) - 1, Integer.valueOf(firstMsgSeqId) - 30);
                            // If the local table returns fewer than the full page, the same seqIds
                            // are requested from the server. The success and fail observers handle
                            // that result.
                            if (chatHistory.size() != 30) {
                                ArrayList<Long> seqIdList = new ArrayList<>();
                                // This lists the page from newest to oldest. For a top seqId of 40
                                // that is 39, 38, … 10, which is 30 entries.
                                for (Long i = Long.valueOf(firstMsgSeqId) - 1; i >= (Long.valueOf(firstMsgSeqId) - 30); i--) {
                                    seqIdList.add(i);
                                }
								new QueryFriendChatMsgAsync(context, afterFailObs, afterSuccesObs, seqIdList).execute(new String[]{friendUIDForInit, null, null, null, null, "0"});
                            } else {
                                FriendChatting1Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataList.addAll(0,chatHistory);
                                        listAdapter.setListData(dataList);
                                        listAdapter.notifyDataSetChanged();
										// Selecting the count of inserted rows keeps the message
										// that was at the top in view, instead of jumping to the
										// oldest loaded row.
										listView.setSelection(chatHistory.size());
                                    }
                                });
                            }
                            t.close();
                        }  else {
                            ChatHistoryTable t = ChatHistoryTable.getInstance(context);
                            t.open();
                            // With 30 or fewer older messages, the rest down to seqId 1 is loaded.
                            // For example, a top seqId of 12 expects 11 rows, seqIds 11 to 1.
                            final ArrayList<Message>  chatHistory = t.queryBySeqId(localUserInfo.getId(), friendUIDForInit, Integer.valueOf(firstMsgSeqId) - 1, 1);
                            if (chatHistory.size() != Integer.valueOf(firstMsgSeqId) - 1) {
                                ArrayList<Long> seqIdList = new ArrayList<>();
                                for (Long i = Long.valueOf(firstMsgSeqId) - 1; i >= 1; i--) {
                                    seqIdList.add(i);
                                }
								new QueryFriendChatMsgAsync(context, afterFailObs, afterSuccesObs, seqIdList).execute(new String[]{friendUIDForInit, null, null, null, null, "0"});
                            } else {
                                FriendChatting1Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataList.addAll(0,chatHistory);
                                        listAdapter.setListData(dataList);
                                        listAdapter.notifyDataSetChanged();
										listView.setSelection(chatHistory.size());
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

	/**
	 * 显示消息顶部的时间显示。
	 * （若checkingMessage与previousMessage的时间间隔大于某阀值，则在checkingMessage上标记true以便显示顶部的时间显示）
	 *
	 * @param checkingMessage 当前正在检查的消息对象
	 * @param previousMessage 上一条已经显示过的消息对象
	 */
	public static void setMessageShowTopTime(Message checkingMessage, Message previousMessage) {
		if (checkingMessage != null) {
			if (previousMessage == null) {
				checkingMessage.setShowTopTime(true);
			} else {
				// 若当前正在检查的消息与上一条消息相隔两分钟以上，则显示时间戳
				if (checkingMessage.getDate() - previousMessage.getDate() > 120000L) {
					checkingMessage.setShowTopTime(true);
				}
			}
		}
	}
}
