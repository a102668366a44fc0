// Stand-in for the FloatMenu library's MenuItem: one entry of a FloatMenu (text, icon, action id).
package com.noober.floatmenu;

public class MenuItem
{
	private String item;
	private int itemResId = -1;
	private int itemActionId;

	public String getItem()
	{
		return item;
	}

	public MenuItem setItem(String item)
	{
		this.item = item;
		return this;
	}

	public int getItemResId()
	{
		return itemResId;
	}

	public MenuItem setItemResId(int itemResId)
	{
		this.itemResId = itemResId;
		return this;
	}

	public int getItemActionId()
	{
		return itemActionId;
	}

	public MenuItem setItemActionId(int itemActionId)
	{
		this.itemActionId = itemActionId;
		return this;
	}
}
