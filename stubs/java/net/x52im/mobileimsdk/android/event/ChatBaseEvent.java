// Stand-in for the IM SDK's ChatBaseEvent, written from its implementer: link-close and login-response callbacks.
package net.x52im.mobileimsdk.android.event;

public interface ChatBaseEvent
{
	void onLoginResponse(int code);

	void onLinkClose(int code);
}
