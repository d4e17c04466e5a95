/*
 * Runs an HTTP/1.1 server on a loopback port, answering each accepted connection on its own daemon
 * thread and closing it after one reply. Requests are routed by path: "/files/" serves bytes from
 * the shared files map, "/page/" returns a small HTML page, upload paths store the first multipart
 * file part under a new "u<n>" name, "/admin/" goes to the admin switch, and any path containing
 * c_api/ or m_api/ goes to Api.call as a form map, with results written back as JSON. A websocket
 * upgrade keeps the socket open as a Peer in the peers set: complete text messages go to
 * api.socket, and broadcast pushes text to every peer whose room equals an order id. The public
 * admin methods mostly hold the api lock while they change orders, users or settings. The stop
 * method closes the listener and every socket still in the open set.
 */
package backend;

import static backend.Api.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had: one local port (127.0.0.1) serves the c_api/m_api form
 * calls, image uploads and the files, the chat WebSocket, and an admin entry (POST /admin/&lt;action&gt; and the
 * public methods below) for what the masters and the payment providers do. State is kept in memory.
 */
public final class BackendServer {
    static final class Peer {
        final Socket sock;
        volatile Integer userId;
        volatile int room = -1;

        Peer(Socket s) { sock = s; }

        synchronized void frame(int op, byte[] d) {
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                b.write(0x80 | op);
                if (d.length < 126) b.write(d.length);
                else if (d.length < 65536) { b.write(126); b.write(d.length >> 8); b.write(d.length & 0xFF); }
                else { b.write(127); for (int k = 7; k >= 0; k--) b.write((int) ((long) d.length >> (8 * k)) & 0xFF); }
                b.write(d);
                sock.getOutputStream().write(b.toByteArray());
                sock.getOutputStream().flush();
            } catch (IOException ignored) {
            }
        }

