/*
 * Builds dom4j element trees from VOBean objects, lists of them, and maps of column data, and
 * keeps the last tree built in the root field for getRoot. Bean properties are read through
 * commons-beanutils in marshalProps, which recurses through makeVOElem and marshalCollection for
 * nested VOBeans and hands CrudBean values to XmlModelMarshaller. The map-based overloads write
 * each map entry as a child element, recursing through the two marshalChild overloads for nested
 * HashMap and Collection values. A public marshal call that gets past its early checks replaces
 * root, so one instance holds one result at a time and getRoot must be read after marshal.
 */
package jcf.xml.marshaller;

import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import jcf.xml.marshaller.model.CrudBean;
import jcf.xml.marshaller.model.VOBean;
import jcf.xml.unmarshaller.XmlNodeName;

import org.apache.commons.beanutils.PropertyUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * VO객체를 XML 형태의 DOM 트리로 marshaling하는데 사용한다.
 *
 */
public class XmlVOMarshaller {
    /**
     * 프로퍼티 중에 marshal에서 제외시켜야할 프로퍼티 명들.
     */
    private static HashSet excludedMarshalPropeties = new HashSet();
    /**
     * marshal한 XML을 갖고 있는 root Element
     */
    private Element root;
    static {
        /*
         * 다음 이름의 프로퍼티들은 marshal 대상에서 제외시킨다.
         */
        excludedMarshalPropeties.add("class");
        // The keys property is written as the pk attribute by makeVOElem instead of as a child
        // element, and class comes from getClass, which every bean exposes as a property.
        excludedMarshalPropeties.add("key");
        excludedMarshalPropeties.add("keys");
        excludedMarshalPropeties.add("crud");
    }

    /**
     * VO Object를 인자로 받아 xml형태로 marshaling한다.
     *
     * @param vo marshal할 VO Object. VOBean을 상속받은 클래스만 인자로 받는다.
     */
    public void marshal(VOBean vo) {
        // A null bean leaves root untouched, so getRoot still returns whatever an earlier call on
        // this instance built.
        if (vo == null) {
            return;
        }
        // Passing a null parent makes makeVOElem create a fresh element and store it in root; the
        // bean's properties are then added beneath it.
        Element voClassElem = makeVOElem(null, vo);
        marshalProps(voClassElem, vo);
    }

    /**
     * VO Object를 담은 List를 인자로 받아 xml형태로 marshaling한다.
     *
     * @param voBeanList VO Object가 담긴 List. VOBean을 상속받은 클래스만 담는다.
     */
    public void marshal(List voBeanList) {
        if (voBeanList == null || voBeanList.isEmpty() == true) {
            return;
        }
        // The wrapper name comes from the first item only and gets an "s" suffix, so a first item
        // named "member" gives a "members" wrapper; every item still gets its own element name
        // from makeVOElem.
        String elemName = XmlNodeName.modelToElemName(voBeanList.get(0));
        String elementName = XmlNodeName.toLowerCaseFirstChar(elemName);

        // A null element name returns before root is assigned, leaving the previous result in
        // place.
        if (elementName == null)
            return;

        elementName += "s";
        this.root = DocumentHelper.createElement(elementName);

        for (int i = 0; i < voBeanList.size(); i++) {

            // Every item is cast to VOBean, so a list holding any other type throws
            // ClassCastException partway through, after earlier items were already added.
            VOBean vcBean = (VOBean)voBeanList.get(i);
            Element voClassElem = makeVOElem(this.root, vcBean);
            marshalProps(voClassElem, vcBean);
        }
    }

