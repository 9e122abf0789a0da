/*
 * Feeds UTF-8 text into one MessageDecoder through a shared codec session and checks the Message
 * objects it queues. Before each test a BL frame registers a language pack, and its oh text
 * reappears as the first line of a decoded kick reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Queue;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Before;
import org.junit.Test;

public class MessageDecoderTest {

	private final ProtocolCodecSession session = new ProtocolCodecSession();

	private final MessageDecoder decoder = new MessageDecoder(new DecoderContext());

	private Queue decode(String data) throws Exception {
		decoder.decode(session, IoBuffer.wrap(data.getBytes("UTF-8")), session.getDecoderOutput());
		return session.getDecoderOutputQueue();
	}

	@Before
	public void registerLanguage() throws Exception {
		// The queue outlives each decode call, so the language frame's output is cleared here and
		// the tests count only their own messages.
		decode("<BL r=\"\"><g gpn=\"default\" lt=\"en\"><lang><a0 og=\"Users\" ok=\"Ban failed\""
				+ " oh=\"Kick failed\"/></lang></g></BL>\0").clear();
	}

	@Test
	public void frameSplitAcrossReadsIsJoinedAndUnknownRootsDropped() throws Exception {
		// The ZZ frame queues nothing, and the K frame has no zero terminator yet, so it waits
		// until the next read completes it.
		assertEquals(0, decode("<ZZ msgr=\"a\"/>\0<K msgr=\"alice\" r=\"1\" ").size());
		Queue out = decode("user=\"nobody\"/>\0");
		assertEquals(1, out.size());
		Message kick = (Message) out.poll();
		assertEquals("alice", kick.getSender());
		assertEquals("Kick failed", kick.getLines().get(0));
	}

	@Test
	public void userListIsSentInChunks() throws Exception {
		StringBuffer frame = new StringBuffer("<L msgr=\"alice\">");
		for (int i = 0; i < 12; i++) {
			frame.append("<u name=\"u").append(i).append("\" nickname=\"N").append(i).append("\" p=\"u").append(i).append("\"/>");
		}
		java.util.List lines = ((Message) decode(frame.append("</L>\0").toString()).poll()).getLines();
		assertEquals(2, lines.size());
		// The first chunk splits into 12 CRLF-separated pieces, and the twelfth user, N11, is left
		// alone in the second chunk.
		assertEquals(12, ((String) lines.get(0)).split("\r\n").length);
		assertEquals("N11 [u11]\r\n", lines.get(1));
	}
}
