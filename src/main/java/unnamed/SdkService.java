package unnamed;

import java.util.HashMap;

public interface SdkService {
    String pullSg();
    //获取 ver 字段
    String pullVer(String path);
    //初始化设置 host 地区
    void SetRegionType(int region);
    //立即发送 action 上报
    void reportNow(String action);
    //获取 deviceID
    String getDeviceID();
    //获取 key
    String getAppKey();
    //设置普通参数
    void setParams(String key, String value);
    //设置自定义信息
    void setCustomInfo(HashMap<String,Object> map);
}
