package com.soltefen.hyattziva.beem.provider;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the server's message archive (XEP-0136): the conversations with a contact, and the
 * messages of one of them. A server without the archive answers an error, thrown as XMPPException.
 */
public class ArchiveMessageManager {

	public static final String NAMESPACE = "urn:xmpp:archive";
	private final Connection mConnection;

	static {
		ArchiveProvider provider = new ArchiveProvider();
		ProviderManager.getInstance().addIQProvider("list", NAMESPACE, provider);
		ProviderManager.getInstance().addIQProvider("chat", NAMESPACE, provider);
	}

	public ArchiveMessageManager(Connection connection) {
		mConnection = connection;
	}

	/**
	 * The archived conversations with a contact, oldest first.
	 */
	public List<ChatArchive> getArchiveMessages(String with) throws XMPPException {
		return query("<list xmlns='" + NAMESPACE + "' with='" + StringUtils.escapeForXML(with)
				+ "'/>").mChats;
	}

	/**
	 * The messages of the conversation with a contact that began at start.
	 */
	public ArrayList<HistoryMessage> getArchiveMessagesHistory(String with, String start)
			throws XMPPException {
		return query("<retrieve xmlns='" + NAMESPACE + "' with='" + StringUtils.escapeForXML(with)
				+ "' start='" + StringUtils.escapeForXML(start) + "'/>").mMessages;
	}

	private ArchiveIQ query(final String childXml) throws XMPPException {
		IQ request = new IQ() {
			@Override
			public String getChildElementXML() {
				return childXml;
			}
		};
		request.setType(IQ.Type.GET);
		PacketCollector collector = mConnection.createPacketCollector(new PacketIDFilter(request
				.getPacketID()));
		mConnection.sendPacket(request);
		IQ answer = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (answer == null) {
			throw new XMPPException("No answer from the server");
		}
		if (answer.getType() == IQ.Type.ERROR) {
			throw new XMPPException(answer.getError());
		}
		// An empty answer has nothing for the provider to read.
		return answer instanceof ArchiveIQ ? (ArchiveIQ) answer : new ArchiveIQ();
	}

	private static class ArchiveIQ extends IQ {
		final List<ChatArchive> mChats = new ArrayList<ChatArchive>();
		final ArrayList<HistoryMessage> mMessages = new ArrayList<HistoryMessage>();

		@Override
		public String getChildElementXML() {
			return null;
		}
	}

	/**
	 * Reads a list answer (chat elements) or a retrieve answer (from and to elements with a body).
	 */
	private static class ArchiveProvider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			ArchiveIQ iq = new ArchiveIQ();
			String top = parser.getName();
			int depth = parser.getDepth();
			boolean incoming = false;
			int secs = 0;
			for (int ev = parser.next(); !(ev == XmlPullParser.END_TAG
					&& parser.getDepth() == depth && top.equals(parser.getName())); ev = parser.next()) {
				if (ev != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("chat".equals(name)) {
					iq.mChats.add(new ChatArchive(parser.getAttributeValue("", "with"), parser
							.getAttributeValue("", "start")));
				} else if ("from".equals(name) || "to".equals(name)) {
					incoming = "from".equals(name);
					String s = parser.getAttributeValue("", "secs");
					secs = s == null ? 0 : Integer.parseInt(s);
				} else if ("body".equals(name)) {
					iq.mMessages.add(new HistoryMessage(incoming, secs, parser.nextText()));
				}
			}
			return iq;
		}
	}
}
