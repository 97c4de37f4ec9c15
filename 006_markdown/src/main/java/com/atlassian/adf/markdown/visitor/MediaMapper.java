/*
 * Turns a Markdown image into a mediaSingle around an external media that points at the image's
 * destination.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.annotations.Internal;

import org.commonmark.node.Image;

@Internal
class MediaMapper {

    /**
     * An image becomes an external media in a mediaSingle; the image's text is its alt text.
     */
    static Node map(Image image) {
        // The image's children are mapped like inline content; the strings of the Text nodes among
        // them are joined, and other nodes are ignored.
        StringBuilder alt = new StringBuilder();
        for (Node node : ChildMapper.map(image)) {
            if (node instanceof Text text) {
                alt.append(text.text());
            }
        }
        Media media = Media.externalMedia(image.getDestination());
        // No alt is set when no text was found, as for ![](url).
        if (alt.length() > 0) {
            media.alt(alt.toString());
        }
        return MediaSingle.mediaSingle(media);
    }
}
