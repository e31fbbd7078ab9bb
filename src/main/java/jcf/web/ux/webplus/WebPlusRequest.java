package jcf.web.ux.webplus;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jcf.configuration.ApplicationProperty;
import jcf.context.spring.SpringContextHolder;
import jcf.web.RequestTranslator;
import jcf.xml.marshaller.XmlMarshalController;
import jcf.xml.unmarshaller.XmlUnmarshalController;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.BeanUtils;
import org.springframework.util.Assert;
import org.xml.sax.SAXException;

/**
 * Webplus Client의 요청데이터를 처리하는 Class. Webplus Client에서 전달된 객체를 읽어 변수와 Dataset을
 * 컨트롤러의 인자로 넘겨주는 클래스.
 * 
 */
public class WebPlusRequest implements RequestTranslator {
  private static Log log = LogFactory.getLog(WebPlusRequest.class);

  public static final String WEBPLUS_VERSION = "3.4";

  /** Application Properties에 위치한 Key값을 정의한다. */
  public static final String WEBPLUSREQUEST_CHARSET = "webplus.request.charset";
  public static final String WEBPLUSDATASET_MODE = "webplus.dataset.mode";

  /** Webplus Request 처리시 데이타 처리 방식에 대한 Key값을 정의한다. */
  public static final String WEBPLUS_DEFAULT_MODE = "post-parameter";
  public static final String WEBPLUS_XML_MODE = "inputstream-xml";
  public static final String WEBPLUS_INTERCEPTOR_MODE = "struts2-inteceptor";

  /** Webplus Request의 인코딩값을 설정한다. */
  private static String webplus_request_charset = null;
  /** Webplus Data의 처리 방식(mode)를 설정한다. */
  private static String webplus_data_mode = null;

  static {
    // Both settings are read once when the class loads, so later property changes need a restart,
    // apart from the charset setter.
    String charset = ApplicationProperty.get(WEBPLUSREQUEST_CHARSET);
    String mode = ApplicationProperty.get(WEBPLUSDATASET_MODE);

    /** Webplus Request의 인코딩 설정 */
    if (charset == null) {
      webplus_request_charset = "utf-8";
      if (log.isDebugEnabled()) {
        log.debug("webplus.request.charset is not found in app.properties file. WebPlus response's charset will be utf-8.");
      }
    } else {
      webplus_request_charset = charset;
      if (log.isDebugEnabled()) {
        log.debug("WebPlus response's charset is " + charset);
      }
    }

    /** Webplus 데이타 전송 처리 방식 설정 */
    if (mode == null) {
      webplus_data_mode = WEBPLUS_DEFAULT_MODE;
      if (log.isDebugEnabled()) {
        log.debug("webplus.dataset.mode is not found in app.properties file. WebPlus request's mode will be post-parameter-mode.");
      }
    } else if (WEBPLUS_DEFAULT_MODE.equalsIgnoreCase(mode) || WEBPLUS_XML_MODE.equalsIgnoreCase(mode)
        || WEBPLUS_INTERCEPTOR_MODE.equalsIgnoreCase(mode)) {
      // The mode is stored as configured, in any case; every later check uses equalsIgnoreCase.
      webplus_data_mode = mode;
      if (log.isDebugEnabled()) {
        log.debug("WebPlus request's mode is " + mode);
      }
    } else {
      // An unknown mode throws from the static initializer, so the class fails to load and every
      // later use fails.
      throw new WebPlusIntegrationException(mode + " is not WebPlus request's mode.");
    }

  }

  /** WebPlus로부터 제공받는 request */
  private HttpServletRequest httpRequest = null;
  /** WebPlus의 Version을 설정하여 전달한다. */
  private String version = WEBPLUS_VERSION;

  /** WebPlus로 부터 전송되는 포스트 데이터를 pureXML(root -> resData -> ...) 형태로 관리한다. */
  private Element element;

  private Map parameterMap;

