/*
 * Shows a list of secret-chat conversations. The rows are the entries from the application's
 * shared alarms provider whose type is 1, and the inner adapter draws each one with a title, a
 * preview, an unread badge, a read state looked up in LitePal tables, and an icon or avatar. An
 * observer on the provider's observable list rebuilds the filtered rows whenever that list
 * changes. A broadcast receiver for "chatMessageStatusChange" and onResume only redraw the
 * existing rows. A long press opens a floating menu at the last touch-down point that
 * dispatchTouchEvent recorded; it offers deleting stored messages or removing the entry. initViews
 * registers the receiver and the observer, and onDestroy unregisters both.
 */
package com.renvovan.rainbowchat.logic.secret_chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromServer;
import com.noober.floatmenu.FloatMenu;
import com.noober.floatmenu.MenuItem;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.bean.MessageTimeDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.logic.search.searchActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * Rows come straight from the alarms provider, not from the activity's queryData/refreshToView
 * loading pair, whose implementations here return null and do nothing.
 */
public class SecretChatAlarm extends DataLoadableActivity  {
    private static final String TAG = "SecretChatAlarm";

    /**
     * Created in initViews after the receiver and the observer are registered, so every callback
     * checks it for null before touching it.
     */
    private AlarmsListAdapter listAdapter = null;
    /**
     * Empty-state layout; the adapter's notifyDataSetChanged shows it or the list view, never
     * both.
     */
    private LinearLayout ll_no;
    // 数据观察者，用于感知其Observerable中的数据发生变化时，收到通知并自动作出处理
    private Observer listDatasObserver = null;
    private ListView listView;
    /**
     * Redraws the current rows without rebuilding them, so getView reruns and reads the read
     * states from the database again.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //在这里可以解析发来的广播消息，收到对应的action后进行对应处理
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    };

    /** 长按后将要创建的上下文菜单时所需的坐标位置（即：手指长按在列表项上的坐标位置）  */
    private Point floatMenuShowPoint_forListView = new Point();
    /** listView的上下文菜单：删除消息 */
    private final int CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW = 1;
    /** listView的上下文菜单：移除消息 */
    private final int CONTEXT_MENU_ID_REMOVE$ALARMS_FOR_LIST_VIEW = 2;
    // 当前选中的列表的条目索引
    private int current_position_index = -1;
    /**
     * Captured once in initViews; getView compares sender ids with its id and prefixes LitePal
     * lookup keys with it.
     */
    private RosterElementEntity1 localUserInfo;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Registered before any view exists; broadcasts that arrive before the adapter is built
        // are dropped by the receiver's null check.
        IntentFilter intent = new IntentFilter("chatMessageStatusChange");
        registerReceiver(broadcastReceiver, intent);
        XToolKits.setStatusBarTranslucent(this,true);

