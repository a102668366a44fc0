/*
 * Previews an image and then sends it as a chat message. The image is recompressed at quality 75
 * into the file its path or Uri resolves to. That file is renamed to a name built from its MD5. An
 * outgoing image entry is then added to the friend, guest or group chat store, chosen by chat
 * type. The rename step reports the new name through an Observer callback, which fills
 * processedFileName. Sending therefore only runs after decreaseAndRenameSize returns true, and the
 * screen closes either way.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.UriToFileHelper;
import com.selsatec.android.widget.ImageViewActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.file.FileHelper;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * “预览并发送”界面（即发送图片的最后界面）。
 */
public class PreviewAndSendActivity extends ImageViewActivity
{
	private final static String TAG = PreviewAndSendActivity.class.getSimpleName();

	/** 发送给对方的图片质量 */
	private final int COMPRESS_QUALITY = 75;

	/** 压缩后的文件名 */
	private String processedFileName = null;

	/**
	 * The super call must come first so that the inherited title bar, function bar and save button
	 * exist before they are changed here.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		super.initViews(savedInstanceState);

		setTitle($$(R.string.chat_sendpic_preview_and_send_title));

		getFunctionBarLayout().setVisibility(View.VISIBLE);

		//* 设置为不可见，这个是“保存图片”功能图形元素（在父类中默认可见）
		mBtnSavePicToGalery.setVisibility(View.GONE);
	}

	/**
	 * The action hook runs its steps in a fixed order: compress and rename, build the payload from
	 * the renamed file name plus optional remarks, send, then close.
	 */
	@Override
	protected void fireOpr()
	{
		// ** 压缩和重命名
		Observer o = new Observer(){
			// The callback runs synchronously inside renameUseMD5, before decreaseAndRenameSize
			// returns. So processedFileName is already set whenever the result is true.
			@Override
			public void update(Observable o, Object arg) {
				processedFileName = (String)arg;
			}};
		boolean isCompressSucess = decreaseAndRenameSize(this,
				mImageDataType, mImageDataSrc, mBmOriginalForView, COMPRESS_QUALITY, o);
		// ** 文件是否处理成功的判断
		if(isCompressSucess)
		{
			// ** 发送逻辑
			String extra2_chatType = mExData1;
			// The three extra data strings carry, in order, the chat type, the target uid or gid,
			// and the friend value used only for friend chat.
			String extra3_desUIDOrGID = mExData2;
			String extra4_toName = mExData3;

			// ** 有说明文字时，将图片名和说明文字一起以JSON形式发送
			String comments = this.getEt_add_comments().getText().toString().trim();
			// Remarks are trimmed first, so whitespace-only input sends the bare file name. For
			// "hi" the payload becomes a JSON object with imageName set to the new file name and
			// remarks set to "hi".
			String imgFileNameWithComment = null;
			if(comments.length() > 0)
			{
				JSONObject json = new JSONObject();
				json.put("imageName", processedFileName);
				json.put("remarks", comments);

				imgFileNameWithComment = json.toJSONString();
			}

			//** 开始发送图片消息
			doSendLogic(this, extra2_chatType, extra3_desUIDOrGID,
					(comments.length() > 0 ? imgFileNameWithComment : processedFileName)
					, extra4_toName);
		}
		else
		{
			// 提示用户发送的图片处理不成功（这在正常情况下应该不会出现）
			WidgetUtils.showToast(this, $$(R.string.chat_sendpic_preview_and_send_compressfailed), WidgetUtils.ToastType.WARN);
		}

		// This runs on both branches, so the screen closes even after the failure toast.
		this.finish();
	}

	/**
	 * 发送图片的实际业务操作（指纹码自动生成）。
	 * @param context
	 * @param chatType 本次聊天类型
	 * @param desUIDOrGID 对方uid或gid
	 * @param fileName  要发送的图片名
	 * @param friendNameOrNULL 好友聊天时会被转为Integer一并传入
	 */
	public static void doSendLogic(Context context, String chatType, String desUIDOrGID, String fileName, String friendNameOrNULL) {
		// ** 要发送的fp
		String fp = Protocal.genFingerPrint();

		// ** 显示到聊天界面
		// ** 好友聊天
		if(Const.CHAT_TYPE_FREIDN$CHAT.equals(chatType))
		{
			// For friend chat, friendNameOrNULL must hold a decimal integer string, because
			// Integer.valueOf throws NumberFormatException on null or other text. A chatType that
			// matches none of the three constants adds nothing.
			ChatDataHelper.addChatMessageData_outgoing(context,
					desUIDOrGID
					, MessageExt.createChatMsgEntity_OUTGO_IMAGE(fileName, fp)
					, Integer.valueOf(friendNameOrNULL));
		}
		// ** 陌生人聊天
		else if(Const.CHAT_TYPE_GUEST$CHAT.equals(chatType))
		{
			// Guest and group chat ignore friendNameOrNULL.
			TChatDataHelper.addChatMessageData_outgoing(context,
					desUIDOrGID
					, MessageExt.createChatMsgEntity_OUTGO_IMAGE(fileName, fp));
		}
		// ** 群聊
		else if(Const.CHAT_TYPE_GROUP$CHAT.equals(chatType))
		{
			GChatDataHelper.addChatMessageData_outgoing(context,
					desUIDOrGID
					, MessageExt.createChatMsgEntity_OUTGO_IMAGE(fileName, fp));
		}
	}

