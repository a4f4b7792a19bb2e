package io.wellanor.modulo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.wellanor.stubserver.StubServer;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host, its touch screen: main starts the server stand-in and runs the app under Robolectric from its launcher,
 * driven by lines on standard input (README, "Start"). Between lines the main looper runs, its clock kept with real time,
 * while the app's background threads and the server work. Not a test: Surefire runs only *Test classes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestBase {
    private static final long TICK = 50, QUIET = 1000, SETTLE = 10_000;
    private final Deque<Shown> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Toast toast;
    private long clock = System.currentTimeMillis();

    /** A started activity and the request code it was started for (-1: none). */
    private record Shown(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {}

    /** Arguments: the server's port (0, the default, picks a free one) and its seed file. */
    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, new FileReader(args.length > 1 ? args[1] : "stubs/seed.json"));
        System.setProperty("wellanor.server", server.url());
        System.setProperty("wellanor.versionUrl", server.url());
        System.setProperty("wellanor.appId", server.appId());
        System.setProperty("wellanor.appKey", server.appKey());
        System.setProperty("wellanor.appSecret", server.appSecret());
        System.out.println("Server stand-in on " + server.url());
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        server.close();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** main runs the server, outside the sandbox: the base class's server is not started. */
    @BeforeClass
    public static void startServer() {}

    @AfterClass
    public static void stopServer() {}

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        input.setDaemon(true);
        input.start();
        start(new IntentForResult(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()), -1));
        settle();
        System.out.println("tap <view id or text> | type <view id> <text> | back | menu <item id> | screen | quit");
        for (String line; !"quit".equals(line = next(lines).trim()); ) {
            try {
                command(line);
            } catch (NoSuchElementException e) {
                System.out.println(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            settle();
            if (stack.isEmpty()) break;   // the app closed its last activity
        }
    }

    private void command(String line) throws Exception {
        String[] word = line.split(" ", 3);
        Activity top = stack.peek().controller().get();
        Dialog dialog = dialog();
        switch (word[0]) {
            case "tap": tap(find(line.substring(3).trim())); break;
            case "type": ((TextView) find(word[1])).setText(word.length > 2 ? word[2] : ""); break;
            case "back": if (dialog != null) dialog.onBackPressed(); else top.onBackPressed(); break;
            case "menu": shadowOf(top).clickMenuItem(id(word[1])); break;
            case "screen": screen(top, dialog); break;
            case "": break;
            default: System.out.println("? " + line);
        }
    }

    /** A finger down and up at the view's centre, through its window's views. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + TICK, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The shown view, in the dialog on top or else in the activity, whose id or text is {@code key}. */
    private View find(String key) {
        Dialog dialog = dialog();
        View found = dialog == null ? null : find(dialog.getWindow().getDecorView(), key);
        if (found == null) found = find(stack.peek().controller().get().getWindow().getDecorView(), key);
        if (found == null) throw new NoSuchElementException("no view shown with id or text " + key);
        return found;
    }

    private static View find(View view, String key) {
        if (!visible(view)) return null;
        if (key.equals(name(view.getId())) || view instanceof TextView && key.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), key);
            if (found != null) return found;
        }
        return null;
    }

    /** Shown and on the screen, not clipped away (e.g. a pager's other pages). */
    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static String name(int id) {
        try {
            return id == View.NO_ID ? null : app().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static int id(String name) {
        int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
        return id != 0 ? id : app().getResources().getIdentifier(name, "id", "android");
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Prints the shown views with their ids and texts, and draws the screen into target/screen.png. */
    private static void screen(Activity top, Dialog dialog) throws Exception {
        View root = top.getWindow().getDecorView();
        System.out.println("[" + top.getClass().getSimpleName() + "]");
        print(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("[dialog]");
            print(window, "  ");
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(target/screen.png)");
    }

    private static void print(View view, String indent) {
        if (!visible(view)) return;
        String id = name(view.getId());
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        if (view instanceof EditText && text.length() == 0 && ((EditText) view).getHint() != null) text = "(" + ((EditText) view).getHint() + ")";
        boolean shown = id != null || text.length() > 0;
        if (shown) System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " " + id : "") + (text.length() > 0 ? " \"" + text + "\"" : ""));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), shown ? indent + "  " : indent);
    }

    /** The next input line; the app runs while none has come. */
    private String next(BlockingQueue<String> lines) throws Exception {
        String line;
        while ((line = lines.poll()) == null) run(TICK);
        return line;
    }

    /** Lets the app run until its threads (the main one, its background work) and the server's have been quiet a while. */
    private void settle() throws Exception {
        for (long end = System.currentTimeMillis() + SETTLE, quiet = 0; quiet < QUIET && System.currentTimeMillis() < end; ) {
            long cpu = cpu(), start = System.currentTimeMillis();
            run(TICK);
            long took = System.currentTimeMillis() - start;
            quiet = (cpu() - cpu) / 1_000_000 < took / 5 ? quiet + took : 0;   // under a fifth of a CPU
        }
    }

    /** CPU time, in ns, the JVM's threads have used. */
    private static long cpu() {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        return Arrays.stream(threads.getAllThreadIds()).map(id -> Math.max(0, threads.getThreadCpuTime(id))).sum();
    }

    /** Lets the app run for about that long, and does what Android does for the activities and services it starts. */
    private void run(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(TICK)) {
            try {
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
                clock = now;
                runServices();
                List<IntentForResult> started = new ArrayList<>();
                for (IntentForResult next; (next = shadowOf(app()).getNextStartedActivityForResult()) != null; ) started.add(0, next);
                for (IntentForResult next : started) start(next);
                finished();
                if (ShadowToast.getLatestToast() != toast) System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
                toast = ShadowToast.getLatestToast();
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    /** Creates the started activity on top of the stack (emptied first for FLAG_ACTIVITY_CLEAR_TASK) and shows it. */
    @SuppressWarnings("unchecked")
    private void start(IntentForResult next) throws Exception {
        ComponentName component = next.intent.getComponent();
        if (component == null || !component.getPackageName().equals(app().getPackageName())) {
            System.out.println("(no activity here for " + next.intent + ")");
            return;
        }
        boolean clear = (next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (boolean top = true; clear && !stack.isEmpty(); top = false) close(stack.peek(), top);
        if (!stack.isEmpty()) stack.peek().controller().pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(component.getClassName()), next.intent).create();
        runServices();
        controller.start().postCreate(null).resume().visible();
        if (!stack.isEmpty()) stack.peek().controller().stop();
        stack.push(new Shown(controller, next.intent, next.requestCode));
        System.out.println("(started " + component.getShortClassName() + ")");
    }

    /** Closes the activities that finished; when the top one did, the one below it gets its result and resumes. */
    private void finished() {
        for (Shown shown : new ArrayList<>(stack)) {
            if (!shown.controller().get().isFinishing()) continue;
            boolean top = shown == stack.peek();
            close(shown, top);
            if (!top || stack.isEmpty()) continue;
            ActivityController<? extends Activity> below = stack.peek().controller().restart();
            Activity finished = shown.controller().get();
            if (shown.requestCode() >= 0) shadowOf(below.get()).receiveResult(shown.intent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            below.resume();
        }
    }

    private void close(Shown shown, boolean top) {
        stack.remove(shown);
        (top ? shown.controller().pause().stop() : shown.controller()).destroy();
        System.out.println("(closed " + shown.controller().get().getClass().getSimpleName() + ")");
    }

    /** Runs the services the app started, as Android does: created once, told of every start, destroyed once they stop
     *  themselves; ActivityManager lists those running (SessionUtility asks it for WellaNorService in the foreground). */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            String type = intent.getComponent().getClassName();
            if (!services.containsKey(type)) services.put(type, Robolectric.buildService((Class<? extends Service>) Class.forName(type), intent).create());
            services.get(type).withIntent(intent).startCommand(0, 1);
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ServiceController<? extends Service> service : services.values()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), service.get().getClass());
            info.foreground = shadowOf(service.get()).getLastForegroundNotification() != null && !shadowOf(service.get()).isForegroundStopped();
            running.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }
}
