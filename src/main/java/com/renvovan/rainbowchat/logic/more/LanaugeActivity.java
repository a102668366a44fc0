/*
 * Shows one two-option picker that serves as either a language chooser or a server-line chooser,
 * depending on the "type" intent extra ("1" for language, "2" for line). Two checkboxes form an
 * exclusive pair, and tapping either row flips both boxes. Each flip updates the shared fields
 * lanauge, lan and line together, so the save handler can read whichever it needs. In language
 * mode, saving stores the choice, notifies the server over the socket and restarts the app at
 * PortalActivity. In line mode, saving repoints the server URLs in MyApplication and then forces a
 * logout back to the login screen.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.selsatec.android.AppManager;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.PingNetEntity;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.langauge.MultiLanguageUtil;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.utils.BroadcastUtils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PingNet;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import io.socket.client.Socket;

import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.json.JSONObject;

public class LanaugeActivity extends DataLoadableActivity {

    /**
     * Numeric language code later passed to MultiLanguageUtil: "1" pairs with the _nv box and
     * en_US, "2" with the _nan box and zh_CN; it briefly holds the raw stored preference during
     * initViews.
     */
    private String lanauge = "";
    /**
     * Host name of the chosen server line, kept in step with the checkboxes by the row click
     * handlers and persisted as-is on save in line mode.
     */
    private String line = "";
    /**
     * Locale string sent to the server as the content of the cmd 601 message; it only changes from
     * zh_CN when an English case is hit.
     */
    String lan = "zh_CN";
    /**
     * Mode selector, overwritten from the intent extra in initViews; every later branch compares
     * it against "1" or "2".
     */
    String type = "1";
    @Override
    protected void initViews(Bundle savedInstanceState) {
        XToolKits.setStatusBarTranslucent(this, true);
        setContentView(R.layout.activity_lanauge);
        // From here on the code calls equals on type directly, so callers are expected to always
        // pass the "type" extra.
        type =  getIntent().getStringExtra("type");
        LinearLayout ll_finish = findViewById(R.id.ll_finish);
        TextView tv_name = findViewById(R.id.tv_name);
        TextView tv_line1 = findViewById(R.id.tv_line1);
        TextView tv_line2 = findViewById(R.id.tv_line2);
        TextView tv_line3 = findViewById(R.id.tv_line3);
        TextView tv_line4 = findViewById(R.id.tv_line4);
        TextView tv_notify = findViewById(R.id.tv_notify);
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CheckBox register_form_agreeLisenseCb_nan = (CheckBox) findViewById(R.id.register_form_agreeLisenseCb_nan);
        CheckBox register_form_agreeLisenseCb_nv= (CheckBox) findViewById(R.id.register_form_agreeLisenseCb_nv);
        RelativeLayout rl_chinese = (RelativeLayout) findViewById(R.id.rl_chinese);
        RelativeLayout rl_english = (RelativeLayout) findViewById(R.id.rl_english);
        // Needed for its id, which keys the per-user language preference read below and written on
        // save.
        RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
        rl_chinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle rather than a plain select: tapping the Chinese row while _nan
                // is already checked switches to the English/secondary pair. Both rows therefore
                // just swap the current state.
                if(register_form_agreeLisenseCb_nan.isChecked()){
                    register_form_agreeLisenseCb_nan.setChecked(false);
                    register_form_agreeLisenseCb_nv.setChecked(true);
                    lanauge = "1";
                    lan = "en_US";
                    line = "api.secondary.example";
                }else{
                    register_form_agreeLisenseCb_nan.setChecked(true);
                    register_form_agreeLisenseCb_nv.setChecked(false);
                    lanauge = "2";
                    lan = "zh_CN";
                    line = "api.primary.example";
                }
            }
        });
        rl_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the Chinese row handler: tapping while _nv is checked moves to _nan,
                // so each tap always lands on exactly one checked box.
                if(register_form_agreeLisenseCb_nv.isChecked()){
                    register_form_agreeLisenseCb_nv.setChecked(false);
                    register_form_agreeLisenseCb_nan.setChecked(true);
                    lanauge = "2";
                    lan = "zh_CN";
                    line = "api.primary.example";
                }else{
                    register_form_agreeLisenseCb_nv.setChecked(true);
                    register_form_agreeLisenseCb_nan.setChecked(false);
                    lanauge = "1";
                    lan = "en_US";
                    line = "api.secondary.example";
                }
            }
        });
        // Stored preferences set the initial checkbox state; the click handlers above only fire on
        // later taps, so they cannot overwrite these values before the user acts.
        lanauge = PreferencesToolkits.getLanauge(LanaugeActivity.this, localUserInfo.getId());
        line = PreferencesToolkits.getLine(LanaugeActivity.this);
        if(type.equals("1")) {
            // The stored value is compared with "en" and then replaced by the numeric code, so
            // lanauge switches meaning from the saved string to "1"/"2". Any non-"en" value, such
            // as a saved "zh_CN", selects Chinese.
            if (lanauge != null) {
                if (lanauge.equals("en")) {
                    register_form_agreeLisenseCb_nv.setChecked(true);
                    register_form_agreeLisenseCb_nan.setChecked(false);
                    lanauge = "1";
                    lan = "en_US";
                } else {
                    register_form_agreeLisenseCb_nv.setChecked(false);
                    register_form_agreeLisenseCb_nan.setChecked(true);
                    lanauge = "2";
                }
            } else {
                // With no per-user choice saved, the device-wide saved language is used instead;
                // if that is also null, neither box is set here and the fields keep their prior
                // values.
                lanauge = PreferencesToolkits.getLanaugeSyS(LanaugeActivity.this);
                if (lanauge != null) {
                    if (lanauge.equals("en")) {
                        register_form_agreeLisenseCb_nv.setChecked(true);
                        register_form_agreeLisenseCb_nan.setChecked(false);
                        lanauge = "1";
                        lan = "en_US";
                    } else {
                        register_form_agreeLisenseCb_nv.setChecked(false);
                        register_form_agreeLisenseCb_nan.setChecked(true);
                        lanauge = "2";
                    }
                }
            }
        }else{
            // Line mode: only the exact secondary host checks _nv. Any other saved host, or none
            // at all, falls back to the primary host with _nan checked.
            if (line != null) {
                if (line.equals("api.secondary.example")) {
                    register_form_agreeLisenseCb_nv.setChecked(true);
                    register_form_agreeLisenseCb_nan.setChecked(false);
                    line = "api.secondary.example";
                } else {
                    register_form_agreeLisenseCb_nv.setChecked(false);
                    register_form_agreeLisenseCb_nan.setChecked(true);
                    line = "api.primary.example";
                }
            }else{
                register_form_agreeLisenseCb_nv.setChecked(false);
                register_form_agreeLisenseCb_nan.setChecked(true);
                line = "api.primary.example";
            }
        }

        TextView tv_baocun = findViewById(R.id.tv_baocun);
        tv_baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On save, the checkbox state, not the lanauge field, decides which language
                // string is written. For example, _nan checked stores "zh_CN" both under the user
                // id and device-wide.
                if(type.equals("1")) {
                    if (register_form_agreeLisenseCb_nan.isChecked()) {
                        PreferencesToolkits.saveLanauge(LanaugeActivity.this, "zh_CN", localUserInfo.getId());
                        PreferencesToolkits.saveLanaugeSyS(LanaugeActivity.this, "zh_CN");
                    }else{
                        PreferencesToolkits.saveLanauge(LanaugeActivity.this, "en", localUserInfo.getId());
                        PreferencesToolkits.saveLanaugeSyS(LanaugeActivity.this, "en");
                    }
                    // Tell the server about the new language
                    MsgIO msgIO = new MsgIO();
                    // Command 601 with recipient "0" and chat type 5 is the language-change
                    // notice; its content is lan, e.g. "en_US" after choosing English.
                    msgIO.setCmd(601);
                    msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
                    msgIO.setTo("0");
                    msgIO.setFinger(Protocal.genFingerPrint());
                    msgIO.setChatType(5);
                    msgIO.setContent(lan);
                    try {
                        Socket socket = MyApplication.getInstances().getSocket();
                        String event = MyApplication.getInstances().getSocketIoManger().notificationEvent;
                        Gson gson = new Gson();
                        String json = gson.toJson(msgIO);
                        // The ack callback is empty, so no reply is handled, and AckWithTimeOut is
                        // given 120000 ms (two minutes). Any exception from building or emitting
                        // the message is swallowed, so the restart below runs either way.
                        socket.emit(event, new JSONObject(json),
                                new AckWithTimeOut(120000L) {
                                    @Override
                                    public void call(Object... args) {
                                    }
                                });
                    } catch (Exception e) {
                    }


                    // Closing every activity first and then starting PortalActivity with clear
                    // flags relaunches the UI from scratch under the locale that updateLanguage
                    // applies just before.
                    AppManager.getAppManager().finishAllActivity();
                    MyApplication.mSocketCS = true;
                    // Integer.valueOf expects lanauge to be "1" or "2" here, which the init
                    // branches or a row tap set.
                    MultiLanguageUtil.getInstance().updateLanguage(LanaugeActivity.this, Integer.valueOf(lanauge));
                    Intent intent = new Intent(LanaugeActivity.this, PortalActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else{
                    if (register_form_agreeLisenseCb_nan.isChecked()) {
                        // The line field is saved, but the checkbox picks the host used for the
                        // URLs; the click handlers keep the two in agreement.
                        PreferencesToolkits.saveLine(LanaugeActivity.this,line);
                        // URLs are rebuilt only when the current IM address lacks the chosen host,
                        // so saving the line already in use leaves them alone. The IM address
                        // comes from lineUrl(host, true); both HTTP roots come from lineUrl(host,
                        // false) plus "/api5002" for the big-group API and "/api5001" for the main
                        // API.
                        if(!MyApplication.IM_SERVER_IP.contains("api.primary.example")){
                            MyApplication.IM_SERVER_IP = MyApplication.lineUrl("api.primary.example", true);
                            MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("api.primary.example", false) + "/api5002";
                            MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("api.primary.example", false) + "/api5001";
                        }
                    }else{
                        PreferencesToolkits.saveLine(LanaugeActivity.this,line);
                        if(!MyApplication.IM_SERVER_IP.contains("api.secondary.example")){
                            MyApplication.IM_SERVER_IP = MyApplication.lineUrl("api.secondary.example", true);
                            MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("api.secondary.example", false) + "/api5002";
                            MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("api.secondary.example", false) + "/api5001";
                        }
                    }
                    // Changing the line always ends the session, whether or not the URLs changed.
                    // The observer runs the local teardown after the logout call reports back.
                    LoginActivity.doLogoutNoConfirm(MyApplication.getInstance2(),false, new Observer() {
                        @Override
                        public void update(Observable o, Object arg) {
                            try {
                                // The teardown steps share one try block, so an exception in any
                                // step skips all later steps, including starting the login screen,
                                // and is only logged.
                                MyApplication.ZDDLstatue = false;
                                if (MyApplication.getInstances().getIntent() != null) {
                                    // The click-close flag is set before stopService so the
                                    // service is stopped only when MyApplication holds its intent.
                                    MyApplication.getInstances().setClickClose(true);
                                    stopService(MyApplication.getInstances().getIntent());
                                }
                                //退出的的情况，停止下载服务
                                MyApplication.getInstance(LanaugeActivity.this).getBigFileDownloadManager().clear();
                                // 清除启动后显示的各个即时通讯提示
                                NotificationPromptHelper.cancalAllNotification(LanaugeActivity.this);
                                // 本地的自动登陆标识清除
                                PreferencesToolkits.setAutoLogin(LanaugeActivity.this, false);
                                // 本地的默认登录名清除
                                PreferencesToolkits.saveDefaultLoginName(LanaugeActivity.this, null);
                                // 关闭所有Activity
                                BroadcastUtils.sendFinishActivityBroadcast(LanaugeActivity.this);

                                AlarmsProvider alarmsProvider = MyApplication.getInstances().getIMClientManager().getAlarmsProvider();
                                // Resetting datasHasLoaded along with clear() makes the alarms
                                // provider treat its data as not yet loaded for the next session.
                                alarmsProvider.datasHasLoaded = false;
                                alarmsProvider.clear();
                                MyApplication.getInstances().getIMClientManager().getMessagesProvider().clear();
                                MyApplication.getInstances().getIMClientManager().getFriendsListProvider().clear();
                                MyApplication.getInstances().getIMClientManager().getGroupsProvider().clear();
                                // Clearing the cached user goes with emptying the message, friend
                                // and group providers, so no data from the old session carries
                                // into the next login.
                                MyApplication.getInstances().getIMClientManager().setLocalUserInfo(null);

                                Context context = MyApplication.getInstance2();
                                // The connected check uses the static mSocket, while disconnect
                                // and the listener removal below go through getSocket(); the null
                                // check that follows guards only the removal.
                                if (MyApplication.mSocket != null && MyApplication.mSocket.connected()) {
                                    MyApplication.getInstances().getSocket().disconnect();
                                }
                                if (MyApplication.getInstances().getSocket() != null) {
                                    // 移除连接监听事件
                                    MyApplication.getInstances().getSocket().off("connect");
                                    MyApplication.getInstances().getSocket().off("reconnect");
                                    MyApplication.getInstances().getSocket().off("disconnect");
                                    MyApplication.getInstances().getSocket().off("connect_error");
                                    MyApplication.getInstances().getSocket().off("connect_timeout");
                                    MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().notificationEvent);
                                    MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().messageEvent);
                                    MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().groupEvent);
                                    MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().bigGroupEvent);
                                    MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().rtcEvent);
                                    MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().readEvent);
                                    MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().secretMessageEvent);
                                }
                                // 重新生成登录Intent
                                Intent intent = IntentFactory.createLoginIntent(context);
                                // The context is the application context rather than an activity,
                                // so Android requires FLAG_ACTIVITY_NEW_TASK to start an activity
                                // from it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                // The socket is closed and the static reference nulled after the
                                // login screen is started.
                                if (MyApplication.mSocket != null) {
                                    MyApplication.mSocket.close();
                                }
                                MyApplication.mSocket = null;
                                // These two SPUtils keys are reset on every line switch:
                                // "clearTime" to an empty string and "hadclear" to false.
                                SPUtils.getInstance().put("clearTime","");
                                SPUtils.getInstance().put("hadclear",false);
                                finish();
                            }catch (Exception e){
                                Log.e("TAG", e.getMessage(), e);
                            }
                        }
                    });
                }
            }
        });
        // In line mode the same layout is relabelled as a node picker. tv_line2 belongs to the
        // primary host and tv_line4 to the secondary; each shows "--" until its ping result
        // arrives.
        if (type.equals("2")) {
            tv_name.setText(R.string.switch_node);
            tv_line1.setText(R.string.switch_node1);
            tv_line3.setText(R.string.switch_node2);
            tv_line2.setText("--");
            tv_line4.setText("--");
            tv_notify.setVisibility(View.VISIBLE);
            // Each ping runs on its own worker thread so neither blocks the UI thread. Results are
            // written to the views only through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //ping 的IP
                    PingNetEntity pingNetEntity =new PingNetEntity("api.secondary.example",3,5,new StringBuffer());
                    final PingNetEntity finalPingNetEntity =PingNet.ping(pingNetEntity);
                    // This thread posts to the UI only when a ping time exists, and then checks
                    // again on the UI thread. The primary-host thread below always posts and
                    // checks only there. In both, a null time leaves the label at "--".
                    if(finalPingNetEntity.getPingTime() != null){
                        LanaugeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(finalPingNetEntity.getPingTime() !=null){
                                    tv_line4.setText(finalPingNetEntity.getPingTime() + "ms");
                                }
                            }
                        });
                    }
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //ping 的IP
                    PingNetEntity pingNetEntity =new PingNetEntity("api.primary.example",3,5,new StringBuffer());
                    PingNetEntity finalPingNetEntity =PingNet.ping(pingNetEntity);
                    LanaugeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(finalPingNetEntity.getPingTime() !=null){
                                tv_line2.setText(finalPingNetEntity.getPingTime() + "ms");
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * This screen loads nothing from the server; all its state comes from preferences in
     * initViews, so there is no data for refreshToView to show.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object object) {

    }
}
