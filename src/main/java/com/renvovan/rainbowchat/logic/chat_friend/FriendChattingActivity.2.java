package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.PingNetEntity;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.OnOperationListener;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.emoji.bean.Faceicon;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.utils.LineSwichDialog;
import com.renvovan.rainbowchat.utils.PingNet;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-to-one chat screen. It sets up the title bar actions (line switch, clear history, voice and
 * video calls), the emoji input box, and the message list with a loading header. The activity is
 * also the list's scroll listener.
 */
public class FriendChattingActivity extends DataLoadableActivity implements AbsListView.OnScrollListener {

	private static final String TAG = FriendChattingActivity.class.getSimpleName();


	//--------------------------------------------------------------------------------------- UI 类


	// 标题栏上的userNickName
	private TextView viewNickName;
	// 标题栏上的liveStatus
	private TextView viewLiveStatus;
	
	private ProgressBar loadInfo;
	private LinearLayout loadLayout;
	
	private ListView listView;
	

	private Button btnBack;
	private Button btnSendVoice;
	private Button btnSendImage;
	private Button btnSend;
	private Button btnOpenPlusFunctions;
	private Button btnSeeMore;
	// 顶部导航栏布局
	private LinearLayout ll_finish;
	//实时语音通话 按钮
	private ImageView iv_voice;
	//实时视屏通话 按钮
	private ImageView iv_video;
	//多选 按钮
	private TextView tv_cancelmultiple;
	//底部内容FrameLayout实体
	private FrameLayout layoutbottomContent;
	//个人信息布局
	private ImageView iv_usericon;
	private TextView tv_remark;

	// 根布局
	private LinearLayout layoutChattingRoot;
	
	// 本地个人信息实体
	private RosterElementEntity1 localUserInfo;

	// 发送图片信息的FunctionsPanel封装类对象
	private SendImageWrapper menuWindowForSendPic;

	// 从参数中传入要聊天的好友UID
	private String friendUIDForInit;
	// 从参数中传入：是否是实时语音请求过来的
	private boolean startupRealTimeVoiceBeCallingForInit;
	// 从参数中传入：实时语音请求过来的时的时间戳
	private long startupRealTimeVoiceBeCallingTimeForInit;

	/**
	 * Parallel lists: entry i of the names matches entry i of popupMenuItemListIcon. Add, remove
	 * or reorder both together.
	 */
	private List<String> popupMenuItemList = new ArrayList<String>();
	private List<Integer> popupMenuItemListIcon = new ArrayList<Integer>();

	private IRealTimeVoiceWrapper realTimeVoiceWrapper;
	// 实时语音“您收到一条实时视频邀请”观察者
	private Observer realTimeVoiceChatRequestObserver;
	/**
	 * Static, and reassigned on every initViews, so it refers to the input box of the most
	 * recently created chat screen.
	 */
	public static KJChatKeyboard box;
	private Context context;
	private int themeId;


	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private String line;
	BroadcastReceiver broadcastReceiver;

