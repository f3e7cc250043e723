package com.pelvelor.gm.x.utils.base;

import android.content.Context;

/**
 * Resource ids looked up by name in the context's own package; 0 when there is no such resource.
 */
public class ResourceUtils {

    public static int getId(String name, Context context) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStringId(String name, Context context) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getLayoutId(String name, Context context) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getDrawableId(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The string resource of that name; throws Resources.NotFoundException when there is none.
     */
    public static String getString(String name, Context context) {
        return context.getString(getStringId(name, context));
    }
}
