/*
 * One product in a restaurant menu group, mapped from JSON by the keys on each field. Two of its
 * restaurant keys, "id_restaurante" and "foto_de_la_compania", differ from the restaurant_id and
 * restaurant_pic keys that SMRecommendedItem uses for the same data. Parsing one payload into the
 * other type would leave those fields empty.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMRestaurantProduct {


    @SerializedName("product_id")
    public int id;

    @SerializedName("product_pic")
    public String foto;

    @SerializedName("product_name")
    public String nombre;

    /**
     * The field name contains an accented character, while the constructor parameter that feeds it
     * does not.
     */
    @SerializedName("product_desc")
    public String descripción;

    @SerializedName("id_restaurante")
    public int id_restaurante;

    @SerializedName("foto_de_la_compania")
    public String foto_de_la_compania;

    @SerializedName("is_favorite_product")
    public boolean is_favorite;

    /**
     * Like the recommended items, price and likes are strings here.
     */
    @SerializedName("product_price")
    public String price;

    @SerializedName("product_likes_number")
    public String likes_number;

    /**
     * Sets all nine fields, in the same order as the parameters.
     */
    public SMRestaurantProduct(int id,
                            String foto,
                            String nombre,
                            String descripcion,
                            int id_restaurante,
                            String pic_restaurante,
                            boolean isfav,
                            String price,
                            String likes_number){
        this.id=id;
        this.foto=foto;
        this.nombre=nombre;
        this.descripción=descripcion;
        this.id_restaurante=id_restaurante;
        this.foto_de_la_compania=pic_restaurante;
        this.is_favorite=isfav;
        this.price=price;
        this.likes_number = likes_number;
    }

}
