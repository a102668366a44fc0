/*
 * Binds a phone number or an email address to the logged-in account in two steps: the user enters
 * the address and asks for a verification code, then types the code. The TYPE intent extra picks
 * the phone path (0) or the email path, and the finish field records which step is on screen, so
 * both the back button and the top-left control step back instead of closing. Network calls run on
 * plain threads, and each UI change is posted back with runOnUiThread. For phones, a bottom popup
 * lists an embedded country table that narrows as the user types, and a tapped row writes its
 * dialing code into tv_nationcode, which the send and submit requests later read.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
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
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.CountDownTimerUtils;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.renvovan.rainbowchat.utils.VerificationCodeInputView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the screen and as the Filterable behind the country popup. getFilter builds one
 * MyFilter over arrayList and keeps it, and the inner GroupMemberListAdapter shows whatever list
 * that filter publishes. Views that the listeners need later are held in fields, because the
 * listeners are anonymous classes created inside initViews and only run after it returns.
 */
public class BindMailboxActivity extends DataLoadableActivity implements Filterable {
    /**
     * Log tag built from the class's simple name, so it follows the class if it is renamed.
     */
    private static final String TAG = BindMailboxActivity.class.getSimpleName();
    /**
     * Read once from the TYPE extra in initViews, with 0 as the default. The code only ever tests
     * type == 0, so any other value takes the email path, and type + "" is sent as the type
     * parameter of the final bind request.
     */
    private int type;//0：绑定手机号 1：绑定邮箱
    /**
     * Shows the dialing code behind a one-character prefix. A row click writes "+" plus the code,
     * and the requests drop the first character with substring(1, length), so "+86" is sent as
     * "86". The text needs at least one character, because substring(1, 0) on empty text throws.
     */
    private TextView tv_nationcode;
    /**
     * Country picker popup, built anew on every call to myPopupWindow. The row click listener
     * dismisses the popup through this field, so the field always refers to the newest popup.
     */
    private PopupWindow popupWindow;
    /**
     * Adapter of the popup list, replaced each time the popup is built. MyFilter.publishResults
     * pushes filtered rows into whichever adapter this field holds at that moment.
     */
    private GroupMemberListAdapter groupListAdapter;
    /**
     * List view inside the popup; it is reassigned each time the popup is built and bound to the
     * fresh adapter.
     */
    private ListView groupListView;
    /**
     * Created lazily by getFilter and then kept for the life of the activity. It holds the
     * arrayList object itself, so refilling arrayList in myPopupWindow changes what later searches
     * look through.
     */
    private MyFilter filter;
    /**
     * Set to 2 only on the UI thread, after a send returns code "200". onBackPressed and the
     * ll_finish click both check it, to either close the activity or reset the screen to the input
     * step.
     */
    private int finish = 1; //1：第一个页面 2：验证码输入页面
    /**
     * Container for the code-entry step; the code makes it visible only when finish becomes 2, and
     * hides it again on return to step 1.
     */
    private LinearLayout ll_llcodesuccess;
    /**
     * Input rows for step 1. On every return to that step exactly one of them is shown, chosen by
     * type.
     */
    private RelativeLayout rl_phoneinput, rl_emailinput;
    /**
     * Root layout whose only job in this code is to anchor the country popup, so that
     * showAtLocation can reach this activity's window.
     */
    private LinearLayout ll_bind_mailbox;
    /**
     * Send-code button of step 1. Its text color tracks whether the last edited input is empty,
     * and the button is hidden while the code step is shown.
     */
    private TextView tv_baocun;
    /**
     * Master list of country JSON objects, cleared and refilled from the embedded table each time
     * the popup opens. The same object is shared with MyFilter as its unfiltered source and with
     * the adapter through createListData, so no copies have to be kept in step.
     */
    private ArrayList<JSONObject> arrayList = new ArrayList<>();
    /**
     * Phone number or email read from the input when send or resend is pressed. It is assigned
     * before the empty check, so an empty send leaves it as "". The code-submit step later sends
     * whatever value it holds, so the last send decides which address gets bound.
     */
    private String account;

