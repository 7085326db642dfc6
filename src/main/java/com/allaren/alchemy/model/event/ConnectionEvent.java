/*
 * Reports a network state change through a public field that receivers read directly and may
 * overwrite.
 */
package com.allaren.alchemy.model.event;

import java.beans.ConstructorProperties;

/**
 * 网络状态改变事件
 */

public class ConnectionEvent {

    public boolean isConnection;

    @ConstructorProperties({"isConnection"})
    public ConnectionEvent(boolean isConnection) {
        this.isConnection = isConnection;
    }
}
