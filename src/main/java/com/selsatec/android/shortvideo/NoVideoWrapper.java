/*
 * Manages the placeholder panel shown in place of the video. It finds its views in the parent
 * activity's layout once, when constructed. It then offers setters for visibility, download
 * progress, hint text and icon, and each returns this so calls can be chained, as in
 * setVisible(true, false).setIcon(...).setText(...). Showing the panel also hides the activity's
 * video container, but hiding the panel does not bring that container back.
 */
package com.selsatec.android.shortvideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yunyan.chat.R;

/**
 * 用于处理查看影片的界面，但又不能或者没有影片可播放时，
 * 显示一个图文提示的界面。
 */
class NoVideoWrapper
{
    /**
     * 父界面引用.
     *
     */
    private ShortVideoPlayerActivity parentActivity = null;

    /**
     * 无影片控件时的整体视图.
     *
     */
    private ViewGroup layoutOfNoVideo = null;

    /**
     * 无影片控件显示时的提示图标.
     * 比如下载影片或加载影片是，将显示一个下载的动画图标在
     * 该控件中。
     *
     */
    private ImageView viewIcon = null;

    /**
     * Download icon that is shown and hidden together with the progress bar; the activity looks up
     * the same view id and uses it as its save-to-album button.
     */
    private ImageView iv_videodown = null;
    /**
     * 无影片控件时显示影片下载进度的控件。
     *
     */
    private ProgressBar progressForDownload = null;

    /**
     * 文本提示，显示下载进度等信息的文女控件。
     *
     */
    private TextView viewHint = null;

    /**
     * 构造方法。
     *
     * @param parentActivity
     *            父控件的引用
     */
    public NoVideoWrapper(ShortVideoPlayerActivity parentActivity)
    {
        this.parentActivity = parentActivity;

        // Views are looked up here, so the activity must have called setContentView before
        // building this wrapper, or findViewById returns null and the setters below throw.
        this.initViews();
    }

    /**
     * 界面控件初始化.
     *
     */
    private void initViews()
    {
        this.layoutOfNoVideo = (ViewGroup)parentActivity.findViewById(R.id.common_short_video_player_ac_noVideoLL);
        this.viewIcon = (ImageView)parentActivity.findViewById(R.id.common_short_video_player_ac_viewHintIco);
        this.iv_videodown = (ImageView)parentActivity.findViewById(R.id.iv_videodown);
        this.progressForDownload = (ProgressBar)parentActivity.findViewById(R.id.common_short_video_player_ac_progressBar);
        this.viewHint = (TextView)parentActivity.findViewById(R.id.common_short_video_player_ac_viewHintText);
    }

    /**
     * 显示/隐藏无影片可播放时的提示界面。
     *
     * @param visible true表示显示，否则隐藏
     */
    public NoVideoWrapper setVisible(boolean visible)
    {
        if(visible)
        {
            // The video container is hidden only on show; the else branch leaves it hidden, so
            // playVideoFromFile in the activity makes it visible itself before hiding this panel.
            this.parentActivity.layoutVideoView.setVisibility(View.GONE);
            layoutOfNoVideo.setVisibility(View.VISIBLE);
        }
        else
            layoutOfNoVideo.setVisibility(View.GONE);

        return this;
    }

    /**
     * 显示/隐藏无影片可播放时的提示界面。
     *
     * @param visible 显示与否检查标识变量
     * @param showDownload true表示同时显示视频下载进度条及下载图标，否则不显示
     */
    public NoVideoWrapper setVisible(boolean visible, boolean showDownload)
    {
        // Panel visibility is applied first; the download flag then toggles the progress bar and
        // icon whether or not the panel itself is shown.
        this.setVisible(visible);

        if(showDownload)
        {
            progressForDownload.setVisibility(View.VISIBLE);
        iv_videodown.setVisibility(View.VISIBLE);
        }
        else
        {
            progressForDownload.setVisibility(View.GONE);
        iv_videodown.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * 更新无影片可播放时的提示界面上进度条的进度.
     *
     * @param progress 影片的下载进度（0-100）
     */
    public NoVideoWrapper setProgress(int progress)
    {
        // No range check here; ProgressBar clamps the value to its own range.
        progressForDownload.setProgress(progress);

        return this;
    }

    /**
     * 更新无影片可播放时的提示文字.
     *
     * @param hint 新的显示文字
     */
    public NoVideoWrapper setText(String hint)
    {
        viewHint.setText(hint);

        return this;
    }

    /**
     * 更新无影片可播放时的提示图标.
     *
     * @param imgResId 新的图标
     */
    public NoVideoWrapper setIcon(int imgResId)
    {
        viewIcon.setImageResource(imgResId);
        return this;
    }
}
