/*
 * A settings row holding a ToggleButton that reports each change to a listener, together with
 * whether the user made it. setChecked clears listenerEnabled while it moves the toggle, so a
 * callback fired during that call gets isByUser false. setOnToggleChanged needs the toggle found
 * by init, so it works only on a constructed item.
 */
package com.allaren.alchemy.business.setting.item;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.allaren.alchemy.R;
import com.allaren.alchemy.widget.check.ToggleButton;

public class SettingToggleItem extends SettingBaseItem
{

  private ToggleButton toggle;
  
  // false while the toggle state is being set from code
  private boolean listenerEnabled = true;

  public SettingToggleItem(@NonNull Context context)
  {
    super(context);
  }

  public SettingToggleItem(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
  }

  public SettingToggleItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void init(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super.init(context, attrs);
    toggle = findViewById(R.id.view_toggle);
  }

  public void setChecked(boolean checked, boolean isAnimation)
  {
    // The flag is back to true when this method returns, so only a callback made inside
    // setToggleOn or setToggleOff counts as not by the user. A callback delivered later would
    // report true.
    listenerEnabled = false;
    if (checked)
    {
        toggle.setToggleOn(isAnimation);
    }
    else
    {
        toggle.setToggleOff(isAnimation);
    }
    listenerEnabled = true;
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.widget_setting_toggle;
  }

  public void setOnToggleChanged(final ToggleListener listener)
  {
    // listenerEnabled is read when the toggle fires, not at registration, so one listener sees
    // both user changes and changes made from code.
    toggle.setOnToggleChanged(on -> listener.onToggleChanged(SettingToggleItem.this, on, listenerEnabled));
  }

  public interface ToggleListener
  {

    void onToggleChanged(SettingToggleItem item, boolean on, boolean isByUser);
  }
}
