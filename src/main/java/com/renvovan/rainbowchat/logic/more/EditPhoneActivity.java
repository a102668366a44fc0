/*
 * Runs a screen that changes the signed-in user's phone number or email. The TYPE extra picks
 * which one, and the finish counter walks through three views: the current account, a form that
 * verifies the old account, and a form for the new one. Back and the title-bar control undo one
 * view at a time. Sending a code, checking the old code and binding the new account each run a
 * blocking HttpRestHelper call on a new thread, and all UI changes go back through runOnUiThread.
 * A country-code popup filters an embedded list with MyFilter and shows it with
 * GroupMemberListAdapter, writing the chosen code into tv_nationcode.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.CountDownTimerUtils;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Filterable so the search box in the country popup can reach a filter through
 * getFilter(). The filter and the list adapter both read the arrayList field. This activity owns
 * that list and refills it in place each time the popup opens, so both always see the same
 * entries. Most other state lives in int counters (finish, jieduan, leixin, type). The click
 * handlers and text watchers set up in initViews read and write those counters together, so a
 * change to one handler usually needs a matching change to the others.
 */
public class EditPhoneActivity extends DataLoadableActivity implements Filterable {

    /**
     * Title text of the screen. On the first view it shows the plain phone or email label, and on
     * the verification and new-account views it shows edit_phone or edit_email. Every place that
     * sets it chooses the string by type, never by leixin. So when the old account is checked by
     * phone while an email is being edited, the title still reads as editing the email.
     */
    private TextView tv_title;
    /**
     * Container of the first view, which shows the current masked account and the edit button. The
     * edit handler hides it when the flow starts. Both back paths show it again when finish goes
     * from 1 to 0.
     */
    private LinearLayout ll_phone;
    /**
     * Used only as the anchor passed to showAtLocation when the country popup opens. The popup is
     * placed relative to the window that holds this view, not next to the view itself.
     */
    private LinearLayout ll_edit;
    /**
     * Local user profile, read once in initViews. The masked display text, the old phone, its
     * country code and the old email used for verification all come from it. The success path of
     * the bind call asks getLocalUserInfo again before writing the new phone or email, rather than
     * writing through this field.
     */
    private RosterElementEntity1 u;
    /**
     * Old-account verification form, shown while finish is 1. It holds the code field
     * register_code and the send control tv_code. It is hidden when the old code is accepted and
     * shown again when Back leaves the new-account form.
     */
    private LinearLayout ll_editphoneoremail;
    /**
     * New-account form, shown while finish is 2. It contains the phone input with the country-code
     * selector, or the email input, plus register_code1 and tv_code1. The verify success handler
     * decides which input row inside it is made visible.
     */
    private LinearLayout ll_edit3;
    /**
     * Read from the TYPE extra with a default of 0, so a caller that sets no extra gets the phone
     * flow. The Save handler also sends it to submitbindAccount, turned into the text "0" or "1".
     */
    private int type;//0：为手机号，1为email .
    /**
     * Save or bind action. It stays hidden on the first view. The text watchers set its clickable
     * flag and its colour (inputerrorb when active, inputcgray when not). After the old account is
     * verified its text changes to bind_now, and the same handler then performs the bind.
     */
    private TextView tv_baocun;
    /**
     * Control that asks the server to send a code to the old account. After a successful send, a
     * countdown is started on this view.
     */
    private TextView tv_code;
    /**
     * Step of the Save button: 1 verifies the old account and 2 binds the new one. It moves to 2
     * after a successful old-account check and back to 1 when Back leaves step 2.
     */
    private int jieduan = 1;
    /**
     * Code the user received on the old account. The Save handler sends it with the purpose
     * BIND_OLD while jieduan is 1. Its watcher is the only input that enables Save on the
     * verification view.
     */
    private EditText register_code;
    /**
     * Number of the view on screen: 0 is the current account, 1 is verifying the old account, 2 is
     * entering the new account. onBackPressed and the ll_finish handler read it to decide whether
     * to close the activity or go back one view. The edit button sets it to 1, and a successful
     * old-code check sets it to 2.
     */
    private int finish =0;
    /**
     * Control that sends a code to the new phone or email the user typed. Like tv_code, it gets
     * its own countdown after a successful send.
     */
    private TextView tv_code1;
    /**
     * Code received on the new account. The bind request sends it as its third argument. It also
     * takes part in the watchers that decide whether Save is active on the new-account view.
     */
    private EditText register_code1;
    /**
     * Shows the chosen country code with a leading "+", for example "+852". The popup row click
     * writes it. The send-code and bind paths drop its first character. The field is assigned
     * after the click handlers that read it are created. That order works because those handlers
     * only run on later clicks, after initViews has returned.
     */
    private TextView tv_nationcode;
    /**
     * Channel used to check the old account: 0 sends an SMS to the stored phone, 1 sends to the
     * stored email. The edit button handler sets it. Both the send-code handler for tv_code and
     * the first step of Save read it to build their requests.
     */
    private int leixin = 0 ;
    /**
     * New phone number as the user types it. It is sent with no format check both when requesting
     * a BIND_NEW code and when binding.
     */
    private EditText et_phone;
    /**
     * List view inside the current country popup. It is reassigned every time myPopupWindow runs.
     */
    private ListView groupListView;
    /**
     * Country popup that is currently open. A new one is built on each call to myPopupWindow, and
     * the row click in ContentOnClickListener closes whichever popup this field holds.
     */
    private PopupWindow popupWindow;
    /**
     * New email address as the user types it. It is sent unchanged for the BIND_NEW code and for
     * the bind call.
     */
    private EditText et_email;

