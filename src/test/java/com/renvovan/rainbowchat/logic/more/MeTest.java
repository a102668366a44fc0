/*
 * Robolectric tests of the Me tab (MoreActivity) and the profile screens behind it. The tab shows
 * the nickname and account and opens its sub-screens. Nickname, status, sex and chat-id edits come
 * back to the profile and still show after a new start. An uploaded avatar is served back byte for
 * byte by the server and opens large. QR cards for a user and for a group, scanned by a third
 * account, open the friend card, the group-join screen or the web-login confirm screen. Child
 * screens report their results through the back helper, which hands the finished child's result to
 * its parent. open and scan clear the queue of started intents first, so AppDriver.next picks up
 * the screen opened by that click or that scan.
 */
package com.renvovan.rainbowchat.logic.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.alibaba.fastjson.JSONObject;
import com.mylhyl.zxing.scanner.ScannerView;
import com.mylhyl.zxing.scanner.encode.QREncode;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(AppTestRunner.class)
public class MeTest
{
	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static RosterElementEntity1 me()
	{
		// The signed-in user kept by the IM client manager; SettingsTest expects it to be null
		// after signing out.
		return MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
	}

	/** Clicks the view and starts the screen the app opens for it. */
	static Activity open(Activity a, int id)
	{
		// Empties Robolectric's queue of started intents so only the intent from this click is
		// left in it.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		a.findViewById(id).performClick();
		return AppDriver.next(AppDriver.WAIT_MS);
	}

	/** Waits for the child screen to close and hands its result to the parent, as Android would. */
	static void back(Activity parent, Activity child)
	{
		assertTrue(AppDriver.idleUntil(child::isFinishing, AppDriver.WAIT_MS));
		// The child's own start intent is passed as the key, so the result is matched to the
		// parent's pending request for that intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Resuming the parent lets its resume code run once more, as it would when the child
		// closes.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(parent);
		AppDriver.idleUntil(() -> true, 0);
	}

	/** Another user signs in on this phone: the saved login is forgotten first, as signing out does. */
	static void signInAs(String account)
	{
		PreferencesToolkits.saveDefaultLoginName(RuntimeEnvironment.getApplication(), null);
		assertNotNull(AppDriver.signIn(account, "secret1"));
	}

	@Test
	public void meTabShowsMeAndOpensEachScreen()
	{
		String account = AppDriver.register("me@x.test", "secret1");
		AppDriver.signIn(account, "secret1");
		MoreActivity more = AppDriver.start(MoreActivity.class, new Intent());
		assertEquals(account.substring(0, account.indexOf('@')), text(more, R.id.tv_nickname));
		assertEquals(me().getUserAccount(), text(more, R.id.tv_bros));

		// One tap on the tone row leaves the message tone off and shows the closed hint.
		more.findViewById(R.id.rl_morekg).performClick();
		assertFalse(PreferencesToolkits.isAPPMsgToneOpen(more));
		assertEquals(more.getString(R.string.main_more_msg_tone_closed_hint), ShadowToast.getTextOfLatestToast());

		assertTrue(open(more, R.id.ll_person) instanceof UserActivity);
		assertTrue(open(more, R.id.ll_ewm) instanceof UserQRCodectivity);
		// The More tab's help button opens the settings screen.
		assertTrue(open(more, R.id.main_more_settings_helpBtn) instanceof SettingsActivity);
		assertTrue(open(more, R.id.main_more_settings_aboutBtn) instanceof AboutActivity);
		assertTrue(open(more, R.id.main_more_settings_walletBtn) instanceof walletActivity);
	}

