/*
 * TravelServer: a stand-in for the flight search, fare, passenger, payment and booking servers
 * the MIDlet calls. Answers are computed from the requests and the flight data file.
 *
 * Run:  java -cp target/classes TravelServer <port> [stubs/flights.txt]   (run.sh does it)
 * and start the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * Payment servlet (/servlet/TestServlet, POST) body byte 0 is the operation:
 *   1 = payment, 2 = card configuration, 3 = card/PIN update.
 */
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TravelServer {

    static final BigInteger N = new BigInteger(
        "b82656cddf811ed8a458e4afcd43be258c6716e87fa5f024c90267d2e6c057ca42319de2272006db1f1df52a14727ba9"
      + "2e1b543864c5a417f8a52bc0f177480825cb6efb8eb1833c675a5e955696061ea32bd23271fdbaa915ee9080a54ae494d1"
      + "f10c86a494dc80ffe042d09cb2277055cf31824ea03f656c1ccb389bd751cb", 16);
    static final BigInteger D = new BigInteger(
        "2d65c23b91b096c6a8c9836335b2d02318986784dcc72f4b1a44de0c97b76e4d1e01765f44eef7d1b83b9def8847eae5"
      + "7bc8dffbe117fa4ab0912396b6d085b09560fd1c817a66476bcc97d3ec493335ca62098ba9d549714357f1235c1c930cc0"
      + "42ee53bfbb31caeb52a5fbd9774bac074d9af3cfb65f4f6b43a60f218d14f9", 16);
    static final DateTimeFormatter DATE =
        DateTimeFormatter.ofPattern("d/M/uuuu").withResolverStyle(ResolverStyle.STRICT);
    static final Pattern PAYMENT = Pattern.compile("^(\\d+)&sid=([^&]*)&(\\d+)$");
    static final Pattern GROUP = Pattern.compile("\\[([^\\]]*)\\]");
    static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    static class Flight {
        String no, code, airline, from, to, dep, arr, dur, days, stop;
        int adult, child, infant, tax, current;
    }

    static class Session {
        String type, origin, dest, ddate, rdate, flight1, flight2, pnr;
        int adt, chd, inf;
        String[] pax; // adt, chd, inf, add as sent to /prices/passenger.aspx
        Set<String> out, back;
    }

    /** A card registration: f = mobile, pin, holderAndAddress, cardAndBank, cardNumber, expiry, cvv, extra. */
    static class Card {
        String[] f;
        byte[] key;
    }

    /** Every request target (path?query) as received, for tests. */
    public final Vector<String> received = new Vector<String>();

    private final List<Flight> flights = new ArrayList<Flight>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String[]> payments = new HashMap<String, String[]>(); // sid -> amount, mobile
    private final List<Card> cards = new ArrayList<Card>();
    private final Random random = new Random();
    private final ServerSocket server;
    private int counter;

    public TravelServer(int port, String dataFile) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) continue;
                String[] c = line.split("\\s*,\\s*", -1);
                if (c.length != 15) throw new IOException("bad flight line: " + line);
                Flight f = new Flight();
                f.no = c[0]; f.code = c[1]; f.airline = c[2]; f.from = c[3]; f.to = c[4];
                f.dep = c[5]; f.arr = c[6]; f.dur = c[7]; f.days = c[13]; f.stop = c[14];
                f.adult = Integer.parseInt(c[8]); f.child = Integer.parseInt(c[9]);
                f.infant = Integer.parseInt(c[10]); f.tax = Integer.parseInt(c[11]);
                f.current = Integer.parseInt(c[12]);
                flights.add(f);
            }
        } finally {
            in.close();
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Serves on a daemon thread. */
    public void start() {
        daemon(new Thread() {
            public void run() { serve(); }
        });
    }

    static void daemon(Thread t) {
        t.setDaemon(true);
        t.start();
    }

    /** Closes the server socket; later connections are refused. */
    public void stop() {
        try { server.close(); } catch (IOException e) { }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java TravelServer <port> [flights.txt]");
            System.exit(2);
        }
        TravelServer s = new TravelServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/flights.txt");
        System.out.println("TravelServer listening on 127.0.0.1:" + s.getPort());
        s.serve();
    }

    void serve() {
        while (!server.isClosed()) {
            try {
                final Socket sock = server.accept();
                daemon(new Thread() {
                    public void run() { handle(sock); }
                });
            } catch (IOException e) {
                if (!server.isClosed()) System.out.println("accept failed: " + e);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    void handle(Socket sock) {
        try {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.length() == 0) return;
            int length = 0;
            String h;
            while ((h = readLine(in)) != null && h.length() > 0) {
                int colon = h.indexOf(':');
                if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
                    length = Integer.parseInt(h.substring(colon + 1).trim());
            }
            byte[] body = new byte[length];
            new DataInputStream(in).readFully(body);

            int sp = requestLine.indexOf(' ');
            String method = sp < 0 ? requestLine : requestLine.substring(0, sp);
            String target = sp < 0 ? "/" : requestLine.substring(sp + 1);
            int end = target.lastIndexOf(" HTTP/");
            if (end >= 0) target = target.substring(0, end);
            if (target.regionMatches(true, 0, "http://", 0, 7)) {
                int slash = target.indexOf('/', 7);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            received.add(target);
            System.out.println(method + " " + target);

            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> p = parseQuery(q < 0 ? "" : target.substring(q + 1));
            OutputStream out = sock.getOutputStream();
            if (path.equals("/servlet/TestServlet")) {
                byte[] reply = null;
                try { reply = servlet(body); } catch (Exception e) { }
                if (reply == null) send(out, "403 Forbidden", "application/octet-stream", new byte[0]);
                else send(out, "200 OK", "application/octet-stream", reply);
                return;
            }
            if (body.length > 0) p.putAll(parseQuery(new String(body, "ISO-8859-1")));
            String answer;
            if (path.equals("/voyagofinal/voyagosearch.aspx")) answer = search(p);
            else if (path.equals("/fareprice/pricingfileindex.aspx")) answer = fareCheck(p);
            else if (path.equals("/prices/passenger.aspx")) answer = passenger(p);
            else if (path.equals("/booking/bookingpnr.aspx")) answer = booking(p);
            else {
                send(out, "404 Not Found", "text/plain", ("No such page: " + path).getBytes("UTF-8"));
                return;
            }
            send(out, "200 OK", "text/plain", answer.getBytes("UTF-8"));
        } catch (Exception e) {
            System.out.println("request failed: " + e);
        } finally {
            try { sock.close(); } catch (IOException e) { }
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') sb.append((char) c);
        if (c == -1 && sb.length() == 0) return null;
        int n = sb.length();
        if (n > 0 && sb.charAt(n - 1) == '\r') sb.setLength(n - 1);
        return sb.toString();
    }

    static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
            + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String part : query.split("&")) {
            if (part.length() == 0) continue;
            int eq = part.indexOf('=');
            if (eq < 0) map.put(decode(part), "");
            else map.put(decode(part.substring(0, eq)), decode(part.substring(eq + 1)));
        }
        return map;
    }

    /** Lenient decoding: '+' is a space, %XX a byte when XX is hex, anything else kept. */
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') b.write(' ');
            else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else b.write((byte) c);
        }
        try { return new String(b.toByteArray(), "UTF-8"); } catch (UnsupportedEncodingException e) { return s; }
    }

    static int hex(char c) {
        return Character.digit(c, 16);
    }

    // ---------------------------------------------------------------- flights

    static String record(Flight f, int adultFare, int adt, int chd, int inf) {
        int at = adultFare * adt, ct = f.child * chd, it = f.infant * inf, tax = f.tax * (adt + chd + inf);
        return "[" + f.dur + "," + adultFare + "," + at + "," + f.child + "," + ct + "," + f.infant + "," + it
            + "," + tax + "," + (at + ct + it + tax) + "," + f.dep + "," + f.arr + "," + f.no + ","
            + f.airline + "," + f.stop + "]";
    }

    /** Flights from -> to on the weekday of date, appended as records; their numbers go into offered. */
    String legs(String from, String to, LocalDate date, String airline, int adt, int chd, int inf, Set<String> offered) {
        String day = String.valueOf(date.getDayOfWeek().getValue());
        StringBuilder sb = new StringBuilder();
        for (Flight f : flights) {
            if (f.from.equals(from) && f.to.equals(to) && f.days.contains(day)
                    && (airline.equals("ALL") || airline.equals(f.code))) {
                sb.append(record(f, f.adult, adt, chd, inf));
                offered.add(f.no);
            }
        }
        return sb.toString();
    }

    Flight find(String no, String from, String to) {
        for (Flight f : flights)
            if (f.no.equals(no) && f.from.equals(from) && f.to.equals(to)) return f;
        return null;
    }

    static int count(String s) {
        int n = Integer.parseInt(s.trim());
        if (n < 0) throw new NumberFormatException("negative: " + s);
        return n;
    }

    static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    synchronized String search(Map<String, String> p) {
        String sid = p.get("sid");
        if (sid == null) {
            do {
                sid = (++counter) + randomText(3);
            } while (sessions.containsKey(sid));
            sessions.put(sid, new Session());
            return "sess:" + sid;
        }
        Session s = sessions.get(sid);
        if (s == null) return "Error";
        String type = get(p, "type");
        String airline = p.containsKey("flightairline") ? get(p, "flightairline") : "ALL";
        int adt, chd, inf;
        LocalDate dd, rd = null;
        try {
            adt = count(get(p, "ADT"));
            chd = count(get(p, "CHD"));
            inf = count(get(p, "INF"));
            dd = LocalDate.parse(get(p, "ddate"), DATE);
            if (type.equals("R")) rd = LocalDate.parse(get(p, "rdate"), DATE);
            else if (!type.equals("O")) return "Error";
        } catch (RuntimeException e) {
            return "Error";
        }
        s.type = type; s.origin = get(p, "origin"); s.dest = get(p, "destination");
        s.ddate = get(p, "ddate"); s.rdate = get(p, "rdate");
        s.adt = adt; s.chd = chd; s.inf = inf;
        s.out = new HashSet<String>(); s.back = new HashSet<String>();
        s.flight1 = s.flight2 = null;
        String out = legs(s.origin, s.dest, dd, airline, adt, chd, inf, s.out);
        if (out.length() == 0) return "{$}";
        if (rd == null) return "{" + out + "}";
        return "{" + out + "$" + legs(s.dest, s.origin, rd, airline, adt, chd, inf, s.back) + "}";
    }

    synchronized String fareCheck(Map<String, String> p) {
        Session s = sessions.get(get(p, "sid"));
        if (s == null || s.out == null) return "Error";
        boolean round = get(p, "type").equals("R");
        int adt, chd, inf;
        try {
            adt = count(get(p, "adt"));
            chd = count(get(p, "chd"));
            inf = count(get(p, "inf"));
        } catch (RuntimeException e) {
            return "Error";
        }
        String no1 = get(p, "flight1"), no2 = get(p, "flight2");
        Flight f1 = s.out.contains(no1) ? find(no1, s.origin, s.dest) : null;
        if (f1 == null || f1.current == 0) return "Error";
        String answer = record(f1, f1.current, adt, chd, inf);
        Flight f2 = null;
        if (round) {
            f2 = s.back.contains(no2) ? find(no2, s.dest, s.origin) : null;
            if (f2 == null || f2.current == 0) return "Error";
            answer += record(f2, f2.current, adt, chd, inf);
        }
        s.flight1 = no1;
        s.flight2 = round ? no2 : null;
        return answer;
    }

    synchronized String passenger(Map<String, String> p) {
        Session s = sessions.get(get(p, "sid"));
        if (s == null) return "Error";
        s.pax = new String[] {get(p, "adt"), get(p, "chd"), get(p, "inf"), get(p, "add")};
        return "OK";
    }

    /** What /prices/passenger.aspx stored for the session, or null. */
    public synchronized String passengers(String sid) {
        Session s = sessions.get(sid);
        if (s == null || s.pax == null) return null;
        return "adt=" + s.pax[0] + " | chd=" + s.pax[1] + " | inf=" + s.pax[2] + " | add=" + s.pax[3];
    }

    synchronized String booking(Map<String, String> p) {
        String sid = get(p, "sid");
        Session s = sessions.get(sid);
        String[] paid = payments.get(sid);
        if (s == null || paid == null) return "Error: no payment found for this session";
        if (s.pnr == null) s.pnr = randomText(6);
        StringBuilder names = new StringBuilder();
        for (int g = 0; s.pax != null && g < 3; g++) {
            Matcher m = GROUP.matcher(s.pax[g]);
            while (m.find()) {
                StringBuilder name = new StringBuilder();
                String[] parts = m.group(1).split("\\*", -1);
                for (int i = 0; i < parts.length && i < 3; i++)
                    if (parts[i].trim().length() > 0) name.append(name.length() > 0 ? " " : "").append(parts[i].trim());
                if (name.length() > 0) names.append(names.length() > 0 ? ", " : "").append(name);
            }
        }
        StringBuilder sb = new StringBuilder("Thank you for booking with us<>PNR: " + s.pnr);
        sb.append("<>Passengers: ").append(names.length() > 0 ? names.toString() : "-");
        Flight f1 = s.flight1 == null ? null : find(s.flight1, s.origin, s.dest);
        if (f1 != null) sb.append("<>Departure: ").append(leg(f1, s.ddate));
        Flight f2 = s.flight2 == null ? null : find(s.flight2, s.dest, s.origin);
        if (f2 != null) sb.append("<>Return: ").append(leg(f2, s.rdate));
        sb.append("<>Amount paid: Rs ").append(paid[0]);
        return sb.toString();
    }

    static String leg(Flight f, String date) {
        return f.no + " " + f.from + "-" + f.to + " " + date + " " + f.dep;
    }

    String randomText(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        return sb.toString();
    }

    // ---------------------------------------------------------------- payment servlet

    /** Returns the encrypted answer, or null for a 403 (no key fits, malformed body). */
    synchronized byte[] servlet(byte[] body) throws Exception {
        if (body.length < 2) return null;
        int op = body[0];
        if (op == 2) {
            if (body.length < 129 + 16) return null;
            byte[] m = new BigInteger(1, Arrays.copyOfRange(body, 1, 129)).modPow(D, N).toByteArray();
            int from = (m.length == 17 && m[0] == 0) ? 1 : 0;
            if (m.length - from > 16) return null;
            byte[] key = new byte[16];
            System.arraycopy(m, from, key, 16 - (m.length - from), m.length - from);
            byte[] plain = aes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(body, 129, body.length));
            String[] f = plain == null ? null : fields(text(plain));
            if (f == null) return null;
            return aes(Cipher.ENCRYPT_MODE, key, configure(f, key));
        }
        if (op != 1 && op != 3) return null;
        byte[] rest = Arrays.copyOfRange(body, 1, body.length);
        if (rest.length % 16 != 0) return null;
        for (Card c : cards) {
            String text = text(aes(Cipher.DECRYPT_MODE, c.key, rest));
            if (op == 3) {
                String[] f = fields(text);
                if (f != null && f[0].equals(c.f[0])) return aes(Cipher.ENCRYPT_MODE, c.key, update(c, f));
            } else {
                Matcher m = PAYMENT.matcher(text);
                if (!m.matches()) continue;
                String answer = "INVALID USER PIN";
                if (m.group(3).equals(c.f[1])) {
                    payments.put(m.group(2), new String[] {m.group(1), c.f[0]});
                    answer = "OK Payment of Rs " + m.group(1) + " received";
                }
                return aes(Cipher.ENCRYPT_MODE, c.key, answer);
            }
        }
        return null;
    }

    String configure(String[] f, byte[] key) {
        for (Card c : cards)
            if (c.f[0].equals(f[0])) return "ALREADY";
        if (!f[0].matches("\\d{10}")) return "ERROR 3";
        if (!f[1].matches("\\d{4}")) return "ERROR 4";
        if (!f[4].matches("\\d{14,16}")) return "ERROR 6";
        Card c = new Card();
        c.f = f;
        c.key = key;
        cards.add(c);
        return "OK";
    }

    static String update(Card c, String[] f) {
        if (f[1].length() > 0 && !f[1].matches("\\d{4}")) return "ERROR 4";
        if (f[4].length() > 0 && !f[4].matches("\\d{14,16}")) return "ERROR 6";
        for (int i = 1; i <= 6; i++)
            if (f[i].length() > 0) c.f[i] = f[i];
        return "OK";
    }

    /** The 8 '&'-separated card fields, or null when the plaintext does not have them. */
    static String[] fields(String text) {
        String[] f = text.split("&", -1);
        return f.length >= 8 ? f : null;
    }

    /** Decrypted bytes as text with trailing pad spaces trimmed. */
    static String text(byte[] plain) throws UnsupportedEncodingException {
        int n = plain.length;
        while (n > 0 && plain[n - 1] == ' ') n--;
        return new String(plain, 0, n, "ISO-8859-1");
    }

    static byte[] aes(int mode, byte[] key, String plain) throws Exception {
        byte[] b = plain.getBytes("ISO-8859-1");
        byte[] padded = Arrays.copyOf(b, (b.length + 15) / 16 * 16);
        Arrays.fill(padded, b.length, padded.length, (byte) ' ');
        return aes(mode, key, padded);
    }

    /** AES/ECB/NoPadding; null when the data is not a whole number of blocks. */
    static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        if (data.length == 0 || data.length % 16 != 0) return null;
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c.doFinal(data);
    }
}
