/*
 * Exposes MyBatis-Plus's generic service operations for departments, such as list and getById,
 * with nothing added.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartDepartmentMapper;
import com.template.model.pojo.SmartDepartment;
import org.springframework.stereotype.Service;

@Service
public class SmartDepartmentService extends ServiceImpl<SmartDepartmentMapper, SmartDepartment> {
}
