/*
 * Serializable holder for the saved login name, password, login code and auto-login flag, turned
 * into JSON text and back with Gson.
 */
package com.renvovan.rainbowchat.logic.launch.loginimpl;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 用户登陆信息保存类。
 *
 *
 */
public class LoginInfoToSave implements Serializable{
	public final static String TAG = "LoginInfoToSave";
	
    /** 当前已登陆用户的登陆用户名 */
    private String loginName = null;
    /** 当前已登陆用户的登陆密码 */
    private String loginPsw = null;
    /** 登录码 */
    private String loginCode = null;
	/** 是否自动登陆 */
	private boolean autoLogin = true;

	/**
	 * autoLogin is not a constructor argument, so new instances start with it set to true.
	 */
	public LoginInfoToSave(String loginName, String loginPsw,String loginCode) {
		super();
		this.loginName = loginName;
		this.loginPsw = loginPsw;
		this.loginCode = loginCode;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public void setLoginPsw(String loginPsw) {
		this.loginPsw = loginPsw;
	}
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	public String getLoginName() {
		return loginName;
	}
	public String getLoginPsw() {
		return loginPsw;
	}
	public boolean isAutoLogin() {
		return autoLogin;
	}
	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	/**
	 * 将LoginInfoToSave转换为json格式的文本（比如转换为字符串以便用于文本方式/持久化保存）。
	 * 
	 * @return
	 */
    public static String toJSON(LoginInfoToSave loginInfo) {
    	// Gson writes the fields under their Java names, so renaming a field stops earlier saved
    	// text from filling it.
    	return  new Gson().toJson(loginInfo);
    }

	/**
	 * 将Json文本转成LoginInfoToSave对象。
	 * 
	 * @param jsonStr json格式的文本
	 * @return
	 */
	public static LoginInfoToSave fromJSON(String jsonStr) {
		try
		{
			// Malformed text is logged and null is returned instead of throwing, so callers must
			// handle null.
			return new Gson().fromJson(jsonStr, LoginInfoToSave.class);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		return null;
	}
}
