// Stand-in for AMap's GeoFenceClient: keeps polygon fences, follows the device location through
// Android's LocationManager (GPS and network) and, when the location enters or leaves a fence,
// sends the action given to createPendingIntent as a broadcast within the app, with the
// GeoFence.BUNDLE_KEY_* extras. A fence's first status (in or out) counts as a change.
package com.amap.api.fence;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoFenceClient {
    public static final int GEOFENCE_IN = 1;
    public static final int GEOFENCE_OUT = 2;
    public static final int GEOFENCE_STAYED = 4;      // 停留不单独判断，不发广播

    private static final long INTERVAL = 2000;

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new ArrayList<>();
    private int activateAction = GEOFENCE_IN;
    private String action;
    private GeoFenceListener listener;
    private Location current;
    private boolean listening;
    private int nextId = 1;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            current = location;
            check();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** GEOFENCE_IN、GEOFENCE_OUT、GEOFENCE_STAYED 按位组合 */
    public void setActivateAction(int action) {
        activateAction = action;
    }

    /** 围栏状态变化时发送的广播 action */
    public void createPendingIntent(String action) {
        // AMap's GeoFenceClient returns the PendingIntent it builds for this action. This stub
        // returns nothing and only stores the action string, which check() later uses for its
        // broadcasts.
        this.action = action;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public void addGeoFence(List<DPoint> points, final String customId) {
        if (points == null || points.size() < 3) {
            report(Collections.<GeoFence>emptyList(), GeoFence.ERROR_CODE_INVALID_PARAMETER, customId);
            return;
        }
        GeoFence fence = new GeoFence(String.valueOf(nextId++), customId, new ArrayList<>(points));
        fences.add(fence);
        report(Collections.singletonList(fence), GeoFence.ADDGEOFENCE_SUCCESS, customId);
        listen();
        handler.post(new Runnable() {
            @Override
            public void run() {
                check();
            }
        });
    }

    /** 移除全部围栏，并停止定位 */
    public void removeGeoFence() {
        fences.clear();
        handler.removeCallbacksAndMessages(null);
        if (listening) {
            manager.removeUpdates(updates);
            listening = false;
        }
    }

    private void report(final List<GeoFence> list, final int errorCode, final String customId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeoFenceCreateFinished(new ArrayList<>(list), errorCode, customId);
                }
            }
        });
    }

    private void listen() {
        if (listening || manager == null) {
            return;
        }
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!manager.getAllProviders().contains(provider)) {
                    continue;
                }
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (current == null || fix.getTime() > current.getTime())) {
                    current = fix;
                }
                manager.requestLocationUpdates(provider, INTERVAL, 0, updates, Looper.getMainLooper());
                listening = true;
            }
        } catch (SecurityException e) {
            // 没有定位权限：围栏不会触发
        }
    }

    private void check() {
        if (current == null) {
            return;
        }
        for (GeoFence fence : fences) {
            int status = fence.contains(current.getLatitude(), current.getLongitude())
                    ? GeoFence.STATUS_IN : GeoFence.STATUS_OUT;
            if (status == fence.status) {
                continue;
            }
            fence.status = status;
            int wanted = status == GeoFence.STATUS_IN ? GEOFENCE_IN : GEOFENCE_OUT;
            if (action != null && (activateAction & wanted) != 0) {
                Bundle bundle = new Bundle();
                bundle.putInt(GeoFence.BUNDLE_KEY_FENCESTATUS, status);
                bundle.putString(GeoFence.BUNDLE_KEY_CUSTOMID, fence.customId);
                bundle.putString(GeoFence.BUNDLE_KEY_FENCEID, fence.fenceId);
                bundle.putParcelable(GeoFence.BUNDLE_KEY_FENCE, fence);
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
            }
        }
    }
}
