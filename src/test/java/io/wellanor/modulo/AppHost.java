package io.wellanor.modulo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.SparseIntArray;
import android.text.Layout;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.wellanor.modulo.managers.PlayerManager;
import io.wellanor.modulo.managers.dispatchers.BluetoothSCOButtonDispatcher;
import io.wellanor.modulo.model.bluetooth.device.PrymeBluBth500;
import io.wellanor.modulo.service.FirebaseNotificationService;
import io.wellanor.stubserver.StubServer;
import io.wellanor.wellanorSdk.WellaNorMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host, its touch screen and device: main starts the server stand-in (or uses one already running) and runs the
 * app under Robolectric from its launcher, driven by lines on standard input (README, "Start"). Between lines the main
 * looper runs, its clock kept with real time, and the shown windows are drawn, while the app's background threads and the
 * server work. Not a test: Surefire runs only *Test classes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppHost.Geocoding.class, AppHost.Results.class, AppHost.Audio.class, AppHost.Sounds.class})
public class AppHost extends AppTestBase {
    private static final long TICK = 50, QUIET = 1000, SETTLE = 10_000;
    private final Deque<Shown> stack = new ArrayDeque<>();
    private final Map<Integer, Notification> posted = new HashMap<>();
    private final Map<Integer, String> postedText = new HashMap<>();
    private Toast toast;
    private long clock = System.currentTimeMillis();
    /** The app is in the background, the home screen shown. */
    private boolean away;
    /** What another app (a system dialog, the camera, a picker) was asked for a result, and the activity that asked. */
    private IntentForResult asked;
    private Activity asker;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic buttons;
    /** What the speaker was last seen playing: the player's state and message, and the speech engine and what it said. */
    private int playerState = PlayerManager.STATE_READY;
    private WellaNorMessage played;
    private TextToSpeech speech;
    private int said;
    private Contacts contacts;
    /** The download manager's requests fetched so far. */
    private long fetched;

