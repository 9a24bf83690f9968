/*
 * Tests MeetMe in both of its modes. In wizard mode, reached after registering, the user rates
 * every ingredient and done posts the ratings, then opens Recommended. In update mode, opened with
 * IsForUpdate from the profile, done patches the changes and asks Recommended to reload. The
 * helpers wait until the pager's categories load, find a page's list by the tag the pager adapter
 * gives its fragments, and rate a row by sending a drag to its slider knob. Results are checked on
 * the server through serverLikes. The h800dp qualifier gives a tall screen, so each list lays out
 * all of its rows and getChildAt can reach them.
 */
package com.dorvivia.ecfood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.ecfood.Activities.V01Login;
import com.dorvivia.ecfood.Activities.V02MeetMe;
import com.dorvivia.ecfood.Activities.V04Recommended;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMIngredient;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMIngredientsAnswer;
import com.dorvivia.ecfood.GustappViews.GVFavoriteIngredient;
import com.dorvivia.ecfood.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meet-me wizard after registering, and updating tastes from the profile. */
@Config(qualifiers = "h800dp")
public class V02MeetMeTest extends AppTest
{
    private static Map<Integer, Integer> serverLikes() throws Exception
    {
        // The likes are fetched with the stored token, and await blocks until the server answers.
        Result<SMIngredientsAnswer> r = new Result<>();
        Gustapp.getInstance().getGustappWithHeaders().GetUserLikes(r);
        Map<Integer, Integer> likes = new HashMap<>();
        for (SMIngredient i : r.await().value.results) if (i.weight > 0) likes.put(i.id, i.weight);
        return likes;
    }

    private static V02MeetMe loaded(Intent intent) throws Exception
    {
        return shown(Robolectric.buildActivity(V02MeetMe.class, intent).setup().get());
    }

    private static V02MeetMe shown(final V02MeetMe a) throws Exception
    {
        final ViewPager pager = (ViewPager) a.findViewById(R.id.v02_vp_meet_me_pager);
        // The categories load asynchronously, and the adapter is set or filled only once they
        // arrive.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // Idling lets the pages' fragments and their rows attach before the tests look them up.
        shadowOf(a.getMainLooper()).idle();
        return a;
    }

    private static ListView list(V02MeetMe a, int page)
    {
        // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives each
        // page fragment; a page that was never created has no fragment, and the call chain then
        // throws.
        return (ListView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.v02_vp_meet_me_pager + ":" + page)
                .getView().findViewById(R.id.v02_lv_meet_me_item_list);
    }

    private static GVFavoriteIngredient row(V02MeetMe a, int page, int index)
    {
        // getChildAt counts laid-out rows, so index matches the list position only while the list
        // is scrolled to its top.
        return (GVFavoriteIngredient) list(a, page).getChildAt(index);
    }

    private static String label(GVFavoriteIngredient row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The user's finger drags the row's knob so that its centre lands in the given section; the
     * touches go to the row's list in its own coordinates (the pager does not animate page changes
     * here, so a page that is not in view is reached this way).
     */
    private static void slide(V02MeetMe a, ListView list, int index, int section)
    {
        View row = list.getChildAt(index);
        View track = row.findViewById(R.id.v02_gvfi_dragLayout);
        View knob = row.findViewById(R.id.v02_gvfi_slider_knob);
        // The sections are spread over three quarters of the track width. For example, w = 480
        // gives 480 * 3 / 4 / 6 = 60 pixels a section.
        int w = track.getWidth(), step = w * 3 / 4 / 6;
        // For a middle section the target is the section's centre after an eighth-width margin:
        // with w = 480, section 3 gives 60 + 180 + 30 = 270. Sections 0 and 5 aim well past either
        // end of the track instead.
        int target = section == 0 ? -w : section == 5 ? 2 * w : w / 8 + step * section + step / 2;
        int[] at = new int[2], origin = new int[2];
        knob.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The knob's centre is expressed in the list's coordinates, by taking the difference of
        // the two window positions and adding half the knob's size.
        float x = at[0] - origin[0] + knob.getWidth() / 2f, y = at[1] - origin[1] + knob.getHeight() / 2f;
        // The drag end moves from that centre by the distance between the knob's current centre,
        // measured from its left in its parent, and the target.
        float to = x + target - (knob.getLeft() + knob.getWidth() / 2f);
        long t = SystemClock.uptimeMillis();
        // The drag is a down, a move to the midpoint, a move to the end and an up, 50 ms apart,
        // all sent to the list so it routes them to the row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + to) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
        // Idling lets the row settle on its section and update its value label.
        shadowOf(a.getMainLooper()).idle();
    }

    private static View done(V02MeetMe a)
    {
        // The done button is not in the activity's layout; it sits in the action bar's custom
        // view.
        return a.getActionBar().getCustomView().findViewById(R.id.v02_ll_action_done);
    }

