/*
 * Tracks one call's state and turns local actions and incoming signalling into outgoing messages
 * through ISkyEvent and media work on WebRTCEngine, reporting each change to the registered
 * CallSessionCallback. The state starts as Incoming or Outgoing, becomes Connecting when this side
 * joins and Connected when a peer joins or an offer arrives, and goes back to Idle in release. A
 * room size of 2 marks a one-to-one call and picks the one-to-one branches in leave handling,
 * audio switching and the remote-video notice. Each send is skipped when the event sink is null,
 * and release clears the callback so no later event reaches the screen.
 */
package com.dalsanor.skywebrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalsanor.skywebrtc.engine.WebRTCEngine;

/**
 * One call: its room, its state and the signalling that moves it from ringing to connected and ended.
 */
public class CallSession {
    /**
     * The other party in a one-to-one call and the recipient of cancel, refuse and leave;
     * SkyEngineKit passes null for group sessions.
     */
    public String mTargetId;
    /**
     * Built in the constructor with the audio-only flag; creates offers and answers keyed by the
     * peer's user id.
     */
    public WebRTCEngine iEngine;
    private final ISkyEvent mEvent;
    /**
     * Bound to the main looper, so the posted local-track notice runs on the main thread after
     * setSessionCallback has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CallSessionCallback sessionCallback;
    private String mRoomId;
    /**
     * 2 means one-to-one and any other value takes the group branches; createHome and setmRoomSize
     * change it.
     */
    private int mRoomSize = 2;
    private boolean mIsAudioOnly;
    private boolean mIsComing;
    /**
     * Stays 0 until the first connection, and onConnected sets it only then, so later peers do not
     * restart the call time.
     */
    private long startTime;
    private String connectionstatus = "";
    /**
     * Changed through changeState when the screen must hear of it; joinHome, release and
     * setCallState assign it without a callback.
     */
    private EnumType.CallState _callState = EnumType.CallState.Idle;
    /**
     * Kept only for the getters and setters below; the session never reads them, so changing one
     * does not reach the engine.
     */
    private boolean micEnabled = true, speakerOn, micEnabledG = true, speakerOnG;

    public CallSession(Context context, String roomId, String targetId, boolean audioOnly, boolean isComing, ISkyEvent event) {
        this.mRoomId = roomId;
        this.mTargetId = targetId;
        this.mIsAudioOnly = audioOnly;
        this.mIsComing = isComing;
        this.mEvent = event;
        this.iEngine = new WebRTCEngine(context, audioOnly);
        // Direction picks the first state, which SkyEngineKit.endCall reads: Outgoing sends a
        // cancel, Incoming sends a refuse.
        this._callState = isComing ? EnumType.CallState.Incoming : EnumType.CallState.Outgoing;
    }

    // ---------------------------------------- sent by this side

    public void createHome(String room, int roomSize) {
        mRoomSize = roomSize;
        // Only a one-to-one room names its target; for a group room of size 9 the target passed on
        // is null.
        if (mEvent != null) mEvent.createRoom(room, roomSize, roomSize == 2 ? mTargetId : null);
    }

    /**
     * Accepts the call: joins the room; the members already in it then send their offers.
     */
    public void joinHome(String roomId, String myId, boolean isGroup) {
        mRoomId = roomId;
        // The ring stops before the state moves on, since answering ends the ringing.
        shouldStopRing();
        // Assigned directly, so didChangeState does not fire for Connecting.
        _callState = EnumType.CallState.Connecting;
        // A group join addresses no single member and sends an empty recipient.
        if (mEvent != null) mEvent.sendJoin(roomId, isGroup ? "" : mTargetId);
    }

    public void sendCancel(String room) {
        if (mEvent != null) mEvent.sendCancel(room, mTargetId);
    }

    public void sendRefuse() {
        // Sends the ordinal of Hangup, which EnumType documents as 1 on the wire.
        if (mEvent != null) mEvent.sendRefuse(mRoomId, mTargetId, EnumType.RefuseType.Hangup.ordinal());
    }

    public void leave() {
        if (mEvent != null) mEvent.sendLeave(mRoomId, mTargetId);
    }

    /**
     * "0" turns this side's camera off (a one-to-one call becomes a voice call), "1" on.
     */
    public void switchToAudio(String audioOnly) {
        boolean single = mRoomSize == 2;
        // Group calls address "0" instead of a user id.
        if (mEvent != null) mEvent.sendTransAudio(single ? mTargetId : "0", audioOnly);
        // Only a one-to-one switch to "0" changes this side's media at once; "1", or any group
        // switch, is only signalled.
        if (single && "0".equals(audioOnly)) onTransAudio();
    }

    public void shouldStartRing() {
        if (mEvent != null) mEvent.shouldStartRing(mIsComing);
    }

    public void shouldStopRing() {
        if (mEvent != null) mEvent.shouldStopRing();
    }

    // ---------------------------------------- received from the others

    public void onNewPeer(String userId) {
        // A new member joined the room this side is in, so this side makes the offer; the state
        // becomes Connected before the answer returns, and onConnected runs only once the answer
        // arrives.
        shouldStopRing();
        changeState(EnumType.CallState.Connected);
        if (mEvent != null) mEvent.sendOffer(userId, iEngine.createOffer(userId));
    }

    public void onReceiveOffer(String userId, String sdp) {
        changeState(EnumType.CallState.Connected);
        // The answer is built from the remote SDP and sent back before the connection is reported.
        if (mEvent != null) mEvent.sendAnswer(userId, iEngine.createAnswer(userId, sdp));
        onConnected(userId);
    }

    public void onReceiveAnswer(String userId, String sdp) {
        // Completes the offer sent in onNewPeer by storing the peer's SDP.
        iEngine.setRemoteDescription(userId, sdp);
        onConnected(userId);
    }

