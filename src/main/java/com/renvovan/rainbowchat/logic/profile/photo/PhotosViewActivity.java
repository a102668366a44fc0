/*
 * Lists a user's profile photos. The intent yields the uid and a management flag, an AsyncTask
 * fetches the list from the server, and fileNames turns the reply into file names that back a
 * ListView. Each row is a 300-px-high ImageView whose picture an AsyncBitmapLoader fetches from
 * the URL given by UploadPhotoHelper.getPhotoDownloadURL. Tapping a row opens the single-photo
 * view with the row position, uid, flag and file name.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 某用户的个人照片（参数见IntentFactory.createPhotosViewActivityIntent）：从服务端读取照片列表，
 * 逐张显示，点击查看大图；没有照片时显示提示。
 */
public class PhotosViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_res_view);
		// Element 0 must be the uid String and element 1 the Boolean flag; otherwise the casts
		// throw ClassCastException.
		ArrayList params = IntentFactory.parsePhotosViewActivityIntent(getIntent());
		final String uid = (String)params.get(0);
		final boolean canMgr = (Boolean)params.get(1);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.user_photos_title);
		findViewById(R.id.ll_finish).setOnClickListener(v -> finish());
		final AsyncBitmapLoader loader = new AsyncBitmapLoader(UploadPhotoHelper.getSendPhotoSavedDirHasSlash(this), 1024);
		new AsyncTask<Object, Integer, DataFromServer>()
		{
			@Override
			protected DataFromServer doInBackground(Object... p)
			{
				return HttpRestHelper.queryPhotosOrVoicesListFromServer(uid, 0);
			}

			@Override
			protected void onPostExecute(DataFromServer dfs)
			{
				final ArrayList<String> names = fileNames(PhotosViewActivity.this, dfs, R.string.user_photos_empty);
				ListView list = findViewById(R.id.profile_res_listView);
				list.setAdapter(new ArrayAdapter<String>(PhotosViewActivity.this, 0, names)
				{
					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						// convertView is ignored, so every row gets a new ImageView that shows the
						// placeholder until a bitmap is set.
						ImageView iv = new ImageView(getContext());
						iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
						iv.setImageResource(R.drawable.common_default_img_no_border_50dp_3x);
						Bitmap bm = loader.loadBitmap(iv, UploadPhotoHelper.getPhotoDownloadURL(getContext(), names.get(position)), names.get(position)
								, (imageView, bitmap) -> imageView.setImageBitmap(bitmap), 300, 300);
						// When loadBitmap returns a bitmap it is shown at once; otherwise only the
						// callback passed above sets the picture.
						if(bm != null)
							iv.setImageBitmap(bm);
						return iv;
					}
				});
				list.setOnItemClickListener((parent, view, position, id) -> startActivity(IntentFactory.createViewPhotoActivityIntent(
						PhotosViewActivity.this, position, null, uid, canMgr, names.get(position), null)));
			}
		}.execute();
	}

	/**
	 * 服务端返回的个人照片或语音列表（形如[[文件名,...],...]）中的文件名；列表为空时显示提示文字。
	 */
	public static ArrayList<String> fileNames(Activity activity, DataFromServer dfs, int emptyTextResId)
	{
		ArrayList<String> names = new ArrayList<String>();
		// A missing or failed reply returns an empty list without showing the empty-text hint.
		if(dfs == null || !dfs.isSuccess())
			return names;
		// Each row is a JSON array whose first element is taken as the file name, e.g.
		// [["a.jpg",...],["b.jpg",...]] gives [a.jpg, b.jpg].
		Vector<Vector> rows = new Gson().fromJson((String)dfs.getReturnValue(), new TypeToken<Vector<Vector>>() {}.getType());
		for(Vector v : rows)
			names.add((String)v.get(0));
		if(names.isEmpty())
		{
			// The calling activity's layout must contain tv_content; otherwise setText throws
			// NullPointerException.
			TextView empty = activity.findViewById(R.id.tv_content);
			empty.setText(emptyTextResId);
			empty.setVisibility(View.VISIBLE);
		}
		return names;
	}
}
