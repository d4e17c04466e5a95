/*
 * Answers the app's c_api and m_api calls from in-memory state that the constructor seeds from
 * Seed rows. The synchronized call sends each key to route, then to user once an access_token
 * resolves, and last to Orders.call; answers are header/body maps from ok or err, a Fail keeps its
 * own code, and any other RuntimeException becomes 401. SMS codes are kept per purpose plus phone
 * and printed to standard output, and money is counted in cents. Alipay and wxpay payments wait in
 * payments until confirm settles the newest unpaid one or the numbered one, and chat lines reach
 * sockets through srv.broadcast.
 */
package backend;

import static java.util.stream.Collectors.*;

import backend.Model.*;
import com.google.gson.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

/** The c_api / m_api calls and the chat of the backend stand-in (the app's real backend can't be had); state in memory. */
final class Api {
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static final DateTimeFormatter TF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final BackendServer srv;
    final SecureRandom rnd = new SecureRandom();
    int seq = 1000, servicing, versionCode = 1;
    String servicingTime = "", version = "1.0.0";
    final Map<Integer, String[]> jobs = new LinkedHashMap<>(), regions = new LinkedHashMap<>(); // jid -> {tid, name}; id -> {id, parent, name}
    final Map<Integer, List<Map<String, Object>>> typeLists = new HashMap<>();
    final Map<Integer, Map<String, Object>> children = new HashMap<>();
    final Map<Integer, String> goodsNames = new HashMap<>();
    final Map<Integer, Master> masters = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Refund> refunds = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    final List<Trade> trades = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Addr> addrs = new ArrayList<>();
    final List<Goods> library = new ArrayList<>();
    final List<Chat> chats = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>();

    Api(BackendServer srv) {
        this.srv = srv;
        for (String[] g : Seed.rows(Seed.SERVICES)) for (String j : g[2].split(",")) jobs.put(num(j.split(":")[0]), new String[]{g[0], j.split(":")[1]});
        for (String[] g : Seed.rows(Seed.GOODS)) {
            goodsNames.put(num(g[1]), g[2]);
            List<Map<String, Object>> kids = new ArrayList<>();
            for (String c : g[3].split(",")) {
                String[] cc = c.split(":"), fl = cc[3].split("\\.");
                Map<String, Object> k = m("goods_child_id", num(cc[0]), "goods_child_name", cc[1], "unit", cc[2]);
                for (int i = 0; i < fl.length; i++) k.put(Seed.FLAGS[i], num(fl[i]));
                k.put("statuses", false);
                kids.add(k);
                children.put(num(cc[0]), k);
            }
            typeLists.computeIfAbsent(num(g[0]), x -> new ArrayList<>())
                    .add(m("goods_id", num(g[1]), "goods_name", g[2], "parent_id", 0, "statuses", false, "child_list", kids));
        }
        for (String[] r : Seed.rows(Seed.REGIONS)) regions.put(num(r[0]), r);
        for (String[] r : Seed.rows(Seed.MASTERS)) {
            Master ms = new Master();
            ms.id = num(r[0]); ms.name = r[1]; ms.sex = r[2]; ms.age = r[3]; ms.phone = r[4]; ms.cityId = num(r[5]); ms.areas = ints(r[6]); ms.jobs = ints(r[7]);
            ms.score = r[8]; ms.dep = "0".equals(r[9]) ? 0 : 1; ms.money = ms.dep == 0 ? "0.00" : r[9]; ms.level = r[10]; ms.served = num(r[11]); ms.car = r[12];
            ms.staff = num(r[13]); ms.intro = r[14]; ms.tags = Arrays.asList(r[15].split(",")); ms.head = "m" + ms.id + ".png";
            masters.put(ms.id, ms);
        }
        for (String[] c : Seed.rows(Seed.COMMENTS)) masters.get(num(c[0])).comments.add(comment(num(c[1]), c[2], c[3], "家具安装", c[4], "", c[5], c[6], List.of()));
    }

    // ---- helpers ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> ok(Object body) { return m("header", m("rspCode", 0, "rspMsg", "成功"), "body", body == null ? m() : body); }

    static Map<String, Object> err(int code, String msg) { return m("header", m("rspCode", code, "rspMsg", msg)); }

    static Fail fail(String msg) { return new Fail(401, msg); }

    static <T> List<Object> map(Collection<T> c, Function<T, Object> f) { return c.stream().map(f).collect(toList()); }

    static <T> List<T> where(Collection<T> c, Predicate<T> f) { return c.stream().filter(f).collect(toCollection(ArrayList::new)); }

    static <T> T first(Collection<T> c, Predicate<T> f, String msg) { return c.stream().filter(f).findFirst().orElseThrow(() -> fail(msg)); }

    static <T> List<T> rev(List<T> l) {
        Collections.reverse(l);
        return l;
    }

    static <T> Map<String, Object> paged(List<T> all, int page, int size, String key, Function<T, Object> f) {
        int pg = Math.max(page, 1), from = Math.min((pg - 1) * size, all.size()), to = Math.min(from + size, all.size());
        return m(key, map(all.subList(from, to), f), "is_next", to < all.size() ? 1 : 0, "next_page", to < all.size() ? pg + 1 : pg);
    }

