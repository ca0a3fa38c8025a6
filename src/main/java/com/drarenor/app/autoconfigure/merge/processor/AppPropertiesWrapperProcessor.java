package com.drarenor.app.autoconfigure.merge.processor;

import com.drarenor.app.merge.AppFinalProperties;
import com.drarenor.app.merge.AppProperties;

/**
 * 
 * 将AppProperties修饰为AppFinalProperties
 * 
 *
 */
public class AppPropertiesWrapperProcessor extends DWSourceAppAwarePropertiesWrapperProcessor<AppProperties, AppFinalProperties> {
}
