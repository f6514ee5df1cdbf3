/*
 * Keeps a whole listening-app backend in memory, built once from a JSON seed that load() finds,
 * parses with Gson and hands to the constructor. The constructor derives the missing seed values:
 * timestamps from the seed's minutes_ago and updated_days_ago fields, chapter ids as
 * bookId*100+index, per-chapter play counts and the root of each reply thread. api() is the only
 * entry for requests. It rejects actions in NEED_USER with code 312 or 11002 when no user is
 * attached, then switches on the action name to one handler. Each handler reads Req parameters,
 * changes the shared maps and lists (users, tokens, comments, orders, messages and so on) and
 * returns an ordered map whose code is 200 or 400. Nothing here synchronizes, so callers must
 * serialize calls, as the class comment says.
 */
package lorroza.listenbooks.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory state of the backend stand-in, seeded from stubs/server/seed.json, and the JSON API.
 * Every reply is built from this state and the request; callers hold the lock (synchronized).
 */
public class Store {

    // ---------------------------------------------------------------- model (seed fields keep the JSON names)

    static class Fav { int id; long time, seq, top; }

    static class Hist { int bookId, position, total; long chapterId, time, seq; }

    static class Points { long time; int delta; String reason; }

    static class User {
        int id;
        String mobile, password, username, avatar, birthday, province, city, qq, wechat, invite_code;
        String wx_openid, qq_openid;
        int gender, invited_by, money, integral;
        long vip_end;
        List<Integer> myTags, otherTags;
        Map<Integer, Fav> collects = new HashMap<>();
        Map<Integer, Fav> radioCollects = new HashMap<>();
        Map<Integer, Hist> history = new HashMap<>();
        Map<Integer, Fav> radioHistory = new HashMap<>();
        Map<Long, Integer> positions = new HashMap<>();
        Set<Long> paid = new HashSet<>();
        List<String> searches = new ArrayList<>();
        Set<String> signDays = new HashSet<>();
        Map<String, Integer> listenSeconds = new HashMap<>();
        Set<String> claimedRungs = new HashSet<>();
        Map<String, Integer> tasks = new HashMap<>();
        List<Points> ledger = new ArrayList<>();
    }

    static class Tag { int id; String title; }

    static class Chapter {
        String title;
        int duration, price;
        long id;
        int bookId, sort, playNum;
        long editTime;
        String key;
    }

    static class Book {
        int id, is_vip, is_finish, play_num, sales, score, updated_days_ago;
        String title, author, announcer, intro, brief;
        List<Integer> tags = new ArrayList<>();
        List<Chapter> chapters = new ArrayList<>();
        long updated;
    }

    static class Area { int id, tag; String title, sort; List<Integer> book_ids; }

    static class RadioType { int id; String type, title; }

    static class Station {
        int id, type_id;
        String name;
        List<Map<String, String>> menus = new ArrayList<>();
    }

    static class Mission { int id, type, integral; String name; }

    static class Reward { int minute, integral; }

    static class Exchange { int id, integral, time; String time_unit, title; }

    static class Product { String product, kind, tip; int amount, coins, bonus, months, original, show, activate; }

    static class Comment {
        int id, book_id, user_id, reply_to, minutes_ago;
        String text;
        int root;
        long time;
        Set<Integer> likers = new LinkedHashSet<>();
    }

    static class Feed { int type, book_id, user_id, minutes_ago; String text, url; long time; }

    static class Opinion { int user_id, staff, is_image, minutes_ago; String text; long time; }

    static class Message {
        int id, toUser, type, fromUser, commentId, bookId;
        String text, target;
        long time;
        boolean read;
    }

    static class Purchase {
        int userId, bookId, price;
        List<Long> chapters = new ArrayList<>();
        long time;
    }

    static class Upload { String name, type; byte[] data; }

    /** A pay order made by payv2_appwechat / payv2_appalipay; only {@link Server#markOrderPaid} pays it. */
    public static class Order {
        public String orderNo, product, kind, channel;
        public int userId, amount;
        public boolean paid;
        public long created;

        @Override
        public String toString() {
            return orderNo + " user=" + userId + " " + kind + ":" + product + " amount=" + amount + " " + channel
                    + (paid ? " paid" : " unpaid");
        }
    }

    static class Seed {
        List<User> users = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        List<Integer> home_tags = new ArrayList<>();
        List<Book> books = new ArrayList<>();
        List<Area> areas = new ArrayList<>();
        List<RadioType> radio_types = new ArrayList<>();
        List<Station> stations = new ArrayList<>();
        List<Map<String, String>> hot_words = new ArrayList<>();
        List<Mission> missions = new ArrayList<>();
        List<Integer> signin_rewards = new ArrayList<>();
        List<Reward> listen_rewards = new ArrayList<>();
        List<Exchange> exchange_vip = new ArrayList<>();
        int points_per_vip_year = 3650, invite_reward = 100;
        List<Product> products = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Feed> feed = new ArrayList<>();
        List<Opinion> feedback = new ArrayList<>();
        List<String> drift_bottles = new ArrayList<>();
        JsonObject server_check = new JsonObject();
        JsonObject version = new JsonObject();
        String wechat_appid = "", alipay_appid = "";
    }

