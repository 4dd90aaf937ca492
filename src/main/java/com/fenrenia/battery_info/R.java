package com.fenrenia.battery_info;

public final class R {
  private R() {}
}
