/*
 * Exposes a balance string and a boxed Boolean flag that can be null, without setters.
 */
package com.renvovan.rainbowchat.bean;

public class myWallet {
	private String balance;
	private Boolean isSetPassword;

	public String getBalance() {
		return balance;
	}

	public Boolean getIsSetPassword() {
		return isSetPassword;
	}
}
