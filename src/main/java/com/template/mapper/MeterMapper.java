/*
 * Aggregates meter readings into daily usage, rolls days up into months, and reads totals and
 * filtered lists for the statistics endpoints. Daily rows must be built before the month that
 * contains them, because the month query sums meter_day only.
 */
package com.template.mapper;

import com.template.model.tongji.MeterMonthData;
import com.template.model.tongji.MonthMeterDetail;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import java.util.List;

// 水电表用量，type 1 水 2 电
public interface MeterMapper {

    // 当天用量 = 当天最大读数 - 最小读数
    @Insert("REPLACE INTO meter_day (meter_no, type, period, amount) SELECT meter_no, type, #{day}, MAX(reading) - MIN(reading)"
            + " FROM meter_reading WHERE DATE(read_time) = #{day} GROUP BY meter_no, type")
    int insertDayMeter(String day);

    /**
     * Sums the day rows whose period starts with the month and a dash, so month yyyy-MM picks up
     * every yyyy-MM-dd in it. Days not yet aggregated are left out.
     */
    @Insert("REPLACE INTO meter_month (meter_no, type, period, amount) SELECT meter_no, type, #{month}, SUM(amount)"
            + " FROM meter_day WHERE period LIKE CONCAT(#{month}, '-%') GROUP BY meter_no, type")
    int insertMonthMeter(String month);

    // 近7天每日合计
    @Select("SELECT period, SUM(amount) AS amount FROM meter_day WHERE type = #{type}"
            + " AND period BETWEEN CURDATE() - INTERVAL 6 DAY AND CURDATE() GROUP BY period ORDER BY period")
    List<MonthMeterDetail> getDayTotals(int type);

    @Select("SELECT period, SUM(amount) AS amount FROM meter_month WHERE type = #{type} GROUP BY period ORDER BY period")
    List<MonthMeterDetail> getMonthTotals(int type);

    // table 为 meter_day 或 meter_month
    @Select("<script>SELECT id, meter_no, type, period, amount FROM ${table} <where>"
            + "<if test=\"f.meterNo != null and f.meterNo != ''\">AND meter_no = #{f.meterNo}</if>"
            + "<if test=\"f.type != null\"> AND type = #{f.type}</if>"
            + "<if test=\"f.period != null and f.period != ''\"> AND period = #{f.period}</if>"
            + "</where> ORDER BY period, meter_no, type</script>")
    List<MeterMonthData> getMeterPage(@Param("table") String table, @Param("f") MeterMonthData filter);
}
