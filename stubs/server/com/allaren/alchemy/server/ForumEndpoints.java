// The stand-in API server (stubs/server, test code): the forum side: posts, topics, post comments,
// likes, reports, follows and post collections.
package com.allaren.alchemy.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * post/getPostList, follow/getFollowPostList, post/getPostListByLabelId, post/getPostListByTopicId,
 * post/getPostDetail, post/getOtPostList, topic/getHotTopicList, search/searchTopic, post/addPost,
 * post/deletePost, post/upPost, post/cancelUpPost, forum/comments/createComments, replyComments,
 * getComments, deleteComments, upComments, cancelUpComments, report/forum/post,
 * report/forum/post/comment, follow/addFollow, follow/cancelFollow, and type 1 (post) of
 * collection/addCollection, cancelCollection and getCollectionList; other types go on to the
 * endpoint registered for those paths before this one. Seeded from the seed file's forumTopics,
 * forumPosts, forumComments, forumFollows and forumCollections. A comment, reply or like leaves a
 * notice for the author of the post or comment (MarketEndpoints.addNotice).
 *
 * Lists by page count pages from 1; page 0 (a pull-to-refresh) is the first page too. Lists by
 * createTime cursor follow type NEW/OLD as the wrappers send them.
 */
final class ForumEndpoints {

    /** Collection type of a post (CollectionApi.togglePostCollection sends 1). */
    static final int COLLECTION_POST = 1;

    private static final Pattern TOPIC = Pattern.compile("#([^#\\n]+)#");
    private static final Pattern URL = Pattern.compile("https?://[^\\s#]+");

    private static final Map<ServerState, ForumState> STATES = new WeakHashMap<>();

    private ForumEndpoints() {
    }

    /** The forum side of the server's state; changed only through the endpoints below. */
    static final class ForumState {
        /** Each: id, uid, content, photos, topicIds, labelIds, createTime. */
        final List<JSONObject> posts = new ArrayList<>();
        /** Each: id (a string), content, type, createTime, actionTime. */
        final List<JSONObject> topics = new ArrayList<>();
        /** Each: id, postId, uid, content, createTime, topParentId, parentId, replyUid. */
        final List<JSONObject> comments = new ArrayList<>();
        final Map<Integer, Set<String>> postUps = new HashMap<>();
        final Map<Integer, Set<String>> commentUps = new HashMap<>();
        /** Follower uid to the uids it follows. */
        final Map<String, Set<String>> follows = new HashMap<>();
        /** Each: id, uid, postId, createTime. */
        final List<JSONObject> collections = new ArrayList<>();
        /** Each: uid, kind ("post" or "comment"), contentId, createTime. */
        final List<JSONObject> reports = new ArrayList<>();
        int nextPostId = 1;
        int nextCommentId = 1;
        int nextTopicId = 1;
        /** Post collections are numbered apart from the news ones that share the list. */
        int nextCollectionId = 1000001;

        ForumState(JSONObject seed) {
            addAll(topics, seed.getJSONArray("forumTopics"));
            addAll(posts, seed.getJSONArray("forumPosts"));
            addAll(comments, seed.getJSONArray("forumComments"));
            for (JSONObject t : topics) {
                nextTopicId = Math.max(nextTopicId, Integer.parseInt(t.getString("id")) + 1);
            }
            for (JSONObject p : posts) {
                nextPostId = Math.max(nextPostId, p.getIntValue("id") + 1);
                postUps.put(p.getIntValue("id"), uids(p, "upUids"));
            }
            for (JSONObject c : comments) {
                nextCommentId = Math.max(nextCommentId, c.getIntValue("id") + 1);
                commentUps.put(c.getIntValue("id"), uids(c, "upUids"));
            }
            JSONObject seedFollows = seed.getJSONObject("forumFollows");
            if (seedFollows != null) {
                for (String uid : seedFollows.keySet()) {
                    follows.put(uid, new LinkedHashSet<>(seedFollows.getJSONArray(uid).toJavaList(String.class)));
                }
            }
            JSONArray seedCollections = seed.getJSONArray("forumCollections");
            if (seedCollections != null) {
                for (Object o : seedCollections) {
                    JSONObject c = (JSONObject) o;
                    c.put("id", nextCollectionId++);
                    collections.add(c);
                }
            }
        }

