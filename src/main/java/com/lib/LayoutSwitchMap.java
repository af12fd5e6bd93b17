/*
 * Maps each Layout constant's ordinal to a fixed case number from 1 to 4, so a switch through this
 * table does not depend on the enum's declaration order. Array elements start at 0, so a constant
 * with no assignment here maps to 0. Each assignment has its own try, so a constant missing at run
 * time leaves only its own entry at 0 and the class still loads.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.Layout;

// 布局枚举值的静态映射类
// 用于 Switch-Case 语句中的枚举匹配
public final class LayoutSwitchMap {
    // 静态数组，用于存储枚举到整数的映射
    public static final int[] $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout = new int[Layout.values().length];

    static {
        try {
            // 尝试将枚举值 SMALL_MOBILE 映射到索引 1
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.SMALL_MOBILE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored1) {
            // 如果枚举值不存在，忽略异常
        }

        try {
            // 尝试将枚举值 MOBILE_PORTRAIT 映射到索引 2
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.MOBILE_PORTRAIT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored2) {
            // 如果枚举值不存在，忽略异常
        }

        try {
            // 尝试将枚举值 MOBILE_LANDSCAPE 映射到索引 3
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.MOBILE_LANDSCAPE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored3) {
            // 如果枚举值不存在，忽略异常
        }

        try {
            // 尝试将枚举值 TABLET 映射到索引 4
            $SwitchMap$com$calculator$fx570es$casiocalculator$utils$Layout[Layout.TABLET.ordinal()] = 4;
        } catch (NoSuchFieldError ignored4) {
            // 如果枚举值不存在，忽略异常
        }
    }
}
