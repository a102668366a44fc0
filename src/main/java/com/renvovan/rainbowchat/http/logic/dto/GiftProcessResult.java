/*
 * Declares a type with no fields or methods of its own.
 */
package com.renvovan.rainbowchat.http.logic.dto;

public class GiftProcessResult {
}
