/*
 * Calls an optional image-picker library only through reflection, so the app still runs when the
 * library is absent. Each select call looks up the library's SDK object and stores the caller's
 * callback in a shared field. It then passes a dynamic proxy that implements the library's
 * listener interface and forwards onResult to whichever callback was stored last. If the library
 * is missing or any reflective step fails, the error is logged and the callback is never invoked.
 */
package com.elvator.gamecenter.thrid;

import android.app.Activity;
import android.util.Log;

import com.elvator.gamecenter.utils.Logger;
import com.elvator.gamecenter.utils.ElvaTorUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ThirdStarPicSelection {

    public interface OnSelectImgCallbackListener {
        void onResult(int code, String msg, String result);
    }

    private static ThirdStarPicSelection instance;

    public synchronized static ThirdStarPicSelection getInstance() {
        if (instance == null) {
            instance = new ThirdStarPicSelection();
        }
        return instance;
    }

    /**
     * Builds a new StarPictureSdk on each call with its no-argument constructor and returns the
     * result of its getSdk method, or null when the class is absent or reflection fails.
     */
    private Object getSdkManage() {
        if (!ElvaTorUtil.isPresent("com.star.sdk.picselection.StarPictureSdk")) {
            Log.e("ElvaTorSDK", "严重警告：没有找到图片选择库相关的依赖，相关服务不可用，如果调用相关API可能会出现崩溃！！！！");
            return  null;
        }

        try {
            Class<?> clazz = Class.forName("com.star.sdk.picselection.StarPictureSdk");
            Object instance = clazz.newInstance();
            Method getSdk = clazz.getMethod("getSdk", null);
            return getSdk.invoke(instance, null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException |
                 ClassNotFoundException | InstantiationException e) {
            Logger.e(e.getMessage());
        }
        return null;
    }

    /**
     * Holds one callback only: a second select call made before the first result replaces it, and
     * the first result then goes to the second callback.
     */
    private OnSelectImgCallbackListener listener;

    public void selectAvatarPic(Activity activity, int width, int height, int mode, OnSelectImgCallbackListener listener) {
        try {
            Object sdkManage = getSdkManage();
            if(sdkManage != null) {
                this.listener = listener;
                Class<?> listenerClass = Class.forName("com.star.sdk.picselection.listener.PicOnSelectCallbackListener");
                // Looked up by exact parameter types; a signature mismatch throws
                // NoSuchMethodException, which is logged below, and no callback follows.
                Method method = sdkManage.getClass().getMethod("selectAvatarPic", Activity.class, int.class, int.class, int.class, listenerClass);
                method.invoke(sdkManage, activity, width, height, mode, listenerWrapper(listenerClass,0));
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public void selectImage(Activity activity, String title, int column, int width, OnSelectImgCallbackListener listener) {
        try {
            Object sdkManage = getSdkManage();
            if (sdkManage != null) {
                this.listener = listener;
                Class<?> listenerClass = Class.forName("com.star.sdk.picselection.listener.PicOnSelectCallbackListener");
                Method method = sdkManage.getClass().getMethod("selectImage", Activity.class, String.class, int.class, int.class, listenerClass);
                method.invoke(sdkManage, activity, title, column, width, listenerWrapper(listenerClass, 1));
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * The proxy acts only on onResult, casting its three arguments to int, String and String, and
     * returns null for every method it receives.
     */
    private Object listenerWrapper(Class<?> listenerClass, int key){
       try {
           return  Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, (proxy, method, args) -> {
               String methodName = method.getName();
               Log.d("STAR_LOG_D", "methodName:" + methodName + ">>>>args:" + args[0]);
               if (methodName.equals("onResult")) {
                   int code = (int) args[0];
                   String msg = (String) args[1];
                   String result = (String) args[2];
                   Log.d("STAR_LOG_D", "listenerWrapper--" + "图片选取化结果code:" + code + ">>>>msg:" + msg + "\nresult:" + result);
                   if (listener != null) {
                       listener.onResult(code, msg, result);
                   }
               }
               return null;
           });
       }catch (Exception e){
           Logger.e(e.getMessage());
       }
       // Reached only when proxy creation throws; the library is then passed null as its listener.
       return null;
    }
}
