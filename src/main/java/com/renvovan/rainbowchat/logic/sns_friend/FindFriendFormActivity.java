/*
 * Shows a search form with two modes: a random search by online status and gender, and an exact
 * search by a typed account or UID. initViews finds all the views, picks a random header
 * background and builds the listener that hides the keyboard when no friend is found.
 * initListeners then wires the two mode radios, the search button, the keyboard search action and
 * the search bar. When the launching intent carries a "TYPE" extra, the keyboard action and the
 * search bar treat the text as a group number and fetch that group on a worker thread, opening the
 * group join screen on success. Loading through queryData is switched off, so every request starts
 * from a click handler.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.ToolKits;
import com.selsatec.android.x.XToolKits;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.logic.sns_group.GroupJoinQRcodeActivity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.Random;

/**
 * <p>
 * 这个Activity中准备了两类准找好友的方式：
 * <ul>
 *     <li>一类是随机查找方式，即按在线状态、性别查找好友；</li>
 *     <li>一类是精确查找，即按帐号或UID作精确查找。</li>
 * </ul>
 * 另外，当Intent中带有"TYPE"参数时，输入的内容将作为群号来查找群组。
 */
public class FindFriendFormActivity extends DataLoadableActivity
{
	/** 存放随机查找好友operator(是否在线\性别)的容器，即随机查找时需要提供给服务器的这两个参数 */
	private ViewGroup randomSearchLL = null;
	/** 存放精确查找好友operator(物理账号\逻辑账号UID)的容器 */
	private ViewGroup strictSearchLL = null;

	/** 切换到随机查找操作的radio view */
	private RadioButton randomSearchRadio = null;
	/** 切换到精确查找操作的radio view */
	private RadioButton strictSearchRadio = null;

	/** 在线状态为ALL的radio view */
	private RadioButton randomStatusALLRadio = null;
	/** 在线状态为在线的radio view */
	private RadioButton randomOnlineRadio = null;
	/** 在线状态为离线的radio view */
	private RadioButton randomOfflineRadio = null;

	/** 性别范围为ALL的radio view */
	private RadioButton randomSexALLRadio = null;
	/** 性别范围为男的radio view */
	private RadioButton randomMaleRadio = null;
	/** 性别范围为女的radio view */
	private RadioButton randomFemaleRadio = null;

	/** 精确查找时输入uid的EditView */
	private EditText uidEditText = null;
	/** 查找好友动作提交的btn */
	private Button searchBtn = null;
	/** 查找好友动作提交的btn */
	private RelativeLayout rl_search = null;
	/*好友动态查找UI美化*/
	int[] icon = {R.drawable.search, R.drawable.search1,
			R.drawable.search2};

	/** 好友数据不存在时的Listener：隐藏输入法 */
	private QueryFriendInfo.FriendExistListener friendExistListener;

