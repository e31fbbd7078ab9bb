/*
 * Registers bean definitions made by PrototypeBeanGenerator and ParentEnableDefaultBeanGenerator
 * in a bare DefaultListableBeanFactory. It then checks the scope of the beans they produce and how
 * the definitions use a parent bean.
 */
package jcf.util.aridpojos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;

public class BeanGeneratorsTest {

	@Test
	public void prototypeGivesNewInstanceEachTime() {
		DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
		factory.registerBeanDefinition("list", new PrototypeBeanGenerator().makeBeanDefinition(ArrayList.class));
		// Prototype scope means two lookups give two distinct objects.
		assertNotSame(factory.getBean("list"), factory.getBean("list"));

		factory.registerBeanDefinition("base", new RootBeanDefinition(Object.class));
		PrototypeBeanGenerator child = new PrototypeBeanGenerator();
		child.setParentBeanName("base");
		factory.registerBeanDefinition("child", child.makeBeanDefinition(ArrayList.class));
		// With a parent set, the child's own class, ArrayList, wins over the parent's Object.
		assertEquals(ArrayList.class, factory.getBean("child").getClass());
	}

	@Test
	public void childInheritsParentSettings() {
		DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
		RootBeanDefinition parent = new RootBeanDefinition();
		// An abstract parent is never instantiated itself; it only supplies the name property
		// value.
		parent.setAbstract(true);
		parent.getPropertyValues().add("name", "shared");
		factory.registerBeanDefinition("base", parent);
		ParentEnableDefaultBeanGenerator generator = new ParentEnableDefaultBeanGenerator();
		generator.setParentBeanName("base");
		factory.registerBeanDefinition("thread", generator.makeBeanDefinition(Thread.class));
		// Only the parent sets name, so this shows the child definition merged the parent's
		// property values.
		assertEquals("shared", ((Thread) factory.getBean("thread")).getName());
	}
}
