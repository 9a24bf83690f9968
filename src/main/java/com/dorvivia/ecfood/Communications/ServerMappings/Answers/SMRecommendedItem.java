/*
 * Describes one recommended product together with the restaurant that sells it, filled by Gson
 * from the snake_case keys named on each field. The same type is reused for the favorites list in
 * SMUserPerfil. The two constructors build items in code. The shorter one leaves the delivery and
 * publicity flags false, and the longer one sets all twelve fields.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMRecommendedItem {


    @SerializedName("product_id")
    public int id;

    @SerializedName("product_pic")
    public String foto;

    @SerializedName("product_name")
    public String nombre;

    @SerializedName("product_desc")
    public String descripcion;

    @SerializedName("restaurant_id")
    public int id_restaurante;

    @SerializedName("restaurant_pic")
    public String foto_de_la_compania;

    @SerializedName("restaurant_name")
    public String nombr_de_la_compania;

    @SerializedName("is_favorite_product")
    public boolean is_favorite;

    /**
     * Price and the likes count arrive as strings, not numbers, so callers must parse them before
     * doing any arithmetic.
     */
    @SerializedName("product_price")
    public String price;

    @SerializedName("product_likes_number")
    public String likes_number;

    @SerializedName("restaurant_only_delivery")
    public boolean restaurant_only_delivery;

    /**
     * Flags an entry as advertising instead of a regular recommendation.
     */
    @SerializedName("is_publicity")
    public boolean is_publicity;

    /**
     * Sets ten fields. restaurant_only_delivery and is_publicity keep their default false.
     */
    public SMRecommendedItem(int id,
                            String foto,
                            String nombre,
                            String descripcion,
                            int id_restaurante,
                            String pic_restaurante,
                            String nombre_restaurante,
                            boolean isfav,
                            String price,
                             String likes_number){
        this.id=id;
        this.foto=foto;
        this.nombre=nombre;
        this.descripcion=descripcion;
        this.id_restaurante=id_restaurante;
        this.foto_de_la_compania=pic_restaurante;
        this.nombr_de_la_compania=nombre_restaurante;
        this.is_favorite=isfav;
        this.price=price;
        this.likes_number = likes_number;
    }

    /**
     * Same assignments as the shorter constructor, plus the two trailing booleans for
     * delivery-only and publicity.
     */
    public SMRecommendedItem(int id,
                             String foto,
                             String nombre,
                             String descripcion,
                             int id_restaurante,
                             String pic_restaurante,
                             String nombre_restaurante,
                             boolean isfav,
                             String price,
                             String likes_number,
                             boolean only_delivery,
                             boolean publicity){
        this.id=id;
        this.foto=foto;
        this.nombre=nombre;
        this.descripcion=descripcion;
        this.id_restaurante=id_restaurante;
        this.foto_de_la_compania=pic_restaurante;
        this.nombr_de_la_compania=nombre_restaurante;
        this.is_favorite=isfav;
        this.price=price;
        this.likes_number = likes_number;
        this.restaurant_only_delivery=only_delivery;
        this.is_publicity = publicity;
    }




}
