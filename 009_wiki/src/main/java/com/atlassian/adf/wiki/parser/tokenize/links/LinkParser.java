/*
 * Splits the text inside link brackets into its parts. parseLink divides it on pipes into an
 * optional body, the target and an optional title. parseContentLink then breaks the target into a
 * shortcut, or into a space key, content id, attachment name, anchor and page title. It does this
 * by cutting pieces off a single StringBuilder in a fixed order; the divide helpers change that
 * buffer in place and return the piece they cut off, or null.
 */
package com.atlassian.adf.wiki.parser.tokenize.links;

import com.atlassian.adf.util.Char;
import com.atlassian.adf.wiki.parser.utils.TextUtils;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

public class LinkParser {

    /**
     * Finds the pipe that ends the body of a link, treating <b><code>!</code></b>s as <i>balanced symbols</i>
     * so that media inside the link body does not split it.  An example of such a link text is:
     * <pre>
     *     [Page1 ! param1: !123.png! | thumbnail]
     * </pre>
     *
     * <p><b>Disclaimer:</b> This logic doesn't handle all combinations of link text.
     */
    private static int findLinkBody(final String originalLinkText) {
        final int indexOfPipe = originalLinkText.indexOf('|');

        if (indexOfPipe == -1) {
            return -1;
        }

        final int indexOfBang = originalLinkText.indexOf('!');
        // A pipe before any '!' is used as-is; for "a|b!c" the result is 1.
        if (indexOfBang == -1 || indexOfPipe < indexOfBang) {
            return indexOfPipe;
        }

        // The first '!' opens media. Each later '!' toggles inMedia, and a pipe counts only while
        // inMedia is false. For "a!b!|c" the second '!' at 3 closes media and the pipe at 4 is
        // returned.
        boolean inMedia = true;
        boolean onlyOneBang = true;

        for (int i = indexOfBang + 1; i < originalLinkText.length(); i++) {
            final char currentChar = originalLinkText.charAt(i);

            switch (currentChar) {
                case '|':
                    if (!inMedia) {
                        return i;
                    }
                    break;
                case '!':
                    inMedia = !inMedia;
                    onlyOneBang = false;
                    break;
                default:
                    // Do nothing
            }
        }
        // With no second '!' the first pipe is used. Otherwise no pipe fell outside media, and -1
        // means the link has no body.
        return onlyOneBang ? indexOfPipe : -1;
    }

    private static @Nullable
    String divideAfter(final StringBuilder buffer, final String divider) {
        // Cuts at the first occurrence of divider; if it is absent the buffer is left as it is.
        return divideAfter(buffer, buffer.indexOf(divider));
    }

    private static @Nullable
    String divideAfter(final StringBuilder buffer, final int index) {
        // Returns the text after index and shortens the buffer to what comes before it. A divider
        // at the very end is just dropped, giving null. For "Page^file.png" with index 4 it
        // returns "file.png" and leaves "Page".
        if (index < 0) {
            return null;
        } else if (index == buffer.length() - 1) {
            buffer.setLength(buffer.length() - 1);
            return null;
        }

        final String body = buffer.substring(index + 1);
        buffer.setLength(index);
        return body;
    }

    private static @Nullable
    String divideBefore(final StringBuilder buffer, final int i) {
        // Returns the text before i and removes it, together with the divider, from the buffer. A
        // divider at 0 is only deleted, giving null. For "SPACE:Page" with i 5 it returns "SPACE"
        // and leaves "Page".
        if (i < 0) {
            return null;
        }

        if (i == 0) {
            buffer.deleteCharAt(0);
            return null;
        } else {
            final String body = buffer.substring(0, i);
            buffer.delete(0, i + 1);
            return body;
        }
    }

