/*
 * Wraps the forum endpoints of the shared ApiClient service as RxJava Observables. They cover the
 * follow feed, posts by label, topic or user, the general list, topic search and hot topics, post
 * detail, and creating, deleting, reporting and liking posts and comments. Every method follows
 * the same chain: service call, ResponseUnwrapper, an optional doOnNext side effect, then the
 * SchedulerUtils transformer. Page-based lists cache only page 0, and lastId-based lists cache
 * only when loadMore is false; the keys add a label id, topic id or user uid where one is given.
 * searchTopics can prepend a new-topic entry to the results, and addPost joins ids into
 * "|"-separated strings before sending and patches the returned post.
 */
package com.allaren.alchemy.network;

import android.text.TextUtils;

import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.model.response.CommentResponse;
import com.allaren.alchemy.model.response.PostListResponse;
import com.allaren.alchemy.model.response.PostResponse;
import com.allaren.alchemy.model.response.TopicDetailResponse;
import com.allaren.alchemy.model.response.TopicListResponse;
import com.allaren.alchemy.network.api.ApiClient;
import com.allaren.alchemy.network.http.ResponseUnwrapper;
import com.allaren.alchemy.network.model.RefreshType;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.SchedulerUtils;

import java.util.List;

import rx.functions.Action1;
import rx.Observable;

/**
 * Holds no state; each call builds a new Observable chain that requests only when subscribed.
 */
public class PostApi {

