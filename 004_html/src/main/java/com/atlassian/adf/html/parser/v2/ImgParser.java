package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.ctx.Feature;
import com.atlassian.adf.html.parser.Attachment;
import com.atlassian.adf.html.parser.MissingAttachmentCallback;
import com.atlassian.adf.model.mark.Border;
import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaInline;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.RichMedia;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.UrlUtil;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import org.jsoup.nodes.Element;

/**
 * Parser for the IMG tag.
 *
 * <pre><code>&lt;IMG SRC="url"&gt;
 * </code></pre>
 *
 * <p>When the tag contains a {@code src} whose prefix matches {@link #CONTENT_ID_PREFIX}, it is
 * deemed to be an image attachment. Otherwise, the {@code src} is used as external media if it is
 * a safe URL. The media is wrapped in a {@link MediaSingle} node, or converted into a
 * {@link MediaInline} node when that is possible.</p>
 */
class ImgParser implements ElementParser {
    /**
     * A src starting with this prefix names an attachment by content id, which is the rest of the
     * string: "cid:img1" looks up "img1".
     */
    private static final String CONTENT_ID_PREFIX = "cid:";

    /**
     * One shared instance serves every IMG; the parser keeps no per-call state.
     */
    static final ImgParser IMG = new ImgParser();

    private ImgParser() {}

    @Override
    public List<? extends Node> parse(HtmlParser parser, Element html) {
        // jsoup returns an empty string for a missing attribute, so srcAttr is never null here.
        String srcAttr = html.attr("src");

        // evaluate whether the image is an external hypertext reference,
        // or an embedded image
        if (!srcAttr.startsWith(CONTENT_ID_PREFIX)) {
            // this is an external hypertext reference possibly, evaluate it
            if (UrlUtil.isSafeUrl(srcAttr)) {
                return applyAttrs(parser, html, Media.externalMedia(srcAttr));
            }

            // unsafe URLs are dropped
            return List.of();
        }

        // this is an embedded image attachment
        String contentId = srcAttr.substring(CONTENT_ID_PREFIX.length());
        // An unknown content id is not an error: it is reported and replaced by text further down.
        Attachment attachment = parser.attachment(contentId)
            .orElse(null);

        // if the attachment could not be found...
        if (attachment == null) {
            // ...report it back to the parser and fall back to a text node
            return missing(parser, html, contentId);
        }

        // File media, unlike external media, may later be turned into a MediaInline.
        var media = Media.fileMedia()
            .id(attachment.mediaId())
            .collection(attachment.collectionId());

        return applyAttrs(parser, html, media);
    }

    /**
     * Applies the {@code html} tag's attributes to the {@code media} object.
     */
    private List<? extends Node> applyAttrs(HtmlParser parser, Element img, Media media) {
        // get the layout for the image from the float style or the align attribute
        RichMedia.Layout layout = parseLayout(parser, img);
        // The layout must be set before conversion is judged, since a wrap layout keeps the
        // MediaSingle.
        MediaSingle mediaSingle = MediaSingle.mediaSingle(media)
            .layout(layout);

        // Percentages go on the MediaSingle and so prevent inline conversion; pixels go on the
        // media and are carried over to a MediaInline.
        parseHeightOrWidth(parser, img, Styles.Style.WIDTH, "width")
            .ifPresent(widthSpec -> {
                switch (widthSpec.type) {
                    case PERCENTAGE:
                        // percentages set the width of the media single, pixels the width of the media
                        mediaSingle.widthAsPercentage(widthSpec.value);
                        break;
                    case PIXELS:
                        media.width(widthSpec.value);
                        break;
                    default:
                        break;
                }
            });

        // Only pixel heights are kept; a percentage height is dropped.
        parseHeightOrWidth(parser, img, "height", "height")
            .filter(heightSpec -> heightSpec.type == Type.PIXELS)
            .ifPresent(heightSpec -> media.height(heightSpec.value));

        // set the border or border style, if specified
        parseBorder(img).ifPresent(media::border);

        // set the alt text
        stringAttr(img.attr("title")).ifPresent(media::alt);
        // Applied after title, so a non-empty alt replaces the title; title is used only when alt
        // is missing or empty.
        stringAttr(img.attr("alt")).ifPresent(media::alt);

        // Must come last: conversion reads the width, layout and every media field set above.
        return toMediaInlineIfPossible(mediaSingle);
    }

    /**
     * Converts {@code mediaSingle} to a list which contains a {@link MediaInline} node if the
     * conversion is possible, or the {@link MediaSingle} otherwise.
     *
     * @param mediaSingle potentially converted to a {@link MediaInline}
     */
    private List<? extends Node> toMediaInlineIfPossible(MediaSingle mediaSingle) {
        // The cast relies on canUseMediaInline having ruled out external media.
        return List.of(
            canUseMediaInline(mediaSingle) ? toMediaInline(Cast.unsafeCast(mediaSingle.media())) : mediaSingle
        );
    }

