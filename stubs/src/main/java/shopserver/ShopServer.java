// Stand-in for the shop server the order desk logs in to, which cannot be had: it keeps shops in a folder of
// hand-editable XML files (one file per resource, format in the README) and serves them on 127.0.0.1 over HTTP.
package shopserver;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Serves /shops, /shops/&lt;s&gt;, /shops/&lt;s&gt;/&lt;collection&gt;[/&lt;n&gt;] and an order's items and logs.
 * The folder is read on every request and every change is written back at once.
 */
public class ShopServer {
	/**
	 * Each name is both a URL segment and the name of a subfolder of the shop folder. Create names
	 * a new resource's root element by dropping the last letter, so "orders" gives order and
	 * "binary_resources" gives binary_resource.
	 */
	private static final Set<String> COLLECTIONS = Set.of("orders", "products", "buyers", "workflow_items",
			"delivery_methods", "payment_methods", "binary_resources");
	/**
	 * Lists kept inside a resource file rather than as files of their own. Load numbers their
	 * items and gives them urls, and only these lists can be read at /<n>/<name>[/<id>].
	 */
	private static final List<String> NESTED = List.of("order_items", "order_logs");
	/**
	 * Query parameters compared with the text of the child element of the same name; the value
	 * "false" also matches an element that is empty or missing.
	 */
	private static final List<String> FILTERS = List.of("seen", "buyer", "workflow_state");
	/**
	 * The groups are shop number, collection, resource number, nested list and nested item id,
	 * each present only if the one before it is. For example, "/shops/3/orders/12/order_logs/2"
	 * gives 3, orders, 12, order_logs and 2, and a trailing slash is allowed.
	 */
	private static final Pattern PATH = Pattern.compile("/shops(?:/(\\d+)(?:/(\\w+)(?:/(\\d+)(?:/(\\w+)(?:/(\\d+))?)?)?)?)?/?");

	private final File myFolder;
	private final HttpServer myServer;

	public static void main(String[] args) throws IOException {
		ShopServer server = new ShopServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("Shop server on http://127.0.0.1:" + server.getPort() + "/ with the folder " + args[1]);
	}

	/** Port 0 takes a free port. */
	public ShopServer(int port, File folder) throws IOException {
		myFolder = folder;
		// Listens on the loopback address only; a backlog of 0 leaves the queue length to the
		// system.
		myServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		// Every path needs Basic credentials. The login is looked up in accounts.xml on each
		// check, so account edits take effect without a restart, and an unknown login fails.
		myServer.createContext("/", this::handle).setAuthenticator(new BasicAuthenticator("shop") {
			@Override
			public boolean checkCredentials(String login, String password) {
				Element account = account(login);
				return account != null && text(account, "password").equals(password);
			}
		});
	}

	public void start() {
		myServer.start();
	}

	public void stop() {
		myServer.stop(0);
	}

	public int getPort() {
		return myServer.getAddress().getPort();
	}

