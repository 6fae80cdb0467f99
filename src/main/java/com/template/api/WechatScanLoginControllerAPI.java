/*
 * Declares the HTTP endpoints for WeChat QR login and binding, mini-program SMS login, meter usage
 * aggregation and statistics. The first four return redirect targets rather than JSON. The test
 * shows the login flow as /login, then WeChat calling /callback with code and state. Binding goes
 * from /bindUserMac to /bindcallback, which ties the openid to the user whose SMS code matches.
 */
package com.template.api;

import com.template.model.result.CommonResult;
import com.template.model.tongji.MeterMonthData;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

public interface WechatScanLoginControllerAPI {

    @RequestMapping("/login")
    String login(Model model) throws UnsupportedEncodingException;

    @RequestMapping("/callback")
    String callback(String code, String state) throws UnsupportedEncodingException;

    @RequestMapping("/bindUserMac")
    String bindUserMac(String phone, String messageCode) throws UnsupportedEncodingException;

    @RequestMapping("/bindcallback")
    String bindcallback(String code, String state, String phone, String messageCode) throws UnsupportedEncodingException;

    @ResponseBody
    @RequestMapping("/insertMonthMeter")
    String insertMonthMeter(String month);

    /**
     * Answers 插入完毕. Without a day, the test shows today's readings being aggregated, and rerunning
     * a day replaces its rows.
     */
    @ResponseBody
    @RequestMapping("/insertDayMeter")
    String insertDayMeter(String day);

    @ResponseBody
    @RequestMapping("/getUserIdTj")
    CommonResult getUserIdTj();

    @ResponseBody
    @RequestMapping("/getUserIdTjt")
    CommonResult getUserIdTjt();

    @ResponseBody
    @RequestMapping("/getWaterTj")
    CommonResult getWaterTj();

    @ResponseBody
    @RequestMapping("/getElcTj")
    CommonResult getElcTj();

    @ResponseBody
    @RequestMapping("/getMonWater")
    CommonResult getMonWater() throws ParseException;

    @ResponseBody
    @RequestMapping("/getMonElc")
    CommonResult getMonElc() throws ParseException;

    /**
     * currentPage is the one-based page number and pageCount the page size. The test posts the
     * filter as a JSON body.
     */
    @ResponseBody
    @PostMapping("/getMeterMonthPage")
    CommonResult getMeterMonthPage(MeterMonthData meterMonthData, int currentPage, int pageCount);

    @ResponseBody
    @PostMapping("/getMeterDayPage")
    CommonResult getMeterDayPage(MeterMonthData meterMonthData, int currentPage, int pageCount);

    @ResponseBody
    @RequestMapping("/getPosition")
    CommonResult getPosition();

    @ResponseBody
    @RequestMapping("/vertify")
    CommonResult vertify(String code);

    /**
     * Sends a six-digit code. A second request while the earlier code is unexpired answers
     * 操作频繁，请稍后再试.
     */
    @ResponseBody
    @RequestMapping("/sendMessage")
    CommonResult sendMessage(String phone);

    @ResponseBody
    @RequestMapping("/vertifyMessage")
    CommonResult vertifyMessage(String phone, String code, String wxcode);
}
