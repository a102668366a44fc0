// Stand-in for the AV SDK's P2P call signalling (an engine, not rebuilt): takes every action; no peer events come from it.
package net.x52im.rainbowav.sdk;

import net.x52im.rainbowav.sdk.iface.IReceiveEventListener;

public class P2PController
{
	private static final P2PController instance = new P2PController();

	public static P2PController getInstance()
	{
		return instance;
	}

	/** @return 0: the request is taken */
	public int requestAction(long myAccount, long toAccount, String apn, int chatType)
	{
		return 0;
	}

	/** @return 0: the accept is taken */
	public int receiveAction(long myAccount, long toAccount, String apn, int chatType, int flag)
	{
		return 0;
	}

	public void closeAction(long myAccount, long toAccount, int chatType)
	{
	}

	public void registryRequestEventListener(IReceiveEventListener listener)
	{
	}

	public void unRegistryRequestEventListener(IReceiveEventListener listener)
	{
	}
}
