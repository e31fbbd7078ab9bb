/*
 * Turns service results and status messages into MiPlatform protocol responses and writes them to
 * the servlet response of the current Struts2 action. The static initializer reads the charset,
 * the response method and a compression-disable flag once from ApplicationProperty, and every send
 * path shares them. send turns each ResultItem of a Result into a Dataset, with getMiColumns
 * mapping JDBC column types to MiPlatform type codes and sizes. The status methods go through
 * produceMessage, which sends only the ErrorCode and ErrorMsg variables, and sendFileInfo sends
 * one row holding a file name and content.
 */
package jcf.ui.miplatform;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.PlatformResponse;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.Variant;

import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Iterator;

import jcf.configuration.ApplicationProperty;
import jcf.util.metadata.ResultSetMetadataHolder;
import jcf.web.ux.miplatform.MiPlatformIntegrationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;
import org.springframework.util.Assert;

public class MiResponse {

	/**
	 * Variable names under which every status response carries its code and message, and send
	 * fills them with the defaults "0" and "SUCCESS".
	 */
	public static final String ERROR_MSG_VARIABLE_NAME = "ErrorMsg";
	public static final String ERROR_CODE_VARIABLE_NAME = "ErrorCode";
	
	/**
	 * Keys looked up through ApplicationProperty in the static initializer.
	 */
	public static final String MIRESPONSE_CHARSET = "miplatform.response.charset";
	public static final String MIRESPONSE_METHOD = "miplatform.response.method";
	
	/**
	 * Values accepted for the method key, compared ignoring case; any other non-blank value makes
	 * class initialisation fail.
	 */
	public static final String MIRESPONSE_METHOD_XML = "XML";
	public static final String MIRESPONSE_METHOD_ZLIB_COMP = "ZLIB_COMP";
	
	private static Log log = LogFactory.getLog(MiResponse.class);
	
	/**
	 * 플랫폼에 리턴할 Response(xml)의 Charset. Default는 utf-8.
	 * app.properties파일에서 지정. miplatform.response.charset
	 */
	private static String miplatform_response_charset = null;
	
	/**
	 * 플랫폼에 리턴할 response(xml)의 압축 방식. Default는 xml. 즉, 압축 하지 않음.
	 * app.properties파일에서 지정. miplatform.response.method
	 * PlatformRequest.XML (3) or PlatformRequest.ZLIB_COMP (2)
	 */
	private static int miplatform_response_method;
	
	/**
	 * 압축 옵션이 ZLIB_COMP일 때 압축 금지 여부.
	 * app.properties파일에서 지정. miplatform.response.comp.disable
	 */
	private static boolean disable_comp;

	/**
	 * 클라이언트에 성공 메시지 전송
	 */
	public static void success() throws IOException{
		// Uses the same code "0" and message "SUCCESS" that send puts into data responses.
		produceMessage("0", "SUCCESS");
	}

	/**
	 * 클라이언트에 성공 메시지 전송
	 * @param message
	 */
	public static void successWithMsg(String message) throws IOException{
		produceMessage("0", message);
	}
	
	/**
	 * 클라이언트에 성공 메시지 전송
	 * @param code
	 * @param message
	 */
	public static void successWithCodeMessage(String code, String message) throws IOException{
		// The code is passed on unchanged, so this method differs from error only in name.
		produceMessage(code, message);
	}
	
	/**
	 * 클라이언트에 에러 메시지 전송
	 * @param errorCode
	 * @param errorMessage
	 */
	public static void error(String errorCode, String errorMessage) throws IOException{
		produceMessage(errorCode, errorMessage);
	}

