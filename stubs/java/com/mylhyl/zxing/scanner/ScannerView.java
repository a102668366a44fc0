// Stand-in for the zxingscanner library's ScannerView: no camera here; it decodes, with zxing, the frames handed to decodeFrame.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

public class ScannerView extends View
{
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String drawText;
	private boolean drawTextBottom;
	private OnScannerCompletionListener scannerCompletionListener;
	/** true while the preview runs: frames are decoded only then. */
	private boolean previewing = false;

	public ScannerView(Context context)
	{
		this(context, null);
	}

	public ScannerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		setBackgroundColor(0xFF000000);
	}

	public void setDrawText(String text, boolean bottom)
	{
		this.drawText = text;
		this.drawTextBottom = bottom;
		invalidate();
	}

	public void setOnScannerCompletionListener(OnScannerCompletionListener listener)
	{
		this.scannerCompletionListener = listener;
	}

	public void onResume()
	{
		previewing = true;
	}

	public void onPause()
	{
		previewing = false;
	}

	public void restartPreviewAfterDelay(long delayMS)
	{
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				previewing = true;
			}
		}, delayMS);
	}

	/**
	 * Decodes one camera frame. A code found while the preview runs stops the preview and goes to
	 * the listener, as a camera scan would.
	 *
	 * @return true if a code was found and delivered
	 */
	public boolean decodeFrame(Bitmap frame)
	{
		if (!previewing || frame == null)
			return false;
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		Result result;
		try
		{
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		}
		catch (NotFoundException e)
		{
			return false;
		}
		previewing = false;
		if (scannerCompletionListener != null)
			scannerCompletionListener.onScannerCompletion(result, ResultParser.parseResult(result), frame);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (drawText != null)
		{
			float y = drawTextBottom ? getHeight() * 3 / 4f : getHeight() / 4f;
			canvas.drawText(drawText, getWidth() / 2f, y, textPaint);
		}
	}
}
