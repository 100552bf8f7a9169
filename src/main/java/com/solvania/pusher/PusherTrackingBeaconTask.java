/*
 * Uploads all stored beacons in one request as a WorkManager job. scheduleTask queues the job to
 * run once a network is connected. doWork reads every stored row and posts the list, then deletes
 * it on success or on a non-retryable error. It asks WorkManager to retry while any row remains.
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
import com.solvania.pusher.data.Beacon;
import com.solvania.pusher.data.BeaconDao;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PusherTrackingBeaconTask extends Worker {

    static final String TAG = "PusherTrackingBeaconTask";

    public PusherTrackingBeaconTask(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * KEEP under one unique name keeps at most one upload, queued or running, so a new call leaves
     * it in place: rows stored meanwhile go with it or with its retry.
     */
    static void scheduleTask(Context context) {

        Constraints.Builder builder = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(false);

        // The trigger-content delay is set only on API 24 (N) and later, where the builder offers
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setTriggerContentUpdateDelay(60, TimeUnit.SECONDS);
        }

        Constraints constraints = builder.build();

        OneTimeWorkRequest task = new OneTimeWorkRequest.Builder(PusherTrackingBeaconTask.class)
                .addTag(TAG)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context).enqueueUniqueWork(TAG, ExistingWorkPolicy.KEEP, task);
        PusherTree.d("schedule tracking beacon task");
    }

    @Override
    public Result doWork() {
        PusherTree.d("start tracking beacon");
        return syncBeacon(Pusher.getDefaultClient().getApiClient(), new BeaconDao(getApplicationContext()));
    }

    Result syncBeacon(PusherApiClient apiClient, BeaconDao dao) {

        // This snapshot is what gets posted and deleted; rows inserted during the request stay in
        // the table.
        List<Beacon> beacons = dao.findAll();

        // sent beacons are deleted, and so are failed ones that cannot be retried
        boolean shouldDelete = true;
        try {
            apiClient.postBeacons(beacons);
        } catch (PusherException e) {
            PusherTree.e(e, "error in sending beacon");
            // Any other failure keeps every row, so the whole batch is sent again on the retry.
            shouldDelete = e.getStatusCode().isCannotRetryTrackingCode();
            if (shouldDelete) {
                PusherTree.w("request is cannot retryable. try to delete it.");
            }
        }

        if (shouldDelete) {
            for (Beacon beacon : beacons) {
                dao.delete(beacon);
            }
        }

        // Counting after the deletes catches both kept batches and rows stored during the upload;
        // for example, if 5 rows are sent and deleted while 2 new ones arrive, the count is 2 and
        // the job retries.
        if (dao.count() > 0) {
            PusherTree.d("reschedule tracking beacon");
            return Result.retry();
        } else {
            PusherTree.d("finish tracking beacon");
            return Result.success();
        }
    }
}
