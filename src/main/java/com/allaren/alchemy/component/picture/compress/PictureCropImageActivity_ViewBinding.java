/*
 * Wires PictureCropImageActivity's views by id: cropView is set on the activity, and both buttons
 * get debouncing click listeners that forward to onBtnClick. unbind undoes this and may run only
 * once, since a second call throws IllegalStateException.
 */
package com.allaren.alchemy.component.picture.compress;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.steelkiwi.cropiwa.CropIwaView;

public class PictureCropImageActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding
{
    private PictureCropImageActivity target;

    private View btnCancelView;
    private View btnSureView;

    @UiThread
    public PictureCropImageActivity_ViewBinding(PictureCropImageActivity target, View view)
    {
        super(target, view);

        this.target = target;

        // The findRequired helpers throw when the id is missing from the layout, naming the field
        // or method in the message.
        target.cropView = Utils.findRequiredViewAsType(view, R.id.crop_view, "field 'cropView'", CropIwaView.class);
        btnCancelView = Utils.findRequiredView(view, R.id.btn_cancel, "method 'onBtnClick'");
        // Debounced so that a rapid double tap does not call onBtnClick twice.
        btnCancelView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onBtnClick(v);
            }
        });
        btnSureView = Utils.findRequiredView(view, R.id.btn_sure, "method 'onBtnClick'");
        btnSureView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onBtnClick(v);
            }
        });
    }

    @Override
    public void unbind()
    {
        PictureCropImageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // target is cleared first so that a second unbind fails the check above.
        this.target = null;

        target.cropView = null;

        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btnSureView.setOnClickListener(null);
        btnSureView = null;

        // The base class releases its own bindings last.
        super.unbind();
    }
}
