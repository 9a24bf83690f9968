/*
 * Holds a name, image URL, selection value and id for an item that can travel in a Parcel.
 * writeToParcel writes the two strings and then selected and id as ints. The Parcel constructor's
 * readFromParcel reads them back in that order, so both methods need editing together.
 */
package com.dorvivia.ecfood.GustappModels;

import android.os.Parcel;
import android.os.Parcelable;

public class GMSurpriseMeLeftItem implements Parcelable {
    public String Name;
    public String ImageURL;
    /**
     * Stored as an int rather than a boolean, so whatever value the caller passes is kept and
     * parceled unchanged.
     */
    public int selected;
    public int id;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GMSurpriseMeLeftItem createFromParcel(Parcel pc) {
            return new GMSurpriseMeLeftItem(pc);
        }

        public GMSurpriseMeLeftItem[] newArray(int size) {
            return new GMSurpriseMeLeftItem[size];
        }
    };

    public GMSurpriseMeLeftItem(String NombreIn, String ImageIdIn, int selected, int id) {
        Name = NombreIn;
        ImageURL = ImageIdIn;
        this.selected = selected;
        this.id = id;
    }

    public GMSurpriseMeLeftItem(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.Name = in.readString();
        this.ImageURL = in.readString();
        this.selected = in.readInt();
        this.id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.Name);
        parcel.writeString(this.ImageURL);
        parcel.writeInt(this.selected);
        parcel.writeInt(this.id);
    }
}
