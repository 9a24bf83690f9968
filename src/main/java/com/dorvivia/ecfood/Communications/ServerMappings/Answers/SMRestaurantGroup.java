/*
 * One menu group of a restaurant, with an id, a picture URL, a name and an order_group number,
 * mapped from the JSON keys on each field.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMRestaurantGroup {


    @SerializedName("id")
    public int id_grupo;

    @SerializedName("picture_url")
    public String foto_de_la_grupo;

    @SerializedName("name")
    public String nombr_del_grupo;

    /**
     * An integer used for ordering the groups. Nothing in this type sorts by it.
     */
    @SerializedName("order_group")
    public int order_group;

    public SMRestaurantGroup(int id,
                            String foto,
                            String nombre,
                            int order_group){
        this.id_grupo=id;
        this.foto_de_la_grupo=foto;
        this.nombr_del_grupo=nombre;
        this.order_group=order_group;
    }

}
