/*
 * Holds one price-raise entry (price, creation date, remark, integer type) and implements
 * Parcelable so it can be written to and rebuilt from a Parcel.
 */
package com.jalrilor.jalrilor.Bean

import android.os.Parcel
import android.os.Parcelable

data class AddList(
        val raise_price: String,
        val create_date: String,
        val remark: String,
        val type: Int
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other assigns values to the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(raise_price)
        parcel.writeString(create_date)
        parcel.writeString(remark)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable mechanism can find it and rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<AddList> {
        override fun createFromParcel(parcel: Parcel): AddList {
            return AddList(parcel)
        }

        override fun newArray(size: Int): Array<AddList?> {
            return arrayOfNulls(size)
        }
    }
}
