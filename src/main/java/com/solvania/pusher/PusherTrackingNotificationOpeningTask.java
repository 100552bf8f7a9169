/*
 * Sends each stored notification-opening record to the API as its own request inside a WorkManager
 * job, scheduled the same way as the beacon upload. Unlike the beacon task, it judges success and
 * failure row by row. Each sent row is deleted at once, and a row whose error cannot be retried is
 * deleted too. The remaining rows stay for the next attempt.
 */
package com.solvania.pusher;

import android.content.Context;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solvania.pusher.api.PusherApiClient;
import com.solvania.pusher.data.NotificationOpening;
import com.solvania.pusher.data.NotificationOpeningDao;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PusherTrackingNotificationOpeningTask extends Worker {

    static final String TAG = "PusherTrackingNotificationOpeningTask";

    public PusherTrackingNotificationOpeningTask(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Scheduled like the beacon task (KEEP: one upload, queued or running, takes the rows stored
     * meanwhile) but under its own unique name, so the two queues never hold each other back.
     */
    public static void scheduleTask(Context context) {

        Constraints.Builder builder = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setTriggerContentUpdateDelay(60, TimeUnit.SECONDS);
        }

        Constraints constraints = builder.build();

        OneTimeWorkRequest task = new OneTimeWorkRequest.Builder(PusherTrackingNotificationOpeningTask.class)
                .addTag(TAG)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context).enqueueUniqueWork(TAG, ExistingWorkPolicy.KEEP, task);
        PusherTree.d("schedule tracking notification opening task");
    }

    @Override
    public Result doWork() {
        PusherTree.d("start tracking notification opening task");
        return syncNotificationOpening(Pusher.getDefaultClient().getApiClient(), new NotificationOpeningDao(getApplicationContext()));
    }

    Result syncNotificationOpening(PusherApiClient apiClient, NotificationOpeningDao dao) {

        List<NotificationOpening> openings = dao.findAll();

        // A failure on one row does not stop the loop; the following rows are still tried in the
        // same run.
        for (NotificationOpening opening : openings) {
            try {
                apiClient.postTrackingOpenNotification(opening);
                // Deleting right after each successful post means a later failure in this run
                // cannot make that row be sent again.
                dao.delete(opening);
            } catch (PusherException e) {
                PusherTree.e(e, "error in sending opening");
                // A retryable error leaves the row in place so the retry can send it again.
                boolean shouldDelete = e.getStatusCode().isCannotRetryTrackingCode();
                if (shouldDelete) {
                    PusherTree.w("id %d is cannot retryable. try to delete it.", opening.id);
                    dao.delete(opening);
                }
            }
        }

        // For example, with 3 rows where the second gets a retryable error, rows one and three are
        // deleted, the count is 1, and WorkManager reschedules the job with its backoff.
        if (dao.count() > 0) {
            PusherTree.d("reschedule sending opening");
            return Result.retry();
        } else {
            PusherTree.d("finish sending opening");
            return Result.success();
        }
    }
}
