/*
 * Shows the home "messages" list, one row per conversation, with pinned and unread state, and
 * handles the connection and call banners around it. Rows come from the alarms provider's
 * observable list. An observer, onResume and the adapter all apply the same filter: when the
 * secret setting is "1", only type 0 and 9 entries are kept. The adapter is created only after
 * QueryOfflineChatMsgAsync reports back, and that is also where the socket.io client is built, so
 * every path that runs earlier checks listAdapter for null. Three receivers, observers and
 * EventBus are registered in initViews and _initOtherUI and undone in onDestroy. Long-press menu
 * actions call the server on worker threads, then update the provider and redraw on the UI thread.
 */
package com.renvovan.rainbowchat.logic.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.CollectImg;
import com.renvovan.rainbowchat.bean.FIconUrlDB;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.GIconUrlDB;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.bean.MessageTimeDB;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.MyAllSetting;
import com.renvovan.rainbowchat.bean.PingNetEntity;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.collectDB;
import com.renvovan.rainbowchat.bean.setMySetting;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.langauge.OnChangeLanguageEvent;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.search.searchActivity;
import com.renvovan.rainbowchat.logic.secret_chat.SecretChatAlarm;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.network.http.async.QueryOfflineChatMsgAsync;
import com.renvovan.rainbowchat.utils.BadgeUtils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LineSwichDialog;
import com.renvovan.rainbowchat.utils.PingNet;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.TimeToolKitLocal;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.renvovan.rainbowchat.webrtc.socket.MyWebSocket;
import com.renvovan.rainbowchat.webrtc.voip.CallMultiActivity;
import com.renvovan.rainbowchat.webrtc.voip.CallSingleActivity;
import com.renvovan.rainbowchat.webrtc.voip.CanYuRenYuanAdapter;
import com.renvovan.rainbowchat.webrtc.voip.VoipEvent;
import com.renvovan.rainbowchat.webrtc.voip.VoipReceiver;

import io.socket.client.IO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * 首页的“消息”列表界面。
 * 
 */
public class AlarmsActivity extends DataLoadableActivity
{
	
	private static final String TAG = "AlarmsActivity";
    /**
     * Set to the live instance in initViews. The static connectSocketIo1 casts it back to
     * Activity, and the menu handlers use it for dialogs and toasts, so it is only usable after
     * this screen has been created once.
     */
    public static Context context;
	/**
	 * Action ids for the long-press menu. addContextMenuItems_forListView stores them in each
	 * MenuItem and fireContextMenuItemSelected_forListView switches on them. They share numbers
	 * with the float-menu ids below, which is harmless because each menu dispatches through its
	 * own listener.
	 */
	private final int CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW = 1;
	private final int CONTEXT_MENU_ID_ALWAYSTOP$ALARMS_FOR_LIST_VIEW = 2;
	private final int CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS_FOR_LIST_VIEW = 3;

	private final int CONTEXT_MENU_ID_SETUP$HAS$READ_FOR_LIST_VIEW = 4;//设为已读
	private final int CONTEXT_MENU_ID_SETUP$UN$READ_FOR_LIST_VIEW = 5;//设为未读
	private final int CONTEXT_MENU_ID_SETUP$UN$CLEAR_FOR_LIST_VIEW = 6;//清空聊天记录
	private final int CONTEXT_MENU_ID_SETUP$UN$REMOVE_FOR_LIST_VIEW = 7;//移除

	/**
	 * Action ids for the plus-button float menu, matched by the switch in
	 * _initFLoatMenu_forAddButton.
	 */
	private final int FLOAT_MENU_ID_ADD$USER_FOR_ADD_BUTTON = 1;
	private final int FLOAT_MENU_ID_CREATE$GROUP_FOR_ADD_BUTTON = 2;
	private final int FLOAT_MENU_ID_CREATE$GROUP_FOR_SCANNING_BUTTON = 3;
	private final int FLOAT_MENU_ID_CREATE$GROUP_FOR_SEAECHG_BUTTON = 3;
	
	//** 弹出式菜单最优显示点坐标对象 */
	private Point floatMenuShowPoint_forListView = new Point();
	/**
	 * Built once in _initFLoatMenu_forAddButton, anchored to imgAdd, and shown from imgAdd's click
	 * listener.
	 */
	private FloatMenu floatMenu_forAddButton = null;
	
	/**
	 * Kept as a field because onDestroy must pass this same instance to removeObserver; otherwise
	 * the provider would keep notifying a destroyed screen.
	 */
	private Observer listDatasObserver = null;

	private LinearLayout llNoAlarms = null;// 界面上的“无消息”提示信息

	/**
	 * Created in _initOtherUI. The socket manager's network observer calls its refreshUI whenever
	 * the connection state changes.
	 */
	private NetConnectionFaildHintWrapper netConnectionFaildHintWrapper = null;
	
	/** 当前处于菜单操作的listView item的index */
	private int current_position_index = -1;
	
	/**
	 * Swipe rows that are currently open. The scroll listener closes each one and drops it from
	 * the set when the user starts a touch scroll.
	 */
	private Set<SwipeListLayout> sets = new HashSet<SwipeListLayout>();
	
    /**
     * Stays null until the offline-message query finishes in connectSocketIo. Receivers, onResume
     * and the provider observer can all run before that, which is why they check it for null.
     */
    AlarmsListAdapter listAdapter;
    private ListView listView;
    private TextView tv_secretnumber,tv_secretnumber1;
    private ImageView iv_secretchat;
    private RelativeLayout rl_secret,rl_offlinertc;
    private ImageView imgAdd ;
    private ImageView iv_rtcicon,incomingHangupImageView, acceptImageView;
    /**
     * Static so that code outside this class can show or hide the offline hint;
     * NetConnectionFaildHintWrapper.refreshUI and the socket-ready branch of connectSocketIo
     * toggle it here.
     */
    public static TextView tv_offlineMessage;
    private TextView tv_name, tv_content,tv_rtc_number;
    /**
     * Describe the pending call invitation shown in the banner. They are cleared when the user
     * accepts or hangs up, and a content-less "offlinertc" broadcast is compared against friendID
     * to update or hide the banner.
     */
    private String roomID,friendID;
    /**
     * Set from the invitation's "audioOnly" extra, where "0" means voice only. The accept handler
     * passes it to startInCall and CallSingleActivity.
     */
    private boolean isAudioOnly = true;
    /**
     * Filled by the background thread in AlarmsObserverSucces and read back on the UI thread to
     * apply per-session settings.
     */
    MyAllSetting myAllSetting = null;
    /**
     * Host key of the line picked in the switch dialog. It is loaded from preferences when the
     * dialog opens, changed by the row clicks, and saved when the user confirms.
     */
    String line = "";
    /**
     * Captured once in initViews. Its id is the prefix of every LitePal lookup key used here, such
     * as useridfriendid and message_id.
     */
    RosterElementEntity1 localUserInfo ;
    private RecyclerView ry_cyth1;
    private LinearLayout ll_group_rtc;
    private boolean tryGetAvatarFromServer = false;
    private ShowUserAvatar showUserAvatarWrapper = null;

    // 接收聊天消息状态变化的广播
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Handles "chatMessageStatusChange" by redrawing visible rows and recomputing the unread
        // title. The adapter may still be null if the offline-message query has not finished.
        @Override
        public void onReceive(Context context, Intent intent) {


            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }

