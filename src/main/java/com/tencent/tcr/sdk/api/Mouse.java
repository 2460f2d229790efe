package com.tencent.tcr.sdk.api;

/**
 * Mouse input for the remote desktop.
 */
public interface Mouse {
    /**
     * MouseKey类型
     */
    enum KeyType {
        /**
         * 鼠标左键
         */
        LEFT {
            @Override
            public String toString() {
                // toString() is overridden on each key type to return a fixed lowercase name
                // instead of the constant name. Any text built from a KeyType gets this name, so
                // renaming a constant leaves that text unchanged, but editing this string changes
                // it.
                return "mouseleft";
            }
        },
        /**
         * 鼠标右键
         */
        RIGHT {
            @Override
            public String toString() {
                return "mouseright";
            }
        },
        /**
         * 鼠标中键
         */
        MIDDLE {
            @Override
            public String toString() {
                return "mousemiddle";
            }
        },
        /**
         * 鼠标前进键
         */
        FORWARD {
            @Override
            public String toString() {
                return "mouseforward";
            }
        },
        /**
         * 鼠标后退键
         */
        BACKWARD {
            @Override
            public String toString() {
                return "mousebackward";
            }
        },
    }

    /**
     * 鼠标点击操作
     * @param key 鼠标点击类型
     * @param isDown 是否为按下事件
     */
    void onMouseKey(KeyType key, boolean isDown);

    /**
     * 鼠标移动操作
     * @param x 横坐标
     * @param y 纵坐标
     */
    void onMouseMoveTo(int x, int y);

    /**
     * 鼠标相对运动。与{@link Mouse#onMouseMoveTo(int, int)}功能一致，区别在于输入数据为相对位移
     * @param deltaX x轴偏移
     * @param deltaY y轴偏移
     */
    void onMouseDeltaMove(int deltaX, int deltaY);

    /**
     * 鼠标滚轮操作
     * @param deltaScroll 滚动量
     */
    void onMouseScroll(float deltaScroll);

    /**
     * 鼠标形状样式
     */
    enum CursorStyle {
        /**
         * 鼠标默认show
         */
        NORMAL {
            @Override
            public String toString() {
                // As with KeyType, toString() gives a fixed name rather than the constant name:
                // NORMAL yields "standard" and HUGE yields "default_huge".
                return "standard";
            }
        },
        /**
         * 鼠标大号show
         */
        HUGE {
            @Override
            public String toString() {
                return "default_huge";
            }
        },
    }
    /**
     * 设置鼠标样式
     * @param cursorStyle 鼠标样式
     */
    void setMouseCursorStyle(CursorStyle cursorStyle);
}
