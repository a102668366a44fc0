package com.renvovan.rainbowchat.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilTest {
	@Test
	public void passwordDigestIsLowerHexWithLeadingZeros() {
		// the server compares passwords by this digest: 32 lower-case hex digits, bytes below 16 padded
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.encrypt("123456"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Util.encrypt("a"));
	}
}