	/**
	 * Closes the exchange after each reply. A Refusal keeps its status, XML that cannot be parsed
	 * gives 400, and any other failure gives 500 with the exception's text.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			try {
				answer(exchange);
			} catch (Refusal e) {
				send(exchange, e.myStatus, e.getMessage().getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
			} catch (SAXException e) {
				send(exchange, 400, ("Bad XML: " + e.getMessage()).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
			} catch (Exception e) {
				send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
			}
		}
	}

	/**
	 * Dispatches on how deep the path matched: shop list, one shop, a collection, one resource, or
	 * a nested list of one resource. Under myFolder a shop lives in shops/<s>/shop.xml and a
	 * resource in shops/<s>/<collection>/<n>.xml.
	 */
	private void answer(HttpExchange exchange) throws Exception {
		String method = exchange.getRequestMethod();
		Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
		if (!path.matches()) {
			throw new Refusal(404, "No such resource");
		}
		Element account = account(exchange.getPrincipal().getUsername());
		String shop = path.group(1);
		if (shop == null) {
			allow(method, "GET");
			Document list = newDocument("shops");
			// An account's shop elements hold shop urls such as "/shops/3"; a shop whose shop.xml
			// is gone is left out of the list.
			for (Element owned : children(account, "shop")) {
				File file = new File(myFolder, owned.getTextContent().trim() + "/shop.xml");
				if (file.isFile()) {
					append(list, load(file, owned.getTextContent().trim()));
				}
			}
			reply(exchange, 200, list, null);
			return;
		}
		String url = "/shops/" + shop;
		// Ownership is checked before existence, so a shop this account does not own gives 403
		// even when it does not exist.
		if (children(account, "shop").stream().noneMatch(owned -> owned.getTextContent().trim().equals(url))) {
			throw new Refusal(403, "Not a shop of this account");
		}
		File shopFile = new File(myFolder, url + "/shop.xml");
		if (!shopFile.isFile()) {
			throw new Refusal(404, "No such shop");
		}
		String collection = path.group(2);
		if (collection == null) {
			allow(method, "GET", "PUT");
			// PUT merges the body into shop.xml through update and answers with the stored result.
			reply(exchange, 200, method.equals("GET") ? load(shopFile, url) : update(shopFile, url, body(exchange)), null);
			return;
		}
		if (!COLLECTIONS.contains(collection)) {
			throw new Refusal(404, "No such collection");
		}
		File folder = new File(shopFile.getParentFile(), collection);
		String base = url + "/" + collection;
		if (path.group(3) == null) {
			allow(method, "GET", "POST");
			if (method.equals("GET")) {
				reply(exchange, 200, list(folder, base, collection, query(exchange)), null);
			} else {
				Document created = create(folder, base, collection, body(exchange));
				// The new resource's url goes out in the Location header with the 201.
				reply(exchange, 201, created, text(created.getDocumentElement(), "url"));
			}
			return;
		}
		File file = new File(folder, path.group(3) + ".xml");
		String element = base + "/" + path.group(3);
		if (!file.isFile()) {
			throw new Refusal(404, "No such resource");
		}
		if (path.group(4) != null) {
			allow(method, "GET");
			// Nested lists are read-only and are taken from the loaded resource, whose items load
			// has numbered.
			reply(exchange, 200, nested(load(file, element), path.group(4), path.group(5)), null);
			return;
		}
		allow(method, "GET", "PUT", "DELETE");
		if (method.equals("GET")) {
			reply(exchange, 200, load(file, element), null);
		} else if (method.equals("PUT")) {
			// The body is parsed before any file changes, so bad XML leaves everything as it was.
			// Unlink must run while the file still holds the old parent and next_sibling, and link
			// must run after update, with the new ones.
			Document body = body(exchange);
			unlink(folder, file, element);
			update(file, element, body);
			link(folder, file, element);
			reply(exchange, 200, load(file, element), null);
		} else {
			// The product leaves its sibling chain before its file goes; a data file named in the
			// file element is deleted with it, and the 204 carries no body.
			unlink(folder, file, element);
			String data = text(parse(file).getDocumentElement(), "file");
			if (!data.isEmpty()) {
				new File(folder, data).delete();
			}
			Files.delete(file.toPath());
			reply(exchange, 204, null, null);
		}
	}

	private Document list(File folder, String base, String collection, Map<String, String> query) throws Exception {
		Instant from = query.containsKey("from") ? queryTime(query.get("from")) : null;
		Instant to = query.containsKey("to") ? queryTime(query.get("to")) : null;
		Document list = newDocument(collection);
		// The ids come sorted, so the list runs in ascending resource number.
		for (int id : ids(folder)) {
			Document document = load(new File(folder, id + ".xml"), base + "/" + id);
			if (matches(document.getDocumentElement(), query, from, to)) {
				append(list, document);
			}
		}
		return list;
	}

	/**
	 * Every filter given must match; ?seen=false takes resources whose seen is "false", empty or
	 * missing. The times form the half-open range [from, to), and when either bound is given, a
	 * resource without created_at is left out.
	 */
	private static boolean matches(Element resource, Map<String, String> query, Instant from, Instant to) {
		for (String name : FILTERS) {
			String wanted = query.get(name);
			String value = text(resource, name);
			if (wanted != null && !wanted.equals(value) && !(wanted.equals("false") && value.isEmpty())) {
				return false;
			}
		}
		if (from == null && to == null) {
			return true;
		}
		String created = text(resource, "created_at");
		return !created.isEmpty() && (from == null || !time(created).isBefore(from)) && (to == null || time(created).isBefore(to));
	}

