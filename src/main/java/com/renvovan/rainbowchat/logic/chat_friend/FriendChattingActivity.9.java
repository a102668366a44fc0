package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.selsatec.framework.dto.DataFromServer;
import com.king.view.splitedittext.SplitEditText;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.walletConfig;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ReSendHelper;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.utils.AvatarGetWrapper;
import com.renvovan.rainbowchat.logic.wallet.redPassWordDialog;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.ToolKits;
import java.util.ArrayList;

import net.x52im.mobileimsdk.server.protocal.Protocal;

public class FriendChattingActivity extends DataLoadableActivity implements AbsListView.OnScrollListener
{
    private String friendUIDForInit = null;

    // >>>>> 本地用户的信息
    private RosterElementEntity1 localUserInfo = null;
    // >>>>> 聊天中好友的信息
    private FriendInfo friendRee = null;
    private PopupWindow popupWindow;

    private UnreadMessageBallonWrapper unreadMessageBallonWrapper;

    // >>>>> 聊天消息列表的当前ListView适配器
    private FriendChattingListAdapter listAdapter = null;

    private Context context;
    // >>>>> 保存聊天记录的列表数据集
    public static ArrayListObservable<Message> chattingDatas = null;

    private AvatarGetWrapper avatarGetWrapper;

    // >>>>> 是否处于多选模式
    private Boolean isMultiple;
    // >>>>> 多选时选中的消息id
    private ArrayList<String> multiplelist;

    // 输入框控件
    public static KJChatKeyboard box;

