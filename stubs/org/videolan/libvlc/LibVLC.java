// Plain stand-in of libVLC (a native media engine that cannot load on the JVM): it keeps the
// start options and renders nothing. See README, "Stand-ins".
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public final List<String> options;
    public boolean released;

    public LibVLC(Context context, List<String> options) {
        this.options = options;
    }

    public void release() {
        released = true;
    }
}
