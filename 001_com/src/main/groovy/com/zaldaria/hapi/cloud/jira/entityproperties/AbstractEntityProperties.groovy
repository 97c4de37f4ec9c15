/*
 * Gives typed access to entity properties by storing every value as JSON text. Each typed setter
 * serializes its argument with the shared Jackson mapper in setAsActualType and passes the text to
 * setJson; typed getters read the text back through getJson and deserialize it to the requested
 * class. Storage and lookup go through setJson and getEntityProperty, which this class calls but
 * does not define.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.zaldaria.hapi.jira.exceptions.entityproperties.EntityPropertyDeserializationException
import com.zaldaria.hapi.utils.MappingUtils
import com.fasterxml.jackson.core.JsonProcessingException

import java.time.LocalDate
import java.time.LocalDateTime

abstract class AbstractEntityProperties implements EntityProperties {

    @Override
    void setString(String key, String value) {
        setAsActualType(key, value)
    }

    @Override
    String getString(String key) {
        // Decodes the stored JSON text, so a value saved by setString("k", "abc") comes back as abc.
        return getAsActualType(key, String)
    }

    @Override
    void setLong(String key, Long along) {
        setAsActualType(key, along)
    }

    @Override
    Long getLong(String key) {
        return getAsActualType(key, Long)
    }

    @Override
    void setInteger(String key, Integer integer) {
        setAsActualType(key, integer)
    }

    @Override
    Integer getInteger(String key) {
        return getAsActualType(key, Integer)
    }

    @Override
    void setBoolean(String key, Boolean bool) {
        setAsActualType(key, bool)
    }

    @Override
    Boolean getBoolean(String key) {
        return getAsActualType(key, Boolean)
    }

    @Override
    void setLocalDate(String key, LocalDate localDate) {
        setAsActualType(key, localDate)
    }

    @Override
    LocalDate getLocalDate(String key) {
        return getAsActualType(key, LocalDate)
    }

    @Override
    void setLocalDateTime(String key, LocalDateTime localDateTime) {
        setAsActualType(key, localDateTime)
    }

    @Override
    LocalDateTime getLocalDateTime(String key) {
        return getAsActualType(key, LocalDateTime)
    }

    @Override
    // uses type information of the passed in value to correctly map to json
    void setAsActualType(String key, Object value) {
        def json = MappingUtils.objectMapper.writeValueAsString(value)
        setJson(key, json)
    }

    @Override
    <T> T getAsActualType(String key, Class<T> valueType) {
        def value = getJson(key)
        // A missing property or empty text yields null rather than a parse error.
        if ( !value ) {
            return null
        }
        try {
            MappingUtils.objectMapper.readValue(value, valueType)
        } catch (JsonProcessingException e) {
            // Wraps Jackson failures, such as text "abc" read as Long, so callers see one
            // exception type carrying the key, the raw value and the target class.
            throw new EntityPropertyDeserializationException("Failed to convert value of entity property " + "with key: ${key}, and value ${value.toString()} to class ${valueType}. Error: ${e.message}")
        }
    }

    @Override
    boolean propertyExists(String key) {
        // Groovy truth turns a null lookup into false.
        return getEntityProperty(key) ? true : false
    }

    @Override
    String getJson(String key) {
        return getEntityProperty(key)?.value
    }
}
