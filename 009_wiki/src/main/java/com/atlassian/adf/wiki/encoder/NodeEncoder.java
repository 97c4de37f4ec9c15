/*
 * Turns the node wrapped by an Encoder into wiki text.
 */
package com.atlassian.adf.wiki.encoder;

@FunctionalInterface
public interface NodeEncoder {
    String encode(Encoder encoder);
}
