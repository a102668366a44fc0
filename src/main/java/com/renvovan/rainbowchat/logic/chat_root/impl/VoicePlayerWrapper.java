/*
 * Plays one voice message at a time through a single reused MediaPlayer. playVoice prefers a local
 * file in the send-voice directory and falls back to a download URL. Which message is playing is
 * kept by the subclass through the abstract getter and setter. playVoice does not set that state
 * itself; the caller records it with setPlayingStatus. Completion, stopVoice and release clear it
 * and refresh the chat list.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;

import java.io.File;

/**
 * 聊天列表中语音消息的播放封装：播放本地已有的语音文件，没有时从服务端下载地址播放。
 */
public abstract class VoicePlayerWrapper
{
	private static final String TAG = VoicePlayerWrapper.class.getSimpleName();

	private Context context;
	private AbstractChattingListAdapter adapter;
	public MediaPlayer voicePlayer = null;

	public VoicePlayerWrapper(Context context, AbstractChattingListAdapter adapter)
	{
		this.context = context;
		this.adapter = adapter;
	}

	protected abstract Message getCurrentVoicePlayingCME();

	protected abstract void setCurrentVoicePlayingCME(Message message);

	public boolean isEntityVoicePlaying(Message entity)
	{
		// Compares by reference, so only the same Message instance counts as playing, not an equal
		// copy.
		return entity != null && entity == getCurrentVoicePlayingCME();
	}

	public void setPlayingStatus(Message entity, boolean notify)
	{
		setCurrentVoicePlayingCME(entity);
		if(notify)
			adapter.notifyDataSetChangedNotSelectLastLine();
	}

	public void clearPlayingStatus(boolean notify)
	{
		setCurrentVoicePlayingCME(null);
		if(notify)
			adapter.notifyDataSetChangedNotSelectLastLine();
	}

	/**
	 * 播放语音消息（消息正文即语音文件名）。
	 *
	 * @return true表示已开始播放
	 */
	public boolean playVoice(Message entity, boolean needDump)
	{
		// The message text holds the voice file name; null means there is nothing to play.
		String fileName = entity.getText();
		if(fileName == null)
			return false;
		try
		{
			String dir = SendVoiceHelper.getSendVoiceSavedDirHasSlash(context);
			// A null directory skips the local lookup and goes straight to the download URL.
			File local = (dir == null ? null : new File(dir + fileName));
			String source = (local != null && local.exists()) ? local.getAbsolutePath()
					: SendVoiceHelper.getVoiceDownloadURL(context, fileName, needDump);
			if(source == null)
				return false;
			if(voicePlayer == null)
				voicePlayer = new MediaPlayer();
			// reset() returns a reused player to the idle state, which setDataSource requires
			// after an earlier playback.
			voicePlayer.reset();
			voicePlayer.setDataSource(source);
			voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					clearPlayingStatus(true);
				}
			});
			// prepare() is synchronous, so with a remote URL the call waits until the stream is
			// ready.
			voicePlayer.prepare();
			voicePlayer.start();
			return true;
		}
		catch (Exception e)
		{
			Log.w(TAG, "语音播放失败：" + e.getMessage());
			return false;
		}
	}

	public void stopVoice()
	{
		try
		{
			if(voicePlayer != null && voicePlayer.isPlaying())
				voicePlayer.stop();
		}
		catch (Exception e)
		{
			Log.w(TAG, e.getMessage());
		}
		// Status is cleared and the list refreshed even when nothing was playing.
		clearPlayingStatus(true);
	}

	public void release()
	{
		stopVoice();
		if(voicePlayer != null)
		{
			voicePlayer.release();
			// Nulling the field makes the next playVoice create a fresh player instead of touching
			// a released one.
			voicePlayer = null;
		}
	}
}
