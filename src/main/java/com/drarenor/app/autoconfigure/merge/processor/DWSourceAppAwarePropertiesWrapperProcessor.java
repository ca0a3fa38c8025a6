/*
 * Base for wrappers that replace a properties bean of type T with an object of type W. A subclass
 * names T and W as type arguments; the constructor reads them by reflection. wrapper builds W
 * through its public constructor that takes a T.
 */
package com.drarenor.app.autoconfigure.merge.processor;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.springframework.beans.factory.BeanInitializationException;

/**
 * 
 * 支持按来源应用分区的配置項目 创建器
 * 
 *
 * @param <T> 被修饰目标对象类型，如AppProperties类型
 * @param <W> 修饰目标对象的final对象类型，如AppFinalProperties类型
 */
public abstract class DWSourceAppAwarePropertiesWrapperProcessor<T, W extends T> {
	
	private Class<T> targetBeanType;

	private Class<W> wrapperBeanType;

	@SuppressWarnings("unchecked")
	public DWSourceAppAwarePropertiesWrapperProcessor() {
		// Needs a subclass that passes concrete classes directly, e.g. extends
		// DWSourceAppAwarePropertiesWrapperProcessor<AppProperties, AppFinalProperties>. A raw
		// subclass fails the ParameterizedType cast.
		Type[] parameterizedType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
		this.targetBeanType = (Class<T>) parameterizedType[0];
		this.wrapperBeanType = (Class<W>) parameterizedType[1];
	}

	/**
	 * 
	 * 将被处理的原始目标对象，换装成按来源应用作分区处理的配置項目对象返回回去。以达到控制该配置對象中的属性值的目的
	 * @param bean
	 * @return
	 * @throws BeanInitializationException
	 */
	public W wrapper(T bean) throws BeanInitializationException {
		try {
			// Finds only a public constructor whose single parameter type is exactly T.
			Constructor<W> constructor = wrapperBeanType.getConstructor(targetBeanType);
			return constructor.newInstance(bean);
		} catch (Exception e) {
			// Covers a missing constructor, access errors and exceptions thrown inside W's
			// constructor.
			throw new BeanInitializationException("DWSourceAppAwarePropertiesWrapperProcessor initWrapper failed!", e);
		}
	}

	/**
	 * Compared by the container post-processor against each bean's runtime class.
	 */
	public Class<T> getTargetBeanType() {
		return targetBeanType;
	}

	public Class<W> getWrapperBeanType() {
		return wrapperBeanType;
	}
}
