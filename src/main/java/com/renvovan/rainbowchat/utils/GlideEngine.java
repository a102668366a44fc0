/*
 * A Glide-backed image loader for the picture selector, handed out as one shared instance.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * 图片选择器(PictureSelector)使用的Glide图片加载引擎。
 */
public class GlideEngine implements ImageEngine
{
	private static GlideEngine instance;

	public static GlideEngine createGlideEngine()
	{
		// Created on the first call and reused afterwards.
		if(instance == null)
			instance = new GlideEngine();
		return instance;
	}

	@Override
	public void loadImage(Context context, String url, ImageView imageView)
	{
		Glide.with(context).load(url).into(imageView);
	}

	@Override
	public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback)
	{
		Glide.with(context).load(url).into(imageView);
	}

	@Override
	public void loadFolderImage(Context context, String url, ImageView imageView)
	{
		// Folder covers are decoded at 180x180 px and center-cropped, so a small view never holds
		// a full-size bitmap.
		Glide.with(context).load(url).override(180, 180).centerCrop().into(imageView);
	}

	/**
	 * Grid cells are decoded at 160x160 px, slightly smaller than folder covers.
	 */
	@Override
	public void loadGridImage(Context context, String url, ImageView imageView)
	{
		// 宽高越小列表越流畅
		Glide.with(context).load(url).override(160, 160).centerCrop().into(imageView);
	}
}
