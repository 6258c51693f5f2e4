// Stands in for the recruitment server: one loopback HTTP port with the app's four bases /api/, /pic/, /h5/, /upload/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class RecruitServer {
    public final Store store;
    private final HttpServer server;
    private final ExecutorService pool;

    private RecruitServer(int port) throws IOException {
        store = new Store();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "recruit-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/api/", ex -> serve(ex, "/api/"));
        server.createContext("/pic/", ex -> serve(ex, "/pic/"));
        server.createContext("/h5/", ex -> serve(ex, "/h5/"));
        server.createContext("/upload/", ex -> serve(ex, "/upload/"));
        server.start();
    }

    /** Starts the server on the port (0 = a free one). */
    public static RecruitServer start(int port) {
        try {
            return new RecruitServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        RecruitServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("API:    " + s.base() + "api/");
        System.out.println("PIC:    " + s.base() + "pic/");
        System.out.println("H5:     " + s.base() + "h5/");
        System.out.println("UPLOAD: " + s.base() + "upload/");
    }

    private void serve(HttpExchange ex, String prefix) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(prefix.length());
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, byte[]> files = new HashMap<>();
            if (ctype.startsWith("multipart/")) multipart(body, ctype, p, files);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), p);
            synchronized (store) {
                switch (prefix) {
                    case "/api/": {
                        String reply = Api.handle(store, name, p, base());
                        if (reply == null) send(ex, 404, "text/plain", "no such path: " + name);
                        else send(ex, 200, reply.startsWith("[") || reply.startsWith("{") ? "application/json" : "text/plain", reply);
                        break;
                    }
                    case "/h5/": {
                        if (name.equals("download/app.apk")) {
                            send(ex, 200, "application/vnd.android.package-archive", Pages.apk(store));
                            break;
                        }
                        String page = Pages.handle(store, name, p, base());
                        if (page == null) send(ex, 404, "text/html", Pages.html("404", "<p>页面不存在</p>"));
                        else send(ex, 200, "text/html", page);
                        break;
                    }
                    case "/pic/": {
                        byte[] b = store.files.get(name);
                        if (b == null && store.pictures.contains(name)) b = png(name.hashCode());
                        if (b == null) send(ex, 404, "text/plain", "no such picture: " + name);
                        else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
                        break;
                    }
                    default: {
                        byte[] f = files.get("file");
                        if (f == null && !files.isEmpty()) f = files.values().iterator().next();
                        if (f == null) {
                            send(ex, 400, "text/plain", "no file");
                            break;
                        }
                        String fn = p.getOrDefault("file", "upload.jpg").replaceAll("[^A-Za-z0-9._-]", "_");
                        String path = "upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + store.nextId() + "_" + fn;
                        store.files.put(path, f);
                        send(ex, 200, "text/plain", path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** Query string or form body into p (UTF-8). */
    static void form(String q, Map<String, String> p) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            p.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
        }
    }

    static String decode(String x) {
        try {
            return URLDecoder.decode(x, "UTF-8");
        } catch (Exception e) {
            return x;
        }
    }

    /** multipart/form-data: text fields into p, file parts into files (and their file names into p). */
    static void multipart(byte[] body, String ctype, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = ctype.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1), mark = "--" + boundary;
        int i = all.indexOf(mark);
        while (i >= 0) {
            int start = i + mark.length();
            int next = all.indexOf("\r\n" + mark, start);
            if (all.startsWith("--", start) || next < 0) break;
            String part = all.substring(start + 2, next);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String head = new String(part.substring(0, h).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                byte[] content = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
                String name = m.find() ? m.group(1) : "file";
                if (head.contains("filename=\"")) {
                    files.put(name, content);
                    p.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                } else {
                    p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            i = next + 2;
        }
    }

    /** A 48x48 PNG of one colour, for the pictures the data file names. */
    static byte[] png(int seed) {
        int w = 48;
        byte[] raw = new byte[w * (w * 3 + 1)];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < w; x++) {
                int o = y * (w * 3 + 1) + 1 + x * 3;
                raw[o] = (byte) (0x60 + (seed & 0x7f));
                raw[o + 1] = (byte) (0x60 + ((seed >> 8) & 0x7f));
                raw[o + 2] = (byte) (0x60 + ((seed >> 16) & 0x7f));
            }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
