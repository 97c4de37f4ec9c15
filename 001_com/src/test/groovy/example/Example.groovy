/*
 * A short script as a host would run it against the Jira stand-in: create a project and issues
 * (with a wiki description), update, comment, transition, link, search and count, read a user
 * and a group, and set and read an entity property.
 */
package example

import com.zaldaria.hapi.cloud.jira.groups.Groups
import com.zaldaria.hapi.cloud.jira.issues.Issues
import com.zaldaria.hapi.cloud.jira.projects.Projects
import com.zaldaria.hapi.cloud.jira.users.Users
import jira.standin.JiraStandIn

class Example {
    static void main(String[] args) {
        def jira = JiraStandIn.start()
        try {
            jira.addGroup('jira-admins', jira.myselfAccountId())
            JiraHost.configure('localhost', jira.port())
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
        def bug = Issues.create(project.key, 'Bug') { summary = 'Found while trying' }
        issue = issue.update { setLabels { add 'demo' } }
        issue.addComment('Done from a script')
        issue = issue.transition('Done')
        issue.link('blocks', bug.key)
        issue.entityProperties.setString('reviewed', 'yes')

        def me = Users.loggedInUser
        """${issue.key} ${issue.summary} ${issue.status.name} ${issue.labels*.label}: ${issue.comments*.body}
${bug.key} is blocked by ${Issues.getByKey(bug.key).inwardLinks*.inwardIssue*.key}
open in ${project.key}: ${Issues.search("project = ${project.key} AND status = \"To Do\"").collect { it.key }}, done: ${Issues.count('status = Done')}
${me.displayName} in admins: ${Groups.getByName('jira-admins').contains(me)}, reviewed: ${Issues.getByKey(issue.key).entityProperties.getString('reviewed')}"""
    }
}
