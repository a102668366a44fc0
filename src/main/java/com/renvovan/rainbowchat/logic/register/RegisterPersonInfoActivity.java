/*
 * Second registration screen, where a newly registered user completes their profile before
 * entering the app. initViews shows the nickname from the registration intent and wires the sex,
 * signature and avatar editors. onResume re-reads the IM client's local user, so values changed in
 * those child screens appear on return. onActivityResult forwards avatar results to
 * ProfileAvatarChangeWrapper. The start button saves the login name, password and phone code to
 * preferences and opens the portal, but only while MyApplication.AVATAR_TOKEN is non-null.
 */
package com.renvovan.rainbowchat.logic.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.UserRegisterDTO2;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.logic.more.UserEditActivity;
import com.renvovan.rainbowchat.logic.more.UserSexActivity;
import com.renvovan.rainbowchat.logic.more.avatar.ProfileAvatarChangeWrapper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

public class RegisterPersonInfoActivity extends DataLoadableActivity {

    private TextView tv_sex, tv_personal_signature,tv_icontext;
    private RelativeLayout rl_sex, rl_personal_signature,user_info_avatarRL;
    private Context context;
    private RosterElementEntity1 user;
    private Button register_kaishi_go_btn;
    private UserRegisterDTO2 registerDTO;

    /** 个人头像更换管理包装实例 */
    private ProfileAvatarChangeWrapper profilePhotoWrapper =null;

    /**
     * This screen loads nothing through DataLoadableActivity: queryData returns null and
     * refreshToView does nothing.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object dataFromServer) {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_person_info);
        context = this;

        rl_sex = findViewById(R.id.rl_sex);
        tv_sex = findViewById(R.id.tv_sex);
        rl_personal_signature = findViewById(R.id.rl_personal_signature);
        user_info_avatarRL = findViewById(R.id.user_info_avatarRL);
        tv_icontext = findViewById(R.id.tv_icontext);
        register_kaishi_go_btn = findViewById(R.id.register_kaishi_go_btn);

        TextView nickNameTv = findViewById(R.id.tv_nickname);//昵称

        LinearLayout ll_finish = findViewById(R.id.ll_finish);
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_personal_signature = (TextView) findViewById(R.id.tv_personal_signature);

        // registerDTO is null when the intent carries none, and the nickname is then left as it is
        // in the layout.
        registerDTO = IntentFactory.parseRegisterSuccessIntent(getIntent());
        if (registerDTO != null){
            nickNameTv.setText(registerDTO.getNickname());
        }

        // The avatar wrapper gets the main layout, and its results come back through
        // onActivityResult below.
        this.profilePhotoWrapper = new ProfileAvatarChangeWrapper(this, this.findViewById(R.id.user_info_MainLL), 1, null);

        rl_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(context, UserSexActivity.class));
            }
        });

        rl_personal_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor with the IM client's current local user as the user extra;
                // onResume shows the edited signature on return.
                startActivity(new Intent(RegisterPersonInfoActivity.this, UserEditActivity.class)
                        .putExtra("type","2")
                        .putExtra("user", MyApplication.getInstances().getIMClientManager().getLocalUserInfo())
                );
            }
        });

        register_kaishi_go_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While AVATAR_TOKEN is null the button does nothing.
                if (MyApplication.AVATAR_TOKEN != null) {
                    // A non-empty email is saved as the login name, otherwise the phone number is,
                    // in both cases with the same password and phone code.
                    if (registerDTO.getUserEmail() != null&&registerDTO.getUserEmail().length()>0){
                        PreferencesToolkits.saveDefaultLoginName(context,new LoginInfoToSave(
                                registerDTO.getUserEmail(), registerDTO.getUser_psw(), registerDTO.getUserPhoneCode()));//存用户名 密码
                    }else {
                        PreferencesToolkits.saveDefaultLoginName(context,new LoginInfoToSave(
                                registerDTO.getUserPhone(), registerDTO.getUser_psw(), registerDTO.getUserPhoneCode()));//存用户名 密码
                    }
                    // 跳转到入口界面
                    startActivity(IntentFactory.createPortalIntent(RegisterPersonInfoActivity.this));
                }
            }
        });

    }


    private static final String TAG = RegisterPersonInfoActivity.class.getSimpleName();

    @Override
    protected void onResume() {
        super.onResume();
        // The signature text is replaced only when both the local user and its remarks are
        // non-null; otherwise the previous text stays.
        if (MyApplication.getInstances().getIMClientManager().getLocalUserInfo() != null && MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getRemarks() != null)
            tv_personal_signature.setText(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getRemarks());
        try {

            user = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

            if (user != null) {
                // Sex code 0 shows unknown, 1 shows male and any other value shows female; a
                // missing local user also shows unknown.
                if (user.getUserSex() == 0) {
                    tv_sex.setText(R.string.user_info_sex_unkonw);
                } else if (user.getUserSex() == 1) {
                    tv_sex.setText(R.string.user_info_sex_male);
                } else {
                    tv_sex.setText(R.string.user_info_sex_female);
                }
            } else {
                tv_sex.setText(R.string.user_info_sex_unkonw);
            }
        } catch (Exception e) {
            // Errors here are only logged, so the screen still resumes.
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 用户个人头像UI操作结果被送到此方法中来处理
        this.profilePhotoWrapper.onParantActivityResult(requestCode, resultCode, data);

        // The avatar hint is shown for any non-null result intent, whatever the request or result
        // code.
        if (data!=null)
            tv_icontext.setVisibility(View.VISIBLE);
    }
}
