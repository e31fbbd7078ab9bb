/*
 * Holds a JDBC query result in memory as one map per column, keyed by 1-based row number, for
 * exchange with Mi-Platform datasets. setValue and setPagedValue copy the column metadata
 * (lowercased names, plus a camelCase form of each name), read a window of rows from the ResultSet
 * and close it; addRow appends one row at a time and needs rsmd and records already set. Cell
 * getters and setters check 1-based row and column ranges, and a separate cursor tracks a current
 * row. toValueObjectList copies each row into a new bean by camelCase property name, converting
 * numeric strings to the field's declared type. The messages and errCode fields record the outcome
 * of the last load or integer read.
 */
package jcf.ui.miplatform;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jcf.util.metadata.ResultSetMetadataHolder;
import jcf.web.ux.miplatform.MiPlatformIntegrationException;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Mi-Platform 의 Dataset(GridObject) 호환을 위한 조회 결과 객체
 */
public class ResultItem {
	/** Mi-platform 연동시 매핑되는 vo 의 property 가 없는 경우 예외 없이 건너뛰기 위한 옵션 값 */
	public static String SKIP_NO_MAPPING_PROPERTY = "true";
	/**
	 * Column metadata copied at load time; its column names are the camelCase forms used as bean
	 * property names, while columnsName keeps the lowercased originals.
	 */
	private ResultSetMetadataHolder rsmd;

	/**
	 * Marker value stored in nameDebugMap so that each unmapped column name is reported in the
	 * debug log only once per instance.
	 */
	private static Boolean IS_LOGED = Boolean.TRUE;
	private Map nameDebugMap = new HashMap();

	/**
	 * 로그
	 */
	private static Log log = LogFactory.getLog(ResultItem.class);
	/**
	 * Logger named after ResultSet, so the per-row dumps written by printHeader and printRs can be
	 * switched on apart from this class's own log.
	 */
	private static Log logResultSet = LogFactory.getLog(ResultSet.class);

	/**
	 * Trim flag values for addRow and setValue; NOTRIM (0) also serves as the "no row limit" value
	 * for endSize in setValue.
	 */
	public static final int NOTRIM = 0;
	public static final int TRIM = 1;

	/**
	 * toString 출력 시 사용하는 컬럼 구분자
	 */
	private static final String COLUMN_SEPARATOR = "│";

	// 컬럼별 row 데이터
	private Map[] records;

	// 결과 컬럼이름값
	private String[] columnsName;

	// 현재 row 값
	private int current = 0;

	// 총 row 값
	private int rowSize = 0;

	// 메세지
	private String messages;

	// 에러코드
	private int errCode;

	/**
	 * Row counter shared by setValue and addRow: setValue resets it to 0, and each stored row
	 * increments it to give that row's key.
	 */
	private int index = 0;

	/**
	 * ResultItems 의 Data 를 지정된 Value Object 에 담아 그 값을
	 * List 형태로 반환한다. Value Object 의 Property 명과 ResultItems 의 column 명을 매칭시켜 데이터를
	 * 옮기고 ResultItems 의 row 개수만큼 Value Object 를 만들므로 List 에는 1개 이상의 Value Object 가
	 * 존재할 수 있다. targetClass - Mi-Platform 데이터를 담기 위한 java bean Class
	 * Example) List customerList = customerDAO.findAll(ctx).toValueObjectList(CustomerVO.class);
	 * return customerList; 위와 같은식으로 사용하면 customer table 의 데이터를 CustomerVO 에 담아 List 에
	 * 담아 반환한다.
	 */
	public List toValueObjectList(Class targetClass) {
		// Passes "false", so a column with no matching bean property makes the call throw.
		return toValueObjectList(targetClass, "false");
	}

	/**
	 * Builds one bean per row for rows 0..rowSize-1, so a negative rowSize left by a failed load
	 * yields an empty list; only the exact string "true" turns missing properties into skips.
	 */
	public List toValueObjectList(Class targetClass, String isSkipWithNoMappingProperty) {
		List valueObjectList = new ArrayList();

		for (int rowIndex = 0; rowIndex < this.rowSize; rowIndex++) {
			Object valueObject = getNewInstance(targetClass);

			// Each column is written to the property named by its camelCase name in rsmd, e.g.
			// column CUST_NO goes to property custNo.
			for (int colIndex = 0; colIndex < this.rsmd.getColumnCount(); colIndex++) {
				setProperty(valueObject, rowIndex, colIndex, isSkipWithNoMappingProperty);
			}

			valueObjectList.add(valueObject);
		}

		return valueObjectList;
	}

