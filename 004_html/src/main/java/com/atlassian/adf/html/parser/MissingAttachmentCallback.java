/*
 * Callback taking a record of content id, alt and text for a missing attachment.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.annotations.PublicSpi;

@PublicSpi
public interface MissingAttachmentCallback {
    void reportMissingAttachment(MissingAttachment missingAttachment);

    record MissingAttachment(String contentId, String alt, String text) {
    }
}
