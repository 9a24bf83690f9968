/*
 * Dialog fragment that shows a title, a description and an accept button, taking their texts from
 * the arguments bundle. onCreate reads the bundle, onCreateView fills the inflated layout, and the
 * button closes the dialog.
 */
package com.dorvivia.ecfood.Dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvivia.ecfood.R;

public class InformativeDialog extends DialogFragment {

    String _title;
    String _desc;
    String _accept;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments all three strings stay null.
        if (bundle != null) {
            _title = bundle.getString("titulo");
            _desc = bundle.getString("descripcion");
            _accept = bundle.getString("aceptar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_informative, container,
                false);

        ((TextView) view.findViewById(R.id.info_dialog_ftv_desc)).setText(_desc);
        ((TextView) view.findViewById(R.id.info_dialog_ftv_title)).setText(_title);
        // When null, the button keeps whatever label the layout gives it.
        if (_accept != null)
            ((Button) view.findViewById(R.id.info_dialog_fb_accept)).setText(_accept);
        view.findViewById(R.id.info_dialog_fb_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the dismissal go through even after the host's state has been saved, where
                // a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        return view;
    }
}