        setContentView(R.layout.activity_secret_chat_alarm);
        localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
        LinearLayout ll_finish = findViewById(R.id.ll_finish);
        ImageView iv_add = findViewById(R.id.iv_add);
        Button bt_startsecretchat = findViewById(R.id.bt_startsecretchat);
        ll_no = findViewById(R.id.ll_no);
        // The add icon and the start button launch the same search screen with "type"="FRIENDLIST"
        // and "additional"="secretchat".
        ToolKits.fastClickChecked(iv_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SecretChatAlarm.this, searchActivity.class).putExtra("type", "FRIENDLIST").putExtra("additional", "secretchat"));
            }
        });

        ToolKits.fastClickChecked(bt_startsecretchat, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SecretChatAlarm.this, searchActivity.class).putExtra("type", "FRIENDLIST").putExtra("additional", "secretchat"));
            }
        });
        ToolKits.fastClickChecked(findViewById(R.id.iv_more), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SecretChatAlarm.this, SecretChatSettingsActivity.class));
            }
        });
        ToolKits.fastClickChecked(findViewById(R.id.tv_learn_more), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SecretChatAlarm.this, SecretInfoActivity.class));
            }
        });
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Rebuilds the rows with the same type == 1 filter as createListData; the two filters must
        // stay in step, or a provider change would show a different set of rows than the first
        // load did.
        this.listDatasObserver = (o, arg) -> {
            if (listAdapter != null) {
                ArrayListObservable<AlarmDto> arr = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData();
                List temp = new ArrayList();
                for (AlarmDto dto : arr.getDataList()
                ) {


                    if (dto.getType() == 1) {
                        temp.add(dto);
                    }
                }
                listAdapter.setListData(temp);
                listAdapter.notifyDataSetChanged();
            }
        };

        // Added before the adapter exists, so notifications before that point are skipped by the
        // null check. onDestroy removes it, otherwise the provider would keep calling into this
        // activity's adapter after it finishes.
        MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData().addObserver(this.listDatasObserver);
        listView = (ListView) findViewById(R.id.main_alarms_list_listView);
        listAdapter = new AlarmsListAdapter(this);
        listView.setAdapter(listAdapter);
        // Goes through the overridden notifyDataSetChanged, which also sets the first empty-state
        // visibility.
        listAdapter.notifyDataSetChanged();

        // 本listVie提供上下文菜单
        listView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    // The row index is stored in both the activity field and the adapter, because
                    // fireContextMenuItemSelected later reads the row through
                    // current_position_index. Returning true consumes the long press, so the
                    // item-click listener does not also fire for it.
                    public boolean onItemLongClick(final AdapterView<?> arg0, final View arg1,
                                                   final int position, final long id) {
                        // 保存当前选择条目索引
                        if (listAdapter.checkIndexValid(position)) {
                            current_position_index = position;
                            listAdapter.setSelectedListViewIndex(position);

                            AlarmDto dto = listAdapter.getListData().get(current_position_index);
                            ArrayList<MenuItem> menuItemList = new ArrayList<>();
                            addContextMenuItems_forListView(menuItemList, dto);
                            FloatMenu menu = new FloatMenu(SecretChatAlarm.this);
                            menu.items(menuItemList);
                            menu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
                                @Override
                                public void onClick(View v, int position) {
                                    // This position is the index of the tapped menu entry, not the
                                    // list row, and it matches the order in which
                                    // addContextMenuItems_forListView added the items.
                                    MenuItem itemInfo = menuItemList.get(position);
                                    if (itemInfo != null) {
                                        fireContextMenuItemSelected_forListView(itemInfo);
                                    }
                                }
                            })
                            ;
                            Log.e(TAG, floatMenuShowPoint_forListView.x + "###" + floatMenuShowPoint_forListView.y);
                            // Uses raw screen coordinates saved on the last ACTION_DOWN, so the
                            // menu opens where the finger was pressed.
                            menu.show(floatMenuShowPoint_forListView, 1);
                        }

                        return true;
                    }
                }
        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first tap after each onResume is handled, because the flag goes back to
                // true only there. A tap on a row with alarm type 2, which launches nothing, also
                // leaves it false until the next onResume.
                if (click) {
                    click = false;
                    listAdapter.setSelectedListViewIndex(position);
                    // The row is read back through the index just stored. For example, tapping row
                    // 3 stores 3, and getItem(3) returns that AlarmDto.
                    AlarmDto dto = (AlarmDto) listAdapter.getItem(listAdapter.getSelectedListViewIndex());
                    if (dto == null)
                        return;
                    // Alarm type 1 opens the verification reminders screen, 8 opens a secret chat
                    // with the data id as is, and 4 opens one with the trimmed id. Type 2 does
                    // nothing, and every other type shows a toast.
                    if (dto.getAlarmType() == 1) {
                        startActivity(IntentFactory.createVerificationRemindersActivityIntent(SecretChatAlarm.this));
                    } else if (dto.getAlarmType() == 8) {
                        String uid = dto.getDataId();
                        String name = dto.getTitle();
                        if (uid != null) {
                            startActivity(IntentFactory.createSecretChatIntent( SecretChatAlarm.this, uid));
                        }
                    } else if (dto.getAlarmType() == 4) {
                        String uid = dto.getDataId();
                        // Drops the last character of the data id, so "abc7" opens a chat with
                        // "abc"; the same rule names the row in getView.
                        String receiveid = uid.substring(0, uid.length() - 1);
                        if (uid != null) {
                            startActivity(IntentFactory.createSecretChatIntent(SecretChatAlarm.this, receiveid));
                        }
                    } else if (dto.getAlarmType() != 2){
                        Toast.makeText(SecretChatAlarm.this, "Temporarily do not have this function.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Tap gate read by the item-click listener and reset in onResume.
     */
    private boolean click = true;

    /**
     * Returning null here means the base class's data loading supplies no rows.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object result) {

    }

    /**
     * 通用消息列表的适配器.
     *
     */
    private class AlarmsListAdapter extends AListAdapter2<AlarmDto> {

        // 当前选中的列表的条目索引
        protected int selectedListViewIndex = -1;

        /**
         * 本类实际使用的列表项异线程头像加载器。
         */
        private AsyncBitmapLoader asyncLoader = null;

        /**
         * 适配器的构造方法。
         *
         * @param context 用于本列表使用的上下文
         */
        public AlarmsListAdapter(Activity context) {
            // The item layout id passed here is what getView inflates through itemResId.
            super(context, R.layout.main_alarms_list_itemsecret);

            // 通用消息头像异步加载器初始化
            this.asyncLoader = new AsyncBitmapLoader(
                    AvatarHelper.getUserAvatarSavedDirHasSlash(context, 1));
        }

        /**
         * 通用消息列表的数据源实现，只取出type为1的通用消息。
         */
        @Override
        protected List<AlarmDto> createListData() {
            // Builds a new list on every call and adds to it only the provider's entries with type
            // 1, so removing rows from the adapter's list never changes the provider's list.
            ArrayListObservable<AlarmDto> arr = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmsData();
            List temp = new ArrayList();
            for (AlarmDto dto : arr.getDataList()
            ) {


                if (dto.getType() == 1) {
                    temp.add(dto);
                }
            }
            return temp;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView still carries the previous row's texts and visibilities, so
            // each branch below sets visibility explicitly.
            boolean initolize = convertView == null;      // 是否要作初始化
            AlarmDto dto = this.listData.get(position);

            if (initolize) {
                convertView = layoutInflater.inflate(this.itemResId, null);
            }

            TextView titleView = (TextView) convertView.findViewById(R.id.main_alarms_list_item_titleView);
            TextView msgView = (TextView) convertView.findViewById(R.id.main_alarms_list_item_msgView);
            TextView readStatusView = (TextView) convertView.findViewById(R.id.main_alarms_list_item_readStatus);
            TextView dateView = (TextView) convertView.findViewById(R.id.main_alarms_list_item_dateView);
            TextView flagNumView = (TextView) convertView.findViewById(R.id.main_alarms_list_item_flagNumView);
            TextView silentFlagNumView = (TextView) convertView.findViewById(R.id.main_alarms_list_item_flagNumView2);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.main_alarms_list_item_iconView);
            ImageView silentIconView = (ImageView) convertView.findViewById(R.id.main_alarms_list_item_silentIconView);
            ImageView alwayTopIconView = (ImageView) convertView.findViewById(R.id.main_alarms_list_item_alwayTopIconView);

            // 显示通用消息标题（根据tpye，比如群名、用户昵称或系统消息标题等）
            if (dto.getTitle() != null) {
                titleView.setText(dto.getTitle());
            }

            String alarmContent = dto.getAlarmContent();
            // Each emoji value found in the content is replaced by that emoji's name, which gives
            // the preview text.
            List<Emojicon> app = DisplayRules.getAllByType();
            for (Emojicon emj : app
            ) {
                if (alarmContent.contains(emj.getValue())) {
                    alarmContent = alarmContent.replace(emj.getValue(), emj.getName());
                }
            }
            // Both row sources keep only type 1, so here the processed preview appears only when
            // the content is empty; any other content shows the fixed R.string.alarm_secret text.
            if (dto.getType() == 0 || dto.getAlarmContent().length() == 0) {
                msgView.setText(alarmContent);
            } else {
                msgView.setText(getString(R.string.alarm_secret));
            }
            // 显示时间
            dateView.setText(dto.getDateHuman());

            // The badge shows only for a positive count and is capped at "99+". For example, "150"
            // shows "99+" and "7" shows "7", while null, "" or "0" hide both badges.
            if (dto.getFlagNum() != null && dto.getFlagNum().length() > 0 && Integer.parseInt(dto.getFlagNum()) > 0) {
                flagNumView.setVisibility(View.VISIBLE);
                silentFlagNumView.setVisibility(View.GONE);
                if (Integer.valueOf(dto.getFlagNum()).intValue() > 99) {
                    flagNumView.setText("99+");
                } else {
                    flagNumView.setText(dto.getFlagNum());
                }
            } else {
                flagNumView.setVisibility(View.GONE);
                silentFlagNumView.setVisibility(View.GONE);
            }

            String owner_uid = dto.getSendUserId();      // 本条消息是否是本人自己发出的
            // An entry counts as outgoing only when its sender id is non-empty and equals the
            // local user's id.
            boolean is_myself_outgoing = (!TextUtils.isEmpty(owner_uid) && owner_uid.equals(localUserInfo.getId()));
            if (is_myself_outgoing && dto.getType() == 0) {

                if (dto.getAlarmType() == 4 || dto.getAlarmType() == 8 || dto.getAlarmType() == 9) {
                    readStatusView.setVisibility(View.VISIBLE);
                    String startTime = null;
                    String endTime = null;
                    // The lookup key is the local user id with the data id appended, with no
                    // separator.
                    List<MessageTimeDB> list = LitePal.where("message_id = ?", localUserInfo.getId() + dto.getDataId()).find(MessageTimeDB.class);
                    if (list != null && list.size() > 0) {
                        MessageTimeDB db = list.get(0);
                        if (db != null) {
                            startTime = db.getStartTime();
                            endTime = db.getEndTime();
                        }
                    }
                    // With equal start and end, a row is read when its sysdate is at or before
                    // end. Otherwise it must fall inside start..end: with start 1000 and end 2000,
                    // sysdate 1500 is read and 2500 is unread. With no end, the row is unread.
                    if (!TextUtils.isEmpty(endTime)) {
                        // A missing start becomes the current time, so it compares against now.
                        if (TextUtils.isEmpty(startTime)) startTime = String.valueOf(System.currentTimeMillis());
                        if (endTime.equals(startTime)) {
                            if (dto.getSysdate() <= Long.parseLong(endTime)) {
                                readStatusView.setText(R.string.read);
                                readStatusView.setTextColor(getResources().getColor(R.color.gray_dark_for_text));
                            } else {
                                readStatusView.setText(R.string.unread);
                                readStatusView.setTextColor(getResources().getColor(R.color.colorAccent));
                            }
                        } else {
                            if (dto.getSysdate() >= Long.parseLong(startTime) && dto.getSysdate() <= Long.parseLong(endTime)) {
                                readStatusView.setText(R.string.read);
                                readStatusView.setTextColor(getResources().getColor(R.color.gray_dark_for_text));
                            } else {
                                readStatusView.setText(R.string.unread);
                                readStatusView.setTextColor(getResources().getColor(R.color.colorAccent));
                            }
                        }
                    } else {
                        readStatusView.setText(R.string.unread);
                        readStatusView.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                    // A sysdate of 0 overrides every result above and always shows read.
                    if (dto.getSysdate() == 0) {
                        readStatusView.setText(R.string.read);
                        readStatusView.setTextColor(getResources().getColor(R.color.gray_dark_for_text));
                    }
                } else {
                    readStatusView.setVisibility(View.GONE);
                }
            } else if (dto.getType() == 1) {
                //  是否是自己发出的消息
                boolean isOutGoingMessage = false;

                // Finds the stored message by the key "<localUserId>##<finger>". Outgoing messages
                // show read when readdate is positive; otherwise the read status is hidden.
                if (dto.getAlarmContent() != null && dto.getAlarmContent().length() > 0 && dto.getFinger() != null) {

                    // 是否是自己发出的消息
                    List<MessageDB> list = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + dto.getFinger()).find(MessageDB.class);
                    MessageDB msg = null;
                    if (list != null && list.size() > 0) {
                        msg = list.get(0);
                        isOutGoingMessage = msg.isOutgoing();
                    }

                    if (isOutGoingMessage) {
                        // 是否收接收方已读展示
                        readStatusView.setVisibility(View.VISIBLE);
                        if (msg.getReaddate() != null && msg.getReaddate() > 0) {
                            readStatusView.setText(R.string.read);
                            readStatusView.setTextColor(getResources().getColor(R.color.gray_dark_for_text));
                        } else {
                            readStatusView.setText(R.string.unread);
                            readStatusView.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    } else {
                        readStatusView.setVisibility(View.GONE);
                    }
                } else {
                    readStatusView.setVisibility(View.GONE);
                }
            } else {
                readStatusView.setVisibility(View.GONE);
            }
            // Glide's clear cancels any avatar load still aimed at this view, so a group avatar
            // requested for an earlier row cannot land in a recycled row.
            silentIconView.setVisibility(View.GONE);
            Glide.with(MyApplication.getInstances()).clear(iconView);


            // The title becomes the friend's alias, or the nickname when the alias is null, and
            // the title from the entry stays when no friend matches the trimmed id.
            if (dto.getAlarmType() == 4) {
                String uid = dto.getDataId();
                String receiveid = uid.substring(0, uid.length() - 1);
                FriendInfo dto_ = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(receiveid);
                if (dto_ != null) {
                    if (dto_.getUserFriendAlias() != null) {
                        titleView.setText(dto_.getUserFriendAlias());
                    } else {
                        titleView.setText(dto_.getUserNickname());
                    }
                }
                iconView.setImageResource(R.drawable.secretchaticon);
            } else if (dto.getAlarmType() == 9) {
                // When isAite is true, the read-status view is reused to show the R.string.aite
                // label in the accent color, replacing any read state set above.
                if (dto.isAite()) {
                    //  是否收接收方已读展示
                    readStatusView.setVisibility(View.VISIBLE);
                    readStatusView.setText(R.string.aite);
                    readStatusView.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    //  是否收接收方已读展示
                    readStatusView.setVisibility(View.GONE);
                }


                String gid = dto.getDataId();
                if (gid != null) {
                    GroupInfo gInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
                    if (gInfo != null) {
                        String newAvatarURL = AvatarHelper.getGroupAvatarDownloadURLGlide(MyApplication.getInstances(), gInfo.getPicture());
                        // The avatar request carries an "authorization" header with
                        // MyApplication.AVATAR_TOKEN. The default group icon is both placeholder
                        // and error image, and corners are rounded with radius 9.
                        GlideUrl glideUrl = new GlideUrl(newAvatarURL, new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                        Glide.with(MyApplication.getInstances()).load(glideUrl).error(R.drawable.groupchat_groups_icon_default).placeholder(R.drawable.groupchat_groups_icon_default).transform(new RoundedCorners(9)).into(iconView);
                    } else {
                        iconView.setImageResource(R.drawable.groupchat_groups_icon_default);
                    }

                    // When isGroupMsgToneOpen returns true, the silent icon and the second badge
                    // view are shown instead of the first badge. Either branch makes one badge
                    // visible without looking at the count.
                    if (PreferencesToolkits.isGroupMsgToneOpen(SecretChatAlarm.this, gid)) {
                        silentIconView.setVisibility(View.VISIBLE);
                        flagNumView.setVisibility(View.GONE);
                        silentFlagNumView.setVisibility(View.VISIBLE);
                    } else {
                        silentIconView.setVisibility(View.GONE);
                        flagNumView.setVisibility(View.VISIBLE);
                        silentFlagNumView.setVisibility(View.GONE);
                    }
                    // Hides both badges again when the count is null, empty or not positive,
                    // undoing the visibility chosen just above.
                    if (dto.getFlagNum() == null || dto.getFlagNum().length() <= 0 || Integer.parseInt(dto.getFlagNum()) <= 0) {

                            silentFlagNumView.setVisibility(View.GONE);
                            flagNumView.setVisibility(View.GONE);
                    }
                } else {
                    iconView.setImageResource(R.drawable.groupchat_groups_icon_default);
                }
            }  else if (dto.getAlarmType() == 1) {
                // 使用默认头像
                iconView.setImageBitmap(ToolKits.toRound(context, BitmapFactory.decodeResource(getResources(),
                        R.drawable.main_alarms_sns_addfriendrequest_message_icon)));
            } else if (dto.getAlarmType() == 6) {
                // Alarm types 6 and 7 share the same icon.
                iconView.setImageResource(R.drawable.main_alarms_sns_undefine_icon);
            } else if (dto.getAlarmType() == 7) {
                iconView.setImageResource(R.drawable.main_alarms_sns_undefine_icon);
            } else {
                // Every alarm type not handled above gets the rounded system-message icon.
                iconView.setImageBitmap(ToolKits.toRound(context, BitmapFactory.decodeResource(getResources(),
                        R.drawable.main_alarms_system_message_icon)));
            }

            return convertView;
        }

        /**
         * Read by the item-click listener to fetch the row it just selected.
         */
        public int getSelectedListViewIndex() {
            return selectedListViewIndex;
        }

        public void setSelectedListViewIndex(int selectedListViewIndex) {
            this.selectedListViewIndex = selectedListViewIndex;
        }

        // 当执行了本方法时，表示ListView界面的数据被更新了
        @Override
        public void notifyDataSetChanged() {
            // getCount is checked after the base refresh, so the empty-state toggle reflects the
            // new data. Every refresh path here goes through this method.
            super.notifyDataSetChanged();

            if (getCount() <= 0) {
                ll_no.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                ll_no.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * @param gid rainbowChat中群id
         */
        public void clearGroupAvatarCache(String gid) {
            String url = GroupsActivity.getGroupAvatarDownloadURL(SecretChatAlarm.this, gid);
        }
    }


//  ----------------------------------------------------------------------------------------------------------------------- 【会　话　列　表　的　上　下　文　菜　单】相关代码 START


    protected void addContextMenuItems_forListView(ArrayList<MenuItem> itemList, AlarmDto dto) {
        // Adds two entries whose action ids drive the switch in
        // fireContextMenuItemSelected_forListView; the order of the items fixes which menu index
        // maps to which action.
        if (itemList == null)
            return;

        itemList.add(new MenuItem()
                .setItem($$(R.string.clear_chat_records))
                .setItemActionId(CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW));
        itemList.add(new MenuItem()
                .setItem($$(R.string.remove))
                .setItemActionId(CONTEXT_MENU_ID_REMOVE$ALARMS_FOR_LIST_VIEW));
    }

    protected void fireContextMenuItemSelected_forListView(MenuItem itemInfo) {
        ArrayListObservable<AlarmDto> arr = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData();
        // Uses the row index saved by the last long press, taken from the filtered adapter list.
        AlarmDto dto = listAdapter.getListData().get(current_position_index);
        switch (itemInfo.getItemActionId()) {
            // 删除与该好友的单聊消息记录
            case CONTEXT_MENU_ID_DELETE$ALARMS_FOR_LIST_VIEW: {
                // Except for type 8 rows, whose data id is the friend id, the friend id is the
                // data id with its last character dropped, so "abc7" gives
                // "abc". Type 4 rows use the same rule when opening a chat and when naming the
                // row.
                String userid_of_friend = dto.getAlarmType() == 8 ? dto.getDataId() : dto.getDataId().substring(0, dto.getDataId().length() - 1);
                // Deletes each stored message whose "useridfriendid" equals the local user id
                // joined with the friend id. The entry itself stays in the list.
                List<MessageDB> messages = LitePal.where("useridfriendid = ?",
                        (MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + userid_of_friend)).find(MessageDB.class);
                if (messages != null && messages.size() > 0) {
                    for (MessageDB db : messages
                    ) {
                        db.delete();
                    }
                }
            }
            break;
            // 移除通用消息
            case CONTEXT_MENU_ID_REMOVE$ALARMS_FOR_LIST_VIEW: {
                // The provider marks some alarm types as system-defined; those are refused with a
                // toast instead of being removed.
                if (dto != null && AlarmsProvider.isSystemDefineAlarm(dto.getAlarmType())) {
                    Toast.makeText(SecretChatAlarm.this, getString(R.string.main_alarms_list_view_cant_delete_systemdefine),
                            Toast.LENGTH_LONG).show();
                } else {
                    // removeAlarm takes an index into the provider's full list, not into the
                    // filtered adapter list, so the index is found again by data id. When several
                    // entries share that id the last one wins, and the index stays -1 when none
                    // matches.
                    int location = -1;
                    for (int i = 0; i < arr.getDataList().size(); i++) {
                        if (arr.getDataList().get(i).getDataId().equals(dto.getDataId())) {
                            location = i;
                        }
                    }

                    // 需要再次确认删除吧
                    final int finalLocation = location;
                    // Removal happens only when the user presses OK; cancel closes the dialog
                    // without changes.
                    new AlertDialog.Builder(SecretChatAlarm.this)
                            .setTitle($$(R.string.general_are_u_sure))
                            .setMessage($$(R.string.main_alarms_list_view_delete_item_hintsecret))
                            .setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyApplication.getInstance(SecretChatAlarm.this).getIMClientManager().getAlarmsProvider().removeAlarm(SecretChatAlarm.this, finalLocation, true, true, false);
                                }
                            })
                            .setNegativeButton($$(R.string.general_cancel), null)
                            .show();
                    // Runs right after the dialog is shown, before the user has chosen anything.
                    listAdapter.notifyDataSetChanged();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions during teardown are swallowed. Setting the field to null makes a later call
        // skip unregisterReceiver.
        try {
            if (this.broadcastReceiver != null) {
                unregisterReceiver(this.broadcastReceiver);
            }
            this.broadcastReceiver = null;
            if (MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider() != null) {
                ArrayListObservable<AlarmDto> arr = MyApplication.getInstance(this).getIMClientManager().getAlarmsProvider().getAlarmsData();
                if (arr != null && this.listDatasObserver != null) {
                    arr.removeObserver(this.listDatasObserver);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * 开始计算手指长按的坐标（调用本方法时即表示手指已按下）.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Overridden at activity level, so every touch-down is recorded before the list view sees
        // it. The long-press handler later uses this point to place the menu.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                floatMenuShowPoint_forListView.x = (int) ev.getRawX();
                floatMenuShowPoint_forListView.y = (int) ev.getRawY();
            }
            break;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the tap gate after returning from a screen that a tap launched.
        click = true;
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }
}