    /** A started activity and the request code it was started for (-1: none). */
    private record Shown(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {}

    /** Arguments: the server's port (0, the default, picks a free one) and its seed file; or the URL of a server stand-in
     *  already running (a second phone) and the seed file it runs on. */
    public static void main(String[] args) throws Exception {
        boolean running = args.length > 0 && args[0].startsWith("http");
        FileReader seed = new FileReader(args.length > 1 ? args[1] : "stubs/seed.json");
        StubServer server = running ? null : StubServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, seed);
        JsonObject keys = running ? JsonParser.parseReader(seed).getAsJsonObject().getAsJsonObject("app") : null;
        String url = running ? args[0] : server.url();
        System.setProperty("wellanor.server", url);
        System.setProperty("wellanor.versionUrl", url);
        System.setProperty("wellanor.appId", running ? keys.get("id").getAsString() : server.appId());
        System.setProperty("wellanor.appKey", running ? keys.get("key").getAsString() : server.appKey());
        System.setProperty("wellanor.appSecret", running ? keys.get("secret").getAsString() : server.appSecret());
        System.out.println("Server stand-in on " + url);
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        if (server != null) server.close();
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
        install();
        contacts = contacts();
        start(launcher());
        settle();
        System.out.println("tap|hold|pull|scroll|type <view> ... | back | menu <item id> | screen | allow | deny | pick <file> | home | open | restart"
                + " | contact <name> <phone or email> | notification <id> [action] | swipe <id> | key <name> | headset | focus | call | push | token | location | ble | press | release | quit");
        for (String line; !"quit".equals(line = next(lines).trim()); ) {
            try {
                command(line);
            } catch (NoSuchElementException e) {
                System.out.println(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            settle();
        }
    }

    private void command(String line) throws Exception {
        String[] word = line.split(" ", 3);
        String last = line.substring(line.lastIndexOf(' ') + 1), view = line.substring(word[0].length(), Math.max(word[0].length(), line.lastIndexOf(' '))).trim();
        Activity top = stack.isEmpty() ? null : stack.peek().controller().get();
        Dialog dialog = dialog();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        switch (word[0]) {
            case "tap": tap(line.substring(3).trim()); break;
            case "hold": View held = find(view); press(held, held.getWidth() / 2f, held.getHeight() / 2f, (long) (Double.parseDouble(last) * 1000)); break;
            case "pull": drag(find(line.substring(4).trim()), true); break;
            case "scroll": drag(find(view), last.equals("up")); break;
            case "type": ((TextView) find(word[1])).setText(word.length > 2 ? word[2] : ""); break;
            case "back": if (asked != null) answer(false); else if (away || top == null) System.out.println("(nothing is shown: the home screen)"); else if (dialog != null) dialog.onBackPressed(); else top.onBackPressed(); break;
            case "menu": shadowOf(top).clickMenuItem(id(word[1])); break;
            case "screen": screen(top); break;
            case "allow": case "deny": answer(word[0].equals("allow")); break;
            case "pick": pick(new File(line.substring(4).trim())); break;
            case "home": if (!away && top != null) stack.peek().controller().pause().stop(); away = true; break;
            case "open":
                if (stack.isEmpty()) start(launcher());
                else if (away) stack.peek().controller().restart().resume();
                away = false;
                break;
            case "restart": restart(); break;
            case "contact": String[] contact = line.substring(8).split(" (?=[+0-9(][-0-9 ()]*$|\\S+@\\S+$)", 2); contacts.rows.add(new String[] {String.valueOf(contacts.rows.size() + 1), contact[0], contact[1].contains("@") ? "email" : "phone", contact[1]}); break;
            case "notification": notification(Integer.parseInt(word[1]), word.length > 2 ? word[2] : null); break;
            case "swipe": swipe(Integer.parseInt(word[1])); break;
            case "key": if (word[1].equals("channel")) app().sendBroadcast(vendor("CHAN", word[2].equals("up") ? 1 : 0)); else key(line.substring(4).trim().split(" ")); break;
            case "headset": headset(audio, word[1].equals("wired"), word[2].equals("on")); break;
            case "focus": focus(audio, word[1].equals("gain")); break;
            case "call": call(audio, word[1].equals("start")); break;
            case "push": case "token": firebase(word); break;
            case "location": location(Double.parseDouble(word[1]), Double.parseDouble(word[2].split(" ", 2)[0]), word[2].contains(" ") ? word[2].split(" ", 2)[1] : null); break;
            case "ble": ble(line.substring(3).trim()); break;
            case "press": case "release":
                if (gatt == null) throw new NoSuchElementException("no BLE button connected");
                buttons.setValue(new byte[] {(byte) (word[0].equals("press") ? 1 : 0)});
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, buttons, buttons.getValue());
                break;
            case "": break;
            default: System.out.println("? " + line);
        }
    }

    /** Taps the view at its centre, or at that percent across its content ({@code <view> at <percent>}: a slider's
     *  track); or, where no view is the words, a shown text that has them, there (a link in it), as a finger does. */
    private void tap(String key) throws Exception {
        String[] across = key.split(" at (?=[0-9.]+%?$)");
        try {
            View view = find(across[0]);
            float share = across.length > 1 ? Float.parseFloat(across[1].replace("%", "")) / 100 : -1;
            press(view, share < 0 ? view.getWidth() / 2f : view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) * share, view.getHeight() / 2f, 0);
        } catch (NoSuchElementException e) {
            TextView text = null;
            for (View window : windows()) if (text == null) text = (TextView) find(window, key, true);
            if (text == null) throw e;
            Layout layout = text.getLayout();
            int start = text.getText().toString().indexOf(key), line = layout.getLineForOffset(start);
            float x = layout.getPrimaryHorizontal(start) + text.getPaint().measureText(key, 0, Math.min(key.length(), layout.getLineVisibleEnd(line) - start)) / 2;
            press(text, text.getTotalPaddingLeft() + x - text.getScrollX(), text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f - text.getScrollY(), 0);
        }
    }

