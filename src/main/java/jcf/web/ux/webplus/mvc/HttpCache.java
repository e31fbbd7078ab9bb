package jcf.web.ux.webplus.mvc;

public interface HttpCache {

    /**
     * @param ibatisCacheModel
     * @param cacheDataKey
     *
     * @return  true이면, server가 보유하고 있는 cache와 client가 보유하고 있는 cache가 일치함을 의미한다.
     */
	boolean isNotModified( String ibatisCacheModel, String cacheDataKey );

}
