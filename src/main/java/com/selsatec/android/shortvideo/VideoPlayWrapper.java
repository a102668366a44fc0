/*
 * Plays a video into a SurfaceView and keeps the screen's progress bar, elapsed and total time
 * labels and a play icon in step with it, finding all views in the given Activity. The constructor
 * looks up the views and attaches one click listener to both the surface and the icon. play(path)
 * reads the video's size to rescale the surface, then reloads the MediaPlayer asynchronously and
 * starts it from the prepared callback. playStatus is the shared state that the click listener,
 * pause, resume, stop and playComplete read and write, and regreshUI maps it to the icon. Elapsed
 * time is counted by a Runnable re-posted every second on a Handler, not read from the player.
 */
package com.selsatec.android.shortvideo;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsatec.android.ToolKits;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.yunyan.chat.R;

import java.io.File;

public class VideoPlayWrapper
{
	private static String TAG = VideoPlayWrapper.class.getSimpleName();

	private Activity parentActivity = null;
	private String videoFilePath = null;
	
	// 运行状态控制
	private Handler progressRefreshHandler = null;
	private Runnable progressRefreshRunnable = null;
	/**
	 * Cleared by stop_progressRefresh and checked by the refresh Runnable before it re-posts
	 * itself.
	 */
	private boolean progressRefreshExcuting = false;
	
	enum PlayStatus
	{
		NONE, PLAYING, PAUSED
	}
	/**
	 * Starts at NONE, so the first click or resume goes through play with the stored
	 * videoFilePath.
	 */
	private PlayStatus playStatus = PlayStatus.NONE;
	
	private String videoName;
	private MediaPlayer mediaPlayer;
	/**
	 * Elapsed time in one-second ticks, reset to 0 by play; duration uses the same unit, and both
	 * are multiplied by 1000 for the progress bar.
	 */
	private int currentTime = 0;
	private int duration = 0;

	// ui控件
	private ProgressBar seekBar;
	private SurfaceView sv;
	private TextView viewCurrentPlayedTime;
	private TextView viewVideoDuration;
	private ImageView viewContinuePlayIcon;
	
	/**
	 * The Activity's layout must already be set: the views are looked up here, and a missing
	 * surface view would fail at addCallback.
	 */
	public VideoPlayWrapper(Activity parentActivity,String videoName)
	{
		this.parentActivity = parentActivity;
		this.videoName = videoName;
		
		initViews();
		initListeners();
	}
	
	private void initViews()
	{
		this.mediaPlayer = new MediaPlayer();
		// The total time comes from the video name alone, not from the file, and it drives both
		// the label and the bar's maximum.
		this.duration = SendVoiceHelper.getDurationFromVoiceFileName(videoName);

		this.seekBar = (ProgressBar) this.parentActivity.findViewById(R.id.common_short_video_player_ac_progressView);
		this.sv = (SurfaceView) this.parentActivity.findViewById(R.id.common_short_video_player_ac_videoView);
		this.viewCurrentPlayedTime = (TextView) this.parentActivity.findViewById(R.id.common_short_video_player_ac_currentPlayTimeView);
    	this.viewVideoDuration = (TextView) this.parentActivity.findViewById(R.id.common_short_video_player_ac_videoDurationView);
    	this.viewContinuePlayIcon = (ImageView) this.parentActivity.findViewById(R.id.common_short_video_player_ac_continuePlayImageView);
    	
    	// Registering the callback lets surfaceDestroyed call stop, which releases the player.
    	this.sv.getHolder().addCallback(callback);
    	this.sv.getHolder().setKeepScreenOn(true);

    	this.progressRefreshHandler = new Handler();
    	this.progressRefreshRunnable = new Runnable()
    	{
			public void run()
			{
				// Returning without re-posting ends the tick chain once playback is paused,
				// stopped or released.
				if (mediaPlayer == null || !mediaPlayer.isPlaying())
					return;
				
				currentTime ++;
				// 如果当前的播放时间已经超过总时长，不再刷新
				if(currentTime > duration)
					return;
				
				// 刷新播放时长显示
				viewCurrentPlayedTime.setText(ToolKits.durationFormatToString(currentTime));

				// 设置播放进度
				int progress = currentTime * 1000;
				seekBar.setProgress(progress);

				// Only re-posts while below the total, so the tick that reaches duration is the
				// last one.
				if (currentTime < duration)
				{
					if(!progressRefreshExcuting)
					{
						progressRefreshExcuting = false;
						progressRefreshHandler.postDelayed(progressRefreshRunnable, 1000);
					}
				}
			}
		};
	}
	
