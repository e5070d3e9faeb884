/*
 * Stand-in for ML Kit's bundled protobuf writer (not served): r is the number of bytes that an int
 * takes as an unsigned varint, from protobuf-java.
 */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import com.google.protobuf.CodedOutputStream;

public final class V_2 {

    public static int r(int value) {
        return CodedOutputStream.computeUInt32SizeNoTag(value);
    }
}
