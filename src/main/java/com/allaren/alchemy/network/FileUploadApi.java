package com.allaren.alchemy.network;

import android.support.annotation.Nullable;

import b.ab;
import b.v;
import b.w;

import com.alibaba.fastjson.JSONObject;
import com.allaren.alchemy.data.db.ImageCacheDao;
import com.allaren.alchemy.network.api.ApiClient;
import com.allaren.alchemy.network.model.LoadResult;
import com.allaren.alchemy.network.subscriber.ProgressListener;
import com.allaren.alchemy.network.http.ResponseUnwrapper;
import com.allaren.alchemy.network.http.body.ProgressRequestBody;
import com.allaren.base.util.SchedulerUtils;

import java.io.File;

import rx.c.b_2;
import rx.c_2;

public class FileUploadApi {

    /**
     * 上传文件
     *
     * @param token    文件token
     * @param file     要上传的文件
     * @param listener 进度回调
     */
    public static c_2<LoadResult> uploadFile(String token, File file, @Nullable ProgressListener listener) {
        // listener may be null; it is handed to ProgressRequestBody together with the file content
        // typed "multipart/form-data".
        ProgressRequestBody requestBody
                = new ProgressRequestBody(ab.create(v.a("multipart/form-data"), file), listener);
        // The token body is built with null where the other bodies take a content type string.
        ab tokenBody = ab.create(null, token);

        // The part is named "file" and carries the local file name; both upload methods use the
        // same name.
        w.b_2 body
                = w.b_2.a("file", file.getName(), requestBody);

        return ApiClient.getInstance().getUploadService().upload(body, tokenBody)
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * 上传文件(token以JSON提交), 成功后记录文件与返回的路径
     *
     * @param token    文件token
     * @param file     要上传的文件
     * @param listener 进度回调
     */
    public static c_2<LoadResult> uploadFileWithToken(String token, File file,
                                                                     @Nullable ProgressListener listener) {
        ProgressRequestBody requestBody
                = new ProgressRequestBody(ab.create(v.a("multipart/form-data"), file), listener);

        // Here the token travels as a JSON object typed "application/json; charset=utf-8" rather
        // than as raw text.
        JSONObject jsonObject = new JSONObject();
        jsonObject.a("token", token);

        ab jsonBody =
                ab.create(v.a("application/json; charset=utf-8"), jsonObject.a());

        w.b_2 body
                = w.b_2.a("file", file.getName(), requestBody);

        return ApiClient.getInstance().getUploadService().upload(body, jsonBody)
                .b(new ResponseUnwrapper<>())
                .a((b_2<LoadResult>) result -> {
                    // Only a successful result records the file against its returned path in
                    // ImageCacheDao; a failed upload leaves nothing recorded.
                    if (result.isSuccess()) {
                        ImageCacheDao.saveFile(file, result.getPath());
                    }
                })
                .a(rx.a.b.a_2.a());
    }

}
