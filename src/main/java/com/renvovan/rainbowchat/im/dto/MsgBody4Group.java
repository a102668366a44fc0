/*
 * Holds a group message body in the fields f, t, m and ty plus a nickname and an avatar file name,
 * filled by setters or by the two static factories.
 */
package com.renvovan.rainbowchat.im.dto;

public class MsgBody4Group {
	private String f;
	private String t;
	private String m;
	private int ty;
	private String nickName;
	private String userAvatarFileName;

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	public int getTy() {
		return ty;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserAvatarFileName() {
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName) {
		this.userAvatarFileName = userAvatarFileName;
	}

	/**
	 * Builds a group message with the fixed ty 90, f "0" and no nickname, putting gid in t and
	 * content in m.
	 */
	public static MsgBody4Group constructGroupSystenMsgBody(String gid, String content) {
		return constructGroupChatMsgBody(90, "0", null, gid, content);
	}

	/**
	 * Copies each argument straight into its field; userAvatarFileName stays null.
	 */
	public static MsgBody4Group constructGroupChatMsgBody(int ty, String f, String nickName, String t, String m) {
		MsgBody4Group body = new MsgBody4Group();
		body.ty = ty;
		body.f = f;
		body.nickName = nickName;
		body.t = t;
		body.m = m;
		return body;
	}
}
