/*
 * Thin wrapper over Glide that shows placeholderResId while url loads and errorResId if loading
 * fails. A null url shows the error image with no request, and a null view does nothing.
 */
package com.selsatec.android.widget;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 简单的网络图片加载：交由Glide加载URL，加载中和失败时分别显示指定的图片资源。
 */
public class AsyncBitmapLoader2
{
	public static void loadBitmap(ImageView imageView, String url, int placeholderResId, int errorResId)
	{
		if(imageView == null)
			return;
		if(url == null)
		{
			imageView.setImageResource(errorResId);
			return;
		}
		Glide.with(imageView.getContext()).load(url).placeholder(placeholderResId).error(errorResId).into(imageView);
	}
}
