/*
 * Adapts a View touch listener to a GestureDetector and forwards detected double taps and
 * single-tap-ups to hook methods that also receive the touched view; the hooks do nothing until a
 * subclass overrides them.
 */
package com.h3c.zhdj.app.meeting.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnDoubleTapListener implements View.OnTouchListener {  
	/** 
	 * 手势检测器
	 */  
	private GestureDetector mGestureDetector;
	private View mView;
	public OnDoubleTapListener (Context context) {
		mGestureDetector = new GestureDetector (context, new GestureListener ());  
	}  
	/**
	 * 手势事件监听器
	 */  
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {  
		@Override  
		public boolean onDoubleTap (MotionEvent e) {  
		    OnDoubleTapListener.this.onDoubleTap (mView, e);
			return super.onDoubleTap (e);  
		}  
		/**
		 * 单击抬起时触发
		 */
        @Override
        public boolean onSingleTapUp (MotionEvent e) {
            OnDoubleTapListener.this.onSingleTapUp (mView, e);
            return super.onSingleTapUp(e);
        }  
        @Override  
        public boolean onDown (MotionEvent e) {  
            // Returning true for the down event makes onTouch consume the gesture's start, so the
            // view keeps delivering the later events that double-tap detection needs.
            return true;  
        }  
    }  
	/**
	 * 当双击事件触发时会调用此方法
	 * 
	 * @param view 触屏View
	 * @param e 手势事件，该事件包含许多具体的坐标及动作数据
	 */
    public void onDoubleTap (View view, MotionEvent e) {} 
    
    /**
     * 单击抬起时会调用此方法
     * 
     * @param view 触屏View
     * @param e 手势事件，该事件包含许多具体的坐标及动作数据
     */
    public void onSingleTapUp (View view, MotionEvent e) {}
    
    @Override  
    public boolean onTouch (View v, MotionEvent event) {
        // The view is stored before the event is fed in, so the hooks receive the view being
        // touched.
        mView = v;
        return mGestureDetector.onTouchEvent (event);  
    }
}
