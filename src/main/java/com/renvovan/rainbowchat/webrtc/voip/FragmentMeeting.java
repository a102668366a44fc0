/*
 * Shows a group video call as a grid of up to nine tiles, each filled from a member map in the
 * application's group RTC store under the key room. The session callbacks that do work reread the
 * room's list, and when it is missing or has one or fewer entries they release the session and
 * finish the host activity. If the count differs from the snapshot dqmembersList, every container
 * is hidden and the grid is rebuilt from index 0 by count; otherwise only the calling user's tile
 * is rebound. bindParticipant fills a tile and writes "open" into the shared map once a video
 * renderer is attached, so later binds skip it. onAttach must set activity before onCreateView,
 * because init reads the engine kit through it.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType.CallEndReason;
import com.dalsanor.skywebrtc.EnumType.CallState;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.widget.alert.AlertDialog;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.webrtc.socket.MyWebSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.webrtc.SurfaceViewRenderer;

/**
 * The session drives the layout through CallSessionCallback. Only didCreateLocalVideoTrack,
 * didReceiveRemoteVideoTrack, didUserLeave and didConnected change the grid; the other callbacks
 * are empty or only log.
 */
public class FragmentMeeting extends Fragment implements CallSession.CallSessionCallback, View.OnClickListener {



    /**
     * Used as the log tag in each catch block and in the peer callbacks that only log.
     */
    private static final String TAG = FragmentMeeting.class.getSimpleName();
    /**
     * Set by init() from the host activity. Its current session is released on teardown and
     * supplies the local renderer in bindParticipant.
     */
    private SkyEngineKit gEngineKit;
    private MultiVideoChatLayout ry_cyth1;
    /**
     * Cast in onAttach, so a host of any other type throws ClassCastException there. It is
     * finished on teardown, runs renderer attachment on the UI thread, and its zdjr flag is read
     * in bindParticipant.
     */
    private CallMultiActivity activity;
    private CommLayoutAdapter commLayoutAdapter = null;
    /**
     * Each layout callback reassigns this to the list held in the store for room, so its maps are
     * the store's own. The "open", "connect" and "chaoshi" values written into them stay visible
     * to any later reader of that list.
     */
    public List<Map<String, Object>> membersList = new ArrayList<Map<String, Object>>();
    /**
     * Snapshot of the member list taken at the last full layout. Comparing its size with
     * membersList tells a changed count, which needs a rebuild, from a same-size list, which
     * only rebinds one tile.
     */
    public List<Map<String, Object>> dqmembersList = new ArrayList<Map<String, Object>>();
    /**
     * ll_2 is shown for every supported count; ll_3 only for five members or more.
     */
    private LinearLayout ll_2, ll_3;
    /**
     * Tile containers, numbered in grid order. rl_3z and rl_3y are made visible only in the
     * three-member layout.
     */
    private RelativeLayout rl_1, rl_2, rl_3, rl_4, rl_5, rl_6, rl_7, rl_8, rl_9, rl_3z, rl_3y;
    /**
     * Avatar image of tile n, passed to bindParticipant as kuang and hidden while the member's
     * camera video is shown.
     */
    private ImageView iv_1, iv_2, iv_3, iv_4, iv_5, iv_6, iv_7, iv_8, iv_9;
    /**
     * Status icon of tile n, passed as ivo; it shows the microphone-off or speaking drawable, or
     * is hidden.
     */
    private ImageView ivx_1, ivx_2, ivx_3, ivx_4, ivx_5, ivx_6, ivx_7, ivx_8, ivx_9;
    /**
     * Video container of tile n, passed as canyurenyuanshiping; a session renderer is added to it
     * as its only child.
     */
    private FrameLayout fl_1, fl_2, fl_3, fl_4, fl_5, fl_6, fl_7, fl_8, fl_9;
    /**
     * Spinner of tile n, visible only for a remote member whose map has no "connect" entry.
     */
    private SpinKitView sp1,sp2,sp3,sp4,sp5,sp6,sp7,sp8,sp9;

    /**
     * Overlay of tile n, shown and hidden together with the spinner.
     */
    private View v_1,v_2,v_3,v_4,v_5,v_6,v_7,v_8,v_9;

    /**
     * Public and possibly null; didConnected makes it visible only when it has been set.
     */
    public ImageView ivsx;

    /**
     * Key for every member lookup in the group RTC store. A lookup that returns null ends the call
     * in both layout callbacks.
     */
    public String room;

    /**
     * Cancelled and cleared in onDestroy, so a timer stored here stops with the fragment.
     */
    private Timer mTimer;

    private int chaoshi=0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Retaining the instance across configuration changes keeps membersList, dqmembersList,
        // room and leave. onCreateView still runs again, and initView rebinds the view fields.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so activity is already set when init() asks it for
        // the engine kit.
        activity = (CallMultiActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before init(). Both must finish before any session callback reaches the
        // grid, or the view fields are still null.
        View view = inflater.inflate(R.layout.fragment_meeting, container, false);
        initView(view);
        init();
        return view;
    }

