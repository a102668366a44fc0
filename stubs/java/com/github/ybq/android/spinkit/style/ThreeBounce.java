// Stand-in for Android-SpinKit's ThreeBounce: three dots, growing and shrinking in turn.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class ThreeBounce extends Drawable implements Animatable
{
	private static final long PERIOD = 1400;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running;

	public ThreeBounce()
	{
		paint.setColor(0xFFFFFFFF);
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect b = getBounds();
		float r = Math.min(b.width() / 6f, b.height() / 2f);
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++)
		{
			// each dot is PERIOD/6 behind the one before it
			float phase = ((now + i * PERIOD / 6) % PERIOD) / (float)PERIOD;
			float scale = phase < 0.5f ? phase * 2 : 2 - phase * 2;
			canvas.drawCircle(b.left + r * (2 * i + 1), b.exactCenterY(), r * scale, paint);
		}
		if (running)
			invalidateSelf();
	}

	@Override
	public void start()
	{
		running = true;
		invalidateSelf();
	}

	@Override
	public void stop()
	{
		running = false;
	}

	@Override
	public boolean isRunning()
	{
		return running;
	}

	@Override
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}
