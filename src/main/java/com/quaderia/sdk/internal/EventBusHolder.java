/*
 * Holds one shared Otto bus that any thread may post to or register on.
 */
package com.quaderia.sdk.internal;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class EventBusHolder {
    static Bus bus = new Bus(ThreadEnforcer.ANY, "Xplode bus");

    public static Bus getBus() {
        return bus;
    }
}
