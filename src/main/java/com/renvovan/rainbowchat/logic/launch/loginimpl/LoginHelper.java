/*
 * Collects the shared steps of login. The static block reads the APK version once.
 * constructLoginInfo builds a LoginInfo3 from the form input. Login$CheckUpdateAsyc submits that
 * request over HTTP; on success it stores the user, sets the push alias and saved language, then
 * refreshes the friends and groups lists with the caller's observers. doLoginIMServer builds a new
 * Socket.IO socket on MyApplication.mSocket, attaches the socket manager's handlers and connects.
 * afterLoginIMServerSucess then opens the portal.
 */
package com.renvovan.rainbowchat.logic.launch.loginimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.langauge.MultiLanguageUtil;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.DeviceIdUtil;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import io.socket.client.IO;

import java.net.URISyntaxException;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * (登陆流程)登陆过程中的一些公共方法收录类。
 *
 */
public class LoginHelper {
	/**
	 * Log tag shared by this class and its nested task.
	 */
	public static final String TAG = "LoginHelper";
	// 程序版本信息
	private static int versionCode = 0;
	/**
	 * Both version fields keep their defaults of 0 and "" when the application instance is missing
	 * or the package lookup fails.
	 */
	private static String versionName = "";

	static {
		// Runs once, when the class is first loaded, so the getters always return the values
		// captured at that moment.
		initProgrammVersion();
	}

	private static void initProgrammVersion() {
		// 读取程序版本信息
		Context context = MyApplication.getInstance2();
		try {
			// If the application instance is not ready yet, the lookup is skipped silently and the
			// defaults stay.
			if (context != null) {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				versionCode = info.versionCode; // 版本号
				versionName = info.versionName; // 版本名称
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "读程序版本信息时出错," + e.getMessage(), e);
		}
	}

	/**
	 * Value fixed by the static initializer; it is never refreshed.
	 */
	public static int getAPKVersionCode() {
		return versionCode;
	}

	public static String getAPKVersionName() {
		return versionName;
	}

