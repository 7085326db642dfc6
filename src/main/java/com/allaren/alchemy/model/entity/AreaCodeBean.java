package com.allaren.alchemy.model.entity;

import lombok.Data;

/**
 * One entry of assets/area_codes.json: the dialling code as shown and sent ("+86") and the
 * region's name.
 */
@Data
public class AreaCodeBean {

    private String code;
    private String name;
}
