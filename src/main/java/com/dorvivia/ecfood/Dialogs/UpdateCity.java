/*
 * Dialog fragment that lists cities and updates the user's city on the server. The caller supplies
 * the list with setAlCities, and optionally a listener, before the view is created, since
 * onCreateView builds the adapter from that list. Tapping a row records its name, marks it as
 * selected in the adapter and shows the button row. OK sends the selected city's id through
 * doOnlineUpdateCity, and the isBlocked guard keeps a single request in flight. On success the
 * user sees a toast, the listener gets the city name and the dialog closes. On failure the guard
 * is lifted and a toast matching the kind of failure appears.
 */
package com.dorvivia.ecfood.Dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvivia.ecfood.Adapters.V09CitiesAdapter;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMCity;
import com.dorvivia.ecfood.Interfaces.OnCityChanged;
import com.dorvivia.ecfood.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * para elegir y actualizar la ciudad
 */
public class UpdateCity extends DialogFragment {

    ListView listView;
    V09CitiesAdapter adapter;

    ArrayList<SMCity> alCities;

    public void setAlCities(ArrayList<SMCity> alCities) {
        this.alCities = alCities;
    }

    /**
     * Name of the last tapped city, used only in the success toast and the listener call. It stays
     * empty until a row is tapped.
     */
    String cityName = "";
    private OnCityChanged listener;

    public void setOnCityChangedListener(OnCityChanged listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_update_city, container, false);

        adapter = new V09CitiesAdapter(getActivity(), alCities);
        listView = (ListView) view.findViewById(R.id.v05_lvmh_cities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                cityName = alCities.get(i).name;
                adapter.setCurrentSelected(i);
                // The button row is shown from the first pick on and is not hidden again in this
                // class.
                getView().findViewById(R.id.v09_ll_dialog_buttons_container).setVisibility(View.VISIBLE);
                // Redraws the visible rows so they pick up the new selection.
                listView.invalidateViews();
            }
        });

        view.findViewById(R.id.v09_b_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets only one request out at a time. isBlocked is cleared only when the request
                // fails, so OK can try again; a success closes the dialog.
                if (!isBlocked) {
                    isBlocked = true;
                    doOnlineUpdateCity();
                }
            }
        });
        view.findViewById(R.id.v09_b_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    boolean isBlocked = false;

    /**
     * Actualiza la ciudad en el servidor
     */
    private void doOnlineUpdateCity() {
        // The id comes from adapter.getCurrentSelected(), not from cityName. The item click
        // handler sets both together, so they refer to the same row.
        Gustapp.getInstance().getGustappWithHeaders()
                .PatchMyCity(String.valueOf(alCities.get(adapter.getCurrentSelected()).id), new Callback<Object>() {
            @Override
            public void success(Object answer, Response response) {
                // When the fragment is being removed nothing is shown and isBlocked stays set.
                if (isRemoving()) {
                    Logger.i("actividad previamente finalizada, ignorando resultado");
                } else {
                    try {
                        Toast.makeText(getActivity(), "Has cambiado tu ciudad a " + cityName, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                    }
                    //Envio los datos de vuelta
                    try {
                        // The listener is called before dismiss, and a failure in either is logged
                        // rather than propagated.
                        if (listener != null)
                            listener.onCityChanged(cityName);
                        dismiss();
                    } catch (Exception e) {
                        Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Cleared first, so OK works again even if the toast below fails. This runs
                // whether or not the fragment is being removed.
                isBlocked = false;
                try {
                    // isNetworkError separates connection problems from server or conversion
                    // errors, giving the user a different message for each.
                    Toast.makeText(getActivity(), retrofitError.isNetworkError() ? "Revisa tu conexión a internet" : "Ha ocurrido un error\nInténtalo nuevamente", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                }
            }
        });
    }
}
