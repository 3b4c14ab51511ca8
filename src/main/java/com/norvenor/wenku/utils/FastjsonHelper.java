/*
 * Thin static wrappers over fastjson's JSON class that turn objects into JSON text and back, as
 * single objects, typed lists or generic types; QQLogin uses deserialize to map the QQ profile
 * reply onto QQUser.
 */
package com.norvenor.wenku.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class FastjsonHelper {

    /**
     * 序列化对象为json字符串
     *
     * @param t
     * @param <T>
     * @return
     */
    public static <T> String serialize(T t) {
        return JSON.toJSONString(t);
    }

    /**
     * 反序列化json字符串为特定类型对象
     *
     * @param text
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T deserialize(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    /**
     * 反序列化json字符串为特定类型list
     *
     * @param text
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> deserializeList(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    /**
     * 反序列化json字符串为特定类型对象
     *
     * @param text
     * @param reference
     * @param <T>
     * @return
     */
    public static <T> T deserializeAny(String text, TypeReference<T> reference) {
        // Use this for generic targets whose type arguments a Class cannot carry, e.g. new
        // TypeReference<Map<String, QQUser>>(){}.
        return JSON.parseObject(text, reference);
    }
}
