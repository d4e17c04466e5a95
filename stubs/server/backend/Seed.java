package backend;

import java.util.*;

/** Seed data of the backend stand-in (catalogue, regions, masters, tags, FAQ): plain data, no logic. */
final class Seed {
    static final String INVITE_CODE = "WH8888";
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /** Service groups: tid|group name|jid:job name,... (tid 3 = finished-product orders). */
    static final String[] SERVICES = {
            "3|成品安装|31:家具,32:灯具,33:卫浴,34:门窗",
            "1|装修服务|11:水电改造,12:泥瓦铺贴,13:木工制作,14:墙面刷漆",
            "2|维修服务|21:管道疏通,22:家电维修"};
    /** Attributes of finished-product jobs: aid|name|is_logistics|is_goods|is_measure. */
    static final String[] ATTRS = {"1|配送|1|1|0", "2|安装|0|1|0", "3|配送到家并安装|1|1|0", "4|测量|0|0|1", "5|维修|0|1|0"};
    static final String[] OTHER_ATTRS = {"6|上门服务|0|0|0"};
    /** Goods types: service jid|goods_id|goods name|child id:child name:unit:13 install flags (see GoodsType). */
    static final String[] GOODS = {
            "31|101|衣柜|1011:推拉门衣柜:套:1.1.0.0.1.0.1.1.0.0.1.0.0,1012:平开门衣柜:套:1.1.0.0.0.1.1.2.1.0.1.1.0",
            "31|102|床|1021:实木床:张:1.0.0.0.0.0.0.1.0.0.1.0.0,1022:布艺软床:张:0.0.0.0.0.0.0.1.0.0.1.0.0",
            "31|103|橱柜|1031:整体橱柜:米:1.1.1.0.1.1.1.3.1.1.2.1.1",
            "32|201|吊灯|2011:水晶吊灯:盏:0.1.1.0.1.0.0.1.0.0.1.0.1",
            "32|202|吸顶灯|2021:LED吸顶灯:盏:0.0.1.0.0.0.0.1.0.0.1.0.0",
            "33|301|马桶|3011:智能马桶:个:0.0.0.0.0.0.0.1.0.0.1.0.0",
            "33|302|浴室柜|3021:吊柜式浴室柜:套:0.0.0.0.0.1.1.1.1.1.3.0.0",
            "34|401|门|4011:实木门:樘:0.1.0.0.1.1.1.2.0.0.1.1.0",
            "34|402|窗|4021:铝合金窗:扇:0.1.0.0.1.0.0.1.0.0.4.0.1"};
    static final String[] FLAGS = {"is_dismantle", "storey_height", "is_ceiling", "is_ingredients", "is_metals", "is_keyhole",
            "is_hinge_groove", "install_angle", "is_cabinet_door", "is_basilemma", "paste_type", "is_change_keyhole", "is_keel"};
    /** Regions: id|parent id|name (parent 0 = province). */
    static final String[] REGIONS = {
            "1|0|广东省", "11|1|广州市", "111|11|天河区", "112|11|越秀区", "113|11|海珠区", "12|1|深圳市", "121|12|南山区", "122|12|福田区",
            "2|0|浙江省", "21|2|杭州市", "211|21|西湖区", "212|21|上城区", "22|2|宁波市", "221|22|鄞州区",
            "3|0|北京市", "31|3|北京市", "311|31|朝阳区", "312|31|海淀区"};
    static final String[] USER_TYPES = {"0|个人用户", "1|装修公司", "2|家具商家"};
    /** Masters: id|name|sex|age|phone|city id|area ids|jids|score|deposit|level|served|car|staff|intro|tags. */
    static final String[] MASTERS = {
            "1|张建国|男|42|13800000001|11|111,112|31,32,11|4.9|500.00|金牌师傅|128|面包车|3|从事家具安装十五年，手艺细致。|准时上门,技术专业,干活利索",
            "2|李明|男|35|13800000002|11|112,113|31,33,34|4.8|300.00|银牌师傅|86|电动三轮车|1|擅长卫浴、门窗安装。|态度热情,收拾干净",
            "3|王芳|女|31|13800000003|12|121,122|32,14|4.7|0|铜牌师傅|40|无|1|灯具安装和墙面刷漆，认真负责。|态度热情,价格实惠",
            "4|赵强|男|46|13800000004|21|211,212|12,13,21|4.9|800.00|金牌师傅|203|货车|5|装修老师傅，带队施工。|技术专业,准时上门",
            "5|陈亮|男|29|13800000005|31|311,312|31,22|4.6|0|铜牌师傅|25|电动车|1|家电维修、家具安装都能做。|干活利索,价格实惠"};
    static final String[] PROMISES = {"准时上门，超时赔付", "规范施工，损坏包赔", "服务不满意免费返工"};
    /** Seed comments: master id|comment_type|text|explain|user|score|date. */
    static final String[] COMMENTS = {
            "1|0|师傅很专业，衣柜装得很好。||刘女士|5|2024-03-02 10:20:00",
            "1|1|安装还行，就是来得有点晚。|路上堵车，抱歉。|周先生|3|2024-03-20 16:05:00",
            "2|0|马桶装得很稳，走时还打扫了。||吴先生|5|2024-04-11 09:30:00",
            "3|2|灯具有一盏没装正。|已上门返工调整。|孙女士|2|2024-02-18 14:00:00",
            "4|0|水电改造规范，推荐。||郑先生|5|2024-01-08 11:11:00",
            "5|0|很快修好了洗衣机。||钱女士|4|2024-05-06 18:40:00"};
    static final String[] EVALUATE_TAGS = {"1|准时上门", "2|技术专业", "3|态度热情", "4|干活利索", "5|收拾干净", "6|价格实惠"};
    /** Complaint tags: group|child id:name,... */
    static final String[] COMPLAINT_TAGS = {"服务态度|1:态度恶劣,2:言语辱骂", "服务质量|3:安装不牢固,4:损坏物品", "收费问题|5:乱收费,6:私下收费", "其他|7:其他问题"};
    /** FAQ: type id|name|desc|title:page,... */
    static final String[] FAQ = {
            "1|订单问题|发布、报价、雇佣|如何发布订单:faq-order,师傅多久报价:faq-quote",
            "2|支付问题|托管、加价、退款|资金托管是什么:faq-escrow,如何申请退款:faq-refund",
            "3|账户问题|登录、密码、认证|忘记密码怎么办:faq-password,如何实名认证:faq-auth"};
    static final String[] RADIO = {"广州刘女士的衣柜安装订单已完成", "深圳王先生雇佣了王芳师傅", "杭州赵强师傅完成了一单水电改造"};
    static final String[] ADS = {"ad-newuser|ad1.png", "ad-master|ad2.png"};
    static final String COUPON_NAME = "新人现金券";
    static final long COUPON_CENTS = 1000;

    static List<String[]> rows(String[] src) {
        List<String[]> r = new ArrayList<>();
        for (String s : src) r.add(s.split("\\|", -1));
        return r;
    }

    private Seed() {}
}
