/*
 * Builds wiki image or attachment markup for one media node. encode runs four steps that read the
 * node or its mediaSingle parent and append attribute strings such as align, width, height, alt or
 * href to a shared list, then wiki picks the output form. Embedded media become "!name|attrs!",
 * non-embedded ones "[^name]". With the improved-links flag a link mark is held aside and the
 * finished markup is wrapped as a wiki link instead of getting an href attribute.
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.Encoder;
import com.atlassian.adf.wiki.encoder.NodeEncoder;
import com.atlassian.adf.wiki.parser.tokenize.links.UrlLinkResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Encoder for {@code media} nodes.
 */
public class MediaEncoder {

    /**
     * A new instance per call keeps the attribute list and held link separate for each node.
     */
    public static final NodeEncoder MEDIA = encoder -> new MediaEncoder(encoder).encode();

    private final Encoder encoder;
    private final Media media;
    private final List<String> wikiAttrs = new ArrayList<>(); // e.g. "align=left", "height=xx" etc.
    @Nullable
    private Link improvedLink;

    private MediaEncoder(Encoder encoder) {
        this.encoder = Objects.requireNonNull(encoder, "encoder");
        this.media = Cast.unsafeCast(encoder.node());
    }

    /**
     * Attributes appear in the order added, e.g. align before width, and every step must run
     * before wiki reads the list.
     */
    private String encode() {
        encodeAlignment();
        encodeDimensions();
        encodeAltText();
        encodeLinkMark();
        return wiki();
    }

    private void encodeAlignment() {
        Node parent = encoder.parent().orElse(null);
        if (!(parent instanceof MediaSingle)) {
            return;
        }
        MediaSingle mediaSingle = (MediaSingle) parent;

        String alignment;
        switch (mediaSingle.layout()) {
            case WRAP_RIGHT:
                alignment = "align=right";
                break;
            case WRAP_LEFT:
                alignment = "align=left";
                break;
            default:
                alignment = null;
        }

        // Centre and other layouts add nothing; left or right wrap adds an align only when the
        // layout inheritance flag is on.
        if (alignment != null && encoder.context().isEnabled(MediaSingleEncoder.INHERIT_LAYOUT)) {
            wikiAttrs.add(alignment);
        }
    }

    private void encodeDimensions() {
        Node parent = encoder.parent().orElse(null);
        if (parent instanceof MediaSingle) {
            MediaSingle mediaSingle = (MediaSingle) parent;
            Number width = mediaSingle.width().orElse(null);
            if (width != null) {
                // A parent width wins, and the node's own width and height are then skipped.
                addParentWidth(mediaSingle, width);
                return;
            }
        }

        media.width().ifPresent(width -> wikiAttrs.add("width=" + width));
        media.height().ifPresent(height -> wikiAttrs.add("height=" + height));

    }

    private void addParentWidth(MediaSingle mediaSingle, Number width) {
        String attr;
        // Without a width type the width is taken as percent: width 50 gives "width=50%", a pixel
        // type gives "width=50".
        var widthType = mediaSingle.widthType().orElse(MediaSingle.WidthType.PERCENTAGE);
        attr = switch (widthType) {
            case PERCENTAGE -> "width=" + width + "%";
            case PIXEL -> "width=" + width;
        };
        wikiAttrs.add(attr);
    }

    /**
     * Empty alt text is dropped; the value is placed between double quotes as is.
     */
    private void encodeAltText() {
        media.alt()
                .filter(alt -> !alt.isEmpty())
                .ifPresent(alt -> wikiAttrs.add("alt=\"" + alt + "\""));
    }

    /**
     * Only the first link mark is used; any others are ignored.
     */
    private void encodeLinkMark() {
        Link link = media.marks(Link.class)
                .findFirst()
                .orElse(null);
        if (link == null) {
            return;
        }
        boolean improvedLinks = encoder.context().isEnabled(UrlLinkResolver.IMPROVED_LINKS);
        // A held link is applied after the markup is built, so it never appears among the image
        // attributes.
        if (improvedLinks) {
            improvedLink = link;
        } else {
            wikiAttrs.add("href=\"" + link.href() + "\"");
        }
    }

    /**
     * Returns an image in confluence wiki format.
     *
     * @return an image in confluence wiki format.
     */
    private String wiki() {
        // File and link media are looked up by id; external media use the URL and are always
        // embedded.
        String wiki = media.fold(
                file -> encodeFileOrLink(file.id()),
                link -> encodeFileOrLink(link.id()),
                external -> encodeMedia(external.url(), true));

        return addImprovedLink(wiki);
    }

    private String addImprovedLink(String wiki) {
        if (improvedLink == null) {
            return wiki;
        }

        // Href and title are escaped because a ] or | inside them would end or split the wiki
        // link.
        String linkTarget = escapeLinkSpecials(improvedLink.href());
        StringBuilder sb = new StringBuilder().append('[').append(wiki).append('|').append(linkTarget);
        improvedLink.title().ifPresent(title -> sb.append('|').append(escapeLinkSpecials(title)));
        return sb.append(']').toString();
    }

    /**
     * The conversion's media info may swap the id for a transformed name and decides embedding;
     * unknown ids are embedded under the raw id.
     */
    private String encodeFileOrLink(String id) {
        return encoder.context()
                .conversion()
                .media(id)
                .map(info -> encodeMedia(info.transform().orElse(id), info.embed()))
                .orElseGet(() -> encodeMedia(id, true)); // if we do not know, encode as image
    }

    private String encodeMedia(String fileName, boolean embed)
    {
        if (!embed)
        {
            return "[^" + fileName + "]";
        }
        // With no attributes the thumbnail option is used; otherwise they are comma-joined, e.g.
        // "!a.png|align=left,width=50%!".
        return wikiAttrs.isEmpty()
                ? ("!" + fileName + "|thumbnail!")
                : wikiAttrs.stream()
                .collect(Collectors.joining(",", "!" + fileName + "|", "!"));
    }

    /**
     * Puts a backslash before each ] or |, so "a|b]" becomes "a\|b\]"; text with neither is
     * returned unchanged.
     */
    private static String escapeLinkSpecials(String text) {
        int pos = 0, len = text.length();
        while (pos < len) {
            char c = text.charAt(pos);
            if (c == ']' || c == '|') {
                break;
            }
            ++pos;
        }
        if (pos == len) // no invalid chars
        {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length() + 8);
        if (pos > 0) {
            sb.append(text, 0, pos);
        }
        sb.append('\\');
        // mark starts on the special character, so each copied segment begins with it and the
        // backslash lands just before it.
        int mark = pos++;
        while (pos < len) {
            char c = text.charAt(pos);
            if (c == ']' || c == '|') {
                sb.append(text, mark, pos).append('\\');
                mark = pos;
            }
            ++pos;
        }
        return sb.append(text, mark, text.length()).toString();
    }
}
