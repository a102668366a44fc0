/*
 * Lets the user write a subject and body, then hands them to whatever app handles a mailto:
 * address. The recipient comes from a config request that starts on a background thread when the
 * screen opens. The click handler reads supportEmail when the button is tapped, so a tap before
 * the reply arrives uses the empty default. The thread replaces the address only when the reply
 * has code "200" and a data.email value.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

/**
 * Writes a mail to the support address that the server's config names and hands it to the mail app.
 */
public class SendMailActivity extends Activity
{
	private String supportEmail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_mail);
		EditText etSubject = findViewById(R.id.et_subject);
		EditText etContent = findViewById(R.id.et_content);
		findViewById(R.id.ll_finish).setOnClickListener(v -> finish());
		findViewById(R.id.btn_submit).setOnClickListener(v -> {
			String content = etContent.getText().toString().trim();
			// Only the body is required; an empty subject is still sent, as an empty extra.
			if(content.length() == 0)
			{
				Toast.makeText(this, R.string.send_mail_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
			intent.putExtra(Intent.EXTRA_SUBJECT, etSubject.getText().toString().trim());
			intent.putExtra(Intent.EXTRA_TEXT, content);
			try
			{
				startActivity(intent);
				// The form closes only once a mail app has accepted the intent; on
				// ActivityNotFoundException it stays open, so the typed text is kept.
				finish();
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(this, R.string.send_mail_no_app, Toast.LENGTH_SHORT).show();
			}
		});
		new Thread(() -> {
			DataFromServer dfs = HttpRestHelper.submitconfigToServer();
			// Parsing is skipped for a null reply or for one whose text lacks "code", such as an
			// empty body; the address then stays as it was.
			if(dfs != null && dfs.getReturnValue() != null && dfs.getReturnValue().toString().contains("code"))
			{
				try
				{
					JSONObject object = JSONObject.parseObject(dfs.getReturnValue().toString());
					JSONObject data = "200".equals(object.getString("code")) ? object.getJSONObject("data") : null;
					if(data != null && data.getString("email") != null)
						supportEmail = data.getString("email");
				}
				catch (JSONException e)
				{
					// A reply that is not JSON keeps the default address.
				}
			}
		}).start();
	}
}
