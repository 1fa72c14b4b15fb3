package io.dcloud.feature.weex_ad;

public final class R {
    private R(){}
}
