package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.mark.type.FormattedTextMark;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * Provides methods for creating an <code>em</code> mark (<i>emphasis</i>).
 * <p>
 *     The singleton <code>em</code> mark can be obtained via {@link #em()}.
 *     To directly create a <code>text</code> node which already has the <code>em</code> mark applied to it,
 *     see the {@link #em(String)} and {@link #em(Text)} methods of this class.
 * </p>
 * @see #em()
 * @see #em(String)
 */
@Documentation(state = Documentation.State.REVIEWED, date = "2023-07-26")
@Immutable
public class Em extends AbstractMark implements FormattedTextMark {

    /**
     * The key is per class, so every em mark shares one key.
     */
    static final MarkKey MARK_KEY = MarkKeys.byClass(Em.class);
    static final Factory<Em> FACTORY = new Factory<>("em", Em.class, Em::parse);

    private static final Em EM = new Em();
    /**
     * The em mark has no attributes, so one unmodifiable map serves every toMap call.
     */
    private static final Map<String, ?> MAP = Map.of("type", "em");


    /**
     * With the constructor private, EM is the only instance, so the inherited identity equals is
     * enough.
     */
    private Em() {

    }

    @Override
    public Map<String, ?> toMap() {
        return MAP;
    }

    /**
     * Returns the singleton <code>em</code> mark.
     */
    public static Em em() {
        return EM;
    }

    /**
     * Creates a <code>Text</code> node with the given <code>text</code> value and the <code>em</code> mark applied to it.
     * @param text the value which the <code>text</code> node should have
     * @return the created <code>text</code> node with the <code>em</code> mark applied to it
     */
    public static Text em(String text) {
        return Text.text(text).em();
    }

    /**
     * Applies the <code>em</code> mark to the given <code>text</code> node via {@link Text#em()}.
     * @param text the <code>text</code> node to apply the <code>em</code> mark to
     * @return the result of {@link Text#em()}
     */
    public static Text em(Text text) {
        return text.em();
    }

    @Override
    public Em copy() {
        // The single instance is immutable, so it serves as its own copy.
        return this;
    }

    @Override
    public String elementType() {
        return "em";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    private static Em parse(Map<String, ?> map) {
        // Only the type is checked. Any other entries in the map are not read.
        ParserSupport.checkType(map, "em");
        return em();
    }

}