	/**
	 * 加载本UI视图所需数据等。
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		XToolKits.setStatusBarTranslucent(this, true);
		this.customeTitleBarResId = R.id.sns_add_friend_form_random_titleBar;
		this.setContentView(R.layout.sns_find_friend_form_all);

		// nextInt(icon.length) returns 0 to icon.length - 1, so with the three drawables the index
		// is 0, 1 or 2 and icon[i] is always a valid entry; a new image is picked each time the
		// view is built.
		int i = new Random().nextInt(icon.length);  //生成0-icon.length的随机数
		int k = icon[i];

		this.randomSearchLL = (ViewGroup)this.findViewById(R.id.sns_add_friend_form_random_search_LL);
		this.strictSearchLL = (ViewGroup)this.findViewById(R.id.sns_add_friend_form_strict_search_LL);
		
		this.randomSearchRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_radio);
		this.strictSearchRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_strict_search_radio);

		this.randomStatusALLRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_isonline_all_radio);
		this.randomOnlineRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_online_radio);
		this.randomOfflineRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_offline_radio);
		this.randomSexALLRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_gender_all_radio);
		this.randomMaleRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_male_radio);
		this.randomFemaleRadio = (RadioButton)this.findViewById(R.id.sns_add_friend_form_random_search_female_radio);

		this.uidEditText = (EditText)this.findViewById(R.id.sns_add_friend_form_strict_uidEdit);
		this.searchBtn = (Button)this.findViewById(R.id.sns_add_friend_form_search_btn);
		this.rl_search = (RelativeLayout) this.findViewById(R.id.rl_search);
		ImageView iv_bg = (ImageView) findViewById(R.id.iv_bg);

		//为随机view背景设置显示的图片
		iv_bg.setBackgroundResource(k);

		LinearLayout ll_finish = (LinearLayout) findViewById(R.id.ll_finish);
		ll_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.setTitle(R.string.sns_find_firend_form_title);

		// 本Activity不需要在本方法中请求网络
		this.setLoadDataOnCreate(false);

		// 好友不存在时隐藏输入法
		this.friendExistListener = new QueryFriendInfo.FriendExistListener()
		{
			@Override
			public void noExit()
			{
				// Runs when QueryFriendInfo reports that nothing matched; it only hides the
				// keyboard tied to the UID field and leaves the typed text in place so it can be
				// edited.
				ToolKits.hideInputMethod(FindFriendFormActivity.this, uidEditText);
			}
		};
	}

	/**
	 * 各个UI控件的事件监听器。
	 */
	@Override
	protected void initListeners() {
		this.uidEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled here; any other action returns
				// false so the EditText keeps its default behaviour.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Blank input is consumed by returning true, so nothing is sent. This check
					// runs on the trimmed text, so whitespace alone does not pass it.
					if(CommonUtils.isStringEmpty(uidEditText.getText().toString().trim())) {
						return true;
					}
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// Toggles the soft keyboard; since it is normally open while typing, this
					// closes it before the request starts.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Any non-null "TYPE" extra, whatever its value, turns this into a group
					// lookup by number instead of a friend lookup.
					if(getIntent().getStringExtra("TYPE")!=null){
						try {
							// The HTTP call blocks, so it runs on a new thread, and only the JSON
							// parsing and UI work are posted back with runOnUiThread; this catch
							// covers creating and starting the thread, not exceptions thrown
							// inside run().
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Sends an empty client payload and re-reads the field on the
									// worker thread; the group number travels only as a query
									// parameter, e.g. input "1024" requests
									// /group/getGroupInfoByNum?groupNum=1024.
									DataFromClient p = DataFromClient.n();
									DataFromServer dfs = HttpServiceFactory4AJASONImpl.getInstance()
											.getDefaultService().sendObjToServer(p,true,0,"/group/getGroupInfoByNum?groupNum="+uidEditText.getText().toString().trim(),false);
									// The body is parsed only if it exists and its text contains
									// "code"; a null result or any other body ends here with no
									// message to the user.
									if (dfs != null && dfs.getReturnValue() != null && dfs.getReturnValue().toString().
											contains("code")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												JSONObject object = JSONObject.parseObject(dfs.getReturnValue().toString());
												String data = object.getString("data");
												String codeStr = object.getString("code");
												String msg = object.getString("msg");
												// Code "200" with non-empty data opens
												// GroupJoinQRcodeActivity with the parsed group's id
												// as the "gid" extra; "200" with empty data does
												// nothing, and any other code shows the server's msg
												// as a toast.
												if (codeStr.equals("200")) {
													if (data != null && data.length() > 0) {
														GroupInfo g = HttpRestHelper.parseGetGroupInfoFromServer(data);
														startActivity(new Intent(FindFriendFormActivity.this, GroupJoinQRcodeActivity.class).putExtra("gid", g.getId()));
													}
												} else {
													Toast.makeText(FindFriendFormActivity.this, msg, Toast.LENGTH_SHORT).show();
												}
											}
										});
									}
								}
							}).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						// Friend lookup by account or UID: the trimmed text is sent with 1 to
						// QueryFriendInfo, and the listener built in initViews is attached so the
						// keyboard closes when nothing matches.
						QueryFriendInfo friendInfo = new QueryFriendInfo(FindFriendFormActivity.this);
						friendInfo.execute(uidEditText.getText().toString().trim(), Integer.valueOf(1));
						friendInfo.setFriendNoExistListener(friendExistListener);
					}
					// Marks the search action as handled after any attempt, whether a group or a
					// friend lookup was started.
					return true;
				}
				return false;
			}
		});
		
		this.randomSearchRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Acts only when this radio becomes checked; when the other radio of the pair is
				// selected, this one fires with isChecked false and is ignored, so the two
				// listeners never fight over visibility.
				if(isChecked)
				{
					randomSearchLL.setVisibility(View.VISIBLE);
					strictSearchLL.setVisibility(View.GONE);
				}
			}
		});

		this.strictSearchRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Mirror of the random radio: shows the exact-search container and hides the
				// random one.
				if(isChecked)
				{
					randomSearchLL.setVisibility(View.GONE);
					strictSearchLL.setVisibility(View.VISIBLE);
				}
			}
		});

		this.searchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Random search: the chosen online status and gender, "1" online or male, "0"
				// offline or female, "-1" either.
				if(randomSearchRadio.isChecked())
				{
					// Online status is passed before gender; e.g. Online and Female checked give
					// "1" then "0", while both ALL radios give "-1", "-1". This path needs no
					// typed text and starts the activity from createFriendInfoListIntent right
					// away.
					startActivity(IntentFactory.createFriendInfoListIntent(FindFriendFormActivity.this
							, randomOnlineRadio.isChecked() ? "1" : randomOfflineRadio.isChecked() ? "0" : "-1"
							, randomMaleRadio.isChecked() ? "1" : randomFemaleRadio.isChecked() ? "0" : "-1"));
					return;
				}
				// Exact search from the button ignores the "TYPE" extra, sends 2 rather than 1 to
				// QueryFriendInfo and attaches no no-result listener, unlike the keyboard action
				// and the search bar.
				String uidOrAccount = String.valueOf(uidEditText.getText()).trim();

				// 先要判断，Edit控件中是输出有效内容
				if(CommonUtils.isStringEmpty(uidOrAccount))
					return;

				// 开始搜索好友
				new QueryFriendInfo(FindFriendFormActivity.this)
						.execute(uidOrAccount, Integer.valueOf(2));
			}
		});
		// Same branching as the IME search handler. The emptiness check and the group request both
		// use the trimmed text.
		rl_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed once and reused, so the emptiness check, the group number in the URL and
				// the friend query all use the same text even if the field changes while the
				// request runs.
				String uidOrAccount = String.valueOf(uidEditText.getText()).trim();
				// 先要判断，Edit控件中是输出有效内容
				if (CommonUtils.isStringEmpty(uidOrAccount))
					return;
				if(getIntent().getStringExtra("TYPE")!=null){
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								DataFromClient p = DataFromClient.n();
								DataFromServer dfs = HttpServiceFactory4AJASONImpl.getInstance()
										.getDefaultService().sendObjToServer(p,true,0,"/group/getGroupInfoByNum?groupNum="+uidOrAccount,false);
								if (dfs != null && dfs.getReturnValue() != null && dfs.getReturnValue().toString().
										contains("code")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											JSONObject object = JSONObject.parseObject(dfs.getReturnValue().toString());
											String data = object.getString("data");
											String codeStr = object.getString("code");
											String msg = object.getString("msg");
											// Same result handling as the keyboard path: only
											// "200" with data opens the group join screen; other
											// codes toast msg.
											if (codeStr.equals("200")) {
												if (data != null && data.length() > 0) {
													GroupInfo g = HttpRestHelper.parseGetGroupInfoFromServer(data);
													startActivity(new Intent(FindFriendFormActivity.this, GroupJoinQRcodeActivity.class).putExtra("gid", g.getId()));
												}
											} else {
												Toast.makeText(FindFriendFormActivity.this, msg, Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					// Same friend query as the keyboard search, with 1 and the listener that hides
					// the keyboard when nothing matches.
					QueryFriendInfo friendInfo = new QueryFriendInfo(FindFriendFormActivity.this);
					friendInfo.execute(uidOrAccount, Integer.valueOf(1));
					friendInfo.setFriendNoExistListener(friendExistListener);
				}
			}
		});
	}

	/**
	 * 分配一个異步任务來异步加载数据的回调方法定义。
	 *
	 * @param params 本方法定义可定义任意多个参数，这些值将原封不动传递过来
	 * @return 从网络请求到的数据对象
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		// 返回值null表示不执行数据加载功能
		return null;
	}

	/**
	 * 将网络请求加载到的数据显示到UI控件上的回调方法定义。
	 *
	 * @param dataObj 网络请求加载到的数据对象，即方法loadData()的返回值
	 */
	@Override
	protected void refreshToView(Object dataObj)
	{
		// 本Activity中不需要任何动作
	}
}