    static List<Integer> ints(String s) { return strs(s).stream().map(Api::num).collect(toList()); }

    static List<String> strs(String s) { return s == null ? new ArrayList<>() : where(Arrays.asList(s.split(",")), x -> !x.isBlank()); }

    static String s(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

    static String str(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : ""; }

    static int i(Map<String, String> p, String k) { return num(s(p, k)); }

    static int num(String v) {
        try { return (int) Math.round(Double.parseDouble(v.trim())); } catch (NumberFormatException e) { return 0; }
    }

    static long cents(String v) {
        try { return new BigDecimal(v.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact(); } catch (RuntimeException e) { return -1; }
    }

    static String yuan(long c) { return BigDecimal.valueOf(c, 2).toPlainString(); }

    static String now() { return LocalDateTime.now().format(TF); }

    static String date(long millis) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TF); }

    static String statusDesc(int st) {
        return "待雇佣,待上门,已预约,服务中,待验收,待评价,交易成功,交易关闭,整改中,交易已取消".split(",")[st == 13 ? 8 : st == 99 ? 9 : st];
    }

    int next() { return ++seq; }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(rnd.nextInt(10));
        return b.toString();
    }

    String file(String name) { return srv.baseUrl() + "files/" + name; }

    String page(String name) { return srv.baseUrl() + "page/" + name; }

    User byPhone(String phone) { return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null); }

    Order order(User u, int id) { return first(orders, o -> o.id == id && o.userId == u.id, "订单不存在"); }

    Order orderById(int id) {
        for (Order o : orders) if (o.id == id) return o;
        throw new IllegalStateException("订单不存在");
    }

    Master master(int id) { return first(masters.values(), x -> x.id == id, "师傅不存在"); }

    void msg(int userId, int kind, Order o, String title, String content) {
        Msg g = new Msg();
        g.id = next(); g.userId = userId; g.kind = kind; g.title = title; g.content = content; g.time = now();
        if (o != null) { g.orderId = o.id; g.orderStatus = o.status; g.serviceType = o.kind; }
        msgs.add(g);
    }

    void status(Order o, int st, String title, String desc) {
        o.status = st;
        o.log.add(m("create_date", now(), "log_status", st, "title", title, "desc", desc, "appoint_date", o.visitDate, "remark", ""));
        msg(o.userId, 1, o, title, o.name + "：" + desc);
    }

    void trade(int userId, int type, long signedCents, Order o, String name, String payType) {
        Trade t = new Trade();
        t.id = next(); t.userId = userId; t.type = type; t.cents = signedCents; t.orderId = o == null ? 0 : o.id; t.name = name; t.payType = payType;
        t.time = now(); t.serial = "T" + System.currentTimeMillis() + t.id;
        trades.add(t);
    }

    Map<String, Object> comment(int type, String text, String explain, String orderType, String user, String head, String score, String date, List<String> imgs) {
        return m("comment_type", type, "user_evaluate", text, "master_explain", explain, "order_type", orderType, "user_name", user, "user_head", head,
                "create_date", date, "order_score", score, "completion_img", imgs);
    }

    void sendSms(String phone, String purpose) {
        if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        String[] old = sms.get(purpose + phone);
        if (old != null && System.currentTimeMillis() - Long.parseLong(old[1]) < 60_000) throw new Fail(100, "验证码已发送，请稍后再试");
        String code = digits(6);
        sms.put(purpose + phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastSms.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
    }

    void checkCode(String phone, String purpose, String code) {
        String[] c = sms.get(purpose + phone);
        if (c == null || !c[0].equals(code.trim()) || System.currentTimeMillis() - Long.parseLong(c[1]) > 600_000) throw fail("验证码错误");
        sms.remove(purpose + phone);
    }

    static void checkPwd(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 20) throw fail("密码长度为6到20位");
    }

    synchronized String lastSms(String phone) { return lastSms.get(phone); }

    User registered(String phone) {
        User u = byPhone(phone);
        if (u == null) throw fail("该手机号未注册");
        return u;
    }

    Object login(User u, Map<String, String> p) {
        String t = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
        tokens.put(t, u.id);
        if (!s(p, "deviceId").isEmpty()) u.deviceId = s(p, "deviceId");
        return ok(m("access_token", t, "user_name", u.name));
    }

    List<Coupon> usable(User u, long total) {
        return where(coupons, c -> c.userId == u.id && !c.used && c.expire > System.currentTimeMillis() && c.cents < total);
    }

    // ---- routing ----
    synchronized Object call(String key, Map<String, String> p) {
        try {
            return route(key, p);
        } catch (Fail f) {
            return err(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return err(401, "请求参数错误");
        }
    }

    Object route(String k, Map<String, String> p) {
        switch (k) {
            case "c_api/user/sendregistersms":
                if (byPhone(s(p, "phone")) != null) throw fail("手机号已注册");
                sendSms(s(p, "phone"), "reg"); return ok(null);
            case "c_api/user/register_v210": return register(p);
            case "c_api/user/getusertype": return ok(map(Seed.rows(Seed.USER_TYPES), r -> m("type_id", num(r[0]), "type_name", r[1])));
            case "c_api/user/ishasinvitecode": return ok(m("is_has", Seed.INVITE_CODE.equalsIgnoreCase(s(p, "invite_code").trim()) ? 1 : 0));
            case "c_api/user/userprotocols": return ok(m("link", page("protocol")));
            case "c_api/user/login": {
                User u = registered(s(p, "phone"));
                if (!u.pwd.equals(s(p, "password"))) throw fail("密码错误");
                return login(u, p);
            }
            case "c_api/user/sendloginsms":
            case "c_api/user/sendresetpasswordsms":
                sendSms(registered(s(p, "phone")).phone, k.endsWith("loginsms") ? "login" : "reset"); return ok(null);
            case "c_api/user/loginbysms": {
                User u = registered(s(p, "phone"));
                checkCode(u.phone, "login", s(p, "code"));
                return login(u, p);
            }
            case "c_api/user/updatepassword": {
                User u = registered(s(p, "phone"));
                checkPwd(s(p, "password"));
                checkCode(u.phone, "reset", s(p, "code"));
                u.pwd = s(p, "password"); return ok(null);
            }
            case "c_api/user/isservicing": return ok(m("is_servicing", servicing, "servicing_time", servicingTime));
            case "c_api/versions/getuserversions": return ok(m("versions", version, "downloadlink", file("app-release.apk"), "versionsCode", versionCode));
            case "c_api/index/index":
                return ok(m("service_list", services().subList(0, 2), "weihuo_radio", Arrays.asList(Seed.RADIO), "trouble_answer_url", page("trouble-answer"),
                        "find_master_url", page("find-master"), "advertisement", map(Seed.rows(Seed.ADS), a -> m("path", page(a[0]), "imgUrl", file(a[1])))));
            case "c_api/index/searchservice": {
                String kw = s(p, "keywords").trim();
                return ok(map(where(jobs.entrySet(), e -> !kw.isEmpty() && (e.getValue()[1].contains(kw) || kw.contains(e.getValue()[1]))),
                        e -> m("job_id", e.getKey(), "job_name", e.getValue()[1], "service_type", "3".equals(e.getValue()[0]) ? 1 : 2)));
            }
            case "c_api/service/getservice": return ok(services());
            case "c_api/service/getserviceattr": {
                String[] j = jobs.get(i(p, "jid"));
                if (j == null) throw fail("服务不存在");
                return ok(map(Seed.rows("3".equals(j[0]) ? Seed.ATTRS : Seed.OTHER_ATTRS),
                        a -> m("aid", num(a[0]), "attr_name", a[1], "is_logistics", num(a[2]), "is_goods", num(a[3]), "is_measure", num(a[4]))));
            }
            case "m_api/city/getprovince":
            case "m_api/city/getcity":
            case "m_api/city/getarea": {
                int parent = i(p, k.endsWith("getcity") ? "province_id" : "city_id");
                return ok(map(where(regions.values(), x -> num(x[1]) == (k.endsWith("province") ? 0 : parent)), x -> m("id", num(x[0]), "name", x[2], "statuses", false)));
            }
            case "c_api/order/getevaluatetag": return ok(map(Seed.rows(Seed.EVALUATE_TAGS), t -> m("tag_id", num(t[0]), "tag_name", t[1], "status", false)));
            case "c_api/master/index": {
                int pid = i(p, "pid"), cid = i(p, "cid"), aid = i(p, "aid"), sid = i(p, "sid");
                List<Master> l = where(masters.values(), ms -> (pid == 0 || num(regions.get(ms.cityId)[1]) == pid) && (cid == 0 || ms.cityId == cid)
                        && (aid == 0 || ms.areas.contains(aid)) && (sid == 0 || ms.jobs.contains(sid)));
                return ok(paged(l, i(p, "page"), 10, "list", this::masterRow));
            }
            case "c_api/master/masterinfo":
            case "c_api/master/masterinfo_v2": return ok(masterInfo(master(i(p, "master_id")), users.get(tokens.getOrDefault(s(p, "access_token"), 0))));
            case "c_api/master/mastercommentslist": {
                String t = s(p, "comments_type");
                return ok(paged(rev(where(master(i(p, "master_id")).comments, c -> "explain".equals(t) ? !"".equals(c.get("master_explain"))
                        : (int) c.get("comment_type") == ("mid".equals(t) ? 1 : "bad".equals(t) ? 2 : 0))), i(p, "page"), 10, "list", c -> c));
            }
            default:
                Integer uid = tokens.get(s(p, "access_token"));
                if (uid == null) throw new Fail(1002, "登录已失效，请重新登录");
                return user(k, p, users.get(uid));
        }
    }

    List<Map<String, Object>> services() {
        List<Map<String, Object>> r = new ArrayList<>();
        for (String[] g : Seed.rows(Seed.SERVICES))
            r.add(m("tid", num(g[0]), "serviceClass", g[1], "job", map(Arrays.asList(g[2].split(",")),
                    j -> m("jid", num(j.split(":")[0]), "jobName", j.split(":")[1], "app_icon_url", file("icon-" + j.split(":")[0] + ".png")))));
        return r;
    }

    static String rate(Master ms) {
        return ms.comments.isEmpty() ? "100%" : Math.round(100.0 * where(ms.comments, c -> (int) c.get("comment_type") == 0).size() / ms.comments.size()) + "%";
    }

    String jobNames(Master ms) { return ms.jobs.stream().map(j -> jobs.get(j)[1]).collect(joining("、")); }

    Object masterRow(Master ms) {
        return m("master_id", ms.id, "master_name", ms.name, "service_name", jobNames(ms), "service_class", jobNames(ms), "goods_rate", rate(ms),
                "favorable_rate", rate(ms), "service_count", ms.served, "head_img", file(ms.head), "service_city", regions.get(ms.cityId)[2], "is_deposit", ms.dep,
                "deposit_money", ms.money);
    }

    Map<String, Object> masterInfo(Master ms, User u) {
        String[] c = regions.get(ms.cityId);
        String place = regions.get(num(c[1]))[2] + c[2];
        int[] n = new int[4];
        for (Map<String, Object> x : ms.comments) {
            n[Math.min((int) x.get("comment_type"), 2)]++;
            if (!"".equals(x.get("master_explain"))) n[3]++;
        }
        List<Order> mine = where(orders, o -> o.masterId == ms.id);
        return m("master_id", ms.id, "name", ms.name, "sex", ms.sex, "score", ms.score, "age", ms.age, "goods_rate", rate(ms), "appoint_rate", "98%",
                "visit_rate", "97%", "complain_count", String.valueOf(where(complaints, x -> mine.stream().anyMatch(o -> o.id == x.orderId)).size()),
                "service_address", place, "service_count", ms.served, "service_name", jobNames(ms), "head", file(ms.head), "level_name", ms.level,
                "is_deposit", ms.dep, "deposit_money", ms.money, "service_area", ms.areas.stream().map(a -> regions.get(a)[2]).collect(joining("、")),
                "self_introduction", ms.intro, "car_info", ms.car, "employee_num", ms.staff, "phone", ms.phone, "emergency_phone", ms.phone, "is_check", 1,
                "location_address", place, "is_collect", u != null && u.collect.contains(ms.id) ? 1 : 0,
                "cooperate_count", u == null ? 0 : where(mine, o -> o.userId == u.id).size(), "promise_list", map(Arrays.asList(Seed.PROMISES), x -> m("content", x)),
                "service_class", map(ms.jobs, j -> m("service_class_info", jobs.get(j)[1], "service_type", "3".equals(jobs.get(j)[0]) ? 1 : 2, "service_id", j)),
                "service_area_list", map(ms.areas, a -> m("area_name", regions.get(a)[2], "street_name", "全区")),
                "employers_impression", map(ms.tags, t -> m("tag_name", t, "tag_type", 1)),
                "goods_comment_count", n[0], "mid_comment_count", n[1], "bad_comment_count", n[2], "explain_comment_count", n[3]);
    }

    Object register(Map<String, String> p) {
        String phone = s(p, "phone"), inv = s(p, "beinvitecode").trim(), name = s(p, "userName").trim();
        if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        if (byPhone(phone) != null) throw fail("手机号已注册");
        checkPwd(s(p, "password"));
        if (!inv.isEmpty() && !Seed.INVITE_CODE.equalsIgnoreCase(inv)) throw fail("邀请码不存在");
        checkCode(phone, "reg", s(p, "code"));
        User u = new User();
        u.id = next(); u.phone = phone; u.pwd = s(p, "password"); u.type = i(p, "userType"); u.beInvite = inv;
        u.name = name.isEmpty() ? "用户" + phone.substring(7) : name; u.province = s(p, "Province"); u.city = s(p, "City"); u.area = s(p, "Area");
        users.put(u.id, u);
        Coupon c = new Coupon();
        c.id = next(); c.userId = u.id; c.cents = Seed.COUPON_CENTS; c.expire = System.currentTimeMillis() + 30 * 86400_000L;
        coupons.add(c);
        msg(u.id, 0, null, "欢迎加入微活平台", "注册成功，已赠送" + Seed.COUPON_NAME + yuan(c.cents) + "元"); return ok(null);
    }

    // ---- calls that need a token ----
    Object user(String k, Map<String, String> p, User u) {
        switch (k) {
            case "c_api/user/updatepwdbyold":
                if (!u.pwd.equals(s(p, "password"))) throw fail("原密码错误");
                if (!s(p, "new_password").equals(s(p, "again_password"))) throw fail("两次输入密码不一致");
                checkPwd(s(p, "new_password"));
                u.pwd = s(p, "new_password"); return ok(null);
            case "c_api/user/logout": tokens.remove(s(p, "access_token")); return ok(null);
            case "c_api/user/index":
                return ok(m("user_name", u.name, "head_img", u.head, "balance", yuan(u.balance), "coupon_num", usable(u, Long.MAX_VALUE).size(),
                        "is_auth", u.isAuth, "user_type", u.type, "name", u.type == 0 ? u.realName : u.company, "ID_number", u.type == 0 ? u.idNumber : u.uscc,
                        "is_new_message", msgs.stream().anyMatch(g -> g.userId == u.id && g.read == 0) ? 1 : 0, "is_set_wallet_pwd", u.walletPwd == null ? 0 : 1));
            case "c_api/user/userinfo":
                return ok(m("head_img", u.head, "name", "1".equals(s(p, "auth_type")) ? u.company : u.realName, "phone", u.phone,
                        "area", (u.province + " " + u.city + " " + u.area).trim(), "is_auth", u.isAuth, "user_name", u.name));
            case "c_api/user/updateuserheadimg":
                if (s(p, "headImg").isEmpty()) throw fail("请上传头像");
                u.head = s(p, "headImg"); u.headThumb = s(p, "headImgThumb"); return ok(null);
            case "c_api/user/updateuseraddress": u.province = s(p, "province"); u.city = s(p, "city"); u.area = s(p, "area"); return ok(null);
            case "c_api/user/updateusername":
                if (s(p, "user_name").isBlank() || s(p, "user_name").trim().length() > 15) throw fail("用户名为1到15个字");
                u.name = s(p, "user_name").trim(); return ok(null);
            case "c_api/user/personalcertified":
            case "c_api/user/businesscertified": {
                boolean per = k.contains("personal");
                for (String f : per ? new String[]{"real_name", "ID_number", "ID_front", "ID_reverse"} : new String[]{"company_name", "USCC", "business_license"})
                    if (s(p, f).isBlank()) throw fail("请完善认证信息");
                if (per) { u.realName = s(p, "real_name").trim(); u.idNumber = s(p, "ID_number").trim(); u.idFront = s(p, "ID_front"); u.idBack = s(p, "ID_reverse"); }
                else { u.company = s(p, "company_name").trim(); u.uscc = s(p, "USCC").trim(); u.license = s(p, "business_license"); }
                u.isAuth = 1; u.authType = per ? 2 : 1;
                msg(u.id, 0, null, "认证已提交", "您的认证资料已提交，请等待审核"); return ok(null);
            }
            case "c_api/user/statistics": return ok(m("day", stats(u, 1), "week", stats(u, 7), "month", stats(u, 30)));
            case "c_api/user/userfeedback":
                if (s(p, "content").trim().length() < 2) throw fail("请填写反馈内容");
                feedback.add(Map.of("user", u.phone, "type", s(p, "type"), "content", s(p, "content"), "img", s(p, "img"), "time", now())); return ok(null);
            case "c_api/user/getgoodstype": return ok(m("type_list", typeLists.getOrDefault(i(p, "service_id"), typeLists.get(31))));
            case "c_api/user/getinstallask": {
                Map<String, Object> c = new LinkedHashMap<>(Optional.ofNullable(children.get(i(p, "goods_child_class_id"))).orElseThrow(() -> fail("商品类型不存在")));
                c.remove("statuses");
                return ok(c);
            }
            case "c_api/user/addgoods": {
                if (!children.containsKey(i(p, "good_child_id")) || !goodsNames.containsKey(i(p, "good_id")) || s(p, "goods_img").isEmpty()) throw fail("请完善商品信息");
                Goods g = new Goods();
                g.id = next(); g.userId = u.id; g.serviceId = i(p, "service_id"); g.goodsId = i(p, "good_id"); g.childId = i(p, "good_child_id");
                g.img = s(p, "goods_img"); g.thumb = s(p, s(p, "goods_img_thumb").isEmpty() ? "goods_img" : "goods_img_thumb");
                library.add(g); return ok(null);
            }
            case "c_api/user/getgoodslist":
                return ok(map(new LinkedHashSet<>(map(where(library, g -> g.userId == u.id), g -> g.goodsId)), id -> m("goods_id", id, "goods_name", goodsNames.get(id))));
            case "c_api/user/getgoodschildlist":
                return ok(map(new LinkedHashSet<>(map(where(library, g -> g.userId == u.id && g.goodsId == i(p, "goods_id")), g -> g.childId)),
                        id -> m("goods_child_id", id, "goods_child_name", children.get(id).get("goods_child_name"))));
            case "c_api/user/goodslist": {
                int sid = i(p, "service_id"), gid = i(p, "goods_id"), cid = i(p, "goods_child_id");
                List<Goods> l = rev(where(library, g -> g.userId == u.id && (sid == 0 || g.serviceId == sid) && (gid == 0 || g.goodsId == gid)
                        && (cid == 0 || g.childId == cid)));
                return ok(paged(l, i(p, "page"), 12, "goods_list", g -> m("user_goods_id", g.id, "goods_name", goodsNames.get(g.goodsId), "goods_class_id", g.goodsId,
                        "goods_class_child_id", g.childId, "goods_child_name", children.get(g.childId).get("goods_child_name"), "goods_img", g.img,
                        "goods_img_thumb", g.thumb, "status", false)));
            }
            case "c_api/user/deletegoods": {
                List<Integer> ids = ints(s(p, "user_goods_id"));
                if (!library.removeIf(g -> g.userId == u.id && ids.contains(g.id))) throw fail("商品不存在");
                return ok(null);
            }
            case "c_api/user/getcomplainttag":
                return ok(m("tag", map(Seed.rows(Seed.COMPLAINT_TAGS), t -> m("type_name", t[0], "status", false, "tag_child", map(Arrays.asList(t[1].split(",")),
                        c -> m("child_id", num(c.split(":")[0]), "child_tag_name", c.split(":")[1], "status", false))))));
            case "c_api/user/usercomplaintlist":
                return ok(paged(rev(where(complaints, c -> c.userId == u.id)), i(p, "page"), 10, "complaint_list", c -> m("complaint_id", c.id,
                        "complaint_type", c.cls, "complaint_child", c.child, "complaint_date", c.created, "complaint_status", c.status)));
            case "c_api/user/usercomplaintdetail": {
                Complaint c = first(complaints, x -> x.userId == u.id && x.id == i(p, "complaint_id"), "投诉不存在");
                Order o = orderById(c.orderId);
                return ok(m("complaint_info", m("complaint_status", c.status, "complaints_result", c.result, "complaint_master", masters.get(o.masterId).name,
                        "complaint_time", c.created, "complaint_type", c.cls, "complaint_child", c.child, "complaint_desc", c.content, "complaint_img", c.imgs,
                        "complaints_img_thumb", c.thumbs), "order_info", m("order_name", o.name, "order_number", o.no, "custom_name", u.name)));
            }
            case "c_api/user/balancerecharge":
                if (cents(s(p, "price")) <= 0) throw fail("请输入正确的充值金额");
                return ok(pay(u, "recharge", 0, cents(s(p, "price")), s(p, "pay_type"), 0, ""));
            case "c_api/user/sendupdatewalletpasswordsms": sendSms(u.phone, "wallet"); return ok(null);
            case "c_api/user/updateuserwalletpassword":
                if (!s(p, "newPassword").matches("\\d{6}")) throw fail("支付密码须为6位数字");
                checkCode(u.phone, "wallet", s(p, "code"));
                u.walletPwd = s(p, "newPassword"); return ok(null);
            case "c_api/user/tradingrecord": return tradingRecord(u, p);
            case "c_api/user/rechargetradingrecorddetail":
            case "c_api/user/orderpaytradingrecorddetail":
            case "c_api/user/refundtradingrecorddetail":
            case "c_api/user/compensatetradingrecorddetail": {
                Trade t = first(trades, x -> x.userId == u.id && x.id == i(p, "trade_id"), "记录不存在");
                Order o = t.orderId == 0 ? null : orderById(t.orderId);
                return ok(m("trade_type", t.name, "amount", yuan(Math.abs(t.cents)), "order_name", o == null ? "" : o.name, "master", o == null || o.masterId == 0 ? ""
                        : masters.get(o.masterId).name, "create_date", t.time, "order_no", o == null ? "" : o.no, "serial_no", t.serial, "pay_type", t.payType));
            }
            case "c_api/user/usercoupon":
                return ok(map(usable(u, Long.MAX_VALUE), c -> m("coupon_name", Seed.COUPON_NAME, "coupon_price", yuan(c.cents), "expire_time", date(c.expire))));
            case "c_api/master/mastercollect": u.collect.add(master(i(p, "master_id")).id); return ok(null);
            case "c_api/master/cancelcollect": u.collect.remove(i(p, "master_id")); return ok(null);
            case "c_api/user/collectmaster":
            case "c_api/user/historymaster": {
                List<Integer> l = new ArrayList<>(k.endsWith("collectmaster") ? u.collect
                        : orders.stream().filter(o -> o.userId == u.id && o.masterId != 0).map(o -> o.masterId).collect(toCollection(LinkedHashSet::new)));
                Map<String, Object> r = paged(rev(l), i(p, "page"), 10, "master_list", id -> masterRow(masters.get(id)));
                r.put("count", l.size());
                return ok(r);
            }
            case "c_api/master/service_promise": master(i(p, "master_id")); return ok(m("promise", Arrays.asList(Seed.PROMISES)));
            case "c_api/user/pickgoodsaddresslist":
                return ok(map(where(addrs, a -> a.userId == u.id), a -> m("address_id", a.id, "contact_name", a.name, "contact_phone", a.phone, "province", a.province,
                        "city", a.city, "area", a.area, "detail_address", a.detail, "is_default", a.isDefault)));
            case "c_api/user/addorupdatepickgoodsaddress": {
                if (s(p, "contact_name").isBlank() || !s(p, "contact_phone").matches("1\\d{10}") || s(p, "detail_address").isBlank()) throw fail("请完善地址信息");
                Addr a = p.containsKey("address_id") ? addr(u, p) : new Addr();
                if (a.id == 0) { a.id = next(); a.userId = u.id; addrs.add(a); }
                a.name = s(p, "contact_name").trim(); a.phone = s(p, "contact_phone"); a.province = s(p, "province_name"); a.city = s(p, "city_name");
                a.area = s(p, "area_name"); a.detail = s(p, "detail_address").trim();
                if (i(p, "is_default") == 1 || addrs.stream().noneMatch(x -> x.userId == u.id && x.isDefault == 1)) mark(u, a);
                return ok(m("address_id", a.id));
            }
            case "c_api/user/deletepickgoodsaddress": addrs.remove(addr(u, p)); return ok(null);
            case "c_api/user/markpickgoodsaddress": mark(u, addr(u, p)); return ok(null);
            case "c_api/user/messagetype": {
                Map<String, Object> r = new LinkedHashMap<>();
                for (int kind : new int[]{0, 1}) {
                    List<Msg> l = where(msgs, g -> g.userId == u.id && g.kind == kind);
                    Msg last = l.isEmpty() ? null : l.get(l.size() - 1);
                    r.put(kind == 0 ? "sysMessage" : "orderMessage", m("count", where(l, g -> g.read == 0).size(), "title", last == null ? "" : last.title,
                            "time", last == null ? "" : last.time));
                }
                return ok(r);
            }
            case "c_api/user/sysmsglist":
            case "c_api/user/ordermsglist": {
                int kind = k.endsWith("sysmsglist") ? 0 : 1;
                Map<String, Object> r = paged(rev(where(msgs, g -> g.userId == u.id && g.kind == kind)), i(p, "page_index"), 10, "message_list", g -> m("message_id", g.id,
                        "order_id", g.orderId, "order_status", g.orderStatus, "service_type", g.serviceType, "title", g.title, "content", g.content, "is_read", g.read,
                        "create_time", g.time));
                r.put("page_index", r.remove("next_page"));
                return ok(r);
            }
            case "c_api/user/markmessage": first(msgs, x -> x.userId == u.id && x.id == i(p, "message_id"), "消息不存在").read = 1; return ok(null);
            case "c_api/user/questionlist":
                return ok(m("question_list", map(Seed.rows(Seed.FAQ), q -> m("type_id", num(q[0]), "question_name", q[1], "question_desc", q[2]))));
            case "c_api/user/questiondetail": {
                String[] q = first(Seed.rows(Seed.FAQ), x -> num(x[0]) == i(p, "type_id"), "问题不存在");
                return ok(m("question_detail", map(Arrays.asList(q[3].split(",")), t -> m("question_title", t.split(":")[0], "question_url", page(t.split(":")[1])))));
            }
            case "c_api/chat/chatlist": {
                Order o = order(u, i(p, "order_id"));
                return ok(paged(rev(where(chats, c -> c.orderId == o.id)), i(p, "page"), 10, "list", this::chatBody));
            }
            case "c_api/chat/addchat": {
                Order o = order(u, i(p, "order_id"));
                Chat c = chat(o, s(p, "content_type").isEmpty() ? "text" : s(p, "content_type"), s(p, "content"), String.valueOf(u.id), 1);
                if (c != null) srv.broadcast(o.id, chatFrame(c));
                return ok(null);
            }
            case "c_api/chat/mark_message": order(u, i(p, "order_id")).chatUnread = 0; return ok(null);
            default: return Orders.call(this, k, p, u);
        }
    }

    Addr addr(User u, Map<String, String> p) { return first(addrs, a -> a.userId == u.id && a.id == i(p, "address_id"), "地址不存在"); }

    void mark(User u, Addr a) {
        addrs.forEach(x -> x.isDefault = x == a ? 1 : x.userId == u.id ? 0 : x.isDefault);
    }

    Map<String, Object> stats(User u, int days) {
        String from = LocalDateTime.now().minusDays(days).format(TF);
        List<Order> mine = where(orders, o -> o.userId == u.id);
        return m("orderCount", where(mine, o -> o.created.compareTo(from) >= 0).size(),
                "quoteCount", mine.stream().mapToLong(o -> where(o.quotes, q -> q.created.compareTo(from) >= 0).size()).sum(),
                "payCount", -where(trades, t -> t.userId == u.id && t.type == 1 && t.time.compareTo(from) >= 0).stream().mapToLong(t -> t.cents).sum() / 100.0);
    }

    Object tradingRecord(User u, Map<String, String> p) {
        String st = s(p, "start_time").trim(), et = s(p, "end_time").trim();
        int t = List.of("recharge", "order_pay", "", "refund", "compensate").indexOf(s(p, "type"));
        List<Trade> l = rev(where(trades, x -> x.userId == u.id && (t < 0 || t == 2 || x.type == t) && (st.isEmpty() || x.time.substring(0, 10).compareTo(st) >= 0)
                && (et.isEmpty() || x.time.substring(0, 10).compareTo(et) <= 0)));
        Map<String, Object> r = paged(l, i(p, "page"), 20, "list", x -> x);
        Map<String, List<Trade>> groups = new LinkedHashMap<>();
        for (Object o : (List<?>) r.get("list"))
            groups.computeIfAbsent(((Trade) o).time.substring(0, 4) + "年" + ((Trade) o).time.substring(5, 7) + "月", g -> new ArrayList<>()).add((Trade) o);
        r.put("list", map(groups.entrySet(), e -> m("time", e.getKey(), "payout", yuan(-e.getValue().stream().mapToLong(x -> Math.min(x.cents, 0)).sum()),
                "income", yuan(e.getValue().stream().mapToLong(x -> Math.max(x.cents, 0)).sum()), "list", map(e.getValue(), x -> m("record_id", x.id,
                        "tradeName", x.name, "type", x.type, "time", x.time, "amount", (x.cents < 0 ? "-" : "+") + yuan(Math.abs(x.cents)))))));
        return ok(r);
    }

    /** Starts a payment: wallet pays at once (password and balance checked); alipay/wxpay stay unpaid until the admin entry confirms them. */
    Map<String, Object> pay(User u, String kind, int ref, long cents, String payType, int couponId, String walletPwd) {
        Payment pm = new Payment();
        pm.no = "P" + System.currentTimeMillis() + next(); pm.kind = kind; pm.userId = u.id; pm.ref = ref; pm.cents = cents; pm.payType = payType; pm.couponId = couponId;
        if ("wallet".equals(payType) && !"recharge".equals(kind)) {
            if (u.walletPwd == null) throw fail("请先设置支付密码");
            if (!u.walletPwd.equals(walletPwd)) throw fail("支付密码错误");
            if (u.balance < cents) throw fail("余额不足");
            u.balance -= cents;
            settle(pm);
            return m();
        }
        if (!"alipay".equals(payType) && !"wxpay".equals(payType)) throw fail("请选择支付方式");
        payments.add(pm);
        if ("alipay".equals(payType)) return m("sign", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + pm.no + "&total_amount=" + yuan(cents) + "&sign=stub");
        return m("appid", "wx-stub-app", "noncestr", digits(16), "partnerid", "1900000109", "prepayid", pm.no,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub-" + pm.no, "package_name", "Sign=WXPay");
    }

    void settle(Payment pm) {
        pm.paid = true;
        if ("raise".equals(pm.kind)) Orders.raisePaid(this, pm);
        else if ("order".equals(pm.kind)) Orders.orderPaid(this, pm);
        else {
            users.get(pm.userId).balance += pm.cents;
            trade(pm.userId, 0, pm.cents, null, "充值", pm.payType);
            msg(pm.userId, 0, null, "充值成功", "您已成功充值" + yuan(pm.cents) + "元");
        }
    }

    synchronized boolean confirm(String no) {
        for (Payment pm : rev(new ArrayList<>(payments)))
            if (!pm.paid && (no == null || no.isEmpty() || pm.no.equals(no))) {
                settle(pm);
                return true;
            }
        return false;
    }

    // ---- chat ----
    Map<String, Object> chatBody(Chat c) {
        return m("order_id", String.valueOf(c.orderId), "content", c.content, "content_type", c.type, "user_id", c.userId, "user_type", c.userType, "create_date", c.time);
    }

    String chatFrame(Chat c) { return GSON.toJson(m("code", 0, "msg", "", "data", chatBody(c))); }

    /** Stores a chat line (image urls as host-less paths: the chat screen puts its own prefix before them); null for a repeat (socket and addChat both send). */
    Chat chat(Order o, String type, String content, String userId, int userType) {
        String text = "img".equals(type) ? content.replaceAll("https?://[^/,]+", "") : content;
        if (chats.stream().anyMatch(c -> c.orderId == o.id && c.userId.equals(userId) && c.content.equals(text) && System.currentTimeMillis() - c.at < 5000)) return null;
        Chat c = new Chat();
        c.orderId = o.id; c.type = type; c.content = text; c.userId = userId; c.userType = userType; c.time = now(); c.at = System.currentTimeMillis();
        chats.add(c);
        if (userType != 1) o.chatUnread = 1;
        return c;
    }

    /** One text frame from a chat socket; returns the answer for that socket (or null). */
    synchronized String socket(BackendServer.Peer peer, String text) {
        JsonObject j;
        try { j = JsonParser.parseString(text).getAsJsonObject(); } catch (RuntimeException e) { return null; }
        Integer uid = tokens.get(str(j, "uid"));
        if (uid != null) peer.userId = uid;
        if (peer.userId == null) return GSON.toJson(m("code", 12, "msg", "登录已失效"));
        String type = str(j, "content_type");
        if ("login".equals(type)) return GSON.toJson(m("code", 10, "msg", "登录成功"));
        int id = str(j, "order_id").isBlank() ? peer.room : num(str(j, "order_id"));
        Order o = orders.stream().filter(x -> x.userId == peer.userId && x.id == id).findFirst().orElse(null);
        if (o == null) return GSON.toJson(m("code", 12, "msg", "订单不存在"));
        if ("join".equals(type)) {
            peer.room = o.id;
            return GSON.toJson(m("code", 11, "msg", "加入成功"));
        }
        Chat c = "text".equals(type) || "img".equals(type) ? chat(o, type, str(j, "message"), String.valueOf(peer.userId), 1) : null;
        if (c != null) srv.broadcast(o.id, chatFrame(c));
        return null;
    }
}