    /** One request as the store sees it. */
    static class Req {
        String action, base, token;
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        User user;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            return toInt(p.get(k), def);
        }
    }

    // ---------------------------------------------------------------- state

    static final int PAGE = 10;
    static final long DAY = 86400;

    final Seed seed;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<Integer, Tag> tags = new LinkedHashMap<>();
    final Map<Integer, Book> books = new LinkedHashMap<>();
    final Map<Long, Chapter> chapters = new HashMap<>();
    final Map<Integer, Station> stations = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Feed> feed = new ArrayList<>();
    final List<Opinion> opinions = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Purchase> purchases = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, Integer> pageKeys = new HashMap<>();
    final Random random = new Random();
    long seq;
    int nextUser, nextComment, nextMessage, nextUpload;

    Store(Seed seed) {
        this.seed = seed;
        long now = now();
        for (Tag t : seed.tags) tags.put(t.id, t);
        for (Book b : seed.books) {
            b.updated = now - b.updated_days_ago * DAY - 3600;
            int n = b.chapters.size();
            for (int k = 0; k < n; k++) {
                Chapter c = b.chapters.get(k);
                c.id = b.id * 100L + k + 1;
                c.bookId = b.id;
                c.sort = k + 1;
                c.playNum = b.play_num / (k + 2);
                c.editTime = b.updated - (n - 1 - k) * DAY;
                c.key = b.is_vip == 1 ? Media.md5("content-key-" + c.id).substring(0, 16) : "";
                chapters.put(c.id, c);
            }
            books.put(b.id, b);
        }
        for (Station s : seed.stations) stations.put(s.id, s);
        for (User u : seed.users) {
            users.put(u.id, u);
            nextUser = Math.max(nextUser, u.id);
        }
        for (Comment c : seed.comments) {
            c.time = now - c.minutes_ago * 60L;
            Comment target = comment(c.reply_to);
            c.root = target == null ? 0 : (target.root != 0 ? target.root : target.id);
            comments.add(c);
            nextComment = Math.max(nextComment, c.id);
        }
        for (Feed f : seed.feed) {
            f.time = now - f.minutes_ago * 60L;
            feed.add(f);
        }
        for (Opinion o : seed.feedback) {
            o.time = now - o.minutes_ago * 60L;
            opinions.add(o);
        }
    }

    /**
     * Reads the seed: -Dlistenbooks.seed=FILE, else stubs/server/seed.json below the working folder or above the
     * class folder, else seed.json on the classpath.
     */
    static Store load() {
        try {
            String prop = System.getProperty("listenbooks.seed");
            File f = prop != null ? new File(prop) : new File("stubs/server/seed.json");
            if (prop == null && !f.isFile()) {
                // not started from the project root: look upwards from where the classes are
                File dir = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                while (dir != null && !new File(dir, "stubs/server/seed.json").isFile()) dir = dir.getParentFile();
                if (dir != null) f = new File(dir, "stubs/server/seed.json");
            }
            Reader in;
            if (f.isFile()) {
                in = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8);
            } else {
                InputStream s = Store.class.getResourceAsStream("/seed.json");
                if (s == null) throw new IllegalStateException("seed.json not found (set -Dlistenbooks.seed)");
                in = new InputStreamReader(s, StandardCharsets.UTF_8);
            }
            try {
                return new Store(new Gson().fromJson(in, Seed.class));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed: " + e, e);
        }
    }

    // ---------------------------------------------------------------- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static int toInt(String v, int def) {
        if (v == null) return def;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = m("code", 200, "message", "success");
        map.putAll(m(kv));
        return map;
    }

    static Map<String, Object> fail(String msg) {
        return m("code", 400, "message", msg);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (Math.max(page, 1) - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String s : csv.split(",")) {
            int v = toInt(s, 0);
            if (v != 0) out.add(v);
        }
        return out;
    }

    long next() {
        return ++seq;
    }

    Comment comment(int id) {
        for (Comment c : comments) if (c.id == id) return c;
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    User userFor(String token) {
        Integer id = token == null || token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String abs(String base, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    String avatar(String base, User u) {
        if (u == null) return base + "img/avatar/0.png";
        return u.avatar != null ? abs(base, u.avatar) : base + "img/avatar/" + u.id + ".png";
    }

    String name(User u) {
        return u == null ? "已注销用户" : u.username;
    }

    static String cover(String base, int bookId) {
        return base + "img/cover/" + bookId + ".png";
    }

    static String audioUrl(String base, Chapter c) {
        return base + "audio/" + c.id + ".wav";
    }

    long vipEnd(User u) {
        return u.vip_end > now() ? u.vip_end : 0;
    }

    void extendVip(User u, long seconds) {
        u.vip_end = Math.max(now(), u.vip_end) + seconds;
    }

    void points(User u, int delta, String reason) {
        u.integral += delta;
        Points p = new Points();
        p.time = now();
        p.delta = delta;
        p.reason = reason;
        u.ledger.add(p);
    }

    void event(int type, User u, int bookId, String text) {
        Feed f = new Feed();
        f.type = type;
        f.user_id = u == null ? 0 : u.id;
        f.book_id = bookId;
        f.text = text;
        f.time = now();
        feed.add(f);
    }

    void message(int to, int type, User from, Comment c, String target) {
        if (from != null && from.id == to) return;
        Message msg = new Message();
        msg.id = ++nextMessage;
        msg.toUser = to;
        msg.type = type;
        msg.fromUser = from == null ? 0 : from.id;
        msg.commentId = c.id;
        msg.bookId = c.book_id;
        msg.text = type == 1 ? c.text : "赞了你的评论";
        msg.target = target;
        msg.time = now();
        messages.add(msg);
    }

    /** Marks a mission of the given type as done today (status 2), unless already done or claimed. */
    void taskDone(User u, int type) {
        for (Mission ms : seed.missions) {
            if (ms.type != type) continue;
            String key = taskKey(ms);
            if (!u.tasks.containsKey(key)) u.tasks.put(key, 2);
        }
    }

    String taskKey(Mission ms) {
        return (ms.type == 5 ? "once" : today()) + ":" + ms.id;
    }

    int taskStatus(User u, Mission ms) {
        Integer st = u == null ? null : u.tasks.get(taskKey(ms));
        return st == null ? 1 : st;
    }

    String makeSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile, new String[]{code, String.valueOf(now() + 600)});
        lastSms.put(mobile, code);
        // SMS codes are only stored and written to standard output, and no text message is sent. A
        // client or tester has to read the code from the server console, or from lastSms, to
        // finish login_mobile, login_register, login_forgotpassword, user_mobile or a phone change
        // in voiceduser_edit. Each code is six digits and stays valid for 600 seconds from now().
        System.out.println("[listenbooks-server] SMS code for " + mobile + ": " + code);
        return code;
    }

    boolean checkSms(String mobile, String code) {
        String[] s = sms.get(mobile);
        if (s == null || code.isEmpty() || !s[0].equals(code) || Long.parseLong(s[1]) < now()) return false;
        sms.remove(mobile);
        return true;
    }

    String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    User newUser(String mobile) {
        User u = new User();
        u.id = ++nextUser;
        u.mobile = mobile;
        u.username = "听友" + (mobile != null && mobile.length() >= 4 ? mobile.substring(mobile.length() - 4) : u.id);
        String code = "QT" + Integer.toString(1000 + u.id * 37, 36).toUpperCase();
        for (User x : users.values()) if (code.equalsIgnoreCase(x.invite_code)) code = code + u.id;
        u.invite_code = code;
        users.put(u.id, u);
        return u;
    }

    static boolean isMobile(String s) {
        return s.matches("1\\d{10}");
    }

    // ---------------------------------------------------------------- views

    List<Book> sorted(Comparator<Book> order) {
        List<Book> list = new ArrayList<>(books.values());
        list.sort(order);
        return list;
    }

    static final Comparator<Book> BY_PLAY = (a, b) -> Integer.compare(b.play_num, a.play_num);
    static final Comparator<Book> BY_SCORE = (a, b) -> Integer.compare(b.score, a.score);
    static final Comparator<Book> BY_NEWEST = (a, b) -> Long.compare(b.updated, a.updated);

    int sales(Book b) {
        int n = b.sales;
        for (Purchase p : purchases) if (p.bookId == b.id) n++;
        return n;
    }

    List<Book> withTag(int tagId) {
        List<Book> out = new ArrayList<>();
        for (Book b : sorted(BY_PLAY)) if (b.tags.contains(tagId)) out.add(b);
        return out;
    }

    List<Book> areaBooks(Area a) {
        if (a.book_ids != null) {
            List<Book> out = new ArrayList<>();
            for (Integer id : a.book_ids) if (books.containsKey(id)) out.add(books.get(id));
            return out;
        }
        if (a.tag != 0) return withTag(a.tag);
        if ("score".equals(a.sort)) return sorted(BY_SCORE);
        if ("newest".equals(a.sort)) return sorted(BY_NEWEST);
        return sorted(BY_PLAY);
    }

    List<Map<String, Object>> tagNames(Book b) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Integer t : b.tags) if (tags.containsKey(t)) out.add(m("id", t, "tag_name", tags.get(t).title));
        return out;
    }

    Map<String, Object> listBean(String base, Book b) {
        return m("id", b.id, "img", cover(base, b.id), "title", b.title, "intro", b.intro, "brief", b.brief,
                "play_num", b.play_num, "chapter_num", b.chapters.size(), "tags", tagNames(b), "type", 1, "url", "",
                "original_name", b.author, "announcer", b.announcer, "is_vip", b.is_vip, "is_finish", b.is_finish);
    }

    List<Map<String, Object>> listBeans(String base, List<Book> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Book b : list) out.add(listBean(base, b));
        return out;
    }

    String playableUrl(String base, User u, Chapter c) {
        boolean open = c.price == 0 || (u != null && (u.paid.contains(c.id) || vipEnd(u) > 0));
        return open ? audioUrl(base, c) : "";
    }

    Map<String, Object> chapterView(String base, User u, Chapter c) {
        String url = audioUrl(base, c);
        if (!c.key.isEmpty()) url = Media.encrypt(url, c.key);
        Integer pos = u == null ? null : u.positions.get(c.id);
        return m("id", c.id, "chapter_id", c.id, "book_id", c.bookId, "title", c.title, "duration", c.duration,
                "read_duration", pos == null ? 0 : pos, "play_num", c.playNum, "edit_time", c.editTime, "sort", c.sort,
                "is_vip", c.price > 0 ? 1 : 0, "is_pay", u != null && u.paid.contains(c.id) ? 1 : 0, "price", c.price,
                "file_size", (Media.wavSize(c.duration) + 1023) / 1024, "url", url, "content_key", c.key);
    }

    Map<String, Object> commentView(String base, User viewer, Comment c) {
        User author = users.get(c.user_id);
        Comment target = comment(c.reply_to);
        int replies = 0;
        for (Comment r : comments) if (r.root == c.id) replies++;
        return m("id", c.id, "book_id", c.book_id, "user_id", c.user_id, "user_name", name(author),
                "user_avatar", avatar(base, author), "cnt", c.text, "add_time", c.time, "support_num", c.likers.size(),
                "comment_num", replies, "is_support", viewer != null && c.likers.contains(viewer.id) ? 1 : 0,
                "reply_id", c.root == 0 ? 0 : c.reply_to,
                "reply_username", target == null ? "" : name(users.get(target.user_id)),
                "reply_content", target == null ? "" : target.text);
    }

    Map<String, Object> currentMenu(Station s) {
        String hm = LocalTime.now().toString().substring(0, 5);
        for (Map<String, String> menu : s.menus) {
            if (hm.compareTo(menu.get("start_time")) >= 0 && hm.compareTo(menu.get("end_time")) < 0) return new LinkedHashMap<String, Object>(menu);
        }
        return s.menus.isEmpty() ? m("title", s.name, "menu_desc", "", "start_time", "00:00", "end_time", "24:00", "broadcasters", "")
                : new LinkedHashMap<String, Object>(s.menus.get(0));
    }

    RadioType radioType(int id) {
        for (RadioType t : seed.radio_types) if (t.id == id) return t;
        return null;
    }

    String typeName(Station s) {
        RadioType t = radioType(s.type_id);
        return t == null ? "type" : t.type;
    }

    Map<String, Object> radioView(String base, Station s) {
        List<Station> same = stationsOfType(s.type_id);
        int at = same.indexOf(s);
        return m("id", s.id, "type_id", s.type_id, "type", typeName(s), "name", s.name, "image", base + "img/station/" + s.id + ".png",
                "url", base + "radio/" + s.id + ".wav", "sort", at + 1, "first_sort", 1, "is_audio", 1, "is_first_page", at == 0 ? 1 : 0,
                "next_id", at + 1 < same.size() ? same.get(at + 1).id : 0, "pre_id", at > 0 ? same.get(at - 1).id : 0,
                "current_menu", currentMenu(s));
    }

    List<Station> stationsOfType(int typeId) {
        List<Station> out = new ArrayList<>();
        for (Station s : stations.values()) if (s.type_id == typeId) out.add(s);
        return out;
    }

    List<Fav> ordered(Map<Integer, Fav> favs) {
        List<Fav> list = new ArrayList<>(favs.values());
        list.sort((a, b) -> a.top != b.top ? Long.compare(b.top, a.top) : Long.compare(b.seq, a.seq));
        return list;
    }

    Fav fav(int id) {
        Fav f = new Fav();
        f.id = id;
        f.time = now();
        f.seq = next();
        return f;
    }

    static String ago(long time) {
        long d = (now() - time) / DAY;
        if (d <= 0) return "今天更新";
        if (d < 30) return d + "天前更新";
        return LocalDate.ofEpochDay(time / DAY).toString() + "更新";
    }

    Map<String, Object> userInfo(String base, User u) {
        List<Hist> hist = histories(u);
        Object newest = null;
        List<Map<String, Object>> read = new ArrayList<>();
        for (Hist h : hist) {
            Book b = books.get(h.bookId);
            Chapter c = chapters.get(h.chapterId);
            if (newest == null) newest = m("book_id", b.id, "book_name", b.title, "total_listen_time", h.total);
            if (read.size() < 3) read.add(m("book_name", b.title, "chapter_title", c == null ? "" : c.title));
        }
        Set<Integer> payBooks = new HashSet<>();
        boolean anyPaid = false;
        for (Purchase p : purchases) if (p.userId == u.id) payBooks.add(p.bookId);
        for (Order o : orders) if (o.userId == u.id && o.paid) anyPaid = true;
        int unread = 0;
        for (Message msg : messages) if (msg.toUser == u.id && !msg.read) unread++;
        return m("user_id", u.id, "username", u.username, "user_avatar", avatar(base, u), "user_money", u.money,
                "user_integral", u.integral, "vip_end_time", vipEnd(u), "is_signin", u.signDays.contains(today()) ? 1 : 0,
                "open_charge_page", 0, "total_pay_book_num", payBooks.size(), "birthday", u.birthday == null ? "" : u.birthday,
                "gender", u.gender, "province_id", u.province == null ? "" : u.province, "city_id", u.city == null ? "" : u.city,
                "phone", u.mobile == null ? "" : u.mobile, "invite_code", u.invite_code, "qq", u.qq == null ? "" : u.qq,
                "wechat", u.wechat == null ? "" : u.wechat, "half_pay_status", anyPaid ? 0 : 1, "newest_listen_book", newest,
                "read_history", read, "user_mobile_is_bind", u.mobile == null || u.mobile.isEmpty() ? 0 : 1,
                "signin_days", streak(u), "is_charge_welfare", 0, "unread_msg_num", unread,
                "birth_tag", "", "interest_tag", "", "gender_tag", u.gender);
    }

    List<Hist> histories(User u) {
        List<Hist> list = new ArrayList<>(u.history.values());
        list.sort((a, b) -> Long.compare(b.seq, a.seq));
        return list;
    }

    int streak(User u) {
        LocalDate d = LocalDate.now();
        if (!u.signDays.contains(d.toString())) d = d.minusDays(1);
        int n = 0;
        while (u.signDays.contains(d.toString())) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    int listenClaimable(User u) {
        int sec = u == null || !u.listenSeconds.containsKey(today()) ? 0 : u.listenSeconds.get(today());
        int sum = 0;
        for (Reward r : seed.listen_rewards) {
            if (sec >= r.minute * 60 && !u.claimedRungs.contains(today() + ":" + r.minute)) sum += r.integral;
        }
        return sum;
    }

    Product product(String id) {
        for (Product p : seed.products) if (p.product.equals(id)) return p;
        return null;
    }

    // ---------------------------------------------------------------- API

    static final Set<String> NEED_USER = new HashSet<>(Arrays.asList(
            "voiceduser_editTag", "voicedcomment_add", "voicedcomment_support", "voicedcomment_cancelSupport",
            "voicedbook_subscribe", "voiced_addSearchHistory", "voiced_delSearchHistory", "voiced_addCollect",
            "voiced_delCollect", "voiced_getCollect", "voiced_setTopCollect", "voiced_addHistory", "voiced_getHistory",
            "voiced_delHistory", "voicedradio_addCollect", "voicedradio_delCollect", "voicedradio_getCollectList",
            "voicedradio_setTopCollect", "voicedradio_addHistory", "voicedradio_getHistoryList", "voicedradio_delHistory",
            "voiceduser_index", "user_info", "voiceduser_edit", "user_mobile", "user_avatar", "voiceduser_payList",
            "voiceduser_pay", "payv2_appwechat", "payv2_appalipay", "pay_orderquery", "voiceduser_points",
            "voicedintegral_getListenIntegral", "voicedintegral_getTaskIntegral", "voicedintegral_exchangeVip",
            "voiceduser_signIn", "voiceduser_completeCommentTask", "voiceduser_inviteQRcode", "voiceduser_inviteList",
            "voicedmsg_getList", "voicedmsg_readAll", "voicedmsg_detail", "voiceduser_addopinion"));

    /** Answers one API action; null when the action is unknown. */
    Map<String, Object> api(Req r) {
        String a = r.action;
        if (r.user == null && (NEED_USER.contains(a) || a.equals("voiceduser_opinion"))) {
            // no token: 312; a token the server no longer knows (logged out, expired): 11002
            if (r.token != null && !r.token.isEmpty()) return m("code", 11002, "message", "登录已过期，请重新登录");
            return m("code", 312, "message", "请先登录");
        }
        switch (a) {
            case "voiced_index": return index(r);
            case "voiced_recommend": return recommend(r);
            case "voicedareaitem_getList": return areaList(r);
            case "voiced_subscribeDynamic": return dynamic(r);
            case "voiced_lists": return lists(r);
            case "voiced_rank": return rank(r);
            case "voiceduser_editTag": return editTag(r);
            case "voiced_content": return content(r);
            case "voicedcomment_getList": return commentList(r);
            case "voicedcomment_detail": return commentDetail(r);
            case "voicedcomment_add": return commentAdd(r);
            case "voicedcomment_support": return support(r, true);
            case "voicedcomment_cancelSupport": return support(r, false);
            case "voicedbook_subscribe": return subscribe(r);
            case "voiced_search": return search(r);
            case "voiced_getHotWords": return hotWords(r);
            case "voiced_addSearchHistory": return addSearchHistory(r);
            case "voiced_delSearchHistory": r.user.searches.clear(); return ok();
            case "voiced_addCollect": return addCollect(r);
            case "voiced_delCollect": for (Integer id : ids(r.s("book_ids"))) r.user.collects.remove(id); return ok();
            case "voiced_getCollect": return getCollect(r);
            case "voiced_setTopCollect": return setTop(r.user.collects, r.i("book_id", 0));
            case "voiced_addHistory": return addHistory(r);
            case "voiced_getHistory": return getHistory(r);
            case "voiced_delHistory": for (Integer id : ids(r.s("book_ids"))) r.user.history.remove(id); return ok();
            case "voicedradio_addCollect": return addRadio(r.user.radioCollects, r.i("radio_id", 0));
            case "voicedradio_delCollect": for (Integer id : ids(r.s("radio_ids"))) r.user.radioCollects.remove(id); return ok();
            case "voicedradio_getCollectList": return ok("lists", radioList(r.base, r.user.radioCollects));
            case "voicedradio_setTopCollect": return setTop(r.user.radioCollects, r.i("radio_id", 0));
            case "voicedradio_checkChannelCollect":
                return ok("is_collect", r.user != null && r.user.radioCollects.containsKey(r.i("channelId", 0)));
            case "voicedradio_addHistory": return addRadioHistory(r);
            case "voicedradio_getHistoryList": return ok("lists", radioList(r.base, r.user.radioHistory));
            case "voicedradio_delHistory": for (Integer id : ids(r.s("radio_ids"))) r.user.radioHistory.remove(id); return ok();
            case "voiced_radioListv1": return radioStations(r);
            case "voiceduser_index": case "user_info": return ok("data", userInfo(r.base, r.user));
            case "voiceduser_edit": return edit(r);
            case "user_mobile": return bindMobile(r);
            case "user_avatar": return avatarUpload(r);
            case "voiceduser_payList": return payList(r);
            case "login_wechat": case "login_qq": case "login_account": case "login_mobile":
            case "login_register": case "login_forgotpassword": case "login_logout":
                return loginApi(r);
            case "pay_product": return products();
            case "voiceduser_pay": return firstPay(r);
            case "payv2_appwechat": case "payv2_appalipay": return createOrder(r);
            case "pay_orderquery": return orderQuery(r);
            case "voiceduser_points": return pointsVip(r);
            case "voicedintegral_index": return missions(r);
            case "voicedintegral_getListenIntegral": return claimListen(r);
            case "voicedintegral_getTaskIntegral": return claimTask(r);
            case "voicedintegral_exchangeVip": return exchangeVip(r);
            case "voiceduser_signIn": return signIn(r);
            case "voiceduser_completeCommentTask": return reviewTask(r);
            case "voiceduser_inviteQRcode": return inviteQr(r);
            case "voiceduser_inviteList": return inviteList(r);
            case "voicedmsg_getList": return messageList(r);
            case "voicedmsg_readAll":
                for (Message msg : messages) if (msg.toUser == r.user.id) msg.read = true;
                return ok();
            case "voicedmsg_detail": return messageDetail(r);
            case "voiceduser_opinion": return opinionList(r);
            case "voiceduser_addopinion": return addOpinion(r);
            case "voiceddriftbottl_getRandomContent":
                return ok("content", seed.drift_bottles.isEmpty() ? "" : seed.drift_bottles.get(random.nextInt(seed.drift_bottles.size())));
            case "server_version": return version(r);
            case "server_check": return serverCheck(r);
            case "server_appextinfo": return ok();
            case "track_error":
                System.out.println("[listenbooks-server] track_error " + r.p);
                return ok();
            case "push_token": return ok();
            case "uploadfile_create": case "upload_upfile": case "upload": case "upload_icon": return upload(r);
            default: return null;
        }
    }

    // A. home / lists

    Map<String, Object> index(Req r) {
        List<Map<String, Object>> areas = new ArrayList<>();
        for (Area area : seed.areas) {
            areas.add(m("id", area.id, "title", area.title, "book_list", listBeans(r.base, page(areaBooks(area), 1, 6))));
        }
        List<Integer> mine = r.user != null && r.user.myTags != null ? r.user.myTags : seed.home_tags;
        List<Map<String, Object>> tagList = new ArrayList<>(), other = new ArrayList<>();
        for (Integer id : mine) if (tags.containsKey(id)) tagList.add(m("id", id, "title", tags.get(id).title));
        List<Integer> rest = new ArrayList<>();
        if (r.user != null && r.user.otherTags != null) rest.addAll(r.user.otherTags);
        for (Integer id : tags.keySet()) if (!rest.contains(id)) rest.add(id);
        for (Integer id : rest) if (!mine.contains(id)) other.add(m("id", id, "title", tags.get(id).title));
        // the radio strip under the top picks: the first stations, one row of four
        List<Map<String, Object>> radios = new ArrayList<>();
        for (Station s : stations.values()) if (radios.size() < 4) radios.add(radioView(r.base, s));
        return ok("tag_list", tagList, "other_tag_list", other,
                "newest_book_list", listBeans(r.base, page(sorted(BY_NEWEST), 1, 6)), "area_list", areas, "radio_list", radios);
    }

    Map<String, Object> recommend(Req r) {
        int id = r.i("id", 0);
        List<Book> list = sorted(BY_PLAY);
        if (id == 11) list = sorted(BY_NEWEST);
        for (Area a : seed.areas) if (a.id == id) list = areaBooks(a);
        return ok("lists", listBeans(r.base, page(list, r.i("page", 1), r.i("pagesize", PAGE))));
    }

    Map<String, Object> areaList(Req r) {
        int id = r.i("area_id", 0);
        List<Book> list = seed.areas.isEmpty() ? new ArrayList<Book>() : areaBooks(seed.areas.get(0));
        for (Area a : seed.areas) if (a.id == id) list = areaBooks(a);
        return ok("lists", listBeans(r.base, page(list, r.i("page", 1), r.i("pagesize", PAGE))));
    }

    Map<String, Object> dynamic(Req r) {
        List<Feed> all = new ArrayList<>(feed);
        Collections.reverse(all);
        List<Map<String, Object>> out = new ArrayList<>();
        String[] verbs = {"", "正在收听", "购买了", "开通了会员", "收藏了", "分享了", "评论了", "充值了听币", ""};
        for (Feed f : page(all, r.i("page", 1), PAGE)) {
            User u = users.get(f.user_id);
            Book b = books.get(f.book_id);
            String title = f.type == 8 ? f.text : name(u) + verbs[f.type] + (b == null ? "" : "《" + b.title + "》");
            Map<String, Object> item = m("type", f.type, "title", title,
                    "title_arr", m("1", name(u), "2", b != null ? b.title : f.text == null ? "" : f.text, "3", f.text == null ? "" : f.text),
                    "book_id", f.book_id, "url", f.url == null ? "" : r.base + f.url, "user_avatar", avatar(r.base, u), "add_time", f.time);
            if (b != null && f.type != 7) item.put("novel_info", m("img", cover(r.base, b.id), "title", b.title, "announcer", b.announcer));
            out.add(item);
        }
        return ok("lists", out);
    }

    Map<String, Object> lists(Req r) {
        List<Book> list;
        String key = r.s("keyword");
        if (r.p.containsKey("tag_id")) {
            list = withTag(r.i("tag_id", 0));
        } else {
            list = new ArrayList<>();
            for (Book b : sorted(BY_PLAY)) {
                if (r.i("type", 1) == 2 ? b.announcer.equals(key) : b.author.equals(key)) list.add(b);
            }
        }
        return ok("lists", listBeans(r.base, page(list, r.i("page", 1), PAGE)));
    }

    Map<String, Object> rank(Req r) {
        int type = r.i("type", 1);
        List<Book> list;
        if (type == 2) list = sorted(BY_PLAY);
        else if (type == 3) list = sorted(BY_SCORE);
        else list = sorted((a, b) -> Integer.compare(sales(b), sales(a)));
        return ok("lists", listBeans(r.base, list));
    }

    Map<String, Object> editTag(Req r) {
        List<Integer> mine = new ArrayList<>(), other = new ArrayList<>();
        for (Integer id : ids(r.s("my_tag_ids"))) if (tags.containsKey(id) && !mine.contains(id)) mine.add(id);
        for (Integer id : ids(r.s("other_tag_ids"))) if (tags.containsKey(id) && !mine.contains(id)) other.add(id);
        r.user.myTags = mine;
        r.user.otherTags = other;
        return ok();
    }

    // C. book detail / comments / purchase

    Map<String, Object> content(Req r) {
        Book b = books.get(r.i("id", r.i("book_id", 0)));
        if (b == null) return fail("书籍不存在");
        User u = r.user;
        List<Map<String, Object>> chapterList = new ArrayList<>(), tagList = new ArrayList<>();
        int total = 0;
        for (Chapter c : b.chapters) {
            chapterList.add(chapterView(r.base, u, c));
            total += c.price;
        }
        for (Integer t : b.tags) if (tags.containsKey(t)) tagList.add(m("id", t, "title", tags.get(t).title));
        List<Book> listen = new ArrayList<>(), recommend = new ArrayList<>();
        for (Book o : sorted(BY_PLAY)) {
            if (o.id == b.id) continue;
            boolean shared = false;
            for (Integer t : o.tags) if (b.tags.contains(t)) shared = true;
            if (shared) listen.add(o);
            if (o.author.equals(b.author) || o.announcer.equals(b.announcer)) recommend.add(o);
        }
        if (recommend.isEmpty()) recommend = page(sorted(BY_SCORE), 1, 4);
        recommend.remove(b);
        return ok("id", b.id, "book_id", b.id, "book_title", b.title, "book_intro", b.intro, "book_image", cover(r.base, b.id),
                "share_img", r.base + "img/qr/book" + b.id + ".png", "original_name", b.author, "announcer", b.announcer,
                "announcer_avatar", r.base + "img/avatar/a" + Math.abs(b.announcer.hashCode() % 1000) + ".png",
                "is_vip", b.is_vip, "is_finish", b.is_finish, "play_num", b.play_num,
                "is_collect", u != null && u.collects.containsKey(b.id) ? 1 : 0, "total_price", total,
                "total_chapter", b.chapters.size(), "tag_list", tagList, "listen_list", listBeans(r.base, page(listen, 1, 6)),
                "recommend_listen_list", listBeans(r.base, page(recommend, 1, 6)), "chapterList", chapterList);
    }

    Map<String, Object> commentList(Req r) {
        int bookId = r.i("book_id", 0);
        List<Comment> top = new ArrayList<>();
        for (Comment c : comments) if (c.book_id == bookId && c.root == 0) top.add(c);
        top.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id));
        int total = top.size();
        if (r.i("type", 1) == 0) {
            top.sort((a, b) -> Integer.compare(b.likers.size(), a.likers.size()));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Comment c : page(top, r.i("page", 1), PAGE)) out.add(commentView(r.base, r.user, c));
        return ok("list", out, "total_comment_num", total);
    }

    Map<String, Object> commentDetail(Req r) {
        Comment main = comment(r.i("id", r.i("comment_id", 0)));
        if (main == null) return fail("评论不存在");
        if (main.root != 0) main = comment(main.root);
        List<Comment> replies = new ArrayList<>();
        for (Comment c : comments) if (c.root == main.id) replies.add(c);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Comment c : page(replies, r.i("page", 1), PAGE)) out.add(commentView(r.base, r.user, c));
        return ok("comment", commentView(r.base, r.user, main), "reply_total_num", replies.size(), "replyList", out);
    }

    Map<String, Object> commentAdd(Req r) {
        Book b = books.get(r.i("book_id", 0));
        String text = r.s("content");
        if (b == null) return fail("书籍不存在");
        if (text.isEmpty()) return fail("评论内容不能为空");
        if (text.length() > 500) return fail("评论内容过长");
        Comment target = null;
        if (r.i("comment_id", 0) != 0) {
            target = comment(r.i("comment_id", 0));
            if (target == null || target.book_id != b.id) return fail("评论不存在");
        }
        Comment c = new Comment();
        c.id = ++nextComment;
        c.book_id = b.id;
        c.user_id = r.user.id;
        c.text = text;
        c.time = now();
        if (target != null) {
            c.reply_to = target.id;
            c.root = target.root != 0 ? target.root : target.id;
        }
        comments.add(c);
        if (target != null) message(target.user_id, 1, r.user, c, target.text);
        taskDone(r.user, 2);
        event(6, r.user, b.id, text);
        return ok("message", "评论成功", "id", c.id);
    }

    Map<String, Object> support(Req r, boolean like) {
        Comment c = comment(r.i("comment_id", r.i("id", 0)));
        if (c == null) return fail("评论不存在");
        if (like) {
            if (c.likers.add(r.user.id)) message(c.user_id, 2, r.user, c, c.text);
        } else {
            c.likers.remove(r.user.id);
        }
        return ok("support_num", c.likers.size(), "is_support", like ? 1 : 0);
    }

    Map<String, Object> subscribe(Req r) {
        Book b = books.get(r.i("book_id", 0));
        Chapter start = chapters.get((long) r.i("chapter_id", 0));
        int number = r.i("number", 1);
        if (b == null || start == null || start.bookId != b.id) return fail("章节不存在");
        if (number < 1) return fail("购买数量有误");
        List<Chapter> buy = new ArrayList<>();
        int cost = 0;
        for (int k = start.sort - 1; k < b.chapters.size() && k < start.sort - 1 + number; k++) {
            Chapter c = b.chapters.get(k);
            if (c.price > 0 && !r.user.paid.contains(c.id)) {
                buy.add(c);
                cost += c.price;
            }
        }
        if (buy.isEmpty()) return ok("message", "所选章节已购买或免费", "consume_price", 0);
        if (cost > r.user.money) return m("code", 400, "message", "余额不足，请先充值", "consume_price", 0);
        r.user.money -= cost;
        Purchase p = new Purchase();
        p.userId = r.user.id;
        p.bookId = b.id;
        p.price = cost;
        p.time = now();
        for (Chapter c : buy) {
            r.user.paid.add(c.id);
            p.chapters.add(c.id);
        }
        purchases.add(p);
        event(2, r.user, b.id, "");
        return ok("message", "购买成功，共" + buy.size() + "章", "consume_price", cost);
    }

    // D. search

    Map<String, Object> search(Req r) {
        String key = r.s("title");
        int type = r.i("type", 1), pg = r.i("page", 1);
        if (r.user != null && !key.isEmpty() && pg == 1) {
            r.user.searches.remove(key);
            r.user.searches.add(0, key);
        }
        List<Book> byTitle = new ArrayList<>(), byTag = new ArrayList<>();
        Set<String> authors = new LinkedHashSet<>();
        Map<String, Integer> announcers = new LinkedHashMap<>();
        for (Book b : sorted(BY_PLAY)) {
            boolean hit = !key.isEmpty() && b.title.contains(key);
            for (Chapter c : b.chapters) if (!key.isEmpty() && c.title.contains(key)) hit = true;
            if (hit) byTitle.add(b);
            for (Integer t : b.tags) if (!key.isEmpty() && tags.containsKey(t) && tags.get(t).title.contains(key) && !byTag.contains(b)) byTag.add(b);
            if (!key.isEmpty() && b.author.contains(key)) authors.add(b.author);
            if (!key.isEmpty() && b.announcer.contains(key)) {
                announcers.put(b.announcer, announcers.containsKey(b.announcer) ? announcers.get(b.announcer) + 1 : 1);
            }
        }
        List<Map<String, Object>> radios = new ArrayList<>(), authorList = new ArrayList<>(), announcerList = new ArrayList<>();
        for (Station s : stations.values()) if (!key.isEmpty() && s.name.contains(key)) radios.add(radioView(r.base, s));
        for (String name : authors) authorList.add(m("author_name", name));
        for (Map.Entry<String, Integer> e : announcers.entrySet()) {
            announcerList.add(m("announcer", e.getKey(), "announcer_name", e.getKey(), "total", e.getValue()));
        }
        switch (type) {
            case 2: return ok("lists", searchBooks(r, page(byTitle, pg, PAGE), key));
            case 3: return ok("lists", searchBooks(r, page(byTag, pg, PAGE), key));
            case 4: return ok("lists", page(radios, pg, PAGE));
            case 5: return ok("lists", page(authorList, pg, PAGE));
            case 6: return ok("lists", page(announcerList, pg, PAGE));
            default:
                boolean first = pg <= 1;
                List<Map<String, Object>> tagBooks = new ArrayList<>();
                for (Book b : byTag) {
                    tagBooks.add(m("id", b.id, "img", cover(r.base, b.id), "title", b.title, "intro", b.intro, "play_num", b.play_num,
                            "chapter_num", b.chapters.size(), "original_name", b.author));
                }
                List<Map<String, Object>> none = new ArrayList<>();
                return ok("lists", first ? searchBooks(r, byTitle, key) : none, "radio_list", first ? radios : none,
                        "author_list", first ? authorList : none, "announcer_list", first ? announcerList : none,
                        "tag_list", first ? page(tagBooks, 1, 3) : none, "tag_novel_total", byTag.size());
        }
    }

    List<Map<String, Object>> searchBooks(Req r, List<Book> list, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Book b : list) {
            Map<String, Object> item = listBean(r.base, b);
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Chapter c : b.chapters) {
                if (hits.size() < 3 && c.title.contains(key)) {
                    Integer pos = r.user == null ? null : r.user.positions.get(c.id);
                    hits.add(m("chapter_id", c.id, "title", c.title, "edit_time", c.editTime, "read_duration", pos == null ? 0 : pos,
                            "duration", c.duration));
                }
            }
            item.put("chapter_list", hits);
            out.add(item);
        }
        return out;
    }

    Map<String, Object> hotWords(Req r) {
        List<Map<String, Object>> history = new ArrayList<>();
        if (r.user != null) for (String s : page(r.user.searches, 1, 10)) history.add(m("title", s));
        return ok("list", seed.hot_words, "search_history", history);
    }

    Map<String, Object> addSearchHistory(Req r) {
        try {
            JsonElement e = JsonParser.parseString(r.s("content"));
            if (!e.isJsonArray()) return fail("content 格式有误");
            for (JsonElement item : e.getAsJsonArray()) {
                String s = item.isJsonPrimitive() ? item.getAsString().trim() : "";
                if (!s.isEmpty() && !r.user.searches.contains(s)) r.user.searches.add(s);
            }
            return ok();
        } catch (RuntimeException ex) {
            return fail("content 格式有误");
        }
    }

    // E. collect / history / radio

    Map<String, Object> addCollect(Req r) {
        Book b = books.get(r.i("book_id", 0));
        if (b == null) return fail("书籍不存在");
        if (!r.user.collects.containsKey(b.id)) {
            r.user.collects.put(b.id, fav(b.id));
            taskDone(r.user, 3);
            event(4, r.user, b.id, "");
        }
        return ok("message", "收藏成功");
    }

    Map<String, Object> getCollect(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Fav f : ordered(r.user.collects)) {
            Book b = books.get(f.id);
            Chapter last = b.chapters.get(b.chapters.size() - 1);
            Hist h = r.user.history.get(b.id);
            out.add(m("book_id", b.id, "book_name", b.title, "book_image", cover(r.base, b.id), "collect_time", f.time,
                    "duration", h == null ? 0 : h.position, "recent_chapter_name", last.title,
                    "recent_chapter_url", playableUrl(r.base, r.user, last), "recent_time", ago(last.editTime)));
        }
        return ok("list", out);
    }

    Map<String, Object> setTop(Map<Integer, Fav> favs, int id) {
        Fav f = favs.get(id);
        if (f == null) return fail("未收藏");
        f.top = next();
        return ok();
    }

    static JsonObject contentJson(String raw) {
        JsonElement e = JsonParser.parseString(raw);
        JsonObject o = e.getAsJsonObject();
        if (o.has("nameValuePairs") && o.get("nameValuePairs").isJsonObject()) o = o.getAsJsonObject("nameValuePairs");
        return o;
    }

    static int jsonInt(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? toInt(o.get(k).getAsString(), 0) : 0;
    }

    Map<String, Object> addHistory(Req r) {
        JsonObject o;
        try {
            o = contentJson(r.s("content"));
        } catch (RuntimeException e) {
            return fail("content 格式有误");
        }
        Book b = books.get(jsonInt(o, "book_id"));
        Chapter c = chapters.get((long) jsonInt(o, "chapter_id"));
        if (b == null || c == null || c.bookId != b.id) return fail("章节不存在");
        int pos = Math.max(0, Math.min(jsonInt(o, "duration"), c.duration));
        int real = Math.max(0, Math.min(jsonInt(o, "real_duration"), 3600));
        User u = r.user;
        Hist h = u.history.get(b.id);
        if (h == null) {
            h = new Hist();
            h.bookId = b.id;
            u.history.put(b.id, h);
            b.play_num++;
            c.playNum++;
            event(1, u, b.id, "");
        }
        h.chapterId = c.id;
        h.position = pos;
        h.total += real;
        h.time = now();
        h.seq = next();
        u.positions.put(c.id, pos);
        String d = today();
        u.listenSeconds.put(d, (u.listenSeconds.containsKey(d) ? u.listenSeconds.get(d) : 0) + real);
        return ok();
    }

    Map<String, Object> getHistory(Req r) {
        List<Object[]> rows = new ArrayList<>();
        for (Hist h : histories(r.user)) {
            Book b = books.get(h.bookId);
            Chapter c = chapters.get(h.chapterId);
            Chapter last = b.chapters.get(b.chapters.size() - 1);
            rows.add(new Object[]{h.seq, m("book_id", b.id, "chapter_id", c.id, "book_name", b.title, "book_image", cover(r.base, b.id),
                    "chapter_name", c.title, "chapter_url", playableUrl(r.base, r.user, c), "duration", Math.max(1, h.position),
                    "real_duration", h.total, "chapter_duration", c.duration, "time", h.time, "recent_chapter_id", last.id,
                    "recent_chapter_name", last.title, "recent_chapter_url", playableUrl(r.base, r.user, last),
                    "recent_time", ago(last.editTime), "recent_chapter_duration", last.duration, "user_id", r.user.id,
                    "channel_type", "")});
        }
        if ("1".equals(r.s("type"))) {
            for (Fav f : ordered(r.user.radioHistory)) {
                Station s = stations.get(f.id);
                String image = r.base + "img/station/" + s.id + ".png";
                rows.add(new Object[]{f.seq, m("book_id", s.id, "chapter_id", s.type_id, "book_name", s.name, "book_image", image,
                        "radio_id", s.id, "radio_type_id", s.type_id, "radio_name", s.name, "radio_image", image,
                        "radio_url", r.base + "radio/" + s.id + ".wav", "radio_type", typeName(s), "channel_type", typeName(s),
                        "duration", 0, "time", f.time, "user_id", r.user.id)});
            }
        }
        rows.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] row : rows) out.add(row[1]);
        return ok("list", out);
    }

    Map<String, Object> addRadio(Map<Integer, Fav> favs, int id) {
        if (!stations.containsKey(id)) return fail("电台不存在");
        if (!favs.containsKey(id)) favs.put(id, fav(id));
        return ok("message", "收藏成功");
    }

    List<Map<String, Object>> radioList(String base, Map<Integer, Fav> favs) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Fav f : ordered(favs)) {
            Station s = stations.get(f.id);
            out.add(m("id", s.id, "type_id", s.type_id, "name", s.name, "image", base + "img/station/" + s.id + ".png", "type", typeName(s),
                    "type_name", radioType(s.type_id).title));
        }
        return out;
    }

    Map<String, Object> addRadioHistory(Req r) {
        try {
            int id = jsonInt(contentJson(r.s("content")), "radio_id");
            if (!stations.containsKey(id)) return fail("电台不存在");
            r.user.radioHistory.remove(id);
            r.user.radioHistory.put(id, fav(id));
            return ok();
        } catch (RuntimeException e) {
            return fail("content 格式有误");
        }
    }

    Map<String, Object> radioStations(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        int typeId = r.i("typeId", 0);
        for (Station s : stationsOfType(typeId)) {
            out.add(m("channelId", s.id, "channelName", s.name, "channelImage", r.base + "img/station/" + s.id + ".png",
                    "channelUrl", r.base + "radio/" + s.id + ".wav", "typeId", s.type_id, "type", typeName(s)));
        }
        return ok("lists", page(out, r.i("page", 1), r.i("pagesize", 1000)));
    }

    // F. user / profile

    Map<String, Object> edit(Req r) {
        User u = r.user;
        if (r.p.containsKey("nick_name")) {
            String n = r.s("nick_name");
            if (n.isEmpty() || n.length() > 16) return m("code", 400, "msg", "昵称长度需为1-16个字", "message", "昵称长度需为1-16个字");
            u.username = n;
        }
        if (r.p.containsKey("gender")) {
            int g = r.i("gender", 0);
            if (g != 1 && g != 2) return fail("性别有误");
            u.gender = g;
        }
        if (r.p.containsKey("birthday")) {
            String bd = r.s("birthday");
            if (!bd.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return fail("生日格式有误");
            u.birthday = bd;
        }
        if (r.p.containsKey("qq")) u.qq = r.s("qq");
        if (r.p.containsKey("wechat")) u.wechat = r.s("wechat");
        if (r.p.containsKey("province_id")) u.province = r.s("province_id");
        if (r.p.containsKey("city_id")) u.city = r.s("city_id");
        if (r.p.containsKey("phone")) {
            String phone = r.s("phone");
            if (!isMobile(phone)) return fail("手机号格式有误");
            User other = userByMobile(phone);
            if (other != null && other != u) return fail("该手机号已被其他账号绑定");
            if (!checkSms(phone, r.s("captcha"))) return fail("验证码错误或已过期");
            u.mobile = phone;
        }
        return ok("message", "修改成功");
    }

    Map<String, Object> bindMobile(Req r) {
        String mobile = r.s("mobile");
        if (!isMobile(mobile)) return fail("手机号格式有误");
        User other = userByMobile(mobile);
        if (other != null && other != r.user) return fail("该手机号已被其他账号绑定");
        if ("captcha".equals(r.s("u_action"))) {
            makeSms(mobile);
            return ok("message", "验证码已发送");
        }
        if (!checkSms(mobile, r.s("captcha"))) return fail("验证码错误或已过期");
        r.user.mobile = mobile;
        return ok("message", "绑定成功");
    }

    Map<String, Object> avatarUpload(Req r) {
        String path = store(r);
        if (path == null) return fail("请选择图片");
        r.user.avatar = path;
        return ok("data", m("src", r.base + path));
    }

    String store(Req r) {
        if (r.files.isEmpty()) return null;
        String part = r.files.keySet().iterator().next();
        String fname = r.fileNames.get(part);
        String ext = fname != null && fname.contains(".") ? fname.substring(fname.lastIndexOf('.') + 1).toLowerCase() : "bin";
        if (fname != null && !fname.contains(".") && fname.matches("[a-z0-9]{2,4}")) ext = fname;
        Upload up = new Upload();
        up.name = "upload/" + (++nextUpload) + "." + ext;
        up.data = r.files.get(part);
        up.type = Media.contentType(up.name);
        uploads.put(up.name, up);
        return up.name;
    }

    Map<String, Object> upload(Req r) {
        String path = store(r);
        return path == null ? fail("请选择文件") : ok("data", m("src", r.base + path));
    }

    Map<String, Object> payList(Req r) {
        Map<Integer, Integer> count = new LinkedHashMap<>();
        for (int k = purchases.size() - 1; k >= 0; k--) {
            Purchase p = purchases.get(k);
            if (p.userId != r.user.id) continue;
            count.put(p.bookId, (count.containsKey(p.bookId) ? count.get(p.bookId) : 0) + p.chapters.size());
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : count.entrySet()) {
            Book b = books.get(e.getKey());
            out.add(m("id", b.id, "img", cover(r.base, b.id), "title", b.title, "announcer", b.announcer,
                    "pay_chapter_num", e.getValue(), "chapter_num", b.chapters.size()));
        }
        return ok("lists", page(out, r.i("page", 1), PAGE));
    }

    // G. login

    Map<String, Object> loginApi(Req r) {
        String mobile = r.s("mobile"), act = r.s("u_action");
        switch (r.action) {
            case "login_account": {
                User u = userByMobile(r.s("account"));
                if (u == null || u.password == null || !u.password.equals(r.p.get("password"))) return fail("账号或密码错误");
                return ok("message", "登录成功", "token", login(u));
            }
            case "login_wechat": {
                // The code parameter is used directly as the WeChat openid. The real WeChat OAuth
                // flow instead exchanges a one-time authorization code with WeChat's API for an
                // access token and the openid. So here a repeat login finds the same user only
                // when the client sends the identical code string; a fresh code creates a new user
                // through newUser(null).
                String code = r.s("code");
                if (code.isEmpty()) return fail("微信授权失败");
                User u = null;
                for (User x : users.values()) if (code.equals(x.wx_openid)) u = x;
                if (u == null) {
                    u = newUser(null);
                    u.wx_openid = code;
                }
                return ok("message", "登录成功", "token", login(u));
            }
            case "login_qq": {
                String openid = r.s("openid");
                // The QQ access_token is only checked for being non-empty and is never verified
                // with QQ's servers, unlike a real QQ Connect login, where the server would
                // validate the token and look up the openid it belongs to. Any non-empty openid
                // therefore logs in as, or creates, the matching user.
                if (openid.isEmpty() || r.s("access_token").isEmpty()) return fail("QQ授权失败");
                User u = null;
                for (User x : users.values()) if (openid.equals(x.qq_openid)) u = x;
                if (u == null) {
                    u = newUser(null);
                    u.qq_openid = openid;
                }
                return ok("message", "登录成功", "token", login(u));
            }
            case "login_logout":
                tokens.remove(r.token);
                tokens.remove(r.s("token"));
                return ok("message", "已退出登录");
            default:
                break;
        }
        if (!isMobile(mobile)) return fail("请输入正确的手机号");
        User u = userByMobile(mobile);
        String pwd = r.p.containsKey("password") ? r.p.get("password") : "";
        if (r.action.equals("login_mobile")) {
            if ("captcha".equals(act)) {
                makeSms(mobile);
                return ok("message", "验证码已发送");
            }
            if (!checkSms(mobile, r.s("captcha"))) return fail("验证码错误或已过期");
            if (u == null) u = newUser(mobile);
            return ok("message", "登录成功", "token", login(u));
        }
        if (r.action.equals("login_register")) {
            if (u != null) return fail("该手机号已注册，请直接登录");
            if ("captcha".equals(act)) {
                makeSms(mobile);
                return ok("message", "验证码已发送");
            }
            if (pwd.length() < 6 || pwd.length() > 12) return fail("密码需为6-12位");
            if (!checkSms(mobile, r.s("captcha"))) return fail("验证码错误或已过期");
            u = newUser(mobile);
            u.password = pwd;
            return ok("message", "注册成功", "token", login(u));
        }
        // login_forgotpassword
        if (u == null) return fail("该手机号未注册");
        if (!"resetpwd".equals(act)) {
            makeSms(mobile);
            return ok("message", "验证码已发送");
        }
        if (pwd.length() < 6 || pwd.length() > 12) return fail("密码需为6-12位");
        if (!checkSms(mobile, r.s("captcha"))) return fail("验证码错误或已过期");
        u.password = pwd;
        return ok("message", "重设密码成功");
    }

    // H. pay

    Map<String, Object> products() {
        List<Map<String, Object>> vip = new ArrayList<>(), recharge = new ArrayList<>();
        for (Product p : seed.products) {
            if (p.show != 1) continue;
            if ("vip".equals(p.kind)) {
                vip.add(m("product", p.product, "activate", p.activate, "amount", p.amount,
                        "discount", p.original > 0 ? p.original - p.amount : 0, "original", p.original, "tip", p.tip == null ? "" : p.tip,
                        "realpoint", p.months, "image_2x", "", "image_3x", ""));
            } else {
                recharge.add(m("product", p.product, "activate", p.activate, "realpoint", p.coins, "falsepoint", p.bonus, "amount", p.amount));
            }
        }
        return ok("vip", vip, "vip_default", "ali", "recharge", recharge, "recharge_default", "ali");
    }

    boolean hasPaid(User u, int months) {
        for (Order o : orders) {
            Product p = product(o.product);
            if (o.userId == u.id && o.paid && p != null && p.months == months) return true;
        }
        return false;
    }

    Map<String, Object> firstPay(Req r) {
        return ok("data", m("one_year", hasPaid(r.user, 12) ? 0 : 1, "two_year", hasPaid(r.user, 24) ? 0 : 1));
    }

    Map<String, Object> createOrder(Req r) {
        Product p = product(r.s("product_id"));
        int type = r.i("recharge_type", 0);
        if (p == null) return fail("商品不存在");
        if ((type == 3 && !"recharge".equals(p.kind)) || (type == 4 && !"vip".equals(p.kind))) return fail("商品类型不符");
        Order o = new Order();
        o.orderNo = "QT" + now() + String.format("%04d", next() % 10000);
        o.userId = r.user.id;
        o.product = p.product;
        o.kind = p.kind;
        o.amount = p.amount;
        o.created = now();
        o.channel = r.action.equals("payv2_appwechat") ? "wechat" : "alipay";
        // The order is stored unpaid, and no payment gateway ever notifies this class. The only
        // path that sets paid and credits coins or VIP time is markPaid, and pay_orderquery
        // reports status 0 until that is called.
        orders.add(o);
        String nonce = Media.md5(o.orderNo + random.nextLong()).substring(0, 16);
        if (o.channel.equals("wechat")) {
            String ts = String.valueOf(now());
            String prepay = "wx" + o.orderNo;
            // The parameter string and the uppercase MD5 follow the WeChat Pay APP re-sign format,
            // with sorted fields and the API key appended. Here, however, the partner id and the
            // key are fixed literals, and the prepay id is made from the order number instead of
            // coming from a WeChat unified-order call. WeChat would therefore not accept this
            // signature or this prepay id.
            String sign = Media.md5("appid=" + seed.wechat_appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=0000000000&prepayid="
                    + prepay + "&timestamp=" + ts + "&key=local-stand-in").toUpperCase();
            return ok("data", m("appid", seed.wechat_appid, "mch_id", "0000000000", "prepay_id", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", sign, "order_no", o.orderNo));
        }
        String biz = new Gson().toJson(m("out_trade_no", o.orderNo, "total_amount", String.format("%d.%02d", p.amount / 100, p.amount % 100),
                "subject", p.product, "product_code", "QUICK_MSECURITY_PAY"));
        String payStr = "app_id=" + seed.alipay_appid + "&biz_content=" + Media.urlEncode(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + Media.urlEncode(String.valueOf(o.created)) + "&version=1.0";
        // The pay string declares sign_type=RSA2, which in Alipay's protocol means an RSA SHA-256
        // signature made with the merchant's private key. The sign appended here is instead an MD5
        // hex digest of the string plus a random nonce. Alipay would reject it, so the string is
        // only useful to a client or test that does not check the signature. total_amount is
        // formatted from fen, so an amount of 1999 gives "19.99".
        return ok("data", m("pay_str", payStr + "&sign=" + Media.md5(payStr + nonce), "order_no", o.orderNo));
    }

    Map<String, Object> orderQuery(Req r) {
        for (Order o : orders) {
            if (o.orderNo.equals(r.s("order_no")) && o.userId == r.user.id) {
                return ok("data", m("order_no", o.orderNo, "status", o.paid ? 1 : 0, "amount", o.amount));
            }
        }
        return fail("订单不存在");
    }

    /** Credits a paid order once: coins (1 coin = 10 fen) or VIP months (30 days each). */
    boolean markPaid(String orderNo) {
        for (Order o : orders) {
            if (!o.orderNo.equals(orderNo) || o.paid) continue;
            User u = users.get(o.userId);
            Product p = product(o.product);
            if (u == null || p == null) return false;
            o.paid = true;
            if ("vip".equals(o.kind)) {
                extendVip(u, p.months * 30L * DAY);
                event(3, u, 0, p.months + "个月VIP会员");
            } else {
                u.money += (p.coins + p.bonus) * 10;
                event(7, u, 0, (p.coins + p.bonus) + "听币");
            }
            return true;
        }
        return false;
    }

    Map<String, Object> pointsVip(Req r) {
        int year = Math.max(1, r.i("year", 1));
        int cost = seed.points_per_vip_year * year;
        if (r.user.integral < cost) return fail("积分不足");
        points(r.user, -cost, "积分兑换" + year + "年会员");
        extendVip(r.user, 365L * DAY * year);
        return ok("message", "兑换成功", "data", m("vip_end_time", vipEnd(r.user)));
    }

    // I. missions / sign-in / invite

    Map<String, Object> missions(Req r) {
        User u = r.user;
        String d = today();
        int sec = u != null && u.listenSeconds.containsKey(d) ? u.listenSeconds.get(d) : 0;
        List<Map<String, Object>> rungs = new ArrayList<>(), tasks = new ArrayList<>(), exchange = new ArrayList<>();
        boolean all = true;
        for (Reward w : seed.listen_rewards) {
            boolean claimed = u != null && u.claimedRungs.contains(d + ":" + w.minute);
            all &= claimed;
            rungs.add(m("minute", w.minute, "integral", w.integral, "status", claimed ? 2 : sec >= w.minute * 60 ? 1 : 0));
        }
        for (Mission ms : seed.missions) {
            tasks.add(m("id", ms.id, "type", ms.type, "status", taskStatus(u, ms), "name", ms.name, "integral", ms.integral,
                    "icon_2x", r.base + "img/task/" + ms.type + ".png"));
        }
        for (Exchange e : seed.exchange_vip) {
            exchange.add(m("id", e.id, "integral", e.integral, "time", e.time, "time_unit", e.time_unit, "title", e.title));
        }
        Map<String, Object> out = ok("toady_read_duration", sec, "get_integral", u == null ? 0 : listenClaimable(u),
                "get_all_integral_status", all ? 1 : 0, "read_duration_lists", rungs, "task_lists", tasks,
                "exchange_vip_lists", exchange, "user_integral", u == null ? 0 : u.integral);
        if (u == null) {
            out.put("code", 312);
            out.put("message", "请先登录");
        }
        return out;
    }

    Map<String, Object> claimListen(Req r) {
        int sum = listenClaimable(r.user);
        if (sum == 0) return fail("暂无可领取的积分");
        int sec = r.user.listenSeconds.get(today());
        for (Reward w : seed.listen_rewards) if (sec >= w.minute * 60) r.user.claimedRungs.add(today() + ":" + w.minute);
        points(r.user, sum, "听书奖励");
        return ok("message", "领取成功", "integral", sum);
    }

    Map<String, Object> claimTask(Req r) {
        for (Mission ms : seed.missions) {
            if (ms.id != r.i("task_id", 0)) continue;
            if (taskStatus(r.user, ms) != 2) return fail(taskStatus(r.user, ms) == 3 ? "奖励已领取" : "任务未完成");
            r.user.tasks.put(taskKey(ms), 3);
            points(r.user, ms.integral, ms.name);
            return ok("message", "领取成功", "integral", ms.integral);
        }
        return fail("任务不存在");
    }

    Map<String, Object> exchangeVip(Req r) {
        for (Exchange e : seed.exchange_vip) {
            if (e.time != r.i("time", 0) || !e.time_unit.equals(r.s("time_unit"))) continue;
            if (r.user.integral < e.integral) return fail("积分不足");
            points(r.user, -e.integral, "兑换" + e.title);
            long unit = "年".equals(e.time_unit) ? 365 * DAY : "个月".equals(e.time_unit) ? 30 * DAY : DAY;
            extendVip(r.user, e.time * unit);
            return ok("message", "兑换成功");
        }
        return fail("兑换项不存在");
    }

    Map<String, Object> signIn(Req r) {
        User u = r.user;
        List<Integer> rewards = seed.signin_rewards.isEmpty() ? Collections.singletonList(0) : seed.signin_rewards;
        int n = rewards.size();
        if (!u.signDays.contains(today())) {
            u.signDays.add(today());
            // The sign-in reward cycles through signin_rewards by streak length. With rewards
            // [5,10,15] and a streak of 4 days, the index is (4-1)%3 = 0, so the day earns 5
            // points again. streak() already counts today, because the day is added to signDays
            // just before this call.
            points(u, rewards.get((streak(u) - 1) % n), "签到奖励");
            taskDone(u, 1);
        }
        int streak = streak(u), k = (streak - 1) % n + 1;
        List<Map<String, Object>> days = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            days.add(m("date", LocalDate.now().plusDays(i - k).toString().substring(5), "index", i, "is_sigin", i <= k ? 1 : 0,
                    "reward_num", rewards.get(i - 1), "is_today", i == k ? 1 : 0));
        }
        return ok("status", "ok", "continuous_signin_days", streak, "today_reward_num", rewards.get(k - 1),
                "tomorrow_reward_num", rewards.get(k % n), "list", days);
    }

    Map<String, Object> reviewTask(Req r) {
        if (r.s("img").isEmpty()) return fail("请上传截图");
        // The app has no claim step for the review task: the server grants it after its review.
        for (Mission ms : seed.missions) {
            if (ms.type != 5 || taskStatus(r.user, ms) == 3) continue;
            r.user.tasks.put(taskKey(ms), 3);
            points(r.user, ms.integral, ms.name);
        }
        return ok("message", "提交成功");
    }

    Map<String, Object> inviteQr(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Book b : page(sorted(BY_SCORE), 1, 3)) list.add(m("book_image", cover(r.base, b.id), "book_name", b.title, "author_name", b.author));
        return ok("img", r.base + "img/qr/" + r.user.invite_code + ".png", "share_title", r.user.username + "邀请你一起听书，邀请码 " + r.user.invite_code,
                "invite_code", r.user.invite_code, "book_list", list);
    }

    Map<String, Object> inviteList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u.invited_by == r.user.id) out.add(m("user_name", u.username, "user_avatar", avatar(r.base, u), "reward_num", seed.invite_reward));
        }
        return ok("total_user", out.size(), "list", page(out, r.i("page", 1), r.i("pagesize", PAGE)));
    }

    /** Uses an invite code (page voiced_invite): both sides get the invite reward once. */
    String useInvite(User u, String code) {
        if (u.invited_by != 0) return "你已经使用过邀请码";
        for (User inviter : users.values()) {
            if (inviter.invite_code.equalsIgnoreCase(code.trim())) {
                if (inviter == u) return "不能使用自己的邀请码";
                u.invited_by = inviter.id;
                points(u, seed.invite_reward, "使用邀请码");
                points(inviter, seed.invite_reward, "邀请好友" + u.username);
                return null;
            }
        }
        return "邀请码不存在";
    }

    // J. messages / feedback

    Map<String, Object> messageList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        String[] titles = {"", "回复我的", "收到的赞"};
        for (int type = 1; type <= 2; type++) {
            int unread = 0;
            Message last = null;
            for (Message msg : messages) {
                if (msg.toUser != r.user.id || msg.type != type) continue;
                if (!msg.read) unread++;
                last = msg;
            }
            out.add(m("id", type, "type", type, "title", titles[type], "unread_msg_num", unread,
                    "content", last == null ? "" : name(users.get(last.fromUser)) + "：" + last.text, "add_time", last == null ? 0 : last.time));
        }
        return ok("lists", out);
    }

    Map<String, Object> messageDetail(Req r) {
        int type = r.i("type", 1);
        List<Message> mine = new ArrayList<>();
        for (int k = messages.size() - 1; k >= 0; k--) {
            Message msg = messages.get(k);
            if (msg.toUser == r.user.id && msg.type == type) mine.add(msg);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Message msg : page(mine, r.i("page", 1), PAGE)) {
            User from = users.get(msg.fromUser);
            Book b = books.get(msg.bookId);
            Comment c = comment(msg.commentId);
            out.add(m("id", msg.id, "type", msg.type, "comment_id", msg.commentId,
                    "main_comment_id", c == null ? 0 : (c.root != 0 ? c.root : c.id), "book_id", msg.bookId,
                    "book_title", b == null ? "" : b.title, "book_image", cover(r.base, msg.bookId), "user_id", msg.fromUser,
                    "user_name", name(from), "user_avatar", avatar(r.base, from), "cnt", msg.text, "reply_content", msg.target,
                    "add_time", msg.time, "is_read", msg.read ? 1 : 0));
            msg.read = true;
        }
        return ok("lists", out);
    }

    List<Opinion> opinionsOf(User u) {
        List<Opinion> out = new ArrayList<>();
        for (Opinion o : opinions) if (o.user_id == u.id) out.add(o);
        return out;
    }

    Map<String, Object> opinionList(Req r) {
        List<Opinion> all = opinionsOf(r.user);
        // Opinions are paged from the newest end while each page stays in stored order. Example:
        // with 23 opinions, page 1 gives end=23 and indexes 13–22, page 2 gives indexes 3–12, and
        // page 3 gives indexes 0–2. Once a page lies past the start, end is zero or negative and
        // the page comes back empty.
        int end = all.size() - (Math.max(1, r.i("page", 1)) - 1) * PAGE;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int k = Math.max(0, end - PAGE); k < end; k++) {
            Opinion o = all.get(k);
            out.add(m("content", o.text, "is_image", o.is_image, "is_support", o.staff, "add_time", o.time));
        }
        return ok("total", all.size(), "lists", out, "user_avatar", avatar(r.base, r.user), "custom_avatar", r.base + "img/avatar/staff.png");
    }

    Map<String, Object> addOpinion(Req r) {
        String text = r.s("content");
        if (text.isEmpty()) return fail("内容不能为空");
        Opinion o = new Opinion();
        o.user_id = r.user.id;
        o.text = text;
        o.is_image = r.i("is_image", 0) == 1 ? 1 : 0;
        o.time = now();
        opinions.add(o);
        return ok("message", "提交成功");
    }

    void staffReply(User u, String text) {
        Opinion o = new Opinion();
        o.user_id = u.id;
        o.text = text;
        o.staff = 1;
        o.time = now();
        opinions.add(o);
    }

    // K. misc

    Map<String, Object> version(Req r) {
        JsonObject data = seed.version.deepCopy();
        if (data.has("url") && data.get("url").getAsString().startsWith("app/")) data.addProperty("url", r.base + data.get("url").getAsString());
        Map<String, Object> out = ok("message", "已是最新版本", "data", data);
        out.put("version_code", seed.version.has("version_code") ? seed.version.get("version_code").getAsInt() : 1);
        return out;
    }

    Map<String, Object> serverCheck(Req r) {
        return ok("data", absolute(r.base, seed.server_check.deepCopy()));
    }

    JsonElement absolute(String base, JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : new ArrayList<>(o.entrySet())) o.add(en.getKey(), absolute(base, en.getValue()));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("img/")) {
            return new com.google.gson.JsonPrimitive(base + e.getAsString());
        }
        return e;
    }
}
