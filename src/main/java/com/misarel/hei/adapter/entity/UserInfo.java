/*
 * Holds one user and role record built from a JSON string and exposes it through plain getters and
 * setters. getEntry parses the JSON, reads each field by the key constants declared below, and
 * accepts two spellings for both the user id and the role id. It turns the login and new-user
 * flags into booleans and fills a fresh instance through its setters. toJson hands the whole
 * object to JsonUtils for the reverse direction. The nested UserActionType enum maps the text in
 * type to the integer code that getActionType returns.
 */
package com.misarel.hei.adapter.entity;

import android.text.TextUtils;

import com.misarel.hei.android.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Mutable and unsynchronized, with every field set on its own. An instance built by hand may leave
 * any String field null, while one from getEntry has empty strings for missing keys, except
 * expireTime.
 */
public class UserInfo {
    private static final String USER_ID = "userId";
    private static final String ROLE_ID = "roleId";
    /**
     * Alternate spelling of the user id key. getEntry checks it after USER_ID, so when a payload
     * carries both userId and userID, the value under userID wins.
     */
    private final static String P_USER_ID = "userID";
    /**
     * Lower-case role id key, read after ROLE_ID; JSON keys are case-sensitive, so
     * {"roleId":"a","roleid":"b"} yields roleId b.
     */
    private static final String P_ROLE_ID = "roleid";
    private static final String PASSPORT_ID = "passportId";
    private final static String USER_NAME = "userName";
    private final static String USER_PHONE = "phoneNum";
    private final static String CHANNEL_USER_NAME = "channelUserName";
    private final static String CHANNEL_UID = "channelUid";
    private final static String CHANNEL_TOKEN = "channelToken";
    private final static String FROM = "from";
    private final static String LEVEL = "level";
    private final static String AGE = "age";
    private final static String GENDER = "gender";
    private final static String IS_LOGIN = "isLogin";
    private final static String IS_NEWUSER = "isNewUser";
    private final static String SERVICE_ID = "gameServerId";
    private final static String ZONE_ID = "gameZoneId";
    private final static String ZONE_NAME = "gameZoneName";
    private final static String PARTY_ID = "partyid";
    private final static String PARTY_NAME = "partyname";
    private final static String PARTY_ROLEID = "partyroleid";
    private final static String UNION_ID = "unionid";
    private final static String PARTY_ROLE_NAME = "partyrolename";
    private final static String POWER = "power";
    private final static String TYPE = "type";
    private final static String ROLE_CTIME = "roleCTime";
    private final static String PROVINCE = "province";
    private final static String CITY = "city";
    private final static String COUNTRY = "country";
    private final static String HEAD_URL = "headimgurl";
    private final static String PRIVILEGE = "privilege";
    private final static String REFRESH_TOKEN = "refresh_token";
    private final static String HEI_TOKEN = "heiToken";
    private final static String VERIFIED = "verified";

    /**
     * Keys from here down are read by getEntry like those above; expireTime is the only field that
     * can stay null after parsing.
     */
    private final static String SDK_UID = "sdkUid";
    private final static String ORIGIN_ID = "originId";
    private final static String EXPIRE_TIME = "expireTime";
    private final static String SIGN = "sign";
    private final static String OPEN_LIMIT = "openLimit";
    private final static String AREA = "area";


    private String userID;
    private String roleId;
    private String userName;
    private String phoneNum;
    private String channelUserName;
    private String channelUid;
    private String channelToken;
    private String from;
    private String sign;
    /**
     * Starts empty rather than null, and getEntry also stores an empty string when the key is
     * absent, so callers can read it without a null check.
     */
    private String subChannelName = "";
    private String level;
    private String age;
    private String gender;
    private String gameServerId;
    private String gameZoneId;
    private String gameZoneName;
    private String verified;
    private String partyid;
    private String partyname;
    private String partyroleid;
    private String partyrolename;
    private String power;
    private String type;
    private String roleCTime;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private String privilege;
    private String unionid;
    private String refresh_token;
    private String heiToken;
    private String sdkUid;
    /**
     * Kept as raw text; getLongExpireTime converts it on every call.
     */
    private String expireTime;
    private String originId;
    private String passportId;

    private String area;

    /**
     * All three flags default to false. getEntry sets isLogin and isNewUser only from the exact
     * text true, and sets openLimit through optBoolean.
     */
    private boolean isLogin;
    private boolean isNewUser;
    private boolean openLimit;

