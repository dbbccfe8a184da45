/*
 * Stand-in for the hotel's SIP PBX (not the app's code): a plain JAIN-SIP program on 127.0.0.1:5060 (UDP).
 * It registers users, answers an INVITE to a registered user as the called phone (180, then 200) and BYE,
 * and answers a MESSAGE with 202, relaying it to the target's registered contact. A request to a user who
 * never registered gets 404; to one who unregistered, 480. No audio is carried.
 * Usage: java -cp <jain-sip-ri jar>:<classes> Pbx [port]
 */
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sip.*;
import javax.sip.address.*;
import javax.sip.header.*;
import javax.sip.message.*;

public class Pbx implements SipListener {

	private final Map<String, Address> bindings = new ConcurrentHashMap<>();
	private final SipProvider provider;
	private final AddressFactory addresses;
	private final HeaderFactory headers;
	private final MessageFactory messages;
	private final ListeningPoint point;

	Pbx(int port) throws Exception {
		SipFactory factory = SipFactory.getInstance();
		factory.setPathName("gov.nist");
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "pbx");
		properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
		SipStack stack = factory.createSipStack(properties);
		addresses = factory.createAddressFactory();
		headers = factory.createHeaderFactory();
		messages = factory.createMessageFactory();
		point = stack.createListeningPoint("127.0.0.1", port, ListeningPoint.UDP);
		provider = stack.createSipProvider(point);
		provider.addSipListener(this);
	}

	public static void main(String[] args) throws Exception {
		new Pbx(args.length > 0 ? Integer.parseInt(args[0]) : 5060);
		System.out.println("PBX listening");
	}

	private static String user(URI uri) {
		return ((SipURI) uri).getUser();
	}

	private Response response(int status, Request request) throws Exception {
		Response response = messages.createResponse(status, request);
		ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
		if (to.getTag() == null && status > 100) {
			to.setTag(Integer.toHexString(request.getHeader(CallIdHeader.NAME).hashCode()));
		}
		return response;
	}

	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		String method = request.getMethod();
		try {
			if (Request.ACK.equals(method)) {
				return;
			}
			ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
					: provider.getNewServerTransaction(request);
			String target = user(request.getRequestURI());
			if (Request.REGISTER.equals(method)) {
				register(request, transaction);
				return;
			}
			if (Request.INVITE.equals(method) || Request.MESSAGE.equals(method)) {
				if (!bindings.containsKey(target) || bindings.get(target) == null) {
					transaction.sendResponse(response(bindings.containsKey(target) ? Response.TEMPORARILY_UNAVAILABLE
							: Response.NOT_FOUND, request));
					return;
				}
			}
			if (Request.INVITE.equals(method)) {
				transaction.sendResponse(response(Response.RINGING, request));
				Response ok = response(Response.OK, request);
				SipURI contact = addresses.createSipURI(target, point.getIPAddress());
				contact.setPort(point.getPort());
				ok.addHeader(headers.createContactHeader(addresses.createAddress(contact)));
				transaction.sendResponse(ok);
			} else if (Request.MESSAGE.equals(method)) {
				transaction.sendResponse(response(Response.ACCEPTED, request));
				relay(request, bindings.get(target));
			} else {
				transaction.sendResponse(response(Response.OK, request));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Binds the To user to the Contact (expires 0 unbinds); the 200 lists the current binding. */
	private void register(Request request, ServerTransaction transaction) throws Exception {
		String user = user(((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI());
		ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
		ExpiresHeader expires = (ExpiresHeader) request.getHeader(ExpiresHeader.NAME);
		if (contact != null) {
			int seconds = contact.getExpires() >= 0 ? contact.getExpires() : expires != null ? expires.getExpires() : 3600;
			if (seconds == 0) {
				bindings.put(user, null);
			} else {
				bindings.put(user, contact.getAddress());
			}
		}
		Response ok = response(Response.OK, request);
		Address bound = bindings.get(user);
		if (bound != null) {
			ok.addHeader(headers.createContactHeader(bound));
		}
		transaction.sendResponse(ok);
	}

	/** Sends the MESSAGE on to the target's contact, from the same sender. */
	private void relay(Request original, Address target) throws Exception {
		FromHeader from = (FromHeader) original.getHeader(FromHeader.NAME);
		Request request = messages.createRequest(target.getURI(), Request.MESSAGE, provider.getNewCallId(),
				headers.createCSeqHeader(1L, Request.MESSAGE),
				headers.createFromHeader(from.getAddress(), Long.toHexString(System.nanoTime())),
				headers.createToHeader(((ToHeader) original.getHeader(ToHeader.NAME)).getAddress(), null),
				Collections.singletonList(headers.createViaHeader(point.getIPAddress(), point.getPort(), ListeningPoint.UDP, null)),
				headers.createMaxForwardsHeader(70));
		request.setContent(original.getRawContent(), (ContentTypeHeader) original.getHeader(ContentTypeHeader.NAME));
		provider.getNewClientTransaction(request).sendRequest();
	}

	public void processResponse(ResponseEvent event) {
	}

	public void processTimeout(TimeoutEvent event) {
	}

	public void processIOException(IOExceptionEvent event) {
	}

	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	public void processDialogTerminated(DialogTerminatedEvent event) {
	}
}
