/*
 * Tests the vendor bridge layer under Robolectric. It covers BaseVendorBridge's static JSON
 * helpers and VendorBridgeManager.start, which tries bridges in turn until one reaches its
 * service. It also covers the translation of service callbacks into PhoneInfoCallback calls,
 * CosaVendorBridge over a local and a proxied binder, and the socket bridge talking to
 * PerfsdkmonDaemon through ShadowLocalSocket. Bind outcomes are set on the application shadow:
 * unbindable() makes a component refuse, and setComponentNameAndServiceForBindService hands back a
 * given service. Every callback lands in heard as a string, which each test compares with the
 * exact sequence it expects.
 */
package com.belmeno.mgpa.vendor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.DeadObjectException;

import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.services.CosaGameService;
import com.belmeno.mgpa.vendor.services.PerfsdkmonDaemon;
import com.belmeno.mgpa.vendor.services.VendorGameServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VendorBridgeTest {
    /**
     * The service the Cosa bridge binds to. The chain tests refuse it so the chain moves past that
     * bridge.
     */
    private static final ComponentName COSA = new ComponentName("com.oplus.cosa", "com.oplus.cosa.gamemanagersdk.CosaGameSdkService");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A concurrent list, because socket messages are delivered off the test thread while waitFor
     * reads the size.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Each overload leaves a distinct shape: "finished", "KEY=value" for a VendorKey, or
     * "key:value" for a raw string key. The assertions can therefore tell which overload fired.
     */
    private final PhoneInfoCallback recorder = new PhoneInfoCallback() {
        @Override
        public void onConnectFinished() {
            heard.add("finished");
        }

        @Override
        public void onUpdatePhoneInfo(VendorKey key, String value) {
            heard.add(key + "=" + value);
        }

        @Override
        public void onUpdatePhoneInfo(String key, String value) {
            heard.add(key + ":" + value);
        }
    };

    @Test
    public void gameInfoJsonFollowsTheBridgeType() {
        // The same key gets a different name per bridge type, and the numeric assertions below
        // show that FPS's key is 2.
        int fps = GameKey.FPS.getKey();
        assertEquals("Fps", BaseVendorBridge.getGameKeyName(fps, VendorBridgeType.VIVO_SOCKET));
        assertEquals("fps", BaseVendorBridge.getGameKeyName(fps, VendorBridgeType.SSP));
        assertEquals("FPS", BaseVendorBridge.getGameKeyName(fps, VendorBridgeType.BINDER_PROTOCOL_V1));
        // A key with no name, 42 here, falls back to its number.
        assertEquals("42", BaseVendorBridge.getGameKeyName(42, VendorBridgeType.VIVO_SOCKET));
        assertEquals("2", BaseVendorBridge.getGameKeyName(fps, VendorBridgeType.XIAOMI));
        // Some types leave the value bare and others quote it; a STRATEGY_CHECK value is quoted
        // for the type used here.
        assertEquals("60", BaseVendorBridge.formatGameValue(fps, "60", VendorBridgeType.XIAOMI));
        assertEquals("\"60\"", BaseVendorBridge.formatGameValue(fps, "60", VendorBridgeType.NONE));
        assertEquals("\"0\"", BaseVendorBridge.formatGameValue(GameKey.STRATEGY_CHECK.getKey(), "0", VendorBridgeType.OPPO));
        // buildGameInfoJson joins the numeric key and the formatted value into a one-pair object.
        assertEquals("{\"2\":60}", BaseVendorBridge.buildGameInfoJson(fps, "60", VendorBridgeType.SAMSUNG_COMMON));
        assertEquals("{\"2\":\"60\"}", BaseVendorBridge.buildGameInfoJson(fps, "60", VendorBridgeType.OPPO_COSA));
        HashMap<Integer, String> map = new HashMap<>();
        assertEquals("}", BaseVendorBridge.buildGameInfoMapJson(map, VendorBridgeType.VIVO_SOCKET));
        map.put(fps, "60");
        map.put(GameKey.SCENE.getKey(), "2");
        assertEquals("{\"Fps\":\"60\",\"Scene\":\"2\"}", BaseVendorBridge.buildGameInfoMapJson(map, VendorBridgeType.VIVO_SOCKET));
    }

    /**
     * Makes bindService refuse each given component, so the bridge that uses it cannot connect.
     */
    private void unbindable(ComponentName... components) {
        for (ComponentName component : components) {
            shadowOf(app).declareComponentUnbindable(component);
        }
    }

    private static ComponentName component(BinderBridgeBase bridge) {
        return bridge.getServiceComponent();
    }

    @Test
    public void chainStopsAtTheFirstBridgeWhoseServiceAnswers() {
        // COSA and the v1 binder are refused and v2 gets a stub, so v2 is the first bridge that
        // connects.
        unbindable(COSA, component(new BinderProtocolV1Bridge()));
        VendorGameServiceStub service = new VendorGameServiceStub();
        shadowOf(app).setComponentNameAndServiceForBindService(component(new BinderProtocolV2Bridge()), service);
        VendorBridgeManager.start(app, recorder);
        // Runs the queued service connection on the main looper; until then no bridge has
        // connected.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("finished"), heard);
        assertEquals(VendorBridgeType.BINDER_PROTOCOL_V2, VendorBridgeManager.getAvailableVendorBridgeAdapter().getBridgeType());
        // The stub received exactly one game-info message.
        assertEquals(List.of("{\"1\":\"0\"}"), service.gameInfo);
    }

    @Test
    public void serviceCallbacksReachThePhoneInfoCallback() throws Exception {
        // Each binder bridge is driven directly, with its callback registered on a stub service
        // and no binding.
        for (BinderBridgeBase bridge : Arrays.asList(new BinderProtocolV1Bridge(), new BinderProtocolV2Bridge(),
                new StandardBinderV1Bridge(), new StandardBinderV2Bridge())) {
            heard.clear();
            bridge.phoneInfoCallback = recorder;
            VendorGameServiceStub service = new VendorGameServiceStub();
            service.registerCallback(bridge.newCallBack());
            // Eight event types, the last one null, each carrying "3".
            for (String type : new String[]{"thermal", "low_battery", "bss_list", "sta_status", "input", "display", "fan", null}) {
                service.callBack(type, "3");
            }
            boolean standard = bridge instanceof StandardBinderV1Bridge || bridge instanceof StandardBinderV2Bridge;
            // Expected per bridge: thermal becomes TEMPERATURE_LEVEL=3, and low_battery becomes
            // FREQUENCY_SIGNAL=1 whatever its value. bss_list and sta_status are typed only by the
            // two standard bridges and passed raw by the others. fan is passed raw, and input,
            // display and null produce nothing.
            assertEquals(Arrays.asList("TEMPERATURE_LEVEL=3", "FREQUENCY_SIGNAL=1",
                    standard ? "AVAILABLE_BSS_LIST=3" : "bss_list:3", standard ? "STA_STATUS=3" : "sta_status:3", "fan:3"), heard);
        }
    }

    @Test
    public void cosaServiceAnswersLocallyOrThroughItsProxy() throws Exception {
        CosaGameService service = new CosaGameService();
        shadowOf(app).setComponentNameAndServiceForBindService(COSA, service);
        CosaVendorBridge bridge = new CosaVendorBridge();
        CosaServiceListener listener = new CosaServiceListener() {
            @Override
            public void onServiceReady() {
                heard.add("ready");
            }

            @Override
            public void onServiceUnavailable() {
                heard.add("unavailable");
            }
        };
        // Binding succeeds at once, but the connection arrives only when the main looper is idled.
        assertTrue(bridge.bindCosaService(app, listener));
        ShadowLooper.idleMainLooper();
        // A local service is used as it is, with no proxy in between.
        assertSame(service, bridge.cosaGameSdk);
        assertEquals("2.0:4.1", bridge.getVersion());
        bridge.setGameCallback(new CosaGameCallback() {
            @Override
            public void onNoticeScene(int scene) {
                heard.add("scene " + scene);
            }

            @Override
            public void onSetScene(boolean set) {
                heard.add("set " + set);
            }

            @Override
            public void onNoticeUserConfig(String config) {
                heard.add("config " + config);
            }

            @Override
            public void onSetGameData(float coordinate) {
                heard.add("coordinate " + coordinate);
            }
        });
        // Each fired event reaches the game callback, after the listener's "ready".
        service.fireEvents(3, true, "hd", 1.5f);
        assertEquals(List.of("ready", "scene 3", "set true", "config hd", "coordinate 1.5"), heard);

        // Reconnecting with a remote binder swaps in a Stub.Proxy. Version, data and game info
        // still reach the same service. The game callback set earlier stays in place, as
        // getSdkInfo and the next events show.
        bridge.serviceConnection.onServiceConnected(COSA, service.remoteBinder());
        assertTrue(bridge.cosaGameSdk instanceof CosaGameSdkService.Stub.Proxy);
        assertEquals("2.0:4.1", bridge.getVersion());
        assertEquals("{\"received\":1}", bridge.sendGameData("{\"2\":60}"));
        bridge.updateGameInfo("{\"3\":1}");
        assertEquals(List.of("{\"2\":60}", "{\"3\":1}"), service.received);
        assertEquals("{\"sdk\":\"cosa\",\"gameCallback\":true}", bridge.getSdkInfo());
        heard.clear();
        service.fireEvents(4, false, "ld", 2.5f);
        assertEquals(List.of("scene 4", "set false", "config ld", "coordinate 2.5"), heard);

        heard.clear();
        // A disconnect tells the listener and clears the service, so getVersion then gives null.
        bridge.serviceConnection.onServiceDisconnected(COSA);
        assertEquals(List.of("unavailable"), heard);
        assertNull(bridge.getVersion());
    }

    @Test
    public void deadCosaServiceIsDropped() {
        CosaVendorBridge bridge = new CosaVendorBridge();
        // Connected directly, without bindCosaService, to a service whose first call fails as
        // dead.
        bridge.serviceConnection.onServiceConnected(COSA, new CosaGameService() {
            @Override
            public String getVersion() throws DeadObjectException {
                throw new DeadObjectException();
            }
        });
        // The DeadObjectException drops the service: the version, the handle and the SDK info all
        // come back null.
        assertNull(bridge.getVersion());
        assertNull(bridge.cosaGameSdk);
        assertNull(bridge.getSdkInfo());
    }

    private void waitFor(int count) throws InterruptedException {
        // Polls every 10 ms for up to 5 s until count entries are heard. On timeout it returns
        // quietly, so the next assertion shows what did arrive.
        for (int i = 0; i < 500 && heard.size() < count; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Routes LocalSocket through ShadowLocalSocket for this test only.
     */
    @Test
    @Config(shadows = ShadowLocalSocket.class)
    public void vivoDaemonIsReachedThroughTheChainAndItsMessagesAreDispatched() throws Exception {
        // COSA and every binder bridge refuse, which leaves the socket bridge to connect.
        unbindable(COSA, component(new BinderProtocolV1Bridge()), component(new BinderProtocolV2Bridge()),
                component(new StandardBinderV1Bridge()), component(new StandardBinderV2Bridge()));
        // Serves the socket named "perfsdkmon" until the try block closes it.
        try (PerfsdkmonDaemon daemon = new PerfsdkmonDaemon("perfsdkmon")) {
            VendorBridgeManager.start(app, recorder);
            // The bridge's first message reaches the daemon within five seconds.
            assertEquals("{\"1\":\"0\"}", daemon.received.poll(5, TimeUnit.SECONDS));
            assertEquals(VendorBridgeType.VIVO_SOCKET, VendorBridgeManager.getAvailableVendorBridgeAdapter().getBridgeType());
            // Four messages: a support flag, two known keys, a line that isn't JSON and an unknown
            // key.
            daemon.send("{\"IsSupport\":1}", "{\"TempLevel\":\"2\",\"UniqueId\":\"u1\"}", "not json", "{\"Mystery\":\"7\"}");
            waitFor(5);
            // The support message is passed whole, and each known key maps to its VendorKey. The
            // non-JSON line is dropped, and the unknown key arrives raw.
            assertEquals(List.of("finished", "STRATEGY_SUPPORT={\"IsSupport\":1}", "TEMPERATURE_LEVEL=2", "UNIQUE_ID=u1",
                    "Mystery:7"), heard);
        }

        heard.clear();
        // With the daemon closed nothing connects; start still reports finished and leaves no
        // adapter.
        VendorBridgeManager.start(app, recorder);
        waitFor(1);
        assertEquals(List.of("finished"), heard);
        assertNull(VendorBridgeManager.getAvailableVendorBridgeAdapter());
    }
}