	@Test
	public void profileEditsReachServerAndShowAfterNewStart()
	{
		String account = AppDriver.register("me@x.test", "secret1");
		AppDriver.signIn(account, "secret1");
		MoreActivity more = AppDriver.start(MoreActivity.class, new Intent());
		UserActivity user = (UserActivity) open(more, R.id.ll_person);

		// nickname: an empty one is refused as the screen says
		UserEditActivity edit = (UserEditActivity) open(user, R.id.user_info_nick_nameBtn);
		((EditText) edit.findViewById(R.id.et_user_edit_nickname)).setText("  ");
		edit.findViewById(R.id.user_edit).performClick();
		assertEquals(edit.getString(R.string.user_info_update_nick_name_validate), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		((EditText) edit.findViewById(R.id.et_user_edit_nickname)).setText("Neo");
		edit.findViewById(R.id.user_edit).performClick();
		back(user, edit);
		assertEquals("Neo", text(user, R.id.user_info_name_text));

		edit = (UserEditActivity) open(user, R.id.user_info_what_s_up_btn);
		((EditText) edit.findViewById(R.id.et_user_edit_ramark)).setText("Follow the rabbit");
		edit.findViewById(R.id.user_edit).performClick();
		back(user, edit);
		assertEquals("Follow the rabbit", text(user, R.id.user_info_update_whatsup_text));

		UserSexActivity sex = (UserSexActivity) open(user, R.id.user_info_sexBtn);
		sex.findViewById(R.id.rl_nv).performClick();
		sex.findViewById(R.id.tv_baocun).performClick();
		back(user, sex);
		assertEquals(user.getString(R.string.user_info_sex_female), text(user, R.id.user_info_sex_text));

		// A fresh id each run, e.g. a nanoTime ending in 123456789 gives "neo56789"; it has at
		// most five digits after "neo".
		String chatId = "neo" + (System.nanoTime() % 100000);
		UserIdEditActivity id = (UserIdEditActivity) open(user, R.id.user_info_heliao_nameBtn);
		((EditText) id.findViewById(R.id.chat_id_edit)).setText(chatId);
		id.findViewById(R.id.user_info_save_chat_id_btn).performClick();
		back(user, id);
		assertEquals(chatId, text(user, R.id.user_info_uid_text));

		// a new start: the saved login opens the portal; the Me tab and the profile show what the server holds
		assertNotNull(AppDriver.launch(com.renvovan.rainbowchat.logic.launch.PortalActivity.class));
		more = AppDriver.start(MoreActivity.class, new Intent());
		assertEquals("Neo", text(more, R.id.tv_nickname));
		UserActivity again = (UserActivity) open(more, R.id.ll_person);
		// The profile fills these fields from the server after it opens, so the test waits for
		// both of them.
		assertTrue(AppDriver.idleUntil(() -> chatId.equals(text(again, R.id.user_info_uid_text))
				&& "Follow the rabbit".equals(text(again, R.id.user_info_update_whatsup_text)), AppDriver.WAIT_MS));
		assertEquals("Neo", text(again, R.id.user_info_name_text));
		assertEquals(again.getString(R.string.user_info_sex_female), text(again, R.id.user_info_sex_text));
		// Choosing the female row is stored as sex value 2.
		assertEquals(2, me().getUserSex());
		// a nickname edit leaves the phone's country code alone (this account has no phone)
		assertEquals("", me().getUserPhoneCode());
	}
	@Test
	public void avatarIsUploadedServedBackAndShownLarge() throws Exception
	{
		String account = AppDriver.register("me@x.test", "secret1");
		AppDriver.signIn(account, "secret1");
		MoreActivity more = AppDriver.start(MoreActivity.class, new Intent());
		UserActivity user = (UserActivity) open(more, R.id.ll_person);

		// a tap on the avatar offers camera or album: pick a picture from the album
		user.findViewById(R.id.main_more_settings_avatarView).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(user.getCacheDir(), "picked.png");
		// A 64 by 48 picture with one red pixel is written as a PNG into the cache folder and
		// returned as the album's result through a file URI.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 4, 0xff0000);
		ImageIO.write(img, "png", picture);
		shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		String done = user.getString(R.string.user_info_avatar_upload_sucess);
		// The upload runs in the background, so the test waits for its success toast.
		assertTrue(AppDriver.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), AppDriver.WAIT_MS));

		// the server now serves my avatar (asked for with the token header, as Glide asks) as it was cached here
		String face = me().getUserFaceUrl();
		// The cached avatar file is named after the face URL value, so that value is a file name.
		File cached = AvatarHelper.getUserCachedAvatar(user, me().getId(), 1);
		assertEquals(face, cached.getName());
		HttpURLConnection c = (HttpURLConnection) new URL(AvatarHelper.getUserAvatarDownloadURLGlide(user, me().getId(), face)).openConnection();
		c.setRequestProperty("authorization", MyApplication.AVATAR_TOKEN);
		// Asked with the avatar token in the authorization header, the download URL answers 200.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream())
		{
			// The served bytes must equal the locally cached file exactly.
			assertArrayEquals(Files.readAllBytes(cached.toPath()), readAll(in));
		}

