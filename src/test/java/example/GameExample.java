/*
 * Walks through the SDK from a game's side in one run and prints what each part returns. A typed
 * question goes from InputView to a game handler, and the photo browser opens on two generated
 * pictures. TransceiverManager is initialised with the hosts of local TgpaServer and ReportServer
 * instances before the ICMP probe and the QoS start, whose results arrive through callbacks into
 * one blocking queue. An MGPA event is reported last, and both servers are stopped at the end.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belmeno.mgpa.report.impl.mgpa.MGPAReporter;
import com.belmeno.mgpa.report.server.ReportServer;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.server.TgpaServer;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.local.IcmpDetect;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.tencent.grobot.R;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.ui.dialog.PhotoBrowsingDialog;
import com.tencent.grobot.ui.view.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * The game's side of the SDK, on a phone that Robolectric stands for. Run it with
 * mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameExample {
    /**
     * Writes a one-colour 64 by 48 PNG into the app's external files directory and returns an
     * element pointing at it; PNG is lossless, so the quality of 100 has no effect.
     */
    private static BaseNode.PicStyleElement picture(Context context, String name, int color) throws Exception {
        File file = new File(context.getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BaseNode.PicStyleElement element = new BaseNode.PicStyleElement();
        element.imageUrl = file.getAbsolutePath();
        return element;
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        InputView input = new InputView(activity);
        activity.setContentView(input);
        // The handler casts obj to a QueryParam for every message it gets.
        input.setMainHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                System.out.println("game handler: message " + msg.what + ", question \""
                        + ((InputView.QueryParam) msg.obj).question + "\"");
            }
        });
        ((EditText) input.findViewById(R.id.container_inputView)).setText("How do I reset my password?");
        input.findViewById(R.id.container_send).performClick();
        // Running the main looper delivers the posted message to the handler above.
        ShadowLooper.idleMainLooper();

        PhotoBrowsingDialog dialog = new PhotoBrowsingDialog(activity);
        dialog.setImagesAndShow(Arrays.asList(picture(activity, "red.png", Color.RED),
                picture(activity, "blue.png", Color.BLUE)), 0);
        // The indicator has one dot per picture, so this prints 2.
        System.out.println("photo dialog showing: " + dialog.isShowing() + ", pictures: "
                + ((LinearLayout) dialog.findViewById(R.id.indicator)).getChildCount());

        TgpaServer server = new TgpaServer();
        ReportServer reports = new ReportServer();
        // Each HttpsURLConnection opened after this uses the local server's socket factory, so
        // HTTPS requests to that server can complete.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
        // The task and report hosts come from the two local servers, and the QoS token URL points
        // at the task server.
        TransceiverManager.getInstance().init(activity,
                new TransceiverManager.BaseConfig(server.getHost(), reports.getHost()),
                new TransceiverManager.ControlConfig(new ArrayList<>(), false, true, new TransceiverManager.QosConfig(
                        "https://" + server.getHost() + "/token", "qCloud", false, 0, 0, 0)));
        // The ICMP result and the QoS signal are both put here; each poll waits up to 20 seconds
        // for the next one and gives null if none comes.
        BlockingQueue<String> results = new LinkedBlockingQueue<>();

        // Three probes go to the loopback address, with count, timeout and interval passed as
        // strings.
        LocalTaskParam icmp = new LocalTaskParam();
        icmp.cmd = "icmp";
        icmp.param.put("host", "127.0.0.1");
        icmp.param.put("count", "3");
        icmp.param.put("timeout", "500");
        icmp.param.put("interval", "100");
        new IcmpDetect().exceuteLocalTask(icmp, "example-1", results::add);
        System.out.println("IcmpDetect: " + results.poll(20, TimeUnit.SECONDS));

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The QoS start below runs while Robolectric reports a connected mobile LTE network.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // The QoS outcome comes through this callback into the same queue as the ICMP result.
        TransceiverManager.getInstance().signalPipeCallback = results::add;
        LocalTaskParam qos = new LocalTaskParam();
        qos.cmd = "qos";
        qos.param.put("ip", "127.0.0.1");
        qos.param.put("duration", "600");
        QosService.getInstance().startQosApp(qos);
        System.out.println("QoS start: " + results.poll(20, TimeUnit.SECONDS));
        // Cancels the QoS session started above before the report step.
        QosService.getInstance().cancelQosAll();

        HashMap<String, String> event = new HashMap<>();
        event.put("scene", "lobby");
        // Prints whatever reportSync returns for the game_start event with its scene field.
        System.out.println("MGPAReporter.reportSync: " + MGPAReporter.reportSync("game_start", event));
        // The servers are stopped only after every request above has returned or timed out.
        server.stop();
        reports.stop();
    }
}
