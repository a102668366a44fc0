/*
 * Robolectric tests of contacts. They cover friend requests through the screens and through the
 * server, search by account, group number and random sex, and the friend card's remark, blacklist,
 * chat, delete, photos and voices. They also cover mail invitations and search of this phone's
 * friends, groups, conversations and chat history. post and get call the app's default HTTP
 * service as the signed-in user, so switchTo has to run first to choose whose session a call uses.
 * friends() makes two accounts friends through those calls, without any screen. profileRes writes
 * into stubserver.Store by reflection, and results are awaited with AppDriver.idleUntil.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import static com.renvovan.rainbowchat.AppDriver.find;
import static com.renvovan.rainbowchat.AppDriver.nick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.FriendBlacklistActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendsListActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.more.UserEditActivity;
import com.renvovan.rainbowchat.logic.search.searchActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupJoinQRcodeActivity;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.selsatec.framework.dto.DataFromClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class ContactsTest
{
	@Test
	public void requestSentFoundByAccountAcceptedShowsBothInContacts()
	{
		String a = AppDriver.register("a@x.test", "secret1"), b = AppDriver.register("b@x.test", "secret1");
		String nickA = a.substring(0, a.indexOf('@')), nickB = b.substring(0, b.indexOf('@'));

		// A finds B by account from the contacts tab and sends a request with a greeting
		switchTo(a);
		FriendsListActivity contacts = AppDriver.start(FriendsListActivity.class, new Intent());
		contacts.findViewById(R.id.iv_addfriend).performClick();
		FindFriendFormActivity find = AppDriver.nextUntil(FindFriendFormActivity.class, AppDriver.WAIT_MS);
		((EditText) find.findViewById(R.id.sns_add_friend_form_strict_uidEdit)).setText(b);
		find.findViewById(R.id.rl_search).performClick();
		FriendInfoActivity card = AppDriver.nextUntil(FriendInfoActivity.class, AppDriver.WAIT_MS);
		assertTrue(AppDriver.screen(card).contains(nickB));
		// B is not a friend yet, so the send-message button is hidden.
		assertEquals(View.GONE, card.findViewById(R.id.bt_sendmsg).getVisibility());
		card.findViewById(R.id.sns_friend_info_form_addFriendBtn).performClick();
		// The add button opens a greeting dialog, and its own button with the same id sends the
		// request.
		Dialog greeting = ShadowDialog.getLatestDialog();
		((TextView) greeting.findViewById(R.id.sns_friend_request_send_form_editSaySomthing)).setText("hi, it is A");
		greeting.findViewById(R.id.sns_friend_info_form_addFriendBtn).performClick();
		// Sending the request finishes the card.
		assertTrue(AppDriver.idleUntil(card::isFinishing, AppDriver.WAIT_MS));

		// B sees the request in the new-friends list, opens it and accepts
		switchTo(b);
		contacts = AppDriver.start(FriendsListActivity.class, new Intent());
		// tv_newfriends is a static view that becomes visible once B has a pending request.
		assertTrue(AppDriver.idleUntil(() -> FriendsListActivity.tv_newfriends.getVisibility() == View.VISIBLE, AppDriver.WAIT_MS));
		contacts.findViewById(R.id.rl_addfl).performClick();
		VerificationsActivity requests = AppDriver.nextUntil(VerificationsActivity.class, AppDriver.WAIT_MS);
		ListView list = requests.findViewById(R.id.main_verification_reminders_list_listView);
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter().getCount() == 1, AppDriver.WAIT_MS));
		// Row 0 is built fresh by the adapter, because the only request is A's.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(nickA, ((TextView) row.findViewById(R.id.main_verification_reminders_list_item_titleView)).getText().toString());
		assertEquals("hi, it is A", ((TextView) row.findViewById(R.id.main_verification_reminders_list_item_msgView)).getText().toString());
		// Tapping the balloon opens the request screen, where B accepts.
		row.findViewById(R.id.list_balloon_id).performClick();
		FriendReqProcessActivity process = AppDriver.nextUntil(FriendReqProcessActivity.class, AppDriver.WAIT_MS);
		process.findViewById(R.id.sns_friend_request_process_form_agreeBtn).performClick();
		assertTrue(AppDriver.idleUntil(process::isFinishing, AppDriver.WAIT_MS));
		// B's contacts already list A once the request screen has finished.
		assertTrue(AppDriver.screen(AppDriver.start(FriendsListActivity.class, new Intent())).contains(nickA));

		// A sees B in the contacts
		switchTo(a);
		FriendsListActivity aContacts = AppDriver.start(FriendsListActivity.class, new Intent());
		// A's contacts update asynchronously, so the test polls the screen text.
		assertTrue(AppDriver.idleUntil(() -> AppDriver.screen(aContacts).contains(nickB), AppDriver.WAIT_MS));
	}

	@Test
	public void findRefusesUnknownUserAndGroupWithTheServersMessageAndOpensAGroupByNumber()
	{
		String a = AppDriver.register("f@x.test", "secret1"), b = AppDriver.register("g@x.test", "secret1");
		switchTo(a);
		FindFriendFormActivity find = AppDriver.start(FindFriendFormActivity.class, new Intent());
		((EditText) find.findViewById(R.id.sns_add_friend_form_strict_uidEdit)).setText("nobody@x.test");
		find.findViewById(R.id.rl_search).performClick();
		// For an unknown user the form finishes itself and shows the server's message as a toast.
		assertTrue(AppDriver.idleUntil(find::isFinishing, AppDriver.WAIT_MS));
		assertEquals("User does not exist", ShadowToast.getTextOfLatestToast());

		// TYPE "2" turns the same form into a search by group number.
		FindFriendFormActivity group = AppDriver.start(FindFriendFormActivity.class, new Intent().putExtra("TYPE", "2"));
		((EditText) group.findViewById(R.id.sns_add_friend_form_strict_uidEdit)).setText("424242");
		group.findViewById(R.id.rl_search).performClick();
		// An unknown number gives the server's group message as a toast.
		assertTrue(AppDriver.idleUntil(() -> "The group does not exist".equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS));

		JSONObject create = new JSONObject();
		create.put("groupName", "hikers");
		// The group is created by the signed-in user, A, with B added by id.
		create.put("defaultAddUser", new String[] {idOf(b)});
		String gid = JSON.parseObject(post("/group/create", create.toJSONString())).getJSONObject("data").getString("id");
		((EditText) group.findViewById(R.id.sns_add_friend_form_strict_uidEdit)).setText(" " + gid);
		group.findViewById(R.id.rl_search).performClick();
		Activity joined = AppDriver.nextUntil(GroupJoinQRcodeActivity.class, AppDriver.WAIT_MS);
		assertEquals(gid, joined.getIntent().getStringExtra("gid"));
	}

	@Test
	public void randomSearchListsStrangersOfTheChosenSex()
	{
		String a = AppDriver.register("rm@x.test", "secret1"), b = AppDriver.register("rn@x.test", "secret1");
		switchTo(a);
		// The same search is run for the male radio and then the female radio.
		for (int sex : new int[] {R.id.sns_add_friend_form_random_search_male_radio, R.id.sns_add_friend_form_random_search_female_radio})
		{
			FindFriendFormActivity find = AppDriver.start(FindFriendFormActivity.class, new Intent());
			find.findViewById(R.id.sns_add_friend_form_random_search_radio).performClick();
			find.findViewById(sex).performClick();
			find.findViewById(R.id.sns_add_friend_form_search_btn).performClick();
			FindFriendResultActivity2 found = AppDriver.nextUntil(FindFriendResultActivity2.class, AppDriver.WAIT_MS);
			assertNotNull(found);
			// Results are read only after the loading dialog closes.
			assertTrue(AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), AppDriver.WAIT_MS));
			RecyclerView list = found.findViewById(R.id.sns_friend_list_form_listView);
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < list.getAdapter().getItemCount(); i++)
			{
				// Each position is bound into a fresh holder of view type 0, so all results are
				// read, not only the laid-out rows.
				RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
				((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(row, i);
				AppDriver.collect(row.itemView, names);
			}
			// registered users are male
			assertEquals(names.toString(), sex == R.id.sns_add_friend_form_random_search_male_radio, names.toString().contains(nick(b) + " "));
		}
	}

	@Test
	public void friendCardSetsRemarkTogglesBlacklistStartsChatAndDeletesFriend()
	{
		String[] f = friends();
		// Opens B's card as A, through card(f).
		FriendInfoActivity card = card(f);

		card.findViewById(R.id.bt_sendmsg).performClick();
		// The send-message button starts FriendChattingActivity. The test reads the queued intent
		// instead of opening the chat.
		assertEquals(FriendChattingActivity.class, AppDriver.activityClass(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));

		card.findViewById(R.id.sns_friend_info_form_remarkView).performClick();
		UserEditActivity edit = AppDriver.nextUntil(UserEditActivity.class, AppDriver.WAIT_MS);
		((EditText) edit.findViewById(R.id.et_user_edit_nickname)).setText("Bobby");
		edit.findViewById(R.id.user_edit).performClick();
		assertTrue(AppDriver.idleUntil(edit::isFinishing, AppDriver.WAIT_MS));
		// Robolectric does not deliver activity results by itself. receiveResult passes the edit
		// screen's code and intent to the card, as returning would.
		shadowOf(card).receiveResult(new Intent(card, UserEditActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Bobby", ((TextView) card.findViewById(R.id.sns_friend_info_form_remarkView)).getText().toString());
		// The server stores the remark as userFriendAlias.
		assertTrue(get("/swim-user-relationship/getMyFriend/" + f[3]).contains("\"userFriendAlias\":\"Bobby\""));

		menu(card, "Add to blacklist");
		// Both the server flag and the card's menu change asynchronously, so each is polled.
		assertTrue(AppDriver.idleUntil(() -> get("/swim-user-relationship/getMyFriend/" + f[3]).contains("\"black\":true"), AppDriver.WAIT_MS));
		assertTrue(AppDriver.idleUntil(() -> menuHas(card, "Remove from blacklist"), AppDriver.WAIT_MS));
		// the blacklist in settings lists the friend and opens the card
		FriendBlacklistActivity black = AppDriver.start(FriendBlacklistActivity.class, new Intent());
		// The blacklist screen lists only B, by nickname.
		assertEquals(1, black.getListAdapter().getCount());
		assertEquals(nick(f[1]), black.getListAdapter().getItem(0));
		shadowOf(black.getListView()).performItemClick(0);
		assertTrue(AppDriver.screen(AppDriver.nextUntil(FriendInfoActivity.class, AppDriver.WAIT_MS)).contains(nick(f[1])));
		// The menu is used on the original card, which is still open.
		menu(card, "Remove from blacklist");
		assertTrue(AppDriver.idleUntil(() -> get("/swim-user-relationship/getMyFriend/" + f[3]).contains("\"black\":false"), AppDriver.WAIT_MS));
		// A new blacklist screen is started on each poll until its list is empty.
		assertTrue(AppDriver.idleUntil(() -> AppDriver.start(FriendBlacklistActivity.class, new Intent()).getListAdapter().isEmpty(), AppDriver.WAIT_MS));

		assertTrue(AppDriver.idleUntil(() -> menuHas(card, "Delete friend"), AppDriver.WAIT_MS));
		menu(card, "Delete friend");
		// Deleting needs the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(AppDriver.nextUntil(PortalActivity.class, AppDriver.WAIT_MS));
		// After deleting, B is gone both from the local friend list and from the server's relation
		// data.
		assertEquals(null, MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(f[3]));
		assertTrue(get("/swim-user-relationship/getRelation/" + f[3]).contains("\"data\":\"0\""));
	}

	/** A signs in and opens B's card from the contacts tab. */
	static FriendInfoActivity card(String[] f)
	{
		switchTo(f[0]);
		FriendsListActivity contacts = AppDriver.start(FriendsListActivity.class, new Intent());
		View[] row = new View[1];
		assertTrue(AppDriver.idleUntil(() -> (row[0] = find(contacts.getWindow().getDecorView(), nick(f[1]))) != null, AppDriver.WAIT_MS));
		// The climb stops at the first ancestor holding the avatar view, so the avatar's own click
		// opens the card.
		while (row[0].findViewById(R.id.roster_list_avatarView) == null)
			row[0] = (View) row[0].getParent();
		row[0].findViewById(R.id.roster_list_avatarView).performClick();
		return AppDriver.nextUntil(FriendInfoActivity.class, AppDriver.WAIT_MS);
	}

	/** Puts a profile photo (res_type 0) or voice introduction (1) of the user on the stand-in server, in its own store (nothing in the app uploads them). */
	@SuppressWarnings("unchecked")
	static void profileRes(String uid, int resType, String fileName, byte[] content) throws Exception
	{
		// Store is looked up by name, and its static fields files and profileRes are opened with
		// setAccessible.
		Class<?> store = Class.forName("stubserver.Store");
		java.lang.reflect.Field files = store.getDeclaredField("files"), res = store.getDeclaredField("profileRes");
		files.setAccessible(true);
		res.setAccessible(true);
		// The row map is made from the JSONObject class as seen by Store's class loader, so it is
		// the type Store itself uses.
		java.util.Map<String, Object> row = (java.util.Map<String, Object>) store.getClassLoader().loadClass("com.alibaba.fastjson.JSONObject").getConstructor().newInstance();
		row.put("res_type", resType);
		row.put("file_name", fileName);
		// Both maps are written while holding the lock on the Store class object, so the file and
		// its row appear together.
		synchronized (store)
		{
			((java.util.Map<String, byte[]>) files.get(null)).put(fileName, content);
			((java.util.Map<String, java.util.List<Object>>) res.get(null)).computeIfAbsent(uid, k -> new java.util.ArrayList<>()).add(row);
		}
	}

	@Test
	public void friendCardOpensTheFriendsPhotosLargeAndPlaysTheirVoiceIntroductions() throws Exception
	{
		String[] f = friends();
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
		// A 16x16 bitmap compressed at quality 90 gives real JPEG bytes that the photo viewer can
		// decode.
		bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpg);
		profileRes(f[3], 0, "p1.jpg", jpg.toByteArray());
		// The content is only the AMR header line. The name's leading 3200 matches the 3'' label
		// checked below.
		profileRes(f[3], 1, "3200_v1.amr", "#!AMR\n".getBytes());
		FriendInfoActivity card = card(f);

		card.findViewById(R.id.sns_friend_list_form_item_photos_LL).performClick();
		Activity photos = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity.class, AppDriver.WAIT_MS);
		ListView pl = photos.findViewById(R.id.profile_res_listView);
		assertTrue(AppDriver.idleUntil(() -> pl.getAdapter() != null && pl.getAdapter().getCount() == 1, AppDriver.WAIT_MS));
		// tv_content, the empty-list text, stays hidden when there is a photo.
		assertEquals(View.GONE, photos.findViewById(R.id.tv_content).getVisibility());
		shadowOf(pl).performItemClick(0);
		Activity big = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.profile.photo.ViewPhotoActivity.class, AppDriver.WAIT_MS);
		// The large view is done once its private mBmOriginalForView field holds a bitmap, read by
		// reflection.
		assertTrue(AppDriver.idleUntil(() -> org.robolectric.util.ReflectionHelpers.getField(big, "mBmOriginalForView") != null, AppDriver.WAIT_MS));

		card.findViewById(R.id.sns_friend_list_form_item_profilevoices_LL).performClick();
		Activity voices = AppDriver.nextUntil(com.renvovan.rainbowchat.logic.profile.voice.PVoiceViewActivity.class, AppDriver.WAIT_MS);
		ListView vl = voices.findViewById(R.id.profile_res_listView);
		assertTrue(AppDriver.idleUntil(() -> vl.getAdapter() != null && vl.getAdapter().getCount() == 1, AppDriver.WAIT_MS));
		// The only voice is listed as "[Voice]3''".
		assertEquals("[Voice]3''", vl.getAdapter().getItem(0));
		// Any data source reports a duration of 3200 ms and no preparation delay, so the player
		// can start.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3200, 0));
		org.robolectric.shadows.ShadowMediaPlayer[] player = new org.robolectric.shadows.ShadowMediaPlayer[1];
		// Captures the shadow of the player the app creates, so the test can check its state and
		// source.
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		shadowOf(vl).performItemClick(0);
		assertTrue(AppDriver.idleUntil(() -> player[0] != null && player[0].getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, AppDriver.WAIT_MS));
		// The player plays the download URL for the file name, as given by SendVoiceHelper.
		assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper.getVoiceDownloadURL(voices, "3200_v1.amr", false)), player[0].getDataSource());

		// A user with no photos: the empty text
		Activity none = AppDriver.start(com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity.class, com.renvovan.rainbowchat.utils.IntentFactory.createPhotosViewActivityIntent(card, f[2], false));
		TextView empty = none.findViewById(R.id.tv_content);
		assertTrue(AppDriver.idleUntil(() -> empty.getVisibility() == View.VISIBLE, AppDriver.WAIT_MS));
		assertEquals(none.getString(R.string.user_photos_empty), empty.getText().toString());
	}

	@Test
	public void requestReplyReachesTheSenderRejectKeepsThemStrangersAndStaleAcceptsAreRefused()
	{
		String a = AppDriver.register("r@x.test", "secret1"), b = AppDriver.register("s@x.test", "secret1");
		String bId = idOf(b);
		switchTo(a);
		String aId = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
		// A sends the request by API, not from the card.
		post("/swim-user-friend-apply/add", "{\"toUid\":\"" + bId + "\",\"description\":\"hi from A\"}");

		switchTo(b);
		VerificationsActivity requests = AppDriver.start(VerificationsActivity.class, new Intent());
		ListView list = requests.findViewById(R.id.main_verification_reminders_list_listView);
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter().getCount() == 1, AppDriver.WAIT_MS));
		list.getAdapter().getView(0, null, list).findViewById(R.id.list_balloon_id).performClick();
		FriendReqProcessActivity process = AppDriver.nextUntil(FriendReqProcessActivity.class, AppDriver.WAIT_MS);
		// visible() returns only a reply control that is itself visible. The message is the
		// screen's text.
		View reply = visible(process.getWindow().getDecorView(), R.id.rl_huifu);
		assertNotNull(AppDriver.screen(process), reply);
		reply.performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((TextView) form.findViewById(R.id.sns_friend_request_send_form_editSaySomthing)).setText("who are you?");
		form.findViewById(R.id.sns_friend_info_form_addFriendBtn).performClick();
		RecyclerView thread = process.findViewById(R.id.ry_msg);
		// The thread holds A's request and B's reply once the form has closed.
		assertTrue(AppDriver.idleUntil(() -> thread.getAdapter().getItemCount() == 2 && !form.isShowing(), AppDriver.WAIT_MS));
		// the reply form opens again after it was closed
		visible(process.getWindow().getDecorView(), R.id.rl_huifu).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// Each tap shows a new dialog, not the old, closed one.
		assertTrue(again != form && again.isShowing());
		again.findViewById(R.id.iv_cancle).performClick();

		process.findViewById(R.id.sns_friend_request_process_form_rejectBtn).performClick();
		assertTrue(AppDriver.idleUntil(process::isFinishing, AppDriver.WAIT_MS));
		// Rejecting finishes the screen and toasts a message starting with "You declined the
		// request".
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You declined the request"));
		assertTrue(get("/swim-user-relationship/getRelation/" + aId).contains("\"data\":\"0\""));
		assertEquals(null, MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(aId));

		// a stale copy of the screen can't accept the request any more: the server's refusal is shown, no friend is stored
		FriendReqProcessActivity stale = AppDriver.start(FriendReqProcessActivity.class, process.getIntent());
		stale.findViewById(R.id.sns_friend_request_process_form_agreeBtn).performClick();
		assertTrue(AppDriver.idleUntil(() -> "The request could not be sent".equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS));
		// A refused accept leaves the screen open.
		assertFalse(stale.isFinishing());
		// and so is the list's own Agree button
		int toasts = ShadowToast.shownToastCount();
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_agree).performClick();
		assertTrue(AppDriver.idleUntil(() -> ShadowToast.shownToastCount() > toasts, AppDriver.WAIT_MS));
		assertEquals("The request could not be sent", ShadowToast.getTextOfLatestToast());
		// a failed accept leaves the button working
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_agree).performClick();
		// The second tap gives one more toast, so the button still worked after the failure.
		assertTrue(AppDriver.idleUntil(() -> ShadowToast.shownToastCount() > toasts + 1, AppDriver.WAIT_MS));
		assertEquals(null, MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(aId));

		switchTo(a);
		String page = get("/swim-user-friend-apply/pages?current=1&size=20");
		// A's applications page holds B's reply and status 2.
		assertTrue(page, page.contains("who are you?") && page.contains("\"status\":2"));
	}

	@Test
	public void inviteByMailFromTheContactsMenuRefusesABadAddress()
	{
		switchTo(AppDriver.register("i@x.test", "secret1"));
		FriendsListActivity contacts = AppDriver.start(FriendsListActivity.class, new Intent());
		// The title bar's right button opens a popup menu. The invite entry is chosen from it by
		// its text.
		contacts.getCustomeTitleBar().getRightGeneralButton().performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Invite a friend");
		InviteFriendActivity invite = AppDriver.nextUntil(InviteFriendActivity.class, AppDriver.WAIT_MS);
		EditText mail = invite.findViewById(R.id.invite_friend_form_sendToMailEdit);
		mail.setText("not-a-mail");
		invite.findViewById(R.id.invite_friend_form_sendBtn).performClick();
		// A bad address is marked on the field with setError, and no request is made.
		assertEquals("The email address is not valid", String.valueOf(mail.getError()));
		mail.setText("pal@x.test");
		invite.findViewById(R.id.invite_friend_form_sendBtn).performClick();
		// The success dialog's text may come later, so the test polls for it.
		assertTrue(AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "The invitation was sent") != null, AppDriver.WAIT_MS));
	}

	@Test
	public void searchFindsFriendGroupConversationAndChatHistoryOnThisPhone()
	{
		String[] f = friends();
		// friends() leaves B signed in, so B creates the group with A (f[2]) added.
		post("/group/create", "{\"groupName\":\"lighthouse keepers\",\"defaultAddUser\":[\"" + f[2] + "\"]}");
		switchTo(f[0]);
		FriendsListActivity contacts = AppDriver.start(FriendsListActivity.class, new Intent());
		View[] row = new View[1];
		assertTrue(AppDriver.idleUntil(() -> (row[0] = find(contacts.getWindow().getDecorView(), nick(f[1]))) != null, AppDriver.WAIT_MS));
		while (!row[0].hasOnClickListeners())
			row[0] = (View) row[0].getParent();
		row[0].performClick();
		FriendChattingActivity chat = AppDriver.nextUntil(FriendChattingActivity.class, AppDriver.WAIT_MS);
		FriendChattingActivity.box.getEditTextBox().setText("meet at the lighthouse");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		// A condition that is never true makes this idle the full 1000 ms, giving the send time to
		// finish.
		AppDriver.idleUntil(() -> false, 1000);
		chat.finish();

		// The keyword is the last six characters of B's nickname.
		String key = nick(f[1]).substring(nick(f[1]).length() - 6);
		assertNotNull(search(new Intent().putExtra("type", "FRIENDLIST"), key, nick(f[1])));
		assertNotNull(search(new Intent().putExtra("type", "ALARM"), key, nick(f[1])));
		assertNotNull(search(new Intent().putExtra("type", "GROUPS"), "keepers", "lighthouse keepers"));
		// Searching chat history needs the friend's id, f[3], as well as the keyword.
		assertNotNull(search(new Intent().putExtra("type", "SEARCHCHATF").putExtra("id", f[3]), "lighthouse", "meet at the lighthouse"));
		// by date: yesterday alone has no hit, yesterday to today has the message
		searchActivity s = AppDriver.start(searchActivity.class, new Intent().putExtra("type", "SEARCHCHATF").putExtra("id", f[3]));
		ListView list = s.findViewById(R.id.search_list_listView);
		Calendar today = Calendar.getInstance(), yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		for (Calendar day : new Calendar[] {yesterday, today})
		{
			// Yesterday sets the start date and today sets the end date. The result count is
			// checked after each choice.
			s.findViewById(day == yesterday ? R.id.ll_starttime : R.id.ll_endtime).performClick();
			View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			((DatePicker) pop.findViewById(R.id.dp_time)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			pop.findViewById(R.id.bt_Sure).performClick();
			// With only the start date set there are no hits. Once the end date is set there is
			// exactly one.
			assertEquals(day == today ? 1 : 0, list.getAdapter().getCount());
		}
		assertNotNull(find(list.getAdapter().getView(0, null, list), "meet at the lighthouse"));
		// A keyword with no hits is passed with a null text, so the search waits only 500 ms and
		// the test then checks the toast.
		search(new Intent().putExtra("type", "FRIENDLIST"), "zzqq", null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nosearch), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the search screen with the intent, searches the keyword, returns the row holding the text (or null). */
	private static View search(Intent intent, String keyword, String text)
	{
		// Starts the search screen with the given intent. Pressing the IME search action runs the
		// search.
		searchActivity s = AppDriver.start(searchActivity.class, intent);
		EditText ed = s.findViewById(R.id.ed_search);
		ed.setText(keyword);
		ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = s.findViewById(R.id.search_list_listView);
		View[] found = new View[1];
		AppDriver.idleUntil(() -> {
			// Returns false while the text is null or the list has no adapter yet. A null text
			// therefore always waits the full time and returns null.
			if (text == null || list.getAdapter() == null)
				return false;
			// Builds each row fresh and stops at the first row holding the text.
			for (int i = 0; i < list.getAdapter().getCount() && found[0] == null; i++)
				found[0] = find(list.getAdapter().getView(i, null, list), text);
			return found[0] != null;
		}, text == null ? 500 : AppDriver.WAIT_MS);
		return found[0];
	}

	/** Two new accounts made friends through the server's friend-request calls: {a, b, aId, bId}. */
	static String[] friends()
	{
		// Ends with B signed in. The result is {a, b, aId, bId}.
		String a = AppDriver.register("ca@x.test", "secret1"), b = AppDriver.register("cb@x.test", "secret1");
		String bId = idOf(b);
		switchTo(a);
		String aId = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
		// A's request to B by id, made while A is signed in.
		post("/swim-user-friend-apply/add", "{\"toUid\":\"" + bId + "\",\"description\":\"hi\"}");
		switchTo(b);
		// B handles A's request with status 1 while B is signed in, which makes them friends.
		post("/swim-user-friend-apply/handle", "{\"fromUid\":\"" + aId + "\",\"status\":1}");
		return new String[] {a, b, aId, bId};
	}

	/** The user id of an account, looked up on the server as the signed-in user. */
	static String idOf(String account)
	{
		// get needs a session. If nobody is signed in, a fresh helper account is made and signed
		// in first.
		if (MyApplication.getInstances().getIMClientManager().getLocalUserInfo() == null)
			switchTo(AppDriver.register("q@x.test", "secret1"));
		// The user's id is read from the data.id of the swimUser info reply.
		return JSON.parseObject(get("/swimUser/info/" + account)).getJSONObject("data").getString("id");
	}

	static String post(String path, String json)
	{
		// Sends the JSON in a DataFromClient. It differs from get only in carrying data and in the
		// final flag, true here. String.valueOf turns a null return value into "null".
		return String.valueOf(HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
				.sendObjToServer(DataFromClient.n().setNewData(json), true, 0, path, true).getReturnValue());
	}

	static String get(String path)
	{
		return String.valueOf(HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
				.sendObjToServer(DataFromClient.n(), true, 0, path, false).getReturnValue());
	}

	/** Opens the card's menu and taps the entry. */
	private static void menu(FriendInfoActivity card, String entry)
	{
		// rl_search on the card opens its menu popup. The entry is then chosen by its text.
		card.findViewById(R.id.rl_search).performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
	}

	private static boolean menuHas(FriendInfoActivity card, String entry)
	{
		card.findViewById(R.id.rl_search).performClick();
		android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		boolean has = find(p.getContentView(), entry) != null;
		// The popup is dismissed so the next menu call finds a new latest popup.
		p.dismiss();
		return has;
	}

	private static void click(View root, String text)
	{
		View v = find(root, text);
		// A missing entry fails the test with its text as the message.
		assertNotNull(text, v);
		v.performClick();
	}

	/**
	 * Searches depth-first for the first view with the id that is itself VISIBLE. Its ancestors'
	 * visibility is not checked, and it returns null if there is no such view.
	 */
	private static View visible(View v, int id)
	{
		if (v.getId() == id && v.getVisibility() == View.VISIBLE)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View f = visible(((ViewGroup) v).getChildAt(i), id);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Signs out whoever is signed in (settings, exit, confirm), signs in the account and shows the first tab. */
	static void switchTo(String account)
	{
		// Every account in these tests uses the password "secret1".
		AppDriver.switchTo(account, "secret1");
	}
}
