/*
 * Holds the details that identify an attachment in an immutable record. Its compact constructor
 * rejects an empty content id, content type, file name or media id, and a null collection id. The
 * collectionId and isDuplicate methods return changed copies. The staged builder forces the order
 * contentId, contentType, fileName, mediaId, and each stage carries the earlier values forward
 * until mediaId produces the record.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.Element;

import javax.annotation.Nullable;

/**
 * The collection of information that defines an attachment
 */
public record Attachment(
    String contentId,
    String contentType,
    String fileName,
    String mediaId,
    String collectionId,
    boolean isDuplicate) {
    /**
     * Every constructor, wither and builder path goes through these checks, because each one ends
     * in the canonical constructor.
     */
    public Attachment {
        Element.nonEmpty(contentId, "contentId");
        Element.nonEmpty(contentType, "contentType");
        Element.nonEmpty(fileName, "fileName");
        Element.nonEmpty(mediaId, "mediaId");
        // Unlike the other ids, collectionId may be empty, but it may not be null.
        Element.nonNull(collectionId, "collectionId");
    }

    public Attachment(String contentId, String contentType, String fileName, String mediaId) {
        // Defaults to an empty collection id and a non-duplicate flag.
        this(contentId, contentType, fileName, mediaId, "", false);
    }

    public Attachment collectionId(@Nullable String collectionId) {
        // Null is mapped to the empty string so that the constructor's nonNull check passes.
        collectionId = collectionId != null ? collectionId : "";
        return new Attachment(contentId, contentType, fileName, mediaId, collectionId, isDuplicate);
    }

    public Attachment isDuplicate(boolean isDuplicate) {
        return new Attachment(contentId, contentType, fileName, mediaId, collectionId, isDuplicate);
    }

    /**
     * Creates an {@link Attachment} builder.
     *
     * @return an empty builder
     */
    static Builder.NeedsContentId builder() {
        return new Builder.NeedsContentId();
    }

    /**
     * A fluent builder for creating an {@link Attachment}
     */
    public interface Builder {

        /**
         * First stage of the builder. Each stage exposes only the next setter, so a record cannot
         * be built with a field skipped.
         */
        class NeedsContentId {
            NeedsContentId() {
            }

            public NeedsContentType contentId(String contentId) {
                Element.nonEmpty(contentId, "contentId");
                return new NeedsContentType(contentId);
            }
        }

        class NeedsContentType {
            private final String contentId;

            NeedsContentType(String contentId) {
                this.contentId = contentId;
            }

            public NeedsFileName contentType(String contentType) {
                Element.nonEmpty(contentType, "contentType");
                return new NeedsFileName(contentId, contentType);
            }
        }

        class NeedsFileName {
            private final String contentId;
            private final String contentType;

            NeedsFileName(String contentId, String contentType) {
                this.contentId = contentId;
                this.contentType = contentType;
            }

            public NeedsMediaId fileName(String fileName) {
                Element.nonEmpty(fileName, "fileName");
                return new NeedsMediaId(contentId, contentType, fileName);
            }
        }

        class NeedsMediaId {
            private final String contentId;
            private final String contentType;
            private final String fileName;

            NeedsMediaId(String contentId, String contentType, String fileName) {
                this.contentId = contentId;
                this.contentType = contentType;
                this.fileName = fileName;
            }

            /**
             * No check is made here; the record constructor rejects an empty mediaId.
             */
            public Attachment mediaId(String mediaId) {
                return new Attachment(contentId, contentType, fileName, mediaId);
            }
        }
    }
}