        static void addAll(List<JSONObject> to, JSONArray from) {
            if (from != null) {
                for (Object o : from) {
                    to.add((JSONObject) o);
                }
            }
        }

        private static Set<String> uids(JSONObject o, String key) {
            JSONArray uids = o.getJSONArray(key);
            return uids == null ? new HashSet<>() : new HashSet<>(uids.toJavaList(String.class));
        }

        JSONObject post(int id) {
            for (JSONObject p : posts) {
                if (p.getIntValue("id") == id) {
                    return p;
                }
            }
            throw new ApiError(ApiError.BAD_REQUEST, "帖子不存在");
        }

        JSONObject comment(int id) {
            for (JSONObject c : comments) {
                if (c.getIntValue("id") == id) {
                    return c;
                }
            }
            throw new ApiError(ApiError.BAD_REQUEST, "评论不存在");
        }

        JSONObject topic(String id) {
            for (JSONObject t : topics) {
                if (t.getString("id").equals(id)) {
                    return t;
                }
            }
            throw new ApiError(ApiError.BAD_REQUEST, "话题不存在");
        }

        boolean follows(String uid, String beUid) {
            Set<String> followed = follows.get(uid);
            return followed != null && followed.contains(beUid);
        }

        JSONObject collection(String uid, int postId) {
            for (JSONObject c : collections) {
                if (c.getString("uid").equals(uid) && c.getIntValue("postId") == postId) {
                    return c;
                }
            }
            return null;
        }
    }

    /** The forum state of a server (follows, posts), for other endpoint files that need it. */
    static synchronized ForumState forum(ServerState state) {
        return STATES.get(state);
    }

    static void register(ApiServer server, File seedFile) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        ForumState f = new ForumState(seed);
        synchronized (ForumEndpoints.class) {
            STATES.put(server.state(), f);
        }

        // model.response.PostListResponse, newest first.
        server.on("post/getPostList", r -> postList(r, f, byPage(r, f.posts, p -> true)));

        server.on("follow/getFollowPostList", r -> {
            ServerState.Account account = r.user();
            return postList(r, f, byPage(r, f.posts, p -> f.follows(account.uid, p.getString("uid"))));
        });

        server.on("post/getPostListByLabelId", r -> {
            int labelId = r.intParam("labelId", 0);
            return postList(r, f, byPage(r, f.posts, p -> ids(p, "labelIds").contains(labelId)));
        });

        // model.response.TopicDetailResponse: the topic with its counts and its posts.
        server.on("post/getPostListByTopicId", r -> {
            JSONObject topic = f.topic(r.require("topicId"));
            String id = topic.getString("id");
            JSONObject data = postList(r, f, byPage(r, f.posts, p -> strings(p, "topicIds").contains(id)));
            data.put("topic", topicJson(f, topic));
            return data;
        });

        server.on("post/getOtPostList", r -> {
            String beUid = r.require("beUid");
            return postList(r, f, byCursor(r, f.posts, p -> p.getString("uid").equals(beUid)));
        });

        // model.response.PostResponse.
        server.on("post/getPostDetail", r -> postResponse(r, f, f.post(r.intParam("id", 0))));

        // model.response.TopicListResponse: topics newest first, by createTime cursor; total counts all.
        server.on("topic/getHotTopicList", r -> {
            return topicList(f, byCursor(r, f.topics, t -> true), f.topics.size());
        });

        // Topics whose text holds the keyword (any case); total counts all matches.
        server.on("search/searchTopic", r -> {
            String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase();
            Predicate<JSONObject> match = t -> t.getString("content").toLowerCase().contains(keyword);
            int total = 0;
            for (JSONObject t : f.topics) {
                if (match.test(t)) {
                    total++;
                }
            }
            return topicList(f, byPage(r, f.topics, match), total);
        });

