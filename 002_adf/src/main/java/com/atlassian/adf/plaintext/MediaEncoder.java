/*
 * Renders media, media single, media group and inline media nodes as plain-text labels chosen by
 * the configured MediaStyle, followed by link URLs when the link style is TEXT_AND_URL. A media
 * single can append a second URL from its own link and then its caption. Media groups print a file
 * count, the items joined by commas, or both. Text-length offsets taken before and after appends
 * tell whether anything was written and where a separator belongs.
 */
package com.atlassian.adf.plaintext;

import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.node.Caption;
import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaGroup;
import com.atlassian.adf.model.node.MediaInline;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.plaintext.PlainTextConfig.LinkStyle;
import com.atlassian.adf.plaintext.PlainTextConfig.MediaGroupStyle;
import com.atlassian.adf.plaintext.PlainTextConfig.MediaStyle;

import java.util.List;
import java.util.Optional;

/**
 * Plain-text encoding of media nodes, for a corresponding {@link MediaStyle}.
 */
final class MediaEncoder {

  private static final String MEDIA_GROUP_PREFIX = "📎 "; // 📎 + space
  private static final String MEDIA_PLACEHOLDER = "[media]";
  private static final String MEDIA_INLINE_PLACEHOLDER = "[mediaInline]";

  private final PlainTextConfig config;
  private final NodeEncoder encoder;

  MediaEncoder(PlainTextConfig config, NodeEncoder encoder) {
    this.config = config;
    this.encoder = encoder;
  }

  void media(PlainTextSink out, Media media) {
    appendMediaLabel(out, media, config.media());
    if (urls()) {
      EncoderSupport.appendLinkUrl(out, config, media.linkMark().orElse(null), out.text().length());
    }
  }

  void mediaSingle(PlainTextSink out, MediaSingle single) {
    Media media = single.media();
    appendMediaLabel(out, media, config.media());

    // The URL of a PLACEHOLDER media must count toward caption separation,
    // since the media itself is just the placeholder.
    int beforeUrl = out.text().length();
    // URLs are written only for the TEXT_AND_URL link style. With any other style, setApart below
    // depends on the media style alone.
    if (urls()) {
      Link mediaLink = media.linkMark().orElse(null);
      Link link = single.link().orElse(null); // Can be different from media link!
      // Print the URL of each different link.
      EncoderSupport.appendLinkUrl(out, config, mediaLink, beforeUrl);
      // The single's own link is printed only when it exists and its href differs from the media
      // link's. If both point to the same href, the URL appears once.
      if (link != null && (mediaLink == null || !link.href().equals(mediaLink.href()))) {
        EncoderSupport.appendLinkUrl(out, config, link, out.text().length());
      }
    }

    Caption caption = single.caption().orElse(null);
    if (caption == null) {
      return;
    }
    // A non-placeholder label always separates the caption. A placeholder label separates it only
    // if a URL followed. For example, ALT_TEXT with alt "photo" gives "[photo]" then a space
    // before the caption text, while PLACEHOLDER with no URL puts the caption directly after
    // "[media]".
    boolean setApart = config.media() != MediaStyle.PLACEHOLDER
        || out.text().length() > beforeUrl; // Was a URL appended?
    int mark = out.text().length();
    encoder.append(out, caption);
    if (setApart) { // Separate a non-empty caption from the preceding label or URL.
      EncoderSupport.prefixIfAny(out, mark, ' ');
    }
  }

  void mediaGroup(PlainTextSink out, MediaGroup group) {
    MediaGroupStyle style = mediaGroupStyle();
    List<Media> content = group.content();

    // The count is not computed in ITEMS style, and counted is false when no member refers to a
    // file.
    boolean counted = style != MediaGroupStyle.ITEMS && appendFileCount(out, content);
    // In COUNT style the method stops after the count, so a group with no file media writes
    // nothing at all.
    if (style == MediaGroupStyle.COUNT) {
      return;
    }
    if (counted) { // No need for a separator if it doesn't print a file count.
      out.append(':').append(' ');
    }
    // Each member goes through the encoder and members are joined by ", ". With two file media and
    // a count, this gives the prefix, "2 Files: " and then the two items.
    EncoderSupport.appendJoined(out, content, ", ", encoder);
  }

