/*
 * Plays short audio cues. Messages and reminders use the default notification sound. Voice
 * recording, sending and playback end each use one of three ToneGenerator tones. Calls loop the
 * default ringtone. One-shot MediaPlayer sounds release themselves on completion, while looping
 * ones are returned so the caller can stop and release them.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.provider.Settings;

/**
 * 提示音：新消息等用系统通知音，录音/发送/结束用短促的提示音，呼叫中用循环的系统铃声。
 */
public class PromtHelper
{
	public static void messagePromt(Context context)
	{
		play(context, Settings.System.DEFAULT_NOTIFICATION_URI, false);
	}

	public static void newFriendAddSucessPromt(Context context)
	{
		play(context, Settings.System.DEFAULT_NOTIFICATION_URI, false);
	}

	public static void tixintPromt(Context context)
	{
		play(context, Settings.System.DEFAULT_NOTIFICATION_URI, false);
	}

	public static void voiceRecordingPromt(Context context)
	{
		beep(ToneGenerator.TONE_PROP_BEEP);
	}

	public static void voiceSendPromt(Context context)
	{
		beep(ToneGenerator.TONE_PROP_ACK);
	}

	public static void playendPromt(Context context)
	{
		beep(ToneGenerator.TONE_PROP_PROMPT);
	}

	/** 视频呼叫中的铃声（循环播放，由调用者停止） */
	public static MediaPlayer callingPromt(Context context)
	{
		return play(context, Settings.System.DEFAULT_RINGTONE_URI, true);
	}

	/** 语音呼叫中的铃声（循环播放，由调用者停止） */
	public static MediaPlayer calling2Promt(Context context)
	{
		return play(context, Settings.System.DEFAULT_RINGTONE_URI, true);
	}

	/**
	 * Returns null when MediaPlayer.create cannot open the URI or when anything throws, so callers
	 * of the calling methods must handle null.
	 */
	private static MediaPlayer play(Context context, Uri uri, boolean loop)
	{
		try
		{
			MediaPlayer mp = MediaPlayer.create(context, uri);
			if(mp == null)
				return null;
			mp.setLooping(loop);
			// Only one-shot players release themselves, since a looping player never completes;
			// releasing a looping one is left to whoever holds it.
			if(!loop)
			{
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer p)
					{
						p.release();
					}
				});
			}
			mp.start();
			return mp;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static ToneGenerator toneGenerator;

	/**
	 * One ToneGenerator is created lazily and reused for every beep, on the notification stream at
	 * volume 80 of 100, with each tone lasting 150 ms. synchronized keeps two threads from
	 * creating it twice.
	 */
	private static synchronized void beep(int tone)
	{
		try
		{
			if(toneGenerator == null)
				toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
			toneGenerator.startTone(tone, 150);
		}
		catch (Exception e)
		{
			// 设备没有可用的音频输出时不提示
		}
	}
}
