/*
 * Each typed getter passes its resource type to getId, which asks the app's Resources for that
 * name in the app's own package. getStyleId also accepts names that carry their own package and
 * type.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package, so the SDK's code needs no R class.
 * A name not found gives 0.
 */
public class CityResUtils {

    public static int getId(Context context, String name, String type) {
        // Nothing is cached; every call repeats the lookup by name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getArrayId(Context context, String name) {
        return getId(context, name, "array");
    }

    /**
     * A drawable of the app, such as "icon".
     */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    /**
     * A style of the app by its name, or a full name such as
     * "@android:style/Theme.Black.NoTitleBar.Fullscreen" (the leading '@' is dropped, as
     * getIdentifier does not take it).
     */
    public static int getStyleId(Context context, String name) {
        // Example: "@android:style/Theme.Black.NoTitleBar.Fullscreen" loses its '@', still
        // contains '/', and goes whole to getIdentifier with a null type, so package and type come
        // from the name itself. A plain "AppTheme" is looked up as a style of the app. name must
        // not be null.
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        if (name.contains("/")) {
            return context.getResources().getIdentifier(name, null, context.getPackageName());
        }
        return getId(context, name, "style");
    }
}
