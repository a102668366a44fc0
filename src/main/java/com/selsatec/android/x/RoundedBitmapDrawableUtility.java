/*
 * Draws a bitmap into a new bitmap of the same size through a shader, clipped to a rounded
 * rectangle. It can add a stroke along the edge and then sets the result on the ImageView.
 */
package com.selsatec.android.x;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * 把图片画成圆角（可带描边）后显示到ImageView上。
 */
public class RoundedBitmapDrawableUtility
{
	public static void toRound(Context context, int resId, ImageView iv, float cornerRadius, int strokeWidth, int strokeColor)
	{
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		// A resource that decodes to no bitmap, such as an XML drawable, is shown unrounded.
		if(bmp == null)
			iv.setImageResource(resId);
		else
			toRound(context, bmp, iv, cornerRadius, strokeWidth, strokeColor);
	}

	/**
	 * @param strokeWidth 描边宽度（像素），0表示不描边
	 */
	public static void toRound(Context context, Bitmap bmp, ImageView iv, float cornerRadius, int strokeWidth, int strokeColor)
	{
		if(iv == null || bmp == null)
			return;
		// ARGB_8888 keeps an alpha channel, so the corners outside the rounded rectangle stay
		// transparent.
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		RectF rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		if(strokeWidth > 0)
		{
			Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setStrokeWidth(strokeWidth);
			stroke.setColor(strokeColor);
			// A stroke is centred on its path, so insetting by half its width keeps all of it
			// inside the bitmap. For example, width 4 moves each edge in by 2.
			rect.inset(strokeWidth / 2f, strokeWidth / 2f);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, stroke);
		}
		iv.setImageBitmap(out);
	}
}
