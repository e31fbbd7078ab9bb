package jcf.util.metadata;

import java.sql.ResultSetMetaData;

/**
 * 컬럼 메타데이터를 함께 가진 데이터.
 */
public interface MetadataAware {

	ResultSetMetaData getMetadata();
}
