/*
 * Drives the recording popup for adding or replacing a personal voice message, leaving view
 * lookup, closing and the actual upload to a subclass. start() resets and shows the recording UI
 * on the main thread, starts the recorder on a background thread into a temp_ file and arms a
 * 60-second limit timer. The popup ends in one of three ways: send stops the recorder, closes the
 * UI and passes the kept file to UploadPVoiceProcessor, which calls processUploadImpl; cancel
 * stops recording and deletes the file; the timer stops recording and asks whether to send or
 * discard. The old timer is stopped before a new one is armed, so at most one is pending.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.DelayedHandler;
import com.selsatec.android.VoiceRecorder;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.file.FileHelper;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;

/**
 * 个人语音留言添加/更换所弹出的录音框UI等逻辑。
 *
 */
public abstract class UploadPVoiceWrapper
{
	// TAG
	private static final String TAG = UploadPVoiceWrapper.class.getSimpleName();
	
	/** 父Activity */
	private Activity parentActivity = null;
	
	/** 主发送语音布局中的录音UI布局 */
	private ViewGroup layoutOfRecording = null;
	/** 录音状态UI上的音量大小被实时改变的光圈效果动画 */
	private Animation animLightEfect = null;
	/** 发送语音界面的音量大小大图 */
	private ImageView viewVolumn = null;
	/** 录音中的光圈动画背景图 */
	private ImageView viewLightEfect = null;
	/** 语音录音时长 */
	private TextView viewDuration = null;
	/** 「发送」布局 */
	private View layoutSend = null;
	/** 「取消」按钮 */
	private Button btnCancel = null;
	
	/** 提供录音功能的包装实例引用 */
	private VoiceRecorder voiceRecorderWrapper = null;
	/**  录音最大时长定时器，当达到特定值时系统会自动执行结束录音 */
	private DelayedHandler delayedHandler = null;
	
	/**
	 * 构造函数
	 * 
	 * @param parentActivity 父Activity
	 */
	public UploadPVoiceWrapper(Activity parentActivity)
	{
		// The init calls run in this order because initListeners attaches to views that initViews
		// looks up. findViewById is the subclass's implementation and runs here before the
		// subclass constructor body, so it must not depend on the subclass's own fields.
		this.parentActivity = parentActivity;
		
		initVoiceRecorderWrapper();
		initViews();
		initListeners();
		
		// 异步清理超过1小时的旧临时录音文件
		SendVoiceWrapper.tryClearOldFilesAsync(parentActivity, 3600000L, "temp_");
	}
	
	/**
	 * The recorder's callbacks push each captured volume and elapsed duration into viewVolumn and
	 * viewDuration, which initViews assigns only after this method; the anonymous class reads
	 * those fields when it is called, not when it is created.
	 */
	protected void initVoiceRecorderWrapper()
	{		
		this.voiceRecorderWrapper = new VoiceRecorder(parentActivity)
		{
			@Override
			protected void volumnCaptured(double volumn)
			{
				// 更新录音界面的音量显示
				SendVoiceWrapper.refreshVolumnAnimationToUI(viewVolumn, volumn);
			}
			
			@Override
			protected void durationChanged(long duration)
			{
				// 更新录音界面的录音时长显示
				SendVoiceWrapper.refreshDurationToUI(SendVoiceWrapper.duraionFormatter, viewDuration, duration);
			}
		};
	}
	
	/**
	 * Every view comes from the subclass's findViewById, so the popup layout must contain all of
	 * these IDs.
	 */
	protected void initViews()
	{
		// 录音布局的rootLayout
		layoutOfRecording = (ViewGroup) findViewById(R.id.main_more_profile_pvoice_recording_popup_llRecording);
		// 录音光圈背景图的动画
		animLightEfect = AnimationUtils.loadAnimation(parentActivity, R.anim.chatting_list_view_voice_recording_light_rotate);
		// 「发送」布局
		layoutSend = findViewById(R.id.main_more_profile_pvoice_recording_popup_llSend);
		// 音量振动图
		viewVolumn = (ImageView) findViewById(R.id.main_more_profile_pvoice_recording_popup_viewVolumn);
		// 录音动画背景光圈图
		viewLightEfect = (ImageView) findViewById(R.id.main_more_profile_pvoice_recording_popup_viewLightEfect);
		// 录音时长
		viewDuration = (TextView) findViewById(R.id.main_more_profile_pvoice_recording_popup_viewDuration);
		// 「放弃」按钮
		btnCancel = (Button) findViewById(R.id.main_more_profile_pvoice_recording_popup_btnCalcel);
	}
	