	private void initListeners()
	{	
		// 播放/暂停状态点击切换
		View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "【视频播放器】正在点击surfaceView，当前playStatus=" + playStatus);
				// A click starts playback from NONE, pauses from PLAYING and resumes from PAUSED.
				switch (playStatus)
				{
					case NONE:
					{
						if(videoFilePath!=null)
							play(videoFilePath);
						else
							Log.d(TAG, "【视频播放器】正在点击surfaceView，且playStatus=NONE，但videoFilePath==null，无法播放视频！");
						break;
					}
					case PLAYING:
					{
						pause();
						break;
					}
					case PAUSED:
					{
						resume();
						break;
					}
				}		
			}
		};
		
		this.sv.setOnClickListener(clickListener);
		this.viewContinuePlayIcon.setOnClickListener(clickListener);
	}
	
	/**
	 * 更新ui状态。
	 */
	private void regreshUI()
	{
		// The continue icon is visible whenever nothing is playing, including before the first
		// play and after completion.
		switch (playStatus)
		{
			case NONE:
			case PAUSED:
			{
				this.viewContinuePlayIcon.setVisibility(View.VISIBLE);
				break;
			}
			case PLAYING:
			{
				this.viewContinuePlayIcon.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * 播放控制之：完全停止。
	 * 停止进度刷新，并停止和释放mediaPlayer。
	 */
	public void stop()
	{
		// 先停止进度刷新ui的线程
		this.stop_progressRefresh();
		
		/* --  先释放流 start */
		if(this.mediaPlayer != null && this.mediaPlayer.isPlaying())
		{
			this.mediaPlayer.stop();
		}
			
		// Release is done apart from stop() so that a paused or prepared player that is not
		// playing is released too; the null makes the next play create a new instance.
		if(this.mediaPlayer != null)
		{
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		/* --  先释放流 end */
		
		this.playStatus = PlayStatus.NONE;
		// UI刷新，本次是恢复成了“播放按钮图标”了
		this.regreshUI();
	}

	/**
	 * 播放控制之：暂停播放。
	 */
	public void pause()
	{
		// Does nothing unless the player is actually playing, so playStatus and the refresh chain
		// stay as they were.
		if (this.mediaPlayer == null || !this.mediaPlayer.isPlaying())
			return;
		this.mediaPlayer.pause();
		this.playStatus = PlayStatus.PAUSED;
		// 停止进度刷新
		this.stop_progressRefresh();
		// UI刷新，本次是恢复成了“播放按钮图标”了
		this.regreshUI();
		
		Log.d(TAG,"【视频播放器】播放已被暂停。");
	}

	/**
	 * 播放控制之：恢复播放（从pause中恢复，或从头开始播放）。
	 */
	public void resume()
	{
		// 从pause中恢复
		if (this.playStatus == PlayStatus.PAUSED) 
		{
			// PAUSED is only set by pause on a live player, and stop resets the status to NONE, so
			// mediaPlayer is non-null here; currentTime continues from where it stopped.
			this.mediaPlayer.start();
			this.playStatus = PlayStatus.PLAYING;
			// 开始进度显示任务
			this.start_progressRefresh();
			
			Log.d(TAG,"【视频播放器】播放已被恢复。。");
		} 
		// 从头开始播放
		else
		{
			// NONE reloads the file from the start; the prepared callback refreshes the UI again
			// once playback begins.
			this.play(this.videoFilePath);
			Log.d(TAG,"【视频播放器】播放已重新开始。。。");
		}
		
		// UI刷新
		this.regreshUI();
	}

	/**
	 * 播放入口。
	 */
	public void play(String videoFilePath)
	{
		// 横屏视频时按屏幕尺寸等比缩放显示区域，避免拉伸
		this.videoFilePath = videoFilePath;
		
		if(videoFilePath!=null)
		{
			MediaMetadataRetriever retr = new MediaMetadataRetriever();
			try
			{
			retr.setDataSource(videoFilePath);
			int rotation = 0;
			// A missing rotation value leaves rotation at 0, while width and height are parsed
			// without a null check, so a missing value throws into the catch and the surface keeps
			// its layout.
			String data = retr.extractMetadata(24);
			if (data != null)
			{
				rotation = Integer.parseInt(data);
			}
			
			String width = retr.extractMetadata(18);
			String height = retr.extractMetadata(19);
			
			int Width = Integer.parseInt(width);
			int Height = Integer.parseInt(height);
			Log.w(TAG, "宽高:"+width + "####" + height);
			// A quarter-turn rotation swaps the dimensions: a 1920x1080 stream at rotation 90
			// becomes 1080x1920, which is not wider than high, so no rescale happens.
			if (rotation == 90 || rotation == 270)
			{
				int temp = Height;
				Height = Width;
				Width = temp;
			}
			if (Width > Height)
			{
				
				DisplayMetrics dm = new DisplayMetrics();
		        this.parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		        int screenWidth = dm.widthPixels;
		        int screenHeight = dm.heightPixels;
		        
				// The smaller ratio fits the video inside the screen: 1920x1080 on a 1080x2340
				// screen gives min(0.5625, 2.1667) = 0.5625, so the surface becomes 1080x607.
				float max = Math.min((float)screenWidth/(float)Width,(float)screenHeight/(float)Height);
				
				ViewGroup.LayoutParams layoutParams = this.sv.getLayoutParams();
				layoutParams.width = (int)(Width*max);
				layoutParams.height = (int)(Height*max);
				
				this.sv.setLayoutParams(layoutParams);
			}
			}
			catch (Exception e)
			{
				Log.w(TAG, "【视频播放器】[play]读取视频元数据失败，" + e.getMessage(), e);
			}
			finally
			{
				// Released in finally so the retriever is freed whether or not the metadata could
				// be read.
				try { retr.release(); } catch (Exception e) { Log.w(TAG, e); }
			}
		}
		
		try
		{
			// A null path makes the File constructor throw, which reaches the outer catch and ends
			// in playComplete(true).
			final File file = new File(this.videoFilePath);
			if (!file.exists())
			{
				Log.w(TAG, "【视频播放器】视频文件"+this.videoFilePath+"不存在!");
				throw new Exception("【视频播放器】[play]视频文件不存在，本次播放不能继续！(file=" + file.getAbsolutePath() + ")");
			}
			
			// 光play之前，先检测mediaPlayer是否正常实例化了
			if(this.mediaPlayer == null)
			{
				Log.w(TAG, "【视频播放器】[play]mediaPlayer居然=null，它不是在initViews里就实化好了吗？");
				this.mediaPlayer = new MediaPlayer();
			}
			// 已有实例时先重置，以便重新装载
			else
			{
				// reset returns an existing player to its idle state so setDataSource may be
				// called again.
				this.mediaPlayer.reset();
			}
			// 进度和播放时间恢复成初始状态
			this.seekBar.setProgress(0);
	    	this.currentTime = 0;
	    	
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setDataSource(file.getAbsolutePath());
			Log.i(TAG, "【视频播放器】[play]mediaPlayer开始装载视频文件\"" + file.getAbsolutePath() + "\"");
			/* MediaPlayer.prepare() 该方法是同步的,所以最好不要执行在主线程中,因为加载多媒体文件所消耗的时间是没有上限的,
			 * 你也不希望主线程被阻塞,MediaPlayer也提供了prepareAsync方法,这个方法可以后台实现加载操作,这是推荐操作方式... */
			this.mediaPlayer.prepareAsync();
			this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					try
					{
						Log.i(TAG, "【视频播放器】[play_onPrepared]mediaPlayer装载视频文件\"" + file.getAbsolutePath() + "\" 完成.");
						// The display is attached only after preparation, which needs the surface
						// to exist by then.
						mediaPlayer.setDisplay(sv.getHolder());
						Log.i(TAG, "【视频播放器】[play_onPrepared]mediaPlayer装载视频文件\"" + file.getAbsolutePath() + "\" 马上开始播放(起始位置0ms)...");
						mediaPlayer.start();
						// 更新播放状态
						playStatus = PlayStatus.PLAYING;
						// UI刷新
						regreshUI();
						// 在装载完成后，记得要播放到所指定的偏移量哦
						mediaPlayer.seekTo(0);
						
						// 进度条按毫秒计，所以时长要转成毫秒
						seekBar.setMax(duration * 1000);
						
						Log.i(TAG, "【视频播放器】>>>>>>>>>>> mediaPlayer.getDuration()=" + mediaPlayer.getDuration());
						
						/* mediaPlayer本次取到的duration时长值<=0时，无法再作播放时间控制，
						 * 于是在此直接按出错结束本次播放。 */
						if (mediaPlayer.getDuration() <= 0)
						{
							Log.e(TAG, "【视频播放器】[play_onPrepared]本次竟然mediaPlayer.getDuration()=" + mediaPlayer.getDuration()
									+ "！赶紧调用delayToPlayForErrorEtc()，不然视频就不往下播放了！");
							// 本次视频的播放中断后，先提前进行相应的重置处理（此时mediaPlayer内部的本次回调方法还没执行完毕呢）
							 playComplete(true);
							
							return;
						}
						// 将播放总时长显示到界面上
						viewVideoDuration.setText(ToolKits.durationFormatToString(duration));
						// 开始进度显示任务
						start_progressRefresh();
					}
					catch (Exception e)
					{
						Log.e(TAG, "【视频播放器】[play_onPrepared]出错了，", e);
						// 本次视频的播放中断后，先提前进行相应的重置处理（此时mediaPlayer内部的本次回调方法还没执行完毕呢）
						playComplete(true);
					}
				}
			});
			this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					try
					{
						Log.i(TAG, "【视频播放器】[play_onCompletion]视频文件\"" + file.getAbsolutePath() + "\" 播放完毕.");
						
						// 本次视频播放正常结束（因为onCompletion()回调本身即代表了正确播放结束）
						if (mediaPlayer != null)
						{
							mediaPlayer.stop();
						}
						// 本次视频播放结束后，更新本次播放状态以及UI相关状态等
						playComplete(false);
					}
					catch (Exception e)
					{
						Log.e(TAG, "【视频播放器】[play_onCompletion]出错了，", e);
						playComplete(true);
					}
				}
			});
			
			// 设置指定的监听回调，一旦在播放的时候出现问题，会执行相应的操作
			this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					Log.e(TAG, "【视频播放器】[play_onError]onError中的回调：播放出错，马上自动重播，what=" + what + ",extra=" + extra);
					// 本次视频的播放中断后，先提前进行相应的重置处理（此时mediaPlayer内部的本次回调方法还没执行完毕呢）
					playComplete(true);
					// Returning false leaves the error unhandled, so MediaPlayer also calls the
					// completion listener afterwards.
					return false;
				}
			});
		}
		catch (Exception e)
		{
			Log.e(TAG, "【视频播放器】[play]播放视频广告时发生了未知错误，" + e.getMessage(), e);
			// 播放出错时，先提前进行相应的重置处理
			playComplete(true);
		}
	}
	
	/**
	 * Resets status and UI but keeps the player; the next play resets and reuses that same
	 * instance.
	 */
	protected void playComplete(boolean error)
	{
		Log.d(TAG, "播放完成，到这里来了吗？？？withError=" + error);
		
		this.playStatus = PlayStatus.NONE;

		// 停止播放计时进度刷新
		this.stop_progressRefresh();
		
		// UI刷新，本次是恢复成了“播放按钮图标”了
		this.regreshUI();
		
		// 如果是错误的结束，则进度条就不置满
		if (!error)
			this.seekBar.setProgress(this.seekBar.getMax());
	}
	
	/**
	 * 停止定时器Runnable.
	 */
	public void stop_progressRefresh()
	{
		// removeCallbacks drops only the pending posts; a tick already running can still finish.
		progressRefreshHandler.removeCallbacks(progressRefreshRunnable);
		progressRefreshExcuting = false;
	}
	
	/**
	 * 启动定时器Runnable.
	 */
	public void start_progressRefresh()
	{
		// Clearing pending ticks first keeps only one refresh chain alive. The first tick runs
		// after one second.
		this.stop_progressRefresh();
		progressRefreshHandler.postDelayed(progressRefreshRunnable, 1000);
	}
	
	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			Log.i(TAG, "【视频播放器】[callback]SurfaceHolder 被销毁【3】!");
			// Releases the player and sets status to NONE, so a later click or resume goes through
			// play and builds a new player.
			stop();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			Log.i(TAG, "【视频播放器】[callback]SurfaceHolder 被创建【1】.");
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			Log.i(TAG, "【视频播放器】[callback]SurfaceHolder 大小被改变【2】.");
		}
	};
}
