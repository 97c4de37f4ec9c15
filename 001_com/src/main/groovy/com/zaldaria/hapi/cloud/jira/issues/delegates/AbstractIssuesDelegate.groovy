/*
 * Collects the field changes a script asks for on one Jira Cloud issue into two maps. The fields
 * map holds whole replacement values in REST transport shape, and the update map holds add/remove
 * operation lists built by updater closures. Standard fields are written straight under their
 * fixed keys. Custom fields are first resolved by name or numeric id through metadata that a
 * subclass supplies via getMetaDatas. Their schema type and custom type then pick how each value
 * is wrapped. Every public setter reports its class and method name to CloudMetricsCollector
 * before changing state.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.Issue
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.utils.WikiToAdfConverter
import com.zaldaria.hapi.jira.exceptions.issues.DuplicateCustomFieldException
import com.zaldaria.hapi.jira.exceptions.issues.NoSuchCustomFieldInContextException
import com.elvera.fixture.groovy.ClosureUtil
import com.elvera.scriptrunner.hapi.IssueDelegate

import java.time.LocalDate

/**
 * T is whatever getMetaDatas returns, either a Map whose values are field metadata or a collection
 * of it. V is one field's metadata and must expose key, name and schema (type, items, custom,
 * customId).
 */
abstract class AbstractIssuesDelegate<T, V> implements IssueDelegate {
    /**
     * Replacement values keyed by field key, for example summary or a custom field key. This class
     * never assigns this map, so it has to be in place before any setter runs.
     */
    protected Map fields
    /**
     * Operation lists produced by the updater closures, keyed like fields. Like fields, this map
     * is never assigned here.
     */
    protected Map update
    /**
     * Read by both getFieldMeta overloads: it is passed to getMetaDatas, and when true it stops a
     * missing field from raising NoSuchCustomFieldInContextException.
     */
    protected boolean skipScreenCheck
    /**
     * Only read by setLabels, which seeds the label updater with this issue's current labels.
     */
    protected final Issue originalIssue

    AbstractIssuesDelegate(Issue originalIssue) {
        this.originalIssue = originalIssue
    }

