package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/**
 * 订单列表
 */
data class Order(
    val header: Header,
    val body:Body
){
    /**
     * Page payload of an order list: list holds this page's entries, is_next and next_page tell
     * whether and which page to request next; all three are plain values with no defaults.
     */
    data class Body(
        val list: List<OrderList>,
        val is_next:Int,
        val next_page: Int
        ){
        /**
         * One order row; flags such as is_refund, is_can_refund and is_measure_img are Ints rather
         * than Booleans, and status follows the numeric codes 1 to 7 listed beside it.
         */
        data class OrderList(
            val order_id: Int,           //订单ID
            val order_name:String,       //	订单名称（报价单名称，无预约码有报价单码）
            val customer: String,        //客户姓名
            val customer_phone: String,  //客户手机号
            val service_address: String, //客户地址
            val status:Int,              //报价状态(1.待商家报价,2.未预约，3.已预约,4.待评价，5.已评价，6.取消订单, 7.待尺量)
            val  end_date: String,
            val trade_type: Int,         //业务分类
            val service_type: Int,       //业务类型
            val pricing: String,         //订单标签：免费叠加款为‘免费叠加’， 套装叠加款为‘搭配叠加’
            val order_price:String,      //订单金额
            val appoint_result:Int,      //预约结果 1成功2失败
            val visit_date: String,      //预约上门时间
            val visit_time_interval: String,  //预约上门时间段
            val  quote_count:Int,        //报价数量
            val service_master:String,   //名称
            val is_refund:Int,           //是否允许退款
            val is_can_refund:Int,       //可申请退款0:否，1是
            val refund_id:Int,           //退款id
            val refund_desc:String,      //申请退款描述
            val status_desc: String,     //状态描述
            val finish_date: String,      //完工时间
            val order_type:Int,           //订单类型：1上门，2邮递
            val is_business_order:Int,    //线上下单的是1其余是0
            val chat_is_read:Int,         //是否已读
            val is_measure_img:Int       // 尺量图  为1表示 有尺量图
        )

    }
}
