// Stands in for an ad network's SDK and its ad module, an ad service that is not served here.
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.SdkLogger;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for an ad network's SDK and its ad module: it serves the ad ids that cConfig's
 * o_sdk_adv_list gives it, loads an ad for a moment, then shows a plain placeholder view over the
 * game instead of a real ad and reports what happens to it: shown, clicked, closed, and rewarded
 * ("success") when a rewarded ad (type "video") is closed after it played. The id
 * video_no_answer never answers, as a network that never calls back.
 */
public class ULStubAdv extends ULAdvBase {
    private static final String TAG = "ULStubAdv";
    private static final String NO_ANSWER_ADV_ID = "video_no_answer";
    private static final long LOAD_MS = 500;
    private static final long PLAY_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Adv> advs = new HashMap<>();
    private boolean paused;

    private class Adv {
        final String advId;
        final JsonObject advMessage;
        View view;
        TextView status;
        boolean played;
        long playLeft = PLAY_MS;
        long playStart;
        final Runnable load = new Runnable() {
            @Override
            public void run() {
                show(Adv.this);
            }
        };
        final Runnable playEnd = new Runnable() {
            @Override
            public void run() {
                played = true;
                status.setText("播放完毕，关闭后获得奖励");
            }
        };

        Adv(String advId, JsonObject advMessage) {
            this.advId = advId;
            this.advMessage = advMessage;
        }

        boolean isVideo() {
            return "video".equals(getAdvType(advId));
        }
    }

    @Override
    public void openAdv(JsonObject advMessage) {
        String advId = ULTool.getJsonString(ULTool.toJsonObject(advMessage.get("gameAdvData"), null), "advId", "");
        if (NO_ANSWER_ADV_ID.equals(advId)) {
            SdkLogger.info(TAG, "广告无应答:" + advId);
            return;
        }
        if (advs.containsKey(advId)) {
            onAdvResult(advMessage, RESULT_FAILED, "广告正在展示");
            return;
        }
        Adv adv = new Adv(advId, advMessage);
        advs.put(advId, adv);
        handler.postDelayed(adv.load, LOAD_MS);
    }

    private void show(final Adv adv) {
        Activity activity = NorroViaManager.getActivity();
        String advType = getAdvType(adv.advId);
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.DKGRAY);
        TextView title = new TextView(activity);
        title.setText("广告");
        adv.status = new TextView(activity);
        adv.status.setText(adv.advId);
        Button close = new Button(activity);
        close.setText("关闭广告");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(adv);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdvResult(adv.advMessage, RESULT_CLICK, "广告被点击");
            }
        });
        view.addView(title);
        view.addView(adv.status);
        view.addView(close);
        boolean small = "banner".equals(advType) || "native".equals(advType);
        activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                small ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
        adv.view = view;
        onAdvResult(adv.advMessage, RESULT_SHOW, "广告展示");
        if (adv.isVideo()) {
            adv.status.setText("广告播放中");
            startPlay(adv);
        }
    }

    private void startPlay(Adv adv) {
        if (paused) {
            return;
        }
        adv.playStart = SystemClock.uptimeMillis();
        handler.postDelayed(adv.playEnd, adv.playLeft);
    }

    private void close(Adv adv) {
        handler.removeCallbacks(adv.load);
        handler.removeCallbacks(adv.playEnd);
        advs.remove(adv.advId);
        if (adv.view != null && adv.view.getParent() != null) {
            ((ViewGroup) adv.view.getParent()).removeView(adv.view);
        }
        if (adv.isVideo() && adv.played) {
            onAdvResult(adv.advMessage, RESULT_SUCCESS, "激励广告播放完毕，发放奖励");
        }
        onAdvResult(adv.advMessage, RESULT_CLOSE, "广告关闭");
    }

    @Override
    public boolean closeAdv(String advId) {
        Adv adv = advs.get(advId);
        if (adv == null) {
            return false;
        }
        close(adv);
        return true;
    }

    @Override
    public boolean closeAllAdvByType(String advType) {
        boolean closed = false;
        for (Adv adv : new ArrayList<>(advs.values())) {
            if (advType.equals(getAdvType(adv.advId))) {
                close(adv);
                closed = true;
            }
        }
        return closed;
    }

    @Override
    public boolean closeNativeAdv(String advId) {
        return "native".equals(getAdvType(advId)) && closeAdv(advId);
    }

    @Override
    public boolean clickNativeAdv(String advId) {
        Adv adv = advs.get(advId);
        if (adv == null || adv.view == null || !"native".equals(getAdvType(advId))) {
            return false;
        }
        onAdvResult(adv.advMessage, RESULT_CLICK, "广告被点击");
        return true;
    }

    @Override
    public boolean isAdvReady(String advId) {
        return hasAdv(advId) && !advs.containsKey(advId);
    }

    /**
     * 暂停时激励广告停止计时，恢复后继续
     */
    @Override
    public void onPause() {
        if (paused) {
            return;
        }
        paused = true;
        for (Adv adv : advs.values()) {
            if (adv.view != null && adv.isVideo() && !adv.played) {
                handler.removeCallbacks(adv.playEnd);
                adv.playLeft -= SystemClock.uptimeMillis() - adv.playStart;
            }
        }
    }

    @Override
    public void onResume() {
        if (!paused) {
            return;
        }
        paused = false;
        for (Adv adv : advs.values()) {
            if (adv.view != null && adv.isVideo() && !adv.played) {
                startPlay(adv);
            }
        }
    }
}
