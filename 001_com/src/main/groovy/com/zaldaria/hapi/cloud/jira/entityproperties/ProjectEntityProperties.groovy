/*
 * Reads, writes, deletes and lists the entity properties of one Jira Cloud project through the
 * REST v3 project properties endpoints. Every method first records a usage metric, then sends a
 * Unirest request whose path is built from the stored project's id and, except when listing, the
 * property key. Failed responses are mapped to an ErrorCollection. Write, delete and list failures
 * throw, while a failed get only logs and returns null.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.projects.Project
import com.zaldaria.hapi.utils.MappingUtils
import com.zaldaria.hapi.jira.exceptions.entityproperties.DeleteEntityPropertiesException
import com.zaldaria.hapi.jira.exceptions.entityproperties.GetEntityPropertyKeysException
import com.zaldaria.hapi.jira.exceptions.entityproperties.SetEntityPropertiesException
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv3.model.EntityProperty

import groovy.util.logging.Slf4j

import io.github.openunirest.http.Unirest

@Slf4j
class ProjectEntityProperties extends AbstractEntityProperties {

    /**
     * Set once in the constructor and used in every request path, so all calls act on the same
     * project.
     */
    private final Project project

    ProjectEntityProperties(Project project) {
        this.project = project
    }

    /**
     * Sends the caller's JSON string as the body without checking or changing it, and returns
     * nothing on success.
     */
    void setJson(String key, String json) {

        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.entityproperties.ProjectEntityProperties", "setJson")
        def response = Unirest.put("/rest/api/3/project/${project.id}/properties/${key}")
                .header("Content-Type", "application/json")
                .body(json)
                .asString()

        // Any 2xx status counts as success, so both 200 and 201 only log. A status such as 404 or
        // 400 goes to the error branch.
        if (response.status >= 200 && response.status < 300) {
            log.info("EntityProperty created with key: ${key}")
        } else {
            log.warn("Could not set EntityProperty with key: ${key}.")
            // The closure turns whatever error value MappingUtils passes it into a
            // SetEntityPropertiesException, so a failed write surfaces to the caller.
            MappingUtils.mapErrors(response, ErrorCollection) {
                throw new SetEntityPropertiesException(it)
            }
        }
    }

    /**
     * Get an EntityProperty with the given key for this project.
     *
     * @param key of the EntityProperty
     * @return the EntityProperty if found, null otherwise
     */
    EntityProperty getEntityProperty(String key) {

        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.entityproperties.ProjectEntityProperties", "getEntityProperty")
        def getProjectEntityPropertyResponse = Unirest.get("/rest/api/3/project/${project.id}/properties/${key}")
                .header("Content-Type", "application/json")
                .asString()

        // On an error response, the closure logs the joined error messages and returns null, which
        // becomes this method's result instead of an exception.
        MappingUtils.convertResponse(getProjectEntityPropertyResponse, EntityProperty, ErrorCollection) {
            log.warn("Could not retrieve EntityProperty with key ${key} for project ${project.id}: ${it.errorMessages.join(",")}")
            return null
        } as EntityProperty
    }

    /**
     * Deletes an EntityProperty with the given key for this project.
     *
     * @param key of the EntityProperty
     */
    void delete(String key) {

        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.entityproperties.ProjectEntityProperties", "delete")
        def deleteProjectEntityPropertyResponse = Unirest.delete("/rest/api/3/project/${project.id}/properties/${key}")
                .asString()

        // No result type is given because a delete returns nothing useful. Only the error path
        // matters, and it throws.
        MappingUtils.convertResponse(deleteProjectEntityPropertyResponse, ErrorCollection) {
            throw new DeleteEntityPropertiesException(it)
        }
    }

    /**
     * Return the keys of all the EntityProperties of this project.
     *
     * @return a list of these keys
     */
    List<String> getKeys() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.entityproperties.ProjectEntityProperties", "getKeys")
        def getProjectEntityPropertyKeysResponse = Unirest.get("/rest/api/3/project/${project.id}/properties")
                .header("Content-Type", "application/json")
                .asString()

        // The body is parsed as a plain Map, not a model class, so the key list is read by
        // property access below.
        def entityPropertyKeys = MappingUtils.convertResponse(getProjectEntityPropertyKeysResponse, Map, ErrorCollection) {
            throw new GetEntityPropertyKeysException(it)
        }

        // For example, a body of {"keys":[{"key":"a"},{"key":"b"}]} gives ["a","b"].
        entityPropertyKeys.keys.collect { it.key }
    }
}
