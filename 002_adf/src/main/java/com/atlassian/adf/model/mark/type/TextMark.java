/*
 * Adds no members to Mark and serves only as the common type for text marks.
 */
package com.atlassian.adf.model.mark.type;

import com.atlassian.adf.model.mark.Mark;

public interface TextMark extends Mark
{
}
