/*
 * Turns a raw node map into a typed node for a given parent. It reads the type string, finds the
 * factory registered under that string, parses the map, and checks the result against the class
 * the parent accepts. NODE_MAP keys each listed FACTORY by its type, so a node class that is not
 * listed there is treated as unknown. Unknown types go to UnsupportedNodeFactory together with the
 * parent type and the required class.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.ex.node.NodeException;
import com.atlassian.adf.model.node.unsupported.UnsupportedNodeFactory;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

/**
 * Parses a node map by its type into the node class that its parent allows. A type that this
 * model does not know becomes an unsupported node where the parent's content class has one.
 */
final class NodeParserSupport {
    /**
     * Built once when the class loads. Any type name absent from this list takes the
     * unsupported-node path below.
     */
    private static final Map<String, Factory<? extends Node>> NODE_MAP = Factory.extractLookupMap(Factory::type,
            BlockCard.FACTORY, BlockTaskItem.FACTORY, Blockquote.FACTORY, BodiedExtension.FACTORY,
            BodiedRule.FACTORY, BodiedSyncBlock.FACTORY, BulletList.FACTORY, Caption.FACTORY,
            CodeBlock.FACTORY, Date.FACTORY, DecisionItem.FACTORY, DecisionList.FACTORY, Doc.FACTORY,
            EmbedCard.FACTORY, Emoji.FACTORY, Expand.FACTORY, Extension.FACTORY, ExtensionFrame.FACTORY,
            HardBreak.FACTORY, Heading.FACTORY, InlineCard.FACTORY, InlineExtension.FACTORY,
            LayoutColumn.FACTORY, LayoutSection.FACTORY, ListItem.FACTORY, Media.FACTORY,
            MediaGroup.FACTORY, MediaInline.FACTORY, MediaSingle.FACTORY, Mention.FACTORY,
            MultiBodiedExtension.FACTORY, NestedExpand.FACTORY, OrderedList.FACTORY, Panel.FACTORY,
            Paragraph.FACTORY, Placeholder.FACTORY, Rule.FACTORY, Status.FACTORY, SyncBlock.FACTORY,
            Table.FACTORY, TableCell.FACTORY, TableHeader.FACTORY, TableRow.FACTORY, TaskItem.FACTORY,
            TaskList.FACTORY, Text.FACTORY);

    private NodeParserSupport() {
    }

    static <N extends Node> N getNodeOfType(final Class<N> requiredClass, final Map<String, ?> map,
            final Node parent) {
        // The parent's element type is passed along as context for the fallback and for the
        // mismatch error.
        return getNodeOfType(requiredClass, map, parent.elementType());
    }

    static <N extends Node> N getNodeOfType(final Class<N> requiredClass, final Map<String, ?> map,
            final String parentType) {
        // The type is read before the frame opens, so a map without a type fails outside the
        // frame.
        final String type = ParserSupport.getTypeOrThrow(map);
        // All remaining work runs inside a frame labelled with "." plus the type, for example
        // ".paragraph".
        return AdfException.frame("." + type, () -> {
            final Factory<? extends Node> factory = NODE_MAP.get(type);
            if (factory == null) {
                return UnsupportedNodeFactory.unsupportedNode(parentType, requiredClass, map);
            }
            // A known node is parsed in full before its class is checked, so errors inside it
            // surface before any type mismatch. For example, a heading under a parent that
            // requires ListItem is parsed first and then rejected with TypeMismatch.
            final Node node = factory.parse(map);
            if (!requiredClass.isInstance(node)) {
                throw new NodeException.TypeMismatch(parentType, requiredClass, type);
            }
            return requiredClass.cast(node);
        });
    }
}
