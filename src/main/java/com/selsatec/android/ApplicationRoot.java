/*
 * Multidex application that applies MultiLanguageUtil's language configuration at context attach
 * and on each configuration change, and exposes its own package info.
 */
package com.selsatec.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.renvovan.rainbowchat.langauge.MultiLanguageUtil;

/**
 * 系统级单实例。
 * <p>
 * 注意：四大组件都会获取这个单实例。
 *
 */
public class ApplicationRoot extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			PackageManager pm = getPackageManager();
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(ApplicationRoot.class.getSimpleName(), e.getMessage(), e);
		}
		// Never null: a failed lookup yields an empty PackageInfo with unset fields.
		return pi == null ? new PackageInfo() : pi;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Called before super, so it reads the incoming base context.
		MultiLanguageUtil.getInstance().saveSystemCurrentLanguage(base);
		super.attachBaseContext(base);
		// Needs super first, because getApplicationContext depends on the attached base context.
		MultiLanguageUtil.getInstance().setConfiguration(getApplicationContext());

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplied after every system configuration change.
		MultiLanguageUtil.getInstance().setConfiguration(getApplicationContext());
	}
}
