/*
 * Gson mapping of a restaurant location's details: per-day opening and closing times as raw
 * strings, contact data, coordinates, payment and schedule text, and booking and delivery flags.
 * Keys missing from the JSON leave the field at its Java default. That means 0 or 0.0 for the
 * primitive numbers and null for Strings and the boxed Boolean flags. The constructor fills every
 * field by position.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMLocationInfo
{
    @SerializedName("id")
    public int id;

    /**
     * The key payment_methods and the key PaymentMethods are distinct. Gson fills each one into
     * its own field.
     */
    @SerializedName("payment_methods")
    public String payment_methods;

    @SerializedName("restaurant_id")
    public int restaurant_id;

    /**
     * Each day has a start and end pair kept as an unparsed string, so any time arithmetic happens
     * elsewhere.
     */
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



    @SerializedName("name")
    public String Name;

    @SerializedName("email")
    public String Email;

    @SerializedName("phone")
    public String Phone;

    @SerializedName("address")
    public String Address;

    /**
     * A single String, not a list.
     */
    @SerializedName("picture_url")
    public String PictureUrls;

    /**
     * A primitive double, so an absent latitude or longitude reads as 0.0 rather than null.
     */
    @SerializedName("latitude")
    public double Latitude;

    @SerializedName("longitude")
    public double Longitude;


    /**
     * Gson key matching is case-sensitive, so this needs a JSON key spelled Schedule with a
     * capital S.
     */
    @SerializedName("Schedule")
    public String Schedule;

    @SerializedName("PaymentMethods")
    public String PaymentMethods;

    @SerializedName("webPage")
    public String WebPage;

    /**
     * Boxed Boolean, so booking and delivery can be null when the key is missing, unlike the
     * primitive numeric fields.
     */
    @SerializedName("booking")
    public Boolean booking;

    @SerializedName("delivery")
    public Boolean delivery;



    /**
     * Takes 29 positional arguments whose order differs from the field layout. Payment_methods
     * comes second, the fourteen day times run from the fourth to the seventeenth argument,
     * latitude and longitude are the twenty-third and twenty-fourth, and delivery is last. Most of
     * them are Strings, so swapping two neighbours still compiles.
     */
    public SMLocationInfo(int id, String payment_methods, int restaurant_id, String monday_start_time, String monday_end_time, String tuesday_start_time, String tuesday_end_time, String wednesday_start_time, String wednesday_end_time, String thursday_start_time, String thursday_end_time, String friday_start_time, String friday_end_time, String saturday_start_time, String saturday_end_time, String sunday_start_time, String sunday_end_time, String name, String email, String phone, String address, String pictureUrls, double latitude, double longitude, String schedule, String paymentMethods, String webPage, Boolean booking, Boolean delivery) {
        this.id = id;
        this.payment_methods = payment_methods;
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
        Name = name;
        Email = email;
        Phone = phone;
        Address = address;
        PictureUrls = pictureUrls;
        Latitude = latitude;
        Longitude = longitude;
        Schedule = schedule;
        PaymentMethods = paymentMethods;
        WebPage = webPage;
        this.booking = booking;
        this.delivery = delivery;
    }
}
