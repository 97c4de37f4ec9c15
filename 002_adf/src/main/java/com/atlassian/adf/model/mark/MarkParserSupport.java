package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.ex.mark.MarkException;
import com.atlassian.adf.model.node.type.Marked;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Support methods for parsing marks
 */
public abstract class MarkParserSupport {

    /**
     * Maps each mark type string to its factory. A mark type absent from this table is parsed only
     * when the caller passes an unsupportedMarkFactory; otherwise it fails with TypeUnsupported.
     */
    private static final Map<String, Factory<? extends Mark>> MARK_MAP = Factory.extractLookupMap(Factory::type,
            Alignment.FACTORY,
            Annotation.FACTORY,
            BackgroundColor.FACTORY,
            Border.FACTORY,
            Breakout.FACTORY,
            Code.FACTORY,
            DataConsumer.FACTORY,
            Em.FACTORY,
            Fragment.FACTORY,
            Indentation.FACTORY,
            Link.FACTORY,
            Strike.FACTORY,
            Strong.FACTORY,
            SubSup.FACTORY,
            TextColor.FACTORY,
            Underline.FACTORY);

    /**
     * Holds only static helpers, so no instances are created.
     */
    private MarkParserSupport() {
    }

    private static <M extends Mark> M parseMark(final Map<String, ?> map, final Class<M> expectedMarkClass,
            @Nullable final Factory<M> unsupportedMarkFactory) {
        final String type = ParserSupport.getTypeOrThrow(map);
        // Adds "." plus the type to the error path, so failures name the mark type being parsed.
        return AdfException.frame("." + type, () -> {
            final Factory<? extends Mark> factory =
                    MARK_MAP.getOrDefault(type, unsupportedMarkFactory);
            if (factory == null) {
                throw new MarkException.TypeUnsupported(expectedMarkClass, type);
            }

            final Mark mark = factory.parse(map);
            // A known mark that is not of the class this context expects is rejected with
            // TypeMismatch rather than being passed on.
            if (!expectedMarkClass.isInstance(mark)) {
                throw new MarkException.TypeMismatch(expectedMarkClass, type);
            }

            return expectedMarkClass.cast(mark);
        });
    }

    /**
     * Parses a list of marks and adds them to the target.
     *
     * @param nodeMap the map from which the marks should be extracted
     * @param expectedMarkClass the expected class of the mark in this context
     * @param unsupportedMarkFactory if not null, this factory is used to
     * parse a mark whose type is not supported
     * @param markedNode the marked node to receive the mark
     */
    public static <M extends Mark> void parseMarks(final Map<String, ?> nodeMap,
            final Class<M> expectedMarkClass,
            @Nullable final Factory<M> unsupportedMarkFactory,
            final Marked<?, M> markedNode) {
        @Nullable
        final List<Map<String, ?>> markList = (List<Map<String, ?>>) Cast.unsafeCast(nodeMap.get("marks"));
        if (markList != null) {
            for (int i = 0; i < markList.size(); ++i) {
                final Map<String, ?> markMap = markList.get(i);
                // Adds the list index to the error path, for example ":marks[2]".
                AdfException.frame(":marks[" + i + "]", () -> {
                    final M mark = parseMark(markMap, expectedMarkClass, unsupportedMarkFactory);
                    markedNode.markIfAllowed(mark);
                    return null;
                });
            }
        }
    }
}
