/*
 * Immutable holders for a response: a header with a numeric code and message, and a body grouping
 * one order's details, a list of quotes, one serving master and progress timestamps. As data
 * classes, equality, hashing, copy and toString come from constructor properties; nothing here
 * validates or converts values.
 */
package com.jalrilor.jalrilor.Bean

data class Hire(val header: Header,
                val body: Body) {
    data class Header(val rspCode: Int, val rspMsg: String)
    data class Body(val orderinfo: Orderinfo, val quotemaster: List<Quotemaster>,
                    val servicemaster: Servicemaster,
                    val orderProgress: OrderProgress) {
        /**
         * Prices, estimates, scores and times are raw strings, so any arithmetic or date
         * comparison needs parsing first.
         */
        data class Orderinfo(val orderId: Int, val orderNo: String, val orderDesc: String, val orderService: String, val orderPrice: String,
                             val orderEstimate: String, val orderServiceTime: String, val orderAddress: String, val orderStatus: String,
                             val orderType: Int,val orderCreateTime:String, val orderDemandContent: String, val orderUserEvaluate: String, val orderMasterEvaluate: String,
                             val orderUserCommentTime: String, val orderScore: String, val orderDemandImg: List<OrderDemandImg>,
                             val orderRaisePriceCount: Int,val orderServiceCode: Int) {
            data class OrderDemandImg(val url: String)
        }

        /**
         * Quotemaster repeats all eight Servicemaster fields and adds quote and order fields; the
         * two share no supertype, so a field change must be made in both.
         */
        data class Quotemaster(val masterId: Int, val masterName: String, val masterPhone: String, val masterHeadImg: String, val masterScore: String,
                               val masterIsDeposit: Int, val masterDepositMoney: String, val masterServiceCount: Int,val quotePrice: String,val quoteDesc: String,val quoteId: Int, val serviceName: String,
                               val orderId: Int)
        data class Servicemaster(val masterId: Int, val masterName: String, val masterPhone: String, val masterHeadImg: String, val masterScore: String, val masterIsDeposit: Int,
                                 val masterDepositMoney: String, val masterServiceCount: Int)
        data class OrderProgress(val startTime: String, val visitTime: String, val endTime: String)
    }
}
