/*
 * Builds every view of the test panel, and each builder returns a new, unattached view. Sizes in
 * dp are turned into pixels through the given activity's display density. Views meant for a row
 * use weighted LinearLayout params with a width of 0, so they share whatever width the row has
 * left. createPanel puts the other builders together into a full-screen panel: a fixed title row
 * with a right-hand 返回 button over a list that scrolls.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Builds the views of the test panel: a vertical root, horizontal rows, and the widgets placed in
 * the rows.
 */
public class ViewFactory {
    /**
     * The padding used on every side of a root layout, in dp; dp turns it into pixels, so at
     * density 2.0 it becomes 16 px.
     */
    private static final int PADDING_DP = 8;

    /**
     * applyDimension multiplies the value by the display density, and the cast truncates the
     * result: 8 at density 2.75 gives 22.0, so 22; 3 at density 1.5 gives 4.5, so 4.
     */
    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    public static LinearLayout createRootLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = dp(activity, PADDING_DP);
        layout.setPadding(padding, padding, padding, padding);
        // Fills the parent's width and wraps its content's height; createPanel uses this same
        // builder but replaces these params so the panel also fills the parent's height.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public static LinearLayout createRow(Activity activity) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Centres the children vertically, so a short label lines up with a taller button or
        // switch in the same row.
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    public static TextView createLabel(Activity activity, String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.BLACK);
        // LinearLayout params, so a label is meant to go inside a row built by createRow or
        // createRootLayout.
        label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return label;
    }

    public static Button createButton(Activity activity, String text) {
        Button button = new Button(activity);
        button.setText(text);
        // Shows the text as given; otherwise the theme may upper-case Latin button text.
        button.setAllCaps(false);
        // Width 0 with weight 1 gives the button a share of the row's free width. With a weight-1
        // space before it, the space and the button split the free width evenly. createPanel
        // replaces these params for 返回.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /**
     * An input field showing hint while empty.
     */
    public static EditText createEditText(Activity activity, String hint, float weight, boolean singleLine) {
        EditText editText = new EditText(activity);
        editText.setHint(hint);
        editText.setSingleLine(singleLine);
        // Plain text input.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return editText;
    }

    /**
     * A field showing text that cannot be edited but can be selected and copied.
     */
    public static EditText createTextField(Activity activity, String text, float weight) {
        EditText field = new EditText(activity);
        field.setText(text);
        // A null key listener stops all typing into the field, while setTextIsSelectable still
        // allows selecting and copying.
        field.setKeyListener(null);
        field.setTextIsSelectable(true);
        field.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    /**
     * A switch showing text, in a row of its own so that it can be weighted in a parent row.
     */
    public static Pair<LinearLayout, Switch> createSwitch(Activity activity, String text, float weight) {
        LinearLayout layout = new LinearLayout(activity);
        // Pushes the switch to the right end of its weighted wrapper.
        layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        Switch switchView = new Switch(activity);
        switchView.setText(text);
        layout.addView(switchView);
        return new Pair<>(layout, switchView);
    }

    public static Spinner createSpinner(Activity activity, String[] items) {
        Spinner spinner = new Spinner(activity);
        // Each item is shown by its toString, in the order of the array.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    public static View createSpace(Activity activity) {
        Space space = new Space(activity);
        // Width 0, height 1 and weight 1: the space soaks up free width. Next to a wrap-content
        // button, such as 返回 in createPanel, it takes all of that width and pushes the button to
        // the right edge.
        space.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1f));
        return space;
    }

    /**
     * A panel covering the test panel: a title row with a 返回 button that removes the panel, over a
     * scrolling list. Returns the panel and the list that its rows go in.
     */
    public static Pair<LinearLayout, LinearLayout> createPanel(Activity activity, String title) {
        // Takes the white background and padding of a root layout, then fills the parent in both
        // directions so that it covers the panel below it.
        final LinearLayout panel = createRootLayout(activity);
        panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Touches on the panel must not reach the rows below it.
        panel.setClickable(true);
        LinearLayout titleRow = createRow(activity);
        titleRow.addView(createLabel(activity, title));
        titleRow.addView(createSpace(activity));
        Button close = createButton(activity, "返回");
        // Wrap-content width overrides createButton's weight, so the space before it takes all the
        // free width.
        close.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing if the panel has already been removed, so a second click does no
                // harm.
                if (panel.getParent() != null) {
                    ((ViewGroup) panel.getParent()).removeView(panel);
                }
            }
        });
        titleRow.addView(close);
        panel.addView(titleRow);
        // The list is also a root layout, so its 8 dp padding adds to the panel's own 8 dp.
        LinearLayout list = createRootLayout(activity);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        // Height 0 with weight 1 gives the scroll view the height left under the title row, so the
        // title stays in place while the list scrolls.
        panel.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return new Pair<>(panel, list);
    }
}
