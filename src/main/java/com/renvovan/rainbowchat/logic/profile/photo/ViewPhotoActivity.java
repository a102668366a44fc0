package com.renvovan.rainbowchat.logic.profile.photo;

import com.selsatec.android.widget.ImageViewActivity;

/**
 * Shows one of a user's profile photos large.
 */
public class ViewPhotoActivity extends ImageViewActivity
{
}