    /**
     * 여러 레코드 목록과 단건 데이터를 "temp" 루트 엘리먼트 아래에 marshaling한다.
     *
     * @param modelsData 레코드명(String)과 해당 레코드의 HashMap들이 담긴 List가 번갈아 담긴 List
     * @param keysData 엘리먼트명(String)과 해당 칼럼명/데이타가 담긴 HashMap이 번갈아 담긴 List
     */
    public void marshal(List modelsData, List keysData) {
        // Returns only when both lists are null or empty. Otherwise the loops below run over the
        // lists that are not null.
        if ((keysData == null || keysData.isEmpty() == true) && (modelsData == null || modelsData.isEmpty() == true)) {
            return;
        }
        // A new "temp" root is created whenever at least one of the two lists has entries.
        this.root = DocumentHelper.createElement("temp");

        // The list holds pairs, a name at the even index and its rows at the odd index; i advances
        // twice per pass, once here and once in the header. With four entries the passes read
        // indexes 0 and 1, then 2 and 3; with three entries the second pass reads index 3 and
        // throws IndexOutOfBoundsException.
        for (int i = 0; modelsData != null && i < modelsData.size(); i++) {
            i++;//recordName
            String recordName = (String)modelsData.get(i-1);

            // A null name skips the whole pair, and its rows are never read.
            if (recordName == null)
                continue;

            // The rows are read by index through a List cast, and each row must be a HashMap of
            // column name to value.
            Collection hashData = (Collection)modelsData.get(i);

            // Each record becomes a wrapper named with an "s" suffix holding one child per row
            // marked crud="R", so name "item" with two rows gives an items element with two item
            // children.
            Element elems = this.root.addElement(recordName + "s");

            for (int j = 0; j < hashData.size(); j++) {
                Element elem = elems.addElement(recordName);
                elem.addAttribute("crud", "R");
                // Column order follows HashMap iteration order, not the order in which the columns
                // were put into the map.
                String[] keys = (String[]) ((HashMap)((List)hashData).get(j)).keySet().toArray(new String[0]);

                for (int k = 0; k < keys.length; k++) {
                    Object obj = ((HashMap)((List)hashData).get(j)).get(keys[k]);
                    // Values are dispatched by type: strings become text, a HashMap becomes one
                    // nested element, any other Collection becomes a wrapper with one child per
                    // row, and everything else is written through String.valueOf.
                    if (obj instanceof java.lang.String) {
                        String value = (String) obj;
                        Element extraModelElem = elem.addElement(keys[k]);

                        if (value == null) {
                            extraModelElem.setText("");
                        } else {
                            extraModelElem.setText(value);
                        }
                    } else if (obj instanceof java.util.HashMap) {
                        HashMap value = (HashMap) obj;

                        marshalChild(elem, keys[k], value);
                    } else if (obj instanceof java.util.Collection) {
                        Collection value = (Collection) obj;
                        marshalChild(elem, keys[k], value);
                    } else {
                        // A null map value fails every instanceof test and lands here, and is
                        // written as empty text.
                        String value = (obj == null) ? null : String.valueOf(obj);
                        Element extraModelElem = elem.addElement(keys[k]);

                        if (value == null) {
                            extraModelElem.setText("");
                        } else {
                            extraModelElem.setText(value);
                        }
                    }
                }
            }
        }
        // Key data uses the same name/value pairing and the same double increment, but each value
        // is a single HashMap, so each pair becomes one element with no "s" suffix and no per-row
        // children.
        for (int i = 0; keysData != null && i < keysData.size(); i++) {
            i++;//recordName
            Element elems = this.root.addElement((String)keysData.get(i-1));
            // The crud="R" attribute sits on the key element itself, because there is no row level
            // here.
            elems.addAttribute("crud", "R");
            String[] keys = (String[]) ((HashMap)keysData.get(i)).keySet().toArray(new String[0]);

            for (int j = 0; j < keys.length; j++) {
                Object obj = ((HashMap)keysData.get(i)).get(keys[j]);
                if (obj instanceof java.lang.String) {
                    String value = (String) obj;
                    Element extraModelElem = elems.addElement(keys[j]);

                    if (value == null) {
                        extraModelElem.setText("");
                    } else {
                        extraModelElem.setText(value);
                    }
                } else if (obj instanceof java.util.HashMap) {
                    HashMap value = (HashMap) obj;

                    marshalChild(elems, keys[j], value);
                } else if (obj instanceof java.util.Collection) {
                    Collection value = (Collection) obj;
                    marshalChild(elems, keys[j], value);
                } else {
                    String value = (obj == null) ? null : String.valueOf(obj);
                    Element extraModelElem = elems.addElement(keys[j]);

                    if (value == null) {
                        extraModelElem.setText("");
                    } else {
                        extraModelElem.setText(value);
                    }
                }
            }
        }
    }

