/*
 * Carries a foreground flag fixed at construction, posted on RxBus for each foreground change.
 */
package com.allaren.base;

/**
 *程序前后台切换
 */
public class ForegroundEvent {
    
    private boolean foreground;
    
    public ForegroundEvent(boolean foreground){
        this.foreground = foreground;
    }

    public boolean getForeground() {
        return foreground;
    }
}
