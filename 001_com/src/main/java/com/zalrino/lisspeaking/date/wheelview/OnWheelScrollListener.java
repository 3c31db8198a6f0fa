package com.zalrino.lisspeaking.date.wheelview;

/**
 * 滚动接口
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时回调方法
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动停止时回调方法
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
