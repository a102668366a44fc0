/*
 * Reads from the starting Intent what to show and where to fetch it, builds the whole layout in
 * code, then loads the image once. Loading first tries a local file or a content Uri. If that
 * yields nothing and both a download URL and a save directory were passed, it hands the job to
 * AsyncBitmapLoader, which may return a bitmap at once or call back later. Every bitmap reaching
 * the screen goes through showBitmap, keeping mBmOriginalForView equal to what the save button
 * writes to the gallery. Subclasses show the function bar and override fireOpr to act on the image
 * and the typed text.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.BitmapHelper;

import java.io.File;
import java.io.InputStream;

/**
 * 图片查看界面：显示一张图片（本地文件、Uri或网络URL），可保存到相册；底部的功能栏（默认隐藏）
 * 带说明文字输入框和确认按钮，确认时调用fireOpr()，由子类实现具体操作（如发送、上传）。
 */
public class ImageViewActivity extends ActivityRoot
{
	/**
	 * Values for the __imageDataType__ extra. Only the file-path and Uri types are decoded
	 * locally; the URL type, like a failed local load, depends on the __downloadUrl__ and
	 * __saveDir__ extras.
	 */
	public final static int IMAGE_DATA_TYPE_FILE_PATH = 0;
	public final static int IMAGE_DATA_TYPE_URI = 1;
	public final static int IMAGE_DATA_TYPE_URL = 2;

	protected int mImageDataType = IMAGE_DATA_TYPE_FILE_PATH;
	protected String mImageDataSrc = null;
	/**
	 * Extra strings copied from the Intent; this class does not read them, but subclasses can.
	 */
	protected String mExData1, mExData2, mExData3, mExData4, mExData5, mExData6;
	/** 当前显示的原图 */
	protected Bitmap mBmOriginalForView = null;
	/** "保存到相册"按钮 */
	protected Button mBtnSavePicToGalery = null;

