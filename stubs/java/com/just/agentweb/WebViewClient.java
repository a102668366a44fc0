// Stand-in for AgentWeb's WebViewClient: the platform WebViewClient, under the name AgentWeb callers use.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient
{
}
