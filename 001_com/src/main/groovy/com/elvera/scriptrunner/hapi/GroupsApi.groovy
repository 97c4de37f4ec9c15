/*
 * Finds or creates groups by name, with the group type left generic.
 */
package com.elvera.scriptrunner.hapi

interface GroupsApi<GROUP> {
    GROUP getByName(String name)

    GROUP create(String name)
}
