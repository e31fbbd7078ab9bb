/*
 * Decides whether the client's cached copy is current by keeping, per cache key, the time that key
 * was first seen in the Ehcache cache named "ibatis". isNotModified builds the key through
 * makeCacheKey and hands the stored time to the request's not-modified check.
 */
package jcf.web.ux.webplus.mvc;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.WebRequest;

public class EhCacheBasedHttpCache implements HttpCache {

	private WebRequest request;

	private CacheManager cacheManager;

	public EhCacheBasedHttpCache( WebRequest request, CacheManager cacheManager ) {

		this.request = request;
		this.cacheManager = cacheManager;
	}

	private static final Logger logger = LoggerFactory.getLogger(EhCacheBasedHttpCache.class);

	public boolean isNotModified( String ibatisCacheModel, String cacheDataKey ) {

		String cacheKey = makeCacheKey(ibatisCacheModel, cacheDataKey);

		Ehcache cache = cacheManager.getEhcache("ibatis");
		// Without that cache, nothing is stored and false is returned, so the client always gets a
		// full response.
		if (cache == null) {
			logger.info("cache ({}) is not created.", cacheKey);
			return false;
		}

		long lastModified;
		Element cachedElement = cache.get(cacheKey);
		// The first lookup of a key stores the current time; later lookups reuse it until the
		// entry leaves the cache.
		if (cachedElement == null) {
			lastModified = System.currentTimeMillis();
			cache.put(new Element(cacheKey, lastModified));

			logger.info("creating new cache entry [{}] {}", cacheKey, lastModified);
		} else {
			lastModified = (Long) cachedElement.getValue();
			logger.info("found cache entry [{}] {}", cacheKey, lastModified);
		}
		// Spring compares this time with the client's If-Modified-Since header; true means the
		// controller can skip building the body.
		boolean bool = request.checkNotModified(lastModified);
		logger.info("http {}modified.", bool ? "not " : "");
		return bool;
	}

	private String makeCacheKey( String ibatisCacheModel, String cacheDataKey ) {

		if (cacheDataKey == null) {
			logger.debug("cache key is null. convertiong to empty string.");
			cacheDataKey = "";
		}

		// A null data key becomes empty, so model "user" gives "user:" + description + ":".
		String cacheKey = ibatisCacheModel + ":" + request.getDescription(false) + ":" + cacheDataKey;

		logger.info("cache key : {}", cacheKey);

		return cacheKey;

	}

}
