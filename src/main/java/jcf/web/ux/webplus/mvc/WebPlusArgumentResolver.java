/*
 * Turns data sent by the WebPlus UI into Spring MVC controller arguments. A static block fixes the
 * data mode from application properties. In parameter-map mode, receiveWebPlusData returns the
 * request parameter map. In xml mode, it returns the root element parsed from the body and kept as
 * a request attribute. resolveArgument then builds an HttpCache, a List of value objects, a Map or
 * a single value object from that data, converting and setting properties through
 * mappingPropertyType and setPropertyValue. It returns UNRESOLVED for anything it does not build.
 */
package jcf.web.ux.webplus.mvc;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.configuration.ApplicationProperty;
import jcf.web.ux.webplus.WebPlusIntegrationException;
import jcf.web.ux.webplus.interceptor.WebPlusMciInterceptor;
import jcf.xml.unmarshaller.XmlUnmarshalController;

import net.sf.ehcache.CacheManager;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.core.MethodParameter;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.NativeWebRequest;
import org.xml.sax.SAXException;

/**
 * WebArgumentResolver Implementation class of WebPlus UI.
 */
public class WebPlusArgumentResolver implements WebArgumentResolver {
	
	private static final Logger log = LoggerFactory.getLogger(WebPlusArgumentResolver.class);
	
	private static final String WEBPLUS_DATAMODE = "webplus.data.mode";
	private static final String WEBPLUS_DEFAULT_MODE = "parameterMap-mode";
	private static final String WEBPLUS_XML_MODE = "xml-mode";
	
	private static String webplusRequestCharset = null;
	/**
	 * Static, so one mode is shared by every instance; setWebplusDataMode replaces it for all of
	 * them.
	 */
	private static String webplusDataMode = null;
	
	private XmlUnmarshalController xmlUnmarshalController;
	private CacheManager cacheManager;
	
	static {
		// A missing property selects parameter-map mode; any value other than the two mode names,
		// compared ignoring case, throws while the class is initialized.
		String mode = ApplicationProperty.get(WEBPLUS_DATAMODE);
		if (mode == null) {
			webplusDataMode = WEBPLUS_DEFAULT_MODE;
			if (log.isDebugEnabled())
				log.debug(WEBPLUS_DATAMODE + " is not found in app.properties file. WebPlus request's mode will be " + WEBPLUS_DEFAULT_MODE + ".");
		} else {
			if (!(WEBPLUS_DEFAULT_MODE.equalsIgnoreCase(mode) || WEBPLUS_XML_MODE.equalsIgnoreCase(mode)))
				throw new WebPlusIntegrationException(mode + " is not WebPlus request's mode.");
			webplusDataMode = mode;
			if (log.isDebugEnabled())
				log.debug("WebPlus request's mode is " + mode);
		}
	}
	
	/**
	 * Receive Data from WebPlus UI.
	 * @param request
	 * @return parameter map or root XML element
	 * @throws IOException
	 * @throws DocumentException
	 * @throws SAXException
	 */
	private Object receiveWebPlusData(HttpServletRequest request) throws IOException, DocumentException, SAXException{
		// Compared ignoring case because the static block accepts either mode name in any case.
		if (WEBPLUS_DEFAULT_MODE.equalsIgnoreCase(webplusDataMode)) {
			Map parameterMap = request.getParameterMap();
			
			Assert.notNull(parameterMap , "parameterMap should not be null in " + WEBPLUS_DEFAULT_MODE + ".");
			
			if ( log.isDebugEnabled() ) {
				Set keySet = parameterMap.keySet();
				Iterator iterator = keySet.iterator();
				String key = null;
				String values[] = null;
				while(iterator.hasNext()) {
					key = (String)iterator.next();
					// Each servlet parameter maps to a String array, so every value of a repeated
					// parameter is logged.
					values = (String[])parameterMap.get(key);		
					for ( int i = 0; i < values.length; i++ ) {
						String value = values[i];
						log.debug("[WebPlus] Parameter key[" + key + "] is value[" + value + "] from WebPlus UI.");	
					}
				}
			}
			
			return parameterMap;
		} else if ( WEBPLUS_XML_MODE.equalsIgnoreCase(webplusDataMode)) {
			// The body can be read only once: the element parsed for the first argument serves the
			// others.
			Element element = (Element) request.getAttribute(WebPlusMciInterceptor.REQUEST_ATTRIBUTE_NAME);
			int contents_length = 0;
			
			if( request != null )
				contents_length = request.getContentLength();
			// The body is parsed unless it is declared empty, also when its length is unknown;
			// otherwise null is returned.
			if( element == null && contents_length != 0 ){
				String content_type = request.getContentType();
				log.debug(">>>>> content type = " + content_type);
				// regionMatches compares only the first 8 characters ignoring case, so "text/xml;
				// charset=UTF-8" is accepted. Any other content type leaves the element null.
				if (content_type != null && (content_type.equalsIgnoreCase("text/xml") || 
					content_type.regionMatches(true, 0, "text/xml", 0, 8) || 
					content_type.equalsIgnoreCase("text/html")) ){
					// external entities and DTDs are not resolved
					SAXReader reader = new SAXReader();
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					Document document = reader.read(request.getReader());
					element = document.getRootElement();
					// Stored under the same attribute name that WebPlusMciInterceptor checks, so
					// later arguments of this request reuse the parsed element.
					request.setAttribute(WebPlusMciInterceptor.REQUEST_ATTRIBUTE_NAME, element);
				}
			}
			
			return element;
		} else {
			// Reached only when setWebplusDataMode has set a name other than the two modes.
			throw new WebPlusIntegrationException("[WebPlus] This mode is not supported. Change configuration in app.properties file.");
		}
	}
	
	
	private Object instantiate( Class clazz ) {

		try {

			// Needs an accessible no-argument constructor; failures are wrapped in
			// WebPlusIntegrationException.
			return clazz.newInstance();

		} catch ( InstantiationException e ) {

			throw new WebPlusIntegrationException(e);

		} catch ( IllegalAccessException e ) {

			throw new WebPlusIntegrationException(e);

		}

	}

