/*
 * Plays one voice file at a time through MediaPlayer. Each play call first stops any earlier
 * player, and completion or failure also ends in stop. stop clears the play flag and releases the
 * player. The output route is fixed at construction: the speaker uses the music stream and the
 * earpiece uses the voice-call stream.
 */
package com.selsatec.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 语音文件播放器。
 */
public class VoicePlayer
{
	private final static String TAG = VoicePlayer.class.getSimpleName();

	protected Context context;
	/** true表示用扬声器外放，否则用听筒 */
	protected boolean speakerOn;
	/** 调用者维护的播放中标识 */
	private boolean play = false;
	private MediaPlayer mediaPlayer = null;

	public VoicePlayer(Context context, boolean speakerOn)
	{
		this.context = context;
		this.speakerOn = speakerOn;
	}

	public boolean isPlay()
	{
		return play;
	}

	public void setPlay(boolean play)
	{
		this.play = play;
	}

	/**
	 * 播放指定的语音文件（会先停止正在进行的播放），播完后play标识复位。
	 */
	public void play(String filePath)
	{
		// Releases any earlier player so that only one file sounds at a time and its resources are
		// freed.
		stop();
		try
		{
			AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			if(am != null)
				am.setSpeakerphoneOn(speakerOn);
			mediaPlayer = new MediaPlayer();
			// The stream type is set before prepare, which it must be to take effect.
			mediaPlayer.setAudioStreamType(speakerOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					stop();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The flag is set only after start succeeds, so a failed play leaves it false.
			play = true;
		}
		catch (Exception e)
		{
			Log.w(TAG, "语音播放失败：" + filePath, e);
			stop();
		}
	}

	public void stop()
	{
		play = false;
		if(mediaPlayer != null)
		{
			try
			{
				// stop can throw if the player never reached a prepared or started state. The
				// release below still runs.
				mediaPlayer.stop();
			}
			catch (Exception e)
			{
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
