/*
 * Models a recommended item with its restaurant's name, photo, favorite state, price, like count
 * and delivery and publicity flags, and makes it Parcelable. writeToParcel and readFromParcel
 * share one fixed sequence of twelve values. That sequence differs from the constructor's argument
 * order (nombre precedes foto), so a new field has to be added at the same position in both.
 * toString uses reflection to dump each declared field as a name: value line.
 */
package com.dorvivia.ecfood.GustappModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public class GMRecommended implements Parcelable {

    public int id;
    public String foto;
    public String nombre;
    public String descripción;
    public int id_restaurante;
    public String foto_de_la_compania;
    public String nombr_de_la_compania;
    public boolean is_favorite;
    /**
     * Price and like count are kept as strings, so nothing here formats or parses numbers.
     */
    public String price;
    public String likes_number;
    public boolean restaurant_only_delivery;
    public boolean isPublicity;

    public static final Parcelable.Creator<GMRecommended> CREATOR = new Parcelable.Creator<GMRecommended>() {
        public GMRecommended createFromParcel(Parcel pc) {
            return new GMRecommended(pc);
        }

        public GMRecommended[] newArray(int size) {
            return new GMRecommended[size];
        }
    };

    public GMRecommended(int id, String foto, String nombre, String descripción, int id_restaurante, String foto_de_la_compania, String nombr_de_la_compania, boolean is_favorite, String price, String likes_number, boolean restaurant_only_delivery, boolean isPublicity) {
        this.id = id;
        this.foto = foto;
        this.nombre = nombre;
        this.descripción = descripción;
        this.id_restaurante = id_restaurante;
        this.foto_de_la_compania = foto_de_la_compania;
        this.nombr_de_la_compania = nombr_de_la_compania;
        this.is_favorite = is_favorite;
        this.price = price;
        this.likes_number = likes_number;
        this.restaurant_only_delivery = restaurant_only_delivery;
        this.isPublicity = isPublicity;
    }

    public GMRecommended(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.nombre = in.readString();
        this.foto = in.readString();
        this.descripción = in.readString();
        this.id_restaurante = in.readInt();
        this.foto_de_la_compania = in.readString();
        this.nombr_de_la_compania = in.readString();
        // Any nonzero byte reads back as true, matching the 1 or 0 that writeToParcel writes for
        // each flag.
        this.is_favorite = in.readByte() != 0;
        this.price = in.readString();
        this.likes_number = in.readString();
        this.restaurant_only_delivery = in.readByte() != 0;
        this.isPublicity = in.readByte() != 0;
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
        parcel.writeString(this.nombr_de_la_compania);
        parcel.writeByte((byte) (is_favorite ? 1 : 0));
        parcel.writeString(this.price);
        parcel.writeString(this.likes_number);
        parcel.writeByte((byte) (this.restaurant_only_delivery ? 1 : 0));
        parcel.writeByte((byte) (this.isPublicity ? 1 : 0));
    }

    @Override
    public String toString() {
        // One line is appended per field; for example, an id of 7 yields the line id: 7.
        StringBuffer sb = new StringBuffer();
        // getDeclaredFields returns only this class's own fields, static CREATOR included, in no
        // guaranteed order.
        Field[] fields = getClass().getDeclaredFields();
        for (Field f : fields) {
            try {
                // Lifts the access check so each value can be read whatever its modifier.
                f.setAccessible(true);
                String name = f.getName();
                String value = "";
                try {
                    // String.valueOf turns a null field into the text null instead of failing.
                    value = String.valueOf(f.get(this));
                } catch (ClassCastException e) {
                    //Leave it empty
                }
                sb.append(name).append(": ").append(value).append("\n");
            } catch (IllegalArgumentException e) {
                // A reflection failure prints its trace and skips this field's line, so toString
                // still returns the other fields.
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
