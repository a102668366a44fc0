// Stand-in for the vc audio/video engine (a device, not rebuilt): keeps the mode and switch states the callers set and read.
package com.vc.core;

import android.content.Context;

public class VcController
{
	public boolean mMicphone;
	public boolean mSound;

	private VcCamera vcCamera;

	public void init(Context context)
	{
		vcCamera = new VcCamera();
	}

	public void uninit()
	{
		vcCamera = null;
	}

	/** @return true: there is no audio device to fail here */
	public boolean initAudio(Context context, int mode)
	{
		return true;
	}

	public void startAudio()
	{
	}

	public VcCamera getVcCamera()
	{
		return vcCamera;
	}

	public void switchVideoChat(long toAccount)
	{
	}

	public void switchAudioChat(long toAccount)
	{
	}

	/** The camera the engine films with: front or back. */
	public static class VcCamera
	{
		public boolean front = true;

		public void switchCamera()
		{
			front = !front;
		}
	}
}