    public void onRefuse(String userId, int refuseType) {
        // Busy's ordinal 0 maps to Busy; any other value, unknown ones included, ends as
        // RemoteHangup.
        release(refuseType == EnumType.RefuseType.Busy.ordinal() ? EnumType.CallEndReason.Busy : EnumType.CallEndReason.RemoteHangup);
    }

    public void onCancel(String userId) {
        release(EnumType.CallEndReason.RemoteHangup);
    }

    public void onLeave(String userId) {
        // In a one-to-one call the other side leaving ends the session; in a group only that
        // peer's connection is closed and the screen is told.
        if (mRoomSize == 2) {
            release(EnumType.CallEndReason.RemoteHangup);
        } else {
            iEngine.leaveRoom(userId);
            if (sessionCallback != null) sessionCallback.didUserLeave(userId);
        }
    }

    public void onDisConnect(String userId) {
        if (sessionCallback != null) sessionCallback.didDisconnected(userId);
    }

    /**
     * Sets both the flag and the engine without sending anything, so it serves both a received
     * switch and the local one from switchToAudio.
     */
    public void onTransAudio() {
        mIsAudioOnly = true;
        iEngine.setAudioOnly(true);
        if (sessionCallback != null) sessionCallback.didChangeMode(true);
    }

    private void onConnected(String userId) {
        connectionstatus = "onConnected";
        // The first connected peer sets the start; a second peer in a group leaves it unchanged.
        if (startTime == 0) startTime = System.currentTimeMillis();
        if (sessionCallback != null) {
            sessionCallback.didConnected(userId);
            // Remote video is announced only for one-to-one video calls; group screens and voice
            // calls get no such notice here.
            if (mRoomSize == 2 && !mIsAudioOnly) sessionCallback.didReceiveRemoteVideoTrack(userId);
        }
    }

    private void changeState(EnumType.CallState state) {
        // A repeat of the current state is dropped, so each real change fires didChangeState once;
        // onReceiveOffer after onNewPeer does not fire it twice.
        if (_callState == state) return;
        _callState = state;
        if (sessionCallback != null) sessionCallback.didChangeState(state);
    }

    /**
     * Ends the call on this side: media closed, ring stopped, the screen told why.
     */
    public void release(EnumType.CallEndReason reason) {
        // Media is closed and the ring stopped even if the call never connected.
        iEngine.release();
        shouldStopRing();
        _callState = EnumType.CallState.Idle;
        connectionstatus = "";
        // The callback is taken and cleared before notifying, so a second release, such as endCall
        // after a remote hang-up, closes the engine again but tells the screen only once.
        CallSessionCallback callback = sessionCallback;
        sessionCallback = null;
        if (callback != null) callback.didCallEndWithReason(reason);
    }

    // ---------------------------------------- media

    public boolean toggleMuteAudio(boolean enable) {
        return true;
    }

    public boolean toggleSpeaker(boolean enable) {
        return iEngine.toggleSpeaker(enable);
    }

    public void switchCamera() {
        // the stand-in media has a single camera
    }

    public View setupLocalVideo(boolean isOverlay) {
        return iEngine.setupLocalPreview(isOverlay);
    }

    public View setupRemoteVideo(String userId, boolean isOverlay) {
        return iEngine.setupRemoteVideo(userId, isOverlay);
    }

    /**
     * The screen gets its first layout pass once it has registered, as the local track is then ready.
     */
    public void setSessionCallback(CallSessionCallback sessionCallback) {
        this.sessionCallback = sessionCallback;
        if (sessionCallback != null) {
            handler.post(() -> {
                // Checked when the post runs: if another callback was set or release cleared it in
                // the meantime, the stale one gets no notice.
                if (this.sessionCallback == sessionCallback) sessionCallback.didCreateLocalVideoTrack();
            });
        }
    }

    // ---------------------------------------- state

    public EnumType.CallState getState() {
        return _callState;
    }

    /**
     * Bypasses changeState, so no callback fires.
     */
    public void setCallState(EnumType.CallState callState) {
        this._callState = callState;
    }

    public String getConnectionstatus() {
        return connectionstatus;
    }

    public boolean isAudioOnly() {
        return mIsAudioOnly;
    }

    public void setIsAudioOnly(boolean isAudioOnly) {
        this.mIsAudioOnly = isAudioOnly;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public void setRoom(String roomId) {
        this.mRoomId = roomId;
    }

    public int getmRoomSize() {
        return mRoomSize;
    }

    /**
     * SkyEngineKit sets 9 here for group joins before calling joinHome.
     */
    public void setmRoomSize(int roomSize) {
        this.mRoomSize = roomSize;
    }

    public boolean isComing() {
        return mIsComing;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }

    public boolean isMicEnabledG() {
        return micEnabledG;
    }

    public void setMicEnabledG(boolean micEnabledG) {
        this.micEnabledG = micEnabledG;
    }

    public boolean isSpeakerOnG() {
        return speakerOnG;
    }

    public void setSpeakerOnG(boolean speakerOnG) {
        this.speakerOnG = speakerOnG;
    }

    /**
     * A given registration gets didCallEndWithReason as its last call from this session, since
     * release drops the reference right before making it.
     */
    public interface CallSessionCallback {
        void didCallEndWithReason(EnumType.CallEndReason reason);

        void didChangeState(EnumType.CallState state);

        void didChangeMode(boolean isAudioOnly);

        void didCreateLocalVideoTrack();

        void didReceiveRemoteVideoTrack(String userId);

        void didUserLeave(String userId);

        void didError(String error);

        void didDisconnected(String userId);

        void didConnected(String userId);

        void didFiled(String userId);

        void didClose(String userId);
    }
}
