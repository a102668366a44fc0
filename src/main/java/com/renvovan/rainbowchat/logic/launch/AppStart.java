/*
 * Runs the launch screen and decides where the app goes next. onCreate fades the start layout in
 * over two seconds, and the animation's end triggers a storage permission request whose callbacks
 * both lead to redirectTo. redirectTo reads the saved login. When a name and password are present,
 * it loads the matching user row with LitePal and records the account in the switchAccountDB
 * table. It then puts the local user, server addresses, groups and friends into MyApplication's IM
 * client manager and opens the portal. A missing login or any exception on that path opens the
 * login screen instead.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.selsatec.android.widget.BaseActivity;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.GroupInfoDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.RosterElementEntity1DB;
import com.renvovan.rainbowchat.bean.switchAccountDB;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.MD5Util;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * The initial boot interface.
 */
public class AppStart extends BaseActivity
{
    /**
     * Name of the private SharedPreferences file opened in redirectTo; it is public, static and
     * not final.
     */
    public static String SHAREDPREFERENCES_NAME = "first_pref";
	private static final String TAG = AppStart.class.getSimpleName();

	private boolean startupFlag = true;
	/**
	 * One-shot flag read in onResume; it is cleared before the permission check runs, so one
	 * resume triggers at most one check.
	 */
	private boolean toOpenNotice = false;
	
    /**
     * Empty override that does not call the base-class version.
     */
    @Override
    protected void configStatusBarTextColorDark() {

    }

