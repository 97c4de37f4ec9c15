/*
 * Looks up Jira permission, notification and issue security schemes and project categories by
 * exact name through Jira REST v2 GET calls, and returns the matching numeric id. Each method
 * fetches the whole list as a string and maps it through MappingUtils.convertResponse into a typed
 * model. It passes a closure that throws a retrieval exception with the HTTP status and raw body,
 * then takes the first entry whose name equals the argument. A missing or falsy id raises the same
 * exception type, so callers get an id or an exception, never null. The paths are relative, so
 * they depend on Unirest's shared configuration to supply the host.
 */
package com.zaldaria.hapi.cloud.utils.services

import com.zaldaria.hapi.jira.exceptions.projects.ProjectCategoryRetrievalException
import com.zaldaria.hapi.jira.exceptions.schemas.SchemeRetrievalException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.PageBeanNotificationScheme
import com.atlassian.jira.rest.clientv2.model.PermissionSchemes
import com.atlassian.jira.rest.clientv2.model.ProjectCategory
import com.atlassian.jira.rest.clientv2.model.SecuritySchemes
import com.fasterxml.jackson.core.type.TypeReference

import io.github.openunirest.http.Unirest

/**
 * Retrieval Service that allows entities to be retrieved from JIRA
 */
class RetrievalService {

    /**
     * Type token that lets Jackson map the JSON array into List<ProjectCategory>; a plain Class
     * cannot carry the element type because of erasure.
     */
    static final TypeReference COLLECTION_PROJECT_CATEGORY = new TypeReference<List<ProjectCategory>>() {}

    /**
     * Obtain Id of permission scheme by its name
     * @param schemeName scheme name to search for in JIRA
     * @return id of the scheme if found
     * @throws SchemeRetrievalException when unable to fetch list of schemes or filter it
     */
    static Long findPermissionSchemeId(String schemeName) throws SchemeRetrievalException {
        def response = Unirest.get("/rest/api/2/permissionscheme").asString()
        // The closure is convertResponse's failure path; it throws with the status and body so the
        // caller sees what Jira returned.
        def permissionSchemes = MappingUtils.convertResponse(response, PermissionSchemes, ErrorCollection) {
            throw new SchemeRetrievalException(String.format("Failed to fetch permissions scheme to find scheme by name: %s. Service responded with code: %d and body: %s",
                    schemeName, response.status, response.body))
        }

        // Matching is exact and case-sensitive through ==; if two schemes share a name, the first
        // one listed wins, and ?. yields null when none match.
        def securitySchemeId = permissionSchemes.permissionSchemes.find {
            it.name == schemeName
        }?.id

        // Groovy truth treats null as not found, and an id of 0 would be reported the same way.
        if (!securitySchemeId) {
            throw new SchemeRetrievalException(String.format("Failed to find permission scheme for name %s", schemeName))
        } else {
            securitySchemeId
        }
    }

    /**
     * Obtain Id of notification scheme by its name
     * @param schemeName scheme name to search for in JIRA
     * @param startAt index of the first scheme of the page to search
     * @return id of the scheme if found
     * @throws SchemeRetrievalException when unable to fetch list of schemes or filter it
     */
    static Long findNotificationSchemeId(String schemeName, int startAt = 0) throws SchemeRetrievalException {
        def response = Unirest.get("/rest/api/2/notificationscheme").queryString('startAt', startAt).asString()
        def notificationSchemes = MappingUtils.convertResponse(response, PageBeanNotificationScheme, ErrorCollection) {
            throw new SchemeRetrievalException(String.format("Failed to fetch notification scheme to find scheme by name: %s. Service responded with code: %d and body: %s",
                    schemeName, response.status, response.body))
        }

        // The notification endpoint returns a page bean, so a scheme that is not in this page's
        // values is looked for in the next page, until the last one.
        def notificationSchemeId = notificationSchemes.values.find {
            it.name == schemeName
        }?.id
        if (!notificationSchemeId && !notificationSchemes.isLast && notificationSchemes.values) {
            return findNotificationSchemeId(schemeName, startAt + notificationSchemes.values.size())
        }

        if (!notificationSchemeId) {
            throw new SchemeRetrievalException(String.format("Failed to find notification scheme for name %s", schemeName))
        } else {
            notificationSchemeId
        }
    }

    /**
     * Same fetch, map and match pattern as above for issue security schemes, throwing
     * SchemeRetrievalException on a fetch failure or no match.
     */
    static Long findIssueSecuritySchemeId(String schemeName) {
        def response = Unirest.get("/rest/api/2/issuesecurityschemes").asString()
        def securitySchemes = MappingUtils.convertResponse(response, SecuritySchemes, ErrorCollection) {
            throw new SchemeRetrievalException(String.format("Failed to fetch issue security scheme to find scheme by name: %s. Service responded with code: %d and body: %s",
                    schemeName, response.status, response.body))
        }

        def securitySchemeId = securitySchemes.issueSecuritySchemes.find {
            it.name == schemeName
        }?.id

        if (!securitySchemeId) {
            throw new SchemeRetrievalException(String.format("Failed to find issue security scheme for name %s", schemeName))
        } else {
            securitySchemeId
        }
    }

    /**
     * Same lookup for project categories, but failures throw ProjectCategoryRetrievalException.
     */
    static Long findProjectCategoryId(String projectCategoryName) {
        def response = Unirest.get("/rest/api/2/projectCategory").asString()
        def projectCategories = MappingUtils.convertResponse(response, COLLECTION_PROJECT_CATEGORY, ErrorCollection) {
            throw new ProjectCategoryRetrievalException(String.format("Failed to fetch project categories to find one by name: %s. Service responded with code: %d and body: %s",
                    projectCategoryName, response.status, response.body))
        }

        def categoryId = projectCategories.find {
            it.name == projectCategoryName
        }?.id

        if (!categoryId) {
            throw new ProjectCategoryRetrievalException(String.format("Failed to find project category for name %s", projectCategoryName))
        } else {
            // The category id is parsed to Long here, so "10000" becomes 10000L; a non-numeric id
            // would throw NumberFormatException instead.
            Long.parseLong(categoryId)
        }
    }
}
