package jcf.ui.miplatform;

import java.util.LinkedHashMap;

/**
 * MiPlatform으로 전송할 결과. 데이터셋 이름을 키로 ResultItem을 담는다.
 */
public class Result extends LinkedHashMap {
}
