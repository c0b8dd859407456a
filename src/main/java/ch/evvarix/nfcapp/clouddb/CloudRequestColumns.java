package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestTable;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import d.e.a.a.f.e.o;

/**
 * Groups the column definition classes and the two DEVICE_DATA rules; the private constructor
 * keeps it from being instantiated.
 */
public final class CloudRequestColumns {

    private CloudRequestColumns() {
        // no instance
    }


    /**
     * Each class here pairs one column name with its SQL type; the name strings must stay spelled
     * exactly as the columns they refer to.
     */
    public static class TypeColumn extends d.e.a.a.f.f.a<CloudRequest> {

        public TypeColumn(Class<CloudRequest> clazz) {
            super(clazz);
        }

        @Override
        public void b() {
            d(d.e.a.a.f.c_2.TEXT, "type");
        }
    }

    public static class ErrorMessageColumn extends d.e.a.a.f.f.a<CloudRequest> {

        public ErrorMessageColumn(Class<CloudRequest> clazz) {
            super(clazz);
        }

        @Override
        public void b() {
            d(d.e.a.a.f.c_2.TEXT, "errorMessage");
        }
    }

    public static class CorrelationIdColumn extends d.e.a.a.f.f.a<CloudRequest> {

        public CorrelationIdColumn(Class<CloudRequest> clazz) {
            super(clazz);
        }

        @Override
        public void b() {
            d(d.e.a.a.f.c_2.TEXT, "correlationId");
        }
    }

    /**
     * This one is typed on CloudUser, not CloudRequest, although it sits with the request columns.
     */
    public static class RolesColumn extends d.e.a.a.f.f.a<CloudUser> {

        public RolesColumn(Class<CloudUser> clazz) {
            super(clazz);
        }

        @Override
        public void b() {
            d(d.e.a.a.f.c_2.TEXT, "roles");
        }
    }

    public static class NumericColumns extends d.e.a.a.f.f.a<CloudRequest> {

        public NumericColumns(Class<CloudRequest> clazz) {
            super(clazz);
        }

        @Override
        public void b() {
            // All three are INTEGER, so sendTimestamp is stored as a whole number rather than
            // text.
            d(d.e.a.a.f.c_2.INTEGER, "httpErrorCode");
            d(d.e.a.a.f.c_2.INTEGER, "retryCount");
            d(d.e.a.a.f.c_2.INTEGER, "sendTimestamp");
        }
    }


    /**
     * Limited to rows whose type is DEVICE_DATA; other request types are left as they are.
     */
    public static class DeviceDataDeleteRule extends d.e.a.a.f.f.b_2 {

        @Override
        public void c(d.e.a.a.h.j.i wrapper) {
            o.b(CloudRequest.class)
                    .v(CloudRequestTable.typeProperty.b(CloudRequest.RequestType.DEVICE_DATA))
                    .h(wrapper);
        }
    }

    /**
     * Also restricted to DEVICE_DATA rows; like the delete rule it works through the wrapper it is
     * handed.
     */
    public static class DeviceDataSelect extends d.e.a.a.f.f.b_2 {

        @Override
        public void c(d.e.a.a.h.j.i wrapper) {
            o.e(CloudRequest.class)
                    .b(CloudRequestTable.typeProperty.b(CloudRequest.RequestType.DEVICE_DATA))
                    .v(CloudRequestTable.typeProperty.f())
                    .h(wrapper);
        }
    }
}
