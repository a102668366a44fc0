/*
 * Builds explicit Intents that open the app's activities and reads their extras back on the
 * receiving side. Most screens come as a pair: a create method writes named string keys, and a
 * matching parse method reads the same keys back. The parse method returns them in a raw ArrayList
 * that callers index by position, so a key or slot change must be made in both methods and in
 * every reader of that list. Several screens share one key set, so a single parse method can serve
 * more than one create method. All methods are static and keep no state; the image-viewer builders
 * hand their arguments to the library factory of the same name.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selsatec.android.shortvideo.ShortVideoRecordActivity;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.FriendApply;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.UserRegisterDTO2;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChatting1Activity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsHistoryActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoCallComeActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoCallOutActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.BigFileViewerActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.more.CommonWebActivity2;
import com.renvovan.rainbowchat.logic.more.HelpActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PreviewAndUploadActivity;
import com.renvovan.rainbowchat.logic.profile.photo.ViewPhotoActivity;
import com.renvovan.rainbowchat.logic.profile.voice.PVoiceViewActivity;
import com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity;
import com.renvovan.rainbowchat.logic.register.RegisterActivity;
import com.renvovan.rainbowchat.logic.register.RegisterSuccessActivity;
import com.renvovan.rainbowchat.logic.secret_chat.SecretChatActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FindFriendFormActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FindFriendResultActivity2;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FriendReqProcessActivity;
import com.renvovan.rainbowchat.logic.sns_friend.InviteFriendActivity;
import com.renvovan.rainbowchat.logic.sns_friend.VerificationsActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity1;
import com.renvovan.rainbowchat.logic.sns_group.Group_Member_AuditActivity;

import java.util.ArrayList;

/**
 * 应用Intent创建简单工厂。
 *
 */
