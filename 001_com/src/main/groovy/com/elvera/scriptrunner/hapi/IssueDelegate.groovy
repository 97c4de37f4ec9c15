/*
 * Setters available inside the closure that IssuesApi.create takes, declared through DelegatesTo.
 * Multi-valued fields accept varargs or a closure, and custom fields are addressed by a Long or a
 * String.
 */
package com.elvera.scriptrunner.hapi

interface IssueDelegate {
    void setSummary(String summary)

    void setAffectedVersions(String... versions)

    void setAffectedVersions(Closure<?> closure)

    void setAssignee(String assignee)

    void setDueDate(String dueDate)

    void setDescription(String description)

    void setOriginalEstimate(String originalEstimate)

    void setRemainingEstimate(String remainingEstimate)

    void setOriginalAndRemainingEstimate(String original, String remaining)

    void setEnvironment(String environment)

    void setLabels(String... labels)

    void setLabels(Closure<?> closure)

    void setComponents(String... components)

    void setComponents(Closure<?> closure)

    void setFixVersions(String... versions)

    void setFixVersions(Closure<?> closure)

    /**
     * Sits beside the String varargs overload; Groovy dispatches on runtime argument types, so
     * passing Long values selects this one.
     */
    void setFixVersions(Long... versions)

    void setCustomFieldValueById(String id, Long... values)

    void setCustomFieldValue(String id, String... value)

    void setCustomFieldValue(String id, Long... values)

    /**
     * With String, Long and Object varargs overloads side by side, Groovy picks the most specific
     * one at runtime: all strings go to String, all Longs to Long, and a mix such as "a", 1L lands
     * here.
     */
    void setCustomFieldValue(String id, Object... values)

    void setCustomFieldValue(Long id, String... values)

    void setCustomFieldValue(Long id, Long... values)

    void setCustomFieldValue(Long id, Object... values)

    void setCustomFieldValue(Long id, Closure<?> closure)

    void clearCustomField(Long customFieldId)

    void clearCustomField(String customFieldName)

    void setCustomFieldValue(String customFieldName, Closure<?> closure)

    void setSkipScreenCheck(boolean skipScreenCheck)

    void setSecurityLevel(String securityLevelName)

    void setPriority(String priority)

    void setReporter(String reporter)

}
