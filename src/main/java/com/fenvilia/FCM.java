/*
 * Receives Firebase Cloud Messaging events. A new registration token is stored as fcmToken in the
 * user info of the activity that UserInfo.getActivity returns. The token may come from the library
 * through onNewToken or be fetched on demand by GetTokenNow, which sends a successful fetch
 * through onNewToken so both paths store it the same way. A message with a non-empty data map
 * enqueues a one-time MyWorker job.
 */
package com.fenvilia;

import android.support.annotation.NonNull;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenvilia.darkeden.DarkEdenActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's Firebase messaging service. The FCM token goes to the current user's info, and a
 * message that carries data schedules MyWorker.
 */
public class FCM extends FirebaseMessagingService {

    public void GetTokenNow() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            onNewToken(task.getResult());
                        } else {
                            Dlog.w("k.c.h9", "getToken failed " + task.getException());
                        }
                    }
                });
    }

    @Override
    public void onNewToken(String token) {
        Dlog.d("k.c.h9", "onNewToken " + token);
        DarkEdenActivity activity = UserInfo.getActivity();
        // With no activity the token is logged but not kept anywhere.
        if (activity != null) {
            activity.m_userInrfo.fcmToken = token;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with only a notification part and no data entries schedules nothing.
        if (remoteMessage.getData().size() > 0) {
            Dlog.d("k.c.h9", "Message data payload: " + remoteMessage.getData());
            WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(MyWorker.class).build());
        }
    }
}
