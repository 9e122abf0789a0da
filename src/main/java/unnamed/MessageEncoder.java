package unnamed;

import java.nio.ByteBuffer;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.jdom.Document;

public final class MessageEncoder implements ProtocolEncoder {

	public final void dispose(IoSession session) {
		/* The code is intentionally left blank */
	}

	/**
	 * @param session
	 * @param message
	 * @param out
	 */
	public final void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) {
		// Any object written to the session that is not a Message throws ClassCastException here.
		Message msg = (Message) message;
		Document xml = msg.toDocument();
		ByteBuffer buf = XmlUtil.toBytes(xml, true);
		out.write(IoBuffer.wrap(buf));
	}
}