	/**
	 * The row count is the length of the first parameter's array, and all columns are expected to
	 * match it. e.g. {name:[a,b,c], age:[1,2,3]} gives 3. No parameters, or a first value that is
	 * not a String array, gives 0.
	 */
	private int countValueSize( Map parameterMap ) {

		int valueSize = 0;
		
		// Which key comes first depends on the map's iteration order.
		Object object = parameterMap.isEmpty() ? null : parameterMap.values().iterator().next();
		if ( object instanceof String[] ) {
			String[] value = (String[])object;
			valueSize = value.length;
		}

		return valueSize;

	}
	
	/**
	 * Chooses the conversion by the type's simple name. A null value returns the given
	 * propertyValue unchanged. "12" gives 12 for int. For Integer, "" gives null, while for int ""
	 * throws NumberFormatException. For Boolean, any text other than "true", ignoring case, gives
	 * false. An unlisted type throws WebPlusIntegrationException.
	 */
	private Object mappingPropertyType( String value, Class propertyType, Object propertyValue ) {

		if ( value != null ) {
			if ( "String".equals(propertyType.getSimpleName()) ) {
				propertyValue = value;
			} else if ( "int".equals(propertyType.getSimpleName()) ) {
				propertyValue = Integer.parseInt(value);
			} else if ( "double".equals(propertyType.getSimpleName()) ) {
				propertyValue = Double.parseDouble(value);
			} else if ( "long".equals(propertyType.getSimpleName()) ) {
				propertyValue = Long.parseLong(value);
			} else if ( "boolean".equals(propertyType.getSimpleName()) ) {
				propertyValue = Boolean.parseBoolean(value);
			} else if ( "Integer".equals(propertyType.getSimpleName()) ) {
				propertyValue = value.length() == 0 ? null : Integer.valueOf(value);
			} else if ( "Double".equals(propertyType.getSimpleName()) ) {
				propertyValue = Double.parseDouble(value);
			} else if ( "Long".equals(propertyType.getSimpleName()) ) {
				propertyValue = Long.parseLong(value);
			} else if ( "Boolean".equals(propertyType.getSimpleName()) ) {
				propertyValue = Boolean.parseBoolean(value);
			} else if ( "Timestamp".equals(propertyType.getSimpleName()) ) {
				propertyValue = Timestamp.valueOf(value);
			} else if ( "Date".equals(propertyType.getSimpleName()) ) {
				// Both java.util.Date and java.sql.Date have the simple name "Date", so the full
				// name decides.
				if ( "java.util.Date".equals(propertyType.getName()) ) {
					propertyValue = new Date(value);
				} else if ( "java.sql.Date".equals(propertyType.getName()) ) {
					propertyValue = java.sql.Date.valueOf(value);
				} else {
					throw new WebPlusIntegrationException("This Data Type is not supported.");
				}
			} else {
				throw new WebPlusIntegrationException("This javaType is not support in the WebPlusRequest");
			}
		}
		return propertyValue;

	}

