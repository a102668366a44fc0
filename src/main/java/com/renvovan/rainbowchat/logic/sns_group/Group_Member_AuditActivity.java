/*
 * Shows a paged list of invitations into one group, whose id comes from the intent extra
 * "__gid__", and lets the user mark a row as agreed or open its details. onResume fetches page one
 * on a worker thread and replaces the rows; onScroll asks for the next page when the last row is
 * fully shown, and appendDate adds that page's rows to the same list. Both loads hand their result
 * to the UI thread, where loadGeneration drops answers from before the latest reload and
 * loadingMore keeps scrolling from starting another page request while one is pending. The inner
 * adapter draws each row and sends agree requests on its own threads.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupMemberAudit;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.List;

public class Group_Member_AuditActivity extends DataLoadableActivity implements AbsListView.OnScrollListener {

    private MessagesListAdapter listAdapter;
    private ListView listview_audit;
    private String gid__;
    /**
     * Total page count from the latest successful response; it starts at 1 so the first scroll
     * check passes before any answer has arrived.
     */
    private int pageSize = 1;
    /**
     * One-based number of the last page asked for; onResume resets it to 1, and a failed next-page
     * load moves it back.
     */
    private int currentPage = 1;
    /**
     * True while the first page or a next page is being requested. Touched only on the UI thread.
     */
    private boolean loadingMore = false;
    /**
     * Goes up on each reload, so responses of requests started before it are dropped.
     */
    private int loadGeneration = 0;
    /**
     * Rows asked for per page, sent as the size parameter of every page query.
     */
    private static final int slineSize = 30;


    /**
     * Does no request and returns null; the list is fetched by the worker threads started in
     * onResume and appendDate.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object o) {

    }

    /**
     * Rows as last loaded or appended: a successful first-page load replaces it, and appendDate
     * adds to it.
     */
    private List<GroupMemberAudit.DataDTO.RecordsDTO> records = new ArrayList<>();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The status bar is set translucent before the layout is inflated.
        XToolKits.setStatusBarTranslucent(this, true);
        this.setLoadDataOnCreate(true);
        this.setContentView(R.layout.activity_group_member_audit);

        LinearLayout finsih = (LinearLayout) this.findViewById(R.id.ll_finish);
        ToolKits.fastClickChecked(finsih, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The group id goes into every page query and into the friend lookup that a row click can
        // start.
        gid__ = getIntent().getStringExtra("__gid__");
        listview_audit = this.findViewById(R.id.listview_audit);
        // The activity itself is the scroll listener, so reaching the bottom drives the paging in
        // onScroll.
        listview_audit.setOnScrollListener(this);
        this.listAdapter = new MessagesListAdapter(this);
        listview_audit.setAdapter(this.listAdapter);
    }

    private static final String TAG = Group_Member_AuditActivity.class.getSimpleName();
    public static final int REQUEST_CODE_FOR_PROCESS = 2;

    @Override
    protected void onResume() {
        super.onResume();

        // This runs each time the screen comes back to the front, for example after
        // GroupAuditInfoActivity closes, so row statuses are fetched again from page one.
        currentPage = 1;
        // The page and generation are copied into finals because the thread and its UI callback
        // run later, after these fields may have changed.
        final int page = currentPage;
        // Raising the generation makes any pending appendDate answer stale, so it can no longer
        // add rows or move currentPage after this reload.
        final int generation = ++loadGeneration;
        // Set before the thread starts so a scroll during the first load cannot also request a
        // page.
        loadingMore = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataFromClient dataFromClient = DataFromClient.n();
                DataFromServer dataFromServer = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
                        .sendObjToServer(dataFromClient, true, 0, "/groupInvite/pages?groupId=" + gid__ + "&current=" + page + "&size=" + slineSize, false);

                // A reply counts as a server answer only when its text contains "code"; anything
                // else, including null, only clears loadingMore.
                if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A newer reload has started since this request, so its result is
                            // dropped and loadingMore is left to the newer request.
                            if (generation != loadGeneration) {
                                return;
                            }
                            loadingMore = false;
                            String obj = dataFromServer.getReturnValue().toString();
                            Gson gson = new Gson();
                            GroupMemberAudit audit = gson.fromJson(obj, GroupMemberAudit.class);
                            String code = String.valueOf(audit.getCode());
                            String msg = audit.getMsg();
                            if (code.equals("200")) {
                                GroupMemberAudit.DataDTO data = audit.getData();
                                // Stored so that onScroll can compare the page counter against it.
                                pageSize = data.getPages(); //总页数
                                records = data.getRecords();
                                // An empty or missing record list does not call setListData, so
                                // the adapter keeps the rows it already had.
                                if (records != null && records.size() > 0) {
                                    listAdapter.setListData(records);
                                }
                            } else {
                                // On any code other than 200 the server's message is shown and the
                                // rows are left as they were.
                                Toast.makeText(Group_Member_AuditActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is cleared only for the current generation; otherwise it
                            // belongs to a newer request still running.
                            if (generation == loadGeneration) {
                                loadingMore = false;
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is at least partly visible, e.g. first 25, visible 5, total 30;
        // an empty list (0 + 0 == 0) also passes.
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            // 已经滚动到最底部
            View lastVisibleItemView = listview_audit.getChildAt(listview_audit.getChildCount() - 1);

            // getChildAt(-1) on an empty list returns null, hence the null check; a bottom equal
            // to the list height means the last row is fully on screen.
            if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == listview_audit.getHeight()) {
                Log.e(TAG, "已经滚动到最底部了");
                // 加载下一页数据
                if (!loadingMore && currentPage <= pageSize) {
                    // The page number must go up before appendDate, because appendDate
                    // reads currentPage when it builds the query.
                    loadingMore = true;
                    this.currentPage = this.currentPage + 1;
                    // Runs only when no load is pending; onScroll fires many times during a fling,
                    // and the flag keeps it from asking for the same page twice.
                    appendDate();
                }

            } else {
                Log.e(TAG, "还没到底部");
            }

        }
    }

    /**
     * Loads the page held in currentPage, already advanced by onScroll, and appends its rows on
     * the UI thread; the caller must set loadingMore first.
     */
    private void appendDate() {
        final int page = currentPage;
        // The generation is read, not raised, so an onResume reload started meanwhile makes this
        // answer stale and it is ignored.
        final int generation = loadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataFromClient dataFromClient = DataFromClient.n();
                DataFromServer dataFromServer = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
                        .sendObjToServer(dataFromClient, true, 0, "/groupInvite/pages?groupId=" + gid__ + "&current=" + page + "&size=" + slineSize, false);

                if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a reload, currentPage has been reset to 1 and records
                            // replaced, so this older page must not be added or rolled back.
                            if (generation != loadGeneration) {
                                return;
                            }
                            loadingMore = false;
                            String obj = dataFromServer.getReturnValue().toString();
                            Gson gson = new Gson();
                            GroupMemberAudit audit = gson.fromJson(obj, GroupMemberAudit.class);
                            String code = String.valueOf(audit.getCode());
                            String msg = audit.getMsg();
                            if (code.equals("200")) {
                                GroupMemberAudit.DataDTO data = audit.getData();
                                // Each page answer refreshes the total, so a group whose
                                // invitation count changes updates the limit used by onScroll.
                                pageSize = data.getPages(); //总页数
                                List<GroupMemberAudit.DataDTO.RecordsDTO> newrecords = data.getRecords();
                                if (newrecords != null && newrecords.size() > 0) {
                                    records.addAll(newrecords);
                                    listAdapter.notifyDataSetChanged();
                                    // Scrolls to the first new row, e.g. 30 old and 30 new rows
                                    // give 60 rows and position 30.
                                    listview_audit.setSelection(records.size() - newrecords.size());

                                }
                            } else {
                                // Moving the counter back lets the next scroll to the bottom
                                // request the same page again.
                                currentPage = page - 1;
                                Toast.makeText(Group_Member_AuditActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without a server answer the counter is also moved back, but only if
                            // no reload has reset it in the meantime.
                            if (generation == loadGeneration) {
                                loadingMore = false;
                                currentPage = page - 1;
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Draws each invitation row from listData, the list handed over through setListData in
     * onResume.
     */
    private class MessagesListAdapter extends AListAdapter2<GroupMemberAudit.DataDTO.RecordsDTO> {
        private AsyncBitmapLoader asyncLoader = null;

        public MessagesListAdapter(Activity context) {
            // Every row view is inflated from this item layout.
            super(context, R.layout.main_verification_reminders_list_item);
            // 异步加载本地好友头像时需要用到
            this.asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDirHasSlash(context, 1));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means no recycled row is available, so a new one is inflated;
            // otherwise the old views are reused and all their fields are set again below.
            boolean init = (convertView == null);

            // ** 获得当前正要处理（显示）的数据对象
            final GroupMemberAudit.DataDTO.RecordsDTO rowData = (GroupMemberAudit.DataDTO.RecordsDTO) this.listData.get(position);

            // ** 首次显示此列表项时需要init itemLayout
            if (init) {
                convertView = layoutInflater.inflate(itemResId, null);
            }

            // ## 所有需要的UI组件先提前findviewbyid一下
            TextView user_name = (TextView) convertView.findViewById(R.id.main_verification_reminders_list_item_titleView);
            TextView message = (TextView) convertView.findViewById(R.id.main_verification_reminders_list_item_msgView);
            ImageView user_head = (ImageView) convertView.findViewById(R.id.main_verification_reminders_list_item_iconView);
            Button bt_agree = convertView.findViewById(R.id.bt_agree);
            RelativeLayout list_balloon_id = convertView.findViewById(R.id.list_balloon_id);
            // The row shows the invited user, not the inviter: nickname as title, account as the
            // second line.
            user_name.setText(rowData.getInviteToUser().getUserNickname());
            message.setText(rowData.getInviteToUser().getUserAccount());

            // Status 1 shows agreed, 2 rejected, and 0 the pending button in its own colours; any
            // other value leaves the button as the recycled view last had it.
            int status__ = rowData.getStatus();
            switch (status__) {
                case 1:
                    bt_agree.setText(R.string.agreed);
                    bt_agree.setTextColor(this.context.getResources().getColor(R.color.inputcgray));
                    bt_agree.setBackgroundResource(R.drawable.wczagree_dialog_bg);
                    break;
                case 2:
                    bt_agree.setText(R.string.rejected);
                    bt_agree.setTextColor(this.context.getResources().getColor(R.color.inputcgray));
                    bt_agree.setBackgroundResource(R.drawable.wczagree_dialog_bg);
                    break;
                case 0:
                    bt_agree.setText(R.string.chatting_bluetooth_interact_request_receive);
                    bt_agree.setTextColor(this.context.getResources().getColor(R.color.white));
                    bt_agree.setBackgroundResource(R.drawable.agree_dialog_bg);
                    break;
            }

            //加载GLIDE头像信息
            String realAvatarURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), rowData.getInviteToUser().getId(), rowData.getInviteToUser().getUserFaceUrl());
            // The avatar request carries the authorization header that the avatar server needs,
            // using MyApplication.AVATAR_TOKEN.
            GlideUrl glideUrl = new GlideUrl(realAvatarURL, new LazyHeaders.Builder()
                    .addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
            // Glide is bound to the application context, with the default icon shown while loading
            // and on error, and corners rounded by 9 pixels.
            Glide.with(MyApplication.getInstances())
                    .load(glideUrl).error(R.drawable.gerenicon).placeholder(R.drawable.gerenicon)
                    .transform(new RoundedCorners(9))
                    .into(user_head);

            // The handler is set on every bind, so a recycled view always acts on the row it
            // currently shows.
            ToolKits.fastClickChecked(bt_agree, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends this invitation's id with 1; on success the same value 1 is
                            // written to the row, which getView shows as agreed.
                            DataFromServer dataFromServer = HttpRestHelper.submitgroupInviteToServer(rowData.getId(), 1);
                            // If the reply has no "code" text, nothing happens and the row keeps
                            // its status.
                            if (dataFromServer != null && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONObject jsonObjectaddfriend = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
                                        String code = jsonObjectaddfriend.getString("code");
                                        String msg = jsonObjectaddfriend.getString("msg");
                                        if (code.equals("200")) {
                                            // The row object is changed in place and the list
                                            // redrawn, so the button turns to agreed without
                                            // reloading the page.
                                            rowData.setStatus(1);
                                            notifyDataSetChanged();
                                        } else {
                                            // Any code other than 200 only shows the server's
                                            // message; the status stays as it was.
                                            Toast.makeText(Group_Member_AuditActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });

            ToolKits.fastClickChecked(list_balloon_id, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String uid = rowData.getInviteToUser().getId();
                        // Pending invitations always open the details screen; decided ones open it
                        // only when the invited user is in the local friend list.
                        if (rowData.getStatus() == 0) {
                            Intent groupAuditInfoIntent = new Intent(Group_Member_AuditActivity.this, GroupAuditInfoActivity.class);
                            groupAuditInfoIntent.putExtra("friendId", uid);
                            groupAuditInfoIntent.putExtra("Id", rowData.getId());
                            groupAuditInfoIntent.putExtra("nickname", rowData.getInviteToUser().getUserNickname());
                            groupAuditInfoIntent.putExtra("url", rowData.getInviteToUser().getUserFaceUrl());
                            groupAuditInfoIntent.putExtra("account", rowData.getInviteToUser().getUserAccount());
                            groupAuditInfoIntent.putExtra("status", rowData.getStatus());
                            if (rowData.getInviteFromUser() != null) {
                                // The inviter's nickname is added only when the row has an
                                // inviter.
                                groupAuditInfoIntent.putExtra("invitenmae", rowData.getInviteFromUser().getUserNickname());
                            }

                            startActivity(groupAuditInfoIntent);
                        } else if (MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(uid) != null) {
                            Intent groupAuditInfoIntent = new Intent(Group_Member_AuditActivity.this, GroupAuditInfoActivity.class);
                            groupAuditInfoIntent.putExtra("friendId", uid);
                            groupAuditInfoIntent.putExtra("Id", rowData.getId());
                            groupAuditInfoIntent.putExtra("nickname", rowData.getInviteToUser().getUserNickname());
                            groupAuditInfoIntent.putExtra("url", rowData.getInviteToUser().getUserFaceUrl());
                            groupAuditInfoIntent.putExtra("account", rowData.getInviteToUser().getUserAccount());
                            groupAuditInfoIntent.putExtra("status", rowData.getStatus());
                            if (rowData.getInviteFromUser() != null) {
                                groupAuditInfoIntent.putExtra("invitenmae", rowData.getInviteFromUser().getUserNickname());
                            }
                            startActivity(groupAuditInfoIntent);
                        } else {
                            // The context is the activity passed to the constructor, so the cast
                            // holds here; the lookup gets the uid, the values 2 and 1, and the
                            // group id.
                            QueryFriendInfo queryFriendInfoTask = new QueryFriendInfo((Activity) context);
                            queryFriendInfoTask.execute(uid, 2, 1, gid__);
                        }
                    } catch (Exception e) {
                        // Any failure while building or starting the click action is printed and
                        // ignored, so a bad row cannot close the screen.
                        e.printStackTrace();
                    }
                }
            });

            // ** 返回正确的item视图
            return convertView;

        }
    }
}
