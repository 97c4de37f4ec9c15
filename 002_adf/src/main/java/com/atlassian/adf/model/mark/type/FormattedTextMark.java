/*
 * Adds no members to TextMark and serves only as a narrower type for some text marks.
 */
package com.atlassian.adf.model.mark.type;

public interface FormattedTextMark extends TextMark {
}
