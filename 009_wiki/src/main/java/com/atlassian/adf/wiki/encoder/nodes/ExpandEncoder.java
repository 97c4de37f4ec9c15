/*
 * Encodes an expand node as plain lines: its title in bold, then the encoded children, each on its
 * own line.
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.node.Expand;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.Encoder;
import com.atlassian.adf.wiki.encoder.NodeEncoder;
import com.atlassian.adf.wiki.encoder.marks.StrongEncoder;

import java.util.ArrayList;
import java.util.List;

public interface ExpandEncoder {
    NodeEncoder EXPAND = encoder -> {
        Expand expand = Cast.unsafeCast(encoder.node());
        List<String> result = new ArrayList<>();
        // A missing title is bolded as an empty string rather than skipped.
        String title = StrongEncoder.STRONG.encode(Strong.strong(), expand.title().orElse(""));
        result.add(title);
        // The empty entry makes the join leave a blank line between title and body.
        result.add("");
        Encoder.encodeContent(expand, encoder).forEach(result::add);
        return String.join("\n", result);
    };
}
