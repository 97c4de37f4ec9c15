/*
 * Models a media group: a block node whose children are Media nodes. It may appear as the content
 * of several container nodes, as its interfaces show. The static builder adds the given media.
 * Validation rejects an empty group. toMap writes only the type and content. parse requires
 * non-empty Media content, and copy reuses toMap and parse.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.node.type.BlockquoteContent;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.model.node.type.NestedExpandContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.PanelContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

/**
 * A group of one or more media items shown together, such as attached files.
 */
public class MediaGroup extends AbstractContentNode<MediaGroup, Media>
        implements BlockquoteContent, BodiedSyncBlockContent, DocContent, ExtensionFrameContent, LayoutColumnContent,
        ListItemContent, NestedExpandContent, NonNestableBlockContent, PanelContent, TableCellContent {

    /**
     * Registers "mediaGroup" with parse, so a map of that type is read into this class.
     */
    static final Factory<MediaGroup> FACTORY = new Factory<>("mediaGroup", MediaGroup.class, MediaGroup::parse);

    private MediaGroup() {
    }

    public static MediaGroup mediaGroup(final Media... content) {
        // Calling with no arguments gives an empty group that fails validation until media are
        // added.
        return new MediaGroup().content(content);
    }

    @Override
    public Class<Media> contentClass() {
        // Limits the children to Media nodes, which can be file, link or external media.
        return Media.class;
    }

    @Override
    public MediaGroup copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "mediaGroup";
    }

    @Override
    protected void contentNodeValidate() {
        // A group needs at least one media child.
        requireNotEmpty();
    }

    @Override
    public Map<String, ?> toMap() {
        // A group has no attrs or marks, so its map is just type and content.
        return mapWithType().let(this::addContent);
    }

    private static MediaGroup parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "mediaGroup");
        // Each child map must parse as Media, which goes through Media.parse and its type switch.
        return new MediaGroup().parseRequiredContent(map, Media.class);
    }
}
