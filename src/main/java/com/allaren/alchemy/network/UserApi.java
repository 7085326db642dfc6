/*
 * Wraps the account and social endpoints: login, registration and password reset, profile reads
 * and edits, follow lists, notice lists, settings switches, feedback, reports and the update
 * check. Each method issues one request, unwraps it with ResponseUnwrapper and applies
 * SchedulerUtils.applySchedulers(). Some add a doOnNext step first: passing the response to
 * ApiClient.userResponseHandler(), editing the user held by UserSession, or writing the newest
 * page of a list to DiskCacheManager under a key ending in a uid or user id. getUnReadCount is the
 * exception, running its session update after the scheduler step.
 */
package com.allaren.alchemy.network;

import com.allaren.alchemy.App;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.SwitchBean;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.response.CheckUpdateResponse;
import com.allaren.alchemy.model.response.NoticeListResponse;
import com.allaren.alchemy.model.response.SwitchListResponse;
import com.allaren.alchemy.model.response.UnReadResponse;
import com.allaren.alchemy.model.response.UserListResponse;
import com.allaren.alchemy.model.response.UserResponse;
import com.allaren.alchemy.network.api.ApiClient;
import com.allaren.alchemy.network.model.RefreshType;
import com.allaren.alchemy.network.http.ResponseUnwrapper;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.SchedulerUtils;

import java.util.List;

import rx.Observable;

public class UserApi {

