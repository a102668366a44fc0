package com.renvovan.rainbowchat.logic.launch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvovan.rainbowchat.AppDriver;
import com.renvovan.rainbowchat.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest
{
	@Test
	public void firstStartOpensLogin()
	{
		assertNotNull(AppDriver.launch(LoginActivity.class));
	}

	@Test
	public void signInOpensPortalAndNextStartSkipsLogin()
	{
		String account = AppDriver.register("a@x.test", "secret1");
		PortalActivity portal = AppDriver.signIn(account, "secret1");
		assertNotNull(portal);
		System.out.println(AppDriver.screen(portal));

		assertNotNull(AppDriver.launch(PortalActivity.class));
	}
}
