/*
 * Wallet screen with a back button, a link to the red-packet details screen and a balance label.
 * The balance does not come through queryData and refreshToView, which do no work here; a plain
 * thread fetches it instead and posts the result to the UI thread.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.myWallet;
import com.renvovan.rainbowchat.logic.wallet.RedDetailsActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

public class walletActivity extends DataLoadableActivity {

    @Override
    protected DataFromServer queryData(String... params) {
        // Null because the base class's data loading path is not used by this screen.
        return null;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        XToolKits.setStatusBarTranslucent(this,true);
        setContentView(R.layout.activity_wallet);

        LinearLayout ll_finish = (LinearLayout)findViewById(R.id.ll_finish);
        TextView tv_detail = (TextView)findViewById(R.id.tv_detail);

        ToolKits.fastClickChecked(ll_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ToolKits.fastClickChecked(tv_detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(walletActivity.this, RedDetailsActivity.class);
                walletActivity.this.startActivity(intent);
            }
        });
        TextView tv_amount2 = findViewById(R.id.tv_amount2);
        // The balance request is a network call, so it runs on a separate thread to keep it off
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 远程调用服务器接口
                DataFromServer dfs = HttpRestHelper.submitgetBalanceServer();
                // The reply is parsed only when its text contains "code"; any other reply leaves
                // the label unchanged.
                if(dfs.getReturnValue() != null && dfs.getReturnValue().toString().contains("code")){
                    JSONObject jb = JSONObject.parseObject(dfs.getReturnValue().toString());
                    final String code = jb.getString("code");
                    final String data = jb.getString("data");
                    // 更新UI主线程中相关UI
                    walletActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //加载成功
                            if(code!= null && code.equals("200")){
                                Gson gson = new Gson();
                                myWallet bean =  gson.fromJson(data,myWallet.class);
                                if(bean.getBalance() != null){
                                    // Adding "" turns the balance into text before it is shown,
                                    // e.g. a balance of 12.5 is shown as "12.5".
                                    tv_amount2.setText(bean.getBalance() + "");
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }
    @Override
    protected void refreshToView(Object dataForView){
    }
}
