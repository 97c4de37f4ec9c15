/*
 * Empty class with no members; it declares nothing beyond its name.
 */
package com.zaldaria.hapi.cloud.jira.components.comments

class Comments {
}