	/**
	 * Order matters here. The call wrapper and its observer must exist before the startup call
	 * check, and the list header must be added before the adapter is set.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.setContentView(R.layout.chatting_list_view);

		context = this;
		themeId = R.style.picture_default_style;

		popupMenuItemList.add(getString(R.string.chat_copy));
		popupMenuItemList.add(getString(R.string.chat_forward));
		popupMenuItemList.add(getString(R.string.chat_multiple_choice));
		popupMenuItemList.add(getString(R.string.chat_reply));
		popupMenuItemList.add(getString(R.string.chat_delete));
		popupMenuItemList.add(getString(R.string.collect));
		popupMenuItemList.add(getString(R.string.chat_withdraw));

		popupMenuItemListIcon.add(R.drawable.msgcopy);
		popupMenuItemListIcon.add(R.drawable.forward);
		popupMenuItemListIcon.add(R.drawable.multiplechoice);
		popupMenuItemListIcon.add(R.drawable.reply);
		popupMenuItemListIcon.add(R.drawable.delete);
		popupMenuItemListIcon.add(R.drawable.collect);
		popupMenuItemListIcon.add(R.drawable.withdraw);

		// Listens for the "chatMessageStatusChange" action.
		IntentFilter intentFilter = new IntentFilter("chatMessageStatusChange");
		this.registerReceiver(broadcastReceiver, intentFilter);

		localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

		box = findViewById(R.id.chat_msg_input_box);
		box.setOnOperationListener(new OnOperationListener() {

			// Maps each emoji's display value in the text back to its name.
			@Override
			public void send(String query) {
				// 替换字符
				for(Emojicon emojicon : DisplayRules.getAllByType()){
					if(query.contains(emojicon.getValue())){
						query = query.replace(emojicon.getValue(), emojicon.getName());
					}
				}

			}

			@Override
			public void selectedFace(Faceicon face) {
			}

			/**
			 * 选择表情图标
			 * @param emojicon
			 */
			@Override
			public void selectedEmoji(Emojicon emojicon) {
				// append adds the emoji at the end of the text, not at the cursor.
				box.getEditTextBox().append(emojicon.getValue());
			}

			/**
			 * 退格操作
			 * @param emojicon
			 */
			@Override
			public void selectedBackSpace(Emojicon emojicon) {
				DisplayRules.backspace(box.getEditTextBox());
			}

