// The stand-in API server (stubs/server, test code): news, banners, newsletters and their votes, news
// comments, important news, news collections, tag order and the news push subscriptions.
package com.allaren.alchemy.server;

import static com.allaren.alchemy.server.ForumEndpoints.ForumState.addAll;
import static com.allaren.alchemy.server.ForumEndpoints.content;
import static com.allaren.alchemy.server.ForumEndpoints.ids;
import static com.allaren.alchemy.server.UserEndpoints.subscribe;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * news/getNewsList/category, news/getNewsList/label, news/getNewsDetail, advertisingPosition/getAdList,
 * news/getNewsLetterList, news/upNewsLetter, news/cancelUpNewsLetter, news/downNewsLetter,
 * news/cancelDownNewsLetter, comments/createNewsComments, comments/replyNewsComments,
 * comments/getNewsComments, comments/deleteComments, comments/upNewsComments,
 * comments/cancelUpNewsComments, report/news/comment, labelCoin/coinSorting,
 * importantNews/getImportantNewsList, push/(un)subscribeNewsPush, push/(un)subscribeNewsLetterPush,
 * collection/addCollection, collection/cancelCollection, collection/getCollectionList (type 0, news).
 * Seeded from the seed file's news, newsLetters, newsBanners, newsComments and importantNews.
 * A reply or a like leaves a notice for the comment's author (MarketEndpoints.addNotice); news have
 * no user author, so a top-level comment leaves none.
 */
final class NewsEndpoints {

    /** Collection type of a news item (CollectionApi.toggleNewsCollection sends 0). */
    static final int COLLECTION_NEWS = 0;

    private static final Map<ServerState, NewsState> STATES = new WeakHashMap<>();

    private NewsEndpoints() {
    }

    /** The news state of a server (news, newsletters), for other endpoint files that need it. */
    static synchronized NewsState news(ServerState state) {
        return STATES.get(state);
    }

    /** The news side of the server's state; changed only through the endpoints below. */
    static final class NewsState {
        final List<JSONObject> news = new ArrayList<>();
        final List<JSONObject> newsLetters = new ArrayList<>();
        final List<JSONObject> banners = new ArrayList<>();
        final List<JSONObject> importantNews = new ArrayList<>();
        /** Each: id, newsId, uid, content, createTime, topParentId, parentId, replyUid. */
        final List<JSONObject> comments = new ArrayList<>();
        final Map<Integer, Set<String>> commentUps = new HashMap<>();
        final Map<Integer, Set<String>> letterUps = new HashMap<>();
        final Map<Integer, Set<String>> letterDowns = new HashMap<>();
        /** Each: id, uid, type, resourceId, createTime. */
        final List<JSONObject> collections = new ArrayList<>();
        /** Each: uid, contentId, createTime. */
        final List<JSONObject> commentReports = new ArrayList<>();
        final Set<String> newsPushDevices = new LinkedHashSet<>();
        final Set<String> newsLetterPushDevices = new LinkedHashSet<>();
        int nextCommentId = 1;
        int nextCollectionId = 1;

        NewsState(JSONObject seed) {
            addAll(news, seed.getJSONArray("news"));
            addAll(newsLetters, seed.getJSONArray("newsLetters"));
            addAll(banners, seed.getJSONArray("newsBanners"));
            addAll(importantNews, seed.getJSONArray("importantNews"));
            addAll(comments, seed.getJSONArray("newsComments"));
            for (JSONObject c : comments) {
                nextCommentId = Math.max(nextCommentId, c.getIntValue("id") + 1);
                JSONArray ups = c.getJSONArray("upUids");
                if (ups != null) {
                    commentUps.put(c.getIntValue("id"), new HashSet<>(ups.toJavaList(String.class)));
                }
            }
            for (JSONObject l : newsLetters) {
                JSONArray ups = l.getJSONArray("upUids");
                JSONArray downs = l.getJSONArray("downUids");
                letterUps.put(l.getIntValue("id"), ups == null ? new HashSet<>() : new HashSet<>(ups.toJavaList(String.class)));
                letterDowns.put(l.getIntValue("id"), downs == null ? new HashSet<>() : new HashSet<>(downs.toJavaList(String.class)));
            }
        }

        JSONObject find(List<JSONObject> list, int id) {
            for (JSONObject o : list) {
                if (o.getIntValue("id") == id) {
                    return o;
                }
            }
            return null;
        }

        JSONObject collection(String uid, int type, int resourceId) {
            for (JSONObject c : collections) {
                if (c.getString("uid").equals(uid) && c.getIntValue("type") == type
                        && c.getIntValue("resourceId") == resourceId) {
                    return c;
                }
            }
            return null;
        }
    }

