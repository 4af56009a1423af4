package com.alibaba.analytics;

public final class R {}