    @Test
    public void wizardAfterRegisteringPostsTheRatingsAndOpensRecommended() throws Exception
    {
        // A new session without likes makes the launcher open the wizard, and its intent is reused
        // so MeetMe starts as it would after registering.
        newSession("wizard@prueba.co", false);
        V01Login start = Robolectric.buildActivity(V01Login.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(V02MeetMe.class.getName(), next.getComponent().getClassName());
        V02MeetMe a = loaded(next);

        // One tab a category, in the server's order; each page holds that category's ingredients.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.v02_meet_me_pager_indicator)).getChildAt(0);
        String[] names = new String[tabs.getChildCount()];
        for (int i = 0; i < names.length; i++) names[i] = ((TextView) tabs.getChildAt(i)).getText().toString();
        assertArrayEquals(new String[]{"Proteínas", "Vegetales", "Lácteos y salsas"}, names);
        // The three pages hold 5, 6 and 5 rows, 16 ingredients in all.
        assertEquals(Arrays.asList(5, 6, 5), Arrays.asList(list(a, 0).getCount(), list(a, 1).getCount(), list(a, 2).getCount()));
        assertEquals("Res", label(row(a, 0, 0), R.id.gvfi_ftv_text_section_name));
        // An untouched row starts at 1.
        assertEquals("1", label(row(a, 0, 0), R.id.gvfi_ftv_text_section_value));

        // The help overlay goes away on a tap.
        a.findViewById(R.id.v02_help_pic).performClick();
        shadowOf(a.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(a.findViewById(R.id.v02_rl_help_container));

        slide(a, list(a, 0), 0, 5);   // Res
        slide(a, list(a, 0), 2, 3);   // Pollo
        tabs.getChildAt(1).performClick();
        // A tap on a tab changes the pager's page at once.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.v02_vp_meet_me_pager)).getCurrentItem());
        slide(a, list(a, 1), 0, 0);   // Tomate
        assertEquals("5", label(row(a, 0, 0), R.id.gvfi_ftv_text_section_value));
        assertEquals("3", label(row(a, 0, 2), R.id.gvfi_ftv_text_section_value));
        // Tomate's value shows 0 after it is dragged past the left end.
        assertEquals("0", label(row(a, 1, 0), R.id.gvfi_ftv_text_section_value));

        done(a).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(V04Recommended.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", Utils.getKeyFromPrefs(a, "UserLikesRegistered"));
        Map<Integer, Integer> likes = serverLikes();
        // 16 rows minus Tomate, which is rated 0, leaves 15 stored likes.
        assertEquals(15, likes.size());   // every wizard ingredient but Tomate; untouched ones at 1
        // Res, id 1, has weight 5; id 3, Pollo, has weight 3; id 2 was never touched and is stored
        // at its starting 1.
        assertEquals(Integer.valueOf(5), likes.get(1));
        assertEquals(Integer.valueOf(3), likes.get(3));
        assertEquals(Integer.valueOf(1), likes.get(2));
        assertFalse(likes.containsKey(6));
    }

    @Test
    public void doneWithNoneRatedWarnsAndSendsNothingAndBackStays() throws Exception
    {
        newSession("ninguno@prueba.co", false);
        V02MeetMe a = loaded(new Intent(RuntimeEnvironment.getApplication(), V02MeetMe.class));
        a.findViewById(R.id.v02_help_pic).performClick();
        shadowOf(a.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Every row on all three pages is dragged to 0, so nothing is left with a positive rating.
        for (int page = 0; page < 3; page++)
            for (int i = 0; i < list(a, page).getCount(); i++) slide(a, list(a, page), i, 0);

        done(a).performClick();
        // Idling lets the warning dialog fragment be added before it is looked up by its "warn"
        // tag.
        shadowOf(a.getMainLooper()).idle();
        DialogFragment warn = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("warn");
        assertEquals("Dale un puntaje a tus ingredientes favoritos",
                ((TextView) warn.getDialog().findViewById(R.id.info_dialog_ftv_desc)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Refusing locally means the server still has no likes for this user.
        assertTrue(serverLikes().isEmpty());

        // Back in wizard mode does not leave: it shakes the done button and vibrates.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // The pattern is a delay of 0, then 100 ms on, 100 ms off and 150 ms on.
        assertArrayEquals(new long[]{0, 100, 100, 150},
                shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void ratingsMadeBeforeTheScreenTurnsOrTheProcessIsRestoredAreSent() throws Exception
    {
        newSession("gira@prueba.co", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V02MeetMe.class);
        ActivityController<V02MeetMe> wizard = Robolectric.buildActivity(V02MeetMe.class, intent).setup();
        V02MeetMe a = shown(wizard.get());
        slide(a, list(a, 0), 0, 5);   // Res
        // recreate rebuilds the activity as a configuration change does, and the rating made
        // before it must still show.
        V02MeetMe turned = shown(wizard.recreate().get());
        assertEquals("5", label(row(turned, 0, 0), R.id.gvfi_ftv_text_section_value));
        slide(turned, list(turned, 0), 2, 3);   // Pollo

        // The process is killed in the background and the screen restored from its saved state.
        Bundle saved = new Bundle();
        // Saving happens after pause and stop, as the system does before it kills a background
        // process.
        wizard.pause().stop().saveInstanceState(saved);
        // Writing the bundle to a Parcel and reading it back keeps only what survives parceling,
        // as with a real process restore. The activity's class loader is passed so its own saved
        // classes can be read.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        saved = parcel.readBundle(V02MeetMe.class.getClassLoader());
        // A new controller restored from the bundle stands in for the process coming back, so
        // nothing can carry over from the old activity's memory.
        final V02MeetMe restored = shown(Robolectric.buildActivity(V02MeetMe.class, intent).setup(saved).get());
        assertEquals("5", label(row(restored, 0, 0), R.id.gvfi_ftv_text_section_value));
        done(restored).performClick();
        waitFor(() -> shadowOf(restored).peekNextStartedActivity() != null);
        assertEquals(Integer.valueOf(5), serverLikes().get(1));
        // Pollo's rating was made after the recreate and before the save, so it must also survive
        // the restore.
        assertEquals(Integer.valueOf(3), serverLikes().get(3));
    }

    @Test
    public void updatingTastesPatchesTheChangesAndRecommendedReloads() throws Exception
    {
        newSession("actualiza@prueba.co", true);   // Res 3, Queso mozzarella 2
        ActivityController<V04Recommended> recommended = Robolectric.buildActivity(V04Recommended.class).setup();
        final ViewPager cards = (ViewPager) recommended.get().findViewById(R.id.v04_vp_pager_container);
        // Six cards are shown for the two starting likes.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 6);

        // As the profile opens it.
        Intent update = new Intent(recommended.get(), V02MeetMe.class);
        update.putExtra("IsForUpdate", true);
        // Recommended is paused before MeetMe opens, so resuming it later runs its reload check.
        recommended.pause();
        V02MeetMe a = loaded(update);
        assertEquals(View.GONE, a.findViewById(R.id.v02_rl_help_container).getVisibility());
        assertEquals("Actualizar", ((TextView) a.getActionBar().getCustomView().findViewById(R.id.v02_ftv_text_accept)).getText().toString());
        // In update mode each row starts from the weight stored on the server rather than 1, and
        // unrated rows start at 0.
        assertEquals("3", label(row(a, 0, 0), R.id.gvfi_ftv_text_section_value));   // Res, stored weight
        assertEquals("0", label(row(a, 0, 1), R.id.gvfi_ftv_text_section_value));   // Cerdo

        // Res is dragged to 0, so it leaves the positive likes.
        slide(a, list(a, 0), 0, 0);   // Res
        slide(a, list(a, 0), 2, 4);   // Pollo
        done(a).performClick();
        // In update mode done ends by finishing MeetMe rather than starting another screen.
        waitFor(a::isFinishing);
        Map<Integer, Integer> likes = serverLikes();
        // Two likes remain: Pollo, id 3, now at 4, and the untouched mozzarella, id 12, at its
        // stored 2.
        assertEquals(2, likes.size());
        assertEquals(Integer.valueOf(4), likes.get(3));
        assertEquals(Integer.valueOf(2), likes.get(12));
        // The flag in the prefs is how Recommended learns that it must reload.
        assertEquals("true", Utils.getKeyFromPrefs(a, "ShouldRefreshRecommended"));

        // Back on Recommended the list is loaded again, now ranked by the new tastes.
        recommended.resume();
        waitFor(() -> cards.getAdapter().getCount() == 8);
        // Once the reload is done, the flag is set back to "false", so a later resume does not
        // reload again.
        assertEquals("false", Utils.getKeyFromPrefs(a, "ShouldRefreshRecommended"));
    }

    @Test
    public void unknownSessionShowsTheErrorInsteadOfThePager() throws Exception
    {
        // The server does not know this token, so the load of the user's likes fails.
        Utils.saveValueInPrefs(RuntimeEnvironment.getApplication(), "GustappToken", "caducado");
        Intent update = new Intent(RuntimeEnvironment.getApplication(), V02MeetMe.class);
        update.putExtra("IsForUpdate", true);
        final V02MeetMe a = Robolectric.buildActivity(V02MeetMe.class, update).setup().get();
        // The failure shows the error container and hides both the main content and the progress
        // bar.
        waitFor(() -> a.findViewById(R.id.v02_ll_error_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.v02_ll_main_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.v02_pb_loading).getVisibility());
    }
}
