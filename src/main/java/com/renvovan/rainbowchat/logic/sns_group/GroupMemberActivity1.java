/*
 * Shows a checkable list of friends, groups or group members and acts on the ticked rows according
 * to a mode passed in the starting Intent: creating a group, sending one message to many friends
 * or groups, inviting, removing, muting or promoting members, handing over the owner role, picking
 * one member for a red packet, or choosing people for a group call. initDataFromIntent reads the
 * mode, initViews builds the list, search box and message input box, and queryData then
 * refreshToView fill staticListData, which onScroll extends page by page through appendDate. The
 * tick state lives on each MembersDTO row. getSelectedItemsSimple rebuilds selectData and
 * membersList from those flags, and the overridden notifyDataSetChanged calls it after every
 * change. The confirm view tv_queding hands off to HTTP tasks or worker threads, while the input
 * box emits text, stickers, favourites, cards, photos, files and videos over the socket to the
 * ticked ids.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.CreatGroup;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.GroupInfoDB;
import com.renvovan.rainbowchat.bean.GroupMember;
import com.renvovan.rainbowchat.bean.GroupMemberIconDB;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.collectDB;
import com.renvovan.rainbowchat.bean.jurisdiction;
import com.renvovan.rainbowchat.bean.listForFront;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.OnOperationListener;
import com.renvovan.rainbowchat.emoji.UI.CollectAdapter;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.emoji.UI.LotteiAdapter;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.emoji.bean.Faceicon;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperXGroupSend;
import com.renvovan.rainbowchat.logic.chat_group.GroupRenYuanAdapter;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.permissionSelectAdapter;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseResultConfirm;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor1;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.profile.photo.UploadPhotoWrapper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.soundrecording.SoundActivity1;
import com.renvovan.rainbowchat.utils.GlideEngine;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.TimeToolKitLocal;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.renvovan.rainbowchat.webrtc.socket.MyWebSocket;
import com.renvovan.rainbowchat.webrtc.voip.CallMultiActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.json.JSONException;
import org.litepal.LitePal;

/**
 * 通用的好友/群成员多选界面，用于创建群、群发消息、邀请成员、查看或管理群成员、转让群主、禁言及选择红包成员等。
 */
public class GroupMemberActivity1 extends DataLoadableActivity implements AbsListView.OnScrollListener {
    /**
     * Log tag shared by every log line in this screen and its inner classes.
     */
    private static final String TAG = "GroupMemberActivity1";

    /** 目标为"创建群"的动作 */
    public final static int USED_FOR_CREATE_GROUP = 0;

    /**
     * Mode 1: the group's members from the server. The owner, or a manager whose permission string
     * contains "2", can tick members to remove them. With the "__groupman__" Intent extra, the
     * same mode promotes plain members to managers instead.
     */
    public static final int USED_FOR_VIEW_OR_MANAGER_MEMBERS = 1;

    /**
     * Mode 5: single choice of one member other than the current user. The chosen row is returned
     * under the "data" extra with result code 1007.
     */
    public static final int USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET = 5;

    /**
     * Mode 4: tick members to mute them. Managers, the owner and members whose status is 1 cannot
     * be ticked, and the picked ids go to submitbanOrReleaseToServer with "DISABLED".
     */
    public static final int USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO = 4;
    /** 目标为"邀请成员"的动作 */
    public final static int USED_FOR_INVITE_MEMBERS = 2;
    /**
     * Mode 6: mass send. The list holds friends (grouporfriend 1) or the user's groups
     * (grouporfriend 2), and the input box at the bottom sends each message to every ticked id.
     */
    public final static int USED_FOR_GROUP_SEND_MESSAGE = 6;
    /**
     * Mode 3: single choice of the new owner from the member list, with the current user taken
     * out; the choice is submitted through submitTransferGroupToServer.
     */
    public final static int USED_FOR_TRANSFER = 3;
    /**
     * Static so code outside this instance can reach the input box. initViews reassigns it on
     * every creation, so it refers to the most recently built screen.
     */
    public static  KJChatKeyboard box;
    /**
     * Permission chooser built by myPopupWindow. It is a field so the UI callback posted from the
     * worker thread can dismiss it after a successful role change.
     */
    private PopupWindow popupWindow;

    /**
     * Right-hand title bar button. initViews hides it, and _setOkButtonEnable only restyles it;
     * the actual submit control is tv_queding.
     */
    private Button btnOK = null;
    /**
     * Both list views get the same adapter, so each notifyDataSetChanged shows or hides both
     * together. Only this one gets the paging footer and the scroll listener.
     */
    private ListView groupListView;
    /**
     * Second view of the same adapter data. Touching it hides the keyboard and the input panels,
     * like the main list.
     */
    private ListView groupListView1;
    /**
     * Confirm control. Its click handler in initListeners dispatches by mode, and
     * setOkButtonForSelected makes it clickable and red only while the shown list has ticks.
     */
    private TextView tv_queding;
    /**
     * Horizontal strip of the people in selectData; tapping an entry unticks that person
     * everywhere.
     */
    private RecyclerView ry_cyth1;
    /**
     * Header shown while nothing is picked; setOkButtonForSelected swaps it with rl_groupmembers1
     * whenever selectData becomes empty or non-empty.
     */
    private RelativeLayout rl_groupmembers;
    /**
     * Header shown while selectData holds at least one person.
     */
    private RelativeLayout rl_groupmembers1;


    /** 全部列表数据 */
    private ArrayList<GroupInfo.MembersDTO> staticListData = null;



    /** 界面列表Adapter对象引用 */
    private GroupMemberListAdapter groupListAdapter = null;

    /** 搜索结果数据 */
    private ArrayList<GroupInfo.MembersDTO> establishGroupData =null;

    /**
     * Rebuilt from scratch by every getSelectedItemsSimple call, with each ticked person at most
     * once by user id. It backs the chosen-people strip, the manager promotion request and, after
     * a search, the member list sent for group creation.
     */
    private ArrayList <GroupInfo.MembersDTO> selectData = new ArrayList<GroupInfo.MembersDTO>();


    /**
     * Also rebuilt by getSelectedItemsSimple, as one map per ticked row with userId,
     * userAvatarFileName and groupAlias. doRealtimeVoiceChat appends the current user and hands it
     * to the call screen, so a getSelectedItemsSimple call must come first.
     */
    private   ArrayList<Map<String, Object>>membersList=null;

    /** 创建群的群名称 */
    private String GroupName="群聊";

    /**
     * 该界面的用途（此值是在进入该界面的Intent中传入的，详细请见：
     * {@link #USED_FOR_CREATE_GROUP}、{@link #USED_FOR_INVITE_MEMBERS}）。
     */
    private int usedForForInit = -1;

    /** 被邀请加入的群id，当usedForForInit == {@link #USED_FOR_INVITE_MEMBERS}时 */
    // 群成员管理时也用到
    private String gidForInit = null;


    /**当前登陆用户是否为被邀请加入的群的群主*/
    private boolean isGroupOwnerForInit = false;


    /**
     * Intent flag for starting a new group call. tv_queding then starts the call instead of
     * running the mode's action, and ticking is capped at eight rows.
     */
    private boolean isVoice = false;
    /**
     * Intent flag for adding people to a running call. Members already in that call's participant
     * list are marked sfyq in refreshToView and cannot be toggled.
     */
    private boolean isVoiceJiaRu = false;


    /**
     * Fifth flag unpacked from the Intent list.
     */
    private boolean allGroupMember = false;
    /** 是否显示勾选框*/
    private boolean showCheckBox = true;

    /**
     * When true, a tap clears every tick in the shown list before ticking the tapped row, so at
     * most one shown row is ticked. The transfer and red-packet modes set it.
     */
    private boolean singleSelection = false;


    /**群信息*/
    private GroupInfo groupInfoByGid;

    /**
     * initChatFunctionsLisnter reads this user's account to load favourites, so it must be set
     * before initViews runs.
     */
    private RosterElementEntity1 localUserInfo;


    /**是否可以创建群*/

    private Boolean canCreateGroup =true;
    /**是否可以群发消息*/

