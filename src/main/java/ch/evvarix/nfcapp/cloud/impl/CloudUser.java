/*
 * Holds one cloud user's identity, tokens, last login time and roles, filled either from a server
 * user record or by the database adapter. Roles are kept as one comma-joined string so they fit a
 * single text column, and setRolesFromList and getRoleList convert to and from a list. lastLogin
 * is copied on both get and set, so callers can never change the stored date through a shared Date
 * object.
 */
package ch.evvarix.nfcapp.cloud.impl;

import android.text.TextUtils;

import ch.evvarix.cloud.server.clientapi.v3.to.UserV3;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

/**
 * Persisted model of a cloud user and its tokens.
 */
public class CloudUser {

    private String accessToken;

    private String refreshToken;

    private Date lastLogin;

    private String email;

    private String lastName;

    private String firstName;

    private String id;

    private String roles;

    /**
     * DBFlow calls this constructor, and the adapter then fills the fields through the setters.
     */
    public CloudUser() {
        // needed for DBFlow
    }

    /**
     * Only id, email, names and roles are taken from the server record. Tokens and last login stay
     * null, and roles stay null if the server list is null.
     */
    public CloudUser(UserV3 user) {
        setId(user.getId());
        setEmail(user.getEmail());
        setFirstName(user.getFirstName());
        setLastName(user.getLastName());
        setRolesFromList(user.getRoles());
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public Date getLastLogin() {
        return lastLogin != null ? new Date(lastLogin.getTime()) : null;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getRoles() {
        return roles;
    }

    /**
     * Splits on commas, trims each part and keeps empty parts: "admin, user" gives [admin, user],
     * and "a,,b" gives [a, , b]. Null or empty roles give a new empty list.
     */
    public List<String> getRoleList() {
        if (Strings.isNullOrEmpty(this.roles)) {
            return Lists.newArrayList();
        }
        return Splitter.on(",").trimResults().splitToList(roles);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastLogin(Date date) {
        this.lastLogin = date != null ? new Date(date.getTime()) : null;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    /**
     * A null list leaves the current roles unchanged. An empty list stores "", which getRoleList
     * turns back into an empty list.
     */
    public void setRolesFromList(List<String> list) {
        if (list != null) {
            this.roles = TextUtils.join(",", list);
        }
    }

    /**
     * Prints only id, names and email; tokens, roles and last login are left out.
     */
    @Override
    public String toString() {
        return "{" +
                "id='" + id + '\'' +
                ", lastName='" + lastName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
