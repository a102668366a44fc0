/*
 * Runs one group's chat screen. It reads the group id and name from the intent and binds the
 * static chattingDatas list to an adapter, which it redraws whenever that list notifies. History
 * is fetched on open and again when the list rests at its top: big groups use their own query,
 * other groups request seqIds below the oldest loaded message and insert the results in order. The
 * text box, the @-mention map and the reply target feed the text send path. Picker activities and
 * onActivityResult send images, files, short videos and contact cards.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.OnOperationListener;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.emoji.bean.Faceicon;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MoreUIWrapperXGroupSend;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GReSendHelper;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.network.http.async.QueryBigGroupChatMsgAsync;
import com.renvovan.rainbowchat.network.http.async.QueryFriendChatMsgAsync;
import com.renvovan.rainbowchat.network.http.async.QueryGroupInfo;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.soundrecording.SoundActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 群聊界面：显示群消息（新消息到达即刷新，上拉到顶加载更早的记录），发送文字、表情、@某人、
 * 图片、文件、小视频和名片，长按消息可复制或引用回复。
 */
public class GroupChattingActivity extends Activity implements AbsListView.OnScrollListener
{
	/** 当前打开的群聊的消息列表（群消息撤回时由消息处理逻辑直接从中移除） */
	public static ArrayListObservable<Message> chattingDatas = null;
	/** 正在引用回复的消息 */
	public static Message messageReply = null;
	/** 表情、文本输入键盘 */
	public static KJChatKeyboard box;

	/**
	 * The group id from the intent; it keys the message list, the history queries, every send and
	 * the foreground-chat marker.
	 */
	private String gid;
	private String gname;
	private ListView listView;
	private GroupChattingListAdapter listAdapter;
	private MoreUIWrapperXGroupSend moreUIWrapper;
	private SendImageWrapper menuWindowForSendPic;
	private UnreadMessageBallonWrapper unreadMessageBallonWrapper;
	/**
	 * Kept so that onDestroy can remove exactly this observer from the static chattingDatas.
	 */
	private Observer chattingDatasObserver;
	/** 本条消息要@的群成员：uid -> 显示名 */
	private java.util.LinkedHashMap<String, String> aite = new java.util.LinkedHashMap<String, String>();
	/**
	 * Stops loadHistory from starting a second request while one is running. It is set on entry
	 * and cleared in the result observer, when a fetch is skipped, or right after a big-group
	 * query starts.
	 */
	private boolean loadingHistory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// parseBBSChatIntent returns a list whose first two entries are the group id and the group
		// name.
		ArrayList params = IntentFactory.parseBBSChatIntent(getIntent());
		gid = (String) params.get(0);
		gname = (String) params.get(1);
		setContentView(R.layout.chatting_list_view);

