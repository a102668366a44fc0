package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MessageTimeDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_root.impl.VoicePlayerWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.litepal.LitePal;

public abstract class AbstractChattingListAdapter extends AListAdapter2<Message>
{
	private static final String TAG;

    /**
     * 当前正在播放的语音对应的聊天消息实体对象.
     */
    private Message voiceentity = null;
    /** 数据显示ListView引用。 */
    protected ListView theListView = null;
    /** 当前界面的好友user_id（单聊时有效）. */
	protected String friendUID = null;
    protected String groupUID = null;

    /**
     * Backing list of messages, used by the long-click handler to resolve positions.
     */
    protected abstract ArrayListObservable<Message> getChattingDatas();


    private VoicePlayerWrapper voicePlayerWrapper = null;
    private boolean needDump = true;
    private Context mContext;
    private int type;
    private int leixing;

    /**
     * 列表最后一行可见时滚到最后一行。
     */
    public void selectionLastLine()
    {
        // The scroll to the bottom is skipped when the user has scrolled up, so new data does not
        // pull them away from older messages.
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
        // Selects the final row, so theListView must be set before this is called.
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
        // A status icon is set only for voice messages (msgType 2) with a non-null view. The
        // right-side or left-side drawable is picked by direction.
        if (entity.isOutgoing())
        {
            if(ivVoiceStatus != null && entity.getMsgType() == 2)
            {
                if(voicePlayerWrapper.isEntityVoicePlaying(entity))
                {
                    // 正在播放
                    int resId = (entity.isOutgoing() ? R.drawable.chatting_voice_playing_anim_r : R.drawable.chatting_voice_playing_anim_l);
                    if(resId != 0)
                    {
                        // The cast assumes the playing resource is an animation list. It must be
                        // started after setImageResource, because the drawable is replaced on
                        // every set.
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
            if(entity.getMsgType() == 2)
            {
                // Status 1 shows the bar with the current progress, and 0, 2 and 3 hide it. Any
                // other value leaves the bar's visibility unchanged.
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
        return new Observer() {
            @Override
            public void update(Observable o, Object o1)
            {
                // The observed value must be an Object array holding the local save path at index
                // 0 and the server upload result at index 1.
                Object[] o2 = (Object[])o1;
                String localSavePath = (String)o2[0];
                String uploadResult = (String)o2[1];

                // true is passed as needResendFromTop for every successful upload.
                sendImageOrVoiceMessageAsyncImpl(msgType, true, localSavePath, uploadResult);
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
        // Every failure while working out the status is caught and logged, so one bad row cannot
        // break list rendering.
        try {
            // 获取该消息对像的发送状态
            if(entity.isOutgoing())
            {
                // While MyApplication.friendstate is false, the first outgoing row drawn is forced
                // to the failed state. The flag is then set back to true, so only that one row is
                // affected until it is cleared again.
                if(!MyApplication.friendstate){
                    entity.setSendStatus(2);
                    MyApplication.friendstate = true;
                }
                int mCurState = entity.getSendStatus();
                if(mCurState == 2)   // 发送失败
                {
                    if (entity.getMessageId()!=null) {
                        // The failed icon appears only for messages whose id is the string "0". A
                        // failed message with any other id leaves both status views as they were.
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
                    if(sendStatusView != null){
                        sendStatusView.setVisibility(View.GONE);
                    }
                    if(readStatusView != null){
                        readStatusView.setVisibility(View.VISIBLE);
                        if(entity.isMessageRead()){
                            // The stored receipt window is collapsed to a single point only when
                            // this row's text equals the text of the last item in the list. Both
                            // start and end are set to the alarm's date.
                            if (listData.get(listData.size() - 1).getText() != null && entity.getText() != null) {
                                if(listData.get(listData.size() - 1).getText().equals(entity.getText())){
                                    //获取数据库中存的对方的回执时间
                                    AlarmDto alarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(4,friendUID);
                                    // This lookup keys on getUserId() plus friendUID, while the
                                    // unread branch below keys on getId() plus friendUID.
                                    List<MessageTimeDB> messageTimeDBS = LitePal.where("message_id = ?",MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserId()+friendUID)
                                            .find(MessageTimeDB.class);
                                    if(alarmDto!=null & messageTimeDBS!=null && messageTimeDBS.size()>0){
                                        MessageTimeDB messageTimeDB = messageTimeDBS.get(0);
                                        messageTimeDB.setStartTime(String.valueOf(alarmDto.getDate()));
                                        messageTimeDB.setEndTime(String.valueOf(alarmDto.getDate()));
                                        messageTimeDB.update(messageTimeDB.getId());
                                    }
                                }
                            }

                            readStatusView.setImageResource(R.drawable.message_read_icon_y);
                        }else{
                            // 仅单聊时按对方的回执时间判断是否已读
                            if(friendUID!=null){
                                if(entity.getType()==0 && entity.getMsgType()!=4){
                                    // Only one-to-one text-like messages (type 0, msgType not 4)
                                    // whose extra JSON carries "sysdate" are checked against
                                    // receipt times. A non-numeric sysdate throws and lands in the
                                    // outer catch.
                                    JSONObject jsonObject = JSONObject.parseObject(entity.getExtra());
                                    if(jsonObject!=null && jsonObject.containsKey("sysdate")){
                                        long sysdate = Long.valueOf(String.valueOf(jsonObject.get("sysdate")));
                                        // The receipt-time row is looked up by the local user's id
                                        // concatenated with friendUID. Only the first match is
                                        // used.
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
                                        if(!TextUtils.isEmpty(EndTime)){
                                            // A missing StartTime falls back to EndTime, so a row
                                            // with only an end time is handled as the equal-times
                                            // case.
                                            String Start =TextUtils.isEmpty(StartTime)?EndTime:StartTime;
                                            String End = EndTime;
                                            //判断开始和结束时间是否相同
                                            if(End.equals(Start)){
                                                // When the start and end receipt times are equal, a
                                                // message counts as read only if its sysdate is at
                                                // or before that time. With EndTime "1000", a
                                                // sysdate of 900 shows the read icon and is saved as
                                                // read, while 1100 shows the sent icon.
                                                if(sysdate > Long.parseLong(EndTime)){
                                                    if(sysdate==0){
                                                        readStatusView.setVisibility(View.GONE);
                                                    }else{
                                                        readStatusView.setImageResource(R.drawable.message_send_icon_y);
                                                    }
                                                }else{
                                                    readStatusView.setImageResource(R.drawable.message_read_icon_y);
                                                    // Setting the read flag and saving it to history
                                                    // means later redraws take the isMessageRead branch
                                                    // and skip this time comparison.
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
                                readStatusView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else                // 0:未发送，1:发送已完成，2:发送失败
                {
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
                    // Only an AnimationDrawable is started, so the loading icon animates only if
                    // that resource is an animation list.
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
        if(headImageView != null)
        {
            // 消息是否为自已发出的
            if(chatData.isOutgoing())
            {
                // 设置自已的头像
                RosterElementEntity1 localUserInfo = MyApplication.getInstance2().getIMClientManager().getLocalUserInfo();

                String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), localUserInfo.getId(), localUserInfo.getUserFaceUrl());
                // Avatar requests carry the authorization header. They show the same default icon
                // while loading and on error, with corners rounded by 5 pixels.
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
        // Calling the superclass directly refreshes the rows without scrolling to the last line.
        super.notifyDataSetChanged();
    }

    /**
     * 发送失败的消息的点击监听器。
     *
     */
    private class SendFailedImageOnClickListener implements View.OnClickListener
    {
        /**
         * One listener is reused per row view, so setPosition must be called on each bind before a
         * click can hit the right item.
         */
        private int position = 0;

        public void setPosition(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            final Message entity = getItem(position);
            // A null item is logged and ignored. The resend runs only after the user confirms the
            // dialog, and cancel does nothing.
            if(entity != null)
            {
                // 点击的是自已发出的消息
                if(entity.isOutgoing())
                {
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
     * @param fileLocalPath 文件本地路径
     * @param fileServerFinalNetworkName 文件在服务器上的文件名
     */
    protected abstract void sendImageOrVoiceMessageAsyncImpl(int msgType, boolean needResendFromTop, String fileLocalPath, String fileServerFinalNetworkName
    );

    /**
     * 界面销毁时停止或释放语音播放。
     *
     * @param isGotoParentOnDestroyFlag true时停止正在播放的语音，否则释放它
     */
    public void forParentDestraoy(boolean isGotoParentOnDestroyFlag)
    {
        // true stops the current voice and false releases the player. Either happens only if the
        // remembered voice message is the one playing.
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
        	// Head clicks do anything only when type is 0. Your own avatar opens UserActivity, and
        	// anyone else's starts a friend-info query.
        	if (type==0) {
                Message entity = getItem(position);
                int msgType = entity.getMsgType();
                boolean isOutgoing = entity.isOutgoing();
                if(isOutgoing) {
                    Intent in = new Intent(context, UserActivity.class);
                    context.startActivity(in);
                }else{
                    if (groupUID!=null){
                        GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupUID);
                        // Being OWNER or MANAGER of the group sets leixing to 1 before the profile
                        // query. leixing is a field and is only ever set to 1 here, so once set it
                        // stays 1 for later clicks.
                        if(groupInfo.getMyGroupRole()!=null && groupInfo.getMyGroupRole().equals("OWNER")) {
                            leixing = 1;
                        }else if(groupInfo.getMyGroupRole()!=null && groupInfo.getMyGroupRole().equals("MANAGER")){
                            leixing = 1;
                        }
                    }
                    // The context is cast to Activity, so this listener requires the adapter to be
                    // built with an Activity context.
                    new QueryFriendInfo((Activity) context).execute(entity.getSenderId(),2,leixing,groupUID);
                }
        }


        }
    }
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
            // Long click reads from getChattingDatas() rather than getItem(), so the position must
            // index that list.
            Message crde = getChattingDatas().get(position);
            String senderId = crde.getSenderId();
            String displayName;
            // The friend's alias is preferred only when the sender is in the roster and has a
            // non-null alias. Otherwise the name carried on the message is used.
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
    protected abstract void HeadOnLongClick(int position,String name,String senderId);
    protected Bitmap getLocalAvatarBitmap() {
        return null;
    }

    protected Bitmap getFriendAvatarBitmap(){
        return null;
    }

    /**
     * 聊天数据区域的OnClick事件处理监听器。
     *
     */
    private class ContentOnClickListener implements View.OnClickListener
    {
        private static final String TAG = "NoDoubleListener";
        /**
         * 两次点击的最小间隔时间（毫秒）
         *
         */
        public static final int MIN_CLICK_DELAY_TIME = 1500;

        private int position = 0;
        private long lastClickTime = 0;
        private boolean needDump = true;

        public ContentOnClickListener(boolean needDump)
        {
            this.needDump = needDump;
        }

        public void setPosition(int position)
        {
            this.position = position;
        }

    }

    /**
     * Stops playback only when the remembered voice message is the one currently playing.
     */
    public void stopPlaying(){
        if(null != voiceentity && voicePlayerWrapper.isEntityVoicePlaying(voiceentity))
            voicePlayerWrapper.stopVoice();
    }

}
