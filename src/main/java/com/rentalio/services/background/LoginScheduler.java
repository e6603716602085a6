/*
 * Sets a repeating wake-up alarm that sends a broadcast back to this receiver every 30 seconds,
 * and shows a short centered toast each time it arrives. getInteance keeps one shared instance
 * that holds the context. startScheduler stores the AlarmManager and PendingIntent, so
 * stopScheduler on that same instance can cancel the alarm.
 */
package com.rentalio.services.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.rentalio.kitaboo.constants.dialog.DialogUtils;

public class LoginScheduler extends BroadcastReceiver
{
    private static LoginScheduler   mLoginScheduler;
    private AlarmManager            mAlarmManagerScheduler;
    private PendingIntent           mPendingScheduler;
    private Intent                  mIntentScheduler;
    private Context                 mContext;

    /**
     * Creates the shared instance on first call only; a context passed on later calls is ignored.
     */
    public static LoginScheduler getInteance(Context pcontext)
    {
        if(mLoginScheduler == null)
        {
            mLoginScheduler = new LoginScheduler(pcontext);
        }
        return mLoginScheduler;
    }

    public LoginScheduler()
    {

    }

    public LoginScheduler(Context pcontext)
    {
        mContext = pcontext;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        DialogUtils.displayToast(context, "HELLO", Toast.LENGTH_SHORT, Gravity.CENTER);
    }


    public void startScheduler()
    {
        mAlarmManagerScheduler = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
        mIntentScheduler = new Intent(mContext, LoginScheduler.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent each time, so
        // calling this again replaces the existing alarm rather than adding a second one.
        mPendingScheduler = PendingIntent.getBroadcast(mContext, 0, mIntentScheduler, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device; the first broadcast is due now and later ones every 30 *
        // 1000 = 30,000 ms.
        mAlarmManagerScheduler.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30 * 1000, mPendingScheduler);
    }

    public void stopScheduler()
    {
        // Does nothing unless startScheduler ran on this same instance, since only it sets both
        // fields.
        if(mAlarmManagerScheduler != null && mPendingScheduler != null)
        {
            mAlarmManagerScheduler.cancel(mPendingScheduler);
        }
    }

}
