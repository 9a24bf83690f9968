/*
 * Carries a food type's name, image URL and id across Parcel boundaries. CREATOR rebuilds an
 * instance through the Parcel constructor, whose readFromParcel must consume the two strings and
 * then the int in the exact order writeToParcel wrote them.
 */
package com.dorvivia.ecfood.GustappModels;

import android.os.Parcel;
import android.os.Parcelable;

public class GMFoodType implements Parcelable{
    public String Name;
    public String ImageURL;
    public int id;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GMFoodType createFromParcel(Parcel pc) {
            return new GMFoodType(pc);
        }
        public GMFoodType[] newArray(int size) {
            return new GMFoodType[size];
        }
    };

    /**
     * The image argument is stored in ImageURL.
     */
    public GMFoodType(String NombreIn, String ImageIdIn, int idIn) {
        Name = NombreIn;
        ImageURL = ImageIdIn;
        id = idIn;
    }
    public GMFoodType(Parcel in){
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.Name = in.readString();
        this.ImageURL = in.readString();
        this.id = in.readInt();
    }
    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.Name);
        parcel.writeString(this.ImageURL);
        parcel.writeInt(this.id);
    }
}
