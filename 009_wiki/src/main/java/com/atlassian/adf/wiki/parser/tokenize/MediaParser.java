package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.model.node.RichMedia;
import com.atlassian.adf.util.Char;
import com.atlassian.adf.util.UrlUtil;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.utils.Attrs;

import java.util.Map;

/**
 * Parses {@code !file.png!} or {@code !file.png|width=300,alt="text"!} on one line into a media
 * single. A safe URL gives external media; any other name is a file, whose media id comes from
 * the context's conversion and which is reported to the wiki observer. The attributes width,
 * height, alt and align are read; a width that ends in '%' is a percentage of the page.
 */
public class MediaParser {
    private MediaParser() {
    }

    public static Token parse(String input, int position, Context context) {
        int start = position + 1;
        int end = input.indexOf('!', start);
        if (end <= start || end > Keyword.findEndOfLine(input, start) || Char.isSpace(input.charAt(start))) {
            return Token.fallback(input, position);
        }
        String body = input.substring(start, end);
        int bar = body.indexOf('|');
        String name = (bar == -1 ? body : body.substring(0, bar)).trim();
        Map<String, String> attrs = Attrs.parseAttrs(bar == -1 ? "" : body.substring(bar + 1).replace(',', '|'));
        Media media = name.contains("://") && UrlUtil.isSafeUrl(name)
            ? Media.externalMedia(name)
            : fileMedia(name, context);
        MediaSingle mediaSingle = MediaSingle.mediaSingle(media);
        String width = attrs.getOrDefault("width", "");
        if (width.endsWith("%")) {
            number(width.substring(0, width.length() - 1))
                .filter(pct -> pct <= 100)
                .ifPresent(mediaSingle::widthAsPercentage);
        } else {
            number(width).ifPresent(media::width);
        }
        number(attrs.getOrDefault("height", "")).ifPresent(media::height);
        String alt = attrs.get("alt");
        if (alt != null && !alt.isEmpty()) {
            media.alt(alt);
        }
        switch (attrs.getOrDefault("align", "")) {
            case "left" -> mediaSingle.layout(RichMedia.Layout.WRAP_LEFT);
            case "right" -> mediaSingle.layout(RichMedia.Layout.WRAP_RIGHT);
            default -> { }
        }
        return new Token.NodeToken(end + 1 - position, mediaSingle);
    }

    private static Media fileMedia(String name, Context context) {
        Media.FileMedia media = Media.media().file()
            .id(context.conversion().mediaId(name))
            .collection(context.hydration().media().targetCollectionId());
        context.conversion().wikiObserver().media(name, media);
        return media;
    }

    private static java.util.Optional<Integer> number(String value) {
        try {
            int n = Integer.parseInt(value.trim());
            return n > 0 ? java.util.Optional.of(n) : java.util.Optional.empty();
        } catch (NumberFormatException notNumber) {
            return java.util.Optional.empty();
        }
    }
}
