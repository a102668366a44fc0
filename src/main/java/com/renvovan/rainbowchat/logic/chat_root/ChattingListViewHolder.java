/*
 * Holds the view references of one chat-list row so that binding does not need to look them up
 * again. It has no logic; all fields are public and filled and read by the list adapter. Which
 * fields a given row uses depends on the layout inflated for its view type.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovan.rainbowchat.emoji.UI.EmojiconTextView;

import pl.droidsonroids.gif.GifImageView;

/**
 * 聊天消息列表中一行的View缓存。
 */
public class ChattingListViewHolder
{
	/**
	 * A plain int flag; no code in this class sets or reads it.
	 */
	public int isComMsg;
	public TextView mvSendTime_v2020;
	public ViewGroup mvContentMainLayout;
	public View mvContent;
	public View llContent;
	public GifImageView mvContentgif;
	public ImageView mvChatSendFaild;
	public ImageView mvChatSendStatus;
	public ImageView mvUserHead;
	public TextView mvUserName;
	public TextView tv_secrettime;
	public CheckBox cb_multiple;
	public LinearLayout ll_reply;
	public ImageView iv_voiceorvideo;
	public TextView tv_nickname;
	public ImageView iv_expression;
	public EmojiconTextView tv_content;
	public TextView tv_redpacketcontent;
	public TextView tv_redpacketreceived;
	public LinearLayout ll_image;
	public TextView tv_remark;
	public View evSendstatusSencondaryLayout;
	public TextView evSendstatusSencondaryHintView;
	public ImageView evContent_playStatus;
	public ImageView evGiftRotateEfectView;
	public TextView evDialogueForGiftView;
	public TextView evPriceForSendView;
	public ImageView ev_chatcontent_fileicon_forFile;
	public TextView ev_chatcontent_filesize_forFile;
	public ImageView ev_chatcontent_previewimg_forShorVideo;
	public ImageView ev_chatcontent_headicon_forContact;
	public TextView ev_chatcontent_desc_forContact;
	public ImageView ev_chatcontent_previewimg_forLocation;
	public TextView ev_chatcontent_desc_forLocation;
	/**
	 * Shared progress indicator for the row's secondary send or download status.
	 */
	public ProgressBar evProgressBar;

	/**
	 * These listener fields only hold handler objects next to the views. This class neither
	 * creates nor attaches them, so whatever binds the row must do both.
	 */
	public View.OnClickListener contentOnClickListener;
	public View.OnClickListener headIconOnClickListener;
	public View.OnLongClickListener headIconOnLongClickListener;
	public View.OnClickListener sendFialedOnClickListener;
}
