/*
 * Static helpers for deleting and fully reading files, hashing bytes with MD5, and removing a file
 * name's extension.
 */
package com.selsatec.epc.common.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件操作工具类。
 */
public class FileHelper
{
	/**
	 * 删除指定路径的文件（不存在时不做任何事）。
	 */
	public static boolean deleteFile(String filePath)
	{
		if(filePath == null)
			return false;
		File f = new File(filePath);
		// Returns false for a null path, a missing file or a failed delete.
		return f.exists() && f.delete();
	}

	/**
	 * 以字节数组读取文件全部内容。
	 */
	public static byte[] readFileWithBytes(File f) throws Exception
	{
		InputStream in = new FileInputStream(f);
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads in 8 KB chunks until end of stream, so the whole file ends up in memory.
			byte[] buf = new byte[8192];
			int len;
			while((len = in.read(buf)) != -1)
				bos.write(buf, 0, len);
			return bos.toByteArray();
		}
		finally
		{
			// Closed in finally, so a read error does not leave the stream open.
			in.close();
		}
	}

	/**
	 * 计算数据的MD5码（32位小写十六进制）。
	 */
	public static String getFileMD5(byte[] data) throws Exception
	{
		byte[] d = MessageDigest.getInstance("MD5").digest(data);
		StringBuilder sb = new StringBuilder();
		for(byte b : d)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/**
	 * 去掉文件名的扩展名（含路径时只处理最后一段）。
	 */
	public static String getFileNameWithoutExt(String fileName)
	{
		if(fileName == null)
			return null;
		int dot = fileName.lastIndexOf('.');
		// The dot must come after the last slash and must not be the first character. So a/b.c/d
		// keeps its dots, .profile stays whole, and x.tar.gz becomes x.tar.
		return dot > fileName.lastIndexOf('/') && dot > 0 ? fileName.substring(0, dot) : fileName;
	}
}
