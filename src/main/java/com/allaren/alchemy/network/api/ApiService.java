/*
 * Declares the app server's endpoints for Retrofit to implement: each method is a POST to a path
 * relative to ApiClient's base URL and returns an RxJava Observable of a Response wrapper around a
 * typed body, or Void. FormUrlEncoded methods send their Field arguments as a form body; unmarked
 * ones take no arguments. Lists page either by cursor (a RefreshType, an edge item's createTime
 * and a size) or by page number and size. HttpClientProvider's interceptor adds version, appKey
 * and, when a session token exists, token query parameters. getNewsCommentsNoticeList's path
 * starts with a slash, so Retrofit resolves it from the host root and ignores any path in the base
 * URL.
 */
package com.allaren.alchemy.network.api;

import com.allaren.alchemy.model.response.AllSearchResponse;
import com.allaren.alchemy.model.response.CheckUpdateResponse;
import com.allaren.alchemy.model.response.CoinDetailResponse;
import com.allaren.alchemy.model.response.CoinListResponse;
import com.allaren.alchemy.model.response.CollectionListResponse;
import com.allaren.alchemy.model.response.CommentResponse;
import com.allaren.alchemy.model.response.ImportNewsListResponse;
import com.allaren.alchemy.model.response.NewTagsResponse;
import com.allaren.alchemy.model.response.NewsBannerListResponse;
import com.allaren.alchemy.model.response.NewsLetterListResponse;
import com.allaren.alchemy.model.response.NewsListResponse;
import com.allaren.alchemy.model.response.NewsResponse;
import com.allaren.alchemy.model.response.NoticeListResponse;
import com.allaren.alchemy.model.response.PostListResponse;
import com.allaren.alchemy.model.response.PostResponse;
import com.allaren.alchemy.model.response.SwitchListResponse;
import com.allaren.alchemy.model.response.TopicDetailResponse;
import com.allaren.alchemy.model.response.TopicListResponse;
import com.allaren.alchemy.model.response.UnReadResponse;
import com.allaren.alchemy.model.response.UserListResponse;
import com.allaren.alchemy.model.response.UserResponse;
import com.allaren.alchemy.network.model.RefreshType;
import com.allaren.alchemy.network.model.Response;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 接口
 */

public interface ApiService {

    /**
     * 获取轮播
     *
     * @return 轮播内容
     */
    @POST("advertisingPosition/getAdList")
    Observable<Response<NewsBannerListResponse>> getAdList();

    /**
     * 获取快讯列表
     *
     * @param type       请求类型
     * @param createTime 时间戳
     * @param size       分页大小
     * @return NewsLetterListResponse
     */
    @FormUrlEncoded
    @POST("news/getNewsLetterList")
    Observable<Response<NewsLetterListResponse>> getNewsLetterList(@Field("type") RefreshType type,
                                                            @Field("createTime") long createTime,
                                                            @Field("size") int size);

    /**
     * 获取新闻详情
     *
     * @param id 新闻id
     * @return NewsResponse
     */
    @FormUrlEncoded
    @POST("news/getNewsDetail")
    Observable<Response<NewsResponse>> getNewsDetail(@Field("id") int id);

    /**
     * 获取新闻列表
     *
     * @param type       请求类型
     * @param createTime 时间戳
     * @param size       分页大小
     * @return NewsListResponse
     */
    @FormUrlEncoded
    @POST("news/getNewsList/category")
    Observable<Response<NewsListResponse>> getNewsListByCategory(@Field("type") RefreshType type,
                                                          @Field("createTime") long createTime,
                                                          @Field("size") int size);

    /**
     * 按分类获取新闻列表
     *
     * @param categoryId 分类id
     * @param type       请求类型
     * @param createTime 时间戳
     * @param size       分页大小
     * @return NewsListResponse
     */
    @FormUrlEncoded
    @POST("news/getNewsList/category")
    Observable<Response<NewsListResponse>> getNewsListByCategoryId(@Field("categoryId") int categoryId,
                                                            @Field("type") RefreshType type,
                                                            @Field("createTime") long createTime,
                                                            @Field("size") int size);

