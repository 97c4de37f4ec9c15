/*
 * Models a caption with optional content and an optional localId. Unlike most nodes here it may
 * have no content at all. toMap writes content only when present and attrs only when localId is
 * set, and parse reads content as optional, so an empty caption survives copy. localId takes part
 * in equality, hashing and toString through the content-node hooks.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.node.type.CaptionContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * The caption under the media of a mediaSingle. It may be empty.
 */
public class Caption extends AbstractContentNode<Caption, CaptionContent> implements LocalIdOptional<Caption> {

    static final Factory<Caption> FACTORY = new Factory<>("caption", Caption.class, Caption::parse);

    @Nullable private String localId;

    private Caption() {
    }

    public static Caption caption() {
        return new Caption();
    }

    public static Caption caption(final String content) {
        // Example: caption("x") holds the single text node made from "x".
        return caption().content(Text.text(content));
    }

    public static Caption caption(final String... content) {
        return caption().content(Text.text(content));
    }

    public static Caption caption(final CaptionContent content) {
        return caption().content(content);
    }

    public static Caption caption(final CaptionContent... content) {
        return caption().content(content);
    }

    public static Caption caption(final Iterable<? extends CaptionContent> content) {
        return caption().content(content);
    }

    public static Caption caption(final Stream<? extends CaptionContent> content) {
        return caption().content(content);
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Caption localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Class<CaptionContent> contentClass() {
        return CaptionContent.class;
    }

    @Override
    public Caption copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "caption";
    }

    @Override
    protected boolean contentNodeEquals(final Caption other) {
        // Adds localId to the comparison; two unset ids count as equal.
        return Objects.equals(localId, other.localId);
    }

    @Override
    protected int contentNodeHashCode() {
        return Objects.hashCode(localId);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        buf.appendField("localId", localId);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Renders through the inline-content path instead of the inherited plain-text method.
        appendPlainTextInlineContent(sb);
    }

    @Override
    public Map<String, ?> toMap() {
        // Example: with no localId the attrs map is empty and the output holds only the type and
        // any content; with localId "c1" the attrs map holds just that one entry.
        final FieldMap attrs = FieldMap.map().addIfPresent("localId", localId);
        return mapWithType()
                .let(this::addContentIfPresent)
                .addIf(!attrs.isEmpty(), "attrs", () -> attrs);
    }

    private static Caption parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "caption");
        // Content is optional, so a map without it gives a caption with no children.
        final Caption caption = caption().parseOptionalContent(map, CaptionContent.class);
        // A map without a localId leaves the field null.
        LocalIdOptional.parseLocalId(caption, map);
        return caption;
    }
}
