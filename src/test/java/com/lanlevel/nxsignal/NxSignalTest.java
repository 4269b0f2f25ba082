/*
 * Robolectric tests drive the public NxSignal entry points and check what reaches the local
 * NxSignalServer, the NxDatabase event store, or a RecordingAdapter added to NxAdapterManager. The
 * sandbox keeps static state between tests, so before each test the private static singletons are
 * cleared by reflection and the previous flush timer is cancelled. Tests that need a signature
 * start the server first and wait on the adapter's private signature field. Tests without a server
 * rely on the recorder, because the "nxsignal" adapter then sends nothing. Asynchronous results
 * are polled with await, and fixed sleeps before count checks leave time for an event that should
 * have been dropped to show up.
 */
package com.lanlevel.nxsignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.lanlevel.nxsignal.adapters.NxAdapter;
import com.lanlevel.nxsignal.adapters.NxAdapterManager;
import com.lanlevel.nxsignal.adapters.NxAdapterSignal;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.server.NxSignalServer;
import com.lanlevel.nxsignal.storage.NxDatabase;
import com.lanlevel.nxsignal.storage.NxDatabaseRow;
import com.lanlevel.nxsignal.storage.NxStorage;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NxSignalTest {

    /** Keeps what NxAdapterManager forwards to it, as an adapter that reads events would. */
    static class RecordingAdapter extends NxAdapter {
        /**
         * Synchronized because recorded() polls this list from the test thread while sendEvent
         * adds to it.
         */
        final List<NxEvent> events = Collections.synchronizedList(new ArrayList<NxEvent>());
        final List<Intent> intents = new ArrayList<>();

        RecordingAdapter() { setAdapterIdentifier("recorder"); }
        @Override public void start() { started = true; }
        /**
         * Always reports running, and the tests expect the manager to forward every event and
         * intent to it.
         */
        @Override public boolean isRunning() { return true; }
        @Override public void sendEvent(NxEvent event) { events.add(event); }
        @Override public void onReceive(Context context, Intent intent) { intents.add(intent); }
    }

    private ActivityController<Activity> controller;
    private NxSignalOptions options;
    private NxSignalServer server;
    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * recorder.
     */
    private final RecordingAdapter recorder = new RecordingAdapter();

    @Before
    public void resetSingletons() throws Exception {
        // The SDK's singletons outlive a test in Robolectric's sandbox: stop the last flush timer
        // and start from fresh managers.
        NxAdapter last = NxAdapterManager.getInstance().getAdapter("nxsignal");
        // The old adapter is fetched before the managers are cleared below, because afterwards
        // getInstance would hand out a fresh manager without it. flushTimer is private, hence the
        // reflection.
        Timer timer = last == null ? null : (Timer) field(NxAdapterSignal.class, "flushTimer").get(last);
        if (timer != null) {
            timer.cancel();
        }
        // Nulling these private static fields makes the next getInstance build fresh managers. It
        // also drops an install intent left by an earlier test, which
        // onReceive_keepsTheInstallIntentUntilTheAdaptersRun would otherwise see.
        field(NxActivityManager.class, "sharedInstance").set(null, null);
        field(NxAdapterManager.class, "sharedInstance").set(null, null);
        field(NxAdapterManager.class, "installIntent").set(null, null);
        // Only create(), not setup(), because launchEvents_areTrackedOnTheMainActivitysResume
        // drives start and resume itself after the SDK is started.
        controller = Robolectric.buildActivity(Activity.class).create();
        options = new NxSignalOptions();
        // A game id is required: start rejects options without one, and a missing API key is
        // derived from it.
        options.setGameId("battlejack");
    }

    @After
    public void stopServer() {
        // Tests that never start a server leave this null.
        if (server != null) {
            server.stop();
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Polls every 20 ms for at most 500 rounds, about 10 s. It then asserts once more, so a
     * condition that never comes true fails with "timed out" instead of passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void startWithRecorder() {
        NxSignal.start(controller.get(), null, options);
        // The recorder is added after start, once NxSignal has set up the adapter manager it
        // joins.
        NxAdapterManager.getInstance().addAdapter(recorder);
    }

    private NxEvent recorded(int index) throws InterruptedException {
        // Blocks until the recorder holds more than index events, so recorded(1) waits for a
        // second event.
        await(() -> recorder.events.size() > index);
        return recorder.events.get(index);
    }

    private void awaitSignature() throws Exception {
        Field signature = field(NxAdapterSignal.class, "signature");
        NxAdapter adapter = NxAdapterManager.getInstance().getAdapter("nxsignal");
        // The lambda wraps IllegalAccessException because BooleanSupplier cannot throw checked
        // exceptions.
        await(() -> {
            try {
                return signature.get(adapter) != null;
            } catch (IllegalAccessException ex) {
                throw new AssertionError(ex);
            }
        });
    }

    @Test
    public void start_checksItsInputAndSetsUpTheSdk() throws Exception {
        server = NxSignalServer.start(NxSignalServer.PORT);
        Activity activity = controller.get();
        // Null options and options without a game id are expected to give
        // IllegalArgumentException; a null activity gives NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> NxSignal.start(activity, null, null));
        assertThrows(NullPointerException.class, () -> NxSignal.start(null, null, options));
        assertThrows(IllegalArgumentException.class, () -> NxSignal.start(activity, null, new NxSignalOptions()));

        NxSignal.start(activity, null, options);

        assertTrue(NxConfigurationManager.getInstance().isReady());
        assertEquals(0, NxDatabase.getInstance().countEvents());
        assertTrue(NxAdapterManager.getInstance().getAdapter("nxsignal").isRunning());
        // A missing API key is derived from the game id.
        assertEquals(NxUtils.md5("toy.battlejack").toLowerCase(), NxActivityManager.getInstance().getApiKey());
        // A single start is expected to make exactly one signature request.
        await(() -> server.getSignatureCount() == 1);
        awaitSignature();
    }

    @Test
    public void reportCustomEvent_storesBatchesPostsAndDeletesOnlyAfterAnAnswer() throws Exception {
        server = NxSignalServer.start(NxSignalServer.PORT);
        NxSignal.start(controller.get(), null, options);
        awaitSignature();

        // Calls with an empty or a null event type are expected to store nothing, since the ten
        // calls below yield exactly ten posted events.
        NxSignal.reportCustomEvent("", new HashMap<String, Object>(), null);
        NxSignal.reportCustomEvent(null, null, null);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("stage", 3);
        // The tenth stored event reaches the flush threshold and the batch is posted.
        for (int i = 0; i < 10; i++) {
            NxSignal.reportCustomEvent("stage_clear", parameters, null);
        }
        await(() -> server.getEvents().size() == 10);
        // Rows are expected to be deleted only after the server answers, so the store is checked
        // for empty after the posted events are seen.
        await(() -> NxDatabase.getInstance().countEvents() == 0);
        for (JsonObject event : server.getEvents()) {
            assertEquals("stage_clear", event.get("event_type").getAsString());
            assertEquals(3, event.get("stage").getAsInt());
            assertTrue(event.has("platform_device_id") && event.has("platform_device_id_type"));
        }

        // A 5xx answer keeps the batch, which goes out with the next flush.
        server.setUnavailable(true);
        for (int i = 0; i < 10; i++) {
            NxSignal.reportCustomEvent("stage_clear", parameters, null);
        }
        // The second raw request is the failed post of this batch. The sleep gives a delete time
        // to show up, if one ran, before the ten rows are counted.
        await(() -> server.getRawRequestCount() == 2);
        Thread.sleep(300);
        assertEquals(10, NxDatabase.getInstance().countEvents());
        server.setUnavailable(false);
        // One more event flushes the kept batch with it: 10 first events + 10 retried + stage_fail
        // = 21 posted, after which the store is empty again.
        NxSignal.reportCustomEvent("stage_fail", null, null);
        await(() -> server.getEvents().size() == 21);
        await(() -> NxDatabase.getInstance().countEvents() == 0);
    }

    @Test
    public void reportLaunchEvent_isDroppedWhileAutoTrackingIsOn() throws Exception {
        startWithRecorder();
        // Dropped because auto tracking is on by default, as the single recorded event shows
        // later.
        NxSignal.reportLaunchEvent(NxLaunchType.RESUME);
        // This is the same options object passed to start, so the test relies on the SDK reading
        // it again rather than a copy taken at start.
        options.setAutoTrackLaunchEvents(false);
        Map<String, Object> parameters = new HashMap<>();
        // launch_type here is expected to be replaced by the APP_OPEN argument, while unclashing
        // keys such as from are kept.
        parameters.put("launch_type", "mine");
        parameters.put("from", "push");
        NxSignal.reportLaunchEvent(NxLaunchType.APP_OPEN, parameters);

        JSONObject body = recorded(0).getJson();
        assertEquals("launch_f", body.getString("event_type"));
        assertEquals("APP_OPEN", body.getString("launch_type"));
        assertEquals("push", body.getString("from"));
        // The sleep lets a late RESUME event surface before checking that only one event arrived.
        Thread.sleep(200);
        assertEquals(1, recorder.events.size());
    }

    @Test
    public void launchEvents_areTrackedOnTheMainActivitysResume() throws Exception {
        startWithRecorder();
        // The controller's activity is the one given to start. Its first resume is expected to
        // yield APP_OPEN, and the resume after a pause RESUME.
        controller.start().resume();
        controller.pause().resume();

        assertEquals("APP_OPEN", recorded(0).getJson().getString("launch_type"));
        assertEquals("RESUME", recorded(1).getJson().getString("launch_type"));
        assertEquals("launch_f", recorded(1).getEventType());
    }

    @Test
    public void reportRevenue_matchesReceiptAndSkuDetailsAndDropsMismatches() throws Exception {
        startWithRecorder();
        Bundle skuDetails = new Bundle();
        skuDetails.putStringArrayList("DETAILS_LIST", new ArrayList<>(Arrays.asList(
                "{\"productId\":\"other\",\"price\":\"$9.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":\"9990000\"}",
                "{\"productId\":\"GEM_PACK\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":\"990000\"}")));
        // A receipt whose productId matches no DETAILS_LIST entry is expected to be dropped.
        NxSignal.reportRevenue(skuDetails, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"unknown\",\"orderId\":\"GPA.0\"}"));
        // gem_pack is listed as GEM_PACK, so the test expects the match to ignore case.
        Intent receipt = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_pack\",\"orderId\":\"GPA.1\"}");
        Map<String, Object> custom = new HashMap<>();
        custom.put("store_id", "test store");
        NxSignal.reportRevenue(skuDetails, receipt, custom);

        NxEvent event = recorded(0);
        JSONObject body = event.getJson();
        assertEquals("purchase_f", body.getString("event_type"));
        assertEquals("gem_pack", body.getString("iap_sku"));
        assertEquals("$0.99", body.getString("displayed_price"));
        assertEquals("USD", body.getString("price_locale"));
        assertEquals("GPA.1", body.getString("receipt_id"));
        assertEquals("test store", body.getString("store_id"));
        // 0.99 agrees with both the "$0.99" string and 990000 micros / 1,000,000. The receipt
        // Intent itself is expected in the extras.
        assertEquals(0.99, (Double) event.getExtras().get("numeric_price"), 1e-9);
        assertEquals(receipt, event.getExtras().get("nx_revenue_receipt"));
        Thread.sleep(200);
        assertEquals(1, recorder.events.size());
    }

    @Test
    public void reportEconEvent_sendsTheEconomyFields() throws Exception {
        startWithRecorder();
        // A null econ type is expected to drop the event.
        NxSignal.reportEconEvent(null, "gold", 5L, 95L, "shop", "buy", null, null);
        Map<String, Object> custom = new HashMap<>();
        custom.put("target", "kept");
        // econ_type in the custom map is expected to lose to the SINK argument, while target is
        // kept.
        custom.put("econ_type", "overwritten");
        NxSignal.reportEconEvent(NxSignalEconType.SINK, "gold", 5L, 95L, "shop", "buy", null, custom);

        JSONObject body = recorded(0).getJson();
        assertEquals("econ_f", body.getString("event_type"));
        assertEquals("SINK", body.getString("econ_type"));
        assertEquals("gold", body.getString("virtual_currency_type"));
        assertEquals(5L, body.getLong("virtual_currency_amount"));
        assertEquals(95L, body.getLong("virtual_currency_balance"));
        assertEquals("shop", body.getString("source"));
        assertEquals("buy", body.getString("action"));
        assertEquals("kept", body.getString("target"));
        Thread.sleep(200);
        assertEquals(1, recorder.events.size());
    }

    @Test
    public void globalDefaultValues_dropNullsAreCopiedAndGoIntoEvents() throws Exception {
        startWithRecorder();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("server", "asia");
        defaults.put("level", 1);
        // The null guild value is expected to be left out, so 3 of the 4 entries are stored.
        defaults.put("guild", null);
        defaults.put("developer_player_id", "player-7");
        NxSignal.setGlobalDefaultValues(defaults);

        Map<String, Object> stored = NxSignal.getGlobalDefaultValues();
        assertEquals(3, stored.size());
        assertFalse(stored.containsKey("guild"));
        // Changing the returned map must not touch the stored defaults, so the getter is expected
        // to return a copy.
        stored.put("server", "changed");
        assertEquals("asia", NxSignal.getGlobalDefaultValues().get("server"));

        Map<String, Object> parameters = new HashMap<>();
        // Event parameters override defaults: level 2 wins over 1, while server and
        // developer_player_id come from the defaults.
        parameters.put("level", 2);
        NxSignal.reportCustomEvent("quest_f", parameters, null);
        JSONObject body = recorded(0).getJson();
        assertEquals("asia", body.getString("server"));
        assertEquals(2, body.getInt("level"));
        assertEquals("player-7", body.getString("developer_player_id"));
    }

    @Test
    public void setNPSN_storesItAndSendsALoginEvent() throws Exception {
        startWithRecorder();
        // A null NPSN is expected to be ignored, so only one login event follows.
        NxSignal.setNPSN(null);
        NxSignal.setNPSN("1234");

        JSONObject body = recorded(0).getJson();
        assertEquals("sdk_login_f", body.getString("event_type"));
        assertEquals("1234", body.getString("npsn"));
        Thread.sleep(200);
        assertEquals(1, recorder.events.size());
    }

    @Test
    public void clientMetadata_leavesOutIdentifyingFieldsAndAddsTheSession() throws Exception {
        startWithRecorder();
        NxSignal.setNPSN("1234");

        Map<String, Object> metadata = NxSignal.getClientMetadata();
        // None of these keys may appear in the metadata handed out.
        for (String key : new String[]{"signature", "nexon_device_id", "toy_service_id", "npsn", "env"}) {
            assertFalse(key, metadata.containsKey(key));
        }
        assertEquals(NxSDKGeneratedValues.getInstance().getSessionId(), metadata.get("session_id"));
        assertEquals("android", metadata.get("platform"));
        // npsn is still kept in the SDK's generated parameters; it is only left out of the client
        // metadata.
        assertEquals("1234", NxSDKGeneratedValues.getInstance().getParameters().get("npsn"));

        JSONObject json = new JSONObject(NxSignal.getJsonClientMetadata());
        // The JSON form must have as many keys as the map, so both forms carry the same fields.
        assertEquals(metadata.size(), json.length());
        assertEquals(metadata.get("session_id"), json.getString("session_id"));
    }

    @Test
    public void setOptions_takesOnlyTheConsoleSwitch() {
        NxSignal.start(controller.get(), null, options);
        assertThrows(NullPointerException.class, () -> NxSignal.setOptions(null));
        NxSignalOptions changed = new NxSignalOptions();
        changed.setOutputLoggingToConsole(true);
        // Only the console switch is expected to be applied: auto tracking stays on from the start
        // options.
        changed.setAutoTrackLaunchEvents(false);
        NxSignal.setOptions(changed);

        assertTrue(NxActivityManager.getInstance().getOptions().isOutputLoggingToConsole());
        assertTrue(NxActivityManager.getInstance().getOptions().isAutoTrackLaunchEvents());
    }

    @Test
    public void onReceive_keepsTheInstallIntentUntilTheAdaptersRun() {
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
        // Received before start, the install intent is expected to be held back from the recorder
        // added just after.
        new NxSignal().onReceive(controller.get(), install);
        NxAdapterManager.getInstance().addAdapter(recorder);
        assertTrue(recorder.intents.isEmpty());

        // start is expected to deliver the held intent once. resetSingletons clears installIntent,
        // so an intent from another test cannot appear here.
        NxSignal.start(controller.get(), null, options);
        assertEquals(Collections.singletonList(install), recorder.intents);

        Intent second = new Intent("com.android.vending.INSTALL_REFERRER");
        // After start, a new intent is expected to reach the adapters right away.
        new NxSignal().onReceive(controller.get(), second);
        assertEquals(Arrays.asList(install, second), recorder.intents);
    }

    @Test
    public void storageLimit_dropsTwentyPercentOfTheLimitOldestFirst() throws Exception {
        // No server: without a signature nothing is sent, so the events pile up.
        startWithRecorder();
        // With 1000 rows stored, one more event is expected to drop the 200 oldest (n 0–199). That
        // leaves n 200–999 at indexes 0–799 and one_more at 800, for 801 rows.
        for (int i = 0; i < 1000; i++) {
            NxDatabase.getInstance().insertEvent(new NxEvent(new JSONObject().put("event_type", "filler").put("n", i)));
        }
        NxSignal.reportCustomEvent("one_more", null, null);

        await(() -> NxDatabase.getInstance().countEvents() == 801);
        List<NxDatabaseRow> rows = NxDatabase.getInstance().selectEvents(1000);
        assertEquals(200, new JSONObject(rows.get(0).getEventBody()).getInt("n"));
        assertEquals("one_more", rows.get(800).getEventType());
    }

    @Test
    public void legacyEventsFile_isRecoveredIntoTheDatabaseAndDeleted() throws Exception {
        // The legacy file holds inflight and queue arrays of event JSON strings. Inflight rows are
        // expected before queued ones, and the file is removed after import.
        File legacy = new File(controller.get().getFilesDir(), "NxEvents.json");
        try (FileWriter writer = new FileWriter(legacy)) {
            writer.write("{\"inflight\":[\"{\\\"event_type\\\":\\\"old_inflight\\\"}\"],"
                    + "\"queue\":[\"{\\\"event_type\\\":\\\"old_queued\\\"}\"]}");
        }
        NxSignal.start(controller.get(), null, options);

        List<NxDatabaseRow> rows = NxDatabase.getInstance().selectEvents(10);
        assertEquals(2, rows.size());
        assertEquals("old_inflight", rows.get(0).getEventType());
        assertEquals("old_queued", rows.get(1).getEventType());
        assertFalse(NxStorage.getInstance().fileExists("NxEvents.json"));
    }

    @Test
    public void sendAdjustEventWithCallbackValues_doesNothingWithoutTheAdjustAdapter() throws Exception {
        startWithRecorder();
        // With no Adjust adapter set, the call is expected to reach no adapter at all, the
        // recorder included.
        assertNull(NxActivityManager.getInstance().getAdjustAdapter());
        NxSignal.sendAdjustEventWithCallbackValues("token", new HashMap<String, Object>());
        Thread.sleep(200);
        assertTrue(recorder.events.isEmpty());
    }
}