    /**
     * 按标签获取新闻列表
     *
     * @param labelId    标签id
     * @param type       请求类型
     * @param createTime 时间戳
     * @param size       分页大小
     * @return NewsListResponse
     */
    @FormUrlEncoded
    @POST("news/getNewsList/label")
    Observable<Response<NewsListResponse>> getNewsListByLabel(@Field("labelId") int labelId,
                                                       @Field("type") RefreshType type,
                                                       @Field("createTime") long createTime,
                                                       @Field("size") int size);

    /**
     * 新建文章评论
     *
     * @param newsId 文章id
     * @param content 评论内容
     */
    @FormUrlEncoded
    @POST("comments/createNewsComments")
    Observable<Response<CommentResponse>> createNewsComment(@Field("newsId") int newsId,
                                                     @Field("content") String content);

    /**
     * 回复文章评论
     *
     * @param newsId 文章id
     * @param content 评论内容
     * @param headCommentId 一级评论id
     * @param parentCommentId 被回复的评论id
     * @param beUid 被回复的uid
     */
    @FormUrlEncoded
    @POST("comments/replyNewsComments")
    Observable<Response<CommentResponse>> replyNewsComment(@Field("newsId") int newsId,
                                                    @Field("content") String content,
                                                    @Field("topParentCommentId") int headCommentId,
                                                    @Field("parentCommentId") int parentCommentId,
                                                    @Field("parentCommentUid") String beUid);

    /**
     * 获取文章评论
     *
     * @param newsId 文章id
     * @param isScoreSorting 是否按评分排序
     * @param page 页码
     * @param size 每页条数
     */
    @FormUrlEncoded
    @POST("comments/getNewsComments")
    Observable<Response<CommentResponse>> getNewsComments(@Field("newsId") int newsId,
                                                   @Field("isScoreSorting") boolean isScoreSorting,
                                                   @Field("page") int page,
                                                   @Field("size") int size);

    /**
     * 删除评论
     */
    @FormUrlEncoded
    @POST("comments/deleteComments")
    Observable<Response<Void>> deleteNewsComment(@Field("id") int id);

    /**
     * 评论点赞
     */
    @FormUrlEncoded
    @POST("comments/upNewsComments")
    Observable<Response<Void>> upNewsComment(@Field("id") int id);

    /**
     * 评论取消点赞
     */
    @FormUrlEncoded
    @POST("comments/cancelUpNewsComments")
    Observable<Response<Void>> cancelUpNewsComment(@Field("id") int id);

    /**
     * 举报评论
     */
    @FormUrlEncoded
    @POST("report/news/comment")
    Observable<Response<Void>> reportNewsComment(@Field("contentId") int id);

    /**
     * 发送验证码
     *
     * @param phone    手机号码
     * @param authType 验证码类型
     * @param areaCode 区域编号
     */
    @FormUrlEncoded
    @POST("sms/sendAuthCode")
    Observable<Response<Void>> sendAuthCode(@Field("areaCode") String areaCode, @Field("phone") String phone, @Field("authType") String authType);

    /**
     * 手机号注册
     */
    @FormUrlEncoded
    @POST("user/register")
    Observable<Response<UserResponse>> register(@Field("deviceId") String deviceId, @Field("areaCode") String areaCode,
                                         @Field("phone") String phone, @Field("authCode") String authCode, @Field("password") String password);

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<Response<UserResponse>> login(@Field("deviceId") String deviceId, @Field("areaCode") String areaCode,
                                      @Field("phone") String phone, @Field("type") int type, @Field("authCode") String pwd);

    /**
     * 注册完成上传用户信息
     */
    @FormUrlEncoded
    @POST("user/setRegisterInfo")
    Observable<Response<UserResponse>> setRegisterInfo(@Field("token") String token, @Field("imgUrl") String imgUrl,
                                                @Field("nick") String nick, @Field("profile") String profile);

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @POST("user/setUser")
    Observable<Response<UserResponse>> setUser(@Field("imgUrl") String imgUrl,
                                        @Field("nick") String nick, @Field("profile") String profile);

