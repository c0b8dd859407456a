/*
 * Declares the v3 client API as a Retrofit service interface: each method maps one HTTP verb and
 * relative path under the base URL to a Call, which sends the request only when it is executed or
 * enqueued. Path, query and body arguments are bound per call. Typed bodies and replies pass
 * through the converters the Retrofit instance is built with, while raw OkHttp RequestBody and
 * ResponseBody values skip conversion. The interface holds no state. List endpoints return
 * ResultListV3 pages and are overloaded with optional filter, paging and sorting parameters, and
 * the nested LogBody supplies the plain-text media type for client log uploads.
 */
package ch.evvarix.cloud.server.clientapi.v3.client;

import ch.evvarix.cloud.server.clientapi.v3.to.AccessCheckRequestV3;
import ch.evvarix.cloud.server.clientapi.v3.to.AccessCheckResponseV3;
import ch.evvarix.cloud.server.clientapi.v3.to.ApiInfoV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DataProfileV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceAddOperationV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessRequestV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceListFilterV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceNetworkDetailsV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceNetworksV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceParametrizationV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceSoftwareInfoV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceStateV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceStatsV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceTransferResultV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceTransferV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DeviceV3;
import ch.evvarix.cloud.server.clientapi.v3.to.DownloadOfferV3;
import ch.evvarix.cloud.server.clientapi.v3.to.EmailChangeResultV3;
import ch.evvarix.cloud.server.clientapi.v3.to.EmailChangeV3;
import ch.evvarix.cloud.server.clientapi.v3.to.HistoricalDataValueFilterV3;
import ch.evvarix.cloud.server.clientapi.v3.to.HistoricalDataValueV3;
import ch.evvarix.cloud.server.clientapi.v3.to.InstallSoftwareUpdateOperationV3;
import ch.evvarix.cloud.server.clientapi.v3.to.JobV3;
import ch.evvarix.cloud.server.clientapi.v3.to.PasswordChangeV3;
import ch.evvarix.cloud.server.clientapi.v3.to.PersonalDataExport;
import ch.evvarix.cloud.server.clientapi.v3.to.ResourceOpV3;
import ch.evvarix.cloud.server.clientapi.v3.to.ResourceRefV3;
import ch.evvarix.cloud.server.clientapi.v3.to.ResultListV3;
import ch.evvarix.cloud.server.clientapi.v3.to.RolesV3;
import ch.evvarix.cloud.server.clientapi.v3.to.SoftwareVersionFilterV3;
import ch.evvarix.cloud.server.clientapi.v3.to.SoftwareVersionV3;
import ch.evvarix.cloud.server.clientapi.v3.to.TimelineEventV3;
import ch.evvarix.cloud.server.clientapi.v3.to.TimeseriesV3;
import ch.evvarix.cloud.server.clientapi.v3.to.TransferRequestV3;
import ch.evvarix.cloud.server.clientapi.v3.to.TransferResponseV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserCreateResultV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserCreateV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserDeleteV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupCreationV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupDetailV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupListFilterV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupMemberAddV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupMemberV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupRolesV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserGroupV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserListFilterV3;
import ch.evvarix.cloud.server.clientapi.v3.to.UserV3;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface ClientApiV3Client {

    @GET("api-info")
    Call<ApiInfoV3> getApiInfo();

    @GET("roles")
    Call<RolesV3> getRoles();

    /**
     * A Void reply means a successful call yields no body, so success is judged only by the HTTP
     * status; a null userId or body makes Retrofit throw IllegalArgumentException while building
     * the request.
     */
    @PUT("users/{userId}/roles")
    Call<Void> putRoles(@Path("userId") String userId, @Body RolesV3 changedRoles);

    /**
     * The grant is a raw OkHttp RequestBody, so it goes out unconverted with whatever content type
     * the caller gave it.
     */
    @PUT("users/{userId}/roles/meteringCommissioner")
    Call<Void> putMeteringCommissioner(@Path("userId") String userId, @Body RequestBody grant);

    @PUT("users/{userId}")
    Call<Void> putUser(@Path("userId") String userId, @Body UserV3 changedUser);

    @Streaming
    @GET("devices/{deviceId}/data/download")
    Call<ResponseBody> downloadDeviceData(
            @Path("deviceId") String deviceId,
            @Query("datapointIds") String datapointIds,
            @Query("from") String from,
            @Query("to") String to);

    /**
     * Same path prefix and query parameters as downloadDeviceData, but the reply is not streamed
     * and is converted in full into a DownloadOfferV3.
     */
    @GET("devices/{deviceId}/data/requestDownload")
    Call<DownloadOfferV3> requestDeviceDataDownloadLink(
            @Path("deviceId") String deviceId,
            @Query("datapointIds") String datapointIds,
            @Query("from") String from,
            @Query("to") String to);

    /**
     * The key is percent-encoded into a single path segment, and the body is streamed, with the
     * same duty to close it.
     */
    @Streaming
    @GET("download/{key}")
    Call<ResponseBody> download(@Path("key") String key);

    @GET("devices")
    Call<ResultListV3<DeviceV3, DeviceListFilterV3>> getDevices();

    /**
     * With encoded = true the map's keys and values are copied into the query string as given, so
     * the caller must percent-encode them first; a raw space or '&' in a value would otherwise
     * corrupt the URL. A null map is rejected with IllegalArgumentException.
     */
    @GET("devices")
    Call<ResultListV3<DeviceV3, DeviceListFilterV3>> getDevices(@QueryMap(encoded = true) Map<String, String> filters);

    /**
     * Paging and sorting follow the filter entries, and any of the four left null is omitted, e.g.
     * an empty filter map with offset null and limit 20 yields devices?limit=20.
     */
    @GET("devices")
    Call<ResultListV3<DeviceV3, DeviceListFilterV3>> getDevices(
            @QueryMap(encoded = true) Map<String, String> filters,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("sortBy") String sortBy,
            @Query("sortDirection") String sortDirection);

    /**
     * includeDeviceState and includeSoftwareModules are primitive booleans, so they are always
     * sent, as true or false; only the other overloads leave them out of the request.
     */
    @GET("devices")
    Call<ResultListV3<DeviceV3, DeviceListFilterV3>> getDevices(
            @QueryMap(encoded = true) Map<String, String> filters,
            @Query("includeDeviceState") boolean includeDeviceState,
            @Query("includeSoftwareModules") boolean includeSoftwareModules,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("sortBy") String sortBy,
            @Query("sortDirection") String sortDirection);

    @GET("devices/stats")
    Call<DeviceStatsV3> getDeviceStats();

    /**
     * Passing owner as null produces the same request as the no-argument overload.
     */
    @GET("devices/stats")
    Call<DeviceStatsV3> getDeviceStats(@Query("owner") String owner);

    @GET("devices/{deviceId}")
    Call<DeviceV3> getDevice(@Path("deviceId") String deviceId);

    /**
     * Shares the POST devices path with addDevice; only the body type and the reply type tell the
     * two apart on the client side.
     */
    @POST("devices")
    Call<Void> postUpdateSoftwareOperation(@Body InstallSoftwareUpdateOperationV3 body);

    @POST("devices")
    Call<ResourceRefV3.DeviceRefV3> addDevice(@Body DeviceAddOperationV3 body);

    @DELETE("devices/{deviceId}")
    Call<Void> deleteDevice(@Path("deviceId") String deviceId);

    @DELETE("devicetransfers/{transferId}")
    Call<Void> deleteDeviceTransfer(@Path("transferId") String transferId);

    @POST("devices/{deviceId}/data")
    Call<JobV3> postDeviceData(@Path("deviceId") String deviceId, @Body DeviceParametrizationV3 parametrization);

    @GET("devices/{deviceId}/data")
    Call<DeviceStateV3> getDeviceData(@Path("deviceId") String deviceId, @Query("at") String at);

    /**
     * datapointIds is one string passed through unchanged apart from URL encoding; with it null
     * this matches the two-argument overload.
     */
    @GET("devices/{deviceId}/data")
    Call<DeviceStateV3> getDeviceData(@Path("deviceId") String deviceId, @Query("at") String at, @Query("datapointIds") String datapointIds);

    /**
     * from, to, paging and sort are all object types, so every one of them is optional and omitted
     * when null.
     */
    @GET("devices/{deviceId}/timeline")
    Call<ResultListV3<TimelineEventV3, Void>> getTimeline(
            @Path("deviceId") String deviceId,
            @Query("from") String from,
            @Query("to") String to,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("sortBy") String sortBy,
            @Query("sortDirection") String sortDirection
    );

    @POST("devices/{deviceId}/metadata")
    Call<Void> postDeviceMetadata(@Path("deviceId") String deviceId, @Body DeviceMetadataV3 deviceMetadata);

    @GET("devices/{deviceId}/networks")
    Call<DeviceNetworksV3> getDeviceNetworks(@Path("deviceId") String deviceId);

    @GET("devices/{deviceId}/networks/{name}")
    Call<DeviceNetworkDetailsV3> getDeviceNetwork(@Path("deviceId") String deviceId, @Path("name") String name);

    @GET("devices/{deviceId}/software")
    Call<DeviceSoftwareInfoV3> getSoftwareInfo(@Path("deviceId") String deviceId);

    @GET("definitions/dataprofiles/{dataprofileId}/{version}")
    Call<DataProfileV3> getDataProfile(@Path("dataprofileId") String deviceId, @Path("version") String version);

    /**
     * includeMetaDatapoints is primitive and therefore always sent, unlike the overload above,
     * which sends no such parameter.
     */
    @GET("definitions/dataprofiles/{dataprofileId}/{version}")
    Call<DataProfileV3> getDataProfile(@Path("dataprofileId") String deviceId, @Path("version") String version, @Query("includeMetaDatapoints") boolean includeMetaDatapoints);

    @GET("definitions/dataprofiles")
    Call<ResultListV3<DataProfileV3, Void>> getDataProfiles();

    @GET("definitions/dataprofiles")
    Call<ResultListV3<DataProfileV3, Void>> getDataProfiles(
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("sortBy") String sortBy,
            @Query("sortDirection") String sortDirection);

    @GET("definitions/dataprofiles")
    Call<ResultListV3<DataProfileV3, Void>> getDataProfiles(@Query("expanded") boolean expanded);

    /**
     * Both flags are primitives, so this overload always sends expanded and withSubprofiles
     * together.
     */
    @GET("definitions/dataprofiles")
    Call<ResultListV3<DataProfileV3, Void>> getDataProfiles(@Query("expanded") boolean expanded, @Query("withSubprofiles") boolean withSubprofiles);

    @GET("definitions/dataprofiles")
    Call<ResultListV3<DataProfileV3, Void>> getDataProfiles(
            @Query("expanded") boolean expanded,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("sortBy") String sortBy,
            @Query("sortDirection") String sortDirection);

    /**
     * Sends no range, paging or sort parameters at all; only the two path segments identify the
     * request.
     */
    @GET("devices/{deviceId}/data/history/datapoints/{datapointId}")
    Call<ResultListV3<HistoricalDataValueV3, HistoricalDataValueFilterV3>> getHistoricalDataRaw(
            @Path(value = "deviceId") String deviceId,
            @Path(value = "datapointId") String datapointId
    );

    @GET("devices/{deviceId}/data/history/datapoints/{datapointId}")
    Call<ResultListV3<HistoricalDataValueV3, HistoricalDataValueFilterV3>> getHistoricalDataRaw(
            @Path(value = "deviceId") String deviceId,
            @Path(value = "datapointId") String datapointId,
            @Query("from") String from,
            @Query("to") String to,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("sortBy") String sortBy,
            @Query("sortDirection") String sortDirection
    );

    /**
     * Returns a single TimeseriesV3 rather than a ResultListV3 page, so there is no offset or
     * limit here; resolution and aggregation are plain strings passed through as given.
     */
    @GET("devices/{deviceId}/data/history/timeseries")
    Call<TimeseriesV3> getHistoricalDataResampled(
            @Path(value = "deviceId") String deviceId,
            @Query("datapointIds") String datapointIds,
            @Query("from") String from,
            @Query("to") String to,
            @Query("resolution") String resolution,
            @Query("aggregation") String aggregation
    );

    @GET("jobs/{jobId}")
    Call<JobV3> getJob(@Path(value = "jobId") String jobId);

    /**
     * As with the other raw-body methods, the caller builds the exact payload and content type.
     */
    @PUT("jobs/{jobId}/state")
    Call<Void> putJobState(@Path(value = "jobId") String jobId, @Body RequestBody cancel);

    @GET("users")
    Call<ResultListV3<UserV3, UserListFilterV3>> getUsers();

    /**
     * Unlike the paged overload, this map keeps encoded false, so Retrofit percent-encodes keys
     * and values itself; passing pre-encoded text double-encodes it, e.g. %20 becomes %2520.
     */
    @GET("users")
    Call<ResultListV3<UserV3, UserListFilterV3>> getUsers(@QueryMap Map<String, String> filters);

    /**
     * Here the map is encoded = true, so filters must be pre-encoded; a map built for the unpaged
     * overload cannot be reused unchanged if it holds characters that need escaping.
     */
    @GET("users")
    Call<ResultListV3<UserV3, UserListFilterV3>> getUsers(
            @QueryMap(encoded = true) Map<String, String> filters,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("sortBy") String sortBy,
            @Query("sortDirection") String sortDirection);

    /**
     * The singular user path takes no id, unlike getUser(userId), which addresses users/{userId}.
     */
    @GET("user")
    Call<UserV3> getUser();

    @POST("users")
    Call<Void> postUsersOperation(@Body ResourceOpV3 resourceOpV3);

    /**
     * Issues a POST, not a DELETE, to the same users path as postUsersOperation and createUser;
     * only the body type differs.
     */
    @POST("users")
    Call<Void> deleteUser(@Body UserDeleteV3 userDeleteV3);

    @GET("users/{userId}")
    Call<UserV3> getUser(@Path(value = "userId") String userId);

    @GET("users/me/personalData")
    Call<PersonalDataExport> getUsersMePersonalData();

    @POST("users")
    Call<UserCreateResultV3> createUser(@Body UserCreateV3 userCreateV3);

    @GET("usergroups")
    Call<ResultListV3<UserGroupV3, UserGroupListFilterV3>> getUserGroups();

    /**
     * The filters are expected pre-encoded here, as in the paged overload below.
     */
    @GET("usergroups")
    Call<ResultListV3<UserGroupV3, UserGroupListFilterV3>> getUserGroups(@QueryMap(encoded = true) Map<String, String> filters);

    @GET("usergroups")
    Call<ResultListV3<UserGroupV3, UserGroupListFilterV3>> getUserGroups(
            @QueryMap(encoded = true) Map<String, String> filters,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("sortBy") String sortBy,
            @Query("sortDirection") String sortDirection);

    @GET("usergroups/{usergroupid}")
    Call<UserGroupDetailV3> getUserGroup(@Path("usergroupid") String groupId);

    @DELETE("usergroups/{usergroupid}")
    Call<Void> deleteUserGroup(@Path("usergroupid") String groupId);

    @GET("usergroups/roles")
    Call<UserGroupRolesV3> getUserGroupsRoles();

    @POST("usergroups")
    Call<UserGroupDetailV3> createUserGroup(@Body UserGroupCreationV3 userGroupCreationV3);

    @GET("usergroups/{usergroupid}/members")
    Call<ResultListV3<UserGroupMemberV3, Void>> getUserGroupMembers(
            @Path("usergroupid") String groupId,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("sortBy") String sortBy,
            @Query("sortDirection") String sortDirection);

    @POST("usergroups/{usergroupid}/members")
    Call<UserGroupMemberV3> addUserGroupMember(@Path("usergroupid") String groupId, @Body UserGroupMemberAddV3 userGroupMemberAddV3);

    /**
     * The admin flag goes out as a caller-built RequestBody, like displayName in renameUserGroup
     * and the approval in putDeviceTransferState.
     */
    @PUT("usergroups/{usergroupid}/members/{userid}/admin")
    Call<Void> setGroupAdmin(@Path("usergroupid") String groupId, @Path("userid") String userId, @Body RequestBody userGroupMemberToggle);

    @PUT("usergroups/{usergroupid}/members/{userid}/roles")
    Call<Void> setGroupMemberRoles(@Path("usergroupid") String groupId, @Path("userid") String userId, @Body UserGroupRolesV3 grant);

    /**
     * Targets the roles sub-path, whereas removeUserGroupMember targets the member path itself.
     */
    @DELETE("usergroups/{usergroupid}/members/{userid}/roles")
    Call<Void> deleteGroupMemberRoles(@Path("usergroupid") String groupId, @Path("userid") String userId);

    @PUT("usergroups/{usergroupid}/displayName")
    Call<Void> renameUserGroup(@Path("usergroupid") String groupId, @Body RequestBody displayName);

    @DELETE("usergroups/{usergroupid}/members/{userid}")
    Call<Void> removeUserGroupMember(@Path("usergroupid") String groupId, @Path("userid") String userId);

    @POST("mobilebroker/checkAccess")
    Call<AccessCheckResponseV3> postAccessCheckRequest(@Body AccessCheckRequestV3 accessCheckRequest);

    @POST("mobilebroker/access")
    Call<DeviceApiAccessV3> postDeviceApiAccessRequest(@Body DeviceApiAccessRequestV3 deviceApiAccessRequest);

    /**
     * Each of the three path values fills its own segment, so all three must be non-null. Because
     * LogBody extends RequestBody, Retrofit writes it without conversion and takes the text/plain
     * media type from the body itself.
     */
    @POST("logs/{logHost}/{env}/{type}")
    Call<Void> postClientLog(@Path("logHost") String logHost,
                             @Path("env") String deployedEnvironment,
                             @Path("type") String type,
                             @Body LogBody logMessage);

    @GET("software/versions/{versionId}")
    Call<SoftwareVersionV3> getSoftwareVersion(@Path("versionId") String versionId);

    /**
     * These filters are encoded by Retrofit, while the paged overload below expects them
     * pre-encoded.
     */
    @GET("software/versions")
    Call<ResultListV3<SoftwareVersionV3, SoftwareVersionFilterV3>> getSoftwareVersions(@QueryMap Map<String, String> filters);

    @GET("software/versions")
    Call<ResultListV3<SoftwareVersionV3, SoftwareVersionFilterV3>> getSoftwareVersions(
            @QueryMap(encoded = true) Map<String, String> filters,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("sortBy") String sortBy,
            @Query("sortDirection") String sortDirection);

    @DELETE("software/versions/{versionId}")
    Call<Void> deleteSoftwareVersion(@Path("versionId") String versionId);

    @PUT("software/versions/{versionId}")
    Call<Void> putSoftwareVersion(@Path("versionId") String versionId, @Body SoftwareVersionV3 softwareVersionV3);

    @GET("devicetransfers/{transferId}")
    Call<DeviceTransferV3> getDeviceTransfer(@Path("transferId") String transferId);

    /**
     * direction is an object query value, so passing null drops it from the request.
     */
    @GET("devicetransfers")
    Call<ResultListV3<DeviceTransferV3, Void>> getDeviceTransfers(@Query("direction") String direction);

    @GET("devicetransfers")
    Call<ResultListV3<DeviceTransferV3, Void>> getDeviceTransfers(
            @Query("direction") String direction,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("sortBy") String sortBy,
            @Query("sortDirection") String sortDirection);

    @PUT("devicetransfers/{transferId}/state")
    Call<DeviceTransferResultV3> putDeviceTransferState(@Path("transferId") String transferId, @Body RequestBody deviceTransferApproval);

    @POST("devices/{deviceId}/transferRequest")
    Call<TransferResponseV3> postTransferRequest(@Path("deviceId") String deviceId, @Body TransferRequestV3 transferRequest);

    @POST("users/{userId}/emailChange")
    Call<EmailChangeResultV3> postEmailChange(@Path("userId") String userId, @Body EmailChangeV3 emailChangeTO);

    @POST("users/{userId}/passwordChange")
    Call<Void> postPasswordChange(@Path("userId") String userId, @Body PasswordChangeV3 passwordChange);

    @POST("users/{userId}/personalDataExportRequest")
    Call<Void> postPersonalDataExportRequest(@Path("userId") String userId);

    @POST("devices/{deviceId}/activateClaimingProtection")
    Call<Void> activateClaimingProtection(@Path("deviceId") String deviceId);

    @POST("devices/{deviceId}/deactivateClaimingProtection")
    Call<Void> deactivateClaimingProtection(@Path("deviceId") String deviceId);

    /**
     * Leaves writeTo to subclasses, since RequestBody declares it abstract; LogBody only fixes how
     * the media type is formed.
     */
    abstract class LogBody extends RequestBody {
        /**
         * Subclasses may override this to change the charset named in the content type; the
         * default gives text/plain; charset=utf-8.
         */
        public String charset() {
            return "utf-8";
        }

        @Override
        public MediaType contentType() {
            // A new MediaType is built on every call, and MediaType.get throws
            // IllegalArgumentException if an overridden charset yields a string that is not a
            // valid media type.
            return MediaType.get("text/plain; charset=" + charset());
        }
    }

}
