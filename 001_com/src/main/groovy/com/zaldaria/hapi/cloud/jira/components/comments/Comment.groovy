/*
 * Read-only view of a comment: its ID and its entity properties.
 */
package com.zaldaria.hapi.cloud.jira.components.comments

import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties

interface Comment {

	String getId()

	EntityProperties getEntityProperties()
}
