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

import rx.c.b_2;
import rx.c_2;

public class UserApi {

    /**
     * Passes through ApiClient.userResponseHandler(), as do updateUserProfile and
     * updateUserAvatar; loginWithToken and registerUser do not.
     */
    public static c_2<UserResponse> getUserInfo() {
        return ApiClient.getInstance().getApiService().getUserInfo()
                .b(new ResponseUnwrapper<>())
                .a(ApiClient.userResponseHandler())
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * downRefresh requests RefreshType.OLD relative to timeStamp, otherwise NEW; only the NEW page
     * is cached.
     */
    public static c_2<NoticeListResponse> getNoticeList(long timeStamp, int count, boolean downRefresh) {
        return ApiClient.getInstance().getApiService().getNoticeList(
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        ).b(new ResponseUnwrapper<>())
                .a((b_2<NoticeListResponse>) response -> {
                    if (!downRefresh) {
                        List noticeList = response.getNoticeList();
                        // The key ends in the uid so one account never reads another's cached
                        // notices; changing the key string leaves entries written under the old
                        // one unread.
                        DiskCacheManager.getInstance().putObjectAsync("notice/news/getUpNoticeList" + UserSession.getUid(), noticeList);
                    }
                })
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * Sends the switch id, its update time and its on state exactly as they stand on the bean;
     * nothing is changed locally.
     */
    public static c_2<Void> updateSwitch(SwitchBean switchBean) {
        return ApiClient.getInstance().getApiService().updateSwitch(switchBean.getId(), switchBean.getUpdateTime(), switchBean.isOn()
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> deleteUser(String uid) {
        return ApiClient.getInstance().getApiService().deleteUser(
                uid
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * Cached only for the NEW page, under a key ending in otherUser and distinct from the
     * follower-list key in getFollowerList.
     */
    public static c_2<UserListResponse> getFollowUserList(String otherUser, long timeStamp, int count, boolean downRefresh) {
        return ApiClient.getInstance().getApiService().getFollowUserList(
                otherUser,
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        )
                .b(new ResponseUnwrapper<>())
                .a((b_2<UserListResponse>) response -> {
                    if (!downRefresh) {
                        List userList = response.getUserList();
                        DiskCacheManager.getInstance().putObjectAsync("follow/getOtFollowList" + otherUser, userList);
                    }
                })
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> bindAccount(String bindToken, String thirdType) {
        return ApiClient.getInstance().getApiService().bindAccount(
                bindToken,
                thirdType
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<UserResponse> updateUserProfile(String nick, String profile, int gender, String imgUrl) {
        return ApiClient.getInstance().getApiService().updateUserProfile(
                AndroidUtils.getDeviceId(App.appContext),
                nick, profile, gender, imgUrl
        )
                .b(new ResponseUnwrapper<>())
                .a(ApiClient.userResponseHandler())
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * Only nick, profile and imgUrl are taken from the response; every other field of the stored
     * user is kept. With no stored user nothing is copied and setUser still runs with null.
     */
    public static c_2<UserResponse> loginWithToken(String uid, String token, String type) {
        return ApiClient.getInstance().getApiService().loginWithToken(
                uid,
                token,
                type
        )
                .b(new ResponseUnwrapper<>())
                .a((b_2<UserResponse>) userResponse -> {
                    // copy the returned profile fields onto the stored user
                    User newUser = userResponse.getUser();
                    User user = UserSession.getUser();
                    if (user != null) {
                        user.setNick(newUser.getNick());
                        user.setProfile(newUser.getProfile());
                        user.setImgUrl(newUser.getImgUrl());
                    }
                    UserSession.setUser(user);
                })
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<UserResponse> registerUser(String uid, String identifyCode, String password, String autograph) {
        return ApiClient.getInstance().getApiService().registerUser(
                AndroidUtils.getDeviceId(App.appContext),
                uid,
                identifyCode,
                password,
                autograph
        ).b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> submitUserInfo(String uid, String nick, String password, String crypt, String identifyCode) {
        return ApiClient.getInstance().getApiService().submitUserInfo(
                AndroidUtils.getDeviceId(App.appContext),
                uid,
                nick,
                password,
                crypt,
                identifyCode
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());

    }

    /**
     * voice picks the message type "voice", otherwise "msg".
     */
    public static c_2<Void> sendMessage(String toUser, String message, boolean voice) {
        return ApiClient.getInstance().getApiService().sendMessage(
                toUser,
                message,
                voice ? "voice" : "msg"
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> toggleFollow(String targetId, boolean follow) {
        return follow ? ApiClient.getInstance().getApiService().followUser(
                targetId
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers()) : ApiClient.getInstance().getApiService().unfollowUser(
                targetId
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * isCommentPost true selects the news comment endpoint and its cache key, false the post one.
     * Both cache only non-downRefresh pages, keyed per uid, and the two keys differ so the lists
     * never overwrite each other.
     */
    public static c_2<NoticeListResponse> getCommentNoticeList(boolean isCommentPost, long timeStamp, int count, boolean downRefresh) {
        return isCommentPost ? ApiClient.getInstance().getApiService().getNewsCommentNoticeList(
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        )
                .b(new ResponseUnwrapper<>())
                .a((b_2<NoticeListResponse>) response -> {
                    if (!downRefresh) {
                        List noticeList = response.getNoticeList();
                        DiskCacheManager.getInstance().putObjectAsync("/notice/news/getCommentsNoticeList" + UserSession.getUid(), noticeList);
                    }
                })
                .a(SchedulerUtils.applySchedulers()) : ApiClient.getInstance().getApiService().getPostCommentNoticeList(
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        )
                .b(new ResponseUnwrapper<>())
                .a((b_2<NoticeListResponse>) response -> {
                    if (!downRefresh) {
                        List noticeList = response.getNoticeList();
                        DiskCacheManager.getInstance().putObjectAsync("notice/post/getCommentsNoticeList" + UserSession.getUid(), noticeList);
                    }
                })
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * Every unread count response is handed to UserSession.applyUnreadResponse.
     */
    public static c_2<UnReadResponse> getUnReadCount() {
        return ApiClient.getInstance().getApiService().getUnReadCount()
                .b(new ResponseUnwrapper<>())
                .a((b_2<UnReadResponse>) UserSession::applyUnreadResponse)
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * The current user's own id goes through getUserInfo and so through userResponseHandler; other
     * ids hit getUserById with no such handling.
     */
    public static c_2<UserResponse> getUserById(String userId) {
        return UserSession.isCurrentUid(userId) ? getUserInfo() : ApiClient.getInstance().getApiService().getUserById(
                userId
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * Cached only for the NEW page, under a key ending in userId.
     */
    public static c_2<UserListResponse> getFollowerList(String userId, long timeStamp, int count, boolean downRefresh) {
        return ApiClient.getInstance().getApiService().getFollowerList(
                userId,
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        )
                .b(new ResponseUnwrapper<>())
                .a((b_2<UserListResponse>) response -> {
                    if (!downRefresh) {
                        List userList = response.getUserList();
                        DiskCacheManager.getInstance().putObjectAsync("follow/getFollowOtList" + userId, userList);
                    }
                })
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> unbindAccount(String unbindToken, String thirdType) {
        return ApiClient.getInstance().getApiService().unbindAccount(
                unbindToken, thirdType
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<UserResponse> updateUserAvatar(String uid, String iv, String content, String imgUrl) {
        return ApiClient.getInstance().getApiService().updateUserAvatar(
                uid, iv, content, imgUrl
        )
                .b(new ResponseUnwrapper<>())
                .a(ApiClient.userResponseHandler())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<SwitchListResponse> getSwitchList() {
        return ApiClient.getInstance().getApiService().getSwitchList()
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * The only call here that builds ResponseUnwrapper with true.
     */
    public static c_2<CheckUpdateResponse> checkUpdate() {
        return ApiClient.getInstance().getApiService().checkUpdate()
                .b(new ResponseUnwrapper<>(true))
                .a(SchedulerUtils.applySchedulers());
    }

}
