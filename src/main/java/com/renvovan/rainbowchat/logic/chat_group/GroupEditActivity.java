/*
 * Lets the user edit one of three group fields, chosen by the "type" intent extra: "1" for the
 * group name, "2" for their own nickname in the group, and "3" for the group announcement.
 * initViews reads the extras and sets up the title, the starting text, the length limit and a live
 * counter for that mode. On save, onClick compares the text with the current value and, if it
 * changed, starts BaseDataEditAsyncTask with an action constant and an argument array. The task
 * calls the matching HTTP submit helper in the background. On a "200" code it updates the
 * in-memory GroupInfo, the local LitePal row for name and announcement changes, and the groups
 * provider, then closes the screen, possibly after asking whether to post the announcement to the
 * group.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.GroupInfoDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * 群资料编辑页面（群名称、我的群昵称、群公告）
 */
public class GroupEditActivity extends DataLoadableActivity implements View.OnClickListener {
    /**
     * Counter label in "current/limit" form, refreshed by the TextWatcher registered for the
     * active mode.
     */
    private TextView tv_user_edit_ramark_size;
    private RosterElementEntity1 user;
    /**
     * Logged-in user; its id is sent with every submit request and prefixes the g_iduserid key
     * when the group-name row is looked up.
     */
    private RosterElementEntity1 localUserInfo;

    /**
     * Single edit box shared by all three modes; its filters, limit and watcher are chosen from
     * type in initViews.
     */
    private EditText et_user_edit_ramark;
    /**
     * 传入的 类型
     */
    private String type;

    /**
     * Action codes passed as the first execute argument; doInBackground picks the HTTP call from
     * them and onPostExecuteImpl picks the local updates.
     */
    private static final int IS_CHANGE_GROUP_NAME = 0; // 是否更改群名称
    private static final int IS_CHANGE_MY_NICKNAME_IN_GROUP = 1; // 是否更改群昵称
    private static final int IS_CHANGE_GROUP_NOTICE = 2; // 是否更改群公告


    /**
     * Read from the "group" extra and mutated in place on success before being handed to the
     * provider's updateGroup; its remarks field holds a JSON string whose "remarks" key is the
     * announcement text.
     */
    private GroupInfo groupInfoForInit = null; // 传入的待编辑群信息

