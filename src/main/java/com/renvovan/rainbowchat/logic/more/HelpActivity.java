package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * The help page: a title and the help text; the back bar closes it.
 */
public class HelpActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_page);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.help_title);
		((TextView)findViewById(R.id.tv_content)).setText(R.string.help_content);
		findViewById(R.id.ll_finish).setOnClickListener(v -> finish());
	}
}