		// the Me tab's avatar opens it large
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		more.findViewById(R.id.main_more_settings_avatarView).performClick();
		Activity large = AppDriver.next(AppDriver.WAIT_MS);
		assertTrue(large instanceof com.selsatec.android.widget.ImageViewActivity);
		// The large viewer is told to save into the same folder that holds the cached avatar.
		assertEquals(cached.getParent(), large.getIntent().getStringExtra("__saveDir__"));
	}

	static byte[] readAll(InputStream in) throws java.io.IOException
	{
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads 8192-byte chunks until read returns -1 at the end of the stream, appending each
		// chunk to the buffer.
		for (int n; (n = in.read(buf)) > 0; )
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	static Bitmap card(Activity qr)
	{
		ImageView v = qr.findViewById(R.id.iv_userqrcode);
		// The QR image is drawn after the screen opens, so the test waits until the view holds a
		// bitmap drawable.
		assertTrue(AppDriver.idleUntil(() -> v.getDrawable() instanceof BitmapDrawable, AppDriver.WAIT_MS));
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/** Opens the scanner and holds the code in front of its camera: the frame shows its dark modules dark on a white screen. */
	static Activity scan(Bitmap code)
	{
		// Pads the code with a 40-pixel white border; for example, a 300 by 300 code becomes a 380
		// by 380 frame.
		int w = code.getWidth(), h = code.getHeight(), pad = 40;
		int[] px = new int[w * h], frame = new int[(w + 2 * pad) * (h + 2 * pad)];
		code.getPixels(px, 0, w, 0, 0, w, h);
		java.util.Arrays.fill(frame, 0xffffffff);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				frame[(y + pad) * (w + 2 * pad) + pad + x] = px[y * w + x] == 0xffffffff ? 0xffffffff : 0xff000000;
		Bitmap seen = Bitmap.createBitmap(frame, w + 2 * pad, h + 2 * pad, Bitmap.Config.ARGB_8888);
		QRCodeActivity qr = AppDriver.start(QRCodeActivity.class, new Intent());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// decodeFrame must report a decoded code, and the queue was cleared just before so next
		// returns the screen that the decode opened.
		assertTrue(((ScannerView) qr.findViewById(R.id.scanner_view)).decodeFrame(seen));
		return AppDriver.next(AppDriver.WAIT_MS);
	}

	@Test
	public void qrCardsScannedOpenTheCardTheGroupOrTheWebLogin()
	{
		String a = AppDriver.register("qa@x.test", "secret1"), b = AppDriver.register("qb@x.test", "secret1");
		String c = AppDriver.register("qc@x.test", "secret1");
		// B makes a group with A
		signInAs(b);
		// Signing in as each user is how the test learns the user ids, and it ends signed in as B,
		// who creates the group.
		String bId = me().getId();
		signInAs(a);
		String aId = me().getId();
		signInAs(b);
		GroupInfo.MembersDTO m = new GroupInfo.MembersDTO();
		m.setUserId(aId);
		// The group is created with a direct call to the server as B, holding one member, A, and
		// named "Rabbits".
		String reply = HttpRestHelper.submitCreateGroupToServer(bId, "0", new ArrayList<>(Collections.singletonList(m)), "Rabbits").getReturnValue().toString();
		// The new group's id is read from data.id in the server's JSON reply.
		String gid = JSONObject.parseObject(reply).getJSONObject("data").getString("id");

		// A shows the card from the Me tab, and the group's card
		signInAs(a);
		MoreActivity more = AppDriver.start(MoreActivity.class, new Intent());
		Activity mine = open(more, R.id.ll_ewm);
		assertEquals(me().getUserNickname(), text(mine, R.id.tv_username));
		Bitmap myCard = card(mine);
		// The group card uses the same QR screen as the personal card, selected by the "gid"
		// extra.
		UserQRCodectivity group = AppDriver.start(UserQRCodectivity.class, new Intent().putExtra("gid", gid));
		assertEquals("Rabbits", text(group, R.id.tv_username));
		Bitmap groupCard = card(group);

		// C scans them
		signInAs(c);
		Activity friend = scan(myCard);
		assertTrue(friend instanceof com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity);
		// The friend card must show A's nickname, which is the part of A's e-mail before '@'.
		assertTrue(AppDriver.screen(friend), AppDriver.screen(friend).contains(a.substring(0, a.indexOf('@'))));

		Activity join = scan(groupCard);
		assertTrue(join instanceof com.renvovan.rainbowchat.logic.sns_group.GroupJoinQRcodeActivity);
		// The group name is loaded after the join screen opens, so the test waits for it.
		assertTrue(AppDriver.idleUntil(() -> "Rabbits".equals(text(join, R.id.tv_group_name)), AppDriver.WAIT_MS));
		join.findViewById(R.id.btn_join).performClick();
		assertTrue(AppDriver.idleUntil(join::isFinishing, AppDriver.WAIT_MS));
		// Joining sends a request and shows the sent toast rather than adding C to the group at
		// once.
		assertEquals(join.getString(R.string.group_join_sent), ShadowToast.getTextOfLatestToast());

		// This UUID keeps its dashes; the test expects it to open the web sign-in confirm screen
		// all the same.
		String uuid = java.util.UUID.randomUUID().toString();
		Bitmap web = new QREncode.Builder(more).setContents(uuid).setSize(300).build().encodeAsBitmap();
		Activity login = scan(web);
		assertTrue(login instanceof com.renvovan.rainbowchat.logic.launch.CodeScanningLoginActivity);
		login.findViewById(R.id.bt_code_scan_login).performClick();
		assertTrue(AppDriver.idleUntil(login::isFinishing, AppDriver.WAIT_MS));
	}
}