            refreshUnreadNumOnTitle();
        }
    };
    BroadcastReceiver broadcastReceiverSecret = new BroadcastReceiver() {
        // Handles "secretchat" by running ToolKits.shakeAnimation(6) on the secret-chat icon,
        // which draws attention to new secret messages.
        @Override
        public void onReceive(Context mContext, Intent intent) {
            if (iv_secretchat != null){
                Animation shakeAnimation = ToolKits.shakeAnimation(6);
                iv_secretchat.setAnimation(shakeAnimation);
                shakeAnimation.start();
                Log.e(TAG,"######");
            }
        }
    };
    BroadcastReceiver broadcastReceiverofflinertc = new BroadcastReceiver() {
        // Handles "offlinertc". A MsgIO "content" extra is a new invitation, and the banner is
        // filled for either a group call or a one-to-one call. Without that extra, the intent
        // carries an update for an invitation that is already showing.
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // The extra is deserialised with getSerializableExtra, so the sender must put a
            // serialisable MsgIO under the key "content".
            MsgIO msgIO = (MsgIO) intent.getSerializableExtra("content");
            if (msgIO != null){
                rl_offlinertc.setVisibility(View.VISIBLE);
                // A non-null group marks a group call: the participant strip is shown and the
                // app-wide call flags are set for joining, not creating, a group session.
                if (msgIO!= null && msgIO.getGroup() != null){
                    ll_group_rtc.setVisibility(View.VISIBLE);
                    // The extras JSON carries "room" and, for group calls, "userList", a JSON
                    // array of maps with userId, groupAlias and userAvatarFileName.
                    JSONObject newUse = JSONObject.parseObject(msgIO.getExtras()) ;
                    // These app-wide flags tell the call screens that this is a group call joined
                    // from an invitation, not one created here.
                    MyApplication.getInstances().setGroupchat(true);
                    MyApplication.getInstances().setSingleCreat(false);
                    MyApplication.getInstances().setGroupCreat(false);

                    final String room = newUse.getString("room");
                    roomID = room;
                    MyApplication.getInstances().setRoomId(room);
                    String userList = newUse.getString("userList");
                    if (userList != null){
                    Gson gson = new Gson();
                    ArrayList<Map<String, Object>> list = gson.fromJson(userList, new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
                    if (list!= null && list.size() > 0){
                        // Looks for the inviter, the entry whose userId equals the message sender,
                        // and uses its group alias and avatar for the banner.
                        for (Map<String, Object> s : list) {
                            if (s.get("userId").equals(msgIO.getFrom())){
                                tv_name.setText(s.get("groupAlias").toString());
                                final String iconUrl = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), msgIO.getFrom(), s.get("userAvatarFileName").toString());
                                // The avatar request carries MyApplication.AVATAR_TOKEN in an
                                // "authorization" header, so images load from the authenticated
                                // avatar endpoint.
                                GlideUrl glideUrl = new GlideUrl(iconUrl, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                                Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).transform(
                                        new RoundedCorners(9)).into(iv_rtcicon);
                            }
                        }
                        // The count leaves out the inviter. For example, a userList of 4 entries
                        // gives "3" in the text.
                        if (TimeToolKitLocal.isChineseLanguage()) {
                            tv_rtc_number.setText("还有" + (list.size() - 1) + "人正在语音通话");
                        } else {
                            tv_rtc_number.setText("Also" +(list.size() - 1) + "people are making voice calls");
                        }
                        MyApplication.getInstances().setGroupId(room);
                        ArrayList<Map<String, Object>> userList1 = new ArrayList<>();
                        // Runs only when there is more than one participant. It collects everyone
                        // except the local user, both as the already-invited id list and as the
                        // data for the horizontal participant strip.
                        if (list != null && list.size() > 1){
                            List<String> yetInviteUid = new ArrayList<String>();
                            for (Map<String, Object> s :list) {
                                if (!s.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())){
                                    yetInviteUid.add((String) s.get("userId"));
                                    userList1.add(s);
                                }
                            }
                            MyApplication.getInstances().setYqrid(yetInviteUid);
                        }
                        // Stores the full participant list in the app-wide grouprtc map under the
                        // room id. The accept handler reads it back by the same key when it opens
                        // CallMultiActivity.
                        MyApplication.getInstances().getGrouprtc().put(room, list);
                        final String finalTo = msgIO.getFrom();
                        MyApplication.getInstances().setGmTargetId(finalTo);
                        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(AlarmsActivity.this);
                        linearLayoutManager1.setOrientation(RecyclerView.HORIZONTAL);
                        ry_cyth1.setLayoutManager(linearLayoutManager1);
                        ry_cyth1.setAdapter(new CanYuRenYuanAdapter(AlarmsActivity.this, new CanYuRenYuanAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                            }
                        }, userList1));
                        ry_cyth1.setVisibility(View.VISIBLE);
                    }
                    }

                    // Hang-up for a group invitation sends a leave-group message for this room
                    // with "0", hides the banner and clears the pending ids.
                    ToolKits.fastClickChecked(incomingHangupImageView, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyWebSocket.sendLeaveGroup(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), room ,"0");
                            rl_offlinertc.setVisibility(View.GONE);
                            roomID = "";
                            friendID = "";
                        }
                    });

                    // Accept opens CallMultiActivity with the stored participant list for the
                    // room, after setting the group-call flag and room id that the call screen
                    // relies on.
                    ToolKits.fastClickChecked(acceptImageView, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rl_offlinertc.setVisibility(View.GONE);
                            List<Map<String, Object>> list = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(room);
                            HashMap<String, Object> userinfo = new HashMap<>();
                            userinfo.put("userId",localUserInfo.getId());
                            userinfo.put("userAvatarFileName", localUserInfo.getUserFaceUrl());
                            userinfo.put("groupAlias", localUserInfo.getUserNickname());
                            MyApplication.getInstances().setGroupchat(true);
                            MyApplication.getInstances().setRoomId(room);
                            CallMultiActivity.openActivity(AlarmsActivity.this, room, true, list, "", "", true);
                            roomID = "";
                            friendID = "";

                        }
                    });
                }else {
                    // One-to-one branch. The banner is filled only if the sender is in the local
                    // friends list; otherwise it is hidden.
                    ll_group_rtc.setVisibility(View.GONE);
                    ry_cyth1.setVisibility(View.GONE);
                    FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(msgIO.getFrom());
                    if (friendInfo != null) {
                        friendID = friendInfo.getId();
                        final String iconUrl = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), friendInfo.getId(), friendInfo.getUserFaceUrl());
                        GlideUrl glideUrlIcon = new GlideUrl(iconUrl, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                        Glide.with(MyApplication.getInstances()).load(glideUrlIcon).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).transform(
                                new RoundedCorners(9)).into(iv_rtcicon);
                        // A non-empty friend alias is shown in place of the nickname, the same
                        // rule getView uses for row titles.
                        if (friendInfo.getUserFriendAlias() != null && friendInfo.getUserFriendAlias().length() > 0) {
                            tv_name.setText(friendInfo.getUserFriendAlias());
                        } else {
                            tv_name.setText(friendInfo.getUserNickname());
                        }

                        JSONObject newUse = JSONObject.parseObject(msgIO.getExtras());
                        final String isAudioOnly = newUse.getString("audioOnly");
                        final String room = newUse.getString("room");
                        // "0" in audioOnly selects voice mode with the audio answer icon. Any
                        // other value selects video.
                        if (isAudioOnly.equals("0")) {
                            AlarmsActivity.this.isAudioOnly = true;
                            tv_content.setText(getString(R.string.invite_you_to_voice_call));
                            acceptImageView.setImageResource(R.drawable.av_audio_answer_selector);
                        } else {
                            AlarmsActivity.this.isAudioOnly = false;
                            tv_content.setText(getString(R.string.invite_you_to_video_call));
                            acceptImageView.setImageResource(R.drawable.av_video_answer_selector);
                        }

                        // Hang-up stops the incoming ringtone if one is playing, then sends a
                        // refuse message carrying the Hangup ordinal of EnumType.RefuseType.
                        ToolKits.fastClickChecked(incomingHangupImageView, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                rl_offlinertc.setVisibility(View.GONE);
                                if (VoipReceiver.ringPlayer != null) {
                                    VoipReceiver.ringPlayer.stop();
                                }
                                MyWebSocket.sendRefuse(room, friendInfo.getId(), MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), EnumType.RefuseType.Hangup.ordinal());
                            }
                        });

                        // Accept stores the call state app-wide, then initialises SkyEngineKit
                        // with a VoipEvent before startInCall, because the engine instance is used
                        // right after. The call screen opens only if startInCall succeeded and a
                        // current session exists.
                        ToolKits.fastClickChecked(acceptImageView, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                rl_offlinertc.setVisibility(View.GONE);
                                roomID = "";
                                friendID = "";
                                final String userList = newUse.getString("userList");
                                MyApplication.getInstances().setUserList(userList);
                                MyApplication.getInstances().setGroupchat(false);
                                MyApplication.getInstances().setSingleCreat(true);
                                MyApplication.getInstances().setRoomId(room);
                                MyApplication.getInstances().setOtherUserId(msgIO.getFrom());
                                SkyEngineKit.init(new VoipEvent());
                                boolean b = SkyEngineKit.Instance().startInCall(MyApplication.getInstances(), room, msgIO.getFrom(), AlarmsActivity.this.isAudioOnly, true);
                                LogUtils.dTag(TAG, "onHasPermission b = " + b);
                                if (b && SkyEngineKit.Instance().getCurrentSession() != null) {
                                    CallSingleActivity.openActivity(AlarmsActivity.this, msgIO.getFrom(), false, friendInfo.getUserNickname(), AlarmsActivity.this.isAudioOnly, true, 1);
                                }
                            }
                        });
                    } else {
                        rl_offlinertc.setVisibility(View.GONE);
                    }
                }
            }else {
                // Update path: if the intent names the friend of the invitation on show, audioOnly
                // "0" switches the banner to voice mode and any other value hides the banner.
                String incomingRtcfriendID = intent.getStringExtra("friendID");
                if (incomingRtcfriendID != null && incomingRtcfriendID.equals(friendID)) {
                    final String isAudioOnly = intent.getStringExtra("audioOnly");
                    if (isAudioOnly != null && isAudioOnly.equals("0")) {
                        AlarmsActivity.this.isAudioOnly = true;
                        tv_content.setText(getString(R.string.invite_you_to_voice_call));
                        acceptImageView.setImageResource(R.drawable.av_audio_answer_selector);
                    } else {
                        rl_offlinertc.setVisibility(View.GONE);
                    }
                }
                String incomingRtcroomID = intent.getStringExtra("roomID");
                if (incomingRtcroomID != null && incomingRtcroomID.equals(roomID)) {
                }
            }
        }
    };

    /**
     * Registers the three receivers, binds views and wires the header buttons, then calls the
     * _init* helpers in order. The AlarmsObserverSucces observer is created here, before
     * _initOtherUI hands it to the socket manager; moving that call earlier would hand over null.
     */
    @Override
	protected void initViews(Bundle savedInstanceState)
	{
        context = this;
        IntentFilter intentFilter = new IntentFilter("chatMessageStatusChange");
        // With RECEIVER_NOT_EXPORTED, the receiver accepts only broadcasts sent from inside this
        // app.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilterSecret = new IntentFilter("secretchat");
        ContextCompat.registerReceiver(this, broadcastReceiverSecret, intentFilterSecret, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilterofflinertc = new IntentFilter("offlinertc");
        ContextCompat.registerReceiver(this, broadcastReceiverofflinertc, intentFilterofflinertc, ContextCompat.RECEIVER_NOT_EXPORTED);
        localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		this.customeTitleBarResId = R.id.main_alarms_list_titleBar;
		this.setContentView(R.layout.main_alarms_list_view);
		this.setTitle(R.string.portal_activity_news);

		// The finish receiver closes this screen when a RECEIVER_ACTION_FINISH_B broadcast
		// arrives. It is unregistered in onDestroy.
		finishReceiver = new FinishActivityRecevier();
		registerFinishRecever();

		this.getCustomeTitleBar().setLeftBackButtonVisible(false);// hide left button										
		this.getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
		this.getCustomeTitleBar().getRightGeneralButton().setText("");
		this.getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.main_alarms_head_right_btn);

        
        
        llNoAlarms = (LinearLayout) this.findViewById(R.id.main_alarms_list_noAlarmsLL);

        rl_secret = this.findViewById(R.id.rl_secret);
        iv_secretchat = this.findViewById(R.id.iv_secretchat);
        tv_offlineMessage = this.findViewById(R.id.tv_offlineMessage);
        rl_offlinertc = this.findViewById(R.id.rl_offlinertc);
        iv_rtcicon = this.findViewById(R.id.iv_rtcicon);
        incomingHangupImageView = this.findViewById(R.id.incomingHangupImageView);
        acceptImageView = this.findViewById(R.id.acceptImageView);
        tv_name = this.findViewById(R.id.tv_name);
        tv_content = this.findViewById(R.id.tv_content);
        tv_rtc_number = this.findViewById(R.id.tv_rtc_number);
        ry_cyth1 = this.findViewById(R.id.ry_cyth1);
        ll_group_rtc = this.findViewById(R.id.ll_group_rtc);

        imgAdd = (ImageView) this.findViewById(R.id.iv_homeadd);
        //扫码+好友
        ImageView iv_ewm = (ImageView) this.findViewById(R.id.iv_ewm);
        ImageView iv_line = this.findViewById(R.id.iv_line);
        // The scan/add icon in the header opens the find-friend screen.
        ToolKits.fastClickChecked(iv_ewm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.createFindFriendIntent(AlarmsActivity.this));
            }
        });
        // Called by the socket manager. It fetches every saved session setting on a background
        // thread, because HttpRestHelper blocks, and then on the UI thread applies pin state and
        // the group do-not-disturb and show-nickname preferences to matching rows.
        AlarmsObserverSucces = new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        
                        Thread thread = new Thread(new Runnable(){
                            @Override
                            public void run() {
                                DataFromServer dataFromServer = HttpRestHelper.submitGetMyAllSetting();
                                // A response is treated as usable only if its text contains
                                // "code". Anything else is silently ignored.
                                if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")){
                                    String jsonData = dataFromServer.getReturnValue().toString();
                                    Gson gson = new Gson();
                                    myAllSetting = gson.fromJson(jsonData,MyAllSetting.class);
                                    if (myAllSetting.getCode() == 200 && myAllSetting.getData() != null && myAllSetting.getData().size() > 0){
                                        
                                    runOnUiThread(new Runnable() {
                                            @Override
                                        public void run() {
                                        for (MyAllSetting.DataDTO dataDTO : myAllSetting.getData()) {
                                            AlarmDto finalRowData;
                                            // Session type 0 is looked up as a friend alarm (type
                                            // 4); any other value is looked up as a group alarm
                                            // (type 9), and only groups also carry dnd and
                                            // showNickname.
                                            if( dataDTO.getSessionType() == 0){
                                                finalRowData = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(
                                                        4
                                                        , dataDTO.getSessionId());
                                            }else {
                                             	finalRowData = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(
                                                        9
                                                        , dataDTO.getSessionId());
                                                // The dnd value is stored per group id with
                                                // setGroupMsgToneOpen; getView reads it back through
                                                // isGroupMsgToneOpen to decide between the mute icon
                                                // and the normal badge.
                                                if (dataDTO.getSettingJson().getDnd() != null){
                                                    PreferencesToolkits.setGroupMsgToneOpen(AlarmsActivity.this, dataDTO.getSettingJson().getDnd(), dataDTO.getSessionId());
                                                }
                                                if (dataDTO.getSettingJson().getShowNickname() != null){
                                                    PreferencesToolkits.setGroupShowNick(AlarmsActivity.this, dataDTO.getSettingJson().getShowNickname(), dataDTO.getSessionId());
                                                }

                                            }
                                            // Only a top value of true is applied here, and only
                                            // if the row exists locally, so a server-side false
                                            // does not unpin anything through this path.
                                            if(finalRowData!= null &&dataDTO.getSettingJson().getTop() != null && dataDTO.getSettingJson().getTop()){
                                        runOnUiThread(()-> {
                                            MyApplication.getInstances().getIMClientManager().getAlarmsProvider().setAlwaysTop(AlarmsActivity.this
                                                    , dataDTO.getSettingJson().getTop()
                                                    , finalRowData);
                                            if (listAdapter != null) {
                                                listAdapter.notifyDataSetChanged();
                                            }
                                               }) ;
                                            }
                                        }
                                        }
                                            });
                                    
                                    }
                                }
                            }
                        }) ;
                        thread.start();
                    }
        };
        // The line-switch dialog preselects the saved line, pings all four hosts on separate
        // threads to fill in latency labels, and on confirm saves the choice and may rewrite the
        // server addresses.
        ToolKits.fastClickChecked(iv_line, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                line = PreferencesToolkits.getLine(AlarmsActivity.this);
                LineSwichDialog myDialog = new LineSwichDialog(AlarmsActivity.this, R.style.ZhuCheSuccesDialog);
                myDialog.setCancelable(true);
                myDialog.setYesOnclickListener(getString(R.string.Sure), new LineSwichDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                    if (myDialog.getCbLine4().isChecked()) {
                        PreferencesToolkits.saveLine(AlarmsActivity.this, line);
                        // Addresses are rewritten only when the current IM address does not
                        // already contain the chosen host, so confirming the line already in use
                        // changes nothing. lineUrl(host, true) gives the IM address and
                        // lineUrl(host, false) is the base of both HTTP roots.
                        if (!MyApplication.IM_SERVER_IP.contains("line4.example")) {
                            MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line4.example", true) ;
                            MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line4.example", false) + "/api5002";
                            MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line4.example", false) + "/api5001";
                        }
                    }else if (myDialog.getCbLine1().isChecked()) {
                        PreferencesToolkits.saveLine(AlarmsActivity.this, line);
                        if (!MyApplication.IM_SERVER_IP.contains("line1.example")) {
                            MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line1.example", true) ;
                            MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line1.example", false) + "/api5002";
                            MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line1.example", false) + "/api5001";
                        }
                    } else if (myDialog.getCbLine3().isChecked()) {
                        PreferencesToolkits.saveLine(AlarmsActivity.this, line);
                        if (!MyApplication.IM_SERVER_IP.contains("line3.example")) {
                            MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line3.example", true) ;
                            MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line3.example", false) + "/api5002";
                            MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line3.example", false) + "/api5001";
                        }
                    }  else {
                        PreferencesToolkits.saveLine(AlarmsActivity.this, line);
                        if (!MyApplication.IM_SERVER_IP.contains("line2.example")) {
                            MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line2.example", true) ;
                            MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line2.example", false) + "/api5002";
                            MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line2.example", false) + "/api5001";
                        }
                    }
                    myDialog.dismiss();
                        }
                    });
                myDialog.show();
                if (line!= null) {
                    if (line.equals("line4.example")) {
                        myDialog.getCbLine4().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        line = "line4.example" ;
                    }else if (line.equals("line3.example")) {
                        myDialog.getCbLine3().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "line3.example" ;
                    } else if(line.equals("line2.example")) {
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(true);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "line2.example" ;
                    }else {
                        myDialog.getCbLine1().setChecked(true);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "line1.example" ;
                    }
                }

                // Each host gets its own thread because PingNet.ping blocks. Results are posted
                // back with runOnUiThread, and hosts 1 to 4 fill tv_line2, tv_line4, tv_line6 and
                // tv_line8 in that order.
                Runnable pingRun = new Runnable(){

                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("line1.example", 3, 5, new
                                StringBuffer()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null ping time leaves the latency label as it was.
                                if (finalPingNetEntity.getPingTime() != null){
                                    myDialog.getTv_line2().setText(finalPingNetEntity.getPingTime() + "ms");
                                }
                            }
                        });
                    }
                };
                Thread mThread2 = new Thread(pingRun);
                mThread2.start();

                Runnable pingRun3 = new Runnable(){

                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("line2.example", 3, 5, new
                                StringBuffer()));
                        // This runnable checks the ping time before posting and again on the UI
                        // thread; a null result posts nothing.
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
                Thread mThread3 = new Thread(pingRun3);
                mThread3.start();

                Runnable pingRun1 = new Runnable(){

                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("line3.example", 3, 5, new
                                StringBuffer()));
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
                Thread mThread = new Thread(pingRun1);
                mThread.start();

                Runnable pingRun2 = new Runnable(){

                    @Override
                    public void run() {
                        PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("line4.example", 3, 5, new
                                StringBuffer()));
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
                Thread mThread1 = new Thread(pingRun2);
                mThread1.start();
                // Each row click ticks its own checkbox, clears the other three and records its
                // host in line, so exactly one line is selected when the user confirms.
                myDialog.getRl_line1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        myDialog.getCbLine1().setChecked(true);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "line1.example";
                    }
                });
                myDialog.getRl_line2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        myDialog.getCbLine2().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "line2.example";
                    }
                });
                myDialog.getRl_line3().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        myDialog.getCbLine3().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line = "line3.example";
                    }
                });
                myDialog.getRl_line4().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine4().setChecked(true);
                        line = "line4.example";
                    }
                });
            }
        });
        // Opens the secret-chat conversation list, passing type "ALARM" as the caller.
        iv_secretchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AlarmsActivity.this, SecretChatAlarm.class).putExtra("type", "ALARM"));
            }
        });
		// The list observer is attached before loadDatasOnce, so any notification raised while
		// stored data is restored reaches it. _initOtherUI then starts the offline-message query
		// that creates the adapter.
		_initListView();
		_initExtraDatas();
		_initOtherUI();
		_initFLoatMenu_forAddButton();

		// 本界面可以表现为系统主界面时，按下后退键时应能回到系统桌面
		goHomeOnBackPressed = true;
		
		// Reports Build.MODEL to the server on a worker thread, because sendObjToServer makes a
		// blocking HTTP call.
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				String user_url = "/openApi/setDeviceModel?deviceModel="+Build.MODEL ;
				DataFromClient dataFromClient = DataFromClient.n();
				DataFromServer dataFromServer = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromClient,true, 0,user_url,false);
				if (dataFromServer!= null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")){
					String jsonData = dataFromServer.getReturnValue().toString() ;
					Gson gson = new Gson();
					CollectImg collectImg = gson.fromJson(jsonData, CollectImg.class);
					if (collectImg != null){
						String code = String.valueOf(collectImg.getCode());
					}
				}
			}
		});
        thread.start();
	}
	
	/**
	 * Sets up the provider observer, the search header and the scroll listener. The header shifts
	 * every ListView position by one, and the click handlers subtract that one again.
	 */
	private void _initListView()
	{
		// Rebuilds the adapter's data whenever the provider list changes. With the secret setting
		// "1", only type 0 and 9 entries are shown and the secret-chat entry bar is visible;
		// otherwise the full list is shown and the bar is hidden. The unread title is refreshed
		// even while there is no adapter yet.
		listDatasObserver = new Observer(){
			@Override
			public void update(Observable observable, Object data)
			{
				if(listAdapter != null) {
					// The same type-0/9 filter also appears in onResume and
					// AlarmsListAdapter.createListData; all three must change together or the list
					// will differ depending on what triggered the refresh.
					ArrayListObservable<AlarmDto> alarmDtos = MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getAlarmsProvider().getAlarmsData();
					List<AlarmDto> list = new ArrayList<>() ;
					for (AlarmDto ma : alarmDtos.getDataList()) {
						if (ma.getType() == 0 || ma.getType() == 9){
							list.add(ma) ;
						}
					}
					if (PreferencesToolkits.getSecret(AlarmsActivity.this,  localUserInfo.getId()).equals("1")) {
						// 更新adapter里的list data
						listAdapter.setListData(list);
						rl_secret.setVisibility(View.VISIBLE);
					}else {

						// 更新adapter里的list data
						listAdapter.setListData(alarmDtos.getDataList());
						rl_secret.setVisibility(View.GONE);
					}
					// 通知adapter进行UI刷呀
					listAdapter.notifyDataSetChanged();
				}
				// 刷新导航栏上未读总数的ui显示
				refreshUnreadNumOnTitle();
			}
		};

		// 给消息列表数据对像分配观察者
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData().addObserver(listDatasObserver);
        
		tv_secretnumber = this.findViewById(R.id.tv_secretnumber);
        tv_secretnumber1 = this.findViewById(R.id.tv_secretnumber1);
		// 获取列表的headerView
		View headerView = LayoutInflater.from(this).inflate(R.layout.home_header,null);
		
		//搜索点击事件
        RelativeLayout rl_search = headerView.findViewById(R.id.rl_search);
        // The search row in the header opens searchActivity with type "ALARM".
        ToolKits.fastClickChecked(rl_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlarmsActivity.this, searchActivity.class).putExtra("type", "ALARM"));
            }
        });
		
		listView = (ListView) this.findViewById(R.id.main_alarms_list_listView);
		// 把header添加到list中
		listView.addHeaderView(headerView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
		        // As soon as the user starts a touch scroll, every swipe row still open is closed
		        // with animation.
		        if (scrollState == SCROLL_STATE_TOUCH_SCROLL&&sets.size()>0){
	                for (SwipeListLayout s:sets){
	                    s.setStatus(SwipeListLayout.Status.Close, true);
	                    sets.remove(s);
	                }
		        }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Registers for EventBus, which onDestroy undoes. It also installs the observer that redraws
	 * the offline hint when the network state changes and gives the socket manager the settings
	 * observer. connectSocketIo comes last, since it needs listView and the hint wrapper to exist.
	 */
	private void _initOtherUI()
	{
		EventBus.getDefault().register(this);
		netConnectionFaildHintWrapper = new NetConnectionFaildHintWrapper(this);
		Observer observer = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// 通知用户“网络断开”的提示条
				if (netConnectionFaildHintWrapper != null)
					netConnectionFaildHintWrapper.refreshUI();
			}
		};
		// 提供网络状态监听者（当网络状态改变时会用到）
		MyApplication.getInstances().getSocketIoManger().setNetworkStatusObserver(observer);
		MyApplication.getInstances().getSocketIoManger().setAlarmsObserverSucces(AlarmsObserverSucces);
		connectSocketIo();
    }

    /**
     * 查询离线消息后建立socket连接
     */
    private void connectSocketIo(){
        // Runs when QueryOfflineChatMsgAsync reports back and acts only if MyApplication.offlinmsg
        // is true. The adapter is created in both branches. Without a socket, the client is built
        // only while mSocketCS is true, and that flag is then cleared so later calls do not build
        // a second one.
        Observer offlineMsgObserver = new Observer(){
            @Override
            public void update(Observable observable, Object data){
                if (MyApplication.offlinmsg == true){
                    if (MyApplication.mSocket == null){
                        listAdapter = new AlarmsListAdapter(AlarmsActivity.this);
                        listView.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                        try {
                                if (MyApplication.mSocketCS){
                                //创建socket对象
                                Log.e(TAG,"#$@!^&*|||Socket初始化");
                                io.socket.client.IO.Options options = new io.socket.client.IO.Options();
                                // The transport list is limited to "websocket", so the client
                                // connects over WebSocket instead of starting with HTTP
                                // long-polling.
                                options.transports = new String[] { "websocket" };
                                // The auth token goes in the handshake query as
                                // authorization=<token>, because this client connects with options
                                // and no custom headers.
                                options.query = "authorization=" + MyApplication.AVATAR_TOKEN;
                                MyApplication.mSocket = IO.socket(MyApplication.IM_SERVER_IP,options);
                                MyApplication.getInstances().getSocketIoManger().setActivity(AlarmsActivity.this);
                                // "connect" is bound with once, so its handler runs for the first
                                // connection only; reconnections go through the "reconnect"
                                // handler instead.
                                MyApplication.mSocket.once("connect", MyApplication.getInstances().getSocketIoManger().onConnect);
                                MyApplication.mSocket.on("reconnect", MyApplication.getInstances().getSocketIoManger().onReConnect);
                                MyApplication.mSocket.on("disconnect", MyApplication.getInstances().getSocketIoManger().onDisconnect);
                                MyApplication.mSocket.on("connect_error", MyApplication.getInstances().getSocketIoManger().onConnectError);
                                MyApplication.mSocket.on("connect_timeout", MyApplication.getInstances().getSocketIoManger().onConnectTimeOut);
                                //连接建立之后就是一直监听新建好友消息
                                MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().notificationEvent, MyApplication.getInstances().getSocketIoManger().notification_Event);
                                MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().messageEvent, MyApplication.getInstances().getSocketIoManger().message_Event);
                                MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().groupEvent, MyApplication.getInstances().getSocketIoManger().group_Event);
                                MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().rtcEvent, MyApplication.getInstances().getSocketIoManger().rtc_Event);
                                MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().bigGroupEvent, MyApplication.getInstances().getSocketIoManger().bigGroup_Event);
                                MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().readEvent, MyApplication.getInstances().getSocketIoManger().read_Event);
                                MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().secretMessageEvent, MyApplication.getInstances().getSocketIoManger().secret_Event);
                                MyApplication.mSocket.connect();
                                    MyApplication.mSocketCS = false;

                                    // The emoji sync runs on its own thread because extracted
                                    // makes blocking HTTP calls and writes to LitePal, page after
                                    // page.
                                    Runnable groupSingleRun = new Runnable(){

                                    @Override
                                    public void run() {
                                        extracted(localUserInfo);
                                    }
                                    };
                                    Thread mThread3 = new Thread(groupSingleRun);
                                    mThread3.start();
                                }
                        }catch (Exception e){
                            // IO.socket throws URISyntaxException when IM_SERVER_IP is not a valid
                            // URI. It is rethrown unchecked, so a bad line address crashes instead
                            // of failing quietly.
                            throw new RuntimeException(e);
                        }
                    } else {
                        // The socket already exists, for example after a line switch or when this
                        // screen is recreated, so only the adapter is rebuilt and the offline
                        // hints are hidden.
                        listAdapter = new AlarmsListAdapter(AlarmsActivity.this);
                        listView.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                        tv_offlineMessage.setVisibility(View.GONE);
                        netConnectionFaildHintWrapper.layoutOfNetFaild.setVisibility(View.GONE);
                    }
                }
            }
        };
        // The anonymous subclass and empty parameter array only start the query; all follow-up
        // work happens in offlineMsgObserver.
        new QueryOfflineChatMsgAsync(this, offlineMsgObserver){}.
                execute(new String[]{});
    }

    //全局建立socket通知
    public static void connectSocketIo1() {
        // Does the same socket setup as connectSocketIo but touches no views, so other screens can
        // call it. It depends on the static context from a previous initViews and only acts while
        // no socket exists and mSocketCS is true.
        Observer offlineMsgObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (MyApplication.offlinmsg == true && MyApplication.mSocket == null) {
                    try {
                        if (MyApplication.mSocketCS){
                            //创建socket对象
                            Log.e(TAG,"Socket初始化");
                            IO.Options options = new IO.Options();
                            options.transports = new String[] { "websocket" };
                            options.query = "authorization=" + MyApplication.AVATAR_TOKEN;
                            MyApplication.mSocket = IO.socket(MyApplication.IM_SERVER_IP,options);
                            MyApplication.getInstances().getSocketIoManger().setActivity((Activity) context);
                            MyApplication.mSocket.once("connect", MyApplication.getInstances().getSocketIoManger().onConnect);
                            MyApplication.mSocket.on("reconnect", MyApplication.getInstances().getSocketIoManger().onReConnect);
                            MyApplication.mSocket.on("disconnect", MyApplication.getInstances().getSocketIoManger().onDisconnect);
                            MyApplication.mSocket.on("connect_error", MyApplication.getInstances().getSocketIoManger().onConnectError);
                            MyApplication.mSocket.on("connect_timeout", MyApplication.getInstances().getSocketIoManger().onConnectTimeOut);
                            //连接建立之后就是一直监听新建好友消息
                            MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().notificationEvent, MyApplication.getInstances().getSocketIoManger().notification_Event);
                            MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().messageEvent, MyApplication.getInstances().getSocketIoManger().message_Event);
                            MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().groupEvent, MyApplication.getInstances().getSocketIoManger().group_Event);
                            MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().rtcEvent, MyApplication.getInstances().getSocketIoManger().rtc_Event);
                            MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().bigGroupEvent, MyApplication.getInstances().getSocketIoManger().bigGroup_Event);
                            MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().readEvent, MyApplication.getInstances().getSocketIoManger().read_Event);
                            MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().secretMessageEvent, MyApplication.getInstances().getSocketIoManger().secret_Event);
                            MyApplication.mSocket.connect();
                            MyApplication.mSocketCS = false;
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        };
        new QueryOfflineChatMsgAsync(context, offlineMsgObserver) {
        }.
                execute(new String[]{});
    }

    /**
     * 分页把服务端收藏的表情同步到本地数据库，每页处理完后以最后一条的更新时间继续请求下一页。
     */
    private String startTime = "";
    /**
     * Each page request sends startTime. An item whose emojiUrl contains "file" is parsed as JSON
     * and keyed by its "file" value; any other URL is used as it is. The key plus the user account
     * identifies a collectDB row, whose idStr is updated if it exists; otherwise a new row is
     * saved with fixed size strings.
     */
    final void extracted(RosterElementEntity1 localUserInfo) {
        // The first call sends an empty startTime. Because the field lives on the instance, a
        // later sync starts from the last timestamp already reached.
        String user_url = "/emoji/pages"+"?startTime="+startTime ;
        DataFromClient dataFromClient = DataFromClient.n();
        DataFromServer dataFromServer = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromClient,true, 0,user_url,false);
        if (dataFromServer!= null && dataFromServer.getReturnValue() != null&& dataFromServer.getReturnValue().toString().contains("code")){
            String jsonData = dataFromServer.getReturnValue().toString() ;
            Gson gson = new Gson();
            CollectImg collectImg = gson.fromJson(jsonData, CollectImg.class);
            if (collectImg != null){
                String code = String.valueOf(collectImg.getCode());
                if (code.equals("200")) {
                        CollectImg.DataDTO dataDTO = collectImg.getData();
                        if (dataDTO.getList() != null && dataDTO.getList().size() > 0) {
                            for (int i = 0; i < dataDTO.getList().size(); i++) {
                                CollectImg.DataDTO.ListDTO listDTO = dataDTO.getList().get(i);
                                if (listDTO.getEmojiUrl() != null && listDTO.getEmojiUrl().contains("file")) {
                                    JSONObject newUse = JSONObject.parseObject(listDTO.getEmojiUrl()) ;
                                    if (newUse != null){
                                        if (newUse.containsKey("file")){
                                            String fileId =  newUse.get("file").toString();
                                            // The unique key is the file id followed by the user
                                            // account. For example, file "f1" and account "bob"
                                            // give "f1bob", which matches the value written by
                                            // setFileuserAccount below.
                                            List<collectDB> collectDBList = LitePal.where("fileuserAccount = ?" , fileId + localUserInfo.getUserAccount()).find(collectDB.class);
                                            if (collectDBList != null && collectDBList.size() > 0){
                                                if (collectDBList.size() > 0) {
                                                    collectDB collectDB = collectDBList.get(0);
                                                    collectDB.setIdStr(listDTO.getIdStr());
                                                    collectDB.update(collectDB.getId());
                                                }
                                            }else {
                                                collectDB collectDB = new collectDB();
                                                collectDB.setFile(fileId);
                                                collectDB.setIdStr(listDTO.getIdStr());
                                                collectDB.setHeight("322");
                                                collectDB.setWidth("465");
                                                collectDB.setUserAccount(localUserInfo.getUserAccount());
                                                collectDB.setFileuserAccount(fileId + localUserInfo.getUserAccount());
                                                collectDB.save();
                                            }
                                        }
                                    }
                                } else if (listDTO.getEmojiUrl() != null){
                                    List<collectDB> collectDBList = LitePal.where("fileuserAccount = ?" , listDTO.getEmojiUrl() +localUserInfo.getUserAccount() ).find(collectDB.class);
                                    if (collectDBList != null && collectDBList.size() > 0){
                                        if (collectDBList.size() > 0) {
                                            collectDB collectDB = collectDBList.get(0);
                                            collectDB.setIdStr(listDTO.getIdStr());
                                            collectDB.update(collectDB.getId());
                                        }
                                    }else {
                                        collectDB collectDB = new collectDB();
                                        collectDB.setFile(listDTO.getEmojiUrl());
                                        collectDB.setIdStr(listDTO.getIdStr());
                                        collectDB.setHeight("322");
                                        collectDB.setWidth("465");
                                        collectDB.setUserAccount(localUserInfo.getUserAccount());
                                        collectDB.setFileuserAccount(listDTO.getEmojiUrl()+ localUserInfo.getUserAccount());
                                        collectDB.save();
                                    }
                                }
                                // After the last item of a page, startTime becomes that item's
                                // update timestamp and the next page is requested. For example, a
                                // page ending at timestamp T asks next for startTime=T. Paging
                                // stops when a page is empty, the code is not 200, or the request
                                // fails.
                                if (i == dataDTO.getList().size()-1){
                                    startTime = dataDTO.getList().get(dataDTO.getList().size()-1).getUpdateTimestamp();
                                    extracted(localUserInfo);
                                }
                            }
                        }
                }
            }
        }
    }

	/**
	 * Wires the row long-click menu, the row click navigation and the plus button. The handlers
	 * use listAdapter without a null check, so they expect the offline query to have created it
	 * before the user interacts.
	 */
	@Override
	protected void initListeners()
	{
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
				// 注意：adapter中的索引位置应该用header的数量作偏移。哪怕adapter中所有有内容且能被点击的
				// 地方都应该用这里的index来标识它们在adapter中的位置
				int indexOnAdapter = position - 1;
				// ListView positions include the header. Position 1, the first row, becomes index
				// 0; the header itself gives -1 and checkIndexValid rejects it.
				if (listAdapter.checkIndexValid(indexOnAdapter)){
					current_position_index = indexOnAdapter;
					listAdapter.setSelectedListViewIndex(current_position_index);

                    // 获得当前选定位置观察者对象
                    AlarmDto d = (AlarmDto)listAdapter.getListData().get(current_position_index);

					// 添加最新的菜单（菜单项：操作的是哪条消息记录）
					final ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();
					// The menu is built fresh for each long press, because its items depend on the
					// row's type, pin state and unread count.
					addContextMenuItems_forListView(menuItemList, d);

					// 显示上下文菜单
					final FloatMenu menu = new FloatMenu(AlarmsActivity.this);
					// The menu is anchored at the raw touch point saved by dispatchTouchEvent on
					// the preceding ACTION_DOWN.
					menu.items(menuItemList);

					menu.setOnItemClickListener(new FloatMenu.OnItemClickListener(){
						@Override
						public void onClick(View v, int index){
							// 参数：触发时间，所选中的菜单
							final MenuItem itemThis = menuItemList.get(index);
							if (itemThis != null){
								fireContextMenuItemSelected_forListView(itemThis, d);
							}
						}
					});
					// 设置最优显示位置（注：此坐标值将从dispatchTouchEvent中得到）
					menu.show(floatMenuShowPoint_forListView, 1);
				}
				// Returning true consumes the long press, so the normal item click does not also
				// open the chat.
				return true;
			}
		});
		// Opens the conversation for the tapped row. The selected index is stored in adapter
		// coordinates, and rows of other alarm types do nothing here.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
				// arg2里包含的是底层list view的索引位置（注意：它将会把header或footview也计算在内）
				listAdapter.setSelectedListViewIndex(arg2 - 1);
				if (listAdapter.checkIndexValid(listAdapter.getSelectedListViewIndex())){
					// 取得索引位置的数据数据对象（注：因为有header存在，所以这里要把索引减小1）
					AlarmDto item = (AlarmDto)listAdapter.getItem(listAdapter.getSelectedListViewIndex());
					if (item == null) return;
					// For alarm type 4, a type 0 or 9 entry opens a normal chat with the row's
					// data id and sequence id. Any other type is a secret chat whose friend id is
					// the data id without its last character, so an id of length n gives its first
					// n-1 characters.
					if (item.getAlarmType() == 4) { //单聊（含密聊）
						String chatWhoId = item.getDataId();
						String sendUserId = item.getSeqId();
						if (chatWhoId != null) {
							if (item.getType() == 0 || item.getType() == 9) {
								startActivity(IntentFactory.createChatIntent(AlarmsActivity.this, chatWhoId, null, sendUserId));
							}else {
								String friendIDG = chatWhoId.substring(0, chatWhoId.length() -1);
								startActivity(IntentFactory.createSecretChatIntent(AlarmsActivity.this, friendIDG));
							}
						}
					}else if (item.getAlarmType() == 9){ //群界面
						String gid = item.getDataId();
						String gname = item.getTitle();
						Log.i(TAG, "从首页点击进入群聊：gid="+gid+", gname="+gname);
						if(gid != null){
							startActivity(IntentFactory.createGroupChatIntent(AlarmsActivity.this, gid, gname, null));
						}
					}
				}
			}
		});
		
		// 点击加号打开悬浮菜单
		imgAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					// The float menu was built and anchored to imgAdd in
					// _initFLoatMenu_forAddButton; show(0) opens it there.
					floatMenu_forAddButton.show(0);
			}
		});
	}
	
	/**
	 * Builds the three plus-button entries: find friend, create group and search group. The
	 * group-creation intent is opened with position 0, no preset members and the first flag true.
	 * The search entry reuses the find-friend screen with extra TYPE "2".
	 */
	private void _initFLoatMenu_forAddButton()
	{
		final ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();
		menuItemList.add(new MenuItem()
		.setItem(getString(R.string.sns_find_firend_form_title))
		.setItemResId(R.drawable.main_alarms_floatmenu_adduser)
		.setItemActionId(FLOAT_MENU_ID_ADD$USER_FOR_ADD_BUTTON));
		menuItemList.add(new MenuItem()
		.setItem(getString(R.string.create_group_chat))
		.setItemResId(R.drawable.main_alarms_floatmenu_addgroup)
		.setItemActionId(FLOAT_MENU_ID_CREATE$GROUP_FOR_ADD_BUTTON));
        menuItemList.add(new MenuItem()
                .setItem(getString(R.string.search_group_chat))
                .setItemResId(R.drawable.searchgroup)
                .setItemActionId(FLOAT_MENU_ID_CREATE$GROUP_FOR_SEAECHG_BUTTON));
		floatMenu_forAddButton = new FloatMenu(this, imgAdd);
		floatMenu_forAddButton.items(menuItemList);
		floatMenu_forAddButton.setOnItemClickListener(new FloatMenu.OnItemClickListener(){
			@Override
			public void onClick(View v, int index){
				// 参数：触发时间，所选中的菜单
				final MenuItem menuItem = menuItemList.get(index);
				if (menuItem != null){
					switch (menuItem.getItemActionId()){
						case FLOAT_MENU_ID_ADD$USER_FOR_ADD_BUTTON:{
							startActivity(IntentFactory.createFindFriendIntent(AlarmsActivity.this));
							break;
						}
						case FLOAT_MENU_ID_CREATE$GROUP_FOR_ADD_BUTTON:{
                            startActivity(IntentFactory.createGroupMemberActivityIntent(AlarmsActivity.this
                                    , 0
                                    , null
                                    , true, false, false, false));
							break;
						}
						case FLOAT_MENU_ID_CREATE$GROUP_FOR_SEAECHG_BUTTON:{

                            startActivity(IntentFactory.createFindFriendIntent(AlarmsActivity.this).putExtra("TYPE", "2"));
                            break;
                        }
						default:
							break;
					}
				}
			}
		});
	}
	
	/**
	 * 初始数据。
	 */
	protected void _initExtraDatas()
	{
		// 从本地接收离线消息列表的持久化数据恢复成内存对象
		MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().loadDatasOnce();
	}
	
	/**
	 * Returns null because the list is not fed by the base class's query path; rows come from the
	 * alarms provider and its observer.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}
	
	@Override
	protected void refreshToView(Object result)
	{}

	/**
	 * While this screen is in front, message notifications are turned off (onPause turns them back
	 * on). The adapter data is then re-filtered in case the secret setting changed elsewhere.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// 刷新导航栏上未读总数的ui显示
		refreshUnreadNumOnTitle();
        // 自己不希望收到消息通知
        MyApplication.getInstances().getIMClientManager().setMessageNoti(false);
        ArrayListObservable<AlarmDto> alarmDtos = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData();
        List<AlarmDto> list = new ArrayList<>() ;
        for (AlarmDto ma : alarmDtos.getDataList()) {
            if (ma.getType() == 0 || ma.getType() == 9){
                list.add(ma) ;
            }
        }
        if (PreferencesToolkits.getSecret(AlarmsActivity.this,  localUserInfo.getId()).equals("1")) {
            if (listAdapter != null) {
                listAdapter.setListData(list);
            }
            rl_secret.setVisibility(View.VISIBLE);
        }else {
            if (listAdapter != null) {
                listAdapter.setListData(alarmDtos.getDataList());
            }
            rl_secret.setVisibility(View.GONE);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
	}

    /**
     * Turns message notifications back on before the screen leaves the foreground, undoing
     * onResume.
     */
    @Override
    protected void onPause() {
        // 自己可以重新收到消息通知了
        MyApplication.getInstances().getIMClientManager().setMessageNoti(true);
        super.onPause();
    }

    /**
     * Undoes everything initViews and _initOtherUI registered: both network observers, the
     * settings observer, EventBus, the provider list observer, the BBS observer and the four
     * receivers.
     */
    @Override
	protected void onDestroy()
	{
		// 安全起见，当本界面destroy时，取消绑定socket的网络状态观察者
		// 以确保基础通信框架中的本地观察者会被删除，避免退出本界面某些
		// 情况下可能会出现异常
		MyApplication.getInstance(this).getIMClientManager().getBaseEventListener()
				.setNetworkStatusObserver(null);
		MyApplication.getInstances().getSocketIoManger().setNetworkStatusObserver(null);
		MyApplication.getInstances().getSocketIoManger().setAlarmsObserverSucces(null);
		EventBus.getDefault().unregister(this);

		if(MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider() != null)
		{
			ArrayListObservable<AlarmDto> list = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData();
			if(list != null && listDatasObserver != null)
				list.removeObserver(listDatasObserver);

			// 清除观察者，以免影响被列表如果被销毁（比如从列表进入某个子扭面）后还持续地进行通知
			MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getBBSAlarmData().setObserver(null);
		}

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The try block swallows that, and nulling each field makes a second pass skip
        // it.
        try {
            if (broadcastReceiver != null){
                unregisterReceiver(broadcastReceiver);
            }
            broadcastReceiver = null;
            if (broadcastReceiverofflinertc != null){
                unregisterReceiver(broadcastReceiverofflinertc);
            }
            broadcastReceiverofflinertc = null;
            if (broadcastReceiverSecret != null){
                unregisterReceiver(broadcastReceiverSecret);
            }
            broadcastReceiverSecret = null;
            if (finishReceiver != null){
                unregisterReceiver(finishReceiver);
            }
            finishReceiver = null;
        }catch (Exception e){

        }

        
		super.onDestroy();
	}
	
	/**
	 * Saves the raw screen position of every ACTION_DOWN. The long-press handler reads it later to
	 * place the context menu where the finger is, which works because a press always starts with
	 * ACTION_DOWN.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			// 把手指点击屏幕的位置保存起来(为后面显示弹出式菜单时的最佳位置做准备)
			floatMenuShowPoint_forListView.x = (int)ev.getRawX();
			floatMenuShowPoint_forListView.y = (int)ev.getRawY();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/** 长按列表内其它元素情况下弹出此菜单 */
	protected  void addContextMenuItems_forListView(ArrayList<MenuItem> menuItemList, AlarmDto d){
		if (menuItemList == null)
			return;
		if (d.getType() == 0 || d.getType() == 9){
			if (d.getAlarmType() == 4 || d.getAlarmType() == 8
                || d.getAlarmType() == 9) {
                if (d.isAlwaysTop()) {
                    menuItemList.add(new MenuItem().setItem(getString(R.string.cancel_topping)).setItemResId(R.drawable.main_alarms_menu_item_uptop_ico).setItemActionId(CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS_FOR_LIST_VIEW));
                } else {
                    menuItemList.add(new MenuItem().setItem(getString(R.string.top_chat)).setItemResId(R.drawable.main_alarms_menu_item_top_ico).setItemActionId(CONTEXT_MENU_ID_ALWAYSTOP$ALARMS_FOR_LIST_VIEW));
                }
                if(CommonUtils.getIntValue(d.getFlagNum(),0) > 0) {
                    menuItemList.add(new MenuItem().setItem(getString(R.string.set_as_read)).setItemResId(R.drawable.main_alarms_menu_item_read_ico).setItemActionId(CONTEXT_MENU_ID_SETUP$HAS$READ_FOR_LIST_VIEW));
                }else{
                    menuItemList.add(new MenuItem().setItem(getString(R.string.set_as_unread)).setItemResId(R.drawable.main_alarms_menu_item_unread_ico).setItemActionId(CONTEXT_MENU_ID_SETUP$UN$READ_FOR_LIST_VIEW));
                }
            }
            menuItemList.add(new MenuItem().setItem($$(R.string.general_delete)).setItemResId(R.drawable.main_alarms_menu_item_del_ico).setItemActionId(CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW));
		}else{
			menuItemList.add(new MenuItem().setItem($$(R.string.clear_chat_records)).setItemActionId(CONTEXT_MENU_ID_SETUP$UN$CLEAR_FOR_LIST_VIEW));
			menuItemList.add(new MenuItem().setItem($$(R.string.remove)).setItemActionId(CONTEXT_MENU_ID_SETUP$UN$REMOVE_FOR_LIST_VIEW));
		}
	}
	
	/** 长按列表内其它元素菜单时的事件处理 */
	protected void fireContextMenuItemSelected_forListView(MenuItem mi, final AlarmDto currentItemDto){
		int findedListIndex = -1;
		final ArrayListObservable<AlarmDto> aobList = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData();
		int actionID = mi.getItemActionId();
		switch (actionID){
		case CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW:{
			// System-defined alarms cannot be deleted; a toast explains this and the method
			// returns before any dialog is shown.
			if(currentItemDto != null && AlarmsProvider.isSystemDefineAlarm(currentItemDto.getAlarmType())){
				Toast.makeText(context, context.getString(R.string.main_alarms_list_view_cant_delete_systemdefine), Toast.LENGTH_LONG).show();
				return;
			}
			// Searches the provider list by data id. If there are duplicates the last match wins,
			// and -1 remains when nothing matches.
			for(int i = 0; i < aobList.getDataList().size(); ++i)//寻找元素在buddyls内的索引
			{
				if (aobList.getDataList().get(i).getDataId().equals(currentItemDto.getDataId()))
				{
					findedListIndex = i;
				}
			}
			if (currentItemDto.getType() == 0 || currentItemDto.getType() == 9){
				new AlertDialog.Builder(this.context)
						.setTitle($$(R.string.general_are_u_sure))
						.setMessage($$(R.string.main_alarms_list_view_delete_item_hint))
						.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									// Group rows (alarm type 9) delete the session on the server
									// with flag 1, all other rows with 0. A failed request or any
									// code other than 200 shows the network toast.
									if (currentItemDto.getAlarmType() == 9) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												final DataFromServer dataFromServer = HttpRestHelper.submitGetdelSession(currentItemDto.getDataId(), 1);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
															String jsonData = dataFromServer.getReturnValue().toString();
															JSONObject newUse = JSONObject.parseObject(jsonData);
															String code = newUse.getString("code");
															if (code.equals("200")) {

															} else {
																Toast.makeText(context, context.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
															}
														} else {
															Toast.makeText(context, context.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
														}
													}
												});
											}
										}).start();
									} else {
										new Thread(new Runnable() {
											@Override
											public void run() {
												final DataFromServer dataFromServer = HttpRestHelper.submitGetdelSession(currentItemDto.getDataId(), 0);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
															String jsonData = dataFromServer.getReturnValue().toString();
															JSONObject newUse = JSONObject.parseObject(jsonData);
															String code = newUse.getString("code");
															if (code.equals("200")) {

															} else {
																Toast.makeText(context, context.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
															}
														} else {
															Toast.makeText(context, context.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
														}
													}
												});
											}
										}).start();
									}

							}
						}).setNegativeButton($$(R.string.general_cancel), null).show();
			}else {
				// Copied into a final local so the dialog's inner listener can use the index found
				// above.
				final int finalLocation = findedListIndex;
				new AlertDialog.Builder(this.context)
						.setTitle($$(R.string.general_are_u_sure))
						.setMessage($$(R.string.main_alarms_list_view_delete_item_hint))
						.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which){
								// Entries other than type 0 and 9 are removed from the provider by
								// index. The extra arguments here (true, true, false) differ from
								// the shorter call used by the remove action.
								MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getAlarmsProvider().removeAlarm(AlarmsActivity.this, finalLocation, true, true, false);
							}
						}).setNegativeButton($$(R.string.general_cancel), null).show();
			}
			// Redraws straight away; the dialog result arrives later through its own listener.
			listAdapter.notifyDataSetChanged();
			break;
		}
		// Clears the stored messages of a secret conversation. The friend id is the data id
		// without its last character, and rows are matched on local id followed by friend id. For
		// example, local "7" and data id "42x" match key "742".
		case CONTEXT_MENU_ID_SETUP$UN$CLEAR_FOR_LIST_VIEW:{//清空聊天记录
			String friendID = currentItemDto.getDataId().substring(0, currentItemDto.getDataId().length() -1);
			List<MessageDB> list = LitePal.where("useridfriendid = ?" , MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + friendID).find(MessageDB.class);
			if (list !=null && list.size() > 0){
				for (MessageDB m :list) {
					m.delete();
				}
			}
			listAdapter.notifyDataSetChanged();
			break;
		}
            case CONTEXT_MENU_ID_SETUP$UN$REMOVE_FOR_LIST_VIEW:{//在会话列表里移除
                // Same system-alarm guard and index search as delete, but confirming only removes
                // the local list entry and makes no server call. Secret entries get their own hint
                // text and the longer removeAlarm call.
                if(currentItemDto != null && AlarmsProvider.isSystemDefineAlarm(currentItemDto.getAlarmType())){
                    Toast.makeText(context, context.getString(R.string.main_alarms_list_view_cant_delete_systemdefine), Toast.LENGTH_LONG).show();
                    return;
                }
                for(int i = 0; i < aobList.getDataList().size(); ++i)//寻找元素在buddyls内的索引
                {
                    if (aobList.getDataList().get(i).getDataId().equals(currentItemDto.getDataId()))
                    {
                        findedListIndex = i;
                    }
                }
                if (currentItemDto.getType() == 0 || currentItemDto.getType() == 9){
                    final int finalLocation = findedListIndex;
                    new AlertDialog.Builder(this.context)
                            .setTitle($$(R.string.general_are_u_sure))
                            .setMessage($$(R.string.main_alarms_list_view_delete_item_hint))
                            .setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getAlarmsProvider().removeAlarm(AlarmsActivity.this, finalLocation, true);
                                }
                            }).setNegativeButton($$(R.string.general_cancel), null).show();
                }else {
                    final int finalLocation = findedListIndex;
                    new AlertDialog.Builder(this.context)
                            .setTitle($$(R.string.general_are_u_sure))
                            .setMessage($$(R.string.main_alarms_list_view_delete_item_hintsecret))
                            .setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getAlarmsProvider().removeAlarm(AlarmsActivity.this, finalLocation, true,true,false);
                                }
                            }).setNegativeButton($$(R.string.general_cancel), null).show();
                }
                listAdapter.notifyDataSetChanged();
                break;
            }
            // Marks the row as unread in the provider; true in the next case marks it as read.
            case CONTEXT_MENU_ID_SETUP$UN$READ_FOR_LIST_VIEW:{
                MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().
                        setupReadOrUnread(this,currentItemDto,false);
                listAdapter.notifyDataSetChanged();
                break;
            }
            case CONTEXT_MENU_ID_SETUP$HAS$READ_FOR_LIST_VIEW:{
                MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().
                        setupReadOrUnread(this,currentItemDto,true);
                listAdapter.notifyDataSetChanged();
                break;
            }
		// Pins the session on the server: sessionType is FRIEND for alarm type 4 and GROUP for
		// type 9, with top set to true. The provider changes the local pin only after a 200 reply,
		// so a failed call leaves the row as it was.
		case CONTEXT_MENU_ID_ALWAYSTOP$ALARMS_FOR_LIST_VIEW:{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setMySetting setting = new setMySetting();
                    setting.setSessionId(currentItemDto.getDataId());
                    if (currentItemDto.getAlarmType() == 4){
                        setting.setSessionType("FRIEND");
                    }else if (currentItemDto.getAlarmType() == 9){
                        setting.setSessionType("GROUP");
                    }
                    setMySetting.DataDTO dataDTO = new setMySetting.DataDTO();
                    dataDTO.setTop(true);
                    setting.setSetting(dataDTO);
                    final DataFromServer dataFromServer = HttpRestHelper.submitsetMySetting(setting);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dataFromServer!= null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")){
                                String jsonData = dataFromServer.getReturnValue().toString();
                                JSONObject newUse = JSONObject.parseObject(jsonData);
                                String code = newUse.getString("code");
                                if (code.equals("200")){
                                    MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().
                                                setAlwaysTop(AlarmsActivity.context,true,currentItemDto);
                                    listAdapter.notifyDataSetChanged();
                                }else {
                                    Toast.makeText(context, context.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(context, context.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
                            }
                        }
                        });

                }
            }).start();
            listAdapter.notifyDataSetChanged();
            break;
		}
		// Mirror of the pin action with top false. The local pin is cleared only after the server
		// replies 200.
		case CONTEXT_MENU_ID_CANCEL$ALWAYSTOP$ALARMS_FOR_LIST_VIEW:{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setMySetting setMy = new setMySetting();
                    setMy.setSessionId(currentItemDto.getDataId());
                    if (currentItemDto.getAlarmType() == 4){
                        setMy.setSessionType("FRIEND");
                    }else if (currentItemDto.getAlarmType() == 9){
                        setMy.setSessionType("GROUP");
                    }
                    setMySetting.DataDTO dataDTO1 = new setMySetting.DataDTO();
                    dataDTO1.setTop(false);
                    setMy.setSetting(dataDTO1);

                    final DataFromServer dataFromServer1 = HttpRestHelper.submitsetMySetting(setMy);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dataFromServer1!= null && dataFromServer1.getReturnValue() != null && dataFromServer1.getReturnValue().toString().contains("code")){
                                String jsonData = dataFromServer1.getReturnValue().toString();
                                JSONObject newUse = JSONObject.parseObject(jsonData);
                                String code = newUse.getString("code");
                                if (code.equals("200")){
                                    MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().
                                    setAlwaysTop(AlarmsActivity.context,false,currentItemDto);
                                    listAdapter.notifyDataSetChanged();

                                }else {
                                    Toast.makeText(context, context.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(context, context.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            }).start();
			listAdapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}

    /**
     * Row adapter over the provider's alarm list. getView picks title, icon, badge, pin background
     * and delivery status for each alarm type, and reads and writes the icon URL cache tables as
     * it goes.
     */
    class AlarmsListAdapter extends AListAdapter2<AlarmDto>{
		protected int selectedListViewIndex = -1;

		private AsyncBitmapLoader asyncLoader = null;

        public AlarmsListAdapter(Activity context){
            super(context, R.layout.main_alarms_list_item2);
            asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context, 1));
        }

        @Override
       public boolean isEmpty() {
            return false;
        }

        /**
         * Applies the same secret-setting filter as the provider observer. Before the local user
         * is known, the unfiltered list is returned.
         */
        @Override
		protected List<AlarmDto> createListData(){
			// 取出通知对像的数据列表
			ArrayListObservable<AlarmDto> alarmDtos = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmsData();
			List<AlarmDto> list1 = alarmDtos.getDataList() ;
			List<AlarmDto> list = new ArrayList<>() ;
			for (AlarmDto ma:list1) {
				if (ma.getType() == 0 || ma.getType() == 9){
					list.add(ma) ;
				}
			}
            if (localUserInfo != null && localUserInfo.getId() != null) {
                if (PreferencesToolkits.getSecret(AlarmsActivity.this,  localUserInfo.getId()).equals("1")) {
                    return list;
                }else {
                    return alarmDtos.getDataList();
                }
            }
            return alarmDtos.getDataList();
        }

		@Override
		public View getView(int indexOfPostion, View convertView, ViewGroup parent){
			// true：需要创建一个viewItem对象
			boolean b = convertView==null;

			// 取得当前行对应的用户信息
			final AlarmDto d = listData.get(indexOfPostion);

			if(b){
				// 自定义item布局
				convertView = layoutInflater.inflate(itemResId, null);
			}

			TextView titleView = (TextView) convertView.findViewById(R.id.main_alarms_list_item_titleView);

			TextView msgView = (TextView) convertView.findViewById(R.id.main_alarms_list_item_msgView);
            ImageView readStatus = convertView.findViewById(R.id.main_alarms_list_item_readStatusimg);

			TextView readStatusView = (TextView) convertView.findViewById(R.id.main_alarms_list_item_readStatus);
			TextView dateView = (TextView) convertView
					.findViewById(R.id.main_alarms_list_item_dateView);
            TextView flagNumView = convertView
                    .findViewById(R.id.main_alarms_list_item_flagNumView);
            TextView flagNumView1 = convertView
                    .findViewById(R.id.main_alarms_list_item_flagNumView2);
            ImageView alermIconIV = convertView.findViewById(R.id.main_alarms_list_item_iconView);
            ImageView iv_biggroup = convertView.findViewById(R.id.iv_biggroup);
            ImageView iv_jinyan = convertView.findViewById(R.id.main_alarms_list_item_silentIconView);
            ImageView iv_zhiding = convertView.findViewById(R.id.main_alarms_list_item_alwayTopIconView);
            RelativeLayout rl = convertView.findViewById(R.id.rl_alarm);

            iv_biggroup.setVisibility(View.GONE);
			// 设置各完显示内容
			if(d.getTitle() != null)
				titleView.setText(d.getTitle());

			// Emoji values found in the preview text are replaced by the emoji names, so the
			// one-line preview shows the names.
			String content = d.getAlarmContent() ;
			if (content != null && content.length() > 0) {
				//表情
				List<Emojicon> emojiconList = DisplayRules.getAllByType();
				for (Emojicon emoji : emojiconList) {
					if (content.contains(emoji.getValue())) {
						content = content.replace(emoji.getValue(), emoji.getName());
					}
				}
			}else {
				content = "";
			}
            // A non-empty preview for an entry other than type 0 or 9 is hidden behind the
            // alarm_secret placeholder.
            if (d.getType() == 0 || d.getAlarmContent() == null || d.getAlarmContent().length() == 0 || d.getType() == 9) {
                msgView.setText(content);
            }else {
                msgView.setText(getString(R.string.alarm_secret));
            }
            dateView.setText(d.getDateHuman());
            // An unread count above zero shows the badge, capped so "150" shows as "99+" and "7"
            // shows as "7". Zero or an empty count hides both badge views.
            if(d.getFlagNum() != null && d.getFlagNum().length() > 0 && Integer.parseInt(d.getFlagNum()) > 0){
                flagNumView.setVisibility(View.VISIBLE);
                if (Integer.valueOf(d.getFlagNum()) > 99){
                    flagNumView.setText("99+");
                }else {
                    flagNumView.setText(d.getFlagNum());
                }

            }else{
                flagNumView.setVisibility(View.GONE);
                flagNumView1.setVisibility(View.GONE);
            }
			/**
			 * 如果当前Item 是自己发送的, 则显示送达状态, 即:已读/未读的小地球 标记
			 */
			//我是否发的消息
			String sendUserId = d.getSendUserId();
			// The delivery icon is considered only for rows whose last message was sent by the
			// local user, is of type 0 or 9, and has content.
			boolean isMySend = (!TextUtils.isEmpty(sendUserId) && sendUserId.equals(localUserInfo.getId()));
			if (isMySend && (d.getType() == 0 || d.getType() == 9) && d.getAlarmContent() != null && d.getAlarmContent().length() > 0) {
				if (d.getAlarmType() == 4 ||d.getAlarmType() == 8 || d.getAlarmType() == 9) {
					readStatus.setVisibility(View.VISIBLE);
					// Read times are stored per conversation under local id followed by data id.
					// The row's sysdate is compared with the stored window to pick the read or the
					// sent icon.
					List<MessageTimeDB> messageTimeDBList = LitePal.where("message_id = ?" , localUserInfo.getId() + d.getDataId()).find(MessageTimeDB.class);
					String startTime = null ;
					String endTime = null ;
					if (messageTimeDBList != null && messageTimeDBList.size() > 0) {
						MessageTimeDB bean = messageTimeDBList.get(0);
						if (bean != null) {
							startTime = bean.getStartTime();
							endTime = bean.getEndTime();
						}
					}
					// Without an end time the row shows "sent". Without a start time, the start is
					// taken as now. For example, start 1000, end 5000 and sysdate 3000 give
					// "read", while sysdate 6000 gives "sent"; when start equals end, any sysdate
					// up to end counts as read.
					if (!TextUtils.isEmpty(endTime)) {
						if (TextUtils.isEmpty(startTime)) {
							startTime = String.valueOf(System.currentTimeMillis());
						}
						if (endTime.equals(startTime)){
							if (d.getSysdate() <= Long.parseLong(endTime)) {
								readStatus.setImageResource(R.drawable.message_read_icon_y);
							} else {
								readStatus.setImageResource(R.drawable.message_send_icon_y);
							}
						} else {
							if (d.getSysdate() >=  Long.parseLong(startTime) &&  d.getSysdate() <= Long.parseLong(endTime)) {
								readStatus.setImageResource(R.drawable.message_read_icon_y);
							} else {
								readStatus.setImageResource(R.drawable.message_send_icon_y);
							}
						}
					}else {
						readStatus.setImageResource(R.drawable.message_send_icon_y);
					}
					// A sysdate of 0 means there is no send time to compare, so the status icon is
					// hidden.
					if (d.getSysdate() == 0) {
						readStatus.setVisibility(View.GONE);
					}
				} else {
					readStatus.setVisibility(View.GONE);
				}
			}else {
				readStatus.setVisibility(View.GONE);
			}
			if (d.isAlwaysTop()) {
				rl.setBackgroundResource(R.color.top);
			} else {
				rl.setBackgroundResource(R.color.white);
			}
            // Reset here because each type branch below turns on only the views it needs on a
            // recycled row.
            iv_jinyan.setVisibility(View.GONE);
            flagNumView1.setVisibility(View.GONE);
			// 为不同通知对象类型设置不同的icon
			Glide.with(MyApplication.getInstances()).clear(alermIconIV);
			if (d.getAlarmType() == 2){
				alermIconIV
						.setImageBitmap(ToolKits
								.toRound(
                                        context,
										BitmapFactory.decodeResource(getResources(),
												R.drawable.main_alarms_sns_addfriendreject2r_message_icon)));
			} else if (d.getAlarmType() == 4) { //好友聊天界面（含密聊）
                String chatWhoId = d.getDataId();
                if(d.getType() == 0 || d.getType() == 9){
                if (chatWhoId!= null) {
                    // For a known friend, the current avatar URL is written to FIconUrlDB under
                    // local id followed by friend id. When the friend is missing from memory, the
                    // else branch takes the title from FriendInfoDB and the avatar from that
                    // cached URL.
                    FriendInfo finfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(chatWhoId);
                    if(finfo != null){
                        if(finfo.getUserFriendAlias() != null && finfo.getUserFriendAlias().length() > 0){
                            titleView.setText(finfo.getUserFriendAlias());
                        }else{
                            titleView.setText(finfo.getUserNickname());
                        }
                        final String iconUrl = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), chatWhoId, finfo.getUserFaceUrl());
                        List<FIconUrlDB> fIconUrlDBS = LitePal.where("useridfriendid = ?" , localUserInfo.getId() + d.getDataId()).find(FIconUrlDB.class);
                        if (fIconUrlDBS != null && fIconUrlDBS.size() > 0){
                            FIconUrlDB fIcon = fIconUrlDBS.get(0);
                            fIcon.setUrl(iconUrl);
                            fIcon.update(fIcon.getId());
                        }else {
                            FIconUrlDB fIcon = new FIconUrlDB();
                            fIcon.setUseridfriendid(localUserInfo.getId() + d.getDataId());
                            fIcon.setUrl(iconUrl);
                            fIcon.save();
                        }
                        GlideUrl glideUrl = new GlideUrl(iconUrl, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                        Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).transform(
                                new RoundedCorners(10)).into(alermIconIV);
                    }else {
                        List<FriendInfoDB> friendInfoDBS = LitePal.where("useridfriendid = ?" , localUserInfo.getId() + d.getDataId()).find(FriendInfoDB.class);
                        if (friendInfoDBS != null && friendInfoDBS.size() > 0){
                            FriendInfoDB db = friendInfoDBS.get(0);
                            if(db.getUserFriendAlias() != null && db.getUserFriendAlias().length() > 0){
                                titleView.setText(db.getUserFriendAlias());
                            }else {
                                titleView.setText(db.getUserNickname());
                            }
                        }
                        List<FIconUrlDB> fIconUrlDBS = LitePal.where("useridfriendid = ?" , localUserInfo.getId() + d.getDataId()).find(FIconUrlDB.class);
                        if (fIconUrlDBS != null && fIconUrlDBS.size() > 0){
                            String iconUrl = fIconUrlDBS.get(0).getUrl();
                            GlideUrl glideUrl = new GlideUrl(iconUrl, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                            Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).transform(
                                    new RoundedCorners(10)).into(alermIconIV);
                        }else {
                            alermIconIV.setImageResource(R.drawable.gerenicon);
                        }
                    }
                }else {
                    alermIconIV.setImageResource(R.drawable.gerenicon);
                }
                }else {
                        // Secret rows strip the last character of the data id to find the friend,
                        // whose alias or nickname becomes the title, and always use the
                        // secret-chat icon.
                        String friendID = chatWhoId.substring(0, chatWhoId.length() -1);
                        FriendInfo finfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(friendID);
                        if(finfo != null){
                            if(finfo.getUserFriendAlias() != null && finfo.getUserFriendAlias().length() > 0){
                                titleView.setText(finfo.getUserFriendAlias());
                            }else {
                                titleView.setText(finfo.getUserNickname());
                            }
                        }
                alermIconIV.setImageResource(R.drawable.secretchaticon);
                }
                readStatusView.setVisibility(View.GONE);
            } else if(d.getAlarmType() == 9){
				// Rows flagged with isAite show the mention label in the error colour in place of
				// the read status.
				if(d.isAite()){
					readStatusView.setVisibility(View.VISIBLE);
					readStatusView.setText(R.string.aite);
					readStatusView.setTextColor(getResources().getColor(R.color.inputerror));
				}else {
					readStatusView.setVisibility(View.GONE);
				}
                String gchatWhoId = d.getDataId();
                if(gchatWhoId != null){
                    final GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gchatWhoId);
                    if(groupInfo != null) {
                        titleView.setText(groupInfo.getGroupName());
                        // Groups with a maximum above 999 show a size badge: exactly 2000, 5000 or
                        // 10000 get their own icons, and any other size above 999, such as 1500,
                        // falls back to biggroup_1000.
                        if (Integer.valueOf(groupInfo.getGroupMaxCount()) > 999) {
                            iv_biggroup.setVisibility(View.VISIBLE);
                            if (Integer.valueOf(groupInfo.getGroupMaxCount()) == 2000){
                                iv_biggroup.setImageResource(R.drawable.biggroup_2000);
                            }else if (Integer.valueOf(groupInfo.getGroupMaxCount()) == 5000){
                                iv_biggroup.setImageResource(R.drawable.biggroup_5000);
                            }else if (Integer.valueOf(groupInfo.getGroupMaxCount()) == 10000){
                                iv_biggroup.setImageResource(R.drawable.biggroup_10000);
                            }else {
                                iv_biggroup.setImageResource(R.drawable.biggroup_1000);
                            }
                        } else {
                            iv_biggroup.setVisibility(View.GONE);
                        }

                        final String iconUrl = AvatarHelper.getGroupAvatarDownloadURLGlide(MyApplication.getInstances(), groupInfo.getPicture());
                        // The group avatar URL is cached under local id followed by group id, so
                        // the else branch can still show an icon, and the size badge from the
                        // cached count, when the group is not loaded.
                        List<GIconUrlDB> gIconUrlDBS = LitePal.where("useridgroupid = ?" , localUserInfo.getId() + d.getDataId()).find(GIconUrlDB.class);
                        if (gIconUrlDBS != null && gIconUrlDBS.size() > 0){
                            GIconUrlDB gIcon = gIconUrlDBS.get(0);
                            gIcon.setUrl(iconUrl);
                            gIcon.update(gIcon.getId());
                        }else {
                            GIconUrlDB gIcon = new GIconUrlDB();
                            gIcon.setUseridgroupid(localUserInfo.getId() + d.getDataId());
                            gIcon.setUrl(iconUrl);
                            gIcon.save();
                        }
                        GlideUrl glideUrl = new GlideUrl(iconUrl, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                        Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.groupchat_groups_icon_default).placeholder(R.drawable.groupchat_groups_icon_default).transform(
                                new RoundedCorners(10)).into(alermIconIV);
                    } else {
                        List<GIconUrlDB> gIconUrlDBS = LitePal.where("useridgroupid = ?" , localUserInfo.getId() + d.getDataId()).find(GIconUrlDB.class);
                        if (gIconUrlDBS != null && gIconUrlDBS.size() > 0){
                            String iconUrl = gIconUrlDBS.get(0).getUrl();
                            GlideUrl glideUrl = new GlideUrl(iconUrl, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                            Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.groupchat_groups_icon_default).placeholder(R.drawable.groupchat_groups_icon_default).transform(
                                    new RoundedCorners(10)).into(alermIconIV);
                            if (gIconUrlDBS.get(0).getGroupMaxCount() != null){
                                if (Integer.valueOf(gIconUrlDBS.get(0).getGroupMaxCount()) > 999) {
                                    iv_biggroup.setVisibility(View.VISIBLE);
                                    if (Integer.valueOf(gIconUrlDBS.get(0).getGroupMaxCount()) == 2000){
                                        iv_biggroup.setImageResource(R.drawable.biggroup_2000);
                                    }else if (Integer.valueOf(gIconUrlDBS.get(0).getGroupMaxCount()) == 5000){
                                        iv_biggroup.setImageResource(R.drawable.biggroup_5000);
                                    }else if (Integer.valueOf(gIconUrlDBS.get(0).getGroupMaxCount()) == 10000){
                                        iv_biggroup.setImageResource(R.drawable.biggroup_10000);
                                    }else {
                                        iv_biggroup.setImageResource(R.drawable.biggroup_1000);
                                    }
                                } else {
                                    iv_biggroup.setVisibility(View.GONE);
                                }
                            }
                        }else {
                            alermIconIV.setImageResource(R.drawable.groupchat_groups_icon_default);
                        }
                    }
                    // A group with its tone setting on shows the mute icon and the second badge
                    // view; otherwise the main badge is shown. The check below then hides both
                    // badges when there is no unread count.
                    if(PreferencesToolkits.isGroupMsgToneOpen(AlarmsActivity.this, gchatWhoId)){
                        iv_jinyan.setVisibility(View.VISIBLE);
                        flagNumView1.setVisibility(View.VISIBLE);
                    }else {
                        iv_jinyan.setVisibility(View.GONE);
                        flagNumView.setVisibility(View.VISIBLE);
                        flagNumView1.setVisibility(View.GONE);
                    }
                    if (d.getFlagNum() == null || d.getFlagNum().length() <= 0 || Integer.parseInt(d.getFlagNum()) <= 0) {
                        flagNumView1.setVisibility(View.GONE);
                        flagNumView.setVisibility(View.GONE);
                    }
                }else {
                    alermIconIV.setImageResource(R.drawable.groupchat_groups_icon_default);
                }
			} else if (d.getAlarmType() == 1) {
				alermIconIV
						.setImageBitmap(ToolKits
								.toRound(
                                        context,
										BitmapFactory
												.decodeResource(getResources(),
														R.drawable.main_alarms_sns_addfriendrequest_message_icon)));
			} else if (d.getAlarmType() == 6) {
                alermIconIV.setImageResource(R.drawable.main_alarms_sns_undefine_icon);
            }
			else if (d.getAlarmType() == 7) {
                alermIconIV.setImageResource(R.drawable.main_alarms_sns_undefine_icon);
            }
			else{
				// 设置默认的头像
				alermIconIV
						.setImageBitmap(ToolKits
								.toRound(
                                        context,
										BitmapFactory.decodeResource(getResources(),
												R.drawable.main_alarms_system_message_icon)));
			}
			return convertView;
		}

        /**
         * The index is stored in adapter coordinates, that is ListView position minus the one
         * header.
         */
        public int getSelectedListViewIndex()
		{
			return selectedListViewIndex;
		}

		public void setSelectedListViewIndex(int selectedListViewIndex)
		{
			this.selectedListViewIndex = selectedListViewIndex;
		}
		
		/**
		 * Runs after every data change. The "no messages" hint appears when the count is zero;
		 * that check cannot live in isEmpty, which always returns false.
		 */
		@Override
		public void notifyDataSetChanged()
		{
            super.notifyDataSetChanged();
            // 根据adapter里的数据是否为空决定是否显示“暂无消息”提示
            if (getCount() <= 0)
            {
                llNoAlarms.setVisibility(View.VISIBLE);
            }
            else
            {
                llNoAlarms.setVisibility(View.GONE);
            }
		}
	}
	/**
	 * Assigned in initViews and handed to the socket manager in _initOtherUI; onDestroy clears the
	 * manager's reference.
	 */
	private Observer AlarmsObserverSucces = null;
	/**
	 * Posted to the UI thread because receivers and provider observers call it. It updates the
	 * secret-chat counter, appends the unread total to the title, sets the portal tab badge and
	 * sets the launcher badge.
	 */
	private void refreshUnreadNumOnTitle()
	{
		this.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
                // 刷新聊天tabbar上的未读总数
                // 计算所有人员的未读消息数（因为现在还有群聊，不是简单地计算列表就可以了，而是要
                // 计算 friend + group 的未读数总和）
                if(localUserInfo != null && localUserInfo.getId()!= null){
                    // Secret level "1" shows the numeric counter (capped at "99+"), level "2"
                    // shows the second indicator only while there are unread items, and any other
                    // level hides both.
                    String level = PreferencesToolkits.getLevel(AlarmsActivity.this, localUserInfo.getId());
                    int totalFlagNum1 = MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getAlarmsProvider().getTotalFlagNum(2);
                    if (level.equals("1")) {
                        tv_secretnumber.setVisibility(View.VISIBLE);
                        tv_secretnumber1.setVisibility(View.INVISIBLE);
                        if(totalFlagNum1 > 0){
                            tv_secretnumber.setVisibility(View.VISIBLE);
                            if (totalFlagNum1 > 99){
                                tv_secretnumber.setText("99+");
                            }else {
                                tv_secretnumber.setText(""+totalFlagNum1);
                            }
                        }else {
                            tv_secretnumber.setVisibility(View.INVISIBLE);
                        }
                        
                    }else if(level.equals("2")){
                        tv_secretnumber.setVisibility(View.INVISIBLE);
                        tv_secretnumber1.setVisibility(View.VISIBLE);
                        tv_secretnumber.setText("");
                        if(totalFlagNum1 > 0){
                            tv_secretnumber.setVisibility(View.INVISIBLE);
                            tv_secretnumber1.setVisibility(View.VISIBLE);
                        }else {
                            tv_secretnumber.setVisibility(View.INVISIBLE);
                            tv_secretnumber1.setVisibility(View.INVISIBLE);
                        }
                        
                    }else {
                        tv_secretnumber.setVisibility(View.INVISIBLE);
                        tv_secretnumber1.setVisibility(View.INVISIBLE);
                        tv_secretnumber.setText("");
                    }
                    String title = $$(R.string.portal_activity_news);
                    int totalFlagNum;
                    // The total passed to the title uses provider argument 1 when the secret
                    // setting is "1" and 0 otherwise. For example, 12 unread gives "<title> (12)"
                    // and 150 gives a tab badge of "99+".
                    if (PreferencesToolkits.getSecret(AlarmsActivity.this,  localUserInfo.getId()).equals("1")) {
                        totalFlagNum = MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getAlarmsProvider().getTotalFlagNum(1);
                    }else {
                        totalFlagNum = MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getAlarmsProvider().getTotalFlagNum(0);
                    }

                    if(totalFlagNum > 0){
                        title += " ("+totalFlagNum+")";
                        if (PortalActivity.main_alarms_list_item_flagNumView != null){
                            PortalActivity.main_alarms_list_item_flagNumView.setVisibility(View.VISIBLE);
                            if (totalFlagNum > 99){
                                PortalActivity.main_alarms_list_item_flagNumView.setText("99+");
                            }else {
                                PortalActivity.main_alarms_list_item_flagNumView.setText(""+totalFlagNum);
                            }

                        }
                        AlarmsActivity.this.setTitle(title);
                    }
                    else {
                        AlarmsActivity.this.setTitle(title);
                        if (PortalActivity.main_alarms_list_item_flagNumView != null){
                            PortalActivity.main_alarms_list_item_flagNumView.setVisibility(View.GONE);
                        }
                    }

                    // The launcher badge always uses argument 1. Any exception it throws is
                    // swallowed, so a missing badge never stops the title update above.
                    try {
                        BadgeUtils.setCount(MyApplication.getInstance(AlarmsActivity.this).getIMClientManager().getAlarmsProvider().getTotalFlagNum(1), AlarmsActivity.this);
                    } catch (Exception e) {

                    }
                }

            }
		});
	}
	
	/**
	 * Finishes the activity when an intent with action RECEIVER_ACTION_FINISH_B arrives;
	 * registerFinishRecever registers it for that action only.
	 */
	private class FinishActivityRecevier extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(RECEIVER_ACTION_FINISH_B.equals(intent.getAction()))
			{
				finish();
			}
		}
	}
	
	private FinishActivityRecevier finishReceiver = null;
	public static final String RECEIVER_ACTION_FINISH_B = "receiver_action_finish_b";

	/**
	 * Controls the offline hint bar and the offline label. Its views are looked up from the parent
	 * activity when it is built, so it must be constructed after setContentView.
	 */
	private class NetConnectionFaildHintWrapper
	{
		private Activity parentActivity = null;
		/** 这个就是用来提示用户“网络断开”的那个顶部提示条View（即默认情况下为不可见，当网络
		 * 连接断开的时候通过它提示用户） */
		private ViewGroup layoutOfNetFaild = null;
        private TextView tv_title = null;
		
		public NetConnectionFaildHintWrapper(Activity parentActivity)
		{
			this.parentActivity = parentActivity;
			
			this.initViews();
			this.initListeners();
		}
		
		private void initViews()
		{
            layoutOfNetFaild = (ViewGroup) this.parentActivity.findViewById(R.id.main_alarms_list_netFaildRL);
            tv_title = this.parentActivity.findViewById(R.id.tv_title);
		}
		
		private void initListeners()
		{
            // Tapping the offline bar opens the system settings screen.
            layoutOfNetFaild.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                        NetConnectionFaildHintWrapper.this.parentActivity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                }
            });
		}
		
		/**
		 * With a socket that is not connected, the offline label is shown, and the bar only if the
		 * device has no network. A connected socket hides both. With no socket yet, both are shown
		 * only when the network is off; otherwise they stay as they were.
		 */
		public void refreshUI()
		{
			try{
				boolean isOn = checkNetworkAvailable(AlarmsActivity.this);
				boolean isConnectedIMServer = false;
				if (MyApplication.mSocket != null){
					isConnectedIMServer = MyApplication.mSocket.connected();
					if (!isConnectedIMServer){

						// 通知用户“网络断开”的提示条可见性
						if(!isOn)
							this.layoutOfNetFaild.setVisibility(View.VISIBLE);

						tv_offlineMessage.setVisibility(View.VISIBLE);
					}
					else
					{
						this.layoutOfNetFaild.setVisibility(View.GONE);
                        tv_offlineMessage.setVisibility(View.GONE);
                        
					}
				}else {
			            if(!isOn) {
							this.layoutOfNetFaild.setVisibility(View.VISIBLE);
							tv_offlineMessage.setVisibility(View.VISIBLE);
			            }
			        }

			}catch (Exception e){
				Log.e(TAG,e.getMessage());
			}

		}
	}
	
	/**
	 * Registered as not exported, so only broadcasts sent from inside this app can finish this
	 * screen.
	 */
	private void registerFinishRecever()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RECEIVER_ACTION_FINISH_B);
		ContextCompat.registerReceiver(this, finishReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLanguageEvent(OnChangeLanguageEvent event){
        Log.d("onchange","ChangeLanguage");
    }

    /**
     * Returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }


    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the
     * connectivity service is unavailable or when no network is connected.
     */
    public static boolean checkNetworkAvailable(Activity activity)
    {
        Context context = activity.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;

        } else {

            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0;i < networkInfo.length;i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
