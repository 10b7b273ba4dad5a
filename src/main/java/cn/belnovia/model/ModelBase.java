/*
 * Combines both dictionary conversion interfaces with Serializable and adds no members.
 */
package cn.belnovia.model;

import java.io.Serializable;

public abstract class ModelBase implements AAValueToDictionary,
		AAValueFromDictionary, Serializable {
}
