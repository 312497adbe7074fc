package com.welrifen.billing;

/**
 * Stand-in for one in-app purchase record.
 */
public class Purchase {

	private final long purchaseTime;

	public Purchase(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}
}
