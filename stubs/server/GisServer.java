/*
 * Local stand-in for the two servers the app calls, for runs and tests on this machine:
 * - the GIS update web service (SOAP 1.1, ASMX style, AppConstants.WebService_URL), path
 *   /GISWebService/GISUpdate.asmx, answering every operation that services/WebService.java sends;
 * - the Directions API (JSON, sure.android.direction.Constant), path /maps/api/directions/json,
 *   answering a straight one-leg, one-step route between origin and destination.
 * The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so a
 * request target is the whole URL; only its path is looked at. The directions URL is https://,
 * and the tests hand those requests to it as plain http.
 *
 * Run from the repo root: java stubs/server/GisServer.java PORT [DATA_DIR]
 * (DATA_DIR defaults to stubs/server/data). From a test: GisServer.start(port, dataDir).
 *
 * Records come from one tab-separated file per kind in the data dir, read at start. The header
 * names the record's elements as sent; LastUpdate (yyyy-MM-dd'T'HH:mm:ss) is not sent and picks
 * the rows changed after the request's Lastupdate; IsDeleted is true/false.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GisServer
{
	static final String SOAP_PATH = "/GISWebService/GISUpdate.asmx";
	static final String DIRECTIONS_PATH = "/maps/api/directions/json";
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String TEMPURI = "http://tempuri.org/";
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	/** Driving speed the route durations assume. */
	static final double SPEED_KMH = 50;
	static final String NOT_FOUND = "{\"status\":\"NOT_FOUND\",\"routes\":[]}";

	/** One update operation: the data file it reads, the record element, and its kind. */
	record Op(String file, String record, Kind kind) {}

	enum Kind { LIST, PAGED, COUNT }

	record Row(LocalDateTime stamp, boolean deleted, String[] cells) {}

	record Table(List<String> columns, int stampColumn, List<Row> rows) {}

	static final Map<String, Op> OPS = Map.ofEntries(
			Map.entry("GetLastUpdatedDirectorates", new Op("directorates", "Directorate", Kind.LIST)),
			Map.entry("GetAllLastUpdatedHospitals", new Op("hospitals", "Hospital", Kind.PAGED)),
			Map.entry("GetAllLastUpdatedHospitalsCount", new Op("hospitals", null, Kind.COUNT)),
			Map.entry("GetLastUpdatedHealthCenters", new Op("health_centers", "HealthCenter", Kind.PAGED)),
			Map.entry("GetLastUpdatedHealthCentersCount", new Op("health_centers", null, Kind.COUNT)),
			Map.entry("GetLastUpdatedMedRehabCenters", new Op("rehab_centers", "MedRehab", Kind.PAGED)),
			Map.entry("GetLastUpdatedMedRehabcentersCount", new Op("rehab_centers", null, Kind.COUNT)),
			Map.entry("GetLastUpdatedKidneyCenters", new Op("kidney_centers", "KidneyCenter", Kind.PAGED)),
			Map.entry("GetLastUpdatedKidneyCentersCount", new Op("kidney_centers", null, Kind.COUNT)),
			Map.entry("GetLastUpdatedBloodBanks", new Op("blood_banks", "BloodBank", Kind.PAGED)),
			Map.entry("GetLastUpdatedBloodBanksCount", new Op("blood_banks", null, Kind.COUNT)));

	public static void main(String[] args) throws IOException
	{
		Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
		HttpServer server = start(Integer.parseInt(args[0]), dataDir);
		System.out.println("GisServer listening on 127.0.0.1:" + server.getAddress().getPort() + ", data from " + dataDir);
	}

	/** Reads the data files and starts serving on 127.0.0.1:port (0 picks a free port). */
	public static HttpServer start(int port, Path dataDir) throws IOException
	{
		Map<String, Table> tables = new HashMap<>();
		for (Op op : OPS.values())
		{
			if (!tables.containsKey(op.file()))
				tables.put(op.file(), load(dataDir.resolve(op.file() + ".tsv")));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try (exchange)
			{
				String path = exchange.getRequestURI().getPath();
				if (SOAP_PATH.equals(path))
					soap(exchange, tables);
				else if (DIRECTIONS_PATH.equals(path))
					send(exchange, 200, "application/json; charset=UTF-8", directions(exchange.getRequestURI()));
				else
					send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
			}
		});
		server.start();
		return server;
	}

	static Table load(Path file) throws IOException
	{
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		List<String> columns = List.of(lines.get(0).split("\t"));
		int stamp = columns.indexOf("LastUpdate");
		int deleted = columns.indexOf("IsDeleted");
		if (stamp < 0 || deleted < 0)
			throw new IOException(file + ": LastUpdate and IsDeleted columns are needed");
		List<Row> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size()))
		{
			if (line.isBlank())
				continue;
			String[] cells = line.split("\t", -1);
			if (cells.length != columns.size())
				throw new IOException(file + ": " + cells.length + " cells, " + columns.size() + " expected: " + line);
			rows.add(new Row(LocalDateTime.parse(cells[stamp], STAMP), Boolean.parseBoolean(cells[deleted]), cells));
		}
		return new Table(columns, stamp, rows);
	}

	// ---- update service ----

	static void soap(HttpExchange exchange, Map<String, Table> tables) throws IOException
	{
		String body;
		int status = 200;
		try
		{
			body = answer(exchange, tables);
		}
		catch (IllegalArgumentException | DateTimeParseException | SAXException | ParserConfigurationException e)
		{
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		send(exchange, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>");
	}

	/** The Body content replying to the request; IllegalArgumentException for one it can't read. */
	static String answer(HttpExchange exchange, Map<String, Table> tables)
			throws IOException, SAXException, ParserConfigurationException
	{
		if (!"POST".equals(exchange.getRequestMethod()))
			throw new IllegalArgumentException("A SOAP request must be POSTed");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler()); // throws fatal errors instead of printing them
		Element envelope = builder.parse(exchange.getRequestBody()).getDocumentElement();
		if (!isElement(envelope, SOAP_NS, "Envelope"))
			throw new IllegalArgumentException("Not a SOAP 1.1 envelope");
		Element body = firstChild(envelope, "Body");
		Element call = body == null ? null : firstChild(body, null);
		if (call == null || !TEMPURI.equals(call.getNamespaceURI()))
			throw new IllegalArgumentException("No operation in the " + TEMPURI + " namespace in the Body");
		String name = call.getLocalName();
		Op op = OPS.get(name);
		if (op == null)
			throw new IllegalArgumentException("Unknown operation: " + name);
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		if (action != null && !action.replace("\"", "").equals(TEMPURI + name))
			throw new IllegalArgumentException("SOAPAction " + action + " does not match the operation " + name);

		LocalDateTime since = LocalDateTime.parse(parameter(call, "Lastupdate"), STAMP);
		Table table = tables.get(op.file());
		List<Row> changed = new ArrayList<>();
		for (Row row : table.rows())
		{
			if (row.stamp().isAfter(since))
				changed.add(row);
		}

		StringBuilder result = new StringBuilder();
		if (op.kind() == Kind.COUNT)
		{
			long deleted = changed.stream().filter(Row::deleted).count();
			result.append("<UpdatedRecords>").append(changed.size() - deleted).append("</UpdatedRecords><DeletedRecords>")
					.append(deleted).append("</DeletedRecords>");
		}
		else
		{
			List<Row> page = changed;
			if (op.kind() == Kind.PAGED)
			{
				long number = positive(call, "Page");
				long size = positive(call, "PageSize");
				long from = Math.min((number - 1) * size, changed.size());
				page = changed.subList((int) from, (int) Math.min(from + size, changed.size()));
			}
			for (Row row : page)
			{
				result.append('<').append(op.record()).append('>');
				for (int i = 0; i < table.columns().size(); i++)
				{
					if (i != table.stampColumn())
						tag(result, table.columns().get(i), row.cells()[i]);
				}
				result.append("</").append(op.record()).append('>');
			}
		}
		String reply = "<" + name + "Response xmlns=\"" + TEMPURI + "\">";
		reply += result.length() == 0 ? "<" + name + "Result/>" : "<" + name + "Result>" + result + "</" + name + "Result>";
		return reply + "</" + name + "Response>";
	}

	static String parameter(Element call, String name)
	{
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element e && isElement(e, TEMPURI, name))
				return e.getTextContent().trim();
		}
		throw new IllegalArgumentException("Missing parameter: " + name);
	}

	static long positive(Element call, String name)
	{
		String text = parameter(call, name);
		long value = Integer.parseInt(text);
		if (value < 1)
			throw new IllegalArgumentException(name + " must be 1 or more: " + text);
		return value;
	}

	/** The first child element, with the SOAP namespace and that local name if a name is given. */
	static Element firstChild(Element parent, String name)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element e && (name == null || isElement(e, SOAP_NS, name)))
				return e;
		}
		return null;
	}

	static boolean isElement(Element e, String namespace, String name)
	{
		return namespace.equals(e.getNamespaceURI()) && name.equals(e.getLocalName());
	}

	static void tag(StringBuilder out, String name, String text)
	{
		out.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
	}

	static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- directions ----

	static String directions(URI uri)
	{
		double[] from;
		double[] to;
		try
		{
			// Only origin and destination are read, and key, mode and other parameters are
			// ignored, so every route is DRIVING. The real Directions API requires a key and
			// follows the requested mode.
			Map<String, String> query = new HashMap<>();
			for (String pair : String.valueOf(uri.getRawQuery()).split("&"))
			{
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			from = point(query.get("origin"));
			to = point(query.get("destination"));
		}
		catch (IllegalArgumentException e)
		{
			// Any origin or destination that is missing, or is not "lat,lng" numbers in range,
			// gives NOT_FOUND. The real API geocodes addresses and answers INVALID_REQUEST when a
			// parameter is missing.
			return NOT_FOUND;
		}
		// A straight great-circle line on a sphere of radius 6371000 m, not a road route, timed at
		// 50 km/h: 10000 m gives 10000 / 13.89 m/s = 720 s, shown as "12 mins".
		long metres = Math.round(haversine(from, to));
		long seconds = Math.round(metres / (SPEED_KMH / 3.6));
		String start = location(from);
		String end = location(to);
		String distance = "{\"text\":\"" + distanceText(metres) + "\",\"value\":" + metres + "}";
		String duration = "{\"text\":\"" + durationText(seconds) + "\",\"value\":" + seconds + "}";
		// The line holds just the two endpoints.
		String points = "{\"points\":\"" + encodePolyline(from, to).replace("\\", "\\\\") + "\"}";
		String step = "{\"travel_mode\":\"DRIVING\",\"html_instructions\":\"Head to the destination\",\"start_location\":" + start
				+ ",\"end_location\":" + end + ",\"polyline\":" + points + ",\"duration\":" + duration + ",\"distance\":" + distance + "}";
		// The addresses are the coordinates as text, not geocoded street addresses as in the real
		// API.
		String leg = "{\"start_address\":\"" + from[0] + "," + from[1] + "\",\"end_address\":\"" + to[0] + "," + to[1]
				+ "\",\"duration\":" + duration + ",\"distance\":" + distance + ",\"start_location\":" + start
				+ ",\"end_location\":" + end + ",\"steps\":[" + step + "]}";
		// Fields the real reply carries, such as bounds and geocoded_waypoints, are absent.
		return "{\"status\":\"OK\",\"routes\":[{\"copyrights\":\"Map data: local stand-in\",\"summary\":\"Direct route\","
				+ "\"overview_polyline\":" + points + ",\"legs\":[" + leg + "]}]}";
	}

	/** "lat,lng" as two numbers; IllegalArgumentException if absent or not a place on earth. */
	static double[] point(String text)
	{
		String[] parts = String.valueOf(text).split(",", -1);
		if (parts.length != 2)
			throw new IllegalArgumentException("Not lat,lng: " + text);
		double lat = Double.parseDouble(parts[0]);
		double lng = Double.parseDouble(parts[1]);
		if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180))
			throw new IllegalArgumentException("Out of range: " + text);
		return new double[] { lat, lng };
	}

	static String location(double[] p)
	{
		return "{\"lat\":" + p[0] + ",\"lng\":" + p[1] + "}";
	}

	static double haversine(double[] a, double[] b)
	{
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String distanceText(long metres)
	{
		return metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
	}

	static String durationText(long seconds)
	{
		long minutes = Math.max(1, Math.round(seconds / 60.0));
		long hours = minutes / 60;
		long rest = minutes % 60;
		String h = hours == 0 ? "" : hours + (hours == 1 ? " hour" : " hours");
		String m = rest == 0 ? "" : rest + (rest == 1 ? " min" : " mins");
		return (h + " " + m).trim();
	}

	/** Google's Encoded Polyline Algorithm Format, 1e5 precision. */
	static String encodePolyline(double[]... points)
	{
		StringBuilder out = new StringBuilder();
		long lastLat = 0;
		long lastLng = 0;
		for (double[] p : points)
		{
			long lat = Math.round(p[0] * 1e5);
			long lng = Math.round(p[1] * 1e5);
			encodeValue(out, lat - lastLat);
			encodeValue(out, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	static void encodeValue(StringBuilder out, long value)
	{
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20)
		{
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}
}
