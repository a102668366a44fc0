/*
 * Acts as the process-wide application object. It builds every server address from one root that a
 * system property can override, and it creates the shared IM, socket, big-file and mall managers
 * in onCreate. It also holds call and chat state that activities read and write through plain
 * getters and setters. onCreate has to run before anything else uses this class, because it sets
 * the static instance returned by getInstances and getInstance2 and installs the crash handlers. A
 * count of started activities spots the return to foreground and may reopen an unfinished call
 * screen, and a message overlay at the top of the screen removes itself after a few ticks of a
 * one-second timer.
 */
package com.renvovan.rainbowchat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.AppManager;
import com.selsatec.android.ApplicationRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.renvovan.mall.MallGlobal;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.listForFront;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileDownloadManager;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.webrtc.net.HttpRequestPresenter;
import com.renvovan.rainbowchat.webrtc.net.urlconn.UrlConnRequest;
import com.renvovan.rainbowchat.webrtc.utils.CrashHandler;
import com.renvovan.rainbowchat.webrtc.voip.CallMultiActivity;
import com.renvovan.rainbowchat.webrtc.voip.CallSingleActivity;
import com.renvovan.rainbowchat.webrtc.voip.VoipEvent;

import io.socket.client.Socket;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;
import org.webrtc.SurfaceViewRenderer;

