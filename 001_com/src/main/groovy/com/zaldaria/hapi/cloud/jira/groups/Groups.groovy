/*
 * Looks up a single Jira group by its exact name through the Jira Cloud bulk group REST endpoint.
 * The call first records a metrics event. It then fetches a page of group details filtered by the
 * name and turns an error response into an exception. Finally it picks the entry whose name
 * matches exactly and converts it into a GroupImpl.
 */
package com.zaldaria.hapi.cloud.jira.groups

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.zaldaria.hapi.jira.exceptions.groups.NoGroupFoundException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.PageBeanGroupDetails

import io.github.openunirest.http.Unirest

class Groups {

    /**
     * Returns a group object representing the JIRA user group with
     * the given name.
     *
     * @param groupName name of the group
     * @return group object expected
     */
    static Group getByName(String groupName) {

        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.Groups",
                "getByName")

        def groupsResponse = Unirest.get('/rest/api/3/group/bulk')
                .queryString('groupName', groupName).asString()

        def groups = MappingUtils.convertResponse(groupsResponse,
                PageBeanGroupDetails, ErrorCollection) {
            // Runs when the response maps to an ErrorCollection instead of a page; the server's
            // errors are carried in the exception.
            throw new ExceptionWithErrorCollection(it)
        }

        // Only the values of the returned page are searched, and the name must match exactly,
        // including case.
        def group = groups.values.find { it.name == groupName }
        if (group == null) { throw new NoGroupFoundException(groupName) }

        // Re-maps the REST model into GroupImpl with the shared Jackson mapper, so callers receive
        // the Group interface type.
        MappingUtils.objectMapper.convertValue(group, GroupImpl)
    }

}