	/**
	 * Works the same as the overload above, except that it uses the caller's fingerprint instead
	 * of generating a new one, so the caller can reuse an existing fingerprint.
	 */
	public static void doSendLogic(Context context, String chatType, String desUIDOrGID, String fileName, String friendNameOrNULL, String fingerPrint) {

		// ** 显示到聊天界面
		// ** 好友聊天
		if(Const.CHAT_TYPE_FREIDN$CHAT.equals(chatType))
		{
			ChatDataHelper.addChatMessageData_outgoing(context,
					desUIDOrGID
					, MessageExt.createChatMsgEntity_OUTGO_IMAGE(fileName, fingerPrint)
					, Integer.valueOf(friendNameOrNULL));
		}
		// ** 陌生人聊天
		else if(Const.CHAT_TYPE_GUEST$CHAT.equals(chatType))
		{
			TChatDataHelper.addChatMessageData_outgoing(context,
					desUIDOrGID
					, MessageExt.createChatMsgEntity_OUTGO_IMAGE(fileName, fingerPrint));
		}
		// ** 群聊
		else if(Const.CHAT_TYPE_GROUP$CHAT.equals(chatType))
		{
			GChatDataHelper.addChatMessageData_outgoing(context,
					desUIDOrGID
					, MessageExt.createChatMsgEntity_OUTGO_IMAGE(fileName, fingerPrint));
		}
	}

	/**
	 * 内部方法：用来将原始的图片文件压缩到一定的质量再发送，以尽量减少发送
	 * 数据量、减少用户流量消耗、提高发送和展现效率。
	 *
	 * <br>
	 * <b>注意：</b>压缩完成后还会对文件进行重命名（使用图片文件内容的MD5码进行文件命名，
	 * 详见{@link SendImageHelper#constructImageFileName(String)}）。
	 *
	 * @param context context
	 * @param imageDataType 图片数据类型，本参数取值如下：
	 *                      0：将image_data当做sdcard上的文件路径处理；
	 *                      1：将image_data当做被选择的图片Uri地址；
	 * @param image_data   图片数据（见imageDataType的定义）
	 * @param expectQuality	期望压缩到(0,100]范围内的哪个质量
	 * @param observer		重命名完成时被通知，参数为重命名后的图片文件名
	 * @return	true表示压缩和重命名都已成功，否则表示失败
	 *
	 * @see FileHelper 文件操作帮助类
	 */
	public static boolean decreaseAndRenameSize(Context context, int imageDataType, String image_data
			, Bitmap originalBmForCompress, int expectQuality, Observer observer) {
		// ** 处理图片及重命名
		// 注意：非GIF图片时bitmap不能为null
		if(!image_data.contains("gif") && null == originalBmForCompress)
			return false;

		// 说明：压缩好后的原始图片文件直接使用将要最终发送时的名字（基于图片文件内容的md5码）进行重命名
		boolean decreaseSizeSuccess = false;	// 压缩结果
		// The compressed bitmap is written to the very file that image_data names or resolves to,
		// replacing its contents before the rename.
		File savedPath = null;
		try
		{
			// ** 最终保存的文件
			if(imageDataType == 0)
				savedPath = new File(image_data);
			else if(imageDataType == 1)
				savedPath = UriToFileHelper.uri2File(context, Uri.parse(image_data));
			else
				Log.w(TAG, "无效的imageDataType="+imageDataType);

			// savedPath stays null for an unknown imageDataType or when the Uri cannot be turned
			// into a file, and the method then returns false.
			if(savedPath != null)
			{
				// ** 压缩
				decreaseSizeSuccess = BitmapHelper.saveBitmapToFile(originalBmForCompress, expectQuality, savedPath);
				if(decreaseSizeSuccess)
				{
					Log.d(TAG, "【SendPic】质量压缩完成，压缩质量为："+expectQuality +", 临时文件保存路径是："+savedPath);

					// ** 重命名
					boolean jobResult = renameUseMD5(context, savedPath, observer);
					// A failed rename resets the result to false, because without the MD5 name the
					// image cannot be sent.
					if(jobResult)
					{
						Log.d(TAG, "【SendPic】要发送的图片重命名完成.");
					}
					else
					{
						// 重命名失败，此时图片是不能发送的
						decreaseSizeSuccess = false;
						Log.e(TAG, "【SendPic】要发送的图片重命名失败！");
					}
				}
				else
					Log.w(TAG, "【SendPic】质量压缩失败！！！压缩质量为："+expectQuality +", 将要保存路径是："+savedPath);
			}
			else
				Log.e(TAG, "【SendPic】质量压缩时，压缩完成后将要保存的路径居然是null ？！savedPath="+savedPath);
		}
		catch(Exception e)
		{
			// The method returns the flag as it stood when the exception was thrown, which is
			// false for any failure before the compression step.
			Log.e(TAG, "【SendPic】降低图片质量的过程中出错了！", e);
		}

		// ** 返回结果
		return decreaseSizeSuccess;
	}

