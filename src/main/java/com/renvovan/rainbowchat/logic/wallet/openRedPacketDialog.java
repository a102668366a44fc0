/*
 * Reuses the fail dialog's layout, hides its details link, and adds an open button that callers
 * reach through its getter after show.
 */
package com.renvovan.rainbowchat.logic.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvovan.rainbowchat.R;

/**
 * 拆红包对话框：发送者头像、昵称、祝福语，及"开"按钮(getLl_open_red_packet())，点击由调用方监听。
 */
public class openRedPacketDialog extends RedPacketFailDialog
{
	private Button ll_open_red_packet;

	public openRedPacketDialog(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getLl_fail().setVisibility(View.GONE);
		ll_open_red_packet = new Button(getContext());
		ll_open_red_packet.setText(R.string.wallet_open_red_packet);
		// Inserting at child count minus one puts it just above the bottom button: with five
		// children it goes at index 4.
		root.addView(ll_open_red_packet, root.getChildCount() - 1);
	}

	public View getLl_open_red_packet()
	{
		return ll_open_red_packet;
	}
}
