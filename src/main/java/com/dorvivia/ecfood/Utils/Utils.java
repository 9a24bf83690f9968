/*
 * Static helpers for the screens. Strings are kept in one private preferences file and read back
 * as null when absent. Other helpers check whether GPS is on, set paired enter and exit animations
 * for activity changes, shrink a view while it is pressed, release view drawables recursively,
 * format prices with dot grouping and turn any drawable into a bitmap. The methods keep no fields
 * of their own.
 */
package com.dorvivia.ecfood.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorvivia.ecfood.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Static helpers shared by the screens: preferences, GPS state, activity transitions, touch
 * effects and bitmap handling.
 */
public class Utils {

    public static void saveValueInPrefs(Context context, String key, String value) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so an
        // immediate getKeyFromPrefs already sees it.
        context.getSharedPreferences(GeneralConstants.MY_PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key was never saved.
     */
    public static String getKeyFromPrefs(Context context, String key) {
        return context.getSharedPreferences(GeneralConstants.MY_PREFS_FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static boolean containKeyInPrefs(Context context, String key) {
        return context.getSharedPreferences(GeneralConstants.MY_PREFS_FILE_NAME, Context.MODE_PRIVATE).contains(key);
    }

    public static boolean isGPSEnabled(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // Transitions: call right after startActivity or finish/super.onBackPressed.
    public static void showNextActivityFromBottom(Activity activity) {
        // Both animations must be set together: the first plays on the incoming activity, the
        // second on the one being left.
        activity.overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
    }

    public static void showNextActivityFromRight(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    public static void hideCurrentActivityByBottom(Activity activity) {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
    }

    public static void hideCurrentActivityByRight(Activity activity) {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    public static void makeImageViewScaleOnClick(View view) {
        // 0.85 gives a clearly visible press; the mini variant's 0.95 is a subtle one.
        scaleOnTouch(view, 0.85f);
    }

    public static void makeImageViewMiniScaleOnClick(View view) {
        scaleOnTouch(view, 0.95f);
    }

    /**
     * Shrinks the view while it is pressed and restores it on release. The listener returns false
     * so the view's own click handling still runs.
     */
    private static void scaleOnTouch(View view, final float scale) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
                        break;
                    // CANCEL is handled like UP so that a press taken over by a parent, such as a
                    // scrolling list, still restores the view to full size.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        break;
                }
                return false;
            }
        });
    }

    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its children belong to its adapter, and calling
        // removeAllViews on it throws UnsupportedOperationException.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Groups thousands with dots and drops decimals, e.g. "12500" gives "12.500".
     */
    public static String formatTextForPrice(String price) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        // parseDouble throws on null or non-numeric text. The "#,##0" pattern rounds half-even, so
        // "12500.5" gives "12.500" and "12501.5" gives "12.502".
        return new DecimalFormat("#,##0", symbols).format(Double.parseDouble(price));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned as is, with nothing drawn.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, get a 1×1
        // bitmap, since createBitmap rejects sizes below 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or draw would paint into whatever bounds the drawable
        // already had.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
