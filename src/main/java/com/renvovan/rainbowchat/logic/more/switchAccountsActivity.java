/*
 * Lists the accounts that have signed in on this device and lets the user switch to one or log
 * out. initViews reads switchAccountDB rows from LitePal, shows at most the last five through
 * RosterListAdapter, and adds a footer that tears down the session and opens the login screen.
 * Tapping a row for a different account runs the same teardown, then logs in with that row's
 * stored credentials on a worker thread. On success it installs the new user and saves the profile
 * row. It then starts the friend and group list refreshes, whose shared observer opens the portal
 * once both global loaded flags are set. Any failure dismisses the progress dialog and shows a
 * toast.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.RosterElementEntity1DB;
import com.renvovan.rainbowchat.bean.switchAccountDB;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.BroadcastUtils;
import com.renvovan.rainbowchat.utils.DeviceIdUtil;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.litepal.LitePal;

public class switchAccountsActivity extends DataLoadableActivity {
    private String type = "2";
    private static final String TAG =switchAccountsActivity.class.getSimpleName();
    /** 显示本机已登录过的账号列表的ListView */
    private ListView accountsListView;
    /** 显示本机已登录过的账号列表的ListView数据适配器 */
    private RosterListAdapter rosterListAdapter;
    /**
     * Snapshot of the signed-in user taken in initViews. Rows use it to mark the current account
     * and to ignore taps on it. The teardown later sets the manager's copy to null, but this field
     * keeps the old object.
     */
    private RosterElementEntity1 localUserInfo;
    private View view;
    /**
     * Backing list for the adapter, returned by createListData. initViews replaces it with the
     * LitePal query result.
     */
    List<switchAccountDB> switchAccountDBList = new ArrayList<>();


    /**
     * The footer view is inflated and wired before the ListView is set up, because it has to exist
     * when addFooterView is called.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        XToolKits.setStatusBarTranslucent(this, true);
        setContentView(R.layout.activity_switch_accounts);
        LinearLayout llfinish=findViewById(R.id.ll_finish);
        llfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        localUserInfo= MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
        // Inflated with a null parent because it is attached to the ListView as a footer, not to a
        // layout.
        view= LayoutInflater.from(switchAccountsActivity.this).inflate(R.layout.switch_accounts_bottom,null);
        LinearLayout llswitchAccounts= view.findViewById(R.id.ll_switchaccounts);
        llswitchAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logout path. Each step runs in order, and an exception stops the remaining
                // steps, including finish(), leaving only a log line.
                try {
                    MyApplication. ZDDLstatue=false;
                    if(MyApplication.getInstances().getIntent()!=null){
                        // The close flag is set on the application before the stored service
                        // intent is stopped. Both happen only when an intent is held.
                        MyApplication.getInstances().setClickClose(true);
                        stopService(MyApplication.getInstances().getIntent());
                    }
                    MyApplication.getInstance(switchAccountsActivity.this).getBigFileDownloadManager().clear();
                    NotificationPromptHelper.cancalAllNotification(switchAccountsActivity.this);
                    // Auto-login is switched off and the saved default login name is cleared
                    // before the login screen is opened.
                    PreferencesToolkits.setAutoLogin(switchAccountsActivity.this, false);
                    PreferencesToolkits.saveDefaultLoginName(switchAccountsActivity.this, null);
                    BroadcastUtils.sendFinishActivityBroadcast(switchAccountsActivity.this);
                    AlarmsProvider alarmsProvider=MyApplication.getInstances().getIMClientManager().getAlarmsProvider();
                    // The alarms provider's loaded flag is reset together with its clear, and the
                    // message, friend and group providers are cleared too. Setting the local user
                    // to null ends the cached session.
                    alarmsProvider.datasHasLoaded=false;
                    alarmsProvider.clear();
                    MyApplication.getInstances().getIMClientManager().getMessagesProvider().clear();
                    MyApplication.getInstances().getIMClientManager().getFriendsListProvider().clear();
                    MyApplication.getInstances().getIMClientManager().getGroupsProvider().clear();
                    MyApplication.getInstances().getIMClientManager().setLocalUserInfo(null);
                    Context mainContext = MyApplication.getInstance2();
                    // Disconnect is attempted only on a live connection. The listener removal
                    // below runs whenever getSocket() returns a socket, connected or not.
                    if (MyApplication.mSocket != null && MyApplication.mSocket.connected()) {
                        MyApplication.getInstances().getSocket().disconnect();
                    }
                    if(MyApplication.getInstances().getSocket()!=null){
                        MyApplication.getInstances().getSocket().off("connect");
                        MyApplication.getInstances().getSocket().off("reconnect");
                        MyApplication.getInstances().getSocket().off("disconnect");
                        MyApplication.getInstances().getSocket().off("connect_error");
                        MyApplication.getInstances().getSocket().off("connect_timeout");
                        // Handlers for the event names held by the socket manager are detached
                        // along with the fixed connection events, so none of them fire on this
                        // socket after logout.
                        MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().notificationEvent);
                        MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().messageEvent);
                        MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().groupEvent);
                        MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().bigGroupEvent);
                        MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().rtcEvent);
                        MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().readEvent);
                        MyApplication.getInstances().getSocket().off(MyApplication.getInstances().getSocketIoManger().secretMessageEvent);
                    }

                    Intent intent = IntentFactory.createLoginIntent(mainContext);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from mainContext even when
                    // that context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainContext.startActivity(intent);
                    // The static socket is closed and set to null only after the login screen has
                    // been started.
                    if (MyApplication.mSocket != null) {
                        MyApplication.mSocket.close();
                    }
                    MyApplication.mSocket=null;
                    // Resets the "clearTime" entry to an empty string and "hadclear" to false in
                    // the default SPUtils store.
                    SPUtils.getInstance().put("clearTime","");
                    SPUtils.getInstance().put("hadclear",false);
                    finish();
                }catch (Exception e){
                    Log.e("TAG",e.getMessage());
                }

            }
        });
        accountsListView=findViewById(R.id.accounts_list_listView);
        // The footer is added before setAdapter, an order that older ListView versions require.
        accountsListView.addFooterView(view);
        rosterListAdapter = new RosterListAdapter(this);
        accountsListView.setAdapter(rosterListAdapter);
        // Selects every saved row whose uuid matches the fixed value. No order is given, so rows
        // come back in the store's default order.
        List<switchAccountDB> list =LitePal.where("uuid = ?", "com.yunyan.chat").find(switchAccountDB.class);
        switchAccountDBList=list;
        if(!(switchAccountDBList==null)&&switchAccountDBList.size()>0){
            List<switchAccountDB> FiveSwitchAccountDB;
            // 最多只显示最近的5个账号
            if(switchAccountDBList.size()>5){
                FiveSwitchAccountDB= switchAccountDBList.subList(switchAccountDBList.size()-5, switchAccountDBList.size());
                rosterListAdapter.setListData(FiveSwitchAccountDB);
            }else{
                rosterListAdapter.setListData(switchAccountDBList);
            }
            rosterListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row adapter for saved accounts. listData, layoutInflater, itemResId and context come from
     * AListAdapter2, which gets its initial data from createListData.
     */
    private class RosterListAdapter extends AListAdapter2<switchAccountDB>
    {
        public RosterListAdapter(Activity context)
        {
            super(context, R.layout.accounts_list_item);
        }

        @Override
        protected List<switchAccountDB> createListData()
        {
            return switchAccountDBList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled. A new view gets one ContentOnClickListener, stored as the tag of
            // the clickable frame. Every bind, new or recycled, points that same listener at the
            // current row through setContentData at the end of getView.
            boolean isCreateIfNull = (convertView == null);
            switchAccountDB anData = listData.get(position);

            if(isCreateIfNull)
                convertView = layoutInflater.inflate(itemResId, null);
            ViewGroup gotoChatFL = (ViewGroup) convertView.findViewById(R.id.roster_list_gotochatFL);
            TextView nicknameTV = (TextView) convertView.findViewById(R.id.roster_list_nicknameView);
            ImageView avatarIV = (ImageView) convertView.findViewById(R.id.roster_list_avatarView);
            TextView mailView = (TextView) convertView.findViewById(R.id.roster_list_mailView);
            TextView tvcurrentLogin = (TextView) convertView.findViewById(R.id.tv_current_login);

            if(isCreateIfNull)
            {
                ContentOnClickListener contentOnClickListener = new ContentOnClickListener();
                gotoChatFL.setOnClickListener(contentOnClickListener);
                gotoChatFL.setTag(contentOnClickListener);
                avatarIV.setTag(R.id.icon, anData.getId());
            }
            // The current-login label is hidden first because a recycled view may still show it.
            // It becomes visible only when the row's idStr equals the snapshot account. If the
            // snapshot is null, the comparison throws, the exception is logged, and the label
            // stays hidden.
            tvcurrentLogin.setVisibility(View.GONE);
           try{

            if(anData.getIdStr().equals(localUserInfo.getUserAccount()))
              tvcurrentLogin.setVisibility(View.VISIBLE);
           }catch (Exception e){
               Log.e(TAG,e.getMessage());
           }
            // The nickname view shows the account name and the mail view shows idStr.
            nicknameTV.setText(anData.getUserAccount());
            mailView.setText(anData.getIdStr());
            String friend_avaUrl = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), anData.getUserId(), anData.getUserFaceUrl());

            // The avatar request carries an "authorization" header with the global AVATAR_TOKEN.
            // The same drawable serves as placeholder and error image, and corners are rounded by
            // 8 px.
            GlideUrl glideUrl=new GlideUrl(friend_avaUrl,new LazyHeaders.Builder().addHeader("authorization",MyApplication.AVATAR_TOKEN).build());
            Glide.with(MyApplication.getInstances())
                    .load(glideUrl)
                    .error(R.drawable.gerenicon)
                    .placeholder(R.drawable.gerenicon)
                    .transform(new RoundedCorners(8))
                    .into(avatarIV);
            ((ContentOnClickListener)gotoChatFL.getTag()).setContentData(anData);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty()
        {
            // Always false, so the ListView never treats the adapter as empty. With zero accounts
            // it does not switch to an empty view, if one is set, and the logout footer stays
            // reachable.
            return false;
        }

        /**
         * 点击账号条目将切换到该账号重新登录的事件监听器实现类.
         */
        private class ContentOnClickListener implements View.OnClickListener {
            /**
             * The row last bound to this listener's view, set on every getView call. A null value
             * makes clicks do nothing.
             */
            private switchAccountDB contentData = null;

            public void setContentData(switchAccountDB accountDB) {
                this.contentData = accountDB;
            }

            @Override
            public void onClick(View v) {
                if(contentData!=null) {
                    try {
                        // Tapping the account already signed in does nothing. If the snapshot is
                        // null, this comparison throws and the outer catch only logs it.
                        if(contentData.getIdStr().equals(localUserInfo.getUserAccount())){
                            return;
                        }

                        // The dialog cannot be cancelled by the user. It closes only when the
                        // portal opens or a failure observer runs.
                        AProgressDialog pd = new AProgressDialog(switchAccountsActivity.this, getString(R.string.general_data_loading));
                        pd.setCancelable(false);
                        pd.show();
                        // The same observer is handed to both the friend and group refreshes, so
                        // it can be called more than once. Each call checks the two global flags
                        // on the UI thread. Nothing happens until both GroupsList and FriendList
                        // are true; then the dialog is dismissed, mSocketCS is set and the portal
                        // is started.
                        Observer afterLoginIMServerSucessObs = new Observer() {
                            @Override
                            public void update(Observable o, Object arg) {
                                // 好友和群组列表都加载完成后进入主界面
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(MyApplication.GroupsList&&MyApplication.FriendList)
                                            try {
                                                pd.dismiss();
                                                MyApplication.mSocketCS=true;
                                                startActivity(IntentFactory.createPortalIntent(switchAccountsActivity.this));
                                                finish();
                                            }catch (Exception e){
                                                Log.e(TAG,e.getMessage());
                                            }

                                    }
                                });
                            }
                        };
                        // Shared by the login step and both refreshes, and called from worker
                        // threads. It therefore posts to the UI thread before dismissing the
                        // dialog and showing the failure toast.
                        Observer afterLoginHttpServerFailObs = new Observer() {
                            @Override
                            public void update(Observable o, Object arg) {
                                // 隐藏登录加载的dialog
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                        Toast.makeText(context, getString(R.string.general_faild), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        };

                        // Same teardown as the footer's logout, but no login screen is opened and
                        // the getInstance2 result is discarded. The old session is fully cleared
                        // before the new login starts.
                        MyApplication. ZDDLstatue=false;
                        if(MyApplication.getInstances().getIntent()!=null){
                            MyApplication.getInstances().setClickClose(true);
                            stopService(MyApplication.getInstances().getIntent());
                        }
                        MyApplication.getInstance(switchAccountsActivity.this).getBigFileDownloadManager().clear();
                        NotificationPromptHelper.cancalAllNotification(switchAccountsActivity.this);

                        PreferencesToolkits.setAutoLogin(switchAccountsActivity.this, false);
                        PreferencesToolkits.saveDefaultLoginName(switchAccountsActivity.this, null);
                        BroadcastUtils.sendFinishActivityBroadcast(switchAccountsActivity.this);
                        AlarmsProvider alarmsProvider=MyApplication.getInstances().getIMClientManager().getAlarmsProvider();
                        alarmsProvider.datasHasLoaded=false;
                        alarmsProvider.clear();
                        MyApplication.getInstances().getIMClientManager().getMessagesProvider().clear();
                        MyApplication.getInstances().getIMClientManager().getFriendsListProvider().clear();
                        MyApplication.getInstances().getIMClientManager().getGroupsProvider().clear();
                        MyApplication.getInstances().getIMClientManager().setLocalUserInfo(null);
                        MyApplication.getInstance2();
                        if (MyApplication.mSocket != null && MyApplication.mSocket.connected()) {
                            MyApplication.getInstances().getSocket().disconnect();
                        }

                        if(MyApplication.getInstances().getSocket()!=null){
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
                        if (MyApplication.mSocket != null) {
                            MyApplication.mSocket.close();
                        }
                        MyApplication.mSocket=null;
                        SPUtils.getInstance().put("clearTime","");
                        SPUtils.getInstance().put("hadclear",false);


                        // submitLoginToServer returns its result directly, so the network login
                        // runs off the UI thread. Observers and UI work are routed back through
                        // runOnUiThread.
                        new Thread(new Runnable(){
                            public void run(){

                                // The login payload uses the row's stored account and password,
                                // the app's device token, device "mobile", osType "0" and the id
                                // from DeviceIdUtil.
                                LoginInfo3 info =new LoginInfo3();
                                info.setUsername(contentData.getUserAccount());
                                info.setPassword(contentData.getUserPassword());
                                info.setDeviceToken(MyApplication.getInstances().getDeviceToken());
                                info.setDevice("mobile");
                                info.setOsType("0");
                                info.setUuid(DeviceIdUtil.getDeviceId(switchAccountsActivity.this));




                                DataFromServer dfs = HttpRestHelper.submitLoginToServer(info);
                                // The same "code" substring guard as elsewhere: a null reply or
                                // one without "code" goes straight to the failure observer. A
                                // parsed code other than "200" also reports failure.
                                if(!(dfs.getReturnValue()==null)&&dfs.getReturnValue().toString().contains("code")) {
                                    JSONObject object = JSONObject.parseObject(dfs.getReturnValue().toString());
                                    String code = object.getString("code");
                                    String data = object.getString("data");
                                    if (code.equals("200")) {
                                        MyApplication.getInstances().setLogin(false);
                                        // The new account and password become the default login
                                        // name, with an empty third value.
                                        PreferencesToolkits.saveDefaultLoginName(context,
                                                new LoginInfoToSave(contentData.getUserAccount(), contentData.getUserPassword(), ""));


                                        RosterElementEntity1 re = HttpRestHelper.parseLoginFromServer(data);
                                        // Sets the JPush alias to the new user id with sequence 1.
                                        // The registration id result is not used here.
                                        JPushInterface.setAlias(context, 1,re.getId());
                                        JPushInterface.getRegistrationID(context);
                                        // Later avatar requests use the new user's token, since
                                        // getView builds its header from this static field.
                                        MyApplication.AVATAR_TOKEN=re.getToken();
                                        MyApplication.getInstance(context).getIMClientManager().setLocalUserInfo(re);
                                        // Finds the newest relationshipTime among this user's
                                        // saved FriendInfoDB rows. The string concatenation turns
                                        // a null maximum into the text "null".
                                        Long lastContactS=LitePal.where("userid = ?", re.getUserId()).max(FriendInfoDB.class, "relationshipTime", long.class);
                                        MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().refreshRosterAsync(context, afterLoginIMServerSucessObs, afterLoginHttpServerFailObs,""+lastContactS);
                                        MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().refreshGroupsListAsync(context, afterLoginIMServerSucessObs, afterLoginHttpServerFailObs);
                                        try {
                                            // Upsert keyed by loginName. The first matching row is
                                            // overwritten with the new profile and updated by its
                                            // id; otherwise a new row is saved. Errors are only
                                            // logged, so the login flow continues.
                                            List<RosterElementEntity1DB> savedUserDBList = LitePal.where("loginName = ?", info.getUsername()).find(RosterElementEntity1DB.class);
                                            if (!(savedUserDBList == null) && savedUserDBList.size() > 0) {
                                                RosterElementEntity1DB resaveDB = savedUserDBList.get(0);
                                                resaveDB.setUserId(re.getId());
                                                resaveDB.setIdStr(re.getId());
                                                resaveDB.setUserAccount(re.getUserAccount());
                                                resaveDB.setUserEmail(re.getUserEmail());
                                                resaveDB.setUserPhone(re.getUserPhone());
                                                resaveDB.setUserPhoneCode(re.getUserPhoneCode());
                                                resaveDB.setUserFaceUrl(re.getUserFaceUrl());
                                                resaveDB.setUserSex(re.getUserSex());
                                                resaveDB.setUserNickname(re.getUserNickname());
                                                resaveDB.setToken(re.getToken());
                                                resaveDB.setLoginName(info.getUsername());
                                                resaveDB.update(resaveDB.getId());
                                            } else {
                                                RosterElementEntity1DB resaveDB = new RosterElementEntity1DB();
                                                resaveDB.setUserId(re.getId());
                                                resaveDB.setIdStr(re.getId());
                                                resaveDB.setUserAccount(re.getUserAccount());
                                                resaveDB.setUserEmail(re.getUserEmail());
                                                resaveDB.setUserPhone(re.getUserPhone());
                                                resaveDB.setUserPhoneCode(re.getUserPhoneCode());
                                                resaveDB.setUserFaceUrl(re.getUserFaceUrl());
                                                resaveDB.setUserSex(re.getUserSex());
                                                resaveDB.setUserNickname(re.getUserNickname());
                                                resaveDB.setToken(re.getToken());
                                                resaveDB.setLoginName(info.getUsername());
                                                resaveDB.save();
                                            }

                                        }catch (Exception e){
                                            Log.e(TAG,e.getMessage());
                                        }
                                        // The socket manager gets the new user id and token, and
                                        // the app's static activity context is pointed at this
                                        // screen.
                                        MyApplication.getInstances().getSocketIoManger().loginUserId=re.getId();
                                        MyApplication.getInstances().getSocketIoManger().loginToken=re.getToken();
                                        MyApplication.actcontext=switchAccountsActivity.this;
                                    } else {
                                        if (afterLoginHttpServerFailObs != null) {
                                            afterLoginHttpServerFailObs.update(null, null);
                                        }
                                    }
                                } else {
                                    // A null or codeless reply is reported the same way as a
                                    // non-"200" code.
                                    afterLoginHttpServerFailObs.update(null, null);
                                }


                            }
                        }).start();

                    }catch (Exception e){
                        // Errors during teardown or while starting the login thread are only
                        // logged. The progress dialog may then stay on screen.
                        Log.e("TAG",e.getMessage());
                    }
                }
            }
        }
    }


    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object dataFromServer) {

    }
}
