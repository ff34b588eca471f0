package com.quaderia.sdk.internal;

import com.quaderia.sdk.dependencies.c.a.b;

public final class EventBusHolder {
    /**
     * One process-wide bus instance shared by every class that registers or posts.
     */
    static b bus = new b(com.quaderia.sdk.dependencies.c.a.l.a, "Xplode bus");

    public static b getBus() {
        return bus;
    }
}