	/**
	 * Character, date and binary values are passed on as stored; numeric values are stored as
	 * strings by getColumnValue, so they are converted here according to the declared type of the
	 * bean field.
	 */
	private void setProperty(Object valueObject, int rowIndex, int colIndex, String isSkipWithNoMappingProperty) {
		Object property = this.records[colIndex].get(new Integer(rowIndex + 1));
		int columnType = this.rsmd.getColumnType(colIndex + 1);

		try {
			// 데이터 형식에 따라 항목의 Data 를 꺼냄
			if (Types.CHAR == columnType || Types.VARCHAR == columnType || Types.LONGVARCHAR == columnType
					|| Types.CLOB == columnType) {
				property = (String) property;
			} else if (Types.NUMERIC == columnType || Types.DECIMAL == columnType || Types.INTEGER == columnType
					|| Types.BIGINT == columnType || Types.REAL == columnType || Types.SMALLINT == columnType
					|| Types.BIGINT == columnType || Types.TINYINT == columnType || Types.FLOAT == columnType
					|| Types.DOUBLE == columnType) {
				// getDeclaredField searches only the concrete bean class, so a field inherited
				// from a superclass raises NoSuchFieldException, which is handled below.
				Class classType = valueObject.getClass().getDeclaredField(this.rsmd.getColumnName(colIndex + 1)).getType();

				if (null == property) {
					property = null;
				} else if (classType.getName().equals("java.lang.Integer")) {
					// Wrapper fields get null for blank text; NumberUtils returns 0 for text it
					// can't parse, e.g. "12a" becomes 0.
					property = StringUtils.isBlank((String) property) ? null : new Integer(NumberUtils
							.toInt((String) property));
				} else if (classType.getName().equals("int")) {
					// Primitive fields can't take null, so blank or unparsable text becomes 0,
					// e.g. "" becomes 0.
					property = new Integer(NumberUtils.toInt((String) property, 0));
				} else if (classType.getName().equals("java.lang.Long")) {
					property = StringUtils.isBlank((String) property) ? null : new Long(NumberUtils
							.toLong((String) property));
				} else if (classType.getName().equals("long")) {
					property = new Long(NumberUtils.toLong((String) property, 0));
				} else if (classType.getName().equals("java.lang.Double")) {
					property = StringUtils.isBlank((String) property) ? null : new Double(NumberUtils
							.toDouble((String) property));
				} else if (classType.getName().equals("double")) {
					property = new Double(NumberUtils.toDouble((String) property, 0));
				} else if (classType.getName().equals("java.math.BigDecimal")) {
					// The BigDecimal constructor throws NumberFormatException on blank or
					// non-numeric text; the general catch below wraps it. Field types not matched
					// above keep the raw string.
					property = new BigDecimal((String) property);
				}
			} else if (Types.DATE == columnType || Types.TIMESTAMP == columnType || Types.TIME == columnType) {
				property = (Date) property;
			} else if (Types.BINARY == columnType || Types.BLOB == columnType) {
				property = (byte[]) property;
			} else {
				property = (String) property;
			}

			// PropertyUtils needs a public setter and throws NoSuchMethodException when the bean
			// has none.
			PropertyUtils.setProperty(valueObject, this.rsmd.getColumnName(colIndex + 1), property);
		} catch (NoSuchMethodException e) {
			// Any flag other than "true", including null, makes a missing setter an error that
			// carries the value, property, row and column.
			if (!SKIP_NO_MAPPING_PROPERTY.equals(isSkipWithNoMappingProperty)) {
				throw new MiPlatformIntegrationException("Exception occurred when " + property + " set into "
						+ this.rsmd.getColumnName(colIndex + 1) + " property.(row: " + rowIndex + ", col: " + colIndex
						+ ")", e);
			}

			// With skipping on, the unmapped column is noted in the debug log the first time it is
			// met and is otherwise ignored.
			if (log.isDebugEnabled() && this.nameDebugMap.get(this.rsmd.getColumnName(colIndex + 1)) == null) {
				this.nameDebugMap.put(this.rsmd.getColumnName(colIndex + 1), IS_LOGED);
				log.debug("[This is just warn message.] This warn is caused by no field property("
						+ this.rsmd.getColumnName(colIndex + 1) + ")");
			}
		} catch (NoSuchFieldException e) {
			// A missing declared field is handled exactly like a missing setter.
			if (!SKIP_NO_MAPPING_PROPERTY.equals(isSkipWithNoMappingProperty)) {
				throw new MiPlatformIntegrationException("Exception occurred when " + property + " set into "
						+ this.rsmd.getColumnName(colIndex + 1) + " property.(row: " + rowIndex + ", col: " + colIndex
						+ ")", e);
			}

			if (log.isDebugEnabled() && this.nameDebugMap.get(this.rsmd.getColumnName(colIndex + 1)) == null) {
				this.nameDebugMap.put(this.rsmd.getColumnName(colIndex + 1), IS_LOGED);
				log.debug("[This is just warn message.] This warn is caused by no field property("
						+ this.rsmd.getColumnName(colIndex + 1) + ")");
			}
		} catch (Exception e) {
			// Other failures, such as a cast or type mismatch inside PropertyUtils or a bad
			// BigDecimal text, are printed to standard output and always rethrown wrapped.
			System.out.println("Exception occurred when " + property + " set into "
					+ this.rsmd.getColumnName(colIndex + 1) + " property.(row: " + rowIndex + ", col: " + colIndex
					+ ")");
			e.printStackTrace();

			throw new MiPlatformIntegrationException("Exception occurred when " + property + " set into "
					+ this.rsmd.getColumnName(colIndex + 1) + " property.(row: " + rowIndex + ", col: " + colIndex
					+ ")", e);
		}
	}

