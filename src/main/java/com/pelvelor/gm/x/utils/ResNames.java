package com.pelvelor.gm.x.utils;

import android.content.Context;

/**
 * Names of the SDK's own resources. Resources are named by their keys ("l_20", "id_104",
 * "str_13", "icon_clear"), so each lookup hands the key back unchanged.
 */
public class ResNames {
    private static final ResNames INSTANCE = new ResNames();

    private ResNames() {
    }

    public static ResNames getInstance() {
        return INSTANCE;
    }

    /**
     * Called once from the Application. The keys need no context, so there is nothing to set up.
     */
    public void init(Context context) {
    }

    public String idName(String key) {
        return key;
    }

    public String stringName(String key) {
        return key;
    }

    public String layoutName(String key) {
        return key;
    }

    public String drawableName(String key) {
        return key;
    }
}
