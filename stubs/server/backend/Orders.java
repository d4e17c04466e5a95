package backend;

import static backend.Api.*;
import static java.util.stream.Collectors.*;

import backend.Model.*;
import com.google.gson.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;

/** Order calls of the backend stand-in (replacement for the app's backend): publish, quote, hire, pay, serve, accept, refund. */
final class Orders {
    static final List<Integer> SERVING = List.of(1, 2, 3, 13);
    static final Map<String, List<Integer>> LISTS = Map.of("wait_hire", List.of(0), "in_service", SERVING, "wait_accept", List.of(4), "finish", List.of(5, 6),
            "cancel", List.of(99), "close", List.of(7));

    static Object call(Api a, String k, Map<String, String> p, User u) {
        Order o = p.containsKey("order_id") ? a.order(u, i(p, "order_id")) : null;
        Refund r = p.containsKey("refund_id") ? first(a.refunds, x -> x.userId == u.id && x.id == i(p, "refund_id"), "退款不存在") : null;
        if (r != null) o = a.orderById(r.orderId);
        switch (k) {
            case "c_api/order/createfinishproductorder": return create(a, p, u, 0);
            case "c_api/order/createdecorationorder": return create(a, p, u, 1);
            case "c_api/order/orderlist": {
                List<Integer> want = LISTS.get(s(p, "status"));
                return ok(paged(rev(where(a.orders, x -> x.userId == u.id && (want == null || want.contains(x.status)))), i(p, "page"), 10, "list", x -> row(a, x)));
            }
            case "c_api/order/getorderinfonum": {
                int[] n = new int[4];
                for (Order x : a.orders) if (x.userId == u.id) n[x.status == 0 ? 0 : x.status == 4 ? 2 : SERVING.contains(x.status) ? 1 : 3]++;
                return ok(m("wait_hire_num", n[0], "in_service_num", n[1], "wait_accept_num", n[2], "is_has_order", n[0] + n[1] + n[2] > 0 ? 1 : 0));
            }
            case "c_api/order/finishproductorderdetail":
            case "c_api/order/decorationorderdetail": return ok(detail(a, o, u));
            case "c_api/order/getquoteinfo":
                return ok(m("quote_list", map(o.quotes, q -> {
                    Master ms = a.masters.get(q.masterId);
                    return m("master_id", ms.id, "master_name", ms.name, "service_count", ms.served, "score", ms.score, "head", a.file(ms.head), "is_deposit", ms.dep,
                            "deposit_money", ms.money, "quote_remark", q.remark, "quote_price", yuan(q.cents), "other_pay_price", yuan(q.other), "quote_id", q.id,
                            "distance", (1 + ms.id % 5) + ".2km");
                }), "question_list", List.of(m("title", "如何选择合适的师傅？", "link_url", a.page("quote-help")))));
            case "c_api/order/createhireorder": {
                if (o.status != 0) throw fail("订单状态已变更");
                Quote q = o.hire = first(o.quotes, x -> x.id == i(p, "quote_id"), "报价不存在");
                Master ms = a.masters.get(q.masterId);
                List<Coupon> cs = a.usable(u, q.cents + q.other);
                return ok(m("order_name", o.name, "service_class", o.jobName, "order_no", o.no, "master_head", a.file(ms.head), "master_name", ms.name,
                        "service_price", yuan(q.cents), "other_pay_price", yuan(q.other), "order_price", yuan(q.cents + q.other),
                        "has_wallet_pwd", u.walletPwd == null ? 0 : 1,
                        "can_use_coupon", cs.size(), "coupon", map(cs, c -> m("coupon_id", c.id, "price", yuan(c.cents), "coupon_name", Seed.COUPON_NAME,
                                "expire_time", date(c.expire))), "user_balance", yuan(u.balance)));
            }
            case "c_api/order/payorder": {
                if (o.status != 0 || o.hire == null) throw fail("请先选择师傅报价");
                long total = o.hire.cents + o.hire.other;
                Coupon c = i(p, "use_coupon") == 1 && i(p, "coupon_id") != 0 ? first(a.usable(u, total), x -> x.id == i(p, "coupon_id"), "优惠券不可用") : null;
                return ok(a.pay(u, "order", o.id, total - (c == null ? 0 : c.cents), s(p, "pay_type"), c == null ? 0 : c.id, s(p, "wallet_password")));
            }
            case "c_api/order/createraisepriceorder": {
                if (o.status != 4 && !SERVING.contains(o.status)) throw fail("当前订单不能加价");
                Raise x = new Raise();
                if ((x.cents = cents(s(p, "price"))) <= 0) throw fail("请输入正确的加价金额");
                x.id = a.next(); x.orderId = o.id; x.remark = s(p, "remark"); x.created = now();
                o.raises.add(x);
                return ok(m("raise_id", x.id, "balance", yuan(u.balance), "raise_price", yuan(x.cents)));
            }
            case "c_api/order/payraiseorder": {
                Raise x = raise(a, i(p, "raise_id"));
                if (a.orderById(x.orderId).userId != u.id) throw fail("加价单不存在");
                if (x.paid) throw fail("该加价已支付");
                return ok(a.pay(u, "raise", x.id, x.cents, s(p, "pay_type"), 0, s(p, "wallet_password")));
            }
            case "c_api/order/getcompleteimg_v2": {
                List<String> ms = "测量".equals(o.attr) ? o.done : List.of();
                return ok(m("complete_date", o.completeDate, "complete_img", o.done, "service_sign_img", List.of(), "complete_img_thumb", o.done,
                        "service_sign_img_thumb", List.of(), "measure_img", ms, "measure_img_thumb", ms));
            }
            case "c_api/order/confirmorder":
                if (o.status != 4) throw fail("订单状态已变更");
                o.finishDate = now(); o.inspection = 1;
                a.masters.get(o.masterId).served++;
                a.status(o, 5, "已验收", "您已确认验收，请评价师傅的服务"); return ok(null);
            case "c_api/order/evaluateorder": {
                if (o.status != 5) throw fail("订单状态已变更");
                o.quality = i(p, "service_quality"); o.attitude = i(p, "service_attitude"); o.efficiency = i(p, "service_efficiency");
                o.commentType = Math.max(0, Math.min(2, i(p, "comment_type"))); o.comment = s(p, "UserEvaluate");
                String tags = Seed.rows(Seed.EVALUATE_TAGS).stream().filter(t -> ints(s(p, "evaluate_tag")).contains(num(t[0]))).map(t -> t[1]).collect(joining(" "));
                a.masters.get(o.masterId).comments.add(a.comment(o.commentType, o.comment.trim().isEmpty() ? tags : o.comment, "", o.jobName, u.name, u.head,
                        String.valueOf(Math.round((o.quality + o.attitude + o.efficiency) / 3.0)), now(), o.done));
                a.status(o, 6, "已评价", "感谢您的评价"); return ok(null);
            }
            case "c_api/order/cancelorder":
                if (o.status != 0) throw fail("订单当前不能取消");
                a.status(o, 99, "订单已取消", "您已取消订单"); return ok(null);
            case "c_api/order/deleteorder":
                if (!List.of(99, 6, 7).contains(o.status)) throw fail("订单当前不能删除");
                a.orders.remove(o); return ok(null);
            case "c_api/order/republishorder":
                if (o.status != 99) throw fail("订单当前不能重新发布");
                o.quotes.clear(); o.hire = null;
                a.status(o, 0, "订单已重新发布", "等待师傅报价"); return ok(null);
            case "c_api/order/complainmaster": {
                if (o.masterId == 0) throw fail("该订单暂无服务师傅");
                if (s(p, "complaints_class").isEmpty()) throw fail("请选择投诉类目");
                Complaint c = new Complaint();
                c.id = a.next(); c.userId = u.id; c.orderId = o.id; c.cls = s(p, "complaints_class"); c.content = s(p, "content"); c.created = now();
                c.child = Seed.rows(Seed.COMPLAINT_TAGS).stream().flatMap(t -> Arrays.stream(t[1].split(",")))
                        .filter(x -> x.startsWith(s(p, "complaints_class_child").trim() + ":")).map(x -> x.split(":")[1]).findFirst().orElse("");
                c.imgs = strs(s(p, "complaints_img"));
                c.thumbs = s(p, "complaints_img_thumb").isEmpty() ? c.imgs : strs(s(p, "complaints_img_thumb"));
                a.complaints.add(c);
                a.msg(u.id, 0, o, "投诉已受理", "您对" + o.name + "的投诉已提交，平台将尽快处理"); return ok(null);
            }
            case "c_api/order/getapplyrefundinfo": return ok(m("order_no", o.no, "order_price", yuan(o.paid), "is_can_refund_other", 0));
            case "c_api/order/applyrefundorder": {
                if (canRefund(o) == 0) throw fail("当前订单不能退款");
                Refund x = new Refund();
                x.cents = i(p, "refund_type") == 1 ? o.paid : cents(s(p, "refund_price"));
                if (x.cents <= 0 || x.cents > o.paid) throw fail("退款金额不正确");
                x.id = a.next(); x.orderId = o.id; x.userId = u.id; x.type = i(p, "refund_type"); x.way = i(p, "refund_way");
                x.remark = s(p, "refund_remark"); x.created = now();
                a.refunds.add(o.refund = x);
                a.status(o, o.status, "退款申请已提交", "申请退款" + yuan(x.cents) + "元，等待师傅处理"); return ok(null);
            }
            case "c_api/order/refundorderlist":
                return ok(paged(rev(where(a.refunds, x -> x.userId == u.id)), i(p, "page"), 10, "list", x -> {
                    Order y = a.orderById(x.orderId);
                    return m("refund_type", x.type, "order_id", y.id, "refund_id", x.id, "status", x.status, "refund_price", yuan(x.cents),
                            "create_date", x.created, "order_name", y.name, "customer", customer(y), "customer_phone", phone(y));
                }));
            case "c_api/order/refundorderdetail":
                return ok(m("order_no", o.no, "order_name", o.name, "order_status", o.status == 5 || o.status == 6 ? "已完成" : statusDesc(o.status),
                        "order_price", yuan(o.paid + (r.status == 1 ? r.cents : 0)), "service_master", o.masterId == 0 ? "" : a.masters.get(o.masterId).name,
                        "create_date", r.created, "refund_price", yuan(r.cents), "refund_type", r.type, "refund_way", r.way, "refund_status", r.status,
                        "dispose_date", r.disposeDate, "dispose_explain", r.disposeExplain, "refund_status_desc", refundDesc(r)));
            case "c_api/order/cancelrefundorder":
                if (r.status != 0) throw fail("当前退款不能取消");
                r.status = 4; o.refund = null;
                a.status(o, o.status, "退款已取消", "您已取消退款申请"); return ok(null);
            case "c_api/order/applyarbitration":
                if (r.status != 2) throw fail("当前退款不能申请仲裁");
                if (s(p, "contact").trim().isEmpty() || !s(p, "contact_phone").matches("1\\d{10}") || s(p, "remark").trim().isEmpty()) throw fail("请完善仲裁信息");
                r.status = 3;
                a.msg(u.id, 1, o, "仲裁申请已提交", "平台将在3个工作日内处理"); return ok(null);
            default: throw new Fail(404, "接口不存在");
        }
    }

