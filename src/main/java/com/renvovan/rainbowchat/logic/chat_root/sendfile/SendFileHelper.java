/*
 * Lets the user pick a file to send, chooses a chat icon for it by extension, and uploads it in
 * chunks. openFileChooser starts the nested chooser activity, whose result intent carries a
 * one-element path list under "paths". processBigFileUpload asks the server about the file's MD5
 * on a background thread. It then either reports success at once or hands a chunked task to the
 * application's upload manager. One listener serves both paths: it updates the message's secondary
 * status and progress, and each callback pushes a (fileName, fileMd5, filePath) array to the
 * manager's file-status observer through notifyStatusChanged.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadTask;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observer;

/**
 * 发送文件：选择文件、按扩展名给出文件图标、分块上传大文件。
 */
public class SendFileHelper
{
	private static final String TAG = SendFileHelper.class.getSimpleName();

	/** 选择文件的请求码（结果中的"paths"为选中文件路径的列表） */
	public static final int REQUEST_CODE_CHOOSE_FILE = 1004;

	public static void openFileChooser(Activity activity)
	{
		// The result comes back to this activity's onActivityResult under
		// REQUEST_CODE_CHOOSE_FILE. Pressing back at the starting directory finishes the chooser
		// without setting any paths.
		activity.startActivityForResult(new Intent(activity, FileChooserActivity.class), REQUEST_CODE_CHOOSE_FILE);
	}

	/**
	 * Chooses an icon by the lower-cased extension. "Photo.JPG" becomes "photo.jpg" and matches
	 * the first pattern, so it gets the media icon. "report.pdf" gets the document icon. A null
	 * name, a name without a dot, or an unlisted extension such as "a.zip" gets the generic icon.
	 */
	public static int getFileIconDrawableId(String fileName)
	{
		String n = (fileName == null ? "" : fileName.toLowerCase());
		if(n.matches(".*\\.(jpg|jpeg|png|gif|bmp|mp3|amr|wav|mp4|3gp|avi|mov)$"))
			return R.drawable.chatting_file_icon_media;
		if(n.matches(".*\\.(txt|doc|docx|xls|xlsx|ppt|pptx|pdf)$"))
			return R.drawable.chatting_file_icon_doc;
		return R.drawable.chatting_file_icon_other;
	}

	/**
	 * 分块上传大文件（服务端已有时不重传、上传过一部分时续传），上传成功后通知观察者发出文件消息。
	 */
	public static void processBigFileUpload(final Context context, final String fileName, final String filePath, final String fileMd5
			, final Message entity, final Observer observerForFileUploadProcessOK)
	{
		// Shared by the early-failure path and the upload task. The message entity may be null, in
		// which case only the status observer hears about changes.
		final BigFileUploadTaskListener utl = new BigFileUploadTaskListener() {
			@Override
			public void onUploading(String fileName, String fileMd5, String filePath, int progress, int currentChunck, int chunkSize)
			{
				if(entity != null)
				{
					// While chunks go up, the secondary status is 2 and the stored progress
					// follows the value the task reports.
					entity.setSendStatusSecondary(2);
					entity.setSendStatusSecondaryProgress(progress);
				}
				notifyStatusChanged(context, fileName, fileMd5, filePath);
			}

			@Override
			public void onUploadSuccess(String fileName, String fileMd5, String filePath, int currentChunkNum, int chunkSize)
			{
				if(entity != null)
				{
					// Progress is set to 100 even when no chunk was sent, which is the case when
					// the server already had the file.
					entity.setSendStatusSecondaryProgress(100);
					entity.setSendStatusSecondary(3);
				}
				notifyStatusChanged(context, fileName, fileMd5, filePath);
				// Only success reaches the caller's observer. Errors show up only in the message
				// fields and through the status observer.
				if(observerForFileUploadProcessOK != null)
					observerForFileUploadProcessOK.update(null, null);
			}

			@Override
			public void onError(String fileName, String fileMd5, String filePath, int errorCode, int currentChunkNum, int chunkSize)
			{
				if(entity != null)
				{
					// Besides secondary status 4, a failure sets the primary send status to 2 and
					// resets the message id to "0".
					entity.setSendStatusSecondary(4);
					entity.setSendStatus(2);
					entity.setMessageId("0");
				}
				notifyStatusChanged(context, fileName, fileMd5, filePath);
			}

			@Override
			public void onPause(String fileName, String fileMd5, String filePath, int currentChunkNum, int chunkSize)
			{
			}
		};

		final BigFileUploadManager um = MyApplication.getInstance(context).getBigFileUploadManager();
		final RosterElementEntity1 localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// A missing manager, logged-in user or file argument fails at once through the same
		// onError path, with -1 for the code and chunk values. The caller therefore sees the same
		// failure state as for a server error.
		if(um == null || localUser == null || filePath == null || fileName == null || fileMd5 == null)
		{
			utl.onError(fileName, fileMd5, filePath, -1, -1, -1);
			return;
		}

		new AsyncTask<String, Integer, DataFromServer>() {
			@Override
			protected DataFromServer doInBackground(String... params)
			{
				// Runs off the main thread; the file's MD5 and the local user id are sent to the
				// server.
				return HttpRestHelper.queryBigFileInfoFromServer(fileMd5, localUser.getUserId(), 0);
			}

			@Override
			protected void onPostExecute(DataFromServer dfs)
			{
				// A null result, a failed call or an empty return value all end in onError without
				// ever reaching the upload manager.
				if(dfs == null || !dfs.isSuccess() || dfs.getReturnValue() == null)
				{
					utl.onError(fileName, fileMd5, filePath, -1, -1, -1);
					return;
				}
				// The return value is parsed, then its "data" field is parsed again, and "retCode"
				// is read from that inner object.
				JSONObject ret = HttpRestHelper.parseBigFileInfoFromServer(dfs.getReturnValue().toString());
				JSONObject data = HttpRestHelper.parseBigFileInfoFromServer(ret.getString("data"));
				String retCode = data.getString("retCode");
				// 服务端已有该文件：无需重传
				if("1".equals(retCode))
				{
					utl.onUploadSuccess(fileName, fileMd5, filePath, -1, -1);
					return;
				}
				BigFileUploadTask.Builder builder = new BigFileUploadTask.Builder();
				builder.setFileName(fileName);
				// The MD5 is used both as the task id and as the task's checksum field.
				builder.setId(fileMd5);
				builder.setUrl(MyApplication.BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT);
				builder.setFilePath(filePath);
				// For retCode "2" the task starts from the server's "chunkCount", passed through
				// CommonUtils.getIntValue with 1 as its second argument. Any other code except "1"
				// starts at chunk 1.
				builder.setChunck("2".equals(retCode) ? CommonUtils.getIntValue(data.getString("chunkCount"), 1) : 1);
				builder.setFileMd5(fileMd5);
				builder.setListener(utl);
				// From here the manager runs the upload and reports back only through utl.
				um.addUploadTask(builder.build());
			}
		}.execute();
	}

