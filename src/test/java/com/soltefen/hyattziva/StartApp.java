package com.soltefen.hyattziva;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the app the way a user opens it, with Robolectric as the Android host. Not a test: surefire
 * leaves it out of the default run, and the README's start command runs it alone.
 *
 * It does the host's part only: it launches the launcher activity and each activity the app starts
 * (results go back to the caller), creates each app service that the app starts or binds and hands
 * its binder back, keeps the connectivity broadcast sticky, reports the shown activity as the running task and the created
 * services as the running services, fires due alarms, prepares the
 * media a VideoView is given (a clip of MEDIA_MS), registers the contacts provider stand-in from stubs/java, and
 * idles the main looper in step with the clock. Then it writes a PNG of the shown screen to target/
 * and prints the shown activity's class name.
 *
 * System properties: form=tablet (a large screen), tap=id,id,... (views clicked one after another
 * on the shown screen, by their R.id names; id#n is the n-th view with that id, id=text types the text
 * into it), settle=seconds (how long each step runs, 8 by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String CONTACTS_AUTHORITY = "com.android.contacts";
    private static final Duration TICK = Duration.ofMillis(100);
    private static final int MEDIA_MS = 60000;

    private Application app;
    private final List<Running> stack = new ArrayList<>();
    private final Map<Intent.FilterComparison, HandedBinder> binders = new HashMap<>();
    private final Map<VideoView, String> preparedMedia = new WeakHashMap<>();

    @Test
    public void start() throws Exception {
        boolean tablet = "tablet".equals(System.getProperty("form"));
        if (tablet) {
            RuntimeEnvironment.setQualifiers("+w1024dp-h600dp-large-land");
        }
        boot();
        settle();
        String taps = System.getProperty("tap", "");
        for (String name : taps.isEmpty() ? new String[0] : taps.split(",")) {
            if (!stack.isEmpty()) {
                tap(name.trim());
                settle();
            }
        }
        if (stack.isEmpty()) {
            System.out.println("Shown: nothing, the app has finished");
            return;
        }

        Activity shown = top().controller.get();
        File png = new File("target", "screen-" + (tablet ? "tablet" : "phone") + ".png");
        writePng(shown, png);
        System.out.println("Shown: " + shown.getClass().getName());
        System.out.println("Screen: " + png.getPath());
    }

    /** Sets the host up and opens the app from its launcher entry; the app's tests start here too. */
    public void boot() throws Exception {
        app = RuntimeEnvironment.getApplication();
        registerContactsProvider();
        registerServices();
        // Android tells a connection of its service's loss only when the service's process dies, not on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The system keeps the connectivity broadcast sticky: each receiver registered for it gets it.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
    }

    /** The stand-in for the host's contacts provider: the ContentProvider in stubs/java, once it exists. */
    private void registerContactsProvider() throws Exception {
        Path stubs = Paths.get("stubs", "java");
        if (!Files.isDirectory(stubs)) {
            return;
        }
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                String name = stubs.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.java$", "");
                Class<?> cls = Class.forName(name, false, getClass().getClassLoader());
                if (ContentProvider.class.isAssignableFrom(cls)) {
                    Robolectric.setupContentProvider(cls.asSubclass(ContentProvider.class), CONTACTS_AUTHORITY);
                    System.out.println("Contacts provider: " + name);
                }
            }
        }
    }

    /** Each service of the manifest answers binds by its class and by each action of its intent filter. */
    private void registerServices() throws Exception {
        NodeList services = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("service");
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            String name = service.getAttribute("android:name");
            name = name.startsWith(".") ? app.getPackageName() + name : name;
            Class<? extends Service> cls;
            try {
                cls = Class.forName(name).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Service not built yet: " + name);
                continue;
            }
            HostedService hosted = new HostedService(cls);
            register(new Intent().setClassName(app.getPackageName(), name), hosted);
            NodeList actions = service.getElementsByTagName("action");
            for (int j = 0; j < actions.getLength(); j++) {
                String action = ((Element) actions.item(j)).getAttribute("android:name");
                register(new Intent(action), hosted);
                register(new Intent(action).setPackage(app.getPackageName()), hosted);
            }
        }
    }

    private void register(Intent intent, HostedService hosted) {
        HandedBinder binder = new HandedBinder(hosted, intent);
        binders.put(new Intent.FilterComparison(intent), binder);
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app.getPackageName(), hosted.cls.getName()), binder);
    }

    /** Runs the app for the settle time, the fake clock in step with the real one. */
    private void settle() throws Exception {
        runUntil(() -> false, Duration.ofSeconds(Long.getLong("settle", 8)));
    }

    /** Runs the app until done holds (checked each tick) or the time is up; returns done's last answer. */
    public boolean runUntil(BooleanSupplier done, Duration max) throws Exception {
        long end = System.nanoTime() + max.toNanos();
        while (!done.getAsBoolean()) {
            if (System.nanoTime() >= end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(TICK);
            boolean busy;
            do {
                busy = startActivities() | startServices() | stopServices() | endFinishedActivities() | fireDueAlarms();
                reportRunningTask();
                reportRunningServices();
                prepareMedia(stack.isEmpty() ? null : top().controller.get().getWindow().getDecorView());
                shadowOf(Looper.getMainLooper()).idle();
            } while (busy);
            Thread.sleep(TICK.toMillis());
        }
        return true;
    }

    private boolean startActivities() throws Exception {
        boolean any = false;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            any = true;
            launch(next.intent, stack.isEmpty() ? null : top().controller.get(), next.requestCode);
        }
        return any;
    }

    private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            component = resolved == null ? null
                    : new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("Another app's screen: " + intent);
            return;
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        Running existing = null;
        for (Running r : stack) {
            Activity a = r.controller.get();
            existing = a.getClass().getName().equals(component.getClassName()) && !a.isFinishing() ? r : existing;
        }
        if (existing != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && existing == top())) {
            while (top() != existing) {
                Running above = stack.remove(stack.size() - 1);
                above.controller.get().finish();
                end(above);
            }
            if (existing.resumed) {
                existing.controller.pause();
                existing.resumed = false;
            }
            existing.controller.newIntent(intent);
            bringBack(existing);
            return;
        }
        Running previous = stack.isEmpty() ? null : top();
        if (previous != null && previous.resumed) {
            previous.controller.pause();
            previous.resumed = false;
        }
        Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        Running started = new Running(Robolectric.buildActivity(cls, new Intent(intent).setComponent(component)).setup(),
                intent, caller, requestCode);
        stack.add(started);
        if (previous != null && !previous.stopped) {
            previous.controller.stop();
            previous.stopped = true;
        }
    }

    /** Ends the finished activities; a result goes to its caller, and the activity under the top one comes back. */
    private boolean endFinishedActivities() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Running r = stack.get(i);
            Activity activity = r.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            any = true;
            stack.remove(i);
            if (r.resumed) {
                r.controller.pause();
                r.resumed = false;
            }
            if (r.caller != null && r.requestCode >= 0 && !r.caller.isFinishing()) {
                ShadowActivity finished = shadowOf(activity);
                shadowOf(r.caller).receiveResult(r.intent, finished.getResultCode(), finished.getResultIntent());
            }
            if (i == stack.size() && !stack.isEmpty()) {
                bringBack(top());
            }
            end(r);
        }
        return any;
    }

    private void end(Running r) {
        if (r.resumed) {
            r.controller.pause();
        }
        if (!r.stopped) {
            r.controller.stop();
        }
        r.controller.destroy();
    }

    private void bringBack(Running r) {
        if (r.stopped) {
            r.controller.restart();
            r.stopped = false;
        }
        if (!r.resumed) {
            r.controller.resume();
            r.resumed = true;
        }
    }

    /**
     * Starts the app's services that were started. Binds come through here too (Robolectric lists
     * them as started); those already served through their binder are left alone.
     */
    private boolean startServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            HandedBinder binder = binders.get(new Intent.FilterComparison(intent));
            if (binder == null) {
                System.out.println("No service of the app for " + intent);
            } else if (binder.connections > 0) {
                binder.connections--;
            } else {
                binder.hosted.get().onStartCommand(intent, 0, ++binder.hosted.startId);
            }
        }
        return any;
    }

    /** Destroys the app's services that were stopped; the next start or bind creates them anew. */
    private boolean stopServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            any = true;
            for (HandedBinder binder : binders.values()) {
                HostedService hosted = binder.hosted;
                if (hosted.service != null && (intent.getComponent() != null
                        ? intent.getComponent().getClassName().equals(hosted.cls.getName())
                        : intent.getAction() != null && intent.getAction().equals(binder.intent.getAction()))) {
                    hosted.service.onDestroy();
                    hosted.service = null;
                    hosted.binder = null;
                }
            }
        }
        return any;
    }

    private boolean fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        boolean any = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now) {
                alarms.fireAlarm(alarm);
                any = true;
            }
        }
        return any;
    }

    /** The system's task list: the shown activity on top, as getRunningTasks reports it. */
    private void reportRunningTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top().controller.get().getComponentName();
            task.baseActivity = stack.get(0).controller.get().getComponentName();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** The system's service list: each app service the host has created, as getRunningServices reports it. */
    private void reportRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (HostedService hosted : new LinkedHashSet<>(binders.values().stream().map(b -> b.hosted).toList())) {
            if (hosted.service != null) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app.getPackageName(), hosted.cls.getName());
                info.started = true;
                running.add(info);
            }
        }
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(running);
    }

    /** The media player's part: a VideoView given a video gets its length and reports it prepared, once. */
    private void prepareMedia(View view) {
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            String uri = video.getVideoURIString();
            if (uri != null && !uri.equals(preparedMedia.put((VideoView) view, uri))) {
                video.setDuration(MEDIA_MS);
                if (video.getOnPreparedListener() != null) {
                    video.getOnPreparedListener().onPrepared(new MediaPlayer());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                prepareMedia(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** "id" clicks the view, "id#n" the n-th view (from 0) with that id, "id=text" focuses it and types the text. */
    public void tap(String step) {
        Activity shown = top().controller.get();
        String[] typed = step.split("=", 2);
        String[] named = typed[0].split("#", 2);
        int id = shown.getResources().getIdentifier(named[0], "id", shown.getPackageName());
        List<View> found = new ArrayList<>();
        if (id != 0) {
            collect(shown.getWindow().getDecorView(), id, found);
        }
        int n = named.length > 1 ? Integer.parseInt(named[1]) : 0;
        View view = n < found.size() ? found.get(n) : null;
        System.out.println(view == null ? "No view " + typed[0] + " on " + shown.getClass().getName() : "Tap " + step);
        if (view != null && typed.length > 1) {
            view.requestFocus();
            ((TextView) view).setText(typed[1]);
        } else if (view != null) {
            // A touch goes to the innermost clickable view under the finger, or to the list item it lies in.
            while (!view.isClickable() && view.getParent() instanceof View) {
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return;
                }
                view = (View) view.getParent();
            }
            view.performClick();
        }
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The activity's window, with the dialog shown over it, if any. */
    private void writePng(Activity shown, File png) throws Exception {
        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            if ((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(0x99000000);
            }
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Running top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity on top, or null once the app has finished. */
    public Activity shown() {
        return stack.isEmpty() ? null : top().controller.get();
    }

    /** An activity the host runs, with the intent and caller that started it. */
    private static final class Running {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity caller;
        final int requestCode;
        boolean resumed = true;
        boolean stopped;

        Running(ActivityController<? extends Activity> controller, Intent intent, Activity caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** One app service, created when first started or bound. */
    private static final class HostedService {
        final Class<? extends Service> cls;
        Service service;
        IBinder binder;
        int startId;

        HostedService(Class<? extends Service> cls) {
            this.cls = cls;
        }

        Service get() {
            if (service == null) {
                service = Robolectric.buildService(cls).create().get();
            }
            return service;
        }

        IBinder bind(Intent intent) {
            if (binder == null) {
                binder = get().onBind(intent);
            }
            return binder;
        }
    }

    /**
     * The binder handed to a bind. The service is created and bound when the app first asks the
     * binder for its interface (Stub.asInterface), which it does once per connection.
     */
    private static final class HandedBinder extends Binder {
        final HostedService hosted;
        final Intent intent;
        int connections;

        HandedBinder(HostedService hosted, Intent intent) {
            this.hosted = hosted;
            this.intent = intent;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            connections++;
            IBinder binder = hosted.bind(intent);
            return binder == null ? null : binder.queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return hosted.bind(intent).transact(code, data, reply, flags);
        }
    }
}
