package com.miletro.poetry;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miletro.poetry.activity.IndexActivity;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.backend.PoetryServer;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The host's part, shared by the tests and the start example: the backend stand-in started
 * in-process, the device (an ANDROID_ID, granted permissions, media that plays), and the system,
 * which starts, resumes and destroys the activities the app asks for and hands results back. It
 * answers no screen of the app itself.
 */
public class Host extends ExternalResource {
    /** Seed accounts of the backend stand-in. */
    public static final String TEACHER = "11010119800315021X";
    public static final String TEACHER_PASSWORD = "teacher123";
    public static final String STUDENT = "110101201101031016";
    public static final String STUDENT_PASSWORD = "student123";

    public PoetryServer server;
    private Application app;
    /** The task's activities, bottom first. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For an activity started for a result: its caller and request code. */
    private final Map<Activity, Object[]> callers = new IdentityHashMap<>();
    private final Set<Object> answeredPermissions = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /** Intents for other apps (gallery, camera), waiting for the test to answer. */
    private final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();
    private Bitmap screen;
    /** The app's tasks handed to its executor and not yet through (their results are posted by then). */
    private final AtomicInteger running = new AtomicInteger();

    @Override
    protected void before() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = PoetryServer.start();
        System.setProperty(NetUtils.SERVER_PROPERTY, server.getUrl());
        // The app's pool as MethodUtil makes it, counting its tasks: a pool's own active count
        // misses a task that was handed to a thread which has not begun it.
        try {
            Field pool = MethodUtil.class.getDeclaredField("executor");
            pool.setAccessible(true);
            pool.set(null, new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
                @Override
                public void execute(Runnable task) {
                    running.incrementAndGet();
                    super.execute(task);
                }

                @Override
                protected void afterExecute(Runnable task, Throwable thrown) {
                    running.decrementAndGet();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The Qiniu SDK's plain-http upload reaches the same server as its upload host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7d1f0c2b9a4e6358");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // View animations run as the display draws frames (see frame()), ending as on a device.
        ShadowView.setUseRealViewAnimations(true);
        // Every reading the app plays is ten minutes of sound that loads at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            }
        });
    }

