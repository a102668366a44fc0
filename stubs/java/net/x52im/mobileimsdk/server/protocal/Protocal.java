// Stand-in for the IM SDK's Protocal: only its message fingerprint maker is used.
package net.x52im.mobileimsdk.server.protocal;

import java.util.UUID;

public class Protocal
{
	/** @return a new id, unique per message */
	public static String genFingerPrint()
	{
		return UUID.randomUUID().toString();
	}
}
