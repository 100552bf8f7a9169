/*
 * Schedules and runs a background job that fetches the current Firebase push token and registers
 * it with the server through the default client's API client. scheduleTask enqueues a single
 * unique job that waits for a network connection, and cancelTask removes it by the same tag. When
 * the job runs, doWork picks failure, retry or success from three checks: whether Play Services is
 * available, whether the token fetch worked, and what the server replied. The token is stored
 * locally only after the server has accepted it.
 */
package com.solvania.pusher;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solvania.pusher.api.PusherApiClient;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.TimeUnit;

/**
 * Sends the push token to the server in the background via WorkManager,
 * once a network connection is available.
 */
public class RegisterTokenService extends Worker {

    public static final String TAG = "RegisterTokenService";

    /* Content update delay for the scheduled work, in seconds. */
    public static final long EXECUTION_LATEST_POINT = 3 * 60;

    public RegisterTokenService(final Context context, final WorkerParameters parameters) {
        super(context, parameters);
    }

    public static void scheduleTask(final Context context) {
        try {
            // Any exception while building or enqueueing is logged and swallowed, so callers get
            // no signal that scheduling failed.
            Constraints.Builder builder = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresCharging(false);

            // setTriggerContentUpdateDelay needs API level 24 (N), so older devices build the
            // constraints without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setTriggerContentUpdateDelay(EXECUTION_LATEST_POINT, TimeUnit.SECONDS);
            }

            final Constraints constraints = builder.build();

            final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RegisterTokenService.class)
                    .addTag(TAG)
                    .setConstraints(constraints)
                    .build();

            // Unique work under TAG with REPLACE means a repeated call cancels any pending job and
            // leaves only the newest one queued.
            WorkManager.getInstance(context).enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, request);

            PusherTree.d("scheduled sending token task");
        } catch (Exception e) {
            PusherTree.e(e, "error in scheduling");
        }
    }

    public static void cancelTask(final Context context) {
        PusherTree.d("cancel sending token task");
        WorkManager.getInstance(context).cancelAllWorkByTag(TAG);
    }

    @Override
    public Result doWork() {
        PusherTree.d("start sending token task");

        if (!Pusher.checkPlayServicesWithoutUI(getApplicationContext())) {
            PusherTree.w("play services are unavailable");
            return Result.failure();
        }

        final String token;

        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            PusherTree.e(e, "error in fetch token");
            return Result.failure();
        }

        PusherTree.d("token = %s", token);

        // If token is not available yet, retry later
        if (TextUtils.isEmpty(token)) {
            PusherTree.w("token is empty");
            return Result.retry();
        }

        final PusherApiClient client = Pusher.getDefaultClient().getApiClient();

        try {
            client.createDeviceToken(token, null);
        } catch (PusherException e) {
            PusherTree.e(e, "error in post token");
            // The status code decides between failure, which ends this job, and retry, which lets
            // WorkManager run it again later.
            if (e.getStatusCode().isCannotRetryTrackingCode()) {
                PusherTree.w("error is cannot retryable. marked as failure.");
                return Result.failure();
            } else {
                PusherTree.d("reschedule sending token task");
                return Result.retry();
            }
        }

        // Saved only after createDeviceToken returned without throwing, so a stored ID means the
        // server accepted this token.
        Pusher.getDefaultClient().storeRegistrationId(token);

        return Result.success();
    }
}