    /**
     * Consumes the leading digits of buf and returns their value, e.g. "123#x" gives 123 and
     * leaves "#x". With no leading digit it returns 0 and leaves buf unchanged.
     */
    private static int extractNumber(final StringBuilder buf) {
        int i;
        for (i = 0; i < buf.length(); i++) {
            if (!Char.isDigit(buf.charAt(i))) {
                break;
            }
        }

        if (i == 0) {
            return 0;
        }

        try {
            final String digits = buf.substring(0, i);
            buf.delete(0, i);
            return Integer.parseInt(digits, 10);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Link parseLink(final String originalLinkText) {
        String linkBody = null;
        String linkTitle = null; // stays null when there is no title

        int pipeIndex = findLinkBody(originalLinkText);
        // A pipe at index 0 leaves the body null rather than "", and -1 skips it as well.
        if (pipeIndex > 0) {
            linkBody = originalLinkText.substring(0, pipeIndex);
        }

        String notLinkBody;
        // With no body pipe, pipeIndex is -1, so start is 0 and the target begins at the start of
        // the text.
        int start = pipeIndex + 1;
        // The next pipe starts the title, e.g. "Go|SPACE:Page#top| tip" gives body "Go", target
        // "SPACE:Page#top" and title " tip". Only the target is trimmed, and a trailing pipe with
        // nothing after it leaves the title null.
        pipeIndex = originalLinkText.indexOf('|', start);
        if (pipeIndex == -1) {
            // There is no title
            notLinkBody = originalLinkText.substring(start);
        } else {
            notLinkBody = originalLinkText.substring(start, pipeIndex);
            ++pipeIndex;
            if (pipeIndex < originalLinkText.length()) {
                linkTitle = originalLinkText.substring(pipeIndex);
            }
        }

        return new Link()
                .originalLinkText(originalLinkText)
                .linkBody(linkBody)
                .notLinkBody(notLinkBody.trim())
                .linkTitle(linkTitle);
    }

    public static ContentLink parseContentLink(String link) {
        ContentLink contentLink = new ContentLink();
        contentLink.parse(parseLink(link));
        return contentLink;
    }

    /**
     * Holds the raw pipe-separated parts. originalLinkText and notLinkBody are never null; the
     * body and the title may be absent.
     */
    public static class Link {
        private String originalLinkText = "";

        @Nullable
        private String linkBody;
        private String notLinkBody = "";

        @Nullable
        private String linkTitle;

        Link() {
        }

        /**
         * Copies all four fields, so a ContentLink can take over the result of parseLink.
         */
        void copy(Link other) {
            this.originalLinkText = other.originalLinkText;

            this.linkBody = other.linkBody;
            this.notLinkBody = other.notLinkBody;
            this.linkTitle = other.linkTitle;
        }

        Link originalLinkText(String originalLinkText) {
            this.originalLinkText = Objects.requireNonNull(originalLinkText, "originalLinkText");
            return this;
        }

        public String originalLinkText() {
            return originalLinkText;
        }

        Link linkBody(@Nullable String linkBody) {
            this.linkBody = linkBody;
            return this;
        }

        public Optional<String> linkBody() {
            return Optional.ofNullable(linkBody);
        }

        Link notLinkBody(String notLinkBody) {
            this.notLinkBody = Objects.requireNonNull(notLinkBody, "notLinkBody");
            return this;
        }

        public String notLinkBody() {
            return notLinkBody;
        }

        Link linkTitle(@Nullable String linkTitle) {
            this.linkTitle = linkTitle;
            return this;
        }

        public Optional<String> linkTitle() {
            return Optional.ofNullable(linkTitle);
        }
    }

    /**
     * Adds the breakdown of the target, which parse fills in; a contentId of 0 means the target
     * has no content id.
     */
    public static class ContentLink extends Link {
        @Nullable
        private String spaceKey;
        private String destinationTitle = "";
        @Nullable
        private String anchor;
        @Nullable
        private String shortcutName;
        @Nullable
        private String shortcutValue;
        @Nullable
        private String attachmentName;
        private int contentId = 0;

        ContentLink() {
        }

        public Optional<String> spaceKey() {
            return Optional.ofNullable(spaceKey);
        }

        public String destinationTitle() {
            return destinationTitle;
        }

        public Optional<String> anchor() {
            return Optional.ofNullable(anchor);
        }

        public Optional<String> shortcutName() {
            return Optional.ofNullable(shortcutName);
        }

        public Optional<String> shortcutValue() {
            return Optional.ofNullable(shortcutValue);
        }

        public Optional<String> attachmentName() {
            return Optional.ofNullable(attachmentName);
        }

        public int contentId() {
            return contentId;
        }

        void parse(final Link link) {
            copy(link);

            final String notLinkBody = notLinkBody();

            // Check for shortcut first, `~` is a mention and not a shortcut
            if (notLinkBody.isEmpty() || notLinkBody().charAt(0) != '~') {
                // Uses the last '@', so "x@y@z" gives shortcut name "z" and value "x@y". A
                // trailing '@' is ignored.
                final int pos = notLinkBody.lastIndexOf('@');
                if (pos != -1 && pos != notLinkBody.length() - 1) {
                    shortcutName = notLinkBody.substring(pos + 1).trim();
                    // A blank name leaves shortcutValue null and shortcutName blank, so the link
                    // is handled as a page link below.
                    if (!TextUtils.isBlank(shortcutName)) {
                        shortcutValue = notLinkBody.substring(0, pos);
                    }
                }
            }

            final StringBuilder buf = new StringBuilder(notLinkBody);
            // Only non-shortcut targets are split further; a shortcut keeps the whole trimmed
            // target as destinationTitle.
            if (TextUtils.isBlank(shortcutName)) {
                // Regular page link
                this.spaceKey = trimIfPossible(divideBefore(buf, notLinkBody.indexOf(':')));
                // A '$' at the start of what is left marks a content id such as "$123".
                if (TextUtils.jsCharAtEq(buf, 0, '$')) {
                    buf.deleteCharAt(0);
                    contentId = extractNumber(buf);
                    // A '$' without digits stops here, leaving attachment, anchor and
                    // destinationTitle unset, so the title stays "".
                    if (contentId == 0) {
                        // Invalid contentId
                        return;
                    }
                }

                // The attachment is cut first, at the first '^', so "Page^file#x" gives attachment
                // "file#x", no anchor and title "Page".
                this.attachmentName = trimIfPossible(divideAfter(buf, "^"));
                this.anchor = trimIfPossible(divideAfter(buf, "#"));
            }

            // With a valid content id, what is left in the buffer is not used as a title.
            if (contentId == 0) {
                destinationTitle = buf.toString().trim();
            }
        }

        private @Nullable
        static String trimIfPossible(@Nullable final String s) {
            return s != null ? s.trim() : null;
        }
    }
}
