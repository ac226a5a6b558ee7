/*
 * Posts and cancels the ongoing high-priority notification of a ringing call, one per call.
 * notifyRingCall acts only on a call in RING. Its tap opens the ring screen intent supplied by
 * PhoneScreenManager. PhoneScreenManager cancels it when the call leaves RING. The instance is
 * cached for the application context and sets up its channel when built.
 */
package com.vellabex.phone;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.vellabex.R;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlNumberProfile;

/**
 * The notification of a ringing call whose ring screen is not shown; a tap opens that screen.
 */
public class PhoneNotificationManager {
    private static final String CHANNEL_ID = "ring";
    /**
     * Notification ids are ID_BASE plus the call id, e.g. call 7 is posted and cancelled as 1007.
     */
    private static final int ID_BASE = 1000;
    private static PhoneNotificationManager sInstance;

    private final Context mContext;
    private final NotificationManager mNotificationManager;

    private PhoneNotificationManager(Context context) {
        mContext = context;
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on; older releases rely on the builder's
        // priority instead.
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.phone_notify_ring_title),
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static synchronized PhoneNotificationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PhoneNotificationManager(app);
        }
        return sInstance;
    }

    /** Posted only while the call rings. */
    public void notifyRingCall(FvlCall call) {
        if (call == null || call.getCallState() != FvlCall.State.RING) {
            return;
        }
        FvlNumberProfile profile = call.getNumberProfile();
        // Either value may be null or empty; the check below accepts a null name. Example: name
        // Front desk and number 1001 give Front desk 1001.
        String name = profile == null ? "" : profile.getDisplayName();
        String number = profile == null ? "" : profile.getDialedNumber();
        // The caller's name and number, or the number alone when there is no name.
        name = name == null || name.isEmpty() ? number : name + " " + number;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent for the same call;
        // FLAG_IMMUTABLE is only available from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The call id as request code keeps one PendingIntent per call, so two ringing calls each
        // open their own ring screen.
        PendingIntent intent = PendingIntent.getActivity(mContext, call.getId(),
                PhoneScreenManager.getInstance(mContext).getRingScreenIntent(call), flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_incoming_answer_audio)
                .setContentTitle(mContext.getString(R.string.phone_notify_ring_title))
                .setContentText(name)
                .setContentIntent(intent)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // Posting again for the same call replaces its notification rather than adding another.
        mNotificationManager.notify(ID_BASE + call.getId(), builder.build());
    }

    public void cancelRingCallNotification(FvlCall call) {
        // A null call is ignored, matching notifyRingCall.
        if (call != null) {
            mNotificationManager.cancel(ID_BASE + call.getId());
        }
    }
}
