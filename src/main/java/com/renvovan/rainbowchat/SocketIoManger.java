/*
 * Receives Socket.IO events for the chat client and turns each one into updates to in-memory
 * providers, LitePal and SQLite tables, preferences, broadcasts and WebRTC call state. Outside
 * code registers each public Emitter.Listener field on the socket under the event-name strings
 * held in this class. Most listeners parse args[0] as a MsgIO, or args[length-2] as a batch
 * object, then move to the UI thread through getParentActivity(), branch on the cmd value, and
 * finally answer through the Ack passed as the last argument. Friend and group message batches
 * pass a per-conversation dedupe marker kept in preferences before they reach
 * updateChatTable_AlarmsTable or updateGroupChatHistoryTable_AlarmsTable. RTC signalling is
 * checked against the room id in MyApplication and passed to SocketManager, while group-call
 * membership lives in the shared getGrouprtc() map.
 */
package com.renvovan.rainbowchat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.epc.common.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.bean.FriendApply;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.GIconUrlDB;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.GroupInfoDB;
import com.renvovan.rainbowchat.bean.LastMessage;
import com.renvovan.rainbowchat.bean.LineSetting;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.bean.MessageTimeDB;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.RedPacketDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.collectDB;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendsListActivity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFindRtcInvitedMsg;
import com.renvovan.rainbowchat.network.http.async.QueryGetSessionInfoPageAsync;
import com.renvovan.rainbowchat.network.http.async.QueryOfflineChatMsgAsync;
import com.renvovan.rainbowchat.network.im.ChatMessageEventProcessor;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;
import com.renvovan.rainbowchat.utils.AudioRecordDemo;
import com.renvovan.rainbowchat.utils.BroadcastUtils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.renvovan.rainbowchat.webrtc.socket.MyWebSocket;
import com.renvovan.rainbowchat.webrtc.socket.SocketManager;
import com.renvovan.rainbowchat.webrtc.voip.CallMultiActivity;
import com.renvovan.rainbowchat.webrtc.voip.CallSingleActivity;
import com.renvovan.rainbowchat.webrtc.voip.FloatingVoipService;
import com.renvovan.rainbowchat.webrtc.voip.FragmentVideo;
import com.renvovan.rainbowchat.webrtc.voip.SingleCallFragment;
import com.renvovan.rainbowchat.webrtc.voip.VoipReceiver;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import org.litepal.LitePal;

/**
 * MyApplication hands out an instance through getSocketIoManger(), and notification cmd 1 reads
 * the event-name fields back from that instance when it detaches the listeners, so the names used
 * for on() and off() must stay the same.
 */
public class SocketIoManger {
    private static final String TAG = SocketIoManger.class.getSimpleName();
    /**
     * Static, so every instance shares one observer; setAddMessagesObserver writes this static
     * field, and secret_Event passes it to ChatDataHelper for each new secret message.
     */
    private static Observer addMessagesObserver;

    /**
     * Intent extra keys that handleTransAudio uses when it restarts FloatingVoipService as an
     * audio-only call.
     */
    public final static String EXTRA_TARGET = "targetId";
    public final static String EXTRA_AUDIO_ONLY = "audioOnly";
    public final static String EXTRA_MO = "isOutGoing";

    /**
     * Needs getParentActivity() to return an Activity; when MyApplication.actcontext is not one,
     * the null result makes getResources() throw a NullPointerException.
     */
    private String getLocalizedString(int resid) {
        return getParentActivity().getResources().getString(resid);
    }

    /**
     * Stores the context used for broadcasts, toasts, tables and services; setActivity later
     * replaces it with the activity it is given.
     */
    public SocketIoManger(Context context) {
        this.context = context;
    }