  /** WebPlus로부터 전달받은 데이타를 유효한 Java 객체로 변환하기 위한 Commons의 Convert Controller */
  private XmlUnmarshalController xmlUnmarshalController;
  private XmlMarshalController xmlMarshalController;

  public WebPlusRequest(HttpServletRequest request) {
    this.httpRequest = request;
    // Both controllers are fetched by bean name, so beans named xmlUnmarshalController and
    // xmlMarshalController must exist in the Spring context.
    this.xmlUnmarshalController = (XmlUnmarshalController) SpringContextHolder
        .getBean("xmlUnmarshalController");
    this.xmlMarshalController = (XmlMarshalController) SpringContextHolder
        .getBean("xmlMarshalController");
  }

  /**
   * 최초 WebPlusRequest 객체 생성시 HttpServletRequest로부터 byte 데이타를 읽어 Parsing 하고 이를
   * Document, Element로 처리한다.<br>
   * 이때 Document, Element는 Validate 처리하지 않는다.
   */
  private void receiveElement() throws IOException, DocumentException {
    /** Mode에 따른 Data 처리 방식을 달리한다. */
    if (WEBPLUS_DEFAULT_MODE.equalsIgnoreCase(webplus_data_mode)) {
      // In post-parameter mode every value is a String array, one entry per repeated parameter.
      this.parameterMap = this.httpRequest.getParameterMap();
      Assert.notNull(this.parameterMap, "parameterMap should not be null.");

      if (log.isDebugEnabled()) {
        Set keySet = this.parameterMap.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
          String key = (String) iterator.next();
          String[] values = (String[]) this.parameterMap.get(key);
          for (int i = 0; i < values.length; i++) {
            String value = values[i];
            log.debug("[WebPlus] Parameter key[" + key + "] is value[" + value
                + "] from WebPlus UI.");
          }
        }

      }
    } else if (WEBPLUS_INTERCEPTOR_MODE.equalsIgnoreCase(webplus_data_mode)) {
      if (this.httpRequest != null) {
        // Interceptor mode expects an earlier component to have stored the parsed Element under
        // the request attribute element.
        this.element = (Element) this.httpRequest.getAttribute("element");
      }
    } else if (WEBPLUS_XML_MODE.equalsIgnoreCase(webplus_data_mode)) {
      int contents_length = 0;

      if (this.httpRequest != null) {
        contents_length = this.httpRequest.getContentLength();
      }

      // The body is read unless it is declared empty; an unknown length of -1, as for a chunked
      // body, is read too.
      if (contents_length != 0) {
        String content_type = this.httpRequest.getContentType();
        /**
         * Content-type이 text/html로 요청되는 경우도 XML로 처리한다.
         */
        log.debug(">>>>> content type = " + content_type);
        // Accepts text/xml with parameters, such as text/xml; charset=UTF-8, by matching the first
        // 8 characters ignoring case, and also text/html.
        if (content_type != null && (content_type.equalsIgnoreCase("text/xml")
            || content_type.regionMatches(true, 0, "text/xml", 0, 8)
            || content_type.equalsIgnoreCase("text/html"))) {
          SAXReader reader = new SAXReader();
          // 외부 엔티티와 외부 DTD는 읽지 않는다.
          try {
            // External entities and external DTDs are turned off before any input is read.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          } catch (SAXException e) {
            throw new DocumentException(e);
          }
          // Reading through getReader uses the request's character encoding and consumes the body,
          // so it can be parsed only once per request.
          Document document = reader.read(this.httpRequest.getReader());
          this.element = document.getRootElement();
        }
      }
    }
  }

  /**
   * 요청 데이터를 아직 받지 않았다면 HttpServletRequest로부터 읽어들인다.
   */
  private void initWebPlusElement() {
    // Guards only on element; in post-parameter mode element stays null, so callers guard on
    // parameterMap instead.
    if (this.element == null) {
      long startTime = System.currentTimeMillis();
      // element 생성
      try {
        receiveElement();
      } catch (IOException e) {
        e.printStackTrace();
        throw new WebPlusIntegrationException("Byte Data can not be read from HttpServletRequest.");
      } catch (DocumentException e) {
        e.printStackTrace();
        throw new WebPlusIntegrationException("Document can not be created from HttpServletRequest.");
      }
      if (log.isInfoEnabled()) {
        log
            .info("****** [execute time] create webplusRequest and recieve data -"
                + (System.currentTimeMillis() - startTime) + "ms");
      }
    }
  }

  @SuppressWarnings( "unchecked" )
  private Object instantiate(Class clazz) {
    try {
      // The target class needs an accessible no-argument constructor.
      return clazz.newInstance();
    } catch (InstantiationException e) {
      throw new WebPlusIntegrationException(e);
    } catch (IllegalAccessException e) {
      throw new WebPlusIntegrationException(e);
    }
  }

  @SuppressWarnings( "unchecked" )
  private int countValueSize(Class clazz) {
    int valueSize = 0;
    String key = null;

    PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(clazz);

    // The row count is the number of values of the first bean property, in descriptor order, that
    // appears as a request parameter.
    for (PropertyDescriptor pd : pds) {
      /** Property의 이름을 불러온다. */
      String name = pd.getName();
      if (this.parameterMap.containsKey(name)) {
        key = name;
        break;
      }
    }
    Object object = this.parameterMap.get(key);
    if (object instanceof String[]) {
      String[] value = (String[]) object;
      valueSize = value.length;
    }

    return valueSize;
  }

  @SuppressWarnings({ "deprecation", "unchecked" })
  private Object mappingPropertyType(String value, Class propertyType,
      Object propertyValue) {
    // A null or empty value returns propertyValue unchanged, so an earlier value is kept.
    if ((value == null) || (StringUtils.isEmpty(value))) {
      return propertyValue;
    }

    if ("String".equals(propertyType.getSimpleName())) {
      propertyValue = value;
    } else if ("int".equals(propertyType.getSimpleName())) {
      // A value that does not parse throws NumberFormatException out of this method.
      propertyValue = Integer.parseInt(value);
    } else if ("BigDecimal".equals(propertyType.getSimpleName())) {
      propertyValue = new BigDecimal(value);
    } else if ("double".equals(propertyType.getSimpleName())) {
      propertyValue = Double.parseDouble(value);
    } else if ("long".equals(propertyType.getSimpleName())) {
      propertyValue = Long.parseLong(value);
    } else if ("boolean".equals(propertyType.getSimpleName())) {
      propertyValue = Boolean.parseBoolean(value);
    } else if ("Integer".equals(propertyType.getSimpleName())) {
      propertyValue = Integer.valueOf(value);
    } else if ("Double".equals(propertyType.getSimpleName())) {
      propertyValue = Double.parseDouble(value);
    } else if ("Long".equals(propertyType.getSimpleName())) {
      propertyValue = Long.parseLong(value);
    } else if ("Boolean".equals(propertyType.getSimpleName())) {
      propertyValue = Boolean.parseBoolean(value);
    } else if ("Timestamp".equals(propertyType.getSimpleName())) {
      propertyValue = Timestamp.valueOf(value);
    } else if ("Date".equals(propertyType.getSimpleName())) {
      if ("java.util.Date".equals(propertyType.getName())) {
        propertyValue = new Date(value);
      }
      else if ("java.sql.Date".equals(propertyType.getName())) {
        propertyValue = java.sql.Date.valueOf(value);
      } else {
        throw new WebPlusIntegrationException("This Data Type is not supported.");
      }
    } else {
      // Any type not matched above throws rather than being skipped.
      throw new WebPlusIntegrationException("This javaType is not support in the WebPlusRequest");
    }

    return propertyValue;
  }

  @SuppressWarnings( "unchecked" )
  private void setPropertyValue(Class clazz, Object result, String propertyName,
      Class propertyType, Object propertyValue) {
    // A null value is never set, so the bean keeps its default.
    if (propertyValue != null) {
      // get Method
      Class[] classArray = new Class[1];
      classArray[0] = propertyType;
      // The setter is found by capitalizing the first letter, userName giving setUserName, with a
      // parameter of exactly propertyType; if none is found the property is left alone.
      Method method = BeanUtils.findMethod(clazz, ("set" + propertyName.substring(0, 1)
          .toUpperCase()) + propertyName.substring(1), classArray);
      // set value
      if (method != null) {
        try {
          method.invoke(result, new Object[] { propertyValue });
        } catch (IllegalArgumentException e) {
          throw new WebPlusIntegrationException(e);
        } catch (IllegalAccessException e) {
          throw new WebPlusIntegrationException(e);
        } catch (InvocationTargetException e) {
          throw new WebPlusIntegrationException(e);
        }
      }
    }
  }

  public static String getWebplus_request_charset() {
    return webplus_request_charset;
  }

  /**
   * Static, so the charset changes for every request from then on.
   */
  public static void setWebplus_request_charset(String webplus_request_charset) {
    WebPlusRequest.webplus_request_charset = webplus_request_charset;
  }

  public void setHttpRequest(HttpServletRequest httpRequest) {
    this.httpRequest = httpRequest;
  }

  public String getWebPlusVersion() {
    return this.version;
  }

  /**
   * Dataset이아닌 변수를 처리한다.<br>
   * 일반적으로 Parameter를 처리할 때와 동일하나 Data처리 방식에 따라 달리 할 수 있다.
   * 
   * @see RequestTranslator#getVariable(String)
   */
  @Override
  public String getVariable(String variableName) {
    Assert.notNull(variableName, "variableName param should not be null.");

    String result = null;

    if (WEBPLUS_DEFAULT_MODE.equalsIgnoreCase(webplus_data_mode)) {
      if (this.parameterMap == null) {
        initWebPlusElement();
      }

      // A request carrying a crud parameter is treated as dataset rows, and variable lookup is
      // refused.
      if (this.parameterMap.containsKey("crud")) {
        /** Parameter의 처리방식으로 네비게이션은 처리할 수 없음을 알린다. */
        throw new WebPlusIntegrationException("There is no variable matched for name : "
            + variableName);
      }

      // getParameter returns only the first value of a repeated parameter.
      result = this.httpRequest.getParameter(variableName);
    } else {
      if (this.element == null) {
        initWebPlusElement();
      }

      // Other modes look the variable up with dom4j's ID-based element lookup. Without a body or
      // such an element the variable is null.
      Element element = this.element == null ? null : this.element.elementByID(variableName);

      result = element == null ? null : element.getStringValue();
    }

    if (result == null) {
      if (log.isDebugEnabled()) {
        log.debug("There is no variable matched for name : " + variableName);
      }
    }

    return result;
  }

  /**
   * Dataset이아닌 변수들을 처리한다.<br>
   * 일반적으로 Parameter를 처리할 때와 동일하나 Data처리 방식에 따라 달리 할 수 있다.
   * 
   * @see RequestTranslator#getVariables()
   */
  @Override
  public Map getVariables() {
    Map resultMap = new HashMap();

    if (WEBPLUS_DEFAULT_MODE.equalsIgnoreCase(webplus_data_mode)) {
      if (this.parameterMap == null) {
        initWebPlusElement();
      }

      if (this.parameterMap.containsKey("crud")) {
        /** Parameter의 처리방식으로 네비게이션은 처리할 수 없음을 알린다. */
        throw new WebPlusIntegrationException("There is no variableMap.");
      }

      Set keySet = this.parameterMap.keySet();
      Iterator iterator = keySet.iterator();
      while (iterator.hasNext()) {
        String key = (String) iterator.next();
        String[] values = (String[]) this.parameterMap.get(key);
        /** Parameter 처리방식은 단일 Value임. */
        String value = values[0];

        if ((key != null) && (value != null)) {
          try {
            resultMap.put(key, URLDecoder.decode(value, webplus_request_charset));
          } catch (UnsupportedEncodingException e) {
            throw new WebPlusIntegrationException(e);
          }
        }
      }
    } else {
      if (this.element == null) {
        initWebPlusElement();
      }

      // Children of the element found as variable become entries, with the tag name as key and the
      // text as value; children named variable are skipped. Without one the map stays empty.
      Element element = this.element == null ? null : this.element.elementByID("variable");
      if (element != null) {
        for (Iterator iter = element.elementIterator(); iter.hasNext();) {
          Element element2 = (Element) iter.next();
          if (!"variable".equals(element2.getName())) {
            resultMap.put(element2.getName(), element2.getStringValue());
          }
        }
      }

      if (log.isDebugEnabled()) {
        if (resultMap == null) {
          log.debug("returned map is null because variableList is null");
        }
        log.debug("returned map data is" + resultMap.toString());
      }
    }

    return resultMap;
  }

  /**
   * Dataset을 처리한다.<br>
   * Data처리 방식에 상관없이 Bean을 바인드 시켜준다.<br>
   * 특정 Dataset을 JavaObject로 변환시켜주기 위한 Element 형태의 Xml Root Tag는 Dataset의 이름으로 지정된다.
   */
  @Override
  public Object getDataSet(Class clazz, String dataSetName) {
    Assert.notNull(clazz, "class param should not be null.");
    Assert.notNull(dataSetName, "dataSetName should not be null.");

    if (this.parameterMap == null) {
      initWebPlusElement();
    }

    // The instance is created before the mode check; in the XML modes the unmarshaller fills it.
    Object result = instantiate(clazz);

    if (WEBPLUS_DEFAULT_MODE.equalsIgnoreCase(webplus_data_mode)) {
      /** 1. Crud와 일치하는 field가 있다면 반드시 rowStatus에 담는다. */
      Set parameterKeySet = this.parameterMap.keySet();
      Iterator iterator = parameterKeySet.iterator();
      while (iterator.hasNext()) {
        String key = (String) iterator.next();
        Object obj = this.parameterMap.get(key);
        if (obj instanceof String[]) {
          String[] values = (String[]) obj;
          String propertyName = null;
          Class propertyType = null;
          Object propertyValue = null;
          PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(clazz);

          for (int j = 0; j < pds.length; j++) {
            PropertyDescriptor pd = pds[j];
            /** 2. Property의 이름을 불러온다. */
            propertyName = pd.getName();
            /** 3. Property의 type을 불러온다. */
            propertyType = pd.getPropertyType();
            /** 4. Class 타입의 프로퍼티는 건너뛴다. */
            if ("Class".equals(propertyType.getName())) {
              continue;
            }

            if ("crud".equalsIgnoreCase(key)) {
              // The status is bound to the property named rowStatus, matched ignoring case; crud
              // values other than C, U or D leave it unset.
              key = WebPlusConstant.ROW_STATUS_KEY;
              if ("C".equalsIgnoreCase(values[0])) {
                propertyValue = "INSERT";
              } else if ("U".equalsIgnoreCase(values[0])) {
                propertyValue = "UPDATE";
              } else if ("D".equalsIgnoreCase(values[0])) {
                propertyValue = "DELETE";
              }
            } else if (!WebPlusConstant.ROW_STATUS_KEY.equalsIgnoreCase(key)) {
              /** Status정보가 담긴 프로퍼티가 아니라면 Value가공 처리를 한다. */
              if (key.equalsIgnoreCase(propertyName)) {
                propertyValue = mappingPropertyType(values[0], propertyType, propertyValue);
              }
            }

            /** 6. 위에서 바인딩된 프로퍼티 값을 할당한다. */
            if (key.equalsIgnoreCase(propertyName)) {
              setPropertyValue(clazz, result, propertyName, propertyType, propertyValue);
            }
          }
        }
      }
    } else {
      if (this.element == null) {
        initWebPlusElement();
      }
      result = this.xmlUnmarshalController.unmarshalObject(this.element.elementByID(dataSetName),
          result);
    }

    return result;
  }

  /**
   * Dataset을 처리한다.<br>
   * Data처리 방식에 상관없이 Bean을 바인드 시켜준다.<br>
   * 특정 Dataset을 JavaObject로 변환시켜주기 위한 Element 형태의 Xml Root Tag는 Dataset의 이름 + "s"로 지정된다.
   */
  @Override
  public List getDataSetList(Class clazz, String dataSetName) {
    Assert.notNull(clazz, "class param should not be null.");
    Assert.notNull(dataSetName, "dataSetName should not be null.");

    List resultList = new ArrayList();

    if (this.parameterMap == null) {
      initWebPlusElement();
    }

    if (WEBPLUS_DEFAULT_MODE.equalsIgnoreCase(webplus_data_mode)) {
      /** 1. Parameter Map 방식으로 만날 총 row/rowStatus 수를 구한다. */
      int valueSize = countValueSize(clazz);

      /** 2. 총 Row수 만큼 Dto를 만들고 총 Row수 만큼 객체를 Dto에 할당한다.(각 Row상태값까지) */
      for (int i = 0; i < valueSize; i++) {
        Object result = instantiate(clazz);

        /**
         * 3. Crud와 일치하는 field가 있다면 반드시 rowStatus에 담는다.
         */
        Set parameterKeySet = this.parameterMap.keySet();
        Iterator iterator = parameterKeySet.iterator();
        while (iterator.hasNext()) {
          String key = (String) iterator.next();
          Object obj = this.parameterMap.get(key);
          if (obj instanceof String[]) {
            String[] values = (String[]) obj;
            String propertyName = null;
            Class propertyType = null;
            Object propertyValue = null;
            PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(clazz);

            for (int j = 0; j < pds.length; j++) {
              PropertyDescriptor pd = pds[j];
              /** 4. Property의 이름을 불러온다. */
              propertyName = pd.getName();
              /** 5. Property의 type을 불러온다. */
              propertyType = pd.getPropertyType();
              /** 6. Class 타입의 프로퍼티는 건너뛴다. */
              if ("Class".equals(propertyType.getName())) {
                continue;
              }
              if ("crud".equalsIgnoreCase(key)) {
                key = WebPlusConstant.ROW_STATUS_KEY;

                // Row i takes values[i] from crud and from each bound parameter, so those arrays
                // need at least valueSize entries or ArrayIndexOutOfBoundsException is thrown.
                if ("C".equalsIgnoreCase(values[i])) {
                  propertyValue = "INSERT";
                } else if ("U".equalsIgnoreCase(values[i])) {
                  propertyValue = "UPDATE";
                } else if ("D".equalsIgnoreCase(values[i])) {
                  propertyValue = "DELETE";
                }

              } else if (!WebPlusConstant.ROW_STATUS_KEY.equalsIgnoreCase(key)) {
                /** Status정보가 담긴 프로퍼티가 아니라면 Value가공 처리를 한다. */
                if (key.equalsIgnoreCase(propertyName)) {
                  propertyValue = mappingPropertyType(values[i], propertyType, propertyValue);
                }
              }

              /** 8. 위에서 바인딩된 프로퍼티 값을 할당한다. */
              if (key.equalsIgnoreCase(propertyName)) {
                setPropertyValue(clazz, result, propertyName, propertyType, propertyValue);
              }
            }
          }
        }
        // For example name=[A,B] with crud=[C,U] gives two beans, A with INSERT and B with UPDATE.
        resultList.add(result);
      }

      // Post-parameter mode returns here; the XML handling below applies only to the other modes.
      return resultList;
    }
    if (this.element == null) {
      initWebPlusElement();
    }
    /** 1. Element내에 지정된 dataSet태그의 복수명 형태로 요소를 구한다. */
    Element dataset = this.element.elementByID(dataSetName + "s");

    if (log.isDebugEnabled()) {
      log.debug("Document XML:\n" + dataset.asXML());
    }

    /** 2. 요소를 지정한 클래스의 객체 목록으로 변환한다. */
    resultList = this.xmlUnmarshalController.unmarshalObjectList(dataset, clazz);

    return resultList;
  }
}
