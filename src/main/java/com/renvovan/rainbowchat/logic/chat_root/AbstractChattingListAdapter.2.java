package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.emoji.UI.EmojiconTextView;
import com.renvovan.rainbowchat.logic.chat_root.impl.VoicePlayerWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

/**
 * 消息记录列表的Adapter，好友消息记录和群消息记录界面需要时继承此类即可。
 */
public abstract class AbstractChattingListAdapter extends AListAdapter2<Message>
{
	/**
	 * Passed through unchanged to setChatMessageItemContentValue.
	 */
	private int leixing;
	/**
	 * Selects the view strategy in getView: 0 recycles convertView, anything else inflates a new
	 * row per call. Also passed to setChatMessageItemContentValue.
	 */
	private int type;

	/**
	 * Used only for the MyApplication lookups that resolve friend aliases; other calls use the
	 * inherited context.
	 */
	private Context mContext;
	
	/** 群id */
	protected String groupUID = null;
	
	/**
	 * Passed to setChatMessageItemContentValue for row images; null until assigned.
	 */
	protected AsyncBitmapLoader asyncLoader = null;

	/**
	 * Must be set before any system-message row is bound, since it is dereferenced there without a
	 * null check; it is also handed to the content setter for voice rows.
	 */
	private VoicePlayerWrapper voicePlayerWrapper = null;
	
	// 是否需要导出录音文件到存储卡
	private boolean needDump = true;

