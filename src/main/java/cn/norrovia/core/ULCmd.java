package cn.norrovia.core;

/**
 * Message path constants. The in/out in each comment marks direction; the MSG_/REMSG_ prefix does
 * not, since some REMSG_ paths are marked out. Two paths are shared by two constants
 * ("/c/exitGame", "/c/useCdkey"), so the string alone does not tell a request from a result.
 * Letter case varies between paths (/c/OpenLogin, /c/openPay, /c/getuserInfo), so keep each one
 * exactly as written.
 */
public class ULCmd {

    // 请求登录 out
    public static final  String MSG_CMD_LOGIN = "/c/login";

    // 请求退出游戏(条件不能退出) out
    public static final String MSG_CMD_AUTHQUIT = "/c/authQuit";

    // 请求退出游戏(确认退出) out
    public static final String MSG_CMD_EXITGAME = "/c/exitGame";

    // 请求支付 out
    public static final String MSG_CMD_OPENPAY = "/c/openPay";

    // 请求兑换礼包 out
    public static final String MSG_CMD_EXCHANGEGIFT = "/c/exchangeGift";

    // 请求升级 out
    public static final String MSG_CMD_LEVELUP = "/c/levelUp";

    // 角色信息 out
    public static final String MSG_CMD_SETCHARINFO = "/c/setCharInfo";

    // 打开版本管理 out
    public static final String MSG_CMD_SETVERSION = "/c/setVersion";

    // 打开会员中心 out
    public static final String MSG_CMD_OPENMEMBERCENTER = "/c/openMemberCenter";

    // 打开登录UI in
    public static final String MSG_CMD_OPENLOGIN = "/c/OpenLogin";

    // 登录UI加载完成，用于告知登录UI组件是否可用 out
    public static final String MSG_CMD_LOGINUIINITED = "/c/LoginUIInited";

    // 打开关于UI in
    public static final String MSG_CMD_OPENABOUT = "/c/OpenAbout";

    // 打开论坛 in
    public static final String MSG_CMD_OPENBBS = "/c/OpenBBS";

    // 通过WebView打开给定的URL，URL应该合法 in
    public static final String MSG_CMD_OPENWEB = "/c/OpenWeb";
    /**
     * Separate path from MSG_CMD_OPENWEB; the two are not aliases.
     */
    public static final String MSG_CMD_OPENWEBVIEW = "/c/ulWebView";

    // 打开分享 in
    public static final String MSG_CMD_OPENSHARE = "/c/openShare";

    // 打开百变超人 in
    public static final String MSG_CMD_OPENPLATFORM = "/c/openPlatform";

    /**
     * Separate path from MSG_CMD_OPENULMOREGAME below.
     */
    public static final String MSG_CMD_OPENMOREGAME = "/c/openMoreGame";

    public static final String MSG_CMD_OPENULMOREGAME = "/c/openUlMoreGame";

    public static final String MSG_CMD_RETURNMAINSCENE = "/c/returnMainScene";

    /**
     * The use path is the same string as REMSG_CMD_USECDKEY. The matching result paths are
     * REMSG_CMD_RESULTGETCDKEY and REMSG_CMD_RESULTUSECDKEY.
     */
    public static final String MSG_CMD_GETCDKEY ="/c/getCdkey";

    public static final String MSG_CMD_USECDKEY = "/c/useCdkey";

    // 获取渠道号 out
    public static final String MSG_CMD_GETCHANNELID = "/c/getChannelId";

    // 打开广告页 out
    public static final String MSG_CMD_OPENADV = "/c/openAdv";

    // 点击广告 out
    public static final String MSG_CMD_CLICKNATIVEADV = "/c/clickNativeAdv";

    // 关闭广告页 out
    public static final String MSG_CMD_CLOSEADV = "/c/closeAdv";

    // 暂停游戏 out
    public static final String MSG_CMD_PAUSEGAME = "/c/pauseGame";

    // 结束游戏 空 out
    public static final String MSG_CMD_ENDGAME = "/c/endGame";

    // 游戏模块结束 空 out
    public static final String MSG_CMD_ENDSTATE = "/c/endStage";

    // 登录结果 in
    public static final String REMSG_CMD_LOGINRESULT = "/c/loginResult";

    // 登录成功 in
    public static final String REMSG_CMD_LOGINSUCCESS = "/c/loginSuccess";

    // 登录失败 in
    public static final String REMSG_CMD_LOGINSDKFAILED = "/c/loginSdkFailed";

