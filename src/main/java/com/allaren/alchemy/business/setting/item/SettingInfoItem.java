/*
 * A settings row whose layout adds a subtitle TextView beside the title. init runs the base setup
 * and then finds the subtitle. setSubTitle writes to the subtitle and does nothing if the layout
 * lacks tv_subtitle.
 */
package com.allaren.alchemy.business.setting.item;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.allaren.alchemy.R;

public class SettingInfoItem extends SettingBaseItem
{

  private TextView subtitleView;

  public SettingInfoItem(@NonNull Context context)
  {
    super(context);
  }

  public SettingInfoItem(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
  }

  public SettingInfoItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void init(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super.init(context, attrs);
    // This must follow super.init, since tv_subtitle only exists once the base has inflated
    // widget_setting_info.
    subtitleView = findViewById(R.id.tv_subtitle);
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.widget_setting_info;
  }

  public void setSubTitle(CharSequence text)
  {
    if (subtitleView != null)
    {
      subtitleView.setText(text);
    }
  }
}
