/*
 * Represents one product of a restaurant: id, photo, name, description, restaurant id and photo,
 * favorite flag, price and like count, made Parcelable. Its nine values go into the parcel as id,
 * nombre, foto, descripción, id_restaurante, foto_de_la_compania, is_favorite, price,
 * likes_number, and readFromParcel reads that same order. The layout matches GMRecommended's
 * without the company name and the delivery and publicity flags.
 */
package com.dorvivia.ecfood.GustappModels;

import android.os.Parcel;
import android.os.Parcelable;

public class GMRestaurantProduct implements Parcelable {

    public int id;
    public String foto;
    public String nombre;
    public String descripción;
    public int id_restaurante;
    public String foto_de_la_compania;
    public boolean is_favorite;
    public String price;
    public String likes_number;

    public GMRestaurantProduct(int id, String foto, String nombre, String descripción, int id_restaurante, String foto_de_la_compania, boolean is_favorite, String price, String likes_number) {
        this.id = id;
        this.foto = foto;
        this.nombre = nombre;
        this.descripción = descripción;
        this.id_restaurante = id_restaurante;
        this.foto_de_la_compania = foto_de_la_compania;
        this.is_favorite = is_favorite;
        this.price = price;
        this.likes_number = likes_number;
    }

    /**
     * Called only from the Parcel constructor below, so every field is set from the parcel before
     * that constructor returns.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.nombre = in.readString();
        this.foto = in.readString();
        this.descripción = in.readString();
        this.id_restaurante = in.readInt();
        this.foto_de_la_compania = in.readString();
        this.is_favorite = in.readByte() != 0;
        this.price = in.readString();
        this.likes_number = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.nombre);
        parcel.writeString(this.foto);
        parcel.writeString(this.descripción);
        parcel.writeInt(this.id_restaurante);
        parcel.writeString(this.foto_de_la_compania);
        // The favorite flag is one byte, 1 or 0, and is read back as true for any nonzero value.
        parcel.writeByte((byte) (this.is_favorite ? 1 : 0));
        parcel.writeString(this.price);
        parcel.writeString(this.likes_number);
    }

    /**
     * CREATOR.createFromParcel calls this with the incoming Parcel.
     */
    public GMRestaurantProduct(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GMRestaurantProduct createFromParcel(Parcel pc) {
            return new GMRestaurantProduct(pc);
        }

        public GMRestaurantProduct[] newArray(int size) {
            return new GMRestaurantProduct[size];
        }
    };
}
