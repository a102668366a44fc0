/*
 * Runs media messages between two friends end to end. friends() registers two accounts and links
 * them through REST calls. Most tests send from A's chat, poll FriendChattingActivity's static
 * message list until the message settles, then switch to B and open the chat back to A. B's side
 * is checked by tapping the row and watching the screen, file or player that follows, or by
 * fetching the server URL the app's helpers build. Robolectric shadows replace device parts:
 * Microphone writes a small AMR file on stop, and tests supply camera files, picker results,
 * frames and media info themselves.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.selsatec.android.widget.ImageViewActivity;
import com.selsatec.framework.dto.DataFromClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Photos, voice, files and short videos sent in a 1:1 chat and opened by the other account. */
@RunWith(AppTestRunner.class)
@Config(shadows = MediaTest.Microphone.class)
public class MediaTest
{
	/** The device's microphone: a recording leaves a small AMR file where the app asked for it. */
	@Implements(android.media.MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder
	{
		/**
		 * After the shadow's own stop, writes the AMR header and 320 zero bytes to the output path
		 * the app set, so an upload has a non-empty file whose header the voice tests read back
		 * from the server.
		 */
		@Implementation
		protected void stop()
		{
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath()))
			{
				out.write("#!AMR\n".getBytes());
				out.write(new byte[320]);
			}
			catch (java.io.IOException e)
			{
				// stop() declares no checked exception, so a write failure is rethrown unchecked
				// and fails the test.
				throw new RuntimeException(e);
			}
		}
	}

	static final String PW = "secret1";

	/** Two new accounts made friends through the app's REST calls; returns {accountA, uidA, accountB, uidB} with A signed in. */
	static String[] friends()
	{
		String a = AppDriver.register("ma@x.test", PW), b = AppDriver.register("mb@x.test", PW);
		// B is signed in first only to read B's user id, which A's request must name.
		switchTo(b);
		String bId = me();
		switchTo(a);
		String aId = me();
		// A asks to befriend B; rest() fails the test unless the reply's code is 200.
		rest("/swim-user-friend-apply/add", "{\"toUid\":\"" + bId + "\",\"description\":\"hi\"}");
		switchTo(b);
		// B answers A's request with status 1; A is signed back in so callers start on A's side.
		rest("/swim-user-friend-apply/handle", "{\"fromUid\":\"" + aId + "\",\"status\":1}");
		switchTo(a);
		return new String[]{a, aId, b, bId};
	}

	/** Signs out whoever is signed in (settings, exit, confirm) and signs in the account. */
	static void switchTo(String account)
	{
		AppDriver.switchTo(account, PW);
	}

	/**
	 * User id of whoever is signed in, used as the uid in REST bodies and chat intents.
	 */
	static String me()
	{
		return MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserId();
	}

	static void rest(String path, String json)
	{
		// Sends the JSON as new data to the path with the default HTTP service and reads the
		// reply's return value.
		Object r = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
				.sendObjToServer(DataFromClient.n().setNewData(json), true, 0, path, true).getReturnValue();
		// The raw reply is the failure message, so a rejected call shows the server's answer.
		assertEquals(r + "", 200, JSONObject.parseObject(r.toString()).getIntValue("code"));
	}

	/**
	 * Controller of the one chat activity kept alive; static so chat() can tear the previous one
	 * down.
	 */
	static org.robolectric.android.controller.ActivityController<FriendChattingActivity> open;

	@org.junit.Before
	public void setUp()
	{
		// Cleared before each test so chat() does not pause and destroy a controller left by an
		// earlier test.
		open = null;
	}

	/** Opens the chat with the friend; the chat open before is left (back). */
	static FriendChattingActivity chat(String withUid)
	{
		// The previous chat goes through pause, stop and destroy, as leaving it would, before the
		// next is built.
		if (open != null)
			open.pause().stop().destroy();
		// setup() takes the new activity through create, start and resume, so it is ready for
		// clicks; the intent names only the friend's uid.
		open = org.robolectric.Robolectric.buildActivity(FriendChattingActivity.class,
				IntentFactory.createChatIntent(RuntimeEnvironment.getApplication(), withUid, null, null)).setup();
		return open.get();
	}

	static List<Message> messages()
	{
		// A static field of FriendChattingActivity, so it holds the messages of whichever chat was
		// set up last; that is why tests call chat() after switching accounts.
		return FriendChattingActivity.chattingDatas.getDataList();
	}

	static Message last(int msgType)
	{
		List<Message> l = messages();
		// Walks from the end so the newest message of the type wins; null means none yet, which
		// lets idleUntil keep polling.
		for (int i = l.size() - 1; i >= 0; i--)
			if (l.get(i).getMsgType() == msgType)
				return l.get(i);
		return null;
	}

	/** Taps the bubble of the message on the chat's list. */
	static void tap(FriendChattingActivity chat, Message m)
	{
		ListView lv = chat.findViewById(R.id.chatting_list_view_listView);
		// Without measure and layout the ListView has no child rows; the fixed 1080 by 5000 frame
		// lets rows be laid out.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 5000);
		// Adapter position is message index plus header views; the child index subtracts the first
		// visible position, e.g. index 3 with 1 header and first visible 0 gives child 4.
		int pos = messages().indexOf(m) + lv.getHeaderViewsCount();
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		// The click goes to the bubble's main layout inside the row.
		row.findViewById(R.id.mv_chatcontent_main_layout).performClick();
	}

	static void clickText(ViewGroup root, String text)
	{
		for (int i = 0; i < root.getChildCount(); i++)
		{
			View v = root.getChildAt(i);
			// getText() gives a CharSequence, so contentEquals compares it to the label character
			// by character.
			if (v instanceof Button && text.contentEquals(((Button) v).getText()))
			{
				v.performClick();
				return;
			}
			// Searches depth first through nested groups.
			if (v instanceof ViewGroup)
				clickText((ViewGroup) v, text);
		}
	}

	@Test
	public void photoFromCameraIsUploadedAndFriendOpensIt() throws Exception
	{
		String[] f = friends();
		FriendChattingActivity chat = chat(f[3]);
		chat.findViewById(R.id.chatting_list_view_sendImgBtn).performClick();
		// The image button's dialog lists sources; item 0 starts the camera intent checked below.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its photo where the app asked
		Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		// The photo goes into camera_temp.jpg in the send-picture dir before RESULT_OK is
		// delivered with null data, so the file is there when the app handles the result.
		try (FileOutputStream out = new FileOutputStream(SendImageHelper.getSendPicSavedDirHasSlash(chat) + "camera_temp.jpg"))
		{
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// AppDriver.next waits for the preview screen the result starts; its OK button is found by
		// label.
		PreviewAndSendActivity preview = (PreviewAndSendActivity) AppDriver.next(AppDriver.WAIT_MS);
		clickText((ViewGroup) preview.getWindow().getDecorView(), preview.getString(R.string.general_ok));
		assertTrue(AppDriver.idleUntil(() -> last(1) != null, AppDriver.WAIT_MS));
		Message sent = last(1);
		// The message object is polled until secondary status 3 and send status 1 both hold.
		assertTrue(AppDriver.idleUntil(() -> sent.getSendStatusSecondary() == 3 && sent.getSendStatus() == 1, AppDriver.WAIT_MS));
		// The message text is the file name, used to find the local copy and to match B's message.
		String name = sent.getText();

		// B's phone has no copy of the file: it downloads it when the photo is opened
		new File(SendImageHelper.getSendPicSavedDirHasSlash(chat) + name).delete();
		switchTo(f[2]);
		// Destroys A's chat and opens B's chat with A, whose list must come to hold a photo
		// message with the same name.
		FriendChattingActivity bChat = chat(f[1]);
		assertTrue(AppDriver.idleUntil(() -> last(1) != null && name.equals(last(1).getText()), AppDriver.WAIT_MS));
		tap(bChat, last(1));
		ImageViewActivity view = (ImageViewActivity) AppDriver.next(AppDriver.WAIT_MS);
		// Polls for a non-empty file under the viewer's picture dir, i.e. a finished download.
		assertTrue(AppDriver.idleUntil(() -> new File(SendImageHelper.getSendPicSavedDirHasSlash(view) + name).length() > 0, AppDriver.WAIT_MS));
	}


	static android.widget.TextView durationView(Activity a)
	{
		return a.findViewById(R.id.chatting_list_view_record_frame_viewDuration);
	}

	@Test
	public void voiceIsRecordedUploadedAndFriendPlaysIt() throws Exception
	{
		String[] f = friends();
		FriendChattingActivity chat = chat(f[3]);
		// the user allows the microphone
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		// a recording under a second is refused, by the rule the recorder screen applies (its clock here is Robolectric's)
		File tooShort = File.createTempFile("temp_", ".amr");
		// An empty temp file and a duration of 999 are passed straight to beforeSend with the
		// helper's minimum; it must return false and show the voice-is-small toast.
		assertFalse(com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor.beforeSend(chat, tooShort.getPath(), 999, SendVoiceHelper.MIN_DURATION_FOR_SEND, null));
		assertEquals(chat.getString(R.string.chat_sendvoice_voice_is_small), ShadowToast.getTextOfLatestToast());

		// the phone keeps India's time (UTC+5:30): the recording's length reads the same
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// The default zone is set for the whole JVM and restored right after the duration check,
		// before sending.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
		chat.findViewById(R.id.chatting_list_view_voiceRecordBtn).performClick();
		Activity rec2 = AppDriver.next(AppDriver.WAIT_MS);
		// The recorder screen's duration label must reach 00:02 on the Robolectric clock.
		assertTrue(AppDriver.idleUntil(() -> "00:02".contentEquals(durationView(rec2).getText()), AppDriver.WAIT_MS));
		java.util.TimeZone.setDefault(zone);
		rec2.findViewById(R.id.chatting_list_view_record_frame_llSend).performClick();
		assertTrue(AppDriver.idleUntil(() -> last(2) != null, AppDriver.WAIT_MS));
		Message sent = last(2);
		assertTrue(AppDriver.idleUntil(() -> sent.getSendStatusSecondary() == 3 && sent.getSendStatus() == 1, AppDriver.WAIT_MS));
		String name = sent.getText();
		// Removing A's local voice file leaves the server copy as the only source for playback.
		new File(SendVoiceHelper.getSendVoiceSavedDirHasSlash(chat) + name).delete();

		switchTo(f[2]);
		FriendChattingActivity bChat = chat(f[1]);
		assertTrue(AppDriver.idleUntil(() -> last(2) != null && name.equals(last(2).getText()), AppDriver.WAIT_MS));
		// the device's speaker plays whatever it is given
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Captures the shadow of the player the app creates when the bubble is tapped.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		tap(bChat, last(2));
		assertTrue(AppDriver.idleUntil(() -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED, AppDriver.WAIT_MS));
		// it streams the voice from the server, which holds what A recorded
		String url = null;
		// Tries the helper's URL with both values of its third flag and keeps the one equal to the
		// player's data source; url stays null if neither matches.
		for (boolean dump : new boolean[]{true, false})
			if (player[0].getDataSource().equals(org.robolectric.shadows.util.DataSource.toDataSource(SendVoiceHelper.getVoiceDownloadURL(bChat, name, dump))))
				url = SendVoiceHelper.getVoiceDownloadURL(bChat, name, dump);
		assertNotNull(url);
		// Finding the AMR header in the fetched bytes shows the server holds what the Microphone
		// shadow wrote on A's side.
		try (java.io.InputStream in = new java.net.URL(url).openStream())
		{
			assertTrue(new String(in.readAllBytes()).startsWith("#!AMR"));
		}
	}

	/** Taps the function of the chat's "+" panel at the given index. */
	static void more(Activity chat, int index)
	{
		// A one-element array lets the recursive find hand back the grid.
		android.widget.GridView[] grid = new android.widget.GridView[1];
		find(chat.getWindow().getDecorView(), grid);
		// Position and id are both the index.
		grid[0].performItemClick(null, index, index);
	}

	static void find(View v, android.widget.GridView[] into)
	{
		// A GridView is kept without looking inside it; a later grid in the depth-first walk
		// overwrites an earlier one, so the last one found is used.
		if (v instanceof android.widget.GridView)
			into[0] = (android.widget.GridView) v;
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), into);
	}

	@Test
	public void fileIsUploadedInPartsAndFriendDownloadsIt() throws Exception
	{
		String[] f = friends();
		FriendChattingActivity chat = chat(f[3]);
		// Function 5 of the panel starts the file chooser for a result.
		more(chat, 5);
		Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
		// the user picks a file of their own
		File doc = new File(chat.getFilesDir(), "notes.txt");
		// 300 KiB of 'x' bytes; the same array is compared with B's downloaded file at the end.
		byte[] content = new byte[300 * 1024];
		java.util.Arrays.fill(content, (byte) 'x');
		java.nio.file.Files.write(doc.toPath(), content);
		// The chooser answers with a list of absolute paths in the "paths" extra, here one file.
		shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("paths", new java.util.ArrayList<>(java.util.Collections.singletonList(doc.getAbsolutePath()))));
		assertTrue(AppDriver.idleUntil(() -> last(5) != null, AppDriver.WAIT_MS));
		Message sent = last(5);
		// Only send status 1 is awaited here, while the photo and voice tests also wait for
		// secondary status 3.
		assertTrue(AppDriver.idleUntil(() -> sent.getSendStatus() == 1, AppDriver.WAIT_MS));

		switchTo(f[2]);
		FriendChattingActivity bChat = chat(f[1]);
		assertTrue(AppDriver.idleUntil(() -> last(5) != null, AppDriver.WAIT_MS));
		tap(bChat, last(5));
		Activity viewer = AppDriver.next(AppDriver.WAIT_MS);
		// Tapping a file message must open the big-file viewer.
		assertEquals(com.renvovan.rainbowchat.logic.chat_root.sendfile.BigFileViewerActivity.class, viewer.getClass());
		android.widget.TextView tv = viewer.findViewById(R.id.tv_content);
		assertTrue(AppDriver.idleUntil(() -> tv.getText().toString().contains("notes.txt"), AppDriver.WAIT_MS));
		// Everything after the first newline of the viewer's text is taken as the downloaded
		// file's path.
		File got = new File(tv.getText().toString().substring(tv.getText().toString().indexOf('\n') + 1));
		assertTrue(java.util.Arrays.equals(content, java.nio.file.Files.readAllBytes(got.toPath())));
	}

	@Test
	public void shortVideoIsUploadedWithThumbnailAndFriendPlaysIt() throws Exception
	{
		String[] f = friends();
		FriendChattingActivity chat = chat(f[3]);
		// Camera and microphone are both granted before the recorder is requested.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
		more(chat, 6);
		// Function 6 shows a popup; its rl_male view starts the short-video recorder for a result.
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.rl_male).performClick();
		Intent recorder = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(com.selsatec.android.shortvideo.ShortVideoRecordActivity.class.getName(), recorder.getComponent().getClassName());
		// the camera records a short video where the recorder saves it; its first frame is a picture
		File video = new File(recorder.getStringExtra("__saveDir__"), "rec.mp4");
		video.getParentFile().mkdirs();
		byte[] content = new byte[200 * 1024];
		// Seeded random bytes give the same 200 KiB every run, so the MD5 in the renamed path is
		// stable.
		new java.util.Random(6).nextBytes(content);
		java.nio.file.Files.write(video.toPath(), content);
		Bitmap frame = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		// the app renames a recorded video to <duration>_<md5>.mp4 before it reads the frame
		String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(content)));
		// The frame is registered at time 0 for the save dir string joined with "3000_", the MD5
		// and ".mp4"; 3000 matches the duration extra given below.
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(recorder.getStringExtra("__saveDir__") + "3000_" + md5 + ".mp4", 0, frame);
		shadowOf(chat).receiveResult(recorder, Activity.RESULT_OK,
				new Intent().putExtra("path", video.getAbsolutePath()).putExtra("duration", 3000L).putExtra("reachedMaxRecordTime", false));
		// The positive button of the dialog the result opens confirms the send.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.idleUntil(() -> last(6) != null, AppDriver.WAIT_MS));
		Message sent = last(6);
		assertTrue(AppDriver.idleUntil(() -> sent.getSendStatusSecondary() == 3 && sent.getSendStatus() == 1, AppDriver.WAIT_MS));
		// The video message's text is FileMeta JSON carrying file name, path and MD5.
		com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta fm = com.alibaba.fastjson.JSON.parseObject(sent.getText(), com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta.class);
		String name = fm.getFileName();
		// A's local video is removed, so the file B's player uses must have been downloaded.
		new File(fm.getFilePath()).delete();

		switchTo(f[2]);
		FriendChattingActivity bChat = chat(f[1]);
		assertTrue(AppDriver.idleUntil(() -> last(6) != null, AppDriver.WAIT_MS));
		// the thumbnail A's phone made is on the server
		String thumb = com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper.getShortVideoThumbDownloadURL(bChat, name, fm.getFileMd5());
		try (java.io.InputStream in = new java.net.URL(thumb).openStream())
		{
			assertNotNull(android.graphics.BitmapFactory.decodeStream(in));
		}
		// the device reads the size of the video it downloads
		String local = com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash(bChat) + name;
		// Width and height are registered for the path B's download is saved to, where the player
		// screen reads them.
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(local, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(local, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		// 3000 ms media info for any source, so the player can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		tap(bChat, last(6));
		Activity screen = AppDriver.next(AppDriver.WAIT_MS);
		assertEquals(com.selsatec.android.shortvideo.ShortVideoPlayerActivity.class, screen.getClass());
		// it downloads A's video and plays the downloaded file
		assertTrue(AppDriver.idleUntil(() -> player[0] != null && player[0].getDataSource() != null, AppDriver.WAIT_MS));
		// The player's source must be the local path, and the file there must equal A's bytes.
		assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(local), player[0].getDataSource());
		assertTrue(java.util.Arrays.equals(content, java.nio.file.Files.readAllBytes(new File(local).toPath())));
	}

	@Test
	public void shortVideoWithoutFirstFrameStillReachesFriend() throws Exception
	{
		String[] f = friends();
		FriendChattingActivity chat = chat(f[3]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
		more(chat, 6);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_male).performClick();
		Intent recorder = shadowOf(chat).getNextStartedActivityForResult().intent;
		// the device cannot read a frame of this video, so it has no preview picture
		File video = new File(recorder.getStringExtra("__saveDir__"), "rec.mp4");
		video.getParentFile().mkdirs();
		// No frame is registered for this video's path, so the retriever yields no picture; the
		// file is 100 KiB of zeros.
		java.nio.file.Files.write(video.toPath(), new byte[100 * 1024]);
		shadowOf(chat).receiveResult(recorder, Activity.RESULT_OK,
				new Intent().putExtra("path", video.getAbsolutePath()).putExtra("duration", 2000L).putExtra("reachedMaxRecordTime", false));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.idleUntil(() -> last(6) != null, AppDriver.WAIT_MS));
		Message sent = last(6);
		// the video is uploaded and its message goes out to the friend
		assertTrue(AppDriver.idleUntil(() -> sent.getSendStatusSecondary() == 3 && sent.getSendStatus() == 1, AppDriver.WAIT_MS));
	}

	/** Visible texts of the message's row on the chat's list. */
	static String row(FriendChattingActivity chat, Message m)
	{
		ListView lv = chat.findViewById(R.id.chatting_list_view_listView);
		// Same layout step as tap, so the row exists as a child view.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 5000);
		StringBuilder sb = new StringBuilder();
		// Child index is message index plus header views minus the first visible position.
		texts(lv.getChildAt(messages().indexOf(m) + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()), sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb)
	{
		// A view that is not VISIBLE is skipped with its whole subtree, so only texts a user could
		// see are gathered.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Any TextView subclass, such as a Button, adds its text and a newline.
		if (v instanceof android.widget.TextView)
			sb.append(((android.widget.TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	@Test
	public void receivedLocationShows() throws Exception
	{
		String[] f = friends();
		FriendChattingActivity chat = chat(f[3]);
		// the location picker's result (nothing in the app starts the picker)
		com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta lm = new com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta();
		lm.setLocationTitle("Harbour Cafe");
		lm.setLocationContent("12 Quay Street");
		lm.setLongitude(151.2);
		lm.setLatitude(-33.8);
		// Polls the private field friendRee by reflection until it is non-null; the result is
		// delivered only after that.
		assertTrue(AppDriver.idleUntil(() -> { try { java.lang.reflect.Field fr = FriendChattingActivity.class.getDeclaredField("friendRee"); fr.setAccessible(true); return fr.get(chat) != null; } catch (ReflectiveOperationException e) { throw new RuntimeException(e); } }, AppDriver.WAIT_MS));
		// The result goes to onActivityResult directly, with request code 1012 and the
		// LocationMeta under "selected_location".
		chat.onActivityResult(1012, Activity.RESULT_OK, new Intent().putExtra("selected_location", lm));
		// A's location message of type 8 must reach send status 1.
		assertTrue(AppDriver.idleUntil(() -> last(8) != null && last(8).getSendStatus() == 1, AppDriver.WAIT_MS));

		switchTo(f[2]);
		FriendChattingActivity bChat = chat(f[1]);
		assertTrue(AppDriver.idleUntil(() -> last(8) != null, AppDriver.WAIT_MS));
		// B's row is rendered; its visible texts must show the place's title and street.
		String shown = row(bChat, last(8));
		assertTrue(shown, shown.contains("Harbour Cafe") && shown.contains("12 Quay Street"));
	}

	@Test
	public void photoPickedFromGalleryIsUploaded() throws Exception
	{
		String[] f = friends();
		FriendChattingActivity chat = chat(f[3]);
		more(chat, 0);
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// the gallery hands back a photo of the user's as a content Uri
		android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/7");
		Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.GREEN);
		java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		// Registers the 16 by 16 green JPEG as the stream the resolver opens for that Uri.
		shadowOf(chat.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpg.toByteArray()));
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		PreviewAndSendActivity preview = (PreviewAndSendActivity) AppDriver.next(AppDriver.WAIT_MS);
		clickText((ViewGroup) preview.getWindow().getDecorView(), preview.getString(R.string.general_ok));
		assertTrue(AppDriver.idleUntil(() -> last(1) != null, AppDriver.WAIT_MS));
		Message sent = last(1);
		assertTrue(AppDriver.idleUntil(() -> sent.getSendStatusSecondary() == 3 && sent.getSendStatus() == 1, AppDriver.WAIT_MS));
		// the server holds the photo under the name the message carries
		try (java.io.InputStream in = new java.net.URL(SendImageHelper.getImageDownloadURL(chat, sent.getText(), false)).openStream())
		{
			assertNotNull(android.graphics.BitmapFactory.decodeStream(in));
		}
	}

	@Test
	public void voiceSentToManyFriendsAtOnce() throws Exception
	{
		String[] f = friends();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		// the recorder as the group-send picker starts it for the friends ticked there
		com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity1.grouporfriend = 1;
		// The extras give an empty friendUid, the friend-chat usage and type 0, with B's uid as
		// the only entry of select_list.
		Activity rec = AppDriver.start(com.renvovan.rainbowchat.soundrecording.SoundActivity1.class, new Intent().putExtra("friendUid", "")
				.putExtra("usedFor", com.renvovan.rainbowchat.Const.CHAT_TYPE_FREIDN$CHAT).putExtra("type", 0)
				.putStringArrayListExtra("select_list", new java.util.ArrayList<>(java.util.Collections.singletonList(f[3]))));
		assertTrue(AppDriver.idleUntil(() -> "00:02".contentEquals(durationView(rec).getText()), AppDriver.WAIT_MS));
		rec.findViewById(R.id.chatting_list_view_record_frame_llSend).performClick();
		// Sending ends the recorder: the test waits for it to finish, then checks the group-send
		// success toast and a RESULT_OK result.
		assertTrue(AppDriver.idleUntil(() -> rec.isFinishing(), AppDriver.WAIT_MS));
		assertTrue(ShadowToast.showedToast(rec.getString(R.string.group_send_success)));
		assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());

		switchTo(f[2]);
		// Opening B's chat with A refills the static message list, so last(2) reads B's copy of
		// the voice.
		chat(f[1]);
		assertTrue(AppDriver.idleUntil(() -> last(2) != null, AppDriver.WAIT_MS));
		// open.get() is the chat just built by chat(); the voice name from B's message must lead
		// to a server file starting with the AMR header.
		try (java.io.InputStream in = new java.net.URL(SendVoiceHelper.getVoiceDownloadURL(open.get(), last(2).getText(), false)).openStream())
		{
			assertTrue(new String(in.readAllBytes()).startsWith("#!AMR"));
		}
	}
}
