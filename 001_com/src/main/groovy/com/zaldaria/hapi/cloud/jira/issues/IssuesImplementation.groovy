/*
 * Wraps Jira Cloud REST endpoints for fetching an issue by key, creating an issue, counting JQL
 * matches and running paged JQL searches, each sent through Unirest with a relative path. Every
 * response goes through MappingUtils.convertResponse, which maps a success body onto a model type
 * and passes an ErrorCollection to a closure that throws a retrieval, creation or JQL parse
 * exception. Creation runs the caller's closure against an IssueCreationDelegate seeded with the
 * project key and issue type name, then posts the delegate's fields and update maps. Search builds
 * an iterator of result pages and flattens it into single issues inside an IssueIterator.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate
import com.zaldaria.hapi.cloud.utils.IteratorUtils
import com.zaldaria.hapi.jira.exceptions.issues.IssueCreationException
import com.zaldaria.hapi.jira.exceptions.issues.IssueRetrievalException
import com.zaldaria.hapi.jira.exceptions.issues.JqlParseException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.JQLCountResultsBean
import com.atlassian.jira.rest.clientv2.model.SearchAndReconcileResults
import com.atlassian.jira.rest.clientv3.model.CreatedIssue
import com.fasterxml.jackson.core.type.TypeReference
import com.elvera.fixture.groovy.ClosureUtil
import com.elvera.scriptrunner.hapi.IssuesImplementationApi
import com.elvera.scriptrunner.hapi.JqlImplementationApi

import io.github.openunirest.http.Unirest

class IssuesImplementation implements IssuesImplementationApi<Issue>, JqlImplementationApi<Iterator<IssueImpl>> {

    /**
     * The class has no instance fields, so one shared instance can serve every caller.
     */
    static final IssuesImplementation ISSUES = new IssuesImplementation()

    @Override
    Issue getByKey(String key) {
        // Transitions, field names and schema are requested in the same call, so the mapped
        // IssueImpl receives them without further requests.
        def response = Unirest.get("/rest/api/2/issue/${key}")
        .queryString('expand', 'transitions,names,schema')
        .asString()

        MappingUtils.convertResponse(response, IssueImpl, ErrorCollection,
                { throw new IssueRetrievalException(it) })
    }

    @Override
    Issue create(String projectKey, String issueTypeName, @DelegatesTo(IssueCreationDelegate) Closure<?> specification) {
        // Delegate-first means calls inside the closure resolve on the delegate before the
        // caller's scope.
        def delegate = ClosureUtil.callWithDelegateFirst(specification,
                new IssueCreationDelegate(['project': ['key': projectKey], 'issuetype': ['name': issueTypeName]]))

        def response = Unirest.post("/rest/api/3/issue")
            .header('Content-Type', 'application/json')
            .body([fields: delegate.fields, update: delegate.update])
            .asString()

        def createdIssue = MappingUtils.convertResponse(response, CreatedIssue, ErrorCollection,
                {throw new IssueCreationException(it)})

        // The create call returns a CreatedIssue rather than full issue fields, so it is wrapped
        // in a LazyLoadedIssue instead of being fetched again here.
        new LazyLoadedIssue(createdIssue)
    }

    @Override
    long count(String jql) {
        def response = Unirest.post("/rest/api/2/search/approximate-count")
                .header('Content-Type', 'application/json')
                .header('hapi', 'true')
                .body([jql: jql])
                .asString()

        // A JQL error arrives as an ErrorCollection and is thrown as JqlParseException, so a bad
        // query fails instead of yielding a count.
        def countResult = MappingUtils.convertResponse(response, JQLCountResultsBean, ErrorCollection,
                { throw new JqlParseException(it)})

        countResult.count
    }

    @Override
    IssueIterator query(String jql, String[] fields = ["*all"], String expand = "names, schema, transitions", int maxResults = -1) {
        // Pages through the search results, one page per call, until no next page token is returned
        def iterator = new Iterator<List<Issue>>() {

            // Starting with an empty string rather than null makes hasNext true before the first
            // page. After each page the token from the response replaces it, and a null token ends
            // iteration.
            private String nextPageToken = ''

            @Override
            boolean hasNext() {
                nextPageToken != null
            }

            @Override
            List<Issue> next() {
                def body = [
                        'jql': jql,
                        'fields': fields,
                        'nextPageToken': this.nextPageToken ? this.nextPageToken : null,
                        'expand': expand
                ]

                // A value of -1 means no limit was given, so the maxResults key is left out of the
                // body.
                if(maxResults != -1) {
                    body['maxResults'] = maxResults
                }

                def response = Unirest.post("/rest/api/2/search/jql")
                        .header('Content-Type', 'application/json')
                        .header('hapi', 'true')
                        .body(body)
                        .asString()

                def searchResults = MappingUtils.convertResponse(response, SearchAndReconcileResults, ErrorCollection,
                        { throw new JqlParseException(it)})

                // Inject names and schema into each issue
                searchResults.issues.each {
                    // Names and schema come once per page, so they are copied onto each issue
                    // before mapping.
                    it.names = searchResults.names
                    it.schema = searchResults.schema
                }

                def issues = MappingUtils.objectMapper.convertValue(searchResults.issues, new TypeReference<List<IssueImpl>>() {})

                nextPageToken = searchResults.nextPageToken

                return issues
            }
        }

        // Flattening turns the iterator of issue lists into one iterator of issues.
        def delegate = IteratorUtils.flatten(iterator) as Iterator

        new IssueIterator(delegate, jql)
    }

}
