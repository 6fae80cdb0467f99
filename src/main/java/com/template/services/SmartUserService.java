/*
 * Generic user service plus updateSmartUser, which updates the row with the user's id and returns
 * how many rows changed.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartUserMapper;
import com.template.model.pojo.SmartUser;
import org.springframework.stereotype.Service;

@Service
public class SmartUserService extends ServiceImpl<SmartUserMapper, SmartUser> {

    public int updateSmartUser(SmartUser user) {
        return baseMapper.updateById(user);
    }
}
