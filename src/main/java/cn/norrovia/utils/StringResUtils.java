/*
 * Looks up a string resource by its name at run time and falls back to a default.
 */
package cn.norrovia.utils;

import android.content.Context;

public class StringResUtils {

    /**
     * The app's string resource of that name, or defValue when there is none.
     */
    public static String getString(Context context, String name, String defValue) {
        int id = CityResUtils.getStringId(context, name);
        // An id of 0 marks a missing resource, since 0 is never a valid resource id.
        if (id == 0) {
            return defValue;
        }
        return context.getString(id);
    }
}
