/*
 * Declares the contract for a Jira Cloud user group: identity accessors for its name, group id and
 * REST self link, an iterator over its members, and membership checks and additions. Each
 * membership operation comes as a pair, one taking a User object and one taking a user name
 * string. The add methods report success as a boolean. Groups.getByName returns instances of this
 * type.
 */
package com.zaldaria.hapi.cloud.jira.groups

import com.zaldaria.hapi.cloud.jira.users.User

interface Group {

    /**
     * Returns the name of this group
     *
     * @return a string name
     */
    String getName()

    /**
     * ID of the group.
     * @return id string
     */
    String getGroupId()

    /**
     * The self url of the group REST resource
     *
     * @return URL
     */
    String getSelf()

    /**
     * Returns an iterator to iterate over all members of the group.
     *
     * @return an iterator object
     */
    Iterator<User> getMembers()

    /**
     * Check if a user is in the group
     * @param user to check for
     * @return true if the given user is in this group
     */
    boolean contains(User user)

    /**
     * Check if a user is in the group by username
     * @param userName to check for
     * @return true if the given user is in this group
     */
    boolean contains(String userName)

    /**
     * Add the given user to this group
     * @param user to add
     * @return true if the user was added successfully
     */
    boolean add(User user)

    /**
     * Add the given user (by username) to this group
     * @param userName to add
     * @return true if the user was added successfully
     */
    boolean add(String userName)
}
