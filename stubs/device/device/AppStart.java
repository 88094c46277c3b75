// The start command (README): launches SplashActivity as a user starts the app, follows the
// activities it starts, waits for the server stand-in's replies and writes a PNG of each screen it
// reaches to target/screens/. Optional splash extras come from system properties type, item_id,
// title and body. Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package device;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import tz.co.soka.app.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Device.boot();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        for (String extra : new String[]{"type", "item_id", "title", "body"}) {
            if (System.getProperty(extra) != null) {
                launch.putExtra(extra, System.getProperty(extra));
            }
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        File dir = new File("target/screens");
        int n = 0;
        while (true) {
            Device.run(Long.getLong("settle", 6000));
            File png = new File(dir, String.format("%02d-%s.png", ++n, screen.getClass().getSimpleName()));
            Device.screenshot(screen, png);
            System.out.println("On screen: " + screen.getClass().getName() + " -> " + png);
            Activity next = Device.launchNextStarted();
            if (next == null) {
                break;
            }
            screen = next;
        }
    }
}
