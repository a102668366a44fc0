/*
 * Runs the checks that must pass before a recorded personal voice message can be uploaded, then
 * hands the result to a subclass. The constructor captures the context, recording path and
 * duration. doSend feeds them to SendVoiceProcessor.beforeSend, whose observer stores a file name
 * in processedFileName. Only when that check returns true does it play the send prompt and call
 * processUpload with the name.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.content.Context;

import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * 个人语音留言上传前处理过程的实现类。
 *
 */
public abstract class UploadPVoiceProcessor
{
	// TAG
	private static final String TAG = UploadPVoiceProcessor.class.getSimpleName();
	
	/** {@link Context}上下文引用 */
	private Context context = null;
	
	/** 录音结束产生的语音留存路径（此变量不为null表示当前已经录音完成） */
	private String tempVoicePath = null;
	/** 录音结束产生的语音文件时长（单位：毫秒） */
	private long duration = 0;
	
	/**
	 * Set only by the observer in doSend; it stays null if beforeSend never notifies it, and
	 * processUpload then receives null.
	 */
	private String processedFileName = null;
	
	public UploadPVoiceProcessor(Context context, String tempVoicePath, long duration)
	{
		this.context = context;
		
		this.tempVoicePath = tempVoicePath;
		this.duration = duration;
	}
	
	/**
	 * 开始被用户的发送操作触发.
	 * <p>
	 * 本方法主要采取分两步的方案：
	 * <br>
	 * 1) 先是执行一些确保语音可以正常上传的前置条件检查；
	 * <br>
	 * 2) 当前置条件全部满足后，就交给 {@link #processUpload(String)} 处理.
	 * <p>
	 * 此方法内可直接操作UI.
	 */
	public void doSend()
	{
		// 发送语音前的准备工作完成
		if(SendVoiceProcessor.beforeSend(context, tempVoicePath, duration, 1L, new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				processedFileName = (String)arg;
			}}))
		{
			// 开始执行发送前，给一个可给用户听见的提示，提醒用户发送操作已经开始
			PromtHelper.voiceSendPromt(context);
			
			// 准备工作一切就绪，可以真正执行发送动作了
			processUpload(this.processedFileName);
		}
	}
	
	/** 由子类实现具体的上传处理 */
	protected abstract void processUpload(String fileName);
}
