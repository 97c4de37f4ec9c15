/*
 * Fetches Jira Cloud users over the REST API v2. Each lookup first records a metrics event, then
 * sends a GET through Unirest and passes the string response to MappingUtils.convertResponse,
 * which maps it to UserImpl. On an error, the closure receives the mapped ErrorCollection value
 * and throws it as UserRetrievalException instead of returning a user. The key lookup records its
 * own event and then reuses the account-id lookup.
 */
package com.zaldaria.hapi.cloud.jira.users

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.jira.exceptions.users.UserRetrievalException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

import io.github.openunirest.http.Unirest

/**
 * A class handling requests related to Users
 * */
class Users {

    /**
     * Retrieves the currently logged-in user.
     * @return the current logged-in user
     * */
    static User getLoggedInUser() {
        CloudMetricsCollector.collect(Users.class.name, "getLoggedInUser")
        // Asking to expand applicationRoles makes the returned user carry its application roles,
        // which the plain response omits.
        def response = Unirest.get('/rest/api/2/myself')
                .queryString(
                        'expand', 'applicationRoles'
                )
                .asString()

        // The converted value is the method's implicit return value, so callers get either a user
        // or an exception.
        MappingUtils.convertResponse(response, UserImpl, ErrorCollection) { throw new UserRetrievalException(it) }
    }

    /**
     * Retrieves a user by a accountId
     * @param accountId the id of the user
     * @return the user with the provided id
     * */
    static User getByAccountId(String accountId) {
        CloudMetricsCollector.collect(Users.class.name, "getByAccountId")
        // The account id goes in as a query parameter rather than a path segment, so Unirest
        // encodes it.
        def response = Unirest.get('/rest/api/2/user')
                .queryString(
                        'accountId', accountId
                )
                .asString()

        MappingUtils.convertResponse(response, UserImpl, ErrorCollection) { throw new UserRetrievalException(it) }
    }

    /**
     * Retrieves a user by a username or key
     * @param key the username or key of the user, looked up as an account id
     * @deprecated Just call {@link #getByAccountId(java.lang.String)} instead
     * @return the user with the provided username
     * */
    static User getByKey(String key) {
        CloudMetricsCollector.collect(Users.class.name, "getByKey")
        // The key is sent as an accountId, so one call records two metric events: getByKey and
        // then getByAccountId.
        getByAccountId(key)
    }
}
