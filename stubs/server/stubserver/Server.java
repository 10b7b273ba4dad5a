// The replacement of the app's backend for tests and runs: the HTTP plumbing.
// POST /qy answers the app's functions (form field "function"), POST /adoss stores uploads,
// GET /files/... serves them, GET /qrcode draws QR images, other GETs serve the seeded pages.
// Tests: Server s = Server.start(0); then set Constant.SystemContext.sUrl = s.getQyUrl(),
// sUrl_upload_image = s.getUploadUrl(), sUrl_chat_upload_imge = s.getChatImageUploadUrl(),
// sUrl_chat_upload_audio = s.getChatAudioUploadUrl(); Server.captchaFor(phone);
// Server.certificationsOf(account); Server.stop().
// Alone: java stubserver.Server <port> (from the project root, which holds stubs/server/seed.json).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Server {

    private static Server current;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    final Store store;

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(baseUrl);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/qy", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                handleFunction(ex);
            }
        });
        http.createContext("/adoss", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                handleUpload(ex);
            }
        });
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                handleGet(ex);
            }
        });
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port); a running one is stopped first. */
    public static synchronized Server start(int port) throws IOException {
        stop();
        Server s = new Server(port);
        s.http.start();
        current = s;
        return s;
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current.executor.shutdownNow();
            current = null;
        }
    }

    public static Server current() {
        return current;
    }

    /** The last captcha issued (getCaptcha) for this phone number, or null. */
    public static String captchaFor(String account) {
        Server s = current;
        if (s == null) {
            return null;
        }
        synchronized (s.store) {
            return s.store.lastCaptcha.get(account);
        }
    }

    /** The identity verifications stored (certicationPersonal) for this account, oldest first. */
    public static List<JSONObject> certificationsOf(String account) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        Server s = current;
        synchronized (s.store) {
            for (JSONObject c : s.store.certifications) {
                if (account.equals(c.getString("owner"))) {
                    mine.add(c);
                }
            }
        }
        return mine;
    }

    /** e.g. http://127.0.0.1:34567 */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The value for Constant.SystemContext.sUrl. */
    public String getQyUrl() {
        return baseUrl + "/qy";
    }

    /** The value for Constant.SystemContext.sUrl_upload_image. */
    public String getUploadUrl() {
        return baseUrl + "/adoss";
    }

    public String getChatImageUploadUrl() {
        return baseUrl + "/adoss?dir=image";
    }

    public String getChatAudioUploadUrl() {
        return baseUrl + "/adoss?dir=audio";
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Server s = start(port);
        System.out.println("stub server on " + s.getBaseUrl() + "  (sUrl " + s.getQyUrl() + ", uploads "
                + s.getUploadUrl() + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------

    private void handleFunction(HttpExchange ex) throws IOException {
        JSONObject out;
        String fn = "";
        try {
            Req r = readRequest(ex);
            fn = r.p("function");
            synchronized (store) {
                out = Functions.call(store, fn, r);
            }
        } catch (Fail f) {
            out = new JSONObject(true);
            out.put("result", false);
            out.put("reason", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = new JSONObject(true);
            out.put("result", false);
            out.put("reason", "服务器内部错误");
        }
        send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(out).getBytes("UTF-8"));
    }

    private void handleUpload(HttpExchange ex) throws IOException {
        Req r = readRequest(ex);
        String dir = r.p("dir");
        JSONArray list = new JSONArray();
        synchronized (store) {
            for (Part part : r.files) {
                String url = store.saveFile(dir, part.filename, part.contentType, part.data);
                JSONObject o = new JSONObject(true);
                o.put("error", "0");
                o.put("url", url);
                o.put("result", true);
                list.add(o);
            }
        }
        Object out;
        if (list.size() == 1) {
            out = list.get(0);
        } else if (list.isEmpty()) {
            JSONObject o = new JSONObject(true);
            o.put("error", "1");
            o.put("result", false);
            o.put("reason", "没有上传文件");
            out = o;
        } else {
            out = list;
        }
        send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(out).getBytes("UTF-8"));
    }

    private void handleGet(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        if (path.startsWith("/files/")) {
            byte[] data = null;
            String type = null;
            synchronized (store) {
                String name = store.findFile(path.substring("/files/".length()));
                if (name != null) {
                    data = store.files.get(name);
                    type = store.fileTypes.get(name);
                }
            }
            if (data != null) {
                send(ex, 200, type, data);
                return;
            }
        } else if (path.equals("/qrcode")) {
            Map<String, String> q = new LinkedHashMap<String, String>();
            parseUrlEncoded(query, q);
            String text = q.get("text");
            if (text != null && text.length() > 0) {
                send(ex, 200, "image/png", QrImage.png(text, 300));
                return;
            }
        } else {
            String page;
            synchronized (store) {
                page = store.page(path, query);
            }
            if (page != null) {
                send(ex, 200, "text/html;charset=UTF-8", page.getBytes("UTF-8"));
                return;
            }
        }
        send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // One request a connection: the JDK server now and then misses a request that comes on a
        // kept-alive connection, and the client then waits out its read timeout.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    // ---------------------------------------------------------------------------------------
    // Request reading: query string plus a form-urlencoded or multipart body.

    static class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    private static Req readRequest(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        List<Part> files = new ArrayList<Part>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, boundary(type), params, files);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, "UTF-8"), params);
        }
        return new Req(params, files);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }

    static void parseUrlEncoded(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
            List<Part> files) throws UnsupportedEncodingException {
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(body, start, end, params, files);
            pos = next;
        }
    }

    private static void readPart(byte[] body, int start, int end, Map<String, String> params, List<Part> files)
            throws UnsupportedEncodingException {
        Part part = new Part();
        int p = start;
        while (p < end) {
            int eol = indexOf(body, new byte[] { '\n' }, p);
            if (eol < 0 || eol > end) {
                eol = end;
            }
            String line = new String(body, p, eol - p, "UTF-8").trim();
            p = eol + 1;
            if (line.isEmpty()) {
                break;
            }
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                part.name = attr(line, "name");
                part.filename = attr(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                part.contentType = line.substring("content-type:".length()).trim();
            }
        }
        byte[] data = new byte[Math.max(0, end - p)];
        System.arraycopy(body, Math.min(p, end), data, 0, data.length);
        part.data = data;
        if (part.filename != null || (part.contentType != null && !part.contentType.startsWith("text/"))) {
            files.add(part);
        } else if (part.name != null) {
            params.put(part.name, new String(data, "UTF-8"));
        }
    }

    private static String attr(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                String v = piece.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
