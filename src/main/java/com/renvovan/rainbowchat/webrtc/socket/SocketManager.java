/*
 * Implements IEvent as an eagerly created singleton that turns signalling callbacks into calls on
 * SkyEngineKit's current CallSession. Each forwarding method wraps its work in post, so the
 * session is touched only on the main thread, and looks the session up through session(). If no
 * session exists, the message is dropped. onInvite is the only method that starts a session: it
 * asks the engine to start an incoming call and, if that succeeds, broadcasts the invitation to
 * VoipReceiver. Open, login, ring, ICE candidate, logout and reconnect messages are only logged.
 */
package com.renvovan.rainbowchat.webrtc.socket;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.webrtc.voip.VoipEvent;
import com.renvovan.rainbowchat.webrtc.voip.VoipReceiver;

/**
 * Hands the call signalling received on the app's socket to the current call session, on the main thread.
 */
public class SocketManager implements IEvent {
    private static final String TAG = "dds_SocketManager";
    private static final SocketManager instance = new SocketManager();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread the socket
     * delivers on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SocketManager getInstance() {
        return instance;
    }

    private void post(Runnable r) {
        // Already on the main thread, the work runs at once instead of waiting behind queued
        // messages.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else handler.post(r);
    }

    private CallSession session() {
        // Calls SkyEngineKit.init with a fresh VoipEvent before every lookup; the session returned
        // may be null, hence the null checks in every caller.
        SkyEngineKit.init(new VoipEvent());
        return SkyEngineKit.Instance().getCurrentSession();
    }

    @Override
    public void onOpen() {
        Log.i(TAG, "onOpen");
    }

    @Override
    public void loginSuccess(String userId, String avatar) {
        Log.i(TAG, "loginSuccess:" + userId);
    }

    /**
     * A new invitation: a ringing session for it and the incoming-call screen.
     */
    @Override
    public void onInvite(String room, boolean audioOnly, String inviteId, String userList) {
        post(() -> {
            MyApplication app = MyApplication.getInstances();
            SkyEngineKit.init(new VoipEvent());
            // If the engine does not start the incoming call, no room size is set and no broadcast
            // is sent.
            if (!SkyEngineKit.Instance().startInCall(app, room, inviteId, audioOnly, true)) return;
            boolean group = app.isGroupchat();
            // In a group chat the new session's room size is set to 9 before the receiver is told.
            if (group) SkyEngineKit.Instance().getCurrentSession().setmRoomSize(9);
            // The broadcast carries room, audioOnly, inviteId, userList and isGroup as extras
            // under these keys, so VoipReceiver must read the same keys.
            Intent intent = new Intent(app, VoipReceiver.class);
            intent.putExtra("room", room);
            intent.putExtra("audioOnly", audioOnly);
            intent.putExtra("inviteId", inviteId);
            intent.putExtra("userList", userList);
            intent.putExtra("isGroup", group);
            app.sendBroadcast(intent);
        });
    }

    @Override
    public void onCancel(String inviteId) {
        post(() -> {
            CallSession session = session();
            if (session != null) session.onCancel(inviteId);
        });
    }

    @Override
    public void onRing(String userId) {
        // Only logged; the session is not told.
        Log.i(TAG, "onRing:" + userId);
    }

    @Override
    public void onPeers(String myId, String userList, int roomSize) {
        post(() -> {
            CallSession session = session();
            // The size reported by the server replaces any room size set when the invitation
            // arrived.
            if (session != null) session.setmRoomSize(roomSize);
        });
    }

    @Override
    public void onNewPeer(String userId) {
        post(() -> {
            CallSession session = session();
            if (session != null) session.onNewPeer(userId);
        });
    }

    @Override
    public void onReject(String userId, int type) {
        post(() -> {
            CallSession session = session();
            // The reject type is passed on unchanged to the session's onRefuse.
            if (session != null) session.onRefuse(userId, type);
        });
    }

    @Override
    public void onOffer(String userId, String sdp) {
        post(() -> {
            CallSession session = session();
            if (session != null) session.onReceiveOffer(userId, sdp);
        });
    }

    @Override
    public void onAnswer(String userId, String sdp) {
        post(() -> {
            CallSession session = session();
            if (session != null) session.onReceiveAnswer(userId, sdp);
        });
    }

    /**
     * The stand-in media needs no candidates; they are only logged.
     */
    @Override
    public void onIceCandidate(String userId, String id, int label, String candidate) {
        Log.d(TAG, "onIceCandidate:" + userId);
    }

    @Override
    public void onLeave(String userId) {
        post(() -> {
            CallSession session = session();
            if (session != null) session.onLeave(userId);
        });
    }

    @Override
    public void logout(String str) {
        Log.i(TAG, "logout:" + str);
    }

    @Override
    public void onTransAudio() {
        post(() -> {
            CallSession session = session();
            if (session != null) session.onTransAudio();
        });
    }

    @Override
    public void onDisConnect(String userId) {
        post(() -> {
            CallSession session = session();
            if (session != null) session.onDisConnect(userId);
        });
    }

    @Override
    public void reConnect() {
        Log.i(TAG, "reConnect");
    }
}
