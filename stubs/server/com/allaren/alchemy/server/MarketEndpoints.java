// The stand-in API server (stubs/server, test code): coins and their prices, coin follows, search,
// like and comment notices, push device binding.
package com.allaren.alchemy.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * labelCoin/getCoinList, getCoinDetail, getFollowCoins, getOtFollowCoins, addToFollowCoin,
 * cancelFollowCoin; search/searchLabel, searchNews, searchNewsLetter, searchPost, allSearchV2;
 * notice/news/getUpNoticeList, notice/news/getCommentsNoticeList, notice/post/getCommentsNoticeList;
 * push/bindDevice.
 * Coins are the labels of type 1 in ServerState, with their market data from the seed's "coins";
 * a follow is the label id in the account's followedLabels (the same list the home tabs read).
 * Search reads the labels from ServerState, the news and newsletters from NewsEndpoints' state and
 * the posts from ForumEndpoints' state, as they are now.
 */
public final class MarketEndpoints {

    /** Market data by label id, notices and bound devices. */
    static final class MarketState {
        final Map<Integer, JSONObject> coins = new LinkedHashMap<>();
        final List<JSONObject> notices = new ArrayList<>();
        /** push/bindDevice: deviceId to {deviceType, pushId, channel, uid}. */
        final Map<String, JSONObject> devices = new java.util.concurrent.ConcurrentHashMap<>();
        int nextNoticeId = 1;

        MarketState(JSONObject seed) {
            for (JSONObject c : list(seed, "coins")) {
                coins.put(c.getIntValue("id"), c);
            }
            notices.addAll(list(seed, "notices"));
            for (JSONObject n : notices) {
                nextNoticeId = Math.max(nextNoticeId, n.getIntValue("id") + 1);
            }
        }

        private static List<JSONObject> list(JSONObject seed, String key) {
            List<JSONObject> out = new ArrayList<>();
            JSONArray array = seed.getJSONArray(key);
            if (array != null) {
                for (Object o : array) {
                    out.add((JSONObject) o);
                }
            }
            return out;
        }
    }

    /** Notice types (model.entity.NoticeBean). */
    static final int NEWS_COMMENT = 0, NEWS_LIKE = 1, POST_COMMENT = 2, COMMENT_REPLY = 3, POST_LIKE = 4, COMMENT_LIKE = 5;

    /** The market state of each server, for reading what push/bindDevice stored and adding notices. */
    private static final Map<ServerState, MarketState> STATES = new java.util.WeakHashMap<>();

    private MarketEndpoints() {
    }

    /** What push/bindDevice bound under this device id on that server ({deviceType, pushId, channel, uid}), or null. */
    public static synchronized JSONObject boundDevice(ApiServer server, String deviceId) {
        MarketState s = STATES.get(server.state());
        return s == null ? null : s.devices.get(deviceId);
    }

    static void register(ApiServer server, File seedFile) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        MarketState s = new MarketState(seed);
        synchronized (MarketEndpoints.class) {
            STATES.put(server.state(), s);
        }
        // The seed's further coins join the labels every endpoint reads.
        JSONArray coinLabels = seed.getJSONArray("coinLabels");
        if (coinLabels != null) {
            server.state().labels.addAll(coinLabels);
        }
        // The pages a coin's links name: its name and description.
        for (JSONObject market : s.coins.values()) {
            JSONObject label = server.state().label(market.getIntValue("id"));
            String title = label == null ? null : label.getString("zhName") + " " + label.getString("name");
            server.page(market.getString("whitepaper"), title, market.getString("descriptions"));
            for (String key : new String[]{"websites", "explorers", "forums"}) {
                for (Object link : market.getJSONArray(key)) {
                    server.page((String) link, title, market.getString("descriptions"));
                }
            }
        }

        // model.response.CoinListResponse: all coins, page (from 0) of size.
        server.on("labelCoin/getCoinList", r -> {
            ServerState.Account account = r.optionalUser();
            List<JSONObject> all = new ArrayList<>();
            for (Object o : r.state.labels) {
                JSONObject label = (JSONObject) o;
                if (label.getIntValue("type") == 1) {
                    all.add(label);
                }
            }
            return coinList("coinDetailList", r, s, account, pageOf(r, all));
        });

