/*
 * Shows the friends returned by a random search filtered by the online status and gender strings
 * received in the launching intent. initDataFromIntent stores the two filters, and queryData sends
 * them with the logged-in user's id. refreshToView parses the returned string into friendInfoList
 * and hands that same list to the adapter, so row positions and click lookups stay in step. The
 * adapter's dataSetChanged swaps between the list and an empty-state layout, and tapping a row
 * opens that friend's info screen. The title bar's right button reruns the search after a
 * confirmation dialog.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * <p>好友查找结果列表的Activity，列表基于{@link RecyclerView}和{@link ARecyclerViewAdapter}实现。
 * <p>本Activity按传递过来的在线状态、性别条件向服务端随机查找好友，并将结果显示在列表中。
 * 
 * @see {@link ARecyclerViewAdapter} 
 */
public class FindFriendResultActivity2 extends DataLoadableActivity
{
	/** 好友显示列表（基于Android RecyclerView） */
	private RecyclerView friendListView = null;
	/** 好友列表的数据Adapter */
	private RecyclerViewLinearAdapter friendListViewAdapter = null;
	/** 当无数据时用于显示列表为空的布局 */
	private LinearLayout llNoAlarms = null;
	/** 刷新好友列表数据的按钮 */
	private Button btnRefresh = null;
	
	/** 本页面的数据来源 */
	private ArrayList<RosterElementEntity1> friendInfoList = new ArrayList<RosterElementEntity1>();

	/**
	 * 传递过来的好友是否在线查询条件。
	 */
	// @intent
	private String onlineStatusForInit;
	/**
	 * 传递过来的好友的性别查询条件。
	 */
	// @intent
	private String maleForInit;
	
	@Override
	protected void initDataFromIntent()
	{
		// Read by position: index 0 holds the online filter and index 1 the gender filter; a list
		// with fewer than two entries makes get() throw.
		ArrayList paraList = IntentFactory.parseFriendInfoListIntent(this.getIntent());
		this.onlineStatusForInit = (String) paraList.get(0);
		this.maleForInit = (String) paraList.get(1);
	}

