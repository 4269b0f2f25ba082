/*
 * Buffers analytics events in memory and sends them to the "/events/" endpoint together with
 * device and user details. Events are recorded by the a(AnalyticsEventType, ...) overloads into
 * the list f under this object's lock. a(c) copies and clears that list, then a(List, c) builds
 * the payload and sends it outside the lock. A send that fails with a retriable error stores the
 * payload in e under a random key and rethrows. The constructor registers this object with
 * domain.o(), whose callback a(EventType) resends each stored payload, while b(c) sends a single
 * app-start event straight away without touching the buffer.
 */
package com.helpshift.analytics.a;

import com.helpshift.account.domainmodel.c;
import com.helpshift.analytics.AnalyticsEventType;
import com.helpshift.common.AutoRetryFailedEventDM;
import com.helpshift.common.a_2;
import com.helpshift.common.c_2;
import com.helpshift.common.d;
import com.helpshift.common.domain.b.k;
import com.helpshift.common.domain.b.m;
import com.helpshift.common.domain.e;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Device;
import com.helpshift.common.platform.network.h;
import com.helpshift.common.platform.o;
import com.helpshift.common.platform.q;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class a implements a_2 {

    /**
     * Created lazily on the first recorded event, so it stays null until then; a() and b() treat
     * null as an empty buffer.
     */
    private List<com.helpshift.analytics.b.a> f;
    private final o d_3;
    private final q c;
    private final e b;
    private final com.helpshift.analytics.a_2 e;
    private com.helpshift.configuration.a.a g;
    /**
     * Formats seconds with exactly three decimals and a dot separator whatever the device locale,
     * so 1500 ms becomes "1.500".
     */
    private static final DecimalFormat a = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

    public a(e domain, final q platform) {
        this.b = domain;
        this.c = platform;
        this.d_3 = platform.p();
        this.e = platform.i();
        g = domain.e();
        // Registers for ANALYTICS retries so that a(AutoRetryFailedEventDM.EventType) below gets
        // called back.
        domain.o().a(AutoRetryFailedEventDM.EventType.ANALYTICS, this);
    }

    private void a(final com.helpshift.analytics.b.a event) {
        if (f == null) {
            f = new ArrayList<>();
        }
        f.add(event);
    }

    public void a(final AnalyticsEventType analyticsEventType, Map<String, Object> extraValues) {
        synchronized (this) {
            final DecimalFormat formatter = a;
            double n = System.currentTimeMillis();
            Double.isNaN(n);
            // Dividing milliseconds by 1000 gives seconds whose fractional part keeps the
            // millisecond digits.
            final String timestamp = formatter.format(n / 1000.0);
            // A fresh random UUID per event, so two events recorded in the same millisecond still
            // get different ids.
            String id = UUID.randomUUID().toString();
            com.helpshift.analytics.b.a event = new com.helpshift.analytics.b.a(id, analyticsEventType, extraValues, timestamp);
            a(event);
        }
    }

    public synchronized void a(AnalyticsEventType eventType, String refersToId) {
        Map<String, Object> extraValues = new HashMap<>();
        // Wraps the referenced id in a one-entry map under the key "id" before delegating to the
        // map overload.
        extraValues.put("id", refersToId);
        a(eventType, extraValues);
    }

    public synchronized void a(AnalyticsEventType eventType) {
        // The cast selects the map overload, so the event is stored with null extra values.
        a(eventType, (Map<String, Object>) null);
    }

    /**
     * The events are copied and the buffer cleared under one lock before sending, so events added
     * during the send stay for the next batch. A failed send does not put the copied events back in
     * the buffer.
     */
    public void a(c user) {
        List<com.helpshift.analytics.b.a> events;
        synchronized (this) {
            events = b();
            a();
        }
        // The network send runs outside the lock, so other threads can keep recording events while
        // it is in progress.
        a(events, user);
    }

    @Override
    public void a(AutoRetryFailedEventDM.EventType type) {
        // Retry callbacks for other event types are ignored.
        if (type != AutoRetryFailedEventDM.EventType.ANALYTICS) {
            return;
        }

        Map<String, HashMap<String, String>> failedRequestToRetry = e.a();
        if (failedRequestToRetry != null && failedRequestToRetry.size() > 0) {
            k sendApi = c();
            // Each stored payload is rebuilt into an h config and sent through a fresh c() chain.
            // e.a(key) is called after a success or a non-retriable failure, while any other
            // failure is rethrown and ends the loop, leaving the remaining keys for a later
            // callback.
            for (String retryApiKey : failedRequestToRetry.keySet()) {
                try {
                    h apiConfig = new h(failedRequestToRetry.get(retryApiKey));
                    sendApi.a(apiConfig);
                    e.a(retryApiKey);
                } catch (RootAPIException rootAPIException) {
                    if (rootAPIException.exceptionType == NetworkException.NON_RETRIABLE) {
                        e.a(retryApiKey);
                    } else {
                        throw rootAPIException;
                    }
                }
            }
        }
    }

    private void a(List<com.helpshift.analytics.b.a> events, c user) {
        // Returns before building a payload when c_2.a accepts the list.
        if (c_2.a(events)) {
            return;
        }
        final String JSONEvents = d_3.b(events);
        final HashMap<String, String> payload = a(JSONEvents, user);

        try {
            h apiConfig = new h(payload);
            c().a(apiConfig);
        } catch (RootAPIException rootAPIException) {
            // Non-retriable failures are dropped without storing the payload or rethrowing. Other
            // failures store the payload under a new UUID key, pass the type and a value from the
            // exception to domain.o(), then propagate to the caller.
            if (rootAPIException.exceptionType != NetworkException.NON_RETRIABLE) {
                String retryKey = UUID.randomUUID().toString();
                e.a(retryKey, payload);
                b.o().a(AutoRetryFailedEventDM.EventType.ANALYTICS, rootAPIException.a());
                throw rootAPIException;
            }
        }
    }

    private k c() {
        // Builds a new three-layer chain on every call: o posts to "/events/" and is wrapped by e,
        // which is wrapped by h.
        com.helpshift.common.domain.b.o sendEventsToServer = new com.helpshift.common.domain.b.o("/events/", b, c);
        com.helpshift.common.domain.b.e conditionalSendingApi = new com.helpshift.common.domain.b.e(sendEventsToServer);
        return new com.helpshift.common.domain.b.h(conditionalSendingApi);
    }

    private HashMap<String, String> a(final String eventString, c user) {
        HashMap<String, String> payload = m.a(user);
        // The "id" entry comes from c(user) and replaces any "id" that m.a(user) may already have
        // put in.
        String userId = c(user);
        payload.put("id", userId);
        payload.put("e", eventString);

        Device deviceInfo = c.d();
        payload.put("v", deviceInfo.a());
        payload.put("os", deviceInfo.c());
        payload.put("av", deviceInfo.e());
        payload.put("dm", deviceInfo.i());
        payload.put("s", g.c("sdkType"));

        String pluginVersion = g.c("pluginVersion");
        String runtimeVersion = g.c("runtimeVersion");

        // pv, rv, cc and dln are optional keys, added only when d.a returns false for their value;
        // the other keys are always put.
        if (!d.a(pluginVersion)) {
            payload.put("pv", pluginVersion);
        }
        if (!d.a(runtimeVersion)) {
            payload.put("rv", runtimeVersion);
        }
        payload.put("rs", deviceInfo.j());

        String countryCode = deviceInfo.k();
        if (!d.a(countryCode)) {
            payload.put("cc", countryCode);
        }
        payload.put("ln", deviceInfo.h());

        String displayLanguage = b.m().e();
        if (!d.a(displayLanguage)) {
            payload.put("dln", displayLanguage);
        }

        return payload;
    }

    private String c(c user) {
        String hashedDeviceId = new b(c).a(user);
        // Falls back to user.e() when d.a is true for the value that b produced.
        return d.a(hashedDeviceId) ? user.e() : hashedDeviceId;
    }

    public synchronized void a() {
        if (f != null) {
            f.clear();
        }
    }

    public synchronized List<com.helpshift.analytics.b.a> b() {
        List<com.helpshift.analytics.b.a> eventList = new ArrayList<>();
        if (f != null) {
            eventList.addAll(f);
        }
        return eventList;
    }

    public void b(c user) {
        // The "disableAppLaunchEvent" config flag suppresses the app-start event entirely.
        if (!g.a("disableAppLaunchEvent")) {
            String id = UUID.randomUUID().toString();
            final DecimalFormat formatter = a;
            double n = System.currentTimeMillis();
            Double.isNaN(n);
            final String timestamp = formatter.format(n / 1000.0);
            List<com.helpshift.analytics.b.a> events = Collections.singletonList(new com.helpshift.analytics.b.a(id, AnalyticsEventType.APP_START, null, timestamp));
            // Sent directly as a one-element list, bypassing f, so a flush never includes it; a
            // failure follows the same store-and-retry path as other sends.
            a(events, user);
        }
    }
}
