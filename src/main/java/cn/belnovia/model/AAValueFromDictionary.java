package cn.belnovia.model;

import org.json.JSONObject;

/**
 * Implementations copy values from the given JSON object onto t and return the updated object.
 */
public interface AAValueFromDictionary {

	/**
	 * 
	 * @Title: valueFromDictionary
	 * @Description: 根据json结果，改变传入的对象的属性值
	 * @param json
	 * @throws Exception
	 * 
	 */
	Object valueFromDictionary(JSONObject json, Object t) throws Exception;

}