	/**
	 *  重命名质量压缩过的原始图片文件名为待发送出去的文件名（即使用文件的MD5码进行命名）。
	 *  <p>
	 *  命名规则详见：{@link SendImageHelper#constructImageFileName(String)}。
	 *
	 * @param srcTempFile 原始文件名（目前发现实际调用时都是用的图片压缩过程中的一个临时文件名）
	 * @param observer  oprResult为重命名后的新文件名
	 * @return	true表示操作成功，否则表示出错
	 *
	 * @see SendImageHelper#constructImageFileName(String)
	 */
	private static boolean renameUseMD5(Context context, File srcTempFile, Observer observer)
	{
		// rvalue becomes true only after the file is renamed and the observer is notified. Every
		// early return yields false.
		boolean rvalue = false;
		try
		{
			// get the temp file byte data
			byte[] srcTempFileData = FileHelper.readFileWithBytes(srcTempFile);
			// the file data MD5
			if(null == srcTempFileData) return false;
			String fileMD5 = getTempFileMD5(srcTempFileData);
			// If reading the bytes or hashing them fails, the method stops here, and the file
			// keeps its old name and contents.
			if(null == fileMD5) return rvalue;

			// construct the image file name, based the file md5 code
			String newFileName = null;
			File srcTempFileTemp = srcTempFile;
			// The GIF naming scheme is chosen by a "gif" substring anywhere in the absolute path,
			// not by the file's contents.
			if(srcTempFileTemp.getAbsolutePath().contains("gif"))
			{
				newFileName = SendImageHelper.constructImageGifFileName(fileMD5);
			}
			else
			{
				newFileName = SendImageHelper.constructImageFileName(fileMD5);
			}

			// rename to the newFileName
			File newNameFile = null;
			try {
				// The new name is placed in the same directory, so only the file name changes.
				newNameFile = new File(
						srcTempFile.getParent() + "/" + newFileName);
				// When renameTo returns false, the observer is never called and processedFileName
				// stays unset.
				if(!srcTempFile.renameTo(newNameFile))
					return rvalue;

				// Only the bare file name is passed to the observer, not the full path. It becomes
				// the name sent in the message.
				if(observer != null)
					// 将最终要发送的文件名返回
					observer.update(null, newNameFile.getName());

				// every is ok!
				rvalue = true;
			} catch (Exception e2) {
				// If an exception is thrown during the rename, the method tries to delete the
				// target file and still returns false.
				Log.e(TAG, "【SendPic】将临时文件" + srcTempFile
						+ "重命名失败了，上传将不能继续！", e2);
				// read file success, but rename filed!

				// 删除重命名失败后的目标文件
				if(newNameFile != null)
				{
					try {
						newNameFile.delete();
					}
					catch (Exception ee)
					{
					}
				}
			}
		} catch (OutOfMemoryError e1) {
			// 显示浮动系统提示
			WidgetUtils.showToast(context, context.getString(R.string.chat_sendpic_preview_and_send_oom), WidgetUtils.ToastType.WARN);
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Reading
			// the whole image into a byte array can trigger it, and the user is shown a toast.
			Log.e(TAG, "【SendPic】将图片文件数据读取到内存时内存溢出了，上传没有继续！", e1);
		} catch (Exception e) {
			Log.e(TAG, "【SendPic】尝试将图片临时文件数据读取出来时出错了，"
					+ e.getMessage() + "，上传将不能继续！", e);
		}

		return rvalue;
	}

	/**
	 * 获得临时文件数据的MD5码。
	 *
	 * @param srcTempFileData 临时文件数据
	 * @return 如果成功，则返回md5码，否则返回null
	 */
	private static String getTempFileMD5(byte[] srcTempFileData)
	{
		// Any exception from hashing is logged and turned into a null result, which renameUseMD5
		// treats as failure.
		String fileMD5 = null;
		try
		{
			fileMD5 = FileHelper.getFileMD5(srcTempFileData);
		}
		catch (Exception e) {
			Log.w(TAG, "【SendPic】计算MD5码时出错了，"+e.getMessage(), e);
		}
		return fileMD5;
	}
}
