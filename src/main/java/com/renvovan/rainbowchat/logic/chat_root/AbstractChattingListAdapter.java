package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.renvovan.rainbowchat.logic.chat_root.impl.VoicePlayerWrapper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import java.util.List;

public abstract class AbstractChattingListAdapter extends AListAdapter2<Message> {
    private static final String TAG = AbstractChattingListAdapter.class.getSimpleName();

    // 语音播放器相关
    private Message voiceentity = null;
    protected ListView theListView = null;		// 此列表适配器要用到的ListView引用
    /**
     * Starts as true, so the last item counts as visible until the list reports otherwise.
     */
    private boolean lastItemVisible = true;			// 用于标识当前消息界面
    //的最后一项是否显示：true是显示，否则是不显示

    protected String friendUID = null;
    protected String groupUID = null;

    /** 异步的Bitmap加载器 */
    protected AsyncBitmapLoader asyncLoader = null ;

    /**
     * 语音消息播放者
     */
    private VoicePlayerWrapper voicePlayerWrapper = null;
    /**
     * Only the VoicePlayerWrapper callbacks read or set this field; it holds the message currently
     * being played.
     */
    private Message _currentVoicePlayingCME;

    private boolean needDump = true;

    private Context mContext;
    private int type;
    private int leixing;

    /**
     * 构造函数
     *
     * @param context Activity上线文
     * @param theListView 此列表适配器要用到的ListView引用
     * @param friendUID 好友UID，为null时表示我不知道程序当前聊天者的用户信息：多半是程序bug！当然，也可能是程序逻辑调用本构造方法时传入的数据是错误的
     * @param groupUID 群聊的群id，为null时表示当前是单独聊天，否则表示是群聊
     * @param needDump 如果本参数为true，则表示要第一次打开要聊天的界面时就要把现在已有的聊天记录dump到界面上（即：显示到带显卡里）；否则表示不需要
     **/
    public AbstractChattingListAdapter(Activity context, ListView theListView, String friendUID, String groupUID
            , boolean needDump,int type,int leixing)
    {
        super(context, -1);

        this.mContext = context;
        this.theListView = theListView;
        this.friendUID = friendUID;
        this.groupUID = groupUID;
        this.needDump = needDump;
        this.type = type;
        this.leixing = leixing;

        // 创建异步Bitmap加载器
        asyncLoader = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(mContext));


        // 创建语音消息播放者对象
        voicePlayerWrapper = new VoicePlayerWrapper(mContext, this)
        {
            @Override
            protected Message getCurrentVoicePlayingCME()
            {
                return _currentVoicePlayingCME;
            }

            @Override
            protected void setCurrentVoicePlayingCME(Message message)
            {
                _currentVoicePlayingCME = message;
            }
        };
    }

    /**
     * 用于标识消息界面畅通的最后一项是否显示在屏幕上。
     *
     * @return true表示是显示，否则是不显示
     */
    public boolean isLastItemVisible()
    {
        return lastItemVisible;
    }

    /**
     * 用于标识消息界面畅通的最后一项是否显示在屏幕上。
     * @param lastItemVisible true表示是显示，否则是不显示
     */
    public void setLastItemVisible(boolean lastItemVisible)
    {
        this.lastItemVisible = lastItemVisible;
    }

    @Override
    public int getItemViewType(int i) {
        // Positions past the end of the chat data fall back to view type 0, so the value stays
        // within the range ListView accepts instead of reading past the list.
        if(i < getChattingDatas().getDataList().size())
        {
            Message cme = getChattingDatas().get(i);
            return ChattingListItemTypeManager.getInstance().getItemViewType(cme.getMsgType(), cme.isOutgoing());
        }
        return 0;
    }

    /**
     * 刚才我们已经在getItemViewType中返回了viewType了，此方法要返回所有的View类别的总数（因此要注意
     * 本方法里返回的值要等于列出你所创建的Item View样式的总数XXXXX）
     */
    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to be below this count, so both must
        // come from the same ChattingListItemTypeManager table.
        return ChattingListItemTypeManager.getInstance().getViewTypeCount();
    }


    @Override
    protected List<Message> createListData() {
        // The adapter's rows come from the same getChattingDatas() list that getItemViewType
        // indexes, so row positions and view types line up.
        return getChattingDatas().getDataList();
    }
}