	/**
	 * 加载本UI视图所需数据等。
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.sns_friend_list_form_titleBar;
		this.setContentView(R.layout.sns_friend_result_list2);
		this.setTitle(R.string.sns_friend_list_form_title);

		// Reuses the title bar's generic right button as the refresh control, clearing its text so
		// only the refresh background image shows.
		this.btnRefresh = this.getCustomeTitleBar().getRightGeneralButton();
		this.btnRefresh.setVisibility(View.VISIBLE);
		this.btnRefresh.setText("");
		this.btnRefresh.setBackgroundResource(R.drawable.common_title_btn_refresh_t);
		
		this.llNoAlarms = (LinearLayout)this.findViewById(R.id.sns_friend_list_form_noAlarmsLL);
		// 加载出列表UI
		this.friendListView = (RecyclerView) this.findViewById(R.id.sns_friend_list_form_listView);
		// Must run after friendListView is found, since it configures that view and creates the
		// adapter that refreshToView relies on.
		_initRecyclerView();
	}
	
	/** 设置好列表的布局样式 */
	private void _initRecyclerView() {
		// Declares that adapter changes do not change the RecyclerView's own size, letting it skip
		// a full relayout when items change.
		this.friendListView.setHasFixedSize(true);//提高性能
		
		// 设置应用自定义的列表项分隔符，例如、可以是各种颜色的、大小的、形状的
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		// A custom drawable replaces the default divider drawn between the vertical rows.
		Drawable dividerId = ContextCompat.getDrawable(this, R.drawable.sns_find_friend_result_recyclerview_divider2);
		dividerItemDecoration.setDrawable(dividerId);
		this.friendListView.addItemDecoration(dividerItemDecoration);

		LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
		this.friendListView.setLayoutManager(layoutManager1);
		
		// 创建Adapter数据并显示出来
		this.friendListViewAdapter = new RecyclerViewLinearAdapter(this, new ARecyclerViewAdapter.OnItemClickListener(){
			@Override
			public void OnClick(int pos)
			{
				// 取出指定好友信息
				RosterElementEntity1 re = friendInfoList.get(pos);

				// pos indexes friendInfoList, the same list refreshToView gives the adapter, so
				// the tapped row maps to the shown friend; null entries are skipped, and the
				// opened screen gets this entity plus true, true and 1.
				if(re != null)
				{
					// 打开此好友的详细信息Activity.
					startActivity(IntentFactory.createFriendInfoIntent(FindFriendResultActivity2.this, re, true, true, 1, null));
				}
			}
		});
		this.friendListView.setAdapter(friendListViewAdapter);
		// Called while the list is still empty, before any data has been loaded.
		this.friendListViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 各个UI控件的事件监听器。
	 */
	@Override
	protected void initListeners()
	{
		// 刷新列表数据
		this.btnRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Asks for confirmation first; OK calls loadData, which repeats the request with
				// the same two filters from the intent, while Cancel only closes the dialog.
				new AlertDialog.Builder(FindFriendResultActivity2.this).setTitle($$(R.string.general_prompt))
						.setMessage($$(R.string.find_result_refresh))
						.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								loadData();
							}
						}).setNegativeButton($$(R.string.general_cancel), null).show();
			}
		});
	}

	/**
	 * Adapter over RosterElementEntity1 rows that inflates sns_friend_result_list_item2 and fills
	 * each row with a friend's nickname; it also switches the empty-state layout through
	 * dataSetChanged.
	 */
	private class RecyclerViewLinearAdapter extends ARecyclerViewAdapter<RosterElementEntity1>
    {
    	/** 显示头像用的AsyncHeadImageLoader */
		private AsyncBitmapLoader asyncLoader = null;
    	
        public RecyclerViewLinearAdapter(Activity cxt, ARecyclerViewAdapter.OnItemClickListener clickListener)
        {
            // The item layout id passed here is what onCreateViewHolder later inflates as
            // itemResId.
            super(cxt, R.layout.sns_friend_result_list_item2, clickListener);
            // 异步加载头像用的loader
    		this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(cxt, 1)+"/");
        }

		@Override
		protected ArrayList<RosterElementEntity1> createListData()
		{
			// Returns the activity's current friendInfoList, so at construction the adapter starts
			// on that initially empty list.
			return friendInfoList;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView adds the row itself; the parent is still
            // passed so the row's layout params apply.
            View view = layoutInflater.inflate(this.itemResId, parent, false);
            RecyclerView.ViewHolder vh = new LinearViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Runs the base class binding first, then fills the row from listData at this
            // position.
            super.onBindViewHolder(holder, position);

            LinearViewHolder lvh = (LinearViewHolder)holder;
            
            // 取出此列表项的缓存数据Entity
            RosterElementEntity1 re = this.listData.get(position);
            
            // 显示好友昵称
            lvh.viewNikcName.setText(re.getUserNickname());

            // Every row shows the same built-in icon; only the nickname comes from the friend
            // entity.
            lvh.viewAdavar.setImageResource(R.drawable.gerenicon);
        }

		@Override
		protected void dataSetChanged()
		{
			//根据是否有列表数据的情况显示对应的视图样式来
	    	if(this.getItemCount() <= 0){
	    		// With zero items the empty-state layout replaces the list; any positive count
	    		// shows the list and hides it again.
	    		llNoAlarms.setVisibility(View.VISIBLE);
	    		friendListView.setVisibility(View.GONE);
	    	}
	    	else{
	    		llNoAlarms.setVisibility(View.GONE);
	    		friendListView.setVisibility(View.VISIBLE);
	    	}			
		}

        /**
         * Holds each row's views so they are looked up once per row; onBindViewHolder writes only
         * the nickname and the avatar.
         */
        class LinearViewHolder extends RecyclerView.ViewHolder
        {
        	private TextView viewNikcName = null;
    		private TextView viewUserUid = null;
    		private ImageView viewAdavar = null;
    		private TextView viewUserUidLabel = null;
    		private TextView viewSexManFlag = null;
    		private TextView viewSexWomanFlag = null;
    		private TextView viewOnlineFlag = null;
    		private TextView viewOfflineFlag = null;
            
            public LinearViewHolder(View itemView)
            {
                super(itemView);
                
                this.viewNikcName = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_nickname);
                this.viewUserUid = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_uid);
                this.viewAdavar = (ImageView) itemView.findViewById(R.id.sns_friend_list_form_item_nickname_imageView);
        		this.viewUserUidLabel = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_uidLabel);
        		this.viewSexManFlag = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_sexManFlagView);
        		this.viewSexWomanFlag = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_sexWomanFlagView);
        		this.viewOnlineFlag = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_statusOnlineFlagView);
        		this.viewOfflineFlag = (TextView) itemView.findViewById(R.id.sns_friend_list_form_item_statusOfflineFlagView);
            }

        }
    }

	/**
	 * 分配一个異步任务來异步加载数据的回调方法定义。
	 *
	 * @param params 本方法定义可定义任意多个参数，这些值将原封不动传递过来
	 * @return 从网络请求到的数据对象
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		// 向服务器提交搜索请求
		return  HttpRestHelper.submitGetRandomFindFriendsToServer(MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUserId()
				, this.maleForInit, this.onlineStatusForInit);
	}

	/**
	 * 将网络请求加载到的数据显示到UI控件上的回调方法定义。
	 *
	 * @param dataObj 网络请求加载到的数据对象，即方法loadData()的返回值
	 */
	@Override
	protected void refreshToView(Object dataObj)
	{
		// 如果从服务端更新成功
		if(dataObj != null)
		{
			// 将服务器端返回的数据解析为一个集合对象
			ArrayList<RosterElementEntity1> temp = HttpRestHelper.parseGetRandomFindFriendsFromServer((String)dataObj);
			
			// 如果解析后的集合不为空则放入数据容器
			this.friendInfoList = (temp != null ? temp : new ArrayList<RosterElementEntity1>());
					
			// 以通便显示数据集合对象中的数据到UI上
			friendListViewAdapter.setListData(this.friendInfoList);
			//再刷新更新以方便显示数据集合对象中的数据到UI上
			this.friendListViewAdapter.notifyDataSetChanged();
		}
		else
		{
			// 弹出一个提示框
			new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.general_prompt))
					.setMessage($$(R.string.fint_result_no_result))
					.setPositiveButton($$(R.string.general_ok), null).show();
		}
	}
}
