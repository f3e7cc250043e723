package com.beltavo.sdk.SDKMgr;

import android.app.Activity;

import org.json.JSONObject;

//SDK的接口, 直接在这里实现, 简单的SDK完全可以这样做
//如果有特殊的权限申请需求, 可以在AndroidManifest里面配置
//里面的所有方法复制到一个java文件里面, 实现继承SDKBase基类就OK了
//JSONObject对应Lua的Table, Java函数如果没有全局声明异常, 需要自己捕捉
//函数遵循, 前面招待到后面, 返回值抛在后面的原则
//最后那个int是Lua的callBack的标记值
public class SDKTestAndroid extends SDKBase{
     @Override
     public void InitSDK(String sdk_name, JSONObject sdk_data, Activity _activity_) throws Exception {
         super.InitSDK(sdk_name, sdk_data, _activity_);
     }

     //带有返回值的接口例子
     public JSONObject Test1(JSONObject param) throws Exception {
         return param;
     }

    //带有回调的例子, Lua会传递一个等下Java用来标识的参数过来
    //Java这边然后进行Json传递就OK了
    public JSONObject Test2(JSONObject param, int _call_back_index_) throws Exception {
        CallSDKResponse(_call_back_index_, param);
        return param;
    }
}
