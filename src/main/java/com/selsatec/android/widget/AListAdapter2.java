/*
 * Base ListView adapter that holds a data list, an inflater and an item layout id for the getView
 * of a subclass. Data comes from createListData or setListData. The adapter never calls
 * notifyDataSetChanged itself.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView的通用适配器基类：持有列表数据和列表项布局，子类实现getView()。
 */
public abstract class AListAdapter2<T> extends BaseAdapter
{
	protected Activity context;
	protected LayoutInflater layoutInflater;
	/** 列表项的布局资源id */
	protected int itemResId;
	protected List<T> listData;

	public AListAdapter2(Activity context, int itemResId)
	{
		this.context = context;
		this.itemResId = itemResId;
		this.layoutInflater = LayoutInflater.from(context);
		this.listData = createListData();
		// A null from createListData is replaced with an empty list, so getItem and removeItem
		// start with a real list.
		if(this.listData == null)
			this.listData = new ArrayList<T>();
	}

	/** 创建（取得）本适配器要显示的列表数据，默认为空列表（之后由setListData设置） */
	protected List<T> createListData()
	{
		return null;
	}

	public List<T> getListData()
	{
		return listData;
	}

	public void setListData(List<T> listData)
	{
		// Replacing the list does not refresh the view, so the caller must call
		// notifyDataSetChanged.
		this.listData = listData;
	}

	@Override
	public int getCount()
	{
		return listData == null ? 0 : listData.size();
	}

	@Override
	public T getItem(int position)
	{
		// There is no bounds check here; checkIndexValid can test the index first.
		return listData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so an item's id changes when items before it are removed.
		return position;
	}

	/** 索引是否在列表数据范围内 */
	public boolean checkIndexValid(int index)
	{
		return index >= 0 && index < getCount();
	}

	/** 删除指定位置的列表项（刷新由调用者负责） */
	public void removeItem(int index)
	{
		if(checkIndexValid(index))
			listData.remove(index);
	}
}
