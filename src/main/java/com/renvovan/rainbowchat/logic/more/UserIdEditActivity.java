/*
 * Lets the user set a new account id. The current account comes in through the "account" extra,
 * and a save sends the trimmed text to the server on a background thread. A reply whose text
 * contains "code" is parsed as JSON. When that code is "200", the screen closes with result 0 and
 * the cached local user's account is updated. The server's msg is shown as a toast for every
 * parsed reply. The data-loading hooks are empty.
 */
package com.renvovan.rainbowchat.logic.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

public class UserIdEditActivity extends DataLoadableActivity implements View.OnClickListener {
    private RosterElementEntity1 localUserInfo;
    private EditText editText;
    private TextView text_chatid;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        XToolKits.setStatusBarTranslucent(this, true);
        setContentView(R.layout.activity_user_idedit);
        editText = (EditText) findViewById(R.id.chat_id_edit);
        text_chatid = (TextView) findViewById(R.id.text_chatid);
        LinearLayout fininsh = findViewById(R.id.ll_finish);
        Button savechatid=(Button) findViewById(R.id.user_info_save_chat_id_btn);
        fininsh.setOnClickListener(this);
        savechatid.setOnClickListener(this);
       // Read once here; its id is sent with every save request.
       localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

              String account = getIntent().getStringExtra("account");
       // The label is the app_name2 string, a full-width colon, then the account from the intent
       // extra.
       text_chatid.setText(getResources().getString(R.string.app_name2)+"："+account);

    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object dataFromServer) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_finish:
                // The same result 0 is set after a successful save, so a caller cannot tell
                // leaving from saving by the result code alone.
                setResult(0);
                finish();
                break;
            case R.id.user_info_save_chat_id_btn:
                // The text is read and trimmed on the UI thread before the worker starts, because
                // views are read on the UI thread.
                final String trim = editText.getText().toString().trim();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DataFromServer data = HttpRestHelper.submitUserBaseInfoModifiyToServer1(trim,localUserInfo.getId());
                        // A plain substring test on the reply text. A null reply, or one without
                        // "code", shows no toast and changes nothing.
                        if (data.getReturnValue()!=null&&data.getReturnValue().toString().contains("code")){
                            JSONObject jsonObject = JSONObject.parseObject(data.getReturnValue().toString());
                            String code = jsonObject.getString("code");
                            jsonObject.getString("data");
                            String msg = jsonObject.getString("msg");
                            if (code!=null){
                                // The code is compared as the string "200". Calling finish() only
                                // schedules the close, so the cached account is still updated on
                                // the line after it.
                                if (code.equals("200")){
                                    setResult(0);
                                    finish();
                                    MyApplication.getInstances().getIMClientManager().getLocalUserInfo().setUserAccount(trim);
                                }
                            }
                            // The toast is posted with runOnUiThread because this code runs on the
                            // worker thread.
                            UserIdEditActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(UserIdEditActivity.this,msg,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();


                break;
        }
    }
}
