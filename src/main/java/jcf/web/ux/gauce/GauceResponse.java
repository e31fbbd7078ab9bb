/*
 * Collects named datasets and variables, then turns each dataset into a Gauce dataset on the
 * response's output stream. On send, each MetadataAwareList dataset becomes one GauceDataSet with
 * one row per element, and each element's declared fields become columns. Column sizes come from
 * the list's ResultSetMetaData; a field whose name matches no column is skipped. The success and
 * error methods attach a message or exception to the HttpGauceResponse and close the stream.
 * First-row mode works in a fixed order: initFirstRow once, putFirstRow once per row, then
 * closeFirstRow. A response must be set through the constructor or setResponse before anything is
 * sent.
 */
package jcf.web.ux.gauce;

import com.gauce.GauceDataSet;
import com.gauce.GauceException;
import com.gauce.http.HttpGauceResponse;
import com.gauce.io.GauceOutputStream;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.ResultSetMetaData;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jcf.util.ExceptionUtil;
import jcf.util.metadata.MetadataAwareList;
import jcf.util.metadata.ResultSetMetadataHolder;
import jcf.web.ResponseTranslator;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * Gauce 데이터 형식을 지원하는 ResponseTranslator 클래스.
 * 
 * setDataSet(String dataSetName, Object dataSet)로 데이터 셋을 추가해 놓고, send()로 정송.
 * </pre>
 * 
 */
public class GauceResponse implements ResponseTranslator {
    private Log log = LogFactory.getLog(GauceRequest.class);

    /**
     * Datasets keyed by name, filled by setDataSet, setDataSets and the send overloads; a later
     * entry with the same name replaces the earlier one.
     */
    private HashMap dataSetMap = new HashMap();
    /**
     * Variables keyed by name, filled by setVariable, setVariables and send(Map, Map).
     */
    private HashMap variableMap = new HashMap();
    /**
     * When false, initFirstRow, putFirstRow and closeFirstRow do nothing; GauceUtil sets it when
     * the request asks for first-row mode.
     */
    private boolean isFirsrow = false;
    /**
     * Name given to the GauceDataSet that initFirstRow creates; if it is empty, initFirstRow
     * throws.
     */
    private String firstRowDatasetId;

    /**
     * Taken from the HttpGauceResponse. send(), success(), success(String), every error overload
     * and closeFirstRow end by closing it, so one instance writes one response.
     */
    GauceOutputStream gos = null;
    /**
     * Dataset being filled right now; sendDataSet replaces it for each dataset and initFirstRow
     * replaces it for first-row mode. putPropertyToDataSetColumn always writes into whichever one
     * is current.
     */
    GauceDataSet dSet = null;
    /**
     * Source for initColumnAndSizeMap, taken from the MetadataAwareList being sent or from the
     * holder passed to initFirstRow.
     */
    ResultSetMetaData resultSetMetaData = null;
    /**
     * Maps lower-cased column name to a Double size; stays null until initColumnAndSizeMap runs,
     * so getColumnSize must not be called before that.
     */
    Map columnAndSizeMap = null;

    HttpGauceResponse httpGauceResponse = null;

    public GauceResponse() {
    }

    /**
     * The servlet response must really be an HttpGauceResponse; a ClassCastException or a failure
     * to get the stream is wrapped in GauceIntegrationException, and the stack trace is printed
     * only when debug logging is on.
     */
    public GauceResponse(HttpServletResponse response) {
        super();
        try {
            this.httpGauceResponse = ((HttpGauceResponse) response);
            this.gos = this.httpGauceResponse.getGauceOutputStream();
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            throw new GauceIntegrationException(e);
        }

    }

    /**
     * Same setup as the one-argument constructor, for instances built with the no-argument one; it
     * must run before any send, success or error call, because those use gos and
     * httpGauceResponse.
     */
    public void setResponse(HttpServletResponse response) {
        try {
            this.httpGauceResponse = ((HttpGauceResponse) response);
            this.gos = this.httpGauceResponse.getGauceOutputStream();
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            throw new GauceIntegrationException(e);
        }

    }

    /**
     * Registers the exception on the response, then closes the stream, so nothing more can be
     * written after this call.
     */
    public void error(String errorType, String errorCode, String errorMessage) {
        GauceException gauceException = new GauceException(errorType, errorCode, errorMessage);
        httpGauceResponse.addException(gauceException);
        close();
    }

