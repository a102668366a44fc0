package com.renvovan.rainbowchat;

/**
 * 全局常量：聊天类型（各聊天界面区分消息来源用）。
 */
public class Const
{
	/** 一对一好友聊天 */
	public static final String CHAT_TYPE_FREIDN$CHAT = "friend";
	/** 临时（陌生人）聊天 */
	public static final String CHAT_TYPE_GUEST$CHAT = "guest";
	/** 群聊 */
	public static final String CHAT_TYPE_GROUP$CHAT = "group";
}