    static Object create(Api a, Map<String, String> p, User u, int kind) {
        String[] j = a.jobs.get(i(p, "ServiceId"));
        if (j == null || kind == 0 && s(p, "service_attr_name").isEmpty()) throw fail("请选择服务类型");
        if (s(p, "Address").trim().isEmpty()) throw fail("请输入详细地址");
        if (kind == 0 && i(p, "trade_type") == 1 && cents(s(p, "pricing")) <= 0) throw fail("请输入正确的一口价");
        if (kind == 1 && s(p, "DemandContent").trim().isEmpty()) throw fail("请输入具体需求");
        Order o = new Order();
        o.id = a.next(); o.userId = u.id; o.kind = kind; o.jid = i(p, "ServiceId"); o.jobName = j[1]; o.created = now();
        o.attr = kind == 0 ? s(p, "service_attr_name") : "";
        o.name = j[1] + (kind == 0 ? o.attr : "服务");
        o.no = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.id;
        o.orderType = i(p, "OrderType"); o.target = i(p, "Master");
        o.f = new HashMap<>(p);
        if (kind == 0) try {
            for (JsonElement e : JsonParser.parseString(s(p, "goods")).getAsJsonArray()) {
                JsonObject g = e.getAsJsonObject();
                Function<String, String> v = n -> str(g, n);
                Map<String, Object> c = a.children.get(num(v.apply("goods_class_child")));
                List<String> imgs = strs(v.apply("goods_img"));
                imgs.addAll(strs(v.apply("other_img")));
                o.goods.add(m("type_name", c == null ? a.goodsNames.getOrDefault(num(v.apply("goods_class")), "商品") : c.get("goods_child_name"),
                        "goods_num", num(v.apply("goods_num")), "goods_brand", "", "goods_spec", "", "remark", v.apply("remark"), "ask", v.apply("ask"),
                        "unit", c == null ? "件" : c.get("unit"), "cover_img", v.apply(v.apply("goods_img_thumb").isEmpty() ? "goods_img" : "goods_img_thumb"),
                        "goods_img", imgs));
            }
        } catch (RuntimeException e) {
            o.goods.clear();
        }
        a.orders.add(o);
        a.status(o, 0, "订单已发布", "等待师傅报价");
        return ok(m("order_id", String.valueOf(o.id), "order_name", o.name));
    }

