/*
 * Stand-in for the camera library's image info (not served): a() the tag bundle, b() the format,
 * c() the timestamp.
 */
package H;

import N.P0_2;

import android.graphics.Matrix;

public class g_2 {

    public final P0_2 tagBundle;
    public final long timestamp;
    public final int rotation;
    public final Matrix matrix;
    public final int format;

    public g_2(P0_2 tagBundle, long timestamp, int rotation, Matrix matrix, int format) {
        this.tagBundle = tagBundle;
        this.timestamp = timestamp;
        this.rotation = rotation;
        this.matrix = matrix;
        this.format = format;
    }

    public P0_2 a() {
        return tagBundle;
    }

    public int b() {
        return format;
    }

    public long c() {
        return timestamp;
    }
}
