/*
 * Runs the multi-party voice and video call screen. The screen reads the room, the inviter and a
 * member list from its Intent, and keeps the room's member list in the application's grouprtc map.
 * It then takes the SkyEngineKit singleton and follows one of four paths: auto-join, re-entry from
 * the floating window (the "JR" extra), starting an outgoing room, or showing an incoming invite
 * that hangs up after a timeout. Session callbacks are re-posted on the main looper to a
 * FragmentMeeting, which draws the participants. Hang-up, the "yicaozuortc" broadcast and the
 * timeout end the session and finish; shrinking hands the call to FloatingVoipQLService.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.EnumType.CallState;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.dalsanor.skywebrtc.except.NotInitializedException;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.BaseActivity;
import com.selsatec.epc.common.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.SocketIoManger;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;
import com.renvovan.rainbowchat.webrtc.socket.MyWebSocket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CallMultiActivity extends BaseActivity implements CallSession.CallSessionCallback, View.OnClickListener {
    private static final String TAG = CallMultiActivity.class.getSimpleName();
    /**
     * Intent key for the outgoing flag; read in initData and passed on to the floating service in
     * showFloatingView.
     */
    public static final String EXTRA_MO = "isOutGoing";
    /**
     * Static, so it is reachable without an instance; created in initView, given the shrink button
     * and the room, and set back to null in onDestroy.
     */
    public static FragmentMeeting fragmentMeeting;
    /**
     * Bound to the main looper; every session callback forwarded to the fragment is posted through
     * it, so the fragment handles them on the main thread whichever thread the session calls from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView meetingHangupImageView, incomingHangupImageView, acceptImageView, muteImageView, speakerImageView, switchCameraImageView;
    private ImageView iv_qunliaojiaru, iv_qunliaosuoxiao, iv_xuanzhuan;
    /**
     * Receiver of all forwarded CallSessionCallback events; it is fragmentMeeting once initView
     * has run, and the null checks in each callback skip forwarding before that.
     */
    private CallSession.CallSessionCallback currentFragment;
    private AsyncBitmapLoader asyncLoader = null;
    /**
     * Filled from the "room" and "inviteId" Intent extras in initData; room is also the key into
     * the application's grouprtc and Qlsx maps.
     */
    public String room, inviteId;
    /**
     * true为拨出消息，否则为来电
     */
    private boolean isOutgoing, isCamera;
    /**
     * 发起通话 的 用户名
     */
    private String inviteUserName;
    /**
     * micEnabled and isSpeakerOn mirror the session toggles; sessionReady gates the camera toggle
     * and is set by the join paths and by didChangeState; inFloatingWindow stops onDestroy from
     * clearing call state after a shrink.
     */
    private boolean micEnabled = false, isSpeakerOn = false, sessionReady = false, inFloatingWindow = false;
    private boolean sfkysx = false;

    Chronometer durationTextView;
    private ImageView portraitImageView;
    private TextView nameTextView;
    private TextView descTextView;
    private LinearLayout ll_jietinghou;
    private RelativeLayout rl_jietingqian;
    private String userAvatarFileName;
    private RecyclerView ry_cyth1, ry_cyth2;
    /**
     * Local member list: a Gson copy in initData, but the three toggle handlers reassign it to the
     * live list from grouprtc, so their writes change the shared entries.
     */
    private List<Map<String, Object>> qbmembersList;
    /**
     * Position of the inviter in qbmembersList, found by matching inviteId; it stays 0 when no
     * entry matches.
     */
    private int inviterIndex;
    private TextView tv_mkf, tv_ysq, tv_sxt;

    /**
     * Auto-join flag from the "zdjr" extra; when true, init joins the room at once without showing
     * the accept screen.
     */
    public boolean zdjr = false;

    /**
     * Inviter's member map while an invite is pending; static, and cleared on accept, hang-up,
     * timeout and in onDestroy when not floating.
     */
    public static Map<String, Object> WZJ;

    /**
     * chaoshi counts one-second timer ticks on the incoming screen; blchaoshi turns true once the
     * call is joined or accepted, which stops the timeout from hanging up.
     */
    private int chaoshi = 0;
    private boolean blchaoshi=false;

    /**
     * Builds the Intent without starting it and leaves out "zdjr", so a screen opened this way
     * never auto-joins; addBackStack adds FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static Intent getCallIntent(Context context, String targetId, boolean isOutgoing,
                                       String inviteUserName, String currentId, boolean addBackStack,
                                       ArrayList<Map<String, Object>> rommMembers) {
        Intent voip = new Intent(context, CallMultiActivity.class);
        voip.putExtra(EXTRA_MO, isOutgoing);
        voip.putExtra("inviteUserName", inviteUserName);
        voip.putExtra("inviteId", targetId);
        voip.putExtra("room", currentId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("memberList", rommMembers);
        voip.putExtras(bundle);
        if (addBackStack) {
            voip.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return voip;
    }

    /**
     * Starts the screen directly and, unlike getCallIntent, passes autoJoin as "zdjr"; the
     * Serializable cast works only if the runtime list type is serializable, as ArrayList is, and
     * otherwise throws ClassCastException.
     */
    public static void openActivity(Context context, String currentId, boolean isOutgoing, List<Map<String, Object>> rommMembers, String inviteUserName, String targetId, Boolean autoJoin) {
        Intent voip = new Intent(context, CallMultiActivity.class);
        voip.putExtra("room", currentId);
        voip.putExtra("inviteUserName", inviteUserName);
        voip.putExtra("inviteId", targetId);
        voip.putExtra("zdjr", autoJoin);

        voip.putExtra(EXTRA_MO, isOutgoing);
        Bundle bundle = new Bundle();
        bundle.putSerializable("memberList", (Serializable) rommMembers);
        voip.putExtras(bundle);
        context.startActivity(voip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // A stored service intent means the floating call window is showing; the click-close flag
        // is set and that service is stopped before this screen takes over.
        if (MyApplication.getInstances().getIntent() != null) {
            MyApplication.getInstances().setClickClose(true);
            //移除悬浮窗口
            stopService(MyApplication.getInstances().getIntent());
        }
        setStatusBarOrScreenStatus(this);
        // Listens for the "yicaozuortc" action for the life of the screen; each broadcast ends the
        // session through yichaozuo, and the receiver is unregistered in onDestroy.
        IntentFilter yicaozuortc = new IntentFilter("yicaozuortc");
        registerReceiver(broadcastReceiverYicaozuo, yicaozuortc);

        // Keeps the screen on and shows it over the lock screen, so an incoming invite is visible
        // on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        setContentView(R.layout.activity_multi_call);

        asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(MyApplication.getInstances(), 1) + "/");
        ll_jietinghou = findViewById(R.id.ll_jietinghou);
        nameTextView = findViewById(R.id.nameTextView);
        descTextView = findViewById(R.id.descTextView);
        rl_jietingqian = findViewById(R.id.rl_jietingqian);
        portraitImageView = findViewById(R.id.portraitImageView);
        iv_xuanzhuan = findViewById(R.id.iv_xuanzhuan);

        // Order matters: initView creates fragmentMeeting and finds the views that initData and
        // init write into, such as fragmentMeeting.room and the two layouts.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        meetingHangupImageView = findViewById(R.id.meetingHangupImageView);
        incomingHangupImageView = findViewById(R.id.incomingHangupImageView);
        acceptImageView = findViewById(R.id.acceptImageView);

        muteImageView = findViewById(R.id.muteImageView);
        speakerImageView = findViewById(R.id.speakerImageView);
        switchCameraImageView = findViewById(R.id.switchCameraImageView);
        // The camera toggle works only after the session is ready and the shared list for the room
        // is non-empty. It flips ISCamera on the local user's entry, passes "1" to switchToAudio
        // when the camera turns on and "0" when it turns off, and shows the rotate button only
        // while the camera is on.
        ToolKits.fastClickChecked(switchCameraImageView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qbmembersList = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(room);
                if (sessionReady && qbmembersList != null && qbmembersList.size() > 0) {
                    if (isCamera) {
                        iv_xuanzhuan.setVisibility(View.GONE);
                        for (Map<String, Object> qbmembers : qbmembersList) {
                            // Each member map needs a "userId" value, because equals is called on
                            // it directly; a missing one throws NullPointerException.
                            if (qbmembers.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                qbmembers.put("ISCamera", false);
                            }
                        }
                        isCamera = false;
                        switchCameraImageView.setSelected(isCamera);
                        tv_sxt.setText("摄像头已关");
                        gEngineKit.getCurrentSession().switchToAudio("0");
                    } else {
                        iv_xuanzhuan.setVisibility(View.VISIBLE);
                        for (Map<String, Object> qbmembers : qbmembersList) {
                            if (qbmembers.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                qbmembers.put("ISCamera", true);
                            }
                        }
                        isCamera = true;
                        switchCameraImageView.setSelected(isCamera);
                        tv_sxt.setText("摄像头已开");
                        gEngineKit.getCurrentSession().switchToAudio("1");
                    }
                    // Forwards the local user id as if a remote track had arrived, so the fragment
                    // redraws the local tile with the new ISCamera value.
                    didReceiveRemoteVideoTrack(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
                }
            }
        });
        ToolKits.fastClickChecked(muteImageView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // micEnabled means the microphone is open: the button is selected when it is on,
                // and "1" or "0" is sent to the room to match.
                try {
                    if (gEngineKit.getCurrentSession() != null) {
                        if (gEngineKit.getCurrentSession().getState() != CallState.Idle) {
                            // micEnabled flips only when toggleMuteAudio returns true, yet the
                            // selected state and setMicEnabledG below are applied either way, so
                            // they always follow micEnabled.
                            if (gEngineKit.getCurrentSession().toggleMuteAudio(!micEnabled)) {
                                micEnabled = !micEnabled;
                            }
                            muteImageView.setSelected(micEnabled);
                            gEngineKit.getCurrentSession().setMicEnabledG(micEnabled);
                            //打开麦克风
                            if (micEnabled) {
                                if (SocketIoManger.audioRecordDemo != null)
                                    SocketIoManger.audioRecordDemo.getNoiseLevel(CallMultiActivity.this);
                                tv_mkf.setText("麦克风已开");
                                MyWebSocket.sendDeviceMute(room, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(),"1");
                            } else {
                                tv_mkf.setText("麦克风已关");
                                MyWebSocket.sendDeviceMute(room, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(),"0");
                                if (SocketIoManger.audioRecordDemo != null)
                                    SocketIoManger.audioRecordDemo.setGetVoiceRun(true);
                            }
                            // Writes the new mute value into the local user's shared entry; if the
                            // room has no list yet, the loop throws and the catch below logs it
                            // after the earlier steps have already run.
                            qbmembersList = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(room);
                            for (Map<String, Object> qbmembers : qbmembersList) {
                                if (qbmembers.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                    qbmembers.put("mute", micEnabled);
                                }
                            }
                            // Redraws the local tile so the fragment picks up the new "mute"
                            // value.
                            didReceiveRemoteVideoTrack(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        ToolKits.fastClickChecked(speakerImageView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gEngineKit.getCurrentSession() != null) {
                    if (gEngineKit.getCurrentSession().getState() != CallState.Idle) {
                        // Same pattern as the mic: isSpeakerOn flips only on a true result, then
                        // the button, the session copy and the label follow it.
                        if (gEngineKit.getCurrentSession().toggleSpeaker(!isSpeakerOn)) {
                            isSpeakerOn = !isSpeakerOn;
                        }
                        speakerImageView.setSelected(isSpeakerOn);
                        gEngineKit.getCurrentSession().setSpeakerOnG(isSpeakerOn);
                        if (isSpeakerOn) {
                            tv_ysq.setText("扬声器已开");
                        } else {
                            tv_ysq.setText("扬声器已关");
                        }
                    }
                }
            }
        });
        iv_qunliaojiaru = findViewById(R.id.iv_qunliaojiaru);
        iv_qunliaosuoxiao = findViewById(R.id.iv_qunliaosuoxiao);
        // Hidden at first; only the "JR" re-entry path in initData shows it.
        iv_qunliaosuoxiao.setVisibility(View.GONE);
        durationTextView = findViewById(R.id.durationTextView);
        tv_mkf = findViewById(R.id.tv_mkf);
        tv_ysq = findViewById(R.id.tv_ysq);
        tv_sxt = findViewById(R.id.tv_sxt);

        ry_cyth1 = findViewById(R.id.ry_cyth1);
        ry_cyth2 = findViewById(R.id.ry_cyth2);

        // commit() is asynchronous, so the fragment's views are not created yet when initData sets
        // fragmentMeeting.room; only plain fields are written here.
        fragmentMeeting = new FragmentMeeting();
        fragmentMeeting.ivsx = iv_qunliaosuoxiao;
        getSupportFragmentManager().beginTransaction().add(R.id.meeting_container, fragmentMeeting).commit();
        currentFragment = fragmentMeeting;
    }

    private void initListener() {
        meetingHangupImageView.setOnClickListener(this);
        acceptImageView.setOnClickListener(this);
        incomingHangupImageView.setOnClickListener(this);
        iv_qunliaosuoxiao.setOnClickListener(this);
        iv_qunliaojiaru.setOnClickListener(this);
        iv_xuanzhuan.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        room = intent.getStringExtra("room");
        inviteUserName = intent.getStringExtra("inviteUserName");
        inviteId = intent.getStringExtra("inviteId");
        zdjr = intent.getBooleanExtra("zdjr", false);

        Bundle bundle = intent.getExtras();
        // A "JR" extra marks re-entry from the floating window. The running room's list is
        // deep-copied by a Gson JSON round trip, so this copy shares no maps with grouprtc;
        // numbers in the copy come back as Double.
        if (getIntent().getStringExtra("JR") != null) {
            List<Map<String, Object>> members = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(room);
            String json = new Gson().toJson(members);
            qbmembersList = new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            for (int i = 0; i < qbmembersList.size(); i++) {
                if (qbmembersList.get(i).get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                    // Restores the camera UI if the local user's entry says the camera was on
                    // before the shrink.
                    if (qbmembersList.get(i).get("ISCamera") != null) {
                        if ((Boolean) qbmembersList.get(i).get("ISCamera")) {
                            iv_xuanzhuan.setVisibility(View.VISIBLE);
                            switchCameraImageView.setSelected(true);
                        }
                    }
                }
            }
            // The floating service is stopped and the shrink button shown; sessionReady is set at
            // once because the session is already running.
            stopService(new Intent(this, FloatingVoipQLService.class));
            iv_qunliaosuoxiao.setVisibility(View.VISIBLE);
            sessionReady = true;
        } else {
            // Fresh entry: the list comes from the "memberList" extra; if that extra is absent,
            // Gson turns null into "null" and back, so qbmembersList becomes null.
            ArrayList<Map<String, Object>> members = (ArrayList<Map<String, Object>>) bundle.getSerializable("memberList");
            String json = new Gson().toJson(members);
            qbmembersList = new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
        }
        // Stored only when the room has no entry yet, as a new ArrayList, so removing the inviter
        // from qbmembersList later leaves the stored list whole; the maps inside are still shared.
        if (MyApplication.getInstances().getGrouprtc().get(room) == null) {
            MyApplication.getInstances().getGrouprtc().put(room, qbmembersList != null ? new ArrayList<>(qbmembersList) : null);
        }

        fragmentMeeting.room = room;
        isOutgoing = intent.getBooleanExtra(EXTRA_MO, false);

        // 获取引擎（一个App一个引擎）
        try {
            // Instance() throws NotInitializedException when the engine has not been set up; the
            // screen then closes and init never runs.
            gEngineKit = SkyEngineKit.Instance();
        } catch (NotInitializedException e) {
            finish();
            return;
        }

        init(room, isOutgoing);
    }

    private void init(String room, boolean isOutgoing) {

        // Registers a new VoipEvent with the engine before any start, create or join call below.
        SkyEngineKit.init(new VoipEvent());

        if (zdjr) {
            blchaoshi=true;
            // The auto-join steps run only when startInCall returns true; if it returns false,
            // this branch sets no callback and changes no views.
            if (SkyEngineKit.Instance().startInCall(MyApplication.getInstances(), room, inviteId, false, true)) {
                CallSession session = gEngineKit.getCurrentSession();
                if (session == null) {
                    finish();
                } else {
                    //这里回调给MeetingFragment
                    session.setSessionCallback(this);
                }

                // Marks the room as not floating; the shrink button sets the same key to true.
                MyApplication.getInstances().getQlsx().put(room, false);

                // Uses the stored invitee ids when present; otherwise it builds them from the
                // shared list, leaving out the local user, e.g. members [A, B, me] give [A, B].
                if (MyApplication.getInstances().getYqrid() != null && MyApplication.getInstances().getYqrid().size() > 0) {
                    gEngineKit.getCurrentSession().iEngine.joinRoomQL(MyApplication.getInstances().getYqrid());
                } else {
                    List<Map<String, Object>> zfmembers = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(room);
                    if (zfmembers != null) {
                        List<String> memberid = new ArrayList<>();
                        for (Map<String, Object> member : zfmembers) {
                            if (!member.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                memberid.add((String) member.get("userId"));
                            }
                        }
                        MyApplication.getInstances().setYqrid(memberid);
                    }
                    gEngineKit.getCurrentSession().iEngine.joinRoomQL(MyApplication.getInstances().getYqrid());
                }

                // The pre-answer layout is swapped for the in-call one, the chronometer starts and
                // the engine joins the room.
                sessionReady = true;

                ll_jietinghou.setVisibility(View.VISIBLE);
                rl_jietingqian.setVisibility(View.GONE);
                startRefreshTime();
                gEngineKit.joinRoom(this, room, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), true);
            }
        } else {
            // The re-entry path marks the fragment as leave and reattaches the local preview with
            // didCreateLocalVideoTrack. It also reads mic and speaker state back from the session,
            // so the next toggle starts from the live values rather than the field defaults.
            if (getIntent().getStringExtra("JR") != null) {
                if (fragmentMeeting != null)
                    fragmentMeeting.leave = true;

                blchaoshi=true;
                ll_jietinghou.setVisibility(View.VISIBLE);
                rl_jietingqian.setVisibility(View.GONE);
                startRefreshTime();
                didCreateLocalVideoTrack();
                CallSession session = gEngineKit.getCurrentSession();
                if (session != null) {
                    micEnabled = session.isMicEnabledG();
                    isSpeakerOn = session.isSpeakerOnG();
                    speakerImageView.setSelected(isSpeakerOn);
                    muteImageView.setSelected(micEnabled);
                }
            } else {
                // Outgoing: creates and joins the room with the whole member list, showing the
                // in-call layout at once.
                if (isOutgoing) {
                    blchaoshi=true;
                    ll_jietinghou.setVisibility(View.VISIBLE);
                    rl_jietingqian.setVisibility(View.GONE);
                    // 发起一个多人音视频通话
                    gEngineKit.createAndJoinRoom(this, room, qbmembersList);
                } else {//收到通话邀请
                    setTimerTask();
                    ll_jietinghou.setVisibility(View.GONE);
                    rl_jietingqian.setVisibility(View.VISIBLE);
                    FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(inviteId);
                    if (friendInfo != null) {
                        if (friendInfo.getUserFriendAlias() != null && friendInfo.getUserFriendAlias().length() > 0) {
                            nameTextView.setText(friendInfo.getUserFriendAlias());
                        } else {
                            nameTextView.setText(friendInfo.getUserNickname());
                        }
                    } else {
                        nameTextView.setText(inviteUserName);
                    }
                    // Counts the other members besides the inviter; a list of 4 that includes the
                    // inviter shows 3.
                    int dd = qbmembersList.size() - 1;
                    descTextView.setText(getString(R.string.also) + dd + getString(R.string.participate_in_the_call));

                    // The loop keeps the last match; with no match, index 0 stays and the first
                    // member is treated as the inviter.
                    inviterIndex = 0;
                    for (int i = 0; i < qbmembersList.size(); i++) {
                        if (qbmembersList.get(i).get("userId").equals(inviteId)) {
                            inviterIndex = i;
                            userAvatarFileName = (String) qbmembersList.get(i).get("userAvatarFileName");
                        }
                    }
                    // Holds the inviter's map in WZJ and removes it from the local list, so only
                    // the remaining members appear as avatars.
                    WZJ = qbmembersList.get(inviterIndex);
                    qbmembersList.remove(inviterIndex);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    ry_cyth1.setLayoutManager(linearLayoutManager);

                    LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
                    linearLayoutManager1.setOrientation(RecyclerView.HORIZONTAL);
                    ry_cyth2.setLayoutManager(linearLayoutManager1);

                    // More than 5 members are split across two rows: 8 members give 5 in ry_cyth1
                    // and 3 in ry_cyth2. The subList views are copied into new lists first; with 5
                    // or fewer, the list itself goes to ry_cyth1.
                    if (qbmembersList.size() > 5) {
                        List<Map<String, Object>> collect1 = qbmembersList.subList(0, 5);
                        ArrayList<Map<String, Object>> mubb1 = new ArrayList<>();
                        mubb1.addAll(collect1);
                        ry_cyth1.setAdapter(new CanYuRenYuanAdapter(this, new CanYuRenYuanAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                            }
                        }, mubb1));

                        List<Map<String, Object>> collect2 = qbmembersList.subList(5, qbmembersList.size());
                        ArrayList<Map<String, Object>> mubb2 = new ArrayList<>();
                        mubb2.addAll(collect2);
                        ry_cyth2.setAdapter(new CanYuRenYuanAdapter(this, new CanYuRenYuanAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                            }
                        }, mubb2));
                    } else {
                        ry_cyth1.setAdapter(new CanYuRenYuanAdapter(this, new CanYuRenYuanAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                            }
                        }, qbmembersList));
                    }

                    // The avatar URL is loaded with an authorization header; the default icon is
                    // used as placeholder and on error, corners are rounded with radius 9 px, and
                    // an empty file name skips the load.
                    if (!CommonUtils.isStringEmpty(userAvatarFileName, true)) {

                        String imageUrl = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), inviteId, userAvatarFileName);
                        GlideUrl url = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                                .addHeader("authorization", MyApplication.AVATAR_TOKEN)
                                .build()
                        );

                        Glide.with(MyApplication.getInstances())
                                .load(url)
                                .error(R.drawable.gerenicon)
                                .placeholder(R.drawable.gerenicon)
                                .transform(new RoundedCorners(9))
                                .into(portraitImageView);
                    } else {
                        portraitImageView.setImageResource(R.drawable.gerenicon);
                    }

                }
            }
            // Every non-auto path attaches this screen as the session callback and caps the room
            // at 9, the same limit the invite button checks.
            CallSession session = gEngineKit.getCurrentSession();
            if (session == null) {
                finish();
            } else {
                session.setSessionCallback(this);
                session.setmRoomSize(9);
            }
            MyApplication.getInstances().getQlsx().put(room, false);

        }
    }

    public SkyEngineKit getEngineKit() {
        return gEngineKit;
    }

    // 添加此行代码 不管切换到前台还是后台 状态栏和导航栏都能完全隐藏 全屏体验
    private static int getSystemUiVisibility() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return flags;
    }


    @Override
    public void didCallEndWithReason(EnumType.CallEndReason reason) {
        // Closes the screen whatever the reason is.
        this.finish();
    }

    @Override
    public void didChangeState(EnumType.CallState callState) {
        // Any state change counts as the session being ready, which enables the camera toggle.
        sessionReady = true;
        if (currentFragment != null) {
            handler.post(() -> currentFragment.didChangeState(callState));
        }
    }

    @Override
    public void didChangeMode(boolean isAudioOnly) {
        if (currentFragment != null) {
            handler.post(() -> currentFragment.didChangeMode(isAudioOnly));
        }
    }

    @Override
    public void didCreateLocalVideoTrack() {
        if (currentFragment != null) {
            handler.post(() -> currentFragment.didCreateLocalVideoTrack());
        }
    }

    @Override
    public void didReceiveRemoteVideoTrack(String userId) {
        if (currentFragment != null) {
            handler.post(() -> currentFragment.didReceiveRemoteVideoTrack(userId));
        }
    }

    @Override
    public void didUserLeave(String userId) {
        if (currentFragment != null) {
            handler.post(() -> currentFragment.didUserLeave(userId));
        }
    }

    @Override
    public void didConnected(String userId) {
        // Only the first connection starts the chronometer; the flag is cleared so later
        // participants connecting do not reset it.
        if (didConnected) {
            didConnected = false;
            startRefreshTime();
        }
        if (currentFragment != null) {
            handler.post(() -> currentFragment.didConnected(userId));
        }
    }

    @Override
    public void didDisconnected(String userId) {

    }

    @Override
    public void didFiled(String s) {
        Log.e(TAG,"didFiled" + s);
    }

    @Override
    public void didClose(String s) {
        Log.e(TAG,"didClose" + s);
    }

    @Override
    public void didError(String s) {

    }

    /**
     * True until the first didConnected call, then false for the rest of this screen.
     */
    Boolean didConnected=true;
    private SkyEngineKit gEngineKit;

    /**
     * One-shot guards, never set back to true, so a second tap on accept or hang-up in the same
     * screen does nothing.
     */
    private boolean acceptEnabled = true;
    private boolean hangupEnabled = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meetingHangupImageView:
            case R.id.incomingHangupImageView:
                if (hangupEnabled) {
                    hangupEnabled = false;
                    // The leave notice uses the session's room id, so a current session is
                    // required here; handleHangup then closes the screen.
                    MyWebSocket.sendYICAOZUO(gEngineKit.getCurrentSession().getRoomId(), MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), true);
                    handleHangup();
                    WZJ = null;
                }
                break;
            case R.id.acceptImageView:
                if (acceptEnabled) {
                    // When the shared list has more than one member but lacks the local user, an
                    // entry with the local id, avatar and nickname (as groupAlias) is added so the
                    // fragment can draw this participant.
                    List<Map<String, Object>> zfmembers = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(room);
                    if (zfmembers != null && zfmembers.size() > 1) {
                        boolean zf = false;
                        for (Map<String, Object> member : zfmembers) {
                            if (member.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                zf = true;
                            }
                        }
                        if (zf == false) {
                            RosterElementEntity1 myInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                            Map<String, Object> compereInfo = new HashMap<>();
                            compereInfo.put("userId", myInfo.getId());
                            compereInfo.put("userAvatarFileName", myInfo.getUserFaceUrl());
                            compereInfo.put("groupAlias", myInfo.getUserNickname());
                            zfmembers.add(compereInfo);
                        }
                    }

                    acceptEnabled = false;
                    // blchaoshi is set before joining so the still-running timer will not hang up
                    // the accepted call.
                    blchaoshi=true;
                    gEngineKit.getCurrentSession().iEngine.joinRoomQL(MyApplication.getInstances().getYqrid());

                    sessionReady = true;
                    ll_jietinghou.setVisibility(View.VISIBLE);
                    rl_jietingqian.setVisibility(View.GONE);
                    // The state is set to Incoming before joinRoom, which the engine then moves
                    // forward as the join goes on.
                    gEngineKit.getCurrentSession().setCallState(CallState.Incoming);
                    gEngineKit.joinRoom(this, room, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), true);

                    WZJ = null;
                    MyWebSocket.sendYICAOZUO(room, MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), true);
                }
                break;
            case R.id.iv_xuanzhuan:
                gEngineKit.getCurrentSession().switchCamera();
                break;
            case R.id.iv_qunliaojiaru:
                List<Map<String, Object>> members = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(room);
                boolean selecting = true;
                // Allows invites only below 9 members, e.g. 8 opens the member picker with request
                // code 1007 and 9 shows a toast; a missing list also shows the toast.
                if (members != null && members.size() < 9) {
                    startActivityForResult(IntentFactory.createGroupMemberActivityIntent(this, 1, MyApplication.getInstances().getGroupId(), true, true, selecting, false), 1007);
                } else {
                    Toast.makeText(this, getString(R.string.rtc_content1), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_qunliaosuoxiao:
                // If overlay permission is missing, nothing changes and the activity stays open.
                // Otherwise the call drops to audio-only and the flags are set before
                // showFloatingView.
                if (!checkOverlayPermission()) {
                    break;
                }
                gEngineKit.getCurrentSession().setIsAudioOnly(true);
                inFloatingWindow = true;
                MyApplication.getInstances().getQlsx().put(room, true);
                showFloatingView();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the permission again, then builds the service intent with the room, inviter and
     * outgoing flag. The intent is stored in the application so the next onCreate can stop the
     * service, the service is started, and the screen closes; inFloatingWindow is set beforehand
     * so onDestroy keeps the call state.
     */
    public void showFloatingView() {
        if (!checkOverlayPermission()) {
            return;
        }
        Intent intent = new Intent(this, FloatingVoipQLService.class);
        intent.putExtra("room", room);
        intent.putExtra("inviteUserName", inviteUserName);
        intent.putExtra("inviteId", inviteId);
        intent.putExtra(EXTRA_MO, isOutgoing);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        MyApplication.getInstances().setIntent(intent);
        startService(intent);
        finish();
    }

    private boolean checkOverlayPermission() {
        // On Android M and later, the permission is requested through setDrawOverlays, then
        // checked; when it is denied, a toast is shown, the settings screen opens and false is
        // returned. Older versions always return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SettingsCompat.setDrawOverlays(this, true);
            if (!SettingsCompat.canDrawOverlays(this)) {
                Toast.makeText(this,  "需要悬浮窗权限", Toast.LENGTH_LONG).show();
                SettingsCompat.manageDrawOverlays(this);
                return false;
            }
        }
        return true;
    }

    /**
     * Ends the local side of the call and closes the screen. A callee, or a caller already past
     * Outgoing, sends a leave notice and releases with GroupLeave. A caller still ringing only
     * stops the ring and sends a cancel with the target cleared, without release. Any exception is
     * swallowed, and the steps after the throwing one, finish() included, are skipped.
     */
    private void handleHangup() {
        Log.d(TAG, "endCall");
        try {
            CallSession session = gEngineKit.getCurrentSession();
            if (session != null) {
                session.toggleMuteAudio(false);
                if (session.isComing()) {
                    if (session.getState() == CallState.Incoming) {
                        session.shouldStopRing();
                        MyWebSocket.sendLeaveGroup(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), room, "0");
                        session.release(EnumType.CallEndReason.GroupLeave);
                    } else {
                        MyWebSocket.sendLeaveGroup(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), room, "0");
                        session.release(EnumType.CallEndReason.GroupLeave);
                    }
                } else {
                    if (session.getState() == CallState.Outgoing) {
                        session.shouldStopRing();
                        //多人不需要添加mTargetId参数
                        session.mTargetId = null;
                        session.sendCancel(room);
                    } else {
                        MyWebSocket.sendLeaveGroup(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), room, "0");
                        session.release(EnumType.CallEndReason.GroupLeave);
                    }
                }
                session.setCallState(CallState.Idle);
            }
            // Clears the room id in both the application and the session, so later code sees no
            // active room.
            MyApplication.getInstances().setRoomId("");
            if (SkyEngineKit.Instance().getCurrentSession() != null) {
                SkyEngineKit.Instance().getCurrentSession().setRoom("");
                SkyEngineKit.Instance().getCurrentSession().setCallState(CallState.Idle);
            }
            if (SocketIoManger.audioRecordDemo != null)
                SocketIoManger.audioRecordDemo.setGetVoiceRun(false);
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * Broadcast-driven end: it stops the ring, releases and idles the session, but, unlike
     * handleHangup, sends no leave notice before finishing.
     */
    private void yichaozuo() {
        Log.d(TAG, "endCall");
        CallSession session = SkyEngineKit.Instance().getCurrentSession();
        if (session != null) {
            session.shouldStopRing();
            session.release(EnumType.CallEndReason.GroupLeave);
            session.setCallState(CallState.Idle);
        }
        finish();
    }

    /**
     * Posted with runOnUiThread so the chronometer is touched on the UI thread whatever thread
     * calls it.
     */
    public void startRefreshTime() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                CallSession session = SkyEngineKit.Instance().getCurrentSession();
                if (session == null) return;
                if (durationTextView != null) {
                    durationTextView.setVisibility(View.VISIBLE);
                    // The chronometer base is elapsedRealtime minus the time already spent in the
                    // call: a call that started 30 s ago at elapsedRealtime 500000 gives base
                    // 470000 and shows 00:30. A start time of 0 makes the value negative, so the
                    // guard below returns without starting.
                    long time = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - session.getStartTime());
                    if (time < 0 || time >= System.currentTimeMillis() - 10000) return;

                    durationTextView.setBase(time);
                    durationTextView.start();
                }
            }
        });
    }

    BroadcastReceiver broadcastReceiverYicaozuo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            yichaozuo();
        }
    };

    private Timer mTimer;

    /**
     * Created as a field on the main thread, so it runs there. Each what==1 message is one tick;
     * after more than 90 ticks (about 91 s) an invite that has not been joined is hung up. The
     * timer stops at that point whether or not the call was joined.
     */
    private Handler doActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    chaoshi++;
                    if (chaoshi > 90) {
                        if (blchaoshi==false){
                            WZJ=null;
                            SkyEngineKit.Instance().getCurrentSession().toggleMuteAudio(false);
                            handleHangup();
                        }
                        stopTimer();
                    }
            }
        }
    };

    /**
     * Resets the tick count as well, so a later setTimerTask starts a full new countdown.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        chaoshi = 0;
    }

    /**
     * Schedules only when no timer exists, with the first tick after 1 s and then every second;
     * the TimerTask runs on the Timer thread, so it only posts a message to doActionHandler.
     */
    private void setTimerTask() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    doActionHandler.sendMessage(msg);
                }
            }, 1000, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // When the call moved to the floating window, the shared call state is kept; otherwise the
        // group flags, room ids and session state are reset here.
        if (!inFloatingWindow) {
            WZJ = null;
            if (durationTextView != null) {
                durationTextView.stop();
            }
            MyApplication.getInstances().setGroupchat(false);
            MyApplication.getInstances().setGroupCreat(false);
            MyApplication.getInstances().setRoomId("");
            MyApplication.getInstances().setAllGroupMember("");
            if (SkyEngineKit.Instance().getCurrentSession() != null) {
                SkyEngineKit.Instance().getCurrentSession().setRoom("");
                SkyEngineKit.Instance().getCurrentSession().setCallState(CallState.Idle);
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Cleared on every destroy so the static field no longer points to this screen's fragment.
        fragmentMeeting = null;
        // unregisterReceiver can throw for a receiver that is not registered; the catch logs it so
        // super.onDestroy still runs.
        try {
            if (broadcastReceiverYicaozuo != null) {
                unregisterReceiver(broadcastReceiverYicaozuo);
            }
            broadcastReceiverYicaozuo = null;
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
        super.onDestroy();
    }

    /**
     * 沉浸式状态栏
     *
     * @param activity
     */
    public void setStatusBarOrScreenStatus(Activity activity) {
        Window window = activity.getWindow();
        // 隐藏状态栏和导航栏
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON //保持屏幕常亮的属性
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN //全屏的属性
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON //点亮屏幕的属性
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED //保持在锁屏之上的属性
                // 几个属性的官方注释如下:
                // Keep the screen from sleeping. You should only use this when
                // the user is actively engaged with your activity and will be interacting with it shortly.
                // Automatically turn on the screen when shown.
                // Specifies that a window may ignore the keyguard.
        );
        window.getDecorView().setSystemUiVisibility(getSystemUiVisibility());

        // On Android P and later, content may draw into the short-edge display cutout, so the
        // full-screen call layout fills the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 21表示5.0
            //状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 19表示4.4
            //状态栏半透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Menu are consumed, so the screen can be left only through hang-up, accept,
        // shrink or a session end.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
