/*
 * Static entry point for project lookup, listing and creation. Each method first records a metrics
 * event under this class name and its own method name. It then forwards its arguments to the
 * shared ProjectsImplementation.PROJECTS instance and returns that result unchanged.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.projects.delegates.ProjectCreateDelegate

class Projects {

    static Project getByKey(String key) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.projects.Projects", "getByKey")
        return ProjectsImplementation.PROJECTS.getByKey(key)
    }

    static Project getById(Long id) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.projects.Projects", "getById")
        return ProjectsImplementation.PROJECTS.getById(id)
    }

    /**
     * The returned iterator's toString performs a separate search rather than reading this
     * iterator.
     */
    static ProjectIterator getAllProjects() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.projects.Projects", "getAllProjects")
        return ProjectsImplementation.PROJECTS.getAllProjects()
    }

    /**
     * The default empty closure lets callers create a project from just a key and name.
     */
    static Project create(String key, String name, @DelegatesTo(ProjectCreateDelegate) Closure<?> specification = {}) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.projects.Projects", "create")
        return ProjectsImplementation.PROJECTS.create(key, name, specification)
    }
}
