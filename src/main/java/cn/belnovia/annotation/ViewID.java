package cn.belnovia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @ClassName: ViewID
 * @Description: 注解，用于获取启动icon资源，也可以用于其他相关控件
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewID {

	/** 获取资源的标识，id，数字标识，可在R文件中查找对应资源 */
	int value() default -1;
}