    /**
     * 获取个人中心信息
     */
    @POST("user/getPersonalCenter")
    Observable<Response<UserResponse>> getPersonalCenter();

    /**
     * 获取通知总未读数目
     */
    @POST("config/getUnreadCount")
    Observable<Response<UnReadResponse>> getUnreadCount();

    /**
     * 获取他人个人中心信息
     */
    @FormUrlEncoded
    @POST("user/getOthersCenter")
    Observable<Response<UserResponse>> getOthersCenter(@Field("beUid") String uid);

    /**
     * 找回密码
     */
    @FormUrlEncoded
    @POST("user/changePassword")
    Observable<Response<Void>> changePassword(@Field("deviceId") String deviceId, @Field("areaCode") String areaCode,
                                       @Field("phone") String phone, @Field("authCode") String authCode, @Field("password") String pwd, @Field("confirmPassword") String confirmPwd);


    /**
     * 注销
     */
    @FormUrlEncoded
    @POST("user/logoff")
    Observable<Response<Void>> logoff(@Field("token") String token);

    /**
     * 意见反馈
     *
     * @param content 内容
     * @param email   邮箱
     */
    @FormUrlEncoded
    @POST("feedback/createFeedback")
    Observable<Response<Void>> createFeedback(@Field("content") String content, @Field("email") String email);

    /**
     * 新闻评论通知列表
     *
     * @param type       刷新类型
     * @param createTime 当前页最后一条评论创建时间戳
     * @param size       每页条数
     */
    @FormUrlEncoded
    @POST("/notice/news/getCommentsNoticeList")
    Observable<Response<NoticeListResponse>> getNewsCommentsNoticeList(@Field("type") RefreshType type,
                                                                @Field("createTime") long createTime,
                                                                @Field("size") int size);

    /**
     * 新闻点赞通知列表
     *
     * @param type       刷新类型
     * @param createTime 时间戳
     * @param size       每页条数
     */
    @FormUrlEncoded
    @POST("notice/news/getUpNoticeList")
    Observable<Response<NoticeListResponse>> getNewsUpNoticeList(@Field("type") RefreshType type,
                                                          @Field("createTime") long createTime,
                                                          @Field("size") int size);

    /**
     * 绑定设备
     *
     * @param deviceId 设备id
     * @param deviceType 设备类型
     * @param pushId 推送id
     * @param channel 渠道
     */
    @FormUrlEncoded
    @POST("push/bindDevice")
    Observable<Response<Void>> bindDevice(@Field("deviceId") String deviceId,
                                   @Field("deviceType") int deviceType, @Field("pushId") String pushId,
                                   @Field("channel") int channel);

    /**
     * 获取他人的帖子列表
     *
     * @param beUid 用户id
     * @param type 刷新类型
     * @param createTime 当前页最后一条帖子创建时间戳
     * @param size 每页条数
     */
    @FormUrlEncoded
    @POST("post/getOtPostList")
    Observable<Response<PostListResponse>> getOtPostList(@Field("beUid") String beUid,
                                                  @Field("type") RefreshType type,
                                                  @Field("createTime") long createTime,
                                                  @Field("size") int size);

    /**
     * 创建评论
     *
     * @param postId（帖子ID）
     * @param content（评论内容）
     */
    @FormUrlEncoded
    @POST("forum/comments/createComments")
    Observable<Response<CommentResponse>> createForumComment(@Field("postId") int postId,
                                                      @Field("content") String content);

    /**
     * 回复评论
     *
     * @param headCommentId（顶级评论ID）
     * @param parentCommentId（被回复的评论ID）
     * @param beUid（被回复的用户UID）
     */
    @FormUrlEncoded
    @POST("forum/comments/replyComments")
    Observable<Response<CommentResponse>> replyForumComment(@Field("postId") int postId,
                                                     @Field("content") String content,
                                                     @Field("topParentCommentId") int headCommentId, @Field("parentCommentId") int parentCommentId,
                                                     @Field("parentCommentUid") String beUid);

