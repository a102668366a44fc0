package com.renvovan.rainbowchat.utils;

/**
 * 状态栏工具用到的运行期常量。
 */
public class Constant
{
	/** ROM类型（见RomUtils.getLightStatusBarAvailableRomType），-1表示未检测 */
	public static int DEVICE_FIRM = -1;
}