	private Document create(File folder, String base, String collection, Document document) throws Exception {
		folder.mkdirs();
		// The next id is one more than the highest present, so 1, 2 and 5 give 6, and the number
		// of a deleted last resource is given out again; an empty folder gives 1.
		int id = ids(folder).stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
		Element root = (Element) document.renameNode(document.getDocumentElement(), null,
				collection.substring(0, collection.length() - 1));
		if (collection.equals("orders") && child(root, "created_at") == null) {
			add(root, "created_at", iso(Instant.now()));
		}
		File file = new File(folder, id + ".xml");
		// Saved before link, which reads parent and next_sibling back from the file.
		save(file, document);
		link(folder, file, base + "/" + id);
		return load(file, base + "/" + id);
	}

	/** The top-level elements of the body replace the stored ones; a changed workflow state appends an order log (after one of the order's arrival, if it has none). */
	private Document update(File file, String url, Document body) throws Exception {
		// Loading first gives an id to each log stored without one, so the id parse below finds a
		// number for every log, and gives every order a created_at for the first log.
		Document document = load(file, url);
		Element root = document.getDocumentElement();
		String state = text(root, "workflow_state");
		for (Element element : children(body.getDocumentElement(), null)) {
			// Order logs in a body are never merged here; a replaced element keeps its place and a
			// new one goes last.
			if (!element.getTagName().equals("order_logs")) {
				Element old = child(root, element.getTagName());
				Node copy = document.importNode(element, true);
				if (old == null) {
					root.appendChild(copy);
				} else {
					root.replaceChild(copy, old);
				}
			}
		}
		// Example: the state new becomes paid on an order with no logs; log 1 gets the order's
		// created_at and new, then log 2 gets the current time and paid. A resource that is not an
		// order gets no logs.
		if (root.getTagName().equals("order") && !text(root, "workflow_state").equals(state)) {
			Element logs = child(root, "order_logs");
			if (logs == null) {
				logs = add(root, "order_logs", null);
			}
			if (children(logs, null).isEmpty()) {
				// the first log tells when the order came in, and in which state
				Element first = add(logs, "order_log", null);
				add(first, "id", "1");
				add(first, "created_at", text(root, "created_at"));
				add(first, "workflow_state", state);
			}
			int id = children(logs, null).stream().mapToInt(log -> Integer.parseInt(text(log, "id"))).max().orElse(0) + 1;
			Element log = add(logs, "order_log", null);
			add(log, "id", String.valueOf(id));
			add(log, "created_at", iso(Instant.now()));
			add(log, "workflow_state", text(root, "workflow_state"));
		}
		save(file, document);
		return load(file, url);
	}

	/** A product takes its place among its parent's children before its next sibling (empty: last). */
	private static void link(File folder, File file, String url) throws Exception {
		Element product = parse(file).getDocumentElement();
		// Example: children 1→2→3 of one parent, with next_sibling holding urls. A new product 4
		// whose next_sibling is 3's url turns 2's link to 4, giving 1→2→4→3. An empty next_sibling
		// relinks the product that was last.
		relink(folder, file, text(product, "parent"), text(product, "next_sibling"), url);
	}

	/** A product taken away leaves its next sibling to the one before it. */
	private static void unlink(File folder, File file, String url) throws Exception {
		Element product = parse(file).getDocumentElement();
		// Removing 4 again points 2, whose next_sibling was 4's url, back at 3.
		relink(folder, file, text(product, "parent"), url, text(product, "next_sibling"));
	}

	/** The other children of parent whose next sibling was from get to instead. */
	private static void relink(File folder, File file, String parent, String from, String to) throws Exception {
		// Only products are chained, and a product without a parent has no chain.
		if (!folder.getName().equals("products") || parent.isEmpty()) {
			return;
		}
		for (int id : ids(folder)) {
			File sibling = new File(folder, id + ".xml");
			Document document = parse(sibling);
			Element root = document.getDocumentElement();
			// The product itself is skipped; the parent and url texts must match exactly.
			if (!sibling.equals(file) && text(root, "parent").equals(parent) && text(root, "next_sibling").equals(from)) {
				strip(root, "next_sibling");
				add(root, "next_sibling", to);
				save(sibling, document);
			}
		}
	}

