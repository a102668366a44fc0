/*
 * Backs the account-cancellation screen. It puts the layout in place and makes the submit button's
 * look and clickability follow an agreement checkbox. A back row closes the screen, and a clause
 * button opens the cancellation instructions page, in Chinese or English, through IntentFactory.
 * The two data-loading hooks from DataLoadableActivity return null and do nothing.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LaguageHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

public class AccountCancleActivity  extends DataLoadableActivity {
    @Override
    protected void initViews(Bundle savedInstanceState) {
        XToolKits.setStatusBarTranslucent(this,true);
        setContentView(R.layout.activity_account_cancle);

        // 获取到控键对象

        CheckBox cbAgree = (CheckBox) this.findViewById(R.id.register_form_agreeLisenseCb);
        // btnSubmit is a local that the checkbox listener captures, which works because it is
        // never reassigned.
        Button btnSubmit = (Button) this.findViewById(R.id.login_form_submigBtn);
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked gives the highlighted background and makes the button clickable;
                // unchecked restores both. The listener fires only on a change, so the starting
                // state comes from the layout.
                if (isChecked) {
                    btnSubmit.setBackgroundResource(R.drawable.common_login_btn_bgh);
                    btnSubmit.setClickable(true);
                } else {
                    btnSubmit.setBackgroundResource(R.drawable.common_login_btn_bg);
                    btnSubmit.setClickable(false);
                }
            }
        });

        //取消注销账号
        LinearLayout linImfinish = (LinearLayout) findViewById(R.id.ll_finish);
        linImfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back row just finishes the screen; nothing is submitted.
                finish();
            }
        });

        ToolKits.fastClickChecked(btnSubmit, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        // The clause button is looked up inline, and fastClickChecked filters repeated taps so
        // that only one web screen opens.
        ToolKits.fastClickChecked((Button) this.findViewById(R.id.register_form_to_clause), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The URL follows the simplified-Chinese check, the title comes from string
                // resources and forSafe is true.
                AccountCancleActivity.this.startWebAcvitity(LaguageHelper.isChinese_SimplifiedChinese()?
                        "https://api.app-host.example/cancellation.html"
                        :"https://api.app-host.example/cancellation_en.html"
                        , $$(R.string.account_cancellation_instructions_title)
                        , true);
            }
        });

    }

    /**
     * Builds the intent for CommonWebActivity2 through IntentFactory, like the helper of the same
     * name in AboutActivity.
     */
    private void startWebAcvitity(String url, String title, boolean forSafe)
    {
        Intent it = IntentFactory.createCommonWebActivity2Intent(this, url, title, forSafe);
        this.startActivity(it);
    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object data) {

    }
}
