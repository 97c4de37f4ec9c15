package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Element;

/**
 * A Mark is an annotation applied to a node.
 * <p>
 * Within ADF, a Mark in some cases affects the visual representation of the content it is
 * applied to; for example a {@linkplain Strong Strong} or {@linkplain TextColor TextColor} mark
 * would affect how text appears visually. In other cases, the Mark does not affect the
 * appearance directly but informs behaviour; for example a {@linkplain Link Link} mark associates
 * hyperlink behaviour with the text, or a {@linkplain Fragment Fragment} mark can identify the
 * data belonging to a particular logical component.
 */
public interface Mark extends Element {

    /**
     * These strings match the "type" field that each mark's parse method checks.
     */
    interface Type {
        String ALIGNMENT = "alignment";
        String ANNOTATION = "annotation";
        String BACKGROUND_COLOR = "backgroundColor";
        String BORDER = "border";
        String BREAKOUT = "breakout";
        String CODE = "code";
        String DATA_CONSUMER = "dataConsumer";
        String EM = "em";
        String FRAGMENT = "fragment";
        String INDENTATION = "indentation";
        String LINK = "link";
        String STRIKE = "strike";
        String STRONG = "strong";
        String SUBSUP = "subsup";
        String TEXT_COLOR = "textColor";
        String UNDERLINE = "underline";
    }

    /**
     * These are key names inside a mark's "attrs" map. Extending Element.Attr makes the shared
     * attribute names available here as well.
     */
    interface Attr extends Element.Attr {
        String ALIGN = "align";
        String ANNOTATION_TYPE = "annotationType";
        String HREF = "href";
        String MODE = "mode";
        String NAME = "name";
        String SOURCES = "sources";
        String TYPE = "type";
        String WIDTH = "width";
    }

    /**
     * A unique identifier for the Mark type and any other distinguishing mark data. For most mark
     * types, the MarkKey uses only the type to determine whether two marks are the same. For
     * example all {@linkplain Strong Strong} marks are the same as there are no distinguishing
     * attributes. For some other mark types, there is a distinguishing attribute; for example a
     * {@linkplain Fragment Fragment} mark is distinguished by its local id.
     *
     * @return the MarkKey supplying the unique identity for this mark
     */
    MarkKey markKey();

    /**
     * Narrows the return type so that copying a Mark needs no cast.
     */
    @Override
    Mark copy();
}
