/*
 * Models one "extensionFrame" node: ExtensionFrameContent children plus marks, with no attrs.
 * toMap writes only type, content and marks. parse requires content, which matches
 * contentNodeValidate rejecting an empty frame, and copy is toMap followed by parse.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.mark.type.ExtensionFrameMark;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.MultiBodiedExtensionContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

/**
 * One frame of the body of a multiBodiedExtension.
 */
public class ExtensionFrame extends AbstractMarkedContentNode<ExtensionFrame, ExtensionFrameContent, ExtensionFrameMark>
        implements MultiBodiedExtensionContent {

    static final Factory<ExtensionFrame> FACTORY =
            new Factory<>("extensionFrame", ExtensionFrame.class, ExtensionFrame::parse);

    private ExtensionFrame() {
    }

    public static ExtensionFrame extensionFrame(final ExtensionFrameContent... content) {
        // With no arguments this yields an empty frame, which requireNotEmpty rejects when
        // validation runs.
        return new ExtensionFrame().content(content);
    }

    @Override
    public Class<ExtensionFrameContent> contentClass() {
        return ExtensionFrameContent.class;
    }

    @Override
    public Class<ExtensionFrameMark> markClass() {
        return ExtensionFrameMark.class;
    }

    @Override
    public ExtensionFrame copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "extensionFrame";
    }

    @Override
    protected void contentNodeValidate() {
        // A frame with no children is invalid.
        requireNotEmpty();
    }

    @Override
    public Map<String, ?> toMap() {
        // No attrs entry is written, since the frame has no attributes of its own.
        return mapWithType().let(this::addContent).let(marks::addToMap);
    }

    private static ExtensionFrame parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "extensionFrame");
        // Content is required, so a map without it fails; marks are read after content.
        return new ExtensionFrame().parseRequiredContent(map, ExtensionFrameContent.class).parseMarks(map);
    }
}
