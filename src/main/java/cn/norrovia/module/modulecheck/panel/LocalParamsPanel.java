/*
 * Edits six local debug prefs. Each widget starts from the value stored in ul_mc_config, with
 * false, "" or 0 when nothing is stored. Nothing is written until 保存 is clicked; it then writes
 * all six values at once, so leaving with 返回 drops the edits. The spinners hold "<id>_<name>"
 * items: addSpinner picks the item whose prefix matches the stored id, and idOf turns the chosen
 * item back into that id.
 */
package cn.norrovia.module.modulecheck.panel;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.utils.CityResUtils;
import cn.norrovia.utils.PrefsUtils;
import cn.norrovia.utils.ULTool;

/**
 * 本地参数配置: the ul_mc_config prefs that ULDefaultModule reads when the SDK starts (cop debug mode
 * with its template id, city and operator; test account mode; test cop mode). 保存 writes them;
 * they take effect on the next start.
 */
public class LocalParamsPanel {
    private static final String FILE = "ul_mc_config";
    /** The operators as ULDefaultModule names them, "<id>_<name>". */
    private static final String[] PROVIDERS = {"0_未知", "1_移动", "2_联通", "3_电信"};

    public View createView(final Activity activity) {
        Pair<LinearLayout, LinearLayout> panel = ViewFactory.createPanel(activity, "本地参数配置");
        LinearLayout list = panel.second;
        // Captured by the save listener along with the widgets below.
        final PrefsUtils prefs = PrefsUtils.getInstance();
        final Switch copDebug = addSwitch(activity, list, "cop调试模式",
                prefs.getBoolean(activity, FILE, "isCopDebugOpen", false));

        LinearLayout templateRow = ViewFactory.createRow(activity);
        templateRow.addView(ViewFactory.createLabel(activity, "cop模板id:"));
        final EditText templateId = ViewFactory.createEditText(activity, "请输入cop模板id", 1f, true);
        templateId.setText(prefs.getString(activity, FILE, "copDebugTemplateId", ""));
        templateRow.addView(templateId);
        list.addView(templateRow);

        // The city names come from the "ul_city_id" string-array resource, which CityResUtils
        // finds by name; they must use the same "<id>_<name>" form that addSpinner and idOf read.
        String[] cities = activity.getResources().getStringArray(CityResUtils.getArrayId(activity, "ul_city_id"));
        // With nothing stored the id is 0. If no city item starts with "0_", the spinner stays on
        // its first item, and saving then stores that item's id.
        final Spinner city = addSpinner(activity, list, "调试城市:", cities,
                prefs.getInt(activity, FILE, "copDebugCityId", 0));
        final Spinner provider = addSpinner(activity, list, "调试运营商:", PROVIDERS,
                prefs.getInt(activity, FILE, "copDebugProviderId", 0));
        final Switch testAccount = addSwitch(activity, list, "测试统计模式",
                prefs.getBoolean(activity, FILE, "isTestAccountOpen", false));
        final Switch testCop = addSwitch(activity, list, "测试修改cop地址模式",
                prefs.getBoolean(activity, FILE, "isTestCopOpen", false));

        Button save = ViewFactory.createButton(activity, "保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.putBoolean(activity, FILE, "isCopDebugOpen", copDebug.isChecked());
                // Surrounding spaces are trimmed before saving.
                prefs.putString(activity, FILE, "copDebugTemplateId", templateId.getText().toString().trim());
                // Stores the id parsed from the chosen item, not its position in the list.
                prefs.putInt(activity, FILE, "copDebugCityId", idOf(city));
                prefs.putInt(activity, FILE, "copDebugProviderId", idOf(provider));
                prefs.putBoolean(activity, FILE, "isTestAccountOpen", testAccount.isChecked());
                prefs.putBoolean(activity, FILE, "isTestCopOpen", testCop.isChecked());
                // The message only confirms the save; nothing already running is changed.
                ULTool.showToast(activity, "本地参数已保存，重启游戏后生效");
            }
        });
        list.addView(save);
        return panel.first;
    }

    /**
     * The row shows the name on the left and a switch labelled name + "开关", pushed to the right by
     * its weighted wrapper; the switch is returned so the save listener can read it.
     */
    private static Switch addSwitch(Activity activity, LinearLayout list, String name, boolean checked) {
        LinearLayout row = ViewFactory.createRow(activity);
        row.addView(ViewFactory.createLabel(activity, name));
        Pair<LinearLayout, Switch> switchPair = ViewFactory.createSwitch(activity, name + "开关", 1f);
        switchPair.second.setChecked(checked);
        row.addView(switchPair.first);
        list.addView(row);
        return switchPair.second;
    }

    /**
     * A spinner of "<id>_<name>" items with the item of selectedId chosen.
     */
    private static Spinner addSpinner(Activity activity, LinearLayout list, String name, String[] items, int selectedId) {
        LinearLayout row = ViewFactory.createRow(activity);
        row.addView(ViewFactory.createLabel(activity, name));
        row.addView(ViewFactory.createSpace(activity));
        Spinner spinner = ViewFactory.createSpinner(activity, items);
        // The loop does not stop at the first match, so if several items share the prefix the last
        // one wins. Because the prefix includes "_", id 1 matches "1_移动" but not "11_…".
        for (int i = 0; i < items.length; i++) {
            if (items[i].startsWith(selectedId + "_")) {
                spinner.setSelection(i);
            }
        }
        row.addView(spinner);
        list.addView(row);
        return spinner;
    }

    private static int idOf(Spinner spinner) {
        // Reads the text before the first "_": "2_联通" gives "2", so 2. An item without a number
        // there makes parseInt throw a NumberFormatException.
        return Integer.parseInt(String.valueOf(spinner.getSelectedItem()).split("_")[0]);
    }
}
