/*
 * Collects encoder output in one StringBuilder that starts at 256 chars; each append method
 * returns the sink for chaining. text() hands out the live buffer, so edits made through it change
 * what toString later returns.
 */
package com.atlassian.adf.plaintext;

final class PlainTextSink {

    static final int FIRST_CAPACITY = 256;

    private final StringBuilder text;

    PlainTextSink() {
        this.text = new StringBuilder(FIRST_CAPACITY);
    }

    StringBuilder text() {
        return text;
    }

    PlainTextSink append(char c) {
        text.append(c);
        return this;
    }

    PlainTextSink append(String value) {
        text.append(value);
        return this;
    }

    /** Appends the decimal form of {@code value}; a single digit is appended as one char. */
    PlainTextSink append(long value) {
        if (value >= 0 && value < 10) {
            // For example, 7 appends '0' + 7, which is the char '7'.
            text.append((char) ('0' + value));
        } else {
            text.append(value);
        }
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