    /**
     * Builds the whole screen: it inflates the layout, reads TYPE, and wires the back control, the
     * code input, two text watchers, the send and resend buttons and the country picker, then
     * adjusts visibility for the phone case. Fields such as tv_baocun, rl_phoneinput and
     * tv_nationcode are assigned after some of the listeners that use them are created. That works
     * because those listeners read the fields only when they fire, after this method has returned.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        XToolKits.setStatusBarTranslucent(this,true);
        setContentView(R.layout.activity_bind_mailbox);

        // A missing extra falls back to 0, so a caller that omits TYPE gets the phone flow, with
        // the phone row shown and the phone title set further down.
        type = getIntent().getIntExtra("TYPE", 0);
        // Kept as a local, because nothing outside this method needs it after its click listener
        // is attached.
        LinearLayout ll_finish = (LinearLayout) findViewById(R.id.ll_finish);
        ll_llcodesuccess = (LinearLayout) findViewById(R.id.ll_llcodesuccess);
        // Stored in a field only so that myPopupWindow can use it as the popup's anchor.
        ll_bind_mailbox = (LinearLayout) findViewById(R.id.ll_bind_mailbox);
        // A step-aware back control that mirrors onBackPressed. On step 1 it closes the activity;
        // on step 2 it returns to the input step and leaves the text the user typed in the field.
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finish == 1) {
                    finish();
                } else {
                    // Resets the step marker first, so a later press closes the screen instead of
                    // running this reset again.
                    finish = 1;
                    tv_baocun.setVisibility(View.VISIBLE);
                    ll_llcodesuccess.setVisibility(View.GONE);
                    // Puts the send_code label back on the button that was hidden during step 2,
                    // so the first step looks as it did before the code was requested.
                    tv_baocun.setText(getString(R.string.send_code));
                    // Only the input row that matches type is shown again, and the other stays
                    // hidden. For email this reveals the email row that the step-2 switch had
                    // hidden.
                    if (type == 0) {
                        rl_phoneinput.setVisibility(View.VISIBLE);
                        rl_emailinput.setVisibility(View.GONE);
                    } else {
                        rl_phoneinput.setVisibility(View.GONE);
                        rl_emailinput.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        tv_baocun = (TextView) findViewById(R.id.tv_baocun);
        // Final local, because the success runnables in both send handlers write the masked
        // address into it from inside anonymous classes.
        final TextView tv_sendemail = (TextView) findViewById(R.id.tv_sendemail);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // Resend control on the code step; each successful send also hands it to
        // CountDownTimerUtils.
        final TextView tv_sendecode = (TextView) findViewById(R.id.tv_sendecode);
        // Final locals, so the worker threads in the click handlers can read the typed text when
        // they run.
        final EditText et_email = (EditText) findViewById(R.id.et_email);
        final EditText et_phone = (EditText) findViewById(R.id.et_phone);
        // Code entry widget. Only its completion callback is used, and it fires with the full code
        // as a string.
        VerificationCodeInputView vciv_code = (VerificationCodeInputView) findViewById(R.id.vciv_code);

        // onComplete receives the finished code and submits it together with account, type and the
        // selected dialing code. onInput is left empty, so partial input triggers nothing.
        vciv_code.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(final String content) {
                // The bind request is blocking network I/O, so it runs on a new thread. Each
                // completion starts its own thread, and the result comes back through
                // runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Drops the first character of the dialing-code label, so "+82" becomes
                        // "82". It is sent for email binds too, because the same call serves both
                        // types.
                        String nationcode = tv_nationcode.getText().toString().substring(1, tv_nationcode.getText().length());
                        // type + "" turns the int into "0" or "1" for the request. content is the
                        // code exactly as the user typed it.
                        DataFromServer verifyCode = HttpRestHelper.submitbindAccount(account, type + "", content, nationcode);
                        // The reply is parsed only when the raw return value exists and its text
                        // contains "code". Otherwise the thread ends without any UI feedback and
                        // the user stays on the code step.
                        if (verifyCode.getReturnValue() != null && verifyCode.getReturnValue().toString().contains("code")) {
                            // Uses fastjson here while the country table uses org.json. The fully
                            // qualified name avoids a clash with the imported org.json.JSONObject.
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(verifyCode.getReturnValue().toString().toString());
                            // code and msg are read before the UI post so the runnable only
                            // branches on ready strings. Either can be null if the key is missing.
                            final String code = jsonObject.getString("code");
                            final String msg = jsonObject.getString("msg");
                            // Everything that touches views or the shared user object is posted to
                            // the UI thread, because this runnable is still on the worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Success is the string "200" in code. Any other value, or a
                                    // missing code, shows msg in a long toast and leaves the code
                                    // step open so the user can retype.
                                    if (code != null && code.equals("200")) {
                                        // Updates the in-memory local user object from
                                        // MyApplication's client manager, so other screens reading
                                        // it see the new binding. This only happens after the
                                        // server has accepted the code.
                                        RosterElementEntity1 user = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                                        if (type == 0) {
                                            // For phones the stored number is account, and the
                                            // stored phone code is the full label text including
                                            // its prefix, such as "+82", while the request sent
                                            // "82".
                                            user.setUserPhone(account);
                                            user.setUserPhoneCode(tv_nationcode.getText().toString());
                                        } else {
                                            // For any non-zero type only the email field of the
                                            // local user changes.
                                            user.setUserEmail(account);
                                        }
                                        // Closing the activity is the only success signal, because
                                        // no toast is shown on this path.
                                        finish();
                                    } else {
                                        // The server's msg is shown as it came back, so its
                                        // wording and language depend on the server's reply.
                                        Toast.makeText(BindMailboxActivity.this, msg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }

                    }
                }).start();

            }

            // Required by the listener interface but has no body, so typing single digits has no
            // side effects.
            @Override
            public void onInput() {

            }
        });

        // Looked up here, after the code listener was created. That listener never touches these
        // rows, and the click handlers that do only run later.
        rl_emailinput = (RelativeLayout) findViewById(R.id.rl_emailinput);
        rl_phoneinput = (RelativeLayout) findViewById(R.id.rl_phoneinput);
        // Recolors the send button on every edit: non-empty text gets the inputerrorb color and
        // empty text the inputcgray color. Only the color changes, not the enabled state, so an
        // empty send is still possible and is stopped by the length checks in the click handlers.
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // editable.length() counts raw characters, so a single space already counts as
                // input and switches the color.
                if (editable.length() > 0) {
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputerrorb));
                } else {
                    // Clearing the field back to zero characters restores the gray color.
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputcgray));
                }
            }
        });
        // Same recoloring as the email watcher. Both write to the same button, so the field edited
        // last decides its color, though only one input row is visible at a time.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any character, including a space, counts as non-empty here as well.
                if (editable.length() > 0) {
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputerrorb));
                } else {
                    tv_baocun.setTextColor(getResources().getColor(R.color.inputcgray));
                }
            }
        });
        // Step-1 send action. It reads the visible input for type, stores it in account and asks
        // the server to send a code. On "200" it switches the screen to the code step with a
        // masked copy of the address and starts the resend countdown. It is registered through
        // ToolKits.fastClickChecked rather than directly with setOnClickListener.
        ToolKits.fastClickChecked(tv_baocun, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outer thread keeps the click handler off the UI thread. The phone branch
                // starts a further inner thread for its request, while the email branch makes its
                // request on this one.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // type 0 is the phone path; every other value goes to the email path
                        // below.
                        if (type == 0) {

                            // The variable named email holds the text of et_phone here, which is
                            // the phone number.
                            final String email = et_phone.getText().toString();
                            // account is set before the length check, so pressing send on an empty
                            // field still overwrites it with "".
                            account = email;
                            // An empty field ends the thread without a request or a message.
                            if (email.length() <= 0) {
                                return;
                            }


                            // Started from the outer worker thread, which ends right after. The
                            // request and all handling of its result run only in this inner
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {


                                    // Sends the dialing code without its first character, the
                                    // phone number and the purpose string "BIND_NEW", the same
                                    // purpose string the email branch sends.
                                    final DataFromServer verifyCode = HttpRestHelper.submitsendVerificationCodeToPhoneServer(tv_nationcode.getText().toString().substring(1, tv_nationcode.getText().length()), email, "BIND_NEW");
                                    // Uses the same gate as the submit step: the reply is parsed
                                    // only when it exists and its text contains "code".
                                    if (verifyCode.getReturnValue() != null && verifyCode.getReturnValue().toString().contains("code")) {

                                        // JSON parse errors and any other exceptions in this
                                        // branch are caught and logged. A malformed reply
                                        // therefore leaves the screen on step 1 with no message.
                                        try {

                                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(verifyCode.getReturnValue().toString().toString());
                                            final String code = jsonObject.getString("code");
                                            // msg is kept final so both the success and the
                                            // failure runnables can read it after this thread
                                            // moves on.
                                            final String msg = jsonObject.getString("msg");


                                            // Only "200" moves to the code step. The code is
                                            // checked before posting, so the runnables do not need
                                            // to parse again.
                                            if (code != null && code.equals("200")) {
                                                // View changes for the step switch have to run on
                                                // the UI thread, hence the post.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {


                                                        // Marks step 2 before the views change, so back and
                                                        // the top-left control return to the input step from
                                                        // here on.
                                                        finish = 2;
                                                        // Number of trailing digits to show: one third of
                                                        // the length, rounded up. For an 11-digit number 11
                                                        // / 3 = 3.67, and ceil gives 4. Double.valueOf
                                                        // forces floating-point division, because int
                                                        // division would already give 3 before ceil.
                                                        int i = (int) Math.ceil(Double.valueOf(et_phone.getText().toString().length()) / 3);
                                                        // Start index of the visible tail; for 11 digits
                                                        // that is 11 - 4 = 7.
                                                        int j = et_phone.getText().toString().length() - i;
                                                        // Takes the last i characters, so "12345678901"
                                                        // gives "8901". It reads et_phone again on the UI
                                                        // thread, so the shown tail is the field's current
                                                        // text rather than the captured variable.
                                                        String substring = et_phone.getText().toString().substring(j, et_phone.getText().toString().length());
                                                        // The prompt text is followed by two spaces, four
                                                        // dots and the tail, for example "  ....8901" after
                                                        // the bind_mailbox_content1 string.
                                                        tv_sendemail.setText(getString(R.string.bind_mailbox_content1) + "  ...."+substring);
                                                        // Hides the send button and the phone row and shows
                                                        // the code entry. This is the step-2 layout that
                                                        // onBackPressed and the ll_finish click reverse.
                                                        tv_baocun.setVisibility(View.GONE);
                                                        rl_phoneinput.setVisibility(View.GONE);
                                                        ll_llcodesuccess.setVisibility(View.VISIBLE);
                                                        // A new CountDownTimerUtils on tv_sendecode is
                                                        // started for each successful send, with 60000 and
                                                        // 1000 as its time arguments and 1 as its last
                                                        // argument.
                                                        new CountDownTimerUtils(tv_sendecode, 60000, 1000,1).start();
                                                        // Logs the server's msg at error level under TAG,
                                                        // even on success.
                                                        Log.e(TAG, "code:" + msg);


                                                    }
                                                });

                                            } else {

                                                // A refusal from the server is shown as a long toast
                                                // with its msg. The screen stays on step 1 so the
                                                // number can be edited and sent again.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Toast.makeText(BindMailboxActivity.this, msg, Toast.LENGTH_LONG).show();
                                                    }
                                                });


                                            }

                                        } catch (Exception e) {
                                            // Only the exception message is logged, under the
                                            // literal tag "TAG", and nothing reaches the UI.
                                            Log.e("TAG", e.getMessage());
                                        }
                                    }

                                }
                            }).start();

                        } else {
                            // Email path. Unlike the phone branch, its request runs directly on
                            // the outer worker thread, without a nested thread.
                            final String email = et_email.getText().toString();
                            // As in the phone branch, account takes the field text before the
                            // empty check.
                            account = email;
                            // An empty address ends the thread without a request.
                            if (email.length() <= 0) {
                                return;
                            }

                            // Sends only the address and "BIND_NEW". No dialing code is involved
                            // when an email code is requested.
                            DataFromServer verifyCode = HttpRestHelper.submitsendVerificationCodeToServer(email, "BIND_NEW");

                            // The same existence-and-"code" gate decides whether anything is shown
                            // at all.
                            if (verifyCode.getReturnValue() != null && verifyCode.getReturnValue().toString().contains("code")) {


                                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(verifyCode.getReturnValue().toString().toString());
                                // Read on the worker thread and captured as finals for the
                                // runnable below.
                                final String code = jsonObject.getString("code");
                                final String msg = jsonObject.getString("msg");

                                // toggleSoftInput with HIDE_NOT_ALWAYS flips the soft keyboard's
                                // state, so it hides a keyboard that is showing. It runs before
                                // the code check, so success and failure both pass through it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


//                                                    不论发送结果
                                        //隐藏键盘
                                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                                                toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        // Logs every server msg, whether or not the send
                                        // succeeded.
                                        Log.e(TAG, msg);
                                        // Only "200" advances. Any other code falls to the toast
                                        // branch and keeps the email row on screen.
                                        if (code != null && code.equals("200")) {

                                            // Enters step 2 before the view switch, as the phone
                                            // branch does.
                                            finish = 2;
                                            // Masking runs only when the address contains "@".
                                            // Without one the prompt keeps the text it had, but
                                            // the screen still moves to the code step.
                                            if (email.contains("@")) {
                                                int i = email.split("@")[0].length() / 2;
                                                String substring = email.substring(i, email.length());
                                                // The prompt string is followed by two spaces, four
                                                // dots and the kept tail.
                                                tv_sendemail.setText(getString(R.string.bind_mailbox_content1) + "  ...."+substring);
                                            }
                                            // The same step-2 switch as the phone path, except
                                            // that the email row is hidden.
                                            tv_baocun.setVisibility(View.GONE);
                                            rl_emailinput.setVisibility(View.GONE);
                                            ll_llcodesuccess.setVisibility(View.VISIBLE);
                                            // Each successful email send also starts its own
                                            // countdown on tv_sendecode.
                                            new CountDownTimerUtils(tv_sendecode, 60000, 1000,1).start();


                                        } else {
                                            // A failed send leaves step 1 showing, with the
                                            // server's msg in a long toast.
                                            Toast.makeText(BindMailboxActivity.this, msg, Toast.LENGTH_LONG).show();

                                        }
                                    }
                                });


                            }
                        }
                    }
                }).start();


            }
        });

        // Resend action on the code step. Its body repeats the step-1 send logic for both types.
        // It reads the input fields again, which are hidden at this point and still hold the text
        // sent before, so account normally keeps its value. On success it reapplies the step-2
        // layout and starts another countdown on this same view.
        ToolKits.fastClickChecked(tv_sendecode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves the request off the UI thread, just like the first send.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The type split matches the step-1 handler: 0 goes to phone, anything
                        // else to email.
                        if (type == 0) {


                            // Rereads the phone field. Because the row is hidden on step 2, the
                            // value is the one typed before the first send.
                            final String email = et_phone.getText().toString();
                            account = email;
                            // Stops silently if the field was emptied, after account has already
                            // been set to "".
                            if (email.length() <= 0) {
                                return;
                            }
                            // Nested request thread for the phone path, the same structure as the
                            // first send.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // Sends the same three values as the first send, so the server
                                    // receives a repeat request for the same number and purpose.
                                    final DataFromServer verifyCode = HttpRestHelper.submitsendVerificationCodeToPhoneServer(tv_nationcode.getText().toString().substring(1, tv_nationcode.getText().length()), email, "BIND_NEW");
                                    // Parses only a reply that exists and mentions "code";
                                    // otherwise nothing is shown.
                                    if (verifyCode.getReturnValue() != null && verifyCode.getReturnValue().toString().contains("code")) {

                                        // Any exception here is logged and swallowed, and the user
                                        // stays on the code step.
                                        try {

                                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(verifyCode.getReturnValue().toString().toString());
                                            final String code = jsonObject.getString("code");
                                            final String msg = jsonObject.getString("msg");

                                            // On "200" the step-2 layout is reapplied; any other
                                            // code only shows a toast.
                                            if (code != null && code.equals("200")) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // In the normal flow finish is already 2 here;
                                                        // setting it again keeps the step marker in line
                                                        // with the views.
                                                        finish = 2;
                                                        // Same rounding-up third as before. For a 10-digit
                                                        // number ceil(10 / 3) = ceil(3.33) = 4, and for an
                                                        // 8-digit number ceil(2.67) = 3.
                                                        int i = (int) Math.ceil(Double.valueOf(et_phone.getText().toString().length()) / 3);
                                                        // Start of the tail: 10 - 4 = 6 in the 10-digit
                                                        // case.
                                                        int j = et_phone.getText().toString().length() - i;
                                                        // Keeps the last i digits, so the same tail as the
                                                        // first send is shown again.
                                                        String substring = et_phone.getText().toString().substring(j, et_phone.getText().toString().length());
                                                        tv_sendemail.setText(getString(R.string.bind_mailbox_content1) + "  ...."+substring);
                                                        // These views are already hidden on step 2, so
                                                        // repeating the calls changes nothing and keeps the
                                                        // block identical to the first send.
                                                        tv_baocun.setVisibility(View.GONE);
                                                        rl_phoneinput.setVisibility(View.GONE);
                                                        ll_llcodesuccess.setVisibility(View.VISIBLE);
                                                        // Each successful resend starts a new
                                                        // CountDownTimerUtils instance on tv_sendecode.
                                                        new CountDownTimerUtils(tv_sendecode, 60000, 1000,1).start();
                                                        // The success message is logged with a "code:"
                                                        // prefix under TAG.
                                                        Log.e(TAG, "code:" + msg);
                                                    }
                                                });

                                            } else {
                                                // A rejected resend shows the server's msg and
                                                // leaves the code step as it was.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Toast.makeText(BindMailboxActivity.this, msg, Toast.LENGTH_LONG).show();
                                                    }
                                                });


                                            }

                                        } catch (Exception e) {
                                            // As in the first send, only the exception message is
                                            // logged.
                                            Log.e("TAG", e.getMessage());
                                        }
                                    }

                                }
                            }).start();
                        } else {
                            // Email resend: the address is reread from the hidden email field, so
                            // it matches the one used for the first send.
                            final String email = et_email.getText().toString();
                            account = email;
                            // An emptied field ends the thread with no request.
                            if (email.length() <= 0) {
                                return;
                            }
                            // The same email request as the first send; it runs on this outer
                            // worker thread.
                            DataFromServer verifyCode = HttpRestHelper.submitsendVerificationCodeToServer(email, "BIND_NEW");

                            // An absent reply, or one without "code", ends the thread with no
                            // visible change.
                            if (verifyCode.getReturnValue() != null && verifyCode.getReturnValue().toString().contains("code")) {


                                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(verifyCode.getReturnValue().toString().toString());
                                // Extracted on the worker thread so the UI runnable only compares
                                // strings.
                                final String code = jsonObject.getString("code");
                                final String msg = jsonObject.getString("msg");

                                // The keyboard toggle and the result handling both run on the UI
                                // thread, in that order.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

//                                                    不论发送结果
                                        //隐藏键盘
                                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                                                toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        // The server msg is logged before the success check.
                                        Log.e(TAG, msg);
                                        // Success reapplies the code-step layout; failure only
                                        // toasts.
                                        if (code != null && code.equals("200")) {

                                            // Keeps finish at 2 so back still returns to the input
                                            // step.
                                            finish = 2;
                                            if (email.contains("@")) {
                                                int i = email.split("@")[0].length() / 2;
                                                String substring = email.substring(i, email.length());
                                                tv_sendemail.setText(getString(R.string.bind_mailbox_content1) + "  ...."+substring);
                                            }

                                            // These views are already hidden or shown as step 2
                                            // needs, so the calls leave the screen as it is.
                                            tv_baocun.setVisibility(View.GONE);
                                            rl_emailinput.setVisibility(View.GONE);
                                            ll_llcodesuccess.setVisibility(View.VISIBLE);
                                            // Another countdown instance is started on the resend
                                            // control after each accepted resend.
                                            new CountDownTimerUtils(tv_sendecode, 60000, 1000,1).start();

                                        } else {
                                            // The server's refusal text is shown for a long toast.
                                            Toast.makeText(BindMailboxActivity.this, msg, Toast.LENGTH_LONG).show();

                                        }
                                    }
                                });


                            }
                        }
                    }
                }).start();

            }
        });

        // Only the phone case changes the layout at startup: the phone row is shown, the email row
        // hidden and the title set to bind_phone. For other types the layout's own visibility and
        // title stand.
        if (type == 0) {
            rl_phoneinput.setVisibility(View.VISIBLE);
            rl_emailinput.setVisibility(View.GONE);
            tv_title.setText(getString(R.string.bind_phone));
        }


        // Looked up last, although the send and submit handlers above read it. Those handlers only
        // run after a user action, by which time this field is set.
        tv_nationcode = (TextView) findViewById(R.id.tv_nationcode);
        // Tapping the code label opens the country popup. myPopupWindow rebuilds the list and
        // creates a new popup on every tap.
        ToolKits.fastClickChecked(tv_nationcode, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPopupWindow();
            }
        });

    }

//    初始化数据
    private void myPopupWindow() {
        //start:数据

        try {
            // Parses an embedded JSON object whose data array holds one object per country, with
            // abbreviation, chinese and english names, nationCode, id, status, icon and timestamp
            // fields. Later code reads only chinese, english and nationCode. The table is parsed
            // again on every popup open. Some entries share a nationCode, such as "1" for USA and
            // CA and "7" for KZ and RU, so both rows appear for that code.
            JSONObject jb=new JSONObject(
                    "{\n" +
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

            // optJSONArray returns null instead of throwing when the key is absent. This literal
            // does contain data, so the loop below sees every entry.
            JSONArray jsonArray = jb.optJSONArray("data");
            // 每次打开弹窗都会重新加载，先清空避免重复
            arrayList.clear();
            // Entries are appended in array order, which becomes the order shown in the popup,
            // because no sort is applied anywhere.
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for a non-object element. Every element of this
                // literal is an object, so no null rows are added.
                arrayList.add(jsonArray.optJSONObject(i));


            }

        } catch (JSONException e) {

        }
        // end:数据
        View inflateView = LayoutInflater.from(this).inflate(R.layout.groupchat_ait_list, null);
        // Builds the popup view from the groupchat_ait_list layout and reuses its search box,
        // title and list for choosing a country.
        EditText mEdtSearch = (EditText) inflateView.findViewById(R.id.ed_search);
        // The layout's own title view is relabeled with the select_country string, so the shared
        // layout reads correctly here.
        TextView tvTitle = (TextView) inflateView.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.select_country));
        // Each keystroke hands the whole current text to the shared filter. Android's Filter runs
        // performFiltering off the UI thread and delivers publishResults back on it, so the list
        // updates shortly after typing.
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty text is passed through as it is, and MyFilter returns the full list for
                // it, so clearing the box restores every country.
                getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // A fresh list view and adapter are made for each popup. The adapter's first rows come
        // from createListData, which returns arrayList, so the whole refreshed table shows until
        // the first search.
        groupListView = (ListView) inflateView.findViewById(R.id.groupchat_groupmember_list_listView);
        groupListAdapter = new GroupMemberListAdapter(this);
        groupListView.setAdapter(groupListAdapter);

        // A new PopupWindow per open. The field is overwritten, so row clicks and later dismiss
        // calls reach only this newest one.
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(inflateView);
        // Full screen width with content height, so the popup's height follows the list and search
        // box.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside taps are allowed to dismiss the popup; the same call is repeated below after
        // focus is set, with the same value.
        popupWindow.setOutsideTouchable(true);
        // 0xb0000000 is an ARGB color: alpha 0xb0, which is 176 of 255 or about 69 percent opaque,
        // over black. It is drawn behind the popup content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        // Enter and exit animations come from the take_photo_anim style.
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        // Focusable lets the search EditText inside the popup receive keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Shown at the bottom of the window that holds ll_bind_mailbox, with no offset. The anchor
        // only supplies that window.
        popupWindow.showAtLocation(ll_bind_mailbox, Gravity.BOTTOM, 0, 0);
        // A tap on the popup's root view dismisses it. The list rows and the search box take their
        // own touches, so this only fires on the root's uncovered area.
        inflateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismisses without changing tv_nationcode, so the previous selection stays.
                popupWindow.dismiss();

            }
        });
    }

    /**
     * Required by DataLoadableActivity. It returns null because this screen makes its requests
     * from its own threads inside the listeners, not through this hook.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    /**
     * Left empty for the same reason: results are applied inside the runOnUiThread blocks of the
     * listeners instead.
     */
    @Override
    protected void refreshToView(Object retobj) {

    }

