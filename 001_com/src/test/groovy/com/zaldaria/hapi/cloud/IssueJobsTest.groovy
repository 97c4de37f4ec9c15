package com.zaldaria.hapi.cloud

import com.zaldaria.hapi.cloud.jira.components.Components
import com.zaldaria.hapi.cloud.jira.issues.Issues
import com.zaldaria.hapi.cloud.jira.issues.IssuesImplementation
import com.zaldaria.hapi.cloud.jira.projects.Projects
import com.zaldaria.hapi.jira.exceptions.issues.IssueRetrievalException
import com.zaldaria.hapi.jira.exceptions.issues.IssueUpdateException
import com.zaldaria.hapi.jira.exceptions.issues.NoSuchCustomFieldInContextException
import example.JiraHost
import jira.standin.JiraStandIn
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

import java.sql.Timestamp

import static org.assertj.core.api.Assertions.assertThat
import static org.assertj.core.api.Assertions.assertThatThrownBy

/**
 * The issue jobs that rest on what the site computes: wiki views, timestamps, people, estimates,
 * components, comments, transitions with fields, custom fields, sub-tasks, epics, paging and delete.
 */
class IssueJobsTest {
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
    void editsResolvePeopleEstimatesComponentsCommentsAndTransitionFields() {
        Projects.create('EDT', 'Edits')
        Components.create('EDT', 'Backend') { }
        def dev = jira.addUser('Dev Two').accountId as String
        def issue = Issues.create('EDT', 'Task') {
            summary = 'Edited'
            description = '*bold* text'
            environment = 'h3. Linux'
            setAssignee(dev)
            setOriginalAndRemainingEstimate('2h', '1h')
            setComponents('Backend')
        }

        def read = Issues.getByKey(issue.key)
        assertThat(read.description).isEqualTo('*bold* text')
        assertThat(read.environment).isEqualTo('h3. Linux')
        assertThat(read.assigneeId).isEqualTo(dev)
        assertThat(read.assignee.displayName).isEqualTo('Dev Two')
        assertThat(read.reporterId).isEqualTo(jira.myselfAccountId())
        assertThat([read.originalEstimate, read.estimate]).containsExactly(7200L, 3600L)
        assertThat(read.components*.name).containsExactly('Backend')
        assertThat(read.created).isNotNull()
        assertThat(Issues.count('project = EDT AND text ~ bold')).isEqualTo(1L)
        assertThat(Issues.count('project = EDT AND text ~ paragraph')).isEqualTo(0L)

        def updated = issue.update { setComment('a *remark*'); setReporter(dev) }
        assertThat(updated.comments*.body).containsExactly('a *remark*')
        assertThat(updated.reporterId).isEqualTo(dev)
        assertThat(updated.updated.time).isGreaterThanOrEqualTo(read.created.time)
        assertThat(Issues.count('project = EDT AND text ~ remark')).isEqualTo(1L)
        assertThatThrownBy { issue.update { setAssignee('nobody') } }.isInstanceOf(IssueUpdateException)
        assertThatThrownBy { issue.update { setComponents('Missing') } }.isInstanceOf(IssueUpdateException)

        def done = issue.transition('Done') { summary = 'Closed'; setLabels { add 'shipped' }; setComment('closing') }
        assertThat(done.status.name).isEqualTo('Done')
        assertThat(done.summary).isEqualTo('Closed')
        assertThat(done.labels*.label).containsExactly('shipped')
        assertThat(done.comments*.body).containsExactly('a *remark*', 'closing')
    }

    @Test
    void customFieldsOfEveryShapeAreStoredCheckedAndNamed() {
        Projects.create('CUS', 'Custom')
        def reviewer = jira.addUser('Reviewer').accountId as String
        def issue = Issues.create('CUS', 'Task') {
            summary = 'Fields'
            setCustomFieldValue('Short text', 'short')
            setCustomFieldValue('Notes', 'h2. Notes')
            setCustomFieldValue('Story points', 5L)
            setCustomFieldValue('Start date', '2027-02-01')
            setCustomFieldValue('Severity', 'High')
            setCustomFieldValue('Platforms', 'Web', 'Mobile')
            setCustomFieldValue('Area', 'Backend', 'API')
            setCustomFieldValue('Tags', 'one', 'two')
            setCustomFieldValue('Reviewer', reviewer)
        }

        def read = Issues.getByKey(issue.key)
        assertThat(read.getCustomFieldValue('Short text')).isEqualTo('short')
        assertThat(read.getCustomFieldValue('Notes')).isEqualTo('h2. Notes')
        assertThat(read.getCustomFieldValue('Story points')).isEqualTo(5)
        assertThat(read.getCustomFieldValue('Start date')).isEqualTo(Timestamp.valueOf('2027-02-01 00:00:00'))
        assertThat(read.getCustomFieldValue('Severity').value).isEqualTo('High')
        assertThat(read.getCustomFieldValue('Platforms')*.value).containsExactly('Web', 'Mobile')
        assertThat(read.getCustomFieldValue('Area').child.value).isEqualTo('API')
        assertThat(read.getCustomFieldValue('Tags')).containsExactly('one', 'two')
        assertThat(read.getCustomFieldValue('Reviewer').accountId).isEqualTo(reviewer)
        assertThat(read.getCustomFieldValue('Summary')).isEqualTo('Fields')

        def changed = issue.update { setCustomFieldValue('Platforms') { remove 'Web'; add 'Desktop' } }
        assertThat(changed.getCustomFieldValue('Platforms')*.value).containsExactly('Mobile', 'Desktop')
        assertThatThrownBy { issue.update { setCustomFieldValue('Severity', 'Unknown') } }.isInstanceOf(IssueUpdateException)
        assertThatThrownBy { issue.update { setCustomFieldValue('Area', 'Frontend', 'API') } }.isInstanceOf(IssueUpdateException)
        assertThatThrownBy { issue.update { setCustomFieldValue('Missing', 'x') } }.isInstanceOf(NoSuchCustomFieldInContextException)
    }

    @Test
    void subTasksEpicsPagingAndDelete() {
        Projects.create('SUB', 'Sub-tasks')
        def epic = Issues.create('SUB', 'Epic') { summary = 'Big' }
        def story = Issues.create('SUB', 'Task') { summary = 'Story'; setParent(epic.key) }
        def part = story.createSubTask('Sub-task') { summary = 'Part' }

        assertThat(Issues.getByKey(part.key).parentId).isEqualTo(story.id as Long)
        assertThat(Issues.getByKey(story.key).subtasks*.key).containsExactly(part.key)
        assertThat(Issues.getByKey(story.key).subTask).isFalse()
        assertThat(Issues.getByKey(part.key).subTask).isTrue()
        assertThat(story.epic.key).isEqualTo(epic.key)
        assertThat(epic.stories*.key).containsExactly(story.key)
        assertThat(IssuesImplementation.ISSUES.query('project = SUB', ['*all'] as String[], '', 2).collect { it.key })
                .containsExactly(epic.key, story.key, part.key)

        story.delete()
        assertThatThrownBy { Issues.getByKey(part.key) }.isInstanceOf(IssueRetrievalException)
        def next = Issues.create('SUB', 'Task') { summary = 'After' }
        assertThat(next.key).isEqualTo('SUB-4')
    }
}
