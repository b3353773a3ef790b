/*
 * Posts a notification with a title, a subtitle and an optional picture. doInBackground downloads
 * and decodes the image at imageUrl off the main thread. onPostExecute builds a tap action from
 * the given intent, creates the channel on Android O and later, and posts the notification.
 */
package studio.zalsazo.songspkdownloader.task;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import studio.zalsazo.songspkdownloader.R;

public class NotificationTask extends AsyncTask<String, Void, Bitmap> {

    private Context mContext;
    private Intent intent;

    private String imageUrl;
    private String title;
    private String subtitle;

    public NotificationTask(Context context, String title, String subtitle, String imageUrl, Intent intent) {
        this.intent = intent;
        this.mContext = context;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // The execute arguments are ignored; a null imageUrl or any I/O failure returns null.
        try {
            if (imageUrl != null) {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // try-with-resources closes the stream and finally disconnects, whether or not
                // decoding succeeds; decodeStream returns null for data it can't decode.
                try (InputStream input = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // With CLEAR_TOP, if the target activity is already running in the task, the activities
        // above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the pending intent be used only once.
        PendingIntent resultIntent = PendingIntent.getActivity(mContext,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The launcher icon is used as the large icon, while the small icon is the platform's
        // default app icon.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);

        NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = mContext.getResources().getString(R.string.app_name);

            // This id must equal the one passed to setChannelId below, or the notification has no
            // matching channel on Android O and later.
            String channelId = "studio_zalsazo_songspk";

            NotificationChannel channel = new NotificationChannel(channelId,
                    name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setLargeIcon(bmp)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setChannelId("studio_zalsazo_songspk")
                .setContentIntent(resultIntent);

        // With an image URL, the big-picture style replaces the text style set above.
        if (imageUrl != null) {
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        }

        // Id 0 is used for every notification, so each new one replaces the previous one if it is
        // still shown.
        notificationManager.notify(0, mBuilder.build());
    }
}
