package ch.evvarix.nfcapp.cloud;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;

import d.e.a.a.f.e.u.a;

import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;
import ch.evvarix.nfcapp.clouddb.CloudDeviceJsonMapper;
import ch.evvarix.nfcapp.clouddb.ConfigJsonMapper;

/**
 * Maps CloudRequest rows to the `ScanEvent` table. The column order in the SQL strings,
 * allProperties and the binding methods must match.
 */
public final class CloudRequestTable extends d.e.a.a.h.f_2<CloudRequest> {
    public static final d.e.a.a.f.e.u.b_2<Integer> idProperty;
    public static final d.e.a.a.f.e.u.c_2<String, CloudDevice> cloudDeviceProperty;
    public static final d.e.a.a.f.e.u.c_2<String, CloudPayload> sampleValuesProperty;
    public static final d.e.a.a.f.e.u.b_2<String> userIdProperty;
    public static final d.e.a.a.f.e.u.b_2<Long> timestampProperty;
    public static final d.e.a.a.f.e.u.d_2<String, CloudRequest.RequestState> eventStateProperty;
    public static final d.e.a.a.f.e.u.b_2<String> errorMessageProperty;
    public static final d.e.a.a.f.e.u.d_2<String, CloudRequest.RequestType> typeProperty;
    public static final d.e.a.a.f.e.u.b_2<Integer> httpErrorCodeProperty;
    public static final d.e.a.a.f.e.u.b_2<Integer> retryCountProperty;
    public static final d.e.a.a.f.e.u.b_2<Long> sendTimestampProperty;
    public static final d.e.a.a.f.e.u.b_2<String> correlationIdProperty;
    public static final a[] allProperties;
    private final CloudDeviceJsonMapper cloudDeviceConverter;
    private final ConfigJsonMapper payloadConverter;

    static {
        idProperty = new d.e.a.a.f.e.u.b_2<>(CloudRequest.class, "id");
        // The static property exists before any table instance, so the converter is taken from the
        // registered table instance when it is needed.
        cloudDeviceProperty = new d.e.a.a.f.e.u.c_2<>(CloudRequest.class, "cloudDevice", true, new d.e.a.a.f.e.u.c_2.a() {
            @Override
            public d.e.a.a.c.h_2 a(Class<?> table) {
                return ((CloudRequestTable) FlowManager.f(table)).cloudDeviceConverter;
            }
        });
        sampleValuesProperty = new d.e.a.a.f.e.u.c_2<>(CloudRequest.class, "sampleValues", true, new d.e.a.a.f.e.u.c_2.a() {
            @Override
            public d.e.a.a.c.h_2 a(Class<?> table) {
                return ((CloudRequestTable) FlowManager.f(table)).payloadConverter;
            }
        });
        userIdProperty = new d.e.a.a.f.e.u.b_2<>(CloudRequest.class, "user_id");
        timestampProperty = new d.e.a.a.f.e.u.b_2<>(CloudRequest.class, "timestamp");
        eventStateProperty = new d.e.a.a.f.e.u.d_2<>(CloudRequest.class, "eventState");
        errorMessageProperty = new d.e.a.a.f.e.u.b_2<>(CloudRequest.class, "errorMessage");
        typeProperty = new d.e.a.a.f.e.u.d_2<>(CloudRequest.class, "type");
        httpErrorCodeProperty = new d.e.a.a.f.e.u.b_2<>(CloudRequest.class, "httpErrorCode");
        retryCountProperty = new d.e.a.a.f.e.u.b_2<>(CloudRequest.class, "retryCount");
        sendTimestampProperty = new d.e.a.a.f.e.u.b_2<>(CloudRequest.class, "sendTimestamp");
        correlationIdProperty = new d.e.a.a.f.e.u.b_2<>(CloudRequest.class, "correlationId");
        // Same order as the columns in B() and A().
        allProperties = new a[]{CloudRequestTable.idProperty, CloudRequestTable.cloudDeviceProperty, CloudRequestTable.sampleValuesProperty, CloudRequestTable.userIdProperty, CloudRequestTable.timestampProperty, CloudRequestTable.eventStateProperty, CloudRequestTable.errorMessageProperty, CloudRequestTable.typeProperty, CloudRequestTable.httpErrorCodeProperty, CloudRequestTable.retryCountProperty, CloudRequestTable.sendTimestampProperty, CloudRequestTable.correlationIdProperty};
    }