    public String loginToken;
    public String loginUserId;
    /**
     * Event names under which the listeners are registered; the forced-logout branch (notification
     * cmd 1) passes the same strings to off(), so renaming one here changes both sides.
     */
    public String notificationEvent = "notificationEvent";
    public String messageEvent = "messageEvent";
    public String groupEvent = "groupEvent";
    public String rtcEvent = "rtcEvent";
    public String bigGroupEvent = "bigGroupEvent";
    public String readEvent = "readEvent";
    public String secretMessageEvent = "secretMessageEvent";
    private Timer mTimer;
    private Context context;
    /**
     * Called with (null, null) on disconnect, on connect error, on connect timeout and on
     * notification cmd 0, so the observer must read the connection state itself because no status
     * is passed in.
     */
    private Observer networkStatusObserver = null;
    /**
     * Passed to QueryGetSessionInfoPageAsync both on reconnect and on notification cmd 0; it stays
     * null until setAlarmsObserverSucces is called.
     */
    private Observer AlarmsObserverSucces = null;
    /**
     * Resynchronising after a connection is driven by notification_Event cmd 0 and by onReConnect,
     * so this listener does not fetch anything itself.
     */
    public Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "#$@!^&*|||onConnect:" + args.toString());
            getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };
    /**
     * On reconnect, tells the open chat screens that the link dropped, then reloads conversation
     * sessions newer than the latest stored alarm so that anything missed while offline shows up
     * in the list.
     */
    public Emitter.Listener onReConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "onReConnect:" + args.toString());
            getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The same pair of broadcasts, both carrying dissconnectMessage=true, is
                        // sent by notification cmd 0; receivers for group voice and for chat
                        // message status both get the flag.
                        Intent intent = new Intent("groupChatVoiceChange");
                        intent.putExtra("dissconnectMessage", true);
                        context.sendBroadcast(intent);
                        Intent intent2 = new Intent("chatMessageStatusChange");
                        intent2.putExtra("dissconnectMessage", true);
                        context.sendBroadcast(intent2);
                        RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                        // Without a logged-in user there is no alarm table row to start from, so
                        // the resync is skipped; the broadcasts above have already been sent.
                        if (localUserInfo == null || localUserInfo.getId() == null) {
                            return;
                        }
                        String id = localUserInfo.getId();
                        AlarmsHistoryTable alarmsHistoryTable = AlarmsHistoryTable.getInstance(context);
                        alarmsHistoryTable.open();
                        // getMAXdate gives the newest alarm date stored for this user, and the
                        // session-page query starts from it so that only sessions newer than what
                        // is on disk are fetched.
                        String MAXdate = alarmsHistoryTable.getMAXdate(id);
                        new QueryGetSessionInfoPageAsync(context, AlarmsObserverSucces).execute(new String[]{MAXdate});
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    };
    /**
     * Set to true on every disconnect and cleared by notification cmd 0. The check posted five
     * seconds after a disconnect tears down calls only while this is still true; for example, a
     * disconnect at 0 s followed by a reconnect and cmd 0 at 3 s leaves it false at 5 s, so the
     * running call is kept.
     */
    private boolean networdfail = true;
    /**
     * On disconnect, notifies the network observer right away and defers call teardown by 5000 ms,
     * giving a quick reconnect the chance to cancel it through networdfail.
     */
    public Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "onDisconnect:" + args.toString());
            getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // setLogin(true) is applied only when isLogin() is false, so the flag ends up
                    // true after every disconnect.
                    if (!MyApplication.getInstances().isLogin()) {
                        MyApplication.getInstances().setLogin(true);
                    }
                    if (networkStatusObserver != null) {
                        networkStatusObserver.update(null, null);
                    }
                    networdfail = true;
                    // The Handler is created inside the UI-thread runnable, so it binds to the
                    // main looper and the delayed check also runs on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (networdfail) {
                                // Stops the shared voice-level sampler first, since any call that
                                // still exists is about to be ended or flagged.
                                if (audioRecordDemo != null) {
                                    audioRecordDemo.setGetVoiceRun(false);
                                }
                                Intent intent = MyApplication.getInstances().getIntent();
                                CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                                // Picks one teardown path in order: a meeting fragment whose show
                                // field is null gets NetWordFail(); otherwise, if a floating call
                                // service intent is stored, the service, its notification and the
                                // session are ended; otherwise a single-call fragment whose show
                                // field is null gets NetWordFail(). The meeting check comes first,
                                // so a meeting fragment wins over a running service.
                                if (CallMultiActivity.fragmentMeeting != null && CallMultiActivity.fragmentMeeting.show == null) {
                                    CallMultiActivity.fragmentMeeting.NetWordFail();
                                } else if (null != intent) {
                                    if (MyApplication.getInstances().getIntent() != null) {
                                        MyApplication.getInstances().setClickClose(true);
                                        context.stopService(MyApplication.getInstances().getIntent());
                                    }
                                    // Notification 10086 is the id this class also cancels in
                                    // handleReject, handleCancel, handleLeave and
                                    // handleComputerendanswer.
                                    NotificationManager notificationManager = (NotificationManager) MyApplication.getInstances().getSystemService(Activity.NOTIFICATION_SERVICE);
                                    if (notificationManager != null) {
                                        notificationManager.cancel(10086);
                                    }
                                    if (null != callSession) {
                                        callSession.setRoom("");
                                        callSession.shouldStopRing();
                                        // A room size of 2 is handled as a one-to-one call: the
                                        // stored room id is cleared and SocketManager is told that
                                        // the session's target left.
                                        if (callSession.getmRoomSize() == 2) {//单聊
                                            MyApplication.getInstances().setRoomId("");
                                            SocketManager.getInstance().onLeave(callSession.mTargetId);
                                        } else {
                                            //群聊
                                            String roomIdsession = MyApplication.getInstances().getRoomId();
                                            if (roomIdsession != null) {
                                                // Removes the local user's own entry from the stored
                                                // member list of the current room. index keeps the
                                                // last match and bAdd records whether any match was
                                                // found, because index starts at 0; for example, the
                                                // list [A, me, B] gives index 1 and becomes [A, B].
                                                List<Map<String, String>> userList = (List<Map<String, String>>) MyApplication.getInstances().getGrouprtc().get(roomIdsession);
                                                boolean bAdd = false;
                                                int index = 0;
                                                for (int i = 0; i < userList.size(); i++) {
                                                    Map<String, String> map = userList.get(i);
                                                    if (map.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                                        bAdd = true;
                                                        index = i;
                                                    }
                                                }
                                                if (bAdd && index < userList.size()) {
                                                    userList.remove(index);
                                                }
                                            }
                                            // Clears the group-call flags before release so that
                                            // code reacting to the release sees no active group
                                            // call, then empties the room id so later rtc events
                                            // no longer match the room check.
                                            MyApplication.getInstances().setGroupchat(false);
                                            MyApplication.getInstances().setAllGroupMember("");
                                            callSession.release(EnumType.CallEndReason.GroupLeave);
                                            MyApplication.getInstances().setRoomId("");
                                        }
                                    }
                                    // This toast is shown only on the floating-service branch; the
                                    // two fragment branches rely on their own NetWordFail
                                    // handling.
                                    Toast.makeText(context, context.getString(R.string.rtc_content4), Toast.LENGTH_SHORT).show();

                                } else if (CallSingleActivity.currentFragment != null && CallSingleActivity.currentFragment.show == null) {
                                    CallSingleActivity.currentFragment.NetWordFail();
                                }

                            }
                        }
                    }, 5000);
                }
            });

        }
    };
    /**
     * A failed connection attempt only notifies the network observer; no call state is touched
     * here.
     */
    public Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "onConnectError:" + args.toString());
            if (networkStatusObserver != null) {
                networkStatusObserver.update(null, null);
            }
        }
    };
    /**
     * Handled the same way as a connect error: only the network observer is notified.
     */
    public Emitter.Listener onConnectTimeOut = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "onConnectTimeOut:" + args.toString());
            if (networkStatusObserver != null) {
                networkStatusObserver.update(null, null);
            }
        }
    };
    /**
     * Main control channel. Each payload is a MsgIO: chatType 3 is handled by a switch on cmd,
     * chatType 8 is rebroadcast whole, and other types are only acknowledged. The ack is sent only
     * after handling finishes without an exception.
     */
    public Emitter.Listener notification_Event = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // mSocket is set to null by the forced-logout branch, so events still queued after a
            // logout are dropped here.
            if (MyApplication.mSocket == null) {
                return;
            }
            if (null != args && args.length > 0) {
                // Parsing runs on the socket thread before the hop to the UI thread; if it throws,
                // nothing is posted and no ack is sent, because this is outside the runnable's
                // try.
                final MsgIO msgIO = new Gson().fromJson(args[0].toString(), MsgIO.class);
                if (msgIO != null) {
                    // DLstatue becomes true for any notification that parses, whatever its cmd;
                    // cmd 1 sets it back to false.
                    MyApplication.DLstatue = true;
                }
                getParentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "#$@!^&*|||notificationEvent:" + msgIO.getCmd());
                            // Only chatType 3 goes through the cmd switch below, and an unknown
                            // cmd matches no case and is simply acknowledged.
                            if (msgIO.getChatType() == 3) {
                                // Both values are read once and shared by every case below; cases
                                // that need the local user id take it from rosterElementEntity.
                                RosterElementEntity1 rosterElementEntity = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                                FriendsListProvider friendsListProvider = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider();
                                switch (msgIO.getCmd()) {
                                    // cmd 0 is treated as the server confirming the session: it
                                    // cancels the pending disconnect teardown, refreshes the
                                    // network observer, pulls offline messages now and again 10
                                    // seconds later, reloads sessions from the newest alarm date,
                                    // fetches pending RTC invites, and marks online friends.
                                    case 0: {
                                        networdfail = false;
                                        MyApplication.ZDDLstatue = true;
                                        if (networkStatusObserver != null) {
                                            networkStatusObserver.update(null, null);
                                        }
                                        // The offline-message query receives a null observer, so
                                        // nothing here waits for its result.
                                        QueryOfflineChatMsgAsync queryOfflineChatMsgAsync = new QueryOfflineChatMsgAsync(context, null);
                                        queryOfflineChatMsgAsync.execute();
                                        String id = rosterElementEntity.getId();
                                        AlarmsHistoryTable table = AlarmsHistoryTable.getInstance(context);
                                        table.open();
                                        String startTime = table.getMAXdate(id);
                                        Log.i(TAG, "startTime: " + startTime);
                                        // Same two disconnect broadcasts as onReConnect, so
                                        // screens refresh their message status after a fresh login
                                        // as well as after a reconnect.
                                        Intent intent = new Intent("groupChatVoiceChange");
                                        intent.putExtra("dissconnectMessage", true);
                                        context.sendBroadcast(intent);
                                        Intent intent2 = new Intent("chatMessageStatusChange");
                                        intent2.putExtra("dissconnectMessage", true);
                                        context.sendBroadcast(intent2);
                                        QueryGetSessionInfoPageAsync queryGetSessionInfoPageAsync = new QueryGetSessionInfoPageAsync(context, AlarmsObserverSucces);
                                        queryGetSessionInfoPageAsync.execute(new String[]{startTime});
                                        QueryFindRtcInvitedMsg queryFindRtcInvitedMsg = new QueryFindRtcInvitedMsg(context);
                                        queryFindRtcInvitedMsg.execute();
                                        // A second offline-message fetch is posted 10000 ms later
                                        // on the main looper, in addition to the immediate one
                                        // above.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                QueryOfflineChatMsgAsync queryOfflineChatMsgAsync = new QueryOfflineChatMsgAsync(context, null);
                                                queryOfflineChatMsgAsync.execute();
                                            }
                                        }, 10000);
                                        // extras may carry onlineUser, a JSON array of user ids.
                                        // Each roster entry whose id appears in it gets isOnline
                                        // "1", and entries not listed are left as they were; for
                                        // example, roster [u1, u2] with onlineUser ["u2"] changes
                                        // only u2.
                                        if (msgIO.getExtras() != null && msgIO.getExtras().length() > 0) {
                                            JSONObject json = JSONObject.parseObject(msgIO.getExtras());
                                            if (json != null && json.containsKey("onlineUser")) {
                                                String onlineUser = json.get("onlineUser").toString();
                                                List<String> onlineUserList = new Gson().fromJson(onlineUser, new TypeToken<List<String>>() {
                                                }.getType());
                                                // The roster is read through the activity field, so
                                                // setActivity must have been called for this lookup
                                                // to have an activity.
                                                List<FriendInfo> rosterData = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getRosterData(activity, false).getDataList();
                                                for (FriendInfo info : rosterData) {
                                                    for (String j : onlineUserList) {
                                                        if (info.getId().equals(j)) {
                                                            info.setIsOnline("1");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // cmd 1 forces a logout, shown as a blocked account: it stops
                                    // the floating call service, clears downloads and
                                    // notifications, turns off auto-login and the saved login
                                    // name, finishes activities, clears every provider and the
                                    // local user, disconnects and detaches all listeners, opens
                                    // the login screen, and finally closes and nulls the socket.
                                    case 1: {
                                        MyApplication.DLstatue = false;
                                        // setClickClose(true) comes before stopService, matching
                                        // the other places that stop the floating call service.
                                        if (MyApplication.getInstances().getIntent() != null) {
                                            MyApplication.getInstances().setClickClose(true);
                                            context.stopService(MyApplication.getInstances().getIntent());
                                        }
                                        MyApplication.getInstance(context).getBigFileDownloadManager().clear();
                                        NotificationPromptHelper.cancalAllNotification(context);
                                        PreferencesToolkits.setAutoLogin(MyApplication.getInstances(), false);
                                        PreferencesToolkits.saveDefaultLoginName(context, null);
                                        Context context2 = MyApplication.getInstance2();
                                        BroadcastUtils.sendFinishActivityBroadcast(getParentActivity());
                                        // Marked as not loaded and then cleared, so the alarm
                                        // provider does not treat its emptied list as already
                                        // loaded.
                                        MyApplication.getInstances().getIMClientManager().getAlarmsProvider().datasHasLoaded = false;
                                        MyApplication.getInstances().getIMClientManager().getAlarmsProvider().clear();
                                        MyApplication.getInstances().getIMClientManager().getMessagesProvider().clear();
                                        MyApplication.getInstances().getIMClientManager().getFriendsListProvider().clear();
                                        MyApplication.getInstances().getIMClientManager().getGroupsProvider().clear();
                                        MyApplication.getInstances().getIMClientManager().setLocalUserInfo(null);
                                        if (MyApplication.mSocket != null && MyApplication.mSocket.connected()) {
                                            MyApplication.getInstances().getSocket().disconnect();
                                        }
                                        // Every listener registered by this manager is removed by
                                        // event name, including the connection events, so nothing
                                        // more reaches this instance from the old socket.
                                        if (MyApplication.getInstances().getSocket() != null) {
                                            MyApplication.getInstances().getSocket().off("connect");
                                            MyApplication.getInstances().getSocket().off("reconnect");
                                            MyApplication.getInstances().getSocket().off("disconnect");
                                            MyApplication.getInstances().getSocket().off("connect_error");
                                            MyApplication.getInstances().getSocket().off("connect_timeout");
                                            MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().notificationEvent);
                                            MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().messageEvent);
                                            MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().groupEvent);
                                            MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().bigGroupEvent);
                                            MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().rtcEvent);
                                            MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().readEvent);
                                            MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().secretMessageEvent);
                                        }
                                        // context2 comes from MyApplication.getInstance2();
                                        // starting an activity from a non-Activity context
                                        // requires FLAG_ACTIVITY_NEW_TASK.
                                        Intent intent1 = IntentFactory.createLoginIntent(context2);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context2.startActivity(intent1);
                                        // The socket is closed and nulled last, after the
                                        // listeners are detached; the mSocket null checks at the
                                        // top of every listener then drop anything still in
                                        // flight.
                                        MyApplication.mSocket.close();
                                        MyApplication.mSocket = null;
                                        Toast.makeText(context, R.string.account_number_is_blocked, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    // cmd 4 marks the sender offline ("0") and cmd 5 below marks
                                    // them online ("1"); the broadcast is sent even when the
                                    // sender is not in the friends list.
                                    case 4: {
                                        FriendInfo friendInfo = friendsListProvider.getFriendInfoByUid(msgIO.getFrom());
                                        if (friendInfo != null) {
                                            friendInfo.setIsOnline("0");

                                        }
                                        Intent i = new Intent("secretChatOnlineChange");
                                        context.sendBroadcast(i);
                                        break;
                                    }
                                    case 5: {
                                        FriendInfo friendInfo1 = friendsListProvider.getFriendInfoByUid(msgIO.getFrom());
                                        if (friendInfo1 != null) {
                                            friendInfo1.setIsOnline("1");
                                        }
                                        Intent i1 = new Intent("secretChatOnlineChange");
                                        context.sendBroadcast(i1);
                                        break;
                                    }
                                    // cmd 6 is a server error reply to an add-friend request; the
                                    // content is parsed once for the log and again for the
                                    // notification text.
                                    case 6:
                                        Log.e(TAG, MessageHelper.parseAddFriendRequestResponse_for$error_server$to$a(msgIO.getContent()));
                                        if (MyApplication.getInstance(context).getIMClientManager().getMessageNoti()) {
                                            NotificationPromptHelper.showAddFriendRequest_RESPONSE$FOR$ERROR_SERVER$TO$ANotivication(context,
                                                    MessageHelper.parseAddFriendRequestResponse_for$error_server$to$a(msgIO.getContent()));
                                        }
                                        break;

                                    // cmd 7 is an incoming friend request: it raises the
                                    // new-friends badge and count, shapes the request so its
                                    // message list holds the sender's description, then plays the
                                    // tone and shows a notification when each is enabled.
                                    case 7:
                                        //收到加好友请求
                                        try {
                                            if (PortalActivity.main_alarms_list_item_flagNumViewfri != null) {
                                                PortalActivity.main_alarms_list_item_flagNumViewfri.setVisibility(View.VISIBLE);
                                            }
                                            // The count is stored per local user id, so each
                                            // account on the device keeps its own total; a stored
                                            // 2 becomes 3 here and is saved before any badge is
                                            // shown.
                                            int newFriendsNum = PreferencesToolkits.getNewFriendsNum(context, rosterElementEntity.getId()) + 1;
                                            PreferencesToolkits.saveNewFriendsNum(context, newFriendsNum, rosterElementEntity.getId());
                                            if (newFriendsNum > 0 && FriendsListActivity.tv_newfriends != null) {
                                                FriendsListActivity.tv_newfriends.setVisibility(View.VISIBLE);
                                            }
                                            FriendApply.RecordsDTO recordsDTO = MessageHelper.parseAddFriendRequestInfo_server$to$b(msgIO.getContent());
                                            List<FriendApply.RecordsDTO.MsgsResVosDTO> msgsResVos = new ArrayList<>();
                                            FriendApply.RecordsDTO.MsgsResVosDTO msgsResVo = new FriendApply.RecordsDTO.MsgsResVosDTO();
                                            msgsResVo.setFromUid(recordsDTO.getFromUid());
                                            msgsResVo.setMsgContent(recordsDTO.getDescription());
                                            // The request text is added to an existing non-empty
                                            // message list, otherwise it becomes the first entry
                                            // of a new list.
                                            if (recordsDTO.getMsgsResVos() != null && recordsDTO.getMsgsResVos().size() > 0) {
                                                recordsDTO.getMsgsResVos().add(msgsResVo);
                                            } else {
                                                msgsResVos.add(msgsResVo);
                                                recordsDTO.setMsgsResVos(msgsResVos);
                                            }
                                            if (PreferencesToolkits.isAPPMsgToneOpen(context)) {
                                                PromtHelper.messagePromt(context);
                                            }
                                            if (MyApplication.getInstance(context).getIMClientManager().getMessageNoti()) {
                                                NotificationPromptHelper.showAddFriendRequestNotivication(context, recordsDTO);
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, e.getMessage());
                                        }
                                        break;
                                    // cmd 10 confirms a new friend: the FriendInfoDB row is
                                    // updated or created, marked offline and not blacklisted, the
                                    // friend is put into the provider, and an alarm entry is added
                                    // for the new conversation.
                                    case 10: {
                                        //加好友成功
                                        FriendInfo friendInfo = MessageHelper.parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(msgIO.getContent());
                                        friendInfo.setIcon(true);
                                        String friendId = friendInfo.getId();
                                        String friendNickname = friendInfo.getUserNickname();
                                        // Friend rows are keyed by useridfriendid, the local id
                                        // followed directly by the friend id with no separator;
                                        // for example, local "100" and friend "25" give "10025".
                                        // Cases 13 to 16 look rows up with the same key.
                                        List<FriendInfoDB> friendInfoDBs = LitePal.where("useridfriendid = ?", rosterElementEntity.getId() + friendInfo.getId()).find(FriendInfoDB.class);
                                        if (friendInfoDBs != null && friendInfoDBs.size() > 0) {
                                            FriendInfoDB db = friendInfoDBs.get(0);
                                            db.setUserAccount(friendInfo.getUserAccount());
                                            db.setUserEmail(friendInfo.getUserEmail());
                                            db.setUserNickname(friendInfo.getUserNickname());
                                            db.setUserFaceUrl(friendInfo.getUserFaceUrl());
                                            db.setIdStr(friendInfo.getIdStr());
                                            db.setRemarks(friendInfo.getRemarks());
                                            db.setCreateTime(String.valueOf(friendInfo.getCreateTime()));
                                            db.setUserSex(friendInfo.getUserSex());
                                            db.setIsOnline("0");
                                            db.setFrblack(0);
                                            db.setStatus(friendInfo.getStatus());
                                            // The update and insert branches set the same fields,
                                            // so a friend added again ends with the same row
                                            // contents either way.
                                            db.update(db.getId());
                                        } else {
                                            FriendInfoDB db = new FriendInfoDB();
                                            db.setUseridfriendid(rosterElementEntity.getId() + friendInfo.getId());
                                            db.setUserid(rosterElementEntity.getId());
                                            db.setUserAccount(friendInfo.getUserAccount());
                                            db.setUserEmail(friendInfo.getUserEmail());
                                            db.setUserNickname(friendInfo.getUserNickname());
                                            db.setUserFaceUrl(friendInfo.getUserFaceUrl());
                                            db.setIdStr(friendInfo.getIdStr());
                                            db.setRemarks(friendInfo.getRemarks());
                                            db.setCreateTime(String.valueOf(friendInfo.getCreateTime()));
                                            db.setUserSex(friendInfo.getUserSex());
                                            db.setIsOnline("0");
                                            db.setFrblack(0);
                                            db.setStatus(friendInfo.getStatus());
                                            db.save();
                                        }
                                        MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().putFriend(friendInfo);
                                        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMsgAlarmForAddSuccess(context, friendId, friendNickname, friendInfo.getUserFaceUrl(), "", 0L, 0);
                                        if (PreferencesToolkits.isAPPMsgToneOpen(context)) {
                                            PromtHelper.newFriendAddSucessPromt(context);
                                        }
                                        if (MyApplication.getInstance(context).getIMClientManager().getMessageNoti()) {
                                            NotificationPromptHelper.showNewFriendAddSucessNotivication(context, friendNickname, friendId);
                                        }
                                        break;
                                    }
                                    // cmd 12 means the other user rejected our request; only a
                                    // tone and a notification follow, and no stored data changes.
                                    case 12: {
                                        RosterElementEntity1 elementEntity = MessageHelper.parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(msgIO.getContent());
                                        String userId = elementEntity.getId();
                                        String nickName = elementEntity.getUserNickname();
                                        Log.d(TAG, nickName + "(" + userId + ")拒绝了你的加好友请求哦！");
                                        if (PreferencesToolkits.isAPPMsgToneOpen(context)) {
                                            PromtHelper.tixintPromt(context);
                                        }
                                        if (MyApplication.getInstance(context).getIMClientManager().getMessageNoti()) {
                                            NotificationPromptHelper.showAddFriendBeRejectNotivication(context, elementEntity);
                                        }
                                        break;
                                    }
                                    // cmd 13 removes a friend whose id is in content: their type-4
                                    // alarm entry, their provider entry (only when getIndex finds
                                    // one) and their FriendInfoDB row are all removed.
                                    case 13: {
                                        int index = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmIndex(4, msgIO.getContent());
                                        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().removeAlarm(context, index, true, true, true);
                                        if (friendsListProvider != null)
                                        {
                                            int friendIndex = friendsListProvider.getIndex(msgIO.getContent());
                                            if (friendIndex != -1)
                                                friendsListProvider.remove(friendIndex);
                                            else
                                            {
                                                Log.w(TAG, "删除好友没有继续，原因是要删除的好友在列表的index=-1!");
                                            }
                                        }
                                        List<FriendInfoDB> mess = LitePal.where("useridfriendid = ?",rosterElementEntity.getId() + msgIO.getContent()).find(FriendInfoDB.class);
                                        if (mess != null && mess.size() > 0) {
                                            FriendInfoDB friendInfoDB = mess.get(0);
                                            friendInfoDB.delete();
                                        }

                                        break;
                                    }
                                    // cmd 14 blacklists a friend: the row gets frblack 1 and the
                                    // conversation alarm is removed, passing false as the last
                                    // flag unlike cmd 13; nothing happens when no row exists.
                                    case 14: {
                                        List<FriendInfoDB> messList = LitePal.where("useridfriendid = ?", rosterElementEntity.getId() + msgIO.getContent()).find(FriendInfoDB.class);
                                        if (messList != null && messList.size() > 0) {
                                            FriendInfoDB db2 = messList.get(0);
                                            db2.setFrblack(1);
                                            db2.update(db2.getId());
                                            int index2 = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmIndex(4, msgIO.getContent());
                                            MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().removeAlarm(context, index2, true, true, false);
                                        }
                                        break;
                                    }
                                    // cmd 15 lifts a blacklist: frblack goes back to 0 and, when
                                    // cached messages exist, the alarm entry is rebuilt from the
                                    // newest one, the last element of the list.
                                    case 15: {
                                        List<FriendInfoDB> findFriendInfoDB = LitePal.where("useridfriendid = ?", rosterElementEntity.getId() + msgIO.getContent()).find(FriendInfoDB.class);
                                        if (findFriendInfoDB == null || findFriendInfoDB.size() == 0) {
                                            break;
                                        }
                                        FriendInfoDB db3 = findFriendInfoDB.get(0);
                                        db3.setFrblack(0);
                                        db3.update(db3.getId());
                                        // The third argument 0 reads the normal, non-hidden
                                        // message list, the same flag used for ordinary chats
                                        // elsewhere in this class.
                                        ArrayListObservable<Message> chattingDatas = MyApplication.getInstances().getIMClientManager().getMessagesProvider().getMessages(context, msgIO.getContent(), 0);
                                        if (chattingDatas != null && chattingDatas.getDataList() != null && chattingDatas.getDataList().size() > 0) {
                                            Message message = chattingDatas.getDataList().get(chattingDatas.getDataList().size() - 1);
                                            MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, db3.getIdStr(), db3.getUserNickname(), db3.getUserFaceUrl(), message.getText(), 0, message.getSenderId(), message.getSysdate(), 0, "", "");
                                        }
                                        break;
                                    }
                                    // cmd 16 changes the alias for one friend: the provider entry,
                                    // the stored row and the alarm title are all updated, and the
                                    // alarm keeps its previous preview text while taking the
                                    // notice's create time.
                                    case 16: {
                                        JSONObject jsStr16 = JSONObject.parseObject(msgIO.getContent());
                                        if (jsStr16.containsKey("friendUid") && jsStr16.containsKey("userFriendAlias")) {
                                            String userId16 = jsStr16.getString("friendUid");
                                            String userFriendAlias = jsStr16.getString("userFriendAlias");
                                            FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(userId16);
                                            friendInfo.setUserFriendAlias(userFriendAlias);
                                            List<FriendInfoDB> findFriendInfoDB16 = LitePal.where("useridfriendid = ?", rosterElementEntity.getId() + userId16).find(FriendInfoDB.class);
                                            if (findFriendInfoDB16 != null && findFriendInfoDB16.size() > 0) {
                                                findFriendInfoDB16.get(0).setUserFriendAlias(userFriendAlias);
                                                findFriendInfoDB16.get(0).update(findFriendInfoDB16.get(0).getId());
                                            }
                                            AlarmDto alarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(4, userId16);
                                            if (alarmDto != null) {
                                                MyApplication.getInstances().getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, alarmDto.getDataId(), userFriendAlias, alarmDto.getUrl(), alarmDto.getAlarmContent(), 0, "", msgIO.getCreate(), 0, "", "");
                                            }
                                        }
                                        break;
                                    }
                                    // cmd 20 recalls a message. extras field f holds the
                                    // fingerprint of the recalled message and field s marks a
                                    // secret chat with "1". Matching messages are rewritten in
                                    // place with the recall text as content and msgType 90, then
                                    // the alarm entry and the stored history follow.
                                    case 20: {
                                        // When the local user sent the recall, from is replaced by
                                        // to, so from names the other party in everything below.
                                        if (msgIO.getFrom().equals(rosterElementEntity.getId())) {
                                            msgIO.setFrom(msgIO.getTo());
                                        }
                                        String content20 = msgIO.getContent();
                                        JSONObject jsonObject20 = JSONObject.parseObject(msgIO.getExtras());
                                        // A non-null group marks a group recall; the friend branch
                                        // starts at the else below.
                                        if (msgIO.getGroup() != null) {//群聊
                                            GroupInfo groupInfo20 = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(msgIO.getGroup());
                                            ArrayList<Message> mess20 = MyApplication.getInstances().getIMClientManager().getGroupsMessagesProvider().getMessages(context, msgIO.getGroup(), 0).getDataList();
                                            Message message20 = null;
                                            for (int i = 0; i < mess20.size(); i++) {
                                                if (mess20.get(i).getFingerPrintOfProtocal() != null && mess20.get(i).getFingerPrintOfProtocal().equals(jsonObject20.get("f").toString())) {
                                                    message20 = mess20.get(i);
                                                    mess20.get(i).setText(content20);
                                                    mess20.get(i).setMsgType(90);
                                                }
                                            }
                                            AlarmDto alarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(9, msgIO.getGroup());
                                            // When the group's alarm entry shows the recalled
                                            // message (same finger), it is rewritten with the
                                            // recall text and its unread count lowered by one, so
                                            // "3" becomes 2; otherwise the alarm is re-added from
                                            // its own stored values. Observers and the tone follow
                                            // only when the alarm has a finger.
                                            if (alarmDto != null && alarmDto.getFinger() != null && alarmDto.getFinger().length() > 0) {
                                                if (alarmDto.getFinger().equals(jsonObject20.get("f").toString()) && (groupInfo20 != null)) {
                                                    AlarmsProvider.addAGroupChatMsgAlarmForLocal(context, 90, msgIO.getGroup(), groupInfo20.getGroupName(), content20, msgIO.getFinger(), Integer.valueOf(alarmDto.getFlagNum()) - 1);
                                                } else {
                                                    AlarmDto alarmDto2 = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmDto(9, msgIO.getGroup());
                                                    MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(90, msgIO.getGroup(), groupInfo20.getGroupName(), alarmDto2.getUserNickname(), alarmDto2.getAlarmContent(), alarmDto2.getDate(), Integer.valueOf(alarmDto2.getFlagNum()), false, alarmDto2.getFinger(), "");
                                                }
                                                MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().notifyAllObserver();
                                                if (PreferencesToolkits.isAPPMsgToneOpen(context)) {
                                                    PromtHelper.tixintPromt(context);
                                                }
                                            }
                                            // The recall is also written to the group history
                                            // table as type "90", so it survives a reload of the
                                            // chat.
                                            if (message20 != null) {
                                                GroupChatHistoryTable table = null;
                                                try {
                                                    table = GroupChatHistoryTable.getInstance(context);
                                                    table.open();
                                                    table.updatewithdrawHistory(rosterElementEntity.getId(), msgIO.getGroup(), message20.getSenderId(), message20.getSenderDisplayName(), message20.getDate(), message20.getSendStatus(), message20.getText(), "90", message20.getFingerPrintOfProtocal(), message20.getMessageId(), "", message20.getSeqId());
                                                } catch (Exception e) {
                                                    Log.w(TAG, e);
                                                } finally {
                                                    if (table != null) {
                                                        try {
                                                            table.close();
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }
                                        } else {//好友
                                            // Friend recall branch. receiveMessageHide 1 selects
                                            // the hidden list used for secret chats, and 0 the
                                            // normal list.
                                            FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(msgIO.getFrom());

                                            String chatType = jsonObject20.get("s").toString();
                                            int receiveMessageHide;
                                            if (chatType.equals("1")) {
                                                receiveMessageHide = 1;
                                            } else {
                                                receiveMessageHide = 0;
                                            }
                                            Message friendMess20 = null;
                                            // The message list of the open friend chat screen is
                                            // patched first, so a visible conversation shows the
                                            // recall without waiting for a reload.
                                            if (FriendChattingActivity.chattingDatas != null) {
                                                ArrayList<Message> chattingDatas = FriendChattingActivity.chattingDatas.getDataList();
                                                for (int i = 0; i < chattingDatas.size(); i++) {
                                                    if (chattingDatas.get(i).getFingerPrintOfProtocal() != null && chattingDatas.get(i).getFingerPrintOfProtocal().equals(jsonObject20.get("f").toString())) {
                                                        friendMess20 = chattingDatas.get(i);
                                                        chattingDatas.get(i).setText(content20);
                                                        chattingDatas.get(i).setMsgType(90);
                                                    }
                                                }
                                            }
                                            // In a secret chat the recalled message is removed
                                            // from the provider list altogether, not just
                                            // rewritten. index keeps the last fingerprint match.
                                            if (chatType.equals("1")) {
                                                ArrayListObservable<Message> chat = MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().getMessages(context, msgIO.getFrom(), receiveMessageHide);
                                                ArrayList<Message> datalist = chat.getDataList();
                                                int index = -1;
                                                for (int i = 0; i < datalist.size(); i++) {
                                                    if (datalist.get(i).getFingerPrintOfProtocal() != null && datalist.get(i).getFingerPrintOfProtocal().equals(jsonObject20.get("f").toString())) {
                                                        friendMess20 = datalist.get(i);
                                                        datalist.get(i).setText(content20);
                                                        datalist.get(i).setMsgType(90);
                                                        index = i;
                                                    }
                                                }
                                                // wasLast has to be computed before the removal
                                                // changes the list size; for example, with five
                                                // messages and index 4 it is true, so the alarm
                                                // shows the recall text, and otherwise the alarm
                                                // stored under from+"1" is re-added with its own
                                                // content.
                                                boolean wasLast = index >= 0 && index == datalist.size() - 1;
                                                if (chatType.equals("1") && index >= 0) {
                                                    if (index < chat.getDataList().size()) {
                                                        chat.getDataList().remove(index);
                                                    }
                                                }
                                                if (wasLast && friendInfo != null) {
                                                    MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, friendInfo.getId(), friendInfo.getUserNickname(), friendInfo.getUserFaceUrl(), content20, -1, "", msgIO.getCreate(), receiveMessageHide, "", "");
                                                } else {
                                                    if (chatType.equals("1") && index >= 0) {
                                                        AlarmDto alarmDto2 = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmDto(4, msgIO.getFrom() + "1");
                                                        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, friendInfo.getId(), friendInfo.getUserNickname(), friendInfo.getUserFaceUrl(), alarmDto2.getAlarmContent(), -1, "", alarmDto2.getDate(), receiveMessageHide, "", "");
                                                    }
                                                }
                                            }
                                            // Non-secret chats (s "0") refresh the alarm much like
                                            // the group branch, but here the unread count is kept
                                            // unchanged.
                                            AlarmDto alarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(4, msgIO.getFrom());
                                            if (alarmDto != null && alarmDto.getFinger() != null && alarmDto.getFinger().length() > 0) {
                                                if (alarmDto.getFinger().equals(jsonObject20.get("f").toString()) && (friendInfo != null)) {
                                                    if (chatType.equals("0")) {
                                                        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, friendInfo.getId(), friendInfo.getUserNickname(), friendInfo.getUserFaceUrl(), content20, Integer.valueOf(alarmDto.getFlagNum()), "", msgIO.getCreate(), receiveMessageHide, msgIO.getFinger(), "");
                                                    }
                                                } else {
                                                    if (chatType.equals("0")) {
                                                        AlarmDto alarmDto2 = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmDto(4, msgIO.getFrom());
                                                        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, friendInfo.getId(), friendInfo.getUserNickname(), friendInfo.getUserFaceUrl(), alarmDto2.getAlarmContent(), Integer.valueOf(alarmDto2.getFlagNum()), "", alarmDto2.getDate(), receiveMessageHide, alarmDto2.getFinger(), "");
                                                    }
                                                }
                                            }
                                            MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().notifyAllObserver();

                                            // Persisting the recall: a secret message's MessageDB
                                            // row, keyed as localId##fingerprint, is deleted; a
                                            // normal message's history row is rewritten as type
                                            // "90".
                                            if (friendMess20 != null) {
                                                if (chatType.equals("1")) {
                                                    List<MessageDB> messageDBFind = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + friendMess20.getFingerPrintOfProtocal()).find(MessageDB.class);
                                                    if (messageDBFind != null && messageDBFind.size() > 0) {
                                                        MessageDB messageDB = messageDBFind.get(0);
                                                        messageDB.delete();
                                                    }
                                                } else {
                                                    ChatHistoryTable table = null;
                                                    try {
                                                        table = ChatHistoryTable.getInstance(context);
                                                        table.open();
                                                        table.updatewithdrawHistory(rosterElementEntity.getId(), msgIO.getFrom(), friendMess20.getSenderId(), friendMess20.getSenderDisplayName(), friendMess20.getDate(), friendMess20.getSendStatus(), content20, "90", friendMess20.getFingerPrintOfProtocal(), "", friendMess20.getSeqId());
                                                    } catch (Exception e) {
                                                        Log.w(TAG, e);
                                                    } finally {
                                                        if (table != null) {
                                                            try {
                                                                table.close();
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // cmd 30 deletes a message. extras.data carries the deleted
                                    // Message as JSON and finger identifies it; the alarm is
                                    // rewritten from that data only when it currently shows the
                                    // deleted message, and the message is then removed from the
                                    // open chat list and from history.
                                    case 30: {
                                        if (msgIO.getExtras() != null) {
                                            ChatHistoryTable table = null;
                                            GroupChatHistoryTable grouptable = null;
                                            try {
                                                JSONObject jsonObject2 = JSONObject.parseObject(msgIO.getExtras());
                                                if (jsonObject2.containsKey("data")) {
                                                    String data = jsonObject2.get("data").toString();
                                                    Message message = new Gson().fromJson(data, Message.class);
                                                    if (msgIO.getGroup() != null) {
                                                        GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(msgIO.getGroup());
                                                        if (groupInfo != null) {
                                                            String s;
                                                            // The alarm preview uses the message text when
                                                            // present and falls back to msgContent.
                                                            if (message.getText() != null && message.getText().length() > 0) {
                                                                s = message.getText();
                                                            } else {
                                                                s = message.getMsgContent();
                                                            }
                                                            AlarmDto alarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(9, groupInfo.getId());
                                                            if (alarmDto != null && alarmDto.getFinger().equals(msgIO.getFinger())) {
                                                                MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(message.getMsgType(), msgIO.getGroup(), groupInfo.getGroupName(), message.getSenderDisplayName(), s, message.getDate(), 0, false, message.getFingerPrintOfProtocal(), "");
                                                            }
                                                        }
                                                        // listindex keeps the last match in the open group
                                                        // chat list; -1 means the group screen does not hold
                                                        // the message, and no observer is notified.
                                                        int listindex = -1;
                                                        if (GroupChattingActivity.chattingDatas != null) {
                                                            for (int i = 0; i < GroupChattingActivity.chattingDatas.getDataList().size(); i++) {
                                                                if (msgIO.getFinger().equals(GroupChattingActivity.chattingDatas.getDataList().get(i).getFingerPrintOfProtocal())) {
                                                                    listindex = i;
                                                                }
                                                            }
                                                        }
                                                        if (listindex >= 0) {
                                                            GroupChattingActivity.chattingDatas.getDataList().remove(listindex);
                                                            MyApplication.getInstances().getIMClientManager().getGroupsMessagesProvider().notifyAllObserver();
                                                        }
                                                        try {
                                                            grouptable = GroupChatHistoryTable.getInstance(activity);
                                                            grouptable.open();
                                                            grouptable.deleteHistorytoFinger(msgIO.getFinger());
                                                        } catch (Exception e) {
                                                            Log.w(TAG, e);
                                                        } finally {
                                                            if (grouptable != null) {
                                                                try {
                                                                    grouptable.close();
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        }

                                                        // This break leaves the switch, so the friend
                                                        // handling and the fallback below run only for
                                                        // one-to-one messages.
                                                        break;
                                                    }
                                                    // The other party is to when the local user sent the
                                                    // message, and from otherwise.
                                                    FriendInfo friendInfo;
                                                    if (msgIO.getFrom().equals(rosterElementEntity.getId())) {
                                                        friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(msgIO.getTo());
                                                    } else {
                                                        friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(msgIO.getFrom());
                                                    }
                                                    if (friendInfo != null) {
                                                        String s;
                                                        // The alarm title uses the friend alias when it is
                                                        // non-empty, otherwise the nickname.
                                                        if (friendInfo.getUserFriendAlias() != null && friendInfo.getUserFriendAlias().length() > 0) {
                                                            s = friendInfo.getUserFriendAlias();
                                                        } else {
                                                            s = friendInfo.getUserNickname();
                                                        }
                                                        String content20 = null;
                                                        if (message.getText() != null && message.getText().length() > 0) {
                                                            content20 = message.getText();
                                                        } else {
                                                            content20 = message.getMsgContent();
                                                        }
                                                        AlarmDto alarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(4, friendInfo.getId());
                                                        if (alarmDto != null && alarmDto.getFinger().equals(msgIO.getFinger())) {
                                                            MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, friendInfo.getId(), s, "", content20, 0, message.getSenderId(), message.getDate(), 0, message.getFingerPrintOfProtocal(), "");
                                                        }
                                                        int listindex = -1;
                                                        if (FriendChattingActivity.chattingDatas != null) {
                                                            for (int i = 0; i < FriendChattingActivity.chattingDatas.getDataList().size(); i++) {
                                                                if (msgIO.getFinger().equals(FriendChattingActivity.chattingDatas.getDataList().get(i).getFingerPrintOfProtocal())) {
                                                                    listindex = i;
                                                                }
                                                            }
                                                        }
                                                        if (listindex >= 0) {
                                                            FriendChattingActivity.chattingDatas.getDataList().remove(listindex);
                                                            MyApplication.getInstances().getIMClientManager().getMessagesProvider().notifyAllObserver();
                                                        }
                                                        try {
                                                            table = ChatHistoryTable.getInstance(activity);
                                                            table.open();
                                                            table.deleteHistorytoFinger(msgIO.getFinger());
                                                        } catch (Exception e) {
                                                            Log.w(TAG, e);
                                                        } finally {
                                                            if (table != null) {
                                                                try {
                                                                    table.close();
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        }

                                                        break;
                                                    }
                                                }
                                                    // Reached when extras has no data field, or for a
                                                    // one-to-one message whose friend is not in the
                                                    // roster; only the open list entry and the history
                                                    // row are removed and the alarm entry is left as it
                                                    // is.
                                                    if (msgIO.getGroup() != null) {
                                                        int listindex = -1;
                                                        if (GroupChattingActivity.chattingDatas != null)
                                                            for (int i = 0; i < GroupChattingActivity.chattingDatas.getDataList().size(); i++) {
                                                                if (msgIO.getFinger().equals(GroupChattingActivity.chattingDatas.getDataList().get(i).getFingerPrintOfProtocal())) {
                                                                    listindex = i;
                                                                }
                                                            }
                                                        if (listindex >= 0) {
                                                            GroupChattingActivity.chattingDatas.getDataList().remove(listindex);
                                                            MyApplication.getInstances().getIMClientManager().getGroupsMessagesProvider().notifyAllObserver();
                                                        }
                                                        try {
                                                            grouptable = GroupChatHistoryTable.getInstance(activity);
                                                            grouptable.open();
                                                            grouptable.deleteHistorytoFinger(msgIO.getFinger());
                                                        } catch (Exception e) {
                                                            Log.w(TAG, e);
                                                        } finally {
                                                            if (grouptable != null) {
                                                                try {
                                                                    grouptable.close();
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        int listindex = -1;
                                                        if (FriendChattingActivity.chattingDatas != null) {
                                                            for (int i = 0; i < FriendChattingActivity.chattingDatas.getDataList().size(); i++) {
                                                                if (msgIO.getFinger().equals(FriendChattingActivity.chattingDatas.getDataList().get(i).getFingerPrintOfProtocal())) {
                                                                    listindex = i;
                                                                }
                                                            }
                                                        }
                                                        if (listindex >= 0) {
                                                            FriendChattingActivity.chattingDatas.getDataList().remove(listindex);
                                                            MyApplication.getInstances().getIMClientManager().getMessagesProvider().notifyAllObserver();
                                                        }
                                                        try {
                                                            table = ChatHistoryTable.getInstance(activity);
                                                            table.open();
                                                            table.deleteHistorytoFinger(msgIO.getFinger());
                                                        } catch (Exception e) {
                                                            Log.w(TAG, e);
                                                        } finally {
                                                            if (table != null) {
                                                                try {
                                                                    table.close();
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        }
                                                    }

                                            } catch (Exception e) {
                                                Log.e(TAG, e.getMessage());
                                            }
                                        }
                                        break;
                                    }
                                    // cmd 31 sets the unread count of the group alarm (type 9) or
                                    // friend alarm (type 4) to 0, then broadcasts a status change
                                    // so that screens redraw their badges.
                                    case 31: {
                                        if (msgIO.getGroup() != null) {
                                            MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().resetFlagNum(9, msgIO.getGroup(), 0, true);
                                        } else {
                                            MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().resetFlagNum(4, msgIO.getFrom(), 0, true);
                                        }
                                        Intent intent = new Intent("chatMessageStatusChange");
                                        context.sendBroadcast(intent);
                                        break;
                                    }
                                    // cmd 32 removes a conversation's alarm and saves null as its
                                    // last-message marker, the same key that the dedupe check in
                                    // message_Event and groupEventDeal reads.
                                    case 32:
                                        if (msgIO.getGroup() != null) {
                                            int index = MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().getAlarmIndex(9, msgIO.getGroup());
                                            MyApplication.getInstances().getIMClientManager().getAlarmsProvider().removeAlarm(activity, index, true, true, true);
                                            PreferencesToolkits.saveLastMessageId(context, null, msgIO.getGroup() + rosterElementEntity.getId());
                                        } else {
                                            int index = MyApplication.getInstance(activity).getIMClientManager().getAlarmsProvider().getAlarmIndex(4, msgIO.getFrom());
                                            MyApplication.getInstances().getIMClientManager().getAlarmsProvider().removeAlarm(activity, index, true, true, true);
                                            PreferencesToolkits.saveLastMessageId(context, null, msgIO.getFrom() + rosterElementEntity.getId());
                                        }
                                        break;
                                    // Group system commands 35, 36, 47 to 52, 55 and 56 are handed
                                    // to ChatMessageEventProcessor with the raw JSON payload from
                                    // args[0].
                                    case 35:
                                        ChatMessageEventProcessor.processMT35_OF_GROUP$TOPMESSAGE_COMMON$INFO_FROM$SERVER(context, msgIO.getGroup());
                                        break;
                                    case 36:
                                        ChatMessageEventProcessor.processMT36_OF_GROUP$TOPMESSAGE_COMMON$INFO_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);
                                        break;
                                    // cmd 80 syncs per-session settings. sessionType 0 looks up
                                    // the friend alarm (type 4); any other value looks up the
                                    // group alarm (type 9) and also stores the do-not-disturb and
                                    // show-nickname preferences for that session.
                                    case 80: {
                                        String extras = msgIO.getExtras();
                                        if (extras != null) {
                                            Gson gson = new Gson();
                                            LineSetting lineSetting = gson.fromJson(extras, LineSetting.class);
                                            AlarmDto alarmDto;
                                            if (lineSetting.getSessionType() == 0) {
                                                alarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(4, lineSetting.getSessionId());
                                            } else {
                                                alarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(9, lineSetting.getSessionId());
                                                if (lineSetting.getSettingJson().getDnd() != null) {
                                                    // The dnd value is stored through
                                                    // setGroupMsgToneOpen, and updateGroupChatMsgAlarm
                                                    // plays the group tone only while isGroupMsgToneOpen
                                                    // returns false.
                                                    PreferencesToolkits.setGroupMsgToneOpen(activity, lineSetting.getSettingJson().getDnd(), lineSetting.getSessionId());
                                                }

                                                if (lineSetting.getSettingJson().getShowNickname() != null) {//是否显示昵称
                                                    PreferencesToolkits.setGroupShowNick(activity, lineSetting.getSettingJson().getShowNickname(), lineSetting.getSessionId());
                                                }
                                            }

                                            // The top flag is applied only when an alarm entry
                                            // exists for the session; settings for a session
                                            // without one are not kept here.
                                            if (alarmDto != null) {
                                                if (lineSetting.getSettingJson().getTop() != null) {//保存是否置顶
                                                    MyApplication.getInstances().getIMClientManager().getAlarmsProvider().setAlwaysTop(activity, lineSetting.getSettingJson().getTop(), alarmDto);
                                                }

                                            }
                                        }
                                        break;
                                    }
                                    // cmd 83 removes a collected emoji. emojiUrl is either a JSON
                                    // object whose file field is the path, or a plain string; the
                                    // collectDB key is that path or string followed directly by
                                    // the local user account.
                                    case 83: {
                                        JSONObject jsStr = JSONObject.parseObject(msgIO.getExtras());
                                        String emojiUrl = jsStr.get("emojiUrl").toString();
                                        JSONObject emoji = emojiUrl.trim().startsWith("{") ? JSONObject.parseObject(emojiUrl) : null;
                                        if (emoji != null && emoji.containsKey("file")) {
                                            String path = emoji.get("file").toString();
                                            List<collectDB> collectLIst = LitePal.where("fileuserAccount = ?", path + (rosterElementEntity.getUserAccount())).find(collectDB.class);
                                            if (collectLIst != null && collectLIst.size() > 0) {
                                                collectDB collectDB = collectLIst.get(0);
                                                collectDB.delete();
                                            }
                                        } else {
                                            List<collectDB> collectLIst = LitePal.where("fileuserAccount = ?", jsStr.get("emojiUrl").toString() + (rosterElementEntity.getUserAccount())).find(collectDB.class);
                                            if (collectLIst != null && collectLIst.size() > 0) {
                                                collectDB collectDB = collectLIst.get(0);
                                                collectDB.delete();
                                            }
                                        }

                                        break;
                                    }
                                    // cmd 81 adds a collected emoji unless a row with the same key
                                    // already exists. An emojiUrl containing "file" is parsed as
                                    // JSON for its path; anything else is stored as given. New
                                    // rows get the fixed sizes shown.
                                    case 81: {
                                        JSONObject jsStr = JSONObject.parseObject(msgIO.getExtras());
                                        String idstr = jsStr.get("idStr").toString();
                                        String emoji = jsStr.get("emojiUrl").toString();
                                        if (emoji.contains("file")) {
                                            JSONObject emojiStr = JSONObject.parseObject(emoji);
                                            String path = emojiStr.get("file").toString();
                                            List<collectDB> mess = LitePal.where("fileuserAccount = ?", path + rosterElementEntity.getUserAccount()).find(collectDB.class);
                                            if (mess == null || mess.size() <= 0) {
                                                collectDB db = new collectDB();
                                                db.setFile(path);
                                                db.setIdStr(idstr);
                                                db.setHeight("322");
                                                db.setWidth("465");
                                                db.setUserAccount(rosterElementEntity.getUserAccount());
                                                db.setFileuserAccount(path + rosterElementEntity.getUserAccount());
                                                db.save();
                                            }
                                        } else {
                                            List<collectDB> mess = LitePal.where("fileuserAccount = ?", emoji + rosterElementEntity.getUserAccount()).find(collectDB.class);
                                            if (mess == null || mess.size() <= 0) {
                                                collectDB db = new collectDB();
                                                db.setFile(emoji);
                                                db.setIdStr(idstr);
                                                db.setHeight("322");
                                                db.setWidth("465");
                                                db.setUserAccount(rosterElementEntity.getUserAccount());
                                                db.setFileuserAccount(jsStr.get("emojiUrl").toString() + rosterElementEntity.getUserAccount());
                                                db.save();
                                            }
                                        }
                                        break;
                                    }
                                    // cmd 60 reports a group audit message; the prompt sound plays
                                    // without checking the tone preference, and the notification
                                    // uses the group's name.
                                    case 60: {
                                        PromtHelper.messagePromt(context);
                                        GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(msgIO.getGroup());
                                        NotificationPromptHelper.showAGroupChatAuditMsgNotivication(context, GroupEntity.isWorldChat(msgIO.getGroup()), msgIO.getMsgType(), msgIO.getContent(), "", msgIO.getGroup(), groupInfo.getGroupName());

                                        break;
                                    }

                                    case 47:
                                        ChatMessageEventProcessor.processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);

                                        break;
                                    case 48:
                                        ChatMessageEventProcessor.processMT48_OF_GROUP$SYSCMD_DISMISSED_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);

                                        break;
                                    case 49:
                                        ChatMessageEventProcessor.processMT49_OF_GROUP$SYSCMD_YOU$BE$KICKOUT_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);
                                        break;
                                    case 50:
                                        ChatMessageEventProcessor.processMT50_OF_GROUP$SYSCMD_YOU$BE$KICKOUT_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);
                                        break;
                                    case 51:
                                        ChatMessageEventProcessor.processMT51_OF_GROUP$SYSCMD_GROUP$NAME$CHANGED_FROM$SERVER(context, args[0].toString(), null, 1);

                                        break;
                                    case 52:
                                        ChatMessageEventProcessor.processMT46_OF_GROUP$SYSCMD_MYSELF$BE$INVITE_FROM$SERVER(context, args[0].toString(), null, 1);

                                        break;
                                    case 55:
                                        ChatMessageEventProcessor.processMT55_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);

                                        break;
                                    case 56:
                                        ChatMessageEventProcessor.processMT56_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);

                                        break;
                                    // cmd 53 changes the local user's role in a group. An OWNER
                                    // keeps its role; otherwise the provider entry and the
                                    // GroupInfoDB row, keyed by local id followed by group id,
                                    // take the new role before the payload is shown as a cmd 47
                                    // notice.
                                    case 53: {
                                        String roles = (String) JSONObject.parseObject(msgIO.getExtras()).get("groupRole");
                                        GroupInfo groupInfo53 = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(msgIO.getGroup());
                                        if (!(groupInfo53.getMyGroupRole() != null && groupInfo53.getMyGroupRole().equals("OWNER"))) {
                                            groupInfo53.setMyGroupRole(roles);
                                            List<GroupInfoDB> findGroups = LitePal.where("g_iduserid = ?",rosterElementEntity.getId()+ msgIO.getGroup()).find(GroupInfoDB.class);
                                            if (findGroups.size() > 0) {
                                                GroupInfoDB db = findGroups.get(0);
                                                db.setMyGroupRole(roles);
                                                db.update(db.getId());
                                            }
                                            ChatMessageEventProcessor.processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);
                                        }

                                        break;
                                    }
                                    // cmd 54 sets mute status 1 and cmd 5400 below sets it back to
                                    // 0; each updates the provider entry and the stored row, then
                                    // passes the payload on to processMT47.
                                    case 54: {
                                        GroupInfo shutGroupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(msgIO.getGroup());
                                        if (shutGroupInfo != null) {
                                            shutGroupInfo.setMutestatus(1);
                                        }
                                        List<GroupInfoDB> findGroups1 = LitePal.where("g_iduserid = ?",MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+ msgIO.getGroup()).find(GroupInfoDB.class);
                                        if(findGroups1!=null&&findGroups1.size()>0){
                                            GroupInfoDB db = findGroups1.get(0);
                                            db.setMutestatus(1);
                                            db.update(db.getId());
                                        }
                                        ChatMessageEventProcessor.processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);
                                        break;
                                    }
                                    case 5400: {
                                        GroupInfo shutGroupInfo54 = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(msgIO.getGroup());
                                        if (shutGroupInfo54 != null) {
                                            shutGroupInfo54.setMutestatus(0);
                                        }
                                        List<GroupInfoDB> findGroups2 = LitePal.where("g_iduserid = ?",MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+ msgIO.getGroup()).find(GroupInfoDB.class);
                                        if(findGroups2!=null&&findGroups2.size()>0){
                                            GroupInfoDB db = findGroups2.get(0);
                                            db.setMutestatus(0);
                                            db.update(db.getId());
                                        }
                                        ChatMessageEventProcessor.processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);
                                        break;
                                    }
                                    // cmd 5401 sets taboo on and 5402 turns it off, stored as
                                    // true/false in memory and 1/0 in the row, and each is
                                    // followed by the cmd 47 notice.
                                    case 5401: {
                                        GroupInfo groupInfotabooOpen = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(msgIO.getGroup());
                                        if (groupInfotabooOpen != null) {
                                            groupInfotabooOpen.setTaboo(true);
                                        }
                                        List<GroupInfoDB> findGroups54 = LitePal.where("g_iduserid = ?",MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+ msgIO.getGroup()).find(GroupInfoDB.class);
                                        if(findGroups54!=null&&findGroups54.size()>0){
                                            GroupInfoDB db = findGroups54.get(0);
                                            db.setTaboo(1);
                                            db.update(db.getId());
                                        }
                                        ChatMessageEventProcessor.processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);

                                        break;
                                    }
                                    case 5402: {
                                        GroupInfo grouptabooclose = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(msgIO.getGroup());
                                        if (grouptabooclose != null) {
                                            grouptabooclose.setTaboo(false);
                                        }
                                        List<GroupInfoDB> findGroups5402 = LitePal.where("g_iduserid = ?",MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+ msgIO.getGroup()).find(GroupInfoDB.class);
                                        if(findGroups5402!=null&&findGroups5402.size()>0){
                                            GroupInfoDB db = findGroups5402.get(0);
                                            db.setTaboo(0);
                                            db.update(db.getId());
                                        }
                                        ChatMessageEventProcessor.processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(context, msgIO.getFrom(), args[0].toString(), null, 1);

                                        break;
                                    }
                                    // cmd 57 changes a group's member limit in three places: the
                                    // provider entry, the GroupInfoDB row and the GIconUrlDB row
                                    // keyed by local id followed by group id.
                                    case 57: {
                                        GroupInfo groupInfo83 = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(msgIO.getGroup());
                                        JSONObject json = JSONObject.parseObject(msgIO.getExtras());
                                        if(json.containsKey("groupMaxCount")){
                                            String groupMaxCount = json.getString("groupMaxCount");
                                            groupInfo83.setGroupMaxCount(Integer.valueOf(groupMaxCount));
                                            List<GroupInfoDB> group = LitePal.where("g_iduserid = ?",MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+msgIO.getGroup()).find(GroupInfoDB.class);
                                            if(group!=null&&group.size()>0){
                                                GroupInfoDB groupInfoDB = group.get(0);
                                                groupInfoDB.setGroupMaxCount(Integer.valueOf(groupMaxCount));
                                                groupInfoDB.update(groupInfoDB.getId());
                                            }
                                            List<GIconUrlDB> groups = LitePal.where("useridgroupid = ?",rosterElementEntity.getId()+msgIO.getGroup()).find(GIconUrlDB.class);
                                            if(groups!=null&&groups.size()>0){
                                                GIconUrlDB gIconUrlDB = groups.get(0);
                                                gIconUrlDB.setGroupMaxCount(Integer.valueOf(groupMaxCount));
                                                gIconUrlDB.update(gIconUrlDB.getId());
                                            }
                                        }
                                        break;
                                    }
                                    // cmd 700 marks a red packet with status "1" and cmd 701 with
                                    // "2", keyed as finger&&localId; an existing row is updated
                                    // and a missing one is created, so a status can arrive before
                                    // the packet itself is stored.
                                    case 700: {//红包
                                        JSONObject object700 = JSONObject.parseObject(msgIO.getContent());
                                        if (object700 != null && object700.containsKey("content") && object700.containsKey("finger")) {
                                            String finger = object700.get("finger").toString();
                                            List<RedPacketDB> messageDBs = LitePal.where("message_id = ?", finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
                                            if (messageDBs != null && messageDBs.size() > 0) {
                                                RedPacketDB messageDB = messageDBs.get(0);
                                                messageDB.setStatue("1");
                                                messageDB.update(messageDB.getId());
                                            } else {
                                                RedPacketDB messageDB = new RedPacketDB();
                                                messageDB.setMessage_id(finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
                                                messageDB.setStatue("1");
                                                messageDB.save();
                                            }
                                        }
                                        break;
                                    }
                                    case 701: {//红包
                                        JSONObject object701 = JSONObject.parseObject(msgIO.getContent());
                                        if (object701 != null && object701.containsKey("content") && object701.containsKey("finger")) {
                                            String finger = object701.get("finger").toString();
                                            List<RedPacketDB> messageDBs = LitePal.where("message_id = ?", finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
                                            if (messageDBs != null && messageDBs.size() > 0) {
                                                RedPacketDB messageDB = messageDBs.get(0);
                                                messageDB.setStatue("2");
                                                messageDB.update(messageDB.getId());
                                            } else {
                                                RedPacketDB messageDB = new RedPacketDB();
                                                messageDB.setMessage_id(finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
                                                messageDB.setStatue("2");
                                                messageDB.save();
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else if (msgIO.getChatType() == 8) {
                                Intent intent = new Intent("addFriendMessage");
                                intent.putExtra("content", msgIO);
                                context.sendBroadcast(intent);
                            }

                        } catch (Exception e) {
                            // 处理失败时不回执
                            Log.e(TAG, e.getMessage());
                            return;
                        }
                        // The ack is sent only when handling finished without an exception. The
                        // last argument is cast to Ack and given the current time in milliseconds;
                        // if the server sent no ack callback, the cast fails and is only logged.
                        try {
                            if (args != null) {
                                ((Ack) args[args.length - 1]).call(ToolKits.getcurrentTimeMillis());
                                Log.e(TAG, "#$@!^&*|||ACK回执" + ToolKits.getcurrentTimeMillis());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });


            }
        }
    };
    /**
     * Friend message batches. args[length-2] is a JSON object with fromUid, toUid, msgs and
     * recentMessageTime, and the last argument is the Ack; a single argument is ignored.
     */
    public Emitter.Listener message_Event = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.e("message_Event", args.toString());
            if (null != args && args.length > 0) {
                if (MyApplication.mSocket == null) {
                    return;
                }
                getParentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (args.length > 1) {
                            JSONObject jsonObject = JSONObject.parseObject(args[args.length - 2].toString());
                            String from = jsonObject.getString("fromUid");
                            // When the batch was sent by the local user, the counterpart comes
                            // from toUid, so from names the other party for the lookups and dedupe
                            // key below.
                            if (from.equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                from = jsonObject.getString("toUid");
                            }
                            String dataResult = jsonObject.getString("msgs");
                            Gson js = new Gson();
                            List<LastMessage> messageList2 = js.fromJson(dataResult, new com.google.gson.reflect.TypeToken<ArrayList<LastMessage>>() {
                            }.getType());
                            String recentMessageTime = jsonObject.getString("recentMessageTime");
                            // The ack is called once per message inside this loop, so an empty
                            // msgs list, or a null recentMessageTime that skips every message,
                            // produces no ack.
                            for (LastMessage message2 : messageList2) {
                                String seqId = message2.getSeqId();
                                if (recentMessageTime == null) {
                                    continue;
                                }
                                FriendInfo friendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(from);
                                RosterElementEntity1 entity = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                                // cmd 38 clears the stored conversation with the other party,
                                // whichever side it was addressed to; the notice itself is not stored.
                                if (message2.getCmd() == 38) {
                                    if (entity.getId().equals(message2.getToUid())) {
                                        MyApplication.getInstances().getIMClientManager().getMessagesProvider().removeMessages(context, message2.getFromUid(), true);
                                    } else {
                                        MyApplication.getInstances().getIMClientManager().getMessagesProvider().removeMessages(context, message2.getToUid(), true);
                                    }
                                }
                                // A status-3 message records a MessageTimeDB range whose start and
                                // end both equal its create timestamp, keyed by local id followed
                                // by friend id; read_Event cmd 21 writes the same table.
                                if (friendInfo != null && message2.getStatus() == 3) {
                                    List<MessageTimeDB> alreadytimer = LitePal.where("message_id = ?", entity.getId() + friendInfo.getId()).find(MessageTimeDB.class);
                                    if (alreadytimer != null && alreadytimer.size() > 0) {
                                        MessageTimeDB db = alreadytimer.get(0);
                                        db.setStartTime(message2.getCreateTimestamp());
                                        db.setEndTime(message2.getCreateTimestamp());
                                        db.update(db.getId());
                                    } else {
                                        MessageTimeDB db = new MessageTimeDB();
                                        db.setMessage_id(entity.getId() + friendInfo.getId());
                                        db.setStartTime(message2.getCreateTimestamp());
                                        db.setEndTime(message2.getCreateTimestamp());
                                        db.save();
                                    }
                                }
                                String id = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
                                /******去重判断********/
                                String lastInfo = PreferencesToolkits.getLastMessageId(context, from + id);
                                // A stored marker without "##" fits neither branch, so the message
                                // is neither saved nor written.
                                if (lastInfo != null) {
                                    if (lastInfo.contains("##")) {
                                        String[] infoss = lastInfo.split("##");
                                        boolean isok = Long.valueOf(infoss[0]) < Long.valueOf(recentMessageTime)
                                                || (((Long.valueOf(infoss[0]).longValue() == Long.valueOf(recentMessageTime).longValue()) && !infoss[1].equals(seqId)));
                                        if (isok) {
                                            PreferencesToolkits.saveLastMessageId(context, recentMessageTime + "##" + seqId + "##" + infoss[0] + "##1", from + id);
                                            updateChatTable_AlarmsTable(from, message2, entity);
                                        } else {
                                            // A rejected message rewrites the first three fields
                                            // unchanged, so the marker keeps its time and seqId.
                                            PreferencesToolkits.saveLastMessageId(context, infoss[0] + "##" + infoss[1] + "##" + infoss[2] + "##1", from + id);
                                        }
                                    }
                                } else {
                                    // First message seen for this conversation: its time is stored
                                    // with seqId and previous time set to 0, and it is written
                                    // without comparison.
                                    PreferencesToolkits.saveLastMessageId(context, recentMessageTime + "##0##0##1", from + id);
                                    updateChatTable_AlarmsTable(from, message2, entity);
                                }
                                ((Ack) args[args.length - 1]).call();
                            }

                        }
                    }
                });
            }
        }
    };
    /**
     * A single secret-chat message. It is added only when no MessageDB row already exists for
     * localId##finger, and then the ack is left to ackObserver, so it goes out only when
     * ChatDataHelper calls update. A message already stored gets no ack; the secretchat broadcast
     * is sent in both cases.
     */
    public Emitter.Listener secret_Event = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.e("message_Event", args.toString());
            if (args != null && args.length > 0) {
                if (MyApplication.mSocket == null) {
                    return;
                }
                getParentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Log.e(TAG, "secret_Event" + args[0].toString());
                            if (args[0] != null) {
                                MsgIO msgIO = new Gson().fromJson(args[0].toString(), MsgIO.class);
                                if (msgIO != null) {
                                    List<MessageDB> messageDBS = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + msgIO.getFinger()).find(MessageDB.class);
                                    boolean alreachutu = false;
                                    if (messageDBS != null && messageDBS.size() > 0) {//过滤已经存在的
                                        alreachutu = true;
                                    }
                                    // Secret messages always go to the hidden list, flag 1, which
                                    // updateChatTable_AlarmsTable does not use for normal
                                    // messages.
                                    int receiveMessageHide = 1;
                                    FriendInfo friendInfo;
                                    // For the local user's own messages the friend is looked up by
                                    // to, and fromMe is passed on so the helper can treat them as
                                    // outgoing.
                                    boolean fromMe = false;
                                    if (MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId().equals(msgIO.getFrom())) {
                                        fromMe = true;
                                        friendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(msgIO.getTo());
                                    } else {
                                        friendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(msgIO.getFrom());
                                    }
                                    Intent intent = new Intent("secretchat");
                                    context.sendBroadcast(intent);
                                    if (!alreachutu) {
                                        // The ack fires only when more than one argument arrived,
                                        // since the last one must be the Ack.
                                        Observer ackObserver = new Observer() {
                                            @Override
                                            public void update(Observable o, Object arg) {
                                                Log.e(TAG, "好友消息回复ACK" + args[0].toString());
                                                if (args != null) {
                                                    if (args.length > 1)
                                                        ((Ack) args[args.length - 1]).call();
                                                }

                                            }
                                        };
                                        ChatDataHelper.addChatMessageData_incoming(context, friendInfo, args[0].toString(), msgIO.getCreate(), PreferencesToolkits.isAPPMsgToneOpen(context), true, addMessagesObserver, ackObserver, receiveMessageHide, fromMe, 1);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }
        }
    };
    /**
     * group_Event and bigGroup_Event both feed groupEventDeal; unlike the other listeners there is
     * no mSocket check, and groupEventDeal does the UI-thread hop.
     */
    public Emitter.Listener group_Event = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args.length > 0) {
                Log.e(TAG, "group_Event");
                groupEventDeal(args);
            }
        }
    };
    /**
     * WebRTC signalling. Most commands are handled only when extras.room equals MyApplication's
     * current room id, which drops messages for other rooms; the ack after the switch is sent for
     * every cmd, including ones skipped by that check.
     */
    public Emitter.Listener rtc_Event = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                if (MyApplication.mSocket == null) {
                    return;
                }
                getParentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgIO msgIO = new com.google.gson.Gson().fromJson(args[0].toString(), MsgIO.class);
                        if (msgIO != null) {
                            switch (msgIO.getCmd()) {
                                case 102:
                                    // cmd 102 is an invite. When a call is already running (a
                                    // floating service intent, a meeting fragment or a single-call
                                    // fragment), busy is sent back for the invite's room, flagged
                                    // as group or one-to-one; otherwise the invite is handled.
                                    if (MyApplication.getInstances().getIntent() != null || CallMultiActivity.fragmentMeeting != null || CallSingleActivity.currentFragment != null) {
                                        JSONObject jsonObjectx = JSONObject.parseObject(msgIO.getExtras());
                                        if (jsonObjectx != null) {
                                            String roomId = jsonObjectx.getString("room");
                                            if (msgIO.getGroup() != null) {
                                                Log.e("rtcEvent", "GroupsendBusy");
                                                MyWebSocket.sendBusy(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), roomId, msgIO.getFrom(), true);
                                            } else {
                                                Log.e("rtcEvent", "PersonsendBusy");
                                                MyWebSocket.sendBusy(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), roomId, msgIO.getFrom(), false);
                                            }
                                        }
                                    } else {
                                        Log.e("rtcEvent", "102");
                                        handleInvite(msgIO);
                                    }
                                    break;
                                // cmd 103 cancels an invite; the room check makes sure it belongs
                                // to the call currently set up.
                                case 103:
                                    Log.e("rtcEvent", "103");
                                    if (msgIO.getExtras() != null) {
                                        JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
                                        if (jsonObject.get("room").toString().equals(MyApplication.getInstances().getRoomId()))
                                            handleCancel(msgIO);
                                    }
                                    break;
                                case 58:
                                    Log.e("rtcEvent", "58");
                                    break;
                                // cmd 59 ends a group call: the room's member list is replaced by
                                // an empty one, screens get finish=true, the meeting view redraws,
                                // and offlinertc is broadcast to this package only with the group
                                // as roomID.
                                case 59: {
                                    Log.e("rtcEvent", "59");
                                    Map<String, Object> groupVideo59 = MyApplication.getInstances().getGrouprtc();
                                    List<Map<String, Object>> userList59 = new ArrayList<>();
                                    groupVideo59.put(msgIO.getGroup(), userList59);
                                    Intent intent = new Intent("groupChatVoiceChange");
                                    intent.putExtra("finish", true);
                                    context.sendBroadcast(intent);
                                    if (CallMultiActivity.fragmentMeeting != null) {
                                        CallMultiActivity.fragmentMeeting.didCreateLocalVideoTrack();
                                    }
                                    Intent i = new Intent("offlinertc");
                                    i.setPackage(context.getPackageName());
                                    i.putExtra("roomID", msgIO.getGroup());
                                    context.sendBroadcast(i);
                                    break;
                                }
                                // cmd 60 delivers the member list of a group call as a JSON array
                                // of user maps. The stored list is replaced when there is none,
                                // when it is empty, or when the current session is idle; a list
                                // being used by an active call is kept.
                                case 60:
                                    Log.e("rtcEvent", "60");
                                    MyApplication.getInstances().setGroupchat(true);
                                    if (msgIO.getContent() != null) {
                                        String userList60 = msgIO.getContent();
                                        String roomIdTest = msgIO.getGroup();
                                        String smember = "";
                                        if ((userList60 != null) && (userList60.length() > 0)) {
                                            MyApplication.getInstances().setGroupId(roomIdTest);//存入groupID
                                            Gson js60 = new Gson();
                                            List<Map<String, Object>> messageList60 = js60.fromJson(userList60, new com.google.gson.reflect.TypeToken<ArrayList<Map<String, Object>>>() {
                                            }.getType());
                                            if (MyApplication.getInstances().getGrouprtc().get(roomIdTest) == null) {
                                                MyApplication.getInstances().getGrouprtc().put(roomIdTest, messageList60);
                                            } else if (((List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(roomIdTest)).size() == 0) {
                                                MyApplication.getInstances().getGrouprtc().put(roomIdTest, messageList60);
                                            } else {
                                                CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                                                if (callSession != null && callSession.getState() == EnumType.CallState.Idle) {
                                                    MyApplication.getInstances().getGrouprtc().put(roomIdTest, messageList60);
                                                }
                                            }

                                            // Builds yqrid from every member except the local user
                                            // and smember as a "##" chain with each id placed in
                                            // front; for example, members [A, B, me] give "A##",
                                            // then "B##A##", then "me##B##A##", and yqrid [A, B].
                                            if (messageList60 != null && messageList60.size() > 0) {
                                                List<String> yqrid = new ArrayList<String>();
                                                for (Map<String, Object> map : messageList60) {
                                                    if (!map.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                                        yqrid.add((String) map.get("userId"));
                                                    }
                                                    smember = map.get("userId").toString() + "##" + smember;
                                                }
                                                MyApplication.getInstances().setYqrid(yqrid);
                                                MyApplication.getInstances().setAllGroupMember(smember);
                                            }
                                            Intent dbintent = new Intent("groupChatVoiceChange");
                                            dbintent.putExtra("finish", false);
                                            context.sendBroadcast(dbintent);
                                        }
                                    }

                                    break;
                                // cmd 116 adds newly invited members to the stored group-call
                                // list.
                                case 116:
                                    Log.e("rtcEvent", "116");
                                    handleInviteAgain(msgIO);
                                    break;
                                case 117:
                                    Log.e("rtcEvent", "117");
                                    if (msgIO.getExtras() != null) {
                                        JSONObject json117 = JSONObject.parseObject(msgIO.getExtras());
                                        if (json117.get("room").toString().equals(MyApplication.getInstances().getRoomId()))
                                            handlePeers(msgIO);
                                    }
                                    break;
                                case 106:
                                    if (msgIO.getExtras() != null) {
                                        String roomIdTest = JSONObject.parseObject(msgIO.getExtras()).get("room").toString();
                                        if (roomIdTest.equals(MyApplication.getInstances().getRoomId())) {
                                            handleNewPeer(msgIO);
                                        }
                                    }
                                    break;
                                case 107:
                                    Log.e("rtcEvent", "107");
                                    if (msgIO.getExtras() != null) {
                                        JSONObject json107 = JSONObject.parseObject(msgIO.getExtras());
                                        if (json107.get("room").toString().equals(MyApplication.getInstances().getRoomId()))
                                            handleReject(msgIO);
                                    }
                                    break;
                                // cmd 111 carries an ICE candidate. It is filtered by room only
                                // when extras has a room field and a current room id exists;
                                // otherwise it goes straight to SocketManager, so candidates
                                // without a room still arrive.
                                case 111:
                                    Log.e("rtcEvent", "111");
                                    if (msgIO.getExtras() != null) {
                                        JSONObject jsonObject111 = JSONObject.parseObject(msgIO.getExtras());
                                        if (jsonObject111 != null && jsonObject111.containsKey("room") && MyApplication.getInstances().getRoomId() != null) {
                                            if (jsonObject111.get("room").toString().equals(MyApplication.getInstances().getRoomId()))
                                                handleIceCandidate(msgIO);
                                        } else {
                                            handleIceCandidate(msgIO);
                                        }
                                    } else {
                                        handleIceCandidate(msgIO);
                                    }
                                    break;
                                case 108:
                                    Log.e("rtcEvent", "108");
                                    if (msgIO.getExtras() != null) {
                                        JSONObject jstype109 = JSONObject.parseObject(msgIO.getExtras());
                                        if (jstype109.get("room").toString().equals(MyApplication.getInstances().getRoomId()))
                                            handleOffer(msgIO);
                                    }
                                    break;
                                case 109:
                                    Log.e("rtcEvent", "109");
                                    if (msgIO.getExtras() != null) {
                                        JSONObject jstype110 = JSONObject.parseObject(msgIO.getExtras());
                                        if (jstype110.get("room").toString().equals(MyApplication.getInstances().getRoomId()))
                                            handleAnswer(msgIO);
                                    }
                                    break;
                                case 120:
                                    Log.e("rtcEvent", "120");
                                    if (msgIO.getExtras() != null) {
                                        JSONObject jstype111 = JSONObject.parseObject(msgIO.getExtras());
                                        if (jstype111.get("room").toString().equals(MyApplication.getInstances().getRoomId()))
                                            handleMute(msgIO);
                                    }
                                    break;
                                case 121:
                                    if (msgIO.getExtras() != null) {
                                        JSONObject jstype112 = JSONObject.parseObject(msgIO.getExtras());
                                        if (jstype112.get("room").toString().equals(MyApplication.getInstances().getRoomId()))
                                            handleTalk(msgIO);
                                    }
                                    break;
                                case 110:
                                    Log.e("rtcEvent", "110");
                                    if (msgIO.getExtras() != null) {
                                        JSONObject jstype113 = JSONObject.parseObject(msgIO.getExtras());
                                        if (jstype113.get("room").toString().equals(MyApplication.getInstances().getRoomId()))
                                            handleTransAudio(msgIO);
                                    }
                                    break;
                                case 112:
                                    Log.e("rtcEvent", "112");
                                    if (msgIO.getExtras() != null) {
                                        JSONObject jsonObject112 = JSONObject.parseObject(msgIO.getExtras());
                                        if (jsonObject112.get("room").toString().equals(MyApplication.getInstances().getRoomId()))
                                            handleLeave(msgIO);
                                    }
                                    break;
                                case 114:
                                    Log.e("rtcEvent", "114");
                                    break;
                                case 115:
                                    Log.e("rtcEvent", "115");
                                    if (msgIO.getExtras() != null) {
                                        JSONObject json115 = JSONObject.parseObject(msgIO.getExtras());
                                        if (json115.get("room").toString().equals(MyApplication.getInstances().getRoomId()))
                                            handleBusy(msgIO);
                                    }
                                    break;
                                // cmd 119 stops voice sampling before the room check. When the
                                // room matches, the yicaozuortc broadcast is sent and the session
                                // and stored room id are reset to idle and empty, so later
                                // signalling for that room is ignored.
                                case 119:
                                    if (audioRecordDemo != null) {
                                        audioRecordDemo.setGetVoiceRun(false);
                                    }
                                    Log.e("rtcEvent", "119");
                                    if (msgIO.getExtras() != null) {
                                        JSONObject json119 = JSONObject.parseObject(msgIO.getExtras());
                                        if (json119.get("room").toString().equals(MyApplication.getInstances().getRoomId())) {
                                            handleYICAOZUO(msgIO);
                                            if (SkyEngineKit.Instance().getCurrentSession() != null) {
                                                SkyEngineKit.Instance().getCurrentSession().setRoom("");
                                                SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
                                            }
                                            MyApplication.getInstances().setRoomId("");
                                        }
                                    }
                                    break;
                            }
                        }
                        if (args.length > 1) {
                            ((Ack) args[args.length - 1]).call();
                        }

                    }
                });
            }
        }
    };
    public Emitter.Listener bigGroup_Event = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args.length > 0) {
                Log.e(TAG, "bigGroup_Event");
                groupEventDeal(args);
            }
        }
    };
    /**
     * Read receipts, chatType 7. cmd 21 stores a read time range for a friend, and cmd 23 marks
     * the listed message fingerprints as read; the ack follows any parsed MsgIO, but an exception
     * skips it.
     */
    public Emitter.Listener read_Event = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args != null && args.length > 0) {
                if (MyApplication.mSocket == null) {
                    return;
                }
                getParentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MsgIO msgIO = new Gson().fromJson(args[0].toString(), MsgIO.class);
                            if (msgIO != null) {
                                if (msgIO.getChatType() == 7) {
                                    switch (msgIO.getCmd()) {
                                        case 21: {
                                            if (!TextUtils.isEmpty(msgIO.getContent())) {
                                                JSONObject jsonObject = JSONObject.parseObject(msgIO.getContent());
                                                String start = jsonObject.getString("start");
                                                String end = jsonObject.getString("end");
                                                FriendInfo friendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(msgIO.getFrom());
                                                RosterElementEntity1 entity = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                                                // The range is stored only for a known friend with a
                                                // start above 0; for example, start "0" skips the
                                                // database write but still sends the status
                                                // broadcast.
                                                if (friendInfo != null && start.length() > 0 && Long.valueOf(start) > 0L) {
                                                    List<MessageTimeDB> timeDBs = LitePal.where("message_id = ?", entity.getId() + friendInfo.getId()).find(MessageTimeDB.class);
                                                    if (timeDBs != null && timeDBs.size() > 0) {
                                                        MessageTimeDB db = timeDBs.get(0);
                                                        db.setStartTime(start);
                                                        db.setEndTime(end);
                                                        db.update(db.getId());
                                                    } else {
                                                        MessageTimeDB db = new MessageTimeDB();
                                                        db.setMessage_id(entity.getId() + friendInfo.getId());
                                                        db.setStartTime(start);
                                                        db.setEndTime(end);
                                                        db.save();
                                                    }
                                                }
                                                Intent intent = new Intent("chatMessageStatusChange");
                                                context.sendBroadcast(intent);
                                            }
                                            break;
                                        }
                                        case 23: {
                                            if (!TextUtils.isEmpty(msgIO.getContent())) {
                                                String msgFngs = JSONObject.parseObject(msgIO.getContent()).getString("msgFngs");
                                                List<String> fingers = new Gson().fromJson(msgFngs, new TypeToken<List<String>>() {
                                                }.getType());
                                                List<MessageDB> messageDBs = LitePal.where("useridfriendid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + msgIO.getFrom()).find(MessageDB.class);
                                                for (MessageDB db : messageDBs) {
                                                    for (String finger : fingers) {
                                                        // MessageDB stores fingerprints with the local id
                                                        // and "##" in front while provider messages hold the
                                                        // bare fingerprint; for local "100" and finger "abc"
                                                        // the row holds "100##abc" and the message "abc".
                                                        // Only rows and messages without a read date are
                                                        // stamped, so a repeated receipt keeps the first
                                                        // time.
                                                        if (db.getReaddate() == null && db.getFingerPrintOfProtocal().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + finger)) {
                                                            db.setReaddate(System.currentTimeMillis());
                                                            db.update(db.getId());
                                                        }
                                                    }
                                                }
                                                // The third argument 1 selects the hidden list, the
                                                // same flag secret_Event uses for
                                                // receiveMessageHide.
                                                for (Message message : MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().getMessages(context, msgIO.getFrom(), 1).getDataList()) {
                                                    for (String finger : fingers) {
                                                        if (message.getReaddate() == 0L && message.getFingerPrintOfProtocal().equals(finger)) {
                                                            message.setReaddate(System.currentTimeMillis());
                                                        }
                                                    }
                                                }
                                                Intent intent = new Intent("chatMessageStatusChange");
                                                context.sendBroadcast(intent);
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (args.length > 1) {
                                    ((Ack) args[args.length - 1]).call();
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }
        }
    };

    /**
     * Shared handler for group and big-group batches. Each message passes the same dedupe marker
     * as message_Event, keyed by group id + local id, before it is written; here the ack is sent
     * once after the loop, and any exception skips it.
     */
    private void groupEventDeal(final Object... args) {
        getParentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (args.length > 1) {
                    try {
                        // The batch object sits second to last and the Ack last, so a call with a
                        // single argument does nothing.
                        JSONObject jsonObject = JSONObject.parseObject(args[args.length - 2].toString());
                        String groupId = jsonObject.getString("groupId");
                        String recentMessageTime = jsonObject.getString("recentMessageTime");
                        String dataResult = jsonObject.getString("msgs");
                        Gson js = new Gson();
                        List<LastMessage> messageList = js.fromJson(dataResult, new com.google.gson.reflect.TypeToken<ArrayList<LastMessage>>() {
                        }.getType());

                        Log.e(TAG, "消息数量:" + messageList.size());
                        for (LastMessage message : messageList) {
                            String seqId = message.getSeqId();
                            if (recentMessageTime != null) {
                                RosterElementEntity1 rosterElementEntity = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                                String id = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
                                /******去重判断********/
                                String lastInfo = PreferencesToolkits.getLastMessageId(context, groupId + id);
                                if (lastInfo != null) {
                                    if (lastInfo.contains("##")) {
                                        String[] infoss = lastInfo.split("##");
                                        boolean isok = Long.valueOf(infoss[0]) < Long.valueOf(recentMessageTime)
                                                || (((Long.valueOf(infoss[0]).longValue() == Long.valueOf(recentMessageTime).longValue()) && !infoss[1].equals(seqId)));
                                        if (isok) {
                                            Log.e(TAG, message.getMsgContent());
                                            PreferencesToolkits.saveLastMessageId(context, recentMessageTime + "##" + seqId + "##" + infoss[0] + "##1", groupId + id);
                                            updateGroupChatHistoryTable_AlarmsTable(jsonObject, groupId, message, rosterElementEntity, id);
                                        } else {
                                            PreferencesToolkits.saveLastMessageId(context, infoss[0] + "##" + infoss[1] + "##" + infoss[2] + "##1", groupId + id);
                                        }
                                    }
                                } else {
                                    PreferencesToolkits.saveLastMessageId(context, recentMessageTime + "##0##0##1", groupId + id);
                                    Log.e(TAG, message.getMsgContent());
                                    updateGroupChatHistoryTable_AlarmsTable(jsonObject, groupId, message, rosterElementEntity, id);
                                }
                            }
                        }
                        ((Ack) args[args.length - 1]).call();

                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Writes one group message. Only known groups and chatType 1 to 3 are handled. The fingerprint
     * lookup decides whether this is new (added through GChatDataHelper) or already stored, in
     * which case only a cmd 20 recall rewrites the row as type "90". Exceptions are swallowed, and
     * both tables are closed in finally.
     */
    private void updateGroupChatHistoryTable_AlarmsTable(JSONObject jsonObject, String groupId, LastMessage message, RosterElementEntity1 rosterElementEntity, String myid) {
        AlarmsHistoryTable table = null;
        GroupChatHistoryTable grouptable = null;
        try {
            grouptable = GroupChatHistoryTable.getInstance(context);
            grouptable.open();
            // The cursor is closed as soon as its count is read, so only the boolean is kept.
            Cursor cursor = grouptable.FindHistorytoFinger(message.getFingerprint());
            boolean already = cursor.getCount() > 0;
            cursor.close();
            GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(String.valueOf(groupId));
            if (groupInfo != null) {
                if (already) {//过滤已经存在的
                    message.setAlready(true);
                } else {
                    message.setAlready(false);
                }
                // An unparsable chat type becomes -1 and matches no case, so the message is
                // dropped without an error.
                int chatType = CommonUtils.getIntValue(message.getChatType(), -1);
                switch (chatType) {
                    case 1:
                    case 2:
                    case 3: {
                        String remarks = "";
                        MsgBody4Group mb = null;
                        String myGroupAlias = "", userFaceUrl = "";
                        String aitobject = null;
                        // chatType 3 carries no remarks; its msgType is forced to 90 unless it is
                        // 100. Types 1 and 2 read the group alias, avatar and mention list from
                        // the remarks JSON.
                        if (chatType == 3) {
                            if (message.getMsgType() != 100) {
                                message.setMsgType(90);
                            }
                            //消息无需备注
                        } else {
                            remarks = message.getRemarks();
                            JSONObject remarkJson = JSONObject.parseObject(remarks);
                            myGroupAlias = remarkJson.getString("myGroupAlias");
                            userFaceUrl = remarkJson.getString("userFaceUrl");
                            if (remarkJson.containsKey("aite")) {
                                aitobject = remarkJson.getString("aite");
                            }
                        }
                        mb = MsgBody4Group.constructGroupChatMsgBody(message.getMsgType(), message.getFromUid(), myGroupAlias, groupInfo.getId(), message.getMsgContent());
                        mb.setUserAvatarFileName(userFaceUrl);
                        //消息回执
                        if (message.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                            grouptable.updateSeqId(message.getFingerprint(), message.getSeqId());
                            table = AlarmsHistoryTable.getInstance(context);
                            table.open();
                            table.updateSeqId(message.getFromUid(), "" + message.getMsgType(), message.getToUid(), message.getSeqId());
                        }


                        try {
                            //消息记录存在状态判断
                            if (!message.isAlready()) {
                                // Own messages have their nickname cleared before being added.
                                if (message.getFromUid().equals(myid)) {
                                    mb.setNickName(null);
                                }
                                GChatDataHelper.addChatMessageData_incoming(context, groupInfo.getId(), groupInfo.getGroupName(), mb, Long.valueOf(message.getCreateTimestamp()), true, true, message.getFingerprint(), message.getId(), null, 1, aitobject, true, 0, message.getReplyContent(), message.getId(), message.getSeqId(), null, 0, null, null);
                            } else {
                                if (message.getCmd() == 20) {
                                    String senderDisplayName = "";
                                    // The display name for a recalled message comes from the
                                    // static FriendChattingActivity.messageReply; when the reply's
                                    // sender is the local user their own nickname is used, and
                                    // without a reply it stays empty.
                                    if (FriendChattingActivity.messageReply != null) {
                                        senderDisplayName = FriendChattingActivity.messageReply.getSenderDisplayName();
                                        //引用消息处理
                                        if (FriendChattingActivity.messageReply.getSenderId().equals(myid)) {
                                            senderDisplayName = rosterElementEntity.getUserNickname();
                                        }
                                    }
                                    grouptable.updatewithdrawHistory(rosterElementEntity.getId(), groupInfo.getId(), message.getFromUid(), senderDisplayName, Long.valueOf(message.getCreateTimestamp()), message.getStatus(), message.getMsgContent(), "90", message.getFingerprint(), message.getId(), "", message.getSeqId());
                                }
                            }

                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                    break;
                }

            }
        } catch (Exception e) {
        } finally {
            if (grouptable != null) {
                grouptable.close();
            }
            if (table != null) {
                table.close();
            }
        }
    }

    /**
     * Writes one friend message. The fingerprint lookup decides whether it is new; new messages
     * other than cmd 38 are added through ChatDataHelper, while an existing message with cmd 20 is
     * rewritten as a recall. Unknown friends are skipped, exceptions are swallowed, and both
     * tables are closed in finally.
     */
    private void updateChatTable_AlarmsTable(String id, LastMessage message, RosterElementEntity1 rosterElementEntity) {
        ChatHistoryTable table = null;
        AlarmsHistoryTable table2 = null;
        try {
            table = ChatHistoryTable.getInstance(context);
            table.open();
            FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(id);
            if (friendInfo != null) {
                Cursor cursor = table.FindHistorytoFinger(message.getFingerprint());
                boolean already = cursor.getCount() > 0;
                cursor.close();
                if (already) {//过滤已经存在的
                    message.setAlready(true);
                } else {
                    message.setAlready(false);
                }
                boolean fromMe = false;
                if (message.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                    // For own messages the seqId from the server is copied into the history row
                    // and the alarm entry, and fromMe tells the helper the message is outgoing.
                    table.updateSeqId(message.getFingerprint(), message.getSeqId());
                    table2 = AlarmsHistoryTable.getInstance(context);
                    table2.open();
                    table2.updateSeqId(message.getFromUid(), "" + message.getMsgType(), message.getToUid(), message.getSeqId());
                    fromMe = true;
                }
                // cmd 38 is never stored as a message; message_Event has already cleared the
                // conversation for it.
                if (!message.isAlready() && message.getCmd() != 38) {
                    ChatDataHelper.addChatMessageData_incoming(context, friendInfo, message.getMsgContent(), Long.valueOf(message.getCreateTimestamp()), PreferencesToolkits.isAPPMsgToneOpen(context), true, message.getMsgType(), null, message.getFingerprint(), message.getFromUid(), null, message.getMsgType(), fromMe, 0, message.getReplyContent(), message.getId(), message.getSeqId(), null, 0, null, null);
                } else {
                    if (message.getCmd() == 20) {
                        String remarks = "";
                        if (friendInfo != null) {
                            // The recall row uses the alias whenever it is non-null, even when
                            // empty, otherwise the nickname.
                            if (friendInfo.getUserFriendAlias() != null) {
                                remarks = friendInfo.getUserFriendAlias();
                            } else {
                                remarks = friendInfo.getUserNickname();
                            }
                        }
                        table.updatewithdrawHistory(rosterElementEntity.getId(), message.getFromUid(), message.getToUid(), remarks, Long.valueOf(message.getCreateTimestamp()), message.getStatus(), message.getMsgContent(), "90", message.getFingerprint(), "", message.getSeqId());
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (table != null) {
                table.close();
            }
            if (table2 != null) {
                table2.close();
            }
        }
    }

    /**
     * Adds a friend alarm with unread count 1 and a preview text, where msgType 9 uses the fixed
     * alarm_lottei string, then plays the tone and shows a notification when enabled; an unknown
     * friend fails with an exception that is logged.
     */
    private void updateAlarmsTable(String id, LastMessage message) {
        try {
            FriendInfo friendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(id);
            String previewContent = "";
            if (message.getMsgType() == 9) {
                previewContent = context.getString(R.string.alarm_lottei);
            } else {
                previewContent = MessageExt.parseMessageContentPreview(context, message.getMsgContent(), message.getMsgType());
            }
            MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, id, friendInfo.getUserNickname(), "", previewContent, 1, message.getFromUid(), Long.valueOf(message.getCreateTimestamp()), 0, message.getFingerprint(), message.getSeqId());
            if (PreferencesToolkits.isAPPMsgToneOpen(context)) {
                PromtHelper.messagePromt(context);
            }
            if (MyApplication.getInstance(context).getIMClientManager().getMessageNoti()) {
                NotificationPromptHelper.showRecievedFriendMessageNotivication(context, friendInfo.getId(), friendInfo.getUserNickname(), previewContent);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Adds a group alarm with unread count 1. The remarks JSON supplies alias and group name, and
     * own messages drop the alias; the mention flag comes from the remarks aite list, or from the
     * existing alarm when that list is empty.
     */
    private void updateGroupChatMsgAlarm(String id, LastMessage message) {
        String myGroupAlias = "";
        String groupName = "";
        if (message.getRemarks() != null && message.getRemarks().length() > 0) {
            JSONObject remarks = JSONObject.parseObject(message.getRemarks());
            myGroupAlias = remarks.getString("myGroupAlias");
            groupName = remarks.getString("groupName");
        }
        try {
            if (message.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                myGroupAlias = null;
            }
            boolean aite = false;
            JSONObject jsonObject2 = JSONObject.parseObject(message.getRemarks());
            if (jsonObject2 != null && jsonObject2.containsKey("aite")) {
                String data = jsonObject2.getString("aite");
                if (data != null && data.length() > 0) {
                    List<String> removeid = new Gson().fromJson(data, new TypeToken<List<String>>() {
                    }.getType());
                    // A mention is flagged when the list holds the local user id or the literal id
                    // "111111"; for example, aite ["100"] with local id "100" sets it.
                    for (String j : removeid) {
                        if (j.equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()) || j.equals("111111")) {
                            aite = true;
                        }
                    }
                } else {
                    AlarmDto beanaite = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmDto(9, id);
                    if (beanaite != null && beanaite.isAite()) {
                        aite = true;
                    }
                }
            }
            MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(message.getMsgType(), id, groupName, myGroupAlias, message.getMsgContent(), Long.valueOf(message.getCreateTimestamp()), 1, aite, message.getFingerprint(), message.getSeqId());
            if (PreferencesToolkits.isAPPMsgToneOpen(context)) {
                // The tone plays only when the app tone is on and isGroupMsgToneOpen is false for
                // this group; cmd 80 stores the session's dnd value through the matching setter.
                if (!PreferencesToolkits.isGroupMsgToneOpen(context, id)) {
                    PromtHelper.messagePromt(context);
                }
            }
            if (MyApplication.getInstance(context).getIMClientManager().getMessageNoti()) {
                NotificationPromptHelper.showAGroupChatMsgNotivication(context, GroupEntity.isWorldChat(id), message.getMsgType(), message.getMsgContent(), myGroupAlias, id, groupName);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Every listener that posts to the UI thread goes through this, so MyApplication.actcontext
     * must hold an Activity when events arrive.
     */
    public Activity getParentActivity() {
        if (MyApplication.actcontext instanceof Activity) {
            return (Activity) MyApplication.actcontext;
        } else {
            return null;
        }
    }

    /**
     * Shared voice-level sampler, created when the first group invite or new peer arrives and
     * stopped on disconnect teardown, on cmd 119 and when the last peer leaves a group call.
     */
    public static AudioRecordDemo audioRecordDemo;

    public Observer getAddMessagesObserver() {
        return addMessagesObserver;
    }

    public void setAddMessagesObserver(Observer observer) {
        SocketIoManger.addMessagesObserver = observer;
    }

    /**
     * Passes the sender's id to SocketManager.onDisConnect.
     */
    private void handleDisConnect(MsgIO msgIO) {
        if (null != msgIO) {
            String userId = msgIO.getFrom();
            SocketManager.getInstance().onDisConnect(userId);
        }
    }

    /**
     * Reacts to a peer switching between video and audio. In a group call audioOnly "0" turns the
     * sender's ISCamera off and redraws; any other value turns it on. In a one-to-one call "0"
     * makes the call audio-only, while other values mirror the remote video when "1" and unmirror
     * it otherwise, provided the session is connected.
     */
    private void handleTransAudio(MsgIO msgIO) {
        if (null != msgIO) {
            boolean groupChat = msgIO.getGroup() != null;
            if (groupChat) {
                JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
                if (jsonObject != null && jsonObject.containsKey("audioOnly")) {
                    String data = jsonObject.getString("audioOnly");
                    String streamId = msgIO.getFrom();
                    List<Map<String, Object>> groupServerUserListOld = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(msgIO.getGroup());
                    if (groupServerUserListOld != null) {
                        if (!data.equals("0")) {
                            Boolean showCamera = false;
                            // When WZJ exists without an ISCamera entry, ISCamera true is put into
                            // WZJ whether or not its connect flag is true, and the member list is
                            // not touched.
                            if (CallMultiActivity.WZJ != null && CallMultiActivity.WZJ.get("ISCamera") == null) {
                                if (CallMultiActivity.WZJ.get("connect") != null && (Boolean) CallMultiActivity.WZJ.get("connect")) {
                                    CallMultiActivity.WZJ.put("ISCamera", true);
                                } else
                                    CallMultiActivity.WZJ.put("ISCamera", true);
                            } else {
                                // Otherwise the sender's map is marked as having a camera, and the
                                // meeting redraws that stream only when the sender's connect flag
                                // is true.
                                for (Map<String, Object> map : groupServerUserListOld) {
                                    if (map.get("userId").equals(streamId)) {
                                        if (map.get("connect") != null && (Boolean) map.get("connect")) {
                                            map.put("ISCamera", true);
                                            showCamera = true;
                                        } else {
                                            map.put("ISCamera", true);
                                        }
                                    }
                                }
                                if (CallMultiActivity.fragmentMeeting != null && showCamera) {
                                    CallMultiActivity.fragmentMeeting.didReceiveRemoteVideoTrack(streamId);
                                }
                            }
                        } else {
                            for (Map<String, Object> map : groupServerUserListOld) {
                                if (map.get("userId").equals(streamId)) {
                                    map.put("ISCamera", false);
                                }
                            }
                            if (CallMultiActivity.fragmentMeeting != null)
                                CallMultiActivity.fragmentMeeting.didReceiveRemoteVideoTrack(streamId);
                        }
                    }
                }
            } else {
                JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
                if (jsonObject != null && jsonObject.containsKey("audioOnly")) {
                    String data = jsonObject.getString("audioOnly");
                    if (data.equals("0")) {
                        // With a floating call service running, that service is stopped and
                        // restarted for the same target as audio-only; the new intent is stored
                        // back in MyApplication so that later stopService calls find it.
                        if (null != MyApplication.getInstances().getIntent()) {
                            MyApplication.getInstances().setClickClose(true);
                            context.stopService(MyApplication.getInstances().getIntent());
                            CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                            callSession.setIsAudioOnly(true);
                            Intent intent = new Intent(context, FloatingVoipService.class);
                            intent.putExtra(EXTRA_TARGET, callSession.mTargetId);
                            intent.putExtra(EXTRA_AUDIO_ONLY, callSession.isAudioOnly());
                            intent.putExtra(EXTRA_MO, MyApplication.getInstances().singleCreat);
                            MyApplication.getInstances().setIntent(intent);
                            context.startService(intent);
                        } else {
                            // Without the floating service, SocketManager switches the call and
                            // offlinertc is broadcast to this package with the friend id and
                            // audioOnly "0".
                            SocketManager.getInstance().onTransAudio();
                            String userId = msgIO.getFrom();
                            Intent intent = new Intent("offlinertc");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("friendID", userId);
                            intent.putExtra("audioOnly", "0");
                            context.sendBroadcast(intent);
                        }
                    } else {
                        if (SkyEngineKit.Instance().getCurrentSession().getConnectionstatus().equals("onConnected")) {
                            if (CallSingleActivity.currentFragment != null) {
                                FragmentVideo fragmentVideo = (FragmentVideo) CallSingleActivity.currentFragment;
                                if (data.equals("1")) {
                                    fragmentVideo.remoteSurfaceView.setMirror(true);
                                } else {
                                    fragmentVideo.remoteSurfaceView.setMirror(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Group calls only: mute "0" stores false under the sender's "mute" key and any other value
     * stores true, then the meeting view redraws that stream.
     */
    private void handleMute(MsgIO msgIO) {
        if (null != msgIO) {
            boolean groupChat = msgIO.getGroup() != null;
            if (groupChat) {
                JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
                if (jsonObject != null && jsonObject.containsKey("mute")) {
                    String data = jsonObject.getString("mute");
                    String streamId = msgIO.getFrom();
                    Boolean muteType = false;
                    Log.e("rtcEvent", "120:" + data + "####" + streamId);
                    List<Map<String, Object>> groupServerUserListOld = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(msgIO.getGroup());

                    if (data.equals("0")) {
                        muteType = false;
                    } else {
                        muteType = true;
                    }
                    if (groupServerUserListOld != null) {
                        for (Map<String, Object> map : groupServerUserListOld) {
                            if (map.get("userId").equals(streamId)) {
                                map.put("mute", muteType);
                            }
                        }
                        if (CallMultiActivity.fragmentMeeting != null)
                            CallMultiActivity.fragmentMeeting.didReceiveRemoteVideoTrack(streamId);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as handleMute, using the "talk" field and key.
     */
    private void handleTalk(MsgIO msgIO) {
        if (null != msgIO) {
            boolean groupChat = msgIO.getGroup() != null;
            if (groupChat) {
                JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
                if (jsonObject != null && jsonObject.containsKey("talk")) {
                    String data = jsonObject.getString("talk");
                    String streamId = msgIO.getFrom();
                    Boolean muteType = false;
                    List<Map<String, Object>> groupServerUserListOld = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(msgIO.getGroup());

                    if (data.equals("0")) {
                        muteType = false;
                    } else {
                        muteType = true;
                    }
                    if (groupServerUserListOld != null) {
                        for (Map<String, Object> map : groupServerUserListOld) {
                            if (map.get("userId").equals(streamId)) {
                                map.put("talk", muteType);
                            }
                        }
                        if (CallMultiActivity.fragmentMeeting != null)
                            CallMultiActivity.fragmentMeeting.didReceiveRemoteVideoTrack(streamId);
                    }
                }
            }
        }
    }

    /**
     * Reads the JSON string in data for userID and avatar and passes them to
     * SocketManager.loginSuccess.
     */
    private void handleLogin(Map jsonObject) {
        String msgIO = (String) jsonObject.get("data");
        if (null != msgIO) {
            JSONObject json = JSONObject.parseObject(msgIO);
            String userId = json.getString("userID");
            String pic = json.getString("avatar");
            SocketManager.getInstance().loginSuccess(userId, pic);
        }
    }

    /**
     * label is read with getInteger and unboxed into an int, so a missing label throws a
     * NullPointerException.
     */
    private void handleIceCandidate(MsgIO msgIO) {
        JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
        if (null != jsonObject) {
            String streamId = msgIO.getFrom();
            String id = jsonObject.getString("id");
            Log.e(TAG, "handleIceCandidateid:" + streamId);
            int label = jsonObject.getInteger("label");
            String candidate = jsonObject.getString("candidate");
            SocketManager.getInstance().onIceCandidate(streamId, id, label, candidate);
        }
    }


    /**
     * Passes the remote SDP answer to SocketManager, using the sender as stream id.
     */
    private void handleAnswer(MsgIO msgIO) {
        JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
        if (jsonObject != null) {
            String sdp = jsonObject.getString("sdp");
            String streamId = msgIO.getFrom();
            Log.e(TAG, "handleAnswer####" + streamId);
            SocketManager.getInstance().onAnswer(streamId, sdp);
        }
    }

    /**
     * Passes the remote SDP offer to SocketManager, using the sender as stream id.
     */
    private void handleOffer(MsgIO msgIO) {
        JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
        if (jsonObject != null) {
            String sdp = jsonObject.getString("sdp");
            String streamId = msgIO.getFrom();
            Log.e(TAG, "handleOffer####" + streamId);
            SocketManager.getInstance().onOffer(streamId, sdp);
        }
    }

    /**
     * The ring stops for any reject; only one-to-one rejects (no group) reach SocketManager, with
     * 1 as the second argument where handleBusy passes 0, and the call notification is cancelled.
     */
    private void handleReject(MsgIO msgIO) {
        if (VoipReceiver.ringPlayer != null) {
            VoipReceiver.ringPlayer.stop();
        }
        JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
        if (jsonObject != null && msgIO.getGroup() == null) {
            String streamId = msgIO.getFrom();
            SocketManager.getInstance().onReject(streamId, 1);
            MyApplication.getInstances().setWebrtcNotify(true);
            NotificationManager notificationManager = (NotificationManager) MyApplication.getInstances().getSystemService(Activity.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(10086);
            }
        }
    }

    /**
     * Merges newUserList into the stored member list of the group, skipping users already present.
     */
    private void handleInviteAgain(MsgIO msgIO) {
        JSONObject jsonObjectx = JSONObject.parseObject(msgIO.getExtras());
        if (jsonObjectx != null) {
            String roomIdTest = msgIO.getGroup();
            String userList60 = jsonObjectx.getString("newUserList");
            MyApplication.getInstances().setGroupId(roomIdTest);//存入groupID
            Gson js116 = new Gson();
            List<Map<String, Object>> messageList116 = js116.fromJson(userList60, new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() {
            }.getType());
            List<Integer> deleteId = new ArrayList<>();
            if (messageList116 != null) {
                List<Map<String, Object>> groupServerUserListOld = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(roomIdTest);
                for (int i = 0; i < messageList116.size(); i++) {
                    for (int j = 0; j < groupServerUserListOld.size(); j++) {
                        if (messageList116.get(i).get("userId").equals(groupServerUserListOld.get(j).get("userId"))) {
                            deleteId.add(i);
                        }
                    }
                }
                // Indexes were collected in ascending order, so removing them from the end keeps
                // the rest valid; for example, new [A, B, C] with stored [B] gives deleteId [1],
                // new becomes [A, C], and stored ends as [B, A, C].
                if (deleteId.size() > 0) {
                    // 从后往前删除，避免下标错位
                    for (int k = deleteId.size() - 1; k >= 0; k--) {
                        messageList116.remove(deleteId.get(k).intValue());
                    }
                }
                if (messageList116.size() > 0) {
                    groupServerUserListOld.addAll(messageList116);
                }
            }
            if (CallMultiActivity.fragmentMeeting != null) {
                CallMultiActivity.fragmentMeeting.didCreateLocalVideoTrack();
            }
        }
    }

    /**
     * Answers a peers list. In a group call the incoming user list updates ISCamera and mute on
     * the matching stored maps, but only when it has at least as many users as the stored list;
     * SocketManager.onPeers then gets chat type 9 for a group or 2 with the other user's id.
     */
    private void handlePeers(MsgIO msgIO1) {
        JSONObject jsonObject = JSONObject.parseObject(msgIO1.getExtras());
        if (jsonObject != null) {
            msgIO1.getTo();
            String chatType = "2";
            String otherid = "";
            if (jsonObject != null) {
                if (MyApplication.getInstances().isGroupchat()) {
                    chatType = "9";
                    String data = jsonObject.getString("userList");
                    if (data != null) {
                        List<Map<String, Object>> groupServerUserListOld = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(msgIO1.getGroup());
                        Gson js = new Gson();
                        List<Map<String, Object>> messageList = js.fromJson(data, new com.google.gson.reflect.TypeToken<ArrayList<Map<String, Object>>>() {
                        }.getType());
                        // The list is serialised and parsed again, so messageListNew holds
                        // separate maps and its ISCamera writes do not reach messageList.
                        String listStr = JSON.toJSONString(messageList);
                        Gson js1 = new Gson();
                        List<Map<String, Object>> messageListNew = js1.fromJson(listStr, new com.google.gson.reflect.TypeToken<ArrayList<Map<String, Object>>>() {
                        }.getType());
                        if (messageList != null) {
                            if (messageListNew.size() >= groupServerUserListOld.size()) {
                                for (Map<String, Object> mapnew : messageListNew) {
                                    // audioOnly "0" or a missing value leaves ISCamera false, any
                                    // other value sets it true; mute "1" is stored as true and
                                    // anything else as false.
                                    if (mapnew.get("audioOnly") != null) {
                                        if (String.valueOf(mapnew.get("audioOnly")).equals("0")) {
                                            mapnew.put("ISCamera", false);
                                        } else mapnew.put("ISCamera", true);
                                    } else mapnew.put("ISCamera", false);
                                    for (Map<String, Object> map : groupServerUserListOld) {
                                        if (mapnew.get("userId").equals(map.get("userId"))) {
                                            if (mapnew.get("audioOnly") != null) {
                                                if (String.valueOf(mapnew.get("audioOnly")).equals("0")) {
                                                    map.put("ISCamera", false);
                                                } else map.put("ISCamera", true);
                                            } else map.put("ISCamera", false);
                                            if (mapnew.get("mute") != null && String.valueOf(mapnew.get("mute")).equals("1"))
                                                map.put("mute", true);
                                            else map.put("mute", false);
                                            mapnew = map;
                                        }
                                    }
                                }

                                if (CallMultiActivity.fragmentMeeting != null) {
                                    CallMultiActivity.fragmentMeeting.didCreateLocalVideoTrack();
                                }
                            }
                            // yqrid is rebuilt only when more than one user is listed, and the
                            // local user is left out.
                            if (messageList != null && messageList.size() > 1) {
                                List<String> yqrid = new ArrayList<String>();
                                for (Map<String, Object> map : messageList) {
                                    if (!map.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                        yqrid.add((String) map.get("userId"));
                                    }
                                }
                                MyApplication.getInstances().setYqrid(yqrid);
                            }
                        }
                    }
                } else {
                    chatType = "2";
                    otherid = MyApplication.getInstances().getOtherUserId();
                }
            }
            SocketManager.getInstance().onPeers(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), otherid, Integer.valueOf(chatType));
        }
    }

    /**
     * A new peer joins. In a group call the voice sampler starts, and the peer is added to the
     * room list when absent; when already present SocketManager first gets onLeave for the old
     * entry. onNewPeer is called in every case.
     */
    private void handleNewPeer(MsgIO msgIO) {
        if (null != msgIO) {
            JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
            String from = msgIO.getFrom();
            boolean groupChat = msgIO.getGroup() != null;
            if (groupChat) {
                if (audioRecordDemo == null) {
                    audioRecordDemo = new AudioRecordDemo();
                }
                audioRecordDemo.getNoiseLevel(activity);
                String groupAlias = jsonObject.getString("groupAlias");
                String userAvatarFileName = jsonObject.getString("userAvatarFileName");
                boolean bAdd = false;
                Map<String, Object> userMap = new HashMap<>();
                userMap.put("userId", from);
                Log.e("rtcEvent", "106-->" + from);
                userMap.put("userAvatarFileName", userAvatarFileName);
                userMap.put("groupAlias", groupAlias);
                if (MyApplication.getInstances().isGroupchat()) {
                    List<Map<String, Object>> userList = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(msgIO.getGroup());
                    bAdd = true;
                    for (Map<String, Object> map : userList) {
                        if (map.get("userId").equals(from)) {
                            bAdd = false;
                        }
                    }
                    if (bAdd)
                        userList.add(userMap);
                    else {
                        SocketManager.getInstance().onLeave(from);
                    }

                    // leave is set before the redraw, as handleLeave also does when the member
                    // list changes.
                    if (bAdd) {
                        if (CallMultiActivity.fragmentMeeting != null) {
                            CallMultiActivity.fragmentMeeting.leave = true;
                            CallMultiActivity.fragmentMeeting.didCreateLocalVideoTrack();

                        }
                    }
                }
            }
            SocketManager.getInstance().onNewPeer(from);
        }
    }

    /**
     * A busy reply. In a group call the busy user is removed from the room list, the meeting
     * redraws and a toast is shown; in a one-to-one call SocketManager.onReject gets 0.
     */
    private void handleBusy(MsgIO msgIO) {
        JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
        if (null != msgIO) {
            if (msgIO.getGroup() != null) {
                if (null != jsonObject) {
                    int index = -1;
                    List<Map<String, String>> userList = (List<Map<String, String>>) MyApplication.getInstances().getGrouprtc().get(msgIO.getGroup());
                    if (userList != null && userList.size() > 0) {
                        for (int i = 0; i < userList.size(); i++) {
                            if (userList.get(i).get("userId").equals(msgIO.getFrom())) {
                                index = i;
                            }
                        }
                        if (index >= 0) {
                            userList.remove(index);
                            if (CallMultiActivity.fragmentMeeting != null) {
                                CallMultiActivity.fragmentMeeting.didCreateLocalVideoTrack();
                            }
                            Toast.makeText(context, context.getString(R.string.the_other_party_is_busy), Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            } else {
                String streamId = msgIO.getFrom();
                SocketManager.getInstance().onReject(streamId, 0);
            }
        }
    }

    /**
     * Forwards a ring from the sender to SocketManager.onRing.
     */
    private void handleRing(MsgIO msgIO) {
        if (null != msgIO) {
            String userId = msgIO.getFrom();
            SocketManager.getInstance().onRing(userId);
            SocketManager.getInstance().onRing(userId);
        }
    }

    /**
     * Sends the yicaozuortc broadcast when extras parses to an object.
     */
    private void handleYICAOZUO(MsgIO msgIO) {
        JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
        if (null != jsonObject) {
            Intent intent = new Intent("yicaozuortc");
            context.sendBroadcast(intent);
        }
    }

    /**
     * The ring stops first. A one-to-one cancel ends the incoming call through SocketManager,
     * cancels the call notification and broadcasts offlinertc with the caller's id; a group cancel
     * only stops the session ring.
     */
    private void handleCancel(MsgIO msgIO) {
        if (VoipReceiver.ringPlayer != null) {
            VoipReceiver.ringPlayer.stop();
        }
        JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
        if (jsonObject != null) {
            if (msgIO.getGroup() == null) {
                String socketId = msgIO.getFrom();
                SocketManager.getInstance().onCancel(socketId);
                MyApplication.getInstances().setWebrtcNotify(true);
                NotificationManager notificationManager = (NotificationManager) MyApplication.getInstances().getSystemService(Activity.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(10086);
                }
                Intent intent = new Intent("offlinertc");
                intent.setPackage(context.getPackageName());
                intent.putExtra("friendID", socketId);
                context.sendBroadcast(intent);
            } else {
                CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                if (null != callSession) {
                    callSession.shouldStopRing();
                }
            }
        }
    }

    /**
     * Starts an incoming call. The room id is stored and MONITOR sent before
     * SocketManager.onInvite, so the room checks in rtc_Event match the signalling that follows.
     */
    private void handleInvite(MsgIO msgIO) {
        final JSONObject jsonObject = JSONObject.parseObject(msgIO.getExtras());
        String room = msgIO.getGroup();
        if (room != null) {
            if (jsonObject != null) {
                // The group id is set to the message's group here and, when the user list has
                // entries, replaced with the room id below.
                MyApplication.getInstances().setGroupId(msgIO.getGroup());
                if (audioRecordDemo == null) {
                    audioRecordDemo = new AudioRecordDemo();
                }
                audioRecordDemo.getNoiseLevel(activity);
                MyApplication.getInstances().setGroupchat(true);
                MyApplication.getInstances().setSingleCreat(false);
                MyApplication.getInstances().setGroupCreat(false);
                String roomId = jsonObject.getString("room");
                MyApplication.getInstances().setRoomId(roomId);
                MyWebSocket.sendMONITOR(roomId, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
                String userList = jsonObject.getString("userList");
                if (userList != null) {
                    Gson js = new Gson();
                    List<Map<String, Object>> messageList = js.fromJson(userList, new com.google.gson.reflect.TypeToken<ArrayList<Map<String, Object>>>() {
                    }.getType());
                    if (messageList.size() > 0) {
                        MyApplication.getInstances().setGroupId(roomId);//存入groupID
                        // yqrid lists every other member and is set only when more than one user
                        // is listed.
                        if (messageList != null && messageList.size() > 1) {
                            List<String> yqrid = new ArrayList<String>();
                            for (Map<String, Object> map : messageList) {
                                if (!map.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                    yqrid.add((String) map.get("userId"));
                                }
                            }
                            MyApplication.getInstances().setYqrid(yqrid);
                        }
                    }
                }
                String groupCreatStreamId = msgIO.getFrom();
                MyApplication.getInstances().setGmTargetId(groupCreatStreamId);
                SocketManager.getInstance().onInvite(roomId, false, groupCreatStreamId, userList);

            }
        } else {
            MyApplication.getInstances().setGroupchat(false);
            MyApplication.getInstances().setSingleCreat(true);
            MyApplication.getInstances().setSingle(false);
            if (jsonObject != null) {
                String roomId = jsonObject.getString("room");
                MyApplication.getInstances().setRoomId(roomId);
                MyWebSocket.sendMONITOR(roomId, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
                // audioOnly "0" starts the call as audio-only (true); any other value starts
                // video, and the raw user list is stored on MyApplication.
                boolean data = jsonObject.getString("audioOnly").equals("0") ? true : false;
                String creatStreamId = msgIO.getFrom();
                String userList = jsonObject.getString("userList");
                MyApplication.getInstances().setUserList(userList);
                SocketManager.getInstance().onInvite(roomId, data, creatStreamId, userList);
            }

        }
    }

    /**
     * A peer leaves. Group leaves count only for the current room and a list of more than one; the
     * leaver is removed, and when one or none remain the whole call is ended. For example, [me, A]
     * minus A leaves [me], which ends the call. One-to-one leaves always end the call.
     */
    private void handleLeave(MsgIO msgIO) {
        if (null != msgIO) {
            if (msgIO.getGroup() != null) {
                List<Map<String, Object>> groupServerUserListOld = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(msgIO.getGroup());
                String id = msgIO.getFrom();
                if (msgIO.getGroup().equals(MyApplication.getInstances().getRoomId())) {
                    if (groupServerUserListOld != null && groupServerUserListOld.size() > 1) {
                        if (groupServerUserListOld != null) {
                            boolean bAdd = false;
                            int index = 0;
                            for (int i = 0; i < groupServerUserListOld.size(); i++) {
                                Map<String, Object> map = groupServerUserListOld.get(i);
                                if (map.get("userId").equals(id)) {
                                    bAdd = true;
                                    index = i;
                                }
                            }
                            // bAdd shows that a match was found, since index starts at 0 and would
                            // otherwise remove the first member.
                            if (bAdd && index < groupServerUserListOld.size()) {
                                groupServerUserListOld.remove(index);
                                if (CallMultiActivity.fragmentMeeting != null) {
                                    CallMultiActivity.fragmentMeeting.leave = true;
                                }
                                CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                                if (groupServerUserListOld.size() <= 1) {
                                    MyApplication.getInstances().setGroupchat(false);
                                    if (MyApplication.getInstances().getIntent() != null) {
                                        MyApplication.getInstances().setClickClose(true);
                                        context.stopService(MyApplication.getInstances().getIntent());
                                    }
                                    if (null != callSession) {
                                        callSession.toggleMuteAudio(false);
                                        callSession.release(EnumType.CallEndReason.GroupLeave);
                                        callSession.shouldStopRing();
                                    }
                                    if (audioRecordDemo != null) {
                                        audioRecordDemo.setGetVoiceRun(false);
                                    }
                                    MyApplication.getInstances().setRoomId("");
                                    MyApplication.getInstances().setAllGroupMember("");
                                    if (null != SkyEngineKit.Instance().getCurrentSession()) {
                                        SkyEngineKit.Instance().getCurrentSession().setRoom("");
                                        SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
                                    }
                                    if (GroupMemberActivity.context != null) {
                                        GroupMemberActivity.context.finish();
                                    }
                                }
                                SocketManager.getInstance().onLeave(id);
                            }
                        }
                    }
                }
            } else {
                // One-to-one leave: audio mute is switched off, the floating service is stopped,
                // offlinertc carries the peer's id, SocketManager gets onLeave, and the room and
                // session are reset to empty and idle.
                CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                callSession.toggleMuteAudio(false);
                MyApplication.getInstances().setClickClose(true);
                String userId = msgIO.getFrom();
                Intent intent = new Intent("offlinertc");
                intent.setPackage(context.getPackageName());
                intent.putExtra("friendID", userId);
                context.sendBroadcast(intent);
                SocketManager.getInstance().onLeave(userId);
                MyApplication.getInstances().setWebrtcNotify(true);
                NotificationManager notificationManager = (NotificationManager) MyApplication.getInstances().getSystemService(Activity.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(10086);
                }
                if (null != MyApplication.getInstances().getIntent())
                    context.stopService(MyApplication.getInstances().getIntent());
                MyApplication.getInstances().setRoomId("");
                if (null != SkyEngineKit.Instance().getCurrentSession()) {
                    SkyEngineKit.Instance().getCurrentSession().setRoom("");
                    SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
                }
            }
        }
    }

    /**
     * Ends a call answered elsewhere. A group call gets an empty member list and a redraw; a
     * one-to-one call cancels the notification, stops the ring, goes idle and finishes the
     * single-call activity. The floating service is stopped in both cases.
     */
    private void handleComputerendanswer(MsgIO msgIO) {
        if (null != msgIO) {
            boolean groupChat = msgIO.getGroup() != null;
            if (groupChat) {
                Map<String, Object> groupVideo60 = MyApplication.getInstances().getGrouprtc();
                List<Map<String, Object>> userList60 = new ArrayList<>();
                groupVideo60.put(msgIO.getGroup(), userList60);
                if (CallMultiActivity.fragmentMeeting != null) {
                    CallMultiActivity.fragmentMeeting.didCreateLocalVideoTrack();
                }
            } else {
                MyApplication.getInstances().setWebrtcNotify(true);
                NotificationManager notificationManager = (NotificationManager) MyApplication.getInstances().getSystemService(Activity.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(10086);
                }
                if (null != SkyEngineKit.Instance().getCurrentSession()) {
                    Log.e(TAG, "endCall");
                    SkyEngineKit.Instance().getCurrentSession().shouldStopRing();
                    SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
                }
                if (SingleCallFragment.callSingleActivity != null) {
                    SingleCallFragment.callSingleActivity.finish();
                }
            }
            if (null != MyApplication.getInstances().getIntent()) {
                MyApplication.getInstances().setClickClose(true);
                context.stopService(MyApplication.getInstances().getIntent());
            }
        }
    }

    /**
     * Returns the observer notified on connection changes, or null when none was set.
     */
    public Observer getNetworkStatusObserver() {
        return networkStatusObserver;
    }

    public void setNetworkStatusObserver(Observer networkStatusObserver) {
        this.networkStatusObserver = networkStatusObserver;
    }

    public void setAlarmsObserverSucces(Observer observer) {
        this.AlarmsObserverSucces = observer;
    }

    /**
     * Several notification and RTC paths read this field directly: the roster in cmd 0, the tables
     * in cmd 30, the alarm calls in cmds 31, 32 and 80, and the voice sampler.
     */
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    /**
     * Also replaces context, so later broadcasts, toasts and table calls use this activity until
     * it is set again.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        context = activity;
    }
}
