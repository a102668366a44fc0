// Stand-in for Firebase Cloud Messaging (push service, not rebuilt): the token is one made on this device for this process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging
{
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	private final String token = UUID.randomUUID().toString();

	public static FirebaseMessaging getInstance()
	{
		return instance;
	}

	public Task<String> getToken()
	{
		return new Task<String>(token, null);
	}
}
