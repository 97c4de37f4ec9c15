/*
 * Gets projects by key or creates them through an IProjectCreateDelegate closure.
 */
package com.elvera.scriptrunner.hapi

interface ProjectsApi<PROJECT> {

    PROJECT getByKey(String key)

    PROJECT create(String projectName, String projectKey, @DelegatesTo(IProjectCreateDelegate) Closure<?> closure)
}
