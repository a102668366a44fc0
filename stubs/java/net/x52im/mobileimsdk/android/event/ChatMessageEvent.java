// Stand-in for the IM SDK's ChatMessageEvent, written from its implementer: incoming-message and error callbacks.
package net.x52im.mobileimsdk.android.event;

public interface ChatMessageEvent
{
	void onRecieveMessage(String fromUserId, String dataContent, String fingerPrint, int typeu);

	void onErrorResponse(int code, String errorMsg);
}