    /**
     * 获取帖子评论
     *
     * @param postId 帖子id
     * @param isScoreSorting 是否按评分排序
     * @param page 页码
     * @param size 每页条数
     */
    @FormUrlEncoded
    @POST("forum/comments/getComments")
    Observable<Response<CommentResponse>> getForumComments(@Field("postId") int postId,
                                                    @Field("isScoreSorting") boolean isScoreSorting,
                                                    @Field("page") int page,
                                                    @Field("size") int size);

    /**
     * 删除评论
     */
    @FormUrlEncoded
    @POST("forum/comments/deleteComments")
    Observable<Response<Void>> deleteForumComment(@Field("id") int id);

    /**
     * 获取帖子评论通知列表
     *
     * @param type 刷新类型
     * @param createTime 当前页最后一条评论创建时间戳
     * @param size 每页条数
     */
    @FormUrlEncoded
    @POST("notice/post/getCommentsNoticeList")
    Observable<Response<NoticeListResponse>> getPostCommentsNoticeList(@Field("type") RefreshType type,
                                                                @Field("createTime") long createTime,
                                                                @Field("size") int size);

    /**
     * 评论点赞
     */
    @FormUrlEncoded
    @POST("forum/comments/upComments")
    Observable<Response<Void>> upForumComment(@Field("id") int id);

    /**
     * 评论取消点赞
     */
    @FormUrlEncoded
    @POST("forum/comments/cancelUpComments")
    Observable<Response<Void>> cancelUpForumComment(@Field("id") int id);

    /**
     * 举报评论内容
     */
    @FormUrlEncoded
    @POST("report/forum/post/comment")
    Observable<Response<Void>> reportForumComment(@Field("contentId") int id);

    /**
     * 举报帖子
     */
    @FormUrlEncoded
    @POST("report/forum/post")
    Observable<Response<Void>> reportForumPost(@Field("contentId") int id);

    /**
     * 举报用户
     */
    @FormUrlEncoded
    @POST("report/user")
    Observable<Response<Void>> reportUser(@Field("violatorId") String beUid,
                                   @Field("reason") String reason);

    /**
     * 发布帖子
     *
     * @param content（内容）
     * @param imgStr（图片url数组）
     * @param tagStr（标签）
     */
    @FormUrlEncoded
    @POST("post/addPost")
    Observable<Response<PostResponse>> addPost(@Field("content") String content,
                                        @Field("photoStr") String imgStr,
                                        @Field("tagStr") String tagStr);

    /**
     * 获取帖子列表
     */
    @FormUrlEncoded
    @POST("post/getPostList")
    Observable<Response<PostListResponse>> getPostList(@Field("page") int page,
                                                @Field("size") int size);

    /**
     * 按标签获取帖子列表
     *
     * @param labelId 标签id
     * @param page 页码
     * @param size 每页条数
     */
    @FormUrlEncoded
    @POST("post/getPostListByLabelId")
    Observable<Response<PostListResponse>> getPostListByLabelId(@Field("labelId") int labelId,
                                                         @Field("page") int page,
                                                         @Field("size") int size);

    /**
     * 点赞帖子
     */
    @FormUrlEncoded
    @POST("post/upPost")
    Observable<Response<Void>> upPost(@Field("id") int id);

    /**
     * 取消点赞帖子
     */
    @FormUrlEncoded
    @POST("post/cancelUpPost")
    Observable<Response<Void>> cancelUpPost(@Field("id") int id);

    /**
     * 获取关注的帖子列表
     */
    @FormUrlEncoded
    @POST("follow/getFollowPostList")
    Observable<Response<PostListResponse>> getFollowPostList(@Field("page") int page,
                                                      @Field("size") int size);

    /**
     * 删除帖子
     */
    @FormUrlEncoded
    @POST("post/deletePost")
    Observable<Response<Void>> deletePost(@Field("id") int id);


