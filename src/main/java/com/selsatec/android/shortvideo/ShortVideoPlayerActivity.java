/*
 * Plays a short video from either a local file path or a remote URL that is first downloaded to a
 * local directory. initDataFromIntent must run before initViews, because the VideoPlayWrapper
 * built there takes videoName from the intent. refreshToView picks the source branch, and both
 * branches end in playVideoFromFile. That method plays from mVideoFileSavedPath, the same path the
 * save-to-album button uses. If the video belongs to an unread incoming chat message, playing it
 * marks that message read locally, in the cached history and on the server.
 */
package com.selsatec.android.shortvideo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.IntentFactory;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.yunyan.chat.R;

import java.util.ArrayList;
import java.util.List;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 视频播放专用界面，支持视频从“本地视频文件”及“远程视频url”这2种数据源加载之后进行播放。
 *
 * 【使用说明】
 * 可象正常Activity一样使用。
 * 
 * 页面传参用法：
 * 1) 数据源参数通过Intent传入，由 {@link IntentFactory#parseShortVideoPlayerActivityIntent} 解析；
 * 2) 支持的数据源类型见 {@link VideoDataType}。
 *
 */
public class ShortVideoPlayerActivity extends DataLoadableActivity
{
	private static final String TAG = ShortVideoPlayerActivity.class.getSimpleName();
	private Context context;
	/** 待加载的视频数据来源的类型，{@link VideoDataType}中定义. */
	protected int mVideoDataType = VideoDataType.FILE_PATH;
	/** 待加载的视频数据来源。{@link #mVideoDataType} */
	protected String mVideoDataSrc = null;
	/** 待加载的视频数据（下载时）要保存的本地目录. */
	protected String mSavedDir = null;
	/** 待加载的视频数据（下载时）要保存的本地视频名称. */
	protected String videoName = null;
	/**
	 * Chat message the video belongs to, possibly null; used only to record and send read state.
	 */
	private Message message = null;
	/** 待加载的视频数据（本地文件时AND远程视频文件下载完后保存的本地文件路径）. 
	 * 【注意】：无论哪种类型的视频源，最终都从该路径播放，保存到相册时也使用该路径 */	
	protected String mVideoFileSavedPath = null;
	
	/** 内容视频控件的逻辑封装 */
	private VideoPlayWrapper videoPlayWrapper = null;
	/** 播放的视频控件的需要（文）显示时所需要的父容器 */
	protected ViewGroup layoutVideoView = null;
	/** 无视频可播放时的提示界面封装 */
	protected NoVideoWrapper noVideoWrapper = null;
	/** 关闭控制器和页面的按钮。*/
	protected Button btnClose = null;
	protected ImageView iv_videodown = null;
	/**
	 * 关闭界面，并做相关的销毁工作。
	 */
	@Override
	public void finish()
	{
		//## 该界面被主动销毁后，要主动停止正在播放的对象
		videoPlayWrapper.stop();
		super.finish();
	}

	@Override
	protected void initDataFromIntent()
	{
		// Positional contract with the intent parser: 0 type, 1 source, 2 save directory, 3 file
		// name, 4 message; a change in that order breaks these casts.
		ArrayList<Object> objs = IntentFactory.parseShortVideoPlayerActivityIntent(this.getIntent());
		this.mVideoDataType = (Integer)objs.get(0);
		this.mVideoDataSrc = (String)objs.get(1);
		this.mSavedDir = (String)objs.get(2);
		this.videoName = (String)objs.get(3);
		this.message = (Message)objs.get(4);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 设定界面的布局模板
		this.setContentView(R.layout.common_short_video_player_activity);
		context = this;
		this.setLoadDataOnCreate(true);

		// 内容显示区域
        layoutVideoView = (ViewGroup) this.findViewById(R.id.common_short_video_player_ac_viewVideoFL);
        // 关闭按钮
        btnClose = (Button)this.findViewById(R.id.common_short_video_player_ac_closeBtn);
        iv_videodown = (ImageView) this.findViewById(R.id.iv_videodown);

        // 视频播放逻辑封装
        videoPlayWrapper = new VideoPlayWrapper(this, videoName)
        {
			// The flag is treated as a failure signal here: when true the error hint is shown and
			// the local file is deleted, and the path is nulled so the save button ignores later
			// clicks.
			@Override
			protected void playComplete(boolean playComplete)
			{
				super.playComplete(playComplete);
				
				if(playComplete)
				{
					shitHintForException("视频播放出错，请稍后再试！");
					
					if(mVideoFileSavedPath != null)
					{
						// 确保出异常后本地的文件是被删除了的
						ToolKits.deleteSingleFile(mVideoFileSavedPath);
						
						mVideoFileSavedPath = null;
					}
				}
			}
		};

		// Built after setContentView because its constructor looks up views in this layout.
		noVideoWrapper = new NoVideoWrapper(this);

	}