        // model.response.CoinDetailResponse: the coin with its K-line prices, followed or not.
        server.on("labelCoin/getCoinDetail", r -> {
            JSONObject label = coinLabel(r, r.intParam("id", -1));
            JSONObject coin = coinJson(r, s, label, r.optionalUser());
            JSONObject market = s.coins.get(label.getIntValue("id"));
            JSONObject kLine = new JSONObject();
            kLine.put("prices", points(market, "prices"));
            kLine.put("volumes", points(market, "volumes"));
            coin.put("coinKLine", kLine);
            JSONObject data = new JSONObject();
            data.put("coinDetail", coin);
            return data;
        });

        // The caller's followed coins, in the order followed.
        server.on("labelCoin/getFollowCoins", r -> {
            ServerState.Account account = r.user();
            return coinList("coinDetailList", r, s, account, followedCoins(r, account));
        });

        // Another user's followed coins; the follow flag is the caller's.
        server.on("labelCoin/getOtFollowCoins", r -> {
            ServerState.Account other = r.state.accountsByUid.get(r.require("uid"));
            if (other == null) {
                throw new ApiError(ApiError.BAD_REQUEST, "用户不存在");
            }
            return coinList("coinDetailList", r, s, r.optionalUser(), followedCoins(r, other));
        });

        server.on("labelCoin/addToFollowCoin", r -> {
            ServerState.Account account = r.user();
            int id = coinLabel(r, r.intParam("id", -1)).getIntValue("id");
            if (!account.followedLabels.contains(id)) {
                account.followedLabels.add(id);
            }
            return null;
        });

        server.on("labelCoin/cancelFollowCoin", r -> {
            ServerState.Account account = r.user();
            int id = coinLabel(r, r.intParam("id", -1)).getIntValue("id");
            account.followedLabels.remove(Integer.valueOf(id));
            return null;
        });

        // Read as CoinListResponse (labelList → its coin list) by the coin trace screen and as
        // AllSearchResponse (labelList) by search: one list carries the label and the coin fields.
        server.on("search/searchLabel", r -> {
            String keyword = keyword(r);
            List<JSONObject> matches = new ArrayList<>();
            for (Object o : r.state.labels) {
                JSONObject label = (JSONObject) o;
                if (contains(keyword, label.getString("name"), label.getString("symbol"), label.getString("zhName"))) {
                    matches.add(label);
                }
            }
            return coinList("labelList", r, s, r.optionalUser(), pageOf(r, matches));
        });

        server.on("search/searchNews", r -> {
            JSONObject data = new JSONObject();
            NewsEndpoints.NewsState n = NewsEndpoints.news(r.state);
            data.put("newsList", news(r, n, pageOf(r, newestFirst(n.news, newsMatch(keyword(r))))));
            return data;
        });

        server.on("search/searchNewsLetter", r -> {
            JSONObject data = new JSONObject();
            NewsEndpoints.NewsState n = NewsEndpoints.news(r.state);
            data.put("newsLetterList", letters(r, n, pageOf(r, newestFirst(n.newsLetters, letterMatch(keyword(r))))));
            return data;
        });

        server.on("search/searchPost", r -> {
            JSONObject data = new JSONObject();
            ForumEndpoints.ForumState f = ForumEndpoints.forum(r.state);
            data.put("postList", posts(r, f, pageOf(r, newestFirst(f.posts, postMatch(keyword(r))))));
            return data;
        });