        void send(String text) { frame(1, text.getBytes(UTF_8)); }
    }

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private final ServerSocket server;
    final Api api;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Set<Peer> peers = ConcurrentHashMap.newKeySet();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final AtomicInteger uploads = new AtomicInteger();

    private BackendServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        api = new Api(this);
        byte[] png = Base64.getDecoder().decode(Seed.PNG);
        for (String n : new String[]{"ad1.png", "ad2.png"}) files.put(n, png);
        for (int id : api.masters.keySet()) files.put("m" + id + ".png", png);
        for (int jid : api.jobs.keySet()) files.put("icon-" + jid + ".png", png);
        files.put("app-release.apk", "stand-in update package\n".getBytes(UTF_8));
        Thread t = new Thread(this::accept, "backend-accept");
        t.setDaemon(true);
        t.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getLocalPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- admin entry: the masters' side, payment providers, operators ----
    public int quote(int orderId, int masterId, String price, String remark) {
        synchronized (api) { return Orders.quote(api, orderId, masterId, price, remark); }
    }

    public void appoint(int orderId, String visitDate) {
        synchronized (api) {
            Model.Order o = Orders.check(api, orderId, List.of(1), "预约");
            o.visitDate = visitDate == null ? "" : visitDate;
            api.status(o, 2, "师傅已预约", "上门时间 " + o.visitDate);
        }
    }

    public void startWork(int orderId) {
        synchronized (api) { api.status(Orders.check(api, orderId, List.of(1, 2), "开始服务"), 3, "师傅开始服务", "师傅已上门开始服务"); }
    }

    public void finishWork(int orderId, String... photoUrls) {
        synchronized (api) { Orders.finish(api, orderId, Arrays.asList(photoUrls)); }
    }

    public void inspectFail(int orderId, String reason) {
        synchronized (api) { Orders.inspectFail(api, orderId, reason); }
    }

    public void agreeRefund(int refundId, String explain) {
        synchronized (api) { Orders.dispose(api, refundId, true, explain); }
    }

    public void refuseRefund(int refundId, String explain) {
        synchronized (api) { Orders.dispose(api, refundId, false, explain); }
    }

    /** The refund id of an order's current refund, 0 when none. */
    public int refundIdOf(int orderId) {
        synchronized (api) { return api.orderById(orderId).refund == null ? 0 : api.orderById(orderId).refund.id; }
    }

    public void sendChat(int orderId, String text) { sendChat(orderId, "text", text); }

    public void sendChat(int orderId, String contentType, String content) {
        synchronized (api) { Orders.masterSay(api, orderId, contentType, content); }
    }

    /** Confirms an alipay/wxpay payment as paid (payNo null or empty: the newest unpaid one). */
    public boolean confirmPayment(String payNo) { return api.confirm(payNo); }

    public void setMaintenance(boolean on, String time) {
        synchronized (api) { api.servicing = on ? 1 : 0; api.servicingTime = time == null ? "" : time; }
    }

    public void setVersion(String version, int versionCode) {
        synchronized (api) { api.version = version; api.versionCode = versionCode; }
    }

    public void setAuth(String phone, int state) {
        synchronized (api) {
            Model.User u = user(phone);
            u.isAuth = state;
            api.msg(u.id, 0, null, state == 2 ? "认证成功" : state == 3 ? "认证失败" : "认证状态更新", state == 3 ? "认证未通过，请重新认证" : "认证状态已更新");
        }
    }

    public String lastSms(String phone) { return api.lastSms(phone); }

    public void addBalance(String phone, String amount) {
        synchronized (api) {
            long c = cents(amount);
            if (c <= 0) throw new IllegalArgumentException("金额不正确");
            Model.User u = user(phone);
            u.balance += c;
            api.trade(u.id, 4, c, null, "赔付", "wallet");
        }
    }

    private Model.User user(String phone) {
        Model.User u = api.byPhone(phone);
        if (u == null) throw new IllegalStateException("用户不存在");
        return u;
    }

    private Object admin(String action, Map<String, String> f) {
        Map<String, Object> r = m();
        try {
            int order = i(f, "order_id"), refund = i(f, "refund_id") == 0 && order != 0 ? refundIdOf(order) : i(f, "refund_id");
            switch (action) {
                case "quote": r.put("quote_id", quote(order, i(f, "master_id"), s(f, "price"), s(f, "remark"))); break;
                case "appoint": appoint(order, s(f, "visit_date")); break;
                case "startwork": startWork(order); break;
                case "finishwork": finishWork(order, strs(s(f, "imgs")).toArray(new String[0])); break;
                case "inspectfail": inspectFail(order, s(f, "reason")); break;
                case "agreerefund": agreeRefund(refund, s(f, "explain")); break;
                case "refuserefund": refuseRefund(refund, s(f, "explain")); break;
                case "sendchat": sendChat(order, s(f, "content_type").isEmpty() ? "text" : s(f, "content_type"), s(f, "content")); break;
                case "confirmpayment": r.put("confirmed", confirmPayment(s(f, "pay_no")) ? 1 : 0); break;
                case "setmaintenance": setMaintenance(i(f, "on") == 1, s(f, "time")); break;
                case "setversion": setVersion(s(f, "version"), i(f, "code")); break;
                case "setauth": setAuth(s(f, "phone"), i(f, "state")); break;
                case "lastsms": r.put("code", String.valueOf(lastSms(s(f, "phone")))); break;
                case "addbalance": addBalance(s(f, "phone"), s(f, "amount")); break;
                case "orders":
                    synchronized (api) {
                        return ok(map(api.orders, o -> m("order_id", o.id, "order_no", o.no, "name", o.name, "status", o.status,
                                "phone", api.users.get(o.userId).phone, "refund_id", o.refund == null ? 0 : o.refund.id)));
                    }
                default: return err(404, "unknown admin action " + action);
            }
            return ok(r);
        } catch (RuntimeException e) {
            return err(401, String.valueOf(e.getMessage()));
        }
    }

    void broadcast(int orderId, String text) {
        for (Peer p : peers) if (p.room == orderId) p.send(text);
    }

    // ---- HTTP/1.1 over ServerSocket ----
    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> handle(s), "backend-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    private void handle(Socket sock) {
        try (Socket s = sock) {
            s.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.split(" ").length < 2) return;
            String[] rl = line.split(" ");
            Map<String, String> h = new HashMap<>();
            for (String l; (l = readLine(in)) != null && !l.isEmpty(); ) {
                int c = l.indexOf(':');
                if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
            }
            if ("websocket".equalsIgnoreCase(h.get("upgrade"))) {
                s.setSoTimeout(0);
                websocket(s, in, h);
                return;
            }
            if ("100-continue".equalsIgnoreCase(h.get("expect"))) s.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
            byte[] body = readBody(in, h);
            String target = rl[1].replaceFirst("^[a-zA-Z]+://[^/]*", "");
            int q = target.indexOf('?');
            String path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), UTF_8);
            String low = path.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            String ctype = h.getOrDefault("content-type", "");
            OutputStream out = s.getOutputStream();
            if (low.startsWith("/files/")) {
                byte[] f = files.get(path.substring(7));
                if (f == null) reply(out, 404, "text/plain", "not found".getBytes(UTF_8));
                else reply(out, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream"), f);
                return;
            }
            if (low.startsWith("/page/")) {
                reply(out, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>微活平台</title></head><body><h3>微活平台</h3><p>"
                        + path.substring(6).replaceAll("[<>&]", "") + "</p></body></html>").getBytes(UTF_8));
                return;
            }
            Object json;
            if (low.endsWith("upload.php") || low.endsWith("/uploadpic")) json = upload(ctype, body, low.endsWith("/uploadpic"));
            else {
                Map<String, String> form = new LinkedHashMap<>();
                if (q >= 0) form(target.substring(q + 1), form);
                if (!ctype.startsWith("multipart/")) form(new String(body, UTF_8), form);
                int c = low.indexOf("c_api/"), m = low.indexOf("m_api/");
                int at = c < 0 ? m : m < 0 ? c : Math.min(c, m);
                if (low.startsWith("/admin/")) json = admin(low.substring(7), form);
                else if (at >= 0) json = api.call(low.substring(at), form);
                else json = err(404, "接口不存在");
            }
            reply(out, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(UTF_8));
        } catch (IOException | RuntimeException e) {
            if (!server.isClosed() && !(e instanceof SocketException) && !(e instanceof EOFException)) e.printStackTrace();
        } finally {
            open.remove(sock);
        }
    }

    private static void reply(OutputStream out, int code, String type, byte[] data) throws IOException {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length
                + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
        out.write(data);
        out.flush();
    }

    private static void form(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            into.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') b.write(c);
        if (c < 0 && b.size() == 0) return null;
        return b.toString(ISO_8859_1).replaceAll("\r$", "");
    }

    private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        int n = Integer.parseInt(h.getOrDefault("content-length", "0"));
        byte[] b = in.readNBytes(n);
        if (b.length < n) throw new EOFException();
        return b;
    }

    // ---- uploads (multipart/form-data) ----
    private Object upload(String ctype, byte[] body, boolean imgPath) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
        if (!bm.find()) return err(401, "请选择图片");
        byte[] delim = ("--" + bm.group(1)).getBytes(ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2, next = indexOf(body, delim, start), hend = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (next < 0 || hend < 0 || hend > next) break;
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, start, hend - start, UTF_8));
            if (fn.find()) {
                String ext = fn.group(1).replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
                String name = "u" + uploads.incrementAndGet() + (ext.isEmpty() ? ".jpg" : ext.toLowerCase(Locale.ROOT));
                files.put(name, Arrays.copyOfRange(body, hend + 4, Math.max(hend + 4, next - 2)));
                String url = baseUrl() + "files/" + name;
                return ok(imgPath ? m("imgPath", url, "url", url, "thumb", url) : m("url", url, "thumb", url));
            }
            pos = next;
        }
        return err(401, "请选择图片");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = Math.max(from, 0); k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }

    // ---- chat WebSocket (RFC 6455, text frames) ----
    private void websocket(Socket s, InputStream raw, Map<String, String> h) throws IOException {
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((h.getOrDefault("sec-websocket-key", "") + GUID).getBytes(ISO_8859_1)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept
                + "\r\n\r\n").getBytes(ISO_8859_1));
        s.getOutputStream().flush();
        DataInputStream in = new DataInputStream(raw);
        Peer p = new Peer(s);
        peers.add(p);
        try {
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            int msgOp = 0;
            while (true) {
                int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte(), op = b0 & 0x0F;
                long len = b1 & 0x7F;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] d = new byte[(int) len];
                in.readFully(d);
                for (int k = 0; k < d.length; k++) d[k] ^= mask[k % 4];
                if (op == 8) { p.frame(8, d); break; }
                if (op == 9) { p.frame(10, d); continue; }
                if (op == 10) continue;
                if (op != 0) msgOp = op;
                msg.write(d);
                if ((b0 & 0x80) != 0) {
                    if (msgOp == 1) {
                        String answer = api.socket(p, msg.toString(UTF_8));
                        if (answer != null) p.send(answer);
                    }
                    msg.reset();
                }
            }
        } catch (EOFException ignored) {
        } finally {
            peers.remove(p);
        }
    }
}
