// Stand-in for the AV SDK's VideoActivity: the call screen base holding the engine, the signalling and the two video views.
package net.x52im.rainbowav.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vc.core.VcController;

import net.x52im.rainbowav.sdk.P2PController;

public class VideoActivity extends Activity
{
	protected VcController myController;
	protected VcController.VcCamera myCamera;
	protected P2PController p2pController;
	protected View remoteSurfaceView;
	protected View localSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		p2pController = P2PController.getInstance();
		myController = new VcController();
		myController.init(getApplicationContext());
	}

	protected void initGLSurfaceView(int viewId)
	{
		remoteSurfaceView = findViewById(viewId);
	}

	protected void initLocalSurfaceView(int viewId)
	{
		localSurfaceView = findViewById(viewId);
	}

	protected boolean audioStart()
	{
		boolean succeed = myController.initAudio(getApplicationContext(), 0);
		if (succeed)
			myController.startAudio();
		return succeed;
	}

	/** No camera picture to turn here: the orientation is not followed. */
	protected void registerOrientationListener()
	{
	}

	protected void startOrientationListener()
	{
	}

	protected void release()
	{
		if (myController != null)
			myController.uninit();
	}

	/** Switches between the front and back camera. */
	protected class SwitchCameraRunnable implements Runnable
	{
		private final int surfaceId;

		public SwitchCameraRunnable(int surfaceId)
		{
			this.surfaceId = surfaceId;
		}

		@Override
		public void run()
		{
			if (myCamera != null)
				myCamera.switchCamera();
			View v = findViewById(surfaceId);
			if (v != null)
				v.invalidate();
		}
	}
}
