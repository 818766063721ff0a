// Stand-in for the Baidu statistics SDK send strategy.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
