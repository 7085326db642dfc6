package com.allaren.alchemy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * The README's start command: runs the app in Robolectric against the stand-in API server.
 * Launcher (SplashActivity) → the activity it starts (MainActivity) → the screen named by
 * -Dscreen (a class name, short names taken under com.allaren.alchemy.business) with extras from
 * -Dextras ("key=text,key:int=2,key:bool=true"), logged in first with -Dlogin=phone:password (+86), then taps
 * as -Dtap says ("id_name,list_id#2,tabs_id#0#1": a view by its id name, or its child, grandchild... by position), following
 * each screen a tap opens. Each screen shown is written to target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    private static final File SCREENS = new File("target/screens");
    private int shots;

    @Test
    public void run() throws Exception {
        ApiServer.shared();
        SCREENS.mkdirs();
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            String[] phonePassword = login.split(":", 2);
            UserApi.updateUserProfile("+86", phonePassword[0], 1, phonePassword[1]).subscribe(r -> { }, Throwable::printStackTrace);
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
                activity = tap(activity, tap.trim());
            }
        }
    }

    /** Taps the shown view with the given id name (its child with "name#position", a grandchild with "name#0#2"), then shows where it leads. */
    private Activity tap(Activity activity, String tap) throws Exception {
        String[] namePositions = tap.split("#");
        int id = activity.getResources().getIdentifier(namePositions[0], "id", activity.getPackageName());
        View view = shownView(activity.getWindow().getDecorView(), id);
        assertNotNull("no shown view " + namePositions[0], view);
        for (int i = 1; i < namePositions.length; i++) {
            view = ((ViewGroup) view).getChildAt(Integer.parseInt(namePositions[i]));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            activity = launch(next);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        show(activity);
        return activity;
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
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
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
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
