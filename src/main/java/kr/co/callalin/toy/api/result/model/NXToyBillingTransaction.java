/*
 * Holds the result of one billing transaction. A State enum is paired with Gson's SerializedName,
 * so each state is read from and written to JSON as its numeric string. Every public field starts
 * non-null, so a new instance is usable before any data is filled in.
 */
package kr.co.callalin.toy.api.result.model;

import com.google.gson.annotations.SerializedName;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyBillingTransaction extends NXClassInfo {

	/**
	 * Each constant carries the same integer twice: once as its JSON name and once as its value.
	 * For example, JSON "20" becomes Purchased and getValue() returns 20.
	 */
	public enum State {
		@SerializedName("0")Initialized(0),
		@SerializedName("2")PromotionInitialized(2),
		@SerializedName("3")RecoverInitailzed(3),
		@SerializedName("5")VendorChecked(5),
		@SerializedName("10")Issued(10),
		@SerializedName("15")VendorPurchased(15),
		@SerializedName("20")Purchased(20),
		@SerializedName("30")Consumed(30),
		@SerializedName("35")PaymentCompleted(35),
		@SerializedName("40")Verified(40),
		@SerializedName("50")Finished(50),
		@SerializedName("93")Canceled(93),
		@SerializedName("99")Failed(99);

		private final int value;
		private State(int i)
		{
			this.value = i;
		}

		public int getValue()
		{
			return this.value;
		}

		@SuppressWarnings("unused")
		public static State getStateFromValue(int value)
		{
			switch (value)
			{
				case 0:
					return Initialized;
				case 2:
					return PromotionInitialized;
				case 3:
					return RecoverInitailzed;
				case 5:
					return VendorChecked;
				case 10:
					return Issued;
				case 15:
					return VendorPurchased;
				case 20:
					return Purchased;
				case 30:
					return Consumed;
				case 35:
					return PaymentCompleted;
				case 40:
					return Verified;
				case 50:
					return Finished;
				case 93:
					return Canceled;
				case 99:
					return Failed;
			}
			return null;
		}
	}

	public State state = State.Initialized;
	public String productId = "";
	public String stampId = "";
	public String stampToken = "";
	/**
	 * Starts as an empty JSON object string, not an empty string.
	 */
	public String servicePayload = "{}";
	public NXToyBillingTransactionError error = new NXToyBillingTransactionError();
}