    /**
     * 获取帖子详细内容
     */
    @FormUrlEncoded
    @POST("post/getPostDetail")
    Observable<Response<PostResponse>> getPostDetail(@Field("id") int id);

    /**
     * 获取收藏列表
     *
     * @param type 刷新类型
     */
    @FormUrlEncoded
    @POST("collection/getCollectionList")
    Observable<Response<CollectionListResponse>> getCollectionList(@Field("type") RefreshType type,
                                                            @Field("createTime") long createTime,
                                                            @Field("size") int size);

    /**
     * 取消收藏
     *
     * @param type        收藏类型
     * @param resourceId 资源id
     */
    @FormUrlEncoded
    @POST("collection/cancelCollection")
    Observable<Response<Void>> cancelCollection(@Field("type") int type, @Field("resourceId") int resourceId);
    /**
     * 收藏
     *
     * @param type 收藏类型
     * @param resourceId 资源id
     */
    @FormUrlEncoded
    @POST("collection/addCollection")
    Observable<Response<Void>> addCollection(@Field("type") int type, @Field("resourceId") int resourceId);

    /**
     * 获取热门话题列表
     *
     * @param type       刷新类型
     * @param createTime 当前页最后一个话题创建时间戳
     * @param size       每页条数
     */
    @FormUrlEncoded
    @POST("topic/getHotTopicList")
    Observable<Response<TopicListResponse>> getHotTopicList(@Field("type") RefreshType type,
                                                     @Field("createTime") long createTime,
                                                     @Field("size") int size);

    /**
     * 根据话题Id获取帖子列表
     * @param topicId 话题id
     * @param page  页码
     * @param size 每页条数
     */
    @FormUrlEncoded
    @POST("post/getPostListByTopicId")
    Observable<Response<TopicDetailResponse>> getPostListByTopicId(@Field("topicId") String topicId,
                                                            @Field("page") int page,
                                                            @Field("size") int size);

    /**
     * 设置普通开关
     *
     * @param id         开关ID
     * @param updateTime 修改时间
     * @param on         开关状态
     */
    @FormUrlEncoded
    @POST("setting/normalSetting")
    Observable<Response<Void>> updateNormalSetting(@Field("id") int id,
                                            @Field("updateTime") long updateTime,
                                            @Field("on") boolean on);

    /**
     * 获取设置
     *
     * @return 设置列表
     */
    @POST("setting/getSetting")
    Observable<Response<SwitchListResponse>> getSetting();

    /**
     * 获取分类列表
     */
    @POST("categories/list")
    Observable<Response<NewTagsResponse>> getCategories();

    /**
     * 推送速报
     */
    @FormUrlEncoded
    @POST("push/subscribeNewsLetterPush")
    Observable<Response<Void>> subscribeNewsLetterPush(@Field("deviceId") String deviceId);

    /**
     * 取消推送速报
     */
    @FormUrlEncoded
    @POST("push/unsubscribeNewsLetterPush")
    Observable<Response<Void>> unsubscribeNewsLetterPush(@Field("deviceId") String deviceId);

    /**
     * 推送重要新闻
     */
    @FormUrlEncoded
    @POST("push/subscribeImportNewsPush")
    Observable<Response<Void>> subscribeImportNewsPush(@Field("deviceId") String deviceId);

    /**
     * 取消推送重要新闻
     */
    @FormUrlEncoded
    @POST("push/unsubscribeImportNewsPush")
    Observable<Response<Void>> unsubscribeImportNewsPush(@Field("deviceId") String deviceId);

    /**
     * 推送重要速报
     */
    @FormUrlEncoded
    @POST("push/subscribeImportNewsLetterPush")
    Observable<Response<Void>> subscribeImportNewsLetterPush(@Field("deviceId") String deviceId);

    /**
     * 取消推送重要速报
     */
    @FormUrlEncoded
    @POST("push/unsubscribeImportNewsLetterPush")
    Observable<Response<Void>> unsubscribeImportNewsLetterPush(@Field("deviceId") String deviceId);


