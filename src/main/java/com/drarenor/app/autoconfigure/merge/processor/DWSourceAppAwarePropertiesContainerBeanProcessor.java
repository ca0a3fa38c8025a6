/*
 * Swaps a bean for its wrapper before initialization. Each registered wrapper processor is checked
 * in list order. The first one whose target type equals the bean's exact runtime class builds the
 * wrapper. Beans without a match are returned unchanged.
 */
package com.drarenor.app.autoconfigure.merge.processor;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.PriorityOrdered;

/**
 * 
 * 负责对目标Bean进行修饰
 * 
 *
 */
public class DWSourceAppAwarePropertiesContainerBeanProcessor implements BeanPostProcessor, PriorityOrdered {

	/**
	 * Order matters: the first processor with a matching target type wins.
	 */
	private List<DWSourceAppAwarePropertiesWrapperProcessor> propertiesWrappers;

	public DWSourceAppAwarePropertiesContainerBeanProcessor(
			List<DWSourceAppAwarePropertiesWrapperProcessor> processors) {
		this.propertiesWrappers = processors;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		DWSourceAppAwarePropertiesWrapperProcessor wrapperProcessor = null;
		for (DWSourceAppAwarePropertiesWrapperProcessor processor : this.propertiesWrappers) {
			// Exact class equality, so subclasses or proxy classes of the target type are not
			// wrapped.
			if(processor.getTargetBeanType() == bean.getClass()) {
				wrapperProcessor = processor;
				break;
			}
		}
		if(wrapperProcessor != null) {
			// The wrapper object replaces the bean for the rest of initialization; wrapper
			// failures surface as BeanInitializationException.
			return wrapperProcessor.wrapper(bean);
		}
		return bean;
	}

	@Override
	public int getOrder() {
		// Zero within PriorityOrdered, ahead of plain ordered processors.
		return 0;
	}

}
