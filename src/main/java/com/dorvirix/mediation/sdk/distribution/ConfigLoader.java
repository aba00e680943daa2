/*
 * Loads the mediation configuration from the mediation.json asset and builds a Placement with its
 * adapters for each position. It installs the placements in the shared SdkState and starts
 * platform initialization. The asset holds a JSON array of positions, each with position_code,
 * name and an ads array whose entries give platform, type and a params object. Adapters are then
 * pointed at their placements, and one adapter per platform id is initialized against a shared
 * AdapterInitCounter. contextRef and manager must be set before run is called.
 */
package com.dorvirix.mediation.sdk.distribution;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.TaskHelper;

public final class ConfigLoader implements Runnable {
    public WeakReference contextRef;
    public SdkState manager;

    /**
     * Returns null when the ads array is missing. Entries without a params object are skipped, as
     * are entries whose adapter cannot be created; each adapter's params become its extras.
     */
    public final ArrayList parseAds(String positionCode, JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList result = new ArrayList();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject adJson = array.optJSONObject(i);
            int platform = adJson.optInt("platform");
            String adType = adJson.optString("type");
            JSONObject paramsJson = adJson.optJSONObject("params");
            if (paramsJson != null) {
                // Parse params into HashMap
                Iterator keys = paramsJson.keys();
                HashMap params = new HashMap();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    params.put(key, paramsJson.opt(key));
                }
                AdAdapter adapter = AdapterFactory.createAdapter(platform, positionCode, adType);
                if (adapter == null) {
                    AdLog.logError("no adapter found for <%d, %s>", platform, adType);
                } else {
                    adapter.setExtras(params);
                    AdLog.logInfo("position:" + positionCode + ", adapter:" + adapter + ", " + adapter.getUnitId());
                    result.add(adapter);
                }
            }
        }
        return result;
    }

    @Override
    public final void run() {
        Context context = (Context) this.contextRef.get();
        String configJson = null;
        if (TextUtils.isEmpty(null)) {
            AdLog.logDebug("load configuration from assets.");
            AssetManager assetManager = context.getAssets();
            try {
                InputStream in = assetManager.open("mediation.json");
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                // Read buffer of 256 KiB. The whole content is decoded as UTF-8 once.
                byte[] buffer = new byte[262144];
                while (true) {
                    int bytesRead = in.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    sb.write(buffer, 0, bytesRead);
                }
                in.close();
                configJson = new String(sb.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                AdLog.logWarningWithException(e, "load configuration form assets failure.");
            }
        }
        HashMap pidMap = null;
        if (configJson != null && !configJson.isEmpty()) {
            pidMap = new HashMap();
            // If a JSONException stops the loop, the placements parsed so far stay in pidMap and
            // are still installed below.
            try {
                JSONArray positions = new JSONArray(configJson);
                int count = positions.length();
                for (int i = 0; i < count; i++) {
                    JSONObject posJson = positions.optJSONObject(i);
                    String pid = posJson.optString("position_code");
                    posJson.optInt("id");
                    String name = posJson.optString("name");
                    Placement placement = new Placement(name, pid);
                    ArrayList parsedAds = parseAds(pid, posJson.optJSONArray("ads"));
                    placement.adapters.clear();
                    if (parsedAds != null && !parsedAds.isEmpty()) {
                        placement.adapters.addAll(parsedAds);
                    }
                    // A repeated position_code replaces the earlier placement in the map.
                    pidMap.put(pid, placement);
                }
            } catch (JSONException e) {
                AdLog.logWarningWithException(e, "parse configuration error");
            }
        }
        SdkState manager = this.manager;
        if (manager != null) {
            AdLog.logDebug("initialize configuration complete.");

            AtomicBoolean starting = manager.started;
            // started is cleared on both paths, but initialized is set only when a map was built.
            if (pidMap == null) {
                starting.set(false);
            } else {
                HashMap extras = manager.extras;
                // The new map replaces every previously installed placement.
                extras.clear();
                extras.putAll(pidMap);
                starting.set(false);
                manager.initialized.set(true);
                AdLog.logDebug("initialize placements.");

                ArrayList allAdapters = new ArrayList();
                for (Object obj : pidMap.values()) {
                    Placement placement = (Placement) obj;
                    // Each placement reports through the manager's executor, and each adapter gets
                    // its placement as callback before any initialize call.
                    placement.listener = manager.executor;
                    for (Object o2 : placement.adapters) {
                        AdAdapter adapter = (AdAdapter) o2;
                        adapter.setDownloadDirectly(false);

                        adapter.setCallback(placement);
                        boolean found = false;
                        // Deduplicates by id, which AdapterFactory sets to the platform number.
                        // Two positions using platform 104 give two adapters, but only the first
                        // one reached is initialized.
                        for (Object o3 : allAdapters) {
                            AdAdapter existing = (AdAdapter) o3;
                            if (adapter.id == existing.id) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            allAdapters.add(adapter);
                        }
                    }
                }
                if (allAdapters.isEmpty()) {
                    AdLog.logError("no adapters in configuration.");
                    // When no adapters exist at all, the TaskHelper, if set, is reset with the
                    // same message.
                    TaskHelper taskHelper = manager.callback;
                    if (taskHelper != null) {
                        taskHelper.resetState("no adapters in configuration.");
                    }
                } else {
                    int count = allAdapters.size();
                    AdLog.logDebug("initialize %d adapters.", new Object[]{count});
                    // One counter is created with the number of distinct adapters and is shared by
                    // all of them as their InitListener.
                    AdapterInitCounter counter = new AdapterInitCounter(manager, count);
                    for (Object obj : allAdapters) {
                        AdAdapter adapter = (AdAdapter) obj;
                        AdLog.logDebug("    initialize adapter %s %s.", new Object[]{adapter.name, adapter.type});
                        adapter.initialize(context, counter);
                    }
                }
            }
        }
    }
}
