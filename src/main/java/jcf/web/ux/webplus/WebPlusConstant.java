package jcf.web.ux.webplus;

/**
 * Holds constants only and is abstract, so it is never instantiated.
 */
public abstract class WebPlusConstant {
    public static final String ENCODING = "UTF-8";

    /** WebPlus의 Row Status 필드명으로 DTO의 Status 필드에 bind되는 이름임. */
    public static final String ROW_STATUS_KEY = "rowStatus";

    /** ResponseWrapper의 output stream 이용여부를 나타낸다. */
    public static final String OUTPUTSTREAM_IS_DIRTY = "__OUTPUTSTREAM_IS_DIRTY__";

    /** WebPlus를 통해 전달되는 String 타입 field의 기본 길이. */
    public static final int SIZE_UNKNOWN = 255;

    /** WebPlus의 Header를 설정한다. */
    public static final String GDS_HEADER = "GDS_HEADER";

    /** WebPlus로 Error 발생시 Error Message를 전송할 때 필요한 key 값 */
    public static final String ERROR_MSG_KEY = "ErrorMsg";

    /** WebPlus로 Error 발생시 Error Code를 전송할 때 필요한 key 값 */
    public static final String ERROR_CODE_KEY = "ErrorCode";

    /** WebPlus의 Error Code 기본값 */
    public static final String ERROR_CODE_DEFAULT = "-1";

    /** WebPlus의 세션 타임아웃로 인한 Login 페이지 요청 Error Code* */
    public static final String ERROR_CODE_LOGIN_REQUIRED = "-2";

    /**
     * XML responses and plain streaming responses both declare UTF-8, matching ENCODING.
     */
    public static final String CONTENT_TYPE = "text/xml;charset=UTF-8";
    public static final String CONTENT_TYPE_STREAMING = "text/plain;charset=UTF-8";
}
