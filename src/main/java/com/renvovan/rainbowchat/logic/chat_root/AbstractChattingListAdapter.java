package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.renvovan.rainbowchat.logic.chat_root.impl.VoicePlayerWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import java.util.List;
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
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.emoji.UI.EmojiconTextView;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import java.util.Locale;
import pl.droidsonroids.gif.GifImageView;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MessageTimeDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import java.util.Observable;
import java.util.Observer;
import org.litepal.LitePal;
import android.graphics.drawable.Drawable;
import android.widget.Toast;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.bean.RedPacketDB;
import com.renvovan.rainbowchat.bean.packetDetails;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.secret_chat.SecretChatActivity;
import com.renvovan.rainbowchat.logic.wallet.RedPacketFailDialog;
import com.renvovan.rainbowchat.logic.wallet.openRedPacketDialog;
import com.renvovan.rainbowchat.logic.wallet.redPacketDetailsActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;
import java.io.File;
import java.util.Calendar;

/**
 * listData, context and layoutInflater, used throughout, are not declared here and come from
 * AListAdapter2. listData is whatever createListData returns, so getItem and the bounds checks in
 * the listeners work on the same positions as getView.
 */
public abstract class AbstractChattingListAdapter extends AListAdapter2<Message> {
    /**
     * Used for the error logs in send-status and destroy handling; inside ContentOnClickListener a
     * field of the same name hides it.
     */
    private static final String TAG = AbstractChattingListAdapter.class.getSimpleName();

    // 语音播放器相关
    private Message voiceentity = null;
    /**
     * showLastItem selects the row at its count minus one, so it must be the ListView that shows
     * this adapter.
     */
    protected ListView theListView = null;		// 此列表适配器要用到的ListView引用
    /**
     * Starts true, so selectionLastLine scrolls until the owner reports otherwise; within this
     * class only setLastItemVisible changes it.
     */
    private boolean lastItemVisible = true;			// 用于标识当前消息界面
    //的最后一项是否显示：true是显示，否则是不显示

    protected String friendUID = null;
    /**
     * Non-null means a group chat. It is passed to the content setter and to QueryFriendInfo, and
     * the avatar and name-card clicks use it to look up the local user's role. friendUID above
     * keys the read-receipt time rows and is null in group chats, which hides the read icon.
     */
    protected String groupUID = null;

    /** 异步的Bitmap加载器 */
    protected AsyncBitmapLoader asyncLoader = null ;

    /**
     * 语音消息播放者
     */
    private VoicePlayerWrapper voicePlayerWrapper = null;
    /**
     * Backing store for the anonymous VoicePlayerWrapper's getCurrentVoicePlayingCME and
     * setCurrentVoicePlayingCME, so the wrapper keeps the message it is playing in this adapter
     * instead of inside itself.
     */
    private Message _currentVoicePlayingCME;

    /**
     * Passed into every ContentOnClickListener; from there it reaches playVoice and the image
     * download URL builders.
     */
    private boolean needDump = true;

    /**
     * The same Activity as the inherited context. It is used for the application singleton lookups
     * and for the directory of the bitmap loader.
     */
    private Context mContext;
    /**
     * Selects the getView path: 0 recycles rows and holders, any other value inflates a new row
     * each call. It is also passed to the content setter, and avatar taps only act when it is 0.
     */
    private int type;
    /**
     * Passed to the content setter and to QueryFriendInfo. In red-packet clicks on the user's own
     * packets, 2 picks the grab flow instead of a plain details request, and after an open request
     * 2 makes several branches store state "4" instead of "1".
     */
    private int leixing;

    /**
     * 构造函数
     *
     * @param context Activity上线文
     * @param theListView 此列表适配器要用到的ListView引用
     * @param friendUID 好友UID，为null时表示我不知道程序当前聊天者的用户信息：多半是程序bug！当然，也可能是程序逻辑调用本构造方法时传入的数据是错误的
     * @param groupUID 群聊的群id，为null时表示当前是单独聊天，否则表示是群聊
     * @param needDump 如果本参数为true，则表示要第一次打开要聊天的界面时就要把现在已有的聊天记录dump到界面上（即：显示到带显卡里）；否则表示不需要
     **/
    public AbstractChattingListAdapter(Activity context, ListView theListView, String friendUID, String groupUID
            , boolean needDump,int type,int leixing)
    {
        // The -1 goes to AListAdapter2 unchanged; getView is overridden, so rows come from
        // AbstractChattingListAdapterExt.inflateChattingListItemView and not from the base class.
        super(context, -1);

        this.mContext = context;
        this.theListView = theListView;
        this.friendUID = friendUID;
        this.groupUID = groupUID;
        this.needDump = needDump;
        this.type = type;
        this.leixing = leixing;

        // 创建异步Bitmap加载器
        asyncLoader = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(mContext));


