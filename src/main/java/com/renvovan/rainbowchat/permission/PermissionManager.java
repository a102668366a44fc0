/*
 * Checks runtime permissions and, when any is missing, asks the user through an
 * ActivityResultRegistry launcher that is registered for that one request. The outcome is reported
 * by calling update(null, null) on either the granted or the denied observer. If every permission
 * is already granted, or the call is a storage request on API 33 or higher, the granted observer
 * is called synchronously without a prompt.
 */
package com.renvovan.rainbowchat.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.Observer;

/**
 * 运行时权限申请：全部已授权时通知grantedObserver，否则向用户申请，
 * 结果为全部授权通知grantedObserver、否则通知deniedObserver（observer可为null）。
 */
public class PermissionManager
{
	/**
	 * Increases with each registration so every launcher gets its own registry key, for example
	 * permission_0 and then permission_1.
	 */
	private static int requestSeq = 0;

	public static void requestPermission_STORAGE(Activity activity, Observer grantedObserver, Observer deniedObserver, boolean showTip)
	{
		// Android 13起应用专属存储无需存储权限
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			notify(grantedObserver);
		else
			request(activity, grantedObserver, deniedObserver
					, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static void requestPermission_RECORD_AUDIO(Activity activity, Observer grantedObserver, Observer deniedObserver)
	{
		request(activity, grantedObserver, deniedObserver, Manifest.permission.RECORD_AUDIO);
	}

	public static void requestPermission_CAMERA_$_RECORD_AUDIO(Activity activity, Observer grantedObserver, Observer deniedObserver)
	{
		request(activity, grantedObserver, deniedObserver, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	private static void request(Activity activity, final Observer grantedObserver, final Observer deniedObserver, String... permissions)
	{
		boolean allGranted = true;
		for(String p : permissions)
			allGranted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
		if(allGranted)
		{
			notify(grantedObserver);
			return;
		}
		// Only a ComponentActivity offers an ActivityResultRegistry. Any other activity gets the
		// denied observer without a prompt.
		if(!(activity instanceof ComponentActivity))
		{
			notify(deniedObserver);
			return;
		}
		// A one-element array lets the callback reach the launcher that is being created, so it
		// can unregister it.
		final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
		launcher[0] = ((ComponentActivity)activity).getActivityResultRegistry().register("permission_" + (requestSeq++)
				, new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>()
		{
			@Override
			public void onActivityResult(Map<String, Boolean> result)
			{
				launcher[0].unregister();
				// The request counts as granted only if the result map is non-empty and contains
				// no false entry, so an empty result counts as denied.
				boolean granted = !result.isEmpty() && !result.containsValue(Boolean.FALSE);
				PermissionManager.notify(granted ? grantedObserver : deniedObserver);
			}
		});
		launcher[0].launch(permissions);
	}

	private static void notify(Observer o)
	{
		if(o != null)
			o.update(null, null);
	}
}
