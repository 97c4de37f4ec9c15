/*
 * Wraps another project iterator. @Delegate forwards the Iterator methods to it unchanged.
 * toString ignores that iterator and runs its own project search request, then formats the keys it
 * finds.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.zaldaria.hapi.utils.MappingUtils
import com.zaldaria.hapi.jira.exceptions.projects.ProjectRetrievalException
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.PageBeanProject

import groovy.transform.Memoized

import io.github.openunirest.http.Unirest

class ProjectIterator implements Iterator<Project> {

    @Delegate
    private final Iterator<Project> delegate

    ProjectIterator(Iterator<Project> delegate) {
        this.delegate = delegate
    }

    // Lists the keys of all projects from a fresh search; the result is cached after the first call
    @Override
    @Memoized
    String toString() {
        def response = Unirest.get("/rest/api/2/project/search")
                .header("Content-Type", "application/json")
                .asString()
        // The closure turns whatever convertResponse hands it on failure into a
        // ProjectRetrievalException, so toString throws instead of returning text.
        def searchResult = MappingUtils.convertResponse(response, PageBeanProject, ErrorCollection) {
            throw new ProjectRetrievalException(it)
        }

        // A null or empty values list is falsy, so both give "[]". Only the single page that this
        // request returns is read.
        def projectKeys = searchResult.values*.key
        if (!projectKeys) {
            return "[]"
        }

        // For example, keys ABC and XYZ give "[Project: ABC, Project: XYZ]".
        return "[${projectKeys.collect { "Project: $it" }.join(", ")}]"
    }
}
