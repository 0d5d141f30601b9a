// The start command (not a test): launches MainActivity under Robolectric as a phone would, with
// the device and server stand-ins, lets the 3 s auto-login run and prints what the screen shows.
// mvn -q test -Dtest=Start [-Daccount=player@example.com]   (no account: none on the device)
package stubs.run;

import com.quaririo.loap.MainActivity;
import com.quaririo.loap.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        String account = System.getProperty("account", "");
        MainActivity activity = Device.launch(account.isEmpty() ? null : account).get();
        Device.passTime(3000);
        Device.waitFor(() -> !UserData.getInstance().sdkToken.isEmpty(), 5000);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("loap")) {
            System.out.println("log: " + item.msg);
        }
        System.out.print(Device.screen(activity));
        SdkServer.stop();
    }
}
