/*
 * Runs a one-to-one chat screen with a user who is not in the local roster. The uid, nickname and
 * max-friend count are read from the intent. initViews builds the views, the message adapter, the
 * image and "more" helpers, and then binds the provider's message list for that uid. A change to
 * that list or to a file upload refreshes the adapter. Every send action first checks the roster;
 * if the user has since become a friend, it offers a switch to the normal friend chat instead.
 * Results from child screens return through onActivityResult, which routes them by request code to
 * the matching sender.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.ArrayListObservable.UpdateDataToObserver;
import com.selsatec.android.ArrayListObservable.UpdateTypeToObserver;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.Action;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.WidgetUtils.ToastType;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TReSendHelper;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseResultConfirm;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.chat_root.utils.AvatarGetWrapper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 临时聊天（陌生人聊天）界面。
 */
public class TempChattingActivity extends DataLoadableActivity {
    /**
     * Log tag used by the result handlers below for the short-video, file and location branches.
     */
    private final static String TAG = TempChattingActivity.class.getSimpleName();

    /** 复制消息到剪切板的菜单ID */
    private final int CONTEXT_MENU_ID_COPY = 1;

    /** 聊天消息内容列表控件 */
    private ListView listView;
    /** 聊天消息列表的适配器 */
    private TempChattingListAdapter listAdapter;

    /** 文本消息输入框 */
    private EditText txtMsg;
    /** 发送图片的按钮 */
    private Button btnSendImage;
    /** 发送语音留言的按钮 */
    private Button btnSendVoice;
    /** 发送文本消息时显示的"发送"按钮（当聊天输入框中有文字的时候，显示此按钮） */
    private Button btnSend;
    /** 更多功能时显示的"+"按钮 */
    private Button btnOpenPlusFunctions;

    /** 聊天消息长按菜单弹出时所处的坐标 */
    private Point floatMenuShowPoint = new Point();

    /** 系统电源管理对象引用 */
    private PowerManager powerManager = null;
    /** 用于APP在前台运行时保持CPU和屏幕全亮的锁 */
    private WakeLock wakeLock = null;

    /** 返回按钮 */
    private Button btnBack = null;
    /** 查看对方信息的按钮 */
    private Button btnSeeGuestInfo = null;
    /** 标题上的昵称控件 */
    private TextView viewNickName;
    /** 标题上的提示文字 */
    private TextView viewTitleHint;

    /** 未读信息的提醒气球控件引用 */
    private UnreadMessageBallonWrapper unreadMessageBallonWrapper = null;

    /** 聊天界面主布局 */
    private LinearLayout layoutChattingRoot = null;
    /** 发送图片时的弹出式菜单 */
    private SendImageWrapper menuWindowForSendPic = null;
    /** 发送语音留言的对话框 */
    private SendVoiceDialog sendVoiceDialog = null;

    /**
     * Container that the "more functions" panel wrapper is built into; it must be looked up before
     * initChatFunctionsUI runs.
     */
    private FrameLayout layoutbottomContent = null;

    /**
     * "More functions" panel. Its fireChatFunctionsAction override maps ids 1 to 5 to photo,
     * camera, file, short-video and contact-card actions.
     */
    private TMoreUIWrapperX tempMoreUIWrapper = null;

    /** 聊天数据 */
    private ArrayListObservable<Message> chattingDatas = null;

    /** 聊天数据发生变化时的通知实现 */
    private Observer chattingDatasObserver = null;

    /** 【本界面打开时的意图所必信息】当前临时聊天对象的uid */
    private String tempChatUIDForInit = null;
    /** 【本界面打开时的意图所必信息】当前临时聊天对象的昵称 */
    private String tempChatFriendName = null;
    /** 【本界面打开时的意图所必信息】聊天对象的最大好友数（发送好友请求时使用） */
    private int tempChatMaxFriendForInit = 0;

