/*
 * Models a Jira issue attachment as deserialized from REST JSON, and adds operations that call the
 * server. Metadata fields are plain properties. The author is kept as the REST client User and is
 * converted on demand into the library's own User type. Content is not stored: getContent and
 * withInputStream each issue a fresh binary GET for the attachment's id, and delete sends a DELETE
 * for the same id.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.zaldaria.hapi.cloud.utils.InputStreamConsumer
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.User
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import groovy.transform.EqualsAndHashCode

import io.github.openunirest.http.Unirest

@EqualsAndHashCode
class Attachment {
    /**
     * The name of the file attached
     */
    String filename

    /**
     * The author of the attachment
     */
    User author

    /**
     * The mime type of the attachment
     */
    String mimeType

    /**
     * Day and time the attachment was created
     */
    String created

    /**
     * The size of the attachment as a number of bytes
     */
    String size

    /**
     * URL to get the thumbnail attachment preview
     */
    String thumbnail

    /**
     * The self reference URL to the attachment
     */
    String self

    /**
     * Attachment ID
     */
    String id

    /**
     * Direct URL to retrieve the contents of the attachment; bound to JSON although getContent is ignored
     */
    @JsonProperty
    String content

    /**
     * Returns #getAuthorKey() as a string.
     *
     * @deprecated use #getAuthorObject() instead.
     * @return the account id of the author
     */
    @Deprecated
    String getAuthor() {
        authorKey
    }

    /**
     * AccountId of the author
     *
     * @deprecated use #getAuthorObject() instead.
     */
    @Deprecated
    String getAuthorKey() {
        // Throws a NullPointerException when author is null, since accountId is read without a
        // null check.
        author.accountId
    }

    /**
     * Gets an {@link com.zaldaria.hapi.cloud.jira.users.User} instance for the attachment's author.
     *
     * @return the author
     */
    com.zaldaria.hapi.cloud.jira.users.User getAuthorObject() {
        // Builds a new UserImpl from the REST User on each call, using the shared Jackson mapper.
        MappingUtils.objectMapper.convertValue(author, UserImpl)
    }

    /**
     * Opens an input stream for I/O on the remote file.
     *
     * @param consumer a consumer accepting an InputStream as parameter
     * @param <T> the type of value returned from the consumer
     * @return value returned by the consumer
     */
    public <T> T withInputStream(final InputStreamConsumer<T> consumer) {
        // The stream comes from a new download request on each call, and the consumer's result is
        // returned unchanged.
        return consumer.withInputStream(contentInputStream)
    }

    /**
     * Delete the attachment from the Jira server.
     */
    void delete() {
        // Only status 204 counts as success; any other status fails the Groovy assert, which is
        // always enabled, and the message includes the status.
        def response = Unirest.delete("/rest/api/2/attachment/$id").asString().status
        assert response == 204 : "Failed to delete attachment: $response"
    }

    String getDownloadUrl() {
        // Returns the raw content field, which holds the direct URL string, because getContent is
        // redefined to return the downloaded bytes.
        content
    }

    /**
     * Loads data into memory from the server.
     *
     * @return raw data of the attachment
     * @throws java.io.IOException if any. Related to attachment input stream.
     */
    @JsonIgnore
    byte[] getContent() {
        // Reads the whole body into memory, so each call downloads the full file again.
        contentInputStream.bytes
    }

    private InputStream getContentInputStream() {
        // Downloads by id from the content endpoint rather than from the stored content URL.
        Unirest.get("/rest/api/2/attachment/content/$id")
                .asBinary()
                .body
    }

    /**
     * Alias for #getMimeType().
     * @return mime type of this attachment
     */
    String mimetype() {
        return mimeType
    }

    /**
     * Checks if the attachment is an image based on it's mime type.
     *
     * @return true if the mime type is not null and starts with image.
     */
    boolean isImage() {
        // Lower-casing makes the check case-insensitive, so IMAGE/PNG matches, while a null mime
        // type returns false.
        return mimeType != null && mimeType.toLowerCase().startsWith("image/")
    }

    String toString() {
        "Attachment: $filename"
    }
}