    /**
     * Turns the checked IOException from closing into the unchecked GauceIntegrationException.
     */
    private void close() {
        try {
            gos.close();
        } catch (IOException e) {
            // throw exception
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            throw new GauceIntegrationException(e);
        }
    }

    /**
     * DataSet의 ObjectList타입을 처리함.
     * 
     * @param listParam
     */
    @SuppressWarnings("unchecked")
    private void sendListTypeParameter(Object listParam) {
        // The working variables are declared outside the try block so that the exception message
        // can name the object and field that were being handled when a failure happened.
        List objectList = null;
        Object object = null;
        Field[] fields = null;
        String fieldName = null;
        String fieldType = null;
        double fieldSize = -1.0d;

        try {
            objectList = (List) listParam;

            for (int i = 0; i < objectList.size(); i++) {
                object = objectList.get(i);
                // getDeclaredFields gives the element class's own fields, private ones included,
                // but not inherited ones; each value is then read through its bean getter.
                fields = object.getClass().getDeclaredFields();

                for (int j = 0; j < fields.length; j++) {
                    fieldName = fields[j].getName();
                    fieldType = fields[j].getType().getName();

                    // A field with no matching column gets -1 here and is skipped by
                    // putPropertyToDataSetColumn, so an object can carry extra fields.
                    fieldSize = getColumnSize(fieldName);
                    putPropertyToDataSetColumn(object, fieldName, fieldType, fieldSize);
                }

                // DataObject Group을 구분하기 위해 Object단위 처리 후 heap()호출
                dSet.heap();
            }

            // The dataset is written once, after all of its rows; the stream stays open so that
            // sendDataSet can go on to the next dataset.
            gos.write(dSet);
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            throw new GauceIntegrationException("Error occured. Status is following : (Object : " + (object == null ? null : object.getClass().getName())
                    + ", fieldName : " + fieldName + ", fieldType" + fieldType + ")", e);
        }

    }

