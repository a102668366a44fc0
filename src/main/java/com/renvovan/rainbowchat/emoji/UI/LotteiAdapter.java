/*
 * Shows each animation name in the list as a full-width LottieAnimationView loaded from the lottie
 * asset folder, and reports taps to an optional position listener. Views are built in code, so
 * there is a single view type and no layout file. The constructor keeps the caller's list
 * reference, so later changes to that list show after the next notify.
 */
package com.renvovan.rainbowchat.emoji.UI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;

import java.util.List;

/**
 * 动画表情（assets/lottie下的json文件）的网格适配器。
 */
public class LotteiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Context context;
	private List<String> lottieNames;
	private LocationOnItemClickLisenter onItemClickLisenter;

	public LotteiAdapter(Context context, List<String> lottieNames)
	{
		this.context = context;
		this.lottieNames = lottieNames;
	}

	public void setOnItemClickLisenter(LocationOnItemClickLisenter onItemClickLisenter)
	{
		this.onItemClickLisenter = onItemClickLisenter;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LottieAnimationView view = new LottieAnimationView(context);
		// Height is 72 dp turned into pixels, e.g. density 2.0 gives 144 px.
		int size = (int) (72 * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		return new RecyclerView.ViewHolder(view) {};
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		LottieAnimationView view = (LottieAnimationView) holder.itemView;
		view.setAnimation("lottie/" + lottieNames.get(position));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The listener is read at tap time, so it may be set after binding; with none set,
				// taps do nothing. getAdapterPosition reports the row's current position, not the
				// one it had at bind time.
				if(onItemClickLisenter != null)
					onItemClickLisenter.onItemClick(holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount()
	{
		// A null list counts as empty.
		return lottieNames == null ? 0 : lottieNames.size();
	}
}
