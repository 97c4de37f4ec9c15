/*
 * Reads, writes, deletes and lists Jira Cloud entity properties on one issue through the REST API
 * v3 issue properties endpoints. Each method first records a metrics call, then builds its URL
 * from the wrapped issue's key and, where needed, the property key. Failed writes, deletes and
 * listings raise typed exceptions built from the response errors, while a failed read is logged
 * and yields null.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.Issue
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv3.model.EntityProperty
import com.zaldaria.hapi.jira.exceptions.entityproperties.DeleteEntityPropertiesException
import com.zaldaria.hapi.jira.exceptions.entityproperties.GetEntityPropertyKeysException
import com.zaldaria.hapi.jira.exceptions.entityproperties.SetEntityPropertiesException

import groovy.util.logging.Slf4j

import io.github.openunirest.http.Unirest

@Slf4j
class IssueEntityProperties extends AbstractEntityProperties {

    /**
     * Only its key is used, and it forms part of every request path.
     */
    private final Issue issue

    IssueEntityProperties(Issue issue) {
        super()
        this.issue = issue
    }

    @Override
    void setJson(final String key, final String json) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.IssueEntityProperties', 'setJson')
        def response = Unirest.put("/rest/api/3/issue/${issue.key}/properties/${key}").
                header("Content-Type", "application/json").body(json).asString()
        // Any 2xx status counts as success, so 200 and 201 both log creation, while 400 falls to
        // the error branch.
        if (response.status >= 200 && response.status < 300) {
            log.info("EntityProperty created with key: $key")
        } else {
            log.warn("Could not set EntityProperty with key: $key.")
            // The exception is built from whatever the mapping hands the closure, with the error
            // body typed as ErrorCollection.
            MappingUtils.mapErrors(response, ErrorCollection) {
                throw new SetEntityPropertiesException(it)
            }
        }
    }

    @Override
    EntityProperty getEntityProperty(final String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.IssueEntityProperties', 'getEntityProperty')
        def response = Unirest.get("/rest/api/3/issue/${issue.key}/properties/${key}").
                header("Content-Type", "application/json").asString()

        // On error, log a warning and return null instead of throwing
        MappingUtils.convertResponse(response, EntityProperty, ErrorCollection) {
            log.warn("Could not retrieve EntityProperty with key ${key} for issue ${issue.key}: ${it.errorMessages.join(',')}")
            return null
        } as EntityProperty
    }

    @Override
    void delete(final String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.IssueEntityProperties', 'delete')
        def response = Unirest.delete("/rest/api/3/issue/${issue.key}/properties/${key}").asString()
        // No success type is given, so a successful delete yields nothing and only the error path
        // has an effect.
        MappingUtils.convertResponse(response, ErrorCollection) {
            throw new DeleteEntityPropertiesException(it)
        }
    }

    @Override
    List<String> getKeys() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.IssueEntityProperties', 'getKeys')
        def response = Unirest.get("/rest/api/3/issue/${issue.key}/properties").
                header("Content-Type", "application/json").asString()

        // An empty body means there are no properties
        if (!response.body) return []

        // The body is read as a plain Map whose keys entry holds one map per property.
        def entityPropertyKeys = MappingUtils.convertResponse(response, Map, ErrorCollection) {
            throw new GetEntityPropertyKeysException(it)
        }
        // Collects each entry's key field in response order, so two stored properties give a
        // two-element list.
        return entityPropertyKeys.keys.collect { it.key }
    }
}
