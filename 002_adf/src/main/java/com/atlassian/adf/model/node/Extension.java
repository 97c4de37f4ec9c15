/*
 * Models the bodiless "extension" block node and passes all of its attrs to an ExtensionSettings
 * that the superclass AbstractExtensionNode holds. This class only names the element type and mark
 * class and wires parse: it checks the type, builds settings from the map's attrs, then reads
 * marks. copy goes through toMap and parse like the other nodes.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.mark.type.ExtensionMark;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

/**
 * A block extension without a body, rendered by the app that owns its extension key.
 */
public class Extension extends AbstractExtensionNode<Extension, ExtensionMark>
        implements BodiedSyncBlockContent, DocContent, ExtensionFrameContent, LayoutColumnContent,
        NonNestableBlockContent, TableCellContent {

    static final Factory<Extension> FACTORY = new Factory<>("extension", Extension.class, Extension::parse);

    private Extension(final ExtensionSettings settings) {
        // The settings object is handed to the superclass, which holds the attrs for this node.
        super(settings);
    }

    public static Extension extension(final String extensionKey, final String extensionType) {
        // Both arguments are required; the ExtensionSettings constructor rejects null for either.
        return new Extension(new ExtensionSettings(extensionKey, extensionType));
    }

    @Override
    public Extension copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "extension";
    }

    @Override
    public Class<ExtensionMark> markClass() {
        return ExtensionMark.class;
    }

    private static Extension parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "extension");
        // Settings are parsed before marks, and a missing extensionKey or extensionType makes
        // ExtensionSettings.parse throw.
        return new Extension(ExtensionSettings.parse(map)).parseMarks(map);
    }
}
