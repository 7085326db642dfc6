/*
 * Runs keyword searches and reshapes each typed result into a ListResponse that a list screen can
 * display. searchByType sends one paged request to the endpoint chosen by the SearchType and keeps
 * only that section's list. searchAll sends one combined request and flattens its four sections
 * into a single list, with a SearchTitleBean header before each non-empty section. Every request
 * passes false as its last flag, and every chain unwraps with ResponseUnwrapper and applies
 * SchedulerUtils.applySchedulers().
 */
package com.allaren.alchemy.network;

import com.allaren.alchemy.business.search.SearchType;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.NewsLetterBean;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.SearchTitleBean;
import com.allaren.alchemy.model.response.ListResponse;
import com.allaren.alchemy.network.api.ApiClient;
import com.allaren.alchemy.network.http.ResponseUnwrapper;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.base.util.SchedulerUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SearchApi {

    /**
     * type must not be null: a switch on a null enum throws NullPointerException when the method
     * is called.
     */
    public static Observable<ListResponse> searchByType(SearchType type, String keyword, int page, int size) {
        // A raw Observable lets the four branches, whose element lists have different types, share
        // one variable; the return is an unchecked conversion to Observable<ListResponse>.
        Observable observable;

        switch (type) {
            case TYPE_NEWS_LETTER:
                observable = ApiClient.getInstance().getApiService().searchNewsLetters(
                        keyword,
                        page,
                        size,
                        false
                )
                        .map(new ResponseUnwrapper<>())
                        .map(result -> new ListResponse<>(result.getNewsLetterList()))
                        .compose(SchedulerUtils.applySchedulers());
                break;
            case TYPE_NEWS:
                observable = ApiClient.getInstance().getApiService().searchNews(
                        keyword,
                        page,
                        size,
                        false
                )
                        .map(new ResponseUnwrapper<>())
                        .map(result -> new ListResponse<>(result.getNewsList()))
                        .compose(SchedulerUtils.applySchedulers());
                break;
            case TYPE_POST:
                observable = ApiClient.getInstance().getApiService().searchPost(
                        keyword,
                        page,
                        size,
                        false
                )
                        .map(new ResponseUnwrapper<>())
                        .map(result -> new ListResponse<>(result.getPostList()))
                        .compose(SchedulerUtils.applySchedulers());
                break;
            default:
                // The default branch serves every type not named above, including TYPE_COIN, which
                // searchAll also uses as the title for label results.
                observable = ApiClient.getInstance().getApiService().searchLabelsAll(
                        keyword,
                        page,
                        size,
                        false
                )
                        .map(new ResponseUnwrapper<>())
                        .map(result -> new ListResponse<>(result.getLabelList()))
                        .compose(SchedulerUtils.applySchedulers());
                break;
        }

        return observable;
    }

    public static Observable<ListResponse> searchAll(String keyword) {
        return ApiClient.getInstance().getApiService().searchAllV2(
                keyword,
                false
        ).map(new ResponseUnwrapper<>())
                .map(result -> {
                    // flatten into one list, each non-empty section preceded by its title
                    List<Object> resultList = new ArrayList<>(16);
                    List<NewsLetterBean> newsLetterByList = result.getNewsLetterList();
                    List<NewsBean> newsByList = result.getNewsList();
                    List<PostBean> postByList = result.getPostList();
                    List<LabelBean> labelByList = result.getLabelList();

                    // Sections are added in the order labels, newsletters, news, posts, and a
                    // section of size 0 adds neither title nor items; with 2 labels, 0
                    // newsletters, 3 news and 0 posts the list is [COIN title, l1, l2, NEWS title,
                    // n1, n2, n3], seven entries.
                    if (AndroidUtils.getListSize(labelByList) > 0) {
                        resultList.add(new SearchTitleBean(SearchType.TYPE_COIN));
                        resultList.addAll(labelByList);
                    }

                    if (AndroidUtils.getListSize(newsLetterByList) > 0) {
                        resultList.add(new SearchTitleBean(SearchType.TYPE_NEWS_LETTER));
                        resultList.addAll(newsLetterByList);
                    }

                    if (AndroidUtils.getListSize(newsByList) > 0) {
                        resultList.add(new SearchTitleBean(SearchType.TYPE_NEWS));
                        resultList.addAll(newsByList);
                    }

                    if (AndroidUtils.getListSize(postByList) > 0) {
                        resultList.add(new SearchTitleBean(SearchType.TYPE_POST));
                        resultList.addAll(postByList);
                    }

                    // The list mixes SearchTitleBean headers with beans of four kinds, so
                    // consumers must tell entries apart by their class.
                    return new ListResponse<>(resultList);
                }).compose(SchedulerUtils.applySchedulers());
    }

}
