package com.atlassian.adf.model.mark;

import com.atlassian.adf.util.FieldMap;

/**
 * Base class for the marks of this model: the "type" field, support and a validation that
 * accepts by default.
 */
abstract class AbstractMark implements Mark {
    protected FieldMap mapWithType() {
        return FieldMap.map("type", elementType());
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void validate() {
    }
}