		((TextView) findViewById(R.id.chatting_list_view_nickNameView)).setText(gname);
		// Hides header controls that this group screen does not use.
		for(int id : new int[]{R.id.chatting_list_view_liveStatusView, R.id.iv_video, R.id.iv_clearmessage, R.id.iv_line})
			findViewById(id).setVisibility(View.GONE);
		// a group call: choose the members to ring (GroupMemberActivity in call mode opens CallMultiActivity)
		findViewById(R.id.iv_voice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startActivity(IntentFactory.createGroupMemberActivityIntent(GroupChattingActivity.this, 1, gid, true, true, false, false));
			}
		});
		findViewById(R.id.ll_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.chatting_list_view_seeMoreBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// the group as the server holds it (owner, number) goes into the cache and opens the info screen
				new QueryGroupInfo(GroupChattingActivity.this).execute(gid, MyApplication.getInstance(GroupChattingActivity.this).getIMClientManager().getLocalUserInfo().getId());
			}
		});

		// Both must run before loadHistory at the end, because loading reads chattingDatas and the
		// result observer uses listAdapter.
		initKeyboard();
		initListView();
		menuWindowForSendPic = new SendImageWrapper(this, findViewById(R.id.chatting_list_view_rootLL), gid, Const.CHAT_TYPE_GROUP$CHAT, 0);
		moreUIWrapper = new MoreUIWrapperXGroupSend(this, (android.view.ViewGroup) findViewById(R.id.chatting_list_view_bottomContentFL)) {
			@Override
			protected void fireChatFunctionsAction(int functionId)
			{
				// Function ids map as follows: 1 picks a photo, 2 takes a photo, 6 opens the file
				// chooser, 7 opens the short-video recorder (result 1005), and 8 opens the
				// contact-card picker (result 1010). Any other id only hides the panel.
				switch(functionId)
				{
					case 1: menuWindowForSendPic.doChoosePhoto(); break;
					case 2: menuWindowForSendPic.doTakePhoto(); break;
					case 6: SendFileHelper.openFileChooser(GroupChattingActivity.this); break;
					case 7: startActivityForResult(IntentFactory.createShortVideoRecordActivityIntent(GroupChattingActivity.this), 1005); break;
					case 8: startActivityForResult(IntentFactory.createUserChooseActivityIntent(GroupChattingActivity.this, 0, Const.CHAT_TYPE_GROUP$CHAT, gid), 1010); break;
				}
				hide();
			}
		};
		findViewById(R.id.chatting_list_view_plusBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Collapses the input box's own panel before the more panel is toggled, so the two
				// bottom panels do not stack.
				box.hideLayout();
				moreUIWrapper.auto();
			}
		});
		findViewById(R.id.chatting_list_view_sendImgBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				menuWindowForSendPic.showChoice();
			}
		});
		findViewById(R.id.chatting_list_view_sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				doSendTextMessage();
			}
		});
		// 记录语音：与单聊一样打开录音界面，录完发到本群
		findViewById(R.id.chatting_list_view_voiceRecordBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				PermissionManager.requestPermission_RECORD_AUDIO(GroupChattingActivity.this, new Observer() {
					@Override
					public void update(Observable o, Object arg)
					{
						// Stops playback and scrolls to the end, only after the record-audio
						// permission callback fires and just before the recorder opens.
						listAdapter.stopPlaying();
						listAdapter.showLastItem();
						startActivity(new Intent(GroupChattingActivity.this, SoundActivity.class).putExtra("friendUid", gid).putExtra("usedFor", Const.CHAT_TYPE_GROUP$CHAT));
					}
				}, null);
			}
		});

		// Asks for the newest page once the list, adapter and observer exist.
		loadHistory(true);
	}

	private GroupInfo groupInfo()
	{
		// Looks in the in-memory group list; a null result here makes loadHistory treat the group
		// as a normal, not big, group.
		return MyApplication.getInstance(this).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
	}

	private void initKeyboard()
	{
		// Stored in the static field so other code can reach the live input box; onDestroy clears
		// it only while it still points at this screen's view.
		box = findViewById(R.id.chat_msg_input_box);
		box.setOnOperationListener(new OnOperationListener() {
			@Override
			public void send(String content)
			{
				// The content argument is ignored; the text is read again from the edit box, so
				// every send button shares one path.
				doSendTextMessage();
			}

			@Override
			public void selectedFace(Faceicon content)
			{
			}

			@Override
			public void selectedEmoji(Emojicon emojicon)
			{
				// TextView.append puts the emoji at the end of the text, not at the cursor.
				box.getEditTextBox().append(emojicon.getValue());
			}

			@Override
			public void selectedBackSpace(Emojicon back)
			{
				DisplayRules.backspace(box.getEditTextBox());
			}

			@Override
			public void selectedFunction(int index)
			{
			}
		});
		box.getButtonBox().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				moreUIWrapper.hide();
				box.hideKeyboard(GroupChattingActivity.this);
				// Shows the emoji panel when box.isShow() is false and hides it otherwise, after
				// the more panel and the soft keyboard are closed.
				box.getRelativeLayoutBox().setVisibility(box.isShow() ? View.GONE : View.VISIBLE);
			}
		});
		box.getRl_canclebq().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				DisplayRules.backspace(box.getEditTextBox());
			}
		});
		box.getRl_sendbq().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				doSendTextMessage();
			}
		});
		box.getIv_reply_del().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// messageReply is static, so it is cleared here and again in onDestroy.
				messageReply = null;
				box.getLl_reply().setVisibility(View.GONE);
			}
		});
	}

	private void initListView()
	{
		listView = findViewById(R.id.chatting_list_view_listView);
		// The provider hands back the observable list for this gid, and the static field makes it
		// shared by the adapter, the long-press menu and the history merge.
		chattingDatas = MyApplication.getInstance(this).getIMClientManager().getGroupsMessagesProvider().getMessages(this, gid, 0);
		unreadMessageBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.chatting_list_view_unreadBallonBtn) {
			@Override
			protected void fireOnClickBallon()
			{
				listAdapter.showLastItem();
			}
		};
		listAdapter = new GroupChattingListAdapter(this, listView);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position maps straight into chattingDatas because no header views are added
				// to this ListView.
				showMessageMenu(chattingDatas.get(position));
				return true;
			}
		});
		// Every change redraws the list. If the update carries a Message that is incoming while
		// the last row is off screen, the unread balloon goes up by 1. An outgoing message, or any
		// message while the bottom is visible, scrolls to the end instead.
		chattingDatasObserver = new Observer() {
			@Override
			public void update(Observable o, Object arg)
			{
				listAdapter.notifyDataSetChanged();
				if(arg instanceof ArrayListObservable.UpdateDataToObserver)
				{
					Message m = (Message) ((ArrayListObservable.UpdateDataToObserver) arg).getExtraData();
					if(m != null && !m.isOutgoing() && !listAdapter.isLastItemVisible())
						unreadMessageBallonWrapper.addUnreadCount(1);
					else
						listAdapter.showLastItem();
				}
			}
		};
		chattingDatas.addObserver(chattingDatasObserver);
		// The screen opens on the newest message.
		listAdapter.showLastItem();
	}

	/**
	 * 从服务端加载群聊记录（大群走大群接口）。
	 *
	 * @param latest true表示加载最新一页，否则加载当前最早一条之前的记录
	 */
	private void loadHistory(boolean latest)
	{
		if(loadingHistory)
			return;
		loadingHistory = true;
		GroupInfo gi = groupInfo();
		// Groups whose max count is above 999 use the big-group query, keyed by the oldest
		// message's date and id. With latest=false and a non-empty list, for example a max count
		// of 2000 sends the first message's date and id; otherwise both are null. The result is
		// not merged here, and the guard is released as soon as the request starts.
		if(gi != null && gi.getGroupMaxCount() != null && gi.getGroupMaxCount() > 999)
		{
			Message first = (latest || chattingDatas.getDataList().isEmpty()) ? null : chattingDatas.get(0);
			new QueryBigGroupChatMsgAsync(this).execute(gid, first == null ? null : String.valueOf(first.getDate())
					, first == null ? null : first.getMessageId(), null, null);
			loadingHistory = false;
			return;
		}
		ArrayList<Long> seqIds = null;
		// Pages by seqId, asking for up to 30 ids just below the oldest loaded one and never going
		// below 1. An oldest seqId of 45 asks for 44 down to 15, and 10 asks for 9 down to 1. With
		// 1 the list stays empty and loading ends with no request.
		if(!latest && !chattingDatas.getDataList().isEmpty() && chattingDatas.get(0).getSeqId() != null)
		{
			seqIds = new ArrayList<Long>();
			long first = Long.parseLong(chattingDatas.get(0).getSeqId());
			for(long s = first - 1; s > 0 && s >= first - 30; s--)
				seqIds.add(s);
			if(seqIds.isEmpty())
			{
				loadingHistory = false;
				return;
			}
		}
		// Passed as both the success and the failure callback, so either outcome releases the
		// guard; only an ArrayList result is merged.
		Observer done = new Observer() {
			@Override
			public void update(Observable o, Object arg)
			{
				loadingHistory = false;
				// the messages not shown yet come one by one: put each in its place by seqId
				if(arg instanceof ArrayList)
				{
					for(Object m : (ArrayList) arg)
					{
						List<Message> l = chattingDatas.getDataList();
						int i = l.size();
						// Walks back from the end past entries whose seqId is null or larger, so
						// each message lands just after the last entry with a seqId at or below
						// its own. For example, [15, 20, 30] with 25 incoming inserts at index 2.
						// Each incoming seqId must be numeric, or Long.parseLong throws.
						while(i > 0 && (l.get(i - 1).getSeqId() == null || Long.parseLong(l.get(i - 1).getSeqId()) > Long.parseLong(((Message) m).getSeqId())))
							i--;
						l.add(i, (Message) m);
					}
					// The inserts go through getDataList() rather than the observable's own add,
					// so the adapter is refreshed here, once after the batch.
					listAdapter.notifyDataSetChanged();
				}
			}
		};
		// When seqIds is null, no id range is sent with the query.
		new QueryFriendChatMsgAsync(this, done, done, seqIds).execute(gid, null, null, null, null, "1");
	}

	private void doSendTextMessage()
	{
		final String text = box.getEditTextBox().getText().toString();
		// Whitespace-only text sends nothing. The 800-character limit is checked on the trimmed
		// text, but the untrimmed text is what gets sent.
		if(text.trim().length() == 0)
			return;
		if(text.trim().length() > 800)
		{
			Toast.makeText(this, R.string.box_text_limit, Toast.LENGTH_LONG).show();
			return;
		}
		// 只@仍出现在正文中的成员
		ArrayList<String> at = new ArrayList<String>();
		// A mention is kept only if "@name" still appears in the text, so deleting it drops that
		// uid. For example, aite {u7: Amy} with the text "hi @Amy" gives at = [u7].
		for(java.util.Map.Entry<String, String> e : aite.entrySet())
		{
			if(text.contains("@" + e.getValue()))
				at.add(e.getKey());
		}
		GMessageHelper.sendPlainTextMessageAsync(this, gid, text, new Observer() {
			@Override
			public void update(Observable o, Object arg)
			{
				// The text and the mention map are cleared only when the send helper calls this
				// observer back.
				box.getEditTextBox().setText("");
				aite.clear();
			}
		}, at, 0);
	}

	/** 长按消息：复制、引用回复 */
	private void showMessageMenu(final Message m)
	{
		new AlertDialog.Builder(this)
				.setItems(new String[]{getString(R.string.chat_copy), getString(R.string.chat_reply)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Item 0 copies the message text to the clipboard. Item 1 makes the
						// message the static reply target and fills the quote strip with the
						// sender's name and the text.
						if(which == 0)
						{
							((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", m.getText()));
						}
						else
						{
							messageReply = m;
							box.getTv_nickname().setText(m.getSenderDisplayName());
							box.getTv_content().setText(m.getText());
							box.getLl_reply().setVisibility(View.VISIBLE);
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Photo results are forwarded even when data is null; every other request stops here if
		// data is null.
		if(requestCode == SendImageWrapper.REQUEST_CODE_TAKE_PHOTO || requestCode == SendImageWrapper.REQUEST_CODE_CHOOSE_PHOTO)
			menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		else if(data == null)
			return;
		else if(requestCode == SendFileHelper.REQUEST_CODE_CHOOSE_FILE)
		{
			// Only the first chosen path is sent.
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			if(paths != null && paths.size() > 0)
				new SendFileProcessor(this, Const.CHAT_TYPE_GROUP$CHAT, gid, gname, paths.get(0), 0).doSend();
		}
		else if(requestCode == 1005)
		{
			// A missing duration defaults to 0, and a missing max-time flag defaults to false.
			new SendShortVideoProcessor(this, Const.CHAT_TYPE_GROUP$CHAT, gid, gname, data.getStringExtra("path")
					, data.getLongExtra("duration", 0), data.getBooleanExtra("reachedMaxRecordTime", false), 0, 0).doSend();
		}
		else if(requestCode == 1010)
		{
			// Nothing is sent if no contact was selected.
			ContactMeta meta = (ContactMeta) data.getSerializableExtra("selected_user");
			if(meta != null)
				GMessageHelper.sendContactMessageAsync(this, gid, meta, null);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Coming to rest at the top asks for the older page, and the loadingHistory guard drops
		// repeats while a fetch is running.
		if(scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0)
			loadHistory(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Records whether the last row is on screen; the data observer reads this to choose
		// between the unread balloon and scrolling to the end.
		listAdapter.setLastItemVisible(firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Marks this group as the chat in front while the screen is visible; onPause clears the
		// mark.
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(gid);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MyApplication.getInstance(this).getIMClientManager().setCurrentFrontChattingUserUID(null);
	}

	@Override
	protected void onDestroy()
	{
		// Detaches the observer so the static list no longer redraws this finished screen's
		// adapter.
		if(chattingDatas != null && chattingDatasObserver != null)
			chattingDatas.removeObserver(chattingDatasObserver);
		listAdapter.forParentDestraoy(false);
		messageReply = null;
		// Clears the static box only if it still holds this screen's input view, since another
		// chat screen may have replaced it.
		if(box == findViewById(R.id.chat_msg_input_box))
			box = null;
		super.onDestroy();
	}

	/** 群聊消息列表的适配器（与单聊共用消息行的显示和点击逻辑） */
	private class GroupChattingListAdapter extends AbstractChattingListAdapter
	{
		public GroupChattingListAdapter(Activity context, ListView listView)
		{
			super(context, listView, null, gid, true, 0, 2);
		}

		@Override
		protected ArrayListObservable<Message> getChattingDatas()
		{
			return chattingDatas;
		}

		/** 长按头像：@该成员 */
		@Override
		protected void HeadOnLongClick(int position, String name, String senderId)
		{
			// Records uid to name and types "@name " into the box; doSendTextMessage later keeps
			// only the names still present in the text. A second long-press on the same uid
			// overwrites the stored name.
			aite.put(senderId, name);
			box.getEditTextBox().append("@" + name + " ");
		}

		@Override
		protected void sendImageOrVoiceMessageAsyncImpl(int type, boolean needResendFromTop, String fileName, String fingerPrint)
		{
			// Type 1 sends an image and type 2 a voice message; any other type sends nothing.
			if(type == 1)
				GMessageHelper.sendImageMessageAsync(GroupChattingActivity.this, gid, fileName, fingerPrint, null);
			else if(type == 2)
				GMessageHelper.sendVoiceMessageAsync(GroupChattingActivity.this, gid, fileName, fingerPrint, null);
		}

		@Override
		protected void onScrollToBottom()
		{
			unreadMessageBallonWrapper.resetUnreadCount();
		}

		@Override
		protected void reSendImpl(Message entity, int position)
		{
			// Resends with an empty mention list.
			GReSendHelper.reSend(GroupChattingActivity.this, entity, gid, new ArrayList<String>());
		}
	}
}
