/*
 * Holds the constants shared across the app: the server base address, the action names for each
 * kind of server request, a request code, the list page size, the two role ids, the JSON content
 * type, event names and the SharedPreferences keys. Of these keys, only PK_TOKEN is read and
 * written in code shown here, by PreferenceUtil's token methods.
 */
package com.miletro.poetry.utils;

public class Const {

    public static final String BASE_URL = "https://poetry-server.example/";
    /**
     * The ACTION_ values are bare action names with no host or path separators, unlike BASE_URL,
     * which ends in a slash.
     */
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_REGISTER = "reg";
    public static final String ACTION_UPDATE_TOKEN="getUpToken";
    public static final String ACTION_SAVE_AVATAR="setAvatar";
    public static final String ACTION_themeList = "themeList";
    public static final String ACTION_GET_ALL_SCHOOL = "getAllSchool";
    public static final String ACTION_GET_ALL_GRADE = "getSchoolGrade";
    public static final String ACTION_GET_ALL_CLASS = "getGradeClass";
    public static final String ACTION_CHANGE_PWD = "changePassword";
    public static final String ACTION_RESETPASSWORD = "resetPassword";
    public static final String ACTION_TOPIC_INTRO="getThemeDescription";
    public static final String ACTION_questionCorrectRate="questionCorrectRate";
    public static final String ACTION_memberScore="memberScore";
    public static final String ACTION_extended="extended";
    public static final String ACTION_POEM_TEST_INDEX="questionIndex";
    public static final String ACTION_POEM_TEST_QUESTION_INFO="questionInfo";
    public static final String ACTION_POEM_TEST_ANSWER_QUESTION="answerQuestion";
    public static final String ACTION_QUERY_TOPS="popularity";
    public static final String ACTION_QUERY_HOT="hot";
    public static final String ACTION_QUERY_FILTER_LIST="memberQuery";
    public static final String ACTION_QUERY_READER="poetrySound";
    public static final String ACTION_QUERY_RECORD="memberSound";
    public static final String ACTION_QUERY_POEM_RECORD="listenSound";
    public static final String ACTION_POEM_INFO="poetryInfo";
    public static final String ACTION_MY_INFO="getMyInfo";
    public static final String ACTION_TOPIC_MODULE_INTRO="getModuleDescription";
    public static final String ACTION_UPLOAD_SOUND="uploadSound";
    public static final String ACTION_SEND_FLOWER="sendFlower";
    public static final String ACTION_PRIVACY_POLICY="privacyPolicy";
    public static final String ACTION_SET_NOTICE_STATUS="setNoticeStatus";

    public static final int REQUEST_CODE_TO_REGISTER = 1001;

    /**
     * Number of items per page for paged lists; every caller that reads this constant changes
     * together if it is altered.
     */
    public static final int PAGE_SIZE = 15;

    /**
     * 老师身份
     */
    public static final int ROLE_OF_TEACHER = 1;

    /**
     * 学生身份
     */
    public static final int ROLE_OF_STUDENT = 2;


    public static final String CONTENT_TYPE = "application/json";


    /**
     * Each event name's value equals its constant name, so the string and the constant identify
     * the same event.
     */
    public static final String EVENT_UPDATE_AVATAR="EVENT_UPDATE_AVATAR";

    public static final String EVENT_LOGIN_SUCCESS="EVENT_LOGIN_SUCCESS";

    //SharedPreferences keys
    public static final String PK_USER_DISPLAYNAME = "PK_USER_DISPLAYNAME";

    public static final String PK_USER_AVATAR = "PK_USER_AVATAR";

    public static final String PK_ROLE = "PK_ROLE";

    public static final String PK_LOGINNAME = "PK_LOGINNAME";

    /**
     * PreferenceUtil.setToken writes the DES-encrypted Base64 text under this key and getToken
     * decrypts it, so any other direct read of this key sees ciphertext, not the token.
     */
    public static final String PK_TOKEN = "PK_TOKEN";

    public static final String PK_IS_LOGIN="PK_IS_LOGIN";

   public static final String PK_LASTCHECK_OPTIONAL_PERMISSION_TIME="PK_LASTCHECK_OPTIONAL_PERMISSION_TIME";


}
