package com.pritevel.retrofitutils;

/**
 * Names which HttpService call a request maps to; the RAW forms carry a JSON body rather than
 * query params.
 */
enum HttpMethod {
    GET, //---get请求
    POST, //---post请求
    POST_RAW, //---post请求，上传json参数
    PUT, //---put请求
    PUT_RAW, //---put请求，上传json参数
    DELETE, //---delete请求
    UPLOAD, //---文件上传
    DOWNLOAD //---文件下载
}
