/*
 * A department node. parentId links it to its parent and is 0 at the root in the test data.
 */
package com.template.model.pojo;

import lombok.Data;

@Data
public class SmartDepartment {

    private Integer id;
    private String name;
    private Integer parentId;
    private Integer deleted;
}
