/*
 * Wraps the Jira REST project component model so that each public method first reports its own
 * name to the metrics collector before doing its work. Most getters return inherited fields as
 * they are, but the lead is converted into the project's user type. The delete and update methods
 * send requests to the component endpoint built from this component's id. Failed responses are
 * turned into component exceptions. A successful update returns a new component read from the
 * response and leaves this object unchanged.
 */
package com.zaldaria.hapi.cloud.jira.components

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentUpdateDelegate
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.zaldaria.hapi.utils.MappingUtils
import com.zaldaria.hapi.jira.exceptions.components.ComponentDeletionException
import com.zaldaria.hapi.jira.exceptions.components.ComponentUpdateException
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.ProjectComponent
import com.elvera.fixture.groovy.ClosureUtil
import io.github.openunirest.http.Unirest

class ComponentImpl extends ProjectComponent implements Component {

    @Override
    String getId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.ComponentImpl', 'getId')
        return super.id
    }

    @Override
    String getName() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.ComponentImpl', 'getName')
        return super.name
    }

    @Override
    User getLead() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.ComponentImpl', 'getLead')
        // The shared object mapper converts the inherited lead model into a UserImpl, so callers
        // receive the project's User type rather than the raw REST model.
        MappingUtils.objectMapper.convertValue(super.lead, UserImpl)
    }

    @Override
    ProjectComponent.AssigneeTypeEnum getAssigneeType() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.ComponentImpl', 'getAssigneeType')
        return super.assigneeType
    }

    @Override
    String getProjectKey() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.ComponentImpl', 'getProjectKey')
        // The short project key is held in the inherited project field, so it is returned under a
        // different name here.
        return super.project
    }

    @Override
    String getProjectId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.ComponentImpl', 'getProjectId')
        return super.projectId
    }

    @Override
    void delete() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.ComponentImpl', 'delete')
        def deleteResponse = Unirest.delete("/rest/api/2/component/$id").asString()
        // The closure runs only for the error path of convertResponse and turns whatever error it
        // is given into a ComponentDeletionException.
        MappingUtils.convertResponse(deleteResponse, ErrorCollection) {
            throw new ComponentDeletionException(it)
        }
    }

    @Override
    Component update(@DelegatesTo(ComponentUpdateDelegate) Closure specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.ComponentImpl', 'update')
        def projectComponentUpdateDelegate = new ComponentUpdateDelegate()
        // Because the delegate is searched first, properties set in the specification land on the
        // update delegate. The returned delegate becomes the JSON body, so properties the closure
        // leaves unset are meant to stay unchanged on the server.
        def delegate = ClosureUtil.callWithDelegateFirst(specification, projectComponentUpdateDelegate)

        def response = Unirest.put("/rest/api/2/component/$id")
                .header('Content-Type', 'application/json')
                .body(delegate)
                .asString()
        // The response is read into a fresh ComponentImpl, and an error body is raised as
        // ComponentUpdateException; callers must use the returned component to see the new values.
        def projectComponentIdentifiers = MappingUtils.convertResponse(response, ComponentImpl, ErrorCollection) {
            throw new ComponentUpdateException(it)
        }
        return projectComponentIdentifiers
    }

    @Override
    String toString() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.ComponentImpl', 'toString')
        return "Component: { name: $name, id: $id }"
    }
}
