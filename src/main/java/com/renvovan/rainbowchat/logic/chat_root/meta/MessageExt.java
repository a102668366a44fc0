/*
 * Builds chat messages and text previews. Every outgoing factory goes through createOutgoing,
 * which stamps the local user as sender, the current time and a type code. File, short-video,
 * contact and location payloads are Gson-serialized into the message text, which
 * Message.getTextObject decodes by the same type codes. parseMessageContentPreview turns stored
 * content into the short label a conversation list shows.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import android.content.Context;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;

/** Builds chat messages and their one-line previews. */
public class MessageExt {
	public static Message createChatMsgEntity_OUTGO_TEXT(String text, String fingerPrint) {
		return createOutgoing(0, text, fingerPrint);
	}

	/** An image or voice message starts with its file still to upload (secondary status 1). */
	public static Message createChatMsgEntity_OUTGO_IMAGE(String fileName, String fingerPrint) {
		Message m = createOutgoing(1, fileName, fingerPrint);
		m.setSendStatusSecondary(1);
		return m;
	}

	public static Message createChatMsgEntity_OUTGO_VOICE(String fileName, String fingerPrint) {
		Message m = createOutgoing(2, fileName, fingerPrint);
		m.setSendStatusSecondary(1);
		return m;
	}

	public static Message createChatMsgEntity_OUTGO_GIFT$FOR$SEND(String giftIdent, String fingerPrint) {
		return createOutgoing(3, giftIdent, fingerPrint);
	}

	public static Message createChatMsgEntity_OUTGO_GIFT$FOR$GET(String giftIdent, String fingerPrint) {
		return createOutgoing(4, giftIdent, fingerPrint);
	}

	public static Message createChatMsgEntity_OUTGO_FILE(FileMeta meta, String fingerPrint) {
		// With default Gson settings null fields are left out of the JSON, so they read back as
		// null.
		return createOutgoing(5, new Gson().toJson(meta), fingerPrint);
	}

	public static Message createChatMsgEntity_OUTGO_SHORTVIDEO(FileMeta meta, String fingerPrint) {
		return createOutgoing(6, new Gson().toJson(meta), fingerPrint);
	}

	public static Message createChatMsgEntity_OUTGO_CONTACT(ContactMeta meta, String fingerPrint) {
		return createOutgoing(7, new Gson().toJson(meta), fingerPrint);
	}

	public static Message createChatMsgEntity_OUTGO_LOCATION(LocationMeta meta, String fingerPrint) {
		return createOutgoing(8, new Gson().toJson(meta), fingerPrint);
	}

	public static Message createChatMsgEntity_OUTGO_LOTTEI(String text, String fingerPrint) {
		return createOutgoing(9, text, fingerPrint);
	}

	/** A message sent by the local user now. */
	private static Message createOutgoing(int msgType, String text, String fingerPrint) {
		// Requires a logged-in local user. A null from getLocalUserInfo fails here with a
		// NullPointerException.
		RosterElementEntity1 u = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		// The timestamp is the device clock in milliseconds, unlike incoming messages, which take
		// the time supplied by the caller.
		Message m = new Message(u.getId(), u.getUserNickname(), System.currentTimeMillis(), text, msgType);
		m.setFingerPrintOfProtocal(fingerPrint);
		return m;
	}

	/** A message received from a user at the server's time. */
	public static Message prepareChatMessageData_incoming(String senderId, String senderDisplayName, String text, Context context, long time, int msgType) {
		// context is not used; the values are stored as given.
		return new Message(senderId, senderDisplayName, time, text, msgType);
	}

	/** The text a conversation list shows for a message content of the given type. */
	public static String parseMessageContentPreview(Context context, String content, int msgType) {
		// Types 1 and 3 share the image label. Type 5 adds the file name, and any type not listed,
		// including 0, returns the content unchanged.
		switch (msgType) {
			case 1:
			case 3:
				return "[" + context.getString(R.string.general_image_desc) + "]";
			case 2:
				return "[" + context.getString(R.string.general_voice_desc) + "]";
			case 5:
				FileMeta fm = FileMeta.fromJSON(content);
				// A null or empty content decodes to null, leaving only the bracketed label.
				return "[" + context.getString(R.string.general_bigfile_desc) + "]" + (fm != null ? fm.getFileName() : "");
			case 6:
				return context.getString(R.string.general_shortvideo_desc);
			case 7:
				return context.getString(R.string.general_contact_desc);
			case 8:
				return context.getString(R.string.general_location_desc);
			case 9:
				return context.getString(R.string.alarm_lottei);
			default:
				return content;
		}
	}
}
