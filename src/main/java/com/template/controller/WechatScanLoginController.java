/*
 * Signs users in through WeChat and binds WeChat identities to portal users, and also exposes
 * statistics, paging and meter-insert endpoints that hand straight off to the service layer. The
 * browser scan flow runs login, then the WeChat authorization page, then callback. Callback checks
 * the encrypted state, trades the code for an openid, finds the user and redirects with a JWT only
 * when that user has an undeleted authority row. Binding first needs an unexpired SMS code created
 * by sendMessage, then writes the openid onto the user found by phone. The mini-program path
 * (vertify, vertifyMessage) trades a js_code for an openid through jscode2session and returns a
 * token with user data.
 */
package com.template.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.template.annotation.PassToken;
import com.template.api.WechatScanLoginControllerAPI;
import com.template.common.utils.AesUtil;
import com.template.common.utils.DateUtils;
import com.template.common.utils.GetVertifyCode;
import com.template.common.utils.HttpClientUtils;
import com.template.common.utils.JWTUtil;
import com.template.common.utils.PropertiesUtil;
import com.template.common.utils.RandomTrackAlgorithm;
import com.template.common.utils.SendSms;
import com.template.common.utils.TimeExchange2;
import com.template.common.utils.UUIDUtil;
import com.template.model.pojo.SmartAuthority;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartUser;
import com.template.model.pojo.SmsCode;
import com.template.model.result.CommonResult;
import com.template.model.tongji.All;
import com.template.model.tongji.DAll;
import com.template.model.tongji.MeterMonthData;
import com.template.model.tongji.MonthMeterDetail;
import com.template.model.tongji.Tj;
import com.template.model.vo.WechatUserVo;
import com.template.model.weixin.AccessToken;
import com.template.services.SmartAuthorGroupService;
import com.template.services.SmartAuthorityService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartUserService;
import com.template.services.SmsCodeService;
import com.template.services.WechatScanLoginService;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;

@Controller
public class WechatScanLoginController implements WechatScanLoginControllerAPI {

    /**
     * The WeChat service builds the authorization URLs, exchanges codes for access tokens, looks
     * users up by openid and computes the meter statistics; the other services run QueryWrapper
     * lookups and updates.
     */
    @Autowired
    private WechatScanLoginService wechatScanLoginService;
    @Autowired
    public SmartUserService smartUserService;
    @Autowired
    public SmartAuthorityService smartAuthorityService;
    @Autowired
    public SmartDepartmentService smartDepartmentService;
    @Autowired
    public SmartAuthorGroupService smartAuthorGroupService;
    @Autowired
    public SmsCodeService smsCodeService;


    @PassToken
    @Override
    public String login(Model model) throws UnsupportedEncodingException {
        // 获取微信授权页面地址
        Map<String, String> wechatLoginUrl = wechatScanLoginService.wechatLoginUrl();
        // The service returns the authorization address under the key "url"; if that key is absent
        // the redirect target becomes the text null.
        String url = wechatLoginUrl.get("url");
        System.out.println(url);
        // 直接跳到微信授权页面
        return "redirect:" + url;
    }

    // 回调方法
    @PassToken
    @Override
    public String callback(String code, String state) throws UnsupportedEncodingException {
        // 得到授权临时票据code
        System.out.println(code + "=====" + state);
        // When code or state is null, or the token exchange returns null, no branch redirects and
        // the method returns null.
        if (code != null && state != null) {
            // 校验state：解密后应为固定前缀加当天日期
            String decrypt = AesUtil.decrypt(AesUtil.parseHexStr2Byte(state), "AES_KEY_16_BYTES", 16);
            // The expected plaintext carries today's date from DateUtils.getYYYYMMdd, so a state
            // created on one day and returned after midnight no longer matches and is sent to the
            // illegal-entry message.
            if (!decrypt.equals("STATE_PREFIX" + DateUtils.getYYYYMMdd())) {
                return "redirect:" + "https://www.portal.example/smartManage/#/login?message=" + URLEncoder.encode("请勿非法进入", "UTF-8");
            }
            // 使用code获取授权凭证
            AccessToken access = wechatScanLoginService.getAccessToken(code);
            System.out.println("access:" + access);
            if (access != null) {
                String openid = access.getOpenid();
                System.out.println("openid: " + openid);
                // The openid from the token exchange is the only key used here; no match means the
                // WeChat account was never bound, so the user is sent to bind first.
                SmartUser user = wechatScanLoginService.selectByOpenid(openid);
                if (user != null) {
                    // token生成
                    String token = JWTUtil.getToken(user);
                    QueryWrapper<SmartAuthority> queryWrapper1 = new QueryWrapper<>();
                    queryWrapper1.eq("deleted", 0);
                    queryWrapper1.eq("user_id", user.getId());

                    List<SmartAuthority> query = smartAuthorityService.getAuthorByKey(queryWrapper1);
                    // Any single undeleted authority row for the user grants entry; the rows'
                    // contents are not inspected.
                    if (query.size() > 0) {
                        // The JWT travels as a query parameter inside the front-end route, where
                        // the portal page reads it.
                        return "redirect:" + "https://www.portal.example/smartManage/#/wanzai/home?token=" + token;
                    } else {
                        return "redirect:" + "https://www.portal.example/smartManage/#/login?message=" + URLEncoder.encode("无登录权限", "UTF-8");
                    }
                } else {
                    return "redirect:" + "https://www.portal.example/smartManage/#/login?message=" + URLEncoder.encode("请绑定信息", "UTF-8");
                }

            }
        }
        return null;
    }

