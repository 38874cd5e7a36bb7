/*
 * setMultiMode, setSaveRectangle and setStyle keep nothing here, so one picture always comes back,
 * with any crop rectangular; in the library, multi mode picks several pictures and the style may
 * be a circle.
 */
package com.flyco.tablayout.listener;

/**
 * Stand-in for FlycoTabLayout's CustomTabEntity (no reachable registry serves the library): what
 * one tab of a CommonTabLayout shows.
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
