package jcf.web.ux.mybuilder;

/**
 * @samary 마이빌더 연동 과정에서 사용되는 데이터 포멧상의 특수문자 등을 정의
 */
public class MybuilderConstants {
    /**
     * Stored as a marker in the warning map; only its presence is checked.
     */
    public static final Boolean IS_LOGED = Boolean.TRUE;
    
	/**
	 * These separators go to String.split as regex; chars 8 and 12 have no regex meaning.
	 */
	public static final String MSV_COL_SEP  = new Character((char) 8) + "";
    public static final String MSV_LINE_SEP = new Character((char)12) + "";
    
    public static final String TSV_COL_SEP = "\t";
    public static final String TSV_LINE_SEP = "\r\n";
}