    // 登录取消 in
    public static final String REMSG_CMD_LOGINCANCEL = "/c/loginCancel";

    // 注销账号 in
    public static final String REMSG_CMD_LOGINLOGOUT = "/c/loginLogout";

    // 退出结果 in
    public static final String REMSG_CMD_EXITGAME = "/c/exitGame";

    // 支付成功 in
    public static final String REMSG_CMD_PAYMENTSUCCESS = "/c/paymentSuccess";

    // 支付错误 in
    public static final String REMSG_CMD_PAYMENTERROR = "/c/paymentError";

    // 支付取消 in
    public static final String REMSG_CMD_PAYMENTCANCEL = "/c/paymentCancel";

    // 质控配置通知 in
    public static final String REMSG_CMD_COPCONFIG = "/c/copConfig";

    // 关于 in
    public static final String REMSG_CMD_GAMEABOUT = "/c/gameAbout";

    // 帮助 in
    public static final String REMSG_CMD_GAMEHELP = "/c/gameHelp";

    // 暂停音乐事件 in
    public static final String REMSG_CMD_PAUSESOUND = "/c/pauseSound";

    // 返回音乐事件in
    public static final String REMSG_CMD_RESUMESOUND = "/c/resumeSound";

    // 推送奖励信息 in
    public static final String REMSG_CMD_PUSHREWARDS = "/c/pushRewards";

    // 获取CDKEY in
    public static final String REMSG_CMD_RESULTGETCDKEY = "/c/resultGetCdkey";

    // 获取使用CDKEY TODO in
    public static final String REMSG_CMD_USECDKEY = "/c/useCdkey";

    // 获取使用CDKEY结果 in
    public static final String REMSG_CMD_RESULTUSECDKEY = "/c/resultUseCdkey";

    // 通知SDK消耗 in
    public static final String REMSG_CMD_RESULTCONSUME = "/c/resultConsume";

    // 通知SDK领取积分结果 in
    public static final String REMSG_CMD_RESULTPOINT = "/c/resultPoint";

    // 通知SDK添加广告结果 TODO out
    public static final String REMSG_CMD_RESULTADDADV = "/c/resultAddAdv";

    // 上传支付信息给统计 in
    public static final String REMSG_CMD_PREPAYRESULT = "/c/prePayResult";

    // 通知SDK游戏支付结果 in
    public static final String REMSG_CMD_PAYRESULT = "/c/payResult";

    // 通知SDK游戏分享结果 in
    public static final String REMSG_CMD_SHARERESULT = "/c/shareResult";

    //通知游戏用户信息 in
    public static final String REMSG_CMD_ONLINEDATA = "/c/onlineData";

    //通知SDK游戏礼包结果 in
    public static final String REMSG_CMD_GIFTSHOWRESULT = "/c/giftShowResult";

    //游戏上报megadata数据 in
    public static final String REMSG_CMD_MEGADATASERVER = "/c/megadataServer";


    //通知FOS登陆结果 TODO in 预留
    public static final String REMSG_CMD_ISLOGINRESULT = "/c/isLoginResult";

    //通知SDK游戏用户信息 in
    public static final String REMSG_CMD_USERINFORESULT = "/c/userInfoResult";

    //通知FOS生命周期 in
    public static final String REMSG_CMD_LIFECYCLE = "/c/lifeCycle";

    //告诉SDK要获取到必要信息 out
    public static final String REMSG_CMD_GETUSERINFO = "/c/getuserInfo";

    // 退出TODO out
    public static final String MSG_CMD_EXIST = "/c/Exist";

    /**
     * Ad result paths, one each for open, click and close of regular and native ads. No direction
     * is marked for these.
     */
    public static final String REMSG_CMD_OPENADVRESULT = "/c/openAdvResult";

    public static final String REMSG_CMD_CLICKADVRESULT = "/c/clickAdvResult";

    public static final String REMSG_CMD_CLOSEADVRESULT = "/c/closeAdvResult";

    public static final String REMSG_CMD_OPENNATIVEADVRESULT = "/c/openNativeAdvResult";

    public static final String REMSG_CMD_CLOSENATIVEADVRESULT = "/c/closeNativeAdvResult";

    public static final String REMSG_CMD_CLICKNATIVEADVRESULT = "/c/clickNativeAdvResult";

    /**
     * Channel results; the id result path is distinct from the /c/getChannelId request path.
     */
    public static final String REMSG_CMD_CHANNELINFORESULT = "/c/channelInfoResult";

    public static final String REMSG_CMD_CHANNELIDRESULT = "/c/channelIdResult";

}
