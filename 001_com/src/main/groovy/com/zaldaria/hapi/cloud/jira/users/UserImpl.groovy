/*
 * Adapts the Jira Cloud REST client's user model to the `User` interface. Each overridden accessor
 * first records a usage event with `CloudMetricsCollector` under this class's name and the
 * method's name, then returns the value held by the parent model. Group membership is not part of
 * the model: it is fetched over HTTP on first request, keyed by the account id, and memoized.
 * Entity properties come from a new `UserEntityProperties` wrapper around this user.
 */
package com.zaldaria.hapi.cloud.jira.users

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.entityproperties.UserEntityProperties
import com.zaldaria.hapi.cloud.jira.groups.Group
import com.zaldaria.hapi.cloud.jira.groups.GroupImpl
import com.zaldaria.hapi.utils.MappingUtils
import com.zaldaria.hapi.jira.exceptions.groups.GroupRetrievalException
import com.atlassian.jira.rest.clientv2.model.ApplicationRole
import com.atlassian.jira.rest.clientv2.model.AvatarUrlsBean
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.core.type.TypeReference
import groovy.transform.Memoized
import io.github.openunirest.http.Unirest

class UserImpl extends com.atlassian.jira.rest.clientv2.model.User implements User {

    @Override
    String getSelf() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getSelf')
        return super.self
    }

    @Override
    String getKey() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getKey')
        return super.key
    }

    @Override
    String getAccountId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getAccountId')
        return super.accountId
    }

    @Override
    com.atlassian.jira.rest.clientv2.model.User.AccountTypeEnum getAccountType() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getAccountType')
        return super.accountType
    }

    @Override
    String getName() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getName')
        return super.name
    }

    @Override
    String getEmailAddress() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getEmailAddress')
        return super.emailAddress
    }

    @Override
    AvatarUrlsBean getAvatarUrls() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getAvatarUrls')
        return super.avatarUrls
    }

    @Override
    String getDisplayName() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getDisplayName')
        return super.displayName
    }

    @Override
    Boolean getActive() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getActive')
        return super.active
    }

    @Override
    EntityProperties getEntityProperties() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getEntityProperties')
        // A new wrapper is built on every call, so callers should not expect the same instance
        // back.
        return new UserEntityProperties(this)
    }

    @Override
    String getTimeZone() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getTimeZone')
        return super.timeZone
    }

    @Override
    String getLocale() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getLocale')
        return super.locale
    }

    /**
     * `JsonIgnore` keeps Jackson from calling this getter during serialization, so serializing a
     * user issues no request. `Memoized` caches the list after the first successful call. If the
     * call throws, nothing is cached and the next call asks again.
     */
    @JsonIgnore
    @Memoized
    @Override
    List<Group> getGroups() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getGroups')
        // The user is identified only by `accountId` as a query parameter. If it is null, the
        // request is still sent.
        def groupsResponse = Unirest.get('/rest/api/2/user/groups')
                .queryString('accountId', this.accountId)
                .asString()
        // The body is read first as an untyped list. When the response maps to an
        // `ErrorCollection` instead, the closure turns it into a `GroupRetrievalException`.
        def listWrapper = MappingUtils.convertResponse(groupsResponse, List, ErrorCollection) { throw new GroupRetrievalException(it) }
        // The anonymous `TypeReference` subclass keeps the `GroupImpl` element type at runtime.
        // This lets Jackson map each raw entry into a group object, not leave it as a map.
        return MappingUtils.objectMapper.convertValue(listWrapper, new TypeReference<List<GroupImpl>>() {
        })
    }

    /**
     * Excluded from JSON for the same reason as `getGroups`.
     */
    @JsonIgnore
    @Override
    List<ApplicationRole> getApplicationRoles() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'getApplicationRoles')
        // The `?.` returns null rather than throwing when the model holds no application roles.
        return super.applicationRoles?.items
    }

    @Override
    String toString() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.users.UserImpl', 'toString')
        // Only the account id and display name are shown. A user with neither set prints as
        // `User{accountId='null', displayName='null'}`.
        return "User{accountId='$accountId', displayName='$displayName'}"
    }
}