        // The first few of each kind; the app adds a "more" title that opens the kind's own tab.
        server.on("search/allSearchV2", r -> {
            String keyword = keyword(r);
            List<JSONObject> labels = new ArrayList<>();
            for (Object o : r.state.labels) {
                JSONObject label = (JSONObject) o;
                if (contains(keyword, label.getString("name"), label.getString("symbol"), label.getString("zhName"))) {
                    labels.add(label);
                }
            }
            JSONObject data = coinList("labelList", r, s, r.optionalUser(), first(labels));
            NewsEndpoints.NewsState n = NewsEndpoints.news(r.state);
            ForumEndpoints.ForumState f = ForumEndpoints.forum(r.state);
            data.put("newsList", news(r, n, first(newestFirst(n.news, newsMatch(keyword)))));
            data.put("newsLetterList", letters(r, n, first(newestFirst(n.newsLetters, letterMatch(keyword)))));
            data.put("postList", posts(r, f, first(newestFirst(f.posts, postMatch(keyword)))));
            return data;
        });

        // Likes on the caller's news comments, posts and comments; the first page clears the count.
        server.on("notice/news/getUpNoticeList", r -> {
            ServerState.Account account = r.user();
            JSONObject data = notices(r, s, account, n -> n.getIntValue("type") != NEWS_COMMENT
                    && n.getIntValue("type") != POST_COMMENT && n.getIntValue("type") != COMMENT_REPLY);
            if (firstPage(r)) {
                account.upUnreadCount = 0;
            }
            return data;
        });

        server.on("notice/news/getCommentsNoticeList", r -> {
            ServerState.Account account = r.user();
            JSONObject data = notices(r, s, account, n -> isComment(n) && n.getJSONObject("news") != null);
            if (firstPage(r)) {
                account.commentsUnreadCount = 0;
            }
            return data;
        });

        server.on("notice/post/getCommentsNoticeList", r -> {
            ServerState.Account account = r.user();
            JSONObject data = notices(r, s, account, n -> isComment(n) && n.getJSONObject("post") != null);
            if (firstPage(r)) {
                account.postUnreadCount = 0;
            }
            return data;
        });

