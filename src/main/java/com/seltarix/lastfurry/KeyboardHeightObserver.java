package com.seltarix.lastfurry;

/**
 * 키보드 높이 변화 감지 인터페이스
 */
public interface KeyboardHeightObserver {
    /**
     * Callback for keyboard height changes. The notifier supplies both values.
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
