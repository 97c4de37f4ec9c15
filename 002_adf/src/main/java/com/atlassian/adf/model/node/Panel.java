/*
 * Models a panel: required PanelContent inside a box whose kind comes from PanelType, with an
 * optional icon, colour and local id. A panel starts from a type, INFO by default, and the
 * shorthands info() to success() only swap that type on the same instance. toMap always writes
 * attrs with the lowercase type name and adds the optional fields when they are set. parse
 * requires the panelType attribute and maps it through PanelType.PARSER, then reads the content
 * and the optional fields. copy() is a round trip through toMap and parse.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.NestedExpandContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.PanelContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * A coloured box around block content. Its type (info, note, ...) sets the colour and icon; a
 * custom panel names its own icon and colour.
 */
public class Panel extends AbstractContentNode<Panel, PanelContent>
        implements LocalIdOptional<Panel>, BodiedSyncBlockContent, DocContent, ExtensionFrameContent,
        LayoutColumnContent, NestedExpandContent, NonNestableBlockContent, TableCellContent {

    /**
     * Lets NodeParserSupport build panels from maps of type "panel".
     */
    static final Factory<Panel> FACTORY = new Factory<>("panel", Panel.class, Panel::parse);

    /**
     * Never null, because both the constructor and the setter reject null. That is why toMap can
     * call panelType.panelType() without a check.
     */
    private PanelType panelType;
    /**
     * Icon and colour are stored for any panel type; nothing in this class ties them to CUSTOM.
     */
    @Nullable private String panelIcon;
    @Nullable private String panelColor;
    @Nullable private String localId;

    private Panel(final PanelType panelType) {
        this.panelType = Objects.requireNonNull(panelType, "panelType");
    }

    /**
     * An info panel; the type can be changed afterwards, for example with {@link #note()}.
     */
    public static Panel panel() {
        return new Panel(PanelType.INFO);
    }

    public static Panel panel(final PanelType panelType) {
        return new Panel(panelType);
    }

    public static Panel panel(final String panelType) {
        // The string is looked up through PARSER, which is keyed by each constant's lowercase
        // name; for example, "warning" gives WARNING.
        return new Panel(PanelType.PARSER.parse(panelType));
    }

    public static Panel panel(final PanelType panelType, final PanelContent... content) {
        return panel(panelType).content(content);
    }

    public static Panel panel(final PanelType panelType, final Iterable<? extends PanelContent> content) {
        return panel(panelType).content(content);
    }

    public static Panel panel(final PanelType panelType, final Stream<? extends PanelContent> content) {
        return panel(panelType).content(content);
    }

    public PanelType panelType() {
        return panelType;
    }

    public Panel panelType(final PanelType panelType) {
        this.panelType = Objects.requireNonNull(panelType, "panelType");
        return this;
    }

    /**
     * The shorthands change this panel and return it. CUSTOM has no shorthand and must be set with
     * panelType(PanelType.CUSTOM).
     */
    public Panel info() {
        return panelType(PanelType.INFO);
    }

    public Panel note() {
        return panelType(PanelType.NOTE);
    }

    public Panel tip() {
        return panelType(PanelType.TIP);
    }

    public Panel warning() {
        return panelType(PanelType.WARNING);
    }

    public Panel error() {
        return panelType(PanelType.ERROR);
    }

    public Panel success() {
        return panelType(PanelType.SUCCESS);
    }

    public Optional<String> panelIcon() {
        return Optional.ofNullable(panelIcon);
    }

    public Panel panelIcon(@Nullable final String panelIcon) {
        this.panelIcon = panelIcon;
        return this;
    }

    public Optional<String> panelColor() {
        return Optional.ofNullable(panelColor);
    }

    public Panel panelColor(@Nullable final String panelColor) {
        this.panelColor = panelColor;
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Panel localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Class<PanelContent> contentClass() {
        return PanelContent.class;
    }

    @Override
    public Panel copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "panel";
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType()
                .let(this::addContent)
                .add("attrs", FieldMap.map("panelType", panelType.panelType())
                        .addIfPresent("panelIcon", panelIcon)
                        .addIfPresent("panelColor", panelColor)
                        .addIfPresent("localId", localId));
    }

    @Override
    protected void contentNodeValidate() {
        // A panel with no content fails validation, and that includes one built by panel() alone.
        requireNotEmpty();
    }

    @Override
    protected boolean contentNodeEquals(final Panel other) {
        // Enum constants are compared by identity, and the string fields use null-safe equality.
        return panelType == other.panelType
                && Objects.equals(panelIcon, other.panelIcon)
                && Objects.equals(panelColor, other.panelColor)
                && Objects.equals(localId, other.localId);
    }

    @Override
    protected int contentNodeHashCode() {
        return Objects.hash(panelType, panelIcon, panelColor, localId);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        buf.appendField("panelType", panelType);
        buf.appendField("panelIcon", panelIcon);
        buf.appendField("panelColor", panelColor);
        buf.appendField("localId", localId);
    }

    private static Panel parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "panel");
        // The type is read first because the constructor needs it, so a missing panelType
        // attribute throws before content is examined.
        final Panel panel = panel(ParserSupport.<String>getAttrOrThrow(map, "panelType", String.class))
                .parseRequiredContent(map, PanelContent.class);
        ParserSupport.getAttr(map, "panelIcon", String.class).ifPresent(panel::panelIcon);
        ParserSupport.getAttr(map, "panelColor", String.class).ifPresent(panel::panelColor);
        LocalIdOptional.parseLocalId(panel, map);
        return panel;
    }

    public enum PanelType {
        INFO, NOTE, TIP, WARNING, ERROR, SUCCESS, CUSTOM;

        /**
         * Keyed by panelType(), so parsing accepts the lowercase forms that toMap writes.
         */
        static final EnumParser<PanelType> PARSER = new EnumParser<>(PanelType.class, PanelType::panelType);

        /**
         * The value of the panelType attribute, such as "info".
         */
        public String panelType() {
            // Locale.ROOT keeps the result independent of the default locale; for example, CUSTOM
            // always becomes "custom".
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
