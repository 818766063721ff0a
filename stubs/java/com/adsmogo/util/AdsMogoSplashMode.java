// Stand-in for the AdsMogo ad SDK splash placement mode.
package com.adsmogo.util;

public enum AdsMogoSplashMode {
    TOP
}