    // 获取绑定页的地址
    @PassToken
    @Override
    public String bindUserMac(String phone, String messageCode) throws UnsupportedEncodingException {
        // isBlank also treats whitespace-only input as missing, so both the phone and the SMS code
        // must have visible characters before the service builds the bind URL from them.
        if (!StringUtils.isBlank(phone) && !StringUtils.isBlank(messageCode)) {
            Map<String, String> wechatLoginUrl = wechatScanLoginService.wechatBindUrl(phone, messageCode);
            String url = wechatLoginUrl.get("url");
            System.out.println(url);
            return "redirect:" + url;
        } else {
            return "redirect:" + "https://www.portal.example/smartManage/#/login?message=" + URLEncoder.encode("请输入信息", "UTF-8");
        }
    }

    // 回调方法
    @PassToken
    @Override
    public String bindcallback(String code, String state, String phone, String messageCode) throws UnsupportedEncodingException {
        // 得到授权临时票据code
        System.out.println(code + "===" + state + "==" + messageCode);
        // bindcallback receives phone and messageCode together with the WeChat code and state; any
        // path that does not return earlier ends at the system-error redirect at the bottom.
        if (code != null && state != null) {
            // 校验state：解密后应为固定前缀加当天日期
            String decrypt = AesUtil.decrypt(AesUtil.parseHexStr2Byte(state), "AES_KEY_16_BYTES", 16);
            if (!decrypt.equals("STATE_PREFIX" + DateUtils.getYYYYMMdd())) {
                return "redirect:" + "https://www.portal.example/smartManage/#/login?message=" + URLEncoder.encode("请勿非法进入", "UTF-8");
            }
            // 使用code获取授权凭证
            AccessToken access = wechatScanLoginService.getAccessToken(code);
            if (access != null) {
                String openid = access.getOpenid();
                // 检验验证码
                QueryWrapper<SmsCode> queryWrapper1 = new QueryWrapper<>();
                queryWrapper1.eq("deleted", 0);
                queryWrapper1.eq("is_verify", 0);
                queryWrapper1.eq("phone_number", phone);
                queryWrapper1.eq("code", messageCode);
                // A code saved with an expiry of now plus 60 seconds matches only while the
                // current time is at or before that expiry.
                queryWrapper1.ge("expiration_time", new Date());
                List<SmsCode> listc = smsCodeService.getSmsCodeByKey(queryWrapper1);
                if (listc.isEmpty()) {
                    return "redirect:" + "https://www.portal.example/smartManage/#/login?message=" + URLEncoder.encode("验证码已失效", "UTF-8");
                }
                // 选出电话对应的人
                QueryWrapper<SmartUser> queryWrapper2 = new QueryWrapper<>();
                queryWrapper2.eq("deleted", 0);
                queryWrapper2.eq("phone", phone);
                // Users are matched on undeleted status and phone only; cancelled users are not
                // filtered out here.
                List<SmartUser> userc = smartUserService.list(queryWrapper2);
                if (userc.isEmpty()) {
                    return "redirect:" + "https://www.portal.example/smartManage/#/login?message=" + URLEncoder.encode("用户不存在", "UTF-8");
                }
                // 开始插入openid
                userc.get(0).setOpenId(openid);
                int m = wechatScanLoginService.updateSmartUser(userc.get(0));
                // An update that reports zero rows falls through to the system-error redirect.
                if (m > 0) {
                    String token = JWTUtil.getToken(userc.get(0));
                    // 是否有权限
                    QueryWrapper<SmartAuthority> queryWrapper3 = new QueryWrapper<>();
                    queryWrapper3.eq("deleted", 0);
                    queryWrapper3.eq("user_id", userc.get(0).getId());
                    List<SmartAuthority> query = smartAuthorityService.getAuthorByKey(queryWrapper3);
                    if (query.size() > 0) {
                        return "redirect:" + "https://www.portal.example/smartManage/#/wanzai/home?token=" + token;
                    } else {
                        return "redirect:" + "https://www.portal.example/smartManage/#/login?message=" + URLEncoder.encode("无登录权限", "UTF-8");
                    }
                }
            }
        }
        // Reached when code or state is null, when the token exchange returns null, or when the
        // openid update changes no rows.
        return "redirect:" + "https://www.portal.example/smartManage/#/login?message=" + URLEncoder.encode("系统异常", "UTF-8");
    }