    /**
     * Passes through ApiClient.userResponseHandler(), as do login and
     * setRegisterInfo; updateUserInfo and registerUser do not.
     */
    public static Observable<UserResponse> getUserInfo() {
        return ApiClient.getInstance().getApiService().getPersonalCenter()
                .map(new ResponseUnwrapper<>())
                .doOnNext(ApiClient.userResponseHandler())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<NoticeListResponse> getNoticeList(long timeStamp, int count, boolean downRefresh) {
        // downRefresh true asks for RefreshType.OLD, false for RefreshType.NEW, the same mapping
        // used by every timestamp-paged list here.
        return ApiClient.getInstance().getApiService().getNewsUpNoticeList(
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        ).map(new ResponseUnwrapper<>())
                .doOnNext(response -> {
                    // Only a NEW fetch is cached; caching older pages too would overwrite the
                    // stored newest page under the same key.
                    if (!downRefresh) {
                        List noticeList = response.getNoticeList();
                        // The uid is read when each response arrives, so with uid 42 the key is
                        // "notice/news/getUpNoticeList42" and each account on the device keeps its
                        // own copy.
                        DiskCacheManager.getInstance().putObjectAsync("notice/news/getUpNoticeList" + UserSession.getUid(), noticeList);
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> updateSwitch(SwitchBean switchBean) {
        // switchBean is dereferenced while the request is built, so its id, update time and on
        // flag are the values at call time, not at subscription.
        return ApiClient.getInstance().getApiService().updateNormalSetting(switchBean.getId(), switchBean.getUpdateTime(), switchBean.isOn()
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> logoff(String token) {
        // The token is forwarded as given; nothing here changes UserSession.
        return ApiClient.getInstance().getApiService().logoff(
                token
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<UserListResponse> getFollowUserList(String otherUser, long timeStamp, int count, boolean downRefresh) {
        return ApiClient.getInstance().getApiService().getOtFollowList(
                otherUser,
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        )
                .map(new ResponseUnwrapper<>())
                .doOnNext(response -> {
                    if (!downRefresh) {
                        List userList = response.getUserList();
                        // Keyed by otherUser, so for user "abc" the entry is
                        // "follow/getOtFollowList" followed by "abc"; each viewed user's follow
                        // list is cached separately.
                        DiskCacheManager.getInstance().putObjectAsync("follow/getOtFollowList" + otherUser, userList);
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> createFeedback(String content, String email) {
        return ApiClient.getInstance().getApiService().createFeedback(
                content,
                email
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<UserResponse> login(String areaCode, String phone, int type, String authCode) {
        // The device id goes first, then the caller's values; type is forwarded without checking.
        return ApiClient.getInstance().getApiService().login(
                AndroidUtils.getDeviceId(App.appContext),
                areaCode, phone, type, authCode
        )
                .map(new ResponseUnwrapper<>())
                .doOnNext(ApiClient.userResponseHandler())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<UserResponse> updateUserInfo(String imgUrl, String nick, String profile) {
        return ApiClient.getInstance().getApiService().setUser(
                imgUrl,
                nick,
                profile
        )
                .map(new ResponseUnwrapper<>())
                .doOnNext(userResponse -> {
                    // copy the returned profile fields onto the stored user
                    User newUser = userResponse.getUser();
                    User user = UserSession.getUser();
                    if (user != null) {
                        // Only nick, profile and image URL are copied; every other field of the
                        // stored user keeps its value. newUser is dereferenced without a null
                        // check whenever a user is stored.
                        user.setNick(newUser.getNick());
                        user.setProfile(newUser.getProfile());
                        user.setImgUrl(newUser.getImgUrl());
                    }
                    UserSession.setUser(user);
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<UserResponse> registerUser(String areaCode, String phone, String authCode, String password) {
        // Also sends the device id.
        return ApiClient.getInstance().getApiService().register(
                AndroidUtils.getDeviceId(App.appContext),
                areaCode,
                phone,
                authCode,
                password
        ).map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> changePassword(String areaCode, String phone, String authCode, String password, String confirmPassword) {
        // password and confirmPassword are both sent as given; nothing here compares them, so any
        // mismatch is left to the server.
        return ApiClient.getInstance().getApiService().changePassword(
                AndroidUtils.getDeviceId(App.appContext),
                areaCode,
                phone,
                authCode,
                password,
                confirmPassword
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());

    }

    public static Observable<Void> sendAuthCode(String areaCode, String phone, boolean voice) {
        // voice true sends the mode "voice", false sends "msg".
        return ApiClient.getInstance().getApiService().sendAuthCode(
                areaCode,
                phone,
                voice ? "voice" : "msg"
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> toggleFollow(String targetId, boolean follow) {
        // follow picks addFollow or cancelFollow for the same targetId; only the chosen request is
        // built.
        return follow ? ApiClient.getInstance().getApiService().addFollow(
                targetId
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers()) : ApiClient.getInstance().getApiService().cancelFollow(
                targetId
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * isNews true selects the news comment endpoint and its cache key, false the post one.
     * Both cache only non-downRefresh pages, keyed per uid, and the two keys differ so the lists
     * never overwrite each other.
     */
    public static Observable<NoticeListResponse> getCommentNoticeList(boolean isNews, long timeStamp, int count, boolean downRefresh) {
        return isNews ? ApiClient.getInstance().getApiService().getNewsCommentsNoticeList(
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        )
                .map(new ResponseUnwrapper<>())
                .doOnNext(response -> {
                    if (!downRefresh) {
                        List noticeList = response.getNoticeList();
                        // This key starts with "/" and the post key does not, so code reading
                        // either cache must use the exact string, with the uid appended.
                        DiskCacheManager.getInstance().putObjectAsync("/notice/news/getCommentsNoticeList" + UserSession.getUid(), noticeList);
                    }
                })
                .compose(SchedulerUtils.applySchedulers()) : ApiClient.getInstance().getApiService().getPostCommentsNoticeList(
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        )
                .map(new ResponseUnwrapper<>())
                .doOnNext(response -> {
                    if (!downRefresh) {
                        List noticeList = response.getNoticeList();
                        DiskCacheManager.getInstance().putObjectAsync("notice/post/getCommentsNoticeList" + UserSession.getUid(), noticeList);
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<UnReadResponse> getUnReadCount() {
        // The doOnNext is placed after the scheduler transformer, so
        // UserSession.applyUnreadResponse runs on whatever thread that transformer delivers
        // results on, whereas the doOnNext steps elsewhere in this class run before it.
        return ApiClient.getInstance().getApiService().getUnreadCount()
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers())
                .doOnNext(UserSession::applyUnreadResponse);
    }

    public static Observable<UserResponse> getUserById(String userId) {
        // The current user's id is routed to getUserInfo, which passes through
        // userResponseHandler; any other id uses getOthersCenter, whose result never reaches the
        // session.
        return UserSession.isCurrentUid(userId) ? getUserInfo() : ApiClient.getInstance().getApiService().getOthersCenter(
                userId
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<UserListResponse> getFollowerList(String userId, long timeStamp, int count, boolean downRefresh) {
        return ApiClient.getInstance().getApiService().getFollowOtList(
                userId,
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        )
                .map(new ResponseUnwrapper<>())
                .doOnNext(response -> {
                    if (!downRefresh) {
                        List userList = response.getUserList();
                        // The key prefix differs from getFollowUserList's, so the follower and
                        // following caches for the same user never overwrite each other.
                        DiskCacheManager.getInstance().putObjectAsync("follow/getFollowOtList" + userId, userList);
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> reportUser(String uid, String reason) {
        return ApiClient.getInstance().getApiService().reportUser(
                uid, reason
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<UserResponse> setRegisterInfo(String token, String imgUrl, String nick, String profile) {
        // The token is passed explicitly, and the returned user goes through userResponseHandler
        // like a login result.
        return ApiClient.getInstance().getApiService().setRegisterInfo(
                token, imgUrl, nick, profile
        )
                .map(new ResponseUnwrapper<>())
                .doOnNext(ApiClient.userResponseHandler())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<SwitchListResponse> getSwitchList() {
        // The switch list is neither cached nor stored in the session; each call fetches it again.
        return ApiClient.getInstance().getApiService().getSetting()
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<CheckUpdateResponse> checkUpdate() {
        return ApiClient.getInstance().getApiService().getAndroidUpdateTip()
                .map(new ResponseUnwrapper<>(true))
                .compose(SchedulerUtils.applySchedulers());
    }

}
