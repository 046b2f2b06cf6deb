// Plain stand-in of libVLC's AndroidUtil: the SDK level check that VlcOptions reads.
package org.videolan.libvlc.util;

import android.os.Build;

public class AndroidUtil {
    public static final boolean isMarshMallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
}
