/*
 * Wraps the UUID of a contact group, built from a group listing line and read back through its
 * getter.
 */
package com.alsara.msn;

import java.util.UUID;

public final class ContactGroup {
    private UUID groupUuid;

    public ContactGroup(String name, UUID groupUuid) {
        this.groupUuid = groupUuid;
    }

    public final UUID getGroupUuid() {
        return this.groupUuid;
    }
}
