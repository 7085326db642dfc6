/*
 * Base activity for screens with no presenter, since getPresenterClass returns null.
 */
package com.allaren.alchemy.base;

import android.view.View;

public abstract class SimpleBaseActivity extends AlchemyBaseActivity implements View.OnClickListener {

    @Override
    protected Class getPresenterClass() {
        return null;
    }
}