    /**
     * Evaluates if {@code mediaSingle} can be converted to a {@link MediaInline} node.
     *
     * <p>
     * We will consider conversion to a {@link MediaInline} node only if the media inline
     * conversion feature is enabled, the media is not external, and ALL of the attributes
     * listed below are unset:
     * </p>
     * <ul>
     *     <li>{@link MediaSingle#caption}</li>
     *     <li>{@link MediaSingle#width}</li>
     * </ul>
     * <p>
     * The following values for {@linkplain MediaSingle#layout layout} also prevent us from
     * converting to a {@link MediaInline} node:
     * </p>
     * <ul>
     *     <li>{@linkplain com.atlassian.adf.model.node.RichMedia.Layout#WRAP_LEFT wrap-left}</li>
     *     <li>{@linkplain com.atlassian.adf.model.node.RichMedia.Layout#WRAP_RIGHT wrap-right}</li>
     * </ul>
     *
     * @param mediaSingle to consider for conversion
     *
     * @return {@code true} if {@code mediaSingle} can be converted to an inline media, {@code false} otherwise
     */
    private static boolean canUseMediaInline(MediaSingle mediaSingle) {
        // A pixel width sits on the media, not the MediaSingle, so it does not block conversion
        // here.
        return Feature.CONVERT_AS_MEDIA_INLINE.enabled()
            && mediaSingle.width().isEmpty() && mediaSingle.caption().isEmpty()
            && !mediaSingle.media().isExternal()
            && mediaSingle.layout() != RichMedia.Layout.WRAP_LEFT && mediaSingle.layout() != RichMedia.Layout.WRAP_RIGHT;
    }

    /**
     * Converts a {@code media} object to a {@link MediaInline} object.
     *
     * @param media to convert to an inline media
     */
    private static MediaInline toMediaInline(Media.FileOrLinkMedia<?> media) {
        // Every optional field is copied one by one; a media field not listed here is lost when
        // the image becomes inline.
        MediaInline mediaInline = MediaInline.mediaInline(media.id())
            .collection(media.collection());

        media.occurrenceKey().ifPresent(mediaInline::occurrenceKey);
        media.alt().ifPresent(mediaInline::alt);
        media.linkMark().ifPresent(mediaInline::linkMark);
        media.localId().ifPresent(mediaInline::localId);
        media.width().ifPresent(mediaInline::width);
        media.height().ifPresent(mediaInline::height);
        media.border().ifPresent(mediaInline::border);

        return mediaInline;
    }

    /**
     * Returns the border for an IMG node, read from its "{@code style}" attribute or, failing
     * that, from its HTML "{@code border}" attribute.
     */
    private static Optional<Border> parseBorder(Element img) {
        // first, attempt to parse CSS rules from the "style" token of the
        // IMG tag -- this takes priority over the HTML "border" attribute
        return BorderParser.parseStyle(img.attr("style"))
            .or(() -> BorderParser.parseBorder(img.attr("border")));
    }

    /**
     * Attempts to interpret the active CSS style {@code styleName} as a width or height
     * specification, falling back to the IMG node's HTML attribute {@code htmlName}.
     *
     * <p>
     * Note: HTML attributes are parsed at a lower priority than the CSS style definitions,
     * so it is possible to specify both in an IMG tag and the CSS style will win out.
     * </p>
     */
    private static Optional<HeightOrWidth> parseHeightOrWidth(
        HtmlParser parser,
        Element img,
        String styleName,
        String htmlName
    ) {
        // An empty string makes the one-argument overload return empty, so a missing style falls
        // through to the HTML attribute.
        final String specNotFound = "";

        // Reads the parser's active styles, not this IMG's own style attribute, unlike
        // parseBorder.
        String widthStyle = parser.styles()
            .get(styleName)
            .orElse(specNotFound);

        // style has the priority
        Optional<HeightOrWidth> widthSpec = parseHeightOrWidth(widthStyle);
        if (widthSpec.isPresent()) {
            return widthSpec;
        }

        // if we didn't get a height or width in the style, then check the legacy HTML attributes
        String widthAttr = img.attr(htmlName);

        return parseHeightOrWidth(widthAttr);
    }

    /**
     * Parse as height or width, either as a percentage from 0 to 100 or as pixels with an
     * optional "{@code px}" suffix.
     *
     * @param widthHeight spec from the input could be either width or height
     * @return spec after parsed or empty.
     */
    private static Optional<HeightOrWidth> parseHeightOrWidth(String widthHeight) {
        // A missing style or attribute yields no spec at all.
        if (widthHeight.isEmpty()) {
            return Optional.empty();
        }

        // "50%" gives 50 and "12.5%" gives 12.5; "150%" and "-5%" fall outside 0 to 100 and give
        // empty.
        if (widthHeight.endsWith("%")) {
            return numberAttr(widthHeight.substring(0, widthHeight.length() - 1))
                .filter(pct -> pct.doubleValue() >= 0.0 && pct.doubleValue() <= 100.0)
                // this is going to be a percentage
                .map(pct -> new HeightOrWidth(pct, Type.PERCENTAGE));
        } else {
            // trim "px" if present
            String pixelsOnly = widthHeight.endsWith("px")
                ? widthHeight.substring(0, widthHeight.length() - 2).trim()
                : widthHeight;

            // this is going to be pixels
            return numberAttr(pixelsOnly)
                .map(px -> new HeightOrWidth(px, Type.PIXELS));
        }
    }