        // 创建语音消息播放者对象
        voicePlayerWrapper = new VoicePlayerWrapper(mContext, this)
        {
            // The wrapper reads and writes the currently playing message only through these two
            // hooks, which store it in _currentVoicePlayingCME.
            @Override
            protected Message getCurrentVoicePlayingCME()
            {
                return _currentVoicePlayingCME;
            }

            @Override
            protected void setCurrentVoicePlayingCME(Message message)
            {
                _currentVoicePlayingCME = message;
            }
        };
    }

    /**
     * 用于标识消息界面畅通的最后一项是否显示在屏幕上。
     *
     * @return true表示是显示，否则是不显示
     */
    public boolean isLastItemVisible()
    {
        return lastItemVisible;
    }

    /**
     * 用于标识消息界面畅通的最后一项是否显示在屏幕上。
     * @param lastItemVisible true表示是显示，否则是不显示
     */
    public void setLastItemVisible(boolean lastItemVisible)
    {
        this.lastItemVisible = lastItemVisible;
    }

    /**
     * Maps the message at i to a row layout through ChattingListItemTypeManager, using its msgType
     * and direction. An index past the end, which happens when the list was cleared while the
     * ListView still holds old positions, falls back to type 0 instead of throwing.
     */
    @Override
    public int getItemViewType(int i) {
        if(i < getChattingDatas().getDataList().size())
        {
            Message cme = getChattingDatas().get(i);
            return ChattingListItemTypeManager.getInstance().getItemViewType(cme.getMsgType(), cme.isOutgoing());
        }
        return 0;
    }

    /**
     * 刚才我们已经在getItemViewType中返回了viewType了，此方法要返回所有的View类别的总数（因此要注意
     * 本方法里返回的值要等于列出你所创建的Item View样式的总数XXXXX）
     */
    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to be below this count; both values
        // come from the same ChattingListItemTypeManager instance, so they stay consistent.
        return ChattingListItemTypeManager.getInstance().getViewTypeCount();
    }


    @Override
    protected List<Message> createListData() {
        // Hands the base class whatever list getChattingDatas().getDataList() returns, so
        // positions in listData, used by getItem and the content click bounds check, line up with
        // the positions getView reads from getChattingDatas.
        return getChattingDatas().getDataList();
    }

	/**
	 * Builds one chat row in three steps: leave early on a stale position, obtain a view and
	 * holder, then fill them by msgType. With type 0 a holder is made once per inflated view and
	 * kept in its tag; otherwise a new row and holder are built on every call and convertView is
	 * ignored. msgType 100 rows get no holder, type 90 (system message) rows get only time, text
	 * and container views, and all other types get the full set of views and listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Stays null for msgType 100, which is why both fill steps below skip 100 explicitly.
		ChattingListViewHolder holder = null;
		
		ArrayListObservable<Message> chattingDatas = getChattingDatas();

		// getItemViewType makes the same check and reports type 0 for such positions, so the two
		// agree when the list shrinks before the ListView lays out again.
		if(position >= chattingDatas.getDataList().size()) {
			// position越界时（列表本地数据已被清空）直接返回
			return convertView;
		}
		
		final Message entity = chattingDatas.get(position);
        // Together with isOutGoing and the text, this selects the layout in
        // inflateChattingListItemView and decides which view ids are looked up below.
        int coltype = entity.getMsgType();
        boolean isOutGoing = entity.isOutgoing();

		// The view that is finally returned: convertView on the type 0 path, a freshly inflated
		// row otherwise.
		View viewForDespath = null;

		// ListView offers a convertView only with the same getItemViewType, so a recycled view
		// already matches this msgType and direction and its cached holder fits.
		if(type == 0){
			if (convertView == null){
				convertView = AbstractChattingListAdapterExt.inflateChattingListItemView(layoutInflater, coltype, isOutGoing, entity.getText());
				// When the inflater yields null, no holder is built and the null is returned to
				// the ListView.
				if(convertView == null)
					return convertView;
				// Case 100 leaves holder null, so setTag stores null and a later getTag on a
				// recycled view of that kind gives null back.
				switch (coltype) {
					case 100:
						break;
					// System-message rows carry only the time header, the text and its container;
					// they get no row listeners, since the fill step for 90 never sets positions.
					case 90://系统消息
						holder = new ChattingListViewHolder();
						holder.mvSendTime_v2020 = (TextView)convertView.findViewById(R.id.mv_sendtime2020);
						holder.mvContent = convertView.findViewById(R.id.mv_chatcontent);
						holder.llContent = convertView.findViewById(R.id.ll_chatcontent);
						break;
					default:
						holder = new ChattingListViewHolder();
						// Records on the holder the msgType it was built for; the other path does
						// the same.
						holder.isComMsg = coltype;
						holder.mvSendTime_v2020 = (TextView)convertView.findViewById(R.id.mv_sendtime2020);
						// 包含正文View的父容器
						holder.mvContentMainLayout = (ViewGroup)convertView.findViewById(R.id.mv_chatcontent_main_layout);
						// Held as a plain View because its class depends on the layout; the type
						// 90 fill step casts it to TextView.
						holder.mvContent = convertView.findViewById(R.id.mv_chatcontent);
						// Not every layout has a failure icon; the resend listener is attached,
						// and its position refreshed, only when this lookup found one.
						holder.mvChatSendFaild = (ImageView) convertView.findViewById(R.id.mv_chat_send_faild);
						holder.mvChatSendStatus = (ImageView) convertView.findViewById(R.id.mv_message_type);
						holder.mvUserHead = (ImageView)convertView.findViewById(R.id.mv_userhead);
						holder.mvUserName = (TextView)convertView.findViewById(R.id.mv_username);
						holder.tv_secrettime = (TextView)convertView.findViewById(R.id.tv_secrettime);
						// Only this path looks up the check box; the other path leaves it null and
						// never calls multiple().
						holder.cb_multiple = (CheckBox)convertView.findViewById(R.id.cb_multiple);
						holder.ll_reply = (LinearLayout)convertView.findViewById(R.id.ll_reply);
						holder.iv_voiceorvideo = (ImageView)convertView.findViewById(R.id.iv_voiceorvideo);
						holder.tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
						holder.iv_expression = (ImageView)convertView.findViewById(R.id.iv_expression);
						holder.tv_content = (EmojiconTextView)convertView.findViewById(R.id.tv_content);
						// These two red-packet text views are looked up only on the type 0 path.
						holder.tv_redpacketcontent=convertView.findViewById(R.id.ev_chatcontent_dialogue_4getgift22222) ;
						holder.tv_redpacketreceived=convertView.findViewById(R.id.ev_chatcontent_dialogue_4getgift33333);

						// Caption views exist only for msgType 1 and 3, the two types the content
						// listener opens in the image viewer.
						if(coltype == 1 || coltype == 3) {
							holder.ll_image = (LinearLayout) convertView.findViewById(R.id.ll_image);
							holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);

						}

						// Both of these must be found for the upload-status handling of outgoing
						// msgType 1 and 2 to run in the fill step.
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
						// setupDownloadStatusForVoiceView shows this bar and sets its progress
						// while a received voice clip is downloading.
						holder.evProgressBar = (ProgressBar)convertView.findViewById(R.id.ev_chatcontent_Progress) ;

						// 内容点击监听器
						ContentOnClickListener contentOnClickListener = new ContentOnClickListener(this.needDump);
                        // Listeners are created once per holder and reused whenever the view is
                        // recycled. The holder keeps them so that each getView can push the
                        // current position into them, which is all they need to find their
                        // message.
                        holder.mvContentMainLayout.setOnClickListener(contentOnClickListener);
                        holder.contentOnClickListener = contentOnClickListener;

						//点击和长按头像监听器
                        HeadIconOnClickListener headIconOnClickListener = new HeadIconOnClickListener();
                        // A short tap on the avatar goes to HeadIconOnClickListener, a long press
                        // to the subclass's HeadOnLongClick through HeadIconOnLongClickListener.
                        HeadIconOnLongClickListener headIconOnLongClickListener = new HeadIconOnLongClickListener();
                        holder.mvUserHead.setOnClickListener(headIconOnClickListener);
                        holder.mvUserHead.setOnLongClickListener(headIconOnLongClickListener);
                        holder.headIconOnClickListener = headIconOnClickListener;
                        holder.headIconOnLongClickListener = headIconOnLongClickListener;

                        //发送失败图标点击监听器
                        if(holder.mvChatSendFaild != null) {
                            // Stored on the holder so that the fill step can update its position;
                            // the update checks the same view for null.
                            SendFailedImageOnClickListener sendFialedOnClickListener = new SendFailedImageOnClickListener();
                            holder.mvChatSendFaild.setOnClickListener(sendFialedOnClickListener);
                            holder.sendFialedOnClickListener = sendFialedOnClickListener;
                        }
						break;
				}
				// Caches the holder, which is null for type 100, so a recycled view skips all the
				// findViewById work.
				convertView.setTag(holder);
			} else {
				// Recycled view: the holder built when it was first inflated is reused, listeners
				// included.
				holder = (ChattingListViewHolder) convertView.getTag();
			}
			viewForDespath = convertView;
		}else{
			// Any non-zero type: a new row is inflated on every call, so scrolling creates new
			// views and holders each time and this path reads no cached tag.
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
					// The GIF view is looked up only on this path; the type 0 path never sets it
					// on its holders.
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
					// The same listener wiring as on the type 0 path, but because each call builds
					// a new holder here, the listeners are rebuilt on every bind.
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
			// Stored the same way as on the type 0 path; this path does not read it back.
			viewForDespath.setTag(holder);
		}

		// Fills the row. The two branches run nearly the same steps. Only the type 0 branch
		// null-checks llContent and the time view, matches the English prompt as well for system
		// messages, uses its own link colour, and calls multiple() for the selection box.
		if(type == 0){
			switch (coltype){
				case 100:
					break;
				case 90:
					if (holder.llContent != null) {
						// Clears whatever background a recycled view carried by setting a
						// transparent one.
						holder.llContent.setBackground(context.getDrawable(R.color.transparent));
					}
					holder.mvSendTime_v2020.setText(entity.getDateHuman());
					// A per-message flag; GONE also removes the header's space from the row.
					holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);
					// A system message that contains either prompt phrase gets a coloured,
					// tappable tail that sends a friend request to that message's sender.
					if (entity.getText() != null && (entity.getText().contains("发送朋友验证") || entity.getText().contains("You are not his (her) friend"))) {
						// 区分当前系统语言为中文还是英文
						boolean isChineseLanguage = true;
						// Compares the default locale's language code with that of Locale("zh");
						// if anything throws, the value stays true.
						try {
							String localLanguage = Locale.getDefault().getLanguage();
							Locale chineseLocale = new Locale("zh");
							String chineseLanguage = chineseLocale.getLanguage();
							isChineseLanguage = localLanguage.equals(chineseLanguage);
						} catch (Exception e) {
							System.err.println("【DEBUG-isChineseLanguage】" + e.getMessage());
						}
						// Length of the coloured tail: 6 characters when the Chinese phrase is
						// present, otherwise 24 for the English one. For a 30-character English
						// text the colour runs from index 6 to 30.
						int markLength = entity.getText().contains("发送朋友验证") ? 6 : 24;
						SpannableStringBuilder builder = new SpannableStringBuilder(entity.getText());
						ForegroundColorSpan attSpan = new ForegroundColorSpan(Color.parseColor("#00B897"));
						// The start index is length minus markLength, so the text has to be at
						// least that long. SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from
						// spreading onto text inserted at either edge.
						builder.setSpan(attSpan, entity.getText().length() - markLength, entity.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Tapping calls FriendInfoActivity.sendAddFriendRequestWidthDialog with
						// the sender's id and display name, and only when context is an Activity.
						// The tappable range is set below as length minus 6 to length minus 1,
						// whatever markLength is: for a 30-character text that is indices 24 to
						// 28.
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
						voicePlayerWrapper.stopVoice();
					}
					break;
				// Full message row. The order is: listener positions, time header, sender name,
				// send and read status, voice play and download status, content, upload or
				// transfer status, avatar, selection box, secret-chat hook and gift animation.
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
						// A null listener or a failed cast ends up here. It is only printed,
						// binding carries on, and that listener keeps its old position.
						e.printStackTrace();
					}

					// Only this branch allows a layout without the time header view.
					if(holder.mvSendTime_v2020 != null)
					{
						holder.mvSendTime_v2020.setText(entity.getDateHuman());
						holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);
					}

					// Outgoing rows never show a name. Incoming rows show one only when
					// isShowNickName is true and the display name is not blank.
					if(entity.isOutgoing()) {
						// 外发消息时不需要显示昵称
						holder.mvUserName.setVisibility(View.GONE);
					} else {
						// 仅在isShowNickName时，消息发送者显示名才有效
						if(isShowNickName() && !CommonUtils.isStringEmpty(entity.getSenderDisplayName(), true))
						{
							// 设置显示的消息发送者昵称
							holder.mvUserName.setVisibility(View.VISIBLE);
							// The roster is consulted only when a FriendsListProvider exists and
							// holds the sender; a friend alias from it wins over the display name
							// carried in the message.
							if(MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider() != null
									&& MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().isUserInRoster(entity.getSenderId()))
							{
								FriendInfo friendInfoByUserId = MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(entity.getSenderId());
								// Only a null alias falls back to the display name, so an empty
								// alias is shown as an empty name.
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
						// Outgoing msgType 1 and 2 rows get an upload-status line. The observer
						// created here calls sendImageOrVoiceMessageAsyncImpl once the helper
						// reports a file name and fingerprint.
						if(holder.evSendstatusSencondaryLayout != null && holder.evSendstatusSencondaryHintView != null) {
							// A new observer is made on every bind; each one remembers the msgType
							// of the row it was made for.
							AbstractChattingListAdapterExt.processImageOrVoiceMessageOfSentForGetView(
									context, entity, holder.evSendstatusSencondaryLayout, holder.evSendstatusSencondaryHintView
									, createObserverForImageOrVoiceUploadProcessOK(entity.getMsgType())
									, entity.getMsgType()
							);
						}
					}

					// Outgoing file (msgType 5) and short video (msgType 6) rows get their
					// transfer status from the helper, which works on the whole holder.
					if(isOutGoing && entity.getMsgType() == 5) {
						AbstractChattingListAdapterExt.processBigFileMessageOfSentForGetView(entity, holder);
					}
					if(isOutGoing && entity.getMsgType() == 6) {
						AbstractChattingListAdapterExt.processShortVideoMessageOfSentForGetView(entity, holder);
					}

					// 设置头像
					setupHeadIconForGetView(entity, holder.mvUserHead);
					// Only layouts that contain the check box reach the selection hook, which is
					// empty in this class and left for subclasses.
					if (holder.cb_multiple != null) {
						multiple(entity, holder.cb_multiple, position);
					}
					// Secret-chat hook, empty in this class; it receives the time view, the status
					// icon and the row position.
					setsecretChatTime(entity, holder.tv_secrettime, holder.mvChatSendStatus, position);
					// 收到的礼物消息的转动动画效果
					if(isOutGoing == false && entity.getMsgType() == 3 && holder.evGiftRotateEfectView != null){
						// The gift icon's background must be an AnimationDrawable for this cast.
						// start() runs on every bind, including the rebinding of a recycled row.
						AnimationDrawable animationDrawable_fromXML = (AnimationDrawable)holder.evGiftRotateEfectView.getBackground();
						animationDrawable_fromXML.start();
					}
					break;
			}

		}else {
			// Unlike the type 0 branch, llContent and the time view are used without null checks,
			// and only the Chinese phrase turns on the link, with a fixed 6-character tail.
			if (coltype == 90) {
				holder.llContent.setBackground(context.getDrawable(R.color.transparent));
				holder.mvSendTime_v2020.setText(entity.getDateHuman());
				holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime() ? View.VISIBLE : View.GONE);
				if ((entity.getText() != null && entity.getText().contains("发送朋友验证"))) {
					SpannableStringBuilder builder = new SpannableStringBuilder(entity.getText());
					ForegroundColorSpan attSpan = new ForegroundColorSpan(Color.parseColor("#FBA803"));
					// Both spans start at length minus 6 here: for a 20-character text the colour
					// covers 14 to 19 and the tappable range 14 to 18.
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

				// No null check on the time view on this path, so every layout that reaches it
				// must contain one.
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
						// The same alias-first name lookup as in the type 0 branch.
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
					// The same upload-status handling as in the type 0 branch, again with a new
					// observer on each bind.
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

				// This path binds no selection box before the secret-chat hook, since it never
				// looks up cb_multiple.
				setsecretChatTime(entity, holder.tv_secrettime, holder.mvChatSendStatus, position);
				// 收到的礼物消息的转动动画效果
				if(isOutGoing == false && entity.getMsgType() == 3 && holder.evGiftRotateEfectView != null){
					AnimationDrawable animationDrawable_fromXML = (AnimationDrawable)holder.evGiftRotateEfectView.getBackground();
					animationDrawable_fromXML.start();
				}
			}

		}
		// Returns the recycled or newly inflated row; for msgType 100 that is the inflated view
		// with nothing filled in.
		return viewForDespath;
	}

    /**
     * Supplies the list that every position in this adapter refers to. It is called on every
     * getView, getItemViewType and avatar long press, so positions stay consistent only if it
     * returns the same list each time.
     */
    protected abstract ArrayListObservable<Message> getChattingDatas();

    /**
     * 列表最后一行可见时滚到最后一行。
     */
    public void selectionLastLine()
    {
        // Scrolls only when the last row was already showing, so a user who has scrolled up to
        // older messages stays where they are.
        if (isLastItemVisible())
        {
            showLastItem();
        }
    }

    /**
     * 滚到到最后一行！
     */
    public void showLastItem()
    {
        // The last row is count minus one; with an empty list the argument becomes -1.
        theListView.setSelection(theListView.getCount() - 1);
    }

    /**
     * 本类的实现是空的，留给子类需要时重写用！
     */
    protected void onScrollToBottom() {}

    /**
     * 根据语音消息的播放状态设置播放状态图标（正在播放时显示动画）。
     *
     * @param entity 语音消息实体对象
     * @param ivVoiceStatus 播放状态的承载View
     */
    protected void setupPlayStatusForVoiceView(Message entity, ImageView ivVoiceStatus)
    {
        // Only msgType 2 with a status view present is touched. Both direction branches run the
        // same steps, and the drawable is picked inside from isOutgoing: the _r set for outgoing
        // messages, the _l set for incoming ones.
        if (entity.isOutgoing())
        {
            if(ivVoiceStatus != null && entity.getMsgType() == 2)
            {
                // When the wrapper reports this message as playing, the animated drawable is set
                // and started, so a row that scrolls back into view resumes its animation on each
                // bind.
                if(voicePlayerWrapper.isEntityVoicePlaying(entity))
                {
                    // 正在播放
                    int resId = (entity.isOutgoing() ? R.drawable.chatting_voice_playing_anim_r : R.drawable.chatting_voice_playing_anim_l);
                    if(resId != 0)
                    {
                        // The drawable just set has to be an AnimationDrawable for this cast and
                        // start.
                        ivVoiceStatus.setImageResource(resId);
                        ((AnimationDrawable)ivVoiceStatus.getDrawable()).start();
                    }
                }
                else
                {
                    // 未在播放
                    int resId = (entity.isOutgoing() ? R.drawable.chatting_voice_normal_r : R.drawable.chatting_voice_normal_l);
                    // Not playing: the static icon replaces any animation a recycled row was still
                    // showing.
                    ivVoiceStatus.setImageResource(resId);
                }
            }
        }
        else{
            if(ivVoiceStatus != null && entity.getMsgType() == 2)
            {
                if(voicePlayerWrapper.isEntityVoicePlaying(entity))
                {
                    // 正在播放
                    int resId = (entity.isOutgoing() ? R.drawable.chatting_voice_playing_anim_r : R.drawable.chatting_voice_playing_anim_l);
                    if(resId != 0)
                    {
                        ivVoiceStatus.setImageResource(resId);
                        ((AnimationDrawable)ivVoiceStatus.getDrawable()).start();
                    }
                }
                else
                {
                    // 未在播放
                    int resId = (entity.isOutgoing() ? R.drawable.chatting_voice_normal_r : R.drawable.chatting_voice_normal_l);
                    ivVoiceStatus.setImageResource(resId);
                }
            }
        }
    }

    /**
     * 设置接收到的语音消息内容的下载状态。
     *
     * @param entity 接收到的消息实体对象
     * @param pbFileDownloading 承载进展的ProgressBar
     */
    protected void setupDownloadStatusForVoiceView(Message entity, ProgressBar pbFileDownloading)
    {
        // 仅对接收到的消息显示下载状态
        if(!entity.isOutgoing())
        {
            // Only received voice messages have a download bar. Statuses 0, 2 and 3 hide it, 1
            // shows it with the stored progress, and any other value leaves the bar as the
            // recycled row had it.
            if(entity.getMsgType() == 2)
            {
                switch(entity.getDownloadStatus().getStatus()){
                    case 0:
                    case 2:
                    case 3:
                    {
                        if(pbFileDownloading != null)
                            pbFileDownloading.setVisibility(View.GONE);
                        break;
                    }
                    case 1:
                    {
                        // 下载中
                        if(pbFileDownloading != null) {
                            pbFileDownloading.setVisibility(View.VISIBLE);
                            // The stored progress is applied as is, against the bar's maximum,
                            // which is 100 unless the layout sets another.
                            pbFileDownloading.setProgress(entity.getDownloadStatus().getProgress());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 图片或语音消息内容上传成功后的回调。
     *
     * @param msgType 上传成功的消息类型
     * @return 上传成功后的回调Observer
     * @see #sendImageOrVoiceMessageAsyncImpl(int, boolean, String, String)
     */
    protected Observer createObserverForImageOrVoiceUploadProcessOK(final int msgType){
        // The observer ignores the Observable itself and forwards to
        // sendImageOrVoiceMessageAsyncImpl with needResendFromTop set to true and the msgType
        // captured here.
        return new Observer() {
            @Override
            public void update(Observable o, Object o1)
            {
                // The observed value must be an Object array holding the file name at index 0 and
                // the message fingerprint at index 1.
                Object[] o2 = (Object[])o1;
                // For example, an update carrying {"a.jpg", "fp1"} sends a message of this msgType
                // for file a.jpg with fingerprint fp1.
                String fileName = (String)o2[0];
                String fingerPrint = (String)o2[1];

                sendImageOrVoiceMessageAsyncImpl(msgType, true, fileName, fingerPrint);
            }
        };
    }

    /**
     * 判定entity聊天消息的发送状态，以决定它当前应该显示何种发送状态。
     *
     * @param entity 要判间的聊天消息对象
     * @param sendStatusView 发送状态view
     * @param readStatusView 已读状态view
     */
    protected void setupSendStatusForGetView(Message entity, ImageView sendStatusView, ImageView readStatusView)
    {
        // All the work sits in one try. Any exception, such as a bad sysdate in the extra JSON or
        // a database error, is only logged, and the views stay as far as they had been set.
        try {
            // 获取该消息对像的发送状态
            if(entity.isOutgoing())
            {
                // A false global flag forces this outgoing message to status 2 and then sets the
                // flag back to true, so only the first outgoing row bound afterwards is marked
                // failed.
                if(!MyApplication.friendstate){
                    entity.setSendStatus(2);
                    MyApplication.friendstate = true;
                }
                int mCurState = entity.getSendStatus();
                // Failed: the error icon shows only when the message id is exactly "0". With any
                // other id, or a null one, both views keep what the recycled row showed.
                if(mCurState == 2)   // 发送失败
                {
                    if (entity.getMessageId()!=null) {
                        if (entity.getMessageId().equals("0")) {
                            if(sendStatusView != null){
                                sendStatusView.setImageResource(R.drawable.chatting_list_view_item_msg_send_error);
                                sendStatusView.setVisibility(View.VISIBLE);
                            }
                            if(readStatusView != null){
                                readStatusView.setVisibility(View.GONE);
                            }
                        }
                    }

                }
                else if (mCurState == 1)    // 已发送
                {
                    // Sent: the failure icon hides and the read icon shows, either as read or as
                    // merely delivered.
                    if(sendStatusView != null){
                        sendStatusView.setVisibility(View.GONE);
                    }
                    if(readStatusView != null){
                        readStatusView.setVisibility(View.VISIBLE);
                        // For a message already marked read, the stored receipt window may be
                        // collapsed. If its text matches the last message in the list, the date of
                        // the alarm entry that getAlarmDto(4, friendUID) returns is written into
                        // both the start and the end of the stored time row.
                        if(entity.isMessageRead()){
                            // The match is by text, so an earlier message with the same text as
                            // the last one also triggers the update.
                            if (listData.get(listData.size() - 1).getText() != null && entity.getText() != null) {
                                if(listData.get(listData.size() - 1).getText().equals(entity.getText())){
                                    //获取数据库中存的对方的回执时间
                                    AlarmDto alarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(4,friendUID);
                                    // The receipt-time row is keyed by the local user's id plus
                                    // friendUID, as in the unread branch below.
                                    List<MessageTimeDB> messageTimeDBS = LitePal.where("message_id = ?",MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+friendUID)
                                            .find(MessageTimeDB.class);
                                    // Runs only when an alarm entry exists and a time row is
                                    // found; no row is created here.
                                    if(alarmDto!=null & messageTimeDBS!=null && messageTimeDBS.size()>0){
                                        MessageTimeDB messageTimeDB = messageTimeDBS.get(0);
                                        messageTimeDB.setStartTime(String.valueOf(alarmDto.getDate()));
                                        messageTimeDB.setEndTime(String.valueOf(alarmDto.getDate()));
                                        // Saves the new start and end times to the row with that
                                        // id through LitePal.
                                        messageTimeDB.update(messageTimeDB.getId());
                                    }
                                }
                            }

                            readStatusView.setImageResource(R.drawable.message_read_icon_y);
                        }else{
                            // 仅单聊时按对方的回执时间判断是否已读
                            if(friendUID!=null){
                                // Only messages with type 0 that are not red packets (msgType 4)
                                // get a read check; all others hide the read icon.
                                if(entity.getType()==0 && entity.getMsgType()!=4){
                                    // sysdate comes from the message's extra JSON. Without it, the
                                    // read icon keeps whatever image the recycled row had.
                                    JSONObject jsonObject = JSONObject.parseObject(entity.getExtra());
                                    if(jsonObject!=null && jsonObject.containsKey("sysdate")){
                                        // Parsed through its string form, so a numeric or a string
                                        // JSON value both work; a non-numeric one throws into the
                                        // catch below.
                                        long sysdate = Long.valueOf(String.valueOf(jsonObject.get("sysdate")));
                                        // The time row is keyed by the local user id followed
                                        // directly by friendUID: user "12" and friend "34" give
                                        // "1234".
                                        List<MessageTimeDB> messageTimeDBS = LitePal.where("message_id = ?",MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+friendUID)
                                                .find(MessageTimeDB.class);
                                        String StartTime = null;
                                        String EndTime = null;
                                        if(messageTimeDBS!=null && messageTimeDBS.size()>0){
                                            MessageTimeDB messageTimeDB = messageTimeDBS.get(0);
                                            if(messageTimeDB!=null){
                                                StartTime = messageTimeDB.getStartTime();
                                                EndTime = messageTimeDB.getEndTime();
                                            }
                                        }
                                        // With no end time stored, the message counts as delivered
                                        // but not read.
                                        if(!TextUtils.isEmpty(EndTime)){
                                            // A missing start time falls back to the end time,
                                            // which turns the window into a single instant.
                                            String Start =TextUtils.isEmpty(StartTime)?EndTime:StartTime;
                                            String End = EndTime;
                                            //判断开始和结束时间是否相同
                                            if(End.equals(Start)){
                                                if(sysdate > Long.parseLong(EndTime)){
                                                    if(sysdate==0){
                                                        readStatusView.setVisibility(View.GONE);
                                                    }else{
                                                        readStatusView.setImageResource(R.drawable.message_send_icon_y);
                                                    }
                                                }else{
                                                    readStatusView.setImageResource(R.drawable.message_read_icon_y);
                                                    // Marking it read and saving it through the messages
                                                    // provider sends later binds into the isMessageRead
                                                    // branch, so this lookup is skipped from then on.
                                                    entity.setMessageRead(true);
                                                    MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(),friendUID,entity);
                                                }
                                            }else{
                                                //开始与结束时间不同
                                                if(sysdate < Long.parseLong(StartTime) || sysdate > Long.parseLong(EndTime)){
                                                    if(sysdate==0){
                                                        readStatusView.setVisibility(View.GONE);
                                                    }else{
                                                        readStatusView.setImageResource(R.drawable.message_send_icon_y);
                                                    }
                                                }else{
                                                    readStatusView.setImageResource(R.drawable.message_read_icon_y);
                                                    entity.setMessageRead(true);
                                                    MyApplication.getInstances().getIMClientManager().getMessagesProvider().updateChatMessageHistory(MyApplication.getInstances(),friendUID,entity);
                                                }
                                            }
                                        }else{
                                            // No stored times: a zero sysdate hides the read icon
                                            // and any other value shows the delivered icon.
                                            if(sysdate==0){
                                                readStatusView.setVisibility(View.GONE);
                                            }else{
                                                readStatusView.setImageResource(R.drawable.message_send_icon_y);
                                            }
                                        }
                                    }
                                }else{
                                    readStatusView.setVisibility(View.GONE);
                                }
                            }else{
                                // Group chats have no friendUID, so no read icon is shown there.
                                readStatusView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else                // 0:未发送，1:发送已完成，2:发送失败
                {
                    // Status 0 or any other value: the small loading drawable shows and the read
                    // icon hides.
                    if(sendStatusView != null){
                        sendStatusView.setImageResource(R.drawable.common_loading_small1);
                        sendStatusView.setVisibility(View.VISIBLE);
                    }
                    if(readStatusView != null){
                        readStatusView.setVisibility(View.GONE);
                    }
                }
                // 启动【正在发送中】的动画

                if(sendStatusView != null){
                    // Starts the drawable only when it is an AnimationDrawable, so the loading
                    // drawable animates and the error icon stays still.
                    if (sendStatusView.getDrawable() != null) {
                        if(sendStatusView.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) sendStatusView.getDrawable()).start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }

    }

    /**
     * Empty in this class. getView calls it for every full message row with the row position, so
     * subclasses can fill the secret-chat time view and its status icon.
     */
    protected void setsecretChatTime(Message entity,TextView secretChatTime,ImageView secretChatShan,final int position){
    }

    /**
     * 是否显示聊天数据的昵称TextView。本类默认不显示，需要显示时（如：群聊时）可通过重写本方法返回true。
     *
     * @return true表示需要显示昵称，否则不需要
     */
    protected boolean isShowNickName()
    {
        return false;
    }

    /**
     * 多选模式的处理，本类的实现是空的，留给子类需要时重写用。
     * 
     * @param entity 聊天消息实体对象
     * @param cbIsMultipleMode 多选框
     * @param position 消息位置
     */
    protected void multiple(Message entity, CheckBox cbIsMultipleMode, final int position) {
    }

    /**
     * 设置头像显示的目标View。
     * 
     * @param chatData 聊天消息实体对象
     * @param headImageView 头像View
     */
    protected void setupHeadIconForGetView(Message chatData, ImageView headImageView)
    {
        // The avatar comes from the local user for outgoing rows, else from the roster entry, else
        // from a FriendInfoDB row. Every load adds the authorization header and shows the default
        // head icon while loading and on error.
        if(headImageView != null)
        {
            // 消息是否为自已发出的
            if(chatData.isOutgoing())
            {
                // 设置自已的头像
                RosterElementEntity1 localUserInfo = MyApplication.getInstance2().getIMClientManager().getLocalUserInfo();

                String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), localUserInfo.getId(), localUserInfo.getUserFaceUrl());
                // Wrapping the URL in a GlideUrl is what lets the authorization header travel with
                // the request.
                GlideUrl urls = new GlideUrl(url, new LazyHeaders.Builder()
                        .addHeader("authorization",MyApplication.AVATAR_TOKEN)
                        .build());

                /*请求的时候添加头部*/
                Glide.with(MyApplication.getInstances())
                        .load(urls)
                        .error(R.drawable.gerenicon)
                        .placeholder(R.drawable.gerenicon)
                        .transform(new RoundedCorners(5))
                        .into(headImageView);
            }else{
                // 好友列表中没有对方信息时，从本地数据库中读取
                FriendInfo rei = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(chatData.getSenderId());
                // rei is null when the sender is not in the roster; the view check repeats the
                // outer one.
                if(rei!=null && headImageView!=null) {

                    String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), chatData.getSenderId(), rei.getUserFaceUrl());
                    GlideUrl urls = new GlideUrl(url, new LazyHeaders.Builder()
                            .addHeader("authorization",MyApplication.AVATAR_TOKEN)
                            .build());

                    /*请求的时候添加头部*/
                    Glide.with(MyApplication.getInstances())
                            .load(urls)
                            .error(R.drawable.gerenicon)
                            .placeholder(R.drawable.gerenicon)
                            .transform(new RoundedCorners(5))
                            .into(headImageView);
                }else{
                    // The key is the local user id followed directly by the sender id. When no row
                    // matches, the view is not updated, so a recycled row keeps the image it had.
                    List<FriendInfoDB> friendInfoDBS = LitePal.where("useridfriendid = ?",MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+
                            chatData.getSenderId()).find(FriendInfoDB.class);
                    if(friendInfoDBS!=null && friendInfoDBS.size()>0) {
                        FriendInfoDB friendInfoDB = friendInfoDBS.get(0);
                        String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), chatData.getSenderId(), friendInfoDB.getUserFaceUrl());
                        GlideUrl urls = new GlideUrl(url, new LazyHeaders.Builder()
                                .addHeader("authorization",MyApplication.AVATAR_TOKEN)
                                .build());
                        /*请求的时候添加头部*/
                        Glide.with(MyApplication.getInstances())
                                .load(urls)
                                .error(R.drawable.gerenicon)
                                .placeholder(R.drawable.gerenicon)
                                .transform(new RoundedCorners(5))
                                .into(headImageView);
                    }
                }
            }
        }
    }

    /**
     * 刷新列表数据，但不滚到最后一行。
     */
    public void notifyDataSetChangedNotSelectLastLine()
    {
        // Calls only the base refresh and leaves the scroll position untouched.
        super.notifyDataSetChanged();
    }

    /**
     * 发送失败的消息的点击监听器。
     *
     */
    private class SendFailedImageOnClickListener implements View.OnClickListener
    {
        /**
         * Overwritten by getView on every bind, because one listener is reused across recycled
         * rows.
         */
        private int position = 0;

        public void setPosition(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            // Reads the base class list at the stored position; a null item only logs a warning.
            final Message entity = getItem(position);
            if(entity != null)
            {
                // 点击的是自已发出的消息
                if(entity.isOutgoing())
                {
                    // Only outgoing messages can be resent. Confirming calls reSendImpl with the
                    // message read at tap time and this listener's position.
                    new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.chat_resend_prompt_title))
                            .setMessage(context.getResources().getString(R.string.chat_resend_prompt_msg))
                            .setPositiveButton(context.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reSendImpl(entity, position);
                                }
                            })
                            .setNegativeButton(context.getResources().getString(R.string.general_cancel), null)
                            .show();
                }
            }
            else
                Log.w(TAG, "entity是null，消息重发不能继续哦。");
        }
    }

    /**
     * 重发消息，由子类实现。
     *
     * @param chatDataEntity 要重发的消息实体对象
     * @param position 消息位置
     *
     */
    protected abstract void reSendImpl(Message chatDataEntity, int position);

    /**
     * 发送已上传到文件服务器的语音或图像消息，由子类实现。
     *
     * @param msgType 要发送的消息类型
     * @param needResendFromTop 重发标识
     * @param fileName 文件名（即消息内容）
     * @param fingerPrint 消息指纹
     */
    protected abstract void sendImageOrVoiceMessageAsyncImpl(int msgType, boolean needResendFromTop, String fileName, String fingerPrint
    );

    /**
     * 界面销毁时停止或释放语音播放。
     *
     * @param isGotoParentOnDestroyFlag true时停止正在播放的语音，否则释放它
     */
    public void forParentDestraoy(boolean isGotoParentOnDestroyFlag)
    {
        // Both branches act only while voiceentity, the last voice message tapped, is still
        // playing: true stops it, false releases the wrapper. In either case the shared static
        // player is then reset if it is still playing.
        if(isGotoParentOnDestroyFlag)
        {
            // 如果正在播放则停止它
            if(null != voiceentity && voicePlayerWrapper.isEntityVoicePlaying(voiceentity))
                voicePlayerWrapper.stopVoice();
        }
        else
        {
            // 如果正在播放则释放它
            if(null != voiceentity && voicePlayerWrapper.isEntityVoicePlaying(voiceentity))
                voicePlayerWrapper.release();
        }

        // 正在播放时重置播放器
        if(AbstractChattingListAdapterExt.voicePlayer != null && AbstractChattingListAdapterExt.voicePlayer.isPlaying())
        {
            try
            {
                AbstractChattingListAdapterExt.voicePlayer.reset();
            }
            catch (Exception e)
            {
            	Log.e(TAG,e.getMessage());
            }
        }

    }









    /**
     * Opens a profile for a tapped avatar only when type is 0; with any other type, avatar taps do
     * nothing. Outgoing rows open the local user's page, and other rows run a QueryFriendInfo
     * lookup of the sender.
     */
    private class HeadIconOnClickListener implements View.OnClickListener
    {
        private int position = 0;
        public void setPosition(int position)
        {
            this.position = position;
        }
        @Override
        public void onClick(View v)
        {
        	if (type==0) {
                Message entity = getItem(position);
                int msgType = entity.getMsgType();
                boolean isOutgoing = entity.isOutgoing();
                // The local user's own avatar opens UserActivity with no extras.
                if(isOutgoing) {
                    Intent in = new Intent(context, UserActivity.class);
                    context.startActivity(in);
                }else{
                    int queryLeixing = leixing;
                    if (groupUID!=null){
                        GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupUID);
                        // Being OWNER or MANAGER of the group sets this query's leixing to 1; the
                        // adapter's own leixing, which the red-packet branches read, stays as built.
                        if(groupInfo != null && groupInfo.getMyGroupRole()!=null && groupInfo.getMyGroupRole().equals("OWNER")) {
                            queryLeixing = 1;
                        }else if(groupInfo != null && groupInfo.getMyGroupRole()!=null && groupInfo.getMyGroupRole().equals("MANAGER")){
                            queryLeixing = 1;
                        }
                    }
                    // The query gets the sender id, a fixed 2, the chosen leixing and the group
                    // id, which is null in one-to-one chats; context must be an Activity for the
                    // cast.
                    new QueryFriendInfo((Activity) context).execute(entity.getSenderId(),2,queryLeixing,groupUID);
                }
        }


        }
    }
    /**
     * Resolves the sender's name, alias first as in getView, and hands position, name and id to
     * the subclass's HeadOnLongClick. Returning true consumes the long press, so no click fires on
     * release.
     */
    private class HeadIconOnLongClickListener implements View.OnLongClickListener
    {
        private int position = 0;

        public void setPosition(int position)
        {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v)
        {
            // Reads from getChattingDatas directly, where the other listeners go through getItem
            // and listData.
            Message crde = getChattingDatas().get(position);
            String senderId = crde.getSenderId();
            String displayName;
            if (MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider() != null && MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().isUserInRoster(crde.getSenderId())) {
                FriendInfo friendInfoByUserId = MyApplication.getInstance(mContext).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(crde.getSenderId());
                if (friendInfoByUserId!=null && friendInfoByUserId.getUserFriendAlias() != null) {
                    displayName = friendInfoByUserId.getUserFriendAlias();
                }else{
                    displayName = crde.getSenderDisplayName();
                }
            }else{
                displayName = crde.getSenderDisplayName();
            }
            HeadOnLongClick(position,displayName,senderId);
            Log.i(TAG, "onLongClick: ");
            return true;
        }
    }
    /**
     * Subclass hook that receives the name already resolved to the friend alias when one exists.
     */
    protected abstract void HeadOnLongClick(int position,String name,String senderId);
    protected Bitmap getLocalAvatarBitmap() {
        return null;
    }

    protected Bitmap getFriendAvatarBitmap(){
        return null;
    }

	/**
	 * Handles taps on a message body, with a debounce: a tap within 1500 ms of the last accepted
	 * tap on the same listener is dropped. It dispatches by msgType to voice playback, the file
	 * viewer, the video player, a contact lookup, the red-packet flows, or the image viewer for
	 * msgType 1 and 3.
	 */
	private class ContentOnClickListener implements View.OnClickListener {

		/** 当前消息（用户的消息列表对象）的索引位置 */
		private int position = 0;
		/**
		 * Kept per listener, so the debounce covers one row's listener, not the whole list.
		 */
		private long lastClickTime = 0;
		private boolean needDump = true;
        /**
         * Hides the outer TAG inside this class; the logs below pass the same text as a literal.
         */
        private static final String TAG = "NoDoubleListener";
        /**
         * 两次点击的最小间隔时间（毫秒）
         *
         */
        public static final int MIN_CLICK_DELAY_TIME = 1500;

        public ContentOnClickListener(boolean needDump)
        {
            this.needDump = needDump;
        }

        public void setPosition(int position)
        {
            this.position = position;
        }

		@Override
		public void onClick(View v) {
			long currentClickTime = Calendar.getInstance().getTimeInMillis();
			// Compares against the outer MIN_DOUBLE_CLICK_INTERVAL_TIME of 1500 ms. Taps at 10000
			// and 11000 ms: the second is only 1000 ms later and is dropped without moving
			// lastClickTime, so a tap at 11600 passes. lastClickTime starts at 0, so the first tap
			// always passes.
			if ((currentClickTime - lastClickTime) > MIN_DOUBLE_CLICK_INTERVAL_TIME) {
				lastClickTime = currentClickTime;

				// A position left over from before the list shrank does nothing.
				if (position >= 0 && position < listData.size()) {
					Message entity = getItem(position);

					boolean isSender = entity.isOutgoing();
					int msgType = entity.getMsgType();
					// 图片消息的备注
					String remarks = null;

					// ** 类型1和3打开图片查看，其余类型在此分别处理
					if (msgType != 1 && entity.getMsgType() != 3) {
						// ** 语音消息
						if (entity.getMsgType() == 2) {
							// Remembered so that forParentDestraoy and stopPlaying can stop this
							// clip later.
							voiceentity = entity;
							// While a call session is connected, playback is refused with a toast
							// that names the call type, audio-only or video.
							CallSession CallSession = SkyEngineKit.Instance().getCurrentSession();
							if (CallSession != null && CallSession.getConnectionstatus().equals("onConnected")) {
								if (CallSession.isAudioOnly())
									Toast.makeText(context, context.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(context, context.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
							} else {
								// Tapping the message that is playing stops it.
								if(voicePlayerWrapper.isEntityVoicePlaying(entity))
								{
									voicePlayerWrapper.stopVoice();
								}
								else
								{
									// A clip on the shared static player is reset first, so the
									// new one does not play over it.
									if(AbstractChattingListAdapterExt.voicePlayer != null && AbstractChattingListAdapterExt.voicePlayer.isPlaying()) {
										try{
											AbstractChattingListAdapterExt.voicePlayer.reset();
										}
										catch (Exception e){
											Log.e("NoDoubleListener", e.getMessage());
										}
									}
									// Marked as playing before playVoice runs; if playVoice
									// returns false, the mark is cleared again below.
									voicePlayerWrapper.setPlayingStatus(entity, true);
									boolean playRet = voicePlayerWrapper.playVoice(entity, needDump);
									// Only a playback that actually starts counts as reading an
									// incoming message; outgoing messages skip the read update.
									if(playRet)
									{
										// 声音开始播放时，才表示用户的确已读到消息了
										// 发出去的消息无需此操作，只针对别人发过来的消息有效
										if(!entity.isOutgoing())
										{
											// 本地数据库中的消息还未更新“已读时间”（为0），须更新
											if(entity.getText() != null && entity.getReaddate() == 0)
											{
												// The stored row is found by the local user id, "##"
												// and the protocol fingerprint, for example
												// "12##abc"; only the first match is updated.
												List<MessageDB> messageDbList = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+"##"+ entity.getFingerPrintOfProtocal()).find(MessageDB.class);
												if (messageDbList != null && messageDbList.size() > 0) {
													messageDbList.get(0).setReaddate(System.currentTimeMillis());
													messageDbList.get(0).update(messageDbList.get(0).getId());
												}

												// The message in memory is updated too, so the next
												// tap skips this block because readdate is no longer
												// 0.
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
										// Playback did not start: clearPlayingStatus(true) undoes
										// the mark set before playVoice.
										voicePlayerWrapper.clearPlayingStatus(true);
									}
								}
							}
						}
						// ** 文件消息
						else if (entity.getMsgType() == 5) {
							// A null FileMeta makes the click do nothing. A received file has no
							// filePath: the viewer then uses its default download directory.
							FileMeta fileObj = (FileMeta) entity.getTextObject();
							if(fileObj != null)
							{
								try
								{
									// The viewer receives the file's name and, separately, its MD5
									// in the parameter named fileName.
									String fileAbsFileName = fileObj.getFileName();
									String fileName = fileObj.getFileMd5();
									long fileSize = fileObj.getFileLength();
									String filePath = fileObj.getFilePath();
									// The option menu is offered only for received files.
									boolean isShowOptionMenu = !isSender;
									// For a sent file the directory is the parent of its stored
									// path: /sdcard/a/b.txt gives /sdcard/a.
									String fileSaveDir = (filePath == null ? null : new File(filePath).getParentFile().getAbsolutePath());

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
							if (CallSession != null && CallSession.getConnectionstatus().equals("onConnected")) {
								if (CallSession.isAudioOnly())
									Toast.makeText(context, context.getString(R.string.voicecontent2), Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(context, context.getString(R.string.videocontent1), Toast.LENGTH_SHORT).show();
							} else {
								FileMeta fileObj = (FileMeta) entity.getTextObject();
								if (fileObj != null) {
									// A received video has no filePath: it is kept in the received
									// short video directory. A failed cast only logs a warning
									// through the catch below.
									try {
										String fileAbsFileName = fileObj.getFileName();
										String fileName = fileObj.getFileMd5();
										long fileSize = fileObj.getFileLength();
										String filePath = fileObj.getFilePath();
										// A received video is looked for at the received-video
										// directory plus its name: directory "/v/" and name
										// "c.mp4" give "/v/c.mp4".
										if (filePath == null)
											filePath = ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash(context) + fileAbsFileName;

										File file = new File(filePath);
										String fileSaveDir = file.getParentFile().getAbsolutePath();

										// 判断用户手机SD卡中是否已存在此文件
										if (file.exists() && file.length() == fileSize) {
											Log.d("NoDoubleListener", "点击的视频文件：" + fileAbsFileName + "已经存在，直接播放之！");

											Activity context = (Activity) AbstractChattingListAdapter.this.context;
											Intent intent = com.selsatec.android.IntentFactory.createShortVideoPlayerActivityIntent_fromFile(
													AbstractChattingListAdapter.this.context, fileAbsFileName, filePath, entity);
											context.startActivity(intent);
										} else {
											Log.d("NoDoubleListener", "点击的视频文件：" + fileAbsFileName + "不存在或不完整，播放前可能需要下载哦。。。");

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
								// "MANAGER", this query's leixing is 1. Otherwise it is the
								// adapter's leixing, which the red-packet branches also read.
								int queryLeixing = leixing;
								GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupUID);
								if(groupInfo != null && ("OWNER".equals(groupInfo.getMyGroupRole())||"MANAGER".equals(groupInfo.getMyGroupRole())))
								{
									queryLeixing = 1;
								}
								QueryFriendInfo contactHelper = new QueryFriendInfo((Activity)context);
								// Looks up the user carried in the contact card, not the sender of
								// the message.
								contactHelper.execute(conObj.getUid(), 2, queryLeixing,  groupUID);
							}
						}
						// ** 红包消息
						else if (entity.getMsgType() == 4) {
							// First fills userAvatarFileNameForBBSCome so the dialogs below can
							// show the owner's avatar: the local user's face file for outgoing
							// packets, the userFaceUrl from the extra JSON when leixing is 2, and
							// otherwise the sender's roster entry if there is one.
							RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
							if (entity.isOutgoing()) {
								entity.setUserAvatarFileNameForBBSCome(localUserInfo.getUserFaceUrl());
							}else {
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
							String text = entity.getText();
							JSONObject dataJson = null;
							// The packet id and blessing are read only when the text contains
							// "blessing" and parses with both keys; otherwise both stay null and
							// the requests below receive a null id.
							if(text != null && text.contains("blessing")) {
								dataJson = JSONObject.parseObject(text);
							}
							String redPacketId;
							String blessing;
							if (dataJson!=null && dataJson.containsKey("redPacketId") && dataJson.containsKey("blessing")){
								blessing = dataJson.get("blessing").toString();
								redPacketId = dataJson.get("redPacketId").toString();
							} else {
								redPacketId = null;
								blessing = null;
							}

							//发送的红包点击事件
							if (entity.isOutgoing()){
								// For the user's own packet, the state field in the text decides
								// the flow. With "2", a grab request whose 9007 reply records the
								// state and opens details or a failure dialog. With any other
								// state under leixing 2, the full grab-and-open flow. Otherwise
								// details are fetched directly. Text without a state field goes to
								// the thread further down.
								JSONObject stateJson = JSONObject.parseObject(entity.getText());
								if (stateJson!=null && stateJson.containsKey("state")){
									if (stateJson.get("state").toString().equals("2")){
										// Network calls run on a new thread, and each UI change is
										// posted back through runOnUiThread on the Activity.
										new Thread(new Runnable() {
											@Override
											public void run() {
												// The reply is used only when its string form
												// contains "code"; otherwise the thread ends with no
												// feedback.
												DataFromServer metaFromServer = HttpRestHelper.submitgrabToServer(redPacketId);
												if (metaFromServer.getReturnValue() !=null && metaFromServer.getReturnValue().toString().contains("code")){
													JSONObject json = JSONObject.parseObject(metaFromServer.getReturnValue().toString());
													String code = json.getString("code");
													Activity context = (Activity) AbstractChattingListAdapter.this.context;
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															// A 200 reply that carries an errCode inside data is
															// an error. In this branch only errCode 9007 is
															// acted on, and a 200 reply without an errCode
															// changes nothing.
															if (code!=null&&code.equals("200")){
																JSONObject jsonObject = JSONObject.parseObject(json.getString("data"));
																if (jsonObject.containsKey("errCode")){
																	// ** 错误
																	String errCode = jsonObject.get("errCode").toString();
																	String errMsg = jsonObject.get("errMsg").toString();
																	if (errCode!=null&&errCode.equals("9007")) {
																		// The state is written both into the message text
																		// and into the RedPacketDB row keyed by the
																		// fingerprint, "&&" and the local user id, for
																		// example "fp1&&12". The row is created when none
																		// exists, and notifyDataSetChanged then redraws the
																		// bubble.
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
																			redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
																			redPacketDB2.setStatue("2");
																			redPacketDB2.save();
																		}
																		notifyDataSetChanged();
																		// redPacketType is 0 when the text lacks it. leixing
																		// 2 with type 1 fetches details directly; anything
																		// else shows the failure dialog with the local
																		// user's avatar and name.
																		int redPacketType = 0;
																		if (o.containsKey("redPacketType")){
																			redPacketType = o.getInteger("redPacketType");
																		}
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
																									// Gson maps the data string onto packetDetails,
																									// which the details screen receives along with the
																									// sender id and fingerprint.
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
																			// ** 自已点自己的红包
																			RedPacketFailDialog myDialog = new RedPacketFailDialog(context, R.style.ZhuCheSuccesDialog);
																			// The failure dialog shows errMsg. Tapping its
																			// ll_fail area, guarded by
																			// ToolKits.fastClickChecked, fetches the details and
																			// dismisses the dialog only when they arrive with
																			// code 200.
																			myDialog.setCancelable(true);
																			myDialog.setNoOnclickListener("取消", new RedPacketFailDialog.onNoOnclickListener() {
																				@Override
																				public void onNoClick() {
																					myDialog.dismiss();
																				}
																			});
																			myDialog.show();
																			String userAvatarFileNameForBBSCome  = localUserInfo.getUserFaceUrl();
																			String userAvatarFileName  = localUserInfo.getId();
																			String avatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userAvatarFileName, userAvatarFileNameForBBSCome);
																			GlideUrl glideUrl = new GlideUrl(avatarDownloadURL, new LazyHeaders.Builder()
																					.addHeader("authorization", MyApplication.AVATAR_TOKEN)
																					.build());
																			// Both callbacks return false, so Glide still puts
																			// the error or loaded image into the dialog's icon
																			// itself.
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
												// Own packet under leixing 2 whose state is not "2":
												// a grab request. 9006 records state 1 and opens
												// details. 9007 and 9015 show the failure dialog,
												// and 9007 also records state 2. 9008 records state
												// 5. Any other errCode is toasted, and no errCode
												// opens the open dialog with the returned sign.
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
																if (jsonObject.containsKey("errCode")) {
																	// ** 错误
																	String errCode = jsonObject.get("errCode").toString();
																	String errMsg = jsonObject.get("errMsg").toString();
																	if (errCode != null && errCode.equals("9006")) {
																		JSONObject o = JSONObject.parseObject(entity.getText());
																		o.put("state", "1");
																		entity.setText(o.toJSONString());
																		// The same fingerprint, "&&" and user id key as
																		// every other RedPacketDB write in this listener.
																		List<RedPacketDB> redPacketDB = LitePal.where("message_id = ?", entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
																		if (redPacketDB != null && redPacketDB.size() > 0) {
																			RedPacketDB redPacketDB2 = redPacketDB.get(0);
																			redPacketDB2.setStatue("1");
																			redPacketDB2.update(redPacketDB2.getId());
																		} else {
																			RedPacketDB redPacketDB2 = new RedPacketDB();
																			redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
																		// Only 9007 changes the stored state here; for 9015
																		// the dialog shows and the state stays as it was.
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
																				redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
																				redPacketDB2.setStatue("2");
																				redPacketDB2.save();
																			}
																			notifyDataSetChanged();
																			// For the user's own outgoing packet this check is
																			// false, so ll_fail stays visible and offers the
																			// details request.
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
																			redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
																			redPacketDB2.setStatue("5");
																			redPacketDB2.save();
																		}
																		notifyDataSetChanged();
																		int redPacketType = 0;
																		if (o.containsKey("redPacketType")){
																			redPacketType = o.getInteger("redPacketType");
																		}
																		// In the 9008 case a packet of redPacketType 1 opens
																		// details directly; any other type shows the failure
																		// dialog with the sender's avatar.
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
																		// Error codes not handled above are only toasted
																		// with errMsg.
																		Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
																	}
																}else {
																	// ** 成功领取，去抢
																	String sign = jsonObject.get("sign").toString();
																	// No errCode: the grab reply carries a sign that the
																	// open request below has to send; tapping the
																	// dialog's open area fires that request.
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
																			// Without a packet id, tapping the open area does
																			// nothing.
																			if (redPacketId != null) {
																				new Thread(new Runnable() {
																					@Override
																					public void run() {
																						// The open reply is handled on this worker thread,
																						// including the state writes; only opening the
																						// details screen is posted to the UI thread.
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
																										// An open reply of 9006 stores state 4 when leixing
																										// is 2 and 1 otherwise, then fetches details. Other
																										// error codes from this call do nothing.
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
																											redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
																									// A reply without errCode means the packet was
																									// opened: state 1 is stored whatever leixing is,
																									// then details are fetched.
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
																										redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
																	// The avatar, nickname and blessing are filled after
																	// show(); a null blessing leaves the dialog's own
																	// text in place.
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
															} else {
																// A grab reply whose code is not 200 is toasted with
																// its msg.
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
												// Own packet whose state is not "2" and leixing is
												// not 2: only the details request runs.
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
									// Text without a state field: leixing 2 runs the grab flow,
									// anything else fetches details. Here the network call runs
									// first and every UI step is posted back.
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
																	// The same outcomes as the grab flow above, except
																	// that 9007 and 9015 read redPacketType from
																	// stateJson rather than from the rewritten text, and
																	// an extra 9018 case fetches details directly.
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
																			redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
																				redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
																				redPacketDB2.setStatue("2");
																				redPacketDB2.save();
																			}
																			notifyDataSetChanged();
																		}
																		int redPacketType = 0;
																		if (stateJson.containsKey("redPacketType")){
																			redPacketType = stateJson.getInteger("redPacketType");
																		}
																		// Details open directly only for redPacketType 1
																		// with 9007; 9015, or another type, shows the
																		// failure dialog.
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
																				// ll_fail is hidden only for 9007 on an incoming
																				// message; these packets are the user's own, so it
																				// stays.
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
																			redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
																		// For 9008 the list is redrawn after the dialog or
																		// the details request has been set up.
																		notifyDataSetChanged();
																	} else if (errCode!=null && errCode.equals("9018")){
																		// errCode 9018 changes no state and only fetches
																		// details.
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
																									// An open reply of 9006 stores 4 when leixing is 2
																									// and 1 otherwise; this thread runs only under
																									// leixing 2, so it stores 4.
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
																											redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
																									JSONObject o = JSONObject.parseObject(entity.getText());
																									// Unlike the flow with a state field, a successful
																									// open here stores 4 under leixing 2 and 1
																									// otherwise; since this code runs only under leixing
																									// 2, it writes 4.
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
																										redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
												// Not leixing 2: only the details request runs,
												// already on this worker thread.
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
										// Packets from others always start with a grab request,
										// whatever leixing or state. 9006 stores state 1 and opens
										// details. 9007 stores 2 and shows the failure dialog
										// without ll_fail. 9008 stores 5 and shows the dialog.
										// 9015 only shows the dialog. Other codes are toasted, and
										// no errCode leads to the open dialog.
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
																	redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
																	redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
																// Always true in this branch, so received packets
																// never offer the details link after 9007.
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
																// In the 9008 case the dialog is shown before the
																// state is written, and notifyDataSetChanged at the
																// end redraws the bubble.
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
																	redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
																// 9015 leaves the stored state unchanged and only
																// shows the dialog with its details link.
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
																				// Open request with the sign from the grab reply.
																				// 9006 stores 4 under leixing 2 and 1 otherwise,
																				// success stores 1, and both then fetch details;
																				// other error codes from this call do nothing.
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
																									redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
																								redPacketDB2.setMessage_id(entity.getFingerPrintOfProtocal()+"&&"+MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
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
						// The text of an image message is either a bare file name or JSON with
						// imageName and an optional remarks field:
						// {"imageName":"a.jpg","remarks":"hi"} yields a.jpg and the caption hi.
						String text = entity.getText();
						if (text != null) {
							// JSON is parsed only when the text contains "imageName", so a plain
							// file name passes through unchanged.
							if (text.contains("imageName")) {
								JSONObject object = JSONObject.parseObject(text);
								if (object.containsKey("imageName")) {
									text = object.get("imageName").toString();
								}
								if (object.containsKey("remarks")) {
									remarks = object.get("remarks").toString();
								}
							}
							// The branches with and without remarks build the same intents; in the
							// second, remarks is null or empty, and that is what the file viewer
							// receives.
							if (remarks != null && remarks.length() > 0) {
								File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + text);
								// An image already in the sent-picture directory opens from disk
								// together with its download URL; otherwise it opens from the URL,
								// with that directory passed as the save location.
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
						// Received images take the same steps as sent ones, including looking for
						// the file in the sent-picture directory.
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
				// Taps rejected by the interval check are only logged.
				Log.w("NoDoubleListener", "点击过快");
			}

		}
	}

    /**
     * Stops playback only while voiceentity, the last voice message tapped, is the one playing; a
     * clip started another way is left alone.
     */
    public void stopPlaying(){
        if(null != voiceentity && voicePlayerWrapper.isEntityVoicePlaying(voiceentity))
            voicePlayerWrapper.stopVoice();
    }
	// 最小的双击间隔时间，快于这个时间的就关掉，不执行功能
	private final static long MIN_DOUBLE_CLICK_INTERVAL_TIME = 1500;
}
