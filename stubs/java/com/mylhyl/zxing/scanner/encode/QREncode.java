// Stand-in for the zxingscanner library's QREncode: draws a QR code (zxing core) with colours and a centred logo into a Bitmap.
package com.mylhyl.zxing.scanner.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QREncode
{
	private final Builder builder;

	private QREncode(Builder builder)
	{
		this.builder = builder;
	}

	/** @return the code, or null when the contents can't be encoded */
	public Bitmap encodeAsBitmap()
	{
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, builder.margin);
		// the logo covers the middle: the highest error correction keeps the code readable
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix matrix;
		try
		{
			matrix = new QRCodeWriter().encode(builder.contents, BarcodeFormat.QR_CODE, builder.size, builder.size, hints);
		}
		catch (WriterException | IllegalArgumentException e)
		{
			return null;
		}
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixels[y * w + x] = matrix.get(x, y) ? builder.color : builder.qrBackground;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (builder.logoBitmap != null && builder.logoSize > 0)
		{
			Canvas canvas = new Canvas(bitmap);
			int left = (w - builder.logoSize) / 2, top = (h - builder.logoSize) / 2;
			Paint paint = new Paint();
			paint.setColor(builder.qrBackground);
			canvas.drawRect(left - builder.logoBorder, top - builder.logoBorder
					, left + builder.logoSize + builder.logoBorder, top + builder.logoSize + builder.logoBorder, paint);
			canvas.drawBitmap(builder.logoBitmap, null, new Rect(left, top, left + builder.logoSize, top + builder.logoSize), null);
		}
		return bitmap;
	}

	public static class Builder
	{
		private int color = 0xFF000000;
		private int qrBackground = 0xFFFFFFFF;
		private int margin = 4;
		private String contents;
		private int size = 400;
		private Bitmap logoBitmap;
		private int logoSize;
		private int logoBorder;

		public Builder(Context context)
		{
		}

		public Builder setColor(int color)
		{
			this.color = color;
			return this;
		}

		public Builder setQrBackground(int qrBackground)
		{
			this.qrBackground = qrBackground;
			return this;
		}

		public Builder setMargin(int margin)
		{
			this.margin = margin;
			return this;
		}

		/** Only plain text is encoded here: the contents go into the code as they are. */
		public Builder setParsedResultType(ParsedResultType type)
		{
			return this;
		}

		public Builder setContents(String contents)
		{
			this.contents = contents;
			return this;
		}

		public Builder setSize(int size)
		{
			this.size = size;
			return this;
		}

		public Builder setLogoBitmap(Bitmap logoBitmap, int logoSize)
		{
			this.logoBitmap = logoBitmap;
			this.logoSize = logoSize;
			return this;
		}

		public Builder setLogoBorder(int logoBorder)
		{
			this.logoBorder = logoBorder;
			return this;
		}

		public QREncode build()
		{
			return new QREncode(this);
		}
	}
}
