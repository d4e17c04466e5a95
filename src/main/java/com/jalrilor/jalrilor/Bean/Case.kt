/*
 * Immutable holder pairing a header of integer code and message with a body describing one record
 * and its list of image entries.
 */
package com.jalrilor.jalrilor.Bean

data class Case(
        val header: Header,
        val body: Body
) {
    data class Header(
            val rspCode: Int,
            val rspMsg: String
    )

    data class Body(
            val id: Int,
            val bannerImg: String,
            val address: String,
            val roomInfo: String,
            val serviceType: String,
            val price: Int,
            val needInfo: String,
            val appraiseLevel: Int,
            val appraiseContent: String,
            val reviewDate: String,
            val master: String,
            val user: String,
            val workImg: List<WorkImg>
    ) {
        /**
         * Wraps one string per entry, so workImg holds one object per image.
         */
        data class WorkImg(
                val img: String
        )
    }
}
