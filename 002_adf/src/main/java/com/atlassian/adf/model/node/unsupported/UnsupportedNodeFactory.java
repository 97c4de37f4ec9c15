/*
 * Builds placeholder nodes for content whose type is not recognised. The factory is chosen by the
 * node class that the parent's slot requires, and the call fails with a type mismatch when no
 * placeholder factory exists for that class.
 */
package com.atlassian.adf.model.node.unsupported;

import com.atlassian.adf.model.ex.node.NodeException;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

public class UnsupportedNodeFactory {
    /**
     * Keyed by each factory's typeClass; extractLookupMap throws IllegalStateException while this
     * class loads if two of these factories share a class.
     */
    private static final Map<Class<? extends Node>, Factory<? extends Node>> UNSUPPORTED_MAP =
            Factory.extractLookupMap(Factory::typeClass,
                    UnsupportedCaptionContent.FACTORY,
                    UnsupportedDocContent.FACTORY,
                    UnsupportedInlineContent.FACTORY,
                    UnsupportedListItemContent.FACTORY,
                    UnsupportedNestedExpandContent.FACTORY,
                    UnsupportedNonNestableBlockContent.FACTORY,
                    UnsupportedPanelContent.FACTORY,
                    UnsupportedTableCellContent.FACTORY
            );


    public static <N extends Node> N unsupportedNode(String parentType, Class<N> requiredClass, Map<String, ?> map) {
        Factory<?> factory = UNSUPPORTED_MAP.get(requiredClass);
        // With no placeholder factory for the required class, the parent cannot hold an unknown
        // node there. The error reads the map's type, and that read itself throws MissingType if
        // the type is absent.
        if (factory == null) {
            throw new NodeException.TypeMismatch(parentType, requiredClass, ParserSupport.getTypeOrThrow(map));
        } else {
            // The factory was found under requiredClass, so its product is expected to be an N;
            // the cast itself is unchecked.
            return Cast.unsafeCast(factory.parse(map));
        }
    }
}
