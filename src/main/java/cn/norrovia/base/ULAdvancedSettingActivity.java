/*
 * Builds the advanced settings screen. It inflates a layout found by resource name, hides the
 * system UI, works out the user id and whether this cop channel is on the config hide list, then
 * wires up the views. Agreement buttons are generated from the SDK core's agreement list. The
 * identity, permission and wipe-account buttons hand off to the event bus or to helper classes.
 * loadUserState must run before initViews, because initViews reads the userId and copChannelHidden
 * fields that it sets.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.module.sdk.ULAdvancedSetting;
import cn.norrovia.utils.CityResUtils;
import cn.norrovia.utils.ULPermissions;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import sdk.event.bus.EventBus;

public class ULAdvancedSettingActivity extends Activity {
    private static final String LOG_TAG = "ULAdvancedSettingActivity";
    private String userId;
    private Button identityModifyButton;
    private Button permissionButton;
    private Button wipeAccountButton;
    private TextView uidText;
    private ImageView quitImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is resolved from its name at run time through CityResUtils, so a layout
        // with exactly this name must exist.
        setContentView(CityResUtils.getLayoutId(this, "ul_activity_advanced_setting"));
        ULTool.hideSystemUi(this);
        loadUserState();
        initViews();
    }

    /**
     * Prefers the channel user id and falls back to ULUserId only when that is null or empty. The
     * hide flag becomes true if cop_channel_id equals any string in the configured hide list.
     */
    private void loadUserState() {
        userId = NorroViaManager.getChannelUserId();
        if (TextUtils.isEmpty(userId))
            userId = ULUserId.get(this);
        String copChannelId = ULTool.getConfigString("cop_channel_id", "");
        JsonArray copChannelIds = ULTool.getJsonArray(ULTool.getConfigJson(),
                "a_sdk_common_hide_system_function_cop_channel_ids", null);
        // When the config has no such array, the hide flag keeps its default of false.
        if (null != copChannelIds) {
            for (int i = 0; i < copChannelIds.size(); i++) {
                JsonValue copChannelIdJsonValue = copChannelIds.get(i);
                String copChannelIdString = ULTool.getValueString(copChannelIdJsonValue, "");
                // The flag is only ever set and never cleared, so one matching entry is enough and
                // later entries cannot undo it.
                if (TextUtils.equals(copChannelId, copChannelIdString)) {
                    copChannelHidden = true;
                }
            }
        }
    }

    private boolean copChannelHidden;

    private void initViews() {
        quitImage = findViewById(CityResUtils.getViewId(this, "ul_advanced_setting_btn_quit"));
        identityModifyButton = findViewById(CityResUtils.getViewId(this, "ul_advanced_setting_identity_check_modify_info"));
        permissionButton = findViewById(CityResUtils.getViewId(this, "ul_advanced_setting_permission_management"));
        wipeAccountButton = findViewById(CityResUtils.getViewId(this, "ul_advanced_setting_wipe_account"));
        uidText = findViewById(CityResUtils.getViewId(this, "ul_advanced_setting_uid"));
        // The switch defaults to "1", so agreement buttons are built unless the config sets some
        // other value.
        String agreementSetting = ULTool.getJsonString(ULConfig.getConfig(),
                "s_sdk_agreement_switch", "1");
        if (agreementSetting.equals("1")) {
            LinearLayout itemContainer = findViewById(CityResUtils.getViewId(this,
                    "ul_advanced_setting_item_container"));
            JsonArray itemArray = SdkCore.getInstance().getAgreementList();
            SdkLogger.info(LOG_TAG, itemArray.toString());
            // Entries that lack a name or url get no button, but index still counts them: if entry
            // 0 has no url and entry 1 is complete, the single button opens agreement type 1.
            for (int i = 0; i < itemArray.size(); i++) {
                // The try around each entry means an entry that is not a JSON object, or whose
                // root view is not a Button, is logged and skipped without stopping the loop.
                try {
                    JsonObject infoJsonObject = itemArray.get(i).asObject();
                    String name = ULTool.getJsonString(infoJsonObject, "name", "");
                    String url = ULTool.getJsonString(infoJsonObject, "url", "");
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
                        final int index = i;
                        // Each button is inflated with no parent and then added to the container.
                        Button item = (Button) LayoutInflater.from(this).inflate(
                                CityResUtils.getLayoutId(this, "ul_activity_advanced_setting_item"), null);
                        itemContainer.addView(item);
                        item.setText(name);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The request carries the list position as type and an empty
                                // useData field.
                                JsonObject requestJson = new JsonObject();
                                requestJson.add("type", index);
                                requestJson.add("useData", "");
                                SdkCore.getInstance().openAgreement(ULAdvancedSettingActivity.this, requestJson, false);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SdkLogger.error(LOG_TAG, e.toString());
                }
            }
        }

        identityModifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().dispatch("eventShowIdentityDialog", true);
            }
        });
        // The identity button stays visible only when the dispatch of this query event returns
        // true.
        if (!EventBus.getInstance().dispatch("eventJudgeIdentityCheckInit", null)) {
            identityModifyButton.setVisibility(View.GONE);
        }
        quitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ULPermissions.openPermissionSettings(ULAdvancedSettingActivity.this);
            }
        });
        wipeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ULAdvancedSetting.wipeAccount(ULAdvancedSettingActivity.this);
            }
        });
        // Channels on the hide list lose both the permission button and the wipe-account button.
        if (copChannelHidden) {
            permissionButton.setVisibility(View.GONE);
            wipeAccountButton.setVisibility(View.GONE);
        }
        // INVISIBLE, rather than GONE, keeps the UID row's space in the layout when no id was
        // found.
        if (TextUtils.isEmpty(userId))
            uidText.setVisibility(View.INVISIBLE);
        else
            uidText.setText("UID:" + userId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whether or not the identity dialog was ever opened from this
        // screen.
        EventBus.getInstance().dispatch("eventCloseIdentityDialog", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ULTool.hideSystemUi(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus re-hides the system UI; losing focus leaves it unchanged.
        if (hasFocus) {
            ULTool.hideSystemUi(this);
        }
    }
}
