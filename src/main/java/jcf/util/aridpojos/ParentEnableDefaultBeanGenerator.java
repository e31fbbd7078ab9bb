/*
 * Builds the Spring bean definition for each class ARID registers: with a parentBeanName it makes
 * a child definition of that parent, otherwise a root definition of beanClass, and both get the
 * generator's autowire mode. No scope is set here, so the bean keeps the parent's scope or
 * Spring's default.
 */
package jcf.util.aridpojos;

import net.chrisrichardson.arid.AbstractBeanDefinitionGenerator;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;

/**
 * <code>ParentEnableDefaultBeanGenerator</code>. ARID 구성시 자동으로 빈을 구성할때 부모 빈에 대한 작업을 자동으로 연동하여 구현하는 클래스
 */
public class ParentEnableDefaultBeanGenerator extends
        AbstractBeanDefinitionGenerator {

    /**
     * <code>makeBeanDefinition</code>. 부모 빈에 대한 처리를 위한 메서드
     * 
     */
    public AbstractBeanDefinition makeBeanDefinition(Class beanClass) {
        AbstractBeanDefinition beanDefinition;
        if (parentBeanName != null) {
            BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder
                    .childBeanDefinition(parentBeanName);
            beanDefinitionBuilder.setAutowireMode(autowire);
            beanDefinition = beanDefinitionBuilder.getBeanDefinition();
            // The child builder knows only the parent name, so the class must be set here or the
            // bean would take the parent's class.
            beanDefinition.setBeanClass(beanClass);
        }
        else {
            BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder
                    .rootBeanDefinition(beanClass);
            beanDefinitionBuilder.setAutowireMode(autowire);
            beanDefinition = beanDefinitionBuilder.getBeanDefinition();
        }
        
        return beanDefinition;
    }

}