	private static Document nested(Document resource, String name, String id) throws Exception {
		if (!NESTED.contains(name)) {
			throw new Refusal(404, "No such resource");
		}
		Element found = child(resource.getDocumentElement(), name);
		// A missing list reads as an empty one.
		found = found == null ? resource.createElement(name) : found;
		if (id != null) {
			// Item ids, which load filled in where they were missing, are matched as text.
			found = children(found, null).stream().filter(item -> text(item, "id").equals(id)).findFirst()
					.orElseThrow(() -> new Refusal(404, "No such resource"));
		}
		// Copied into a document of its own so that only that element is written out.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(document.importNode(found, true));
		return document;
	}

	/** Reads a resource file and fills in what is not stored: id, url, ids and urls of nested items, data. */
	private static Document load(File file, String url) throws Exception {
		Document document = parse(file);
		Element root = document.getDocumentElement();
		// The stored id and url are dropped and rebuilt from the path, so a file cannot contradict
		// where it lies; inserting url and then id before the first child puts id first.
		strip(root, "id", "url");
		root.insertBefore(document.createElement("url"), root.getFirstChild()).setTextContent(url);
		root.insertBefore(document.createElement("id"), root.getFirstChild()).setTextContent(url.substring(url.lastIndexOf('/') + 1));
		for (String name : NESTED) {
			int position = 0;
			for (Element item : children(child(root, name), null)) {
				position++;
				strip(item, "url");
				if (child(item, "id") == null) {
					// An item without an id takes its position, counting from 1; each item then
					// gets a url after its id, such as "/shops/3/orders/12/order_items/2".
					item.insertBefore(document.createElement("id"), item.getFirstChild()).setTextContent(String.valueOf(position));
				}
				item.insertBefore(document.createElement("url"), child(item, "id").getNextSibling())
						.setTextContent(url + "/" + name + "/" + text(item, "id"));
			}
		}
		if (root.getTagName().equals("order") && child(root, "created_at") == null) {
			// An order without created_at shows its file's modification time; this is not stored
			// until the file is next saved.
			add(root, "created_at", iso(Instant.ofEpochMilli(file.lastModified())));
		}
		if (!text(root, "file").isEmpty()) {
			strip(root, "data");
			// The data comes from the file named in the file element, beside the resource file,
			// and is sent as Base64.
			byte[] data = Files.readAllBytes(new File(file.getParentFile(), text(root, "file")).toPath());
			add(root, "data", Base64.getEncoder().encodeToString(data));
		}
		return document;
	}

	/** Writes a resource file without what load fills in; posted data goes to a file beside it. */
	private static void save(File file, Document document) throws Exception {
		Element root = document.getDocumentElement();
		Element data = child(root, "data");
		if (data != null) {
			String type = text(root, "mime_type");
			// Example: 5.xml with mime_type image/png gives 5.png, and a type without a slash
			// gives 5.bin. The MIME decoder below accepts Base64 split over several lines.
			String name = file.getName().replace(".xml", ".") + (type.contains("/") ? type.substring(type.indexOf('/') + 1) : "bin");
			Files.write(new File(file.getParentFile(), name).toPath(), Base64.getMimeDecoder().decode(data.getTextContent().trim()));
			strip(root, "file");
			add(root, "file", name);
		}
		// This changes the caller's document, which is why create and update reload after saving.
		strip(root, "id", "url", "data");
		for (String name : NESTED) {
			for (Element item : children(child(root, name), null)) {
				strip(item, "url");
			}
		}
		Files.write(file.toPath(), write(document));
	}

	/**
	 * Reads accounts.xml on each call and gives the first account with this login, or null.
	 * Failures leave as unchecked exceptions because the authenticator's check cannot throw
	 * checked ones.
	 */
	private Element account(String login) {
		try {
			for (Element account : children(parse(new File(myFolder, "accounts.xml")).getDocumentElement(), "account")) {
				if (text(account, "login").equals(login)) {
					return account;
				}
			}
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Integer> ids(File folder) {
		// A folder that does not exist lists as null, which gives no ids; sorting numerically puts
		// 10 after 9.
		String[] names = folder.list((dir, name) -> name.matches("\\d+\\.xml"));
		List<Integer> ids = new ArrayList<>();
		for (String name : names == null ? new String[0] : names) {
			ids.add(Integer.valueOf(name.substring(0, name.length() - 4)));
		}
		ids.sort(Comparator.naturalOrder());
		return ids;
	}

	private static Document parse(File file) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		trim(document.getDocumentElement());
		return document;
	}

	private static Document body(HttpExchange exchange) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
		trim(document.getDocumentElement());
		return document;
	}

