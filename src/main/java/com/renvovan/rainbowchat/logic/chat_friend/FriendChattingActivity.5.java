package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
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
import com.selsatec.android.DataLoadableActivity;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.collectDB;
import com.renvovan.rainbowchat.emoji.UI.CollectAdapter;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.emoji.UI.LotteiAdapter;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperX;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.renvovan.rainbowchat.webrtc.voip.CallSingleActivity;
import com.renvovan.rainbowchat.webrtc.voip.VoipEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;
import org.litepal.LitePal;

/**
 * 好友间聊天界面。
 */
public class FriendChattingActivity extends DataLoadableActivity implements AbsListView.OnScrollListener
{
    private static final String TAG;
    public static KJChatKeyboard box;//表情、工具箱、文本键布局控件
    private boolean face;
    private CollectAdapter collectAdapter;
    private Context context;

    //** 本地用户信息（本Activity中用于存放自己的昵称 和 uid）
    private RosterElementEntity1 localUserInfo = null;

    /** 聊天的好友数据对象 */
    private FriendInfo friendRee;



    /** “更多”界面的UI包装对象 */
    private MoreUIWrapperX moreUIWrapper;
    private Button btnOpenPlusFunctions;

    /** 软键盘上的发送按钮 */
    private Button btnSend;

    private ListView listView;
    private FriendChattingListAdapter listAdapter;

    // 用于初始化数据的好友uid
    private String friendUIDForInit;
    /** 礼物面板 */
    private GiftsToolsPopupWindow giftsToolsPopupWindow;

    // 本Activity中用于接收到位置消息地图预览图创建成功后的广播
    private BroadcastReceiver locationMsgPreviewImgUploadedBR;

