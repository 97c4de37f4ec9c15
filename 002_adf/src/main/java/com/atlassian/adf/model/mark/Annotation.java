/*
 * Models an annotation mark that applies to code text, dates, emoji, formatted text, inline and
 * block media, mentions and status nodes. Each instance is immutable and built from a non-null id
 * and annotation type. It converts to and from a map with the attrs annotationType and id. Unlike
 * the class-keyed marks, markKey is derived from the instance itself, so equals and hashCode, both
 * computed over id and annotationType, decide when two annotations count as the same mark.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.mark.type.CodeTextMark;
import com.atlassian.adf.model.mark.type.DateMark;
import com.atlassian.adf.model.mark.type.EmojiMark;
import com.atlassian.adf.model.mark.type.FormattedTextMark;
import com.atlassian.adf.model.mark.type.MediaInlineMark;
import com.atlassian.adf.model.mark.type.MediaMark;
import com.atlassian.adf.model.mark.type.MentionMark;
import com.atlassian.adf.model.mark.type.StatusMark;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class Annotation extends AbstractMark implements CodeTextMark, DateMark, EmojiMark, FormattedTextMark,
        MediaInlineMark, MediaMark, MentionMark, StatusMark {

    static final Factory<Annotation> FACTORY = new Factory<>("annotation", Annotation.class, Annotation::parse);

    private final String id;
    private final AnnotationType annotationType;

    public Annotation(String id, AnnotationType annotationType) {
        this.id = Objects.requireNonNull(id, "id");
        this.annotationType = Objects.requireNonNull(annotationType, "annotationType");
    }

    public static Annotation annotation(String id, AnnotationType annotationType) {
        return new Annotation(id, annotationType);
    }

    /**
     * Shortcut for the only AnnotationType constant: inlineComment("c1") equals annotation("c1",
     * INLINE_COMMENT).
     */
    public static Annotation inlineComment(String id) {
        return annotation(id, AnnotationType.INLINE_COMMENT);
    }

    public String id() {
        return id;
    }

    public AnnotationType annotationType() {
        return annotationType;
    }

    @Override
    public Annotation copy() {
        return this;
    }

    @Override
    public String elementType() {
        return "annotation";
    }

    @Override
    public MarkKey markKey() {
        // Two annotations with different ids therefore give different keys, whereas Alignment,
        // Border and the other marks here key on their class alone.
        return MarkKeys.byValue(this);
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType().add("attrs", FieldMap.map("annotationType", annotationType.annotationType(), "id", id));
    }

    @Override
    public String toString() {
        // Prints the attribute text rather than the enum name, e.g. annotation[id=c1,
        // annotationType=inlineComment].
        return elementType() + "[id=" + id + ", annotationType=" + annotationType.annotationType() + "]";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return this == o || o instanceof Annotation && equalTo((Annotation) o);
    }

    private boolean equalTo(Annotation that) {
        // Comparing the enum by reference is enough, because each AnnotationType value is a single
        // constant.
        return id.equals(that.id) && annotationType == that.annotationType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, annotationType);
    }

    private static Annotation parse(Map<String, ?> map) {
        ParserSupport.checkType(map, "annotation");
        // A missing id attribute does not fail; it falls back to an empty id. The annotationType
        // attribute, by contrast, is required.
        String id = ParserSupport.getAttr(map, "id", String.class).orElse("");
        // PARSER matches the raw attribute against each constant's annotationType text, so
        // "inlineComment" maps to INLINE_COMMENT.
        AnnotationType annotationType = AnnotationType.PARSER.parse(ParserSupport.getAttrOrThrow(map,
                "annotationType"));
        return annotation(id, annotationType);
    }

    /**
     * Represents the possible values for the <code>annotationType</code> attribute of an <code>annotation</code> mark.
     */
    public static enum AnnotationType {

        INLINE_COMMENT("inlineComment");

        final static EnumParser<AnnotationType> PARSER = new EnumParser<>(AnnotationType.class, AnnotationType::annotationType);

        private final String annotationType;

        private AnnotationType(String annotationType) {
            this.annotationType = annotationType;
        }

        public String annotationType() {
            return annotationType;
        }

    }

}
