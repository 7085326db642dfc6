// The stand-in API server (stubs/server, test code): categories, switches, unread counts, update tip
// and uploads.
package com.allaren.alchemy.server;

import java.util.HashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * categories/list, setting/getSetting, setting/normalSetting, config/getUnreadCount,
 * appVersion/getAndroidUpdateTip, upload/uploadAvatar.
 */
final class AppEndpoints {

    private AppEndpoints() {
    }

    static void register(ApiServer server) {
        // model.response.NewTagsResponse: the categories, the caller's followed labels, where the
        // headline tab goes.
        server.on("categories/list", r -> {
            ServerState.Account account = r.optionalUser();
            JSONArray labels = new JSONArray();
            if (account != null) {
                for (int id : account.followedLabels) {
                    JSONObject label = r.state.label(id);
                    if (label != null) {
                        JSONObject copy = new JSONObject(new HashMap<>(label));
                        copy.put("attention", true);
                        labels.add(copy);
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("showCategory", r.state.categories);
            data.put("labelList", labels);
            data.put("headlinePosition", r.state.headlinePosition);
            return data;
        });

        // model.response.SwitchListResponse: {normalList: [{id, on, updateTime}]}.
        server.on("setting/getSetting", r -> {
            JSONObject data = new JSONObject();
            data.put("normalList", new JSONArray(new java.util.ArrayList<>(r.user().switches.values())));
            return data;
        });

        // A change older than the stored one is ignored, so a late retry cannot undo a newer toggle.
        server.on("setting/normalSetting", r -> {
            ServerState.Account account = r.user();
            JSONObject stored = account.switches.get(r.intParam("id", -1));
            if (stored == null) {
                throw new ApiError(ApiError.BAD_REQUEST, "无此开关");
            }
            long updateTime = Long.parseLong(r.require("updateTime"));
            if (updateTime >= stored.getLongValue("updateTime")) {
                stored.put("on", Boolean.parseBoolean(r.require("on")));
                stored.put("updateTime", updateTime);
            }
            return null;
        });

        // model.response.UnReadResponse.
        server.on("config/getUnreadCount", r -> {
            ServerState.Account account = r.user();
            JSONObject data = new JSONObject();
            data.put("upUnreadCount", account.upUnreadCount);
            data.put("commentsUnreadCount", account.commentsUnreadCount);
            data.put("postUnreadCount", account.postUnreadCount);
            return data;
        });

        // model.response.CheckUpdateResponse: versionInfo.describe holds the UpdateTip as JSON text.
        server.on("appVersion/getAndroidUpdateTip", r -> {
            JSONObject seed = r.state.updateTip;
            JSONObject tip = new JSONObject();
            tip.put("version", seed.getString("version"));
            tip.put("updateInfo", seed.getString("updateInfo"));
            tip.put("url", r.url(seed.getString("url")));
            tip.put("forbidden", seed.getBooleanValue("forbidden"));
            JSONObject versionInfo = new JSONObject();
            versionInfo.put("id", seed.getIntValue("id"));
            versionInfo.put("platform", seed.getIntValue("platform"));
            versionInfo.put("createTime", seed.getLongValue("createTime"));
            versionInfo.put("describe", tip.toJSONString());
            JSONObject data = new JSONObject();
            data.put("versionInfo", versionInfo);
            return data;
        });

        // network.model.LoadResult: the multipart "file" is stored and served back under files/.
        server.on("upload/uploadAvatar", r -> {
            r.user();
            ApiRequest.Part file = r.parts.get("file");
            if (file == null || file.body.length == 0) {
                throw new ApiError(ApiError.BAD_REQUEST, "缺少文件");
            }
            ServerState.StoredFile stored = r.state.store(file.fileName, file.contentType, file.body);
            JSONObject data = new JSONObject();
            data.put("success", true);
            data.put("path", r.url("files/" + stored.name));
            return data;
        });
    }
}