    /**
     * Binds the nine tiles' views by shared suffix n: rl_n, iv_n, ivx_n, fl_n, v_n and spin_n.
     * Every bindParticipant call must pass the views of one suffix, or a tile mixes pieces of two
     * slots.
     */
    private void initView(View view) {
        ry_cyth1 = view.findViewById(R.id.ry_cyth1);
        ll_2 = view.findViewById(R.id.ll_2);
        ll_3 = view.findViewById(R.id.ll_3);

        rl_1 = view.findViewById(R.id.rl_1);
        rl_2 = view.findViewById(R.id.rl_2);
        rl_3 = view.findViewById(R.id.rl_3);
        rl_4 = view.findViewById(R.id.rl_4);
        rl_5 = view.findViewById(R.id.rl_5);
        rl_6 = view.findViewById(R.id.rl_6);
        rl_7 = view.findViewById(R.id.rl_7);
        rl_8 = view.findViewById(R.id.rl_8);
        rl_9 = view.findViewById(R.id.rl_9);

        rl_3z = view.findViewById(R.id.rl_3z);
        rl_3y = view.findViewById(R.id.rl_3y);

        iv_1 = view.findViewById(R.id.iv_1);
        iv_2 = view.findViewById(R.id.iv_2);
        iv_3 = view.findViewById(R.id.iv_3);
        iv_4 = view.findViewById(R.id.iv_4);
        iv_5 = view.findViewById(R.id.iv_5);
        iv_6 = view.findViewById(R.id.iv_6);
        iv_7 = view.findViewById(R.id.iv_7);
        iv_8 = view.findViewById(R.id.iv_8);
        iv_9 = view.findViewById(R.id.iv_9);


        ivx_1 = view.findViewById(R.id.ivx_1);
        ivx_2 = view.findViewById(R.id.ivx_2);
        ivx_3 = view.findViewById(R.id.ivx_3);
        ivx_4 = view.findViewById(R.id.ivx_4);
        ivx_5 = view.findViewById(R.id.ivx_5);
        ivx_6 = view.findViewById(R.id.ivx_6);
        ivx_7 = view.findViewById(R.id.ivx_7);
        ivx_8 = view.findViewById(R.id.ivx_8);
        ivx_9 = view.findViewById(R.id.ivx_9);




        fl_1 = view.findViewById(R.id.fl_1);
        fl_2 = view.findViewById(R.id.fl_2);
        fl_3 = view.findViewById(R.id.fl_3);
        fl_4 = view.findViewById(R.id.fl_4);
        fl_5 = view.findViewById(R.id.fl_5);
        fl_6 = view.findViewById(R.id.fl_6);
        fl_7 = view.findViewById(R.id.fl_7);
        fl_8 = view.findViewById(R.id.fl_8);
        fl_9 = view.findViewById(R.id.fl_9);


        v_1 = view.findViewById(R.id.v_1);
        v_2 = view.findViewById(R.id.v_2);
        v_3 = view.findViewById(R.id.v_3);
        v_4 = view.findViewById(R.id.v_4);
        v_5 = view.findViewById(R.id.v_5);
        v_6 = view.findViewById(R.id.v_6);
        v_7 = view.findViewById(R.id.v_7);
        v_8 = view.findViewById(R.id.v_8);
        v_9 = view.findViewById(R.id.v_9);


        sp1 = view.findViewById(R.id.spin_1);
        sp2 = view.findViewById(R.id.spin_2);
        sp3 = view.findViewById(R.id.spin_3);
        sp3 = view.findViewById(R.id.spin_3);
        sp4 = view.findViewById(R.id.spin_4);
        sp5 = view.findViewById(R.id.spin_5);
        sp6 = view.findViewById(R.id.spin_6);
        sp7 = view.findViewById(R.id.spin_7);
        sp8 = view.findViewById(R.id.spin_8);
        sp9 = view.findViewById(R.id.spin_9);

    }

    /**
     * Both layout callbacks reset this to false in their finally blocks, so a true value lasts for
     * at most one layout pass. While true, bindParticipant reattaches renderers of members already
     * marked "open".
     */
    public boolean leave=false;

    /**
     * Needs activity from onAttach; gEngineKit stays null until this runs.
     */
    private void init() {
        gEngineKit = activity.getEngineKit();
    }

    /**
     * Call end, state change and mode change do not alter the grid here.
     */
    @Override
    public void didCallEndWithReason(CallEndReason reason) {
    }

    @Override
    public void didChangeState(CallState state) {

    }

    @Override
    public void didChangeMode(boolean mode) {

    }

    /**
     * Builds the first full layout once the local track exists and records the member count that
     * later refreshes compare against.
     */
    @Override
    public void didCreateLocalVideoTrack() {
        try{
            // Unchecked cast of the stored value. A value of another type fails with
            // ClassCastException at the first use, which the catch below logs.
            membersList=  (List<Map<String,Object>>) MyApplication.getInstances().getGrouprtc().get(room);
            // No list for room ends the call: group chat is cleared, the session is released with
            // GroupLeave and its ring stopped, then the activity finishes unless it is already
            // finishing or destroyed. A null current session throws before finish() and only gets
            // logged.
            if(membersList==null){
                MyApplication.getInstances().setGroupchat(false);
                CallSession currentSession = gEngineKit.getCurrentSession();
                currentSession.release(CallEndReason.GroupLeave);
                currentSession.shouldStopRing();
                if(activity!=null){
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.finish();
                    }
                }
                return;
            }
            // A list of zero or one entries takes the same teardown. For example, a size of 1
            // releases the session and returns without touching any view.
            if(membersList.size()<=1){
                MyApplication.getInstances().setGroupchat(false);
                CallSession currentSession = gEngineKit.getCurrentSession();
                currentSession.release(CallEndReason.GroupLeave);
                currentSession.shouldStopRing();
                if(activity!=null){
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.finish();
                    }
                }
                return;
            }
            // A fresh list holding the same map objects. Its size at this moment is what
            // didReceiveRemoteVideoTrack compares against, and later changes to the stored list do
            // not change it.
            dqmembersList=new ArrayList<>();
            dqmembersList.addAll(membersList);
            //初始化界面
            rl_3z.setVisibility(View.GONE);
            // Every container goes GONE first, so tiles from an earlier larger layout do not stay
            // on screen. Each branch below then reveals only what its count needs.
            rl_3y.setVisibility(View.GONE);
            ll_2.setVisibility(View.GONE);
            ll_3.setVisibility(View.GONE);
            rl_1.setVisibility(View.GONE);
            rl_2.setVisibility(View.GONE);
            rl_3.setVisibility(View.GONE);
            rl_4.setVisibility(View.GONE);
            rl_5.setVisibility(View.GONE);
            rl_6.setVisibility(View.GONE);
            rl_7.setVisibility(View.GONE);
            rl_8.setVisibility(View.GONE);
            rl_9.setVisibility(View.GONE);
            // The weight is reset in place because a previous three-member layout left it at 2.
            // The other layouts then share the row evenly.
            LinearLayout.LayoutParams params=  (LinearLayout.LayoutParams) rl_4.getLayoutParams();
            params.weight=1;


