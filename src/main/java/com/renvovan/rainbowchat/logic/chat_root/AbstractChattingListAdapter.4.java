package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.bean.RedPacketDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.packetDetails;
import com.renvovan.rainbowchat.logic.chat_root.impl.VoicePlayerWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.secret_chat.SecretChatActivity;
import com.renvovan.rainbowchat.logic.wallet.RedPacketFailDialog;
import com.renvovan.rainbowchat.logic.wallet.openRedPacketDialog;
import com.renvovan.rainbowchat.logic.wallet.redPacketDetailsActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePal;

/**
 * Base list adapter for chat messages. Its ContentOnClickListener handles a click on a message
 * bubble according to the message type: images, voice, files, short videos, contact cards and red
 * packets.
 */
public abstract class AbstractChattingListAdapter extends AListAdapter2<Message> {

	/**
	 * Holds the last voice message clicked, including clicks that were refused because a call is
	 * connected.
	 */
	private Message voiceentity = null;
	/**
	 * Group id used for the role lookup on contact-card clicks and passed on to QueryFriendInfo.
	 * It stays null until assigned.
	 */
	protected String groupUID = null;
	/**
	 * Must be set before any voice message is clicked; the voice branch calls it directly.
	 */
	private VoicePlayerWrapper voicePlayerWrapper = null;
	/**
	 * The listener class below declares its own needDump, which hides this field inside that
	 * class.
	 */
	private boolean needDump = true;

	/**
	 * Starts at 0, and the only assignment here sets it to 1 on a contact-card click whose group
	 * role is "OWNER" or "MANAGER". The red-packet branches compare it with 2 to choose their
	 * requests and the state strings they store.
	 */
	private int leixing;
	// 最小的双击间隔时间，快于这个时间的就关掉，不执行功能
	private final static long MIN_DOUBLE_CLICK_INTERVAL_TIME = 1500;

	/**
	 * Per-item click handler. It drops clicks that arrive within MIN_DOUBLE_CLICK_INTERVAL_TIME of
	 * the last accepted one, then acts on the message at position.
	 */
	private class ContentOnClickListener implements View.OnClickListener {

		/** 当前消息（用户的消息列表对象）的索引位置 */
		private int position = 0;
		/**
		 * Each listener instance keeps its own timestamp, so the 1500 ms guard applies per
		 * instance, not across the whole list.
		 */
		private long lastClickTime = 0;
		/**
		 * This field hides the adapter's needDump inside this class. playVoice and the image
		 * download URL helpers below receive this one.
		 */
		private boolean needDump = true;

