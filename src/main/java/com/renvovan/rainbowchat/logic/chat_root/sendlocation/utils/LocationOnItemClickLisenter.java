/*
 * Callback interface that reports the position of a tapped list or grid item.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils;

/**
 * 列表（网格）中某一项被点击时的回调。
 */
public interface LocationOnItemClickLisenter
{
	void onItemClick(int position);
}
