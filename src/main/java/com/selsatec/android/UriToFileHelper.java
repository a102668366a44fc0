/*
 * Turns a Uri into a readable File. File Uris and Uris without a scheme map straight to their
 * path. Any other Uri is copied through the ContentResolver into the send-picture directory.
 */
package com.selsatec.android;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 把Uri（file或content）转为可读的本地文件。
 */
public class UriToFileHelper
{
	/**
	 * file类Uri直接返回对应文件；content类Uri把内容复制到发送图片的目录（聊天图片从该目录上传）后返回该文件，失败时返回null。
	 */
	public static File uri2File(Context context, Uri uri)
	{
		if(uri == null)
			return null;
		// A null scheme means a plain path such as "/sdcard/a.jpg", and getPath returns it
		// unchanged.
		if("file".equals(uri.getScheme()) || uri.getScheme() == null)
			return new File(uri.getPath());
		InputStream in = null;
		FileOutputStream out = null;
		try
		{
			String name = uri.getLastPathSegment();
			// The timestamp prefix keeps repeated copies of the same Uri apart. Slashes in the
			// segment become underscores so the name stays a single file inside the directory.
			File f = new File(com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper.getSendPicSavedDir(context), "u2f_" + System.currentTimeMillis() + "_" + (name == null ? "" : name.replace('/', '_')));
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int len;
			while((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			out.close();
			in.close();
			return f;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try { if(out != null) out.close(); } catch (Exception e) {}
			try { if(in != null) in.close(); } catch (Exception e) {}
		}
	}
}
