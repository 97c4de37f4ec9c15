/*
 * Encodes a heading as "hN. " followed by its inline children joined with no separator, so level 3
 * with text Intro gives "h3. Intro".
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Encoder for {@code heading} nodes.
 */
public interface HeadingEncoder
{
    NodeEncoder HEADING = encoder -> {
        Heading heading = Cast.unsafeCast(encoder.node());
        return Stream.concat(Stream.of("h" + heading.level() + ". "),
                heading.content()
                        .stream()
                        .map(content -> encoder.encodeChild(content, InlinesEncoder.INLINES)))
                .collect(Collectors.joining());
    };
}
