/*
 * Models a decision list node that must carry a string localId and holds DecisionItem children.
 * The static decisionList overloads create the node, turning a UUID into its string form, and pass
 * any items to the inherited content methods. The no-argument form returns a staged builder that
 * produces a list only once a localId is given. toMap writes the type, the content and an attrs
 * map holding localId, and parse reverses this after checking the type name, so copy is a round
 * trip through both. Equality, hashing and toString add localId to what the base class covers.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.LocalIdRequired;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.model.node.type.NestedExpandContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.PanelContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Represents <a href="https://developer.atlassian.com/cloud/jira/platform/apis/document/nodes/decisionList/">decisionList</a>.
 * <p>
 * TODO add docs for decisionList
 */
@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class DecisionList
    extends AbstractContentNode<DecisionList, DecisionItem>
    implements LocalIdRequired<DecisionList>,
               BodiedSyncBlockContent,
               DocContent,
               ExtensionFrameContent,
               LayoutColumnContent,
               ListItemContent,
               NestedExpandContent,
               NonNestableBlockContent,
               PanelContent,
               TableCellContent
{
    /**
     * Pairs the type name "decisionList" with this class and its private parse method; the same
     * name is returned by elementType and checked in parse.
     */
    static final Factory<DecisionList> FACTORY = new Factory<>("decisionList", DecisionList.class, DecisionList::parse);

    /**
     * Never null: the constructor and the setter both pass it through Objects.requireNonNull.
     */
    private String localId;

    private DecisionList(final String localId)
    {
        this.localId = Objects.requireNonNull(localId, "localId");
    }

    public static Partial.NeedsLocalId decisionList()
    {
        return new Partial.NeedsLocalId();
    }

    public static DecisionList decisionList(final String localId)
    {
        return new DecisionList(localId);
    }

    public static DecisionList decisionList(final String localId, final DecisionItem content)
    {
        return decisionList(localId).content(content);
    }

    public static DecisionList decisionList(final String localId, final DecisionItem... content)
    {
        return decisionList(localId).content(content);
    }

    public static DecisionList decisionList(final String localId, final Iterable<? extends DecisionItem> content)
    {
        return decisionList(localId).content(content);
    }

    public static DecisionList decisionList(final String localId, final Stream<? extends DecisionItem> content)
    {
        return decisionList(localId).content(content);
    }

    /**
     * The UUID becomes its hyphenated string through toString before the String overload runs; a
     * null UUID fails here with the message "localId".
     */
    public static DecisionList decisionList(final UUID localId)
    {
        return decisionList(Objects.requireNonNull(localId, "localId").toString());
    }

    public static DecisionList decisionList(final UUID localId, final DecisionItem content)
    {
        return decisionList(localId).content(content);
    }

    public static DecisionList decisionList(final UUID localId, final DecisionItem... content)
    {
        return decisionList(localId).content(content);
    }

    public static DecisionList decisionList(final UUID localId, final Iterable<? extends DecisionItem> content)
    {
        return decisionList(localId).content(content);
    }

    public static DecisionList decisionList(final UUID localId, final Stream<? extends DecisionItem> content)
    {
        return decisionList(localId).content(content);
    }

    @Override
    public DecisionList localId(final String localId)
    {
        // Replaces any earlier id; null throws NullPointerException with the message "localId".
        this.localId = Objects.requireNonNull(localId, "localId");
        return this;
    }

    @Override
    public DecisionList localId(final UUID localId)
    {
        return localId(Objects.requireNonNull(localId, "localId").toString());
    }

    @Override
    public String localId()
    {
        return localId;
    }

    @Override
    public Class<DecisionItem> contentClass()
    {
        return DecisionItem.class;
    }

    @Override
    public DecisionList copy()
    {
        // Copies by serializing and reparsing, so the copy also goes through requireNotEmpty in
        // toMap and the type and localId checks in parse.
        return parse(toMap());
    }

    @Override
    public String elementType()
    {
        return "decisionList";
    }

    @Override
    public Map<String, ?> toMap()
    {
        // This is the same check contentNodeValidate runs, done before any map is built.
        requireNotEmpty();
        return mapWithType()
            .let(this::addContent)
            .add("attrs", FieldMap.map("localId", localId));
    }

    @Override
    protected boolean contentNodeEquals(final DecisionList other)
    {
        // Compares only localId; contentNodeHashCode uses the same field so lists equal here also
        // hash alike.
        return localId.equals(other.localId);
    }

    @Override
    protected int contentNodeHashCode()
    {
        return localId.hashCode();
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf)
    {
        buf.appendField("localId", localId);
    }

    @Override
    protected void contentNodeValidate()
    {
        requireNotEmpty();
    }

    private static DecisionList parse(final Map<String, ?> map)
    {
        ParserSupport.checkType(map, "decisionList");
        // The localId is read first so the list exists before parseRequiredContent fills it with
        // children parsed as DecisionItem.
        return decisionList(LocalIdRequired.parseLocalId(map)).parseRequiredContent(map, DecisionItem.class);
    }

    // @formatter:off
    public static interface Partial
    {
        static class NeedsLocalId
        {
            /**
             * Package-private, so outside this package the stage is reached only through
             * decisionList().
             */
            NeedsLocalId() {}

            public DecisionList localId(final String localId) { return new DecisionList(localId); }
        }
    }
    // @formatter:on
}
