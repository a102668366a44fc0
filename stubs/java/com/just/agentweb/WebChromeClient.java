// Stand-in for AgentWeb's WebChromeClient: the platform WebChromeClient, under the name AgentWeb callers use.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient
{
}