	/**
	 * Looks up the setter with exact parameter type, e.g. "userName" becomes setUserName(String).
	 * A null value or a missing setter is skipped silently. Invocation errors are thrown as
	 * WebPlusIntegrationException.
	 */
	private void setPropertyValue( Class clazz, Object result, String propertyName, Class propertyType, Object propertyValue ) {

		if ( propertyValue != null ) {
			Class[] classArray = new Class[]{propertyType};
			Method method = BeanUtils.findMethod(clazz,
					"set" + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1), classArray);
			if ( method != null ) {
				try {
					method.invoke(result, propertyValue);
				} catch ( IllegalArgumentException e ) {
					throw new WebPlusIntegrationException(e);
				} catch ( IllegalAccessException e ) {
					throw new WebPlusIntegrationException(e);
				} catch ( InvocationTargetException e ) {
					throw new WebPlusIntegrationException(e);
				}
			}
		}

	}	
	
	public static void setWebplusRequestCharset( String webplusRequestCharset ) {
		WebPlusArgumentResolver.webplusRequestCharset = webplusRequestCharset;
	}
	
	/**
	 * Skips the check made in the static block; an unknown name makes receiveWebPlusData throw on
	 * the next request.
	 */
	public static void setWebplusDataMode( String webplusDataMode ) {
		WebPlusArgumentResolver.webplusDataMode = webplusDataMode;
	}
	
	/**
	 * XmlUnmarshalController를 Setting 하는 Method
	 * @param xmlUnmarshalController
	 */
	public void setXmlUnmarshalController( XmlUnmarshalController xmlUnmarshalController ) {
		this.xmlUnmarshalController = xmlUnmarshalController;
	}
	
	/**
	 * spring bean xml에 정의된 cacheManager를 setting하는 methods
	 * @param cacheManager
	 */
	public void setCacheManager( CacheManager cacheManager ) {
		this.cacheManager = cacheManager;
	}

	/**
	 * The request data is read before the parameter type is checked, so in xml mode the body is
	 * parsed even for an HttpCache argument.
	 */
	public Object resolveArgument( MethodParameter methodParameter, NativeWebRequest webRequest ) throws Exception {

		Object nativeRequest = webRequest.getNativeRequest();
		Object webPlusData = null;

		if ( nativeRequest instanceof HttpServletRequest ) {
			HttpServletRequest request = (HttpServletRequest)nativeRequest;
			webPlusData = receiveWebPlusData(request);
			Class clazz = methodParameter.getParameterType();
			RequestParam requestParam = methodParameter.getParameterAnnotation(RequestParam.class);
			String paramName = null;
			
			// Uses the declared parameter name when no RequestParam, or none with a value, is found.
			if (requestParam == null || requestParam.value().length() == 0) {
				paramName = methodParameter.getParameterName();
			} else {
				paramName = requestParam.value();
			}
			
			/*
			 * HttpCache parameter를 받을 수 있도록 전용 처리. 
			 */
			if(clazz == HttpCache.class) {
				return new EhCacheBasedHttpCache(webRequest, this.cacheManager);
			}
			
			if (clazz == List.class) {
				List resultList = new ArrayList();
				// The element class comes from this parameter's own generic argument, e.g.
				// List<com.x.UserVo> gives com.x.UserVo.
				ParameterizedType genericType = (ParameterizedType)methodParameter.getGenericParameterType();
				// The parameter must be declared with a class argument, such as List<UserVo>. A
				// raw List, or a wildcard, fails these casts.
				Class componentClass = (Class)genericType.getActualTypeArguments()[0];
				if( webPlusData instanceof Map ){
					Map parameterMap = (Map)webPlusData;
					int valueSize = countValueSize(parameterMap);
					// Row i builds one new instance and sets each matching property from the i-th
					// value of every parameter. For example, name=[a,b] and age=[1,2] give two
					// objects: (a,1) and (b,2).
					for (int i = 0; i < valueSize; i++) {
						Object result = instantiate(componentClass);
						Set parameterKeySet = parameterMap.keySet();

						Iterator iterator = parameterKeySet.iterator();

						while ( iterator.hasNext() ) {
							String key = (String)iterator.next();
							Object valueObject = parameterMap.get(key);
							if ( valueObject instanceof String[] ) {
								String[] paramValues = (String[])valueObject;
								String propertyName = null;
								Class propertyType = null;
								// propertyValue lives for one parameter key, across all property
								// descriptors, so the value mapped for a matching descriptor is
								// the one passed to setPropertyValue.
								Object propertyValue = null;
								PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(componentClass);
								for ( int j = 0; j < pds.length; j++ ) {
									PropertyDescriptor pd = pds[j];
									propertyName = pd.getName();
									propertyType = pd.getPropertyType();
									if ( !"Class".equals(propertyType.getSimpleName()) ) {
										// The "crud" key is renamed to "rowStatus" at the first
										// non-Class descriptor. Its C, U or D value becomes
										// "insert", "update" or "delete" and is set on a property
										// named rowStatus. Any other code leaves the value null,
										// so no setter is called.
										if ("crud".equalsIgnoreCase(key)) {
											key = "rowStatus";
											if ( "C".equalsIgnoreCase(paramValues[i]) )  {
												propertyValue = "insert";
											} else if ( "U".equalsIgnoreCase(paramValues[i]) ) {
												propertyValue = "update";
											} else if ( "D".equalsIgnoreCase(paramValues[i]) ) {
												propertyValue = "delete";
											}
										} else if (!"rowStatus".equalsIgnoreCase(key) && key.equalsIgnoreCase(propertyName)) {
											propertyValue = mappingPropertyType(paramValues[i], propertyType, propertyValue);
										}

										if ( key.equalsIgnoreCase(propertyName) ) {
											setPropertyValue(componentClass, result, propertyName, propertyType, propertyValue);
										}
									}
								}
							}
						}
						resultList.add(result);
					}
				} else if( webPlusData instanceof Element ){
					// A parameter named "user" is read from the element whose ID is "users"; the
					// element for a single object is looked up without the "s".
					Element dataset = ((Element)webPlusData).elementByID( paramName + "s");
					if ( log.isDebugEnabled() ) 
						log.debug("Document XML:\n" + dataset.asXML());
					
					return xmlUnmarshalController.unmarshalObjectList(dataset, componentClass);
				}
				return resultList;
			} else if ( clazz == Map.class ) {
					Map resultMap = null;
					if ( webPlusData instanceof Map ) {
						// The same parameter map received above. In xml mode an empty map is
						// returned, and with no data at all, null.
						resultMap = request.getParameterMap();
					} else if ( webPlusData instanceof Element ) {
						resultMap = new HashMap();
					}
					return resultMap;
			} else if ( clazz == OutputStream.class ) { 
					// OutputStream is abstract, so the value-object check below fails and
					// UNRESOLVED leaves the stream to Spring. Before that, the request is marked
					// and the response content type is set to UTF-8 text.
					request.setAttribute("__OUTPUTSTREAM_IS_DIRTY__", "true");
					HttpServletResponse response = (HttpServletResponse) webRequest.getNativeResponse();
						
					response.setContentType( "text/plain;charset=UTF-8" );
			}
			// Value objects, concrete classes that are neither simple values nor Maps, are bound
			// here, and every property takes the first value of its parameter. Strings and
			// servlet types are left to Spring.
			if ( !BeanUtils.isSimpleProperty(clazz) && !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers()) && !Map.class.isAssignableFrom(clazz) ) {
				// Created before the data is examined; with no parameter data, this instance is
				// dropped and UNRESOLVED is returned.
				Object result = instantiate(clazz);
				if ( webPlusData instanceof Map ) {
					Map parameterMap =(Map)webPlusData;
					if (!"String".equals(clazz.getSimpleName())) {
						Iterator iterator = parameterMap.keySet().iterator();
						String key = null;
						while ( iterator.hasNext() ) {
							key = (String)iterator.next();
							Object valueObject = parameterMap.get(key);
							if ( valueObject instanceof String[] ) {
								String[] paramValues = (String[])valueObject;
								String propertyName = null;
								Class propertyType = null;
								Object propertyValue = null;
								// Only the first value of each parameter is used, and the same
								// "crud" to rowStatus renaming applies as in the List case.
								PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(clazz);
								for ( int j = 0; j < pds.length; j++ ) {
									PropertyDescriptor pd = pds[j];
									propertyName = pd.getName();
									propertyType = pd.getPropertyType();
									if (!"Class".equals(propertyType.getSimpleName())) {
										if ("crud".equalsIgnoreCase(key)) {
											key = "rowStatus";
											if ( "C".equalsIgnoreCase(paramValues[0]) ) {
												propertyValue = "insert";
											} else if ( "U".equalsIgnoreCase(paramValues[0]) ) {
												propertyValue = "update";
											} else if ( "D".equalsIgnoreCase(paramValues[0]) ) {
												propertyValue = "delete";
											}
										} else if (!"rowStatus".equalsIgnoreCase(key) && key.equalsIgnoreCase(propertyName)) {
											propertyValue = mappingPropertyType(paramValues[0], propertyType, propertyValue);
										}

										if ( key.equalsIgnoreCase(propertyName) ) {
											setPropertyValue(clazz, result, propertyName, propertyType, propertyValue);
										}
									}
								}
							}
						}
						// Returned even when no parameter matched; its properties then keep the
						// values set by its constructor.
						return result;
					} else {
						if (parameterMap.containsKey("crud")) {
							throw new WebPlusIntegrationException("There is no parameter matched for name : " + paramName);
						} else {
							result = request.getParameter(paramName);
						}
					}
				} else if( webPlusData instanceof Element ){
					// The element whose ID equals the parameter name is unmarshalled into the new
					// instance.
					Element dataset = ((Element)webPlusData).elementByID( paramName);
					return xmlUnmarshalController.unmarshalObject(dataset, result);
				}
			}			
		}

		// Returned for non-servlet requests, for simple types and other interfaces, and for value
		// objects when no data was received.
		return UNRESOLVED;

	}

}
