/*
 * Tests sign-in from the launcher's login page: registering by mail, logging in by mail, Facebook
 * login and password reset. It also provides helpers that PushTest and V01LoginTest reuse, such as
 * making unique mails, finding fields, waiting for the next started screen or a toast, and making
 * an account that has no local session. The tests run against the live server, check what the app
 * sent by reading recorded calls by name, and confirm the server side by fetching the profile with
 * the stored token. Helpers that touch the prefs must run before the screen under test reads them.
 */
package com.dorvivia.ecfood;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.dorvivia.ecfood.Activities.V01Login;
import com.dorvivia.ecfood.Activities.V02MeetMe;
import com.dorvivia.ecfood.Activities.V04Recommended;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMUserPerfilAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMUserForRegister;
import com.dorvivia.ecfood.CustomViews.FloatLabel;
import com.dorvivia.ecfood.Utils.GeneralConstants;
import com.dorvivia.ecfood.Utils.Utils;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import static com.dorvivia.ecfood.V01LoginTest.finishAnimations;
import static com.dorvivia.ecfood.V01LoginTest.startOnLoginPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in by mail, Facebook and reset password, from the launcher's login page. */
public class SignInTest extends AppTest
{
    static String newMail(String who)
    {
        return who + "-" + System.nanoTime() + "@prueba.co";
    }

    static EditText edit(Activity activity, int id)
    {
        return (EditText) activity.findViewById(id);
    }

