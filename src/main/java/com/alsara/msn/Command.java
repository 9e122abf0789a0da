package com.alsara.msn;

/**
 * Base of the commands exchanged with a server; the transaction id is -1 until one is set.
 */
public abstract class Command {

	/**
	 * -1 means no id. OutgoingCommand writes the id only when it is non-negative.
	 */
	private int transactionId = -1;

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	public int getTransactionId() {
		return transactionId;
	}
}
