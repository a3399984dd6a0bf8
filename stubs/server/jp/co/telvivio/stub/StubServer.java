// The stand-in server (test scope): answers every call the app makes, on 127.0.0.1:443, from the data under
// stubs/data and what the app sends. stubs/hosts maps the code's host names here; the build makes its TLS key.
package jp.co.telvivio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * StubServer.start() builds the databases into target/stub-server/ and serves; stop() ends it. Tests and the
 * start program run it in-process. Each start begins from the data files again (bookmarks, counts, tokens and
 * calendar events live in memory).
 */
public class StubServer {

    /** Base of every file URL in the update lists. */
    static final String FILES_URL = "https://api.conference-app.example/webUpdate/files/";
    /** The base society (its ConferenceDB lists the societies). */
    static final int BASE_SOCIETY = 367;
    /** The result code the app reads as a wrong bookmark user id. */
    static final int RESULT_WRONG_ID = 103;

    static final File DATA = new File("stubs/data");
    static final File OUT = new File("target/stub-server");

    private static HttpsServer sServer;

    /** society number -> (file name -> file), for the update check; the exhibitor files separately. */
    static final Map<Integer, Map<String, File>> sFiles = new TreeMap<>();
    static final Map<Integer, Map<String, File>> sExhibitorFiles = new TreeMap<>();
    /** user id -> kind (abstract, session, person) -> key -> bookmark. */
    public static final Map<String, Map<String, Map<String, Bookmark>>> sBookmarks = new ConcurrentHashMap<>();
    static final List<String[]> sNews = new ArrayList<>();
    /** "like|bookmark|session/<society>/<no>" -> count. */
    static final Map<String, Integer> sCounts = new ConcurrentHashMap<>();
    /** device id -> push token. */
    public static final Map<String, String> sPushTokens = new ConcurrentHashMap<>();

    public static class Bookmark {
        boolean on;
        public String memo;
        String update;

        Bookmark(boolean on, String memo, String update) {
            this.on = on;
            this.memo = memo;
            this.update = update;
        }
    }