	/**
	 * Both are -1 when the Intent omits them; decodeFile only downsamples when both are positive.
	 */
	private int maxWidth, maxHeight;
	private String remarks, downloadUrl, saveDir;
	private ImageView imageView = null;
	private LinearLayout functionBarLayout = null;
	private EditText etAddComments = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mImageDataType = getIntent().getIntExtra("__imageDataType__", IMAGE_DATA_TYPE_FILE_PATH);
		mImageDataSrc = getIntent().getStringExtra("__imageDataSrc__");
		maxWidth = getIntent().getIntExtra("__maxWidth__", -1);
		maxHeight = getIntent().getIntExtra("__maxHeight__", -1);
		mExData1 = getIntent().getStringExtra("__exData1__");
		mExData2 = getIntent().getStringExtra("__exData2__");
		mExData3 = getIntent().getStringExtra("__exData3__");
		mExData4 = getIntent().getStringExtra("__exData4__");
		mExData5 = getIntent().getStringExtra("__exData5__");
		mExData6 = getIntent().getStringExtra("__exData6__");
		remarks = getIntent().getStringExtra("__remarks__");
		downloadUrl = getIntent().getStringExtra("__downloadUrl__");
		saveDir = getIntent().getStringExtra("__saveDir__");
		// The views must exist before loadImage, because showBitmap and the downloader both write
		// into imageView.
		initViews(savedInstanceState);
		loadImage();
	}

	protected void initViews(Bundle savedInstanceState)
	{
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		CustomeTitleBar titleBar = new CustomeTitleBar(this);
		titleBar.setId(View.generateViewId());
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 gives the image all the vertical space left by the title bar, the
		// remarks, the save button and the function bar.
		root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		TextView remarksView = new TextView(this);
		remarksView.setText(remarks);
		// An empty or missing remarks extra hides the text view, so it takes no space.
		remarksView.setVisibility(TextUtils.isEmpty(remarks) ? View.GONE : View.VISIBLE);
		root.addView(remarksView);

		mBtnSavePicToGalery = new Button(this);
		mBtnSavePicToGalery.setText(R.string.general_save);
		mBtnSavePicToGalery.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				savePicToGalery();
			}
		});
		root.addView(mBtnSavePicToGalery);

		functionBarLayout = new LinearLayout(this);
		functionBarLayout.setVisibility(View.GONE);
		etAddComments = new EditText(this);
		functionBarLayout.addView(etAddComments, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button btnOk = new Button(this);
		btnOk.setText(R.string.general_ok);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fireOpr();
			}
		});
		functionBarLayout.addView(btnOk);
		root.addView(functionBarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The bar is built in code and has no layout id, so the generated id is what gets stored
		// in the inherited customeTitleBarResId.
		customeTitleBarResId = titleBar.getId();
		setContentView(root);
	}

	private void loadImage()
	{
		Bitmap bmp = null;
		try
		{
			// The exists check sends a missing file to the download fallback instead of trying to
			// decode it.
			if(mImageDataType == IMAGE_DATA_TYPE_FILE_PATH && mImageDataSrc != null && new File(mImageDataSrc).exists())
				bmp = decodeFile(mImageDataSrc);
			else if(mImageDataType == IMAGE_DATA_TYPE_URI)
			{
				// A null or unparsable source, or a failed open, throws here and is caught below.
				// That leaves bmp null, so the download fallback runs.
				InputStream in = getContentResolver().openInputStream(Uri.parse(mImageDataSrc));
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			}
		}
		catch (Exception e)
		{
			bmp = null;
		}
		if(bmp != null)
			showBitmap(bmp);
		else if(downloadUrl != null && saveDir != null)
		{
			// The cache file name comes from the URL's file_name query parameter, else from its
			// last path segment. For example, a URL ending in /img/a.jpg with no such parameter is
			// cached as a.jpg.
			String fileName = Uri.parse(downloadUrl).getQueryParameter("file_name");
			if(fileName == null)
				fileName = Uri.parse(downloadUrl).getLastPathSegment();
			// The loader gets the larger of the two limits, so when the Intent omits both it
			// receives -1.
			Bitmap cached = new AsyncBitmapLoader(saveDir + "/", Math.max(maxWidth, maxHeight)).loadBitmap(imageView, downloadUrl, fileName
					, new AsyncBitmapLoader.ImageCallBack()
			{
				@Override
				public void imageLoad(ImageView iv, Bitmap bitmap)
				{
					showBitmap(bitmap);
				}

				@Override
				public void imageLoadFaild(ImageView iv)
				{
					WidgetUtils.showToast(ImageViewActivity.this, $$(R.string.general_faild), WidgetUtils.ToastType.WARN);
				}
			});
			// A non-null return is shown at once; otherwise the image appears only through the
			// callback above.
			if(cached != null)
				showBitmap(cached);
		}
	}

	private Bitmap decodeFile(String path)
	{
		// With both limits positive, the file is loaded with a sample size that BitmapHelper
		// computes from the file and the limits; otherwise the full-size image is decoded.
		if(maxWidth > 0 && maxHeight > 0)
			return BitmapHelper.loadLocalBitmap(path, BitmapHelper.computeSampleSize2(path, maxWidth, maxHeight));
		return BitmapFactory.decodeFile(path);
	}

	private void showBitmap(Bitmap bmp)
	{
		// Keeps the bitmap for savePicToGalery, which has nothing to save until some load
		// succeeds.
		mBmOriginalForView = bmp;
		imageView.setImageBitmap(bmp);
	}

	private void savePicToGalery()
	{
		if(mBmOriginalForView == null)
			return;
		// The current time in milliseconds becomes the image title. A null uri from insertImage
		// means the save failed, and selects the failure text and the warning toast.
		String uri = MediaStore.Images.Media.insertImage(getContentResolver(), mBmOriginalForView, String.valueOf(System.currentTimeMillis()), null);
		WidgetUtils.showToast(this, $$(uri != null ? R.string.general_save_success : R.string.general_faild)
				, uri != null ? WidgetUtils.ToastType.OK : WidgetUtils.ToastType.WARN);
	}

	/** 底部功能栏（含说明文字输入框和确认按钮），默认隐藏 */
	protected View getFunctionBarLayout()
	{
		return functionBarLayout;
	}

	/** 功能栏中的说明文字输入框 */
	protected EditText getEt_add_comments()
	{
		return etAddComments;
	}

	/** 功能栏中的确认按钮被点击时执行的操作，由子类实现 */
	protected void fireOpr()
	{
	}
}
