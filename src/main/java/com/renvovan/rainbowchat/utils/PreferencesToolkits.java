/*
 * Stores and reads app settings and per-user values in a single private SharedPreferences file.
 * Two key schemes share that file. The generic is/get/set/remove helpers put the current user's
 * uid in front of the key, so a group setting becomes uid + base key + gid. The dedicated save/get
 * pairs instead add an explicit uid after the base key, or use the bare key for app-wide values
 * such as the login record, line, login type and phone code. Every write calls commit, so the
 * value is on disk when the setter returns.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;

/**
 * APP底层SDK框架中所需的共享参数的工具类。
 */
public class PreferencesToolkits
{
	/**
	 * Log tag. Only setGroupShowNick and setAutoLogin use it.
	 */
	private static final String TAG = PreferencesToolkits.class.getSimpleName();
	// 全局共享配置参数文件名
	public static final String SHARED_PREFERENCES_SHAREDPREFERENCES = "__sharedpreferences__";
	/**
	 * Read and written with no uid prefix, so there is one saved login record per install,
	 * whichever user is logged in.
	 */
	public static final String SHARED_PREFERENCES_KEY_LOGIN$NAME = "__app_l_n__";
	/**
	 * Read and written through is/set, so each logged-in user has a separate tone switch.
	 */
	public static final String SHARED_PREFERENCES_KEY_APP_MSG_TONE = "__app_m_t__";

	// 群聊功能相关
	public static final String SHARED_PREFERENCES_KEY_GROUP$MSG_TONE= "__g_m_t__";
	public static final String SHARED_PREFERENCES_KEY_GROUP$IS_SHOW_NICK= "__g_i_s_n__";//群聊天界面里是否显示显示群成员昵称





	/** 本地最后一条消息的id */
	public static final String LASTMESSAGEID = "__lastMessageId__";

	/**
	 * Combined with a suffix in the same way as LASTMESSAGEID when used.
	 */
	public static final String PREVMESSAGEID = "__prevMessageId__";

	/**
	 * Used both as FRIENDSNUMICON+uid by saveLanauge/getLanauge and bare by
	 * saveLanaugeSyS/getLanaugeSyS. The per-user and global entries share this base and differ
	 * only by the uid suffix.
	 */
	public static final String FRIENDSNUMICON = "__iconFriends__";

	public static final String GROUPICON = "__groupicon__";

	/**
	 * Suffixed with a uid and stored as an int, unlike the string-valued keys around it.
	 */
	public static final String NEWFRIENDSNUM = "__newFriendsNum__";

    /**
     * App-wide key with no uid part.
     */
    public static final String LINE = "__line__";

    public static final String WALLET="__wallet__";

    public static final String LEVEL = "__level__";

    public static final String SECTRET = "__secret__";


	/**
	 * Every accessor in this class goes through here, so all keys live in the one MODE_PRIVATE
	 * file. The multi argument plays no part in choosing the file.
	 */
	public static SharedPreferences getAppDefaultSharedPreferences(Context c, boolean multi)
	{
		int mode = Context.MODE_PRIVATE; 
		return c.getSharedPreferences(SHARED_PREFERENCES_SHAREDPREFERENCES, mode);
	}
	
	/**
	 * Defaults to true, so the tone is on until the current user turns it off.
	 */
	public static boolean isAPPMsgToneOpen(Context c)
	{
		return is(c, SHARED_PREFERENCES_KEY_APP_MSG_TONE, true);
	}
	public static void setAPPMsgToneOpen(Context c, boolean newV)
	{
		set(c, SHARED_PREFERENCES_KEY_APP_MSG_TONE, newV);
	}


	/**
	 * 获取本地登录用户指定群中的消息是否显示昵称的开关状态。
	 * @return
	 */
	public static boolean isGroupShowNick(Context c, String gid)
	{
		// The key is built as prefix + gid and then prefixed again by the uid inside is(). For uid
		// "7" and gid "g1" the stored key is "7__g_i_s_n__g1". Nicknames show by default.
		return is(c, SHARED_PREFERENCES_KEY_GROUP$IS_SHOW_NICK+gid, true);
	}

