package jcf;

import java.io.Serializable;

/**
 * Global constants that are common across the entire application
 */
public final class Constants implements Serializable {
    
	/**
	 * Base name of the application's resource bundle. It is distinct from MESSAGES_KEY, which
	 * names a separate message resource.
	 */
	public static final String BUNDLE_KEY = "ApplicationResources";
	
	/**
     * The name of the configuration parameter that specifies which algorithm to 
     * use for password hashing.
     */
    public static final String ENC_ALGORITHM = "algorithm";

    /**
     * The name of the configuration hashtable in the servlet context
     */
    public static final String CONFIG = "appConfig";
	
    /**
     * The locale key
     */
    public static final String PREFERRED_LOCALE_KEY = "org.apache.struts2.action.LOCALE";
	
	/**
     * The file separator character for this system.
     */
    public static final String FILE_SEP = System.getProperty("file.separator");

    /**
     * The home directory of the current user.
     */
    public static final String USER_HOME = System.getProperty("user.home") + 
                                           FILE_SEP;
	
    /** user role attribute key for user object */
    public static final String USER_ROLE = "user";    
    public static final String ADMIN_ROLE = "admin";
	
	/**
	 * This key names the collection of a user's roles, while USER_ROLE and ADMIN_ROLE are single
	 * role names.
	 */
	public static final String USER_ROLES = "userRoles";
    public static final String AVAILABLE_ROLES = "availableRoles";
	
	/** The cookie's name for css theme */
	public static final String CSS_THEME = "csstheme";	

	// 첨부파일 상태 상수
	public static final String TEMPORARY_DELETED_ATTACHMENT = "TEMP_DELETED";
	/**
	 * A state is identified only by its string, so each of these four values must stay distinct
	 * from the others.
	 */
	public static final String TEMPORARY_ATTACHMENT = "TEMP_UPLOADED";
	public static final String PERMANENT_ATTACHMENT = "PERM_UPLOADED";
	public static final String PERMANENT_DELETED_ATTACHMENT = "PERM_DELETED";
	
	/**
	 * The fully qualified value keeps this key from colliding with other attribute keys in the
	 * same scope.
	 */
	public static final String EXCEPTION_KEY = "com.daewoobrenic.jcf.EXCEPTION";
	
	/**
     * The name of the configuration parameter that holds the Context Config Locations value
     */
    public static final String CONTEXT_CONFIG_LOCATIONS = "context.config.locations";	
	
	// Manager를 주입받는다.
	public static final String ATTACHMENT_MANAGER = "attachmentManager";
	public static final String VELOCITY_ENGINE = "velocityEngine";
	
	/**
	 * The value 'charsetConvertor' is spelled differently from the constant name; lookups use the
	 * value, so keep it exactly.
	 */
	public static final String CHARSET_CONVERSION_HANDLER = "charsetConvertor";
	
	/**
	 * Pass these instead of bare true/false so the call site reads as enabling or disabling the
	 * check.
	 */
	public static final boolean CHARSET_CONVERSION_CHECK_ENABLED = true;
	public static final boolean CHARSET_CONVERSION_CHECK_DISABLED = false;
	
	public static final String MAILER= "mailer";
	
	// 페이징 지원
	public static final String PAGING_HANDLER = "pagingHandler";
	public static final String PAGE = "page";	
	
	// 코드 서비스
	public static final String CODE_SERVICE = "codeService";	
	
	public static final String LABEL_VALUE_DAO = "labelValueDAO";	
	
	// 소팅 지원
	public static final String SORT_HANDLER = "sortHandler";	
	/**
	 * Sort column and direction are separate parameters, and both are needed to reproduce an
	 * ordering.
	 */
	public static final String SORT_KEY = "sortKey";
	public static final String SORT_ORDER = "sortOrder";
	
	// 현재 프로그램의 CURRENT ACTION을 세션에 저장한다.
	public static final String CURRENT_ACTION = "CURRENT_ACTION";	
	
	// 로그인에서 인증 실패시 에러메시지를 세션에 저장한다.
	public static final String LOGIN_FAILED_ERROR_MESSAGE = "LOGIN_FAILED_ERROR_MESSAGE";	
	
	
	/** name of the hidden input field containing the navigation history parameter */
	public static final String NAVIGATION_HISTORY_KEY = "from";
	
    /*
     * The DAO and messages key 
     */
    public static final String DAO_KEY = "DAOImplementation";
	public static final String MESSAGES_KEY = "pollsMessageResources";
    public static final String CONFIG_KEY = "configuration";

    /*
     * Action result, the forwarding target
     */
    public static final String FAILURE_KEY = "failure";
    /**
     * These strings must match the configured result names, or no forwarding target is found.
     */
    public static final String SUCCESS_KEY = "success";    
    public static final String CANCEL_KEY = "cancel";
	
	/**
	 * Keep these two keys distinct so the authentication and authorization steps stay separate.
	 */
	public static final String AUTHENTICATION_KEY = "authentication";
	public static final String AUTHORIZATION_KEY = "authorization";	
		
	/**
     * Parameter key fr submit
     */
    public static final String SUBMIT_KEY = "submit";
    
}
