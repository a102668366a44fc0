/*
 * Lets the user pick one of two sex values, "1" or "2", and saves the choice to the server.
 * initViews builds all behaviour. Two clickable rows each toggle a pair of checkboxes so that
 * exactly one stays checked, and each click writes the matching value into the `sex` field. The
 * starting state comes from the cached local user info. The save button posts `sex` to
 * "/swimUser/modify" on a worker thread; only a reply with code "200" updates the cached user and
 * closes the screen.
 */
package com.renvovan.rainbowchat.logic.more;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.epc.common.util.RestHashMap;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;

public class UserSexActivity extends DataLoadableActivity {
    /**
     * Value sent on save: "1" or "2". It is written by the row clicks and the initial-state block
     * on the UI thread, then read later by the save thread. It starts as "1", so a user whose
     * cached sex is 0 sends "1" if they save without tapping a row.
     */
    private String sex="1";
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_sex);
        // Cached profile held by the IM client manager. It can be null; the initial-state block at
        // the end copes with that by falling through to its last branch.
        RosterElementEntity1 localUserInfo=MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
        RelativeLayout rlnan=(RelativeLayout)findViewById(R.id.rl_nan);
        RelativeLayout rlnv=(RelativeLayout)findViewById(R.id.rl_nv);
        TextView baocun=(TextView)findViewById(R.id.tv_baocun);
        baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 在子线程中提交性别修改
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {

                                // The request body is the Gson JSON of a one-entry map, for
                                // example {"userSex":"2"} when the second row is selected.
                                DataFromClient data = DataFromClient
                                        .n()
                                        .setNewData(
                                                new Gson().toJson(RestHashMap
                                                        .n().p("userSex", sex)));
                                // sendObjToServer returns its DataFromServer result directly, so
                                // it is a synchronous network call. That is why it runs inside the
                                // new Thread rather than on the UI thread.
                                DataFromServer dfs = HttpServiceFactory4AJASONImpl
                                        .getInstance()
                                        .getDefaultService()
                                        .sendObjToServer(data, true, 0,
                                                "/swimUser/modify", true);
                                // The substring test on "code" skips parsing for null or codeless
                                // replies. For those replies, nothing changes and the screen stays
                                // open.
                                if (!(dfs.getReturnValue() == null) && dfs.getReturnValue().toString().contains("code")) {
                                    JSONObject object = JSONObject.parseObject(dfs.getReturnValue().toString());
                                    String code = object.getString("code");
                                    // Only code "200" counts as success. On any other code the
                                    // cached profile keeps its old sex and the activity is not
                                    // finished.
                                    if (!(code == null) && code.equals("200")) {
                                        // Integer.valueOf turns the string back into the int form
                                        // stored on the profile, so "2" becomes 2. This keeps the
                                        // cache in step with what the server accepted.
                                        localUserInfo.setUserSex(Integer.valueOf(sex));
                                        finish();
                                    }
                                }


                            }
                        }
                ).start();
            }
        });
        LinearLayout llfinish=findViewById(R.id.ll_finish);
        llfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final CheckBox cb_nan = (CheckBox) findViewById(R.id.register_form_agreeLisenseCb_nan);
        final CheckBox cb_nv = (CheckBox) findViewById(R.id.register_form_agreeLisenseCb_nv);
        // Clicking this row always leaves exactly one box checked. If its own box is checked, the
        // selection moves to the other box and sex becomes "2"; otherwise its box is checked and
        // sex becomes "1".
        rlnan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cb_nan.isChecked()){
                    cb_nan.setChecked(false);
                    cb_nv.setChecked(true);
                    sex = "2";
                }else{
                    cb_nan.setChecked(true);
                    cb_nv.setChecked(false);
                    sex = "1";
                }
            }
        });
        // Mirror of the other row. If its own box is already checked, the selection flips back and
        // sex becomes "1"; otherwise its box is checked and sex becomes "2".
        rlnv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cb_nv.isChecked()){
                    cb_nv.setChecked(false);
                    cb_nan.setChecked(true);
                    sex = "1";
                }else{
                    cb_nv.setChecked(true);
                    cb_nan.setChecked(false);
                    sex = "2";
                }
            }
        });
        // Cached sex 0 leaves both boxes unchecked and sex stays "1". Sex 1 checks the first box.
        // Any other value, and also a null profile, checks the second box and sets "2".
        if(localUserInfo!=null&&localUserInfo.getUserSex()==0){
            cb_nv.setChecked(false);
            cb_nan.setChecked(false);
        }else if(localUserInfo!=null&&localUserInfo.getUserSex()==1){
            cb_nv.setChecked(false);
            cb_nan.setChecked(true);
            sex = "1";
        }else{
            cb_nv.setChecked(true);
            cb_nan.setChecked(false);
            sex = "2";
        }
    }

    @Override
    protected DataFromServer queryData(String... params) {
        // Returns null, and refreshToView below does nothing; all data work for this screen
        // happens in the save handler.
        return null;
    }

    @Override
    protected void refreshToView(Object dataFromServer) {

    }
}
