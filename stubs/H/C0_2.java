/*
 * Stand-in for the camera library's settable image (not served): an image proxy with new info. Its
 * size, Z by a0, is the given one, or the proxy's when none is given; X is its lock, which guards
 * cropRect.
 */
package H;

import android.graphics.Rect;
import android.util.Size;

public class C0_2 {

    public final Object X = new Object();
    public final k0_2 proxy;
    public final g_2 info;
    public final int Z;
    public final int a0;
    public Rect cropRect;

    public C0_2(k0_2 proxy, Size size, g_2 info) {
        this.proxy = proxy;
        this.info = info;
        this.Z = size == null ? proxy.width : size.getWidth();
        this.a0 = size == null ? proxy.height : size.getHeight();
    }
}
