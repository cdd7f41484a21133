// The start of the app here (README): boots the phone stand-in, launches the manifest's launcher
// activity under Robolectric and prints what the screen shows. Run by name only: mvn test -Dtest=StartApp
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.boot();
        Activity activity = Device.launch();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(Device.screen(activity.getWindow().getDecorView().findViewById(android.R.id.content)));
    }
}
