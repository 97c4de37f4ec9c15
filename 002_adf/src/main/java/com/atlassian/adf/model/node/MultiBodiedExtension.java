/*
 * Models a multi-bodied extension node: an extension identified by key and type whose content is a
 * required list of MultiBodiedExtensionContent nodes, placed at document or layout-column level.
 * Every instance is built through the private constructor, from either the factory method or
 * FACTORY's parse, so marks are always switched off. copy() serializes the node with toMap and
 * parses the result back.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.mark.Mark;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.MultiBodiedExtensionContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

/**
 * An extension whose body is split into frames, rendered by the app that owns its extension key.
 * It takes no marks.
 */
public class MultiBodiedExtension
        extends AbstractBodiedExtensionNode<MultiBodiedExtension, MultiBodiedExtensionContent, Mark>
        implements DocContent, LayoutColumnContent {

    /**
     * Registers the type name with parse; NodeParserSupport finds nodes of this type through this
     * factory.
     */
    static final Factory<MultiBodiedExtension> FACTORY =
            new Factory<>("multiBodiedExtension", MultiBodiedExtension.class, MultiBodiedExtension::parse);

    private MultiBodiedExtension(final ExtensionSettings settings) {
        super(settings);
        // This runs for every instance, so marks are already off by the time parse reaches
        // parseMarks.
        marks.disable("multiBodiedExtension does not take marks");
    }

    public static MultiBodiedExtension multiBodiedExtension(final String extensionKey, final String extensionType) {
        return new MultiBodiedExtension(new ExtensionSettings(extensionKey, extensionType));
    }

    @Override
    public Class<MultiBodiedExtensionContent> contentClass() {
        return MultiBodiedExtensionContent.class;
    }

    @Override
    public MultiBodiedExtension copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "multiBodiedExtension";
    }

    @Override
    public Class<Mark> markClass() {
        return Mark.class;
    }

    private static MultiBodiedExtension parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "multiBodiedExtension");
        // Settings are parsed first because the constructor needs them. Content is then read as
        // required, and marks are parsed last on a node whose marks are already disabled.
        return new MultiBodiedExtension(ExtensionSettings.parse(map))
                .parseRequiredContent(map, MultiBodiedExtensionContent.class)
                .parseMarks(map);
    }
}
