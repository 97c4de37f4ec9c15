/*
 * Represents a Jira Cloud group by extending the REST client's group model and recording a metrics
 * call on each public method before it reads the inherited values. Members are fetched lazily:
 * getMembers wraps a paging iterator over the group member endpoint in IteratorUtils.flatten, so
 * each page is requested only when iteration reaches it. Both contains overloads scan that stream
 * by account id, and both add overloads end in a method that throws.
 */
package com.zaldaria.hapi.cloud.jira.groups

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.zaldaria.hapi.cloud.utils.IteratorUtils
import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.PageBeanUserDetails
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.core.type.TypeReference
import io.github.openunirest.http.Unirest

class GroupImpl extends com.atlassian.jira.rest.clientv2.model.Group implements Group {
    /**
     * {@inheritDoc}
     */
    @Override
    String getName() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "getName")
        // Reading through super goes to the model's property rather than back into this override,
        // so there is no recursion.
        return super.name
    }

    /**
     * {@inheritDoc}
     */
    @Override
    String getGroupId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "getGroupId")
        return super.groupId
    }

    /**
     * {@inheritDoc}
     */
    @Override
    String getSelf() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "getSelf")
        return super.self
    }

    /**
     * {@inheritDoc}
     * This Iterator implementation collects the results from calls to /rest/api/2/group/member as pages,
     * and flattens them down to make user iteration easier
     */
    @Override
    @JsonIgnore
    Iterator<User> getMembers() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "getMembers")
        // Yields one page of users per call to next; offset and hasMoreResults belong to this
        // iterator, so every getMembers call starts again from offset zero.
        return IteratorUtils.flatten(new Iterator<List<User>>() {
            private boolean hasMoreResults = true
            private int offset = 0

            /**
             * {@inheritDoc}
             */
            @Override
            boolean hasNext() {
                // Starts true, so the first page is always requested, even for a group with no
                // members.
                return hasMoreResults
            }

            /**
             * {@inheritDoc}
             */
            @Override
            List<User> next() {
                // startAt carries the running offset, so each request resumes after the users
                // already returned; name goes through getName.
                def groupsResponse =
                        Unirest.get("/rest/api/2/group/member")
                                .queryString("groupname", name)
                                .queryString("startAt", offset)
                                .asString()

                // Parse the received PageBeanUserDetails
                def pageBeanUserDetails = MappingUtils.convertResponse(
                        groupsResponse, PageBeanUserDetails, ErrorCollection.class
                ) {
                    // An error response is thrown here instead of being returned, so iteration
                    // stops at the page whose request failed.
                    throw new ExceptionWithErrorCollection(it)
                }
                def users =
                        MappingUtils.objectMapper.convertValue(pageBeanUserDetails.values, new TypeReference<List<UserImpl>>() {})

                // Example: total 120 with pages of 50, 50 and 20 gives offsets 50, 100 and 120,
                // and hasMoreResults becomes false after the third page.
                offset += users.size()
                hasMoreResults = pageBeanUserDetails.total > offset
                return users
            }
        }) as Iterator
    }

    /**
     * {@inheritDoc}
     */
    @Override
    boolean contains(User user) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "contains")
        return contains(user.accountId)
    }

    /**
     * {@inheritDoc}
     */
    @Override
    boolean contains(String accountId) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "contains")
        // find stops at the first match, so only the pages up to that user are fetched; the found
        // user, or null, is coerced to the boolean result.
        return (members.find { it.accountId == accountId })
    }

    @Override
    boolean add(User applicationUser) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "add")
        // Passes the account id on, so this overload throws as well.
        return add(applicationUser.accountId)
    }

    /**
     * Not supported; always throws {@link UnsupportedOperationException}
     */
    @Override
    boolean add(String accountId) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "add")
        throw new UnsupportedOperationException("This method will be removed on August 1, 2025.")
    }

    /**
     * {@inheritDoc}
     */
    @Override
    String toString() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "toString")
        // Reading name calls getName, which records a second metric.
        return "Group: ${name}"
    }
}
