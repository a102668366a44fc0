/*
 * Shows a selectable list of people for one group and acts on the selection, with the mode read
 * from the launching intent. In the friend modes the list is friends, for creating a group or
 * inviting to one. In the member modes it is group members, for deleting, muting, promoting to
 * manager, transferring ownership, picking a red-packet target, or starting or joining a group
 * voice call. queryData builds the first list for the mode, and refreshToView parses the loaded
 * result into staticListData, the adapter's backing list; a search swaps the adapter to
 * establishGroupData, and reaching the bottom pulls further 30-row pages. Selection lives in each
 * row's selected flag, and every adapter refresh runs setOkButtonForSelected, which rebuilds
 * selectData and membersList from those flags and redraws the chosen-member strip. Tapping
 * tv_queding sends the selection through OperationsAsyncTask, SubmitCreateGroupAsyncTask, a worker
 * thread posting a role change, or the voice-call helpers.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.XToolKits;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.CreatGroup;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.GroupMember;
import com.renvovan.rainbowchat.bean.GroupMemberIconDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.jurisdiction;
import com.renvovan.rainbowchat.bean.listForFront;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_group.GroupRenYuanAdapter;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.permissionSelectAdapter;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.TimeToolKitLocal;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.renvovan.rainbowchat.webrtc.socket.MyWebSocket;
import com.renvovan.rainbowchat.webrtc.voip.CallMultiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.litepal.LitePal;

/**
 * 群成员列表界面，主要应用场景有：
 * 1）显示群成员列表；
 * 2）邀请好友加入群；
 * 3）创建群时选择群成员。
 */
public class GroupMemberActivity extends DataLoadableActivity implements AbsListView.OnScrollListener {
    private static final String TAG = "GroupMemberActivity";

    /**
     * Values of usedForForInit. They decide which list queryData loads and how refreshToView
     * parses it, which title and confirm label initViews sets, which checkboxes getView shows and
     * what tapping tv_queding does. The transfer value 3 and the values 4 and 5 declared below
     * belong to the same set.
     */
    public static final int USED_FOR_CREATE_GROUP = 0;
    public static final int USED_FOR_VIEW_OR_MANAGER_MEMBERS = 1;
    public static final int USED_FOR_INVITE_MEMBERS = 2;

    public static final int USED_FOR_TRANSFER = 3;//转让群主模式
    private Button btnOK = null;
    private ListView groupListView;
    private ListView groupListView1;
    private ProgressBar loadInfo;
    private LinearLayout loadLayout;
    /**
     * Full list for the current mode and the adapter's backing list (createListData returns it).
     * Selection flags are kept on its elements, and getSelectedItemsSimple treats this list as the
     * authority on what is chosen. It is replaced wholesale by refreshToView and extended in place
     * by appendDate.
     */
    private ArrayList<GroupInfo.MembersDTO> staticListData = null;
    /**
     * Rows of the last search. It is recreated on each search action, so its elements are new
     * objects separate from staticListData. getSelectedItemsSimple copies their flags back to the
     * full list by user id.
     */
    private ArrayList<GroupInfo.MembersDTO> establishGroupData = null;

    /**
     * Members currently chosen, rebuilt from scratch by each call to getSelectedItemsSimple. It
     * backs the horizontal strip in ry_cyth1, is sent to the changeRole endpoint, and is returned
     * under the "groupman" extra.
     */
    private ArrayList<GroupInfo.MembersDTO> selectData = new ArrayList<GroupInfo.MembersDTO>();
    /**
     * One map per chosen member, holding the userId, userAvatarFileName and groupAlias keys. It is
     * rebuilt by getSelectedItemsSimple from the full list only. doRealtimeVoiceChat appends the
     * local user and stores it as the call's participant list, and until getSelectedItemsSimple
     * first runs it is null.
     */
    private ArrayList<Map<String, Object>> membersList = null;
    private String GroupName = "群聊";
    private GroupMemberListAdapter groupListAdapter;
    /**
     * Static handle to the resumed instance. It is set in onResume and cleared in onPause, so code
     * that reads it, the async tasks and the row click handlers, sees null while this screen is
     * paused.
     */
    public static Activity context;
    public static final int USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO = 4;
    public static final int USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET = 5;
    /**
     * Filled by initDataFromIntent before initViews reads them: the mode, the group id, and
     * whether the caller opened the screen as group owner.
     */
    private int usedForForInit = -1;
    private String gidForInit = null;
    private boolean isGroupOwnerForInit = false;
    /**
     * isVoice turns tv_queding into the start-or-join call action. isVoiceJiaRu means a call is
     * already running for this group, so members already in it get sfyq set and cannot be toggled.
     */
    private boolean isVoice = false;
    private boolean isVoiceJiaRu = false;
    private TextView tv_queding;
    private boolean allGroupMember = false;
    /**
     * showCheckBox decides both checkbox visibility and whether a row tap toggles selection or
     * opens the profile. singleSelection makes a tap clear the visible list before selecting one
     * row.
     */
    private boolean showCheckBox = true;
    private boolean singleSelection = false;
    private RecyclerView ry_cyth1 = null;
    private RelativeLayout rl_groupmembers = null;
    private RelativeLayout rl_groupmembers1 = null;
    private PopupWindow popupWindow;
    private LinearLayout ll_member;
    private TextView tv_title;
    private Boolean cjql = true;
    /**
     * Paging state for the full member list: currentPage is the last page requested, pageSize is
     * the page count worked out from the cached member count, and allRecorders is that count.
     * allRecorders is also the base for the member count returned after a delete or invite.
     */
    private int currentPage = 1;
    private int allRecorders = 0;
    private int pageSize = 1;
    /**
     * The same paging state for server-side search results, reset to page 1 by each new search and
     * updated from the first search response.
     */
    private int sallRecorders = 0;
    private int scurrentPage = 1;
    private int spageSize = 1;
    /**
     * Rows per page for the search and full-list requests. A page shorter than this is taken as
     * the last one, and the loading footer is removed.
     */
    private static final int slineSize = 30;
    private static final int lineSize = 30;
    /**
     * Current search text. When it is non-empty, onScroll pages search results into
     * establishGroupData instead of the full list, and appendDate sends it URI-encoded as the
     * groupAlias query parameter.
     */
    private String groupAlias = "";
    private GroupRenYuanAdapter groupRenYuanAdapter;
    private GroupInfo groupInfoByGid;
    /**
     * Starts true and is cleared in onPause. While it is still true, getView draws members already
     * in the call (sfyq) as checked even when they are not selected.
     */
    private boolean pause = true;
    private int type = 2;//群角色 2 群成员 3 管理员or 群主
    private TextView tv_qbhy;
    int firstItem = -1;
    /**
     * Comma-joined permission values sent with the MANAGER role change. It is set to empty when a
     * manager promotes from the confirm button, and built from the checked permission items in the
     * popup when the owner does.
     */
    private String qx = null;

    @Override
    protected void initDataFromIntent() {
        // The parsed list is positional: mode, group id, owner flag, voice flag, call-running flag
        // and the all-members flag, in that order. Each cast here depends on IntentFactory writing
        // the values in that same order.
        ArrayList<Object> list = IntentFactory.parseGroupMemberActivityIntent(getIntent());
        this.usedForForInit = (int) list.get(0);
        this.gidForInit = (String) list.get(1);
        this.isGroupOwnerForInit = (boolean) list.get(2);
        this.isVoice = (boolean) list.get(3);
        this.isVoiceJiaRu = (boolean) list.get(4);
        this.allGroupMember = (boolean) list.get(5);

        Log.w(TAG, "【群成员查看】Intent传进来的参数：usedForForInit=" + usedForForInit
                + ", gidForInit=" + gidForInit
                + ", isGroupOwnerForInit=" + isGroupOwnerForInit + "isVoice" + isVoice
        );

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Makes this instance the one that the static context refers to again, because onPause
        // cleared it.
        context = this;
        // Each adapter refresh also re-derives selectData and the strip, so returning to this
        // screen redraws the selection state. The adapter is created in initViews, which must have
        // run before this point.
        groupListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        if (context != null) {
            context = null;
        }
        // Once cleared, getView stops drawing sfyq rows as checked and uses only the selected
        // flag.
        pause = false;
        super.onPause();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        XToolKits.setStatusBarTranslucent(this, true);

        setLoadDataOnCreate(true);

        customeTitleBarResId = R.id.groupchat_groupmember_list_view_titleBar;
        setContentView(R.layout.groupchat_groupmember_list);

        {
            getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);

            // 设置右边距
            WidgetUtils.setMargins(getCustomeTitleBar().getRightGeneralButton(), 0, 0, ToolKits.dip2px(this, 15), 0);
            // 设置高度
            WidgetUtils.setHeight(getCustomeTitleBar().getRightGeneralButton(), ToolKits.dip2px(this, 32));
        }
        // Reads the cached group. When the cached owner uid equals the local user id, the role is
        // forced to OWNER on this object, so every later getMyGroupRole check treats the owner as
        // OWNER whatever role the cache held.
        groupInfoByGid = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(this.gidForInit);
        if (groupInfoByGid != null) {
            if (groupInfoByGid.getGroupOwnerUid() != null && groupInfoByGid.getGroupOwnerUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                groupInfoByGid.setMyGroupRole("OWNER");
            }
        }
        if (groupInfoByGid != null) {
            if (groupInfoByGid.getMyGroupRole() != null) {
                if (groupInfoByGid.getMyGroupRole().equals("MEMBER")) {
                    type = 2;
                } else {
                    type = 3;
                }
            }
        }
        btnOK = getCustomeTitleBar().getRightGeneralButton();//确定
        groupListView = (ListView) findViewById(R.id.groupchat_groupmember_list_listView);
        groupListView1 = (ListView) findViewById(R.id.groupchat_groupmember_list_listView1);
        tv_queding = (TextView) findViewById(R.id.tv_queding);
        ry_cyth1 = (RecyclerView) findViewById(R.id.ry_cyth1);
        rl_groupmembers = (RelativeLayout) findViewById(R.id.rl_groupmembers);
        rl_groupmembers1 = (RelativeLayout) findViewById(R.id.rl_groupmembers1);
        ll_member = (LinearLayout) findViewById(R.id.ll_member);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_qbhy = (TextView) findViewById(R.id.tv_qbhy);

