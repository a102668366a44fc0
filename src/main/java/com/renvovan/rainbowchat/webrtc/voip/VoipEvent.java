/*
 * Passes the call engine's signalling callbacks to MyWebSocket, adding the local user's id where
 * the socket call needs a sender. The id is read from the application on every call. createRoom
 * also records the target in the application before the room request goes out. The ring callbacks
 * use the player shared through VoipReceiver.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import com.dalsanor.skywebrtc.ISkyEvent;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.webrtc.socket.MyWebSocket;

/**
 * The call engine's signalling, sent through the app's socket, and its ring.
 */
public class VoipEvent implements ISkyEvent {

    private String myId() {
        return MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
    }

    @Override
    public void createRoom(String room, int roomSize, String targetId) {
        // With a null target, the previously stored target and other-user ids stay unchanged.
        if (targetId != null) {
            MyApplication.getInstances().setmTargetId(targetId);
            MyApplication.getInstances().setOtherUserId(targetId);
        }
        MyWebSocket.createRoom(room, roomSize, myId());
    }

    @Override
    public void sendJoin(String room, String toIds) {
        MyWebSocket.sendJoin(room, myId(), toIds);
    }

    @Override
    public void sendCancel(String room, String toId) {
        MyWebSocket.sendCancel(room, toId);
    }

    @Override
    public void sendRefuse(String room, String inviteId, int refuseType) {
        MyWebSocket.sendRefuse(room, inviteId, myId(), refuseType);
    }

    @Override
    public void sendLeave(String room, String toId) {
        // Argument order differs from sendJoin: here the sender id comes first and the room
        // second.
        MyWebSocket.sendLeave(myId(), room, toId);
    }

    @Override
    public void sendTransAudio(String toId, String audioOnly) {
        MyWebSocket.sendTransAudio(myId(), toId, audioOnly);
    }

    @Override
    public void sendOffer(String userId, String sdp) {
        MyWebSocket.sendOffer(myId(), userId, sdp);
    }

    @Override
    public void sendAnswer(String userId, String sdp) {
        MyWebSocket.sendAnswer(myId(), userId, sdp);
    }

    @Override
    public void shouldStartRing(boolean isComing) {
        VoipReceiver.startRing(MyApplication.getInstances(), isComing);
    }

    @Override
    public void shouldStopRing() {
        // Does nothing if no ring was ever started; the player object stays for reuse.
        if (VoipReceiver.ringPlayer != null) {
            VoipReceiver.ringPlayer.stop();
        }
    }
}
