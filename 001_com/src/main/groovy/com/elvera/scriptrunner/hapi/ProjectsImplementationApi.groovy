/*
 * Same key lookup and closure-driven creation as ProjectsApi, with the project type generic.
 */
package com.elvera.scriptrunner.hapi

interface ProjectsImplementationApi<PROJECT> {

    PROJECT getByKey(String key)

    PROJECT create(String projectName, String projectKey, @DelegatesTo(IProjectCreateDelegate) Closure<?> closure)
}
