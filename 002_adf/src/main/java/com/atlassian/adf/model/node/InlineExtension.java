/*
 * Models an inline extension node, which holds only extension settings and marks. The static
 * factory builds one from a key and a type. The registered factory reads a map back through parse,
 * which checks the type, reads the settings and then the marks. copy goes through the same map
 * round trip.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.mark.type.InlineExtensionMark;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

/**
 * An extension shown inline with the text, rendered by the app that owns its extension key.
 */
public class InlineExtension extends AbstractExtensionNode<InlineExtension, InlineExtensionMark>
        implements InlineContent {

    /**
     * Registers the "inlineExtension" type name with parse, so a map of that type is read through
     * this class.
     */
    static final Factory<InlineExtension> FACTORY =
            new Factory<>("inlineExtension", InlineExtension.class, InlineExtension::parse);

    private InlineExtension(final ExtensionSettings settings) {
        super(settings);
    }

    public static InlineExtension inlineExtension(final String extensionKey, final String extensionType) {
        return new InlineExtension(new ExtensionSettings(extensionKey, extensionType));
    }

    @Override
    public InlineExtension copy() {
        // Builds the copy by writing this node to its map form and parsing that map back.
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "inlineExtension";
    }

    @Override
    public Class<InlineExtensionMark> markClass() {
        return InlineExtensionMark.class;
    }

    private static InlineExtension parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "inlineExtension");
        // Marks are read after the node is built, because parseMarks works on the new instance and
        // returns it.
        return new InlineExtension(ExtensionSettings.parse(map)).parseMarks(map);
    }
}
