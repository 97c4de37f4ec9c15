/*
 * Gets the logged-in user, or a user by key; user type is generic.
 */
package com.elvera.scriptrunner.hapi

interface UsersApi<USER> {

    USER getLoggedInUser()

    USER getByKey(String key)
}