    private Boolean groupSendMessage =true;
    /**
     * onScroll raises it before calling appendDate, so the first extra request asks for page 2.
     */
    private int currentPage = 1; // 当前页码，默认为：第1页
    /**
     * Seeded in initViews from the cached group's member count. It feeds pageSize and a log line
     * in appendDate.
     */
    private int allRecorders = 0; // 服务器上满足条件的所有结果总数
    /**
     * Ceiling of allRecorders divided by 30. For example, 61 members give (61 + 29) / 30 = 3
     * pages.
     */
    private int pageSize = 1; // 总页数
    /**
     * Set from the search reply's total only when the first search page comes back full.
     */
    private int sallRecorders = 0; // 搜索时服务器上满足条件的所有结果总数
    /**
     * Reset to 1 on each new search, so search paging starts over for the new keyword.
     */
    private int scurrentPage = 1; // 搜索时的当前页码，默认为：第1页
    /**
     * Reset to 1 per search and replaced by the server's page count only when the first page is
     * full (30 rows). With 1, onScroll still asks once more, because its test is scurrentPage <=
     * spageSize.
     */
    private int spageSize = 1; // 搜索时的总页数
    /**
     * Keyword of the server-side member search. A non-empty value switches onScroll and appendDate
     * to the search counters and establishGroupData; emptying the search box resets it.
     */
    private String groupAlias = "";
    /**
     * Set in initViews to 2 when the cached role is MEMBER and to 3 for any other known role. It
     * stays 2 when the role is unknown.
     */
    private int type=2;
    /**
     * Starts true and turns false at the first onPause. While true, getView draws members flagged
     * sfyq as checked even if they are not selected.
     */
    private boolean pause=true;
    /**
     * Tracks whether the emoji panel of the input box is open, so the emoji button can toggle it.
     */
    private boolean face;
    /**
     * btnSend and btnOpenPlusFunctions swap visibility with the input text: send is shown when
     * there is text, plus when the box is empty.
     */
    private Button btnSend, btnOpenPlusFunctions,btnSendVoice;
    /**
     * List footer holding a small spinner. Removing it marks the end of paging; that happens when
     * a page shorter than 30 rows arrives or the whole group fits in one page.
     */
    private LinearLayout loadLayout;
    /**
     * Spinner inside loadLayout.
     */
    private ProgressBar loadInfo;
    /**
     * Anchor view for the permission popup, the video source chooser and the photo wrapper.
     */
    private LinearLayout ll_member;
    /**
     * Static pointer to the visible instance: set in onResume and cleared in onPause. The adapter
     * and the async tasks read it, so code that runs while the screen is paused sees null.
     */
    public static Activity   context;
    /**
     * 1 shows friends or members (staticListData), and 2 shows the user's groups
     * (MygroupmemberList). It decides whether a send puts the ids under friendList or groupList.
     * It is static, so initDataFromIntent resets it to 1.
     */
    public static int grouporfriend = 1;
    /**
     * Heading text that changes per mode in initViews.
     */
    private TextView tv_title;
    /**
     * First tab ("all friends" or "all members"); tapping it sets grouporfriend to 1.
     */
    private TextView tv_qbhy;
    /**
     * Second tab, the user's groups; tapping it sets grouporfriend to 2.
     */
    private TextView tv_qbql;
    /**
     * Plus panel, created by initChatFunctionsUI. The listeners that initChatFunctionsLisnter
     * registers before it exists only dereference it when tapped, by which time it is set.
     */
    private  MoreUIWrapperXGroupSend moreUIWrapper=null;
    /**
     * Message input area, made visible only in the mass-send mode.
     */
    private LinearLayout input_box;
    /**
     * Container into which the plus panel's function grid is placed.
     */
    private FrameLayout layoutbottomContent=null;
    /**
     * Video source chooser, built on first use by showSexChangeDialog and reused afterwards.
     */
    private SexChangePopWindow menuWindow;
    /**
     * Gallery filter handed to PictureSelector so that only videos are offered.
     */
    private int chooseMode=  PictureMimeType.ofVideo();
    /**
     * Passed to the gallery as the preselection and replaced by the pick that comes back with
     * request code 188.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Style of the gallery picker screen.
     */
    private int themeId;
    /**
     * Photo picker and camera wrapper. Results with request codes 1001 and 1002 go back to it
     * together with the ids ticked at that moment.
     */
    private UploadPhotoWrapper menuWindowForSendPic =null;
    /**
     * Adapter of the chosen-people strip; setOkButtonForSelected builds a new one over selectData
     * each time it rebuilds the strip.
     */
    private GroupRenYuanAdapter groupRenYuanAdapter;
    /**
     * The user's groups turned into rows: group id in userId, group name as alias and group
     * picture as avatar. It is filled only in the mass-send mode.
     */
    private ArrayList<GroupInfo.MembersDTO> MygroupmemberList=new ArrayList<>();
    /**
     * First visible index last reported by onScroll.
     */
    int firstItem = -1;
    /**
     * Permission values ticked in the popup, each followed by a comma; picking values a and b
     * gives "a,b,". The non-owner promotion path sends it empty.
     */
    private String permissions=null;
    /**
     * Unpacks the list from IntentFactory.parseGroupMember1ActivityIntent by position: mode, group
     * id, owner flag, new-call flag, join-call flag and all-members flag. The casts fail if that
     * order changes.
     */
    @Override
    protected void initDataFromIntent() {
        // 该方法可将本界面外部传过来的参数取出之用

        ArrayList<Object> arrays = IntentFactory.parseGroupMember1ActivityIntent(this.getIntent());
        // Reset because the static value may still be 2 from an earlier visit to the groups tab.
        grouporfriend = 1;
        usedForForInit = (Integer) arrays.get(0);
        gidForInit = (String) arrays.get(1);
        isGroupOwnerForInit = (Boolean) arrays.get(2);
        isVoice = (Boolean) arrays.get(3);
        isVoiceJiaRu = (Boolean) arrays.get(4);
        allGroupMember = (Boolean) arrays.get(5);

        // Cached for initChatFunctionsLisnter, which reads the account during initViews.
        localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

        Log.w(TAG, "【群成员查看】Intent传进来的参数：usedForForInit="+usedForForInit+", gidForInit="+gidForInit
                +", isGroupOwnerForInit="+isGroupOwnerForInit+"isVoice"+isVoice);
    }
    /**
     * Publishes this instance in the static context and redraws the list. Through the overridden
     * notifyDataSetChanged, that redraw also recomputes the selection strip and the confirm state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Adapter code and the async tasks use this static reference while the screen is in front.
        context = this;
        groupListAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onPause() {
        // Cleared so that no code keeps using a screen that is no longer in front.
        if (context != null) {
            context = null;
        }
        // From now on getView checks sfyq rows by their own selected flag only.
        pause=false;
        super.onPause();
    }

    /**
     * Builds the whole screen in a fixed order: title bar, cached group and role, views, input box
     * with its panels, the list adapter with its paging footer, the per-mode titles and checkbox
     * flags, and finally the search box and the two tabs. The adapter must exist before anything
     * calls notifyDataSetChanged. The mode switch only sets flags that getView and the click
     * listeners read later.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 界面创建时即加载数据
        setLoadDataOnCreate(true);
        customeTitleBarResId = R.id.groupchat_groupmember_list_view_titleBar;
        setContentView(R.layout.groupchat_groupmember1_list);

        // 自定义titleBar上的按钮
        getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
        // 设置按钮的边距和高度
        WidgetUtils.setMargins(getCustomeTitleBar().getRightGeneralButton(), 0, 0, ToolKits.dip2px(this, 15), 0);
        WidgetUtils.setHeight(getCustomeTitleBar().getRightGeneralButton(), ToolKits.dip2px(this, 32));
        // Cached copy of the group, or null when no group id was passed or the group is not
        // cached. The role checks below and several click handlers read it.
        groupInfoByGid = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
        // When the local user owns the group, the cached object's role is forced to OWNER, so
        // later role checks agree with the owner uid whatever the stored role said.
        if (groupInfoByGid!=null) {
            if (groupInfoByGid.getGroupOwnerUid() != null) {
                if (groupInfoByGid.getGroupOwnerUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                    groupInfoByGid.setMyGroupRole("OWNER");
                }
            }
        }
        // A MEMBER role gives type 2, and MANAGER, OWNER or any other known role gives 3.
        if (groupInfoByGid != null && groupInfoByGid.getMyGroupRole()!=null){
            if(groupInfoByGid.getMyGroupRole().equals("MEMBER")){
              type = 2;
            }else {
                type = 3;
            }
        }

        // The title bar button is kept only for _setOkButtonEnable; initViews hides it further
        // down.
        btnOK = getCustomeTitleBar().getRightGeneralButton();
        groupListView = (ListView)findViewById(R.id.groupchat_groupmember_list_listView);
        groupListView1 = (ListView)findViewById(R.id.groupchat_groupmember_list_listView1);
        tv_queding = (TextView)findViewById(R.id.tv_queding);
        ry_cyth1 = (RecyclerView)findViewById(R.id.ry_cyth1);
        rl_groupmembers = (RelativeLayout) findViewById(R.id.rl_groupmembers);
        rl_groupmembers1 = (RelativeLayout) findViewById(R.id.rl_groupmembers1);
        ll_member = (LinearLayout) findViewById(R.id.ll_member);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_qbhy = (TextView) findViewById(R.id.tv_qbhy);
        tv_qbql = (TextView) findViewById(R.id.tv_qbql);
        // The wrapper is tied to ll_member, which its picker popups use as their anchor.
        menuWindowForSendPic = new UploadPhotoWrapper(this,ll_member,"");
        themeId = R.style.picture_default_style;
        //+号按钮被按下时要显示的功能面板
        layoutbottomContent = (FrameLayout)findViewById(R.id.chatting_list_view_bottomContentFL);
        //群发消息输入区
        input_box = (LinearLayout) findViewById(R.id.input_box);
        // Assigned to the static box field, which the panel listeners below and the send methods
        // all read.
        box = (KJChatKeyboard) findViewById(R.id.chat_msg_input_box);
        //底部发送按钮
        btnSend = (Button)findViewById(R.id.chatting_list_view_sendBtn);
        //底部+号按钮
        btnOpenPlusFunctions = (Button)findViewById(R.id.chatting_list_view_plusBtn);
        //底部语音录制按钮
        btnSendVoice = (Button)findViewById(R.id.chatting_list_view_voiceRecordBtn);
        //聊天底部扩展面板其它功能项（显示在GirdView上的表情按钮、图片按钮、小视频……功能项）的事件处理代码
        initChatFunctionsLisnter();
        //聊天底部扩展面板其它功能项（显示在GirdView上的表情按钮、图片按钮、小视频……功能项）的UI
        initChatFunctionsUI();
        List<String> array = new ArrayList<String>();
        File perent = new File("");
        if (perent.isDirectory()){
            for (File file:perent.listFiles()){
                if (!file.isHidden()){
                    array.add(file.getAbsolutePath());
                }
            }
        }
        box.setFaceData(array);
        // Toggles the emoji panel. Opening hides the keyboard and the plus panel; closing only
        // hides the keyboard and the panel. face records which state is showing.
        box.getButtonBox().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!face) {
                    face = true;
                    com.selsatec.android.ToolKits.hideInputMethod(GroupMemberActivity1.this, box.getEditTextBox());
                    moreUIWrapper.hide();
                    box.getRelativeLayoutBox().setVisibility(View.VISIBLE);
                } else {
                    face = false;
                    com.selsatec.android.ToolKits.hideInputMethod(GroupMemberActivity1.this, box.getEditTextBox());
                    box.getRelativeLayoutBox().setVisibility(View.GONE);
                }
            }
        });
        // Hides the keyboard and emoji panel, then lets the wrapper toggle the plus panel.
        // initChatFunctionsLisnter registered the same behaviour earlier; this later call replaces
        // that listener.
        btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e(TAG,"BOX:* \"+\"号按钮事件处理");
                com.selsatec.android.ToolKits.hideInputMethod(GroupMemberActivity1.this, box.getEditTextBox());
                box.getRelativeLayoutBox().setVisibility(View.GONE);
                moreUIWrapper.auto();
            }
        });
        // Emoji callbacks. Picking an emoji appends its value to the text box, and backspace
        // removes through DisplayRules. Texts are actually sent from btnSend and the emoji panel's
        // send key.
        box.setOnOperationListener(new OnOperationListener() {
            @Override
            public void send(String content) {
                List<Emojicon> allByType = DisplayRules.getAllByType();
                for (Emojicon emojicon : allByType) {
                    if (content.contains(emojicon.getValue())) {
                        content = content.replace(emojicon.getValue(), emojicon.getName());
                    }
                }

            }

            @Override
            public void selectedFunction(int index) {

            }

            @Override
            public void selectedFace(Faceicon content) {
            }

            @Override
            public void selectedEmoji(Emojicon emojicon) {
                box.getEditTextBox().append(emojicon.getValue());
            }

            @Override
            public void selectedBackSpace(Emojicon back) {
                DisplayRules.backspace(box.getEditTextBox());
            }
        });
        // fastClickChecked wraps the listener so that rapid repeated taps on send are filtered.
        ToolKits.fastClickChecked(btnSend, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Texts longer than 800 characters after trimming are refused with a toast.
                // doSendTextMessage checks the same limit again.
                if(box.getEditTextBox().getText().toString().trim().length()>800)
                {
                    Toast.makeText(GroupMemberActivity1.this,getResources().getString(R.string.box_text_limit),Toast.LENGTH_LONG).show();
                }else {
                    doSendTextMessage();
                }
            }
        });

        // Records a voice clip for the picked people. It needs a selection and is refused while a
        // call is connected, with the audio-only or the video toast. Otherwise, after the record
        // permission is granted, it opens SoundActivity1 with the picked ids; result 1013 then
        // closes this screen.
        ToolKits.fastClickChecked(btnSendVoice, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(checkSelected())
                    return;
                CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                if (callSession != null && callSession.getConnectionstatus().equals("onConnected")) {
                    if (callSession.isAudioOnly()) {
                        Toast.makeText(GroupMemberActivity1.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GroupMemberActivity1.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    PermissionManager.requestPermission_RECORD_AUDIO(GroupMemberActivity1.this, new Observer() {
                        @Override
                        public void update(Observable o, Object arg) {
                            // The ids come from getSelectedItemsSimple, so they include ticks made
                            // on search results that the last refresh has merged.
                            Intent intent=new Intent(GroupMemberActivity1.this, SoundActivity1.class).putExtra("friendUid","").putExtra("usedFor",Const.CHAT_TYPE_FREIDN$CHAT).putExtra("type",0).putStringArrayListExtra("select_list",getSelectedItemsSimple());
                            startActivityForResult(intent,1013);
                        }
                    }, null);
                }
            }
        });
        // 让"确认按钮"刚开始时不可用
        _setOkButtonEnable(false);

        // Gives the adapter a non-null list to show until refreshToView replaces it.
        if(staticListData == null)
            staticListData = new ArrayList<GroupInfo.MembersDTO>();
        // 显示群成员列表
        groupListAdapter = new GroupMemberListAdapter(GroupMemberActivity1.this);
        // Both views are given the same adapter, so they always show the same rows.
        groupListView.setAdapter(groupListAdapter);
        groupListView1.setAdapter(groupListAdapter);
        // Footer with a centred small spinner, shown while more pages may follow.
        loadLayout = new LinearLayout(this);
        loadLayout.setGravity(Gravity.CENTER);
        loadInfo = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        loadLayout.addView(loadInfo, new ActionBar.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        groupListView.addFooterView(loadLayout);
        // 滚动条事件处理
        groupListView.setOnScrollListener(this);
        // Estimates the page count from the cached member count with 30-row pages. For example, 45
        // members give (45 + 29) / 30 = 2; a single page needs no footer.
        if (groupInfoByGid!=null && groupInfoByGid.getGroupMemberCount()!=null){
            allRecorders = Integer.valueOf(groupInfoByGid.getGroupMemberCount());
            pageSize = (allRecorders + 30 -1)/30;
            if (pageSize==1){
                groupListView.removeFooterView(loadLayout);
            }

        }


        // Every mode submits through tv_queding, so the title bar button is never shown.
        btnOK.setVisibility(View.GONE);

        // The back area closes the screen without setting a result.
        ToolKits.fastClickChecked((LinearLayout) findViewById(R.id.ll_finish), new View.OnClickListener() {
            public void onClick(View v) {
                GroupMemberActivity1.this.finish();
            }
        });

        // Mode switch: it sets the title and the flags that getView and the click handlers read.
        // Modes not named here keep showCheckBox true and singleSelection false.
        if (usedForForInit == USED_FOR_CREATE_GROUP) {
            setTitle(R.string.create_group_chat);
            showCheckBox = true;
        } else if (usedForForInit == USED_FOR_GROUP_SEND_MESSAGE) {
            setTitle(R.string.create_group_chat);
            showCheckBox = true;
            input_box.setVisibility(View.VISIBLE);
            // In mass-send mode the user's groups are loaded as rows for the second tab; the
            // friends for the first tab come from queryData.
            ArrayListObservable<GroupInfo> groupsListData = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupsListData(this, false);
            if (groupsListData!=null && groupsListData.getDataList().size() >0){
                for (GroupInfo ri : groupsListData.getDataList()) {
                    GroupInfo.MembersDTO mem = constructFromRosterElement(ri);
                    if (mem != null)
                        MygroupmemberList.add(mem);
                }
            }

        } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS) {
            tv_title.setText(R.string.group_chat_members);
            tv_qbhy.setText(R.string.all_group_chat_members);
            // A caller without the owner flag may still delete members when the cached role is
            // MANAGER with "2" in the permission string, or OWNER. Otherwise rows have no
            // checkbox, and tapping a row opens the profile. This branch reads groupInfoByGid
            // without a null check, so it needs a cached group.
            if (!isGroupOwnerForInit) {
                if (groupInfoByGid.getMyGroupRole() != null && ((groupInfoByGid.getMyGroupRole().equals("MANAGER") && groupInfoByGid.getPermission()!=null && groupInfoByGid.getPermission().contains("2")) || groupInfoByGid.getMyGroupRole().equals("OWNER"))) {
                    tv_queding.setText(R.string.chat_delete);
                    showCheckBox = true;
                    tv_queding.setVisibility(View.VISIBLE);
                } else {
                    showCheckBox = false;
                    tv_queding.setVisibility(View.GONE);
                }
            } else {
                setTitle(R.string.manage_group_members);
                // "我"（当前用户）是群主
                if (!isVoice) {
                    // With "__groupman__" an OWNER is promoting managers, so the confirm text
                    // becomes "next step" and leads to the permission popup; without the extra it
                    // deletes. When isVoice is set, the confirm text is left alone.
                    if (!getIntent().getBooleanExtra("__groupman__", false)) {
                        tv_queding.setText(R.string.chat_delete);
                    } else {
                        if (groupInfoByGid.getMyGroupRole() != null) {
                            if (groupInfoByGid.getMyGroupRole().equals("OWNER")) {
                                setTitle(R.string.add_manage_group_members);
                                tv_queding.setText(R.string.next_step);
                            }
                        }
                    }
                }
                showCheckBox = true;
            }
        } else if (usedForForInit == USED_FOR_INVITE_MEMBERS) {
            // Invite mode only changes the title; its list holds friends that are not yet in the
            // group.
            setTitle(R.string.invite_to_group);
        } else if (usedForForInit == USED_FOR_TRANSFER) {
            tv_title.setText(R.string.group_chat_members);
            tv_qbhy.setText(R.string.all_group_chat_members);
            setTitle(R.string.select_a_new_group_leader);
            // A single choice, because a group has exactly one new owner.
            singleSelection = true;
        } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO) {
            tv_title.setText(R.string.groupman_content6);
            tv_qbhy.setText(R.string.all_group_chat_members);
            // Muting ticks many members at once, so it uses checkboxes without single choice.
            showCheckBox = true;
            tv_queding.setVisibility(View.VISIBLE);
        }else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET) {
            tv_qbhy.setText(R.string.all_group_chat_members);
            tv_title.setText(R.string.groupman_content11);
            showCheckBox = true;
            // The red packet goes to one person, so the mode uses single choice.
            singleSelection = true;
            tv_queding.setVisibility(View.VISIBLE);
        }
        // Search box: emptying it restores the current tab's full list, and the keyboard's search
        // action runs the query.
        EditText ed_search = (EditText) findViewById(R.id.ed_search);
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an emptied box resets the list. Other edits keep the last results on screen
                // until the search action runs again.
                if (editable.length() == 0) {
                    groupAlias = "";
                    if (grouporfriend == 1) {
                        // The full list of the tab being shown comes back; ticks made on search
                        // rows survive only if a previous refresh merged them into this list.
                        groupListAdapter.setListData(staticListData);
                    } else {
                        groupListAdapter.setListData(MygroupmemberList);
                    }
                    //更新展示数据并刷新
                    groupListAdapter.notifyDataSetChanged();
                }
            }
        });

        ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the keyboard's default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A new result list is made even for an empty keyword. In that case the
                    // adapter keeps showing its current list.
                    establishGroupData = new ArrayList<>();
                    String content = ed_search.getText().toString();
                    if (CommonUtils.isStringEmpty(content)) {
                        return true;
                    }
                    // Modes built from friends or groups search the local LitePal tables; member
                    // modes search on the server.
                    if (usedForForInit == USED_FOR_CREATE_GROUP || usedForForInit == USED_FOR_INVITE_MEMBERS || usedForForInit == USED_FOR_GROUP_SEND_MESSAGE) {
                        RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                        if (grouporfriend == 1) {


                            // Matches nickname, account or friend alias containing the keyword,
                            // among rows stored for the current user. The keyword, wrapped in %
                            // signs, is passed as a bound argument.
                            List<FriendInfoDB> friendinfodb = LitePal.where("userid = ? and (userNickname like ? or userAccount like ? or userFriendAlias like ?)", localUserInfo.getId(), "%" + content + "%", "%" + content + "%", "%" + content + "%").find(FriendInfoDB.class);
                            if (friendinfodb != null && friendinfodb.size() > 0) {
                                for (FriendInfoDB ri : friendinfodb) {
                                    GroupInfo.MembersDTO mem = constructFromRosterElementDB(ri);
                                    if (mem != null)
                                        establishGroupData.add(mem);
                                }
                                groupListAdapter.setListData(establishGroupData);
                                groupListAdapter.notifyDataSetChanged();
                            } else {
                                // With no match the previous list stays on screen and only a toast
                                // is shown.
                                Toast.makeText(GroupMemberActivity1.this, R.string.nosearch, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // In the groups tab, group names containing the keyword are matched
                            // among the current user's stored groups.
                            List<GroupInfoDB> groupinfodb = LitePal.where("userid = ? and (groupName like ?)", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), "%" + content + "%").find(GroupInfoDB.class);
                            if (groupinfodb != null && groupinfodb.size() > 0) {
                                for (GroupInfoDB ri : groupinfodb) {
                                    GroupInfo.MembersDTO mem = constructFromRosterElementDB(ri);
                                    if (mem != null)
                                        establishGroupData.add(mem);
                                }
                                groupListAdapter.setListData(establishGroupData);
                                groupListAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(GroupMemberActivity1.this, R.string.nosearch, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // The keyword is stored so that onScroll and appendDate page through this
                        // search instead of the full list.
                        groupAlias = content;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Toggles the soft keyboard, which hides it here because it is open while
                        // typing.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // Search paging starts over for every new keyword.
                        scurrentPage = 1;
                        spageSize = 1;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DataFromClient nData = DataFromClient.n();
                                // Requests the first result page of 30 rows for this group and the
                                // URL-encoded keyword on a worker thread; the reply is parsed on
                                // the UI thread.
                                DataFromServer dts = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(nData, true, 0, "/groupMembers/membersIgnoreExitedPage?groupId=" + gidForInit + "&page=" + scurrentPage + "&count=" + 30 + "&groupAlias=" + Uri.encode(groupAlias), false);
                                // Only replies whose text contains "code" are handled; a null or
                                // other reply is dropped without a message.
                                if (dts != null && dts.getReturnValue() != null && dts.getReturnValue().toString().contains("code")) {
                                    GroupMemberActivity1.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject jsonObject = JSONObject.parseObject(dts.getReturnValue().toString());
                                            String data = jsonObject.getString("data");
                                            GroupMember groupMember = new Gson().fromJson(data, GroupMember.class);
                                            String code = jsonObject.getString("code");
                                            String msgcontent = jsonObject.getString("msg");
                                            // Only code "200" with records fills the list; an
                                            // empty page or another code shows the server's msg
                                            // text.
                                            if (code.equals("200")) {
                                                List<GroupMember.RecordsDTO> records = groupMember.getRecords();
                                                if (records != null && records.size() > 0) {
                                                    for (GroupMember.RecordsDTO recordsDTO : records) {
                                                        // Each server record is copied field by field into a
                                                        // list row, so search rows are separate objects from
                                                        // those in staticListData.
                                                        GroupInfo.MembersDTO mem = new GroupInfo.MembersDTO();
                                                        mem.setUserId(recordsDTO.getUserId());
                                                        mem.setGroupAlias(recordsDTO.getGroupAlias());
                                                        mem.setUserAvatarFileName(recordsDTO.getUserAvatarFileName());
                                                        mem.setUserAccount(recordsDTO.getUserAccount());
                                                        mem.setGroupRole(recordsDTO.getGroupRole());
                                                        mem.setGroupId(recordsDTO.getGroupId());
                                                        establishGroupData.add(mem);
                                                    }
                                                    try {
                                                        // Fewer than 30 rows means this is the only page, so
                                                        // the footer goes. A full page stores the server's
                                                        // page count and total so that onScroll can fetch
                                                        // more.
                                                        if (establishGroupData.size() < 30) {
                                                            groupListView.removeFooterView(loadLayout);
                                                        } else {
                                                            spageSize = groupMember.getPages();
                                                            sallRecorders = groupMember.getTotal();
                                                        }
                                                        groupListAdapter.setListData(establishGroupData);
                                                        groupListAdapter.notifyDataSetChanged();
                                                    } catch (Exception e) {
                                                        Log.e(TAG, e.getMessage());
                                                    }
                                                } else {
                                                    Toast.makeText(GroupMemberActivity1.this, msgcontent, Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(GroupMemberActivity1.this, msgcontent, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });


                                }
                            }
                        }).start();
                        return true;
                    }
                }
                return false;
            }
        });

        // Friends or members tab: it clears the ticks of the list currently shown, then switches
        // to staticListData. Ticks on the other list stay on their objects.
        tv_qbhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grouporfriend = 1;
                tv_qbql.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_qbhy.setTextColor(getResources().getColor(R.color.inputerrorb));
                if (groupListAdapter != null) {
                    groupListAdapter.deSelectedAll();
                    groupListAdapter.setListData(staticListData);
                    groupListAdapter.notifyDataSetChanged();
                }
            }
        });
        // Groups tab: same switch, but over MygroupmemberList; from then on sends put the ids
        // under groupList.
        tv_qbql.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grouporfriend = 2;
                tv_qbql.setTextColor(getResources().getColor(R.color.inputerrorb));
                tv_qbhy.setTextColor(getResources().getColor(R.color.inputcgray));
                if (groupListAdapter != null) {
                    groupListAdapter.deSelectedAll();
                    groupListAdapter.setListData(MygroupmemberList);
                    groupListAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Wires tv_queding. The isVoice flag is checked first; after that the mode decides what a tap
     * does.
     */
    @Override
    protected void initListeners() {
        ToolKits.fastClickChecked(tv_queding, new View.OnClickListener(){
            public void onClick(View v){
                if (!isVoice) {
                    if (usedForForInit == USED_FOR_CREATE_GROUP) {
                        // canCreateGroup is false while a create request is in flight, so taps
                        // during that time do nothing.
                        if (canCreateGroup) {
                            if (getSelectedItems().size() > 0) {
                                // The default group name is the user's nickname followed by each
                                // picked alias, joined by commas. Over 20 characters it is cut to
                                // 17 and an ellipsis is added, so a 25-character name becomes 18
                                // characters.
                                GroupName = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserNickname();
                                for (GroupInfo.MembersDTO groupInfo : getSelectedItems()) {
                                    GroupName = GroupName + "," + groupInfo.getGroupAlias();
                                }
                                if (GroupName.length() > 20) {
                                    GroupName = GroupName.substring(0, 17);
                                    GroupName = GroupName + "…";
                                } else {
                                    GroupName = GroupName.substring(0, GroupName.length());
                                }
                                // This blocks a second submit while the request is running. It is
                                // set back to true when the server returns another code than 200,
                                // or code 200 but no group can be parsed from the reply.
                                canCreateGroup = false;
                                new SubmitCreateGroupAsyncTask().execute();
                            } else {
                                // 没有选中任何群好友
                                Toast.makeText(GroupMemberActivity1.this, getString(R.string.creat_group_friends), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if(usedForForInit == USED_FOR_GROUP_SEND_MESSAGE){
                        // The mass-send confirm tap only logs the picks or warns; sending happens
                        // from the input box and the plus panel.
                        Log.i(TAG, "onClick: 我要群发一条消息");
                        if (getSelectedItemsSimple().size() > 0) {
                            Log.i(TAG, "onClick: "+getSelectedItemsSimple());

                        } else {
                            // 没有选中任何群发对象
                            Toast.makeText(GroupMemberActivity1.this, getString(R.string.group_send_message), Toast.LENGTH_LONG).show();
                        }
                    }else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS) {
                        // Same permission rule as in initViews: the owner flag, the OWNER role, or
                        // MANAGER with "2" in the permission string.
                        if (groupInfoByGid.getMyGroupRole() != null) {
                            if (isGroupOwnerForInit || (groupInfoByGid.getMyGroupRole().equals("MANAGER") && groupInfoByGid.getPermission() != null && groupInfoByGid.getPermission().contains("2")) || groupInfoByGid.getMyGroupRole().equals("OWNER")) {
                                // "__groupman__" means promote to manager. An OWNER first picks
                                // permissions in the popup, while any other allowed caller sends
                                // the change at once with an empty permission string.
                                if(getIntent().getBooleanExtra("__groupman__", false)){
                                    if (groupInfoByGid.getMyGroupRole().equals("OWNER")) {
                                        GroupInfo.MembersDTO map = new GroupInfo.MembersDTO();
                                        map.setPermission("");
                                        myPopupWindow(map);
                                    } else {
                                        permissions ="";
                                        // getSelectedItems counts ticks in the shown list, but the
                                        // thread below sends the people in selectData.
                                        if (getSelectedItems().size()>0){
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The first picked alias is kept to name the
                                                    // promoted people in the announcement line.
                                                    ArrayList<String> userIds = new ArrayList<>();
                                                    String name=null;
                                                    for (GroupInfo.MembersDTO membersDTO: selectData) {
                                                        if (name==null){
                                                            name=membersDTO.getGroupAlias();
                                                        }
                                                        userIds.add(membersDTO.getUserId());
                                                    }
                                                    // The group id comes from the "__gid__" extra, not
                                                    // from gidForInit.
                                                    String gid = getIntent().getStringExtra("__gid__");
                                                    CreatGroup creatGroup = new CreatGroup();
                                                    creatGroup.setUserIds(userIds.toArray(new String[userIds.size()]));
                                                    creatGroup.setGroupId(gid);
                                                    creatGroup.setRole("MANAGER");
                                                    creatGroup.setPermission(permissions);
                                                    creatGroup.setType(1);
                                                    // The body is the CreatGroup object as Gson JSON,
                                                    // with role MANAGER, type 1 and the permission
                                                    // string, posted to /groupMembers/changeRole.
                                                    DataFromClient nData = DataFromClient.n().setNewData(new Gson().toJson(creatGroup));
                                                    DataFromServer dts = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(nData, true, 0, "/groupMembers/changeRole", true);
                                                    if (dts.getReturnValue()!=null) {
                                                        if(dts.getReturnValue().toString().contains("code")){
                                                            JSONObject jsonObject= JSONObject. parseObject(dts.getReturnValue().toString());
                                                            String code=jsonObject.getString("code");
                                                            String msgcontent=jsonObject.getString("msg");
                                                            // On "200" the picked rows get the new permission
                                                            // string, a local system line announcing the
                                                            // promotion is added to the group chat, and the
                                                            // picked rows are returned with result code -1,
                                                            // which is RESULT_OK.
                                                            if (code!=null && code.equals("200")){
                                                                for (GroupInfo.MembersDTO membersDTO: selectData) {
                                                                    membersDTO.setPermission(permissions);
                                                                }
                                                                final String fingerPrint = Protocal.genFingerPrint();
                                                                String   msgContent1 ;
                                                                if (groupInfoByGid != null) {
                                                                    // The announcement names only the first alias. In
                                                                    // English with three people picked it reads "<alias>
                                                                    // and so on 3 people has been added as a group
                                                                    // administrator".
                                                                    if (userIds.size() > 1) {
                                                                        if (TimeToolKitLocal.isChineseLanguage()) {
                                                                            msgContent1= name + "等人被添加为管理员";
                                                                        } else {
                                                                            msgContent1= name + " and so on " + userIds.size() + " people has been added as a group administrator";
                                                                        }
                                                                    } else {
                                                                        if (TimeToolKitLocal.isChineseLanguage()) {
                                                                            msgContent1= name + "被添加为管理员";
                                                                        } else {
                                                                            msgContent1=name + " has been added as a group administrator";
                                                                        }
                                                                    }
                                                                    final MsgBody4Group cmdBody = MsgBody4Group.constructGroupSystenMsgBody(groupInfoByGid.getId(), msgContent1);
                                                                    // The chat line is added on the UI thread, while the
                                                                    // result and finish below run on the worker thread.
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            GChatDataHelper.addChatMessageData_incoming(GroupMemberActivity1.this, groupInfoByGid.getId(), groupInfoByGid.getGroupName(), cmdBody, 0, true, true, fingerPrint, "", null, 1, null, false, 0, null);
                                                                        }
                                                                    });
                                                                }
                                                                Intent intent2 = new Intent();
                                                                intent2.putExtra("groupman", selectData);
                                                                setResult(-1, intent2);
                                                                finish();
                                                            }else {
                                                                // Any other code shows the server's msg on the UI
                                                                // thread and keeps the screen open for another try.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run () {
                                                                        Toast.makeText(GroupMemberActivity1.this, msgcontent, Toast.LENGTH_LONG).show();

                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                }
                                            }).start();
                                        }else {
                                            // 没有选中任何有效群成员
                                            Toast.makeText(GroupMemberActivity1.this, getString(R.string.select_group_management), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }else {
                                    // Removal: the ids of the ticked rows go to
                                    // OperationsAsyncTask, which closes the screen on a "200"
                                    // reply. With nothing ticked the tap does nothing.
                                    ArrayList<String> selectedItemsSimple = getSelectedItemsSimple();
                                    // 如果有选中群成员
                                    if (selectedItemsSimple != null && selectedItemsSimple.size() > 0) {
                                        new OperationsAsyncTask().execute(USED_FOR_VIEW_OR_MANAGER_MEMBERS, selectedItemsSimple);
                                    }
                                }
                            }
                        }
                    }
                    else if (usedForForInit == USED_FOR_INVITE_MEMBERS) {
                        // 如果有选中新群成员
                        if(getSelectedItems().size() > 0) {
                            // Invite sends the ticked friend ids; a "200" reply closes the screen.
                            new OperationsAsyncTask().execute(USED_FOR_INVITE_MEMBERS, getSelectedItemsSimple());
                        }
                    } else if (usedForForInit == USED_FOR_TRANSFER) {
                        // 如果有选中新群主
                        if(getSelectedItems().size() > 0) {
                            // No ids are passed: the task reads the new owner from the list itself
                            // through getSingleSelectedUser.
                            new OperationsAsyncTask().execute(USED_FOR_TRANSFER);
                        }
                    } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO) {
                        ArrayList<String> selectedItemsSimple = getSelectedItemsSimple();
                        // 如果有选中群成员
                        if (selectedItemsSimple != null && selectedItemsSimple.size() > 0) {
                            new OperationsAsyncTask().execute(USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO, selectedItemsSimple);
                        }
                    }else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET) {
                        ArrayList<String> selectedItemsSimple = getSelectedItemsSimple();
                        // 如果有选中群成员
                        if (selectedItemsSimple != null && selectedItemsSimple.size() > 0) {
                            // The whole chosen row goes back, so the caller gets the alias and
                            // avatar as well as the id.
                            GroupInfo.MembersDTO singleSelectedUsers = getSingleSelectedUser();
                            Intent intent = new Intent();
                            intent.putExtra("data", singleSelectedUsers);
                            setResult(1007, intent);
                            finish();
                        }
                    }
                }else {
                    // Starts or extends the call unless the getQlsx map holds true for this group;
                    // a missing entry and false both go ahead.
                    if ( MyApplication.getInstances().getQlsx().get(gidForInit) == null){
                        doRealtimeVoiceChat(getSelectedItemsSimple());
                    }else if ( MyApplication.getInstances().getQlsx().get(gidForInit) != null && !(Boolean) MyApplication.getInstances().getQlsx().get(gidForInit)){
                        doRealtimeVoiceChat(getSelectedItemsSimple());
                    }
                }
            }
        });
    }

    /**
     * 获取单一选择的用户
     * @return
     */
    private GroupInfo.MembersDTO getSingleSelectedUser()
    {
        // Returns the first ticked row of the list now shown, or null when nothing is ticked; with
        // singleSelection there is at most one.
        for(GroupInfo.MembersDTO user : groupListAdapter.getListData()) {
            if(user.isSelected()) {
               return user;
            }
        }

        return null;
    }

    /**
     * 返回被选择的群成员id列表（不含被选择的群成员的昵称、头像等额外信息的【精简版】）。
     *
     * @return
     */
    public ArrayList<String> getSelectedItemsSimple()
    {
        // Rebuilds selectData, membersList and the id list from the full list of the active tab.
        // When the shown list is shorter, which means search results are on screen, it then merges
        // the shown rows: ticked ones are added to selectData once, unticked ones are removed, and
        // their ticks are copied back onto the full list by user id. The returned ids come from
        // the full list's flags as they were before that merge, so a tick on a search row reaches
        // the ids from the next call on. Every notifyDataSetChanged makes such a call, so the
        // flags are merged by the time a send runs.
        ArrayList<String> scts = new ArrayList<String>();
        membersList = new ArrayList<>();
        selectData = new ArrayList<GroupInfo.MembersDTO>();
        // Tab 1 reads staticListData; tab 2 reads MygroupmemberList below with the same steps.
        if (grouporfriend==1) {
            for (GroupInfo.MembersDTO group : staticListData) {
                if (group.isSelected()) {
                    // Duplicate check by user id, so the same person is kept once even if two row
                    // objects carry the id.
                    boolean a = true;
                    for (GroupInfo.MembersDTO groupMembers1 : selectData) {
                        if (groupMembers1.getUserId().equals(group.getUserId())) {
                            a = false;
                        }
                    }
                    if (a) {
                        selectData.add(group);
                    }
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("userId", group.getUserId());
                    maps.put("userAvatarFileName", group.getUserAvatarFileName());
                    maps.put("groupAlias", group.getGroupAlias());
                    membersList.add(maps);
                    scts.add(group.getUserId());
                }
            }
                // A shorter shown list is the sign that search results are on screen, so their
                // ticks must be merged in.
                if (groupListAdapter.getListData().size()  < staticListData.size()) {
                    for (GroupInfo.MembersDTO membersDTO2 : groupListAdapter.getListData()) {
                        if (membersDTO2.isSelected()) {
                            boolean a = true;
                            for (GroupInfo.MembersDTO groupMembers1 : selectData) {
                                if (groupMembers1.getUserId().equals(membersDTO2.getUserId())) {
                                    a = false;
                                }
                            }
                            if (a) {
                                selectData.add(membersDTO2);
                            }
                        } else {
                            // Finds the last selectData entry with this id; p stays -1 when the
                            // person was never picked, and nothing is removed then.
                            int p=-1;
                            for (int i = 0; i < selectData.size(); i++) {
                                if (selectData.get(i).getUserId().equals(membersDTO2.getUserId())) {
                                    p= i;
                                }
                            }
                            if (p >= 0 && p < selectData.size()) {
                                selectData.remove(p);
                            }
                        }
                    }
                    // Copies the search rows' ticks onto the matching full-list rows, so clearing
                    // the search keeps these choices.
                    for (GroupInfo.MembersDTO membersDTO : staticListData) {
                        for (GroupInfo.MembersDTO groupMembers1 : groupListAdapter.getListData()) {
                            if (membersDTO.getUserId().equals(groupMembers1.getUserId())) {
                                membersDTO.setSelected(groupMembers1.isSelected());
                            }
                        }
                    }
                }
        }else {
            // Groups tab: the same build and merge over MygroupmemberList, where userId holds a
            // group id.
            for (GroupInfo.MembersDTO group : MygroupmemberList) {
                if (group.isSelected()) {
                    boolean a = true;
                    for (GroupInfo.MembersDTO groupMembers1 : selectData) {
                        if (groupMembers1.getUserId().equals(group.getUserId())) {
                            a = false;
                        }
                    }
                    if (a) {
                        selectData.add(group);
                    }
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("userId", group.getUserId());
                    maps.put("userAvatarFileName", group.getUserAvatarFileName());
                    maps.put("groupAlias", group.getGroupAlias());
                    membersList.add(maps);
                    scts.add(group.getUserId());
                }
            }
                if (groupListAdapter.getListData().size() < MygroupmemberList.size()) {
                    for (GroupInfo.MembersDTO membersDTO2 : groupListAdapter.getListData()) {
                        if (membersDTO2.isSelected()) {
                            boolean a = true;
                            for (GroupInfo.MembersDTO groupMembers1 : selectData) {
                                if (groupMembers1.getUserId().equals(membersDTO2.getUserId())) {
                                    a = false;
                                }
                            }
                            if (a) {
                                selectData.add(membersDTO2);
                            }
                        }else {
                            int p=-1;
                            for (int i = 0; i < selectData.size(); i++) {
                                if (selectData.get(i).getUserId().equals(membersDTO2.getUserId())) {
                                    p= i;
                                }
                            }
                            if (p >= 0 && p < selectData.size()) {
                                selectData.remove(p);
                            }
                        }
                    }
                    for (GroupInfo.MembersDTO membersDTO : MygroupmemberList) {
                        for (GroupInfo.MembersDTO groupMembers1 : groupListAdapter.getListData()) {
                            if (membersDTO.getUserId().equals(groupMembers1.getUserId())) {
                                membersDTO.setSelected(groupMembers1.isSelected());
                            }
                        }
                    }
                }
        }

        // scts lists user ids for tab 1 and group ids for tab 2.
        return scts;
    }

    /**
     * 返回被选择的群成员列表。
     *
     * @return
     */
    private ArrayList<GroupInfo.MembersDTO> getSelectedItems()
    {
        // Unlike getSelectedItemsSimple, it only looks at the shown list, so during a search it
        // sees only the ticked search rows.
        ArrayList<GroupInfo.MembersDTO> scts = new ArrayList<GroupInfo.MembersDTO>();
        for(GroupInfo.MembersDTO group : groupListAdapter.getListData()) {
            if(group.isSelected()) {
                scts.add(group);
            }
        }
        return scts;
    }

    /**
     * Counts ticks in the shown list only. Call modes use it for the cap of eight, and
     * notifyDataSetChanged uses it for the confirm state.
     */
    public int getSelectedCount()
    {
        int retValue =0;
        for(GroupInfo.MembersDTO group : groupListAdapter.getListData()) {
            if(group.isSelected()) {
                retValue++;
            }
        }
        return  retValue ;
    }

    /**
     * 让自定义titleBar上的"确认"按钮可用。
     *
     * @param enable true表示让按钮可用，否则不可用
     */
    private void _setOkButtonEnable(boolean enable)
    {
        // Enabling gives the button the red background and white text; disabling goes through
        // _resetOkButton.
        if(enable) {
            btnOK.setBackgroundResource(R.drawable.common_btn_red_2018);
            btnOK.setTextColor(getResources().getColor(R.color.white));
            btnOK.setEnabled(true);
        } else {
            _resetOkButton();
        }
    }
    private void _resetOkButton(){
    }

    /**
     * 将已选中的状态显示在UI上。
     *
     * @param count 当前列表中被选中的数量
     */
    private void setOkButtonForSelected(int count)
    {
        // Called from every notifyDataSetChanged. It recomputes selectData, swaps the two headers,
        // sets the confirm state and rebuilds the chosen-people strip. count is the number of
        // ticks in the shown list, while the strip shows selectData, so after a search the strip
        // can still list people while count is 0.
        GroupRenYuanAdapter.OnItemClickListener onItemClickListener = new GroupRenYuanAdapter.OnItemClickListener() {
            @Override
            public void onClick(int i) {
                // Unticks the person at strip position i in selectData, in the full list and in
                // the shown list. The notify that follows rebuilds selectData from those flags.
                GroupInfo.MembersDTO membersDTO1 = selectData.get(i);
                selectData.get(i).setSelected(false);
                selectData.remove(i);
                for (GroupInfo.MembersDTO membersDTO : staticListData) {
                    if (membersDTO.getUserId().equals(membersDTO1.getUserId())) {
                        membersDTO.setSelected(false);
                    }
                }
                for (GroupInfo.MembersDTO membersDTO : groupListAdapter.getListData()) {
                    if (membersDTO.getUserId().equals(membersDTO1.getUserId())) {
                        membersDTO.setSelected(false);
                    }
                }
                if (selectData.size() > 0) {
                    rl_groupmembers1.setVisibility(View.VISIBLE);
                    rl_groupmembers.setVisibility(View.GONE);
                    groupRenYuanAdapter.notifyDataSetChanged();
                    // While search results are on screen they stay shown; otherwise the adapter is
                    // pointed back at staticListData.
                    if (groupListAdapter.getListData().size() < staticListData.size()) {
                        groupListAdapter.notifyDataSetChanged();
                    } else {
                        groupListAdapter.setListData(staticListData);
                        groupListAdapter.notifyDataSetChanged();
                    }
                } else {
                    groupListAdapter.notifyDataSetChanged();
                    rl_groupmembers1.setVisibility(View.GONE);
                    rl_groupmembers.setVisibility(View.VISIBLE);
                    // With the last pick gone, the confirm control is greyed and made unclickable,
                    // and the strip is hidden.
                    tv_queding.setClickable(false);
                    tv_queding.setTextColor(getResources().getColor(R.color.inputcgray));
                    ry_cyth1.setVisibility(View.GONE);
                }


            }
        };
        // Refreshes selectData from the flags before deciding which header to show.
        getSelectedItemsSimple();
        if (selectData.size() > 0) {
            rl_groupmembers1.setVisibility(View.VISIBLE);
            rl_groupmembers.setVisibility(View.GONE);
        } else {
            rl_groupmembers1.setVisibility(View.GONE);
            rl_groupmembers.setVisibility(View.VISIBLE);
        }
        // Ticks in the shown list: the confirm is made clickable and red, and the strip is rebuilt
        // as a horizontal list over selectData.
        if (count > 0){
            tv_queding.setClickable(true);
            tv_queding.setTextColor(getResources().getColor(R.color.inputerrorb));
            ry_cyth1.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GroupMemberActivity1.this);

            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            ry_cyth1.setLayoutManager(linearLayoutManager);
            groupRenYuanAdapter = new GroupRenYuanAdapter(GroupMemberActivity1.this, onItemClickListener, selectData,false,grouporfriend);
            ry_cyth1.setAdapter(groupRenYuanAdapter);
            _setOkButtonEnable(true);
        }
        else {
            // No ticks in the shown list: confirm is greyed when selectData is empty too;
            // otherwise the strip keeps the people picked before the search.
            if (selectData.size() == 0) {
                tv_queding.setClickable(false);
                tv_queding.setTextColor(getResources().getColor(R.color.inputerrorbs));
                ry_cyth1.setVisibility(View.GONE);
            } else {
                groupRenYuanAdapter = new GroupRenYuanAdapter(GroupMemberActivity1.this, onItemClickListener, selectData,false,grouporfriend);
                ry_cyth1.setAdapter(groupRenYuanAdapter);
            }
            _setOkButtonEnable(false);
        }
    }

