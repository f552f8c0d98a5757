/*
 * Maps a reward type code to the Chinese label shown for it. Codes 1 to 16 each have their own
 * label, and any other value, including zero or negatives, falls back to the generic coin label.
 */
package unnamed;

public class RewardTypeText {
    public static String getRewardName(int type) {
        String name;
        switch (type) {
            case 1:
                name = "首页随机奖励";
                break;
            case 2:
                name = "签到奖励";
                break;
            case 3:
                name = "填写邀请码奖励";
                break;
            case 4:
                name = "邀请好友奖励";
                break;
            case 5:
                name = "提现奖励";
                break;
            case 6:
                name = "大转盘宝箱";
                break;
            case 7:
                name = "看视频奖励";
                break;
            case 8:
                name = "金币翻倍";
                break;
            case 9:
                name = "大转盘中奖";
                break;
            case 10:
                name = "开宝箱奖励";
                break;
            case 11:
                name = "步数兑换幸运奖励";
                break;
            case 12:
                name = "时段奖励";
                break;
            case 13:
                name = "步数兑换";
                break;
            case 14:
                name = "游戏奖励";
                break;
            case 15:
                name = "宝箱看视频奖励";
                break;
            case 16:
                name = "邀请翻倍奖励";
                break;
            // Unknown codes return a label instead of null or an exception, so callers can display
            // the result directly.
            default:
                name = "金币";
                break;
        }
        return name;
    }


}
