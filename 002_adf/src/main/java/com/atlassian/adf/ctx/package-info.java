/**
 * Declares the package public API and treats its fields, parameters and return values as non-null
 * unless annotated otherwise.
 */
@FieldsAreNonnullByDefault
@ParametersAreNonnullByDefault
@ReturnValuesAreNonnullByDefault
@PublicApi
package com.atlassian.adf.ctx;

import com.atlassian.annotations.PublicApi;
import com.atlassian.annotations.nullability.FieldsAreNonnullByDefault;
import com.atlassian.annotations.nullability.ReturnValuesAreNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
