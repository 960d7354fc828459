/*
 * Runs one payment through PaymentManager.pay from a bare Robolectric activity, taking the gateway
 * address, the cashier page URL and the order token from the system properties gateway, url and
 * token. All three callback methods go through report, which prints the outcome and sets the flag
 * that ends the wait. Every activity start the library queued is then printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brivivan.qzf.hmpaytypesdk.base.CallBack;
import com.brivivan.qzf.hmpaytypesdk.base.PaymentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host app's part: pays one order against the running gateway and prints what the callback
 * reports and the Intent of any activity that the library started. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    private boolean reported;

    @Test
    public void pay() throws InterruptedException {
        PaymentManager.gatewayUrl = System.getProperty("gateway");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentManager.getInstance().pay(activity, System.getProperty("url"), System.getProperty("token"), new CallBack() {
            @Override
            public void onSuccess(String funcCode) {
                report("onSuccess " + funcCode);
            }

            @Override
            public void onFinish(String funcCode, String data) {
                report("onFinish " + funcCode + " " + data);
            }

            @Override
            public void onError(String errCode, String errMsg, String detailedMsg) {
                report("onError " + errCode + " " + errMsg + " " + detailedMsg);
            }
        });
        // Each round sleeps so the background request can finish, then idles the main looper so
        // results posted to it are delivered; the loop stops on a report, a queued start, or after
        // 250 × 20 ms, about 5 seconds.
        for (int i = 0; i < 250 && !reported && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity removes each Intent from the queue, so this prints every start,
        // not just the first, and stops at null.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started " + intent.toUri(0));
        }
    }

    private void report(String result) {
        reported = true;
        System.out.println(result);
    }
}
