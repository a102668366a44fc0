/*
 * Confirms a QR-code login for another device. The scan's uuid arrives as an intent extra. The
 * confirm button sends it, together with device "mobile", to /openApi/scanQRCodeCreateToken on a
 * background thread, then shows the result on the UI thread. A "200" code shows the server message
 * and closes the screen; other codes show the message and keep it open. Both close controls just
 * finish, and the DataLoadableActivity load hooks do nothing here.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.epc.common.util.RestHashMap;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;

import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.utils.ToolKits;

public class CodeScanningLoginActivity extends DataLoadableActivity {
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_code_scanning_login);
        RelativeLayout finsh = findViewById(R.id.rl_finish);
        ToolKits.fastClickChecked(finsh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button button = findViewById(R.id.bt_code_scan_login);
        RelativeLayout rl_cancellogin = findViewById(R.id.rl_cancellogin);
        ToolKits.fastClickChecked(button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a uuid extra the button does nothing.
                if (getIntent().getStringExtra("uuid")!=null){
                    // The HTTP call runs off the main thread, since Android rejects network access
                    // on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DataFromClient out = DataFromClient.n().setNewData(
                                    new Gson().toJson(RestHashMap.n()
                                            .p("device", "mobile")
                                            .p("uuid",getIntent().getStringExtra("uuid"))
                                    )
                            );

                            DataFromServer dataFromServer=HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(out, true, 0, "/openApi/scanQRCodeCreateToken", true);
                            // Toasts and finish are posted back to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast;
                                    // A plain substring test on the raw reply comes before
                                    // parsing; a null reply or one without "code" text shows the
                                    // generic error. Example: {"code":"200","msg":"ok"} shows "ok"
                                    // and closes, while {"code":"401","msg":"expired"} shows
                                    // "expired" and stays open for a retry.
                                    if (dataFromServer!=null && dataFromServer.getReturnValue()!=null && dataFromServer.getReturnValue().toString().contains("code")){
                                        JSONObject jsonObject = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
                                        String code = jsonObject.getString("code");
                                        String msg = jsonObject.getString("msg");
                                        if (code.equals("200")){
                                            toast=Toast.makeText(CodeScanningLoginActivity.this,msg,Toast.LENGTH_SHORT);
                                            toast.show();
                                            finish();
                                        }else{
                                            toast=Toast.makeText(CodeScanningLoginActivity.this,msg,Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    }else{
                                        toast=Toast.makeText(CodeScanningLoginActivity.this,getString(R.string.general_error),Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        ToolKits.fastClickChecked(rl_cancellogin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected DataFromServer queryData(String... loadDataParam) {
        // Returns null; this screen loads nothing through the DataLoadableActivity mechanism.
        return null;
    }

    @Override
    protected void refreshToView(Object dataFromNet) {

    }
}
