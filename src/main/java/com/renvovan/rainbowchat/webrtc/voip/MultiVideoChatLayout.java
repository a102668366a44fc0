package com.renvovan.rainbowchat.webrtc.voip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area of the group call screen that holds the members' tiles.
 */
public class MultiVideoChatLayout extends FrameLayout {
    public MultiVideoChatLayout(Context context) {
        super(context);
    }

    public MultiVideoChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
