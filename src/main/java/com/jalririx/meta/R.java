package com.jalririx.meta;

public final class R {
    private R() {}
}
