/*
 * Adjusts a WebView's touch handling by reading and writing private fields and calling private
 * methods of the direct superclass of the object's runtime class, using reflection. onTouchEvent
 * first may change the private touch mode through OptimizedFling, then passes the event to the
 * superclass. After an ACTION_UP with no confirmed move, it drops a pending handler message and
 * calls doShortPress. Every reflection helper catches its exceptions, prints the stack trace and
 * returns null or does nothing, so callers cannot tell a failure from a null result.
 */
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebViewPlus extends WebView
{
	/**
	 * Both flags are checked on every touch event, and Initialize sets both back to true from each
	 * constructor.
	 */
	public boolean optimizeShortPressEnabled = true;
	public boolean optimizeFlingEnabled  = true;

	/*
	 * those constuctors are used for call the base WebView class constuctor
	 */
	public WebViewPlus(Context context)
	{
		super(context);
		Initialize();
	}

	public WebViewPlus(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Initialize();
	}

	public WebViewPlus(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
		Initialize();
	}
	
	/**
	 * If the field can't be read, no move is taken as confirmed.
	 */
	public boolean getMoving() {
		return Boolean.TRUE.equals(getPrivateObject("mConfirmMove")); //$NON-NLS-1$
	}

	public Handler getPrivateHandler() {
		// Returns null when the field cannot be read, because getPrivateObject returns null on
		// failure and casting null succeeds.
		return (Handler) getPrivateObject("mPrivateHandler"); //$NON-NLS-1$
	}

	public void OptimizedShortPress() {
		
		final Handler handler = getPrivateHandler();
		// drop the pending message 5 of the WebView's private handler before the short press
		if (handler != null && handler.hasMessages(5))
			handler.removeMessages(5);
		
		// An empty Class array selects the zero-argument doShortPress.
		Method method = getPrivateMethod("doShortPress", new Class[0]); //$NON-NLS-1$
		invokeMethod(method);
	}

	public void OptimizedFling(MotionEvent ev) {
		Long mLastTouchTime = (Long) getPrivateObject("mLastTouchTime"); //$NON-NLS-1$
		// Example: an event at 1300 ms with the last touch at 1000 ms gives 300, which is more
		// than 250, so the mode is set; an event at 1200 ms gives 200 and leaves it unchanged.
		if (( ev.getEventTime() - mLastTouchTime ) > 250){
          // more than 250 ms since the last touch: set the WebView's private touch mode to 3
          setPrivateObject("mTouchMode", 3); //$NON-NLS-1$
        }
	}

	public void Initialize() {
		optimizeShortPressEnabled = true;
		optimizeFlingEnabled = true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This runs before super.onTouchEvent, so the superclass handles this same event with the
		// touch mode already changed.
		if (optimizeFlingEnabled && getMoving()	)
			OptimizedFling(ev);
		
		boolean res = super.onTouchEvent(ev);
		
		// getMoving is read again after the superclass has handled the event, so it reflects the
		// state that this event left behind.
		if (optimizeShortPressEnabled && ev.getAction()==MotionEvent.ACTION_UP && !getMoving()	)	
			OptimizedShortPress();
		
		return res;
	}	
	/*
	 * Working with private methods and fields of the WebView superclass through reflection.
	 */	
	public Method getPrivateMethod(String p_method, Class[] types){
		return getPrivateMethod(this, p_method, types);
	}
	
	public static Method getPrivateMethod(Object myclass, String p_method, Class[] types){
		Method method = null;
		try {
		   // getDeclaredMethod finds only methods declared directly on that class, not inherited
		   // ones; if the lookup fails, this returns null.
		   method = myclass.getClass().getSuperclass().getDeclaredMethod(p_method, types);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return method;
	}
	public Object invokeMethod(Method method, Object[] args){
		return invokeMethod(this, method, args);
	}
	public Object invokeMethod(Method method){
		return invokeMethod(this, method, new Object[0] );
	}	
	public Object invokeMethod(String p_method){
		Object obj= null;
		try {
		   Method method = getPrivateMethod(p_method, new Class[0]);
		   // If the lookup failed, method is null, and the resulting NullPointerException is
		   // caught below, so this returns null.
		   method.setAccessible(true);
		   obj=method.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	public static Object invokeMethod(Object myclass, Method method, Object[] args){
		Object returned_value = null;
		try {
		   method.setAccessible(true);
		   returned_value = method.invoke(myclass, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returned_value;
	}
	public Object getPrivateObject(String feildName)
	{
		return getPrivateObject(this, feildName);
	}
	public static Object getPrivateObject(Object myClass, String feildName)
	{
		Object myObject = null;
		try
		{
			Field theFeild = myClass.getClass().getSuperclass()
					.getDeclaredField(feildName);
			theFeild.setAccessible(true);
			// Primitive field values come back boxed; a boolean comes back as a Boolean, which is
			// why getMoving compares the result with Boolean.TRUE.
			myObject = theFeild.get(myClass);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return myObject;
	}
		
	public static void setPrivateObject(Object myClass, String feildName,
			Object newValue)
	{
		try
		{
			Field theFeild = myClass.getClass().getSuperclass()
					.getDeclaredField(feildName);
			theFeild.setAccessible(true);
			// Field.set unboxes a wrapper such as the Integer 3 for a primitive field; any failure
			// is only printed, so the caller cannot tell whether the write happened.
			theFeild.set(myClass, newValue);					
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	public void setPrivateObject(String feildName,
			Object newValue)
	{
		setPrivateObject(this, feildName, newValue);
	}	
}
