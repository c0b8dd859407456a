/*
 * Pairs an operation name, usually one of the three constants, with an optional payload of any
 * type.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class ResourceOpV3<T> {

    public static final String OP_ADD = "ADD";
    public static final String OP_CREATE = "CREATE";
    public static final String OP_SW_UPDATE = "SWUPDATE";

    private String op;
    private T data;

    ResourceOpV3() { /* for deserialization */ }

    public ResourceOpV3(final String op) {
        // Leaves the data null, for operations that need no payload.
        this(op, null);
    }

    public ResourceOpV3(final String op, final T data) {
        this.op = op;
        this.data = data;
    }

    // <editor-fold desc="getters">

    public T getData() { // NOSONAR
        return data;
    }

    public String getOp() {
        return op;
    }

    // </editor-fold>

}
