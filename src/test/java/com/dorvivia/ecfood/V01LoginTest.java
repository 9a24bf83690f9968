/*
 * Tests the launcher V01Login: its four-page pager of three intro pages and a login page, the skip
 * straight to the next screen when a session is stored, and the order in which back closes things.
 * startOnLoginPage and finishAnimations are shared with SignInTest and PushTest. They build the
 * launcher, move the pager to the login page, wait until its buttons have listeners, and let the
 * page's animations finish by moving the main looper's clock forward.
 */
package com.dorvivia.ecfood;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvivia.ecfood.Activities.V01Login;
import com.dorvivia.ecfood.Activities.V02MeetMe;
import com.dorvivia.ecfood.Activities.V04Recommended;
import com.dorvivia.ecfood.Fragments.F01First;
import com.dorvivia.ecfood.Fragments.F01LoginContainer;
import com.dorvivia.ecfood.Fragments.F01Third;
import com.dorvivia.ecfood.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, its intro pages and login page, the session skip and back handling. */
public class V01LoginTest extends AppTest
{
    /** Starts the launcher and shows the login page as a swipe does; waits until its buttons are wired. */
    static V01Login startOnLoginPage() throws Exception
    {
        // This overload builds a fresh controller; the other one takes a controller the caller
        // keeps, so the caller can later pause or destroy the activity.
        return startOnLoginPage(Robolectric.buildActivity(V01Login.class));
    }

    static V01Login startOnLoginPage(ActivityController<V01Login> launcher) throws Exception
    {
        final V01Login activity = launcher.setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.v01_vp_login_pager);
        // Index 3 is the last of the four pages, the login container.
        pager.setCurrentItem(3);
        // The login page's buttons get their listeners after the page is attached, so the test
        // waits until the Facebook tile and the mail login row both have them.
        waitFor(() -> activity.findViewById(R.id.v01_rl_face) != null && activity.findViewById(R.id.v01_rl_face).hasOnClickListeners()
                && ((View) activity.findViewById(R.id.v01_txt_login).getParent()).hasOnClickListeners());
        return activity;
    }

    @Test
    public void startShowsIntroPagesThenLoginPage() throws Exception
    {
        V01Login activity = Robolectric.buildActivity(V01Login.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.v01_vp_login_pager);
        // There are four pages: three intro pages and the login page.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof F01First);
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.f01_ll_content));
        // instantiateItem returns the fragment already made for position 2, so this checks the
        // page's type without creating a new one.
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof F01Third);
        pager.setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pager.getAdapter().instantiateItem(pager, 3) instanceof F01LoginContainer);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v01_rl_face).getVisibility());
        // On the login page, the Facebook tile shows and the register section stays hidden until
        // it is chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.v01_section_bl_register).getVisibility());
        assertFalse(activity.isFinishing());
        // Without a session, the launcher stays open and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedSessionSkipsLogin() throws Exception
    {
        // A session without likes sends the launcher to MeetMe.
        newSession("skip-" + System.nanoTime() + "@prueba.co", false);
        V01Login activity = Robolectric.buildActivity(V01Login.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(V02MeetMe.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With UserLikesRegistered set to "true" in the same prefs, the launcher goes to
        // Recommended instead.
        Utils.saveValueInPrefs(RuntimeEnvironment.getApplication(), "UserLikesRegistered", "true");
        activity = Robolectric.buildActivity(V01Login.class).setup().get();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(V04Recommended.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesSectionThenLeaves() throws Exception
    {
        final V01Login activity = startOnLoginPage();
        final View login = activity.findViewById(R.id.v01_section_bl_login_by_mail);
        ((View) activity.findViewById(R.id.v01_txt_login).getParent()).performClick();
        assertEquals(View.VISIBLE, login.getVisibility());
        // While the page's description still fades out, back is not handled.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        finishAnimations();
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v01_final_frag_text_container).getVisibility());

        // The second back closes the mail section and brings back the page's description.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        finishAnimations();
        assertEquals(View.GONE, login.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v01_final_frag_text_container).getVisibility());

        // With no section open, back leaves the launcher.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Lets the page's slides and fades run to their end. */
    static void finishAnimations()
    {
        // Moving the clock forward two seconds runs every posted frame in that span, so an
        // animation longer than two seconds would not end here.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
