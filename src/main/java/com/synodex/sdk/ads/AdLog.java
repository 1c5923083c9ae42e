/*
 * Builds Android log tags of the form [tag|name|caller] and writes each message at error level
 * through Log.e. The name comes from the first argument: a String is used as given, and any other
 * object gives its class name. The caller is the method that invoked log, d or i. DEBUG gates d
 * and i, and setEnabled changes it at runtime.
 */
package com.synodex.sdk.ads;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class AdLog {
	private final static String TAG="synodexSDKa";
	private final static String TAG2="sdkLogic";
	public  static boolean DEBUG = true;
	/**
	 * Holds at most 500 strings; readQueuelog removes one entry per call.
	 */
	private static LinkedBlockingQueue<String> logQueue=new LinkedBlockingQueue<String>(500);
	

	public static void setEnabled(boolean debug) {
		DEBUG=debug;
	}

	/**
	 * Unlike d and i, this ignores DEBUG and always logs.
	 */
	public static void log(Object object, Object msg) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		// Index 0 of a fresh stack trace is this method, so index 1 is the method that called it;
		// that name becomes the last part of the tag.
		StackTraceElement[] s=new Exception().getStackTrace();
		StackTraceElement stackTraceElement=s[1];
		if (object != null) {
			Class<?> cls = object.getClass();
			if (cls.getName().equals(String.class.getName())) {
				buffer.append(TAG);
				buffer.append("|");
				buffer.append(object);
				buffer.append("|");
				buffer.append(stackTraceElement.getMethodName());
				buffer.append("]");
			}else{
				buffer.append(TAG);
				buffer.append("|");
				// The simple name drops the package, so com.synodex.sdk.ads.Foo gives Foo.
				buffer.append(cls.getSimpleName());
				buffer.append("|");
				buffer.append(stackTraceElement.getMethodName());
				buffer.append("]");
			}
		}
		else{
			buffer.append(TAG);
			buffer.append("|");
			buffer.append(stackTraceElement.getMethodName());
			buffer.append("]");
		}
		// Appending to an empty string turns a null msg into the text null.
		Log.e(buffer.toString(), msg+"");
	}

	public static void d(Object object, Object msg) {
		if (!DEBUG)
			return;
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		StackTraceElement[] s=new Exception().getStackTrace();
		StackTraceElement stackTraceElement=s[1];
		if (object != null) {
			Class<?> cls = object.getClass();
			if (object instanceof String) {
				buffer.append(TAG);
				buffer.append("|");
				buffer.append(object);
				buffer.append("|");
				buffer.append(stackTraceElement.getMethodName());
				buffer.append("]");
			}
			else{
				String cn=cls.getName();
				// Only names containing $ (nested or anonymous classes) are cut to what follows
				// the last dot. So com.synodex.sdk.ads.Foo$1 becomes Foo$1, while a top-level
				// class keeps its full package-qualified name.
				if(cn.indexOf("$")>-1){
					cn=cn.substring(cn.lastIndexOf(".")+1);
				}
				buffer.append(TAG);
				buffer.append("|");
				buffer.append(cn);
				buffer.append("|");
				buffer.append(stackTraceElement.getMethodName());
				buffer.append("]");
			}
		}
		else{
			buffer.append(TAG);
			buffer.append("|");
			buffer.append(stackTraceElement.getMethodName());
			buffer.append("]");
		}
		Log.e(buffer.toString(), msg+"");
	}
	
	
	public static String readQueuelog(){
		try {
			// poll returns null at once when the queue is empty rather than waiting.
			return logQueue.poll();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static void i(Object object, Object msg) {
		if (!DEBUG)
			return;
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		StackTraceElement[] s=new Exception().getStackTrace();
		StackTraceElement stackTraceElement=s[1];
		if (object != null) {
			Class<?> cls = object.getClass();
			if (object instanceof String) {
				// Same format as d, but under the second tag, so these lines can be filtered
				// apart.
				buffer.append(TAG2);
				buffer.append("|");
				buffer.append(object);
				buffer.append("|");
				buffer.append(stackTraceElement.getMethodName());
				buffer.append("]");
			}
			else{
				String cn=cls.getName();
				if(cn.indexOf("$")>-1){
					cn=cn.substring(cn.lastIndexOf(".")+1);
				}
				buffer.append(TAG2);
				buffer.append("|");
				buffer.append(cn);
				buffer.append("|");
				buffer.append(stackTraceElement.getMethodName());
				buffer.append("]");
			}
		}
		else{
			buffer.append(TAG2);
			buffer.append("|");
			buffer.append(stackTraceElement.getMethodName());
			buffer.append("]");
		}
		Log.e(buffer.toString(), msg+"");
	}
}
