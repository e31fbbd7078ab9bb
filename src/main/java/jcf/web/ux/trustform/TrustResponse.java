package jcf.web.ux.trustform;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * <pre>
 * 
 * TrustForm UI와 연동을 담당하는 TrustResponse class.
 * 
 * </pre>
 * 
 */
public class TrustResponse {

    /** HTTP Response */
    HttpServletResponse response;

    /**
     * TrustResponse 생성자
     * 
     * @param response
     */
    public TrustResponse(HttpServletResponse response) {
        this.response = response;
    }

    /**
     * TrustForm UI에 xml을 write하여 전송해주는 Method.
     * 
     * @param resultMap
     */
    public void send(Map resultMap) {
        // A null map is rejected before the content type is set or the writer is opened, so
        // nothing is written.
        if (null == resultMap) {
            throw new TrustIntegrationException("Given param is null");
        }
        // Datasets are written in the map's own iteration order, so the element order in the
        // output depends on the map implementation.
        Iterator datasetNames = resultMap.keySet().iterator();
        String datasetName = null;
        Object datasetObject = null;
        StringBuffer sb = new StringBuffer("");

        while (datasetNames.hasNext()) {

            // Keys must be Strings; any other key type throws ClassCastException here.
            datasetName = (String) datasetNames.next();
            datasetObject = resultMap.get(datasetName);

            // Map values become key/value tags, List values become one item element per entry, and
            // anything else is read as a bean; a null value falls to the bean branch and is
            // rejected there.
            if (datasetObject instanceof Map) {
                sb.append(this.getMapXml((Map) datasetObject, datasetName));
            } else if (datasetObject instanceof List) {
                sb.append(this.getListXml((List) datasetObject, datasetName));
            } else {
                sb.append(this.getValueObjectXml(datasetObject, datasetName));
            }

        }

        // Everything is wrapped as root then resData, e.g. a user dataset gives
        // <root><resData><user>...</user></resData></root>.
        sb = this.getResultXML(sb.toString());

        PrintWriter out = null;

        // The charset must be set before getWriter, because the writer's encoding is fixed when it
        // is obtained.
        response.setContentType("text/xml; charset=UTF-8");
        try {
            out = response.getWriter();
        } catch (IOException e) {
            e.printStackTrace();
            throw new TrustIntegrationException(e);
        }

        out.print(sb.toString());
        // Closing the writer commits the response, so nothing can be added after send returns.
        out.close();
    }

    /**
     * ValueObject의 필드들을 가져와서 XML을 생성해주는 메서드.
     * 
     * @param dataValueObject
     * @param datasetName
     * @return
     */
    private StringBuffer getValueObjectXml(Object dataValueObject, String datasetName) {
        // result xml
        StringBuffer sb = new StringBuffer();
        // name of field
        String fieldName = null;
        // value of field
        String fieldValue = null;

        if (null == dataValueObject) {
            throw new TrustIntegrationException("Given param is null");
        }

        // Get fields of VO
        Field[] fields = dataValueObject.getClass().getDeclaredFields();

        // make VO to xml and starts...
        for (int i = 0; i < fields.length; i++) {
            // Only fields declared on the object's own class are written, not inherited ones, and
            // each needs a readable property of the same name.
            fieldName = fields[i].getName();
            fieldValue = null;

            try {
                // Property values are cast to String, so a non-String property throws
                // ClassCastException.
                fieldValue = (String) PropertyUtils.getProperty(dataValueObject, fieldName);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            // A null value is written as an empty element rather than omitted.
            if (fieldValue == null) {
                fieldValue = "";
            }

            sb.append(this.getPartXML(fieldName, this.escapeXmlText(fieldValue)));
        }

        // Field tags are wrapped in the dataset tag, e.g. <user><id>7</id><name>Kim</name></user>.
        String datasetXml = getPartXML(datasetName, sb.toString());

        sb.setLength(0);

        sb.append(datasetXml);
        return sb;
    }

    /**
     * 데이타셋 리스트로 전달된 데이타들의 VO를 가져오고, 이곳 데이타를 XML로 만들어주는 메서드.
     * 
     * @param dataList
     * @param datasetName
     * @return
     */
    private StringBuffer getListXml(List dataList, String datasetName) {
        StringBuffer sb = new StringBuffer();
        if (null == dataList) {
            throw new TrustIntegrationException("Given param is null");
        }

        Object object = null;
        for (int i = 0; i < dataList.size(); i++) {
            object = dataList.get(i);
            // Each entry is written under the fixed tag item; two beans under rows give
            // <rows><item>...</item><item>...</item></rows>, and an empty list gives
            // <rows></rows>.
            sb.append(this.getValueObjectXml(object, "item"));
        }

        String datasetXml = this.getPartXML(datasetName, sb.toString());

        sb.setLength(0);
        sb.append(datasetXml);
        return sb;

    }

    /**
     * 데이타셋 Map으로 전달된 데이타들의 key와 value들을 가져와서 이를 XML로 만들어주는 메서드.
     * 
     * @param dataMap
     * @param datasetName
     * @return
     */
    private StringBuffer getMapXml(Map dataMap, String datasetName) {
        // result xml
        StringBuffer sb = new StringBuffer();
        // Key
        String key = null;
        // Value
        String value = null;
        if (null == dataMap) {
            throw new TrustIntegrationException("Given param is null");
        }

        Iterator keys = dataMap.keySet().iterator();

        while (keys.hasNext()) {
            // Keys and values must both be Strings; a key becomes the tag name as it stands, so it
            // must already be a valid XML name.
            key = (String) keys.next();
            value = (String) dataMap.get(key);
            // A null value is written as an empty element, as for bean fields.
            if (value == null) {
                value = "";
            }

            // append <key>value</key> xml
            sb.append(this.getPartXML(key, this.escapeXmlText(value)));

        }

        String datasetXml = this.getPartXML(datasetName, sb.toString());

        sb.setLength(0);

        sb.append(datasetXml);
        return sb;
    }

    /**
     * Fix된 Format에 xml String을 결합하여 전달하려는 RS(Response String)를 만들어주는 메서드.
     * 
     * @param rsData
     * @return
     */
    private StringBuffer getResultXML(String rsData) {
        StringBuffer resultXML = new StringBuffer();

        resultXML.append("<root>");

        resultXML.append("<resData>");
        resultXML.append(rsData);
        resultXML.append("</resData>");

        resultXML.append("</root>");
        return resultXML;
    }

    /**
     * parameter name과 value를 <>안에 사용하여 XML을 생성해주는 메서드.
     * 
     * @param key
     * @param value
     * @return
     */
    private String getPartXML(String key, String value) {
        StringBuffer resultXML = new StringBuffer();
        // Neither argument is escaped here; callers escape text values beforehand.
        resultXML.append("<" + key + ">");
        resultXML.append(value);
        resultXML.append("</" + key + ">");
        return resultXML.toString();
    }

    /**
     * 텍스트 값을 XML 문자 데이타로 표현하기 위해 특수문자를 엔티티로 변환하는 메서드.
     * 
     * @param value
     * @return
     */
    private String escapeXmlText(String value) {
        // Null passes through unchanged so callers decide how to write it.
        if (value == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each character is replaced once, so an ampersand is never escaped twice; a<b & "c"
            // becomes a&lt;b &amp; &quot;c&quot;.
            switch (c) {
            case '&':
                escaped.append("&amp;");
                break;
            case '<':
                escaped.append("&lt;");
                break;
            case '>':
                escaped.append("&gt;");
                break;
            case '"':
                escaped.append("&quot;");
                break;
            case '\'':
                escaped.append("&apos;");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

}
