package com.zaldaria.hapi.cloud

import com.zaldaria.hapi.cloud.jira.components.Components
import com.zaldaria.hapi.cloud.jira.groups.Groups
import com.zaldaria.hapi.cloud.jira.issues.Issues
import com.zaldaria.hapi.cloud.jira.projects.Projects
import com.zaldaria.hapi.cloud.jira.users.Users
import com.zaldaria.hapi.cloud.utils.services.RetrievalService
import com.zaldaria.hapi.jira.exceptions.groups.NoGroupFoundException
import com.zaldaria.hapi.jira.exceptions.issues.IssueRetrievalException
import com.zaldaria.hapi.jira.exceptions.issues.JqlParseException
import com.zaldaria.hapi.jira.exceptions.projects.ProjectCreationException
import com.zaldaria.hapi.jira.exceptions.schemas.SchemeRetrievalException
import com.zaldaria.hapi.jira.exceptions.components.ComponentRetrievalException
import com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl
import com.zaldaria.hapi.jira.exceptions.entityproperties.SetEntityPropertiesException
import com.zaldaria.hapi.jira.exceptions.projects.ProjectRetrievalException
import com.zaldaria.hapi.jira.exceptions.projects.ProjectUpdateException
import example.Example
import example.JiraHost
import jira.standin.JiraStandIn
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

import java.time.LocalDate
import java.time.LocalDateTime

import static org.assertj.core.api.Assertions.assertThat
import static org.assertj.core.api.Assertions.assertThatThrownBy

class JiraJobsTest {
    static JiraStandIn jira

    @BeforeAll
    static void startJira() {
        jira = JiraStandIn.start()
        JiraHost.configure('localhost', jira.port())
    }

    @AfterAll
    static void stopJira() {
        jira.close()
    }

    @Test
    void exampleRunsAgainstTheStandIn() {
        jira.addGroup('jira-admins', jira.myselfAccountId())

        assertThat(Example.run()).isEqualTo('''DEMO-1 Try the library Done [demo]: [Done from a script]
DEMO-2 is blocked by [DEMO-1]
open in DEMO: [DEMO-2], done: 1
Admin in admins: true, reviewed: yes''')
    }

    @Test
    void usersAndGroups() {
        def member = jira.addUser('Dev One')
        jira.addGroup('devs', member.accountId as String)

        assertThat(Users.loggedInUser.accountId).isEqualTo(jira.myselfAccountId())
        assertThat(Users.getByAccountId(member.accountId as String).displayName).isEqualTo('Dev One')
        assertThat(Users.getByAccountId(member.accountId as String).groups*.name).containsExactly('devs')
        assertThat(Users.loggedInUser.applicationRoles*.key).containsExactly('jira-software')
        assertThat(Users.getByAccountId(member.accountId as String).timeZone).isEqualTo('UTC')
        assertThat(Groups.getByName('devs').contains(member.accountId as String)).isTrue()
        assertThat(Groups.getByName('devs').contains(jira.myselfAccountId())).isFalse()
        assertThatThrownBy { Groups.getByName('nobody') }.isInstanceOf(NoGroupFoundException)
    }

    @Test
    void projectsAndComponents() {
        def project = Projects.create('PRJ', 'Project') {
            projectCategory = 'General'
            permissionScheme = 'Default Permission Scheme'
        }
        assertThat(Projects.getByKey('PRJ').name).isEqualTo('Project')
        assertThat(Projects.getByKey('PRJ').projectCategory.name).isEqualTo('General')
        assertThatThrownBy { Projects.create('NEW', 'x') { permissionScheme = 'Missing' } }
                .isInstanceOf(SchemeRetrievalException)
        def schemeIds = (1..50).collect { jira.addNotificationScheme("Notify $it") }
        assertThat(RetrievalService.findNotificationSchemeId('Notify 50')).isEqualTo(schemeIds.last())
        assertThat(Projects.getByKey('PRJ').lead.accountId).isEqualTo(jira.myselfAccountId())
        assertThatThrownBy { Projects.create('bad key', 'x') }
                .isInstanceOf(ProjectCreationException).hasMessageContaining('uppercase letter')
        assertThatThrownBy { Projects.create('LED', 'x') { leadAccountId = 'nobody' } }.isInstanceOf(ProjectCreationException)

        assertThat(project.update { name = 'Renamed' }.name).isEqualTo('Renamed')
        def component = Components.create('PRJ', 'Backend') { description = 'Server side' }
        assertThat(component.lead.accountId).isEqualTo(jira.myselfAccountId())
        def member = jira.addUser('Lead One').accountId as String
        def web = project.createComponent('Web') { leadAccountId = member }
        assertThat(web.lead.accountId).isEqualTo(member)
        web.delete()
        assertThat(Components.getById(component.id).name).isEqualTo('Backend')
        assertThat(Projects.getByKey('PRJ').components*.name).containsExactly('Backend')
        component.update { name = 'API' }
        assertThat(Components.getById(component.id).name).isEqualTo('API')
        component.delete()
        assertThatThrownBy { Components.getById(component.id) }.isInstanceOf(ComponentRetrievalException)

        def kept = Components.create('PRJ', 'Kept') { }
        Projects.create('TAKEN', 'Taken')
        assertThatThrownBy { project.update { key = 'TAKEN' } }.isInstanceOf(ProjectUpdateException)
        assertThatThrownBy { project.update { key = 'bad key' } }.isInstanceOf(ProjectUpdateException)
        project = project.update { key = 'PRX' }
        assertThat(Projects.getByKey('PRX').components*.name).containsExactly('Kept')
        project.delete()
        assertThatThrownBy { Components.getById(kept.id) }.isInstanceOf(ComponentRetrievalException)
        assertThatThrownBy { Projects.getByKey('PRX').name }.isInstanceOf(ProjectRetrievalException)
    }

