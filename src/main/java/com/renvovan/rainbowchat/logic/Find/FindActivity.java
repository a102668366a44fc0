/*
 * Shows a paged list of link entries fetched from the server, and embeds a web view that loads the
 * link of the first record of each page that loads with records. appendDate requests a page on a
 * background thread and parses a JSON reply whose "code" must be "200". On the UI thread it
 * appends the records to staticListData, the list the adapter is built from. Reaching the bottom
 * of the list requests the next page while loading is false and currentPage is below pageSize, the
 * page count from the last reply; a failed request rolls currentPage back. Tapping a row opens its
 * link in a separate web activity, and the embedded web view receives the activity's key and
 * lifecycle events.
 */
package com.renvovan.rainbowchat.logic.Find;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AListAdapter2;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FindBean;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

public class FindActivity extends DataLoadableActivity implements AbsListView.OnScrollListener{
    private static final String TAG = "FindActivity";

    private ListView groupListView;
    private FindListAdapter groupListAdapter;
    private LinearLayout loadLayout;
    private ProgressBar loadInfo;
    private LinearLayout mLinearLayout;

    /**
     * Last page requested, starting at 1; it is raised in onScroll before each request and lowered
     * again by onPageFailed.
     */
    private int currentPage=1;
    /**
     * Records asked for per request, sent as the count parameter.
     */
    private static final int lineSize=20;
    private int allRecorders=0;
    /**
     * Page count from the most recent successful reply; starting at 1 means onScroll requests
     * nothing until page 1 has answered.
     */
    private int pageSize=1;
    /**
     * Shared row data: each page's records are appended here and the adapter reads from this same
     * list.
     */
    private ArrayList<FindBean.RecordsDTO> staticListData = new ArrayList<>();
    int firstItem=-1;
    /**
     * True while a page request is in flight; set in onScroll and cleared on the UI thread by
     * every outcome of appendDate.
     */
    private boolean loading = false;

    /**
     * Created by the first page that arrives with records, and null until then, so every use
     * checks for null.
     */
    protected AgentWeb mAgentWeb;

