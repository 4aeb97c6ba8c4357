// Stand-in for AMap's AMapLocationClient: hands on to Android's LocationManager (GPS and network
// providers). The newest last known fix is reported first, then the providers' updates at the
// option's interval; in once mode the first result ends it. Results arrive on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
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

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stop();
        started = true;
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager != null && manager.getAllProviders().contains(provider)) {
                providers.add(provider);
            }
        }
        try {
            Location last = null;
            boolean enabled = false;
            for (String provider : providers) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
                enabled |= manager.isProviderEnabled(provider);
            }
            if (last != null) {
                post(new AMapLocation(last));
            } else if (!enabled) {
                post(new AMapLocation(AMapLocation.ERROR_NO_PROVIDER));
            }
            if (last == null || !option.isOnceLocation()) {
                for (String provider : providers) {
                    manager.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            post(new AMapLocation(AMapLocation.ERROR_NO_PERMISSION));
        }
    }

    public void onDestroy() {
        stop();
        listener = null;
    }

    /**
     * AMap's client has a public stopLocation() that ends updates and keeps the client usable. In
     * this stub, stopping is private, so callers can end updates only through onDestroy or by
     * calling startLocation again, which stops first.
     */
    private void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    private void post(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        if (!started) {
            return;
        }
        if (option.isOnceLocation()) {
            stop();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
