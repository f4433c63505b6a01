// Stand-in for the app's server, which can't be had: the in-memory store behind StubServer.
// Users, their lists, tasks, events, calendars, tags, tracks and preferences, with modification
// and deletion times for the "since a time" endpoints and materialized repeating series.
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

final class Store {
    static final int PAGE_SIZE = 20;
    private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern DAY = Pattern.compile("\\d{4}-\\d{2}-\\d{2}.*");
    private static final long DAY_MS = 24L * 3600 * 1000;
    private static final long ID_PREFIX = System.currentTimeMillis() / 1000;
    private static long idSeq;

    /** Per-occurrence fields that a master's update does not copy onto its occurrences. */
    private static final Set<String> TASK_OWN = set("_id", "due", "dued", "repeatingDate",
            "repeatingTask", "completed", "completedDate", "overdue", "overdued");
    private static final Set<String> EVENT_OWN = set("_id", "sdate", "edate", "repeatingEvent");

    static final class Item {
        final String id;
        Map<String, Object> obj;
        long modified;
        long deleted;       // 0 while alive, else the deletion time (ms)
        boolean dropped;    // an occurrence dropped by rescheduling its series: no longer blocks its date

        Item(String id, Map<String, Object> obj) { this.id = id; this.obj = obj; }
    }

    static final class User {
        final String id, email, pass;
        final boolean validated;
        String token;
        int premium;
        Map<String, Object> subscription;
        final Map<String, Object> prefs = new LinkedHashMap<String, Object>();
        private final Map<String, LinkedHashMap<String, Item>> data = new HashMap<String, LinkedHashMap<String, Item>>();

        User(String id, String email, String pass, boolean validated) {
            this.id = id; this.email = email; this.pass = pass; this.validated = validated;
        }

        LinkedHashMap<String, Item> coll(String kind) {
            LinkedHashMap<String, Item> c = data.get(kind);
            if (c == null) data.put(kind, c = new LinkedHashMap<String, Item>());
            return c;
        }

        Item live(String kind, String id) {
            Item it = coll(kind).get(id);
            return it == null || it.deleted != 0 ? null : it;
        }
    }

    final Map<String, User> byEmail = new HashMap<String, User>();
    final Map<String, User> byId = new HashMap<String, User>();

    static String newId() { return String.format("%08x%016x", ID_PREFIX, ++idSeq); }

    private static String newToken() { return UUID.randomUUID().toString().replace("-", ""); }

    private static Set<String> set(String... s) { return new HashSet<String>(java.util.Arrays.asList(s)); }

    // ---- users -------------------------------------------------------------------------------

    /** POST /user/register: status "6" bad mail, "2" exists, "4" exists but not validated, "5" bad password. */
    Map<String, Object> register(String mail, String pass, boolean activate) {
        mail = mail == null ? "" : mail.trim().toLowerCase();
        if (!MAIL.matcher(mail).matches()) return Json.obj("status", "6");
        User old = byEmail.get(mail);
        if (old != null) return Json.obj("status", old.validated ? "2" : "4");
        if (pass == null || pass.length() < 6) return Json.obj("status", "5");
        User u = new User(newId(), mail, pass, activate);
        if (activate) u.token = newToken();
        byEmail.put(mail, u);
        byId.put(u.id, u);
        // What a new account holds: the inbox list, one calendar, an overview track of all lists
        // and that calendar (tracks are made on the server only), default preferences.
        Item inbox = create(u, "list", Json.obj("description", "Inbox", "position", 0L, "isStack", 0L,
                "fixed", 1L, "isOpen", 1L, "icon", "inbox", "deleted", 0L, "stack", "", "user", u.id));
        Item cal = create(u, "calendar", Json.obj("description", "Calendar", "icon", 1L));
        List<Object> none = new ArrayList<Object>();
        create(u, "track", Json.obj("description", "Overview", "position", 0L, "isStack", 0L, "isOpen", 1L,
                "stack", "", "fixed", 0L, "custom", Json.obj("descriptionop", "Next 7 days", "type", 0L,
                "period", 2L, "content", 1L, "elements", Json.obj("lists", java.util.Arrays.asList("all"),
                "tags", none, "calendars", java.util.Arrays.asList(cal.id), "due", none, "starred", none,
                "energy", none, "time", none))));
        u.prefs.putAll(Json.obj("timeformat", 0L, "deflistPref", inbox.id, "defcalPref", cal.id,
                "weekStart", 0L, "defaultAlarm", "", "defaultDuration", 0L));
        return Json.obj("status", "OK", "user_id", u.id, "token", u.token == null ? "" : u.token);
    }