public class MyApplication extends ApplicationRoot
implements MallGlobal.RobotimeMallProvider// 向企业商城提供所需数据
{
	/** 是否禁用实时音视频服务，默认为false */
	public static final boolean NO_REAL_TIME_VOICE$VEDIO_SERVICE = false;
	
	public static boolean offlinmsg = false;


	/**
	 * Account Cancellation CN
	 */
	public static final String Account_cancellation_CN_URL = "https://api.chat.example/cancellation.html";

	/**
	 * Account Cancellation EN
	 */
	public static final String Account_cancellation_EN_URL = "https://api.chat.example/cancellation_en.html";
	/**
	 * 隐私政策中文页面地址
	 */
	public static final String RBCHAT_PRIVACY_CN_URL =
			"https://api.chat.example/privacy.html";

	/**
	 * 隐私政策英文页面地址
	 */
	public static final String RBCHAT_PRIVACY_EN_URL = "https://api.chat.example/privacy_en.html";

	/**
	 * 服务协议中文页面地址
	 */
	public static final String RBCHAT_REGISTER_AGREEMENT_CN_URL = "https://api.chat.example/agreement.html";

	/**
	 * 服务协议英文页面地址
	 */
	public static final String RBCHAT_REGISTER_AGREEMENT_EN_URL = "https://api.chat.example/agreement_en.html";

	/** RainbowChat官方邮箱 */
	public static final String RBCHAT_OFFICAL_MAIL = "contact@chat.example";

	/** RainbowChat官方网站 */
	public static final String RBCHAT_OFFICAL_WEBSITE = "https://api.chat.example";

	public static final int IM_SERVER_PORT = 9903;
	//表示没启动App
	public static int started = 0;

	/** PayPal Express Check Out 开始执行支付时的地址 */
	public static final String PAYPAL_EXPRESS_CHECK_OUT_ADDRESS = "https://www.paypal.com/cgi-bin/webscr";

	/** 用户向PayPal支付后最终资金将到哪个账户 */
	public static final String PAYPAL_BUSINESS_SELLER_MAIL = "contact@chat.example";

	/**
	 * 共用的HTTP Server所在接入路径
	 */
	/** 服务器根地址: 系统属性 rainbowchat.server 可指向本机(如 http://127.0.0.1:8080) */
	public static final String SERVER_ROOT_URL =
			System.getProperty("rainbowchat.server", "https://api.chat.example");

	/**
	 * Holds the same value as HTTP_SERVER_ROOT_URL below but is final, and createRobotimeMall
	 * passes this one to the mall, so reassigning the non-final root later does not move the mall.
	 */
	public static final String HTTP_COMMON_CONTROLLER_URL =
			SERVER_ROOT_URL + "/api5001";

	/** HTTP服务根地址 */
	public static  String HTTP_SERVER_ROOT_URL =
			SERVER_ROOT_URL + "/api5001";
	/**
	 * Second root under /api5002, kept apart from the /api5001 root above; like it, it is
	 * non-final and can be reassigned at run time.
	 */
	public static  String HTTP_SERVER_ROOT_URL_BIGGROUP =
			SERVER_ROOT_URL + "/api5002";
	/**微聊im服务器的ip*/
	public static  String IM_SERVER_IP =
			System.getProperty("rainbowchat.im", SERVER_ROOT_URL);

	/** 线路（主机名）的根地址: 设了系统属性 rainbowchat.server（及 rainbowchat.im）时每条线路都指向它 */
	public static String lineUrl(String host, boolean im)
	{
		String s = System.getProperty("rainbowchat.server");
		// For IM lines rainbowchat.im wins, and it falls back to the server property, so setting
		// only rainbowchat.server still redirects IM lines too.
		if(im)
			s = System.getProperty("rainbowchat.im", s);
		return s != null ? s : "https://" + host;
	}
	/** 后台头像上传controller */
	public static final String AVATAR_UPLOAD_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/upload/avatar";
	/** 后台群聊头像上传controller */
	public static final String AVATAR_UPLOAD_CONTROLLER_URL_ROOT_GROUP =
			MyApplication.HTTP_SERVER_ROOT_URL + "/upload/groupAvatar/";

	/** 后台头像下载包装接口 */
	public static final String AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/download/portrait";
	/**
	 * These final addresses are computed once at class load from HTTP_SERVER_ROOT_URL, so later
	 * assignments to that static field do not change them.
	 */
	public static final String MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/upload/image";
	public static final String VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/upload/msgVoice";
	/**
	 * Uses the same upload path as MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT; the voice pair two lines
	 * down likewise shares one path.
	 */
	public static final String MY$PHOTO_UPLOAD_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/upload/image";
	public static final String MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/upload/msgVoice";
	/** 后台二进制文件（如头像、群聊天图片或语音文件等）下载包装接口 */
	public static final String BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/download/binary";
	/** BigFileUploader的Controller请求地址 */
	public static final String BIG_FILE_UPLOADER_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/upload/bigFile";

	/** BigFileDownloader的Controller请求地址 */
	public static final String BIG_FILE_DOWNLOADER_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/download/bigFile";

	/** ShortVideoUploader的Controller请求地址 */
	public static final String SHORTVIDEO_UPLOADER_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/upload/shortVideo";

	/** ShortVideoDownloader的Controller请求地址 */
	public static final String SHORTVIDEO_DOWNLOADER_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/download/shortVideo";

	/** ShortVideoThumbUploader的Controller请求地址 */
	public static final String SHORTVIDEO_THUMB_UPLOADER_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/upload/shortVideoThumb";

	/** ShortVideoThumbDownloader的Controller请求地址 */
	public static final String SHORTVIDEO_THUMB_DOWNLOADER_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/download/shortVideoThumb";

	/** 位置预览图上传的Controller请求地址 */
	public static final String LOCATION_PREVIEW_UPLOADER_CONTROLLER_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/LocationPreviewUploader";

	/** 后端store商品图片的根路径 */
	public static final String DIR_OF_MALL_GOODS_PICS_URL_ROOT =
			MyApplication.HTTP_SERVER_ROOT_URL + "/temp_for_mall/";

	/** 常见问题中文页面地址 */
	public static final String RBCHAT_QNA_CN_URL = MyApplication.HTTP_SERVER_ROOT_URL + "/clause/qna_cn.html";

	/** 常见问题英文页面地址 */
	public static final String RBCHAT_QNA_EN_URL = MyApplication.HTTP_SERVER_ROOT_URL + "/clause/qna.html";

	/** PayPal Express Check Out 执行完成时的地址 */
	public static final String PAYPAL_EXPRESS_CHECK_OUT_RETURN_URL =
			MyApplication.HTTP_SERVER_ROOT_URL + "paypal/result.jsp";

	// ***********************************************************************************************************
	// android app自已使用的HTTP controller/action等END
	// ***********************************************************************************************************

	public static Boolean FriendList = false;
	public static Boolean GroupsList = false;

	private IMClientManager imClientManager = null;

	private SocketIoManger socketIoManger = null;

	public static Socket mSocket;

	private BigFileUploadManager bigFileUploadManager = null;
	private BigFileDownloadManager bigFileDownloadManager = null;

	public static int appHearthCheckFlag = -1;

    public static String AVATAR_TOKEN = "";

	/** 企业商城功能对象全局访问接口 */
	private MallGlobal robotimeMall = null;

	// ***********************************************************************************************************
	// activity/view-data等持久化存放开始
	// ***********************************************************************************************************
    
	private static MyApplication self = null;
	/**
	 * Returns the same object as getInstances; both are null until onCreate has run.
	 */
	public static MyApplication getInstance2()
	{
		return self;
	}

    private String username = "";
    private String roomId = "";
    //记录当前设备的 DeviceToken
    private String DeviceToken = "";
    private String otherUserId = "";
    private String groupId = "";
    private String userIds = "";

	// 记录是否是切换摄像头状态
    private boolean isQieHuan = false;
    private boolean isFullScreenRemote = false;
	private boolean groupchat = false;
	public static Boolean mSocketCS = true;
	/**
	 * The getter hands out this map object itself, so changes a caller makes to it are seen by
	 * every other reader.
	 */
	private Map<String, Object> qlsx = new HashMap<>();

	private int biggrouptype = 0;
	//本地视图
	private SurfaceViewRenderer localSurfaceView;
	//对方视图
	private SurfaceViewRenderer remoteSurfaceView;
	private boolean dlsfxp = false;

	private List<String> yqrid = new ArrayList<>();
	private String allGroupMember = "";
	public static Context actcontext = null;

    /**
     * Static access to the instance set in onCreate; callers running before onCreate get null.
     */
    public static MyApplication getInstances() {
        return app;
    }

    private static MyApplication app;
	private Map<String, Object> grouprtc = new HashMap<>();

	private String userList = "";
	private String roomSize = "";
	public Boolean groupAccept = false;
	//创建群聊
	public Boolean groupCreat = false;
	//创建单聊
	public Boolean singleCreat = false;
	public Boolean single = false;

	public Boolean moveOrClick = true;

	public int i = 0;
	private String mTargetId = "";
	//是否是圈子通知
	public Boolean webrtcNotify = false;
	private String extra = "";
	private String finger = "";
	private boolean isForward = false;
	private String WarnMessage = null;

	//是否纯音频通话
	public static Boolean isAudioOnly = false;
	/*
	 * 是否点击的圈子
	 */
	public static Boolean friendstate = true;
	/*
	 * 防止点击过快崩溃
	 */
	public static Boolean ZDDLstatue = false;
	public static Boolean DLstatue = false;

	static {
		// Runs once when the class is loaded, which is before onCreate.
		WidgetUtils.toastTypeSurport = 31;
	}

	/**
	 * Webrtc使用
	 */
	private Intent intent;
	private ArrayList<String> webrtcUrl;
	private boolean clickClose = false;

	/**
	 * The order of steps matters: the overlay setup and database init come first, the static
	 * instances are set before any manager is built, and the mall is built after imClientManager
	 * because its callbacks read that field.
	 */
	@Override
	public void onCreate()
	{
		/* *系统的全局初始化动作放于此 */
		super.onCreate();
		//声明一个整个应用全局属性变量的wm，方便在所有Activity中实时更改该属性
		initWindowManager();

		// Initializes the LitePal database library with this context before any code can touch its
		// models.
		LitePal.initialize(this);

		self = this;
        app = this;
		// CrashHandler is installed first and then read back as the saved default, so the app's
		// own handler installed next passes each uncaught exception on to CrashHandler rather than
		// to the platform's handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		HttpRequestPresenter.init(new UrlConnRequest());
		SkyEngineKit.init(new VoipEvent());
		// 保存当前的未捕捉异常处理器
		defaultSystemUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 改用RainbowChat自定义的未捕捉异常处理器
		Thread.setDefaultUncaughtExceptionHandler(rainbowChatUncaughtExceptionHandler);


        // Each manager receives this application as its context; the getters below return null if
        // called before this point.
        imClientManager = new IMClientManager(this);
		socketIoManger = new SocketIoManger(this);
		bigFileUploadManager = new BigFileUploadManager(this);
		bigFileDownloadManager = new BigFileDownloadManager(this);
		robotimeMall = createRobotimeMall();

		// Registers the crash reporting library with the application context.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		//定义全局的app生命周期事件监听器
		this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
				// The counter rises on each started activity and falls on each stopped one, so it
				// reaching 1 marks the move from no visible activity to one.
				started++;
				// The reopen path needs all of: no stored intent, no meeting or single-call
				// fragment showing, a current session, and a connection status other than
				// "onConnected".
				if (started == 1) {
					Log.i("MyApplication","应用回到前台");
					//自动跳回通话界面
					if (MyApplication.getInstances().getIntent()==null&&CallMultiActivity.fragmentMeeting==null&&CallSingleActivity.currentFragment==null){
						CallSession currentSession = SkyEngineKit.Instance().getCurrentSession();
						if (currentSession!=null){
							if (!currentSession.getConnectionstatus().equals("onConnected")){
								// Takes the single-call branch only when the session has a target
								// and singleCreat is set; any other session is treated as a group
								// call keyed by its room id.
								if (currentSession.mTargetId!=null&&MyApplication.getInstances().getSingleCreat()){
									FriendInfo beanByUserId = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(currentSession.mTargetId);
									if (beanByUserId!=null&&beanByUserId.getUserNickname()!=null){
										// Opens the call screen over whatever activity AppManager
										// reports as current; the friend must have a known
										// nickname, otherwise nothing is opened.
										CallSingleActivity.openActivity(AppManager.getAppManager().currentActivity(), currentSession.mTargetId, false, beanByUserId.getUserNickname(), currentSession.isAudioOnly(), true,2);
									}
								}else {
									String roomId = currentSession.getRoomId();
									if (roomId!=null){
										// Values in the grouprtc map are lists of member maps,
										// keyed by room id. A missing or empty list means the
										// group call screen is not reopened.
										List<Map<String, Object>> grouprtc = (List<Map<String, Object>>)MyApplication.getInstances().getGrouprtc().get(roomId);
										// On a hit, the group call screen reopens for that room
										// and groupchat is set to true so later code treats the
										// session as a group call.
										if (grouprtc!=null&&grouprtc.size()>0){
											CallMultiActivity.openActivity(activity, roomId, false, grouprtc, "", MyApplication.getInstances().getOtherUserId(),false);
											MyApplication.getInstances().setGroupchat(true);
										}
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {
				// A drop to zero only logs; leaving the foreground changes no state.
				started--;
				if (started == 0) {
					Log.i("MyApplication","应用退到后台");
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});
	}

	public BigFileUploadManager getBigFileUploadManager()
	{
		return this.bigFileUploadManager;
	}

	public BigFileDownloadManager getBigFileDownloadManager()
	{
		return this.bigFileDownloadManager;
	}

	/**
	 * @return the imClientManager
	 */
	public IMClientManager getIMClientManager()
	{
		return imClientManager;
	}

	public SocketIoManger getSocketIoManger()
	{
		return socketIoManger;
	}
	/**
	 * Reads the static field, so every caller shares one socket; nothing in this class assigns it.
	 */
	public Socket getSocket()
	{
		return mSocket;
	}
	/**
	 * A flag only; this class never reads it, it just stores what callers set.
	 */
	private boolean needRefreshPhotoListForUpdate = false;
	
	public boolean isNeedRefreshPhotoListForUpdate()
	{
		return needRefreshPhotoListForUpdate;
	}

	public void setNeedRefreshPhotoListForUpdate(boolean needRefreshPhotoListForUpdate)
	{
		this.needRefreshPhotoListForUpdate = needRefreshPhotoListForUpdate;
	}

	/**
	 * 程序自已实现的未捕捉异常处理器.
	 */
	private Thread.UncaughtExceptionHandler rainbowChatUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
	{
		// Logs, exits through LoginActivity, then hands the exception to the saved handler. That
		// handler is assigned in onCreate, after field initializers have already run, so the null
		// initializer does not overwrite it.
		@Override
		public void uncaughtException(Thread thread, Throwable ex)
		{
			// Guards the log call, but the null exception is still passed on to the saved handler.
			if (ex != null)
			{
				Log.e("_unCaughtExHandler", ex.getMessage(), ex);
			}

			// 退出应用程序
			LoginActivity.systemExit(MyApplication.this, true);

			// 交给之前保存的异常处理器继续处理
			defaultSystemUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
	};

	/**
	 * 在设置自定义处理器之前已设置的未捕捉异常处理器.
	 */
	private Thread.UncaughtExceptionHandler defaultSystemUncaughtExceptionHandler = null;
	
	/**
	 * Builds an anonymous MallGlobal whose callbacks read the logged-in user from imClientManager
	 * each time they are called, so they follow login and logout without being rebuilt.
	 */
	private MallGlobal createRobotimeMall()
	{
		// Passes the common controller root and the goods picture root built from
		// HTTP_SERVER_ROOT_URL.
		MallGlobal mall = new MallGlobal(HTTP_COMMON_CONTROLLER_URL, DIR_OF_MALL_GOODS_PICS_URL_ROOT) {
			@Override
			public String getLoginedUserUid() {
				// Returns null while no local user is logged in; getLoginedUserMail below does the
				// same.
				if(imClientManager.getLocalUserInfo() != null)
					return imClientManager.getLocalUserInfo().getId();
				return null;
			}

			@Override
			public String getLoginedUserMail()
			{
				if(imClientManager.getLocalUserInfo() != null)
					return imClientManager.getLocalUserInfo().getUserAccount();
				return null;
			}

			// Builds a new map on each call with the seller account, the checkout start address
			// and the return address under fixed placeholder-style keys.
			@Override
			public Map<String, String> getPayPalExpressCheckOutConfig()
			{
				// 用于客户端paypal支付所需联线企业paypal账户用的paypal账户信息
				Map<String, String> ENV = new HashMap<String, String>();

				// 最终资金到达#seller_acount#所代表的账户
				ENV.put("__seller_acount__", PAYPAL_BUSINESS_SELLER_MAIL);
				// 开始执行支付时的地址
				ENV.put("__express_check_out_url__", PAYPAL_EXPRESS_CHECK_OUT_ADDRESS);
				// 执行完成时的地址
				ENV.put("__express_check_out_return_url__", PAYPAL_EXPRESS_CHECK_OUT_RETURN_URL);

				return ENV;
			}

			@Override
			public void doExit(Activity context)
			{
				// Leaving the mall logs the user out through LoginActivity.
				LoginActivity.doLogout(context, true, null);
			}

			@Override
			public String getGoodPicsCachedDirPath()
			{
				// 商品图片缓存的根目录
				File pathRoot = Environment.getExternalStorageDirectory();
				// Returns null when external storage is missing; otherwise the cache folder sits
				// under its root. That folder is not created here.
				if(pathRoot != null && pathRoot.exists())
					return pathRoot.getAbsolutePath()+"/bros_pro/mall/";
				return null;
			}
		};
		return mall;
	}

	/**
	 * Fulfills the provider interface; it returns null before onCreate has built the mall.
	 */
	@Override
	public MallGlobal getRobotimeMall()
	{
		return robotimeMall;
	}

	// ***********************************************************************************************************
	// *数据持久化等结束
	// ***********************************************************************************************************

	public static MyApplication getInstance(Context context)
	{
		// Casts the application context, so it works from any Context of this process once the
		// application object exists.
		return (MyApplication) context.getApplicationContext();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getOtherUserId() {
		return otherUserId;
	}
	public void setOtherUserId(String otherUserId) {
		this.otherUserId = otherUserId;
	}

	public String getGroupId() {
		return groupId;
	}
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public boolean isQieHuan() {
		return isQieHuan;
	}
	
	public void setQieHuan(boolean isQieHuan){
		this.isQieHuan = isQieHuan;
	}

	public SurfaceViewRenderer getLocalSurfaceView() {
		return localSurfaceView;
	}

	public void setLocalSurfaceView(SurfaceViewRenderer localSurfaceView) {
		this.localSurfaceView = localSurfaceView;
	}

	public SurfaceViewRenderer getRemoteSurfaceView() {
		return remoteSurfaceView;
	}

	public void setRemoteSurfaceView(SurfaceViewRenderer remoteSurfaceView) {
		this.remoteSurfaceView = remoteSurfaceView;
	}

	public boolean isFullScreenRemote() {
		return isFullScreenRemote;
	}

	public void setFullScreenRemote(boolean fullScreenRemote) {
		isFullScreenRemote = fullScreenRemote;
	}

	public boolean isGroupchat() {
		return groupchat;
	}

	public void setGroupchat(boolean groupchat) {
		this.groupchat = groupchat;
	}

	public Map<String, Object> getQlsx() {
		return qlsx;
	}

	public void setQlsx(Map<String, Object> qlsx) {
		this.qlsx = qlsx;
	}

	public List<String> getYqrid() {
		return yqrid;
	}

	public void setYqrid(List<String> yqrid) {
		this.yqrid = yqrid;
	}

	public boolean isDlsfxp() {
		return dlsfxp;
	}

	public void setDlsfxp(boolean dlsfxp) {
		this.dlsfxp = dlsfxp;
	}

	public String getDeviceToken() {
		return DeviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		DeviceToken = deviceToken;
	}

	public String getUserList() {
		return userList;
	}

	public void setUserList(String userList) {
		this.userList = userList;
	}

	public String getRoomSize() {
		return roomSize;
	}

	public void setRoomSize(String roomSize) {
		this.roomSize = roomSize;
	}

	public String getmTargetId() {
		return mTargetId;
	}

	public void setmTargetId(String mTargetId) {
		this.mTargetId = mTargetId;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public Boolean getGroupCreat() {
		return groupCreat;
	}

	public void setGroupCreat(Boolean groupCreat) {
		this.groupCreat = groupCreat;
	}

	public Boolean getSingle() {
		return single;
	}

	public void setSingle(Boolean single) {
		this.single = single;
	}

	public Map<String, Object> getGrouprtc() {
		return grouprtc;
	}

	public void setGrouprtc(Map<String, Object> grouprtc) {
		this.grouprtc = grouprtc;
	}

	public Boolean getMoveOrClick() {
		return moveOrClick;
	}

	public void setMoveOrClick(Boolean moveOrClick) {
		this.moveOrClick = moveOrClick;
	}

	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}

	public Boolean getSingleCreat() {
		return singleCreat;
	}

	public void setSingleCreat(Boolean singleCreat) {
		this.singleCreat = singleCreat;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public Boolean getWebrtcNotify() {
		return webrtcNotify;
	}

	public void setWebrtcNotify(Boolean webrtcNotify) {
		this.webrtcNotify = webrtcNotify;
	}

	/**
	 * Backed by the public field GmTargetId, so callers can also bypass these accessors.
	 */
	public String getGmTargetId() {
		return GmTargetId;
	}

	public void setGmTargetId(String gmTargetId) {
		GmTargetId = gmTargetId;
	}

	public int getBiggrouptype() {
		return biggrouptype;
	}

	public void setBiggrouptype(int biggrouptype) {
		this.biggrouptype = biggrouptype;
	}

	public List<listForFront.DataBean> getDataBeanList() {
		return dataBeanList;
	}

	public void setDataBeanList(List<listForFront.DataBean> dataBeanList) {
		this.dataBeanList = dataBeanList;
	}

	public String GmTargetId;

	/**
	 * 是否强制刷新登录
	 */
	private boolean login = true;
	/**
	 * Starts empty rather than null, so callers can iterate it before anything is set.
	 */
	private List<listForFront.DataBean> dataBeanList = new ArrayList<>(); //保存所有人员信息
	/**
	 * Defaults to true until a caller clears it.
	 */
	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getAllGroupMember() {
		return allGroupMember;
	}

	public void setAllGroupMember(String allGroupMember) {
		this.allGroupMember = allGroupMember;
	}

	public boolean isClickClose() {
		return clickClose;
	}

	public void setClickClose(boolean clickClose) {
		this.clickClose = clickClose;
	}

	public ArrayList<String> getWebrtcUrl() {
		return webrtcUrl;
	}

	public void setWebrtcUrl(ArrayList<String> webrtcUrl) {
		this.webrtcUrl = webrtcUrl;
	}

	public String getWarnMessage() {
		return WarnMessage;
	}

	public void setWarnMessage(String warnMessage) {
		WarnMessage = warnMessage;
	}

	/**
	 * 获取当前包签名的SHA1值（大写十六进制），失败时返回null
	 */
	public static String sHA1(Context context) {
		// Any failure, such as a missing package, no signatures or no SHA1 digest, ends in the
		// catch and returns null.
		try {
			// Only the first signing certificate is hashed, even when the package lists more than
			// one.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			byte[] cert = info.signatures[0].toByteArray();
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(cert);
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < publicKey.length; i++) {
				// Masking with 0xFF turns a signed byte into 0–255: -1 becomes 255 and gives "FF".
				String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
				// Pads single digits: byte 0x0A gives "A", which is stored as "0A", so each byte
				// yields exactly two characters and a SHA1 digest yields 40.
				if (appendString.length() == 1) {
					hexString.append("0");
				}
				hexString.append(appendString);
			}
			String result = hexString.toString();
			return result;
		} catch (Exception e) {
		}
		return null;
	}


	/**
	 * 悬浮窗自动关闭用的定时器
	 */
	private Timer mTimer;
	/**
	 * 悬浮窗是否需要新添加到窗口
	 */
	private boolean wmTag;
	private View v_floatView;
	private WindowManager.LayoutParams params;
	private WindowManager wm;

	/**
	 * 初始化运行于全局的WindowManager
	 */
	private void initWindowManager() {
		// Called at the start of onCreate; wm and params are reused by every overlay shown later.
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		params = new WindowManager.LayoutParams();
		// 设置窗口的属性
		// 设置类型，指示窗口显示在应用程序窗口之上（Android 8起只许TYPE_APPLICATION_OVERLAY）
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		// 设置像素格式为RGBA_8888
		params.format = PixelFormat.RGBA_8888;
		// 设置flag属性
		params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | //锁屏时也显示
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | //窗口外的触摸事件交给后面的窗口
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //视图是不需要获得焦点的
		// 设置窗口宽高和位置
		params.width = wm.getDefaultDisplay().getWidth();
		// The overlay is as wide as the display at startup, 250 pixels tall and pinned to the
		// top-left.
		params.height = 250;
		params.gravity = Gravity.LEFT|Gravity.TOP;
	}

	/**
	 * 创建或更新消息提醒悬浮窗
	 */
	public void createFloatView(String title, String content, Context context, String id) {
		// Only the first call, or the first after the overlay has been removed, inflates a new
		// view; later calls rewrite the text on the view already showing.
		if (v_floatView == null) {
			//第一次，需要新建
			// 得到加载view的布局参数，注意悬浮框没有父窗体，所以把parent设置null
			v_floatView = View.inflate(getInstances(), R.layout.item_vfloat, null);
			// Marks that the view still has to be added to the window, so the branch below adds it
			// instead of updating it.
			wmTag = true;
		}
		//设置标题和内容文字
		TextView tv_title = v_floatView.findViewById(R.id.tv_title);
		TextView tv_content = v_floatView.findViewById(R.id.tv_content);
		tv_title.setText(title);
		tv_content.setText(content);
		// 点击悬浮窗打开与该好友的聊天界面
		v_floatView.setOnClickListener(new View.OnClickListener() {
			// A tap opens the friend's chat, removes the overlay at once and stops the countdown.
			@Override
			public void onClick(View v) {
				// The intent is built with the caller's context, but it is started from the
				// application, which is why the NEW_TASK flag is set below.
				Intent intent = new Intent(context, FriendChattingActivity.class);
				// 好友的uid
				intent.putExtra("__selected$friend__", id);
				// 不启动被叫实时语音
				intent.putExtra("__startupRealTimeVoiceBeCallingForInit__", false);
				// Passes zero as the call time because no voice call is being started.
				intent.putExtra("__startupRealTimeVoiceBeCallingTimeForInit__", 0);
				// 清除目标activity之上的activity（从Application启动须带NEW_TASK）
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				wm.removeViewImmediate(v_floatView);
				v_floatView = null;
				//停止定时器
				stopTimer();
			}
		});

		// 避免多次被添加或者没显示前就去更新
		if (wmTag) {
			// addView runs only for a freshly inflated view; adding a view already in the window
			// would fail, and updating one not yet added would fail too.
			wm.addView(v_floatView, params);
			wmTag = false;
		} else {
			// Reapplying the same params keeps the existing overlay in place while its text
			// changes.
			wm.updateViewLayout(v_floatView, params);
		}
		//开启定时器，数秒后自动移除悬浮窗
		setTimerTask();
	}

	/**
	 * 判断App是否已退到后台
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		// Only the single top task is fetched; an empty list counts as foreground.
		ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		String packageName = context.getPackageName();
		//判断程序是否在栈顶
		if (!runningTaskInfos.isEmpty() && !runningTaskInfos.get(0).topActivity.getPackageName().equals(packageName)) {
			// Returns true only when the top task's activity belongs to another package.
			Log.i("####1111", "后台");
			return true;
		} else {
			Log.i("####1111", "前台");
			return false;
		}
	}

	/**
	 * 关闭定时器
	 */
	private void stopTimer() {
		// Safe to call when no timer is running; it also resets the tick count, so each new
		// overlay gets a full countdown.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		chaoshi = 0;
	}

	/**
	 * 开启定时器
	 */
	private void setTimerTask() {
		// 先停止之前的定时器，重新计时
		stopTimer();
		// A fresh Timer is created on each start, after stopTimer has cancelled the old one, so
		// only one countdown runs at a time.
		mTimer = new Timer();
		// First tick fires at once, then once per second.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts a message; the view removal happens on the handler's
				// thread.
				Message msg = new Message();
				msg.what = 1;
				doActionHandler.sendMessage(msg);
			}
		}, 0, 1000);
	}

	/**
	 * Counts ticks since the last start; stopTimer sets it back to zero.
	 */
	private int chaoshi = 0;
	//处理计时的handler，计数超过3次后移除悬浮窗
	private Handler doActionHandler = new Handler() {
		// The handler is created while the application object is being constructed, so its
		// messages run on that thread rather than the timer's.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					chaoshi++;
					// Ticks at 0, 1, 2 and 3 seconds raise the count to 1, 2, 3 and 4, so the
					// overlay goes on the fourth tick, about three seconds after it was shown or
					// last updated.
					if (chaoshi > 3) {
						wm.removeViewImmediate(v_floatView);
						v_floatView = null;
						//停止定时器
						stopTimer();
					}
					break;
			}
		}
	};
}