	/**
	 * Miplatform 프로토콜을 준수하는 VariableList와 DatasetList를 생성 해당 정보를 Miplatform에 전송한다.
	 * 
	 * @param result
	 */
	public static void send(Result result) {
		// Start of the elapsed time that is logged at info level once sending succeeds.
		long startTime= System.currentTimeMillis();


		if (log.isDebugEnabled()) {
			log.debug("Start to send miplatform xml data throught response.");
		}

		VariableList variableList = new VariableList();
		DatasetList datasetList = new DatasetList();

		// VariableList에 넣어 보낼 에러 메시지에 대한 MSG 및 CODE 구성
		if (null == variableList.getVariable(ERROR_CODE_VARIABLE_NAME)){
			variableList.addVariable(ERROR_CODE_VARIABLE_NAME, "0");
		}
		if (null == variableList.getVariable(ERROR_MSG_VARIABLE_NAME)){
			variableList.addVariable(ERROR_MSG_VARIABLE_NAME, "SUCCESS");
		}


		// Result의 ResultItem마다 Dataset을 하나씩 구성한다.
		Iterator keys = result.keySet().iterator();
		String datasetName = null;

		while (keys.hasNext()) {

			datasetName = (String) keys.next();
			// Entries that are not a ResultItem, null values included because instanceof is false
			// for null, produce no Dataset.
			if (!(result.get(datasetName) instanceof ResultItem)) {
				continue;
			}

			ResultItem resultItem = (ResultItem) result.get(datasetName);

			MiColumn[] miColumns = null;

			if (resultItem != null) {	// null인 경우 outDataset에 biz 데이터가 없는 것이므로
										// setData하지 않는다.
				Dataset dataset = new Dataset(datasetName, miplatform_response_charset);

				// Resultset에서 MetaData 생성
				miColumns = getMiColumns(resultItem.getMetaData());

				// RowSet에 MetaData 등록
				for (int i = 0; i < miColumns.length; i++) {
					// Columns are added in metadata order, so index j - 1 below finds the MiColumn
					// for value column j.
					dataset.addColumn(miColumns[i].getColumnName(), miColumns[i].getColumnType(), miColumns[i].getColumnSize());
				}

				// Record 데이터 추가
				int row = 0;
				// Rows and columns are 1-based here. Records are held per column and keyed by the
				// row number as an Integer, so getRecords()[1].get(new Integer(3)) is the value of
				// column 2 in row 3.
				for (int i = 1; i <= resultItem.getRowSize(); i++) {
					row = dataset.appendRow();
					for (int j = 1; j <= resultItem.getColumnSize(); j++) {
						Variant valueVariant = new Variant();
						// Giving the Variant the mapped column type makes the library store the
						// value with the type chosen in getMiColumns.
						valueVariant.setType(miColumns[j - 1].getColumnType());
						valueVariant.setObject(resultItem.getRecords()[j - 1].get(new Integer(i)));
						dataset.setColumn(row, resultItem.getValueColumnsName(j), valueVariant);
					}
				}
				datasetList.addDataset(dataset);

			}

		}

		// The debug dump is guarded by its own catch, so a failure while printing is only logged
		// and the response is still sent.
		if (log.isDebugEnabled()) {
			try {
				variableList.printVariables();
				datasetList.printDatasets();
			} catch (Exception e) {
				log.debug("Error occured in logging variableList and dataSetList. "
						+ "The detail can be refered following stack trace.");
				e.printStackTrace();
			}

		}

		try {
			// ServletActionContext.getResponse() gives the response of the action running on this
			// thread, so this works only inside a Struts2 request.
			PlatformResponse platformResponse = new PlatformResponse(ServletActionContext.getResponse(),
					miplatform_response_method, miplatform_response_charset);

			// 압축 금지 처리 (ZLIB_COMP)
			if (miplatform_response_method == PlatformRequest.ZLIB_COMP && disable_comp) {
				platformResponse.disableCompress();
			}

			platformResponse.sendData(variableList, datasetList);

			if (log.isInfoEnabled()) {
				log.info("******** [Execute Time] convert and send xml data from list - " + (System.currentTimeMillis() - startTime) + "ms");
			}

		} catch (IOException e) {
			// send declares no checked exception, so the IOException is wrapped in
			// MiPlatformIntegrationException and rethrown to the caller.
			MiPlatformIntegrationException me = new MiPlatformIntegrationException(e);
			me.printStackTrace();
			throw me;

		}
	}