    static void register(ApiServer server, File seedFile) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        NewsState s = new NewsState(seed);
        synchronized (NewsEndpoints.class) {
            STATES.put(server.state(), s);
        }
        // The pages their links name: a news item's and a newsletter's content, a banner's title.
        for (JSONObject n : s.news) {
            server.page(n.getString("link"), n.getString("title"), n.getString("content"));
        }
        for (JSONObject l : s.newsLetters) {
            server.page(l.getString("link"), l.getString("title"), l.getString("content"));
        }
        for (JSONObject b : s.banners) {
            server.page(b.getString("link"), b.getString("title"), b.getString("title"));
        }

        // model.response.NewsListResponse. Without a categoryId (or with 0 or less) all news.
        server.on("news/getNewsList/category", r -> {
            int categoryId = r.intParam("categoryId", 0);
            return newsList(r, s, n -> categoryId <= 0 || ids(n, "categoryIds").contains(categoryId));
        });

        server.on("news/getNewsList/label", r -> {
            int labelId = Integer.parseInt(r.require("labelId"));
            return newsList(r, s, n -> ids(n, "labelIds").contains(labelId));
        });

        // model.response.NewsResponse.
        server.on("news/getNewsDetail", r -> {
            JSONObject data = new JSONObject();
            data.put("news", newsJson(r, s, news(s, r.intParam("id", 0))));
            return data;
        });

