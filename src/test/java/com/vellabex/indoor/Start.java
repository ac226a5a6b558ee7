package com.vellabex.indoor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellabex.permission.PermissionCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import vellabex.api.account.FvlAccountManager;
import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test: surefire runs it only when asked by name, see
 * README). Opens IndoorLauncher, or the activity class or intent action given in -Dstart, prints
 * the texts on screen and writes the screen to target/start.png. -Dregister=1,2 registers lines
 * first; -Dincoming=NUMBER@LINE then lets the far side ring (as -Dname, if given), and the screen it
 * opens is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The firmware grants its phone app the permissions that placing a call needs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionCheck.MAIN_PERMISSIONS);
        for (String line : System.getProperty("register", "").split(",")) {
            if (!line.isEmpty()) FvlAccountManager.getInstance().registerLine(Integer.parseInt(line));
        }
        String what = System.getProperty("start", "com.vellabex.indoor.launcher.IndoorLauncher");
        Intent intent = new Intent(what);
        ComponentName component = intent.resolveActivity(context.getPackageManager());
        intent.setComponent(component != null ? component : new ComponentName(context, what));
        Activity activity = open(intent);
        String incoming = System.getProperty("incoming", "");
        if (!incoming.isEmpty()) {
            String[] parts = incoming.split("@");
            FvlCallManager.getInstance().remoteIncomingCall(parts[0], System.getProperty("name", ""),
                    parts.length > 1 ? Integer.parseInt(parts[1]) : 1, FvlCall.MediaType.VIDEO);
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next != null) activity = open(next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getName() + ":");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Cards that refresh a moment after start (the connection card) have done so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