	/**
	 * Looks the manager up on each call instead of capturing it, so this also works on the
	 * early-failure path where the manager may be null.
	 */
	private static void notifyStatusChanged(Context context, String fileName, String fileMd5, String filePath)
	{
		BigFileUploadManager um = MyApplication.getInstance(context).getBigFileUploadManager();
		Observer o = (um == null ? null : um.getFileStatusChangedObserver());
		// The observer gets no Observable, only an array of name, MD5 and path, in that order.
		if(o != null)
			o.update(null, new Object[]{fileName, fileMd5, filePath});
	}

	/**
	 * 简单的文件选择界面：逐级浏览存储目录，点中文件即返回其路径。
	 */
	public static class FileChooserActivity extends ListActivity
	{
		/**
		 * Directory currently listed; onBackPressed walks up from it.
		 */
		private File currentDir;
		/**
		 * Sorted entries of currentDir. List positions index straight into this array, so it must
		 * always be replaced together with the adapter.
		 */
		private File[] files;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Browsing starts at the external storage root, which is also the level where back
			// leaves the chooser.
			show(Environment.getExternalStorageDirectory());
		}

		private void show(File dir)
		{
			currentDir = dir;
			File[] list = dir.listFiles();
			// listFiles returns null for unreadable directories; using an empty array then shows
			// an empty list instead of crashing.
			files = (list == null ? new File[0] : list);
			// File ordering compares pathnames, so entries within one directory come out in name
			// order.
			Arrays.sort(files);
			ArrayList<String> names = new ArrayList<String>();
			for(File f : files)
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			setTitle(dir.getAbsolutePath());
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		}

		@Override
		protected void onListItemClick(ListView l, View v, int position, long id)
		{
			// The position is valid because files and the adapter's names were built from the same
			// array in the same order.
			File f = files[position];
			if(f.isDirectory())
			{
				show(f);
				return;
			}
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(f.getAbsolutePath());
			// Always a one-element list holding the absolute path of the tapped file.
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
			finish();
		}

		@Override
		public void onBackPressed()
		{
			// At the starting directory, or at a root with no parent, back closes the chooser;
			// anywhere else it lists the parent.
			File parent = currentDir.getParentFile();
			if(parent != null && !currentDir.equals(Environment.getExternalStorageDirectory()))
				show(parent);
			else
				super.onBackPressed();
		}
	}
}