	/**
	 * Binds one chat row. When type is 0 the row view and its holder are reused through
	 * convertView; any other type inflates a fresh view on every call and ignores convertView.
	 * Returns null when no layout exists for the message.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ChattingListViewHolder holder = null;
		
		ArrayListObservable<Message> chattingDatas = getChattingDatas();

		// convertView comes back unbound, so a recycled view may still show the message it held
		// before.
		if(position >= chattingDatas.getDataList().size()) {
			// position越界时（列表本地数据已被清空）直接返回
			return convertView;
		}
		
		final Message entity = chattingDatas.get(position);
        int coltype = entity.getMsgType();
        boolean isOutGoing = entity.isOutgoing();

		View viewForDespath = null;

		if(type == 0){
			if (convertView == null){
				convertView = AbstractChattingListAdapterExt.inflateChattingListItemView(layoutInflater, coltype, isOutGoing, entity.getText());
				// Null means the message type has no layout; nothing is tagged or bound.
				if(convertView == null)
					return convertView;
				switch (coltype) {
					// Type 100 rows get no holder; the tag is set to null and binding below does
					// nothing for them.
					case 100:
						break;
					case 90://系统消息
						holder = new ChattingListViewHolder();
						holder.mvSendTime_v2020 = (TextView)convertView.findViewById(R.id.mv_sendtime2020);
						holder.mvContent = convertView.findViewById(R.id.mv_chatcontent);
						holder.llContent = convertView.findViewById(R.id.ll_chatcontent);
						break;
					// All other types get the full holder. Views absent from the inflated layout
					// come back null from findViewById, so later steps check the optional ones
					// before use.
					default:
						holder = new ChattingListViewHolder();
						holder.isComMsg = coltype;
						holder.mvSendTime_v2020 = (TextView)convertView.findViewById(R.id.mv_sendtime2020);
						// 包含正文View的父容器
						holder.mvContentMainLayout = (ViewGroup)convertView.findViewById(R.id.mv_chatcontent_main_layout);
						holder.mvContent = convertView.findViewById(R.id.mv_chatcontent);
						holder.mvChatSendFaild = (ImageView) convertView.findViewById(R.id.mv_chat_send_faild);
						holder.mvChatSendStatus = (ImageView) convertView.findViewById(R.id.mv_message_type);
						holder.mvUserHead = (ImageView)convertView.findViewById(R.id.mv_userhead);
						holder.mvUserName = (TextView)convertView.findViewById(R.id.mv_username);
						holder.tv_secrettime = (TextView)convertView.findViewById(R.id.tv_secrettime);
						holder.cb_multiple = (CheckBox)convertView.findViewById(R.id.cb_multiple);
						holder.ll_reply = (LinearLayout)convertView.findViewById(R.id.ll_reply);
						holder.iv_voiceorvideo = (ImageView)convertView.findViewById(R.id.iv_voiceorvideo);
						holder.tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
						holder.iv_expression = (ImageView)convertView.findViewById(R.id.iv_expression);
						holder.tv_content = (EmojiconTextView)convertView.findViewById(R.id.tv_content);
						holder.tv_redpacketcontent=convertView.findViewById(R.id.ev_chatcontent_dialogue_4getgift22222) ;
						holder.tv_redpacketreceived=convertView.findViewById(R.id.ev_chatcontent_dialogue_4getgift33333);

						// The image container and remark are only looked up for types 1 and 3;
						// they stay null otherwise.
						if(coltype == 1 || coltype == 3) {
							holder.ll_image = (LinearLayout) convertView.findViewById(R.id.ll_image);
							holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);

						}

						holder.evSendstatusSencondaryLayout = convertView.findViewById(R.id.ev_sendstatus_sencondary_ll);
						holder.evSendstatusSencondaryHintView = (TextView)convertView.findViewById(R.id.ev_sendstatus_sencondary_viewHint);
						holder.evContent_playStatus = (ImageView)convertView.findViewById(R.id.ev_chatcontent_playStatus_for_voice);
						holder.evGiftRotateEfectView = (ImageView)convertView.findViewById(R.id.ev_chatcontent_gift_rotate_efectView);
						holder.evDialogueForGiftView = (TextView)convertView.findViewById(R.id.ev_chatcontent_dialogue_4getgift);
						holder.evPriceForSendView = (TextView)convertView.findViewById(R.id.ev_chatcontent_price_4sendgift);
						holder.ev_chatcontent_fileicon_forFile = (ImageView)convertView.findViewById(R.id.ev_chatcontent_fileicon_forFile);
						holder.ev_chatcontent_filesize_forFile = (TextView)convertView.findViewById(R.id.ev_chatcontent_filesize_forFile);
						holder.ev_chatcontent_previewimg_forShorVideo = (ImageView)convertView.findViewById(R.id.ev_chatcontent_previewimg_forShortVideo);
						holder.ev_chatcontent_headicon_forContact = (ImageView)convertView.findViewById(R.id.ev_chatcontent_headicon_forContact);
						holder.ev_chatcontent_desc_forContact = (TextView)convertView.findViewById(R.id.ev_chatcontent_desc_forContact);
						holder.ev_chatcontent_previewimg_forLocation = (ImageView)convertView.findViewById(R.id.ev_chatcontent_previewimg_forLocation);
						holder.ev_chatcontent_desc_forLocation = (TextView)convertView.findViewById(R.id.ev_chatcontent_desc_forLocation);
						holder.evProgressBar = (ProgressBar)convertView.findViewById(R.id.ev_chatcontent_Progress) ;

						// 内容点击监听器
						ContentOnClickListener contentOnClickListener = new ContentOnClickListener(this.needDump);
                        // Listeners are created once per view and kept in the holder, so binding
                        // only updates their position. mvContentMainLayout and mvUserHead must
                        // exist in every layout reaching this branch, or this throws.
                        holder.mvContentMainLayout.setOnClickListener(contentOnClickListener);
                        holder.contentOnClickListener = contentOnClickListener;

						//点击和长按头像监听器
                        HeadIconOnClickListener headIconOnClickListener = new HeadIconOnClickListener();
                        HeadIconOnLongClickListener headIconOnLongClickListener = new HeadIconOnLongClickListener();
                        holder.mvUserHead.setOnClickListener(headIconOnClickListener);
                        holder.mvUserHead.setOnLongClickListener(headIconOnLongClickListener);
                        holder.headIconOnClickListener = headIconOnClickListener;
                        holder.headIconOnLongClickListener = headIconOnLongClickListener;

                        //发送失败图标点击监听器
                        if(holder.mvChatSendFaild != null) {
                            // Only layouts with the failed-send icon get this listener; the same
                            // null check guards setPosition during binding.
                            SendFailedImageOnClickListener sendFialedOnClickListener = new SendFailedImageOnClickListener();
                            holder.mvChatSendFaild.setOnClickListener(sendFialedOnClickListener);
                            holder.sendFialedOnClickListener = sendFialedOnClickListener;
                        }
						break;
				}
				convertView.setTag(holder);
			} else {
				// A recycled view carries the holder built when it was first inflated.
				holder = (ChattingListViewHolder) convertView.getTag();
			}
			viewForDespath = convertView;
		}else{
			// Non-zero type means no recycling: a new view and holder on every call, so no view or
			// listener state carries over between rows. cb_multiple is not looked up here, so the
			// multi-select checkbox is never bound in this mode.
			viewForDespath = AbstractChattingListAdapterExt.inflateChattingListItemView(layoutInflater, coltype, isOutGoing, entity.getText());
			if(viewForDespath == null)
				return null;
			switch (coltype) {
				case 100:
					break;
				case 90://系统消息
					holder = new ChattingListViewHolder();
					holder.mvSendTime_v2020 = (TextView)viewForDespath.findViewById(R.id.mv_sendtime2020);
					holder.mvContent = viewForDespath.findViewById(R.id.mv_chatcontent);
					holder.llContent = viewForDespath.findViewById(R.id.ll_chatcontent);
					break;
				default:
					holder = new ChattingListViewHolder();
					holder.isComMsg = coltype;
					holder.mvSendTime_v2020 = (TextView)viewForDespath.findViewById(R.id.mv_sendtime2020);
					holder.mvContentMainLayout = (ViewGroup)viewForDespath.findViewById(R.id.mv_chatcontent_main_layout);
					holder.mvContent = viewForDespath.findViewById(R.id.mv_chatcontent);
					holder.mvChatSendFaild = (ImageView) viewForDespath.findViewById(R.id.mv_chat_send_faild);
					// The GIF content view is looked up only in the non-recycling mode.
					holder.mvContentgif = (GifImageView) viewForDespath.findViewById(R.id.mv_chatcontentgif);

					holder.mvChatSendStatus = (ImageView) viewForDespath.findViewById(R.id.mv_message_type);
					holder.mvUserHead = (ImageView)viewForDespath.findViewById(R.id.mv_userhead);
					holder.mvUserName = (TextView)viewForDespath.findViewById(R.id.mv_username);
					holder.tv_secrettime = viewForDespath.findViewById(R.id.tv_secrettime);
					holder.ll_reply = viewForDespath.findViewById(R.id.ll_reply);
					holder.iv_voiceorvideo = (ImageView)viewForDespath.findViewById(R.id.iv_voiceorvideo);
					holder.tv_nickname = (TextView)viewForDespath.findViewById(R.id.tv_nickname);
					holder.iv_expression = (ImageView)viewForDespath.findViewById(R.id.iv_expression);
					holder.tv_content = (EmojiconTextView)viewForDespath.findViewById(R.id.tv_content);
					if(coltype == 1 || coltype == 3) {
						holder.ll_image = (LinearLayout) viewForDespath.findViewById(R.id.ll_image);
						holder.tv_remark = (TextView) viewForDespath.findViewById(R.id.tv_remark);
					}
					holder.evSendstatusSencondaryLayout = viewForDespath.findViewById(R.id.ev_sendstatus_sencondary_ll);
					holder.evSendstatusSencondaryHintView = (TextView)viewForDespath.findViewById(R.id.ev_sendstatus_sencondary_viewHint);
					holder.evContent_playStatus = (ImageView)viewForDespath.findViewById(R.id.ev_chatcontent_playStatus_for_voice);
					holder.evGiftRotateEfectView = (ImageView)viewForDespath.findViewById(R.id.ev_chatcontent_gift_rotate_efectView);
					holder.evDialogueForGiftView = (TextView)viewForDespath.findViewById(R.id.ev_chatcontent_dialogue_4getgift);
					holder.evPriceForSendView = (TextView)viewForDespath.findViewById(R.id.ev_chatcontent_price_4sendgift);
					holder.ev_chatcontent_fileicon_forFile = (ImageView)viewForDespath.findViewById(R.id.ev_chatcontent_fileicon_forFile);
					holder.ev_chatcontent_filesize_forFile = (TextView)viewForDespath.findViewById(R.id.ev_chatcontent_filesize_forFile);
					holder.ev_chatcontent_previewimg_forShorVideo = (ImageView)viewForDespath.findViewById(R.id.ev_chatcontent_previewimg_forShortVideo);
					holder.ev_chatcontent_headicon_forContact = (ImageView)viewForDespath.findViewById(R.id.ev_chatcontent_headicon_forContact);
					holder.ev_chatcontent_desc_forContact = (TextView)viewForDespath.findViewById(R.id.ev_chatcontent_desc_forContact);
					holder.ev_chatcontent_previewimg_forLocation = (ImageView)viewForDespath.findViewById(R.id.ev_chatcontent_previewimg_forLocation);
					holder.ev_chatcontent_desc_forLocation = (TextView)viewForDespath.findViewById(R.id.ev_chatcontent_desc_forLocation);
					holder.evProgressBar = (ProgressBar)viewForDespath.findViewById(R.id.ev_chatcontent_Progress) ;
					// 内容点击监听器
					ContentOnClickListener contentOnClickListener = new ContentOnClickListener(this.needDump);
					holder.mvContentMainLayout.setOnClickListener(contentOnClickListener);
					holder.contentOnClickListener = contentOnClickListener;
					HeadIconOnClickListener headIconOnClickListener = new HeadIconOnClickListener();
					holder.mvUserHead.setOnClickListener(headIconOnClickListener);
					holder.headIconOnClickListener = headIconOnClickListener;

					HeadIconOnLongClickListener headIconOnLongClickListener = new HeadIconOnLongClickListener();
					holder.mvUserHead.setOnLongClickListener(headIconOnLongClickListener);
					holder.headIconOnLongClickListener = headIconOnLongClickListener;

					if(holder.mvChatSendFaild != null) {
						SendFailedImageOnClickListener sendFialedOnClickListener = new SendFailedImageOnClickListener();
						holder.mvChatSendFaild.setOnClickListener(sendFialedOnClickListener);
						holder.sendFialedOnClickListener = sendFialedOnClickListener;
					}
					break;
			}
			viewForDespath.setTag(holder);
		}

		if(type == 0){
			switch (coltype){
				case 100:
					break;
				case 90:
					// llContent is optional in this path.
					if (holder.llContent != null) {
						holder.llContent.setBackground(context.getDrawable(R.color.transparent));
					}
					holder.mvSendTime_v2020.setText(entity.getDateHuman());
					holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);
					// Both the Chinese and the English friend-verification prompt end in a marker
					// that is coloured and made clickable to send a friend request.
					if (entity.getText() != null && (entity.getText().contains("发送朋友验证") || entity.getText().contains("You are not his (her) friend"))) {
						// 区分当前系统语言为中文还是英文
						boolean isChineseLanguage = true;
						try {
							String localLanguage = Locale.getDefault().getLanguage();
							Locale chineseLocale = new Locale("zh");
							String chineseLanguage = chineseLocale.getLanguage();
							isChineseLanguage = localLanguage.equals(chineseLanguage);
						} catch (Exception e) {
							System.err.println("【DEBUG-isChineseLanguage】" + e.getMessage());
						}
						// Marker length counted back from the end of the text: 6 characters for
						// the Chinese prompt, 24 for the English one. The text must be at least
						// this long or setSpan throws. Example: a 30-character Chinese prompt is
						// coloured over 24..30.
						int markLength = entity.getText().contains("发送朋友验证") ? 6 : 24;
						SpannableStringBuilder builder = new SpannableStringBuilder(entity.getText());
						ForegroundColorSpan attSpan = new ForegroundColorSpan(Color.parseColor("#00B897"));
						builder.setSpan(attSpan, entity.getText().length() - markLength, entity.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The clickable range is always length-6 to length-1, whatever the marker
						// length, so the last character is never clickable. With a 30-character
						// text that is 24..29.
						ClickableSpan clickableSpan = new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								// 标注的文字是我们需要的点击文字部分，在此处做处理在这里就是点击事件
								if (context instanceof Activity) {
									// 发送添加好友请求
									FriendInfoActivity.sendAddFriendRequestWidthDialog((Activity) context, entity.getSenderId(), entity.getSenderDisplayName(),0);
								}
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								// 不显示下划线
								ds.setUnderlineText(false);
							}
						};
						// 点击文字部分位置
						builder.setSpan(clickableSpan, entity.getText().length() - 6, entity.getText().length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						((TextView) holder.mvContent).setMovementMethod(LinkMovementMethod.getInstance());
						((TextView) holder.mvContent).setText(builder);
						// 背景色置为透明，才能完美的显示点击文本高亮
						((TextView) holder.mvContent).setHighlightColor(Color.parseColor("#00000000"));
					} else {
						((TextView) holder.mvContent).setText(entity.getText());
					}
					// 若该消息的语音正在播放则停止播放
					if(voicePlayerWrapper.isEntityVoicePlaying(entity))
					{
						// Playback tied to this message is stopped whenever the row is bound as a
						// system message.
						voicePlayerWrapper.stopVoice();
					}
					break;
				default:
					// 为各监听器设置当前位置
					try{
						((ContentOnClickListener)holder.contentOnClickListener).setPosition(position);
						((HeadIconOnClickListener)holder.headIconOnClickListener).setPosition(position);
						((HeadIconOnLongClickListener)holder.headIconOnLongClickListener).setPosition(position);
						// 消息发送失败点击事件
						if(holder.mvChatSendFaild != null)
							((SendFailedImageOnClickListener)holder.sendFialedOnClickListener).setPosition(position);
					}catch (Exception e){
						// A missing or mismatched listener is only logged; binding the rest of the
						// row continues.
						e.printStackTrace();
					}

					if(holder.mvSendTime_v2020 != null)
					{
						holder.mvSendTime_v2020.setText(entity.getDateHuman());
						holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);
					}

					if(entity.isOutgoing()) {
						// 外发消息时不需要显示昵称
						holder.mvUserName.setVisibility(View.GONE);
					} else {
						// 仅在isShowNickName时，消息发送者显示名才有效
						if(isShowNickName() && !CommonUtils.isStringEmpty(entity.getSenderDisplayName(), true))
						{
							// 设置显示的消息发送者昵称
							holder.mvUserName.setVisibility(View.VISIBLE);
							// When the friends list provider is null or the sender is not in the
							// roster, the sender display name is shown; a non-null friend alias
							// wins over it.
							if(MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider() != null
									&& MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().isUserInRoster(entity.getSenderId()))
							{
								FriendInfo friendInfoByUserId = MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(entity.getSenderId());
								if(friendInfoByUserId!=null && friendInfoByUserId.getUserFriendAlias()!=null ){
									// 优先显示好友备注
									holder.mvUserName.setText(friendInfoByUserId.getUserFriendAlias());
								}else{
									holder.mvUserName.setText(entity.getSenderDisplayName());
								}
							}
							else
							{
								holder.mvUserName.setText(entity.getSenderDisplayName());
							}
						}
						else
						{
							// 不需要显示昵称
							holder.mvUserName.setVisibility(View.GONE);
						}
					}

					// 设置发送状态
					setupSendStatusForGetView(entity, holder.mvChatSendFaild, holder.mvChatSendStatus);

					// 更新语音消息播放状态
					setupPlayStatusForVoiceView(entity, holder.evContent_playStatus);
					// 更新语音消息下载状态
					setupDownloadStatusForVoiceView(entity, holder.evProgressBar);

					// 设置消息内容
					AbstractChattingListAdapterExt.setChatMessageItemContentValue(context, this, holder, entity.getText(), entity.getMsgType()
							, asyncLoader, entity.isOutgoing(), entity,leixing,voicePlayerWrapper,type,groupUID);

					// 处理图片或语音文件的发送状态显示
					if(isOutGoing && (entity.getMsgType() == 1
							|| entity.getMsgType() == 2) ) {
						// Secondary send status applies only to outgoing types 1 and 2, and only
						// when both views exist in the layout.
						if(holder.evSendstatusSencondaryLayout != null && holder.evSendstatusSencondaryHintView != null) {
							AbstractChattingListAdapterExt.processImageOrVoiceMessageOfSentForGetView(
									context, entity, holder.evSendstatusSencondaryLayout, holder.evSendstatusSencondaryHintView
									, createObserverForImageOrVoiceUploadProcessOK(entity.getMsgType())
									, entity.getMsgType()
							);
						}
					}

					// Outgoing types 5 and 6 have their own progress handling through the whole
					// holder.
					if(isOutGoing && entity.getMsgType() == 5) {
						AbstractChattingListAdapterExt.processBigFileMessageOfSentForGetView(entity, holder);
					}
					if(isOutGoing && entity.getMsgType() == 6) {
						AbstractChattingListAdapterExt.processShortVideoMessageOfSentForGetView(entity, holder);
					}

					// 设置头像
					setupHeadIconForGetView(entity, holder.mvUserHead);
					// cb_multiple is only ever set in the type-0 path, so multi-select binding
					// happens only there.
					if (holder.cb_multiple != null) {
						multiple(entity, holder.cb_multiple, position);
					}
					setsecretChatTime(entity, holder.tv_secrettime, holder.mvChatSendStatus, position);
					// 收到的礼物消息的转动动画效果
					if(isOutGoing == false && entity.getMsgType() == 3 && holder.evGiftRotateEfectView != null){
						// The background must be an AnimationDrawable or this cast throws; start()
						// runs on every bind of such a row.
						AnimationDrawable animationDrawable_fromXML = (AnimationDrawable)holder.evGiftRotateEfectView.getBackground();
						animationDrawable_fromXML.start();
					}
					break;
			}

		}else {
			if (coltype == 90) {
				// Unlike the type-0 path, llContent is not null-checked here, and only the Chinese
				// prompt gets the 6-character marker, in another colour.
				holder.llContent.setBackground(context.getDrawable(R.color.transparent));
				holder.mvSendTime_v2020.setText(entity.getDateHuman());
				holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime() ? View.VISIBLE : View.GONE);
				if ((entity.getText() != null && entity.getText().contains("发送朋友验证"))) {
					SpannableStringBuilder builder = new SpannableStringBuilder(entity.getText());
					ForegroundColorSpan attSpan = new ForegroundColorSpan(Color.parseColor("#FBA803"));
					builder.setSpan(attSpan, entity.getText().length() - 6, entity.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ClickableSpan clickableSpan = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							// 标注的文字是我们需要的点击文字部分，在此处做处理在这里就是点击事件
							if (context instanceof Activity) {
								// 发送添加好友请求
								FriendInfoActivity.sendAddFriendRequestWidthDialog((Activity) context, entity.getSenderId(), entity.getSenderDisplayName(), 0);
							}
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							// 不显示下划线
							ds.setUnderlineText(false);
						}
					};
					// 点击文字部分位置
					builder.setSpan(clickableSpan, entity.getText().length() - 6, entity.getText().length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) holder.mvContent).setMovementMethod(LinkMovementMethod.getInstance());
					((TextView) holder.mvContent).setText(builder);
					// 背景色置为透明，才能完美的显示点击文本高亮
					((TextView) holder.mvContent).setHighlightColor(Color.parseColor("#00000000"));
				}else {
					((TextView) holder.mvContent).setText(entity.getText());
				}
				// 若该消息的语音正在播放则停止播放
				if (voicePlayerWrapper.isEntityVoicePlaying(entity)) {
					voicePlayerWrapper.stopVoice();
				}
			}else if(coltype != 100) {
				// 为各监听器设置当前位置
				try{
					((ContentOnClickListener)holder.contentOnClickListener).setPosition(position);
					((HeadIconOnClickListener)holder.headIconOnClickListener).setPosition(position);
					((HeadIconOnLongClickListener)holder.headIconOnLongClickListener).setPosition(position);
					// 消息发送失败点击事件
					if(holder.mvChatSendFaild != null)
						((SendFailedImageOnClickListener)holder.sendFialedOnClickListener).setPosition(position);
				}catch (Exception e){
					e.printStackTrace();
				}

				// Used without the null check of the type-0 path, so every layout reaching here
				// must contain the time view.
				holder.mvSendTime_v2020.setText(entity.getDateHuman());
				holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);

				if(entity.isOutgoing()) {
					// 外发消息时不需要显示昵称
					holder.mvUserName.setVisibility(View.GONE);
				} else {
					// 仅在isShowNickName时，消息发送者显示名才有效
					if(isShowNickName() && !CommonUtils.isStringEmpty(entity.getSenderDisplayName(), true))
					{
						// 设置显示的消息发送者昵称
						holder.mvUserName.setVisibility(View.VISIBLE);
						if(MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider() != null
								&& MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().isUserInRoster(entity.getSenderId()))
						{
							FriendInfo friendInfoByUserId = MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(entity.getSenderId());
							if(friendInfoByUserId!=null && friendInfoByUserId.getUserFriendAlias()!=null ){
								// 优先显示好友备注
								holder.mvUserName.setText(friendInfoByUserId.getUserFriendAlias());
							}else{
								holder.mvUserName.setText(entity.getSenderDisplayName());
							}
						}
						else
						{
							holder.mvUserName.setText(entity.getSenderDisplayName());
						}
					}
					else
					{
						// 不需要显示昵称
						holder.mvUserName.setVisibility(View.GONE);
					}
				}

				// 设置发送状态
				setupSendStatusForGetView(entity, holder.mvChatSendFaild, holder.mvChatSendStatus);

				// 更新语音消息播放状态
				setupPlayStatusForVoiceView(entity, holder.evContent_playStatus);
				// 更新语音消息下载状态
				setupDownloadStatusForVoiceView(entity, holder.evProgressBar);

				// 设置消息内容
				AbstractChattingListAdapterExt.setChatMessageItemContentValue(context, this, holder, entity.getText(), entity.getMsgType()
						, asyncLoader, entity.isOutgoing(), entity,leixing,voicePlayerWrapper,type,groupUID);

				// 处理图片或语音文件的发送状态显示
				if(isOutGoing && (entity.getMsgType() == 1
						|| entity.getMsgType() == 2) ) {
					if(holder.evSendstatusSencondaryLayout != null && holder.evSendstatusSencondaryHintView != null) {
						AbstractChattingListAdapterExt.processImageOrVoiceMessageOfSentForGetView(
								context, entity, holder.evSendstatusSencondaryLayout, holder.evSendstatusSencondaryHintView
								, createObserverForImageOrVoiceUploadProcessOK(entity.getMsgType())
								, entity.getMsgType()
						);
					}
				}

				if(isOutGoing && entity.getMsgType() == 5) {
					AbstractChattingListAdapterExt.processBigFileMessageOfSentForGetView(entity, holder);
				}

				if(isOutGoing && entity.getMsgType() == 6) {
					AbstractChattingListAdapterExt.processShortVideoMessageOfSentForGetView(entity, holder);
				}

				// 设置头像
				setupHeadIconForGetView(entity, holder.mvUserHead);

				setsecretChatTime(entity, holder.tv_secrettime, holder.mvChatSendStatus, position);
				// 收到的礼物消息的转动动画效果
				if(isOutGoing == false && entity.getMsgType() == 3 && holder.evGiftRotateEfectView != null){
					AnimationDrawable animationDrawable_fromXML = (AnimationDrawable)holder.evGiftRotateEfectView.getBackground();
					animationDrawable_fromXML.start();
				}
			}

		}
		// For type 0 this is the possibly recycled convertView; otherwise the newly inflated view.
		return viewForDespath;
	}


}