        // The text's #topic# marks name the post's topics; one not seen before is created.
        server.on("post/addPost", r -> {
            ServerState.Account account = r.user();
            String content = r.param("content") == null ? "" : r.param("content").trim();
            List<String> photos = split(r.param("photoStr"));
            if (content.isEmpty() && photos.isEmpty()) {
                throw new ApiError(ApiError.BAD_REQUEST, "请输入内容或选择图片");
            }
            List<Integer> labelIds = new ArrayList<>();
            for (String id : split(r.param("tagStr"))) {
                if (r.state.label(Integer.parseInt(id)) == null) {
                    throw new ApiError(ApiError.BAD_REQUEST, "标签不存在");
                }
                labelIds.add(Integer.parseInt(id));
            }
            long now = System.currentTimeMillis();
            JSONArray topicIds = new JSONArray();
            Matcher m = TOPIC.matcher(content);
            while (m.find()) {
                String id = topicFor(f, m.group(1).trim(), now).getString("id");
                if (!topicIds.contains(id)) {
                    topicIds.add(id);
                }
            }
            JSONObject post = new JSONObject();
            post.put("id", f.nextPostId++);
            post.put("uid", account.uid);
            post.put("content", content);
            post.put("photos", new JSONArray(new ArrayList<>(photos)));
            post.put("topicIds", topicIds);
            post.put("labelIds", new JSONArray(new ArrayList<>(labelIds)));
            post.put("createTime", now);
            f.posts.add(post);
            f.postUps.put(post.getIntValue("id"), new HashSet<>());
            return postResponse(r, f, post);
        });

        // Only the author deletes a post; its comments and collections go with it.
        server.on("post/deletePost", r -> {
            ServerState.Account account = r.user();
            JSONObject post = f.post(r.intParam("id", 0));
            if (!post.getString("uid").equals(account.uid)) {
                throw new ApiError(ApiError.BAD_REQUEST, "只能删除自己的帖子");
            }
            int id = post.getIntValue("id");
            f.posts.remove(post);
            f.comments.removeIf(c -> c.getIntValue("postId") == id);
            f.collections.removeIf(c -> c.getIntValue("postId") == id);
            return null;
        });

        // A new like tells the author; liking again changes nothing.
        server.on("post/upPost", r -> {
            JSONObject post = f.post(r.intParam("id", 0));
            if (!f.postUps.get(post.getIntValue("id")).contains(r.user().uid)) {
                MarketEndpoints.addNotice(r, post.getString("uid"), MarketEndpoints.POST_LIKE, "post", post, null, null);
            }
            return up(r, f.postUps, post, true);
        });
        server.on("post/cancelUpPost", r -> up(r, f.postUps, f.post(r.intParam("id", 0)), false));

        // model.response.CommentResponse {comments}: the new top-level comment.
        server.on("forum/comments/createComments", r -> {
            ServerState.Account account = r.user();
            JSONObject post = f.post(r.intParam("postId", 0));
            JSONObject c = newComment(f, account, post.getIntValue("id"), content(r));
            c.put("topParentId", 0);
            c.put("parentId", 0);
            f.comments.add(c);
            MarketEndpoints.addNotice(r, post.getString("uid"), MarketEndpoints.POST_COMMENT, "post", post, c, null);
            return commentResponse(r, f, c);
        });

        // A reply to a comment of the post, under its top-level comment.
        server.on("forum/comments/replyComments", r -> {
            ServerState.Account account = r.user();
            JSONObject post = f.post(r.intParam("postId", 0));
            int postId = post.getIntValue("id");
            JSONObject parent = f.comment(r.intParam("parentCommentId", 0));
            JSONObject top = f.comment(r.intParam("topParentCommentId", 0));
            if (parent.getIntValue("postId") != postId || top.getIntValue("postId") != postId) {
                throw new ApiError(ApiError.BAD_REQUEST, "评论不存在");
            }
            JSONObject c = newComment(f, account, postId, content(r));
            c.put("topParentId", top.getIntValue("topParentId") > 0 ? top.getIntValue("topParentId") : top.getIntValue("id"));
            c.put("parentId", parent.getIntValue("id"));
            c.put("replyUid", parent.getString("uid"));
            f.comments.add(c);
            MarketEndpoints.addNotice(r, parent.getString("uid"), MarketEndpoints.COMMENT_REPLY, "post", post, c, parent);
            return commentResponse(r, f, c);
        });

