/*
 * Writes tagged log lines at Android's error level. Each tag is built from a fixed prefix, then
 * the caller's class or a given string, then the calling method's name. v always logs, while d and
 * d2 log only while the static DEBUG flag is on and differ only in prefix. A bounded queue can be
 * drained one entry at a time through readQueuelog.
 */
package com.pribenia.IdleRocket;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * 主要负责logger日志的显示
 *
 */
public class Logger {
  /**
   * 开发模式，true时打印日志
   */
  public static boolean DEBUG = true;

  private static final String TAG = "synodexSDKa";
  private static final String TAG2= "sdkLogic";


  /**
   * 日志队列，通过readQueuelog读取
   */
  private static LinkedBlockingQueue<String> logQueue = new LinkedBlockingQueue<String>(500);

  /**
   * 设置调试模式，true表示debug，false表示非debug
   */
  public static void setDebug(boolean debug) {
    DEBUG = debug;
  }

  /**
   * 输出log信息，不受DEBUG开关控制
   */
  public static void v(Object obj, Object msg) {
    StringBuffer tag = new StringBuffer();
    tag.append("[");
    // Index 1 of a freshly created exception's stack trace is the frame of the method that called
    // v, so the tag names the caller, e.g. onReceive when called from AlarmReceiver.
    StackTraceElement stackElement = new Exception().getStackTrace()[1];
    if (obj != null) {
      Class className = obj.getClass();
      // Passing a String puts that text in the tag instead of a class name, e.g. obj "net" called
      // from connect gives [synodexSDKa|net|connect].
      if(className.getName().equals(String.class.getName())) {
        tag.append(TAG);
        tag.append("|");
        tag.append(obj);
        tag.append("|");
        tag.append(stackElement.getMethodName());
        tag.append("]");
      }else {
        tag.append(TAG);
        tag.append("|");
        tag.append(className.getSimpleName());
        tag.append("|");
        tag.append(stackElement.getMethodName());
        tag.append("]");
      }
    }else {
      tag.append(TAG);
      tag.append("|");
      tag.append(stackElement.getMethodName());
      tag.append("]");
    }
    // Logged at error level even though v is the general-purpose call; "" + msg turns a null
    // message into "null".
    Log.e(tag.toString(), "" + msg);
  }

  /**
   * DEBUG开启时输出log信息
   */
  public static void d(Object obj, Object msg) {
    if (DEBUG) {
      StringBuffer tag = new StringBuffer();
      tag.append("[");
      StackTraceElement stackElement = new Exception().getStackTrace()[1];
      if (obj != null) {
        Class className = obj.getClass();
        if (obj instanceof String) {
          tag.append(TAG);
          tag.append("|");
          tag.append(obj);
          tag.append("|");
          tag.append(stackElement.getMethodName());
          tag.append("]");
        } else {
          String name = className.getName();
          // Only names containing $ (nested or anonymous classes) lose their package.
          // com.pribenia.IdleRocket.MainActivity$1 becomes MainActivity$1, while a top-level class
          // keeps its fully qualified name.
          if (name.indexOf("$") > -1) {
            name = name.substring(name.lastIndexOf(".") + 1);
          }
          tag.append(TAG);
          tag.append("|");
          tag.append(name);
          tag.append("|");
          tag.append(stackElement.getMethodName());
          tag.append("]");
        }
      } else {
        tag.append(TAG);
        tag.append("|");
        tag.append(stackElement.getMethodName());
        tag.append("]");
      }
      Log.e(tag.toString(), "" + msg);
    }
  }

  /**
   * 从队列中取出log
   */
  public static String readQueuelog(){
    String logString = null;
    try {
      // poll does not block; it returns null when the queue is empty, and that null is what the
      // caller receives.
      logString = logQueue.poll();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return logString;
  }

  /**
   * DEBUG开启时以sdkLogic标签输出log信息
   */
  public static void d2(Object obj, Object msg) {
    // Uses the same tag rules as d, including the $ shortening, but with the sdkLogic prefix.
    if (DEBUG) {
      StringBuffer tag = new StringBuffer();
      tag.append("[");
      StackTraceElement stackElement = new Exception().getStackTrace()[1];
      if (obj != null) {
        Class className = obj.getClass();
        if (obj instanceof String) {
          tag.append(TAG2);
          tag.append("|");
          tag.append(obj);
          tag.append("|");
          tag.append(stackElement.getMethodName());
          tag.append("]");
        } else {
          String name = className.getName();
          if (name.indexOf("$") > -1) {
            name = name.substring(name.lastIndexOf(".") + 1);
          }
          tag.append(TAG2);
          tag.append("|");
          tag.append(name);
          tag.append("|");
          tag.append(stackElement.getMethodName());
          tag.append("]");
        }
      } else {
        tag.append(TAG2);
        tag.append("|");
        tag.append(stackElement.getMethodName());
        tag.append("]");
      }
      Log.e(tag.toString(), "" + msg);
    }
  }
}