    /**
     * 初始化Views.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 设置标题栏
        customeTitleBarResId = R.id.user_info_title_bar;
        setContentView(R.layout.activity_user_edit);

        // Loading on create is off, so queryData and refreshToView do no work and all server
        // traffic goes through BaseDataEditAsyncTask on save.
        this.setLoadDataOnCreate(false);
        localUserInfo = MyApplication.getInstance(GroupEditActivity.this).getIMClientManager().getLocalUserInfo();
        TextView tvTitle = findViewById(R.id.tv_name);
        TextView tv_edit = findViewById(R.id.tv_edit);
        RelativeLayout user_edit = findViewById(R.id.user_edit);
        user_edit.setOnClickListener(this);
        ImageView iv_nk = findViewById(R.id.iv_nk);
        ImageView iv_ramark = findViewById(R.id.iv_ramark);
        View v_usered = findViewById(R.id.v_usered);
        iv_ramark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box fires afterTextChanged with length 0, which hides this clear
                // button again and switches to the inactive colours.
                et_user_edit_ramark.setText("");
            }
        });
        et_user_edit_ramark = findViewById(R.id.et_user_edit_ramark);
        //输入的数量
        tv_user_edit_ramark_size = findViewById(R.id.tv_user_edit_ramark_size);
        //数量限制
        TextView tv_xianzhi = findViewById(R.id.tv_xianzhi);
        LinearLayout ll_remark = findViewById(R.id.ll_remark);

        // Required extra: it is compared with equals here and in onClick without a null check.
        type = getIntent().getStringExtra("type");
        groupInfoForInit = (GroupInfo) getIntent().getSerializableExtra("group");
        ll_remark.setVisibility(View.VISIBLE);

        LinearLayout ll_finish = findViewById(R.id.ll_finish);
        ll_finish.setOnClickListener(this);
        user = (RosterElementEntity1) getIntent().getSerializableExtra("user");

        //过滤\n换行
        InputFilter filter1 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.toString().replace("\n", "");
            }
        };

        // Group-name mode: limit 30 and the counter starts from the current name, e.g. a name
        // "Team" shows "4/30".
        if (type.equals("1")) {
            tvTitle.setText(R.string.group_name);
            et_user_edit_ramark.setText(groupInfoForInit.getGroupName());
            v_usered.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
            tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
            tv_xianzhi.setText(R.string.group_name_content);
            tv_user_edit_ramark_size.setText(groupInfoForInit.getGroupName().length() + "/" + "30");
            // The LengthFilter keeps the text at 30 chars or less, so the watcher's upper check
            // always passes and the toast fires exactly when the 30th char is reached.
            et_user_edit_ramark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30), filter1});
            //数量监听
            et_user_edit_ramark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() <= 30) {
                        tv_user_edit_ramark_size.setText(s.length() + "/" + "30");
                    }

                    // Fires whenever an edit leaves the text at exactly the limit, not only on the
                    // first time it is reached.
                    if (s.length() == 30) {
                        Toast.makeText(GroupEditActivity.this, R.string.limit_number, Toast.LENGTH_LONG).show();
                    }
                    // Non-empty text shows the clear button and the highlight colours; empty text
                    // hides the button and greys the label and underline.
                    if (s.length() > 0) {
                        iv_ramark.setVisibility(View.VISIBLE);
                        v_usered.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
                        tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
                    } else {
                        iv_ramark.setVisibility(View.GONE);
                        tv_edit.setTextColor(getResources().getColor(R.color.inputcgray));
                        v_usered.setBackgroundColor(getResources().getColor(R.color.inputcorrect));
                    }
                }
            });
        } else if (type.equals("2")) {
            // Nickname mode works like the name mode but starts from my group alias and has a
            // limit of 25.
            tvTitle.setText(R.string.group_nickname);
            et_user_edit_ramark.setText(groupInfoForInit.getMyGroupAlias());
            v_usered.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
            tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
            tv_xianzhi.setText(R.string.group_nick_name_content);
            tv_user_edit_ramark_size.setText(groupInfoForInit.getMyGroupAlias().length() + "/" + "25");
            et_user_edit_ramark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25), filter1});
            //数量监听
            et_user_edit_ramark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() <= 25) {
                        tv_user_edit_ramark_size.setText(s.length() + "/" + "25");
                    }

                    if (s.length() == 25) {
                        Toast.makeText(GroupEditActivity.this, R.string.limit_number, Toast.LENGTH_LONG).show();
                    }
                    if (s.length() > 0) {
                        iv_ramark.setVisibility(View.VISIBLE);
                        v_usered.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
                        tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
                    } else {
                        iv_ramark.setVisibility(View.GONE);
                        tv_edit.setTextColor(getResources().getColor(R.color.inputcgray));
                        v_usered.setBackgroundColor(getResources().getColor(R.color.inputcorrect));
                    }
                }
            });
        } else if (type.equals("3")) {
            // Announcement mode: the counter shows "0/500" unless the stored remarks JSON has a
            // "remarks" key.
            tv_user_edit_ramark_size.setText("0/500");
            et_user_edit_ramark.setHint(getString(R.string.set_group_announcement));
            tvTitle.setText(R.string.group_announcement_q);
            if (CommonUtils.isStringEmpty(groupInfoForInit.getRemarks(), true)) {
                et_user_edit_ramark.setHint(R.string.set_group_announcement);
            } else {
                // Remarks is stored as a JSON object; only its "remarks" field is shown, while the
                // avatar, alias and updateTime keys are written by onPostExecuteImpl.
                JSONObject obj = JSONObject.parseObject(groupInfoForInit.getRemarks().toString());
                if (obj.containsKey("remarks")) {
                    et_user_edit_ramark.setText(obj.get("remarks").toString());
                    tv_user_edit_ramark_size.setText(obj.get("remarks").toString().length() + "/" + "500");
                }
                v_usered.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
                tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
            }
            tv_xianzhi.setText(getString(R.string.group_announcement_content));
            // 500-char limit for the announcement; later, at most 450 chars of it go into the
            // broadcast message.
            et_user_edit_ramark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500), filter1});
            //数量监听
            et_user_edit_ramark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() <= 500) {
                        tv_user_edit_ramark_size.setText(s.length() + "/" + "500");
                    }

                    if (s.length() == 500) {
                        Toast.makeText(GroupEditActivity.this, R.string.limit_number, Toast.LENGTH_LONG).show();
                    }
                    if (s.length() > 0) {
                        iv_ramark.setVisibility(View.VISIBLE);
                        v_usered.setBackgroundColor(getResources().getColor(R.color.inputerrorb));
                        tv_edit.setTextColor(getResources().getColor(R.color.inputerrorb));
                    } else {
                        iv_ramark.setVisibility(View.GONE);
                        tv_edit.setTextColor(getResources().getColor(R.color.inputcgray));
                        v_usered.setBackgroundColor(getResources().getColor(R.color.inputcorrect));
                    }
                }
            });
        }
    }

    /**
     * 刷新界面数据.
     */
    @Override
    protected void refreshToView(Object data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 查询数据.
     *
     * @param params 查询条件参数，可不提供
     * @return 数据
     */
    @Override
    protected DataFromServer queryData(String... params) {
        // Not reached during normal use, since loading on create is off and this screen never asks
        // for a reload.
        return null;
    }

    /**
     * Runs one submit per instance. The args layout depends on the action: name is [0, text,
     * groupId, userId, myAlias], nickname is [1, text, groupId, userId], and announcement is [2,
     * text, userId, groupId], with the ids swapped compared with the nickname call.
     */
    protected class BaseDataEditAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {
        /**
         * Both fields are saved in doInBackground so that onPostExecuteImpl, which runs later on
         * the UI thread, knows which action ran and can read the submitted text at params[1].
         */
        private int sysActionConst = 0;
        private Object[] params = null;

        private RosterElementEntity1 localUser = null;

        public BaseDataEditAsyncTask() {
            // Shows the framework's progress UI with the "submitting" text while the request runs.
            super(GroupEditActivity.this, GroupEditActivity.this.$$(R.string.general_submitting));

            localUser = MyApplication.getInstance(GroupEditActivity.this).getIMClientManager().getLocalUserInfo();
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            this.params = params;

            // Unboxed from the first argument; any other code skips all three calls and returns a
            // DataFromServer marked as failed.
            sysActionConst = (Integer) params[0];
            if (sysActionConst == IS_CHANGE_GROUP_NAME) {
                return HttpRestHelper.submitGroupNameModifiyToServer((String) params[1], (String) params[2], (String) params[3], (String) params[4]);
            } else if (sysActionConst == IS_CHANGE_MY_NICKNAME_IN_GROUP) {
                return HttpRestHelper.submitGroupNickNameModifiyToServer((String) params[1], (String) params[2], (String) params[3]);
            } else if (sysActionConst == IS_CHANGE_GROUP_NOTICE) {
                return HttpRestHelper.submitGroupNoticeModifiyToServer((String) params[1], (String) params[2], (String) params[3]);
            }

            DataFromServer rc = new DataFromServer();
            rc.setSuccess(false);
            return rc;
        }

        @Override
        protected void onPostExecuteImpl(Object ar) {
            // Success needs a JSON object whose "code" is "200", e.g. {"code":"200"}; non-JSON
            // text, arrays or a bare value such as "2" leave jsonObject null and count as failure.
            String __resultStr = (String) ar;

            Object __parsed = JSON.parse(__resultStr);
            JSONObject jsonObject = __parsed instanceof JSONObject ? (JSONObject) __parsed : null;
            String code = jsonObject == null ? null : jsonObject.getString("code");
            boolean __success = "200".equals(code);
            String toastMsg = __success
                    ? GroupEditActivity.this.$$(R.string.user_info_update_success)
                    : GroupEditActivity.this.$$(R.string.general_faild);

            // 如果更新成功
            if (__success) {
                // 修改群名字
                if (sysActionConst == IS_CHANGE_GROUP_NAME) {
                    // 更新内存中的群名称
                    groupInfoForInit.setGroupName((String) this.params[1]);

                    // Row key is the user id and group id joined as strings, e.g. user "100" and
                    // group "55" give "10055"; both name columns are overwritten, and nothing is
                    // written if no row matches.
                    List<GroupInfoDB> groupInfoList = LitePal.where("g_iduserid = ?", localUserInfo.getId() + groupInfoForInit.getId()).find(GroupInfoDB.class);
                    //修改数据库
                    if (groupInfoList.size() > 0) {
                        GroupInfoDB groupInfoDB = groupInfoList.get(0);
                        groupInfoDB.setG_name(groupInfoForInit.getGroupName());
                        groupInfoDB.setGroupName(groupInfoForInit.getGroupName());
                        groupInfoDB.update(groupInfoDB.getId());
                    }

                    // finish only schedules the close, so the provider update after these branches
                    // still runs.
                    GroupEditActivity.this.finish();
                }
                // 修改我的群昵称
                else if (sysActionConst == IS_CHANGE_MY_NICKNAME_IN_GROUP) {
                    // 修改内存里的群内显示昵称
                    groupInfoForInit.setMyGroupAlias((String) this.params[1]);
                    // 如果当前用户是群主
                    if (localUserIsGroupOwner()) {
                        // 同时更新群主名称
                        groupInfoForInit.setGroupOwnerName((String) this.params[1]);
                    }
                    GroupEditActivity.this.finish();
                }
                //群公告修改
                if (sysActionConst == IS_CHANGE_GROUP_NOTICE) {
                    JSONObject jsonObj = new JSONObject();

                    // Time text uses the device clock and default time zone in a year-month-day
                    // pattern with Chinese unit characters.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    String updateTime = sdf.format(new Date(System.currentTimeMillis()));

                    // Announcement JSON records the editor's avatar, current group alias, edit
                    // time and text, and replaces the whole remarks value.
                    String userAvatarFileName11 = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserFaceUrl();
                    jsonObj.put("userAvatarFileName", userAvatarFileName11);

                    //发起群聊昵称
                    jsonObj.put("groupAlias", groupInfoForInit.getMyGroupAlias());
                    //群公告修改时间
                    jsonObj.put("updateTime", updateTime);
                    //群公告内容
                    jsonObj.put("remarks", (String) params[1]);

                    //更新内存中的群组信息
                    groupInfoForInit.setRemarks(jsonObj.toJSONString());
                    //设置群主昵称
                    String showName = GroupsProvider.getMyNickNameInGroupEx(context, groupInfoForInit.getId());
                    groupInfoForInit.setGroupOwnerName(showName);

                    //更新数据库中的群组信息
                    List<GroupInfoDB> all = LitePal.where("g_iduserid = ?",
                            MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + groupInfoForInit.getId()).find(GroupInfoDB.class);
                    if (all != null && all.size() > 0) {
                        // Marks the row as having an announcement and stores the same JSON string
                        // as memory, so the next edit starts from the new text.
                        all.get(0).setGroupannouncement(true);
                        all.get(0).setRemarks(jsonObj.toJSONString());
                        all.get(0).update(all.get(0).getId());
                    }

                    final String fullNoticeContent = (String) params[1];
                    if (!CommonUtils.isStringEmpty(fullNoticeContent, true)) {
                        // Nulling toastMsg suppresses the success toast because the confirmation
                        // dialog takes its place.
                        toastMsg = null;
                        // 更改群公告成功则询问是否给群内所有人发送群公告消息
                        new AlertDialog.Builder(GroupEditActivity.this)
                                .setTitle(getString(R.string.notification_confirmation))
                                .setMessage(getString(R.string.notification_edt))
                                .setPositiveButton(getString(R.string.notification), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Broadcast text is "@" plus the "all" label, a newline,
                                        // the announcement prefix, and the notice passed through
                                        // CommonUtils.truncString with a limit of 450.
                                        String msgContent = "@" + getString(R.string.all) + "\n"
                                                + getString(R.string.group_announcement_e)
                                                + CommonUtils.truncString(fullNoticeContent, 450);
                                        GMessageHelper.sendPlainTextMessageAsync(GroupEditActivity.this
                                                , groupInfoForInit.getId()
                                                , msgContent
                                                , new Observer() {
                                                    @Override
                                                    public void update(Observable o, Object arg) {
                                                        // Closes the screen once the send reports back
                                                        // through the observer, rather than right after the
                                                        // tap.
                                                        activityFinish();
                                                    }
                                                }, null, 0);
                                    }
                                })
                                .setNegativeButton(GroupEditActivity.this.$$(R.string.general_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Declining the broadcast still keeps the saved
                                        // announcement and just closes the screen.
                                        GroupEditActivity.this.finish();
                                    }
                                })
                                .show();
                    }
                    // 公告内容为空时直接关闭界面
                    else {
                        // A cleared announcement skips the dialog and closes at once; the success
                        // toast is still shown.
                        activityFinish();
                    }
                }

                // 同步更新群信息
                MyApplication.getInstance(GroupEditActivity.this).getIMClientManager().getGroupsProvider()
                        .updateGroup(groupInfoForInit);
            }
            //更改群公告失败
            else if (sysActionConst == IS_CHANGE_GROUP_NOTICE) {
                // For announcements, a raw result of exactly "2" swaps the general failure text
                // for a specific message.
                if ("2".equals(__resultStr)) {
                    toastMsg = getString(R.string.group_user_edt_fail);
                }
            }

