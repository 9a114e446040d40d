/*
 * Robolectric tests of how the app starts and exits. The first test resolves the launcher intent
 * as a launcher would, builds that activity, prints its visible view tree through dump and clicks
 * the first content child, expecting BlowActivity to start next. The second presses back on the
 * menu, expects PLoadingBackActivity to start and the menu to finish, then advances that screen's
 * looper in 100 ms steps until it finishes, checking that this took about one second and that its
 * scale animation ends at zero.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.dorlavia.android.util.loading.PLoadingBackActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Also the README's start command: launches the app as a launcher does and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    private static void dump(View view, String indent) {
        // Hidden or gone views are left out of the printout together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        System.out.println(indent + view.getClass().getSimpleName()
                + (view instanceof TextView t ? " \"" + t.getText() + "\"" : ""));
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void launcherOpensMenuWhoseButtonOpensBlowScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest's launcher entry, so the test follows whichever
        // activity is declared there.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so the content view exists before dump and the
        // click.
        Activity menu = Robolectric.buildActivity(type, launch).setup().get();
        assertTrue(menu instanceof MenuActivity);

        ViewGroup content = menu.findViewById(android.R.id.content);
        dump(content, "");
        content.getChildAt(0).performClick();
        assertEquals(BlowActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromMenuShrinksLoadingViewAndFinishesAfterAboutOneSecond() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Sends a full press, down then up.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(PLoadingBackActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(menu.isFinishing());

        PLoadingBackActivity back = Robolectric.buildActivity(PLoadingBackActivity.class, next).setup().get();
        View loading = ((ViewGroup) back.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(loading instanceof LoadingView);
        assertEquals(View.VISIBLE, loading.getVisibility());
        ScaleAnimation shrink = (ScaleAnimation) loading.getAnimation();

        long start = SystemClock.uptimeMillis();
        // The clock only moves as the looper idles, 100 ms per step, with a 2 s cap so that a
        // screen which never finishes fails the assertion instead of looping forever.
        while (!back.isFinishing() && SystemClock.uptimeMillis() - start < 2000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        long took = SystemClock.uptimeMillis() - start;
        // 900 to 1300 ms brackets one second while allowing for the 100 ms step size; the message
        // shows the measured time.
        assertTrue(took + " ms", back.isFinishing() && took > 900 && took < 1300);
        // Finishing doesn't start another screen.
        assertNull(shadowOf(back).getNextStartedActivity());

        Transformation end = new Transformation();
        // A time far past the end gives the animation's final state; matrix entries 0 and 4 are
        // the x and y scale, both expected to be zero.
        shrink.getTransformation(Long.MAX_VALUE / 2, end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        assertEquals(0, m[0], 0);
        assertEquals(0, m[4], 0);
    }
}
