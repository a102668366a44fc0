package com.dalsanor.skywebrtc;

/**
 * States and reasons of a call session.
 */
public class EnumType {

    public enum CallState {
        Idle, Outgoing, Incoming, Connecting, Connected
    }

    public enum CallEndReason {
        Busy, Hangup, RemoteHangup, Timeout, GroupLeave
    }

    /**
     * The ordinal is what goes on the wire: 0 busy, 1 hang-up.
     */
    public enum RefuseType {
        Busy, Hangup
    }
}
