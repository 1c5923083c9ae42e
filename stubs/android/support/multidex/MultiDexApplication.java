/*
 * Stand-in for the support library's MultiDexApplication in this project: one dex file is all the
 * JVM needs, so it is a plain Application.
 */
package android.support.multidex;

import android.app.Application;

/**
 * Unlike the support library's class, this stub never calls MultiDex.install.
 */
public class MultiDexApplication extends Application {
}