        // A device binds its push id; a later bind of the same device replaces it.
        server.on("push/bindDevice", r -> {
            JSONObject device = new JSONObject();
            device.put("deviceType", r.intParam("deviceType", 1));
            device.put("pushId", r.require("pushId"));
            device.put("channel", r.intParam("channel", 0));
            ServerState.Account account = r.optionalUser();
            device.put("uid", account == null ? null : account.uid);
            s.devices.put(r.require("deviceId"), device);
            return null;
        });
    }

    /**
     * A notice from the caller to the author toUid, in the seed's shape: the news or post ("news" or
     * "post" under sourceKey), the caller's comment (or the liked one) and the comment answered, each
     * as it is now. It raises the author's unread count of its kind; none goes to oneself.
     */
    static void addNotice(ApiRequest r, String toUid, int type, String sourceKey, JSONObject source,
                          JSONObject comments, JSONObject replyComments) {
        ServerState.Account from = r.user();
        ServerState.Account to = toUid == null ? null : r.state.accountsByUid.get(toUid);
        if (to == null || to == from) {
            return;
        }
        MarketState s;
        synchronized (MarketEndpoints.class) {
            s = STATES.get(r.state);
        }
        JSONObject notice = new JSONObject();
        notice.put("id", s.nextNoticeId++);
        notice.put("type", type);
        notice.put("toUid", to.uid);
        notice.put("fromUid", from.uid);
        if ("news".equals(sourceKey)) {
            notice.put("news", pick(source, "id", "title", "createTime", "imgUrl", "link"));
        } else {
            JSONObject post = pick(source, "id", "content", "createTime");
            post.put("photos", ForumEndpoints.photos(r, source));
            notice.put("post", post);
        }
        String[] commentKeys = {"id", "newsId", "postId", "content", "createTime", "topParentId", "parentId"};
        if (comments != null) {
            notice.put("comments", pick(comments, commentKeys));
        }
        if (replyComments != null) {
            notice.put("replyComments", pick(replyComments, commentKeys));
        }
        notice.put("createTime", System.currentTimeMillis());
        s.notices.add(notice);
        if (type == NEWS_COMMENT) {
            to.commentsUnreadCount++;
        } else if (isComment(notice)) {
            to.postUnreadCount++;
        } else {
            to.upUnreadCount++;
        }
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            if (from.containsKey(key)) {
                out.put(key, from.get(key));
            }
        }
        return out;
    }

    private static JSONObject coinLabel(ApiRequest r, int id) {
        JSONObject label = r.state.label(id);
        if (label == null || label.getIntValue("type") != 1) {
            throw new ApiError(ApiError.BAD_REQUEST, "币种不存在");
        }
        return label;
    }

    private static List<JSONObject> followedCoins(ApiRequest r, ServerState.Account account) {
        List<JSONObject> coins = new ArrayList<>();
        for (int id : account.followedLabels) {
            JSONObject label = r.state.label(id);
            if (label != null && label.getIntValue("type") == 1) {
                coins.add(label);
            }
        }
        return coins;
    }

    private static JSONObject coinList(String key, ApiRequest r, MarketState s, ServerState.Account account, List<JSONObject> labels) {
        JSONArray list = new JSONArray();
        for (JSONObject label : labels) {
            list.add(coinJson(r, s, label, account));
        }
        JSONObject data = new JSONObject();
        data.put(key, list);
        return data;
    }

    /** A label as CoinBean and LabelBean read it: the label, its market data, the follow flag. */
    private static JSONObject coinJson(ApiRequest r, MarketState s, JSONObject label, ServerState.Account account) {
        JSONObject coin = new JSONObject();
        JSONObject market = s.coins.get(label.getIntValue("id"));
        if (market != null) {
            coin.putAll(market);
            coin.remove("prices");
            coin.remove("volumes");
            coin.put("whitepaper", r.absolute(market.getString("whitepaper")));
            for (String key : new String[]{"websites", "explorers", "forums"}) {
                JSONArray links = new JSONArray();
                JSONArray seedLinks = market.getJSONArray(key);
                if (seedLinks != null) {
                    for (Object link : seedLinks) {
                        links.add(r.absolute((String) link));
                    }
                }
                coin.put(key, links);
            }
        }
        coin.putAll(label);
        boolean followed = account != null && account.followedLabels.contains(label.getIntValue("id"));
        coin.put("followCoin", followed);
        coin.put("attention", followed);
        return coin;
    }

    /** K-line points from the seed's [[date, value], ...] as [{date, value}]. */
    private static JSONArray points(JSONObject market, String key) {
        JSONArray out = new JSONArray();
        JSONArray in = market == null ? null : market.getJSONArray(key);
        if (in != null) {
            for (Object o : in) {
                JSONArray p = (JSONArray) o;
                JSONObject item = new JSONObject();
                item.put("date", p.getLongValue(0));
                item.put("value", p.getDoubleValue(1));
                out.add(item);
            }
        }
        return out;
    }

    private static String keyword(ApiRequest r) {
        String keyword = r.require("keyword").trim();
        if (keyword.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "请输入关键词");
        }
        return keyword.toLowerCase(Locale.ROOT);
    }

    private static boolean contains(String keyword, String... texts) {
        for (String text : texts) {
            if (text != null && text.toLowerCase(Locale.ROOT).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static Predicate<JSONObject> newsMatch(String keyword) {
        return n -> contains(keyword, n.getString("title"), n.getString("summary"), n.getString("content"));
    }

    private static Predicate<JSONObject> letterMatch(String keyword) {
        return l -> contains(keyword, l.getString("title"), l.getString("content"));
    }

    private static Predicate<JSONObject> postMatch(String keyword) {
        return p -> contains(keyword, p.getString("content"));
    }

    private static List<JSONObject> newestFirst(List<JSONObject> all, Predicate<JSONObject> filter) {
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject o : all) {
            if (filter.test(o)) {
                matches.add(o);
            }
        }
        matches.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed());
        return matches;
    }

    /** Page "page" (from 0) of "size" items. */
    private static List<JSONObject> pageOf(ApiRequest r, List<JSONObject> all) {
        int size = Math.max(1, r.intParam("size", 20));
        int from = Math.max(0, r.intParam("page", 0)) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static List<JSONObject> first(List<JSONObject> all) {
        return all.subList(0, Math.min(3, all.size()));
    }

    private static JSONArray items(ApiRequest r, List<JSONObject> news) {
        JSONArray list = new JSONArray();
        for (JSONObject n : news) {
            JSONObject copy = new JSONObject(new LinkedHashMap<>(n));
            copy.put("imgUrl", r.absolute(n.getString("imgUrl")));
            copy.put("link", r.absolute(n.getString("link")));
            list.add(copy);
        }
        return list;
    }

    private static JSONArray news(ApiRequest r, NewsEndpoints.NewsState n, List<JSONObject> news) {
        JSONArray list = new JSONArray();
        for (JSONObject item : news) {
            list.add(NewsEndpoints.newsJson(r, n, item));
        }
        return list;
    }

    private static JSONArray letters(ApiRequest r, NewsEndpoints.NewsState n, List<JSONObject> letters) {
        JSONArray list = new JSONArray();
        for (JSONObject l : letters) {
            list.add(NewsEndpoints.letterJson(r, n, l));
        }
        return list;
    }

    private static JSONArray posts(ApiRequest r, ForumEndpoints.ForumState f, List<JSONObject> posts) {
        JSONArray list = new JSONArray();
        for (JSONObject p : posts) {
            list.add(ForumEndpoints.postJson(r, f, p));
        }
        return list;
    }

    private static boolean isComment(JSONObject n) {
        int type = n.getIntValue("type");
        return type == NEWS_COMMENT || type == POST_COMMENT || type == COMMENT_REPLY;
    }

    private static boolean firstPage(ApiRequest r) {
        String time = r.param("createTime");
        return !"OLD".equals(r.param("type")) && (time == null || time.isEmpty() || Long.parseLong(time) <= 0);
    }

    private static void putCopy(JSONObject notice, String key, JSONObject user) {
        JSONObject item = notice.getJSONObject(key);
        if (item != null) {
            JSONObject copy = new JSONObject(new LinkedHashMap<>(item));
            copy.put("user", user);
            notice.put(key, copy);
        }
    }

    /**
     * model.response.NoticeListResponse: the caller's notices of one kind, newest first, by the
     * createTime cursor (NEW with 0 the first page, NEW newer than it, OLD older than it).
     */
    private static JSONObject notices(ApiRequest r, MarketState s, ServerState.Account account, Predicate<JSONObject> kind) {
        boolean older = "OLD".equals(r.param("type"));
        String time = r.param("createTime");
        long cursor = time == null || time.isEmpty() ? 0 : Long.parseLong(time);
        List<JSONObject> mine = newestFirst(s.notices, n -> account.uid.equals(n.getString("toUid")) && kind.test(n)
                && (cursor <= 0 ? !older : older ? n.getLongValue("createTime") < cursor : n.getLongValue("createTime") > cursor));
        int size = Math.max(1, r.intParam("size", 20));
        JSONArray list = new JSONArray();
        for (JSONObject n : mine.subList(0, Math.min(size, mine.size()))) {
            JSONObject notice = new JSONObject(new LinkedHashMap<>(n));
            notice.remove("fromUid");
            ServerState.Account from = r.state.accountsByUid.get(n.getString("fromUid"));
            notice.put("user", from == null ? null : r.state.userJson(from));
            // A comment notice's comment is the sender's, a like's the caller's; the comment or
            // post answered is the caller's.
            putCopy(notice, "comments", !isComment(n) ? r.state.userJson(account) : from == null ? null : r.state.userJson(from));
            putCopy(notice, "replyComments", r.state.userJson(account));
            putCopy(notice, "post", r.state.userJson(account));
            JSONObject news = n.getJSONObject("news");
            if (news != null) {
                notice.put("news", items(r, java.util.Collections.singletonList(news)).get(0));
            }
            list.add(notice);
        }
        JSONObject data = new JSONObject();
        data.put("noticeList", list);
        return data;
    }
}
