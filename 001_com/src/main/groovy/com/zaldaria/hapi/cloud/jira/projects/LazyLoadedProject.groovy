/*
 * Stands in for a newly created project: id, key and toString come from its creation identifiers,
 * and the full project is fetched by id on first use of any other method.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.atlassian.jira.rest.clientv2.model.ProjectIdentifiers

/**
 * A class that wraps {@link ProjectImpl} and will lazy load the project when any method is invoked.
 */
class LazyLoadedProject implements Project {

    /**
     * Fetched once, then reused.
     */
    @Lazy
    @Delegate
    private ProjectImpl delegate = { Projects.getById(createdProject.id) as ProjectImpl }()
    private final ProjectIdentifiers createdProject

    LazyLoadedProject(ProjectIdentifiers createdProject) {
        this.createdProject = createdProject
    }

    @Override
    String getId() {
        createdProject.id
    }

    @Override
    String getKey() {
        createdProject.key
    }

    @Override
    String toString() {
        "Project: ${getKey()}"
    }
}
