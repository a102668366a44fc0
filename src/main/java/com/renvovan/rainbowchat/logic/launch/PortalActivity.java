/*
 * Hosts the four-tab top-level screen shown after login and, while it is being created, starts the
 * background requests that fill application-wide state. onCreate first runs a health check that
 * may exit the app and return early. Otherwise it registers the activity with the app manager,
 * registers a broadcast receiver that closes this screen, builds the tabs and starts data loading.
 * Data loading sends the push-messaging token to the server, seeds and fills the application's
 * per-group meeting-member map, refreshes a cached wallet flag, stores meeting-room server
 * settings and checks for a newer app version, with each network call on its own worker thread.
 * onResume and onPause attach and detach the call-request observers, so incoming video and voice
 * requests reach this screen only while it is in front.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.AppManager;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.AutoUpdateDaemon;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.Update;
import com.renvovan.rainbowchat.bean.groupRtcs;
import com.renvovan.rainbowchat.bean.myWallet;
import com.renvovan.rainbowchat.langauge.MultiLanguageUtil;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendsListActivity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.more.MoreActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.StatusBarUtil;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.renvovan.rainbowchat.utils.UpdateVersonDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Vector;

/**
 * APP启动后需要提供给用户的「最外层」导航层的容器Activity.
 */
public class PortalActivity extends TabActivity{

    private final String TAG = PortalActivity.class.getSimpleName();

