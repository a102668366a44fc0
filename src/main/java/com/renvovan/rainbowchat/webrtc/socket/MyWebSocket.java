/*
 * Carries the call signaling for WebRTC calls over two channels. Incoming JSON frames arrive on
 * this WebSocket client; handleMessage routes each one by its eventName to a private handler,
 * which unpacks the "data" object and calls the matching IEvent method. Outgoing signaling does
 * not use this connection. Each static sender builds a MsgIO envelope with from, to, cmd, an
 * optional group, a JSON extras string and a fresh fingerprint, then passes it to rtcSendMessage.
 * rtcSendMessage emits it on the socket.io socket held by MyApplication and handles the acks for
 * cmds 100 and 101. The senders share state through the MyApplication singleton (room id,
 * group-chat flag, target ids) and reset the current SkyEngineKit session after a cancel, refuse,
 * leave or no-answer.
 */
package com.renvovan.rainbowchat.webrtc.socket;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.webrtc.utils.StringUtil;
import com.renvovan.rainbowchat.webrtc.voip.CallMultiActivity;
import com.renvovan.rainbowchat.webrtc.voip.CallSingleActivity;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Instances handle only the receiving side and connection state; every sender is static and can be
 * called without an instance.
 */
public class MyWebSocket extends WebSocketClient {

    /**
     * Used by onMessage and by the log lines of the senders; the open, close and error callbacks
     * log under their own tags.
     */
    private static final String TAG = "dds_WebSocket";
    /**
     * Receives every parsed event and every connection-state change. It is set once, in the
     * constructor.
     */
    private final IEvent iEvent;
    /**
     * onOpen sets this to true and onError sets it to false; onClose reads it to choose between
     * reconnecting and logging out. For example, a server close after a successful open leads to
     * reConnect, while a failed handshake leads to logout.
     */
    private boolean connectFlag = false;
    private static String roomid;
    /**
     * Public static hook that the ack of cmd 100 notifies when the last ack argument reads "13".
     * If it is null, that ack does nothing.
     */
    public static Observer JoinVocieObserver;

    public MyWebSocket(URI serverUri, IEvent iEvent) {
        super(serverUri);
        this.iEvent = iEvent;
    }

