/*
 * Chart series of names with decimal values at matching indexes.
 */
package com.template.model.tongji;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class DAll {

    private List<String> names;
    private List<BigDecimal> values;
}
