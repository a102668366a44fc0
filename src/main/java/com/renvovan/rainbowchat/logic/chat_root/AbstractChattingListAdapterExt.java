/*
 * Builds and fills the chat list's row views for a BaseAdapter, and keeps each row in step with
 * its message's send progress. inflateChattingListItemView picks a left or right layout by message
 * type and sender. setChatMessageItemContentValue then fills the row's ChattingListViewHolder by
 * content type, and also draws a quoted-reply block with its own click handlers. The
 * process*OfSentForGetView methods map a message's secondary send status to progress views; image
 * and voice uploads are started from there. Image loading goes through AsyncBitmapLoader or Glide
 * with rounded corners. The only shared state is the static voicePlayer used for quoted voice
 * playback.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.Target;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.AsyncBitmapLoader2;
import com.selsatec.android.x.RoundedBitmapDrawableUtility;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.RedPacketDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.UI.EmojiconTextView;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.logic.chat_root.impl.VoicePlayerWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.forward.TextDetailsActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.TimeToolKitLocal;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.List;
import java.util.Observer;

import org.litepal.LitePal;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Every member is static. The only mutable state that outlives a call is voicePlayer, so every
 * list that uses these helpers shares one player for quoted voice messages.
 */
public class AbstractChattingListAdapterExt
{
	private static final String TAG = AbstractChattingListAdapterExt.class.getSimpleName();
	
