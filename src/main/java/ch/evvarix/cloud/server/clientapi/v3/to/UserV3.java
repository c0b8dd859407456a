/*
 * Mutable user record with id, email, first and last name and a role list, each with a getter and
 * a setter.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.List;

public class UserV3 {

    private String id;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * Starts empty, so a fresh UserV3 has a non-null role list. setRoles replaces the list object
     * itself and also accepts null.
     */
    private List<String> roles = new ArrayList<>();

    public UserV3() { /* for deserialization */ }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
