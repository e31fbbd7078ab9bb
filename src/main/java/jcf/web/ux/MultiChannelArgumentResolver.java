package jcf.web.ux;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import jcf.web.ChannelContextHolder;
import jcf.web.InChannel;
import jcf.web.MultiChannelException;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.core.MethodParameter;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.NativeWebRequest;

/**
	 * <p>
 * Spring 컨트롤러에 들어오는 파라매터들의  데이터셋 정보를 Channel로 부터 추출.
 * 이를 위해 파라매터 정보를 분석하여 List Dataset, POJO, Primitive Type을 구별 하여 Mapping 작업을 수행한다.
 * </p>
 */
public class MultiChannelArgumentResolver implements WebArgumentResolver {
	
	private static Logger logger = LoggerFactory.getLogger(MultiChannelArgumentResolver.class);
	
	private static String MAP_PARMAS_NAME = "params";
	
	/**
	 * Returns UNRESOLVED when no request translator is set, leaving the parameter to other
	 * resolvers. Otherwise it returns the found value, which may be null.
	 */
	public Object resolveArgument(MethodParameter methodParameter, NativeWebRequest request) throws Exception {
		
		if (logger.isDebugEnabled()) {
			logger.debug("trying to Ux argument resolving...");
		}
		
		// 멀티채널에 대한연계요청여부 체크
		if (isUxRequest()) {
			
			Class targetClass = methodParameter.getParameterType();
			// Only used for lists. For other types it is the parameter type itself.
			Class componentClass = getComponentType(methodParameter);  
			String targetName = getParameterName(methodParameter);

			Object value = null; 
			
			// Order matters here. A Map not named "params" falls through to the POJO branch.
			if(isDataSetList(targetClass)){		// parameter가 List Type인 데이터셋
				value = InChannel.getDataSetList(componentClass, targetName);
			}else if(isParameterMap(targetClass, targetName)){		// parameter가 Map Type의 param 변수 목록 처리인 경우. params 스펠링에 대해 지원
				value = InChannel.getVariables();	
			}else if(isParamaeter(targetClass)){		// 일반 변수 Type인 경우
				value = new SimpleTypeConverter().convertIfNecessary(InChannel.getVariable(targetName), targetClass);
			}else if(isServletResource(targetClass)){	// 서블릿 기본 자원에 대해서는 따로 아무작업 없이 리턴한다.
				// javax.servlet types are left to Spring's own argument resolution.
				return UNRESOLVED;
			}else{					// POJO 타입인 경우
				value = InChannel.getDataSet(targetClass, targetName);
				
				//POJO 데이터셋이 존재하지 않는다면, params 변수 목록을 pojo 형태로 변환하여 처리하도록 한다.
				if(value == null && InChannel.getVariables().size()>0){
					if (logger.isDebugEnabled()) {
						logger.debug("params for copyParamsMapToBean(..) : " + InChannel.getVariables());
					}
					value = this.copyParamsMapToBean(targetClass, InChannel.getVariables());
				}
			}

			return value;

		} else {
			return UNRESOLVED;
		}
	}
	
	/**
	 * Returns the instantiated POJO through copying the contens of Map into given target POJO.
	 * @param targetClass
	 * @param variables
	 * @return 
	 */
	@SuppressWarnings({ "rawtypes" })
	private Object copyParamsMapToBean(Class targetClass, Map variables) {
		
		Object vo;
		
		try {
			
			// Requires an accessible no-arg constructor. Map entries are copied onto matching bean
			// properties, and failures are wrapped in MultiChannelException.
			vo = targetClass.newInstance();
			BeanUtils.copyProperties(vo, variables);
			
		} catch (InstantiationException e) {
			throw new MultiChannelException(e);
		} catch (IllegalAccessException e) {
			throw new MultiChannelException(e);
		} catch (InvocationTargetException e) {
			throw new MultiChannelException(e);
		}
		
		return vo;
	}

	/**
	 * 기업 SVC 계층에서는 권장되지 않은 servlet관련 자원은 수령하지 않았으면 좋겠으나 인터페이스 강제화 하기 위해서는 해당 클래스에 대해 자동으로 UNRESOLVE하게 된다.
	 *
	 * @param targetClass
	 * @return
	 */
	private boolean isServletResource(Class targetClass){
		  // A prefix match, e.g. javax.servlet.http.HttpServletRequest or
		  // javax.servlet.http.HttpSession.
		  return targetClass.getCanonicalName().startsWith("javax.servlet");
	}
	
	private boolean isUxRequest(){
		// The presence of a request translator in the channel context marks a multi-channel
		// request.
		return null != ChannelContextHolder.getContext().getRequestTranslator();
	}
	
	
	/**
	 * @param targetClass
	 * @return
	 */
	private boolean isParamaeter(Class targetClass){
		
		//String 타입입 파라매터
		boolean isString = String.class.isAssignableFrom(targetClass);

		// String, primitives such as int and their wrappers such as Integer are plain variables;
		// the variable's text is converted to the parameter type.
		return isString || ClassUtils.isPrimitiveOrWrapper(targetClass);
	}

	private String getParameterName(MethodParameter methodParameter) {
		RequestParam requestParam = methodParameter.getParameterAnnotation(RequestParam.class);		
		return (requestParam == null || requestParam.value().length() == 0)? methodParameter.getParameterName(): requestParam.value();
	}

	/**
	 * MethpdParameter에 대한 GetComponenType시작 
	 *
	 * @param methodParameter
	 * @return
	 */
	private Class getComponentType(MethodParameter methodParameter) {
		
		Class componentClazz = null;
		
		// List타입의 Parameter가 선언되는 경우 첫번째 Generic을 반환
		
		if(List.class.isAssignableFrom(methodParameter.getParameterType())){
			componentClazz = this.getFirstComponentType(methodParameter);
		}else{
			componentClazz = methodParameter.getParameterType();
		}
		
		return componentClazz;
	}
	

	/**
	 * List 파라매터의 첫번째 generic class 타입 반환
	 * @param methodParameter
	 * @return
	 */
	private Class getFirstComponentType(MethodParameter methodParameter) {
		
		Class clazz= null;
		
		// The declared generic type is read by parameter index, because getParameterType only
		// gives the raw List.
		Type targetType			= methodParameter.getMethod().getGenericParameterTypes()[ methodParameter.getParameterIndex() ];
		
		if( targetType instanceof ParameterizedType ){
			ParameterizedType pType	= (ParameterizedType)targetType;	// List 객체
			
			if( pType.getActualTypeArguments().length != 1 ){
				String errorMsg = "List parameter should have only one generic type. but have " + pType.getActualTypeArguments().length;
			
				throw new MultiChannelException( errorMsg);
			}
			
			// e.g. List<UserVo> yields UserVo, and List<Map<String, Object>> yields Map.
			Type componentType = pType.getActualTypeArguments()[0];
			clazz		= (Class)(componentType instanceof ParameterizedType ? ((ParameterizedType)componentType).getRawType() : componentType);
			
		}else{
			String errorMsg = "List parameter should be generic type having JavaBeans.";
			throw new MultiChannelException( errorMsg);
		}
			
		return clazz;
	}

	private boolean isParameterMap(Class targetClass, String targetName){
		
		//Map 적용 처리
		return Map.class.isAssignableFrom(targetClass) && MAP_PARMAS_NAME.equals(targetName);
		
	}

	private boolean isDataSetList(Class clazz){
		
		//list 적용 처리
		return List.class.isAssignableFrom(clazz);
	}
	
}
