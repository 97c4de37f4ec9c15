/*
 * Models the root document node: a version, of which only V1 exists, plus a list of DocContent
 * children. The doc overloads build an instance with the default or a given version and pass any
 * children to the inherited content methods. toMap emits the type, the numeric version and the
 * content maps. The public parse checks that the top-level type is "doc", reads and checks the
 * version, then parses the children, and copy round-trips through toMap and parse. appendPlainText
 * joins the children's text with newlines, then folds repeated newlines into one.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.ex.node.DocException;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Represents <a href="https://developer.atlassian.com/cloud/jira/platform/apis/document/nodes/doc/">doc</a>.
 * <p>
 * The root container for ADF.
 * <p>
 * The {@link #parse(Map)} method parses an ADF Doc from a {@code Map}.
 */
@Documentation(state = Documentation.State.REVIEWED, date = "2023-07-26")
public class Doc extends AbstractContentNode<Doc, DocContent>
{
    static final Factory<Doc> FACTORY = new Factory<>("doc", Doc.class, Doc::parse);

    private static final Version DEFAULT_VERSION = Version.V1;

    /**
     * Starts at V1, so a doc built without a version still serializes with version 1.
     */
    private Version version = DEFAULT_VERSION;

    private Doc() {}

    public static Doc doc()
    {
        return new Doc();
    }

    public static Doc doc(final DocContent content)
    {
        return doc().content(content);
    }

    public static Doc doc(final DocContent... content)
    {
        return doc().content(content);
    }

    public static Doc doc(final Iterable<? extends DocContent> content)
    {
        return doc().content(content);
    }

    public static Doc doc(final Stream<? extends DocContent> content)
    {
        return doc().content(content);
    }

    public static Doc doc(final Version version)
    {
        return doc().version(version);
    }

    public static Doc doc(final Version version, final DocContent content)
    {
        return doc(version).content(content);
    }

    public static Doc doc(final Version version, final DocContent... content)
    {
        return doc(version).content(content);
    }

    public static Doc doc(final Version version, final Iterable<? extends DocContent> content)
    {
        return doc(version).content(content);
    }

    public static Doc doc(final Version version, final Stream<? extends DocContent> content)
    {
        return doc(version).content(content);
    }

    @Override
    public Class<DocContent> contentClass()
    {
        return DocContent.class;
    }

    @Override
    public Doc copy()
    {
        return parse(toMap());
    }

    public Doc version(final Version version)
    {
        // Null is rejected, so toMap can call version.value() without a check.
        this.version = Objects.requireNonNull(version, "version");
        return this;
    }

    /**
     * Returns the ADF version.
     * <p>
     * Defaults to version 1.
     */
    public Version version()
    {
        return version;
    }

    @Override
    protected boolean contentNodeEquals(final Doc other)
    {
        // Version is an enum, so a reference comparison is equality.
        return version == other.version;
    }

    @Override
    protected int contentNodeHashCode()
    {
        return version.hashCode();
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf)
    {
        buf.appendField("version", version);
    }

    @Override
    public String elementType()
    {
        return "doc";
    }

    @Override
    protected void validateContentNodeForAppend(final DocContent node)
    {
        super.validateContentNodeForAppend(node);
    }

    @Override
    public Map<String, ?> toMap()
    {
        // No non-empty check runs before the map is built, unlike DecisionList.toMap, which calls
        // requireNotEmpty.
        return mapWithType()
            .add("version", version.value())
            .add("content", contentFieldMaps());
    }

    public static Doc parse(final Map<String, ?> map)
    {
        return AdfException.frame("doc", () ->
        {
            final String type = ParserSupport.getTypeOrThrow(map);
            if (!"doc".equals(type))
            {
                throw new DocException.InvalidTopLevel(type);
            }
            // The version attribute is required and must be a Number, otherwise the cast throws
            // ClassCastException; the value is then matched against the known versions.
            final Version version = Version.parse((Number) ParserSupport.getOrThrow(map, "version"));
            // Uses the AllowEmpty variant of the content parser, where DecisionList uses
            // parseRequiredContent.
            return doc(version).parseRequiredContentAllowEmpty(map, DocContent.class);
        });
    }

    @Override
    public void appendPlainText(final StringBuilder sb)
    {
        // Records where the appended text starts, so the scan below begins there and leaves text
        // already in sb as it was.
        int pos = sb.length();
        appendPlainTextContentJoinedWith('\n', sb);
        // Collapse each run of consecutive newlines in the appended text down to a single newline
        while (pos < sb.length())
        {
            pos = sb.indexOf("\n\n", pos);
            if (pos == -1)
            {
                break;
            }
            // Keeps the first newline of the run and deletes the rest: with an empty sb and
            // appended "a\n\n\nb", the run is found at 1, pos becomes 2, stop advances to 4, and
            // delete(2, 4) leaves "a\nb"; the next search from 2 finds nothing.
            pos++;
            int stop = pos + 1;
            while (stop < sb.length() && sb.charAt(stop) == '\n')
            {
                stop++;
            }
            sb.delete(pos, stop);
        }
    }

    public static enum Version
    {
        V1(1);

        private final int value;

        private Version(final int value)
        {
            this.value = value;
        }

        public int value()
        {
            return value;
        }

        static Version parse(final Number version)
        {
            return parse(ParserSupport.asInt(version, "version"));
        }

        static Version parse(final int version)
        {
            // Only the value 1 is accepted; any other, such as 2, throws
            // DocException.UnsupportedVersion.
            if (version == V1.value())
            {
                return V1;
            }
            throw new DocException.UnsupportedVersion(version);
        }
    }
}
