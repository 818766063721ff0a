// Stand-in for the AdsMogo ad SDK custom platform type (used only as a parameter type).
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
}