	/**
	 * 设置本地登录用户指定群中的消息是否显示昵称的开关状态。
	 *
	 * @param newV
	 * @param gid
	 */
	public static void setGroupShowNick(Context c, boolean newV, String gid)
	{
		set(c, SHARED_PREFERENCES_KEY_GROUP$IS_SHOW_NICK+gid, newV);

		// Logs the key without the uid prefix that set() adds, so the logged name differs from the
		// stored one.
		Log.d(TAG, "............. 正在设置 "+SHARED_PREFERENCES_KEY_GROUP$IS_SHOW_NICK+ gid+"的值："+newV);
	}


	public static boolean isGroupMsgToneOpen(Context c, String gid)
	{
		// Unlike the app-wide tone, a group tone defaults to off until it is set for that group.
		return is(c, SHARED_PREFERENCES_KEY_GROUP$MSG_TONE+gid, false);
	}
	public static void setGroupMsgToneOpen(Context c, boolean newV, String gid)
	{
		set(c, SHARED_PREFERENCES_KEY_GROUP$MSG_TONE+gid, newV);
	}




	/**
	 * 获取指定配置项的boolean值（key以当前登录用户的uid为前缀）。
	 * 
	 * @param c
	 * @param key
	 * @param defaultV
	 * @return
	 */
	public static boolean is(Context c, String key, boolean defaultV)
	{
		// The uid is read afresh on each call. The same key therefore reads a different entry
		// after the logged-in user changes.
		return getAppDefaultSharedPreferences(c, true).getBoolean(getLocalUserUid()+key, defaultV);
	}


	public static String get(Context c, String key, String defaultV)
	{
		// String counterpart of is(). It uses the same uid-prefixed key, so set(c, key, String)
		// values are found here.
		return getAppDefaultSharedPreferences(c, false).getString(getLocalUserUid()+key, defaultV);
	}

    /**
     * 存储指定的boolean值。
     * 
     * @param c
     * @param key
     * @param newV
     */
    public static void set(Context c, String key, boolean newV)
    {
        // Writes under the same uid + key that is() reads. Pairing set with is() for one key is
        // what makes a value round-trip.
        Editor editor = getAppDefaultSharedPreferences(c, true).edit();
        editor.putBoolean(getLocalUserUid()+key, newV);
        editor.commit();
    }

    public static void set(Context c, String key, String newV)
    {
        Editor editor = getAppDefaultSharedPreferences(c, true).edit();
        editor.putString(getLocalUserUid()+key, newV);
        editor.commit();
    }

    /**
     * 删除指定的key配置项。
     * 
     * @param c
     * @param key
     */
    public static void remove(Context c, String key)
    {
        Editor editor = getAppDefaultSharedPreferences(c, true).edit();
        // Removes only the current user's entry. Another user's value under the same base key
        // stays.
        editor.remove(getLocalUserUid()+key);
        editor.commit();
    }
    
	/**
	 * 获取当前登陆用户的uid。
	 * 
	 * @return
	 */
	private static String getLocalUserUid()
	{
		// 从IMClientManager来获得
		RosterElementEntity1 u = MyApplication.getInstance2().getIMClientManager().getLocalUserInfo();
		// With no local user the prefix is empty, so the bare key is used and shared by every call
		// made while nobody is logged in.
		if(u != null)
			return u.getId();

		// 获取不到则统一给默认值
		return "";
	}

