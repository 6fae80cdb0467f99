/*
 * One statistics bucket: a label and its count.
 */
package com.template.model.tongji;

import lombok.Data;

@Data
public class Tj {

    private String name;
    private Integer value;
}
