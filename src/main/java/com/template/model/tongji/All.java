/*
 * Chart series of names with integer values at matching indexes.
 */
package com.template.model.tongji;

import lombok.Data;

import java.util.List;

@Data
public class All {

    private List<String> names;
    private List<Integer> values;
}