    //features for views下，自定义表情、工具箱、文本键布局控件监听事件
    private void initChatFunctionsLisnter() {
        try {
            // Asset file names under "lottie" are both the grid items and the message body. The
            // list is final because the click listener below indexes it by position.
            final List<String> Item= Arrays.asList(getAssets().list("lottie"));
            GridLayoutManager manager = new GridLayoutManager(this, 4);
            box.getRy_lottei().setLayoutManager(manager);

            LotteiAdapter adapter =new LotteiAdapter(FriendChattingActivity.this, Item);
            box.getRy_lottei().setAdapter(adapter);
            adapter.setOnItemClickLisenter(new LocationOnItemClickLisenter() {
                @Override
                public void onItemClick(int position) {
                    if (ToolKits.isFastClick()){
                        String item=Item.get(position);
                        // 以表情消息的类型发送所选表情
                        sendPlainTextMessageImpl(item, new Observer() {
                            @Override
                            public void update(Observable o, Object arg) {
                                moreUIWrapper.hide();
                            }
                        }, 9);
                    }
                }
            });
            // The collect panel is wired only when the local account is known. Without it the
            // collect grid has no adapter or listener.
            if (localUserInfo != null && localUserInfo.getUserAccount() != null) {
                List<collectDB> collectDbs = LitePal.where("userAccount = ?", localUserInfo.getUserAccount())
                        .find(collectDB.class);
                // A null or empty query result becomes an empty list, so the adapter always gets a
                // non-null list.
                if (collectDbs==null|| collectDbs.size()<=0){
                    collectDbs=new ArrayList<>();
                }
                GridLayoutManager manager1 = new GridLayoutManager(FriendChattingActivity.this, 4);
                box.getRy_collect().setLayoutManager(manager1);

                collectAdapter =new CollectAdapter(FriendChattingActivity.this, collectDbs);
                box.getRy_collect().setAdapter(collectAdapter);
                collectAdapter.setOnItemClickLisenter(new LocationOnItemClickLisenter() {
                    @Override
                    public void onItemClick(int position) {
                        if (ToolKits.isFastClick()){
                            // The list is queried again on every click rather than reusing the
                            // list given to the adapter, so the position is checked against
                            // current rows. If rows were removed since the adapter was built, a
                            // position at or past the new size is ignored.
                            List<collectDB> collectDbs = LitePal.where("userAccount = ?", localUserInfo.getUserAccount())
                                    .find(collectDB.class);
                            if (collectDbs!=null && collectDbs.size()>0 &&position<collectDbs.size()){
                                collectDB collectDb=collectDbs.get(position);
                                MessageHelper.sendImageMessageAsync((Activity) context, friendUIDForInit, collectDb.getFile(), Protocal.genFingerPrint(), null, 0);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // This catch covers the asset listing and the database query. The listeners below sit
            // outside the try, so they are still installed when these steps fail.
            Log.e(TAG,e.getMessage());
        }
        // 工具箱键事件处理
        btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.e(TAG, "BOX:* \"+\"号按钮事件处理");
                com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, box.getEditTextBox());
                // 如果需要显示时，则让它们在文本键盘工具条的下方
                box.getRelativeLayoutBox().setVisibility(View.GONE);
                // 显示“更多”界面
                moreUIWrapper.auto();

                // After the "more" panel opens, the list scrolls so the newest message stays
                // visible.
                listAdapter.showLastItem();
            }
        });

        // 输入文本框时事件处理
        box.getEditTextBox().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.e(TAG, "BOX:输入文本框时");
                // 刷新最后一条显示在list面板中
                listAdapter.showLastItem();
                // 隐藏“更多”界面（减少界面布局时的跳动）
                moreUIWrapper.hide();
                // 隐藏工具箱、文本键布局
                box.getRelativeLayoutBox().setVisibility(View.GONE);
            }
        });
        //表情按钮事件处理
        box.getButtonBox().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // face tracks only clicks on this button. One click shows the emoji area and the
                // next hides it; both close the input method and scroll to the last item.
                if(face==false) {
                    face=true;
                    com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, box.getEditTextBox());
                    // 隐藏“更多”界面
                    moreUIWrapper.hide();
                    // 如果需要显示时，则让它们在文本键盘工具条的下方
                    box.getRelativeLayoutBox().setVisibility(View.VISIBLE);
                    // 刷新最后一条显示在list面板中
                    listAdapter.showLastItem();
                }else {
                    face=false;
                    com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, box.getEditTextBox());
                    // 隐藏工具箱、文本键布局
                    box.getRelativeLayoutBox().setVisibility(View.GONE);
                    // 刷新最后一条显示在list面板中
                    listAdapter.showLastItem();
                }
            }});

        //默认表情键盘上 撤退按钮事件处理
        ToolKits.fastClickChecked(box.getRl_canclebq(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 模拟删除回退键
                KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                box.getEditTextBox().onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                box.getEditTextBox().onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);
            }
        });

        //默认表情键盘上 发送按钮事件处理
        ToolKits.fastClickChecked(box.getRl_sendbq(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same 800-character trimmed check that doSendTextMessage repeats, so
                // the toast appears before any send is attempted.
                int mlgth= box.getEditTextBox().getText().toString().trim().length();
                if(mlgth>800){
                    Toast.makeText(FriendChattingActivity.this,getResources().getString(R.string.box_text_limit) , Toast.LENGTH_LONG).show();
                    return;
                }else {
                    doSendTextMessage();//默认表情键盘上 发送按钮事件处理
                }
            }
        });

        // 文本输入框处理逻辑
        box.getEditTextBox().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean fcused)
            {
                if(fcused) {
                    // 隐藏“更多”界面
                    moreUIWrapper.hide();
                    // 隐藏工具箱、文本键布局
                    box.getRelativeLayoutBox().setVisibility(View.GONE);
                    // 刷新最后一条显示在list面板中
                    listAdapter.showLastItem();
                }
            }
        });
        //文本输入框内容变化后的处理两种发送和更多功能按钮只出现一个的逻辑
        // 监听输入框内容的变化，自动显示“发送”、隐藏“...”
        box.getEditTextBox().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                autoSwitchSendAndPlusBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count
                    , int after) {
                autoSwitchSendAndPlusBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {
                autoSwitchSendAndPlusBtn();
            }

            // This reads the box's current text instead of the callback's argument. It is called
            // from all three callbacks, so the buttons end in the right state after every edit.
            private void autoSwitchSendAndPlusBtn() {
                String chatText = box.getEditTextBox().getText().toString();
                // This checks untrimmed length, so whitespace alone shows the send button.
                // doSendTextMessage then sends nothing for such text.
                if (chatText != null && chatText.length() > 0) {
                    btnSend.setVisibility(View.VISIBLE);
                    btnOpenPlusFunctions.setVisibility(View.GONE);
                } else {
                    btnSend.setVisibility(View.GONE);
                    btnOpenPlusFunctions.setVisibility(View.VISIBLE);
                }
            }
        });

        // 表情界面"默认"按钮按钮事件处理
        ToolKits.fastClickChecked(box.getRl_moren(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler sets all three backgrounds and all five visibilities, so the
                // tabs stay mutually exclusive whatever order they are clicked in. The send and
                // back-delete buttons show only on the default page.
                box.getRl_moren().setBackgroundResource(R.drawable.emojibg);
                box.getRl_moren1().setBackgroundResource(R.color.white);
                box.getRl_moren2().setBackgroundResource(R.color.white);
                box.getRy_lottei().setVisibility(View.GONE);
                box.getRy_collect().setVisibility(View.GONE);
                box.getmPagerFaceCagetory().setVisibility(View.VISIBLE);
                box.getRl_sendbq().setVisibility(View.VISIBLE);
                box.getRl_canclebq().setVisibility(View.VISIBLE);
            }
        });

        // 表情界面"洛天依"按钮按钮事件处理
        ToolKits.fastClickChecked(box.getRl_moren1(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box.getRl_moren1().setBackgroundResource(R.drawable.emojibg);
                box.getRl_moren().setBackgroundResource(R.color.white);
                box.getRl_moren2().setBackgroundResource(R.color.white);
                box.getRy_lottei().setVisibility(View.VISIBLE);
                box.getRy_collect().setVisibility(View.GONE);
                box.getmPagerFaceCagetory().setVisibility(View.GONE);
                box.getRl_sendbq().setVisibility(View.GONE);
                box.getRl_canclebq().setVisibility(View.GONE);
            }
        });

        // 表情界面添加洋葱按钮按钮事件处理
        ToolKits.fastClickChecked(box.getRl_moren2(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box.getRl_moren2().setBackgroundResource(R.drawable.emojibg);
                box.getRl_moren().setBackgroundResource(R.color.white);
                box.getRl_moren1().setBackgroundResource(R.color.white);
                box.getRy_lottei().setVisibility(View.GONE);
                box.getRy_collect().setVisibility(View.VISIBLE);
                box.getmPagerFaceCagetory().setVisibility(View.GONE);
                box.getRl_sendbq().setVisibility(View.GONE);
                box.getRl_canclebq().setVisibility(View.GONE);
            }
        });

        // 聊天消息列表的触摸监听事件
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down, up and move all close the input method and the bottom panels. Returning
                // false leaves the event to the list, so scrolling and item clicks still work.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        com.selsatec.android.ToolKits.hideInputMethod(FriendChattingActivity.this, box.getEditTextBox());
                        moreUIWrapper.hide();
                        //隐藏所有 底部布局 默认选中默认表情按钮
                        box.hideLayout();
                        break;
                }
                return false;
            }
        });
    }

    // 注册广播接收器
    protected void initBroadCastReciever()
    {
        // 收到位置消息地图预览图创建成功后的通知提醒
        BroadcastToolKits.locationMsgPreviewImgUploaded_REGISTER(this,locationMsgPreviewImgUploadedBR = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String fname = intent.getStringExtra("fname");
                Log.i(TAG, "【好友聊天界面-收到位置消息地图预览图" + fname +"保存完成的通知！】");
                // The whole list is refreshed whatever file arrived. fname is used only for the
                // log.
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps friend online and offline notices to status 1 and 0 on the screen.
     */
    private Observer createFriendsLiveStatusChangeObs() {
        return new ObserverProvider.FriendLiveStatusChangeObs()
        {
            /** 好友上线时要触发的事 */
            @Override
            protected void fireOnline(String friendUid, String friendNickName)
            {
                // 将界面上好友的状态显示为“在线”
                refreshLiveStatusUI(1);
                Log.i(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), friendUid));
            }

            @Override
            protected void fireOffline(String friendUid, String friendNickName)
            {
                // 将界面上好友的状态显示为“离线”
                refreshLiveStatusUI(0);
                Log.d(TAG, MessageFormat.format($$(R.string.chat_friend_off_line), friendUid));
            }
        };
    }

    /**
     * Any file status change refreshes the whole list; the notification argument is ignored.
     */
    private Observer createFileStatusChangedObserver() {
        return new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                listAdapter.notifyDataSetChanged();
            }
        };
    }

    private void doRealtimeVoiceChat() {
        // The audio-only flag is set before the blacklist check, so it changes even when no call
        // is opened.
        MyApplication.isAudioOnly = true;
        if (friendRee != null && !friendRee.isBlack()) {
            SkyEngineKit.init(new VoipEvent());
            // This call and the video call differ only in the fifth argument, the audio-only flag.
            CallSingleActivity.openActivity(FriendChattingActivity.this, friendRee.getId(), true, friendRee.getUserNickname(), true, false, 2);
        } else {
            Toast.makeText(FriendChattingActivity.this.context, getString(R.string.rtc_content8), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发起/接听 实时视频聊天.
     */
    private void doRealtimeVideoChat() {
        MyApplication.isAudioOnly = false;
        if (friendRee != null && !friendRee.isBlack()) {
            CallSingleActivity.openActivity(FriendChattingActivity.this, friendRee.getId(), true, friendRee.getUserNickname(), false, false, 2);
        } else {
            Toast.makeText(FriendChattingActivity.this.context, getString(R.string.rtc_content8), Toast.LENGTH_SHORT).show();
        }
    }
    /** 发送文本消息. */
    private void doSendTextMessage() {
        // The 800 limit counts trimmed text; for example, "  hi  " counts as 2. Text that is only
        // whitespace trims to 0 and is not sent.
        int mlgth= box.getEditTextBox().getText().toString().trim().length();
        if(mlgth>800){
            Toast.makeText(this,getResources().getString(R.string.box_text_limit) , Toast.LENGTH_LONG).show();
            return;
        }
        if (mlgth > 0) {
            // 以下方法会发送聊天文本消息
            sendPlainTextMessageImpl(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    box.getEditTextBox().setText("");
                }
            });
            // 将聊天文本输入框内容清空
            box.getEditTextBox().setText("");
        }
    }

    /** 显示打赏礼物的界面. */
    public void doShowGiftsToolsPopupWindow()
    {
        // The popup is built once per activity. Gift data is loaded only at creation, and later
        // calls reuse it.
        if(giftsToolsPopupWindow == null)
        {
            giftsToolsPopupWindow = new GiftsToolsPopupWindow(false, FriendChattingActivity.this, friendUIDForInit);
            giftsToolsPopupWindow.forParentResume();
            // 刷新礼物界面数据
            giftsToolsPopupWindow.loadGiftsData();
        }
        // Shown at the bottom center of the window. The button only supplies the window to attach
        // to.
        giftsToolsPopupWindow.showAtLocation(btnOpenPlusFunctions, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** 发送消息最底层实现 */
    protected void sendPlainTextMessageImpl(Observer observer)
    {
        // Sends the box text as it is, untrimmed, as type 0.
        sendPlainTextMessageImpl(box.getEditTextBox().getText().toString(), observer, 0);
    }
    public void sendPlainTextMessageImpl(String s, Observer observer, int type)
    {
        MessageHelper.sendPlainTextMessageAsync(this, friendUIDForInit, s, observer, 0,type);
    }

}
