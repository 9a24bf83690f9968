/*
 * Describes a restaurant entry: food type and its photo, like count, id, company name and photo,
 * plus favorite, delivery-only, pet-friendly and food-truck flags, all Parcelable. writeToParcel
 * emits the six strings and ints first and then the four flags as bytes. readFromParcel mirrors
 * that sequence exactly, and the constructor's argument order is unrelated to it. CREATOR turns a
 * Parcel back into an instance through the Parcel constructor.
 */
package com.dorvivia.ecfood.GustappModels;

import android.os.Parcel;
import android.os.Parcelable;

public class GMRestaurantItem implements Parcelable {

    public String tipo_de_comida;
    public String tipos_de_comida_foto;
    /**
     * The like count is an int here, whereas GMRecommended and GMRestaurantProduct keep theirs as
     * a string.
     */
    public int numero_de_megusta;
    public int id_restaurante;
    public String nombr_de_la_compania;
    public String foto_de_la_compania;
    public boolean is_favorite;
    public boolean restaurant_only_delivery;
    public boolean pet_friendly;
    public boolean food_truck;

    public GMRestaurantItem(int id_restaurante, String tipo_de_comida, String tipos_de_comida_foto, String foto_de_la_compania, String nombr_de_la_compania, boolean is_favorite, int numero_de_megusta, boolean restaurant_only_delivery, boolean pet_friendly, boolean food_truck) {
        this.id_restaurante = id_restaurante;
        this.tipos_de_comida_foto = tipos_de_comida_foto;
        this.tipo_de_comida = tipo_de_comida;
        this.foto_de_la_compania = foto_de_la_compania;
        this.nombr_de_la_compania = nombr_de_la_compania;
        this.is_favorite = is_favorite;
        this.numero_de_megusta = numero_de_megusta;
        this.restaurant_only_delivery = restaurant_only_delivery;
        this.pet_friendly = pet_friendly;
        this.food_truck = food_truck;
    }

    public GMRestaurantItem(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.tipo_de_comida = in.readString();
        this.tipos_de_comida_foto = in.readString();
        this.numero_de_megusta = in.readInt();
        this.id_restaurante = in.readInt();
        // Photo is read before name, the reverse of the constructor's parameter order, because
        // that is how writeToParcel wrote them.
        this.foto_de_la_compania = in.readString();
        this.nombr_de_la_compania = in.readString();
        this.is_favorite = in.readByte() != 0;
        this.restaurant_only_delivery = in.readByte() != 0;
        this.pet_friendly = in.readByte() != 0;
        this.food_truck = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.tipo_de_comida);
        parcel.writeString(this.tipos_de_comida_foto);
        parcel.writeInt(this.numero_de_megusta);
        parcel.writeInt(this.id_restaurante);
        parcel.writeString(this.foto_de_la_compania);
        parcel.writeString(this.nombr_de_la_compania);
        // Each flag takes one byte, 1 or 0; reading one too few or too many would shift every
        // later flag.
        parcel.writeByte((byte) (this.is_favorite ? 1 : 0));
        parcel.writeByte((byte) (this.restaurant_only_delivery ? 1 : 0));
        parcel.writeByte((byte) (this.pet_friendly ? 1 : 0));
        parcel.writeByte((byte) (this.food_truck ? 1 : 0));
    }

    /**
     * Declared with the raw Creator type; createFromParcel still returns a GMRestaurantItem.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GMRestaurantItem createFromParcel(Parcel pc) {
            return new GMRestaurantItem(pc);
        }

        public GMRestaurantItem[] newArray(int size) {
            return new GMRestaurantItem[size];
        }
    };
}