    /** The text of the view with this id on the screen on top. */
    public String text(int id) {
        return text(top().getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The app's own Api, through NetUtils as the screens call it, to ask the backend directly. */
    public static Api api() {
        return new Retrofit.Builder().baseUrl("http://api.example/").client(NetUtils.verifyHttpsClient())
                .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
    }

    /** The backend stand-in's seed data, to compare what the screens show with. */
    public static JsonObject seed() {
        try (InputStreamReader in = new InputStreamReader(Host.class.getResourceAsStream("/poetry-server.json"), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The seed record of a list (poems, questions, themes, …) whose field has this value. */
    public static JsonObject seed(String list, String field, String value) {
        for (JsonElement item : seed().getAsJsonArray(list)) {
            if (value.equals(item.getAsJsonObject().get(field).getAsString())) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + list + " with " + field + " " + value);
    }

    /** Taps the launcher icon, then lets the app settle. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        settle();
        return top();
    }

    /** Logs in through the app's own screens, from the launcher to the home screen. */
    public IndexActivity logIn(String idNumber, String password) {
        launch();
        tap(R.id.btn_login);
        type(R.id.edit_cid, idNumber);
        type(R.id.edit_pwd, password);
        tap(R.id.btn_confirm);
        tap(R.id.btn_confirm);
        return top(IndexActivity.class);
    }

    /** On the home screen's 主题 section, picks the theme's numbered tab and taps its page's button. */
    public void openTheme(int position) {
        ((TabLayout) top().findViewById(R.id.tab_main)).getTabAt(position).select();
        settle();
        ViewPager pager = top().findViewById(R.id.viewpager_main);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        tap(page.getView().findViewById(R.id.frame_btn));
    }

    /** The user closes the app's task; the process and its data stay. */
    public void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        callers.clear();
    }

    /** The device turns: the activity on top is made anew from its saved state. */
    public void recreate() {
        stack.get(stack.size() - 1).recreate();
        settle();
    }

    /** Runs the step while the backend refuses the app's token, so its requests fail. */
    public void failing(Runnable step) {
        // getToken gives the Authorization header's value: "token " and the token.
        String token = MyApplication.getPreferenceUtil().getToken().substring("token ".length());
        MyApplication.getPreferenceUtil().setToken("refused");
        step.run();
        MyApplication.getPreferenceUtil().setToken(token);
    }

    /** The timer threads alive in this process. */
    public static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** The backend restarts from its seed: every token it issued is gone. */
    public void restartServer() throws IOException {
        server.stop();
        server = PoetryServer.start();
        System.setProperty(NetUtils.SERVER_PROPERTY, server.getUrl());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    public void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("on top: " + (top == null ? "nothing" : top.getClass().getSimpleName())
                    + ", expected " + type.getSimpleName());
        }
        return (T) top;
    }

    /** The activities alive, bottom first. */
    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            list.add(c.get());
        }
        return list;
    }

    /** Taps the view with this id on the screen on top and lets the app settle. */
    public void tap(int id) {
        View view = top().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id));
        }
        tap(view);
    }

    public void tap(View view) {
        if (!view.isClickable() || !view.isEnabled() || !view.isShown()) {
            throw new AssertionError("can't tap " + view);
        }
        view.performClick();
        settle();
    }

    /** Taps the item with this title in the popup menu now shown. */
    public void choose(String title) {
        pick(title);
        settle();
    }

    /** Taps the item with this title in the popup menu now shown, and gives the app no time. */
    public void pick(String title) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no menu is shown");
        }
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the list in this refresh layout to its top, pulls it down with a finger and lets go. */
    public void pull(int id) {
        View layout = top().findViewById(id);
        find(layout, RecyclerView.class).scrollToPosition(0);
        settle();
        float x = layout.getWidth() / 2f;
        float distance = 300 * layout.getResources().getDisplayMetrics().density;
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + distance * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 250, MotionEvent.ACTION_UP, x, 10 + distance, 0));
        settle();
    }

    /** Scrolls the list to its last row. */
    public void scrollToEnd(int id) {
        RecyclerView list = top().findViewById(id);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }

    /** Scrolls the list to its footer and taps it. */
    public void tapFooter(int id) {
        scrollToEnd(id);
        RecyclerView list = top().findViewById(id);
        tap(list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1));
    }

    /** The next intent the app sent to another app (gallery, camera), or null. */
    public Intent outsideIntent() {
        return outside.isEmpty() ? null : outside.get(0).intent;
    }

    /** The other app answers the oldest outside intent, as the system hands it back. */
    public void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = outside.remove(0);
        shadowOf(top()).receiveResult(request.intent, resultCode, data);
    }

    /** Runs the main looper and the app's background work until nothing more happens. */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 2000; i++) {
            looper.idle();
            boolean changed = follow();
            // A task may have posted its result after idle() ran.
            if (busy() || !looper.isIdle()) {
                quiet = 0;
                sleep();
            } else if (changed) {
                quiet = 0;
            } else if (quiet++ == 3) {
                return;
            } else {
                // Lets delayed posts (e.g. a load started 400 ms after onCreate) come due, and
                // draws a frame as the display would, which moves animations such as the drawer's.
                looper.idleFor(Duration.ofMillis(500));
                frame();
            }
        }
    }

    /** Waits for the app's background tasks without running what they post to the main thread. */
    public void awaitBackground() {
        while (busy()) {
            sleep();
        }
    }

    private void frame() {
        View decor = top() == null ? null : top().getWindow().getDecorView();
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight()) {
                screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            try {
                Field attachInfo = View.class.getDeclaredField("mAttachInfo");
                attachInfo.setAccessible(true);
                Object info = attachInfo.get(decor);
                Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(info, SystemClock.uptimeMillis());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            decor.draw(new Canvas(screen));
        }
    }

    /** Settles until the condition holds, for work on threads the host cannot see (uploads, media). */
    public void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep();
            settle();
        }
        settle();
    }

    /** The texts shown on the screen on top, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The device's microphone (named in robolectric.properties). As on a device, the recorder
     * opens its output file on prepare and can't be prepared where it can't write; on stop it
     * leaves its take there, unless it is stopped within a second, before any sound arrived.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long started;

        @Implementation
        @Override
        protected void prepare() {
            try {
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                throw new IllegalStateException("prepare failed", e);
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            if (SystemClock.uptimeMillis() - started < 1000) {
                throw new RuntimeException("stop failed: no audio recorded");
            }
            try (FileOutputStream out = new FileOutputStream(new File(getOutputPath()))) {
                out.write("#!AMR\n".getBytes("US-ASCII"));
                out.write(new byte[320]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    protected void after() {
        closeAll();
        server.stop();
    }

    private boolean busy() {
        return running.get() > 0;
    }

    /** Does what the system does after the app's last step; true if anything changed. */
    private boolean follow() {
        boolean changed = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
            if (request != null && !answeredPermissions.contains(request)) {
                answeredPermissions.add(request);
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
                }
                c.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                changed = true;
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
            if (intent.getComponent() == null) {
                outside.add(forResult);
            } else {
                start(intent, forResult.requestCode >= 0 ? new Object[] {top(), forResult.requestCode} : null);
            }
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                finish(c, i == stack.size() - 1);
                changed = true;
            }
        }
        return changed;
    }

    private void start(Intent intent, Object[] caller) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
            stack.add(c);
            if (caller != null) {
                callers.put(c.get(), caller);
            }
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (below != null) {
            below.stop();
        }
    }

    private void finish(ActivityController<? extends Activity> c, boolean onTop) {
        Activity activity = c.get();
        stack.remove(c);
        Object[] caller = callers.remove(activity);
        if (onTop) {
            c.pause();
        }
        if (caller != null) {
            shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1],
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (onTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        }
        c.stop().destroy();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
