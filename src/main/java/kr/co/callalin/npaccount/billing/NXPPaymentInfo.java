package kr.co.callalin.npaccount.billing;

/**
 * A payment as Unity sends it in JSON: the store's product id and the game's payload, which the
 * transaction carries back.
 */
public class NXPPaymentInfo
{
	public String productId;
	public String servicePayload;
}
