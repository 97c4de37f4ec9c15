/*
 * Models the code mark for text as one shared, stateless instance whose map form is the fixed
 * {type: "code"}. The code(...) overloads that take text return a Text node with the mark applied,
 * not the mark itself. parse accepts any map that passes the type check and returns the same
 * singleton.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.mark.type.CodeTextMark;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
@Documentation(state = Documentation.State.INCOMPLETE, date = "2023-07-26", comment = "should mention 'annotation' marks")
public class Code extends AbstractMark implements CodeTextMark {

    static final MarkKey MARK_KEY = MarkKeys.byClass(Code.class);
    static Factory<Code> FACTORY = new Factory<>("code", Code.class, Code::parse);

    private static final Code CODE = new Code();
    private static final Map<String, ?> MAP = Map.of("type", "code");


    private Code() {
    }

    @Override
    public Map<String, ?> toMap() {
        // Returns the same fixed map every time; because it was built with Map.of, it cannot be
        // modified.
        return MAP;
    }

    public static Code code() {
        return CODE;
    }

    public static Text code(String text) {
        // Returns the Text node produced by Text.code(), not this mark.
        return Text.text(text).code();
    }

    public static Text code(Text text) {
        return text.code();
    }

    @Override
    public Code copy() {
        return this;
    }

    @Override
    public String elementType() {
        return "code";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    private static Code parse(Map<String, ?> map) {
        ParserSupport.checkType(map, "code");
        // Everything in the map other than its type is ignored.
        return code();
    }

}
