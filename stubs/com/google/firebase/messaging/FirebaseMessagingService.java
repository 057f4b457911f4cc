// Stand-in for firebase-messaging (com.google.firebase.messaging): a Service base for receiving push
// messages. There is no push host in this build; whoever delivers messages (a test, or a host) either
// calls onMessageReceived / onNewToken directly, or starts the service with an Intent whose extras are the
// message (as RemoteMessage(Bundle) reads them) or, with action NEW_TOKEN_ACTION, the extra "token".
// Messages from intents are handled one at a time on a background thread, as the real service does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FirebaseMessagingService extends Service {

    public static final String NEW_TOKEN_ACTION = "com.google.firebase.messaging.NEW_TOKEN";

    private ExecutorService executor;

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> {
            try {
                if (NEW_TOKEN_ACTION.equals(intent.getAction())) {
                    onNewToken(intent.getStringExtra("token"));
                } else {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroy();
    }
}
