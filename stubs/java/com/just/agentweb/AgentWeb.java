// Stand-in for AgentWeb: a WebView placed in the given parent, with the given clients, loading the given URL.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb
{
	private final WebView webView;

	private AgentWeb(Builder builder)
	{
		webView = new WebView(builder.activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		if (builder.webViewClient != null)
			webView.setWebViewClient(builder.webViewClient);
		if (builder.webChromeClient != null)
			webView.setWebChromeClient(builder.webChromeClient);
		builder.parent.addView(webView, builder.layoutParams);
	}

	public static Builder with(Activity activity)
	{
		return new Builder(activity);
	}

	/** Settings are made in the constructor; kept for the builder chain. */
	public AgentWeb ready()
	{
		return this;
	}

	public AgentWeb go(String url)
	{
		webView.loadUrl(url);
		return this;
	}

	/** Loads another URL into the same WebView. */
	public WebView getUrlLoader()
	{
		return webView;
	}

	public WebView getWebView()
	{
		return webView;
	}

	/** Back goes back in the page history while there is one. */
	public boolean handleKeyEvent(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return false;
	}

	public AgentWeb getWebLifeCycle()
	{
		return this;
	}

	public void onPause()
	{
		webView.onPause();
	}

	public void onResume()
	{
		webView.onResume();
	}

	public void onDestroy()
	{
		if (webView.getParent() instanceof ViewGroup)
			((ViewGroup)webView.getParent()).removeView(webView);
		webView.destroy();
	}

	public enum SecurityType
	{
		DEFAULT_CHECK, STRICT_CHECK
	}

	public static class Builder
	{
		private final Activity activity;
		private ViewGroup parent;
		private ViewGroup.LayoutParams layoutParams;
		private android.webkit.WebViewClient webViewClient;
		private android.webkit.WebChromeClient webChromeClient;

		private Builder(Activity activity)
		{
			this.activity = activity;
		}

		public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams)
		{
			this.parent = parent;
			this.layoutParams = layoutParams;
			return this;
		}

		/** No progress indicator in this stand-in. */
		public Builder useDefaultIndicator()
		{
			return this;
		}

		public Builder setWebChromeClient(android.webkit.WebChromeClient webChromeClient)
		{
			this.webChromeClient = webChromeClient;
			return this;
		}

		public Builder setWebViewClient(android.webkit.WebViewClient webViewClient)
		{
			this.webViewClient = webViewClient;
			return this;
		}

		/** The WebView's own error page is shown instead. */
		public Builder setMainFrameErrorView(int layoutRes, int reloadId)
		{
			return this;
		}

		public Builder setSecurityType(SecurityType type)
		{
			return this;
		}

		/** Links to other apps stay in the WebView here. */
		public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways)
		{
			return this;
		}

		public Builder interceptUnkownUrl()
		{
			return this;
		}

		public AgentWeb createAgentWeb()
		{
			return new AgentWeb(this);
		}
	}
}
