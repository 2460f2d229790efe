/*
 * Mutable Java bean for the user profile returned by login and profile calls. UserInfoResponse
 * wraps one DataBean, and DataBean exposes each field through a plain getter and setter with no
 * checks or conversions. Object-typed fields such as userType, bindPhoneFlag and the Boolean flags
 * are null until set. The primitive longs accountBalance, cumulativeUseTime, storageUsedAvail,
 * storageCapacityLimit and ts start at 0. clone gives a copy whose setters do not affect the
 * original.
 */
package cn.elnonia.app.service.vo;

/**
 * 登录与获取用户信息的返回结果。
 */
public class UserInfoResponse extends BaseResponse {
    /**
     * Null until setData is called or the parsed body contains data, so callers must check before
     * reading profile fields.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * 当前用户的资料，本地以 JSON 保存（UserInfoDefaultProvider）。ts 为取回资料时服务端的时间戳。
     */
    public static class DataBean implements Cloneable {
        private String userId;
        private String token;
        private String mobilePhone;
        private String nickName;
        private String userName;
        private String userImg;
        private String registerTime;
        private String password;
        private String openId;
        private String unionId;
        /**
         * Boxed types: when a value was never set it stays null, and unboxing it into a primitive
         * without a check throws NullPointerException.
         */
        private Long userType;
        private Integer showModifyPassword;
        private Integer bindPhoneFlag;
        private Boolean needSetLoginPassword;
        /**
         * Primitive, so 0 cannot be told apart from a balance that was never set.
         */
        private long accountBalance;
        private Integer beanDiscount;
        private long cumulativeUseTime;
        /**
         * Used space and the limit are two raw longs; a usage ratio has to be computed by the
         * caller, and it must guard against a limit of 0 to avoid dividing by zero.
         */
        private long storageUsedAvail;
        private long storageCapacityLimit;
        private String registerChannelCode;
        private Long userMobileChangeLogTime;
        private Boolean replacementWhiteUser;
        private Boolean baiduReplacementWhiteUser;
        private Boolean firstLogin;
        /**
         * Primitive long, so a profile built without a server time reads 0 here.
         */
        private long ts;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public void setMobilePhone(String mobilePhone) {
            this.mobilePhone = mobilePhone;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserImg() {
            return userImg;
        }

        public void setUserImg(String userImg) {
            this.userImg = userImg;
        }

        public String getRegisterTime() {
            return registerTime;
        }

        public void setRegisterTime(String registerTime) {
            this.registerTime = registerTime;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getUnionId() {
            return unionId;
        }

        public void setUnionId(String unionId) {
            this.unionId = unionId;
        }

        public Long getUserType() {
            return userType;
        }

        public void setUserType(Long userType) {
            this.userType = userType;
        }

        public Integer getShowModifyPassword() {
            return showModifyPassword;
        }

        public void setShowModifyPassword(Integer showModifyPassword) {
            this.showModifyPassword = showModifyPassword;
        }

        public Integer getBindPhoneFlag() {
            return bindPhoneFlag;
        }

        public void setBindPhoneFlag(Integer bindPhoneFlag) {
            this.bindPhoneFlag = bindPhoneFlag;
        }

        /**
         * Returns the boxed value, which may be null; writing if (getNeedSetLoginPassword())
         * throws NullPointerException in that case.
         */
        public Boolean getNeedSetLoginPassword() {
            return needSetLoginPassword;
        }

        public void setNeedSetLoginPassword(Boolean needSetLoginPassword) {
            this.needSetLoginPassword = needSetLoginPassword;
        }

        public long getAccountBalance() {
            return accountBalance;
        }

        public void setAccountBalance(long accountBalance) {
            this.accountBalance = accountBalance;
        }

        public Integer getBeanDiscount() {
            return beanDiscount;
        }

        public void setBeanDiscount(Integer beanDiscount) {
            this.beanDiscount = beanDiscount;
        }

        public long getCumulativeUseTime() {
            return cumulativeUseTime;
        }

        public void setCumulativeUseTime(long cumulativeUseTime) {
            this.cumulativeUseTime = cumulativeUseTime;
        }

        public long getStorageUsedAvail() {
            return storageUsedAvail;
        }

        public void setStorageUsedAvail(long storageUsedAvail) {
            this.storageUsedAvail = storageUsedAvail;
        }

        public long getStorageCapacityLimit() {
            return storageCapacityLimit;
        }

        public void setStorageCapacityLimit(long storageCapacityLimit) {
            this.storageCapacityLimit = storageCapacityLimit;
        }

        public String getRegisterChannelCode() {
            return registerChannelCode;
        }

        public void setRegisterChannelCode(String registerChannelCode) {
            this.registerChannelCode = registerChannelCode;
        }

        public Long getUserMobileChangeLogTime() {
            return userMobileChangeLogTime;
        }

        public void setUserMobileChangeLogTime(Long userMobileChangeLogTime) {
            this.userMobileChangeLogTime = userMobileChangeLogTime;
        }

        public Boolean getReplacementWhiteUser() {
            return replacementWhiteUser;
        }

        public void setReplacementWhiteUser(Boolean replacementWhiteUser) {
            this.replacementWhiteUser = replacementWhiteUser;
        }

        public Boolean getBaiduReplacementWhiteUser() {
            return baiduReplacementWhiteUser;
        }

        public void setBaiduReplacementWhiteUser(Boolean baiduReplacementWhiteUser) {
            this.baiduReplacementWhiteUser = baiduReplacementWhiteUser;
        }

        /**
         * May be null like the other Boolean flags, so compare with Boolean.TRUE.equals rather
         * than unboxing.
         */
        public Boolean getFirstLogin() {
            return firstLogin;
        }

        public void setFirstLogin(Boolean firstLogin) {
            this.firstLogin = firstLogin;
        }

        public long getTs() {
            return ts;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }

        @Override
        public DataBean clone() {
            try {
                return (DataBean) super.clone();
            } catch (CloneNotSupportedException e) {
                // Cannot happen because DataBean implements Cloneable, so the checked exception
                // becomes an AssertionError instead of being declared on clone.
                throw new AssertionError(e);
            }
        }
    }
}
