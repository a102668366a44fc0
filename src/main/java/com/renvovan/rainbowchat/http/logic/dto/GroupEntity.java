package com.renvovan.rainbowchat.http.logic.dto;

public class GroupEntity {
	/** True for the world chat room, the group with the reserved id "-1". */
	public static boolean isWorldChat(String gid) {
		return "-1".equals(gid);
	}
}
