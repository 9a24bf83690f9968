/*
 * Pairs a name with an int image id and lets it be passed in a Parcel. writeToParcel writes the
 * string then the int, and readFromParcel, reached through CREATOR and the Parcel constructor,
 * reads them in the same order.
 */
package com.dorvivia.ecfood.GustappModels;

import android.os.Parcel;
import android.os.Parcelable;

public class GMSurpriseMeRightListItem implements Parcelable{
    public String Name;
    /**
     * Unlike the image fields of the other models here, this one is an int rather than a string.
     */
    public int ImageId;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GMSurpriseMeRightListItem createFromParcel(Parcel pc) {
            return new GMSurpriseMeRightListItem(pc);
        }
        public GMSurpriseMeRightListItem[] newArray(int size) {
            return new GMSurpriseMeRightListItem[size];
        }
    };

    public GMSurpriseMeRightListItem(String NombreIn, int ImageIdIn) {
        Name = NombreIn;
        ImageId = ImageIdIn;
    }

    public GMSurpriseMeRightListItem(Parcel in){
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.Name = in.readString();
        this.ImageId = in.readInt();

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(this.Name);
                parcel.writeInt(this.ImageId);
    }
}