		@Override
		public void onClick(View v) {
			// Clicks are accepted only when more than MIN_DOUBLE_CLICK_INTERVAL_TIME (1500 ms) has
			// passed since the last accepted click. For example, after an accepted click at 10,000
			// ms, a click at 11,200 ms (gap 1,200) is dropped and one at 11,600 ms (gap 1,600) is
			// accepted. lastClickTime starts at 0, so the first click always passes.
			long currentClickTime = Calendar.getInstance().getTimeInMillis();
			if ((currentClickTime - lastClickTime) > MIN_DOUBLE_CLICK_INTERVAL_TIME) {
				// The timestamp moves only on an accepted click, and it moves before the position
				// check. A click on an out-of-range position therefore still starts a new 1500 ms
				// quiet period.
				lastClickTime = currentClickTime;

				// position must lie in 0..listData.size()-1; any other value makes the click do
				// nothing.
				if (position >= 0 && position < listData.size()) {
					// Every callback below holds on to this same entity object. State written long
					// after the click, from worker threads or dialog buttons, lands on this object
					// even if the list has changed since.
					Message entity = getItem(position);

					boolean isSender = entity.isOutgoing();
					// Types 1 and 3 go to the image viewer at the end. Types 2, 4, 5, 6 and 7 are
					// handled in the block below, and any other type does nothing.
					int msgType = entity.getMsgType();
					// 图片消息的备注
					String remarks = null;

					// ** 类型1和3打开图片查看，其余类型在此分别处理
					if (msgType != 1 && entity.getMsgType() != 3) {
						// ** 语音消息
						if (entity.getMsgType() == 2) {
							voiceentity = entity;
							CallSession CallSession = SkyEngineKit.Instance().getCurrentSession();
							// Voice playback is refused while the current call session reports
							// "onConnected". The toast text differs for audio-only and video
							// calls. Any other status, or no session at all, goes on to playback.
							if (CallSession != null && CallSession.getConnectionstatus().equals("onConnected")) {
								if (CallSession.isAudioOnly())
									Toast.makeText(context, context.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(context, context.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
							} else {
								// A click on the item that is already playing stops it, so
								// repeated clicks toggle playback.
								if(voicePlayerWrapper.isEntityVoicePlaying(entity))
								{
									voicePlayerWrapper.stopVoice();
								}
								else
								{
									// The static player in AbstractChattingListAdapterExt is reset
									// first so two sources do not play at once. An exception from
									// reset is only logged, and playback still goes ahead.
									if(AbstractChattingListAdapterExt.voicePlayer != null && AbstractChattingListAdapterExt.voicePlayer.isPlaying()) {
										try{
											AbstractChattingListAdapterExt.voicePlayer.reset();
										}
										catch (Exception e){
											Log.e("NoDoubleListener", e.getMessage());
										}
									}
									// The playing status is set before playVoice is called. If
									// playVoice returns false, clearPlayingStatus(true) below
									// undoes it.
									voicePlayerWrapper.setPlayingStatus(entity, true);
									boolean playRet = voicePlayerWrapper.playVoice(entity, needDump);
									// Read handling starts only after playVoice reports success. A
									// failed start leaves readdate at 0, so the next successful
									// play still marks the message read.
									if(playRet)
									{
										// 声音开始播放时，才表示用户的确已读到消息了
										// 发出去的消息无需此操作，只针对别人发过来的消息有效
										if(!entity.isOutgoing())
										{
											// 本地数据库中的消息还未更新“已读时间”（为0），须更新
											if(entity.getText() != null && entity.getReaddate() == 0)
											{
												// MessageDB uses a different key layout: local user
												// id, then "##", then the fingerprint, so user
												// "1001" and fingerprint "fp9" give "1001##fp9".
												// Only the first matching row is updated, and with
												// no match the database is left alone while the
												// entity below is still marked read. A non-zero
												// readdate or a null text skips all of this, so
												// replaying a voice message writes nothing again.
												List<MessageDB> messageDbList = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+"##"+ entity.getFingerPrintOfProtocal()).find(MessageDB.class);
												if (messageDbList != null && messageDbList.size() > 0) {
													messageDbList.get(0).setReaddate(System.currentTimeMillis());
													messageDbList.get(0).update(messageDbList.get(0).getId());
												}

												// This timestamp is taken separately from the one
												// written to the database, so the two can differ by
												// a few milliseconds.
												entity.setReaddate(System.currentTimeMillis());

												// update现在仅用于“密聊”功能
												if(context instanceof SecretChatActivity) {
													((SecretChatActivity) context).startUpdataReadMessage(entity);
												}
											}
										}
									}
									else
									{
										voicePlayerWrapper.clearPlayingStatus(true);
									}
								}
							}
						}
						// ** 文件消息
						else if (entity.getMsgType() == 5) {
							// A null FileMeta makes the click do nothing. The catch covers
							// everything inside the try, including the Activity cast and
							// getParentFile(), so a null filePath or a path without a parent
							// directory only logs a warning.
							FileMeta fileObj = (FileMeta) entity.getTextObject();
							if(fileObj != null)
							{
								try
								{
									String fileAbsFileName = fileObj.getFileName();
									String fileName = fileObj.getFileMd5();
									long fileSize = fileObj.getFileLength();
									String filePath = fileObj.getFilePath();
									// The option menu is shown only for received files.
									boolean isShowOptionMenu = !isSender;
									String fileSaveDir = new File(filePath).getParentFile().getAbsolutePath();

									// The values go in as read above: FileMeta's file name first,
									// then the parent directory, then the md5 value in the
									// fileName slot, then the length.
									Intent intent = IntentFactory.createBigFileViewerIntent((Activity) context,
											fileAbsFileName, fileSaveDir, fileName, fileSize
											, isShowOptionMenu);
									((Activity) context).startActivity(intent);
								}
								catch (Exception e)
								{
									Log.w("NoDoubleListener", e);
								}
							}
						}
						// ** 小视频消息
						else if (entity.getMsgType() == 6) {
							CallSession CallSession = SkyEngineKit.Instance().getCurrentSession();
							// Same call check as for voice messages: a connected call only
							// produces a toast.
							if (CallSession != null && CallSession.getConnectionstatus().equals("onConnected")) {
								if (CallSession.isAudioOnly())
									Toast.makeText(context, context.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(context, context.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
							} else {
								FileMeta fileObj = (FileMeta) entity.getTextObject();
								if (fileObj != null) {
									// A null filePath, a path without a parent directory or a
									// failed cast only logs a warning through the catch below.
									try {
										String fileAbsFileName = fileObj.getFileName();
										String fileName = fileObj.getFileMd5();
										long fileSize = fileObj.getFileLength();
										String filePath = fileObj.getFilePath();

										// The local copy plays only when it exists and its length
										// equals getFileLength(). For example, a 2,048,000-byte
										// video with 1,500,000 bytes on disk counts as incomplete
										// and is opened from the download URL, with fileSaveDir
										// passed along.
										File file = new File(filePath);
										String fileSaveDir = file.getParentFile().getAbsolutePath();

										// 判断用户手机SD卡中是否已存在此文件
										if (file.exists() && file.length() == fileSize) {
											Log.d("NoDoubleListener", "点击的视频文件：" + fileAbsFileName + "已经存在，直接播放之！");

											// This local Activity hides the adapter's context for
											// the rest of the block. The cast throws for a
											// non-Activity context, and the catch logs it.
											Activity context = (Activity) AbstractChattingListAdapter.this.context;
											Intent intent = com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromFile(
													AbstractChattingListAdapter.this.context, fileAbsFileName, filePath, entity);
											context.startActivity(intent);
										} else {
											Log.d("NoDoubleListener", "点击的视频文件：" + fileAbsFileName + "不存在或不完整，播放前可能需要下载哦。。。");

											// This `context` is still the adapter's field, not the
											// Activity declared on the next line. A Java local is
											// only in scope from its declaration onward, so moving
											// this call below that declaration would change which
											// variable it reads.
											String url = ReceivedShortVideoHelper.getShortVideoDownloadURL(context, fileAbsFileName, fileName);

											Activity context = (Activity) AbstractChattingListAdapter.this.context;
											Intent intent = com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromUrl(context, fileAbsFileName,
													url, fileSaveDir, entity);
											context.startActivity(intent);
										}
									} catch (Exception e) {
										Log.w("NoDoubleListener", e);
									}
								}
							}
						}
						// ** 名片消息
						else if (entity.getMsgType() == 7) {

							ContactMeta conObj = (ContactMeta) entity.getTextObject();
							if(conObj != null) {
								// When the local user's role in groupUID's group is "OWNER" or
								// "MANAGER", leixing becomes 1 before the query. Otherwise leixing
								// keeps its current value, which the red-packet branches also
								// read.
								GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupUID);
								if(groupInfo.getMyGroupRole().equals("OWNER")||groupInfo.getMyGroupRole().equals("MANAGER"))
								{
									leixing = 1;
								}
								QueryFriendInfo contactHelper = new QueryFriendInfo((Activity)context);
								contactHelper.execute(conObj.getUid(), 2, leixing,  groupUID);
							}
						}
						// ** 红包消息
						else if (entity.getMsgType() == 4) {
							// The sender avatar is stored on the entity before any request starts,
							// because every dialog below reads getUserAvatarFileNameForBBSCome()
							// from this entity. Outgoing messages take the local user's face URL.
							RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
							if (entity.isOutgoing()) {
								entity.setUserAvatarFileNameForBBSCome(localUserInfo.getUserFaceUrl());
							}else {
								// When leixing is 2, the avatar comes from the "userFaceUrl" key
								// of the message's extra JSON. Otherwise it comes from the friend
								// list, and a sender who is not there keeps the value the entity
								// already had.
								if (leixing==2){
									if (entity.getExtra() != null) {
										JSONObject object = JSONObject.parseObject(entity.getExtra());
										if (object != null && object.containsKey("userFaceUrl")) {
											entity.setUserAvatarFileNameForBBSCome(object.get("userFaceUrl").toString());
										}
									}
								}else {
									FriendInfo f = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(entity.getSenderId());
									if (f!=null){
										entity.setUserAvatarFileNameForBBSCome(f.getUserFaceUrl());
									}
								}
							}
							// For red packets the message text is JSON that also carries "state"
							// and "redPacketType", which are read further down.
							String text = entity.getText();
							JSONObject dataJson = null;
							// The substring test guards the parse. Text without "blessing" is
							// never parsed, so dataJson stays null and both values below end up
							// null.
							if(text != null && text.contains("blessing")) {
								dataJson = JSONObject.parseObject(text);
							}
							// redPacketId and blessing are assigned exactly once on each path and
							// never again, so they stay effectively final. Every anonymous
							// Runnable and OnClickListener below captures them, and Java only
							// allows that for effectively final locals. A later reassignment would
							// stop this file compiling.
							String redPacketId;
							String blessing;
							// Both keys must be present. Text carrying only one of them is treated
							// like no JSON, and redPacketId is then null for the requests below.
							if (dataJson!=null && dataJson.containsKey("redPacketId") && dataJson.containsKey("blessing")){
								blessing = dataJson.get("blessing").toString();
								redPacketId = dataJson.get("redPacketId").toString();
							} else {
								redPacketId = null;
								blessing = null;
							}

							//发送的红包点击事件
							if (entity.isOutgoing()){
								// stateJson is parsed separately from dataJson, whether or not the
								// text contains "blessing". The branch without a "state" key reads
								// redPacketType from it.
								JSONObject stateJson = JSONObject.parseObject(entity.getText());
								if (stateJson!=null && stateJson.containsKey("state")){
									if (stateJson.get("state").toString().equals("2")){
										// Each network call runs on a new thread, and each UI step
										// is posted back with runOnUiThread. Android requires
										// dialogs, toasts, startActivity and notifyDataSetChanged
										// on the main thread. The same pattern repeats for every
										// request in this method.
										new Thread(new Runnable() {
											@Override
											public void run() {
												DataFromServer metaFromServer = HttpRestHelper.submitgrabToServer(redPacketId);
												// A response is processed only when its return value
												// is non-null and its text contains "code"
												// somewhere. This is a substring test, not a key
												// test. Anything that fails it is dropped without
												// feedback to the user.
												if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
													JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
													String code = json.getString("code");
													Activity context = (Activity) AbstractChattingListAdapter.this.context;
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															// Results come in two levels. Code "200" only means
															// the request went through; the outcome sits inside
															// the "data" object, where an errCode key marks a
															// refusal and its absence lets the flow continue.
															if (code!=null&&code.equals("200")){
																JSONObject jsonObject = JSONObject.parseObject(json.getString("data"));
																if (jsonObject.containsKey("errCode")){
																	// ** 错误
																	String errCode = jsonObject.get("errCode").toString();
																	String errMsg = jsonObject.get("errMsg").toString();
																	// In this self-click path only errCode 9007 is acted
																	// on. Any other errCode, or a data object without
																	// errCode, leaves the screen unchanged.
																	if (errCode!=null&&errCode.equals("9007")) {
																		// Each status change is written to two places that
																		// must stay in step: the "state" key inside the
																		// entity's JSON text, and the statue column of
																		// RedPacketDB.
																		JSONObject o = JSONObject.parseObject(entity.getText());
																		o.put("state", "2");
																		entity.setText(o.toJSONString());
																		// RedPacketDB rows are looked up by message_id =
																		// fingerprint + "&&" + local user id. For example,
																		// fingerprint "fp9" and user id "1001" give
																		// "fp9&&1001". Only the first match is updated; with
																		// no match a new row is saved. The same
																		// lookup-then-update-or-insert pattern repeats for
																		// every state change in this method.
																		List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																		if (redPacketDB != null && redPacketDB.size() > 0) {
																			RedPacketDB redPacketDB2 = redPacketDB.get(0);
																			redPacketDB2.setStatue("2");
																			redPacketDB2.update(redPacketDB2.getId());
																		} else {
																			RedPacketDB redPacketDB2 = new RedPacketDB();
																			redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																			redPacketDB2.setStatue("2");
																			redPacketDB2.save();
																		}
																		// The list is refreshed right after the state
																		// change, before any dialog or details request is
																		// started.
																		notifyDataSetChanged();
																		// redPacketType defaults to 0 when the key is
																		// absent, which leads to the fail dialog below.
																		int redPacketType = 0;
																		if (o.containsKey("redPacketType")){
																			redPacketType = o.getInteger("redPacketType");
																		}
																		// Details open directly only when leixing is 2 and
																		// the message text has redPacketType 1. Otherwise
																		// the fail dialog appears, and its details link
																		// makes the same request.
																		if (leixing==2&&redPacketType==1){
																			// ** 群红包
																			new Thread(new Runnable() {
																				@Override
																				public void run() {
																					DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																					if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
																						JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																						String code = json.getString("code");
																						String msg = json.getString("msg");
																						String data = json.getString("data");
																						context.runOnUiThread(new Runnable() {
																							@Override
																							public void run() {
																								if (code!=null&&code.equals("200")){
																									packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																									// The details screen receives the sender id as
																									// "userId", the fingerprint as "finger" and the
																									// Gson-parsed packetDetails as "data". packetDetails
																									// goes through putExtra, so it travels as a
																									// Serializable or Parcelable.
																									context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																											.putExtra("userId",entity.getSenderId())
																											.putExtra("finger",entity.getFingerPrintOfProtocal())
																											.putExtra("data",packetDetails));
																								}else {
																									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																								}
																							}
																						});
																					}
																				}
																			}).start();
																		}else {
																			// ** 自已点自己的红包
																			RedPacketFailDialog myDialog = new RedPacketFailDialog(context, R.style.ZhuCheSuccesDialog);
																			// The dialog is cancelable, so Back closes it; the
																			// "取消" button also dismisses it.
																			myDialog.setCancelable(true);
																			myDialog.setNoOnclickListener("取消", new RedPacketFailDialog.onNoOnclickListener() {
																				@Override
																				public void onNoClick() {
																					myDialog.dismiss();
																				}
																			});
																			myDialog.show();
																			// This dialog shows the local user's own avatar and
																			// nickname from localUserInfo, not the sender fields
																			// of the entity.
																			String userAvatarFileNameForBBSCome  = localUserInfo.getUserFaceUrl();
																			String userAvatarFileName  = localUserInfo.getId();
																			String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
																			// The avatar request carries an "authorization"
																			// header with MyApplication.AVATAR_TOKEN. GlideUrl
																			// with LazyHeaders is how Glide attaches extra
																			// request headers.
																			GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																					.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																					.build());
																			// Both listener methods return false, which tells
																			// Glide the event is not consumed. Glide therefore
																			// still shows the error drawable on failure and sets
																			// the image on success. The request is tied to the
																			// application context, not to the dialog's Activity.
																			Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon)//异常时候显示的图片
																					.placeholder(R.drawable.gerenicon)//加载成功前显示的图片
																					.addListener(new RequestListener<Drawable>() {
																						@Override
																						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
																							return false;
																						}
																						@Override
																						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
																							return false;
																						}
																					}).transform(new RoundedCorners(9))
																					.into(myDialog.getIv_icon());
																			myDialog.getTv_content().setText(errMsg);
																			myDialog.getTv_nickname().setText(localUserInfo.getUserNickname());
																			// Each click on the link makes a fresh details
																			// request. The dialog stays open until one of them
																			// returns code 200.
																			ToolKits.fastClickChecked(myDialog.getLl_fail(), new View.OnClickListener() {
																				@Override
																				public void onClick(View v) {
																					new Thread(new Runnable() {
																						@Override
																						public void run() {
																							DataFromServer detailsfromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																							if (detailsfromServer.getReturnValue() !=null && detailsfromServer.getReturnValue().toString().contains("code")){
																								JSONObject details = JSONObject.parseObject(detailsfromServer.getReturnValue().toString());
																								String code = details.getString("code");
																								String msg = details.getString("msg");
																								String data = details.getString("data");
																								context.runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										if (code!=null&&code.equals("200")){
																											// The fail dialog closes only on code "200". Any
																											// other code leaves it open and shows the top-level
																											// msg as a toast.
																											myDialog.dismiss();
																											packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																											context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																													.putExtra("userId",entity.getSenderId())
																													.putExtra("finger",entity.getFingerPrintOfProtocal())
																													.putExtra("data",packetDetails));
																										}else {
																											Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																										}
																									}
																								});
																							}
																						}
																					}).start();
																				}
																			});
																		}
																	}
																}
															}
														}
													});
												}
											}
										}).start();

									}else if (leixing==2){
										// ** 群红包领取
										new Thread(new Runnable() {
											@Override
											public void run() {
												// This grab runs for an outgoing packet whose state
												// is not "2", and only when leixing is 2.
												DataFromServer metaFromServer = HttpRestHelper.submitgrabToServer(redPacketId);
												if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
													JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
													String code = json.getString("code");
													String msg = json.getString("msg");
													Activity context = (Activity) AbstractChattingListAdapter.this.context;
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (code!=null&&code.equals("200")){
																JSONObject jsonObject = JSONObject.parseObject(json.getString("data"));
																// The errCode picks the outcome. 9006 stores state
																// "1" and reopens details. 9007 and 9015 show the
																// fail dialog, and 9007 also stores "2". 9008 stores
																// "5" and then either opens details or shows the
																// fail dialog. Any other code becomes a toast. With
																// no errCode the open dialog appears, and it needs
																// the returned sign.
																if (jsonObject.containsKey("errCode")) {
																	// ** 错误
																	String errCode = jsonObject.get("errCode").toString();
																	String errMsg = jsonObject.get("errMsg").toString();
																	if (errCode != null && errCode.equals("9006")) {
																		JSONObject o = JSONObject.parseObject(entity.getText());
																		o.put("state", "1");
																		entity.setText(o.toJSONString());
																		List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																		if (redPacketDB != null && redPacketDB.size() > 0) {
																			RedPacketDB redPacketDB2 = redPacketDB.get(0);
																			redPacketDB2.setStatue("1");
																			redPacketDB2.update(redPacketDB2.getId());
																		} else {
																			RedPacketDB redPacketDB2 = new RedPacketDB();
																			redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																			redPacketDB2.setStatue("1");
																			redPacketDB2.save();
																		}
																		// 重新提交查看详情
																		new Thread(new Runnable() {
																			@Override
																			public void run() {
																				DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																				if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
																					JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																					String code = json.getString("code");
																					String msg = json.getString("msg");
																					String data = json.getString("data");
																					context.runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							if (code != null && code.equals("200")) {
																								packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																								context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																										.putExtra("userId",entity.getSenderId())
																										.putExtra("data",packetDetails));
																							} else {
																								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																							}
																						}
																					});
																				}
																			}
																		}).start();
																	} else if (errCode != null && (errCode.equals("9007") || errCode.equals("9015"))) {
																		RedPacketFailDialog myDialog = new RedPacketFailDialog(context, R.style.ZhuCheSuccesDialog);
																		myDialog.setCancelable(true);
																		myDialog.setNoOnclickListener("取消", new RedPacketFailDialog.onNoOnclickListener() {
																			@Override
																			public void onNoClick() {
																				myDialog.dismiss();
																			}
																		});
																		myDialog.show();
																		String userAvatarFileNameForBBSCome  = entity.getUserAvatarFileNameForBBSCome();
																		String userAvatarFileName  = entity.getSenderId();
																		String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
																		GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																				.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																				.build());
																		Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon)//异常时候显示的图片
																				.placeholder(R.drawable.gerenicon)//加载成功前显示的图片
																				.addListener(new RequestListener<Drawable>() {
																					@Override
																					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
																						return false;
																					}
																					@Override
																					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
																						return false;
																					}
																				}).transform(new RoundedCorners(9))
																				.into(myDialog.getIv_icon());
																		myDialog.getTv_content().setText(errMsg);
																		myDialog.getTv_nickname().setText(entity.getSenderDisplayName());
																		// Only 9007 stores state "2" and refreshes the list
																		// here. 9015 shows the same dialog but keeps the
																		// stored state.
																		if (errCode.equals("9007")){
																			JSONObject o = JSONObject.parseObject(entity.getText());
																			o.put("state", "2");
																			entity.setText(o.toJSONString());
																			List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																			if (redPacketDB != null && redPacketDB.size() > 0) {
																				RedPacketDB redPacketDB2 = redPacketDB.get(0);
																				redPacketDB2.setStatue("2");
																				redPacketDB2.update(redPacketDB2.getId());
																			} else {
																				RedPacketDB redPacketDB2 = new RedPacketDB();
																				redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																				redPacketDB2.setStatue("2");
																				redPacketDB2.save();
																			}
																			notifyDataSetChanged();
																			if (!entity.isOutgoing()) {
																				myDialog.getLl_fail().setVisibility(View.GONE);
																			}
																		}

																		ToolKits.fastClickChecked(myDialog.getLl_fail(), new View.OnClickListener() {
																			@Override
																			public void onClick(View v) {
																				new Thread(new Runnable() {
																					@Override
																					public void run() {
																						DataFromServer detailsfromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																						if (detailsfromServer.getReturnValue() !=null && detailsfromServer.getReturnValue().toString().contains("code")){
																							JSONObject details = JSONObject.parseObject(detailsfromServer.getReturnValue().toString());
																							String code = details.getString("code");
																							String msg = details.getString("msg");
																							String data = details.getString("data");
																							context.runOnUiThread(new Runnable() {
																								@Override
																								public void run() {
																									if (code!=null&&code.equals("200")){
																										myDialog.dismiss();
																										packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																										context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																												.putExtra("userId",entity.getSenderId())
																												.putExtra("finger",entity.getFingerPrintOfProtocal())
																												.putExtra("data",packetDetails));
																									}else {
																										Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																									}
																								}
																							});
																						}
																					}
																				}).start();

																			}
																		});

																	} else if (errCode != null && errCode.equals("9008")) {
																		JSONObject o = JSONObject.parseObject(entity.getText());
																		o.put("state", "5");
																		entity.setText(o.toJSONString());
																		List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																		if (redPacketDB != null && redPacketDB.size() > 0) {
																			RedPacketDB redPacketDB2 = redPacketDB.get(0);
																			redPacketDB2.setStatue("5");
																			redPacketDB2.update(redPacketDB2.getId());
																		} else {
																			RedPacketDB redPacketDB2 = new RedPacketDB();
																			redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																			redPacketDB2.setStatue("5");
																			redPacketDB2.save();
																		}
																		notifyDataSetChanged();
																		int redPacketType = 0;
																		if (o.containsKey("redPacketType")){
																			redPacketType = o.getInteger("redPacketType");
																		}
																		// redPacketType 1 alone is enough here to open
																		// details. This branch is only reached when leixing
																		// is already 2.
																		if (redPacketType==1){
																			// ** 群红包
																			new Thread(new Runnable() {
																				@Override
																				public void run() {
																					DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																					if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
																						JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																						String code = json.getString("code");
																						String msg = json.getString("msg");
																						String data = json.getString("data");
																						context.runOnUiThread(new Runnable() {
																							@Override
																							public void run() {
																								if (code!=null&&code.equals("200")){
																									packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																									context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																											.putExtra("userId",entity.getSenderId())
																											.putExtra("finger",entity.getFingerPrintOfProtocal())
																											.putExtra("data",packetDetails));
																								}else {
																									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																								}
																							}
																						});
																					}
																				}
																			}).start();
																		}else {
																			RedPacketFailDialog myDialog = new RedPacketFailDialog(context, R.style.ZhuCheSuccesDialog);
																			myDialog.setCancelable(true);
																			myDialog.setNoOnclickListener("取消", new RedPacketFailDialog.onNoOnclickListener() {
																				@Override
																				public void onNoClick() {
																					myDialog.dismiss();
																				}
																			});
																			myDialog.show();
																			String userAvatarFileNameForBBSCome  = entity.getUserAvatarFileNameForBBSCome();
																			String userAvatarFileName  = entity.getSenderId();
																			String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
																			GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																					.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																					.build());
																			Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon)//异常时候显示的图片
																					.placeholder(R.drawable.gerenicon)//加载成功前显示的图片
																					.addListener(new RequestListener<Drawable>() {
																						@Override
																						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
																							return false;
																						}
																						@Override
																						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
																							return false;
																						}
																					}).transform(new RoundedCorners(9))
																					.into(myDialog.getIv_icon());
																			myDialog.getTv_content().setText(errMsg);
																			myDialog.getTv_nickname().setText(entity.getSenderDisplayName());
																			ToolKits.fastClickChecked(myDialog.getLl_fail(), new View.OnClickListener() {
																				@Override
																				public void onClick(View v) {
																					new Thread(new Runnable() {
																						@Override
																						public void run() {
																							DataFromServer detailsfromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																							if (detailsfromServer.getReturnValue() !=null && detailsfromServer.getReturnValue().toString().contains("code")){
																								JSONObject details = JSONObject.parseObject(detailsfromServer.getReturnValue().toString());
																								String code = details.getString("code");
																								String msg = details.getString("msg");
																								String data = details.getString("data");
																								context.runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										if (code!=null&&code.equals("200")){
																											myDialog.dismiss();
																											packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																											context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																													.putExtra("userId",entity.getSenderId())
																													.putExtra("finger",entity.getFingerPrintOfProtocal())
																													.putExtra("data",packetDetails));
																										}else {
																											Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																										}
																									}
																								});
																							}
																						}
																					}).start();

																				}
																			});
																		}
																	} else {
																		// Error codes not listed above only show errMsg as a
																		// toast and store nothing.
																		Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
																	}
																}else {
																	// ** 成功领取，去抢
																	String sign = jsonObject.get("sign").toString();
																	openRedPacketDialog myDialog = new openRedPacketDialog(context, R.style.ZhuCheSuccesDialog);
																	myDialog.setCancelable(true);
																	myDialog.setNoOnclickListener("取消", new openRedPacketDialog.onNoOnclickListener() {
																		@Override
																		public void onNoClick() {
																			myDialog.dismiss();
																		}
																	});
																	// The open dialog is shown before its button
																	// handler, avatar and text are set. All of this runs
																	// inside one UI-thread task, so no click can be
																	// processed in between.
																	myDialog.show();
																	// ** 领取抢红包接口
																	ToolKits.fastClickChecked(myDialog.getLl_open_red_packet(), new View.OnClickListener() {
																		@Override
																		public void onClick(View v) {
																			// The rob call is skipped entirely when redPacketId
																			// is null.
																			if (redPacketId != null) {
																				new Thread(new Runnable() {
																					@Override
																					public void run() {
																						// From here until the details request is started,
																						// the work runs on this rob worker thread. That
																						// includes the dialog dismissal, the change to the
																						// entity's text and the database write.
																						DataFromServer metaFromServer = HttpRestHelper.submitredPacketrobToServer(redPacketId, sign);
																						if (metaFromServer.getReturnValue() != null && metaFromServer.getReturnValue().toString().contains("code")) {
																							JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																							String code = json.getString("code");
																							if (code != null && code.equals("200")) {
																								JSONObject jsonObject = JSONObject.parseObject(json.getString("data"));
																								if (jsonObject.containsKey("errCode")) {
																									// ** 错误
																									String errCode = jsonObject.get("errCode").toString();
																									String errMsg = jsonObject.get("errMsg").toString();
																									// After a rob, only errCode 9006 is handled. Other
																									// error codes leave the open dialog showing.
																									if (errCode != null && errCode.equals("9006")) {
																										myDialog.dismiss();
																										// The stored state depends on leixing: "4" when it
																										// is 2, otherwise "1". For example, leixing 0 stores
																										// "1".
																										String s = "1";
																										if (leixing == 2) {
																											s = "4";
																										} else {
																											s = "1";
																										}
																										JSONObject o = JSONObject.parseObject(entity.getText());
																										o.put("state", s);
																										entity.setText(o.toJSONString());
																										List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																										if (redPacketDB != null && redPacketDB.size() > 0) {
																											RedPacketDB redPacketDB2 = redPacketDB.get(0);
																											redPacketDB2.setStatue(s);
																											redPacketDB2.update(redPacketDB2.getId());
																										} else {
																											RedPacketDB redPacketDB2 = new RedPacketDB();
																											redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																											redPacketDB2.setStatue(s);
																											redPacketDB2.save();
																										}
																										// 重新提交查看详情
																										new Thread(new Runnable() {
																											@Override
																											public void run() {
																												DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																												if (metaFromServer.getReturnValue() != null && metaFromServer.getReturnValue().toString().contains("code")) {
																													JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																													String code = json.getString("code");
																													String data = json.getString("data");
																													String msg = json.getString("msg");
																													context.runOnUiThread(new Runnable() {
																														@Override
																														public void run() {
																															if (code!=null&&code.equals("200")){
																																packetDetails packetDetails = new Gson().fromJson(data, packetDetails.class);
																																context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																																		.putExtra("userId", entity.getSenderId())
																																		.putExtra("finger",entity.getFingerPrintOfProtocal())
																																		.putExtra("data", packetDetails));
																															}else {
																																Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																															}
																														}
																													});
																												}
																											}
																										}).start();
																									}
																								} else {
																									// ** 抢成功
																									myDialog.dismiss();
																									// A successful rob stores state "1" here regardless
																									// of leixing. A details request follows.
																									JSONObject o = JSONObject.parseObject(entity.getText());
																									o.put("state", "1");
																									entity.setText(o.toJSONString());
																									List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																									if (redPacketDB != null && redPacketDB.size() > 0) {
																										RedPacketDB redPacketDB2 = redPacketDB.get(0);
																										redPacketDB2.setStatue("1");
																										redPacketDB2.update(redPacketDB2.getId());
																									} else {
																										RedPacketDB redPacketDB2 = new RedPacketDB();
																										redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																										redPacketDB2.setStatue("1");
																										redPacketDB2.save();
																									}
																									// 抢成功后查看详情
																									new Thread(new Runnable() {
																										@Override
																										public void run() {
																											DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																											if (metaFromServer.getReturnValue()!=null && metaFromServer.getReturnValue().toString().contains("code")){
																												JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																												String code = json.getString("code");
																												String data = json.getString("data");
																												String msg = json.getString("msg");
																												context.runOnUiThread(new Runnable() {
																													@Override
																													public void run() {
																														if (code!=null&&code.equals("200")){
																															packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																															context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																																	.putExtra("userId",entity.getSenderId())
																																	.putExtra("finger",entity.getFingerPrintOfProtocal())
																																	.putExtra("data",packetDetails));
																														}else {
																															Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																														}
																													}
																												});
																											}
																										}
																									}).start();
																								}
																							}
																						}
																					}
																				}).start();
																			}
																		}
																	});
																	// The open dialog loads its avatar without a
																	// RequestListener. The fail dialogs' listeners
																	// return false, so the result is the same.
																	String userAvatarFileNameForBBSCome  = entity.getUserAvatarFileNameForBBSCome();
																	String userAvatarFileName  = entity.getSenderId();
																	String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
																	GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																			.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																			.build());
																	Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon)//异常时候显示的图片
																			.placeholder(R.drawable.gerenicon)//加载成功前显示的图片
																			.transform(new RoundedCorners(9))
																			.into(myDialog.getIv_icon());
																	myDialog.getTv_nickname().setText(entity.getSenderDisplayName());
																	// Without a blessing, the content view keeps
																	// whatever text it already has.
																	if (blessing!=null){
																		myDialog.getTv_content().setText(blessing);
																	}
																}
															} else {
																// A grab request whose code is not "200" shows the
																// top-level msg as a toast.
																Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
															}
														}
													});
												}
											}
										}).start();
									}else {
										// ** 直接查看详情
										new Thread(new Runnable() {
											@Override
											public void run() {
												// Outgoing packets with a non-"2" state, when
												// leixing is not 2, skip the grab and only ask for
												// details.
												DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
												if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
													JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
													String code = json.getString("code");
													String msg = json.getString("msg");
													String data = json.getString("data");
													Activity context = (Activity) AbstractChattingListAdapter.this.context;
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (code!=null&&code.equals("200")){
																packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																		.putExtra("userId",entity.getSenderId())
																		.putExtra("finger",entity.getFingerPrintOfProtocal())
																		.putExtra("data",packetDetails));
															}else {
																Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
															}
														}
													});
												}
											}
										}).start();
									}
								}else {
									// Outgoing text without a "state" key: leixing 2 runs the grab
									// flow, and any other value asks for details directly. The
									// choice itself is made on the worker thread.
									new Thread(new Runnable() {
										@Override
										public void run() {
											if (leixing==2){
												// ** 群红包
												DataFromServer metaFromServer = HttpRestHelper.submitgrabToServer(redPacketId);
												if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
													JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
													String code = json.getString("code");
													String msg = json.getString("msg");
													Activity context = (Activity) AbstractChattingListAdapter.this.context;
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (code!=null&&code.equals("200")){
																JSONObject jsonObject = JSONObject.parseObject(json.getString("data"));
																if (jsonObject.containsKey("errCode")){
																	// ** 错误
																	String errCode = jsonObject.get("errCode").toString();
																	String errMsg = jsonObject.get("errMsg").toString();
																	if (errCode!=null && errCode.equals("9006")){
																		JSONObject o = JSONObject.parseObject(entity.getText());
																		o.put("state", "1");
																		entity.setText(o.toJSONString());
																		List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																		if (redPacketDB != null && redPacketDB.size() > 0) {
																			RedPacketDB redPacketDB2 = redPacketDB.get(0);
																			redPacketDB2.setStatue("1");
																			redPacketDB2.update(redPacketDB2.getId());
																		} else {
																			RedPacketDB redPacketDB2 = new RedPacketDB();
																			redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																			redPacketDB2.setStatue("1");
																			redPacketDB2.save();
																		}
																		// 重新提交查看详情
																		new Thread(new Runnable() {
																			@Override
																			public void run() {
																				DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																				if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
																					JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																					String code = json.getString("code");
																					String msg = json.getString("msg");
																					String data = json.getString("data");
																					context.runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							if (code!=null&&code.equals("200")){
																								packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																								context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																										.putExtra("userId",entity.getSenderId())
																										.putExtra("finger",entity.getFingerPrintOfProtocal())
																										.putExtra("data",packetDetails));
																							}else {
																								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																							}
																						}
																					});
																				}
																			}
																		}).start();

																	}else if (errCode!=null && (errCode.equals("9007")||errCode.equals("9015"))){
																		if (errCode.equals("9007")) {
																			JSONObject o = JSONObject.parseObject(entity.getText());
																			o.put("state", "2");
																			entity.setText(o.toJSONString());
																			List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																			if (redPacketDB != null && redPacketDB.size() > 0) {
																				RedPacketDB redPacketDB2 = redPacketDB.get(0);
																				redPacketDB2.setStatue("2");
																				redPacketDB2.update(redPacketDB2.getId());
																			} else {
																				RedPacketDB redPacketDB2 = new RedPacketDB();
																				redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																				redPacketDB2.setStatue("2");
																				redPacketDB2.save();
																			}
																			notifyDataSetChanged();
																		}
																		int redPacketType = 0;
																		// redPacketType is read from stateJson, which was
																		// parsed before this click changed anything. The
																		// state updates only rewrite the "state" key, so the
																		// type read here matches what the message text holds
																		// now.
																		if (stateJson.containsKey("redPacketType")){
																			redPacketType = stateJson.getInteger("redPacketType");
																		}
																		// Details open directly only for redPacketType 1
																		// together with errCode 9007. Code 9015, or any
																		// other type, shows the fail dialog.
																		if (redPacketType==1&&errCode.equals("9007")){
																			new Thread(new Runnable() {
																				@Override
																				public void run() {
																					DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																					if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
																						JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																						String code = json.getString("code");
																						String msg = json.getString("msg");
																						String data = json.getString("data");
																						context.runOnUiThread(new Runnable() {
																							@Override
																							public void run() {
																								if (code!=null&&code.equals("200")){
																									packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																									context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																											.putExtra("userId",entity.getSenderId())
																											.putExtra("finger",entity.getFingerPrintOfProtocal())
																											.putExtra("data",packetDetails));
																								}else {
																									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																								}
																							}
																						});
																					}
																				}
																			}).start();
																		}else {
																			RedPacketFailDialog myDialog = new RedPacketFailDialog(context, R.style.ZhuCheSuccesDialog);
																			myDialog.setCancelable(true);
																			myDialog.setNoOnclickListener("取消", new RedPacketFailDialog.onNoOnclickListener() {
																				@Override
																				public void onNoClick() {
																					myDialog.dismiss();
																				}
																			});
																			myDialog.show();
																			String userAvatarFileNameForBBSCome  = entity.getUserAvatarFileNameForBBSCome();
																			String userAvatarFileName  = entity.getSenderId();
																			String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
																			GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																					.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																					.build());
																			Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon)//异常时候显示的图片
																					.placeholder(R.drawable.gerenicon)//加载成功前显示的图片
																					.addListener(new RequestListener<Drawable>() {
																						@Override
																						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
																							return false;
																						}
																						@Override
																						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
																							return false;
																						}
																					}).transform(new RoundedCorners(9))
																					.into(myDialog.getIv_icon());
																			myDialog.getTv_content().setText(errMsg);
																			myDialog.getTv_nickname().setText(entity.getSenderDisplayName());
																			if (errCode.equals("9007")){
																				if (!entity.isOutgoing()){
																					myDialog.getLl_fail().setVisibility(View.GONE);
																				}
																			}

																			ToolKits.fastClickChecked(myDialog.getLl_fail(), new View.OnClickListener() {
																				@Override
																				public void onClick(View v) {
																					new Thread(new Runnable() {
																						@Override
																						public void run() {
																							DataFromServer detailsfromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																							if (detailsfromServer.getReturnValue() !=null && detailsfromServer.getReturnValue().toString().contains("code")){
																								JSONObject details = JSONObject.parseObject(detailsfromServer.getReturnValue().toString());
																								String code = details.getString("code");
																								String msg = details.getString("msg");
																								String data = details.getString("data");
																								context.runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										if (code!=null&&code.equals("200")){
																											myDialog.dismiss();
																											packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																											context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																													.putExtra("userId",entity.getSenderId())
																													.putExtra("finger",entity.getFingerPrintOfProtocal())
																													.putExtra("data",packetDetails));
																										}else {
																											Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																										}
																									}
																								});
																							}
																						}
																					}).start();
																				}
																			});
																		}
																	} else if (errCode!=null && errCode.equals("9008")){
																		JSONObject o = JSONObject.parseObject(entity.getText());
																		o.put("state", "5");
																		entity.setText(o.toJSONString());
																		List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																		if (redPacketDB != null && redPacketDB.size() > 0) {
																			RedPacketDB redPacketDB2 = redPacketDB.get(0);
																			redPacketDB2.setStatue("5");
																			redPacketDB2.update(redPacketDB2.getId());
																		} else {
																			RedPacketDB redPacketDB2 = new RedPacketDB();
																			redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																			redPacketDB2.setStatue("5");
																			redPacketDB2.save();
																		}
																		int redPacketType = 0;
																		if (o.containsKey("redPacketType")){
																			redPacketType = o.getInteger("redPacketType");
																		}
																		if (redPacketType==1){
																			// ** 群红包
																			new Thread(new Runnable() {
																				@Override
																				public void run() {
																					DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																					if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
																						JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																						String code = json.getString("code");
																						String msg = json.getString("msg");
																						String data = json.getString("data");
																						context.runOnUiThread(new Runnable() {
																							@Override
																							public void run() {
																								if (code!=null&&code.equals("200")){
																									packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																									context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																											.putExtra("userId",entity.getSenderId())
																											.putExtra("finger",entity.getFingerPrintOfProtocal())
																											.putExtra("data",packetDetails));
																								}else {
																									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																								}
																							}
																						});
																					}
																				}
																			}).start();
																		}else {
																			RedPacketFailDialog myDialog = new RedPacketFailDialog(context, R.style.ZhuCheSuccesDialog);
																			myDialog.setCancelable(true);
																			myDialog.setNoOnclickListener("取消", new RedPacketFailDialog.onNoOnclickListener() {
																				@Override
																				public void onNoClick() {
																					myDialog.dismiss();
																				}
																			});
																			myDialog.show();
																			String userAvatarFileNameForBBSCome  = entity.getUserAvatarFileNameForBBSCome();
																			String userAvatarFileName  = entity.getSenderId();
																			String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
																			GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																					.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																					.build());
																			Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon)//异常时候显示的图片
																					.placeholder(R.drawable.gerenicon)//加载成功前显示的图片
																					.addListener(new RequestListener<Drawable>() {
																						@Override
																						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
																							return false;
																						}
																						@Override
																						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
																							return false;
																						}
																					}).transform(new RoundedCorners(9))
																					.into(myDialog.getIv_icon());
																			myDialog.getTv_content().setText(errMsg);
																			myDialog.getTv_nickname().setText(entity.getSenderDisplayName());
																			ToolKits.fastClickChecked(myDialog.getLl_fail(), new View.OnClickListener() {
																				@Override
																				public void onClick(View v) {
																					new Thread(new Runnable() {
																						@Override
																						public void run() {
																							DataFromServer detailsfromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																							if (detailsfromServer.getReturnValue() !=null && detailsfromServer.getReturnValue().toString().contains("code")){
																								JSONObject details = JSONObject.parseObject(detailsfromServer.getReturnValue().toString());
																								String code = details.getString("code");
																								String msg = details.getString("msg");
																								String data = details.getString("data");
																								context.runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										if (code!=null&&code.equals("200")){
																											myDialog.dismiss();
																											packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																											context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																													.putExtra("userId",entity.getSenderId())
																													.putExtra("finger",entity.getFingerPrintOfProtocal())
																													.putExtra("data",packetDetails));
																										}else {
																											Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																										}
																									}
																								});
																							}
																						}
																					}).start();

																				}
																			});
																		}
																		// In this 9008 branch the list is refreshed only
																		// after the details thread or the fail dialog has
																		// been set up. The 9007 branch above refreshes
																		// first.
																		notifyDataSetChanged();
																	} else if (errCode!=null && errCode.equals("9018")){
																		// 9018 opens details without changing any stored
																		// state.
																		new Thread(new Runnable() {
																			@Override
																			public void run() {
																				DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																				if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
																					JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																					String code = json.getString("code");
																					String msg = json.getString("msg");
																					String data = json.getString("data");
																					context.runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							if (code!=null&&code.equals("200")){
																								packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																								context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																										.putExtra("userId",entity.getSenderId())
																										.putExtra("finger",entity.getFingerPrintOfProtocal())
																										.putExtra("data",packetDetails));
																							}else {
																								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																							}
																						}
																					});
																				}
																			}
																		}).start();
																	}else {
																		Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
																	}
																}else {
																	// ** 成功领取，去抢
																	String sign = jsonObject.get("sign").toString();
																	openRedPacketDialog myDialog = new openRedPacketDialog(context, R.style.ZhuCheSuccesDialog);
																	myDialog.setCancelable(true);
																	myDialog.setNoOnclickListener("取消", new openRedPacketDialog.onNoOnclickListener() {
																		@Override
																		public void onNoClick() {
																			myDialog.dismiss();
																		}
																	});
																	myDialog.show();
																	// ** 领取抢红包接口
																	ToolKits.fastClickChecked(myDialog.getLl_open_red_packet(), new View.OnClickListener() {
																		@Override
																		public void onClick(View v) {
																			if (redPacketId != null) {
																				new Thread(new Runnable() {
																					@Override
																					public void run() {
																						DataFromServer metaFromServer = HttpRestHelper.submitredPacketrobToServer(redPacketId, sign);
																						if (metaFromServer.getReturnValue() != null && metaFromServer.getReturnValue().toString().contains("code")) {
																							JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																							String code = json.getString("code");
																							if (code != null && code.equals("200")) {
																								JSONObject jsonObject = JSONObject.parseObject(json.getString("data"));
																								if (jsonObject.containsKey("errCode")) {
																									// ** 错误
																									String errCode = jsonObject.get("errCode").toString();
																									String errMsg = jsonObject.get("errMsg").toString();
																									if (errCode != null && errCode.equals("9006")) {
																										myDialog.dismiss();
																										String s = "1";
																										if (leixing == 2) {
																											s = "4";
																										} else {
																											s = "1";
																										}
																										JSONObject o = JSONObject.parseObject(entity.getText());
																										o.put("state", s);
																										entity.setText(o.toJSONString());
																										List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																										if (redPacketDB != null && redPacketDB.size() > 0) {
																											RedPacketDB redPacketDB2 = redPacketDB.get(0);
																											redPacketDB2.setStatue(s);
																											redPacketDB2.update(redPacketDB2.getId());
																										} else {
																											RedPacketDB redPacketDB2 = new RedPacketDB();
																											redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																											redPacketDB2.setStatue(s);
																											redPacketDB2.save();
																										}
																										// 重新提交查看详情
																										new Thread(new Runnable() {
																											@Override
																											public void run() {
																												DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																												if (metaFromServer.getReturnValue() != null && metaFromServer.getReturnValue().toString().contains("code")) {
																													JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																													String code = json.getString("code");
																													String data = json.getString("data");
																													String msg = json.getString("msg");
																													context.runOnUiThread(new Runnable() {
																														@Override
																														public void run() {
																															if (code != null && code.equals("200")) {
																																packetDetails packetDetails = new Gson().fromJson(data, packetDetails.class);
																																context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																																		.putExtra("userId", entity.getSenderId())
																																		.putExtra("finger",entity.getFingerPrintOfProtocal())
																																		.putExtra("data", packetDetails));
																															} else {
																																Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																															}
																														}
																													});
																												}
																											}
																										}).start();
																									}
																								} else {
																									// ** 抢成功
																									myDialog.dismiss();
																									// After a successful rob in this branch, the stored
																									// state is "4" when leixing is 2 and "1" otherwise.
																									JSONObject o = JSONObject.parseObject(entity.getText());
																									String s = "1";
																									if (leixing != 2) {
																										s="1";
																									} else {
																										s = "4";
																									}
																									o.put("state", s);
																									entity.setText(o.toJSONString());
																									List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																									if (redPacketDB != null && redPacketDB.size() > 0) {
																										RedPacketDB redPacketDB2 = redPacketDB.get(0);
																										redPacketDB2.setStatue(s);
																										redPacketDB2.update(redPacketDB2.getId());
																									} else {
																										RedPacketDB redPacketDB2 = new RedPacketDB();
																										redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																										redPacketDB2.setStatue(s);
																										redPacketDB2.save();
																									}
																									// 抢成功后查看详情
																									new Thread(new Runnable() {
																										@Override
																										public void run() {
																											DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																											if (metaFromServer.getReturnValue()!=null && metaFromServer.getReturnValue().toString().contains("code")){
																												JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																												String code = json.getString("code");
																												String data = json.getString("data");
																												String msg = json.getString("msg");
																												context.runOnUiThread(new Runnable() {
																													@Override
																													public void run() {
																														if (code!=null&&code.equals("200")){
																															packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																															context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																																	.putExtra("userId",entity.getSenderId())
																																	.putExtra("finger",entity.getFingerPrintOfProtocal())
																																	.putExtra("data",packetDetails));
																														}else {
																															Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																														}
																													}
																												});
																											}
																										}
																									}).start();
																								}
																							}
																						}
																					}
																				}).start();
																			}
																		}
																	});
																	String userAvatarFileNameForBBSCome  = entity.getUserAvatarFileNameForBBSCome();
																	String userAvatarFileName  = entity.getSenderId();
																	String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
																	GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																			.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																			.build());
																	Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon)//异常时候显示的图片
																			.placeholder(R.drawable.gerenicon)//加载成功前显示的图片
																			.transform(new RoundedCorners(9))
																			.into(myDialog.getIv_icon());
																	myDialog.getTv_nickname().setText(entity.getSenderDisplayName());
																	if (blessing!=null){
																		myDialog.getTv_content().setText(blessing);
																	}
																}
															}else {
																Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
															}
														}
													});
												}
											}else {
												// ** 直接查看详情
												DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
												// This runs directly on the worker thread started
												// above; only the UI part is posted.
												if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
													JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
													String code = json.getString("code");
													String msg = json.getString("msg");
													String data = json.getString("data");
													Activity context = (Activity) AbstractChattingListAdapter.this.context;
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (code!=null&&code.equals("200")){
																packetDetails packetDetails= new Gson().fromJson(data,packetDetails.class);
																context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																		.putExtra("userId",entity.getSenderId())
																		.putExtra("finger",entity.getFingerPrintOfProtocal())
																		.putExtra("data",packetDetails));
															}else {
																Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
															}
														}
													});
												}
											}
										}
									}).start();
								}
							}else {
								// ** 收到的红包
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Received packets always start with a grab request,
										// whatever their stored state and whatever leixing holds.
										DataFromServer metaFromServer = HttpRestHelper.submitgrabToServer(redPacketId);
										if (metaFromServer.getReturnValue() != null && metaFromServer.getReturnValue().toString().contains("code")) {
											JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
											String code = json.getString("code");
											String msg = json.getString("msg");
											Activity context = (Activity) AbstractChattingListAdapter.this.context;
											context.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (code != null && code.equals("200")) {
														JSONObject jsonObject = JSONObject.parseObject(json.getString("data"));
														if (jsonObject.containsKey("errCode")) {
															// ** 错误
															String errCode = jsonObject.get("errCode").toString();
															String errMsg = jsonObject.get("errMsg").toString();
															// Codes for received packets: 9006 stores "1" and
															// opens details; 9007 stores "2", refreshes and
															// shows the fail dialog; 9008 shows the fail dialog
															// and stores "5"; 9015 shows the fail dialog without
															// touching the state. Any other code shows errMsg as
															// a toast.
															if (errCode != null && errCode.equals("9006")) {
																JSONObject o = JSONObject.parseObject(entity.getText());
																o.put("state", "1");
																entity.setText(o.toJSONString());
																List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																if (redPacketDB != null && redPacketDB.size() > 0) {
																	RedPacketDB redPacketDB2 = redPacketDB.get(0);
																	redPacketDB2.setStatue("1");
																	redPacketDB2.update(redPacketDB2.getId());
																} else {
																	RedPacketDB redPacketDB2 = new RedPacketDB();
																	redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																	redPacketDB2.setStatue("1");
																	redPacketDB2.save();
																}
																// 重新提交查看详情
																new Thread(new Runnable() {
																	@Override
																	public void run() {
																		DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																		if (metaFromServer.getReturnValue() != null && metaFromServer.getReturnValue().toString().contains("code")) {
																			JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																			String code = json.getString("code");
																			String msg = json.getString("msg");
																			String data = json.getString("data");
																			context.runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					if (code != null && code.equals("200")) {
																						packetDetails packetDetails = new Gson().fromJson(data, packetDetails.class);
																						context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																								.putExtra("userId", entity.getSenderId())
																								.putExtra("finger",entity.getFingerPrintOfProtocal())
																								.putExtra("data", packetDetails));
																					} else {
																						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																					}
																				}
																			});
																		}
																	}
																}).start();

															} else if (errCode != null && errCode.equals("9007")) {
																JSONObject o = JSONObject.parseObject(entity.getText());
																o.put("state", "2");
																entity.setText(o.toJSONString());
																List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																if (redPacketDB != null && redPacketDB.size() > 0) {
																	RedPacketDB redPacketDB2 = redPacketDB.get(0);
																	redPacketDB2.setStatue("2");
																	redPacketDB2.update(redPacketDB2.getId());
																} else {
																	RedPacketDB redPacketDB2 = new RedPacketDB();
																	redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																	redPacketDB2.setStatue("2");
																	redPacketDB2.save();
																}
																notifyDataSetChanged();
																RedPacketFailDialog myDialog = new RedPacketFailDialog(context, R.style.ZhuCheSuccesDialog);
																myDialog.setCancelable(true);
																myDialog.setNoOnclickListener("取消", new RedPacketFailDialog.onNoOnclickListener() {
																	@Override
																	public void onNoClick() {
																		myDialog.dismiss();
																	}
																});
																myDialog.show();
																String userAvatarFileNameForBBSCome = entity.getUserAvatarFileNameForBBSCome();
																String userAvatarFileName = entity.getSenderId();
																String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
																GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																		.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																		.build());
																Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon)//异常时候显示的图片
																		.placeholder(R.drawable.gerenicon)//加载成功前显示的图片
																		.addListener(new RequestListener<Drawable>() {
																			@Override
																			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
																				return false;
																			}

																			@Override
																			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
																				return false;
																			}
																		}).transform(new RoundedCorners(9))
																		.into(myDialog.getIv_icon());

																myDialog.getTv_content().setText(errMsg);
																myDialog.getTv_nickname().setText(entity.getSenderDisplayName());
																// Received messages always pass this test, so the
																// details link is hidden for 9007. No click handler
																// is attached to it in this branch.
																if (!entity.isOutgoing()) {
																	myDialog.getLl_fail().setVisibility(View.GONE);
																}
															} else if (errCode != null && errCode.equals("9008")) {
																RedPacketFailDialog myDialog = new RedPacketFailDialog(context, R.style.ZhuCheSuccesDialog);
																myDialog.setCancelable(true);
																myDialog.setNoOnclickListener("取消", new RedPacketFailDialog.onNoOnclickListener() {
																	@Override
																	public void onNoClick() {
																		myDialog.dismiss();
																	}
																});
																myDialog.show();
																String userAvatarFileNameForBBSCome = entity.getUserAvatarFileNameForBBSCome();
																String userAvatarFileName = entity.getSenderId();
																String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
																GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																		.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																		.build());
																Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon)//异常时候显示的图片
																		.placeholder(R.drawable.gerenicon)//加载成功前显示的图片
																		.addListener(new RequestListener<Drawable>() {
																			@Override
																			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
																				return false;
																			}

																			@Override
																			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
																				return false;
																			}
																		}).transform(new RoundedCorners(9))
																		.into(myDialog.getIv_icon());
																myDialog.getTv_content().setText(errMsg);
																myDialog.getTv_nickname().setText(entity.getSenderDisplayName());
																// In this branch the state is written after the
																// dialog is shown. The list refresh comes last,
																// after the details handler is attached.
																JSONObject o = JSONObject.parseObject(entity.getText());
																o.put("state", "5");
																entity.setText(o.toJSONString());
																List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																if (redPacketDB != null && redPacketDB.size() > 0) {
																	RedPacketDB redPacketDB2 = redPacketDB.get(0);
																	redPacketDB2.setStatue("5");
																	redPacketDB2.update(redPacketDB2.getId());
																} else {
																	RedPacketDB redPacketDB2 = new RedPacketDB();
																	redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																	redPacketDB2.setStatue("5");
																	redPacketDB2.save();
																}
																ToolKits.fastClickChecked(myDialog.getLl_fail(), new View.OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		new Thread(new Runnable() {
																			@Override
																			public void run() {
																				DataFromServer detailsfromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																				if (detailsfromServer.getReturnValue() != null && detailsfromServer.getReturnValue().toString().contains("code")) {
																					JSONObject details = JSONObject.parseObject(detailsfromServer.getReturnValue().toString());
																					String code = details.getString("code");
																					String msg = details.getString("msg");
																					String data = details.getString("data");
																					context.runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							if (code != null && code.equals("200")) {
																								myDialog.dismiss();
																								packetDetails packetDetails = new Gson().fromJson(data, packetDetails.class);
																								context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																										.putExtra("userId", entity.getSenderId())
																										.putExtra("finger",entity.getFingerPrintOfProtocal())
																										.putExtra("data", packetDetails));
																							} else {
																								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																							}
																						}
																					});
																				}
																			}
																		}).start();

																	}
																});
																notifyDataSetChanged();
															} else if (errCode != null && errCode.equals("9015")) {
																RedPacketFailDialog myDialog = new RedPacketFailDialog(context, R.style.ZhuCheSuccesDialog);
																myDialog.setCancelable(true);
																myDialog.setNoOnclickListener("取消", new RedPacketFailDialog.onNoOnclickListener() {
																	@Override
																	public void onNoClick() {
																		myDialog.dismiss();
																	}
																});
																myDialog.show();
																String userAvatarFileNameForBBSCome = entity.getUserAvatarFileNameForBBSCome();
																String userAvatarFileName = entity.getSenderId();
																String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
																GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																		.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																		.build());
																Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon)//异常时候显示的图片
																		.placeholder(R.drawable.gerenicon)//加载成功前显示的图片
																		.addListener(new RequestListener<Drawable>() {
																			@Override
																			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
																				return false;
																			}

																			@Override
																			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
																				return false;
																			}
																		}).transform(new RoundedCorners(9))
																		.into(myDialog.getIv_icon());
																myDialog.getTv_content().setText(errMsg);
																myDialog.getTv_nickname().setText(entity.getSenderDisplayName());
																ToolKits.fastClickChecked(myDialog.getLl_fail(), new View.OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		new Thread(new Runnable() {
																			@Override
																			public void run() {
																				DataFromServer detailsfromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																				if (detailsfromServer.getReturnValue() != null && detailsfromServer.getReturnValue().toString().contains("code")) {
																					JSONObject details = JSONObject.parseObject(detailsfromServer.getReturnValue().toString());
																					String code = details.getString("code");
																					String msg = details.getString("msg");
																					String data = details.getString("data");
																					context.runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							if (code != null && code.equals("200")) {
																								myDialog.dismiss();
																								packetDetails packetDetails = new Gson().fromJson(data, packetDetails.class);
																								context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																										.putExtra("userId", entity.getSenderId())
																										.putExtra("finger",entity.getFingerPrintOfProtocal())
																										.putExtra("data", packetDetails));
																							} else {
																								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																							}
																						}
																					});
																				}
																			}
																		}).start();

																	}
																});
															} else {
																Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
															}
														} else {
															// 成功领取，准备抢
															String sign = jsonObject.get("sign").toString();
															openRedPacketDialog myDialog = new openRedPacketDialog(context, R.style.ZhuCheSuccesDialog);
															myDialog.setCancelable(true);
															myDialog.setNoOnclickListener("取消", new openRedPacketDialog.onNoOnclickListener() {
																@Override
																public void onNoClick() {
																	myDialog.dismiss();
																}
															});
															myDialog.show();
															// ** 领取拆红包接口
															ToolKits.fastClickChecked(myDialog.getLl_open_red_packet(), new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	if (redPacketId != null) {
																		new Thread(new Runnable() {
																			@Override
																			public void run() {
																				DataFromServer metaFromServer = HttpRestHelper.submitredPacketrobToServer(redPacketId, sign);
																				if (metaFromServer.getReturnValue() != null && metaFromServer.getReturnValue().toString().contains("code")) {
																					JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																					String code = json.getString("code");
																					if (code != null && code.equals("200")) {
																						JSONObject jsonObject = JSONObject.parseObject(json.getString("data"));
																						if (jsonObject.containsKey("errCode")) {
																							// ** 错误
																							String errCode = jsonObject.get("errCode").toString();
																							String errMsg = jsonObject.get("errMsg").toString();
																							if (errCode != null && errCode.equals("9006")) {
																								myDialog.dismiss();
																								String s = "1";
																								// The stored state is "4" when leixing is 2 and "1"
																								// otherwise, the same rule as in the outgoing
																								// branches.
																								if (leixing == 2) {
																									s = "4";
																								} else {
																									s = "1";
																								}
																								JSONObject o = JSONObject.parseObject(entity.getText());
																								o.put("state", s);
																								entity.setText(o.toJSONString());
																								List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																								if (redPacketDB != null && redPacketDB.size() > 0) {
																									RedPacketDB redPacketDB2 = redPacketDB.get(0);
																									redPacketDB2.setStatue(s);
																									redPacketDB2.update(redPacketDB2.getId());
																								} else {
																									RedPacketDB redPacketDB2 = new RedPacketDB();
																									redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																									redPacketDB2.setStatue(s);
																									redPacketDB2.save();
																								}
																								// 重新提交查看详情
																								new Thread(new Runnable() {
																									@Override
																									public void run() {
																										DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																										if (metaFromServer.getReturnValue() != null && metaFromServer.getReturnValue().toString().contains("code")) {
																											JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																											String code = json.getString("code");
																											String data = json.getString("data");
																											String msg = json.getString("msg");
																											context.runOnUiThread(new Runnable() {
																												@Override
																												public void run() {
																													if (code != null && code.equals("200")) {
																														packetDetails packetDetails = new Gson().fromJson(data, packetDetails.class);
																														context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																																.putExtra("userId", entity.getSenderId())
																																.putExtra("finger",entity.getFingerPrintOfProtocal())
																																.putExtra("data", packetDetails));
																													} else {
																														Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																													}
																												}
																											});
																										}
																									}
																								}).start();

																							}
																						} else {
																							// ** 抢成功
																							myDialog.dismiss();
																							// A successful rob on a received packet stores state
																							// "1" whatever leixing holds.
																							JSONObject o = JSONObject.parseObject(entity.getText());
																							o.put("state", "1");
																							entity.setText(o.toJSONString());
																							List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																							if (redPacketDB != null && redPacketDB.size() > 0) {
																								RedPacketDB redPacketDB2 = redPacketDB.get(0);
																								redPacketDB2.setStatue("1");
																								redPacketDB2.update(redPacketDB2.getId());
																							} else {
																								RedPacketDB redPacketDB2 = new RedPacketDB();
																								redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal());
																								redPacketDB2.setStatue("1");
																								redPacketDB2.save();
																							}

																							// 抢成功后查看详情
																							new Thread(new Runnable() {
																								@Override
																								public void run() {
																									DataFromServer metaFromServer = HttpRestHelper.submitredPacketServer(redPacketId);
																									if (metaFromServer.getReturnValue() != null && metaFromServer.getReturnValue().toString().contains("code")) {
																										JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
																										String code = json.getString("code");
																										String data = json.getString("data");
																										String msg = json.getString("msg");
																										context.runOnUiThread(new Runnable() {
																											@Override
																											public void run() {
																												if (code != null && code.equals("200")) {
																													packetDetails packetDetails = new Gson().fromJson(data, packetDetails.class);
																													context.startActivity(new Intent(context, redPacketDetailsActivity.class)
																															.putExtra("userId", entity.getSenderId())
																															.putExtra("finger",entity.getFingerPrintOfProtocal())
																															.putExtra("data", packetDetails));
																												} else {
																													Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																												}
																											}
																										});
																									}
																								}
																							}).start();
																						}
																					}
																				}
																			}
																		}).start();
																	}
																}
															});
															String userAvatarFileNameForBBSCome = entity.getUserAvatarFileNameForBBSCome();
															String userAvatarFileName = entity.getSenderId();
															String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
															GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																	.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																	.build());
															Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.gerenicon)//异常时候显示的图片
																	.placeholder(R.drawable.gerenicon)//加载成功前显示的图片
																	.transform(new RoundedCorners(9))
																	.into(myDialog.getIv_icon());
															myDialog.getTv_nickname().setText(entity.getSenderDisplayName());
															if (blessing != null) {
																myDialog.getTv_content().setText(blessing);
															}
														}

													} else {
														Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
													}
												}
											});
										}
									}
								}).start();
							}
						}
					}
					// ** 图片消息（发出的）
					else if (isSender) {
						String text = entity.getText();
						if (text != null) {
							// Image text is either a bare file name or JSON, and the substring
							// test decides whether to parse. For example,
							// {"imageName":"a.jpg","remarks":"hi"} gives file a.jpg and remarks
							// "hi", while plain a.jpg is used as the file name with remarks left
							// null.
							if (text.contains("imageName")) {
								JSONObject object = JSONObject.parseObject(text);
								if (object.containsKey("imageName")) {
									text = object.get("imageName").toString();
								}
								if (object.containsKey("remarks")) {
									remarks = object.get("remarks").toString();
								}
							}
							// Both branches open the same viewer: the local file when it exists,
							// with the download URL as a second source, or otherwise the download
							// URL with the save directory. Only the local-file intent carries
							// remarks.
							if (remarks != null && remarks.length() > 0) {
								// The name is appended directly, so the directory string must end
								// with a separator.
								File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + text);
								if (file.exists()) {
									((Activity) context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(context,
											file.getAbsolutePath(), remarks, SendImageHelper.getImageDownloadURL(context, text, needDump)));
								} else {
									((Activity) context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromUrl(context,
											SendImageHelper.getImageDownloadURL(context, text, needDump), SendImageHelper.getSendPicSavedDir(context)));
								}
							} else {
								File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + text);
								if (file.exists()) {
									((Activity) context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(context,
											file.getAbsolutePath(), remarks, SendImageHelper.getImageDownloadURL(context, text, needDump)));
								} else {
									((Activity) context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromUrl(context,
											SendImageHelper.getImageDownloadURL(context, text, needDump), SendImageHelper.getSendPicSavedDir(context)));
								}
							}
						}
					}
					// ** 图片消息（收到的）
					else {
						// Received images are looked up in the same send-picture directory and go
						// through the same steps as sent ones.
						String text = entity.getText();
						if (text != null) {
							if (text.contains("imageName")) {
								JSONObject object = JSONObject.parseObject(text);
								if (object.containsKey("imageName")) {
									text = object.get("imageName").toString();
								}
								if (object.containsKey("remarks")) {
									remarks = object.get("remarks").toString();
								}
							}
							if (remarks != null && remarks.length() > 0) {
								File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + text);
								if (file.exists()) {
									((Activity) context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(context,
											file.getAbsolutePath(), remarks, SendImageHelper.getImageDownloadURL(context, text, needDump)));
								} else {
									((Activity) context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromUrl(context,
											SendImageHelper.getImageDownloadURL(context, text, needDump), SendImageHelper.getSendPicSavedDir(context)));
								}
							} else {
								File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + text);
								if (file.exists()) {
									((Activity) context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(context,
											file.getAbsolutePath(), remarks, SendImageHelper.getImageDownloadURL(context, text, needDump)));
								} else {
									((Activity) context).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromUrl(context,
											SendImageHelper.getImageDownloadURL(context, text, needDump), SendImageHelper.getSendPicSavedDir(context)));
								}
							}
						}
					}
				}
			} else {
				// Clicks within 1500 ms of the last accepted one end here and only log a warning.
				Log.w("NoDoubleListener", "点击过快");
			}

		}
	}
}
