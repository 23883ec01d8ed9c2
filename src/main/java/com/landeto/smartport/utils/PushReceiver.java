/*
 * Receives Parse push broadcasts, reads the JSON in the "com.parse.Data" extra and posts a local
 * notification for it. onReceive stores the context in a field, then sends payloads that have an
 * "action" key to buildNotification (alert text, port id, author, alert id from a nested "message"
 * object) and all others to buildNotificationDefault (plain "alert" text). Both builders read that
 * stored context, so they only work after onReceive has set it. Two static counters, one per
 * notification kind, persist across broadcasts in the process and feed the badge numbers.
 */
package com.landeto.smartport.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.alerts.AlertDetailActivity;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONObject;

public class PushReceiver extends ParsePushBroadcastReceiver {

    public static final String ACTION = "com.landeto.smartport.UPDATE";
    /**
     * Alert notifications and default notifications use different ids, so each kind replaces only
     * its own earlier notification.
     */
    private static final int NOTIFICATION_ID = 1;
    public static final String PARSE_JSON_CHANNEL_KEY = "com.parse.Channel";
    public static final String PARSE_EXTRA_DATA_KEY = "com.parse.Data";
    private static final String LOG_TAG = PushReceiver.class.getSimpleName();
    private static final String TAG = "MyCustomReceiver";
    /**
     * Counts alert notifications; static so it survives between receiver instances, and nothing
     * here resets it, so only the first alert in a process gets the detail link.
     */
    public static int numMessages = 0;
    /**
     * Badge count for default notifications; the third default push, for example, shows the number
     * 3.
     */
    public static int numMessagesD = 0;
    public NotificationManager mNotifM;
    /**
     * Set at the start of onReceive and read by both builders, which must not run before it is
     * set.
     */
    private Context context;
    /**
     * Alert id from the last payload, written in onReceive just before buildNotification puts it
     * into the detail intent.
     */
    private String id;
    private static final int NOTIFICATION_ID_D = 2;




    public PushReceiver(){
    }

    protected Notification getNotification(Context context, Intent intent) {
        return super.getNotification(context, intent);
    }
    protected void onPushOpen(Context context, Intent intent) {
        Log.v(LOG_TAG, "onPushOpen called");
    }
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        Log.v(LOG_TAG, "getActivity called");
        return super.getActivity(context, intent);
    }
    protected void onPushReceive(Context context, Intent intent) {
        Log.v(LOG_TAG, "onPushReceive called");
        super.onPushReceive(context, intent);
    }
    /**
     * Overrides the base entry point without calling super, so this code alone decides what a push
     * shows.
     */
    @SuppressWarnings("static-access")
	@Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        Log.v(LOG_TAG, "onReceive Called");
        Bundle extras = intent.getExtras();
        if(extras != null){

            JSONObject json;
            try {

                // A missing key or malformed JSON here or in the reads below throws JSONException,
                // which the catch logs, and no notification is posted.
                json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
                if (json != null) {
                    if (json.has("action")) {
                        String action = json.get("action").toString();
                        JSONObject jsonMessage = json.getJSONObject("message");
                        String alertMsg = jsonMessage.get("alert_msg").toString();
                        String portId = jsonMessage.get("port_id").toString();
                        String portName = jsonMessage.get("author").toString();
                        this.id = jsonMessage.get("alert_id").toString();
                        buildNotification(alertMsg,portId,portName);
                    } else {
                        String alertMsg = json.get("alert").toString();
                        buildNotificationDefault(alertMsg);

                    }


                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error parsing json data", e);
            }
        }


    }

    private void buildNotificationDefault(String alertMsg){

        mNotifM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // prepare intent which is triggered if the
        // notification is selected

        // build notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(com.landeto.smartport.R.drawable.ic_launcher);

        // The pre-increment makes the first default push show 1 rather than 0.
        mBuilder.setContentTitle("SmartPort").setContentText(alertMsg).setNumber(++numMessagesD).setAutoCancel(true);

            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pending = PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Later posts under the same id update the visible notification silently instead of
        // sounding again.
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setContentIntent(pending);
        mNotifM.notify(NOTIFICATION_ID_D, mBuilder.build());



    }
    private Notification buildNotification(String alertMsg,String portId, String portName){

        mNotifM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // prepare intent which is triggered if the
        // notification is selected

        // build notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(com.landeto.smartport.R.drawable.ic_launcher);
        PendingIntent pending ;
        Intent i;

        // Only the first alert links straight to that alert's detail. Later alerts replace it
        // under the same ID, so they get a generic title and open the main screen on the alerts.
        if(numMessages ==0) {
            // The pre-increment sets numMessages to 1, so every later alert takes the else branch.
            mBuilder.setContentTitle(portName).setContentText(alertMsg).setNumber(++numMessages).setAutoCancel(true);

            i = new Intent(context, AlertDetailActivity.class);
            i.putExtra(AlertDetailActivity.ALERT_ID, id);
            i.putExtra(AlertDetailActivity.PUSH, true);
            i.putExtra(AlertDetailActivity.PORT_ID, portId);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }else{
            mBuilder.setContentTitle(context.getString(com.landeto.smartport.R.string.alert_msg))
                    .setContentText(alertMsg)
                    .setNumber(++numMessages).setAutoCancel(true);
            i = new Intent(context, MainActivity.class);
            i.putExtra("POS",MainActivity.POS_ALERTS);
            i.putExtra(AlertDetailActivity.PUSH, true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The fixed request code with FLAG_UPDATE_CURRENT means a later intent to the same target
        // replaces the extras of the earlier pending intent instead of leaving stale ones.
        pending = PendingIntent.getActivity(context, NOTIFICATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setContentIntent(pending);
        mNotifM.notify(NOTIFICATION_ID, mBuilder.build());

        // onReceive ignores this return value; the notification shown is the one already posted
        // above.
        return mBuilder.build();
    }
    }
