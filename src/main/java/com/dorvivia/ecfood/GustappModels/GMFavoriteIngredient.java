/*
 * Holds an ingredient's name, image id, numeric id and rank so it can be passed between Android
 * components as a Parcelable. writeToParcel lays out Name, ImageId, RankValue and id in that
 * order. readFromParcel, reached through CREATOR and the Parcel constructor, reads them back in
 * the same order, so the two methods must change together.
 */
package com.dorvivia.ecfood.GustappModels;

import android.os.Parcel;
import android.os.Parcelable;

public class GMFavoriteIngredient implements Parcelable{
    public String Name;
    public String ImageId;
    public int id;
    public int RankValue;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GMFavoriteIngredient createFromParcel(Parcel pc) {
            return new GMFavoriteIngredient(pc);
        }
        public GMFavoriteIngredient[] newArray(int size) {
            return new GMFavoriteIngredient[size];
        }
    };

    /**
     * Leaves RankValue at its default of 0.
     */
    public GMFavoriteIngredient(String NombreIn, String ImageIdIn, int idIn) {
        Name = NombreIn;
        ImageId = ImageIdIn;
        id = idIn;
    }
    public GMFavoriteIngredient(String NombreIn, String ImageIdIn, int idIn, int RankValueIn) {
        Name = NombreIn;
        ImageId = ImageIdIn;
        id = idIn;
        RankValue = RankValueIn;
    }
    public GMFavoriteIngredient(Parcel in){
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.Name = in.readString();
        this.ImageId = in.readString();
        // Rank is read before id, the reverse of the four-argument constructor's order, because
        // writeToParcel writes it first.
        this.RankValue = in.readInt();
        this.id = in.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.Name);
        parcel.writeString(this.ImageId);
        parcel.writeInt(this.RankValue);
        parcel.writeInt(this.id);
    }
}
