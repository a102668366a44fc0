/*
 * Shows one web page whose URL, title and forSafe flag arrive in the launching Intent, decoded by
 * IntentFactory as a positional list. Startup runs in a fixed order: intent data, then views and
 * WebView settings, then listeners, then the page load. The progress bar tracks loading and hides
 * at 100. A load error shows an error panel that reloads the page when tapped. The title-bar
 * "more" button opens a lazily created popup with reload, copy URL and open-in-browser actions.
 * The back key walks the WebView's history before leaving the screen.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 通用的网页显示Activity。
 * <p>
 * 本类是2,暴露出来的dataFromServe分别为url、title、forSafe，更灵活。
 *
 */
public class CommonWebActivity2 extends ActivityRoot
{
    private static final String TAG = "CommonWebActivity2";

    /** web内容控件 */
    protected WebView webView;
    /** 网页加载时显示的进度条 */
    protected ProgressBar progressView;

    /**
     * This field holds the URL from the intent and is never updated on navigation. It is loaded
     * once, and the copy and open-with actions use it, while reload refreshes whatever page is
     * current.
     */
    protected String urlFromIntent;
    private String titleFromIntent;
    /**
     * It is read only in initViews, where the title-bar button is set up.
     */
    private boolean forSafeFromIntent;

    // 错误信息显示
    private View layoutForError;

    //************************************************************ { 标题栏按钮
    private Button btnMore;
    /** 标题栏按钮：“更多”弹出窗口 */
    private MorenChoicePopWindow menuWindowForMore = null;

    //************************************************************ } 标题栏按钮◎End
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This runs before initViews because setTitle there reads titleFromIntent.
        initDataFromIntent();

