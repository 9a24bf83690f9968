/*
 * Dialog fragment that asks for an e-mail and requests a password reset for it. The accept button
 * runs doOnlineResetPass, which validates the field through areAllFieldsFilled and only then sends
 * the trimmed address to the server. Invalid input gets a toast, a shake of the field and refocus.
 * The answer arrives asynchronously: success shows a confirmation and closes the dialog, while
 * failure shows a message and leaves it open for another try. Results that arrive after the
 * fragment has started being removed are logged and ignored.
 */
package com.dorvivia.ecfood.Dialogs;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMAskForNewPass;
import com.dorvivia.ecfood.CustomViews.FloatLabel;
import com.dorvivia.ecfood.R;
import com.orhanobut.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResetPass extends DialogFragment {

    private EditText editMail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_reset_pass, container, false);

        final FloatLabel floatLabel = ((FloatLabel) view.findViewById(R.id.drp_fl_edit_mail));
        editMail = floatLabel.getEditText();

        Button buttonAccept = ((Button) view.findViewById(R.id.drp_fb_bmessageDialogNo));
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doOnlineResetPass();
            }
        });
        return view;
    }

    //Lo llama el botón
    private void doOnlineResetPass() {
        if (areAllFieldsFilled()) {
            // Trimmed the same way as in validation, so the address that was checked is the
            // address that is sent.
            SMAskForNewPass parameters = new SMAskForNewPass(editMail.getText().toString().trim());
            Gustapp.getInstance().getGustappHeadersLess().RestorePass(parameters, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // isRemoving is true once the fragment is on its way out, and then the UI is
                    // left alone.
                    if (isRemoving()) {
                        Logger.i("actividad previamente finalizada, ignorando resultado");
                    } else {
                        // getActivity can be null after detach, so the toast and dismiss are
                        // wrapped and any failure is only logged.
                        try {
                            Toast.makeText(getActivity(), "Hemos enviado un correo con\ntu nueva contraseña!!", Toast.LENGTH_SHORT).show();
                            dismiss();
                        } catch (Exception e) {
                            Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (isRemoving()) {
                        Logger.i("actividad previamente finalizada, ignorando resultado");
                    } else {
                        try {
                            // No dismiss here, so the user can correct the address and press
                            // accept again.
                            Toast.makeText(getActivity(), "No tenemos registrado éste correo", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Logger.e(e.getMessage() != null ? e.getMessage() : "no desc");
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks for an empty field after trimming first, then for a malformed address, each with its
     * own toast, so one press shows one message. Returns true only for a non-blank address that
     * passes isValidEmail.
     */
    private boolean areAllFieldsFilled() {
        boolean filled;
        if (editMail.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Ingresa tu e-mail", Toast.LENGTH_SHORT).show();
            shakeView((View) editMail.getParent());
            editMail.requestFocus();
            filled = false;
        } else {
            if (isValidEmail(editMail.getText().toString().trim())) {
                filled = true;
            } else {
                Toast.makeText(getActivity(), "Digita un e-mail válido", Toast.LENGTH_SHORT).show();
                shakeView((View) editMail.getParent());
                editMail.requestFocus();
                filled = false;
            }
        }

        return filled;
    }

    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private void shakeView(View view) {
        // The keyframes swing left and right with shrinking amplitude over 750 ms and end at 0, so
        // the view returns to where it started.
        ValueAnimator swipe = ObjectAnimator.ofFloat(view, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f);
        swipe.setDuration(750);
        swipe.start();
    }
}