    /**
     * This will set value to field "Summary" (shortcut for {@link #setCustomFieldValue})
     * @param summary is value to be set
     */
    @Override
    void setSummary(String summary) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setSummary')
        // this.@ reads the backing field directly instead of going through Groovy property lookup;
        // every setter below writes this way.
        this.@fields['summary'] = summary
    }

    /**
     * This will set value to field "Priority" (shortcut for {@link #setCustomFieldValue})
     * @param priority is name of value to be set
     */
    @Override
    void setPriority(String priority) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setPriority')
        // Priority is sent as an object naming the option, e.g. 'High' becomes [name: 'High'].
        this.@fields['priority'] = [ name: priority ]
    }

    /**
     * This will set value to field "Description" (shortcut for {@link #setCustomFieldValue})
     * @param description is value to be set
     */
    @Override
    void setDescription(String description) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setDescription')
        // Plain wiki text is converted to an ADF document; the Map overload below stores an ADF
        // map as given, without conversion.
        this.@fields['description'] = WikiToAdfConverter.convertWikiToAdf(description)
    }
    
    /**
     * This will set value to field "Description" (shortcut for {@link #setCustomFieldValue})
     * @param description is value to be set in ADF format
     */
    void setDescription(Map description) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setDescription')
        this.@fields['description'] = description
    }

    /**
     * This will set value to field "Resolution" (shortcut for {@link #setCustomFieldValue} or pass null to clear the field
     * @param resolution is value to be set, pass null to clear the field
     */
    void setResolution( String resolution ) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setResolution')
        // A name becomes [name: resolution]; null stores an empty string instead of a name map.
        this.@fields['resolution'] = resolution!=null ? ['name':resolution] : ''
    }

    /**
     * This will set value to field "Environment" (shortcut for {@link #setCustomFieldValue})
     * @param environment is value to be set set
     */
    @Override
    void setEnvironment(String environment) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setEnvironment')
        this.@fields['environment'] = WikiToAdfConverter.convertWikiToAdf(environment)
    }
    
    /**
     * This will set value to field "Environment" (shortcut for {@link #setCustomFieldValue})
     * @param environment is value to be set set in ADF format
     */
    void setEnvironment(Map environment) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setEnvironment')
        this.@fields['environment'] = environment
    }

    /**
     * This will set value to field "Component" (shortcut for {@link #setCustomFieldValue})
     * @param components is list of values to be set set
     */
    @Override
    void setComponents(String... components) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setComponents')
        // Each name becomes its own object, so ('A', 'B') gives [[name: 'A'], [name: 'B']] and
        // replaces the whole component list.
        this.@fields['components'] = components.collect{[ name: it ]}
    }

    /**
     * This will update value in field "Component" (see {@link MultiOptionNameUpdater})
     * @param specification is a closure that specifies update
     *
     * usage example:
     *  delegate.setComponents {
     *      remove 'a', 'b'
     *  }
     */
    @Override
    void setComponents(@DelegatesTo(MultiOptionNameUpdater) final Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setComponents')
        // Runs the closure with a fresh updater as first delegate, so calls like remove 'a' inside
        // it reach the updater; get() then yields the operations.
        final delegate = ClosureUtil.callWithDelegateFirst(specification, new MultiOptionNameUpdater())
        // Goes into update rather than fields, so it is applied as add/remove operations on the
        // existing components instead of replacing them.
        this.@update['components'] = delegate.get()
    }

    /**
     * This will set value to field "Affected version" (shortcut for {@link #setCustomFieldValue})
     * @param versionNames is list of values to be set set
     */
    @Override
    void setAffectedVersions(String... versionNames) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setAffectedVersions')
        this.@fields['versions'] = versionNames.collect{[ name: it ]}
    }

    /**
     * This will update value in field "Affected version" (see {@link MultiOptionNameUpdater})
     * @param specification is a closure that specifies update
     *
     * usage example:
     *  delegate.setAffectedVersions {
     *      remove 'a', 'b'
     *  }
     */
    @Override
    void setAffectedVersions(@DelegatesTo(MultiOptionNameUpdater) Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setAffectedVersions')
        final delegate = ClosureUtil.callWithDelegateFirst(specification, new MultiOptionNameUpdater())
        this.@update['versions'] = delegate.get()
    }

    /**
     * This will set value to field "Assignee" (shortcut for {@link #setCustomFieldValue})
     * @param user is value to be set set
     */
    void setAssignee(User user) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setAssignee')
        // Only the user's accountId is sent, as [id: accountId], the same shape as the String
        // overload below.
        this.@fields['assignee'] = [ id: user.accountId ]
    }

    /**
     * This will set value to field "Assignee" (shortcut for {@link #setCustomFieldValue})
     * @param accountId is value to be set set
     */
    @Override
    void setAssignee(String accountId) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setAssignee')
        this.@fields['assignee'] = [ id: accountId ]
    }

    /**
     * This will set value to field "Due date" (shortcut for {@link #setCustomFieldValue})
     * @param date is value to be set set
     */
    void setDueDate(LocalDate date) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setDueDate')
        // Formats to the yyyy-MM-dd text the String overload expects callers to pass directly.
        this.@fields['duedate'] = date.format('yyyy-MM-dd')
    }

    /**
     * This will set value to field "Due date" (shortcut for {@link #setCustomFieldValue})
     * @param date is value to be set set and must be in format yyyy-MM-dd
     */
    @Override
    void setDueDate(String date) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setDueDate')
        this.@fields['duedate'] = date
    }

    /**
     * This will set value to field "Original Estimated" (shortcut for {@link #setCustomFieldValue})
     * @param estimate is value to be set set
     */
    @Override
    void setOriginalEstimate(String estimate) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setOriginalEstimate')
        // Reuses any timetracking map already stored, so calling setOriginalEstimate '2h' then
        // setRemainingEstimate '1h' leaves [originalEstimate: '2h', remainingEstimate: '1h'].
        def timetracking = (this.@fields['timetracking'] as Map) ?: [:]
        timetracking['originalEstimate'] = estimate
        this.@fields['timetracking'] = timetracking
    }
    
    /**
     * This will set value to field "Remaining Estimate" (shortcut for {@link #setCustomFieldValue})
     * @param remainingEstimate is value to be set
     */
    @Override
    void setRemainingEstimate(String remainingEstimate) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setRemainingEstimate')
        def timetracking = (this.@fields['timetracking'] as Map) ?: [:]
        timetracking['remainingEstimate'] = remainingEstimate
        this.@fields['timetracking'] = timetracking
    }
    
    /**
     * This will set value to field "Original Estimate" and "Remaining Estimate" (shortcut for {@link #setCustomFieldValue})
     * @param originalEstimate is value to be set to original estimate
     * @param remainingEstimate is value to be set to remaining estimate
     */
    @Override
    void setOriginalAndRemainingEstimate(String originalEstimate, String remainingEstimate) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setOriginalAndRemainingEstimate')
        // Replaces the whole timetracking map, dropping any entry set earlier by the two
        // single-estimate setters.
        this.@fields['timetracking'] = [originalEstimate:originalEstimate,remainingEstimate:remainingEstimate]
    }

    /**
     * Set parent of issue
     * @param parentKey key of parent, for example ABC-100.
     */
    void setParent( String parentKey ){
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setParent')
        this.@fields['parent'] = ['key': parentKey]
    }

    /**
     * This will set value to field "Labels" (shortcut for {@link #setCustomFieldValue})
     * @param labels is list of values to be set set
     */
    @Override
    void setLabels(String... labels) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setLabels')
        // The label strings are stored as the raw array without wrapping, unlike components and
        // versions.
        this.@fields['labels'] = labels
    }

    /**
     * This will update value in field "Labels" (see {@link MultiStringLabelUpdater})
     * @param specification is a closure that specifies update
     *
     * usage example:
     *  delegate.setLabels {
     *      remove 'a', 'b'
     *  }
     */
    @Override
    void setLabels(@DelegatesTo(MultiStringLabelUpdater) Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setLabels')
        // Unlike the option updaters, the label updater is given the issue's current label
        // strings, taken with the spread operator from originalIssue.labels.
        final delegate = ClosureUtil.callWithDelegateFirst(specification, new MultiStringLabelUpdater(originalIssue.labels*.label ))
        this.@update['labels'] = delegate.get()
    }

    /**
     * This will set value to field "Fixed versions" (shortcut for {@link #setCustomFieldValue})
     * @param versionNames is list of values to be set set
     */
    @Override
    void setFixVersions(String... versionNames) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setFixVersions')
        this.@fields['fixVersions'] = versionNames.collect{[ name: it ]}
    }

    /**
     * This will update value in field "Fixed versions" (see {@link MultiOptionNameUpdater})
     * @param specification is a closure that specifies update
     *
     * usage example:
     *  delegate.setFixVersions {
     *      remove 'a', 'b'
     *  }
     */
    @Override
    void setFixVersions(@DelegatesTo(MultiOptionNameUpdater) Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setFixVersions')
        final delegate = ClosureUtil.callWithDelegateFirst(specification, new MultiOptionNameUpdater())
        this.@update['fixVersions'] = delegate.get()
    }

    /**
     * This will set value to field "Fixed versions" (shortcut for {@link #setCustomFieldValue})
     * @param ids is list of ids to be set set
     */
    @Override
    void setFixVersions(Long... ids) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setFixVersions')
        // Ids are sent as strings, so (10L, 11L) gives [[id: '10'], [id: '11']].
        this.@fields['fixVersions'] = ids.collect{[ id: it.toString() ]}
    }

    /**
     * This will update value in custom field (see {@link MultiOptionUpdater})
     * @param customFieldName name of custom field.
     * @param specification is a closure that specifies update
     *
     * usage example:
     *  delegate.setCustomFieldValue("Custom field") {
     *      remove 'a', 'b'
     *  }
     */
    @Override
    void setCustomFieldValue(String customFieldName, @DelegatesTo(MultiOptionUpdater) Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
        def fieldMetadata = getFieldMeta(customFieldName)
        setCustomFieldValueByFieldMeta(fieldMetadata, specification)
    }

    /**
     * Records the closure's operations under the field's metadata key in update, whatever the
     * field's schema type.
     */
    private void setCustomFieldValueByFieldMeta(V fieldMetadata, @DelegatesTo(MultiOptionUpdater) Closure<?> specification) {
        final delegate = ClosureUtil.callWithDelegateFirst(specification, new MultiOptionUpdater())
        this.@update[fieldMetadata.key] = delegate.get()
    }

    /**
     * This will set value to custom field like "Short text"
     * @param customFieldName name of custom field.
     * @param values are list of values to be set set
     */
    @Override
    void setCustomFieldValue(String customFieldName, String... values) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
        def fieldMetadata = getFieldMeta(customFieldName)
        setCustomFieldValueByFieldMeta(fieldMetadata, values)
    }

    /**
     * Long values are shaped by schema: a project field keeps only the first id as [id: '10000'];
     * a sprint or number field stores the first Long bare; an array field wraps every value, as
     * (1L, 2L) to [[value: 1], [value: 2]]; any other field gets [value: first].
     */
    private void setCustomFieldValueByFieldMeta(V fieldMetadata, Long... values) {
        if(fieldMetadata.schema.type=='project') {
            this.@fields[fieldMetadata.key] = [id: values.first().toString()]
        } else
            if (fieldMetadata.schema.custom=="com.pyxis.greenhopper.jira:gh-sprint" ||
                fieldMetadata.schema.type=="number") {
                this.@fields[fieldMetadata.key] = values.first()
        } else {
            this.@fields[fieldMetadata.key] = fieldMetadata.schema.type == "array" ? values.collect{ [value:it] }
                    : [value:values.first()]
        }
    }

    /**
     * Maps a schema type to the JSON shape for one string value. For example, 'user' with 'abc'
     * gives [accountId: 'abc'], 'version' gives [name: ...], 'date' passes the text through, and
     * an unlisted type falls back to [value: ...].
     */
    protected Object getCustomFieldTransportValue(String type, String value) {
        if(type=="project") return ['key': value]
        if(type in ["group","version"]) return ['name': value]
        if(type=="user") return ['accountId': value]
        if(type in ["string", "datetime","date"]) return value
        return ['value': value]
    }

    /**
     * String values: a cascading option-with-child field uses the first value as parent and the
     * second as child, a textarea custom field converts the first value from wiki to ADF, and any
     * other array field runs each value through getCustomFieldTransportValue with the schema's
     * item type. A single-valued field converts only the first value using its own type.
     */
    private void setCustomFieldValueByFieldMeta(V fieldMetadata, String... values) {
        if(fieldMetadata.schema.type=="option-with-child") {
            // Groovy list indexing past the end gives null, so with a single value the child is
            // stored as null.
            def childValue = values.toList()[1]
            this.@fields[fieldMetadata.key] = [
                    'value': values.first(),
                    'child': childValue ? ['value':childValue] : null
            ]
        }
        else
            if(fieldMetadata.schema.custom=="com.atlassian.jira.plugin.system.customfieldtypes:textarea")
                // Only the first value is used; extra values are ignored for textarea fields.
                this.@fields[fieldMetadata.key] = WikiToAdfConverter.convertWikiToAdf(values.first())
        else
            this.@fields[fieldMetadata.key] = fieldMetadata.schema.type == "array" ?values.collect{ getCustomFieldTransportValue(fieldMetadata.schema.items,it) } :
                    getCustomFieldTransportValue(fieldMetadata.schema.type,values.first())
    }

    private void setCustomFieldValueByFieldMeta(V fieldMetadata, Object... values) {
        // Object values are stored as given with no wrapping: an array field gets the whole
        // varargs array, any other field only the first element.
        this.@fields[fieldMetadata.key] = fieldMetadata.schema.type == "array" ? values : values.first()
    }

    /**
     * This will update value in custom field (see {@link MultiOptionUpdater})
     * @param fieldId id of custom field.
     * @param specification is a closure that specifies update
     *
     * usage example:
     *  delegate.setCustomFieldValue(12345) {
     *      remove 'a', 'b'
     *  }
     */
    @Override
    void setCustomFieldValue(Long fieldId, @DelegatesTo(MultiOptionUpdater) Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
        def fieldMetadata = getFieldMeta(fieldId)
        setCustomFieldValueByFieldMeta(fieldMetadata, specification)
    }

    /**
     * Supplies the field metadata used by every custom-field lookup; the flag lets the subclass
     * choose which fields to return when the screen check is skipped.
     */
    abstract T getMetaDatas(boolean skipScreenCheck)

    /**
     * Lookup by numeric custom field id, matched against schema.customId. Unlike the name lookup,
     * several matches are not rejected and the first is returned.
     */
    private V getFieldMeta(Long fieldId) {
        def fields = getMetaDatas(skipScreenCheck)
        // Handles both metadata shapes: a Map contributes its values, a collection is used as is.
        def fieldMetadatas = (fields instanceof Map)?fields.values():fields
        def matchingFields = fieldMetadatas.findAll {it.schema.customId==fieldId}
        // With skipScreenCheck true, an empty match is not turned into
        // NoSuchCustomFieldInContextException here.
        if (!matchingFields && !skipScreenCheck) throw new NoSuchCustomFieldInContextException(fieldId)
        matchingFields.first()
    }

    /**
     * Lookup by display name. Names can repeat, so more than one match raises
     * DuplicateCustomFieldException before the missing check runs.
     */
    private V getFieldMeta(String customFieldName) {
        def fields = getMetaDatas(skipScreenCheck)
        def fieldMetadatas = (fields instanceof Map)?fields.values():fields
        def matchingFields = fieldMetadatas.findAll {it.name==customFieldName}
        if (matchingFields.size() > 1) throw new DuplicateCustomFieldException(customFieldName)
        if (!matchingFields && !skipScreenCheck) throw new NoSuchCustomFieldInContextException(customFieldName)
        matchingFields.first()
    }

    /**
     * Resolves the field by name but sends Long values, so for example a project field gets [id:
     * ...] rather than the [key: ...] the String path builds.
     */
    @Override
    void setCustomFieldValueById(final String fieldName, Long... values) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValueById')
        def fieldMetadata = getFieldMeta(fieldName)
        setCustomFieldValueByFieldMeta(fieldMetadata, values)
    }

    @Override
    void setCustomFieldValue(String customFieldName, Long... values) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
        def fieldMetadata = getFieldMeta(customFieldName)
        setCustomFieldValueByFieldMeta(fieldMetadata, values)
    }

    @Override
    void setCustomFieldValue(String fieldName, Object... values) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
        def fieldMetadata = getFieldMeta(fieldName)
        // a single collection passed to an array field is spread into its elements
        if (values.length==1 && fieldMetadata.schema.type == "array" && values.first() instanceof Collection)
            // A single Collection passed to an array field is spread into separate arguments.
            // Runtime overload selection can then pick the String or Long form from the element
            // types, so ['a', 'b'] is transport-wrapped like two String arguments instead of
            // stored raw.
            setCustomFieldValueByFieldMeta(fieldMetadata, *values[0])
        else
            setCustomFieldValueByFieldMeta(fieldMetadata, values)
    }

    @Override
    void setCustomFieldValue(Long fieldId, String... values) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
        def fieldMetadata = getFieldMeta(fieldId)
        setCustomFieldValueByFieldMeta(fieldMetadata, values)
    }

    @Override
    void setCustomFieldValue(Long fieldId, Long... values) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
        def fieldMetadata = getFieldMeta(fieldId)
        setCustomFieldValueByFieldMeta(fieldMetadata, values)
    }

    @Override
    void setCustomFieldValue(Long fieldId, Object... values) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
        def fieldMetadata = getFieldMeta(fieldId)
        setCustomFieldValueByFieldMeta(fieldMetadata, values)
    }

    @Override
    void clearCustomField(Long fieldId) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'clearCustomField')
        def fieldMetadata = getFieldMeta(fieldId)
        // Stores an explicit null under the field key, unlike leaving it out, so the field is
        // cleared rather than left unchanged.
        this.@fields[fieldMetadata.key] = null
    }

    @Override
    void clearCustomField(String fieldName) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'clearCustomField')
        def fieldMetadata = getFieldMeta(fieldName)
        this.@fields[fieldMetadata.key] = null
    }

    /**
     * This will skip checking screens if field is available
     * @param skip is boolean value if skip or not.
     */
    @Override
    void setSkipScreenCheck(boolean skip) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setSkipScreenCheck')
        // Takes effect only for lookups made after this call, so it has to come before the
        // custom-field setters it should affect.
        this.skipScreenCheck = skip
    }

    @Override
    void setSecurityLevel(final String issueSecurityLevelName) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setSecurityLevel')
        this.@fields['security'] = [ 'name': issueSecurityLevelName ]
    }

    @Override
    void setReporter(String accountId) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setReporter')
        // Same [id: accountId] shape as the assignee setters; the User overload below sends that
        // user's accountId.
        this.@fields['reporter'] = [ id: accountId ]
    }

    void setReporter(User user) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setReporter')
        this.@fields['reporter'] = [ id: user.accountId ]
    }
}
