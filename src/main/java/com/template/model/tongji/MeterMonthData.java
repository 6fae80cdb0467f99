/*
 * When the object serves as a filter, fields left null, and text fields left empty, are ignored.
 */
package com.template.model.tongji;

import lombok.Data;

import java.math.BigDecimal;

// meter_day / meter_month 的一行，也是分页查询的条件
@Data
public class MeterMonthData {

    private Integer id;
    private String meterNo;
    private Integer type;
    private String period;
    private BigDecimal amount;
}
