/*
 * Declares read-only accessors for a Jira Cloud user, mixing REST client model types with this
 * library's Group and EntityProperties types.
 */
package com.zaldaria.hapi.cloud.jira.users

import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.groups.Group
import com.atlassian.jira.rest.clientv2.model.ApplicationRole
import com.atlassian.jira.rest.clientv2.model.AvatarUrlsBean

interface User {

    String getSelf()
    String getKey()
    String getAccountId()
    /**
     * Fully qualified because the REST model's User class shares this interface's name.
     */
    com.atlassian.jira.rest.clientv2.model.User.AccountTypeEnum getAccountType()
    String getName()
    String getEmailAddress()
    AvatarUrlsBean getAvatarUrls()
    String getDisplayName()
    Boolean getActive()
    EntityProperties getEntityProperties()
    String getTimeZone()
    String getLocale()
    List<Group> getGroups()
    List<ApplicationRole> getApplicationRoles()

}
