package com.allaren.alchemy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allaren.alchemy.business.main.SplashActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The README's start command: runs the app in Robolectric against the stand-in API server.
 * Launcher (SplashActivity) → the activity it starts (MainActivity) → the screen named by
 * -Dscreen (a class name, short names taken under com.allaren.alchemy.business) with extras from
 * -Dextras ("key=text,key:int=2,key:bool=true"), logged in first with -Dlogin=phone:password (+86), then taps
 * as -Dtap says ("id_name,list_id#2,tabs_id#0#1,list_id#3#id_name": a view by its id name, then its
 * child, grandchild... by position, or a view by id name within; "id_name=text" types into that field), following each screen a tap opens and handing a finished screen's result back
 * to the one that opened it. -Dmedia=N first puts N pictures (solid colours, in Pictures/Camera and
 * Pictures/Screenshots) and a video (Movies/Camera) into the MediaStore and grants storage and camera as
 * a user asked would. Each screen shown is written to target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    private static final File SCREENS = new File("target/screens");
    private int shots;
    /** The screens under the shown one, each waiting for the result of the screen above it. */
    private final Deque<Activity> opened = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        ApiServer.shared();
        SCREENS.mkdirs();
        String media = System.getProperty("media", "");
        if (!media.isEmpty()) {
            putMedia(Integer.parseInt(media));
        }
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            String[] phonePassword = login.split(":", 2);
            UserApi.login("+86", phonePassword[0], 1, phonePassword[1]).subscribe(r -> { }, Throwable::printStackTrace);
            for (int i = 0; i < 100 && !UserSession.isLoggedIn(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = launch(next);
            show(activity);
        }

        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), className(screen));
            putExtras(intent, System.getProperty("extras", ""));
            activity = launch(intent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            show(activity);
        }
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                activity = tap.contains("=") ? type(activity, tap.trim().split("=", 2)) : tap(activity, tap.trim());
            }
        }
    }

    /** Taps the shown view with the given id name (its child with "name#position", a grandchild with "name#0#2", a view in that child with "name#position#id"), then shows where it leads. */
    private Activity tap(Activity activity, String tap) throws Exception {
        String[] namePositions = tap.split("#");
        // a shown popup takes the taps, as it does on a device
        View view = shownView(shownPopup() != null ? shownPopup().getContentView() : activity.getWindow().getDecorView(), id(activity, namePositions[0]));
        assertNotNull("no shown view " + namePositions[0], view);
        for (int i = 1; i < namePositions.length; i++) {
            view = namePositions[i].matches("\\d+") ? ((ViewGroup) view).getChildAt(Integer.parseInt(namePositions[i]))
                    : shownView(view, id(activity, namePositions[i]));
            assertNotNull("no shown view " + tap, view);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle(activity); // a screen opened once a request answers (a coin label's detail) is started by then
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            opened.push(activity);
            activity = launch(next);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        settle(activity);
        while (activity.isFinishing() && !opened.isEmpty()) {
            Activity opener = opened.pop();
            Intent result = shadowOf(activity).getResultIntent();
            shadowOf(opener).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), result == null ? null : delivered(result));
            activity = opener;
            settle(activity);
        }
        show(activity);
        return activity;
    }

    /** Types the text into the shown field with that id name ("et_phone=13800000001"). */
    private static Activity type(Activity activity, String[] nameText) {
        View view = shownView(activity.getWindow().getDecorView(), id(activity, nameText[0]));
        assertNotNull("no shown field " + nameText[0], view);
        ((TextView) view).setText(nameText[1]);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets a screen's work land, for up to a second, unless it finishes. */
    private static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** N pictures in two albums, a video, and the storage and camera grants. */
    private static void putMedia(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            insertImage(i % 2 == 0 ? "Camera" : "Screenshots", "IMG_" + (i + 1) + ".jpg", 480, 480,
                    Color.HSVToColor(new float[]{i * 360f / count, 0.7f, 0.9f}));
        }
        insertVideo("VID_1.mp4", 5000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Puts a video row of the given duration (ms) into the MediaStore under Movies/Camera and returns its (empty) file's path. */
    public static String insertVideo(String name, long duration) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/Camera");
        values.put(MediaStore.MediaColumns.SIZE, 1000);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        return touch(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)).getPath();
    }

    /** Puts a JPEG of the given size and colour into the MediaStore under Pictures/folder and returns its path. */
    public static String insertImage(String folder, String name, int w, int h, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + folder);
        values.put(MediaStore.MediaColumns.SIZE, 1000);
        File file = touch(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The file the MediaStore row names, created empty (with its folders). */
    private static File touch(Uri row) throws IOException {
        String path;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private static PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static View shownView(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        assertNotNull("no activity for " + intent, component);
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, delivered(intent)).setup().windowFocusChanged(true).get();
    }

    /** The intent as the system hands it to another screen: through a Parcel, so the receiver holds copies of the extras. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static String className(String screen) throws PackageManager.NameNotFoundException {
        if (screen.contains(".")) {
            return screen;
        }
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        for (ActivityInfo info : manager.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + screen)) {
                return info.name;
            }
        }
        throw new IllegalArgumentException("no activity named " + screen + " in the manifest");
    }

    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    private void show(Activity activity) throws IOException, InterruptedException {
        // Network answers arrive on background threads, and delayed posts (a news page loads
        // 200 ms after it first shows) wait on the looper's clock: let both land before the picture.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        PopupWindow popup = shownPopup();
        if (popup != null) {
            // a drop-down popup (its own window) drawn where the window manager placed it
            View popupRoot = popup.getContentView().getRootView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) popupRoot.getLayoutParams();
            canvas.translate(params.x, params.y);
            popupRoot.draw(canvas);
        }
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
