/*
 * Looks up, creates and pages through Jira projects through the Jira REST API v2, sending requests
 * with Unirest. Lookups by key and by id share one private GET helper that expands permissions.
 * Creation fills a delegate with defaults, lets the caller's closure override them, posts it, and
 * wraps the returned identifiers in a LazyLoadedProject. Listing walks the search endpoint page by
 * page and flattens the pages into one ProjectIterator. Error bodies are handed to
 * MappingUtils.convertResponse with a closure that throws a project creation or retrieval
 * exception.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.zaldaria.hapi.cloud.jira.projects.delegates.ProjectCreateDelegate
import com.zaldaria.hapi.cloud.jira.users.Users
import com.zaldaria.hapi.cloud.utils.IteratorUtils
import com.zaldaria.hapi.jira.exceptions.projects.ProjectCreationException
import com.zaldaria.hapi.jira.exceptions.projects.ProjectRetrievalException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.PageBeanProject
import com.atlassian.jira.rest.clientv2.model.ProjectIdentifiers
import com.fasterxml.jackson.core.type.TypeReference
import com.elvera.fixture.groovy.ClosureUtil
import com.elvera.scriptrunner.hapi.ProjectsImplementationApi
import io.github.openunirest.http.Unirest

class ProjectsImplementation implements ProjectsImplementationApi<Project> {

    /**
     * The class holds no instance state, so this one shared instance can serve every caller.
     */
    static final ProjectsImplementation PROJECTS = new ProjectsImplementation()

    @Override
    Project getByKey(String key) {
        getByIdOrKey(key)
    }

    @Override
    Project create(String key, String name,
                   @DelegatesTo(ProjectCreateDelegate) Closure<?> specification = {}) {
        // The defaults are set before the specification runs, so the closure can override the
        // project type or the lead. The lead defaults to the logged-in user's account id.
        def projectCreateDelegate = new ProjectCreateDelegate(key: key, name: name,
                projectTypeKey: com.atlassian.jira.rest.clientv2.model.Project.ProjectTypeKeyEnum.BUSINESS,
                leadAccountId: Users.loggedInUser.accountId)
        // With delegate-first resolution, names inside the closure resolve against the delegate
        // before the caller's scope.
        ClosureUtil.callWithDelegateFirst(specification, projectCreateDelegate)
        def response = Unirest.post('/rest/api/2/project')
                .header('Content-Type', 'application/json')
                .body(projectCreateDelegate)
                .asString()
        // The handler closure throws, so a failed request never yields a project.
        def projectIdentifiers = MappingUtils.convertResponse(response, ProjectIdentifiers, ErrorCollection) {
            throw new ProjectCreationException(it)
        }
        new LazyLoadedProject(projectIdentifiers)
    }

    Project getById(Long id) {
        // The id goes into the same path segment a key would use.
        getByIdOrKey(id.toString())
    }

    ProjectIterator getAllProjects() {
        def delegate = IteratorUtils.flatten(new Iterator<List<Project>>() {

            // This flag starts true, so the first next() always fetches. If the first page is
            // empty, iteration ends because a total of 0 is not greater than an offset of 0.
            private boolean hasMoreResults = true
            private int offset = 0

            @Override
            boolean hasNext() {
                this.hasMoreResults
            }

            // Fetches the next page of projects and advances until the reported total is reached
            @Override
            List<Project> next() {
                def response = Unirest.get('/rest/api/2/project/search')
                        .header('Content-Type', 'application/json')
                        .queryString('startAt', offset)
                        .queryString('expand', 'insight,description,projectKeys,lead,issueTypes')
                        .asString()
                def searchResults = MappingUtils.convertResponse(response, PageBeanProject, ErrorCollection) {
                    throw new ProjectRetrievalException(it)
                }
                // The offset advances by the number of projects actually returned. For example,
                // with a total of 120 and pages of 50, it goes 50, 100, 120, and 120 > 120 is
                // false, so iteration stops.
                offset += searchResults.values.size()
                hasMoreResults = searchResults.total > offset
                // The raw page values are re-mapped into ProjectImpl instances.
                MappingUtils.objectMapper.convertValue(searchResults.values, new TypeReference<List<ProjectImpl>>() {})
            }
        }) as Iterator<Project>

        new ProjectIterator(delegate)
    }

    private static Project getByIdOrKey(String keyOrId) {
        // The key or id is interpolated directly into the request path.
        def response = Unirest.get("/rest/api/2/project/$keyOrId")
                .queryString('expand', 'permissions')
                .asString()

        MappingUtils.convertResponse(response, ProjectImpl, ErrorCollection) {
            throw new ProjectRetrievalException(it)
        }
    }
}
