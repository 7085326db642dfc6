// The stand-in API server (stubs/server, test code): user endpoints (profile edit, other users'
// centers, follows and follow lists, user reports, feedback, important-news push subscriptions).
package com.allaren.alchemy.server;

import static com.allaren.alchemy.server.ForumEndpoints.user;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * user/setUser, user/getOthersCenter, user/getPersonalCenter (with the follow and collection counts),
 * follow/getOtFollowList (whom beUid follows; follow/addFollow and cancelFollow are ForumEndpoints'),
 * follow/getFollowOtList (who follows beUid), report/user, feedback/createFeedback and
 * push/(un)subscribeImportNewsPush, push/(un)subscribeImportNewsLetterPush. Follow lists are newest
 * user first, paged by the createTime cursor and type NEW/OLD as UserApi sends them.
 */
public final class UserEndpoints {

    private static final Map<ServerState, UserState> STATES = new WeakHashMap<>();

    private UserEndpoints() {
    }

    /** The user side of the server's state; changed only through the endpoints below. */
    public static final class UserState {
        /** Follower uid to the uids it follows: the forum's one map (ForumEndpoints serves follow/*). */
        public final Map<String, Set<String>> follows;
        /** Each: uid, violatorId, reason, createTime. */
        public final List<JSONObject> reports = new ArrayList<>();
        /** Each: uid (null when logged out), content, email, createTime. */
        public final List<JSONObject> feedback = new ArrayList<>();
        /** Device ids subscribed to important-news and important-newsletter pushes. */
        public final Set<String> importNewsDevices = new HashSet<>();
        public final Set<String> importNewsLetterDevices = new HashSet<>();

        UserState(ForumEndpoints.ForumState forum) {
            follows = forum.follows;
        }

        boolean follows(String uid, String beUid) {
            Set<String> followed = follows.get(uid);
            return followed != null && followed.contains(beUid);
        }
    }

    /** The user state of a server, for tests and other endpoint files. */
    public static synchronized UserState users(ServerState state) {
        return STATES.get(state);
    }

    static void register(ApiServer server, File seedFile) throws IOException {
        UserState u = new UserState(ForumEndpoints.forum(server.state()));
        synchronized (UserEndpoints.class) {
            STATES.put(server.state(), u);
        }

        // model.response.UserResponse; the wrapper copies nick, profile and imgUrl into the session.
        server.on("user/setUser", r -> {
            ServerState.Account account = r.user();
            String nick = r.require("nick").trim();
            if (nick.isEmpty()) {
                throw new ApiError(ApiError.BAD_REQUEST, "昵称不能为空");
            }
            account.nick = nick;
            account.profile = r.param("profile");
            account.imgUrl = r.param("imgUrl");
            return userResponse(r, u, account);
        });

        // The own center also counts the caller's collections (news and posts), as the collection
        // list endpoint holds them.
        server.on("user/getPersonalCenter", r -> {
            JSONObject data = userResponse(r, u, r.user());
            Map<String, String> all = new HashMap<>();
            all.put("size", String.valueOf(Integer.MAX_VALUE));
            JSONObject list = (JSONObject) server.endpoint("collection/getCollectionList")
                    .handle(new ApiRequest("collection/getCollectionList", r.query, all, new HashMap<>(), r.state, r.baseUrl));
            data.getJSONObject("user").put("collectionCount", list.getJSONArray("collectionList").size());
            return data;
        });

        server.on("user/getOthersCenter", r -> userResponse(r, u, user(r, r.param("beUid"))));

        server.on("follow/getOtFollowList", r -> {
            Set<String> followed = u.follows.get(user(r, r.param("beUid")).uid);
            return userList(r, u, followed == null ? new ArrayList<>() : new ArrayList<>(followed));
        });

        server.on("follow/getFollowOtList", r -> {
            String beUid = user(r, r.param("beUid")).uid;
            List<String> followers = new ArrayList<>();
            for (Map.Entry<String, Set<String>> e : u.follows.entrySet()) {
                if (e.getValue().contains(beUid)) {
                    followers.add(e.getKey());
                }
            }
            return userList(r, u, followers);
        });

        server.on("report/user", r -> {
            ServerState.Account account = r.user();
            JSONObject report = new JSONObject();
            report.put("uid", account.uid);
            report.put("violatorId", user(r, r.param("violatorId")).uid);
            report.put("reason", r.require("reason"));
            report.put("createTime", System.currentTimeMillis());
            u.reports.add(report);
            return null;
        });

        server.on("feedback/createFeedback", r -> {
            String content = r.require("content").trim();
            if (content.isEmpty()) {
                throw new ApiError(ApiError.BAD_REQUEST, "反馈内容不能为空");
            }
            ServerState.Account account = r.optionalUser();
            JSONObject feedback = new JSONObject();
            feedback.put("uid", account == null ? null : account.uid);
            feedback.put("content", content);
            feedback.put("email", r.param("email"));
            feedback.put("createTime", System.currentTimeMillis());
            u.feedback.add(feedback);
            return null;
        });

        server.on("push/subscribeImportNewsPush", r -> subscribe(u.importNewsDevices, r, true));
        server.on("push/unsubscribeImportNewsPush", r -> subscribe(u.importNewsDevices, r, false));
        server.on("push/subscribeImportNewsLetterPush", r -> subscribe(u.importNewsLetterDevices, r, true));
        server.on("push/unsubscribeImportNewsLetterPush", r -> subscribe(u.importNewsLetterDevices, r, false));
    }

    static Object subscribe(Set<String> devices, ApiRequest r, boolean on) {
        String deviceId = r.require("deviceId");
        if (on) {
            devices.add(deviceId);
        } else {
            devices.remove(deviceId);
        }
        return null;
    }

    /** model.response.UserResponse: {user} (the token stays as it is). */
    private static JSONObject userResponse(ApiRequest r, UserState u, ServerState.Account account) {
        JSONObject data = new JSONObject();
        data.put("user", userJson(r, u, account));
        return data;
    }

    /** model.entity.User with the follow and post counts and whether the caller follows this user. */
    static JSONObject userJson(ApiRequest r, UserState u, ServerState.Account account) {
        return ForumEndpoints.userJson(r, ForumEndpoints.forum(r.state), account);
    }

    /**
     * model.response.UserListResponse, newest user (createTime) first: NEW with createTime 0 is the
     * first page, NEW with a time the users newer than it, OLD the users older than it; size per page.
     */
    private static JSONObject userList(ApiRequest r, UserState u, List<String> uids) {
        boolean older = "OLD".equals(r.param("type"));
        String time = r.param("createTime");
        long cursor = time == null || time.isEmpty() ? 0 : Long.parseLong(time);
        List<ServerState.Account> matches = new ArrayList<>();
        for (String uid : uids) {
            ServerState.Account account = r.state.accountsByUid.get(uid);
            long t = account == null ? 0 : account.createTime;
            if (account != null && (cursor <= 0 ? !older : older ? t < cursor : t > cursor)) {
                matches.add(account);
            }
        }
        matches.sort(Comparator.comparingLong((ServerState.Account a) -> a.createTime).reversed());
        JSONArray list = new JSONArray();
        for (ServerState.Account account : matches.subList(0, Math.min(r.intParam("size", 20), matches.size()))) {
            list.add(userJson(r, u, account));
        }
        JSONObject data = new JSONObject();
        data.put("userList", list);
        return data;
    }
}
