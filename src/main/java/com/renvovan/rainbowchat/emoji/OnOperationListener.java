/*
 * Callbacks for the chat keyboard. KJChatKeyboard calls selectedEmoji with the tapped Emojicon;
 * the other methods take sent text, a Faceicon, a back-space Emojicon and a function index.
 */
package com.renvovan.rainbowchat.emoji;

import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.emoji.bean.Faceicon;

/**
 * 聊天输入键盘（{@link com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard}）的操作回调。
 */
public interface OnOperationListener
{
	void send(String content);

	void selectedFace(Faceicon content);

	void selectedEmoji(Emojicon emojicon);

	void selectedBackSpace(Emojicon back);

	void selectedFunction(int index);
}
