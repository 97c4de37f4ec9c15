/*
 * Counts, in memory, how often scripts call each library method; nothing leaves the process.
 */
package com.zaldaria.hapi.cloud.analytics

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.LongAdder

class CloudMetricsCollector {
    private static final Map<String, LongAdder> CALLS = new ConcurrentHashMap<>()

    static void collect(String className, String methodName) {
        CALLS.computeIfAbsent("${className}.${methodName}".toString()) { new LongAdder() }.increment()
    }
}
