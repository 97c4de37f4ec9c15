/*
 * A short script as a host would run it: create a project and an issue whose description is
 * wiki markup, comment on it and find it again.
 */
package example

import com.zaldaria.hapi.cloud.jira.issues.Issues
import com.zaldaria.hapi.cloud.jira.projects.Projects
import jira.standin.JiraStandIn

class Example {
    static void main(String[] args) {
        def jira = JiraStandIn.start()
        try {
            JiraHost.configure('127.0.0.1', jira.port())
            println run()
        } finally {
            jira.close()
        }
    }

    static String run() {
        def project = Projects.create('DEMO', 'Demo project')
        def issue = Issues.create(project.key, 'Task') {
            summary = 'Try the library'
            description = 'h2. Steps\n* create\n* *comment*'
        }
        issue.addComment('Done from a script')
        def found = Issues.search("project = ${project.key}").collect { it.key }
        "${issue.key} ${issue.summary}: ${issue.comments*.body} found ${found}"
    }
}
