/*
 * Wraps the news endpoints of the shared ApiClient service as RxJava Observables. The endpoints
 * cover banners, categories, newsletters, important news, news lists by category or label, news
 * detail and comment actions. Each method builds the same chain: call the service, map the result
 * through ResponseUnwrapper into the typed response, run any side effect in doOnNext or map, then
 * apply the SchedulerUtils transformer. The side effects write a fresh first batch to
 * DiskCacheManager under a key made of an endpoint path plus a uid or id. They also patch returned
 * comments so the signed-in user's author is the session User object. For list endpoints, loadMore
 * true selects RefreshType.OLD and false selects NEW, with lastId and limit passed through
 * unchanged.
 */
package com.allaren.alchemy.network;

import com.alibaba.fastjson.JSON;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.CategoryBean;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.model.response.CommentResponse;
import com.allaren.alchemy.model.response.ImportNewsListResponse;
import com.allaren.alchemy.model.response.NewTagsResponse;
import com.allaren.alchemy.model.response.NewsBannerListResponse;
import com.allaren.alchemy.model.response.NewsLetterListResponse;
import com.allaren.alchemy.model.response.NewsListResponse;
import com.allaren.alchemy.model.response.NewsResponse;
import com.allaren.alchemy.network.api.ApiClient;
import com.allaren.alchemy.network.http.ResponseUnwrapper;
import com.allaren.alchemy.network.model.RefreshType;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.SchedulerUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.Observable;

/**
 * Holds no state; each call builds a new Observable chain, so every subscription issues its own
 * request.
 */
public class NewsApi {

