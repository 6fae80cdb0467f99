/*
 * Runs the application against a MySQL test database and a local HTTP process on port 8090, which
 * the configured WeChat URLs point to, and drives the endpoints through MockMvc. Each test starts
 * from truncated tables seeded with three nested departments, four users and one login grant. It
 * then checks redirects, JSON messages and database rows for QR login and binding, mini-program
 * SMS login, meter aggregation, user counts, paging and the random track.
 */
package com.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.auth0.jwt.JWT;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

import java.math.BigDecimal;
import java.net.Socket;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest(properties = "spring.datasource.url=jdbc:mysql://localhost:3306/smart_test?createDatabaseIfNotExist=true")
@AutoConfigureMockMvc
class WechatScanLoginControllerTest {

    private static Process standIn;
    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbc;

    @BeforeAll
    static void startStandIn() throws Exception {
        // The java launcher compiles and runs the single source file, and the process shares this
        // console.
        standIn = new ProcessBuilder("java", "stubs/StandIn.java").inheritIO().start();
        // Polls port 8090 up to 150 times with 200 ms pauses, about 30 seconds, and returns as
        // soon as a connection succeeds.
        for (int i = 0; i < 150; i++) {
            try (Socket socket = new Socket("localhost", 8090)) {
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("stand-in did not start");
    }

    @AfterAll
    static void stopStandIn() {
        standIn.destroy();
    }

    @BeforeEach
    void data() {
        // TRUNCATE empties each table and resets its auto-increment ids, so seeded and generated
        // ids start fresh in every test.
        for (String table : List.of("smart_user", "smart_authority", "smart_department", "sms_code", "meter_reading", "meter_day", "meter_month")) {
            jdbc.execute("TRUNCATE " + table);
        }
        jdbc.update("INSERT INTO smart_department (id, name, parent_id) VALUES (1, '某大学', 0), (2, '计算机学院', 1), (3, '软件1班', 2)");
        // User 1 is active with a grant, and user 2 already holds openid o_li but has no grant.
        // User 3 has phone 110, and user 4 is deleted, so counts and lookups skip it.
        jdbc.update("INSERT INTO smart_user (id, name, identity_id, department_id, phone, open_id, deleted) VALUES (1, '张三', 1, 3, '13800000001', NULL, 0),"
                + " (2, '李四', 2, 3, '13800000002', 'o_li', 0), (3, '王五', 1, 2, '110', NULL, 0), (4, '赵六', 2, 3, '13800000004', NULL, 1)");
        jdbc.update("INSERT INTO smart_authority (user_id) VALUES (1)");
    }

    private String redirect(String url) throws Exception {
        return mvc.perform(get(url)).andReturn().getResponse().getRedirectedUrl();
    }

    private static String message(String text) {
        return "#/login?message=" + URLEncoder.encode(text, UTF_8);
    }

    private String smsCode(String phone) throws Exception {
        mvc.perform(get("/sendMessage").param("phone", phone)).andExpect(jsonPath("$.data").value("发送成功"));
        // The expiry filter picks the code just stored, since the helper has already asserted a
        // successful send.
        return jdbc.queryForObject("SELECT code FROM sms_code WHERE phone_number = ? AND expiration_time > NOW()", String.class, phone);
    }

    private JSONObject json(String url) throws Exception {
        return json(get(url));
    }

    private JSONObject json(RequestBuilder request) throws Exception {
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(UTF_8));
    }

    private String msg(String url) throws Exception {
        return json(url).getString("msg");
    }

    private String data(String url) throws Exception {
        return json(url).getString("data");
    }

    @Test
    void webLoginAndBindThroughQrCode() throws Exception {
        String url = redirect("/login");
        assertThat(url).startsWith("http://localhost:8090/connect/qrconnect?appid=wx_portal_appid&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2Fcallback&");
        // Extracts the hex state between state= and #wechat_redirect so later callbacks can reuse
        // it.
        String state = url.replaceAll(".*state=(\\w+)#wechat_redirect", "$1");
        // Failure cases: no user for the openid, a user without a grant, a state that is valid hex
        // but not the server's, and a state that is not hex at all.
        assertThat(redirect("/callback?code=nobody&state=" + state)).endsWith(message("请绑定信息"));
        assertThat(redirect("/callback?code=li&state=" + state)).endsWith(message("无登录权限"));
        assertThat(redirect("/callback?code=li&state=00112233445566778899AABBCCDDEEFF")).endsWith(message("请勿非法进入"));
        assertThat(redirect("/callback?code=li&state=not-hex")).endsWith(message("请勿非法进入"));

        assertThat(redirect("/bindUserMac?phone=&messageCode=1")).endsWith(message("请输入信息"));
        // The bind redirect must carry phone and messageCode inside the encoded redirect_uri.
        assertThat(redirect("/bindUserMac?phone=13800000001&messageCode=123456"))
                .contains("&redirect_uri=" + URLEncoder.encode("http://localhost:8080/bindcallback?phone=13800000001&messageCode=123456", UTF_8) + "&");
        String bind = "/bindcallback?code=zhang&state=" + state + "&phone=13800000001&messageCode=";
        // A code never sent for this phone is refused before any binding happens.
        assertThat(redirect(bind + "123456")).endsWith(message("验证码已失效"));
        // With a real code, binding stores o_zhang for user 1 and redirects home with a token
        // identical to the one a later plain login gets.
        String home = redirect(bind + smsCode("13800000001"));
        assertThat(jdbc.queryForObject("SELECT open_id FROM smart_user WHERE id = 1", String.class)).isEqualTo("o_zhang");
        String login = redirect("/callback?code=zhang&state=" + state);
        assertThat(login).startsWith("https://www.portal.example/smartManage/#/wanzai/home?token=").isEqualTo(home);
        assertThat(JWT.decode(login.substring(login.indexOf("token=") + 6)).getAudience()).containsExactly("1");
    }

    @Test
    void miniProgramLoginWithSmsCode() throws Exception {
        // Mini-program failures: an empty code, a malformed code, and an openid not yet bound to
        // any user.
        assertThat(msg("/vertify?code=")).isEqualTo("请传入code");
        assertThat(msg("/vertify?code=bad-code!")).isEqualTo("code异常");
        assertThat(msg("/vertify?code=mini")).isEqualTo("请绑定后再进入");
        // An unknown phone is refused. Phone 110 belongs to user 3, yet the send still fails with
        // 操作失败.
        assertThat(msg("/sendMessage?phone=13900000000")).isEqualTo("该手机无权限登录");
        assertThat(msg("/sendMessage?phone=110")).isEqualTo("操作失败");

        String code = smsCode("13800000002");
        assertThat(code).matches("\\d{6}");
        assertThat(msg("/sendMessage?phone=13800000002")).isEqualTo("操作频繁，请稍后再试");
        assertThat(msg("/vertifyMessage?phone=13800000002&wxcode=mini&code=wrong")).isEqualTo("验证码已失效");
        // The right code binds o_mini to user 2 as x_open_id and returns a token.
        assertThat(json("/vertifyMessage?phone=13800000002&wxcode=mini&code=" + code).getJSONObject("data").getString("token")).isNotBlank();
        assertThat(jdbc.queryForObject("SELECT x_open_id FROM smart_user WHERE id = 2", String.class)).isEqualTo("o_mini");

        JSONObject data = JSON.parseObject(data("/vertify?code=mini"));
        assertThat(JWT.decode(data.getString("token")).getAudience()).containsExactly("2");
        // departmentName joins the ancestors of user 2's department 3, starting from the root and
        // leaving out department 3 itself.
        assertThat(data.getJSONArray("user").getJSONObject(0).getString("departmentName")).isEqualTo("某大学/计算机学院");
    }

    @Test
    void dayAndMonthUsageAndTotals() throws Exception {
        // Per meter, type and day, usage is the largest minus the smallest reading. On the first
        // day M1 water reads 10, 15 and 12, giving 5; M1 electricity 130 minus 100 gives 30; and
        // M2 water gives 7.
        jdbc.update("INSERT INTO meter_reading (meter_no, type, reading, read_time) VALUES ('M1',1,10,'2026-01-05'),('M1',1,15,'2026-01-05 20:00'),"
                + "('M1',1,12,'2026-01-05 12:00'),('M1',2,100,'2026-01-05'),('M1',2,130,'2026-01-05 23:59'),('M2',1,0,'2026-01-05'),('M2',1,7,'2026-01-05 9:00'),"
                + "('M1',1,15,'2026-01-06'),('M1',1,20,'2026-01-06 18:00'),('M1',1,2,'2026-01-07'),('M1',1,20,CURDATE()),('M1',1,23.5,NOW()),('M1',2,131,CURDATE()),('M1',2,140,NOW())");
        // The first day is aggregated twice to show that the replace leaves one row per meter,
        // type and day.
        for (String day : List.of("2026-01-05", "2026-01-06", "2026-01-05")) {
            mvc.perform(get("/insertDayMeter").param("day", day)).andExpect(content().string("插入完毕"));
        }
        // Without a parameter, today is aggregated: M1 water 23.5 minus 20 gives 3.50, and
        // electricity 140 minus 131 gives 9.00. The lone reading on the third day is never
        // aggregated.
        mvc.perform(get("/insertDayMeter"));
        mvc.perform(get("/insertMonthMeter").param("month", "2026-01"));
        mvc.perform(get("/insertMonthMeter"));
        String today = LocalDate.now().toString();
        String month = today.substring(0, 7);
        assertThat(jdbc.queryForList("SELECT CONCAT_WS(' ', meter_no, type, period, amount) FROM meter_day ORDER BY period, meter_no, type", String.class))
                .containsExactly("M1 1 2026-01-05 5.00", "M1 2 2026-01-05 30.00", "M2 1 2026-01-05 7.00", "M1 1 2026-01-06 5.00",
                        "M1 1 " + today + " 3.50", "M1 2 " + today + " 9.00");

        // Monthly water sums M1 5 + 5 and M2 7 into 17.00 for the seeded month, and gives 3.50 for
        // the current month.
        assertThat(data("/getMonWater")).isEqualTo("[{\"period\":\"2026-01\",\"amount\":17.00},{\"period\":\"" + month + "\",\"amount\":3.50}]");

        // 近7天：7天前不计入
        jdbc.update("INSERT INTO meter_day (meter_no, type, period, amount) VALUES ('M3', 1, ?, 1), ('M3', 1, ?, 2)",
                LocalDate.now().minusDays(7).toString(), LocalDate.now().minusDays(6).toString());
        // Days are summed across meters and ordered, so the values read 2.00 for six days ago,
        // then 3.50 for today.
        assertThat(data("/getWaterTj")).isEqualTo("{\"names\":[\"" + LocalDate.now().minusDays(6) + "\",\"" + today + "\"],\"values\":[2.00,3.50]}");
    }

    @Test
    void userStatistics() throws Exception {
        // Deleted user 4 is skipped, leaving identity 1 with users 1 and 3 and identity 2 with
        // user 2.
        assertThat(data("/getUserIdTj")).isEqualTo("[{\"name\":\"1\",\"value\":2},{\"name\":\"2\",\"value\":1}]");
        assertThat(data("/getUserIdTjt")).isEqualTo("{\"names\":[\"1\",\"2\"],\"values\":[2,1]}");
    }

    @Test
    void meterPages() throws Exception {
        jdbc.update("INSERT INTO meter_month (meter_no, type, period, amount) VALUES ('M1', 1, '2026-01', 1), ('M1', 2, '2026-01', 2), ('M2', 1, '2026-01', 3),"
                + " ('M1', 1, '2026-02', 4), ('M2', 2, '2026-02', 5)");
        // The day table gets the same five rows with a day suffix, so both endpoints must give
        // identical pages.
        jdbc.update("INSERT INTO meter_day (meter_no, type, period, amount) SELECT meter_no, type, CONCAT(period, '-01'), amount FROM meter_month");
        for (String page : List.of("/getMeterMonthPage", "/getMeterDayPage")) {
            // An empty filter returns all five rows as three pages of two, the first page ordered
            // by period, meter and type. Filtering on M1 water leaves two rows on one page.
            assertThat(page(page, "{}")).isEqualTo("5 3 [1.00,2.00]");
            assertThat(page(page, "{\"type\":1,\"meterNo\":\"M1\"}")).isEqualTo("2 1 [1.00,4.00]");
        }
    }

    private String page(String page, String filter) throws Exception {
        JSONObject data = json(post(page + "?currentPage=1&pageCount=2").contentType("application/json").content(filter)).getJSONObject("data");
        return data.get("total") + " " + data.get("pages") + " " + JSONPath.eval(data, "$.list.amount");
    }

    @Test
    void randomTrack() throws Exception {
        var track = json("/getPosition").getJSONArray("data");
        assertThat(track).hasSize(20);
        // The first point equals the fixed start, and each later point moves at most 0.001 on each
        // axis.
        assertThat(track.getJSONArray(0)).containsExactly(new BigDecimal("114.440000"), new BigDecimal("28.110000"));
        for (int i = 1; i < 20; i++) {
            for (int axis = 0; axis < 2; axis++) {
                BigDecimal step = track.getJSONArray(i).getBigDecimal(axis).subtract(track.getJSONArray(i - 1).getBigDecimal(axis));
                assertThat(step.abs()).isLessThanOrEqualTo(new BigDecimal("0.001"));
            }
        }
    }
}
