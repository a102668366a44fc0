// Stand-in for the AV SDK's AccountManager: holds this device's AV account number.
package net.x52im.rainbowav.sdk;

public class AccountManager
{
	public static long myAccount;
}