	@Override
	protected void initListeners()
	{
		// “关闭”页面的按钮事件监听器
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShortVideoPlayerActivity.this.finish();
			}
		});
		// 保存视频到相册
		iv_videodown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null until a local file is known: set at once for FILE_PATH, for URL only after
				// the download succeeds, and reset after a playback failure; clicks meanwhile do
				// nothing.
				if (mVideoFileSavedPath != null) {
					if (ToolKits.saveVideoToAlbum(ShortVideoPlayerActivity.this, mVideoFileSavedPath)) {
						Toast.makeText(context, context.getString(R.string.save_successfully_code), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, context.getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		// 按说不应调用到这里来，因为实际上视频的加载不使用本APK的同步数据加载机制
		return null; 
	}

	/**
	 * The argument is ignored; everything comes from the intent fields, and only a null source is
	 * rejected, so an empty string passes this check.
	 */
	@Override
	protected void refreshToView(Object dataFromServer)
	{
		//// 不为null报表示程序成功取到了数据
		boolean videoDataValide = mVideoDataSrc != null ;
		if(!videoDataValide)
		{
			shitHintForException("参数错误，无法播放！");
			return;
		}
		
		// OutOfMemoryError is not an Exception, hence its own catch; failures inside the
		// asynchronous download happen later and are handled in the task's callbacks instead.
		try
		{
			// An unknown type matches no case, so nothing changes on screen.
			switch (mVideoDataType)
			{
				// 视频数据来自本地文件时
				case VideoDataType.FILE_PATH:
				{
					//【注意】本地“视频文件类资源”可直接播放，但为了后面在本界面中实现视频保存，所以
					// 我这里也要求也要将本地文件路径保存到mVideoFileSavedPath变量中
					mVideoFileSavedPath = mVideoDataSrc;
					// A local file is played in place; nothing is copied or downloaded.
					playVideoFromFile();
					break;
				}
				// 视频数据来自网络url时
				case VideoDataType.URL:
				{
					// Download runs in the background with mSavedDir as the target directory;
					// playback starts from onPostExecute_onSucess.
					new VideoDownloadAsyncTask(this, mVideoDataSrc, mSavedDir).execute();
					break;
				}
			}
		}
		catch (OutOfMemoryError oom)
		{
			Log.e(TAG, oom.getMessage(), oom);
			shitHintForException("内存不足，请重启程序后再试。");
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
			shitHintForException("需要打开的视频数据不正确，请关闭后再试！");
		}
	}
	
	/**
	 * 视频播放的数据源类型。
	 *
	 */
	public interface VideoDataType
	{
		/** 视频数据类型的常量：来自"本地视频文件"。*/
		public static final int FILE_PATH = 0;
		/** 视频数据类型的常量：来自"远程视频url"。*/
		public static final int URL = 2; 
	}

	/**
	 * Throws to its callers, which turn any failure into an error hint. The read-state branch runs
	 * only for an incoming message of type 1 whose read date is still 0. It updates the LitePal
	 * row keyed by local user id, "##" and fingerprint, so user 42 and fingerprint "abc" give
	 * "42##abc". It also updates the sender's cached history and sends the server receipt.
	 */
	private void playVideoFromFile() throws Exception {
		//同步信息：未读的收到的视频消息，播放时标记为已读
		if (message != null && !message.isOutgoing() && message.getType() == 1 && message.getReaddate() == 0) {

			List<MessageDB> user = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + message.getFingerPrintOfProtocal()).find(MessageDB.class);
			if (user != null && user.size() > 0) {
				// Only the first matching row is updated, written back by its id.
				user.get(0).setReaddate(System.currentTimeMillis());
				user.get(0).update(user.get(0).getId());
			}

			ArrayList<Message> chatingHistory = MyApplication.getInstances().getIMClientManager().getMessagesProvider().getMessages(this, message.getSenderId(), 1).getDataList();
			if(null != chatingHistory  && chatingHistory.size() > 0){
				for(Message me:chatingHistory){
					// Every cached entry with the same fingerprint gets a read date, not just the
					// first.
					if(me.getFingerPrintOfProtocal().equals(message.getFingerPrintOfProtocal())){
						me.setReaddate(System.currentTimeMillis());
					}
				}
			}

			startUpdataReadMessage(message);
		}
		// Needed because NoVideoWrapper hides this container on show and never restores it.
		layoutVideoView.setVisibility(View.VISIBLE);
		noVideoWrapper.setVisible(false);
		videoPlayWrapper.play(mVideoFileSavedPath);
	}
	
	/**
	 * 异常出现时向用户显示出错提示.
	 * @param errMsg 提示信息
	 */
	protected void shitHintForException(String errMsg)
	{
		// The download flag is false, so the progress bar and the save icon disappear along with
		// any error hint.
		noVideoWrapper.setVisible(true, false).setIcon(R.drawable.common_short_video_player_error_icon).setText(errMsg);
	}

	/**
	 * 视频播放所依赖的网络下载支持类.
	 *
	 */
	private class VideoDownloadAsyncTask extends HttpFileDownloadHelper.DownloadAsyncRoot
	{
		public VideoDownloadAsyncTask(Context context, String remoteUrl, String localSaveDir)
		{
			super(context, remoteUrl, localSaveDir);
		}

		@Override
		protected void onPreExecute()
		{
			Log.d(TAG, "【查看视频界面】马上开始从网络加载视频"+mVideoDataSrc+"。。。。");

			// The save icon appears during download, but clicks do nothing until
			// mVideoFileSavedPath is set.
			noVideoWrapper.setVisible(true, true).setIcon(R.drawable.null_pic).setText("视频加载中 ...");
		}
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			// Only the first value of each progress update is used.
			noVideoWrapper.setProgress(progress[0]);
		}
		@Override
		protected void onPostExecute_onSucess(String savedFilePath)
		{
			Log.i(TAG, "【查看视频界面】从网络加载视频"+mVideoDataSrc+"成功完成！【OK】");

			// This callback runs outside refreshToView's try, so failures from playVideoFromFile
			// must be caught here.
			try
			{
				// 保存文件路径给播放及保存到相册功能使用
				mVideoFileSavedPath = savedFilePath;

				playVideoFromFile();
			}
			catch(Exception e)
			{
				Log.e(TAG, "【查看视频界面】从网络加载视频时失败：videoDataSrc="+mVideoDataSrc+", mSavedDir="+mSavedDir+"：", e);
				shitHintForException("视频已失效或被移除，载入失败");
			}
		}
		@Override
		protected void onPostExecute_onException(Exception playException)
		{
			Log.w(TAG, "【查看视频界面】从网络加载视频"+mVideoDataSrc+"发生了异常，原因："+playException.getMessage(), playException);
			shitHintForException("视频已失效或被移除，载入失败");
		}
	}

	/**
	 * 向服务端发送该消息的已读回执.
	 */
	public void startUpdataReadMessage(Message message) {
		if(null != message) {
			String searchfingerPrint = message.getFingerPrintOfProtocal();
			JSONObject readjson = new JSONObject();
			try {
				// putOpt skips a null value, so a null fingerprint leaves msgFngs out of the
				// content.
				readjson.putOpt("msgFngs",searchfingerPrint);
			} catch (JSONException e) {
			}

			MsgIO msgio = new MsgIO();
			// The receipt goes from the local user to the message's sender, carrying command 23,
			// chat type 7 and a freshly generated fingerprint of its own.
			msgio.setCmd(23);
			msgio.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
			msgio.setTo(message.getSenderId() );
			msgio.setFinger(Protocal.genFingerPrint());
			msgio.setChatType(7);
			msgio.setContent(readjson.toString());
			try {
				// The MsgIO is serialised with Gson and reparsed into a JSONObject for emit; the
				// ack timeout is 120 * 1000 = 120000 ms, the callback is empty, and send failures
				// are only logged.
				MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, new JSONObject(new Gson().toJson(msgio)), new AckWithTimeOut(120 * 1000L) {
					@Override
					public void call(Object... args) {

					}
				});
			} catch (Exception e) {
				Log.e(TAG,e.getMessage());
			}
		}
	}
}
