/**
 * Marks the package as internal and makes its fields, parameters and return values non-null unless
 * annotated otherwise, for example with Nullable.
 */
@FieldsAreNonnullByDefault
@ParametersAreNonnullByDefault
@ReturnValuesAreNonnullByDefault
@Internal
package com.atlassian.adf.html.parser.v2;

import com.atlassian.annotations.Internal;
import com.atlassian.annotations.nullability.FieldsAreNonnullByDefault;
import com.atlassian.annotations.nullability.ReturnValuesAreNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