	/**
	 * Created lazily by the quoted-reply click handler and reused afterwards. A tap while it is
	 * playing resets it, so a second tap stops playback instead of starting a second stream. It is
	 * separate from the VoicePlayerWrapper's player, which that handler stops first.
	 */
	static MediaPlayer voicePlayer = null;
	
	
	/**
	 * 构造出每个列表数据项的view对象。
	 * 
	 * @param inflater LayoutInflater实例
	 * @param messageType 当前行的消息UI类型
	 * @param isFromMe true表示消息发出者是自己、否则是别人
	 * @return 列表项的view对象，未知类型或出错时为null
	 */
	static View inflateChattingListItemView(LayoutInflater inflater
			, int messageType, boolean isFromMe, String uid)
	{
		// Remains null when messageType matches no case or when inflation throws, so callers must
		// check for null. For example, type 10 returns null.
		View convertView = null;
		
		try
		{
			// Each case uses the right-hand layout when isFromMe is true and the left-hand one
			// otherwise. Types 1 and 3 share the image layout. Type 90 uses one layout for both
			// sides.
			switch(messageType)
			{
				//  聊天文本类型
				case 0:
				{
					int layoutId = isFromMe?R.layout.chatting_list_item_right:R.layout.chatting_list_item_left;
					// No parent is passed, so the returned view is detached, and layout parameters
					// on the layout's root element are not resolved against a parent here.
					convertView = inflater.inflate(layoutId, null);
					break;
				}
				//  聊天图片类型
				case 1:
				case 3:
				{
					int layoutId = isFromMe?R.layout.chatting_list_item_right_image_text:R.layout.chatting_list_item_left_image_text;
					convertView = inflater.inflate(layoutId, null);
					break;
				}
				//  撤回信息类型
				case 100:
				{
					int layoutId = isFromMe?R.layout.chatting_list_item_right_withdraw:R.layout.chatting_list_item_left_withdraw;
					convertView = inflater.inflate(layoutId, null);
					break;
				}
				//  系统提示信息类型
				case 90:
				{
					int layoutId = R.layout.chatting_list_item_systeminfo;
					convertView = inflater.inflate(layoutId, null);
					break;
				}
				//  聊天短视频类型
				case 6:
				{
					int layoutId = isFromMe?R.layout.chatting_list_item_right_shortvideo:R.layout.chatting_list_item_left_shortvideo;
					convertView = inflater.inflate(layoutId, null);
					break;
				}
				//  名片信息类型
				case 7:
				{
					int layoutId = isFromMe?R.layout.chatting_list_item_right_contact:R.layout.chatting_list_item_left_contact;
					convertView = inflater.inflate(layoutId, null);
					break;
				}
				//  位置信息类型
				case 8:
				{
					int layoutId = isFromMe?R.layout.chatting_list_item_right_location:R.layout.chatting_list_item_left_location;
					convertView = inflater.inflate(layoutId, null);
					break;
				}
				//  文件信息
				case 5:
				{
					int layoutId = isFromMe?R.layout.chatting_list_item_right_file:R.layout.chatting_list_item_left_file;
					convertView = inflater.inflate(layoutId, null);
					break;
				}
				//  语音消息
				case 2:
				{
					int layoutId = isFromMe?R.layout.chatting_list_item_right_voice:R.layout.chatting_list_item_left_voice;
					convertView = inflater.inflate(layoutId, null);
					break;
				}
				//  红包消息
				case 4:
				{
					int layoutId = isFromMe?R.layout.chatting_list_item_right_redpacket:R.layout.chatting_list_item_left_redpacket;
					convertView = inflater.inflate(layoutId, null);
					break;
				}
				//  Lottei消息
				case 9:
				{
					int layoutId = isFromMe?R.layout.chatting_list_item_right_lottei:R.layout.chatting_list_item_left_lottei;
					convertView = inflater.inflate(layoutId, null);
					break;
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions are only logged, so a failed inflation yields a null row view instead of
			// propagating.
			Log.w(TAG, e);
		}
		
		return convertView;
	}
	
	/**
	 * 设置图片类型Message对象的发送过程中可能存在的二级发送状态（即消息未发到服务器前的整个UI浆果，
	 * 包含“图片上传中（小菊花转）”、“上传完成正发送中（小菊花转）”、“上传失败（红色感叹号）”、
	 * “发送到出服务器（鸟飞走了！）”等这样的流程），主要是对处“图片上传中（小菊花转）”、“上传完成正发送中（小菊花转）”
	 * 这两个状态的相关UI显示逻辑处理。
	 * 
	 * 二级发送状态取值：0无、1等待上传、2上传中、3上传完成、4上传失败。
	 * 
	 * @param c 必须的Context对象
	 * @param entity 消息对象
	 * @param layout_sendstatus_sencondary_for_imagemessage
	 * @param sendstatus_sencondary_for_imagemessage
	 * @param o 上传完成后的回调对象
	 * @param type 哪种消息类型，1为图片，2为语音
	 */
	static void processImageOrVoiceMessageOfSentForGetView(final Context c
			, final Message entity
			, final View layout_sendstatus_sencondary_for_imagemessage
			, final TextView sendstatus_sencondary_for_imagemessage
			, final Observer o, int type)
	{
		// Only status 1 starts work. The other cases just redraw what the upload callbacks below
		// already recorded on the entity, so the next bind of this row lands in case 2, 3 or 4.
		switch (entity.getSendStatusSecondary())
		{
			case 1:
			{
				setVisibleForImageMessageSecondaryProgress(layout_sendstatus_sencondary_for_imagemessage
						, sendstatus_sencondary_for_imagemessage, true
						, c.getString(R.string.chat_sendpic_send_status_sencondary_hint_pending));
				
				// The upload starts only when the message text, used here as the local image or
				// voice file name, is non-null and the primary send status is not 2. A message
				// already marked failed is therefore never uploaded again from this path.
				if(entity.getText() != null
						&& entity.getSendStatus() != 2)
				{
					final String imageOrVoiceFileName = entity.getText();
					final String fingerPring = entity.getFingerPrintOfProtocal();
					
					// The three callbacks write their progress onto the entity: secondary status
					// 2, 3 or 4, plus send status and messageId on failure. Later getView calls
					// read those fields, so the row can be redrawn from the entity even after the
					// views change.
					Message.SendStatusSecondaryResult r = new Message.SendStatusSecondaryResult() {
						@Override
						public void processing()
						{
							// 正在上传数据，修改UI上的二级发送状态显示
							entity.setSendStatusSecondary(2);
	    					setVisibleForImageMessageSecondaryProgress(layout_sendstatus_sencondary_for_imagemessage
	    	        				, sendstatus_sencondary_for_imagemessage, true
	    	        				, c.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
						}
						@Override
						public void processOk()
						{
	    					// 上传完成，修改UI上的二级发送状态显示，准备（正式）执行发送到服务器的action
	    					entity.setSendStatusSecondary(3);
	    					// The two-argument helper passes a null hint, so this only hides the
	    					// progress layout and leaves the hint text as it was.
	    					setVisibleForImageAndVoiceMessageSecondaryProgress(layout_sendstatus_sencondary_for_imagemessage
	        		        		, sendstatus_sencondary_for_imagemessage, false);

	    					// The observer gets an Object[] holding the file name and fingerprint,
	    					// for example {"img1", "fp1"}. With a null observer the upload
	    					// finishes without anything being sent onward.
	    					if(o != null)
	    					{
	    						// 通知上层消息的上传已经完成（可以交给“消息已经发送”这样的处理逻辑了）
	    						o.update(null, new Object[]{imageOrVoiceFileName, fingerPring});
	    					}
						}
						@Override
						public void processFaild()
						{
	    					// 上传出错，修改UI上的二级发送状态显示，结束消息发送逻辑，不再尝试执行发送到服务器的action
	    					entity.setSendStatusSecondary(4);
	    					entity.setSendStatus(2);
	    					// messageId为"0"表示该消息发送失败
	    					entity.setMessageId("0");
						}
					};
					// A type other than 1 or 2 builds the callback but starts no upload.
					if(type == 1)
						SendImageHelper.processImageUpload(c, imageOrVoiceFileName, r, false);
					else if(type == 2)
						SendVoiceHelper.processVoiceUpload(c, imageOrVoiceFileName, r, false);
				}
				break;
			}
			case 4:
			{
				setVisibleForImageMessageSecondaryProgress(layout_sendstatus_sencondary_for_imagemessage
						, sendstatus_sencondary_for_imagemessage, true
						, c.getString(R.string.chat_sendpic_send_status_sencondary_hint_faild));
				break;
			}
			// Statuses 0 and 3 settle the primary send status from messageId. "0" gives 2, and
			// anything else, including null, gives 1. The check after the switch therefore always
			// hides the progress for these two cases.
			case 0:
			case 3:
			{
				// messageId为"0"表示该消息发送失败
				if(entity.getMessageId() != null && entity.getMessageId().equals("0"))
					entity.setSendStatus(2);
				else
					entity.setSendStatus(1);
				
				setVisibleForImageAndVoiceMessageSecondaryProgress(layout_sendstatus_sencondary_for_imagemessage
	        		, sendstatus_sencondary_for_imagemessage, false);
				break;
			}
			case 2:
			{
				setVisibleForImageMessageSecondaryProgress(layout_sendstatus_sencondary_for_imagemessage
						, sendstatus_sencondary_for_imagemessage, true
						, c.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
				break;
			}
		}
		
		// 当消息已发送成功或失败时，不需要显示发送中的小菊花转及提示文本
		if(entity.getSendStatus() == 1
				|| entity.getSendStatus() == 2)
		{
			setVisibleForImageAndVoiceMessageSecondaryProgress(layout_sendstatus_sencondary_for_imagemessage
	        		, sendstatus_sencondary_for_imagemessage, false);
		}
	}
	
	/**
	 * 设置大文件消息对象的发送过程中的二级显示的相关逻辑处理，目前需要处理的是进度条的显示逻辑。
	 * 
	 * @param entity
	 * @param holder
	 */
	static void processBigFileMessageOfSentForGetView(final Message entity, ChattingListViewHolder holder)
	{
		// Holders whose layout lacks the progress layout or bar are left untouched.
		if (holder.evSendstatusSencondaryLayout == null || holder.evProgressBar == null)
			return;

		// Status 1 shows the bar without setting a value, so it keeps whatever it last displayed.
		// Status 3 pushes the final value, hides the bar and resets the entity's progress to 0.
		// Status 4 hides the bar but keeps the entity's progress. Status 0 hides it and resets to
		// 0.
		if(1 == entity.getSendStatusSecondary())
		{
			// 显示进度条
			holder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
		}
		else if(2 == entity.getSendStatusSecondary())
		{
			holder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
			holder.evProgressBar.setProgress(entity.getSendStatusSecondaryProgress());
		}
		else if(3 == entity.getSendStatusSecondary())
		{
			holder.evProgressBar.setProgress(entity.getSendStatusSecondaryProgress());
			// 隐藏进度条
			holder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
			// 进度恢复到0
			entity.setSendStatusSecondaryProgress(0);
		}
		else if(4 == entity.getSendStatusSecondary())
		{
			// 隐藏进度条
			holder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
		}
		else if(0 == entity.getSendStatusSecondary())
		{
			//隐藏进度条
			holder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
			// 进度恢复到0
			entity.setSendStatusSecondaryProgress(0);
		}
	}
	
	/**
	 * 设置短视频消息对象的发送过程中可能存在的二级发送状态<br>
	 * （即消息未发到服务器前的整个UI浆果，包含“上传中（%xx）”、“上传完成正发送中（小菊花转）”、“上传失败（红色感叹号）”、“发送到出服务器”等这样的流程），
	 * 主要是对处“上传中（%xx）”、“上传完成正发送中（小菊花转）”这两个状态的相关UI显示逻辑处理。
	 * 
	 * @param entity
	 * @param holder
	 */
	static void processShortVideoMessageOfSentForGetView(final Message entity, ChattingListViewHolder holder)
	{
		// Holders without the progress layout or hint text are ignored, as in the file variant.
		if (holder.evSendstatusSencondaryLayout == null || holder.evSendstatusSencondaryHintView == null)
			return;

		switch (entity.getSendStatusSecondary())
		{
			case 1:
			{
				// 显示进度文字
				holder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
				// The hint is "%" followed by the number. Progress 42 reads "%42", and status 1
				// shows "%0" before any progress is reported.
				holder.evSendstatusSencondaryHintView.setText("%" + 0);
				break;
			}
			case 2:
			{
				holder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
				holder.evSendstatusSencondaryHintView.setText("%" + entity.getSendStatusSecondaryProgress());
				break;
			}
			case 0:
			case 3:
			{
				//隐藏进度文字 
				holder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
				// Clearing the text on statuses 0 and 3 stops a reused holder from showing an old
				// percentage. Status 4 hides the layout but leaves the last text in place.
				holder.evSendstatusSencondaryHintView.setText("");
				break;
			}
			case 4:
			{
				holder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * 设置“正在上传中”的二级消息发送进度显示（包括图片和语音消息）。
	 * 
	 * @param layout_sendstatus_sencondary_for_imagemessage 二级消息发送状态整体显示及UI布局
	 * @param sendstatus_sencondary_for_imagemessage 二级消息发送状态相对应的提示文本
	 * @param isVisible true表示当前消息二级传送状态为“正在上传中”，否则为其它二级传送状态
	 */
	static void setVisibleForImageAndVoiceMessageSecondaryProgress(View layout_sendstatus_sencondary_for_imagemessage
			, TextView sendstatus_sencondary_for_imagemessage, boolean isVisible)
	{
		// Passing a null hint means only visibility changes; the hint view keeps its current text.
		setVisibleForImageMessageSecondaryProgress(layout_sendstatus_sencondary_for_imagemessage
				, sendstatus_sencondary_for_imagemessage, isVisible, null);
	}
	
	/**
	 * 设置“正在上传中”的二级消息发送进度显示。
	 * 
	 * @param layout_sendstatus_sencondary_for_imagemessage 二级消息发送状态整体显示及UI布局
	 * @param sendstatus_sencondary_for_imagemessage 二级消息发送状态相对应的提示文本
	 * @param isVisible true表示当前消息二级传送状态为“正在上传中”，否则为其它二级传送状态
	 * @param hint 提示文本
	 */
	static void setVisibleForImageMessageSecondaryProgress(View layout_sendstatus_sencondary_for_imagemessage
			, TextView sendstatus_sencondary_for_imagemessage, boolean isVisible, String hint)
	{
		// Each view is null-checked on its own, so a missing layout still lets the hint update,
		// and a missing hint still lets visibility change.
		if(layout_sendstatus_sencondary_for_imagemessage != null)
		{
			if(isVisible)
				layout_sendstatus_sencondary_for_imagemessage.setVisibility(View.VISIBLE);
			else
				layout_sendstatus_sencondary_for_imagemessage.setVisibility(View.GONE);
		}
		
		if(sendstatus_sencondary_for_imagemessage != null && hint != null)
			sendstatus_sencondary_for_imagemessage.setText(hint);
	}
	
	/**
	 * 设置并展示聊天内容的具体方法（被{@link BaseAdapter#getView(int, View, android.view.ViewGroup)}方法调用）。
	 * <br>
	 * 统一进行&mdash;普通文字、表情、图片、语音、short短video、名片、地理位置等聊天内容的设置和展示，
	 * 并处理引用回复内容的展示。
	 * 
	 * @param c 必填
	 * @param adapter 列表适配器
	 * @param holder 必填
	 * @param content 聊天消息内容
	 * @param type 聊天消息内容类型
	 * @param asyncBitmapLoader 异步线程加载图片的loader对象
	 * @param isfromme 消息发出方是不是自己
	 * @param message 聊天消息实体对象
	 * @param leixing 聊天类型
	 * @param vpw 语音播放对象
	 * @param position 列表位置
	 * @param groupuid 群id
	 */
	static void setChatMessageItemContentValue(final Context c, BaseAdapter adapter
    		, final ChattingListViewHolder holder
			, String content, int type
			, AsyncBitmapLoader asyncBitmapLoader
			, boolean isfromme
			, Message message
			, int leixing
			, VoicePlayerWrapper vpw
			, int position
			, String groupuid)
	{
		// The local user's id decides whether a quoted sender is shown with the local nickname
		// instead of a display name or friend alias.
		RosterElementEntity1 UserInfoobj = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		
		// The quote block is hidden first so a recycled row drops a previous message's quote. It
		// is shown again only when extra holds a "type" of 1.
		if (holder.ll_reply!=null){
			holder.ll_reply.setVisibility(View.GONE);
		}
		
		if (message.getExtra()!=null){
			// extra is parsed as JSON. A missing "type" key, or any value other than 1, leaves the
			// quote block hidden and skips straight to the main content switch.
			JSONObject extrajson = JSONObject.parseObject(message.getExtra());
			if (extrajson!=null){
				if (extrajson.containsKey("type")){
					int type1 = Integer.valueOf(extrajson.get("type").toString());
					// 引用回复的消息
					if (type1==1){
						// Each quoted field has a default when its key is absent: empty strings,
						// and msgType 0. A quote carrying only "type":1 therefore renders as an
						// empty text quote.
						String senderDisplayName = "";
						if (extrajson.containsKey("senderDisplayName")) {
							senderDisplayName = extrajson.get("senderDisplayName").toString();
						}
						int msgType = 0;
						if (extrajson.containsKey("msgType")) {
							msgType = Integer.valueOf(extrajson.get("msgType").toString());
						}
						String messageContent = "";
						if (extrajson.containsKey("messageContent")) {
							messageContent = extrajson.get("messageContent").toString();
						}
						String senderId = "";
						if (extrajson.containsKey("senderId")){
							senderId = extrajson.get("senderId").toString();
						}
						String finger = "";
						if (extrajson.containsKey("finger")){
							finger = extrajson.get("finger").toString();
						}
						// The quoted message is rebuilt as a Message holding only fingerprint,
						// text, sender id, display name and type. It is handed to the short-video
						// player intents in the click handler below.
						Message remove = new Message();
						remove.setFingerPrintOfProtocal(finger);
						remove.setText(messageContent);
						remove.setSenderId(senderId);
						remove.setSenderDisplayName(senderDisplayName);
						remove.setMsgType(msgType);
						// Both media views start hidden. The image, video and expression branches
						// below re-show only the one they need.
						holder.ll_reply.setVisibility(View.VISIBLE);
						holder.iv_voiceorvideo.setVisibility(View.GONE);
						holder.iv_expression.setVisibility(View.GONE);
						// Name priority: the local nickname when the quoted sender is the local
						// user. Otherwise the display name from extra is shown, replaced by the
						// friend alias when the sender is in the friend list and has a non-null
						// alias.
						if (senderId.equals(UserInfoobj.getId())) {
							holder.tv_nickname.setText(UserInfoobj.getUserNickname());
						}else {
							if (senderDisplayName != null) {
								holder.tv_nickname.setText(senderDisplayName);
							}
							FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(senderId);
							if (friendInfo != null) {
								if (friendInfo.getUserFriendAlias() != null) {
									holder.tv_nickname.setText(friendInfo.getUserFriendAlias() + "");
								}
							}
						}
						// msgType picks a one-line preview. Text gets each emoji name replaced by
						// its value and "\r" turned into a line break. Images and videos get a
						// thumbnail plus a bracketed label, voice gets its duration, and files get
						// their name.
						if (msgType==0){
							if (messageContent != null) {
								//遍历表情数组逐一进行替代操作
								for (Emojicon bean : DisplayRules.getAllByType()) {
									if (messageContent.contains(bean.getName())) {
										messageContent = messageContent.replace(bean.getName(), bean.getValue());
									}
								}
								// 将文本中的特定字符串设置成换行效果
								String text = messageContent.replace("\r", "\n");
								// Text is set only when tv_content is an EmojiconTextView or an
								// AppCompatTextView. Any other view type keeps its previous text.
								if (holder.tv_content instanceof EmojiconTextView) {
									holder.tv_content.setText(text);
								} else if (holder.tv_content instanceof AppCompatTextView) {
									holder.tv_content.setText(text);
								}
							}
						}else if (msgType==1||msgType==3){
							holder.iv_voiceorvideo.setVisibility(View.VISIBLE);
							// The content is treated as JSON only when it contains "remarks".
							// Otherwise the whole string is taken as the image file name.
							if (messageContent.contains("remarks")) {
								JSONObject obodyJsonObject = JSONObject.parseObject(messageContent);
								if (obodyJsonObject.containsKey("remarks")) {
									String remarks = null;
									String imageName = null;
									if (obodyJsonObject.containsKey("imageName")) {
										imageName = obodyJsonObject.get("imageName").toString();
										// When the quote comes from someone else, a name without
										// "gif" gets a "th_" prefix, so "p1.jpg" becomes
										// "th_p1.jpg". The local user's own images and gif names
										// are used unchanged. The file is looked up only in the
										// send-picture directory.
										if (!senderId.equals(UserInfoobj.getId())){
											if (!imageName.contains("gif")) {
												//图片
												imageName = "th_" + imageName;
											}
								        }
										File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(c) + imageName);
										// If the local file is missing, only the default drawable
										// is shown. The quote preview never downloads the image.
										if (file.exists()) {
											// 加载图片
											//展示gif图
											if (imageName.contains("gif")) {
												Log.e(TAG, "gif:33333333333333333333");
												// Gifs go through Glide as animated gifs at original
												// size with resource disk caching. Static images use
												// Glide's default sizing. Both show the failure
												// drawable if decoding fails.
												Glide.with(MyApplication.getInstances())
														.asGif()
														.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
														.load(file.getAbsoluteFile())
														.error(R.drawable.chatting_send_pic_faild)
														.placeholder(R.drawable.chatting_send_pic_defalt)
														.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
														.into(holder.iv_voiceorvideo);
											}else {
											    //图片
												Glide.with(MyApplication.getInstances())
															.load(file.getAbsoluteFile())
															.error(R.drawable.chatting_send_pic_faild)
															.placeholder(R.drawable.chatting_send_pic_defalt)
															.into(holder.iv_voiceorvideo);

											}
										} else {
											Glide.with(MyApplication.getInstances())
													.load(R.drawable.chatting_send_pic_defalt)
													.into(holder.iv_voiceorvideo);
										}
									}
									// A non-empty remark becomes the preview text. An empty
									// remark, or content without a remarks key, falls back to the
									// bracketed image label.
									remarks = obodyJsonObject.get("remarks").toString();
									if (remarks != null&&remarks.length()>0) {
										holder.tv_content.setText(remarks + "");
									}
									else {
										holder.tv_content.setText("[" + c.getString(R.string.general_image_desc) + "]");
									}
								}else {
									holder.tv_content.setText("[" + c.getString(R.string.general_image_desc) + "]");
								}
							}else {
								// Same prefix rule as the JSON branch, applied to the raw content
								// string. Because messageContent itself is changed, the click
								// handlers later receive the prefixed name.
								if (!senderId.equals(UserInfoobj.getId())){
									if (!messageContent.contains("gif")) {
										//图片
										messageContent = "th_" + messageContent;
									}
						        }
								File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(c) + messageContent);
								if (file.exists()) {
									// 加载图片
									//展示gif图
									if (messageContent.contains("gif")) {
										Log.e(TAG, "gif:22222222222222222");
										Glide.with(MyApplication.getInstances())
												.asGif()
												.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
												.load(file.getAbsoluteFile())
												.error(R.drawable.chatting_send_pic_faild)
												.placeholder(R.drawable.chatting_send_pic_defalt)
												.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
												.into(holder.iv_voiceorvideo);
									}else {
								        //图片
										Glide.with(MyApplication.getInstances())
													.load(file.getAbsoluteFile())
													.error(R.drawable.chatting_send_pic_faild)
													.placeholder(R.drawable.chatting_send_pic_defalt)
													.into(holder.iv_voiceorvideo);
									}
								} else {
									Glide.with(MyApplication.getInstances())
											.load(R.drawable.chatting_send_pic_defalt)
											.into(holder.iv_voiceorvideo);
								}
								holder.tv_content.setText("[" + c.getString( R.string.general_image_desc) + "]");
							}
						}else if (msgType==2){
							if (messageContent != null) {
								// The duration is parsed from the voice file name, and 0 is shown
								// as 1. A name that yields 0 seconds therefore reads as the
								// bracketed voice label followed by 1''.
								int durationFromVoiceFileName = SendVoiceHelper.getDurationFromVoiceFileName(messageContent);
								durationFromVoiceFileName = durationFromVoiceFileName == 0 ? 1 : durationFromVoiceFileName;
								holder.tv_content.setText("[" + c.getString(R.string.general_voice_desc) + "]"
										+ String.valueOf(durationFromVoiceFileName) + "''");
							}
						}else if (msgType==5){
							// If the content does not parse into a FileMeta, tv_content is left
							// with whatever it showed before.
							FileMeta fileMeta = FileMeta.fromJSON(messageContent);
							if (fileMeta != null) {
								String fileName = fileMeta.getFileName();
								holder.tv_content.setText("[" + c.getString( R.string.general_bigfile_desc) + "]" + fileName);
							}
						}else if (msgType==6){
							holder.iv_voiceorvideo.setVisibility(View.VISIBLE);
							final FileMeta meta = FileMeta.fromJSON(messageContent);
							if (meta!=null){
								final String fileName = meta.getFileName();
								//获取视频截图图片
								String shortVideoThumbName = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileName);
								// The thumbnail name comes from the video file name through
								// ReceivedShortVideoHelper and is read from the send-picture
								// directory. A missing file ends in Glide's error drawable.
								File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(c) + shortVideoThumbName);
								Glide.with(MyApplication.getInstances())
										.load(file.getAbsoluteFile())
										.error(R.drawable.chatting_send_pic_faild)
										.placeholder(R.drawable.chatting_send_pic_defalt)
										.into(holder.iv_voiceorvideo);
							}
							holder.tv_content.setText("[" + c.getString( R.string.general_shortvideo_desc) + "]");
						}else if (msgType==7){
							holder.tv_content.setText("[" + c.getString( R.string.general_contact_desc) + "]");
						}else if (msgType==9){
							holder.iv_expression.setVisibility(View.VISIBLE);
							holder.tv_content.setText("[" + c.getString( R.string.dynamic_expression) + "]");
						}

						// The listeners below capture these final copies. replyContent carries the
						// edits made above, such as the "th_" prefix on others' images or emoji
						// values substituted into text.
						final int replyMsgType = msgType;
						final String replyContent = messageContent;

						// A new listener is set on every bind and replaces the one left by the
						// row's previous message.
						holder.tv_content.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The whole handler sits in one try. A Context that is not an
								// Activity, a media error or a bad JSON payload is therefore
								// logged instead of crashing the click.
								try {
									//语音
									if (replyMsgType==2){
										// During a connected call, quoted voice is not played. A
										// toast chooses its text by whether the call is audio-only
										// or video.
										boolean iscall = false;
										CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
										if (callSession != null) {
											if (callSession.getConnectionstatus().equals("onConnected")) {
												iscall = true;
											}
										}
										if (iscall) {
											if (callSession.isAudioOnly()) {
												Toast.makeText(c, c.getString( R.string.voicecontent2), Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(c, c.getString( R.string.videocontent1), Toast.LENGTH_SHORT).show();
											}

										} else {
											if (voicePlayer == null) {
												voicePlayer = new MediaPlayer();
											}
											// The adapter's own voice player is stopped and its
											// playing marks are cleared before the quote plays, so
											// the two never sound at once.
											if (vpw != null) {
												if (vpw.voicePlayer != null) {
													vpw.clearPlayingStatus(true);
													vpw.voicePlayer.stop();
												}
											}
											// This acts as a toggle. When the shared player is
											// idle, the local copy in the voice directory plays,
											// or a missing file is downloaded there first. When it
											// is playing, reset stops it.
											if (!voicePlayer.isPlaying()) {
												String filePath = SendVoiceHelper.getSendVoiceSavedDirHasSlash(c) + replyContent;
												final File fileTmp = new File(filePath);
												if (fileTmp.exists()) {
													voicePlayer.reset();
													voicePlayer.setDataSource(fileTmp.getPath());
													voicePlayer.prepare();
													voicePlayer.start();
												} else {
													//加载网络语音
													String downloadURL = SendVoiceHelper.getVoiceDownloadURL(c, replyContent, false);
													String savedDir = SendVoiceHelper.getSendVoiceSavedDir(c);
													// The download runs as an async task tied to the
													// Activity. On success it plays the saved file only
													// if nothing else started meanwhile; otherwise it
													// resets the player.
													new HttpFileDownloadHelper.DownloadAsyncRoot((Activity) c, downloadURL, savedDir) {
														@Override
														protected void onPreExecute() {
														}

														@Override
														protected void onPostExecute_onSucess(String savedPath) {
															try {
																if (!voicePlayer.isPlaying()) {
																	voicePlayer.reset();
																	voicePlayer.setDataSource(savedPath);
																	voicePlayer.prepare();
																	voicePlayer.start();
																} else {
																	voicePlayer.reset();
																}
															} catch (Exception e) {
																Log.e(TAG, e.getMessage());
															}
														}

														@Override
														protected void onPostExecute_onException(Exception e) {

															Log.e(TAG, e.getMessage());
														}

														@Override
														protected void onProgressUpdate(Integer... values) {
														}
													}.execute();
												}
											} else {
												voicePlayer.reset();
											}
										}
									} else if (replyMsgType == 5) {
										// 构造FileMeta对象
										final FileMeta fileMeta = FileMeta.fromJSON(replyContent);
										// A stored filePath opens the file viewer on its parent
										// directory. Without one, the file is looked for under the
										// external cache path "/bros_pro/file" and opened only
										// when its size equals the recorded length. A recorded
										// 2048 bytes against 1024 on disk does nothing.
										if (fileMeta != null) {
											String fileName = fileMeta.getFileName();
											String fileMd5 = fileMeta.getFileMd5();
											long fileLength = fileMeta.getFileLength();
											String filePath = fileMeta.getFilePath();

											if (filePath != null) {
												// 取得文件的完整路径，调用"my files viewer"来浏览文件
											    String sendDir = new File(filePath).getParentFile().getAbsolutePath();
												Intent fileIntent = IntentFactory.createBigFileViewerIntent((Activity) c
														, fileName, sendDir, fileMd5, fileLength, false);
												((Activity) c).startActivity(fileIntent);
											} else {
												// 取得存储卡的目录
												File extCardFile = c.getExternalCacheDir();
												if (extCardFile != null && extCardFile.exists()) {
													// 构造出保存路径的目录
													String fileRootDir = extCardFile.getAbsolutePath() + "/bros_pro/file";
													// 构造出文件的完整路径
													String fullPath = fileRootDir + "/" + fileName;
													final File file = new File(fullPath);
													if (file.exists() && file.length() == fileLength) {
														String sendDir = file.getParentFile().getAbsolutePath();

														Intent fileIntent = IntentFactory.createBigFileViewerIntent((Activity) c
																, fileName, sendDir, fileMd5, fileLength, false);
														((Activity) c).startActivity(fileIntent);
													}
												}
											}
										}
									} else if (replyMsgType == 7) {
										ContactMeta meta = ContactMeta.fromJSON(replyContent);
										if (meta != null) {
												// In a group where the local user's role is "OWNER"
												// or "MANAGER", the friend query gets 1 in place of
												// leixing. Any other role, or a groupuid with no
												// stored group, passes leixing through.
												GroupInfo groupInfoByGid = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupuid);// 当前群聊信息对象
												if (groupInfoByGid != null && (groupInfoByGid.getMyGroupRole().equals("OWNER") || groupInfoByGid.getMyGroupRole().equals("MANAGER"))) {
													new QueryFriendInfo((Activity)c).execute(meta.getUid(),2,1,groupuid);
												} else {
													new QueryFriendInfo((Activity)c).execute(meta.getUid(),2,leixing,groupuid);
												}
										}
									} else if (replyMsgType == 0){
										// A quoted text opens the full-text screen with the
										// emoji-substituted content.
										c.startActivity(new Intent(c, TextDetailsActivity.class).putExtra("content", replyContent));
									}
								} catch (Exception e) {
									Log.e(TAG, e.getMessage());//打印错误信息
								}
							}
						});
						// Only quoted short videos (6) and images (1 or 3) react to taps on the
						// media view. This handler has no try, unlike the text one.
						holder.iv_voiceorvideo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same connected-call guard as quoted voice: a toast instead of
								// playback.
								if (replyMsgType == 6) {
									boolean iscall = false;
									CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
									if (callSession != null) {
										if (callSession.getConnectionstatus().equals("onConnected")) {
											iscall = true;
										}
									}
									if (iscall) {
										if (callSession.isAudioOnly()) {
											Toast.makeText(c, c.getString( R.string.voicecontent2), Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(c, c.getString( R.string.videocontent1), Toast.LENGTH_SHORT).show();
										}

									} else {
										// 短视频消息就是文件消息，只不过在内容文件名上不一样而已
										// 构造FileMeta对象
										final FileMeta fileMeta = FileMeta.fromJSON(replyContent);
										if (fileMeta != null) {
											String fileName = fileMeta.getFileName();
											String fileMd5 = fileMeta.getFileMd5();
											long fileLength = fileMeta.getFileLength();
											String filePath = fileMeta.getFilePath();

											// With a stored path, a complete file, meaning it
											// exists and matches the recorded length, plays
											// directly. Otherwise the player gets a download URL
											// built from name and md5, plus the file's directory
											// to save into. Without a path, only a complete copy
											// under the external cache path "/bros_pro/shortvideo"
											// is played.
											if (filePath != null) {
												// filePath就表示是本地的绝对路径了，就不用在去创建出filePath
												final File file = new File(filePath);
												// 获得文件所在的目录
												String sendDir = file.getParentFile().getAbsolutePath();
												if (file.exists() && file.length() == fileLength) {
													Log.d(TAG, "点击的视频文件：" + fileName + "已经存在，直接播放之！");
													((Activity) c).startActivity(com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromFile(c
															, fileName, filePath, remove));
												} else {
													Log.d(TAG, "点击的视频文件：" + fileName + "不存在或不完整，播放前可能需要下载哦。。。");
													// 构造出短视频的下载链接地址
													String url = ReceivedShortVideoHelper.getShortVideoDownloadURL(c, fileName, fileMd5);
													((Activity) c).startActivity(com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromUrl(c
															, fileName, url, sendDir, remove));
												}
											} else {
												// 取得存储卡的目录
												File extCardFile = c.getExternalCacheDir();
												if (extCardFile != null && extCardFile.exists()) {
													// 构造出保存路径的目录
													String shortVideoRootDir = extCardFile.getAbsolutePath() + "/bros_pro/shortvideo";
													// 构造出视频文件的完整路径
													String fullPath = shortVideoRootDir + "/" + fileName;
													final File file = new File(fullPath);
													if (file.exists() && file.length() == fileLength) {
														Log.d(TAG, "点击的视频文件：" + fileName + "已经存在，直接播放之！");
														((Activity) c).startActivity(com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromFile(c
																, fileName, file.getPath(), remove));
													}
												}
											}
										}
									}
								}else if (replyMsgType==1||replyMsgType==3){
									// replyContent is JSON only when it contains "imageName".
									// Otherwise it is the file name itself, already "th_"-prefixed
									// above for others' non-gif images.
									String imageName = replyContent;
									if (imageName != null) {
										//如果是图片的话
										String remarks = null;
										if (imageName.contains("imageName")) {
											JSONObject obodyJsonObject = JSONObject.parseObject(imageName);
											if (obodyJsonObject.containsKey("imageName")) {
												imageName = obodyJsonObject.get("imageName").toString();
											}
											if (obodyJsonObject.containsKey("remarks")) {
												remarks = obodyJsonObject.get("remarks").toString();
											}
										}
										// With a remark, the viewer gets the local path, the
										// remark and the download URL whether or not the file
										// exists. Without a remark, an existing local file is
										// opened directly. Otherwise the viewer loads from the URL
										// and saves into the send-picture directory.
										if (remarks != null && remarks.length() > 0) {
											// 图片文件的完整路径（含文件名）
											File savedFile = new File(SendImageHelper.getSendPicSavedDirHasSlash(c) + imageName);
											// 启动图片查看界面
											((Activity) c).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(c
													, savedFile.getAbsolutePath(), remarks, SendImageHelper.getImageDownloadURL(c, imageName, true)));
										}else {
											// 图片文件的完整路径（含文件名）
											File savedFile = new File(SendImageHelper.getSendPicSavedDirHasSlash(c) + imageName);
											if (savedFile.exists()){
												((Activity) c).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromFile(c
														, savedFile.getAbsolutePath(),null, SendImageHelper.getImageDownloadURL(c, imageName, true)));
											}else {
												// 直接从URL查看
												((Activity) c).startActivity(com.selsatec.android.IntentFactory.createImageViewActivityIntent_fromUrl(c
														, SendImageHelper.getImageDownloadURL(c, imageName, true)
														, SendImageHelper.getSendPicSavedDir(c)));
											}
											
										}


									}
								}
							}
						});
					}
				}
			}
		}
		
		// 根据内容类别来显示内容的布局
		switch (type) {
		// 聊天语音信息
		case 2:
		{
			// The voice row shows whole seconds parsed from the file name, with 0 shown as 1. A
			// zero-length name reads 1''.
			if (content != null )
			{
				int value = SendVoiceHelper.getDurationFromVoiceFileName(content);
				value = value == 0?1:value;
				if(holder.mvContent instanceof TextView){
					((TextView) holder.mvContent).setText(String.valueOf(value)+"''");
				}
			}
			break;
		}
		// 聊天短视频类型
		case 6:
		{
			// Short-video content is FileMeta JSON. The mm:ss label is computed from seconds
			// parsed out of the video file name with the voice helper's name parser.
			final FileMeta meta = FileMeta.fromJSON(content);
			if (meta != null){
				String fileName = meta.getFileName();
				String fileMd5 = meta.getFileMd5();

				if (fileName != null){
					String mmssFromSS = TimeToolKit.getMMSSFromSS(
							SendVoiceHelper.getDurationFromVoiceFileName(fileName));

					if(holder.mvContent instanceof TextView)
						((TextView) holder.mvContent).setText(mmssFromSS);
				}
				// Both branches make the same call: the thumbnail is loaded by its derived name,
				// with a download URL built from that name and the video's md5.
				String shortVideoThumbName = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileName);
				if (isfromme) {
					if (holder.ev_chatcontent_previewimg_forShorVideo != null){
						loadThumbImageForShortVideo(c, adapter, (ImageView) holder.ev_chatcontent_previewimg_forShorVideo
								, ReceivedShortVideoHelper.getShortVideoThumbDownloadURL(c, shortVideoThumbName, fileMd5)
								, shortVideoThumbName, asyncBitmapLoader);
					}

				} else {
					if (holder.ev_chatcontent_previewimg_forShorVideo != null){
						loadThumbImageForShortVideo(c, adapter, (ImageView) holder.ev_chatcontent_previewimg_forShorVideo
								, ReceivedShortVideoHelper.getShortVideoThumbDownloadURL(c, shortVideoThumbName, fileMd5)
								, shortVideoThumbName, asyncBitmapLoader);
					}

				}
			}
			break;
		}
		// 聊天名片信息
		case 7:
		{
			// An empty nickname falls back to the literal "昵称未定义". The account goes to the
			// description view, and the avatar is loaded through Glide.
			ContactMeta meta = ContactMeta.fromJSON(content);
			if (meta != null){
				// 名称
				if (holder.mvContent instanceof TextView) {
					((TextView) holder.mvContent).setText(CommonUtils.isStringEmpty(meta.getNickName())?"昵称未定义":meta.getNickName());
				}
				// 说明
				TextView ev_chatcontent_desc_forContact = (TextView) holder.ev_chatcontent_desc_forContact;
				// 头像
				ImageView ev_chatcontent_headicon_forContact = (ImageView) holder.ev_chatcontent_headicon_forContact;
				if (ev_chatcontent_desc_forContact != null){
					ev_chatcontent_desc_forContact.setText(meta.getAccount());
				}

				if (ev_chatcontent_headicon_forContact != null){
					loadHeadIconForContact(meta, ev_chatcontent_headicon_forContact);
				}
			}
			break;
		}
		// 聊天地理位置类型
		case 8:
		{
			// A blank title falls back to the location label resource. A blank description is
			// replaced by the coordinates, so longitude 116.4 and latitude 39.9 read "经度:116.4
			// 纬度:39.9".
			LocationMeta meta = LocationMeta.fromJSON(content);
			if (meta != null){
				String title = meta.getLocationTitle();
				String desc = meta.getLocationContent();
				String previewImgFileName = meta.getPrewviewImgFileName();
				double longitude = meta.getLongitude();
				double latitude = meta.getLatitude();

				// 标题
				((TextView) holder.mvContent).setText(CommonUtils.isStringEmpty(title, true)
						? c.getResources().getString(R.string.general_location_desc) : title);
				// 说明
				holder.ev_chatcontent_desc_forLocation.setText(CommonUtils.isStringEmpty(desc, true)
						? "经度:"+longitude+" 纬度:"+latitude : desc);

				// Own messages load the preview by its file name through the async loader with a
				// null URL. Received ones are always given the default preview drawable through
				// AsyncBitmapLoader2.
				if (isfromme) {
					loadPreviewImgForLocation(c, adapter
							, (ImageView) holder.ev_chatcontent_previewimg_forLocation
							, null, previewImgFileName, asyncBitmapLoader);
				} else {
					AsyncBitmapLoader2.loadBitmap(holder.ev_chatcontent_previewimg_forLocation
							, null, R.drawable.chatting_location_preview_default
							, R.drawable.chatting_location_preview_default);
				}
			}
			break;
		}
		// 聊天图片类型
		case 3:
		case 1:
		{
			// 取内容中的“imageName”作为文件名
			if (content != null) {
				String remarks = null;
				// JSON content is collapsed to its "imageName" value, so everything after this
				// works on the bare file name. remarks stays null when that key is absent.
				if(content.contains("imageName")){
					JSONObject obodyJsonObject = JSONObject.parseObject(content);
					if (obodyJsonObject.containsKey("imageName")) {
						content = obodyJsonObject.get("imageName").toString();
					}
					if (obodyJsonObject.containsKey("remarks")) {
						remarks = obodyJsonObject.get("remarks").toString();
					}else {
						remarks = null;
					}
				}
				// Both sides run the same logic except for the remark bubble background. A
				// non-empty remark is shown only when both remark views exist. Otherwise it is
				// hidden with a transparent background, so a recycled row loses an old remark.
				if (isfromme){
					if(holder.mvContent instanceof ImageView){
						if (remarks != null && remarks.length() > 0){
							if (holder.tv_remark != null && holder.ll_image != null) {
								holder.tv_remark.setVisibility(View.VISIBLE);
								holder.tv_remark.setText(remarks + "");
								holder.ll_image.setBackgroundResource(R.drawable.text_picture_right);
				            }
						}else {
							if (holder.tv_remark != null && holder.ll_image != null) {
								holder.tv_remark.setVisibility(View.GONE);
								holder.ll_image.setBackgroundResource(R.color.transparent);
				            }
						}
						// Gif names load the full file by their own name. Other names use the
						// "th_" prefix for both the URL and the cache key, so "a.jpg" loads
						// "th_a.jpg". Position and the gif view are passed so loadImageForMessage
						// can choose how to show a gif.
						if (content.contains("gif")) {
							loadImageForMessage(c, adapter, (ImageView) holder.mvContent
									, SendImageHelper.getImageDownloadURL(c, content, false)
									, content, asyncBitmapLoader, message, holder.mvContentgif,position);
						}else {
							loadImageForMessage(c, adapter, (ImageView) holder.mvContent
									, SendImageHelper.getImageDownloadURL(c, "th_" + content, false)
									, "th_" + content, asyncBitmapLoader, message, holder.mvContentgif,position);
						}
					}
				}else{
					if(holder.mvContent instanceof ImageView){
						if (remarks != null && remarks.length() > 0){
							if (holder.tv_remark != null && holder.ll_image != null) {
								holder.tv_remark.setVisibility(View.VISIBLE);
								holder.tv_remark.setText(remarks + "");
								holder.ll_image.setBackgroundResource(R.drawable.text_picture_left);
				            }
						}else {
							if (holder.tv_remark != null && holder.ll_image != null) {
								holder.tv_remark.setVisibility(View.GONE);
								holder.ll_image.setBackgroundResource(R.color.transparent);
				            }
						}
						if (content.contains("gif")) {
							loadImageForMessage(c, adapter, (ImageView) holder.mvContent
									, SendImageHelper.getImageDownloadURL(c, content, false)
									, content, asyncBitmapLoader, message, holder.mvContentgif,position);
						}else {
							loadImageForMessage(c, adapter, (ImageView) holder.mvContent
									, SendImageHelper.getImageDownloadURL(c, "th_" + content, false)
									, "th_" + content, asyncBitmapLoader, message, holder.mvContentgif,position);
						}
					}
				}
			}
			break;
		}
		// 撤回提示类型：不在此设置内容
		case 100:
		{
			break;
		}
		// 聊天红包类型
		case 4:
		{    
			// A red packet row is drawn only when the content contains "blessing" and parses with
			// both "redPacketId" and "blessing" keys. With no break at the end of this case,
			// control then continues into the file case.
			if (content != null && content.contains("blessing"))
			{
				JSONObject obodyJsonObject = null;
				obodyJsonObject = JSONObject.parseObject(content);
				if (obodyJsonObject!=null){
					if (obodyJsonObject.containsKey("redPacketId")&&obodyJsonObject.containsKey("blessing")) {
						String blessing = obodyJsonObject.get("blessing").toString();
						if (blessing!=null){
							holder.tv_redpacketcontent.setText(blessing);
						}
						// The main content view is cast to ImageView here, and its background
						// carries the opened or unopened look.
						ImageView button = ((ImageView) holder.mvContent);
						RedPacketDB redPacketDB = null;
						// 取得指定消息ID的状态等信息
						List<RedPacketDB> find = LitePal.where("message_id = ?", message.getFingerPrintOfProtocal()+"&&"+
								MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
						// Local state comes from LitePal under the key fingerprint + "&&" + local
						// user id, for example "fp1&&u9". Only the first matching record is used.
						if (find != null && find.size() > 0){
							redPacketDB = find.get(0);
							String statue = redPacketDB.getStatue();
							if(statue != null && 
								(statue.equals("1") || statue.equals("4") || statue.equals("5"))){
								// Status "4" and status "1" show the opened image with
								// wallet_content15, and "5" shows it with wallet_content18. All
								// three switch the bubble to red_envelopes_6.
								if (statue.equals("4")) {
									button.setBackgroundResource(R.drawable.openred_packet);
									holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
									holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content15));
									holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_6);
								} else if (statue.equals("5")) {
									button.setBackgroundResource(R.drawable.openred_packet);
									holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
									holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content18));
									holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_6);
								} else if (statue.equals("1")){
									button.setBackgroundResource(R.drawable.openred_packet);
									holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
									holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content15));
									holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_6);
								} else {
									if (leixing != 2) {
										button.setBackgroundResource(R.drawable.openred_packet);
										holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
										if (message.isOutgoing()) {
											holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content21));
										}else {
											holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content15));
										}
										holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_6);
									}else {
										if (!message.isOutgoing()) {
											// 别人发的
											button.setBackgroundResource(R.drawable.openred_packet);
											holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
											if (message.isOutgoing()) {
												holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content21));
											}else {
												holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content15));
											}
											holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_6);
										}
									}
								}
							}else {
								// Status "2" shows the no_red_envelope image with wallet_content20
								// on red_envelopes_6. Any other value, including null, hides the
								// status line and uses the red_envelopes_5 bubble.
								if(statue != null && statue.equals("2")){
									button.setBackgroundResource(R.drawable.no_red_envelope);
									holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
									holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content20));
									holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_6);
								}else {
									//做UI修改
									holder.tv_redpacketreceived.setVisibility(View.GONE);
									button.setBackgroundResource(R.drawable.no_red_envelope);
									holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_5);
				    			}
							}
						}else {
							// With no local record, state comes from the content JSON. "-1" shows
							// the refunded look, while "1" and "0" split on myReceiveStatus. When
							// "status" is present but "myReceiveStatus" is missing, only the
							// status line is hidden.
							if (obodyJsonObject.containsKey("status")) {
								holder.tv_redpacketreceived.setVisibility(View.GONE);
								String status = obodyJsonObject.get("status").toString();
								if (obodyJsonObject.containsKey("myReceiveStatus")) {
									Boolean myReceiveStatus = (Boolean) obodyJsonObject.get("myReceiveStatus");
									if (status.equals("-1")) {
										//已经退款
										button.setBackgroundResource(R.drawable.no_red_envelope);
										holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
										holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content20));
										holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_6);
									}else if (status.equals("1")) {
										if (myReceiveStatus) {
											button.setBackgroundResource(R.drawable.openred_packet);
											holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
											holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content15));
											holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_6);
										}else {
											button.setBackgroundResource(R.drawable.openred_packet);
											holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
											holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content18));
											holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_6);
										}
									}else if (status.equals("0")) {
										if (myReceiveStatus) {
											button.setBackgroundResource(R.drawable.openred_packet);
											holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
											holder.tv_redpacketreceived.setText(c.getString( R.string.wallet_content15));
											holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_6);
										}else {
											// Status "0" and not received by the local user gives
											// the unopened look. An exclusive label appears only
											// when "redPacketType" is "4" and an alias is present.
											// The language picks the text, so alias Ann reads
											// "给Ann的专属红包" in Chinese.
											holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_5);
											button.setBackgroundResource(R.drawable.no_red_envelope);
											if (obodyJsonObject != null){
												if (obodyJsonObject.containsKey("exclusiveUserAlias")&&obodyJsonObject.containsKey("redPacketType")) {
													String exclusiveUserAlias = obodyJsonObject.get("exclusiveUserAlias").toString();
													if (obodyJsonObject.get("redPacketType").toString().equals("4")) {
														holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
														String txt = null;
														if (TimeToolKitLocal.isChineseLanguage()) {
															txt = "给"+exclusiveUserAlias+"的专属红包";
														} else {
															txt = "Exclusive red envelope for"+exclusiveUserAlias;
														}
														holder.tv_redpacketreceived.setText(txt);
													}
												}
											}
										}
									}
								}
							}else {
								// With no "status" key, the packet shows unopened. An exclusive
								// label appears whenever "exclusiveUserAlias" exists, without
								// looking at "redPacketType".
								button.setBackgroundResource(R.drawable.no_red_envelope);
								holder.tv_redpacketreceived.setVisibility(View.GONE);
								holder.mvContentMainLayout.setBackgroundResource(R.drawable.red_envelopes_5);

								if (obodyJsonObject != null){
									if (obodyJsonObject.containsKey("exclusiveUserAlias")) {
										String exclusiveUserAlias = obodyJsonObject.get("exclusiveUserAlias").toString();
										holder.tv_redpacketreceived.setVisibility(View.VISIBLE);
										
										String txt = null;
										if (TimeToolKitLocal.isChineseLanguage()) {
											txt = "给"+exclusiveUserAlias+"的专属红包";
										} else {
											txt = "Exclusive red envelope for"+exclusiveUserAlias;
										}
										holder.tv_redpacketreceived.setText(txt);
									}
								}
							}
						}
					}
				}
            }
			// 红包消息处理后继续执行下面文件信息的处理
		}
		// 聊天文件信息
		case 5:
		{
			// This case is also entered by fall-through from the red packet case, with the red
			// packet content. The size text comes from CommonUtils.getConvenientFileSize, and the
			// icon drawable is chosen from the file name by SendFileHelper.
			FileMeta fileMeta = FileMeta.fromJSON(content);
			if (fileMeta != null){
				String fileName = fileMeta.getFileName();
				long fileLength = fileMeta.getFileLength();

				if (holder.mvContent instanceof TextView)
					((TextView) holder.mvContent).setText(fileName);

				if (holder.ev_chatcontent_filesize_forFile != null)
					holder.ev_chatcontent_filesize_forFile.setText(
							CommonUtils.getConvenientFileSize(fileLength, 2));

				if (holder.ev_chatcontent_fileicon_forFile != null){
					Drawable dw = c.getResources().getDrawable(SendFileHelper.getFileIconDrawableId(fileName));
					holder.ev_chatcontent_fileicon_forFile.setImageDrawable(dw);
				}
			}
			break;
		}
		default:
		{
			// Covers every type not listed, including plain text and the system-info type 90. Each
			// emoji name found in the content is replaced by its value. Then "\r" becomes "\n", so
			// "a\rb" shows on two lines.
			if (content != null)
			{		
				// 将系统表情的名称替换为表情的原始值（先遍历所有可输入的表情）
				for (Emojicon bean : DisplayRules.getAllByType())
				{
					if (content.contains(bean.getName()))
					{
						content = content.replace(bean.getName(), bean.getValue());
					}
				}
				
				// 将文本中的特定字符串设置成换行效果
				String text = content.replace("\r", "\n");
				
				// Only these two view types receive the text; any other main content view is left
				// unchanged.
				if(holder.mvContent instanceof EmojiconTextView){
					((EmojiconTextView) holder.mvContent).setText(text);
				}else if(holder.mvContent instanceof AppCompatTextView){
					((AppCompatTextView) holder.mvContent).setText(text);
				}
			}
			break;
		}
		// lottei类型
		case 9:
		{   
			// A null content or a main view that is not a LottieAnimationView throws inside this
			// try and is only logged. The asset path is "lottie/" plus the content, for example
			// "lottie/smile.json".
			try {
				// Content must name a .json Lottie asset under assets/lottie (the sticker grid's
				// folder). Loading is asynchronous and the animation loops once it is set.
				if (content.contains(".json")) {
					LottieAnimationView lottie = (LottieAnimationView) holder.mvContent;
					LottieComposition.Factory.fromAssetFileName(c, "lottie/" + content, composition -> {
						if (composition!=null) {
							lottie.setComposition(composition);
						}
						lottie.loop(true);// 设置循环播放
			            lottie.playAnimation();
					});
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());//打印错误信息
			}
			break;
		}
		}
	}

	/**
	 * Shows a picture message through AsyncBitmapLoader, asking for 450 by 450. Static images are
	 * rounded with 2dp corners. Gif names are shown from the local file instead: through Glide
	 * when position is 0, and through mvContentgif elsewhere.
	 */
	public static void loadImageForMessage(final Context c, final BaseAdapter adapter
			, ImageView iv, String urlString, final String fileName
			, AsyncBitmapLoader asyncBitmapLoader, final Message message,final GifImageView mvContentgif,final int position) {
		// 异步加载图片
		Bitmap bitmap_FormMem = null;
		// 在内存中找不到时的默认异步加载图片的回调
		AsyncBitmapLoader.ImageCallBack imageCallBack =
				new AsyncBitmapLoader.ImageCallBack() {
					// Runs when the loader finishes in the background. It applies the same gif or
					// static split as the synchronous path below, then refreshes the adapter if
					// there is one, so the list rebinds with the loaded picture.
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						//展示gif图
						if (fileName.contains("gif")) {
							// 拼接完整的路径（含文件名）
							final File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(c) + fileName);
							// Only row 0 uses Glide on the ImageView. Other rows decode a
							// GifDrawable from the file into mvContentgif, make it visible and
							// hide the ImageView. A null mvContentgif or a decode failure leaves
							// the ImageView showing whatever it had.
							if(position == 0) {
								Log.e(TAG, "gif:111111111111111111");
								Glide.with(MyApplication.getInstances())
                                    .asGif()
									.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
									.load(file.getAbsoluteFile())
									.error(R.drawable.chatting_send_pic_faild)
									.placeholder(R.drawable.chatting_send_pic_defalt)
									.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
									.into(imageView);
								
							} else {
								if (mvContentgif != null) {
									try {
										GifDrawable gifFromFile = new GifDrawable(file.getAbsolutePath());
										mvContentgif.setImageDrawable(gifFromFile);
										mvContentgif.setVisibility(View.VISIBLE);
										if (imageView != null) {
											imageView.setVisibility(View.GONE);
										}
									} catch (Exception e) {
										Log.e(TAG, e.getMessage());//打印错误信息
									}
								
							    }
							}
							
						}else {
							//展示图片
							toRound4ImageMessage(c, bitmap, imageView);
						}
						// 异步刷新Adapter，实现图片的动态显示效果
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					@Override
					public void imageLoadFaild(ImageView imageView)
					{
						// A failed load shows the rounded failure drawable, and the adapter is not
						// refreshed.
						toRound4ImageMessage(c, R.drawable.chatting_send_pic_faild, imageView);
					}
				};
		//异步加载图片
		bitmap_FormMem = asyncBitmapLoader.loadBitmap(iv, urlString, fileName, imageCallBack, 450, 450);

		// A null return means no in-memory copy, so the rounded default drawable shows until the
		// callback fires. A cached bitmap is drawn right away with the same gif split, without
		// refreshing the adapter.
		if (bitmap_FormMem == null) {
			// 和文件缓存中找不到时，下载网络图片时的默认图片
			toRound4ImageMessage(c, R.drawable.chatting_send_pic_defalt, iv);
		} else {
			//展示gif图
			if (fileName.contains("gif")) {
				// 拼接完整的路径（含文件名）
				final File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(c) + fileName);
				if(position == 0) {
					Log.e(TAG, "gif:44444444444444444");
					Glide.with(MyApplication.getInstances())
                            .asGif()
							.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
							.load(file.getAbsoluteFile())
							.error(R.drawable.chatting_send_pic_faild)
							.placeholder(R.drawable.chatting_send_pic_defalt)
							.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
							.into(iv);
				} else {
					if (mvContentgif != null) {
						try {
							GifDrawable gifFromFile = new GifDrawable(file.getAbsolutePath());
							mvContentgif.setImageDrawable(gifFromFile);
							mvContentgif.setVisibility(View.VISIBLE);
							if (iv != null) {
								iv.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());//打印错误信息
						}
					
					}
				}
				
			}else {
				//展示图片
				toRound4ImageMessage(c, bitmap_FormMem, iv);
			}
			
		}
	}

	/**
	 * 加载短视频消息的缩略图。
	 * 
	 * @param c
	 * @param adapter
	 * @param iv
	 * @param urlString
	 * @param fileName
	 * @param asyncBitmapLoader
	 */
	private static void loadThumbImageForShortVideo(final Context c, final BaseAdapter adapter, ImageView iv
			, String urlString, final String fileName
			, AsyncBitmapLoader asyncBitmapLoader)
	{
		// Short-video thumbnails use the same drawable as placeholder and failure image, with a
		// 2dp corner radius, a stroke of 1 and a white stroke color.
		loadImageForCommon(c, adapter, iv, urlString, fileName, asyncBitmapLoader
				, R.drawable.common_default_short_video_thumb_120dp_3x, R.drawable.common_default_short_video_thumb_120dp_3x
				, 2, 1, R.color.white);
	}
	
	/**
	 * 加载地理位置预览图。
	 * 
	 * @param c
	 * @param adapter
	 * @param iv
	 * @param urlString
	 * @param fileName
	 * @param asyncBitmapLoader
	 */
	private static void loadPreviewImgForLocation(final Context c, final BaseAdapter adapter, ImageView iv
			, String urlString, final String fileName, AsyncBitmapLoader asyncBitmapLoader)
	{
		// Location previews use the same rounding as short-video thumbnails, with the location
		// default drawable in both slots.
		loadImageForCommon(c, adapter, iv, urlString, fileName, asyncBitmapLoader
				, R.drawable.chatting_location_preview_default, R.drawable.chatting_location_preview_default
				, 2, 1, R.color.white);
	}
	
	/**
	 * 异步加载通用图片（非用户头像）。
	 * 
	 * @param c
	 * @param adapter
	 * @param iv
	 * @param urlString
	 * @param fileName
	 * @param asyncBitmapLoader
	 * @param defaultImageResId
	 * @param imgForFial
	 * @param borderCornerRadius
	 * @param borderStrokeWidth
	 * @param borderStrokeColor
	 */
	private static void loadImageForCommon(final Context c, final BaseAdapter adapter, ImageView iv
			, String urlString, final String fileName
			, AsyncBitmapLoader asyncBitmapLoader, int defaultImageResId, int imgForFial
			, int borderCornerRadius, int borderStrokeWidth, int borderStrokeColor)
	{
		// 异步加载图片（非用户头像）
		Bitmap bitmap_FormMem = null;
		// 在内存中找不到时的默认异步加载图片的回调
		AsyncBitmapLoader.ImageCallBack imageCallBack = new AsyncBitmapLoader.ImageCallBack()
		{
			// The corner radius is in dp and converted to pixels. A radius of 0 or less sets the
			// bitmap unrounded. The adapter is refreshed unconditionally, so callers must pass a
			// non-null adapter.
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap)
			{
				if(borderCornerRadius > 0)
					RoundedBitmapDrawableUtility.toRound(c, bitmap, imageView, ToolKits.dip2px(c, borderCornerRadius), borderStrokeWidth, borderStrokeColor);
				else
					imageView.setImageBitmap(bitmap);
				
				// 异步刷新Adapter，实现图片的动态显示效果
				adapter.notifyDataSetChanged();
			}
			@Override
			public void imageLoadFaild(ImageView imageView)
			{
				// An imgForFial of -1 leaves the view unchanged when loading fails.
				if(imgForFial != -1)
				{
					if(borderCornerRadius > 0)
						RoundedBitmapDrawableUtility.toRound(c, imgForFial, imageView, ToolKits.dip2px(c, borderCornerRadius), borderStrokeWidth, borderStrokeColor);
					else
						imageView.setImageResource(imgForFial);
				}
			}
		};
		
		//异步加载图片（非用户头像）
		bitmap_FormMem = asyncBitmapLoader.loadBitmap(iv, urlString, fileName, imageCallBack);
		
		// A defaultImageResId of -1 leaves the view unchanged while loading. With rounding on, the
		// placeholder drawn is imgForFial; both callers set it equal to defaultImageResId.
		if (bitmap_FormMem == null)
		{
			if(defaultImageResId != -1)
			{
				if(borderCornerRadius > 0)
					RoundedBitmapDrawableUtility.toRound(c, imgForFial, iv, ToolKits.dip2px(c, borderCornerRadius), borderStrokeWidth, borderStrokeColor);
				else
					iv.setImageResource(defaultImageResId);
			}
		}
		else 
		{
			// 转成带圆角色边框的（正方形）bitmap对象
			if(borderCornerRadius > 0)
				RoundedBitmapDrawableUtility.toRound(c, bitmap_FormMem, iv, ToolKits.dip2px(c, borderCornerRadius), borderStrokeWidth, borderStrokeColor);
			else
				iv.setImageBitmap(bitmap_FormMem);
		}
	}
	
	/**
	 * The avatar URL is built from the contact's uid and face URL. Glide requests it with an
	 * "authorization" header taken from MyApplication.AVATAR_TOKEN. RoundedCorners takes 9 pixels,
	 * and gerenicon serves as both placeholder and error image. A null meta does nothing.
	 */
	private static void loadHeadIconForContact(ContactMeta meta, ImageView iv)  {
		if (meta != null){
			String downloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), meta.getUid(), meta.getUserFaceUrl());
			GlideUrl glideUrl = new GlideUrl(downloadURL, new LazyHeaders.Builder()
					.addHeader("authorization", MyApplication.AVATAR_TOKEN)
					.build());
			Glide.with(MyApplication.getInstances())
					.load(glideUrl)
					.error(R.drawable.gerenicon)
					.placeholder(R.drawable.gerenicon)
					.transform(new RoundedCorners(9))
					.into(iv);
		}
	}
	
	private static void toRound4ImageMessage(Context c, int res, ImageView iv)
	{
		// The resource is converted to a bitmap so it can get the same rounded frame as loaded
		// images. If the conversion yields null, the ImageView is left as it was.
		Bitmap bitmap = BitmapHelper.drawableToBitmap(c, res);
		
		if(bitmap != null)
		{
			toRound4ImageMessage(c, bitmap, iv);
		}
	}
	
	private static void toRound4ImageMessage(Context c, Bitmap bitmap, ImageView iv)
	{
		// Every picture-message image shares this frame: a 2dp corner radius converted to pixels,
		// a stroke width of 1, and the white color resource.
		RoundedBitmapDrawableUtility.toRound(c, bitmap, iv, ToolKits.dip2px(c, 2), 1, R.color.white);
	}
	
}
