package com.dorvivia.ecfood.Adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMFavoriteIngredient;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMFavoriteIngredientForUpdate;
import com.dorvivia.ecfood.Fragments.F02MeetMe;
import com.dorvivia.ecfood.GustappModels.GMFavoriteIngredient;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

/**
 * Adaptador para ser colocado en el pager del fragmento meet me
 */

public class V02MeetMePagerAdapter extends FragmentPagerAdapter {
    //los extras que se envian a cada fragmento
    Bundle[] fragments_bundles;
    /**
     * Same length as fragments_bundles. A slot holds its page once the pager has instantiated it,
     * whether getItem built it or the fragment manager kept it (after a rotation).
     */
    Fragment[] fragments;
    //los nombres de cada fragmento para colocarlo en el indicator
    String[] fragments_names;

    /**
     * Constructor
     */
    public V02MeetMePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Asigna cuales seran los bundles con los extra que se enviaran a cada fragmento
     * @param fragments_bundles Un array bundles
     * @param fragments_names Un array de nombre, representando cada uno de ellos el nombre del indicador
     * al que pertenece
     */
    public void setFragments_bundles(Bundle[] fragments_bundles,String[] fragments_names) {
        this.fragments_bundles = fragments_bundles;
        this.fragments_names = fragments_names;
        // Drops every cached page, so call this before the adapter is attached. getItem and
        // getPageTitle index these arrays by position, so fragments_names must be at least as long
        // as fragments_bundles.
        fragments = new Fragment[fragments_bundles.length];
    }

    @Override
    public Fragment getItem(int position) {
        if(fragments[position] == null){
            fragments[position] = F02MeetMe.newInstance(fragments_bundles[position]);
        }
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page the fragment manager restored is handed back without getItem, so it is kept here.
        fragments[position] = (Fragment) super.instantiateItem(container, position);
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments_names[position];
    }

    @Override
    public int getCount() {
        // Zero until setFragments_bundles is called, so the pager shows no pages instead of
        // reading null arrays.
        return fragments_bundles != null ? fragments_bundles.length : 0;
    }

    /**
     * Recupera la informacion actual de cada uno de los gustos del usuario seleccionados
     * en cada uno de los fragmentos del indicator
     * @return Los gustos del usuario finales en formato legible
     */
    public ArrayList<String> getUserFavoriteIngredients(){
        ArrayList<String> Gustos = new ArrayList<>();
        // Reads only the first three pages, so at least three bundles must have been set. Each
        // entry is the ingredient name, then ": ", then its rank value.
        for (int i = 0; i < 3; i++) {
            if(fragments[i] != null){
                ArrayList<GMFavoriteIngredient> lista = ((F02MeetMe)fragments[i]).getUserFavoriteIngredients();
                for (int j = 0; j < lista.size() ; j++) {
                    Gustos.add(lista.get(j).Name+": " + lista.get(j).RankValue);
                }
            }
        }
        return Gustos;
    }

    /**
     * Genera los gustos del usuario para crear la cuenta, actualizar a traves de meetme y actualizar
     * desde el perfil
     * @return Los gustos del usuario listos para updatear/crear cuenta
     */
    public ArrayList<SMFavoriteIngredient> generateUserFavoriteIngredients(){
        ArrayList<SMFavoriteIngredient> Gustos = new ArrayList<>();

        // Any failure is logged and the ingredients gathered so far are still returned, so the
        // list may be partial.
        try {

            for (int i = 0; i < fragments_bundles.length; i++) {
                // Pages the user never opened are still null and add nothing.
                if(fragments[i] != null){
                    ArrayList<GMFavoriteIngredient> lista = ((F02MeetMe)fragments[i]).getUserFavoriteIngredients();
                    for (int j = 0; j < lista.size() ; j++) {
                        Gustos.add(new SMFavoriteIngredient(lista.get(j).id, lista.get(j).RankValue));
                    }
                }
            }

        }catch (Exception e){
            Logger.e(e.getMessage() != null ? e.getMessage():"no desc");
        }

        return Gustos;
    }

    /**
     * Genera los gustos del usuario para hacer el put request
     * @return Los gustos del usuario listos para actualizar
     */
    public ArrayList<SMFavoriteIngredientForUpdate> generateUserFavoriteIngredientsForUpdate(){
        ArrayList<SMFavoriteIngredientForUpdate> Gustos = new ArrayList<>();

        // Same partial-result rule as generateUserFavoriteIngredients: on failure the entries
        // collected so far are returned.
        try {

            for (int i = 0; i < fragments_bundles.length; i++) {
                if(fragments[i] != null){
                    ArrayList<GMFavoriteIngredient> lista = ((F02MeetMe)fragments[i]).getUserFavoriteIngredients();
                    for (int j = 0; j < lista.size() ; j++) {
                        Gustos.add(new SMFavoriteIngredientForUpdate(lista.get(j).id, lista.get(j).RankValue));
                    }
                }
            }

        }catch (Exception e){
            Logger.e(e.getMessage() != null ? e.getMessage():"no desc");
        }

        return Gustos;
    }

}
