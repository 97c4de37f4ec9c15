/*
 * Root of the node exceptions, extending AdfException. TypeMismatch reports a child node placed in
 * a parent that does not accept it, keeping both type names and the class the child had to be.
 */
package com.atlassian.adf.model.ex.node;

import com.atlassian.adf.model.ex.AdfException;

public abstract class NodeException extends AdfException {
    private static final long serialVersionUID = 1L;

    NodeException(final String message) {
        super(message);
    }

    public static class TypeMismatch extends NodeException {
        private static final long serialVersionUID = 1L;
        private final String parentType;
        private final Class<?> requiredClass;
        private final String type;

        public TypeMismatch(final String parentType, final Class<?> requiredClass, final String type) {
            // requiredClass must be non-null because getSimpleName is called on it. With type
            // "text", parent "doc" and TableMark.class, the message reads "Node 'text' is not
            // allowed as content of 'doc' (TableMark)".
            super("Node '" + type + "' is not allowed as content of '" + parentType + "' (" + requiredClass.getSimpleName() + ')');
            this.parentType = parentType;
            this.requiredClass = requiredClass;
            this.type = type;
        }

        public String parentType() {
            return parentType;
        }

        public Class<?> requiredClass() {
            return requiredClass;
        }

        public String type() {
            return type;
        }
    }
}
