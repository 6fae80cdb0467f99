/*
 * Generic MyBatis-Plus CRUD access to SmartAuthority rows, with no custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartAuthority;

public interface SmartAuthorityMapper extends BaseMapper<SmartAuthority> {
}
