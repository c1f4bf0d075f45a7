// Part of the stand-in for the app's own servers (see StubServer): one request, its query, its
// form fields and its multipart parts, and the signed-in user its `token` names.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Req {
    /** A multipart part: its file name (null for a field) and its bytes. */
    static class Part {
        String filename;
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    final String method;
    final Map<String, List<String>> query = new HashMap<>();
    final Map<String, List<String>> form = new HashMap<>();
    final Map<String, Part> parts = new HashMap<>();
    /** The user of the request's token; null when signed out. */
    Store.User user;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        parse(ex.getRequestURI().getRawQuery(), query);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || "GET".equals(method) || "HEAD".equals(method)) return;
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), form);
        } else if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1));
        }
    }

    /** First non-empty value of a query, form or text-part parameter; null when absent. */
    String param(String name) {
        for (Map<String, List<String>> m : List.of(query, form)) {
            List<String> v = m.get(name);
            if (v != null) {
                for (String s : v) {
                    if (s != null && !s.isEmpty()) return s;
                }
            }
        }
        Part p = parts.get(name);
        return p != null && p.filename == null && p.body.length > 0 ? p.text() : null;
    }

    String param(String name, String dflt) {
        String v = param(name);
        return v == null ? dflt : v;
    }

    int intParam(String name, int dflt) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** The signed-in user, or the refusal the app shows when it is signed out. */
    Store.User needUser() throws StubServer.ApiError {
        if (user == null) throw new StubServer.ApiError(401, "请先登录");
        return user;
    }

    private static void parse(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = dec(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : dec(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the next boundary
            Part p = new Part();
            p.body = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            Matcher fm = FILENAME.matcher(head);
            if (fm.find()) p.filename = fm.group(1);
            Matcher nm = NAME.matcher(head);
            if (nm.find()) parts.put(nm.group(1), p);
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
