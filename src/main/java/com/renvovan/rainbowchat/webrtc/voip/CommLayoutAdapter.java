package com.renvovan.rainbowchat.webrtc.voip;

/**
 * Adapter of the members' tiles for MultiVideoChatLayout; FragmentMeeting holds one but lays its tiles out itself.
 */
public class CommLayoutAdapter {
}
