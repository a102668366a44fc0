/*
 * Shows and edits one chat group's details: its name, owner, the user's alias in the group, notice
 * and member grid, the per-group switches, and the owner or manager actions such as invite,
 * transfer, clear history, quit and dismiss. The group arrives in groupInfoForInit from the
 * launching intent. initViews and refreshToView draw it, and onResume replaces it with a fresh
 * server copy fetched on a worker thread, then builds the member grid on the UI thread. Which rows
 * appear depends on the role string (OWNER, MANAGER, MEMBER), on single characters in the
 * permission string, and on GroupsProvider.isGroupOwner. Quit and dismiss run through
 * BaseDataEditAsyncTask, which finishes the screen with result 2002 or 2001.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.XToolKits;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.listForFront;
import com.renvovan.rainbowchat.bean.setMySetting;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_group.GroupEditActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupManagerSActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupRenYuanAdapter;
import com.renvovan.rainbowchat.logic.chat_group.UpgradeGroupActivity;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.logic.more.UserQRCodectivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ProfileAvatarChangeWrapper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

/**
 * Overrides the DataLoadableActivity hooks initDataFromIntent, initViews, initListeners,
 * refreshToView and queryData. queryData returns null, so what is drawn comes from the intent copy
 * and from the requests started in onResume and refreshButtonsVisible.
 */
public class GroupInfoActivity extends DataLoadableActivity {
    static String TAG = "GroupInfoActivity";

    /**
     * Operation codes passed as params[0] to BaseDataEditAsyncTask. doInBackground switches on
     * them to choose the request, and onPostExecuteImpl uses the stored code to choose the
     * follow-up. The listeners in this screen pass the quit and dismiss codes.
     */
    private static final int IS_CHANGE_GROUP_NAME = 0;
    private static final int IS_CHANGE_MY_NICKNAME_IN_GROUP = 1;
    private static final int IS_CHANGE_GROUP_NOTICE = 2;
    private static final int OPR_QUIT_GROUP = 3;
    private static final int OPR_DISMISS_GROUP = 4;

    /**
     * 头像相关的请求码，其返回结果交给头像修改包装类处理
     */
    private static final int TAKE_BIG_PICTURE = 991;
    /**
     * These avatar request codes, with TAKE_BIG_PICTURE, are handed unchanged to
     * profilePhotoWrapper in onActivityResult. They must stay distinct from 1007, 1008 and 1009,
     * which the member, invite and transfer screens use.
     */
    private static final int CROP_BIG_PICTURE = 993;
    private static final int CHOOSE_BIG_PICTURE2 = 996;

    private ImageView ivGroupIcon;
    private Button btnClickShowNick;
    private Button btnClickGroupName;
    private TextView viewGroupName;
    private Button btnClickGroupQRCode;
    private Button btnClickOwner;
    private TextView viewOwnerName;
    private Button btnClickNickNameInGroup;
    private TextView viewNickNameInGroup;
    private Button btnClickMsgTone;
    private Button btnClickaidutToGroup;

    private Button btnClickGroupUpgrade;
    private TextView viewGroupId;
    /**
     * Its checked state is changed by the tap handler only after the server answers code 200. The
     * change listener then stores the state per group id.
     */
    private CheckBox msgToneChkBox;

    private CheckBox showNickChkBox;
    private Button btnClickMembers;
    /**
     * Once onResume's second request returns, shows the size of groupman followed by 人; for
     * example, three entries give "3人".
     */
    TextView viewMembers;

    /**
     * Shows the group's maximum member count, read from the GroupsProvider cache in onResume.
     */
    private TextView viewMemberssj;

    private Button btnClickAlwaysTop;
    private CheckBox alwaysTopChkBox;

    private Button btnClickInviteToGroup;
    private ViewGroup layoutNotice;
    private TextView viewNotice;

    /**
     * layoutOwnerBtns and layoutmemberBtns are toggled together in refreshButtonsVisible: when one
     * is VISIBLE the other is GONE.
     */
    private ViewGroup layoutOwnerBtns;
    private ViewGroup layoutmemberBtns;
    /**
     * Built in initViews with this group's id. It receives the results of the avatar request
     * codes.
     */
    private ProfileAvatarChangeWrapper profilePhotoWrapper = null;
    private FrameLayout clear_groups_chat_history_fr;
    private Button clear_groups_chat_history;
    private Button btnTransferGroup;
    private Button btnDismissGroup;
    private Button btnExitGroup;

    /**
     * fl_sj is shown only when localUserIsGroupOwner is true, and fl_aidut is shown for the OWNER
     * and MANAGER role strings.
     */
    private FrameLayout fl_sj;
    private FrameLayout fl_aidut;

    /**
     * Starts empty and is replaced on the UI thread when onResume's managerIgnoreExited request
     * returns. A tap on the members button before then passes an empty list to
     * GroupManagerSActivity.
     */
    ArrayList<GroupInfo.MembersDTO> groupman = new ArrayList<>();
    /**
     * The screen's central state. It is set from the intent, replaced by onResume's worker thread
     * and by the transfer result (1009), and read by every listener at tap time, so a tap sees
     * whichever copy is current.
     */
    GroupInfo groupInfoForInit = null;

    private TextView tv_groupmembersize = null;
    private TextView tv_creatTime = null;

    private LinearLayout ll_ckqcy = null;
    /**
     * A five-column grid whose adapter is recreated each time onResume's group request succeeds.
     */
    RecyclerView ry_cyth1 = null;
    /**
     * Holds only real member entries, at most 14, so that grid taps at or past its size are
     * ignored.
     */
    private List<GroupInfo.MembersDTO> members;

    GroupRenYuanAdapter.OnItemClickListener onItemClickListener;

    /**
     * The raw response text of the upgradeType request, written on a worker thread when the user
     * is owner. It stays "" until that request returns, and it is passed as the "SJ" extra to
     * UpgradeGroupActivity.
     */
    private String UpgradeGroup = "";


    /**
     * Set in initViews to 2 for the MEMBER role and 3 for any other role. It keeps 2 when no group
     * came with the intent.
     */
    private  int type = 2;

