/*
 * Inflates the kj_chat_keyboard layout into itself, looks up every child view once in the
 * constructor and hands the views out through getters, so the hosting screen wires most of the
 * behavior. It fills the face grid with the display strings from DisplayRules and passes a tapped
 * cell's Emojicon to the OnOperationListener. It can also report and hide the face panel and close
 * the soft keyboard. Set the listener before the user can tap, because taps made with no listener
 * set are dropped.
 */
package com.renvovan.rainbowchat.emoji.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.OnOperationListener;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面底部的输入键盘：回复引用栏、文本输入框、多选转发栏，以及表情/动画表情/收藏表情面板。
 */
public class KJChatKeyboard extends RelativeLayout
{
	/**
	 * Every view field is assigned in the constructor and never reassigned, so each getter returns
	 * the same instance for the life of the view.
	 */
	private EditText editTextBox;
	private Button buttonBox;
	private RelativeLayout relativeLayoutBox;
	private GridView mPagerFaceCagetory;
	private RecyclerView ry_lottei, ry_collect;
	private LinearLayout rl_bottom, ll_reply, ll_voice;
	private RelativeLayout rl_moren, rl_moren1, rl_moren2, rl_sendbq, rl_canclebq, rl_multipleforward;
	private Button bt_moremultiple;
	private TextView tv_nickname, tv_content;
	private ImageView iv_voiceorvideo, iv_expression, iv_reply_del;

	private OnOperationListener onOperationListener;
	/**
	 * Starts as an empty list rather than null; setFaceData replaces it with the caller's list
	 * itself, not a copy.
	 */
	private List<String> faceData = new ArrayList<String>();

	public KJChatKeyboard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Passing this as the root attaches the inflated children to this RelativeLayout, which is
		// why the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.kj_chat_keyboard, this);
		editTextBox = findViewById(R.id.kj_toolbox_et_message);
		buttonBox = findViewById(R.id.kj_toolbox_btn_face);
		relativeLayoutBox = findViewById(R.id.kj_toolbox_layout_face);
		mPagerFaceCagetory = findViewById(R.id.kj_toolbox_pagers_face);
		ry_lottei = findViewById(R.id.kj_ry_lottei);
		ry_collect = findViewById(R.id.kj_ry_collect);
		rl_bottom = findViewById(R.id.kj_rl_bottom);
		ll_reply = findViewById(R.id.kj_ll_reply);
		ll_voice = findViewById(R.id.kj_ll_voice);
		rl_moren = findViewById(R.id.kj_rl_moren);
		rl_moren1 = findViewById(R.id.kj_rl_moren1);
		rl_moren2 = findViewById(R.id.kj_rl_moren2);
		rl_sendbq = findViewById(R.id.kj_rl_sendbq);
		rl_canclebq = findViewById(R.id.kj_rl_canclebq);
		rl_multipleforward = findViewById(R.id.kj_rl_multipleforward);
		bt_moremultiple = findViewById(R.id.kj_bt_moremultiple);
		tv_nickname = findViewById(R.id.kj_tv_nickname);
		tv_content = findViewById(R.id.kj_tv_content);
		iv_voiceorvideo = findViewById(R.id.kj_iv_voiceorvideo);
		iv_expression = findViewById(R.id.kj_iv_expression);
		iv_reply_del = findViewById(R.id.kj_iv_reply_del);

		// emojis is final because the click listener captures it. values holds the display strings
		// in the same order, so a grid position indexes both lists.
		final List<Emojicon> emojis = DisplayRules.getAllByType();
		List<String> values = new ArrayList<String>();
		for(Emojicon e : emojis)
			values.add(e.getValue());
		// The platform simple_list_item_1 layout gives each cell one TextView that shows the emoji
		// string.
		mPagerFaceCagetory.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, values));
		mPagerFaceCagetory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tap made before a listener is set does nothing.
				if(onOperationListener != null)
					onOperationListener.selectedEmoji(emojis.get(position));
			}
		});
	}

	public void setOnOperationListener(OnOperationListener onOperationListener)
	{
		this.onOperationListener = onOperationListener;
	}

	/** 自定义表情图片所在的目录 */
	public void setFaceData(List<String> faceData)
	{
		this.faceData = faceData;
	}

	/** 表情面板是否正在显示 */
	public boolean isShow()
	{
		// Only the visibility of relativeLayoutBox is checked; INVISIBLE and GONE both count as
		// not shown.
		return relativeLayoutBox.getVisibility() == View.VISIBLE;
	}

	/** 收起表情面板 */
	public void hideLayout()
	{
		// GONE also frees the panel's space in the layout, which INVISIBLE would keep.
		relativeLayoutBox.setVisibility(View.GONE);
	}

	public void hideKeyboard(Context context)
	{
		// The input method service is looked up through the given context, and a null manager is
		// skipped.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The edit box's window token selects this window's keyboard; the flag value 0 asks for no
		// special hide behavior.
		if(imm != null)
			imm.hideSoftInputFromWindow(editTextBox.getWindowToken(), 0);
	}

	/**
	 * These getters return the inner views themselves, so callers can change their visibility and
	 * listeners without this class tracking it.
	 */
	public EditText getEditTextBox() { return editTextBox; }
	public Button getButtonBox() { return buttonBox; }
	public RelativeLayout getRelativeLayoutBox() { return relativeLayoutBox; }
	public GridView getmPagerFaceCagetory() { return mPagerFaceCagetory; }
	public RecyclerView getRy_lottei() { return ry_lottei; }
	public RecyclerView getRy_collect() { return ry_collect; }
	public LinearLayout getRl_bottom() { return rl_bottom; }
	public LinearLayout getLl_reply() { return ll_reply; }
	public LinearLayout getLl_voice() { return ll_voice; }
	public RelativeLayout getRl_moren() { return rl_moren; }
	public RelativeLayout getRl_moren1() { return rl_moren1; }
	public RelativeLayout getRl_moren2() { return rl_moren2; }
	public RelativeLayout getRl_sendbq() { return rl_sendbq; }
	public RelativeLayout getRl_canclebq() { return rl_canclebq; }
	public RelativeLayout getRl_multipleforward() { return rl_multipleforward; }
	public Button getBt_moremultiple() { return bt_moremultiple; }
	public TextView getTv_nickname() { return tv_nickname; }
	public TextView getTv_content() { return tv_content; }
	public ImageView getIv_voiceorvideo() { return iv_voiceorvideo; }
	public ImageView getIv_expression() { return iv_expression; }
	public ImageView getIv_reply_del() { return iv_reply_del; }
}
