/*
 * Declares a type with no fields or methods of its own.
 */
package com.renvovan.rainbowchat.im.dto;

public class CMDBody4GroupNameChangedNotification {
}