    /**
     * Returns null for a null or empty string and for text that is not a JSON object, because the
     * JSONException from the constructor is caught, printed and swallowed. Fields for absent keys
     * become empty strings through optString rather than null. Numbers or booleans in the JSON
     * arrive as their text, so {"level":5} gives level "5".
     */
    public static UserInfo getEntry(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Both ids start empty, so a payload with neither spelling still yields an empty,
            // non-null id.
            String userId = "";
            if (jsonObject.has(USER_ID)) {
                userId = jsonObject.optString(USER_ID);
            }
            // Must run after the userId check, because the later assignment overrides the earlier
            // one and so gives userID priority; roleid below follows the same order.
            if (jsonObject.has(P_USER_ID)) {
                userId = jsonObject.optString(P_USER_ID);
            }
            String roleId = "";
            if (jsonObject.has(ROLE_ID)) {
                roleId = jsonObject.optString(ROLE_ID);
            }
            if (jsonObject.has(P_ROLE_ID)) {
                roleId = jsonObject.optString(P_ROLE_ID);
            }
            String passportId = jsonObject.optString(PASSPORT_ID);
            String userName = jsonObject.optString(USER_NAME);
            String phoneNum = jsonObject.optString(USER_PHONE);
            String channelUserName = jsonObject.optString(CHANNEL_USER_NAME);
            String channelUid = jsonObject.optString(CHANNEL_UID);
            String channelToken = jsonObject.optString(CHANNEL_TOKEN);
            String from = jsonObject.optString(FROM);
            String subChannelName = jsonObject.optString("subChannelName");
            String level = jsonObject.optString(LEVEL);
            String age = jsonObject.optString(AGE);
            String gender = jsonObject.optString(GENDER);
            String serviceId = jsonObject.optString(SERVICE_ID);
            String zoneId = jsonObject.optString(ZONE_ID);
            String zoneName = jsonObject.optString(ZONE_NAME);
            // Read as text, not with optBoolean, and compared with "true" further down. A JSON
            // true and the string "true" both give true, while "TRUE" or "1" give false.
            String isLogin = jsonObject.optString(IS_LOGIN);
            String isNewUser = jsonObject.optString(IS_NEWUSER);
            String verified = jsonObject.optString(VERIFIED);

            String partyid = jsonObject.optString(PARTY_ID);
            String partyname = jsonObject.optString(PARTY_NAME);
            String partyroleid = jsonObject.optString(PARTY_ROLEID);
            String partyrolename = jsonObject.optString(PARTY_ROLE_NAME);
            String power = jsonObject.optString(POWER);
            String type = jsonObject.optString(TYPE);
            String roleCTime = jsonObject.optString(ROLE_CTIME);
            String province = jsonObject.optString(PROVINCE);
            String city = jsonObject.optString(CITY);
            String country = jsonObject.optString(COUNTRY);
            String headimg = jsonObject.optString(HEAD_URL);
            String privilege = jsonObject.optString(PRIVILEGE);
            String unionid = jsonObject.optString(UNION_ID);
            String rToken = jsonObject.optString(REFRESH_TOKEN);
            String heiToken = jsonObject.optString(HEI_TOKEN);
            String sign = jsonObject.optString(SIGN);
            // Unlike the login flags, this uses optBoolean, which yields false when the key is
            // missing.
            boolean openLimit = jsonObject.optBoolean(OPEN_LIMIT);
            String sdkUid = jsonObject.optString(SDK_UID);
            String originId = jsonObject.optString(ORIGIN_ID);
            String expireTime = jsonObject.optString(EXPIRE_TIME);
            String area = jsonObject.optString(AREA);

            UserInfo user = new UserInfo();
            user.setUserID(userId);
            user.setRoleId(roleId);
            user.setUserName(userName);
            user.setPhoneNum(phoneNum);
            user.setChannelUserName(channelUserName);
            user.setChannelUid(channelUid);
            user.setChannelToken(channelToken);
            user.setSign(sign);
            user.setOpenLimit(openLimit);
            user.setArea(area);

            user.setPassportId(passportId);
            user.setFrom(from);
            // optString already returns an empty string for a missing key; this keeps the field at
            // its empty default in that case too.
            user.setSubChannelName(TextUtils.isEmpty(subChannelName) ? "" : subChannelName);
            user.setLevel(level);
            user.setAge(age);
            user.setGender(gender);
            user.setType(type);
            user.setRoleCTime(roleCTime);
            user.setGameZoneId(zoneId);
            user.setGameServerId(serviceId);
            user.setGameZoneName(zoneName);
            user.setProvince(province);
            user.setCity(city);
            user.setCountry(country);
            user.setVerified(verified);
            user.setHeadimgurl(headimg);
            user.setPrivilege(privilege);
            user.setUnionid(unionid);
            user.setRefresh_token(rToken);
            user.setHeiToken(heiToken);
            user.setPartyname(partyname);
            user.setPartyrolename(partyrolename);
            user.setPower(power);
            user.setPartyid(partyid);
            user.setPartyroleid(partyroleid);
            user.setSdkUid(sdkUid);
            user.setOriginId(originId);

            // Exact, case-sensitive match: isLogin "true" sets true, and anything else, including
            // an absent key, sets false.
            user.setLogin("true".equals(isLogin));
            user.setNewUser("true".equals(isNewUser));

            // Only a non-empty value is stored, so a missing expireTime leaves the field null,
            // which getLongExpireTime turns into 0.
            if (!TextUtils.isEmpty(expireTime)) {
                user.setExpireTime(expireTime);
            }
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Serializes through JsonUtils. The key constants above are not passed in, so how field names
     * map to JSON keys is decided by that helper.
     */
    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public void setChannelUserName(String channelUserName) {
        this.channelUserName = channelUserName;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSubChannelName() {
        return subChannelName;
    }

    public void setSubChannelName(String subChannelName) {
        this.subChannelName = subChannelName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameZoneId() {
        return gameZoneId;
    }

    public void setGameZoneId(String gameZoneId) {
        this.gameZoneId = gameZoneId;
    }

    public String getGameZoneName() {
        return gameZoneName;
    }

    public void setGameZoneName(String gameZoneName) {
        this.gameZoneName = gameZoneName;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getPartyid() {
        return partyid;
    }

    public void setPartyid(String partyid) {
        this.partyid = partyid;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getPartyroleid() {
        return partyroleid;
    }

    public void setPartyroleid(String partyroleid) {
        this.partyroleid = partyroleid;
    }

    public String getPartyrolename() {
        return partyrolename;
    }

    public void setPartyrolename(String partyrolename) {
        this.partyrolename = partyrolename;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getHeiToken() {
        return heiToken;
    }

    public void setHeiToken(String heiToken) {
        this.heiToken = heiToken;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isOpenLimit() {
        return openLimit;
    }

    public void setOpenLimit(boolean openLimit) {
        this.openLimit = openLimit;
    }

    public String getSdkUid() {
        return sdkUid;
    }

    public void setSdkUid(String sdkUid) {
        this.sdkUid = sdkUid;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public String getExpireTime() {
        return expireTime;
    }

    /**
     * Never returns null. A null, empty or non-numeric value, or one beyond the long range, makes
     * parseLong throw and yields 0. For example, "1700000000" gives 1700000000 and "12a" gives 0.
     */
    public Long getLongExpireTime() {
        try {
            return Long.parseLong(expireTime);
        } catch (Exception e) {
            return 0l;
        }
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Looks up the enum constant whose name equals type exactly and returns its code. For example,
     * type "levelUp" returns 2, while "levelup", null and "none" all return -1.
     */
    public int getActionType() {
        UserActionType actionType = UserActionType.getActionType(type);
        // UserActionType.getActionType falls back to none rather than null, so the none comparison
        // is what routes unknown types to -1.
        if (actionType != null && actionType != UserActionType.none) {
            return actionType.type;
        }
        return -1;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getPassportId() {
        return passportId;
    }

    public void setPassportId(String passportId) {
        this.passportId = passportId;
    }

    /**
     * Each constant pairs its name, which is the text expected in the type field, with the code
     * getActionType returns; none carries -1 and stands for an unmatched name.
     */
    public static enum UserActionType {
        none(-1),
        enterServer(1),
        levelUp(2),
        createRole(3),
        exitServer(4),
        bindUser(5),
        tutorialFinish(6),
        realNameFinish(7);
        /**
         * Read directly by the outer class as actionType.type, since an enclosing class can see a
         * nested type's private field.
         */
        private final int type;

        private UserActionType(int type) {
            this.type = type;
        }

        /**
         * Linear scan over values() comparing against name(), so matching is case-sensitive and a
         * null argument matches nothing; the result is never null.
         */
        public static UserActionType getActionType(String actionType) {
            for (UserActionType at : values()) {
                if (at.name().equals(actionType)) {
                    return at;
                }
            }
            return UserActionType.none;
        }


    }
}