    // 插入月用量
    @PassToken
    @Override
    public String insertMonthMeter(String month) {
        // Only null falls back to the current month from TimeExchange2; an empty string is passed
        // to the service as is.
        if (month == null) {
            month = TimeExchange2.getMonth();
        }
        wechatScanLoginService.insertMonthMeter(month);
        // The fixed reply text is returned whatever the service did.
        return "插入完毕";
    }

    //插入水电天数据
    @PassToken
    @Override
    public String insertDayMeter(String day) {
        // Only null falls back to TimeExchange2.getDateStr(); any other value, including an empty
        // one, is used as given.
        if (day == null) {
            day = TimeExchange2.getDateStr();
        }
        wechatScanLoginService.insertDayMeter(day);
        return "插入完毕";
    }

    /**
     * The statistics endpoints from here to getMonElc wrap the service result in CommonResult.ok
     * without changing it.
     */
    @PassToken
    @Override
    public CommonResult getUserIdTj() {
        List<Tj> list = wechatScanLoginService.getUserIdTj();
        return CommonResult.ok(list);

    }

    @PassToken
    @Override
    public CommonResult getUserIdTjt() {
        All list = wechatScanLoginService.getUserIdTjt();
        return CommonResult.ok(list);

    }

    @PassToken
    @Override
    public CommonResult getWaterTj() {
        DAll list = wechatScanLoginService.getWaterTj();
        return CommonResult.ok(list);
    }

    @PassToken
    @Override
    public CommonResult getElcTj() {
        DAll list = wechatScanLoginService.getElcTj();
        return CommonResult.ok(list);
    }
    /**
     * A ParseException raised by the service's date handling is not caught here; it propagates to
     * the caller.
     */
    @PassToken
    @Override
    public CommonResult getMonWater() throws ParseException {
        List<MonthMeterDetail> list = wechatScanLoginService.getMonWater();
        return CommonResult.ok(list);
    }

    @PassToken
    @Override
    public CommonResult getMonElc() throws ParseException {
        List<MonthMeterDetail> list = wechatScanLoginService.getMonElc();
        return CommonResult.ok(list);
    }

    @PassToken
    @Override
    public CommonResult getMeterMonthPage(@RequestBody MeterMonthData meterMonthData, int currentPage, int pageCount) {
        // 开始分页
        PageHelper.startPage(currentPage, pageCount);
        PageInfo<MeterMonthData> list = wechatScanLoginService.getMeterMonthPage(meterMonthData);
        return CommonResult.ok(list);
    }

    @PassToken
    @Override
    public CommonResult getMeterDayPage(@RequestBody MeterMonthData meterMonthData, int currentPage, int pageCount) {
        // 开始分页
        PageHelper.startPage(currentPage, pageCount);
        PageInfo<MeterMonthData> list = wechatScanLoginService.getMeterDayPage(meterMonthData);
        return CommonResult.ok(list);
    }

    @PassToken
    @Override
    public CommonResult getPosition() {
        // The nested BigDecimal lists from RandomTrackAlgorithm are returned unchanged.
        List<List<BigDecimal>> ld = RandomTrackAlgorithm.getPosition();

        return CommonResult.ok(ld);
    }

