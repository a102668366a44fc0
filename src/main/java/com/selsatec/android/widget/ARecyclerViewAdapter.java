/*
 * Base RecyclerView adapter that holds the data list, an inflater, an item layout id and an
 * optional click listener. Subclasses supply createListData and create the view holders. A
 * subclass that overrides onBindViewHolder must call super to keep click forwarding. An observer
 * registered in the constructor calls dataSetChanged each time notifyDataSetChanged fires.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView的通用适配器基类：持有列表数据、列表项布局和点击监听器，数据改变后回调dataSetChanged()。
 */
public abstract class ARecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	protected Activity context;
	protected LayoutInflater layoutInflater;
	protected int itemResId;
	protected List<T> listData;
	protected OnItemClickListener onItemClickListener;

	public ARecyclerViewAdapter(Activity context, int itemResId, OnItemClickListener onItemClickListener)
	{
		this.context = context;
		this.itemResId = itemResId;
		this.onItemClickListener = onItemClickListener;
		this.layoutInflater = LayoutInflater.from(context);
		this.listData = createListData();
		if(this.listData == null)
			this.listData = new ArrayList<T>();
		// onChanged runs for notifyDataSetChanged only, not for item-range notifications.
		registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{
			@Override
			public void onChanged()
			{
				dataSetChanged();
			}
		});
	}

	protected abstract List<T> createListData();

	public void setListData(List<T> listData)
	{
		this.listData = listData;
	}

	@Override
	public int getItemCount()
	{
		return listData == null ? 0 : listData.size();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(onItemClickListener != null)
					onItemClickListener.OnClick(holder.getAdapterPosition());
			}
		});
	}

	/** 数据改变（notifyDataSetChanged）后调用 */
	protected void dataSetChanged()
	{
	}

	public interface OnItemClickListener
	{
		void OnClick(int position);
	}
}