    /**
     * 推送新闻
     */
    @FormUrlEncoded
    @POST("push/subscribeNewsPush")
    Observable<Response<Void>> subscribeNewsPush(@Field("deviceId") String deviceId);

    /**
     * 取消推送新闻
     */
    @FormUrlEncoded
    @POST("push/unsubscribeNewsPush")
    Observable<Response<Void>> unsubscribeNewsPush(@Field("deviceId") String deviceId);

    /**
     * 币种排序接口
     */
    @FormUrlEncoded
    @POST("labelCoin/coinSorting")
    Observable<Response<Void>> sortCoins(@Field("labelIds") String labelIds);

    /**
     * 获取币种列表
     */
    @FormUrlEncoded
    @POST("labelCoin/getCoinList")
    Observable<Response<CoinListResponse>> getCoinList(@Field("page") int page,
                                                @Field("size") int size);

    /**
     * 获取用户已关注币种列表
     */
    @POST("labelCoin/getFollowCoins")
    Observable<Response<CoinListResponse>> getFollowCoins();

    /**
     * 获取他人已关注的币种列表
     */
    @FormUrlEncoded
    @POST("labelCoin/getOtFollowCoins")
    Observable<Response<CoinListResponse>> getOtFollowCoins(@Field("uid") String uid);

    /**
     * 获取币种详情
     */
    @FormUrlEncoded
    @POST("labelCoin/getCoinDetail")
    Observable<Response<CoinDetailResponse>> getCoinDetail(@Field("id") int id);

    /**
     * 币种加入关注
     */
    @FormUrlEncoded
    @POST("labelCoin/addToFollowCoin")
    Observable<Response<Void>> addToFollowCoin(@Field("id") int id);

    /**
     * 币种取消关注
     */
    @FormUrlEncoded
    @POST("labelCoin/cancelFollowCoin")
    Observable<Response<Void>> cancelFollowCoin(@Field("id") int id);

    /**
     * Sends its svrId argument under the form field name id, so upNewsLetter(42) posts the body
     * id=42 to news/upNewsLetter under the base URL, with the interceptor's query parameters
     * added. The reply is parsed only as far as the Response wrapper, since the body type is Void.
     * downNewsLetter, cancelUpNewsLetter and cancelDownNewsLetter below take the same single
     * field, so the four differ only in their paths.
     */
    @FormUrlEncoded
    @POST("news/upNewsLetter")
    Observable<Response<Void>> upNewsLetter(@Field("id") int svrId);

    /**
     * Takes the same single id field as upNewsLetter but posts to its own path. It has its own
     * cancel call, cancelDownNewsLetter, rather than sharing one call that takes a direction flag.
     */
    @FormUrlEncoded
    @POST("news/downNewsLetter")
    Observable<Response<Void>> downNewsLetter(@Field("id") int svrId);

    /**
     * Paired with upNewsLetter by name. It posts the same single id field, so the request carries
     * only that id and the path, with nothing else naming the earlier call.
     */
    @FormUrlEncoded
    @POST("news/cancelUpNewsLetter")
    Observable<Response<Void>> cancelUpNewsLetter(@Field("id") int svrId);

    /**
     * Paired with downNewsLetter in the same way. Like the other three, it sends an id of 0, or
     * any other int, exactly as given, since no check runs before the request is built.
     */
    @FormUrlEncoded
    @POST("news/cancelDownNewsLetter")
    Observable<Response<Void>> cancelDownNewsLetter(@Field("id") int svrId);

    // 重要新闻
    @FormUrlEncoded
    @POST("importantNews/getImportantNewsList")
    Observable<Response<ImportNewsListResponse>> getImportantNewsList(@Field("type") RefreshType type,
                                         @Field("createTime") long createTime, @Field("size") int size);

    // 检查更新
    @POST("appVersion/getAndroidUpdateTip")
    Observable<Response<CheckUpdateResponse>> getAndroidUpdateTip();

