package com.tortarel.juhuotong.speed.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (surefire's default includes skip the name): run by {@link Launch}. Creates the
 * application named in the manifest, starts an activity (launch.activity), then each activity that
 * it starts in turn, and for each prints the visible view tree and writes a PNG to launch.out.
 * launch.prefs names a properties file of "file/key=value" lines written to SharedPreferences first.
 * launch.extras names a properties file of extras for the first activity (strings, or typed: putExtra).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityLauncher {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("launch.activity", "com.tortarel.juhuotong.speed.LaunchActivity");
        File out = new File(System.getProperty("launch.out", "target/screenshots"));
        int follow = Integer.getInteger("launch.follow", 8);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        writePreferences(app, System.getProperty("launch.prefs"));

        Intent intent = new Intent(app, Class.forName(name));
        String extras = System.getProperty("launch.extras");
        if (extras != null) {
            Properties props = load(extras);
            for (String key : props.stringPropertyNames()) {
                putExtra(intent, key, props.getProperty(key));
            }
        }
        for (int i = 1; intent != null && i <= follow; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            ShadowLooper.idleMainLooper();
            settle();
            Activity activity = controller.get();
            System.out.println("== screen " + i + ": " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
            View decor = activity.getWindow().getDecorView();
            print(decor, "  ");
            File png = new File(out, i + "-" + type.getSimpleName() + ".png");
            writePng(decor, activity, png);
            System.out.println("   -> " + png.getPath());
            act(activity, i + "-" + type.getSimpleName(), out);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** launch.wait: milliseconds to keep running the main looper, for the screen's server answers. */
    private static void settle() throws InterruptedException {
        for (long end = System.currentTimeMillis() + Long.getLong("launch.wait", 0); System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * launch.click (default: the permission tip's button, the guide, its start button): id names (or
     * shown texts) of views to act on in turn where the screen shows them: "id=text" types the text into it, an
     * AdapterView has each of its items selected, any other view is clicked; after each step the
     * looper runs (200 ms, then launch.wait) and the screen is printed.
     */
    private static void act(Activity activity, String name, File out) throws Exception {
        int step = 0;
        for (String id : System.getProperty("launch.click", "btn_permission_tip_ok,view_pager,start_to_home").split(",")) {
            String text = id.contains("=") ? id.substring(id.indexOf('=') + 1) : null;
            id = text == null ? id.trim() : id.substring(0, id.indexOf('=')).trim();
            int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
            View view = res == 0 ? null : activity.findViewById(res);
            if (view == null) {
                view = clickableWithText(activity.getWindow().getDecorView(), id);
            }
            if (view == null || !view.isShown() || !(text != null || view instanceof AdapterView || view.isClickable())) {
                continue;
            }
            int items = view instanceof AdapterView ? ((AdapterView<?>) view).getCount() : 1;
            for (int item = 0; item < items; item++) {
                if (text != null && view instanceof TextView) {
                    ((TextView) view).setText(text);
                } else if (view instanceof AdapterView) {
                    ((AdapterView<?>) view).setSelection(item);
                } else {
                    view.performClick();
                }
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                settle();
                System.out.println("== " + name + ", " + id + (items > 1 ? " " + (item + 1) : "") + ":");
                View decor = activity.getWindow().getDecorView();
                print(decor, "  ");
                File png = new File(out, name + "-" + (++step) + ".png");
                writePng(decor, activity, png);
                System.out.println("   -> " + png.getPath());
            }
        }
    }

    /** The first shown view that shows the text, or its nearest clickable parent. */
    private static View clickableWithText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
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

    private static void writePng(View decor, Activity activity, File file) throws Exception {
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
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

    private static Properties load(String path) throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(path)) {
            props.load(new java.io.InputStreamReader(in, "UTF-8"));
        }
        return props;
    }
}