    /**
     * @param recordName Key or Model 데이타 테이블 명
     * @param extraModels 실제 데이타의 칼럼명과 데이타가 담긴 HashMap들의 List
     * 예) Table 명이 table1 이고 실제 데이터가 3줄 존재한다고 가정하면
     * extraModels[0] = {"c1", "aaa", "c2", "bbb", "c3", "ccc"}
     * extraModels[1] = {"c1", "ddd", "c2", "eee", "c3", "fff"}
     * extraModels[2] = {"c1", "ggg", "c2", "hhh", "c3", "iii"}
     *
     * <table1s>
     *     <table1 crud="R"><c1>aaa</c1><c2>bbb</c2><c3>ccc</c3></table1>
     *     <table1 crud="R"><c1>ddd</c1><c2>eee</c2><c3>fff</c3></table1>
     *     <table1 crud="R"><c1>ggg</c1><c2>hhh</c2><c3>iii</c3></table1>
     * </table1s>
     */
    public void marshal(String recordName, Collection extraModels) {
        // A null name returns before root is assigned, leaving the previous result in place.
        if (recordName == null)
            return;

        // Root is created before the empty check, so a null or empty collection still yields an
        // empty wrapper and replaces the previous result.
        this.root = DocumentHelper.createElement(recordName + "s");

        if (extraModels == null || extraModels.isEmpty() == true) {
            return;
        }

        for (int i = 0; i < extraModels.size(); i++) {
            Element elem = this.root.addElement(recordName);
            elem.addAttribute("crud", "R");
            // The collection must be a List whose items are HashMaps; the map is looked up again
            // per column below.
            String[] keys = (String[]) ((HashMap)((List) extraModels).get(i)).keySet().toArray(new String[0]);

            for (int j = 0; j < keys.length; j++) {
                Object obj = ((HashMap)((List) extraModels).get(i)).get(keys[j]);
                if (obj instanceof java.lang.String) {
                    String value = (String) obj;
                    Element extraModelElem = elem.addElement(keys[j]);

                    if (value == null) {
                        extraModelElem.setText("");
                    } else {
                        extraModelElem.setText(value);
                    }
                } else if (obj instanceof java.util.HashMap) {
                    HashMap value = (HashMap) obj;

                    marshalChild(elem, keys[j], value);
                } else if (obj instanceof java.util.Collection) {
                    Collection value = (Collection) obj;
                    marshalChild(elem, keys[j], value);
                } else {
                    String value = (obj == null) ? null : String.valueOf(obj);
                    Element extraModelElem = elem.addElement(keys[j]);

                    if (value == null) {
                        extraModelElem.setText("");
                    } else {
                        extraModelElem.setText(value);
                    }
                }
            }
        }
    }
    /**
     * Works like marshal(String, Collection) but appends the wrapper under the given element
     * instead of replacing root, which lets nested collections recurse to any depth.
     */
    public void marshalChild(Element elems, String recordName, Collection extraModels) {
        if (recordName == null)
            return;

        // The wrapper is added before the empty check, so an empty nested collection still leaves
        // an empty wrapper element in the output.
        Element rootElement = elems.addElement(recordName + "s");

        if (extraModels == null || extraModels.isEmpty() == true) {
            return;
        }

        for (int i = 0; i < extraModels.size(); i++) {
            Element elem = rootElement.addElement(recordName);
            elem.addAttribute("crud", "R");
            String[] keys = (String[]) ((HashMap)((List) extraModels).get(i)).keySet().toArray(new String[0]);

            for (int j = 0; j < keys.length; j++) {
                Object obj = ((HashMap)((List) extraModels).get(i)).get(keys[j]);
                if (obj instanceof java.lang.String) {
                    String value = (String) obj;
                    Element extraModelElem = elem.addElement(keys[j]);

                    if (value == null) {
                        extraModelElem.setText("");
                    } else {
                        extraModelElem.setText(value);
                    }
                } else if (obj instanceof java.util.HashMap) {
                    HashMap value = (HashMap) obj;

                    marshalChild(elem, keys[j], value);
                } else if (obj instanceof java.util.Collection) {
                    Collection value = (Collection) obj;
                    marshalChild(elem, keys[j], value);
                } else {
                    String value = (obj == null) ? null : String.valueOf(obj);
                    Element extraModelElem = elem.addElement(keys[j]);

                    if (value == null) {
                        extraModelElem.setText("");
                    } else {
                        extraModelElem.setText(value);
                    }
                }
            }
        }
    }
    /**
     * @param recordName Key or Model 데이타 테이블 명
     * @param extraModels 행 엘리먼트명을 키로, 칼럼명과 데이타가 담긴 HashMap들의 List를 값으로 갖는 HashMap들의 List.
     * 각 HashMap의 첫번째 키만 사용하며, 칼럼들은 행 엘리먼트의 속성이 된다.
     * "ID" 칼럼은 테이블 엘리먼트의 id 속성으로 추가된다.
     */
    public void marshalList(String recordName, Collection extraModels) {
        // A null name returns without touching root.
        if (recordName == null)
            return;

        // Created before the empty check, so an empty collection still replaces root with an empty
        // wrapper.
        this.root = DocumentHelper.createElement(recordName + "s");

        if (extraModels == null || extraModels.isEmpty() == true) {
            return;
        }

        //row
        for (int i = 0; i < extraModels.size(); i++) {
            //table element
            Element elem = this.root.addElement(recordName);
            //table element attribute
            HashMap hm = (HashMap) ((List)extraModels).get(i);
            // Only the first key of each map is used, chosen by HashMap iteration order; any other
            // keys are ignored, and an empty map throws ArrayIndexOutOfBoundsException here.
            String keyName = (String) hm.keySet().toArray(new String[0])[0];
            // The value under that key must be a List of HashMap rows, and each row becomes one
            // child element named after the key.
            List keyList = (List)hm.get(keyName);
            //row
            for (int k = 0; k < keyList.size(); k++) {

                String[] keys = (String[]) ((HashMap) keyList.get(k)).keySet().toArray(new String[0]);

                //row element
                Element elem2 = elem.addElement(keyName);

                //row element attribute
                for (int j = 0; j < keys.length; j++) {                    
                    // Every column value is cast to String, so a non-string value throws
                    // ClassCastException.
                    String value = (String) ((HashMap) keyList.get(k)).get(keys[j]);                    
                    /** 노드에 row id가 추가됨 */
                    if(keys[j].toUpperCase().equals("ID")){
                    	// A column whose name matches "id" in any letter case goes onto the table
                    	// element, not the row; dom4j replaces an attribute of the same name, so
                    	// with several rows the id of the last row processed remains.
                    	elem.addAttribute("id", value); //id 추가
                    }else{
                    	// All other columns become attributes of the row element, with null
                    	// written as an empty string.
                    	elem2.addAttribute(keys[j], (value == null) ? "" : value); //value가 없을경우 공백처리
                    }                	
                }
            }
        }
    }
    /**
     * @param recordName Key or Model 데이타 테이블 명
     * @param extraModels 실제 데이타의 칼럼명과 데이타가 담긴 HashMap
     * 예) Table 명이 table1 이고 실제 데이터가 1줄 존재한다고 가정하면
     * extraModels = {"c1", "aaa", "c2", "bbb", "c3", "ccc"}
     *
     * <table1 crud="R"><c1>aaa</c1><c2>bbb</c2><c3>ccc</c3></table1>
    */
    public void marshal(String recordName, HashMap extraModels) {
        // Unlike the collection overload, an empty map returns before root is created, so the
        // previous result stays.
        if (extraModels == null || extraModels.isEmpty() == true) {
            return;
        }

        // The single row becomes the root itself, named exactly recordName without the "s" suffix
        // and marked crud="R".
        this.root = DocumentHelper.createElement(recordName);
        this.root.addAttribute("crud", "R");

        String[] keys = (String[])extraModels.keySet().toArray(new String[0]);
        for (int i = 0; i < keys.length; i++) {
            Object obj = extraModels.get(keys[i]);
            if (obj instanceof java.lang.String) {
                String value = (String) obj;
                Element extraModelElem = this.root.addElement(keys[i]);

                if (value == null) {
                    extraModelElem.setText("");
                } else {
                    extraModelElem.setText(value);
                }
            } else if (obj instanceof java.util.HashMap) {
                HashMap value = (HashMap) obj;

                // A nested HashMap becomes one child element under root, carrying its own crud="R"
                // attribute.
                marshalChild(this.root, keys[i], value);
            } else if (obj instanceof java.util.Collection) {
                Collection value = (Collection) obj;
                marshalChild(this.root, keys[i], value);
            } else {
                String value = (obj == null) ? null : String.valueOf(obj);
                Element extraModelElem = this.root.addElement(keys[i]);

                if (value == null) {
                    extraModelElem.setText("");
                } else {
                    extraModelElem.setText(value);
                }
            }
        }
    }
    /**
     * Adds a single element named recordName under elems and recurses into nested maps, so
     * {"addr": {"city": "x"}} gives an addr element marked crud="R" containing a city element with
     * text x.
     */
    public void marshalChild(Element elems, String recordName, HashMap extraModels) {

        Element rootElement = elems.addElement(recordName);
        // The element and its crud attribute are added before the empty check, so a null or empty
        // map still leaves an empty element.
        rootElement.addAttribute("crud", "R");

        if (extraModels == null || extraModels.isEmpty() == true) {
            return;
        }

        String[] keys = (String[])extraModels.keySet().toArray(new String[0]);
        for (int i = 0; i < keys.length; i++) {
            Object obj = extraModels.get(keys[i]);
            if (obj instanceof java.lang.String) {
                String value = (String) obj;
                Element extraModelElem = rootElement.addElement(keys[i]);

                if (value == null) {
                    extraModelElem.setText("");
                } else {
                    extraModelElem.setText(value);
                }
            } else if (obj instanceof java.util.HashMap) {
                HashMap value = (HashMap) obj;

                marshalChild(rootElement, keys[i], value);
            } else if (obj instanceof java.util.Collection) {
                Collection value = (Collection) obj;
                marshalChild(rootElement, keys[i], value);
            } else {
                String value = (obj == null) ? null : String.valueOf(obj);
                Element extraModelElem = rootElement.addElement(keys[i]);

                if (value == null) {
                    extraModelElem.setText("");
                } else {
                    extraModelElem.setText(value);
                }
            }
        }
    }

