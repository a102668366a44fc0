/*
 * Video call screen built on SingleCallFragment: init picks the connected or ringing layout from
 * the current session state, and the engine callbacks move the local and remote video views
 * between the full-screen and small containers. Engine callbacks may arrive off the main thread,
 * so each posts its view work through runOnUiThread. Clicks send the socket notice and act on the
 * current session; accept and hang-up take effect once per fragment, and the other buttons do
 * nothing without a session or when it is Idle.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.webrtc.socket.MyWebSocket;

import org.webrtc.SurfaceViewRenderer;

/**
 * One-to-one video call screen: my camera full screen while ringing, the friend's once connected with mine small.
 */
public class FragmentVideo extends SingleCallFragment implements View.OnClickListener {
    private FrameLayout fullscreenRenderer, pipRenderer;
    private ImageView muteImageView, switchCameraImageView, switchAudioImageView;
    private View localSurfaceView;
    /**
     * Non-null once the remote track has been shown; didCreateLocalVideoTrack uses this to choose
     * where the local view goes.
     */
    public SurfaceViewRenderer remoteSurfaceView;
    private boolean micEnabled = true;
    /**
     * One-shot guards: accept and hang-up each send their notice at most once, however often they
     * are tapped.
     */
    private boolean hangupPending = true;
    private boolean acceptPending = true;

    @Override
    int getLayout() {
        return R.layout.fragment_video;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        fullscreenRenderer = view.findViewById(R.id.fullscreen_video_view);
        pipRenderer = view.findViewById(R.id.pip_video_view);
        muteImageView = view.findViewById(R.id.muteImageView);
        switchCameraImageView = view.findViewById(R.id.switchCameraImageView);
        switchAudioImageView = view.findViewById(R.id.switchAudioImageView);
        outgoingHangupImageView.setOnClickListener(this);
        incomingHangupImageView.setOnClickListener(this);
        acceptImageView.setOnClickListener(this);
        minimizeImageView.setOnClickListener(this);
        muteImageView.setOnClickListener(this);
        switchCameraImageView.setOnClickListener(this);
        switchAudioImageView.setOnClickListener(this);
    }

