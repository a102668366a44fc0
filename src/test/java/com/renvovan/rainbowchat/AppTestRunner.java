/*
 * Runs each test under Robolectric with StubServer started from the runner's constructor. Every
 * test body is wrapped so AppDriver.settle runs after it, even when the body fails. The server's
 * packages are kept out of the sandbox class loader.
 */
package com.renvovan.rainbowchat;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/** Runs a test under Robolectric with the stand-in server started (once per JVM) outside the sandbox. */
public class AppTestRunner extends RobolectricTestRunner
{
	public AppTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
		StubServer.start();
	}

	/** Each test ends with AppDriver.settle(), called inside its sandbox. */
	@Override
	protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass) throws InitializationError
	{
		return new HelperTestRunner(bootstrappedTestClass)
		{
			@Override
			protected Statement methodInvoker(FrameworkMethod method, Object test)
			{
				Statement body = super.methodInvoker(method, test);
				return new Statement()
				{
					@Override
					public void evaluate() throws Throwable
					{
						try
						{
							body.evaluate();
						}
						finally
						{
							// Looked up through the test's own class loader so that the sandbox's
							// copy of AppDriver is settled, not a copy loaded outside it. settle
							// is static and takes no arguments.
							Class.forName("com.renvovan.rainbowchat.AppDriver", true, test.getClass().getClassLoader()).getMethod("settle").invoke(null);
						}
					}
				};
			}
		};
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		// Classes in these packages load outside the sandbox, so the server started in the
		// constructor keeps running on the same classes for every sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").doNotAcquirePackage("io.netty")
				.doNotAcquirePackage("com.corundumstudio").build();
	}
}