    /** Waits for the next screen the login page starts. */
    static Intent nextScreen(final Activity activity) throws Exception
    {
        // Polling uses peek so the started intent is not consumed while waiting; the final get
        // then takes it and hands it to the caller.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void awaitToast(final String text) throws Exception
    {
        // The comparison runs against the expected text, so a null latest toast, before any toast
        // is shown, just keeps the wait going.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A user that has an account but no session on this device. */
    static String accountWithoutSession(boolean withLikes) throws Exception
    {
        // newSession creates the account and stores a session in the prefs.
        String mail = newMail("cuenta");
        newSession(mail, withLikes);
        // Clearing the whole prefs file drops the token and any registration id but leaves the
        // account on the server, so a later login must go through the login form.
        RuntimeEnvironment.getApplication().getSharedPreferences(GeneralConstants.MY_PREFS_FILE_NAME, 0).edit().clear().commit();
        return mail;
    }

    static V01Login openMailLogin() throws Exception
    {
        // Clicking the parent of the login text opens the mail login section, and the animations
        // are then run out so its fields are ready to edit.
        V01Login activity = startOnLoginPage();
        ((android.view.View) activity.findViewById(R.id.v01_txt_login).getParent()).performClick();
        finishAnimations();
        return activity;
    }

    @Test
    public void registerByMailEndsOnMeetMe() throws Exception
    {
        V01Login activity = startOnLoginPage();
        // This tile opens the register form, and the animations are run out before the fields are
        // filled.
        activity.findViewById(R.id.v01_rl_manual).performClick();
        finishAnimations();
        String mail = newMail("registro");
        edit(activity, R.id.v01_fet_edit_name).setText("Lucía");
        edit(activity, R.id.v01_fet_edit_mail).setText(" " + mail + " ");
        edit(activity, R.id.v01_fet_edit_pass).setText("clave123");
        edit(activity, R.id.v01_fet_edit_pass_repeat).setText("clave123");
        // Focusing the birth field opens the date picker as a fragment, and finishAnimations lets
        // it attach before the fragments are searched.
        edit(activity, R.id.v01_fet_edit_birdth).requestFocus();
        finishAnimations();
        CalendarDatePickerDialog picker = null;
        // The picker is looked up by type among the attached fragments; if it never opened, picker
        // stays null and the next line throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof CalendarDatePickerDialog) picker = (CalendarDatePickerDialog) f;
        picker.onYearSelected(1990);
        picker.onDayOfMonthSelected(1990, 2, 5);
        picker.getView().findViewById(com.doomonafireball.betterpickers.R.id.done).performClick();
        // The field shows the date as day, month name and year in Spanish, so only the numbers are
        // fixed in the pattern.
        assertTrue(edit(activity, R.id.v01_fet_edit_birdth).getText().toString().matches("5 de \\S+ de 1990"));
        // Choosing the woman picture is what makes the request carry gender 'F', checked below.
        activity.findViewById(R.id.v01_iv_imageView_woman).performClick();
        // Recording starts only now, so the Register call is the first one captured.
        Map<String, Object[]> sent = recordCalls();
        activity.findViewById(R.id.v01_ll_header_register).performClick();

        assertEquals(V02MeetMe.class.getName(), nextScreen(activity).getComponent().getClassName());
        // The login screen finishes itself once it starts MeetMe.
        assertTrue(activity.isFinishing());
        SMUserForRegister registered = (SMUserForRegister) sent.get("Register")[0];
        assertEquals(mail, registered.correo);
        assertEquals("1990-03-05", registered.nacimiento);
        assertEquals(Character.valueOf('F'), registered.genero);
        // The server keeps the account: the stored token opens the new user's profile.
        assertEquals("LoggedByMail", Utils.getKeyFromPrefs(activity, "LoggedBy"));
        Result<SMUserPerfilAnswer> perfil = new Result<>();
        Gustapp.getInstance().getGustappWithHeaders().GetMyPerfil(perfil);
        // Result serves as the callback of the request, and await blocks until the server answers.
        assertEquals("Lucía", perfil.await().value.userPerfil.name);
    }

    @Test
    public void registerRefusesEmptyOrMismatchedFields() throws Exception
    {
        V01Login activity = startOnLoginPage();
        activity.findViewById(R.id.v01_rl_manual).performClick();
        finishAnimations();
        String taken = accountWithoutSession(false);
        Map<String, Object[]> sent = recordCalls();
        // The three arrays run in parallel: each index sets one field to a bad value on an
        // otherwise valid form. For example, index 2 sets the mail to "ana@prueba" and expects
        // "Digita un e-mail válido".
        int[] fields = {R.id.v01_fet_edit_name, R.id.v01_fet_edit_mail, R.id.v01_fet_edit_mail, R.id.v01_fet_edit_pass,
                R.id.v01_fet_edit_pass_repeat, R.id.v01_fet_edit_pass_repeat, R.id.v01_fet_edit_birdth};
        String[] values = {" ", "", "ana@prueba", "", "", "otra", ""};
        String[] toasts = {"Ingresa tu nombre", "Ingresa tu e-mail", "Digita un e-mail válido", "Ingresa tu contraseña",
                "Repite tu contraseña", "No coinciden las contraseñas", "Ingresa tu fecha de nacimiento"};
        for (int i = 0; i < fields.length; i++)
        {
            // Each pass refills every field with valid values first, so only the field under test
            // is wrong.
            edit(activity, R.id.v01_fet_edit_name).setText("Ana");
            edit(activity, R.id.v01_fet_edit_mail).setText(newMail("nueva"));
            edit(activity, R.id.v01_fet_edit_pass).setText("clave123");
            edit(activity, R.id.v01_fet_edit_pass_repeat).setText("clave123");
            edit(activity, R.id.v01_fet_edit_birdth).setText("5 de marzo de 1990");
            edit(activity, fields[i]).setText(values[i]);
            activity.findViewById(R.id.v01_ll_header_register).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // Besides the toast, focus must move to the field that was refused.
            assertTrue(edit(activity, fields[i]).isFocused());
        }
        // No refused form reached the server.
        assertTrue(sent.isEmpty());
        // A mail that already has an account is refused by the server.
        edit(activity, R.id.v01_fet_edit_mail).setText(taken);
        edit(activity, R.id.v01_fet_edit_birdth).setText("5 de marzo de 1990");
        activity.findViewById(R.id.v01_ll_header_register).performClick();
        awaitToast("Ha ocurrido un error\nInténtalo nuevamente");
        // After the server refuses, no token is stored and no screen is started.
        assertNull(Utils.getKeyFromPrefs(activity, "GustappToken"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingWhileTheRegistrationIsSentEndsQuietly() throws Exception
    {
        ActivityController<V01Login> launcher = Robolectric.buildActivity(V01Login.class);
        V01Login activity = startOnLoginPage(launcher);
        // The form is filled without running out the animations, and the register click is made
        // right away.
        activity.findViewById(R.id.v01_rl_manual).performClick();
        edit(activity, R.id.v01_fet_edit_name).setText("Ana");
        edit(activity, R.id.v01_fet_edit_mail).setText(newMail("sale"));
        edit(activity, R.id.v01_fet_edit_pass).setText("clave123");
        edit(activity, R.id.v01_fet_edit_pass_repeat).setText("clave123");
        edit(activity, R.id.v01_fet_edit_birdth).setText("5 de marzo de 1990");
        // Recording is switched on without keeping the map; the test only needs the count of
        // unanswered calls.
        recordCalls();
        activity.findViewById(R.id.v01_ll_header_register).performClick();
        // The whole activity lifecycle is run down to destroy while the register request is still
        // in flight.
        launcher.pause().stop().destroy();
        // The test waits until the request is answered, so its callback runs after the screen is
        // gone.
        waitFor(() -> unanswered.get() == 0);
        // The answer that arrives after destroy must not store a token.
        assertNull(Utils.getKeyFromPrefs(RuntimeEnvironment.getApplication(), "GustappToken"));
    }

    @Test
    public void loginByMailGoesWhereTheServerSays() throws Exception
    {
        // The first account has likes and the second has none, which matches the expected screens:
        // Recommended for the first and MeetMe for the second.
        String[] mails = {accountWithoutSession(true), accountWithoutSession(false)};
        Class<?>[] screens = {V04Recommended.class, V02MeetMe.class};
        for (int i = 0; i < 2; i++)
        {
            V01Login activity = openMailLogin();
            edit(activity, R.id.v01_fet_login_mail).setText(mails[i]);
            edit(activity, R.id.v01_fet_login_pass).setText("secreta");
            activity.findViewById(R.id.v01_ll_header_login).performClick();
            assertEquals(screens[i].getName(), nextScreen(activity).getComponent().getClassName());
            // UserLikesRegistered becomes "true" only for the account with likes; for the other
            // the key stays absent.
            assertEquals(i == 0 ? "true" : null, Utils.getKeyFromPrefs(activity, "UserLikesRegistered"));
            Result<SMUserPerfilAnswer> perfil = new Result<>();
            Gustapp.getInstance().getGustappWithHeaders().GetMyPerfil(perfil);
            assertEquals("Ana Prueba", perfil.await().value.userPerfil.name);
            // The prefs are cleared between passes; otherwise the stored session would make the
            // next launcher skip the login page.
            activity.getSharedPreferences(GeneralConstants.MY_PREFS_FILE_NAME, 0).edit().clear().commit();
        }
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception
    {
        String mail = accountWithoutSession(false);
        V01Login activity = openMailLogin();
        Map<String, Object[]> sent = recordCalls();
        // The cases are an empty mail, a mail with no dot after the domain, and a password of a
        // single space, which must count as empty.
        String[][] cases = {{"", "secreta", "Ingresa tu e-mail"}, {"ana@prueba", "secreta", "ingresa un e-mail válido"},
                {mail, " ", "Ingresa tu contraseña"}};
        for (String[] c : cases)
        {
            edit(activity, R.id.v01_fet_login_mail).setText(c[0]);
            edit(activity, R.id.v01_fet_login_pass).setText(c[1]);
            activity.findViewById(R.id.v01_ll_header_login).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the three cases reached the server.
        assertTrue(sent.isEmpty());
        // The mail field still holds the valid mail from the last case, so only the password is
        // now wrong, and the server refuses it.
        edit(activity, R.id.v01_fet_login_pass).setText("otra");
        activity.findViewById(R.id.v01_ll_header_login).performClick();
        awaitToast("Ha ocurrido un error\nInténtalo nuevamente");
        assertNull(Utils.getKeyFromPrefs(activity, "GustappToken"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void facebookLoginSendsTheTokenToTheServer() throws Exception
    {
        // The SDK binds the ads identifier service, which Robolectric cannot; it is declared unbindable.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        V01Login activity = startOnLoginPage();
        Map<String, Object[]> sent = recordCalls();
        activity.findViewById(R.id.v01_rl_face).performClick();
        // Tapping the Facebook tile starts the SDK's own login activity, whose intent is kept to
        // answer it below.
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());

        // The SDK's login screen answers with a token, as its result intent carries it.
        String fbToken = "fb" + System.nanoTime();
        // Reflection reads the login request that LoginManager holds pending, and uses the SDK's
        // createTokenResult to build a successful result around a made-up token.
        Field pending = LoginManager.class.getDeclaredField("pendingLoginRequest");
        pending.setAccessible(true);
        Object request = pending.get(LoginManager.getInstance());
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Method tokenResult = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The token uses the app's own Facebook id from resources, user id "42", two permissions
        // and null for the remaining fields.
        AccessToken token = new AccessToken(fbToken, RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id),
                "42", java.util.Arrays.asList("public_profile", "email"), null, null, null, null);
        // The result is placed in the intent under the key that holds the login result when the
        // SDK's screen returns.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) tokenResult.invoke(null, request, token));
        // The result is delivered to the activity as the answer to the intent it started, with
        // RESULT_OK.
        shadowOf(activity).receiveResult(facebook, Activity.RESULT_OK, data);

        assertEquals(V02MeetMe.class.getName(), nextScreen(activity).getComponent().getClassName());
        // The server call receives the Facebook token with the "FBToken " prefix.
        assertEquals("FBToken " + fbToken, sent.get("LoginByFace")[0]);
        assertEquals(fbToken, Utils.getKeyFromPrefs(activity, "facebookToken"));
        assertEquals("LoggedByFace", Utils.getKeyFromPrefs(activity, "LoggedBy"));
        Result<SMUserPerfilAnswer> perfil = new Result<>();
        Gustapp.getInstance().getGustappWithHeaders().GetMyPerfil(perfil);
        assertEquals("Usuario de Facebook", perfil.await().value.userPerfil.name);
    }

    @Test
    public void resetPasswordPostsTheMail() throws Exception
    {
        String mail = accountWithoutSession(false);
        V01Login activity = openMailLogin();
        activity.findViewById(R.id.v01_ftv_text_forgot_pass).performClick();
        finishAnimations();
        // The reset dialog is found by the "registrar" tag it is shown with.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("registrar");
        EditText field = ((FloatLabel) dialog.getView().findViewById(R.id.drp_fl_edit_mail)).getEditText();
        android.view.View send = dialog.getView().findViewById(R.id.drp_fb_bmessageDialogNo);

        // With the field empty, the send is refused locally with a toast.
        send.performClick();
        assertEquals("Ingresa tu e-mail", ShadowToast.getTextOfLatestToast());
        field.setText("nadie-" + System.nanoTime() + "@prueba.co");
        send.performClick();
        awaitToast("No tenemos registrado éste correo");
        // An unknown mail gets a toast from the server's answer, but the dialog stays open for
        // another try.
        assertTrue(dialog.isAdded());

        field.setText(mail);
        send.performClick();
        awaitToast("Hemos enviado un correo con\ntu nueva contraseña!!");
        finishAnimations();
        // After a successful reset and its animations, the dialog is dismissed.
        assertFalse(dialog.isAdded());
    }
}
