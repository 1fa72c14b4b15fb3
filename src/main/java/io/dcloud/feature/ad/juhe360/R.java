package io.dcloud.feature.ad.juhe360;

public final class R{
  private R(){}
}
