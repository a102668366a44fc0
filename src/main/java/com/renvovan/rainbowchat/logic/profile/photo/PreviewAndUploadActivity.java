/*
 * Reuses the image viewer to preview a photo, showing its function bar without the save-to-gallery
 * button. On confirm, the image goes to PreviewAndSendActivity.decreaseAndRenameSize, and when
 * that returns true, the file name its observer reported is uploaded.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.os.Bundle;
import android.view.View;

import com.selsatec.android.widget.ImageViewActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a picked photo and, on confirm, uploads it as one of my profile photos.
 */
public class PreviewAndUploadActivity extends ImageViewActivity
{
	private String processedFileName = null;

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		super.initViews(savedInstanceState);
		getFunctionBarLayout().setVisibility(View.VISIBLE);
		mBtnSavePicToGalery.setVisibility(View.GONE);
	}

	@Override
	protected void fireOpr()
	{
		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg) {
				processedFileName = (String)arg;
			}};
		// The observer must have stored the processed name before decreaseAndRenameSize returns,
		// because processImageUpload reads processedFileName right after.
		if(PreviewAndSendActivity.decreaseAndRenameSize(this, mImageDataType, mImageDataSrc, mBmOriginalForView, 75, o))
			SendImageHelper.processImageUpload(this, processedFileName, null, true);
		else
			WidgetUtils.showToast(this, $$(R.string.chat_sendpic_preview_and_send_compressfailed), WidgetUtils.ToastType.WARN);
		// The screen closes in both cases, whether compression failed or the upload was started.
		this.finish();
	}
}
