/*
 * Splits the incoming byte stream into zero-terminated XML messages and turns each one into a
 * message object. Bytes collect in a DecoderState kept as a session attribute, so a message split
 * across reads is joined before parsing. Each complete message is parsed with XmlUtil, matched by
 * root element name to a BaseMessage subclass, filled through fromDocument and written to the
 * output.
 */
package unnamed;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.jdom.Document;

public class MessageDecoder implements ProtocolDecoder {

	/**
	 * Session attribute key for the DecoderState, so each session keeps its own partial data even
	 * though MessageCodecFactory shares one decoder instance.
	 */
	private static final String attributeKey = MessageDecoder.class.getName()
			+ ".context";

	private final DecoderContext context;

	/**
	 * Constructor for decoder context
	 * 
	 * @param context
	 */
	public MessageDecoder(final DecoderContext context) {
		super();
		this.context = context;
	}

	/**
	 * Decode messages; each message is terminated by a zero byte
	 * 
	 * @param session
	 * @param in
	 * @param out
	 */
	public void decode(final IoSession session, final IoBuffer in,
			final ProtocolDecoderOutput out) {
		DecoderState state = (DecoderState) session.getAttribute(attributeKey);
		if (state == null) {
			state = new DecoderState(this);
			session.setAttribute(attributeKey, state);
		}
		int pending = state.getPending();
		// absEnd is saved so the limit can be restored after each message slice is copied.
		final int absStart = in.position();
		final int absEnd = in.limit();
		int start = absStart;
		while (in.hasRemaining()) {
			switch (in.get()) {
			case 0:
				final int end = in.position();
				// The limit stops just before the zero byte so the terminator is not copied; e.g.
				// with "<BI/>" at positions 0 to 4 and the zero at 5, end is 6 and bytes 0 to 4
				// are appended.
				in.limit(end - 1);
				in.position(start);
				state.append(in);
				in.limit(absEnd);
				in.position(end);
				final IoBuffer buf = state.getBuffer();
				// flip makes the gathered bytes, including any left over from earlier reads,
				// readable from position 0.
				buf.flip();
				buf.limit(buf.limit() - pending);
				try {
					final byte[] array = new byte[buf.limit()];
					buf.get(array);
					final Document doc = XmlUtil.parseXml(array);
					BaseMessage msg = null;
					// A root name with no match leaves msg null, and the message is dropped with
					// no output.
					String name = doc.getRootElement().getName();
					if (name.equals("BI")) {
						msg = new InfoMessage2();
					}  else if (name.equals("BL")) {
						msg = new BanListMessage();
					}  else if (name.equals("BLO")) {
						msg = new BanListOnlyMessage();
					}  else if (name.equals("TalkMsg")) {
						msg = new IncomingTalkMessage();
					} else if (name.equals("AM")) {
						msg = new AdminMessage();
					} else if (name.equals("DM")) {
						msg = new MonitorMessage();
					} else if (name.equals("L")) {
						msg = new OnlineUserList();
					} else if (name.equals("B")) {
						msg = new BanResponse();
					} else if (name.equals("UB")) {
						msg = new UnbanMessage();
					} else if (name.equals("K")) {
						msg = new KickResponse();
					} else if (name.equals("EAM")) {
						msg = new MonitorEnableResponse();
					} else if (name.equals("DAM")) {
						msg = new MonitorDisableResponse();
					} else if (name.equals("MI")) {
						msg = new InfoMessage();
					} else if (name.equals("BH")) {
						msg = new HelpResponse();
					} else if (name.equals("BEL")) {
						msg = new BellMessage();
					}
					if (msg != null) {
						msg.fromDocument(doc);
						out.write(msg);
					}
				} finally {
					// Clearing in finally empties the buffer even when parsing or fromDocument
					// throws, so the next message does not start with stale bytes.
					buf.clear();
				}
				pending = 0;
				// The next message begins right after this terminator.
				start = end;
				break;
			default:
				pending = 0;
				break;
			}
		}
		// Bytes after the last terminator, e.g. "<B" from a read that ends mid-message, are saved
		// in the state and finished by the next decode call.
		in.position(start);
		state.append(in);
		state.setPending(pending);
	}

	/**
	 * @param session
	 * @param out
	 */
	public void finishDecode(final IoSession session,
			final ProtocolDecoderOutput out) {
	}

	/**
	 * @param session
	 */
	public void dispose(final IoSession session) {
		final DecoderState state = (DecoderState) session
				.getAttribute(attributeKey);
		if (state != null) {
			// Removing the attribute drops any partial data kept for the session being disposed.
			session.removeAttribute(attributeKey);
		}
	}
}
