package com.atlassian.adf.model.mark.unsupported;

import com.atlassian.adf.model.UnsupportedElement;
import com.atlassian.adf.model.mark.MarkKey;
import com.atlassian.adf.model.mark.type.TextMark;
import com.atlassian.adf.util.Factory;

import java.util.Map;

/**
 * A text mark whose type this model does not know; its map form is kept as it was read.
 */
public class UnsupportedTextMark extends UnsupportedElement implements TextMark {
    public static final Factory<TextMark> FACTORY = Factory.unsupported(TextMark.class, UnsupportedTextMark::new);

    UnsupportedTextMark(Map<String, ?> map) {
        super(map);
    }

    /** Unknown marks of one type count as duplicates of each other. */
    @Override
    public MarkKey markKey() {
        return new Key(elementType());
    }

    @Override
    public UnsupportedTextMark copy() {
        return this;
    }

    private record Key(String type) implements MarkKey {
    }
}
