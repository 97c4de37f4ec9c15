/*
 * Turns an HTML time element into an ADF date node when its datetime attribute parses, storing the
 * instant as epoch milliseconds in a string. A date-time value is read as UTC; failing that, a
 * plain date becomes midnight UTC of that day. When the attribute is empty or parses neither way,
 * the element's children are parsed with the current styles instead.
 */
package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.node.Date;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.util.DateUtil;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.List;

import javax.annotation.Nullable;

public class TimeParser implements ElementParser {

  private static final String ATTR_DATETIME = "datetime";

  static final TimeParser TIME = new TimeParser();

  private TimeParser() {
  }

  @Override
  public List<? extends Node> parse(HtmlParser htmlParser, org.jsoup.nodes.Element html) {
    final String datetime = html.attr(ATTR_DATETIME);
    if (!datetime.isEmpty()) {
      final Instant instant = parse(html.attr(ATTR_DATETIME));
      if (instant != null) {
        return List.of(Date.date(String.valueOf(instant.toEpochMilli())));
      }
    }

    return ChildrenParser.USE_STYLE.parse(htmlParser, html);
  }

  /**
   * Returns null instead of throwing when both DateUtil parses fail.
   */
  @Nullable
  private static Instant parse(final String datetime) {
    try {
      final LocalDateTime parsedDateTime = DateUtil.parseDateTime(datetime);
      return parsedDateTime.toInstant(ZoneOffset.UTC);
    } catch (final DateTimeParseException e) {
      try {
        final LocalDate parsedDate = DateUtil.parseDate(datetime);
        return parsedDate.atStartOfDay(ZoneOffset.UTC).toInstant();
      } catch (final DateTimeParseException e2) {
        return null;
      }
    }
  }
}
