/*
 * Drives the account sign-up screen: the user picks phone or email mode, can request a
 * verification code, fills in nickname and passwords, ticks the agreement box and submits. Text
 * watchers and the checkbox listener recompute whether the submit button is enabled. The type
 * field ("1" phone, "2" email) decides which inputs getFormData reads and which code-sending
 * request runs. RegisterSubmitAsyncTask posts the form; on a "200" reply it logs in on a worker
 * thread, stores the session in the application, JPush and two LitePal tables, then opens the
 * success screen. A country-code popup lists entries parsed from an embedded JSON string into the
 * shared arrayList, which both the list adapter and the Filterable search read.
 */
package com.renvovan.rainbowchat.logic.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.XToolKits;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.RosterElementEntity1DB;
import com.renvovan.rainbowchat.bean.UserRegisterDTO2;
import com.renvovan.rainbowchat.bean.switchAccountDB;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.CountDownTimerUtils;
import com.renvovan.rainbowchat.utils.DeviceIdUtil;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LaguageHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 用户注册界面.
 *
 */
public class RegisterActivity extends DataLoadableActivity implements Filterable{
	/**
	 * Log tag used by the adapter, the row click handler, the login thread and the phone-code
	 * success log. The catch blocks of both verification-code requests log under the literal
	 * string "TAG" instead, so their errors do not appear under this tag.
	 */
	private static final String TAG = "RegisterActivity";


    // ##[ 注册表单内容
    private TextView txtNickname = null;
    /**
     * Email input. initViews looks it up only after it has registered listeners that read it, so
     * those listeners depend on the lookup having happened before the user can edit anything or
     * the intent prefill calls setText.
     */
    private EditText txtEmail = null;
    /**
     * Invite-code input. getFormData copies its raw text unchanged into sysRegisterNum, so an
     * empty box sends an empty string rather than null, and nothing else on this screen reads or
     * validates it.
     */
    private EditText txtInviteCode = null;
    /**
     * Password input, typed as TextView but bound to the password edit view. Its text is hashed
     * with ToolKits.MD5 in getFormData before it is sent, and the login after registration reuses
     * that hash.
     */
    private TextView txtPassword = null;
    /**
     * Confirmation password. fireSave compares it to the password text and stops on any mismatch.
     * The enable rule counts it as one of three alternative fields, next to email and phone, of
     * which at least one must be non-empty.
     */
    private TextView txtConformPassword = null;
    /**
     * Agreement checkbox. Every path that enables submit requires it to be ticked, and unticking
     * it disables submit at once through its change listener, whatever the other fields contain.
     */
    private CheckBox cbAgreeLisence = null;
	/**
	 * Button that opens the terms page; its click handler is attached in initListeners, not in
	 * initViews.
	 */
	private Button btnLookCaluse = null;
    /**
     * Submit button. Its enabled state, background drawable and text colour are always switched
     * together by the watchers. fireSave and onPreExecute disable it again so that a second tap
     * cannot start another request while one is running.
     */
    private Button btnSubmit = null;
    /**
     * Cancel button; initListeners makes it close the screen without sending anything or setting a
     * result.
     */
    private Button btnCancel = null;

    /**
     * Registration mode: "1" means phone, "2" means email. It starts as email, is flipped by the
     * switch link, can be preset from the launching intent, and is read by the code sender,
     * getFormData, fireSave and the login thread.
     */
    private String type = "2";
    /**
     * Phone-number input, shown only in phone mode. After a phone registration its text becomes
     * the login username and the key of the locally saved account rows.
     */
    private EditText resigter_form_phoneEdit;
    /**
     * Send-code link. After a successful code request CountDownTimerUtils counts down on this view
     * for 60 seconds.
     */
    private TextView tv_code;
    /**
     * Country-code label holding text such as "+86". Every reader drops its first character with
     * substring(1), so the text must keep exactly one prefix character; the prefill and the row
     * click both write it with a leading "+".
     */
    private TextView tv_nationcode;
    private LinearLayout ll_nationcode;
    /**
     * Country popup currently shown. myPopupWindow replaces it with a new window on every open;
     * the list row click and a tap on the popup root dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Root layout of the form, used as the parent view when the popup is shown at the bottom of
     * the screen.
     */
    private RelativeLayout rl_register;
    /**
     * Adapter of the country list. It is recreated on each myPopupWindow call, and
     * MyFilter.publishResults feeds it filtered data.
     */
    private GroupMemberListAdapter groupListAdapter;
    /**
     * List view inside the popup that shows the country rows through groupListAdapter.
     */
    private ListView groupListView;
    /**
     * True while the password is shown as clear text; the eye icon flips it together with the
     * input type.
     */
    private boolean pwd = false;
    /**
     * Same clear-text flag for the confirmation field.
     */
    private boolean zcpwd = false;
    /**
     * Country entries parsed from the embedded JSON. The adapter's createListData and MyFilter
     * both hold this same list object, so clearing and refilling it in place is seen by both
     * without handing over a new list.
     */
    private ArrayList<JSONObject> arrayList = new ArrayList<>();

    /**
     * Builds the whole form in one pass: layout, view lookups, clear buttons, input watchers, code
     * sending, password toggles, the agreement listener, the country picker, the mode switch and
     * finally the intent prefill. Several listeners capture fields that are looked up further
     * down, so the prefill must stay last, because its setText calls fire those watchers and they
     * need every field assigned.
     */
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        // 沉浸式状态栏所需的标题栏资源id
        this.customeTitleBarResId = R.id.register_form_titleBar;

        // 实现沉浸式状态栏
        XToolKits.setStatusBarTranslucent(this, true);

		// The layout must be set before any findViewById call below; without it every lookup would
		// return null.
		setContentView(R.layout.register_form);

		// 设置页头文字
		setTitle(R.string.register_form_title);

        // Tells the base class not to load data on creation; this screen loads nothing, and
        // queryData returns null in any case.
        setLoadDataOnCreate(false);// 无需在创建时自动加载数据

