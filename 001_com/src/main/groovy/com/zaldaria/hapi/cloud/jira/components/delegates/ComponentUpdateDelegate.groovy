/*
 * Carries a component update's settings, forwarding all accessors to an operation delegate whose
 * field is kept out of JSON.
 */
package com.zaldaria.hapi.cloud.jira.components.delegates

import com.fasterxml.jackson.annotation.JsonIgnore
import com.elvera.scriptrunner.hapi.ComponentUpdateApi

class ComponentUpdateDelegate implements ComponentUpdateApi {

    @JsonIgnore
    @Delegate
    ComponentOperationDelegate delegate = new ComponentOperationDelegate()
}
