package com.prirato.strategy.normal;

import com.prirato.strategy.normal.bean.NormalStrategyConfig;

/**
 * A version of the normal earn-and-withdraw strategy, with its config once fetchConfig loaded it.
 */
public class ROXNormalStrategy {
    public final int strategyVersion;
    public volatile NormalStrategyConfig config;

    public ROXNormalStrategy(int strategyVersion) {
        this.strategyVersion = strategyVersion;
    }

    public NormalStrategyConfig getConfig() {
        return config;
    }
}