        // Nickname input; a LengthFilter below caps it at 25 characters.
        txtNickname = (TextView) this.findViewById(R.id.resigter_form_nicknameEdit);
        rl_register = findViewById(R.id.rl_register);
        resigter_form_phoneEdit = this.findViewById(R.id.resigter_form_phoneEdit);
        tv_code = findViewById(R.id.tv_code);
        // Mode hint from the caller: 1 presets phone mode with number and code, 2 presets email
        // mode with the address, and the default 0 leaves the form empty in the layout's email
        // mode.
        Integer intentType = getIntent().getIntExtra("type",0);
        // Clear icons beside the nickname, phone and email fields; each is shown only while its
        // field has text and empties that field when tapped.
        ImageView iv_registernicknamecancle = this.findViewById(R.id.iv_registernicknamecancle);
        // Eye icons that toggle clear-text display of the password and of the confirmation, each
        // tracked by its own flag.
        ImageView iv_pwdvisible = this.findViewById(R.id.iv_pwdvisible);
        ImageView iv_zcpwdvisible = this.findViewById(R.id.iv_zcpwdvisible);
        ImageView iv_registerphonecancle = this.findViewById(R.id.iv_registerphonecancle);
        // 隐私协议
        Button btnPP = findViewById(R.id.register_form_privacy_policy);
        // Opens the privacy policy in the in-app web screen. When LaguageHelper reports Simplified
        // Chinese, the Chinese page and title are used, otherwise the English ones, and the web
        // screen's title bar is hidden.
        ToolKits.fastClickChecked(btnPP, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转至网页
                startWebAcvitity(LaguageHelper.isChinese_SimplifiedChinese()?"https://api.chatapp.example/privacy.html":"https://api.chatapp.example/privacy_en.html", LaguageHelper.isChinese_SimplifiedChinese()?"隐私政策":"Privacy policy",true);
            }
        });

        // 返回按钮
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll_finish);
        // Phone row and email row. The switch link and the intent prefill keep exactly one of them
        // visible, matching the current type.
        LinearLayout ll_phone =  this.findViewById(R.id.ll_phone);
        LinearLayout ll_email =  this.findViewById(R.id.ll_email);
        // Local country-code row; tapping it opens the country picker popup.
        LinearLayout ll_nationcode  = this.findViewById(R.id.ll_nationcode);
        // Back area that closes this screen, registered through ToolKits.fastClickChecked like
        // most tap targets here.
        ToolKits.fastClickChecked(layout, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

        // Clearing the nickname fires its watcher, which then hides this icon and switches submit
        // to the disabled look and state.
        ToolKits.fastClickChecked(iv_registernicknamecancle,new View.OnClickListener(){
            @Override
            public void onClick(View v){
                txtNickname.setText("");
            }
        });
        //限制输入字符数量
        txtNickname.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
        // Nickname watcher: shows or hides the clear icon, warns when the length cap is reached
        // and re-evaluates the submit button after every edit.
        txtNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                // An equality test is enough because the LengthFilter stops the text at 25
                // characters; the long toast appears after any edit that leaves exactly 25, for
                // example typing the 25th character or deleting one while at 25.
                if(charSequence.length()==25){
                    String text = getString(R.string.limit_number);
                    Toast.makeText(RegisterActivity.this,text,Toast.LENGTH_LONG).show();
                }
                // A non-empty nickname may enable submit if the shared rule passes; an empty one
                // always disables it, regardless of the other fields.
                if(charSequence.length()>0){
                    iv_registernicknamecancle.setVisibility(View.VISIBLE);
                    // Enable rule shared by every watcher: agreement ticked, nickname and password
                    // non-empty, and at least one of confirmation, email or phone non-empty.
                    // Example: nickname "a", password "x", email empty, phone "138", box ticked
                    // passes; the same fields with the box unticked fail. When the rule fails
                    // here, the button keeps whatever state it had.
                    if ( cbAgreeLisence.isChecked() && txtNickname.getText().toString().length() > 0 && txtPassword.getText().toString().length() > 0 && (txtConformPassword.getText().toString().length() > 0 || txtEmail.getText().toString().length() > 0 || resigter_form_phoneEdit.getText().toString().length() > 0)) {
                        btnSubmit.setBackgroundResource( R.drawable.common_login_btn_bgh );
                        btnSubmit.setTextColor(getResources().getColor(R.color.white));
                        btnSubmit.setEnabled(true);
                    }
                } else{
                    // Empty nickname: hide the clear icon and set the disabled background, black
                    // text and disabled state together.
                    iv_registernicknamecancle.setVisibility(View.GONE);
                    btnSubmit.setBackgroundResource(R.drawable.common_login_btn_bg);
                    btnSubmit.setTextColor(getResources().getColor(R.color.black));
                    btnSubmit.setEnabled(false);
                }
            }
        });
        // Clearing the phone number fires the phone watcher, which hides this icon and disables
        // submit.
        ToolKits.fastClickChecked(iv_registerphonecancle,new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                resigter_form_phoneEdit.setText("");
            }
        });
        // Phone watcher: toggles the phone clear icon and reruns the shared enable rule after
        // every edit.
        resigter_form_phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                // The clear icon's visibility simply follows whether the phone field holds any
                // text.
                if(charSequence.length()>0){
                    iv_registerphonecancle.setVisibility(View.VISIBLE);
                } else{
                    iv_registerphonecancle.setVisibility(View.GONE);
                }

                // Same enable rule as in the nickname watcher. Emptying the phone field disables
                // submit even in email mode, where this row is hidden.
                if(charSequence.length()>0){
                    if ( cbAgreeLisence.isChecked() && txtNickname.getText().toString().length() > 0 && txtPassword.getText().toString().length() > 0 && (txtConformPassword.getText().toString().length() > 0 || txtEmail.getText().toString().length() > 0 || resigter_form_phoneEdit.getText().toString().length() > 0)) {
                        btnSubmit.setBackgroundResource( R.drawable.common_login_btn_bgh );
                        btnSubmit.setTextColor(getResources().getColor(R.color.white));
                        btnSubmit.setEnabled( true );
                    }
                } else {
                    // The disabled look is the plain login background with black text, always
                    // paired with setEnabled(false).
                    btnSubmit.setBackgroundResource(R.drawable.common_login_btn_bg);
                    btnSubmit.setTextColor(getResources().getColor(R.color.black));
                    btnSubmit.setEnabled(false);
                }
            }
        });

        // 发送验证码
        ToolKits.fastClickChecked(tv_code, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone mode requests the code for the phone number with its country code; email
                // mode requests it for the email address. In both, an empty target field makes the
                // tap do nothing, with no message.
                if(type.equals("1")){
                    if(resigter_form_phoneEdit.getText().toString().length()>0){
                        // The HTTP request blocks, so it runs on a new thread; every view change
                        // after it is sent back to the main thread through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The country code is sent without its first character, so "+852"
                                // becomes "852"; the phone text goes as typed, and "REGISTER" is
                                // passed as the purpose string.
                                DataFromServer dataFromServer = HttpRestHelper.submitsendVerificationCodeToPhoneServer(tv_nationcode.getText().toString().substring(1,tv_nationcode.getText().length()),resigter_form_phoneEdit.getText().toString(),"REGISTER");
                                // A null return value means there is no reply text; then nothing
                                // is shown and no countdown starts.
                                String str = dataFromServer.getReturnValue() != null ? dataFromServer.getReturnValue().toString() : null;
                                // Only reply text that contains "code" is parsed; any other reply
                                // is dropped without feedback to the user.
                                if (str != null && str.contains("code")) {
                                    try {
                                        // Parsed with fastjson. A parse error or a missing field
                                        // lands in the catch block below and is only logged.
                                        com.alibaba.fastjson.JSONObject res = com.alibaba.fastjson.JSONObject.parseObject(dataFromServer.getReturnValue().toString().toString());
                                        String code = res.getString("code");
                                        final  String msg = res.getString("msg");
                                        // 请求成功
                                        if (code != null && code.equals("200")) {
                                            // A "200" reply starts the countdown on the main
                                            // thread, because CountDownTimerUtils changes tv_code.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 60000 ms in total with a 1000 ms tick gives 60
                                                    // ticks; the final argument is passed as 0 to the
                                                    // utility.
                                                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv_code,60000, 1000,0);
                                                    mCountDownTimerUtils.start();
                                                    // Logs the server's msg at error level under this
                                                    // class's tag.
                                                    Log.e(TAG,"code:"+msg);
                                                }
                                            });
                                        }else{
                                            // Any code other than "200", or a null code, shows the
                                            // server's msg as a long toast on the main thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(RegisterActivity.this,msg,Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // Errors are logged under the literal tag "TAG"; the user
                                        // sees nothing and the link stays tappable.
                                        Log.e("TAG", e.getMessage());
                                    }
                                }
                            }
                        }).start();
                    }


                }else{
                    // Email mode needs non-empty email text; ToolKits.setEditTextInhibitInputSpace
                    // is applied to this field further down.
                    if(txtEmail.getText().toString().length()>0){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Same flow as the phone branch, but only the email text and the
                                // "REGISTER" purpose are sent.
                                DataFromServer dataFromServer = HttpRestHelper.submitsendVerificationCodeToServer(txtEmail.getText().toString(),"REGISTER");
                                String str = dataFromServer.getReturnValue() != null ? dataFromServer.getReturnValue().toString() : null;
                                if (str != null && str.contains("code")) {
                                    try {
                                        com.alibaba.fastjson.JSONObject res = com.alibaba.fastjson.JSONObject.parseObject(dataFromServer.getReturnValue().toString().toString());
                                        String code = res.getString("code");
                                        final String msg = res.getString("msg");
                                        // 请求成功
                                        if (code != null && code.equals("200")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Same 60-tick countdown as in phone mode; this
                                                    // branch logs no message on success.
                                                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv_code,60000, 1000,0);
                                                    mCountDownTimerUtils.start();
                                                }
                                            });
                                        }else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(RegisterActivity.this,msg,Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // Parse and handling errors are only logged; the countdown
                                        // does not start and no toast is shown.
                                        Log.e("TAG", e.getMessage());
                                    }
                                }
                            }
                        }).start();
                    }

                }
            }
        });

        // Clear icon for the email field; unlike the others it uses a plain click listener instead
        // of fastClickChecked.
        ImageView iv_registeraccountcancle = this.findViewById(R.id.iv_registeraccountcancle);
        // txtEmail is still null when this listener is created, but the click can only run later,
        // after the lookup below has assigned the field.
        iv_registeraccountcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtEmail.setText("");
            }
        });


        // 取表单元素引用
        txtEmail = (EditText) this.findViewById(R.id.register_form_emailEdit);
        // Invite-code input, read only by getFormData.
        txtInviteCode = (EditText) this.findViewById(R.id.et_inivte_code);
        // 禁止输入空格
        ToolKits.setEditTextInhibitInputSpace(txtEmail);

        // Email watcher: reruns the shared enable rule and toggles the email clear icon.
        txtEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any text reruns the rule; empty text disables submit even when a phone number is
                // filled in.
                if (s.length() > 0) {
                    if ( cbAgreeLisence.isChecked() && txtNickname.getText().toString().length() > 0 && txtPassword.getText().toString().length() > 0 && (txtConformPassword.getText().toString().length() > 0 || txtEmail.getText().toString().length() > 0 || resigter_form_phoneEdit.getText().toString().length() > 0)) {
                        btnSubmit.setBackgroundResource( R.drawable.common_login_btn_bgh );
                        btnSubmit.setTextColor(getResources().getColor(R.color.white));
                        btnSubmit.setEnabled( true );
                    }
                    // The clear icon is shown as soon as the email field has text.
                    iv_registeraccountcancle.setVisibility(View.VISIBLE);
                } else {

                    // Empty email hides the clear icon and forces the disabled look and state.
                    iv_registeraccountcancle.setVisibility(View.GONE);
                    btnSubmit.setBackgroundResource(R.drawable.common_login_btn_bg);
                    btnSubmit.setTextColor(getResources().getColor(R.color.black));
                    btnSubmit.setEnabled(false);
                }

            }
        });
        // The remaining form views are looked up only here, after listeners that read them were
        // registered; those listeners run on later user edits or on the prefill at the end of this
        // method, both of which happen after these assignments.
        txtPassword = (TextView) this.findViewById(R.id.register_form_passwordEdit);
        txtConformPassword = (TextView) this.findViewById(R.id.register_form_conformPswEdit);
        tv_nationcode = (TextView) this.findViewById(R.id.tv_nationcode);
        cbAgreeLisence = (CheckBox) this.findViewById(R.id.register_form_agreeLisenseCb);
        btnLookCaluse = (Button) this.findViewById(R.id.register_form_to_clause);
        // From here on btnSubmit is non-null, which every watcher and the submit task rely on.
        btnSubmit = (Button) this.findViewById(R.id.register_form_submitBtn);
        btnCancel = (Button) this.findViewById(R.id.register_form_cancelBtn);

        // 根据注册输入框是否都输入了内容来改变注册按钮的状态
        txtPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The trimmed length is tested here, so a password of only spaces disables submit,
                // while the shared enable rule checks the untrimmed length.
                if (txtPassword.getText().toString().trim().length() > 0) {
                    if ( cbAgreeLisence.isChecked() && txtNickname.getText().toString().length() > 0 && txtPassword.getText().toString().length() > 0 && (txtConformPassword.getText().toString().length() > 0 || txtEmail.getText().toString().length() > 0 || resigter_form_phoneEdit.getText().toString().length() > 0)) {
                        btnSubmit.setBackgroundResource( R.drawable.common_login_btn_bgh );
                        btnSubmit.setTextColor(getResources().getColor(R.color.white));
                        btnSubmit.setEnabled( true );
                    }
                } else {
                    btnSubmit.setBackgroundResource(R.drawable.common_login_btn_bg);
                    btnSubmit.setTextColor(getResources().getColor(R.color.black));
                    btnSubmit.setEnabled(false);
                }

            }
        });

        // 根据注册输入框是否都输入了内容来改变注册按钮的状态
        txtConformPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every confirmation edit but reuses the password watcher's logic, so the
                // outcome depends on the password text and the shared rule, not on whether the
                // confirmation itself is empty.
                if (txtPassword.getText().toString().trim().length() > 0) {
                    if ( cbAgreeLisence.isChecked() && txtNickname.getText().toString().length() > 0 && txtPassword.getText().toString().length() > 0 && (txtConformPassword.getText().toString().length() > 0 || txtEmail.getText().toString().length() > 0 || resigter_form_phoneEdit.getText().toString().length() > 0)) {
                        btnSubmit.setBackgroundResource( R.drawable.common_login_btn_bgh );
                        btnSubmit.setTextColor(getResources().getColor(R.color.white));
                        btnSubmit.setEnabled( true );
                    }
                } else {
                    btnSubmit.setBackgroundResource(R.drawable.common_login_btn_bg);
                    btnSubmit.setTextColor(getResources().getColor(R.color.black));
                    btnSubmit.setEnabled(false);
                }

            }
        });
        // 显示/隐藏密码
        iv_pwdvisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pwd true means the password is currently visible: a tap hides it with the
                // password variation and the "gone" image; otherwise it shows it with the
                // visible-password variation and the "visible" image.
                if(pwd){
                    pwd = false;
                    iv_pwdvisible.setBackgroundResource(R.drawable.gone);
                    // TYPE_CLASS_TEXT is OR-ed in because the password variations only apply
                    // within the text input class.
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    pwd = true;
                    iv_pwdvisible.setBackgroundResource(R.drawable.visible);
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        // 显示/隐藏确认密码
        iv_zcpwdvisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for the confirmation field, tracked separately by zcpwd, so the two
                // fields can differ.
                if(zcpwd){
                    zcpwd = false;
                    iv_zcpwdvisible.setBackgroundResource(R.drawable.gone);
                    txtConformPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    zcpwd = true;
                    iv_zcpwdvisible.setBackgroundResource(R.drawable.visible);
                    txtConformPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
        // 用户勾选或去取消了协议checkbox后将检查一下注册界面的状态
        cbAgreeLisence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the new isChecked value directly: ticking enables submit only when the
                // other conditions of the rule hold, and unticking always disables it.
                if (isChecked && txtNickname.getText().toString().length() > 0 && txtPassword.getText().toString().length() > 0 && (txtConformPassword.getText().toString().length() > 0 || txtEmail.getText().toString().length() > 0 || resigter_form_phoneEdit.getText().toString().length() > 0)) {
                    // 按钮打开为点击状态
                    btnSubmit.setBackgroundResource( R.drawable.common_login_btn_bgh );
                    btnSubmit.setTextColor(getResources().getColor(R.color.white));
                    btnSubmit.setEnabled( true );
                } else {
                    // 按钮为禁用状态
                    btnSubmit.setBackgroundResource(R.drawable.common_login_btn_bg);
                    btnSubmit.setTextColor(getResources().getColor(R.color.black));
                    btnSubmit.setEnabled(false);
                }

            }
        });
        // Opens the country picker; every tap reparses the list and builds a new popup.
        ToolKits.fastClickChecked(ll_nationcode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myPopupWindow shows the popup anchored to rl_register; picking a row writes the
                // code into tv_nationcode.
                myPopupWindow();
            }
        });
        // Mode switch link, the label above the account field, and the link to the login screen.
        TextView tv_qiehuan  = findViewById(R.id.tv_qiehuan);
        TextView tv_account  = findViewById(R.id.tv_account);
        TextView tv_login = findViewById(R.id.tv_login);
        ToolKits.fastClickChecked(tv_login, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the login screen with FLAG_ACTIVITY_NEW_TASK; this screen is not finished
                // here.
                Intent intent = IntentFactory.createLoginIntent(RegisterActivity.this);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RegisterActivity.this.startActivity(intent);
            }
        });
        // 切换手机/邮箱注册
        ToolKits.fastClickChecked(tv_qiehuan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two modes, swaps which row is visible and updates both labels.
                // Values typed into the hidden row are kept, but only the current mode's fields
                // are sent.
                if(type.equals("1")){
                    tv_account.setText(getString(R.string.email));
                    tv_qiehuan.setText(getString(R.string.mobile_registration));
                    type = "2";
                    ll_phone.setVisibility(View.GONE);
                    ll_email.setVisibility(View.VISIBLE);
                }else{
                    type = "1";
                    ll_phone.setVisibility(View.VISIBLE);
                    ll_email.setVisibility(View.GONE);
                    tv_account.setText(getString(R.string.phone));
                    tv_qiehuan.setText(getString(R.string.email_registration));
                }
            }
        });
        // Optional prefill values from the launching intent: account is the phone number or the
        // email, code the country code.
        String account = getIntent().getStringExtra("account");
        String nationCode = getIntent().getStringExtra("code");
        if(intentType==1){
            // Any "+" in the passed code is removed and one is prepended, so "86" and "+86" both
            // end as "+86". A null code with intentType 1 makes replace throw a
            // NullPointerException.
            tv_nationcode.setText("+" + nationCode.replace("+", ""));
            // setText fires the phone watcher, so the clear icon and the submit state update as if
            // the user had typed the number.
            resigter_form_phoneEdit.setText(account);
            this.type = "1";
            ll_phone.setVisibility(View.VISIBLE);
            ll_email.setVisibility(View.GONE);
            tv_account.setText(getString(R.string.phone));
            tv_qiehuan.setText(getString(R.string.email_registration));
        } else if(intentType==2){
            // Email prefill only sets the text and the type; the rows and labels stay as in the
            // layout, and the email watcher runs as for typed input.
            txtEmail.setText(account);
            this.type = "2";
        }

	}

	/**
	 * Required by DataLoadableActivity; this screen fetches no data, so it returns null, and
	 * loading on create is already switched off in initViews.
	 */
	@Override
	protected DataFromServer queryData(String... params) {
		// 本界面无需异步加载数据
		return null;
	}

	/**
	 * No data is loaded, so there is nothing to render here.
	 */
	@Override
	protected void refreshToView(Object data) {
		// 本界面无需刷新加载的数据
	}

	/**
	 * Wires the terms link, submit and cancel. It reads btnLookCaluse, btnSubmit and btnCancel, so
	 * initViews must have assigned them before this runs.
	 */
	@Override
	protected void initListeners() {
		// 前往用户协议界面
		ToolKits.fastClickChecked(btnLookCaluse, new View.OnClickListener() {
			// Picks the terms page and title by locale, like the privacy link, and hides the web
			// title bar.
			public void onClick(View v) {
                // 跳转至网页
                startWebAcvitity(LaguageHelper.isChinese_SimplifiedChinese()?"https://api.chatapp.example/agreement.html":"https://api.chatapp.example/agreement_en.html", LaguageHelper.isChinese_SimplifiedChinese()?"服务条款":"Term and conditions",true);
			}
		});

        // 提交注册信息到服务端
		ToolKits.fastClickChecked(btnSubmit, new View.OnClickListener() {
			public void onClick(View v) {
				// Validation and the asynchronous submit live in fireSave; the button is enabled
				// only once the watchers' rule has passed.
				fireSave();
			}
		});

        // 取消注册
        btnCancel.setOnClickListener( new View.OnClickListener() {
			// Cancel finishes the screen directly, setting no result.
			public void onClick(View v) {
                finish();
			}
		});
	}

	/**
     * 当提交注册时，获取界面表单内容数据.
     *
     * @return
     */
	public UserRegisterDTO2 getFormData()
    {
        // Builds the request DTO from the current view texts; doInBackground calls it on the
        // worker thread right before sending. Email mode fills nickname, lowercased email, hashed
        // password and type; phone mode fills nickname, phone, the country code without its
        // prefix, hashed password and type.
        UserRegisterDTO2 o = new UserRegisterDTO2();
        // Email mode; the address is lowercased, so "ABC@x" is sent as "abc@x".
        if(this.type.equals("2")){
            o.setNickname(String.valueOf(txtNickname.getText()));
            // 邮件地址统一转成小写
            o.setUserEmail(String.valueOf(txtEmail.getText()).toLowerCase());
            // 密码以MD5哈希提交
            o.setUser_psw(ToolKits.MD5(String.valueOf(txtPassword.getText())));
            o.setType(this.type   );
        }else{
            // The label "+86" gives substring(1, 3) = "86"; an empty label would make substring
            // throw.
            String nationCode =   this.tv_nationcode.getText().toString().substring(1,tv_nationcode.getText().length());
            o.setNickname(String.valueOf(txtNickname.getText()));
            // Lowercasing leaves digits unchanged; it only alters letters typed into the phone
            // field.
            o.setUserPhone(String.valueOf(resigter_form_phoneEdit.getText()).toLowerCase());
            o.setUserPhoneCode(nationCode);
            // 密码以MD5哈希提交
            o.setUser_psw(ToolKits.MD5(String.valueOf(txtPassword.getText())));
            o.setType(this.type   );
        }
        // OS type is always 0 in this form; the login request later sends the same value as the
        // string "0".
        o.setOsType(0);
        // Invite code exactly as typed, possibly empty.
        o.setSysRegisterNum(txtInviteCode.getText().toString());
        return o;
    }

    /**
     * 注册信息提交到服务器处理之前的数据输入验证.
     */
    private void fireSave()
    {
        // 输入验证
        String pwd = String.valueOf(txtPassword.getText());
        // Checks run in order: password equality, then a minimum length for "+86" numbers, then
        // submit is disabled and the task starts. Any failed check shows a toast and returns with
        // the button still enabled. The comparison is exact and case-sensitive, so "abc" against
        // "abc " fails.
        if(pwd != null && !pwd.equals(String.valueOf(txtConformPassword.getText())))
        {
            Toast.makeText(this, R.string.register_form_valid_psw_not_same, Toast.LENGTH_LONG).show();
            return;
        }
        // Only phone mode with the exact label "+86" is length-checked: a trimmed number under 11
        // characters, for example 10 digits, stops with a toast; other country codes and numbers
        // of 11 or more characters pass.
        if(type.equals("1") && "+86".equals(tv_nationcode.getText().toString()) && String.valueOf(resigter_form_phoneEdit.getText()).trim().length()<11)
        {
            Toast.makeText(this, R.string.account6, Toast.LENGTH_LONG).show();
            return;
        }

        // 防止重复按多次submit按钮和多次提交注册信息到服务器的可能性
        btnSubmit.setEnabled(false);

        // A new task object is created for each submission; its onPreExecute disables submit once
        // more.
        new RegisterSubmitAsyncTask().execute();
    }

    /**
     * Request code 3 is the one used when the success screen is started; a RESULT_OK from it is
     * passed on with its data and this screen closes. Any other result gets only the base class
     * handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册成功界面返回后一并关闭本界面
        if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 新注册用户提交请求当网络请求线程.
     *
     */
    protected class RegisterSubmitAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {

    	/**
    	 * Form snapshot taken in doInBackground. The login thread later reads email, phone, code
    	 * and hashed password from it, and the account returned by the server is set on it.
    	 */
    	private UserRegisterDTO2 registerData = null;

    	// 第一个参数为要绑定的Activity
    	public RegisterSubmitAsyncTask()
    	{
    		// Binds the task to this activity and passes $$(R.string.general_submitting) as the
    		// progress text.
    		super(RegisterActivity.this, $$(R.string.general_submitting));
		}

		@Override
		protected void onPreExecute() {
			// Base pre-execution runs first; then submit is disabled so a tap during the request
			// has no effect.
			super.onPreExecute();

	        // 防重复提交
	        btnSubmit.setEnabled(false);
		}

		@Override
		protected DataFromServer doInBackground(String... params) {

			// 取出界面上用户输入的所有数据
        	registerData = getFormData();

    		// Synchronous HTTP call on the worker thread; its DataFromServer is handed back to
    		// onPostExecute.
    		final DataFromServer dfs = HttpRestHelper.submitRegisterToServer(registerData);

    		return dfs;
    	}
		@Override
		protected void onPostExecute(DataFromServer result) {
			// Base post-execution runs first; afterwards submit is enabled again, whatever the
			// outcome.
			super.onPostExecute(result);

			// 恢复提交按钮可用
			btnSubmit.setEnabled(true);
		}

    	/**
    	 * Reads the registration reply. On "200" it logs in on a background thread and opens the
    	 * success screen; on another code it toasts the server message; a missing code or empty
    	 * reply shows an error dialog. Any exception, including a non-String return value failing
    	 * the cast, ends in a toast with the exception message.
    	 */
    	@Override
    	protected void onPostExecuteImpl(Object returnValue) {

    		try
    		{
    			// 恢复提交按钮可用
    			btnSubmit.setEnabled(true);

    			// Null or empty text is treated as a server error and goes to the dialog in the
    			// else branch.
    			if(returnValue != null && returnValue.toString().length() > 0) {
                    // The return value is cast to String before parsing, so it must be the raw
                    // JSON text of the reply.
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject((String) returnValue);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // A missing or empty code is treated as a malformed reply and gets the generic
                    // error dialog.
                    if(!CommonUtils.isStringEmpty(code)){
                        // Only "200" counts as success; the data field is parsed again as its own
                        // JSON object to read userAccount.
                        if(code.equals("200")){
                            com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getString("data"));
                            String userAccount = object.getString("userAccount");
                            // The server-assigned account is stored on the snapshot, so the
                            // success intent built later carries it.
                            registerData.setAccount(userAccount);
                            // Login is another blocking HTTP call, so it runs on a new thread;
                            // this method returns while the login is still in flight.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The login request is built from the registration snapshot,
                                    // so the user signs in with the values just registered,
                                    // including the already hashed password.
                                    LoginInfo3 loginInfo3 = new LoginInfo3();
                                    // type is read when the thread runs. Email mode uses the email
                                    // as username; phone mode uses the phone number, puts the
                                    // country code into both code fields and sets type "1".
                                    if(type.equals("2")){
                                        loginInfo3.setUsername(registerData.getUserEmail());
                                    }else{
                                        loginInfo3.setUsername(registerData.getUserPhone());
                                        loginInfo3.setPhoneCode(registerData.getUserPhoneCode());
                                        loginInfo3.setUserPhoneCode(registerData.getUserPhoneCode());
                                        loginInfo3.setType("1");
                                    }
                                    loginInfo3.setPassword(registerData.getUser_psw());
                                    // The device token from the application, the fixed "mobile"
                                    // and "0" markers, and the id from DeviceIdUtil describe this
                                    // installation to the server.
                                    loginInfo3.setDeviceToken(MyApplication.getInstances().getDeviceToken());
                                    loginInfo3.setDevice("mobile");
                                    loginInfo3.setOsType("0");
                                    loginInfo3.setUuid(DeviceIdUtil.getDeviceId(RegisterActivity.this));
                                    // Only reply text containing "code" is handled; otherwise the
                                    // thread ends and the user gets no message.
                                    DataFromServer loginResult = HttpRestHelper.submitLoginToServer(loginInfo3);
                                    String str = loginResult.getReturnValue() != null ? loginResult.getReturnValue().toString() : null;
                                    if (str != null && str.contains("code")) {
                                        com.alibaba.fastjson.JSONObject res = com.alibaba.fastjson.JSONObject.parseObject(loginResult.getReturnValue().toString());
                                        String code = res.getString("code");
                                        String data = res.getString("data");
                                        // Only "200" counts as a successful login; the data string
                                        // then goes to HttpRestHelper.parseLoginFromServer.
                                        if (code.equals("200")) {
                                            // Sets the application's login flag to false before
                                            // the session data is stored.
                                            MyApplication.getInstances().setLogin(false);
                                            // 解析服务端响应数据
                                            RosterElementEntity1 responseLoginData = HttpRestHelper.parseLoginFromServer(data);

                                            // 此处设置JPush别名
                                            JPushInterface.setAlias(context, 1, responseLoginData.getId());
                                            // Before this, the JPush alias was set to the user id;
                                            // here the JPush registration id is requested with the
                                            // task's context.
                                            JPushInterface.getRegistrationID(context);
                                            // The session token goes into a static field of
                                            // MyApplication, and the parsed user becomes the IM
                                            // client's local user.
                                            MyApplication.AVATAR_TOKEN = responseLoginData.getToken();

                                            MyApplication.getInstance(context).getIMClientManager().setLocalUserInfo(responseLoginData);
                                            try {
                                                // Saved accounts for switching are filtered by a
                                                // fixed uuid string. The whole database block is
                                                // wrapped, so a database error is only logged and
                                                // the flow still reaches the success screen.
                                                List<switchAccountDB> query = LitePal.where("uuid = ?", "com.yunyan.chat").find(switchAccountDB.class);
                                                // Empty result: the first saved account is created.
                                                // One to five rows: a row with a matching username
                                                // gets the new face URL, otherwise a new row is
                                                // added. More than five rows: nothing is written.
                                                // Example: three rows, none matching, give a fourth.
                                                if (query != null && query.size() > 0) {
                                                    Boolean aBoolean = true;
                                                    if (query.size() <= 5) {
                                                        for(switchAccountDB savedAccount:query){
                                                            String userAccount = savedAccount.getUserAccount();
                                                            // Usernames are compared exactly. Every matching row
                                                            // gets the new face URL, and clearing aBoolean stops
                                                            // a duplicate row from being inserted.
                                                            if(userAccount.equals(loginInfo3.getUsername())){
                                                                aBoolean = false;
                                                                savedAccount.setUserFaceUrl(responseLoginData.getUserFaceUrl());
                                                                savedAccount.update(savedAccount.getId());
                                                            }
                                                        }
                                                        // No saved row matched, so this account is stored
                                                        // with username, hashed password, account id and
                                                        // face URL.
                                                        if(aBoolean){
                                                            switchAccountDB account = new switchAccountDB();
                                                            account.setUserAccount(loginInfo3.getUsername());
                                                            account.setUserPassword(registerData.getUser_psw());
                                                            account.setIdStr(responseLoginData.getUserAccount());
                                                            account.setUserFaceUrl(responseLoginData.getUserFaceUrl());
                                                            account.setUuid("com.yunyan.chat");
                                                            account.save();
                                                        }
                                                    }
                                                } else {
                                                    // First saved account, with the same fields as in
                                                    // the no-match case above.
                                                    switchAccountDB account = new switchAccountDB();
                                                    account.setUserAccount(loginInfo3.getUsername());
                                                    account.setUserPassword(registerData.getUser_psw());
                                                    account.setIdStr(responseLoginData.getUserAccount());
                                                    account.setUserFaceUrl(responseLoginData.getUserFaceUrl());
                                                    account.setUuid("com.yunyan.chat");
                                                    account.save();
                                                }
                                                // Local profile cache keyed by login name: the first
                                                // matching row is updated in place, otherwise a new
                                                // row is saved. Both branches copy the same fields
                                                // from the login reply.
                                                List<RosterElementEntity1DB> query1 = LitePal.where("loginName = ?", loginInfo3.getUsername()).find(RosterElementEntity1DB.class);
                                                if (query1 != null && query1.size() > 0) {
                                                    RosterElementEntity1DB userEntity =query1.get(0);
                                                    userEntity.setUserId(responseLoginData.getId());
                                                    userEntity.setIdStr(responseLoginData.getId());
                                                    userEntity.setUserAccount(responseLoginData.getUserAccount());
                                                    userEntity.setUserEmail(responseLoginData.getUserEmail());
                                                    userEntity.setUserPhone(responseLoginData.getUserPhone());
                                                    userEntity.setUserPhoneCode(responseLoginData.getUserPhoneCode());
                                                    userEntity.setUserFaceUrl(responseLoginData.getUserFaceUrl());
                                                    userEntity.setUserSex(responseLoginData.getUserSex());
                                                    userEntity.setUserNickname(responseLoginData.getUserNickname());
                                                    userEntity.setToken(responseLoginData.getToken());
                                                    userEntity.setLoginName(loginInfo3.getUsername());
                                                    // LitePal update by the row's own id writes the
                                                    // changed fields back to that row.
                                                    userEntity.update(userEntity.getId());
                                                } else {
                                                    // No cached profile exists yet for this login name,
                                                    // so a new row is created and saved.
                                                    RosterElementEntity1DB userEntity = new RosterElementEntity1DB();
                                                    userEntity.setUserId(responseLoginData.getId());
                                                    userEntity.setIdStr(responseLoginData.getId());
                                                    userEntity.setUserAccount(responseLoginData.getUserAccount());
                                                    userEntity.setUserEmail(responseLoginData.getUserEmail());
                                                    userEntity.setUserPhone(responseLoginData.getUserPhone());
                                                    userEntity.setUserPhoneCode(responseLoginData.getUserPhoneCode());
                                                    userEntity.setUserFaceUrl(responseLoginData.getUserFaceUrl());
                                                    userEntity.setUserSex(responseLoginData.getUserSex());
                                                    userEntity.setUserNickname(responseLoginData.getUserNickname());
                                                    userEntity.setToken(responseLoginData.getToken());
                                                    userEntity.setLoginName(loginInfo3.getUsername());
                                                    userEntity.save();
                                                }
                                            } catch (Exception e) {
                                                // Database errors are only logged; the session set
                                                // up above stays in place.
                                                Log.e(TAG, e.getMessage());
                                            }
                                            //SocketIo
                                            MyApplication.getInstances().getSocketIoManger().loginUserId = responseLoginData.getId();
                                            // Both the user id, set just above, and the token are
                                            // copied into the socket manager's public fields.
                                            MyApplication.getInstances().getSocketIoManger().loginToken = responseLoginData.getToken();
                                            // Keeps this activity in a static application field.
                                            MyApplication.actcontext = RegisterActivity.this;
                                            // The success screen gets the registration snapshot
                                            // and is started with request code 3, which
                                            // onActivityResult checks; this screen finishes right
                                            // after starting it.
                                            Intent intent = IntentFactory.createRegisterSuccessIntent(RegisterActivity.this, registerData);
                                            // 进入注册成功界面
                                            RegisterActivity.this.startActivityForResult(intent, 3);

                                            // 销毁此界面
                                            RegisterActivity.this.finish();
                                        } else {
                                            // Registration succeeded but login failed: show the
                                            // server msg, or a fallback string when msg is null,
                                            // then close this screen.
                                            final String loginMsg = res.getString("msg");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs on the main thread, because the toast and
                                                    // finish must be done there, not on the login
                                                    // thread.
                                                    Toast.makeText(RegisterActivity.this, loginMsg != null ? loginMsg : getString(R.string.chat_message_send_error), Toast.LENGTH_LONG).show();
                                                    // Back to the login screen, which opened this one.
                                                    RegisterActivity.this.finish();
                                                }
                                            });
                                        }
                                    }
                                }
                            }).start();
                        } else {
                            // Registration rejected with a code: show the server message, or a
                            // generic fallback string when the reply has no msg.
                            if (msg != null) {
                                Toast.makeText(this.context,msg,Toast.LENGTH_SHORT).show();
                            } else {
                                // The fallback text is the string resource also used for chat
                                // sending errors.
                                String text = getString(R.string.chat_message_send_error);
                                Toast.makeText(this.context,text,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{
                        // Missing code: the same generic error dialog as for an empty reply; both
                        // buttons only close it.
                        new AlertDialog.Builder(RegisterActivity.this)
                                .setTitle(R.string.general_error)
                                .setMessage(R.string.register_form_error_message)
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                    }

    			}
    			// null意味着服务端返回时出错了
    			else
    			{
                    // Null or empty return value; the user sees the generic registration error
                    // dialog.
                    new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle(R.string.general_error)
                            .setMessage(R.string.register_form_error_message)
                            .setPositiveButton(R.string.general_ok, null)
                            .setNegativeButton(R.string.general_cancel, null)
                            .show();
    			}
			}
    		catch (Exception e) {
				// Any exception thrown while reading the reply is shown as a short toast with its
				// message.
				Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
    	}
    }

    /*
     * 调用webview.
     */
    private void startWebAcvitity(String url, String title, boolean hideTitle){
        // Builds the common web-screen intent from URL, title and title-bar flag, and starts it
        // without waiting for a result.
        Intent intent = IntentFactory.createCommonWebActivity2Intent(this, url, title, hideTitle);
        startActivity(intent);
    }

    /**
     * Shows the country-code picker. It parses the embedded JSON into arrayList, inflates the
     * picker layout with a search box wired to getFilter, creates a new adapter over arrayList,
     * and shows a focusable popup at the bottom of rl_register.
     */
    private void myPopupWindow(){
        // Each entry carries Chinese and English names and a nationCode; only these three fields
        // are read, by the filter and by the list rows.
        String fileContent = "{\n" +
                "    \"data\": [\n" +
                "        {\n" +
                "            \"abbreviation\": \"USA\",\n" +
                "            \"chinese\": \"美国\",\n" +
                "            \"createTime\": \"2018-08-02 11:45:20\",\n" +
                "            \"english\": \"United States of America\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"2\",\n" +
                "            \"nationCode\": \"1\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-08-02 11:45:20\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"KR\",\n" +
                "            \"chinese\": \"韩国\",\n" +
                "            \"createTime\": \"2018-08-02 12:38:57\",\n" +
                "            \"english\": \"Korea\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"3\",\n" +
                "            \"nationCode\": \"82\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-08-02 12:38:57\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"JP\",\n" +
                "            \"chinese\": \"日本\",\n" +
                "            \"createTime\": \"2018-08-02 15:38:19\",\n" +
                "            \"english\": \"Japan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"4\",\n" +
                "            \"nationCode\": \"81\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-09-05 19:56:41\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"LR\",\n" +
                "            \"chinese\": \"利比里亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Liberia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"11\",\n" +
                "            \"nationCode\": \"231\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"LY\",\n" +
                "            \"chinese\": \"利比亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Libya\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"12\",\n" +
                "            \"nationCode\": \"218\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"LI\",\n" +
                "            \"chinese\": \"列支敦士登\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Liechtenstein\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"13\",\n" +
                "            \"nationCode\": \"423\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"LT\",\n" +
                "            \"chinese\": \"立陶宛\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Lithuania\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"14\",\n" +
                "            \"nationCode\": \"370\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"LU\",\n" +
                "            \"chinese\": \"卢森堡\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Luxembourg\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"15\",\n" +
                "            \"nationCode\": \"352\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MG\",\n" +
                "            \"chinese\": \"马达加斯加\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Madagascar\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"17\",\n" +
                "            \"nationCode\": \"261\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MW\",\n" +
                "            \"chinese\": \"马拉维\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Malawi\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"18\",\n" +
                "            \"nationCode\": \"265\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MY\",\n" +
                "            \"chinese\": \"马来西亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Malaysia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"19\",\n" +
                "            \"nationCode\": \"60\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MV\",\n" +
                "            \"chinese\": \"马尔代夫\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Maldives\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"20\",\n" +
                "            \"nationCode\": \"960\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"ML\",\n" +
                "            \"chinese\": \"马里\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Mali\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"21\",\n" +
                "            \"nationCode\": \"223\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MT\",\n" +
                "            \"chinese\": \"马耳他\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Malta\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"22\",\n" +
                "            \"nationCode\": \"356\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MU\",\n" +
                "            \"chinese\": \"毛里求斯\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Mauritius\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"25\",\n" +
                "            \"nationCode\": \"230\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MX\",\n" +
                "            \"chinese\": \"墨西哥\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Mexico\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"26\",\n" +
                "            \"nationCode\": \"52\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MD\",\n" +
                "            \"chinese\": \"摩尔多瓦\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Moldova Republic of\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"27\",\n" +
                "            \"nationCode\": \"373\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MC\",\n" +
                "            \"chinese\": \"摩纳哥\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Monaco\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"28\",\n" +
                "            \"nationCode\": \"377\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MN\",\n" +
                "            \"chinese\": \"蒙古\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Mongolia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"29\",\n" +
                "            \"nationCode\": \"976\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MS\",\n" +
                "            \"chinese\": \"蒙特塞拉特岛\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Montserrat Is\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"30\",\n" +
                "            \"nationCode\": \"1664\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MA\",\n" +
                "            \"chinese\": \"摩洛哥\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Morocco\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"31\",\n" +
                "            \"nationCode\": \"212\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MZ\",\n" +
                "            \"chinese\": \"莫桑比克\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Mozambique\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"32\",\n" +
                "            \"nationCode\": \"258\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"NA\",\n" +
                "            \"chinese\": \"纳米比亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Namibia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"33\",\n" +
                "            \"nationCode\": \"264\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"NR\",\n" +
                "            \"chinese\": \"瑙鲁\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Nauru\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"34\",\n" +
                "            \"nationCode\": \"674\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"NP\",\n" +
                "            \"chinese\": \"尼泊尔\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Nepal\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"35\",\n" +
                "            \"nationCode\": \"977\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"NL\",\n" +
                "            \"chinese\": \"荷兰\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Netherlands\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"37\",\n" +
                "            \"nationCode\": \"31\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"NZ\",\n" +
                "            \"chinese\": \"新西兰\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"New Zealand\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"38\",\n" +
                "            \"nationCode\": \"64\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"NI\",\n" +
                "            \"chinese\": \"尼加拉瓜\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Nicaragua\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"39\",\n" +
                "            \"nationCode\": \"505\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"NE\",\n" +
                "            \"chinese\": \"尼日尔\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Niger\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"40\",\n" +
                "            \"nationCode\": \"227\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"NG\",\n" +
                "            \"chinese\": \"尼日利亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Nigeria\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"41\",\n" +
                "            \"nationCode\": \"234\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"KZ\",\n" +
                "            \"chinese\": \"哈萨克斯坦\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Kazakstan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"42\",\n" +
                "            \"nationCode\": \"7\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"KE\",\n" +
                "            \"chinese\": \"肯尼亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Kenya\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"43\",\n" +
                "            \"nationCode\": \"254\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"KW\",\n" +
                "            \"chinese\": \"科威特\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Kuwait\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"45\",\n" +
                "            \"nationCode\": \"965\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"KG\",\n" +
                "            \"chinese\": \"吉尔吉斯坦\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Kyrgyzstan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"46\",\n" +
                "            \"nationCode\": \"996\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"LA\",\n" +
                "            \"chinese\": \"老挝\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Laos\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"47\",\n" +
                "            \"nationCode\": \"856\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"LV\",\n" +
                "            \"chinese\": \"拉脱维亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Latvia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"48\",\n" +
                "            \"nationCode\": \"371\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"LB\",\n" +
                "            \"chinese\": \"黎巴嫩\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Lebanon\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"49\",\n" +
                "            \"nationCode\": \"961\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"LS\",\n" +
                "            \"chinese\": \"莱索托\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Lesotho\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"50\",\n" +
                "            \"nationCode\": \"266\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"KP\",\n" +
                "            \"chinese\": \"朝鲜\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"North Korea\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"51\",\n" +
                "            \"nationCode\": \"850\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"NO\",\n" +
                "            \"chinese\": \"挪威\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Norway\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"52\",\n" +
                "            \"nationCode\": \"47\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"OM\",\n" +
                "            \"chinese\": \"阿曼\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Oman\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"53\",\n" +
                "            \"nationCode\": \"968\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SA\",\n" +
                "            \"chinese\": \"沙特阿拉伯\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Saudi Arabia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"55\",\n" +
                "            \"nationCode\": \"966\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SB\",\n" +
                "            \"chinese\": \"所罗门群岛\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Solomon Is\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"56\",\n" +
                "            \"nationCode\": \"677\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"ES\",\n" +
                "            \"chinese\": \"西班牙\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Spain\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"57\",\n" +
                "            \"nationCode\": \"34\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"VC\",\n" +
                "            \"chinese\": \"圣文森特\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"St.Vincent\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"58\",\n" +
                "            \"nationCode\": \"1784\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"TO\",\n" +
                "            \"chinese\": \"汤加\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Tonga\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"59\",\n" +
                "            \"nationCode\": \"676\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"TM\",\n" +
                "            \"chinese\": \"土库曼斯坦\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Turkmenistan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"60\",\n" +
                "            \"nationCode\": \"993\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"PG\",\n" +
                "            \"chinese\": \"巴布亚新几内亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Papua New Cuinea\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"61\",\n" +
                "            \"nationCode\": \"675\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"PL\",\n" +
                "            \"chinese\": \"波兰\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Poland\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"62\",\n" +
                "            \"nationCode\": \"48\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SK\",\n" +
                "            \"chinese\": \"斯洛伐克\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Slovakia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"63\",\n" +
                "            \"nationCode\": \"421\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SN\",\n" +
                "            \"chinese\": \"塞内加尔\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Senegal\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"64\",\n" +
                "            \"nationCode\": \"221\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"ZA\",\n" +
                "            \"chinese\": \"南非\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"South Africa\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"65\",\n" +
                "            \"nationCode\": \"27\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SR\",\n" +
                "            \"chinese\": \"苏里南\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Suriname\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"66\",\n" +
                "            \"nationCode\": \"597\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"TG\",\n" +
                "            \"chinese\": \"多哥\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Togo\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"67\",\n" +
                "            \"nationCode\": \"228\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"UY\",\n" +
                "            \"chinese\": \"乌拉圭\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Uruguay\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"68\",\n" +
                "            \"nationCode\": \"598\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"YU\",\n" +
                "            \"chinese\": \"南斯拉夫\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Yugoslavia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"69\",\n" +
                "            \"nationCode\": \"381\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"ZM\",\n" +
                "            \"chinese\": \"赞比亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Zambia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"70\",\n" +
                "            \"nationCode\": \"260\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"LC\",\n" +
                "            \"chinese\": \"圣卢西亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Saint Lueia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"72\",\n" +
                "            \"nationCode\": \"1758\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BY\",\n" +
                "            \"chinese\": \"白俄罗斯\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Belarus\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"74\",\n" +
                "            \"nationCode\": \"375\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GU\",\n" +
                "            \"chinese\": \"关岛\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Guam\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"75\",\n" +
                "            \"nationCode\": \"1671\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GT\",\n" +
                "            \"chinese\": \"危地马拉\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Guatemala\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"76\",\n" +
                "            \"nationCode\": \"502\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AR\",\n" +
                "            \"chinese\": \"阿根廷\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Argentina\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"77\",\n" +
                "            \"nationCode\": \"54\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"DK\",\n" +
                "            \"chinese\": \"丹麦\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Denmark\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"78\",\n" +
                "            \"nationCode\": \"45\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MM\",\n" +
                "            \"chinese\": \"缅甸\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Burma\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"79\",\n" +
                "            \"nationCode\": \"95\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"DO\",\n" +
                "            \"chinese\": \"多米尼加共和国\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Dominica Rep.\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"80\",\n" +
                "            \"nationCode\": \"1809\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"HU\",\n" +
                "            \"chinese\": \"匈牙利\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Hungary\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"81\",\n" +
                "            \"nationCode\": \"36\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"IS\",\n" +
                "            \"chinese\": \"冰岛\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Iceland\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"82\",\n" +
                "            \"nationCode\": \"354\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"EG\",\n" +
                "            \"chinese\": \"埃及\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Egypt\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"83\",\n" +
                "            \"nationCode\": \"20\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BH\",\n" +
                "            \"chinese\": \"巴林\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Bahrain\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"84\",\n" +
                "            \"nationCode\": \"973\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CL\",\n" +
                "            \"chinese\": \"智利\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Chile\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"85\",\n" +
                "            \"nationCode\": \"56\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"IT\",\n" +
                "            \"chinese\": \"意大利\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Italy\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"86\",\n" +
                "            \"nationCode\": \"39\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GM\",\n" +
                "            \"chinese\": \"冈比亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Gambia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"87\",\n" +
                "            \"nationCode\": \"220\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CO\",\n" +
                "            \"chinese\": \"哥伦比亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Colombia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"89\",\n" +
                "            \"nationCode\": \"57\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AO\",\n" +
                "            \"chinese\": \"安哥拉\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Angola\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"90\",\n" +
                "            \"nationCode\": \"244\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AF\",\n" +
                "            \"chinese\": \"阿富汗\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Afghanistan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"91\",\n" +
                "            \"nationCode\": \"93\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"UG\",\n" +
                "            \"chinese\": \"乌干达\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Uganda\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"92\",\n" +
                "            \"nationCode\": \"256\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CM\",\n" +
                "            \"chinese\": \"喀麦隆\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Cameroon\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"93\",\n" +
                "            \"nationCode\": \"237\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"IN\",\n" +
                "            \"chinese\": \"印度\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"India\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"94\",\n" +
                "            \"nationCode\": \"91\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CF\",\n" +
                "            \"chinese\": \"中非共和国\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Central African Republic\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"95\",\n" +
                "            \"nationCode\": \"236\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"IQ\",\n" +
                "            \"chinese\": \"伊拉克\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Iraq\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"96\",\n" +
                "            \"nationCode\": \"964\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"ET\",\n" +
                "            \"chinese\": \"埃塞俄比亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Ethiopia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"97\",\n" +
                "            \"nationCode\": \"251\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"FI\",\n" +
                "            \"chinese\": \"芬兰\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Finland\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"98\",\n" +
                "            \"nationCode\": \"358\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"IL\",\n" +
                "            \"chinese\": \"以色列\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Israel\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"99\",\n" +
                "            \"nationCode\": \"972\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GF\",\n" +
                "            \"chinese\": \"法属圭亚那\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"French Guiana\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"100\",\n" +
                "            \"nationCode\": \"594\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"DE\",\n" +
                "            \"chinese\": \"德国\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Germany\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"102\",\n" +
                "            \"nationCode\": \"49\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"JO\",\n" +
                "            \"chinese\": \"约旦\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Jordan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"103\",\n" +
                "            \"nationCode\": \"962\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BJ\",\n" +
                "            \"chinese\": \"贝宁\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Benin\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"104\",\n" +
                "            \"nationCode\": \"229\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GR\",\n" +
                "            \"chinese\": \"希腊\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Greece\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"106\",\n" +
                "            \"nationCode\": \"30\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"KH\",\n" +
                "            \"chinese\": \"柬埔寨\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Kampuchea (Cambodia )\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"107\",\n" +
                "            \"nationCode\": \"855\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GD\",\n" +
                "            \"chinese\": \"格林纳达\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Grenada\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"108\",\n" +
                "            \"nationCode\": \"1473\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BM\",\n" +
                "            \"chinese\": \"百慕大群岛\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Bermuda Is.\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"109\",\n" +
                "            \"nationCode\": \"1441\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CG\",\n" +
                "            \"chinese\": \"刚果\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Congo\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"110\",\n" +
                "            \"nationCode\": \"242\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CK\",\n" +
                "            \"chinese\": \"库克群岛\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Cook Is.\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"111\",\n" +
                "            \"nationCode\": \"682\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AL\",\n" +
                "            \"chinese\": \"阿尔巴尼亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Albania\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"112\",\n" +
                "            \"nationCode\": \"355\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"DZ\",\n" +
                "            \"chinese\": \"阿尔及利亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Algeria\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"113\",\n" +
                "            \"nationCode\": \"213\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"HT\",\n" +
                "            \"chinese\": \"海地\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Haiti\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"114\",\n" +
                "            \"nationCode\": \"509\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AI\",\n" +
                "            \"chinese\": \"安圭拉岛\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Anguilla\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"115\",\n" +
                "            \"nationCode\": \"1264\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AG\",\n" +
                "            \"chinese\": \"安提瓜和巴布达\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Antigua and Barbuda\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"116\",\n" +
                "            \"nationCode\": \"1268\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"HN\",\n" +
                "            \"chinese\": \"洪都拉斯\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Honduras\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"117\",\n" +
                "            \"nationCode\": \"504\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AM\",\n" +
                "            \"chinese\": \"亚美尼亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Armenia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"118\",\n" +
                "            \"nationCode\": \"374\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BR\",\n" +
                "            \"chinese\": \"巴西\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Brazil\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"119\",\n" +
                "            \"nationCode\": \"55\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BG\",\n" +
                "            \"chinese\": \"保加利亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Bulgaria\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"120\",\n" +
                "            \"nationCode\": \"359\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SG\",\n" +
                "            \"chinese\": \"新加坡\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Singapore\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"121\",\n" +
                "            \"nationCode\": \"65\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"EC\",\n" +
                "            \"chinese\": \"厄瓜多尔\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Ecuador\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"122\",\n" +
                "            \"nationCode\": \"593\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BS\",\n" +
                "            \"chinese\": \"巴哈马\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Bahamas\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"124\",\n" +
                "            \"nationCode\": \"1242\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SO\",\n" +
                "            \"chinese\": \"索马里\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Somali\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"125\",\n" +
                "            \"nationCode\": \"252\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CH\",\n" +
                "            \"chinese\": \"瑞士\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Switzerland\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"126\",\n" +
                "            \"nationCode\": \"41\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SD\",\n" +
                "            \"chinese\": \"苏丹\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Sudan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"127\",\n" +
                "            \"nationCode\": \"249\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"PK\",\n" +
                "            \"chinese\": \"巴基斯坦\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Pakistan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"128\",\n" +
                "            \"nationCode\": \"92\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BE\",\n" +
                "            \"chinese\": \"比利时\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Belgium\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"129\",\n" +
                "            \"nationCode\": \"32\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"PT\",\n" +
                "            \"chinese\": \"葡萄牙\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Portugal\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"130\",\n" +
                "            \"nationCode\": \"351\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"PR\",\n" +
                "            \"chinese\": \"波多黎各\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Puerto Rico\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"131\",\n" +
                "            \"nationCode\": \"1787\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"QA\",\n" +
                "            \"chinese\": \"卡塔尔\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Qatar\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"132\",\n" +
                "            \"nationCode\": \"974\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SC\",\n" +
                "            \"chinese\": \"塞舌尔\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Seychelles\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"133\",\n" +
                "            \"nationCode\": \"248\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SE\",\n" +
                "            \"chinese\": \"瑞典\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Sweden\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"135\",\n" +
                "            \"nationCode\": \"46\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"TH\",\n" +
                "            \"chinese\": \"泰国\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Thailand\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"136\",\n" +
                "            \"nationCode\": \"66\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"TR\",\n" +
                "            \"chinese\": \"土耳其\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Turkey\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"137\",\n" +
                "            \"nationCode\": \"90\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"UA\",\n" +
                "            \"chinese\": \"乌克兰\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Ukraine\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"138\",\n" +
                "            \"nationCode\": \"380\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GB\",\n" +
                "            \"chinese\": \"英国\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"United Kiongdom\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"139\",\n" +
                "            \"nationCode\": \"44\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"VE\",\n" +
                "            \"chinese\": \"委内瑞拉\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Venezuela\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"141\",\n" +
                "            \"nationCode\": \"58\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"YE\",\n" +
                "            \"chinese\": \"也门\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Yemen\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"142\",\n" +
                "            \"nationCode\": \"967\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"ZW\",\n" +
                "            \"chinese\": \"津巴布韦\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Zimbabwe\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"143\",\n" +
                "            \"nationCode\": \"263\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"RU\",\n" +
                "            \"chinese\": \"俄罗斯\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Russia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"144\",\n" +
                "            \"nationCode\": \"7\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SL\",\n" +
                "            \"chinese\": \"塞拉利昂\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Sierra Leone\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"145\",\n" +
                "            \"nationCode\": \"232\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SZ\",\n" +
                "            \"chinese\": \"斯威士兰\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Swaziland\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"146\",\n" +
                "            \"nationCode\": \"268\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"PH\",\n" +
                "            \"chinese\": \"菲律宾\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Philippines\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"148\",\n" +
                "            \"nationCode\": \"63\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"UZ\",\n" +
                "            \"chinese\": \"乌兹别克斯坦\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Uzbekistan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"149\",\n" +
                "            \"nationCode\": \"998\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"RO\",\n" +
                "            \"chinese\": \"罗马尼亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Romania\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"150\",\n" +
                "            \"nationCode\": \"40\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"PA\",\n" +
                "            \"chinese\": \"巴拿马\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Panama\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"151\",\n" +
                "            \"nationCode\": \"507\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"PY\",\n" +
                "            \"chinese\": \"巴拉圭\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Paraguay\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"152\",\n" +
                "            \"nationCode\": \"595\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"PF\",\n" +
                "            \"chinese\": \"法属玻利尼西亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"French Polynesia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"153\",\n" +
                "            \"nationCode\": \"689\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"VN\",\n" +
                "            \"chinese\": \"越南\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Vietnam\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"154\",\n" +
                "            \"nationCode\": \"84\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"ZR\",\n" +
                "            \"chinese\": \"扎伊尔\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Zaire\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"155\",\n" +
                "            \"nationCode\": \"243\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SM\",\n" +
                "            \"chinese\": \"圣马力诺\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"San Marino\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"157\",\n" +
                "            \"nationCode\": \"378\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"TJ\",\n" +
                "            \"chinese\": \"塔吉克斯坦\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Tajikstan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"158\",\n" +
                "            \"nationCode\": \"992\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"TZ\",\n" +
                "            \"chinese\": \"坦桑尼亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Tanzania\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"159\",\n" +
                "            \"nationCode\": \"255\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"TT\",\n" +
                "            \"chinese\": \"特立尼达和多巴哥\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Trinidad and Tobago\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"160\",\n" +
                "            \"nationCode\": \"1868\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"PE\",\n" +
                "            \"chinese\": \"秘鲁\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Peru\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"161\",\n" +
                "            \"nationCode\": \"51\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"ST\",\n" +
                "            \"chinese\": \"圣多美和普林西比\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Sao Tome and Principe\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"162\",\n" +
                "            \"nationCode\": \"239\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"LK\",\n" +
                "            \"chinese\": \"斯里兰卡\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Sri Lanka\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"163\",\n" +
                "            \"nationCode\": \"94\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SY\",\n" +
                "            \"chinese\": \"叙利亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Syria\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"164\",\n" +
                "            \"nationCode\": \"963\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"TN\",\n" +
                "            \"chinese\": \"突尼斯\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Tunisia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"165\",\n" +
                "            \"nationCode\": \"216\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AE\",\n" +
                "            \"chinese\": \"阿拉伯联合酋长国\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"United Arab Emirates\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"166\",\n" +
                "            \"nationCode\": \"971\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BW\",\n" +
                "            \"chinese\": \"博茨瓦纳\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Botswana\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"167\",\n" +
                "            \"nationCode\": \"267\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AZ\",\n" +
                "            \"chinese\": \"阿塞拜疆\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Azerbaijan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"168\",\n" +
                "            \"nationCode\": \"994\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"ID\",\n" +
                "            \"chinese\": \"印度尼西亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Indonesia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"169\",\n" +
                "            \"nationCode\": \"62\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CA\",\n" +
                "            \"chinese\": \"加拿大\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Canada\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"170\",\n" +
                "            \"nationCode\": \"1\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SI\",\n" +
                "            \"chinese\": \"斯洛文尼亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Slovenia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"171\",\n" +
                "            \"nationCode\": \"386\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GY\",\n" +
                "            \"chinese\": \"圭亚那\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Guyana\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"172\",\n" +
                "            \"nationCode\": \"592\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BO\",\n" +
                "            \"chinese\": \"玻利维亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Bolivia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"173\",\n" +
                "            \"nationCode\": \"591\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CR\",\n" +
                "            \"chinese\": \"哥斯达黎加\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Costa Rica\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"174\",\n" +
                "            \"nationCode\": \"506\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GN\",\n" +
                "            \"chinese\": \"几内亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Guinea\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"175\",\n" +
                "            \"nationCode\": \"224\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AD\",\n" +
                "            \"chinese\": \"安道尔共和国\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Andorra\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"176\",\n" +
                "            \"nationCode\": \"376\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CU\",\n" +
                "            \"chinese\": \"古巴\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Cuba\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"177\",\n" +
                "            \"nationCode\": \"53\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CY\",\n" +
                "            \"chinese\": \"塞浦路斯\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Cyprus\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"178\",\n" +
                "            \"nationCode\": \"357\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BN\",\n" +
                "            \"chinese\": \"文莱\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Brunei\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"180\",\n" +
                "            \"nationCode\": \"673\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CZ\",\n" +
                "            \"chinese\": \"捷克\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Czech Republic\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"181\",\n" +
                "            \"nationCode\": \"420\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AT\",\n" +
                "            \"chinese\": \"奥地利\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Austria\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"182\",\n" +
                "            \"nationCode\": \"43\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"DJ\",\n" +
                "            \"chinese\": \"吉布提\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Djibouti\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"183\",\n" +
                "            \"nationCode\": \"253\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BI\",\n" +
                "            \"chinese\": \"布隆迪\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Burundi\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"184\",\n" +
                "            \"nationCode\": \"257\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"SV\",\n" +
                "            \"chinese\": \"萨尔瓦多\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"EI Salvador\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"186\",\n" +
                "            \"nationCode\": \"503\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BD\",\n" +
                "            \"chinese\": \"孟加拉国\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Bangladesh\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"187\",\n" +
                "            \"nationCode\": \"880\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"EE\",\n" +
                "            \"chinese\": \"爱沙尼亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Estonia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"188\",\n" +
                "            \"nationCode\": \"372\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GE\",\n" +
                "            \"chinese\": \"格鲁吉亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Georgia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"189\",\n" +
                "            \"nationCode\": \"995\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"JM\",\n" +
                "            \"chinese\": \"牙买加\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Jamaica\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"190\",\n" +
                "            \"nationCode\": \"1876\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GI\",\n" +
                "            \"chinese\": \"直布罗陀\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Gibraltar\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"191\",\n" +
                "            \"nationCode\": \"350\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"AU\",\n" +
                "            \"chinese\": \"澳大利亚\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Australia\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"192\",\n" +
                "            \"nationCode\": \"61\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BF\",\n" +
                "            \"chinese\": \"布基纳法索\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Burkina-faso\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"193\",\n" +
                "            \"nationCode\": \"226\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"IR\",\n" +
                "            \"chinese\": \"伊朗\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Iran\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"194\",\n" +
                "            \"nationCode\": \"98\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"TD\",\n" +
                "            \"chinese\": \"乍得\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Chad\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"195\",\n" +
                "            \"nationCode\": \"235\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BB\",\n" +
                "            \"chinese\": \"巴巴多斯\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Barbados\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"196\",\n" +
                "            \"nationCode\": \"1246\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"FJ\",\n" +
                "            \"chinese\": \"斐济\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Fiji\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"197\",\n" +
                "            \"nationCode\": \"679\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"IE\",\n" +
                "            \"chinese\": \"爱尔兰\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Ireland\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"198\",\n" +
                "            \"nationCode\": \"353\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"FR\",\n" +
                "            \"chinese\": \"法国\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"France\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"199\",\n" +
                "            \"nationCode\": \"33\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"BZ\",\n" +
                "            \"chinese\": \"伯利兹\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Belize\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"200\",\n" +
                "            \"nationCode\": \"501\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GA\",\n" +
                "            \"chinese\": \"加蓬\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Gabon\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"201\",\n" +
                "            \"nationCode\": \"241\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"GH\",\n" +
                "            \"chinese\": \"加纳\",\n" +
                "            \"createTime\": \"2018-10-18 19:01:01\",\n" +
                "            \"english\": \"Ghana\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"202\",\n" +
                "            \"nationCode\": \"233\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-10-18 19:01:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"CHN\",\n" +
                "            \"chinese\": \"中国\",\n" +
                "            \"createTime\": \"2018-08-02 10:45:20\",\n" +
                "            \"english\": \"China\",\n" +
                "            \"icon\": \"https://cdn.chatapp.example/d228bf74-4c7f-4362-9d01-c52526c692da\",\n" +
                "            \"id\": \"469217916009578496\",\n" +
                "            \"nationCode\": \"86\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-12-25 20:24:37\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"TW\",\n" +
                "            \"chinese\": \"中国台湾\",\n" +
                "            \"createTime\": \"2018-08-02 10:46:20\",\n" +
                "            \"english\": \"Taiwan\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"147\",\n" +
                "            \"nationCode\": \"886\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-12-13 23:38:01\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"HK\",\n" +
                "            \"chinese\": \"中国香港\",\n" +
                "            \"createTime\": \"2018-08-02 10:47:20\",\n" +
                "            \"english\": \"Hongkong\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"123\",\n" +
                "            \"nationCode\": \"852\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-12-13 23:38:20\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"abbreviation\": \"MO\",\n" +
                "            \"chinese\": \"中国澳门\",\n" +
                "            \"createTime\": \"2018-08-02 10:49:20\",\n" +
                "            \"english\": \"Macao\",\n" +
                "            \"icon\": \"\",\n" +
                "            \"id\": \"16\",\n" +
                "            \"nationCode\": \"853\",\n" +
                "            \"status\": \"enable\",\n" +
                "            \"updateTime\": \"2018-12-13 23:38:36\"\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        // Parsed with org.json; a JSONException is caught and ignored.
        try {
                JSONObject jsonObject = new JSONObject(fileContent);
                // The entries are taken from the "data" array of the parsed object.
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                // 每次打开弹窗都重新装载，避免列表项重复
                arrayList.clear();
                // Copies each entry into arrayList in array order, so the list shows the countries
                // in the order of the JSON text.
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject object = jsonArray.optJSONObject(i);
                    arrayList.add(object);
                }
            } catch (JSONException e) {
        }

        // Inflated with a null parent; the popup sets the width and height itself below.
        View view = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.groupchat_ait_list,null);
        EditText ed_search = view.findViewById(R.id.ed_search);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.select_country));
        // Search box: every text change hands the whole current text to the shared filter.
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter runs performFiltering off the main thread and then publishResults on it,
                // which replaces the adapter's data.
                getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // List view inside the inflated picker layout.
        groupListView = (ListView) view.findViewById(R.id.groupchat_groupmember_list_listView);
        // New adapter for each popup; its createListData returns arrayList, so it starts with the
        // full list.
        groupListAdapter = new GroupMemberListAdapter(this);
        groupListView.setAdapter(groupListAdapter);
        // A new window is created on every call; an earlier popup object is not reused.
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);
        // Full screen width, with the height wrapping the list content.
        popupWindow.setWidth( ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the window are delivered to it, which lets such taps dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        // 0xb0000000 is black with alpha 0xb0 (176 of 255), giving a dimmed backdrop behind the
        // list.
        ColorDrawable colorDrawable  = new ColorDrawable(0xb0000000);
        // 半透明窗口背景
        popupWindow.setBackgroundDrawable(colorDrawable);
        //窗口动画效果
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        //设置窗口的弹出方式
        popupWindow.setFocusable(true);
        // Set once more after setFocusable, with the same true value as before.
        popupWindow.setOutsideTouchable(true);
        //设置弹出窗口的位置，需要一个父view：底部
        popupWindow.showAtLocation(rl_register, Gravity.BOTTOM,0,0);
        //添加关闭事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the root of the popup view closes it; rows handle their own clicks.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Filterable implementation: it lazily creates one MyFilter over arrayList and returns that
     * same instance on every later call.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new MyFilter(arrayList);
        }
        return filter;
    }

    /**
     * Cached filter; it keeps the arrayList reference, which stays the same object across popups.
     */
    private MyFilter filter;
    /**
     * Matches countries by name in the chosen language, or by the digits of the dialling code.
     */
    class MyFilter extends Filter {
        /**
         * Placeholder list, replaced by the constructor argument.
         */
        private List<JSONObject> original = new ArrayList<>();

        /**
         * Keeps the passed list itself, not a copy, so later refills of arrayList are visible
         * here.
         */
        public MyFilter(List<JSONObject> original) {
            this.original = original;
        }

        /**
         * Empty input returns the full list. Otherwise an entry is kept when its localised name,
         * trimmed and lowercased, contains the lowercased trimmed query, or its nationCode
         * contains the trimmed query. Example: "8" keeps entries with "86", "852" and "81"; "jap"
         * with English names keeps Japan.
         */
        @Override
        protected FilterResults performFiltering(CharSequence s) {
            FilterResults results = new FilterResults();
            if (TextUtils.isEmpty(s)) {
                results.values = original;
                results.count = original.size();
            } else {
                List<JSONObject> result = new ArrayList<>();
                for (JSONObject member : original) {
                    // The language preference is read for every entry; "zh_CN" or an empty value
                    // selects Chinese names, any other value English names.
                    String lanaugeSyS = PreferencesToolkits.getLanaugeSyS(MyApplication.getInstances());
                    if("zh_CN".equals(lanaugeSyS) || TextUtils.isEmpty(lanaugeSyS)){
                        if (member.optString("chinese").trim().toLowerCase().contains(s.toString().trim().toLowerCase()) ||member.optString("nationCode").contains(s.toString().trim())) {
                            result.add(member);
                            // Logs the first entry of the result list after each match.
                            Log.e("电话区号222：", result.get(0).toString());
                        }
                    }else{
                        if (member.optString("english").trim().toLowerCase().contains(s.toString().trim().toLowerCase()) ||member.optString("nationCode").contains(s.toString().trim())) {
                            result.add(member);
                            Log.e("电话区号222：", result.get(0).toString());
                        }
                    }
                }
                // A new ArrayList holds the matches, so filtering never changes arrayList itself.
                results.values = result;
                results.count = result.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the adapter's data with the filtered list, or with arrayList itself for an
            // empty query, and redraws the rows.
            groupListAdapter.setListData((ArrayList<JSONObject>) results.values);
            groupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * List adapter for country rows, built on AListAdapter2 with one JSONObject per row.
     */
    private class GroupMemberListAdapter extends AListAdapter2<JSONObject>
    {
        /** 异步映像加载器 */
        private AsyncBitmapLoader asyncLoader = null;

        public GroupMemberListAdapter(Activity context)
        {
            // Passes the row layout that getView inflates through itemResId.
            super(context, R.layout.groupchat_groupmember_list_item1);

            // Bitmap loader rooted at AvatarHelper.getUserAvatarSavedDir(context, 1) with a
            // trailing slash.
            asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context, 1) + "/");
        }

        @Override
        protected ArrayList<JSONObject> createListData()
        {
            // The initial data is the shared arrayList itself, not a copy.
            return arrayList;
        }

        /**
         * Builds a row for each entry: the localised name, the dialling code, and a click listener
         * that carries the entry.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // 列表中单元格对应的国家/地区数据
            final JSONObject rosterElementEntity = (JSONObject)listData.get(position);

            // A new row is inflated on every call; convertView is not reused.
            View columnCellView = layoutInflater.inflate(itemResId, null);
            // 列表项中的各UI组件初始化
            ViewGroup contentLL = (ViewGroup) columnCellView.findViewById(R.id.groupchat_groupmember_list_item_contentLL);
            TextView nicknameView = (TextView) columnCellView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
            TextView nationcodeView = (TextView) columnCellView.findViewById(R.id.groupchat_groupmember_list_item_nationcode);

            // 给点击事件绑定对应的上下文数据对象
            ContentOnClickListener contentOnClickListener = new ContentOnClickListener();
            // The listener is attached to the row content and stored as its tag; the tag is read
            // back below to bind the entry.
            contentLL.setOnClickListener(contentOnClickListener);
            contentLL.setTag(contentOnClickListener);

            // 把数据信息显示到各个UI组件上
            try
            {
                // JSONObject.get throws when a key is missing; then the row texts stay unset and
                // the error is logged.
                String chinese = rosterElementEntity.get("chinese").toString();
                String english = rosterElementEntity.get("english").toString();
                String nationcode = rosterElementEntity.get("nationCode").toString();
                String lanaugeSyS = PreferencesToolkits.getLanaugeSyS(MyApplication.getInstances());

                // Only the exact preference "en" shows English names; every other value, including
                // null, shows Chinese names.
                if(lanaugeSyS != null && lanaugeSyS.equals("en")){
                    nicknameView.setText(english);
                } else {
                    nicknameView.setText(chinese);
                }
                // The dialling code is shown without the "+" prefix.
                nationcodeView.setText(nationcode.toString());
            }
            catch (Exception e)
            {
                // A failed lookup is logged; the row is still returned and stays clickable.
                Log.e(TAG, e.getMessage());
            }

            // 给显示列表项数据的UI组件上注册上下文数据
            ((ContentOnClickListener) contentLL.getTag()).setContentData(rosterElementEntity);

            // Returns the filled row; its click listener already holds this row's entry.
            return columnCellView;
        }

        /**
         * Only forwards to the base implementation.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * 列表项的点击事件处理监听器.
         *
         */
        private class ContentOnClickListener implements View.OnClickListener
        {
            /** 所点击UI组件绑定的上下文数据对象 */
            private JSONObject contentData = null;

            /**
             * 给UI组件注册要绑定的相应的上下文数据对象
             *
             * @param rosterElementEntity
             */
            public void setContentData(JSONObject rosterElementEntity)
            {
                // Binds the entry that a click on this row will apply.
                this.contentData = rosterElementEntity;
            }

            /**
             * Applies the chosen entry: writes its code with a "+" prefix into tv_nationcode and
             * closes the popup.
             */
            @Override
            public void onClick(View v)
            {
                // A row with no bound entry ignores the click.
                if(this.contentData == null){
                    return;
                }
                try
                {
                    // JSONObject.get throws when nationCode is missing; the catch block below then
                    // only logs it.
                    String nationcode = this.contentData.get("nationCode").toString();
                    // For example, nationCode "81" becomes "+81"; the code readers strip the "+"
                    // again with substring(1).
                    tv_nationcode.setText("+"+nationcode);
                    if(popupWindow != null) {
                        // popupWindow is the window from the latest myPopupWindow call, the one
                        // this list is shown in.
                        popupWindow.dismiss();
                    }
                } catch (Exception e){
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

}
