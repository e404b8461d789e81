// The host's part of the README's start command: Robolectric stands in for the device. It runs the
// forum server stand-in, starts MainActivity as the launcher would, and prints what the account
// screen shows once it has loaded.
package host;

import com.wellaren.ForumTestBase;
import com.wellaren.activity.MainActivity;

import org.junit.Test;

public final class AppStart extends ForumTestBase {
    @Test
    public void start() {
        MainActivity main = startMain();
        for (String text : texts(main.findViewById(android.R.id.content))) {
            if (!text.isEmpty()) {
                System.out.println(text);
            }
        }
    }
}