    /**
     * Emits the banner response and keeps the disk cache in step with it, keyed per user by
     * appending UserSession.getUid().
     */
    public static Observable<NewsBannerListResponse> getNewsBanners() {
        return ApiClient.getInstance().getApiService()
                .getAdList()
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<NewsBannerListResponse>() {
                    @Override
                    public void call(NewsBannerListResponse newsBannerResponse) {
                        List infos = newsBannerResponse.getAdvertisingPositionList();
                        // A null or empty list removes the cached entry instead of storing it, so
                        // the cache never keeps banners from an earlier response once the server
                        // returns none.
                        if (infos != null && infos.size() > 0) {
                            DiskCacheManager.getInstance().putObjectAsync("advertisingPosition/getAdList" + UserSession.getUid(), infos);
                        } else {
                            DiskCacheManager.getInstance().remove("advertisingPosition/getAdList" + UserSession.getUid());
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }


    /**
     * Flattens the response into one mixed list: the shown categories, then the default headline
     * bean inserted among them, then all labels.
     */
    public static Observable<List<Object>> getCategories() {
        return ApiClient.getInstance().getApiService()
                .getCategories()
                .map(new ResponseUnwrapper<>())
                .map((NewTagsResponse categoryListResponse) -> {
                        List<Object> result = new ArrayList<>();
                        List<LabelBean> labels = categoryListResponse.getLabelList();

                        List<CategoryBean> categoryBeans = categoryListResponse.getShowCategory();
                        if (categoryBeans != null) {
                            result.addAll(categoryBeans);
                        }
                        // insert the headline category at the position given by the server
                        int headlinePosition = categoryListResponse.getHeadlinePosition();
                        // A negative headlinePosition adds no headline bean. For example, with
                        // categories [c0, c1, c2] and position 1 the list becomes [c0, headline,
                        // c1, c2].
                        if (headlinePosition >= 0) {
                            CategoryBean bean = CategoryBean.getDefaultTagBean();
                            // A position at or past the end appends instead of inserting, which
                            // avoids an IndexOutOfBoundsException. For example, position 5 with
                            // three categories gives [c0, c1, c2, headline]. Labels always follow
                            // the headline.
                            if (headlinePosition >= result.size()) {
                                result.add(bean);
                            } else {
                                result.add(headlinePosition, bean);
                            }
                        }

                        if (labels != null) {
                            result.addAll(labels);
                        }

                        // Stores the whole response as a fastjson string, not the merged list, so
                        // a reader of "categories/list"+uid gets the raw response. Unlike the
                        // other methods, this write uses the synchronous putString inside map.
                        DiskCacheManager.getInstance().putString("categories/list" + UserSession.getUid(), JSON.toJSONString(categoryListResponse));
                        return result;
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Newsletter pages are not cached. The result is only unwrapped and scheduled.
     */
    public static Observable<NewsLetterListResponse> getNewsLetters(long lastId, int limit, boolean loadMore) {
        return ApiClient.getInstance().getApiService()
                .getNewsLetterList(loadMore ? RefreshType.OLD : RefreshType.NEW, lastId, limit)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }


    /**
     * Important news is cached only on a refresh. That entry is keyed per user and replaced on
     * each refresh, and load-more pages leave it untouched.
     */
    public static Observable<ImportNewsListResponse> getImportantNews(long lastId, int limit, boolean loadMore) {
        return ApiClient.getInstance().getApiService()
                .getImportantNewsList(loadMore ? RefreshType.OLD : RefreshType.NEW, lastId, limit)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<ImportNewsListResponse>() {
                    @Override
                    public void call(final ImportNewsListResponse listResponse) {
                        if (!loadMore) {
                            List infos = listResponse.getImportantNewsList();
                            DiskCacheManager.getInstance().putObjectAsync("importantNews/getImportantNewsList" + UserSession.getUid(), infos);
                        }
                    }

                })
                .compose(SchedulerUtils.applySchedulers());
    }


    /**
     * Deletes a news comment. The emitted value is whatever ResponseUnwrapper yields for an empty
     * payload.
     */
    public static Observable<Void> deleteComment(int commentId) {
        return ApiClient.getInstance().getApiService()
                .deleteNewsComment(commentId)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * A categoryId of 0 or below uses the endpoint without an id, and a positive one passes the
     * id. For example, 0 calls getNewsListByCategory and 12 calls getNewsListByCategoryId(12, …).
     */
    public static Observable<NewsListResponse> getNewsListByCategory(int categoryId, long lastId, int limit, boolean loadMore) {
        return (categoryId <= 0
                ? ApiClient.getInstance().getApiService().getNewsListByCategory(loadMore ?
                    RefreshType.OLD :
                    RefreshType.NEW, lastId, limit)
                : ApiClient.getInstance().getApiService().getNewsListByCategoryId(categoryId, loadMore ?
                    RefreshType.OLD :
                    RefreshType.NEW, lastId, limit))
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<NewsListResponse>() {
                    @Override
                    public void call(final NewsListResponse newsListResponse) {
                        if (!loadMore) {
                            List infos = newsListResponse.getNewsList();
                            // The key holds the category id but no uid, so the list is shared
                            // across users. The default list is stored as
                            // "news/getNewsList/category0" when the id is 0.
                            DiskCacheManager.getInstance().putObjectAsync("news/getNewsList/category" + categoryId, infos);
                        }
                    }

                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Like the category list, but a refresh is cached under "news/getNewsList/label" plus the
     * label id.
     */
    public static Observable<NewsListResponse> getNewsListByLabel(int labelId, long lastId, int limit, boolean loadMore) {
        return ApiClient.getInstance().getApiService()
                .getNewsListByLabel(labelId, (loadMore ? RefreshType.OLD : RefreshType.NEW), lastId, limit)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<NewsListResponse>() {
                    @Override
                    public void call(final NewsListResponse newsListResponse) {
                        if (!loadMore) {
                            List newsBeanList = newsListResponse.getNewsList();
                            DiskCacheManager.getInstance().putObjectAsync("news/getNewsList/label" + labelId, newsBeanList);
                        }
                    }

                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * isDown picks between the down and cancel-down endpoints. Both branches return the same chain
     * shape.
     */
    public static Observable<Void> updateNewsLetterDown(int newsLetterId, boolean isDown) {
        if (isDown) {
            return ApiClient.getInstance().getApiService()
                    .downNewsLetter(newsLetterId)
                    .map(new ResponseUnwrapper())
                    .compose(SchedulerUtils.applySchedulers());
        } else {
            return ApiClient.getInstance().getApiService()
                    .cancelDownNewsLetter(newsLetterId)
                    .map(new ResponseUnwrapper())
                    .compose(SchedulerUtils.applySchedulers());
        }
    }

    public static Observable<NewsResponse> getNewsDetail(int newsId) {
        return ApiClient.getInstance().getApiService()
                .getNewsDetail(newsId)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> reportComment(int commentId) {
        return ApiClient.getInstance().getApiService()
                .reportNewsComment(commentId)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * isUp selects upNewsLetter or cancelUpNewsLetter. There is no caching and no change to the
     * result.
     */
    public static Observable<Void> updateNewsLetterUp(int newsLetterId, boolean isUp) {
        if (isUp) {
            return ApiClient.getInstance().getApiService()
                    .upNewsLetter(newsLetterId)
                    .map(new ResponseUnwrapper())
                    .compose(SchedulerUtils.applySchedulers());
        } else {
            return ApiClient.getInstance().getApiService()
                    .cancelUpNewsLetter(newsLetterId)
                    .map(new ResponseUnwrapper())
                    .compose(SchedulerUtils.applySchedulers());
        }
    }

    /**
     * isLike selects upNewsComment or cancelUpNewsComment on the news comment endpoints.
     */
    public static Observable<Void> updateCommentLike(int commentId, boolean isLike) {
        if (isLike) {
            return ApiClient.getInstance().getApiService()
                    .upNewsComment(commentId)
                    .map(new ResponseUnwrapper())
                    .compose(SchedulerUtils.applySchedulers());
        } else {
            return ApiClient.getInstance().getApiService()
                    .cancelUpNewsComment(commentId)
                    .map(new ResponseUnwrapper())
                    .compose(SchedulerUtils.applySchedulers());
        }
    }

    /**
     * Posts a news comment. A comment by the signed-in
     * user gets the session's User object.
     */
    public static Observable<CommentResponse> createComment(int newsId, String content) {
        return ApiClient.getInstance().getApiService()
                .createNewsComment(newsId, content)
                .map(new ResponseUnwrapper())
                .doOnNext(new Action1<CommentResponse>() {
                    @Override
                    public void call(CommentResponse commentResponse) {
                        // getComments here holds the single created comment. A null comment skips
                        // the patch and is emitted as is.
                        CommentBean comment = commentResponse.getComments();
                        if (comment != null) {
                            User user = comment.getUser();
                            if (user != null && UserSession.isCurrentUid(user.getUid())) {
                                // The author is replaced only when its uid is the current session
                                // uid, so the emitted comment carries the session's User object
                                // instead of the copy parsed from the response.
                                comment.setUser(UserSession.getUser());
                            }
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * isScoreSorting, page and size go to the service unchanged. Comment pages are never cached.
     */
    public static Observable<CommentResponse> getComments(int newsId, boolean isScoreSorting, int page, int size) {
        return ApiClient.getInstance().getApiService()
                .getNewsComments(newsId, isScoreSorting, page, size)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * labelIds is sent as the given string, with no joining or checking.
     */
    public static Observable<Void> sortCoins(String labelIds) {
        return ApiClient.getInstance().getApiService()
                .sortCoins(labelIds)
                .map(new ResponseUnwrapper())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Builds the reply's thread ids from the comment being answered. parentId is that comment's
     * id. topParentId is its topParentId when above 0, else its own id. For example, replying to
     * comment 42 whose topParentId is 0 sends top 42 and parent 42, and replying to comment 57
     * under 42 sends top 42 and parent 57.
     */
    public static Observable<CommentResponse> replyComment(CommentBean info, String content) {
        int newsId = info.getPostId();
        int parentId = info.getId();
        int topParentId = info.getTopParentId() > 0 ? info.getTopParentId() : info.getId();
        User toUser = info.getUser();
        // With no author on the replied comment, the reply is sent with an empty toUid.
        String toUid = toUser != null ? toUser.getUid() : "";
        return ApiClient.getInstance().getApiService()
                .replyNewsComment(newsId, content, topParentId, parentId, toUid)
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

                            // When the returned reply target equals toUser by User.equals, it is
                            // swapped for the caller's own toUser instance taken from the comment
                            // that was answered.
                            User replyUser = comment.getReplyUser();
                            if (replyUser != null && replyUser.equals(toUser)) {
                                comment.setReplyUser(toUser);
                            }
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }
}
