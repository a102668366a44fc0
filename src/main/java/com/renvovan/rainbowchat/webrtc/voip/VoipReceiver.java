/*
 * Handles a call invitation broadcast: it starts the incoming ringtone, then opens the group or
 * the one-to-one call screen depending on isGroup. For a group, the member list comes from the
 * application's per-room cache, or else from the broadcast's userList JSON, which is then cached
 * for that room. The static ring player is shared with VoipEvent and FragmentVideo, which stop it.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.RingtoneManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.FriendInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An invitation to a call: rings and opens the incoming-call screen (one-to-one or group).
 */
public class VoipReceiver extends BroadcastReceiver {
    /**
     * One player for the app, created lazily and reused by every ring.
     */
    public static AsyncPlayer ringPlayer;

    public static void startRing(Context context, boolean isComing) {
        if (ringPlayer == null) ringPlayer = new AsyncPlayer("VoipRing");
        // An incoming call loops the default ringtone on the ring stream; otherwise the default
        // notification sound loops on the voice-call stream. Both play until stop is called.
        ringPlayer.play(context, RingtoneManager.getDefaultUri(isComing ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION), true,
                isComing ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String room = intent.getStringExtra("room");
        String inviteId = intent.getStringExtra("inviteId");
        boolean audioOnly = intent.getBooleanExtra("audioOnly", false);
        startRing(context, true);
        if (intent.getBooleanExtra("isGroup", false)) {
            // Cached per room id, so a later invitation for the same room skips parsing.
            List<Map<String, Object>> members = (List<Map<String, Object>>) MyApplication.getInstances().getGrouprtc().get(room);
            if (members == null || members.isEmpty()) {
                // Gson builds the list of member maps from the JSON array in userList.
                members = new Gson().fromJson(intent.getStringExtra("userList"), new TypeToken<ArrayList<Map<String, Object>>>() {
                }.getType());
                MyApplication.getInstances().getGrouprtc().put(room, members);
            }
            // Stays empty if no member matches the inviter or the match has no groupAlias; with
            // several matches the last one wins.
            String inviteUserName = "";
            for (Map<String, Object> member : members) {
                // inviteId must be present; a userId stored as anything other than an equal String
                // never matches.
                if (inviteId.equals(member.get("userId")) && member.get("groupAlias") != null) {
                    inviteUserName = member.get("groupAlias").toString();
                }
            }
            Intent voip = new Intent(context, CallMultiActivity.class);
            voip.putExtra("room", room);
            voip.putExtra("inviteUserName", inviteUserName);
            voip.putExtra("inviteId", inviteId);
            voip.putExtra("zdjr", false);
            voip.putExtra(CallMultiActivity.EXTRA_MO, false);
            // Copied into an ArrayList because putExtra needs a Serializable value.
            voip.putExtra("memberList", new ArrayList<>(members));
            // Required because a receiver's context is not an Activity.
            voip.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(voip);
        } else {
            FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(inviteId);
            // Falls back to the raw inviter id when the inviter is not in the friend list.
            String inviteUserName = friendInfo != null ? friendInfo.getUserNickname() : inviteId;
            CallSingleActivity.openActivity(context, inviteId, false, inviteUserName, audioOnly, false, 2);
        }
    }
}
