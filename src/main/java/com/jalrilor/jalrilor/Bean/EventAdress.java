/*
 * Holds a pickup choice in public mutable fields. The full constructor sets all thirteen values,
 * and the shorter one forwards to it for callers that have no city values.
 */
package com.jalrilor.jalrilor.Bean;

/** The pickup choice (0 logistics, 1 warehouse) posted back to the order form and saved as JSON. */
public class EventAdress {
    /**
     * Flags such as is_arrival and is_other_pay are plain ints that the class never checks; the
     * same values are also returned by is_arrival() and is_other_pay().
     */
    public int pickup_type, pickup_address_id, is_arrival, is_other_pay;
    public String arrival_time, logistics_name, logistics_no, packages_num, other_pay_price, pickup_address, pickup_phone, pickup_city, pickup_city_other;

    public EventAdress(int pickup_type, int pickup_address_id, int is_arrival, String arrival_time, String logistics_name, String logistics_no, String packages_num,
                       int is_other_pay, String other_pay_price, String pickup_address, String pickup_phone, String pickup_city, String pickup_city_other) {
        this.pickup_type = pickup_type;
        this.pickup_address_id = pickup_address_id;
        this.is_arrival = is_arrival;
        this.arrival_time = arrival_time;
        this.logistics_name = logistics_name;
        this.logistics_no = logistics_no;
        this.packages_num = packages_num;
        this.is_other_pay = is_other_pay;
        this.other_pay_price = other_pay_price;
        this.pickup_address = pickup_address;
        this.pickup_phone = pickup_phone;
        this.pickup_city = pickup_city;
        this.pickup_city_other = pickup_city_other;
    }

    public EventAdress(int pickup_type, int pickup_address_id, int is_arrival, String arrival_time, String logistics_name, String logistics_no, String packages_num,
                       int is_other_pay, String other_pay_price, String pickup_address, String pickup_phone) {
        // pickup_city and pickup_city_other are set to empty strings on this path rather than left
        // null, so code that reads them never gets null from here.
        this(pickup_type, pickup_address_id, is_arrival, arrival_time, logistics_name, logistics_no, packages_num, is_other_pay, other_pay_price, pickup_address, pickup_phone, "", "");
    }

    public int is_arrival() { return is_arrival; }
    public int is_other_pay() { return is_other_pay; }
}