    /** 负责当前客户端登录用户本人和对方头像获取的封装类 */
    private AvatarGetWrapper avatarGetWrapper = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false tells Android not to display an options menu for this screen.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this uid as the temp chat in the foreground. onPause resets it to null, so it is
        // only set while the screen is resumed.
        MyApplication.getInstance(this).getIMClientManager().setCurrentFrontTempChattingUserUID(tempChatUIDForInit);
        // 为大文件上传器设置通知者
        MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(fileStatusChangedObserver);
        // 界面处于前台时保持CPU和屏幕全亮
        wakeLock.acquire();

        // 界面resume后把对应于当前聊天对象UID的未读数清0
        MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().resetFlagNum(8, tempChatUIDForInit, 0, true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Undoes both registrations from onResume, so upload status callbacks stop reaching this
        // adapter while the screen is in the background.
        MyApplication.getInstance(this).getIMClientManager().setCurrentFrontTempChattingUserUID(null);
        MyApplication.getInstance(this).getBigFileUploadManager().setFileStatusChangedObserver(null);
        // 界面不再处于前台时，释放保持CPU和屏幕全亮的锁
        wakeLock.release();
        // The voice dialog is created lazily on first use, so it may still be null here. It is
        // only hidden, so it can be shown again after resume.
        if (this.sendVoiceDialog != null) {
            this.sendVoiceDialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // 释放聊天界面头像
        avatarGetWrapper.releaseAvatarBitmap();
        if (this.sendVoiceDialog != null) {
            this.sendVoiceDialog.dismiss();
        }
        if (this.listAdapter != null) {
            this.listAdapter.forParentDestraoy(false);
        }
        // Detaches the message-list observer so later changes to the provider's list no longer
        // call into this destroyed screen.
        deInitToGuest(tempChatUIDForInit);

        super.onDestroy();
    }

    @Override
    protected void initDataFromIntent() {
        Intent in = getIntent();
        // The parsed list is positional: index 0 is the uid, 1 the nickname, 2 the max-friend
        // count. The Integer at index 2 is unboxed, so a null there throws NullPointerException.
        ArrayList<Object> dataArr = IntentFactory.parseTempChatIntent(in);
        this.tempChatUIDForInit = (String) dataArr.get(0);
        this.tempChatFriendName = (String) dataArr.get(1);
        this.tempChatMaxFriendForInit = (Integer) dataArr.get(2);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.temp_chatting_list_view);

        this.txtMsg = (EditText)this.findViewById(R.id.temp_chatting_list_view_msgEdit);
        this.btnSendImage = (Button)this.findViewById(R.id.temp_chatting_list_view_sendImgBtn);
        this.btnSendVoice = (Button)this.findViewById(R.id.temp_chatting_list_view_sendVoiceBtn);
        this.btnSend = (Button)this.findViewById(R.id.temp_chatting_list_view_sendBtn);
        this.btnOpenPlusFunctions = (Button)this.findViewById(R.id.temp_chatting_list_view_plusBtn);

        this.viewNickName = (TextView)this.findViewById(R.id.temp_chatting_list_view_nickNameView);
        this.btnBack = (Button)this.findViewById(R.id.temp_chatting_list_view_backBtn);
        this.btnSeeGuestInfo = (Button)this.findViewById(R.id.temp_chatting_list_view_seeMoreBtn);
        this.viewTitleHint = (TextView)this.findViewById(R.id.temp_chatting_list_view_titleHintView);

        // 本地用户自已和对方的头像初始化
        this.avatarGetWrapper = new AvatarGetWrapper(this, tempChatUIDForInit);
        // Avatars are loaded before the adapter is built, because the adapter reads them through
        // getLocalAvatarBitmap and getFriendAvatarBitmap.
        this.avatarGetWrapper.refreshAvatar(false);

        this.listView = (ListView) findViewById(R.id.temp_chatting_list_view_listView);
        // Must come before initToGuest, which uses listAdapter straight away to bind data and
        // scroll.
        initListViewAndAdapter();

        this.layoutChattingRoot = (LinearLayout) findViewById(R.id.chatting_list_view_rootLL);

        // Photo picking and camera capture for this uid go through this wrapper. Its results come
        // back to onActivityResult under request codes 1001 and 1002.
        this.menuWindowForSendPic = new SendImageWrapper(this, this.layoutChattingRoot,
                tempChatUIDForInit, Const.CHAT_TYPE_GUEST$CHAT,
                0);

        // 更多功能按钮界面的初始化
        this.layoutbottomContent = (FrameLayout) findViewById(R.id.temp_chatting_list_view_bottomContentFL);
        initChatFunctionsUI();

        // 初始化聊天界面
        initToGuest();

        // 保持CPU运行和屏幕全亮的锁
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the CPU running and the screen fully bright while held. It is only
        // acquired in onResume, so creating it here leaves nothing held yet.
        this.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "RainbowChat:MyLockTempchat");