    /** POST /user/login: a wrong mail or password gives a status other than "OK". */
    Map<String, Object> login(String mail, String pass) {
        User u = mail == null ? null : byEmail.get(mail.trim().toLowerCase());
        if (u == null || !u.pass.equals(pass)) return Json.obj("status", "error");
        if (!u.validated) return Json.obj("status", "4");
        if (u.token == null) u.token = newToken();
        Map<String, Object> r = Json.obj("status", "OK", "id", u.id, "token", u.token, "isPremium", (long) u.premium);
        if (u.subscription != null) r.put("subscriptionData", u.subscription);
        return r;
    }

    Map<String, Object> userData(User u) {
        Map<String, Object> r = Json.obj("status", "OK", "mail2task", "task." + u.id + "@mail2task.localhost");
        if (u.subscription != null) r.put("subscriptionData", u.subscription);
        return r;
    }

    /** POST /payment/iacallback_subscribe: body "platform=..&product=..&price=..&payload=..", not URL-encoded. */
    void subscribe(User u, String body) {
        int pl = body.indexOf("platform="), pr = body.indexOf("product="), pc = body.indexOf("&price=");
        int py = body.lastIndexOf("&payload=");
        String platform = pl < 0 ? "android" : body.substring(pl + 9, Math.max(pl + 9, pr - 1));
        String product = pr < 0 || pc < pr ? "" : body.substring(pr + 8, pc);
        String price = pc < 0 || py < pc ? "" : body.substring(pc + 7, py);
        String payload = py < 0 ? "" : body.substring(py + 9);
        Calendar next = today();
        if ("12".equals(product)) next.add(Calendar.YEAR, 1);
        else if ("-1".equals(product)) next.add(Calendar.YEAR, 100);
        else next.add(Calendar.MONTH, 1);
        u.premium = 1;
        u.subscription = Json.obj("payload", payload, "platform", platform, "product", product, "price", price,
                "subscriptionDate", fmt(today()), "nextPaymentDate", fmt(next), "downgraded", 0L);
    }

    Map<String, Object> counterPages(User u) {
        return Json.obj("status", "OK", "event", pages(u, "event"), "alltask", pages(u, "task"),
                "calendar", pages(u, "calendar"), "track", pages(u, "track"), "list", pages(u, "list"));
    }

