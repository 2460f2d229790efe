/*
 * Describes one user in a shared session: a user ID, a seat number, and a microphone state coded
 * by the three MIC_STATUS constants. It is Parcelable, and CREATOR rebuilds it through the Parcel
 * constructor. Role is a separate enum whose toString gives the lowercase names "viewer" and
 * "player".
 */
package com.tencent.tcr.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户
 */
public class MultiUser implements Parcelable {
    /**
     * Values for micStatus, matching the 0, 1 and 2 described on that field.
     */
    public static final int MIC_STATUS_DISABLE = 0;
    public static final int MIC_STATUS_OFF = 1;
    public static final int MIC_STATUS_ON = 2;
    /**
     * 用户ID
     */
    public String userID;
    /**
     * 座位号
     */
    public int seatIndex;

    /**
     * 麦克风状态，0代表该座位没有开启麦克风功能；1代表该座位已开启麦克风功能，但麦克风目前关闭；2代表该座位已开启麦克风功能，而且麦克风目前处于开启状态。
     * 业务可以根据此状态决定是否展示特定麦克风的图标。
     * 0：Mic Disabled， 1：Mic Off， 2：Mic On
     */
    public int micStatus;

    /**
     * 角色
     */
    public enum Role {
        /**
         * 观察者
         */
        VIEWER {
            @Override
            public String toString() {
                return "viewer";
            }
        },
        /**
         * 游戏者
         */
        PLAYER {
            @Override
            public String toString() {
                return "player";
            }
        };
    }

    public static final Creator<MultiUser> CREATOR = new Creator<MultiUser>() {
        @Override
        public MultiUser createFromParcel(Parcel in) {
            return new MultiUser(in);
        }

        @Override
        public MultiUser[] newArray(int size) {
            return new MultiUser[size];
        }
    };

    /**
     * Reads a string, an int and an int, in the same order writeToParcel writes them. A new field
     * must be added to both methods at the same position, or every later field is read from the
     * wrong slot.
     */
    public MultiUser(Parcel parcel) {
        userID = parcel.readString();
        seatIndex = parcel.readInt();
        micStatus = parcel.readInt();
    }

    @Override
    public String toString() {
        return "user:" + userID + " seat:" + seatIndex + "" + micStatus;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        dest.writeInt(seatIndex);
        dest.writeInt(micStatus);
    }
}