	///默认登陆用户-存储begin------------------------------------------------------------------------------------------------
	/**
	 * 获取本地登录用户的一些必要登录信息（本参数属于应用程序的全局存储）。
	 * 
	 * @param ctx
	 * @return
	 */
	public static LoginInfoToSave getDefaultLoginName(Context ctx)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		String g = sp.getString(SHARED_PREFERENCES_KEY_LOGIN$NAME, null);
		// Returns null when nothing was saved. Otherwise the stored JSON string is parsed back
		// through LoginInfoToSave.fromJSON.
		return g != null? LoginInfoToSave.fromJSON(g) : null;
	}
	public static void setAutoLogin(Context ctx, boolean autoLogin)
	{
		// Any exception in the read-modify-write is caught and only logged, so callers never see a
		// failure here.
		try {
			//更新用户偏好的设置
			LoginInfoToSave novo = getDefaultLoginName(ctx);
			// When no record exists, novo stays null and saveDefaultLoginName below writes null
			// for the login key.
			if(novo != null)
				novo.setAutoLogin(autoLogin);
			// Writes the whole record back, so other fields of the saved login survive the
			// auto-login change.
			saveDefaultLoginName(ctx, novo);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}
	public static void saveDefaultLoginName(Context ctx, LoginInfoToSave novo)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		Editor editor = sp.edit();
		// 本地存储的必要信息以json格式存储
		String g = (novo == null)?null:LoginInfoToSave.toJSON(novo);
		// The JSON text is the only form stored. getDefaultLoginName is the matching reader.
		editor.putString(SHARED_PREFERENCES_KEY_LOGIN$NAME, g);
		editor.commit();
	}

	public static void saveLastMessageId(Context ctx, String novo,String senderUid)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		Editor editor = sp.edit();

		// Keyed by the sender uid passed in, not by the logged-in user, so each conversation
		// partner keeps its own last id.
		editor.putString(LASTMESSAGEID+senderUid,novo);
		editor.commit();
	}

	public static String getLastMessageId(Context ctx,String senderUid)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		// Null means no id has been saved for that sender.
		String g = sp.getString(LASTMESSAGEID+senderUid, null);
		return g;
	}

    /**
     * 保存好友数量的参数
     * @param ctx
     * @param level
     * @param uid
     */
	public static void saveNewFriendsNum(Context ctx, int level, String uid)
     {
         SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
         Editor editor = sp.edit();
        // Stored as an int under NEWFRIENDSNUM + uid. The parameter named level carries the count.
        editor.putInt(NEWFRIENDSNUM+uid, level);
        editor.commit();
     }
 
     /**
      * 获取好友数量的参数
      * @param ctx
      * @param uid
      * @return
      */
     public static  int getNewFriendsNum(Context ctx, String uid)
     {
         SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
         // Returns 0 when nothing has been saved for this uid.
         int g = sp.getInt(NEWFRIENDSNUM+uid, 0);
         return g;
     }

	public static void saveLanauge(Context ctx, String level, String uid)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		Editor editor = sp.edit();
		// Writes FRIENDSNUMICON + uid. getLanauge reads the same key.
		editor.putString(FRIENDSNUMICON+uid, level);
		editor.commit();
	}

	/**
	 * 获取指定用户的语言参数
	 * @param ctx
	 * @param uid
	 * @return
	 */
	public static  String getLanauge(Context ctx, String uid)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		// Null when no per-user value exists. Callers can then fall back to getLanaugeSyS.
		String g = sp.getString(FRIENDSNUMICON+uid, null);
		return g;
	}
	/**
	 * 保存线路参数
	 * @param ctx
	 */
	public static void saveLine(Context ctx, String line)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		Editor editor = sp.edit();
		// App-wide value with no uid in the key, so it survives a user switch.
		editor.putString(LINE, line);
		editor.commit();
	}
	/**
	 * 获取线路参数
	 * @param ctx

	 * @return
	 */
	public static String getLine(Context ctx)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		// Null until saveLine has been called.
		return sp.getString(LINE, null);
	}






	public static void savewallet(Context ctx, String level, String uid)

	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		Editor editor = sp.edit();
		// Stored as a string under WALLET + uid.
		editor.putString(WALLET+uid, level);
		editor.commit();
	}

	/**
	 * 获取指定用户的钱包参数
	 * @param ctx
	 * @param uid
	 * @return
	 */
	public static  String getwallet(Context ctx, String uid)

	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		// Defaults to "0" when nothing is stored for this uid.
		String g = sp.getString(WALLET+uid, "0");
		return g;
	}







	public static void saveLanaugeSyS(Context ctx, String level)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		Editor editor = sp.edit();
		// Same base key as the per-user entries but with no suffix, so it holds the app-wide
		// value.
		editor.putString(FRIENDSNUMICON, level);
		editor.commit();
	}

	/**
	 * 获取全局的语言参数
	 * @param ctx
	 * @return
	 */
	public static  String getLanaugeSyS(Context ctx)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		// Returns an empty string, not null, when unset, unlike getLanauge.
		String g = sp.getString(FRIENDSNUMICON, "");

		return g;
	}







	public static void saveLevel(Context ctx, String level, String uid)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		Editor editor = sp.edit();
		// Stored as a string under LEVEL + uid.
		editor.putString(LEVEL+uid, level);
		editor.commit();
	}

	/**
	 * 获取指定用户的等级参数
	 * @param ctx
	 * @param uid
	 * @return
	 */
	public static  String getLevel(Context ctx, String uid)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		// Defaults to "1" for a uid with no saved level.
		String g = sp.getString(LEVEL+uid, "1");
		return g;
	}

	public static void saveSecret(Context ctx, String level, String uid)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		Editor editor = sp.edit();
		// Written under SECTRET + uid as plain text in the shared file.
		editor.putString(SECTRET+uid, level);
		editor.commit();
	}

	/**
	 * 获取指定用户的secret参数
	 * @param ctx
	 * @param uid
	 * @return
	 */
	public static  String getSecret(Context ctx, String uid)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		// Defaults to "1" when unset, the same default as getLevel.
		String g = sp.getString(SECTRET+uid, "1");
		return g;
	}



	/**
	 * 删除默认登录用户信息
	 * @param ctx
	 */
	public static void removeDefaultLoginName(Context ctx)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		Editor editor = sp.edit();
		// Deletes only the saved login record. Per-user values and the login type remain.
		editor.remove(SHARED_PREFERENCES_KEY_LOGIN$NAME);
		editor.commit();
	}


   //登录 类型的存储START LOGINTYPE__
   public static final String LOGINTYPE = "__logintype__";

   /**
    * 保存登录类型
    * @param ctx
    */
   public static void saveLoginType(Context ctx, String loginType)
   {
	   SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
	   Editor editor = sp.edit();
	   // App-wide key, not tied to any uid.
	   editor.putString(LOGINTYPE, loginType);
	   editor.commit();
   }
   /**
    * 获取登录类型
    * @param ctx
    
    * @return
    */
   public static String getLoginType(Context ctx)
   {
	   SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
	   // Returns "2" when no login type has been saved.
	   String loginType = sp.getString(LOGINTYPE, "2");
	   return loginType;
   }
	/////////////////LOGINTYPE登录类型的存储END////////////////////////


   //电话----
	public static final String PHONECODE = "__phonecode__";
	/**
	 * The parameter is named loginType but holds the value stored under PHONECODE.
	 */
	public static void savePhoneCode(Context ctx, String loginType)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		Editor editor = sp.edit();
		editor.putString(PHONECODE, loginType);
		editor.commit();
	}
	/**
	 * 获取电话区号参数
	 * @param ctx


	 * @return
	 */
	public static String getPhoneCode(Context ctx)
	{
		SharedPreferences sp = getAppDefaultSharedPreferences(ctx, true);
		// Returns "+86" until savePhoneCode stores another value.
		String loginType = sp.getString(PHONECODE, "+86");
		return loginType;
	}
}
