/*
 * Contract for a component that can be started, stopped, paused, refreshed, stepped forward or
 * back, and set active.
 */
package com.lib;

public  interface Navigable {

    public void setActive(boolean active);

    public boolean isReady();

    public void refresh();

    public void pause();

    public void next();

    public void previous();

    public void start();

    public void stop();

}
