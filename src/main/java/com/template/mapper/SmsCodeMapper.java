/*
 * Generic MyBatis-Plus CRUD access to SmsCode rows, with no custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmsCode;

public interface SmsCodeMapper extends BaseMapper<SmsCode> {
}