    /**
     * 빈(Bean)의 프로퍼티들을 marshaling한다.
     *
     * @param parentElem 일반 프로퍼티의 경우 marshaling된 노드를 추가시킬 대상 부모 엘리먼트.
     * @param targetObj marshaling할 VO 객체
     */
    private void marshalProps(Element parentElem, Object targetObj) {
        // Every readable bean property is visited, apart from the names in the excluded set.
        PropertyDescriptor[] descs = PropertyUtils.getPropertyDescriptors(targetObj);

        for (int i = 0; i < descs.length; i++) {
            if (excludedMarshalPropeties.contains(descs[i].getName())) {
                continue;
            }
            Object value = null;
            try {
                // A getter that throws is swallowed, leaving value null, so that property is
                // written as an empty element by the last branch.
                value = PropertyUtils.getProperty(targetObj, descs[i].getName());
            } catch (Exception e) {;}

            // CrudBean is tested before VOBean, so a value that is both is marshalled by
            // XmlModelMarshaller and never by the VO path.
            if (value instanceof CrudBean) {
                XmlModelMarshaller modelMashaller = new XmlModelMarshaller();
                modelMashaller.marshalEntity(parentElem,(CrudBean)value);
            } else if (value instanceof VOBean) {
                Element beanElem	= makeVOElem(parentElem, value);
                marshalProps(beanElem, value);
            } else if (value instanceof List) {
                // Collection
                if (((List) value).isEmpty() == false) {
                    // The first item decides how the whole list is treated; an empty list, or one
                    // whose first item is neither type, writes nothing for this property, not even
                    // an empty element.
                    Object obj = ((List) value).get(0);
                    if (obj instanceof CrudBean) {
                        XmlModelMarshaller modelMashaller	= new XmlModelMarshaller();
                        // A separate marshaller builds its own root for the list, and that root is
                        // then attached under parentElem.
                        modelMashaller.marshalList((List) value);
                        Element collectionElem = modelMashaller.getRoot();
                        parentElem.add(collectionElem);
                    }
                    else if (obj instanceof VOBean) {
                        // The wrapper name is the first item's element name with an "s" suffix,
                        // and marshalCollection adds one child per item under it.
                        Element collectionElem
                            = parentElem.addElement(
                                XmlNodeName.modelToElemName(((Collection) value).iterator().next()) + "s");
                        marshalCollection(collectionElem, value);
                    }
                }
            } else {
                // Every other value, including null, strings, numbers, maps and non-List
                // collections, becomes a child element named after the property with its toString
                // text, or empty text for null.
                parentElem.addElement(descs[i].getName()).setText(value == null ? "" : value.toString());
            }
        }
    }