    /**
     * {@link DataLoadableActivity}
     */
    @Override
    protected void initDataFromIntent() {
        // Takes element 0 of the parsed intent list and casts it to GroupInfo. initViews later
        // dereferences groupInfoForInit outside its null-checked block, so the intent must carry a
        // group.
        groupInfoForInit = (GroupInfo) IntentFactory.parseGroupInfoIntent(this.getIntent()).get(0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        XToolKits.setStatusBarTranslucent(this,true);

        customeTitleBarResId = R.id.groupchat_groupinfo_title_bar;

        this.setContentView(R.layout.groupchat_groupinfo);

        if (groupInfoForInit != null) {
            // Only groupInfoForInit is null-checked here; getMyGroupRole must also be non-null, or
            // equals throws.
            if (groupInfoForInit.getMyGroupRole().equals("MEMBER")) {
                type = 2;
            }else{
                type = 3;
            }
        }

        // Tapping the back area just finishes this activity; no result code is set.
        ToolKits.fastClickChecked((LinearLayout) findViewById(R.id.ll_finish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupInfoActivity.this.finish();
            }
        });



        this.btnClickGroupName = (Button)  this.findViewById(R.id.groupchat_groupinfo_groupNameBtn);
        this.btnClickGroupQRCode=(Button)this.findViewById(R.id.groupchat_groupinfo_groupqrcodeBtn);
        this.btnClickGroupUpgrade=(Button)this.findViewById(R.id.groupchat_groupinfo_memberssjBtn);

        this.viewGroupName = (TextView)  this.findViewById(R.id.groupchat_groupinfo_groupName_text);
        this.btnClickOwner = (Button)  this.findViewById(R.id.groupchat_groupinfo_ownerBtn);
        this.viewOwnerName = (TextView)  this.findViewById(R.id.groupchat_groupinfo_ownerName_text);
        this.btnClickNickNameInGroup = (Button)  this.findViewById(R.id.groupchat_groupinfo_nickNameInGroupBtn);
        this.viewNickNameInGroup = (TextView)  this.findViewById(R.id.groupchat_groupinfo_nickNameInGroup_text);
        this.btnClickMsgTone = (Button)  this.findViewById(R.id.groupchat_groupinfo_msgNoPromtBtn);
        this.msgToneChkBox = (CheckBox)this.findViewById(R.id.groupchat_groupinfo_msgNoPromt_switch);
        this.btnClickAlwaysTop = (Button)this.findViewById(R.id.groupchat_groupinfo_topBtn);
        this.alwaysTopChkBox = (CheckBox)this.findViewById(R.id.groupchat_groupinfo_top_switch);
        this.btnClickShowNick = (Button)this.findViewById(R.id.groupchat_groupinfo_showNickBtn);
        this.showNickChkBox = (CheckBox)this.findViewById(R.id.groupchat_groupinfo_showNick_switch);
        this.layoutNotice = (ViewGroup)this.findViewById(R.id.groupchat_groupinfo_notice_LL);
        this.viewNotice = (TextView)this.findViewById(R.id.groupchat_groupinfo_noticeView);
        this.btnClickMembers=(Button)this.findViewById(R.id.groupchat_groupinfo_membersBtn);
        this.viewMembers=(TextView) this.findViewById(R.id.groupchat_groupinfo_members_count);
        this.viewMemberssj=(TextView) this.findViewById(R.id.groupchat_groupinfo_memberssj_count);
        this.btnClickInviteToGroup = (Button)this.findViewById(R.id.groupchat_groupinfo_inviteBtn);

        this.btnClickaidutToGroup=(Button)this.findViewById(R.id.groupchat_groupinfo_aidutBtn);

        this.layoutOwnerBtns=(ViewGroup)this.findViewById(R.id.groupchat_groupinfo_ownerBtns_ll);

        this.fl_sj = this.findViewById(R.id.fl_sj);
        this.fl_aidut = this.findViewById(R.id.fl_aidut);

        this.layoutmemberBtns=(ViewGroup)this.findViewById(R.id.groupchat_groupinfo_memberBtns_ll);
        this.clear_groups_chat_history=(Button) this.findViewById(R.id.clear_groups_chat_history);
        this.clear_groups_chat_history_fr=(FrameLayout)this.findViewById(R.id.clear_groups_chat_history_fr);
        this.btnTransferGroup =  this.findViewById(R.id.groupchat_groupinfo_invite_transferBtn);
        this.btnDismissGroup =  this.findViewById(R.id.groupchat_groupinfo_invite_dismissBtn);
        this.btnExitGroup =  this.findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn);

        this.tv_groupmembersize=(TextView)this.findViewById(R.id.tv_groupmembersize);
        this.tv_creatTime=(TextView)this.findViewById(R.id.groupchat_groupinfo_creat_time_text);

        this.ivGroupIcon=(ImageView)this.findViewById(R.id.main_more_settings_avatarView);
        FrameLayout fl_group_icon = findViewById(R.id.fl_group_icon);
        this.viewGroupId=(TextView) this.findViewById(R.id.groupchat_groupinfo_groupIDBtn_text);

        // The wrapper gets the root layout, the value 2 and the group id. Its results come back
        // through onActivityResult's avatar cases.
        profilePhotoWrapper = new ProfileAvatarChangeWrapper(this, this.findViewById(R.id.user_info_MainLL),2,groupInfoForInit.getId());

        ll_ckqcy=(LinearLayout) this.findViewById(R.id.ll_ckqcy);

