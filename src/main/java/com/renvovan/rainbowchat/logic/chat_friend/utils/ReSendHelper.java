package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;

/**
 * 消息重发的逻辑实现封装类。
 */
public class ReSendHelper
{
	/**
	 * 重发消息.
	 * 
	 * @param contextActivity 上下文
	 * @param messages 要重发的消息对象
	 * @param fromUserUID 重发消息的目标对象id
	 * @param chattingType 聊天的类型
	 * @see Message
	 */
	public static void reSend(Activity contextActivity, Message messages, String fromUserUID, int chattingType)
	{
		// Only outgoing messages are resent. A null or incoming message gets the "incomplete data"
		// dialog.
		if(messages != null && messages.isOutgoing())
		{
			switch(messages.getMsgType())
			{
				// Type 9 goes through the text path with its own msgType, so it is resent as type
				// 9, not as plain text.
				case 0:
				case 9:
					// Every resend reuses the original message's fingerprint, not a new one.
					reSendTextMessage(contextActivity, fromUserUID, messages.getText(), chattingType, messages.getMsgType(),messages.getFingerPrintOfProtocal());
					break;
				// For images the chatting type is passed as a string. getText holds the image file
				// name.
				case 1:
				case 3:
					reSendImageMessage(contextActivity, fromUserUID, messages.getText(), String.valueOf(chattingType),messages.getFingerPrintOfProtocal());
					break; 
				// getText holds the voice file's local path for this type.
				case 2:
					reSendVoiceMessage(contextActivity, fromUserUID, messages.getText(), chattingType,messages.getFingerPrintOfProtocal());
					break;
				case 7:
					reSendContactMessage(contextActivity, fromUserUID, (ContactMeta)messages.getTextObject(), chattingType,messages.getFingerPrintOfProtocal());
					break;
				case 5:
				{
					// getTextObject is cast without a check. For types 5 and 6 it must be a
					// FileMeta that supplies the local path and MD5.
					FileMeta meta = (FileMeta)messages.getTextObject();
					reSendFileMessage(contextActivity, fromUserUID, meta.getFilePath(), meta.getFileMd5(), chattingType,messages.getFingerPrintOfProtocal(), messages);
					break;
				}
				case 6:
				{
					FileMeta meta = (FileMeta)messages.getTextObject();
					reSendShortVideoMessage(contextActivity, fromUserUID, meta.getFilePath(), meta.getFileMd5(), chattingType,messages.getFingerPrintOfProtocal());
					break;
				}
				case 4:
					reSendGift$For$Get(contextActivity, fromUserUID, messages.getText());
					break;
				case 8:
					reSendLocationMessage(contextActivity, fromUserUID, (LocationMeta)messages.getTextObject(), chattingType,messages.getFingerPrintOfProtocal());
					break;
				// Any type not listed above, including 90, is only reported in a dialog and never
				// sent.
				default:
					WidgetUtils.showWithDialog(contextActivity
							, contextActivity.getResources().getString(R.string.general_prompt)
							, "暂时不支持重发类型为"+messages.getMsgType()+"的消息！");
					break; 
			}
		}
		else
			WidgetUtils.showWithDialog(contextActivity
					, contextActivity.getResources().getString(R.string.general_prompt)
					, "数据不完整，无法进行消息重发！");
	}
	
	/**
	 * 重发文本类（包括文本、系统提醒）消息.
	 * 
	 * @param contextActivity Activity类型的上下文
	 * @param _toUserId 要重发消息的目标对象id
	 * @param _text 文字内容
	 * @param chattingType 聊天类型
	 * @param msgType 消息类型
	 * @param fingerPrint 消息指纹
	 */ 
	private static void reSendTextMessage(Activity contextActivity, String _toUserId, String _text, int chattingType, int msgType, String fingerPrint)
	{
		MessageHelper.sendPlainTextMessageAsync(contextActivity, _toUserId, _text, null, chattingType,msgType,fingerPrint);
	}
	
