/*
 * Turns a run of wiki list items, each tagged with a bullet string such as "*", "**" or "*#", into
 * nested ADF bullet and ordered lists. add() grows a private tree of ParserList and ParserListItem
 * nodes. It tracks the list that took the last item (lastList) and that list's depth (lastDepth),
 * so where an item lands depends on the items added before it. build() walks the tree recursively,
 * and any node that cannot sit inside a list item splits its item and list, coming out as a
 * sibling of the surrounding lists.
 */
package com.atlassian.adf.wiki.parser.builder;

import com.atlassian.adf.model.node.BulletList;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.OrderedList;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.model.node.type.ListNode;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.context.FeatureFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * Builds ADF list nodes from wiki list items. Each item's bullet symbols give its nesting depth and list type;
 * the builder keeps an internal tree of lists and items and converts it to ADF nodes on {@link #build()}.
 */
public class ListBuilder
{
    /** Flag to omit the order property, for ordered lists */
    public static final FeatureFlag OMIT_ORDER = new FeatureFlag(ListBuilder.class, "OMIT_ORDER");

    private final ParserList root;
    private final Context context;
    /**
     * Only read back by symbols(); the root list's type comes from the constructor's value, and
     * the setter does not change it.
     */
    private String symbols;

    /**
     * Only the last character decides: "*#" and "#" give ORDERED_LIST, while "#*" and the empty
     * string give BULLET_LIST.
     */
    public static ListType getType( final String bullets )
    {
        final int len = bullets.length();
        return (len > 0 && bullets.charAt( len - 1 ) == '#') ? ListType.ORDERED_LIST : ListType.BULLET_LIST;
    }

    /**
     * Depth of lastList, counted in bullet characters; the root list is depth 1.
     */
    private int lastDepth = 1;
    /**
     * The list that received the most recent item; the next item at the same depth goes here.
     */
    private ParserList lastList;

    public ListBuilder( final String symbols, final Context context )
    {
        this.symbols = symbols;
        this.context = context;
        this.root = new ParserList( getType( symbols ) );
        this.lastList = root;
    }

    public ListType type()
    {
        return root.type();
    }

    public ListBuilder add( AddArgs item )
    {
        return add( Collections.singletonList( item ) );
    }

    public ListBuilder add( List<? extends AddArgs> items )
    {
        for ( AddArgs item: items )
        {
            final String style = item.style();
            final int depth = style.length();
            final ListType type = getType( style );
            // Depth is the bullet string's length: going from "*" to "***" calls createNest(2,
            // ...), and going back from "***" to "*" climbs two levels with findAncestor(2).
            if ( depth > lastDepth )
            {
                createNest( depth - lastDepth, type );
                lastDepth = depth;
            }
            else if ( depth < lastDepth )
            {
                lastList = findAncestor( lastDepth - depth );
                lastDepth = depth;
            }
            // Runs after any depth change, so the item lands in the list that now matches its
            // depth; a changed type at the same depth starts a sibling list inside addListItem.
            lastList = addListItem( type, item.content() );
        }
        return this;
    }

    /**
     * Each parseListItem call appends its parsed child lists to that item's own content, so
     * building changes the tree.
     */
    public List<Node> build()
    {
        return parseList( root );
    }

    public String symbols()
    {
        return symbols;
    }

    public void symbols( String symbols )
    {
        this.symbols = symbols;
    }



// ----- The tree -----

    private List<Node> parseList(ParserList list)
    {
        // Consecutive ListItem nodes are gathered here and wrapped into one list node of this
        // list's type; any other node first flushes the gathered items and is then emitted on its
        // own, so [li, li, X, li] becomes [list(li, li), X, list(li)].
        List<Node> output = new ArrayList<>();
        List<ListItem> listItemsBuffer = new ArrayList<>();

        for (ParserListItem child : list.children())
        {
            List<Node> parsedContent = parseListItem(child);
            for (Node parsedNode : parsedContent)
            {
                if (parsedNode instanceof ListItem)
                {
                    listItemsBuffer.add((ListItem) parsedNode);
                }
                else
                {
                    flushListItemsBuffer(list, output, listItemsBuffer);
                    output.add(parsedNode);
                }
            }
        }

        flushListItemsBuffer(list, output, listItemsBuffer);

        return output;
    }

    @SuppressWarnings("unchecked")
    void flushListItemsBuffer(ParserList list, List<Node> output, List<ListItem> listItemsBuffer)
    {
        // No list node is made for an empty buffer, so two adjacent split-off nodes get no empty
        // list between them.
        if (listItemsBuffer.isEmpty())
        {
            return;
        }
        final ListNode<?> newList = (ListNode<?>) list.type().emptyListNode().content(listItemsBuffer);
        // Ordered lists start at 1 unless OMIT_ORDER is enabled in the context, in which case no
        // order is set.
        if (newList instanceof OrderedList && !context.isEnabled(OMIT_ORDER))
        {
            ((OrderedList) newList).order(1);
        }
        output.add(newList);
        listItemsBuffer.clear();
    }

    List<Node> parseListItem(ParserListItem item)
    {
        // Child lists are parsed first and their nodes go after the item's own content, so nested
        // lists follow the item's text.
        item.children().forEach(childList -> item.content(parseList(childList)));

        List<Node> output = new ArrayList<>();
        List<ListItemContent> contentBuffer = new ArrayList<>();

        for (Node itemNode : item.content())
        {
            // Empty paragraphs and paragraphs holding only whitespace text are dropped; an item
            // whose content is all such paragraphs produces no ListItem at all.
            if ((itemNode instanceof Paragraph && ((Paragraph) itemNode).isEmpty()) || isParagraphEmptyTextNode(itemNode))
            {
                continue;
            }

            if (itemNode instanceof ListItemContent)
            {
                contentBuffer.add((ListItemContent) itemNode);
            }
            else
            {
                if (contentBuffer.isEmpty())
                {
                    // a list item needs content before the node that splits it off
                    contentBuffer.add(Paragraph.p());
                }
                // A node that is not ListItemContent ends the current item; it is emitted after
                // that item, and the following content starts a new item.
                output.add(createListItem(contentBuffer));
                output.add(itemNode);
                contentBuffer.clear();
            }
        }

        if (!contentBuffer.isEmpty())
        {
            ListItem li = createListItem(contentBuffer);
            output.add(li);
        }

        return output;
    }

    private ListItem createListItem(List<ListItemContent> contentBuffer)
    {
        ListItem li = ListItem.listItem();
        if (needEmptyParagraph(contentBuffer))
        {
            li.content(Paragraph.p());
        }
        return li.content(contentBuffer);
    }

    /**
     * True for an empty buffer or when the first node is neither Paragraph nor MediaSingle, for
     * example an item holding only a nested list from createNest, which then gets an empty
     * paragraph before the list.
     */
    private boolean needEmptyParagraph(List<ListItemContent> contentBuffer)
    {
        if (contentBuffer.isEmpty())
        {
            return true;
        }
        ListItemContent first = contentBuffer.get(0);
        return !(first instanceof Paragraph) && !(first instanceof MediaSingle);
    }

    private boolean isParagraphEmptyTextNode(Node node)
    {
        if (!(node instanceof Paragraph))
        {
            return false;
        }
        Paragraph paragraph = (Paragraph) node;
        List<InlineContent> content = paragraph.content();

        // A paragraph with no inline content returns false here; that case is left to
        // Paragraph.isEmpty in parseListItem.
        if (content.isEmpty())
        {
            return false;
        }

        return content.stream().allMatch(this::isEmptyText);
    }

    private boolean isEmptyText(InlineContent node)
    {
        // trim() strips characters up to U+0020, so text made only of spaces, tabs or newlines
        // counts as empty.
        return node instanceof Text && ((Text) node).text().trim().isEmpty();
    }

// ----- Tree manipulation -----

    private ParserList addListItem( ListType type, List<? extends Node> content )
    {
        ParserList list = lastList;
        // A different type at the same depth, such as "**" followed by "*#", starts a new sibling
        // list under the same parent item; the root has no parent item, so this throws
        // IllegalStateException there.
        if ( list.type() != type )
        {
            final ParserListItem parent = list.parent().orElseThrow( IllegalStateException::new );
            final ParserList newList = new ParserList( type ).parent( parent );
            parent.child( newList );
            list = newList;
            lastList = newList;
        }
        final ParserListItem listItem = new ParserListItem().parent( list ).content( content );
        list.child( listItem );
        return list;
    }

    private void createNest( int depth, ListType type )
    {
        // Each pass goes one level deeper under the last item of lastList, creating an empty item
        // when the list has none; every new level takes the final item's type, so "*" then "*##"
        // makes two ordered levels.
        while ( depth-- > 0 )
        {
            List<ParserListItem> children = lastList.children();
            if ( children.isEmpty() )
            {
                final ParserListItem listItem = new ParserListItem().parent( lastList );
                lastList.child( listItem );
            }
            children  = lastList.children();
            final ParserListItem nextItem = children.get( children.size() - 1 );
            final ParserList nestedList = new ParserList( type ).parent( nextItem );
            // The nested list replaces any child lists that item already held.
            nextItem.replaceChildren( Collections.singletonList( nestedList ) );
            lastList = nestedList;
        }
    }

    /**
     * Climbs depth levels, from list to parent item to that item's list, stopping at the root if
     * it is reached first; add() still sets lastDepth to the requested depth.
     */
    private ParserList findAncestor( int depth )
    {
        ParserList list = lastList;
        while ( depth-- > 0 )
        {
            final ParserListItem listItem = list.parent().orElse( null );
            if ( listItem == null )
            {
                break;
            }
            final ParserList parent = listItem.parent().orElse( null );
            if ( parent == null )
            {
                break;
            }
            list = parent;
        }
        return list;
    }

// ----- enum ListType -----
    public enum ListType
    {
        BULLET_LIST("bulletList", BulletList::bulletList),
        ORDERED_LIST("orderedList", OrderedList::orderedList);

        private final String type;
        /**
         * Factory for an empty list node of this type; emptyListNode calls it on every use.
         */
        private final Supplier<ListNode<?>> supplier;

        ListType( String type, Supplier<ListNode<?>> supplier )
        {
            this.type = type;
            this.supplier = supplier;
        }

        public String type() { return type; }
        public ListNode<?> emptyListNode() { return supplier.get(); }
    }

// ----- ListItem internal list structure -----
    public static class ParserListItem
    {
        /**
         * Nested lists under this item, in order; there is more than one when the list type
         * changes at the same depth.
         */
        private final List<ParserList> children = new ArrayList<>();
        /**
         * Nodes supplied by add(), later extended with the parsed child lists during build().
         */
        private final List<Node> content = new ArrayList<>();
        @Nullable
        private ParserList parent = null;

        public Optional<ParserList> parent() { return Optional.ofNullable( parent ); }

        public ParserListItem parent( @Nullable ParserList parent )
        {
            this.parent = parent;
            return this;
        }

        public List<ParserList> children() { return Collections.unmodifiableList( children ); }

        public ParserListItem child( ParserList child )
        {
            children.add( child );
            return this;
        }

        public void replaceChildren( List<ParserList> children )
        {
            this.children.clear(); this.children.addAll( children );
        }

        public List<Node> content() { return Collections.unmodifiableList( content ); }

        public ParserListItem content( Node content )
        {
            this.content.add( content );
            return this;
        }

        public ParserListItem content( List<? extends Node> content )
        {
            this.content.addAll( content );
            return this;
        }
    }

// ----- List internal list structure -----
    public static class ParserList
    {
        private final ListType type;
        private final List<ParserListItem> children = new ArrayList<>();
        /**
         * Null only for the root list, which makes addListItem throw on a type change there and
         * makes findAncestor stop.
         */
        @Nullable
        private ParserListItem parent;

        public ParserList( ListType type ) { this.type = type; }

        public ListType type() { return type; }

        public Optional<ParserListItem> parent() { return Optional.ofNullable( parent ); }
        public List<ParserListItem> children() { return Collections.unmodifiableList( children ); }

        public ParserList parent( @Nullable ParserListItem parent )
        {
            this.parent = parent;
            return this;
        }

        public ParserList child( ParserListItem child )
        {
            this.children.add( child );
            return this;
        }
    }
}