    /** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// A launcher intent that arrives while this activity is not the task root reuses the task
		// already running, so this extra copy closes at once.
		if (!isTaskRoot())
		{
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
			{
				/**
				 * Finish the unnecessary Activity if it's been started before
				 * app's full runnable.
				 */
				finish();
				// super.onCreate is still required before returning, since Android throws if an
				// activity's onCreate skips it.
				super.onCreate(savedInstanceState);
				return;
			}
		}
		
		// Set before super.onCreate, so the superclass onCreate already sees the value 1.
		MyApplication.appHearthCheckFlag = 1;

		// The super class method must be called below.
		super.onCreate(savedInstanceState);

		View mainView = View.inflate(this, R.layout.start, null);
		setContentView(mainView);

		MyApplication.mSocketCS = true;
		
		// This animation is set for the start logo.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		// Fades from 30% to full opacity over 2000 ms, which keeps the start screen up for at
		// least two seconds before the permission check begins.
		aa.setDuration(2000);
		mainView.startAnimation(aa);    // The listener below continues to the next step when this animation ends.

		// Attaching the listener right after startAnimation still works, because a view animation
		// only begins when the view is next drawn.
		aa.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{}

			@Override
			public void onAnimationRepeat(Animation animation)
			{}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				startCheckNoticePermission();
			}
		});
	}

	/**
	 * Both observers passed to PermissionManager call redirectTo, so the launch continues the same
	 * way whichever one fires.
	 */
	private void startCheckNoticePermission()
	{
		PermissionManager.requestPermission_STORAGE(AppStart.this, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				AppStart.this.redirectTo();
			}
		}, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				AppStart.this.redirectTo();
			}
		}, false);
	}
	
	private void redirectTo()
	{
		//获取sp对象
        getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // Returns the stored login record; a null record skips straight to the login screen in the
        // else branch.
        LoginInfoToSave loginInfoToSave = PreferencesToolkits.getDefaultLoginName(AppStart.this);
        // A null saved login, or one without a name or password, sends the user to the login screen.
        if (loginInfoToSave!=null && loginInfoToSave.getLoginName()!=null && loginInfoToSave.getLoginPsw()!=null){
            String username=loginInfoToSave.getLoginName();
            final String password=loginInfoToSave.getLoginPsw();
            if (username!=null && password!=null){
                /**
                 * Start the activity of chat list(Portal interface).
                 * */
                MyApplication.ZDDLstatue=true;
                try {
                    // Looks up the cached user row by login name; only the first match is used,
                    // and an empty result makes get(0) throw, which the catch below turns into a
                    // login-screen redirect.
                    List<RosterElementEntity1DB> eList = LitePal.where("loginName = ?", username).find(RosterElementEntity1DB.class);
                    if (eList!=null){
                        RosterElementEntity1DB rosterElementEntity1DB = eList.get(0);
                        //如果切换账号不为空，找到这个对象
                        List<switchAccountDB> switchAccountDBList = LitePal.where("uuid = ?", "com.yunyan.chat").find(switchAccountDB.class);
                        if (switchAccountDBList!=null && switchAccountDBList.size()>0){
                            Boolean isTrue=true;
                            //集合有值时，最多五个账号，设置如果有账号修改头像地址，否则新增
                            if (switchAccountDBList.size()<=5){
                                for (switchAccountDB switchAccountDB:switchAccountDBList) {
                                    //判断账号是否存在，存在切换地址头像
                                    if(switchAccountDB.getUserAccount().equals(username)){
                                        switchAccountDB.setUserFaceUrl(rosterElementEntity1DB.getUserFaceUrl());
                                        switchAccountDB.update(switchAccountDB.getId());
                                        isTrue=false;
                                    }
                                }
                                //不存在存入
                                if(isTrue){
                                    switchAccountDB switchAccount = new switchAccountDB();
                                    switchAccount.setUserAccount(username);
                                    // The password is stored only after passing through
                                    // MD5Util.encrypt.
                                    switchAccount.setUserPassword(MD5Util.encrypt(password));
                                    // idStr takes the row's user account, not its user id.
                                    switchAccount.setIdStr(rosterElementEntity1DB.getUserAccount());
                                    switchAccount.setUserFaceUrl(rosterElementEntity1DB.getUserFaceUrl());
                                    switchAccount.setUuid("com.yunyan.chat");
                                    switchAccount.save();
                                }
                            }
                        }else{
                            // First saved account when the table has no entry under the fixed
                            // uuid.
                            switchAccountDB switchAccount = new switchAccountDB();
                            switchAccount.setUserAccount(username);
                            switchAccount.setUserPassword(MD5Util.encrypt(password));
                            switchAccount.setIdStr(rosterElementEntity1DB.getUserAccount());
                            switchAccount.setUserFaceUrl(rosterElementEntity1DB.getUserFaceUrl());
                            switchAccount.setUuid("com.yunyan.chat");
                            switchAccount.save();
                        }
                        //获取Token
                        MyApplication.AVATAR_TOKEN = eList.get(0).getToken();
                        // Rebuilds the in-memory local user from the cached row; id, userId and
                        // idStr all take getUserId, and a null account becomes an empty string.
                        RosterElementEntity1 re = new RosterElementEntity1();
                        re.setId(rosterElementEntity1DB.getUserId());
                        re.setUserId(rosterElementEntity1DB.getUserId());
                        re.setIdStr(rosterElementEntity1DB.getUserId());
                        if (rosterElementEntity1DB.getUserAccount()!=null){
                            re.setUserAccount(rosterElementEntity1DB.getUserAccount());
                        }else{
                            re.setUserAccount("");
                        }
                        re.setUserEmail(rosterElementEntity1DB.getUserEmail());
                        re.setUserPhone(rosterElementEntity1DB.getUserPhone());
                        re.setUserPhoneCode(rosterElementEntity1DB.getUserPhoneCode());
                        re.setUserFaceUrl(rosterElementEntity1DB.getUserFaceUrl());
                        re.setUserSex(rosterElementEntity1DB.getUserSex());
                        re.setUserNickname(rosterElementEntity1DB.getUserNickname());
                        re.setRemarks(rosterElementEntity1DB.getRemarks());
                        re.setToken(rosterElementEntity1DB.getToken());
                        // Must happen before the group and friend queries, which read
                        // getLocalUserInfo().getId().
                        MyApplication.getInstances().getIMClientManager().setLocalUserInfo(re);

                        // A stored line value rewrites the IM address and both HTTP roots, which
                        // get the suffixes /api5002 and /api5001. If the current IM address
                        // already contains the line string, nothing is rewritten.
                        String line = PreferencesToolkits.getLine(AppStart.this);
                        if (line!=null){
                            if (!MyApplication.IM_SERVER_IP.contains(line)){
                                MyApplication.IM_SERVER_IP = MyApplication.lineUrl(line, true);
                                MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP = MyApplication.lineUrl(line, false)+"/api5002";
                                MyApplication.HTTP_SERVER_ROOT_URL = MyApplication.lineUrl(line, false)+"/api5001";
                            }
                        }

                        //获取群组列表
                        List<GroupInfoDB> groups = LitePal.where("userid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(GroupInfoDB.class);
                        ArrayList<GroupInfo> groupsList=new ArrayList<>();
                        for (GroupInfoDB g:groups) {
                            GroupInfo groupInfo=new GroupInfo();
                            groupInfo.setGroupName(g.getGroupName());
                            groupInfo.setGroupOwnerUid(g.getGroupOwnerUid());
                            groupInfo.setGroupMaxCount(g.getGroupMaxCount());
                            groupInfo.setGroupCreateUid(g.getGroupCreateUid());
                            groupInfo.setPicture(g.getPicture());
                            groupInfo.setCreateTime(g.getCreateTime());
                            groupInfo.setUpdateTime(g.getUpdateTime());
                            groupInfo.setMessageContent(g.getMessageContent());
                            // Mute status is copied only when present, so a null keeps GroupInfo's
                            // own default.
                            if (g.getMutestatus()!=null){
                                groupInfo.setMutestatus(g.getMutestatus());
                            }
                            groupInfo.setGroupMemberCount(g.getGroupMemberCount());
                            groupInfo.setG_id(g.getG_id());
                            // Both id and g_id take the group's g_id.
                            groupInfo.setId(g.getG_id());
                            groupInfo.setG_name(g.getG_name());
                            groupInfo.setMyGroupRole(g.getMyGroupRole());
                            groupInfo.setIcon(g.isIcon());
                            groupInfo.setRemarks(g.getRemarks());
                            groupInfo.setPermission(g.getPermission());
                            //taboo等于1时设置true
                            if (g.getTaboo()!=null && g.getTaboo()==1){
                                groupInfo.setTaboo(true);
                            }

                            groupsList.add(groupInfo);
                        }
                        MyApplication.getInstance(AppStart.this).getIMClientManager().getGroupsProvider().putGroups(groupsList);

                        //获取好友列表
                        List<FriendInfoDB> fridBs= LitePal.where("userid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(FriendInfoDB.class);
                        ArrayList<FriendInfo> friendsList=new ArrayList<>();
                        for (FriendInfoDB fridB:fridBs) {
                            // With a stored frblack number, 0 means not blacked and any other
                            // value, for example 2, means blacked; with frblack null the boolean
                            // getBlack value is used instead.
                            if (fridB.getFrblack()!=null){
                                FriendInfo friendInfo=new FriendInfo();
                                friendInfo.setId(fridB.getIdStr());
                                friendInfo.setUserAccount(fridB.getUserAccount());
                                friendInfo.setUserEmail(fridB.getUserEmail());
                                friendInfo.setUserNickname(fridB.getUserNickname());
                                friendInfo.setUserFaceUrl(fridB.getUserFaceUrl());
                                friendInfo.setIdStr(fridB.getIdStr());
                                friendInfo.setRemarks(fridB.getRemarks());
                                friendInfo.setCreateTime(fridB.getCreateTime());
                                friendInfo.setUserSex(fridB.getUserSex());
                                friendInfo.setIsOnline("0");
                                friendInfo.setStatus(fridB.getStatus());
                                if (fridB.getFrblack()==0){
                                    friendInfo.setBlack(false);
                                }else{
                                    friendInfo.setBlack(true);
                                }
                                friendInfo.setUserFriendAlias(fridB.getUserFriendAlias());
                                friendInfo.setIcon(fridB.isIcon());
                                friendsList.add(friendInfo);
                            }else{
                                FriendInfo friendInfo=new FriendInfo();
                                friendInfo.setId(fridB.getIdStr());
                                friendInfo.setUserAccount(fridB.getUserAccount());
                                friendInfo.setUserEmail(fridB.getUserEmail());
                                friendInfo.setUserNickname(fridB.getUserNickname());
                                friendInfo.setUserFaceUrl(fridB.getUserFaceUrl());
                                friendInfo.setIdStr(fridB.getIdStr());
                                friendInfo.setRemarks(fridB.getRemarks());
                                friendInfo.setCreateTime(fridB.getCreateTime());
                                friendInfo.setUserSex(fridB.getUserSex());
                                friendInfo.setIsOnline("0");
                                friendInfo.setStatus(fridB.getStatus());
                                friendInfo.setBlack(fridB.getBlack());
                                friendInfo.setUserFriendAlias(fridB.getUserFriendAlias());
                                friendInfo.setIcon(fridB.isIcon());
                                friendsList.add(friendInfo);
                            }

                        }
                        MyApplication.getInstance(AppStart.this).getIMClientManager().getFriendsListProvider().putFriends(friendsList);

                        // Finishing after starting the portal keeps the launch screen out of the
                        // back stack.
                        startActivity(IntentFactory.createPortalIntent(this));
                        finish();

                    }
                }catch (Exception e){
                    Log.e(TAG, e.getMessage()+"自动登录异常");
                    MyApplication.ZDDLstatue=false;
                    startActivity(IntentFactory.createLoginIntent(AppStart.this));
                    finish();//关闭当前页面
                }
            }
        }else{
            // No usable saved login, so auto-login is marked off and the login screen opens.
            MyApplication.ZDDLstatue=false;
            startActivity(IntentFactory.createLoginIntent(AppStart.this));
            finish();//关闭当前页面
        }
	}

	/**
	 * Re-runs the permission check only when the flag is set and the activity is neither finishing
	 * nor destroyed.
	 */
	@Override
	protected void onResume()
	{
		if(toOpenNotice)
		{
			toOpenNotice = false;
			if(isFinishing() || isDestroyed())
			{}
			else
				startCheckNoticePermission();
		}
		
		super.onResume();
	}

}
