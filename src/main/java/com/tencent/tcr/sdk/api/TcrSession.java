package com.tencent.tcr.sdk.api;

import com.tencent.tcr.sdk.api.data.MultiUser;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Session returned by TcrSdk.createTcrSession once init has succeeded. After
 * start(reconnectTicket), callers wait for Event.STATE_CONNECTED. INPUT_STATUS_CHANGED and
 * INPUT_STATE_CHANGE are separate constants with separate meanings and must not be merged.
 */
public interface TcrSession {
    /**
     * Receives session events through a single callback for every Event type.
     */
    interface Observer {
        /**
         * msg is untyped, and its content depends on the event, so handlers must check its type
         * before casting.
         */
        void onEvent(Event event, Object msg);
    }
    /**
     * 会话事件回调
     */
    enum Event {
        /**
         * 会话完成初始化
         */
        STATE_INITED,

        /**
         * 会话与服务器建立连接
         */
        STATE_CONNECTED,

        /**
         * 正在与服务器重连
         */
        STATE_RECONNECTING,

        /**
         * 会话关闭
         */
        STATE_CLOSED,

        /**
         * 客户端统计信息
         */
        CLIENT_STATS,

        /**
         * 客户端空闲
         */
        CLIENT_IDLE,

        /**
         * 客户端低FPS
         */
        CLIENT_LOW_FPS,

        /**
         * 游戏启动完成
         */
        GAME_START_COMPLETE,

        /**
         * 游戏进程停止
         */
        GAME_PROCESS_STOPPED,

        /**
         * 存档加载状况信息
         */
        ARCHIVE_LOAD_STATUS,

        /**
         * 存档保存状况信息
         */
        ARCHIVE_SAVE_STATUS,

        /**
         * 输入状态改变了
         */
        INPUT_STATUS_CHANGED,

        /**
         * 服务器Camera状态变化
         */
        CAMERA_STATUS_CHANGED,

        /**
         * 服务器Mic状态变化
         */
        MIC_STATUS_CHANGED,

        /**
         * 远程桌面信息
         */
        REMOTE_DESKTOP_INFO,

        /**
         * 远程屏幕配置改变
         */
        SCREEN_CONFIG_CHANGE,

        /**
         * 视频流配置改变
         */
        VIDEO_STREAM_CONFIG_CHANGED,

        /**
         * 远程光标图像信息
         */
        CURSOR_IMAGE_INFO,

        /**
         * 光标状态改变
         */
        CURSOR_STATE_CHANGE,

        /**
         * 多人互动房间座位信息
         */
        MULTI_USER_SEAT_INFO,

        /**
         * 多人互动角色申请
         */
        MULTI_USER_ROLE_APPLY,

        /**
         * 输入状态变化
         */
        INPUT_STATE_CHANGE,

        /**
         * 启动时自动登录信息
         */
        START_AUTO_LOGIN,

        /**
         * 输入法类型
         */
        IME_TYPE,

        /**
         * 打开URL
         */
        OPEN_URL,

        /**
         * 代理中转可用
         */
        PROXY_RELAY_AVAILABLE,

        /**
         * 分发App状态变化
         */
        DISTRIBUTE_STATUS_CHANGED,

        /**
         * cai通道透传消息通知
         */
        CAI_TRANS_MESSAGE,

        /**
         * cai通道占用通知
         */
        CAI_SYSTEM_USAGE,

        /**
         * cai通道剪切板通知
         */
        CAI_CLIPBOARD,

        /**
         * cai通道系统通知
         */
        CAI_NOTIFICATION,

        /**
         * cai通道系统状态通知
         */
        CAI_SYSTEM_STATUS,

        /**
         * 首帧接收事件
         */
        FIRST_FRAME_RECEIVED,
    }

    /**
     * 会话启动
     *
     * @param reconnectTicket 重连票据
     * @return 启动操作结果
     */
    boolean start(String reconnectTicket);

    /**
     * 获取请求ID
     *
     * @return requestId
     */
    String getRequestId();

    /**
     * 设置视频Sink对象
     *
     * @param videoSink videoSink
     */
    void setVideoSink(VideoSink videoSink);

    /**
     * 设置音频Sink对象
     *
     * @param audioSink audioSink
     */
    void setAudioSink(AudioSink audioSink);

    /**
     * 暂停云端串流
     */
    void pauseStreaming();

    /**
     * 恢复云端串流
     */
    void resumeStreaming();

    /**
     * 暂停流
     *
     * @param observer observer
     */
    void pauseStreaming(String observer);

    /**
     * 恢复播放
     *
     * @param observer observer
     */
    void resumeStreaming(String observer);

    /**
     * 设置远程声音播放配置
     *
     * @param volume float
     */
    void setRemoteAudioPlayProfile(float volume);

    /**
     * 设置是否启用音频播放
     *
     * @param enable boolean
     */
    void setEnableAudioPlaying(boolean enable);

    /**
     * 设置是否启用本地音频
     */
    void setEnableLocalAudio(boolean enable);

    /**
     * 设置是否启用本地视频
     * @param enable 是否启用
     */
    void setEnableLocalVideo(boolean enable);

