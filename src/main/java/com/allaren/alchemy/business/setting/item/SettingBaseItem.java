/*
 * A settings row that inflates its content into itself and sets up a title TextView from XML
 * attributes for text, size in pixels and color. Subclasses change the content by overriding
 * getLayoutId. They extend setup by overriding init and calling super first, so that inflation and
 * attribute reading still happen.
 */
package com.allaren.alchemy.business.setting.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allaren.alchemy.R;

public class SettingBaseItem extends RelativeLayout
{

  private TextView titleView;

  public SettingBaseItem(@NonNull Context context)
  {
    this(context, null);
  }

  public SettingBaseItem(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public SettingBaseItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  protected void init(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    // init runs inside the constructor, so an overriding getLayoutId runs before the subclass's
    // field initializers and must return a constant rather than read subclass fields.
    inflate(context, getLayoutId(), this);
    // titleView stays null if the layout has no tv_title, and every use of it checks for that.
    titleView = findViewById(R.id.tv_title);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingBaseItem);
    CharSequence text = array.getText(R.styleable.SettingBaseItem_sbi_title);
    int textSize = array.getDimensionPixelSize(R.styleable.SettingBaseItem_sbi_titleSize, 0);
    // -1 is the default when no color was given; hasValue tells whether one was
    int textColor = array.getColor(R.styleable.SettingBaseItem_sbi_titleColor, -1);

    // Color and size are applied only when title text is given, so a row without sbi_title keeps
    // the layout's own styling even if those two attributes are set.
    if (null != text && null != titleView)
    {
      titleView.setText(text);
      if (array.hasValue(R.styleable.SettingBaseItem_sbi_titleColor))
      {
        titleView.setTextColor(textColor);
      }
      // 0 is the default passed above, meaning no size was given. A given size is used as raw
      // pixels, so 42 stays 42px.
      if (textSize > 0)
      {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      }
    }

    // recycle releases the TypedArray, so it must not be read after this.
    array.recycle();
  }

  @LayoutRes
  protected int getLayoutId()
  {
    return R.layout.widget_setting_base;
  }

  public void setTitle(CharSequence title)
  {
    if (titleView != null)
    {
      titleView.setText(title);
    }
  }
}
