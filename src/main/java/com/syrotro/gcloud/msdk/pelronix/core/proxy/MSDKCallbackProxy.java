/*
 * Builds dynamic proxies for callback interfaces, so that any call on them is forwarded to the
 * JavaScript side as a message naming the called method, tagged with a custom name and a sequence
 * id. The handler stores each call's arguments in a static map keyed first by custom name and then
 * by method name, and getCallbackArgs reads them back under the same lock. Methods declared by
 * Object are answered locally from the proxy's identity. Every forwarded call returns a zero or
 * null default that matches its return type.
 */
package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MSDKCallbackProxy implements InvocationHandler {
  private String seqID;
  private String customName;
  /**
   * Guards every read and write of cacheCallbackArgs, which all proxy instances share.
   */
  static final Object mapLock;
  // 缓存的回调函数参数
  static Map<String, Map<String, ArrayList<Object>>> cacheCallbackArgs;

  static {
    mapLock = new Object();
    cacheCallbackArgs = new HashMap<>();
  }

  MSDKCallbackProxy(String customName, String sseqID) {
    this.customName = customName;
    this.seqID = sseqID;
  }

  /**
   * A callbackInterface whose calls go to JS under customName, for the call with seqID.
   */
  public static <T> T create(Class<T> callbackInterface, String customName, String seqID) {
    // A new handler is made for each proxy, so each proxy carries its own custom name and sequence
    // id.
    return callbackInterface.cast(Proxy.newProxyInstance(callbackInterface.getClassLoader(),
        new Class<?>[]{callbackInterface}, new MSDKCallbackProxy(customName, seqID)));
  }

  /**
   * Returns an empty list when nothing is cached for customName. It returns null when the name is
   * cached under a different method, because only the last method called is kept.
   */
  public static ArrayList<Object> getCallbackArgs(String customName, String methodName) {
    synchronized (mapLock) {
      Map<String, ArrayList<Object>> map = cacheCallbackArgs.get(customName);
      if (map == null) {
        return new ArrayList<>();
      }
      return map.get(methodName);
    }
  }

  private Object getDefaultValue (Class<?> cls) {
    // Primitive classes report names such as int, so only primitive return types get a zero; boxed
    // types and all reference types get null.
    switch (cls.getName()) {
      case "byte":
        return (byte)0;
      case "short":
        return (short)0;
      case "int":
        return 0;
      case "long":
        return (long)0L;
      case "float":
        return (float)0.0;
      case "double":
        return 0.0;
      case "char":
        return (char)0;
      case "boolean":
        return false;
      default:
        return  null;
    }
  }

  private Object invokeProxyObjectMethod (Object proxy, Method method, Object[] args) {
    Object retValue = null;
    String methodName = method.getName();
    switch (methodName) {
      case "hashCode":
        // Identity-based, so two proxies with the same custom name and sequence id are still never
        // equal.
        retValue = System.identityHashCode(proxy);
        break;
      case "equals":
        if (args != null && args.length > 0) {
          retValue = (proxy == args[0]);
        } else {
          retValue = false;
        }
        break;
      case "toString":
        retValue = proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        break;
      default:
        System.out.println(String.format("The method(%s) is not supported on proxy instances", methodName));
        break;
    }

    return retValue;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    Object retValue;
    String methodName = method.getName();
    // Handle equals/hashCode/toString locally
    if (method.getDeclaringClass().equals(Object.class)) {
      return invokeProxyObjectMethod(proxy, method, args);
    }

    // A call with no parameters passes null args, so it leaves the previously cached arguments for
    // this custom name in place.
    if (args != null) {
      // 以覆盖的方式缓存，每个 customName 只保留最近一次回调的参数
      Map<String, ArrayList<Object>> map = new HashMap<>();
      map.put(methodName, new ArrayList<>(Arrays.asList(args)));
      synchronized (mapLock) {
        cacheCallbackArgs.put(customName, map);
      }
    }

    HashMap<String, Object> json = new HashMap<>();
    json.put("methodName", methodName);
    MSDKLog.d(seqID, "callback message: " + json.toString());
    // The message carries only the method name; the arguments can be reached only through
    // getCallbackArgs.
    MSDKPIXMessageUtils.sendMsgToJs(seqID, customName,json);

    // 尝试获得返回类型，并尝试创建一个默认值
    Class<?> returnType = method.getReturnType();
    // A primitive return type needs a non-null value, because the proxy throws
    // NullPointerException when it unboxes a null result.
    retValue = getDefaultValue(returnType);
    if (returnType != Void.TYPE) {
      MSDKLog.e(seqID, String.format("This method(%s) cannot return a valid value, default value is %s", methodName, retValue == null ? "null" : retValue.toString()));
    }
    return retValue;
  }
}
