/*
 * Mutable holder for the values of one login request: username and password, a type, three code
 * fields, device details, an osType and a uuid. Every field is a String with a getter and setter,
 * and unset ones stay null. The class does no validation or defaulting, so it holds the values
 * exactly as the caller sets them.
 */
package com.renvovan.rainbowchat.bean;

public class LoginInfo3 {
	private String username;
	private String password;
	private String type;
	private String code;
	/**
	 * phoneCode and userPhoneCode are separate fields, and setting one leaves the other unchanged.
	 */
	private String phoneCode;
	private String userPhoneCode;
	/**
	 * device, deviceToken and osType are independent Strings with no format checking here.
	 */
	private String device;
	private String deviceToken;
	private String osType;
	private String uuid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	public String getUserPhoneCode() {
		return userPhoneCode;
	}

	public void setUserPhoneCode(String userPhoneCode) {
		this.userPhoneCode = userPhoneCode;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
