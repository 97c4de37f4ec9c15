/*
 * Records which library methods a script calls. The calls are logged at debug level; no
 * analytics service receives them.
 */
package com.zaldaria.hapi.cloud.analytics

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CloudMetricsCollector {
    private static final Logger log = LoggerFactory.getLogger(CloudMetricsCollector)

    static void collect(String className, String methodName) {
        log.debug("called {}.{}", className, methodName)
    }
}
