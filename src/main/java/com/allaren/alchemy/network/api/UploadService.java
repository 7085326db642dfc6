package com.allaren.alchemy.network.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.allaren.alchemy.network.model.LoadResult;
import com.allaren.alchemy.network.model.Response;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * 上传
 */

public interface UploadService {

    /**
     * 上传头像
     *
     * @param files 头像文件
     * @param token token
     */
    @Multipart
    @POST("upload/uploadAvatar")
    Observable<Response<LoadResult>> uploadAvatar(@Part MultipartBody.Part files, @Part("token") RequestBody token);
}
