/*
 * Stand-in for net.chrisrichardson.arid.AbstractBeanDefinitionGenerator of the Arid library,
 * which no package registry serves. Only the members that jcf.util.aridpojos uses.
 */
package net.chrisrichardson.arid;

import org.springframework.beans.factory.support.AbstractBeanDefinition;

/**
 * Makes a Spring bean definition for a class; the parent bean name and the autowire mode are set
 * by the caller.
 */
public abstract class AbstractBeanDefinitionGenerator {

	protected String parentBeanName;

	protected int autowire = AbstractBeanDefinition.AUTOWIRE_NO;

	public abstract AbstractBeanDefinition makeBeanDefinition(Class beanClass);

	public void setParentBeanName(String parentBeanName) {
		this.parentBeanName = parentBeanName;
	}

	public void setAutowire(int autowire) {
		this.autowire = autowire;
	}
}
