package lorroza.listenbooks.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local stand-in for the app's HTTP/JSON backend (UrlUtils.REQUEST_INTERFACE and UrlUtils.huaxi), on the JDK's
 * HttpServer. API actions, HTML pages, chapter audio and images are all served from the same root.
 * Start in-process with {@link #start(int)} or by hand with {@link #main(String[])}.
 */
public final class Server {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private Server(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1 at the port (0 = a free port), seeded afresh from seed.json. */
    public static Server start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "listenbooks-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            final Server server = new Server(http, pool, Store.load());
            http.createContext("/", ex -> server.handle(ex));
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- test hooks

    /** The last SMS code the server made for this mobile (it is logged, never sent), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            String[] s = store.sms.get(mobile);
            return s != null ? s[0] : store.lastSms.get(mobile);
        }
    }

    /** Marks an unpaid order paid and credits what its product gives (coins or VIP time); false if unknown or already paid. */
    public boolean markOrderPaid(String orderNo) {
        synchronized (store) {
            return store.markPaid(orderNo);
        }
    }

    /** All pay orders, oldest first. */
    public List<Store.Order> orders() {
        synchronized (store) {
            return new ArrayList<>(store.orders);
        }
    }

    /** Requests received so far, as "action?k=v&..." with decoded values and sorted keys (media paths as they are). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    /** Sets one field of the server_check reply's data from JSON, e.g. ("ad_type", "3") or ("activities", "{...}"). */
    public void serverCheck(String field, String json) {
        synchronized (store) {
            store.seed.server_check.add(field, com.google.gson.JsonParser.parseString(json));
        }
    }

    /** Adds a customer-service reply to the feedback chat of the user with this mobile. */
    public boolean staffReply(String mobile, String text) {
        synchronized (store) {
            Store.User u = store.userByMobile(mobile);
            if (u != null) store.staffReply(u, text);
            return u != null;
        }
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Store.Req r = new Store.Req();
            r.action = (path.startsWith("/") ? path.substring(1) : path).trim();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = host != null && !host.isEmpty() ? "http://" + host + "/" : baseUrl();
            r.token = ex.getRequestHeaders().getFirst("token");
            parseForm(ex.getRequestURI().getRawQuery(), r);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) parseBody(ex, r);
            record(r);
            if (serveMedia(ex, r)) return;
            Object reply;
            boolean html;
            synchronized (store) {
                r.user = store.userFor(r.token);
                html = Pages.isPage(r);
                reply = html ? Pages.render(store, r) : store.api(r);
            }
            if (reply == null) reply = Store.m("code", 404, "message", "unknown action: " + r.action);
            send(ex, 200, html ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                    (html ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 200, "application/json; charset=utf-8",
                        gson.toJson(Store.m("code", 500, "message", "server error: " + e)).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // client gone
            }
        } finally {
            ex.close();
        }
    }

    private void record(Store.Req r) {
        StringBuilder sb = new StringBuilder(r.action);
        Map<String, String> all = new TreeMap<>(r.p);
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) all.put(f.getKey(), "<file " + r.fileNames.get(f.getKey()) + ", " + f.getValue().length + " bytes>");
        String sep = "?";
        for (Map.Entry<String, String> e : all.entrySet()) {
            sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = "&";
        }
        requests.add(sb.toString());
    }

    private static void parseForm(String raw, Store.Req r) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            r.p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseBody(HttpExchange ex, Store.Req r) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && b.find()) {
            parseMultipart(body, b.group(1), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String boundary, Store.Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    r.files.put(name.group(1), content);
                    r.fileNames.put(name.group(1), file.group(1));
                } else {
                    r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** audio/CHAPTER.wav, radio/STATION.wav, img/..png, upload/N.ext, app/..apk; false when the path is none of these. */
    private boolean serveMedia(HttpExchange ex, Store.Req r) throws IOException {
        String a = r.action;
        byte[] data = null;
        String type = Media.contentType(a);
        synchronized (store) {
            if (a.startsWith("audio/") && a.endsWith(".wav")) {
                Store.Chapter c = store.chapters.get((long) Store.toInt(a.substring(6, a.length() - 4), 0));
                if (c != null) data = Media.wav(c.duration, 330 + (int) (c.id % 12) * 40);
            } else if (a.startsWith("radio/") && a.endsWith(".wav")) {
                int id = Store.toInt(a.substring(6, a.length() - 4), 0);
                if (store.stations.containsKey(id)) data = Media.wav(10, 500 + (id % 6) * 50);
            } else if (a.startsWith("upload/")) {
                Store.Upload up = store.uploads.get(a);
                if (up != null) {
                    data = up.data;
                    type = up.type;
                }
            } else if (a.startsWith("app/") && a.endsWith(".apk")) {
                data = Media.apk(a);
            } else if (!a.startsWith("img/")) {
                return false;
            }
        }
        if (a.startsWith("img/")) data = Media.png(a);
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        sendRange(ex, data, type);
        return true;
    }

    private static void sendRange(HttpExchange ex, byte[] data, String type) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        int len = data.length, start = 0, end = len - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, len - Integer.parseInt(spec.substring(1)));
                } else if (dash > 0) {
                    start = Integer.parseInt(spec.substring(0, dash));
                    if (dash < spec.length() - 1) end = Math.min(end, Integer.parseInt(spec.substring(dash + 1)));
                }
                if (start >= len || start > end) {
                    h.set("Content-Range", "bytes */" + len);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                h.set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            } catch (NumberFormatException e) {
                start = 0;
                end = len - 1;
            }
        }
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, end - start + 1);
        OutputStream out = ex.getResponseBody();
        out.write(data, start, end - start + 1);
        out.close();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- by hand

    /**
     * java -cp ... lorroza.listenbooks.server.Server [port]; then type on stdin:
     * "orders", "pay ORDER_NO", "sms MOBILE", "reply MOBILE TEXT", "quit".
     */
    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("listenbooks stand-in server at " + s.baseUrl() + " (seed account 13800000000 / 123456)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].equals("quit")) break;
            if (w[0].equals("orders")) for (Store.Order o : s.orders()) System.out.println(o);
            else if (w[0].equals("pay") && w.length > 1) System.out.println(s.markOrderPaid(w[1]) ? "paid" : "no such unpaid order");
            else if (w[0].equals("sms") && w.length > 1) System.out.println(s.lastSmsCode(w[1]));
            else if (w[0].equals("reply") && w.length > 2) System.out.println(s.staffReply(w[1], w[2]) ? "sent" : "no such user");
            else if (!w[0].isEmpty()) System.out.println("commands: orders | pay ORDER_NO | sms MOBILE | reply MOBILE TEXT | quit");
        }
        if (line == null) {
            // stdin closed (e.g. started in the background): keep serving until killed
            try {
                Thread.currentThread().join();
            } catch (InterruptedException ignored) {
                // exit
            }
        }
        s.stop();
    }
}
