/*
 * Shows a dialog built from the lineswich layout with four rows, each having a text view, a
 * checkbox and a container, plus a confirm button. The view fields stay null until onCreate runs
 * on first show, which looks them up, then labels the button and wires its click. The confirm
 * label must therefore be set before the dialog is first shown, while the listener is read at
 * click time and can change later. Callers reach the rows through the public fields or getters.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

public class LineSwichDialog extends Dialog {

	/**
	 * Labels and listeners kept until onCreate applies them; a null label leaves the previous one
	 * in place.
	 */
	private String yesStr, noStr;
	private onNoOnclickListener noOnclickListener;
	private onYesOnclickListener yesOnclickListener;
	private Button yes;
	public TextView tv_line2, tv_line4,tv_line6,tv_line8;
	public CheckBox cbLine1,cbLine2,cbLine3,cbLine4;
	public RelativeLayout rl_line1,rl_line2,rl_line3,rl_line4;

	public LineSwichDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
		if (str != null) {
			noStr = str;
		}
		this.noOnclickListener = onNoOnclickListener;
	}

	/**
	 * The label is copied onto the button only in initData, so a call after the dialog was created
	 * changes the listener but not the text.
	 */
	public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
		if (str != null) {
			yesStr = str;
		}
		this.yesOnclickListener = onYesOnclickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches only the content
		// already set.
		setContentView(R.layout.lineswich);
		// 设置点击屏幕Dialog不消失
		setCanceledOnTouchOutside(false);

		// initData has to precede initEvent, which attaches the click handler to the button that
		// initData looks up.
		initView();
		initData();
		initEvent();

	}

	private void initView() {

		tv_line2 = (TextView) findViewById(R.id.tv_line2);
		tv_line4 = (TextView) findViewById(R.id.tv_line4);
		tv_line6 = (TextView) findViewById(R.id.tv_line6);
		tv_line8 = (TextView) findViewById(R.id.tv_line8);
		cbLine1 = (CheckBox) findViewById(R.id.register_form_agreeLisenseCb_nan);
		cbLine2 = (CheckBox) findViewById(R.id.register_form_agreeLisenseCb_nv);
		cbLine3 = (CheckBox) findViewById(R.id.register_form_agreeLisenseCb_line3);
		cbLine4 = (CheckBox) findViewById(R.id.register_form_agreeLisenseCb_line4);
		rl_line1 = (RelativeLayout) findViewById(R.id.rl_chinese);
		rl_line2 = (RelativeLayout) findViewById(R.id.rl_english);
		rl_line3 = (RelativeLayout) findViewById(R.id.rl_line3);
		rl_line4 = (RelativeLayout) findViewById(R.id.rl_line4);

	}

	private void initData() {
		yes = (Button) findViewById(R.id.register_success_go_btn);
		if (yesStr != null) {
			yes.setText(yesStr);
		}
	}

	private void initEvent() {
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing; this handler does not dismiss the
				// dialog.
				if (yesOnclickListener != null) {
					yesOnclickListener.onYesOnclick();
				}
			}
		});

	}

	public interface onYesOnclickListener {
		public void onYesOnclick();
	}

	public interface onNoOnclickListener {
		public void onNoClick();
	}


	public TextView getTv_line2() {
		return tv_line2;
	}

	/**
	 * Replacing a field does not change the layout, and a value set before creation is overwritten
	 * by initView.
	 */
	public void setTv_line2(TextView tv_line2) {
		this.tv_line2 = tv_line2;
	}

	public TextView getTv_line4() {
		return tv_line4;
	}

	public void setTv_line4(TextView tv_line4) {
		this.tv_line4 = tv_line4;
	}

	public CheckBox getCbLine1() {
		return cbLine1;
	}

	public void setCbLine1(CheckBox cbLine1) {
		this.cbLine1 = cbLine1;
	}

	public CheckBox getCbLine2() {
		return cbLine2;
	}

	public void setCbLine2(CheckBox cbLine2) {
		this.cbLine2 = cbLine2;
	}

	public RelativeLayout getRl_line1() {
		return rl_line1;
	}

	public void setRl_line1(RelativeLayout rl_line1) {
		this.rl_line1 = rl_line1;
	}

	public RelativeLayout getRl_line2() {
		return rl_line2;
	}

	public void setRl_line2(RelativeLayout rl_line2) {
		this.rl_line2 = rl_line2;
	}

	public TextView getTv_line6() {
		return tv_line6;
	}

	public void setTv_line6(TextView tv_line6) {
		this.tv_line6 = tv_line6;
	}

	public CheckBox getCbLine3() {
		return cbLine3;
	}

	public void setCbLine3(CheckBox cbLine3) {
		this.cbLine3 = cbLine3;
	}

	public RelativeLayout getRl_line3() {
		return rl_line3;
	}

	public void setRl_line3(RelativeLayout rl_line3) {
		this.rl_line3 = rl_line3;
	}

	public TextView getTv_line8() {
		return tv_line8;
	}

	public void setTv_line8(TextView tv_line8) {
		this.tv_line8 = tv_line8;
	}

	public CheckBox getCbLine4() {
		return cbLine4;
	}

	public void setCbLine4(CheckBox cbLine4) {
		this.cbLine4 = cbLine4;
	}

	public RelativeLayout getRl_line4() {
		return rl_line4;
	}

	public void setRl_line4(RelativeLayout rl_line4) {
		this.rl_line4 = rl_line4;
	}
}