            // A toast is shown whenever a message remains, with the same duration for success and
            // failure.
            if (toastMsg != null) {
                if (__success) {
                    Toast.makeText(GroupEditActivity.this, toastMsg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(GroupEditActivity.this, toastMsg, Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Shared close path for the broadcast observer and the empty-announcement case, called
         * from inside the inner task.
         */
        private void activityFinish() {
            GroupEditActivity.this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back area closes without saving anything.
            case R.id.ll_finish:
                finish();
                break;
            // 保存按钮
            case R.id.user_edit:
                //修改群名称
                if (type.equals("1")) {
                    if (!CommonUtils.isStringEmpty(et_user_edit_ramark.getText().toString())) {
                        // Text equal to the current name after trimming sends nothing and leaves
                        // the screen open; the untrimmed text is what gets submitted.
                        if (!groupInfoForInit.getGroupName().equals(et_user_edit_ramark.getText().toString().trim())) {
                            // The name request also carries my nickname in this group, resolved
                            // from GroupsProvider.
                            String myGroupAlias = GroupsProvider.getMyNickNameInGroupEx(this, groupInfoForInit.getId());
                            new BaseDataEditAsyncTask().execute(IS_CHANGE_GROUP_NAME, et_user_edit_ramark.getText().toString(), groupInfoForInit.getId(), localUserInfo.getId(), myGroupAlias);
                        }
                    } else {
                        Toast.makeText(GroupEditActivity.this, getString(R.string.group_name_k), Toast.LENGTH_LONG).show();
                    }
                } // 修改群昵称
                else if (type.equals("2")) {
                    if (!CommonUtils.isStringEmpty(et_user_edit_ramark.getText().toString())) {
                        // Same rule as the name: an unchanged alias after trimming sends nothing,
                        // and empty input only shows a toast.
                        if (!groupInfoForInit.getMyGroupAlias().equals(et_user_edit_ramark.getText().toString().trim())) {
                            new BaseDataEditAsyncTask().execute(IS_CHANGE_MY_NICKNAME_IN_GROUP, et_user_edit_ramark.getText().toString(), groupInfoForInit.getId(), localUserInfo.getId());
                        }
                    } else {
                        Toast.makeText(GroupEditActivity.this, getString(R.string.group_nickname_k), Toast.LENGTH_LONG).show();
                    }
                } // 修改群公告
                else if (type.equals("3")) {
                    // Takes the old announcement from the "remarks" key; if stored remarks are
                    // empty, that raw value is kept for comparison.
                    String __oldNotice = groupInfoForInit.getRemarks();
                    if (!CommonUtils.isStringEmpty(__oldNotice, true)) {
                        __oldNotice = JSONObject.parseObject(__oldNotice).getString("remarks");
                    }
                    // Unlike the other modes there is no empty check, so an empty box can be
                    // submitted to clear the announcement. A missing key gives null and always
                    // submits, while empty stored remarks with an empty box match and send
                    // nothing.
                    if (__oldNotice == null
                            || !__oldNotice.equals(et_user_edit_ramark.getText().toString().trim())) {
                        new BaseDataEditAsyncTask().execute(IS_CHANGE_GROUP_NOTICE, et_user_edit_ramark.getText().toString(), localUserInfo.getId(), groupInfoForInit.getId());
                    }
                }
                break;
        }
    }

    /**
     * 用户当前是否本群的群主.
     *
     * @return true表示当前是群主否则不是
     */
    private boolean localUserIsGroupOwner() {
        // Delegates to GroupsProvider with the group's owner uid; used to decide whether a
        // nickname change also updates the owner name.
        return GroupsProvider.isGroupOwner(this.groupInfoForInit.getGroupOwnerUid());
    }
}
