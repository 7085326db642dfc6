package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.NoticeBean;
import com.allaren.alchemy.network.model.BaseResponse;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Equality ignores BaseResponse fields, so two responses match when their noticeList values match.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class NoticeListResponse extends BaseResponse {

    private List<NoticeBean> noticeList;

}