    /**
     * Creates the filter on first use and returns the same instance afterwards, so the search box
     * of every popup shares it.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            // The filter takes arrayList by reference, so the refill done by each popup open is
            // what later searches see.
            filter = new MyFilter(arrayList);
        }
        return filter;
    }

    /**
     * Step-aware back with the same logic as the ll_finish click. On step 1 the default back
     * behavior closes the screen. On step 2 it returns to the input row for type and leaves the
     * typed text in place.
     */
    @Override
    public void onBackPressed() {
        // Step 1 is the only case where the activity is allowed to close through back.
        if (finish == 1) {
            super.onBackPressed();
        } else {
            // Resets the marker first, so a second back press closes the activity.
            finish = 1;
            // Hides the code entry and brings back the send button with its send_code label,
            // undoing the step-2 switch.
            ll_llcodesuccess.setVisibility(View.GONE);
            tv_baocun.setVisibility(View.VISIBLE);
            tv_baocun.setText(getString(R.string.send_code));
            // Shows only the input row that matches type, exactly as the ll_finish handler does.
            if (type == 0) {
                rl_phoneinput.setVisibility(View.VISIBLE);
                rl_emailinput.setVisibility(View.GONE);
            } else {
                rl_phoneinput.setVisibility(View.GONE);
                rl_emailinput.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Searches the country list by name or by dialing code. Which name field is searched depends
     * on the stored app language, and the code search is a substring match, so typing "1" matches
     * "1", "81", "1664" and any other code that contains a 1.
     */
    class MyFilter extends Filter {
        /**
         * Starts as an empty list and is replaced in the constructor by the caller's list. It is
         * the same object as arrayList, not a copy, so it sees each refill.
         */
        private List<JSONObject> original = new ArrayList<>();

        /**
         * Stores the given list as the source for every later search.
         */
        public MyFilter(List<JSONObject> myObjects) {
            original = myObjects;
        }

        /**
         * Runs on the Filter's worker thread. An empty or null prefix returns original itself.
         * Otherwise it walks original in order and collects matches in a new list, so matches keep
         * the table's order.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // A new results holder per run; values and count are always set together below.
            FilterResults results = new FilterResults();

            // TextUtils.isEmpty treats null and zero length as empty. A prefix of only spaces is
            // not empty here, but it is trimmed to "" below, and every string contains "", so all
            // rows match.
            if (TextUtils.isEmpty(prefix)) {
                // Returns the master list object itself, so the adapter shows the same list the
                // filter searches.
                results.values = original;
                results.count = original.size();
            } else {
                // Fresh list per search, so earlier results are never added to.
                List<JSONObject> mList = new ArrayList();
                for (JSONObject value : original) {

                    // The language setting is read once per country inside the loop rather than
                    // once per search. Its value decides which name field is tested for that
                    // entry.
                    String lanaugeSyS = PreferencesToolkits.getLanaugeSyS(MyApplication.getInstances());


                    // zh_CN, or an empty or unset language, searches the chinese field; any other
                    // value, including "en", searches english.
                    if ("zh_CN".equals(lanaugeSyS) || TextUtils.isEmpty(lanaugeSyS)) {
                        // The name match is case-insensitive and trimmed on both sides. The code
                        // match trims only the prefix, so "86" matches the entries with codes 86,
                        // 386, 886 and 1868.
                        if (value.optString("chinese").trim().toLowerCase().contains(prefix.toString().trim().toLowerCase()) || (value.optString("nationCode").contains(prefix.toString().trim()))) {
                            mList.add(value);
                            // Logs the first match so far, not the entry just added, so after
                            // several matches it keeps printing mList.get(0).
                            Log.e("电话区号222：", mList.get(0).toString());
                        }
                    } else {
                        // In English mode "GER" is lowercased to "ger" and matches Germany as well
                        // as Niger, Nigeria and Algeria. A code typed as digits is matched the
                        // same way as in Chinese mode.
                        if (value.optString("english").trim().toLowerCase().contains(prefix.toString().trim().toLowerCase()) || value.optString("nationCode").contains(prefix.toString().trim())) {
                            mList.add(value);
                            // Logs the first match so far under the same tag as the Chinese
                            // branch.
                            Log.e("电话区号222：", mList.get(0).toString());
                        }
                    }
                }

                // The new list goes back as values; publishResults casts it to ArrayList, which
                // matches the type created above.
                results.values = mList;
                results.count = mList.size();
            }

            // Both branches fill values and count before returning.
            return results;
        }

        /**
         * Runs on the UI thread and swaps the adapter's data for the result list. The cast to
         * ArrayList holds in both branches: the empty-prefix branch returns arrayList and the
         * other builds an ArrayList. The rows go to whatever adapter groupListAdapter holds, which
         * is the adapter of the newest popup.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            groupListAdapter.setListData((ArrayList<JSONObject>) results.values);
            // Without this the list view would keep drawing the old rows.
            groupListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Row adapter for the country popup. Each row shows a name in the app language and the dialing
     * code, and a click on the row writes that code into tv_nationcode and closes the popup.
     */
    private class GroupMemberListAdapter extends AListAdapter2<JSONObject> {
        /**
         * Image loader created in the constructor for the folder that AvatarHelper returns for
         * argument 1, with a trailing slash added.
         */
        private AsyncBitmapLoader asyncLoader = null;

        /**
         * Passes the row layout to AListAdapter2. The layoutInflater, itemResId and listData used
         * in getView are inherited from that class.
         */
        public GroupMemberListAdapter(Activity context) {
            super(context, R.layout.groupchat_groupmember_list_item1);

            // 创建图片加载器
            this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context, 1) + "/");
        }

        /**
         * Returns the activity's arrayList itself, so the unfiltered rows are the same objects the
         * filter searches.
         */
        @Override
        protected ArrayList<JSONObject> createListData() {
            return arrayList;
        }

        /**
         * Inflates a fresh row on every call and ignores convertView, so scrolling builds new
         * views. Each row gets its own click listener that holds that row's JSON object.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the row from the current listData, which setListData replaces after each
            // search.
            final JSONObject member = listData.get(position);
            // Inflates without a parent, so the row is not attached to the list here; the ListView
            // adds it itself.
            convertView = layoutInflater.inflate(this.itemResId, null);

            // The click area is the content container rather than the whole row, so taps outside
            // it do not select a country.
            ViewGroup contentLL = (ViewGroup) convertView.findViewById(R.id.groupchat_groupmember_list_item_contentLL);
            TextView nameTV = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
            TextView nationcodeTV = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_nationcode);

            // The listener is stored in the view's tag and read back below to attach the data; it
            // is the same object either way.
            ContentOnClickListener oscl = new ContentOnClickListener();
            contentLL.setOnClickListener(oscl);
            contentLL.setTag(oscl);

            // get throws JSONException when a key is missing. The catch leaves the row's text
            // views as they were inflated, and the click data is still attached after the catch.
            try {

                // get(...).toString() turns each field into a string whatever its JSON type.
                String chinese = member.get("chinese").toString();
                String english = member.get("english").toString();
                String nationcode = member.get("nationCode").toString();

                // Shows English only when the language setting is exactly "en"; null, empty,
                // "zh_CN" or any other value shows the chinese name. The filter uses a different
                // test, so for a setting other than "en", "zh_CN" or empty the rows show chinese
                // names while the search matches english ones.
                String lanaugeSyS = PreferencesToolkits.getLanaugeSyS(MyApplication.getInstances());
                if (lanaugeSyS != null && lanaugeSyS.equals("en")) {
                    nameTV.setText(english);
                } else {
                    nameTV.setText(chinese);
                }
                // The code is shown without the "+" that a click adds to tv_nationcode.
                nationcodeTV.setText(nationcode);
            } catch (Exception e) {
            }
            ((ContentOnClickListener) contentLL.getTag()).setContentData(member);
            // The row is returned with its data and click handling already in place.
            return convertView;
        }

        /**
         * Carries one country object. setContentData must be called before the first click,
         * because onClick does nothing while contentData is null.
         */
        private class ContentOnClickListener implements View.OnClickListener {
            private JSONObject contentData = null;

            /**
             * No-argument constructor; the data arrives through setContentData once the row's JSON
             * is known.
             */
            public ContentOnClickListener() {
            }

            /**
             * Replaces the country this listener will report; getView calls it once per row.
             */
            public void setContentData(JSONObject contentData) {
                this.contentData = contentData;
            }

            /**
             * Writes "+" and the code, such as "+82", which the send and submit requests later
             * read back as "82" by dropping the first character. Errors reading nationCode are
             * swallowed, and the label and popup stay as they were.
             */
            @Override
            public void onClick(View view) {
                // A listener with no data ignores the tap, so a row whose data was never set does
                // nothing.
                if (this.contentData != null) {
                    try {
                        String nationcode = this.contentData.get("nationCode").toString();
                        // The "+" added here is the first character that the requests strip, and
                        // the local user keeps the whole label as its phone code after a
                        // successful bind.
                        tv_nationcode.setText("+" + nationcode);
                        // popupWindow holds the newest popup, which is the one this row belongs
                        // to. The null check covers a click before any popup was built.
                        if (popupWindow != null)
                            popupWindow.dismiss();

                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