        FrameLayout fl_invite = findViewById(R.id.fl_invite);
        // The invite row and the group icon frame become visible for OWNER, and for MANAGER when
        // the permission string contains "1"; otherwise they keep their layout default. contains
        // is a plain substring test, so one permission string holding both "1" and "7" passes both
        // the invite and the dismiss checks.
        if (groupInfoForInit.getMyGroupRole().equals("OWNER")) {
            // 如果群主
            fl_invite.setVisibility(View.VISIBLE);
            fl_group_icon.setVisibility(View.VISIBLE);
        }else if (groupInfoForInit.getMyGroupRole().equals("MANAGER")) {
            // 如果是管理员
            if (groupInfoForInit.getPermission() != null && groupInfoForInit.getPermission().contains("1")) {
                // 有邀请权限
                fl_invite.setVisibility(View.VISIBLE);
                fl_group_icon.setVisibility(View.VISIBLE);
            }
        }
        // The history-clear and audit rows depend only on the role string, not on any permission
        // character.
        if (groupInfoForInit.getMyGroupRole().equals("OWNER")||groupInfoForInit.getMyGroupRole().equals("MANAGER")) {
            // 如果是群主或管理员
            clear_groups_chat_history_fr.setVisibility(View.VISIBLE);
            fl_aidut.setVisibility(View.VISIBLE);
        }
        // Fetches the permission list off the main thread and stores it on the application object
        // through setDataBeanList. It touches no view, so no runOnUiThread is needed. It stores
        // nothing unless the reply text contains "code", parses to code 200, and has non-null
        // data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataFromServer dataFromServer =  HttpRestHelper.submitpermissionlistForFrontServer();
                // 必须判空
                if(dataFromServer.getReturnValue()!=null&&dataFromServer.getReturnValue().toString().contains("code")){
                    String rid = dataFromServer.getReturnValue().toString();
                    Gson gson = new Gson();
                    listForFront results = gson.fromJson(rid,listForFront.class);

                    // 成功码是 200
                    if(results!=null&&results.getCode()==200){

                        List<listForFront.DataBean> datasdto = results.getData();

                        if(results.getData()!=null){
                            MyApplication.getInstances().setDataBeanList(datasdto);
                        }}}}}).start();
        ry_cyth1 = this.findViewById(R.id.ry_cyth1);

        // Seeds members from the intent copy. onResume replaces it before any grid adapter is
        // created.
        members=groupInfoForInit.getMembers();

        // Five columns: at most 14 real entries plus two placeholder entries give 16 cells, which
        // is four rows (5, 5, 5, 1).
        GridLayoutManager manager = new GridLayoutManager(this,5);
        ry_cyth1.setLayoutManager(manager);

        onItemClickListener=new GroupRenYuanAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Taps at or past members.size() fall on the appended placeholder entries and are
                // ignored here. members is set in initViews and refreshed in onResume to the real
                // entries shown in the grid.
                if (position<members.size()) {
                    // A tap on the local user's own entry opens UserActivity instead of querying
                    // profile data.
                    if(members.get(position).getUserId().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())){
                        Intent intent = new Intent(GroupInfoActivity.this, UserActivity.class);
                        startActivity(intent);
                    }else{
                        // This local type shadows the field: 1 for OWNER or MANAGER, 2 for other
                        // roles.
                        int type;
                        if (groupInfoForInit.getMyGroupRole().equals("OWNER") || groupInfoForInit.getMyGroupRole().equals("MANAGER")) {
                            type = 1;
                        }
                        else {
                            type = 2;
                        }
                        QueryFriendInfo qfi = new QueryFriendInfo(GroupInfoActivity.this);

                        // The parameter order is user id, 2, role type, group id. The owner button
                        // passes only the first three.
                        Object[] param = new Object[4];
                        param[0] = members.get(position).getUserId();
                        param[1] = 2;
                        param[2] = type;
                        param[3] = groupInfoForInit.getId();
                        qfi.execute(param);

                    }
                }
            }
        };

        // Button visibility is set before refreshToView draws the text and switches from the same
        // groupInfoForInit.
        this.refreshButtonsVisible();
        setLoadDataOnCreate(false);
        this.refreshToView(this.groupInfoForInit);
    }

    /**
     * Called from initViews and again from refreshDatas, so a role change after a transfer hides
     * or shows the owner controls. The dismiss rule (owner, or MANAGER with "7" in the permission
     * string) is repeated in the dismiss click guard and in the task's OPR_DISMISS_GROUP branch,
     * so the three places must change together.
     */
    private void refreshButtonsVisible(){

        if(this.localUserIsGroupOwner()||(groupInfoForInit.getMyGroupRole().equals("MANAGER")&&groupInfoForInit.getPermission() != null && groupInfoForInit.getPermission().contains("7"))){
            this.btnDismissGroup.setVisibility(View.VISIBLE);
        }
        else {
            this.btnDismissGroup.setVisibility(View.GONE);
        }

        if(this.localUserIsGroupOwner()){
            this.layoutOwnerBtns.setVisibility(View.VISIBLE);
            this.fl_sj.setVisibility(View.VISIBLE);

            this.layoutmemberBtns.setVisibility(View.GONE);
            // Runs for owners each time this method runs. It posts to the upgradeType path under
            // HTTP_SERVER_ROOT_URL_BIGGROUP and keeps the whole reply text unparsed in
            // UpgradeGroup when it contains "code".
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataFromClient dataFromServer= DataFromClient.n();
                    DataFromServer dataFromServer2=  HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromServer,true,0,MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP+"/biggroup/upgradeType",false);
                    if(dataFromServer2!=null&&dataFromServer2.getReturnValue()!=null&&dataFromServer2.getReturnValue().toString().contains("code")){
                        // 解析查询数据
                        UpgradeGroup=dataFromServer2.getReturnValue().toString();
                    }
                }
            }).start();
        }
        else {
            this.layoutOwnerBtns.setVisibility(View.GONE);
            this.fl_sj.setVisibility(View.GONE);
            this.layoutmemberBtns.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks GroupsProvider.isGroupOwner about the group's owner uid. Other checks in this class use
     * the role string instead, so the two can be compared only as far as the server keeps them in
     * step.
     */
    private boolean localUserIsGroupOwner(){
        String localUid = groupInfoForInit.getGroupOwnerUid();
        return GroupsProvider.isGroupOwner(localUid);
    }


    @Override
    protected void initListeners() {
        // Read once when the listeners are installed. The dismiss flow uses it for the user id,
        // and it shows no dialog when it is null.
        RosterElementEntity1 localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();

        ToolKits.fastClickChecked(this.btnClickOwner, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same role-to-type mapping as the grid listener: 1 for OWNER or MANAGER, 2
                // otherwise.
                int type;
                if (groupInfoForInit.getMyGroupRole().equals("OWNER") || groupInfoForInit.getMyGroupRole().equals("MANAGER")) {
                    type = 1;
                }
                else {
                    type = 2;
                }
                QueryFriendInfo qfi = new QueryFriendInfo(GroupInfoActivity.this);

                // Unlike the grid listener, no group id is passed as a fourth parameter.
                qfi.execute(groupInfoForInit.getGroupOwnerUid(),2, type);

            }
        });

        ToolKits.fastClickChecked(this.btnClickMsgTone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the negation of the current checkbox state, that is, the
                // state the switch should move to. For example, an unchecked box sends
                // setDnd(true), and on code 200 the box becomes checked. That change fires the
                // listener below, which stores the value. Any failure or non-200 code shows the
                // network toast and leaves the box as it was.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setMySetting setMySetting = new setMySetting();
                        setMySetting.setSessionId(groupInfoForInit.getId());
                        setMySetting.setSessionType("GROUP");

                        com.renvovan.rainbowchat.bean.setMySetting.DataDTO Data = new com.renvovan.rainbowchat.bean.setMySetting.DataDTO();
                        Data.setDnd(!msgToneChkBox.isChecked());

                        setMySetting.setSetting(Data);
                        DataFromServer dataFromServer = HttpRestHelper.submitsetMySetting(setMySetting);

                        GroupInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 必须判空
                                if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
                                    JSONObject jsonObject = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
                                    // The reply is parsed only after its text is known to contain
                                    // "code". The code is then compared as the string "200".
                                    if (jsonObject.getString("code").equals("200")) {
                                        msgToneChkBox.setChecked(!msgToneChkBox.isChecked());
                                    } else {
                                        Toast.makeText(GroupInfoActivity.this, GroupInfoActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(GroupInfoActivity.this, GroupInfoActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                }).start();
            }
        });
        // Fires on any change of state, including setChecked from the tap handler and from
        // refreshToView, and stores the new state under this group's id.
        this.msgToneChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // 保存
                if(isChecked){

                    PreferencesToolkits.setGroupMsgToneOpen(GroupInfoActivity.this, true, groupInfoForInit.getId());
                }
                else{
                    PreferencesToolkits.setGroupMsgToneOpen(GroupInfoActivity.this, false, groupInfoForInit.getId());
                }
            }
        });

        // Same pattern as the message-tone switch: send the negated top state, flip the box only
        // on code 200, and let its listener apply the change.
        ToolKits.fastClickChecked(this.btnClickAlwaysTop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setMySetting setMySetting = new setMySetting();
                        setMySetting.setSessionId(groupInfoForInit.getId());
                        setMySetting.setSessionType("GROUP");

                        com.renvovan.rainbowchat.bean.setMySetting.DataDTO Data = new com.renvovan.rainbowchat.bean.setMySetting.DataDTO();
                        Data.setTop(!alwaysTopChkBox.isChecked());

                        setMySetting.setSetting(Data);
                        DataFromServer dataFromServer = HttpRestHelper.submitsetMySetting(setMySetting);

                        GroupInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // 必须判空
                                if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
                                    JSONObject jsonObject = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
                                    if (jsonObject.getString("code").equals("200")) {
                                        alwaysTopChkBox.setChecked(!alwaysTopChkBox.isChecked());
                                    } else {
                                        Toast.makeText(GroupInfoActivity.this, GroupInfoActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(GroupInfoActivity.this, GroupInfoActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                    }
                }).start();
            }
        });
        // Unlike the other two switches, this listener acts on the session list through
        // AlarmsProvider rather than saving a preference here.
        this.alwaysTopChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // 保存并立即生效
                setAlwaysTopNow(isChecked);
            }

            /**
             * 根据指定的开关值，将设置立即生效到置顶会话列表中。
             *
             * @param isOpen 是否置顶
             */
            private void setAlwaysTopNow(boolean isOpen){
                // 获取在线会话Provider，因为置顶功能是作用于会话列表的
                AlarmsProvider cp = MyApplication.getInstance(GroupInfoActivity.this).getIMClientManager().getAlarmsProvider();
                // With no provider, nothing is applied locally, even though the server already
                // accepted the change.
                if(cp != null){
                    // 查找该群在会话列表中的条目
                    AlarmDto adto = cp.getAlarmDto(9, groupInfoForInit.getId());

                    if(adto == null){ // 如果会话中还没有这个对象，则先在本地加回来
                        adto = AlarmsProvider.addAGroupChatMsgAlarmForLocal(GroupInfoActivity.this
                                , 0
                                , groupInfoForInit.getId()
                                , groupInfoForInit.getGroupName()
                                , GroupInfoActivity.this.getString(R.string.group_creat_content)
                                , ""
                                , 0);
                    }


                    // 最终生效
                    cp.setAlwaysTop(GroupInfoActivity.this, isOpen, adto);
                }
            }
        });

        // Same pattern again for setShowNickname: the checkbox flips only after code 200, and its
        // listener stores the value.
        ToolKits.fastClickChecked(this.btnClickShowNick, new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 网络请求
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setMySetting setMySetting = new setMySetting();
                        setMySetting.setSessionId(groupInfoForInit.getId());
                        setMySetting.setSessionType("GROUP");

                        com.renvovan.rainbowchat.bean.setMySetting.DataDTO Data = new com.renvovan.rainbowchat.bean.setMySetting.DataDTO();
                        Data.setShowNickname(!showNickChkBox.isChecked());

                        setMySetting.setSetting(Data);
                        DataFromServer dataFromServer = HttpRestHelper.submitsetMySetting(setMySetting);

                        GroupInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 必须判空
                                if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
                                    JSONObject jsonObject = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
                                    if (jsonObject.getString("code").equals("200")) {
                                        showNickChkBox.setChecked(!showNickChkBox.isChecked());
                                    } else {
                                        Toast.makeText(GroupInfoActivity.this, GroupInfoActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(GroupInfoActivity.this, GroupInfoActivity.this.getString(R.string.network_1), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });


                    }
                }).start();
            }
        });

        this.showNickChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // 保存
                PreferencesToolkits.setGroupShowNick(GroupInfoActivity.this, isChecked, groupInfoForInit.getId());
            }
        });


        // Opens the QR code screen keyed by the group id under "gid".
        ToolKits.fastClickChecked(this.btnClickGroupQRCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupInfoActivity.this, UserQRCodectivity.class).putExtra("gid", groupInfoForInit.getId());
                startActivity(intent);
            }
        });

        ToolKits.fastClickChecked(this.btnClickGroupName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有权限
                if (!GroupsProvider.isGroupOwner(groupInfoForInit.getGroupOwnerUid())) {
                    Toast.makeText(GroupInfoActivity.this, GroupInfoActivity.this.getString(R.string.group_name_edit), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 跳转
                GroupInfoActivity.this.startActivity(new Intent(GroupInfoActivity.this, GroupEditActivity.class).putExtra("type", "1").putExtra("group", groupInfoForInit));

            }
        });

        ToolKits.fastClickChecked(btnClickGroupUpgrade, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the owner-only upgradeType request has not returned yet, UpgradeGroup is
                // still "" when it is passed as "SJ".
                GroupInfoActivity.this.startActivity(new Intent(GroupInfoActivity.this, UpgradeGroupActivity.class).putExtra("group",groupInfoForInit).putExtra("SJ",UpgradeGroup));
            }
        });

        ToolKits.fastClickChecked(this.btnClickNickNameInGroup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转
                GroupInfoActivity.this.startActivity(new Intent(GroupInfoActivity.this, GroupEditActivity.class).putExtra("type", "2").putExtra("group", groupInfoForInit));
            }
        });
        ToolKits.fastClickChecked(this.layoutNotice, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The edit flag is true for the owner, and also for a MANAGER whose permission
                // string contains "4".
                boolean isGroupOwner = GroupsProvider.isGroupOwner(groupInfoForInit.getGroupOwnerUid());
                if (groupInfoForInit.getMyGroupRole().equals("MANAGER")&&groupInfoForInit.getPermission() != null &&groupInfoForInit.getPermission().contains("4")) {
                    isGroupOwner = true;
                }
                // 没有权限且群公告为空
                if (!isGroupOwner && CommonUtils.isStringEmpty(groupInfoForInit.getRemarks())) {
                    Toast.makeText(GroupInfoActivity.this, GroupInfoActivity.this.getString(R.string.edit_group_announcements), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 弹出编辑框
                View view = getLayoutInflater().inflate(R.layout.groupchat_groupinfo_edit_notice, (LinearLayout)findViewById(R.id.groupchat_groupinfo_edit_notice_LL));

                // 最后操作者的信息View
                ViewGroup lastEditUserInfoLL = (ViewGroup)view.findViewById(R.id.groupchat_groupinfo_edit_notice_updateUserInfo_LL);
                ImageView lastEditAvatarView = (ImageView)view.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditAvatarView);
                TextView lastEditNameView = (TextView)view.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditNameView);
                TextView lastEditTimeView = (TextView)view.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditTimeView);

                // 公告编辑框
                EditText editText = (EditText)view.findViewById(R.id.groupchat_groupinfo_edit_noticeView);
                // --------------
                GroupsProvider.isGroupOwner(groupInfoForInit.getGroupOwnerUid());
                    // 尝试从群公告json字符串中解析出创建人信息和更新时间信息
                JSONObject jsono = JSONObject.parseObject(groupInfoForInit.getRemarks()); // 解析源数据中json字符串到json对象
                // The last-editor row is hidden only when the group's owner uid is empty.
                // Otherwise each field is filled when its key is present, and the avatar falls
                // back to the default icon.
                if (CommonUtils.isStringEmpty(groupInfoForInit.getGroupOwnerUid())) {
                    lastEditUserInfoLL.setVisibility(View.GONE);
                } else {
                    // 显示好“xxx 于 XX 次编辑”等群公告最后操作者信息（头像，昵称 和 操作时间）
                    // 实现原理：就是从群信息中的群公告json字符串最新创建人、更新时间信息读取、显示。
                    if (jsono != null && jsono.containsKey("userId") && jsono.containsKey("userAvatarFileName")) {
                        String userAvatarFileName = jsono.getString("userAvatarFileName");
                        String userAvatarUID = jsono.getString("userId");
                        if (!CommonUtils.isStringEmpty(userAvatarFileName, true)) {
                            String userAvatarURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarUID, userAvatarFileName);
                            // Avatar downloads need the authorization header carrying
                            // AVATAR_TOKEN. Glide shows the default icon while loading and on
                            // error, and rounds the corners with a 9-pixel radius.
                            GlideUrl glideUrl = new GlideUrl(userAvatarURL, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                            Glide.with(MyApplication.getInstances())
                                    .load(glideUrl)
                                    .error(R.drawable.gerenicon)
                                    .placeholder(R.drawable.gerenicon)
                                    .transform(new RoundedCorners(9))
                                    .into(lastEditAvatarView);
                        } else {
                            lastEditAvatarView.setImageResource(R.drawable.gerenicon);
                        }
                    } else {
                        lastEditAvatarView.setImageResource(R.drawable.gerenicon);
                    }
                    if (jsono != null && jsono.containsKey("groupAlias")) {
                        lastEditNameView.setText(jsono.getString("groupAlias"));
                    }
                    if (jsono != null && jsono.containsKey("updateTime")) {
                        lastEditTimeView.setText(jsono.getString("updateTime"));
                    }
                }
                // --------------
                // 可编辑的人需要权限
                if (isGroupOwner) {
                    editText.setEnabled(true);
                } else {
                    editText.setEnabled(false);
                }
                // 显示好群公告内容
                if (jsono != null && jsono.containsKey("remarks")) {
                    editText.setText(jsono.getString("remarks"));
                }

                // Editors leave for GroupEditActivity with type "3", so the view inflated above is
                // used only in the read-only branch.
                if (isGroupOwner) {
                    // 跳转到大编辑框编辑
                    GroupInfoActivity.this.startActivity(new Intent(GroupInfoActivity.this, GroupEditActivity.class).putExtra("type", "3").putExtra("group", groupInfoForInit));

                } else {
                    // 公告为空或过短时直接无反应
                    if(groupInfoForInit.getRemarks() == null){
                        return;
                    }
                    // Notices of two characters or fewer open nothing. For example, the text "{}"
                    // has length 2 and is skipped, while a null notice returned just above.
                    if(groupInfoForInit.getRemarks().length() <= 2){
                        return;
                    }
                    // 只读方式显示群公告
                    new AlertDialog.Builder(GroupInfoActivity.this)
                            .setTitle(GroupInfoActivity.this.getString(R.string.group_announcement_q))
                            .setView(view)
                            .setPositiveButton(null, null)
                            .setNegativeButton($$(R.string.general_cancel), null)
                            .show();
                }
            }
        });

        ToolKits.fastClickChecked(this.btnClickMembers, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The management screen opens for the owner, and for a MANAGER whose permission
                // string contains "5" or "6". It receives the groupman list loaded in onResume.
                if (GroupsProvider.isGroupOwner(groupInfoForInit.getGroupOwnerUid())) {
                    // 跳转
                    GroupInfoActivity.this.startActivity(new Intent(GroupInfoActivity.this, GroupManagerSActivity.class).putExtra("group", groupInfoForInit).putExtra("groupman",groupman));
                }
                else if ( groupInfoForInit.getMyGroupRole().equals("MANAGER")) {
                    // 如果是管理员
                        String permission = groupInfoForInit.getPermission();
                    if (permission != null && (permission.contains("5") || permission.contains("6"))) {
                        // 拥有权限
                        GroupInfoActivity.this.startActivity(new Intent(GroupInfoActivity.this, GroupManagerSActivity.class).putExtra("group", groupInfoForInit).putExtra("groupman",groupman));
                    } else {
                        // 无权限
                        final Toast toast =Toast.makeText(GroupInfoActivity.this, GroupInfoActivity.this.getString(R.string.add_group_management), Toast.LENGTH_SHORT);
                        toast.show();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                toast.cancel();
                            }
                        }, 500);
                    }
                } else {
                    // 无权限
                    final Toast toast =Toast.makeText(GroupInfoActivity.this, GroupInfoActivity.this.getString(R.string.add_group_management), Toast.LENGTH_SHORT);
                    toast.show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            toast.cancel();
                        }
                    }, 500);

                }

            }
        });
        ToolKits.fastClickChecked(this.ll_ckqcy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses mode 1 and request code 1007. onActivityResult reads the new member count
                // from the result.
                Intent intent = IntentFactory.createGroupMemberActivityIntent(GroupInfoActivity.this, 1, groupInfoForInit.getId(), GroupsProvider.isGroupOwner(groupInfoForInit.getGroupOwnerUid()), false,false, true);
                startActivityForResult(intent, 1007);
            }
        });

        ToolKits.fastClickChecked(this.btnClickInviteToGroup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mode 2 and request code 1008, which onActivityResult handles the same way
                // as 1007.
                Intent intent = IntentFactory.createGroupMemberActivityIntent(GroupInfoActivity.this, 2, groupInfoForInit.getId(), GroupsProvider.isGroupOwner(groupInfoForInit.getGroupOwnerUid()), false,false, false);
                startActivityForResult(intent, 1008);
            }
        });

       ToolKits.fastClickChecked(this.btnClickaidutToGroup, new View.OnClickListener() {
           @Override
           public void onClick(View v) {
            // The audit screen gets the group id under "__gid__" and is not started for a result.
            Intent intent = new Intent(GroupInfoActivity.this, Group_Member_AuditActivity.class);
            intent.putExtra("__gid__", groupInfoForInit.getId());
            GroupInfoActivity.this.startActivity(intent);
        }});
        ToolKits.fastClickChecked(this.clear_groups_chat_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getLayoutInflater().inflate(R.layout.group_chat_histroys_claear, null);
                new AlertDialog.Builder(GroupInfoActivity.this)
                        .setTitle(GroupInfoActivity.this.getString(R.string.Point))
                        .setView(view)
                        .setPositiveButton($$(R.string.Sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The clear command is a MsgIO with cmd 35 from the local user to this
                            // group, with an empty recipient and empty content.
                            MsgIO msg=new MsgIO();
                            msg.setCmd(35);
                            msg.setTo("");
                            msg.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
                            msg.setGroup(groupInfoForInit.getId());
                            msg.setContent("");
                            try {
                                // The message is turned into JSON with Gson and re-parsed as an
                                // org.json JSONObject for emit. A JSONException from that parse is
                                // printed, and then nothing is emitted.
                                org.json.JSONObject jsonObject=new org.json.JSONObject(new Gson().toJson(msg));
                                // The emit waits up to 120000 ms (two minutes) for an
                                // acknowledgement. The callback only logs, and the dialog closes
                                // without waiting for it.
                                MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent,jsonObject, new AckWithTimeOut(120000L) {
                                    @Override
                                    public void call(Object... args) {
                                        Log.e(TAG,args.toString());
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
        });
        ToolKits.fastClickChecked(this.btnExitGroup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 new AlertDialog.Builder(GroupInfoActivity.this)
                         .setTitle($$(R.string.general_prompt))
                         .setMessage(GroupInfoActivity.this.getString(R.string.group_leave_person))
                    .setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 群主不能在此退群
                            if (!GroupInfoActivity.this.localUserIsGroupOwner()) {
                                new BaseDataEditAsyncTask().execute(OPR_QUIT_GROUP);
                            } else {
                                // 群主点击退群弹出提醒
                               Toast.makeText(GroupInfoActivity.this, GroupInfoActivity.this.getString(R.string.group_leave_man), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }).setNegativeButton($$(R.string.general_cancel), null).show();
            }
        });

        ToolKits.fastClickChecked(this.btnDismissGroup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无解散权限
                if (!GroupInfoActivity.this.localUserIsGroupOwner() && (!groupInfoForInit.getMyGroupRole().equals("MANAGER")||groupInfoForInit.getPermission() == null || !groupInfoForInit.getPermission().contains("7"))) {

                    Toast.makeText(GroupInfoActivity.this,GroupInfoActivity.this.getString(R.string.add_group_management),Toast.LENGTH_SHORT).show();
                    return;
                }

                if (localUserInfo != null) {
                    new AlertDialog.Builder(GroupInfoActivity.this)
                            .setTitle($$(R.string.general_prompt))
                            .setMessage(GroupInfoActivity.this.getString(R.string.group_leader_leave_cancle))
                            .setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The task reads params[1..3] as the local user id, the user's
                                    // alias in the group and the group id, and passes them in that
                                    // order to submitDismissGroupToServer.
                                    new BaseDataEditAsyncTask().execute(OPR_DISMISS_GROUP, localUserInfo.getId(),GroupsProvider.getMyNickNameInGroup(GroupInfoActivity.this, groupInfoForInit.getId()), groupInfoForInit.getId());
                                }
                            }).setNegativeButton($$(R.string.general_cancel), null).show();
                }
            }
        });

        ToolKits.fastClickChecked(this.btnTransferGroup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mode 3 and request code 1009. onActivityResult replaces groupInfoForInit
                // with the updated group from the result.
                Intent intent = IntentFactory.createGroupMemberActivityIntent(GroupInfoActivity.this, 3, groupInfoForInit.getId(), GroupsProvider.isGroupOwner(groupInfoForInit.getGroupOwnerUid()), false,false, true);
                startActivityForResult(intent, 1009);
            }
        });

    }

    /**
     * Draws text and switch states from a GroupInfo, then writes it into the GroupsProvider cache
     * that onResume reads for the avatar, names and notice. Any other argument, including null,
     * shows an error dialog instead. The setChecked calls fire the checkbox listeners when the
     * state actually changes.
     */
    @Override
    protected void refreshToView(Object dataFroUI){
        if(dataFroUI != null && dataFroUI instanceof GroupInfo){
            GroupInfo g = (GroupInfo)dataFroUI;

            // 显示群昵称
            this.viewGroupName.setText(g.getGroupName());
            this.viewOwnerName.setText(g.getGroupOwnerName());
            this.viewNickNameInGroup.setText(g.getMyGroupAlias());
            tv_creatTime.setText(g.getCreateTime());
            this.msgToneChkBox.setChecked(PreferencesToolkits.isGroupMsgToneOpen(this, g.getId()));
            // The top state comes from AlarmsProvider, the same store that setAlwaysTopNow writes,
            // while the other two switches come from preferences.
            this.alwaysTopChkBox.setChecked(MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().isGroupChatMessageAlwaysTop(g.getId()));
            this.showNickChkBox.setChecked(PreferencesToolkits.isGroupShowNick(this, g.getId()));
            // The member count is a string inserted between brackets; a count of "12" shows as the
            // label followed by (12).
            tv_groupmembersize.setText(getString(R.string.view_all_members)  + "(" + g.getGroupMemberCount() + ")");
            btnClickMembers.setText(R.string.group_administrator);
            GroupsProvider gp = MyApplication.getInstances().getIMClientManager().getGroupsProvider();
            // Caching here keeps the provider in step with each redraw, including after renames
            // and member-count changes.
            gp.updateGroup(g);
        }
        else {
            // 出错了
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("参数异常，请退出后再试！")
                    .setPositiveButton($$(R.string.general_ok), null)
                    .show();
        }
    }

    /**
     * 刷新界面数据
     */
    private void refreshDatas(){
        this.refreshButtonsVisible();
        this.refreshToView(this.groupInfoForInit);
    }

    /**
     * 处理查看群成员、邀请入群、转让群及头像选择等界面的返回结果。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 1007:
            case 1008:
                // data is read without a null check, so the member and invite screens must return
                // an intent with RESULT_OK.
                if (resultCode == RESULT_OK){

                    // 获取当前群总人数
                    String currentGroupMemberCount = data.getStringExtra("__currentGroupMemberCount__");

                    // 在内存中赋值新的群人数
                    this.groupInfoForInit.setGroupMemberCount(currentGroupMemberCount);

                    refreshDatas();
                }
                break;
            case CHOOSE_BIG_PICTURE2:
            case TAKE_BIG_PICTURE:
            case CROP_BIG_PICTURE:
                // Forwarded whatever the resultCode is; the wrapper decides what to do with a
                // cancelled pick or crop.
                this.profilePhotoWrapper.onParantActivityResult(requestCode, resultCode, data);
                break;
            case 1009:
                if (resultCode == RESULT_OK){

                    // The whole group object is replaced, so refreshDatas re-runs the owner
                    // checks. A former owner's buttons switch to the member layout.
                    GroupInfo updatedGroupInfo = (GroupInfo)data.getSerializableExtra("__updatedGroupInfo__");

                    if(updatedGroupInfo != null){
                        this.groupInfoForInit = updatedGroupInfo;

                        refreshDatas();
                    }

                }
                break;
            default:
                Log.d(TAG, "!!! onActivityResult-> requestCode="+requestCode);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
       // Read on the main thread and captured by the worker; without a user id the group request
       // is skipped.
       RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

        new Thread(new Runnable() {
            @Override
             public void run() {

                if(localUserInfo!=null&&localUserInfo.getId()!=null){
                    // 请求最新的群资料
                    DataFromServer dataFromServer = HttpRestHelper.submitGetGroupInfoToServer(groupInfoForInit.getId(),localUserInfo.getId());
                    if(dataFromServer.getReturnValue()!=null&&dataFromServer.getReturnValue().toString().contains("code")){
                        // 解析查询数据
                        JSONObject jsonObject = JSONObject.parseObject(((StringBuilder) dataFromServer.getReturnValue()).toString());
                        if(jsonObject.getString("code").equals("200")){

                            String data = jsonObject.getString("data");
                            //解析群成员
                            if(HttpRestHelper.parseGetGroupInfoFromServer(data)!=null) {
                                // The data is parsed a second time and assigned from the worker
                                // thread. The UI runnable reads the field when it runs, not a copy
                                // taken here.
                                groupInfoForInit = HttpRestHelper.parseGetGroupInfoFromServer(data);
                                GroupInfoActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<GroupInfo.MembersDTO> member11 = groupInfoForInit.getMembers();

                                        if(member11!=null){
                                            // Copying first keeps the placeholder entries out of
                                            // groupInfoForInit's own member list. members is a
                                            // separate copy taken before any placeholder is added.
                                            // For example, 20 members give members 14 entries, and
                                            // 9 members give 9.
                                            member11 = new ArrayList<>(member11);
                                            members = new ArrayList<>(member11.size()<15 ? member11 : member11.subList(0,14));
                                            // The grid gets real members plus placeholder entries
                                            // whose userId is "11111" or "22222". OWNER always
                                            // gets both. Every other role gets "11111", plus
                                            // "22222" when the role is not MEMBER and the
                                            // permission string contains "2". Example: a MANAGER
                                            // with permission "2" in a 10-member group gets 12
                                            // entries. An OWNER gets no second "22222" from the
                                            // permission string.
                                            if(member11.size()<15){
                                                if(groupInfoForInit.getMyGroupRole()!=null&&groupInfoForInit.getMyGroupRole().equals("OWNER")){
                                                    GroupInfo.MembersDTO memberDto=new GroupInfo.MembersDTO();
                                                    memberDto.setUserId("11111");
                                                    member11.add(memberDto );
                                                    GroupInfo.MembersDTO memberDto2=new GroupInfo.MembersDTO();
                                                    memberDto2.setUserId("22222");
                                                    member11.add(memberDto2);
                                                }else
                                                {GroupInfo.MembersDTO memberDto=new GroupInfo.MembersDTO();
                                                    memberDto.setUserId("11111");
                                                    member11.add(memberDto );}
                                                if (groupInfoForInit.getMyGroupRole()!=null&& !groupInfoForInit.getMyGroupRole().equals("MEMBER") && !groupInfoForInit.getMyGroupRole().equals("OWNER")) {
                                                    if (groupInfoForInit.getPermission() != null && groupInfoForInit.getPermission().contains("2")) {
                                                        GroupInfo.MembersDTO memberDto = new GroupInfo.MembersDTO();
                                                        memberDto.setUserId("22222");
                                                        member11.add(memberDto);
                                                    }
                                                }

                                            } else {
                                                // For 15 or more members only the first 14 are kept,
                                                // and the placeholder entries are appended after
                                                // them. Because member11 is now a subList view of a
                                                // copy, each add also inserts into that copy at
                                                // index 14 onwards. Example: 20 members and
                                                // the OWNER role give 14 real entries plus "11111"
                                                // and "22222", 16 in all.
                                                member11 =  member11.subList(0,14);
                                                if(groupInfoForInit.getMyGroupRole()!=null&&groupInfoForInit.getMyGroupRole().equals("OWNER")){
                                                    GroupInfo.MembersDTO memberDto=new GroupInfo.MembersDTO();
                                                    memberDto.setUserId("11111");
                                                    member11.add(memberDto );
                                                    GroupInfo.MembersDTO memberDto2=new GroupInfo.MembersDTO();
                                                    memberDto2.setUserId("22222");
                                                    member11.add(memberDto2);
                                                }else
                                                {GroupInfo.MembersDTO memberDto=new GroupInfo.MembersDTO();
                                                    memberDto.setUserId("11111");
                                                    member11.add(memberDto );}
                                                if (groupInfoForInit.getMyGroupRole()!=null&& !groupInfoForInit.getMyGroupRole().equals("MEMBER") && !groupInfoForInit.getMyGroupRole().equals("OWNER")) {
                                                    if (groupInfoForInit.getPermission() != null && groupInfoForInit.getPermission().contains("2")) {
                                                        GroupInfo.MembersDTO memberDto = new GroupInfo.MembersDTO();
                                                        memberDto.setUserId("22222");
                                                        member11.add(memberDto);
                                                    }
                                                }
                                            }
                                            // A new adapter is built on each successful response
                                            // with the shared click listener and the
                                            // placeholder-extended list, so the grid shows the
                                            // latest copy.
                                            ry_cyth1.setAdapter(new GroupRenYuanAdapter(  GroupInfoActivity.this,onItemClickListener,
                                                    member11,true,1));
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
// 网络请求
                DataFromClient dataFromServer= DataFromClient.n();
                // Runs on the same worker thread after the group request, whether or not that
                // branch ran. The relative path carries the group id as a query parameter, read
                // from groupInfoForInit, which may already be the fresh copy.
                DataFromServer dataFromServer2=  HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromServer,true,0,"/groupMembers/managerIgnoreExited?groupId="+groupInfoForInit.getId(),false);
                if(dataFromServer2.getReturnValue()!=null&&dataFromServer2.getReturnValue().toString().contains("code")){
                    // 解析查询数据
                    JSONObject jsonObject = JSONObject.parseObject(((StringBuilder) dataFromServer2.getReturnValue()).toString());
                    if(jsonObject.getString("code").equals("200")){

                        String grouprtcs = jsonObject.getString("data");

                        GroupInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Null or empty data leaves groupman and the count label as they
                                // were.
                                if(grouprtcs!=null&&grouprtcs.length()>0){
                                    //解析群管理员
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<List<GroupInfo.MembersDTO>>() {
                                    }.getType();
                                    // The TypeToken carries the generic List type for Gson; a
                                    // plain class argument could not express List<MembersDTO>.
                                    groupman = gson.fromJson(grouprtcs, type);

                                    viewMembers.setText(groupman.size()+ "人");
                                }

                            }
                        });

                    }
                }
            }
        }).start();


        // A synchronous cache read on the main thread. It shows what refreshToView or other code
        // stored, which can be older than the worker's pending reply.
        GroupsProvider gp = MyApplication.getInstances().getIMClientManager().getGroupsProvider();
        GroupInfo group = null;

       group = gp.getGroupInfoByGid(groupInfoForInit.getId());
        // 如果最新群资料信息存在（理论上永远都应该可以拿到）
        if(group != null){
            // 显示头像
            String url = AvatarHelper.getGroupAvatarDownloadURLGlide(MyApplication.getInstances(), group.getPicture());
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("authorization", MyApplication.AVATAR_TOKEN)
                    .build());
            Glide.with(MyApplication.getInstances())
                    .load(glideUrl)
                    .error(R.drawable.groupchat_groups_icon_default)
                    .placeholder(R.drawable.groupchat_groups_icon_default)
                    .transform(new RoundedCorners(9))
                    .into(this.ivGroupIcon);
            // 显示群昵称
            this.viewGroupName.setText(group.getGroupName());
            this.viewOwnerName.setText(group.getGroupOwnerName());
            // The maximum count is turned into text by string concatenation so setText gets a
            // CharSequence.
            this.viewMemberssj.setText(""+group.getGroupMaxCount() );
            // 显示群里面的别名
            this.viewNickNameInGroup.setText(group.getMyGroupAlias());
            // When the group number is null, the id view keeps whatever text it had before.
            if(group.getGroupNum()!=null){
                String rid=group.getGroupNum();
                this.viewGroupId.setText(rid);
            }
            // 显示群公告
            if (group.getRemarks() != null) {
                try {
                    // Only notice text that contains "remarks" is parsed. An empty remark shows
                    // the placeholder string in gray, and any other remark shows in blue.
                    if (group.getRemarks().contains("remarks")) {
                        JSONObject jsono = JSONObject.parseObject(group.getRemarks());
                        if (jsono != null && jsono.containsKey("remarks")) {
                            boolean isEmpty = CommonUtils.isStringEmpty(jsono.get("remarks").toString(),true);
                            this.viewNotice.setText(isEmpty ? getString(R.string.group_annoumcement_content) : jsono.get("remarks").toString());
                            this.viewNotice.setTextColor(isEmpty ? getResources().getColor(R.color.medium_gray2) : getResources().getColor(R.color.text_bluesky1));
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only logged, and the notice view keeps its previous text.
                    Log.e(TAG, e.getMessage());
                }

            }
        }

    }

    /**
     * 修改群资料、退群及解散群的异步任务.
     *
     */
    protected class BaseDataEditAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
    {
        /**
         * sysActionConst and params are saved in doInBackground so onPostExecuteImpl knows which
         * operation ran and with which arguments.
         */
        private int sysActionConst = 0;

        private Object[] params = null;

        /**
         * Read in the constructor on the UI thread; the quit branch needs it for the user's own
         * id.
         */
        private RosterElementEntity1 localUser = null;

        public BaseDataEditAsyncTask()
        {
            // The superclass gets this activity and the "submitting" text shown while the task
            // runs.
            super(GroupInfoActivity.this, GroupInfoActivity.this.$$(R.string.general_submitting));
            localUser = MyApplication.getInstance(GroupInfoActivity.this).getIMClientManager().getLocalUserInfo();
        }

        @Override
        protected DataFromServer doInBackground(Object... params)
        {
            this.params = params;
            // params[0] must be an Integer operation code. The rest depends on the code: name
            // change uses params 1 to 4, alias and notice changes use 1 to 3, quit uses none, and
            // dismiss uses user id, alias and group id.
            this.sysActionConst = ((Integer) params[0]).intValue();

            switch (this.sysActionConst)
            {
                case IS_CHANGE_GROUP_NAME:
                {
                    return HttpRestHelper.submitGroupNameModifiyToServer((String)params[1],(String)params[2],(String)params[3],(String)params[4]);
                }
                case IS_CHANGE_MY_NICKNAME_IN_GROUP:
                {
                    return HttpRestHelper.submitGroupNickNameModifiyToServer((String)params[1],(String)params[2],(String)params[3]);
                }
                case IS_CHANGE_GROUP_NOTICE:
                {
                    return HttpRestHelper.submitGroupNoticeModifiyToServer((String)params[1],(String)params[2],(String)params[3]);
                }
                case OPR_QUIT_GROUP:
                {
                    // 非群主
                    if (!GroupInfoActivity.this.localUserIsGroupOwner() && localUser != null)
                    {
                        ArrayList<String> strings = new ArrayList<>();
                        strings.add(localUser.getUserId());
                        // 退出群聊
                        return HttpRestHelper.submitDeleteOrQuitGroupToServer(localUser.getUserId(),GroupsProvider.getMyNickNameInGroupEx(context, groupInfoForInit.getId()),groupInfoForInit.getId(),strings,false);
                    }

                    // An owner or a missing user falls through to the failure object below.
                    break;
                }
                case OPR_DISMISS_GROUP:
                {
                    // Permission is checked again here. A non-owner that is not a MANAGER with "7"
                    // in its permission string leaves the switch and gets the failure object.
                    if(!GroupInfoActivity.this.localUserIsGroupOwner()){
                        if ((groupInfoForInit.getMyGroupRole().equals("MANAGER") && groupInfoForInit.getPermission() != null && groupInfoForInit.getPermission().contains("7"))) {
                            return HttpRestHelper.submitDismissGroupToServer((String)params[1],(String)params[2],(String)params[3]);
                        }

                    }else {
                        return HttpRestHelper.submitDismissGroupToServer((String)params[1],(String)params[2],(String)params[3]);
                    }
                }
            }

            // Returned for unknown codes and for refused quit or dismiss requests, with success
            // set to false.
            DataFromServer dfs = new DataFromServer();
            dfs.setSuccess(false);
            return dfs;
        }

        /**
         * Acts only when the result text contains "code". Even then, only a "200" code updates
         * state, closes the screen, or offers the notice message, while the server's msg is
         * toasted for any code.
         */
        @Override
        protected void onPostExecuteImpl(Object results)
        {


            if(results.toString().contains("code")){
                // The cast requires results to be a String whenever its text contains "code".
                JSONObject jsonObject =JSONObject.parseObject((String) results);

                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                if("200".equals(code)){
                    if (this.sysActionConst == IS_CHANGE_GROUP_NAME)
                    {
                        // Only local fields change here; the new name is params[1], the same value
                        // that was sent.
                        GroupInfoActivity.this.groupInfoForInit.setGroupName((String) this.params[1]);
                    }
                    else if (this.sysActionConst == IS_CHANGE_MY_NICKNAME_IN_GROUP)
                    {
                        GroupInfoActivity.this.groupInfoForInit.setMyGroupAlias((String) this.params[1]);

                        // An owner's alias is also shown as the owner name, so both fields take
                        // the new value.
                        if(GroupInfoActivity.this.localUserIsGroupOwner())
                            GroupInfoActivity.this.groupInfoForInit.setGroupOwnerName((String) this.params[1]);
                    }

                    // 尝试更新该群组的内存缓存信息
                    if(this.sysActionConst != OPR_DISMISS_GROUP && this.sysActionConst != OPR_QUIT_GROUP)
                    {
                        MyApplication.getInstance(GroupInfoActivity.this).getIMClientManager().getGroupsProvider().updateGroup(GroupInfoActivity.this.groupInfoForInit);

                        refreshDatas();
                    }

                    if (this.sysActionConst == OPR_DISMISS_GROUP)
                    {
                        // Result 2001 marks a dismissed group and 2002 a quit group for the
                        // activity that started this screen.
                        GroupInfoActivity.this.setResult(2001);
                        activityFinish();
                    }
                    else if (this.sysActionConst == OPR_QUIT_GROUP)
                    {
                        GroupInfoActivity.this.setResult(2002);
                        activityFinish();
                    }else if (this.sysActionConst == IS_CHANGE_GROUP_NOTICE) {
                        // params[1] is the full notice text. Nothing is offered when it is empty.
                        final String fullNoticeContent = (String) this.params[1];

                        if(!CommonUtils.isStringEmpty(fullNoticeContent, true)){
                            // 尝试提醒群成员修改群公告了
                            new AlertDialog.Builder(GroupInfoActivity.this)
                                    .setTitle(GroupInfoActivity.this.getString(R.string.notification_confirmation))
                                    .setMessage(GroupInfoActivity.this.getString(R.string.notification_edt))
                                    .setPositiveButton(GroupInfoActivity.this.getString(R.string.notification), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The message starts with @ and the localized "all"
                                            // text on its own line, then the notice prefix and the
                                            // notice passed through CommonUtils.truncString with a
                                            // limit of 450.
                                            String content = "@" + GroupInfoActivity.this.getString(R.string.all) + "\n" + GroupInfoActivity.this.getString(R.string.group_announcement_e) + CommonUtils.truncString(fullNoticeContent, 450);

                                            // The screen finishes only after the send reports back
                                            // through the observer. Declining the dialog leaves
                                            // the screen open.
                                            GMessageHelper.sendPlainTextMessageAsync(GroupInfoActivity.this, groupInfoForInit.getId(), content, new Observer() {
                                                @Override
                                                public void update(Observable observable, Object data) {
                                                    // 发送完成后关闭当前界面
                                                    BaseDataEditAsyncTask.this.activityFinish();
                                                }
                                            }, null, 0);
                                        }
                                    })
                                    .setNegativeButton($$(R.string.general_no), null).show();
                        }
                    }
                }

                // The server's msg is shown whatever the code was, so failures also reach the
                // user.
                if(msg!=null)
                    Toast.makeText(GroupInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Finishes the outer activity; used after quit and dismiss, and after the notice message
         * is sent.
         */
        private void activityFinish(){
            GroupInfoActivity.this.finish();
        }
    }

    /**
     * Always returns null, since the shown data comes from the intent and from the requests this
     * class starts itself.
     */
    @Override
    protected DataFromServer queryData(String... args)
    {
        return null;
    }
}
