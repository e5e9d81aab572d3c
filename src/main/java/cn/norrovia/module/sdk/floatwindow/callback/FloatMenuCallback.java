/*
 * Supplies the item tags; each tag found in the menu layout is then bound with its view on every
 * open.
 */
package cn.norrovia.module.sdk.floatwindow.callback;

import android.view.View;

import java.util.List;

/**
 * Supplies the float menu's items: the tags of the item views in the menu layout, and how each one
 * is shown and what its click does. The menu binds every item each time it opens.
 */
public interface FloatMenuCallback {
    void addMenuTags(List<String> tagList);

    void bindMenuItem(String tag, View view);
}