    // ------------------ 【功能方法】查询数据的实现部分 -- START


    @Override
    protected DataFromServer queryData(String... params) {
        // Loads the rows for the mode. Friend-based modes build rows from the local roster and
        // report success. Member modes return the server's member list, and invite mode returns
        // the ids of friends not yet in the group. refreshToView interprets the result by the same
        // mode.
        DataFromServer data = new DataFromServer();
        // The group-send mode loads the same friend rows as creation; its group rows were built in
        // initViews.
        if (usedForForInit == USED_FOR_CREATE_GROUP || usedForForInit == USED_FOR_GROUP_SEND_MESSAGE) {
            data.setSuccess(true);
            ArrayList<GroupInfo.MembersDTO> mems = new ArrayList<GroupInfo.MembersDTO>();
            ArrayListObservable<FriendInfo> friendsData = MyApplication.getInstance(GroupMemberActivity1.this).getIMClientManager().getFriendsListProvider().getRosterData(this, false);
            if (friendsData != null && friendsData.getDataList().size() > 0) {
                for (FriendInfo ri : friendsData.getDataList()) {

                    GroupInfo.MembersDTO mem = constructFromRosterElement(ri);
                    if (mem != null)
                        mems.add(mem);
                }
            }
            // Rows built from the roster start unticked and carry gidForInit as their group id.
            data.setReturnValue(mems);
        } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS) {
            // 拿到要查看/管理的群所有群成员的列表
            data = HttpRestHelper.submitGetGroupMembersListFromServer(gidForInit);
        }
        else if (usedForForInit == USED_FOR_INVITE_MEMBERS) {
            // 本界面取得数据不是本地数据，而是服务器数据
            data = HttpRestHelper.submitgetFriendIdsNotExistGroupServer(gidForInit);
        } else if(usedForForInit == USED_FOR_TRANSFER) {
            // 拿到要查看/管理的群所有群成员的列表
            data = HttpRestHelper.submitGetGroupMembersListFromServer(gidForInit);
        }else if(usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO) {
            // 拿到要查看/管理的群所有群成员的列表
            data = HttpRestHelper.submitGetGroupMembersListFromServer(gidForInit);
        }
        else if(usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET) {
            // 拿到要查看/管理的群所有群成员的列表
            data = HttpRestHelper.submitGetGroupMembersListFromServer(gidForInit);
        }

