package com.pelrofen.util;

/**
 * 刷新回调
 */
public interface RefreshCallback {
    /**
     * On refresh.
     */
    void onRefresh();
}