        // model.response.NewsBannerListResponse.
        server.on("advertisingPosition/getAdList", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject b : s.banners) {
                JSONObject copy = new JSONObject(new HashMap<>(b));
                copy.put("imgUrl", r.absolute(b.getString("imgUrl")));
                copy.put("link", r.absolute(b.getString("link")));
                list.add(copy);
            }
            JSONObject data = new JSONObject();
            data.put("advertisingPositionList", list);
            return data;
        });

        // model.response.NewsLetterListResponse, paged by createTime like the news lists.
        server.on("news/getNewsLetterList", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject l : page(r, s.newsLetters, l -> true)) {
                list.add(letterJson(r, s, l));
            }
            JSONObject data = new JSONObject();
            data.put("newsLetterList", list);
            return data;
        });

        // A vote replaces the opposite one, as the row does on screen.
        server.on("news/upNewsLetter", r -> vote(r, s, s.letterUps, s.letterDowns, true));
        server.on("news/cancelUpNewsLetter", r -> vote(r, s, s.letterUps, s.letterDowns, false));
        server.on("news/downNewsLetter", r -> vote(r, s, s.letterDowns, s.letterUps, true));
        server.on("news/cancelDownNewsLetter", r -> vote(r, s, s.letterDowns, s.letterUps, false));

        // model.response.CommentResponse.comments: the new top-level comment.
        server.on("comments/createNewsComments", r -> {
            ServerState.Account account = r.user();
            JSONObject news = news(s, r.intParam("newsId", 0));
            JSONObject c = newComment(s, account, news.getIntValue("id"), content(r));
            c.put("topParentId", 0);
            c.put("parentId", 0);
            s.comments.add(c);
            JSONObject data = new JSONObject();
            data.put("comments", commentJson(r, s, c));
            return data;
        });

        // A reply to a top-level comment or to another reply; all replies hang under the top one.
        server.on("comments/replyNewsComments", r -> {
            ServerState.Account account = r.user();
            JSONObject news = news(s, r.intParam("newsId", 0));
            JSONObject parent = comment(s, r.intParam("parentCommentId", 0));
            if (parent.getIntValue("newsId") != news.getIntValue("id")) {
                throw new ApiError(ApiError.BAD_REQUEST, "评论不属于该新闻");
            }
            int top = parent.getIntValue("topParentId") > 0 ? parent.getIntValue("topParentId") : parent.getIntValue("id");
            JSONObject c = newComment(s, account, news.getIntValue("id"), content(r));
            c.put("topParentId", top);
            c.put("parentId", parent.getIntValue("id"));
            c.put("replyUid", parent.getString("uid"));
            s.comments.add(c);
            MarketEndpoints.addNotice(r, parent.getString("uid"), MarketEndpoints.NEWS_COMMENT, "news", news, c, parent);
            JSONObject data = new JSONObject();
            data.put("comments", commentJson(r, s, c));
            return data;
        });

        // Top-level comments of a news item, hot (most liked first) or new (newest first), by page;
        // each with its replies, oldest first.
        server.on("comments/getNewsComments", r -> {
            int newsId = r.intParam("newsId", 0);
            boolean hot = Boolean.parseBoolean(r.param("isScoreSorting"));
            int page = r.intParam("page", 0);
            int size = r.intParam("size", 20);
            List<JSONObject> top = new ArrayList<>();
            for (JSONObject c : s.comments) {
                if (c.getIntValue("newsId") == newsId && c.getIntValue("topParentId") == 0) {
                    top.add(c);
                }
            }
            Comparator<JSONObject> newest = Comparator.comparingLong((JSONObject c) -> c.getLongValue("createTime")).reversed();
            top.sort(hot ? Comparator.comparingInt((JSONObject c) -> ups(s, c).size()).reversed().thenComparing(newest) : newest);
            JSONArray list = new JSONArray();
            for (int i = page * size; i < Math.min(top.size(), (page + 1) * size); i++) {
                list.add(commentJson(r, s, top.get(i)));
            }
            JSONObject data = new JSONObject();
            data.put("commentsList", list);
            return data;
        });

        // Only the author deletes; a top-level comment takes its replies with it.
        server.on("comments/deleteComments", r -> {
            ServerState.Account account = r.user();
            JSONObject c = comment(s, r.intParam("id", 0));
            if (!c.getString("uid").equals(account.uid)) {
                throw new ApiError(ApiError.BAD_REQUEST, "只能删除自己的评论");
            }
            int id = c.getIntValue("id");
            s.comments.removeIf(o -> o.getIntValue("id") == id || o.getIntValue("topParentId") == id);
            return null;
        });

        // A new like tells the comment's author; liking again changes nothing.
        server.on("comments/upNewsComments", r -> {
            JSONObject c = comment(s, r.intParam("id", 0));
            if (ups(s, c).add(r.user().uid)) {
                MarketEndpoints.addNotice(r, c.getString("uid"), MarketEndpoints.NEWS_LIKE, "news", news(s, c.getIntValue("newsId")), c, null);
            }
            return null;
        });

        server.on("comments/cancelUpNewsComments", r -> {
            ups(s, comment(s, r.intParam("id", 0))).remove(r.user().uid);
            return null;
        });

        server.on("report/news/comment", r -> {
            ServerState.Account account = r.user();
            JSONObject c = comment(s, r.intParam("contentId", 0));
            JSONObject report = new JSONObject();
            report.put("uid", account.uid);
            report.put("contentId", c.getIntValue("id"));
            report.put("createTime", System.currentTimeMillis());
            s.commentReports.add(report);
            return null;
        });

        // "101|201": the user's followed labels in this order; ones not named keep their order after.
        server.on("labelCoin/coinSorting", r -> {
            ServerState.Account account = r.user();
            List<Integer> order = new ArrayList<>();
            for (String part : r.require("labelIds").split("\\|")) {
                try {
                    int id = Integer.parseInt(part.trim());
                    if (account.followedLabels.contains(id) && !order.contains(id)) {
                        order.add(id);
                    }
                } catch (NumberFormatException e) {
                    throw new ApiError(ApiError.BAD_REQUEST, "参数格式错误 labelIds");
                }
            }
            for (int id : account.followedLabels) {
                if (!order.contains(id)) {
                    order.add(id);
                }
            }
            account.followedLabels.clear();
            account.followedLabels.addAll(order);
            return null;
        });

        // model.response.ImportNewsListResponse: type 0 holds a news item, 1 a newsletter.
        server.on("importantNews/getImportantNewsList", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject i : page(r, s.importantNews, i -> true)) {
                JSONObject item = new JSONObject();
                item.put("id", i.getIntValue("id"));
                item.put("createTime", i.getLongValue("createTime"));
                item.put("resourceId", i.getIntValue("resourceId"));
                item.put("type", i.getIntValue("type"));
                if (i.getIntValue("type") == 0) {
                    item.put("news", newsJson(r, s, news(s, i.getIntValue("resourceId"))));
                } else {
                    item.put("newsLetter", letterJson(r, s, letter(s, i.getIntValue("resourceId"))));
                }
                list.add(item);
            }
            JSONObject data = new JSONObject();
            data.put("importantNewsList", list);
            return data;
        });

        // The device ids subscribed to news and to newsletter pushes.
        server.on("push/subscribeNewsPush", r -> subscribe(s.newsPushDevices, r, true));
        server.on("push/unsubscribeNewsPush", r -> subscribe(s.newsPushDevices, r, false));
        server.on("push/subscribeNewsLetterPush", r -> subscribe(s.newsLetterPushDevices, r, true));
        server.on("push/unsubscribeNewsLetterPush", r -> subscribe(s.newsLetterPushDevices, r, false));

        // Collecting twice keeps one entry; cancelling one not collected changes nothing.
        server.on("collection/addCollection", r -> {
            ServerState.Account account = r.user();
            int type = collectionType(r);
            int resourceId = news(s, r.intParam("resourceId", 0)).getIntValue("id");
            if (s.collection(account.uid, type, resourceId) == null) {
                JSONObject c = new JSONObject();
                c.put("id", s.nextCollectionId++);
                c.put("uid", account.uid);
                c.put("type", type);
                c.put("resourceId", resourceId);
                c.put("createTime", System.currentTimeMillis());
                s.collections.add(c);
            }
            return null;
        });

        server.on("collection/cancelCollection", r -> {
            ServerState.Account account = r.user();
            JSONObject c = s.collection(account.uid, collectionType(r), r.intParam("resourceId", 0));
            if (c != null) {
                s.collections.remove(c);
            }
            return null;
        });

        // model.response.CollectionListResponse: the caller's collections, newest first.
        server.on("collection/getCollectionList", r -> {
            ServerState.Account account = r.user();
            JSONArray list = new JSONArray();
            for (JSONObject c : page(r, s.collections, c -> c.getString("uid").equals(account.uid))) {
                JSONObject item = new JSONObject();
                item.put("id", c.getIntValue("id"));
                item.put("createTime", c.getLongValue("createTime"));
                item.put("resourceId", c.getIntValue("resourceId"));
                item.put("type", c.getIntValue("type"));
                JSONObject news = s.find(s.news, c.getIntValue("resourceId"));
                if (news != null) {
                    item.put("news", newsJson(r, s, news));
                }
                list.add(item);
            }
            JSONObject data = new JSONObject();
            data.put("collectionList", list);
            return data;
        });
    }

    /**
     * One page, newest first: NEW with createTime 0 is the first page, NEW with a time the items
     * newer than it, OLD the items older than it.
     */
    static List<JSONObject> page(ApiRequest r, List<JSONObject> all, Predicate<JSONObject> filter) {
        boolean older = "OLD".equals(r.param("type"));
        String time = r.param("createTime");
        long cursor = time == null || time.isEmpty() ? 0 : Long.parseLong(time);
        int size = r.intParam("size", 20);
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject o : all) {
            long t = o.getLongValue("createTime");
            if (filter.test(o) && (cursor <= 0 ? !older : older ? t < cursor : t > cursor)) {
                matches.add(o);
            }
        }
        matches.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed());
        return matches.subList(0, Math.min(size, matches.size()));
    }

    private static JSONObject newsList(ApiRequest r, NewsState s, Predicate<JSONObject> filter) {
        JSONArray list = new JSONArray();
        for (JSONObject n : page(r, s.news, filter)) {
            list.add(newsJson(r, s, n));
        }
        JSONObject data = new JSONObject();
        data.put("newsList", list);
        return data;
    }

    private static JSONObject news(NewsState s, int id) {
        JSONObject news = s.find(s.news, id);
        if (news == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "新闻不存在");
        }
        return news;
    }

    private static JSONObject letter(NewsState s, int id) {
        JSONObject letter = s.find(s.newsLetters, id);
        if (letter == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "快讯不存在");
        }
        return letter;
    }

    private static JSONObject comment(NewsState s, int id) {
        JSONObject c = s.find(s.comments, id);
        if (c == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "评论不存在");
        }
        return c;
    }

    private static Set<String> ups(NewsState s, JSONObject comment) {
        return s.commentUps.computeIfAbsent(comment.getIntValue("id"), k -> new HashSet<>());
    }

    private static int collectionType(ApiRequest r) {
        int type = r.intParam("type", -1);
        if (type != COLLECTION_NEWS) {
            throw new ApiError(ApiError.BAD_REQUEST, "不支持的收藏类型");
        }
        return type;
    }

    private static Object vote(ApiRequest r, NewsState s, Map<Integer, Set<String>> votes,
                               Map<Integer, Set<String>> opposite, boolean add) {
        String uid = r.user().uid;
        int id = letter(s, r.intParam("id", 0)).getIntValue("id");
        if (add) {
            votes.get(id).add(uid);
            opposite.get(id).remove(uid);
        } else {
            votes.get(id).remove(uid);
        }
        return null;
    }

    private static JSONObject newComment(NewsState s, ServerState.Account account, int newsId, String content) {
        JSONObject c = new JSONObject();
        c.put("id", s.nextCommentId++);
        c.put("newsId", newsId);
        c.put("uid", account.uid);
        c.put("content", content);
        c.put("createTime", System.currentTimeMillis());
        return c;
    }

    /** model.entity.NewsBean, with the counts and the caller's collect flag from the state. */
    static JSONObject newsJson(ApiRequest r, NewsState s, JSONObject n) {
        int id = n.getIntValue("id");
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", n.getString("title"));
        json.put("summary", n.getString("summary"));
        json.put("content", n.getString("content"));
        json.put("createTime", n.getLongValue("createTime"));
        json.put("timestamp", n.getLongValue("createTime"));
        json.put("type", n.getIntValue("type"));
        json.put("state", 0);
        json.put("imgUrl", r.absolute(n.getString("imgUrl")));
        json.put("link", r.absolute(n.getString("link")));
        json.put("publisher", n.getJSONObject("publisher"));
        JSONArray labels = new JSONArray();
        for (int labelId : ids(n, "labelIds")) {
            JSONObject label = r.state.label(labelId);
            if (label != null) {
                labels.add(label);
            }
        }
        json.put("labels", labels);
        JSONArray categories = new JSONArray();
        for (int categoryId : ids(n, "categoryIds")) {
            for (Object o : r.state.categories) {
                if (((JSONObject) o).getIntValue("id") == categoryId) {
                    categories.add(o);
                }
            }
        }
        json.put("categories", categories);
        int comments = 0;
        for (JSONObject c : s.comments) {
            if (c.getIntValue("newsId") == id) {
                comments++;
            }
        }
        json.put("commentsCount", comments);
        int collections = 0;
        for (JSONObject c : s.collections) {
            if (c.getIntValue("type") == COLLECTION_NEWS && c.getIntValue("resourceId") == id) {
                collections++;
            }
        }
        json.put("collectionCount", collections);
        ServerState.Account account = r.optionalUser();
        json.put("collection", account != null && s.collection(account.uid, COLLECTION_NEWS, id) != null);
        return json;
    }

    /** model.entity.NewsLetterBean, with the vote counts and the caller's own votes. */
    static JSONObject letterJson(ApiRequest r, NewsState s, JSONObject l) {
        int id = l.getIntValue("id");
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", l.getString("title"));
        json.put("content", l.getString("content"));
        json.put("createTime", l.getLongValue("createTime"));
        json.put("timestamp", l.getLongValue("createTime"));
        json.put("important", l.getIntValue("important"));
        json.put("type", l.getIntValue("type"));
        json.put("state", 0);
        json.put("link", r.absolute(l.getString("link")));
        json.put("publisher", l.getJSONObject("publisher"));
        ServerState.Account account = r.optionalUser();
        json.put("upCount", s.letterUps.get(id).size());
        json.put("downCount", s.letterDowns.get(id).size());
        json.put("up", account != null && s.letterUps.get(id).contains(account.uid));
        json.put("down", account != null && s.letterDowns.get(id).contains(account.uid));
        return json;
    }

    /** model.entity.comment.CommentBean; a top-level comment carries its replies (child). */
    static JSONObject commentJson(ApiRequest r, NewsState s, JSONObject c) {
        int id = c.getIntValue("id");
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("newsId", c.getIntValue("newsId"));
        json.put("content", c.getString("content"));
        json.put("createTime", c.getLongValue("createTime"));
        json.put("topParentId", c.getIntValue("topParentId"));
        json.put("parentId", c.getIntValue("parentId"));
        json.put("state", 0);
        Set<String> ups = ups(s, c);
        json.put("upCount", ups.size());
        json.put("score", ups.size());
        ServerState.Account account = r.optionalUser();
        json.put("up", account != null && ups.contains(account.uid));
        json.put("user", userJson(r, c.getString("uid")));
        if (c.getString("replyUid") != null) {
            json.put("replyUser", userJson(r, c.getString("replyUid")));
        }
        if (c.getIntValue("topParentId") == 0) {
            List<JSONObject> replies = new ArrayList<>();
            for (JSONObject o : s.comments) {
                if (o.getIntValue("topParentId") == id) {
                    replies.add(o);
                }
            }
            replies.sort(Comparator.comparingLong(o -> o.getLongValue("createTime")));
            JSONArray child = new JSONArray();
            for (JSONObject o : replies) {
                child.add(commentJson(r, s, o));
            }
            json.put("child", child);
            json.put("childCount", child.size());
        }
        return json;
    }

    private static JSONObject userJson(ApiRequest r, String uid) {
        ServerState.Account account = r.state.accountsByUid.get(uid);
        return account == null ? null : r.state.userJson(account);
    }
}
