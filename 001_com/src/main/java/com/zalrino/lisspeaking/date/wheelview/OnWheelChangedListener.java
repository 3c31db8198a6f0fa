package com.zalrino.lisspeaking.date.wheelview;

/**
 * 滚轮改变侦听器接口
 */
public interface OnWheelChangedListener {
    /**
     * 当前项的变化回调方法
     * @param wheel the wheel view
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
