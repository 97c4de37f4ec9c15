/*
 * Adapts the REST client's comment model to the Comment interface, recording a metrics event
 * through CloudMetricsCollector on each overridden call before returning.
 */
package com.zaldaria.hapi.cloud.jira.components.comments

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.entityproperties.CommentEntityProperties
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties

class CommentImpl extends com.atlassian.jira.rest.clientv2.model.Comment implements Comment {

	@Override
	String getId() {
		CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl', 'getId')
		super.id
	}

	@Override
	EntityProperties getEntityProperties() {
		CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl', 'getEntityProperties')
		// A new CommentEntityProperties wrapping this comment is built on each call.
		new CommentEntityProperties(this)
	}

	@Override
	String toString() {
		// Also counted, so logging or interpolating a comment records a metric.
		CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl', 'toString')
		"Comment: ${id}"
	}
}