    @Override
    public void init() {
        super.init();
        CallSession session = gEngineKit.getCurrentSession();
        if (session != null) {
            // Without a session, currentState keeps its earlier value, which for a new fragment is
            // null, so the ringing branch runs.
            currentState = session.getState();
        }
        // Reopening an already connected call, for example from the floating chip, restores the
        // connected layout, the duration, the mute icon and the remote view instead of ringing
        // again.
        if (currentState == EnumType.CallState.Connected) {
            blchaoshi = true;
            showConnected();
            startRefreshTime();
            micEnabled = session.isMicEnabled();
            muteImageView.setSelected(!micEnabled);
            didReceiveRemoteVideoTrack(session.mTargetId);
        } else {
            // Message 1 is the no-answer timeout, due in 60 000 ms; showConnected removes it, and
            // blchaoshi turns it into a no-op.
            handler.sendEmptyMessageDelayed(1, 60 * 1000);
            if (session != null) {
                // Pushes the default unmuted state into the session, so a new call starts with the
                // mic on.
                session.setMicEnabled(micEnabled);
            }
            // Minimising is offered only after connecting; showConnected makes the button visible.
            minimizeImageView.setVisibility(View.GONE);
            descTextView.setText(isOutgoing ? R.string.wait_invitation : R.string.invitation_come);
            outgoingActionContainer.setVisibility(isOutgoing ? View.VISIBLE : View.GONE);
            incomingActionContainer.setVisibility(isOutgoing ? View.GONE : View.VISIBLE);
        }
        // With offlinertc equal to 1, the room is joined at once without waiting for an accept
        // tap, and the timeout is disarmed.
        if (callSingleActivity.offlinertc == 1 && session != null) {
            blchaoshi = true;
            session.joinHome(session.getRoomId(), MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), false);
        }
    }

    private void showConnected() {
        // Cancels the pending no-answer timeout.
        handler.removeMessages(1);
        incomingActionContainer.setVisibility(View.GONE);
        outgoingActionContainer.setVisibility(View.VISIBLE);
        minimizeImageView.setVisibility(View.VISIBLE);
        descTextView.setVisibility(View.GONE);
        nameTextView.setVisibility(View.GONE);
        portraitImageView.setVisibility(View.GONE);
    }

    /**
     * A View can have only one parent, so it is detached first; clearing the target container
     * leaves this view as its only child.
     */
    private static void moveTo(View view, FrameLayout container) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.removeAllViews();
        container.addView(view);
    }

    @Override
    public void didCreateLocalVideoTrack() {
        runOnUiThread(() -> {
            CallSession session = gEngineKit.getCurrentSession();
            if (session == null) return;
            // If the remote view already exists, the local view goes into the small container;
            // otherwise it takes the full screen until the remote track arrives.
            localSurfaceView = session.setupLocalVideo(remoteSurfaceView != null);
            moveTo(localSurfaceView, remoteSurfaceView != null ? pipRenderer : fullscreenRenderer);
        });
    }

    @Override
    public void didReceiveRemoteVideoTrack(String userId) {
        runOnUiThread(() -> {
            CallSession session = gEngineKit.getCurrentSession();
            if (session == null || userId == null) return;
            // The remote view always takes the full screen, and an existing local view moves to
            // the small one, so either track callback may arrive first.
            remoteSurfaceView = (SurfaceViewRenderer) session.setupRemoteVideo(userId, false);
            moveTo(remoteSurfaceView, fullscreenRenderer);
            if (localSurfaceView != null) {
                moveTo(localSurfaceView, pipRenderer);
            }
        });
    }

    @Override
    public void didChangeState(EnumType.CallState state) {
        // Set on the calling thread before the UI post, so code running in between already sees
        // the new state.
        currentState = state;
        runOnUiThread(() -> {
            if (state == EnumType.CallState.Connected) {
                blchaoshi = true;
                showConnected();
            }
        });
    }

    @Override
    public void didConnected(String userId) {
        runOnUiThread(() -> {
            // The duration starts here; startRefreshTime does nothing while the session start time
            // is still 0.
            blchaoshi = true;
            startRefreshTime();
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        CallSession session = gEngineKit.getCurrentSession();
        String myId = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        if (id == R.id.acceptImageView) {
            blchaoshi = true;
            // blchaoshi is set on every tap, but only the first tap with a session sends the
            // notice and joins the room.
            if (acceptPending && session != null) {
                acceptPending = false;
                MyWebSocket.sendYICAOZUO(session.getRoomId(), myId, false);
                session.joinHome(session.getRoomId(), myId, false);
            }
        } else if (id == R.id.incomingHangupImageView || id == R.id.outgoingHangupImageView) {
            if (hangupPending) {
                hangupPending = false;
                if (session != null) {
                    MyWebSocket.sendYICAOZUO(session.getRoomId(), myId, false);
                    gEngineKit.endCall();
                }
                // The stored room id is cleared even when there is no session, so the stale room
                // is not reused.
                MyApplication.getInstances().setRoomId("");
            }
        } else if (session == null || session.getState() == EnumType.CallState.Idle) {
            return;
        } else if (id == R.id.muteImageView) {
            // toggleMuteAudio gets the desired enabled state, and micEnabled flips only if it
            // returns true. Example: micEnabled true, tap sends false; on success micEnabled
            // becomes false and the icon shows as selected. The icon and the session flag then
            // follow the resulting value either way.
            if (session.toggleMuteAudio(!micEnabled)) {
                micEnabled = !micEnabled;
            }
            muteImageView.setSelected(!micEnabled);
            session.setMicEnabled(micEnabled);
        } else if (id == R.id.switchCameraImageView) {
            session.switchCamera();
        } else if (id == R.id.switchAudioImageView) {
            session.switchToAudio("0");
        } else if (id == R.id.minimizeImageView) {
            // The application flag is set before the activity switches to the floating window.
            MyApplication.getInstances().setDlsfxp(true);
            callSingleActivity.showFloatingView();
        }
        // The ring stops on accept or hang-up taps, including repeats that the one-shot guards
        // ignored.
        if (VoipReceiver.ringPlayer != null && (id == R.id.acceptImageView || id == R.id.incomingHangupImageView || id == R.id.outgoingHangupImageView)) {
            VoipReceiver.ringPlayer.stop();
        }
    }
}