			/**
			 * 功能部分
			 * @param index
			 */
			@Override
			public void selectedFunction(int index) {
			}

		});
		//设置表情数据
		List<String> dirs = new ArrayList<>();
		File mPath = new File("");
		if (mPath.isDirectory()) {
			File[] files = mPath.listFiles();
			for (File file : files) {
				if (!file.isHidden()) {//去除隐藏文件夹
					dirs.add(file.getAbsolutePath());
				}
			}
		}
		box.setFaceData(dirs);

		iv_usericon = findViewById(R.id.iv_usericon);
		tv_remark = findViewById(R.id.tv_remark);

		// 聊天输入框中的图片选择按钮
		btnSendImage = this.findViewById(R.id.chatting_list_view_sendImgBtn);
		// 聊天输入框中语音选择按钮
		btnSendVoice = this.findViewById(R.id.chatting_list_view_voiceRecordBtn);
		// 聊天输入框中的“发送聊天文本信息”按钮
		btnSend = this.findViewById(R.id.chatting_list_view_sendBtn);
		// 聊天输入框中的“打开加号功能面板”按钮
		btnOpenPlusFunctions = this.findViewById(R.id.chatting_list_view_plusBtn);
		// 标题栏上的userNickName
		viewNickName = this.findViewById(R.id.chatting_list_view_nickNameView);
		// 标题栏上的liveStatus
		viewLiveStatus = this.findViewById(R.id.chatting_list_view_liveStatusView);
		// 顶部导航栏布局
		ll_finish = this.findViewById(R.id.ll_finish);
		// 标题栏上的“更多”按钮
		btnSeeMore = this.findViewById(R.id.chatting_list_view_seeMoreBtn);
		// 实时语音通话按钮
		iv_voice = this.findViewById(R.id.iv_voice);
		// 实时视频通话按钮
		iv_video = this.findViewById(R.id.iv_video);
		// 清除聊天记录
		ImageView iv_clearmessage = this.findViewById(R.id.iv_clearmessage);
		// 返回按钮
		btnBack = this.findViewById(R.id.multi_chatting_list_view_backBtn);
		// 取消多选
		tv_cancelmultiple = this.findViewById(R.id.tv_cancelmultiple);

		//线路切换
		ImageView iv_line = this.findViewById(R.id.iv_line);
        ToolKits.fastClickChecked(iv_line, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read fresh from preferences on every open, so a line changed elsewhere is
                // reflected here.
                line = PreferencesToolkits.getLine(FriendChattingActivity.this);
                final LineSwichDialog myDialog = new LineSwichDialog(FriendChattingActivity.this, R.style.ZhuCheSuccesDialog);
                myDialog.setCancelable(true);
                myDialog.setYesOnclickListener(getString(R.string.Sure), new LineSwichDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                        if (myDialog.getCbLine4().isChecked()){
                            PreferencesToolkits.saveLine(FriendChattingActivity.this, line);
                            // The three server globals are only rewritten when the current IM
                            // address is not already on the chosen line, so confirming the current
                            // line changes nothing. All three are updated together, and the two
                            // HTTP roots differ only in their api5002 and api5001 suffix.
                            if (!MyApplication.IM_SERVER_IP.contains("srv4.chat-four.example")) {
                                MyApplication.IM_SERVER_IP = "https://srv4.chat-four.example";
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = "https://srv4.chat-four.example/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = "https://srv4.chat-four.example/api5001";
                            }
                        }else if (myDialog.getCbLine1().isChecked()){
                            PreferencesToolkits.saveLine(FriendChattingActivity.this,line);
                            if (!MyApplication.IM_SERVER_IP.contains("srv1.chat-one.example")) {
                                MyApplication.IM_SERVER_IP = "https://srv1.chat-one.example";
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = "https://srv1.chat-one.example/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = "https://srv1.chat-one.example/api5001";
                            }
                        }else if (myDialog.getCbLine3().isChecked()){
                            PreferencesToolkits.saveLine(FriendChattingActivity.this,line);
                            if (!MyApplication.IM_SERVER_IP.contains("srv3.chat-three.example")) {
                                MyApplication.IM_SERVER_IP = "https://srv3.chat-three.example";
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = "https://srv3.chat-three.example/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = "https://srv3.chat-three.example/api5001";
                            }
                        }else {
                            PreferencesToolkits.saveLine(FriendChattingActivity.this,line);
                            if (!MyApplication.IM_SERVER_IP.contains("srv2.chat-two.example")) {
                                MyApplication.IM_SERVER_IP = "https://srv2.chat-two.example";
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = "https://srv2.chat-two.example/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = "https://srv2.chat-two.example/api5001";
                            }
                        }
						myDialog.dismiss();
                    }
                });
				myDialog.show();
				if (line != null) {
					if (line.equals("srv4.chat-four.example")) {
						myDialog.getCbLine4().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
						line = "srv4.chat-four.example";
					} else if (line.equals("srv3.chat-three.example")){
						myDialog.getCbLine3().setChecked(true);
						myDialog.getCbLine1().setChecked(false);
						myDialog.getCbLine2().setChecked(false);
						myDialog.getCbLine4().setChecked(false);
						line = "srv3.chat-three.example";
					} else if (line.equals("srv2.chat-two.example")){
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(true);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "srv2.chat-two.example";
                    }else {
                        myDialog.getCbLine1().setChecked(true);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "srv1.chat-one.example";
                    }
				}
                Runnable pingLine2Task = new Runnable() {
                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("srv1.chat-one.example",3,5,new StringBuffer()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalPingNetEntity.getPingTime() != null){
                                    myDialog.getTv_line2().setText(finalPingNetEntity.getPingTime() + "ms");
                                }
                            }
                        });
                    }
                };
                new Thread(pingLine2Task).start();
                Runnable pingLine4Task = new Runnable() {
                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("srv2.chat-two.example",3,5,new StringBuffer()));
                        if (finalPingNetEntity.getPingTime() != null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                if (finalPingNetEntity.getPingTime() != null){
                                    myDialog.getTv_line4().setText(finalPingNetEntity.getPingTime() + "ms");
                                }
                                }
                            });
                        }
                    }
                };
                new Thread(pingLine4Task).start();
                Runnable pingLine6Task = new Runnable() {
                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("srv3.chat-three.example",3,5,new StringBuffer()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
								if (finalPingNetEntity.getPingTime() != null){
                                    myDialog.getTv_line6().setText(finalPingNetEntity.getPingTime() + "ms");
                                }
                            }
                        });
                    }
                };
                new Thread(pingLine6Task).start();
                Runnable pingLine8Task = new Runnable() {
                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("srv4.chat-four.example",3,5,new StringBuffer()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalPingNetEntity.getPingTime() != null){
                                    myDialog.getTv_line8().setText(finalPingNetEntity.getPingTime() + "ms");
                                }
                            }
                        });
                    }
                };
                new Thread(pingLine8Task).start();
                // Each row click checks only its own box, clears the other three, and sets `line`
                // to that row's host. That is the value the confirm handler saves.
                myDialog.getRl_line1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.getCbLine1().setChecked(true);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "srv1.chat-one.example";
                    }
                });
                myDialog.getRl_line2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.getCbLine2().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "srv2.chat-two.example";
                    }
                });
				myDialog.getRl_line3().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.getCbLine3().setChecked(true);
						myDialog.getCbLine1().setChecked(false);
						myDialog.getCbLine2().setChecked(false);
						myDialog.getCbLine4().setChecked(false);
						line = "srv3.chat-three.example";
					}
				});
                myDialog.getRl_line4().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine4().setChecked(true);
                        line = "srv4.chat-four.example";
                    }
                });
                }
        });

		// 清除聊天消息按钮
		ToolKits.fastClickChecked(iv_clearmessage, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.group_chat_histroys_claear,null);
                //构建一个dialog对话框
				new AlertDialog.Builder(FriendChattingActivity.this)
						.setTitle(getString(R.string.Point))
						.setView(dialogView)
                        .setPositiveButton($$(R.string.Sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Sends a command-38 message with empty content to the friend as a
                                // notification event. The local message list is not changed here.
                                MsgIO msgIO = new MsgIO();
                                msgIO.setCmd(38);
                                msgIO.setTo(friendUIDForInit);
                                msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
								msgIO.setContent("");
								try {
                                    Gson gson = new Gson();
                                    // Gson produces the JSON text, which is then wrapped as an
                                    // org.json JSONObject for the socket emit. If parsing fails,
                                    // nothing is sent and the error is only logged.
                                    JSONObject msgIOPush = new JSONObject(gson.toJson(msgIO));
                                    // The ack waits up to 120000 ms (2 minutes). Its arguments are
                                    // only logged.
                                    MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent,msgIOPush,new AckWithTimeOut(120000L) {
										@Override
										public void call(Object... args) {
											Log.e(TAG, args.toString());

										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
                            }
                        }).setNegativeButton($$(R.string.general_cancel),null).show();
            }
		});

		/*----------------视频通话------START------*/
		ToolKits.fastClickChecked(iv_video, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a call session is connected, a new call is refused. The toast says whether
				// the ongoing call is voice or video.
				CallSession session = SkyEngineKit.Instance().getCurrentSession();
				if (session != null && session.getConnectionstatus().equals("onConnected")){
					if (session.isAudioOnly()){
						Toast.makeText(FriendChattingActivity.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FriendChattingActivity.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
					}
				} else {
					// The call starts only from the permission callback, that is, after camera and
					// record-audio access are granted. It is marked as a one-to-one call first.
					PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer(){
						@Override
						public void update(Observable o, Object arg){
							MyApplication.getInstances().setGroupchat(false);
							doRealtimeVideoChat();
						}
					}, null);
				}
			}
		});
		/*----------------视频通话-------END-----*/

		/*----------------语音通话-------START-----*/
		ToolKits.fastClickChecked(iv_voice, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "拨打语音开始");
				CallSession session = SkyEngineKit.Instance().getCurrentSession();
				if (session != null && session.getConnectionstatus().equals("onConnected")){
					Log.e(TAG, "拨打语音忙线");
					if (session.isAudioOnly()){
						Toast.makeText(FriendChattingActivity.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FriendChattingActivity.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
					}
				} else {
					// The voice call also requests camera permission, because it uses the same
					// request as video.
					PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer(){
						@Override
						public void update(Observable o, Object arg) {
							Log.e(TAG, "拨打语音正常");
							MyApplication.getInstances().setGroupchat(false);
							doRealtimeVoiceChat();
						}
					}, null);
				}

			}
		});
		/*----------------语音通话-------END------*/

		// 聊天气泡所在的ListView外面的整个根布局LinearLayout
		layoutChattingRoot = this.findViewById(R.id.chatting_list_view_rootLL);
		// “加号”功能面板，处于输入部分布局的底部，封装成一个FrameLayout
		layoutbottomContent = this.findViewById(R.id.chatting_list_view_bottomContentFL);
		// 气泡展现主界面
		listView = (ListView)this.findViewById(R.id.chatting_list_view_listView);

		// The small progress bar sits in a list header. On Android versions before 4.4,
		// addHeaderView must run before setAdapter, which happens in initListViewAndAdapter below.
		loadLayout = new LinearLayout(this);
		loadLayout.setGravity(Gravity.CENTER);
		loadInfo = new ProgressBar(this,null,android.R.attr.progressBarStyleSmall);
		loadLayout.addView(loadInfo, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(loadLayout);
		listView.setOnScrollListener(this);

		// <功能和数据初始化>
		this.initListViewAndAdapter();


		// 从好友UID解析初始化昵称、头像等信息
		this.initToFriend();

		//语音通话（视频通话在这里一块）时用到
		this.realTimeVoiceWrapper = new RealTimeVoiceWrapper(this);
		// 创建实时语音“您收到一条实时视频邀请”观察者
		this.realTimeVoiceChatRequestObserver = new ObserverProvider.RealTimeVoiceChatRequestObserver(this, realTimeVoiceWrapper.getLayoutOfRealTimeVoiceOpr(), realTimeVoiceWrapper);

		// A call that came in from a notification is answered only if the screen opened within
		// 26000 ms of it. For example, 30 s later gives differenceTime 30000 > 26000, so the
		// timeout dialog is shown instead. At exactly 26000 the call is still answered.
		if(startupRealTimeVoiceBeCallingForInit) {
			long differenceTime = System.currentTimeMillis() - startupRealTimeVoiceBeCallingTimeForInit;

			// 时间差超过26秒则认为超时，此时将不响应音视频通话
			if(differenceTime > 1000 * 26){
				new AlertDialog.Builder(this)
						.setTitle($$(R.string.general_prompt))
						.setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
						.setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn), new android.content.DialogInterface.OnClickListener() {
							public void onClick(android.content.DialogInterface dialog, int which) {
								// Confirming sends the friend a plain text hint message rather
								// than joining the expired call.
								sendPlainTextMessageImpl(FriendChattingActivity.this.$$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null, 0);
							}
						})
						.setNegativeButton($$(R.string.general_cancel), null)
						.show();
			} else {
				// Acts as if an invite from this friend had just arrived, with the friend's UID as
				// the observer argument.
				if(this.realTimeVoiceChatRequestObserver != null)
					this.realTimeVoiceChatRequestObserver.update(null, friendUIDForInit);//实时语音“您收到一条实时视频邀请”观察者
			}
		}

		// <发送图片信息的FunctionsPanel封装类对象>
		this.menuWindowForSendPic = new SendImageWrapper(this, layoutChattingRoot, friendUIDForInit, Const.CHAT_TYPE_FREIDN$CHAT, 0);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A FULL_WAKE_LOCK keeps both the screen and the CPU on while it is held. Here it is only
		// created.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Rainbowchat:My Lock");
		// 加号更多功能面板：初始化完成
		this.initChatFunctionsUI();

		// 注册BroadCast
		initBroadCastReciever();
		// Last step: tells the base activity not to load data on create.
		setLoadDataOnCreate(false);
	}

}
