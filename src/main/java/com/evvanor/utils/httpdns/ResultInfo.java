package com.evvanor.utils.httpdns;

/**
 * HttpsRequest 的请求结果
 */
public class ResultInfo {

    /** 解密后的数据 (JSON 文本); 请求或解析失败时为 null */
    public String data;
}
