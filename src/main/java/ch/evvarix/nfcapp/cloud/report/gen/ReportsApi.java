package ch.evvarix.nfcapp.cloud.report.gen;

import ch.evvarix.nfcapp.cloud.report.gen.model.CommissioningData;
import ch.evvarix.nfcapp.cloud.report.gen.model.MidTemplateData;
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportIdentificationDto;
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportType;

import h.a0.a;
import h.a0.f_2;
import h.a0.k;
import h.a0.o;
import h.a0.s;
import h.a0.t;
import h.d_2;

import java.util.List;

import okhttp3.g0;

/**
 * Every report call takes sic and nfcid; getReportList also takes sensorSerial, and getReport also
 * takes timeZoneId.
 */
public interface ReportsApi {
        @k("Content-Type:application/json")
        @o("report/v1/reports/commissioning")
        d_2<g0> createCommissioningReport(
                @t("sic") String sic,
                @t("nfcid") String nfcid,
                @a CommissioningData body
        );

        /**
         * The {sensorSerial} placeholder matches the string in the parameter annotation, not the
         * lower-case Java name sensorserial, so rename them together.
         */
        @k("Content-Type:application/json")
        @o("report/v1/reports/MID/sensor/{sensorSerial}")
        d_2<ReportIdentificationDto> createMidReport(
                @s("sensorSerial") String sensorserial,
                @t("sic") String sic,
                @t("nfcid") String nfcid,
                @a MidTemplateData body
        );

        /**
         * Unlike createMidReport, which returns ReportIdentificationDto, this method and
         * createCommissioningReport return the g0 type as is.
         */
        @f_2("report/v1/reports/{reportType}/{reportId}")
        d_2<g0> getReport(
                @s("reportType") ReportType reportType,
                @s("reportId") String reportId,
                @t("sic") String sic,
                @t("nfcid") String nfcid,
                @t("timeZoneId") String timeZoneId
        );

        @f_2("report/v1/reports")
        d_2<List<ReportIdentificationDto>> getReportList(@t("sic") String sic, @t("nfcid") String nfcid, @t("sensorSerial") String sensorSerial
        );
}
