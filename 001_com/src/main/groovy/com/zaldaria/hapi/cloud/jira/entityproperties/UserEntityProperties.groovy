/*
 * Reads and writes JSON properties stored on one Jira Cloud user through the REST v3 user
 * properties endpoint, addressing the user by the account ID of the wrapped User. Each method
 * first records a usage metric, then sends its request through Unirest and passes the response to
 * MappingUtils along with a closure for error bodies mapped to an ErrorCollection. Failures on
 * set, delete and key listing raise exceptions, while a failed single read logs a warning and
 * yields null.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv3.model.EntityProperty
import com.zaldaria.hapi.jira.exceptions.entityproperties.DeleteEntityPropertiesException
import com.zaldaria.hapi.jira.exceptions.entityproperties.GetEntityPropertyKeysException
import com.zaldaria.hapi.jira.exceptions.entityproperties.SetEntityPropertiesException

import groovy.util.logging.Slf4j

import io.github.openunirest.http.Unirest

@Slf4j
class UserEntityProperties extends AbstractEntityProperties {

    /**
     * The user whose accountId goes into every request's query string; it is fixed at
     * construction.
     */
    private final User user

    UserEntityProperties(User user) {
        this.user = user
    }

    @Override
    void setJson(String key, String json) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.UserEntityProperties', 'setJson')
        def response = Unirest.put("/rest/api/3/user/properties/${key}?accountId=${user.accountId}")
            .header('Content-Type', 'application/json')
            .body(json)
            .asString()

        // Any 2xx status counts as success; any other status is mapped to an ErrorCollection and
        // rethrown as SetEntityPropertiesException.
        if (response.status >= 200 && response.status < 300) {
            log.info("EntityProperty created with key: $key")
        } else {
            log.warn("Could not set EntityProperty with key: ${key}.")
            MappingUtils.mapErrors(response, ErrorCollection) {
                throw new SetEntityPropertiesException(it)
            }
        }
    }

    @Override
    EntityProperty getEntityProperty(String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.UserEntityProperties', 'getEntityProperty')
        def getUserEntityPropertyResponse = Unirest.get("/rest/api/3/user/properties/${key}?accountId=${user.accountId}")
            .header('Content-Type', 'application/json')
            .asString()

        MappingUtils.convertResponse(getUserEntityPropertyResponse, EntityProperty, ErrorCollection) {
            log.warn("Could not retrieve EntityProperty with key $key for user ${user.accountId}: ${it.errorMessages.join(',')}")
            // Returning null from the error closure makes a failed lookup give null to the caller
            // rather than throw.
            return null
        } as EntityProperty
    }

    @Override
    void delete(String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.UserEntityProperties', 'delete')
        def deleteUserEntityPropertyResponse = Unirest.delete("/rest/api/3/user/properties/${key}?accountId=${user.accountId}").asString()
        MappingUtils.convertResponse(deleteUserEntityPropertyResponse, ErrorCollection) {
            throw new DeleteEntityPropertiesException(it)
        }
    }

    @Override
    List<String> getKeys() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.UserEntityProperties', 'getKeys')
        def getUserEntityPropertyKeysResponse = Unirest.get("/rest/api/3/user/properties?accountId=${user.accountId}").header('Content-Type', 'application/json').asString()
        // An empty response body returns an empty list before any JSON conversion is attempted.
        if (!getUserEntityPropertyKeysResponse.body) {
            return []
        }
        def entityPropertyKeys = MappingUtils.convertResponse(getUserEntityPropertyKeysResponse, Map, ErrorCollection) {
            throw new GetEntityPropertyKeysException(it)
        }
        // The response is read as a Map whose keys entry is a list of objects, and only each one's
        // key field is kept, so {"keys":[{"key":"a"}]} gives ["a"].
        entityPropertyKeys.keys.collect { it.key }
    }
}
