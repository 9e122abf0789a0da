package unnamed;

import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * One encoder and one decoder serve every session; the decoder keeps its per-session buffers in
 * session attributes, so sharing is possible.
 */
public final class MessageCodecFactory implements ProtocolCodecFactory {

	private final static MessageEncoder encoder = new MessageEncoder();

	private final static MessageDecoder decoder = new MessageDecoder(
			new DecoderContext());

	/**
	 * Return the decoder for this session
	 * 
	 * @param session
	 */
	public final ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}

	/**
	 * Return an encoder for this session
	 * 
	 * @param session
	 */
	public final ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

}
