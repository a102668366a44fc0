/*
 * Confirmation screen shown after registration, displaying the new account and the email or phone
 * it was registered with. The set-up button saves the login name, password and phone code to
 * preferences, using the email when it is non-empty and the phone number otherwise. It then opens
 * RegisterPersonInfoActivity with the registration DTO and finishes. The later button does the
 * same save and opens the portal, but only while MyApplication.AVATAR_TOKEN is non-null.
 */
package com.renvovan.rainbowchat.logic.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.UserRegisterDTO2;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

public class RegisterSuccessActivity extends ActivityRoot {

    private static final String TAG = RegisterPersonInfoActivity.class
            .getSimpleName();
    private Button register_shezhi_go_btn;
    private Button register_shaohou_go_btn;
    private TextView tv_bros, tv_email;

    private UserRegisterDTO2 registerDTO;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_success);
        this.context = this;
        // Parsed before initViews because initViews reads it; it is null when the intent carries
        // no DTO.
        this.registerDTO = IntentFactory.parseRegisterSuccessIntent(getIntent());
        initViews();
        bindListener();
    }

    /**
     * The positive button has no listener, so tapping it only dismisses the dialog.
     */
    private void initbindPhoneDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.general_tip))
                .setMessage(getResources().getString(R.string.Please_bind_your_phone))
                .setPositiveButton(getResources().getString(R.string.Sure), null).show();
    }

    private void initViews() {
        tv_bros = (TextView) findViewById(R.id.tv_bros);
        tv_email = (TextView) findViewById(R.id.tv_email);

        if (registerDTO != null) {
            tv_bros.setText(registerDTO.getAccount());
            // Type "2" shows the email; any other type shows the phone, so code 44 and phone 7000
            // give "+44 7000".
            if (registerDTO.getType().equals("2")) {
                tv_email.setText(registerDTO.getUserEmail());
            }else {
                tv_email.setText("+"+registerDTO.getUserPhoneCode()+" "+registerDTO.getUserPhone());

            }
        }
        register_shezhi_go_btn = (Button) findViewById(R.id.register_shezhi_go_btn);
        register_shaohou_go_btn = (Button) findViewById(R.id.register_shaohou_go_btn);
    }

    private void bindListener() {
        register_shezhi_go_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email wins as the login name when it is non-empty, matching the choice on
                // RegisterPersonInfoActivity's start button.
                if (registerDTO.getUserEmail() != null&&registerDTO.getUserEmail().length()>0){
                    PreferencesToolkits.saveDefaultLoginName(context,new LoginInfoToSave(
                            registerDTO.getUserEmail(), registerDTO.getUser_psw(), registerDTO.getUserPhoneCode()));//存用户名 密码
                }else {
                    PreferencesToolkits.saveDefaultLoginName(context,new LoginInfoToSave(
                            registerDTO.getUserPhone(), registerDTO.getUser_psw(), registerDTO.getUserPhoneCode()));//存用户名 密码
                }
                // The next screen parses this extra with the same
                // IntentFactory.parseRegisterSuccessIntent used in onCreate here.
                startActivity(new Intent(RegisterSuccessActivity.this,RegisterPersonInfoActivity.class)
                        .putExtra("__UserRegisterDTO__", registerDTO));
                // Finishing removes this screen from the back stack, so leaving the profile screen
                // does not return here.
                finish();
            }
        });

        register_shaohou_go_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without AVATAR_TOKEN the button does nothing; unlike set-up, this path does not
                // finish the activity.
                if (MyApplication.AVATAR_TOKEN != null) {
                    if (registerDTO.getUserEmail() != null&&registerDTO.getUserEmail().length()>0){
                        PreferencesToolkits.saveDefaultLoginName(context,new LoginInfoToSave(
                                registerDTO.getUserEmail(), registerDTO.getUser_psw(), registerDTO.getUserPhoneCode()));//存用户名 密码
                    }else {
                        PreferencesToolkits.saveDefaultLoginName(context,new LoginInfoToSave(
                                registerDTO.getUserPhone(), registerDTO.getUser_psw(), registerDTO.getUserPhoneCode()));//存用户名 密码
                    }
                    // 跳转到入口界面
                    startActivity(IntentFactory.createPortalIntent(RegisterSuccessActivity.this));
                }

            }
        });

    }


}