    /**
     * 设置上行视频传输配置
     *
     * @param w width
     * @param h height
     * @param frameRate fps
     * @param bps bps
     * @param contentType 内容类型
     * @param enableBFrame b frame
     */
    void setLocalVideoProfile(int w, int h, int frameRate,  int bps, int contentType, boolean enableBFrame);

    /**
     * 设置远程视频配置
     *
     * @param preset 远程视频配置参数
     * @param fps    fps
     * @param bps    bps
     * @param proc   异步回调
     */
    void setRemoteVideoProfile(int preset, int fps, int bps , AsyncCallback<String> proc);

    /**
     * 设置远程内容配置
     *
     * @param w   宽
     * @param h   高
     * @param fps fps
     * @param bps bps
     * @param rotation rotation
     * @param proc 异步回调
     */
    void setRemoteVideoProfile(int w,  int h,  int fps,  int bps, int rotation, AsyncCallback<String> proc);

    /**
     * 同步云端和本地房间信息
     */
    void syncRoomInfo();

    /**
     * 保留APP
     *
     * @param packageNames packageNames
     */
    void preserveApps(List<String> packageNames);

    /**
     * 保活APP
     *
     * @param appName app name
     */
    void keepAppInForeground(String appName);

    /**
     * 停用保活的APP
     */
    void disableForegroundApp();

    /**
     * 设置多人互动权限
     *
     * @param userIds 用户列表
     * @param choice  权限
     * @return 是否成功发送
     */
    boolean access(List<String> userIds, boolean choice);

    /**
     * 换位申请
     *
     * @param roleOid  目标用户的客户端ID
     * @param roleType 目标用户的所要改变的角色
     * @param seatId   目标用户的所要改变的座位号
     * @param proc     回调
     */
    void requestChangeSeat(String roleOid, MultiUser.Role roleType, int seatId, AsyncCallback<Void> proc);

    /**
     * 管理员调整座位
     *
     * @param roleOid  目标用户的客户端ID
     * @param roleType 目标用户的所要改变的角色
     * @param seatId   目标用户的所要改变的座位号
     * @param proc     回调
     */
    void changeSeat(String roleOid, MultiUser.Role roleType, int seatId, AsyncCallback<Void> proc);

    /**
     * 设置麦克风模式(某个人)
     *
     * @param oid 目标用户的客户端ID
     * @param mode 麦克风模式
     * @param proc 异步回调
     */
    void setMicMute(String oid, int mode,  AsyncCallback<Void> proc);

    /**
     * 创建自定义数据通道
     *
     * @param channelId channelId
     * @param observer  observer
     * @return CustomDataChannel
     */
    CustomDataChannel createCustomDataChannel(int channelId, CustomDataChannel.Observer observer);

    /**
     * 创建自定义数据通道
     *
     * @param channelId channelId
     * @param label     通道标签
     * @param observer  observer
     * @return CustomDataChannel
     */
    CustomDataChannel createCustomDataChannel(int channelId, String label, CustomDataChannel.Observer observer);

    /**
     * 获取LoginHelper
     *
     * @return LoginHelper
     */
    @Deprecated
    LoginHelper getLoginHelper();

    /**
     * 设置disableCloudInput状态
     *
     * @param disableCloudInput disableCloudInput
     */
    void setDisableCloudInput(boolean disableCloudInput);

    /**
     * 释放会话
     */
    void release();

    /**
     * 发送自定义视频帧
     *
     * @param videoFrame 视频帧
     */
    void sendCustomVideo(VideoFrame videoFrame);

    /**
     * 发送自定义音频帧
     *
     * @param audioData 音频数据
     * @param timestamp 时间戳
     */
    void sendCustomAudioData(ByteBuffer audioData, long timestamp);

    /**
     * 发送剪切板
     *
     * @param text text
     */
    void pasteText(String text);

    /**
     * 向云端输入文本
     *
     * @param text 文本内容
     * @param toUI 是否传递给UI
     * @param isSecureKeyboard 是否为安全键盘
     */
    void inputText(String text, boolean toUI, int isSecureKeyboard);

    /**
     * 分发APP
     *
     * @param appName appName
     */
    void distributeApp(String appName);

    /**
     * 设置远程桌面分辨率
     *
     * @param width  远程桌面宽度
     * @param height 远程桌面高度
     */
    void setRemoteDesktopResolution(int width, int height);

    /**
     * 重启云端游戏
     */
    void restartCloudApp();

    /**
     * 获取远程桌面鼠标对象
     *
     * @return 鼠标对象
     */
    Mouse getMouse();

    /**
     * 获取远程桌面键盘对象
     *
     * @return 键盘对象
     */
    Keyboard getKeyboard();

    /**
     * 获取远程桌面手柄对象
     *
     * @return 手柄对象
     */
    Gamepad getGamepad();

    /**
     * 获取远程桌面触摸对象
     *
     * @return 触摸屏对象
     */
    TouchScreen getTouchScreen();

    /**
     * 获取远程桌面运动传感器对象
     *
     * @return 运动传感器对象
     */
    MotionSensor getMotionSensor();
}
