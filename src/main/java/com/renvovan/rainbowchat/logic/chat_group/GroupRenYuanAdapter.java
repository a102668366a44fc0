/*
 * Binds group member records to avatar cells for a RecyclerView. Each cell is built in code as a
 * vertical LinearLayout holding a 48dp ImageView and a single-line name, and binding finds those
 * two children by index. Two userIds act as markers: "11111" shows an add icon and "22222" a
 * delete icon, both with no name. A click reports the holder's current adapter position to the
 * listener, if one was given.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;

import java.util.List;

/**
 * 群成员（或已选的好友/群）的头像列表。userId为"11111"的项显示为“加人”按钮，"22222"为“减人”按钮。
 */
public class GroupRenYuanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public interface OnItemClickListener
	{
		void onClick(int position);
	}

	private Context context;
	private OnItemClickListener onItemClickListener;
	private List<GroupInfo.MembersDTO> listData;
	private boolean showName;
	/** 1：用户头像，2：群头像 */
	private int avatarType;

	public GroupRenYuanAdapter(Context context, OnItemClickListener onItemClickListener, List<GroupInfo.MembersDTO> listData
			, boolean showName, int avatarType)
	{
		this.context = context;
		this.onItemClickListener = onItemClickListener;
		this.listData = listData;
		this.showName = showName;
		this.avatarType = avatarType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Converts 48dp to pixels; for example, a density of 3.0 gives 144 px.
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		item.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
		TextView name = new TextView(context);
		name.setSingleLine(true);
		item.addView(name);
		// An anonymous ViewHolder is enough because binding reads child 0 as the image and child 1
		// as the name; changing that order breaks the casts in onBindViewHolder.
		return new RecyclerView.ViewHolder(item) {};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		LinearLayout item = (LinearLayout) holder.itemView;
		ImageView avatar = (ImageView) item.getChildAt(0);
		TextView name = (TextView) item.getChildAt(1);
		GroupInfo.MembersDTO m = listData.get(position);
		name.setVisibility(showName ? View.VISIBLE : View.GONE);
		// Cancels any Glide load still pending for this recycled cell, so an older image cannot
		// land on the new item.
		Glide.with(context).clear(avatar);
		if("11111".equals(m.getUserId()) || "22222".equals(m.getUserId()))
		{
			avatar.setImageResource("11111".equals(m.getUserId()) ? android.R.drawable.ic_input_add : android.R.drawable.ic_delete);
			name.setText("");
		}
		else
		{
			name.setText(m.getGroupAlias());
			int defaultIcon = avatarType == 1 ? R.drawable.gerenicon : R.drawable.groupchat_groups_icon_default;
			// A member with no avatar file name gets the default icon: the user icon when
			// avatarType is 1, and the group icon otherwise.
			if(m.getUserAvatarFileName() == null)
				avatar.setImageResource(defaultIcon);
			else
			{
				// The URL form depends on avatarType. The request sends an authorization header
				// with the app's avatar token, shows the default icon while loading and on error,
				// and rounds the corners by 10 px.
				String url = avatarType == 1 ? AvatarHelper.getUserAvatarDownloadURLGlide(context, m.getUserId(), m.getUserAvatarFileName())
						: AvatarHelper.getGroupAvatarDownloadURLGlide(context, m.getUserAvatarFileName());
				Glide.with(context).load(new GlideUrl(url, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build()))
						.error(defaultIcon).placeholder(defaultIcon).transform(new RoundedCorners(10)).into(avatar);
			}
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The position is read at click time, so items added or removed after binding are
				// counted. It can be RecyclerView.NO_POSITION while the item is being removed.
				if(onItemClickListener != null)
					onItemClickListener.onClick(holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return listData.size();
	}
}
