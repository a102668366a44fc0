package com.dalsanor.skywebrtc;

import android.content.Context;

import com.dalsanor.skywebrtc.except.NotInitializedException;

import java.util.List;
import java.util.Map;

/**
 * Entry of the call engine: one current session at a time, signalling through the app's ISkyEvent.
 */
public class SkyEngineKit {
    private static SkyEngineKit avEngineKit;
    private CallSession mCurrentCallSession;
    private ISkyEvent mEvent;

    /**
     * Only the first call creates the engine; later calls keep it.
     */
    public static void init(ISkyEvent iSocketEvent) {
        if (avEngineKit == null) {
            avEngineKit = new SkyEngineKit();
            avEngineKit.mEvent = iSocketEvent;
        }
    }

    public static SkyEngineKit Instance() {
        if (avEngineKit == null) {
            throw new NotInitializedException();
        }
        return avEngineKit;
    }

    public CallSession getCurrentSession() {
        return mCurrentCallSession;
    }

    private boolean isBusy() {
        return mCurrentCallSession != null && mCurrentCallSession.getState() != EnumType.CallState.Idle;
    }

    /**
     * Rings a friend: creates the room, the server invites the target.
     */
    public boolean startOutCall(Context context, String room, String targetId, boolean audioOnly) {
        if (isBusy()) return false;
        mCurrentCallSession = new CallSession(context, room, targetId, audioOnly, false, mEvent);
        mCurrentCallSession.createHome(room, 2);
        mCurrentCallSession.shouldStartRing();
        return true;
    }

    /**
     * An invitation came: a session for it, waiting to be answered. The same room again keeps its session.
     */
    public boolean startInCall(Context context, String room, String targetId, boolean audioOnly, boolean isComing) {
        if (mCurrentCallSession != null && room != null && room.equals(mCurrentCallSession.getRoomId()) && isBusy()) return true;
        if (isBusy()) return false;
        mCurrentCallSession = new CallSession(context, room, targetId, audioOnly, isComing, mEvent);
        return true;
    }

    /**
     * Starts a group call with the chosen members; it is ringing until one of them joins.
     */
    public void createAndJoinRoom(Context context, String room, List<Map<String, Object>> members) {
        mCurrentCallSession = new CallSession(context, room, null, false, false, mEvent);
        mCurrentCallSession.createHome(room, 9);
        mCurrentCallSession.shouldStartRing();
    }

    public void joinRoom(Context context, String room, String myId, boolean isGroup) {
        if (mCurrentCallSession == null) {
            mCurrentCallSession = new CallSession(context, room, null, false, true, mEvent);
        }
        if (isGroup) mCurrentCallSession.setmRoomSize(9);
        mCurrentCallSession.joinHome(room, myId, isGroup);
    }

    /**
     * Hang-up on this side: cancel while ringing out, refuse while ringing in, else leave.
     */
    public void endCall() {
        CallSession session = mCurrentCallSession;
        if (session == null) return;
        if (session.getState() == EnumType.CallState.Outgoing) {
            session.sendCancel(session.getRoomId());
        } else if (session.getState() == EnumType.CallState.Incoming) {
            session.sendRefuse();
        } else if (session.getState() != EnumType.CallState.Idle) {
            session.leave();
        }
        session.release(EnumType.CallEndReason.Hangup);
    }
}
