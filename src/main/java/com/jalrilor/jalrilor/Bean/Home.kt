/*
 * Models a response of a shared header and a body holding service categories with their jobs,
 * radio text lines, two URLs and advertisements. Only advertisement entries implement Parcelable,
 * so they alone can travel in an Intent or Bundle.
 */
package com.jalrilor.jalrilor.Bean

import android.os.Parcel
import android.os.Parcelable

import com.jalrilor.jalrilor.base.Header

data class Home(val header: Header, val body: Body) {
    data class Body(
            val service_list: List<ServiceList>,
            val weihuo_radio: List<String>,
            val trouble_answer_url: String,
            val find_master_url: String,
            val advertisement: List<AdvertiseList>) {
        data class AdvertiseList(val path: String, val imgUrl: String) : Parcelable {
            /**
             * Reads path and then imgUrl, the same order writeToParcel writes them; changing one
             * order without the other swaps the two values.
             */
            constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readString()
            )

            override fun describeContents() = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
                writeString(path)
                writeString(imgUrl)
            }

            /**
             * Android rebuilds parcelled instances through a field named CREATOR.
             */
            companion object CREATOR : Parcelable.Creator<AdvertiseList> {
                override fun createFromParcel(parcel: Parcel): AdvertiseList = AdvertiseList(parcel)
                override fun newArray(size: Int): Array<AdvertiseList?> = arrayOfNulls(size)
            }

        }

        data class ServiceList(val tid: Int, val serviceClass: String, val job: List<Job>) {
            data class Job(val jid: Int, val jobName: String, val app_icon_url: String)
        }
    }
}
