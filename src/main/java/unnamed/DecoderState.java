/*
 * Per-session decode state: an auto-expanding buffer gathers the bytes of an unfinished message
 * across reads, along with a pending count that MessageDecoder saves between calls.
 */
package unnamed;

import org.apache.mina.common.IoBuffer;

final class DecoderState {

	private final IoBuffer buffer = IoBuffer.allocate(80).setAutoExpand(true);

	/**
	 * Count of bytes to trim from the buffer's end when a message completes; the decoder resets it
	 * to 0.
	 */
	private int pending = 0;

	/**
	 * the default constructor
	 * 
	 * @param decoder
	 */
	DecoderState(MessageDecoder decoder) {
	}

	public final IoBuffer getBuffer() {
		return this.buffer;
	}

	public final int getPending() {
		return this.pending;
	}

	public final void setPending(final int value) {
		this.pending = value;
	}

	public final void append(final IoBuffer in) {
		this.buffer.put(in);
	}
}
