package com.renvovan.rainbowchat.logic.wallet;

/**
 * Changes the wallet's payment password: the old one, then the new one twice.
 */
public class ModifyPaymentPasswordActivity extends paymentPasswordActivity
{
	@Override
	protected boolean isModify()
	{
		return true;
	}
}
