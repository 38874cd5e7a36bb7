package com.belberix.baby.ui;

/**
 * Placeholder, not app code, for MainActivity while that file is on the pom's exclude list. The
 * pom's javac source path is this folder (so excluded files stay out), and the screens that start
 * MainActivity compile against this class; it is no Activity, so the phone cannot start it. A
 * MainActivity.java in the build takes its place.
 */
public class MainActivity {
}
