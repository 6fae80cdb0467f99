/*
 * Service over SmartAuthority rows. getAuthorByKey runs a caller-built query wrapper and returns
 * every matching row, or an empty list when none match, so callers decide the conditions.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartAuthorityMapper;
import com.template.model.pojo.SmartAuthority;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class SmartAuthorityService extends ServiceImpl<SmartAuthorityMapper, SmartAuthority> {

    public List<SmartAuthority> getAuthorByKey(QueryWrapper<SmartAuthority> queryWrapper) {
        return baseMapper.selectList(queryWrapper);
    }
}
