/*
 * Shows the local user's friends as a scrolling list, with a search and new-friends header and a
 * friend-count footer, and hosts the add-friend menu, the gift popup and a server line picker.
 * initViews builds the views, wraps RosterListAdapter in a HeaderAndFooterWrapper and binds it to
 * the roster list held by the friends list provider; later refreshes go through that wrapper's
 * notifyDataSetChanged. Observers for new messages and online status are attached in onResume and
 * cleared in onPause, while the gift observer, avatar broadcast receiver and list observer are
 * released in onDestroy. DeleteFriendAsync deletes a friend on the server, then from local alarms,
 * the provider's roster and the LitePal table.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.PingNetEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsPopupWindow;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.search.searchActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.BroadcastToolKits;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LineSwichDialog;
import com.renvovan.rainbowchat.utils.PingNet;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * Uses members inherited from DataLoadableActivity, including the custom title bar,
 * goHomeOnBackPressed and the $$ string lookup.
 */
public class FriendsListActivity extends DataLoadableActivity {
	private static final String TAG = "FriendsListActivity";

	/**
	 * Action ids stored on the float menu items; the click handler switches on them, so the two
	 * values must stay distinct.
	 */
	private final int FLOAT_MENU_ID_INVITE_FRIEND = 1;
	private final int FLOAT_MENU_ID_ADD_USER = 2;

	private FloatMenu floatMenu = null;

	private ViewGroup contentMainFL = null;

	private ViewGroup addFriendLL = null;

	private Button btnMore = null;

	private Button btnPackage = null;

	private GiftsToolsPopupWindow giftsToolsPopupWindow = null;

	// 收到礼物时的事件监听（通常用于收到礼物后「实时通知」当前在线用户）
	private Observer receivedGiftObserverForCommonUI = new ObserverProvider.ReceivedGiftObserverForCommonUI(this);

   /**
    * Set to the friends list provider's observable roster in initViews; onDestroy detaches
    * listDatasObserver from whichever instance this field holds at that point.
    */
   private ArrayListObservable<FriendInfo> staticListData = null;

