/*
 * Drives one form for either setting or changing the payment password; isModify decides which
 * extra field shows and which one validation demands. submit checks the fields on the UI thread,
 * sends all four values from a background thread, then returns to the UI thread. On success it
 * stores the wallet flag for the current user and closes; otherwise it shows the server's message.
 */
package com.renvovan.rainbowchat.logic.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

/**
 * Sets the wallet's payment password (with my login password); ModifyPaymentPasswordActivity changes it.
 */
public class paymentPasswordActivity extends Activity
{
	protected EditText etOld, etLogin, etPassword, etConfirm;

	/**
	 * Returns false, so this screen sets a password using the login password. Overriding it to
	 * return true asks for the old payment password instead.
	 */
	protected boolean isModify()
	{
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_password);
		((TextView)findViewById(R.id.tv_title)).setText(isModify() ? R.string.payment_password_modify_title : R.string.payment_password_title);
		etOld = findViewById(R.id.et_old_password);
		etLogin = findViewById(R.id.et_login_password);
		etPassword = findViewById(R.id.et_password);
		etConfirm = findViewById(R.id.et_confirm_password);
		(isModify() ? etLogin : etOld).setVisibility(View.GONE);
		findViewById(R.id.ll_finish).setOnClickListener(v -> finish());
		findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
	}

	private void submit()
	{
		String old = etOld.getText().toString().trim();
		String login = etLogin.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		String confirm = etConfirm.getText().toString().trim();
		// Checks trimmed values: the new password is required in both modes, plus the old one when
		// changing or the login password when setting.
		if(password.length() == 0 || (isModify() ? old.length() == 0 : login.length() == 0))
		{
			Toast.makeText(this, R.string.payment_password_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if(!password.equals(confirm))
		{
			Toast.makeText(this, R.string.payment_password_mismatch, Toast.LENGTH_SHORT).show();
			return;
		}
		String uid = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
		new Thread(() -> {
			// The hidden field is still read and sent with whatever text it holds.
			DataFromServer dfs = HttpRestHelper.submitsetPasswordToServer(confirm, login, old, password);
			String code = null, msg = null;
			if(dfs != null && dfs.getReturnValue() != null && dfs.getReturnValue().toString().contains("code"))
			{
				JSONObject jb = JSONObject.parseObject(dfs.getReturnValue().toString());
				code = jb.getString("code");
				msg = jb.getString("msg");
			}
			// Only a code of "200" counts as success. A null answer, or one without "code", falls
			// through to the generic failure text.
			final boolean ok = "200".equals(code);
			final String message = msg;
			runOnUiThread(() -> {
				if(ok)
				{
					PreferencesToolkits.savewallet(this, "1", uid);
					Toast.makeText(this, R.string.payment_password_ok, Toast.LENGTH_SHORT).show();
					finish();
				}
				else
					Toast.makeText(this, message != null ? message : getString(R.string.payment_password_failed), Toast.LENGTH_SHORT).show();
			});
		}).start();
	}
}
