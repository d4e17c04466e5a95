/*
 * Carries one goods row of a finished-product order as a Serializable value. The single
 * constructor sets all twenty-six fields and there are no setters, so a row never changes once
 * built. Text values such as the quantity and picture paths stay strings. Every yes/no option is
 * an int, read back through an is_xxx() method that returns the stored number unchanged.
 */
package com.jalrilor.jalrilor.Bean;

import java.io.Serializable;

/** One goods row of a finished-product order; the install flags are read as is_xxx(). */
public class AddGoodsList implements Serializable {
    private String goods_name;
    private String unit;
    private String goods_img;
    private String goods_img_thumb;
    private int goods_class;
    private int goods_class_child;
    /**
     * The quantity is kept as the text it was given; nothing here parses or checks it, so callers
     * that need a number must convert it themselves.
     */
    private String goods_num;
    private String other_img;
    private String other_img_thumb;
    private String remark;
    private String ask;
    /**
     * The is_ fields hold whatever int was passed in; this class sets no range, so 0, 1 or any
     * other value comes back as is.
     */
    private int is_dismantle;
    private int storey_height;
    private int is_ceiling;
    private int is_ingredients;
    private int is_metals;
    private int is_keyhole;
    private int is_hinge_groove;
    private int install_angle;
    private int is_cabinet_door;
    private int is_basilemma;
    private int paste_type;
    private int is_change_keyhole;
    private int is_keel;
    private String goodimg_path;
    private int me;

    /**
     * Arguments are positional and many are adjacent ints, so swapping two of them, such as
     * is_ceiling and is_ingredients, still compiles and silently stores each value in the wrong
     * field; keep every call in step with this parameter order.
     */
    public AddGoodsList(String goods_name, String unit, String goods_img, String goods_img_thumb, int goods_class, int goods_class_child, String goods_num, String other_img, String other_img_thumb, String remark, String ask, int is_dismantle, int storey_height, int is_ceiling, int is_ingredients, int is_metals, int is_keyhole, int is_hinge_groove, int install_angle, int is_cabinet_door, int is_basilemma, int paste_type, int is_change_keyhole, int is_keel, String goodimg_path, int me) {
        this.goods_name = goods_name;
        this.unit = unit;
        this.goods_img = goods_img;
        this.goods_img_thumb = goods_img_thumb;
        this.goods_class = goods_class;
        this.goods_class_child = goods_class_child;
        this.goods_num = goods_num;
        this.other_img = other_img;
        this.other_img_thumb = other_img_thumb;
        this.remark = remark;
        this.ask = ask;
        this.is_dismantle = is_dismantle;
        this.storey_height = storey_height;
        this.is_ceiling = is_ceiling;
        this.is_ingredients = is_ingredients;
        this.is_metals = is_metals;
        this.is_keyhole = is_keyhole;
        this.is_hinge_groove = is_hinge_groove;
        this.install_angle = install_angle;
        this.is_cabinet_door = is_cabinet_door;
        this.is_basilemma = is_basilemma;
        this.paste_type = paste_type;
        this.is_change_keyhole = is_change_keyhole;
        this.is_keel = is_keel;
        this.goodimg_path = goodimg_path;
        this.me = me;
    }

    public String getGoods_name() { return goods_name; }
    public String getUnit() { return unit; }
    public String getGoods_img() { return goods_img; }
    public String getGoods_img_thumb() { return goods_img_thumb; }
    public int getGoods_class() { return goods_class; }
    public int getGoods_class_child() { return goods_class_child; }
    public String getGoods_num() { return goods_num; }
    public String getOther_img() { return other_img; }
    public String getOther_img_thumb() { return other_img_thumb; }
    public String getRemark() { return remark; }
    public String getAsk() { return ask; }
    /**
     * Named like a flag but returns the int, so callers compare it with a number rather than test
     * it as a boolean.
     */
    public int is_dismantle() { return is_dismantle; }
    public int getStorey_height() { return storey_height; }
    public int is_ceiling() { return is_ceiling; }
    public int is_ingredients() { return is_ingredients; }
    public int is_metals() { return is_metals; }
    public int is_keyhole() { return is_keyhole; }
    public int is_hinge_groove() { return is_hinge_groove; }
    public int getInstall_angle() { return install_angle; }
    public int is_cabinet_door() { return is_cabinet_door; }
    public int is_basilemma() { return is_basilemma; }
    public int getPaste_type() { return paste_type; }
    public int is_change_keyhole() { return is_change_keyhole; }
    public int is_keel() { return is_keel; }
    public String getGoodimg_path() { return goodimg_path; }
    public int getMe() { return me; }
}