    static String customer(Order o) { return s(o.f, o.kind == 0 && !s(o.f, "RealName").isEmpty() ? "RealName" : "ContactName"); }

    static String phone(Order o) { return s(o.f, o.kind == 0 && !s(o.f, "Mobile").isEmpty() ? "Mobile" : "ContactPhone"); }

    static long total(Order o) {
        if (o.paid > 0 || o.status != 0 && o.status != 99) return o.paid;
        if (o.hire != null) return o.hire.cents + o.hire.other;
        long c = cents(s(o.f, o.kind == 0 ? "pricing" : "Estimatedprice"));
        return o.kind == 0 && i(o.f, "trade_type") != 1 || c < 0 ? 0 : c;
    }

    static int canRefund(Order o) { return SERVING.contains(o.status) && o.refund == null && o.paid > 0 ? 1 : 0; }

    static String refundDesc(Refund r) {
        return new String[]{"待师傅处理", "退款成功", "师傅拒绝退款", "平台仲裁中", "已取消"}[r.status];
    }

    static Map<String, Object> row(Api a, Order o) {
        Refund r = o.refund;
        return m("order_id", o.id, "order_name", o.name, "customer", customer(o), "customer_phone", phone(o),
                "service_address", s(o.f, "Province") + s(o.f, "City") + s(o.f, "Area") + s(o.f, "Address"), "status", o.status, "end_date", s(o.f, "ServiceTime"),
                "trade_type", i(o.f, "trade_type"), "service_type", o.kind, "pricing", s(o.f, "pricing"), "order_price", yuan(total(o)),
                "appoint_result", o.visitDate.isEmpty() ? 0 : 1, "visit_date", o.visitDate, "visit_time_interval", o.visitDate.isEmpty() ? "" : "09:00-12:00",
                "quote_count", o.quotes.size(), "service_master", o.masterId == 0 ? "" : a.masters.get(o.masterId).name, "is_refund", r != null && r.status == 0 ? 1 : 0,
                "is_can_refund", canRefund(o), "refund_id", r == null ? 0 : r.id, "refund_desc", r == null ? "" : refundDesc(r), "status_desc", statusDesc(o.status),
                "finish_date", o.finishDate, "order_type", o.orderType, "is_business_order", 1, "chat_is_read", o.chatUnread,
                "is_measure_img", "测量".equals(o.attr) && !o.done.isEmpty() ? 1 : 0);
    }

