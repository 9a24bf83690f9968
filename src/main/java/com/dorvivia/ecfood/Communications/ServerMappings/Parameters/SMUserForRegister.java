/*
 * Gson registration payload whose seven final fields are fixed by the constructor and serialized
 * under English keys. Birthdate and the combined latitude/longitude are plain strings sent exactly
 * as the caller formats them, and gender is a boxed Character, so it may be null.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Parameters;

import com.google.gson.annotations.SerializedName;

public class SMUserForRegister {

    public SMUserForRegister(String nombre, String apellido, String correo, String contrasena, String nacimiento,
                             Character genero, String latlon) {
        this.nombre = nombre;
        this.apellido = apellido;
        this.correo = correo;
        this.contrasena = contrasena;
        this.nacimiento = nacimiento;
        this.genero = genero;
        this.lat_lon = latlon;
    }

    @SerializedName("first_name")
    public final String nombre;
    @SerializedName("last_name")
    public final String apellido;
    @SerializedName("email")
    public final String correo;
    @SerializedName("password")
    public final String contrasena;
    @SerializedName("birthdate")
    public final String nacimiento;
    @SerializedName("gender")
    public final Character genero;
    @SerializedName("latlon")
    public final String lat_lon;
}
