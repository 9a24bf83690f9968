// Stand-in for android.support.v8.renderscript.RenderScript (the RenderScript support library);
// not the real one, which no registry serves. The stand-in scripts run in plain Java, so the
// context needs no state.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
