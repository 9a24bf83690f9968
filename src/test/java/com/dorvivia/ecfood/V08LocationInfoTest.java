package com.dorvivia.ecfood;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.ecfood.Activities.V06RestaurantGroups;
import com.dorvivia.ecfood.Activities.V08LocationInfo;
import com.dorvivia.ecfood.GustappViews.GVGroupsHeaderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class V08LocationInfoTest extends AppTest
{
    private static void placeDevice(double lat, double lon)
    {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static V08LocationInfo open(Intent intent) throws Exception
    {
        final V08LocationInfo info = Robolectric.buildActivity(V08LocationInfo.class, intent).setup().get();
        waitFor(() -> info.findViewById(R.id.v08_pb_loading).getVisibility() == View.GONE);
        return info;
    }

    @Test
    public void explore() throws Exception
    {
        ShadowLog.stream = System.out;
        newSession("v08a@prueba.co", true);
        placeDevice(4.6768, -74.0486);
        final V06RestaurantGroups restaurant = Robolectric.buildActivity(V06RestaurantGroups.class,
                new Intent(RuntimeEnvironment.getApplication(), V06RestaurantGroups.class).putExtra("company_id", 1)).setup().get();
        waitFor(() -> restaurant.findViewById(R.id.v06_pb_loading).getVisibility() == View.GONE);
        View more = ((GVGroupsHeaderView) restaurant.findViewById(R.id.gvghv_restaurant_item)).bt_more_info;
        long t = SystemClock.uptimeMillis();
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent toInfo = shadowOf(restaurant).getNextStartedActivity();
        System.out.println("INTENT " + toInfo + " " + toInfo.getExtras());
        V08LocationInfo info = open(toInfo);
        System.out.println("NAME " + ((TextView) info.findViewById(R.id.v08_ftv_company_name)).getText());
        LinearLayout rows = (LinearLayout) info.findViewById(R.id.v08_ll_features_container);
        System.out.println("ROWS " + rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++)
            System.out.println(" ROW " + ((TextView) rows.getChildAt(i).findViewById(R.id.gvli_tv_item_value)).getText());
        System.out.println("PAGES " + ((ViewPager) info.findViewById(R.id.v08_vp_location_pics)).getAdapter().getCount());
        System.out.println("ERR " + info.findViewById(R.id.v08_ll_error_container).getVisibility());
    }
}
