package com.renvovan.rainbowchat.logic.chat_friend;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FIconUrlDB;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendChatMsgAsync;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.PopupList;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import org.litepal.LitePal;

/**
 * Chat window for one friend; messages come from the shared static data set below.
 */
public class FriendChattingActivity extends DataLoadableActivity
		implements AbsListView.OnScrollListener
{
	private static final String TAG;

	// 当前正在聊天窗口中展示的小数据集（数据为一页页加载时，这个数据集就不是全部数据）
	public static ArrayListObservable<Message> chattingDatas = null;
	// 用于UI刷新的观察者（只要数据集有动，就用此观察者监听到并刷新UI哦）
	public static Observer chattingDatasObserver = null;

	private Boolean disconnect = false;
	private PopupList popupList=null;
	private FriendInfo friendRee;
	private Context context;
	private ListView listView;
	private LinearLayout loadLayout;
	private FriendChattingListAdapter listAdapter;
	private ImageView iv_usericon;
	private RosterElementEntity1 localUserInfo;
	private String friendUIDForInit;
	private String mSeqId;
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper;
	private Observer afterFailObs;
	private Observer afterSuccesObs;
	private boolean showNewMsg;

	/**
	 * Resolves the friend from the live friends list, falling back to the local database, then
	 * loads cached messages, checks them against the stored sequence id and loads the avatar.
	 */
	private void initToFriend() {
		try {
			friendRee = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
			if (friendRee == null&&localUserInfo!=null&&localUserInfo.getId()!=null) {
				// Rows are keyed by the local user id followed by the friend uid, e.g. "100" +
				// "200" gives "100200".
				List<FriendInfoDB> friendInfoDBS = LitePal.where("useridfriendid = ?", localUserInfo.getId()+friendUIDForInit).find(FriendInfoDB.class);
				if (friendInfoDBS!=null&&friendInfoDBS.size()>0) {
					FriendInfoDB friendInfoDB = friendInfoDBS.get(0);
					// Only a record with a blacklist marker is rebuilt into a FriendInfo; a record
					// without one leaves friendRee null and shows nothing.
					if (friendInfoDB.getFrblack()!=null) {
						friendRee = new FriendInfo();
						friendRee.setId(friendInfoDB.getIdStr());
						friendRee.setUserAccount(friendInfoDB.getUserAccount());
						friendRee.setUserEmail(friendInfoDB.getUserEmail());
						friendRee.setUserNickname(friendInfoDB.getUserNickname());
						friendRee.setUserFaceUrl(friendInfoDB.getUserFaceUrl());
						friendRee.setIdStr(friendInfoDB.getIdStr());
						friendRee.setRemarks(friendInfoDB.getRemarks());
						friendRee.setCreateTime(friendInfoDB.getCreateTime());
						friendRee.setUserSex(friendInfoDB.getUserSex());
						friendRee.setIsOnline("0");
						friendRee.setStatus(friendInfoDB.getStatus());
						friendRee.setUserFriendAlias(friendInfoDB.getUserFriendAlias());
						friendRee.setIcon(true);
						friendRee.setBlack(true);
						chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider()
								.onegetMessages(this,friendUIDForInit,0);
						listAdapter.setListData(chattingDatas.getDataList());
						// Fewer than 30 local messages means no older page remains, so the
						// load-more header is removed.
						if (chattingDatas.getDataList().size()<30) {
							listView.removeHeaderView(loadLayout);
						}
						listAdapter.notifyDataSetChanged();
						listAdapter.showLastItem();

						String userAvatarDownloadURLGlide = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(),friendRee.getId(),friendRee.getUserFaceUrl());
						// Avatar requests carry the authorization header; the same header is added
						// on every avatar load in this class.
						GlideUrl glideUrl=new GlideUrl(userAvatarDownloadURLGlide,new LazyHeaders.Builder()
								.addHeader("authorization", MyApplication.AVATAR_TOKEN)
								.build());
						Glide.with(MyApplication.getInstances())
								.load(glideUrl)
								.error(R.drawable.gerenicon)
								.placeholder(R.drawable.gerenicon)
								.transform(new RoundedCorners(7))
								.into(iv_usericon);
					}
				}else {
					// No local friend record at all: the user is told they are no longer friends
					// and the window closes on confirm.
					new AlertDialog.Builder(this).setTitle($$(R.string.general_prompt))
							.setMessage(MessageFormat.format($$(R.string.chat_has_been_not_lover_hint), friendUIDForInit))
							.setPositiveButton($$(R.string.general_got_it), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									FriendChattingActivity.this.finish();
								}
							}).show();
				}
			}else {
				afterFailObs=new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						listView.removeHeaderView(loadLayout);
						listAdapter.notifyDataSetChanged();
					}
				};
				afterSuccesObs = new Observer()
				{
					@Override
					public void update(Observable observable, Object data)
					{
						// A null or Integer result means nothing more arrived, so the load-more
						// header is removed.
						if(data != null)
						{
							if(data instanceof Integer)
							{
								listView.removeHeaderView(loadLayout);
								listAdapter.notifyDataSetChanged();
							}
							else
							{
								ArrayList<Message> arrivedDatas = (ArrayList<Message>)data;
								List<Message> listData = chattingDatas.getDataList();
								// Location is read before merging so the list can be scrolled back
								// to it after older messages are prepended.
								int position = arrivedDatas.get(0).getLocation();
								// 比当前最后一条更新的消息追加到末尾，否则插到开头
								if (arrivedDatas.get(0).getDate()>listData.get(listData.size()-1).getDate()) {
									listData.addAll(arrivedDatas);
								}else {
								listData.addAll(0, arrivedDatas);
								}
								// While disconnect is set, only the newest 30 are kept: with 45
								// messages the first 15 are removed and the view jumps to the
								// bottom.
								if (disconnect&&listData.size()>30) {
									listData.removeAll(listData.subList(0, listData.size()-30));
									listAdapter.setListData(listData);
									listAdapter.notifyDataSetChanged();
									listAdapter.showLastItem();
								}else {
								// 刷新加载的情况处理
									listAdapter.setListData(listData);
									listAdapter.notifyDataSetChanged();
									listView.setSelection(position);
								}
							}
						}
						else {
							listView.removeHeaderView(loadLayout);
							listAdapter.notifyDataSetChanged();
						} 
						readSendMessage();
					}
				};
				AlarmsHistoryTable alarmsHistoryTable=null;
				ChatHistoryTable chatHistoryTable=null;
				chattingDatas=MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().onegetMessages(context,friendUIDForInit,0);
				List<Long> seqList=new ArrayList<>();
				if (chattingDatas!=null&&chattingDatas.getDataList().size()>0) {
					ArrayList<Message> dataList = chattingDatas.getDataList();
					int offset = Integer.valueOf(dataList.size());
					// Takes the newest messages, at most 30: with 50 messages, indices 49 down to
					// 20 are read. Messages with an empty seq id are skipped, so seqList may hold
					// fewer.
					int maxRequestCount = Math.min(30, Math.max(0, offset));
					for (int i = 1; i <= maxRequestCount; ++i) {
						int index = offset - i;

						Message item = dataList.get(index);
						String seqId = item.getSeqId();
						if(!TextUtils.isEmpty(seqId)) {
							seqList.add(Long.valueOf(seqId));
						}
					}
					String toSeqId = chattingDatas.getDataList().get(chattingDatas.getDataList().size() - 1).getSeqId();
					String userIdOfAlarms = localUserInfo.getId();
					alarmsHistoryTable = AlarmsHistoryTable.getInstance(context);
					alarmsHistoryTable.open();
					mSeqId = alarmsHistoryTable.getSeqId(userIdOfAlarms,friendUIDForInit);
					// Local history is kept only when no sequence id is stored for this pair
					// ("null" or empty) or the stored id is at most the newest local one; && binds
					// tighter than ||. Otherwise local history is behind, so it is wiped and
					// refetched. Long.valueOf throws on non-numeric text, which reaches the outer
					// catch.
					if (mSeqId.equals("null")||mSeqId.equals("")||!TextUtils.isEmpty(toSeqId)&&Long.valueOf(mSeqId)<=Long.valueOf(toSeqId)) {
						// 判断是否连续
						Long[] longs=seqList.toArray(new Long[0]);
						Arrays.sort(longs);
						boolean isSequential = true;
						for (int i = 0; i < longs.length - 1; i++) {
							if (longs[i + 1] - longs[i] != 1) {
								isSequential = false;
								break;
							}
						}
						// A gap means local history has holes, so stored rows and the in-memory
						// list are dropped and the server is queried again.
						if (!isSequential) {
							try {
								chatHistoryTable = ChatHistoryTable.getInstance(context);
								chatHistoryTable.open();
								chatHistoryTable.deleteHistory(localUserInfo.getId(),friendUIDForInit);
							} catch (Exception e) {
								Log.w(TAG, e);
							}finally {
								if (chatHistoryTable!=null) {
									chatHistoryTable.close();
								}
							}
							dataList.clear();
							new QueryFriendChatMsgAsync(context, afterFailObs,null,null).execute(new String[]{
									friendUIDForInit,
									null,
									null,
									null,
									null,
									"0"
							});
						}
					}else {
						try {
							chatHistoryTable = ChatHistoryTable.getInstance(context);
							chatHistoryTable.open();
							chatHistoryTable.deleteHistory(localUserInfo.getId(),friendUIDForInit);
						} catch (Exception e) {
							Log.w(TAG,e);
						}finally {
							if (chatHistoryTable!=null) {
								chatHistoryTable.close();
							}
						}
						dataList.clear();
						new QueryFriendChatMsgAsync(context, afterFailObs,null,null).execute(new String[]{
								friendUIDForInit,
								null,
								null,
								null,
								null,
								"0"
						});
					}
					// Only exactly 30 messages may mean an older page exists; any other count,
					// including 0 after a clear, removes the load-more header.
					if (chattingDatas.getDataList().size()!=30) {
						listView.removeHeaderView(loadLayout);
						listAdapter.notifyDataSetChanged();
					}
					// The alarms table is opened and closed only on this branch.
					alarmsHistoryTable.close();
				}else
					{
						new QueryFriendChatMsgAsync(context, afterFailObs,null,null).execute(new String[]{
								friendUIDForInit,
								null,
								null,
								null,
								null,
								"0"
						});
				}
				listAdapter.setListData(chattingDatas.getDataList());
				listAdapter.notifyDataSetChanged();
				listAdapter.showLastItem();
				readSendMessage();
				// 请求好友头像
				if (localUserInfo!=null&&localUserInfo.getId()!=null) {
					// The preference key puts the friend uid first, the reverse of the database
					// key. An avatar is loaded when no value is stored or the value contains "##";
					// any other value loads none.
					String s = PreferencesToolkits.getLastMessageId(this, friendUIDForInit + localUserInfo.getId());
					if (s!=null) {
						if (s.contains("##")) {
							s.split("##");
							FriendInfo userInfoByUid = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
							if (userInfoByUid != null) {
								String userAvatarDownloadURLGlide = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userInfoByUid.getId(), userInfoByUid.getUserFaceUrl());
								GlideUrl glideUrl=new GlideUrl(userAvatarDownloadURLGlide,new LazyHeaders.Builder()
										.addHeader("authorization",MyApplication .AVATAR_TOKEN)
										.build());
								Glide.with(MyApplication.getInstances())
										.load(glideUrl)
										.error(R.drawable.gerenicon)
										.placeholder(R.drawable.gerenicon)
										.addListener(new RequestListener<Drawable>() {
											// Returning false from both callbacks lets Glide still
											// apply the loaded image or the error drawable to the
											// view.
											@Override
											public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
												return false;
											}

											@Override
											public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
												return false;
											}
										})
										.transform(new RoundedCorners(7))
										.into(iv_usericon);
							} else {
								// When the friend is not in the live list, the icon URL stored for
								// this user pair is used; without one the default icon is shown.
								List<FIconUrlDB> fIconUrlDBS = LitePal.where("useridfriendid = ?", localUserInfo.getId() + friendUIDForInit).find(FIconUrlDB.class);
								if (fIconUrlDBS != null && fIconUrlDBS.size() > 0) {
									String url = fIconUrlDBS.get(0).getUrl();
									GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
											.addHeader("authorization", MyApplication.AVATAR_TOKEN)
											.build());
									Glide.with(MyApplication.getInstances())
											.load(glideUrl)
											.error(R.drawable.gerenicon)
											.placeholder(R.drawable.gerenicon)
											.addListener(new RequestListener<Drawable>() {
												@Override
												public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
													return false;
												}

												@Override
												public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
													return false;
												}
											})
											.transform(new RoundedCorners(7))
											.into(iv_usericon);
								} else {
									iv_usericon.setImageResource(R.drawable.gerenicon);
								}
							}
						}
					}else {
						FriendInfo userInfoByUid = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
						if (userInfoByUid != null) {
							String userAvatarDownloadURLGlide = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userInfoByUid.getId(), userInfoByUid.getUserFaceUrl());
							GlideUrl glideUrl=new GlideUrl(userAvatarDownloadURLGlide,new LazyHeaders.Builder()
									.addHeader("authorization", MyApplication.AVATAR_TOKEN)
									.build());
							Glide.with(MyApplication.getInstances())
									.load(glideUrl)
									.error(R.drawable.gerenicon)
									.placeholder(R.drawable.gerenicon)
									.addListener(new RequestListener<Drawable>() {
										@Override
										public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
											return false;
										}

										@Override
										public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
											return false;
										}
									})
									.transform(new RoundedCorners(7))
									.into(iv_usericon);
						} else {
							List<FIconUrlDB> fIconUrlDBS = LitePal.where("useridfriendid = ?", localUserInfo.getId() + friendUIDForInit).find(FIconUrlDB.class);
							if (fIconUrlDBS != null && fIconUrlDBS.size() > 0) {
								String url = fIconUrlDBS.get(0).getUrl();
								GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
										.addHeader("authorization", MyApplication.AVATAR_TOKEN)
										.build());
								Glide.with(MyApplication.getInstances())
										.load(glideUrl)
										.error(R.drawable.gerenicon)
										.placeholder(R.drawable.gerenicon)
										.addListener(new RequestListener<Drawable>() {
											@Override
											public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
												return false;
											}

											@Override
											public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
												return false;
											}
										})
										.transform(new RoundedCorners(7))
										.into(iv_usericon);
							} else {
								iv_usericon.setImageResource(R.drawable.gerenicon);
							}
						}
					}
				}
			}
			// The observer is static and replaced on each init; deInitToFriend removes it from the
			// data set.
			chattingDatasObserver = new Observer() {
				@Override
				public void update(Observable o1, Object arg) {
					android.util.Log.i(TAG, "update: 数据变化了");
					//  只要有动静变化，就让列表重新刷新吧
					try {
						//  有数据变化后，顺便把弹出的列表窗口关闭
						if(popupList != null)
						{
							popupList.hidePopupListWindow();
						}
						//  通知列表更新
						listAdapter.notifyDataSetChanged();
						if(arg != null){
							//  设置标志，表示此页面当前有新消息显示
							showNewMsg = true;

							//  当最后一行是可见时，不用显示右下角的“新消息”浮动条（因为在目前的聊天内容列表里，新来的消息能看到）
							ArrayListObservable.UpdateDataToObserver updateDataToObserver = (ArrayListObservable.UpdateDataToObserver)arg;
							Message extraData = (Message) updateDataToObserver.getExtraData();
							// A message sent by the local user always scrolls to the bottom and
							// never adds to the unread count.
							if(extraData != null && ((Message) updateDataToObserver.getExtraData()).isOutgoing())
							{
								// 如果最后一条是自己刚刚发出的，则无需提示未读数
								if(listAdapter != null)
								{
									listAdapter.showLastItem();
								}
							}
							else
							{
								// An incoming message that arrives while the last row is off
								// screen only raises the unread balloon, and only for add updates.
								if(!listAdapter.isLastItemVisible())
								{
									if(updateDataToObserver != null && updateDataToObserver.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add
											&& unreadMessageBallonWrapper != null)
									{
										unreadMessageBallonWrapper.addUnreadCount(1);
									}
								}
								else
								{
									if(listAdapter != null)
									{
										listAdapter.showLastItem();
									}
								}
							}
						}
					} catch (Exception e) {
						// Errors are logged and swallowed so one failing refresh does not stop the
						// remaining observers.
						android.util.Log.e(TAG, e.getMessage());
					}
				}
			};
			chattingDatas.addObserver(chattingDatasObserver);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}


	/**
	 * Looks up the data set with getMessages and detaches the shared observer so this window stops
	 * refreshing on changes.
	 */
	private void deInitToFriend(String friendUIDForInit) {
		chattingDatas = MyApplication.getInstance(this).getIMClientManager().getMessagesProvider().getMessages(this,friendUIDForInit,0);
		if (chattingDatas != null) {
			// 不再需要监听数据变化，移除观察者
			if (chattingDatasObserver != null) {
				chattingDatas.removeObserver(chattingDatasObserver);
			}
			Log.e(TAG,"删除监听");
		}
	}


	/**
	 * Passes 1 when friend info has been resolved, otherwise 0.
	 */
	private void refreshLiveStatusUIAuto()
	{
		if(friendRee != null)
		{
			refreshLiveStatusUI(1);
		}
		else
		{
			refreshLiveStatusUI(0);
		}
	}

}
