/*
 * Generic MyBatis-Plus CRUD access to SmartDepartment rows, with no custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartDepartment;

public interface SmartDepartmentMapper extends BaseMapper<SmartDepartment> {
}