    //红包
    private void myRedPacketPopupWindow(walletConfig wallet_config) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        View view = View.inflate(context, R.layout.send_red_envelopes, null);
        EditText et_amount = view.findViewById(R.id.et_amount);
        EditText et_content = view.findViewById(R.id.et_content);
        if (wallet_config != null){
            maxnumber=wallet_config.getRedPacketMaxAmount();
            et_amount.setMaxLines(wallet_config.getRedPacketMaxLength());
        }
        TextView tv_amount2 = view.findViewById(R.id.tv_amount2);
        TextView tv_max = view.findViewById(R.id.tv_max);
        Button bt_cancle = view.findViewById(R.id.bt_cancle);
        Button bt_red_packet = view.findViewById(R.id.bt_red_packet);
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    tv_amount2.setText(s.toString());
                    if (Integer.valueOf(s.toString()) <= maxnumber) {
                        tv_max.setVisibility(View.GONE);
                        bt_red_packet.setClickable(true);
                        et_amount.setTextColor(context.getResources().getColor(R.color.inputerrorb));
                    } else {
                        et_amount.setTextColor(context.getResources().getColor(R.color.inputerror));
                        tv_max.setVisibility(View.VISIBLE);
                        bt_red_packet.setClickable(false);
                        tv_max.setText(getString(R.string.wallet_content8) + maxnumber + "B");
                    }
                } else {
                    bt_red_packet.setClickable(true);
                    tv_max.setVisibility(View.GONE);
                    tv_amount2.setText("0");

                }
            }
        });
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        bt_red_packet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friendRee != null) {
                String amount=tv_amount2.getText().toString();
                if (amount != null && Integer.valueOf(amount)> 0) {
                    redPassWordDialog myDialog = new redPassWordDialog(context, R.style.ZhuCheSuccesDialog);
                    myDialog.setCancelable(true);
                    myDialog.setNoOnclickListener("取消", new redPassWordDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            myDialog.dismiss();
                        }
                    });
                    myDialog.show();
                    myDialog.getTv_amount2().setText(amount);
                    myDialog.getEt_number().setOnTextInputListener(new SplitEditText.OnTextInputListener() {

                        @Override

                        public void onTextInputChanged(String text, int i) {
                        }


                        @Override

                        public void onTextInputCompleted(String text) {
                            // 此处处理红包事件
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String _fpForSend = Protocal.genFingerPrint();
                                    long timestamp = System.currentTimeMillis();
                                    String signsource = "1"
                                            + tv_amount2.getText().toString()
                                            + "10"
                                            + friendRee.getId()
                                            + _fpForSend;
                                    String signStr = ToolKits.MD5(ToolKits.MD5(ToolKits.MD5(text) + timestamp) + signsource);
                                    DataFromServer data = HttpRestHelper.submitsendRedPacketToServer(tv_amount2.getText().toString(), et_content.getText().toString(), null,
                                            _fpForSend, localUserInfo.getUserNickname(), "0", friendRee.getId(), tv_amount2.getText().toString(), "1", "1", signStr, timestamp + "");
                                    if (data.getReturnValue() != null) {
                                        if (data.getReturnValue().toString().contains("code")) {

                                            String returnValue = data.getReturnValue().toString();
                                            JSONObject result = JSONObject.parseObject(returnValue.toString());
                                            String code = result.getString("code");
                                            String msg = result.getString("msg");
                                            String resultInfomation = result.getString("data");
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (code != null && code.equals("200")) {
                                                        String dataenc = JSONObject.parseObject(returnValue).getString("data");
                                                        JSONObject data1 = JSONObject.parseObject(dataenc);
                                                        if (data1.containsKey("errCode")) {
                                                            if (data1.containsKey("errMsg")) {
                                                                String errMsg = data1.get("errMsg").toString();
                                                                Toast.makeText(FriendChattingActivity.this, errMsg, Toast.LENGTH_LONG).show();
                                                            } else {
                                                                Toast.makeText(FriendChattingActivity.this, getString(R.string.wallet_content35), Toast.LENGTH_LONG).show();
                                                            }
                                                        } else {
                                                            myDialog.dismiss();
                                                            popupWindow.dismiss();
                                                            Message messageEntity = new Message(localUserInfo.getId(), localUserInfo.getUserNickname(), ToolKits.getTimeStamp(), dataenc,
                                                                    4);
                                                            messageEntity.setFingerPrintOfProtocal(_fpForSend);
                                                            messageEntity.setSendStatus(1);
                                                            JSONObject jSONObject = new JSONObject();
                                                            jSONObject.put("sysdate", 0);
                                                            messageEntity.setExtra(jSONObject.toJSONString());
                                                            MyApplication.getInstances().getIMClientManager().getMessagesProvider().putMessage(MyApplication.getInstances(),
                                                                    friendRee.getId(), messageEntity, null, 0, null);
                                                            AlarmsProvider.addChatMsgAlarmForLocal(MyApplication.getInstances(), friendRee.getId(), friendRee.getUserNickname(), friendRee.getUserFaceUrl(), et_content.getText().toString(), 4, messageEntity.getSenderId(), 0L, 0, "", "");
                                                        }
                                                    } else {
                                                        Toast.makeText(FriendChattingActivity.this, msg, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }).start();
                        }

                    });
                }
            }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    protected DataFromServer queryData(String... ss)
    {
        return null;
    }

    @Override
    protected void refreshToView(Object o)
    {
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    private int maxnumber;
    private class SexChangePopWindow extends ChoiceItemPopWindow
    {
        private Button btn_cancel;
        private Button btn_male;
        private Button btn_famale;
        private RelativeLayout rl_male;
        private RelativeLayout rl_famale;
        private ImageView iv_male;
        private ImageView iv_famale;

        public SexChangePopWindow(Activity context, View.OnClickListener itemsOnClick)
        {
            super(context, itemsOnClick, R.layout.main_more_change_sex_dialog, R.id.main_more_change_sex_dialog_pop_layout);
        }

        @Override
        protected void initContentViewComponents(View contentView)
        {
            btn_male = (Button) contentView.findViewById(R.id.bt_male);
            btn_famale = (Button) contentView.findViewById(R.id.bt_female);
            btn_cancel = (Button) contentView.findViewById(R.id.bt_sex_cancle);
            rl_male = (RelativeLayout) contentView.findViewById(R.id.rl_male);
            rl_famale = (RelativeLayout) contentView.findViewById(R.id.rl_female);
            iv_male = (ImageView) contentView.findViewById(R.id.iv_male);
            iv_famale = (ImageView) contentView.findViewById(R.id.iv_female);

            btn_cancel.setOnClickListener(createCancelClickListener());

            rl_male.setOnClickListener(mItemsOnClick);
            rl_famale.setOnClickListener(mItemsOnClick);
        }
    }

    /**
     * 聊天消息列表的适配器.
     *
     */
    private class FriendChattingListAdapter extends AbstractChattingListAdapter
    {
        public FriendChattingListAdapter(Activity context, ListView listView, String ta)
        {
            super(context, listView, ta, null, true, 0, 1);
        }

        @Override
        protected ArrayListObservable<Message> getChattingDatas()
        {
            return chattingDatas;
        }

        @Override
        protected void HeadOnLongClick(int position, String username, String Sender_id){

        }

        @Override
        protected Bitmap getLocalAvatarBitmap()
        {
            return avatarGetWrapper.getLocalAvatarBitmap();
        }

        @Override
        protected Bitmap getFriendAvatarBitmap()
        {
            return avatarGetWrapper.getFriendAvatarBitmap();
        }

        @Override
        protected void sendImageOrVoiceMessageAsyncImpl(int type, boolean compress, String fp, String imgPath)
        {
            if(compress)
            {
                // 1：图片消息，2：语音消息
                if(type == 1)
                    MessageHelper.sendImageMessageAsync((Activity)context, friendUIDForInit, fp, imgPath, null, 0);
                else if(type == 2)
                    MessageHelper.sendVoiceMessageAsync((Activity)context, friendUIDForInit, fp, imgPath, null, 0);
            }
        }

        @Override
        protected void onScrollToBottom()
        {
            // 消息列表滚动到底部时复位未读消息数
            if(unreadMessageBallonWrapper != null)
                unreadMessageBallonWrapper.resetUnreadCount();
        }

        @Override
        protected void reSendImpl(Message entity, int position)
        {
            ReSendHelper.reSend((Activity)context, entity, friendUID, 0);
            // 从列表中删除待重发的原消息
            listAdapter.removeItem(position);
            listAdapter.notifyDataSetChanged();
        }

        @Override
        protected void multiple(Message entity, CheckBox checkBox, int position){


            if (isMultiple){
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            checkBox.setOnCheckedChangeListener(null);
            if (entity.isMultiple()){
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        entity.setMultiple(true);
                        if (entity.getMessageId() !=null){
                            multiplelist.add(entity.getMessageId());
                        } else {
                            if (entity.getExtra() != null && entity.getExtra().length() > 0) {
                                JSONObject object = JSONObject.parseObject(entity.getExtra());
                                if (object.containsKey("msgid")) {
                                    multiplelist.add(object.get("msgid").toString());
                                }
                            }
                        }
                    } else {
                        if (entity.getMessageId() !=null){
                            multiplelist.remove(entity.getMessageId());
                        } else {
                            if (entity.getExtra() !=null && entity.getExtra().length() >0){
                                JSONObject object = JSONObject.parseObject(entity.getExtra());
                                if (object.containsKey("msgid")){
                                    multiplelist.remove(object.get("msgid").toString());
                                }
                            }
                        }
                        entity.setMultiple(false);
                    }
                }});
        }

    }
}