    @Override
    public void onBackPressed() {
        // Back is routed to LoginActivity.doLogout and the base onBackPressed is never called, so
        // the system back button does not simply finish this container.
        LoginActivity.doLogout(PortalActivity.this,true,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is applied before the health check, so it also runs when the check finishes the
        // activity at once.
        XToolKits.setStatusBarTranslucent(this,true); // 透明状态栏

        // On an invalid state the check has already started the exit and called finish().
        // Returning here leaves mRecevier null, which onDestroy relies on to skip unregistering.
        boolean needReturnFormOnCreate = appHearthCheckInvalid();
        if(needReturnFormOnCreate)
            return;
        // This is paired with removeActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
        mRecevier = new FinishActivityRecevier();
        // The receiver object must exist before registerFinishReciver runs, because registration
        // passes mRecevier as it stands.
        registerFinishReciver(); // 广播回调退出
        init();
    }

    @Override
    protected void onResume() {
        // Both observers are set on every resume and cleared in onPause, so call requests are
        // routed here only while this screen is in the foreground.
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
                .setViodeoChatRequestObserver(viodeoChatRequestObserver);
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener()
                .setRealTimeVoiceChatRequestForNotIntChatUIObserver(realTimeVoiceChatRequestForNotIntChatUIObserver);
        // Any exception from the base resume is caught and ignored, so the observers set above
        // stay in place.
        try {
            super.onResume();
        }
        catch(Exception e){
        }
    }

    /**
     * Uses reflection to set the private Activity.mCalled flag to true. The framework checks this
     * flag after lifecycle callbacks to confirm the superclass method ran. If the field is missing
     * or cannot be accessed, nothing happens.
     */
    private void callUpActivity() {
        try{
            Field mCalledField = Activity.class.getDeclaredField("mCalled");
            mCalledField.setAccessible(true);
            mCalledField.setBoolean(this,true);
        }
        catch (IllegalAccessException e) {
        }
        catch (NoSuchFieldException e) {
        }
    }

    @Override
    protected void onPause() {
        // 当前界面处于非前台时，清除音视频聊天请求的监听器
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setViodeoChatRequestObserver(null);
        MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setRealTimeVoiceChatRequestForNotIntChatUIObserver(null);

        super.onPause();
    }


    /**
     * 登陆成功后的UI初始化.
     */
    private void init() {
        // Everything from setContentView down to storing actcontext runs in one try block. Any
        // exception skips the remaining tabs, the data loading and the actcontext assignment, and
        // is only logged.
        try {
            setContentView(R.layout.main_portal);
            String title1 = getString(R.string.portal_activity_news);
            String title2 = getString(R.string.portal_activity_partner);
            String title4 = getString(R.string.portal_activity_mall);
            String title5 = getString(R.string.portal_activity_more);
            // getTabHost needs the layout set just above to hold a TabHost with the id TabActivity
            // expects.
            tabNavigator = getTabHost();
            // The tab order here sets the tab positions. Each title string also becomes the tab's
            // tag and is matched in getTabItemView to find the badge views.
            tabNavigator.addTab(getTabSpec(title1,R.drawable.main_portal_tab_bg_mynotice,new Intent(this, AlarmsActivity.class)));
            tabNavigator.addTab(getTabSpec(title2,R.drawable.main_portal_tab_bg_myfunctions,new Intent(this,FriendsListActivity.class)));
            tabNavigator.addTab(getTabSpec(title4,R.drawable.main_portal_tab_bg_groups,new Intent(this,GroupsActivity.class)));
            tabNavigator.addTab(getTabSpec(title5,R.drawable.main_portal_tab_bg_moreitems,new Intent(this, MoreActivity.class)));
            initListeners();
            // 初始化IM相关之系统数据
            initDatasForSystem();
            MyApplication.actcontext = this;
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
        // This is outside the try block, so the title is set even when setup failed.
        setTitle(getString(R.string.portal_activity_news));
    }

    private void initDatasForSystem() {
        // The token request is asynchronous. Its completion listener runs on the main thread, so
        // the upload is moved onto a new worker thread.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed token fetch is only logged, and no upload is attempted.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // 将FCM registration token提交到服务端
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String token = task.getResult();
                                DataFromClient dataFromClient = DataFromClient.n();
                                // The token is appended to the query string as it is, and the
                                // server's reply is not read.
                                DataFromServer dataFromServer = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromClient, true, 0, "/openApi/setDeviceToken?deviceToken=" + token, false);
                            }
                        }).start();
                    }
                });
        try{
            // 加载群组列表，并为每个群初始化会议成员列表
            ArrayListObservable<GroupInfo> list = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupsListData(this, false);
            if(list != null && list.getDataList() != null && list.getDataList().size() > 0){
                ArrayList<GroupInfo> dataList = list.getDataList();
                // Iterating over a Vector copy means changes made to the provider's list during
                // the loop cannot break the iteration.
                for (GroupInfo group : new Vector<GroupInfo>(dataList)) {
                    Map<String, Object> grouprtc = MyApplication.getInstances().getGrouprtc();
                    if(grouprtc != null){
                        ArrayList<Map<String,String>> list1 = new ArrayList<>();
                        // Every listed group gets an empty member list, and any existing entry is
                        // replaced. For example, groups g1 and g2 give {g1: [], g2: []}, which the
                        // request below can then fill.
                        grouprtc.put(group.getId(),list1);
                    }
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DataFromClient dataFromClient = DataFromClient.n();
                        // 请求主动获取数据
                        DataFromServer dfs = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromClient, true, 0, "/group/keepMeetingByMyGroup", false);
                        // The response must be non-null and its text must contain "code". This
                        // cheap check comes before any JSON parsing.
                        if (dfs.getReturnValue() == null || !dfs.getReturnValue().toString().contains("code")) {
                            return;
                        }
                        JSONObject jsonObject = JSONObject.parseObject(dfs.getReturnValue().toString());
                        // 执行查询操作之后,将data数据取出来
                        String errorCode = jsonObject.getString("code");
                        if (errorCode.equals("200")) {
                            String data = jsonObject.getString("data");
                            if (data != null && data.length() > 0) {
                                Gson gson = new Gson();
                                // The data array is read as a List type. Gson builds an ArrayList
                                // for that type by default, which lets the assignment work.
                                ArrayList<groupRtcs> datas = gson.fromJson(data, new TypeToken<List<groupRtcs>>() {
                                }.getType());
                                if (datas != null && datas.size() > 0) {
                                    ArrayList<groupRtcs> ls = new ArrayList<groupRtcs>(datas);
                                    Map<String, Object> grouprtc = MyApplication.getInstances().getGrouprtc();
                                    for (groupRtcs rtc : ls) {
                                        String groupId = rtc.getGroupId();
                                        // A group missing from the map gets a new member list, and
                                        // a group with an empty list is refilled. A group that
                                        // already has members is left unchanged. For example, a
                                        // map {g1: [], g2: [a]} and a response for g1, g2 and g3
                                        // fills g1, keeps g2 and adds g3.
                                        if(grouprtc.get(groupId) == null ){
                                            List<groupRtcs.members> members = rtc.getMembers();
                                            ArrayList<Map<String,String>> list2 = new ArrayList<>();
                                            if(members != null && members.size() > 0){
                                                for (groupRtcs.members m : members) {
                                                    // Each member becomes a string map with the keys
                                                    // userId, groupAlias and userAvatarFileName, the
                                                    // same shape in both branches.
                                                    Map<String,String> map1 = new HashMap<>();
                                                    map1.put("userId",m.getUserId());
                                                    map1.put("groupAlias",m.getGroupAlias());
                                                    map1.put("userAvatarFileName",m.getUserAvatarFileName());
                                                    list2.add(map1);
                                                }
                                            }
                                            grouprtc.put(groupId,list2);
                                        }else{
                                            // The cast relies on every value in the map being a
                                            // list of string maps, which is how both this method
                                            // and the seeding loop store them.
                                            ArrayList<HashMap<String,String>> grouprtc1 = (ArrayList<HashMap<String, String>>) grouprtc.get(groupId);
                                            if(grouprtc1.size() == 0){
                                                List<groupRtcs.members> members = rtc.getMembers();
                                                ArrayList<Map<String,String>> list2 = new ArrayList<>();
                                                if(members != null && members.size() > 0){
                                                    for (groupRtcs.members m : members) {
                                                        Map<String,String> map1 = new HashMap<>();
                                                        map1.put("userId",m.getUserId());
                                                        map1.put("groupAlias",m.getGroupAlias());
                                                        map1.put("userAvatarFileName",m.getUserAvatarFileName());
                                                        list2.add(map1);
                                                    }
                                                }
                                                grouprtc.put(groupId,list2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }).start();
            }
            // The local user must be non-null. Otherwise the exception reaches the outer catch,
            // and the wallet, meeting-config and version requests are all skipped.
            RosterElementEntity1 user = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
            // The flag is stored per user id. The code compares it with "0", and it must be
            // non-null for the equals call to succeed.
            String wallet = PreferencesToolkits.getwallet(this,user.getId()); // 获取数字货币支付的设置。
            // Only a cached "0" triggers a server check. A stored "1" is never rechecked here.
            if(wallet.equals("0")){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DataFromServer server = HttpRestHelper.submitgetBalanceServer();
                        if (server.getReturnValue() == null ||
                                !server.getReturnValue().toString().contains("code"))
                            return;
                        JSONObject jsonObject = JSONObject.parseObject(server.getReturnValue().toString());
                        // 执行查询操作之后,将data数据取出来
                        String code = jsonObject.getString("code");
                        String data = jsonObject.getString("data");
                        if(code != null && code.equals("200")){
                            myWallet balancesdata = new Gson().fromJson(data, myWallet.class);
                            if(balancesdata != null){
                                // The flag is saved as "1" when the server reports that a payment
                                // password is set, and as "0" otherwise. Nothing is written when
                                // the response lacks a 200 code or the data does not parse.
                                if(balancesdata.getIsSetPassword()){
                                    PreferencesToolkits.savewallet(PortalActivity.this,"1",user.getId());
                                }else
                                    PreferencesToolkits.savewallet(PortalActivity.this,"0",user.getId());
                            }
                        }
                    }
                }).start();
            }
            // webrtc 会议室的配置
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataFromServer server = HttpRestHelper.submitgetConfig();
                    if (server.getReturnValue() == null ||
                            !server.getReturnValue().toString().contains("code"))
                        return;
                    JSONObject jsonObject = JSONObject.parseObject(server.getReturnValue().toString());
                    // 执行查询操作之后,将data数据取出来
                    String code = jsonObject.getString("code");
                    String data = jsonObject.getString("data");
                    if (code != null && code.equals("200")) {
                        JSONArray datas = JSONArray.parseArray(data);
                        if (datas == null || datas.isEmpty())
                            return;
                        // Only the first configuration entry is used. An empty or missing array
                        // returns before this point.
                        JSONObject object = JSONObject.parseObject(datas.get(0).toString());
                        String server1 = object.getString("server");
                        String username = object.getString("username");
                        String password = object.getString("password");
                        ArrayList<String> ls = new ArrayList<>();
                        // The list order is fixed: server at index 0, username at 1 and password
                        // at 2.
                        ls.add(server1);
                        ls.add(username);
                        ls.add(password);
                        MyApplication.getInstances().setWebrtcUrl(ls);
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataFromClient dataFromClient = DataFromClient.n();
                    // 请求主动获取数据
                    DataFromServer dfs = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromClient, true, 0, "/swim-version/getLastVersionInfo?appType=0&os=0", false);
                    if (dfs.getReturnValue() == null || !dfs.getReturnValue().toString().contains("code"))
                        return;
                    Gson gson = new Gson();
                    // 执行查询操作之后,将data数据取出来
                    Update update = gson.fromJson(dfs.getReturnValue().toString(), Update.class);
                    if (update.getCode() == 200) {
                        try {
                            int versionCode = ToolKits.getVersionCode(PortalActivity.this);
                            // The server's version code is parsed as an integer and compared with
                            // the installed one. For example, installed 12 and server "13" shows
                            // the dialog, while "12" does nothing. A non-numeric code throws, and
                            // the exception is caught and logged below.
                            if (update.getData().getCode() !=null && update.getData().getCode().length() > 0 && versionCode < Integer.valueOf(update.getData().getCode())) {
                                // The dialog is built and shown through runOnUiThread because this
                                // check runs on a worker thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UpdateVersonDialog myDialog = new UpdateVersonDialog(PortalActivity.this, R.style.ZhuCheSuccesDialog);
                                        myDialog.setUpdate(update);
                                        // The dialog cannot be dismissed by back or by an outside
                                        // touch. Only its buttons close it.
                                        myDialog.setCancelable(false);
                                        myDialog.setCanceledOnTouchOutside(false);
                                        myDialog.setYesOnclickListener(getString(R.string.determine), new UpdateVersonDialog.onYesOnclickListener() {

                                            @Override
                                            public void onYesOnclick() {
                                                try {
                                                    // The package size must be present, because it is
                                                    // parsed to an int for AutoUpdateDaemon together
                                                    // with the version code and the installation package
                                                    // value.
                                                    if (update.getData().getPackageSize() != null && update.getData().getPackageSize().length() > 0) {
                                                        new AutoUpdateDaemon(PortalActivity.this, update.getData().getCode(),
                                                                Integer.valueOf(update.getData().getPackageSize()), update.getData().getInstallationPackage()).doUpdate();
                                                    } else {
                                                        Toast.makeText(PortalActivity.this, getResources().getString(R.string.login_form_version_error), Toast.LENGTH_SHORT).show();
                                                        myDialog.dismiss();
                                                    }
                                                } catch (Exception e) {
                                                    // If the update fails to start, a toast is shown but
                                                    // the dialog stays open, so the user can try again
                                                    // or cancel.
                                                    Toast.makeText(PortalActivity.this, getResources().getString(R.string.login_form_version_error), Toast.LENGTH_SHORT).show();
                                                    Log.d(TAG, "新版下载时遇到错误，" + e.getMessage(), e);
                                                }
                                            }
                                        });
                                        myDialog.setNoOnclickListener(getString(R.string.cancel), new UpdateVersonDialog.onNoOnclickListener() {
                                            @Override
                                            public void onNoClick() {
                                                myDialog.dismiss();
                                            }
                                        });
                                        myDialog.show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            }).start();
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * This protected hook is read by setStatusBar and requests dark status-bar icons.
     */
    protected boolean isUseBlackFontWithStatusBar() {
        return true;
    }
    /**
     * This protected hook is read by setStatusBar. A value of false selects a coloured status bar
     * instead of a transparent one.
     */
    protected boolean isUseFullScreenMode() {
        return false;
    }

    protected int getStatusBarColor(){
        return R.color.white;
    }

    /**
     * 主TabActivity的选项卡顶部Icon及文字的TabHost规范.
     *
     * @param text tab的提示文本
     * @param drawableResId tab的图标id
     * @param intent tab的内容
     *
     * @return TabHost.TabSpec
     */
    private TabHost.TabSpec getTabSpec(String text,int drawableResId, Intent intent){
        // The localized title doubles as the tab's tag.
        TabHost.TabSpec spec = tabNavigator.newTabSpec(text).setIndicator(getTabItemView(drawableResId,text)).setContent(intent);
        return spec;
    }

    private View getTabItemView(int drawableResId, String title){
        // The view is inflated with no parent, because TabHost attaches it as the indicator
        // itself.
        View tabIndicatorView = LayoutInflater.from(PortalActivity.this).inflate(R.layout.main_portal_tab_item, null);
        ImageView iconImage =  (ImageView)tabIndicatorView.findViewById(R.id.main_portal_tab_item_iconView);
        if(iconImage != null)
            iconImage.setImageResource(drawableResId);

        TextView titleText = (TextView)tabIndicatorView.findViewById(R.id.main_portal_tab_item_textView);
        // The badge views for the first two tabs are captured by comparing titles. They are kept
        // in public static fields, so they can be reached without a reference to this instance.
        if (title.equals(getString(R.string.portal_activity_news))){
            main_alarms_list_item_flagNumView = (TextView)tabIndicatorView.findViewById(R.id.main_alarms_list_item_flagNumView);
        }
        if (title.equals(getString(R.string.portal_activity_partner))){
            main_alarms_list_item_flagNumViewfri = (TextView)tabIndicatorView.findViewById(R.id.main_alarms_list_item_flagNumViewfri);
            // The new-friends count is stored per user id. The badge is only made visible here
            // when the count is above zero and is never hidden by this method.
            int newFriendsNum = PreferencesToolkits.getNewFriendsNum(this,MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
            if (newFriendsNum > 0){
                main_alarms_list_item_flagNumViewfri.setVisibility(View.VISIBLE);
            }
        }
        if(titleText != null)
            titleText.setText(title);

        return tabIndicatorView;
    }

    /** 启动指定的Activity. */
    public void jumpActivity(Class<?> clazz){
        // Starts the given activity with no extras and no request code.
        Intent intent = new Intent(this, clazz);
        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** onResume()时注册的视频聊天邀请处理Observer */
    private Observer viodeoChatRequestObserver = new ObserverProvider.ViodeoChatRequestObserver(this);
    /** onResume()时注册的在非聊天UI界面时处理音频聊天请求的Observer */
    private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = new ObserverProvider.RealTimeVoiceChatRequestForNotIntChatUIObserver(this);

    /**
     * Any broadcast with this action that reaches the registered receiver finishes this activity.
     */
    public static final String RECEIVER_ACTION_FINISH_A = "receiver_action_finish_a";
    private FinishActivityRecevier mRecevier;

    private TabHost tabNavigator;
    /**
     * These fields are filled by getTabItemView when the tabs are built.
     */
    public static TextView main_alarms_list_item_flagNumView;
    public static TextView main_alarms_list_item_flagNumViewfri;

    private static final int REQUEST_CODE = 9527;


    private void initListeners() {

    }

    /**
     * 检查APP是否处于异常现场，是则退出系统、关闭本界面并返回true.
     */
    private boolean appHearthCheckInvalid(){

        try
        {
            // The check is based on MyApplication.appHearthCheckFlag. A value of -1 means the
            // process is in an abnormal state.
            String currentActivityName = this.getClass().getSimpleName();

            // 检查是否走正常的逻辑
            if(MyApplication.appHearthCheckFlag == -1)
            {
                Log.w(TAG, "【APP异常现场检查-主】已在"+currentActivityName+"中检测到APP异常现场，马上进入异常重启逻辑（即接力跳转到闪屏入口界面【第2/2步】）。。。");

                // The exit is started with the application context because this activity finishes
                // right after.
                LoginActivity.systemExit(MyApplication.getInstance2(), false);
                finish();
                return true;
            }
            else
            {
                Log.d(TAG, "【APP异常现场检查-主】在"+currentActivityName+"中未检测到APP异常现场，什么也不需要做！（MyApplication.appHearthCheckFlag="+MyApplication.appHearthCheckFlag+"）");
            }
        }
        catch (Exception e)
        {
            // Any exception during the check is logged, and false is returned, so creation
            // continues as normal.
            Log.w(TAG, e);
        }

        return false;
    }

    private class FinishActivityRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so only the finish action closes the activity.
            if (RECEIVER_ACTION_FINISH_A.equals(intent.getAction()))
                finish();
        }
    }

    private void registerFinishReciver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION_FINISH_A);

        // Registration uses the activity context, so it must be undone in onDestroy, as done
        // there.
        registerReceiver(mRecevier, filter);
    }

    @Override
    protected void onDestroy() {
        // After unregistering, the receiver field is set to null so a second pass cannot
        // unregister it again. Any exception from unregistering or from removing the activity is
        // ignored.
        super.onDestroy();
        try {

            if (null != mRecevier) {
                unregisterReceiver(mRecevier);
                mRecevier = null;
            }
            AppManager.getAppManager().removeActivity(this);
        }catch(Exception e) {
        }
    }
    /**
     * Only on Android M and later does this choose a transparent or coloured status bar and switch
     * to dark icons. With the current hook values it produces a coloured bar with dark icons.
     */
    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isUseFullScreenMode()) {
                StatusBarUtil.transparencyBar(this);
            } else {
                StatusBarUtil.setStatusBarColor(this, R.color.miancoler);
            }

            if (isUseBlackFontWithStatusBar()) {
                StatusBarUtil.setLightStatusBar(this, true,isUseFullScreenMode());
            }
        }
    }

    /**
     * 对应用做多语言适配
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the chosen language before super is called, so
        // resources load in that locale from the start. The configuration is then applied to this
        // activity.
        Log.e(TAG, "attachBaseContext");
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
        // 应用当前语言配置
        MultiLanguageUtil.getInstance().setConfiguration(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the change and passes it to the base class. No tabs or texts are rebuilt here.
        Log.e(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

    }
}
