/*
 * One period, either a day or a month, with its summed amount.
 */
package com.template.model.tongji;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class MonthMeterDetail {

    private String period;
    private BigDecimal amount;
}
