/*
 * Carries a shared contact card: a user's uid, nickname, account and avatar URL. It is
 * Serializable so it can go into an Intent extra, and it is stored as Gson JSON in a message's
 * text. The field names are the JSON keys, so renaming a field changes the stored format.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import com.google.gson.Gson;
import java.io.Serializable;

public class ContactMeta implements Serializable {
	private String uid;
	private String nickName;
	private String account;
	private String userFaceUrl;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserFaceUrl() {
		return userFaceUrl;
	}

	public void setUserFaceUrl(String userFaceUrl) {
		this.userFaceUrl = userFaceUrl;
	}

	public static ContactMeta fromJSON(String json) {
		// Gson returns null for null input and throws JsonSyntaxException on malformed JSON.
		return new Gson().fromJson(json, ContactMeta.class);
	}
}
