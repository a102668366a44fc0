/*
 * RecyclerView adapter that shows each group-call member from a list of maps as a 40 dp avatar.
 * onBindViewHolder reads the keys "userId" and "userAvatarFileName" to build the download URL
 * through AvatarHelper, then loads it with Glide using an authorization header, a default icon and
 * rounded corners. A tap reports the holder's current adapter position to the listener. The list
 * is held by reference, so changes to it show only after the caller notifies the adapter.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;

import java.util.List;
import java.util.Map;

/**
 * The avatars of the members in a group call ("参与人员"), in a row.
 */
public class CanYuRenYuanAdapter extends RecyclerView.Adapter<CanYuRenYuanAdapter.ViewHolder> {
    private final Context context;
    private final OnItemClickListener listener;
    private final List<Map<String, Object>> members;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public CanYuRenYuanAdapter(Context context, OnItemClickListener listener, List<Map<String, Object>> members) {
        this.context = context;
        this.listener = listener;
        this.members = members;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 40 dp converted by hand: at density 3 the tile is 120 px square, with size / 8 = 15 px
        // margins left and right.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, 0, size / 8, 0);
        imageView.setLayoutParams(params);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, Object> member = members.get(position);
        // A missing file name is passed as null rather than as the text "null".
        Object fileName = member.get("userAvatarFileName");
        String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), (String) member.get("userId"), fileName == null ? null : fileName.toString());
        // The avatar request carries MyApplication.AVATAR_TOKEN in the authorization header.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
        // The same default icon is shown while loading and on failure; RoundedCorners(9) is a
        // radius in pixels, not dp.
        Glide.with(context).load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).transform(new RoundedCorners(9)).into(holder.avatar);
        // The position is read at click time, so it follows later moves, and it can be
        // RecyclerView.NO_POSITION if the item has just been removed.
        holder.avatar.setOnClickListener(v -> listener.onClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return members == null ? 0 : members.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;

        ViewHolder(ImageView avatar) {
            super(avatar);
            this.avatar = avatar;
        }
    }
}