        // model.response.CommentResponse {commentsList}: top-level comments, each with its
        // replies as child (oldest first); by likes (isScoreSorting) or newest first.
        server.on("forum/comments/getComments", r -> {
            int postId = f.post(r.intParam("postId", 0)).getIntValue("id");
            List<JSONObject> tops = new ArrayList<>();
            for (JSONObject c : f.comments) {
                if (c.getIntValue("postId") == postId && c.getIntValue("topParentId") == 0) {
                    tops.add(c);
                }
            }
            Comparator<JSONObject> newest = Comparator.comparingLong((JSONObject c) -> c.getLongValue("createTime")).reversed();
            if ("true".equals(r.param("isScoreSorting"))) {
                tops.sort(Comparator.comparingInt((JSONObject c) -> f.commentUps.get(c.getIntValue("id")).size())
                        .reversed().thenComparing(newest));
            } else {
                tops.sort(newest);
            }
            JSONArray list = new JSONArray();
            for (JSONObject top : pageOf(r, tops)) {
                JSONObject json = commentJson(r, f, top);
                JSONArray child = new JSONArray();
                for (JSONObject c : f.comments) {
                    if (c.getIntValue("topParentId") == top.getIntValue("id")) {
                        child.add(commentJson(r, f, c));
                    }
                }
                child.sort(Comparator.comparingLong(o -> ((JSONObject) o).getLongValue("createTime")));
                json.put("child", child);
                json.put("childCount", child.size());
                list.add(json);
            }
            JSONObject data = new JSONObject();
            data.put("commentsList", list);
            return data;
        });

        // Only the author deletes a comment; a top-level one takes its replies with it.
        server.on("forum/comments/deleteComments", r -> {
            ServerState.Account account = r.user();
            JSONObject c = f.comment(r.intParam("id", 0));
            if (!c.getString("uid").equals(account.uid)) {
                throw new ApiError(ApiError.BAD_REQUEST, "只能删除自己的评论");
            }
            int id = c.getIntValue("id");
            f.comments.removeIf(o -> o.getIntValue("id") == id || o.getIntValue("topParentId") == id);
            return null;
        });

        server.on("forum/comments/upComments", r -> {
            JSONObject c = f.comment(r.intParam("id", 0));
            if (!f.commentUps.get(c.getIntValue("id")).contains(r.user().uid)) {
                MarketEndpoints.addNotice(r, c.getString("uid"), MarketEndpoints.COMMENT_LIKE, "post", f.post(c.getIntValue("postId")), c, null);
            }
            return up(r, f.commentUps, c, true);
        });
        server.on("forum/comments/cancelUpComments", r -> up(r, f.commentUps, f.comment(r.intParam("id", 0)), false));

        // A user's report of one item is kept once.
        server.on("report/forum/post", r -> report(r, f, "post", f.post(r.intParam("contentId", 0)).getIntValue("id")));
        server.on("report/forum/post/comment", r -> report(r, f, "comment", f.comment(r.intParam("contentId", 0)).getIntValue("id")));

        server.on("follow/addFollow", r -> {
            ServerState.Account account = r.user();
            String beUid = user(r, r.require("beUid")).uid;
            if (beUid.equals(account.uid)) {
                throw new ApiError(ApiError.BAD_REQUEST, "不能关注自己");
            }
            f.follows.computeIfAbsent(account.uid, k -> new LinkedHashSet<>()).add(beUid);
            return null;
        });

        server.on("follow/cancelFollow", r -> {
            ServerState.Account account = r.user();
            Set<String> followed = f.follows.get(account.uid);
            if (followed != null) {
                followed.remove(user(r, r.require("beUid")).uid);
            }
            return null;
        });