        _setOkButtonEnable(false);

        if (staticListData == null)
            staticListData = new ArrayList<GroupInfo.MembersDTO>();

        groupListAdapter = new GroupMemberListAdapter(this);
        // Both list views share one adapter, and its notifyDataSetChanged override shows or hides
        // them together depending on whether the list is empty.
        groupListView.setAdapter(groupListAdapter);
        groupListView1.setAdapter(groupListAdapter);

        // A small spinner is added as the list footer to signal that more pages may follow. It is
        // removed as soon as any load returns fewer than 30 rows, or when the computed page count
        // is 1.
        loadLayout = new LinearLayout(this);
        loadLayout.setGravity(Gravity.CENTER);
        loadInfo = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        loadLayout.addView(loadInfo, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        groupListView.addFooterView(loadLayout);//设置列表底部视图
        groupListView.setOnScrollListener(this);
        if (groupInfoByGid != null && groupInfoByGid.getGroupMemberCount() != null) {
            // Integer ceiling division of the member count by 30. For example, 61 members gives
            // (61 + 29) / 30 = 3 pages, and 30 members gives 59 / 30 = 1, so the footer goes at
            // once. With 0 members pageSize is 0, and only refreshToView's short-list check
            // removes the footer.
            allRecorders = Integer.valueOf(groupInfoByGid.getGroupMemberCount());
            int total = allRecorders + lineSize - 1;
            pageSize = total / lineSize;
            if (pageSize == 1) {
                groupListView.removeFooterView(loadLayout);
            }
        }
        // The title bar button stays hidden, and tv_queding acts as the confirm control in every
        // mode.
        btnOK.setVisibility(View.GONE);
        ToolKits.fastClickChecked((LinearLayout) findViewById(R.id.ll_finish), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sets the title, the confirm label and the selection style for the mode. Modes not named
        // here keep the defaults: checkboxes on and multiple selection.
        if (usedForForInit == USED_FOR_CREATE_GROUP) {
            setTitle(R.string.create_group_chat);
            showCheckBox = true;
        } else {
            if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS) {
                tv_title.setText(R.string.group_chat_members);
                tv_qbhy.setText(R.string.all_group_chat_members);
                if (isGroupOwnerForInit) {
                    setTitle(R.string.manage_group_members);
                    if (!isVoice) {
                        // The __groupman__ extra marks the owner's manager-picking flow, which
                        // uses the next-step label instead of delete. When the owner flag is set
                        // but the cached role is not OWNER, the label is left unchanged.
                        if (!getIntent().getBooleanExtra("__groupman__", false)) {
                            tv_queding.setText(R.string.chat_delete);
                        } else {
                            if (groupInfoByGid.getMyGroupRole() != null && groupInfoByGid.getMyGroupRole().equals("OWNER")) {//群主
                                setTitle(R.string.add_manage_group_members);
                                tv_queding.setText(R.string.next_step);
                            }
                        }
                    }
                    showCheckBox = true;
                } else {
                    // A caller without the owner flag may still delete if the cached role is
                    // OWNER, or is MANAGER with "2" among the permission values. Otherwise the
                    // list is read-only and the confirm label is hidden.
                    if (groupInfoByGid.getMyGroupRole() != null && ((groupInfoByGid.getMyGroupRole().equals("MANAGER") && groupInfoByGid.getPermission() != null && groupInfoByGid.getPermission().contains("2")) || groupInfoByGid.getMyGroupRole().equals("OWNER"))) {
                        tv_queding.setText(R.string.chat_delete);
                        showCheckBox = true;
                        tv_queding.setVisibility(View.VISIBLE);

                    } else {
                        showCheckBox = false;
                        tv_queding.setVisibility(View.GONE);
                    }
                }
            } else {
                if (usedForForInit == USED_FOR_INVITE_MEMBERS) {
                    setTitle(R.string.invite_to_group);
                } else if (usedForForInit == USED_FOR_TRANSFER) {
                    tv_title.setText(R.string.group_chat_members);
                    tv_qbhy.setText(R.string.all_group_chat_members);
                    setTitle(R.string.select_a_new_group_leader);
                    singleSelection = true;
                } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO) {
                    tv_title.setText(R.string.groupman_content6);
                    tv_qbhy.setText(R.string.all_group_chat_members);
                    showCheckBox = true;
                    tv_queding.setVisibility(View.VISIBLE);
                } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET) {
                    tv_qbhy.setText(R.string.all_group_chat_members);
                    tv_title.setText(R.string.groupman_content11);
                    showCheckBox = true;
                    singleSelection = true;
                    tv_queding.setVisibility(View.VISIBLE);
                }
            }
        }
        // Search works in two ways. Clearing the field restores the full list, and the keyboard's
        // search action either queries local friends (friend modes) or asks the server for
        // matching members (member modes).
        EditText ed_search = findViewById(R.id.ed_search);
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    // Clearing groupAlias puts onScroll back on the full-list page counters. The
                    // same objects are shown again, so their selection flags survive the search.
                    groupAlias = "";
                    groupListAdapter.setListData(staticListData);
                    groupListAdapter.notifyDataSetChanged();
                }
            }
        });
        ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Created before the empty-text check, so a search with blank text still
                    // discards the previous results, although the adapter keeps showing them.
                    establishGroupData = new ArrayList<>();
                    String s = ed_search.getText().toString();
                    if (CommonUtils.isStringEmpty(s)) {
                        return true;
                    } else {
                        if (usedForForInit == USED_FOR_CREATE_GROUP || usedForForInit == USED_FOR_INVITE_MEMBERS) {
                            // Matches nickname, account or friend alias as a substring in the
                            // local LitePal friend table, limited to rows stored for the signed-in
                            // user. Every hit becomes a new, unselected MembersDTO.
                            List<FriendInfoDB> list = LitePal.where("userid = ? and (userNickname like ? or userAccount like ? or userFriendAlias like ?)", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), "%" + s + "%"
                                    , "%" + s + "%", "%" + s + "%").find(FriendInfoDB.class);
                            if (list != null && list.size() > 0) {
                                for (FriendInfoDB friendInfoDB : list) {
                                    GroupInfo.MembersDTO membersDTO = constructFromRosterElementDB(friendInfoDB);
                                    if (membersDTO != null) {
                                        establishGroupData.add(membersDTO);
                                    }
                                }
                                groupListAdapter.setListData(establishGroupData);
                                groupListAdapter.notifyDataSetChanged();
                            } else {
                                // With no hits only a toast appears, and the adapter keeps
                                // whatever list it already showed.
                                Toast.makeText(GroupMemberActivity.this, R.string.nosearch, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Stored before paging is reset, so that onScroll and appendDate treat
                            // further pages as search pages for this same text.
                            groupAlias = s;
                            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            // A new search starts again from page 1. spageSize stays at 1 until a
                            // full first page reports the real page count.
                            scurrentPage = 1;
                            spageSize = 1;
                            // The request runs on a plain thread. The response is parsed and the
                            // list updated inside runOnUiThread, because the adapter and views may
                            // only be touched there.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DataFromClient userInfoDFC = DataFromClient.n();
                                    DataFromServer si = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().
                                            sendObjToServer(userInfoDFC, true, 0, "/groupMembers/membersIgnoreExitedPage" +
                                                    "?groupId="
                                                    + gidForInit + "&page=" + scurrentPage +
                                                    "&count=" + slineSize + "&groupAlias=" + Uri.encode(groupAlias), false);
                                    // Only a body containing "code" is parsed. A null response or
                                    // any other body ends the search with nothing shown.
                                    if (si != null && si.getReturnValue() != null && si.getReturnValue().toString().contains("code")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                JSONObject rnObject = JSONObject.parseObject(si.getReturnValue().toString());
                                                String data = rnObject.getString("data");
                                                GroupMember response = new Gson().fromJson(data, GroupMember.class);
                                                String code = rnObject.getString("code");
                                                String message = rnObject.getString("msg");
                                                if (code.equals("200")) {
                                                    List<GroupMember.RecordsDTO> records = response.getRecords();
                                                    if (records != null && records.size() > 0) {
                                                        for (GroupMember.RecordsDTO recordsDTO : records) {
                                                            GroupInfo.MembersDTO data1 = new GroupInfo.MembersDTO();
                                                            data1.setUserId(recordsDTO.getUserId());
                                                            data1.setGroupAlias(recordsDTO.getGroupAlias());
                                                            data1.setUserAvatarFileName(recordsDTO.getUserAvatarFileName());
                                                            data1.setUserAccount(recordsDTO.getUserAccount());
                                                            data1.setGroupRole(recordsDTO.getGroupRole());
                                                            data1.setGroupId(recordsDTO.getGroupId());
                                                            establishGroupData.add(data1);
                                                        }
                                                        try {
                                                            // A first page shorter than 30 rows is the last one,
                                                            // so the footer goes. Otherwise the page and total
                                                            // counts are kept for onScroll: a response reporting
                                                            // 3 pages lets scrolling request pages 2 and 3 of
                                                            // this search.
                                                            if (establishGroupData.size() < slineSize) {
                                                                groupListView.removeFooterView(loadLayout);
                                                            } else {
                                                                spageSize = response.getPages();
                                                                sallRecorders = response.getTotal();
                                                            }
                                                            // The adapter now points at establishGroupData. From
                                                            // here on getSelectedItems and getSelectedCount see
                                                            // only the search rows, and getSelectedItemsSimple
                                                            // detects search mode by the shorter adapter list.
                                                            groupListAdapter.setListData(establishGroupData);
                                                            groupListAdapter.notifyDataSetChanged();
                                                        } catch (Exception e) {
                                                            Log.e(TAG, e.getMessage());
                                                        }
                                                    } else {
                                                        Toast.makeText(GroupMemberActivity.this, message, Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Toast.makeText(GroupMemberActivity.this, message, Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        });
                                    }
                                }
                            }).start();
                            return true;
                        }

                    }
                }
                // Other keyboard actions are not consumed, so the default editor handling still
                // runs.
                return false;
            }
        });
    }

    @Override
    protected void initListeners() {
        ToolKits.fastClickChecked(tv_queding, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVoice) {
                    // In create mode the click builds a default group name from the chosen names
                    // and submits once, with cjql guarding against repeats.
                    if (usedForForInit == USED_FOR_CREATE_GROUP) {
                        // cjql blocks a second submit while the create request is running. It is
                        // set back to true when the server answers a non-200 code, or 200 but no
                        // group can be parsed. After any other failure, further taps are ignored.
                        if (cjql) {
                            if (getSelectedItems().size() > 0) {
                                // The name is the local nickname followed by each selected alias,
                                // comma-separated, and anything over 20 characters is cut to 17
                                // plus an ellipsis character. For example,
                                // "Tom,Alexander,Benjamin" has 22 characters and becomes
                                // "Tom,Alexander,Ben" followed by the ellipsis.
                                GroupName = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserNickname();
                                for (int i = 0; i < getSelectedItems().size(); i++) {
                                    GroupName += "," + getSelectedItems().get(i).getGroupAlias();
                                }

                                if (GroupName.length() > 20) {
                                    GroupName = GroupName.substring(0, 17);
                                    GroupName += "\u2026";
                                } else {
                                    GroupName = GroupName.substring(0, GroupName.length());
                                }

                                cjql = false;
                                new SubmitCreateGroupAsyncTask().execute();
                            } else {
                                Toast.makeText(GroupMemberActivity.this, getString(R.string.creat_group_friends), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS) {
                            // Repeats the permission check made in initViews. The owner flag from
                            // the intent is enough on its own, even when the cached role says
                            // otherwise.
                            if (groupInfoByGid.getMyGroupRole() != null && (isGroupOwnerForInit || (groupInfoByGid.getMyGroupRole().equals("MANAGER") && groupInfoByGid.getPermission() != null && groupInfoByGid.getPermission().contains("2")) || groupInfoByGid.getMyGroupRole().equals("OWNER"))) {
                                if (getIntent().getBooleanExtra("__groupman__", false)) {
                                    // The owner chooses permissions in a popup first. A permitted
                                    // non-owner promotes the selection directly with an empty
                                    // permission string.
                                    if (groupInfoByGid.getMyGroupRole().equals("OWNER")) {
                                        // A blank member whose permission string is empty is
                                        // passed to the popup's permissionSelectAdapter.
                                        GroupInfo.MembersDTO membersDTO = new GroupInfo.MembersDTO();
                                        membersDTO.setPermission("");
                                        myPopupWindow(membersDTO);
                                    } else {
                                        qx = "";
                                        // Checks the visible list only. The worker thread below
                                        // reads selectData, which the last adapter refresh rebuilt
                                        // from the full list plus any search rows.
                                        if (getSelectedItems().size() > 0) {

                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ArrayList<String> ids = new ArrayList();
                                                    String gxr = null;
                                                    // gxr holds the first chosen alias and is used only
                                                    // to word the local system message.
                                                    for (GroupInfo.MembersDTO membersDTO : selectData) {
                                                        if (gxr == null) {
                                                            gxr = membersDTO.getGroupAlias();
                                                        }

                                                        ids.add(membersDTO.getUserId());
                                                    }

                                                    // The group id for the role change comes from the
                                                    // __gid__ extra, not from gidForInit.
                                                    String gid = getIntent().getStringExtra("__gid__");
                                                    CreatGroup creatGroup = new CreatGroup();
                                                    creatGroup.setUserIds(ids
                                                            .toArray(new String[ids.size()]));
                                                    creatGroup.setGroupId(gid);
                                                    creatGroup.setRole("MANAGER");
                                                    creatGroup.setPermission(qx);
                                                    creatGroup.setType(1);

                                                    DataFromClient userInfoDFC = DataFromClient.n().setNewData(new Gson().toJson(creatGroup));
                                                    DataFromServer si = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
                                                            .sendObjToServer(userInfoDFC, true, 0, "/groupMembers/changeRole", true);
                                                    if (si.getReturnValue() != null && si.getReturnValue().toString().contains("code")) {
                                                        JSONObject jsonObject = JSONObject.parseObject(si.getReturnValue().toString());
                                                        String code = jsonObject.getString("code");
                                                        String msgcontent = jsonObject.getString("msg");
                                                        if (code != null && code.equals("200")) {
                                                            // Records the granted permissions on the selected
                                                            // objects themselves, so the "groupman" result
                                                            // carries them.
                                                            for (GroupInfo.MembersDTO membersDTO : selectData) {
                                                                membersDTO.setPermission(qx);
                                                            }
                                                            // A fresh message fingerprint, used as the id of the
                                                            // system message added locally below.
                                                            String fp = Protocal.genFingerPrint();

                                                            if (groupInfoByGid != null) {
                                                                String s;
                                                                // With more than one member the message names only
                                                                // the first. For example, three chosen members with
                                                                // the first named Amy gives "Amy and so on 3 people
                                                                // has been added as a group administrator" in
                                                                // English.
                                                                if (ids.size() > 1) {
                                                                    if (TimeToolKitLocal.isChineseLanguage()) {
                                                                        s = gxr + "等人被添加为管理员";
                                                                    } else {
                                                                        s = gxr + " and so on " + ids.size() + " people has been added as a group " + "administrator";
                                                                    }
                                                                } else {
                                                                    if (TimeToolKitLocal.isChineseLanguage()) {
                                                                        s = gxr + "被添加为管理员";
                                                                    } else {
                                                                        s = gxr + " has been added as a group " + "administrator";
                                                                    }
                                                                }
                                                                MsgBody4Group gse = MsgBody4Group.constructGroupSystenMsgBody(groupInfoByGid.getId(), s);
                                                                // The chat message store is updated on the UI
                                                                // thread, while the result is set and the activity
                                                                // finished from the worker thread.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        GChatDataHelper.addChatMessageData_incoming(GroupMemberActivity.this, groupInfoByGid.getId(), groupInfoByGid.getGroupName(), gse, 0L, true, true, fp, "", null, 1, null, false, 0, null);
                                                                    }
                                                                });
                                                            }

                                                            Intent intent2 = new Intent();
                                                            // 返回当前选中的管理员数据
                                                            intent2.putExtra("groupman", selectData);
                                                            setResult(RESULT_OK, intent2);
                                                            finish();
                                                        } else {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(GroupMemberActivity.this, msgcontent, Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }).start();

                                        } else {
                                            Toast.makeText(GroupMemberActivity.this, getString(R.string.select_group_management), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    // Delete path. The ids come from getSelectedItemsSimple, which
                                    // also counts members chosen before a search narrowed the
                                    // list.
                                    ArrayList<String> selectedItemIds = getSelectedItemsSimple();

                                    if (selectedItemIds != null && selectedItemIds.size() > 0) {
                                        new OperationsAsyncTask().execute(OperationsAsyncTask.ACTION_CONST_DELETE_FROM_GROUP, selectedItemIds);
                                    }
                                }
                            }
                        } else {
                            if (usedForForInit == USED_FOR_INVITE_MEMBERS) {
                                if (getSelectedItems().size() > 0) {
                                    // Invite path. Friends chosen from the full list and from
                                    // search results are both sent as ids.
                                    new OperationsAsyncTask().execute(OperationsAsyncTask.ACTION_CONST_INVITE_TO_GROUP, getSelectedItemsSimple());
                                }
                            } else if (usedForForInit == USED_FOR_TRANSFER) {
                                if (getSelectedItems().size() > 0) {
                                    // Transfer passes no id list. The task reads the single chosen
                                    // member itself through getSingleSelectedUser.
                                    new OperationsAsyncTask().execute(OperationsAsyncTask.ACTION_CONST_TRANSFER_GROUP_OWER);
                                }
                            } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO) {
                                ArrayList<String> selectedItemIds = getSelectedItemsSimple();

                                if (selectedItemIds != null && selectedItemIds.size() > 0) {
                                    new OperationsAsyncTask().execute(OperationsAsyncTask.ACTION_CONST_TABOO_TO_GROUP, selectedItemIds);
                                }
                            } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET) {
                                ArrayList<String> selectedItemIds = getSelectedItemsSimple();

                                if (selectedItemIds != null && selectedItemIds.size() > 0) {
                                    // The red-packet target is the first selected row of the
                                    // visible list. It goes back under "data" with the result code
                                    // 1007 instead of RESULT_OK.
                                    GroupInfo.MembersDTO membersDTO = getSingleSelectedUser();

                                    Intent intent2 = new Intent();
                                    intent2.putExtra("data", membersDTO);
                                    setResult(1007, intent2);
                                    finish();
                                }
                            }
                        }
                    }
                } else {
                    // The application's getQlsx map holds a flag per group id. A call is started
                    // or joined only when that group has no entry or its entry is false; when the
                    // entry is true the tap does nothing.
                    if (MyApplication.getInstances().getQlsx().get(gidForInit) == null) {
                        doRealtimeVoiceChat(getSelectedItemsSimple());
                    } else if (MyApplication.getInstances().getQlsx().get(gidForInit) != null && !(Boolean) MyApplication.getInstances().getQlsx().get(gidForInit)) {
                        doRealtimeVoiceChat(getSelectedItemsSimple());
                    }
                }

            }
        });
    }

    /**
     * Scans the adapter's current list, which is the search results while a search is shown. It
     * returns the first selected row, or null when none is selected.
     */
    private GroupInfo.MembersDTO getSingleSelectedUser() {
        GroupInfo.MembersDTO membersDTO = null;
        for (GroupInfo.MembersDTO mp : groupListAdapter.getListData()) {
            if (mp.isSelected()) {
                membersDTO = mp;
                break;
            }
        }
        return membersDTO;
    }

    /**
     * Rebuilds selectData and membersList, and returns the chosen user ids, with the full list as
     * the base. Each selected row there is added once per user id. Side effects on selectData and
     * membersList happen on every call, and notifyDataSetChanged makes such a call on every
     * refresh.
     */
    private ArrayList<String> getSelectedItemsSimple() {
        ArrayList<String> selectedItemIds = new ArrayList<String>();
        membersList = new ArrayList<>();
        selectData = new ArrayList<>();
        for (GroupInfo.MembersDTO mp : staticListData) {
            if (mp.isSelected()) {
                boolean b = true;
                for (GroupInfo.MembersDTO mp1 : selectData) {
                    if (mp1.getUserId().equals(mp.getUserId())) {
                        b = false;
                    }
                }
                if (b) {
                    selectData.add(mp);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("userId", mp.getUserId());
                map.put("userAvatarFileName", mp.getUserAvatarFileName());
                map.put("groupAlias", mp.getGroupAlias());
                membersList.add(map);
                selectedItemIds.add(mp.getUserId());
            }
        }
        // A shorter adapter list means search results are shown. Their rows are separate objects,
        // so their flags must be merged: selected rows are added without duplicates and unselected
        // rows are removed from selectData.
        if (groupListAdapter.getListData().size() < staticListData.size()) {
            int removeIndex = -1;
            for (GroupInfo.MembersDTO mp : groupListAdapter.getListData()) {
                if (mp.isSelected()) {
                    boolean b = true;
                    for (GroupInfo.MembersDTO mp1 : selectData) {
                        if (mp1.getUserId().equals(mp.getUserId())) {
                            b = false;
                        }
                    }
                    if (b) {
                        selectData.add(mp);
                    }
                    if (!selectedItemIds.contains(mp.getUserId())) {
                        selectedItemIds.add(mp.getUserId());
                    }
                } else {  //没有选中的时候
                    // Finds the last entry in selectData with this user id, so a member deselected
                    // in the search results is dropped even though the full-list copy still
                    // carries the old flag.
                    removeIndex = -1;
                    for (int i = 0; i < selectData.size(); i++) {
                        //判断当前选中的数据中是否有包含当前非选中值
                        if (selectData.get(i).getUserId().equals(mp.getUserId())) {
                            removeIndex = i;
                        }
                    }
                    if (removeIndex >= 0 && removeIndex < selectData.size()) {
                        selectData.remove(removeIndex);
                    }
                }
            }

            // Copies the search flags onto the matching full-list rows by user id. For example,
            // with A selected in the full list and B ticked in a search, the result is ids [A, B]
            // and the full-list B is marked selected too. membersList is not extended with search
            // rows.
            for (GroupInfo.MembersDTO mp : staticListData) {
                for (GroupInfo.MembersDTO mp1 : groupListAdapter.getListData()) {
                    if (mp.getUserId().equals(mp1.getUserId())) {
                        mp.setSelected(mp1.isSelected());
                    }
                }
            }
        }
        return selectedItemIds;
    }

    /**
     * Collects selected rows of the adapter's current list only, so during a search it sees only
     * the visible results.
     */
    private ArrayList<GroupInfo.MembersDTO> getSelectedItems() {
        ArrayList<GroupInfo.MembersDTO> selectedItems = new ArrayList<GroupInfo.MembersDTO>();

        for (GroupInfo.MembersDTO mp : groupListAdapter.getListData()) {
            if (mp.isSelected())
                selectedItems.add(mp);
        }

        return selectedItems;
    }

    /**
     * Counts selected rows in the adapter's current list. The count drives the confirm state in
     * setOkButtonForSelected and the eight-person limit for calls.
     */
    public int getSelectedCount() {
        int ret = 0;
        for (GroupInfo.MembersDTO mp : groupListAdapter.getListData()) {
            if (mp.isSelected()) {
                ret++;
            }
        }
        return ret;
    }

    private void _resetOkButton() {
    }

    /**
     * Enabling restyles the hidden title bar button. Disabling calls _resetOkButton, whose body is
     * empty, so the button keeps its last style.
     */
    private void _setOkButtonEnable(boolean enable) {
        if (enable) {
            btnOK.setBackgroundResource(R.drawable.common_btn_red_2018);
            btnOK.setTextColor(getResources().getColor(R.color.white));
            btnOK.setEnabled(true);
        } else {
            _resetOkButton();
        }
    }

    /**
     * Handles a tap on a face in the chosen-member strip: the member at that position is dropped
     * from selectData and unselected in both the full list and the visible list.
     */
    private GroupRenYuanAdapter.OnItemClickListener onItemClickListener = new GroupRenYuanAdapter.OnItemClickListener() {
        @Override
        public void onClick(int position) {
            GroupInfo.MembersDTO mp = selectData.get(position);
            selectData.get(position).setSelected(false);
            selectData.remove(position);
            for (GroupInfo.MembersDTO mp1 : staticListData) {
                if (mp1.getUserId().equals(mp.getUserId())) {
                    mp1.setSelected(false);
                }
            }
            for (GroupInfo.MembersDTO mp1 : groupListAdapter.getListData()) {
                if (mp1.getUserId().equals(mp.getUserId())) {
                    mp1.setSelected(false);
                }
            }
            if (selectData.size() > 0) {
                rl_groupmembers1.setVisibility(View.VISIBLE);
                rl_groupmembers.setVisibility(View.GONE);
                groupRenYuanAdapter.notifyDataSetChanged();
                // A search shown at the time stays on screen; otherwise the adapter is pointed
                // back at the full list before it is redrawn.
                if (groupListAdapter.getListData().size() < staticListData.size()) {
                    groupListAdapter.notifyDataSetChanged();
                } else {
                    groupListAdapter.setListData(staticListData);
                    groupListAdapter.notifyDataSetChanged();
                }
            } else {
                // With nothing left the strip hides and tv_queding stops responding. The notify
                // below still runs the usual recomputation.
                rl_groupmembers1.setVisibility(View.GONE);
                rl_groupmembers.setVisibility(View.VISIBLE);
                tv_queding.setClickable(false);
                tv_queding.setTextColor(getResources().getColor(R.color.inputcgray));
                ry_cyth1.setVisibility(View.GONE);
                groupListAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Called from every adapter refresh. It rebuilds selectData first, switches the header between
     * the two layouts by whether anything is chosen, and then sets tv_queding from the count of
     * selected rows in the visible list.
     */
    private void setOkButtonForSelected(int seletedCount) {
        getSelectedItemsSimple();
        if (selectData.size() > 0) {
            rl_groupmembers1.setVisibility(View.VISIBLE);
            rl_groupmembers.setVisibility(View.GONE);
        } else {
            rl_groupmembers1.setVisibility(View.GONE);
            rl_groupmembers.setVisibility(View.VISIBLE);
        }
        // A new strip adapter is built over selectData on each refresh, because
        // getSelectedItemsSimple has just replaced that list object.
        if (seletedCount > 0) {
            tv_queding.setClickable(true);
            tv_queding.setTextColor(getResources().getColor(R.color.inputerrorb));
            ry_cyth1.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ry_cyth1.setLayoutManager(layoutManager);
            groupRenYuanAdapter = new GroupRenYuanAdapter(this, onItemClickListener, selectData, false, 1);
            ry_cyth1.setAdapter(groupRenYuanAdapter);

            _setOkButtonEnable(true);
        } else {
            // When the visible list has no selection but members chosen earlier remain in
            // selectData, for example hidden by a search, the strip is rebuilt and tv_queding's
            // clickable state is left as it was.
            if (selectData.size() == 0) {
                tv_queding.setClickable(false);
                tv_queding.setTextColor(getResources().getColor(R.color.inputerrorbs));
                ry_cyth1.setVisibility(View.GONE);
            } else {
                groupRenYuanAdapter = new GroupRenYuanAdapter(this, onItemClickListener, selectData, false, 1);
                ry_cyth1.setAdapter(groupRenYuanAdapter);
            }

            _setOkButtonEnable(false);
        }
    }

    @Override
    protected DataFromServer queryData(String... params) {
        DataFromServer rn = new DataFromServer();

        if (usedForForInit == USED_FOR_CREATE_GROUP) {
            rn.setSuccess(true);

            ArrayList<GroupInfo.MembersDTO> mls = new ArrayList<GroupInfo.MembersDTO>();

            // Each friend becomes an unselected MembersDTO, and refreshToView receives this list
            // as it is.
            ArrayListObservable<FriendInfo> ds = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getRosterData(this, false);
            if (ds != null && ds.getDataList().size() > 0) {
                GroupInfo.MembersDTO mp = null;
                for (FriendInfo re : ds.getDataList()) {
                    mp = constructFromRosterElement(re);
                    if (mp != null) {
                        mls.add(mp);
                    }
                }
            }
            rn.setReturnValue(mls);
        } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS) {
            rn = HttpRestHelper.submitGetGroupMembersListFromServer(gidForInit);
        } else if (usedForForInit == USED_FOR_INVITE_MEMBERS) {
            rn = HttpRestHelper.submitgetFriendIdsNotExistGroupServer(gidForInit);
        } else if (usedForForInit == USED_FOR_TRANSFER) {
            rn = HttpRestHelper.submitGetGroupMembersListFromServer(gidForInit);
        } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO) {
            rn = HttpRestHelper.submitGetGroupMembersListFromServer(gidForInit);
        } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET) {
            rn = HttpRestHelper.submitGetGroupMembersListFromServer(gidForInit);
        }

        return rn;
    }

    @Override
    protected void refreshToView(Object object) {
        if (usedForForInit == USED_FOR_CREATE_GROUP) {
            ArrayList<GroupInfo.MembersDTO> ds = (ArrayList<GroupInfo.MembersDTO>) object;
            staticListData = ds;
        } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS || usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO || usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET) {
            if (object != null) {
                JSONObject jsonObject = JSONObject.parseObject(((StringBuilder) object).toString());
                String data = jsonObject.getString("data");
                String code = jsonObject.getString("code");
                if (code.equals("200")) {
                    ArrayList<GroupInfo.MembersDTO> ml = HttpRestHelper.parseGetGroupMembersListFromServer(data);
                    staticListData = ml;
                    // In manager-picking mode, existing managers and the owner are taken out of
                    // the list, so only plain members can be promoted.
                    if (getIntent().getBooleanExtra("__groupman__", false)) {
                        ArrayList<GroupInfo.MembersDTO> mp = new ArrayList<>();
                        for (GroupInfo.MembersDTO membersDTO : staticListData) {
                            if (membersDTO.getGroupRole().equals("MANAGER") || membersDTO.getGroupRole().equals("OWNER")) {
                                mp.add(membersDTO);
                            }
                        }
                        if (mp.size() > 0) {
                            staticListData.removeAll(mp);
                        }
                    }
                }
            }
        } else if (usedForForInit == USED_FOR_INVITE_MEMBERS) {
            ArrayList<GroupInfo.MembersDTO> mls = new ArrayList<GroupInfo.MembersDTO>();
            if (object != null) {
                JSONObject jsonObject = JSONObject.parseObject(((StringBuilder) object).toString());
                String data = jsonObject.getString("data");
                String code = jsonObject.getString("code");
                if (code.equals("200")) {
                    // The server returns user ids only. Each id is matched against the cached
                    // roster, and only friends found there become rows, so an id missing from the
                    // roster is dropped.
                    List<String> friendIdsNotExistGroup = (List<String>) JSONArray.parse(data);
                    GroupInfo.MembersDTO mp = null;
                    final ArrayListObservable<FriendInfo> ds = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getRosterData(this, false);
                    if (friendIdsNotExistGroup != null && friendIdsNotExistGroup.size() > 0) {
                        for (String uid : friendIdsNotExistGroup) {
                            Log.i(TAG, uid + "AAA");
                            for (FriendInfo re : ds.getDataList()) {
                                Log.i(TAG, re.getId() + "BBB");
                                if (re.getId().equals(uid)) {
                                    Log.d(TAG, "");
                                    mp = constructFromRosterElement(re);
                                    if (mp != null) {
                                        mls.add(mp);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            staticListData = mls;
        } else if (usedForForInit == USED_FOR_TRANSFER) {
            // Transfer lists every member except the local user, found by id and removed, so the
            // owner cannot pick themself.
            RosterElementEntity1 localUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
            if (localUserInfo != null) {
                if (object != null) {
                    JSONObject jsonObject = JSONObject.parseObject(((StringBuilder) object).toString());
                    String data = jsonObject.getString("data");
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        ArrayList<GroupInfo.MembersDTO> ml = HttpRestHelper.parseGetGroupMembersListFromServer(data);
                        if (ml.size() > 0) {
                            int roster = -1;
                            for (int i = 0; i < ml.size(); i++) {
                                if (localUserInfo.getId().equals(ml.get(i).getUserId())) {
                                    roster = i;
                                    break;
                                }
                            }
                            if (roster != -1) {
                                ml.remove(roster);
                            }
                            staticListData = ml;
                        }
                    }
                }
            }
        }
        // While a call is running, every member already in the app's per-group call list, other
        // than the local user, is marked sfyq. This blocks toggling them and draws them checked
        // while pause is still true.
        if (isVoiceJiaRu) {
            List<Map<String, Object>> maps = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(gidForInit);
            for (GroupInfo.MembersDTO m : staticListData) {
                for (Map<String, Object> map : maps) {
                    if (!map.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                        if ((m.getUserId().equals(map.get("userId")))) {
                            m.setSfyq(true);
                        }
                    }
                }
            }
        }
        if (staticListData != null) {
            // A first load shorter than 30 rows leaves nothing to page, so the footer goes.
            if (staticListData.size() < lineSize) {
                groupListView.removeFooterView(loadLayout);
            }
            groupListAdapter.setListData(staticListData);
            groupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a roster friend to a member row: the nickname becomes the alias, the face URL becomes
     * the avatar, the current group id is attached, and the row starts unselected. A null friend
     * gives null, and callers skip it.
     */
    private GroupInfo.MembersDTO constructFromRosterElement(FriendInfo re) {
        if (re != null) {
            GroupInfo.MembersDTO mp = new GroupInfo.MembersDTO();

            mp.setGroupId(this.gidForInit);
            mp.setUserId(re.getId());
            mp.setUserAccount(re.getUserAccount());
            mp.setGroupAlias(re.getUserNickname());
            mp.setSelected(false);
            mp.setUserAvatarFileName(re.getUserFaceUrl());

            return mp;
        } else {
            return null;
        }
    }

    /**
     * Same mapping for a local LitePal friend row, whose id is read through getIdStr.
     */
    private GroupInfo.MembersDTO constructFromRosterElementDB(FriendInfoDB re) {
        if (re != null) {
            GroupInfo.MembersDTO mp = new GroupInfo.MembersDTO();

            mp.setGroupId(this.gidForInit);
            mp.setUserId(re.getIdStr());
            mp.setUserAccount(re.getUserAccount());
            mp.setGroupAlias(re.getUserNickname());
            mp.setSelected(false);
            mp.setUserAvatarFileName(re.getUserFaceUrl());

            return mp;
        } else {
            return null;
        }
    }

    /**
     * Starts a new group call or adds people to a running one. It sets the app-wide group-chat
     * flag first, then branches on whether a call is already running.
     */
    private void doRealtimeVoiceChat(ArrayList<String> selectedItemIds) {
        MyApplication.getInstances().setGroupchat(true);
        if (isVoiceJiaRu) {
            // 通话进行中，邀请新成员加入
            List<Map<String, Object>> maps = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(gidForInit);
            List<String> inviteIds = new ArrayList<>();
            List<Integer> removeIndexes = new ArrayList<>();
            // Selected members not yet marked in the call, but already present in maps, are
            // removed from the list before invites are sent, so nobody is invited twice.
            for (int i = 0; i < staticListData.size(); i++) {
                if (staticListData.get(i).isSelected() && !staticListData.get(i).isSfyq()) {
                    for (int j = 0; j < maps.size(); j++) {
                        if (staticListData.get(i).getUserId().equals(maps.get(j).get("userId"))) {
                            removeIndexes.add(i);
                        }
                    }
                }
            }
            if (removeIndexes.size() > 0) {
                // Removes from the highest index down so the earlier indexes stay valid. For
                // example, indexes [1, 4] remove row 4, then row 1. intValue() picks
                // List.remove(int) rather than remove(Object).
                for (int k = removeIndexes.size() - 1; k >= 0; k--) {
                    staticListData.remove(removeIndexes.get(k).intValue());
                }
            }
            // Each remaining new selection is appended to the shared participant list and to the
            // ids sent with the invite.
            for (int i = 0; i < staticListData.size(); i++) {
                if (staticListData.get(i).isSelected() && !staticListData.get(i).isSfyq()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("userId", staticListData.get(i).getUserId());
                    map.put("userAvatarFileName", staticListData.get(i).getUserAvatarFileName());
                    map.put("groupAlias", staticListData.get(i).getGroupAlias());
                    maps.add(map);
                    inviteIds.add(staticListData.get(i).getUserId());
                }
            }
            MyWebSocket.sendInvite(MyApplication.getInstances().getRoomId(), MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), inviteIds, true);
            // Refreshes the running call screen through its static fragment, when one exists, so
            // it can show the local video track again.
            if (CallMultiActivity.fragmentMeeting != null) {
                CallMultiActivity.fragmentMeeting.didCreateLocalVideoTrack();
            }
            finish();
        } else {
            // 发起新的群通话
            RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
            GroupInfo.MembersDTO myself = null;
            // Finds the local user's own row and marks every selected row as in the call.
            for (GroupInfo.MembersDTO mp : staticListData) {
                if (mp.getUserId().equals(localUserInfo.getId())) {
                    myself = mp;
                }
                if (mp.isSelected() && !mp.isSfyq()) {
                    mp.setSfyq(true);
                }
            }
            String userIds = "";
            // Prepends each id with a comma. For example, ids [a, b, c] give "c,b,a,", stored on
            // the application.
            for (String id : selectedItemIds) {
                userIds = id + "," + userIds;
            }
            MyApplication.getInstances().setUserIds(userIds);
            if (myself == null) {
                myself = new GroupInfo.MembersDTO();
                myself.setGroupAlias(localUserInfo.getUserNickname());
                myself.setGroupId(staticListData.get(0).getGroupId());
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("userId", localUserInfo.getId());
            map.put("userAvatarFileName", localUserInfo.getUserFaceUrl());
            map.put("groupAlias", myself.getGroupAlias());
            MyApplication.getInstances().setGroupId(myself.getGroupId());
            // membersList comes from the latest getSelectedItemsSimple. Adding the local user here
            // makes the stored participant list include the caller before the call screen opens.
            membersList.add(map);
            MyApplication.getInstances().getGrouprtc().put(gidForInit, membersList);
            CallMultiActivity.openActivity(this, myself.getGroupId(), true, membersList, "", "", false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstItem = firstVisibleItem;
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            View lastChild = groupListView.getChildAt(groupListView.getChildCount() - 1);
            if (lastChild != null && lastChild.getBottom() == groupListView.getHeight()) {
                Log.e(TAG, "已经滚动到最底部了");
                if (groupAlias != null && groupAlias.length() > 0) {
                    // 搜索结果分页
                    if (scurrentPage <= spageSize) {
                        // The counter is raised before the request, so the first scroll asks for
                        // page 2. With pageSize 3, pages 2, 3 and 4 can be requested before
                        // currentPage passes pageSize.
                        scurrentPage++;
                        appendDate(scurrentPage, slineSize);
                    }
                } else {
                    if (currentPage <= pageSize) {
                        currentPage++;
                        appendDate(currentPage, lineSize);
                    }
                }
            } else {
                Log.e(TAG, "还没到底部");
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Fetches one page on a worker thread and converts its rows there. The active list is changed
     * only inside runOnUiThread: establishGroupData while searching, staticListData otherwise.
     */
    private void appendDate(int page, int count) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataFromClient userInfoDFC = DataFromClient.n();
                DataFromServer si = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
                        .sendObjToServer(userInfoDFC, true, 0, "/groupMembers/membersIgnoreExitedPage" +
                                "?groupId=" + gidForInit + "&page=" + page + "&count=" + count
                                + "&groupAlias=" + Uri.encode(groupAlias), false);
                if (si != null && si.getReturnValue() != null && si.getReturnValue().toString().contains("code")) {
                    JSONObject rnObject = JSONObject.parseObject(si.getReturnValue().toString());
                    if (rnObject.getString("code").equals("200") && rnObject.getString("data") != null) {
                        String data = rnObject.getString("data");
                        GroupMember response = new Gson().fromJson(data, GroupMember.class);
                        int total = groupListAdapter.getCount() + response.getRecords().size();
                        ArrayList<GroupInfo.MembersDTO> newData = new ArrayList<>();
                        Log.e(TAG, allRecorders + ":" + total);
                        List<GroupMember.RecordsDTO> records = response.getRecords();
                        if (groupAlias != null && groupAlias.length() > 0) {
                            for (GroupMember.RecordsDTO recordsDTO : records) {
                                GroupInfo.MembersDTO data1 = new GroupInfo.MembersDTO();
                                data1.setUserId(recordsDTO.getUserId());
                                data1.setGroupAlias(recordsDTO.getGroupAlias());
                                data1.setUserAvatarFileName(recordsDTO.getUserAvatarFileName());
                                data1.setUserAccount(recordsDTO.getUserAccount());
                                data1.setGroupRole(recordsDTO.getGroupRole());
                                data1.setGroupId(recordsDTO.getGroupId());
                                newData.add(data1);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (records.size() < slineSize) {
                                        groupListView.removeFooterView(loadLayout);
                                    }
                                    // Appends to the search list, which the adapter is showing,
                                    // then scrolls to the first new row. For example, 30 old rows
                                    // plus 30 new ones selects position 30.
                                    establishGroupData.addAll(newData);
                                    groupListAdapter.notifyDataSetChanged();
                                    groupListView.setSelection(establishGroupData.size() - records.size());
                                }
                            });
                        } else {
                            for (GroupMember.RecordsDTO recordsDTO : records) {
                                GroupInfo.MembersDTO data1 = new GroupInfo.MembersDTO();
                                data1.setUserId(recordsDTO.getUserId());
                                data1.setGroupAlias(recordsDTO.getGroupAlias());
                                data1.setUserAvatarFileName(recordsDTO.getUserAvatarFileName());
                                data1.setUserAccount(recordsDTO.getUserAccount());
                                data1.setGroupRole(recordsDTO.getGroupRole());
                                data1.setGroupId(recordsDTO.getGroupId());
                                newData.add(data1);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // In the friend modes the whole list was loaded at once, so a
                                    // page from the member endpoint is discarded and only the
                                    // footer is removed.
                                    if (usedForForInit == USED_FOR_CREATE_GROUP || usedForForInit == USED_FOR_INVITE_MEMBERS) {
                                        groupListView.removeFooterView(loadLayout);
                                        return;
                                    }
                                    if (records.size() < lineSize) {
                                        groupListView.removeFooterView(loadLayout);
                                    }
                                    staticListData.addAll(newData);
                                    groupListAdapter.notifyDataSetChanged();
                                    groupListView.setSelection(staticListData.size() - records.size());
                                }
                            });
                        }
                    } else {
                        // A non-200 code or missing data ends paging for this list by removing the
                        // footer.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                groupListView.removeFooterView(loadLayout);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Opens the bottom sheet in which the owner picks permissions for the members to be promoted.
     * Confirming sends the same MANAGER role change as the confirm button, but with the chosen
     * permissions.
     */
    private void myPopupWindow(GroupInfo.MembersDTO membersDTO) {
        List<jurisdiction> jurisdictionList = new ArrayList<>();
        View view = LayoutInflater.from(this).inflate(R.layout.groupchat_manager_list, null);
        RecyclerView ryPermissions = (RecyclerView) view.findViewById(R.id.ry_permissions);
        ((Button) view.findViewById(R.id.bt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拼接选中的权限
                qx = "";
                // Each checked item's value is followed by a comma. For example, checked values x
                // and z give "x,z,", and with nothing checked qx stays empty.
                for (jurisdiction item : jurisdictionList) {
                    if (item.isSelect()) {
                        qx = qx + item.getJurisdiction() + ",";
                    }
                }
                if (getSelectedItems().size() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> ids = new ArrayList<>();
                            String gxr = null;
                            for (GroupInfo.MembersDTO mp : selectData) {
                                if (gxr == null) {
                                    gxr = mp.getGroupAlias();
                                }

                                ids.add(mp.getUserId());
                            }

                            String gid = getIntent().getStringExtra("__gid__");
                            CreatGroup creatGroup = new CreatGroup();
                            creatGroup.setUserIds(ids.toArray(new String[ids.size()]));
                            creatGroup.setGroupId(gid);
                            creatGroup.setRole("MANAGER");
                            creatGroup.setPermission(qx);
                            creatGroup.setType(1);

                            DataFromClient userInfoDFC = DataFromClient.n().setNewData(new Gson().toJson(creatGroup));
                            DataFromServer si = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
                                    .sendObjToServer(userInfoDFC, true, 0, "/groupMembers/changeRole", true);
                            if (si.getReturnValue() != null && si.getReturnValue().toString().contains("code")) {
                                JSONObject jsonObject = JSONObject.parseObject(si.getReturnValue().toString());
                                String code = jsonObject.getString("code");
                                String msgcontent = jsonObject.getString("msg");
                                if (code != null && code.equals("200")) {
                                    for (GroupInfo.MembersDTO mp : selectData) {
                                        mp.setPermission(qx);
                                    }
                                    String fp = Protocal.genFingerPrint();

                                    if (groupInfoByGid != null) {
                                        String s;
                                        if (ids.size() > 1) {
                                            if (TimeToolKitLocal.isChineseLanguage()) {
                                                s = gxr + "等人被添加为管理员";
                                            } else {
                                                s = gxr + " and so on " + ids.size() + " people has been added as a group " + "administrator";
                                            }
                                        } else {
                                            if (TimeToolKitLocal.isChineseLanguage()) {
                                                s = gxr + "被添加为管理员";
                                            } else {
                                                s = gxr + " has been added as a group " + "administrator";
                                            }
                                        }
                                        MsgBody4Group gse = MsgBody4Group.constructGroupSystenMsgBody(groupInfoByGid.getId(), s);
                                        // On success the toast, dismissing the popup and adding
                                        // the system message run together on the UI thread. The
                                        // result is then set and the activity finished from the
                                        // worker.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(GroupMemberActivity.this, msgcontent, Toast.LENGTH_LONG).show();
                                                popupWindow.dismiss();
                                                GChatDataHelper.addChatMessageData_incoming(GroupMemberActivity.this, groupInfoByGid.getId(), groupInfoByGid.getGroupName(), gse, 0L, true, true, fp, "", null, 1, null, false, 0, null);
                                            }
                                        });
                                    }

                                    Intent intent = new Intent();
                                    // 返回当前选中的管理员数据
                                    intent.putExtra("groupman", selectData);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(GroupMemberActivity.this, msgcontent, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(GroupMemberActivity.this, getString(R.string.select_group_management), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The items are built from the app's cached permission list after the click handler is
        // attached. The handler reads jurisdictionList only when tapped, so it sees them.
        for (listForFront.DataBean bean : MyApplication.getInstances().getDataBeanList()) {
            jurisdiction item = new jurisdiction();
            item.setDescribe(bean.getName());
            item.setJurisdiction(bean.getValue());
            jurisdictionList.add(item);
        }
        permissionSelectAdapter adapter = new permissionSelectAdapter(this, jurisdictionList, membersDTO);
        // Permission items are laid out three per row.
        ryPermissions.setLayoutManager(new GridLayoutManager(this, 3));
        ryPermissions.setAdapter(adapter);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable drawable = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(ll_member, Gravity.BOTTOM, 0, 0);
        // A tap on the sheet's own root view closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Runs one server action for the selection. params[0] is the action code, and params[1] is the
     * id list for delete, invite and mute; transfer passes only the code.
     */
    protected class OperationsAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {
        public static final int ACTION_CONST_DELETE_FROM_GROUP = 1;
        public static final int ACTION_CONST_INVITE_TO_GROUP = 2;
        /**
         * The constants are chained, so transfer is 3 and mute is 4.
         */
        public static final int ACTION_CONST_TRANSFER_GROUP_OWER = ACTION_CONST_INVITE_TO_GROUP + 1;
        public static final int ACTION_CONST_TABOO_TO_GROUP = ACTION_CONST_TRANSFER_GROUP_OWER + 1;

        private int sysActionConst = 0;
        private Object[] params = null;
        private RosterElementEntity1 localUser = null;

        public OperationsAsyncTask() {
            super(GroupMemberActivity.this, GroupMemberActivity.this.$$(R.string.general_submitting));
            localUser = MyApplication.getInstance(GroupMemberActivity.this).getIMClientManager().getLocalUserInfo();
        }

        @Override
        protected DataFromServer doInBackground(Object... arg0) {
            DataFromServer rn = null;

            // Kept so activityFinish can count the ids that were sent.
            params = arg0;

            sysActionConst = ((Integer) params[0]).intValue();

            if (sysActionConst == ACTION_CONST_DELETE_FROM_GROUP) {
                // Without a local user no request is made, and the unsuccessful placeholder below
                // is returned.
                if (localUser != null)
                    rn = HttpRestHelper.submitDeleteOrQuitGroupToServer(localUser.getUserId(), GroupsProvider.getMyNickNameInGroupEx(context, gidForInit), gidForInit, (ArrayList<String>) params[1], true);
            } else if (sysActionConst == ACTION_CONST_INVITE_TO_GROUP) {
                if (localUser != null)
                    rn = HttpRestHelper.submitInviteToGroupToServer(localUser.getUserId(), GroupsProvider.getMyNickNameInGroupEx(context, gidForInit), gidForInit, (ArrayList<String>) params[1]);
            } else if (sysActionConst == ACTION_CONST_TRANSFER_GROUP_OWER) {
                GroupInfo.MembersDTO gme = getSingleSelectedUser();
                GroupInfo ge = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);

                Log.i(TAG, "【转让群主-DEBUG-A】gme=" + gme + ", ge=" + ge + ", GroupsProvider.sie=" + MyApplication.getInstance(context).getIMClientManager().getGroupsProvider
                        ().size());

                // Transfer needs one chosen member and the cached group. The new owner's display
                // name comes from the member's group alias.
                if (gme != null && ge != null) {
                    Log.e(TAG, "【转让群主-DEBUG-B】HTTP请求已经提交了！！！");
                    rn = HttpRestHelper.submitTransferGroupToServer(localUser.getUserId()
                            , gme.getUserId(), GroupsProvider.getMickNameInGroup(gme.getGroupAlias(), gme.getGroupAlias()), gidForInit);
                }
            } else if (sysActionConst == ACTION_CONST_TABOO_TO_GROUP) {
                if (localUser != null)
                    rn = HttpRestHelper.submitbanOrReleaseToServer(false, gidForInit, "DISABLED", (ArrayList<String>) params[1]);
            }

            // Any branch that made no request gets an unsuccessful result instead of null.
            if (rn == null) {
                rn = new DataFromServer();
                rn.setSuccess(false);
            }

            return rn;
        }

        @Override
        protected void onPostExecuteImpl(Object t) {
            // The result is read as a JSON string. Only a "code" of "200" closes the screen with a
            // result; any other code leaves it open with the server's message.
            String data = (String) t;
            JSONObject jsonObject = JSONObject.parseObject(data);
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            if ("200".equals(code)) {
                Toast.makeText(GroupMemberActivity.this, msg, Toast.LENGTH_LONG).show();
                this.activityFinish();
            } else {
                Toast.makeText(GroupMemberActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }

        private void activityFinish() {
            // GroupInfoActivity reads the new member count (1007/1008) or the group (1009) from the result.
            int n = params.length > 1 && params[1] instanceof ArrayList ? ((ArrayList) params[1]).size() : 0;
            GroupInfo group = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
            // after a transfer the group is the chosen member's
            if (sysActionConst == ACTION_CONST_TRANSFER_GROUP_OWER && group != null) {
                group.setGroupOwnerUid(getSingleSelectedUser().getUserId());
                group.setGroupOwnerName(getSingleSelectedUser().getGroupAlias());
            }
            Intent result = new Intent().putExtra("__updatedGroupInfo__", group);
            if (sysActionConst == ACTION_CONST_DELETE_FROM_GROUP || sysActionConst == ACTION_CONST_INVITE_TO_GROUP)
                result.putExtra("__currentGroupMemberCount__", String.valueOf(allRecorders + (sysActionConst == ACTION_CONST_INVITE_TO_GROUP ? n : -n)));
            GroupMemberActivity.this.setResult(RESULT_OK, result);
            GroupMemberActivity.this.finish();
        }
    }

    /**
     * Sends the create-group request with the members picked plus the local user, using the name
     * built in the click handler.
     */
    private class SubmitCreateGroupAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer> {
        private RosterElementEntity1 localUser = null;

        public SubmitCreateGroupAsyncTask() {
            super(GroupMemberActivity.this, GroupMemberActivity.this.$$(R.string.general_submitting));
            localUser = MyApplication.getInstance(GroupMemberActivity.this).getIMClientManager().getLocalUserInfo();
        }

        @Override
        protected DataFromServer doInBackground(String... arg0) {
            // GroupName has already been set by the click handler before execute is called.
            return HttpRestHelper.submitCreateGroupToServer(localUser.getUserId(), GroupsProvider.getMyNickNameInGroupEx(context, gidForInit), constructMembersForCreateGroup(true), GroupName);
        }

        @Override
        protected void onPostExecuteImpl(Object t) {
            GroupInfo groupInfo = null;
            if (t != null) {
                JSONObject jsonObject = JSONObject.parseObject((String) t);
                String data = jsonObject.getString("data");
                String shiyong = jsonObject.getString("code");
                String msgcontent = jsonObject.getString("msg");
                // On success the new group's chat opens, RESULT_OK is returned and this screen
                // closes. A non-200 code shows the server message and allows a new attempt.
                if (shiyong.equals("200")) {

                    groupInfo = HttpRestHelper.parseCreateGroupFromServer(data);
                    if (groupInfo == null) {
                        cjql = true;
                        new AlertDialog.Builder(GroupMemberActivity.this)
                                .setTitle(R.string.general_error)
                                .setMessage(getString(R.string.creat_group_fail))
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                    } else {
                        Toast.makeText(GroupMemberActivity.this, msgcontent, Toast.LENGTH_LONG).show();
                        startActivity(IntentFactory.createGroupChatIntent(GroupMemberActivity.this, groupInfo.getId(), groupInfo.getGroupName(), null));
                        GroupMemberActivity.this.setResult(Activity.RESULT_OK);
                        GroupMemberActivity.this.finish();
                    }
                } else {
                    cjql = true;
                    Toast.makeText(GroupMemberActivity.this, msgcontent, Toast.LENGTH_SHORT).show();
                }


            }
        }

        /**
         * Uses selectData while search results are shown, because it also holds members chosen in
         * the full list. Otherwise it uses the visible selection. The local user is added only
         * when at least one other member is chosen, and is then appended to that same list object.
         */
        private ArrayList<GroupInfo.MembersDTO> constructMembersForCreateGroup(boolean containMyself) {
            ArrayList<GroupInfo.MembersDTO> ret;
            if (groupListAdapter.getListData().size() < staticListData.size()) {
                ret = selectData;
            } else {
                ret = getSelectedItems();
            }
            if (containMyself && localUser != null) {
                if (ret.size() > 0) {
                    GroupInfo.MembersDTO mp = new GroupInfo.MembersDTO();
                    mp.setGroupAlias(GroupsProvider.getMyNickNameInGroupEx(context, gidForInit));
                    mp.setUserId(localUser.getUserId());
                    ret.add(mp);
                }
            }

            return ret;
        }
    }

    /**
     * Draws one member row per entry, decides per mode which rows can be ticked and which show
     * badges, and routes taps to selection or profile viewing.
     */
    private class GroupMemberListAdapter extends AListAdapter2<GroupInfo.MembersDTO> {
        public GroupMemberListAdapter(Activity context) {
            super(context, R.layout.groupchat_groupmember_list_item);
        }

        @Override
        protected ArrayList<GroupInfo.MembersDTO> createListData() {
            // The adapter starts on staticListData, which initViews makes non-null before creating
            // it.
            return staticListData;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupInfo.MembersDTO user = listData.get(position);

            String userid = user.getUserId();

            // Each row is inflated fresh, so every row carries its own listeners in its tags.
            convertView = layoutInflater.inflate(itemResId, null);

            ViewGroup contentLL = (ViewGroup) convertView.findViewById(R.id.groupchat_groupmember_list_item_contentLL);
            TextView nameView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
            TextView idView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_idView);
            CheckBox selectedCB = (CheckBox) convertView.findViewById(R.id.groupchat_groupmember_list_item_selectCb);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.groupchat_groupmember_list_item_imageView);
            TextView ownerFlagView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_ownerFlagView);
            TextView myselfFlagView = (TextView) convertView.findViewById(R.id.groupchat_groupmember_list_item_myselfFlagView);

            if (showCheckBox) {
                // Mute mode hides the box for managers, the owner and members with status 1.
                // Red-packet mode hides it only for the local user.
                if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO) {
                    if (user.getGroupRole() != null && (user.getGroupRole().equals("MANAGER") || user.getGroupRole().equals("OWNER") || user.getStatus() == 1)) {
                        selectedCB.setVisibility(View.GONE);
                    }
                } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET) {
                    if (user.getUserId().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                        selectedCB.setVisibility(View.GONE);
                    }
                } else {
                    // Without the owner flag, managers and the owner cannot be ticked. With it,
                    // only the owner's own row in view/manage mode loses its box.
                    if (!isGroupOwnerForInit) {
                        if (user.getGroupRole() != null && (user.getGroupRole().equals("MANAGER") || user.getGroupRole().equals("OWNER"))) {
                            selectedCB.setVisibility(View.GONE);
                        }
                    } else if (isGroupOwnerCanNotDeleteHimself(user)) {
                        selectedCB.setVisibility(View.GONE);
                    } else {
                        selectedCB.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                selectedCB.setVisibility(View.GONE);
            }

            //群管理显示
            if (user.getGroupRole() != null) {
                if (user.getGroupRole().equals("OWNER")) {
                    ownerFlagView.setBackgroundResource(R.drawable.jianbiansegroup);
                    ownerFlagView.setText(R.string.group_leader);
                    ownerFlagView.setTextColor(getResources().getColor(R.color.white));
                } else if (user.getGroupRole().equals("MANAGER")) {
                    ownerFlagView.setBackgroundResource(R.drawable.more_ewm);
                    ownerFlagView.setText(R.string.administrators);
                    ownerFlagView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    ownerFlagView.setBackgroundResource(R.drawable.group);
                    ownerFlagView.setText(R.string.group_members);
                    ownerFlagView.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            } else {
                GroupInfo info = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
                if (info != null && user != null && user.getUserId().equals(info.getGroupOwnerUid())) {
                    ownerFlagView.setVisibility(View.VISIBLE);
                } else {
                    ownerFlagView.setVisibility(View.GONE);
                }
            }

            myselfFlagView.setVisibility(isMyself(user) ? View.VISIBLE : View.GONE);

            {
                // With checkboxes on, a tap on the row toggles selection; otherwise it opens the
                // member's profile. The avatar always opens the profile.
                if (showCheckBox) {
                    ContentOnClickListener cocl = new ContentOnClickListener();
                    contentLL.setOnClickListener(cocl);
                    contentLL.setTag(cocl);
                } else {
                    HeadIconOnClickListener hocl = new HeadIconOnClickListener();
                    contentLL.setOnClickListener(hocl);
                    contentLL.setTag(hocl);
                }
                // 点击头像时 启动浏览个人信息界面，下面是相关代码
                {
                    HeadIconOnClickListener gvuiOcl = new HeadIconOnClickListener();
                    imageView.setOnClickListener(gvuiOcl);
                    imageView.setTag(gvuiOcl);
                }
            }
            // The name shown is the friend alias when the user is in the roster and has one;
            // otherwise it is the alias passed through getMickNameInGroup.
            if (MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider() == null
                    || !MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().isUserInRoster(userid)) {
                nameView.setText(GroupsProvider.getMickNameInGroup(user.getGroupAlias(), user.getGroupAlias()));
            } else {
                FriendInfo re = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(userid);
                if (re != null && re.getUserFriendAlias() != null) {
                    nameView.setText(re.getUserFriendAlias());
                } else {
                    nameView.setText(GroupsProvider.getMickNameInGroup(user.getGroupAlias(), user.getGroupAlias()));
                }
            }

            // The account line is made visible only in the friend modes, although its text is set
            // in every mode.
            if (usedForForInit == USED_FOR_CREATE_GROUP || usedForForInit == USED_FOR_INVITE_MEMBERS) {
                idView.setVisibility(View.VISIBLE);
            }
            idView.setText(user.getUserAccount());

            // Selected rows are always checked. For rows not selected, a member already in the
            // call shows checked only while pause is still true.
            if (user.isSelected()) {
                selectedCB.setChecked(user.isSelected());
            } else {
                if (pause) {
                    if (user.isSfyq()) {
                        selectedCB.setChecked(user.isSfyq());
                    } else {
                        selectedCB.setChecked(user.isSelected());
                    }
                } else {
                    selectedCB.setChecked(user.isSelected());
                }
            }
            if (user.getUserAvatarFileName() != null) {
                // The avatar request carries the app's avatar token in an authorization header.
                // Each bind also writes the file name into the GroupMemberIconDB row for this user
                // id, updating the row when it exists and inserting it when it does not.
                String downloadUrl = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userid, user.getUserAvatarFileName());
                GlideUrl glideUrl = new GlideUrl(downloadUrl, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                Glide.with(MyApplication.getInstances())
                        .load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).transform(new RoundedCorners(10))
                        .into(imageView);
                List<GroupMemberIconDB> groupMemberIconDBS = LitePal.where("userid = ?", user.getUserId()).find(GroupMemberIconDB.class);
                if (groupMemberIconDBS != null && groupMemberIconDBS.size() > 0) {
                    groupMemberIconDBS.get(0).setUserFaceUrl(user.getUserAvatarFileName());
                    groupMemberIconDBS.get(0).update(groupMemberIconDBS.get(0).getId());
                } else {
                    GroupMemberIconDB groupMemberIconDB = new GroupMemberIconDB();
                    groupMemberIconDB.setUserFaceUrl(user.getUserAvatarFileName());
                    groupMemberIconDB.setUserid(user.getUserId());
                    groupMemberIconDB.save();
                }
            } else {
                imageView.setImageResource(R.drawable.gerenicon);
            }
            {
                // The listeners stored in the tags above receive this row's member, so taps act on
                // the right entry.
                if (showCheckBox) {
                    ((ContentOnClickListener) contentLL.getTag()).setContentData(user);
                } else {
                    ((HeadIconOnClickListener) contentLL.getTag()).setContentData(user);
                }
                ((HeadIconOnClickListener) imageView.getTag()).setContentData(user);
            }
            boolean pickManagers = getIntent().getBooleanExtra("__groupman__", false);
            // In manager-picking mode this overrides the rules above: every row except the local
            // user's can be ticked.
            if (pickManagers) {
                if (isMyself(user)) {
                    selectedCB.setVisibility(View.GONE);
                } else {
                    selectedCB.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        // 群主自已，不需在群成员列表中对自已作删除
        private boolean isGroupOwnerCanNotDeleteHimself(GroupInfo.MembersDTO user) {
            return usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS
                    && isGroupOwnerForInit
                    && isMyself(user);
        }

        private boolean isMyself(GroupInfo.MembersDTO user) {
            // Compares the row's user id with the signed-in user's id. It is false when either is
            // missing.
            RosterElementEntity1 myself = MyApplication.getInstance(GroupMemberActivity.this).getIMClientManager().getLocalUserInfo();
            return (myself != null
                    && user != null
                    && user.getUserId().equals(myself.getId()));
        }

        @Override
        public void notifyDataSetChanged() {
            // Also hides both lists when the data is empty, and recomputes the selection through
            // setOkButtonForSelected. That makes every refresh rebuild selectData and membersList.
            super.notifyDataSetChanged();
            if (getListData().size() > 0) {
                groupListView.setVisibility(View.VISIBLE);
                groupListView1.setVisibility(View.VISIBLE);
            } else {
                groupListView.setVisibility(View.GONE);
                groupListView1.setVisibility(View.GONE);
            }
            setOkButtonForSelected(getSelectedCount());
        }

        private void deSelectedAll() {
            // Clears flags only in the adapter's current list. During a search, a single selection
            // made earlier in the full list keeps its flag on the full-list row.
            Iterator<GroupInfo.MembersDTO> it = this.getListData().iterator();
            while (it.hasNext()) {
                GroupInfo.MembersDTO temp = it.next();
                temp.setSelected(false);
            }
        }

        private class ContentOnClickListener implements View.OnClickListener {
            private GroupInfo.MembersDTO contentData = null;

            public void setContentData(GroupInfo.MembersDTO contentData) {
                this.contentData = contentData;
            }

            /**
             * Click rules mirror the checkbox rules. A manager viewing members cannot select
             * managers or the owner. Mute mode cannot select them or members whose status is 1,
             * and red-packet mode cannot select oneself.
             */
            @Override
            public void onClick(View v) {
                if (contentData != null) {
                    if (isGroupOwnerCanNotDeleteHimself(contentData)) {
                        // 群主不能选中自已
                    } else {
                        if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS && !isVoice) {
                            if (groupInfoByGid.getMyGroupRole() != null && groupInfoByGid.getMyGroupRole().equals("MANAGER")) {
                                if (contentData.getGroupRole().equals("MANAGER") || contentData.getGroupRole().equals("OWNER")) {
                                    return;
                                }
                            }
                        } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO) {
                            if (contentData.getGroupRole().equals("MANAGER") || contentData.getGroupRole().equals("OWNER") || contentData.getStatus() == 1) {
                                return;
                            }
                        } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET) {
                            if (contentData.getUserId().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                return;
                            }
                        }
                        // Multi-select toggles the tapped row. In both call modes at most 8 rows
                        // of the visible list may be selected, so the ninth tap shows a toast, and
                        // members already in a running call cannot be toggled.
                        if (!singleSelection) {
                            if (isVoiceJiaRu) {
                                if (!contentData.isSfyq()) {
                                    if (!contentData.isSelected()) {
                                        if (getSelectedCount() < 8) {
                                            contentData.setSelected(!contentData.isSelected());
                                            notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, getString(R.string.select_group_webrtc), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        if (!contentData.isSfyq()) {
                                            contentData.setSelected(!contentData.isSelected());
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else {
                                if (isVoice) {
                                    if (contentData.isSelected()) {
                                        contentData.setSelected(!contentData.isSelected());
                                        notifyDataSetChanged();
                                    } else {
                                        if (getSelectedCount() < 8) {
                                            contentData.setSelected(!contentData.isSelected());
                                            notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, getString(R.string.select_group_webrtc), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    contentData.setSelected(!contentData.isSelected());
                                    notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Single-selection modes clear the visible list and select just this
                            // row, so getSingleSelectedUser finds it first.
                            deSelectedAll();
                            contentData.setSelected(true);
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        private class HeadIconOnClickListener implements View.OnClickListener {
            private GroupInfo.MembersDTO contentData = null;

            public void setContentData(GroupInfo.MembersDTO contentData) {
                this.contentData = contentData;
            }

            @Override
            public void onClick(View v) {
                // Viewers who are owner or manager open profiles with role type 1, others with 2.
                // The request also carries the fixed value 2 and the group id.
                int roletype = 2;//群成员
                if (groupInfoByGid != null && ((groupInfoByGid.getMyGroupRole() != null && groupInfoByGid.getMyGroupRole().equals("OWNER")) || (groupInfoByGid.getMyGroupRole() != null && groupInfoByGid.getMyGroupRole().equals("MANAGER")))) {
                    //我是群主或管理员时
                    roletype = 1;
                }
                if (contentData != null && contentData.getUserId() != null) {
                    // Uses the static context as the host activity, which is set while this screen
                    // is resumed.
                    new QueryFriendInfo((Activity) context)
                            .execute(contentData.getUserId(), 2, roletype, gidForInit);
                }
            }
        }
    }
}
