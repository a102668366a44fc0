/*
 * Shows a group member's permissions as a list of checkboxes, one row per permission item. The
 * constructor sets each item's select flag from the member's comma-separated permission string.
 * Each bound checkbox writes later changes back into that same item, so the caller reads the final
 * choice from the list it passed in.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.jurisdiction;

import java.util.List;

/**
 * 群管理员权限的多选列表：每项一个勾选框，初始勾选该成员已有的权限（逗号分隔的权限值）。
 */
public class permissionSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Context context;
	private List<jurisdiction> listData;

	public permissionSelectAdapter(Context context, List<jurisdiction> listData, GroupInfo.MembersDTO member)
	{
		this.context = context;
		this.listData = listData;
		// Commas around the owned string and around each value force whole-token matches. For
		// permission "1,12" the string becomes ",1,12,", so item 1 matches ",1," and item 2 does
		// not. A null member or a null permission leaves every item unselected.
		String owned = (member == null || member.getPermission() == null) ? "" : "," + member.getPermission() + ",";
		for(jurisdiction item : listData)
			item.setSelect(owned.contains("," + item.getJurisdiction() + ","));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the bare
		// CheckBox.
		return new RecyclerView.ViewHolder(new CheckBox(context)) {};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		final jurisdiction item = listData.get(position);
		CheckBox cb = (CheckBox) holder.itemView;
		// The listener is cleared first so that setChecked cannot fire a recycled row's old
		// listener and overwrite the previous item's flag.
		cb.setOnCheckedChangeListener(null);
		cb.setText(item.getDescribe());
		cb.setChecked(item.isSelect());
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				item.setSelect(isChecked);
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return listData.size();
	}
}
