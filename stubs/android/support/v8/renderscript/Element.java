// Stand-in for android.support.v8.renderscript.Element (the RenderScript support library); not the
// real one. Only U8_4: four unsigned bytes per pixel, i.e. an ARGB_8888 bitmap's pixels.
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