	/**
	 * The target class needs an accessible no-argument constructor; reflection failures are
	 * wrapped in MiPlatformIntegrationException.
	 */
	private Object getNewInstance(Class targetClass) {
		Object object = null;

		try {
			object = targetClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new MiPlatformIntegrationException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new MiPlatformIntegrationException(e);
		}

		return object;
	}

	/**
	 * Starts in the OK state with errCode 0; rsmd and records stay null until a load or
	 * setMetaData/setRecords, so the column-based methods need one of those first.
	 */
	public ResultItem() {
		// 초기 메세지 셋팅
		setMessages("OK [DBusings] DBusings() Open");

		// 정상수행을 의미
		setErrCode(0);
	}

	/**
	 * The caller positions rs on a row before each call. Column maps are created only when index
	 * reaches 1, so on a fresh instance the first call creates them, and after setValue new rows
	 * continue the existing keys.
	 */
	public void addRow(ResultSet rs, int doTrim) throws SQLException {
		// row set 카운트
		this.rowSize = ++this.index;

		for (int i = 0; i < this.rsmd.getColumnCount(); i++) {

			// HashMap 인스턴스 생성
			if (this.index == 1) {
				this.records[i] = new HashMap();
			}

			// Data Type 에 따른 값 반환
			Object columnValue = getColumnValue(rs, this.rsmd.getColumnType(i + 1), doTrim, i);
			this.records[i].put(new Integer(this.index), columnValue);
		}
	}

