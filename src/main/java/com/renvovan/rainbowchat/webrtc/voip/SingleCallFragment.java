/*
 * Base of the one-to-one call fragments. onAttach takes the host activity, the call direction and
 * the engine kit; onCreateView inflates the subclass layout and then calls initView and init in
 * that order, so init can use the views. The host activity sits in a static field shared by all
 * instances, and the fragment registers itself as CallSingleActivity.currentFragment, clearing
 * that on destroy only if it is still registered. Every engine callback is a no-op here for
 * subclasses to override. The timeout and dialog endings both release the session, clear the room
 * id and finish the activity.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.webrtc.socket.MyWebSocket;

/**
 * What the one-to-one voice and video screens share: the caller's name, the answer and hang-up buttons,
 * the duration, the no-answer timeout and the end-of-call dialogs.
 */
public abstract class SingleCallFragment extends Fragment implements CallSession.CallSessionCallback {
    /**
     * Static, set in onAttach and never cleared in this file, so the null checks below matter only
     * before the first attach.
     */
    public static CallSingleActivity callSingleActivity;
    ImageView minimizeImageView, portraitImageView, outgoingHangupImageView, incomingHangupImageView, acceptImageView;
    TextView nameTextView, descTextView;
    Chronometer durationTextView;
    View lytParent, outgoingActionContainer, incomingActionContainer;
    /**
     * Null until a subclass copies the session state into it.
     */
    EnumType.CallState currentState;
    SkyEngineKit gEngineKit;
    boolean isOutgoing;
    // set once the call is answered, connected or ended by a dialog, so the no-answer timeout does nothing
    boolean blchaoshi;
    /**
     * The most recent end-of-call dialog; each endWithDialog call replaces it.
     */
    public AlertDialog show;

    /**
     * Message 1 is the no-answer timeout: the caller reports it, both sides end the call.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && !blchaoshi) {
                // Only the calling side reports no answer; both sides release the session with
                // Timeout.
                if (isOutgoing) {
                    MyWebSocket.sendNoAnswer(MyApplication.getInstances().getRoomId());
                }
                CallSession session = gEngineKit.getCurrentSession();
                if (session != null) {
                    session.release(EnumType.CallEndReason.Timeout);
                }
                if (callSingleActivity != null) {
                    MyApplication.getInstances().setRoomId("");
                    callSingleActivity.finish();
                }
            }
        }
    };

    abstract int getLayout();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires CallSingleActivity as the host; any other activity throws
        // ClassCastException.
        callSingleActivity = (CallSingleActivity) getActivity();
        isOutgoing = callSingleActivity.isOutgoing();
        gEngineKit = callSingleActivity.getEngineKit();
        CallSingleActivity.currentFragment = this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(getLayout(), container, false);
        initView(view);
        init();
        return view;
    }

    public void initView(View view) {
        lytParent = view.findViewById(R.id.lytParent);
        minimizeImageView = view.findViewById(R.id.minimizeImageView);
        portraitImageView = view.findViewById(R.id.portraitImageView);
        nameTextView = view.findViewById(R.id.nameTextView);
        descTextView = view.findViewById(R.id.descTextView);
        durationTextView = view.findViewById(R.id.durationTextView);
        outgoingHangupImageView = view.findViewById(R.id.outgoingHangupImageView);
        incomingHangupImageView = view.findViewById(R.id.incomingHangupImageView);
        acceptImageView = view.findViewById(R.id.acceptImageView);
        outgoingActionContainer = view.findViewById(R.id.outgoingActionContainer);
        incomingActionContainer = view.findViewById(R.id.incomingActionContainer);
        nameTextView.setText(callSingleActivity.getInviteUserName());
        portraitImageView.setImageResource(R.drawable.av_default_header);
    }

    public void init() {
        // The duration stays hidden until startRefreshTime shows it.
        durationTextView.setVisibility(View.GONE);
    }

    public void startRefreshTime() {
        CallSession session = gEngineKit.getCurrentSession();
        // Does nothing without a session or a duration view, or while the start time is 0, that
        // is, before the call has connected.
        if (session == null || durationTextView == null || session.getStartTime() == 0) return;
        durationTextView.setVisibility(View.VISIBLE);
        // Turns the wall-clock start into an elapsedRealtime base: a call started 5 000 ms ago
        // shows 00:05 and counts on from there.
        durationTextView.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - session.getStartTime()));
        durationTextView.start();
    }

    public void runOnUiThread(Runnable runnable) {
        // Does nothing before the first attach; Activity.runOnUiThread runs the task at once when
        // already on the UI thread.
        if (callSingleActivity != null) {
            callSingleActivity.runOnUiThread(runnable);
        }
    }

    /**
     * The friend has blacklisted me: the call can't be made.
     */
    public void extracted() {
        endWithDialog(getString(R.string.rtc_hmd));
    }

    /**
     * Joining the call failed on the server.
     */
    public void extracted1() {
        endWithDialog(getString(R.string.rtc_error));
    }

    public void NetWordFail() {
        // Same ending as the two methods above, with the network-failure message.
        endWithDialog(getString(R.string.rtc_content4));
    }

    private void endWithDialog(String message) {
        runOnUiThread(() -> {
            // Set before the activity check, so the no-answer timeout cannot end the call under an
            // open dialog.
            blchaoshi = true;
            if (callSingleActivity == null) return;
            show = new AlertDialog.Builder(callSingleActivity)
                    .setTitle(getString(R.string.general_tip))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.determine), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CallSession session = gEngineKit.getCurrentSession();
                            if (session != null) {
                                // Confirming the dialog releases the session as Hangup, clears the
                                // room id and closes the screen.
                                session.release(EnumType.CallEndReason.Hangup);
                            }
                            MyApplication.getInstances().setRoomId("");
                            if (callSingleActivity != null) {
                                callSingleActivity.finish();
                            }
                        }
                    })
                    .show();
        });
    }

    /**
     * Default no-op callbacks; each subclass overrides only the events it uses.
     */
    @Override
    public void didCallEndWithReason(EnumType.CallEndReason reason) {
    }

    @Override
    public void didChangeState(EnumType.CallState state) {
    }

    @Override
    public void didChangeMode(boolean isAudioOnly) {
    }

    @Override
    public void didCreateLocalVideoTrack() {
    }

    @Override
    public void didReceiveRemoteVideoTrack(String userId) {
    }

    @Override
    public void didUserLeave(String userId) {
    }

    @Override
    public void didError(String error) {
    }

    @Override
    public void didDisconnected(String userId) {
    }

    @Override
    public void didConnected(String userId) {
    }

    @Override
    public void didFiled(String userId) {
    }

    @Override
    public void didClose(String userId) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout, so it cannot release a session or finish the activity after
        // this screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (durationTextView != null) {
            durationTextView.stop();
        }
        // A newer fragment may already have registered itself, so the field is cleared only while
        // it still points here.
        if (CallSingleActivity.currentFragment == this) {
            CallSingleActivity.currentFragment = null;
        }
    }
}