    /**
     * 컬렉션의 객체들을 marshaling한다.
     *
     * @param parentElem marshaling한 노드를 추가시킬 대상 부모 엘리먼트.
     * @param targetObj marshaling할 리스트 객체
     */
    private void marshalCollection(Element parentElem, Object targetObj) {
        // Each item goes through makeVOElem and marshalProps; items need not be VOBeans, but only
        // VOBeans get a pk attribute.
        for (Iterator iterator = ((Collection)targetObj).iterator(); iterator.hasNext();) {
            Object value = iterator.next();
            Element beanElem	= makeVOElem(parentElem, value);
            marshalProps(beanElem, value);
        }
    }

    /**
     * VO빈을 XML엘리먼트로 변환한다.
     *
     * @param parent VO빈을 추가할 상위 엘리먼트. null이면 새 root 엘리먼트를 만든다.
     * @param target VO빈
     * @return 생성된 엘리먼트
     */
    private Element makeVOElem(Element parent, Object target) {
        Element newElement;


        // A null parent means a top-level bean, so the new element becomes root and replaces the
        // previous result; nested beans are appended to their parent.
        if(parent == null){
            newElement = DocumentHelper.createElement(XmlNodeName.modelToElemName(target));
            root			= newElement;
        }else {
            newElement = parent.addElement(XmlNodeName.modelToElemName(target));
        }

        // key가 존재하면 data node에 추가
        if(target instanceof VOBean) {

            VOBean voBean = (VOBean) target;

            // A null or empty keys array adds no pk attribute.
            if(voBean.getKeys() != null) {

                if(voBean.getKeys().length != 0) {

                    String[] keys = voBean.getKeys();
                    String keyString = keys[0]+",";

                    for(int i = 1; i < keys.length; i++) {
                        keyString += keys[i]+",";
                    }

                    // Keys are joined with commas and the trailing comma is cut, so keys {"id",
                    // "seq"} build "id,seq," and write pk="id,seq".
                    newElement.addAttribute("pk", keyString.substring(0, keyString.lastIndexOf(",")));
                }
            }
        }

        return newElement;
    }
    /**
     * Returns null until some marshal call on this instance has built a root.
     */
    public Element getRoot(){
        return this.root;
    }
}
