/*
 * Maps Gauce column type codes to the Java type names that GauceResponse matches field types
 * against; for example, code 4 gives "java.lang.Double" and code 9 gives "[B".
 */
package jcf.web.ux.gauce;

/**
 * <pre>
 * Gauce 컬럼 타입을 Java 타입명으로 매핑함.
 * </pre>
 * 
 */
public class JavaTypeMapper {

    public static final int TB_STRING = 1; // STRING
    public static final int TB_INT = 2; // INT
    /**
     * Has the same value as TB_INT, so both resolve to "java.lang.Integer".
     */
    public static final int TB_NUMBER = TB_INT; // INT
    public static final int TB_DECIMAL = 4; // DOUBLE
    public static final int TB_BLOB = 9; // BLOB
    public static final int TB_BIGINT = 13; // LONG
    public static final int TB_DATE = 8; // DATE

    /**
     * Any code not listed, for example 0 or 3, throws GauceIntegrationException.
     */
    public static String getJavaType(int gauceTypeEnum) {
        if (TB_STRING == gauceTypeEnum) {
            return "java.lang.String";
        } else if (TB_INT == gauceTypeEnum) {
            return "java.lang.Integer";
        } else if (TB_NUMBER == gauceTypeEnum) {
            return "java.lang.Integer";
        } else if (TB_BIGINT == gauceTypeEnum) {
            return "java.lang.Long";
        } else if (TB_DECIMAL == gauceTypeEnum) {
            return "java.lang.Double";
        } else if (TB_DATE == gauceTypeEnum) {
            return "java.util.Date";
        } else if (TB_BLOB == gauceTypeEnum) {
            return "[B";
        } else {
            throw new GauceIntegrationException(
                    "Error occurred when find the mapping java type to given gauce type."
                            + "Following gacue type is currently not supported. : " + gauceTypeEnum);
        }
    }
}
