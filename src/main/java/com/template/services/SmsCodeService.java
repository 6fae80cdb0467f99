/*
 * Generic service for sent SMS codes, with two thin helpers. getSmsCodeByKey returns all rows
 * matching a caller-built wrapper, and insertSmsCode stores one code and returns the inserted row
 * count.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmsCodeMapper;
import com.template.model.pojo.SmsCode;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class SmsCodeService extends ServiceImpl<SmsCodeMapper, SmsCode> {

    public List<SmsCode> getSmsCodeByKey(QueryWrapper<SmsCode> queryWrapper) {
        return baseMapper.selectList(queryWrapper);
    }

    public int insertSmsCode(SmsCode smsCode) {
        return baseMapper.insert(smsCode);
    }
}
