/*
 * Callback contract: observers receive each notified event through update.
 */
package com.welrifen.observers;

public interface Observer {
    public void update(BaseEvent<?> id);

}
