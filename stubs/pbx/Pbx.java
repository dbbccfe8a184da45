/*
 * Stand-in for the hotel's SIP PBX (not the app's code): a plain JAIN-SIP program on 127.0.0.1:5060 (UDP).
 * It registers users and hands an INVITE to a registered user on to that user's contact, recording its own
 * route, so that the answers, CANCEL, ACK and BYE pass through it both ways. A number that no app registered
 * is a phone outside the app (a staff extension, an outside line): the PBX answers the INVITE as that phone
 * (180, then 200) and its BYE. It answers a MESSAGE with 202, relaying it to the target's registered contact;
 * a MESSAGE to a user who never registered gets 404. A call or text to a user who unregistered gets 480.
 * A guest's number (11 digits, or 10 without the leading 1), from the backend's users file, names that guest,
 * and what the PBX hands on carries the sender's number, where the sender has one, as the From user.
 * No audio is carried.
 * Usage: java -cp <jain-sip-ri jar>:<classes> Pbx [port [users.json]]
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.*;
import javax.sip.address.*;
import javax.sip.header.*;
import javax.sip.message.*;

public class Pbx implements SipListener {

	/** Each user's contact; null once the user unregistered. */
	private final Map<String, Address> bindings = Collections.synchronizedMap(new HashMap<String, Address>());
	/** The forwarded INVITE of each call not yet answered for good, by Call-ID, for a CANCEL. */
	private final Map<String, ClientTransaction> invites = new ConcurrentHashMap<>();
	private final Path users;
	private final SipProvider provider;
	private final AddressFactory addresses;
	private final HeaderFactory headers;
	private final MessageFactory messages;
	private final ListeningPoint point;

	Pbx(int port, Path users) throws Exception {
		this.users = users;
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
		new Pbx(args.length > 0 ? Integer.parseInt(args[0]) : 5060, Paths.get(args.length > 1 ? args[1] : "users.json"));
		System.out.println("PBX listening");
	}

	private static String user(URI uri) {
		return ((SipURI) uri).getUser();
	}

	/** Each guest's username and number ("" for none), read afresh from the users file, where sign-up adds guests. */
	private List<String[]> guests() {
		List<String[]> guests = new ArrayList<>();
		try {
			Matcher guest = Pattern.compile("\\{[^}]*\\}").matcher(new String(Files.readAllBytes(users), StandardCharsets.UTF_8));
			while (guest.find()) {
				guests.add(new String[] { field(guest.group(), "username"), field(guest.group(), "number") });
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return guests;
	}

	private static String field(String object, String name) {
		Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
		return value.find() ? value.group(1) : "";
	}

	/** The user a request to target is for: the guest whose number target is (11 or 10 digits), else target. */
	private String username(String target) {
		for (String[] guest : guests()) {
			if (!guest[1].isEmpty() && (guest[1].equals(target) || guest[1].equals("1" + target))) {
				return guest[0];
			}
		}
		return target;
	}

	/** The user's number, where the user is a guest with one, else the user: the caller ID. */
	private String number(String user) {
		for (String[] guest : guests()) {
			if (guest[0].equals(user) && !guest[1].isEmpty()) {
				return guest[1];
			}
		}
		return user;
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
			// A request in a forwarded call names the other side's contact: it goes on there.
			int port = ((SipURI) request.getRequestURI()).getPort();
			boolean onward = port > 0 && port != point.getPort();
			if (Request.ACK.equals(method)) {
				if (onward) {
					forward(request, null, request.getRequestURI());
				}
				return;
			}
			ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
					: provider.getNewServerTransaction(request);
			if (onward) {
				forward(request, transaction, request.getRequestURI());
				return;
			}
			if (Request.REGISTER.equals(method)) {
				register(request, transaction);
				return;
			}
			String target = username(user(request.getRequestURI()));
			Address bound = bindings.get(target);
			if ((Request.INVITE.equals(method) || Request.MESSAGE.equals(method)) && bound == null
					&& (bindings.containsKey(target) || Request.MESSAGE.equals(method))) {
				transaction.sendResponse(response(bindings.containsKey(target) ? Response.TEMPORARILY_UNAVAILABLE
						: Response.NOT_FOUND, request));
				return;
			}
			if (Request.INVITE.equals(method) && bound != null) {
				forward(request, transaction, bound.getURI());
			} else if (Request.INVITE.equals(method)) {
				transaction.sendResponse(response(Response.RINGING, request));
				Response ok = response(Response.OK, request);
				SipURI contact = addresses.createSipURI(target, point.getIPAddress());
				contact.setPort(point.getPort());
				ok.addHeader(headers.createContactHeader(addresses.createAddress(contact)));
				transaction.sendResponse(ok);
			} else if (Request.MESSAGE.equals(method)) {
				transaction.sendResponse(response(Response.ACCEPTED, request));
				relay(request, bound);
			} else {
				transaction.sendResponse(response(Response.OK, request));
				ClientTransaction invite = Request.CANCEL.equals(method) ? invites.remove(callId(request)) : null;
				if (invite != null) {
					provider.getNewClientTransaction(invite.createCancel()).sendRequest();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String callId(Message message) {
		return ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
	}

	/**
	 * Hands the request on to uri with the PBX's Via on top and the sender's number as the From user: an ACK
	 * (no server transaction) as it is, any other request in a client transaction whose answers go back
	 * through the request's server transaction. An INVITE records the PBX's route, so that the rest of the
	 * call comes through it.
	 */
	private void forward(Request original, ServerTransaction server, URI uri) throws Exception {
		Request request = (Request) original.clone();
		request.setRequestURI(uri);
		request.removeHeader(RouteHeader.NAME);
		request.addFirst(headers.createViaHeader(point.getIPAddress(), point.getPort(), ListeningPoint.UDP,
				"z9hG4bK" + Long.toHexString(System.nanoTime())));
		SipURI from = (SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI();
		from.setUser(number(from.getUser()));
		if (server == null) {
			provider.sendRequest(request);
			return;
		}
		if (Request.INVITE.equals(request.getMethod())) {
			SipURI route = addresses.createSipURI(null, point.getIPAddress());
			route.setPort(point.getPort());
			route.setLrParam();
			request.addFirst(headers.createRecordRouteHeader(addresses.createAddress(route)));
		}
		ClientTransaction client = provider.getNewClientTransaction(request);
		client.setApplicationData(server);
		if (Request.INVITE.equals(request.getMethod())) {
			invites.put(callId(request), client);
		}
		client.sendRequest();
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

	/** Sends the MESSAGE on to the target's contact, from the same sender, named by the sender's number. */
	private void relay(Request original, Address target) throws Exception {
		Address from = (Address) ((FromHeader) original.getHeader(FromHeader.NAME)).getAddress().clone();
		((SipURI) from.getURI()).setUser(number(user(from.getURI())));
		Request request = messages.createRequest(target.getURI(), Request.MESSAGE, provider.getNewCallId(),
				headers.createCSeqHeader(1L, Request.MESSAGE),
				headers.createFromHeader(from, Long.toHexString(System.nanoTime())),
				headers.createToHeader(((ToHeader) original.getHeader(ToHeader.NAME)).getAddress(), null),
				Collections.singletonList(headers.createViaHeader(point.getIPAddress(), point.getPort(), ListeningPoint.UDP, null)),
				headers.createMaxForwardsHeader(70));
		request.setContent(original.getRawContent(), (ContentTypeHeader) original.getHeader(ContentTypeHeader.NAME));
		provider.getNewClientTransaction(request).sendRequest();
	}

	/** An answer to a forwarded request goes back to its sender, less the PBX's Via and with the sender's own From. */
	public void processResponse(ResponseEvent event) {
		ClientTransaction client = event.getClientTransaction();
		Response response = event.getResponse();
		if (client == null || !(client.getApplicationData() instanceof ServerTransaction) || response.getStatusCode() < 180) {
			return;
		}
		ServerTransaction server = (ServerTransaction) client.getApplicationData();
		if (response.getStatusCode() >= 200) {
			invites.remove(callId(response), client);
		}
		try {
			Response back = (Response) response.clone();
			back.removeFirst(ViaHeader.NAME);
			back.setHeader(server.getRequest().getHeader(FromHeader.NAME));
			server.sendResponse(back);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
