/*
 * Defines a contract for storing values on an entity under string keys. Typed setter and getter
 * pairs cover strings, numbers, booleans and dates, with raw JSON, existence checks, deletion and
 * key listing as the underlying operations.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.atlassian.jira.rest.clientv3.model.EntityProperty

import java.time.LocalDate
import java.time.LocalDateTime

interface EntityProperties {

    void setString(String key, String val)

    String getString(String key)

    void setLong(String key, Long number)

    Long getLong(String key)

    void setInteger(String key, Integer number)

    Integer getInteger(String key)

    void setBoolean(String key, Boolean bool)

    Boolean getBoolean(String key)

    void setLocalDate(String key, LocalDate localDate)

    LocalDate getLocalDate(String key)

    void setLocalDateTime(String key, LocalDateTime localDateTime)

    LocalDateTime getLocalDateTime(String key)

    void setAsActualType(String key, def value)

    void setJson(String key, String body)

    boolean propertyExists(String key)

    EntityProperty getEntityProperty(String key)

    String getJson(String key)

    void delete(String key)

    List<String> getKeys()

    /**
     * Reads the stored value back as the class the caller passes in.
     */
    def <T> T getAsActualType(String key, Class<T> type)

}
