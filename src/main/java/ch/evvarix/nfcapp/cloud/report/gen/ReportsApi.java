/*
 * Retrofit interface for the report service. It declares two POST calls that create a
 * commissioning report or a MID report, one GET that fetches a single report, and one GET that
 * lists report identifiers. All four send sic and nfcid as query parameters. Each returned Call
 * must be executed or enqueued before any request is sent. The ReportIdentificationDto results
 * carry a type and an id, which match the reportType and reportId path values that getReport
 * expects.
 */
package ch.evvarix.nfcapp.cloud.report.gen;

import ch.evvarix.nfcapp.cloud.report.gen.model.CommissioningData;
import ch.evvarix.nfcapp.cloud.report.gen.model.MidTemplateData;
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportIdentificationDto;
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportType;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

import java.util.List;

import okhttp3.ResponseBody;

public interface ReportsApi {
        /**
         * The explicit JSON Content-Type goes with the CommissioningData body. The response stays
         * a raw ResponseBody, so the caller chooses how to read it.
         */
        @Headers("Content-Type:application/json")
        @POST("report/v1/reports/commissioning")
        Call<ResponseBody> createCommissioningReport(
                @Query("sic") String sic,
                @Query("nfcid") String nfcid,
                @Body CommissioningData body
        );

        /**
         * The sensorSerial value is placed into the URL path, while sic and nfcid remain query
         * parameters. The reply is converted into a ReportIdentificationDto.
         */
        @Headers("Content-Type:application/json")
        @POST("report/v1/reports/MID/sensor/{sensorSerial}")
        Call<ReportIdentificationDto> createMidReport(
                @Path("sensorSerial") String sensorserial,
                @Query("sic") String sic,
                @Query("nfcid") String nfcid,
                @Body MidTemplateData body
        );

        /**
         * Unlike createMidReport, which returns ReportIdentificationDto, this method and
         * createCommissioningReport return the ResponseBody type as is.
         */
        @GET("report/v1/reports/{reportType}/{reportId}")
        Call<ResponseBody> getReport(
                @Path("reportType") ReportType reportType,
                @Path("reportId") String reportId,
                @Query("sic") String sic,
                @Query("nfcid") String nfcid,
                @Query("timeZoneId") String timeZoneId
        );

        /**
         * Here sensorSerial is a query parameter, not a path segment as in createMidReport. The
         * result is a list of identifiers, not report content.
         */
        @GET("report/v1/reports")
        Call<List<ReportIdentificationDto>> getReportList(@Query("sic") String sic, @Query("nfcid") String nfcid, @Query("sensorSerial") String sensorSerial
        );
}