    public static synchronized void start() throws Exception {
        if (sServer != null) return;
        load();
        StubGoogle.reset();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream("target/stub-key.jks")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                // TLS 1.3 as servers negotiate it today, and TLS 1.2
                SSLParameters p = ssl.getDefaultSSLParameters();
                p.setProtocols(new String[] {"TLSv1.3", "TLSv1.2"});
                params.setSSLParameters(p);
            }
        });
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        sServer = server;
    }

    public static synchronized void stop() {
        if (sServer != null) sServer.stop(0);
        sServer = null;
    }

    /** Builds each society's databases and indexes the files, users and news. */
    static void load() throws Exception {
        sFiles.clear();
        sExhibitorFiles.clear();
        sBookmarks.clear();
        sNews.clear();
        sCounts.clear();
        sPushTokens.clear();
        File[] data = DATA.listFiles();
        Arrays.sort(data);
        for (File f : data) {
            String name = f.getName();
            if (!name.matches("(conference|exhibitor)_\\d+\\.sql")) continue;
            String kind = name.substring(0, name.indexOf('_'));
            int no = Integer.parseInt(name.replaceAll("\\D", ""));
            List<File> sql = new ArrayList<>();
            File[] schema = new File("src/main/sql").listFiles((d, n) -> n.startsWith(kind) && n.endsWith(".sql"));
            Arrays.sort(schema);
            sql.addAll(Arrays.asList(schema));
            sql.add(f);
            File db = new File(OUT, no + "/" + (kind.equals("conference") ? "ConferenceDB.sql" : "ExhibitorDB.sql"));
            StubDatabases.build(db, sql.toArray(new File[0]));
            long newest = 0;
            for (File s : sql) newest = Math.max(newest, s.lastModified());
            db.setLastModified(newest);
            if (kind.equals("conference")) {
                sFiles.computeIfAbsent(no, k -> new TreeMap<>()).put(db.getName(), db);
                if (no != BASE_SOCIETY) addFiles(sFiles.get(no), new File(DATA, "files/common"));
                addFiles(sFiles.get(no), new File(DATA, "files/" + no));
            } else {
                sExhibitorFiles.computeIfAbsent(no, k -> new TreeMap<>()).put(db.getName(), db);
                addFiles(sExhibitorFiles.get(no), new File(DATA, "files/" + no + "/exhibitor"));
            }
        }
        for (String line : lines("users.tsv")) {
            String[] c = line.split("\t", -1);
            Map<String, Map<String, Bookmark>> user = sBookmarks.computeIfAbsent(c[0], k -> new ConcurrentHashMap<>());
            if (c.length >= 6) user.computeIfAbsent(c[1], k -> new LinkedHashMap<>()).put(c[2], new Bookmark(c[3].equals("1"), c[4], c[5]));
        }
        for (String line : lines("news.tsv")) sNews.add(line.split("\t", -1));
    }

    private static void addFiles(Map<String, File> files, File dir) {
        File[] list = dir.listFiles(File::isFile);
        if (list != null) for (File f : list) files.put(f.getName(), f);
    }

    /** The lines of a stubs/data file, without blank lines and # comments. */
    static List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
            if (!l.trim().isEmpty() && !l.startsWith("#")) out.add(l);
        }
        return out;
    }

    // ------------------------------------------------------------------ dispatch

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            if (host.startsWith("www.googleapis.com") || host.startsWith("accounts.google.com")) {
                StubGoogle.handle(ex, path);
            } else if (ex.getRequestMethod().equals("GET")) {
                sendFile(ex, path);
            } else if (ex.getRequestMethod().equals("POST")) {
                Map<String, String> form = form(String.valueOf(ex.getRequestURI().getRawQuery()));
                form.putAll(form(new String(readBody(ex), StandardCharsets.UTF_8)));
                String api = path.substring(path.lastIndexOf('/') + 1);
                if (api.equals("CheckFiles")) {
                    // Society/CheckFiles and Exhibitor/CheckFiles, each with SocietyID and Date
                    String no = String.valueOf(form.get("SocietyID"));
                    boolean exhibitor = path.contains("/Exhibitor/");
                    Map<String, File> files = (exhibitor ? sExhibitorFiles : sFiles).get(no.matches("\\d+") ? Integer.parseInt(no) : -1);
                    send(ex, 200, fileList(files, no + (exhibitor ? "/exhibitor/" : "/"), form.get("Date")), false);
                } else if (api.equals("GetInformation")) {
                    send(ex, 200, information(form), false);
                } else if (api.startsWith("sync")) {
                    send(ex, 200, sync(api, form), true);
                } else if (api.equals("PutToken")) {
                    send(ex, 200, putToken(form), false);
                } else {
                    String xml = count(api, form);
                    send(ex, xml == null ? 404 : 200, xml == null ? "" : xml, false);
                }
            } else {
                send(ex, 404, "", false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e), false);
        } finally {
            ex.close();
        }
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Sends text as UTF-8; the two bookmark-sync parsers drop the first 3 bytes, so their replies start with a BOM. */
    static void send(HttpExchange ex, int status, String text, boolean bom) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        if (bom) {
            byte[] b = new byte[body.length + 3];
            b[0] = (byte) 0xEF;
            b[1] = (byte) 0xBB;
            b[2] = (byte) 0xBF;
            System.arraycopy(body, 0, b, 3, body.length);
            body = b;
        }
        ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json; charset=UTF-8" : "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ------------------------------------------------------------------ files and the update check

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return f.format(millis);
    }

    /** Milliseconds of an app date (yyyy/MM/dd HH:mm:ss); 0 for none or an unreadable one. */
    static long millis(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            return date == null ? 0 : f.parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The Files list (url, date, size) of the files newer than the date sent; 104 for an unknown society. */
    static String fileList(Map<String, File> files, String prefix, String since) {
        if (files == null) return "<Files result=\"104\"></Files>";
        StringBuilder xml = new StringBuilder("<Files result=\"0\">");
        long after = millis(since) / 1000;
        for (File f : files.values()) {
            if (f.lastModified() / 1000 <= after) continue;
            xml.append("<File><url>").append(FILES_URL).append(prefix).append(URLEncoder.encode(f.getName(), StandardCharsets.UTF_8).replace("+", "%20"))
                    .append("</url><date>").append(date(f.lastModified())).append("</date><size>").append(f.length()).append("</size></File>");
        }
        return xml.append("</Files>").toString();
    }

    /** GET .../<society>/<name> or .../<society>/exhibitor/<name> (any host: the abstract PDFs come from the PDF hosts). */
    static void sendFile(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/(\\d+)/(exhibitor/)?([^/]+)$").matcher(path);
        Map<String, File> files = m.find() ? (m.group(2) == null ? sFiles : sExhibitorFiles).get(Integer.parseInt(m.group(1))) : null;
        File f = files == null ? null : files.get(m.group(3));
        if (f == null) {
            send(ex, 404, "", false);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    // ------------------------------------------------------------------ news

    /** The society's news items (stubs/data/news.tsv: no, society, date, title, text, url) newer than Date, oldest first. */
    static String information(Map<String, String> form) {
        List<String[]> items = new ArrayList<>();
        for (String[] n : sNews) {
            if (n[1].equals(form.get("SocietyID")) && millis(n[2]) > millis(form.get("Date"))) items.add(n);
        }
        items.sort((a, b) -> Long.compare(millis(a[2]), millis(b[2])));
        StringBuilder xml = new StringBuilder("<GetInformation result=\"0\">");
        for (String[] n : items) {
            xml.append("<Information><InfoNo>").append(n[0]).append("</InfoNo><Title>").append(esc(n[3])).append("</Title><Text>")
                    .append(esc(n[4])).append("</Text><URL>").append(esc(n[5])).append("</URL><UpDate>").append(n[2]).append("</UpDate></Information>");
        }
        return xml.append("</GetInformation>").toString();
    }

    // ------------------------------------------------------------------ bookmark sync

    /**
     * syncAbstractBookmark, syncSessionBookmark, syncPersonBookmark: merges the app's list into the user's
     * (the newer update time wins) and returns the whole merged list.
     */
    static String sync(String api, Map<String, String> form) {
        String kind = api.replace("sync", "").replace("Bookmark", "").toLowerCase();
        String keyParam = kind.equals("person") ? "strPersonName" : kind.equals("session") ? "intSessionNo" : "intAbstractNo";
        String keyTag = kind.equals("person") ? "PersonName" : kind.equals("session") ? "SessionNo" : "AbstractNo";
        Map<String, Map<String, Bookmark>> user = sBookmarks.get(String.valueOf(form.get("strUserID")));
        if (user == null) return "<" + api + " result=\"" + RESULT_WRONG_ID + "\"></" + api + ">";
        Map<String, Bookmark> marks = user.computeIfAbsent(kind, k -> new LinkedHashMap<>());
        StringBuilder xml = new StringBuilder("<" + api + " result=\"0\">");
        synchronized (marks) {
            int count = Integer.parseInt(form.getOrDefault("intBookmarkCount", "0"));
            for (int i = 1; i <= count; i++) {
                String key = form.get(keyParam + i);
                Bookmark sent = new Bookmark("1".equals(form.get("intBookmarked" + i)), form.get("strMemo" + i), form.get("datUpdate" + i));
                Bookmark held = marks.get(key);
                if (key != null && (held == null || millis(sent.update) > millis(held.update))) marks.put(key, sent);
            }
            for (Map.Entry<String, Bookmark> e : marks.entrySet()) {
                Bookmark b = e.getValue();
                xml.append("<Item><").append(keyTag).append('>').append(esc(e.getKey())).append("</").append(keyTag)
                        .append("><IsBookmarked>").append(b.on ? 1 : 0).append("</IsBookmarked><StrMemo>").append(esc(b.memo))
                        .append("</StrMemo><datUpdate>").append(esc(b.update)).append("</datUpdate></Item>");
            }
        }
        return xml.append("</").append(api).append('>').toString();
    }

    // ------------------------------------------------------------------ like and bookmark counts

    /** The count endpoints; a post of 1 adds one, of 0 takes one away. Null for an unknown call. */
    static String count(String api, Map<String, String> form) {
        String society = form.get("SocietyId");
        String no = form.containsKey("intSessionNo") ? form.get("intSessionNo") : form.get("intAbstractNo");
        String[] shape;
        switch (api) {
            case "getAbstractLikeCount": shape = new String[] {"like", null, "AbstractLikeCount", "AbstractNo", "LikeCount"}; break;
            case "postAbstractLike": shape = new String[] {"like", "Like", "AbstractLike", "AbstractNo", "LikeCount"}; break;
            case "getBookmarkRegisteredCount": shape = new String[] {"bookmark", null, "BookmarkRegisteredCount", "AbstractNo", "RegisteredCount"}; break;
            case "postBookmarkRegistered": shape = new String[] {"bookmark", "BookmarkRegistered", "BookmarkRegistered", "AbstractNo", "RegisteredCount"}; break;
            case "postSessionBookmarkRegistered": shape = new String[] {"session", "BookmarkRegistered", "SessionBookmarkRegistered", "SessionNo", "RegisteredCount"}; break;
            default: return null;
        }
        if (society == null || no == null || !no.matches("\\d+")) return "<" + api + " result=\"1\"></" + api + ">";
        String key = shape[0] + "/" + society + "/" + no;
        int delta = shape[1] == null ? 0 : "1".equals(form.get(shape[1])) ? 1 : -1;
        int n = sCounts.compute(key, (k, v) -> Math.max(0, (v == null ? 0 : v) + delta));
        return "<" + api + " result=\"0\"><" + shape[2] + "><" + shape[3] + ">" + no + "</" + shape[3] + "><" + shape[4] + ">" + n
                + "</" + shape[4] + "></" + shape[2] + "></" + api + ">";
    }

    // ------------------------------------------------------------------ push tokens

    /** Keeps the token per device (DeviceID, Token); Unregister=1 drops the device's token if it matches. */
    static String putToken(Map<String, String> form) {
        String device = form.get("DeviceID");
        String token = form.get("Token");
        if (device == null || token == null || token.isEmpty()) return "<PutToken result=\"1\"></PutToken>";
        if ("1".equals(form.get("Unregister"))) sPushTokens.remove(device, token);
        else sPushTokens.put(device, token);
        return "<PutToken result=\"0\"></PutToken>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
