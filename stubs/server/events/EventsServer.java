package events;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the events server, which can't be had here. JDK only: HTTPS on 127.0.0.1:443 with
 * the self-signed certificate in keystore.p12, serving the paths the app calls with XML shaped like
 * the app's httpmodel classes, computed from data.xml. POST /api/login checks the account and
 * issues a login key; POST /api/login/0/session, signed with it and checking the account again,
 * issues the session key that every later request must be signed with (401 otherwise). Unknown
 * ids answer 404. Posted check-ins are recorded and show in later answers.
 *
 * Run alone: java -Djdk.net.hosts.file=stubs/server/hosts stubs/server/events/EventsServer.java
 */
public final class EventsServer {

    private static final String DIR = "stubs/server/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-d H:mm");
    private static final Pattern RELATIVE_DATE = Pattern.compile("([+-]\\d+)d (\\d{1,2}:\\d{2})");

    private static HttpsServer server;
    private static Element data;
    /** issued key: {secret, "login" or "session"} */
    private static final Map<String, String[]> keys = new HashMap<>();
    /** "event/attendee" or "event/attendee/session/id": the posted attendedTimestamp */
    private static final Map<String, String> checkIns = new LinkedHashMap<>();
    private static final List<String> requests = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Events server stand-in on https://127.0.0.1:443");
    }

    /** Starts the server once per JVM with fresh data. */
    public static synchronized void start() throws Exception {
        reset();
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "keystore.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", EventsServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Reloads data.xml and forgets keys, check-ins and requests. */
    public static synchronized void reset() throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(DIR + "data.xml")).getDocumentElement();
        keys.clear();
        checkIns.clear();
        requests.clear();
    }

    /** The recorded check-ins, keyed "event/attendee" or "event/attendee/session/id". */
    public static synchronized Map<String, String> checkIns() {
        return new LinkedHashMap<>(checkIns);
    }

    /** "METHOD path" of every request received, in order. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String key = exchange.getRequestHeaders().getFirst("X-Api-Key");
        String signature = exchange.getRequestHeaders().getFirst("X-Api-Signature");
        int status;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        synchronized (EventsServer.class) {
            requests.add(method + " " + path);
            String keyType = signed(method, host, path, body, key, signature);
            if (method.equals("POST") && path.equals("/api/login")) {
                status = login(form(body), xml);
            } else if (method.equals("POST") && path.equals("/api/login/0/session")) {
                status = "login".equals(keyType) && account(form(body)) ? issueKey("session", xml) : 401;
            } else if (!"session".equals(keyType)) {
                status = 401;
            } else {
                status = route(method, path, form(body), xml);
            }
        }
        byte[] answer = (status == 200 ? xml.append("</response>").toString() : "").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The type of the key that signed the request, or null when it is unknown or the signature is wrong. */
    private static String signed(String method, String host, String path, String body, String key, String signature) {
        String[] issued = key == null ? null : keys.get(key);
        if (issued == null || signature == null) {
            return null;
        }
        String md5 = new BigInteger(1, digest("MD5", body.getBytes())).toString(16);
        return signature.equals(hmacSha1(method + host + path + md5, issued[0])) ? issued[1] : null;
    }

    private static int login(Map<String, String> form, StringBuilder xml) {
        return account(form) ? issueKey("login", xml) : 401;
    }

    /** Whether the form holds the account's code, email and password. */
    private static boolean account(Map<String, String> form) {
        Element account = first("account");
        return account.getAttribute("code").equals(form.get("account"))
                && account.getAttribute("email").equals(form.get("username"))
                && account.getAttribute("password").equals(form.get("password"));
    }

    private static int issueKey(String type, StringBuilder xml) {
        String key = randomHex(16);
        String secret = randomHex(20);
        keys.put(key, new String[]{secret, type});
        xml.append("<key><key>").append(key).append("</key><secret>").append(secret)
                .append("</secret><type>").append(type).append("</type></key>");
        return 200;
    }

    private static int route(String method, String path, Map<String, String> form, StringBuilder xml) {
        String[] p = path.substring(1).split("/");
        if (p.length < 2 || !p[0].equals("api") || !p[1].equals("event")) {
            return 404;
        }
        if (p.length == 2 && method.equals("GET")) {
            xml.append("<events>");
            for (Element event : all("event", null, null)) {
                record(event, "event", xml);
            }
            xml.append("</events>");
            return 200;
        }
        Element event = byId("event", p[2]);
        if (event == null) {
            return 404;
        }
        String eventId = p[2];
        if (p.length == 3 && method.equals("GET")) {
            record(event, "event", xml);
            return 200;
        }
        String kind = p[3];
        if (method.equals("POST") && kind.equals("attendee") && (p.length == 5 || p.length == 7 && p[5].equals("session"))) {
            Element attendee = byId("attendee", p[4]);
            if (attendee == null || !attendee.getAttribute("event").equals(eventId)
                    || p.length == 7 && all("sessionAttendee", "session", p[6]).stream()
                    .noneMatch(s -> s.getAttribute("attendee").equals(p[4]))) {
                return 404;
            }
            checkIns.put(eventId + "/" + p[4] + (p.length == 7 ? "/session/" + p[6] : ""), form.get("attendedTimestamp"));
            xml.append("<success><message>Save successful</message></success>");
            return 200;
        }
        if (!method.equals("GET") || !(kind.equals("attendee") || kind.equals("registration") || kind.equals("session"))) {
            return 404;
        }
        if (p.length == 4) {
            xml.append("<").append(kind).append("s>");
            for (Element record : all(kind, "event", eventId)) {
                if (kind.equals("attendee")) {
                    attendee(record, eventId, null, false, xml);
                } else {
                    record(record, kind, xml);
                }
            }
            xml.append("</").append(kind).append("s>");
            return 200;
        }
        Element record = byId(kind, p[4]);
        if (record == null || !record.getAttribute("event").equals(eventId)) {
            return 404;
        }
        if (p.length == 5) {
            if (kind.equals("attendee")) {
                attendee(record, eventId, null, true, xml);
            } else {
                record(record, kind, xml);
            }
            return 200;
        }
        if (p.length == 6 && kind.equals("session") && p[5].equals("attendee")) {
            xml.append("<attendees>");
            for (Element link : all("sessionAttendee", "session", p[4])) {
                attendee(byId("attendee", link.getAttribute("attendee")), eventId, p[4], false, xml);
            }
            xml.append("</attendees>");
            return 200;
        }
        return 404;
    }

    /** An attendee as an event's (sessionId null) or a session's attendee, with its check-ins. */
    private static void attendee(Element attendee, String eventId, String sessionId, boolean details, StringBuilder xml) {
        String id = attendee.getAttribute("id");
        String attended = checkIns.get(eventId + "/" + id);
        StringBuilder extra = new StringBuilder();
        extra.append(element("hasAttended", String.valueOf(attended != null)));
        if (attended != null) {
            extra.append(element("attendedTimestamp", attended));
        }
        if (sessionId != null) {
            String session = checkIns.get(eventId + "/" + id + "/session/" + sessionId);
            extra.append(element("sessionHasAttended", String.valueOf(session != null)));
            if (session != null) {
                extra.append(element("sessionTimestamp", session));
            }
        }
        NodeList fields = attendee.getElementsByTagName("field");
        if (details && fields.getLength() > 0) {
            extra.append("<customFields>");
            for (int i = 0; i < fields.getLength(); i++) {
                Element field = (Element) fields.item(i);
                extra.append("<field>").append(element("name", field.getAttribute("name")))
                        .append(element("value", field.getAttribute("value"))).append("</field>");
            }
            extra.append("</customFields>");
        }
        xml.append("<attendee id=\"").append(id).append("\">");
        fields(attendee, xml);
        xml.append(extra).append("</attendee>");
    }

    /** A record of data.xml: its id as attribute, its other attributes as elements. */
    private static void record(Element record, String name, StringBuilder xml) {
        xml.append("<").append(name).append(" id=\"").append(record.getAttribute("id")).append("\">");
        fields(record, xml);
        xml.append("</").append(name).append(">");
    }

    private static void fields(Element record, StringBuilder xml) {
        NamedNodeMap attributes = record.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            String name = attribute.getNodeName();
            if (!name.equals("id") && !name.equals("event")) {
                xml.append(element(name, date(attribute.getNodeValue())));
            }
        }
    }

    private static String date(String value) {
        Matcher m = RELATIVE_DATE.matcher(value);
        if (!m.matches()) {
            return value;
        }
        return LocalDate.now().plusDays(Long.parseLong(m.group(1)))
                .atTime(LocalTime.parse(m.group(2).length() == 4 ? "0" + m.group(2) : m.group(2))).format(DATE);
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    private static Element first(String tag) {
        return (Element) data.getElementsByTagName(tag).item(0);
    }

    private static Element byId(String tag, String id) {
        for (Element e : all(tag, null, null)) {
            if (e.getAttribute("id").equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** The records named tag, those whose attribute equals value when attribute is given. */
    private static List<Element> all(String tag, String attribute, String value) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = data.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (attribute == null || e.getAttribute(attribute).equals(value)) {
                found.add(e);
            }
        }
        return found;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha1(String value, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, random));
    }
}
