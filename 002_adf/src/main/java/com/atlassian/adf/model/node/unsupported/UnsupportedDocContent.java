package com.atlassian.adf.model.node.unsupported;

import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.util.Factory;

import java.util.Map;

/**
 * An unknown node type found where {@link DocContent} is expected.
 */
public class UnsupportedDocContent extends UnsupportedNode implements DocContent {
    static final Factory<DocContent> FACTORY = Factory.unsupported(DocContent.class, UnsupportedDocContent::new);

    UnsupportedDocContent(Map<String, ?> map) {
        super(map);
    }
}
