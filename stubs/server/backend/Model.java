package backend;

import java.util.*;

/** In-memory records of the backend stand-in (a replacement for the app's backend, which can't be had). */
final class Model {
    static final class User {
        int id, type, isAuth, authType;
        long balance;
        String phone, pwd, name, walletPwd, deviceId = "", beInvite = "", province = "", city = "", area = "", head = "",
                headThumb = "", realName = "", idNumber = "", idFront = "", idBack = "", company = "", uscc = "", license = "";
        final Set<Integer> collect = new LinkedHashSet<>();
    }

    static final class Coupon {
        int id, userId;
        long cents, expire;
        boolean used;
    }

    static final class Master {
        int id, cityId, served;
        int dep;
        String name, sex, age, phone, score, money, level, car, intro, head;
        int staff;
        List<Integer> areas = new ArrayList<>(), jobs = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
    }

    static final class Order {
        int id, userId, kind, jid, status, masterId, orderType, target, chatUnread, inspection;
        long paid;
        String no, name, jobName, attr = "", code = "", created, visitDate = "", completeDate = "", finishDate = "", inspectReason = "";
        Map<String, String> f;
        List<Map<String, Object>> goods = new ArrayList<>();
        final List<Quote> quotes = new ArrayList<>();
        final List<Raise> raises = new ArrayList<>();
        final List<Map<String, Object>> log = new ArrayList<>();
        List<String> done = new ArrayList<>();
        Quote hire;
        Refund refund;
        int quality, attitude, efficiency, commentType;
        String comment = "";
    }

    static final class Quote {
        int id, orderId, masterId;
        long cents, other;
        String remark, created;
    }

    static final class Raise {
        int id, orderId;
        long cents;
        boolean paid;
        String remark, created;
    }

    static final class Refund {
        int id, orderId, userId, type, way, status; // status 0 applied, 1 agreed, 2 refused, 3 in arbitration, 4 cancelled
        long cents;
        String remark, created, disposeDate = "", disposeExplain = "";
    }

    static final class Complaint {
        int id, userId, orderId, status;
        String cls, child, content, created, result = "";
        List<String> imgs, thumbs;
    }

    static final class Trade {
        int id, userId, type, orderId; // type 0 recharge, 1 order pay, 3 refund, 4 compensate
        long cents;
        String name, serial, payType, time;
    }

    static final class Payment {
        String no, kind, payType; // kind order / raise / recharge
        int userId, ref, couponId;
        long cents;
        boolean paid;
    }

    static final class Msg {
        int id, userId, kind, orderId, orderStatus, serviceType, read; // kind 0 system, 1 order
        String title, content, time;
    }

    static final class Addr {
        int id, userId, isDefault;
        String name, phone, province, city, area, detail;
    }

    static final class Goods {
        int id, userId, serviceId, goodsId, childId;
        String img, thumb;
    }

    static final class Chat {
        int orderId, userType;
        String content, type, userId, time;
        long at;
    }

    private Model() {}
}
