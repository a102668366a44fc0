/*
 * Static helpers for decoding, scaling, saving and drawing bitmaps. computeSampleSize2 reads only
 * the image bounds, and its result is meant for loadLocalBitmap, which decodes at that
 * power-of-two reduction. The other methods stand alone, and no state is shared between calls.
 */
package com.selsatec.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图处理工具类。
 */
public class BitmapHelper
{
	/**
	 * 计算把图片文件解码到不超过reqWidth x reqHeight时合适的采样率（2的幂）。
	 */
	public static int computeSampleSize2(String filePath, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixel memory.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sampleSize = 1;
		// The loop keeps doubling while the next halving still reaches either requested side. For
		// a 4000x3000 image with a 1000x1000 request, 4000/2 and 4000/4 still reach 1000, but
		// 4000/8 = 500 and 3000/8 = 375 do not, so the result is 4. If the file cannot be decoded,
		// both sizes stay at -1 and the result is 1.
		while(opts.outWidth / (sampleSize * 2) >= reqWidth || opts.outHeight / (sampleSize * 2) >= reqHeight)
			sampleSize *= 2;
		return sampleSize;
	}

	/**
	 * 以指定采样率解码本地图片文件，失败时返回null。
	 */
	public static Bitmap loadLocalBitmap(String filePath, int sampleSize)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/**
	 * 把位图按JPEG质量quality保存到文件。
	 */
	public static boolean saveBitmapToFile(Bitmap bmp, int quality, File file)
	{
		if(bmp == null || file == null)
			return false;
		try
		{
			if(file.getParentFile() != null && !file.getParentFile().exists())
				file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// The bitmap is always written as JPEG, and the return value of compress becomes the
			// method's result.
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return ok;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * 按比例缩小位图，recycleOriginal为true时回收原图。
	 */
	public static Bitmap decreaseBitmapSize(Bitmap bmp, float scale, boolean recycleOriginal)
	{
		if(bmp == null)
			return null;
		// Each side is truncated and then held at a minimum of 1 pixel. A scale of 0.001 on a
		// 500-pixel side gives 1, not a zero size that createScaledBitmap would reject.
		Bitmap ret = Bitmap.createScaledBitmap(bmp, Math.max(1, (int)(bmp.getWidth() * scale))
				, Math.max(1, (int)(bmp.getHeight() * scale)), true);
		// createScaledBitmap can return the same object when the size does not change, and
		// recycling it then would destroy the returned bitmap.
		if(recycleOriginal && ret != bmp)
			bmp.recycle();
		return ret;
	}

	/**
	 * 把drawable资源画成位图，无法取得时返回null。
	 */
	public static Bitmap drawableToBitmap(Context context, int resId)
	{
		Drawable d = context.getResources().getDrawable(resId);
		if(d == null)
			return null;
		// A BitmapDrawable's own bitmap is returned as it is, so the caller shares it with the
		// drawable.
		if(d instanceof BitmapDrawable)
			return ((BitmapDrawable)d).getBitmap();
		// Drawables without an intrinsic size report -1, and clamping to 1 keeps createBitmap from
		// getting an invalid size.
		int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);
		return bmp;
	}
}
