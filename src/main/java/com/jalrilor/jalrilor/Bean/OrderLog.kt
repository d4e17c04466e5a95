/*
 * Holds one order log entry and implements Parcelable by hand, so writeToParcel and the Parcel
 * constructor must handle the six fields in the same order and with the same types.
 */
package com.jalrilor.jalrilor.Bean

import android.os.Parcel
import android.os.Parcelable

data class OrderLog(val create_date: String, val log_status: Int, val title: String?, val desc: String?, val appoint_date: String,val remark:String):Parcelable{
    /**
     * Reads values back in write order; the !! reads throw if those strings come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(create_date)
        parcel.writeInt(log_status)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(appoint_date)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform finds it when rebuilding an OrderLog from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<OrderLog> {
        override fun createFromParcel(parcel: Parcel): OrderLog {
            return OrderLog(parcel)
        }

        override fun newArray(size: Int): Array<OrderLog?> {
            return arrayOfNulls(size)
        }
    }
}
