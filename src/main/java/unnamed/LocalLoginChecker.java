/*
 * Only the one fixed number paired with the one fixed code passes isLocalAccount; a null argument
 * fails its equals checks, and isTestPhone always answers false.
 */
package unnamed;

/**
 * 本地账号：演示账号（与启动页的演示账号相同）不经服务器登录；测试号码免发短信
 */
public class LocalLoginChecker {

    public static boolean isLocalAccount(String phone, String code) {
        return "12355556666".equals(phone) && "666666".equals(code);
    }

    /** The code names no test number, so every number gets its code by SMS. */
    public static boolean isTestPhone(String phone) {
        return false;
    }
}
