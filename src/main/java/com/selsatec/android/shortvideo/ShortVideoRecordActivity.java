/*
 * Records a short video with the legacy Camera and MediaRecorder APIs into a directory passed in
 * the launching intent, then returns the file path, duration and a max-time flag as the activity
 * result. Once the preview surface exists, the camera is opened and previewing. The record button
 * calls startRecording, which unlocks the camera and hands it to a freshly configured
 * MediaRecorder. A second tap, or the recorder's ten-second limit, calls completeRecording, which
 * stops the recorder, relocks and releases the camera, and finishes. isRecording, mCamera,
 * mediaRecorder and currentVideoFilePath are the shared state that every path reads and clears.
 */
package com.selsatec.android.shortvideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.file.FileHelper;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.yunyan.chat.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShortVideoRecordActivity extends BaseActivity {
	// ** 相关变量声明 START *************************************************************************************************************************
	// **
	/** 日志TAG */
	private static final String TAG = "ShortVideoRecordActivity";
	/** 视频保存目录 */
	private String saveDirFromIntent = null;
	/** 是否正在进行视频录制 */
	private boolean isRecording = false;
	/** 开始录制时间戳 */
	private long startRecordingTimestamp = 0;
	/** 摄像头ID，默认使用后置摄像头 */
	private int type = 0;
	/** 当前视频保存路径 */
	private String currentVideoFilePath;
	// **
	// ** 相关变量声明 END ***************************************************************************************************************************

	// **  System Components Start ******************************************************************************************************************
	// **
	private SurfaceView surfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Null whenever the camera has been released; initCamera and releaseCamera are the only places
	 * that set it.
	 */
	private Camera mCamera;
	/**
	 * A new instance is made for each recording and set back to null once it is stopped or fails
	 * to start.
	 */
	private MediaRecorder mediaRecorder;
	// **
	// **  System Components End ********************************************************************************************************************

	// **  UI Components Start **********************************************************************************************************************
	// **
	private ImageView mRecordControl;
	private Chronometer mRecordTime;
	private TextView mMaxTimeHint;
	private ImageView mRecordingAnim;
	private ImageView mReversal;
	private Button mCloseBtn;
	// **
	// **  UI Components End ************************************************************************************************************************

	 // ** 视频录制相关重要方法重写 Start ***************************************************************************************************************
	// **
	/**
	 * 错误监听事件捕获
	 */
	private MediaRecorder.OnErrorListener OnErrorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			// The recorder is reset, then the recording is cancelled and its file discarded.
			try {
				if (mr != null) {
					mr.reset();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			// With true, the partial file is deleted; when isRecording is false this call only
			// logs.
			cancelRecordingNoConfirm(true);
		}
	};

	/**
	 * 视频预览回调监听事件，需要初始化相机并设置新的显示界面
	 */
	private SurfaceHolder.Callback mSurfaceCallBack = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// 初始化摄像头，设置SurfaceHolder
			initCamera(type);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Returns early when there is no surface; otherwise the size change is ignored,
			// because preview was already started in surfaceCreated.
			if (mSurfaceHolder.getSurface() == null) {
				return;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Stops any running recording and deletes its file before the camera goes away, since
			// the recorder cannot outlive the surface it draws to.
			cancelRecordingNoConfirm(true);
			releaseCamera();
		}
	};

	/**
	 * MediaRecorder Info监听回调事件
	 */
	private MediaRecorder.OnInfoListener mMediaRecorderOnInfoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				Log.v(TAG, "【视频录制】到达了最大录制时长（10000ms）");
				// Passes the fixed limit set in configMediaRecorder rather than a measured time,
				// so the reported duration is exactly 10000.
				completeRecording(true, 10000L);
			}
		}
	};
	// **
	// ** 视频录制相关重要方法重写 End *****************************************************************************************************************

	// **  Activity生命周期方法重写 Start ***********************************************************************************************************
	// **
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取界面传来的参数：保存目录
		saveDirFromIntent = getIntent().getStringExtra("__saveDir__");

		//########################### 关键设置 START #################
		setContentView(R.layout.common_short_video_record_activity);
		//########################### 关键设置 END ###################

		// 如果没有设置保存目录，则直接给出错误提示并出错返回
		if(saveDirFromIntent == null) {
			// The OK button calls super.finish to skip the override's confirmation. initView and
			// initListeners still run below while the dialog shows.
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.general_prompt))
					.setMessage(getResources().getString(R.string.short_video_dir_not_prepared))
					.setPositiveButton(getResources().getString(R.string.general_ok)
							, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									ShortVideoRecordActivity.super.finish();
								}
							}).show();
		}

		initView();
		initListeners();
	}

	/**
	 * 初始化界面组件
	 */
	private void initView(){
		surfaceView = (SurfaceView) findViewById(R.id.common_short_video_record_ac_record_surfaceView);
		mRecordControl = (ImageView) findViewById(R.id.common_short_video_record_ac_record_control);
		mRecordTime = (Chronometer) findViewById(R.id.common_short_video_record_ac_record_time);
		mMaxTimeHint = (TextView) findViewById(R.id.common_short_video_record_ac_record_maxtime);
		mRecordingAnim = (ImageView) findViewById(R.id.common_short_video_record_ac_record_anim);
		mReversal = (ImageView) findViewById(R.id.common_short_video_record_ac_record_change);
		mCloseBtn = (Button)findViewById(R.id.common_short_video_record_ac_record_closeBtn);

		//surfaceHolder相关，用于预览视频
		mSurfaceHolder = surfaceView.getHolder();
		// Push-buffer type is required on older platforms for camera preview surfaces.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Fixes the surface buffer at 320x280 whatever size the view is laid out at.
		mSurfaceHolder.setFixedSize(320, 280);

		mSurfaceHolder.setKeepScreenOn(true);
		mSurfaceHolder.addCallback(mSurfaceCallBack);
	}
	/**
	 * 监听事件初始化
	 */
	private void initListeners(){
		// 监听开始录制、停止录制事
		ToolKits.fastClickChecked(mRecordControl, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏摄像头切换按钮
				mReversal.setVisibility(View.GONE);

				// The switch button is hidden on every tap before this check, so the camera can no
				// longer be changed once recording has been toggled.
				if (v.getId() == R.id.common_short_video_record_ac_record_control) {
					if (!isRecording) {
						// 开始录制
						startRecording();
					} else {
						// 结束录制
						completeRecording(false, -1);
					}
				}
			}
		});

		// 监听关闭事件
		ToolKits.fastClickChecked(mCloseBtn, new View.OnClickListener() {
			public void onClick(View v) {
				ShortVideoRecordActivity.this.finish();
			}
		});
		//监听 ”摄像头切换“ 事件
		ToolKits.fastClickChecked(mReversal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between camera ids 0 and 1 and reopens. initCamera releases the current
				// camera first, because only one client may hold it.
				if (type == 0){
					type = 1;
					initCamera(type);
				} else {
					type = 0;
					initCamera(type);
				}
			}
		});
	}
	// **
	// **  Activity生命周期方法重写 End *************************************************************************************************************
	// **  视频录制相关功能方法 Start ****************************************************************************************************************
	// **
	/**
	 * 打开指定摄像头并开始预览
	 */
	private void initCamera(int type) {
		try {
			// A camera still held, for example from a switch, must be released before another can
			// be opened.
			if(mCamera != null) {
				releaseCamera();
			}
			mCamera = Camera.open(type);
			if (mCamera == null) {
				Toast.makeText(this, "未能获取到相机！", Toast.LENGTH_SHORT).show();
			} else {
				// The preview display must be attached before startPreview. Any exception here is
				// only logged, so mCamera may stay non-null without a running preview.
				mCamera.setPreviewDisplay(mSurfaceHolder);
				configCameraParams();
				mCamera.startPreview();
			}
		} catch (Exception e) {
			Log.w(TAG, "【视频录制】Error initCamera: " + e.getMessage(), e);
		}
	}
	/**
	 * 相机参数的初始化设置
	 */
	private void configCameraParams() {
		Camera.Parameters parameters = mCamera.getParameters();
		// Any orientation other than landscape is treated as portrait, and the preview is rotated
		// 90 degrees to match.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			parameters.set("orientation", "portrait");
			mCamera.setDisplayOrientation(90);
		} else {
			parameters.set("orientation", "landscape");
			mCamera.setDisplayOrientation(0);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous video focus is set only when the device lists it, because an unsupported mode
		// makes setParameters fail.
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			parameters.setRecordingHint(true);
			configVideoStabilization(parameters);
		}
		// Nothing set on parameters takes effect until this call.
		mCamera.setParameters(parameters);
	}
	/**
	 * 在支持的情况下开启视频防抖.
	 * @param parameters
	 *            配置
	 */
	private void configVideoStabilization(Camera.Parameters parameters) {
		if (parameters.isVideoStabilizationSupported()) {
			parameters.setVideoStabilization(true);
		}
	}
	/**
	 * 配置视频录制
	 */
	private void configMediaRecorder(){
		// The calls below follow MediaRecorder's required order: camera and sources first, then
		// output format, then encoders and sizes, and output file last before prepare.
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		mediaRecorder.setCamera(mCamera);
		mediaRecorder.setOnErrorListener(OnErrorListener);
		// 视频录制回调，检测最大时长事件
		mediaRecorder.setOnInfoListener(mMediaRecorderOnInfoListener);
		// Reaching this limit fires MEDIA_RECORDER_INFO_MAX_DURATION_REACHED in
		// mMediaRecorderOnInfoListener.
		mediaRecorder.setMaxDuration(10000);
		mediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		// 音频源采用mic
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 视频图像采集方式为摄像头
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// 视频输出格式为默认格式
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		// 音频格式为aac
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// 视频格式为H264
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

		CamcorderProfile mProfile;
		try {
			// Uses the 480P profile when available, else the lowest one; a throw from either
			// lookup also falls back to the lowest.
			if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
				mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
			} else {
				mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
			}
		} catch (Exception ex) {
			Log.w(TAG, "【视频录制】此手机不支持QUALITY_480P录制，为保兼容性将使用最低质量进行录制。", ex);
			mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
		}
		Log.i(TAG, "【视频录制】预定义录制参数中，mProfile.videoFrameWidth=" + mProfile.videoFrameWidth + ", mProfile.videoFrameHeight=" + mProfile.videoFrameHeight);
		// 音频编码比特率
		mediaRecorder.setAudioEncodingBitRate(44100);
		// The profile is used only to choose between two fixed rates. A 2.5 Mbps profile exceeds
		// 2097152 and gets 2097152. A 1.5 Mbps profile, or any lower one, gets 1048576.
		if (mProfile.videoBitRate > 2 * 1024 * 1024) {
			// 设置录制视频文件的比特文件
			mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
		} else {
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		}
		// 每秒帧数
		mediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);

		// Camera 0 is tagged 90 degrees and the other camera 270, so players show both upright in
		// portrait.
		if (type == 0){
			mediaRecorder.setOrientationHint(90);
		} else {
			// 反向竖屏
			mediaRecorder.setOrientationHint(270);
		}
		//以上指的是采集端(当前用户)的摄像头采集的图像方向，定死竖屏即可

		mediaRecorder.setVideoSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);//分别率

		// Must be set before prepare in startRecord.
		mediaRecorder.setOutputFile(currentVideoFilePath);
	}

	/**
	 * 相机暂停（停止录制和预览，释放相机资源） 当录制视频结束、或者调用SurfaceView.Callback.surfaceDestroyed
	 * 时，调用此方法。
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			// Clears any preview callback so no frame is delivered to a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 开始录制视频
	 * 
	 * @return true表示启动录制成功，否则表示启动失败
	 */
	private boolean startRecord() {
		try {
			// MediaRecorder can only use a camera this process has unlocked; it is locked again
			// after stopping or on failure.
			mCamera.unlock();
			// 配置MediaRecorder相关信息
			configMediaRecorder();

			mediaRecorder.prepare();
			mediaRecorder.start();

			return true;
		} catch (Exception e) {
			Log.w(TAG, e);
			// Releases a half-set-up recorder and relocks the camera so preview keeps working; the
			// caller then shows an error and exits.
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			try {
				if (mCamera != null)
					mCamera.lock();
			} catch (Exception ex) {
				Log.w(TAG, ex);
			}
			return false;
		}
	}

	/**
	 * 停止录制视频
	 */
	private void stopRecord() {
		// Cleared first so an error raised while stopping does not re-enter
		// cancelRecordingNoConfirm through OnErrorListener.
		mediaRecorder.setOnErrorListener(null);
		mediaRecorder.setPreviewDisplay(null);
		try {
			// stop throws when no valid data was recorded. finally still frees the recorder, and
			// the exception reaches the caller's catch, which deletes the file.
			mediaRecorder.stop();
		} finally {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * 刷新界面录制视频按钮的显示
	 */
	private void refreshControlUI(){
		if (isRecording) {
			long curTimeP;
			// On devices whose manufacturer string is exactly "Google", the chronometer base is
			// set one second later than now; elsewhere it starts at now.
			if (Build.MANUFACTURER.equals("Google")) {
				curTimeP = SystemClock.elapsedRealtime() + 1000;
			} else {
				curTimeP = SystemClock.elapsedRealtime();
			}
			mRecordTime.setBase(curTimeP);
			mRecordTime.start();
			mRecordControl.setImageResource(R.drawable.common_short_video_recordvideo_stop);
			// 防止录制开始时，快速点击事件
			mRecordControl.setEnabled(false);

			// The cast relies on this drawable resource being an animation list.
			mRecordingAnim.setImageResource(R.drawable.common_short_video_recording_animation);
			AnimationDrawable anim = (AnimationDrawable) mRecordingAnim
					.getDrawable();
			anim.start();
			// Re-enables the button after 1000 ms on the UI thread, so a quick second tap cannot
			// stop a recording that has just begun.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mRecordControl.setEnabled(true);
				}
			}, 1000);

		} else {
			mRecordTime.stop();

			mRecordControl.setImageResource(R.drawable.common_short_video_recordvideo_start);
			mRecordingAnim.setImageResource(R.drawable.common_short_video_recordvideo_start_amination_normal);
		}
	}
	/**
	 * 正式开始录制视频
	 */
	public void startRecording() {	
		// The directory string is joined without a separator, so it must end with one for the file
		// to land inside it.
		currentVideoFilePath = saveDirFromIntent + getTempVideoName();
		
		File tempPath = new File(saveDirFromIntent);
		if(!tempPath.exists()) {
			tempPath.mkdirs();
		}
		
		// On failure the activity exits through super.finish, so isRecording stays false and no
		// confirmation is asked.
		boolean success = startRecord();
		if(!success) {
			new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.general_prompt))
            .setMessage("视频录制启动时出错了，请稍后再试！")
            .setPositiveButton(getResources().getString(R.string.general_ok)
					, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	ShortVideoRecordActivity.super.finish();
                }
            }).show();
			
			return;
		}
		
		isRecording = true;
		// 开始计时
		startRecordingTimestamp = System.currentTimeMillis();
		// 刷新UI

		refreshControlUI();
	}
	/**
	 * 完成录制
	 * @param reachedMaxRecordTime ture表示本次是因为到达了最大录制时长导致的正常完成，否则表示是用户手动停止的
	 * @param realReachedDuration 实际结束录制时间时长（毫秒单位），如果非到达最大时长自动停止，那就传-1即可
	 */
	public void completeRecording(boolean reachedMaxRecordTime, long realReachedDuration) {
		// Computed before cancelRecordingNoConfirm resets startRecordingTimestamp to 0. For
		// example, with -1 and a tap 4200 ms after start, duration is 4200; the max-time path
		// passes 10000.
		long duration = realReachedDuration == -1? (System.currentTimeMillis() - startRecordingTimestamp) : realReachedDuration;
		// 停止录制（结束视频录制、摄像头资源释放、UI刷新）
		cancelRecordingNoConfirm(false);
		// The path is null only when stopping failed in cancelRecordingNoConfirm, which deletes
		// the file; the caller then gets RESULT_CANCELED and no data.
		if (currentVideoFilePath == null) {
			setResult(RESULT_CANCELED);
			super.finish();
			return;
		}
		Log.i(TAG, "【视频录制】视频录制完成(时长:" + duration + "ms)，保存路径是：" + currentVideoFilePath);
		// 结束当前所有查看界面
		Intent it = new Intent();
		it.putExtra("path", currentVideoFilePath);
		it.putExtra("duration", duration);
		it.putExtra("reachedMaxRecordTime", reachedMaxRecordTime);
		setResult(RESULT_OK ,it);
		super.finish();
	}
	
	/**
	 * 直接取消录制:除错误提示外，无其它确认提示框，直接完成取消后续操作
	 * @param deleteFile true表示在舍弃录制时同时删除录制过程中产生的视频文件，否则文件仍会被保存（停止录制失败时文件无效，仍会被删除）
	 */
	public void cancelRecordingNoConfirm(boolean deleteFile){
		// Stop, relock, release: the camera must be relocked after the recorder had it unlocked,
		// before it can be released.
		if (isRecording) {
			Log.d(TAG, "【视频录制】当前正在录制中，cancelRecording时需先停止录制相关逻辑。。。");
			
			try {
				// 结束录制（停止录制）
				stopRecord();
				startRecordingTimestamp = 0;
				mCamera.lock();
				releaseCamera();
				isRecording = false;
				refreshControlUI();

				// 取消录制时删除文件哦
				if(deleteFile) {
					if(currentVideoFilePath != null)
						FileHelper.deleteFile(currentVideoFilePath);
				}
			} catch (Exception ex) {
				Log.w(TAG, "【视频录制】cancelRecording时发生异常，原因：" + ex.getMessage(), ex);
				// On any failure the camera is still relocked and released, the state is reset,
				// and the file is deleted whatever deleteFile says, because a failed stop leaves
				// an unusable file.
				try {
					if (mCamera != null)
						mCamera.lock();
				} catch (Exception e) {
					Log.w(TAG, e);
				}
				releaseCamera();
				isRecording = false;
				refreshControlUI();
				if(currentVideoFilePath != null)
					FileHelper.deleteFile(currentVideoFilePath);
				currentVideoFilePath = null;
			}
		} else {
			Log.d(TAG, "【视频录制】当前未在录制中，cancelRecording时直接通出当前界面即可。");
		}
	}

	/**
	 * The close button and back navigation come here; the dialog callbacks call super.finish to
	 * exit without asking again.
	 */
	@Override
	public void finish() {
		// 已录制时，则需要取消录制操作，此处提示用户是否放弃
		if(isRecording) {
			new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.general_prompt))
            .setMessage(getString(R.string.short_video_content5))
            .setPositiveButton(getResources().getString(R.string.general_ok)
					, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Deletes the partial recording, so confirming discards the video rather than
                	// returning it.
                	cancelRecordingNoConfirm(true);
                	ShortVideoRecordActivity.super.finish();
                }
            }).setNegativeButton(getResources().getString(R.string.general_cancel)
					, null).show();
		} else {
			super.finish();
		}
	}

	private String getTempVideoName(){
		// Names have one-second resolution as shortvideo_yyyyMMdd_HHmmss.mp4, so two recordings
		// started in the same second would use the same file.
		return "shortvideo_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
	}
}
