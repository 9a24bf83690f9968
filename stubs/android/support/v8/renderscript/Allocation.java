// Stand-in for android.support.v8.renderscript.Allocation (the RenderScript support library); not
// the real one. An allocation is backed by an ARGB_8888 bitmap; copyTo copies its pixels.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final Bitmap bitmap;

    private Allocation(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        return new Allocation(b);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(Bitmap.createBitmap(type.x, type.y, Bitmap.Config.ARGB_8888));
    }

    public Type getType() {
        return new Type(bitmap.getWidth(), bitmap.getHeight());
    }

    public void copyTo(Bitmap b) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        b.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