	/** Drops the indentation of elements that hold elements, so that the written file is indented afresh. */
	private static void trim(Element element) {
		// Whitespace is removed only beside child elements, so a text-only element keeps its text,
		// and the transformer's indenting then adds fresh whitespace instead of doubling the old.
		boolean holdsElements = !children(element, null).isEmpty();
		for (Node node = element.getFirstChild(), next; node != null; node = next) {
			next = node.getNextSibling();
			if (node instanceof Element) {
				trim((Element) node);
			} else if (holdsElements && node.getNodeType() == Node.TEXT_NODE && node.getTextContent().isBlank()) {
				element.removeChild(node);
			}
		}
	}

	private static byte[] write(Document document) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The transformer's own declaration is turned off and one is written by hand, so each
		// output starts with exactly one declaration followed by a newline.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// An output property of Xalan-based transformers, such as the JDK's default, that sets two
		// spaces per level.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes(StandardCharsets.UTF_8));
		transformer.transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}

	private static Document newDocument(String root) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(document.createElement(root));
		return document;
	}

	private static void append(Document list, Document resource) {
		// A node belongs to one document, so it is imported as a deep copy.
		list.getDocumentElement().appendChild(list.importNode(resource.getDocumentElement(), true));
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<>();
		// Direct children only; a null parent gives an empty list, so callers may pass a child
		// result that is null.
		for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (name == null || ((Element) node).getTagName().equals(name))) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static Element child(Element parent, String name) {
		List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/** The text of a child element; "" when it is empty or missing. */
	private static String text(Element parent, String name) {
		Element child = child(parent, name);
		return child == null ? "" : child.getTextContent().trim();
	}

	private static Element add(Element parent, String name, String text) {
		Element child = (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
		// A null text leaves the element empty, as for containers such as order_logs.
		if (text != null) {
			child.setTextContent(text);
		}
		return child;
	}

	private static void strip(Element parent, String... names) {
		// The walk runs over a list taken first, so removing nodes does not cut it short; every
		// child with any of the given names is removed.
		for (Element child : children(parent, null)) {
			if (Arrays.asList(names).contains(child.getTagName())) {
				parent.removeChild(child);
			}
		}
	}

	private static String iso(Instant time) {
		return OffsetDateTime.ofInstant(time.truncatedTo(ChronoUnit.SECONDS), ZoneId.systemDefault())
				.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	/** An ISO-8601 time; without an offset it is local time. */
	private static Instant time(String text) {
		// An offset form is tried before a local one. Text that fits neither throws
		// DateTimeParseException, which a stored created_at turns into a 500 and a query time into
		// a 400.
		TemporalAccessor time = DateTimeFormatter.ISO_DATE_TIME.parseBest(text, OffsetDateTime::from, LocalDateTime::from);
		return time instanceof OffsetDateTime ? ((OffsetDateTime) time).toInstant()
				: ((LocalDateTime) time).atZone(ZoneId.systemDefault()).toInstant();
	}

	/** A '+' of an offset left unencoded in a query arrives as a space. */
	private static Instant queryTime(String text) {
		try {
			return time(text.replace(' ', '+'));
		} catch (DateTimeParseException e) {
			throw new Refusal(400, "Bad time: " + text);
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		// Pairs without '=' or with an empty name are dropped, and a repeated name keeps its last
		// value.
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void allow(String method, String... methods) {
		if (!Arrays.asList(methods).contains(method)) {
			throw new Refusal(405, method + " is not allowed here");
		}
	}

	private static void reply(HttpExchange exchange, int status, Document document, String location) throws Exception {
		if (location != null) {
			exchange.getResponseHeaders().set("Location", location);
		}
		send(exchange, status, document == null ? null : write(document), "application/xml; charset=UTF-8");
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		if (body == null) {
			// A length of -1 tells HttpExchange that there is no body.
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	/**
	 * Carries the HTTP status that handle replies with, with the message as plain text.
	 */
	private static class Refusal extends RuntimeException {
		private final int myStatus;

		Refusal(int status, String message) {
			super(message);
			myStatus = status;
		}
	}
}