	/**
	 * beginPosition is the 1-based first row to keep (values below 1 start at the first row),
	 * endSize caps the number of rows kept (0 keeps all), and flag is TRIM or NOTRIM for character
	 * columns. Example: begin 11 and end 10 skips 10 rows and stores rows 11..20 under keys 1..10.
	 */
	public void setValue(ResultSet rs, int beginPosition, int endSize, int flag) {

		long startTime, endTime;
		// The start time is used only for the debug timing message at the end.
		startTime = startTime = System.currentTimeMillis();

		if (log.isDebugEnabled()) {
			log.debug("setValue(..) start - ResultSet으로부터 데이터,컬럼,타입정보를 가져오는 메소드.");
		}

		try {
			// 컬럼 메타정보를 가지고 있는 객체 할당
			copyResultSetMetaData(rs.getMetaData());

			// 컬럼 카운트 만큼 객체 생성
			this.records = new HashMap[this.rsmd.getColumnCount()];
		} catch (SQLException e) {
			throw new MiPlatformIntegrationException(e);
		}

		try {
			//
			// ResultSet 의 데이터값을 HashMap 에 담음
			//
			int i = 0;
			boolean ckend = true;

			// 시작 위치가 있으면
			if (beginPosition >= 1) {
				// Moves past beginPosition - 1 rows and stops skipping as soon as next() reports
				// no more rows.
				while (ckend && i < beginPosition - 1) {
					ckend = rs.next();
					i++;
				}
			}

			// Reset so that row keys start at 1 even when the instance is loaded again.
			index = 0;
			while (rs.next()) {

				// ResultSet 의 현재 row data 의 값
				printRs(rs);

				index++;

				for (int columnIndex = 0; columnIndex < this.rsmd.getColumnCount(); columnIndex++) {

					// HashMap 인스턴스 생성
					if (index == 1) {
						// Maps are created on the first stored row, so with zero rows the freshly
						// allocated array holds only nulls; rowSize 0 then keeps the cell
						// accessors from reading them.
						this.records[columnIndex] = new HashMap();
					}

					// Data Type 에 따른 값 반환
					Object columnValue = getColumnValue(rs, this.rsmd
							.getColumnType(columnIndex + 1), flag, columnIndex);
					this.records[columnIndex].put(new Integer(index), columnValue);
				}

				// 끝 위치가 있으면
				if (NOTRIM != endSize) {
					// 지정된 끝 row 만큼만 소스 loop 실행
					if (index == endSize) {
						// Breaks before the next rs.next(), so no row past the window is consumed.
						break;
					}
				}
			}

			// row set 카운트
			this.rowSize = index;

			// "정상수행.
			setMessages("OK [DBusings] Select()");

			// 정상수행을 의미
			setErrCode(0);
		} catch (SQLException se) {
			// Each failure sets errCode -1 and marks rowSize with its kind (-1 SQL, -2 null
			// pointer, -3 other) before rethrowing, so callers that catch the exception can still
			// read getMessages and getRowSize.
			setMessages("NO [DBusings] Select():SQLException Error:" + se.getMessage());
			log.error(getMessages());

			// 에러를 의미
			setErrCode(-1);

			// row set 카운트
			this.rowSize = -1;

			throw new MiPlatformIntegrationException(se);
		} catch (NullPointerException ew) {
			setMessages("NO [DBusings] Select():NullPointerException Error:" + ew.getMessage());
			log.error(getMessages());

			// 에러를 의미
			setErrCode(-1);

			// row set 카운트
			this.rowSize = -2;

			throw new MiPlatformIntegrationException(ew);
		} catch (Exception e) {
			setMessages("NO [DBusings] Select():Exception Error:" + e.getMessage());
			log.error(getMessages());

			// 에러를 의미
			setErrCode(-1);

			// row set 카운트
			this.rowSize = -3;

			throw new MiPlatformIntegrationException(e);
		} finally {
			// The ResultSet is closed on every path; a failure while closing is thrown wrapped,
			// and by Java rules that exception replaces any exception already leaving the try
			// block.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				throw new MiPlatformIntegrationException(e);
			}
		}

