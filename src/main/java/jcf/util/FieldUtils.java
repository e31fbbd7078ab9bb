/*
 * Collects the non-static fields of a class and its superclasses that have a readable bean
 * property of the same name, with superclass fields first.
 */
package jcf.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * 클래스 필드 조회 유틸리티.
 */
public class FieldUtils {

	/**
	 * 상위 클래스부터 선언 순서대로, getter가 있는 static이 아닌 필드를 돌려준다.
	 */
	public static Field[] getReadableFieldsIncludingSuper(Class clazz) {
		List fields = new ArrayList();
		addReadableFields(fields, clazz);
		return (Field[]) fields.toArray(new Field[fields.size()]);
	}

	private static void addReadableFields(List fields, Class clazz) {
		// Recursion ends at Object, or at null, which getSuperclass returns for interfaces and
		// primitives.
		if (clazz == null || clazz == Object.class) {
			return;
		}
		// Recursing before the loop puts superclass fields ahead of the subclass's own fields.
		addReadableFields(fields, clazz.getSuperclass());
		Field[] declared = clazz.getDeclaredFields();
		for (int i = 0; i < declared.length; i++) {
			// A field counts only when a property with its name has a getter. A setter alone is
			// not enough.
			PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(clazz, declared[i].getName());
			if (!Modifier.isStatic(declared[i].getModifiers()) && descriptor != null && descriptor.getReadMethod() != null) {
				fields.add(declared[i]);
			}
		}
	}
}