    /** Both detail screens' fields in one object (product and decoration orders share most of them). */
    static Map<String, Object> detail(Api a, Order o, User u) {
        Map<String, Object> d = row(a, o);
        Master ms = a.masters.get(o.masterId);
        Addr w = a.addrs.stream().filter(x -> x.id == i(o.f, "pickup_address_id")).findFirst().orElse(null);
        Refund r = o.refund;
        Function<Raise, Object> rf = x -> m("raise_price", yuan(x.cents), "create_date", x.created, "remark", x.remark, "type", 1);
        List<Map<String, Object>> log = rev(new ArrayList<>(o.log));
        List<String> imgs = strs(s(o.f, "demand_img")), thumbs = strs(s(o.f, "demand_img_thumb")), fail = o.inspection == 2 ? o.done : List.of();
        List<Object> demand = new ArrayList<>();
        Map<String, Object> pick = m("is_arrival", i(o.f, "is_arrival"), "is_other_pay", i(o.f, "is_other_pay"));
        for (String f : "arrival_time,logistics_name,logistics_no,packages_num,other_pay_price,pickup_address,pickup_phone".split(",")) pick.put(f, s(o.f, f));
        for (int x = 0; x < imgs.size(); x++) demand.add(m("img_url", imgs.get(x), "img_thumb_url", x < thumbs.size() ? thumbs.get(x) : imgs.get(x)));
        d.putAll(m("order_type", o.jobName, "service_type", o.attr, "order_no", o.no, "create_date", o.created, "release_name", u.name, "release_phone", u.phone,
                "customer_name", customer(o), "is_elevator", i(o.f, "is_elevator"), "floor_num", i(o.f, "floor_num"), "demand_desc", s(o.f, "DemandContent"),
                "expect_date", s(o.f, "ServiceTime"), "estimat_price", yuan(Math.max(0, cents(s(o.f, "Estimatedprice")))), "contact_phone", s(o.f, "ContactPhone"),
                "comment_type", o.commentType, "service_quality", o.quality, "service_efficiency", o.efficiency, "service_attitude", o.attitude,
                "appoint_fail_reason", "", "is_pick", o.attr.startsWith("配送") ? 1 : 0, "pickup_type", i(o.f, "pickup_type"),
                "pick_info", pick,
                "warehouse_info", m("detail_address", w == null ? "" : w.province + w.city + w.area + w.detail, "contact_name", w == null ? "" : w.name,
                        "contact_phone", w == null ? "" : w.phone),
                "order_goods", o.goods, "service_code", o.code,
                "service_master", m("master_id", o.masterId, "head", ms == null ? "" : a.file(ms.head), "master_name", ms == null ? "" : ms.name,
                        "master_phone", ms == null ? "" : ms.phone, "level_name", ms == null ? "" : ms.level),
                "status_remark", o.log.get(o.log.size() - 1).get("desc"), "order_log", log, "is_has_refund", r == null ? 0 : 1,
                "refund_info", m("title", r == null ? "" : refundDesc(r), "desc", r == null ? "" : r.status == 0
                        ? date(System.currentTimeMillis() + 3 * 86400_000L).substring(0, 16) : "退款金额" + yuan(r.cents) + "元", "refund_status", r == null ? 0 : r.status),
                "is_has_raise", o.raises.isEmpty() ? 0 : 1,
                "raise_info", m("total_price", yuan(total(o)), "initial_price", yuan(o.hire == null ? total(o) : o.hire.cents + o.hire.other),
                        "initial_desc", "托管金额", "list", map(o.raises, rf), "list_price", map(where(o.raises, x -> x.paid), rf)),
                "inspection_result", o.inspection,
                "inspection_fail_info", m("inspection_fail_reason", o.inspectReason, "inspection_fail_img", fail, "inspection_fail_img_thumb", fail),
                "is_raise_reduce", o.raises.stream().anyMatch(x -> x.paid) ? 1 : 0, "imagesdate", o.done, "demand_img", demand));
        return d;
    }