    /**
     * Returns one page of the follow feed.
     */
    public static Observable<PostListResponse> getFollowPosts(int page, int size) {
        // The cache key "follow/getFollowPostList" has no uid, so the stored feed is not separated
        // per user.
        return ApiClient.getInstance().getApiService()
                .getFollowPostList(page, size)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<PostListResponse>() {
                    @Override
                    public void call(PostListResponse postListResponse) {
                        // Only the first page (page 0) is cached, so the stored list is always
                        // the newest page, and paging never overwrites it with older items.
                        if (page == 0) {
                            List<PostBean> postBeanList = postListResponse.getPostList();
                            DiskCacheManager.getInstance().putObjectAsync("follow/getFollowPostList", postBeanList);
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Uses the forum delete endpoint, unlike NewsApi.deleteComment, which targets news comments.
     */
    public static Observable<Void> deleteComment(int commentId) {
        return ApiClient.getInstance().getApiService()
                .deleteForumComment(commentId)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Page 0 is cached under "post/getPostListByLabelId" plus the label id. For example, label 5
     * uses "post/getPostListByLabelId5".
     */
    public static Observable<PostListResponse> getPostsByLabelId(int labelId, int page, int size) {
        return ApiClient.getInstance().getApiService()
                .getPostListByLabelId(labelId, page, size)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<PostListResponse>() {
                        @Override
                        public void call(PostListResponse postListResponse) {
                            if (page == 0) {
                                List<PostBean> postBeanList = postListResponse.getPostList();
                                DiskCacheManager.getInstance().putObjectAsync("post/getPostListByLabelId" + labelId, postBeanList);
                            }
                        }
                   })
                .compose(SchedulerUtils.applySchedulers());
    }

    //获取主题详情
    public static Observable<PostResponse> getPostDetail(int postId) {
        // The detail is returned without caching or patching.
        return ApiClient.getInstance().getApiService()
                .getPostDetail(postId)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Posts a comment on a post. If the returned comment
     * belongs to the signed-in user, its author is replaced with the session's User object.
     */
    public static Observable<CommentResponse> createComment(int postId, String content) {
        return ApiClient.getInstance().getApiService()
                .createForumComment(postId, content)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<CommentResponse>() {
                    @Override
                    public void call(CommentResponse commentResponse) {
                        // A null comment skips the author swap. Otherwise only a comment whose uid
                        // matches the session is changed.
                        CommentBean comment = commentResponse.getComments();
                        if (comment != null) {
                            User user = comment.getUser();
                            if (user != null && UserSession.isCurrentUid(user.getUid())) {
                                comment.setUser(UserSession.getUser());
                            }
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Comment pages go straight through. isScoreSorting, page and size are forwarded unchanged,
     * and nothing is cached.
     */
    public static Observable<CommentResponse> getComments(int postId, boolean isScoreSorting, int page, int size) {
        return ApiClient.getInstance().getApiService()
                .getForumComments(postId, isScoreSorting, page, size)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Searches topics by key and passes false as the service's fourth argument. The results are
     * not cached.
     */
    public static Observable<TopicListResponse> searchTopics(String key, int page, int size) {
        return ApiClient.getInstance().getApiService()
                .searchTopic(key, page, size, false)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<TopicListResponse>() {
                    @Override
                    public void call(TopicListResponse topicListResponse) {
                        // The new-topic entry is added only when page is 0, so it appears once
                        // at the top and not on every page.
                        if (page == 0) {
                            List<TopicBean> topicBeans = topicListResponse.getTopicList();
                            // The check uses TextUtils.equals, so the match is exact,
                            // case-sensitive and null-safe. For example, key "gold" against ["gold
                            // price", "silver"] finds no match, while against ["gold"] it does.
                            boolean isExist = false;
                            if (topicBeans != null && topicBeans.size() > 0) {
                                for (TopicBean bean : topicBeans) {
                                    if (TextUtils.equals(key, bean.getContent())) {
                                        isExist = true;
                                        break;
                                    }
                                }
                            }
                            // offer the typed key as a new topic when no result matches it exactly
                            if (!isExist) {
                                // Inserts into the response's own list, so subscribers receive the
                                // list with TopicBean.createNewTopic(key) at index 0.
                                topicBeans.add(0, TopicBean.createNewTopic(key));
                            }
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Hot topics are cached only on a refresh, under "topic/getHotTopicList" with no uid or id.
     */
    public static Observable<TopicListResponse> getHotTopics(long lastId, int limit, boolean loadMore) {
        return ApiClient.getInstance().getApiService()
                .getHotTopicList(loadMore ? RefreshType.OLD : RefreshType.NEW, lastId, limit)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<TopicListResponse>() {
                    @Override
                    public void call(final TopicListResponse topicListResponse) {
                        if (!loadMore) {
                            List<TopicBean> topicBeans = topicListResponse.getTopicList();
                            DiskCacheManager.getInstance().putObjectAsync("topic/getHotTopicList",topicBeans);
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Returns a TopicDetailResponse for a topic id. Only the first page is cached.
     */
    public static Observable<TopicDetailResponse> getPostsByTopicId(String topicId, int page, int size) {
        // The topic id is a String, and the cache key appends it directly to
        // "post/getPostListByTopicId".
        return ApiClient.getInstance().getApiService()
                .getPostListByTopicId(topicId, page, size)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<TopicDetailResponse>() {
                    @Override
                    public void call(final TopicDetailResponse topicDetailResponse) {
                        if (page == 0) {
                            List<PostBean> postBeans = topicDetailResponse.getPostList();
                            // The key is the one TopicDetailActivity reads: the endpoint followed
                            // by the topic id.
                            DiskCacheManager.getInstance().putObjectAsync("post/getPostListByTopicId" + topicId, postBeans);
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Returns the general post list. Only page 0 is written to the "post/getPostList" cache key.
     */
    public static Observable<PostListResponse> getPostList(int page, int size) {
        // Later pages are emitted without touching the cache.
        return ApiClient.getInstance().getApiService()
                .getPostList(page, size)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<PostListResponse>() {
                    @Override
                    public void call(final PostListResponse postListResponse) {
                        if (page == 0) {
                            List<PostBean> postBeans = postListResponse.getPostList();
                            DiskCacheManager.getInstance().putObjectAsync("post/getPostList", postBeans);
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * isLike selects upForumComment or cancelUpForumComment.
     */
    public static Observable<Void> updateCommentLike(int commentId, boolean isLike) {
        if (isLike) {
            return ApiClient.getInstance().getApiService()
                    .upForumComment(commentId)
                    .map(new ResponseUnwrapper())
                    .compose(SchedulerUtils.applySchedulers());
        } else {
            return ApiClient.getInstance().getApiService()
                    .cancelUpForumComment(commentId)
                    .map(new ResponseUnwrapper())
                    .compose(SchedulerUtils.applySchedulers());
        }
    }

    /**
     * isLike picks the like or the unlike endpoint.
     */
    public static Observable<Void> updatePostLike(int postId, boolean isLike) {
        if (isLike) {
            // Both branches build the same chain; only the service method differs.
            return ApiClient.getInstance().getApiService()
                    .upPost(postId)
                    .map(new ResponseUnwrapper())
                    .compose(SchedulerUtils.applySchedulers());
        } else {
            return ApiClient.getInstance().getApiService()
                    .cancelUpPost(postId)
                    .map(new ResponseUnwrapper())
                    .compose(SchedulerUtils.applySchedulers());
        }
    }

    /**
     * Posts by another user, keyed by that user's uid. For example, a refresh for uid "u1" is
     * stored as "post/getOtPostList" followed by "u1".
     */
    public static Observable<PostListResponse> getOtherPosts(String uid, long lastId, int limit, boolean loadMore) {
        return ApiClient.getInstance().getApiService()
                .getOtPostList(uid, loadMore ? RefreshType.OLD : RefreshType.NEW, lastId, limit)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<PostListResponse>() {
                    @Override
                    public void call(final PostListResponse postListResponse) {
                        if (!loadMore) {
                            List<PostBean> postBeans = postListResponse.getPostList();
                            DiskCacheManager.getInstance().putObjectAsync("post/getOtPostList" + uid, postBeans);
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Thread ids are derived as in NewsApi.replyComment: parentId is the replied comment's id, and
     * topParentId is its topParentId when above 0, else that same id.
     */
    public static Observable<CommentResponse> replyComment(CommentBean info, String content) {
        int postId = info.getPostId();
        int parentId = info.getId();
        int topParentId = info.getTopParentId() > 0 ? info.getTopParentId() : info.getId();
        User toUser = info.getUser();
        // When the replied comment has no author, an empty string is sent as toUid.
        String toUid = toUser != null ? toUser.getUid() : "";
        return ApiClient.getInstance().getApiService()
                .replyForumComment(postId, content, topParentId, parentId, toUid)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<CommentResponse>() {
                    @Override
                    public void call(CommentResponse commentResponse) {
                        CommentBean comment = commentResponse.getComments();
                        if (comment != null) {
                            User user = comment.getUser();
                            if (user != null && UserSession.isCurrentUid(user.getUid())) {
                                comment.setUser(UserSession.getUser());
                            }

                            // A returned reply target equal to toUser by User.equals is replaced
                            // with the caller's toUser instance.
                            User replyUser = comment.getReplyUser();
                            if (replyUser != null && replyUser.equals(toUser)) {
                                comment.setReplyUser(toUser);
                            }
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Reports a forum post. The response is only unwrapped and scheduled.
     */
    public static Observable<Void> reportPost(int postId) {
        return ApiClient.getInstance().getApiService()
                .reportForumPost(postId)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Reports a forum comment, as distinct from the news comment endpoint in NewsApi.
     */
    public static Observable<Void> reportComment(int commentId) {
        return ApiClient.getInstance().getApiService()
                .reportForumComment(commentId)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Deletes a post. Nothing in the local cache is changed here.
     */
    public static Observable<Void> deletePost(int postId) {
        return ApiClient.getInstance().getApiService()
                .deletePost(postId)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Joins photo ids and label ids with "|". For example, ["a","b"] becomes "a|b", and labels with
     * ids 3 and 7 become "3|7". A null or empty list sends "".
     */
    public static Observable<PostResponse> addPost(String content, List<String> photoIds, List<LabelBean> labels) {
        // A "|" follows every element except the one at the last index, so no separator leads or
        // trails.
        StringBuilder photoStr = new StringBuilder();
        if (photoIds != null) {
            for (int i=0; i<photoIds.size(); i++) {
                if (i == photoIds.size()-1) {
                    photoStr.append(photoIds.get(i));
                } else {
                    photoStr.append(photoIds.get(i)).append("|");
                }
            }
        }
        // Labels are joined by getId(), using the same last-index check as the photo ids.
        StringBuilder label = new StringBuilder();
        if (labels != null) {
            for (int i=0; i<labels.size(); i++) {
                if (i == labels.size()-1) {
                    label.append(labels.get(i).getId());
                } else {
                    label.append(labels.get(i).getId()).append("|");
                }
            }
        }
        return ApiClient.getInstance().getApiService()
                .addPost(content, photoStr.toString(), label.toString())
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<PostResponse>() {
                    @Override
                    public void call(PostResponse postResponse) {
                        // Reads the created post from the response. The author swap and label
                        // change below modify this emitted object.
                        PostBean bean = postResponse.getPost();
                        User user = bean.getUser();
                        if (user != null && UserSession.isCurrentUid(user.getUid())) {
                            // Replaces the author with the session's User only when the returned
                            // uid belongs to the current session.
                            postResponse.getPost().setUser(UserSession.getUser());
                        }
                        // When the caller passed labels, they are set on the returned post in
                        // place of whatever labels the response held. A null or empty list leaves
                        // the response's labels as they are.
                        if (labels != null && !labels.isEmpty()) {
                            bean.setLabels(labels);
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }
}
