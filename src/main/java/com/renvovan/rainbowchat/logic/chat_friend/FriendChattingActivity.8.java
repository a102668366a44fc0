package com.renvovan.rainbowchat.logic.chat_friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.emoji.UI.KJChatKeyboard;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.forward.ForwardGroupAdapter;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * Chat screen for one friend. The conversation list and the input keyboard sit in static fields,
 * so every instance of this activity shares them. The methods here read those statics, not
 * per-instance copies.
 */
public class FriendChattingActivity extends DataLoadableActivity implements AbsListView.OnScrollListener {

    /**
     * log tag
     */
    private static final String TAG;
    /**
     * 聊天的朋友uid
     */
    private String friendUIDForInit;

    /**
     * Shared input keyboard, read statically by the forward sheets to hide it.
     */
    public static KJChatKeyboard box;

    /**
     * Shared message list. Index 0 is treated as the earliest message and the last index as the
     * latest.
     */
    public static ArrayListObservable<Message> chattingDatas;

    // popWindow
    private SexChangePopWindow menuWindow;

    /**
     * Sends command 22 with chatType 7 over the read event, carrying the time span from the first
     * to the last message in chattingDatas. Each end of the span comes from the message's
     * "sysdate" extra. If that value is 5 characters or shorter, the message's own date is used
     * instead. If a message has no extra or no sysdate, its bound keeps whatever value the field
     * already held.
     */
    private void readSendMessage() {
        try {
            if (FriendChattingActivity.chattingDatas != null && FriendChattingActivity.chattingDatas.getDataList() != null && FriendChattingActivity.chattingDatas.getDataList().size() > 0) {
                Message message;
                message = FriendChattingActivity.chattingDatas.getDataList().get(FriendChattingActivity.chattingDatas.getDataList().size() - 1);
                if (message.getExtra() != null) {
                    // An extra that is not valid JSON throws here, and the whole method stops in
                    // the catch.
                    JSONObject jo = JSONObject.parseObject(message.getExtra());
                    if (jo != null && jo.get("sysdate") != null) {
                        String sysdate = String.valueOf(jo.get("sysdate"));
                        if (sysdate.length() > 5) {
                            endTime = sysdate;
                        } else {
                            endTime = String.valueOf(message.getDate());
                        }
                    }
                }
            }
            if (FriendChattingActivity.chattingDatas != null && FriendChattingActivity.chattingDatas.getDataList() != null && FriendChattingActivity.chattingDatas.getDataList().size() > 0) {
                Message message;
                message = FriendChattingActivity.chattingDatas.getDataList().get(0);
                if (message.getExtra() != null) {
                    JSONObject jo = JSONObject.parseObject(message.getExtra());
                    if (jo != null && jo.get("sysdate") != null) {
                        String sysdate = String.valueOf(jo.get("sysdate"));
                        if (sysdate.length() > 5) {
                            startTime = sysdate;
                        } else {
                            startTime = String.valueOf(message.getDate());
                        }
                    }
                }
            }
            // Nothing is sent unless an end time is known. startTime may still be empty or left
            // over from an earlier call at this point.
            if (TextUtils.isEmpty(endTime)) {
                return;
            }
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.putOpt("start", startTime);
            jsonObject.putOpt("end", endTime);
            MsgIO io = new MsgIO();
            io.setCmd(22);
            io.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
            io.setTo(friendUIDForInit);
            io.setFinger(Protocal.genFingerPrint());
            io.setChatType(7);
            io.setContent(jsonObject.toString());
            // The socket emit takes an org.json object, so MsgIO is first turned into JSON text by
            // Gson and then parsed again. The 2 * 60 * 1000 gives a 120000 ms ack timeout.
            MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, new org.json.JSONObject(new Gson().toJson(io)), new AckWithTimeOut(2 * 60 * 1000) {
                @Override
                public void call(Object... args) {
                }
            });
        } catch (Exception e) {
            // JSON parse errors on a message extra, and failures in the lookups or the emit, are
            // only logged. No read state is sent in that case.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * These are fields, not locals, so a value set by an earlier call stays until the ack of
     * startUpdataReadMessage clears it. Both methods read and write the same pair.
     */
    private String startTime, endTime;

    /**
     * 发送阅读消息
     */
    private void startUpdataReadMessage() {
        try {
            if (FriendChattingActivity.chattingDatas != null && FriendChattingActivity.chattingDatas.getDataList() != null && FriendChattingActivity.chattingDatas.getDataList().size() > 0) {
                Message message;
                message = FriendChattingActivity.chattingDatas.getDataList().get(FriendChattingActivity.chattingDatas.getDataList().size() - 1);
                if (message.getExtra() != null) {
                    JSONObject jo = JSONObject.parseObject(message.getExtra());
                    if (jo != null && jo.get("sysdate") != null) {
                        String sysdate = String.valueOf(jo.get("sysdate"));
                        if (sysdate.length() > 5) {
                            endTime = sysdate;
                        } else {
                            endTime = String.valueOf(message.getDate());
                        }
                    }
                }
            }
            // The end time is checked before the start is computed. This way an empty list, or a
            // last message without sysdate, sends nothing.
            if (TextUtils.isEmpty(endTime)) {
                return;
            }
            if (FriendChattingActivity.chattingDatas != null && FriendChattingActivity.chattingDatas.getDataList() != null && FriendChattingActivity.chattingDatas.getDataList().size() > 0) {
                Message message;
                message = FriendChattingActivity.chattingDatas.getDataList().get(0);
                if (message.getExtra() != null) {
                    JSONObject jo = JSONObject.parseObject(message.getExtra());
                    if (jo != null && jo.get("sysdate") != null) {
                        String sysdate = String.valueOf(jo.get("sysdate"));
                        if (sysdate.length() > 5) {
                            startTime = sysdate;
                        } else {
                            startTime = String.valueOf(message.getDate());
                        }
                    }
                }
            }
            //开始时间不存在 设为结束时间
            if (TextUtils.isEmpty(startTime)) {
                startTime = endTime;
            }
            Log.e("上传数据", "上传数据:" + startTime + "   " + endTime);
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.putOpt("start", startTime);
            jsonObject.putOpt("end", endTime);
            MsgIO io = new MsgIO();
            io.setCmd(21);
            io.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
            io.setTo(friendUIDForInit);
            io.setFinger(Protocal.genFingerPrint());
            io.setChatType(7);
            io.setContent(jsonObject.toString());
            MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().readEvent, new org.json.JSONObject(new Gson().toJson(io)), new AckWithTimeOut(2 * 60 * 1000) {
                // Clearing both bounds on ack forces the next call to derive them again from the
                // current list. A call made before the ack arrives still sees the old values.
                @Override
                public void call(Object... args) {
                    // 清空记录
                    startTime = "";
                    endTime = "";
                }

            });
        } catch (Exception e) {
            // Same handling as in readSendMessage: any failure is logged and nothing is retried.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    // 调用性别切换的popUp
    public void showSexChangeDialog() {

        // 为弹出窗口实现监听类
        View.OnClickListener itemsOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The session is read before the window is dismissed and before the branch. The
                // recording path then depends on whether a call is live at the moment of the tap.
                CallSession callSession = SkyEngineKit.Instance().getCurrentSession();
                menuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.rl_male:
                        // While a call is connected, recording is refused with a toast that
                        // differs for audio-only and video calls. A duration of 0 is
                        // Toast.LENGTH_SHORT.
                        if (callSession != null && callSession.getConnectionstatus().equals("onConnected")) {
                            if (callSession.isAudioOnly()) {
                                Toast.makeText(FriendChattingActivity.this, getString(R.string.voicecontent2), 0).show();
                            } else {
                                Toast.makeText(FriendChattingActivity.this, getString(R.string.videocontent1), 0).show();
                            }
                        } else {
                            // The recorder opens only from the permission callback, after camera
                            // and audio permission are granted. Its result comes back with request
                            // code 1005.
                            PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(FriendChattingActivity.this, new Observer() {
                                        @Override
                                        public void update(Observable o, Object arg) {
                                            Intent shortVideoRecordActivityIntent = IntentFactory.createShortVideoRecordActivityIntent(FriendChattingActivity.this);
                                            startActivityForResult(shortVideoRecordActivityIntent, 1005);
                                        }
                                    },
                                    null);
                        }
                        break;
                    case R.id.rl_female:
                        // A fresh empty list is passed to selectionMedia, so the picker never
                        // opens with earlier picks preselected.
                        selectList = new ArrayList<>();
                        // maxSelectNum and minSelectNum are both 1, so exactly one item is
                        // returned even though the mode is MULTIPLE. The result arrives with
                        // PictureConfig.CHOOSE_REQUEST.
                        PictureSelector.create(FriendChattingActivity.this)
                                .openGallery(chooseMode)
                                .theme(themeId)// 主题样式设置
                                .maxSelectNum(1)// 最大图片选择数量 int
                                .minSelectNum(1)// 最小选择数量 int
                                .imageSpanCount(4)// 每行显示个数 int
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                                .previewImage(true)// 是否可预览图片 true or false
                                .previewVideo(true)// 是否可预览视频 true or false
                                .enablePreviewAudio(true) // 是否可播放音频 true or false
                                .isCamera(false)// 是否显示拍照按钮 ture or false
                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                .enableCrop(false)// 是否裁剪 true or false
                                .compress(false)// 是否压缩 true or false
                                .synOrAsy(true)//同步true或异步false 压缩
                                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                .isGif(false)// 是否显示gif图片 true or false
                                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                                .openClickSound(false)// 是否开启点击声音 true or false
                                .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                                .withAspectRatio(3, 2)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义设置可不设置
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                }
            }
        };
        // The window is built once and then reused. Later calls show the same window with the
        // click listener from the first call.
        if (menuWindow == null) {
            menuWindow = new SexChangePopWindow(FriendChattingActivity.this,
                    itemsOnClick);
            menuWindow.showAtLocation(findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
        } else {
            menuWindow.showAtLocation(findViewById(R.id.friend_chat_MainLL),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    // 历史消息转发
    private void myForwardPopupWindow(Message message) {
        // The context field must be set before this runs. It is used for inflation, data loading
        // and the window.
        View view = LayoutInflater.from(context).inflate(R.layout.forward_list, null);
        RecyclerView forward_listView = view.findViewById(R.id.forward_listView);
        RelativeLayout rl_forward_message = view.findViewById(R.id.rl_forward_message);
        RelativeLayout rl_forward_friend = view.findViewById(R.id.rl_forward_friend);
        RelativeLayout rl_forward_group = view.findViewById(R.id.rl_forward_group);
        TextView tv_message = view.findViewById(R.id.tv_message);
        TextView tv_friend = view.findViewById(R.id.tv_friend);
        TextView tv_group = view.findViewById(R.id.tv_group);
        View v_forward_message = view.findViewById(R.id.v_forward_message);
        View v_forward_friend = view.findViewById(R.id.v_forward_friend);
        View v_forward_group = view.findViewById(R.id.v_forward_group);
        // Keeps only alarms of type 4 or 9. Type 9 entries are kept only if the group can still be
        // found by its id. Type 4 entries are kept only when their type is 0 or 9.
        List<AlarmDto> data = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList();
        List<AlarmDto> data1 = new ArrayList<>();
        for (AlarmDto dto : data) {
            int alarmType = dto.getAlarmType();
            int type = dto.getType();
            if (alarmType == 4 || alarmType == 9) {
                if (alarmType == 9) {
                    GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(dto.getDataId());
                    if (groupInfo != null) {
                        data1.add(dto);
                    }
                } else if (type == 0 || type == 9) {
                    data1.add(dto);
                }
            }
        }
        // The false argument is passed the same way for friends and groups. Both lists are handed
        // straight to the adapter.
        ArrayList<FriendInfo> friendsDatas = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getRosterData(context, false).getDataList();
        ArrayList<GroupInfo> groupsDatas = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupsListData(context, false).getDataList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        forward_listView.setLayoutManager(layoutManager);
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // 0xb0000000 is black at alpha 0xb0 (176 of 255), which dims what lies behind the sheet. A
        // background drawable is also what lets PopupWindow close on an outside touch.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        // Focusable lets the window take touches and the back key while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);
        // A tap on the root view, outside the list, closes the sheet.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // box must already be set, because it is read statically here to hide the input keyboard
        // behind the sheet.
        FriendChattingActivity.box.hideKeyboard(context);
        // The same popupWindow is passed to the adapter. The field is replaced on each call, so it
        // holds only the latest sheet.
        final ForwardGroupAdapter adapter = new ForwardGroupAdapter(FriendChattingActivity.this, 1, data1, friendsDatas, groupsDatas, message, popupWindow, null, friendUIDForInit, "0");
        forward_listView.setAdapter(adapter);
        // Each tab sets its own label to the highlight color and the other two to gray. It shows
        // one underline, then switches the adapter type and redraws the list.
        ToolKits.fastClickChecked(rl_forward_message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputerrorb));
                tv_friend.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_group.setTextColor(getResources().getColor(R.color.inputcgray));
                v_forward_message.setVisibility(View.VISIBLE);
                v_forward_friend.setVisibility(View.GONE);
                v_forward_group.setVisibility(View.GONE);
                adapter.setType(1);
                adapter.notifyDataSetChanged();
            }
        });
        ToolKits.fastClickChecked(rl_forward_friend, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_friend.setTextColor(getResources().getColor(R.color.inputerrorb));
                tv_group.setTextColor(getResources().getColor(R.color.inputcgray));
                v_forward_message.setVisibility(View.GONE);
                v_forward_friend.setVisibility(View.VISIBLE);
                v_forward_group.setVisibility(View.GONE);
                adapter.setType(2);
                adapter.notifyDataSetChanged();
            }
        });
        ToolKits.fastClickChecked(rl_forward_group, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_friend.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_group.setTextColor(getResources().getColor(R.color.inputerrorb));
                v_forward_message.setVisibility(View.GONE);
                v_forward_friend.setVisibility(View.GONE);
                v_forward_group.setVisibility(View.VISIBLE);
                adapter.setType(3);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Forwarding several messages at once. It builds the same sheet as myForwardPopupWindow, but
     * the adapter gets a null message and multiplelist instead.
     */
    private void myForwardPopupWindowMore(ArrayList<String> list) {
        View view = LayoutInflater.from(FriendChattingActivity.this).inflate(R.layout.forward_list, null);
        RecyclerView forward_listView = view.findViewById(R.id.forward_listView);
        RelativeLayout rl_forward_message = view.findViewById(R.id.rl_forward_message);
        RelativeLayout rl_forward_friend = view.findViewById(R.id.rl_forward_friend);
        RelativeLayout rl_forward_group = view.findViewById(R.id.rl_forward_group);
        TextView tv_message = view.findViewById(R.id.tv_message);
        TextView tv_friend = view.findViewById(R.id.tv_friend);
        TextView tv_group = view.findViewById(R.id.tv_group);
        View v_forward_message = view.findViewById(R.id.v_forward_message);
        View v_forward_friend = view.findViewById(R.id.v_forward_friend);
        View v_forward_group = view.findViewById(R.id.v_forward_group);
        List<AlarmDto> data = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList();
        List<AlarmDto> data1 = new ArrayList<>();
        for (AlarmDto dto : data) {
            int alarmType = dto.getAlarmType();
            int type = dto.getType();
            if (alarmType == 4 || alarmType == 9) {
                if (alarmType == 9) {
                    GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(dto.getDataId());
                    if (groupInfo != null) {
                        data1.add(dto);
                    }
                } else if (type == 0 || type == 9) {
                    data1.add(dto);
                }
            }
        }
        ArrayList<FriendInfo> friendsDatas = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getRosterData(context, false).getDataList();
        ArrayList<GroupInfo> groupsDatas = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupsListData(context, false).getDataList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        forward_listView.setLayoutManager(layoutManager);
        popupWindow = new PopupWindow(FriendChattingActivity.this);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(findViewById(R.id.friend_chat_MainLL), Gravity.BOTTOM, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        FriendChattingActivity.box.hideKeyboard(FriendChattingActivity.this);
        // The adapter reads the selection from multiplelist, so that field must hold the chosen
        // messages before this is called.
        final ForwardGroupAdapter adapter = new ForwardGroupAdapter(FriendChattingActivity.this, 1, data1, friendsDatas, groupsDatas, null, popupWindow, multiplelist, friendUIDForInit, "0");
        forward_listView.setAdapter(adapter);
        ToolKits.fastClickChecked(rl_forward_message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputerrorb));
                tv_friend.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_group.setTextColor(getResources().getColor(R.color.inputcgray));
                v_forward_message.setVisibility(View.VISIBLE);
                v_forward_friend.setVisibility(View.GONE);
                v_forward_group.setVisibility(View.GONE);
                adapter.setType(1);
                adapter.notifyDataSetChanged();
            }
        });
        ToolKits.fastClickChecked(rl_forward_friend, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_friend.setTextColor(getResources().getColor(R.color.inputerrorb));
                tv_group.setTextColor(getResources().getColor(R.color.inputcgray));
                v_forward_message.setVisibility(View.GONE);
                v_forward_group.setVisibility(View.GONE);
                adapter.setType(2);
                adapter.notifyDataSetChanged();
                v_forward_friend.setVisibility(View.VISIBLE);
            }
        });
        ToolKits.fastClickChecked(rl_forward_group, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_message.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_friend.setTextColor(getResources().getColor(R.color.inputcgray));
                tv_group.setTextColor(getResources().getColor(R.color.inputerrorb));
                v_forward_message.setVisibility(View.GONE);
                v_forward_friend.setVisibility(View.GONE);
                v_forward_group.setVisibility(View.VISIBLE);
                adapter.setType(3);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Passed to openGallery as the media type to show.
     */
    private int chooseMode;
    /**
     * Passed to the picker as its theme.
     */
    private int themeId;
    private ArrayList<String> multiplelist;    //消息转发
    private PopupWindow popupWindow;
    private Context context;

    /**
     * Reset to a new empty list each time the gallery opens.
     */
    private List<LocalMedia> selectList;

}
