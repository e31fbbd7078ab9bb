package jcf.web.ux;

/**
 * UX Layer와 관련한 설정정보를 정의하는 상수형 클래스.
 * 
 */
public class UxConstants {
	
	/**
	 * UX Layer가 Business Layer를 호출하기 위해 사용하는 Row 상태값 정보를 사용자 정보 클래스로 기대할때, 
	 * 상태값을 전달할 속성명이 지정되어 있지 않을 경우 사용되는 기본 속성명
	 */
	public static final String DEFAULT_ROWSTATUS_PROPERTY_NAME = "rowStatus";

    /**
     * UX Layer에 MCI Agent를 식별하기 위한 Parameter 명.
     */
    public static final String MCI_AGENT_PARAMETER_NAME = "_mci_agent";
    
    /**
     * 기본 날짜 문자열 표현 방식
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";
    
    /**
     * Row 작업유형에 대한 기본 INSERT 기록값
     */
    public static final String DEFAULT_ROW_STATUS_INSERT = "INSERT";
    
    /**
     * Row 작업유형에 대한 기본 UPDATE 기록값
     */
    public static final String DEFAULT_ROW_STATUS_UPDATE = "UPDATE";
    
    /**
     * Row 작업유형에 대한 기본 DELETE 기록값
     */
    public static final String DEFAULT_ROW_STATUS_DELETE = "DELETE";
    
    /**
     * Row 작업유형에 대한 기본 NORMAL 기록값
     */
    public static final String DEFAULT_ROW_STATUS_NORMAL = "NORMAL";

    /**
     * MCI Agent로 MiPlatform을 식별하기 위한 Parameter 값.
     */
    public static final String MIPLATFORM_MCI_AGENT_PARAMETER = "miplatform";

    /**
     * MCI Agent로 Gauce를 식별하기 위한  Parameter 값.
     */
    public static final String GAUCE_MCI_AGENT_PARAMETER = "gauce";

    /**
     * MCI Agent로 JSON을 식별하기 위한  Parameter 값.
     */    
    public static final String JSON_MCI_AGENT_PARAMETER = "json";
    
    /**
     * MCI Agent로 MyBuilder를 식별하기 위한  Parameter 값.
     */ 
    public static final String MYBUILER_MCI_AGENT_PARAMETER = "mybuilder";
    
    /**
     * MCI Agent로 WebPlus를 식별하기 위한  Parameter 값.
     */ 
    public static final String WEBPLUS_MCI_AGENT_PARAMETER = "webplus";
    
    /**
     * Gauce에서 fixed row기능을 사용할 수 있도록 제공하기 위한 파라미터 명.
     * 	- 리턴하는 Dataset에 해당 Parameter명으로 Dataset id를 파라미터 값으로 함께 넘기여야 함.
     */
    public static final String DEFAULT_FIRSTROW_FLAGNAME = "_IS_FIRSTROW";
    
    /**
     * Gauce에서 fixed row기능을 사용할 수 있도록 제공하기 위한 파라미터 명.
     * 	- {@link #DEFAULT_FIRSTROW_FLAGNAME} Parameter가 true일때  Dataset id를 값으로 함께 넘기여야 함.
     */
    public static final String DEFAULT_FIRSTROW_DATASET_PARAMNAME = "_DATASET_NAME";
}
