/*
 * Schedules and cancels a one-shot wake-up alarm that starts a service of the given class with the
 * given action. Both methods build the same Intent, with the same request code 0 and flags. That
 * way the PendingIntent that stopPollingService looks up matches the one startPollingService
 * registered, and cancel removes it.
 */
package com.zenratix.dwzs2.PollingUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class PollingUtils {


    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        AlarmManager manager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent=new Intent(context,cls);
        intent.setAction(action);

        PendingIntent pendingIntent=PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAtTime= SystemClock.elapsedRealtime();

        //进行闹铃注册
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // From KitKat on, plain set() may be batched, so setExact is used to keep the
            // wall-clock time; seconds = 30 fires 30000 ms after now.
            manager.setExact(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+seconds*1000,pendingIntent);
        }else {
            manager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+seconds*1000,pendingIntent);
        }
    }

    public static void stopPollingService(Context context, Class<?> cls,String action) {
        AlarmManager manager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent=new Intent(context,cls);

        intent.setAction(action);
        PendingIntent pendingIntent=PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        manager.cancel(pendingIntent);
    }

}
