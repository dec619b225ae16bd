/*
 * Declares the app's Retrofit HTTP calls: each method posts one request object as the body to one
 * of a few service paths and yields a Call for a typed result. Methods on the same path differ
 * only in body and result type, so the request object has to carry whatever lets the server tell
 * the operations apart. Callers supply the Authorization and Content-Type header values per call;
 * the login, registration, password reset and privacy policy calls take no Authorization. Nothing
 * is sent until the Call is executed or enqueued, and a Call runs once, so a retry needs clone().
 */
package com.miletro.poetry.net;

import com.miletro.poetry.entity.AnswerQuestionRequest;
import com.miletro.poetry.entity.AnswerQuestionResult;
import com.miletro.poetry.entity.BaseRequest;
import com.miletro.poetry.entity.BaseResult;
import com.miletro.poetry.entity.ChangePWDRequest;
import com.miletro.poetry.entity.ClassListResult;
import com.miletro.poetry.entity.CloseNoticeRequest;
import com.miletro.poetry.entity.CorrectPercentRequest;
import com.miletro.poetry.entity.CorrectPercentResult;
import com.miletro.poetry.entity.FilterListRequest;
import com.miletro.poetry.entity.FilterListResult;
import com.miletro.poetry.entity.GradeListResult;
import com.miletro.poetry.entity.HotListRequest;
import com.miletro.poetry.entity.HotListResult;
import com.miletro.poetry.entity.LoginRequest;
import com.miletro.poetry.entity.LoginResult;
import com.miletro.poetry.entity.MyInfoRequest;
import com.miletro.poetry.entity.MyInfoResult;
import com.miletro.poetry.entity.PoemRecordRequest;
import com.miletro.poetry.entity.PoemRecordResult;
import com.miletro.poetry.entity.PoemRequest;
import com.miletro.poetry.entity.PoemResult;
import com.miletro.poetry.entity.PoemTestIndexRequest;
import com.miletro.poetry.entity.PoemTestIndexResult;
import com.miletro.poetry.entity.PolicyResult;
import com.miletro.poetry.entity.QNRequest;
import com.miletro.poetry.entity.QNResult;
import com.miletro.poetry.entity.QueryTipsRequest;
import com.miletro.poetry.entity.QueryTipsResult;
import com.miletro.poetry.entity.QuestionInfoRequest;
import com.miletro.poetry.entity.ReaderListRequest;
import com.miletro.poetry.entity.ReaderListResult;
import com.miletro.poetry.entity.RecordListRequest;
import com.miletro.poetry.entity.RecordListResult;
import com.miletro.poetry.entity.RegisterRequest;
import com.miletro.poetry.entity.ResetPwdRequest;
import com.miletro.poetry.entity.SaveRecordRequest;
import com.miletro.poetry.entity.SchoolListRequest;
import com.miletro.poetry.entity.SchoolListResult;
import com.miletro.poetry.entity.SendFlowerRequest;
import com.miletro.poetry.entity.TestRequest;
import com.miletro.poetry.entity.TestResult;
import com.miletro.poetry.entity.ThemeListResult;
import com.miletro.poetry.entity.TopicIntroRequest;
import com.miletro.poetry.entity.TopicIntroResult;
import com.miletro.poetry.entity.TopsListRequest;
import com.miletro.poetry.entity.TopsListResult;
import com.miletro.poetry.entity.UploadHeadRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface Api {

    /**
     * The leading slash makes Retrofit resolve the path against the base URL's host, dropping any
     * path the base URL has. This call and the next two send the same SchoolListRequest type and
     * differ only in result type, so the body's contents decide which list the server returns.
     */
    @POST("/billboard")
    Call<SchoolListResult> queryAllSchool(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body SchoolListRequest request
    );

    /**
     * The response is converted into ClassListResult by whatever converter the Retrofit instance
     * is built with.
     */
    @POST("/billboard")
    Call<ClassListResult> queryAllClass(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body SchoolListRequest request
    );

    /**
     * Grade list through the same path and request type as the two calls above.
     */
    @POST("/billboard")
    Call<GradeListResult> queryAllGrade(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body SchoolListRequest request
    );

    /**
     * From here each /billboard query has its own request type, but the path and headers stay the
     * same as above.
     */
    @POST("/billboard")
    Call<PoemRecordResult> queryPoemRecord(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body PoemRecordRequest request
    );

    /**
     * A null header value makes Retrofit leave that header out of the request.
     */
    @POST("/billboard")
    Call<HotListResult> queryHotList(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body HotListRequest request
    );

    @POST("/billboard")
    Call<FilterListResult> queryFilterList(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body FilterListRequest request
    );

    @POST("/billboard")
    Call<ReaderListResult> queryReaderList(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body ReaderListRequest request
    );

    @POST("/billboard")
    Call<TopsListResult> queryTopsList(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body TopsListRequest request
    );

    @POST("/billboard")
    Call<RecordListResult> queryRecordList(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body RecordListRequest request
    );

    /**
     * Test statistics and test results go through the same path; only the body and the declared
     * result type differ.
     */
    @POST("/billboard")
    Call<CorrectPercentResult> queryTestCorrectPercent(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body CorrectPercentRequest request
    );

    @POST("/billboard")
    Call<TestResult> queryTestResult(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body TestRequest request
    );

    /**
     * Declared with the plain BaseResult rather than a dedicated result type.
     */
    @POST("/billboard")
    Call<BaseResult> sendFlower(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body SendFlowerRequest request
    );

    // User Services
    @POST("/member")
    Call<LoginResult> toLogin(
            @Header("Content-Type") String contentType,
            @Body LoginRequest request
    );

    /**
     * Like toLogin, it has no Authorization parameter, so only Content-Type and the body are sent.
     */
    @POST("/member")
    Call<BaseResult> toRegister(
            @Header("Content-Type") String contentType,
            @Body RegisterRequest request
    );

    /**
     * Authorized /member calls send the Authorization value exactly as the caller passes it; this
     * interface adds no prefix or token handling.
     */
    @POST("/member")
    Call<MyInfoResult> myInfo(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body MyInfoRequest request
    );

    @POST("/member")
    Call<BaseResult> changePassword(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body ChangePWDRequest request
    );

    /**
     * Unlike changePassword, it takes no Authorization parameter.
     */
    @POST("/member")
    Call<BaseResult> resetPassword(
            @Header("Content-Type") String contentType,
            @Body ResetPwdRequest request
    );

    @POST("/member")
    Call<BaseResult> setNoticeStatus(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body CloseNoticeRequest request
    );

    /**
     * The interface declares no multipart or file part here, only this request object as the body.
     */
    @POST("/member")
    Call<BaseResult> uploadHeadImage(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body UploadHeadRequest request
    );

    // Util Services
    @POST("/qiniu")
    Call<QNResult> queryQNToken(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body QNRequest request
    );

    /**
     * Takes the plain BaseRequest and no Authorization parameter, like the login calls.
     */
    @POST("/util")
    Call<PolicyResult> queryPrivacyPolicy(
            @Header("Content-Type") String contentType,
            @Body BaseRequest request
    );

    /**
     * The remaining calls all post to "/theme" with the Authorization header; as with the other
     * groups, the body alone tells them apart.
     */
    @POST("/theme")
    Call<ThemeListResult> queryThemeList(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body BaseRequest request
    );

    @POST("/theme")
    Call<QueryTipsResult> queryTopicTipsData(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body QueryTipsRequest request
    );

    /**
     * Poems come back already converted to PoemResult; compare queryQuestionInfo, which skips
     * conversion.
     */
    @POST("/theme")
    Call<PoemResult> queryPoems(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body PoemRequest request
    );

    @POST("/theme")
    Call<PoemTestIndexResult> queryPoemTestIndex(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body PoemTestIndexRequest request
    );

    @POST("/theme")
    Call<TopicIntroResult> queryTopicIntro(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body TopicIntroRequest request
    );

    @POST("/theme")
    Call<AnswerQuestionResult> answerQuestion(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body AnswerQuestionRequest request
    );

    /**
     * Declared with the raw ResponseBody, so Retrofit applies no converter; the caller must read
     * and close the body, e.g. with string(), which does both.
     */
    @POST("/theme")
    Call<ResponseBody> queryQuestionInfo(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body QuestionInfoRequest request
    );

    /**
     * Declared with BaseResult, like the other calls that only report an outcome.
     */
    @POST("/theme")
    Call<BaseResult> saveRecordPath(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body SaveRecordRequest request
    );
}
