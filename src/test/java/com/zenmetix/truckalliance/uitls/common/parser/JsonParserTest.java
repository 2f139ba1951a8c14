/*
 * Checks JsonParser on raw answer text: only a wh_code of 60000 makes an answer usable, and the
 * tip message comes from the answer's message field or, when the text cannot be parsed, from a
 * fixed text.
 */
package com.zenmetix.truckalliance.uitls.common.parser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JsonParserTest {

    @Test
    public void onlyWhCode60000IsUsable() {
        assertTrue(JsonParser.isUsableDate("{\"wh_code\":60000,\"message\":\"ok\"}"));
        assertFalse(JsonParser.isUsableDate("{\"wh_code\":60001,\"message\":\"密码错误\"}"));
        assertFalse(JsonParser.isUsableDate("{\"message\":\"no code\"}"));
        // A non-JSON page and an empty string both give false rather than an exception.
        assertFalse(JsonParser.isUsableDate("<html>502</html>"));
        assertFalse(JsonParser.isUsableDate(""));
    }

    @Test
    public void tipMessageComesFromTheResponseOrTheFixedTip() {
        assertEquals("密码错误", JsonParser.getTipMessage("{\"wh_code\":60001,\"message\":\"密码错误\"}"));
        assertEquals("json解析异常", JsonParser.getTipMessage("<html>502</html>"));
        assertEquals("json解析异常", JsonParser.getTipMessage(""));
    }
}