  /**
   * FOLLOW_MEDIA is resolved here to COUNT for PLACEHOLDER media and to ITEMS otherwise, so
   * mediaGroup only sees ITEMS, COUNT or another configured style.
   */
  private MediaGroupStyle mediaGroupStyle() {
    MediaGroupStyle style = config.mediaGroups();
    if (style != MediaGroupStyle.FOLLOW_MEDIA) {
      return style;
    }
    // If the media is only shown as a placeholder, just print the file count.
    return config.media() == MediaStyle.PLACEHOLDER ? MediaGroupStyle.COUNT : MediaGroupStyle.ITEMS;
  }

  private static boolean appendFileCount(PlainTextSink out, List<Media> content) {
    // Counts the media that refer to a file.
    int count = 0;
    for (int i = 0; i < content.size(); i++) {
      // Media without a file are left out of the count, but they are still listed in ITEMS output.
      if (content.get(i).file().isPresent()) {
        count++;
      }
    }
    if (count == 0) {
      return false;
    }
    // The noun is pluralised by count: one file gives "1 File" and three give "3 Files".
    out.append(MEDIA_GROUP_PREFIX).append(count).append(" File");
    if (count > 1) {
      out.append('s');
    }
    return true;
  }

  void mediaInline(PlainTextSink out, MediaInline media) {
    appendMediaInlineLabel(out, media, config.media());
    if (urls()) {
      EncoderSupport.appendLinkUrl(out, config, media.linkMark().orElse(null), out.text().length());
    }
  }

  private boolean urls() {
    return config.links() == LinkStyle.TEXT_AND_URL;
  }

  private static void appendMediaLabel(PlainTextSink out, Media media, MediaStyle style) {
    switch (style) {
      case PLACEHOLDER -> out.append(MEDIA_PLACEHOLDER);
      case ALT_TEXT_AND_ID -> {
        // The first two fold branches take the id, and the ExternalMedia branch takes its url, so
        // external media are labelled by URL.
        String id = media.fold(
            Media.FileOrLinkMedia::id, Media.FileOrLinkMedia::id, Media.ExternalMedia::url)
          ;
        appendLabel(out, media.alt(), id);
      }
      case ALT_TEXT -> appendAltText(out, media.alt(), MEDIA_PLACEHOLDER);
    }
  }

  static void appendMediaInlineLabel(PlainTextSink out, MediaInline media, MediaStyle style) {
    switch (style) {
      case PLACEHOLDER -> out.append(MEDIA_INLINE_PLACEHOLDER);
      case ALT_TEXT_AND_ID -> appendLabel(out, media.alt(), media.id());
      case ALT_TEXT -> appendAltText(out, media.alt(), MEDIA_INLINE_PLACEHOLDER);
    }
  }

  private static void appendLabel(PlainTextSink out, Optional<String> alt, String id) {
    // The alt text is shown only when it is non-blank and differs from the id. Alt "cat" with id
    // "123" gives "[cat (123)]", while alt "123" or a blank alt gives "[123]".
    Optional<String> text = alt.filter(value -> !value.isBlank() && !value.equals(id));
    if (text.isPresent()) {
      out.append('[').append(text.get()).append(" (").append(id).append(")]");
    } else {
      out.append('[').append(id).append(']');
    }
  }

  private static void appendAltText(PlainTextSink out, Optional<String> alt, String placeholder) {
    // A missing or blank alt falls back to the given placeholder, "[media]" or "[mediaInline]".
    String text = alt.filter(value -> !value.isBlank()).orElse(null);
    if (text != null) {
      out.append('[').append(text).append(']');
    } else {
      out.append(placeholder);
    }
  }
}
