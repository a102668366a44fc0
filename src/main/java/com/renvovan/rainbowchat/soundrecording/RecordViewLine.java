package com.renvovan.rainbowchat.soundrecording;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * The moving sound line of the recording screens: every frame takes the current level (sound, 0..13, set by
 * the recorder) and draws the latest levels as bars from right to left.
 */
public class RecordViewLine extends View
{
	public static int sound = 0;
	private static final int FRAME_MS = 80;
	private static final int MAX_LEVEL = 13;
	// upper volume of each level, the bands the recording screens use
	private static final int[] LEVEL_TOPS = {200, 400, 800, 1600, 3200, 5000, 7000, 10000, 14000, 17000, 20000, 24000, 28000};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final LinkedList<Integer> levels = new LinkedList<>();
	private boolean running = false;
	private boolean paused = false;

	private final Runnable frame = new Runnable()
	{
		@Override
		public void run()
		{
			if(!running)
				return;
			if(!paused)
			{
				levels.addFirst(sound);
				invalidate();
			}
			postDelayed(this, FRAME_MS);
		}
	};

	public RecordViewLine(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(Color.parseColor("#1E88E5"));
	}

	public void startAnim()
	{
		if(running)
			return;
		running = true;
		post(frame);
	}

	public void stopAnim()
	{
		running = false;
		removeCallbacks(frame);
	}

	/**
	 * Sets the level from a raw recorder volume.
	 */
	public void setVolume(int volume)
	{
		int level = 0;
		while(level < LEVEL_TOPS.length && volume > LEVEL_TOPS[level])
			level++;
		sound = level;
	}

	public void onResume()
	{
		paused = false;
	}

	public void onPause()
	{
		paused = true;
	}

	public void clearDraw()
	{
		levels.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float step = 6 * getResources().getDisplayMetrics().density;
		int count = (int)(getWidth() / step) + 1;
		while(levels.size() > count)
			levels.removeLast();
		float mid = getHeight() / 2f;
		float x = getWidth() - step / 2;
		for(int level : levels)
		{
			float half = Math.max(1, mid * Math.min(level, MAX_LEVEL) / MAX_LEVEL);
			canvas.drawRect(x - step / 4, mid - half, x + step / 4, mid + half, paint);
			x -= step;
		}
	}
}
