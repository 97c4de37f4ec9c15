/**
 * Marks the whole encoder package as internal API.
 */
@Internal
package com.atlassian.adf.markdown.encoder;

import com.atlassian.annotations.Internal;
