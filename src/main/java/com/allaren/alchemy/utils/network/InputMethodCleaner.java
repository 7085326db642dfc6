/*
 * Clears references that the system InputMethodManager holds to views of a given context, using
 * reflection on three of its fields. fixLeak fetches the manager once into a static field. It then
 * sets each of those fields to null when the view it holds belongs to the context passed in.
 */
package com.allaren.alchemy.utils.network;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodCleaner
{

    private static InputMethodManager imm = null;

    public static void fixLeak(Context destContext)
    {
        if (destContext == null)
        {
            return;
        }

        ensureInputMethodManager(destContext);

        if (imm == null)
        {
            return;
        }

        String[] fieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field field = null;
        Object value = null;

        for (String fieldName : fieldNames)
        {
            try
            {
                field = imm.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible())
                {
                    field.setAccessible(true);
                }

                value = field.get(imm);

                // Fields that are empty or hold something other than a View are skipped, and the
                // loop moves on to the next name.
                if (value == null
                        || !(value instanceof View))
                {
                    continue;
                }

                View srcView = (View) value;

                // Only views whose context is exactly destContext are cleared. The first view from
                // another context ends the loop, so later fields are left alone.
                if (srcView.getContext() == destContext)
                {
                    field.set(imm, null);
                }
                else
                {
                    break;
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    private static synchronized void ensureInputMethodManager(Context context)
    {
        if (context instanceof Activity)
        {
            // The lookup goes through the application context rather than the activity, and the
            // manager is cached for all later calls.
            context = context.getApplicationContext();
        }

        if (imm == null)
        {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }
}
