package kr.co.callalin.toy.api.result.model;

/**
 * Why a billing transaction failed; code 0 means it did not.
 */
public class NXToyBillingTransactionError
{
	public int code;
	public String text = "";
}
