/*
 * Supplies controller method arguments for XPlatform requests by reading variables and datasets
 * through InChannel; for any other request it returns UNRESOLVED so other resolvers handle it.
 * resolveArgument first checks that the channel context holds an XPlatformRequest translator. It
 * then picks a source by parameter type: a List gets converted dataset rows typed by its generic
 * element, a Map named "param" gets all variables, and a String gets one variable by name. Any
 * other type gets a dataset object, or else a new instance filled from the variables.
 */
package jcf.web.ux.xplatform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import jcf.web.ChannelContextHolder;
import jcf.web.InChannel;
import jcf.web.RequestTranslator;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.NativeWebRequest;

public class XPlatformArgumentResolver implements WebArgumentResolver {
	
	/**
	 * Only a Map parameter with this exact name receives the whole variable map; a Map with any
	 * other name falls through to the dataset branch.
	 */
	private static String MAP_PARMAS_NAME="param";
	
	public Object resolveArgument(MethodParameter methodParameter, NativeWebRequest request)
			throws Exception {
		if(isXPlatformRequest()) {
			// parameter 받기
			Class targetClass = methodParameter.getParameterType();
			// For a List parameter this is the generic element class, e.g. List<UserVo> gives
			// UserVo; for every other type it is the parameter type itself.
			Class componentClass = getComponentType(methodParameter);
			String targetName = getParameterName(methodParameter);
			Object value = null;
			
			if(isDataSetList(targetClass)) {
				// controller method가 List Parameter를 받았으면 DataSet을 추출해서 List 객체로 변환하여 넘겨준다.
				value = InChannel.getDataSetList(componentClass,targetName);
			} else if (isParameterMap(targetClass,targetName)) {
				value = InChannel.getVariables();
			} else if(isParamaeter(targetClass)) {
				value = InChannel.getVariable(targetName);
			} else {
				//*** 먼저 갖고 올 아규먼트들 중 Request, Response, Filter는 제외하는 로직을 처리해야함.
				// Request, Response, Filte 객체는 Servlet이 자동으로 처리함.
				value = InChannel.getDataSet(targetClass,targetName);
				// Servlet types such as HttpServletRequest return UNRESOLVED so that Spring
				// supplies them itself.
				if(isServletResource(targetClass)) {
					return UNRESOLVED; // javax.servlet 객체는 처리대상이 아니다..
				} 
				
				// Variable Map의 정보를 Vo에 Copy
				if(value==null && InChannel.getVariables().size()>0) {
					value = copyParamsToVO(targetClass,InChannel.getVariables());
				}
			} 
			
			return value;
		} 
			
		return UNRESOLVED;
	}
	

	private Object copyParamsToVO(Class targetClass, Map variables){
		Object vo;
		try {
			vo = targetClass.newInstance();
			// BeanUtils copies map entries onto bean properties with matching names and converts
			// the string values to the property types.
			BeanUtils.copyProperties(vo,variables);
		} catch (InstantiationException ex) {
			throw new XPlatformIntegrationException(ex);
		} catch (IllegalAccessException ex) {
			throw new XPlatformIntegrationException(ex);
		} catch (InvocationTargetException ex) {
			throw new XPlatformIntegrationException(ex);
		}
		return vo;
	}


	private boolean isServletResource(Class targetClass) {
		return targetClass.getCanonicalName().startsWith("javax.servlet");
	}
	

	/**
	 * True only when the bound translator is an XPlatformRequest; any other translator type also
	 * gives false, but without the cleanup.
	 */
	private boolean isXPlatformRequest() {
		RequestTranslator requestTranslator = ChannelContextHolder.getContext().getRequestTranslator();
		if(requestTranslator==null) {
			ChannelContextHolder.cleanUp();// 설정단계에서 XPlatform Request가 Channel Context에 바인딩 되지 않았다면 바인딩했던 것들을 Clean-up한다.
			return false;
		} 
		if(requestTranslator instanceof XPlatformRequest){
			return true;
		}
		return false;
	}

	private boolean isParamaeter(Class targetClass) {
		return String.class.isAssignableFrom(targetClass);
	}

	private String getParameterName(MethodParameter methodParameter) {
		RequestParam requestParam = methodParameter.getParameterAnnotation(RequestParam.class);
		// Falls back to the compiled parameter name when no annotation, or none with a value, is found.
		return requestParam == null || requestParam.value().length() == 0 ? methodParameter.getParameterName() : requestParam.value(); 
	}

	private Class getComponentType(MethodParameter methodParameter) {
		Class componentClazz = null;
		if(List.class.isAssignableFrom(methodParameter.getParameterType()))
			componentClazz = getFirstComponentType(methodParameter);
		else
			componentClazz = methodParameter.getParameterType();
		
		return componentClazz;
	}

	private Class getFirstComponentType(MethodParameter methodParameter) {
		// MethodParameter.getParameterType()으로 받아오면 기본적으로 Class<List>가 반환된다.
		// 그리고, 이렇게 해서 파라미터 클라스를 받아오면 List<JavaBeans>의 JavaBeans를 받아올수 없어
		// java generic interface로 List<JavaBeans>의 파라미터 타입을 구한다.
		
		Class clazz=null;
		Type targetType = methodParameter.getMethod().getGenericParameterTypes()[methodParameter.getParameterIndex()];
		if(targetType instanceof ParameterizedType){
			ParameterizedType pType = (ParameterizedType)targetType;
			if(pType.getActualTypeArguments().length!=1){
				throw new XPlatformIntegrationException("List parameter should have only one generic type. but have "+pType.getActualTypeArguments().length);
			} 
			
			// The single type argument must be a plain class; a wildcard or a nested generic such
			// as List<Map<String,String>> is not a Class, and the cast fails.
			clazz = (Class) pType.getActualTypeArguments()[0];
			
		} else {
			throw new XPlatformIntegrationException("List parameter should be generic type having JavaBeans.");
		}
		
		return clazz;
	}

	private boolean isDataSet(MethodParameter methodParameter) {
		return false;
	}

	private boolean isParameterMap(Class targetClass, String targetName) {
		return Map.class.isAssignableFrom(targetClass) && MAP_PARMAS_NAME.equals(targetName) ;
	}

	/**
	 * Any List subtype counts, and this check runs before the Map and String checks in
	 * resolveArgument.
	 */
	private boolean isDataSetList(Class clazz) {
		return List.class.isAssignableFrom(clazz);
	}

}
