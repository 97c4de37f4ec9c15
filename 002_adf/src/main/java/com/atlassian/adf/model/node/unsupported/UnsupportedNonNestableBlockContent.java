/*
 * Holds a non-nestable block of unknown type as its raw map, so parsing can go on. FACTORY builds
 * it through the constructor, and UnsupportedNode gives it copy and plain-text behaviour.
 */
package com.atlassian.adf.model.node.unsupported;

import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.util.Factory;

import java.util.Map;

/**
 * An unknown node type found where {@link NonNestableBlockContent} is expected.
 */
public class UnsupportedNonNestableBlockContent extends UnsupportedNode implements NonNestableBlockContent {
    static final Factory<NonNestableBlockContent> FACTORY = Factory.unsupported(NonNestableBlockContent.class, UnsupportedNonNestableBlockContent::new);

    UnsupportedNonNestableBlockContent(Map<String, ?> map) {
        super(map);
    }
}