    /**
     * 搜索标签
     * @param keyword 搜索词
     * @param page 页码
     * @param size 数量
     * @param isLight 是否高亮
     */
    @FormUrlEncoded
    @POST("search/searchLabel")
    Observable<Response<AllSearchResponse>> searchLabelsAll(@Field("keyword") String keyword, @Field("page") int page,
                                                     @Field("size") int size, @Field("isLight") boolean isLight);

    /**
     * Takes the same four fields as searchLabelsAll and parses into the same AllSearchResponse,
     * differing only in path. For example, searchNews("gold", 1, 20, true) posts
     * keyword=gold&page=1&size=20&isLight=true to search/searchNews.
     */
    @FormUrlEncoded
    @POST("search/searchNews")
    Observable<Response<AllSearchResponse>> searchNews(@Field("keyword") String keyword, @Field("page") int page,
                                                @Field("size") int size, @Field("isLight") boolean isLight);

    /**
     * Same shape as searchNews, posting to search/searchPost. The reply parses as
     * AllSearchResponse, not as the PostListResponse used by the post listings above.
     */
    @FormUrlEncoded
    @POST("search/searchPost")
    Observable<Response<AllSearchResponse>> searchPost(@Field("keyword") String keyword, @Field("page") int page,
                                                @Field("size") int size, @Field("isLight") boolean isLight);


    /**
     * Same four fields and AllSearchResponse result as searchNews. The path is the singular
     * search/searchNewsLetter even though the method name is plural.
     */
    @FormUrlEncoded
    @POST("search/searchNewsLetter")
    Observable<Response<AllSearchResponse>> searchNewsLetters(@Field("keyword") String keyword, @Field("page") int page,
                                                       @Field("size") int size, @Field("isLight") boolean isLight);

    /**
     * Unlike the other search calls, it parses into TopicListResponse, the type getHotTopicList
     * returns, so topic search results and hot topics share one list model. Its fields are the
     * same four as searchNews.
     */
    @FormUrlEncoded
    @POST("search/searchTopic")
    Observable<Response<TopicListResponse>> searchTopic(@Field("keyword") String keyword, @Field("page") int page,
                                                 @Field("size") int size, @Field("isLight")boolean isLight);

    /**
     * Posts to the same search/searchLabel path as searchLabelsAll, but sends no isLight field and
     * parses the reply as CoinListResponse, the type of getCoinList and getFollowCoins. Choose
     * between the two by the result type the caller needs.
     */
    @FormUrlEncoded
    @POST("search/searchLabel")
    Observable<Response<CoinListResponse>> searchLabel(@Field("keyword") String keyword, @Field("page") int page,
                                                @Field("size") int size);

    /**
     * 搜索所有
     */
    @FormUrlEncoded
    @POST("search/allSearchV2")
    Observable<Response<AllSearchResponse>> searchAllV2(@Field("keyword") String keyword, @Field("isLight") boolean isLight);

    /**
     * 关注用户
     * @param uid 用户id
     */
    @FormUrlEncoded
    @POST("follow/addFollow")
    Observable<Response<Void>> addFollow(@Field("beUid") String uid);

    /**
     * 取消关注
     * @param uid 用户id
     */
    @FormUrlEncoded
    @POST("follow/cancelFollow")
    Observable<Response<Void>> cancelFollow(@Field("beUid") String uid);

    /**
     * 他关注的人（beUid）
     */
    @FormUrlEncoded
    @POST("follow/getOtFollowList")
    Observable<Response<UserListResponse>> getOtFollowList(@Field("beUid") String fromUid,
                                                    @Field("type") RefreshType type, @Field("createTime") long createTime,
                                                    @Field("size") int size);
    /**
     * 关注他的人（beUid）
     */
    @FormUrlEncoded
    @POST("follow/getFollowOtList")
    Observable<Response<UserListResponse>> getFollowOtList(@Field("beUid") String toUid,
                                                    @Field("type") RefreshType type, @Field("createTime") long createTime,
                                                    @Field("size") int size);
}