        // Post collections (type 1); other types go to the endpoint registered before this one.
        ApiServer.Endpoint otherAdd = server.endpoint("collection/addCollection");
        server.on("collection/addCollection", r -> {
            if (r.intParam("type", -1) != COLLECTION_POST) {
                return other(otherAdd, r);
            }
            ServerState.Account account = r.user();
            int postId = f.post(r.intParam("resourceId", 0)).getIntValue("id");
            if (f.collection(account.uid, postId) == null) {
                JSONObject c = new JSONObject();
                c.put("id", f.nextCollectionId++);
                c.put("uid", account.uid);
                c.put("postId", postId);
                c.put("createTime", System.currentTimeMillis());
                f.collections.add(c);
            }
            return null;
        });

        ApiServer.Endpoint otherCancel = server.endpoint("collection/cancelCollection");
        server.on("collection/cancelCollection", r -> {
            if (r.intParam("type", -1) != COLLECTION_POST) {
                return other(otherCancel, r);
            }
            ServerState.Account account = r.user();
            JSONObject c = f.collection(account.uid, r.intParam("resourceId", 0));
            if (c != null) {
                f.collections.remove(c);
            }
            return null;
        });

        // model.response.CollectionListResponse: the other types' page merged with the caller's
        // post collections of the same cursor, newest first.
        ApiServer.Endpoint otherList = server.endpoint("collection/getCollectionList");
        server.on("collection/getCollectionList", r -> {
            ServerState.Account account = r.user();
            List<JSONObject> items = new ArrayList<>();
            if (otherList != null) {
                JSONObject other = (JSONObject) otherList.handle(r);
                JSONArray list = other == null ? null : other.getJSONArray("collectionList");
                if (list != null) {
                    for (Object o : list) {
                        items.add((JSONObject) o);
                    }
                }
            }
            for (JSONObject c : byCursor(r, f.collections, c -> c.getString("uid").equals(account.uid))) {
                JSONObject item = new JSONObject();
                item.put("id", c.getIntValue("id"));
                item.put("createTime", c.getLongValue("createTime"));
                item.put("resourceId", c.getIntValue("postId"));
                item.put("type", COLLECTION_POST);
                item.put("post", postJson(r, f, f.post(c.getIntValue("postId"))));
                items.add(item);
            }
            items.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed());
            JSONObject data = new JSONObject();
            data.put("collectionList", new JSONArray(new ArrayList<>(items.subList(0, Math.min(r.intParam("size", 20), items.size())))));
            return data;
        });
    }

    private static Object other(ApiServer.Endpoint endpoint, ApiRequest r) throws IOException {
        if (endpoint == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "不支持的收藏类型");
        }
        return endpoint.handle(r);
    }

    /** Newest first, one page by page number (page 0 and 1 are the first). */
    private static List<JSONObject> byPage(ApiRequest r, List<JSONObject> all, Predicate<JSONObject> filter) {
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject o : all) {
            if (filter.test(o)) {
                matches.add(o);
            }
        }
        matches.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed());
        return pageOf(r, matches);
    }

    private static List<JSONObject> pageOf(ApiRequest r, List<JSONObject> sorted) {
        int size = r.intParam("size", 20);
        int from = Math.max(0, r.intParam("page", 0) - 1) * size;
        return from >= sorted.size() ? new ArrayList<>() : sorted.subList(from, Math.min(from + size, sorted.size()));
    }

    /**
     * Newest first: NEW with createTime 0 is the first page, NEW with a time the items newer than
     * it, OLD the items older than it.
     */
    private static List<JSONObject> byCursor(ApiRequest r, List<JSONObject> all, Predicate<JSONObject> filter) {
        boolean older = "OLD".equals(r.param("type"));
        String time = r.param("createTime");
        long cursor = time == null || time.isEmpty() ? 0 : Long.parseLong(time);
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject o : all) {
            long t = o.getLongValue("createTime");
            if (filter.test(o) && (cursor <= 0 ? !older : older ? t < cursor : t > cursor)) {
                matches.add(o);
            }
        }
        matches.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed());
        return matches.subList(0, Math.min(r.intParam("size", 20), matches.size()));
    }

    private static JSONObject postList(ApiRequest r, ForumState f, List<JSONObject> page) {
        JSONArray list = new JSONArray();
        for (JSONObject p : page) {
            list.add(postJson(r, f, p));
        }
        JSONObject data = new JSONObject();
        data.put("postList", list);
        return data;
    }

    private static JSONObject postResponse(ApiRequest r, ForumState f, JSONObject post) {
        JSONObject data = new JSONObject();
        data.put("post", postJson(r, f, post));
        return data;
    }

    /** model.entity.PostBean, with the counts and the caller's like/collect flags from the state. */
    static JSONObject postJson(ApiRequest r, ForumState f, JSONObject p) {
        ServerState.Account me = r.optionalUser();
        int id = p.getIntValue("id");
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("user", userJson(r, f, user(r, p.getString("uid"))));
        json.put("content", p.getString("content"));
        json.put("photos", photos(r, p));
        JSONArray links = new JSONArray();
        Matcher m = URL.matcher(p.getString("content"));
        while (m.find()) {
            JSONObject link = new JSONObject();
            link.put("url", m.group());
            links.add(link);
        }
        json.put("links", links);
        JSONArray topics = new JSONArray();
        for (String topicId : strings(p, "topicIds")) {
            topics.add(topicJson(f, f.topic(topicId)));
        }
        json.put("topics", topics);
        JSONArray labels = new JSONArray();
        for (int labelId : ids(p, "labelIds")) {
            labels.add(r.state.label(labelId));
        }
        json.put("labels", labels);
        int comments = 0;
        for (JSONObject c : f.comments) {
            if (c.getIntValue("postId") == id) {
                comments++;
            }
        }
        json.put("commentCount", comments);
        Set<String> ups = f.postUps.get(id);
        json.put("upCount", ups.size());
        json.put("up", me != null && ups.contains(me.uid));
        int collections = 0;
        for (JSONObject c : f.collections) {
            if (c.getIntValue("postId") == id) {
                collections++;
            }
        }
        json.put("collectionCount", collections);
        json.put("collection", me != null && f.collection(me.uid, id) != null);
        json.put("createTime", p.getLongValue("createTime"));
        return json;
    }

    /** model.entity.User with the follow counts and whether the caller follows this user. */
    static JSONObject userJson(ApiRequest r, ForumState f, ServerState.Account account) {
        ServerState.Account me = r.optionalUser();
        JSONObject json = r.state.userJson(account);
        Set<String> followed = f.follows.get(account.uid);
        json.put("meFollowCount", followed == null ? 0 : followed.size());
        int followers = 0;
        for (Set<String> s : f.follows.values()) {
            if (s.contains(account.uid)) {
                followers++;
            }
        }
        json.put("followMeCount", followers);
        int posts = 0;
        for (JSONObject p : f.posts) {
            if (p.getString("uid").equals(account.uid)) {
                posts++;
            }
        }
        json.put("postCount", posts);
        json.put("follow", me != null && f.follows(me.uid, account.uid));
        return json;
    }

    /** model.entity.TopicBean: its posts and the distinct authors of them counted. */
    private static JSONObject topicJson(ForumState f, JSONObject t) {
        String id = t.getString("id");
        int posts = 0;
        Set<String> users = new LinkedHashSet<>();
        for (JSONObject p : f.posts) {
            if (strings(p, "topicIds").contains(id)) {
                posts++;
                users.add(p.getString("uid"));
            }
        }
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("content", t.getString("content"));
        json.put("type", t.getIntValue("type"));
        json.put("createTime", t.getLongValue("createTime"));
        json.put("actionTime", t.getLongValue("actionTime"));
        json.put("postCount", posts);
        json.put("userCount", users.size());
        return json;
    }

    private static JSONObject topicList(ForumState f, List<JSONObject> page, int total) {
        JSONArray list = new JSONArray();
        for (JSONObject t : page) {
            list.add(topicJson(f, t));
        }
        JSONObject data = new JSONObject();
        data.put("topicList", list);
        data.put("total", total);
        return data;
    }

    /** The topic with this text, or a new one; either way it is now the latest active. */
    private static JSONObject topicFor(ForumState f, String content, long now) {
        for (JSONObject t : f.topics) {
            if (t.getString("content").equals(content)) {
                t.put("actionTime", now);
                return t;
            }
        }
        JSONObject t = new JSONObject();
        t.put("id", String.valueOf(f.nextTopicId++));
        t.put("content", content);
        t.put("type", 0);
        t.put("createTime", now);
        t.put("actionTime", now);
        f.topics.add(t);
        return t;
    }

    private static JSONObject newComment(ForumState f, ServerState.Account account, int postId, String content) {
        JSONObject c = new JSONObject();
        c.put("id", f.nextCommentId++);
        c.put("postId", postId);
        c.put("uid", account.uid);
        c.put("content", content);
        c.put("createTime", System.currentTimeMillis());
        f.commentUps.put(c.getIntValue("id"), new HashSet<>());
        return c;
    }

    private static JSONObject commentResponse(ApiRequest r, ForumState f, JSONObject c) {
        JSONObject data = new JSONObject();
        data.put("comments", commentJson(r, f, c));
        return data;
    }

    /** model.entity.comment.CommentBean. */
    private static JSONObject commentJson(ApiRequest r, ForumState f, JSONObject c) {
        ServerState.Account me = r.optionalUser();
        Set<String> ups = f.commentUps.get(c.getIntValue("id"));
        JSONObject json = new JSONObject();
        json.put("id", c.getIntValue("id"));
        json.put("postId", c.getIntValue("postId"));
        json.put("content", c.getString("content"));
        json.put("createTime", c.getLongValue("createTime"));
        json.put("topParentId", c.getIntValue("topParentId"));
        json.put("parentId", c.getIntValue("parentId"));
        json.put("user", userJson(r, f, user(r, c.getString("uid"))));
        if (c.getString("replyUid") != null) {
            json.put("replyUser", userJson(r, f, user(r, c.getString("replyUid"))));
        }
        json.put("upCount", ups.size());
        json.put("up", me != null && ups.contains(me.uid));
        json.put("score", ups.size());
        return json;
    }

    private static Object up(ApiRequest r, Map<Integer, Set<String>> ups, JSONObject item, boolean add) {
        String uid = r.user().uid;
        Set<String> set = ups.computeIfAbsent(item.getIntValue("id"), k -> new HashSet<>());
        if (add) {
            set.add(uid);
        } else {
            set.remove(uid);
        }
        return null;
    }

    private static Object report(ApiRequest r, ForumState f, String kind, int contentId) {
        String uid = r.user().uid;
        for (JSONObject o : f.reports) {
            if (o.getString("uid").equals(uid) && o.getString("kind").equals(kind) && o.getIntValue("contentId") == contentId) {
                return null;
            }
        }
        JSONObject report = new JSONObject();
        report.put("uid", uid);
        report.put("kind", kind);
        report.put("contentId", contentId);
        report.put("createTime", System.currentTimeMillis());
        f.reports.add(report);
        return null;
    }

    static ServerState.Account user(ApiRequest r, String uid) {
        ServerState.Account account = uid == null ? null : r.state.accountsByUid.get(uid);
        if (account == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "用户不存在");
        }
        return account;
    }

    static String content(ApiRequest r) {
        String content = r.require("content").trim();
        if (content.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "评论内容不能为空");
        }
        return content;
    }

    private static List<String> split(String joined) {
        List<String> parts = new ArrayList<>();
        if (joined != null) {
            for (String part : joined.split("\\|")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }

    static List<Integer> ids(JSONObject o, String key) {
        JSONArray ids = o.getJSONArray(key);
        return ids == null ? new ArrayList<>() : ids.toJavaList(Integer.class);
    }

    /** A post's photos as absolute URLs on this server. */
    static JSONArray photos(ApiRequest r, JSONObject post) {
        JSONArray photos = new JSONArray();
        for (String photo : strings(post, "photos")) {
            photos.add(r.absolute(photo));
        }
        return photos;
    }

    private static List<String> strings(JSONObject o, String key) {
        JSONArray values = o.getJSONArray(key);
        return values == null ? new ArrayList<>() : values.toJavaList(String.class);
    }
}
