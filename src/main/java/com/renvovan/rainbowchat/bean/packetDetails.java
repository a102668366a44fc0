/*
 * Declares a Serializable type with no fields or methods, so instances carry no data.
 */
package com.renvovan.rainbowchat.bean;

import java.io.Serializable;

public class packetDetails implements Serializable {
}
