/*
 * Stand-in for the camera library's image proxy (not served): its image info, g(), and its size.
 */
package H;

public class k0_2 {

    public final g_2 info;
    public final int width;
    public final int height;

    public k0_2(g_2 info, int width, int height) {
        this.info = info;
        this.width = width;
        this.height = height;
    }

    public g_2 g() {
        return info;
    }
}
