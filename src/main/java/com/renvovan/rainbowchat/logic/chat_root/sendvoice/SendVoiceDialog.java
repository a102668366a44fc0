/*
 * Shows a full-screen, transparent, bottom-anchored dialog for the voice recording popup and hands
 * the recording itself to a SendVoiceWrapper that works on this dialog's views. The wrapper is
 * built during onCreate through init and initViews. After that, show() starts it, hide() stops it
 * with false, and dismiss() stops it only if it was ever built. The wrapper's closeUI calls back
 * into hide(), so closing from inside the wrapper also stops recording.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.renvovan.rainbowchat.R;

/**
 * 表示录音的对话框。
 */
public class SendVoiceDialog extends AppCompatDialog
{
    private static final String TAG = "SendVoiceDialog";

    private Activity parentActivity = null;
    /** 通信对方的uid：可能是好友id、聊天id */
    private String friendUid = null;
    /** 聊天类型：好友、临时聊天或群聊 */
    private String usedFor = "";
    /** 聊天类型相关的附加参数 */
    private int type;

    /**
     * 录音包装器.
     */
    protected SendVoiceWrapper sendVoiceWrapper = null;

    public SendVoiceDialog(Activity parentActivity ,String friendUid, String usedFor, int type)
    {
        super(parentActivity);

        this.parentActivity = parentActivity;
        this.friendUid = friendUid;
        this.usedFor = usedFor;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Window get
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        // Width and height are set to the display's full size, so the popup can cover the screen
        // while the transparent background below leaves the activity visible.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();

        //激活窗口高度
        params.height = display.getHeight();
        //激活窗口宽度
        params.width = display.getWidth();
        //应用属性设置
        this.getWindow().setAttributes(params);
        //透明背景
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //设置位置
        this.getWindow().setGravity(Gravity.BOTTOM);

        this.init();
    }

    private void init()
    {
        this.initViews();
        this.initListeners();
    }

    /**
     * 布局的初始化.
     */
    protected void initViews()
    {
        //设置布局
        this.setContentView(R.layout.chatting_list_view_voice_recording_popup);
        // Touching outside does not cancel the dialog, so recording ends only through the wrapper
        // or through code that calls hide or dismiss.
        this.setCanceledOnTouchOutside(false);

        // 录音包装器初始化
        this.sendVoiceWrapper = new SendVoiceWrapper(this.parentActivity, this.friendUid, this.usedFor, this.type)
        {
            // The wrapper finds its views in this dialog's content, so it has to be created after
            // setContentView above.
            @Override
            protected View findViewById(int id)
            {
                return SendVoiceDialog.this.findViewById(id);
            }

            @Override
            public void closeUI() {
                // Goes through this dialog's hide(), which also calls stop(false) on the wrapper.
                SendVoiceDialog.this.hide();
            }
        };
    }

    /**
     * 监听器的初始化.
     */
    protected void initListeners()
    {
    }

    /**
     * 显示的实现体。
     */
    @Override
    public void show()
    {
        // On the first call, super.show() runs onCreate, which builds sendVoiceWrapper; calling
        // start before this would find a null wrapper.
        super.show();

        // 录音动画 和 开始录音
        this.sendVoiceWrapper.start();
    }

    /**
     * 隐藏的实现体。
     */
    @Override
    public void hide()
    {
        super.hide();

        // 停止录音
        this.sendVoiceWrapper.stop(false);
    }

    /**
     * 销毁的实现体。
     *
     * @see #hide()
     * @see #show()
     */
    @Override
    public void dismiss()
    {
        // 强制停止录音
        if (this.sendVoiceWrapper != null)
            this.sendVoiceWrapper.stop(false);

        // The null check above is needed because dismiss can run before onCreate has ever built
        // the wrapper.
        super.dismiss();
    }
}