public class IntentFactory
{
	/**
	 * Stores the uid and the manage flag under the two keys that parsePVoiceViewActivityIntent
	 * reads back.
	 */
	public static Intent createPVoiceViewActivityIntent(Context context, String photoOfUid, boolean canMgr)
	{
		Intent intent = new Intent(context, PVoiceViewActivity.class);
		
    	intent.putExtra("__photoOfUid__", photoOfUid);
    	intent.putExtra("__canMgr__", canMgr);
    	
		return intent;
	}
	/**
	 * Returns [uid String or null, canMgr Boolean]; the flag falls back to false when the extra is
	 * absent.
	 */
	public static ArrayList parsePVoiceViewActivityIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
    	r.add(intent.getStringExtra("__photoOfUid__"));
    	r.add(intent.getBooleanExtra("__canMgr__", false));
    	return r;
	}

	public static Intent createViewPhotoActivityIntent(Context context, int startIndex
			, String nickName, String uid, boolean isMyPhotos
			, String currentPhoto, String allOrMorePhoto)
	{
		// The boolean is encoded as the string "1" or "0" for the library factory; the two -1
		// values and the trailing nulls are passed through unchanged.
		return com.selsatec.android.IntentFactory.createImageViewActivityIntent(context, startIndex
				, nickName, ViewPhotoActivity.class, -1, -1, uid
				, isMyPhotos?"1":"0", currentPhoto, allOrMorePhoto, null, null);
	}
	
	public static Intent createPreviewAndUploadActivityIntent(Context context, int startIndex
			, String nickName, String uid, ArrayList<String> bitmapPathList)
	{
		// Goes through the list-taking variant of the library factory, which receives
		// bitmapPathList as its last argument.
		return com.selsatec.android.IntentFactory.createImageViewActivityIntent1(context, startIndex
				, nickName, PreviewAndUploadActivity.class, -1, -1, uid
				, null, null, null, null, null, bitmapPathList);
	}

	/**
	 * Uses the same two keys as the voice viewer, so an Intent built here reads back the same way
	 * through either parse method.
	 */
	public static Intent createPhotosViewActivityIntent(Context context, String photoOfUid, boolean canMgr)
	{
		Intent intent = new Intent(context, PhotosViewActivity.class);
		
    	intent.putExtra("__photoOfUid__", photoOfUid);
    	intent.putExtra("__canMgr__", canMgr);
    	
		return intent;
	}
	public static ArrayList parsePhotosViewActivityIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
    	r.add(intent.getStringExtra("__photoOfUid__"));
    	r.add(intent.getBooleanExtra("__canMgr__", false));
    	return r;
	}
	
	public static Intent createVerificationRemindersActivityIntent(Context context)
	{
		return new Intent(context, VerificationsActivity.class);
	}

	public static Intent createPreviewAndSendActivityIntent(Context context, int startIndex
			, String nickName, String uid, String extra, int allCount)
	{
		// allCount is turned into a string by concatenation, so 9 becomes "9", and it is passed
		// next to extra in the positional string arguments.
		return com.selsatec.android.IntentFactory.createImageViewActivityIntent(context, startIndex
				, nickName, PreviewAndSendActivity.class, -1, -1, uid
				, extra, (allCount+""), null, null, null);
	}
	
	public static Intent createHelpActivityIntent(Context context, int finish_action
			, boolean isJiaocheng)
	{
		Intent intent = new Intent(context, HelpActivity.class);
		
		intent.putExtra("finish_action", finish_action);
		intent.putExtra("isJiaocheng", isJiaocheng);
		
		return intent;
	}
	/**
	 * Returns [finish_action Integer, isJiaocheng Boolean]; a missing finish_action reads as -1
	 * and a missing flag as false.
	 */
	public static ArrayList parseHelpActivityIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
    	r.add(intent.getIntExtra("finish_action", -1));
    	r.add(intent.getBooleanExtra("isJiaocheng", false));
    	return r;
	}
	
	public static Intent createForgetPassWordIntent(Context context, boolean xgmm)
	{
		// Only the true case carries the "xgmm" extra, so the receiver can tell the two modes
		// apart by whether that key is present.
		if(xgmm)
			return new Intent(context, ForgetPassWordActivity.class).putExtra("xgmm","xgmm");
		else
			return new Intent(context, ForgetPassWordActivity.class);
	}
	
	public static Intent createVideoCallComeIntent(Context context, String friendUID)
	{
		Intent intent = new Intent(context, VideoCallComeActivity.class);
		
    	// A null uid writes no extra at all, so parseVideoCallComeIntent then returns null.
    	if(friendUID != null)
    	{
    		intent.putExtra("__friendUIDForInit__", friendUID);
    	} 
		
		return intent;
	}
	
	public static String parseVideoCallComeIntent(Intent intent)
	{
		return intent.getStringExtra("__friendUIDForInit__");
	}
	
	
	
	public static Intent createVideoCallOutIntent(Context context, String friendUID)
	{
		Intent intent = new Intent(context, VideoCallOutActivity.class);
		
    	// As with the incoming call, a null uid leaves the key unset and parseVideoCallOutIntent
    	// returns null.
    	if(friendUID != null)
    	{
    		intent.putExtra("__friendUIDForInit__", friendUID);
    	} 
		
		return intent;
	}
	
	public static String parseVideoCallOutIntent(Intent intent)
	{
		return intent.getStringExtra("__friendUIDForInit__");
	}
	
	
	
	/**
	 * Returns null when the Intent has no "__myCurrentSenceName__" extra.
	 */
	public static String parseSceneMgrIntent(Intent intent)
	{
		return intent.getStringExtra("__myCurrentSenceName__");
	}
	
	public static Intent createPortalIntent(Context context)
	{
		Intent intent = new Intent(context, PortalActivity.class);

		// With CLEAR_TOP, any activities above an existing PortalActivity in the task are finished
		// instead of a further copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		return intent;
	}
	
	public static Intent createFriendReqProcessIntent(Context context, FriendApply.RecordsDTO singleton, boolean change, boolean isSFZJ)
	{
		Intent intent = new Intent(context, FriendReqProcessActivity.class);
		
		// singleton must be non-null, and so must its getFromUser() result, because the remarks
		// and account are read from it below.
		intent.putExtra("__friendInfo__", singleton);
		intent.putExtra("__change__", change);
		intent.putExtra("__sfzj__", isSFZJ);
		intent.putExtra("__nickname__", singleton.getUserNickname());
		// A null or empty description leaves __id__ as the bare sender uid; otherwise the two are
		// joined with "##", so uid "1001" and description "hi" give "1001##hi".
		if (singleton.getDescription() == null || singleton.getDescription().length() <= 0) {
			intent.putExtra("__id__", singleton.getFromUid());
		}else {
			intent.putExtra("__id__", singleton.getFromUid()+"##"+singleton.getDescription());
		}
		intent.putExtra("__remarks__", singleton.getFromUser().getRemarks());
		intent.putExtra("__userAccount__", singleton.getFromUser().getUserAccount());
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		return intent;
	}
	
	/**
	 * Returns seven slots in write order: [record, change, sfzj, nickname, id, remarks,
	 * userAccount]; change defaults to true when absent, while sfzj defaults to false.
	 */
	public static ArrayList parseFriendReqProcessIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		
		r.add(intent.getSerializableExtra("__friendInfo__"));
		r.add(intent.getBooleanExtra("__change__", true));
		r.add(intent.getBooleanExtra("__sfzj__", false));
		r.add(intent.getStringExtra("__nickname__"));
		r.add(intent.getStringExtra("__id__"));
		r.add(intent.getStringExtra("__remarks__"));
		r.add(intent.getStringExtra("__userAccount__"));
		Log.e("TAG", intent.getStringExtra("__id__")+"测试");
	
		return r;
	}
	
	/**
	 * The group chat and member-audit builders write identical keys, so parseBBSChatIntent reads
	 * Intents from both.
	 */
	public static Intent createGroupChatIntent(Context context, String gid, String gname, Message msg)
	{
		Intent intent = new Intent(context, GroupChattingActivity.class);
		intent.putExtra("__gid__", gid);
		intent.putExtra("__gname__", gname);
		intent.putExtra("__msg__", msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	public static Intent createGroupChatAuditIntent(Context context, String gid, String gname, Message msg)
	{
		Intent intent = new Intent(context, Group_Member_AuditActivity.class);
		intent.putExtra("__gid__", gid);
		intent.putExtra("__gname__", gname);
		intent.putExtra("__msg__", msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * Values come out in slot order [gid, gname, msg] as Serializable objects; an absent key gives
	 * null in its slot.
	 */
	public static ArrayList parseBBSChatIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getSerializableExtra("__gid__"));
		r.add(intent.getSerializableExtra("__gname__"));
		r.add(intent.getSerializableExtra("__msg__"));
		return r;
	}
	
	public static Intent createTempChatIntent(Context context, String fromUserUid, String fromUserNickName)
	{
		// Delegates with maxFriend 0, which also matches the default parseTempChatIntent uses when
		// the key is missing.
		return createTempChatIntent(context, fromUserUid, fromUserNickName, 0);
	}

	public static Intent createTempChatIntent(Context context, String fromUserUid, String fromUserNickName, int maxFriend)
	{
		Intent intent = new Intent(context, TempChattingActivity.class);
		intent.putExtra("__fromUserUid__", fromUserUid);
		intent.putExtra("__fromUserNickName__", fromUserNickName);
		intent.putExtra("__maxFriend__", maxFriend);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	/**
	 * Returns [uid, nickname, maxFriend Integer defaulting to 0].
	 */
	public static ArrayList parseTempChatIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getSerializableExtra("__fromUserUid__"));
		r.add(intent.getSerializableExtra("__fromUserNickName__"));
		r.add(intent.getIntExtra("__maxFriend__", 0));
		return r;
	}
	
	public static Intent createFriendInfoIntent(Context context, RosterElementEntity1 friendInfo
			, boolean isUsedForShowIntroduce, boolean isAddFriend, int leixing, String groupUid)
	{
		Intent intent = new Intent(context, FriendInfoActivity.class);
		intent.putExtra("__friendInfo__", friendInfo);
		intent.putExtra("__usedForShow__", isUsedForShowIntroduce);
		intent.putExtra("__addFriend__", isAddFriend);
		intent.putExtra("__leixing__", leixing);
		intent.putExtra("__groupUid__", groupUid);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	public static Intent addFriendCancle(Context context, RosterElementEntity1 friendInfo)
	{
		Intent intent = new Intent(context, VerificationsActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	/**
	 * The flags and leixing are read through getSerializableExtra, so the slots hold boxed Boolean
	 * and Integer objects, or null when a key is missing, rather than primitive defaults; unboxing
	 * a null slot throws a NullPointerException.
	 */
	public static ArrayList parseFriendInfoIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getSerializableExtra("__friendInfo__"));
		r.add(intent.getSerializableExtra("__usedForShow__"));
		r.add(intent.getSerializableExtra("__addFriend__"));
		r.add(intent.getSerializableExtra("__leixing__"));
		r.add(intent.getSerializableExtra("__groupUid__"));
		return r;
	}
	
	/**
	 * The country argument is stored under the "__male__" key, and parseFriendInfoListIntent reads
	 * it from that same key into its second slot.
	 */
	public static Intent createFriendInfoListIntent(Activity context, String onlineStatus, String country)
	{
		Intent intent = new Intent(context, FindFriendResultActivity2.class);
		intent.putExtra("__onlineStatus__", onlineStatus);
		intent.putExtra("__male__", country);
		return intent;
	}
	public static ArrayList parseFriendInfoListIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getSerializableExtra("__onlineStatus__"));
		r.add(intent.getSerializableExtra("__male__"));
		return r;
	}
	
	public static Intent createFindFriendIntent(Activity context)
	{
		Intent intent = new Intent(context, FindFriendFormActivity.class);
		return intent;
	}
	
	public static Intent createInviteFriendIntent(Activity context)
	{
		Intent intent = new Intent(context, InviteFriendActivity.class);
		return intent;
	}
	
	/**
	 * The no-argument overload writes no "__sendToMail__" key, so parseInviteFriendIntent returns
	 * null for Intents built by it.
	 */
	public static Intent createInviteFriendIntent(Activity context, String sendMail)
	{
		Intent intent = new Intent(context, InviteFriendActivity.class);
		intent.putExtra("__sendToMail__", sendMail);
		return intent;
	}
	public static String parseInviteFriendIntent(Intent intent)
	{
		return intent.getStringExtra("__sendToMail__");
	}
	
	
	
	public static Intent createChatIntent(Context context, String selectedFriendUID_forInit, Message msg, String seqId)
	{
		// Delegates with no incoming voice call: false and a call time of 0.
		return createChatIntent(context, selectedFriendUID_forInit, false, 0, msg, seqId);
	}

	/**
	 * Same defaults as createChatIntent, but the long form opens FriendChatting1Activity with
	 * identical keys.
	 */
	public static Intent createChatIntent1(Context context, String selectedFriendUID_forInit, Message msg, String seqId)
	{
		return createChatIntent1(context, selectedFriendUID_forInit, false, 0, msg, seqId);
	}
	
	public static Intent createSecretChatIntent(Context context, String selectedFriendUID_forInit)
	{
		// Delegates with false and 0; secret chat Intents carry no message or seqId.
		return createSecretChatIntent(context, selectedFriendUID_forInit, false, 0);
	}
	
	/**
	 * These keys are shared with createChatIntent1 and createSecretChatIntent, so parseChatIntent
	 * reads Intents from all three.
	 */
	public static Intent createChatIntent(Context context, String selectedFriendUID_forInit
			, boolean startupRealTimeVoiceBeCalling, long startupRealTimeVoiceBeCallingTime, Message msg, String seqId)
	{
		Intent intent = new Intent(context, FriendChattingActivity.class);
		
    	intent.putExtra("__selected$friend__", selectedFriendUID_forInit);

    	intent.putExtra("__startupRealTimeVoiceBeCallingForInit__", startupRealTimeVoiceBeCalling);
    	intent.putExtra("__startupRealTimeVoiceBeCallingTimeForInit__", startupRealTimeVoiceBeCallingTime);
    	intent.putExtra("__message__", msg);
    	intent.putExtra("__seqId__", seqId);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	public static Intent createChatIntent1(Context context, String selectedFriendUID_forInit
			, boolean startupRealTimeVoiceBeCalling, long startupRealTimeVoiceBeCallingTime, Message msg, String seqId)
	{
		Intent intent = new Intent(context, FriendChatting1Activity.class);

		intent.putExtra("__selected$friend__", selectedFriendUID_forInit);

		intent.putExtra("__startupRealTimeVoiceBeCallingForInit__", startupRealTimeVoiceBeCalling);
		intent.putExtra("__startupRealTimeVoiceBeCallingTimeForInit__", startupRealTimeVoiceBeCallingTime);
		intent.putExtra("__message__", msg);
		intent.putExtra("__seqId__", seqId);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	public static Intent createSecretChatIntent(Context context, String selectedFriendUID_forInit
			, boolean startupRealTimeVoiceBeCalling, long startupRealTimeVoiceBeCallingTime)
	{
		Intent intent = new Intent(context, SecretChatActivity.class);
		
    	intent.putExtra("__selected$friend__", selectedFriendUID_forInit);

    	intent.putExtra("__startupRealTimeVoiceBeCallingForInit__", startupRealTimeVoiceBeCalling);
    	intent.putExtra("__startupRealTimeVoiceBeCallingTimeForInit__", startupRealTimeVoiceBeCallingTime);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}
	
	/**
	 * Returns [friend uid, beCalling Boolean, call time Long, message, seqId]; for an Intent from
	 * createSecretChatIntent the last two slots are null because those keys are never written.
	 */
	public static ArrayList parseChatIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getSerializableExtra("__selected$friend__"));
		r.add(intent.getBooleanExtra("__startupRealTimeVoiceBeCallingForInit__", false));
		r.add(intent.getLongExtra("__startupRealTimeVoiceBeCallingTimeForInit__", 0));
		r.add(intent.getSerializableExtra("__message__"));
		r.add(intent.getStringExtra("__seqId__"));
		return r;
	}

	public static Intent createRegisterIntent(Activity context, int type, String key, String code)
	{
		return new Intent(context, RegisterActivity.class).putExtra("type",type).putExtra("account",key).putExtra("code",code);
	}

	public static Intent createRegisterSuccessIntent(Activity context, UserRegisterDTO2 info)
	{
		Intent intent = new Intent(context, RegisterSuccessActivity.class);
		intent.putExtra("__UserRegisterDTO__", info);
		return intent;
	}
	/**
	 * Casts the stored value directly; an absent extra gives null.
	 */
	public static UserRegisterDTO2 parseRegisterSuccessIntent(Intent intent)
	{
		return (UserRegisterDTO2) intent.getSerializableExtra("__UserRegisterDTO__");
	}

	public static Intent createLoginIntent(Context context)
	{
		// Unlike the three-argument overload, this one initialises the IM SDK through the
		// application's client manager before returning, so calling it has that effect even if the
		// Intent is never started.
		MyApplication.getInstance(context).getIMClientManager().initMobileIMSDK();
		Intent intent = new Intent(context, LoginActivity.class);
		return intent;
	}
	
	public static Intent createLoginIntent(Activity context, String loginUidOrEmail, String loginPassword)
	{
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("__loginUidOrEmail__", loginUidOrEmail);
		intent.putExtra("__loginPassword__", loginPassword);
		return intent;
	}
	/**
	 * Returns [uid or email, password] as Serializable values, null where a key is missing.
	 */
	public static ArrayList parseLoginFormIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getSerializableExtra("__loginUidOrEmail__"));
		r.add(intent.getSerializableExtra("__loginPassword__"));
		return r;
	}
	
	public static Intent createCommonWebActivity2Intent(Activity context, String url, String title, boolean for_safe)
	{
		Intent intent = new Intent(context, CommonWebActivity2.class);
		intent.putExtra("__url__", url);
		intent.putExtra("__title__", title);
		intent.putExtra("__for_safe__", for_safe);
		return intent;
	}
	/**
	 * Returns [url, title, for_safe]; for_safe comes back as a boxed Boolean or null, not a
	 * primitive.
	 */
	public static ArrayList parseCommonWeb2Intent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getSerializableExtra("__url__"));
		r.add(intent.getSerializableExtra("__title__"));
		r.add(intent.getSerializableExtra("__for_safe__"));
		return r;
	}
	
	public static Intent createGiftHistoryIntent(Activity context, String local_uid, String gift_ident)
	{
		Intent intent = new Intent(context, GiftsHistoryActivity.class);
		intent.putExtra("__local_uid__", local_uid);
		intent.putExtra("__gift_ident__", gift_ident);
		return intent;
	}
	/**
	 * Returns [local uid, gift ident], with null for any missing key.
	 */
	public static ArrayList parseGiftHistoryIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getStringExtra("__local_uid__"));
		r.add(intent.getStringExtra("__gift_ident__"));
		return r;
	}
	
	/**
	 * fileThumbnail is stored under "__fileDir__", and parseBigFileViewerIntent reads the same key
	 * into slot 1.
	 */
	public static Intent createBigFileViewerIntent(Context context, String fileName
			, String fileThumbnail, String fileMd5, long fileLength, boolean canDownload)
	{
		Intent intent = new Intent(context, BigFileViewerActivity.class);
    	intent.putExtra("__fileName__", fileName);
    	intent.putExtra("__fileDir__", fileThumbnail);
    	intent.putExtra("__fileMd5__", fileMd5);
    	intent.putExtra("__fileLength__", fileLength);
    	intent.putExtra("__canDownload__", canDownload);
		return intent;
	}
	/**
	 * Returns [name, thumbnail, md5, length Long defaulting to 0, canDownload defaulting to
	 * false].
	 */
	public static ArrayList parseBigFileViewerIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getSerializableExtra("__fileName__"));
		r.add(intent.getSerializableExtra("__fileDir__"));
		r.add(intent.getSerializableExtra("__fileMd5__"));
		r.add(intent.getLongExtra("__fileLength__", 0l));
		r.add(intent.getBooleanExtra("__canDownload__", false));
		return r;
	}
	
	/**
	 * isVoiceJiaRu and allGroupMember are boxed Booleans, so putExtra takes them as Serializable
	 * values, and a null one reads back as false through getBooleanExtra in the parse method.
	 */
	public static Intent createGroupMemberActivityIntent(Context context
			, int usedFor, String gid, boolean isGroupOwner, boolean isVoice , Boolean isVoiceJiaRu , Boolean allGroupMember)
	{
		Intent intent = new Intent(context, GroupMemberActivity.class);
		intent.putExtra("__usedFor__", usedFor);
		intent.putExtra("__gid__", gid);
		intent.putExtra("__isGroupOwner__", isGroupOwner);
		intent.putExtra("__isVoice__",isVoice);
		intent.putExtra("__isVoiceJiaRu__",isVoiceJiaRu);
		intent.putExtra("__allGroupMember__", allGroupMember);
		return intent;
	}

	/**
	 * Writes the same keys as createGroupMemberActivityIntent but targets GroupMemberActivity1.
	 */
	public static Intent createGroupMember1ActivityIntent (Context context
			, int usedFor, String gid, boolean isGroupOwner, boolean isVoice , Boolean isVoiceJiaRu , Boolean allGroupMember)
	{
		Intent intent = new Intent(context, GroupMemberActivity1.class);
		intent.putExtra("__usedFor__", usedFor);
		intent.putExtra("__gid__", gid);
		intent.putExtra("__isGroupOwner__", isGroupOwner);
		intent.putExtra("__isVoice__",isVoice);
		intent.putExtra("__isVoiceJiaRu__",isVoiceJiaRu);
		intent.putExtra("__allGroupMember__", allGroupMember);
		return intent;
	}

	/**
	 * Returns [usedFor, gid, isGroupOwner, isVoice, isVoiceJiaRu, allGroupMember]; usedFor
	 * defaults to -1 and each flag to false, the same as parseGroupMember1ActivityIntent.
	 */
	public static ArrayList parseGroupMemberActivityIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getIntExtra("__usedFor__", -1));
		r.add(intent.getStringExtra("__gid__"));
		r.add(intent.getBooleanExtra("__isGroupOwner__", false));
		r.add(intent.getBooleanExtra("__isVoice__", false));
		r.add(intent.getBooleanExtra("__isVoiceJiaRu__", false));
		r.add(intent.getBooleanExtra("__allGroupMember__", false));
		return r;
	}

	public static ArrayList parseGroupMember1ActivityIntent (Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getIntExtra("__usedFor__", -1));
		r.add(intent.getStringExtra("__gid__"));
		r.add(intent.getBooleanExtra("__isGroupOwner__", false));
		r.add(intent.getBooleanExtra("__isVoice__", false));
		r.add(intent.getBooleanExtra("__isVoiceJiaRu__", false));
		r.add(intent.getBooleanExtra("__allGroupMember__", false));
		return r;
	}
	
	public static Intent createGroupInfoIntent(Context context, GroupInfo groupInfo)
	{
		Intent intent = new Intent(context, GroupInfoActivity.class);
		intent.putExtra("__groupInfo__", groupInfo);
		return intent;
	}
	/**
	 * Returns a single slot holding the GroupInfo, or null when it is absent.
	 */
	public static ArrayList parseGroupInfoIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getSerializableExtra("__groupInfo__"));
		return r;
	}
	
	public static Intent createShortVideoRecordActivityIntent(Context context)
	{
		Intent intent = new Intent(context, ShortVideoRecordActivity.class);
		// The save directory is resolved here from ReceivedShortVideoHelper and stored as a
		// string, so the recorder gets the path fixed at the time the Intent is built.
		intent.putExtra("__saveDir__", ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash(context));
		return intent;
	}
	
	public static Intent createUserChooseActivityIntent(Context context, int usedFor, String chatType, String toId)
	{
		Intent intent = new Intent(context, UserChooseActivity.class);
		intent.putExtra("__usedFor__", usedFor);
		intent.putExtra("__chatType__", chatType);
		intent.putExtra("__toId__", toId);
		return intent;
	}
	/**
	 * Returns [usedFor defaulting to -1, chatType, toId].
	 */
	public static ArrayList parseUserChooseActivityIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getIntExtra("__usedFor__", -1));
		r.add(intent.getStringExtra("__chatType__"));
		r.add(intent.getStringExtra("__toId__"));
		return r;
	}

	/**
	 * Returns a single slot holding whatever was stored under "__locationMeta__", or null.
	 */
	public static ArrayList parseViewLocationActivityIntent(Intent intent)
	{
		ArrayList r = new ArrayList();
		r.add(intent.getSerializableExtra("__locationMeta__"));
		return r;
	}
}
