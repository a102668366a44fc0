/*
 * Shows the group list kept by the groups provider, rendering each group's name, creation time,
 * size badge, mute icon and avatar, and opening the group chat when a row is tapped. The
 * provider's observable list is shared with the adapter. An Observer, a group-avatar broadcast
 * receiver, onResume and a successful create-group result all call the adapter's
 * notifyDataSetChanged, which also switches between the empty-state views and the list header.
 * initViews wires the search and create-group rows and a server-line dialog that pings four hosts
 * on background threads and, on confirm, rewrites MyApplication's static server addresses.
 * onDestroy removes the observer, unregisters the receiver and releases the static ListView.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.PingNetEntity;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.search.searchActivity;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LineSwichDialog;
import com.renvovan.rainbowchat.utils.PingNet;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GroupsActivity extends DataLoadableActivity
{
	private static final String TAG = "GroupsActivity";

	/**
	 * Request code used by all three create-group entry points (both rl_addfl rows and the
	 * title-bar button); onActivityResult refreshes the list only when this code comes back with
	 * RESULT_OK.
	 */
	public static final int REQUEST_CODE_FOR_CREATE_GROUP = 1;



    /**
     * Empty-state container: notifyDataSetChanged shows it when the list has zero groups and hides
     * it when there is at least one.
     */
    private ViewGroup addGroupLL = null;
    private Button btnCreateGoup = null;
    /**
     * The provider's observable group list; it is fetched in initViews and fetched again on every
     * onResume, and listDatasObserver is attached to it in initViews.
     */
    private ArrayListObservable<GroupInfo> staticListData = null;
    private ArrayList<GroupInfo> dataList;
    /**
     * Static so the list can be reached without an activity reference; onDestroy clears it only
     * when the view belongs to this instance, so destroying an old instance never clears a newer
     * instance's list.
     */
    public static ListView groupListView;
    private GroupsListAdapter groupListAdapter = null;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that
     * initBroadCastReciever registered.
     */
    private BroadcastReceiver resetGroupAvatarCacheBR = null;
    private Observer listDatasObserver = null;
    private ShowUserAvatar showUserAvatarWrapper = null;
    private boolean tryGetAvatarFromServer = false;
    /**
     * ll_header is the search and create-group block in the activity layout, shown only when the
     * list is empty; view (the inflated group_header) is the ListView header with the same
     * controls, shown only when the list has items.
     */
    private LinearLayout ll_header;
    private ArrayList<GroupInfo> bigdataList = new ArrayList<>();
    private ArrayList<GroupInfo> commongdataList = new ArrayList<>();
    /**
     * Hostname of the line currently selected in the line dialog: loaded from preferences when the
     * dialog opens, changed by row taps, and saved on confirm.
     */
    private String line = "";
    private View view;
    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-fetches the provider list each time the screen returns and refreshes the adapter,
        // which also re-applies the empty-state visibility.
        staticListData = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupsListData(this, false);
        dataList = staticListData.getDataList();
        groupListAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected DataFromServer queryData(String... options)
    {
        // No data is loaded through this query path; the list comes from the groups provider, and
        // refreshToView is empty to match.
        return null;
    }

    @Override
    protected void onDestroy()
    {
        // Null only if initViews never reached the observer setup, in which case there is nothing
        // to remove.
        if(listDatasObserver != null)
            staticListData.removeObserver(this.listDatasObserver);

        BroadcastToolKits.resetGroupAvatarCache_UNREGISTER(this, this.resetGroupAvatarCacheBR);

        if(groupListView != null && groupListView.getContext() == this)
            groupListView = null;

        super.onDestroy();
    }
    
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        customeTitleBarResId = R.id.groupchat_groups_list_view_titleBar;
        setContentView(R.layout.groupchat_groups_list);

        getCustomeTitleBar().setLeftBackButtonVisible(false);
        // The title bar's right button is turned into an icon-only create-group button (text
        // cleared, background set); initListeners attaches its click handler.
        getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
        getCustomeTitleBar().getRightGeneralButton().setText("");
        getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.main_alarms_floatmenu_addgroup);

        this.addGroupLL = (ViewGroup)findViewById(R.id.groupchat_groups_list_view_addGroupLL);
        this.btnCreateGoup = (Button)getCustomeTitleBar().getRightGeneralButton();

        // The header reuses the ids rl_search and rl_addfl that also exist in the activity layout,
        // so each control is looked up twice, once on the activity and once on the header, and
        // both copies get identical handlers below.
        view = LayoutInflater.from(this).inflate(R.layout.group_header, null);
        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        LinearLayout rl_addfl = (LinearLayout) findViewById(R.id.rl_addfl);
        RelativeLayout rl_search_2 = (RelativeLayout)view.findViewById(R.id.rl_search);
        LinearLayout rl_addfl_2 = (LinearLayout) view.findViewById(R.id.rl_addfl);
        ll_header = (LinearLayout) findViewById(R.id.ll_header);
        groupListView = (ListView)findViewById(R.id.groupchat_groups_list_listView);
        // The header is added before setAdapter, which comes later in this method; older Android
        // releases require this order.
        groupListView.addHeaderView(view);
        ImageView iv_line=  (ImageView)findViewById(R.id.iv_line);
        // Opens the server-line chooser: presets the checkbox for the saved line, pings the four
        // hosts, and applies the chosen line on confirm.
        ToolKits.fastClickChecked(iv_line, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                line=  PreferencesToolkits.getLine(GroupsActivity.this);
                LineSwichDialog myDialog = new LineSwichDialog(GroupsActivity.this, R.style.ZhuCheSuccesDialog);
                myDialog.setCancelable(true);
                // Confirm checks the boxes in the order line4, line1, line3, and falls back to
                // line2 when none of them is checked. It saves the line field rather than reading
                // a checkbox, because the row taps keep the two in step.
                myDialog.setYesOnclickListener(getString(R.string.Sure), new LineSwichDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                        if (myDialog.getCbLine4().isChecked()) {
                            PreferencesToolkits.saveLine(GroupsActivity.this,line);
                            // If IM_SERVER_IP already contains the chosen host, nothing is
                            // rewritten; otherwise the IM host comes from lineUrl(host, true), and
                            // both HTTP roots come from lineUrl(host, false) plus "/api5002" for
                            // big groups and "/api5001" for everything else.
                            if (MyApplication.IM_SERVER_IP.contains("line4.example")) {


                            } else {
                                MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line4.example", true);
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line4.example", false) + "/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line4.example", false) + "/api5001";

                            }


                        } else if (myDialog.getCbLine1().isChecked()) {
                            PreferencesToolkits.saveLine(GroupsActivity.this,line);
                            if (MyApplication.IM_SERVER_IP.contains("line1.example")) {


                            } else {
                                MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line1.example", true);
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line1.example", false) + "/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line1.example", false) + "/api5001";

                            }


                        } else if (myDialog.getCbLine3().isChecked()) {
                            PreferencesToolkits.saveLine(GroupsActivity.this,line);
                            if (MyApplication.IM_SERVER_IP.contains("line3.example")) {


                            } else {
                                MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line3.example", true);
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line3.example", false) + "/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line3.example", false) + "/api5001";

                            }

                        } else{
                            // Reached when line2 is checked and also when no box is checked, so
                            // line2 is the default target.
                            PreferencesToolkits.saveLine(GroupsActivity.this,line);
                            if (MyApplication.IM_SERVER_IP.contains("line2.example")) {


                            } else {
                                MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line2.example", true);
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line2.example", false) + "/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line2.example", false) + "/api5001";

                            }

                        }
                        // Dismissed only after the chosen branch has saved the line and updated
                        // the addresses.
                        myDialog.dismiss();
                    }
                });
                myDialog.show();

                // Presets the boxes from the saved value. Any value other than line4, line3 or
                // line2, for example an unknown string, selects line1 and sets line to
                // "line1.example". A null value presets nothing.
                if(line!=null){
                    if (line.equals("line4.example")) {
                        myDialog.getCbLine4().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        line="line4.example";


                    }else if(line.equals("line3.example")){
                        myDialog.getCbLine3().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line="line3.example";


                    }  else if(line.equals("line2.example")){
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(true);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line="line2.example";


                    }else{
                        myDialog.getCbLine1().setChecked(true);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line="line1.example";

                    }
                }




                // Each of the four hosts is pinged on its own new Thread so the UI thread never
                // blocks. The result is posted back through runOnUiThread because dialog views may
                // only be touched on the UI thread. A ping time of 42 is shown as "42ms", and a
                // null time leaves the label unchanged.
                Runnable runnable7 = new Runnable() {
                    @Override
                    public void run() {
                        final PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("line1.example", 3, 5, new StringBuffer()));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (finalPingNetEntity.getPingTime()!=null){
                                    // Labels map host to view as line1 to Tv_line2, line2 to
                                    // Tv_line4, line3 to Tv_line6 and line4 to Tv_line8.
                                    myDialog.getTv_line2().setText(finalPingNetEntity.getPingTime() +"ms");

                                }


                            }
                        });

                    }
                };
                new Thread(runnable7).start();
                Runnable runnable3 = new Runnable() {
                    @Override
                    public void run() {
                        final PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("line2.example", 3, 5, new StringBuffer()));

                        // For this host a null ping time posts nothing to the UI thread at all.
                        if (finalPingNetEntity.getPingTime()!=null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalPingNetEntity.getPingTime()!=null){
                                        myDialog.getTv_line4().setText(finalPingNetEntity.getPingTime() +"ms");

                                    }


                                }
                            });
                        }


                    }
                };
                new Thread(runnable3).start();
                Runnable runnable6 = new Runnable() {
                    @Override
                    public void run() {
                        final PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("line3.example", 3, 5, new StringBuffer()));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (finalPingNetEntity.getPingTime()!=null){
                                    myDialog.getTv_line6().setText(finalPingNetEntity.getPingTime() +"ms");

                                }


                            }
                        });

                    }
                };
                new Thread(runnable6).start();
                Runnable runnable8 = new Runnable() {
                    @Override
                    public void run() {
                        final PingNetEntity finalPingNetEntity = PingNet.ping(new PingNetEntity("line4.example", 3, 5, new StringBuffer()));


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (finalPingNetEntity.getPingTime()!=null){
                                    myDialog.getTv_line8().setText(finalPingNetEntity.getPingTime() +"ms");

                                }


                            }
                        });

                    }
                };
                new Thread(runnable8).start();

                // Each row tap checks its own box, unchecks the other three and records the host
                // in line, so the four checkboxes behave as a single choice.
                myDialog.getRl_line1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.getCbLine1().setChecked(true);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line="line1.example";
                    }
                });
                myDialog.getRl_line2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.getCbLine2().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line="line2.example";
                    }
                });
                myDialog.getRl_line3().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.getCbLine3().setChecked(true);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine4().setChecked(false);
                        line="line3.example";
                    }
                });
                myDialog.getRl_line4().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.getCbLine3().setChecked(false);
                        myDialog.getCbLine1().setChecked(false);
                        myDialog.getCbLine2().setChecked(false);
                        myDialog.getCbLine4().setChecked(true);
                        line="line4.example";


                    }
                });

            }
        });
        // Activity-layout copy of the create-group row; it builds the same intent as the header
        // copy and the title-bar button.
        ToolKits.fastClickChecked(rl_addfl, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = IntentFactory.createGroupMemberActivityIntent(GroupsActivity.this
                        ,0
                        ,null,true, false, false, false);

                startActivityForResult(intent, REQUEST_CODE_FOR_CREATE_GROUP);
            }
        });

        ToolKits.fastClickChecked(rl_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens search with the extra type set to "GROUPS".
                startActivity(new Intent(GroupsActivity.this, searchActivity.class).
                        putExtra("type", "GROUPS"));

            }
        });
        ToolKits.fastClickChecked(rl_addfl_2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = IntentFactory.createGroupMemberActivityIntent(GroupsActivity.this
                        ,0
                        ,null,true, false, false, false);

                startActivityForResult(intent, REQUEST_CODE_FOR_CREATE_GROUP);
            }
        });

        ToolKits.fastClickChecked(rl_search_2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GroupsActivity.this, searchActivity.class).
                        putExtra("type", "GROUPS"));
            }
        });

        // Guarantees a non-null list before the adapter exists, because the adapter's
        // createListData reads staticListData directly.
        if(staticListData == null)
            staticListData = new ArrayListObservable<GroupInfo>();
        groupListAdapter = new GroupsListAdapter(this);
        groupListView.setAdapter(groupListAdapter);
        
        this.initBroadCastReciever();
        
        this.goHomeOnBackPressed = true;

        staticListData = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupsListData(this, false);
        dataList = staticListData.getDataList();
        // Any change to the shared list triggers a full adapter refresh, including the empty-state
        // toggle.
        listDatasObserver = new Observer()
        {
            @Override
            public void update(Observable o, Object arg)
            {
                groupListAdapter.notifyDataSetChanged();
            }
        };
        this.staticListData.addObserver(listDatasObserver);
        
        // 做初始化的加载动作
        groupListAdapter.setListData(this.staticListData.getDataList());
        // This first refresh also sets the initial visibility of addGroupLL, ll_header and the
        // list header.
        groupListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners()
    {
        View.OnClickListener l = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = IntentFactory.createGroupMemberActivityIntent(GroupsActivity.this
                                                                            ,0
                                                                            ,null,true, false, false, false);

                startActivityForResult(intent, REQUEST_CODE_FOR_CREATE_GROUP);
            }
        };

        this.btnCreateGoup.setOnClickListener(l);


    }

    /**
     * Builds the avatar download URL from the group's picture name, or from the group id plus
     * ".jpg" when the group is unknown or has no picture. For example, id g1 with no picture gives
     * file_name=g1.jpg. It returns null when there is no local user info, because user_uid cannot
     * be filled. Values are joined into the query as-is, without encoding.
     */
    public static String getGroupAvatarDownloadURL(Context context, String GroupUid)
    {
        String furl = null;

        // 群信息中有头像文件名时用它，否则用“群id.jpg”
        String avatarImageFile = null;
        if(MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(GroupUid) != null
                && MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(GroupUid).getPicture() != null)
        {
            avatarImageFile = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(GroupUid).getPicture();
        }
        else
        {
            avatarImageFile = GroupUid+".jpg";
        }

        if(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() != null)
        {
            furl = MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?"
                    +"action=gavartar_d"
                    +"&user_uid="+MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUserId()
                    +"&file_name="+avatarImageFile;
        }

        return furl;
    }

    /**
     * Registers the receiver that refreshes the list when group avatars change; onDestroy
     * unregisters the same instance.
     */
    protected void initBroadCastReciever()
    {
        /* 刷新头像缓存广播的注册 */
        BroadcastToolKits.resetGroupAvatarCache_REGISTER(this
                , this.resetGroupAvatarCacheBR = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        Log.e(TAG, "群聊头像加载完成");
                        // A refresh re-runs getView, so every visible row issues its avatar
                        // request again.
                        groupListAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Binds GroupInfo rows from the provider's shared list, and switches the empty-state views on
     * each refresh.
     */
    private class GroupsListAdapter extends AListAdapter2<GroupInfo>
    {
        private AsyncBitmapLoader asyncLoader = null;

    	public GroupsListAdapter(Activity context)
    	{
    		super(context, R.layout.groupchat_groups_list_item);
    		asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context, 1)+"/");
    	}
    	
		@Override
		protected List<GroupInfo> createListData()
		{
			// Returns the provider's own list, so the adapter sees the same data that
			// listDatasObserver watches.
			return GroupsActivity.this.staticListData.getDataList();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
            // Recycled views keep the click listener stored in their tag, so a listener is created
            // only for new views; the data is re-bound on every call, so a recycled row opens the
            // group it currently shows.
            final boolean initView = (convertView == null);
			final GroupInfo groupInfo = (GroupInfo)this.listData.get(position);  
			
			if (initView)
			{
				convertView = layoutInflater.inflate(this.itemResId, null);  
			}
			
			ViewGroup contentLayout = (ViewGroup)convertView.findViewById(R.id.groupchat_groups_list_item_contentLL);
			TextView nameView = (TextView)convertView.findViewById(R.id.groupchat_groups_list_item_nameView);
            ImageView portraitView = (ImageView) convertView.findViewById(R.id.groupchat_groups_list_item_imageView);
			ImageView levelView = (ImageView)convertView.findViewById(R.id.groupchat_groups_list_item_ownerView);
			TextView statusView = (TextView)convertView.findViewById(R.id.groupchat_groups_list_item_createTimeView);
			ImageView silentView = (ImageView)convertView.findViewById(R.id.groupchat_groups_list_item_silentIconView);
			ImageView ivbiggroup = (ImageView)convertView.findViewById(R.id.iv_biggroup);
			if(initView)
			{
                ContentOnClickListener contentBtnClickListener = new ContentOnClickListener();
                contentLayout.setOnClickListener(contentBtnClickListener);
				contentLayout.setTag(contentBtnClickListener);
			}
			
			nameView.setText(groupInfo.getGroupName());
			// 群主标识始终隐藏
			GroupsProvider.isGroupOwner(groupInfo.getGroupOwnerUid());
			levelView.setVisibility(View.GONE);
			statusView.setText(context.getString(R.string.created_on)+"："+groupInfo.getCreateTime());
			// Any max count above 999 shows a badge: exactly 2000, 5000 or 10000 get their own
			// image, and any other value (for example 1500 or 3000) uses the 1000 image. Counts of
			// 999 or less hide the badge.
			if (Integer.valueOf(groupInfo.getGroupMaxCount()) > 999){
				ivbiggroup.setVisibility(View.VISIBLE);
				if(Integer.valueOf(groupInfo.getGroupMaxCount()) == 2000){
					ivbiggroup.setImageResource(R.drawable.biggroup_2000);

				}else if(Integer.valueOf(groupInfo.getGroupMaxCount()) == 5000){
					ivbiggroup.setImageResource(R.drawable.biggroup_5000);

				}else if(Integer.valueOf(groupInfo.getGroupMaxCount()) == 10000){
					ivbiggroup.setImageResource(R.drawable.biggroup_10000);

				}else{
					ivbiggroup.setImageResource(R.drawable.biggroup_1000);

				}
			}else{
				ivbiggroup.setVisibility(View.GONE);
			}

			//如果本群通知静音，则显示对应的图标
			if(PreferencesToolkits.isGroupMsgToneOpen(GroupsActivity.this, groupInfo.getId()))
				silentView.setVisibility(View.VISIBLE);
			else
				silentView.setVisibility(View.GONE);

            // 群头像交由Glide加载，请求头中带上头像访问token
            String group_avatar_file_ForGlide = AvatarHelper.getGroupAvatarDownloadURLGlide(MyApplication.getInstances(),groupInfo.getPicture());
            GlideUrl glideUrl = new GlideUrl(group_avatar_file_ForGlide,
                    new LazyHeaders.Builder().addHeader("authorization",MyApplication.AVATAR_TOKEN).build());
			// Loads with the application context, so the request is not tied to this activity's
			// lifecycle. The default icon serves as both placeholder and error image, and the
			// corners are rounded with a radius of 7 pixels.
			RequestBuilder<Drawable> requestBuilder = Glide.with(MyApplication.getInstances()).load(glideUrl)
			// 加载失败时的默认图
			.error(R.drawable.groupchat_groups_icon_default)
			.placeholder(R.drawable.groupchat_groups_icon_default)
			.transform(new RoundedCorners(7));
           // into() on a recycled ImageView replaces any earlier request for that view, so a row
           // never shows a previous group's avatar.
           requestBuilder.into(portraitView);
            
            ((ContentOnClickListener)contentLayout.getTag()).setContentData(groupInfo);

			return convertView;
		}
		
		@Override
	    public boolean isEmpty()
	    {
	        // Reports non-empty even with zero groups; the empty state is shown through addGroupLL
	        // and ll_header in notifyDataSetChanged instead.
	        return false;
	    }
		
		/**
		 * One listener per row view; setContentData is called on every bind, so a tap always opens
		 * the group that is currently displayed.
		 */
		private class ContentOnClickListener implements View.OnClickListener
    	{
    		private GroupInfo contentData = null;
    		
			public void setContentData(GroupInfo contentData)
			{
				this.contentData = contentData;
			}

			@Override
	    	public void onClick(View v)
	    	{
				// A tap before the first bind does nothing.
				if(contentData != null)
				startActivity(IntentFactory.createGroupChatIntent(GroupsActivity.this 
	    				,contentData.getId()
	    				,contentData.getGroupName(), null));
	    	}
    	}

		/**
		 * Runs on every refresh path (observer, broadcast, onResume, create-group result), so the
		 * empty-state and header visibility always match the list size.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if(getListData().size()>0){
				addGroupLL.setVisibility(View.GONE);
				ll_header.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}else{
				addGroupLL.setVisibility(View.VISIBLE);
				ll_header.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
			}
		}

		public void clearGroupAvatarCache(String groupID)
		{
			getGroupAvatarDownloadURL(GroupsActivity.this, groupID);
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected void refreshToView(Object dataFromServer)
	{
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
	    // Only the create-group result is handled; any other request code is logged at debug level
	    // and ignored.
	    switch(requestCode)
		{  
			case REQUEST_CODE_FOR_CREATE_GROUP:
				if(resultCode == Activity.RESULT_OK)
					this.groupListAdapter.notifyDataSetChanged();
				break;
			default: 
				Log.d(TAG, "!!! onActivityResult-> requestCode="+requestCode);
				break;
		}
	}
}
