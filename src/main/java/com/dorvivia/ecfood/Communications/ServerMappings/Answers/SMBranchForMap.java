/*
 * Maps one branch of a restaurant as returned inside SMAllBranchesAnswer, with restaurant and
 * branch identity, address and coordinates. It is filled by Gson and is also Parcelable. Its
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SMBranchForMap implements Parcelable
{
    @SerializedName("restaurant_id")
    public Integer restaurant_id;

    @SerializedName("restaurant_name")
    public String restaurant_name;

    @SerializedName("restaurant_pic")
    public String restaurant_pic;

    @SerializedName("branch_id")
    public Integer branch_id;

    @SerializedName("branch_name")
    public String branch_name;

    @SerializedName("branch_address")
    public String branch_address;

    @SerializedName("branch_latitude")
    public Double branch_latitude;

    @SerializedName("branch_longitude")
    public Double branch_longitude;


    /**
     * The order here mirrors writeToParcel field for field. Adding or moving a field on one side
     * only shifts every later read.
     */
    public SMBranchForMap(Parcel in)
    {
        // A leading byte of 1 marks a null Integer
        restaurant_id      = in.readByte() == 1 ? null : in.readInt();
        restaurant_name    = in.readString();
        restaurant_pic     = in.readString();
        branch_id          = (in.readByte() == 1) ? null : in.readInt();
        branch_name        = in.readString();
        branch_address     = in.readString();
        // The coordinates have no null marker. writeToParcel unboxes them, so both must be
        // non-null before parceling, or unboxing throws NullPointerException.
        branch_latitude    = in.readDouble();
        branch_longitude   = in.readDouble();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // For example, restaurant_id 7 writes byte 0 and then int 7. A null id writes only byte 1,
        // and the reader then skips readInt.
        dest.writeByte((byte) (restaurant_id == null ? 1 : 0));
        if (restaurant_id != null)
        {
            dest.writeInt(restaurant_id);
        }

        dest.writeString(restaurant_name);
        dest.writeString(restaurant_pic);
        dest.writeByte((byte) (branch_id == null ? 1 : 0));
        if (branch_id != null)
        {
            dest.writeInt(branch_id);
        }

        dest.writeString(branch_name);
        dest.writeString(branch_address);
        dest.writeDouble(branch_latitude);
        dest.writeDouble(branch_longitude);
    }

    /**
     * Declared as a raw Creator; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SMBranchForMap createFromParcel(Parcel parcel) {
            return new SMBranchForMap(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new SMBranchForMap[size];
        }
    };
}