    //连接成功
    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        // iEvent.onOpen runs before connectFlag becomes true, so the flag is still false while
        // that callback executes.
        Log.e("dds_info", "onOpen");
        iEvent.onOpen();
        connectFlag = true;
    }

    //连接关闭，曾连接成功则3秒后重连，否则登出
    @Override
    public void onClose(int i, String s, boolean b) {
        // The int is the close code, s is the reason, and b tells whether the remote side started
        // the close, following the Java-WebSocket callback signature.
        Log.e("dds_error", "onClose:" + s  + "remote:" + b);
        if (connectFlag) {
            try {
                // The wait blocks the thread that delivered onClose for 3 seconds before reConnect
                // runs. An interrupt ends the wait early and reconnects at once.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            iEvent.reConnect();
        } else {
            // Reached when the connection closes with connectFlag false, either because it never
            // opened or because onError or setConnectFlag cleared it.
            iEvent.logout("onClose");
        }
    }

    @Override
    public void onError(Exception e) {
        // Logs out first and then clears the flag, so an onClose that follows this error also logs
        // out instead of reconnecting.
        Log.e("dds_error", "onError:" + e.toString());
        iEvent.logout("onError");
        connectFlag = false;

    }

    @Override
    public void onMessage(String s) {
        // Each text frame is logged whole and handled synchronously on the thread that delivered
        // it.
        Log.d(TAG, s);
        handleMessage(s);
    }

    /**
     * Lets callers decide what the next onClose does. For example, setting false before an
     * intentional close makes it log out rather than reconnect.
     */
    public void setConnectFlag(boolean connectFlag) {
        this.connectFlag = connectFlag;
    }

    /**
     * Parses the frame with fastjson into a raw Map. Text that is not valid JSON makes parseObject
     * throw, and that exception is not caught in this class.
     */
    private void handleMessage(String msg) {
        //解析服务器发来的json消息
        Map map = JSON.parseObject(msg, Map.class);
        //获取事件名字，服务器根据不同的事件处理消息
        String eventName = (String) map.get("eventName");
        // Frames without an eventName are dropped without any callback.
        if (eventName == null) return;
        //登录成功
        if (eventName.equals("__login_success")) {
            // The first eight branches return after they dispatch. The later ones do not, but
            // eventName can equal only one string, so at most one handler runs per frame.
            handleLogin(map);
            return;
        }
        //如果是邀请消息
        if (eventName.equals("__invite")) {
            handleInvite(map);
            return;
        }
        //如果取消通话
        if (eventName.equals("__cancel")) {
            handleCancel(map);
            return;
        }
        //如果是发起通话后开始响铃
        if (eventName.equals("__ring")) {
            handleRing(map);
            return;
        }
        //房间内人员信息
        if (eventName.equals("__peers")) {
            handlePeers(map);
            return;
        }
        //有人进入你正在通话的频道
        if (eventName.equals("__new_peer")) {
            handleNewPeer(map);
            return;
        }
        //有人拒绝了你的邀请
        if (eventName.equals("__reject")) {
            handleReject(map);
            return;
        }
        //处理offer，answer，candidate消息
        if (eventName.equals("__offer")) {
            handleOffer(map);
            return;
        }
        if (eventName.equals("__answer")) {
            handleAnswer(map);
            return;
        }
        // From here on there are no returns; the remaining equals checks simply fail for this
        // event.
        if (eventName.equals("__ice_candidate")) {
            handleIceCandidate(map);
        }
        // 通话过程中有人员离开
        if (eventName.equals("__leave")) {
            handleLeave(map);
        }
        // 语音转视频
        if (eventName.equals("__audio")) {
            handleTransAudio(map);
        }

        //网络断开
        if (eventName.equals("__disconnect")) {
            handleDisConnect(map);
        }
    }

    /**
     * Every handler below follows the same rule: a frame with no "data" object is dropped. Each
     * field is cast directly, so a value of the wrong JSON type throws ClassCastException.
     */
    private void handleDisConnect(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        String fromID = (String) data.get("fromID");
        iEvent.onDisConnect(fromID);
    }

    private void handleTransAudio(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        // Nothing is read from the payload; its presence alone triggers onTransAudio.
        iEvent.onTransAudio();
    }

    private void handleLogin(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        // userID and avatar are passed through as they are, and either one may be null if the
        // server leaves it out.
        String ID = (String) data.get("userID");
        String SingleAvatar = (String) data.get("avatar");
        iEvent.loginSuccess(ID, SingleAvatar);
    }

    private void handleIceCandidate(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        //candidate谁发的
        String from = (String) data.get("fromID");
        String id = (String) data.get("id");
        // The (int) cast unboxes an Integer. label must be present as a JSON integer, because a
        // missing value throws NullPointerException and a string throws ClassCastException.
        // sendIceCandidate sends label as an int, which matches this rule.
        int label = (int) data.get("label");
        String candidate = (String) data.get("candidate");
        iEvent.onIceCandidate(from, id, label, candidate);
    }

    private void handleAnswer(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        //answer内容
        String sdp = (String) data.get("sdp");
        //answer谁发的
        String from = (String) data.get("fromID");
        iEvent.onAnswer(from, sdp);
    }

    private void handleOffer(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        //offer内容
        String sdp = (String) data.get("sdp");
        //offer谁发的
        String from = (String) data.get("fromID");
        iEvent.onOffer(from, sdp);
    }

    private void handleReject(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        String from = (String) data.get("fromID");
        //这里分为拒绝和忙线等类型由UI控制
        int refuseType = Integer.parseInt(String.valueOf(data.get("refuseType")));
        iEvent.onReject(from, refuseType);
    }

    private void handlePeers(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        //你的名字
        String you = (String) data.get("you");
        //房间内其他人
        String connections = (String) data.get("connections");
        //房间内人员数量
        int roomSize = (int) data.get("roomSize");
        iEvent.onPeers(you, connections, roomSize);
    }

    private void handleNewPeer(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        //新来的人名字
        String userId = (String) data.get("userID");
        iEvent.onNewPeer(userId);
    }

    private void handleRing(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        //谁发给你的邀请
        String from = (String) data.get("fromID");
        iEvent.onRing(from);
    }

    private void handleCancel(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        String inviteId = (String) data.get("inviteID");
        //这个就是要取消邀请的人
        String fromId = (String) data.get("userList");
        // onCancel receives only the inviteID.
        iEvent.onCancel(inviteId);
    }

    private void handleInvite(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        //房间号
        String room = (String) data.get("room");
        // audioOnly must be a JSON boolean. A string such as "0", or a missing value, throws on
        // this cast.
        boolean audioOnly = (boolean) data.get("audioOnly");
        String inviteId = (String) data.get("inviteID");
        //这些就是被邀请的人
        String fromId = (String) data.get("userList");
        // The userList string goes to onInvite as its fourth argument, in the same form the server
        // sent it.
        iEvent.onInvite(room, audioOnly, inviteId, fromId);
    }

    private void handleLeave(Map map) {
        Map data = (Map) map.get("data");
        if (data == null) return;
        //离开的人
        String fromId = (String) data.get("fromID");
        iEvent.onLeave(fromId);
    }

    /**
     * 创建房间
     *
     * @param roomId 房间号
     */
    public static void createRoom(String roomId, int roomSize, String fromId) {
        // The room id is stored before anything else. sendOffer, sendAnswer, sendIceCandidate and
        // sendTransAudio later read it back through getRoomId instead of taking a parameter.
        MyApplication.getInstances().setRoomId(roomId);
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("room", roomId);
        // In a group call the envelope goes to "0" with group set to the room, and the invitees
        // come from getUserIds. In a single call it goes straight to the target id. For example, a
        // one-to-one call with MyApplication.isAudioOnly true sends audioOnly "0" and to =
        // getmTargetId().
        if (MyApplication.getInstances().isGroupchat()) {
            map.put("audioOnly", "0");
            map.put("userList", MyApplication.getInstances().getUserIds());
            msgIO.setGroup(roomId);
            msgIO.setTo("0");
            // These setters rewrite the app-wide call flags that later senders read, for example
            // isGroupchat, which decides whether their group field is set.
            MyApplication.getInstances().setGroupCreat(true);
            MyApplication.getInstances().setGroupchat(true);
            MyApplication.getInstances().setSingleCreat(false);
        } else {
            map.put("userList", MyApplication.getInstances().getmTargetId());
            MyApplication.getInstances().setSingleCreat(true);
            MyApplication.getInstances().setSingle(true);
            MyApplication.getInstances().setGroupchat(false);
            if (MyApplication.isAudioOnly) {
                map.put("audioOnly", "0");
            } else {
                map.put("audioOnly", "1");
            }
            msgIO.setTo(MyApplication.getInstances().getmTargetId());
        }
        // The room size is kept as a string in the application state.
        MyApplication.getInstances().setRoomSize(String.valueOf(roomSize));
        // The extras text is the JSON form of the map, for example
        // {"room":"r1","audioOnly":"0","userList":"a,b"}. Key order is not fixed because the map
        // is a HashMap.
        String extras = new JSONObject(map).toString();
        // Each message gets a new fingerprint from Protocal.genFingerPrint; none is reused across
        // sends.
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(fromId);
        // The ack for cmd 100 is handled in rtcSendMessage, where the last ack argument may
        // trigger the single-call fragment or JoinVocieObserver.
        msgIO.setCmd(100);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        rtcSendMessage(msgIO);
    }

    /***
     * 发起邀请
     * @param roomId   房间号
     * @param remoteId 本地用户id
     * @param ids      要邀请人userID的list
     */
    public static void sendInvite(String roomId, String remoteId, List<String> ids, boolean audioOnly) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        //房间号
        map.put("room", roomId);
        // Unlike createRoom, which uses the strings "0" and "1", audioOnly goes into extras here
        // as a JSON boolean.
        map.put("audioOnly", audioOnly);
        //被邀请人列表
        map.put("userList", StringUtil.listToString(ids));
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendInvite-->102");
        String fingerPrint = Protocal.genFingerPrint();
        // Despite the parameter name, remoteId becomes the sender field.
        msgIO.setFrom(remoteId);
        msgIO.setTo("0");
        msgIO.setCmd(102);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        if (MyApplication.getInstances().isGroupchat()) {
            msgIO.setGroup(roomId);
        }
        rtcSendMessage(msgIO);
    }

    /**
     * 取消拨打
     *
     * @param roomId   房间号
     * @param userList 单聊时的接收方
     */
    public static void sendCancel(String roomId, String userList) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        //房间号
        map.put("room", roomId);

        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendCancel-->103room-->" + roomId);
        String fingerPrint = Protocal.genFingerPrint();
        // The sender is read from the IM client's local user info rather than from a parameter.
        msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
        msgIO.setCmd(103);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        // A group call is addressed to "0" under the room's group; a single call goes directly to
        // userList.
        if (MyApplication.getInstances().isGroupchat()) {
            msgIO.setGroup(roomId);
            msgIO.setTo("0");
        } else {
            msgIO.setTo(userList);
        }
        //取消就是给服务器发条消息
        rtcSendMessage(msgIO);
        // The reset runs right after emit returns and does not wait for the ack. The same reset to
        // an empty room and the Idle state follows sendRefuse, sendLeave, sendLeaveGroup and
        // sendNoAnswer.
        if (SkyEngineKit.Instance().getCurrentSession() != null) {
            SkyEngineKit.Instance().getCurrentSession().setRoom("");
            SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
        }
    }

    /***
     * 获知被邀请人已经收到了邀请，让对方显示出接听页面
     * @param roomId     房间号
     * @param remoteId   被邀请人
     * @param localUserId 本地
     */
    public static void sendRing(String localUserId, String remoteId, String roomId) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        // Unlike the other senders, this one sets no cmd, and it repeats the sender and receiver
        // ids inside extras as fromID and toID.
        map.put("fromID", localUserId);
        map.put("toID", remoteId);
        //房间号
        map.put("room", roomId);
        String extras = new JSONObject(map).toString();
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(localUserId);
        msgIO.setTo(remoteId);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        rtcSendMessage(msgIO);
    }

    /**
     * @param roomId     房间号
     * @param localUserId 本地id
     * @param ids       接收方，空字符串时发给"0"
     */
    public static void sendJoin(String roomId, String localUserId, String ids) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        //房间号
        map.put("room", roomId);
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendJoin-->101");
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(localUserId);
        // Only an empty string is replaced: "" becomes "0", a list such as "u1,u2" is kept, and
        // null stays null.
        if (ids != null && ids.length() == 0) {
            ids = "0";
        }
        msgIO.setTo(ids);
        // The ack for cmd 101 is handled in rtcSendMessage, where the codes "16", "17" and "18"
        // drive the meeting and single-call fragments.
        msgIO.setCmd(101);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        if (MyApplication.getInstances().isGroupchat()) {
            msgIO.setGroup(roomId);
        }
        rtcSendMessage(msgIO);
    }

    /**
     * 拒绝接听
     *
     * @param roomId      房间号
     * @param remoteId    对方id
     * @param loaclUserId 本地用户id
     */
    public static void sendRefuse(String roomId, String remoteId, String loaclUserId, int type) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("room", roomId);
        map.put("toID", remoteId);
        // The type is sent as a string, for example 1 becomes "1". handleReject parses either form
        // back into an int.
        map.put("refuseType", String.valueOf(type));
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendRefuse-->107");
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(loaclUserId);
        // The envelope goes to "0", and the refused peer is named only by toID inside extras.
        msgIO.setTo("0");
        msgIO.setCmd(107);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        if (MyApplication.getInstances().isGroupchat()) {
            msgIO.setGroup(roomId);
        }
        rtcSendMessage(msgIO);
        if (SkyEngineKit.Instance().getCurrentSession() != null) {
            SkyEngineKit.Instance().getCurrentSession().setRoom("");
            SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
        }

    }

    /**
     * 忙线
     *
     * @param roomId      房间号
     */
    public static void sendBusy(String loaclUserId, String roomId, String btn, Boolean b) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("room", roomId);
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendBusy-->115");
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(loaclUserId);
        // btn is the receiver id. b is unboxed, so a null Boolean throws NullPointerException.
        msgIO.setTo(btn);
        msgIO.setCmd(115);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        // The caller's flag, not the application's group-chat flag, decides whether the message is
        // sent as a group message.
        if (b) {
            msgIO.setGroup(roomId);
        }
        rtcSendMessage(msgIO);
    }

    /**
     * 离开房间
     *
     * @param roomId      房间号
     * @param loaclUserId 本地用户id
     */
    //fromId,room,NewId
    public static void sendLeave(String loaclUserId, String roomId, String NewId) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("room", roomId);
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendLeave-->112");
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(loaclUserId);
        // NewId is the receiver. This sender never sets a group, even in a group call;
        // sendLeaveGroup is the variant with the same cmd that always does.
        msgIO.setTo(NewId);
        msgIO.setCmd(112);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        rtcSendMessage(msgIO);
        if (SkyEngineKit.Instance().getCurrentSession() != null) {
            SkyEngineKit.Instance().getCurrentSession().setRoom("");
            SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
        }
    }

    /**
     * 离开房间
     *
     * @param roomId      房间号
     * @param loaclUserId 本地用户id
     */
    public static void sendLeaveGroup(String loaclUserId, String roomId, String ids) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("room", roomId);
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendLeaveGroup-->112");
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(loaclUserId);
        msgIO.setTo(ids);
        msgIO.setCmd(112);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        // The group is set unconditionally, unlike most senders, which check isGroupchat first.
        msgIO.setGroup(roomId);
        rtcSendMessage(msgIO);
        if (SkyEngineKit.Instance().getCurrentSession() != null) {
            SkyEngineKit.Instance().getCurrentSession().setRoom("");
            SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
        }
    }

    /**
     * 确保自己已经连接上了其他人
     *
     * @param ids         房间号
     * @param loaclUserId 本地用户id
     */
    public static void sendGroupConnectSuccess(String ids, String loaclUserId) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        // The single ids parameter fills both the room in extras and, in group mode, the group
        // field.
        map.put("room", ids);
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendGroupConnectSuccess-->113");
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(loaclUserId);
        msgIO.setTo("0");
        msgIO.setCmd(113);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        if (MyApplication.getInstances().isGroupchat()) {
            msgIO.setGroup(ids);
        }
        rtcSendMessage(msgIO);
    }

    /**
     * @param localId 本地id
     * @param remote  对应webrtc连接人
     * @param sdp     sdp
     */
    public static void sendOffer(String localId, String remote, String sdp) {
        // The room comes from the value last stored with setRoomId, for example by createRoom, not
        // from a parameter.
        String room = MyApplication.getInstances().getRoomId();
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("sdp", sdp);
        map.put("room", room);
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendOffer-->108" + "-->" + remote);
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(localId);
        msgIO.setTo(remote);
        msgIO.setCmd(108);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        if (MyApplication.getInstances().isGroupchat()) {
            msgIO.setGroup(MyApplication.getInstances().getRoomId());
        }
        rtcSendMessage(msgIO);
    }

    /**
     * @param localId 本地id
     * @param remote  对应webrtc连接人
     * @param sdp     sdp
     */
    public static void sendAnswer(String localId, String remote, String sdp) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("sdp", sdp);
        // Uses the same stored room id as sendOffer, so the offer and the answer of one exchange
        // carry the same room as long as it was not changed in between.
        map.put("room", MyApplication.getInstances().getRoomId());
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendAnswer-->109" + "-->" + remote);
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(localId);
        msgIO.setTo(remote);
        msgIO.setCmd(109);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        if (MyApplication.getInstances().isGroupchat()) {
            msgIO.setGroup(MyApplication.getInstances().getRoomId());
        }
        rtcSendMessage(msgIO);
    }

    /**
     * @param localId   本地id
     * @param remoteId  对应webrtc连接人
     * @param id
     * @param label
     * @param candidate candidate
     */
    public static void sendIceCandidate(String localId, String remoteId, String id, int label, String candidate) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("id", id);
        // The label is stored as an int so that the receiving side's (int) cast in
        // handleIceCandidate succeeds.
        map.put("label", label);
        map.put("candidate", candidate);
        map.put("room", MyApplication.getInstances().getRoomId());
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendIceCandidate-->111");
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(localId);
        msgIO.setTo(remoteId);
        msgIO.setCmd(111);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        if (MyApplication.getInstances().isGroupchat()) {
            msgIO.setGroup(MyApplication.getInstances().getRoomId());
        }
        rtcSendMessage(msgIO);
    }

    /**
     * @param localId   本地id
     * @param remoteId  对应webrtc连接人
     * @param audioOnly
     */
    public static void sendTransAudio(String localId, String remoteId, String audioOnly) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("room", MyApplication.getInstances().getRoomId());
        // audioOnly is passed through as a string exactly as the caller gives it. handleTransAudio
        // on the receiving side only checks that a data object is present.
        map.put("audioOnly", audioOnly);
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendTransAudio-->110");
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(localId);
        msgIO.setTo(remoteId);
        msgIO.setCmd(110);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        if (MyApplication.getInstances().isGroupchat()) {
            msgIO.setGroup(MyApplication.getInstances().getRoomId());
        }
        rtcSendMessage(msgIO);
    }

    /**
     * 收到对方无响应
     *
     * @param roomId      房间号
     * @param loaclUserId 本地用户id
     */
    public static void sendTimeOutLeave(String roomId, String loaclUserId, List<String> ids) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("room", roomId);
        // The listed ids are joined by StringUtil.listToString into the same userList form that
        // sendInvite uses.
        map.put("userList",  StringUtil.listToString(ids));
        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendTimeOutLeave-->105");
        String fingerPrint = Protocal.genFingerPrint();
        msgIO.setFrom(loaclUserId);
        msgIO.setTo("0");
        msgIO.setCmd(105);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        // The room is always used as the group here, whatever the group-chat flag says.
        msgIO.setGroup(roomId);
        rtcSendMessage(msgIO);
    }

    /**
     * 监控
     *
     * @param roomId      房间号
     * @param loaclUserId 本地用户id
     */
    public static void sendMONITOR(String roomId, String loaclUserId) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("room", roomId);
        String extras = new JSONObject(map).toString();
        String fingerPrint = Protocal.genFingerPrint();
        Log.d(TAG, "sendMONITOR-->114");
        msgIO.setFrom(loaclUserId);
        msgIO.setTo("0");
        msgIO.setCmd(114);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        // Group mode adds the room as the group; otherwise the message goes to "0" with no group.
        if (MyApplication.getInstances().isGroupchat()) {
            msgIO.setGroup(roomId);
        }
        rtcSendMessage(msgIO);
    }

    /**
     * 意操作
     *
     * @param roomId      房间号
     * @param loaclUserId 本地用户id
     */
    public static void sendYICAOZUO(String roomId, String loaclUserId, boolean isGroup) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("room", roomId);
        String extras = new JSONObject(map).toString();
        String fingerPrint = Protocal.genFingerPrint();
        Log.d(TAG, "sendYICAOZUO-->119");
        msgIO.setFrom(loaclUserId);
        // The receiver is the sender's own id.
        msgIO.setTo(loaclUserId);
        msgIO.setCmd(119);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        if (isGroup) {
            msgIO.setGroup(roomId);
        }
        rtcSendMessage(msgIO);
    }

    /**
     * 关闭麦克风
     *
     * @param roomId      房间号
     * @param loaclUserId 本地用户id
     */
    public static void sendDeviceMute(String roomId, String loaclUserId, String ids) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("room", roomId);
        // The ids travel in extras under "mute". Both the receiver and the group are the room id.
        map.put("mute", ids);
        String extras = new JSONObject(map).toString();
        String fingerPrint = Protocal.genFingerPrint();
        Log.d(TAG, "sendDeviceMute-->120");
        msgIO.setFrom(loaclUserId);
        msgIO.setTo(roomId);
        msgIO.setCmd(120);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        msgIO.setGroup(roomId);
        rtcSendMessage(msgIO);
    }

    /**
     * 发送说话状态
     *
     * @param roomId      房间号
     * @param loaclUserId 本地用户id
     */
    public static void sendDeviceVolume(String roomId, String loaclUserId, String ids) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        map.put("room", roomId);
        // Same shape as sendDeviceMute, but the ids go under "talk" with cmd 121.
        map.put("talk", ids);
        String extras = new JSONObject(map).toString();
        String fingerPrint = Protocal.genFingerPrint();
        Log.d(TAG, "sendDeviceVolume-->121");
        msgIO.setFrom(loaclUserId);
        msgIO.setTo(roomId);
        msgIO.setCmd(121);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        msgIO.setGroup(roomId);
        rtcSendMessage(msgIO);
    }

    /**
     * 没有接听
     *
     * @param roomId 房间号
     */
    public static void sendNoAnswer(String roomId) {
        Map<String, Object> map = new HashMap<>();
        MsgIO msgIO = new MsgIO();
        //房间号
        map.put("room", roomId);

        String extras = new JSONObject(map).toString();
        Log.d(TAG, "sendNoAnswer-->122room-->" + roomId);
        String fingerPrint = Protocal.genFingerPrint();
        // The sender comes from local user info, as in sendCancel. The message is addressed to "0"
        // and never sets a group.
        msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
        msgIO.setCmd(122);
        msgIO.setExtras(extras);
        msgIO.setFinger(fingerPrint);
        msgIO.setTo("0");
        rtcSendMessage(msgIO);
        if (SkyEngineKit.Instance().getCurrentSession() != null) {
            SkyEngineKit.Instance().getCurrentSession().setRoom("");
            SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
        }
    }

    /**
     * 使用系统默认的证书校验
     */
    public static class TrustManagerTest implements X509TrustManager {

        /**
         * Builds a TrustManagerFactory for the platform's default algorithm. Initialising it with
         * a null KeyStore loads the system trust store, and the first X509TrustManager found is
         * returned. Security errors are rethrown as CertificateException, and a factory that has
         * no X509 manager also throws. A new factory is built on every call.
         */
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client and server checks both delegate to a fresh default manager and let its
            // CertificateException propagate to the caller.
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

//    -----------------------------------------socket部分-------------------------

    /**
     * 发送socket消息
     *
     * @param msg
     */
    public static void rtcSendMessage(final MsgIO msg) {
        try {
            // The MsgIO is turned into JSON text by Gson and then parsed into an org.json object,
            // the type passed to emit. Any exception from building or emitting, such as a missing
            // socket, is caught below and only logged.
            org.json.JSONObject jsonObject = new org.json.JSONObject(new Gson().toJson(msg));
            //发送消息 参数1是写的事件名字和服务器保持一致 参数2发送的消息体jsonObject 参数3消息回调
            MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().rtcEvent, jsonObject, new AckWithTimeOut(2 * 60 * 1000) {
                @Override
                public void call(Object... objects) {//回掉消息是一个默认参数，失败或者成功查看这个参数
                    // Only the string form of the last ack argument is examined, and only cmds 100
                    // and 101 react to it; every other cmd ignores its ack.
                    switch (msg.getCmd()) {
                        case 100:
                            // For cmd 100 a null or empty ack is ignored. "21" calls extracted on
                            // the current single-call fragment if one exists, and "13" notifies
                            // JoinVocieObserver if it is set.
                            if (objects!=null&&objects.length>0){
                                if (objects[objects.length - 1].toString().equalsIgnoreCase("21")) {
                                    if (CallSingleActivity.currentFragment != null) {
                                        CallSingleActivity.currentFragment.extracted();
                                    }
                                } else if (objects[objects.length - 1].toString().equalsIgnoreCase("13")) {
                                    if (JoinVocieObserver != null) {
                                        JoinVocieObserver.update(null, objects[objects.length - 1].toString());
                                        return;
                                    }
                                }
                            }

                            break;
                        case 101:
                            // For cmd 101, the codes "16", "17" and "18" each call VocieCancle on
                            // the meeting fragment if one exists. "16" also calls extracted1 on
                            // the single-call fragment.
                            if (objects[objects.length - 1].toString().equalsIgnoreCase("16")
                                    || objects[objects.length - 1].toString().equalsIgnoreCase("17")
                                    || objects[objects.length - 1].toString().equalsIgnoreCase("18")) {
                                if (CallMultiActivity.fragmentMeeting != null) {
                                    CallMultiActivity.fragmentMeeting.VocieCancle();
                                }
                                if (objects[objects.length - 1].toString().equalsIgnoreCase("16")) {
                                    if (CallSingleActivity.currentFragment != null) {
                                        CallSingleActivity.currentFragment.extracted1();
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
