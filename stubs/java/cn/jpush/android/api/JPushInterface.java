// Stand-in for the JPush SDK (push service, not rebuilt): the registration id is one made and kept on this device.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface
{
	private static final String PREFS = "jpush_standin";

	/** No push service here: the alias is kept on the device only. */
	public static void setAlias(Context context, int sequence, String alias)
	{
		prefs(context).edit().putString("alias", alias).apply();
	}

	public static String getRegistrationID(Context context)
	{
		SharedPreferences sp = prefs(context);
		String id = sp.getString("registrationId", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("registrationId", id).apply();
		}
		return id;
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
