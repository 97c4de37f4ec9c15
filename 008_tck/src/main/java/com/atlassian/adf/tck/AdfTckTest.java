/*
 * Shared round-trip checks for any AdfParser. A subclass passes its parser to the constructor.
 * Each JUnit test builds a Doc, marshals it to the parser's encoded type T, unmarshals it back and
 * asserts the result equals the original.
 */
package com.atlassian.adf.tck;

import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.parser.AdfParser;

import org.junit.jupiter.api.Test;

import static com.atlassian.adf.model.mark.Strong.strong;
import static com.atlassian.adf.model.node.Doc.doc;
import static com.atlassian.adf.model.node.Media.fileMedia;
import static com.atlassian.adf.model.node.MediaGroup.mediaGroup;
import static com.atlassian.adf.model.node.Paragraph.p;
import static com.atlassian.adf.model.node.Rule.hr;
import static com.atlassian.adf.model.node.Text.text;
import static com.atlassian.adf.util.ExampleAdf.exampleAdf;
import static java.util.Objects.requireNonNull;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * Abstract, so the inherited tests run only in concrete subclasses that supply a parser.
 */
public abstract class AdfTckTest<T> {
    protected final AdfParser<T> adf;

    protected AdfTckTest(final AdfParser<T> adf) {
        // A missing parser fails at construction with a NullPointerException naming "adf".
        this.adf = requireNonNull(adf, "adf");
    }

    protected void assertRoundTrip(final Doc doc) {
        final T encoded = adf.marshall(doc);
        final Doc reconstructed = adf.unmarshall(encoded);
        // Relies on Doc equality, so any content lost or altered in either direction fails the
        // test.
        assertThat(reconstructed).isEqualTo(doc);
    }

    @Test
    public void simpleRoundTrip() {
        // given
        final Doc doc = doc(
                p("Hello"),
                hr(),
                p(
                        text("world", strong()),
                        text("!"))
        );

        // when && then
        assertRoundTrip(doc);
    }

    /**
     * Covers media attributes (id, file name, size and occurrence key) as well as plain content.
     */
    @Test
    public void roundTripWithMedia() {
        // given
        final Doc doc = doc(mediaGroup(
                fileMedia("myId", "foo.bar")
                        .size(640, 480)
                        .occurrenceKey("oKey")));

        // when && then
        assertRoundTrip(doc);
    }

    @Test
    public void roundTripWithExampleAdf() {
        // given
        final Doc doc = exampleAdf();

        // when && then
        assertRoundTrip(doc);
    }
}