    static Raise raise(Api a, int id) {
        for (Order o : a.orders) for (Raise r : o.raises) if (r.id == id) return r;
        throw fail("加价单不存在");
    }

    static void orderPaid(Api a, Payment pm) {
        Order o = a.orders.stream().filter(x -> x.id == pm.ref).findFirst().orElse(null);
        User u = a.users.get(pm.userId);
        if (o == null || o.status != 0 || o.hire == null) { // the order changed meanwhile: the money goes to the wallet
            u.balance += pm.cents;
            a.trade(u.id, 3, pm.cents, o, "退款", "wallet");
            return;
        }
        a.coupons.forEach(c -> c.used |= c.id == pm.couponId);
        o.paid = pm.cents; o.masterId = o.hire.masterId; o.code = a.digits(6);
        o.f.put("pay_type", pm.payType);
        a.trade(u.id, 1, -pm.cents, o, "订单支付", pm.payType);
        a.status(o, 1, "订单已托管", "您已托管" + yuan(pm.cents) + "元，等待" + a.masters.get(o.masterId).name + "上门");
    }

    static void raisePaid(Api a, Payment pm) {
        Raise r = raise(a, pm.ref);
        Order o = a.orderById(r.orderId);
        r.paid = true;
        o.paid += r.cents;
        a.trade(pm.userId, 1, -r.cents, o, "加价支付", pm.payType);
        a.status(o, o.status, "加价已支付", "您已支付加价" + yuan(r.cents) + "元");
    }