	/**
	 * DB에서 읽은 ResultSetMetaData를 이용해 MiPlatform에 전송할 MetaData를 생성한다. MetaData는
	 * DB에서 가져온 Table Column과 매칭되는 데이터이다.
	 * 
	 * @param resultSetMetaData
	 *            DB에서 읽은 ResultSetMetaData
	 * @return MiPlatform에서 사용하는 MiColumn
	 */
	private static MiColumn[] getMiColumns(ResultSetMetaData resultSetMetaData) {
		// highly rely on the implementation of ResultSetMetaData instance of
		// upper layers such as dao...

		ResultSetMetadataHolder holder = (ResultSetMetadataHolder) resultSetMetaData;
		// The cast requires metadata built as a ResultSetMetadataHolder; any other
		// ResultSetMetaData fails with ClassCastException. Holder indexes are 1-based as in JDBC,
		// hence i + 1.
		MiColumn[] miColumn = new MiColumn[holder.getColumnCount()];

		int columnSize = -1;
		short columnType = -1;

		for (int i = 0; i < miColumn.length; i++) {
			int dbColumnType = holder.getColumnType(i + 1);
			miColumn[i] = new MiColumn();
			miColumn[i].setColumnName(holder.getColumnName(i + 1));

			int precision = holder.getPrecision(i + 1); // 숫자형, 문자형
			int scale = holder.getScale(i + 1); // 숫자형

			int displaySize = holder.getColumnDisplaySize(i + 1);

			// String types take their size from precision, or from the display size when precision
			// is 0 or less. VARCHAR(50) gives type 1 with size 50.
			if (Types.VARCHAR == dbColumnType || Types.CHAR == dbColumnType
					|| Types.LONGVARCHAR == dbColumnType || Types.CLOB == dbColumnType) {
				columnType = 1; // ColumnInfo.COLTYPE_STRING

				// precision == MetaData.columnLength of MetaData
				if (precision <= 0) {
					columnSize = displaySize;
				} else {
					columnSize = holder.getPrecision(i + 1);
				}

			} else if ((Types.NUMERIC == dbColumnType || Types.DECIMAL == dbColumnType || Types.DOUBLE == dbColumnType
					|| Types.FLOAT == dbColumnType || Types.REAL == dbColumnType || Types.TINYINT == dbColumnType
					|| Types.BIGINT == dbColumnType || Types.SMALLINT == dbColumnType
					|| Types.INTEGER == dbColumnType || Types.DOUBLE == dbColumnType || Types.FLOAT == dbColumnType)) {
				// For NUMBER(10,2), precision 10 and scale 2 give type 4 and size 12; for
				// NUMBER(5,0) the scale is 0, so the type is 2 and the size falls back to the
				// display size.
				columnType = decideNumberMiColumnType(precision, scale);

				columnSize = decideNumberMiColumnSize(precision, scale, displaySize);

			} else if (Types.DATE == dbColumnType || Types.TIME == dbColumnType || Types.TIMESTAMP == dbColumnType) {
				// Date and time columns get type code 8 with the display size.
				columnType = 8; // 날짜형
				columnSize = displaySize;

			} else if (Types.BLOB == dbColumnType || Types.BINARY == dbColumnType) {
				// BLOB and BINARY get type code 9; other binary types such as VARBINARY fall into
				// the default branch.
				columnType = 9; // 바이너리형
				columnSize = displaySize;

			} else {

				// Unmapped types are sent as strings. With precision 0, display size 20 and scale
				// 3, the size is 20 + 3 = 23.
				if (log.isDebugEnabled()) {
					log.debug("Given db type " + holder.getColumnTypeName(i + 1) + " may not be mapped properly. "
							+ "It was mapped to ColumnInfo.COLTYPE_STRING arbitrarily." + "Please check "
							+ MiResponse.class.getName());
				}

				columnType = 1; // ColumnInfo.COLTYPE_STRING

				columnSize = precision;

				if (columnSize <= 0) {
					columnSize = displaySize;
				}

				if (scale > 0) {
					columnSize = columnSize + scale;
				}

			}

			miColumn[i].setColumnType(columnType);
			miColumn[i].setColumnSize(columnSize);

		}

		return miColumn;

	}

	/**
	 * 숫자 타입의 사이즈를 결정한다.
	 * 
	 * @param precision
	 * @param scale
	 * @param displaySize
	 * @return int
	 */
	private static int decideNumberMiColumnSize(int precision, int scale, int displaySize) {
		// Precision is used alone only when the scale is negative, and precision plus scale only
		// when both are positive. A scale of exactly 0 falls to the display size, so precision 5
		// with scale 0 and display size 6 gives 6.
		int columnSize = -1;
		if (precision > 0 && scale < 0) {
			columnSize = precision;
		} else if (precision > 0 && scale > 0) {
			columnSize = precision + scale;
		} else {
			columnSize = displaySize;
		}
		return columnSize;
	}