	/**
	 * 重发图片消息.
	 * 
	 * @param contextActivity 上下文
	 * @param _toUserId 要重发的目标对象的id
	 * @param _messageData 图片的文件名
	 * @param type 聊天类型的字符串形式
	 * @param fingerPrint 消息指纹
	 */
	private static void reSendImageMessage(Context contextActivity, String _toUserId, String _messageData, String type,String fingerPrint)
	{
		// The chat type constant is fixed here. The string type travels as a separate argument.
		PreviewAndSendActivity.doSendLogic(contextActivity, Const.CHAT_TYPE_FREIDN$CHAT, _toUserId, _messageData, type,fingerPrint);
	}
	
	/**
	 * 重发语音消息.
	 * 
	 * @param contextActivity 上下文
	 * @param _toUserId 要重发的目标对象id
	 * @param _filePath 语音文件的本地路径
	 * @param fingerPrint 消息指纹
	 */
	private static void reSendVoiceMessage(Context contextActivity, String _toUserId, String _filePath, int msgType,String fingerPrint)
	{
		SendVoiceProcessor.doSendLogic(contextActivity, _toUserId, Const.CHAT_TYPE_FREIDN$CHAT, _filePath, msgType,fingerPrint);
	}
	
	/**
	 * 重发文件消息.
	 * 
	 * @param contextActivity 上下文
	 * @param _toUserId 要重发的目标对象id
	 * @param _filePath 文件消息的本地路径
	 * @param _fileMD5 文件的MD5码
	 * @param fingerPrint 消息指纹
	 */
	private static void reSendFileMessage(Context contextActivity, String _toUserId, String _filePath, String _fileMD5, int msgType,String fingerPrint, Message messages)
	{
		// The third argument is always null on resend.
		SendFileProcessor.doSendLogic(contextActivity, _toUserId, null, Const.CHAT_TYPE_FREIDN$CHAT, _filePath, _fileMD5, msgType,fingerPrint);
	}
	
	/**
	 * 重发短视频消息.
	 * 
	 * @param contextActivity 上下文
	 * @param _toUserId 要重发的目标对象id
	 * @param _filePath 短视频消息的本地路径
	 * @param _fileMD5 文件的MD5码
	 * @param fingerPrint 消息指纹
	 */
	private static void reSendShortVideoMessage(Context contextActivity, String _toUserId, String _filePath, String _fileMD5, int msgType,String fingerPrint)
	{
		// The third and last arguments are always null on resend.
		SendShortVideoProcessor.doSendLogic(contextActivity, _toUserId, null, Const.CHAT_TYPE_FREIDN$CHAT, _filePath, _fileMD5, msgType,fingerPrint,null);
	}
	
	/**
	 * 重发名片消息 .
	 * 
	 * @param contextActivity 上下文
	 * @param _toUserId 要重发的目标对象id
	 * @param _cm 名片内容
	 * @param chattingType 聊天类型
	 * @param fingerPrint 消息指纹
	 */
	private static void reSendContactMessage(Activity contextActivity, String _toUserId, ContactMeta _cm, int chattingType,String fingerPrint)
	{
		MessageHelper.sendContactMessageAsync(contextActivity, _toUserId, _cm, null, chattingType,fingerPrint);
	}
	
	/**
	 * 重发地图消息.
	 * 
	 * @param contextActivity 上下文
	 * @param _toUserId 要重发的目标对象id
	 * @param _lm 位置内容
	 * @param chattingType 聊天类型
	 * @param fingerPrint 消息指纹
	 */
	private static void reSendLocationMessage(Activity contextActivity, String _toUserId, LocationMeta _lm, int chattingType,String fingerPrint)
	{
		MessageHelper.sendLocationMessageAsync(contextActivity, _toUserId, _lm, null, chattingType,fingerPrint);
	}
	
	private static void reSendGift$For$Get(Activity contextActivity, String _toUserId, String _filePath)
	{
	}
	
	private static void reSendGift$For$Send(Activity contextActivity, String _toUserId, String _filePath)
	{
	}
}
