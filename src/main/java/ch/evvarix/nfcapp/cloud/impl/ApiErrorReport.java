/*
 * Groups API error descriptions with the HTTP method and URL of the request that produced them.
 * The errors list is created empty, and getErrors returns that same list, so entries are added to
 * it in place. toString renders the request as method followed by URL.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.cloud.server.clientapi.v3.to.ErrorDescriptionV3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ApiErrorReport {

    @Nullable
    private String url;
    @Nullable
    private String method;
    @NotNull
    private final List<ErrorDescriptionV3> errors = (List<ErrorDescriptionV3>) new ArrayList();

    private ApiErrorReport() {
    }

    @NotNull
    public List<ErrorDescriptionV3> getErrors() {
        return errors;
    }

    /**
     * Missing parts are replaced by placeholders. For example, method "GET" with a null url gives
     * "GET <url>", and both null give "<method> <url>".
     */
    @Override
    @NotNull
    public String toString() {
        Object[] formatArgs = new Object[2];
        String s = method;
        if (s == null) {
            s = "<method>";
        }
        formatArgs[0] = s;
        String s2 = url;
        if (s2 == null) {
            s2 = "<url>";
        }
        formatArgs[1] = s2;
        return String.format("%s %s", formatArgs);
    }
}