        initViews();
        initListeners();
        initDatas();
    }

    protected void initDataFromIntent()
    {
        // The positions are fixed: 0 is the URL, 1 the title and 2 forSafe. They must match what
        // IntentFactory packs, and a null at index 2 throws when unboxed to boolean.
        ArrayList dataFromClient = IntentFactory.parseCommonWeb2Intent(this.getIntent());
        this.urlFromIntent = (String)dataFromClient.get(0);
        this.titleFromIntent = (String)dataFromClient.get(1);
        this.forSafeFromIntent = (Boolean)dataFromClient.get(2);
    }

    // initialize UI component references
    private void initViews()
    {
        try
        {
            // The title bar id is set before the layout is inflated, and getCustomeTitleBar is
            // only called afterwards.
            this.customeTitleBarResId = R.id.common_web_view_activity_titleBar;

            setContentView(R.layout.common_web_view_activity);

            this.setTitle(this.titleFromIntent);

            layoutForError = findViewById(R.id.common_web_view_activity_errorLL);
            // The custom title bar's right-hand button is reused as the "more" menu trigger, with
            // text cleared and an icon background.
            btnMore = getCustomeTitleBar().getRightGeneralButton();
            if(forSafeFromIntent)
            {
                btnMore.setVisibility(View.VISIBLE);
                btnMore.setText("");
                btnMore.setBackgroundResource(R.drawable.common_title_btn_more);
            }
            else
            {
                btnMore.setVisibility(View.VISIBLE);
                btnMore.setText("");
                btnMore.setBackgroundResource(R.drawable.common_title_btn_more);
            }

            webView = (WebView) findViewById(R.id.common_web_view2_webview);
            progressView = (ProgressBar) findViewById(R.id.common_web_view_activity_progressbar);

            // enable Java scripts
            WebSettings webSettings = this.webView.getSettings();
            // The wide viewport lets the page's viewport meta tag decide the layout width. The
            // other settings enable JavaScript and pinch zoom with built-in controls.
            webSettings.setUseWideViewPort(true);//关键点
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webSettings.setBuiltInZoomControls(true);

            // Any load error this client reports reveals the error panel, and the panel stays
            // until reloadPage hides it.
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    showErrorHint(true);
                }
            });

            webView.setWebChromeClient(new WebChromeClient()
            {
                // progress runs from 0 to 100. For example, 40 shows the bar at 40 and 100 hides
                // it, so a reload shows the bar again as soon as progress drops below 100.
                public void onProgressChanged(WebView view, int progress)
                {
                    //如果加载进度达到100，则隐藏进度条，否则显示并更新进度条
                    if (progress == 100)
                    {
                        CommonWebActivity2.this.progressView.setVisibility(View.GONE);
                    }
                    else
                    {
                        CommonWebActivity2.this.progressView.setVisibility(View.VISIBLE);
                        CommonWebActivity2.this.progressView.setProgress(progress);
                    }
                    super.onProgressChanged(view, progress);
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void initListeners()
    {
        // 标题栏“更多”按钮，将弹出更多的操作菜单
        btnMore.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showMoreMenu();
            }
        });

        // Tapping the error panel is the retry path, the same one the menu's reload button takes.
        layoutForError.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });
    }

    private void initDatas()
    {
        // load from net
        webView.loadUrl(this.urlFromIntent);
    }

    /**
     * 根据给定的参数显示/隐藏“无法加载数据”的提示区域。
     *
     * @param show true表示显示，否则隐藏
     */
    private void showErrorHint(boolean show)
    {
        try
        {
            if (show)
            {
                // If the panel is already visible, the call is skipped, so repeated error
                // callbacks do no extra work.
                if (layoutForError.getVisibility() != View.VISIBLE)
                    layoutForError.setVisibility(View.VISIBLE);
            }
            else
                layoutForError.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 重新加载页面H5数据。
     * */
    private void reloadPage()
    {
        // The panel is hidden first, so a failure during the reload can show it again through
        // onReceivedError.
        this.showErrorHint(false);
        this.webView.reload();
    }

    private void showMoreMenu()
    {
        // The popup is built once and then reused. The click listener refers to menuWindowForMore,
        // which is assigned before the window can ever be shown.
        if (menuWindowForMore == null)
        {
            View.OnClickListener itemsOnClick = new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Dismissing first closes the menu whatever button was pressed, including one
                    // that then fails.
                    menuWindowForMore.dismiss(); // 让窗口消失掉

                    try
                    {
                        switch (v.getId())
                        {
                            // 对应布局common_web_activity_more_choice_dialog.xml中的按钮id
                            // 按钮：重新加载
                            case R.id.common_web_activity_more_choice_dialog_btn_reload:
                            {
                                reloadPage(); // 重新加载
                            }
                            break;
                            // 按钮：拷贝网址到剪切板
                            case R.id.common_web_activity_more_dialog_btn_pick_copy:
                            {
                                // This copies the URL from the intent, not the address of a page
                                // reached later by following links.
                                ToolKits.copyTextToClipborad(CommonWebActivity2.this, urlFromIntent);
                                Toast.makeText(CommonWebActivity2.this
                                        , getString(R.string.common_web_activity_more_choice_copy_ok_hint)
                                        , Toast.LENGTH_SHORT).show();
                            }
                            break;
                            // 按钮：系统浏览器打开
                            case R.id.common_web_activity_more_dialog_btn_pick_openwith:
                            {
                                ToolKits.openWithSystemBrowsers(CommonWebActivity2.this, urlFromIntent);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        // A failure in any action is logged as a warning and answered with a
                        // generic prompt toast instead of crashing.
                        Log.w(TAG, e);
                        Toast.makeText(CommonWebActivity2.this, getString(R.string.general_prompt), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // 实例化MorenChoicePopWindow
            menuWindowForMore = new MorenChoicePopWindow(this, itemsOnClick);
        }

        // 在屏幕底部居中显示菜单窗口
        menuWindowForMore.showAtLocation(btnMore, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }



    @Override
    public void onBackPressed()
    {
        // Back first pops the WebView's own history; the activity closes only when no earlier page
        // remains.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    // 标题栏"更多"按钮弹出的菜单窗口
    private static class MorenChoicePopWindow extends ChoiceItemPopWindow
    {
        /**
         * Cancel gets its listener from the base class, and the other three buttons share the
         * listener passed to the constructor.
         */
        private Button btn_reload, btn_copy, btn_openwith, btn_cancel;

        /**
         * <b>功能描述：</b>构造方法。<br>
         */
        public MorenChoicePopWindow(Activity context, View.OnClickListener itemsOnClick)
        {
            // The popup's layout and its inner pop layout id go to ChoiceItemPopWindow, which
            // supplies the view searched in initContentViewComponents.
            super(context, itemsOnClick, R.layout.common_web_activity_more_choice_dialog
                    , R.id.common_web_activity_more_choice_dialog_pop_layout);

            // The window accepts the input method and resizes for the soft keyboard rather than
            // being covered by it.
            setInputMethodMode(INPUT_METHOD_NEEDED);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        @Override
        protected void initContentViewComponents(View mMenuView)
        {
            // 初始化按钮并添加监听器
            btn_reload = (Button) mMenuView.findViewById(R.id.common_web_activity_more_choice_dialog_btn_reload);
            btn_copy = (Button) mMenuView.findViewById(R.id.common_web_activity_more_dialog_btn_pick_copy);
            btn_openwith = (Button) mMenuView.findViewById(R.id.common_web_activity_more_dialog_btn_pick_openwith);
            btn_cancel = (Button) mMenuView.findViewById(R.id.common_web_activity_more_dialog_btn_cancel);

            btn_cancel.setOnClickListener(createCancelClickListener());
            // mItemsOnClick, inherited from the base class, routes these taps to the activity's
            // switch on button id.
            btn_reload.setOnClickListener(mItemsOnClick);
            btn_copy.setOnClickListener(mItemsOnClick);
            btn_openwith.setOnClickListener(mItemsOnClick);
        }
    }
}
