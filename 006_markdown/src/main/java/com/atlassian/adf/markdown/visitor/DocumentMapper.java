/*
 * Builds the ADF Doc from a Markdown document, keeping only the mapped children that are
 * DocContent; the rest are silently dropped.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.annotations.Internal;

import org.commonmark.node.Document;

@Internal
class DocumentMapper {

    static Node map(Document document) {
        return Doc.doc(ChildMapper.mapOfType(document, DocContent.class));
    }
}