    /** A finger down at that point of the view and up after that long (a tap: at once), through its window's views. */
    private void press(View view, float x, float y, long millis) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        run(millis);
        root.dispatchTouchEvent(MotionEvent.obtain(down, Math.max(SystemClock.uptimeMillis(), down + TICK), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger drawn down the view (or up), over three fifths of its height in a fifth of a second, and lifted. */
    private static void drag(View view, boolean down) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, from = at[1] + view.getHeight() * (down ? 1 : 4) / 5f, by = view.getHeight() * (down ? 3 : -3) / 5f / 10;
        View root = view.getRootView();
        long start = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) root.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, from + i * by, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 200, MotionEvent.ACTION_UP, x, from + 10 * by, 0));
    }

    /** The shown view whose id, text or content description is {@code key}, in the topmost window that has one; or
     *  {@code <key> in <row>}: the one inside the list row that shows {@code row}. */
    private View find(String key) {
        for (View window : windows()) {
            View found = find(window, key, false);
            if (found != null) return found;
        }
        int in = key.lastIndexOf(" in ");
        if (in > 0) {
            View row = find(key.substring(in + 4));
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView || row.getParent() instanceof AdapterView)) row = (View) row.getParent();
            View found = find(row, key.substring(0, in), false);
            if (found != null) return found;
        }
        throw new NoSuchElementException("no view shown with id, text or description " + key);
    }

    /** The shown view that is {@code key} (or, {@code within}, the text that has it) in the view. */
    private static View find(View view, String key, boolean within) {
        if (!visible(view)) return null;
        if (within ? view instanceof TextView && ((TextView) view).getText().toString().contains(key)
                : key.equals(name(view.getId())) || view instanceof TextView && key.contentEquals(((TextView) view).getText()) || key.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), key, within);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown windows, the top one first: a popup (a menu), a dialog, the top activity's; none on the home screen. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        if (away || stack.isEmpty()) return windows;
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) windows.add(popup.getContentView().getRootView());
        if (dialog() != null) windows.add(dialog().getWindow().getDecorView());
        windows.add(stack.peek().controller().get().getWindow().getDecorView());
        return windows;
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

    /** Prints the shown windows' views with their ids and texts, and draws the screen into target/screen.png. */
    private void screen(Activity top) throws Exception {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            System.out.println("[home screen]");
            return;
        }
        View root = windows.remove(windows.size() - 1);
        System.out.println("[" + top.getClass().getSimpleName() + "]");
        print(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            boolean dialog = dialog() != null && window == dialog().getWindow().getDecorView();
            System.out.println(dialog ? "[dialog]" : "[popup]");
            print(window, "  ");
            if (dialog) canvas.drawColor(0x99000000);
            WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
            canvas.save();
            if (dialog) canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            else canvas.translate(at.x, at.y);
            window.draw(canvas);
            canvas.restore();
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
        if (shown) System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " " + id : "") + (text.length() > 0 ? " \"" + text + "\"" : "")
                + (view instanceof Checkable && ((Checkable) view).isChecked() ? " (checked)" : ""));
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
                startServices();
                downloads();
                List<IntentForResult> started = new ArrayList<>();
                for (IntentForResult next; (next = shadowOf(app()).getNextStartedActivityForResult()) != null; ) started.add(0, next);
                for (IntentForResult next : started) start(next);
                if (shadowOf(app()).peekNextStartedActivityForResult() == null) finished();   // an activity started while one was being shown goes first, its starter finishing after
                if (ShadowToast.getLatestToast() != toast) System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
                toast = ShadowToast.getLatestToast();
                notifications();
                speaker();
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    /** Creates the started activity on top of the stack (emptied first for FLAG_ACTIVITY_CLEAR_TASK) and shows it; an
     *  intent for another app is printed as opened there, and one for a result waits for its answer. */
    @SuppressWarnings("unchecked")
    private void start(IntentForResult next) throws Exception {
        ComponentName component = next.intent.getComponent();
        if (component == null || !component.getPackageName().equals(app().getPackageName())) {
            ResolveInfo other = app().getPackageManager().resolveActivity(next.intent, PackageManager.MATCH_DEFAULT_ONLY);
            String[] permissions = next.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (other == null) System.out.println("(no activity here for " + next.intent + ")");
            else System.out.println("(opened in " + other.activityInfo.packageName + (next.requestCode >= 0 ? ", for a result: " : ": ")
                    + (permissions != null ? String.join(" ", permissions) : next.intent.getAction() + " " + next.intent.getDataString()) + ")");
            if (other != null && next.requestCode >= 0) {
                asked = next;
                asker = stack.peek().controller().get();
            }
            return;
        }
        boolean clear = (next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        if (clear) closeAll();
        if (!stack.isEmpty() && !away) stack.peek().controller().pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(component.getClassName()), next.intent).create();
        startServices();
        controller.start().postCreate(null).resume().visible();
        if (!stack.isEmpty() && !away) stack.peek().controller().stop();
        away = false;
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

    /** The app's process ends (its activities, its services, its and the SDK's singletons; its preferences stay), and
     *  the launcher starts it again. */
    private void restart() throws Exception {
        closeAll();
        resetClient();
        forgetStaticSingletons();
        app().onCreate();
        start(launcher());
    }

    /** The device's download manager fetches what the app enqueued (its URL, with the request's headers) into the
     *  request's destination, and marks it done. */
    private void downloads() {
        DownloadManager manager = app().getSystemService(DownloadManager.class);
        for (DownloadManager.Request request; (request = shadowOf(manager).getRequest(fetched)) != null; fetched++) {
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            File file = shadow.getDestination() != null ? new File(shadow.getDestination().getPath()) : new File("target/downloads", shadow.getUri().getLastPathSegment());
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
                for (Pair<String, String> header : shadow.getRequestHeaders()) connection.setRequestProperty(header.first, header.second);
                int status = connection.getResponseCode();
                file.getParentFile().mkdirs();
                long size = status < 400 ? Files.copy(connection.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING) : 0;
                shadow.setStatus(status < 400 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
                shadow.setTotalSize(size);
                shadow.setBytesSoFar(size);
                System.out.println("(download) " + status + " " + size + " " + file);
            } catch (IOException e) {
                shadow.setStatus(DownloadManager.STATUS_FAILED);
                System.out.println("(download) " + e);
            }
        }
    }

    /** The launcher icon's start of the app. */
    private static IntentForResult launcher() {
        return new IntentForResult(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()), -1);
    }

    /** Closes every activity, the top one first. */
    private void closeAll() {
        for (boolean top = true; !stack.isEmpty(); top = false) close(stack.peek(), top && !away);
    }

    private void close(Shown shown, boolean top) {
        stack.remove(shown);
        (top ? shown.controller().pause().stop() : shown.controller()).destroy();
        System.out.println("(closed " + shown.controller().get().getClass().getSimpleName() + ")");
    }

    /** Answers what another app was asked: a permission request (granted or denied), turning Bluetooth on, a picker (cancelled). */
    private void answer(boolean allow) {
        if (asked == null) throw new NoSuchElementException("nothing is asked");
        String[] permissions = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Intent data = null;
        if (permissions != null) {
            if (allow) shadowOf(app()).grantPermissions(permissions);
            int[] results = new int[permissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        } else if (allow && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(asked.intent.getAction())) {
            shadowOf(app().getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        }
        reply(allow || permissions != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** The camera takes the user's file as its photo, or a picker hands it over (here through the app's own FileProvider). */
    private void pick(File file) throws Exception {
        if (asked == null || asked.intent.hasExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) throw new NoSuchElementException("no file is asked for");
        Uri photo = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (photo != null) {
            try (OutputStream out = app().getContentResolver().openOutputStream(photo)) {
                Files.copy(file.toPath(), out);
            }
            reply(Activity.RESULT_OK, new Intent());
        } else {
            File shared = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), file.getName());
            Files.copy(file.toPath(), shared.toPath(), StandardCopyOption.REPLACE_EXISTING);
            reply(Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(app(), app().getPackageName() + ".fileprovider", shared)));
        }
    }

    private void reply(int result, Intent data) {
        IntentForResult request = asked;
        asked = null;
        shadowOf(asker).receiveResult(request.intent, result, data);
    }

    /** The device's other apps, at the intents they answer: the system's permission and Bluetooth dialogs, a camera,
     *  a file picker (photos too), a maps app, a browser, a mail app and an app store; and its volumes. */
    private static void install() {
        String[][] apps = {{"org.robolectric.permissioncontroller", "android.content.pm.action.REQUEST_PERMISSIONS", null},
                {"org.example.bluetooth", BluetoothAdapter.ACTION_REQUEST_ENABLE, null}, {"org.example.camera", MediaStore.ACTION_IMAGE_CAPTURE, null},
                {"org.example.files", Intent.ACTION_GET_CONTENT, "*/*"},
                {"org.example.maps", Intent.ACTION_VIEW, "geo:"}, {"org.example.maps", Intent.ACTION_VIEW, "http://maps.google.com"},
                {"org.example.browser", Intent.ACTION_VIEW, "http:"}, {"org.example.browser", Intent.ACTION_VIEW, "https:"},
                {"org.example.mail", Intent.ACTION_SENDTO, "mailto:"}, {"org.example.store", Intent.ACTION_VIEW, "market:"}};
        for (int i = 0; i < apps.length; i++) {
            String[] app = apps[i];
            ComponentName component = new ComponentName(app[0], app[0] + ".Main");
            Uri data = app[2] == null || app[2].contains("/*") ? null : Uri.parse(app[2]);
            IntentFilter filter = data == null && app[2] != null ? IntentFilter.create(app[1], app[2]) : new IntentFilter(app[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (app[1].equals(Intent.ACTION_GET_CONTENT)) filter.addCategory(Intent.CATEGORY_OPENABLE);
            if (data != null) filter.addDataScheme(data.getScheme());
            if (data != null && data.getHost() != null) filter.addDataAuthority(data.getHost(), null);
            filter.setPriority(apps.length - i);   // where several answer, the first here
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        for (int stream : ShadowAudioManager.ALL_STREAMS) app().getSystemService(AudioManager.class).setStreamVolume(stream, AudioSystem.DEFAULT_STREAM_VOLUME[stream], 0);   // Android's first volumes
        ShadowView.setUseRealDrawTraversals(true);   // the windows are drawn at each frame, their animations run
    }

    /** Prints the app's notifications as they are posted, changed and removed, as the status bar shows them. */
    private void notifications() {
        Map<Integer, Notification> now = new HashMap<>();
        for (StatusBarNotification shown : app().getSystemService(NotificationManager.class).getActiveNotifications()) now.put(shown.getId(), shown.getNotification());
        for (Integer id : posted.keySet()) if (!now.containsKey(id)) System.out.println("(notification " + id + " gone)");
        postedText.keySet().retainAll(now.keySet());
        now.forEach((id, notification) -> {
            if (posted.get(id) == notification) return;
            List<String> parts = new ArrayList<>();
            for (String extra : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) if (notification.extras.getCharSequence(extra) != null) parts.add(notification.extras.getCharSequence(extra).toString());
            RemoteViews custom = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
            if (custom != null) texts(custom.apply(app(), new FrameLayout(app())), parts);
            for (Notification.Action action : notification.actions != null ? notification.actions : new Notification.Action[0]) parts.add("[" + action.title + "]");
            boolean shown = posted.containsKey(id), changed = !String.join(" | ", parts).equals(postedText.put(id, String.join(" | ", parts)));
            if (changed) System.out.println("(notification " + id + ") " + String.join(" | ", parts));
            NotificationChannel channel = app().getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId());
            if (changed && channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && channel.getSound() != null && !(shown && (notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0))
                System.out.println("(speaker) notification sound, " + stream(channel.getAudioAttributes().getVolumeControlStream()));
        });
        posted.clear();
        posted.putAll(now);
    }

    /** Prints what the speaker plays, as it starts: a voice message playing, paused, resumed and stopped; and what is spoken
     *  aloud (a speech engine the app makes reports itself ready, as Android's does once bound). */
    private void speaker() {
        PlayerManager player = ReflectionHelpers.getStaticField(PlayerManager.class, "sInstance");
        int state = player == null ? PlayerManager.STATE_READY : player.getPlayerState();
        WellaNorMessage message = player == null ? null : player.getCurrentMessage();
        if (state != PlayerManager.STATE_REQUESTED && (state != playerState || message != played)) {
            if (played != null && message != played) System.out.println("(speaker) voice message of " + played.user.name + " stopped");
            if (message != null) System.out.println("(speaker) voice message of " + message.user.name + (state == PlayerManager.STATE_PAUSED ? " paused" : message == played ? " resumed" : " plays"));
            playerState = state;
            played = message;
        }
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine != speech && engine != null) shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        if (engine != speech) said = 0;
        speech = engine;
        for (List<String> spoken = engine != null ? shadowOf(engine).getSpokenTextList() : List.of(); said < spoken.size(); said++) System.out.println("(speaker) says \"" + spoken.get(said) + "\"");
    }

    /** A stream and its volume now. */
    private static String stream(int stream) {
        AudioManager audio = app().getSystemService(AudioManager.class);
        return AudioSystem.streamToString(stream) + " at volume " + audio.getStreamVolume(stream) + " of " + audio.getStreamMaxVolume(stream);
    }

    /** The texts of a notification's own layout, and its buttons' ids. */
    private static void texts(View view, List<String> parts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) parts.add(((TextView) view).getText().toString());
        else if (view.hasOnClickListeners() && name(view.getId()) != null) parts.add("[" + name(view.getId()) + "]");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), parts);
    }

    /** Taps the notification, or its action with that title (or its layout's button with that id), as the status bar does. */
    private static void notification(int id, String action) throws Exception {
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
        if (notification == null) throw new NoSuchElementException("no notification " + id);
        RemoteViews custom = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
        if (action == null) notification.contentIntent.send();
        for (Notification.Action each : notification.actions != null && action != null ? notification.actions : new Notification.Action[0]) if (action.contentEquals(each.title)) each.actionIntent.send();
        if (action != null && custom != null && id(action) != 0) custom.apply(app(), new FrameLayout(app())).findViewById(id(action)).performClick();
        if (action == null && (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) app().getSystemService(NotificationManager.class).cancel(id);
    }

    /** Swipes the notification away, when it is not an ongoing one: its delete intent goes to the app. */
    private static void swipe(int id) throws Exception {
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
        if (notification == null || (notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR)) != 0) throw new NoSuchElementException("no notification " + id + " to swipe away");
        app().getSystemService(NotificationManager.class).cancel(id);
        if (notification.deleteIntent != null) notification.deleteIntent.send();
    }

    /** Presses the headset's media keys (click, next, previous), the Bluetooth headset's talk key or the Sonim keys (ptt,
     *  sos, green, yellow), one after another, each released at once or after the seconds that end the line; as the device
     *  broadcasts them: media keys go to the receiver the app registered for them, if any. */
    private void key(String[] names) throws Exception {
        boolean timed = names[names.length - 1].matches("[0-9.]+");
        long held = timed ? (long) (Double.parseDouble(names[names.length - 1]) * 1000) : TICK;
        Map<String, Integer> media = Map.of("click", KeyEvent.KEYCODE_HEADSETHOOK, "next", KeyEvent.KEYCODE_MEDIA_NEXT, "previous", KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        for (String name : Arrays.copyOf(names, names.length - (timed ? 1 : 0))) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                Intent key = media.containsKey(name) ? new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(Audio.buttons)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, media.get(name)))
                        : name.equals("talk") ? vendor("TALK", action == KeyEvent.ACTION_DOWN ? 1 : 0)
                        : new Intent("com.sonim.intent.action." + name.toUpperCase() + (action == KeyEvent.ACTION_DOWN ? "_KEY_DOWN" : "_KEY_UP"));
                if (key.getComponent() != null || !media.containsKey(name)) app().sendOrderedBroadcast(key, null);
                run(action == KeyEvent.ACTION_DOWN ? held : TICK);
            }
        }
    }

    /** A vendor-specific event of the Bluetooth headset (its key's command and value), as Android broadcasts it. */
    private static Intent vendor(String command, int value) {
        if (!Audio.bluetooth()) throw new NoSuchElementException("no Bluetooth headset on");
        return new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT).addCategory(BluetoothSCOButtonDispatcher.VENDOR_CATEGORY)
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[] {command, value});
    }

    /** A wired or Bluetooth headset is plugged in or out: the audio outputs change and the system broadcasts it (a
     *  Bluetooth one going ends its SCO audio). */
    private static void headset(AudioManager audio, boolean wired, boolean on) {
        int type = wired ? AudioDeviceInfo.TYPE_WIRED_HEADSET : AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
        List<AudioDeviceInfo> outputs = Arrays.stream(audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)).filter(device -> device.getType() != type).collect(Collectors.toList());
        if (on) outputs.add(AudioDeviceInfoBuilder.newBuilder().setType(type).build());
        shadowOf(audio).setOutputDevices(outputs);
        if (wired) audio.setWiredHeadsetOn(on); else if (!on) ((Audio) shadowOf(audio)).stopBluetoothSco();
        app().sendBroadcast(wired ? new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", on ? 1 : 0)
                : new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, on ? BluetoothAdapter.STATE_CONNECTED : BluetoothAdapter.STATE_DISCONNECTED));
    }

    /** Another app (or a call) takes audio focus for a while, or gives it back: the holder's listener hears of it. */
    private static void focus(AudioManager audio, boolean gain) {
        ShadowAudioManager.AudioFocusRequest holder = shadowOf(audio).getLastAudioFocusRequest();
        if (holder != null) holder.listener.onAudioFocusChange(gain ? AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    }

    /** A phone call starts or ends: the call state changes, and the call takes audio focus while it lasts (none is granted). */
    private static void call(AudioManager audio, boolean start) {
        shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(start ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE);
        shadowOf(audio).setNextFocusRequestResponse(start ? AudioManager.AUDIOFOCUS_REQUEST_FAILED : AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        focus(audio, !start);
    }

    /** A push message (its event and JSON data) or a new push token reaches the app's messaging service, as Firebase delivers it. */
    private static void firebase(String[] word) {
        FirebaseNotificationService push = Robolectric.buildService(FirebaseNotificationService.class).create().get();
        Bundle data = new Bundle();
        data.putString("event", word[1]);
        data.putString("data", word.length > 2 ? word[2] : "{}");
        if (word[0].equals("token")) push.onNewToken(word[1]); else push.onMessageReceived(new RemoteMessage(data));
        push.onDestroy();
    }

    /** The device is there: its last location, the one its providers report, and the address the Geocoder finds for it. */
    private static void location(double latitude, double longitude, String address) {
        LocationManager locations = app().getSystemService(LocationManager.class);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(latitude);
            here.setLongitude(longitude);
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).setProviderEnabled(provider, true);
            shadowOf(locations).setLastKnownLocation(provider, here);
            shadowOf(locations).simulateLocation(here);
        }
        if (address == null) return;
        Address found = new Address(java.util.Locale.getDefault());
        found.setLatitude(latitude);
        found.setLongitude(longitude);
        found.setThoroughfare(address.contains(", ") ? address.substring(0, address.lastIndexOf(", ")) : null);
        found.setLocality(address.substring(address.lastIndexOf(", ") + 1).trim());
        Geocoding.addresses.add(found);
    }

    /** Android's Geocoder here: it finds the addresses that {@code location} gave, near where it is asked. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return addresses.stream().filter(found -> Math.abs(found.getLatitude() - latitude) < 1e-3 && Math.abs(found.getLongitude() - longitude) < 1e-3).limit(max).collect(Collectors.toList());
        }
    }

    /** A ResultReceiver as Android's: one made with a Handler answers on its thread (Robolectric's answers at once, on
     *  the sender's thread: GeocoderIntentService's worker). */
    @Implements(ResultReceiver.class)
    public static class Results {}

    /** Robolectric's AudioManager, with the media button receiver the app registers, and Bluetooth SCO audio: started, it
     *  connects (broadcast connecting, then connected) when a Bluetooth headset is on, else it stays disconnected. */
    @Implements(AudioManager.class)
    public static class Audio extends ShadowAudioManager {
        static ComponentName buttons;
        static boolean sco;

        @Implementation
        protected void registerMediaButtonEventReceiver(ComponentName receiver) {
            buttons = receiver;
        }

        @Implementation
        protected void unregisterMediaButtonEventReceiver(ComponentName receiver) {
            buttons = null;
        }

        @Implementation
        protected void startBluetoothSco() {
            sco = bluetooth();
            if (sco) sco(AudioManager.SCO_AUDIO_STATE_CONNECTING);
            sco(sco ? AudioManager.SCO_AUDIO_STATE_CONNECTED : AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        }

        @Implementation
        protected void stopBluetoothSco() {
            if (sco) sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            sco = false;
        }

        private static void sco(int state) {
            app().sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
        }

        static boolean bluetooth() {
            return Arrays.stream(app().getSystemService(AudioManager.class).getDevices(AudioManager.GET_DEVICES_OUTPUTS)).anyMatch(device -> device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
        }
    }

    /** Robolectric's SoundPool, through the speaker: a sound played is printed with its stream and that stream's volume. */
    @Implements(SoundPool.class)
    public static class Sounds extends ShadowSoundPool {
        @Implementation
        @Override
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
            AudioAttributes attributes = ReflectionHelpers.getField(ReflectionHelpers.getField(this, "realObject"), "mAttributes");
            System.out.println("(speaker) " + name(((SparseIntArray) ReflectionHelpers.getField(this, "idToRes")).get(soundID)) + ", " + stream(attributes.getVolumeControlStream()));
            return super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
        }
    }

    /** A BLE push-to-talk button (the service of a Pryme BT500) comes in range, advertising; when the app connects, it
     *  connects and offers its button, whose presses it then notifies. */
    private void ble(String name) {
        BluetoothAdapter adapter = app().getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", name.hashCode() & 0xFF));
        shadowOf(device).setName(name);
        int service = (int) (PrymeBluBth500.Companion.getSERVICE_UUID().getMostSignificantBits() >> 32) & 0xFFFF;
        byte[] label = name.getBytes(StandardCharsets.UTF_8), record = new byte[6 + label.length];
        record[0] = 3; record[1] = 0x03; record[2] = (byte) service; record[3] = (byte) (service >> 8);
        record[4] = (byte) (label.length + 1); record[5] = 0x09;
        System.arraycopy(label, 0, record, 6, label.length);
        ScanResult advert = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
            if (scan.scanCallback() != null && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(filter -> filter.matches(advert)))) scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
        }
        shadowOf(device).setGattConnectionInterceptor(connection -> {
            gatt = connection;
            BluetoothGattService offered = new BluetoothGattService(PrymeBluBth500.Companion.getSERVICE_UUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            buttons = new BluetoothGattCharacteristic(PrymeBluBth500.Companion.getBUTTONS_UUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            buttons.addDescriptor(new BluetoothGattDescriptor(java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            offered.addCharacteristic(buttons);
            shadowOf(connection).addDiscoverableService(offered);
            shadowOf(connection).allowCharacteristicNotification(buttons);
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(connection).getGattCallback().onConnectionStateChange(connection, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
    }
}
