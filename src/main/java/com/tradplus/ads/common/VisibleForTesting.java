package com.tradplus.ads.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a member that is wider than its use so that tests can reach it. */
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.TYPE, ElementType.CONSTRUCTOR})
public @interface VisibleForTesting {
}