    @PassToken
    @Override
    public CommonResult vertify(String code) {
        // A blank code is rejected before any outbound HTTP call is made.
        if (StringUtils.isBlank(code)) {
            return CommonResult.fail("请传入code");
        }
        // The WeChat API base, app id and secret come from properties, and the client's js_code is
        // added to them to form the jscode2session request.
        String url = PropertiesUtil.getValue("wx.api") + "/sns/jscode2session?appid=" + PropertiesUtil.getValue("appidx") + "&secret=" + PropertiesUtil.getValue("secretx") + "&js_code=" + code + "&grant_type=authorization_code";
        String json = HttpClientUtils.getInstance().sendHttpGet(url);
        Gson gson = new Gson();
        HashMap<String, String> userMap = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
        String openid = "";
        try {
            // A reply without openid makes get return null, and toString then throws; a null map
            // throws on get. Both cases are caught here and reported as a code error.
            openid = userMap.get("openid").toString();
        } catch (Exception e) {
            return CommonResult.fail("code异常");
        }
        // 选出用户
        QueryWrapper<SmartUser> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("is_cancel", 0);
        queryWrapper1.eq("x_open_id", openid);
        List<SmartUser> user = smartUserService.list(queryWrapper1);
        if (user.isEmpty()) {
            return CommonResult.fail("请绑定后再进入");
        } else {
            // 全部部门
            List<SmartDepartment> departments = smartDepartmentService.list(null);
            // The token is built from the first matched user, while the user array in the reply
            // holds all matches.
            String token = JWTUtil.getToken(user.get(0));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            List<WechatUserVo> userDatas = new ArrayList<>();
            for (SmartUser su : user) {
                WechatUserVo userData = new WechatUserVo();
                userData.setId(su.getId());
                userData.setCardNo(su.getCardNo());
                userData.setTimeGroupId(su.getTimeGroupId());
                userData.setName(su.getName());
                userData.setIdentityId(su.getIdentityId());
                userData.setIdCard(su.getIdCard());
                userData.setSexId(su.getSexId());
                userData.setDepartmentId(su.getDepartmentId());

                // The name path starts from the department's parent, so the user's own department
                // is left out; for C under B under A it yields "A/B", and a top-level department
                // yields an empty name.
                Optional<SmartDepartment> department = departments.stream().filter(e -> e.getId().equals(su.getDepartmentId())).findFirst();
                if (department != null && department.isPresent()) {
                    String departmentName = this.QueryParentDepartments(department.get().getParentId(), departments, null);
                    userData.setDepartmentName(departmentName == null ? "" : departmentName);
                }

                userData.setHeadImage(su.getHeadImage());
                userData.setGrade(su.getGrade());
                userData.setCollege(su.getCollege());
                userData.setSpeciality(su.getSpeciality());
                userData.setSchoolClass(su.getSchoolClass());
                userData.setCampus(su.getCampus());
                userData.setDormitoryNumber(su.getDormitoryNumber());
                userData.setPhone(su.getPhone());
                userData.setAffiliate(su.getAffiliate());
                userData.setTitle(su.getTitle());
                userData.setAddress(su.getAddress());
                userData.setNation(su.getNation());
                userData.setOfStudent(su.getOfStudent());
                userData.setGraduate(su.getGraduate());
                userData.setDuties(su.getDuties());
                userData.setIsPush(su.getIsPush());
                userData.setIsCancel(su.getIsCancel());
                userData.setOpenId(su.getOpenId());
                userData.setXOpenId(su.getXOpenId());
                userData.setGzhOpenId(su.getGzhOpenId());
                userData.setXwStudentUid(su.getXwStudentUid());
                userData.setBsStudentNo(su.getBsStudentNo());
                userData.setXwTeacherCode(su.getXwTeacherCode());
                userData.setBsStaffCode(su.getBsStaffCode());
                userDatas.add(userData);
            }
            jsonObject.put("user", userDatas);
            // The reply body here is the JSON text of the object, whereas vertifyMessage returns
            // the JSONObject itself.
            return CommonResult.ok(jsonObject.toString());
        }
    }

    /**
     * Walks up parent ids, putting each found name in front of the path so far; it stops when a
     * parent id is not in the list, and returns null if the first lookup fails. The parent chain
     * must end at an id that is not in the list, or the recursion never stops.
     */
    private String QueryParentDepartments(Integer parentID, List<SmartDepartment> lists, String departmentStr) {
        Optional<SmartDepartment> data = lists.stream().filter(e -> e.getId().equals(parentID)).findFirst();
        if (data != null && data.isPresent()) {
            departmentStr = departmentStr == null
                    ? data.get().getName()
                    : data.get().getName() + "/" + departmentStr;
            departmentStr = this.QueryParentDepartments(data.get().getParentId(), lists, departmentStr);
        }
        return departmentStr;
    }

