// The stand-in server's Google part (test scope): the OAuth token endpoint and Calendar v3 events, kept in
// memory per calendar id; each calendar call must carry an access token this endpoint issued and not yet expired.
package jp.co.telvivio.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubGoogle {

    static final long LIFETIME = 3599;

    /** access token -> expiry (ms); refresh token -> client id; codes already exchanged. */
    static final Map<String, Long> sAccess = new ConcurrentHashMap<>();
    static final Map<String, String> sRefresh = new ConcurrentHashMap<>();
    static final Set<String> sUsedCodes = ConcurrentHashMap.newKeySet();
    /** calendar id -> event id -> event. */
    static final Map<String, Map<String, JSONObject>> sEvents = new ConcurrentHashMap<>();

    static void reset() {
        sAccess.clear();
        sRefresh.clear();
        sUsedCodes.clear();
        sEvents.clear();
    }

    /** Issues an access token and a refresh token for the client, as the authorization_code grant does. */
    public static String[] authorize(String clientId) {
        String access = "ya29." + UUID.randomUUID();
        String refresh = "1//" + UUID.randomUUID();
        sAccess.put(access, System.currentTimeMillis() + LIFETIME * 1000);
        sRefresh.put(refresh, clientId);
        return new String[] {access, refresh};
    }

    /** The event as the calendar holds it, or null. */
    public static JSONObject event(String calendarId, String eventId) {
        Map<String, JSONObject> events = sEvents.get(calendarId);
        return events == null || eventId == null ? null : events.get(eventId);
    }

    static void handle(HttpExchange ex, String path) throws IOException {
        try {
            if (path.equals("/o/oauth2/token") && ex.getRequestMethod().equals("POST")) {
                token(ex, StubServer.form(new String(StubServer.readBody(ex), StandardCharsets.UTF_8)));
            } else if (path.startsWith("/calendar/v3/calendars/")) {
                calendar(ex, path.substring("/calendar/v3/calendars/".length()).split("/"));
            } else {
                error(ex, 404, "Not Found");
            }
        } catch (JSONException e) {
            error(ex, 400, "Parse Error");
        }
    }

    static void token(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
        String grant = String.valueOf(form.get("grant_type"));
        String client = form.get("client_id");
        JSONObject reply = new JSONObject();
        if (grant.equals("authorization_code")) {
            String code = form.get("code");
            // Any non-empty code not used before is accepted for any client id, and no
            // client_secret or redirect_uri is checked, while Google accepts only a code it issued
            // to that client.
            if (code == null || code.isEmpty() || client == null || !sUsedCodes.add(code)) {
                oauthError(ex, "invalid_grant");
                return;
            }
            String[] t = authorize(client);
            reply.put("access_token", t[0]).put("expires_in", LIFETIME).put("refresh_token", t[1]);
        } else if (grant.equals("refresh_token")) {
            String owner = sRefresh.get(String.valueOf(form.get("refresh_token")));
            if (owner == null || !owner.equals(client)) {
                oauthError(ex, "invalid_grant");
                return;
            }
            String access = "ya29." + UUID.randomUUID();
            sAccess.put(access, System.currentTimeMillis() + LIFETIME * 1000);
            reply.put("access_token", access).put("expires_in", LIFETIME);
        } else {
            oauthError(ex, "unsupported_grant_type");
            return;
        }
        // The reply always names the calendar scope, whatever was asked for, while Google names
        // the scopes actually granted.
        reply.put("scope", "https://www.googleapis.com/auth/calendar").put("token_type", "Bearer");
        StubServer.send(ex, 200, reply.toString(2), false);
    }

    static void oauthError(HttpExchange ex, String error) throws IOException, JSONException {
        StubServer.send(ex, 400, new JSONObject().put("error", error).toString(2), false);
    }

    /** The token of a call: the Authorization header ("OAuth x", "Bearer x") or the access_token in the query. */
    static boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = null;
        if (auth != null && auth.contains(" ")) token = auth.substring(auth.indexOf(' ') + 1).trim();
        Matcher m = Pattern.compile("access_token=([^&?#]*)").matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
        if ((token == null || token.isEmpty()) && m.find()) token = URLDecoder.decode(m.group(1), StandardCharsets.UTF_8);
        Long expiry = token == null ? null : sAccess.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** calendars/{calendarId}/events[/{eventId}]: list (CheckToken's token test), insert, update, delete. */
    static void calendar(HttpExchange ex, String[] seg) throws IOException, JSONException {
        if (!authorized(ex)) {
            error(ex, 401, "Invalid Credentials");
            return;
        }
        if (seg.length < 2 || seg.length > 3 || !seg[1].equals("events")) {
            error(ex, 404, "Not Found");
            return;
        }
        String method = ex.getRequestMethod();
        // Any calendar id gets an empty calendar on first use, while Google answers 404 for a
        // calendar that does not exist or is not shared.
        Map<String, JSONObject> events = sEvents.computeIfAbsent(URLDecoder.decode(seg[0], StandardCharsets.UTF_8), k -> new LinkedHashMap<>());
        synchronized (events) {
            if (seg.length == 2 && method.equals("GET")) {
                // Lists every event in one page with no nextPageToken and ignores query filters
                // such as timeMin, while Google pages its results.
                JSONArray items = new JSONArray(events.values());
                JSONObject list = new JSONObject().put("kind", "calendar#events").put("summary", seg[0]).put("items", items);
                StubServer.send(ex, 200, list.toString(2), false);
            } else if (seg.length == 2 && method.equals("POST")) {
                JSONObject e = new JSONObject(new String(StubServer.readBody(ex), StandardCharsets.UTF_8));
                JSONObject event = new JSONObject().put("kind", "calendar#event").put("id", UUID.randomUUID().toString().replace("-", ""))
                        .put("status", "confirmed").put("created", OffsetDateTime.now().toString());
                events.put(event.getString("id"), fill(event, e));
                StubServer.send(ex, 200, event.toString(2), false);
            } else if (seg.length == 3 && events.containsKey(seg[2])) {
                JSONObject event = events.get(seg[2]);
                if (method.equals("PUT")) {
                    fill(event, new JSONObject(new String(StubServer.readBody(ex), StandardCharsets.UTF_8)));
                    StubServer.send(ex, 200, event.toString(2), false);
                } else if (method.equals("DELETE")) {
                    events.remove(seg[2]);
                    StubServer.send(ex, 204, "", false);
                } else {
                    // A GET or PATCH on a single event gets 405 here, while Google returns or
                    // patches the event.
                    error(ex, 405, "Method Not Allowed");
                }
            } else {
                error(ex, 404, "Not Found");
            }
        }
    }

    /** Copies the fields the app sends (summary, location, start, end) into the event. */
    static JSONObject fill(JSONObject event, JSONObject sent) throws JSONException {
        if (!sent.has("start") || !sent.has("end")) throw new JSONException("start and end are required");
        for (String key : new String[] {"summary", "location", "start", "end"}) {
            if (sent.has(key)) event.put(key, sent.get(key));
        }
        return event.put("updated", OffsetDateTime.now().toString());
    }

    static void error(HttpExchange ex, int code, String message) throws IOException {
        try {
            JSONObject err = new JSONObject().put("code", code).put("message", message);
            if (code == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"");
            StubServer.send(ex, code, new JSONObject().put("error", err).toString(2), false);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
