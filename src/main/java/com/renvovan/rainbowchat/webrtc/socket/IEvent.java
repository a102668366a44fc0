/*
 * Declares one callback per signalling message of a call, from connection and login through
 * invitation, ringing, SDP offer and answer and ICE candidates to leave, disconnect, logout and
 * reconnect; SocketManager implements it and passes most of these on to the current CallSession.
 */
package com.renvovan.rainbowchat.webrtc.socket;

/**
 * Call signalling as it arrives, handed on to the call engine.
 */
public interface IEvent {

    void onOpen();

    void loginSuccess(String userId, String avatar);

    void onInvite(String room, boolean audioOnly, String inviteId, String userList);

    void onCancel(String inviteId);

    void onRing(String userId);

    void onPeers(String myId, String userList, int roomSize);

    void onNewPeer(String userId);

    void onReject(String userId, int type);

    void onOffer(String userId, String sdp);

    void onAnswer(String userId, String sdp);

    void onIceCandidate(String userId, String id, int label, String candidate);

    void onLeave(String userId);

    void logout(String str);

    void onTransAudio();

    void onDisConnect(String userId);

    void reConnect();
}
