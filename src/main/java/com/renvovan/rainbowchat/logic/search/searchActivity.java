/*
 * Runs one search screen whose "type" intent extra picks the target: alarm history, friends,
 * groups or the chat history with one peer. A keyboard search action reads the text box, queries
 * the local store for that type, stores the rows in the matching list field and then builds a
 * fresh inner adapter that reads that field, so the field must be filled before the adapter is
 * created. For peer chat history, a date popup sets startTime and endTime and reruns the query by
 * range. An "additional" extra instead preloads the friend list and makes a tap open a secret
 * chat. A shared set records swipe rows that are open, so that at most one stays open.
 */
package com.renvovan.rainbowchat.logic.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.x.XToolKits;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.GroupInfoDB;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.bean.MessageTimeDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.logic.alarm.SwipeListLayout;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.BadgeUtils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

/**
 * Each search type has its own list field and adapter class, and all of them share the single
 * listView. Switching type therefore means replacing the adapter, not changing the data of the
 * current one.
 */
public class searchActivity extends DataLoadableActivity {
    private static final String TAG = searchActivity.class.getSimpleName();
    /**
     * Opened in initViews and closed at the end of each alarm search in the editor-action path. It
     * stays null only if initViews has not run.
     */
    private AlarmsHistoryTable alarmsHistoryTable = null;
    /**
     * Holds the rows for AlarmsListAdapter. Every alarm search replaces it, and the editor path
     * may first narrow it to the rows of type 0 or 9.
     */
    private List<AlarmDto> cachedAlarmsHistoryData = new ArrayList<>();
    private searchActivity.AlarmsListAdapter listAdapter;
    private searchActivity.RosterListAdapter rosterListAdapter;
    private searchActivity.GroupsListAdapter groupListAdapter;
    private searchActivity.SearchChatAdapter searchChatAdapter;
    private ListView listView;
    /**
     * Read once in initViews. Its id limits every friend, group, message-time and chat query to
     * the signed-in user, and it tells own messages from received ones in the chat result rows.
     */
    private RosterElementEntity1 localUserInfo;
    /**
     * Filled by the FRIENDLIST search or by the "additional" preload. RosterListAdapter reads it
     * through createListData.
     */
    private ArrayList<FriendInfo> staticListData = null;
    /**
     * Filled by the GROUPS search and read by GroupsListAdapter. It is reset to an empty list
     * before each group query.
     */
    private ArrayList<GroupInfo> staticListDataGroups = null;
    /**
     * Set by every chat search, whether by text or by date range, and read by SearchChatAdapter.
     * Whatever the chat table returns is passed on as is.
     */
    private ArrayList<Message> staticListDataSearchChat = null;
    private Context context;
    /**
     * When true, onResume reruns the current text search once and clears the flag first.
     */
    private Boolean click = false;
    private EditText ed_search;
    private LinearLayout ll_search,ll_searchchat;
    private PopupWindow popupWindow;
    private TextView tv_starttime,tv_endtime;
    /**
     * Bounds of the chat date range in epoch milliseconds. Both stay null until a day is confirmed
     * in the date popup, and a range query runs only when startTime is set.
     */
    private Long startTime = null,endTime = null;
    /**
     * Tells the date popup which field its confirm button fills: 1 for the start day and 2 for the
     * end day.
     */
    private int startorend = 1;
    //定义一个集合，保证只有一个条目处于打开状态
    private Set<SwipeListLayout> sets = new HashSet();

