// Stand-in for the AV SDK's IReceiveEventListener, written from its implementers: a call event from a peer.
package net.x52im.rainbowav.sdk.iface;

public interface IReceiveEventListener
{
	void onReceiveEvent(int eventCode, long fromAccount, byte[] detail);
}
