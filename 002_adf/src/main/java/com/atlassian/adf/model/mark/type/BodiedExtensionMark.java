/*
 * A Mark subtype with no members of its own; marks opt in by implementing it.
 */
package com.atlassian.adf.model.mark.type;

import com.atlassian.adf.model.mark.Mark;

public interface BodiedExtensionMark extends Mark {
}
