/*
 * Uploads a local file as a multipart request through ApiClient's upload service, reporting byte
 * progress to an optional listener. Both methods wrap the file in ProgressRequestBody and send it
 * as the "file" form part; they differ in how the token part is encoded and in what follows.
 * uploadFile applies the shared schedulers and returns the result unchanged, while
 * uploadFileWithToken records a successful upload in ImageCacheDao and only switches delivery to
 * the Android main thread.
 */
package com.allaren.alchemy.network;

import android.support.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.alibaba.fastjson.JSONObject;
import com.allaren.alchemy.data.db.ImageCacheDao;
import com.allaren.alchemy.network.api.ApiClient;
import com.allaren.alchemy.network.model.LoadResult;
import com.allaren.alchemy.network.subscriber.ProgressListener;
import com.allaren.alchemy.network.http.ResponseUnwrapper;
import com.allaren.alchemy.network.http.body.ProgressRequestBody;
import com.allaren.base.util.SchedulerUtils;

import java.io.File;

import rx.Observable;

public class FileUploadApi {

    /**
     * 上传文件
     *
     * @param token    文件token
     * @param file     要上传的文件
     * @param listener 进度回调
     */
    public static Observable<LoadResult> uploadFile(String token, File file, @Nullable ProgressListener listener) {
        // ProgressRequestBody wraps the file body so the listener, which may be null, can follow
        // the bytes written.
        ProgressRequestBody requestBody
                = new ProgressRequestBody(RequestBody.create(MediaType.parse("multipart/form-data"), file), listener);
        // A null media type sends the token as a bare string part with no Content-Type.
        RequestBody tokenBody = RequestBody.create(null, token);

        // The part's form name is "file" and its filename is the local file's name.
        MultipartBody.Part body
                = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        return ApiClient.getInstance().getUploadService().uploadAvatar(body, tokenBody)
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * 上传文件(token以JSON提交), 成功后记录文件与返回的路径
     *
     * @param token    文件token
     * @param file     要上传的文件
     * @param listener 进度回调
     */
    public static Observable<LoadResult> uploadFileWithToken(String token, File file,
                                                                     @Nullable ProgressListener listener) {
        ProgressRequestBody requestBody
                = new ProgressRequestBody(RequestBody.create(MediaType.parse("multipart/form-data"), file), listener);

        JSONObject jsonObject = new JSONObject();
        // Unlike uploadFile, the token goes as a JSON object with a single "token" field, sent
        // with an application/json UTF-8 content type.
        jsonObject.put("token", token);

        RequestBody jsonBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toJSONString());

        MultipartBody.Part body
                = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        return ApiClient.getInstance().getUploadService().uploadAvatar(body, jsonBody)
                .map(new ResponseUnwrapper<>())
                .doOnNext(result -> {
                    // Only a result reporting success is recorded, pairing the local file with the
                    // path the server returned.
                    if (result.isSuccess()) {
                        ImageCacheDao.saveFile(file, result.getPath());
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

}
