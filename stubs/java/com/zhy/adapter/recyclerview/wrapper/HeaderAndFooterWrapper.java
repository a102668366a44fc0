// Stand-in for base-rvadapter's HeaderAndFooterWrapper: wraps an adapter, adding header views before and footer views after its items.
package com.zhy.adapter.recyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Headers and footers are not made to span all columns of a grid or staggered layout in this stub,
 * unlike the library's wrapper, which gives them the full width.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private static final int BASE_ITEM_TYPE_HEADER = 100000;
	private static final int BASE_ITEM_TYPE_FOOTER = 200000;

	private final List<View> headerViews = new ArrayList<>();
	private final List<View> footViews = new ArrayList<>();
	private final RecyclerView.Adapter innerAdapter;

	public HeaderAndFooterWrapper(RecyclerView.Adapter adapter)
	{
		innerAdapter = adapter;
	}

	public void addHeaderView(View view)
	{
		headerViews.add(view);
	}

	public void addFootView(View view)
	{
		footViews.add(view);
	}

	private int getRealItemCount()
	{
		return innerAdapter.getItemCount();
	}

	@Override
	public int getItemViewType(int position)
	{
		if (position < headerViews.size())
			return BASE_ITEM_TYPE_HEADER + position;
		int real = position - headerViews.size();
		if (real >= getRealItemCount())
			return BASE_ITEM_TYPE_FOOTER + real - getRealItemCount();
		return innerAdapter.getItemViewType(real);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View fixed = null;
		if (viewType >= BASE_ITEM_TYPE_FOOTER && viewType - BASE_ITEM_TYPE_FOOTER < footViews.size())
			fixed = footViews.get(viewType - BASE_ITEM_TYPE_FOOTER);
		else if (viewType >= BASE_ITEM_TYPE_HEADER && viewType - BASE_ITEM_TYPE_HEADER < headerViews.size())
			fixed = headerViews.get(viewType - BASE_ITEM_TYPE_HEADER);
		if (fixed != null)
			return new RecyclerView.ViewHolder(fixed){};
		return innerAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		int real = position - headerViews.size();
		if (position >= headerViews.size() && real < getRealItemCount())
			innerAdapter.onBindViewHolder(holder, real);
	}

	@Override
	public int getItemCount()
	{
		return headerViews.size() + getRealItemCount() + footViews.size();
	}
}
