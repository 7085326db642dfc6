package com.allaren.alchemy.network.api;

import b.ab;
import b.w;

import com.allaren.alchemy.network.model.LoadResult;
import com.allaren.alchemy.network.model.Response;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.c_2;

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
    c_2<Response<LoadResult>> uploadAvatar(@Part w.b_2 files, @Part("token") ab token);
}
