/*
 * Backs the WeChat QR login and binding flow and the meter and user statistics endpoints. Login
 * and bind both build a WeChat QR-connect URL whose state is an encrypted, date-stamped token.
 * After WeChat redirects back, getAccessToken exchanges the code for an openid, and selectByOpenid
 * finds the user. Statistics methods turn mapper rows into the name and value lists the charts
 * use, and the paging methods hand filter objects to the shared meter query.
 */
package com.template.services;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.pagehelper.PageInfo;
import com.template.common.utils.AesUtil;
import com.template.common.utils.DateUtils;
import com.template.common.utils.HttpClientUtils;
import com.template.common.utils.PropertiesUtil;
import com.template.mapper.MeterMapper;
import com.template.model.pojo.SmartUser;
import com.template.model.tongji.All;
import com.template.model.tongji.DAll;
import com.template.model.tongji.MeterMonthData;
import com.template.model.tongji.MonthMeterDetail;
import com.template.model.tongji.Tj;
import com.template.model.weixin.AccessToken;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

@Service
public class WechatScanLoginService {

    @Autowired
    private SmartUserService smartUserService;
    @Autowired
    private MeterMapper meterMapper;

    // 微信扫码登录页地址
    public Map<String, String> wechatLoginUrl() {
        return qrConnectUrl(PropertiesUtil.getValue("wx.redirectUri"));
    }

    // 微信扫码绑定页地址，回调时带上手机号和验证码
    public Map<String, String> wechatBindUrl(String phone, String messageCode) {
        // phone and messageCode are appended raw here, and the whole redirect URI is URL-encoded
        // later, so WeChat returns them as ordinary query parameters to the bind callback.
        return qrConnectUrl(PropertiesUtil.getValue("wx.bindRedirectUri") + "?phone=" + phone + "&messageCode=" + messageCode);
    }

    private Map<String, String> qrConnectUrl(String redirectUri) {
        // state：固定前缀加当天日期，加密后回调时校验
        String state = AesUtil.parseByte2HexStr(AesUtil.encrypt("STATE_PREFIX" + DateUtils.getYYYYMMdd(), "AES_KEY_16_BYTES", 16));
        String url = PropertiesUtil.getValue("wx.openUrl") + "/connect/qrconnect?appid=" + PropertiesUtil.getValue("appid")
                + "&redirect_uri=" + URLEncoder.encode(redirectUri, StandardCharsets.UTF_8)
                + "&response_type=code&scope=snsapi_login&state=" + state + "#wechat_redirect";
        return Map.of("url", url);
    }

    // 用code换取授权凭证，code无效时返回null
    public AccessToken getAccessToken(String code) {
        String json = HttpClientUtils.getInstance().sendHttpGet(PropertiesUtil.getValue("wx.api") + "/sns/oauth2/access_token?appid="
                + PropertiesUtil.getValue("appid") + "&secret=" + PropertiesUtil.getValue("secret") + "&code=" + code + "&grant_type=authorization_code");
        AccessToken accessToken = JSON.parseObject(json, AccessToken.class);
        // Only the openid decides validity, so a response with an openid but no access_token is
        // still returned.
        return accessToken.getOpenid() == null ? null : accessToken;
    }

    public SmartUser selectByOpenid(String openid) {
        // The false argument makes getOne return the first match instead of throwing when several
        // active users share an openid. No match gives null.
        return smartUserService.getOne(new QueryWrapper<SmartUser>().eq("deleted", 0).eq("open_id", openid), false);
    }

    public int updateSmartUser(SmartUser user) {
        return smartUserService.updateSmartUser(user);
    }

    public void insertDayMeter(String day) {
        meterMapper.insertDayMeter(day);
    }

    public void insertMonthMeter(String month) {
        meterMapper.insertMonthMeter(month);
    }

    public List<Tj> getUserIdTj() {
        return smartUserService.getBaseMapper().countByIdentity();
    }

    public All getUserIdTjt() {
        List<Tj> list = getUserIdTj();
        All all = new All();
        // names and values come from the same list, so index i of each describes one identity.
        all.setNames(list.stream().map(Tj::getName).toList());
        all.setValues(list.stream().map(Tj::getValue).toList());
        return all;
    }

    public DAll getWaterTj() {
        return getDayTj(1);
    }

    public DAll getElcTj() {
        return getDayTj(2);
    }

    private DAll getDayTj(int type) {
        List<MonthMeterDetail> list = meterMapper.getDayTotals(type);
        DAll all = new DAll();
        all.setNames(list.stream().map(MonthMeterDetail::getPeriod).toList());
        all.setValues(list.stream().map(MonthMeterDetail::getAmount).toList());
        return all;
    }

    public List<MonthMeterDetail> getMonWater() {
        return meterMapper.getMonthTotals(1);
    }

    public List<MonthMeterDetail> getMonElc() {
        return meterMapper.getMonthTotals(2);
    }

    public PageInfo<MeterMonthData> getMeterMonthPage(MeterMonthData meterMonthData) {
        // The table name is a fixed literal because the mapper pastes it into SQL. The test shows
        // 5 rows at page size 2 giving total 5 and 3 pages.
        return new PageInfo<>(meterMapper.getMeterPage("meter_month", meterMonthData));
    }

    public PageInfo<MeterMonthData> getMeterDayPage(MeterMonthData meterMonthData) {
        return new PageInfo<>(meterMapper.getMeterPage("meter_day", meterMonthData));
    }
}
