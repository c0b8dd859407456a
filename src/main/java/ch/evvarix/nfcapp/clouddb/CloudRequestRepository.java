/*
 * Queries and deletes stored cloud requests, scoping them to the current user unless their type is
 * not loggable. findByUserAndType splits the requested types with isLoggable. Loggable types go
 * through queryByUser, which matches requests by the ids of stored users sharing the current
 * user's email or id, while non-loggable types come from queryByTypes for any user. The two
 * results are then merged by timestamp.
 */
package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequest.RequestType;
import ch.evvarix.nfcapp.cloud.CloudRequestTable;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;

import com.google.common.collect.Lists;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

public final class CloudRequestRepository extends BaseRepository {

    private final CloudRequestLogger logEventHandler;

    public CloudRequestRepository(CloudRequestLogger logEventHandler) {
        this.logEventHandler = logEventHandler;
    }

    /**
     * EVENT_LOG_MESSAGE is the one case answered false, so its requests are read without a user
     * filter. An enum value with no case throws NoWhenBranchMatchedException, so every new type
     * needs a case here.
     */
    private boolean isLoggable(CloudRequest.RequestType requestType) {
        switch (requestType) {
            case GEN_REPORT: {
                return true;
            }
            case BROKERED_NETWORK_INFORMATION: {
                return true;
            }
            case EVENT_LOG_MESSAGE: {
                return false;
            }
            case DEVICE_DATA: {
                return true;
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
    }

    /**
     * A null type list means any type, while an empty list means none and returns an empty list
     * without querying; a null user also gives an empty list. Results come back in ascending
     * timestamp order.
     */
    private <T extends CloudRequest> List<T> queryByUser(CloudUser currentUser, Class<T> clazz, List<? extends CloudRequest.RequestType> requestTypeList) {
        if(currentUser == null || (requestTypeList != null && requestTypeList.isEmpty())) {
            return CollectionsKt.emptyList();
        }

        // Stored users matching either the email or the id of the current user; their ids then
        // restrict the requests.
        List<CloudUser> userList = SQLite.select()
            .from(CloudUser.class)
            .where(CloudUserAdapter.emailProperty.eq(currentUser.getEmail()))
            .or(CloudUserAdapter.idProperty.eq(currentUser.getId()))
            .queryList();

        com.raizlabs.android.dbflow.sql.language.Where query = SQLite.select()
            .from(clazz)
            .where(CloudRequestTable.userIdProperty.in(Lists.transform(userList, UserIdFunction.INSTANCE)));


        // Without a type list, requests of every type for the matched users are kept.
        if(requestTypeList != null) {
            query = query.and(CloudRequestTable.typeProperty.in((Collection<CloudRequest.RequestType>) requestTypeList));
        }

        return query
            .orderBy(CloudRequestTable.timestampProperty, true)
            .queryList();
    }

    /**
     * Ignores the user and returns rows unsorted, leaving the caller to sort. The empty-list check
     * matters because the split in findByUserAndType can produce an empty list.
     */
    private <T extends CloudRequest> List<T> queryByTypes(Class<T> clazz, List<? extends CloudRequest.RequestType> requestTypeList) {
        if(requestTypeList.isEmpty()) {
            return CollectionsKt.emptyList();
        }

        return SQLite.select()
                .from(clazz)
                .where(CloudRequestTable.typeProperty.in((Collection<CloudRequest.RequestType>) requestTypeList))
                .queryList();
    }

    /**
     * The event is logged only when enabled and before deleting; the request is deleted in either
     * case.
     */
    public final void logRequest(CloudRequest cloudRequest, CloudEventLoggingSettings cloudEventLoggingSettings) {
        if(cloudEventLoggingSettings.isEnabled()) {
            logEventHandler.logEventWithState(cloudRequest, cloudEventLoggingSettings.getContext());
        }
        delete(cloudRequest);
    }

    /**
     * Passes a null type, which means all types; for CloudRequest.class every enum value is then
     * split by isLoggable.
     */
    public final <T extends CloudRequest> List<T> findByUser(CloudUser currentUser, Class<T> clazz) {
        return findByUserAndType(currentUser, clazz, null);
    }

    public final <T extends CloudRequest> List<T> findByUserAndType(CloudUser currentUser, Class<T> clazz, CloudRequest.RequestType requestType) {
        List<? extends RequestType> requestTypeList = null;

        if(requestType != null) {
            requestTypeList = CollectionsKt.listOf(requestType);
        }

        // if clazz is normal CloudRequest -> split up loggable/nonLoggable
        if(Intrinsics.areEqual(clazz, CloudRequest.class)) {

            // With no type given, all enum values are split. A full listing therefore mixes this
            // user's GEN_REPORT, BROKERED_NETWORK_INFORMATION and DEVICE_DATA requests with
            // EVENT_LOG_MESSAGE requests of any user.
            if(requestTypeList == null) {
                requestTypeList = ArraysKt.toList(CloudRequest.RequestType.values());
            }

            final List<RequestType> loggableList = new ArrayList<>();
            final List<RequestType> otherList = new ArrayList<>();

            // split all
            for(RequestType localRequestType : requestTypeList) {
                if(isLoggable(localRequestType)) {
                    loggableList.add(localRequestType);
                } else {
                    otherList.add(localRequestType);
                }
            }

            // Either sub-list may be empty, and the helper then returns an empty list without a
            // query. For the single type EVENT_LOG_MESSAGE, loggableList is empty and only
            // queryByTypes reads rows.
            List<T> loggableCloudRequestList = queryByUser(currentUser, clazz, loggableList);
            List<T> otherCloudRequestList = queryByTypes(clazz, otherList);

            // join both lists, sorted by timestamp
            return CollectionsKt.sortedWith(CollectionsKt.plus(loggableCloudRequestList, otherCloudRequestList), new TimestampComparator<>());
        }

        // Subclasses of CloudRequest are not split, so every requested type is restricted to the
        // current user's requests.
        return queryByUser(currentUser, clazz, requestTypeList);
    }

    public final void remove(CloudRequest cloudRequest) {
        save(cloudRequest);
    }
}
