/*
 * Holds one goods entry and makes it Parcelable, so it can be written to a Parcel and rebuilt from
 * one field by field.
 */
package com.jalrilor.jalrilor.Bean

import android.os.Parcel
import android.os.Parcelable

data class AddGoods(
        val goods_name: String,
        val unit: String,
        val goods_img: String,
        val goods_img_thumb: String,
        val goods_class: Int,
        val goods_class_child: Int,
        val goods_num: String,
        val other_img: String,
        val other_img_thumb: String,
        val remark: String,
        val ask: String
) : Parcelable {

    /**
     * Reads values in exactly the order writeToParcel writes them: four strings, two ints, then
     * five strings; any reorder on either side would put values in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goods_name)
        parcel.writeString(unit)
        parcel.writeString(goods_img)
        parcel.writeString(goods_img_thumb)
        parcel.writeInt(goods_class)
        parcel.writeInt(goods_class_child)
        parcel.writeString(goods_num)
        parcel.writeString(other_img)
        parcel.writeString(other_img_thumb)
        parcel.writeString(remark)
        parcel.writeString(ask)
    }

    /**
     * Returns 0, meaning none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable machinery can find it: createFromParcel hands off to the
     * Parcel constructor, and newArray returns an all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<AddGoods> {
        override fun createFromParcel(parcel: Parcel): AddGoods {
            return AddGoods(parcel)
        }

        override fun newArray(size: Int): Array<AddGoods?> {
            return arrayOfNulls(size)
        }
    }
}
