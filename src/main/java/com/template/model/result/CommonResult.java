/*
 * Wraps every JSON answer as code, msg and data. ok gives 200 with msg success; fail gives 500
 * with null data.
 */
package com.template.model.result;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CommonResult {

    private Integer code;
    private String msg;
    private Object data;

    public static CommonResult ok(Object data) {
        return new CommonResult(200, "success", data);
    }

    public static CommonResult fail(String msg) {
        return new CommonResult(500, msg, null);
    }
}
