// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur (the RenderScript support
// library); not the real one. A box blur (horizontal then vertical pass) done in Java on the
// input allocation's pixels, written into the output allocation's bitmap.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private int radius = 5;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = Math.round(radius);
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void forEach(Allocation aout) {
        int w = input.bitmap.getWidth(), h = input.bitmap.getHeight();
        int[] pixels = new int[w * h];
        input.bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = pass(pass(pixels, w, h, true), w, h, false);
        aout.bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each channel over radius pixels either side along rows or columns, clamped at the edges. */
    private int[] pass(int[] src, int w, int h, boolean horizontal) {
        int[] out = new int[src.length];
        int lines = horizontal ? h : w, size = horizontal ? w : h;
        int lineStep = horizontal ? w : 1, step = horizontal ? 1 : w;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < size; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(size - 1, i + radius); k++, n++) {
                    int c = src[line * lineStep + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
