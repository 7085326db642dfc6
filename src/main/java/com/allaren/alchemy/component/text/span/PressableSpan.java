/*
 * Lets the touch listener mark a span pressed on down, and released on up or cancel.
 */
package com.allaren.alchemy.component.text.span;

public interface PressableSpan
{

    void setPressed(boolean isPressed);

}
