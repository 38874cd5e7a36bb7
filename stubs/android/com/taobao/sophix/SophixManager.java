package com.taobao.sophix;

import android.util.Log;

/**
 * Stand-in for Alibaba's Sophix hot-fix SDK (no reachable registry serves it): the patch service
 * never has a patch for this app, so a query loads nothing and the running code stays as it is.
 */
public class SophixManager {
    private static final SophixManager instance = new SophixManager();

    public static SophixManager getInstance() {
        return instance;
    }

    public void queryAndLoadNewPatch() {
        // Sends nothing, where the SDK queries its server.
        Log.i("Sophix", "no new patch");
    }
}
