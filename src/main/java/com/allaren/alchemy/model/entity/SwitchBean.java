/*
 * Holds one on/off setting, keyed by id, together with the time it last changed; equality uses id
 * only.
 */
package com.allaren.alchemy.model.entity;

import com.allaren.alchemy.utils.DateUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = "id")
@ToString(includeFieldNames = false)
public class SwitchBean
{

    /**
     * Setting ids 1 to 4, meant to be passed as the id argument of createSwitch.
     */
    public static final int SETTING_ID_MAIN = 1;
    public static final int SETTING_ID_COMMENT = 2;
    public static final int SETTING_ID_IMPORTANT_NEWS = 3;
    public static final int SETTING_ID_IMPORTANT_NEWS_LETTER = 4;

    public static SwitchBean createSwitch(int id, boolean on)
    {
        SwitchBean switchBean = new SwitchBean();
        switchBean.setId(id);
        switchBean.setOn(on);
        // Stamps the new switch with DateUtils.currentTime().
        switchBean.setUpdateTime(DateUtils.currentTime());
        return switchBean;
    }

    private int id;
    /**
     * An instance that is never given a value through setOn stays on.
     */
    private boolean on = true;
    private long updateTime;

}
