/*
 * Wraps the Jira REST component endpoints, getting a component by ID with a GET and creating one
 * with a POST. Creation lets the caller's closure adjust a pre-filled ComponentCreateDelegate,
 * then posts that delegate as the JSON body, so the closure's changes reach the request. Both
 * paths pass the raw string response to MappingUtils.convertResponse with ComponentImpl as the
 * result type and ErrorCollection as the error type, plus a closure that throws the matching
 * component exception.
 */
package com.zaldaria.hapi.cloud.jira.components

import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentCreateDelegate
import com.zaldaria.hapi.cloud.jira.users.Users
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.elvera.fixture.groovy.ClosureUtil
import com.zaldaria.hapi.jira.exceptions.components.ComponentCreationException
import com.zaldaria.hapi.jira.exceptions.components.ComponentRetrievalException

import io.github.openunirest.http.Unirest

class ComponentsImplementation {

	/**
	 * Shared instance; the class keeps no fields, so one instance can serve every caller.
	 */
	final static ComponentsImplementation PROJECTS_COMPONENTS = new ComponentsImplementation()

	/**
	 * Get a component in a project by its ID
	 * @param id component ID
	 * @return component specified by the ID
	 */
	Component getProjectComponent(String id) {
		def response = Unirest.get("/rest/api/2/component/${id}")
				.asString()

		MappingUtils.convertResponse(response, ComponentImpl, ErrorCollection) {
			throw new ComponentRetrievalException(it)
		}
	}

	/**
	 * Create a new component in a project
	 * @param key project key
	 * @param name name of the component
	 * @param specification component create specification
	 * @return newly created component
	 */
	Component createProjectComponent(String key,
									 String name,
									 @DelegatesTo(ComponentCreateDelegate) Closure specification) {

		//create delegate and provide project key, name and loggedInUser as lead
		def projectComponentCreateDelegate = new ComponentCreateDelegate(
				project: key,
				name: name,
				leadAccountId: Users.loggedInUser.accountId
		)

		//apply delegate to the closure
		ClosureUtil.callWithDelegateFirst(specification, projectComponentCreateDelegate)

		def response = Unirest.post("/rest/api/2/component")
				.header('Content-Type', 'application/json')
				.body(projectComponentCreateDelegate)
				.asString()

		def projectComponent = MappingUtils.convertResponse(response, ComponentImpl, ErrorCollection) {
			throw new ComponentCreationException(it)
		}

		projectComponent
	}
}
