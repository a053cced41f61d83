package cn.norrovia.account;

/**
 * 统计事件枚举
 */

public class ULAccountType {
    //数据统计测试
    public static final int ULA_TEST = 1;
    /*
    id: ULA_GAME_BASE_INFO
    desp: 游戏基本信息
     */
    public static final int ULA_GAME_BASE_INFO = 1;
    /*
    id: ULA_GAME_PAY_INFO
    desp: 游戏支付信息
     */
    public static final int ULA_GAME_PAY_INFO = 2;
    /*
    id: ULA_GAME_ADV_INFO
    desp: 游戏广告信息
     */
    public static final int ULA_GAME_ADV_INFO = 3;
    /*
    id: ULA_GAME_COP_REQUEST
    desp: cop请求信息
     */
    public static final int ULA_GAME_COP_REQUEST = 4;
    /*
    id: ULA_GAME_USER_EVENT
    desp: 用户行为事件
     */
    public static final int ULA_GAME_USER_EVENT = 5;
    /*
    id: ULA_GAME_USER_ONLINE_TIME
    desp: 在线时长
     */
    public static final int ULA_GAME_USER_ONLINE_TIME = 6;
    /*
    id: ULA_ICON_CLICKED
    desp: 点击Icon图标
     */
    public static final int ULA_ICON_CLICKED = 100;
    /*
    id: ULA_PLUGIN_INSTALL_REQUEST
    desp: 插件安装请求
     */
    public static final int ULA_PLUGIN_INSTALL_REQUEST = 101;
    /*
    id: ULA_PLUGIN_INSTALL
    desp: 插件安装
     */
    public static final int ULA_PLUGIN_INSTALL = 102;
    /*
    id: ULA_GAME_PUSH
    desp: 游戏推送结果
     */
    public static final int ULA_GAME_PUSH = 103;
    /*
    id: ULA_PLUGIN_PUSH_APK
    desp: 游戏推送安装包结果确认
     */
    public static final int ULA_PLUGIN_PUSH_APK = 104;
    /*
    id: ULA_ULTRALISK_GAME_INSTALL
    desp: 插件安装是否成功
     */
    public static final int ULA_ULTRALISK_GAME_INSTALL = 105;

    /*
    id: ULA_GAME_EXCHANGE_GIFT
    desp: 兑换礼券统计
     */
    public static final int ULA_GAME_EXCHANGE_GIFT = 106;
}
