package jcf.web.ux;

import java.sql.Types;

/**
 * Static checks that sort java.sql.Types codes into string, numeric, date and binary groups. Each
 * check returns false for any code outside its list, so a code may belong to no group at all.
 */
public class SqlTypeUtil {
	
	/**
     * This method checks if the given integer value is one of aviable 
     * String datatype values defined in java.sql.Types class. 
     * 
     * @param dbColumnType is a value of String datatype defined in java.sql.Types class.
     * @return true if the given <code>dbColumnType</code> is VARCHAR, CHAR, LONGVARCHAR or CLOB.
     */
    public static boolean isStringType(int dbColumnType) {
    	return (
    			   (Types.VARCHAR == dbColumnType)
            		||(Types.CHAR == dbColumnType)
            		||(Types.LONGVARCHAR == dbColumnType)
    				||(Types.CLOB == dbColumnType)
            );
    }
    
    /**
     * This method checks if the given integer value is one of aviable 
     * numeric datatype values defined in java.sql.Types class. 
     * 
     * @param dbColumnType is a value of numeric datatype defined in java.sql.Types class.
     * @return true if the given <code>dbColumnType</code> is a numeric type.
     */
    public static boolean isNumeralType(int dbColumnType) {
    	// Covers both exact codes (NUMERIC, DECIMAL and the integer widths) and approximate codes
    	// (FLOAT, REAL, DOUBLE).
    	return (
    			(Types.NUMERIC   == dbColumnType)
    			||(Types.DECIMAL == dbColumnType)
    			||(Types.FLOAT   == dbColumnType)
    			||(Types.DOUBLE  == dbColumnType)
    			||(Types.BIGINT  == dbColumnType)
    			||(Types.REAL    == dbColumnType)
    			||(Types.DOUBLE  == dbColumnType)
    			||(Types.TINYINT == dbColumnType)
    			||(Types.INTEGER == dbColumnType)
    			||(Types.SMALLINT == dbColumnType)
    	);    	
    }
    
    /**
     * This method checks if the given integer value is one of aviable 
     * date datatype values defined in java.sql.Types class. 
     * 
     * @param dbColumnType is a value of date datatype defined in java.sql.Types class.
     * @return true if the given <code>dbColumnType</code> is DATE, TIMESTAMP or TIME.
     */
    public static boolean isDateType(int dbColumnType) {
        return (
        		(Types.DATE   == dbColumnType)
        		||(Types.TIMESTAMP == dbColumnType)
        		||(Types.TIME == dbColumnType)
        );
    }
    
    /**
     * This method checks if the given integer value is one of aviable 
     * binary datatype values defined in java.sql.Types class. 
     * 
     * @param dbColumnType is a value of binary datatype defined in java.sql.Types class.
     * @return true if the given <code>dbColumnType</code> is BLOB or BINARY.
     */
    public static boolean isBinaryType(int dbColumnType) {
        // Only BLOB and BINARY count as binary here; VARBINARY and LONGVARBINARY return false.
        return (
        		(Types.BLOB   == dbColumnType)
        		||(Types.BINARY == dbColumnType)
        );
    }

}
