package jcf.util.aridpojos;

import net.chrisrichardson.arid.AbstractBeanDefinitionGenerator;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;

/**
 * <code>PrototypeBeanGenerator</code>. ARID 구성시 쓰이는 빈 생성 클래스
 */
public class PrototypeBeanGenerator extends AbstractBeanDefinitionGenerator {

    private final String SPRING_BEAN_SCOPE_PROTOTYPE = "prototype";

    /**
     * <code>makeBeanDefinition</code>. 빈 정의를 생성하는 메서드
     * 
     */
    public AbstractBeanDefinition makeBeanDefinition(Class beanClass) {
        BeanDefinitionBuilder beanDefinitionBuilder;
        // A child definition inherits the parent's settings; beanClass is set on it below.
        if (parentBeanName != null) {
            beanDefinitionBuilder = BeanDefinitionBuilder.childBeanDefinition(parentBeanName);
        }
        else {
            beanDefinitionBuilder = BeanDefinitionBuilder.rootBeanDefinition(beanClass);
        }
        beanDefinitionBuilder.setAutowireMode(autowire);
        // Scope is set after the builder is chosen, so root and child definitions are both
        // prototype and each lookup creates a new instance.
        beanDefinitionBuilder.setScope(SPRING_BEAN_SCOPE_PROTOTYPE);

        AbstractBeanDefinition beanDefinition = beanDefinitionBuilder.getBeanDefinition();
        beanDefinition.setBeanClass(beanClass);

        return beanDefinition;
    }
}
