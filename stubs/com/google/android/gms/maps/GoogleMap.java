// Stand-in for com.google.android.gms.maps.GoogleMap of the old Google Maps Android API; not the
// real library, which no registry serves. A plain map: it keeps markers, camera, listeners and UI
// flags, and draws a plain view (a background, the visible markers and the shown info window) in
// an equirectangular projection around the camera target, scaled by the zoom. A tap on a marker
// goes to the marker-click listener (when it does not consume the tap, the info window is shown),
// a tap on the shown info window to the info-window-click listener, any other tap to the
// map-click listener. Camera moves and animations are applied at once.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    final View view;
    private final Context context;
    private final float density;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    /** The marker whose info window is shown and the adapter's view for it (null: title and snippet). */
    private Marker shownMarker;
    private View infoView;

    GoogleMap(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        view = new View(context) {
            private float downX, downY;

            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX) < 10 * density && Math.abs(event.getY() - downY) < 10 * density) {
                    tap(event.getX(), event.getY());
                }
                return true;
            }
        };
    }

    /** Pixels per degree: 256 dp for the whole world at zoom 0, doubling with each zoom level. */
    private double scale() {
        return 256 * density * Math.pow(2, camera.zoom) / 360;
    }

    private float screenX(LatLng p) {
        return (float) (view.getWidth() / 2f + (p.longitude - camera.target.longitude) * scale());
    }

    private float screenY(LatLng p) {
        return (float) (view.getHeight() / 2f - (p.latitude - camera.target.latitude) * scale());
    }

    /** The marker's icon rect: the bitmap (or a 20 dp default pin) with its bottom centre on the position. */
    private RectF iconRect(Marker m) {
        Bitmap icon = m.getIcon() != null ? m.getIcon().bitmap : null;
        float w = icon != null ? icon.getWidth() : 20 * density;
        float h = icon != null ? icon.getHeight() : 20 * density;
        float x = screenX(m.getPosition()), y = screenY(m.getPosition());
        return new RectF(x - w / 2, y - h, x + w / 2, y);
    }

    private void drawMap(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        for (Marker m : markers) {
            if (!m.isVisible()) continue;
            RectF r = iconRect(m);
            if (m.getIcon() != null) {
                canvas.drawBitmap(m.getIcon().bitmap, r.left, r.top, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
            }
        }
        if (shownMarker == null || !markers.contains(shownMarker)) return;
        RectF r = infoRect();
        if (infoView != null) {
            canvas.save();
            canvas.translate(r.left, r.top);
            infoView.draw(canvas);
            canvas.restore();
        } else {
            float pad = 8 * density;
            paint.setColor(Color.WHITE);
            canvas.drawRect(r, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(shownMarker.getTitle(), r.left + pad, r.top + pad - paint.ascent(), paint);
            if (shownMarker.getSnippet() != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(shownMarker.getSnippet(), r.left + pad, r.top + pad + paint.getFontSpacing() - paint.ascent(), paint);
            }
        }
    }

    /** The shown info window's rect, just above the marker's icon: the adapter's view, or a box for title and snippet. */
    private RectF infoRect() {
        RectF icon = iconRect(shownMarker);
        float w, h;
        if (infoView != null) {
            infoView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            infoView.layout(0, 0, infoView.getMeasuredWidth(), infoView.getMeasuredHeight());
            w = infoView.getWidth();
            h = infoView.getHeight();
        } else {
            String snippet = shownMarker.getSnippet();
            float pad = 8 * density;
            paint.setTextSize(14 * density);
            w = Math.max(paint.measureText(shownMarker.getTitle()), snippet != null ? paint.measureText(snippet) : 0) + 2 * pad;
            h = paint.getFontSpacing() * (snippet != null ? 2 : 1) + 2 * pad;
        }
        return new RectF(icon.centerX() - w / 2, icon.top - h, icon.centerX() + w / 2, icon.top);
    }

    private void tap(float x, float y) {
        if (shownMarker != null && markers.contains(shownMarker) && infoRect().contains(x, y)) {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(shownMarker);
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (m.isVisible() && iconRect(m).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) showInfoWindow(m);
                return;
            }
        }
        shownMarker = null;
        view.invalidate();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(new LatLng(camera.target.latitude - (y - view.getHeight() / 2f) / scale(),
                    camera.target.longitude + (x - view.getWidth() / 2f) / scale()));
        }
    }

    /** Asks the adapter for the window's view; with none and no title, no window is shown. */
    private void showInfoWindow(Marker m) {
        infoView = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(m) : null;
        if (infoView == null && infoWindowAdapter != null) infoView = infoWindowAdapter.getInfoContents(m);
        shownMarker = infoView != null || m.getTitle() != null ? m : null;
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = CameraPosition.fromLatLngZoom(update.target != null ? update.target : camera.target, update.zoom);
        view.invalidate();
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    /** The visible region from the camera and the view's size. */
    public Projection getProjection() {
        double halfLat = view.getHeight() / 2.0 / scale(), halfLng = view.getWidth() / 2.0 / scale();
        LatLng t = camera.target;
        return new Projection(new VisibleRegion(new LatLngBounds(new LatLng(t.latitude - halfLat, t.longitude - halfLng),
                new LatLng(t.latitude + halfLat, t.longitude + halfLng))));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The newest last-known fix of the enabled providers while my-location is on, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location loc = lm.getLastKnownLocation(provider);
            if (loc != null && (best == null || loc.getTime() > best.getTime())) best = loc;
        }
        return best;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
