/*
 * Shows collected images in a grid of ImageViews 72dp tall. Glide loads each image from a local
 * file when it exists, otherwise from a download URL with an authorization header. A click reports
 * the item's adapter position to the LocationOnItemClickLisenter set by the caller. setListData
 * can swap the list at any time and redraws every item.
 */
package com.renvovan.rainbowchat.emoji.UI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.collectDB;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;

import java.io.File;
import java.util.List;

/**
 * 收藏的表情图片的网格适配器。
 */
public class CollectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Context context;
	private List<collectDB> listData;
	private LocationOnItemClickLisenter onItemClickLisenter;

	public CollectAdapter(Context context, List<collectDB> listData)
	{
		this.context = context;
		this.listData = listData;
	}

	public void setListData(List<collectDB> listData)
	{
		this.listData = listData;
		notifyDataSetChanged();
	}

	public void setOnItemClickLisenter(LocationOnItemClickLisenter onItemClickLisenter)
	{
		this.onItemClickLisenter = onItemClickLisenter;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ImageView view = new ImageView(context);
		// Converts 72dp to pixels, e.g. 72 × 3.0 = 216 px at density 3; the int cast drops any
		// fraction.
		int size = (int) (72 * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used.
		return new RecyclerView.ViewHolder(view) {};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		ImageView view = (ImageView) holder.itemView;
		String fileName = listData.get(position).getFile();
		// The directory path already ends in a slash, so the file name is appended directly.
		File local = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + fileName);
		// When there is no local copy, the image is fetched from the network with
		// MyApplication.AVATAR_TOKEN as the authorization header.
		if(local.exists())
			Glide.with(context).load(local).into(view);
		else
			Glide.with(context).load(new GlideUrl(SendImageHelper.getImageDownloadURL(context, fileName, false)
					, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build())).into(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// getAdapterPosition is read at click time, not at bind time, so the index stays
				// correct after items move; it can be RecyclerView.NO_POSITION during a layout
				// change.
				if(onItemClickLisenter != null)
					onItemClickLisenter.onItemClick(holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount()
	{
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return listData == null ? 0 : listData.size();
	}
}
