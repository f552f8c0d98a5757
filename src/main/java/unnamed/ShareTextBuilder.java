package unnamed;

/**
 * The invite text that is shared with friends.
 */
public class ShareTextBuilder {

    /**
     * appName: the app's name; code: the user's invite code; money: the yuan a new user gets for
     * entering the code.
     */
    public static String build(String appName, String code, String money) {
        return "我在用【" + appName + "】走路赚钱，每天走一走就能领现金！下载" + appName
                + "，填写我的邀请码 " + code + "，立得" + money + "元，一起来赚钱吧！";
    }
}