    @Test
    void issuesCommentsAndSearch() {
        Projects.create('ISS', 'Issues')
        def issue = Issues.create('ISS', 'Task') {
            summary = 'First'
            description = 'h1. Title'
            labels = ['a', 'b'] as String[]
        }
        assertThat(issue.summary).isEqualTo('First')
        assertThat(issue.description).isEqualTo('h1. Title')

        def updated = issue.update { setLabels { remove 'a'; add 'c' } }
        assertThat(updated.labels*.label).containsExactly('b', 'c')

        def due = issue.update { setDueDate(LocalDate.of(2027, 1, 15)) }
        assertThat(due.dueDate.toLocalDateTime().toLocalDate()).isEqualTo(LocalDate.of(2027, 1, 15))
        def other = Issues.create('ISS', 'Task') { summary = 'Blocked' }
        issue.link('blocks', other.key)
        def link = Issues.getByKey(other.key).inwardLinks.first()
        assertThat(link.sourceObject.key).isEqualTo(issue.key)
        assertThat(Issues.getByKey(issue.key).outwardLinks.first().destinationObject.key).isEqualTo(other.key)
        other.delete()
        assertThat(Issues.getByKey(issue.key).links).isEmpty()

        issue.addComment('hello')
        assertThat(Issues.getByKey(issue.key).comments*.body).containsExactly('hello')

        Issues.create('ISS', 'Bug') { summary = 'Second' }
        assertThat(Issues.search('project = ISS').collect { it.summary }).containsExactly('First', 'Second')
        assertThat(Issues.count("key = ${issue.key}")).isEqualTo(1L)
        assertThat(Issues.count('project = ISS AND text ~ "second"')).isEqualTo(1L)
        assertThatThrownBy { Issues.count('summary ~ x') }.isInstanceOf(JqlParseException)

        issue.delete()
        assertThatThrownBy { Issues.getByKey(issue.key) }.isInstanceOf(IssueRetrievalException)
    }

    @Test
    void attachmentsAndEntityProperties() {
        Projects.create('ATT', 'Attachments')
        def issue = Issues.create('ATT', 'Task') { summary = 'With file' }
        jira.addAttachment(issue.key, 'notes.txt', 'text/plain', 'hello'.bytes)

        def attachment = Issues.getByKey(issue.key).attachments.first()
        assertThat(attachment.filename).isEqualTo('notes.txt')
        assertThat(new String(attachment.content)).isEqualTo('hello')
        assertThat(attachment.downloadUrl).endsWith("/attachment/content/${attachment.id}")
        attachment.delete()
        assertThat(Issues.getByKey(issue.key).attachments).isEmpty()

        def properties = Issues.getByKey(issue.key).entityProperties
        properties.setLong('count', 3L)
        properties.setString('note', 'say "x"')
        assertThat(properties.getLong('count')).isEqualTo(3L)
        assertThat(properties.keys).containsExactly('count', 'note')
        assertThat(properties.getString('note')).isEqualTo('say "x"')
        properties.setAsActualType('map', [mode: 'fast', levels: [1, 2]])
        assertThat(properties.getJson('map')).isEqualTo('{"mode":"fast","levels":[1,2]}')
        assertThat(properties.getAsActualType('map', Map)).isEqualTo([mode: 'fast', levels: [1, 2]])
        properties.setLocalDate('day', LocalDate.of(2027, 1, 15))
        properties.setLocalDateTime('at', LocalDateTime.of(2027, 1, 15, 9, 30))
        assertThat(properties.getJson('day')).isEqualTo('"2027-01-15"')
        assertThat(properties.getLocalDate('day')).isEqualTo(LocalDate.of(2027, 1, 15))
        assertThat(properties.getLocalDateTime('at')).isEqualTo(LocalDateTime.of(2027, 1, 15, 9, 30))
        properties.delete('note')
        assertThat(properties.propertyExists('note')).isFalse()

        assertThatThrownBy { properties.setJson('bad', 'not json') }.isInstanceOf(SetEntityPropertiesException)
        assertThatThrownBy { new CommentImpl(id: '999').entityProperties.setString('k', 'v') }
                .isInstanceOf(SetEntityPropertiesException)

        def user = Users.loggedInUser
        user.entityProperties.setBoolean('flag', true)
        assertThat(user.entityProperties.getBoolean('flag')).isTrue()
    }

    @Test
    void implementsChecksEveryParameterAndAcceptsClassicInterfaces() {
        def shell = new GroovyShell()
        def imports = 'import com.elvera.scriptrunner.hapi.*\nimport com.elvera.scriptrunner.hapi.annotation.Implements\n'

        shell.parse(imports + '''@Implements(parentInterface = ComponentUpdateApi) class Update {
            void setDefaultAssigneeToUnassigned() { }
            void setDefaultAssigneeToProjectLead() { }
            void setDescription(String description) { }
            void setName(String name) { }
        }''')
        assertThatThrownBy {
            shell.parse(imports + '''@Implements(parentInterface = ProjectsApi<String>) class Wrong {
                String getByKey(String key) { key }
                String create(Integer projectName, String projectKey, Closure<?> closure) { projectKey }
            }''')
        }.hasMessageContaining('has different parameters')
        shell.parse(imports + '''@Implements(parentInterface = GroupsApi<List<String>>) class Mapped {
            List<String> getByName(String name) { [name] }
            List<String> create(String name) { [name] }
        }''')
        shell.parse(imports + '''@Implements(parentInterface = GroupsApi) class Raw {
            Object getByName(String name) { name }
            Object create(String name) { name }
        }''')
    }
}
