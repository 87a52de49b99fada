package com.tortarel.juhuotong.speed.tools;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import cn.jpush.android.service.JPushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (surefire's default includes skip the name): run by {@link Launch}. Creates the
 * application named in the manifest, starts an activity (launch.activity), then takes the steps of
 * launch.click in turn as a user would. It keeps the activities started as Android's back stack:
 * each started one is created over the one shown, and one that finishes hands its result (to the
 * one that started it for a result) and is closed, and the one under it resumes. After each step it
 * prints the toasts shown, then the shown activity and the windows over it (dialogs, sheets, popups)
 * as view trees, and writes a PNG of each to launch.out.
 * launch.prefs names a properties file of "file/key=value" lines written to SharedPreferences first.
 * launch.extras names a properties file of extras for the first activity (strings, or typed: putExtra).
 * The device's gallery holds one photo (DCIM/Camera, listed by {@link Gallery}), and a permission the
 * app asks for is allowed, as a user taps Allow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityLauncher {

    /** A started activity and the request that started it (code -1: no result wanted). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** Where "view=?" reads the text a user types (standard input, a line a step). */
    private final BufferedReader typed = new BufferedReader(new InputStreamReader(System.in, java.nio.charset.StandardCharsets.UTF_8));
    private Application app;
    private File out;
    private int shown;
    private int started;
    private int toasts;

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("launch.activity", "com.tortarel.juhuotong.speed.LaunchActivity");
        out = new File(System.getProperty("launch.out", "target/screenshots"));
        app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        writePreferences(app, System.getProperty("launch.prefs"));
        takePhoto();

        Intent intent = new Intent(app, Class.forName(name));
        String extras = System.getProperty("launch.extras");
        if (extras != null) {
            Properties props = load(extras);
            for (String key : props.stringPropertyNames()) {
                putExtra(intent, key, props.getProperty(key));
            }
        }
        push(intent, -1, null);
        settle(Long.getLong("launch.wait", 2000));
        show("start");
        for (String step : System.getProperty("launch.click", "btn_permission_tip_ok,view_pager,start_to_home").split(",")) {
            if (stack.isEmpty()) {
                System.out.println("== the app closed");
                return;
            }
            act(step.trim());
        }
    }

    /** Runs the main looper for ms milliseconds (0: what is due), following the activities started and finished. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            update();
            Thread.sleep(ms > 0 ? 20 : 0);
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    /** Creates the activity an intent names over the one shown (launch.follow: at most that many). */
    private void push(Intent intent, int requestCode, Activity caller) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && caller != null) {
            // the system's permission dialog, answered Allow: granted, and the result handed back
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(names);
            System.out.println("   -> permissions allowed: " + String.join(", ", names));
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
            return;
        }
        if (intent.getComponent() == null || ++started > Integer.getInteger("launch.follow", 30)) {
            System.out.println("   -> not followed: " + intent);
            return;
        }
        ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
        Screen task = stack.stream().filter(s -> s.controller.get().getClass().getName().equals(intent.getComponent().getClassName())).findFirst().orElse(null);
        if (task != null && info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            // singleTask: the one already shown comes back to the top (those over it finish) and takes the intent
            stack.subList(stack.indexOf(task) + 1, stack.size()).forEach(s -> s.controller.get().finish());
            task.controller.newIntent(intent);
            System.out.println("   -> " + intent.getComponent().getClassName() + " (singleTask: the one under)");
            return;
        }
        Screen under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            stack.forEach(s -> s.controller.get().finish());
        }
        if (under != null) {
            under.controller.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("   -> " + type.getName() + (requestCode >= 0 ? " (request " + requestCode + ")" : ""));
        // the activity gets its own copy of the intent, as Android hands it over: what it changes on it (an action set before
        // it finishes) leaves the caller's request as it was, so its result still finds it
        stack.add(new Screen(Robolectric.buildActivity(type, new Intent(intent)).setup(), intent, requestCode, caller));
        // one that finished while it was created never showed: the one under is only paused, as on Android
        if (under != null && !stack.get(stack.size() - 1).controller.get().isFinishing()) {
            under.controller.stop();
        }
    }

    /** Creates the activities started since, then closes those finished, handing their results back. */
    private void update() throws Exception {
        if (stack.isEmpty()) {
            return;
        }
        Activity top = stack.get(stack.size() - 1).controller.get();
        List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
            requests.add(0, r);
        }
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult r : requests) {
            push(r.intent, r.requestCode, top);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity activity = s.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            stack.remove(i);
            boolean wasTop = i == stack.size();
            Screen under = wasTop && i > 0 ? stack.get(i - 1) : null;
            if (wasTop) {
                s.controller.pause();
            }
            if (under != null) {
                under.controller.restart();
            }
            System.out.println("   <- " + activity.getClass().getName() + " finished");
            if (s.requestCode >= 0 && stack.stream().anyMatch(c -> c.controller.get() == s.caller)) {
                results.add(s);
            }
            if (under != null) {
                deliverResults(under.controller.get());
                under.controller.resume();
            }
            if (wasTop) {
                s.controller.stop();
            }
            s.controller.destroy();
        }
    }

    /** The shown activity's window, then the windows over it (dialogs, bottom sheets, popups), lowest first. */
    private List<View> windows() {
        Activity top = stack.get(stack.size() - 1).controller.get();
        List<View> roots = new ArrayList<>();
        roots.add(top.getWindow().getDecorView());
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams");
        for (int i = 0; i < views.size(); i++) {
            Activity owner = activityOf(views.get(i).getContext());
            if (params.get(i).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION && views.get(i).isShown() && (owner == null || owner == top)) {
                roots.add(views.get(i));
            }
        }
        return roots;
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** A window's class: the activity, the dialog fragment or dialog, or the popup window that shows it. */
    private String nameOf(View root) {
        Activity top = stack.get(stack.size() - 1).controller.get();
        if (root == top.getWindow().getDecorView()) {
            return top.getClass().getName();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) {
                Fragment fragment = top instanceof FragmentActivity ? fragmentOf(((FragmentActivity) top).getSupportFragmentManager(), dialog) : null;
                return (fragment != null ? fragment : dialog).getClass().getName();
            }
        }
        try {
            return ReflectionHelpers.getField(root, "this$0").getClass().getName();
        } catch (RuntimeException notAPopup) {
            return root.getClass().getName();
        }
    }

    private static Fragment fragmentOf(FragmentManager manager, Dialog dialog) {
        for (Fragment f : manager.getFragments()) {
            Fragment found = f instanceof DialogFragment && ((DialogFragment) f).getDialog() == dialog ? f : fragmentOf(f.getChildFragmentManager(), dialog);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Prints the toasts shown since, then the shown activity and the windows over it, and writes their PNGs. */
    private void show(String step) throws Exception {
        List<Toast> shownToasts = shadowOf(app).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            String text = ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts)), "text");
            if (text != null) {
                System.out.println("   toast: " + text);
            } else {
                print(shownToasts.get(toasts).getView(), "   toast: ");
            }
        }
        for (View root : windows()) {
            String type = nameOf(root);
            System.out.println("== " + (++shown) + ". " + step + ": " + type);
            print(root, "  ");
            File png = new File(out, shown + "-" + type.substring(type.lastIndexOf('.') + 1) + ".png");
            writePng(root, png);
            System.out.println("   -> " + png.getPath());
        }
    }

    /**
     * One step of launch.click (default: the permission tip's button, the guide, its start button),
     * on the topmost window that shows its view, waiting up to launch.wait for it. A view is named
     * by its id name, the text it shows or its class's simple name; "row>view" names a view in the
     * row (the nearest parent of the text row that holds one). "view" taps it (an AdapterView: each
     * of its items selected in turn), "view=text" gives the field focus and types the text,
     * "view=?" types a line read from standard input (what the user read during the run, e.g. an
     * SMS code), "view:pull" drags the view down (pull-to-refresh), "view:left" drags it left (a row
     * that scrolls sideways), "view:title" taps the segment
     * of that title that the view draws (a SegmentTabLayout's) unless the whole step names a view,
     * "enter" sends the focused field's keyboard action, "back" presses back. After each step the
     * looper runs (200 ms, then launch.wait) and the screen is printed.
     */
    private void act(String step) throws Exception {
        if (deviceStep(step)) {
            return;
        }
        if (step.equals("back") || step.equals("enter")) {
            List<View> roots = windows();
            View root = roots.get(roots.size() - 1);
            View focus = root.findFocus();
            if (step.equals("back")) {
                boolean handled = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                backUnhandled(roots, root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) || handled);
            } else if (focus instanceof TextView) {
                int action = ((TextView) focus).getImeOptions() & EditorInfo.IME_MASK_ACTION;
                ((TextView) focus).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
            } else {
                System.out.println("== " + step + ": no field has the focus");
                return;
            }
            after(step);
            return;
        }
        String text = step.contains("=") ? step.substring(step.indexOf('=') + 1) : null;
        boolean left = text == null && step.endsWith(":left");
        boolean pull = text == null && (step.endsWith(":pull") || left);
        boolean hold = text == null && step.endsWith(":long");
        String segment = text == null && !pull && !hold && step.contains(":") ? step.substring(step.lastIndexOf(':') + 1) : null;
        String target = text == null ? step.substring(0, segment != null ? step.lastIndexOf(':') : step.length() - (pull || hold ? 5 : 0)) : step.substring(0, step.indexOf('='));
        View view = find(target);
        // a view named by a text with a colon (a row's 已付:40.00): the whole step names it first
        View whole = segment != null ? find(step) : null;
        for (long end = System.currentTimeMillis() + Long.getLong("launch.wait", 2000); view == null && whole == null && System.currentTimeMillis() < end && !stack.isEmpty();
                view = find(target), whole = segment != null ? find(step) : null) {
            settle(100);
            // as a user scrolls to a view below: the top window's lists go down a half
            if (!stack.isEmpty()) {
                scrollDown(windows().get(windows().size() - 1));
            }
        }
        if (whole != null) {
            view = whole;
            segment = null;
        }
        if (view == null || text != null && !(view instanceof TextView) || segment != null && segment(view, segment) < 0) {
            System.out.println("== " + step + ": not shown");
            return;
        }
        if ("?".equals(text)) {
            System.out.println("== " + step + ": the text to type, a line on standard input?");
            System.out.flush();
            text = typed.readLine();
            if (text == null) {
                System.out.println("== " + step + ": nothing typed");
                return;
            }
            step = target + "=" + text;
        }
        int items = text == null && !pull && !hold && view instanceof AdapterView ? ((AdapterView<?>) view).getCount() : 1;
        View taker = text == null && !pull && (hold || !(view instanceof AdapterView)) ? taker(view, hold) : null;
        if (taker != null && !taker.isEnabled()) {
            System.out.println("== " + step + ": disabled (" + taker.getClass().getSimpleName() + (taker.getId() != View.NO_ID ? " #" + idName(taker) : "") + ")");
            return;
        }
        inSight(view);
        for (int item = 0; item < items; item++) {
            if (text != null) {
                type((TextView) view, text);
            } else if (pull) {
                drag(view, left);
            } else if (hold) {
                (taker != null ? taker : view).performLongClick();
            } else if (segment != null) {
                tap(view, segment(view, segment));
            } else if (view instanceof AdapterView) {
                ((AdapterView<?>) view).setSelection(item);
            } else {
                tap(view);
            }
            after(step + (items > 1 ? " " + (item + 1) : ""));
        }
    }

    /** What a step is followed by: the looper runs 200 ms, then launch.wait, and the screen is printed. */
    private void after(String step) throws Exception {
        settle(200);
        settle(Long.getLong("launch.wait", 2000));
        if (!stack.isEmpty()) {
            show(step);
        }
    }

    /** The first view that a step names in the topmost window that shows it (on screen first). */
    private View find(String target) {
        if (stack.isEmpty()) {
            return null;
        }
        List<View> roots = windows();
        String row = target.contains(">") ? target.substring(0, target.indexOf('>')) : null;
        String name = row == null ? target : target.substring(target.indexOf('>') + 1);
        for (int i = roots.size() - 1; i >= 0; i--) {
            for (boolean onScreen : new boolean[] {true, false}) {
                View view = null;
                for (View r = row == null ? roots.get(i) : first(roots.get(i), row, onScreen); view == null && r != null;
                        r = row != null && r.getParent() instanceof View ? (View) r.getParent() : null) {
                    view = first(r, name, onScreen && row == null);
                }
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    private static void scrollDown(View view) {
        if (view instanceof RecyclerView && view.getGlobalVisibleRect(new Rect()) && view.canScrollVertically(1)) {
            view.scrollBy(0, view.getHeight() / 2);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scrollDown(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View first(View view, String name, boolean onScreen) {
        if (view.getVisibility() != View.VISIBLE || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (name.equals(idName(view)) || name.equals(view.getClass().getSimpleName())
                || view instanceof TextView && name.contentEquals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), name, onScreen);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Where the segment of that title lies across the view that draws it (its titles share its width alike, as a SegmentTabLayout's): its middle's share of the width; -1 if the view draws no such segment. */
    public static float segment(View view, String title) {
        try {
            List<?> titles = ReflectionHelpers.getField(view, "mTabList");
            return titles.contains(title) ? (titles.indexOf(title) + 0.5f) / titles.size() : -1;
        } catch (RuntimeException noSegments) {
            return -1;
        }
    }

    /** A finger's tap at that share of the view's width, on its window, whose views under the finger take it (a SegmentTabLayout picks its segment by where it falls). */
    public static void tap(View view, float across) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * across;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A tap on the view as a finger's: a touch down and up on its middle, sent to its nearest clickable
     * parent (a field takes the focus first), whose touch listeners and touch handling see them and which
     * clicks on the touch up; or on its row of an AdapterView.
     */
    private static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                if (v.isFocusableInTouchMode()) {
                    v.requestFocus();
                }
                int[] at = new int[2];
                int[] taker = new int[2];
                view.getLocationInWindow(at);
                v.getLocationInWindow(taker);
                float x = at[0] - taker[0] + view.getWidth() / 2f;
                float y = at[1] - taker[1] + view.getHeight() / 2f;
                long down = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                return;
            } else if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** Where nothing handled the Back key sent to the activity on top (a web page that leaves it to its script): the activity's back handling. */
    private void backUnhandled(List<View> roots, boolean handled) {
        Activity top = stack.get(stack.size() - 1).controller.get();
        if (!handled && roots.size() == 1 && !top.isFinishing()) {
            System.out.println("   back: the key not handled, the activity's back handling");
            top.onBackPressed();
        }
    }

    /** As Android: the results of the screens finished for the activity that come to it when it is back on top, before it resumes. */
    private final List<Screen> results = new ArrayList<>();

    private void deliverResults(Activity caller) {
        for (Screen s : new ArrayList<>(results)) {
            if (s.caller == caller) {
                results.remove(s);
                int code = shadowOf(s.controller.get()).getResultCode();
                System.out.println("   <- result " + code + " to " + s.caller.getClass().getName() + " (request " + s.requestCode + ")");
                shadowOf(s.caller).receiveResult(s.intent, code, shadowOf(s.controller.get()).getResultIntent());
            }
        }
    }

    /** The view that takes a tap (a long press) on the view: it or its nearest clickable (long-clickable) parent, or its row's list; null if none. */
    private static View taker(View view, boolean hold) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (hold ? v.isLongClickable() : v.isClickable()) {
                return v;
            } else if (!hold && v.getParent() instanceof AdapterView) {
                return (View) v.getParent();
            }
        }
        return null;
    }

    /** As a user scrolls a view into sight: the scroll views and lists it lies in scroll to show it whole. */
    private void inSight(View view) throws Exception {
        if (view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true)) {
            settle(0);
        }
    }

    /** Gives the field the focus and types the text; a field that takes fewer characters (a box a digit) leaves the rest to the field then focused, as typed. */
    private static void type(TextView field, String text) {
        for (String rest = text; field != null; ) {
            field.requestFocus();
            field.setText(rest);
            rest = rest.substring(Math.min(rest.length(), field.length()));
            View next = field.getRootView().findFocus();
            field = !rest.isEmpty() && next != field && next instanceof TextView ? (TextView) next : null;
        }
    }

    /**
     * A finger put on the view's top quarter and drawn down by half the screen's height (left: put on the
     * view's right quarter, at half its height, and drawn left by half the screen's width), step by step, then lifted.
     */
    private void drag(View view, boolean left) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() * (left ? 3 / 4f : 1 / 2f);
        float y = at[1] + Math.min(view.getHeight(), root.getHeight()) / (left ? 2f : 4f);
        float dx = left ? -root.getWidth() / 2f : 0;
        float dy = left ? 0 : root.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            settle(16);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * dx / 10, y + i * dy / 10, 0));
        }
        settle(16);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * "key=value" puts a string; "key(int)=2" (also long, boolean, double) a number or flag;
     * "key(a.b.Type)=json" an object of that class, "key(a.b.Type[])=json array" an ArrayList of
     * them (an enum constant as a JSON string), parsed by Gson, put as Parcelable(s) or Serializable.
     */
    @SuppressWarnings("unchecked")
    private static void putExtra(Intent intent, String key, String value) throws Exception {
        int open = key.indexOf('(');
        if (open < 0 || !key.endsWith(")")) {
            intent.putExtra(key, value);
            return;
        }
        String name = key.substring(0, open);
        String type = key.substring(open + 1, key.length() - 1);
        switch (type) {
            case "int": intent.putExtra(name, Integer.parseInt(value)); return;
            case "long": intent.putExtra(name, Long.parseLong(value)); return;
            case "boolean": intent.putExtra(name, Boolean.parseBoolean(value)); return;
            case "double": intent.putExtra(name, Double.parseDouble(value)); return;
            default:
        }
        if (type.endsWith("[]")) {
            ArrayList<Object> list = new Gson().fromJson(value, TypeToken.getParameterized(ArrayList.class, Class.forName(type.substring(0, type.length() - 2))).getType());
            if (!list.isEmpty() && list.get(0) instanceof Parcelable) {
                intent.putParcelableArrayListExtra(name, (ArrayList<Parcelable>) (ArrayList<?>) list);
            } else {
                intent.putExtra(name, list);
            }
            return;
        }
        Object object = new Gson().fromJson(value, Class.forName(type));
        if (object instanceof Parcelable) {
            intent.putExtra(name, (Parcelable) object);
        } else {
            intent.putExtra(name, (Serializable) object);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(idName(view));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            line.append(" hint=\"").append(((TextView) view).getHint()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException ignored) {
            return String.valueOf(view.getId());
        }
    }

    private static void writePng(View decor, File file) throws Exception {
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        int h = decor.getResources().getDisplayMetrics().heightPixels;
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void writePreferences(Application app, String path) throws Exception {
        if (path == null) {
            return;
        }
        Properties props = load(path);
        for (String key : props.stringPropertyNames()) {
            int slash = key.indexOf('/');
            SharedPreferences sp = app.getSharedPreferences(key.substring(0, slash), 0);
            sp.edit().putString(key.substring(slash + 1), props.getProperty(key)).commit();
        }
    }

    /** A photo in the device's camera folder, as the gallery (the media store) lists it. */
    private void takePhoto() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(70, 130, 180));
        try (FileOutputStream stream = new FileOutputStream(new File(camera, "IMG_0001.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
    }

    /**
     * The media store (authority "media"): a row per picture in DCIM/Camera, then per picture inserted
     * (kept at its relative path, or its data path), whatever the query's selection (a row's Uri: that
     * row), in the columns asked for, a page at a time (the query's limit and offset); a row's Uri
     * opens its file, to read or write.
     */
    public static class Gallery extends ContentProvider {
        private static final List<File> inserted = new ArrayList<>();

        private static List<File> pictures() {
            File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
            List<File> pictures = new ArrayList<>(files == null ? new ArrayList<>() : java.util.Arrays.asList(files));
            pictures.addAll(inserted);
            return pictures;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            String[] columns = {"_id", "_data", "mime_type", "width", "height", "duration", "_size", "bucket_display_name", "_display_name", "bucket_id", "date_added", "orientation"};
            MatrixCursor rows = new MatrixCursor(projection == null ? columns : projection);
            List<File> pictures = pictures();
            // the page asked for: "<limit> offset <offset>"
            String[] page = args == null || args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT) == null
                    ? new String[] {String.valueOf(pictures.size())} : args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT).split(" offset ");
            int offset = page.length > 1 ? Integer.parseInt(page[1].trim()) : 0;
            String id = uri.getLastPathSegment();
            if (id != null && id.matches("\\d+")) {
                offset = Integer.parseInt(id) - 1;
                page = new String[] {"1"};
            }
            for (int i = offset; i < Math.min(pictures.size(), offset + Integer.parseInt(page[0].trim())); i++) {
                File file = pictures.get(i);
                Object[] values = {i + 1, file.getPath(), "image/jpeg", 800, 600, 0, file.length(), file.getParentFile().getName(), file.getName(), 1, file.lastModified() / 1000, 0};
                MatrixCursor.RowBuilder row = rows.newRow();
                for (int c = 0; c < columns.length; c++) {
                    row.add(columns[c], values[c]);
                }
            }
            return rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return query(uri, projection, (Bundle) null, null);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(pictures().get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File file = values.containsKey(MediaStore.MediaColumns.DATA) ? new File(values.getAsString(MediaStore.MediaColumns.DATA))
                    : new File(new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            inserted.add(file);
            System.out.println("   gallery: inserted " + file.getPath());
            return ContentUris.withAppendedId(uri, pictures().size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static Properties load(String path) throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(path)) {
            props.load(new java.io.InputStreamReader(in, "UTF-8"));
        }
        return props;
    }

    /**
     * The steps that stand for the device and the apps around this one: "open=<class>[@<extras file>]"
     * opens the activity over the one shown (extras in the launch.extras form); "push=<file>" delivers a
     * push through the JPush stand-in's broadcast (its extras in the launch.extras form; kind
     * notification_arrived unless the file names another) and prints the notifications then shown;
     * "notification=<title>" taps the notification shown with that title; "scan=<code>" (a code with
     * commas: "scan=@<file>", the file's text) hands the code to the scan view shown, as its camera reads
     * it; "wechat=<code>" is WeChat's sign-in answer with that code, sent to the app's WXEntryActivity as
     * WeChat sends it. False: the step is none of these.
     */
    private boolean deviceStep(String step) throws Exception {
        String kind = step.contains("=") ? step.substring(0, step.indexOf('=')) : "";
        String value = step.substring(step.indexOf('=') + 1);
        switch (kind) {
            case "open": open(value); break;
            case "push": pushMessage(value); break;
            case "notification": tapNotification(value); break;
            case "scan": scan(value.startsWith("@") ? new String(java.nio.file.Files.readAllBytes(new File(value.substring(1)).toPath()), "UTF-8").trim() : value); break;
            case "wechat": wechat(value); break;
            default: return false;
        }
        after(step);
        return true;
    }

    private void open(String value) throws Exception {
        String[] parts = value.split("@", 2);
        Intent intent = new Intent(app, Class.forName(parts[0]));
        if (parts.length > 1) {
            Properties props = load(parts[1]);
            for (String key : props.stringPropertyNames()) {
                putExtra(intent, key, props.getProperty(key));
            }
        }
        push(intent, -1, null);
    }

    private void pushMessage(String file) throws Exception {
        Intent intent = JPushMessageReceiver.intentFor(app, JPushMessageReceiver.KIND_NOTIFICATION_ARRIVED);
        Properties props = load(file);
        for (String key : props.stringPropertyNames()) {
            putExtra(intent, key, props.getProperty(key));
        }
        app.sendBroadcast(intent);
        settle(200);
        for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            System.out.println("   notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** A tap on the notification: its content intent is sent, and an auto-cancel one goes away. */
    private void tapNotification(String title) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (title.equals(String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                n.getNotification().contentIntent.send();
                if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(n.getTag(), n.getId());
                }
                return;
            }
        }
        System.out.println("== notification=" + title + ": not shown");
    }

    /** The code reaches the shown scan view's result callback, while the view runs (resumed, its scan not paused). */
    private void scan(String code) {
        View view = find(RemoteView.class.getSimpleName());
        if (view == null || !(boolean) ReflectionHelpers.getField(view, "resumed") || (boolean) ReflectionHelpers.getField(view, "scanPaused")) {
            System.out.println("== scan: no scan view running");
            return;
        }
        OnResultCallback callback = ReflectionHelpers.getField(view, "onResultCallback");
        if (callback != null) {
            callback.onResult(new HmsScan[] {new HmsScan(code, "QR_CODE")});
        }
    }

    /** WeChat's answer to a sign-in request, through the SDK's own channel, as WeChat (package com.tencent.mm) sends it; the activity it starts is created over the one shown. */
    private void wechat(String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=";
        // sent with startActivity (its default, 2, goes through a PendingIntent), which the wrapper below takes
        args.launchMode = 1;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        List<Intent> sent = new ArrayList<>();
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent.add(intent);
            }
        }, args);
        for (Intent intent : sent) {
            push(intent, -1, null);
        }
    }
}
