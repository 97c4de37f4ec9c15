/*
 * Exception with no members of its own; @InheritConstructors copies every superclass constructor.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import groovy.transform.InheritConstructors

@InheritConstructors
class NoAdminRightsMetadataException extends ExceptionWithErrorCollection {
}