	/**
	 * 与IM服务器通信，完成登录工作。
	 *
	 * @param actcontext     调用活动的上下文
	 * @param loginUserId the loginUserId
	 * @param loginToken the loginToken
	 */
	public static void doLoginIMServer(Activity actcontext, String loginUserId, String loginToken) {
		// The id, token and calling activity are put on shared application state before the socket
		// is created.
		MyApplication.getInstances().getSocketIoManger().loginUserId = loginUserId;
		MyApplication.getInstances().getSocketIoManger().loginToken = loginToken;
		MyApplication.actcontext = actcontext;
		{
			try {
				// The token goes in the connection query as authorization=<token>, and each call
				// replaces any earlier MyApplication.mSocket with a new socket.
				IO.Options options=new IO.Options();
				options.query ="authorization="+loginToken;
				MyApplication.mSocket = IO.socket(MyApplication.IM_SERVER_IP,options);
			} catch (URISyntaxException e) {
				// A malformed IM_SERVER_IP surfaces here as an unchecked exception to the caller.
				throw new RuntimeException(e);
			}
		}
		// The connect handler is registered with once, so it runs only for the first connection;
		// later reconnections go to onReConnect.
		MyApplication.mSocket.once("connect", MyApplication.getInstances().getSocketIoManger().onConnect);
		MyApplication.mSocket.on("reconnect", MyApplication.getInstances().getSocketIoManger().onReConnect);
		MyApplication.mSocket.on("disconnect", MyApplication.getInstances().getSocketIoManger().onDisconnect);
		MyApplication.mSocket.on("connect_error", MyApplication.getInstances().getSocketIoManger().onConnectError);
		MyApplication.mSocket.on("connect_timeout", MyApplication.getInstances().getSocketIoManger().onConnectTimeOut);
		// Application events take their names and handlers from fields of the same socket manager
		// instance.
		MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().notificationEvent, MyApplication.getInstances().getSocketIoManger().notification_Event);
		MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().messageEvent, MyApplication.getInstances().getSocketIoManger().message_Event);
		MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().groupEvent, MyApplication.getInstances().getSocketIoManger().group_Event);
		MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().rtcEvent, MyApplication.getInstances().getSocketIoManger().rtc_Event);
		MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().bigGroupEvent, MyApplication.getInstances().getSocketIoManger().bigGroup_Event);
		MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().readEvent, MyApplication.getInstances().getSocketIoManger().read_Event);
		MyApplication.mSocket.on(MyApplication.getInstances().getSocketIoManger().secretMessageEvent, MyApplication.getInstances().getSocketIoManger().secret_Event);
		// Connect is called last, so every listener is attached before any event can arrive.
		MyApplication.mSocket.connect();
	}

	/**
	 * 当连接IM服务器成功后，进入主界面。
	 *
	 * @param activity
	 * @see #doLoginIMServer(Activity, String, String)
	 */
	public static void afterLoginIMServerSucess(final Activity activity) {
		// Starts the portal screen, then finishes the calling activity.
		Intent intent = IntentFactory.createPortalIntent(activity);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 构造用户登陆活动时要使用到的敏感信息。
	 * @param activity 当前页面的Activity对象
	 * @param username 用户填写的用户名
	 * @param password 用户填写的密码
	 * @param login_type 用户填写的登录类型
	 * @return
	 */
	public static LoginInfo3 constructLoginInfo(final Activity activity, String username,
	                                            String password,
	                                            String rphonenumber,
	                                            String phonecode,
	                                            String code,
	                                            int login_type,
	                                            String platform_id,
	                                            String loginErrorName) {

		// When login_type is 2, rphonenumber is the username. If loginErrorName is "0", the
		// request is type "2" with code and phone code but no password; otherwise it is type "1"
		// with the password. Any other login_type sends username and password as type "1".
		// loginErrorName must be non-null when login_type is 2.
		LoginInfo3 info = new LoginInfo3();
		if (login_type == 2) {
			if (loginErrorName.equals("0")) {
				info.setType("2");
				info.setCode(code);
				info.setUsername(rphonenumber);
				info.setPhoneCode(phonecode);
			}else{
				info.setUsername(rphonenumber);
				info.setPhoneCode(phonecode);
				info.setType("1");
				info.setPassword(password);
			}
		}else{
			info.setType("1");
			info.setPassword(password);
			info.setUsername(username);
		}
		// The device token, device, OS type and uuid fields are filled the same way for every
		// login type.
		info.setDeviceToken(MyApplication.getInstances().getDeviceToken());
		info.setDevice("mobile");
		info.setOsType("0");

		info.setUuid(DeviceIdUtil.getDeviceId(activity));

		return info;
	}

	/**
	 * Sends the login request on a background thread and handles the reply. pServer is notified on
	 * each failure path. pClient is handed to the friends and groups refresh that follows a
	 * successful login.
	 */
	public static class Login$CheckUpdateAsyc extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {
		private LoginInfo3 loginInfo = null;
		private Observer afterLoginHttpServerFailObs = null;
		private Observer afterLoginIMServerSucessObs = null;

		/**
		 * 构造方法。
		 *
		 * @param activity  调用此AsyncTask的父activity上下文
		 * @param loginInfo
		 * @param pServer
		 * @param pClient
		 */
		public Login$CheckUpdateAsyc(Activity activity, LoginInfo3 loginInfo, Observer pServer, Observer pClient) {
			super(activity, activity.getResources().getString(R.string.login_form_loading_login));
			this.loginInfo = loginInfo;
			this.afterLoginHttpServerFailObs = pServer;
			this.afterLoginIMServerSucessObs = pClient;
			// Turns off the base task's own progress display.
			this.setShowProgress(false);
		}

		private String getResourceString(int resId) {
			return context.getResources().getString(resId);
		}

		@Override
		protected DataFromServer doInBackground(Object... paramArrayOfParams) {
			// onPostExecuteImpl expects the reply as JSON text with code, msg and data fields.
			DataFromServer updateInfo = HttpRestHelper.submitLoginToServer(loginInfo);
			return updateInfo;
		}

		@Override
		protected void onPostExecuteImpl(Object pResult) {
			// A result that is not a String is only logged, and no observer is notified.
			if (pResult instanceof String) {
				JSONObject mRspObject = JSONObject.parseObject((String) pResult);
				String updateInfoJson = mRspObject.getString("code");
				String message = mRspObject.getString("msg");
				String userInfoJson = mRspObject.getString("data");
				System.out.println("服务端返回>>updateInfoJson=" + updateInfoJson);
				// Code "200" is the only branch that stores the user and starts the list
				// refreshes.
				if (updateInfoJson != null && updateInfoJson.equals("200")) {
					MyApplication.getInstances().setLogin(false);
					RosterElementEntity1 user = HttpRestHelper.parseLoginFromServer(userInfoJson);
					// Sets the push alias to the user's id, with sequence number 1.
					JPushInterface.setAlias(context,1,user.getId());
					// userExpend holds JSON whose userConfig entry is re-parsed. If mobileLocale
					// is "zh_CN", language 2 is selected and "zh_CN" is saved; any other value
					// selects language 1 and saves "en". If a key is missing, the current language
					// is left unchanged.
					JSONObject object = JSONObject.parseObject(user.getUserExpend());
					if (object != null && object.containsKey("userConfig")) {
						JSONObject object1 = JSONObject.parseObject(object.get("userConfig").toString());
						if (object1.containsKey("mobileLocale")) {
							String mobileLocale = object1.get("mobileLocale").toString();
							if (mobileLocale.equals("zh_CN")) {
								MultiLanguageUtil.getInstance().updateLanguage(context, 2);
								PreferencesToolkits.saveLanauge(context, "zh_CN", user.getId());
								PreferencesToolkits.saveLanaugeSyS(context,"zh_CN");
							} else {
								MultiLanguageUtil.getInstance().updateLanguage(context, 1);
								PreferencesToolkits.saveLanauge(context, "en", user.getId());
								PreferencesToolkits.saveLanaugeSyS(context,"en");

							}
						}
					}
					String registrationID = JPushInterface.getRegistrationID(context);
					Log.e(TAG,user.getId()+"##11");
					Log.e(TAG,registrationID+"##22");
					// The login token is kept statically on MyApplication for later use.
					MyApplication.AVATAR_TOKEN=user.getToken();
					// 设置当前登录用户的个人信息
					MyApplication.getInstance(context).getIMClientManager().setLocalUserInfo(user);
					// 以本地好友关系的最大时间为基准，刷新好友列表
					Long max = LitePal.where("userid = ?", user.getUserId())
							.max(FriendInfoDB.class, "relationshipTime", long.class);
					// The local user is set before either refresh starts. The baseline is the
					// largest relationshipTime among this user's stored FriendInfoDB rows, passed
					// as a string. Both refreshes get the same two observers, so each may notify
					// them.
					MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().refreshRosterAsync(
							context, this.afterLoginIMServerSucessObs, this.afterLoginHttpServerFailObs,max+"");
					MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().
							refreshGroupsListAsync(context, this.afterLoginIMServerSucessObs,
									this.afterLoginHttpServerFailObs);
				}else if(updateInfoJson != null && updateInfoJson.equals("1000")){
					// Code "1000" opens registration: mode 2 with only the username when there is
					// no phone code, otherwise mode 1 with username and phone code.
					if (loginInfo==null || loginInfo.getPhoneCode()==null){
						getParentActivity().startActivity(IntentFactory.createRegisterIntent(getParentActivity(),2,loginInfo.getUsername(),null));
					}else{
						getParentActivity().startActivity(IntentFactory.createRegisterIntent(getParentActivity(),1,loginInfo.getUsername(),loginInfo.getPhoneCode()));
					}

					// The failure observer is notified only while the parent activity is still
					// running.
					Activity ctx = getParentActivity();
					if (ctx != null && !ctx.isFinishing()) {
						// update view when the activity is active only
						if (this.afterLoginHttpServerFailObs != null) {
							this.afterLoginHttpServerFailObs.update(null, null);
						}
					}
				}else{
					// Any other code shows the server's msg as a toast and then notifies the
					// failure observer.
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					Activity ctx = getParentActivity();
					if (ctx != null && !ctx.isFinishing()) {
						if (this.afterLoginHttpServerFailObs != null) {
							this.afterLoginHttpServerFailObs.update(null, null);
						}
					}
				}
			}
			// 返回非String类型数据，表明服务端返回了无用的信息
			else {
				Log.e(TAG, "服务端返回了无效的登陆反馈信息，result=" + pResult);
			}
		}

		@Override
		protected void onPostExecuteFailImpl(Object pResult) {
			// Unlike the branches above, this path notifies the observer without checking whether
			// the activity is still alive.
			if (this.afterLoginHttpServerFailObs != null) {
				this.afterLoginHttpServerFailObs.update(null, null);
			}
		}
	}
}
