package com.atlassian.adf.wiki.warmup;

import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.parser.JsonParser;
import com.atlassian.adf.util.ExampleAdf;
import com.atlassian.adf.wiki.WikiMarkupTransformer;
import com.atlassian.annotations.PublicApi;

import java.util.Objects;

/**
 * Warms up the ADF wiki markup transformer by repeatedly encoding example ADF and parsing example wiki markup.
 */
@PublicApi
public class WarmUp {
    public static final int DEFAULT_ITERATION_COUNT = 1_000;

    private final JsonParser jsonParser;

    /**
     * Rejects a null parser when the object is built rather than on the first warm-up.
     */
    WarmUp(JsonParser jsonParser) {
        this.jsonParser = Objects.requireNonNull(jsonParser, "jsonParser");
    }

    /**
     * Creates a new warm-up helper that uses the supplied JSON parser.
     *
     * @param jsonParser the JSON parser
     * @return a new {@code WarmUp} instance
     */
    public static WarmUp newWarmUp(JsonParser jsonParser) {
        return new WarmUp(jsonParser);
    }
    /**
     * Warms up the encoder and parser with a set of example ADF and generated wiki markup that exercises
     * a variety of paths in the grammar, using the default number of iterations.
     */
    public void warmUp() {
        warmUp(DEFAULT_ITERATION_COUNT);
    }


    /**
     * Warms up the encoder and parser like {@link #warmUp()} except that the
     * supplied number of iterations is used rather than the default.
     *
     * @param iterations the number of iterations
     * @throws IllegalArgumentException if {@code iterations < 1}
     */
    public void warmUp(int iterations) {
        // Zero and negative counts are rejected before any encoding or parsing. A count of 1 runs
        // each phase once.
        if (iterations < 1) {
            throw new IllegalArgumentException("iterations must be positive: " + iterations);
        }

        // All encodes run before any parse, so the default count performs 1,000 encodes and then
        // 1,000 parses.
        encode(iterations);
        parse(iterations);
    }

    /**
     * Gets some wiki markup that exercises a variety of paths in the grammar.
     *
     * @return the wiki markup
     */
    public static String wiki() {
        return ParserWarmUp.wiki();
    }

    /**
     * Gets some ADF that exercises a variety of paths in the encoder.
     *
     * @return the ADF document
     */
    public static Doc adf() {
        return ExampleAdf.exampleAdf();
    }

    // Encodes the example ADF document repeatedly
    private void encode(int iterations) {
        // The document is built once, so each iteration repeats only transformer setup and encode.
        final Doc adf = adf();

        for (int i = 1; i <= iterations; ++i) {
            // Uses a new transformer each iteration, so construction and context setup are
            // exercised too. The result is discarded.
            transformer().encode(adf);
        }
    }

    // Parses the example wiki markup repeatedly
    private void parse(int iterations) {
        final String wiki = wiki();

        for (int i = 1; i <= iterations; ++i) {
            transformer().parse(wiki);
        }
    }

    private WikiMarkupTransformer transformer() {
        // The mention, media and inline card names registered here match names in the markup from
        // ParserWarmUp.
        final WikiMarkupTransformer t = WikiMarkupTransformer.using(jsonParser);

        t.context()
                .conversion()
                .mention("original", "transform")
                .media("original1", "transform1")
                .media("original2", "transform2", true)
                .media("original3", "transform3", false)
                .inlineCard("FOO-1", "http://jira.example/browse/FOO-1")
                .inlineCard("BAR-2", "http://jira.example/browse/BAR-2")
                .inlineCard("AB-1", "http://jira.example/browse/AB-1")
                ;

        return t;
    }
}