    /**
     * The casts throw ClassCastException if the holder registers a different converter type for
     * CloudDevice or CloudPayload.
     */
    public CloudRequestTable(DatabaseHolder databaseHolder, com.raizlabs.android.dbflow.config.c_2 databaseDefinition) {
        super(databaseDefinition);
        cloudDeviceConverter = (CloudDeviceJsonMapper) databaseHolder.getTypeConverterForClass(CloudDevice.class);
        payloadConverter = (ConfigJsonMapper) databaseHolder.getTypeConverterForClass(CloudPayload.class);
    }

    @Override
    public final String A() {
        // Twelve placeholders including id, filled by t(): id at position 1, then d() with start 1
        // for positions 2 to 12.
        return "INSERT INTO `ScanEvent`(`id`,`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String B() {
        // Changing the column list here also requires changing A(), H(), L(), the binders, o() and
        // allProperties.
        return "CREATE TABLE IF NOT EXISTS `ScanEvent`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `cloudDevice` TEXT, `sampleValues` TEXT, `user_id` TEXT, `timestamp` INTEGER, `eventState` TEXT, `errorMessage` TEXT, `type` TEXT, `httpErrorCode` INTEGER, `retryCount` INTEGER, `sendTimestamp` INTEGER, `correlationId` TEXT, FOREIGN KEY(`user_id`) REFERENCES " + FlowManager.l(CloudUser.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    @Override
    public final String E() {
        return "DELETE FROM `ScanEvent` WHERE `id`=?";
    }

    @Override
    public final String H() {
        // Eleven placeholders without id. d() with start 0 fills exactly positions 1 to 11.
        return "INSERT INTO `ScanEvent`(`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String L() {
        // Thirteen placeholders: the twelve columns, then the id again for the WHERE clause, as
        // c() binds them.
        return "UPDATE `ScanEvent` SET `id`=?,`cloudDevice`=?,`sampleValues`=?,`user_id`=?,`timestamp`=?,`eventState`=?,`errorMessage`=?,`type`=?,`httpErrorCode`=?,`retryCount`=?,`sendTimestamp`=?,`correlationId`=? WHERE `id`=?";
    }

    @Override
    public final void a(d.e.a.a.h.j.g_2 statement, CloudRequest model) {
        statement.k(1, model.getId());
    }

    @Override
    public final void d(d.e.a.a.h.j.g_2 statement, CloudRequest model, int start) {
        statement.c(start + 1, (model.getCloudDevice() != null) ? this.cloudDeviceConverter.a(model.getCloudDevice()) : null);
        statement.c(start + 2, (model.getCloudRequestPayload() != null) ? this.payloadConverter.a(model.getCloudRequestPayload()) : null);
        if (model.getUser() != null) {
            statement.c(start + 3, model.getUser().getId());
        } else {
            statement.q(start + 3);
        }
        statement.k(start + 4, model.getTimestamp());
        statement.c(start + 5, (model.getEventState() != null) ? model.getEventState().name() : null);
        statement.c(start + 6, model.getErrorMessage());
        statement.c(start + 7, (model.getType() != null) ? model.getType().name() : null);
        statement.k(start + 8, model.getHttpErrorCode());
        statement.k(start + 9, model.getRetryCount());
        statement.k(start + 10, model.getSendTimestamp());
        statement.c(start + 11, model.getCorrelationIdValue());
    }

    @Override
    public final void t(d.e.a.a.h.j.g_2 statement, CloudRequest model) {
        statement.k(1, model.getId());
        d(statement, model, 1);
    }

    /**
     * Must stay in step with d(): the same column order shifted by one, with the id bound at both
     * 1 and 13.
     */
    @Override
    public final void c(d.e.a.a.h.j.g_2 statement, CloudRequest model) {
        statement.k(1, model.getId());
        statement.c(2, (model.getCloudDevice() != null) ? this.cloudDeviceConverter.a(model.getCloudDevice()) : null);
        statement.c(3, (model.getCloudRequestPayload() != null) ? this.payloadConverter.a(model.getCloudRequestPayload()) : null);
        if (model.getUser() != null) {
            statement.c(4, model.getUser().getId());
        } else {
            statement.q(4);
        }
        statement.k(5, model.getTimestamp());
        statement.c(6, (model.getEventState() != null) ? model.getEventState().name() : null);
        statement.c(7, model.getErrorMessage());
        statement.c(8, (model.getType() != null) ? model.getType().name() : null);
        statement.k(9, model.getHttpErrorCode());
        statement.k(10, model.getRetryCount());
        statement.k(11, model.getSendTimestamp());
        statement.c(12, model.getCorrelationIdValue());
        statement.k(13, model.getId());
    }

    @Override
    public final boolean g(CloudRequest model, d.e.a.a.h.j.i wrapper) {
        // Ids of zero or below give false without running the query.
        return (model.getId() > 0 && d.e.a.a.f.e.o.d().b(CloudRequest.class).v(l(model)).j(wrapper));
    }

    @Override
    public final Number y(CloudRequest model) {
        return model.getId();
    }

    @Override
    public final d.e.a.a.f.e.l l(CloudRequest model) {
        d.e.a.a.f.e.l clause = d.e.a.a.f.e.l.s();
        clause.q(CloudRequestTable.idProperty.b(model.getId()));
        return clause;
    }

    /**
     * A missing column (index -1) and an SQL null are treated alike: the converters get null and
     * the other fields become null.
     */
    @Override
    public final void o(d.e.a.a.h.j.j cursor, CloudRequest model) {
        model.setId(cursor.n("id"));
        int columnIndex = cursor.getColumnIndex("cloudDevice");
        model.setCloudDevice((columnIndex != -1 && !cursor.isNull(columnIndex)) ? this.cloudDeviceConverter.d(cursor.getString(columnIndex)) : this.cloudDeviceConverter.d(null));
        int cIndex = cursor.getColumnIndex("sampleValues");
        model.setCloudRequestPayload((cIndex != -1 && !cursor.isNull(cIndex)) ? this.payloadConverter.d(cursor.getString(cIndex)) : this.payloadConverter.d(null));
        int uIndex = cursor.getColumnIndex("user_id");
        if (uIndex != -1 && !cursor.isNull(uIndex)) {
            // The user is looked up by the stored id through CloudUserAdapter.idProperty, one
            // query per row.
            model.setUser((CloudUser) d.e.a.a.f.e.o.c().b(CloudUser.class).v().s(CloudUserAdapter.idProperty.b(cursor.getString(uIndex))).r());
        } else {
            model.setUser(null);
        }
        model.setTimestamp(cursor.t("timestamp"));
        int sIndex = cursor.getColumnIndex("eventState");
        if (sIndex != -1 && !cursor.isNull(sIndex)) {
            // Enums are read back by name. A stored name that no longer matches a constant becomes
            // null instead of failing the whole row, so renaming a constant turns old rows null.
            try {
                model.setEventState(CloudRequest.RequestState.valueOf(cursor.getString(sIndex)));
            } catch (IllegalArgumentException ignore) {
                model.setEventState(null);
            }
        } else {
            model.setEventState(null);
        }
        model.setErrorMessage(cursor.y("errorMessage"));
        int tIndex = cursor.getColumnIndex("type");
        if (tIndex != -1 && !cursor.isNull(tIndex)) {
            try {
                model.setType(CloudRequest.RequestType.valueOf(cursor.getString(tIndex)));
            } catch (IllegalArgumentException ignore) {
                model.setType(null);
            }
        } else {
            model.setType(null);
        }
        model.setHttpErrorCode(cursor.n("httpErrorCode"));
        model.setRetryCount(cursor.n("retryCount"));
        model.setSendTimestamp(cursor.t("sendTimestamp"));
        model.setCorrelationIdValue(cursor.y("correlationId"));
    }

    @Override
    public final String b() {
        return "`ScanEvent`";
    }

    @Override
    public final CloudRequest r() {
        return new CloudRequest();
    }

    @Override
    public final void Q(CloudRequest model, Number id) {
        // The generated id is narrowed with intValue(), so values beyond the int range wrap.
        model.setId(id.intValue());
    }

    @Override
    public final Class<CloudRequest> i() {
        return CloudRequest.class;
    }

    @Override
    public final d.e.a.a.f.h.b_2<CloudRequest> u() {
        return new d.e.a.a.f.h.a<>();
    }
}