        // 不在界面创建时自动加载数据
        this.setLoadDataOnCreate(false);
    }

    @Override
    protected void initListeners() {
        // One listener is shared by the nickname, the title hint and the info button, so all three
        // open the same profile query for this uid.
        OnClickListener queryListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                new QueryFriendInfo(TempChattingActivity.this).execute(tempChatUIDForInit, 2);
            }
        };
        this.viewNickName.setOnClickListener(queryListener);
        this.viewTitleHint.setOnClickListener(queryListener);
        this.btnSeeGuestInfo.setOnClickListener(queryListener);

		/* 图片发送按钮被按监听代码实现：主要逻辑是弹出图片操作小菜单 */
        btnSendImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 看看对方是否已经是本人好友了
                if (checkIsMyFriend()) {
                    return;
                }

                listAdapter.showLastItem();
                menuWindowForSendPic.showChoice();
            }
        });

		/* 录制语音留言发送按钮被按监听代码实现：主要逻辑是弹出“录制语音留言”小对话框  */
        btnSendVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 看看对方是否已经是本人好友了
                if (checkIsMyFriend()) {
                    return;
                }

                // The voice dialog is built only after RECORD_AUDIO is handled and is then reused
                // on later taps. The list scrolls to the newest row first, so the dialog does not
                // hide it.
                PermissionManager.requestPermission_RECORD_AUDIO(TempChattingActivity.this,
                        new Observer() {
                            @Override
                            public void update(Observable arg0, Object arg1) {
                                listAdapter.showLastItem();

                                if (sendVoiceDialog == null) {
                                    sendVoiceDialog = new SendVoiceDialog(TempChattingActivity.this, tempChatUIDForInit, Const.CHAT_TYPE_GUEST$CHAT, 0);
                                }
                                sendVoiceDialog.show();
                            }
                        }, null);
            }
        });

		/* 文本消息发送按钮被点后的处理逻辑 */
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 看看对方是否已经是本人好友了
                if (checkIsMyFriend()) {
                    return;
                }

                // The text is read from txtMsg inside sendPlainTextMessage. This observer clears
                // the box once TMessageHelper calls it back.
                sendPlainTextMessage(new Observer() {
                    @Override
                    public void update(Observable arg0, Object arg1) {
                        txtMsg.setText("");
                    }
                });
            }
        });

        this.btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sends an add-friend request with the nickname and max-friend count taken from the
        // launching intent.
        OnClickListener addFriendListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendInfoActivity.sendAddFriendRequestWidthDialog(TempChattingActivity.this, tempChatUIDForInit, tempChatFriendName, tempChatMaxFriendForInit);
            }
        };
        Button btnGotoAddFriend = (Button)this.findViewById(R.id.temp_chatting_list_view_hint_addFriendBtn);
        btnGotoAddFriend.setOnClickListener(addFriendListener);

        this.initChatFunctionsLisnter();

        // The long-press menu is shown at floatMenuShowPoint, which dispatchTouchEvent filled from
        // the last ACTION_DOWN. The press position therefore decides where the menu appears.
        this.listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int location, long id) {
                // Guards against positions outside the adapter's data, for example header or
                // footer rows.
                if (listAdapter.checkIndexValid(location)) {
                    final Message msgEntity = (Message) listAdapter.getListData().get(location);
                    if (msgEntity != null) {
                        final ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();
                        // 只有文本消息才有“复制到剪切板”功能
                        if (msgEntity.getMsgType() == 0) {
                            MenuItem copyToClipborad = new MenuItem().setItem("复制内容").setItemActionId(CONTEXT_MENU_ID_COPY);
                            menuItemList.add(copyToClipborad);
                        }

                        final FloatMenu floatMenu = new FloatMenu(TempChattingActivity.this);
                        floatMenu.items(menuItemList);
                        floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {

                            @Override
                            public void onClick(View view, int index) {
                                // The index refers into menuItemList because that same list was
                                // passed to items(). Clicking the first entry of a type-0 message
                                // yields index 0, which is the copy item.
                                MenuItem mi = menuItemList.get(index);
                                if (mi != null) {
                                    // 复制到剪切板
                                    if (mi.getItemActionId() == CONTEXT_MENU_ID_COPY) {
                                        ToolKits.copyTextToClipborad(TempChattingActivity.this, msgEntity.getText());
                                        WidgetUtils.showToast(TempChattingActivity.this, $$(R.string.copy_successful), ToastType.OK);
                                    }
                                }
                            }
                        });
                        floatMenu.show(floatMenuShowPoint, 0);
                    }
                }
                // Returning true consumes the long press, so the ListView does not also fire a
                // normal item click for it.
                return true;
            }
        });
    }

    /**
     * 初始化聊天列表及其适配器。
     */
    private void initListViewAndAdapter() {
        // Keeps any existing list. Otherwise it creates an empty placeholder so getChattingDatas
        // never returns null before initToGuest swaps in the provider's list.
        if (this.chattingDatas == null) {
            this.chattingDatas = new ArrayListObservable<Message>();
        }

        // Tapping the unread balloon scrolls to the newest message. Reaching the bottom then calls
        // onScrollToBottom, which clears the balloon's count.
        this.unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.temp_chatting_list_view_unreadBallonBtn) {
            @Override
            protected void fireOnClickBallon() {
                if (listAdapter != null) {
                    listAdapter.showLastItem();
                }
            }
        };

        this.listAdapter = new TempChattingListAdapter(this, listView, tempChatUIDForInit);
        this.listView.setAdapter(listAdapter);
    }

    /** 更多功能面板的初始化 */
    private void initChatFunctionsUI() {
        // The wrapper is created inside layoutbottomContent. Every function id goes through the
        // roster check before anything starts.
        this.tempMoreUIWrapper = new TMoreUIWrapperX(this, layoutbottomContent) {
            @Override
            protected void fireChatFunctionsAction(int functionId) {
                // 看看对方是否已经是本人好友了
                if (checkIsMyFriend()) {
                    return;
                }

                // Each known id starts its action and then hides the panel; any id outside 1 to 5
                // does nothing. For example, id 4 requests camera and audio permission, then
                // starts the recorder with code 1005, which onActivityResult handles.
                switch (functionId) {
                    case 1: {
                        menuWindowForSendPic.doChoosePhoto();
                        this.hide();
                        break;
                    }
                    case 2: {
                        menuWindowForSendPic.doTakePhoto();
                        this.hide();
                        break;
                    }
                    case 3: {
                        // 打开文件选择器
                        SendFileHelper.openFileChooser(TempChattingActivity.this);

                        this.hide();
                        break;
                    }
                    case 4: {
                        PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(TempChattingActivity.this,
                                new Observer() {
                                    @Override
                                    public void update(Observable arg0, Object arg1) {
                                        startActivityForResult(IntentFactory.createShortVideoRecordActivityIntent(TempChattingActivity.this)
                                                , 1005);
                                    }
                                }, null);

                        this.hide();
                        break;
                    }
                    case 5: {
                        Intent intent = IntentFactory.createUserChooseActivityIntent(TempChattingActivity.this, 0, Const.CHAT_TYPE_GUEST$CHAT, tempChatUIDForInit);
                        // The picked contact comes back under request code 1010 as the
                        // "selected_user" extra.
                        startActivityForResult(intent, 1010);

                        this.hide();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    private void initChatFunctionsLisnter() {
        // 打开更多按钮，显示更多功能
        this.btnOpenPlusFunctions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开后立即隐藏输入法
                ToolKits.hideInputMethod(TempChattingActivity.this, txtMsg);

                // The keyboard is hidden before the panel is toggled through auto(), so the two do
                // not compete for the bottom of the screen.
                tempMoreUIWrapper.auto();

                // 切换更多面板后列表显示最新消息
                listAdapter.showLastItem();
            }
        });

        // 消息输入框被点击事件
        this.txtMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 列表显示最新消息
                listAdapter.showLastItem();

                // 输入框被点击后会弹出键盘，此处先隐藏更多功能面板
                tempMoreUIWrapper.hide();
            }
        });

        // 文本消息输入框获得焦点后自动隐藏更多功能面板
        this.txtMsg.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tempMoreUIWrapper.hide();
                }
            }
        });

        // 文本消息输入框变化监听（当存在文字时，显示"发送"按钮，否则显示出"更多"按钮）
        this.txtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three callbacks run the same check, so the buttons track the text at every
                // stage of an edit.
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

            // Exactly one of Send and "+" is visible at any time. Typing "a" shows Send and hides
            // "+"; deleting back to "" reverses that.
            private void autoSwitchSendAndPlusBtn() {
                String txt = txtMsg.getText().toString();
                if (txt == null || txt.length() <= 0) {
                    btnSend.setVisibility(View.GONE);
                    btnOpenPlusFunctions.setVisibility(View.VISIBLE);
                } else {
                    btnSend.setVisibility(View.VISIBLE);
                    btnOpenPlusFunctions.setVisibility(View.GONE);
                }
            }
        });

        // ListView 触摸事件
        this.listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN, UP and MOVE close the keyboard and the panel. Other actions, such as
                // CANCEL, pass through untouched.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE: {
                        // 用户在触控聊天信息列表区域后也自动隐藏输入法和"更多功能"面板
                        ToolKits.hideInputMethod(TempChattingActivity.this, txtMsg);

                        tempMoreUIWrapper.hide();

                        break;
                    }
                }

                // 返回false，不影响listview的长按等事件
                return false;
            }
        });
    }

    /**
     * 初始化陌生人的聊天界面。
     */
    private void initToGuest() {
        // 标题上显示对方昵称
        this.viewNickName.setText(this.tempChatFriendName);

        /**
         * 聊天数据变化时刷新本界面的UI
         */
        this.chattingDatasObserver = new Observer() {
            @Override
            public void update(Observable o, Object obj) {
                // The adapter is refreshed on every change. The branches below only decide whether
                // to scroll or to count an unread message.
                listAdapter.notifyDataSetChanged();
                if (obj != null) {
                    UpdateDataToObserver ud = (UpdateDataToObserver) obj;
                    // 自已发出消息后要显示最新的消息
                    if (ud.getExtraData() != null && ((Message) ud.getExtraData()).isOutgoing()) {
                        if (listAdapter != null) {
                            listAdapter.showLastItem();
                        }
                    } else {
                        // An incoming change scrolls only when the newest row is already on
                        // screen, so reading older messages is not interrupted.
                        if (listAdapter.isLastItemVisible()) {
                            if (listAdapter != null) {
                                listAdapter.showLastItem();
                            }
                        } else {
                            // 最后一条不可见时，新增消息只累加“气球”上的未读数
                            if (ud != null && ud.getUpdateType() == UpdateTypeToObserver.add && unreadMessageBallonWrapper != null) {
                                unreadMessageBallonWrapper.addUnreadCount(1);
                            }
                        }
                    }
                }

            }
        };
        // Replaces the placeholder list from initListViewAndAdapter with the provider's list for
        // this uid. getChattingDatas returns this field, so the adapter sees the swap.
        this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, this.tempChatUIDForInit, 0);
        this.chattingDatas.addObserver(chattingDatasObserver);
        // The adapter gets the underlying data list, while the observer sits on the observable
        // wrapper. Rows reflect changes once notifyDataSetChanged runs.
        this.listAdapter.setListData(this.chattingDatas.getDataList());
        this.listAdapter.notifyDataSetChanged();
        this.listAdapter.showLastItem();
    }

    /** 文件的发送状态发生变化时的回调代理 */
    private Observer fileStatusChangedObserver = createFileStatusChangedObserver();

    /**
     * 创建文件的发送状态发生变化时的回调代理对象，状态变化时刷新列表。
     */
    private Observer createFileStatusChangedObserver() {
        // listAdapter is read when update runs, not when the observer is created. Building it
        // during field setup, before initViews, is fine because it is only registered between
        // onResume and onPause.
        return new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                listAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the provider's list for the uid again and removes the observer from it. Removal is
     * skipped if the provider returns null or initToGuest never created the observer.
     */
    private void deInitToGuest(String other_uid) {
        this.chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this, other_uid, 0);
        if (this.chattingDatas != null && this.chattingDatasObserver != null)
            this.chattingDatas.removeObserver(this.chattingDatasObserver);
    }

    /**
     * Data loading on create is switched off in initViews, and this returns no server data.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    /**
     * Nothing to render, because queryData produces no result for this screen.
     */
    @Override
    protected void refreshToView(Object obj) {

    }

    /**
     * 发送文本消息
     */
    protected void sendPlainTextMessage(Observer observer) {
        // Uses the whole current contents of the input box as the message body.
        sendPlainTextMessage(this.txtMsg.getText().toString(), observer);
    }

    /**
     * 发送文本消息
     *
     * @param toSayContent
     */
    public void sendPlainTextMessage(String toSayContent, Observer observer) {
        // Sends asynchronously to this uid with the nickname. The observer is handed on to
        // TMessageHelper, which decides when to call it.
        TMessageHelper.sendPlainTextMessageAsync(this, tempChatUIDForInit, tempChatFriendName, toSayContent, observer);
    }

    /**
     * 检查当前临时聊天对象是否已经是本人好友（如果是，则提示并引导本人跳转到好友聊天界面）。
     *
     * @return true表示对方已是本人好友，不需要继续本次操作，否则返回false
     */
    private boolean checkIsMyFriend() {
        // 看看对方是否已经是本人好友了
        if (isMyFriend()) {
            // The keyboard is closed first so it does not cover the confirmation dialog.
            ToolKits.hideInputMethod(this, this.txtMsg);

            WidgetUtils.areYouSure(this
                    , MessageFormat.format($$(R.string.temp_chat_has_already_be_friend_confirm), this.tempChatFriendName)
                    , $$(R.string.temp_chat_has_already_be_friend_confirm_title)
                    , new Action() {
                        @Override
                        public void actionPerformed(Object param) {
                            // Confirming opens the friend chat and finishes this screen.
                            // Cancelling does nothing, so the user stays here.
                            gotoFriendChatting();
                            TempChattingActivity.this.finish();
                        }
                    }
                    , null);
        } else {
            return false;
        }
        // Returns true whenever the user is a friend, whatever the answer to the dialog, so
        // callers always abort their action.
        return true;
    }

    /**
     * 看看是否是已经是本人好友。
     */
    private boolean isMyFriend() {
        // The answer comes from the roster held by the IM client manager at call time, so a
        // friendship made during this chat is picked up on the next send.
        return MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().isUserInRoster(this.tempChatUIDForInit);
    }

    /**
     * 跳转到正常的【好友聊天】界面。
     */
    private void gotoFriendChatting() {
        // Opens the regular chat screen for the same uid. The caller in checkIsMyFriend finishes
        // this screen right after.
        startActivity(IntentFactory.createChatIntent(this, this.tempChatUIDForInit, null, ""));
    }

    /**
     * This runs before any child view sees the event. Each ACTION_DOWN therefore stores the raw
     * screen position that the long-press menu uses; a press at (320, 900) shows the menu at (320,
     * 900).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.floatMenuShowPoint.x = (int) ev.getRawX();
            this.floatMenuShowPoint.y = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 and 1002 go to the image wrapper, 1005 is short video, 1004 a picked file, 1010 a
        // contact card and 1012 a location. Any other code is ignored after the superclass call.
        if (requestCode == 1001 || requestCode == 1002) {
            this.menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1005) {
            // 短视频录制的回调处理
            if (data != null) {
                // The extras default to 0 ms and false when missing, so a result without
                // "duration" still sends, with a duration of 0.
                String videoOutPath = data.getStringExtra("path");
                long duration = data.getLongExtra("duration", 0);
                boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);

                Log.i(TAG, "【短视频录制完成回调】录制完成(时长：" + duration + "ms)，存放路径为：" + videoOutPath);

                // 真正的发送逻辑执行开始
                SendShortVideoProcessor processor = new SendShortVideoProcessor(
                        TempChattingActivity.this
                        , Const.CHAT_TYPE_GUEST$CHAT
                        , tempChatUIDForInit
                        , tempChatFriendName
                        , videoOutPath
                        , duration
                        , reachedMaxRecordTime
                        , 0
                        , 0);
                processor.doSend();
            } else {
                Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
            }
        } else if (requestCode == 1004) {
            // 【发送】文件选择器的回调
            if (data != null) {
                // Only the first path is sent. If three files come back, only paths.get(0) goes
                // out, and an empty or missing list sends nothing.
                List<String> paths = data.getStringArrayListExtra("paths");
                if (paths != null && paths.size() > 0) {
                    Log.i(TAG, "【文件选择】选中了发送的文件" + paths.get(0));

                    // 真正的发送逻辑执行开始
                    SendFileProcessor processor = new SendFileProcessor(TempChattingActivity.this
                            , Const.CHAT_TYPE_GUEST$CHAT
                            , tempChatUIDForInit
                            , tempChatFriendName
                            , paths.get(0)
                            , 0);
                    processor.doSend();
                }
            } else {
                Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
            }
        } else if (requestCode == 1010) {
            // 【选择名片】发送
            if (data != null) {
                // The chosen contact is shown in a confirmation dialog built around this chat's
                // nickname and uid; sending happens in doClickOK.
                ContactMeta ui = (ContactMeta) data.getSerializableExtra("selected_user");
                new UserChooseResultConfirm(TempChattingActivity.this, this.tempChatFriendName, tempChatUIDForInit, ui) {
                    @Override
                    protected void loadHeadIcon(ImageView iv) {
                        // The dialog shows the temp chat user's cached avatar at 90 by 90.
                        new ShowUserAvatar(TempChattingActivity.this, TempChattingActivity.this.tempChatUIDForInit, iv, true, 90, 90, 1).showCahedAvatar();
                    }

                    @Override
                    protected void doClickOK(String toSayContent) {
                        // The optional note is sent as a separate text message from this callback,
                        // so it follows the contact card; an empty note is skipped.
                        Observer sendMsgObserver = new Observer() {
                            @Override
                            public void update(Observable o, Object arg) {
                                if (!CommonUtils.isStringEmpty(toSayContent, true)) {
                                    TMessageHelper.sendPlainTextMessageAsync(TempChattingActivity.this
                                            , TempChattingActivity.this.tempChatUIDForInit
                                            , TempChattingActivity.this.tempChatFriendName, toSayContent, null);
                                }
                            }
                        };

                        // 真正发消息处理的逻辑
                        TMessageHelper.sendContactMessageAsync(TempChattingActivity.this, TempChattingActivity.this.tempChatUIDForInit
                                , TempChattingActivity.this.tempChatFriendName, ui, sendMsgObserver);
                    }

                    @Override
                    protected void afterClickOK(EditText et) {
                        ToolKits.hideInputMethod(TempChattingActivity.this, et);
                        // Scrolls to the newest row so the card just sent is visible.
                        listAdapter.showLastItem();
                    }

                    @Override
                    protected void doClickCancel(EditText et) {
                        ToolKits.hideInputMethod(TempChattingActivity.this, et);
                    }
                };
            }
        } else if (requestCode == 1012) {
            // 【选择地理位置消息】发送
            if (data != null) {
                // A missing location object shows a prompt instead of sending. A null Intent skips
                // the branch without any message.
                LocationMeta lm = (LocationMeta) data.getSerializableExtra("selected_location");
                if (lm != null) {
                    Log.d(TAG, "【陌生人聊天】马上发出位置消息指令：-> " + lm.getLocationTitle() + " ," + lm.getLocationContent() + " ,经度：" + lm.getLongitude() + "，纬度：" + lm.getLatitude() + ", 图片：" + lm.getPrewviewImgFileName());

                    TMessageHelper.sendLocationMessageAsync(TempChattingActivity.this, tempChatUIDForInit, tempChatFriendName, lm, null);
                } else {
                    WidgetUtils.showWithDialog(TempChattingActivity.this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
                }
            }
        }
    }


    /********************************************************************************************************/

    /**
     * 临时聊天消息列表的适配器实现。
     */
    private class TempChattingListAdapter extends AbstractChattingListAdapter {
        /**
         * Binds the shared chat-list behaviour to this screen's uid. The remaining constructor
         * arguments are passed as fixed values.
         */
        public TempChattingListAdapter(Activity context, ListView listView, String chattingUserUid) {
            super(context, listView, chattingUserUid, null, true, 0, 0);
        }

        @Override
        protected void sendImageOrVoiceMessageAsyncImpl(int msgType, boolean needResendFromTop, String fileName, String fingerPrint) {

            // Nothing is sent unless needResendFromTop is true. Type 1 goes out as an image, type 2 as
            // voice, and any other type is ignored.
            if (needResendFromTop) {
                if (msgType == 1) {
                    TMessageHelper.sendImageMessageAsync((Activity) this.context, tempChatUIDForInit, tempChatFriendName, fileName, fingerPrint, null);
                } else if (msgType == 2) {
                    TMessageHelper.sendVoiceMessageAsync((Activity) this.context, tempChatUIDForInit, tempChatFriendName, fileName, fingerPrint, null);
                }
            }
        }

        /**
         * Returns the outer field at call time, so the adapter follows the swap from the
         * placeholder list to the provider's list in initToGuest.
         */
        @Override
        protected ArrayListObservable<Message> getChattingDatas() {
            return chattingDatas;
        }

        @Override
        protected Bitmap getLocalAvatarBitmap() {
            // Both avatars come from avatarGetWrapper, whose bitmaps are released in onDestroy.
            return avatarGetWrapper.getLocalAvatarBitmap();
        }

        @Override
        protected Bitmap getFriendAvatarBitmap() {
            return avatarGetWrapper.getFriendAvatarBitmap();
        }

        /**
         * A long press on an avatar does nothing in this chat.
         */
        @Override
        protected void HeadOnLongClick(int position, String name, String senderId) {
        }

        @Override
        protected void onScrollToBottom() {
            // Called when the list reaches its last row, which clears the balloon counted up by
            // the chat-data observer.
            if (unreadMessageBallonWrapper != null) {
                unreadMessageBallonWrapper.resetUnreadCount();
            }
        }

        @Override
        protected void reSendImpl(Message msgEntity, int position) {
            // Resending goes through TReSendHelper with this chat's uid and nickname, the same
            // target used for first sends.
            TReSendHelper.reSend((Activity) this.context, msgEntity, tempChatUIDForInit, tempChatFriendName);
        }
    }
}
