/*
 * Stores each incoming event in NxDatabase and sends stored events in batches to an HTTP endpoint
 * once the server has returned a signature. start reads the adapter settings and opens a serial
 * DispatchQueue. It then replays any legacy event file, schedules a repeating flush timer and
 * queues the first signature request. flush decides whether to queue sendEventsAsync, which holds
 * a one-permit semaphore while a batch built from database rows is posted. The HTTP callbacks are
 * routed by request URL: they delete or keep the sent rows and release the semaphore, or store the
 * signature and schedule retries. Stored events are capped by eventStorageLimit.
 */
package com.lanlevel.nxsignal.adapters;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.config.NxAdapterConfiguration;
import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.config.NxConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.event.NxPlatformDeviceIdInfo;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.networking.NxHttpService;
import com.lanlevel.nxsignal.networking.NxHttpTask;
import com.lanlevel.nxsignal.networking.NxHttpTaskHandler;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxDatabase;
import com.lanlevel.nxsignal.storage.NxDatabaseRow;
import com.lanlevel.nxsignal.storage.NxStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NxAdapterSignal extends NxAdapter implements NxHttpTaskHandler {

    private static String TAG = "NxAdapterSignal";
    private static String ADAPTER_SIGNAL_NAME = "nxsignal";

    // Internal Queue Constants
    private static final String NX_EVENTS_STORAGE_FILE = "NxEvents.json";
    /**
     * Array names inside the legacy storage file read by recoverStorage.
     */
    private static final String KEY_QUEUE = "queue";
    private static final String KEY_INFLIGHT = "inflight";
    /**
     * Key of the queue that getQueueWithKey returns in start; sends and signature requests run on
     * it in order.
     */
    public static final String INTERNAL_QUEUE_NAME = "io.Nexon.NxAdapterSignal.queue";

    // API Constants
    private static final int NX_PAYLOAD_VERSION = 1;
    private static final String API_PATH_URL = "api/raw";
    private static final String SIGNATURE_PATH_URL = "api/create_sig";
    /**
     * Seconds before a signature request is retried; multiplied by 1000 for Timer, giving 15000
     * ms.
     */
    private static final int SIGNATURE_REQUEST_COOLDOWN_SECS = 15;

    // Flush Type Definitions
    enum FlushType {
        EVENT,
        TIMER,
        SIGNATURE
    }

    // Private Properties Read From Configurations
    private NxConfiguration configuration;
    private NxAnalyticsConfiguration analyticsConfiguration;
    private NxAdapterConfiguration adapterConfiguration;
    private int maxEventsPerBatchSend;
    private int eventStorageLimit;
    private int numberOfEventsInQueueFlushThreshold;
    private int sendCooldown;
    /**
     * Period of the flush timer in milliseconds; start overwrites the initial 60 before the timer
     * is scheduled.
     */
    private long timeTillBatchSendingToServer = 60;

    // Initialize Internal Queue, Flush Timer, and Storage
    private final Semaphore flushSemaphore = new Semaphore(1, true);
    private DispatchQueue internalQueue;
    /**
     * Stays null until a 200 response with a non-empty "sig" arrives; flush and sendEventsAsync do
     * nothing without it.
     */
    private String signature = null;
    private Timer flushTimer;

    public NxAdapterSignal() {
        this.setAdapterIdentifier(ADAPTER_SIGNAL_NAME);
    }

    @Override
    public void start() {
        // A second call while started only logs a warning, so the timer and queue are not created
        // twice.
        if (!this.started) {

            // Check for config data
            if (NxConfigurationManager.getInstance().isReady()) {

                // Access config and backup data from the Configuration Manager
                this.configuration = NxConfigurationManager.getInstance().getConfiguration();
                this.analyticsConfiguration = this.configuration.getAnalyticsConfiguration();
                this.adapterConfiguration = this.configuration.getAdapterConfiguration(this.getAdapterIdentifier());

                // Set Configuration Values based on the respective Analytics & Adapter Configurations
                maxEventsPerBatchSend = adapterConfiguration.getMaxEventsPerBatchSend();
                eventStorageLimit = adapterConfiguration.getEventStorageLimit();
                numberOfEventsInQueueFlushThreshold = adapterConfiguration.getNumberOfEventsInQueueFlushThreshold();
                sendCooldown = adapterConfiguration.getSendCooldown();
                // Configured in seconds; for example 30 becomes a 30000 ms timer period.
                timeTillBatchSendingToServer = adapterConfiguration.getTimeTillBatchSendingToServer()* 1000;

                // Create internal queue and start flush timer task
                this.internalQueue = DispatchQueue.getQueueWithKey(NxAdapterSignal.INTERNAL_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
                this.internalQueue.setPauseState(false);

                // Runs after internalQueue exists because replayed events go through sendEvent and
                // flush, which may queue work on it. On a first start no signature is held yet, so
                // replayed events only land in the database.
                this.recoverStorage();

                this.flushTimer = new Timer();
                // Zero delay makes the first timer flush run immediately. It runs on the Timer's
                // own thread, and flush only queues the actual send onto internalQueue.
                this.flushTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        NxLogger.verbose(NxAdapterSignal.TAG,"[TimerTask.run] Timer elapsed, queueing flush event batch.");
                        flush(FlushType.TIMER);
                    }
                }, 0, timeTillBatchSendingToServer);

                // Get the Signature from the Server
                this.internalQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        sendSignatureRequest();
                    }
                });

                // Signal that we started the Adapter
                this.started = true;
            }
            else {
                NxLogger.error(NxAdapterSignal.TAG,"[start] Cannot find adapter configuration and/or data. Cannot start adapter %s...", this.getAdapterIdentifier());
            }
        } else {
            NxLogger.warn(NxAdapterSignal.TAG,"[start] Adapter %s is already running...", this.getAdapterIdentifier());
        }
    }

    @Override
    public boolean isRunning() {
        // The adapter counts as running only after a successful start, and only while its
        // configuration still says it is enabled.
        return (this.configuration != null &&
                this.started &&
                this.analyticsConfiguration != null &&
                this.adapterConfiguration != null &&
                this.adapterConfiguration.isEnabled());
    }

    @Override
    public void sendEvent(NxEvent event) {
        // Storing first means the new event is counted by flush's threshold check and can be part
        // of the batch it triggers.
        this.storeEvent(event);
        this.flush(FlushType.EVENT, event);
    }

    private void storeEvent(NxEvent event) {
        if ( NxDatabase.getInstance().insertEvent(event) ) {
            NxLogger.verbose(NxAdapterSignal.TAG,"[storeEvent] Event %s stored to database.", event.getEventType());
            // The limit is checked only after a successful insert.
            this.checkStoredEventsLimit();
        }
        else {
            NxLogger.verbose(NxAdapterSignal.TAG,"[storeEvent] Failed to store event %s into database. Events count: %d",
                    event.getEventType(),NxDatabase.getInstance().countEvents());
        }
    }

    private void flush(FlushType flushType) {
        this.flush(flushType, null);
    }

    /**
     * Example with threshold 10: the 9th stored event, if not a trigger type, only logs; the 10th
     * queues a send. A TIMER flush with one stored event queues a send, and with zero events no
     * flush type sends anything.
     */
    private void flush(FlushType flushType, NxEvent event) {

        // We need a signature to flush
        if ( this.gotSignature() ) {

            int eventCount = NxDatabase.getInstance().countEvents();

            if ( eventCount > 0 ) {

                boolean forSignature = (flushType == FlushType.SIGNATURE);
                boolean forTimer = (flushType == FlushType.TIMER);

                // Timer and signature flushes pass a null event, so only EVENT flushes can match a
                // configured trigger type.
                boolean forTriggerEvent = (event != null) && ( adapterConfiguration.isFlushTrigger(event.getEventType()) );

                boolean forEventThreshold = eventCount >= this.numberOfEventsInQueueFlushThreshold;

                // Several send tasks can be queued at once; the semaphore in sendEventsAsync makes
                // the extra ones return early.
                if ( forSignature || forTimer || forTriggerEvent || forEventThreshold ) {
                    this.internalQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            sendEventsAsync();
                        }
                    });
                }
                else {
                    NxLogger.verbose(NxAdapterSignal.TAG,"[flush] Not a flush trigger event, or not enough events for flush threshold.");
                }
            }
            else {
                NxLogger.verbose(NxAdapterSignal.TAG,"[flush] Database is empty, nothing to flush!");
            }
        }
        else {
            NxLogger.verbose(NxAdapterSignal.TAG,"[flush] Cannot find a signature - not ready to flush events yet. Will retry later...");
        }
    }

    private void sendEventsAsync() {

        // We try to acquire the flush semaphore. If it was not successful, we cannot flush yet,
        // so we signal failure;
        if ( !this.flushSemaphore.tryAcquire() ) {
            NxLogger.verbose(NxAdapterSignal.TAG,"[sendEventsAsync] Failed to acquire flush semaphore, event queue is already sending...");
            return;
        }

        if( !this.gotSignature() ) {
            NxLogger.verbose(NxAdapterSignal.TAG,"[sendEventsAsync] No signature found, cannot send event batch!");
            return;
        }

        NxLogger.verbose(NxAdapterSignal.TAG,"[sendEventsAsync] Flush semaphore acquired. Starting payload creation...");

        // Passed to the HTTP call as companion data so the callbacks delete exactly these rows.
        List<Long> eventIds = new ArrayList<>( this.maxEventsPerBatchSend );
        JSONArray events = new JSONArray();

        // Fetches at most maxEventsPerBatchSend rows; rows beyond that wait for the next flush.
        ArrayList<NxDatabaseRow> batchedEvent = NxDatabase.getInstance().selectEvents( this.maxEventsPerBatchSend );

        // No request is made, so no callback will release the permit; it is released here instead.
        if(batchedEvent.size() == 0 ){
            this.flushSemaphore.release();
            NxLogger.verbose(NxAdapterSignal.TAG,"[sendEventsAsync] Nothing to flush, batch is empty. Flush semaphore released.");
        }
        else {

            // Loop through each Db Row in the list to assemble the payload
            NxDatabaseRow row;
            for (int i = 0; i < batchedEvent.size(); i++) {

                row = batchedEvent.get(i);
                // The id is added before the body is parsed, so a row whose body fails to parse is
                // left out of the payload but is still in eventIds for the callbacks.
                eventIds.add(row.getEventId());

                String eventBody = row.getEventBody();
                JSONObject rowEventBody;
                try {
                    rowEventBody = new JSONObject(eventBody);
                    // Each event carries the signature held at send time plus the platform device
                    // id and type, added here rather than when the event was stored.
                    rowEventBody.put("signature", this.signature);

                    // SDK must add platform_device_id and platform_device_id_type to EVERY event
                    NxPlatformDeviceIdInfo idInfo = NxSDKGeneratedValues.getInstance().getOrCreatePlatformDeviceIdInfo();
                    rowEventBody.put("platform_device_id", idInfo.getId());
                    rowEventBody.put("platform_device_id_type", idInfo.getIdType());
                    events.put(rowEventBody);
                } catch (JSONException ex) {
                    NxLogger.error(NxAdapterSignal.TAG,"[sendEventsAsync] Failed to create JSON Object for event:\nevent_id: %d\nevent_type: %s\nevent_priority: %d\nevent_body: %s",
                            row.getEventId(),
                            row.getEventType(),
                            row.getPriority(),
                            row.getEventBody() != null ? row.getEventBody() : "<NULL>");
                }
            }

            // Build Request JSON
            NxHttpService httpService = NxHttpService.getInstance();
            String environment = NxActivityManager.getInstance().getOptions().getEnvironment();
            String appId = this.analyticsConfiguration.getAppId();

            // The server URL for the current environment plus "api/raw"; the callbacks build the
            // same string to recognise this request.
            String sendEventsUrl = this.getServerUrl(NxAdapterSignal.API_PATH_URL);

            // Keys are app id "nxa", environment "nxenv", event array "e" and payload version
            // "nxv".
            JSONObject payload = new JSONObject();
            try {
                payload.put("nxa", appId);
                payload.put("nxenv", environment);
                payload.put("e", events);
                payload.put("nxv", NX_PAYLOAD_VERSION );
            } catch (JSONException ex) {
                NxLogger.error(NxAdapterSignal.TAG,"[sendEventsAsync] Error creating JSONObject of batched events. " + ex.getMessage());
            }

            String payloadString = payload.toString();

            NxLogger.verbose(NxAdapterSignal.TAG,"[sendEventsAsync] Payload:\n %s", payloadString);

            // Send JSON Payload via POST
            httpService.sendPostJson(sendEventsUrl, payloadString, this, eventIds);
        }
    }

    /**
     * Example with limit 1000: a count of 1001 drops 200 rows, leaving 801; a count of exactly
     * 1000 drops nothing.
     */
    private void checkStoredEventsLimit() {
        int eventCount = NxDatabase.getInstance().countEvents();
        if (eventCount > this.eventStorageLimit ) {
            NxLogger.warn(NxAdapterSignal.TAG,"[sendEvent] Dropping events as storage is size %d but limit is %d.",
                    eventCount,this.eventStorageLimit);
            this.dropEvents();
        }
        else {
            NxLogger.verbose(NxAdapterSignal.TAG,
                    "[sendEvent] There are %d stored events and the limit is %d, no need to drop any events.",
                    eventCount ,this.eventStorageLimit);
        }
    }

    private void dropEvents() {
        // drop 20% of events
        int numberToDrop = (int) (this.eventStorageLimit * .20);

        NxDatabase.getInstance().deleteEvents(numberToDrop);

        // Check how many stored events left after dropping
        NxLogger.verbose(NxAdapterSignal.TAG,
                "[dropEvents] There are %d remaining events after the drop.", NxDatabase.getInstance().countEvents());
    }

    /**
     * Called for any completed events request, so non-200 status codes are handled here too.
     */
    private void onSuccessfulEventsSend(NxHttpTask task) {
        NxLogger.verbose(NxAdapterSignal.TAG,"[handleSuccessfulHttpTaskCallback] Event successfully sent.");

        int statusCode = task.getStatusCode();
        NxLogger.verbose(NxAdapterSignal.TAG,"[handleSuccessfulHttpTaskCallback] Status Code: %d", statusCode);
        NxLogger.verbose(NxAdapterSignal.TAG,"[handleSuccessfulHttpTaskCallback] Body Response: %s", task.getStringBody());

        // The list of row ids that sendEventsAsync passed to sendPostJson.
        List<Long> eventIds = (List<Long>) task.getCompanionData();

        // 5xx errors, do not delete events. will retry when issue is fixed
        if (statusCode >= 500) {
            NxLogger.warn(NxAdapterSignal.TAG,"[handleSuccessfulHttpTaskCallback] Got %s response when sending events to %s. Will retry later...",
                    statusCode, task.getTaskUrl());
        }
        // even if it is failure code we delete event as it is not a server error
        else {
            // Any status below 500 other than 200, such as 400, still deletes the batch, so those
            // events are not resent.
            if (task.getStatusCode() != 200) {
                NxLogger.error(NxAdapterSignal.TAG,"[handleSuccessfulHttpTaskCallback] Got %s response when sending events to %s so events have been dropped and will not be resent",
                        statusCode, task.getTaskUrl());
            }

            // Drop the sent events from the database
            if (NxDatabase.getInstance().deleteEvents(eventIds)) {
                NxLogger.verbose(NxAdapterSignal.TAG,"[handleSuccessfulHttpTaskCallback] Events deleted from database. Events in database: " + NxDatabase.getInstance().countEvents());
            } else {
                NxLogger.error(NxAdapterSignal.TAG,"[handleSuccessfulHttpTaskCallback] Failed to delete events from database. Events in database: " + NxDatabase.getInstance().countEvents());
            }
        }

        // Reached on every branch, so the next flush can send.
        this.flushSemaphore.release();
        NxLogger.verbose(NxAdapterSignal.TAG,"[handleSuccessfulHttpTaskCallback] Flush semaphore released.");
    }


    /**
     * On 5xx the rows are kept and pending queue work is dropped; on other codes the batch is
     * deleted.
     */
    private void onFailedEventsSend(NxHttpTask task) {

        int statusCode = task.getStatusCode();

        NxLogger.error(NxAdapterSignal.TAG,"[handleFailedHttpTaskCallback] Failed");
        NxLogger.error(NxAdapterSignal.TAG,"[handleFailedHttpTaskCallback] Status Code: %d", statusCode);

        List<Long> eventIds = (List<Long>) task.getCompanionData();

        NxLogger.verbose(NxAdapterSignal.TAG,"[handleFailedHttpTaskCallback] Number of events in payload %d", eventIds.size());

        // Handle 5XX Errors (server error)
        if (500 <= statusCode && statusCode < 600) {

            NxLogger.verbose(NxAdapterSignal.TAG,"[handleFailedHttpTaskCallback] Stopping further event queue tasks from running due to 5XX errors.");

            // Clear the internal queue, so it stops flushing events due to server issues
            this.internalQueue.clear();
        }
        // Handle non-5XX errors (errors that are not server errors)
        else {
            NxLogger.verbose(NxAdapterSignal.TAG,"[handleFailedHttpTaskCallback] Dropping current batch of in flight events.");

            // Drop the inflight payload so we don't continuously send potentially bad data.
            if (NxDatabase.getInstance().deleteEvents(eventIds)) {
                NxLogger.verbose(NxAdapterSignal.TAG,"[handleFailedHttpTaskCallback] Events deleted from database. Events in database: " + NxDatabase.getInstance().countEvents());
            } else {
                NxLogger.error(NxAdapterSignal.TAG,"[handleFailedHttpTaskCallback] Failed to delete events from database. Events in database: " + NxDatabase.getInstance().countEvents());
            }
        }

        // Release the Flush Semaphore so another flush may take place.
        this.flushSemaphore.release();
        NxLogger.verbose(NxAdapterSignal.TAG,"[handleFailedHttpTaskCallback] Flush semaphore released.");
    }

    /**
     * Runs first on internalQueue from start and later on a retry Timer thread; the response
     * arrives through handleSuccessfulHttpTaskCallback or handleFailedHttpTaskCallback.
     */
    private void sendSignatureRequest() {

        // Get Nexon Device ID
        String nexonDeviceId = NxSDKGeneratedValues.getInstance().getOrCreateNexonDeviceId();

        // Returns without scheduling a retry, so the signature stays null and no batches are sent.
        if(nexonDeviceId == null) {
            NxLogger.error(NxAdapterSignal.TAG,"[sendSignatureRequest] nexon_device_id does not exist, cannot request signature.");
            return;
        }

        String authToken = NxActivityManager.getInstance().getApiKey();
        String sendSignatureUrl = this.getServerUrl(NxAdapterSignal.SIGNATURE_PATH_URL);

        NxHttpService httpService = NxHttpService.getInstance();

        Map<String, String> signatureAuthJson = new HashMap<>();
        signatureAuthJson.put("api_key", authToken);
        signatureAuthJson.put("nexon_device_id", nexonDeviceId);

        // Produces a body of the form {"api_key": ..., "nexon_device_id": ...}.
        JSONObject payload = new JSONObject(signatureAuthJson);

        NxLogger.verbose(NxAdapterSignal.TAG,"[sendSignatureRequest] Sending signature request.");
        NxLogger.verbose(NxAdapterSignal.TAG,"[sendSignatureRequest] nexon_device_id: " + nexonDeviceId);

        // No companion data is passed; the callback is matched to this request by its URL alone.
        httpService.sendPostJson(sendSignatureUrl,payload.toString(), this,null);
    }

    private void onSuccessfulSignatureReceived(NxHttpTask task) {

        // Starts true so an invalid task is retried. A 200 response clears it even if "sig" cannot
        // be read, and other codes retry only for 503.
        boolean shouldRetry = true;

        // Check to make sure the task was successful
        if (task.isValid()) {

            // Get status code
            int statusCode = task.getStatusCode();

            // If status code is 200, extract the signature
            if (statusCode == 200) {

                shouldRetry = false;

                // Get Body String and convert to JSON Object
                String body = task.getStringBody();
                String signature = "";
                JSONObject bodyJson;
                try {
                    bodyJson = new JSONObject(body);
                    // getString throws JSONException when "sig" is absent; the catch below logs it
                    // and schedules no retry.
                    signature = bodyJson.getString("sig");

                    if ( signature != null && !signature.isEmpty() ) {
                        NxLogger.info(NxAdapterSignal.TAG,"[handleHttpTaskCallback] Signature received.");

                        this.updateSignature(signature);

                        // The signature has been updated. This allows us to flush any stored events (by passing our the specific case)
                        this.flush(FlushType.SIGNATURE);

                    }
                    else {
                        NxLogger.error(NxAdapterSignal.TAG,"[handleHttpTaskCallback] Signature was null or empty.");
                    }

                } catch (JSONException ex) {
                    NxLogger.error(NxAdapterSignal.TAG,"[handleHttpTaskCallback] Error extracting signature from JSON object %s.", ex.getMessage());
                }
            }
            else {
                NxLogger.error(NxAdapterSignal.TAG, "[handleHttpTaskCallback] Got Non 200 status code %d for signature request.", task.getStatusCode());
                NxLogger.error(NxAdapterSignal.TAG, "[handleHttpTaskCallback] Body response:\n" + task.getStringBody());

                // Only retry when the service is unavailable
                shouldRetry = task.getStatusCode() == 503;
            }
        }

        if(shouldRetry) {
            // A one-shot Timer whose task cancels it to end its thread; each retry creates a fresh
            // Timer.
            final Timer timer = new Timer();
            timer.schedule( new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    sendSignatureRequest();
                }
            }, SIGNATURE_REQUEST_COOLDOWN_SECS*1000);
        }
    }

    /**
     * Only logs: unlike onSuccessfulSignatureReceived, no retry is scheduled here.
     */
    private void onFailedSignatureReceived(NxHttpTask task) {
        NxLogger.error(NxAdapterSignal.TAG,"HTTP signature request failed. Status code: %d", task.getStatusCode());
    }

    private boolean gotSignature() {
        return (this.signature != null);
    }

    private void updateSignature(String sig) {
        this.signature = sig;

        if ( this.signature != null) {
            NxLogger.verbose(NxAdapterSignal.TAG,"[updateSignature] Signature updated: %s", (this.signature != null));
        }
        else {
            NxLogger.warn(NxAdapterSignal.TAG,"[updateSignature] Signature updated, but set to null!");
        }
    }

    /**
     * Reads the environment on every call, so URLs follow the current options.
     */
    private String getServerUrl(String path) {
        String environment = NxActivityManager.getInstance().getOptions().getEnvironment();
        return this.analyticsConfiguration.getApiServerUrl(environment) + path;
    }

    // region NxHttpTaskHandler Delegate Implementation

    @Override
    public void handleSuccessfulHttpTaskCallback(NxHttpTask task) {
        // Determine what to do the HTTPTask depending on what the task url is
        // Request signature task
        if (task.getTaskUrl().equalsIgnoreCase(this.getServerUrl(NxAdapterSignal.SIGNATURE_PATH_URL))) {
            this.onSuccessfulSignatureReceived(task);
        }
        // Analytics event task
        else if (task.getTaskUrl().equalsIgnoreCase(this.getServerUrl(NxAdapterSignal.API_PATH_URL))) {
            this.onSuccessfulEventsSend(task);
        }
    }

    @Override
    public void handleFailedHttpTaskCallback(NxHttpTask task) {
        if (task.getTaskUrl().equalsIgnoreCase(this.getServerUrl(NxAdapterSignal.SIGNATURE_PATH_URL))) {
            this.onFailedSignatureReceived(task);
        }
        // Analytics event task
        else if (task.getTaskUrl().equalsIgnoreCase(this.getServerUrl(NxAdapterSignal.API_PATH_URL))) {
            this.onFailedEventsSend(task);
        }
    }

    //endregion

    private void recoverStorage(){

        // The legacy file holds "inflight" and "queue" arrays of JSON strings, each rebuilt as an
        // NxEvent and passed through sendEvent into the database. A missing array or a bad entry
        // throws JSONException and stops the replay, but events already replayed stay stored. The
        // finally block deletes the file in every case once its contents have loaded, so a
        // malformed file is not read again.
        if(NxStorage.getInstance().fileExists(NxAdapterSignal.NX_EVENTS_STORAGE_FILE)){
            NxLogger.info(NxAdapterSignal.TAG, "[recoverStorage] Legacy %s storage file still exists. Loading the data...", NX_EVENTS_STORAGE_FILE);
            String fileBody = NxStorage.getInstance().loadStringFromFile(NX_EVENTS_STORAGE_FILE,"UTF-8");
            if(fileBody != null){
                try {
                    JSONObject storedEventsJson = new JSONObject(fileBody);
                    JSONArray inflightEvents = storedEventsJson.getJSONArray(NxAdapterSignal.KEY_INFLIGHT);
                    JSONArray priorityQueueEvents = storedEventsJson.getJSONArray(NxAdapterSignal.KEY_QUEUE);

                    if(inflightEvents == null) inflightEvents = new JSONArray();
                    if(priorityQueueEvents == null) priorityQueueEvents = new JSONArray();

                    NxLogger.verbose(NxAdapterSignal.TAG,
                            "[recoverStorage] To be loaded %d in flight and %d priority queue from storage. In total, %d events will be added to the database.",
                            inflightEvents.length(),
                            priorityQueueEvents.length(),
                            ( inflightEvents.length() + priorityQueueEvents.length() ) );

                    // In-flight events are replayed before queued ones, so they are inserted into
                    // the database first.
                    for(int q=0; q < inflightEvents.length(); q++){
                        String event = inflightEvents.getString(q);
                        JSONObject eventJson = new JSONObject(event);
                        NxEvent nxEvent = new NxEvent(eventJson);
                        this.sendEvent(nxEvent);
                    }

                    for(int q=0; q < priorityQueueEvents.length(); q++){
                        String event = priorityQueueEvents.getString(q);
                        JSONObject eventJson = new JSONObject(event);
                        NxEvent nxEvent = new NxEvent(eventJson);
                        this.sendEvent(nxEvent);
                    }

                } catch (JSONException ex) {
                    NxLogger.error(NxAdapterSignal.TAG, "[recoverStorage] Error loading storage file %s", ex.getMessage());
                } finally {
                    NxStorage.getInstance().deleteFile(NX_EVENTS_STORAGE_FILE);
                }
            }
        }
        else {
            NxLogger.verbose(NxAdapterSignal.TAG, "[recoverStorage] Legacy %s storage file does not exist. Skipping...", NX_EVENTS_STORAGE_FILE);
        }
    }
}
