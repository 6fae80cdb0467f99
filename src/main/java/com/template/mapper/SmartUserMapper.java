/*
 * Adds to generic SmartUser CRUD a count of active users per identity. In each result, name holds
 * the identity id as text, for example "1" with value 2.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartUser;
import com.template.model.tongji.Tj;
import org.apache.ibatis.annotations.Select;

import java.util.List;

public interface SmartUserMapper extends BaseMapper<SmartUser> {

    // 按身份统计未删除的用户
    @Select("SELECT identity_id AS name, COUNT(*) AS value FROM smart_user WHERE deleted = 0 GROUP BY identity_id ORDER BY identity_id")
    List<Tj> countByIdentity();
}
