package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.activities.LauncherScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.SplashScreen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app as Android would (the manifest's application class and launcher activity) against the
 * backend stand-in, which starts once per test JVM on a free localhost port; each test starts from its seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final Backend backend;
    /** The app's background work that has not ended yet. */
    private static final java.util.concurrent.atomic.AtomicInteger scheduled = new java.util.concurrent.atomic.AtomicInteger();

    static {
        try {
            backend = Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("api.base.url", backend.url());
        // counts the app's background work (its calls run on Rx's io scheduler) until each piece has ended
        rx.plugins.RxJavaHooks.setOnScheduleAction(action -> {
            scheduled.incrementAndGet();
            return () -> {
                try {
                    action.call();
                } finally {
                    scheduled.decrementAndGet();
                }
            };
        });
    }

    /** Each test is a fresh start: the backend from its seed, and no receivers left by earlier tests' activities. */
    @Before
    public void freshStart() throws Exception {
        backend.reset();
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the calls still running end before the next test, so that no late answer reaches it. */
    @After
    public void settle() throws Exception {
        java.lang.reflect.Field field = com.garnolio.main.api.RetrofitClient.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) field.get(null);
        client.dispatcher().cancelAll();
        long end = System.currentTimeMillis() + 5000;
        while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        Thread.sleep(50);
    }

    protected static final String OWNER = "owner@example.com", OWNER_PASSWORD = "owner-pass-1";
    protected static final String OWNER_ID = "5f1a00000000000000010001";

    protected static LauncherScreen typeLogin(String email, String password) {
        LauncherScreen launcher = (LauncherScreen) start();
        ((EditText) launcher.findViewById(R.id.email)).setText(email);
        ((EditText) launcher.findViewById(R.id.password)).setText(password);
        launcher.findViewById(R.id.login).performClick();
        return launcher;
    }

    /** Logs the seeded owner in from a fresh start and returns the main screen. */
    protected static MainActivity loginAsOwner() {
        LauncherScreen launcher = typeLogin(OWNER, OWNER_PASSWORD);
        waitUntil("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    /** The fragment that a screen shows in R.id.content. */
    protected static Fragment content(Activity activity) {
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Runs the main looper until the condition holds: the app's network answers arrive from other threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the app's running calls have answered, then runs the main looper until those answers and
     * whatever they start have ended: answers that arrive together are handled together, as on a busy device.
     */
    protected static void waitForCalls() {
        long end = System.currentTimeMillis() + 15000;
        while (scheduled.get() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        waitUntil("the app's calls", () -> scheduled.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Starts the launcher activity and runs the main looper past the splash's delay. */
    protected static Activity start() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next();
    }

    /** Creates and resumes the activity that the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (T) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of a list once laid out on a tall screen. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** The rows of a list, each made and bound by its adapter as the list would, without a layout. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    /** Runs the step and returns what reached the main thread's uncaught-exception handler, which ends the app on a device. */
    protected static List<Throwable> crashesDuring(Runnable step) {
        List<Throwable> crashes = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            step.run();
        } finally {
            thread.setUncaughtExceptionHandler(handler);
        }
        return crashes;
    }

    protected static List<View> boundRows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(holder.itemView);
        }
        return out;
    }

    /** The drawer's row for an item (counted under the drawer's header), as the drawer makes it. */
    protected static View drawerRow(MainActivity main, int item) {
        ListView drawer = main.findViewById(R.id.drawerList);
        return drawer.getAdapter().getView(item + drawer.getHeaderViewsCount(), null, drawer);
    }

    /** Taps a drawer item, which must show, and answers the screen that it opens. */
    protected static <T extends Activity> T openDrawerItem(MainActivity main, int item) {
        ListView drawer = main.findViewById(R.id.drawerList);
        int position = item + drawer.getHeaderViewsCount();
        View row = drawer.getAdapter().getView(position, null, drawer);
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_layout).getVisibility());
        drawer.performItemClick(row, position, position);
        return next();
    }

    /** The intent of the screen that the app started last, left for next() to start. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    protected static PopupWindow latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup;
    }

    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        waitUntil("the dialog's answer", () -> true);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A picture file in the app's cache, as the system picker hands one back. */
    protected static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** In the open picture dialog, the gallery (item 0), which hands back these pictures. */
    protected static void pickPictures(Activity screen, String... names) throws IOException {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pickerIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("images", Uri.fromFile(picture(names[0])));
        for (int i = 1; i < names.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(picture(names[i]))));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(screen).receiveResult(pickerIntent, Activity.RESULT_OK, result);
    }

    /**
     * Record, then stop, on a form with a voice note; the screen's recorder is in the named field. Robolectric's
     * recorder writes no file, so the test writes what the microphone recorded where it was told to, and answers
     * that path.
     */
    protected static String recordVoiceNote(Activity screen, String recorderField, int bytes) throws Exception {
        screen.findViewById(R.id.record).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stop).getVisibility());
        screen.findViewById(R.id.stop).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        java.lang.reflect.Field field = screen.getClass().getDeclaredField(recorderField);
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(screen);
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        String path = shadowOf(recorder).getOutputPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[bytes]);
        }
        return path;
    }

    /** Runs the steps with the device in UTC, as on the CI machines, and puts the device's zone back. */
    protected static void inUtc(Runnable steps) {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            steps.run();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A time as the stand-in stores it. */
    protected static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    protected static JsonObject post(String id) {
        return backend.find("posts", "_id", id);
    }

    /** The user's link to a unit, as the stand-in keeps it. */
    protected static JsonObject unitLink(JsonObject user, String unitId) {
        for (JsonElement e : user.getAsJsonArray("units"))
            if (unitId.equals(Backend.str(e.getAsJsonObject(), "unit_id"))) return e.getAsJsonObject();
        return null;
    }

    /** The first view under v, in layout order, that shows exactly this text. */
    protected static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /** The texts that an activity shows, in layout order. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
            CharSequence hint = ((TextView) v).getHint();
            if ((t == null || t.length() == 0) && hint != null) out.add("[" + hint + "]");
        }
        if (v instanceof com.google.android.material.textfield.TextInputLayout) {
            CharSequence hint = ((com.google.android.material.textfield.TextInputLayout) v).getHint();
            if (hint != null) out.add("[" + hint + "]");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