   /** “聊天消息流水”数据改变通知监听器 */
	private Observer addMessagesObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			// Refreshes through the wrapper rather than the inner adapter, so the header and
			// footer rows stay in place.
			mHeaderAndFooterWrapper.notifyDataSetChanged();
		}
	};

   /** 作为RosterElementEntity对象中的在线状态发生改变时边的observer，以便及时更新UI */
   private Observer friendsLiveStatusChangeObs = new com.renvovan.rainbowchat.logic.chat_friend.impl.ObserverProvider.FriendLiveStatusChangeObs()
   {
		@Override
		protected void fireOnline(String fuid, String nickname)
		{
			updateForLiveStatusChanged();
		}

		@Override
		protected void fireOffline(String fuid, String nickname)
		{
			updateForLiveStatusChanged();
		}

		// Online and offline events both just redraw every row; the uid and nickname they receive
		// are not used.
		private void updateForLiveStatusChanged()
		{
			// 刷新UI显示
			mHeaderAndFooterWrapper.notifyDataSetChanged();
		}
   };

   /** 在后台RosterProvider加载完花列表的最新数据后对UI进行刷新 */
   private Observer listDatasObserver = null;

   /**
    * Created and registered by initBroadCastReciever during initViews, and unregistered in
    * onDestroy.
    */
   private BroadcastReceiver resetFriendAvatarCacheBR = null;

	private View view;
	private ShowUserAvatar showUserAvatarWrapper = null;

	/**
	 * These views are static so other classes can reach them; they keep referencing the views of
	 * the most recently built instance.
	 */
	public static RecyclerView rosterListView;
	private RosterListAdapter rosterListAdapter;

	public static TextView tv_newfriends;

	public static TextView viewtv_newfriends;
	public static TextView tv_friend_number;


	private TextView mTvSideBarHint;
	private boolean tryGetAvatarFromServer = false;
	private SuspensionDecoration mDecoration;
	private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
	private LinearLayoutManager mManager;
	private LinearLayout ll_header;
	/**
	 * Host of the line chosen in the switch dialog: read from preferences when the dialog opens,
	 * changed by each row click, and saved on confirm.
	 */
	private String line = "";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The gift observer is registered here for the whole life of the activity; onDestroy sets
		// it back to null.
		super.onCreate(savedInstanceState);

		// 监听收到礼物的事件（目的只是用于，让调用方实时通知用户哪个好友发来了礼物）
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(receivedGiftObserverForCommonUI);

    	// 设置 礼物工具条中的最近礼物数据初始化
    	if (giftsToolsPopupWindow != null)
    		giftsToolsPopupWindow.forParentResume();

    	// 启用back键返回主界面功能
		goHomeOnBackPressed = true;
   }

	@Override
	protected void onResume() {
		super.onResume();
		// Needs mHeaderAndFooterWrapper and btnMore from initViews; redraws rows that may have
		// changed while paused and resets the title button background.
		mHeaderAndFooterWrapper.notifyDataSetChanged();
		btnMore.setBackgroundResource(R.drawable.main_alarms_floatmenu_adduser);

		// These two observers are attached only while the activity is in front; onPause sets both
		// to null, so updates arriving in the background are not delivered here.
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setAddMessagesObserver(addMessagesObserver);
		//动态刷新好友在线状态
		RosterElementEntity.setLiveStatusChangeObs(friendsLiveStatusChangeObs);
		// The count is stored per local user id; above zero it shows the portal badge and both
		// new-friends labels, otherwise it hides only the two labels and leaves the portal badge
		// as it is.
		int newFriendNum =
				PreferencesToolkits.getNewFriendsNum(this, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
		if(newFriendNum > 0)
		{
			if(PortalActivity.main_alarms_list_item_flagNumViewfri != null)
				PortalActivity.main_alarms_list_item_flagNumViewfri.setVisibility(View.VISIBLE);
			if(tv_newfriends != null)
				tv_newfriends.setVisibility(View.VISIBLE);
			if(viewtv_newfriends != null)
				viewtv_newfriends.setVisibility(View.VISIBLE);
		}
		else
		{
			if(tv_newfriends != null)
				tv_newfriends.setVisibility(View.GONE);
			if(viewtv_newfriends != null)
				viewtv_newfriends.setVisibility(View.GONE);
		}
		// 过滤掉黑名单好友
		try {
			// Builds a copy without friends whose isBlack is TRUE; a null isBlack counts as not
			// blocked.
			ArrayList<FriendInfo> newListData = new ArrayList<>(); // 剔除了“黑名单”好友的新数据集合
			List<FriendInfo> infos = staticListData.getDataList();
			for(FriendInfo fi : infos)
			{
				if(fi.isBlack() != null
						&& fi.isBlack() == true)
				{
					// 跳过黑名单好友，即过滤掉不显示
					continue;
				}
				newListData.add(fi);
			}

			// The filtered copy is installed only if it is non-empty and strictly shorter: 10
			// friends with 2 blocked shows 8, while 0 blocked, or all 10 blocked, leaves the
			// adapter on the full list.
			if(newListData.size()>0 && newListData.size()<staticListData.getDataList().size())
			{
				rosterListAdapter.setListData(newListData);
				mHeaderAndFooterWrapper.notifyDataSetChanged();
			}

		}catch (Exception e)
		{
			// Exceptions from the filtering step are caught and logged, so the footer update below
			// still runs.
			Log.e(TAG,e.getMessage());
		}

		// The footer shows the adapter's size followed by the friends label, so 8 friends gives 8
		// plus that label; a null or empty list leaves the previous text in place.
		if(tv_friend_number!=null){
			if(rosterListAdapter.listData!=null)
			{
				if(rosterListAdapter.listData!=null&&rosterListAdapter.listData.size()>0)
				{
					tv_friend_number.setText(rosterListAdapter.listData.size()+getResources().getString(R.string.friends));
				}
			}
		}
	}

	@Override
	protected void onPause()
    {
    	super.onPause();
    	MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setAddMessagesObserver(null);
    	RosterElementEntity.setLiveStatusChangeObs(null);
    }

	@Override
	protected void onDestroy()
    {
    	// Releases what was registered for the activity's lifetime: the avatar receiver, the list
    	// observer, the gift observer and the gift popup's recent-gift listener.
    	super.onDestroy();
		//解除广播
    	BroadcastToolKits.resetGroupAvatarCache_UNREGISTER(this, resetFriendAvatarCacheBR);

    	// listDatasObserver is assigned only at the end of initViews, hence the null check.
    	if(listDatasObserver != null)
    		staticListData.removeObserver(listDatasObserver);

    	// 解除收到礼物的通知
    	MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setReceivedGiftObserverForCommonUI(null);

    	// 解除 礼物工具条中的最近礼物数据变动监听
    	if (giftsToolsPopupWindow != null)
    		giftsToolsPopupWindow.forParentPause();
    }

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// customeTitleBarResId is assigned before getCustomeTitleBar is first called below.
		customeTitleBarResId = R.id.roster_list_view_titleBar;
		setContentView(R.layout.friends_list_view);
		getCustomeTitleBar().setLeftBackButtonVisible(false);
		// Registers the avatar-cache receiver; its callback redraws through
		// mHeaderAndFooterWrapper, which is assigned later in this method.
		initBroadCastReciever();

		getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
		getCustomeTitleBar().getRightGeneralButton().setText("");
		getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.main_alarms_floatmenu_adduser);

		// The right title button opens the float menu and the left one the gift popup; both
		// listeners are set in initListeners.
		btnMore = getCustomeTitleBar().getRightGeneralButton();
		btnPackage = getCustomeTitleBar().getLeftGeneralButton();

		addFriendLL = (ViewGroup) findViewById(R.id.roster_list_view_addFriendLL);
		contentMainFL = (ViewGroup) findViewById(R.id.roster_list_listView_contentMainFL);


        ImageView iv_addfriend = (ImageView)findViewById(R.id.iv_addfriend);

		//线路选择
		ImageView iv_line = findViewById(R.id.iv_line);
		// Line switch dialog: preset the boxes from the saved line, ping each host in the
		// background, let the rows pick one, and on confirm save it and point the server URLs at
		// that host.
		ToolKits.fastClickChecked(iv_line, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read again on each open, so the dialog starts from the last saved choice.
				line = PreferencesToolkits.getLine(FriendsListActivity.this);
				LineSwichDialog myDialog = new LineSwichDialog(FriendsListActivity.this, R.style.ZhuCheSuccesDialog);
				myDialog.setCancelable(true);
				myDialog.setYesOnclickListener(getString(R.string.Sure), new LineSwichDialog.onYesOnclickListener() {
					@Override
					public void onYesOnclick() {
						// Boxes are tested in the order getCbLine4, getCbLine1, getCbLine3, with
						// anything else falling to the line2 host; each branch saves line and,
						// unless IM_SERVER_IP already contains that host, sets the IM address from
						// lineUrl(host, true) and the two HTTP roots from lineUrl(host, false)
						// plus /api5002 for the big-group root and /api5001 for the main one.
						if (myDialog.getCbLine4().isChecked()) {
							PreferencesToolkits.saveLine(FriendsListActivity.this, line);
							if (!MyApplication.IM_SERVER_IP.contains("line4.example")) {
								MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line4.example", true);
								MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line4.example", false) + "/api5002";
								MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line4.example", false) + "/api5001";
							}
						} else if (myDialog.getCbLine1().isChecked()) {
							PreferencesToolkits.saveLine(FriendsListActivity.this, line);
							if (!MyApplication.IM_SERVER_IP.contains("line1.example")) {
								MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line1.example", true);
								MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line1.example", false) + "/api5002";
								MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line1.example", false) + "/api5001";
							}
						} else if (myDialog.getCbLine3().isChecked()) {
							PreferencesToolkits.saveLine(FriendsListActivity.this, line);
							if (!MyApplication.IM_SERVER_IP.contains("line3.example")) {
								MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line3.example", true);
								MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line3.example", false) + "/api5002";
								MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line3.example", false) + "/api5001";
							}
						} else {
							PreferencesToolkits.saveLine(FriendsListActivity.this, line);
							if (!MyApplication.IM_SERVER_IP.contains("line2.example")) {
								MyApplication.IM_SERVER_IP = MyApplication.lineUrl("line2.example", true);
								MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl("line2.example", false) + "/api5002";
								MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl("line2.example", false) + "/api5001";
							}
						}

						myDialog.dismiss();


					}
				});
				// Boxes are preset after show(); a saved value matching none of the other three
				// hosts checks getCbLine1 and sets line to its host, and a null value presets
				// nothing.
				myDialog.show();
				if (line != null) {
					if (line.equals("line4.example")) {
						myDialog.getCbLine4().setChecked(true);
						myDialog.getCbLine1().setChecked(false);
						myDialog.getCbLine2().setChecked(false);
						myDialog.getCbLine3().setChecked(false);
						line = "line4.example";
					} else if (line.equals("line3.example")) {
						myDialog.getCbLine3().setChecked(true);
						myDialog.getCbLine1().setChecked(false);
						myDialog.getCbLine2().setChecked(false);
						myDialog.getCbLine4().setChecked(false);
						line = "line3.example";
					} else if (line.equals("line2.example")) {
						myDialog.getCbLine1().setChecked(false);
						myDialog.getCbLine2().setChecked(true);
						myDialog.getCbLine3().setChecked(false);
						myDialog.getCbLine4().setChecked(false);
						line = "line2.example";
					} else {
						myDialog.getCbLine1().setChecked(true);
						myDialog.getCbLine2().setChecked(false);
						myDialog.getCbLine3().setChecked(false);
						myDialog.getCbLine4().setChecked(false);
						line = "line1.example";
					}
				}
				// Four threads each ping one host with the same PingNetEntity settings and post
				// the measured time plus "ms" to a dialog label on the UI thread; a null ping time
				// leaves the label unchanged.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						final PingNetEntity finalPingNetEntity = PingNet.ping( new PingNetEntity("line1.example" ,3, 5 , new StringBuffer()));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(finalPingNetEntity.getPingTime() != null)
									myDialog.getTv_line2().setText(finalPingNetEntity.getPingTime() + "ms");
							}
						});
					}
				};
				new Thread(runnable).start();
				Runnable runnable1 = new Runnable() {
					@Override
					public void run() {
						final PingNetEntity finalPingNetEntity = PingNet.ping( new PingNetEntity("line2.example" ,3, 5 , new StringBuffer()));
						if(finalPingNetEntity.getPingTime() != null){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(finalPingNetEntity.getPingTime() != null)
										myDialog.getTv_line4().setText(finalPingNetEntity.getPingTime() + "ms");
								}
							});
						}

					}
				};
				new Thread(runnable1).start();
				Runnable runnable3 = new Runnable() {
					@Override
					public void run() {
						final PingNetEntity finalPingNetEntity = PingNet.ping( new PingNetEntity("line3.example" ,3, 5 , new StringBuffer()));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(finalPingNetEntity.getPingTime() != null)
									myDialog.getTv_line6().setText(finalPingNetEntity.getPingTime() + "ms");
							}
						});
					}
				};
				new Thread(runnable3).start();
				Runnable runnable5 = new Runnable() {
					@Override
					public void run() {
						final PingNetEntity finalPingNetEntity = PingNet.ping( new PingNetEntity("line4.example" ,3, 5 , new StringBuffer()));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(finalPingNetEntity.getPingTime() != null)
									myDialog.getTv_line8().setText(finalPingNetEntity.getPingTime() + "ms");
							}
						});
					}
				};
				new Thread(runnable5).start();
				// Row clicks make the four checkboxes behave as one exclusive choice and set line
				// to that row's host; nothing is saved until the user confirms.
				myDialog.getRl_line1().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.getCbLine1().setChecked(true);
						myDialog.getCbLine2().setChecked(false);
						myDialog.getCbLine3().setChecked(false);
						myDialog.getCbLine4().setChecked(false);
						line = "line1.example";


					}
				});
				myDialog.getRl_line2().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.getCbLine2().setChecked(true);
						myDialog.getCbLine1().setChecked(false);
						myDialog.getCbLine3().setChecked(false);
						myDialog.getCbLine4().setChecked(false);
						line = "line2.example";


					}
				});
				myDialog.getRl_line3().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.getCbLine3().setChecked(true);
						myDialog.getCbLine1().setChecked(false);
						myDialog.getCbLine2().setChecked(false);
						myDialog.getCbLine4().setChecked(false);
						line = "line3.example";


					}
				});
				myDialog.getRl_line4().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.getCbLine3().setChecked(false);
						myDialog.getCbLine1().setChecked(false);
						myDialog.getCbLine2().setChecked(false);
						myDialog.getCbLine4().setChecked(true);
						line = "line4.example";


					}
				});

			}
		});

        // Both this icon and the float menu's add-user item open the find-friend screen.
        ToolKits.fastClickChecked(iv_addfriend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.createFindFriendIntent(FriendsListActivity.this));
            }
        });
		// Header and footer are inflated without a parent because HeaderAndFooterWrapper adds them
		// as extra rows.
		view = LayoutInflater.from(this).inflate(R.layout.friend_header, null);
		View bottomview = LayoutInflater.from(this).inflate(R.layout.friend_bottom, null);
		RelativeLayout rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		LinearLayout rl_add = (LinearLayout) view.findViewById(R.id.rl_addfl);
		// viewtv_newfriends is the badge inside the list header, while tv_newfriends below comes
		// from the activity layout; onResume toggles both.
		viewtv_newfriends = (TextView)view.findViewById(R.id.tv_newfriends);
		ToolKits.fastClickChecked(rl_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FriendsListActivity.this, searchActivity.class).putExtra("type","FRIENDLIST"));
			}
		});
		// Opening the new-friends screen clears the portal badge and resets the stored count to
		// zero, but only when that badge view exists.
		ToolKits.fastClickChecked(rl_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PortalActivity.main_alarms_list_item_flagNumViewfri != null) {
					PortalActivity.main_alarms_list_item_flagNumViewfri.setVisibility(View.GONE);
					PreferencesToolkits.saveNewFriendsNum(FriendsListActivity.this, 0,
							MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
				}
				//添加认证提醒
				Intent intent = IntentFactory.createVerificationRemindersActivityIntent(FriendsListActivity.this);
				startActivity(intent);
			}
		});
		// The activity layout has its own search and new-friends controls under the same ids; they
		// are wired the same way as the header copies.
		final RelativeLayout rl_search1 = (RelativeLayout) findViewById(R.id.rl_search);
		final LinearLayout rl_addfl = (LinearLayout) findViewById(R.id.rl_addfl);
		ll_header = (LinearLayout)findViewById(R.id.ll_header);
		tv_newfriends = (TextView)findViewById(R.id.tv_newfriends);
		tv_friend_number = (TextView)bottomview.findViewById(R.id.tv_friend_number);
		ToolKits.fastClickChecked(rl_search1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FriendsListActivity.this, searchActivity.class).putExtra("type","FRIENDLIST"));
			}
		});
		ToolKits.fastClickChecked(rl_addfl, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PortalActivity.main_alarms_list_item_flagNumViewfri != null){
					PortalActivity.main_alarms_list_item_flagNumViewfri.setVisibility(View.GONE);
					PreferencesToolkits.saveNewFriendsNum(FriendsListActivity.this, 0,
							MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
				}
				//添加认证提醒
				Intent intent = IntentFactory.createVerificationRemindersActivityIntent(FriendsListActivity.this);
				startActivity(intent);
			}
		});
		// Placeholder that keeps the field non-null; it is replaced below by the provider's list.
		if(staticListData == null)
		{
			staticListData = new ArrayListObservable<FriendInfo>();
		}

		rosterListView = (RecyclerView) findViewById(R.id.roster_list_listView);
		mManager = new LinearLayoutManager(this);
		rosterListView.setLayoutManager(mManager);
		mTvSideBarHint=(TextView) findViewById(R.id.tvSideBarHint);
		rosterListAdapter = new RosterListAdapter(this);
		// The RecyclerView is given this wrapper, which puts the header first and the footer last,
		// so refreshes must go through the wrapper.
		mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(rosterListAdapter);
		mHeaderAndFooterWrapper.addHeaderView(view);
		mHeaderAndFooterWrapper.addFootView(bottomview);
		//添加分割线
		rosterListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

		rosterListView.setAdapter(mHeaderAndFooterWrapper);
		initFloatMenu();

		// 获取好友列表数据
		staticListData = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getRosterData(this, false);
		listDatasObserver = new Observer(){
			@Override
			public void update(Observable observable, Object data)
			{
				mHeaderAndFooterWrapper.notifyDataSetChanged();
			}
		};
		staticListData.addObserver(listDatasObserver);
		// Starts from the full list; onResume may later swap in a copy without blocked friends.
		rosterListAdapter.setListData(staticListData.getDataList());
		mHeaderAndFooterWrapper.notifyDataSetChanged();
	}

	/**
	 * The menu holds the "add user" and "invite friend" items. Clicks are dispatched by the item's
	 * action id, not by its position.
	 */
	private void initFloatMenu() {
		// The click listener captures this list and maps the clicked position back to an item:
		// position 0 is add user and position 1 is invite friend.
		final List<MenuItem> menuItemList = new ArrayList<MenuItem>();
		menuItemList.add(new MenuItem()
				.setItem($$(R.string.roster_list_view_search))
				.setItemResId(R.drawable.main_alarms_floatmenu_adduser)
				.setItemActionId(FLOAT_MENU_ID_ADD_USER));
		menuItemList.add(new MenuItem()
				.setItem($$(R.string.sns_invite_friend_form_title))
				.setItemResId(-1)
				.setItemActionId(FLOAT_MENU_ID_INVITE_FRIEND));

		// Anchored to btnMore; initListeners shows the menu when that button is clicked.
		floatMenu = new FloatMenu(this , btnMore);
		floatMenu.items(menuItemList);
		floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
			@Override
			public void onClick(View v, int position) {
				MenuItem item = menuItemList.get(position);
				if(item != null)
				{
					int id = item.getItemActionId();
					switch (id)
					{
						case FLOAT_MENU_ID_INVITE_FRIEND:
							startActivity(IntentFactory.createInviteFriendIntent(FriendsListActivity.this));
							break;
						case FLOAT_MENU_ID_ADD_USER:
							startActivity(IntentFactory.createFindFriendIntent(FriendsListActivity.this));
							break;
						default:
							break;
					}

				}
			}
		});
	}

	/**
	 * Both this and queryData do nothing; the list comes from the friends list provider in
	 * initViews.
	 */
	@Override
	protected void refreshToView(Object object)
	{
	}

	/**
	 * Returning false means no options menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	@Override
	protected void initListeners()
	{
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				floatMenu.show(0);
			}
		});

		// “礼物”按钮事件处理：显示礼物
    	final View.OnClickListener btnPackageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				showGiftsToolsPopupWindow();
            }
        };
        btnPackage.setOnClickListener(btnPackageListener);
	}

	//------------------------------------------------------------------------------------------- 礼物 START
	/**
	 * 显示“礼品选择/赠送” PopupWindow界面。
	 */
	public void showGiftsToolsPopupWindow()
	{
		// 第一次初始化
		if(giftsToolsPopupWindow == null)
		{
			// Created on first use and primed with forParentResume; later calls reuse it, reload
			// the gift data and show it at the bottom center of contentMainFL.
			giftsToolsPopupWindow = new GiftsToolsPopupWindow(true, this, null);
			// 设置 礼物工具条中的最近礼物数据初始化
	    	this.giftsToolsPopupWindow.forParentResume();
		}

		//加载礼物数据
		giftsToolsPopupWindow.loadGiftsData();

		//显示PopupWindow
		giftsToolsPopupWindow.showAtLocation(contentMainFL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Only request code 1003 is forwarded to the gift popup, and only once the popup exists.
		if(requestCode == 1003)
		{
			if(giftsToolsPopupWindow != null)
				giftsToolsPopupWindow.forParentAvtivityResult();
		}
	}

	//------------------------------------------------------------------------------------------- 礼物 END

	/**
	 * 注册广播。
	 */
	protected void initBroadCastReciever()
	{
		// 注册头像缓存重置的广播Receiver
    	resetFriendAvatarCacheBR = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Ignores the intent's contents and redraws every row, so onBindViewHolder loads
				// each avatar again.
				Log.e(TAG,"好友头像加载完成");
				mHeaderAndFooterWrapper.notifyDataSetChanged();
			}
		};
		BroadcastToolKits.resetGroupAvatarCache_REGISTER(this, resetFriendAvatarCacheBR);
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}

	/**
	 * Sends the delete request off the UI thread and updates local state on it; doInBackground
	 * sets selectedFriend and onPostExecute reads it, so each task handles one friend.
	 */
	private class DeleteFriendAsync extends AsyncTask<FriendInfo, Integer, DataFromServer>
	{
		private Context context = null;
		private FriendInfo selectedFriend = null;

		public DeleteFriendAsync(Context context)
		{
			this.context = context;
		}

		@Override
		protected DataFromServer doInBackground(FriendInfo... params)
		{
			// With no argument the task returns null, which onPostExecute sends to the failure
			// branch.
			if(params != null && params.length > 0)
			{
				selectedFriend = params[0];
				return deleteSelectedFriend(selectedFriend);
			}
			return null;
		}

		@Override
		protected void onPostExecute(DataFromServer result)
		{
			if(result != null && result.isSuccess())
			{
				// A successful DataFromServer is not enough on its own: the return value is parsed
				// as JSON, and the local cleanup runs only when its code field equals the string
				// 200.
				String json = result.getReturnValue().toString();
				JSONObject map2 = JSONObject.parseObject(json);
				String code = map2.getString("code");
				if(code.equals("200"))
				{
					// 删除该好友对应的提醒
					int alarmIndex = MyApplication.getInstance(FriendsListActivity.this).getIMClientManager()
							.getAlarmsProvider().getAlarmIndex
							(
									4,
									selectedFriend.getId()
							);
					// Cleanup runs in this order: the friend's alarm entry, then the provider's
					// roster entry, then the local database row.
					MyApplication.getInstance(FriendsListActivity.this).getIMClientManager().getAlarmsProvider().removeAlarm(FriendsListActivity.this, alarmIndex, true, true, true);

					FriendsListProvider chatListProvider = MyApplication.getInstance(FriendsListActivity.this).getIMClientManager().getFriendsListProvider();
					if(chatListProvider != null)
					{
						// 目标好友在好友列表中的索引位置
						int index = chatListProvider.getIndex(selectedFriend.getId());
						// An index of -1 means the friend is not in the provider's list; the
						// success toast appears only when remove returns true.
						if(index != -1)
						{
							// 移除好友成功
							if(chatListProvider.remove(index))
							{
								WidgetUtils.showToast(FriendsListActivity.this, MessageFormat.format($$(R.string.roster_list_delete_return_success), selectedFriend.getUserNickname()), WidgetUtils.ToastType.OK);
							}
						}
						else
						{
							Log.w(TAG, "删除好友没有继续，原因是要删除的好友在列表的index=-1!");
						}
					}
					// Local rows are keyed by the local user id joined to the friend id, so ids
					// 100 and 200 give 100200; only the first matching row is deleted.
					List<FriendInfoDB> list_mbrUserInfo = LitePal.where("useridfriendid = ?",MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + selectedFriend.getId()).find(FriendInfoDB.class);
					if(list_mbrUserInfo != null)
					{
						if(list_mbrUserInfo.size()>0)
						{
							list_mbrUserInfo.get(0).delete();
						}
					}
				}
			}
			else
			{
				// Reached when result is null or not successful; a successful result whose code is
				// not 200 shows no toast at all.
				WidgetUtils.showToast(FriendsListActivity.this, MessageFormat.format($$(R.string.roster_list_delete_return_failure), selectedFriend.getUserNickname(), result.getReturnValue()), WidgetUtils.ToastType.WARN);
			}
		}

		private DataFromServer deleteSelectedFriend(FriendInfo selectedFriend)
		{
			if(selectedFriend == null)
				return null;
			// Sends the local user id and the friend's id; this runs on the AsyncTask worker
			// thread.
			return HttpRestHelper.submitDeleteFriendToServer(MyApplication.getInstance(FriendsListActivity.this).getIMClientManager().getLocalUserInfo().getId(), selectedFriend.getId());
		}
	}
	/**
	 * Binds friend rows; listData is either the provider's list or onResume's filtered copy, and
	 * getItemCount reads its size, so it must be set before the list is laid out.
	 */
	private class RosterListAdapter extends RecyclerView.Adapter<RosterListAdapter.ViewHolder> {
		protected List<FriendInfo> listData;

		protected Context mContext;

		public RosterListAdapter(Context context) {
			this.mContext = context;
		}

		/**
		 * Swaps the list reference and redraws the inner adapter; callers also notify the wrapper
		 * afterwards.
		 */
		public void setListData(ArrayList<FriendInfo> listData) {
			this.listData = listData;
			notifyDataSetChanged();
		}

		@Override
		public RosterListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.friends_list_item, parent, false);
			return new RosterListAdapter.ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RosterListAdapter.ViewHolder holder, int position) {

			// A position past the end of the list leaves the holder showing whatever it was last
			// bound to.
			if (position < listData.size()) {
				FriendInfo friendInfo = listData.get(position);
				// New listeners are created on every bind and stored as view tags, then read back
				// from those tags to receive this row's friend.
				RosterListAdapter.ContentOnClickListener coList = new RosterListAdapter.ContentOnClickListener();
				holder.layoutOfGotochat.setOnClickListener(coList);
				holder.layoutOfGotochat.setTag(coList);
				RosterListAdapter.HeadIconOnClickListener haList = new RosterListAdapter.HeadIconOnClickListener();
				holder.viewAvadar.setOnClickListener(haList);
				holder.viewAvadar.setTag(R.id.click, haList);
				holder.viewAvadar.setTag(R.id.icon, friendInfo.getId());
				//判断好友备注是否存在
				if(friendInfo.getUserFriendAlias()!=null){
					holder.viewNickname.setText(friendInfo.getUserFriendAlias());
				}else{
					holder.viewNickname.setText(friendInfo.getUserNickname());
				}
				holder.viewMail.setText(friendInfo.getUserAccount());
				//加载头像
				String imgUrl = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(),friendInfo.getId(), friendInfo.getUserFaceUrl());
				GlideUrl glideUrl = new GlideUrl(imgUrl, new LazyHeaders.Builder()
						.addHeader("authorization",MyApplication.AVATAR_TOKEN)
						.build());
				Glide.with(MyApplication.getInstances())
						.load(glideUrl)
						.error(R.drawable.gerenicon)
						.placeholder(R.drawable.gerenicon)
						.transform(new RoundedCorners(7))
						.into(holder.viewAvadar);

				((ContentOnClickListener) holder.layoutOfGotochat.getTag()).setContentData(friendInfo);
				((HeadIconOnClickListener) holder.viewAvadar.getTag(R.id.click)).setContentData(friendInfo);
			}

		}

		@Override
		public int getItemCount() {
			// Needs listData to be set already; initViews sets it right after attaching the
			// adapter.
			return listData.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			ViewGroup layoutOfGotochat = null;
			TextView viewNickname = null;
			ImageView viewAvadar = null;
			TextView viewMail = null;

			public ViewHolder(View view) {
				super(view);
				layoutOfGotochat = (ViewGroup) view.findViewById(R.id.roster_list_gotochatFL);
				viewNickname = (TextView) view.findViewById(R.id.roster_list_nicknameView);
				viewAvadar = (ImageView) view.findViewById(R.id.roster_list_avatarView);
				viewMail = (TextView) view.findViewById(R.id.roster_list_mailView);
			}
		}

		/**
		 * 头像点击事件监听器（通常用于点击后查看好友信息）:一般为查看好友资料.
		 */
		private class HeadIconOnClickListener implements View.OnClickListener {
			private FriendInfo contentData = null;

			public void setContentData(FriendInfo contentData) {
				this.contentData = contentData;
			}

			@Override
			public void onClick(View v) {
				// Needs a bound friend with a non-null id; the cast of mContext holds because the
				// adapter is built with this activity.
				if (contentData != null && contentData.getId() != null) {
					// 查询该好友的资料
					new QueryFriendInfo((Activity) mContext).execute(contentData.getId(), 2, 1);
				}
			}
		}

		/**
		 * 整个好友条目点击事件监听器（用于点击后"进入聊天"）.
		 */
		private class ContentOnClickListener implements View.OnClickListener {
			private FriendInfo contentData = null;

			public void setContentData(FriendInfo contentData) {
				this.contentData = contentData;
			}

			@Override
			public void onClick(View v) {
				// Rows that were never bound do nothing; otherwise a chat with the bound friend's
				// id is opened.
				if (contentData != null) {
					startActivity(IntentFactory.createChatIntent(FriendsListActivity.this, contentData.getId(), null, ""));
				}
			}
		}
	}

}
