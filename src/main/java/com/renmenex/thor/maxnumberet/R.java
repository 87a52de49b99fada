package com.renmenex.thor.maxnumberet;

public final class R {
  private R() { }
}
