package com.dalsanor.skywebrtc;

/**
 * What the engine hands to the app: signalling to send and the ring to play or stop.
 */
public interface ISkyEvent {

    void createRoom(String room, int roomSize, String targetId);

    void sendJoin(String room, String toIds);

    void sendCancel(String room, String toId);

    void sendRefuse(String room, String inviteId, int refuseType);

    void sendLeave(String room, String toId);

    void sendTransAudio(String toId, String audioOnly);

    void sendOffer(String userId, String sdp);

    void sendAnswer(String userId, String sdp);

    void shouldStartRing(boolean isComing);

    void shouldStopRing();
}
