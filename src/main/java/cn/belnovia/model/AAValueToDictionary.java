package cn.belnovia.model;

/**
 * Implementations turn the current state of t into a JSON string.
 */
public interface AAValueToDictionary {

	/**
	 * 
	 * @Title: valueToDictionary
	 * @Description: 把对象当前状态转换为json数据，一般用在向服务器传递数据
	 * @return
	 * @throws Exception
	 * 
	 */
	String valueToDictionary(Object t) throws Exception;

}
