/*
 * Reads, writes, deletes and lists the JSON entity properties of one Jira Cloud comment through
 * the REST API v3 comment-properties endpoints. Each method first records a usage metric, then
 * sends a Unirest request whose path is built from the comment's id and the property key. When a
 * response is an error, it is parsed as an ErrorCollection: setting, deleting and listing keys
 * throw, while a single lookup logs a warning and returns null.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.components.comments.Comment
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv3.model.EntityProperty

import io.github.openunirest.http.Unirest

import com.zaldaria.hapi.jira.exceptions.entityproperties.DeleteEntityPropertiesException
import com.zaldaria.hapi.jira.exceptions.entityproperties.GetEntityPropertyKeysException
import com.zaldaria.hapi.jira.exceptions.entityproperties.SetEntityPropertiesException

import groovy.util.logging.Slf4j

/**
 * Provides support for comment's entity properties
 *
 */
@Slf4j
class CommentEntityProperties extends AbstractEntityProperties {

    /**
     * Every request path includes this comment's id, so it must be non-null before any method is
     * called.
     */
    private final Comment comment

    CommentEntityProperties(Comment comment) {
        this.comment = comment
    }

    @Override
    void setJson(String key, String json) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.CommentEntityProperties', 'setJson')
        def response = Unirest.put("/rest/api/3/comment/${comment.id}/properties/${key}")
                .header('Content-Type', 'application/json')
                .body(json)
                .asString()
        // Any 2xx status counts as success. Any other status maps the body to an ErrorCollection
        // and throws SetEntityPropertiesException, so callers never see a silent failure.
        if (response.status >= 200 && response.status < 300) {
            log.info("EntityProperty created with key: ${key}")
        } else {
            log.warn("Could not set EntityProperty with key: ${key}.")
            MappingUtils.mapErrors(response, ErrorCollection) {
                throw new SetEntityPropertiesException(it)
            }
        }
    }

    @Override
    EntityProperty getEntityProperty(String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.CommentEntityProperties', 'getEntityProperty')
        def response = Unirest.get("/rest/api/3/comment/${comment.id}/properties/${key}")
                .header('Content-Type', 'application/json')
                .asString()

        // The error closure logs the joined errorMessages and returns null, so a failed lookup
        // gives null rather than an exception.
        MappingUtils.convertResponse(response, EntityProperty, ErrorCollection) {
            log.warn("Could not retrieve EntityProperty with key ${key} for comment ${comment.id}: ${it.errorMessages.join(",")}")
            return null
        } as EntityProperty
    }

    @Override
    void delete(String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.CommentEntityProperties', 'delete')
        // No Content-Type header is sent because a delete has no body.
        def response = Unirest.delete("/rest/api/3/comment/${comment.id}/properties/${key}").asString()
        // Only the error path matters here: a successful result is discarded, and an error throws
        // DeleteEntityPropertiesException.
        MappingUtils.convertResponse(response, ErrorCollection) {
            throw new DeleteEntityPropertiesException(it)
        }
    }

    @Override
    List<String> getKeys() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.CommentEntityProperties', 'getKeys')
        def response = Unirest.get("/rest/api/3/comment/${comment.id}/properties")
                .header('Content-Type', 'application/json')
                .asString()
        // An empty body returns an empty list before any parsing.
        if (!response.body) {
            return []
        }
        def entityPropertyKeys = MappingUtils.convertResponse(response, Map, ErrorCollection) {
            throw new GetEntityPropertyKeysException(it)
        }
        // Takes the key field of each entry in the response's keys list, so
        // {"keys":[{"key":"a"},{"key":"b"}]} gives ["a","b"].
        entityPropertyKeys.keys.collect {it.key}
    }
}