    /**
     * Country entries shared by two readers. MyFilter uses it as the unfiltered source and
     * GroupMemberListAdapter gets it from createListData. The list is never reassigned, only
     * cleared and refilled, so a filter cached from an earlier popup still points at the current
     * entries.
     */
    private ArrayList<JSONObject> arrayList = new ArrayList<>();
    /**
     * Adapter of the most recently opened popup. publishResults writes filter output to whatever
     * adapter this field holds when the results arrive, which after a reopen is the new popup's
     * adapter.
     */
    private GroupMemberListAdapter groupListAdapter;
    /**
     * Created on the first getFilter call and then reused for the life of the activity.
     */
    private MyFilter filter;
    /**
     * Finds every view and wires the whole flow. No server call is made here; only the click
     * handlers start network threads. The handlers rely on the three counters finish, jieduan and
     * leixin and on the visibility of the three containers staying in step. Anything that moves
     * one view forward or back must update all of them together.
     */
    @Override
    protected void initViews(Bundle paramBundle) {
        XToolKits.setStatusBarTranslucent(this,true);
        setContentView(R.layout.activity_edit_phone);
        // The profile must be non-null when the screen opens, because its getters are called below
        // without any check. For type 1 getUserEmail must also be non-null, and for other types
        // getUserPhone must be non-null, or the masking code throws.
        u = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
        // Values other than 0 and 1 are handled in two different ways. The display block below
        // tests type == 1, so it shows such a value as a phone. The handlers test type == 0, so
        // they treat it as an email.
        type = getIntent().getIntExtra("TYPE", 0);
        // tv_ct1 receives the masked account. For an email, tv_ct3 is hidden and tv_ct2 gets
        // edit_phone_content6. In the phone case both keep their layout text.
        TextView tv_ct1 = findViewById(R.id.tv_ct1);
        TextView tv_ct2 = findViewById(R.id.tv_ct2);
        TextView tv_ct3 = findViewById(R.id.tv_ct3);
        tv_title = findViewById(R.id.tv_title);
        // Local variable, but the edit button handler captures it. When the user has both a phone
        // and an email, that handler rewrites it with the phone tail.
        TextView tv_account = findViewById(R.id.tv_account);
        tv_baocun = findViewById(R.id.tv_baocun);
        tv_code = findViewById(R.id.tv_code);
        tv_code1 = findViewById(R.id.tv_code1);
        register_code = findViewById(R.id.register_code);
        register_code1 = findViewById(R.id.register_code1);
        // Enables Save as soon as the old-account code holds any text, and greys Save out again
        // when the field is emptied. There is no length or digit check, so one character is enough
        // to allow the verify request. The server reply is the only check on the code's format.
        register_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length()>0) {
                    tv_baocun.setClickable(true);
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputerrorb));
                }else {
                    tv_baocun.setClickable(false);
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputcgray));
                }
            }
        });

        // The icon, the description text and the button label start as the phone versions from the
        // layout. The type == 1 block below changes them to the email versions.
        TextView tv_editphone = findViewById(R.id.tv_editphone);
        ImageView iv_icon = findViewById(R.id.iv_icon);
        Button bt_edit = findViewById(R.id.bt_edit);
        ll_phone = findViewById(R.id.ll_phone);
        ll_editphoneoremail = findViewById(R.id.ll_editphoneoremail);
        ll_edit3 =  findViewById(R.id.ll_edit3);
        ll_edit = findViewById(R.id.ll_edit);
        RelativeLayout rl_phoneinput = findViewById(R.id.rl_phoneinput);
        RelativeLayout rl_emailinput = findViewById(R.id.rl_emailinput);
        //点击修改邮箱或者手机号
        ToolKits.fastClickChecked(bt_edit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values must be non-null and non-empty to take this branch. A phone that is
                // an empty string counts as missing, and so does an empty email.
                if (u.getUserPhone()!=null&&u.getUserPhone().length()>0&&u.getUserEmail()!=null&&u.getUserEmail().length()>0) {
                    LayoutInflater inflater = getLayoutInflater();
                    // When the root view exists, inflating with it attaches the editphone layout
                    // to that root and returns the root. iv_close, bt_phone and bt_email are then
                    // looked up in the returned view.
                    View layout = inflater.inflate(R.layout.editphone, (LinearLayout) findViewById(R.id.user_info_update_what_s_up_LL));
                    ImageView iv_close = layout.findViewById(R.id.iv_close);
                    Button bt_phone = layout.findViewById(R.id.bt_phone);
                    Button bt_email = layout.findViewById(R.id.bt_email);
                    // Keeps the last ceil(length / 3) characters of the phone. For an 11-digit
                    // number, 11 / 3 = 3.67, which rounds up to 4, so substring(7, 11) keeps the
                    // last four digits. A 7-digit number keeps 3 digits and a 9-digit number keeps
                    // exactly 3.
                    String ph1 = u.getUserPhone();
                    int vj = ph1.length();
                    Double gw = Double.valueOf(vj);
                    Double cef = gw / 3;
                    int f = (int) Math.ceil(cef);//向上取整(除三)

                    String endPhoneNumber = ph1.substring(vj - f, vj);
                    // Setting finish to 1 makes both back paths return to the first view from
                    // here. Setting leixin to 0 sends both the code request and the verify request
                    // to the stored phone.
                    finish = 1;
                    leixin = 0;
                    tv_baocun.setVisibility(View.VISIBLE);
                    ll_editphoneoremail.setVisibility(View.VISIBLE);
                    ll_phone.setVisibility(View.GONE);
                    // Replaces the masked email written during setup when type is 1. The code now
                    // goes to the phone, so the prompt names the phone tail.
                    tv_account.setText(getString(R.string.end_phone) + endPhoneNumber + getString(R.string.edit_phone_content3));
                    if (type == 0) {
                        tv_title.setText(getString(R.string.edit_phone));
                    }else {
                       tv_title.setText(getString(R.string.edit_email));
                    }
                }else {
                    // Only one of phone and email is usable, so type decides the channel. Editing
                    // the phone checks through the stored phone (leixin 0). Editing the email
                    // checks through the stored email (leixin 1). In both cases Save and the
                    // verification form become visible and the first view is hidden.
                    if (type == 0){
                        leixin = 0;
                        finish = 1;
                        if (type == 0){
                            tv_title.setText(getString(R.string.edit_phone));
                        }else {
                            tv_title.setText(getString(R.string.edit_email));
                        }
                        tv_baocun.setVisibility(View.VISIBLE);
                       ll_editphoneoremail.setVisibility(View.VISIBLE);
                       ll_phone.setVisibility(View.GONE);
                    }else {
                        finish = 1;
                        leixin = 1;
                        tv_baocun.setVisibility(View.VISIBLE);
                        ll_editphoneoremail.setVisibility(View.VISIBLE);
                        ll_phone.setVisibility(View.GONE);
                        if (type == 0){
                            tv_title.setText(getString(R.string.edit_phone));
                        }else {
                            tv_title.setText(getString(R.string.edit_email));
                        }
                    }
                }
            }
        });
        // Title-bar back control. It steps back one view using the same three cases as
        // onBackPressed. At finish 0 it calls finish() directly instead of the superclass back
        // handling.
        LinearLayout ll_finish = findViewById(R.id.ll_finish);
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击返回键时
                if (finish == 0){
                    finish();
                }else if (finish == 1){
                    finish = 0;
                    ll_phone.setVisibility(View.VISIBLE);
                    ll_editphoneoremail.setVisibility(View.GONE);
                    tv_baocun.setVisibility(View.GONE);
                    if (type == 0){
                        tv_title.setText(getString(R.string.phone));
                    }else {
                        tv_title.setText(getString(R.string.email));
                    }
                }else if (finish == 2){
                    finish = 1 ;
                    jieduan = 1;
                    ll_editphoneoremail.setVisibility(View.VISIBLE);
                    ll_edit3.setVisibility(View.GONE);
                }

            }
        });
        if (type == 1) {
            tv_title.setText(getString(R.string.email));
            iv_icon.setImageResource(R.drawable.email);
            tv_editphone.setText(getString(R.string.edit_phone_content5));
            bt_edit.setText(getString(R.string.edit_email));
            tv_ct3.setVisibility(View.GONE);
            tv_ct2.setText(getString(R.string.edit_phone_content6));
            // Without an "@", nothing is written, so both views keep their layout text.
            // split("@")[0] is the text before the first "@". For an address that starts with "@"
            // that text is empty, h1 is 0, and the whole address follows the stars.
            if (u.getUserEmail().contains("@")) {
                String ph1 = u.getUserEmail().split("@")[0];
                int vj = ph1.length();
                int h1 = vj / 2;//除二取整
                String endPhoneNumber = u.getUserEmail().substring(h1, u.getUserEmail().length());
                tv_ct1.setText("****" + endPhoneNumber);
                tv_account.setText("****" + endPhoneNumber);
            }
        }else {
            // Same last-third rule as the edit handler. A 10-digit number gives ceil(3.33) = 4
            // trailing digits. An empty phone gives t = 0 and an empty tail, so tv_ct1 becomes
            // blank and tv_account shows the two strings with nothing between them.
            String ph = u.getUserPhone();
            int v = ph.length();
            Double g = Double.valueOf(v);
            Double ce = g / 3;
            int t = (int) Math.ceil(ce);//向上取整(除三)
            String endPhoneNumber = ph.substring(v - t, v);
            tv_ct1.setText(endPhoneNumber);
            tv_account.setText(getString(R.string.end_phone) + endPhoneNumber + getString(R.string.edit_phone_content3));
        }

        //验证手机号或邮箱时发送的验证码
        ToolKits.fastClickChecked(tv_code, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leixin == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The stored country code may or may not start with "+". A leading "+"
                            // is removed, so "+86" and "86" both go out as "86". This matters
                            // because the bind success path stores the code with the "+".
                            DataFromServer dataFromServer = HttpRestHelper.submitsendVerificationCodeToPhoneServer
                                    (u.getUserPhoneCode().contains("+") ? u.getUserPhoneCode().substring(1,u.getUserPhoneCode().length()) : u.getUserPhoneCode(), u.getUserPhone(), "BIND_OLD");
                            // A null return value ends the thread with no toast and no countdown,
                            // so the user gets no feedback.
                            if (dataFromServer.getReturnValue() != null) {
                                String submit = dataFromServer.getReturnValue().toString();
                                // The raw reply is searched for the text "code" before it is
                                // parsed. A body without that text is dropped silently, in the
                                // same way as a null return.
                                if (submit.contains("code")) {
                                    try {
                                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(submit.toString().toString());
                                        String code = jsonObject.getString("code");
                                        String msg = jsonObject.getString("msg");
                                        // code must be the exact string "200". A missing code
                                        // gives null and falls through to the toast, which then
                                        // shows msg, which may also be null.
                                        if (code != null && code.equals("200")) {
                                            // The countdown touches tv_code, so it is posted to
                                            // the UI thread instead of being created on the
                                            // worker.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A new CountDownTimerUtils is built for each
                                                    // successful send, with tv_code, 60000, 1000 and 0.
                                                    // Nothing keeps a reference to it after start().
                                                    CountDownTimerUtils timeCount = new CountDownTimerUtils(tv_code, 60000, 1000, 0);
                                                    timeCount.start();
                                                }
                                            });
                                        }else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(EditPhoneActivity.this,msg,Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        Log.e("TAG", e.getMessage());
                                    }

                                }
                            }
                        }
                    }).start();
                }else{
                    // Email channel for the old account. Only the stored address and the purpose
                    // are sent. Parsing happens outside any try, and the "200" test runs inside
                    // the posted runnable rather than before posting it. For a well-formed reply
                    // the screen ends up the same as in the phone branch.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DataFromServer dataFromServer = HttpRestHelper.submitsendVerificationCodeToServer
                                    (u.getUserEmail(), "BIND_OLD");
                            if (dataFromServer.getReturnValue() != null) {
                                String submit = dataFromServer.getReturnValue().toString();
                                if (submit.contains("code")) {
                                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(submit.toString().toString());
                                    String code = jsonObject.getString("code");
                                    String msg = jsonObject.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code != null && code.equals("200")) {
                                                CountDownTimerUtils timeCount = new CountDownTimerUtils(tv_code, 60000, 1000, 0);
                                                timeCount.start();
                                            }else {
                                                Toast.makeText(EditPhoneActivity.this,msg,Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                }
            }
        });
        //验证新手机号和邮箱时发送的验证码
        ToolKits.fastClickChecked(tv_code1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The country code is tv_nationcode's text minus its first character,
                            // so "+1" becomes "1". This call needs tv_nationcode to hold at least
                            // one character, because substring(1, 0) on empty text throws.
                            // et_phone is sent as typed.
                            DataFromServer dataFromServer = HttpRestHelper.submitsendVerificationCodeToPhoneServer
                                    (tv_nationcode.getText().toString().substring(1, tv_nationcode.getText().length()),et_phone.getText().toString(), "BIND_NEW");
                            // Same reply handling as the old-account phone branch: a null return
                            // or a body without "code" is ignored, "200" starts the countdown on
                            // tv_code1, and anything else shows msg.
                            if (dataFromServer.getReturnValue() != null) {
                                String submit = dataFromServer.getReturnValue().toString();
                                if (submit.contains("code")) {
                                    try {
                                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(submit.toString().toString());
                                        String code = jsonObject.getString("code");
                                        String msg = jsonObject.getString("msg");
                                        if (code != null && code.equals("200")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CountDownTimerUtils timeCount = new CountDownTimerUtils(tv_code1, 60000, 1000, 0);
                                                    timeCount.start();
                                                }
                                            });
                                        }else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(EditPhoneActivity.this,msg,Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        Log.e("TAG", e.getMessage());
                                    }

                                }
                            }
                        }
                    }).start();
                }else {
                    // Email branch for the new account. The typed address is sent without
                    // validation. The countdown runs on tv_code1, and the error toast shows the
                    // server msg.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DataFromServer dataFromServer = HttpRestHelper.submitsendVerificationCodeToServer (
                                    et_email.getText().toString(), "BIND_NEW");
                            if (dataFromServer.getReturnValue() != null) {
                                String submit = dataFromServer.getReturnValue().toString();
                                if (submit.contains("code")) {
                                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(submit.toString().toString());
                                    String code = jsonObject.getString("code");
                                    String msg = jsonObject.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code != null && code.equals("200")) {
                                                CountDownTimerUtils timeCount = new CountDownTimerUtils(tv_code1, 60000, 1000, 0);
                                                timeCount.start();
                                            }else {
                                                Toast.makeText(EditPhoneActivity.this,msg,Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                }
            }
        });
        //保存修改
        ToolKits.fastClickChecked(tv_baocun, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //第一阶段验证旧账号的验证码，第二阶段绑定新账号
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // account, phoneCode and verifyType describe the old account, and only
                        // step 1 uses them. They are still computed in step 2, so u must still
                        // have a phone or email even then.
                        String account;
                        String phoneCode;
                        String verifyType;
                        if (leixin == 0) {
                            account = u.getUserPhone();
                            // A leading "+" is removed exactly as in the send-code request, so the
                            // verify call gets the same code digits the SMS was sent with.
                            phoneCode = u.getUserPhoneCode().contains("+") ? u.getUserPhoneCode().substring(1,u.getUserPhoneCode().length()) : u.getUserPhoneCode();
                            verifyType = "MOBILE";
                        } else {
                            account = u.getUserEmail();
                            phoneCode = null;
                            verifyType = "EMAIL";
                        }
                        // jieduan is read here on the worker thread. It changes only on the UI
                        // thread: to 2 after a successful verify, and back to 1 when the user
                        // steps back.
                        if (jieduan == 2) {
                            // The new account follows type: et_phone when a phone is edited,
                            // et_email otherwise. The text is used exactly as typed.
                            String newAccount = type == 0 ? et_phone.getText().toString() : et_email.getText().toString();
                            // Computed for email binds as well, so even an email bind needs at
                            // least one character in tv_nationcode. For "+44" this gives "44",
                            // which is passed as the last argument of the bind call.
                            String nationCode = tv_nationcode.getText().toString().substring(1, tv_nationcode.getText().length());
                            // "" + type turns 0 or 1 into "0" or "1", which tells the server which
                            // kind of account is being bound.
                            DataFromServer dataFromServer = HttpRestHelper.submitbindAccount(newAccount, "" + type,
                                    register_code1.getText().toString(), nationCode);
                            if (dataFromServer.getReturnValue() != null) {
                                String submit = dataFromServer.getReturnValue().toString();
                                if (submit.contains("code")) {
                                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(submit.toString().toString());
                                    String code = jsonObject.getString("code");
                                    String msg = jsonObject.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On "200" the change is copied into memory and into
                                            // the saved login before the activity closes. Any
                                            // other code leaves the form open and shows msg, so
                                            // the user can fix the code and press Save again
                                            // without a second old-account check.
                                            if (code != null && code.equals("200")) {
                                                RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                                                // The saved default login changes only when its kind
                                                // matches what was changed. A name without "@"
                                                // counts as a phone login and a name with "@" as an
                                                // email login. Example: a saved phone login receives
                                                // the new number and the "+" code from
                                                // tv_nationcode. A saved email login is left alone
                                                // when only the phone changes.
                                                LoginInfoToSave defaultLoginName = PreferencesToolkits.getDefaultLoginName(EditPhoneActivity.this);
                                                if (type == 0) {
                                                    localUserInfo.setUserPhone(et_phone.getText().toString());
                                                    // The code is stored with the "+" taken from
                                                    // tv_nationcode. The send and verify paths remove a
                                                    // leading "+", so they accept both forms on a later
                                                    // visit.
                                                    localUserInfo.setUserPhoneCode(tv_nationcode.getText().toString());
                                                    if (defaultLoginName != null && !defaultLoginName.getLoginName().contains("@")) {
                                                        defaultLoginName.setLoginName(localUserInfo.getUserPhone());
                                                        defaultLoginName.setLoginCode(localUserInfo.getUserPhoneCode());
                                                    }
                                                } else {
                                                    localUserInfo.setUserEmail(et_email.getText().toString());
                                                    if (defaultLoginName != null && defaultLoginName.getLoginName().contains("@")) {
                                                        defaultLoginName.setLoginName(localUserInfo.getUserEmail());
                                                    }
                                                }
                                                // Called whether or not the name was changed above,
                                                // so the loaded login object is written back in
                                                // every success case.
                                                PreferencesToolkits.saveDefaultLoginName(EditPhoneActivity.this, defaultLoginName);
                                                // Closing here skips the back-step logic entirely,
                                                // and the caller's screen becomes visible with the
                                                // updated profile.
                                                finish();
                                            }else {
                                                Toast.makeText(EditPhoneActivity.this,msg,Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // Checks the typed old-account code against the stored phone or email.
                            // Only a "200" reply moves on to the new-account form. For email,
                            // phoneCode is null, as set above.
                            DataFromServer dataFromServer = HttpRestHelper.submitverifyVerificationCode(account, register_code.getText().toString(),
                                    phoneCode, "BIND_OLD", verifyType);
                            if (dataFromServer.getReturnValue() != null) {
                                String submit = dataFromServer.getReturnValue().toString();
                                if (submit.contains("code")) {
                                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(submit.toString().toString());
                                    String code = jsonObject.getString("code");
                                    String msg = jsonObject.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code != null && code.equals("200")) {
                                                // finish and jieduan move to 2 together. That lets
                                                // Back undo this step, and it makes a second Save
                                                // bind instead of checking the old code again.
                                                finish = 2;
                                                jieduan = 2;
                                                ll_editphoneoremail.setVisibility(View.GONE);
                                                // The same button now performs the bind. It stays
                                                // disabled until the new-account watchers see input,
                                                // because register_code no longer affects this view.
                                                tv_baocun.setText(getString(R.string.bind_now));
                                                tv_baocun.setClickable(false);
                                                tv_baocun.setTextColor(getResources().getColor(R.color.inputcgray));
                                                ll_edit3.setVisibility(View.VISIBLE);
                                                // Only the input row that matches type is made
                                                // visible inside ll_edit3. The other row keeps its
                                                // layout visibility.
                                                if (type == 0) {
                                                    tv_title.setText(getString(R.string.edit_phone));
                                                    rl_phoneinput.setVisibility(View.VISIBLE);
                                                } else {
                                                    tv_title.setText(getString(R.string.edit_email));
                                                    rl_emailinput.setVisibility(View.VISIBLE) ;
                                                }
                                            }else {
                                                Toast.makeText(EditPhoneActivity.this,msg,Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }).start();
            }
        });

        //选择区号
        tv_nationcode = findViewById(R.id.tv_nationcode);
        // Opens the country picker. The code chosen there is written back into this same view by
        // the row click listener.
        ToolKits.fastClickChecked(tv_nationcode, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPopupWindow();
            }
        });

        et_phone = findViewById(R.id.et_phone);
        et_email = findViewById(R.id.et_email);
        // Enables Save only when both the new phone and register_code1 hold text, and disables it
        // when either is empty. Example: typing a phone while the code is empty keeps Save grey.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length()>0&&register_code1.getText().length()>0) {
                    tv_baocun.setClickable(true);
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputerrorb));
                }else {
                    tv_baocun.setClickable(false);
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputcgray));
                }
            }
        });
        // Same rule for the email field: it needs both the address and register_code1 to hold text
        // before Save becomes active.
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length()>0&&register_code1.getText().length()>0) {
                    tv_baocun.setClickable(true);
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputerrorb));
                }else {
                    tv_baocun.setClickable(false);
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputcgray));
                }
            }
        });
        // This watcher uses OR: Save is enabled when the code, the new phone or the new email
        // holds any text. Example: a phone typed with an empty code leaves Save grey, and typing
        // one digit of code then turns it on. All four watchers write to the same button, so the
        // one that fired last decides its state.
        register_code1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0 || et_phone.getText().length()>0 || et_email.getText().length()>0) {
                    tv_baocun.setClickable(true);
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputerrorb));
                }else {
                    tv_baocun.setClickable(false);
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputcgray));
                }
            }
        });
   }
    /**
     * Builds and shows the country picker on every call. It parses the embedded list into
     * arrayList, inflates the popup layout, connects the search box to getFilter and shows the
     * popup at the bottom of the window. A new PopupWindow, list view and adapter are created each
     * time, and the matching fields are overwritten with them.
     */
    private void myPopupWindow() {
        try {
            // The embedded JSON has a data array of country objects. The filter and the rows read
            // only three of their keys: chinese, english and nationCode. Some codes belong to more
            // than one entry, such as "1" and "7", so searching by code can show several countries
            // with the same code.
            JSONObject jsonObject = new JSONObject("{\n" +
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
                    "            \"icon\": \"https://assets.example/d228bf74-4c7f-4362-9d01-c52526c692da\",\n" +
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
                    "}");
            // optJSONArray returns null when a key is missing. The literal above always defines
            // "data", so the loop below always gets an array.
            JSONArray data = jsonObject.optJSONArray("data");
            // Cleared before refilling, so opening the popup again does not add a second copy of
            // every country. The clear comes after parsing, so if parsing threw, the previous
            // entries would stay.
            arrayList.clear();
            for (int i = 0;i<data.length();i++) {
                arrayList.add(data.optJSONObject(i));
            }
        } catch (JSONException e) {
        }

        // Inflated with a null root, so the layout parameters on the root of the popup XML are not
        // applied. The width and height set on the PopupWindow below decide the size instead.
        final View view = LayoutInflater.from(this).inflate(R.layout.groupchat_ait_list, null);
        final EditText ed_search = (EditText) view.findViewById(R.id.ed_search);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        // Reuses a list layout from elsewhere in the app and puts the select_country string in its
        // title.
        tv_title.setText(getString(R.string.select_country));
        //搜索框的文字变化监听
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke runs the shared filter. Android runs performFiltering on a worker
                // thread and publishResults on the UI thread. A newer request replaces one that is
                // still waiting, so fast typing only redraws for the latest query.
                getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        groupListView = (ListView) view.findViewById(R.id.groupchat_groupmember_list_listView);
        // The new adapter takes its rows from the shared arrayList through createListData. It
        // starts with the full list until the first filter result replaces its data.
        groupListAdapter = new GroupMemberListAdapter(this);
        groupListView.setAdapter(groupListAdapter);

        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // Setting a background drawable together with outside touch lets a tap outside the popup
        // close it. setFocusable(true) lets ed_search receive keyboard input while the popup is
        // open.
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Full width, with the height wrapping the content, and shown at the bottom of the window
        // that holds ll_edit. The take_photo_anim style animates it in.
        popupWindow.showAtLocation(ll_edit, Gravity.BOTTOM , 0, 0);

        // A tap on any part of the popup's root view that does not handle the click itself closes
        // the popup without changing the country code.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
    /**
     * Created on first use: the first call builds MyFilter over arrayList, and every later call
     * returns that same instance. This works because arrayList is refilled in place and never
     * replaced, so the cached filter keeps seeing the current entries.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new MyFilter(arrayList);
        }
        return filter;
    }

    /**
     * Substring search over the country entries. Its results replace the data of whichever adapter
     * groupListAdapter holds when they are published.
     */
    class MyFilter extends Filter {
        //装载原始数据
        private List<JSONObject> original = new ArrayList<JSONObject>();

        public MyFilter(List<JSONObject> myObjects) {
            // Keeps the reference it is given, here arrayList itself. Refilling that list
            // therefore changes what later searches scan.
            this.original = myObjects;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // An empty or null prefix returns the source list unchanged. Clearing the search box
            // therefore brings back every entry in the order of the embedded JSON.
            if (TextUtils.isEmpty(prefix)) {
                results.values = original;
                results.count = original.size();
            } else {
                // Names are compared case-insensitively, with surrounding spaces trimmed on both
                // sides. Codes are compared only after trimming the query. Example: the query "86"
                // matches nationCode "86" and also "886", because contains is used. The query
                // "+86" matches no code at all, because the stored codes have no "+".
                List<JSONObject> mList = new ArrayList<JSONObject>();
                for (JSONObject value : original) {
                    // The language setting is read again for every entry. When it is empty or
                    // "zh_CN", names are matched on chinese; for any other value they are matched
                    // on english.
                    String lanauge = PreferencesToolkits.getLanaugeSyS(MyApplication.getInstances());
                    if ("zh_CN".equals(lanauge) || TextUtils.isEmpty(lanauge)) {
                        if (value.optString("chinese")
                                .trim().toLowerCase()
                                .contains(prefix.toString().trim().toLowerCase())
                                || value.optString("nationCode").contains(prefix.toString().trim())) {
                            mList.add(value);
                            // Logs the first match found so far each time another match is added,
                            // so one search can write the same entry many times.
                            Log.e("电话区号222：",mList.get(0).toString());
                        }
                    } else {
                        if (value.optString("english")
                                .trim().toLowerCase()
                                .contains(prefix.toString().trim().toLowerCase())
                                || value.optString("nationCode").contains(prefix.toString().trim())) {
                            mList.add(value);
                            Log.e("电话区号222：",mList.get(0).toString());
                        }
                    }
                }
                // The count equals the number of matches. A query that matches nothing gives an
                // empty list, and the popup then shows no rows.
                results.values = mList;
                results.count = mList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // results.values is an ArrayList in both branches, either arrayList or mList, so the
            // cast holds. The adapter then redraws with the filtered list or the full list.
            groupListAdapter.setListData((ArrayList<JSONObject>) results.values);
            groupListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Row adapter for the country list. Each row shows one country name and its code, and tapping
     * a row writes that code into tv_nationcode and closes the popup.
     */
    private class GroupMemberListAdapter extends AListAdapter2<JSONObject>
    {

        private AsyncBitmapLoader asyncLoader = null;

        public GroupMemberListAdapter(Activity context)
        {
            super(context, R.layout.groupchat_groupmember_list_item1);

            this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context, 1) + "/");
        }

        @Override
        protected ArrayList<JSONObject> createListData()
        {
            // Returns the shared list itself rather than a copy, so the first rows shown are
            // exactly the entries myPopupWindow just parsed.
            return arrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // position indexes listData, which after a filter run is the list that publishResults
            // passed to setListData.
            JSONObject itemData = listData.get(position);

            // A new row is inflated on every call and convertView is ignored. Every row therefore
            // gets its own listener and entry, and nothing from a recycled row carries over.
            convertView = layoutInflater.inflate(itemResId, null);

            ViewGroup contentLL = (ViewGroup) convertView.findViewById(R.id.groupchat_groupmember_list_item_contentLL);
            TextView countryNameTextView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
            TextView nationCodeTextView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_nationcode);

            // contentLL被点击时
            ContentOnClickListener col = new ContentOnClickListener();
            contentLL.setOnClickListener(col);
            contentLL.setTag(col);

            // If an entry lacks any of the three keys, get throws and the empty catch leaves the
            // row with its layout text. The click listener is still bound to that entry below.
            try {
                String chinese = itemData.get("chinese").toString();
                String english = itemData.get("english").toString();
                String nationCode = itemData.get("nationCode").toString();
                // 按系统语言显示国家名称
                String lanauge = PreferencesToolkits.getLanaugeSyS(MyApplication.getInstances());
                if (lanauge != null&&lanauge.equals("en")) {
                    countryNameTextView.setText(english);
                } else {
                    countryNameTextView.setText(chinese);
                }
                // The code is shown without "+". The "+" is added only when the row is tapped.
                nationCodeTextView.setText(nationCode + "");
            } catch (Exception e1){

            }

            // Binds this row's entry to its listener, so the click handler knows which code to
            // write.
            ContentOnClickListener vol = (ContentOnClickListener) contentLL.getTag();
            vol.setContentData(itemData);

            return convertView;
        }

        /**
         * 条目点击绑定初始数据用的内部类。
         */
        private class ContentOnClickListener implements View.OnClickListener
        {
            /**
             * Entry for this row. While it is null, clicks do nothing.
             */
            private JSONObject contentData = null;

            public void setContentData(JSONObject contentData)
            {
                this.contentData = contentData;
            }

            /**
             * Writes "+" followed by the entry's code into tv_nationcode, for example "+852", then
             * closes the popup. The send-code and bind paths later read that text without its
             * first character. A missing key makes get throw, and the empty catch turns the tap
             * into a no-op.
             */
            @Override
            public void onClick(View view)
            {
                try {
                    if (contentData != null)
                    {
                        String nationCode = contentData.get("nationCode").toString();
                        tv_nationcode.setText("+"+nationCode);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                } catch (Exception e2){

                }
            }
        }
    }
    /**
     * Hardware back. At finish 0 it calls the superclass so the activity closes in the usual way.
     * At 1 and 2 it uses up the press and goes back one view, with the same field changes as the
     * title-bar control.
     */
    @Override
    public void onBackPressed() {
        //按返回键时逐级退回上一个界面
        if (finish == 0){
            super.onBackPressed();
        }else if (finish == 1){
            finish = 0;
            tv_baocun.setVisibility(View.GONE);
            if (type == 0){
                tv_title.setText(getString(R.string.phone));
            }else {
                tv_title.setText(getString(R.string.email));
            }
            ll_phone.setVisibility(View.VISIBLE);
            ll_editphoneoremail.setVisibility(View.GONE);
        }else if (finish == 2){
            finish = 1 ;
            jieduan = 1;
            ll_editphoneoremail.setVisibility(View.VISIBLE);
            ll_edit3.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null. Every request on this screen is made from the click handlers' own threads
     * instead.
     */
    @Override
    protected DataFromServer queryData(String... extra) {
        return null;
    }

    /**
     * Does nothing, because queryData supplies no data.
     */
    @Override
    protected void refreshToView(Object modelToView) {

    }
}