    /**
     * DataSet의 POJO타입을 처리함.
     * 
     * @param pojoObject
     */
    @SuppressWarnings("unchecked")
    private void sendPojoTypeParameter(Object pojoObject) {
        Field[] fields = null;
        String fieldName = null;
        String fieldType = null;
        double fieldSize = -1.0d;

        try {

            fields = pojoObject.getClass().getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                fieldName = fields[i].getName();
                fieldType = fields[i].getType().getName();

                fieldSize = getColumnSize(fieldName);
                putPropertyToDataSetColumn(pojoObject, fieldName, fieldType, fieldSize);
            }

            // DataObject Group을 구분하기 위해 Object단위 처리 후 heap()호출
            dSet.heap();

            gos.write(dSet);

        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            throw new GauceIntegrationException("Error occured. Status is following : (Object : "
                    + pojoObject.getClass().getName() + ", fieldName : " + fieldName + ", fieldType" + fieldType + ")", e);
        } finally {
            try {
                gos.close();
            } catch (IOException e) {

                e.printStackTrace();
                throw new GauceIntegrationException("Error occured when closing the GauceOutputStream.", e);
            }

        }
    }

    /**
     * DataSet의 Map타입을 처리함.
     * 
     * @param object
     */
    private void sendMapTypeParameter(Object object) {
        throw new RuntimeException("Not yet implemeted.");
    }

    /**
     * DataObject의 독립 Property를 처리함.
     * 
     * @param pojoObject
     * @param fieldName
     * @param fieldType
     * @param fieldSize
     */
    private void putPropertyToDataSetColumn(Object pojoObject, String fieldName, String fieldType, double fieldSize) {
        // Reads the field's value with its bean getter and picks the dSet.put overload by the
        // field's type name. A null String or Date is put as null, and a null number is put as 0;
        // for example, an Integer field "age" holding null becomes put("age", 0, size, 0).
        if ("rowStatus".equalsIgnoreCase(fieldName))
            return; // gauce측 내부처리용

        // fieldSize가 -1일 경우 처리하지 않음.
        if (fieldSize == -1) {
            if (log.isInfoEnabled()) {
                log.info("Specified target object has a unhandled property size. "
                        + "Given field will be skipped.please check the mapping type."
                        + "(Target Object Name : " + pojoObject.getClass().getName() + ", field Name : " + fieldName
                        + ", field Type : " + fieldType + ")");
            }
            return;
        }

        try {
            // PropertyUtils needs a readable bean property with this name; if there is no getter
            // it throws, and the exception is wrapped at the catch below.
            Object value = PropertyUtils.getProperty(pojoObject, fieldName);
            if ("java.lang.String".equals(fieldType)) {
                String param = null;
                if (null != value) {
                    param = (String) value;
                }
                dSet.put(fieldName, param, fieldSize, 0);
            } else if ("int".equals(fieldType)) {
                int param = 0;
                if (null != value) {
                    // For primitive field types PropertyUtils returns the boxed value, so the
                    // "int" case casts to Integer just as the wrapper case does.
                    param = ((Integer) value).intValue();
                }
                dSet.put(fieldName, param, fieldSize, 0);
            } else if ("java.lang.Integer".equals(fieldType)) {
                int param = 0;
                if (null != value) {
                    param = ((Integer) value).intValue();
                }
                dSet.put(fieldName, param, fieldSize, 0);
            } else if ("double".equals(fieldType)) {
                double param = 0;
                if (null != value) {
                    param = ((Double) value).doubleValue();
                }
                dSet.put(fieldName, param, fieldSize, 0);
            } else if ("java.lang.Double".equals(fieldType)) {
                double param = 0;
                if (null != value) {
                    param = ((Double) value).doubleValue();
                }
                dSet.put(fieldName, param, fieldSize, 0);
            } else if ("long".equals(fieldType)) {
                long param = 0;
                if (null != value) {
                    param = ((Long) value).longValue();
                }
                dSet.put(fieldName, param, fieldSize, 0);
            } else if ("java.lang.Long".equals(fieldType)) {
                long param = 0;
                if (null != value) {
                    param = ((Long) value).longValue();
                }
                dSet.put(fieldName, param, fieldSize, 0);
            } else if ("java.util.Date".equals(fieldType)) {
                // A Date column's size is raised by 2 before it is put; for example, a metadata
                // display size of 19 becomes 21. This matches the note beside the DATE branch in
                // initColumnAndSizeMap.
                fieldSize += 2;
                Date param = null;
                if (null != value) {
                    param = (Date) value;
                }
                dSet.put(fieldName, param, fieldSize, 0);
            } else if ("[B".equals(fieldType)) {
                // byte 배열은 전송하지 않고 건너뜀.
            } else {
                if (log.isInfoEnabled()) {
                    log.info("Specified target object has a unhandled java type's property. "
                            + "Given field will be skipped.please check the mapping type."
                            + "(Target Object Name : " + pojoObject.getClass().getName() + ", field Name : "
                            + fieldName + ", field Type : " + fieldType + ")");

                }
            }
        } catch (Exception e) {
            // Also catches a ClassCastException raised when a getter returns a type other than the
            // declared field type.
            throw new GauceIntegrationException("Error occured in method putObjectValuetoGauceDataSet(..).", e);
        }
    }

    public boolean isFirsrow() {
        return isFirsrow;
    }

    public void setFirsrow(boolean isFirsrow) {
        this.isFirsrow = isFirsrow;
    }

    public String getFirstRowDatasetId() {
        return firstRowDatasetId;
    }

    public void setFirstRowDatasetId(String firstRowDatasetId) {
        this.firstRowDatasetId = firstRowDatasetId;
    }

    public ResultSetMetaData getResultSetMetaData() {
        return resultSetMetaData;
    }

    /**
     * Setting the metadata does not rebuild the sizes; initColumnAndSizeMap must be called
     * afterwards, as initFirstRow does.
     */
    public void setResultSetMetaData(ResultSetMetaData resultSetMetaData) {
        this.resultSetMetaData = resultSetMetaData;
    }

    /**
     * 컬럼 크기를 반환함. 등록되지 않은 컬럼이면 -1.
     * 
     * @param fieldName
     */
    private double getColumnSize(String fieldName) {
        // The name is lower-cased to match the map's keys; for example, field "userName" finds
        // column USERNAME stored as "username", but it would not find USER_NAME stored as
        // "user_name", so that field gets -1.
        double size = -1.0d;
        String targetFieldName = fieldName.toLowerCase();
        if (null != columnAndSizeMap.get(targetFieldName))
            size = ((Double) columnAndSizeMap.get(targetFieldName)).doubleValue();
        return size;
    }

    /**
     * Builds the size for each column by its type name. When a size carries a scale, it is stored
     * as the double "precision.scale". JDBC column indexes start at 1, hence i + 1. Any failure
     * becomes a GauceIntegrationException.
     */
    public void initColumnAndSizeMap() {
        try {
            double columnSize = -1.0d;
            int length = resultSetMetaData.getColumnCount();

            columnAndSizeMap = new HashMap();
            String columnType = null;
            for (int i = 0; i < length; i++) {
                columnType = resultSetMetaData.getColumnTypeName(i + 1);
                
                if ("VARCHAR2".equals(columnType) || "VARCHAR".equals(columnType) || "CHAR".equals(columnType)) {
                    // For character types the precision is used, and the display size is the
                    // fallback when the precision is 0 or less.
                    columnSize = resultSetMetaData.getPrecision(i + 1);

                    if (columnSize <= 0)
                        columnSize = resultSetMetaData.getColumnDisplaySize(i + 1);
                } else if ("NUMBER".equals(columnType)) {
                    int precision = resultSetMetaData.getPrecision(i + 1); // 소숫점 앞 포함하여 전체길이
                    int scale = resultSetMetaData.getScale(i + 1); // 소숫점 길이

                    // Examples: NUMBER(5) gives 5.0, NUMBER(10,2) gives 10.2, and a NUMBER
                    // reporting precision 0 with display size 22 gives 22.7.
                    if (precision != 0 && scale == 0) {
                        columnSize = precision;
                    } else if (precision != 0 && scale != 0) {
                        columnSize = NumberUtils.toDouble((precision + "." + scale));
                    } else {
                        columnSize = NumberUtils.toDouble((resultSetMetaData.getColumnDisplaySize(i + 1) + ".7"));
                    }
                } else if ("DATE".equals(columnType)) {
                    columnSize = resultSetMetaData.getColumnDisplaySize(i + 1); // 타입이 date일 경우 전송 시 +2로 처리됨.
                } else if ("BLOB".equals(columnType)) {
                    columnSize = resultSetMetaData.getColumnDisplaySize(i + 1);
                } else {
                    columnSize = resultSetMetaData.getPrecision(i + 1); // 숫자는
                                                                       // 소숫점
                                                                       // 지원 확인
                                                                       // 필요.
                    if (columnSize <= 0)
                        columnSize = resultSetMetaData.getColumnDisplaySize(i + 1);

                    if (resultSetMetaData.getScale(i + 1) > 0) {
                        columnSize = NumberUtils.toDouble(
                                new Double(columnSize).intValue() + "." + resultSetMetaData.getScale(i + 1), columnSize);
                    }
                }
                // The key is lower-cased so that getColumnSize can match field names without
                // regard to case.
                columnAndSizeMap.put(resultSetMetaData.getColumnName(i + 1).toLowerCase(), new Double(columnSize));
                columnSize = -1.0d;
            }
        } catch (Exception e) {
            throw new GauceIntegrationException("Exception has occurred at initiation of columnAndSizeMap from ResultSetMetaData.");
        }
    }

    //
    // implementation of ResponseTranslator
    //
    @Override
    @SuppressWarnings("unchecked")
    public void setDataSet(String dataSetName, Object dataSet) {
        // A name that was already set is replaced by the new dataset.
        this.dataSetMap.put(dataSetName, dataSet);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setDataSets(Map dataSetMap) {
        // A null map is ignored, and any names already stored are kept.
        if (dataSetMap != null) {
            this.dataSetMap.putAll(dataSetMap);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setVariable(String variableName, String variableValue) {
        this.variableMap.put(variableName, variableValue);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setVariables(Map variableMap) {
        if (variableMap != null) {
            this.variableMap.putAll(variableMap);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void send(Map dataSetMap, Map variableMap) {
        if (dataSetMap != null) {
            this.dataSetMap.putAll(dataSetMap);
        }
        if (variableMap != null) {
            this.variableMap.putAll(variableMap);
        }

        send();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void send(Map dataSetMap) {
        if (dataSetMap != null) {
            this.dataSetMap.putAll(dataSetMap);
        }

        send();
    }

    @Override
    public void send() {
        sendDataSet();
    }

    @SuppressWarnings("unchecked")
    private void sendDataSet() {
        // HashMap order is undefined, so datasets are not written in the order they were added.
        // Blank names and null values are skipped without notice.
        Iterator i = dataSetMap.keySet().iterator();
        String dataSetName = null;
        Object dataSetObject = null;
        while (i.hasNext()) {
            dataSetName = (String) i.next();
            if (StringUtils.isBlank(dataSetName)) {
                continue;
            }

            dataSetObject = dataSetMap.get(dataSetName);
            if (null == dataSetObject) {
                continue;
            }

            // Each dataset gets a new GauceDataSet, handed to the stream through fragment before
            // any rows are put into it.
            dSet = new GauceDataSet(dataSetName);
            gos.fragment(dSet);

            // 받아온 dataset으로 구분함. 시스템상에서는 List로 취급함.
            if (dataSetObject instanceof MetadataAwareList) {
                // The metadata comes from the list itself, so column sizes are rebuilt for each
                // dataset; any other dataset type throws below.
                resultSetMetaData = ((MetadataAwareList) dataSetObject).getMetadata();
                initColumnAndSizeMap();
                sendListTypeParameter(dataSetObject);
            } else {
                throw new GauceIntegrationException("Given type couldn't be handled as dataset - "
                        + dataSetObject.getClass());
            }
        }

        // Runs once, after every dataset has been written.
        close();
    }

    @Override
    public void success(String code, String message) {
        throw new UnsupportedOperationException("Unsupported method is invoked.");
    }

    @Override
    public void success(String message) {
        // Adds the message to the response, then closes the stream.
        this.httpGauceResponse.addMessage(message);
        close();
    }

    @Override
    public void success() {
        close();
    }

    @Override
    public void error(String errorCode, String errorMessage) {
        // The error type defaults to "-1"; the overloads below also default the code to "-1".
        GauceException gauceException = new GauceException("-1", errorCode, errorMessage);
        httpGauceResponse.addException(gauceException);
        close();
    }

    @Override
    public void error(String errorMessage) {
        GauceException gauceException = new GauceException("-1", "-1", errorMessage);
        httpGauceResponse.addException(gauceException);
        close();
    }

    @Override
    public void error() {
        GauceException gauceException = new GauceException("-1", "-1", "Exception has occured.");
        httpGauceResponse.addException(gauceException);
        close();

    }

    @Override
    public void error(Exception exception) {
        // The message comes from the root cause that ExceptionUtil.getRootCause returns, not from
        // the outer exception.
        GauceException gauceException = new GauceException("-1", "-1", ExceptionUtil.getRootCause(exception).getMessage());
        httpGauceResponse.addException(gauceException);
        close();
    }

    /**
     * Starts first-row mode: it creates the dataset named by firstRowDatasetId, hands it to the
     * stream, then loads the metadata and column sizes. It must come before putFirstRow.
     */
    @Override
    public void initFirstRow(ResultSetMetadataHolder holder) {
        if (this.isFirsrow()) {
            if (log.isDebugEnabled())
                log.debug("firstrow will be inited.");
            // GauceDataSet 초기화
            if (StringUtils.isEmpty(firstRowDatasetId)) {
                throw new GauceIntegrationException("FirstRow is not initiated properly.");
            }
            dSet = new GauceDataSet(this.firstRowDatasetId);
            gos.fragment(dSet);
            // 메타정보 설정.
            this.setResultSetMetaData(holder);
            // columnAndSizeMap
            this.initColumnAndSizeMap();
        }

    }

    @Override
    public void putFirstRow(Object valueObject) {
        if (this.isFirsrow()) {
            if (log.isDebugEnabled())
                log.debug("value object will be set.");
            if (log.isDebugEnabled())
                log.debug("Given object' type for firstrow -" + valueObject.getClass());
            Field[] fields = null;
            String fieldName = null;
            String fieldType = null;
            double fieldSize = -1.0d;

            try {
                fields = valueObject.getClass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    fieldName = fields[i].getName();
                    if ("rowStatus".equalsIgnoreCase(fieldName))
                        continue;

                    fieldType = fields[i].getType().getName();

                    fieldSize = getColumnSize(fieldName);
                    putPropertyToDataSetColumn(valueObject, fieldName, fieldType, fieldSize);
                }
                // Ends the row, so each call produces exactly one row.
                dSet.heap();
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    e.printStackTrace();
                }
                throw new GauceIntegrationException("Error occured. Status is following : (Object : "
                        + valueObject.getClass().getName() + ", fieldName : " + fieldName + ", fieldType" + fieldType + ")", e);
            }

        }

    }

    @Override
    public void closeFirstRow() {
        if (this.isFirsrow()) {
            if (log.isDebugEnabled())
                log.debug("firstrow will be closed.");
            try {
                if (null != gos) {
                    gos.write(dSet);
                    gos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new GauceIntegrationException("Error occured when closing the GauceOutputStream.", e);
            }

        }

    }

}