		if (log.isDebugEnabled()) {
			endTime = System.currentTimeMillis();
			log.debug("setValue(..) end,  Execution time: " + (endTime - startTime) + " ms.");
		}
	}

	private void copyResultSetMetaData(ResultSetMetaData rsmd) throws SQLException {
		// The holder is sized to the source column count and filled by 1-based column number,
		// matching JDBC numbering.
		this.rsmd = new ResultSetMetadataHolder(rsmd.getColumnCount());
		this.columnsName = new String[rsmd.getColumnCount()];

		for (int column = 0; column < this.rsmd.getColumnCount(); column++) {
			// Names are lowercased before conversion, so "CUST_NAME" is kept as "cust_name" here
			// and becomes "custName" in the holder.
			this.columnsName[column] = rsmd.getColumnName(column + 1).toLowerCase();

			this.rsmd.setColumnName(this.getParsedColumnName(this.columnsName[column]), column + 1);
			this.rsmd.setColumnType(rsmd.getColumnType(column + 1), column + 1);
			this.rsmd.setColumnTypeName(rsmd.getColumnTypeName(column + 1), column + 1);
			this.rsmd.setColumnDisplaySize(rsmd.getColumnDisplaySize(column + 1), column + 1);
			this.rsmd.setPrecision(rsmd.getPrecision(column + 1), column + 1);
			this.rsmd.setScale(rsmd.getScale(column + 1), column + 1);
		}
	}

	/**
	 * Converts underscore names to camelCase by keeping the first token and capitalizing the rest:
	 * "cust_no" becomes "custNo". StringTokenizer skips empty tokens, so "order__date_" becomes
	 * "orderDate" and "_id" becomes "id"; a name without underscores is returned unchanged.
	 */
	private String getParsedColumnName(String columnName) {
		String newColumnName = null;

		if (columnName.indexOf("_") == -1) {
			newColumnName = columnName;
		} else {
			StringBuffer sb = new StringBuffer();
			boolean isFirst = true;

			for (StringTokenizer tokenizer = new StringTokenizer(columnName, "_"); tokenizer.hasMoreTokens();) {
				if (isFirst) {
					sb.append(tokenizer.nextToken());
				} else {
					sb.append(StringUtils.capitalize(tokenizer.nextToken()));
				}

				isFirst = false;
			}

			newColumnName = sb.toString();
		}

		return newColumnName;
	}

	/**
	 * A blank page or page size loads every row; otherwise both must be digit strings, and page p
	 * with size s starts at row (p-1)*s+1. Example: page 3 and size 20 store rows 41..60.
	 */
	public void setPagedValue(ResultSet rs, String beginPage, String pageSize, int flag) {
		int _beginPage = 0;
		int _pageSize = 0;

		if (StringUtils.isBlank(beginPage) || StringUtils.isBlank(pageSize)) {
			_beginPage = 0;
			_pageSize = 0;
		} else {
			// isNumeric accepts only digits, so signs and decimals are rejected, and
			// Integer.valueOf throws NumberFormatException for digit strings beyond int range.
			if (StringUtils.isNumeric(beginPage) && StringUtils.isNumeric(pageSize)) {
				_beginPage = Integer.valueOf(beginPage).intValue();
				_pageSize = Integer.valueOf(pageSize).intValue();

				if (_beginPage == 0) {
					throw new MiPlatformIntegrationException("페이지는 0일 수 없습니다.(beginPage = " + beginPage
							+ ", pageSize = " + pageSize + ")");
				}

				if (_pageSize == 0) {
					throw new MiPlatformIntegrationException("페이지 사이즈는 0일 수 없습니다.(beginPage = " + beginPage
							+ ", pageSize = " + pageSize + ")");
				}

				if (log.isDebugEnabled()) {
					log.debug("beginPage = " + _beginPage + ", pageSize" + _pageSize);
				}

				setValue(rs, ((_beginPage - 1) * _pageSize) + 1, _pageSize, flag);
			} else {
				throw new MiPlatformIntegrationException(
						"입력된 페이지 값이 부적절 합니다. 숫자로 변경할 수 없는 값입니다.(beginPage = " + beginPage
								+ ", pageSize = " + pageSize + ")");
			}

			// Returns after the paged load, so the unpaged call below runs only for blank input.
			return;
		}

		setValue(rs, _beginPage, _pageSize, flag);
	}

	/**
	 * 커서 다음 row 로 이동
	 */
	public void next() {
		// The cursor starts at 0, before the first row; next moves it through 1..rowSize and
		// throws once it is on the last row.
		if (this.current == this.rowSize) {
			throw new MiPlatformIntegrationException("has no more row.");
		} else {
			this.current++;
		}
	}

	/**
	 * 커서 이전 row 로 이동
	 */
	public void previous() {
		// Refuses to move below row 1.
		if (this.current < 2) {
			throw new MiPlatformIntegrationException("Current row is first. Can't move previous.");
		} else {
			this.current--;
		}
	}

	/**
	 * 커서 처음 row 로 이동
	 */
	public void moveCursorToFirstRow() {
		// Sets row 1 without checking rowSize.
		this.current = 1;
	}

	/**
	 * 커서 마지막 row 로 이동
	 */
	public void moveCursorToLastRow() {
		this.current = this.rowSize;
	}

	/**
	 * 현재 row 의 커서 위치 반환
	 */
	public int getCurrentRowPosition() {
		return this.current;
	}

	/**
	 * 커서 특정 row 로 이동
	 */
	public void setCursorPosition(int row) {
		// Accepts only 1..rowSize; anything else throws and leaves the cursor unchanged.
		if ((row >= 1) && (row <= this.rowSize)) {
			this.current = row;
		} else {
			throw new MiPlatformIntegrationException("Given parameter exceed the row count range.");
		}
	}

	/**
	 * 지정된 row, column 의 데이터 값 String 으로 반환
	 */
	public String getItem(int row, int column) {
		// Rows and columns are 1-based and checked against rowSize and the column count.
		if ((row < 1) || (row > this.rowSize)) {
			throw new MiPlatformIntegrationException("Given parameter exceed the row count range.");
		}

		if ((column < 1) || (column > this.rsmd.getColumnCount())) {
			throw new MiPlatformIntegrationException("Given parameter exceed the column count range.");
		}

		// Cells hold String for character, numeric and other columns, Timestamp for date/time
		// columns and byte[] for binary columns, so this String cast holds only for the first
		// group.
		return (String) this.records[column - 1].get(new Integer(row));
	}

	public byte[] getByteArrayItem(int row, int column) {
		if ((row < 1) || (row > this.rowSize)) {
			throw new MiPlatformIntegrationException("Given parameter exceed the row count range.");
		}

		if ((column < 1) || (column > this.rsmd.getColumnCount())) {
			throw new MiPlatformIntegrationException("Given parameter exceed the column count range.");
		}

		// Meant for BINARY and BLOB columns, whose cells getColumnValue stores as byte[].
		return (byte[]) this.records[column - 1].get(new Integer(row));
	}

	/**
	 * 지정된 row, column 의 데이터 값 set
	 */
	public void setItem(int row, int column, String strval) {
		if ((row < 1) || (row > this.rowSize)) {
			throw new MiPlatformIntegrationException("Given parameter exceed the row count range.");
		}

		if ((column < 1) || (column > this.rsmd.getColumnCount())) {
			throw new MiPlatformIntegrationException("Given parameter exceed the column count range.");
		}

		// Replaces the cell with a new String copy; a null strval throws NullPointerException from
		// the String constructor.
		this.records[column - 1].put(new Integer(row), new String(strval));
	}

	/**
	 * 지정된 row, column 의 데이터 값 set
	 */
	public void setItem(int row, String columnName, String strval) {
		// The name is matched case-sensitively against the lowercased original names, so a caller
		// passes "cust_no", not "custNo" or "CUST_NO".
		int column = this.getColumnIndex(columnName);

		if (column == -1) {
			throw new MiPlatformIntegrationException("Given column name is not exist.");
		}

		if ((row < 1) || (row > this.rowSize)) {
			throw new MiPlatformIntegrationException("Given parameter exceed the row count range.");
		}

		if ((column < 1) || (column > this.rsmd.getColumnCount())) {
			throw new MiPlatformIntegrationException("Given parameter exceed the column count range.");
		}

		this.records[column - 1].put(new Integer(row), new String(strval));
	}

	/**
	 * row set 의 총 row 수
	 */
	public int getRowSize() {
		// Number of rows stored by the last load, or the negative failure marker set by setValue.
		return this.rowSize;
	}

	/**
	 * row set 의 총 column 수
	 */
	public int getColumnSize() {
		// Reads the count from rsmd, so it needs a prior load or setMetaData.
		return this.rsmd.getColumnCount();
	}

	/**
	 * 컬럼이름으로 컬럼 포지션 값 반환
	 */
	public int getColumnIndex(String column) {
		// Returns the 1-based position of the first matching lowercased original name, or -1 when
		// none matches.
		int index = -1;

		for (int i = 0; i < this.rsmd.getColumnCount(); i++) {
			if (column.equals(this.columnsName[i])) {
				index = i + 1;

				break;
			}
		}

		return index;
	}

	/**
	 * 컬럼 포지션 값으로 컬럼 이름 반환
	 */
	public String getColumnName(int index) {
		if ((index < 1) || (index > this.rsmd.getColumnCount())) {
			throw new MiPlatformIntegrationException("Given parameter exceed the column count range.");
		}

		return this.columnsName[index - 1];
	}

	/**
	 * 컬럼이름으로 컬럼 포지션 값 반환
	 */
	public int getValueColumnsIndex(String column) {
		// Same search as getColumnIndex but against the camelCase names, e.g. "custNo" finds
		// column CUST_NO.
		int index = -1;

		for (int i = 0; i < this.rsmd.getColumnCount(); i++) {
			if (column.equals(this.rsmd.getColumnName(i + 1))) {
				index = i + 1;

				break;
			}
		}

		return index;
	}

	/**
	 * 컬럼 포지션 값으로 컬럼 이름 반환
	 */
	public String getValueColumnsName(int index) {
		if ((index < 1) || (index > this.rsmd.getColumnCount())) {
			throw new MiPlatformIntegrationException("Given parameter exceed the column count range.");
		}

		return this.rsmd.getColumnName(index);
	}

	/**
	 * 컬럼 포지션 값으로 컬럼 데이터 타입 반환
	 */
	public String getColumnType(int index) {
		if ((index < 1) || (index > this.rsmd.getColumnCount())) {
			throw new MiPlatformIntegrationException("Given parameter exceed the column count range.");
		}

		// Returns the driver's type name copied at load time, not a java.sql.Types code.
		return this.rsmd.getColumnTypeName(index);
	}

	/**
	 * 컬럼 포지션 값으로 컬럼 사이즈 반환
	 */
	public int getColumnSize(int index) {
		if ((index < 1) || (index > this.rsmd.getColumnCount())) {
			throw new MiPlatformIntegrationException("Given parameter exceed the column count range.");
		}

		// Returns the display size reported by the driver, which toString also uses as the column
		// width.
		return this.rsmd.getColumnDisplaySize(index);
	}

	/**
	 * 지정된 row, column 의 데이터 값 int 로 반환
	 */
	public int getIntItem(int row, int column) {
		if ((row < 1) || (row > this.rowSize)) {
			throw new MiPlatformIntegrationException("Given parameter exceed the row count range.");
		}

		if ((column < 1) || (column > this.rsmd.getColumnCount())) {
			throw new MiPlatformIntegrationException("Given parameter exceed the column count range.");
		}

		// Integer
		String res = (String) this.records[column - 1].get(new Integer(row));

		int ires = 0;

		try {
			// parseInt throws on null, blank or decimal text such as "1.5"; the failure sets
			// errCode -1, logs the message and is rethrown wrapped.
			ires = Integer.parseInt(res);

			// "정상수행.
			setMessages("OK [DBusings] GetInt()");

			// 정상수행을 의미
			setErrCode(0);
		} catch (NumberFormatException nfe) {
			ires = 0;

			// 에러 메세지
			setMessages("NO [DBusings] GetInt():NumberFormatException Error:" + nfe);

			// 에러를 의미
			setErrCode(-1);
			log.error(getMessages());

			throw new MiPlatformIntegrationException(nfe);
		}

		return ires;
	}

	/**
	 * Chooses the JDBC getter from the java.sql.Types code: Timestamp for date/time types, bytes
	 * for BINARY and BLOB, and getString for all other types, so numeric values keep their exact
	 * text; trimming applies only to character types, and StringUtils.trim leaves null as null.
	 */
	private Object getColumnValue(ResultSet rs, int columnType, int enableTrim, int columnIndex) throws SQLException {
		rs.getMetaData();

		Object columnValue = null;

		// Data Type 에 따른 값 반환
		if (Types.CHAR == columnType || Types.VARCHAR == columnType || Types.LONGVARCHAR == columnType
				|| Types.CLOB == columnType) {
			// TRIM strips the padding that CHAR columns carry.
			columnValue = TRIM == enableTrim ? StringUtils.trim(rs.getString(columnIndex + 1)) : rs.getString(columnIndex + 1);
		} else if (Types.NUMERIC == columnType || Types.DECIMAL == columnType) {
			columnValue = rs.getString(columnIndex + 1);
		} else if (Types.INTEGER == columnType || Types.BIGINT == columnType || Types.REAL == columnType
				|| Types.SMALLINT == columnType || Types.BIGINT == columnType || Types.TINYINT == columnType
				|| Types.FLOAT == columnType || Types.DOUBLE == columnType) {
			columnValue = rs.getString(columnIndex + 1);
		} else if (Types.DATE == columnType || Types.TIMESTAMP == columnType || Types.TIME == columnType) {
			// DATE and TIME columns are read as Timestamp too; because Timestamp extends
			// java.util.Date, the Date cast in setProperty accepts them.
			columnValue = rs.getTimestamp(columnIndex + 1);
		} else if (Types.BINARY == columnType || Types.BLOB == columnType) {
			columnValue = rs.getBytes(columnIndex + 1);
		} else {
			columnValue = rs.getString(columnIndex + 1);
		}

		return columnValue;
	}

	/**
	 * 에러 핸들링 함수 0 : 정상 -1 : 에러
	 */
	public int checkCode() {
		// Returns the same value as getErrcode: 0 after success, -1 after a failed load or integer
		// read.
		return getErrcode();
	}

	/**
	 * 메세지 내용 셋팅
	 */
	private void setMessages(String messages) {
		this.messages = messages;
	}

	/**
	 * 메세지 내용 반환
	 */
	public String getMessages() {
		return this.messages;
	}

	/**
	 * 에러 코드 셋팅
	 */
	private void setErrCode(int errcode) {
		this.errCode = errcode;
	}

	/**
	 * 에러 코드 반환
	 */
	public int getErrcode() {
		return this.errCode;
	}

	/**
	 * 객체 string 형태 표현
	 */
	@Override
	public String toString() {
		// Renders a text grid: a header padded to each column's display size, a line of
		// box-drawing characters, then one line per row. rightPad never truncates, so longer
		// values widen their cell, and null cells print as "null".
		StringBuffer sb = new StringBuffer();

		// 컬럼명
		for (int i = 0; i < this.rsmd.getColumnCount(); i++) {
			sb.append(StringUtils.rightPad(this.rsmd.getColumnName(i + 1), this.rsmd.getColumnDisplaySize(i + 1)))
					.append(ResultItem.COLUMN_SEPARATOR);
		}

		sb.append("\n");

		// -----
		for (int i = 0; i < this.rsmd.getColumnCount(); i++) {
			sb.append(StringUtils.leftPad("┼", this.rsmd.getColumnDisplaySize(i + 1) + 1, '─'));
		}

		sb.append("\n");

		// 값
		for (int j = 0; j < this.rowSize; j++) {
			for (int i = 0; i < this.rsmd.getColumnCount(); i++) {
				sb.append(StringUtils.rightPad(String.valueOf(this.records[i].get(new Integer(j + 1))), this.rsmd
						.getColumnDisplaySize(i + 1))).append(ResultItem.COLUMN_SEPARATOR);
			}

			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * Name TypeName 정보를 뽑아낸다.
	 * 
	 * @param metaData
	 * @throws SQLException
	 */
	private static void printHeader(ResultSetMetaData metaData) throws SQLException {
		// Writes column names and type names only when the ResultSet logger has debug enabled.
		if (logResultSet.isDebugEnabled()) {
			StringBuffer sbName = new StringBuffer();
			StringBuffer sbTypeName = new StringBuffer();

			String separator = " ";
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				sbName.append(separator).append(metaData.getColumnName(i));
				sbTypeName.append(separator).append(metaData.getColumnTypeName(i));
				separator = ", ";
			}

			logResultSet.debug("[Name]" + sbName);
			logResultSet.debug("[TypeName]" + sbTypeName);
		}
	}

	/**
	 * ResultSet 에 담겨있는 데이터를 뽑아내 출력한다.
	 * 
	 * @param rs
	 * @throws SQLException
	 */
	private static void printRs(ResultSet rs) throws SQLException {
		// Called by setValue for every row before its values are stored; with debug off it reads
		// nothing from the ResultSet.
		if (logResultSet.isDebugEnabled()) {
			StringBuffer sbValue = new StringBuffer();

			String separator = " ";
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				sbValue.append(separator).append(rs.getString(i));
				separator = ", ";
			}

			logResultSet.debug(sbValue);
		}
	}

	/**
	 * Returns the internal array itself, so changes to its maps change this result.
	 */
	public Map[] getRecords() {
		return this.records;
	}

	public void setRecords(Map[] records) {
		this.records = records;
	}

	public ResultSetMetaData getMetaData() {
		return this.rsmd;
	}

	public void setMetaData(ResultSetMetaData resultSetMetaDataHolder) {
		// The cast means only a ResultSetMetadataHolder is accepted; any other ResultSetMetaData
		// throws ClassCastException.
		this.rsmd = (ResultSetMetadataHolder) resultSetMetaDataHolder;
	}

}