    /**
     * Sets the content view before any findViewById, caches the views it needs and then attaches
     * every listener. The search itself runs later, from the editor action, onResume or the date
     * popup, and never here, except for the "additional" preload at the end.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Makes the status bar translucent before the layout is inflated.
        XToolKits.setStatusBarTranslucent(this,true);
        setContentView(R.layout.activity_search);
        context = this;
        ImageView iv_search = findViewById(R.id.iv_search);
        ed_search = findViewById(R.id.ed_search);
        this.listView = this.findViewById(R.id.search_list_listView);
        // When a touch scroll starts, every row recorded in sets is closed with animation, so an
        // open swipe row does not scroll away while still open.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //如果有活动的条目关闭它
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
                    if(sets.size() > 0){
                        for(SwipeListLayout s: sets){
                            s.setStatus(SwipeListLayout.Status.Close,true);
                            sets.remove(s);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Fetched before any listener can fire, because the search handlers and adapters
        // dereference localUserInfo without checking it.
        this.localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
        alarmsHistoryTable = AlarmsHistoryTable.getInstance(this);
        // The table is opened here so that the first alarm search can query it straight away.
        alarmsHistoryTable.open();
        LinearLayout ll_finish = findViewById(R.id.ll_finish);
        LinearLayout ll_starttime = findViewById(R.id.ll_starttime);
        LinearLayout ll_endtime = findViewById(R.id.ll_endtime);
        tv_starttime = findViewById(R.id.tv_starttime);
        tv_endtime = findViewById(R.id.tv_endtime);
        ll_search = findViewById(R.id.ll_search);
        ll_searchchat = findViewById(R.id.ll_searchchat);
        // The null check comes first, because equals on a missing extra would throw. Only the
        // SEARCHCHATF type shows the date-range bar.
        if(getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("SEARCHCHATF")){
            ll_searchchat.setVisibility(View.VISIBLE);
        }
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The start and end fields open the same popup. startorend tells its confirm button which
        // bound to fill. Below API level 23 (Build.VERSION_CODES.M) the tap does nothing.
        ToolKits.fastClickChecked(ll_starttime, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startorend = 1;
                    myForwardPopupWindow();
                }
            }
        });
        // Same as the start field, except that it selects the end bound, value 2.
        ToolKits.fastClickChecked(ll_endtime, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startorend = 2;
                    myForwardPopupWindow();
                }
            }
        });
        // Only afterTextChanged is used. Non-empty text makes the icon a clickable clear button,
        // and empty text restores the passive search icon.
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "a" gives length 1, so the clear icon appears. Deleting it gives
                // length 0, and the icon can no longer be clicked.
                if(s.length() > 0){
                    iv_search.setBackgroundResource(R.drawable.loginaccoutcancle);
                    iv_search.setClickable(true);
                }else {
                    iv_search.setBackgroundResource(R.drawable.sns_add_friend_form_search_icon);
                    iv_search.setClickable(false);
                }
            }
        });
        // Clearing the text fires the watcher above, which switches the icon back to the search
        // icon.
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_search.setText("");
            }
        });
        // Runs the search for the current "type" when the keyboard's search key is pressed. The
        // result replaces the list adapter, or hides the list and shows a toast when nothing
        // matches.
        ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The value 3 equals EditorInfo.IME_ACTION_SEARCH. Any other action returns false,
                // so the framework's default handling still applies.
                if(actionId == 3){
                    String search_message = ed_search.getText().toString();
                    // Blank text is consumed without a query, so the previous results stay on
                    // screen.
                    if(CommonUtils.isStringEmpty(search_message)){
                        return true;
                    }
                    InputMethodManager imm = (InputMethodManager) ed_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft input state. Because the keyboard is showing while the user
                    // types, this hides it before the results appear.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // runOnUiThread runs the Runnable immediately when called on the main thread,
                    // which is the case for editor callbacks. The queries below therefore run
                    // synchronously before this handler returns.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Read again for each search, so the type always comes from the
                                // launching intent and not from a cached field.
                                String type = getIntent().getStringExtra("type");
                                if(type.equals("ALARM")){
                                    if(alarmsHistoryTable!=null){
                                        // Queries the alarm history with the IncludeAll mode,
                                        // using the typed text as the filter.
                                        cachedAlarmsHistoryData = alarmsHistoryTable.findHistory(AlarmsHistoryTable.FindHistotyType.IncludeAll,search_message);
                                        if (cachedAlarmsHistoryData != null && cachedAlarmsHistoryData.size() > 0) {
                                            // Builds a narrowed copy that keeps only rows of type
                                            // 0 or 9. Example: rows typed [0, 1, 9] give a copy
                                            // [0, 9].
                                            List<AlarmDto> cachedAlarmsHistoryData2 = new ArrayList<>();
                                            for(AlarmDto alarmDto : cachedAlarmsHistoryData){
                                                if(alarmDto.getType() == 0 || alarmDto.getType() == 9){
                                                    cachedAlarmsHistoryData2.add(alarmDto);
                                                }
                                            }
                                            // The narrowed copy replaces the full result only when
                                            // the stored secret preference for this user is
                                            // exactly "1". Otherwise every matched row is shown.
                                            String secret = PreferencesToolkits.getSecret(searchActivity.this, localUserInfo.getId());
                                            if (secret.equals("1")) {
                                                cachedAlarmsHistoryData = cachedAlarmsHistoryData2;
                                            }
                                            // The list is made visible again because an earlier
                                            // empty search may have hidden it.
                                            listView.setVisibility(View.VISIBLE);
                                            // A new adapter is built only after
                                            // cachedAlarmsHistoryData holds its final rows, since
                                            // createListData returns that field.
                                            listAdapter = new searchActivity.AlarmsListAdapter(searchActivity.this);
                                            listAdapter.createListData();
                                            // 设置ListView的适配器
                                            listView.setAdapter(listAdapter);
                                        }else {
                                            listView.setVisibility(View.GONE);
                                            Toast.makeText(context,R.string.nosearch,Toast.LENGTH_LONG).show();
                                        }
                                        // Closes the table after each alarm search, whether it
                                        // found rows or not.
                                        alarmsHistoryTable.close();
                                    }
                                }else if(type.equals("FRIENDLIST")){
                                    // Searches the friends of the local user whose nickname,
                                    // account or alias contains the text. The text is wrapped in %
                                    // for SQL LIKE and bound through ? placeholders. Example: "an"
                                    // becomes "%an%" and matches the nicknames "Dana" and "Anton".
                                    List<FriendInfoDB> find = LitePal.where("userid = ? and (userNickname like ? or userAccount like ? or userFriendAlias like ?)", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), "%" + search_message + "%", "%" + search_message + "%", "%" + search_message + "%").find(FriendInfoDB.class);
                                    if(find!=null && find.size()>0){
                                        listView.setVisibility(View.VISIBLE);
                                        staticListData = new ArrayList<>();
                                        // Copies each stored row into a FriendInfo. The id comes
                                        // from idStr, and isOnline is set to "0" for every result,
                                        // because online state is not stored with the row.
                                        for (FriendInfoDB fridendinfodb : find) {
                                            FriendInfo friendInfo = new FriendInfo();
                                            friendInfo.setId(fridendinfodb.getIdStr());
                                            friendInfo.setUserAccount(fridendinfodb.getUserAccount());
                                            friendInfo.setUserEmail(fridendinfodb.getUserEmail());
                                            friendInfo.setUserNickname(fridendinfodb.getUserNickname());
                                            friendInfo.setUserFaceUrl(fridendinfodb.getUserFaceUrl());
                                            friendInfo.setIdStr(fridendinfodb.getIdStr());
                                            friendInfo.setRemarks(fridendinfodb.getRemarks());
                                            friendInfo.setCreateTime(fridendinfodb.getCreateTime());
                                            friendInfo.setUserSex(fridendinfodb.getUserSex());
                                            friendInfo.setIsOnline("0");
                                            friendInfo.setStatus(fridendinfodb.getStatus());
                                            friendInfo.setUserFriendAlias(fridendinfodb.getUserFriendAlias());
                                            staticListData.add(friendInfo);
                                        }
                                        // The adapter is created after staticListData is filled,
                                        // because its createListData returns that field.
                                        rosterListAdapter = new searchActivity.RosterListAdapter(searchActivity.this);
                                        rosterListAdapter.createListData();
                                        // 设置ListView的适配器
                                        listView.setAdapter(rosterListAdapter);
                                    }else {
                                        listView.setVisibility(View.GONE);
                                        Toast.makeText(context,R.string.nosearch,Toast.LENGTH_LONG).show();
                                    }
                                }else if(getIntent().getStringExtra("type").equals("GROUPS")){
                                    // Resets the list before the query, so that an empty result
                                    // leaves an empty list behind and not the rows of an earlier
                                    // search.
                                    staticListDataGroups = new ArrayList<>();
                                    // Matches groups of the local user whose groupName contains
                                    // the text, with the same % wrapping as the friend search.
                                    List<GroupInfoDB> find = LitePal.where("userid = ? and (groupName like ?)", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), "%" + search_message + "%").find(GroupInfoDB.class);
                                    if(find!=null && find.size()>0){
                                        listView.setVisibility(View.VISIBLE);
                                        for (GroupInfoDB groupinfodb : find) {
                                            GroupInfo groupInfo=new GroupInfo();
                                            groupInfo.setGroupName(groupinfodb.getGroupName());
                                            groupInfo.setGroupOwnerUid(groupinfodb.getGroupOwnerUid());
                                            groupInfo.setGroupMaxCount(groupinfodb.getGroupMaxCount());
                                            groupInfo.setGroupCreateUid(groupinfodb.getGroupCreateUid());
                                            groupInfo.setPicture(groupinfodb.getPicture());
                                            groupInfo.setCreateTime(groupinfodb.getCreateTime());
                                            groupInfo.setUpdateTime(groupinfodb.getUpdateTime());
                                            groupInfo.setGroupMemberCount(groupinfodb.getGroupMemberCount());
                                            groupInfo.setG_id(groupinfodb.getG_id());
                                            // The id is set from g_id, so getId and getG_id agree.
                                            // The group click and the silent-tone lookup in
                                            // GroupsListAdapter both use getId.
                                            groupInfo.setId(groupinfodb.getG_id());
                                            groupInfo.setG_name(groupinfodb.getG_name());
                                            staticListDataGroups.add(groupInfo);
                                        }
                                        groupListAdapter = new searchActivity.GroupsListAdapter(searchActivity.this);
                                        groupListAdapter.createListData();
                                        // 设置ListView的适配器
                                        listView.setAdapter(groupListAdapter);
                                    }else {
                                        listView.setVisibility(View.GONE);
                                        Toast.makeText(context,R.string.nosearch,Toast.LENGTH_LONG).show();
                                    }
                                }else if(getIntent().getStringExtra("type").equals("SEARCHCHATF")){
                                    // Searches the messages exchanged with the peer given by the
                                    // "id" extra. Unlike the other branches, an empty result still
                                    // installs the adapter, and the list visibility is left
                                    // unchanged.
                                    ChatHistoryTable chatHistoryTable = ChatHistoryTable.getInstance(context);
                                    chatHistoryTable.open();
                                    // The text search uses the same getSearchChat name as the date
                                    // search in the popup, but takes the text in place of the two
                                    // time bounds.
                                    staticListDataSearchChat = chatHistoryTable.getSearchChat(localUserInfo.getId(),getIntent().getStringExtra("id"),search_message);
                                    searchChatAdapter = new searchActivity.SearchChatAdapter(searchActivity.this);
                                    searchChatAdapter.createListData();
                                    // 设置ListView的适配器
                                    listView.setAdapter(searchChatAdapter);
                                    chatHistoryTable.close();
                                }else if(getIntent().getStringExtra("type").equals("SEARCHCHATG")){

                                }
                            }catch (Exception e){
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    });
                    // Returning true marks the search action as handled, so the editor does not
                    // process it further.
                    return true;
                }
                return false;
            }
        });
        // The "additional" extra preloads every friend at once, without any query text. In this
        // mode a tap on a row opens a secret chat, and a tap on the avatar does nothing.
        if (getIntent().getStringExtra("additional") != null) {
            // Loads all friend rows of the local user. Rows are filtered below, not in SQL.
            List<FriendInfoDB> all = LitePal.where("userid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(FriendInfoDB.class);
            if(all!=null && all.size()>0) {
                listView.setVisibility(View.VISIBLE);
                staticListData = new ArrayList<>();
                for (FriendInfoDB fridendinfodb : all) {
                    // Keeps a row only when frblack is present and equals 0. A null frblack is
                    // excluded, so the null check must come before the unboxing comparison.
                    if (fridendinfodb.getFrblack()!=null && fridendinfodb.getFrblack() == 0) {
                        FriendInfo friendInfo = new FriendInfo();
                        friendInfo.setId(fridendinfodb.getIdStr());
                        friendInfo.setUserAccount(fridendinfodb.getUserAccount());
                        friendInfo.setUserEmail(fridendinfodb.getUserEmail());
                        friendInfo.setUserNickname(fridendinfodb.getUserNickname());
                        friendInfo.setUserFaceUrl(fridendinfodb.getUserFaceUrl());
                        friendInfo.setIdStr(fridendinfodb.getIdStr());
                        friendInfo.setRemarks(fridendinfodb.getRemarks());
                        friendInfo.setCreateTime(fridendinfodb.getCreateTime());
                        friendInfo.setUserSex(fridendinfodb.getUserSex());
                        friendInfo.setIsOnline("0");
                        friendInfo.setStatus(fridendinfodb.getStatus());
                        friendInfo.setUserFriendAlias(fridendinfodb.getUserFriendAlias());
                        staticListData.add(friendInfo);
                    }
                }
                // Built here directly with the activity as its context, because this code runs in
                // initViews and not inside a Runnable.
                rosterListAdapter = new searchActivity.RosterListAdapter(this);
                rosterListAdapter.createListData();
                // 设置ListView的适配器
                listView.setAdapter(rosterListAdapter);
            }
        }
    }

    /**
     * Builds the download address for a group avatar. It prefers the picture name stored for the
     * group and otherwise falls back to the group id plus ".jpg". It returns null when no local
     * user is signed in.
     */
    public static String getGroupAvatarDownloadURL(Context fromContext, String gid) {
        String fn = null;
        // The provider is asked up to three times for the same gid. Both the group and its picture
        // must be non-null for the stored name to be used.
        if (MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid) != null && MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid).getPicture() != null) {
            fn = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid).getPicture();
        } else {
            // Example: gid "g42" with no stored picture gives file_name=g42.jpg in the returned
            // address.
            fn = gid + ".jpg";
        }
        // 本地用户自已的id（即登陆id）
        if (MyApplication.getInstance(fromContext).getIMClientManager().getLocalUserInfo() != null)
            return MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=gavartar_d" + "&user_uid=" + MyApplication.getInstance(fromContext).getIMClientManager().getLocalUserInfo().getUserId() + "&file_name=" + fn;
        else
            return null;
    }

    /**
     * Recomputes the unread count, writes it into the activity title, updates the shared badge
     * view on PortalActivity when that view exists, and updates the launcher badge.
     */
    private void refreshUnreadNumOnTitle() {
        // Throws if localUserInfo is null, so this must only run after initViews has set it.
        String userId = this.localUserInfo.getId();
        String level = PreferencesToolkits.getLevel(this, userId);
        int ifno = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getTotalFlagNum(2);
        // The base title comes from a string resource. The count is appended only when it is
        // positive.
        String title = $$(R.string.portal_activity_news);
        int newsCount = 0;
        String secret = PreferencesToolkits.getSecret(this, userId);
        // The secret preference decides which flag total is counted: flag 1 when it equals "1",
        // and flag 0 otherwise.
        if (secret.equals("1")) {
            newsCount = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getTotalFlagNum(1);
        } else {
            newsCount = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getTotalFlagNum(0);
        }
        if (newsCount > 0) {
            // Example: a count of 150 makes the title the base text plus " (150)", while the badge
            // view below shows "99+".
            title = title + " (" + newsCount + ")";
            // The static badge view may be null when the portal screen has not created it. Every
            // use is guarded by this check.
            if (PortalActivity.main_alarms_list_item_flagNumView != null) {
                PortalActivity.main_alarms_list_item_flagNumView.setVisibility(View.VISIBLE);
                // The badge shows the exact count up to 99 and "99+" above that. For example 99
                // shows "99", and 100 shows "99+".
                if (newsCount > 99)
                    PortalActivity.main_alarms_list_item_flagNumView.setText("99+");
                else
                    PortalActivity.main_alarms_list_item_flagNumView.setText("" + newsCount);
            }
        } else {
            // A count of zero or less hides the badge view instead of showing "0".
            if (PortalActivity.main_alarms_list_item_flagNumView != null)
                PortalActivity.main_alarms_list_item_flagNumView.setVisibility(View.GONE);
        }
        // The title is set on every call, so it is reset to the bare title when nothing is unread.
        setTitle(title);
        // The launcher badge always uses the flag 1 total, whatever the secret preference. Any
        // exception from the badge helper is ignored, so the title update above still stands.
        try {
            BadgeUtils.setCount(MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getTotalFlagNum(1), this);
        } catch (Exception e) {
        }
    }

    /**
     * Reruns the last text search when click is set, so returning to this screen can refresh
     * results that may have changed while away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the rerun, so each setting of click causes exactly one
        // refresh.
        if (click) {
            click = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses whatever text is in the box now. Blank text is not rejected here,
                        // so an empty string becomes the pattern "%%".
                        String search_message = ed_search.getText().toString();
                        String type = getIntent().getStringExtra("type");
                        // This alarm rerun shows every matched row. It does not apply the type 0
                        // or 9 narrowing used by the editor path.
                        if (type.equals("ALARM")) {
                            if (alarmsHistoryTable != null) {
                                // Uses the same IncludeAll query as the editor path. The table is
                                // not reopened here before the query.
                                cachedAlarmsHistoryData = alarmsHistoryTable.findHistory(AlarmsHistoryTable.FindHistotyType.IncludeAll, search_message);
                                if (cachedAlarmsHistoryData != null && cachedAlarmsHistoryData.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    listAdapter = new searchActivity.AlarmsListAdapter(searchActivity.this);
                                    listAdapter.createListData();
                                    // 设置ListView的适配器
                                    listView.setAdapter(listAdapter);
                                } else {
                                    listView.setVisibility(View.GONE);
                                    Toast.makeText(context, R.string.nosearch, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (type.equals("FRIENDLIST")) {
                            // This friend rerun matches nickname and account only. The alias
                            // condition of the editor search is not part of this query.
                            List<FriendInfoDB> find = LitePal.where("userid = ? and (userNickname like ? or userAccount like ?)", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), "%" + search_message + "%", "%" + search_message + "%").find(FriendInfoDB.class);
                            if (find != null && find.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                staticListData = new ArrayList<>();
                                for (FriendInfoDB fridendinfodb : find) {
                                    FriendInfo friendInfo = new FriendInfo();
                                    friendInfo.setId(fridendinfodb.getIdStr());
                                    friendInfo.setUserAccount(fridendinfodb.getUserAccount());
                                    friendInfo.setUserEmail(fridendinfodb.getUserEmail());
                                    friendInfo.setUserNickname(fridendinfodb.getUserNickname());
                                    friendInfo.setUserFaceUrl(fridendinfodb.getUserFaceUrl());
                                    friendInfo.setIdStr(fridendinfodb.getIdStr());
                                    friendInfo.setRemarks(fridendinfodb.getRemarks());
                                    friendInfo.setCreateTime(fridendinfodb.getCreateTime());
                                    friendInfo.setUserSex(fridendinfodb.getUserSex());
                                    friendInfo.setIsOnline("0");
                                    friendInfo.setStatus(fridendinfodb.getStatus());
                                    friendInfo.setUserFriendAlias(fridendinfodb.getUserFriendAlias());
                                    staticListData.add(friendInfo);
                                }
                                rosterListAdapter = new searchActivity.RosterListAdapter(searchActivity.this);
                                rosterListAdapter.createListData();
                                // 设置ListView的适配器
                                listView.setAdapter(rosterListAdapter);
                            } else {
                                listView.setVisibility(View.GONE);
                                Toast.makeText(context, R.string.nosearch, Toast.LENGTH_LONG).show();
                            }
                        }else if(getIntent().getStringExtra("type").equals("GROUPS")){
                            // Same reset-then-fill order as the editor search, so an empty result
                            // leaves an empty list.
                            staticListDataGroups = new ArrayList<>();
                            // Same group-name LIKE query as the editor search.
                            List<GroupInfoDB> find = LitePal.where("userid = ? and (groupName like ?)", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), "%" + search_message + "%").find(GroupInfoDB.class);
                            if(find!=null && find.size()>0){
                                listView.setVisibility(View.VISIBLE);
                                for (GroupInfoDB groupinfodb : find) {
                                    GroupInfo groupInfo=new GroupInfo();
                                    groupInfo.setGroupName(groupinfodb.getGroupName());
                                    groupInfo.setGroupOwnerUid(groupinfodb.getGroupOwnerUid());
                                    groupInfo.setGroupMaxCount(groupinfodb.getGroupMaxCount());
                                    groupInfo.setGroupCreateUid(groupinfodb.getGroupCreateUid());
                                    groupInfo.setPicture(groupinfodb.getPicture());
                                    groupInfo.setCreateTime(groupinfodb.getCreateTime());
                                    groupInfo.setUpdateTime(groupinfodb.getUpdateTime());
                                    // This copy also carries the group status, which the
                                    // editor-path copy does not set.
                                    groupInfo.setStatus(groupinfodb.getStatus());
                                    groupInfo.setGroupMemberCount(groupinfodb.getGroupMemberCount());
                                    groupInfo.setG_id(groupinfodb.getG_id());
                                    groupInfo.setId(groupinfodb.getG_id());
                                    groupInfo.setG_name(groupinfodb.getG_name());
                                    staticListDataGroups.add(groupInfo);
                                }
                                groupListAdapter = new searchActivity.GroupsListAdapter(searchActivity.this);
                                groupListAdapter.createListData();
                                // 设置ListView的适配器
                                listView.setAdapter(groupListAdapter);
                            }else {
                                listView.setVisibility(View.GONE);
                                Toast.makeText(context,R.string.nosearch,Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from the rerun is logged under this class's tag. The list
                        // keeps its previous state.
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Inflates the date picker layout into a new full-width popup anchored to the bottom of the
     * window of ll_search. Its confirm button reads the chosen day and fills the start or end
     * bound according to startorend. A new popup is created on every call, and each one captures
     * its own picker.
     */
    private void myForwardPopupWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.searchchat_date, null);
        DatePicker dp_time = view.findViewById(R.id.dp_time);
        Button bt_Sure = view.findViewById(R.id.bt_Sure);
        //---实例化PopWindow
        popupWindow = new PopupWindow(this);
        //设置布局
        popupWindow.setContentView(view);
        //弹框宽高
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Wrap-content height lets the popup size itself to the date picker and its button.
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        //设置背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // Setting a background drawable together with outside-touchable lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(dw);

        //动画效果
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        //设置获取焦点
        popupWindow.setFocusable(true);
        // 设置可以触摸弹出框以外的区域
        popupWindow.setOutsideTouchable(true);
        //设置出现位置
        popupWindow.showAtLocation(ll_search, Gravity.BOTTOM, 0, 0);

        //点击确定，保存设置的时间
        ToolKits.fastClickChecked(bt_Sure, new View.OnClickListener() {
            // Reads startorend when the button is pressed, not when the popup opens. The value at
            // that moment is therefore the one the last start or end tap set.
            @Override
            public void onClick(View v) {
                // Dismisses the popup before the query, so that the popup is closed even if
                // parsing or the search throws.
                popupWindow.dismiss();
                // Choosing the start day sets the lower bound to its 00:00:00 in the device time
                // zone and, while no end day is chosen, the upper bound to its 23:59:59. Choosing
                // either day runs the date search at once.
                if (startorend == 1) {
                    // Both bounds are parsed in the device time zone, because SimpleDateFormat
                    // uses the default zone when no other is set.
                    try {
                        SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // DatePicker months count from 0, so 1 is added. Lenient parsing accepts
                        // single-digit fields: month index 2 and day 5 form "-3-5 00:00:00", which
                        // parses as the start of that day.
                        Date d1 = ff.parse(dp_time.getYear() + "-" + (dp_time.getMonth() + 1) + "-" + dp_time.getDayOfMonth() + " 00:00:00");
                        startTime = d1.getTime();
                        Date d2 = ff.parse(dp_time.getYear() + "-" + (dp_time.getMonth() + 1) + "-" + dp_time.getDayOfMonth() + " 23:59:59");
                        // A non-empty end field means an end day was already chosen, so the
                        // earlier endTime is kept. Otherwise the end of the start day becomes a
                        // one-day range.
                        if (tv_endtime.length() == 0) {
                            endTime = d2.getTime();
                        }
                        // Shows the chosen day as year-month-day, without the time.
                        tv_starttime.setText(dp_time.getYear() + "-" + (dp_time.getMonth() + 1) + "-" + dp_time.getDayOfMonth());
                        ChatHistoryTable chatHistoryTable = ChatHistoryTable.getInstance(context);
                        chatHistoryTable.open();
                        // The date search uses the peer id from the "id" extra.
                        staticListDataSearchChat = chatHistoryTable.getSearchChat(localUserInfo.getId(),getIntent().getStringExtra("id"),startTime,endTime);
                        searchChatAdapter = new searchActivity.SearchChatAdapter(searchActivity.this);
                        searchChatAdapter.createListData();
                        // 设置ListView的适配器
                        listView.setAdapter(searchChatAdapter);
                        chatHistoryTable.close();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                } else {
                    // Choosing the end day sets the upper bound to its 23:59:59 and, once a start
                    // day is chosen, searches that range.
                    try {
                        // Parses the same calendar day in a day/month/year order. With three y
                        // letters, the year is still read as the full number, because only a
                        // two-letter year pattern is adjusted to a century.
                        SimpleDateFormat ff = new SimpleDateFormat("dd/MM/yyy HH:mm:ss");
                        Date dd = ff.parse(dp_time.getDayOfMonth() + "/" + (dp_time.getMonth() + 1) + "/" + dp_time.getYear() + " 23:59:59");
                        // The end field text is set before the search, so a later start pick sees
                        // it as chosen and keeps this endTime.
                        tv_endtime.setText(dp_time.getYear() + "-" + (dp_time.getMonth() + 1) + "-" + dp_time.getDayOfMonth());
                        // Stores 23:59:59 of the chosen day, so messages from that whole day fall
                        // inside the range.
                        endTime = dd.getTime();
                        // Without a start day only the bound is stored. The range search runs once
                        // the start day is confirmed.
                        if (startTime != null) {
                            ChatHistoryTable chatHistoryTable = ChatHistoryTable.getInstance(context);
                            chatHistoryTable.open();
                            staticListDataSearchChat = chatHistoryTable.getSearchChat(localUserInfo.getId(),getIntent().getStringExtra("id"),startTime,endTime);
                            searchChatAdapter = new searchActivity.SearchChatAdapter(searchActivity.this);
                            searchChatAdapter.createListData();
                            listView.setAdapter(searchChatAdapter);
                            chatHistoryTable.close();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }

                }
            }
        });

    }

    /**
     * No data flows through the DataLoadableActivity hooks on this screen. Both overrides are
     * empty, and every search runs directly in the listeners.
     */
    @Override
    protected void refreshToView(Object dataObj) {
    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    /**
     * Renders alarm history rows: a title, emoji-name text, an unread count, a read or sent
     * indicator and an icon chosen by alarm type. Tapping the balloon opens the matching
     * one-to-one, secret or group chat.
     */
    private class AlarmsListAdapter extends AListAdapter2<AlarmDto> {
        /**
         * Stays -1 until setSelectedListViewIndex is called. Nothing in this adapter reads it
         * while drawing rows.
         */
        protected int selectedListViewIndex = -1;
        private AsyncBitmapLoader asyncLoader = null;

        public AlarmsListAdapter(Activity context) {
            super(context, R.layout.main_alarms_list_item2);
            // The bitmap loader is rooted at the user avatar directory, with a trailing slash.
            // clearGroupAvatarCache removes one address from its cache.
            asyncLoader = new AsyncBitmapLoader((new StringBuilder()).append(AvatarHelper.getUserAvatarSavedDirHasSlash(context, 1)).toString());
        }

        /**
         * Returns the activity's alarm field as it is at call time, so the field must already hold
         * the search result.
         */
        @Override
        protected List<AlarmDto> createListData() {
            return cachedAlarmsHistoryData;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean justCreated = false;
            if (convertView == null) {
                justCreated = true;
            }
            // Rows come from the adapter's listData. Views are reused when convertView is given,
            // and each row sets all its views again below.
            final AlarmDto rowData = (AlarmDto) this.listData.get(position);
            View view = justCreated ? layoutInflater.inflate(itemResId, null) : convertView;
            TextView titleView = (TextView) view.findViewById(R.id.main_alarms_list_item_titleView);
            TextView msgView = (TextView) view.findViewById(R.id.main_alarms_list_item_msgView);
            TextView readStatus = (TextView) view.findViewById(R.id.main_alarms_list_item_readStatus);
            ImageView rs_img = (ImageView) view.findViewById(R.id.main_alarms_list_item_readStatusimg);
            TextView dateView = (TextView) view.findViewById(R.id.main_alarms_list_item_dateView);
            TextView flagNumView = (TextView) view.findViewById(R.id.main_alarms_list_item_flagNumView);
            TextView flagNumView2 = (TextView) view.findViewById(R.id.main_alarms_list_item_flagNumView2);
            ImageView iconView = (ImageView) view.findViewById(R.id.main_alarms_list_item_iconView);
            ImageView iv_biggroup = (ImageView) view.findViewById(R.id.iv_biggroup);
            ImageView silentIconView = (ImageView) view.findViewById(R.id.main_alarms_list_item_silentIconView);
            ImageView alwaysTopIconView = view.findViewById(R.id.main_alarms_list_item_alwayTopIconView);
            LinearLayout chat_layout = (LinearLayout) view.findViewById(R.id.list_balloon_id);
            // A null title leaves the previous text on a reused view until the friend or group
            // lookup below replaces it.
            if (rowData.getTitle() != null) {
                titleView.setText(rowData.getTitle());
            }
            // A new listener is attached on every bind, so it always captures this row's data even
            // on a reused view.
            chat_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Alarm type 4 opens a one-to-one chat when the row type is 0 or 9, and a
                    // secret chat otherwise. Alarm type 9 opens a group chat named by the row
                    // title. Other alarm types ignore the tap.
                    if (rowData.getAlarmType() == 4) {
                        String dataId = rowData.getDataId();
                        if (dataId != null) {
                            if(rowData.getType() == 0 || rowData.getType() == 9){
                                startActivity(IntentFactory.createChatIntent(context, dataId, null,""));
                            }else {
                                // The secret chat receives the data id without its last character.
                                // Example: "abc1" becomes "abc".
                                dataId = dataId.substring(0, dataId.length() - 1);
                                startActivity(IntentFactory.createSecretChatIntent(context, dataId));
                            }
                        }
                    } else if (rowData.getAlarmType() == 9) {
                        String dataId = rowData.getDataId();
                        String title = rowData.getTitle();
                        if (dataId != null)
                            startActivity(IntentFactory.createGroupChatIntent(context, dataId, title, null));
                    }
                }
            });

            // 将表情的值替换为其名称显示
            String alarmContent = rowData.getAlarmContent();
            // Each emoji value found in the content is replaced by its name, so the preview shows
            // readable names. The content must not be null, because contains is called on it.
            List<Emojicon> list = DisplayRules.getAllByType();
            for (Emojicon item : list) {
                if (alarmContent.contains(item.getValue())) {
                    alarmContent = alarmContent.replace(item.getValue(), item.getName());
                }
            }

            // Type 0 or empty content shows the converted text. Type 9 shows a fixed string, and
            // any other type shows the secret placeholder, so the real text of those types is not
            // displayed.
            if (rowData.getType() == 0 || rowData.getAlarmContent().length() == 0) {
                msgView.setText(alarmContent);
            } else if (rowData.getType() == 9) {
                msgView.setText(getString(R.string.alarm_lottei));
            } else {
                msgView.setText(getString(R.string.alarm_secret));
            }
            // Shows the human-readable date text that the row supplies.
            dateView.setText(rowData.getDateHuman());

            // The count is shown only when it is a positive number. Example: "7" shows 7, "150"
            // shows "99+", and "0" or an empty string hides both count views.
            if (rowData.getFlagNum() != null && rowData.getFlagNum().length() > 0 && Integer.parseInt(rowData.getFlagNum()) > 0) {
                flagNumView.setVisibility(View.VISIBLE);
                if (Integer.valueOf(rowData.getFlagNum()) > 99)
                    flagNumView.setText("99+");
                else
                    flagNumView.setText(rowData.getFlagNum());
            } else {
                flagNumView.setVisibility(View.GONE);
                flagNumView2.setVisibility(View.GONE);
            }

            String sendUserID = rowData.getSendUserId();
            // True only when the row was sent by the local user. An empty sender id counts as not
            // sent by the user.
            boolean current = !TextUtils.isEmpty(sendUserID) && sendUserID.equals(localUserInfo.getId());
            // The read indicator applies only to the user's own rows of type 0 or 9 whose alarm
            // type is 4, 9 or 8.
            if (current && (rowData.getType() == 0 || rowData.getType() == 9) && (rowData.getAlarmType() == 4||rowData.getAlarmType() == 9||rowData.getAlarmType() == 8)){
                //已读提示亮灯
                rs_img.setVisibility(View.VISIBLE);
                // The read window is looked up by the local id followed by the data id. Example:
                // "u1" and "p2" give "u1p2". Only the first matching row is used.
                List<MessageTimeDB> find = LitePal.where("message_id = ?", localUserInfo.getId()+rowData.getDataId()).find(MessageTimeDB.class);
                String beginTime = null;
                String endTime = null;
                if (find != null && find.size() > 0) {
                    MessageTimeDB messageTimeDB = find.get(0);
                    if (messageTimeDB != null) {
                        beginTime = messageTimeDB.getStartTime();
                        endTime = messageTimeDB.getEndTime();
                    }
                }
                // Without an end time the row shows the sent icon. A missing begin time is treated
                // as now.
                if(!TextUtils.isEmpty(endTime)) {
                    if(TextUtils.isEmpty(beginTime)) {
                        beginTime = String.valueOf(System.currentTimeMillis());
                    }
                    // When begin equals end, any row sent at or before that moment counts as read.
                    // Otherwise the row must fall inside the window. Example: with begin 100 and
                    // end 200, a sysdate of 150 shows read and 250 shows sent.
                    if (endTime.equals(beginTime)) {
                        if (rowData.getSysdate() <= Long.parseLong(endTime)) {
                            rs_img.setImageResource(R.drawable.message_read_icon_y);
                        } else {
                            rs_img.setImageResource(R.drawable.message_send_icon_y);
                        }
                    } else {
                        if (rowData.getSysdate() >= Long.parseLong(beginTime) && rowData.getSysdate() <= Long.parseLong(endTime)) {
                            rs_img.setImageResource(R.drawable.message_read_icon_y);
                        } else {
                            rs_img.setImageResource(R.drawable.message_send_icon_y);
                        }
                    }
                }else {
                    rs_img.setImageResource(R.drawable.message_send_icon_y);
                }
                // A sysdate of 0 always shows the read icon, overriding the result above.
                if(rowData.getSysdate() == 0) {
                    rs_img.setImageResource(R.drawable.message_read_icon_y);
                }

            }
            else if (rowData.getType() == 1) {
                // Type 1 rows look up the stored message by the local id, "##" and the row's
                // finger value. The read status appears only for outgoing messages, and a positive
                // read date chooses the read icon.
                if (rowData.getAlarmContent() != null && rowData.getAlarmContent().length() > 0 && rowData.getFinger() != null) {
                    //查询数据库是否存在该条消息
                    List<MessageDB> find = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + rowData.getFinger()).find(MessageDB.class);
                    // No stored message, or an incoming one, hides the read status.
                    if (find != null && find.size() > 0) {
                        MessageDB message = find.get(0);
                        if (message.isOutgoing()) {
                            readStatus.setVisibility(View.VISIBLE);
                            if (message.getReaddate()!=null&&message.getReaddate() > 0) {
                                rs_img.setImageResource(R.drawable.message_read_icon_y);
                            } else {
                                rs_img.setImageResource(R.drawable.message_send_icon_y);
                            }
                        } else {
                            readStatus.setVisibility(View.GONE);
                        }
                    } else {
                        readStatus.setVisibility(View.GONE);
                    }
                } else {
                    readStatus.setVisibility(View.GONE);
                }
            } else {
                readStatus.setVisibility(View.GONE);
            }
            // The pin icon follows the row's always-top flag on every bind, so a reused view
            // cannot keep a stale pin.
            alwaysTopIconView.setVisibility(rowData.isAlwaysTop()? View.VISIBLE:View.GONE);

            // Hidden by default on every bind. Only the group branch below may show it again, so a
            // recycled view loses the silent icon of an earlier group row.
            silentIconView.setVisibility(View.GONE);
            // Alarm type 4 rows take the friend's alias or nickname as the title and load the
            // friend's avatar. Secret rows keep a fixed icon.
            if (rowData.getAlarmType() == 4) {
                String dateId = rowData.getDataId();
                if(rowData.getType() == 0 || rowData.getType() == 9) {
                    iconView.setImageResource(R.drawable.gerenicon);
                    if (dateId != null) {
                        // The friend's alias wins over the nickname whenever it is non-null.
                        FriendInfo fi = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(dateId);
                        if (fi != null) {
                            if (fi.getUserFriendAlias() != null) {
                                titleView.setText(fi.getUserFriendAlias());
                            } else {
                                titleView.setText(fi.getUserNickname());
                            }
                            // Avatars load through Glide with an authorization header built from
                            // MyApplication.AVATAR_TOKEN. The default person icon serves as
                            // placeholder and error image, and corners are rounded with a radius
                            // of 10.
                            String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), dateId, fi.getUserFaceUrl());
                            // 生成下载用的组件LazyHeaders
                            LazyHeaders.Builder builder = new LazyHeaders.Builder();
                            builder.addHeader("authorization", MyApplication.AVATAR_TOKEN);
                            LazyHeaders mLazyHeaders = builder.build();
                            GlideUrl mGlideUrl = new GlideUrl(avatarDownloadURL, mLazyHeaders);
                            Glide.with(MyApplication.getInstances()).load(mGlideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).transform(new RoundedCorners(10)).into(iconView);
                        } else {
                            iconView.setImageResource(R.drawable.gerenicon);
                        }
                    } else {
                        iconView.setImageResource(R.drawable.gerenicon);
                    }
                }else {
                    // Secret rows strip the last character of the data id before the friend
                    // lookup, the same way the click handler does.
                    dateId = dateId.substring(0, dateId.length() - 1);
                    FriendInfo fi = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(dateId);
                    if(fi!=null){
                        if (fi.getUserFriendAlias() != null) {
                            titleView.setText(fi.getUserFriendAlias());
                        } else {
                            titleView.setText(fi.getUserNickname());
                        }
                    }
                    iconView.setImageResource(R.drawable.secretchaticon);
                }
            } else if (rowData.getAlarmType() == 9) {
                // A mention flag reuses the read status view as an accent-coloured label.
                if (rowData.isAite()) {
                    readStatus.setVisibility(View.VISIBLE);
                    readStatus.setText(R.string.aite);
                    readStatus.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    readStatus.setVisibility(View.GONE);
                }
                String dataId = rowData.getDataId();
                if (dataId != null) {
                    GroupInfo gi = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(dataId);
                    if (gi != null) {
                        // Groups with a maximum above 999 get a size badge: 2000, 5000 and 10000
                        // each have their own image, and any other value above 999 uses the 1000
                        // image. Example: 1500 shows the 1000 badge, and 999 hides the badge.
                        if (Integer.valueOf(gi.getGroupMaxCount()) > 999) {
                            iv_biggroup.setVisibility(View.VISIBLE);
                            if (Integer.valueOf(gi.getGroupMaxCount()) == 2000) {
                                iv_biggroup.setImageResource(R.drawable.biggroup_2000);
                            } else if (Integer.valueOf(gi.getGroupMaxCount()) == 5000) {
                                iv_biggroup.setImageResource(R.drawable.biggroup_5000);
                            } else if (Integer.valueOf(gi.getGroupMaxCount()) == 10000) {
                                iv_biggroup.setImageResource(R.drawable.biggroup_10000);
                            } else {
                                iv_biggroup.setImageResource(R.drawable.biggroup_1000);
                            }
                        } else {
                            iv_biggroup.setVisibility(View.GONE);
                        }
                        // The group avatar loads from the group's stored picture name, with the
                        // same authorization header and rounding as friend avatars.
                        String avatarDownloadURL = AvatarHelper.getGroupAvatarDownloadURLGlide(MyApplication.getInstances(), gi.getPicture());
                        // 生成下载用的组件LazyHeaders
                        LazyHeaders.Builder builder = new LazyHeaders.Builder();
                        builder.addHeader("authorization", MyApplication.AVATAR_TOKEN);
                        LazyHeaders mLazyHeaders = builder.build();
                        GlideUrl mGlideUrl = new GlideUrl(avatarDownloadURL, mLazyHeaders);
                        Glide.with(MyApplication.getInstances()).load(mGlideUrl).error(R.drawable.groupchat_groups_icon_default).placeholder(R.drawable.groupchat_groups_icon_default).transform(new RoundedCorners(10)).into(iconView);
                    } else {
                        iconView.setImageResource(R.drawable.groupchat_groups_icon_default);
                    }
                    // When the group message tone check is true, the silent icon and the second
                    // count view are shown. Otherwise the first count view is used.
                    if (PreferencesToolkits.isGroupMsgToneOpen(searchActivity.this, dataId)) {
                        silentIconView.setVisibility(View.VISIBLE);
                        flagNumView.setVisibility(View.GONE);
                        flagNumView2.setVisibility(View.VISIBLE);
                    } else {
                        silentIconView.setVisibility(View.GONE);
                        flagNumView.setVisibility(View.VISIBLE);
                        flagNumView2.setVisibility(View.GONE);
                    }
                    // An empty, zero or negative count hides both count views, overriding the
                    // choice just made.
                    if (rowData.getFlagNum() == null || rowData.getFlagNum().length() <= 0 || Integer.parseInt(rowData.getFlagNum()) <= 0) {
                        flagNumView2.setVisibility(View.GONE);
                        flagNumView.setVisibility(View.GONE);
                    }
                } else {
                    iconView.setImageResource(R.drawable.groupchat_groups_icon_default);
                }
            } else if (rowData.getAlarmType() == 1) {
                // Alarm type 1 decodes a built-in bitmap and rounds it. Types 6 and 7 share one
                // icon, and every other type gets the rounded system icon.
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.main_alarms_sns_addfriendrequest_message_icon);
                iconView.setImageBitmap(ToolKits.toRound(context, icon));
            } else if (rowData.getAlarmType() == 6) {
                iconView.setImageResource(R.drawable.main_alarms_sns_undefine_icon);
            } else if (rowData.getAlarmType() == 7) {
                iconView.setImageResource(R.drawable.main_alarms_sns_undefine_icon);
            } else {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.main_alarms_system_message_icon);
                iconView.setImageBitmap(ToolKits.toRound(context, icon));
            }
            return view;
        }

        /**
         * Returns the selected index stored by the setter, which is -1 when nothing has been
         * selected.
         */
        public int getSelectedListViewIndex() {
            return selectedListViewIndex;
        }

        public void setSelectedListViewIndex(int selectedListViewIndex) {
            this.selectedListViewIndex = selectedListViewIndex;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Rebuilds the download address for the group and removes it from the loader cache. When
         * no user is signed in, the address passed is null.
         */
        public void clearGroupAvatarCache(String groupId) {
            String url = getGroupAvatarDownloadURL(searchActivity.this, groupId);
            asyncLoader.clearCache(url);
        }
    }

    /**
     * Lists friends from staticListData with a name, account and avatar. A tap on the row opens a
     * chat, and a tap on the avatar opens the friend's profile query unless the screen runs in
     * "additional" mode.
     */
    private class RosterListAdapter extends AListAdapter2<FriendInfo> {
        private AsyncBitmapLoader asyncLoader = null;

        public RosterListAdapter(Activity context) {
            super(context, R.layout.friends_list_item);
            // The loader's directory is built by appending "/" to the avatar directory, giving the
            // same form as the alarm adapter's slash-ended path.
            asyncLoader = new AsyncBitmapLoader((new StringBuilder()).append(AvatarHelper.getUserAvatarSavedDir(context, 1)).append("/").toString());
        }

        @Override
        protected ArrayList<FriendInfo> createListData() {
            // Returns staticListData, which the editor search, onResume or the "additional"
            // preload fills before this adapter is created.
            return staticListData;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean justCreated = false;
            if (convertView == null) {
                justCreated = true;
            }
            // The row is read from listData by position. All views are then set again, because the
            // view may be reused.
            FriendInfo rowData = (FriendInfo) this.listData.get(position);
            View view = justCreated ? layoutInflater.inflate(itemResId, null) : convertView;
            final ViewGroup contentLayout = (ViewGroup) view.findViewById(R.id.roster_list_gotochatFL);
            TextView nicknameView = (TextView) view.findViewById(R.id.roster_list_nicknameView);
            ImageView avatarView = (ImageView) view.findViewById(R.id.roster_list_avatarView);
            TextView mailView = (TextView) view.findViewById(R.id.roster_list_mailView);
            // Listeners are created once per inflated view and stored in its tag. Each bind then
            // points them at the current row, so a reused view never opens an older row's friend.
            if (justCreated) {
                RosterListAdapter.ContentOnClickListener listener = new RosterListAdapter.ContentOnClickListener();
                contentLayout.setOnClickListener(listener);
                contentLayout.setTag(listener);
                RosterListAdapter.HeadIconOnClickListener listenerH = new RosterListAdapter.HeadIconOnClickListener();
                avatarView.setOnClickListener(listenerH);
                avatarView.setTag(listenerH);
            }
            // The friend alias wins over the nickname whenever it is non-null.
            if (rowData.getUserFriendAlias() != null) {
                nicknameView.setText(rowData.getUserFriendAlias());
            } else {
                nicknameView.setText(rowData.getUserNickname());
            }
            mailView.setText(rowData.getUserAccount());
            // The avatar is loaded only when the face address is not blank. A reused view keeps
            // whatever image it already shows.
            if (!CommonUtils.isStringEmpty(rowData.getUserFaceUrl(), true)) {
                String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), rowData.getId(), rowData.getUserFaceUrl());
                // 生成下载用的组件LazyHeaders
                LazyHeaders.Builder builder = new LazyHeaders.Builder();
                builder.addHeader("authorization", MyApplication.AVATAR_TOKEN);
                LazyHeaders mLazyHeaders = builder.build();
                GlideUrl mGlideUrl = new GlideUrl(avatarDownloadURL, mLazyHeaders);
                Glide.with(MyApplication.getInstances()).load(mGlideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).transform(new RoundedCorners(7)).into(avatarView);
            }
            ((RosterListAdapter.ContentOnClickListener) contentLayout.getTag()).setContentData(rowData);
            ((RosterListAdapter.HeadIconOnClickListener) avatarView.getTag()).setContentData(rowData);
            // Returns the reused or newly inflated row view.
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Holds the row bound last, so a click always acts on the friend currently shown in this
         * reused view.
         */
        private class HeadIconOnClickListener implements View.OnClickListener {
            private FriendInfo contentData = null;

            public void setContentData(FriendInfo contentData) {
                this.contentData = contentData;
            }

            @Override
            public void onClick(View v) {
                // Needs both a row and an id. In "additional" mode the tap does nothing, and
                // otherwise the friend info query runs with this id.
                if (this.contentData != null && this.contentData.getId() != null) {
                    if(getIntent().getStringExtra("additional") == null){
                        (new QueryFriendInfo((Activity) RosterListAdapter.this.context)).execute(this.contentData.getId(), 2, 1);
                    }
                }
            }
        }

        /**
         * Opens a secret chat in "additional" mode and a normal chat otherwise, both keyed by the
         * friend's id.
         */
        private class ContentOnClickListener implements View.OnClickListener {
            private FriendInfo contentData = null;

            public void setContentData(FriendInfo contentData) {
                this.contentData = contentData;
            }

            @Override
            public void onClick(View v) {
                if (this.contentData != null) {
                    if(getIntent().getStringExtra("additional") != null){
                        startActivity(IntentFactory.createSecretChatIntent(searchActivity.this,contentData.getId()));
                    }else {
                        startActivity(IntentFactory.createChatIntent(searchActivity.this,contentData.getId(),null,""));
                    }
                }
            }
        }
    }

    /**
     * Lists groups from staticListDataGroups with a name, creation time, size badge, silent icon
     * and avatar. A tap opens that group's chat.
     */
    private class GroupsListAdapter extends AListAdapter2<GroupInfo> {
        private AsyncBitmapLoader asyncLoader = null;

        public GroupsListAdapter(Activity context) {
            super(context, R.layout.groupchat_groups_list_item);
            // Uses the same slash-ended user avatar directory as the roster adapter.
            asyncLoader = new AsyncBitmapLoader((new StringBuilder()).append(AvatarHelper.getUserAvatarSavedDir(context, 1)).append("/").toString());
        }

        @Override
        protected ArrayList<GroupInfo> createListData() {
            // Returns staticListDataGroups, which is reset and filled before this adapter is
            // created.
            return staticListDataGroups;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean justCreated = false;
            if (convertView == null) {
                justCreated = true;
            }
            GroupInfo rowData = (GroupInfo) this.listData.get(position);
            View view = justCreated ? layoutInflater.inflate(itemResId, null) : convertView;
            final ViewGroup contentLayout = (ViewGroup) view.findViewById(R.id.groupchat_groups_list_item_contentLL);
            TextView nameView = (TextView) view.findViewById(R.id.groupchat_groups_list_item_nameView);
            ImageView avatarView = (ImageView) view.findViewById(R.id.groupchat_groups_list_item_imageView);
            ImageView iconView = (ImageView) view.findViewById(R.id.groupchat_groups_list_item_ownerView);
            TextView createTimeView = (TextView) view.findViewById(R.id.groupchat_groups_list_item_createTimeView);
            ImageView silentIconView = (ImageView) view.findViewById(R.id.groupchat_groups_list_item_silentIconView);
            ImageView iv_biggroup = view.findViewById(R.id.iv_biggroup);
            if (justCreated) {
                // Created only for a newly inflated view and reused through the tag, with its row
                // updated on each bind.
                ContentOnClickListener listener = new ContentOnClickListener();
                contentLayout.setOnClickListener(listener);
                contentLayout.setTag(listener);
            }

            nameView.setText(rowData.getGroupName());
            // The owner check is computed, but both branches hide the owner icon.
            boolean isOwner = GroupsProvider.isGroupOwner(rowData.getGroupOwnerUid());
            if (isOwner)
                iconView.setVisibility(View.GONE);
            else
                iconView.setVisibility(View.GONE);

            // Prefixes the raw creation time with the localized label and a full-width colon.
            createTimeView.setText(context.getString(R.string.created_on) + "：" + rowData.getCreateTime());

            // Same size badge rule as the alarm rows. For example, a maximum of 5000 shows the
            // 5000 image. A value that is not numeric makes Integer.valueOf throw.
            if (Integer.valueOf(rowData.getGroupMaxCount()) > 999) {
                iv_biggroup.setVisibility(View.VISIBLE);
                if (Integer.valueOf(rowData.getGroupMaxCount()) == 2000) {
                    iv_biggroup.setImageResource(R.drawable.biggroup_2000);
                } else if (Integer.valueOf(rowData.getGroupMaxCount()) == 5000) {
                    iv_biggroup.setImageResource(R.drawable.biggroup_5000);
                } else if (Integer.valueOf(rowData.getGroupMaxCount()) == 10000) {
                    iv_biggroup.setImageResource(R.drawable.biggroup_10000);
                } else {
                    iv_biggroup.setImageResource(R.drawable.biggroup_1000);
                }
            } else {
                iv_biggroup.setVisibility(View.GONE);
            }

            // Uses getId, which the searches set from g_id, as the key for the tone preference.
            if (PreferencesToolkits.isGroupMsgToneOpen(searchActivity.this, rowData.getId())) {
                silentIconView.setVisibility(View.VISIBLE);
            } else {
                silentIconView.setVisibility(View.GONE);
            }

            // The avatar is loaded on every bind, so reused views always get this group's image or
            // the default.
            String avatarDownloadURL = AvatarHelper.getGroupAvatarDownloadURLGlide(MyApplication.getInstances(), rowData.getPicture());
            // 生成下载用的组件LazyHeaders
            LazyHeaders.Builder builder = new LazyHeaders.Builder();
            builder.addHeader("authorization", MyApplication.AVATAR_TOKEN);
            LazyHeaders mLazyHeaders = builder.build();
            GlideUrl mGlideUrl = new GlideUrl(avatarDownloadURL, mLazyHeaders);
            Glide.with(MyApplication.getInstances()).load(mGlideUrl).error(R.drawable.groupchat_groups_icon_default).placeholder(R.drawable.groupchat_groups_icon_default).transform(new RoundedCorners(7)).into(avatarView);

            ((ContentOnClickListener) contentLayout.getTag()).setContentData(rowData);

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Removes the cached address for this group from the loader, using the same builder as the
         * alarm adapter.
         */
        public void clearGroupAvatarCache(String groupId) {
            String avatarDownloadURL = getGroupAvatarDownloadURL(searchActivity.this, groupId);
            asyncLoader.clearCache(avatarDownloadURL);
        }

        /**
         * The click opens the group chat with the group's id and name, taken from the row bound
         * last.
         */
        private class ContentOnClickListener implements View.OnClickListener {
            private GroupInfo contentData = null;

            public void setContentData(GroupInfo contentData) {
                this.contentData = contentData;
            }

            @Override
            public void onClick(View v) {
                if (this.contentData != null) {
                    startActivity(IntentFactory.createGroupChatIntent(searchActivity.this, contentData.getId(), contentData.getGroupName(), null));
                }
            }
        }
    }

    /**
     * Lists chat search results from staticListDataSearchChat as a sender name, time and text. A
     * tap reopens the peer chat at that message's sequence id.
     */
    private class SearchChatAdapter extends AListAdapter2<Message> {

        public SearchChatAdapter(Activity context){
            super(context, R.layout.item_searchchat);
        }
        @Override
        protected ArrayList<Message> createListData() {
            // Returns staticListDataSearchChat, which both the text search and the date search
            // fill before this adapter is created.
            return staticListDataSearchChat;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            boolean justCreated = false;
            if (convertView == null) {
                justCreated = true;
            }
            Message m = (Message) this.listData.get(position);
            View view = justCreated ? layoutInflater.inflate(itemResId, null) : convertView;
            // The row's click listener lives in the tag of this layout, so it can be reused across
            // binds.
            final ViewGroup findLayout = view.findViewById(R.id.list_item_contentLL);
            TextView tv_name = view.findViewById(R.id.tv_name);
            TextView tv_time = view.findViewById(R.id.tv_time);
            TextView tv_content = view.findViewById(R.id.tv_content);
            if(justCreated){
                ContentOnClickListener listener = new ContentOnClickListener();
                findLayout.setOnClickListener(listener);
                findLayout.setTag(listener);
            }
            //判断是否是个人
            if(getIntent().getStringExtra("type").equals("SEARCHCHATF")){
                // A message from anyone other than the local user shows the sender's display name.
                // Own messages show the local user's nickname. For other types the name view is
                // left untouched.
                if (!m.getSenderId().equals(localUserInfo.getId())) {
                    tv_name.setText(m.getSenderDisplayName());
                } else {
                    tv_name.setText(localUserInfo.getUserNickname());
                }
            }
            // Time and text are set on every bind, so reused views show the current message.
            tv_time.setText(m.getDateHuman());
            tv_content.setText(m.getText());
            ((ContentOnClickListener) findLayout.getTag()).setContentData(m);
            return view;
        }
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        private class ContentOnClickListener implements View.OnClickListener {
            private Message contentData = null;

            public void setContentData(Message contentData) {
                this.contentData = contentData;
            }

            @Override
            public void onClick(View v) {
                //跳转到会话
                if(contentData!=null && getIntent().getStringExtra("type").equals("SEARCHCHATF")){
                    // Opens the chat with the peer from the "id" extra and passes the message's
                    // sequence id, so that chat can start at that message.
                    startActivity(IntentFactory.createChatIntent1(searchActivity.this,getIntent().getStringExtra("id"),null,contentData.getSeqId()));
                }
            }
        }
    }
    /**
     * Attached to a SwipeListLayout. Opening it closes and forgets the other open rows before
     * recording it, so at most one swipe row stays open. Any other status removes it from the
     * shared set.
     */
    class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {
        private SwipeListLayout slipListLayout;
        public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
            this.slipListLayout = slipListLayout;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {
            if(status == SwipeListLayout.Status.Open){
                //保证一个条目处于展开状态
                if(sets.size()>0){
                    // Each recorded row is closed with animation and then removed, so the set is
                    // emptied before the newly opened row is added.
                    for(SwipeListLayout s: sets){
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }

                }
                sets.add(slipListLayout);
            }else {
                // Removes only a recorded row, so a close event for a row that was never recorded
                // leaves the set unchanged.
                if(sets.contains(slipListLayout)){
                    sets.remove(slipListLayout);
                }
            }
        }

        @Override
        public void onStartOpenAnimation() {

        }

        @Override
        public void onStartCloseAnimation() {

        }
    }
}