            /*对局部人，画面展示，和已经画面展示过的*/
            if (membersList.size() == 2) {
                // Two members fill rl_1 and rl_2 in ll_2; the second row stays hidden.
                ll_2.setVisibility(View.VISIBLE);
                rl_1.setVisibility(View.VISIBLE);
                rl_2.setVisibility(View.VISIBLE);
                bindParticipant(membersList.get(0), fl_1, iv_1,sp1, v_1,ivx_1);
                bindParticipant(membersList.get(1), fl_2, iv_2,sp2, v_2,ivx_2);
            } else if (membersList.size() == 3) {
                // Three members: indexes 0 and 1 go to tiles 1 and 2, and index 2 goes to tile 4,
                // not tile 3. The switch in didReceiveRemoteVideoTrack relies on this placement.
                ll_2.setVisibility(View.VISIBLE);
                rl_1.setVisibility(View.VISIBLE);
                rl_2.setVisibility(View.VISIBLE);
                rl_4.setVisibility(View.VISIBLE);
                rl_3z.setVisibility(View.VISIBLE);
                rl_3y.setVisibility(View.VISIBLE);
                // Here the params are reapplied with setLayoutParams, giving rl_4 weight 2 beside
                // rl_3z and rl_3y.
                LinearLayout.LayoutParams pp=  (LinearLayout.LayoutParams) rl_4.getLayoutParams();
                pp.weight=2;
                rl_4.setLayoutParams(pp);
                bindParticipant(membersList.get(0), fl_1, iv_1,sp1, v_1,ivx_1);
                bindParticipant(membersList.get(1), fl_2, iv_2,sp2, v_2,ivx_2);
                bindParticipant(membersList.get(2), fl_4, iv_4, sp4,v_4,ivx_4);
            } else if (membersList.size() == 4) {
                // Four members use tiles 1, 2, 4 and 5, so index 3 sits in tile 5; ll_3 stays
                // hidden.
                ll_2.setVisibility(View.VISIBLE);
                rl_1.setVisibility(View.VISIBLE);
                rl_2.setVisibility(View.VISIBLE);
                rl_4.setVisibility(View.VISIBLE);
                rl_5.setVisibility(View.VISIBLE);
                bindParticipant(membersList.get(0), fl_1, iv_1,sp1, v_1,ivx_1);
                bindParticipant(membersList.get(1), fl_2, iv_2,sp2, v_2,ivx_2);
                bindParticipant(membersList.get(2), fl_4, iv_4, sp4,v_4,ivx_4);
                bindParticipant(membersList.get(3), fl_5,  iv_5,sp5,v_5,ivx_5);
            } else if (membersList.size() == 5) {
                // From five members up, tiles 1 to n follow list order, and ll_3 joins ll_2.
                ll_2.setVisibility(View.VISIBLE);
                ll_3.setVisibility(View.VISIBLE);
                rl_1.setVisibility(View.VISIBLE);
                rl_2.setVisibility(View.VISIBLE);
                rl_3.setVisibility(View.VISIBLE);
                rl_4.setVisibility(View.VISIBLE);
                rl_5.setVisibility(View.VISIBLE);
                // Unused tiles are INVISIBLE rather than GONE, so they keep their space and
                // occupied tiles stay the same size. For 5 members, tiles 6 to 9 keep empty space.
                rl_6.setVisibility(View.INVISIBLE);
                rl_7.setVisibility(View.INVISIBLE);
                rl_8.setVisibility(View.INVISIBLE);
                rl_9.setVisibility(View.INVISIBLE);
                bindParticipant(membersList.get(0), fl_1,  iv_1,sp1,v_1,ivx_1);
                bindParticipant(membersList.get(1), fl_2,  iv_2,sp2,v_2,ivx_2);
                bindParticipant(membersList.get(2), fl_3,  iv_3,sp3,v_3,ivx_3);
                bindParticipant(membersList.get(3), fl_4,  iv_4,sp4,v_4,ivx_4);
                bindParticipant(membersList.get(4), fl_5, iv_5,sp5,v_5,ivx_5);
            } else if (membersList.size() == 6) {
                // Six members fill tiles 1 to 6; tiles 7 to 9 keep their space, empty.
                ll_2.setVisibility(View.VISIBLE);
                ll_3.setVisibility(View.VISIBLE);
                rl_1.setVisibility(View.VISIBLE);
                rl_2.setVisibility(View.VISIBLE);
                rl_3.setVisibility(View.VISIBLE);
                rl_4.setVisibility(View.VISIBLE);
                rl_5.setVisibility(View.VISIBLE);
                rl_6.setVisibility(View.VISIBLE);
                rl_7.setVisibility(View.INVISIBLE);
                rl_8.setVisibility(View.INVISIBLE);
                rl_9.setVisibility(View.INVISIBLE);
                bindParticipant(membersList.get(0), fl_1,iv_1,sp1,v_1,ivx_1);
                bindParticipant(membersList.get(1), fl_2, iv_2,sp2,v_2,ivx_2);
                bindParticipant(membersList.get(2), fl_3,  iv_3,sp3,v_3,ivx_3);
                bindParticipant(membersList.get(3), fl_4, iv_4,sp4,v_4,ivx_4);
                bindParticipant(membersList.get(4), fl_5,iv_5,sp5,v_5,ivx_5);
                bindParticipant(membersList.get(5), fl_6,iv_6,sp6,v_6,ivx_6);
            } else if (membersList.size() == 7) {
                // Seven members fill tiles 1 to 7; tiles 8 and 9 stay INVISIBLE.
                ll_2.setVisibility(View.VISIBLE);
                ll_3.setVisibility(View.VISIBLE);
                rl_1.setVisibility(View.VISIBLE);
                rl_2.setVisibility(View.VISIBLE);
                rl_3.setVisibility(View.VISIBLE);
                rl_4.setVisibility(View.VISIBLE);
                rl_5.setVisibility(View.VISIBLE);
                rl_6.setVisibility(View.VISIBLE);
                rl_7.setVisibility(View.VISIBLE);
                rl_8.setVisibility(View.INVISIBLE);
                rl_9.setVisibility(View.INVISIBLE);
                bindParticipant(membersList.get(0), fl_1,iv_1,sp1,v_1,ivx_1);
                bindParticipant(membersList.get(1), fl_2,iv_2,sp2,v_2,ivx_2);
                bindParticipant(membersList.get(2), fl_3,iv_3,sp3,v_3,ivx_3);
                bindParticipant(membersList.get(3), fl_4, iv_4,sp4,v_4,ivx_4);
                bindParticipant(membersList.get(4), fl_5, iv_5,sp5,v_5,ivx_5);
                bindParticipant(membersList.get(5), fl_6, iv_6,sp6,v_6,ivx_6);
                bindParticipant(membersList.get(6), fl_7,  iv_7,sp7,v_7,ivx_7);
            } else if (membersList.size() == 8) {
                // Eight members fill tiles 1 to 8; only tile 9 is INVISIBLE.
                ll_2.setVisibility(View.VISIBLE);
                ll_3.setVisibility(View.VISIBLE);
                rl_1.setVisibility(View.VISIBLE);
                rl_2.setVisibility(View.VISIBLE);
                rl_3.setVisibility(View.VISIBLE);
                rl_4.setVisibility(View.VISIBLE);
                rl_5.setVisibility(View.VISIBLE);
                rl_6.setVisibility(View.VISIBLE);
                rl_7.setVisibility(View.VISIBLE);
                rl_8.setVisibility(View.VISIBLE);
                rl_9.setVisibility(View.INVISIBLE);
                bindParticipant(membersList.get(0), fl_1,iv_1,sp1,v_1,ivx_1);
                bindParticipant(membersList.get(1), fl_2,iv_2,sp2,v_2,ivx_2);
                bindParticipant(membersList.get(2), fl_3,iv_3,sp3,v_3,ivx_3);
                bindParticipant(membersList.get(3), fl_4, iv_4,sp4,v_4,ivx_4);
                bindParticipant(membersList.get(4), fl_5, iv_5,sp5,v_5,ivx_5);
                bindParticipant(membersList.get(5), fl_6, iv_6,sp6,v_6,ivx_6);
                bindParticipant(membersList.get(6), fl_7,  iv_7,sp7,v_7,ivx_7);
                bindParticipant(membersList.get(7), fl_8,   iv_8,sp8,v_8,ivx_8);
            } else if (membersList.size() == 9) {
                // Nine is the largest count with a layout. A larger list matches no branch, so
                // every container stays hidden, though the snapshot above still records its size.
                ll_2.setVisibility(View.VISIBLE);
                ll_3.setVisibility(View.VISIBLE);
                rl_1.setVisibility(View.VISIBLE);
                rl_2.setVisibility(View.VISIBLE);
                rl_3.setVisibility(View.VISIBLE);
                rl_4.setVisibility(View.VISIBLE);
                rl_5.setVisibility(View.VISIBLE);
                rl_6.setVisibility(View.VISIBLE);
                rl_7.setVisibility(View.VISIBLE);
                rl_8.setVisibility(View.VISIBLE);
                rl_9.setVisibility(View.VISIBLE);
                bindParticipant(membersList.get(0), fl_1,iv_1,sp1,v_1,ivx_1);
                bindParticipant(membersList.get(1), fl_2,iv_2,sp2,v_2,ivx_2);
                bindParticipant(membersList.get(2), fl_3,iv_3,sp3,v_3,ivx_3);
                bindParticipant(membersList.get(3), fl_4, iv_4,sp4,v_4,ivx_4);
                bindParticipant(membersList.get(4), fl_5, iv_5,sp5,v_5,ivx_5);
                bindParticipant(membersList.get(5), fl_6, iv_6,sp6,v_6,ivx_6);
                bindParticipant(membersList.get(6), fl_7,  iv_7,sp7,v_7,ivx_7);
                bindParticipant(membersList.get(7), fl_8,   iv_8,sp8,v_8,ivx_8);
                bindParticipant(membersList.get(8), fl_9,   iv_9,sp9,v_9,ivx_9);
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }finally {
            // Runs on the early teardown returns and after exceptions as well, so leave is always
            // false when this method ends.
            leave=false;
        }
    }

    /**
     * This is the general refresh: didUserLeave and didConnected call it too. userId decides which
     * tile is rebound when the count has not changed.
     */
    @Override
    public void didReceiveRemoteVideoTrack(String userId) {
        try{
            membersList=  (List<Map<String,Object>>) MyApplication.getInstances().getGrouprtc().get(room);
            if(membersList==null){
                MyApplication.getInstances().setGroupchat(false);
                CallSession currentSession = gEngineKit.getCurrentSession();
                currentSession.release(CallEndReason.GroupLeave);
                currentSession.shouldStopRing();
                if(activity!=null){
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.finish();
                    }
                }
                return;
            }
            if(membersList.size()<=1){
                MyApplication.getInstances().setGroupchat(false);
                CallSession currentSession = gEngineKit.getCurrentSession();
                currentSession.release(CallEndReason.GroupLeave);
                currentSession.shouldStopRing();
                if(activity!=null){
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.finish();
                    }
                }
                return;
            }
            //判断人员数，是否变化，变化了就全部重新布局
            int dqsize=dqmembersList.size();
            int membersSize=membersList.size();

            // Same member count: only the tile of userId is rebound. The other tiles
            // keep their current placement, and dqmembersList is not refreshed on this path.
            if(dqsize==membersSize){

                // The last map whose userId matches wins. If none matches, index stays 0, and tile
                // 1 is rebound with the first member.
                int index=0;
                for(int x=0;x<membersList.size();x++){
                    // A map without a "userId" entry throws NullPointerException here, which the
                    // catch logs, so no tile is rebound.
                    if(membersList.get(x).get("userId").equals(userId)){
                        index=x;
                    }
                }

                // Maps a list index to the tile the per-count layout gave it. For 4 members, index
                // 2 goes to fl_4 and index 3 to fl_5; for 6 members, index 2 goes to fl_3 and
                // index 3 to fl_4.
                switch (index){
                    case 0:
                        bindParticipant(membersList.get(index), fl_1,iv_1,sp1,v_1,ivx_1);
                        break;
                    case 1:
                        bindParticipant(membersList.get(index), fl_2,iv_2,sp2,v_2,ivx_2);
                        break;
                    case 2:
                        // Sizes 3 and 4 put index 2 in tile 4. From size 5 up it sits in tile 3;
                        // size 2 has no index 2.
                        if(membersList.size()<=4){
                            bindParticipant(membersList.get(index), fl_4, iv_4,sp4,v_4,ivx_4);
                        }else{
                            bindParticipant(membersList.get(index), fl_3,  iv_3,sp3,v_3,ivx_3);
                        }
                        break;
                    case 3:
                        // Only the four-member layout moves index 3 to tile 5. Larger layouts keep
                        // it in tile 4, and smaller lists have no index 3.
                        if(membersList.size()==4){
                            bindParticipant(membersList.get(index), fl_5, iv_5,sp5,v_5,ivx_5);
                        }else{
                            bindParticipant(membersList.get(index), fl_4,  iv_4,sp4,v_4,ivx_4);
                        }

                        break;
                    case 4:
                        bindParticipant(membersList.get(index), fl_5, iv_5,sp5,v_5,ivx_5);
                        break;
                    case 5:
                        bindParticipant(membersList.get(index), fl_6,iv_6,sp6,v_6,ivx_6);
                        break;
                    case 6:
                        bindParticipant(membersList.get(index), fl_7,  iv_7,sp7,v_7,ivx_7);
                        break;

                    case 7:
                        bindParticipant(membersList.get(index), fl_8,   iv_8,sp8,v_8,ivx_8);
                        break;
                    case 8:
                        bindParticipant(membersList.get(index), fl_9,   iv_9,sp9,v_9,ivx_9);
                        break;
                }

            }else{
                /*
            没有包含关系，其实这就是已经退出了会议
                       * */
                //初始化界面
                rl_3z.setVisibility(View.GONE);
                rl_3y.setVisibility(View.GONE);
                ll_2.setVisibility(View.GONE);
                ll_3.setVisibility(View.GONE);
                rl_1.setVisibility(View.GONE);
                rl_2.setVisibility(View.GONE);
                rl_3.setVisibility(View.GONE);
                rl_4.setVisibility(View.GONE);
                rl_5.setVisibility(View.GONE);
                rl_6.setVisibility(View.GONE);
                rl_7.setVisibility(View.GONE);
                rl_8.setVisibility(View.GONE);
                rl_9.setVisibility(View.GONE);
                // Changed count: everything has been hidden and is rebuilt from index 0, so a
                // departed member's tile is not left on screen. rl_4's weight is reset here for
                // the same reason as in the first layout.
                LinearLayout.LayoutParams params=  (LinearLayout.LayoutParams) rl_4.getLayoutParams();
                params.weight=1;



                /*对局部人，画面展示，和已经画面展示过的*/
                if (membersList.size() == 2) {
                    // Same per-count layouts as didCreateLocalVideoTrack. A change to one table
                    // must be repeated in the other and in the index switch above, or rebinds land
                    // in the wrong tile.
                    ll_2.setVisibility(View.VISIBLE);
                    rl_1.setVisibility(View.VISIBLE);
                    rl_2.setVisibility(View.VISIBLE);
                    bindParticipant(membersList.get(0), fl_1, iv_1,sp1, v_1,ivx_1);
                    bindParticipant(membersList.get(1), fl_2, iv_2,sp2, v_2,ivx_2);
                } else if (membersList.size() == 3) {
                    ll_2.setVisibility(View.VISIBLE);
                    rl_1.setVisibility(View.VISIBLE);
                    rl_2.setVisibility(View.VISIBLE);
                    rl_4.setVisibility(View.VISIBLE);
                    rl_3z.setVisibility(View.VISIBLE);
                    rl_3y.setVisibility(View.VISIBLE);
                    // As in the first layout, rl_4 is widened only for three members, and the
                    // reset above undoes it on the next rebuild.
                    LinearLayout.LayoutParams pp=  (LinearLayout.LayoutParams) rl_4.getLayoutParams();
                    pp.weight=2;
                    rl_4.setLayoutParams(pp);
                    bindParticipant(membersList.get(0), fl_1, iv_1,sp1, v_1,ivx_1);
                    bindParticipant(membersList.get(1), fl_2, iv_2,sp2, v_2,ivx_2);
                    bindParticipant(membersList.get(2), fl_4, iv_4, sp4,v_4,ivx_4);
                } else if (membersList.size() == 4) {
                    ll_2.setVisibility(View.VISIBLE);
                    rl_1.setVisibility(View.VISIBLE);
                    rl_2.setVisibility(View.VISIBLE);
                    rl_4.setVisibility(View.VISIBLE);
                    rl_5.setVisibility(View.VISIBLE);
                    bindParticipant(membersList.get(0), fl_1, iv_1,sp1, v_1,ivx_1);
                    bindParticipant(membersList.get(1), fl_2, iv_2,sp2, v_2,ivx_2);
                    bindParticipant(membersList.get(2), fl_4, iv_4, sp4,v_4,ivx_4);
                    bindParticipant(membersList.get(3), fl_5,  iv_5,sp5,v_5,ivx_5);
                } else if (membersList.size() == 5) {
                    ll_2.setVisibility(View.VISIBLE);
                    ll_3.setVisibility(View.VISIBLE);
                    rl_1.setVisibility(View.VISIBLE);
                    rl_2.setVisibility(View.VISIBLE);
                    rl_3.setVisibility(View.VISIBLE);
                    rl_4.setVisibility(View.VISIBLE);
                    rl_5.setVisibility(View.VISIBLE);
                    rl_6.setVisibility(View.INVISIBLE);
                    rl_7.setVisibility(View.INVISIBLE);
                    rl_8.setVisibility(View.INVISIBLE);
                    rl_9.setVisibility(View.INVISIBLE);
                    bindParticipant(membersList.get(0), fl_1,  iv_1,sp1,v_1,ivx_1);
                    bindParticipant(membersList.get(1), fl_2,  iv_2,sp2,v_2,ivx_2);
                    bindParticipant(membersList.get(2), fl_3,  iv_3,sp3,v_3,ivx_3);
                    bindParticipant(membersList.get(3), fl_4,  iv_4,sp4,v_4,ivx_4);
                    bindParticipant(membersList.get(4), fl_5, iv_5,sp5,v_5,ivx_5);
                } else if (membersList.size() == 6) {
                    ll_2.setVisibility(View.VISIBLE);
                    ll_3.setVisibility(View.VISIBLE);
                    rl_1.setVisibility(View.VISIBLE);
                    rl_2.setVisibility(View.VISIBLE);
                    rl_3.setVisibility(View.VISIBLE);
                    rl_4.setVisibility(View.VISIBLE);
                    rl_5.setVisibility(View.VISIBLE);
                    rl_6.setVisibility(View.VISIBLE);
                    rl_7.setVisibility(View.INVISIBLE);
                    rl_8.setVisibility(View.INVISIBLE);
                    rl_9.setVisibility(View.INVISIBLE);
                    bindParticipant(membersList.get(0), fl_1,iv_1,sp1,v_1,ivx_1);
                    bindParticipant(membersList.get(1), fl_2, iv_2,sp2,v_2,ivx_2);
                    bindParticipant(membersList.get(2), fl_3,  iv_3,sp3,v_3,ivx_3);
                    bindParticipant(membersList.get(3), fl_4, iv_4,sp4,v_4,ivx_4);
                    bindParticipant(membersList.get(4), fl_5,iv_5,sp5,v_5,ivx_5);
                    bindParticipant(membersList.get(5), fl_6,iv_6,sp6,v_6,ivx_6);
                } else if (membersList.size() == 7) {
                    ll_2.setVisibility(View.VISIBLE);
                    ll_3.setVisibility(View.VISIBLE);
                    rl_1.setVisibility(View.VISIBLE);
                    rl_2.setVisibility(View.VISIBLE);
                    rl_3.setVisibility(View.VISIBLE);
                    rl_4.setVisibility(View.VISIBLE);
                    rl_5.setVisibility(View.VISIBLE);
                    rl_6.setVisibility(View.VISIBLE);
                    rl_7.setVisibility(View.VISIBLE);
                    rl_8.setVisibility(View.INVISIBLE);
                    rl_9.setVisibility(View.INVISIBLE);
                    bindParticipant(membersList.get(0), fl_1,iv_1,sp1,v_1,ivx_1);
                    bindParticipant(membersList.get(1), fl_2,iv_2,sp2,v_2,ivx_2);
                    bindParticipant(membersList.get(2), fl_3,iv_3,sp3,v_3,ivx_3);
                    bindParticipant(membersList.get(3), fl_4, iv_4,sp4,v_4,ivx_4);
                    bindParticipant(membersList.get(4), fl_5, iv_5,sp5,v_5,ivx_5);
                    bindParticipant(membersList.get(5), fl_6, iv_6,sp6,v_6,ivx_6);
                    bindParticipant(membersList.get(6), fl_7,  iv_7,sp7,v_7,ivx_7);
                } else if (membersList.size() == 8) {
                    ll_2.setVisibility(View.VISIBLE);
                    ll_3.setVisibility(View.VISIBLE);
                    rl_1.setVisibility(View.VISIBLE);
                    rl_2.setVisibility(View.VISIBLE);
                    rl_3.setVisibility(View.VISIBLE);
                    rl_4.setVisibility(View.VISIBLE);
                    rl_5.setVisibility(View.VISIBLE);
                    rl_6.setVisibility(View.VISIBLE);
                    rl_7.setVisibility(View.VISIBLE);
                    rl_8.setVisibility(View.VISIBLE);
                    rl_9.setVisibility(View.INVISIBLE);
                    bindParticipant(membersList.get(0), fl_1,iv_1,sp1,v_1,ivx_1);
                    bindParticipant(membersList.get(1), fl_2,iv_2,sp2,v_2,ivx_2);
                    bindParticipant(membersList.get(2), fl_3,iv_3,sp3,v_3,ivx_3);
                    bindParticipant(membersList.get(3), fl_4, iv_4,sp4,v_4,ivx_4);
                    bindParticipant(membersList.get(4), fl_5, iv_5,sp5,v_5,ivx_5);
                    bindParticipant(membersList.get(5), fl_6, iv_6,sp6,v_6,ivx_6);
                    bindParticipant(membersList.get(6), fl_7,  iv_7,sp7,v_7,ivx_7);
                    bindParticipant(membersList.get(7), fl_8,   iv_8,sp8,v_8,ivx_8);
                } else if (membersList.size() == 9) {
                    ll_2.setVisibility(View.VISIBLE);
                    ll_3.setVisibility(View.VISIBLE);
                    rl_1.setVisibility(View.VISIBLE);
                    rl_2.setVisibility(View.VISIBLE);
                    rl_3.setVisibility(View.VISIBLE);
                    rl_4.setVisibility(View.VISIBLE);
                    rl_5.setVisibility(View.VISIBLE);
                    rl_6.setVisibility(View.VISIBLE);
                    rl_7.setVisibility(View.VISIBLE);
                    rl_8.setVisibility(View.VISIBLE);
                    rl_9.setVisibility(View.VISIBLE);
                    bindParticipant(membersList.get(0), fl_1,iv_1,sp1,v_1,ivx_1);
                    bindParticipant(membersList.get(1), fl_2,iv_2,sp2,v_2,ivx_2);
                    bindParticipant(membersList.get(2), fl_3,iv_3,sp3,v_3,ivx_3);
                    bindParticipant(membersList.get(3), fl_4, iv_4,sp4,v_4,ivx_4);
                    bindParticipant(membersList.get(4), fl_5, iv_5,sp5,v_5,ivx_5);
                    bindParticipant(membersList.get(5), fl_6, iv_6,sp6,v_6,ivx_6);
                    bindParticipant(membersList.get(6), fl_7,  iv_7,sp7,v_7,ivx_7);
                    bindParticipant(membersList.get(7), fl_8,   iv_8,sp8,v_8,ivx_8);
                    bindParticipant(membersList.get(8), fl_9,   iv_9,sp9,v_9,ivx_9);
                }

                // The snapshot is refilled from the store after the rebuild. If the store now
                // returns null, addAll throws and the snapshot stays empty, so the next callback
                // rebuilds again.
                dqmembersList=new ArrayList<>();
                dqmembersList.addAll( (List<Map<String,Object>>) MyApplication.getInstances().getGrouprtc().get(room));
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }finally {
            // Same reset as in didCreateLocalVideoTrack, done on every exit path.
            leave=false;
        }
    }

    /**
     * A departure is handled as a refresh. The grid is rebuilt only if the stored list's size has
     * changed since the last snapshot; otherwise just the tile matching userId, or tile 1 if none
     * matches, is rebound.
     */
    @Override
    public void didUserLeave(String userId) {
        didReceiveRemoteVideoTrack(userId);
    }

    @Override
    public void didError(String error) {

    }

    @Override
    public void didDisconnected(String userId) {

    }

    /**
     * The connect-success message, with the group id and local user id, goes out for each peer
     * that connects, not once per call.
     */
    @Override
    public void didConnected(String userId) {

        //发送，我已经连入会议了
        MyWebSocket.sendGroupConnectSuccess(MyApplication.getInstances().getGroupId(),MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());

        if(ivsx!=null){
            ivsx.setVisibility(View.VISIBLE);
        }
        // Marks only a map that has no "connect" entry yet, setting both "connect" and "chaoshi"
        // to true. A repeated connect for the same user leaves the map unchanged. The loop reads
        // the membersList from the last layout callback.
        for (Map<String,Object> map:membersList){
            if(map.get("userId").equals(userId)&&map.get("connect")==null){
                map.put("connect",true);
                map.put("chaoshi",true);
            }
        }
        // The refresh lets bindParticipant see the new "connect" entry, hiding that tile's spinner
        // and overlay and allowing its video to attach.
        didReceiveRemoteVideoTrack(userId);
    }

    /**
     * Peer failure is only logged; tiles and member maps are not changed.
     */
    @Override
    public void didFiled(String userId) {

        Log.e(TAG, "didFiled-->" + userId);

    }

    /**
     * Peer close is only logged; the grid changes only through didUserLeave or a later refresh.
     */
    @Override
    public void didClose(String userId) {

        Log.e(TAG, "didClose-->" + userId);
    }



    /**
     * Fills one tile from a member map: avatar image kuang, video container canyurenyuanshiping,
     * spinner and overlay for a peer not yet connected, and the status icon ivo. A null map
     * leaves the tile as it was. Any exception is logged and the tile is left partly updated.
     */
    private void bindParticipant(Map<String,Object> map, FrameLayout canyurenyuanshiping, ImageView kuang, SpinKitView spinKitView,View overlay,ImageView ivo) {



        if(map==null){return;}
        try{
            String userId=(String) map.get("userId");
            String userAvatarFileName=(String) map.get("userAvatarFileName");

            // A fresh ThreeBounce drawable is set on each bind; the spinner's visibility is
            // decided further down.
            spinKitView.setIndeterminateDrawable(new ThreeBounce());
            // The icon starts hidden on each bind, and only the mute or talk checks below can show
            // it again.
            ivo.setVisibility(View.GONE);


        // The avatar request sends an authorization header. The default header drawable serves as
        // both placeholder and error image, so a tile shows it until a load succeeds and keeps it
        // if the load fails.
        String url = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), userId, userAvatarFileName);
        GlideUrl token = new GlideUrl(url, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
        RequestBuilder<Drawable> load = Glide.with(MyApplication.getInstances()).load(token);
        load.error(R.drawable.av_default_header).placeholder(R.drawable.av_default_header).into(kuang);
        kuang.setVisibility(View.VISIBLE);

        /*判断展示什么图片*/
        if(!userId.equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())){

            // Remote member: with no "connect" entry only the avatar, spinner and overlay show,
            // and no renderer is requested. A null userId throws before this point and is logged.
            if(map.get("connect")==null){
                spinKitView.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
            }else{
                spinKitView.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
                // Mute takes precedence over talk. With mute and talk both true, only the
                // microphone-off drawable shows; with mute false or absent and talk true, the
                // speaking drawable shows.
                if(map.get("mute")!=null&&(Boolean)map.get("mute")){
                    ivo.setVisibility(View.VISIBLE);
                    ivo.setImageResource(R.drawable.microphoneoff);
                }else{
                    ivo.setVisibility(View.GONE);
                    if(map.get("talk")!=null&&(Boolean) map.get("talk")){
                        ivo.setVisibility(View.VISIBLE);
                        ivo.setImageResource(R.drawable.speaking);
                    }
                }

                // Camera on hides the avatar. A missing or false "ISCamera" goes to the else
                // branch, which clears "open".
                if(map.get("ISCamera")!=null&&(Boolean) map.get("ISCamera")){
                    kuang.setVisibility(View.GONE);
                    // "open" is set only after a renderer is added. If setupRemoteVideo returns
                    // null, "open" stays null and the next bind tries again.
                    if(map.get("open")==null){
                        Log.e(TAG, "open--->" + userId);
                        SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer) SkyEngineKit.Instance().getCurrentSession().setupRemoteVideo(userId,true);
                        if (surfaceViewRenderer != null) {

                            // A View can have only one parent, so addView would throw
                            // IllegalStateException if the renderer were still attached to its
                            // previous container.
                            if (surfaceViewRenderer.getParent() != null) {
                                ((ViewGroup) surfaceViewRenderer.getParent()).removeView(surfaceViewRenderer);
                            }
                            // Clears whatever this container held, such as another member's
                            // renderer from before a rebuild.
                            canyurenyuanshiping.removeAllViews();
                            canyurenyuanshiping.addView(surfaceViewRenderer);
                            map.put("open","1");
                        }

                    }else if(leave||activity.zdjr){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer) SkyEngineKit.Instance().getCurrentSession().setupRemoteVideo(userId,true);
                                if (surfaceViewRenderer != null) {

                                    if (surfaceViewRenderer.getParent() != null) {
                                        ((ViewGroup) surfaceViewRenderer.getParent()).removeView(surfaceViewRenderer);
                                    }
                                    canyurenyuanshiping.removeAllViews();
                                    canyurenyuanshiping.addView(surfaceViewRenderer);
                                    map.put("open","1");
                                }
                            }
                        });
                    }
                }else{
                    // Clearing "open" means the renderer is set up again once "ISCamera" turns
                    // true.
                    map.put("open",null);
                    kuang.setVisibility(View.VISIBLE);
                }

            }
        }else{
            // Local user: the spinner and overlay are never shown, and the mute and talk rules
            // match the remote branch.
            spinKitView.setVisibility(View.GONE);
            overlay.setVisibility(View.GONE);
            /*闭麦状态*/
            if(map.get("mute")!=null&&(Boolean) map.get("mute")){
                ivo.setVisibility(View.VISIBLE);
                ivo.setImageResource(R.drawable.microphoneoff);
            }else{
                ivo.setVisibility(View.GONE);
                if(map.get("talk")!=null&&(Boolean) map.get("talk")){
                    ivo.setVisibility(View.VISIBLE);
                    ivo.setImageResource(R.drawable.speaking);
                }
            }

//属于自己的
            if(map.get("ISCamera")!=null&&(Boolean) map.get("ISCamera")){
                // The local preview comes from setupLocalVideo on gEngineKit. It follows the same
                // "open" once-only rule and the same reattach flags as remote video.
                kuang.setVisibility(View.GONE);
                if(map.get("open")==null){
                    SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer) gEngineKit.getCurrentSession().setupLocalVideo(true);
                    if (surfaceViewRenderer != null) {

                        if (surfaceViewRenderer.getParent() != null) {
                            ((ViewGroup) surfaceViewRenderer.getParent()).removeView(surfaceViewRenderer);
                        }
                        canyurenyuanshiping.removeAllViews();
                        canyurenyuanshiping.addView(surfaceViewRenderer);
                        map.put("open","1");
                    }

                }else if(leave||activity.zdjr){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer) gEngineKit.getCurrentSession().setupLocalVideo(true);
                            if (surfaceViewRenderer != null) {

                                if (surfaceViewRenderer.getParent() != null) {
                                    ((ViewGroup) surfaceViewRenderer.getParent()).removeView(surfaceViewRenderer);
                                }
                                canyurenyuanshiping.removeAllViews();
                                canyurenyuanshiping.addView(surfaceViewRenderer);
                                map.put("open","1");
                            }
                        }
                    });


                }
            }else{
                // Camera off for the local user: the avatar returns, and "open" is cleared so
                // turning the camera back on attaches the preview again.
                map.put("open",null);
                kuang.setVisibility(View.VISIBLE);
            }
        }
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * Stops the timer with the fragment; the session itself is not released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
    }

    /**
     * Holds the last dialog from alReady or NetWordFail, which their buttons dismiss; VocieCancle
     * does not store its dialog here.
     */
    public AlertDialog show=null;
    /**
     * Shows a non-cancelable dialog whose one button dismisses it and finishes the activity. It
     * builds the dialog directly, without switching to the UI thread the way VocieCancle does, and
     * getString needs the fragment to be attached.
     */
    public void alReady() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        builder1.setCancelable(false);
        builder1.setTitle(getString(R.string.voicecontent1));
        builder1.setNegativeButton(getString(R.string.determine), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if(show!=null){
                    show.dismiss();
                }
                if(activity!=null){
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.finish();
                    }
                }
            }
        });
        show = builder1.show();


    }

    /**
     * Shows a non-cancelable network-failure dialog. Its button removes the local user from the
     * room's member list and tears the session down.
     */
    public void NetWordFail() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        builder1.setCancelable(false);
        builder1.setTitle(activity.getString(R.string.rtc_content4));
        builder1.setPositiveButton(activity.getString(R.string.determine), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With a null room the store is not touched, but the session teardown below still
                // runs.
                if (room != null) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(room);
                    boolean contains = false;
                    int index = 0;
                    // The last entry whose userId equals the local user's id is chosen. For
                    // example, [A, self, B] gives index 1, and removing it leaves [A, B], so later
                    // reads of the room's list count one fewer member.
                    for (int i = 0; list != null && i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);
                        if (map.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                            contains = true;
                            index = i;
                        }
                    }
                    //属于
                    if (contains&&index<list.size()) {
                        list.remove(index);
                    }
                }

                // The session is taken from the engine kit's singleton, not from gEngineKit.
                CallSession currentSession = SkyEngineKit.Instance().getCurrentSession();
                // Teardown and finish() happen only while CallMultiActivity.fragmentMeeting is
                // set. Otherwise the button leaves the session and the activity as they are.
                if (CallMultiActivity.fragmentMeeting!=null){
                    if (currentSession != null) {
                        currentSession.release(CallEndReason.GroupLeave);
                        currentSession.shouldStopRing();
                    }
                    // Clears the application's room id and member string so that state no longer
                    // points at this call.
                    MyApplication.getInstances().setRoomId("");
                    MyApplication.getInstances().setAllGroupMember("");
                    // The session is fetched again after release and is skipped when none is
                    // current; otherwise its room is cleared and its state set to Idle.
                    if (SkyEngineKit.Instance().getCurrentSession() != null) {
                        SkyEngineKit.Instance().getCurrentSession().setRoom("");
                        SkyEngineKit.Instance().getCurrentSession().setCallState(CallState.Idle);
                    }
                    if(show!=null){
                        show.dismiss();
                    }
                    activity.finish();
                }
            }
        });
        show = builder1.show();

    }

    /**
     * The dialog is built on the UI thread, so this may be called from any thread.
     */
    public void VocieCancle() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                builder1.setCancelable(false);
                builder1.setTitle(getString(R.string.rtc_content9));
                builder1.setPositiveButton(getString(R.string.determine), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Only finishes the activity; unlike NetWordFail, no session release or
                        // store cleanup happens here.
                        activity.finish();



                    }
                });
                builder1.show();
            }
        });


    }

}