    /**
     * Defers URL overriding to the library's default and only logs when a page starts.
     */
    private WebViewClient mWebViewClient= new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info","BaseWebActivity onPageStarted");
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {

        XToolKits.setStatusBarTranslucent(this, true);

        setContentView(R.layout.activity_find);
        groupListView = (ListView)this.findViewById(R.id.ry_find);
        this.mLinearLayout = findViewById(R.id.container);

        // The footer is a centred small progress bar shown below the rows while more pages may
        // exist.
        loadLayout=new LinearLayout(this);
        loadLayout.setGravity(Gravity.CENTER);
        loadInfo=new ProgressBar(this,null,android.R.attr.progressBarStyleSmall);
        loadLayout.addView(loadInfo, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        // The footer is added before any adapter is set, which older Android versions require for
        // ListView footers.
        groupListView.addFooterView(loadLayout);

        groupListView.setOnScrollListener(FindActivity.this);
        // Loads page 1; later pages are requested only from onScroll.
        appendDate(currentPage,lineSize);

        this.goHomeOnBackPressed = true;
    }

    /**
     * The parameters shadow the fields, so the UI-thread callbacks below see the page that was
     * requested even if the currentPage field changes meanwhile.
     */
    private void appendDate(final int currentPage, final int lineSize) {
        Thread  th=new  Thread(new Runnable(){
            @Override
            public void run() {
                DataFromClient dataFromClient = DataFromClient.n();
                // The request path is built as "/find/getPage?&page=N&count=20" from the two
                // arguments.
                DataFromServer result = HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataFromClient, true, 0
                        , "/find/getPage?" + "&page=" + currentPage  + "&count=" + lineSize, false);
                // A null result, or a reply without "code", rolls the page back so the next scroll
                // retries it.
                if(result != null && result.getReturnValue() != null) {
                    if(result.getReturnValue().toString().contains("code")) {

                        JSONObject object = JSONObject.parseObject(result.getReturnValue().toString());
                        if(object.getString(("code")).equals("200") && object.getString(("data")) != null){
                            String data = object.getString(("data"));

                            Gson gson = new Gson();
                            FindBean groupMember = gson.fromJson(data, FindBean.class);
                            // Written on the worker thread before the UI update, so the next
                            // onScroll checks against this reply's page count.
                            pageSize = groupMember.getPages();

                            //设置内容展示
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading = false;
                                    // A successful page with no records only clears loading: the
                                    // web view, list and footer stay as they are.
                                    if(groupMember.getRecords() != null && groupMember.getRecords().size() > 0)   {

                                        FindBean.RecordsDTO recordsDTO = groupMember.getRecords().get(0);
                                        // 加载内容
                                        if (mAgentWeb != null) {
                                            // Later pages reuse the existing web view and replace
                                            // its page with this page's first link.
                                            mAgentWeb.getUrlLoader().loadUrl(recordsDTO.getLinkUrl());
                                        } else {
                                        // The first non-empty page creates the web view inside
                                        // mLinearLayout with -1, -1 (match parent) size and opens
                                        // the first record's link.
                                        mAgentWeb = AgentWeb.with(FindActivity.this)//传入Activity or Fragment
                                                .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams
                                                .useDefaultIndicator()// 使用默认进度条
                                                .setWebChromeClient(mWebChromeClient) //设置 WebChromeClient
                                                .setWebViewClient(mWebViewClient) //设置WebViewClient
                                                .setMainFrameErrorView(R.layout.agentweb_error_page, -1) //传入页面错误界面，请参照AgentWeb/agentweb/src/main/res/layout/agentweb_error_page.xml
                                                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格安全检查
                                                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                                                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                                                .createAgentWeb()//创建AgentWeb
                                                .ready()//设置 WebSettings
                                                .go(recordsDTO.getLinkUrl()); //WebView载入该url地址的页面并显示
                                        }

                                        staticListData.addAll(groupMember.getRecords());
                                        // A page with fewer than lineSize records, or the last page,
                                        // removes the loading footer.
                                        if(groupMember.getRecords().size() < lineSize || currentPage >= groupMember.getPages()){
                                            groupListView.removeFooterView(loadLayout);
                                        }
                                        // Page 1 builds the adapter; later pages only notify it,
                                        // since their records were added to the same list it was
                                        // built from.
                                        if(currentPage != 1) {
                                            groupListAdapter.notifyDataSetChanged();
                                            // Scrolls to the first new row: after page 2 with 20
                                            // records the list holds 40, so row 20 is selected.
                                            groupListView.setSelection(staticListData.size() - groupMember.getRecords().size());
                                        } else {
                                            groupListAdapter = new FindListAdapter(FindActivity.this);
                                            groupListView.setAdapter(groupListAdapter);
                                        }
                                    }
                                }
                            });
                        } else{
                            // A reply with a "code" other than "200", or with no data, ends
                            // paging: the footer goes away and currentPage is not rolled back.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading = false;
                                    groupListView.removeFooterView(loadLayout);
                                }
                            });
                        }

                    } else {
                        onPageFailed(currentPage);
                    }
                } else {
                    onPageFailed(currentPage);
                }
            }
        });
        th.start();
    }

    /**
     * Runs on the UI thread so currentPage and loading change on the same thread onScroll reads
     * them. If page 3 fails, currentPage returns to 2 and the next bottom scroll asks for page 3
     * again; if page 1 fails, currentPage becomes 0 and the next bottom scroll retries page 1.
     */
    private void onPageFailed(final int page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentPage = page - 1;
                loading = false;
            }
        });
    }

    @Override
    public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
        // 当前能看见的第一个列表项ID（从0开始）
        firstItem=firstVisibleItem;
        // totalItemCount includes the footer, so this equals it only when the footer or the last
        // row is in view.
        int lastItem = firstVisibleItem + visibleItemCount;
        //当滚动到最后一行
        if (lastItem == totalItemCount) {
            View lastItemView = groupListView.getChildAt(groupListView.getChildCount() - 1);

            // The last visible child's bottom must also meet the list's bottom edge, so a partly
            // shown last item does not trigger a load.
            if(lastItemView != null && (lastItemView.getBottom() == groupListView.getHeight())) {
                Log.e(TAG, "已经滚动到最底部了");
                // The page number is incremented before the request, while it is below pageSize and
                // no request is pending. For example, with pageSize 3, scrolling at page 3 requests nothing.
                if(!loading && currentPage < pageSize) {
                    loading = true;
                    currentPage++;
                    appendDate(currentPage,lineSize);
                }
            } else {
                Log.e(TAG, "还没到底部");
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void refreshToView(Object obj) {
    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    /**
     * Adapter over staticListData using the find_list_item layout; each row shows a record's icon,
     * title and description.
     */
    private class FindListAdapter extends AListAdapter2<FindBean.RecordsDTO>
    {
        /**
         * Holds the record of one row; a row whose record has no link does nothing on tap.
         */
        private class ContentOnClickListener implements View.OnClickListener
        {
            private FindBean.RecordsDTO contentData = null;

            public void setContentData(FindBean.RecordsDTO contentData)
            {
                this.contentData = contentData;
            }

            @Override
            public void onClick(View view)
            {
                String url = contentData.getLinkUrl();
                if(url != null) {
                    // Opens the link in a separate web activity with the fixed find_content1
                    // title, with the title shown.
                    startWebAcvitity(url, $$(R.string.find_content1),true
                    );
                }
            }
        }

        public FindListAdapter(Activity context)
        {
            super(context, R.layout.find_list_item);
        }

        @Override
        protected ArrayList<FindBean.RecordsDTO> createListData()
        {
            // Returns the activity's own staticListData rather than a new list, which is what lets
            // appendDate add records and then only call notifyDataSetChanged.
            return staticListData;
        }

        public View getView(int position, View view, ViewGroup parent)
        {
            FindBean.RecordsDTO itemData = listData.get(position);

            // A new row view is inflated on every call; the recycled view passed in is not reused.
            View itemView = layoutInflater.inflate(this.itemResId, null);

            ViewGroup vg = itemView.findViewById(R.id.groupchat_groupmember_list_item_contentLL);
            TextView nameView = itemView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
            TextView useridView = itemView.findViewById(R.id.groupchat_groupmember_list_item_idView);
            ImageView imageView = itemView.findViewById(R.id.groupchat_groupmember_list_item_imageView);


            ContentOnClickListener coc = new ContentOnClickListener();
            vg.setOnClickListener(coc);
            // The listener is kept as the row's tag and fetched back below to receive this row's
            // record.
            vg.setTag(coc);

            if(itemData.getLinkIcon() != null)    {

                // The icon is loaded with an authorization header carrying
                // MyApplication.AVATAR_TOKEN; with no icon URL the image view keeps its layout's
                // content.
                GlideUrl gu = new GlideUrl(itemData.getLinkIcon(), new LazyHeaders.Builder().addHeader("authorization", MyApplication.AVATAR_TOKEN).build());
                Glide.with(MyApplication.getInstances())
                        .load(gu)
                        .into(imageView);
            }
            nameView.setText(itemData.getLinkTitle());
            useridView.setText(itemData.getLinkDesc());

            ContentOnClickListener coc2 = (ContentOnClickListener)vg.getTag();
            coc2.setContentData(itemData);

            return itemView;
        }
    }

    private void startWebAcvitity(String url, String title, boolean showTitle) {
        Intent intent = IntentFactory.createCommonWebActivity2Intent(this,url,title,showTitle);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the web view first; only those it does not handle reach the activity.
        if (mAgentWeb != null && mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity itself, and resumed before the activity in
        // onResume.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Info", "onResult:" + requestCode + " onResult:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view's lifecycle is ended after the activity's own onDestroy, only if the web
        // view was ever created.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
    }
}
