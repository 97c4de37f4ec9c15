/*
 * Defines the concrete bodied extension node. It fixes the content class to
 * NonNestableBlockContent and the mark class to BodiedExtensionMark, and leaves settings, content
 * and marks to AbstractBodiedExtensionNode. parse reads the settings first, then the required
 * content, then the marks. copy round-trips through toMap and parse.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.mark.type.BodiedExtensionMark;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

/**
 * An extension with a body of blocks, rendered by the app that owns its extension key.
 */
public class BodiedExtension
        extends AbstractBodiedExtensionNode<BodiedExtension, NonNestableBlockContent, BodiedExtensionMark>
        implements DocContent, LayoutColumnContent {

    static final Factory<BodiedExtension> FACTORY =
            new Factory<>("bodiedExtension", BodiedExtension.class, BodiedExtension::parse);

    private BodiedExtension(final ExtensionSettings settings) {
        super(settings);
    }

    public static BodiedExtension bodiedExtension(final String extensionKey, final String extensionType) {
        // The key and type form the settings. Content is added afterwards through the content
        // methods.
        return new BodiedExtension(new ExtensionSettings(extensionKey, extensionType));
    }

    @Override
    public Class<NonNestableBlockContent> contentClass() {
        return NonNestableBlockContent.class;
    }

    @Override
    public BodiedExtension copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "bodiedExtension";
    }

    @Override
    public Class<BodiedExtensionMark> markClass() {
        // Tells mark handling which mark type this node takes.
        return BodiedExtensionMark.class;
    }

    private static BodiedExtension parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "bodiedExtension");
        // The settings must be parsed before construction, because the constructor needs them.
        // Content and marks are then parsed onto the new node in a chain.
        return new BodiedExtension(ExtensionSettings.parse(map))
                .parseRequiredContent(map, NonNestableBlockContent.class)
                .parseMarks(map);
    }
}
