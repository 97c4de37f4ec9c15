/*
 * Mention-node validation errors: an abstract base forwards a message to NodeException, and a
 * nested subclass supplies a fixed one for text lacking a leading '@'.
 */
package com.atlassian.adf.model.ex.node;

public abstract class MentionException extends NodeException {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so only subclasses in this package can construct one.
     */
    MentionException(final String message) {
        super(message);
    }

    public static class MentionTextMustStartWithAtSign extends MentionException {
        private static final long serialVersionUID = 1L;

        public MentionTextMustStartWithAtSign() {
            super("The 'text' value for a 'mention' node must start with an '@' character");
        }
    }
}
