package jcf.xml;

import java.io.BufferedOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * <p>
 * 파일명 : XmlUtil.java<br/>
 * 클래스명 : XmlUtil<br/>
 *
 */
public class XmlUtil {
    /**
     * Request 정보로부터 XML 문서를 생성한다.
     * <p>
     * @param request
     * @return
     * @throws Exception
     *
     */
    public static Document parser(HttpServletRequest request) throws Exception {
        Document doc = null;
        if ((request.getContentType() != null) &&
            (request.getContentType().indexOf("text/xml") != -1)) {
            SAXReader reader = new SAXReader();
            // 외부 엔티티 및 외부 DTD 로딩 차단
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            doc = reader.read(request.getReader());
        }
        return doc;
    }

    /**
     * XML 문자열을 응답정보에 설정한다.
     * <p>
     * @param response
     * @param xmlString
     * @throws Exception
     *
     */
    public static void write(HttpServletResponse response, String xmlString)
            throws Exception {
        response.setContentType("text/plain");
        response.setBufferSize(1024);
        response.flushBuffer();

        BufferedOutputStream bw = new BufferedOutputStream(response
                .getOutputStream(), 1024);
        bw.write(xmlString.getBytes("UTF-8"));
        bw.flush();
    }

    /**
     *
     * XML 데이터 루트 엘레멘트를 직렬화 하여 스트림에 쓴다.
     * <p>
     * @param response
     * @param root
     * @throws Exception
     *
     */
    public static void write(HttpServletResponse response, Element root)
            throws Exception {
        response.setContentType("text/xml");

        Document doc = DocumentHelper.createDocument(root);

        OutputFormat outformat = new OutputFormat(" ", true); // format form
        // option
        outformat.setLineSeparator(System.getProperty("line.separator"));
        outformat.setEncoding("utf-8");
        try {
            XMLWriter xmlWriter = new XMLWriter(response.getOutputStream(),
                    outformat);
            xmlWriter.write(doc);
        } catch (Throwable t) {
            if (root != null)
                root.clearContent();
            throw new Exception(t);
        }
    }
}
