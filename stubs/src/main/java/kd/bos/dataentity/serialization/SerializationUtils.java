/* Stand-in for the platform's JSON serialization helper, on fastjson (map keys written as strings). */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {
	public static String toJsonString(Object obj) {
		return JSON.toJSONString(obj, SerializerFeature.WriteNonStringKeyAsString);
	}

	public static <T> T fromJsonString(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}
}
