/*
 * Models the inline "date" node, which holds a required timestamp string, an optional local id and
 * marks. The constructor and the timestamp setter both pass through requireNonNull, so timestamp
 * is never null. toMap always writes an "attrs" map with the timestamp, adding localId through
 * addIfPresent. parse requires the timestamp attr, then reads localId and marks, and copy chains
 * toMap and parse. Plain text renders the timestamp through DateUtil rather than as the stored
 * string.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.type.DateMark;
import com.atlassian.adf.model.node.type.CaptionContent;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.util.DateUtil;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A date, held as a timestamp string of milliseconds since the epoch, in UTC.
 */
public class Date extends AbstractMarkedNode<Date, DateMark>
        implements LocalIdOptional<Date>, CaptionContent, InlineContent {

    static final Factory<Date> FACTORY = new Factory<>("date", Date.class, Date::parse);

    /**
     * Not final so the setter can replace it, but every write checks for null.
     */
    private String timestamp;
    /**
     * Null means no local id.
     */
    @Nullable private String localId;

    private Date(final String timestamp) {
        this.timestamp = Objects.requireNonNull(timestamp, "timestamp");
    }

    public static Date date(final String timestamp) {
        return new Date(timestamp);
    }

    public String timestamp() {
        return timestamp;
    }

    public Date timestamp(final String timestamp) {
        this.timestamp = Objects.requireNonNull(timestamp, "timestamp");
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Date localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Date copy() {
        // Copies through the map form, so the copy is built by the same parse path as input from
        // outside.
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "date";
    }

    @Override
    public Class<DateMark> markClass() {
        return DateMark.class;
    }

    @Override
    protected boolean markedNodeEquals(final Date other) {
        // Timestamp is compared with equals directly because it is never null; localId may be
        // null, hence Objects.equals.
        return timestamp.equals(other.timestamp) && Objects.equals(localId, other.localId);
    }

    @Override
    protected int markedNodeHashCode() {
        return Objects.hash(timestamp, localId);
    }

    @Override
    protected void appendMarkedNodeFields(final AbstractNode.ToStringHelper buf) {
        buf.appendField("timestamp", timestamp);
        buf.appendField("localId", localId);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Plain text is the timestamp as DateUtil.timestampToIsoFormat renders it, not the raw
        // timestamp string.
        sb.append(DateUtil.timestampToIsoFormat(timestamp));
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType()
                .add("attrs", FieldMap.map("timestamp", timestamp).addIfPresent("localId", localId))
                .let(marks::addToMap);
    }

    private static Date parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "date");
        // getAttrOrThrow makes a map without a string timestamp fail here instead of building a
        // Date.
        final Date date = date(ParserSupport.getAttrOrThrow(map, "timestamp", String.class));
        LocalIdOptional.parseLocalId(date, map);
        // Marks are read last, and parseMarks returns the node, which becomes the result.
        return date.parseMarks(map);
    }
}
