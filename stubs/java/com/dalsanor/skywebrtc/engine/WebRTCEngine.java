/*
 * Keeps, per user id, the last remote description it was given, and hands out short session
 * descriptions with an audio line and, unless audio-only, a video line; unlike real WebRTC, no
 * peer connection is made, no media is captured and remote descriptions are stored without being
 * read.
 */
package com.dalsanor.skywebrtc.engine;

// Stand-in for the device's media (peer connections, camera, microphone, speaker): WebRTC's native code
// can't load here, so this keeps the peers and flags the session needs and makes plain session descriptions.

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import org.webrtc.SurfaceViewRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebRTCEngine {
    private final Context mContext;
    private final Map<String, String> peers = new HashMap<>();
    private final Map<String, SurfaceViewRenderer> remoteViews = new HashMap<>();
    private SurfaceViewRenderer localView;
    private boolean audioOnly;

    public WebRTCEngine(Context context, boolean audioOnly) {
        this.mContext = context;
        this.audioOnly = audioOnly;
    }

    /**
     * Prepares a peer for each member already in the group call.
     */
    public void joinRoomQL(List<String> userIds) {
        if (userIds == null) return;
        for (String id : userIds) {
            if (!peers.containsKey(id)) peers.put(id, null);
        }
    }

    public String createOffer(String userId) {
        peers.put(userId, null);
        return sdp("offer", userId);
    }

    public String createAnswer(String userId, String remoteSdp) {
        peers.put(userId, remoteSdp);
        return sdp("answer", userId);
    }

    public void setRemoteDescription(String userId, String remoteSdp) {
        peers.put(userId, remoteSdp);
    }

    public void leaveRoom(String userId) {
        peers.remove(userId);
        remoteViews.remove(userId);
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public boolean toggleSpeaker(boolean enable) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;
        audioManager.setSpeakerphoneOn(enable);
        return true;
    }

    public View setupLocalPreview(boolean isOverlay) {
        if (localView == null) localView = new SurfaceViewRenderer(mContext);
        localView.setZOrderMediaOverlay(isOverlay);
        return localView;
    }

    public View setupRemoteVideo(String userId, boolean isOverlay) {
        SurfaceViewRenderer view = remoteViews.get(userId);
        if (view == null) {
            view = new SurfaceViewRenderer(mContext);
            remoteViews.put(userId, view);
        }
        view.setZOrderMediaOverlay(isOverlay);
        return view;
    }

    public void release() {
        peers.clear();
        remoteViews.clear();
        localView = null;
    }

    private String sdp(String type, String userId) {
        return "v=0\r\no=- " + Math.abs((type + userId + System.nanoTime()).hashCode()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n" + (audioOnly ? "" : "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n");
    }
}
