package com.lanrarex.flutter_system_ringtones;

public final class R {
  private R() {}
}