	/**
	 * MiColumn의 타입을 결정하여 리턴한다.
	 * 
	 * @param precision
	 * @param scale
	 * @return short
	 */
	private static short decideNumberMiColumnType(int precision, int scale) {
		// Code 2 is chosen only for a scale of 0 or less and a precision of 1 to 9. Precision 9
		// gives 2, while precision 12 or 0 gives 4, as does any positive scale.
		short miColumnType = -1;
		if (scale > 0) {
			miColumnType = 4; // 실수형
		} else if (precision <= 0) {
			miColumnType = 4; // 실수형
		} else if (precision <= 9) {
			miColumnType = 2; // 정수형
		} else {
			miColumnType = 4; // 실수형
		}
		return miColumnType;
	}

	public static void sendFileInfo(String datasetName, String fileName, byte[] fileByteArray) {
		
		// Spring's Assert throws IllegalArgumentException with the given message, before anything
		// is written to the response.
		Assert.notNull(datasetName, "datasetName can't be null");
		Assert.notNull(fileName, "fileName can't be null");
		Assert.notNull(fileByteArray, "fileByteArray can't be null");
		
		if (log.isDebugEnabled()) {
			log.debug("Start to send miplatform xml data throught response.");
		}

		VariableList variableList = new VariableList();
		DatasetList datasetList = new DatasetList();
		
		// One row is sent in two columns: filename with type code 1 and filecontent with type code
		// 9, each added with size 255.
		Dataset dataset = new Dataset(datasetName, miplatform_response_charset);
		
		//(String name, short serverType, int rawColumnSize)
		dataset.addColumn("filename", (short) 1, 255);
		dataset.addColumn("filecontent", (short) 9, 255);
		
		int row = 0;
		row = dataset.appendRow();
		dataset.setColumn(row, "filename", fileName);
		dataset.setColumn(row, "filecontent", fileByteArray);
		
		datasetList.addDataset(dataset);

		// The VariableList stays empty here, so unlike send and the status methods this response
		// carries no ErrorCode or ErrorMsg.
		try {
			PlatformResponse platformResponse = new PlatformResponse(ServletActionContext.getResponse(),
					miplatform_response_method, miplatform_response_charset);

			// 압축 금지 처리 (ZLIB_COMP)
			if (miplatform_response_method == PlatformRequest.ZLIB_COMP && disable_comp) {
				platformResponse.disableCompress();
			}

			platformResponse.sendData(variableList, datasetList);

		} catch (IOException e) {
			MiPlatformIntegrationException me = new MiPlatformIntegrationException(e);
			me.printStackTrace();
			throw me;
		}	
	}
	
	
	/**
	 * 전달할 VariableList를 정의한다. 
	 * @param code
	 * @param message
	 */
	private static void produceMessage(String code, String message){
		// Called by success, successWithMsg, successWithCodeMessage and error.
		log.debug("sending message.....");
		
		VariableList variableList = new VariableList();
		DatasetList datasetList = new DatasetList();
		
		// The code and message go out verbatim, with no defaults put in for null.
		variableList.addVariable(ERROR_CODE_VARIABLE_NAME, code);
		variableList.addVariable(ERROR_MSG_VARIABLE_NAME, message);

		if (log.isDebugEnabled()) {
			try {
				variableList.printVariables();
				datasetList.printDatasets();
			} catch (Exception e) {
				log.debug("Error occured in logging variableList and dataSetList. "
						+ "The detail can be refered following stack trace.");
				e.printStackTrace();
			}

		}

		try {
			PlatformResponse platformResponse = new PlatformResponse(ServletActionContext.getResponse(),
					miplatform_response_method, miplatform_response_charset);

			// 압축 금지 처리 (ZLIB_COMP)
			if (miplatform_response_method == PlatformRequest.ZLIB_COMP && disable_comp) {
				platformResponse.disableCompress();
			}
			
			platformResponse.sendData(variableList, datasetList);

		} catch (Exception e) {
			MiPlatformIntegrationException me = new MiPlatformIntegrationException("Error occured when producing miplatform message.", e); 
			me.printStackTrace();
			throw me;
		}
		
		log.debug("sent message.");
	}

