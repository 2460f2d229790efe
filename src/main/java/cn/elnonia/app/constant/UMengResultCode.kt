/*
 * Lists the result codes of the one-click login authorization flow with a message and advice for
 * each. Codes are strings, so callers compare text, not numbers. There is no lookup helper, unlike
 * ElfPhoneErrorCode.
 */
package cn.elnonia.app.constant

enum class UMengResultCode(val code: String, val msg: String, val advice: String) {
    /**
     * Success codes carry empty advice.
     */
    TOKEN_SUCCESS("600000", "获取token成功", ""),
    AUTH_SUCCESS("600001", "唤起授权页成功", ""),
    /**
     * Most failure codes advise switching to another login method.
     */
    AUTH_FAILED("600002", "唤起授权页失败", "请切换到其他登录方式"),
    PROFILE_FAILED("600004", "获取运营商配置信息失败", "请切换到其它登录方式"),
    CLIENT_UNSAFE("600005", "手机终端不安全", "请切换到其他登录方式"),
    NO_SIM("600007", "未检测到sim卡", "请检查sim卡后重试，或切换到其他登录方式"),
    LTE_OFF("600008", "蜂窝网络未开启", "请开启移动网络后重试，或切换到其他登录方式"),
    SERVICE_UNKNOWN("600009", "无法判断运营商", "请切换到其它登录方式"),
    UNKNOWN("600010", "未知异常", "请切换到其它登录方式"),
    TOKEN_FAILED("600011", "获取token失败", "切换到其他登录方式"),
    PRE_NUMBER_FAILED("600012", "获取预取号失败", "请切换到其它登录方式"),
    SERVICE_UPGRADE("600013", "运营商维护升级 该功能不可用", "请切换到其它登录方式"),
    MAX_INVOKE("600014", "运营商维护升级，该功能已达最大调用次数", "请切换到其它登录方式"),
    TIME_OUT("600015", "接口超时", "请切换到其他登录方式"),
    APP_KEY_FAILED("600017", "AppID、Appkey解析失败", "请切换到其它登录方式"),
    SERVICE_CHANGED("600021", "点击登录时检测到运营商已切换", "请切换到其它登录方式"),
    CUSTOM_VIEW_INVALID("600023", "加载\u2f83定义控件异常", "检查\u2f83定义控件添加是否正确"),
    AUTH_SUPPORTED("600024", "终端环境检查\u2f40持认证", ""),
    ARGS_INVALID("600025", "终端检测参数错误", "请切换到其它登录方式检查传\u2f0a参数类型与范围是否正确"),
    AUTH_LOADED("600026", "授权页已加载时不允许调用加速或预取号接口", "检查是否有授权页拉起后，去调用加速或预取号接口，该行为不允许"),
    /**
     * The 700000 range reports user actions on the authorization page, such as cancelling or
     * switching method, rather than SDK failures.
     */
    CLOSE_LOGIN("700000", "取消一键登录", ""),
    OTHER_LOGIN("700001", "点击切换按钮到其他方式", ""),
}
