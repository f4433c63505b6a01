// Stand-in for the app's server, which can't be had: a small in-memory replacement on
// 127.0.0.1:PORT (JDK com.sun.net.httpserver only) for the endpoints the app's api/** client calls.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServer {
    public static final int PORT = 8765;

    private static HttpServer server;
    private static Store store = new Store();

    private StubServer() {}

    /**
     * Starts the server once per JVM; its threads are daemons. While another run on this machine
     * holds the port, it waits for it (up to ten minutes).
     */
    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer bound = null;
            for (long end = System.currentTimeMillis() + 600000; bound == null; Thread.sleep(500)) {
                try {
                    bound = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
                } catch (java.net.BindException busy) {
                    if (System.currentTimeMillis() > end) throw busy;
                }
            }
            final HttpServer s = bound;
            s.createContext("/", new HttpHandler() {
                @Override public void handle(HttpExchange ex) throws IOException { serve(ex); }
            });
            s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            }));
            // The dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(new Runnable() {
                @Override public void run() { s.start(); }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on 127.0.0.1:" + PORT, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Forgets all users and data. */
    public static synchronized void reset() {
        store = new Store();
    }

    /** For tests: the current token of a registered user, null if none. */
    public static synchronized String tokenOf(String email) {
        Store.User u = email == null ? null : store.byEmail.get(email.trim().toLowerCase());
        return u == null ? null : u.token;
    }

    /** For tests: calls with the user's current token answer {"status":"expired"} until the next login. */
    public static synchronized void expireToken(String email) {
        Store.User u = email == null ? null : store.byEmail.get(email.trim().toLowerCase());
        if (u != null) u.token = null;
    }

    // ---- HTTP plumbing -----------------------------------------------------------------------

    private static final class Reply {
        final int code;
        final Object body;
        Reply(int code, Object body) { this.code = code; this.body = body; }
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = read(ex.getRequestBody());
            String raw = ex.getRequestURI().getRawQuery();
            synchronized (StubServer.class) {
                r = route(ex.getRequestMethod().toUpperCase(), segments(ex.getRequestURI().getRawPath()),
                        params(raw == null ? "" : raw), body);
            }
        } catch (IllegalArgumentException e) {
            r = new Reply(400, Json.obj("status", "error", "message", String.valueOf(e.getMessage())));
        } catch (RuntimeException e) {
            r = new Reply(500, Json.obj("status", "error", "message", String.valueOf(e)));
        }
        byte[] out = Json.write(r.body).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(r.code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), "UTF-8");
    }

    private static List<String> segments(String rawPath) throws UnsupportedEncodingException {
        List<String> l = new ArrayList<String>();
        for (String s : rawPath.split("/")) if (!s.isEmpty()) l.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
        return l;
    }

    /** Urlencoded pairs; a repeated name keeps its first value (the client may send id/token twice). */
    private static Map<String, String> params(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!m.containsKey(k)) m.put(k, v);
        }
        return m;
    }

    private static Reply ok(Object body) { return new Reply(200, body); }

    private static Reply notFound() { return new Reply(404, Json.obj("status", "notfound")); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonBody(String body) {
        Object o = Json.parse(body);
        if (!(o instanceof Map)) throw new IllegalArgumentException("JSON object expected");
        return (Map<String, Object>) o;
    }

    // ---- routing -----------------------------------------------------------------------------

    private static Reply route(String method, List<String> seg, Map<String, String> q, String body)
            throws UnsupportedEncodingException {
        if (seg.isEmpty()) return notFound();
        String head = seg.get(0);
        int n = seg.size();
        if ("POST".equals(method) && n == 2 && "user".equals(head) && !"logout".equals(seg.get(1))) {
            Map<String, String> form = params(body);
            if ("register".equals(seg.get(1))) {
                return ok(store.register(form.get("mail"), form.get("pass"), "true".equals(form.get("activateuser"))));
            }
            if ("login".equals(seg.get(1))) return ok(store.login(form.get("user"), form.get("pass")));
            return notFound();
        }

        Store.User u = store.byId.get(q.get("id"));
        if (u == null || u.token == null || !u.token.equals(q.get("token"))) return ok(Json.obj("status", "expired"));
        int page = 0;
        try { if (q.containsKey("page")) page = Integer.parseInt(q.get("page")); } catch (NumberFormatException e) { /* page 0 */ }
        String arg = n > 1 ? seg.get(1) : null;
        boolean get = "GET".equals(method);

        if (n == 2 && "user".equals(head) && "logout".equals(arg) && "POST".equals(method)) {
            u.token = null;
            return ok(Json.obj("status", "OK"));
        }
        if (get && n == 1 && "userdata".equals(head)) return ok(store.userData(u));
        if (get && n == 1 && "preferences".equals(head)) {
            Map<String, Object> r = new LinkedHashMap<String, Object>(u.prefs);
            r.put("status", "OK");
            return ok(r);
        }
        if (get && n == 2 && "counter".equals(head) && "pages".equals(arg)) return ok(store.counterPages(u));
        if ("POST".equals(method) && n == 2 && "payment".equals(head) && "iacallback_subscribe".equals(arg)) {
            store.subscribe(u, body);
            return ok(Json.obj("status", "OK"));
        }
        if (get && n == 1 && ("tag".equals(head) || "list".equals(head) || "calendar".equals(head)
                || "event".equals(head) || "track".equals(head) || "alltasks".equals(head))) {
            return ok(store.page(u, "alltasks".equals(head) ? "task" : head, page, -1));
        }
        if (get && n == 2 && head.startsWith("last")) {
            String kind = "lastlists".equals(head) ? "list" : "lasttasks".equals(head) ? "task"
                    : "lastcalendars".equals(head) ? "calendar" : "lastevents".equals(head) ? "event" : null;
            long since;
            try { since = Long.parseLong(arg); } catch (NumberFormatException e) { since = -2; }
            if (kind == null || since < 0) return notFound();
            return ok(store.page(u, kind, page, since));
        }
        if (get && n == 3 && "task".equals(head)) {
            Map<String, Object> r = store.tasksBetween(u, arg, seg.get(2), page);
            return r == null ? notFound() : ok(r);
        }
        if (get && n == 2 && ("repetitivetasks".equals(head) || "repetitiveevents".equals(head))) {
            List<Object> l = store.occurrences(u, "repetitivetasks".equals(head) ? "task" : "event", arg);
            return l == null ? notFound() : ok(l);
        }
        if ("tag".equals(head) || "list".equals(head) || "task".equals(head) || "event".equals(head)) {
            if ("POST".equals(method) && n == 1) return ok(store.reply(u, head, store.create(u, head, jsonBody(body))));
            if ("PUT".equals(method) && n == 2) {
                Store.Item it = store.update(u, head, arg, jsonBody(body));
                return it == null ? notFound() : ok(store.reply(u, head, it));
            }
            if ("DELETE".equals(method) && n == 2) {
                return store.delete(u, head, arg) ? ok(Json.obj("status", "OK")) : notFound();
            }
        }
        return notFound();
    }
}
