/*
 * Shows the about screen. It builds the view, sets the version text and the title, and loads a
 * support email address from the server on a background thread. Buttons either open a web page
 * through IntentFactory in CommonWebActivity2, open SendMailActivity, or raise the system share
 * chooser. onCreate calls initViews before initListeners because the listeners are attached to
 * button fields that initViews assigns. The static isChineseLanguage helper is separate from all
 * of this and compares the device's default language with Chinese.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.LaguageHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.Locale;

/**
 * 关于界面。
 */
public class AboutActivity extends ActivityRoot
{
    /**
     * These view fields stay null until initViews looks them up, and initListeners dereferences
     * them, so the init order in onCreate must be kept.
     */
    private Button termsBtn = null;
    private Button privacyBtn = null;
    private Button websiteBtn = null;
    private Button mailBtn = null;
    private Button facebookBtn = null;
    private Button twitterBtn = null;
    private Button tumblrBtn = null;
    private TextView versionView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initViews must come first: it assigns every button that initListeners then dereferences.
        initViews();
        initListeners();
        initDatas();
    }

    private void initViews()
    {
        XToolKits.setStatusBarTranslucent(this,true);
        // using customer title and bottom bar
        customeTitleBarResId = R.id.main_about_titleBar;

        // The custom title bar id is set just above, before the layout is inflated; every
        // findViewById below depends on this layout being in place.
        setContentView(R.layout.main_about);

        termsBtn = (Button)this.findViewById(R.id.main_about_terms_conditions);
        privacyBtn = (Button)this.findViewById(R.id.main_about_privacy_policy);
        facebookBtn = (Button)this.findViewById(R.id.main_about_facebook);
        twitterBtn = (Button)this.findViewById(R.id.main_about_twitter);
        tumblrBtn = (Button)this.findViewById(R.id.main_about_tumblr);
        websiteBtn = (Button)this.findViewById(R.id.main_about_official_website);
        mailBtn = (Button)this.findViewById(R.id.main_about_mail);
        versionView = (TextView)this.findViewById(R.id.main_about_versionView);

        // Declared final so both the worker runnable and the UI-thread runnable nested inside it
        // can capture this view.
        final TextView tv_email =  findViewById(R.id.tv_email);

        //显示客服邮箱
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This request runs on a worker thread because Android forbids network calls on
                // the main thread; a null result or a null return value leaves the email view
                // unchanged.
                DataFromServer dataFromServer = HttpRestHelper.submitconfigToServer();
                if (dataFromServer != null) {
                    if (dataFromServer.getReturnValue() != null){
                        // A cheap substring test comes before parsing, so a reply without "code"
                        // anywhere is dropped silently.
                        if (dataFromServer.getReturnValue().toString().contains("code")){
                            try {
                            // The reply is expected to be a JSON object with code, msg and data,
                            // where data is itself JSON text that carries an email field; only
                            // code "200" with a non-null data and email updates the view.
                            JSONObject object = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
                            String code = object.getString("code");
                            String msg = object.getString("msg");
                            String data = object.getString("data");
                            if ("200".equals(code)){
                                if (data != null){
                                    JSONObject infoObj = JSONObject.parseObject(data);
                                    final String email = infoObj.getString("email");
                                    if (email != null){
                                        // Views may only be touched on the UI thread, so the text
                                        // update is posted back to it.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tv_email.setText(email);
                                            }
                                        });
                                    }
                                }
                            }
                            } catch (Exception e) {
                                // Any parse or cast failure is only logged, and the email view
                                // keeps whatever text the layout gave it.
                                System.err.println("【DEBUG-AboutActivity】"+e.getMessage());
                            }
                        }
                    }
                }
            }
        }).start();

        LinearLayout li_finish = findViewById(R.id.ll_finish);
        li_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row in the custom title area closes this screen.
                finish();
            }
        });

        // 显示软件版本号
        versionView.setText(LoginHelper.getAPKVersionName()+"("+LoginHelper.getAPKVersionCode()+")");

        // 界面标题
        this.setTitle(R.string.main_about_title);
    }

    private void initDatas()
    {
    }

    private void initListeners()
    {
        // 设置一个"发送邮件"按钮
        ToolKits.fastClickChecked(mailBtn, new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // fastClickChecked wraps the listener so that rapid repeated taps are filtered,
                // which avoids stacking duplicate mail screens.
                startActivity(new Intent(AboutActivity.this, SendMailActivity.class));
            }
        });

        //  设置"服务条款"按钮
        ToolKits.fastClickChecked(termsBtn, new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The page and its title are picked together from the simplified-Chinese check.
                // forSafe is true, and it is passed on to the web screen.
                AboutActivity.this.startWebAcvitity(LaguageHelper.isChinese_SimplifiedChinese()?
                        "https://api.app-host.example/agreement.html"
                        :"https://api.app-host.example/agreement_en.html"
                        , LaguageHelper.isChinese_SimplifiedChinese()?"服务条款":"Term and conditions"
                        , true);
            }
        });

        // 设置"隐私政策"按钮
        ToolKits.fastClickChecked(privacyBtn, new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                AboutActivity.this.startWebAcvitity(LaguageHelper.isChinese_SimplifiedChinese()?
                        "https://api.app-host.example/privacy.html"
                        :"https://api.app-host.example/privacy_en.html"
                        , LaguageHelper.isChinese_SimplifiedChinese()?"隐私政策":"Privacy policy"
                        , true);
            }
        });

        /** 官网的点击事件监听器实现 */
        websiteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The website uses a plain listener, a title from string resources and forSafe
                // false, unlike the terms and privacy buttons.
                AboutActivity.this.startWebAcvitity("https://api.app-host.example"
                        , $$(R.string.main_about_official_website)
                        , false);
            }
        });

        /** 点击任何"Facebook、Twitter、Tumblr"的监听器都会弹出选择
         * "分享渠道"的cool对话框 */
        facebookBtn.setOnClickListener(shareOnClickListener);
        // All three social buttons share one listener that never looks at the tapped view, so each
        // one opens the same chooser.
        twitterBtn.setOnClickListener(shareOnClickListener);
        tumblrBtn.setOnClickListener(shareOnClickListener);
    }

    /**
     * A field initializer runs during construction, before onCreate, so this listener already
     * exists when initListeners attaches it.
     */
    View.OnClickListener shareOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {

            String shared_text = "The email subject text";

            // ACTION_SEND with type text/plain, wrapped in createChooser, lets the user pick any
            // app that accepts plain text instead of a fixed default.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shared_text);
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "Choose Share Client"));
        }
    };

    /**
     * Passes url, title and forSafe to IntentFactory, which packs them for CommonWebActivity2 to
     * read back in that order.
     */
    private void startWebAcvitity(String url, String title, boolean forSafe)
    {
        Intent it = IntentFactory.createCommonWebActivity2Intent(this, url, title, forSafe);
        this.startActivity(it);
    }

    /**
     * 是否中文版本。
     * 判断的逻辑就是，要设语言设备默认语言是中文的情况下，就认为是中文版本的。
     *
     * @return true表示是中文版本，否则不是中文版本
     */
    public static boolean isChineseLanguage()
    {
        // Starts as true, so if the locale lookup throws, the method still reports Chinese.
        boolean rr = true;
        try
        {
            // Only the language code is compared, so zh_CN and zh_TW both count as Chinese, while
            // en_US does not.
            rr = Locale.getDefault().getLanguage()
                    .equals(new Locale("zh").getLanguage());
        } catch (Exception e)
        {
            System.err.println("【DEBUG-isChineseLanguage】"+e.getMessage());
        }
        return rr;
    }
}
