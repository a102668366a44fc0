/*
 * Declares a type with no fields or methods of its own.
 */
package com.renvovan.rainbowchat.emoji.bean;

public class Faceicon {
}
