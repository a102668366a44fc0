/*
 * Collects registration input: account, nickname, type, email, phone and phone code, password, an
 * OS type and a register number. The class is Serializable and has no logic of its own.
 */
package com.renvovan.rainbowchat.bean;

import java.io.Serializable;

public class UserRegisterDTO2 implements Serializable {
	private String account;
	private String nickname;
	private String type;
	private String userEmail;
	private String userPhone;
	private String userPhoneCode;
	private String user_psw;
	/**
	 * osType is a primitive int and reads 0 if never set.
	 */
	private int osType;
	private String sysRegisterNum;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserPhoneCode() {
		return userPhoneCode;
	}

	public void setUserPhoneCode(String userPhoneCode) {
		this.userPhoneCode = userPhoneCode;
	}

	public String getUser_psw() {
		return user_psw;
	}

	public void setUser_psw(String user_psw) {
		this.user_psw = user_psw;
	}

	/**
	 * osType and sysRegisterNum have setters but no getters, so through this class they can only
	 * be written.
	 */
	public void setOsType(int osType) {
		this.osType = osType;
	}

	public void setSysRegisterNum(String sysRegisterNum) {
		this.sysRegisterNum = sysRegisterNum;
	}
}