        // Modes without a branch return a new DataFromServer with nothing set.
        return data;
    }

    /**
     * Turns the loaded data into staticListData by mode, marks current call participants when
     * joining a call, then hands the list to the adapter and drops the footer when fewer than 30
     * rows came back.
     */
    @Override
    protected void refreshToView(Object dataObject1) {
        if (usedForForInit == USED_FOR_CREATE_GROUP || usedForForInit == USED_FOR_GROUP_SEND_MESSAGE) {
            // Friend rows arrive ready-made from queryData.
            staticListData = (ArrayList<GroupInfo.MembersDTO>) dataObject1;
        } else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS || usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO || usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET) {
            // 从服务器上取回来的JSON字串
            StringBuilder toBeParseJSONStr = (StringBuilder) dataObject1;
            if (toBeParseJSONStr != null) {
                // Member modes receive the raw JSON text. Its "data" entry holds the member list,
                // and only code "200" replaces staticListData.
                JSONObject jsonObject = JSONObject.parseObject(toBeParseJSONStr.toString());
                String groupmember = jsonObject.getString("data");
                String code = jsonObject.getString("code");
                if (code.equals("200")) {
                    staticListData = HttpRestHelper.parseGetGroupMembersListFromServer(groupmember);
                    // When promoting managers, current managers and the owner are removed, so only
                    // plain members can be picked.
                    if(getIntent().getBooleanExtra("__groupman__", false)){
                        ArrayList<GroupInfo.MembersDTO> staticListData1 = new ArrayList<>();
                        for (GroupInfo.MembersDTO membersDTO: staticListData) {
                            if (membersDTO.getGroupRole().equals("MANAGER") || membersDTO.getGroupRole().equals("OWNER")) {
                                staticListData1.add(membersDTO);
                            }
                        }
                        if (staticListData1.size() > 0) {
                            staticListData.removeAll(staticListData1);
                        }
                    }
                }
            }
        } else if (usedForForInit == USED_FOR_INVITE_MEMBERS) {
            ArrayList<GroupInfo.MembersDTO> mems = new ArrayList<GroupInfo.MembersDTO>();
            StringBuilder gmJSONStr = (StringBuilder) dataObject1;
            if (gmJSONStr != null) {
                // 如果成功取到数据，则需要把json数据转"实体数据"
                JSONObject groups = JSONObject.parseObject(gmJSONStr.toString());
                String groupuid = groups.getString("data");
                String code = groups.getString("code");
                // The reply data is a JSON array of friend ids not in the group. Each id is looked
                // up in the local roster, and only friends found there are listed, in the order of
                // the server ids.
                if (code.equals("200")) {
                    List<String> friendIds = (List<String>) JSONArray.parse(groupuid);
                    // 从好友列表中挑出尚未入群的好友
                    ArrayListObservable<FriendInfo> friendsData = MyApplication.getInstance(GroupMemberActivity1.this).getIMClientManager().getFriendsListProvider().getRosterData(GroupMemberActivity1.this, false);
                    if (friendIds != null && friendIds.size() > 0) {
                        for (String s : friendIds) {
                            Log.i(TAG, s + "AAA");
                            for (FriendInfo ri : friendsData.getDataList()) {
                                Log.i(TAG, ri.getId() + "BBB");
                                if (ri.getId().equals(s)) {
                                    Log.d(TAG, "");
                                    GroupInfo.MembersDTO mem = constructFromRosterElement(ri);
                                    if (mem != null)
                                        mems.add(mem);
                                }
                            }

                        }
                    }
                }
            }
            // Invite mode always replaces the list, with an empty one when the reply failed.
            staticListData = mems;
        } else if (usedForForInit == USED_FOR_TRANSFER) {
            // Transfer: the member list with the current user removed, since the owner cannot hand
            // the group to themselves.
            ArrayList<GroupInfo.MembersDTO> mems = new ArrayList<GroupInfo.MembersDTO>();
            RosterElementEntity1 u = MyApplication.getInstance(GroupMemberActivity1.this).getIMClientManager().getLocalUserInfo();
            if (u != null) {
                // 从服务器上取回来的JSON字串
                StringBuilder toBeParseJSONStr = (StringBuilder) dataObject1;
                if (toBeParseJSONStr != null) {
                    JSONObject jsonObject = JSONObject.parseObject(toBeParseJSONStr.toString());
                    String groups = jsonObject.getString("data");
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        mems = HttpRestHelper.parseGetGroupMembersListFromServer(groups);
                        // 如果成功取到数据
                        if (mems.size() > 0) {
                            // 从列表中删除自己
                            int toBeDel = -1;
                            // Only the first entry with the owner's id is removed, which is enough
                            // because a member is listed once.
                            for (int i = 0; i < mems.size(); i++) {
                                if (u.getId().equals(mems.get(i).getUserId())) {
                                    toBeDel = i;
                                    break;
                                }
                            }
                            if (toBeDel != -1)
                                mems.remove(toBeDel);
                            // 更新listView
                            staticListData = mems;
                        }
                    }
                }
            }

        }
            // Joining a call: every listed member found in this group's participant list, other
            // than the current user, is marked sfyq. That keeps them from being ticked or invited
            // again.
            if (isVoiceJiaRu){
             List<Map> grouprtc = (List<Map>) MyApplication.getInstances().getGrouprtc().get(gidForInit);
            for (GroupInfo.MembersDTO membersDTO: staticListData) {
                for (Map groupInfo : grouprtc) {
                    if (!groupInfo.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                        if (membersDTO.getUserId().equals(groupInfo.get("userId"))){
                            membersDTO.setSfyq(true);
                        }
                    }
                }
            }
         }

            // 刷新列表数据

            if (staticListData!=null){
                // A first page under 30 rows holds the whole list, so no paging footer is needed.
                if (staticListData.size() < 30) {
                    groupListView.removeFooterView(loadLayout);
                }
                groupListAdapter.setListData(staticListData);
                // 更新UI
                groupListAdapter.notifyDataSetChanged();
            }
    }

    // ========================================================================================= 数据转换实现部分 -- START
    private GroupInfo.MembersDTO constructFromRosterElement(FriendInfo ri)
    {
        // Turns a roster friend into a list row: friend id as userId, nickname as alias, face url
        // as avatar, tied to gidForInit and unticked. A null friend gives null, which callers
        // skip.
        GroupInfo.MembersDTO mem = null;
        if (ri != null)
        {
            mem = new GroupInfo.MembersDTO();
            mem.setGroupId(this.gidForInit);
            mem.setUserId(ri.getId());
            mem.setUserAccount(ri.getUserAccount());
            mem.setGroupAlias(ri.getUserNickname());
            mem.setSelected(false);

            mem.setUserAvatarFileName(ri.getUserFaceUrl());
        }
        return mem;
    }
    /**
     * Reuses the row type for a group: group id in userId, group name as alias, group picture as
     * avatar, no account. Tab 2 and the group search rely on this layout.
     */
    private GroupInfo.MembersDTO constructFromRosterElement(GroupInfo ri)
    {
        GroupInfo.MembersDTO mem = null;
        if (ri != null)
        {
            mem = new GroupInfo.MembersDTO();
            mem.setGroupId(this.gidForInit);
            mem.setUserId(ri.getId());
            mem.setUserAccount(null);
            mem.setGroupAlias(ri.getGroupName());
            mem.setSelected(false);

            mem.setUserAvatarFileName(ri.getPicture());
        }
        return mem;
    }
    /**
     * Same group mapping for a stored group row, whose id is read from its G_id column.
     */
    private GroupInfo.MembersDTO constructFromRosterElementDB(GroupInfoDB ri)
    {
        GroupInfo.MembersDTO mem = null;
        if (ri != null)
        {
            mem = new GroupInfo.MembersDTO();
            mem.setGroupId(this.gidForInit);
            mem.setUserId(ri.getG_id());
            mem.setUserAccount(null);
            mem.setGroupAlias(ri.getGroupName());
            mem.setSelected(false);

            mem.setUserAvatarFileName(ri.getPicture());
        }
        return mem;
    }
    /**
     * Same friend mapping for a stored friend row, whose id is read through getIdStr.
     */
    private GroupInfo.MembersDTO constructFromRosterElementDB(FriendInfoDB ri)
    {
        GroupInfo.MembersDTO mem = null;
        if (ri != null)
        {
            mem = new GroupInfo.MembersDTO();
            mem.setGroupId(this.gidForInit);
            mem.setUserId(ri.getIdStr());
            mem.setUserAccount(ri.getUserAccount());
            mem.setGroupAlias(ri.getUserNickname());
            mem.setSelected(false);

            mem.setUserAvatarFileName(ri.getUserFaceUrl());
        }
        return mem;
    }
    /** 发起群实时音视频通话，或向进行中的通话追加邀请成员 */

    private void doRealtimeVoiceChat(ArrayList<String> peerIds) {
        // Marks the app as being in a group call before either branch runs.
        MyApplication.getInstances().setGroupchat(true);
        // Adding people to a running call. Ticked, not yet invited rows whose id already appears
        // among the participants are first dropped from staticListData. The remaining ticked rows
        // are appended to the shared participant list and invited over the web socket, and then
        // the screen closes.
        if (isVoiceJiaRu){
            List<Map> grouprtc = (List<Map>) MyApplication.getInstances().getGrouprtc().get(gidForInit);
            List<String> voicelist = new ArrayList<>();
            List<Integer> shanchu = new ArrayList<>();
            for (int i = 0; i < staticListData.size(); i++) {
                if (staticListData.get(i).isSelected() && !staticListData.get(i).isSfyq()){
                    for (int j = 0; j < grouprtc.size(); j++) {
                        if (staticListData.get(i).getUserId().equals(grouprtc.get(j).get("userId"))){
                            shanchu.add(i);
                        }
                    }
                }
            }
            if (shanchu.size() > 0){
                // Indexes are removed from the end. For indexes 2 and 5, removing 5 and then 2
                // hits both targets, while removing 2 first would shift the other target to 4.
                for (int j = shanchu.size() - 1; j >= 0; j--) {
                    staticListData.remove((int) shanchu.get(j));
                }
            }
            for (int i = 0; i < staticListData.size(); i++) {
                if (staticListData.get(i).isSelected() && !staticListData.get(i).isSfyq()) {
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("userId", staticListData.get(i).getUserId());
                    maps.put("userAvatarFileName", staticListData.get(i).getUserAvatarFileName());
                    maps.put("groupAlias", staticListData.get(i).getGroupAlias());
                    grouprtc.add(maps);
                    voicelist.add(staticListData.get(i).getUserId());
                }
            }
            // Invites only the newly added ids into the current room, on behalf of the local user.
            MyWebSocket.sendInvite(MyApplication.getInstances().getRoomId(), MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), voicelist, true);
            if (CallMultiActivity.fragmentMeeting != null) {
                CallMultiActivity.fragmentMeeting.didCreateLocalVideoTrack();
            }
            finish();
        }else {
            // Starting a call: ticked rows are marked as invited, the picked ids are stored as one
            // string, the current user is added to membersList, and the call screen is opened with
            // that list.
            GroupInfo.MembersDTO membersDTO2 = null;
            RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
            for (GroupInfo.MembersDTO membersDTO : staticListData) {
                if (membersDTO.getUserId().equals(localUserInfo.getId())) {
                    membersDTO2 = membersDTO;
                }
                if (membersDTO.isSelected() && !membersDTO.isSfyq()){
                    membersDTO.setSfyq(true);
                }
            }
            String userId = "";
            for (String peerId : peerIds) {
                // The string is built by prepending, so ids a then b give "b,a,".
                userId = peerId + "," + userId;
            }
            MyApplication.getInstances().setUserIds(userId);
            // When the current user is not among the rows, for example in friend mode, a new row
            // is made from the nickname and the first row's group id; this needs a non-empty
            // staticListData.
            if (membersDTO2 == null) {
                membersDTO2 = new GroupInfo.MembersDTO();
                membersDTO2.setGroupAlias(localUserInfo.getUserNickname());
                membersDTO2.setGroupId(staticListData.get(0).getGroupId());
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("userId", localUserInfo.getId());
            map.put("userAvatarFileName", localUserInfo.getUserFaceUrl());
            map.put("groupAlias", membersDTO2.getGroupAlias());
            MyApplication.getInstances().setGroupId(membersDTO2.getGroupId());
            membersList.add(map);

            // Stores the participant list under this group, where a later join-call visit reads it
            // in refreshToView and in the join branch above.
            MyApplication.getInstances().getGrouprtc().put(gidForInit, membersList);
            CallMultiActivity.openActivity(this, membersDTO2.getGroupId(), true, membersList, "", "",false);
        }
    }

    /**
     * Loads the next page when the last row is fully visible, that is, when the last adapter
     * position is on screen and the last child's bottom equals the list height. Search paging and
     * full-list paging keep separate counters, chosen by whether groupAlias is set.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItem=firstVisibleItem;
        // 最后一个可见条目之后的索引
        int lastVisibleItemPosition = firstVisibleItem + visibleItemCount;
        // 如果最后一个可见条目的索引值等于adapter中条目的总数
        if (lastVisibleItemPosition == totalItemCount) {
            int lastPosition;
            View lastVisibleChild;

            lastPosition = groupListView.getChildCount() - 1;
            lastVisibleChild = groupListView.getChildAt(lastPosition);

            if (lastVisibleChild != null && lastVisibleChild.getBottom() == groupListView.getHeight()){
                Log.e(TAG,"已经滚动到最底部了");
                if (groupAlias != null && groupAlias.length() > 0) {
                    if (scurrentPage <= spageSize) {
                        scurrentPage = scurrentPage + 1;
                        appendDate(scurrentPage, 30);
                    }
                } else {
                    // The page number is raised before the request. With pageSize 3, scrolling
                    // asks for pages 2, 3 and 4, and then the test fails.
                    if (currentPage <= pageSize) {
                        currentPage = currentPage + 1;
                        appendDate(currentPage, 30);
                    }
                }
            }else {
                Log.e(TAG,"还没到底部");
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    /**追加数据*/

    private void appendDate(final int ys, final int sl){
        // Fetches page ys of sl rows for this group, filtered by groupAlias while searching, on a
        // worker thread. On the UI thread it appends the rows to establishGroupData while
        // searching or to staticListData otherwise. It then scrolls so the first new row is at the
        // top.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    DataFromClient nData = DataFromClient.n();
                    DataFromServer dts = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(nData, true, 0, "/groupMembers/membersIgnoreExitedPage?groupId=" + gidForInit + "&page=" + ys + "&count="+sl+"&groupAlias="+Uri.encode(groupAlias), false);
                    // Replies without "code" in their text are ignored, and the footer then stays.
                    if (dts != null && dts.getReturnValue() != null && dts.getReturnValue().toString().contains("code")) {
                        JSONObject jsonObject = JSONObject.parseObject(dts.getReturnValue().toString());
                        String code = jsonObject.getString("code");
                        // A non-"200" code or a missing data entry removes the footer, which ends
                        // paging from the user's view.
                        if (code.equals("200") && jsonObject.getString("data") != null) {
                            String data = jsonObject.getString("data");
                            GroupMember groupMember = new Gson().fromJson(data, GroupMember.class);
                            // The sum of rows shown and rows received is only logged, next to
                            // allRecorders.
                            int a = groupListAdapter.getCount() + groupMember.getRecords().size();
                            ArrayList<GroupInfo.MembersDTO> resultDate = new ArrayList<GroupInfo.MembersDTO>();
                            Log.e(TAG,allRecorders+":" + a);
                            List<GroupMember.RecordsDTO> records = groupMember.getRecords();
                            if (groupAlias != null && groupAlias.length() > 0){
                                for (GroupMember.RecordsDTO recordsDTO :records) {
                                    GroupInfo.MembersDTO mem = new GroupInfo.MembersDTO();
                                     mem.setUserId(recordsDTO.getUserId());
                                     mem.setGroupAlias(recordsDTO.getGroupAlias());
                                     mem.setUserAvatarFileName(recordsDTO.getUserAvatarFileName());
                                     mem.setUserAccount(recordsDTO.getUserAccount());
                                     mem.setGroupRole(recordsDTO.getGroupRole());
                                     mem.setGroupId(recordsDTO.getGroupId());
                                     resultDate.add(mem);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A page under 30 rows is the last one, so the footer
                                        // goes.
                                        if (records.size() < 30){
                                            groupListView.removeFooterView(loadLayout);
                                        }
                                        // Appending to the list the adapter already holds makes
                                        // the new rows appear with the notify that follows.
                                        establishGroupData.addAll(resultDate);
                                        groupListAdapter.notifyDataSetChanged();
                                        // With 30 rows before and 12 new, the list has 42 rows, so
                                        // setSelection(42 - 12) puts row 30, the first new one, at
                                        // the top.
                                        groupListView.setSelection(establishGroupData.size()-records.size());
                                    }
                                });
                            }else {
                                for (GroupMember.RecordsDTO recordsDTO :records) {
                                    GroupInfo.MembersDTO mem = new GroupInfo.MembersDTO();
                                    mem.setUserId(recordsDTO.getUserId());
                                    mem.setGroupAlias(recordsDTO.getGroupAlias());
                                    mem.setUserAvatarFileName(recordsDTO.getUserAvatarFileName());
                                    mem.setUserAccount(recordsDTO.getUserAccount());
                                    mem.setGroupRole(recordsDTO.getGroupRole());
                                    mem.setGroupId(recordsDTO.getGroupId());
                                    resultDate.add(mem);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (records.size() < 30){
                                            groupListView.removeFooterView(loadLayout);
                                        }
                                        // The adapter holds staticListData itself, so adding here
                                        // is enough for the rows to show.
                                        staticListData.addAll(resultDate);
                                        groupListAdapter.notifyDataSetChanged();
                                        groupListView.setSelection(staticListData.size()-records.size());
                                    }
                                });
                            }
                        } else {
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
    // ========================================================================================= 界面列表Adapter部分 -- START
    /**
     * 好友/群成员列表数据的Adapter。
     */
    private class GroupMemberListAdapter extends AListAdapter2<GroupInfo.MembersDTO>
    {
        /**
         * Every row uses the groupchat_groupmember_list_item layout.
         */
        public GroupMemberListAdapter(Activity context)
        {
            super(context, R.layout.groupchat_groupmember_list_item);
        }

        /**
         * The adapter starts with staticListData; later lists come in through setListData.
         */
        @Override
        protected ArrayList<GroupInfo.MembersDTO> createListData() {
            return staticListData;
        }

        /**
         * A new row is inflated for every call and convertView is not used. The method wires the
         * row's listeners to member m. In the friends tab it also saves the member's avatar file
         * name to the GroupMemberIconDB table.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final GroupInfo.MembersDTO m = this.listData.get(position);
            final String userUid = m.getUserId();

            View contentView = this.layoutInflater.inflate(this.itemResId, null);
            ViewGroup contentLL = (ViewGroup) contentView.findViewById(R.id.groupchat_groupmember_list_item_contentLL);
            TextView nameView = (TextView)contentView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
            TextView idView = (TextView)contentView.findViewById(R.id.groupchat_groupmember_list_item_idView);
            CheckBox selectCb = (CheckBox)contentView.findViewById(R.id.groupchat_groupmember_list_item_selectCb);
            ImageView imageView = (ImageView)contentView.findViewById(R.id.groupchat_groupmember_list_item_imageView);
            ImageView iv_group = (ImageView)contentView.findViewById(R.id.iv_biggroup);
            TextView ownerFlagView = (TextView)contentView.findViewById(R.id.groupchat_groupmember_list_item_ownerFlagView);
            TextView myselfFlagView = (TextView)contentView.findViewById(R.id.groupchat_groupmember_list_item_myselfFlagView);
            //设置checkBox
            if (showCheckBox) {
                // Checkbox rules: taboo mode hides it for managers, the owner and status 1;
                // red-packet mode hides it on one's own row; a caller without the owner flag hides
                // it for managers and the owner; the owner hides it on the owner's own row.
                // ContentOnClickListener keeps matching exclusions, so a hidden box also means the
                // tap is ignored.
                if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO) {
                    if (m.getGroupRole() != null) {
                        if (m.getGroupRole().equals("MANAGER") || m.getGroupRole().equals("OWNER") || m.getStatus()==1) {
                            selectCb.setVisibility(View.GONE);
                         }

                    }
                }else if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET){
                    if (m.getUserId().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                        selectCb.setVisibility(View.GONE);
                    }
                } else if (!isGroupOwnerForInit) {
                    if (m.getGroupRole() != null) {
                        if ((m.getGroupRole().equals("MANAGER") || m.getGroupRole().equals("OWNER"))) {
                            selectCb.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // "我"（当前用户）是群主
                    if (isGroupOwnerCanNotDeleteHimself(m)) {
                        selectCb.setVisibility(View.GONE);
                    } else {
                        selectCb.setVisibility(View.VISIBLE);
                    }
                }
            }else {
                selectCb.setVisibility(View.GONE);
            }

            // Role badge: OWNER and MANAGER get white text on their own backgrounds, and any other
            // role gets the member label. Without a role the badge shows only when the row's id
            // equals the cached owner uid.
            if (m.getGroupRole() != null) {
                if (m.getGroupRole().equals("OWNER")) {
                    ownerFlagView.setBackgroundResource(R.drawable.jianbiansegroup);
                    ownerFlagView.setText(R.string.group_leader);
                    ownerFlagView.setTextColor(getResources().getColor(R.color.white));
                    // 是不是群里的管理员
                }else if (m.getGroupRole().equals("MANAGER")) {
                    ownerFlagView.setBackgroundResource(R.drawable.more_ewm);
                    ownerFlagView.setText(R.string.administrators);
                    ownerFlagView.setTextColor(getResources().getColor(R.color.white));
                }else {
                    ownerFlagView.setBackgroundResource(R.drawable.group);
                    ownerFlagView.setText(R.string.group_members);
                    ownerFlagView.setTextColor(getResources().getColor(R.color.colorAccent));

                }
            } else {
                GroupInfo ifo = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
                // 群的群主uid等于该成员uid就显示"群主"字样
                if (ifo == null || m == null || !m.getUserId().equals(ifo.getGroupOwnerUid())) {
                    ownerFlagView.setVisibility(View.GONE);
                } else {
                    ownerFlagView.setVisibility(View.VISIBLE);
                }
            }

            // '我"的标识
            if (isMyself(m)) {
                myselfFlagView.setVisibility(View.VISIBLE);
            } else {
                myselfFlagView.setVisibility(View.GONE);
            }

            // 可勾选时，整行点击切换选中状态
            if (showCheckBox) {
                // The listener is stored as the row's tag so that the same object receives m at
                // the end of getView.
                ContentOnClickListener contentOnClickListener = new ContentOnClickListener();
                contentLL.setOnClickListener(contentOnClickListener);
                contentLL.setTag(contentOnClickListener);
            }
            // 不可勾选时，整行点击查看用户资料
            else {
                // Without checkboxes a row tap opens the member's profile, the same as a tap on
                // the avatar.
                HeadIconOnClickListener headIconOnClickListener = new HeadIconOnClickListener();
                contentLL.setOnClickListener(headIconOnClickListener);
                contentLL.setTag(headIconOnClickListener);
            }
            // 头像点击查看用户资料
            HeadIconOnClickListener headIconOnClickListener = new HeadIconOnClickListener();
            imageView.setOnClickListener(headIconOnClickListener);
            imageView.setTag(headIconOnClickListener);
            // Looks the row's userId up as a group id, which matters in the groups tab where rows
            // carry group ids. Groups with a max count above 999 get a big-group badge: one image
            // each for 2000, 5000 and 10000, and a default image for other values.
            GroupInfo groupInfoById = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(m.getUserId());
            if (groupInfoById != null && groupInfoById.getGroupMaxCount() != null) {
                if (Integer.valueOf(groupInfoById.getGroupMaxCount()) > 999) {
                    iv_group.setVisibility(View.VISIBLE);
                    if (Integer.valueOf(groupInfoById.getGroupMaxCount()) == 2000) {
                        iv_group.setImageResource(R.drawable.biggroup_2000);
                    } else if (Integer.valueOf(groupInfoById.getGroupMaxCount()) == 5000) {
                        iv_group.setImageResource(R.drawable.biggroup_5000);
                    } else if (Integer.valueOf(groupInfoById.getGroupMaxCount()) == 10000) {
                        iv_group.setImageResource(R.drawable.biggroup_10000);
                    } else {
                        iv_group.setImageResource(R.drawable.biggroup_1000);
                    }
                } else {
                    iv_group.setVisibility(View.GONE);
                }
            }


            // 如果该成员是自己的好友且设置了备注，则显示备注，否则显示群昵称
            if (MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider() != null && MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().isUserInRoster(userUid)) {
                // A friend's private alias wins over the group alias when set.
                FriendInfo friendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(userUid);
                if (friendInfo != null && friendInfo.getUserFriendAlias() != null) {
                    nameView.setText(friendInfo.getUserFriendAlias());
                }else {
                    nameView.setText(GroupsProvider.getMickNameInGroup(m.getGroupAlias(), m.getGroupAlias()));
                }
            } else {
                nameView.setText(GroupsProvider.getMickNameInGroup(m.getGroupAlias(), m.getGroupAlias()));
            }
            // The account line is shown only in the modes built from friends or groups.
            if (usedForForInit == USED_FOR_CREATE_GROUP || usedForForInit == USED_FOR_INVITE_MEMBERS || usedForForInit == USED_FOR_GROUP_SEND_MESSAGE) {
                idView.setVisibility(View.VISIBLE);
            }

            idView.setText(m.getUserAccount());

            // 被选中的状态
            if(m.isSelected()) {
                // A ticked row is always drawn checked.
                selectCb.setChecked(m.isSelected());
            } else {
                    // An unticked row shows sfyq as checked only until the first onPause. After
                    // that it shows its real tick.
                    if (pause){
                        if (m.isSfyq()){
                            selectCb.setChecked(m.isSfyq());
                        }else {
                            selectCb.setChecked(m.isSelected());
                        }
                    }else {
                        selectCb.setChecked(m.isSelected());
                    }
            }
            //用户头像
            if (grouporfriend==1) {
                // In the friends tab the user avatar is loaded with an authorization header taken
                // from MyApplication.AVATAR_TOKEN. The file name is saved per user: the first
                // stored row with that id is updated, or a new row is inserted.
                if (m.getUserAvatarFileName() != null) {
                    String downloadURLGlide = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userUid, m.getUserAvatarFileName());
                    GlideUrl glideUrl = new GlideUrl(downloadURLGlide, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                    Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).transform(new RoundedCorners(10)).into(imageView);
                    List<GroupMemberIconDB> groupmembericondb = LitePal.where("userid = ?", m.getUserId()).find(GroupMemberIconDB.class);
                    if (groupmembericondb != null && groupmembericondb.size() > 0) {
                        groupmembericondb.get(0).setUserFaceUrl(m.getUserAvatarFileName());
                        groupmembericondb.get(0).update(groupmembericondb.get(0).getId());
                    } else {
                        GroupMemberIconDB groupMemberIconDB = new GroupMemberIconDB();
                        groupMemberIconDB.setUserFaceUrl(m.getUserAvatarFileName());
                        groupMemberIconDB.setUserid(m.getUserId());
                        groupMemberIconDB.save();
                    }
                } else {
                    // Rows without an avatar file name get the default person icon.
                    imageView.setImageResource(R.drawable.gerenicon);
                }
            }else {
                // In the groups tab the avatar is the group picture. Without a file name the row
                // keeps the layout's image.
                if (m.getUserAvatarFileName() != null) {
                    String downloadURLGlide = AvatarHelper.getGroupAvatarDownloadURLGlide(MyApplication.getInstances(), m.getUserAvatarFileName());
                    GlideUrl glideUrl = new GlideUrl(downloadURLGlide, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                    Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.groupchat_groups_icon_default).placeholder(R.drawable.groupchat_groups_icon_default).transform(new RoundedCorners(7)).into(imageView);
                }
            }
            // 点击监听中的数据
            if (showCheckBox) {
                ((ContentOnClickListener) contentLL.getTag()).setContentData(m);
            } else {
                ((HeadIconOnClickListener) contentLL.getTag()).setContentData(m);
            }

            ((HeadIconOnClickListener) imageView.getTag()).setContentData(m);
            // When promoting managers every row except one's own gets a checkbox, whatever the
            // rules above decided. Managers and the owner were already filtered out in
            // refreshToView.
            if (getIntent().getBooleanExtra("__groupman__", false)) {
                if (isMyself(m)) {
                    selectCb.setVisibility(View.GONE);
                } else {
                    selectCb.setVisibility(View.VISIBLE);
                }
            }
            // Each view is built fresh, so no state from a previous row is carried over.
            return contentView;
        }

        /**
         * 判断该成员是否为群主本人（群主在成员管理时不能删除自己）。
         *
         * @param cm
         * @return
         */
        private boolean isGroupOwnerCanNotDeleteHimself(GroupInfo.MembersDTO cm)
        {
            // True only in member management, for an owner caller, on the owner's own row; such a
            // row has no checkbox and ignores taps.
            if (usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS) {
                if (isGroupOwnerForInit) {
                    if (isMyself(cm)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * 判断该群成员是不是"我"自己。
         *
         * @param cm
         * @return true表示是本人，否则不是
         */
        private boolean isMyself(GroupInfo.MembersDTO cm)
        {
            // Compares the row's userId with the local user's id; it is false when the local user
            // or the row is missing.
            RosterElementEntity1 u = MyApplication.getInstance(GroupMemberActivity1.this).getIMClientManager().getLocalUserInfo();
            boolean isOwner = u != null && cm != null && cm.getUserId().equals(u.getId());
            return isOwner;
        }

        /**
         * 设置用户头像的点击事件。

         */
        private class HeadIconOnClickListener implements View.OnClickListener
        {
            /**
             * The row this listener opens; getView sets it after creating the listener.
             */
            private GroupInfo.MembersDTO contentData = null;

            public HeadIconOnClickListener()
            {
            }

            public void setContentData(GroupInfo.MembersDTO contactsMeta)
            {
                this.contentData = contactsMeta;
            }

            /**
             * Opens the member's profile through QueryFriendInfo. A null row or row without a user
             * id does nothing.
             */
            @Override
            public void onClick(View v)
            {
                // Owners and managers open the profile with childtype 1, and everyone else with 2.
                // groupInfoByGid is null when no group id is given, and then no group id is passed along.
                int childtype = 2;
                if (groupInfoByGid != null && groupInfoByGid.getMyGroupRole() != null) {
                    if (groupInfoByGid.getMyGroupRole().equals("OWNER") || groupInfoByGid.getMyGroupRole().equals("MANAGER")) {
                        childtype = 1;
                    }
                }
                if(this.contentData != null && this.contentData.getUserId() != null) {
                    new QueryFriendInfo((Activity) GroupMemberListAdapter.this.context).execute(this.contentData.getUserId(), 2,childtype,groupInfoByGid != null ? groupInfoByGid.getId() : null);
                }
            }
        }

        /**
         * 设置用户信息的点击事件。

         */
        private class ContentOnClickListener implements View.OnClickListener
        {
            /**
             * The row whose tick this listener toggles; getView sets it after creating the
             * listener.
             */
            private GroupInfo.MembersDTO contentData = null;

            public ContentOnClickListener()
            {
            }

            public void setContentData(GroupInfo.MembersDTO contactsMeta)
            {
                this.contentData = contactsMeta;
            }


            /**
             * Taps on the owner's own row in member management are ignored before any other rule
             * runs.
             */
            @Override
            public void onClick(View v)
            {
                // In these three cases a tap is ignored, and the empty branches stand for that. A
                // manager cannot tick managers or the owner, taboo mode skips managers, the owner
                // and rows with status 1, and red-packet mode skips the current user.
                if(this.contentData != null && !isGroupOwnerCanNotDeleteHimself(this.contentData)) {
                    // 以下三种情况下该成员不可被勾选
                    if(usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS && !isVoice
                            && groupInfoByGid.getMyGroupRole() != null && groupInfoByGid.getMyGroupRole().equals("MANAGER")
                            && (this.contentData.getGroupRole().equals("MANAGER") || this.contentData.getGroupRole().equals("OWNER"))) {
                    }else if(usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO && (this.contentData.getGroupRole().equals("MANAGER") || this.contentData.getGroupRole().equals("OWNER") || this.contentData.getStatus()==1)) {
                    }else if(usedForForInit == USED_FOR_VIEW_OR_MANAGER_MEMBERS_RED_PACKET && this.contentData.getUserId().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                    }
                    else{
                        // Toggle rules. Joining a call ignores rows already invited and allows new
                        // ticks only while fewer than eight rows are ticked, and a new call has
                        // the same cap. Any other multi-choice mode just flips the tick. With
                        // eight ticked, a ninth tap shows the limit toast and leaves the row
                        // unticked, while unticking still works.
                        if (!singleSelection) {
                            if (isVoiceJiaRu){
                                if (!contentData.isSfyq()){
                                    if (!contentData.isSelected()) {
                                        if (getSelectedCount() < 8) {
                                            this.contentData.setSelected(!this.contentData.isSelected());
                                            groupListAdapter.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, getString(R.string.select_group_webrtc), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        if (!contentData.isSfyq()) {
                                            this.contentData.setSelected(!this.contentData.isSelected());
                                            groupListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }else {
                                if (isVoice){
                                    if (this.contentData.isSelected()){
                                        this.contentData.setSelected(!this.contentData.isSelected());
                                        groupListAdapter.notifyDataSetChanged();
                                    }else {
                                        if (getSelectedCount() < 8){
                                            this.contentData.setSelected(!this.contentData.isSelected());
                                            groupListAdapter.notifyDataSetChanged();
                                        }else {
                                            Toast.makeText(context, getString(R.string.select_group_webrtc), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }else {
                                    this.contentData.setSelected(!this.contentData.isSelected());
                                    groupListAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Single choice: every tick in the shown list is cleared, and then
                            // only the tapped row is ticked.
                            groupListAdapter.deSelectedAll();
                            this.contentData.setSelected(true);
                            groupListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        /**
         * 将所有的数据设置为未选择状态
         */
        private void deSelectedAll()
        {
            // Clears only the list now shown; the other tab's rows keep their ticks.
            for(GroupInfo.MembersDTO cm : getListData())
                cm.setSelected(false);
        }

        /**
         * Every refresh also shows or hides both list views depending on whether rows exist, and
         * reruns setOkButtonForSelected. Ticking, searching and paging therefore all recompute
         * selectData.
         */
        @Override
        public void notifyDataSetChanged()
        {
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
    }
    // ========================================================================================= 界面列表Adapter部分 -- END

    /**
     * 异步操作任务。
     *
     */

    protected class OperationsAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {
        /**
         * params[0] is the mode constant of the action, and params[1], where used, is the list of
         * picked ids.
         */
        private int sysActionConst = 0;
        private Object[] params = null;
        private RosterElementEntity1 localUser = null;

        public OperationsAsyncTask() {
            // The base task is given the "submitting" text for its progress display.
            super(GroupMemberActivity1.this, GroupMemberActivity1.this.$$(R.string.general_submitting));
            localUser = MyApplication.getInstance(GroupMemberActivity1.this).getIMClientManager().getLocalUserInfo();
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            this.params = params;
            sysActionConst = (Integer) params[0];
            if (sysActionConst == USED_FOR_VIEW_OR_MANAGER_MEMBERS) {
                if (this.localUser != null) {
                    // The current user's id and group nickname identify who removes the picked ids
                    // from the group.
                    return HttpRestHelper.submitDeleteOrQuitGroupToServer(this.localUser.getUserId(), GroupsProvider.getMyNickNameInGroupEx(context, gidForInit), gidForInit, (ArrayList<String>) params[1], true);
                }
            } else if (sysActionConst == USED_FOR_INVITE_MEMBERS) {
                if (this.localUser != null) {
                    return HttpRestHelper.submitInviteToGroupToServer(this.localUser.getUserId(), GroupsProvider.getMyNickNameInGroupEx(context, gidForInit), gidForInit, (ArrayList<String>) params[1]);
                }
            } else if (sysActionConst == USED_FOR_TRANSFER) {
                // The new owner is the single ticked row, and ge is the cached group; both must
                // exist for the request to go out.
                GroupInfo.MembersDTO gme = getSingleSelectedUser();
                // 本地群信息对像
                GroupInfo ge = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gidForInit);
                Log.i(TAG, "【转让群主-DEBUG-A】gme=" + gme + ", ge=" + ge + ", GroupsProvider.sie=" + MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().size());
                if (gme != null && ge != null) {
                    Log.e(TAG, "【转让群主-DEBUG-B】HTTP请求已经提交了！！！");
                    return HttpRestHelper.submitTransferGroupToServer(this.localUser.getUserId(), gme.getUserId(), GroupsProvider.getMickNameInGroup(gme.getGroupAlias(), gme.getGroupAlias()), gidForInit);
                }
            }else if(sysActionConst == USED_FOR_VIEW_OR_MANAGER_MEMBERS_TABOO){
                if (this.localUser != null) {
                    // false together with "DISABLED" is the muting request for the picked ids.
                    return HttpRestHelper.submitbanOrReleaseToServer(false, gidForInit,"DISABLED",(ArrayList<String>) params[1]);
                }
            }

            // 未知的动作
            DataFromServer dfs = new DataFromServer();
            dfs.setSuccess(false);
            return dfs;
        }

        /**
         * Reads the reply as JSON text. On code "200" it shows the server's msg and closes the
         * screen; otherwise it shows the msg and stays open for another try.
         */
        @Override
        protected void onPostExecuteImpl(Object result) {
            JSONObject jsonObject = JSONObject.parseObject((String) result);
            String code = jsonObject.getString("code");
            String msgcontent = jsonObject.getString("msg");
            if ("200".equals(code)) {
                Toast.makeText(GroupMemberActivity1.this,msgcontent , Toast.LENGTH_LONG).show();
                activityFinish();
            } else {
                Toast.makeText(GroupMemberActivity1.this,msgcontent , Toast.LENGTH_LONG).show();
            }
        }

        private void activityFinish() {
            GroupMemberActivity1.this.finish();
        }
    }

    /**
     * Shows the permission grid at the bottom of the screen, one toggle per entry of the app's
     * permission list, in three columns. Its confirm button joins the ticked values and sends the
     * same changeRole request as the non-owner path in initListeners, then dismisses the popup on
     * success. contentDa goes to the grid adapter; initListeners passes a row with an empty
     * permission string.
     */
    private void myPopupWindow( GroupInfo.MembersDTO contentDa)
    {
        final List<jurisdiction> jurisdictionList = new ArrayList<>();
        View contentMoreW = LayoutInflater.from(this).inflate(R.layout.groupchat_manager_list, null);
        RecyclerView ry_permissions = (RecyclerView) contentMoreW.findViewById(R.id.ry_permissions);
        Button bt_ok = contentMoreW.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each confirm: only the ticked toggles, each value followed by a
                // comma.
                permissions="";
                for (jurisdiction jurisdiction : jurisdictionList) {
                    if (jurisdiction.isSelect()){
                        permissions=permissions+jurisdiction.getJurisdiction()+",";
                    }
                }
                // The count check uses the shown list, while the request sends selectData.
                if (getSelectedItems().size()>0){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> groupJoinList = new ArrayList<>();
                            String name=null;
                            for (GroupInfo.MembersDTO membersDTO: selectData) {
                                if (name==null){
                                name=membersDTO.getGroupAlias();
                                }
                                groupJoinList.add(membersDTO.getUserId());
                            }
                            String gid = getIntent().getStringExtra("__gid__");
                            CreatGroup creatGroup = new CreatGroup();
                            creatGroup.setUserIds(groupJoinList.toArray(new String[groupJoinList.size()]));
                            creatGroup.setGroupId(gid);
                            creatGroup.setRole("MANAGER");
                            creatGroup.setPermission(permissions);
                            creatGroup.setType(1);
                            DataFromClient nData = DataFromClient.n().setNewData(new Gson().toJson(creatGroup));
                            DataFromServer dts = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(nData, true, 0, "/groupMembers/changeRole", true);
                            if (dts.getReturnValue()!=null) {
                                if(dts.getReturnValue().toString().contains("code")){
                                    JSONObject jsonObject= JSONObject. parseObject(dts.getReturnValue().toString());
                                    String code=jsonObject.getString("code");
                                    String msgcontent=jsonObject.getString("msg");
                                    if (code!=null && code.equals("200")){
                                        for (GroupInfo.MembersDTO membersDTO: selectData) {
                                            membersDTO.setPermission(permissions);
                                        }
                                        final String fingerPrint = Protocal.genFingerPrint();
                                        String   msgContent1 ;
                                        if (groupInfoByGid != null) {
                                            if (groupJoinList.size() > 1) {
                                                if (TimeToolKitLocal.isChineseLanguage()) {
                                                    msgContent1= name + "等人被添加为管理员";
                                                } else {
                                                    msgContent1= name + " and so on " + groupJoinList.size() + " people has been added as a group administrator";
                                                }
                                            } else {
                                                if (TimeToolKitLocal.isChineseLanguage()) {
                                                    msgContent1= name + "被添加为管理员";
                                                } else {
                                                    msgContent1=name + " has been added as a group administrator";
                                                }
                                            }
                                            final MsgBody4Group cmdBody = MsgBody4Group.constructGroupSystenMsgBody(groupInfoByGid.getId(), msgContent1);

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(GroupMemberActivity1.this, msgcontent, Toast.LENGTH_LONG).show();
                                                    // The popup is dismissed on the UI thread before the
                                                    // announcement line is added to the chat.
                                                    popupWindow.dismiss();
                                                    GChatDataHelper.addChatMessageData_incoming(GroupMemberActivity1.this, groupInfoByGid.getId(), groupInfoByGid.getGroupName(), cmdBody, 0, true, true, fingerPrint, "", null, 1, null, false, 0, null);

                                                }
                                            });
                                        }
                                        // The promoted rows go back with RESULT_OK, so the caller
                                        // can update its list without reloading.
                                        Intent intent2 = new Intent();
                                        intent2.putExtra("groupman", selectData);
                                        setResult(-1, intent2);
                                        finish();
                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run () {
                                                Toast.makeText(GroupMemberActivity1.this, msgcontent, Toast.LENGTH_LONG).show();

                                            }
                                        });
                                    }



                                }
                            }
                        }
                    }).start();
                }else {
                    // 没有选中任何有效群成员
                    Toast.makeText(GroupMemberActivity1.this, getString(R.string.select_group_management), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Builds one toggle per permission entry, with the entry's name as label and its value as
        // the string sent to the server.
        for (listForFront.DataBean dataBeans : MyApplication.getInstances().getDataBeanList()) {
            jurisdiction jurisdiction = new jurisdiction();
            jurisdiction.setDescribe(dataBeans.getName());
            jurisdiction.setJurisdiction(dataBeans.getValue());
            jurisdictionList.add(jurisdiction);
        }
        com.renvovan.rainbowchat.logic.chat_group.permissionSelectAdapter permissionSelectAdapter = new permissionSelectAdapter(GroupMemberActivity1.this, jurisdictionList, contentDa);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        ry_permissions.setLayoutManager(gridLayoutManager);
        ry_permissions.setAdapter(permissionSelectAdapter);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(contentMoreW);
        popupWindow.setWidth(RecyclerView.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RecyclerView.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup is anchored at the bottom of ll_member and can be dismissed by touching
        // outside it.
        popupWindow.showAtLocation(ll_member, Gravity.BOTTOM, 0, 0);
        // Tapping any part of the popup outside its inner widgets closes it as well.
        contentMoreW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });

    }

    /**
     * Sends the create-group request and, on success, opens the new group's chat and closes this
     * screen.
     */
    private class SubmitCreateGroupAsyncTask extends DataLoadingAsyncTask<String, Integer, DataFromServer>
    {
        private RosterElementEntity1 localUser = null;

        public SubmitCreateGroupAsyncTask()
        {
            super(GroupMemberActivity1.this, GroupMemberActivity1.this.$$(R.string.general_submitting));

            // The creator is read at construction, so the request uses the user signed in when the
            // tap happened.
            localUser = MyApplication.getInstance(GroupMemberActivity1.this).getIMClientManager().getLocalUserInfo();
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            // The request carries the creator id, the creator's group nickname, the member rows
            // with the creator appended, and the name built from the picked aliases.
            return HttpRestHelper.submitCreateGroupToServer(this.localUser.getUserId(),
                    GroupsProvider.getMyNickNameInGroupEx(context, gidForInit),
                    this.constructMembersForCreateGroup(true),GroupName);
        }

        @Override
        protected void onPostExecuteImpl(Object result)
        {
            if (result!=null) {
                JSONObject jsonObject= JSONObject. parseObject((String) result);
                String groupmember=jsonObject.getString("data");
                String code=jsonObject.getString("code");
                String msgcontent=jsonObject.getString("msg");
                // Code "200" with a group parsed from data opens the chat; the other outcomes
                // below re-enable creation.
                if (code.equals("200")){
                GroupInfo gInfo = HttpRestHelper.parseCreateGroupFromServer(groupmember);
                if(gInfo == null)
                {
                    canCreateGroup = true;
                    new AlertDialog.Builder(GroupMemberActivity1.this)
                            .setTitle(R.string.general_error)
                            .setMessage(getString(R.string.creat_group_fail))
                            .setPositiveButton(R.string.general_ok, null)
                            .setNegativeButton(R.string.general_cancel, null)
                            .show();
                    return;
                }
                else
                {
                    Toast.makeText(GroupMemberActivity1.this,msgcontent , Toast.LENGTH_LONG).show();
                    // Opens the new group's chat with its id and name before this screen closes.
                    GroupMemberActivity1.this.startActivity(IntentFactory.createGroupChatIntent(GroupMemberActivity1.this, gInfo.getId(), gInfo.getGroupName(), null));
                    GroupMemberActivity1.this.setResult(-1);
                    GroupMemberActivity1.this.finish();
                }
                } else {
                    // On a rejected request the server's message is shown and a new attempt is
                    // allowed.
                    canCreateGroup = true;
                    Toast.makeText(GroupMemberActivity1.this,msgcontent , Toast.LENGTH_SHORT).show();
                }
            }
        }
        /**
         * 将已选中的用户封装成可提交服务器的成员列表。
         * @return
         */
        private ArrayList<GroupInfo.MembersDTO> constructMembersForCreateGroup(boolean containMyself)
        {
            // The picked members for the request. Without a search these are the ticked rows of
            // the list; with a search they are selectData. The creator is appended as a row with
            // the creator's id and group nickname only when at least one member is picked and
            // containMyself is true. When selectData is used, that field gains the creator row
            // too.
            ArrayList<GroupInfo.MembersDTO> membersForCrateGroup ;
            // 如果当前列表人数少于全部人数，表明有过搜索操作，则以已勾选数据为准
            if (groupListAdapter.getListData().size()<staticListData.size()){
                membersForCrateGroup = selectData;
            }else {
                membersForCrateGroup = getSelectedItems();
            }
            // 如果要加入群的用户包含自己（用于“创建群”时）
            if(containMyself && localUser != null && membersForCrateGroup.size()>0)
            {
                GroupInfo.MembersDTO m = new GroupInfo.MembersDTO();
                m.setGroupAlias(GroupsProvider.getMyNickNameInGroupEx(context, gidForInit));
                m.setUserId(localUser.getUserId());
                membersForCrateGroup.add(m);
            }
            return membersForCrateGroup;
        }
    }

    /**
     * Two-item chooser on a layout whose rows are named male and female. Here the first row
     * records a new short video and the second picks a video from the gallery, as wired in
     * showSexChangeDialog.
     */
    private class SexChangePopWindow extends ChoiceItemPopWindow {
        private Button btn_male;
        private Button btn_famale;
        private Button btn_cancel;
        private RelativeLayout rl_male;
        private RelativeLayout rl_famale;
        private ImageView iv_male;
        private ImageView iv_famale;
        public SexChangePopWindow(Activity context, View.OnClickListener itemsOnClick) {
            super(context, itemsOnClick, R.layout.main_more_change_sex_dialog, R.id.main_more_change_sex_dialog_pop_layout);
        }
        @Override
        protected void initContentViewComponents(View contentView) {
            // Cancel closes the chooser; both rows go to the click listener passed in.
            btn_male = (Button) contentView.findViewById(R.id.bt_male);
            btn_famale = (Button) contentView.findViewById(R.id.bt_female);
            btn_cancel = (Button) contentView.findViewById(R.id.bt_sex_cancle);
            rl_male = (RelativeLayout) contentView.findViewById(R.id.rl_male);
            rl_famale = (RelativeLayout) contentView.findViewById(R.id.rl_female);
            iv_male = (ImageView) contentView.findViewById(R.id.iv_male);
            iv_famale = (ImageView) contentView.findViewById(R.id.iv_female);
            btn_cancel.setOnClickListener(createCancelClickListener());
            rl_male.setOnClickListener(mItemsOnClick);
            rl_famale.setOnClickListener(mItemsOnClick);
        }
    }
    /**
     * Opens the video source chooser, building it on the first call and reusing it afterwards.
     */
    public void showSexChangeDialog() {
        // 小视频来源选择：录制或从相册选择
        View.OnClickListener showSexChangeDialogItemsOnClick = new View.OnClickListener() {
            public void onClick(View v)
            {
                // The call session is read on each tap; recording is refused while a call is
                // connected. Request code 1005 brings back the recorded file, and 188 the gallery
                // pick.
                CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                menuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.rl_male:{
                        if (callSession != null && callSession.getConnectionstatus().equals("onConnected")) {
                            if (callSession.isAudioOnly()) {
                                Toast.makeText(GroupMemberActivity1.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(GroupMemberActivity1.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Recording needs both camera and microphone permission; the recorder
                            // opens only after they are granted.
                            PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(GroupMemberActivity1.this, new Observer() {
                                public void update(Observable observable, Object o) {
                                    Intent intent = IntentFactory.createShortVideoRecordActivityIntent(GroupMemberActivity1.this);
                                    startActivityForResult(intent, 1005);
                                }
                            }, null);
                        }
                    }
                    break;
                    case R.id.rl_female:
                        selectList = new ArrayList<>();
                        // Exactly one video: minimum and maximum 1, no camera tile, no crop or
                        // compression, result code 188.
                        PictureSelector.create(GroupMemberActivity1.this)
                                .openGallery(chooseMode)
                                .theme(themeId)
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(2)
                                .previewImage(true)
                                .previewVideo(true)
                                .enablePreviewAudio(true)
                                .isCamera(false)
                                .isZoomAnim(true)
                                .enableCrop(false)
                                .compress(false)
                                .synOrAsy(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .isGif(false)
                                .freeStyleCropEnabled(true)
                                .circleDimmedLayer(false)
                                .showCropFrame(true)
                                .showCropGrid(true)
                                .openClickSound(false)
                                .selectionMedia(selectList)
                                .withAspectRatio(3, 2)
                                .minimumCompressSize(100)
                                .forResult(188);
                        break;
                }

            }
        };
        // The chooser is built once and shown again at the bottom of ll_member on later calls.
        if (menuWindow==null){
            menuWindow = new SexChangePopWindow(this, showSexChangeDialogItemsOnClick);
            menuWindow.showAtLocation((View) findViewById(R.id.ll_member), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }else {
            menuWindow.showAtLocation((View) findViewById(R.id.ll_member), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    /**
     * Routes results by request code before looking at resultCode: photo results 1001 and 1002 go
     * to the photo wrapper with the current picks, 1004 sends the first chosen file, 1005 sends
     * the recorded video, and 1010 confirms and sends a contact card. After that, only on
     * RESULT_OK, 188 sends each gallery video, and 1013 and 1014 close the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==1001|| requestCode==1002) {
            // The wrapper receives the ids ticked at the moment the result arrives.
            menuWindowForSendPic.onParantActivityResult(requestCode,resultCode,data,getSelectedItemsSimple());
        } else if (requestCode==1004){
            if (data!=null){
                List<String> pathList = data.getStringArrayListExtra("paths");
                if (pathList!=null && pathList.size()>0){
                    Log.i(TAG, "【文件选择】选中了发送的文件" + pathList.get(0));
                    // Only the first chosen path is sent, as a friend-type chat with an empty
                    // target id.
                    new SendFileProcessor(GroupMemberActivity1.this, Const.CHAT_TYPE_FREIDN$CHAT, "", null, pathList.get(0),0).doSend();
                }
            } else {
                Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
            }
        } else if (requestCode == 1005) {
            if (data != null) {
                String path = data.getStringExtra("path");
                // A missing duration is read as 0.
                long duration = data.getLongExtra("duration", 0);
                boolean isReachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);
                Log.i(TAG, "【短视频录制完成回调】录制完成(时长：" + duration + "ms)，存放路径为：" + path);
                new SendShortVideoProcessor1(GroupMemberActivity1.this, Const.CHAT_TYPE_FREIDN$CHAT, "", null, path, duration, isReachedMaxRecordTime, 0,0).doSend();
            } else {
                Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
            }
        } else if (requestCode == 1010) {
            if (data != null) {
                // The chosen contact card; its nickname, account, id and face url fill the confirm
                // dialog.
                ContactMeta selectedUser = (ContactMeta) data.getSerializableExtra("selected_user");
                String nickName = selectedUser.getNickName();
                String toId = selectedUser.getUid();
                String userFaceUrl = selectedUser.getUserFaceUrl();
                String account = selectedUser.getAccount();
                new UserChooseResultConfirm(this, nickName, account, selectedUser) {
                    @Override
                    protected void loadHeadIcon(ImageView miniAvatar) {
                        String downloadURLGlide = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), toId, userFaceUrl);
                        GlideUrl glideUrl = new GlideUrl(downloadURLGlide, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                                Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon).transform(new RoundedCorners(9)).into(miniAvatar);
                    }

                    // Sends the card as message type 7, with the picked ids in the extras, and
                    // then, if a note was typed, a second message of type 0 with that text. A last
                    // ack argument of "0" counts as success. The card's ack closes the screen only
                    // when no note was given; otherwise the note's ack does.
                    @Override
                    protected void doClickOK(final String toSayContent) {
                        if(GroupMemberActivity1.this.checkSelected())
                            return;
                        RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                        final String fingerPrint = Protocal.genFingerPrint();
                        MsgIO msgIO = new MsgIO();
                        msgIO.setFrom(localUserInfo.getId());
                        // The recipients are not in "to" or "group" but in the extras, under
                        // friendList or groupList depending on the tab.
                        msgIO.setTo("");
                        msgIO.setChatType(0);
                        msgIO.setCmd(37);
                        msgIO.setMsgType(7);
                        msgIO.setGroup("");
                        msgIO.setContent(new Gson().toJson(selectedUser));
                        msgIO.setFinger(fingerPrint);
                        org.json.JSONObject jsonObject = new org.json.JSONObject();
                        org.json.JSONArray jsonArray = new org.json.JSONArray(GroupMemberActivity1.this.getSelectedItemsSimple());
                        try {
                            if (grouporfriend==1) {
                                jsonObject.put("friendList", jsonArray);
                            }else {
                                jsonObject.put("groupList", jsonArray);
                            }
                            msgIO.setExtras(jsonObject.toString());
                            org.json.JSONObject jsonObject1 = new org.json.JSONObject(new Gson().toJson(msgIO));
                            // Each emit waits with an AckWithTimeOut of 120000 for the server's
                            // reply.
                            MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent, jsonObject1, new AckWithTimeOut(120000) {
                                @Override
                                public void call(Object... args) {
                                    if (args != null && args.length > 0 && args[args.length - 1].toString().equalsIgnoreCase("0")) {
                                        GroupMemberActivity1.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 有留言时由留言的回调负责提示和关闭
                                                if (CommonUtils.isStringEmpty(toSayContent, true)) {
                                                    Toast.makeText(GroupMemberActivity1.this.getApplicationContext(), GroupMemberActivity1.this.getResources().getString(R.string.group_send_success), Toast.LENGTH_SHORT).show();
                                                    GroupMemberActivity1.this.finish();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The note is emitted right after the card, without waiting for the card's
                        // ack.
                        if (!CommonUtils.isStringEmpty(toSayContent, true)) {
                            msgIO.setMsgType(0);
                            msgIO.setContent(toSayContent);
                            try {
                                org.json.JSONObject jsonObject11 = new org.json.JSONObject(new Gson().toJson(msgIO));
                                MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent, jsonObject11, new AckWithTimeOut(120000) {
                                    @Override
                                    public void call(Object... args) {
                                        if (args != null && args.length > 0 && args[args.length - 1].toString().equalsIgnoreCase("0")) {
                                            GroupMemberActivity1.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(GroupMemberActivity1.this.getApplicationContext(), GroupMemberActivity1.this.getResources().getString(R.string.group_send_success), Toast.LENGTH_SHORT).show();
                                                    GroupMemberActivity1.this.finish();

                                                }
                                            });
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    protected void afterClickOK(EditText leaveMsgToEt) {
                        com.selsatec.android.ToolKits.hideInputMethod(GroupMemberActivity1.this, leaveMsgToEt);
                    }

                    @Override
                    protected void doClickCancel(EditText leaveMsgToEt) {
                        com.selsatec.android.ToolKits.hideInputMethod(GroupMemberActivity1.this, leaveMsgToEt);
                    }
                };
            }
        }
        Log.i(TAG, "onActivityResult: "+requestCode);
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 188:
                        // Each picked video is sent as its own message with an empty target uid.
                        selectList = PictureSelector.obtainMultipleResult(data);
                        for (LocalMedia a:selectList) {
                            String toUid = "";
                            String mPath = a.getPath();
                            long duration = a.getDuration();
                            Log.i(TAG, "【短视频录制完成回调】录制完成(时长：" + duration + "ms)，存放路径为：" + mPath);
                            new SendShortVideoProcessor1(GroupMemberActivity1.this, Const.CHAT_TYPE_FREIDN$CHAT, toUid, null, mPath, duration, false, 0,1).doSend();
                        }
                        break;
                    // The voice recorder returned OK, so the clip has gone out and the screen
                    // closes.
                    case 1013:
                        this.finish();
                        break;
                    case 1014:
                        Log.i(TAG, "onActivityResult: 我是上传图片成功的返回");
                            this.finish();
                        break;
                }
            }
    }

    /**
     * Sets up the sticker and favourites grids and the input box listeners. Stickers are the file
     * names under the lottie assets folder, four per row, sent as message type 9. Favourites are
     * the stored rows for the user's account, sent as message type 1 with their width and height
     * in the extras. An IOException while listing assets also skips the favourites grid, but the
     * listeners after the try block are still set.
     */
    private void initChatFunctionsLisnter() {
        try {
            AssetManager assets = getAssets();
            List<String> Item = Arrays.asList(assets.list("lottie"));
            GridLayoutManager gridLayoutManager =new GridLayoutManager(this,4);
            box.getRy_lottei().setLayoutManager(gridLayoutManager);
            LotteiAdapter lotteiAdapter = new LotteiAdapter(this,Item);
            box.getRy_lottei().setAdapter(lotteiAdapter);
            lotteiAdapter.setOnItemClickLisenter(new LocationOnItemClickLisenter() {
                @Override
                public void onItemClick(int position) {
                    // The sticker's file name itself is the message content.
                    String content = Item.get(position);
                    sendPlainTextMessageImpl(content, new Observer() {
                        @Override
                        public void update(Observable o, Object arg) {
                            moreUIWrapper.hide();
                        }
                    },9);
                }
            });
            //收藏
            List<collectDB> collectDBList = LitePal
                    .where("userAccount = ?",localUserInfo.getUserAccount())
                    .find(com.renvovan.rainbowchat.bean.collectDB.class);
            // The favourites grid is only set up when the user has stored favourites.
            if (collectDBList!=null && collectDBList.size()>0){
                GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this,4);
                box.getRy_collect().setLayoutManager(gridLayoutManager1);
                CollectAdapter collectAdapter = new CollectAdapter(this,collectDBList);
                box.getRy_collect().setAdapter(collectAdapter);
                collectAdapter.setOnItemClickLisenter(new LocationOnItemClickLisenter() {
                    @Override
                    public void onItemClick(int position) {
                        if (ToolKits.isFastClick()){
                            collectDB collectdb = collectDBList.get(position);
                            RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                            final String fingerPrint = Protocal.genFingerPrint();
                            MsgIO msgIO = new MsgIO();
                            msgIO.setFrom(localUserInfo.getId());
                            msgIO.setTo("");
                            msgIO.setChatType(0);
                            msgIO.setCmd(37);
                            msgIO.setMsgType(1);
                            msgIO.setGroup("");
                            msgIO.setFinger(fingerPrint);
                            org.json.JSONArray jsonArray = new org.json.JSONArray(getSelectedItemsSimple());
                            org.json.JSONObject jsonObject = new org.json.JSONObject();
                            try {
                                // The size goes into the extras beside the recipient list.
                                jsonObject.put("messageContentHeight", collectdb.getHeight());
                                jsonObject.put("messageContentWidth",collectdb.getWidth());
                                if (grouporfriend==1) {
                                    jsonObject.put("friendList", jsonArray);
                                }else {
                                    jsonObject.put("groupList", jsonArray);
                                }
                                msgIO.setExtras(jsonObject.toString());
                            }catch (Exception e){
                                Log.e(TAG,e.getMessage());
                            }
                            // The stored file reference is the message content.
                            msgIO.setContent(collectdb.getFile());
                            org.json.JSONObject jsonObject1 = null;
                            try {
                                jsonObject1 = new org.json.JSONObject(new Gson().toJson(msgIO));
                                // A last ack argument of "0" shows the success toast, sets
                                // RESULT_OK and closes the screen.
                                MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent, jsonObject1, new AckWithTimeOut(120000) {
                                    @Override
                                    public void call(Object... args) {
                                        if (args != null && args.length > 0 && args[args.length - 1].toString().equalsIgnoreCase("0")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_send_success), android.widget.Toast.LENGTH_SHORT).show();
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        } catch (IOException e) {
            // 读取lottie资源失败时忽略
        }
        // Hides the keyboard and emoji panel, then toggles the plus panel. initViews sets this
        // listener again later with the same effect, and that later one is the one kept.
        btnOpenPlusFunctions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e(TAG,"BOX:* \"+\"号按钮事件处理");
                com.selsatec.android.ToolKits.hideInputMethod(GroupMemberActivity1.this, box.getEditTextBox());
                box.getRelativeLayoutBox().setVisibility(View.GONE);
                moreUIWrapper.auto();

            }
        });
        //点击输入框时隐藏+号面板和表情框
        box.getEditTextBox().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"BOX:输入文本框时");
                moreUIWrapper.hide();
                box.getRelativeLayoutBox().setVisibility(View.GONE);
            }
        });
        //删除表情
        ToolKits.fastClickChecked(box.getRl_canclebq(), new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Simulates a press and release of the delete key on the text box, so the editor
                // handles it like a normal backspace.
                KeyEvent keyEventAction =new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);

                KeyEvent keyEventUP =new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_DEL);
                box.getEditTextBox().onKeyDown(KeyEvent.KEYCODE_DEL,keyEventAction);
                box.getEditTextBox().onKeyUp(KeyEvent.KEYCODE_DEL,keyEventUP);
            }
        });
        //发送表情
        ToolKits.fastClickChecked(box.getRl_sendbq(), new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The emoji panel's send key follows the same 800-character rule as btnSend.
                if(box.getEditTextBox().getText().toString().trim().length()>800)
                {
                    Toast.makeText(GroupMemberActivity1.this,getResources().getString(R.string.box_text_limit),Toast.LENGTH_LONG).show();
                }
                else {
                    doSendTextMessage();
                }
            }

        });
        box.getEditTextBox().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Focusing the text box closes both panels so that the keyboard has the space.
                if(hasFocus){
                    moreUIWrapper.hide();
                    box.getRelativeLayoutBox().setVisibility(View.GONE);
                }
            }
        });
        //根据文本输入框里的文本内容切换 【发送】和【+】按钮的显示隐藏
        box.getEditTextBox().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                autoSwitchSendAndPlusBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                autoSwitchSendAndPlusBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {
                autoSwitchSendAndPlusBtn();
            }

            // Called from all three callbacks. The beforeTextChanged call sees the text before the
            // edit, so the afterTextChanged call settles the final state.
            private void autoSwitchSendAndPlusBtn(){
                Editable text = box.getEditTextBox().getText();
                String str = text.toString();
                if (str != null && str.length() > 0){
                    btnSend.setVisibility(View.VISIBLE);
                    btnOpenPlusFunctions.setVisibility(View.GONE);
                }
                else
                {
                    btnSend.setVisibility(View.GONE);
                    btnOpenPlusFunctions.setVisibility(View.VISIBLE);
                }
            }
        });
        //常用表情按钮的点击打开事件处理
        ToolKits.fastClickChecked(box.getRl_moren(), new View.OnClickListener()
        {
            // Three tabs: default emoji, stickers and favourites. Each tab highlights itself and
            // shows only its own panel, and the send and delete keys appear only on the emoji tab.
            @Override
            public void onClick(View v)
            {
                box.getRl_moren() .setBackgroundResource(R.drawable.emojibg);
                box.getRl_moren1() .setBackgroundResource(R.color.white);
                box.getRl_moren2() .setBackgroundResource(R.color.white);
                box.getRy_lottei().setVisibility(View.GONE);
                box.getRy_collect().setVisibility(View.GONE);
                box.getmPagerFaceCagetory().setVisibility(View.VISIBLE);
                box.getRl_sendbq().setVisibility(View.VISIBLE);
                box.getRl_canclebq().setVisibility(View.VISIBLE);
            }
        });
        //lottie按钮的点击打开事件处理
        ToolKits.fastClickChecked(box.getRl_moren1(), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                box.getRl_moren1() .setBackgroundResource(R.drawable.emojibg);
                box.getRl_moren() .setBackgroundResource(R.color.white);
                box.getRl_moren2() .setBackgroundResource(R.color.white);
                box.getRy_lottei().setVisibility(View.VISIBLE);
                box.getRy_collect().setVisibility(View.GONE);
                box.getmPagerFaceCagetory().setVisibility(View.GONE);
                box.getRl_sendbq().setVisibility(View.GONE);
                box.getRl_canclebq().setVisibility(View.GONE);
            }
        });
        //收藏按钮的点击打开事件处理
        ToolKits.fastClickChecked(box.getRl_moren2(), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                box.getRl_moren2() .setBackgroundResource(R.drawable.emojibg);
                box.getRl_moren() .setBackgroundResource(R.color.white);
                box.getRl_moren1() .setBackgroundResource(R.color.white);
                box.getRy_lottei().setVisibility(View.GONE);
                box.getRy_collect().setVisibility(View.VISIBLE);
                box.getmPagerFaceCagetory().setVisibility(View.GONE);
                box.getRl_sendbq().setVisibility(View.GONE);
                box.getRl_canclebq().setVisibility(View.GONE);
            }
        });
        //触摸列表时隐藏输入法和相关面板
        groupListView.setOnTouchListener(new View.OnTouchListener() {
            // Any touch on the list hides the keyboard and both panels. Returning false lets the
            // list still scroll and take clicks.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        com.selsatec.android.ToolKits.hideInputMethod(GroupMemberActivity1.this, box.getEditTextBox());
                        moreUIWrapper.hide();
                        box.hideLayout();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        groupListView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        com.selsatec.android.ToolKits.hideInputMethod(GroupMemberActivity1.this, box.getEditTextBox());
                        moreUIWrapper.hide();
                        box.hideLayout();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }


    /** 功能按钮区域（+号展开部份）的UI */
    private void initChatFunctionsUI()
    {
        // Plus panel actions, each needing a selection first: 1 picks photos, 2 opens the camera,
        // 6 the file chooser, 7 the video source chooser and 8 the contact card chooser with
        // request 1010. Actions 2 and 7 are refused while a call is connected. The panel is hidden
        // after each action.
        moreUIWrapper= new MoreUIWrapperXGroupSend(this, this.layoutbottomContent)
        {
            @Override
            protected void fireChatFunctionsAction(int fid)
            {
                CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                // checkSelected also refuses 100 or more picks, so none of the actions runs
                // without a valid selection.
                if(checkSelected())
                    return;
                switch (fid)
                {
                    // 图片
                    case 1:
                        menuWindowForSendPic.doChoosePhoto();
                        this.hide();
                        break;
                    // 拍照
                    case 2:
                        if (callSession != null && callSession.getConnectionstatus().equals("onConnected")) {
                            if (callSession.isAudioOnly()) {
                                Toast.makeText(GroupMemberActivity1.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(GroupMemberActivity1.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            menuWindowForSendPic.doTakePhoto();
                        }
                        this.hide();
                        break;
                    // 文件
                    case 6:
                        SendFileHelper.openFileChooser(GroupMemberActivity1.this);
                        this.hide();
                        break;
                    // 小视频
                    case 7:
                        if (callSession != null && callSession.getConnectionstatus().equals("onConnected")) {
                            if (callSession.isAudioOnly()) {
                                Toast.makeText(GroupMemberActivity1.this, getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(GroupMemberActivity1.this, getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showSexChangeDialog();
                        }
                        this.hide();
                        break;
                    // 名片
                    case 8:
                        Intent intent = IntentFactory.createUserChooseActivityIntent(GroupMemberActivity1.this, 0, Const.CHAT_TYPE_FREIDN$CHAT, "");
                        GroupMemberActivity1.this.startActivityForResult(intent, 1010);
                        this.hide();
                        break;
                }
            }
        };

    }


    //发送文本信息到服务器
    private void doSendTextMessage() {
        // Sends the box text: over 800 characters after trimming it is refused, an empty box is
        // ignored, and a missing or too large selection is stopped by checkSelected. The box is
        // cleared right after the emit, without waiting for the ack.
        int len = box.getEditTextBox().getText().toString().trim().length();
        if (len > 800) {
            Toast.makeText(this, getResources().getString(R.string.box_text_limit), Toast.LENGTH_LONG).show();
        } else if (len > 0) {
            if (checkSelected())
                return;
            sendPlainTextMessageImpl(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    box.getEditTextBox().setText("");
                }
            });
            box.getEditTextBox().setText("");
        }
    }

    /**
     * Sends the box text as typed, untrimmed, as message type 0.
     */
    protected void sendPlainTextMessageImpl(final Observer observer) {
        String s = box.getEditTextBox().getText().toString();
        final String msgContent = s;
        sendPlainTextMessageImpl(msgContent, observer,0);
    }


    /**
     * Builds and emits one MsgIO for all picked ids. Each emoji value found in the text is first
     * replaced by its name from DisplayRules. The recipients go in the extras as friendList or
     * groupList by tab. A last ack argument of "0" shows a toast and closes the screen.
     */
    public void sendPlainTextMessageImpl(String msg, final Observer observer,int meesageType) {
        if(checkSelected())
            return;
        RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
        String content = msg;
        List<Emojicon> allByType = DisplayRules.getAllByType();
        for (Emojicon emojicon : allByType) {
            if (content.contains(emojicon.getValue())) {
                content = content.replace(emojicon.getValue(), emojicon.getName());
            }
        }
        final String fingerPrint = Protocal.genFingerPrint();
        MsgIO msgIO = new MsgIO();
        msgIO.setFrom(localUserInfo.getId());
        msgIO.setTo("");
        msgIO.setChatType(0);
        msgIO.setCmd(37);
        msgIO.setMsgType(meesageType);
        msgIO.setGroup("");
        msgIO.setContent(content);
        msgIO.setFinger(fingerPrint);
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        // The ids are read again here, after the check above, so they include the latest merged
        // ticks.
        org.json.JSONArray jsonArray = new org.json.JSONArray(getSelectedItemsSimple());
        try {
            if (grouporfriend==1) {
            jsonObject.put("friendList", jsonArray);
            }else {
                jsonObject.put("groupList", jsonArray);
            }
            msgIO.setExtras(jsonObject.toString());
            org.json.JSONObject jsonObject1 = new org.json.JSONObject(new Gson().toJson(msgIO));
            MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent, jsonObject1, new AckWithTimeOut(120000) {
                @Override
                public void call(Object... args) {
                    if (args != null && args.length > 0 && args[args.length - 1].toString().equalsIgnoreCase("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_send_success), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //检查是否选择了联系人
    private boolean checkSelected(){
        // Returns true, meaning stop, with a toast when nothing is picked or 100 or more are
        // picked, so sends allow 1 to 99 recipients. Each test recomputes the selection through
        // getSelectedItemsSimple.
        if(getSelectedItemsSimple().size()==0)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_select_send_message), Toast.LENGTH_SHORT).show();
            return true;
        }
        else if(getSelectedItemsSimple().size()>=100)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_send_message_selected_limit), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