	public static String getMiplatform_response_charset() {
		return miplatform_response_charset;
	}

	/**
	 * Changes the charset shared by every later response and Dataset, replacing the value set at
	 * class initialisation.
	 */
	public static void setMiplatform_response_charset(String miplatform_response_charset) {
		MiResponse.miplatform_response_charset = miplatform_response_charset;
	}

	public static int getMiplatform_response_method() {
		return miplatform_response_method;
	}

	/**
	 * Changes the method for every later response; only a value equal to PlatformRequest.ZLIB_COMP
	 * lets the disable flag take effect.
	 */
	public static void setMiplatform_response_method(int miplatform_response_method) {
		MiResponse.miplatform_response_method = miplatform_response_method;
	}
	
	/**
	 * MiPlatform Dataset의 Column 정보 (이름, 타입, 크기).
	 */
	private static class MiColumn {

		/**
		 * Holds one mapped column, with type codes 1, 2, 4, 8 or 9 as chosen by getMiColumns.
		 */
		private String columnName;
		private short columnType;
		private int columnSize;

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		public short getColumnType() {
			return columnType;
		}

		public void setColumnType(short columnType) {
			this.columnType = columnType;
		}

		public int getColumnSize() {
			return columnSize;
		}

		public void setColumnSize(int columnSize) {
			this.columnSize = columnSize;
		}

	}

	static {
		// miplatform response method를 결정.
		// app.properties에 miplatform.response.method=XML 이면 압축하지 않음
		// miplatform.response.method=ZLIB_COMP 선언시 압축
		// 선언하지 않음 압축하지 않음

		// 플랫폼에 리턴할 Response의 charset
		String charset = null;
		// A missing key gives "utf-8"; any value found is used as it stands.
		charset = ApplicationProperty.get(MIRESPONSE_CHARSET);
		if (null == charset) {
			miplatform_response_charset = "utf-8";
			
			if(log.isDebugEnabled()){
				log.debug("miplatform.response.charset is not found in app.properties file. Miplatform response's charset will be utf-8.");
				
			}
		} else {
			miplatform_response_charset = charset;
			
			if(log.isDebugEnabled()){
				log.debug("Miplatform response's charset is " + charset);
			}
			
		}

		String _response_method = null;
		// Blank or missing means XML, and ZLIB_COMP is matched case-insensitively too.
		// Any other value throws here, so the class fails to initialise and no response method can
		// be used.
		_response_method = ApplicationProperty.get(MIRESPONSE_METHOD);

		// 압축하지 않음, null인 경우 response(xml)를 리턴할 때 압축하지 않음.
		if (StringUtils.isBlank(_response_method)) {
			miplatform_response_method = PlatformRequest.XML;

			if(log.isDebugEnabled()){
				log.debug(MIRESPONSE_METHOD + " is not found in app.properties file. it will be PlatformRequest.XML.");
			}

		} else if (MIRESPONSE_METHOD_XML.equalsIgnoreCase(_response_method)) {

			miplatform_response_method = PlatformRequest.XML;

			if (log.isDebugEnabled()) {
				log.debug("Miplatform response's method is " + _response_method);
			}

		} else if (MIRESPONSE_METHOD_ZLIB_COMP.equalsIgnoreCase(_response_method)) {
			miplatform_response_method = PlatformRequest.ZLIB_COMP;

			if (log.isDebugEnabled()) {
				log.debug("Miplatform response's method is " + _response_method);
			}

		} else {
			// The exception propagates out of the static initializer, so first use of the class
			// fails with ExceptionInInitializerError.
			throw new MiPlatformIntegrationException(_response_method + " for " + MIRESPONSE_METHOD + " key of app.properties is not valid.");

		}

		String _disable_comp = null;
		_disable_comp = ApplicationProperty.get("miplatform.response.comp.disable");

		// Only the value "true", ignoring case, disables compression; a missing key or any other
		// text leaves it enabled.
		if ("true".equalsIgnoreCase(_disable_comp)) {
			disable_comp = true;
		} else {
			disable_comp = false;
		}

	}	
	
}