    @PassToken
    @Override
    public CommonResult sendMessage(String phone) {
        // Only a phone that belongs to an undeleted, uncancelled user can receive a code.
        QueryWrapper<SmartUser> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("phone", phone);
        queryWrapper1.eq("is_cancel", 0);
        List<SmartUser> list = smartUserService.list(queryWrapper1);
        if (list.isEmpty()) {
            return CommonResult.fail("该手机无权限登录");
        }
        // 一分钟内已发验证码
        QueryWrapper<SmsCode> queryWrapper2 = new QueryWrapper<>();
        queryWrapper2.eq("deleted", 0);
        queryWrapper2.eq("is_verify", 0);
        queryWrapper2.eq("phone_number", phone);
        queryWrapper2.ge("expiration_time", new Date());
        List<SmsCode> listc = smsCodeService.getSmsCodeByKey(queryWrapper2);
        if (!listc.isEmpty()) {
            return CommonResult.fail("操作频繁，请稍后再试");
        }
        // The code comes from GetVertifyCode with length argument 6 and is stored in plain form so
        // later lookups can match it exactly.
        String code = GetVertifyCode.getRandomNumCode(6);
        SmsCode smsCode = new SmsCode();
        smsCode.setId(UUIDUtil.generateID());
        smsCode.setPhoneNumber(phone);
        smsCode.setCode(code);
        // 1000 * 60 ms adds 60 seconds to the current time.
        long time = new Date().getTime() + 1000 * 60;
        smsCode.setExpirationTime(new Date(time));
        smsCode.setIsVerify("0");
        smsCode.setDeleted(0);
        // The row is saved before the SMS goes out, so a failed send still leaves a live code that
        // blocks another request for the rest of that minute.
        int m = smsCodeService.insertSmsCode(smsCode);
        if (m > 0) {
            String message = SendSms.sendSms(phone, code);
            // A send counts as successful only if the provider's reply text contains the substring
            // success.
            if (message.contains("success")) {
                return CommonResult.ok("发送成功");
            }
        }
        return CommonResult.fail("操作失败");
    }

    @PassToken
    @Override
    public CommonResult vertifyMessage(String phone, String code, String wxcode) {
        // The SMS code is checked before wxcode, so a request with a valid code but no wxcode gets
        // the wxcode message, while an invalid code fails first.
        QueryWrapper<SmsCode> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("is_verify", 0);
        queryWrapper1.eq("phone_number", phone);
        queryWrapper1.eq("code", code);
        queryWrapper1.ge("expiration_time", new Date());
        List<SmsCode> listc = smsCodeService.getSmsCodeByKey(queryWrapper1);
        if (listc.isEmpty()) {
            return CommonResult.fail("验证码已失效");
        }
        if (StringUtils.isBlank(wxcode)) {
            return CommonResult.fail("请传入wxcode");
        }
        String url = PropertiesUtil.getValue("wx.api") + "/sns/jscode2session?appid=" + PropertiesUtil.getValue("appidx") + "&secret=" + PropertiesUtil.getValue("secretx") + "&js_code=" + wxcode + "&grant_type=authorization_code";
        String json = HttpClientUtils.getInstance().sendHttpGet(url);
        Gson gson = new Gson();
        HashMap<String, String> userMap = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
        String openid = "";
        try {
            openid = userMap.get("openid").toString();
        } catch (Exception e) {
            return CommonResult.fail("wxcode异常");
        }
        // As in bindcallback, the match is on phone and undeleted status only, and the first user
        // in the list is the one bound.
        QueryWrapper<SmartUser> queryWrapper2 = new QueryWrapper<>();
        queryWrapper2.eq("deleted", 0);
        queryWrapper2.eq("phone", phone);
        List<SmartUser> user = smartUserService.list(queryWrapper2);
        if (user.isEmpty()) {
            return CommonResult.fail("该用户不存在");
        }
        user.get(0).setXOpenId(openid);
        // The update's return value is not used; the token and user are returned either way.
        smartUserService.updateSmartUser(user.get(0));
        String token = JWTUtil.getToken(user.get(0));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        // The whole SmartUser entity is placed in the reply, not the WechatUserVo built by
        // vertify.
        jsonObject.put("user", user.get(0));
        return CommonResult.ok(jsonObject);
    }

}
