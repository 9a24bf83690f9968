/*
 * Holds one map location that Gson fills from JSON and that Android can pass between components as
 * a Parcelable. As a ClusterItem it gives the maps clustering library a marker position built from
 * Latitude and Longitude. The Parcel constructor and the CREATOR rebuild an instance by reading
 * the fields back in the exact order writeToParcel wrote them. Any field added to writeToParcel
 * has to be read at the same place in readFromParcel, or every value after it comes back shifted.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

public class SMLocationInfoOthers implements Parcelable, ClusterItem {

    /**
     * The JSON "address" value lands in Name, which is also what is written first to the Parcel.
     */
    @SerializedName("address")
    public String Name;

    @SerializedName("latitude")
    public double Latitude;

    @SerializedName("longitude")
    public double Longitude;

    /**
     * These three have no SerializedName, so Gson matches them by field name.
     */
    public int restaurant_id;
    public String restaurant_name;
    public String restaurant_pic;


    /**
     * restaurant_id is not a parameter here, so it stays 0.
     */
    public SMLocationInfoOthers(String name, double lati, double longi, String resName, String resPic){
        this.Name=name;
        this.Latitude=lati;
        this.Longitude=longi;
        this.restaurant_name=resName;
        this.restaurant_pic=resPic;
    }
    /**
     * Longitude stays 0.0 and the three restaurant fields stay at their defaults, so getPosition
     * returns a point on the prime meridian.
     */
    public SMLocationInfoOthers(String name, double lati){
        this.Name=name;
        this.Latitude=lati;
    }

    public SMLocationInfoOthers(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Name);
        parcel.writeString(restaurant_name);
        parcel.writeString(restaurant_pic);
        parcel.writeDouble(Latitude);
        parcel.writeDouble(Longitude);
        parcel.writeInt(restaurant_id);
    }

    // Reads fields in the same order writeToParcel writes them
    private void readFromParcel(Parcel in) {
        Name = in.readString();
        restaurant_name = in.readString();
        restaurant_pic = in.readString();
        Latitude = in.readDouble();
        Longitude = in.readDouble();
        restaurant_id = in.readInt();


    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling, so it cannot be
     * renamed.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public SMLocationInfoOthers createFromParcel(Parcel parcel) {
            return new SMLocationInfoOthers(parcel);
        }

        @Override
        public SMLocationInfoOthers[] newArray(int i) {
            return new SMLocationInfoOthers[i];
        }
    };

    @Override
    public LatLng getPosition() {
        return new LatLng(Latitude,Longitude);
    }


}
