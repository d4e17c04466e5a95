/*
 * Holds the customer's place, contact and elevator details in public fields, each filled once by
 * the constructor.
 */
package com.jalrilor.jalrilor.Bean;

/** The customer's address and contact; read both as fields (Province...) and getters (province...). */
public class CustomerInfo {
    /**
     * The fields are public and mutable, and each getter returns the field itself, so a write to
     * Province is exactly what getProvince() returns afterwards.
     */
    public String Province, City, Area, Address, floor_num, RealName, Mobile;
    public int is_elevator;

    public CustomerInfo(String Province, String City, String Area, String Address, int is_elevator, String floor_num, String RealName, String Mobile) {
        this.Province = Province;
        this.City = City;
        this.Area = Area;
        this.Address = Address;
        this.is_elevator = is_elevator;
        this.floor_num = floor_num;
        this.RealName = RealName;
        this.Mobile = Mobile;
    }

    public String getProvince() { return Province; }
    public String getCity() { return City; }
    public String getArea() { return Area; }
    public String getAddress() { return Address; }
    public String getRealName() { return RealName; }
    public String getMobile() { return Mobile; }
    /**
     * floor_num has no getter and is read only through its field.
     */
    public int is_elevator() { return is_elevator; }
}
