/*
 * Read-only view of one group member: user id, email and the roles that user holds in that group.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.Collection;

public class UserGroupMemberV3 {

    private String userId;
    private String email;
    /**
     * Starts as an empty list, so the getter gives null only if deserialization writes null.
     */
    private Collection<String> rolesInGroup = new ArrayList<>();

    public UserGroupMemberV3() { /* for deserialization */ }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public Collection<String> getRolesInGroup() {
        return rolesInGroup;
    }
}
