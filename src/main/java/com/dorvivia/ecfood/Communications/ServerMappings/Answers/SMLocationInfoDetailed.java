/*
 * Gson mapping returned by both GetNearestLocationInfo and GetLocationInfo. It reuses many
 * SMLocationInfo field names, but reads them from location_-prefixed JSON keys. It adds the
 * restaurant name, picture and description and an is_pet_friendly flag, and has no booking,
 * delivery or payment_methods field. Keys absent from the JSON leave the Java default.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMLocationInfoDetailed
{
    @SerializedName("id")
    public int id;

    @SerializedName("restaurant_id")
    public int restaurant_id;

    @SerializedName("monday_start_time")
    public String monday_start_time;

    @SerializedName("monday_end_time")
    public String monday_end_time;


    @SerializedName("tuesday_start_time")
    public String tuesday_start_time;

    @SerializedName("tuesday_end_time")
    public String tuesday_end_time;

    @SerializedName("wednesday_start_time")
    public String wednesday_start_time;

    @SerializedName("wednesday_end_time")
    public String wednesday_end_time;

    @SerializedName("thursday_start_time")
    public String thursday_start_time;

    @SerializedName("thursday_end_time")
    public String thursday_end_time;

    @SerializedName("friday_start_time")
    public String friday_start_time;

    @SerializedName("friday_end_time")
    public String friday_end_time;

    @SerializedName("saturday_start_time")
    public String saturday_start_time;

    @SerializedName("saturday_end_time")
    public String saturday_end_time;

    @SerializedName("sunday_start_time")
    public String sunday_start_time;

    @SerializedName("sunday_end_time")
    public String sunday_end_time;

    /**
     * A primitive boolean, so a missing key reads as false.
     */
    @SerializedName("is_pet_friendly")
    public boolean is_pet_friendly;



    /**
     * The Java name matches SMLocationInfo, but the JSON key is location_name rather than name.
     * The same pattern holds for the email, phone, address and picture keys below.
     */
    @SerializedName("location_name")
    public String Name;

    @SerializedName("location_email")
    public String Email;

    @SerializedName("location_phone")
    public String Phone;

    @SerializedName("location_address")
    public String Address;

    @SerializedName("location_pic")
    public String PictureUrls;

    /**
     * Read from location_lat and location_long. A primitive double, so a missing key reads as 0.0.
     */
    @SerializedName("location_lat")
    public double Latitude;

    @SerializedName("location_long")
    public double Longitude;


    @SerializedName("location_schedule")
    public String Schedule;

    /**
     * The payment text comes from the key location_paid.
     */
    @SerializedName("location_paid")
    public String PaymentMethods;

    @SerializedName("restaurant_name")
    public String restaurant_name;

    @SerializedName("restaurant_pic")
    public String restaurant_pic;

    @SerializedName("location_url")
    public String WebPage;

    /**
     * The constructor does not set this field, so it is filled only when Gson builds the object
     * and stays null otherwise.
     */
    @SerializedName("restaurant_desc")
    public String restaurant_desc;


    /**
     * Takes 29 positional arguments. The fourteen day times are the third through sixteenth,
     * latitude and longitude are the twenty-second and twenty-third, restaurant_name and
     * restaurant_pic the twenty-sixth and twenty-seventh, and is_pet_friendly comes last even
     * though its field is declared before the location fields.
     */
    public SMLocationInfoDetailed(int id, int restaurant_id, String monday_start_time, String monday_end_time, String tuesday_start_time, String tuesday_end_time, String wednesday_start_time, String wednesday_end_time, String thursday_start_time, String thursday_end_time, String friday_start_time, String friday_end_time, String saturday_start_time, String saturday_end_time, String sunday_start_time, String sunday_end_time, String name, String email, String phone, String address, String pictureUrls, double latitude, double longitude, String schedule, String paymentMethods, String restaurant_name, String restaurant_pic, String webPage, boolean is_pet_friendly) {
        this.id = id;
        this.restaurant_id = restaurant_id;
        this.monday_start_time = monday_start_time;
        this.monday_end_time = monday_end_time;
        this.tuesday_start_time = tuesday_start_time;
        this.tuesday_end_time = tuesday_end_time;
        this.wednesday_start_time = wednesday_start_time;
        this.wednesday_end_time = wednesday_end_time;
        this.thursday_start_time = thursday_start_time;
        this.thursday_end_time = thursday_end_time;
        this.friday_start_time = friday_start_time;
        this.friday_end_time = friday_end_time;
        this.saturday_start_time = saturday_start_time;
        this.saturday_end_time = saturday_end_time;
        this.sunday_start_time = sunday_start_time;
        this.sunday_end_time = sunday_end_time;
        this.is_pet_friendly = is_pet_friendly;
        Name = name;
        Email = email;
        Phone = phone;
        Address = address;
        PictureUrls = pictureUrls;
        Latitude = latitude;
        Longitude = longitude;
        Schedule = schedule;
        PaymentMethods = paymentMethods;
        this.restaurant_name = restaurant_name;
        this.restaurant_pic = restaurant_pic;
        WebPage = webPage;
    }
}