	protected void initListeners()
	{
		// 语音界面-「发送」按钮/布局
		layoutSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendVoice();
			}
		});
		
		// 语音界面-「放弃」按钮
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// True so that the recorder is stopped and its file deleted before the popup
				// closes.
				cancelRecording(true);
			}
		});
	}
	
	/**
	 * 停止录音并触发发送动作。
	 */
	public void sendVoice()
	{
		// 停止录音并取最终录音文件的保存路径
		String tempVoicePath = stop(false);

		// 关闭录音界面
		closeUI();

		// 发送语音
		sendVoiceImpl(tempVoicePath);
	}
	
	/**
	 * 录音文件路径有效时执行发送，否则提示用户。
	 * 
	 * @param tempVoicePath
	 */
	private void sendVoiceImpl(String tempVoicePath)
	{
		// The path is null when the recorder was not recording at stop time or when its stop
		// threw, see stopImpl.
		if(tempVoicePath != null)
		{
			// Duration is read after stopping; in this class only start() calls resetDuration, and
			// stop() zeroes only the on-screen text.
			new UploadPVoiceProcessor(parentActivity, tempVoicePath, this.voiceRecorderWrapper.getDuration()) {
				@Override
				protected void processUpload(String fileName) {
					// 把上传、更新数据库、发送事件等交给子类来实现，不同的业务有不同的实现
					processUploadImpl(fileName);
				}
			}.doSend();
		}
		// 对应tempVoicePath是null
		else
		{
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.main_more_profile_pvoice_upload_validpath), WidgetUtils.ToastType.WARN);
		}
	}
	
	/** 用户放弃录音 */
	private void cancelRecording(boolean needStopRecord)
	{
		// False is passed only from the time-limit dialog, where stop(false) has already run and
		// the file is left on disk.
		if(needStopRecord)
		{
			// 停止录音并销毁录音的临时文件
			stop(true);
		}

		// 关闭子面板
		closeUI();
	}
	
	/**
	 * Begins a new recording, first stopping any earlier one without deleting its file.
	 */
	public void start()
	{
		// onPreExecute and onPostExecute run on the main thread and touch views; only recorder
		// start-up runs in doInBackground.
		new AsyncTask<Object, Boolean, Boolean>()
		{
			// 开启子线程前的准备工作
			@Override
			protected void onPreExecute()
			{
				// 准备开启一个新的录音前，当然先要彻底停止前面正在进行中可能有的录音，同时还得重置时长记录为0哦（此处并不删除之前的录音文件）
				stopImpl(false);
				// 重置录音组件的时长为0
				voiceRecorderWrapper.resetDuration();
				// 更新录音界面-录音时长
				SendVoiceWrapper.refreshDurationToUI(SendVoiceWrapper.duraionFormatter, viewDuration, voiceRecorderWrapper.getDuration());
				// 显示录音中的UI和提示音
				showRecordingUI(true);
				// 开始录音时给用户提示
				PromtHelper.voiceRecordingPromt(parentActivity);

				// 开启录音最大时长定时器（也就是当达到1分钟时，详情见本类delayedHandler对象实现）
				startupMaxTimeDelayer();
			}
			
			// The file name is temp_ plus the current milliseconds, the same prefix passed to the
			// cleanup in the constructor.
			@Override
			protected Boolean doInBackground(Object... params)
			{
				try
				{
					// 生成录音存放的临时文件的绝对路径（临时取系统的毫秒时间戳作为文件区分依据）
					String tempVoicePath = UploadPVoiceHelper.getSendVoiceSavedDirHasSlash(parentActivity) + SendVoiceHelper.constructVoiceFileName("temp_"+System.currentTimeMillis());
					// 录音组件开始录音
					voiceRecorderWrapper.start(tempVoicePath);
					return true;
				}
				catch (Exception e)
				{
					// 可能没有录音权限什么的
					Log.e(TAG, "开启录音时出错了："+e.getMessage(), e);

					// Any exception becomes false, which onPostExecute turns into the failure
					// dialog.
					return false;
				}
			}
			
			@Override
			protected void onPostExecute(final Boolean result)
			{
				// Only an explicit false triggers the rollback; true leaves the recording running
				// under the timer.
				if(result != null && !result.booleanValue())
				{
					// 停止录音最大时长定时器
					stopMaxTimeDelayer();
		
					// 隐藏录音中的UI和提示音
					showRecordingUI(false);
		
					// Confirming stops with deletion, which removes whatever file the recorder may
					// hold, then closes the popup.
					new AlertDialog.Builder(parentActivity).setTitle(R.string.general_prompt)
						.setMessage(parentActivity.getString(R.string.main_more_profile_pvoice_upload_startfaild))
						.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton)
							{
								stop(true);
								// 关闭子面板
								closeUI();
							}
						})
						.show();
				}
			}
		}.execute();
	}
	
	/**
	 * 停止录音.
	 *
	 * @param returnNullIfWasForceStop 本参数指示停止录音后是否删除录音文件
	 * @return
	 */
	public String stop(boolean returnNullIfWasForceStop)
	{
		// Used by send, cancel and the time limit; the UI is hidden and the duration display is
		// zeroed even when nothing was recording.
		String tempVoicePath = stopImpl(returnNullIfWasForceStop);
		
		// 隐藏录音中的UI和提示音
		showRecordingUI(false);
		
		// 重置录音时长显示为0
		SendVoiceWrapper.refreshDurationToUI(SendVoiceWrapper.duraionFormatter, viewDuration, 0);
		
		return tempVoicePath;
	}
	
	/**
	 * 
	 * @param returnNullIfWasForceStop 本参数指示停止录音后是否删除录音文件
	 * @return
	 */
	private String stopImpl(boolean returnNullIfWasForceStop)
	{
		// 停止录音最大时长定时器
		stopMaxTimeDelayer();
		
		String tempVoicePath = null;

		// 如果组件正在录音中，那么录音组件必然管理着一个录音文件（这个文件至少也是空文件）
		if(this.voiceRecorderWrapper.isRecording())
		{
			try
			{
				tempVoicePath = this.voiceRecorderWrapper.stop();
				
				// When true, the file is deleted but its path is still returned; every caller in
				// this class that passes true ignores the return value.
				if(returnNullIfWasForceStop)
				{
					try
					{
						// A failed delete is only logged and does not change the result.
						FileHelper.deleteFile(tempVoicePath);
					}
					catch (Exception e)
					{
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "停止录音时出错了："+e.getMessage(), e);
				// Any exception while stopping yields null, which sendVoiceImpl reports with the
				// invalid-path toast.
				tempVoicePath = null;
			}
		}

		return tempVoicePath;
	}
	
	/**
	 * 本方法内的任务是控制录音状态中的UI展现。
	 * 
	 * @param show true表示显示为录音中的音量振动大图UI，否则隐藏
	 */
	private void showRecordingUI(boolean show)
	{		
		if(show)
		{
			// 启动声音波图的背景旋转动画
			viewLightEfect.startAnimation(animLightEfect);
			animLightEfect.setInterpolator(new LinearInterpolator());
			// 让"录音中"提示的布局显示出来
			layoutOfRecording.setVisibility(View.VISIBLE);
		}
		else
		{
			// 隐藏录音中的UI和提示音
			layoutOfRecording.setVisibility(View.GONE);
			// 停止声音波图的背景旋转动画
			viewLightEfect.clearAnimation();
			animLightEfect.setInterpolator(null);
		}
	}
	
	/**
	 * 开启录音最大时长定时器（也就是当达到1分钟时，详情见本类delayedHandler对象实现）.
	 */
	private void startupMaxTimeDelayer()
	{
		//  每次开启前，先判断是否已有定时器存在，有则先停掉它
		stopMaxTimeDelayer();
		
		// 语音录音，最大不能超过1分钟（根据业务实际对应的就是，点下录音按钮开始，录音时间放开1分钟后必须结束！！）
		delayedHandler = new DelayedHandler(1 * 1 * 60 * 1000){
			// Runs when the DelayedHandler armed with 1*1*60*1000 = 60000 ms fires; the recording
			// is stopped with its file kept before the dialog appears.
			@Override
			protected void fireRun()
			{
				// 停止录音(先结束录音，目的是先释放掉录音占用的资源，再展现提示框，尽可能避免用户产生第二次超长录音操作)
				final String tempVoicePath = UploadPVoiceWrapper.this.stop(false);
				
				// The path is held in a final local so that both buttons act on the same value.
				new AlertDialog.Builder(parentActivity).setTitle(R.string.general_prompt)
					.setMessage(parentActivity.getString(R.string.main_more_profile_pvoice_upload_timesolong_hint))
					.setPositiveButton(parentActivity.getString(R.string.main_more_profile_pvoice_upload_timesolong_send),
							new DialogInterface.OnClickListener(){
						// The captured path may be null if stopping failed, in which case
						// sendVoiceImpl shows the toast instead of uploading.
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// 关闭子面板
							closeUI();
							
							// 发送录音文件
							sendVoiceImpl(tempVoicePath);
						}
					}).setNegativeButton(R.string.general_cancel,
							new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// 关闭子面板并放弃本次录音（录音已停止，不再删除录音文件）
							closeUI();
							// cancelRecording(false) calls closeUI again, so closeUI runs twice on
							// this path and subclass implementations must tolerate that.
							cancelRecording(false);
						}
					}).show();
			}
		};
		
	}
	
	/**
	 * 停止录音最大时长定时器.
	 */
	private void stopMaxTimeDelayer()
	{
		// Nulling the field after stopping makes repeated calls harmless; stopImpl and
		// startupMaxTimeDelayer both call this.
		if(delayedHandler != null)
		{
			delayedHandler.stop();
			delayedHandler = null;
		}
	}
	
	/** 子UI面板必须实现该方法；在子UI面板被关闭时请务必调用本方法 */
	public abstract void closeUI();

	/**
	 * Called from the constructor through initViews, before any subclass field is initialised.
	 */
	protected abstract View findViewById(int id);
	/**
	 * Receives the file name that SendVoiceProcessor.beforeSend reported to
	 * UploadPVoiceProcessor's observer, not the raw path returned by stopImpl.
	 */
	protected abstract void processUploadImpl(String tempVoicePath);
}