    // ---- the masters' side (admin entry) ----
    static Order check(Api a, int orderId, List<Integer> from, String what) {
        Order o = a.orderById(orderId);
        if (!from.contains(o.status)) throw new IllegalStateException("订单状态为" + o.status + "，不能" + what);
        return o;
    }

    static int quote(Api a, int orderId, int masterId, String price, String remark) {
        Order o = check(a, orderId, List.of(0), "报价");
        if (!a.masters.containsKey(masterId)) throw new IllegalStateException("师傅不存在");
        Quote q = new Quote();
        if ((q.cents = cents(price)) <= 0) throw new IllegalStateException("报价金额不正确");
        q.id = a.next(); q.orderId = o.id; q.masterId = masterId; q.remark = remark == null ? "" : remark; q.created = now();
        q.other = i(o.f, "is_other_pay") == 1 ? Math.max(0, cents(s(o.f, "other_pay_price"))) : 0;
        o.quotes.removeIf(x -> x.masterId == masterId);
        o.quotes.add(q);
        a.status(o, 0, "师傅已报价", a.masters.get(masterId).name + "报价" + yuan(q.cents) + "元，已有" + o.quotes.size() + "位师傅报价");
        return q.id;
    }

    static void finish(Api a, int orderId, List<String> photos) {
        Order o = check(a, orderId, SERVING, "完工");
        o.done = new ArrayList<>(photos);
        o.completeDate = now();
        a.status(o, 4, "师傅已完工", "请查看完工照片并验收");
    }

    static void inspectFail(Api a, int orderId, String reason) {
        Order o = check(a, orderId, List.of(4), "整改");
        o.inspection = 2;
        o.inspectReason = reason == null ? "" : reason;
        a.status(o, 13, "验收未通过", "师傅将整改：" + o.inspectReason);
    }

    static void dispose(Api a, int refundId, boolean agree, String explain) {
        Refund r = first(a.refunds, x -> x.id == refundId, "退款不存在");
        if (r.status != 0 && !(agree && r.status == 3)) throw new IllegalStateException("退款不在待处理状态");
        r.status = agree ? 1 : 2;
        r.disposeDate = now();
        r.disposeExplain = explain == null ? "" : explain;
        Order o = a.orderById(r.orderId);
        if (!agree) {
            a.status(o, o.status, "师傅拒绝退款", r.disposeExplain);
            return;
        }
        User u = a.users.get(r.userId);
        String pt = o.f.getOrDefault("pay_type", "wallet");
        if (r.way == 1 || "wallet".equals(pt)) u.balance += r.cents;
        a.trade(u.id, 3, r.cents, o, "退款", r.way == 1 ? "wallet" : pt);
        o.paid -= r.cents;
        a.status(o, r.type == 1 || o.paid <= 0 ? 7 : o.status, "退款成功", "已退款" + yuan(r.cents) + "元");
    }

    static void masterSay(Api a, int orderId, String type, String content) {
        Order o = a.orderById(orderId);
        int mid = o.masterId != 0 ? o.masterId : o.target != 0 ? o.target : o.quotes.isEmpty() ? 0 : o.quotes.get(0).masterId;
        if (mid == 0) throw new IllegalStateException("订单暂无师傅");
        Chat c = a.chat(o, type == null || type.isEmpty() ? "text" : type, content, "m" + mid, 2);
        if (c != null) a.srv.broadcast(o.id, a.chatFrame(c));
    }

    private Orders() {}
}