    private long pages(User u, String kind) {
        return (alive(u, kind).size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    // ---- reading -----------------------------------------------------------------------------

    private List<Item> alive(User u, String kind) {
        List<Item> l = new ArrayList<Item>();
        for (Item it : u.coll(kind).values()) if (it.deleted == 0) l.add(it);
        return l;
    }

    /** A page of all live items, or of those changed (and deleted) at or after sinceSec when it is >= 0. */
    Map<String, Object> page(User u, String kind, int page, long sinceSec) {
        List<Item> items = new ArrayList<Item>();
        List<Object> deleted = new ArrayList<Object>();
        long since = sinceSec * 1000;
        for (Item it : u.coll(kind).values()) {
            if (sinceSec < 0 || it.modified >= since) {
                if (it.deleted == 0) items.add(it);
                else if (sinceSec >= 0 && it.deleted >= since) deleted.add(it.id);
            }
        }
        Map<String, Object> r = paged(items, page);
        if (sinceSec >= 0) r.put("deleted", page == 0 ? deleted : new ArrayList<Object>());
        return r;
    }

    private static Map<String, Object> paged(List<Item> items, int page) {
        List<Object> data = new ArrayList<Object>();
        int from = Math.max(0, page) * PAGE_SIZE;
        for (int k = from; k < Math.min(items.size(), from + PAGE_SIZE); k++) data.add(items.get(k).obj);
        return Json.obj("status", "OK", "data", data, "more", items.size() > from + PAGE_SIZE ? 1L : 0L);
    }

    /** GET /task/<yyyyMMdd>/<yyyyMMdd>: tasks due in the range, repeating series filled in for it first. */
    Map<String, Object> tasksBetween(User u, String fromS, String toS, int page) {
        Calendar from = ymd(fromS), to = ymd(toS);
        if (from == null || to == null) return null;
        if (to.getTimeInMillis() - from.getTimeInMillis() > 400 * DAY_MS) {
            to = (Calendar) from.clone();
            to.add(Calendar.DAY_OF_MONTH, 400);
        }
        for (Item m : alive(u, "task")) if (isMaster("task", m)) ensureTaskSeries(u, m, from, to);
        String a = fmt(from), b = fmt(to);
        List<Item> items = new ArrayList<Item>();
        for (Item it : alive(u, "task")) {
            String due = str(it.obj.get("due"));
            if (isDay(due) && due.substring(0, 10).compareTo(a) >= 0 && due.substring(0, 10).compareTo(b) <= 0) items.add(it);
        }
        return paged(items, page);
    }

    /** GET /repetitivetasks/<id> and /repetitiveevents/<id>: the live occurrences, oldest first. */
    List<Object> occurrences(User u, String kind, String masterId) {
        Item m = u.live(kind, masterId);
        if (m == null) return null;
        if ("task".equals(kind) && isMaster(kind, m)) ensureTaskSeries(u, m, null, null);
        List<Object> l = new ArrayList<Object>();
        for (Item c : children(u, kind, m.id)) if (c.deleted == 0) l.add(c.obj);
        return l;
    }

    // ---- writing -----------------------------------------------------------------------------

    Item create(User u, String kind, Map<String, Object> body) {
        Item it = new Item(newId(), new LinkedHashMap<String, Object>());
        u.coll(kind).put(it.id, it);
        apply(it, body);
        if (isMaster(kind, it)) generate(u, kind, it);
        return it;
    }

    Item update(User u, String kind, String id, Map<String, Object> body) {
        Item it = u.live(kind, id);
        if (it == null) return null;
        boolean was = isMaster(kind, it);
        String before = seriesKey(kind, it);
        apply(it, body);
        boolean is = isMaster(kind, it);
        if (was && (!is || !before.equals(seriesKey(kind, it)))) drop(u, kind, it);
        if (is && was && before.equals(seriesKey(kind, it))) propagate(u, kind, it);
        else if (is) generate(u, kind, it);
        return it;
    }

    boolean delete(User u, String kind, String id) {
        Item it = u.live(kind, id);
        if (it == null) return false;
        tombstone(it);
        if (isMaster(kind, it)) for (Item c : children(u, kind, id)) if (c.deleted == 0) tombstone(c);
        if ("list".equals(kind)) {
            for (Item t : alive(u, "task")) if (id.equals(str(t.obj.get("list")))) tombstone(t);
        }
        return true;
    }

    /** The reply to POST/PUT: the stored object, plus the event series of a repeating master. */
    Map<String, Object> reply(User u, String kind, Item it) {
        Map<String, Object> r = new LinkedHashMap<String, Object>(it.obj);
        r.put("status", "OK");
        if ("event".equals(kind) && isMaster(kind, it)) r.put("serie", occurrences(u, kind, it.id));
        return r;
    }

    private static void apply(Item it, Map<String, Object> body) {
        for (Map.Entry<String, Object> e : body.entrySet()) {
            if (!"_id".equals(e.getKey()) && !"status".equals(e.getKey())) it.obj.put(e.getKey(), e.getValue());
        }
        it.obj.put("_id", Json.obj("$id", it.id));
        touch(it);
    }

    private static void touch(Item it) { it.modified = System.currentTimeMillis(); }

    private static void tombstone(Item it) {
        it.deleted = System.currentTimeMillis();
        it.modified = it.deleted;
    }

    // ---- repeating series ----------------------------------------------------------------------

    private static String refKey(String kind) { return "task".equals(kind) ? "repeatingTask" : "repeatingEvent"; }

    /** A repeating task or event that is not itself an occurrence of another one. */
    static boolean isMaster(String kind, Item it) {
        if (!"task".equals(kind) && !"event".equals(kind)) return false;
        String ref = str(it.obj.get(refKey(kind)));
        return num(it.obj.get("repeating")) != 0 && (ref.isEmpty() || "0".equals(ref));
    }

    private static String seriesKey(String kind, Item it) {
        Map<String, Object> o = it.obj;
        return "task".equals(kind)
                ? o.get("repeating") + "|" + (taskStart(it) == null ? "" : fmt(taskStart(it)))
                : o.get("repeating") + "|" + o.get("repeatingDate") + "|" + o.get("sdate") + "|" + o.get("edate") + "|" + o.get("allday");
    }

    private List<Item> children(User u, String kind, String masterId) {
        List<Item> l = new ArrayList<Item>();
        for (Item it : u.coll(kind).values()) {
            if (!it.dropped && masterId.equals(str(it.obj.get(refKey(kind))))) l.add(it);
        }
        return l;
    }

    private void generate(User u, String kind, Item m) {
        if ("task".equals(kind)) ensureTaskSeries(u, m, null, null);
        else eventSeries(u, m);
    }

    /** Rescheduled or no longer repeating: pending occurrences go, completed ones stay. */
    private void drop(User u, String kind, Item m) {
        for (Item c : children(u, kind, m.id)) {
            if (c.deleted == 0 && "task".equals(kind) && num(c.obj.get("completed")) > 0) continue;
            if (c.deleted == 0) tombstone(c);
            c.dropped = true;
        }
    }

    /** Same schedule: the master's other fields are copied onto its pending occurrences. */
    private void propagate(User u, String kind, Item m) {
        Set<String> own = "task".equals(kind) ? TASK_OWN : EVENT_OWN;
        for (Item c : children(u, kind, m.id)) {
            if (c.deleted != 0 || num(c.obj.get("completed")) > 0) continue;
            for (Map.Entry<String, Object> e : m.obj.entrySet()) {
                if (!own.contains(e.getKey())) c.obj.put(e.getKey(), e.getValue());
            }
            touch(c);
        }
    }

    private Set<String> takenDays(User u, String kind, Item m, String dateKey) {
        Set<String> s = new HashSet<String>();
        for (Item c : children(u, kind, m.id)) s.add(day(str(c.obj.get(dateKey))));
        return s;
    }

    /** A repeating task starts on its repeatingDate, or else on its due date. */
    private static Calendar taskStart(Item m) {
        Calendar start = ymd(str(m.obj.get("repeatingDate")));
        return start != null ? start : ymd(str(m.obj.get("due")));
    }

    /**
     * Task occurrences within [from, to]; by default from a month ago to a month past today or the
     * start. Each is a task of its own (repeatingTask = master id) due on its day.
     */
    private void ensureTaskSeries(User u, Item m, Calendar from, Calendar to) {
        Calendar start = taskStart(m);
        if (start == null) return;
        if (from == null) {
            from = today();
            from.add(Calendar.DAY_OF_MONTH, -31);
            to = (Calendar) (start.after(today()) ? start : today()).clone();
            to.add(Calendar.DAY_OF_MONTH, 31);
        }
        Set<String> taken = takenDays(u, "task", m, "repeatingDate");
        for (Calendar d : dates((int) num(m.obj.get("repeating")), start, from, to)) {
            String ds = fmt(d);
            if (taken.contains(ds)) continue;
            Map<String, Object> o = new LinkedHashMap<String, Object>(m.obj);
            o.putAll(Json.obj("repeatingTask", m.id, "due", ds, "dued", 1L, "repeatingDate", ds,
                    "completed", 0L, "completedDate", "0000-00-00", "overdue", 0L, "overdued", 0L));
            Item c = new Item(newId(), new LinkedHashMap<String, Object>());
            u.coll("task").put(c.id, c);
            apply(c, o);
        }
    }

    /** Event occurrences from the start until repeatingDate (or a year on), keeping time and length. */
    private void eventSeries(User u, Item m) {
        String sdate = str(m.obj.get("sdate")), edate = str(m.obj.get("edate"));
        Calendar start = ymd(sdate);
        if (start == null) return;
        Calendar end = ymd(edate);
        long lengthDays = end == null ? 0 : Math.max(0, Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / (double) DAY_MS));
        Calendar until = ymd(str(m.obj.get("repeatingDate")));
        if (until == null) {
            until = (Calendar) start.clone();
            until.add(Calendar.DAY_OF_MONTH, 365);
        }
        Set<String> taken = takenDays(u, "event", m, "sdate");
        for (Calendar d : dates((int) num(m.obj.get("repeating")), start, start, until)) {
            String ds = fmt(d);
            if (taken.contains(ds)) continue;
            Calendar e = (Calendar) d.clone();
            e.add(Calendar.DAY_OF_MONTH, (int) lengthDays);
            Map<String, Object> o = new LinkedHashMap<String, Object>(m.obj);
            o.put("repeatingEvent", m.id);
            o.put("sdate", ds + sdate.substring(10));
            o.put("edate", end == null ? edate : fmt(e) + edate.substring(10));
            Item c = new Item(newId(), new LinkedHashMap<String, Object>());
            u.coll("event").put(c.id, c);
            apply(c, o);
        }
    }

    /**
     * The days of a series within [from, to] (at most 500). Codes as HTRepeating: 1 every day,
     * 2 every working day, 3 weekly, 4 monthly, 5 yearly, 6 (advanced) and unknown as daily.
     */
    static List<Calendar> dates(int code, Calendar start, Calendar from, Calendar to) {
        List<Calendar> l = new ArrayList<Calendar>();
        if (code == 0) return l;
        int field = code == 4 ? Calendar.MONTH : code == 5 ? Calendar.YEAR : Calendar.DAY_OF_MONTH;
        int step = code == 3 ? 7 : 1;
        int maxDays = code == 4 ? 31 : code == 5 ? 366 : step;
        long gap = (from.getTimeInMillis() - start.getTimeInMillis()) / DAY_MS;
        for (long k = Math.max(0, gap / maxDays - 1); l.size() < 500; k++) {
            Calendar d = (Calendar) start.clone();
            d.add(field, (int) (k * step));
            if (d.after(to)) break;
            int wd = d.get(Calendar.DAY_OF_WEEK);
            if (code == 2 && (wd == Calendar.SATURDAY || wd == Calendar.SUNDAY)) continue;
            if (!d.before(from)) l.add(d);
        }
        return l;
    }

    // ---- small helpers ---------------------------------------------------------------------------

    static String str(Object o) { return o == null ? "" : o.toString(); }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Boolean) return ((Boolean) o) ? 1 : 0;
        try { return Long.parseLong(str(o).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static boolean isDay(String s) { return DAY.matcher(s).matches() && !s.startsWith("0000"); }

    private static String day(String s) { return s.length() >= 10 ? s.substring(0, 10) : s; }

    static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** "yyyy-MM-dd..." or "yyyyMMdd" to a midnight Calendar; null for "0000-00-00" and the like. */
    static Calendar ymd(String s) {
        String d = s.matches("\\d{8}") ? s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6) : s;
        if (!isDay(d)) return null;
        Calendar c = today();
        c.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(5, 7)) - 1, Integer.parseInt(d.substring(8, 10)));
        return c;
    }

    static String fmt(Calendar c) {
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }
}