    /**
     * Parses the IMG tag for evidence that it should wrap to the left or to the right.
     *
     * <p>The following tokens are evaluated:</p>
     * <pre><code>    &lt;img style="display: block; float: left;" ...;
     *     &lt;img align="left"...;
     * </code></pre>
     *
     * <p>If both are specified, the CSS {@code float} rule applies over the HTML {@code align}
     * rule.</p>
     */
    private static RichMedia.Layout parseLayout(HtmlParser parser, Element img) {
        // Matching is exact: "Left" or "left " does not count as a float. A float rule beats the
        // align attribute.
        String floatRule = parser.styles()
            .get("float")
            .orElse(null);

        if ("left".equals(floatRule)) {
            return RichMedia.Layout.WRAP_LEFT;
        }

        if ("right".equals(floatRule)) {
            return RichMedia.Layout.WRAP_RIGHT;
        }

        // A missing align is an empty string and lands on ALIGN_START, like any other value.
        return switch (img.attr("align")) {
            case "left" -> RichMedia.Layout.WRAP_LEFT;
            case "right" -> RichMedia.Layout.WRAP_RIGHT;
            default -> RichMedia.Layout.ALIGN_START;
        };
    }

    /**
     * Returns the input string if non-{@code null} and non-empty; otherwise an empty {@link Optional}.
     *
     * @param attr an HTML attribute value
     *
     * @return an {@link Optional} holding the nontrivial string value or an empty {@link Optional}
     */
    static Optional<String> stringAttr(@Nullable String attr) {
        // Despite the lambda name, this serves any attribute, not just width.
        return Optional.ofNullable(attr)
            .filter(width -> !width.isEmpty());
    }

    /**
     * Attempts to parse {@code attr} to an {@link Integer} then, if not parsable, a
     * {@link Double}.
     *
     * @param attr to parse to an {@link Integer} then, if not parsable,
     *             a {@link Double}.
     *
     * @return an {@link Optional} holding the parsed number, or an empty {@link Optional} if not parsable
     */
    static Optional<Number> numberAttr(@Nullable String attr) {
        if (attr == null || attr.isEmpty()) {
            return Optional.empty();
        }

        // attempt to parse as an integer first
        try {
            // Whole numbers stay Integer. "1.5", or "3000000000", which exceeds int range, falls
            // through to Double. Double parsing also tolerates surrounding spaces, so " 20" gives
            // 20.0.
            return Optional.of(Integer.parseInt(attr));
        } catch (NumberFormatException notInt) {/* intentionally blank */}

        // attempt to parse as a floating-point number as a backup
        try {
            return Optional.of(Double.parseDouble(attr));
        } catch (NumberFormatException notDouble) {/* intentionally blank */}

        // not parsable as a number
        return Optional.empty();
    }

    /**
     * Handles the case where an image could not be retrieved as an attachment.
     *
     * <p>
     * Invoked when no image was found by the {@link HtmlParser}
     * {@linkplain HtmlParser#attachment(String) configured} attachment lookup function.
     * The event will be reported back to the
     * {@linkplain HtmlParser#missingAttachmentReporter() missing attachment reporter}
     * and a {@link Text} node will be returned.
     * </p>
     */
    private List<? extends Node> missing(HtmlParser parser, Element html, String contentId) {
        // alt= and title= attribute text
        String altText = html.attributes().get("alt");
        // jsoup gives an empty string for a missing attribute, so neither value is null when
        // reported or tested below.
        String titleText = html.attributes().get("title");

        // report this missing up the chain
        parser.missingAttachmentReporter()
            .accept(new MissingAttachmentCallback.MissingAttachment(contentId, altText, titleText));

        // alt= and title= attribute text, or content-id value (in that preferred order)
        String fallbackText = (!altText.isBlank())
            ? altText
            : (!titleText.isBlank()) ? titleText : contentId;

        // alt="", title="Logo" gives "Logo"; with both blank the content id itself is shown.
        // Whitespace-only text counts as blank.
        return List.of(Text.text(fallbackText));
    }

    /**
     * The value is an Integer or a Double, as numberAttr returns it.
     */
    record HeightOrWidth(Number value, Type type) {
    }

    enum Type {
        PERCENTAGE,
        PIXELS;
    }
}
