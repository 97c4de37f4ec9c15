/*
 * Offers static entry points for fetching and creating components. Each call records a metric
 * under this class's name and then hands its arguments to the shared PROJECTS_COMPONENTS instance,
 * which does the actual lookup or creation.
 */
package com.zaldaria.hapi.cloud.jira.components

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentCreateDelegate

/**
 * Provides a factory for {@link Component}s
 */
class Components {

    /**
     * Gets the component with the given ID
     *
     * @param id the ID of the component to fetch
     * @return the component
     *
     */
    static Component getById(String id) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.Components', 'getById')
        // Lookup, error handling and the concrete Component type all come from the shared
        // implementation.
        ComponentsImplementation.PROJECTS_COMPONENTS.getProjectComponent(id)
    }

    /**
     * Creates a new component in the named project, specified by short key
     *
     * @param key the key of the project to create the component in
     * @param name the name of the component to create
     * @param specification optional closure delegate of type {@link ComponentCreateDelegate} to specify options
     * @return the new component
     *
     */
    static Component create(String key, String name, @DelegatesTo(ComponentCreateDelegate) Closure specification = {}) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.Components', 'create')
        // The default empty closure lets callers create a component from only a project key and a
        // name; any extra options are applied through the create delegate.
        ComponentsImplementation.PROJECTS_COMPONENTS.createProjectComponent(key,name, specification)
    }
}
