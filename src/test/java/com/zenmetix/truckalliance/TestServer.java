package com.zenmetix.truckalliance;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import backend.BackendServer;

/**
 * Starts the backend stand-in once per test JVM on the port surefire's {@code stub.port} gives,
 * and reads its state for tests. Robolectric loads a test's classes, and the server classes they
 * name, in a sandbox class loader, and another sandbox has its own copy of every static. So the
 * server that answers is registered as a platform MBean, which code from any loader reaches:
 * start() does nothing once it is there, and the readers below ask that server.
 */
public final class TestServer {

    private static final String NAME = "truckalliance:type=BackendServer";

    /** What the running server offers in-process; Strings only, so any class loader can call it. */
    public interface Access {
        String call(String path, String body);

        String table(String name);
    }

    private TestServer() {
    }

    public static void start() {
        synchronized (NAME) { // a string literal is one object for every class loader
            try {
                MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
                ObjectName name = new ObjectName(NAME);
                // Only the first start in the JVM creates a server; every later sandbox finds the
                // MBean registered and reuses it.
                if (!beans.isRegistered(name)) {
                    // Port 18080 when stub.port is not set.
                    final BackendServer server = BackendServer.start(Integer.getInteger("stub.port", 18080));
                    // StandardMBean with Access.class exposes call and table as operations taking
                    // and returning Strings, so a caller from any class loader passes no class of
                    // its own.
                    beans.registerMBean(new StandardMBean(new Access() {
                        @Override
                        public String call(String path, String body) {
                            return server.call(path, body);
                        }

                        @Override
                        public String table(String table) {
                            return server.table(table);
                        }
                    }, Access.class), name);
                }
            } catch (Exception e) {
                throw new IllegalStateException("the backend stand-in did not start", e);
            }
        }
    }

    /** Calls an API path (relative to App.BASE_URL, e.g. "payInterface/v1/wxNotify") with a JSON body. */
    public static JSONObject call(String path, Object body) {
        // A String body goes as it is; anything else is serialized with fastjson first.
        return JSON.parseObject(access("call", path, body instanceof String ? body : JSON.toJSONString(body)));
    }

    /** A table of the server's state: users, sms, orders, reports, feedbacks, posts, comments, ... */
    public static Object table(String name) {
        return JSON.parse(access("table", name));
    }

    /** The SMS code last sent to this phone, or null. */
    public static String smsCode(String phone) {
        // The sms table is a JSON object keyed by phone.
        JSONObject sms = ((JSONObject) table("sms")).getJSONObject(phone);
        return sms == null ? null : sms.getString("code");
    }

    /** The stored user with this phone (passWord included), or null. */
    public static JSONObject user(String phone) {
        // The users table is an array; the first user whose phone matches is returned.
        for (Object user : (JSONArray) table("users")) {
            if (phone.equals(((JSONObject) user).getString("phone"))) {
                return (JSONObject) user;
            }
        }
        return null;
    }

    private static String access(String operation, Object... args) {
        // start() first, so a reader works even if the test has not started the server.
        start();
        String[] signature = new String[args.length];
        // Every parameter is declared String, matching Access's methods; callers pass only
        // Strings.
        Arrays.fill(signature, String.class.getName());
        try {
            return (String) ManagementFactory.getPlatformMBeanServer()
                    .invoke(new ObjectName(NAME), operation, args, signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
