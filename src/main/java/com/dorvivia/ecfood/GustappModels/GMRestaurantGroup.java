/*
 * Holds a restaurant group's id, photo, name and ordering value as a Parcelable. The parcel layout
 * is photo, name, id, then order, which differs from the constructor's id-first argument order.
 * readFromParcel and writeToParcel must keep that sequence identical. CREATOR, declared after the
 * methods, is the field the platform looks up to rebuild instances.
 */
package com.dorvivia.ecfood.GustappModels;

import android.os.Parcel;
import android.os.Parcelable;

public class GMRestaurantGroup implements Parcelable{

    public int id_grupo;
    public String foto_del_grupo;
    public String nombr_del_grupo;
    public int order_group;
    public GMRestaurantGroup(int id_grupoIn, String foto_del_grupoIn, String nombr_del_grupoIn, int order_group) {
        id_grupo = id_grupoIn;
        foto_del_grupo = foto_del_grupoIn;
        nombr_del_grupo = nombr_del_grupoIn;
        // this. is needed because the parameter shares the field's name; without it the field
        // would stay 0.
        this.order_group = order_group;
    }
    public GMRestaurantGroup(Parcel in){
        readFromParcel(in);
    }
    private void readFromParcel(Parcel in) {
        this.foto_del_grupo = in.readString();
        this.nombr_del_grupo = in.readString();
        this.id_grupo = in.readInt();
        this.order_group = in.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.foto_del_grupo);
        parcel.writeString(this.nombr_del_grupo);
        parcel.writeInt(this.id_grupo);
        parcel.writeInt(this.order_group);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GMRestaurantGroup createFromParcel(Parcel pc) {
            return new GMRestaurantGroup(pc);
        }
        public GMRestaurantGroup[] newArray(int size) {
            return new GMRestaurantGroup[size];
        }
    };
}
